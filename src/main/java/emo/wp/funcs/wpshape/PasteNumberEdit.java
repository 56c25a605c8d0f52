/*
 * Undoable edit that passes false to the mediator's changePasteNumEdit on redo and true on undo,
 * keeping no other state.
 */
package emo.wp.funcs.wpshape;

import emo.simpletext.model.edit.AbstractEdit;

public class PasteNumberEdit extends AbstractEdit {
    WPShapeMediator mediator;

    public PasteNumberEdit(WPShapeMediator mediator) {
        this.mediator = mediator;
    }

    public void clear() {
        mediator = null;
    }

    void fire(boolean flag) {
        mediator.changePasteNumEdit(flag);
    }

    @Override
    public boolean redo() {
        fire(false);
        return true;
    }

    @Override
    public boolean undo() {
        fire(true);
        return true;
    }
}
