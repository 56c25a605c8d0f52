/*
 * Records the removal of child objects from a shape group. The constructor saves each object's id.
 * Undo deselects everything, sets the group's child ids back to selectionBefore, reattaches each
 * object with its saved id and state 2, and fires shape event 200. Redo sets selectionAfter and
 * fires event 201 after ending any edit. Kind 1 skips the events and kind 2 disables them. clear
 * deletes the objects' table-49 records only when the last step was not an undo and kind is not 2.
 */
package emo.pg.undo;

import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.i.view.event.ShapeEvent;
import emo.pg.model.group.ShapeGroup2;

/**
 * 删除对象的撤销编辑 <br>
 * kind 为 1 时不派发形状事件；为 2 时派发的事件被禁用，且清理时不删除对象 <br>
 */
public final class UndoRemoveEdit extends PasteResult {

    private ShapeGroup2 model;

    private EditableObject[] objects;

    private int[] savedIndexes; // id 数组

    private int kind; // 1.不派发事件  2.禁用事件

    int[] selectionBefore,selectionAfter; // 删除前后的子对象 id 数组，用于恢复

    /**
     * Starts true, so clear before any undo deletes the objects.
     */
    private boolean applied = true; // 是否已删除

    /**
     *
     * @param model 形状组对象
     * @param objects 被删除的子项对象
     * @param selectionBefore 删除前的索引
     * @param selectionAfter 删除后的索引
     * @param kind 类型
     */
    public UndoRemoveEdit(ShapeGroup2 model, EditableObject[] objects, int[] selectionBefore, int[] selectionAfter, int kind) {
        this.model = model;
        this.objects = objects;
        this.selectionBefore = selectionBefore;
        this.selectionAfter= selectionAfter;
        this.kind = kind;

        // The ids are saved here because undo writes them back onto the objects.
        savedIndexes = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            savedIndexes[i] = objects[i].getId();
        }
    }

    @Override
    public void clear() {
        super.clear();
        // With kind 2, clear never deletes the objects.
        if (kind == 2){
            applied=false;
        }
        if (applied) {
            if (objects != null && objects.length > 0) {
                DoorsRecord records = model.getDocument6().getContainer();
                for (int i = 0; i < objects.length; i++) {
                    objects[i].clear(records, 49, records.getVersion());
                    records.setRecord(49, objects[i].getId(), null);
                }
            }
        }
        model = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applied = true;
        if (objects != null) {
            model.setChildIds(selectionAfter);

            if (kind != 1) {
                if (model.getModel2().getSpanX().getView() != null) {
                    model.getModel2().getSpanX().getView().stopEdit();
                }
                ShapeEvent event = new ShapeEvent(model, 201, objects);
                model.getModel2().fireShapeEvent(event);
            }
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // Runs before applied changes; deselection happens whenever super.undo succeeds, even with
        // a null object array.
        model.getModel2().getSpanX().deSelectAll();
        applied = false;
        if (objects != null) {
            // When no after-list was given, the group's current ids are taken as that list before
            // restoring, so that redo can reapply the removal.
            if (selectionAfter == null){
                selectionAfter = model.getChildIds();
            }

            model.setChildIds(selectionBefore);

            // Each object is given this group as owner, a null value, state 2 and its original id.
            for (int i = 0; i < objects.length; i++) {
                objects[i].setOwner(model);
                objects[i].setValue(null);
                objects[i].setState(2);
                objects[i].setId(savedIndexes[i]);
            }
            if (kind != 1) {
                ShapeEvent event = new ShapeEvent(model, 200, objects);
                if (kind == 2){
                    event.setEnabled(false);
                }
                model.getModel2().fireShapeEvent(event);
            }
        }
        return true;
    }
}
