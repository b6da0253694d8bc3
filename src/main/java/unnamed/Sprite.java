/*
 * Loads a layered tile map from a binary resource, then hands image binding, value lookup, reset
 * and drawing to each layer in order. The stream holds the map name, the layer count, columns and
 * rows. Each layer then has a name, an optional row-major grid of shorts, placed objects, hit
 * areas and block areas. While loading, a scene script may replace or drop each object.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 由多个图层组成的地图
 */
public final class Sprite {
	public String name;
	public final int pixelWidth;
	public final int pixelHeight;
	public final MapLayer[] layers;

	private Sprite(String name, int cols, int rows, int cellWidth, int cellHeight, MapLayer[] layers) {
		this.name = name;
		this.layers = layers;
		// Example: 20 columns of 16-pixel cells give a pixel width of 320.
		pixelWidth = cols * cellWidth;
		pixelHeight = rows * cellHeight;
	}

	/* 从资源文件载入 */
	public static final Sprite load(String path, int cellWidth, int cellHeight, AnimSet canvas, RolePlayingCanvas rolePlayingCanvas) throws IOException {
		return loadFrom(Sprite.class.getResourceAsStream(path), cellWidth, cellHeight, canvas, rolePlayingCanvas);
	}

	private static Sprite loadFrom(InputStream is, int cellWidth, int cellHeight, AnimSet canvas, RolePlayingCanvas rolePlayingCanvas) throws IOException {
		DataInputStream dis = (is instanceof DataInputStream) ? (DataInputStream) is : new DataInputStream(is);
		try {

            String name = dis.readUTF();
			MapLayer[] layers = new MapLayer[dis.readInt()];
			int cols = dis.readInt();
			int rows = dis.readInt();
			for (int i = 0; i < layers.length; i++) {
				String layerName = dis.readUTF();
				// If the flag is false the layer has no grid and no tile values are read.
				short[][] grid = (dis.readBoolean() ? new short[rows][cols] : null);
				MapLayer layer;
				if (grid != null) {
					layer = new MapLayer(grid, cols, rows, cellWidth, cellHeight, layerName);
					// Tiles are read row by row with x innermost, so the stream must hold rows ×
					// cols shorts in that order.
					for (int y = 0; y < rows; y++) {
						for (int x = 0; x < cols; x++) {
							layer.setTile(x, y, dis.readShort());
						}
					}
				} else {
					layer = new MapLayer(cols, rows, cellWidth, cellHeight, layerName);
				}
				int spriteCount = dis.readInt();
				for (int j = 0; j < spriteCount; j++) {
					Sprite3 sprite;
					// Without an AnimSet, an ImageSprite is built from three ints. With one, an
					// Actor2 is built from a copy of the animation at the index that was read plus
					// two ints. In both cases the name is read after the constructor arguments.
					if (canvas == null) {
						(sprite = new ImageSprite(dis.readInt(), dis.readInt(), dis.readInt())).name = dis.readUTF();
					} else {
						(sprite = new Actor2(canvas.animations[dis.readInt()].copy(), dis.readInt(), dis.readInt())).name = dis.readUTF();
					}
					// The script's result replaces the sprite; a null result leaves the object off
					// the layer.
					if (rolePlayingCanvas == null || (sprite = rolePlayingCanvas.runSceneScript(sprite)) != null) {
						layer.addObject(sprite);
					}
				}
				// Hit and block areas share one record layout of four ints and a string.
				int hitCount = dis.readInt();
				for (int j = 0; j < hitCount; j++) {
					layer.addHitArea(new TriggerEvent(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readUTF()));
				}
				int blockCount = dis.readInt();
				for (int j = 0; j < blockCount; j++) {
					layer.addBlockArea(new TriggerEvent(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readUTF()));
				}
				layers[i] = layer;
			}
			return new Sprite(name, cols, rows, cellWidth, cellHeight, layers);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	public final void setImages(Image[] images) {
		for (int i = 0; i < layers.length; i++) {
			layers[i].setImages(images);
		}
	}

	/**
	 * True as soon as any layer reports the value.
	 */
	public final boolean containsValue(int value) {
		for (int i = 0; i < layers.length; i++) {
			if (layers[i].containsValue(value)) {
				return true;
			}
		}
		return false;
	}

	public final void reset() {
		for (int i = 0; i < layers.length; i++) {
			layers[i].reset();
		}
	}

	/**
	 * Each layer draws its tiles and then its objects, so later layers cover earlier ones.
	 */
	public final void draw(Graphics g, Image[] images, int x, int y, int mx, int my, int mw, int mh, boolean frame) {
		for (int i = 0; i < layers.length; i++) {
			layers[i].drawTiles(g, images, x, y, mx, my, mw, mh, frame);
			layers[i].drawObjects(g, x, y, mx, my, mw, mh);
		}
	}
}
