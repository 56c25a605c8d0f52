/*
 * Reinitialises an editable object's range through its record and its owner slide's auto-fit width
 * setting. This happens on undo when flag is true and on redo when it is false.
 */
package emo.pg.undo;

import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.pg.model.group.Slide;
import emo.pg.ptext.PModelUtil;

public final class PageRangeUndo extends PasteResult {

    private EditableObject target;

    private boolean flag;

    public PageRangeUndo(EditableObject obj, boolean on) {
        this.target = obj;
        this.flag = on;
    }

    @Override
    public void clear() {
        // Only drops the reference; super.clear is not called here.
        target = null;
    }

    @Override
    public boolean redo() {
        // Returns true whatever super.redo returns, and the range step runs in both cases.
        super.redo();
        if (flag == false) {
            DoorsRecord records = target.getRecord();
            PModelUtil.initRange(records, target,((Slide)target.getOwner()).isAutoFitWidth());
        }
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        if (flag) {
            DoorsRecord records = target.getRecord();
            PModelUtil.initRange(records, target,((Slide)target.getOwner()).isAutoFitWidth());
        }
        return true;
    }
}
