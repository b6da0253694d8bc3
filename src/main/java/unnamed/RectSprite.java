/*
 * A solid black rectangle sprite with its top-left corner at (x, y). Its visible flag gates
 * collision tests only; draw fills the rectangle regardless.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RectSprite extends Sprite3
{
  public final int width;
  public final int height;
  public boolean visible;

  public RectSprite(int x, int y, int width, int height)
  {
    super(x, y);

    this.width = width;
    this.height = height;
    this.visible = true;
  }

  /**
   * Overlap is checked on each axis from the offset top-left corner.
   */
  public final boolean checkCollision(int offsetX, int offsetY, int x, int y, int width, int height)
  {
    if ((this.visible) && (MathUtil.overlaps(offsetX + this.x, this.width, x, width)) && (MathUtil.overlaps(offsetY + this.y, this.height, y, height)))
    {
      return true;
    }

    return false;
  }

  public final boolean isDone()
  {
    return true;
  }

  public final void draw(Graphics g, int offsetX, int offsetY, int clipX, int clipY, int clipWidth, int clipHeight)
  {
    g.setClip(clipX, clipY, clipWidth, clipHeight);
    g.setColor(0);
    g.fillRect(offsetX + this.x, offsetY + this.y, this.width, this.height);
  }

  /**
   * Compares the raw position and size exactly, without the offset that checkCollision adds.
   */
  public final boolean matchesBounds(int x, int y, int width, int height)
  {
    return (this.x == x) && (this.y == y) && (this.width == width) && (this.height == height);
  }
}
