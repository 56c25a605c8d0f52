package emo.wp.model;

import app.doors.DoorsRecord;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;

/**
 * Reads and writes the tagged rows of a document's system and auxiliary sheets: row is the tag
 * (the kind of data, e.g. 23 header roots, 49 shapes, 89 footnote data) and col the place in it.
 */
public final class SheetTagUtil {

	private SheetTagUtil() {
	}

	/** Number of cells under the tag. */
	public static int count(DoorsRecord sheet, int row) {
		return CodeClassifier.getSuperRowAt(sheet, row);
	}

	public static Object getValue(DoorsRecord sheet, int row, int col) {
		return CodeClassifier.getValue(sheet, row, col);
	}

	public static Paragraph getElement(DoorsRecord sheet, int row, int col) {
		return CodeClassifier.getSheetElement(sheet, row, col);
	}

	public static void setValue(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
		CodeClassifier.setRangeValue(doc, sheet, row, col, value);
	}

	/** Replaces count cells of the tag from col on with the elements. */
	public static void setRowElements(Document2 doc, DoorsRecord sheet, int row, int col, int count, Paragraph[] elements) {
		CodeClassifier.setRangeValues(doc, sheet, row, col, count, elements);
	}

	/** Replaces count rows of the compose element from row on with the elements. */
	public static void insertComposeRows(ComposeElement ce, Document2 doc, DoorsRecord sheet, int row, int count,
			Paragraph[] elements) {
		CodeClassifier.setRangeValues(ce, doc, sheet, row, count, elements);
	}
}
