/*
 * Gathers items by name as a recipe, stacking duplicates into one counted entry, and trades the
 * whole list out of a hero's inventory for one new item named after the list.
 */
package unnamed;

import java.util.Vector;

public final class ItemList {
  public final String name;
  
  public final Vector items;
  
  public ItemList(String name) {
    this.name = name;
    this.items = new Vector();
  }
  
  /**
   * A duplicate name raises the stored entry's count by one, whatever count obj has, and obj
   * itself is not kept.
   */
  public final void add(Item obj) {
    for (int i = 0; i < this.items.size(); i++) {
      Item item;
      if ((item = (Item)this.items.elementAt(i)).name.equals(obj.name)) {
        item.count++;
        return;
      } 
    } 
    this.items.addElement(obj);
  }
  
  /**
   * Every count is checked before any removal, so a false result leaves the inventory unchanged.
   */
  public final boolean transferTo(Hero handler) {
    int i;
    for (i = 0; i < this.items.size(); i++) {
      Item item;
      if (handler.inventory.countOf(item = (Item)this.items.elementAt(i)) < item.count)
        return false; 
    } 
    for (i = 0; i < this.items.size(); i++) {
      Item item = (Item)this.items.elementAt(i);
      handler.inventory.remove(item, item.count);
    } 
    handler.inventory.add(new Item(this.name));
    return true;
  }
}
