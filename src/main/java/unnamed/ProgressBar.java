/*
 * Base for a screen with a stepped loading phase. getLength and isReady describe the steps, and
 * paintProgress draws the progress. Besides the loading pair, only onClear and paint must be
 * supplied; the other hooks do nothing by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ProgressBar {
	boolean loaded;

	public abstract int getLength();

	public abstract boolean isReady(int step);

	public void paintProgress(Graphics g, int done, int total) {
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	public abstract void onClear();

	public abstract void paint(Graphics g);

	public void onSelectIndex(int key) {
	}

	public void onPageStep(int key) {
	}

	public void onIdle() {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onPress() {
	}

	public void onRelease() {
	}
}
