package unnamed;

public final class TriggerEvent {
   public TriggerEvent(int i, int i2, int i3, int i4, String s) {
      x = i;
      y = i2;
      width = i3;
      height = i4;
      name = s;
   }

   public final boolean equals(Object o) {
      if (!(o instanceof TriggerEvent)) {
         return false;
      }
      TriggerEvent trigger = (TriggerEvent) o;
      return x == trigger.x
          && y == trigger.y
          && width == trigger.width
          && height == trigger.height
          && name.equals(trigger.name);
   }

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
