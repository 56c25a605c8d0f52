/*
 * Switches the master page of one or more slides and switches it back. The constructor takes each
 * slide's current page as the old value. The first undo records the pages then in place as the new
 * values before restoring the old ones, so redo reads values that an undo must have recorded. Both
 * directions apply pages slide by slide, then dispatch event 101 with mode All.
 */
package emo.pg.undo;

import emo.doors.undo.AbstractUndoEdit;
import emo.i.view.ActionMode2;
import emo.i.view.event.SelectionEvent;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.Slide;

/**
 * 处理版式更改操作
 */
public final class GroupUndo extends AbstractUndoEdit {
	private PresentationModel model;
	// 需要操作的对象
	private Slide[] items;
	// 旧值集合
	private MasterPage[] oldShapes;
	// 新值集合
	private MasterPage[] newShapes;

	/**
	 * 构造时传入的对象
	 */
	private MasterPage singleItem;

	/**
	 * 构造函数
	 * 
	 * @param model
	 * @param item
	 * @param newShape
	 */
	public GroupUndo(PresentationModel model, Slide item, MasterPage newShape) {
		// Wraps the single slide in a one-element array.
		this(model, new Slide[] { item }, newShape);
	}

	/**
	 * 构造函数
	 * 
	 * @param model
	 * @param items
	 *            影响操作队列
	 * @param newShape
	 */
	public GroupUndo(PresentationModel model, Slide[] items, MasterPage newShape) {
		this.model = model;
		this.items = items;
		this.singleItem = newShape;
		// One old page per slide, matched by index.
		oldShapes = new MasterPage[items.length];
		for (int i = 0; i < items.length; i++) {
			oldShapes[i] = items[i].isAutoFitWidth();
		}
	}

	@Override
	public void clear() {
		super.clear();
		model = null;
		items = null;
		if (oldShapes != null) {
			for (int i = 0; i < oldShapes.length; i++) {
				oldShapes[i] = null;
			}
			oldShapes = null;
		}
		if (singleItem != null)
			singleItem = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		for (int i = 0; i < items.length; i++)
			items[i].setLayoutAndApply(newShapes[i], false);
		SelectionEvent event = new SelectionEvent(model, 101);
        event.setMode(ActionMode2.All);
		model.dispatchModelEvent(event);

		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		// 首次撤销时记录当前值，供重做使用
		if (newShapes == null) {
			// Later undos reuse these values instead of reading the slides again.
			newShapes = new MasterPage[items.length];
			for (int i = 0; i < items.length; i++) {
				newShapes[i] = items[i].isAutoFitWidth();
			}
		}
		for (int i = 0; i < items.length; i++) {
			items[i].setLayoutAndApply(oldShapes[i], false);
		}
		SelectionEvent event = new SelectionEvent(model, 101);
        event.setMode(ActionMode2.All);
		model.dispatchModelEvent(event);

		return true;
	}
}
