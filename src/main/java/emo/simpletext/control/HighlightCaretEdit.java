/*
 * Compound edit that also records the highlight range and caret before and after its child edits,
 * so undo and redo restore them. The constructor snapshots the state for undo, and saveState must
 * be called once the child edits are done to snapshot the state for redo. undo and redo stop view
 * events, replay the children, restart view events, reset input attributes and then restore the
 * matching snapshot. uniteEdit folds a later edit of the same kind into this one and takes over
 * its redo state.
 */
package emo.simpletext.control;

import java.util.Vector;

import app.table.action.EditorControl;
import app.table.action.PageRenderer;
import emo.doc.model.UniteableEdit;
import emo.doors.undo.CompoundEdit;

public class HighlightCaretEdit extends CompoundEdit implements UniteableEdit {

	private STWord word;

	private long[] undoHighlight;

	private CaretInfo undoCaret;

	private long[] redoHighlight;

	private CaretInfo redoCaret;

	HighlightCaretEdit(STWord word) {
		this.word = word;
		long[] tmp = word.getHighlighter().getPositions();
		// A null array, or one whose first slot is 0, counts as no highlight and leaves
		// undoHighlight null; the clone keeps later highlighter changes out of the snapshot.
		if (tmp != null && tmp[0] != 0) {
			this.undoHighlight = tmp.clone();
		}
		undoCaret = word.getCaret().getCaretInfo();
	}

	private void restoreState(STWord word, long[] highlightLimit,
			CaretInfo caret) {
		if (caret == null || word == null) {
			return;
		}
		PageRenderer highlighter = word.getHighlighter();
		if (highlightLimit != null && highlightLimit[0] != 0) {
			highlighter.setHighlightRange(highlightLimit);
		} else {
			highlighter.clearHighlight();
		}

		EditorControl care = word.getCaret();
		// With no saved highlight, the caret is first moved to the saved start and made visible
		// before its full state is restored.
		if (highlightLimit == null) {
			care.moveTo(caret.start);
			care.setVisible(true);
		}
		care.restore(caret);
	}

	private void copyStateFrom(HighlightCaretEdit edit) {
		this.redoHighlight = edit.redoHighlight;
		this.redoCaret = edit.redoCaret;
	}

	void saveState(STWord word) {
		long[] hl = word.getHighlighter().getPositions();
		if (hl != null && hl[0] != 0) {
			this.redoHighlight = hl.clone();
		}
		this.redoCaret = word.getCaret().getCaretInfo();
	}

	/**
	 * 重新使得操作生效
	 */
	@Override
	public boolean redo() {
		this.word.stopViewEvent();
		if (!super.redo()) {
			return false;
		}
		this.word.startViewEvent();

		STWord word = this.word;
		word.getInputAttrManager().resetAttrState();
		restoreState(word, redoHighlight, redoCaret);
		return true;
	}

	@Override
	public boolean undo() {
		this.word.stopViewEvent();
		if (!super.undo()) {
			return false;
		}
		this.word.startViewEvent();

		STWord word = this.word;
		word.getInputAttrManager().resetAttrState();
		restoreState(word, undoHighlight, undoCaret);
		return true;
	}

	@Override
	public boolean uniteEdit(UniteableEdit anEdit) {
		if (this == anEdit || !(anEdit instanceof HighlightCaretEdit)) {
			return false;
		}
		HighlightCaretEdit o = (HighlightCaretEdit) anEdit;

		boolean done = false;
		Vector es1 = getEdits();
		Vector es2 = o.getEdits();
		// Only when the other edit holds exactly one child is that child offered to this edit's
		// last child for merging; otherwise, or if the merge is refused, all of the other's
		// children are moved over.
		if (es2.size() == 1) {
			Object lastEdit = es1.lastElement();
			if (lastEdit instanceof UniteableEdit) {
				Object edit1 = es2.lastElement();
				if (edit1 instanceof UniteableEdit) {
					done = ((UniteableEdit) lastEdit)
							.uniteEdit((UniteableEdit) edit1);
				}
			}
		}

		if (!done) {
			es1.addAll(es2);
			es2.clear();
		}

		// Taking the other edit's redo state makes redo end where the merged edit ended; the other
		// edit is then killed, and any merge of two distinct edits of this kind reports success.
		copyStateFrom(o);
		o.die();
		return true;
	}
}
