package emo.sheet;

import emo.book.model.SheetView;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;

/**
 * Receives view operations described by a FunEvent and reports a fixed function id.
 */
public interface FunctionHandler {
    void funChanged(FunEvent oper, CompoundEdit oldVal);
    void dispose();
    Object canOperate(FunEvent oper, boolean con, int csType);
    void checkViewStatus(SheetView csd, CellRange[] cs, int code,
                         int funID);
    void save();
    int getFunID();
}
