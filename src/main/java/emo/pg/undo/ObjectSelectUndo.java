/*
 * Undoes and redoes a change of the scheme index on shape groups. The constructor records each
 * group's index before the change, using -1 for a flipped group. The first undo captures the first
 * group's current index as the new value. After that, undo and redo set the old or new index on
 * every group, reapply the scheme and dispatch selection event 114 in Select mode. clear releases
 * the table-36 records of the indexes no longer in use.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.i.view.ActionMode2;
import emo.i.view.event.SelectionEvent;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;

/**
 * 撤销/重做对象配色方案索引的更改
 */
public final class ObjectSelectUndo extends PasteResult {

    private PresentationModel model;

    private ShapeGroup2[] objects;

    private int[] indexes;

    /**
     * -100 marks that no undo has run yet, so the new index has not been captured.
     */
    private int savedIndex = -100;

    private boolean applied = true;

    /**
     * 该构造方法为将对象风格应用后的撤销监听器
     *
     * @param shape 形状组对象
     */
    public ObjectSelectUndo(ShapeGroup2 shape) {
        this(new ShapeGroup2[]{shape});
    }

    public ObjectSelectUndo(ShapeGroup2[] objs) {
        this.objects = objs;
        // The model comes from the first group, so the array needs at least one element.
        this.model = objs[0].getModel2();
        this.indexes = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            indexes[i] = objs[i].isFlipped() ? -1 : objs[i].getSchemeIndex();
        }
    }

    @Override
    public void clear() {
        super.clear();
        // After a redo the old indexes are unused, so each non-negative one is released; after an
        // undo only the saved new index is released.
        if (applied) {
            if (indexes != null) {
                for (int i = 0; i < indexes.length; i++) {
                    if (indexes[i] >= 0) {
                        model.getModel().setRecord(36, indexes[i], null);
                    }
                }
            }
        } else {
            if (savedIndex >= 0) {
                model.getModel().setRecord(36, savedIndex, null);
            }
        }
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                objects[i] = null;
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
        for (int i = 0; i < objects.length; i++) {
            objects[i].setSchemeIndex(savedIndex);
            objects[i].applyScheme();
        }

        SelectionEvent selection = new SelectionEvent(objects, 114);
        selection.setMode(ActionMode2.Select);
        model.dispatchModelEvent(selection);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applied = false;
        if (savedIndex == -100) {
            // Captured only once, from the first group; redo gives every group this one value.
            savedIndex = objects[0].getSchemeIndex();
        }
        for (int i = 0; i < objects.length; i++) {
            objects[i].setSchemeIndex(indexes[i]);
            objects[i].applyScheme();
        }
        SelectionEvent selection = new SelectionEvent(objects, 114);
        selection.setMode(ActionMode2.Select);
        model.dispatchModelEvent(selection);
        return true;
    }
}
