/*
 * Lets callers switch the selected sheet by its index.
 */
package emo.book.model;

public abstract interface SheetModel {
	public abstract void selectSheet(int inx);
}
