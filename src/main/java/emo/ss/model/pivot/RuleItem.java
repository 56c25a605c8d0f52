/*
 * Adds a level to a pivot item and stores it as column 4 of the item's SheetView record, next to
 * the item id and the hidden and collapsed flags.
 */
package emo.ss.model.pivot;

import emo.book.model.SheetView;

public class RuleItem extends PivotItem {
	/**
	 * Stays -1 while no level has been stored.
	 */
	private int level = -1;

	RuleItem(int itemId) {
		super(itemId);
	}

	RuleItem(int storeId, SheetView model, boolean clear, int row) {
		super(storeId, model, clear, row);
		// A null column 4 leaves the level at -1.
		Object[] o = model.getRecord(storeId);
		if (o[4] != null)
			level = (Integer) o[4];
	}

	/**
	 * Column 0 of a new record is first written as 0, then set to the id that addRecord returns.
	 */
	@Override
	public int save(SheetView model, boolean clear) {
		if (clear)
			storeId = 0;
		if (storeId != 0) {
			model.setInt(storeId, 1, itemId);
			model.setBoolean(storeId, 2, hidden);
			model.setBoolean(storeId, 3, collapsed);
			model.setInt(storeId, 4, level);
		} else {
			storeId = model.addRecord(new Object[] {
					new Integer(storeId), // rowId
					new Integer(itemId), // itemId
					new Boolean(hidden), // hidden
					new Boolean(collapsed), // collapsed
					new Integer(level) // level
			});
			model.setInt(this.storeId, 0, this.storeId); // rowId
		}
		return storeId;
	}

	public RuleItem copy2() {
		RuleItem item = new RuleItem(itemId);
		item.hidden = hidden;
		item.collapsed = collapsed;
		item.level = level;
		return item;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public PivotItem copy() {
		return copy2();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RuleItem))
			return false;

		RuleItem pi = (RuleItem) o;
		if (getItemId() != pi.getItemId())
			return false;

		return level == pi.getLevel();
	}
}
