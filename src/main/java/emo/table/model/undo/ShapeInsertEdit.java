/*
 * Undoes and redoes a change of the NeedRaoPai attribute on a text range inside a table: undo
 * applies undoFlag and redo applies redoFlag. Each step writes the flag into a fresh attribute
 * set, applies that set to the range element, fires an insert update at the table's start offset
 * and refreshes the table.
 */
package emo.table.model.undo;

import emo.doc.model.Document2;
import app.table.model.TableModel;
import emo.simpletext.model.edit.AbstractEdit;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.table.model.TableModelOps;
import emo.wp.model.WPDocument;

/**
 * 撤销重做时切换是否需要绕排的属性并刷新表格
 * 
 */
public class ShapeInsertEdit extends AbstractEdit {

	private TableModel range;

	private TextRangeElement attrSet;

	private Document2 sheet;

	private boolean undoFlag;

	private boolean redoFlag;

	/**
	 * 创建属性集合的修改
	 * 
	 * @param sheet
	 * @param range
	 * @param attrSet
	 * @param undoFlag
	 * @param redoFlag
	 */
	public ShapeInsertEdit(Document2 sheet, TableModel range, TextRangeElement attrSet, boolean undoFlag, boolean redoFlag) {
		super();
		this.sheet = sheet;
		this.range = range;
		this.attrSet = attrSet;
		this.undoFlag = undoFlag;
		this.redoFlag = redoFlag;
	}

	private void applyFlag(boolean isUndo) {
		boolean isNeedRaoPai = isUndo ? undoFlag : redoFlag;
		// A one-attribute set is built, so only the NeedRaoPai flag changes on attrSet.
		SimpleAttributeSet temp = new SimpleAttributeSet();
		sheet.getAttributeStyleManager().setNeedRaoPai(temp, isNeedRaoPai);
		attrSet.applyAttributes(temp, sheet.getAuxSheet());
		// The event covers one unit from the table start. The cast that follows requires sheet to
		// be a WPDocument, or a ClassCastException is thrown.
		ChangeEvent e = new ChangeEvent(sheet, range.getStartOffset(), 1L, 1, 0);
		((WPDocument) sheet).fireInsertUpdate(e);
		TableModelOps.refreshTable(range); // choice: lays the table out again after the flag change (refreshTable lays the whole table out)
	}

	@Override
	public void die() {
		range = null;
	}

	@Override
	public boolean redo() {
		if (canRedo()) {
			applyFlag(false);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean undo() {
		if (canUndo()) {
			applyFlag(true);
			return true;
		} else {
			return false;
		}
	}

}
