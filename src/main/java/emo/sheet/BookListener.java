/*
 * Callback receiving the changed sheet's info and the compound edit recorded for a book change.
 */
package emo.sheet;

import emo.doors.undo.CompoundEdit;

import java.util.EventListener;

public interface BookListener extends EventListener {

    void bookChanged(SheetInfo source, CompoundEdit exchangeEdit);

}
