package unnamed;

import java.util.Vector;

public final class Squirrel extends Actor2 implements ExpressionEvaluator {
    public final void dispose() {
        
    }

    public final void onAnimationEnd(Animation spr) {
        setAnimation(this.animSet.getAnimation(this.facing == 0 ? "squirrelrun_right" : "squirrelrun_left").copy());
        this.state = 1;
    }

    public Squirrel(AnimSet animSet, RolePlayingCanvas rolePlayingCanvas, int i, int i2) {
        super(animSet.getAnimation(MathUtil.chance(1, 2) ? "squirrelstand_left" : "squirrelstand_right"), i, i2);
        Animation sprite2;
        this.animSet = animSet;
        this.level = rolePlayingCanvas;
        this.waypoints = new Vector();
        this.leftPoints = new Vector();
        this.rightPoints = new Vector();
        this.waypoints.addElement(new int[] { i, i2 });
        this.state = 0;
        if ((sprite2 = this.stage).frames.length > 0) {
            sprite2.setFrameIndex(MathUtil.randomInt(1, sprite2.frames.length) - 1);
        }
    }

    public final void walkTo(int i, int i2) {
        Actor2 actor2 = this.level.player;
        Vector vector = this.level.blockList;
        boolean canCollide = false;
        setX(i);
        setY(i2);
        if (actor2.collideWith(this, false, null) || actor2.collideWith(this, true, null)) {
            canCollide = true;
        }
        int size = vector.size();
        for (int index = 0; index < size; index++) {
            if (((Actor2) vector.elementAt(index)).collideWith(this, false, null)) {
                canCollide = true;
                break;
            }
        }

        if (!canCollide) {
            this.waypoints.addElement(new int[] { i, i2 });
        }
        // stay on the last position that was reachable
        int[] pathPoint = (int[]) this.waypoints.lastElement();
        setX(pathPoint[0]);
        setY(pathPoint[1]);
    }

    public final void alertGuards(int i, int i2, int i3, int i4) {
        AnimFrame[] animFrameArr = this.stage.frames;
        for (int index = 0; index < animFrameArr.length; index++) {
            animFrameArr[index].addTrigger(new TriggerEvent(i, i2, i3, i4, "squirrel.guard()"));
        }
    }

    public final void addPathPoint(int i, int i2, int i3) {
        switch (i3) {
            case 0:
                this.leftPoints.addElement(new int[] { i, i2 });
                return;
            case 1:
                this.rightPoints.addElement(new int[] { i, i2 });
                return;
            default:
                return;
        }
    }

    public final void reactToAlert() {
        if (level.isDay) {
            if (state == 0) {
                facing = x > level.player.x ? 0 : 1;
                setAnimation(animSet.getAnimation(facing == 0 ? "squirrelfear_left" : "squirrelfear_right").copy());
                this.stage.listener = this;
            }
        } else {
            startRun();
        }
    }

    public final void startRun() {
        if (state == 0) {
            facing = x > level.player.x ? 0 : 1;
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
                dx = targetPoint[0] - currentX;
                dy = targetPoint[1] - currentY;
            } else {
                int absDx = Math.abs(dx);
                int absDy = Math.abs(dy);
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

    public final boolean checkCollision(int i, int i2, int i3, int i4, int i5, int i6) {
        if (this.state != 2 && super.checkCollision(i, i2, i3, i4, i5, i6)) {
            return true;
        }

        return false;
    }

    private AnimSet animSet;
    private RolePlayingCanvas level;
    private int facing;
    private int state;
    private Vector waypoints;
    private Vector leftPoints;
    private Vector rightPoints;
    private int dx;
    private int dy;
}
