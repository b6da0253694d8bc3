package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RectSprite extends Sprite3
{
  public final int width;
  public final int height;
  public boolean visible;

  public RectSprite(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramInt1, paramInt2);

    this.width = paramInt3;
    this.height = paramInt4;
    this.visible = true;
  }

  public final boolean checkCollision(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    if ((this.visible) && (MathUtil.overlaps(paramInt1 + this.x, this.width, paramInt3, paramInt5)) && (MathUtil.overlaps(paramInt2 + this.y, this.height, paramInt4, paramInt6)))
    {
      return true;
    }

    return false;
  }

  public final boolean isDone()
  {
    return true;
  }

  public final void draw(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    paramGraphics.setClip(paramInt3, paramInt4, paramInt5, paramInt6);
    paramGraphics.setColor(0);
    paramGraphics.fillRect(paramInt1 + this.x, paramInt2 + this.y, this.width, this.height);
  }

  public final boolean matchesBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    return (this.x == paramInt1) && (this.y == paramInt2) && (this.width == paramInt3) && (this.height == paramInt4);
  }
}
