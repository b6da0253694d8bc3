/*
 * One frame of an animation. It holds an index into a shared SpriteLayout array, a draw offset, a
 * duration, an optional script and three box lists (hit, attack and trigger), which are filled
 * after construction through the add methods.
 */
package unnamed;

import java.util.Vector;

public final class AnimFrame {
	public final int layoutIndex;
	public final int offsetX;
	public final int offsetY;
	public final long duration;
	public String script;
	public final Vector hitBoxes = new Vector();
	public final Vector attackBoxes = new Vector();
	public final Vector triggers = new Vector();
	private final SpriteLayout[] layouts;

	public AnimFrame(int layoutIndex, int offsetX, int offsetY, long duration, String script, SpriteLayout[] layouts) {
		this.layoutIndex = layoutIndex;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.duration = duration;
		// An empty script is stored as null, so readers test for null rather than length. copy
		// turns null back into an empty string before calling this constructor.
		this.script = script.length() > 0 ? script : null;
		this.layouts = layouts;
	}

	public final SpriteLayout getLayout() {
		return layouts[layoutIndex];
	}

	public final void addHitBox(TriggerEvent box) {
		hitBoxes.addElement(box);
	}

	public final void addAttackBox(TriggerEvent box) {
		attackBoxes.addElement(box);
	}

	public final void addTrigger(TriggerEvent trigger) {
		triggers.addElement(trigger);
	}

	/**
	 * The copy gets fresh lists. The TriggerEvent objects in them and the layouts array are the
	 * same references as in this frame.
	 */
	public final AnimFrame copy() {
		AnimFrame frame = new AnimFrame(layoutIndex, offsetX, offsetY, duration, script == null ? "" : script, layouts);
		append(hitBoxes, frame.hitBoxes);
		append(attackBoxes, frame.attackBoxes);
		append(triggers, frame.triggers);
		return frame;
	}

	private static void append(Vector from, Vector to) {
		for (int i = 0; i < from.size(); i++) {
			to.addElement(from.elementAt(i));
		}
	}
}
