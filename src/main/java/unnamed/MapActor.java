/*
 * A map NPC that either patrols back and forth along waypoints or wanders in random bursts, both
 * driven by isDone on each call. index selects this actor's row in the shared frames, triggers and
 * hitBoxes tables. applyFrame maps a direction (1, 2, 4 or 8) and a frame (0 standing, 1 moving, 2
 * moving in combat) onto twelve animations. positions records accepted spots so that moveToward
 * can undo a colliding move. triggerEvents runs a randomly chosen map script when the player faces
 * one of the actor's hit boxes and that script's conditions pass.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapActor extends Actor2 {
    public final int index;
    /**
     * positions holds accepted {x, y} pairs and always has at least one entry, because the
     * constructor and setPosition seed it.
     */
    public final Vector positions;
    /**
     * blockRects are {x, y, w, h} areas. While wandering, a step is taken only when the actor's
     * position lies inside one of them, widened by the step length.
     */
    public final Vector blockRects;
    /**
     * waypoints are {x, y} targets, visited in ping-pong order through waypointIndex and
     * reversing.
     */
    public final Vector waypoints;
    /**
     * Times the standing pause between wander bursts, armed with a random duration between
     * Share.npcMinStandTime and npcMaxStandTime.
     */
    private Timer movementTimer;
    public RolePlayingCanvas map;
    public AnimSet[] frames;
    public int direction;
    public int animFrame;
    public int speed;
    public boolean visible;
    public boolean active;
    /**
     * Selects frame 2 instead of frame 1 while moving.
     */
    public boolean inCombat;
    /**
     * With waypoints, either flag enables patrolling. Without waypoints, setting only one flag
     * limits the random direction to one axis.
     */
    public boolean patrolForward;
    public boolean patrolLoop;
    /**
     * Steps left in the current wander burst; 0 means standing.
     */
    public int stepCounter;

    /**
     * hitBoxes[index] entries are {offsetX, offsetY, width, height, playerDirection}.
     */
    public int[][][] hitBoxes;
    public String[][] triggers;
    public final Vector pendingEvents;
    public int idleTimer;
    public int pathIndex;

    /**
     * Set when the waypoint target changes, so that isDone recomputes deltaX and deltaY before
     * moving.
     */
    public boolean pathDirty;
    public int waypointIndex;
    /**
     * Remaining distance to the current waypoint, reduced each call by the distance actually
     * moved.
     */
    public int deltaX;
    public int deltaY;
    public boolean reversing;

    public MapActor(int x, int y, int index, boolean patrolForward, boolean loop) {
        super(null, x, y);
        this.index = index;
        this.patrolForward = patrolForward;
        this.patrolLoop = loop;
        positions = new Vector();
        blockRects = new Vector();
        waypoints = new Vector();
        pendingEvents = new Vector();
        movementTimer = new Timer(MathUtil.randomInt(Share.npcMinStandTime, Share.npcMaxStandTime));
        positions.addElement(new int[]{x, y});
        visible = true;
        // active defaults to false, so setActive(true) gets past its equality check and restarts
        // the timer.
        setActive(true);
        inCombat = false;
        randomizeIdleTimer();
    }

    public final void setImages(Image[] images) {
        super.setImages(images);
    }

    /**
     * Moves the actor directly and drops the position history, so moveToward can no longer fall
     * back to earlier spots.
     */
    public final void setPosition(int x, int y) {
        setX(x);
        setY(y);
        positions.removeAllElements();
        positions.addElement(new int[]{x, y});
        pathIndex = 0;
    }

    /**
     * Only 1, 2, 4 and 8 are accepted and other values are ignored; an unchanged direction does
     * not restart the animation.
     */
    public final void setDirection(int dir) {
        if (this.direction == dir) return;
        switch (dir) {
            case 1: case 2:
            case 4: case 8:
                this.direction = dir;
                applyFrame();
        }
    }

    /**
     * Frames outside 0..2 are ignored.
     */
    public final void setFrame(int frame) {
        if (animFrame == frame) return;
        switch (frame) {
            case 0: case 1: case 2:
                animFrame = frame;
                applyFrame();
        }
    }

    /**
     * Skipped while suspended. animFrame is set to -1 so that the next setFrame with any valid
     * value passes its equality check and returns to directional animation; applyFrame does
     * nothing while it stays -1.
     */
    public final void setAction(String action) {
        if (GameState.isSuspended()) return;
        Animation anim = frames[index].getAnimation(action);
        anim.setFrameIndex(0);
        setAnimation(anim);
        animFrame = -1;
    }

    public final void moveTo(int x, int y) {
        if (GameState.isSuspended()) return;
        setX(x);
        setY(y);
    }

    /**
     * Tests the target by placing the actor there and checking collisions with the player and with
     * every blocker except itself. Only a clear target is recorded, and the actor then snaps to
     * the last recorded position, which is the previous one when blocked.
     */
    public final void moveToward(int targetX, int targetY) {
        Actor2 player = map.player;
        Vector blockList = map.blockList;
        boolean blocked = false;
        setX(targetX);
        setY(targetY);
        if (player.collideWith(this, false, null)) blocked = true;
        int size = blockList.size();
        for (int i = 0; i < size; i++) {
            if (blockList.elementAt(i) != this && ((Actor2) blockList.elementAt(i)).collideWith(this, false, null)) {
                blocked = true;
                break;
            }
        }
        if (!blocked) positions.addElement(new int[]{targetX, targetY});
        int[] last = (int[]) positions.lastElement();
        setX(last[0]);
        setY(last[1]);
    }

    public final void addBlockRect(int x, int y, int w, int h) {
        blockRects.addElement(new int[]{x, y, w, h});
    }

    public final void addWaypoint(int x, int y) {
        waypoints.addElement(new int[]{x, y});
    }

    /**
     * Resets all patrol state, so the next isDone recomputes the path from the first waypoint.
     */
    public final void clearWaypoints() {
        waypoints.removeAllElements();
        deltaY = deltaX = 0;
        waypointIndex = 0;
        pathDirty = false;
    }

    /**
     * Flipping direction marks the path dirty and steps waypointIndex at once, so the next isDone
     * aims at the new target.
     */
    public final void setReversing(boolean value) {
        if (reversing == value) return;
        reversing = value;
        pathDirty = true;
        advanceWaypoint();
    }

    /**
     * Reactivating clears any pending steps and restarts the stand timer; deactivating shows the
     * standing frame.
     */
    public final void setActive(boolean value) {
        if (active == value) return;
        active = value;
        if (value) {
            stepCounter = 0;
            movementTimer.resume();
            movementTimer.reset();
        } else {
            setFrame(0);
        }
    }

    public final void loadImages(Image[] images) {
        // no-op (overrides base to do nothing)
    }

    /**
     * Each trigger string is "conditions#event", with comma-separated conditions checked by the
     * map. Of the events whose conditions pass, one is picked at random and run, then the list is
     * cleared. Returns true only when a script ran.
     */
    public final boolean triggerEvents() {
        if (!isTriggered()) return false;
        pathIndex++;
        for (int i = 0; i < triggers[index].length; i++) {
            String trigger = triggers[index][i];
            String[] parts = MathUtil.split(trigger, "#");
            String[] conds = MathUtil.split(parts[0], ",");
            if (map.checkConditions(conds))
                pendingEvents.addElement(parts[1].trim());
        }
        if (pendingEvents.size() > 0) {
            String event = (String) pendingEvents.elementAt(MathUtil.randomInt(0, pendingEvents.size() - 1));
            map.runScript(event, null);
            pendingEvents.removeAllElements();
            return true;
        }
        return false;
    }

    public final void randomizeIdleTimer() {
        idleTimer = MathUtil.randomInt(0, 99);
    }

    /**
     * Point-in-rectangle test on the actor's own x and y, edges included.
     */
    private boolean overlaps(int rx, int ry, int rw, int rh) {
        int px = x, py = y;
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }

    /**
     * Needs a non-empty triggers row and a hitBoxes row. A box fires only when its fifth value
     * equals the player's current direction and the player contains the box placed at the actor's
     * position plus its offset.
     */
    private boolean isTriggered() {
        if (triggers[index] == null || triggers[index].length <= 0) return false;
        Actor2 player = map.player;
        int dir = player.dir;
        int px = x, py = y;
        if (hitBoxes[index] == null) return false;
        for (int i = 0; i < hitBoxes[index].length; i++) {
            int[] box = hitBoxes[index][i];
            if (box[4] == dir && player.containsPoint(px + box[0], py + box[1], box[2], box[3]))
                return true;
        }
        return false;
    }

    /**
     * Selects animations[frame * 4 + d], where d is 0, 1, 2 or 3 for direction 1, 2, 4 or 8; for
     * example, direction 4 with frame 2 picks animations[10]. The frame index is reset to 0 only
     * when an animation was actually set.
     */
    private void applyFrame() {
        switch (direction) {
            case 1:
                switch (animFrame) {
                    case 0: setAnimation(frames[index].animations[0]); break;
                    case 1: setAnimation(frames[index].animations[4]); break;
                    case 2: setAnimation(frames[index].animations[8]); break;
                    default: return;
                }
                break;
            case 2:
                switch (animFrame) {
                    case 0: setAnimation(frames[index].animations[1]); break;
                    case 1: setAnimation(frames[index].animations[5]); break;
                    case 2: setAnimation(frames[index].animations[9]); break;
                    default: return;
                }
                break;
            case 4:
                switch (animFrame) {
                    case 0: setAnimation(frames[index].animations[2]); break;
                    case 1: setAnimation(frames[index].animations[6]); break;
                    case 2: setAnimation(frames[index].animations[10]); break;
                    default: return;
                }
                break;
            case 8:
                switch (animFrame) {
                    case 0: setAnimation(frames[index].animations[3]); break;
                    case 1: setAnimation(frames[index].animations[7]); break;
                    case 2: setAnimation(frames[index].animations[11]); break;
                    default: return;
                }
                break;
            default: return;
        }
        currentAnimation.setFrameIndex(0);
    }

    /**
     * Ping-pong order: going forward, the index rises to the last waypoint, then reversing turns
     * on and the index steps back; going in reverse, it falls to 0 and then turns forward again.
     * With three waypoints, starting at 0, the sequence is 0, 1, 2, 1, 0, 1.
     */
    private void advanceWaypoint() {
        if (reversing) {
            if (waypointIndex > 0) { waypointIndex--; }
            else { reversing = false; waypointIndex++; }
        } else {
            if (waypointIndex < waypoints.size() - 1) { waypointIndex++; }
            else { reversing = true; waypointIndex--; }
        }
    }

    @Override
    public final boolean isDone() {
        // The extra movement runs only when a patrol flag is set, speed is positive and the actor
        // is active; otherwise isDone defers to Actor2.
        if (!(patrolLoop || patrolForward) || speed <= 0 || !active) return super.isDone();
        if (waypoints.size() > 0) {
            int startX = x, startY = y;
            int sqSpeed;
            // A fresh target only sets the deltas, and the actor starts moving on the following
            // call.
            if (pathDirty || (deltaX == 0 && deltaY == 0)) {
                int[] wp = (int[]) waypoints.elementAt(waypointIndex);
                pathDirty = false;
                deltaX = wp[0] - startX;
                deltaY = wp[1] - startY;
            } else {
                // Splits speed along the delta vector per axis, capped by the remaining distance.
                // Example: a delta of (30, 40) at speed 5 gives 900*25/2500 = 9, so moveX is 3,
                // and likewise moveY is 4.
                int absDX = Math.abs(deltaX), absDY = Math.abs(deltaY);
                int dx2 = absDX * absDX, dy2 = absDY * absDY;
                sqSpeed = speed * speed;
                int moveX = Math.min(MathUtil.sqrt(dx2 * sqSpeed / (dx2 + dy2)), absDX);
                int moveY = Math.min(MathUtil.sqrt(dy2 * sqSpeed / (dx2 + dy2)), absDY);
                setFrame(inCombat ? 2 : 1);
                // Facing follows the larger axis: 8 or 4 for positive or negative x, 2 or 1 for
                // positive or negative y.
                if (absDX >= absDY) {
                    // When both steps round to 0, the actor still moves 1 pixel along the larger
                    // axis, or along both when they tie, so a small remaining delta keeps
                    // shrinking.
                    if (moveX == 0 && moveY == 0) { moveX = 1; if (absDX == absDY) moveY = 1; }
                    if (deltaX > 0) { setDirection(8); move(map.tileMap.layers[1], 8, moveX, 0, 0, false, false, visible); }
                    else if (deltaX < 0) { setDirection(4); move(map.tileMap.layers[1], 4, moveX, 0, 0, false, false, visible); }
                    if (deltaY > 0) move(map.tileMap.layers[1], 2, moveY, 0, 0, false, false, visible);
                    else if (deltaY < 0) move(map.tileMap.layers[1], 1, moveY, 0, 0, false, false, visible);
                } else {
                    if (moveX == 0 && moveY == 0) moveY++;
                    if (deltaX > 0) move(map.tileMap.layers[1], 8, moveX, 0, 0, false, false, visible);
                    else if (deltaX < 0) move(map.tileMap.layers[1], 4, moveX, 0, 0, false, false, visible);
                    if (deltaY > 0) { setDirection(2); move(map.tileMap.layers[1], 2, moveY, 0, 0, false, false, visible); }
                    else if (deltaY < 0) { setDirection(1); move(map.tileMap.layers[1], 1, moveY, 0, 0, false, false, visible); }
                }
                int fx = x, fy = y;
                // No movement at all means the path is blocked, so the actor turns back toward the
                // previous waypoint.
                if (fx == startX && fy == startY) setReversing(!reversing);
                // The deltas shrink by the real displacement, which can be less than requested
                // when move is stopped short.
                deltaX -= fx - startX;
                deltaY -= fy - startY;
            }
            // On arrival, the actor moves on to the next waypoint in ping-pong order.
            if (deltaX == 0 && deltaY == 0) advanceWaypoint();
        } else if (stepCounter > 0) {
            // Each rect is widened by speed on its left edge for direction 8, top for 2, right for
            // 4 and bottom for 1. The step goes ahead only if the position is inside one of these
            // rects and move succeeds; otherwise the burst ends.
            boolean blocked = false;
            int count = blockRects.size();
            for (int i = 0; i < count; i++) {
                int[] br = (int[]) blockRects.elementAt(i);
                int rx = direction == 8 ? br[0] - speed : br[0];
                int ry = direction == 2 ? br[1] - speed : br[1];
                int rw = direction == 4 || direction == 8 ? br[2] + speed : br[2];
                int rh = direction == 1 || direction == 2 ? br[3] + speed : br[3];
                if (overlaps(rx, ry, rw, rh)) { blocked = true; break; }
            }
            if (blocked && move(map.tileMap.layers[1], direction, speed, 0, 0, false, false, visible)) {
                stepCounter--;
            } else {
                stepCounter = 0;
            }
            // At the end of a burst the actor shows the standing frame and the stand timer
            // restarts.
            if (stepCounter == 0) { setFrame(0); movementTimer.reset(); }
            else { setFrame(inCombat ? 2 : 1); }
        } else if (movementTimer.remaining() == 0L) {
            // A new burst starts once the stand time has run out, and the drawn step count also
            // picks the direction; for example, 7 gives index 3.
            stepCounter = MathUtil.randomInt(Share.npcMinMoveDistance, Share.npcMaxMoveDistance);
            // direction index 0..3 stands for direction 1, 2, 4, 8
            int randDir = stepCounter % 4;
            int stepDist = speed * Share.npcMinMoveDistance;
            boolean blocked = false;
            // With exactly one patrol flag, patrolLoop alone maps horizontal picks onto vertical
            // ones (2 to 0, 3 to 1), and patrolForward alone maps vertical picks onto horizontal
            // ones.
            if (patrolLoop != patrolForward) {
                if (patrolLoop) { if (randDir == 2) randDir = 0; else if (randDir == 3) randDir = 1; }
                else { if (randDir == 0) randDir = 2; else if (randDir == 1) randDir = 3; }
            }
            int count = blockRects.size();
            for (int i = 0; i < count; i++) {
                int[] br = (int[]) blockRects.elementAt(i);
                // The same containment test as above, but widened by speed times
                // npcMinMoveDistance, according to the chosen direction index.
                int rx = randDir == 3 ? br[0] - stepDist : br[0];
                int ry = randDir == 1 ? br[1] - stepDist : br[1];
                int rw = randDir == 2 || randDir == 3 ? br[2] + stepDist : br[2];
                int rh = randDir == 0 || randDir == 1 ? br[3] + stepDist : br[3];
                if (overlaps(rx, ry, rw, rh)) { blocked = true; break; }
            }
            // Only a position inside a widened rect turns the actor to the new direction and
            // rearms the timer with a fresh random stand time. stepCounter keeps its drawn value
            // in either case, so the next call starts walking in the current direction.
            if (blocked) {
                switch (randDir) {
                    case 0: setDirection(1); break;
                    case 1: setDirection(2); break;
                    case 2: setDirection(4); break;
                    case 3: setDirection(8); break;
                }
                movementTimer.duration = MathUtil.randomInt(Share.npcMinStandTime, Share.npcMaxStandTime);
                movementTimer.resume();
            }
        }
        return super.isDone();
    }

    @Override
    public final void draw(Graphics g, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
        // Nothing is drawn while GameState reports suspended.
        if (GameState.isSuspended()) return;
        super.draw(g, x, y, clipX, clipY, clipWidth, clipHeight);
    }
}
