/*
 * A list of Items merged by name. Adding an item whose name is already present adds its count to
 * the held entry instead of storing a second entry. Removal drops an entry once its count falls to
 * zero or below.
 */
package unnamed;

import java.util.Vector;

public final class Inventory {
	private final Vector items = new Vector();

	public final void add(Item item) {
		Item owned = find(item);
		if (owned == null) {
			items.addElement(item);
		} else {
			// The passed item itself is not stored in this case; only its count is taken.
			owned.count += item.count;
		}
	}

	public final void remove(Item item, int count) {
		Item owned = find(item);
		if (owned != null && (owned.count -= count) <= 0) {
			items.removeElement(owned);
		}
	}

	public final int countOf(Item item) {
		Item owned = find(item);
		return owned == null ? 0 : owned.count;
	}

	public final void clear() {
		items.removeAllElements();
	}

	public final void addAll(Vector list) {
		for (int i = 0; i < list.size(); i++) {
			add((Item) list.elementAt(i));
		}
	}

	/**
	 * Returns the first held item with this useType, in insertion order, or null.
	 */
	public final Item findItem(int useType) {
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			if (item.useType == useType) {
				return item;
			}
		}
		return null;
	}

	public final Vector getItems(int useType) {
		Vector list = new Vector();
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			// A useType of 0 selects every item.
			if (useType == 0 || item.useType == useType) {
				list.addElement(item);
			}
		}
		return list;
	}

	private Item find(Item item) {
		for (int i = 0; i < items.size(); i++) {
			Item owned = (Item) items.elementAt(i);
			if (owned.name.equals(item.name)) {
				return owned;
			}
		}
		return null;
	}
}
