/*
 * Undoable edit that turns view-event delivery on the STWord component behind the mediator's view
 * on or off. redo and undo go in opposite directions, and isStop decides which one starts events.
 */
package emo.wp.funcs.wpshape;

import emo.simpletext.control.STWord;
import emo.simpletext.model.edit.AbstractEdit;

public class FireEventEdit extends AbstractEdit {

    WPShapeMediator mediator;
    boolean isStop;
    long offset = -1;

    public FireEventEdit(WPShapeMediator mediator, boolean stop) {
        this.mediator = mediator;
        isStop = stop;
    }

    public FireEventEdit(WPShapeMediator mediator, boolean stop, long offset) {
        this.mediator = mediator;
        isStop = stop;
        this.offset = offset;
    }

    public void clear() {
        mediator = null;
    }

    /**
     * When true, starts view events and then moves the caret to offset, but only if an offset was
     * given; when false, it only stops them.
     */
    void fire(boolean start) {
        if (start) {
            STWord word = (STWord) mediator.getView().getComponent();
            word.startViewEvent();
            if (offset != -1)
                word.getCaret().moveTo(offset);
        } else
            ((STWord) mediator.getView().getComponent()).stopViewEvent();
    }

    @Override
    public boolean redo() {
        fire(!isStop);
        return true;
    }

    @Override
    public boolean undo() {
        fire(isStop);
        return true;
    }

}
