/*
 * Keeps the data fields of a pivot table as parallel arrays indexed by slot: the field, its name,
 * kind, level, label, index, size and offset, plus a title, extras and notes for the table as a
 * whole. Only the first count slots are live, and the arrays can be longer after ensureCapacity.
 * Every move, swap, add and remove shifts all per-item arrays together, so the values of one slot
 * stay aligned. The state loads from and saves to one SheetView record: column 0 holds the
 * record's own id and columns 1 to 10 hold the arrays and title in a fixed order. It also answers
 * the FilterBase queries, showing the data fields as one filter entry.
 */
package emo.ss.model.pivot;

import emo.book.model.FilterBase;
import emo.book.model.SheetView;
import emo.commonkit.CellTextUtil;
import emo.resource.option.SummaryStrings;
import emo.ss.model.pivot2.BorderCalc;

import java.util.Arrays;
import java.util.Vector;

public final class ItemTable implements FilterBase {
	/**
	 * Id of the SheetView record holding this table; 0 means none, and save then adds a new
	 * record.
	 */
	private int rowId;
	private int count;
	private String[] names;

	private PivotField[] items;
	/**
	 * Per item, 0 when the field is displayed and 1 otherwise when set by init or add; the value
	 * also indexes BorderCalc.functionNames when names are built.
	 */
	private int[] kinds;
	private int[] levels;
	private String[] labels;
	private String title;

	private int[] indexes;
	/**
	 * Sizes and offsets use -1 as the unset value in init, removeItem and clear.
	 */
	private int[] sizes;
	private int[] offsets;
	/**
	 * Extras and notes are loaded and saved with the record, but they are not shifted or resized
	 * with the per-item arrays.
	 */
	private int[] extras;
	private String[] notes;

	/**
	 * A rowId of 0 or less builds a fresh table from items. Otherwise the arrays come from the
	 * record, and any column that is null or past the record's length falls back to a default
	 * array of items.size() entries.
	 */
	public ItemTable(SheetView model, int rowId, Vector<PivotField> items, boolean clear) {
		if (rowId <= 0) {
			init(items);
			return;
		}

		if (clear)
			this.rowId = rowId;

		// Columns 5 to 10 are read only when present, so shorter records still load.
		Object[] o = model.getRecord(rowId);
		if (o != null) {
			names = (String[]) o[1];
			kinds = (int[]) o[2];
			levels = (int[]) o[3];
			labels = (String[]) o[4];
			if (o.length > 5)
				title = (String) o[5];
			if (o.length > 6)
				indexes = (int[]) o[6];
			if (o.length > 7)
				sizes = (int[]) o[7];
			if (o.length > 8)
				offsets = (int[]) o[8];

			if (o.length > 9)
				extras = (int[]) o[9];
			if (o.length > 10)
				notes = (String[]) o[10];
		}

		// count comes from the field vector, not from the stored arrays, so those arrays are taken
		// to have at least this many entries.
		count = items.size();
		this.items = new PivotField[count];

		if (levels == null)
			levels = new int[count];
		if (labels == null)
			labels = new String[count];
		if (names == null)
			names = new String[count];
		if (kinds == null)
			kinds = new int[count];
		if (indexes == null)
			indexes = new int[count];
		if (sizes == null) {
			sizes = new int[count];
			Arrays.fill(sizes, -1);
		}
		if (offsets == null) {
			offsets = new int[this.count];
			Arrays.fill(offsets, -1);
		}
		boolean hasKind = kinds != null;
		for (int i = 0; i < this.count; i++) {
			this.items[i] = items.get(i);
			if (!hasKind) {
				if (!this.items[i].isDisplayed()) {
					kinds[i] = 1;
				}
			}
		}
	}

	public ItemTable(Vector<PivotField> items) {
		init(items);
	}

	// Appends an increasing number until the name matches no existing one (case-insensitive).
	private String uniqueName(String sn) {
		int d = 1;
		String tmp = sn;
		int k = 0;
		// The scan restarts from 0 after every clash, so each new suffix is checked against all
		// names again: with names "Sum A" and "Sum A 2", sn "Sum A" yields "Sum A 3". Null slots
		// never clash.
		while (k != count) {
			if (names[k] != null && tmp.equalsIgnoreCase(names[k])) {
				k = 0;
				d++;
				tmp = sn + ' ' + d;
			} else {
				k++;
			}
		}
		return tmp;
	}

