package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of items with a position and a flag that takes part in equality.
 */
final class ItemSet {
	private final List<Item> items;
	private final int position;
	private final boolean complete;

	/**
	 * @param items    the items that belong to the set (copied)
	 * @param position the position of this set
	 * @param complete flag compared by {@link #equals(Object)}
	 */
	ItemSet(List<Item> items, int position, boolean complete) {
		// The list is copied here, so later changes to the caller's list do not reach this set.
		this.items = new ArrayList<Item>(items);
		this.position = position;
		this.complete = complete;
	}

	/**
	 * @return a list of items in this {@link ItemSet}
	 */
	List<Item> getItems() {
		return items;
	}

	/**
	 * @return the position of this set
	 */
	int getPosition() {
		return position;
	}

	/**
	 * @param items items to check
	 * @return {@code true} if this ItemSet has the same items as
	 * {@code items}
	 */
	boolean hasItems(List<Item> items) {
		return this.items.equals(items);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemSet)) {
			return false;
		}
		final ItemSet r = (ItemSet) o;
		// Position is left out, so sets with equal items and the same flag are equal whatever
		// their positions.
		return items.equals(r.getItems()) && complete == r.complete;
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields equals compares, so equal sets always hash alike.
		return items.hashCode() ^ Boolean.valueOf(complete).hashCode();
	}

	@Override
	public String toString() {
		return "{ " + items + " }";
	}
}
