/*
 * Draws the game's screen chrome from one shared image array plus layouts fetched by name from an
 * AnimSet. It covers tiled transition fills, a divider bar, framed panels and labels, a progress
 * background, arrows, a slider, digit strings and text lines. The constructor resolves every
 * layout once and starts the arrow. After that, update must run each tick to advance the arrow and
 * the transition that startTransition last selected through current. Most drawing ends in
 * SpriteLayout.draw, which clips each piece to a rectangle passed alongside the anchor position.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreenSkin {

	/**
	 * Anchor point used only by drawMessage; stays at zero until setTextPosition is called.
	 */
	private int textX;
	private int textY;

	/**
	 * Held by reference and passed to every layout draw, which picks an image from it by each
	 * region's first code.
	 */
	private Image[] images;

	private SpriteLayout skipButton;
	private SpriteLayout slider;
	private SpriteLayout[] wheels;
	private SpriteLayout[] dividers;
	/**
	 * Two frame styles of eight pieces each. As drawDialogFrame places them, indices 0 to 3 are
	 * the top-left, top-right, bottom-left and bottom-right corners, and 4 to 7 are the top,
	 * bottom, left and right edges.
	 */
	private SpriteLayout[][] frameSets;

	private Animation arrow;
	private Animation arrowUp;
	private Animation arrowDown;
	private Animation[] transitions;

	/**
	 * Index into transitions, read by update, isTransitionDone and fillTransition; it starts at 0,
	 * so those calls work on transition 0 until startTransition picks another.
	 */
	public int current;

	/**
	 * Each getFrame().getLayout() chain keeps only the layout of the frame returned at load time,
	 * so those pieces are static images. The arrow, arrowUp, arrowDown and transitions stay
	 * Animation objects whose frame can change.
	 */
	public GameScreenSkin(final Image[] source, final AnimSet loader) {
		images = source;

		skipButton = loader.getAnimation("\u8df3\u8fc7").getFrame().getLayout();
		slider = loader.getAnimation("\u6ed1\u52a8\u5757").getFrame().getLayout();
		arrow = loader.getAnimation("\u7bad\u5934");
		arrowUp = loader.getAnimation("\u7bad\u5934\u4e0a");
		arrowDown = loader.getAnimation("\u7bad\u5934\u4e0b");

		wheels = new SpriteLayout[3];
		wheels[0] = loader.getAnimation("\u547d\u8fd0\u4e4b\u8f6e\u6697").getFrame().getLayout();
		wheels[1] = loader.getAnimation("\u547d\u8fd0\u4e4b\u8f6e\u4eae").getFrame().getLayout();
		wheels[2] = loader.getAnimation("\u8fdb\u5ea6\u6761").getFrame().getLayout();

		dividers = new SpriteLayout[3];
		dividers[0] = loader.getAnimation("\u5206\u5272\u7ebf\u5de6").getFrame().getLayout();
		dividers[1] = loader.getAnimation("\u5206\u5272\u7ebf\u53f3").getFrame().getLayout();
		dividers[2] = loader.getAnimation("\u5206\u5272\u7ebf\u4e2d").getFrame().getLayout();

		frameSets = new SpriteLayout[2][8];
		frameSets[0][0] = loader.getAnimation("\u5bf9\u8bdd\u6846\u5de6\u4e0a").getFrame().getLayout();
		frameSets[0][1] = loader.getAnimation("\u5bf9\u8bdd\u6846\u53f3\u4e0a").getFrame().getLayout();
		frameSets[0][2] = loader.getAnimation("\u5bf9\u8bdd\u6846\u5de6\u4e0b").getFrame().getLayout();
		frameSets[0][3] = loader.getAnimation("\u5bf9\u8bdd\u6846\u53f3\u4e0b").getFrame().getLayout();
		frameSets[0][4] = loader.getAnimation("\u5bf9\u8bdd\u6846\u4e0a").getFrame().getLayout();
		frameSets[0][5] = loader.getAnimation("\u5bf9\u8bdd\u6846\u4e0b").getFrame().getLayout();
		frameSets[0][6] = loader.getAnimation("\u5bf9\u8bdd\u6846\u5de6").getFrame().getLayout();
		frameSets[0][7] = loader.getAnimation("\u5bf9\u8bdd\u6846\u53f3").getFrame().getLayout();
		frameSets[1][0] = loader.getAnimation("\u5934\u50cf\u6846\u5de6\u4e0a").getFrame().getLayout();
		frameSets[1][1] = loader.getAnimation("\u5934\u50cf\u6846\u53f3\u4e0a").getFrame().getLayout();
		frameSets[1][2] = loader.getAnimation("\u5934\u50cf\u6846\u5de6\u4e0b").getFrame().getLayout();
		frameSets[1][3] = loader.getAnimation("\u5934\u50cf\u6846\u53f3\u4e0b").getFrame().getLayout();
		frameSets[1][4] = loader.getAnimation("\u5934\u50cf\u6846\u4e0a").getFrame().getLayout();
		frameSets[1][5] = loader.getAnimation("\u5934\u50cf\u6846\u4e0b").getFrame().getLayout();
		frameSets[1][6] = loader.getAnimation("\u5934\u50cf\u6846\u5de6").getFrame().getLayout();
		frameSets[1][7] = loader.getAnimation("\u5934\u50cf\u6846\u53f3").getFrame().getLayout();

		transitions = new Animation[4];
		transitions[0] = loader.getAnimation("\u6de1\u51fa1");
		transitions[1] = loader.getAnimation("\u6de1\u51fa2");
		transitions[2] = loader.getAnimation("\u6de1\u5165");
		transitions[3] = loader.getAnimation("\u534a\u9ed1");

		arrow.play();
	}

	/**
	 * Binds the chosen transition to bank and rewinds it to frame 0 with a single loop;
	 * isTransitionDone then reports that animation's finished field.
	 */
	public final void startTransition(final int index, final ImageBank bank) {
		current = index;
		transitions[index].imageBank = bank;
		transitions[index].setLoopCount(1);
		transitions[index].setFrameIndex(0);
		transitions[index].play();
	}

	/**
	 * Clears the bank of all four transitions, not just the current one.
	 */
	public final void releaseTransitions() {
		for (int index = 0; index < transitions.length; index++) {
			transitions[index].imageBank = null;
		}
	}

	public final boolean isTransitionDone() {
		return transitions[current].finished;
	}

	public final void setTextPosition(final int textX, final int textY) {
		this.textX = textX;
		this.textY = textY;
	}

	/**
	 * Only the current transition advances; the other three stay on whatever frame they last
	 * reached.
	 */
	public final void update() {
		arrow.update();
		transitions[current].update();
	}

	public final void fillTransition(final Graphics graphics, final int x, final int y, final int width, final int height) {
		tileRegion(graphics, current, x, y, width, height);
	}

	public final void fillHalfBlack(final Graphics graphics, final int x, final int y, final int width, final int height) {
		tileRegion(graphics, 3, x, y, width, height);
	}

	/**
	 * Covers the rectangle with copies of the transition's current-frame layout, rounding the
	 * column and row counts up so the last tiles are cut by the clip rectangle. Example: width 100
	 * with 32-wide tiles gives 100 / 32 = 3, plus 1, so 4 columns; the fourth spans 96 to 128 and
	 * is clipped to 4 pixels.
	 */
	private void tileRegion(final Graphics graphics, final int index, final int x, final int y, final int width, final int height) {
		final SpriteLayout tile = transitions[index].getFrame().getLayout();

		// A layout with no pieces has zero size, which would divide by zero below, so nothing is
		// drawn.
		if (tile.width != 0 && tile.height != 0) {
			int extra;

			if (width % tile.width == 0) {
				extra = 0;
			} else {
				extra = 1;
			}

			final int columns = width / tile.width + extra;

			if (height % tile.height == 0) {
				extra = 0;
			} else {
				extra = 1;
			}

			final int rows = height / tile.height + extra;

			for (int row = 0; row < rows; row++) {
				for (int column = 0; column < columns; column++) {
					tile.draw(graphics, images, x + column * tile.width, y + row * tile.height, x, y, width, height, null, null);
				}
			}
		}
	}

	/**
	 * Tiles the middle piece first, so the caps drawn afterwards overlay it. The right cap is
	 * anchored at x + width yet clipped to the same x to x + width range, so only its pieces
	 * offset left of that anchor appear.
	 */
	public final void drawDividerBar(final Graphics graphics, final int x, final int y, final int width) {
		final SpriteLayout middle = dividers[2];
		int extra;

		if (width % middle.width == 0) {
			extra = 0;
		} else {
			extra = 1;
		}

		final int count = width / middle.width + extra;

		for (int index = 0; index < count; index++) {
			middle.draw(graphics, images, x + index * middle.width, y, x, y, width, middle.height, null, null);
		}

		final SpriteLayout left = dividers[0];
		left.draw(graphics, images, x, y, x, y, width, left.height, null, null);

		final SpriteLayout right = dividers[1];
		right.draw(graphics, images, x + width, y, x, y, width, right.height, null, null);
	}

	/**
	 * Edges are tiled with the same round-up count as tileRegion, then the corners are drawn last
	 * over the edge ends. Bottom and right pieces anchor at y + height and x + width while
	 * clipping stays inside the box, so only their parts lying above or left of that anchor show.
	 */
	private void drawDialogFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final int set) {
		final int right = x + width;
		final int bottom = y + height;
		final SpriteLayout topEdge = frameSets[set][4];
		int extra;

		if (width % topEdge.width == 0) {
			extra = 0;
		} else {
			extra = 1;
		}

		final int topCount = width / topEdge.width + extra;

		for (int index = 0; index < topCount; index++) {
			topEdge.draw(graphics, images, x + index * topEdge.width, y, x, y, width, height, null, null);
		}

		final SpriteLayout bottomEdge = frameSets[set][5];

		if (width % bottomEdge.width == 0) {
			extra = 0;
		} else {
			extra = 1;
		}

		final int bottomCount = width / bottomEdge.width + extra;

		for (int index = 0; index < bottomCount; index++) {
			bottomEdge.draw(graphics, images, x + index * bottomEdge.width, bottom, x, y, width, height, null, null);
		}

		final SpriteLayout leftEdge = frameSets[set][6];

		if (height % leftEdge.height == 0) {
			extra = 0;
		} else {
			extra = 1;
		}

		final int leftCount = height / leftEdge.height + extra;

		for (int index = 0; index < leftCount; index++) {
			leftEdge.draw(graphics, images, x, y + index * leftEdge.height, x, y, width, height, null, null);
		}

		final SpriteLayout rightEdge = frameSets[set][7];

		if (height % rightEdge.height == 0) {
			extra = 0;
		} else {
			extra = 1;
		}

		final int rightCount = height / rightEdge.height + extra;

		for (int index = 0; index < rightCount; index++) {
			rightEdge.draw(graphics, images, right, y + index * rightEdge.height, x, y, width, height, null, null);
		}

		frameSets[set][0].draw(graphics, images, x, y, x, y, width, height, null, null);
		frameSets[set][1].draw(graphics, images, right, y, x, y, width, height, null, null);
		frameSets[set][2].draw(graphics, images, x, bottom, x, y, width, height, null, null);
		frameSets[set][3].draw(graphics, images, right, bottom, x, y, width, height, null, null);
	}

	/**
	 * The clip set here stays on graphics after return, limiting everything drawn later until a
	 * caller changes it.
	 */
	public final void drawPanel(final Graphics graphics, final int x, final int y, final int width, final int height, final int color, final int set) {
		graphics.setColor(color);
		graphics.setClip(x, y, width, height);
		graphics.fillRect(x, y, width, height);
		drawDialogFrame(graphics, x, y, width, height, set);
	}

	/**
	 * Clears to black, then draws the chosen wheel anchored at (width, height) and the bar
	 * anchored at width * progress / total. Integer division decides the wheel: progress 59 of 100
	 * gives 590 / 100 = 5, so the dim wheel is drawn.
	 */
	public final void drawBackground(final Graphics graphics, final int progress, final int total, final int width, final int height) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);

		final int wheel;

		// the bright wheel appears from 60% progress on
		if (10 * progress / total < 6) {
			wheel = 0;
		} else {
			wheel = 1;
		}

		wheels[wheel].draw(graphics, images, width, height, 0, 0, width, height, null, null);
		wheels[2].draw(graphics, images, width * progress / total, height, 0, 0, width, height, null, null);
	}

	/**
	 * The clip is the layout's own bounding box moved to (x, y), so the whole button draws and
	 * nothing beyond it.
	 */
	public final void drawSkipButton(final Graphics graphics, final int x, final int y) {
		skipButton.draw(graphics, images, x, y, x + skipButton.minX, y + skipButton.minY, skipButton.width, skipButton.height, null, null);
	}

	/**
	 * Draws nothing while GameState reports suspended; otherwise the arrow's current animated
	 * frame is drawn, clipped to that frame's bounds.
	 */
	public final void drawArrow(final Graphics graphics, final int x, final int y) {
		if (GameState.isSuspended()) {
			return;
		}

		final SpriteLayout layout = arrow.getFrame().getLayout();
		arrow.draw(graphics, images, x, y, x + layout.minX, y + layout.minY, layout.width, layout.height, null);
	}

	/**
	 * arrowUp and arrowDown are never played or updated in this class, so these draw whatever
	 * frame they currently report.
	 */
	public final void drawArrowUp(final Graphics graphics, final int x, final int y) {
		final SpriteLayout layout = arrowUp.getFrame().getLayout();
		layout.draw(graphics, images, x, y, x + layout.minX, y + layout.minY, layout.width, layout.height, null, null);
	}

	public final void drawArrowDown(final Graphics graphics, final int x, final int y) {
		final SpriteLayout layout = arrowDown.getFrame().getLayout();
		layout.draw(graphics, images, x, y, x + layout.minX, y + layout.minY, layout.width, layout.height, null, null);
	}

	/**
	 * The thumb length is visible / total of the slider's height, at least 5 pixels. Because the
	 * length is passed as the clip height, the layout is cut, not stretched. Example: height 80,
	 * total 40, visible 2 gives 4, raised to 5.
	 */
	public final void drawSlider(final Graphics graphics, final int x, final int y, final int total, final int visible) {
		int length = slider.height * visible / total;

		if (length < 5) {
			length = 5;
		}

		slider.draw(graphics, images, x, y, x + slider.minX, y + slider.minY, slider.width, length, null, null);
	}

	public final void drawMessage(final Graphics graphics, final String text) {
		drawLabel(graphics, text, textX, textY, TextRenderer.textFont, Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Sizes the box as the text plus a margin on each side, then shifts its top-left from (x, y)
	 * by the full size for RIGHT or BOTTOM, half for HCENTER or VCENTER, and not at all otherwise.
	 * Example: 40-wide text with margin 4 and HCENTER gives width 48 and boxX = x - 24. Text is
	 * drawn yellow, top-left, inside the margins.
	 */
	public final void drawLabel(final Graphics graphics, final String text, final int x, final int y, final Font font, final int anchor) {
		final int boxWidth = font.stringWidth(text) + (Share.systemBoxMinHorizontalMargin << 1);
		final int boxHeight = font.getHeight() + (Share.systemBoxMinVerticalMargin << 1);
		final int boxX = x - (((anchor & Graphics.RIGHT) == 0) ? ((anchor & Graphics.HCENTER) == 0 ? 0 : (boxWidth >> 1)) : boxWidth);
		final int boxY = y - (((anchor & Graphics.BOTTOM) == 0) ? ((anchor & Graphics.VCENTER) == 0 ? 0 : (boxHeight >> 1)) : boxHeight);
		drawPanel(graphics, boxX, boxY, boxWidth, boxHeight, Share.panelBackgroundColor, 0);
		graphics.setClip(boxX, boxY, boxWidth, boxHeight);
		graphics.setColor(0xffff00);
		graphics.setFont(font);
		TextRenderer.drawString(graphics, 0, text, boxX + Share.systemBoxMinHorizontalMargin, boxY + Share.systemBoxMinVerticalMargin, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Digits are drawn with fixed spacing from digits indexed by digit value, aligned by anchor
	 * like drawLabel's box. The method returns the x just past the last digit drawn, so callers
	 * can continue a run there.
	 */
	public static int drawNumber(final Graphics graphics, final Image[] images, final int value, int x, final int y, final int spacing, final int digitHeight, final Animation[] digits, final int anchor) {
		final int digitCount = MathUtil.digitCount(value);
		x -= (((anchor & Graphics.RIGHT) == 0) ? ((anchor & Graphics.HCENTER) == 0 ? 0 : (spacing * digitCount >> 1)) : (spacing * digitCount));
		final int top = y - (((anchor & Graphics.BOTTOM) == 0) ? ((anchor & Graphics.VCENTER) == 0 ? 0 : (digitHeight >> 1)) : digitHeight);
		// power becomes 10 raised to digitCount, one place above the highest digit. For 305 with a
		// count of 3, places 1000, 100, 10 and 1 yield 0 (skipped), 3, 0 and 5. The inner 0 is
		// drawn because started is set, and x advances three spacings.
		int power = 1;

		for (int index = 0; index < digitCount; index++) {
			power *= 10;
		}

		boolean started = false;

		// leading zeros are skipped, the units digit is always drawn
		for (int place = power; place > 0; place /= 10) {
			final int digit;

			if ((digit = value % (place * 10) / place) <= 0 && !started && place != 1) {
				continue;
			}

			started = true;
			final SpriteLayout layout = digits[digit].getFrame().getLayout();
			layout.draw(graphics, images, x, top, x + layout.minX, top + layout.minY, layout.width, layout.height, null, null);
			x += spacing;
		}

		return x;
	}

	public static void drawColoredText(final Graphics graphics, final int color, final String text, final int x, final int y, final int anchor) {
		TextRenderer.drawString(graphics, color, text, x, y, anchor);
	}

	public static void drawLines(final Graphics graphics, final String[] lines, final int first, final int count, final int x, final int y, final int lineHeight, final Font font) {
		graphics.setFont(font);
		int row = 0;
		final int start = Math.max(first, 0);
		final int end = Math.min(start + count, lines.length);

		for (int index = start; index < end; index++) {
			TextRenderer.drawString(graphics, 0, lines[index], x, y + row * lineHeight, Graphics.TOP | Graphics.LEFT);
			row++;
		}
	}
}
