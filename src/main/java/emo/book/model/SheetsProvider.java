/*
 * Hands out the SheetModel used to select sheets.
 */
package emo.book.model;

public abstract interface SheetsProvider{
	public abstract SheetModel getSheetsModel();
}