	/**
	 * System.arraycopy handles overlapping ranges, and source slots keep their old values until
	 * something overwrites them.
	 */
	private void moveRange(int src, int dst, int length) {
		System.arraycopy(names, src, names, dst, length);
		System.arraycopy(items, src, items, dst, length);
		System.arraycopy(kinds, src, kinds, dst, length);
		System.arraycopy(levels, src, levels, dst, length);
		System.arraycopy(labels, src, labels, dst, length);
		System.arraycopy(indexes, src, indexes, dst, length);
		System.arraycopy(sizes, src, sizes, dst, length);
		System.arraycopy(offsets, src, offsets, dst, length);
	}

	/**
	 * Starts with exactly items.size() slots: kind 1 for fields that are not displayed, size and
	 * offset -1, and no title, extras or notes.
	 */
	private void init(Vector<PivotField> items) {
		count = items.size();
		names = new String[count];
		this.items = new PivotField[count];
		kinds = new int[count];
		indexes = new int[count];
		levels = new int[count];
		labels = new String[count];
		sizes = new int[count];
		offsets = new int[count];

		for (int i = 0; i < count; i++) {
			this.items[i] = items.get(i);
			if (!this.items[i].isDisplayed()) {
				kinds[i] = 1;
			}
			sizes[i] = -1;
			offsets[i] = -1;
		}
	}

	/**
	 * When size reaches the capacity, the arrays grow to twice the requested size; for example,
	 * capacity 3 and a request of 4 gives 8 slots. Only the first count entries are carried over.
	 */
	private void ensureCapacity(int size) {
		if (size >= this.items.length) {
			size *= 2;

			PivotField[] items = new PivotField[size];
			String[] names = new String[size];
			int[] kinds = new int[size];
			int[] levels = new int[size];
			int[] indexes = new int[size];
			int[] sizes = new int[size];
			int[] offsets = new int[size];
			String[] labels = new String[size];

			System.arraycopy(this.items, 0, items, 0, this.count);
			System.arraycopy(this.names, 0, names, 0, this.count);
			System.arraycopy(this.kinds, 0, kinds, 0, this.count);
			System.arraycopy(this.levels, 0, levels, 0, this.count);
			System.arraycopy(this.labels, 0, labels, 0, this.count);
			System.arraycopy(this.indexes, 0, indexes, 0, this.count);
			System.arraycopy(this.sizes, 0, sizes, 0, this.count);
			System.arraycopy(this.offsets, 0, offsets, 0, this.count);

			this.items = items;
			this.names = names;
			this.kinds = kinds;
			this.levels = levels;
			this.labels = labels;
			this.indexes = indexes;
			this.sizes = sizes;
			this.offsets = offsets;
		}
	}

	/**
	 * With clear, or when no record exists yet, adds a new record and then writes its id into
	 * column 0. Otherwise overwrites columns 1 to 10 of the existing record. Returns the record
	 * id.
	 */
	public int save(SheetView model, boolean clear) {
		if (clear)
			rowId = 0;
		if (rowId == 0) {
			rowId = model.addRecord(new Object[] {
					null, // rowId
					names,
					kinds,
					levels,
					labels,
					title,
					indexes,
					sizes,
					offsets,
					extras,
					notes
			});
			model.setValue(rowId, 0, new Integer(rowId), 1); // rowId
		} else {
			model.setValue(rowId, 1, names, 1);
			model.setValue(rowId, 2, kinds, 1);
			model.setValue(rowId, 3, levels, 1);
			model.setValue(rowId, 4, labels, 1);
			model.setValue(rowId, 5, title, 1);
			model.setValue(rowId, 6, indexes, 1);
			model.setValue(rowId, 7, sizes, 1);
			model.setValue(rowId, 8, offsets, 1);
			model.setValue(rowId, 9, extras, 1);
			model.setValue(rowId, 10, notes, 1);
		}
		return rowId;
	}

