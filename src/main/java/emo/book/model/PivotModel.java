/*
 * Supplies a pivot table's cell grid and looks up values by index.
 */
package emo.book.model;

public abstract interface PivotModel {
	public abstract PivotCell[][] getPivotCell();

	public abstract Object getPivotValue(int index, Object value);
}
