package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RolePlayingCanvas extends ProgressBar implements GameContext {
	public Actor2 player;
	public Vector blockList = new Vector();
	public Sprite tileMap;
	public boolean isDay = true;
	private TextRenderer canvas = TextRenderer.getInstance();

	public RolePlayingCanvas(SaveRecord save) {
	}

	public static boolean isFirstFlagSet() {
		return Share.isFeePaid(0);
	}

	public final int getLength() {
		return 0;
	}

	public final boolean isReady(int step) {
		return true;
	}

	public final Sprite3 runSceneScript(Sprite3 sprite) {
		return sprite;
	}

	public final boolean checkConditions(String[] conditions) {
		return true;
	}

	public final void runScript(String script, Object source) {
	}

	public final void onClear() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, canvas.width, canvas.height);
	}
}
