/*
 * Holds the data, criteria and paste ranges of an advanced filter plus an optional SortedTable,
 * and serves them through ConditionHolder.
 */
package emo.ss.model.data;

import emo.book.model.ConditionHolder;
import emo.ss.d.sorted.SortedTable;
import emo.style.DatabaseRange;

public class RangeSet implements ConditionHolder {
	private DatabaseRange dataRange;
	private DatabaseRange criteriaRange;
	private DatabaseRange pasteRange;
	private SortedTable extraRange;
	
	
	public RangeSet() {
	}
	
	public RangeSet(DatabaseRange dataRange, DatabaseRange criteriaRange, DatabaseRange pasteRange) {
		this.dataRange = dataRange;
		this.criteriaRange = criteriaRange;
		this.pasteRange = pasteRange;
	}

	@Override
	public DatabaseRange getDataRange() {
		// A missing range yields a new empty DatabaseRange on each call, so callers never get
		// null, but changes made to that result are not kept. getExtraRange, by contrast, can
		// return null.
		return dataRange == null? new DatabaseRange() : dataRange;
	}

	public void setExtraRange(SortedTable extraRange) {
		this.extraRange = extraRange;
	}

	@Override
	public DatabaseRange getCriteriaRange() {
		return criteriaRange == null? new DatabaseRange() : criteriaRange;
	}

	@Override
	public DatabaseRange getPasteRange() {
		return this.pasteRange == null? new DatabaseRange() : this.pasteRange;
	}

	@Override
	public SortedTable getExtraRange() {
		return extraRange;
	}

	/**
	 * 高级筛选相关各区域的信息
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Prints the fields themselves, so an unset range shows as null rather than as an empty
		// range.
		sb.append("DataRagne: " + dataRange).append(", CritiaRange: " + criteriaRange).append(", PasteRange: " + pasteRange);
		return sb.toString();
	}
}
