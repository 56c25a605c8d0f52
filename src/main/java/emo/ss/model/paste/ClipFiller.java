package emo.ss.model.paste;

import app.table.action.TextEditor;
import emo.api.content.ContentHolder;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.simpletext.model.ComposeElement;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.model.SheetRangeHelper2;

/**
 * Fills the clip owner (this package's CellRange) from a copied block of a sheet: the text of the
 * comment shapes anchored at the block's cells, which RangeFiller pastes back into the copies of
 * those comments.
 */
public class ClipFiller {

	/**
	 * Copies the text of every comment anchored at a cell of the block (rows startRow..endRow,
	 * columns startColumn..endColumn) into the range's sub-contents, from the bottom-right cell
	 * back, one entry per cell that holds a comment id, in the order RangeFiller reads them
	 * (an entry is null when the comment has no text editor). The area that starts at the range's
	 * own first cell begins a new list; the further areas of a multiple selection are appended.
	 */
	public static void fillRange(SheetView sheet, CellRange range, int startRow, int startColumn, int endRow, int endColumn) {
		ContentHolder[] old = range.getSubRanges();
		boolean append = old != null && (startRow != range.getStartRow() || startColumn != range.getStartColumn());
		java.util.ArrayList<ContentHolder> contents = new java.util.ArrayList<ContentHolder>();
		if (append) {
			for (ContentHolder holder : old) {
				contents.add(holder);
			}
		}
		AutoShapeManager manager = (AutoShapeManager) sheet.getShapeManager();
		for (int row = endRow; row >= startRow; row--) {
			for (int column = endColumn; column >= startColumn; column--) {
				CellAttribute cell = sheet.getCell(row, column);
				int objectId = SheetRangeHelper2.getValidExtAttrValue(cell);
				if (objectId == -1) {
					continue;
				}
				ContentHolder content = null;
				EditableObject object = manager == null ? null : manager.getObjectById(objectId); // choice: the cell's ext attr holds the comment id, read back with getObjectById as SheetCopier2.copyObjectsInRange does
				SolidObjectEditor editor = object == null ? null : object.getEditor();
				if (editor instanceof TextEditor) {
					TextEditor textEditor = (TextEditor) editor;
					ComposeElement text = textEditor.getRange();
					content = textEditor.getEWord().getDocument().copy(range.getDocument(), text); // choice: the text copy SheetCopier2.pasteObjects makes of a shape's editor range
				}
				contents.add(content);
			}
		}
		range.setChildren(contents.isEmpty() ? null : contents.toArray(new ContentHolder[contents.size()]));
	}
}
