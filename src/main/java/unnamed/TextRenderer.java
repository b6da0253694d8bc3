/*
 * Full-screen MIDP canvas, kept as a single instance, that drives the game. A background thread
 * ticks the current screen every 50 ms. A new screen set with `setScreen` is swapped in on the
 * loop thread at the next tick. An unloaded screen first steps through a loading phase, one ready
 * step per tick, before `onEnter` and normal ticking begin. Device key codes are turned into bit
 * flags for the screen, and a held key repeats its page step each tick.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.com.cyrotor.twof.system.Startup;

public final class TextRenderer extends Canvas implements Runnable {
	public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Milliseconds per frame; `getFps` gives 1000 / 50 = 20.
	 */
	private static final int FRAME_TIME = 50;
	// the engine's transforms (bit 1 mirror, 2 flip, 4/8/16 rotations) as MIDP Sprite transforms
	private static final int[] TRANSFORMS = {0, 2, 1, 3, 5, 4, 7, 6, 3, 1, 2, 0, 0, 0, 0, 0, 6, 7, 4};
	/**
	 * Assigned by `create`; `getInstance` returns null until then.
	 */
	private static TextRenderer instance;

	public final int width;
	public final int height;
	public final int centerX;
	public final int centerY;
	public boolean debugEnabled;
	public boolean soundEnabled;

	private final Startup midlet;
	private final int leftSoftKey;
	private final int rightSoftKey;
	private ProgressBar screen;
	/**
	 * Written by `setScreen` from any thread and consumed only in `tick`, so the screen exit/enter
	 * calls run on the loop thread.
	 */
	private ProgressBar nextScreen;
	private boolean loading;
	private int loadStep;
	private int loadLength;
	/**
	 * Starts true, so the loop idles until `resume` is called.
	 */
	private boolean paused = true;
	private boolean running;
	private int heldKey;
	/**
	 * Counts ticks while `heldKey` is down; it drives the repeat in `tick`.
	 */
	private int heldTicks;

	private TextRenderer(Startup midlet, int width, int height, int leftSoftKey, int rightSoftKey) {
		this.midlet = midlet;
		this.width = width;
		this.height = height;
		this.centerX = width >> 1;
		this.centerY = height >> 1;
		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
		setFullScreenMode(true);
	}

	public static TextRenderer create(Startup midlet, int width, int height, int leftSoftKey, int rightSoftKey) {
		instance = new TextRenderer(midlet, width, height, leftSoftKey, rightSoftKey);
		return instance;
	}

	public static TextRenderer getInstance() {
		return instance;
	}

	public final void initialize() {
		Display.getDisplay(midlet).setCurrent(this);
		// Set before the thread starts so `run` does not see false and exit at once.
		running = true;
		new Thread(this).start();
	}

	public final void resume() {
		if (paused) {
			paused = false;
			// Mirrors the pause state into the game-wide flag as well as notifying the screen.
			GameState.suspended = false;
			if (screen != null) {
				screen.onPress();
			}
		}
	}

	public final void pause() {
		if (!paused) {
			paused = true;
			GameState.suspended = true;
			if (screen != null) {
				screen.onRelease();
			}
		}
	}

	public final void destroy() {
		running = false;
		MusicPlayer.stop();
	}

	public final void back() {
		destroy();
		midlet.notifyDestroyed();
	}

	public final void setScreen(ProgressBar next) {
		// Only the last screen set before a tick is used.
		nextScreen = next;
	}

	public final int getFps() {
		return 1000 / FRAME_TIME;
	}

	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (!paused) {
				try {
					tick();
				} catch (Throwable ex) {
					reportError(ex, "TextRenderer.run()");
				}
			}
			// Sleeps out the rest of the frame; a 30 ms tick sleeps 20 ms, and an overrun still
			// sleeps 1 ms so other threads can run.
			long wait = start + FRAME_TIME - System.currentTimeMillis();
			try {
				Thread.sleep(wait > 0L ? wait : 1L);
			} catch (InterruptedException ex) {
			}
		}
	}

	private void tick() {
		if (nextScreen != null) {
			if (screen != null) {
				screen.onExit();
			}
			screen = nextScreen;
			nextScreen = null;
			// Clears the held key so a key held across the swap does not repeat on the new screen.
			heldKey = 0;
			// A screen already marked loaded skips loading when it is shown again.
			loading = !screen.loaded;
			loadStep = 0;
			loadLength = screen.getLength();
		}
		if (screen == null) {
			return;
		}
		if (loading) {
			// Advances at most one step per tick and only when the screen reports that step ready.
			// A zero-length screen finishes on its first tick.
			if (loadStep < loadLength && screen.isReady(loadStep)) {
				loadStep++;
			}
			if (loadStep >= loadLength) {
				loading = false;
				screen.loaded = true;
				screen.onEnter();
			}
			repaint();
			// Forces the progress frame to be painted before `tick` returns.
			serviceRepaints();
			return;
		}
		int key = heldKey;
		// The post-increment skips the first tick after a press, since `keyPressed` already sent
		// one step. After that, each tick sends one repeat.
		if (key != 0 && heldTicks++ > 0) {
			screen.onPageStep(key);
		}
		screen.onClear();
	}

	protected final void paint(Graphics g) {
		// Reads `screen` once, because the loop thread may replace it during the paint.
		ProgressBar current = screen;
		if (current == null) {
			return;
		}
		g.setClip(0, 0, width, height);
		if (loading) {
			current.paintProgress(g, loadStep, loadLength);
		} else {
			current.paint(g);
		}
	}

	protected final void keyPressed(int keyCode) {
		int key = toKey(keyCode);
		// Keys are dropped while loading, paused or without a screen, and `heldKey` is then left
		// unset so nothing repeats.
		if (screen != null && !loading && !paused) {
			heldKey = key;
			heldTicks = 0;
			screen.onSelectIndex(key);
			screen.onPageStep(key);
		}
	}

	protected final void keyReleased(int keyCode) {
		// Cleared unconditionally so a release during loading or pause still stops the repeat.
		heldKey = 0;
		if (screen != null && !loading && !paused) {
			screen.onIdle();
		}
	}

	protected final void showNotify() {
		if (screen != null) {
			screen.onShow();
		}
	}

	protected final void hideNotify() {
		if (screen != null) {
			screen.onHide();
		}
	}

	/**
	 * Soft keys are checked first. Digits give `32 << n` (0 → 32, 5 → 1024, 9 → 16384), star gives
	 * 32768 and pound 65536. Arrows and fire map to 2, 4, 8, 16 and 1, and anything else to 0.
	 * `super.getGameAction` is needed because this class overrides that method with flag
	 * semantics.
	 */
	private int toKey(int keyCode) {
		if (keyCode == leftSoftKey) {
			return 131072;
		}
		if (keyCode == rightSoftKey) {
			return 262144;
		}
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 32 << (keyCode - KEY_NUM0);
		}
		if (keyCode == KEY_STAR) {
			return 32768;
		}
		if (keyCode == KEY_POUND) {
			return 65536;
		}
		switch (super.getGameAction(keyCode)) {
		case UP:
			return 2;
		case DOWN:
			return 4;
		case LEFT:
			return 8;
		case RIGHT:
			return 16;
		case FIRE:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Works on flags from `toKey`, not device codes. Direction, fire and soft-key flags pass
	 * through. Digits 2, 4, 5, 6 and 8 (128, 512, 1024, 2048, 8192) become up, left, fire, right
	 * and down. All other flags give 0.
	 */
	public final int getGameAction(int key) {
		switch (key) {
		case 1:
		case 2:
		case 4:
		case 8:
		case 16:
		case 131072:
		case 262144:
			return key;
		case 128:
			return 2;
		case 512:
			return 8;
		case 1024:
			return 1;
		case 2048:
			return 16;
		case 8192:
			return 4;
		default:
			return 0;
		}
	}

	public final void reportError(Throwable ex, String where) {
		System.err.println("Error in " + where + ": " + ex);
		ex.printStackTrace();
	}

	/**
	 * Draws a copy of the text one pixel right and down in the shadow color, then draws the text
	 * in the current color, which is restored first.
	 */
	public static void drawString(Graphics g, int shadowColor, String text, int x, int y, int anchor) {
		int color = g.getColor();
		g.setColor(shadowColor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * `dh` and `dw` are height and width deltas, in that order, added to the transformed region's
	 * size. With both zero, the region is drawn directly.
	 */
	public static void drawRegion(Graphics g, Image image, int sx, int sy, int sw, int sh, int transform, int dh, int dw, int x, int y, int anchor) {
		if (sw <= 0 || sh <= 0) {
			return;
		}
		int midpTransform = transform >= 0 && transform < TRANSFORMS.length ? TRANSFORMS[transform] : 0;
		if (dh == 0 && dw == 0) {
			g.drawRegion(image, sx, sy, sw, sh, midpTransform, x, y, anchor);
			return;
		}
		// Width and height are read from the transformed part because a rotation can swap them.
		Image part = Image.createImage(image, sx, sy, sw, sh, midpTransform);
		int w = part.getWidth();
		int h = part.getHeight();
		int scaledW = w + dw;
		int scaledH = h + dh;
		if (scaledW <= 0 || scaledH <= 0) {
			return;
		}
		int[] source = new int[w * h];
		part.getRGB(source, 0, w, 0, 0, w, h);
		int[] scaled = new int[scaledW * scaledH];
		for (int row = 0; row < scaledH; row++) {
			for (int column = 0; column < scaledW; column++) {
				// Nearest-neighbour sampling by integer division. For `w` 10 shrunk to `scaledW`
				// 5, output column c takes source column `c * 10 / 5 = 2c`. The floor keeps
				// indices inside the source.
				scaled[row * scaledW + column] = source[row * h / scaledH * w + column * w / scaledW];
			}
		}
		// `drawRGB` takes a top-left corner, so the anchor is applied by hand: RIGHT shifts by the
		// full width and HCENTER by half.
		x -= (anchor & Graphics.RIGHT) != 0 ? scaledW : (anchor & Graphics.HCENTER) != 0 ? scaledW >> 1 : 0;
		y -= (anchor & Graphics.BOTTOM) != 0 ? scaledH : (anchor & Graphics.VCENTER) != 0 ? scaledH >> 1 : 0;
		// Passing true for alpha keeps transparent pixels of the source image.
		g.drawRGB(scaled, 0, scaledW, x, y, scaledW, scaledH, true);
	}
}
