package emo.sheet;

import emo.book.model.SheetView;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;

/**
 * Receives view operations described by a FloatView and reports a fixed function id.
 */
public interface FunctionHandler {
    void funChanged(FloatView oper, CompoundEdit oldVal);
    void dispose();
    Object canOperate(FloatView oper, boolean con, int csType);
    void checkViewStatus(SheetView csd, CellRange[] cs, int code,
                         int funID);
    void save();
    int getFunID();
}
