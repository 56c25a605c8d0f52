/*
 * Declares lookups that resolve a defined name on a sheet, either from a cell rectangle or by its
 * name.
 */
package emo.ss.model.named;

import emo.book.model.SheetView;
import emo.ss.model.data.DefinedName;

public interface DataLookup {
	DefinedName getDataRange(SheetView sheet, int row1, int col1, int row2, int col2);

	DefinedName getDataByName(SheetView sheet, String name);

	boolean hasDataName(SheetView sheet, String name);
}
