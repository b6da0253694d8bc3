package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite3
{
  private int frame;

  public ImageSprite(int paramInt1, int paramInt2, int paramInt3)
  {
    super(paramInt1, paramInt2);

    this.frame = paramInt3;
  }

  public final boolean checkCollision(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    int i = this.frames[this.frame].getWidth();
    int j = this.frames[this.frame].getHeight();
    if ((MathUtil.overlaps(paramInt1 + this.x - (i >> 1), i, paramInt3, paramInt5)) && (MathUtil.overlaps(paramInt2 + this.y - j, j, paramInt4, paramInt6)))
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
    DrawHook localDrawHook = this.owner;
    Image[] arrayOfImage = this.frames;
    if (localDrawHook == null) {
      paramGraphics.setClip(paramInt3, paramInt4, paramInt5, paramInt6);
      paramGraphics.drawImage(arrayOfImage[this.frame], paramInt1 + this.x, paramInt2 + this.y, 33);
      return;
    }

    localDrawHook.drawFrame(paramGraphics, arrayOfImage[this.frame], 0, 0, arrayOfImage[this.frame].getWidth(), arrayOfImage[this.frame].getHeight(), 0, paramInt1 + this.x, paramInt2 + this.y, 33);
  }
}
