/*
 * Holds a named rectangle attached to animation frames. Equality compares the bounds and name, but
 * not tag.
 */
package unnamed;

public final class TriggerEvent {
   public TriggerEvent(int x, int y, int width, int height, String name) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.name = name;
   }

   public final boolean equals(Object o) {
      if (!(o instanceof TriggerEvent)) {
         return false;
      }
      TriggerEvent trigger = (TriggerEvent) o;
      // The receiver's name must be non-null, or this throws.
      return x == trigger.x
          && y == trigger.y
          && width == trigger.width
          && height == trigger.height
          && name.equals(trigger.name);
   }

   /**
    * The copy keeps the bounds and name, but its tag starts out null.
    */
   public final TriggerEvent copy() {
      return new TriggerEvent(x, y, width, height, name);
   }

   public int x;
   public int y;
   public int width;
   public int height;
   public String name;
   public Object tag;
}
