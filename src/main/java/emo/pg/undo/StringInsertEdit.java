/*
 * Records objects inserted into a shape group. Undo stops media, saves the objects' ids and
 * detaches them from the group; for kind 0 or 1 it also ends any editing and fires shape event
 * 201, disabled for kind 1. Redo inserts the saved ids back at index, re-attaches each object to
 * the view unless the view mode is 3, and fires event 200 for kind 0. Undo must run before redo,
 * because redo reads the ids that undo saved. clear deletes the objects' table-49 records only if
 * the last step was an undo and kind is not 1.
 */
package emo.pg.undo;

import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.i.view.event.ShapeEvent;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;

/**
 * 插入对象的撤销编辑：撤销时移除对象，重做时按记录的 id 重新加入。 <br>
 * 撤销后清理时会删除这些对象（kind 为 1 时除外）。 <br>
 */
public final class StringInsertEdit extends PasteResult {

    /**
     * 形状组
     */
    private ShapeGroup2 shape;

    /**
     * 插入的对象
     */
    private EditableObject[] objects;

    /**
     * 插入位置
     */
    private int index;

    /**
     * 撤销时记录的对象 id <br>
     */
    private int[] indexes;

    /**
     * Taken from the shape group at construction and used for the view, the view mode and the
     * events.
     */
    private PresentationModel model;

    /**
     * 类型 <br>
     * 0.派发形状事件 <br>
     * 1.撤销时派发禁用的事件，重做时不派发，清理时不删除对象 <br>
     */
    private int kind;

    /**
     * 是否已删除
     */
    private boolean applied;

    /**
     * @param shape 形状组对象
     * @param object {@link EditableObject}
     */
    public StringInsertEdit(ShapeGroup2 shape, EditableObject object) {
        // Uses the group's cursor position as the insertion index, with kind 0.
        this(shape, new EditableObject[]{object}, shape.getCursorPosition(), 0);
    }

    public StringInsertEdit(ShapeGroup2 shape, EditableObject item, int index) {
        this(shape, new EditableObject[]{item}, index, 0);
    }

    public StringInsertEdit(ShapeGroup2 shape, EditableObject obj, int index, int kind) {
        this(shape, new EditableObject[]{obj}, index, kind);
    }

    public StringInsertEdit(ShapeGroup2 shape, EditableObject[] obj, int index) {
        this(shape, obj, index, 0);
    }

    /**
     * @param shape 形状组对象
     * @param obj {@link EditableObject}[]
     * @param index 插入位置
     * @param asKindOf 类型，见 {@link StringInsertEdit#kind}
     */
    public StringInsertEdit(ShapeGroup2 shape, EditableObject[] obj, int index, int asKindOf) {
        this.shape = shape;
        this.objects = obj;
        this.index = index;
        this.kind = asKindOf;
        model = shape.getModel2();
    }

    @Override
    public void clear() {
        super.clear();
        // Forcing applied to false makes kind 1 skip deletion whatever the last step was.
        if (kind == 1){
            applied=false;
        }
        if (applied) {
            if (shape != null) {
                DoorsRecord records = shape.getDocument6().getContainer();
                for (int i = 0; i < objects.length; i++) {
                    // Each object clears its own data first, then its table-49 entry is removed by
                    // id.
                    objects[i].clear(records, 49, records.getVersion());
                    records.setRecord(49, objects[i].getId(), null);
                }
            }
        }
        shape = null;
        objects = null;
        indexes = null;
        model = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applied = false;

        // indexes is set only in undo, so redo depends on an earlier undo having filled it.
        shape.insertChildIds(index, indexes);
        // shadowOffset 不为 3 时重新布局各对象
        if (model.getViewMode() != 3){
            DoorsRecord records = model.getModel();
            ViewController controller = model.getSpanX().getView();
            // Each object is looked up by its saved id in table 49 of the model record, not taken
            // from objects.
            for (int i = 0; i < indexes.length; i++) {
                ((EditableObject) records.getRecord(49, indexes[i])).setView(controller, true);
            }
        }

        if (kind == 0){
            ShapeEvent event = new ShapeEvent(shape, 200, objects);
            shape.getModel2().fireShapeEvent(event);
        }
        return true;
    }

    @Override
    public boolean undo() {
        // Media stops before the base check, so it stops even if the undo is refused.
        model.getSpanX().stopMedia();
        if (!super.undo()) {
            return false;
        }
        applied = true;
        // The ids are recaptured on every undo, in the same order as objects.
        indexes = new int[objects.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = objects[i].getId();
        }
        shape.attachChildren(objects);
        // kind 的意思在上面有标识
        if (kind == 0 || kind == 1) {
            if (model.getSpanX().getView() != null) {
                model.getSpanX().getView().stopEdit();
                model.getSpanX().getView().setLineEdit(false);
            }
            ShapeEvent event = new ShapeEvent(shape, 201, objects);
            if (kind == 1){
                event.setEnabled(false);
            }
            model.fireShapeEvent(event);
        }
        return true;
    }
}
