/*
 * Abstract base for a positioned drawable with a frame image set, a name and an owner hook;
 * subclasses supply drawing, a collision test against a rectangle and a completion check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite3 {
  public int x;
  
  public int y;
  
  public Image[] frames;
  
  public String name;
  
  public DrawHook owner;
  
  public Sprite3(int x, int y) {
    this.x = x;
    this.y = y;
  }
  
  public void setX(int v) {
    this.x = v;
  }
  
  public void setY(int v) {
    this.y = v;
  }
  
  public void setFrames(Image[] images) {
    this.frames = images;
  }
  
  /**
   * Draws relative to the given offset within the given clip rectangle.
   */
  public abstract void draw(Graphics g, int offsetX, int offsetY, int clipX, int clipY, int clipWidth, int clipHeight);
  
  public abstract boolean checkCollision(int offsetX, int offsetY, int x, int y, int width, int height);
  
  public abstract boolean isDone();
}
