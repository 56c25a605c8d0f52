package emo.ss.model.filter.info;

import java.util.Vector;

/**
 * A pivot field's filter and sort list, as a view shows it: the pivot's filter handler fills it
 * with the state of the field being edited when the pointer moves onto that field's cell.
 */
public interface FilterInfo {

	/** 2 while the field is filtered, else 0. */
	void setFilterState(int state);

	/** The sort choice of the list (the field's sort mode less one). */
	void setSortIndex(int index);

	void setSelectMode(int mode);

	/** The kind of condition filter set on the field, 0 for none. */
	void setConditionType(int type);

	void setSubType(int subType, boolean refresh);

	/** The field's item texts, in list order. */
	void setItemNames(Vector<String> names);

	/** The positions of the items shown (not filtered out). */
	void setSelectedIndexes(int[] indexes);

	void setColumnName(String name);

	/** The names of all fields the list can switch between. */
	void setColumnNames(String[] names);

	/** Whether several items can be picked at once. */
	void setMultiple(boolean multiple);

	/** Whether all of the field's items are expanded. */
	void setFullySelected(boolean fully);
}
