/*
 * Swaps a group's child ID order between the old and new arrays given at construction. After each
 * change it fires shape event 203 with the affected objects when the group has a model.
 */
package emo.pg.undo;

import emo.doors.undo.AbstractUndoEdit;
import emo.editor.control.EditableObject;
import emo.i.view.event.ShapeEvent;
import emo.pg.model.group.ShapeGroup2;

/**
 * 处理ID顺序更改操作
 */
public final class SelectionUndo extends AbstractUndoEdit {

	// 相关对象
	private EditableObject[] targets;
	// 重做时使用的ID
	private int[] newIndexes;
	// 撤销时使用的ID
	private int[] oldIndexes;
	// 关联的图形
	private ShapeGroup2 shape;

	public SelectionUndo(ShapeGroup2 shape, EditableObject[] targets,
			int[] oldIndexes, int[] newIndexes) {
		this.shape = shape;
		this.targets = targets;
		this.oldIndexes = oldIndexes;
		this.newIndexes = newIndexes;
	}

	@Override
	public void clear() {
		super.clear();
		oldIndexes = null;
		shape = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		shape.setChildIds(newIndexes);
		// Without a model the IDs still change, but no event is fired.
		if (shape.getModel2() != null) {
			ShapeEvent event = new ShapeEvent(shape, 203,
					targets);
			shape.getModel2().fireShapeEvent(event);
		}
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		shape.setChildIds(oldIndexes);
		if (shape.getModel2() != null) {
			ShapeEvent event = new ShapeEvent(shape, 203,
					targets);
			shape.getModel2().fireShapeEvent(event);
		}
		return true;
	}
}
