/*
 * One layer of a map. It holds an optional grid of tile image indices, a list of sprite objects,
 * and hit and block areas that Actor2.isBlocked consults. drawTiles paints only the cells that
 * fall inside the clip rectangle it is given. drawObjects calls each object's own draw in list
 * order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapLayer {
	public final String name;
	public final Vector objects = new Vector();
	public final Vector hitAreas = new Vector();
	public final Vector blockAreas = new Vector();
	private final short[][] grid;
	private final int cellWidth;
	private final int cellHeight;

	public MapLayer(short[][] grid, int cols, int rows, int cellWidth, int cellHeight, String name) {
		this.grid = grid;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.name = name;
	}

	public MapLayer(int cols, int rows, int cellWidth, int cellHeight, String name) {
		this(null, cols, rows, cellWidth, cellHeight, name);
	}

	public final void setTile(int x, int y, short tile) {
		// The grid is indexed row first: y selects the row and x the column.
		grid[y][x] = tile;
	}

	public final void addObject(Sprite3 object) {
		objects.addElement(object);
	}

	public final void addHitArea(TriggerEvent area) {
		hitAreas.addElement(area);
	}

	public final void addBlockArea(TriggerEvent area) {
		blockAreas.addElement(area);
	}

	public final void setImages(Image[] images) {
		for (int i = 0; i < objects.size(); i++) {
			((Sprite3) objects.elementAt(i)).setFrames(images);
		}
	}

	public final boolean containsValue(int value) {
		for (int y = 0; grid != null && y < grid.length; y++) {
			for (int x = 0; x < grid[y].length; x++) {
				if (grid[y][x] == value) {
					return true;
				}
			}
		}
		return false;
	}

	public final void reset() {
		objects.removeAllElements();
	}

	public final void drawTiles(Graphics g, Image[] images, int x, int y, int mx, int my, int mw, int mh, boolean frame) {
		if (grid == null) {
			return;
		}
		g.setClip(mx, my, mw, mh);
		// Finds the first visible cell. Example: x=-40, mx=0 and cellWidth 16 give 40/16=2, so
		// columns 0 and 1 are skipped. A layer origin inside or past the clip edge gives a value
		// of 0 or less, which is clamped to 0.
		int firstColumn = Math.max((mx - x) / cellWidth, 0);
		int firstRow = Math.max((my - y) / cellHeight, 0);
		// Rows and columns stop once a cell's start reaches the far edge of the clip.
		for (int row = firstRow; row < grid.length && y + row * cellHeight < my + mh; row++) {
			for (int column = firstColumn; column < grid[row].length && x + column * cellWidth < mx + mw; column++) {
				int tile = grid[row][column];
				// Negative, out-of-range or unloaded tile indices draw nothing, so such values can
				// mark empty cells.
				if (tile >= 0 && tile < images.length && images[tile] != null) {
					g.drawImage(images[tile], x + column * cellWidth, y + row * cellHeight, Graphics.TOP | Graphics.LEFT);
				}
				// The outline is drawn for every visited cell, including cells with no image.
				if (frame) {
					g.setColor(0x404040);
					g.drawRect(x + column * cellWidth, y + row * cellHeight, cellWidth, cellHeight);
				}
			}
		}
	}

	public final void drawObjects(Graphics g, int x, int y, int mx, int my, int mw, int mh) {
		for (int i = 0; i < objects.size(); i++) {
			((Sprite3) objects.elementAt(i)).draw(g, x, y, mx, my, mw, mh);
		}
	}
}
