package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.i.view.ActionMode2;
import emo.i.view.event.SelectionEvent;
import emo.pg.model.PresentationModel;

/**
 * Brackets the edits of an outline change that moves or rebuilds slides: it posts one model event
 * so that the slide views update once the whole change has been undone (applyOnUndo, recorded
 * before the change) or redone (recorded after it).
 */
public final class SlideUpdateEdit extends PasteResult {
	private PresentationModel model;
	// 记录在redo还是undo时刷新幻灯片
	private boolean applyOnUndo;

	public SlideUpdateEdit(PresentationModel model, boolean applyOnUndo) {
		this.model = model;
		this.applyOnUndo = applyOnUndo;
	}

	private void updateSlides() {
		if (model == null) {
			return;
		}
		SelectionEvent event = new SelectionEvent(model, 101);
		event.setMode(ActionMode2.All);
		model.dispatchModelEvent(event);
	}

	@Override
	public void clear() {
		model = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		if (!applyOnUndo) {
			updateSlides();
		}
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (applyOnUndo) {
			updateSlides();
		}
		return true;
	}
}
