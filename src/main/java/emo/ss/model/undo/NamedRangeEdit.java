/*
 * Undoes and redoes a change to a workbook's defined names by swapping the live names with a
 * deep-cloned snapshot. Each swap finds the names whose formula differs between the two sets,
 * recalculates around the change and refreshes the formula bar, then keeps the replaced names as
 * the next snapshot.
 */
package emo.ss.model.undo;

import emo.commonkit.CellTextUtil;
import emo.doors.undo.PasteResult;
import app.doors.DocumentRegistry;
import emo.book.model.Workbook;
import emo.book.model.DocumentStore;
import emo.main.MainApp;
import emo.ss.recalc.RecalcEngine;
import emo.ss.model.data.DefinedName;
import emo.ss.model.named.NamedRangeManager;
import emo.sheet.data.Formula;

import java.util.Vector;

public class NamedRangeEdit extends PasteResult {

	/**
	 * Only the id is kept; the workbook is looked up again on each swap.
	 */
	private int bookID;

	private Vector name;

	public NamedRangeEdit(Workbook book) {
		super();
		this.bookID = book.getBookID();
		this.name = (Vector) CellTextUtil.deepClone(book.getNamedVector());
	}

	/**
	 * 得到改变的表达式.
	 */
	private void getChangedNameVector(Vector newName, Vector oldName, Vector _newName, Vector _oldName) {
		int newSize = newName.size();
		int oldSize = oldName.size();
		for (int i = 0; i < newSize; i++) {
			DocumentStore dataName1 = (DefinedName) newName.get(i);
			for (int j = 0; j < oldSize; j++) {
				DocumentStore dataName2 = (DefinedName) oldName.get(j);
				// A current name pairs with the first snapshot name whose count matches, for which
				// removeName returns true and whose header formula differs.
				if (dataName1.getCount() == dataName2.getCount() && dataName1.removeName(dataName2.getName())) {
					Formula form1 = (Formula) dataName1.getHeader();
					Formula form2 = (Formula) dataName2.getHeader();
					if (!form1.equals(form2)) {
						_newName.add(dataName1);
						_oldName.add(dataName2);
						break;
					}
				}
			}
		}
	}

	private void undoOrRedo() {
		Workbook book = DocumentRegistry.findBinderById(bookID).getWorkBook();

		Vector newName = (Vector) CellTextUtil.deepClone(book.getNamedVector());

		Vector _newname = new Vector();
		Vector _oldname = new Vector();
		getChangedNameVector(newName, name, _newname, _oldname);
		int size = _newname.size();
		if (size > 0) {
			// Changed current names are recalculated before the swap with false flags, and their
			// snapshot counterparts after it with true flags.
			RecalcEngine.recalcTargets(book, (DocumentStore[]) _newname.toArray(new DocumentStore[size]), false, false);
		}

		NamedRangeManager namedRangeManager = NamedRangeManager.getOrCreateManager(book, true);

		namedRangeManager.setRanges(name);
		// 结果单元参数引用修改重算
		if (size > 0) {
			RecalcEngine.recalcTargets(book, (DocumentStore[]) _oldname.toArray(new DocumentStore[size]), true, true);
		}
		// The names just replaced become the snapshot, so alternating undo and redo keep swapping
		// the two sets.
		name = newName;
		if (MainApp.getInstance().getMainControl().formulaBar != null) {
			MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(2);
		}
	}

	public void clear() {
		super.clear();
		if (name != null) {
			name.removeAllElements();
			name = null;
		}
	}

	public boolean redo() {
		// Nothing is swapped when super returns false.
		if (!super.redo()) {
			return false;
		}
		undoOrRedo();
		return true;
	}

	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		undoOrRedo();
		return true;
	}
}
