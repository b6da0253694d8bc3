/*
 * Holds one sprite frame as a list of pieces, each placing a rectangle of a source image at an
 * offset with a transform code, and draws it cropped to a clip rectangle. Region rows read as
 * image index, source x, source y, width, height; piece rows as region index, x offset, y offset,
 * transform. The constructor caches the union bounding box of all pieces in minX, minY, width and
 * height. overlaps uses that box to reject the whole layout before draw walks and crops each
 * piece.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteLayout {

	public final int minX;
	public final int minY;
	public final int width;
	public final int height;

	/**
	 * Both arrays are stored as given, so changes a caller makes to them later also change what
	 * this layout draws and compares.
	 */
	private final int[][] regions;
	private final int[][] pieces;

	public SpriteLayout(final int[][] codes, final int[][] matrices) {
		regions = codes;
		pieces = matrices;

		// With no pieces the box is all zeros, and overlaps then reports no overlap, so draw never
		// blits.
		if (matrices.length > 0) {
			int left = Integer.MAX_VALUE;
			int top = Integer.MAX_VALUE;
			int right = Integer.MIN_VALUE;
			int bottom = Integer.MIN_VALUE;

			// Example: pieces at (-3, 0) sized 10x4 and at (2, 1) sized 5x8 both reach right edge
			// 7, with bottom edges 4 and 9. That gives minX -3, minY 0, width 10 and height 9.
			for (int index = 0; index < matrices.length; index++) {
				final int[] piece = matrices[index];
				final int[] region = codes[piece[0]];

				if (piece[1] < left) {
					left = piece[1];
				}

				if (piece[2] < top) {
					top = piece[2];
				}

				int pieceRight;
				int pieceBottom;

				// transforms with bit 4 or 16 set swap the region's width and height
				if ((piece[3] & 4) == 0 && (piece[3] & 16) == 0) {
					pieceRight = piece[1] + region[3];
					pieceBottom = piece[2] + region[4];
				} else {
					pieceRight = piece[1] + region[4];
					pieceBottom = piece[2] + region[3];
				}

				if (pieceRight > right) {
					right = pieceRight;
				}

				if (pieceBottom > bottom) {
					bottom = pieceBottom;
				}
			}

			minX = left;
			minY = top;
			width = right - left;
			height = bottom - top;
		} else {
			minX = 0;
			minY = 0;
			width = 0;
			height = 0;
		}
	}

	/**
	 * Compares the bounds and then every region and piece value; layouts built from separate but
	 * identical arrays are equal.
	 */
	public final boolean equals(final Object other) {
		if (other instanceof SpriteLayout) {
			final SpriteLayout layout = (SpriteLayout) other;

			if (minX == layout.minX && minY == layout.minY && width == layout.width && height == layout.height && regions.length == layout.regions.length && pieces.length == layout.pieces.length) {
				for (int row = 0; row < regions.length; row++) {
					if (regions[row].length != layout.regions[row].length) {
						return false;
					}

					for (int column = 0; column < regions[row].length; column++) {
						if (regions[row][column] != layout.regions[row][column]) {
							return false;
						}
					}
				}

				for (int row = 0; row < pieces.length; row++) {
					if (pieces[row].length != layout.pieces[row].length) {
						return false;
					}

					for (int column = 0; column < pieces[row].length; column++) {
						if (pieces[row][column] != layout.pieces[row][column]) {
							return false;
						}
					}
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * For each piece that meets the clip, trims whatever lies outside the clip from its on-screen
	 * rectangle, maps those trims onto the source region for the transform, and blits only the
	 * visible part at (destX, destY). When hook is given it performs the blit instead of
	 * TextRenderer.drawRegion.
	 */
	public final void draw(final Graphics graphics, final Image[] images, final int x, final int y, final int clipX, final int clipY, final int clipWidth, final int clipHeight, final String label, final DrawHook hook) {
		if (overlaps(x, y, clipX, clipY, clipWidth, clipHeight)) {
			final int clipRight = clipX + clipWidth;
			final int clipBottom = clipY + clipHeight;

			for (int index = 0; index < pieces.length; index++) {
				final int[] piece = pieces[index];
				final int[] region = regions[piece[0]];
				final int regionWidth = region[3];
				final int regionHeight = region[4];
				final int transform = piece[3];
				final int pieceX = x + piece[1];
				final int pieceY = y + piece[2];
				int srcX;
				int srcY;
				int drawnWidth;
				int drawnHeight;
				int regionX;
				int regionY;
				int srcWidth;
				int srcHeight;
				int pieceRight;
				int pieceBottom;

				if ((transform & 4) == 0 && (transform & 16) == 0) {
					drawnWidth = regionWidth;
					drawnHeight = regionHeight;
				} else {
					drawnWidth = regionHeight;
					drawnHeight = regionWidth;
				}

				if (MathUtil.overlaps(pieceX, drawnWidth, clipX, clipWidth) && MathUtil.overlaps(pieceY, drawnHeight, clipY, clipHeight)) {
					regionX = region[1];
					regionY = region[2];
					pieceRight = pieceX + drawnWidth;
					pieceBottom = pieceY + drawnHeight;
					// Each cut is how far the drawn piece extends past one clip edge, or zero.
					// Example: a piece at x 10 and 20 wide against a clip from 15 to 25 gives
					// cutLeft 5, cutRight 5 and destX 15.
					final int cutLeft;

					if (pieceX < clipX) {
						cutLeft = clipX - pieceX;
					} else {
						cutLeft = 0;
					}

					final int cutTop;

					if (pieceY < clipY) {
						cutTop = clipY - pieceY;
					} else {
						cutTop = 0;
					}

					final int cutRight;

					if (pieceRight > clipRight) {
						cutRight = pieceRight - clipRight;
					} else {
						cutRight = 0;
					}

					final int cutBottom;

					if (pieceBottom > clipBottom) {
						cutBottom = pieceBottom - clipBottom;
					} else {
						cutBottom = 0;
					}

					final int destX = pieceX + cutLeft;
					final int destY = pieceY + cutTop;

					// map the clipped edges back onto the untransformed source region
					switch (transform) {
						case 0:
							srcX = regionX + cutLeft;
							srcY = regionY + cutTop;
							srcWidth = regionWidth - cutLeft - cutRight;
							srcHeight = regionHeight - cutTop - cutBottom;
							break;
						// Here the source x starts after cutRight instead of cutLeft, so the
						// screen's right trim is taken from the region's left side; cases 2, 9, 3
						// and 8 do the same vertically.
						case 1:
						case 10:
							srcX = regionX + cutRight;
							srcY = regionY + cutTop;
							srcWidth = regionWidth - cutLeft - cutRight;
							srcHeight = regionHeight - cutTop - cutBottom;
							break;
						case 2:
						case 9:
							srcX = regionX + cutLeft;
							srcY = regionY + cutBottom;
							srcWidth = regionWidth - cutLeft - cutRight;
							srcHeight = regionHeight - cutTop - cutBottom;
							break;
						case 3:
						case 8:
							srcX = regionX + cutRight;
							srcY = regionY + cutBottom;
							srcWidth = regionWidth - cutLeft - cutRight;
							srcHeight = regionHeight - cutTop - cutBottom;
							break;
						// Codes 4 to 7 and 16 to 18 are the ones the bit test above treats as
						// swapped, so vertical cuts shrink the source width and horizontal cuts
						// shrink the source height.
						case 4:
							srcX = regionX + cutTop;
							srcY = regionY + cutRight;
							srcWidth = regionWidth - cutTop - cutBottom;
							srcHeight = regionHeight - cutLeft - cutRight;
							break;
						case 5:
						case 18:
							srcX = regionX + cutTop;
							srcY = regionY + cutLeft;
							srcWidth = regionWidth - cutTop - cutBottom;
							srcHeight = regionHeight - cutLeft - cutRight;
							break;
						case 6:
						case 17:
							srcX = regionX + cutBottom;
							srcY = regionY + cutRight;
							srcWidth = regionWidth - cutTop - cutBottom;
							srcHeight = regionHeight - cutLeft - cutRight;
							break;
						case 7:
						case 16:
							srcX = regionX + cutBottom;
							srcY = regionY + cutLeft;
							srcWidth = regionWidth - cutTop - cutBottom;
							srcHeight = regionHeight - cutLeft - cutRight;
							break;
						default:
							srcX = regionX + cutLeft;
							srcY = regionY + cutTop;
							srcWidth = regionWidth - cutLeft - cutRight;
							srcHeight = regionHeight - cutTop - cutBottom;
					}

					if (hook == null) {
						TextRenderer.drawRegion(graphics, images[region[0]], srcX, srcY, srcWidth, srcHeight, transform, 0, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
					} else {
						hook.drawFrame(graphics, images[region[0]], srcX, srcY, srcWidth, srcHeight, transform, destX, destY, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
	}

	/**
	 * Shifts the cached box to (x, y) and tests both axes against the clip.
	 */
	public final boolean overlaps(final int x, final int y, final int clipX, final int clipY, final int clipWidth, final int clipHeight) {
		if (pieces.length > 0) {
			return MathUtil.overlaps(x + minX, width, clipX, clipWidth) && MathUtil.overlaps(y + minY, height, clipY, clipHeight);
		}

		return false;
	}
}
