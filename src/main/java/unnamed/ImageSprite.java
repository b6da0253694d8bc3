/*
 * A sprite drawn from one frame image anchored at its bottom centre, with collision tested against
 * that image's box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageSprite extends Sprite3
{
  private int frame;

  public ImageSprite(int x, int y, int frame)
  {
    super(x, y);

    this.frame = frame;
  }

  /**
   * The box spans x - w/2 to x + w/2 across and y - h up to y, both shifted by the offset. A 20×30
   * frame at (100,50) covers 90 to 110 across and 20 to 50 down.
   */
  public final boolean checkCollision(int offsetX, int offsetY, int x, int y, int width, int height)
  {
    int imageWidth = this.frames[this.frame].getWidth();
    int imageHeight = this.frames[this.frame].getHeight();
    if ((MathUtil.overlaps(offsetX + this.x - (imageWidth >> 1), imageWidth, x, width)) && (MathUtil.overlaps(offsetY + this.y - imageHeight, imageHeight, y, height)))
    {
      return true;
    }

    return false;
  }

  public final boolean isDone()
  {
    return true;
  }

  /**
   * Without an owner the clip is applied here. With an owner the whole frame goes to
   * owner.drawFrame, and the clip arguments are unused.
   */
  public final void draw(Graphics g, int offsetX, int offsetY, int clipX, int clipY, int clipWidth, int clipHeight)
  {
    if (this.owner == null) {
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.drawImage(this.frames[this.frame], offsetX + this.x, offsetY + this.y, Graphics.BOTTOM | Graphics.HCENTER);
      return;
    }

    this.owner.drawFrame(g, this.frames[this.frame], 0, 0, this.frames[this.frame].getWidth(), this.frames[this.frame].getHeight(), 0, offsetX + this.x, offsetY + this.y, Graphics.BOTTOM | Graphics.HCENTER);
  }
}
