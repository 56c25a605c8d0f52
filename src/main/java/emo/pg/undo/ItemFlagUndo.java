/*
 * Undoes and redoes setting a flag on one or more slides. The constructor saves each slide's
 * current flag. Redo sets every slide to the given value, and undo puts back each saved flag by
 * position. Both then have the model of the first slide refresh its layout.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;

/**
 * 功能 : 切换幻灯片标记的撤销编辑
 *
 */
public final class ItemFlagUndo extends PasteResult {

    private PresentationModel model;

    private Slide[] objects;

    private boolean[] previousFlags;

    private boolean visible;

    /**
     * @param object
     *            被撤销的对象
     * @param visible
     *            要设置的标记值
     */
    public ItemFlagUndo(Slide object, boolean visible) {
        this(new Slide[] {object }, visible);
    }

    /**
     * @param objects
     *            被撤销的对象
     * @param visible
     *            要设置的标记值
     */
    public ItemFlagUndo(Slide[] objects, boolean visible) {
        this.objects = objects;
        this.visible = visible;
        // With a null or empty array, model and previousFlags are left unset.
        if (objects == null || objects.length == 0) {
            return;
        }
        this.model = objects[0].getModel2();
        // previousFlags[i] belongs to objects[i], so undo restores each slide's own earlier value.
        this.previousFlags = new boolean[objects.length];
        for (int i = 0; i < previousFlags.length; i++) {
            previousFlags[i] = objects[i].isFlagged();
        }
    }

    /**
     * Runs after each redo and undo so the model reflects the changed flags: it clears the model's
     * elements and then reads its view mode.
     */
    private void refreshLayout() {
        this.model.clearElements();
        this.model.getViewMode();
    }

    @Override
    public void clear() {
        super.clear();
        objects = null;
        model = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for (int i = 0; i < objects.length; i++) {
            objects[i].setFlagged(visible);
        }
        refreshLayout();
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        for (int i = 0; i < objects.length; i++) {
            objects[i].setFlagged(previousFlags[i]);
        }
        refreshLayout();
        return true;
    }
}
