/*
 * Stores layer values for a set of shape groups and sets the new values on redo and the old ones
 * on undo, each time followed by event 121 with mode All. Values are indexes returned by the
 * attribute table's mergeAttribute, except -1, which is kept as is. clear passes each stored index
 * other than -1 to mergeAttribute with -1 before dropping references.
 */
package emo.pg.undo;

import app.doors.AttributeTable;
import emo.doors.undo.AbstractUndoEdit;
import emo.i.view.ActionMode2;
import emo.i.view.event.SelectionEvent;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;

/**
 * 处理图层更改操作
 */
public final class LayerUndo extends AbstractUndoEdit {
	private PresentationModel model;
	// 需要替换的图层集合
	private ShapeGroup2[] layers;
	/**
	 * 新值是否为 -1
	 */
	private boolean visible;
	// 旧有图层集合
	private int[] oldLayers;
	// 新的图层值
	private int newLayer = -1;
	// 索引对应的属性表
	private AttributeTable layerBook;

	public LayerUndo(ShapeGroup2 shape, int newValue) {
		// Single-group form that uses the group's own model.
		this(shape.getModel2(), new ShapeGroup2[] { shape }, newValue);
	}

	/**
	 * 构造函数
	 * 
	 * @param model
	 * @param groups
	 *            操作图形
	 * @param newValue
	 *            新值
	 */
	public LayerUndo(PresentationModel model, ShapeGroup2[] groups, int newValue) {
		this.model = model;
		layerBook = model.getAttributeTable();
		layers = groups;
		// A new value of -1 is stored directly. Any other is passed to mergeAttribute with the
		// current newLayer, still -1 here, and the returned index is kept.
		visible = newValue == -1;
		if (visible) {
			newLayer = newValue;
		}
		else {
			newLayer = AttributeTable.mergeAttribute(268435479,
					newLayer, model.getModel().getVersion(), layerBook,
					268435479, newValue, model.getModel().getVersion(), layerBook);
		}
		oldLayers = new int[groups.length];
		for (int i = 0; i < groups.length; i++) {
			ShapeGroup2 s = groups[i];
			// Empty groups record -1; the others pass their getScrollY value through their own
			// document's table.
			if (s.isEmpty()) {
				oldLayers[i] = -1;
			} else {
				oldLayers[i] = AttributeTable.mergeAttribute(
						268435479, oldLayers[i], s.getDocument6()
                       .getVersion(), s.getDocument7(),
						268435479, s.getScrollY(), s
                       .getDocument6().getVersion(), s.getDocument7());
			}
		}
	}

	private void notifyLayers() {
		SelectionEvent event = new SelectionEvent(model, 121);
        event.setMode(ActionMode2.All);
		model.dispatchModelEvent(event);
	}

	@Override
	public void clear() {
		super.clear();
		// Needs both model and table, so a second clear, after both were nulled, skips this block.
		if (model != null && layerBook != null) {
			if (newLayer != -1) {
				newLayer = AttributeTable.mergeAttribute(
						268435479, newLayer, model
                       .getModel().getVersion(), layerBook,
						268435479, -1, model.getModel()
                       .getVersion(), layerBook);
			}
			if (oldLayers != null) {
				int size = oldLayers.length;
				for (int i = 0; i < size; i++) {
					if (oldLayers[i] != -1) {
						oldLayers[i] = AttributeTable.mergeAttribute(
								268435479, oldLayers[i], model
                                   .getModel().getVersion(),
								layerBook, 268435479, -1,
								model.getModel().getVersion(), layerBook);
					}
				}
			}
		}
		if (layers != null) {
			for (int i = 0; i < layers.length; i++)
				layers[i] = null;
		}
		oldLayers = null;
		model = null;
		layerBook = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		for (int i = 0; i < layers.length; i++)
			layers[i].setShapeType(newLayer);
		notifyLayers();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		// layers and oldLayers line up by index, so oldLayers[i] restores layers[i].
		for (int i = 0; i < layers.length; i++)
			layers[i].setShapeType(oldLayers[i]);
		notifyLayers();
		return true;
	}
}
