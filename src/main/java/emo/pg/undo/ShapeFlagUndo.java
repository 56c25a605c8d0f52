/*
 * Stores a shape's state, its content object and, for kind 20, its value, then toggles between
 * state -1 on redo and the saved values on undo. Both directions fire shape event 203 on the
 * owning group and remove the link object, so the owner must be a ShapeGroup2 with a model.
 */
package emo.pg.undo;

import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.undo.AbstractUndoEdit;
import emo.editor.control.EditableObject;
import emo.i.view.event.ShapeEvent;
import emo.pg.model.group.ShapeGroup2;
import emo.system.link.paste.PasteLinkUtil;

/**
 * 处理同步链接操作
 */
public final class ShapeFlagUndo extends AbstractUndoEdit {
	// 对应的对象
	private EditableObject target;
	// 是否处于重做后的状态
	private boolean active = true;
	// 状态值
	private int savedState, savedValue;
	// 链接目标
	private Object savedOwner;

	/**
	 * 构造函数
	 * 
	 * @param target
	 */
	public ShapeFlagUndo(EditableObject target) {
		this.target = target;
		savedOwner = target.getContentObject();
		savedState = target.getStateValue();
		// Only kind 20 saves and restores a value; other kinds change only their state.
		if (target.getKind() == 20)
			savedValue = (Integer) target.getValue(); // choice: the value is the Integer that setValue(14) stores
	}

	@Override
	public void clear() {
		super.clear();
		// Runs only while the redo state is current, which is also the initial state. Field 48 is
		// cleared on the saved content object and the saved state is written back into the record.
		if (active && target != null && savedOwner != null) {
			DoorsRecord r = target
					.getRecord();
			((DoorsObject) savedOwner).clear(r,
					48, r.getVersion());
			r.setValue(48,
					savedState, null);
		}
		target = null;
		savedOwner = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		active = true;
		target.setState(-1);
		if (target.getKind() == 20)
			target.setValue(14);
		ShapeEvent event = new ShapeEvent(
				(ShapeGroup2) target.getOwner(),
				203, target);
		((ShapeGroup2) target.getOwner()).getModel2()
				.fireShapeEvent(event);
		// 注销链接对象
		PasteLinkUtil.removeLinkObject(target);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		active = false;
		target.setState(savedState);
		if (target.getKind() == 20)
			target.setValue(savedValue);
		ShapeEvent event = new ShapeEvent(
				(ShapeGroup2) target.getOwner(),
				203, target);
		((ShapeGroup2) target.getOwner()).getModel2()
				.fireShapeEvent(event);
		// 注销链接对象
		PasteLinkUtil.removeLinkObject(target);
		return true;
	}
}
