/*
 * Runs a squirrel actor that stands still until alerted, then flees along one of two queues of
 * points, chosen by which side of the player it is on. reactToAlert or startRun begins the flight,
 * and each isDone call moves it one step and marks it gone once its queue runs out. After that it
 * no longer collides. state is 0 while standing, 1 while running and 2 once gone. walkTo keeps a
 * history of positions that hit neither the player nor a blocker.
 */
package unnamed;

import java.util.Vector;

public final class Squirrel extends Actor2 implements ExpressionEvaluator {
    public final void dispose() {
        
    }

    public final void onAnimationEnd(Animation spr) {
        // This is reached when the daytime fear animation ends, and it switches the squirrel to
        // running.
        setAnimation(this.animSet.getAnimation(this.facing == 0 ? "squirrelrun_right" : "squirrelrun_left").copy());
        this.state = 1;
    }

    public Squirrel(AnimSet animSet, RolePlayingCanvas map, int x, int y) {
        // The squirrel starts facing a random side.
        super(animSet.getAnimation(MathUtil.chance(1, 2) ? "squirrelstand_left" : "squirrelstand_right"), x, y);
        this.animSet = animSet;
        this.map = map;
        this.waypoints = new Vector();
        this.leftPoints = new Vector();
        this.rightPoints = new Vector();
        // The start position seeds the history, so lastElement in walkTo always finds a point.
        this.waypoints.addElement(new int[] { x, y });
        this.state = 0;
        if (this.currentAnimation.frames.length > 0) {
            // Playback starts at a random frame index, one below randomInt's result.
            this.currentAnimation.setFrameIndex(MathUtil.randomInt(1, this.currentAnimation.frames.length) - 1);
        }
    }

    public final void walkTo(int x, int y) {
        Actor2 player = this.map.player;
        Vector blockList = this.map.blockList;
        boolean canCollide = false;
        setX(x);
        setY(y);
        // The player is tested in both of its collision modes, and a hit on any blocker also
        // rejects the move.
        if (player.collideWith(this, false, null) || player.collideWith(this, true, null)) {
            canCollide = true;
        }
        int size = blockList.size();
        for (int index = 0; index < size; index++) {
            if (((Actor2) blockList.elementAt(index)).collideWith(this, false, null)) {
                canCollide = true;
                break;
            }
        }

        if (!canCollide) {
            this.waypoints.addElement(new int[] { x, y });
        }
        // stay on the last position that was reachable
        int[] pathPoint = (int[]) this.waypoints.lastElement();
        setX(pathPoint[0]);
        setY(pathPoint[1]);
    }

    /**
     * A trigger rectangle named by the expression squirrel.guard() is added to each frame of the
     * current animation only.
     */
    public final void alertGuards(int x, int y, int width, int height) {
        AnimFrame[] animFrames = this.currentAnimation.frames;
        for (int index = 0; index < animFrames.length; index++) {
            animFrames[index].addTrigger(new TriggerEvent(x, y, width, height, "squirrel.guard()"));
        }
    }

    /**
     * Side 0 goes on leftPoints and 1 on rightPoints; any other value is dropped. Points are later
     * taken in the order they were added.
     */
    public final void addPathPoint(int x, int y, int side) {
        switch (side) {
            case 0:
                this.leftPoints.addElement(new int[] { x, y });
                return;
            case 1:
                this.rightPoints.addElement(new int[] { x, y });
                return;
            default:
                return;
        }
    }

    public final void reactToAlert() {
        // By day, a standing squirrel first plays its fear animation with itself as listener, so
        // onAnimationEnd starts the run; state stays 0 until then. At night it runs at once.
        if (map.isDay) {
            if (state == 0) {
                // facing is 0 when the squirrel is to the right of the player, otherwise 1.
                facing = x > map.player.x ? 0 : 1;
                setAnimation(animSet.getAnimation(facing == 0 ? "squirrelfear_left" : "squirrelfear_right").copy());
                this.currentAnimation.listener = this;
            }
        } else {
            startRun();
        }
    }

    public final void startRun() {
        // Only a standing squirrel starts running, so repeated alerts don't restart the flight.
        if (state == 0) {
            facing = x > map.player.x ? 0 : 1;
            setAnimation(this.animSet.getAnimation(facing == 0 ? "squirrelrun_right" : "squirrelrun_left").copy());
            state = 1;
        }
    }

    public final boolean isDone() {
        if (this.state == 2) {
            return true;
        }
        if (this.state == 1) {
            int currentX = this.x;
            int currentY = this.y;
            // With no leg left, take the next point from the queue for the current facing. An
            // empty queue ends the flight.
            if (dx == 0 && dy == 0) {
                int[] targetPoint = null;
                switch (this.facing) {
                    case 0:
                        if (this.leftPoints.size() > 0) {
                            targetPoint = (int[]) this.leftPoints.firstElement();
                            this.leftPoints.removeElementAt(0);
                        }
                        break;
                    case 1:
                        if (this.rightPoints.size() > 0) {
                            targetPoint = (int[]) this.rightPoints.firstElement();
                            this.rightPoints.removeElementAt(0);
                        }
                        break;
                }

                if (targetPoint == null) {
                    state = 2;
                    return true;
                }
                // The leg is stored as the remaining offset, which the steps below use up.
                dx = targetPoint[0] - currentX;
                dy = targetPoint[1] - currentY;
            } else {
                int absDx = Math.abs(dx);
                int absDy = Math.abs(dy);
                // The longer axis moves up to squirrelFleeSpeed and the shorter one in proportion,
                // in 10-bit fixed point. With dx 30, dy -10 and speed 6, x moves 6 and y moves
                // (10240*6/30)>>10 = 2. When the long step equals what remains, the short step
                // equals its remainder too, so both reach 0 together. A tie takes the else branch,
                // where absDy is nonzero, so neither branch divides by zero.
                if (absDx > absDy) {
                    int moveX = Math.min(Share.squirrelFleeSpeed, absDx);
                    int moveY = ((absDy << 10) * moveX / absDx) >> 10;
                    if (dx > 0) {
                        setX(currentX + moveX);
                        dx -= moveX;
                    } else if (dx < 0) {
                        setX(currentX - moveX);
                        dx += moveX;
                    }

                    if (dy > 0) {
                        setY(currentY + moveY);
                        dy -= moveY;
                    } else if (dy < 0) {
                        setY(currentY - moveY);
                        dy += moveY;
                    }
                } else {
                    int moveY = Math.min(Share.squirrelFleeSpeed, absDy);
                    int moveX = ((absDx << 10) * moveY / absDy) >> 10;
                    if (dx > 0) {
                        setX(currentX + moveX);
                        dx -= moveX;
                    } else if (dx < 0) {
                        setX(currentX - moveX);
                        dx += moveX;
                    }

                    if (dy > 0) {
                        setY(currentY + moveY);
                        dy -= moveY;
                    } else if (dy < 0) {
                        setY(currentY - moveY);
                        dy += moveY;
                    }
                }
            }
        }

        return super.isDone();
    }

    public final boolean checkCollision(int offsetX, int offsetY, int x, int y, int width, int height) {
        // A squirrel that has fled never reports a collision.
        if (this.state != 2 && super.checkCollision(offsetX, offsetY, x, y, width, height)) {
            return true;
        }

        return false;
    }

    private AnimSet animSet;
    private RolePlayingCanvas map;
    private int facing;
    private int state;
    private Vector waypoints;
    private Vector leftPoints;
    private Vector rightPoints;
    private int dx;
    private int dy;
}
