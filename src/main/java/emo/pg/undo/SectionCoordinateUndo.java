/*
 * Runs section coordination on the model in one direction only, chosen by applyOnUndo, and
 * otherwise defers to the base edit.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.pg.model.PresentationModel;
import emo.pg.ptext.PModelUtil2;

/**
 * 在撤销或重做时重新协调分节，applyOnUndo 决定在哪一方向执行
 */
public final class SectionCoordinateUndo extends PasteResult {
    private PresentationModel model;
    private boolean applyOnUndo;

    public SectionCoordinateUndo(PresentationModel model, boolean applyOnUndo) {
        this.model = model;
        this.applyOnUndo = applyOnUndo;
    }

    @Override
    public void clear() {
        this.model = null;
        super.clear();
    }

    @Override
    public boolean redo() {
        // Coordination runs before super.redo, so it runs even when the base edit refuses; the
        // returned value is the base edit's.
        if (!applyOnUndo) {
            PModelUtil2.coordinateSections(model);
        }
        return  super.redo();
    }

    @Override
    public boolean undo() {
        // Undo uses the same order: sections are coordinated first, then the base undo decides the
        // result.
        if (applyOnUndo) {
            PModelUtil2.coordinateSections(model);
        }
        return super.undo();
    }
}