	/**
	 * The per-item arrays are cloned so the copy can be reordered on its own. The fields are taken
	 * by position from fields, which must hold at least count entries, and the items array keeps
	 * this table's capacity.
	 */
	public ItemTable copy(Vector<PivotField> fields) {
		ItemTable it;
		try {
			it = (ItemTable) super.clone();
		} catch (CloneNotSupportedException e) {
			it = new ItemTable(new Vector<PivotField>());
		}

		it.names = names.clone();
		it.items = new PivotField[items.length];
		for (int l = count - 1; l >= 0; l--) {
			it.items[l] = fields.get(l);
		}
		if (kinds != null) {
			it.kinds = (int[]) CellTextUtil.deepClone(kinds);
		}

		if (indexes != null)
			it.indexes = (int[]) CellTextUtil.deepClone(indexes);
		if (sizes != null)
			it.sizes = (int[]) CellTextUtil.deepClone(sizes);
		if (offsets != null)
			it.offsets = (int[]) CellTextUtil.deepClone(offsets);
		if (levels != null)
			it.levels = (int[]) CellTextUtil.deepClone(levels);
		if (labels != null)
			it.labels = (String[]) CellTextUtil.deepClone((Object) labels);
		it.title = title;
		it.count = count;
		return it;
	}

	/** The number of live entries. */
	public int getCount() {
		return count;
	}

	public PivotField getItem(int offset) {
		if (offset >= items.length)
			return null;
		else
			return items[offset];
	}

	/**
	 * Exchanges every per-item column of the two slots; extras and notes are untouched.
	 */
	public void swap(int i1, int i2) {
		String name = names[i1];
		PivotField item = items[i1];
		int kind = kinds[i1];
		int index = indexes[i1];
		int size = sizes[i1];
		int offset = offsets[i1];
		int level = levels[i1];
		String label = labels[i1];

		names[i1] = names[i2];
		items[i1] = items[i2];
		kinds[i1] = kinds[i2];
		indexes[i1] = indexes[i2];
		sizes[i1] = sizes[i2];
		offsets[i1] = offsets[i2];
		levels[i1] = levels[i2];
		labels[i1] = labels[i2];

		names[i2] = name;
		items[i2] = item;
		kinds[i2] = kind;
		indexes[i2] = index;
		sizes[i2] = size;
		offsets[i2] = offset;
		levels[i2] = level;
		labels[i2] = label;
	}

	/**
	 * Moves a block of length items so that it starts at dst; a dst of -1 or past the end means
	 * the last slot. Snapshots are taken first because moveRange overwrites the source slots. With
	 * count 5, src 1, length 1 and dst 3, the order 0,1,2,3,4 becomes 0,2,3,1,4; with src 3 and
	 * dst 1 it becomes 0,3,1,2,4.
	 */
	public void moveItems(int src, int length, int dst) {
		if (dst >= count || dst == -1)
			dst = count - 1;
		if (src == dst)
			return;
		if (length <= 0)
			return;
		Object names = this.names.clone();
		Object seldItems = this.items.clone();
		Object kinds = this.kinds.clone();
		Object levels = this.levels.clone();
		Object labels = this.labels.clone();

		Object indexes = this.indexes.clone();
		Object sizes = this.sizes.clone();
		Object offsets = this.offsets.clone();

		// Opens the gap at dst by shifting the items in between one block toward src; the snapshot
		// block is then written into that gap.
		if (src > dst) {
			moveRange(dst, dst + length, src - dst);
		} else {
			moveRange(src + length, src, dst - src);
		}

		System.arraycopy(names, src, this.names, dst, length);
		System.arraycopy(seldItems, src, this.items, dst, length);
		System.arraycopy(kinds, src, this.kinds, dst, length);
		System.arraycopy(levels, src, this.levels, dst, length);
		System.arraycopy(labels, src, this.labels, dst, length);

		System.arraycopy(indexes, src, this.indexes, dst, length);
		System.arraycopy(sizes, src, this.sizes, dst, length);
		System.arraycopy(offsets, src, this.offsets, dst, length);
	}

	public void setName(int offset, String name) {
		names[offset] = name;
	}

