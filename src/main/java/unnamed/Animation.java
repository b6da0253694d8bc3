/*
 * A time-based frame sequence. update compares System.currentTimeMillis with the current frame's
 * duration and steps to the next frame. After the last frame it either wraps to the start or, once
 * loopCount passes are used up, marks itself finished. play, restart, freeze and setFrameIndex
 * reset the frame start time, so the current frame's duration counts from that moment. Drawing
 * defers to the current frame's layout, adding the frame offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
	public final AnimFrame[] frames;
	public final String name;
	public final String attackFrameName;
	public ExpressionEvaluator listener;
	public ImageBank imageBank;
	public boolean finished;
	private final SpriteLayout[] layouts;
	private int loopCount;
	private int loopsLeft;
	private int index;
	private boolean playing;
	private long frameStart;

	public Animation(AnimFrame[] frames, String name, String attackFrameName, int loopCount, int index, SpriteLayout[] layouts, ExpressionEvaluator listener) {
		this.frames = frames;
		this.name = name;
		this.attackFrameName = attackFrameName;
		this.loopCount = loopCount;
		this.loopsLeft = loopCount;
		this.index = index;
		this.layouts = layouts;
		this.listener = listener;
	}

	/**
	 * Frames are copied one by one so that the new animation owns separate box lists. The copy
	 * keeps the current index, starts with loopsLeft equal to loopCount, and is not playing until
	 * play or restart is called.
	 */
	public final Animation copy() {
		AnimFrame[] copies = new AnimFrame[frames.length];
		for (int i = 0; i < copies.length; i++) {
			copies[i] = frames[i].copy();
		}
		return new Animation(copies, name, attackFrameName, loopCount, index, layouts, listener);
	}

	/**
	 * Compares only the names, the frame count, and each frame's layout index and duration.
	 * Offsets, scripts and boxes are ignored.
	 */
	public final boolean matches(Animation other) {
		if (!name.equals(other.name) || !attackFrameName.equals(other.attackFrameName) || frames.length != other.frames.length) {
			return false;
		}
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].layoutIndex != other.frames[i].layoutIndex || frames[i].duration != other.frames[i].duration) {
				return false;
			}
		}
		return true;
	}

	public final void play() {
		playing = true;
		frameStart = System.currentTimeMillis();
	}

	public final void stop() {
		playing = false;
	}

	public final void restart() {
		index = 0;
		loopsLeft = loopCount;
		finished = false;
		play();
	}

	public final void freeze() {
		frameStart = System.currentTimeMillis();
	}

	public final void setLoopCount(int count) {
		loopCount = count;
		loopsLeft = count;
		finished = false;
	}

	public final void setFrameIndex(int frame) {
		index = frame;
		frameStart = System.currentTimeMillis();
	}

	public final AnimFrame getFrame() {
		return frames.length > 0 ? frames[index] : null;
	}

	/**
	 * Example with durations {100, 200} and loopCount 2. After 100 ms the index becomes 1. After
	 * 200 ms more it wraps to 0 with loopsLeft 1. At the next end loopsLeft reaches 0, so the
	 * animation finishes and stays on its last frame. A loopCount of 0 or less loops forever. The
	 * listener fires at the end of every pass, whether the pass wraps or finishes.
	 */
	public final void update() {
		long now = System.currentTimeMillis();
		if (!playing || frames.length == 0 || now - frameStart < frames[index].duration) {
			return;
		}
		frameStart = now;
		if (index + 1 < frames.length) {
			index++;
			return;
		}
		if (loopCount > 0 && --loopsLeft <= 0) {
			finished = true;
			playing = false;
		} else {
			index = 0;
		}
		if (listener != null) {
			listener.onAnimationEnd(this);
		}
	}

	public final void draw(Graphics g, Image[] images, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, DrawHook hook) {
		AnimFrame frame = getFrame();
		if (frame != null) {
			frame.getLayout().draw(g, images, x + frame.offsetX, y + frame.offsetY, clipX, clipY, clipWidth, clipHeight, null, hook);
		}
	}
}
