/*
 * Reads a binary animation resource into three parallel structures: a table of five-int id rows,
 * an array of sprite layouts that each share that table, and named animations whose frames refer
 * to the layouts and carry hit and attack boxes. Lookups scan these arrays linearly, by animation
 * name or by the first column of an id row. copy duplicates only the animations and shares the
 * layouts and id table with the original.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AnimSet {
  public final SpriteLayout[] frames;
  
  public final Animation[] animations;
  
  /**
   * Each row holds five ints in stream order; hasId looks only at column 0 of each row.
   */
  private final int[][] ids;
  
  private AnimSet(SpriteLayout[] frames, Animation[] animations, int[][] ids) {
    this.frames = frames;
    this.animations = animations;
    this.ids = ids;
  }
  
  public static AnimSet load(String resourcePath) throws IOException {
    InputStream stream = AnimSet.class.getResourceAsStream(resourcePath);
    return read(stream);
  }
  
  private static AnimSet read(InputStream source) throws IOException {
    // Closing this wrapper in the finally block also closes the resource stream beneath it.
    DataInputStream in = (source instanceof DataInputStream) ? (DataInputStream)source : new DataInputStream(source);
    try {
      // The stream order is fixed: id row count and rows, then layout count and each layout's
      // rows, then animation count and each animation with its frames and boxes.
      int[][] idTable = new int[in.readInt()][5];
      for (int i = 0; i < idTable.length; i++) {
        idTable[i] = new int[] { in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt() };
      } 
      SpriteLayout[] layouts = new SpriteLayout[in.readInt()];
      for (int j = 0; j < layouts.length; j++) {
        int[][] anim = new int[in.readInt()][4];
        for (int k = 0; k < anim.length; k++) {
          // The fourth value of a layout row is a single signed byte, so it holds -128 to 127.
          anim[k] = new int[] { in.readInt(), in.readInt(), in.readInt(), in.readByte() };
        } 
        layouts[j] = new SpriteLayout(idTable, anim);
      } 
      Animation[] sprites = new Animation[in.readInt()];
      for (int j = 0; j < sprites.length; j++) {
        String name = in.readUTF();
        String attackFrameName = in.readUTF();
        AnimFrame[] animFrame = new AnimFrame[in.readInt()];
        for (int k = 0; k < animFrame.length; k++) {
          animFrame[k] = new AnimFrame(in.readInt(), in.readInt(), in.readInt(), in.readLong(), in.readUTF(), layouts);
          int count = in.readInt();
          for (int m = 0; m < count; m++)
            animFrame[k].addHitBox(new TriggerEvent(in.readInt() + animFrame[k].offsetX, in.readInt() + animFrame[k].offsetY, in.readInt(), in.readInt(), in.readUTF())); 
          count = in.readInt();
          for (int m = 0; m < count; m++)
            animFrame[k].addAttackBox(new TriggerEvent(in.readInt() + animFrame[k].offsetX, in.readInt() + animFrame[k].offsetY, in.readInt(), in.readInt(), in.readUTF())); 
        } 
        sprites[j] = new Animation(animFrame, name, attackFrameName, -1, 0, layouts, null);
      } 
      return new AnimSet(layouts, sprites, idTable);
    } finally {
      if (in != null)
        try {
          in.close();
        } catch (IOException ignored) {}
    } 
  }
  
  /**
   * Returns the first animation whose name equals the argument, or null when none does; a null
   * argument never matches.
   */
  public final Animation getAnimation(String name) {
    for (int i = 0; i < this.animations.length; i++) {
      if (this.animations[i].name.equals(name))
        return this.animations[i]; 
    } 
    return null;
  }
  
  public final boolean hasId(int effectId) {
    for (int i = 0; i < this.ids.length; i++) {
      if (this.ids[i][0] == effectId)
        return true; 
    } 
    return false;
  }
  
  /**
   * Two sets are equal when their layouts are pairwise equal and their animations pairwise match,
   * in the same order.
   */
  public final boolean equals(Object obj) {
    if (obj instanceof AnimSet) {
      AnimSet other = (AnimSet)obj;
      if (this.frames.length == other.frames.length && this.animations.length == other.animations.length) {
        int i;
        for (i = 0; i < this.frames.length; i++) {
          if (!this.frames[i].equals(other.frames[i]))
            return false; 
        } 
        for (i = 0; i < this.animations.length; i++) {
          if (!this.animations[i].matches(other.animations[i]))
            return false; 
        } 
        return true;
      } 
      return false;
    } 
    return false;
  }
  
  /**
   * Each animation is copied so playback state can change per copy, while frames and ids are
   * shared by reference.
   */
  public final AnimSet copy() {
    Animation[] newAnimations = new Animation[this.animations.length];
    for (int i = 0; i < newAnimations.length; i++)
      newAnimations[i] = this.animations[i].copy(); 
    return new AnimSet(this.frames, newAnimations, this.ids);
  }
}
