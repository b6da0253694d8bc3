/*
 * A map sprite driven by one Animation at a time. Setting an animation restarts it, and isDone
 * advances it on each call and reports whether it has finished. Drawing and collision both read
 * the animation's current frame, so the collision boxes follow whichever frame is showing. move
 * steps the position one unit at a time and undoes a step when isBlocked finds an overlap with the
 * layer's block areas or with another object's boxes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor2 extends Sprite3 {
	public Animation currentAnimation;
	public int dir;

	public Actor2(Animation animation, int x, int y) {
		super(x, y);
		setAnimation(animation);
	}

	public void setAnimation(Animation animation) {
		currentAnimation = animation;
		if (animation != null) {
			animation.restart();
		}
	}

	public void setImages(Image[] images) {
		setFrames(images);
	}

	/**
	 * Advancing the animation is a side effect of this check. An actor with no animation counts as
	 * done, and RolePlayingCanvas.updateObjects removes done objects.
	 */
	public boolean isDone() {
		if (currentAnimation != null) {
			currentAnimation.update();
		}
		return currentAnimation == null || currentAnimation.finished;
	}

	public void draw(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
		if (currentAnimation != null) {
			currentAnimation.draw(g, frames, x + this.x, y + this.y, clipX, clipY, clipWidth, clipHeight, owner);
		}
	}

	/**
	 * True when any hit box of the current frame overlaps the given rectangle on both axes. Each
	 * box is shifted by this actor's position plus the offset. With no animation or no frame,
	 * nothing collides.
	 */
	public boolean checkCollision(int offsetX, int offsetY, int x, int y, int width, int height) {
		AnimFrame frame = currentAnimation == null ? null : currentAnimation.getFrame();
		if (frame != null) {
			for (int i = 0; i < frame.hitBoxes.size(); i++) {
				TriggerEvent box = (TriggerEvent) frame.hitBoxes.elementAt(i);
				if (MathUtil.overlaps(offsetX + this.x + box.x, box.width, x, width) && MathUtil.overlaps(offsetY + this.y + box.y, box.height, y, height)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tests this frame's attack boxes, or its hit boxes, placed at this actor's position, against
	 * the other sprite's own boxes. The search stops at the first box that overlaps, and that box
	 * is appended to found when found is given.
	 */
	public final boolean collideWith(Sprite3 other, boolean attackBoxes, Vector found) {
		AnimFrame frame = currentAnimation == null ? null : currentAnimation.getFrame();
		if (frame != null) {
			Vector boxes = attackBoxes ? frame.attackBoxes : frame.hitBoxes;
			for (int i = 0; i < boxes.size(); i++) {
				TriggerEvent box = (TriggerEvent) boxes.elementAt(i);
				if (other.checkCollision(0, 0, x + box.x, y + box.y, box.width, box.height)) {
					if (found != null) {
						found.addElement(box);
					}
					return true;
				}
			}
		}
		return false;
	}

	public final boolean containsPoint(int x, int y, int width, int height) {
		// Only the actor's origin point is tested, and the test is half-open on the right and
		// bottom. With x=10 and width=5, origins 10 to 14 match.
		return this.x >= x && this.x < x + width && this.y >= y && this.y < y + height;
	}

	/**
	 * Direction codes are 4 for left, 8 for right, 1 for up and 2 for down. Any other code leaves
	 * both steps at zero.
	 */
	public final boolean move(MapLayer layer, int direction, int distance, int offsetX, int offsetY, boolean ignoreBlocks, boolean ignoreObjects, boolean solid) {
		int stepX = direction == 4 ? -1 : direction == 8 ? 1 : 0;
		int stepY = direction == 1 ? -1 : direction == 2 ? 1 : 0;
		int moved = 0;
		while (moved < distance) {
			x += stepX;
			y += stepY;
			// A blocked step is rolled back and the loop stops, so the actor ends at the last free
			// position. Example: distance 3 with a wall after two steps moves it 2 and returns
			// true. When solid is false, no checks run.
			if (solid && isBlocked(layer, offsetX, offsetY, ignoreBlocks, ignoreObjects)) {
				x -= stepX;
				y -= stepY;
				break;
			}
			moved++;
		}
		return moved > 0;
	}

	/**
	 * Block areas receive the offset through checkCollision. Object tests shift x and y by the
	 * offset for the duration of the loop, because collideWith reads those fields directly, and
	 * the shift is undone before returning. The actor skips itself in the object list.
	 */
	private boolean isBlocked(MapLayer layer, int offsetX, int offsetY, boolean ignoreBlocks, boolean ignoreObjects) {
		for (int i = 0; !ignoreBlocks && i < layer.blockAreas.size(); i++) {
			TriggerEvent area = (TriggerEvent) layer.blockAreas.elementAt(i);
			if (checkCollision(offsetX, offsetY, area.x, area.y, area.width, area.height)) {
				return true;
			}
		}
		x += offsetX;
		y += offsetY;
		boolean blocked = false;
		for (int i = 0; !ignoreObjects && !blocked && i < layer.objects.size(); i++) {
			Sprite3 object = (Sprite3) layer.objects.elementAt(i);
			blocked = object != this && collideWith(object, false, null);
		}
		x -= offsetX;
		y -= offsetY;
		return blocked;
	}
}