	/**
	 * Blanks columns 1 to 10 of the stored record and forgets its id. The in-memory arrays are
	 * kept, so a later save adds a new record.
	 */
	public void release(SheetView model) {
		if (rowId == 0)
			return;
		model.setValue(rowId, 1, null, 1);
		model.setValue(rowId, 2, null, 1);
		model.setValue(rowId, 3, null, 1);
		model.setValue(rowId, 4, null, 1);
		model.setValue(rowId, 5, null, 1);
		model.setValue(rowId, 6, null, 1);
		model.setValue(rowId, 7, null, 1);
		model.setValue(rowId, 8, null, 1);
		model.setValue(rowId, 9, null, 1);
		model.setValue(rowId, 10, null, 1);
		rowId = 0;
	}

	/**
	 * Inserts at offset, or appends when offset is -1 or past the end, shifting later items right
	 * by one. The name joins the kind's function name, the summary label and the field's label
	 * text, then is made unique among the current names.
	 */
	public void add(PivotField item, int offset) {
		ensureCapacity(count + 1);
		if (offset >= count || offset == -1) {
			offset = count;
		} else {
			moveRange(offset, offset + 1, count - offset);
		}

		items[offset] = item;
		kinds[offset] = item.isDisplayed() ? 0 : 1;
		count++;

		names[offset] = uniqueName(BorderCalc.functionNames[kinds[offset]].concat(SummaryStrings.sumFieldNameLabel)
				.concat(item.getLabelText()));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLevels(int[] levels) {
		this.levels = levels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	/**
	 * With b false the answer is false and items is not read; with b true the table must hold at
	 * least one item.
	 */
	public boolean isFirstSelectable(boolean b) {
		if (!b)
			return false;
		return items[0].isSelectable();
	}

	@Override
	public Object[] getValues() {
		return getNames();
	}

	@Override
	public String getDisplayName() {
		if (names == null || count == 0)
			return "";
		else if (count > 1) {
			return title == null ? "数据" : title;
		} else {
			if (kinds[0] == 0)
				return names[0];
			else
				return BorderCalc.functionNames[kinds[0]].concat(":").concat(names[0]);
		}
	}

	@Override
	public boolean canSelect() {
		return isFirstSelectable(false);
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getColumn() {
		return -1;
	}

	@Override
	public boolean canShow() {
		return isFirstShown(false);
	}

	@Override
	public int getFilterType() {
		return 0;
	}

	@Override
	public String getText() {
		return null;
	}

	/**
	 * Shifts later items left to close the gap, then resets the freed last slot to the defaults
	 * that init uses.
	 */
	void removeItem(int offset) {
		if (offset < 0 || offset >= count)
			return;
		if (offset < count - 1)
			moveRange(offset + 1, offset, count - offset - 1);
		count--;

		names[count] = null;
		items[count] = null;
		kinds[count] = 0;
		indexes[count] = 0;
		levels[count] = 0;
		labels[count] = null;
		sizes[count] = -1;
		offsets[count] = -1;
	}

	/**
	 * A missing name is built as in add but not stored here; getNames stores it.
	 */
	public String getName(int i) {
		if (names[i] != null)
			return names[i];
		else
			return uniqueName(BorderCalc.functionNames[kinds[i]].concat(SummaryStrings.sumFieldNameLabel).concat(
					items[i].getLabelText()));
	}

	public int getKind(int i) {
		return kinds[i];
	}

	public int getLevel(int i) {
		return levels[i];
	}

	public String getLabel(int i) {
		return labels[i];
	}

	public int getIndex(int i) {
		return indexes[i];
	}

	/**
	 * How item i shows its values (0 as they are, other codes as percentages or differences).
	 * Read from the indexes column, which defaults to 0 and moves with sizes and offsets (both
	 * defaulting to -1, as a base field and base item would); this reading is a choice.
	 */
	public int getShowAs(int i) {
		return indexes[i];
	}

	/**
	 * Fills null names in place, from the last slot down, so later calls return the same names.
	 * Returns a new array of exactly count entries.
	 */
	public String[] getNames() {
		String[] snames = new String[count];
		for (int d = count - 1; d >= 0; d--) {
			if (names[d] == null)
				names[d] = getName(d);
			snames[d] = names[d];
		}
		return snames;
	}

	public int[] getLevels() {
		return levels;
	}

	public String[] getLabels() {
		return labels;
	}

	public int size() {
		return count;
	}

	/**
	 * Resets the live slots to defaults but keeps the array capacity, title, extras and notes.
	 */
	public void clear() {
		for (int i = 0; i < count; i++) {
			names[i] = null;
			items[i] = null;
			levels[i] = 0;
			labels[i] = null;
			kinds[i] = 0;
			items[i] = null;
			indexes[i] = 0;
			sizes[i] = -1;
			offsets[i] = -1;
		}
		count = 0;
	}

	/**
	 * Covers the whole array length, including slots past count.
	 */
	public void fillLevels(int level, String label) {
		for (int i = levels.length - 1; i >= 0; i--) {
			levels[i] = level;
			labels[i] = label;
		}
	}

	/**
	 * Does nothing when no record exists, leaving the arrays in place. Otherwise it drops all
	 * arrays before saving, so save writes nulls into columns 1 to 10, and then it forgets the id.
	 */
	public void dispose(SheetView model) {
		if (rowId == 0)
			return;
		names = null;
		for (int d = items.length - 1; d >= 0; d--)
			items[d] = null;
		items = null;
		kinds = null;
		levels = null;
		labels = null;
		title = null;
		indexes = null;
		sizes = null;
		offsets = null;
		extras = null;
		notes = null;
		save(model, false);
		rowId = 0;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Keeps only items whose field is in fields, in this table's order, and sizes every per-item
	 * array to fields.size(). count becomes fields.size() even when some fields were not found,
	 * and their slots stay null and 0.
	 */
	void retain(Vector<PivotField> fields) {
		PivotField[] nitems = new PivotField[fields.size()];
		String[] snames = new String[fields.size()];
		int[] kinds = new int[fields.size()];
		int[] indexes = new int[fields.size()];
		int[] sizes = new int[fields.size()];
		int[] offsets = new int[fields.size()];
		int[] levels = new int[fields.size()];
		String[] labels = new String[fields.size()];

		int offset = 0;
		for (int i = 0; i < items.length; i++) {
			if (fields.indexOf(items[i]) >= 0) {
				nitems[offset] = items[i];
				snames[offset] = names[i];
				kinds[offset] = this.kinds[i];
				indexes[offset] = this.indexes[i];
				sizes[offset] = this.sizes[i];
				offsets[offset] = this.offsets[i];
				levels[offset] = this.levels[i];
				labels[offset] = this.labels[i];
				offset++;
			}
		}

		this.items = nitems;
		this.names = snames;
		this.kinds = kinds;
		this.indexes = indexes;
		this.sizes = sizes;
		this.offsets = offsets;
		this.levels = levels;
		this.count = fields.size();
		this.labels = labels;
	}

	public boolean isFirstShown(boolean b) {
		if (!b)
			return false;
		return items[0].isShown();
	}

	/** The data fields as a whole: their names as items, shown and named as the table shows. */
	public Object[] getItems() {
		return getValues();
	}

	public boolean isShown() {
		return canShow();
	}

	public String getName() {
		return getDisplayName();
	}

	/** Not a cache field, so no field id (as getColumn). */
	public int getFieldId() {
		return getColumn();
	}

	public int getSourceIndex() {
		return getColumn();
	}

	/** The data fields keep their own order. */
	public int getSortType() {
		return 0;
	}

	public boolean isShowAllItems() {
		return false;
	}

	/** Values keep each data field's own format, so the label cells get the general format. */
	public int getFrameType() {
		return 0;
	}

	public String getFrameText() {
		return null;
	}

	/** The key a field is found by (a field's id); the data fields have none. */
	public int getKey() {
		return getColumn();
	}

	// The names the pivot model and layout call these by.

	/** Moves one item from src to dst. */
	public void moveItem(int src, int dst) {
		moveItems(src, 1, dst);
	}

	public void moveItem(int src, int length, int dst) {
		moveItems(src, length, dst);
	}

	/** Appends each field as a new data item. */
	public void addAll(Vector<PivotField> fields) {
		for (int i = 0; i < fields.size(); i++) {
			add(fields.get(i), -1);
		}
	}
}
