/*
 * Undo entry for a change to a shape's bounds. Each call swaps a single stored p value with the
 * shape's current bounds. Undo and redo therefore run the same code, and each call leaves the
 * previous bounds ready for the next one. Undo then sets the shape's adjusted flag from undoFlag,
 * and redo sets it from redoFlag.
 */
package emo.pg.undo;

import com.android.a.a.d.p;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.main.MainApp;

/**
 * PG形状bounds撤销信息
 * 
 */
public final class ShapeBoundsUndo extends PasteResult {

    private EditableObject shape;
    private p bounds;

    private boolean undoFlag;
    private boolean redoFlag;

    /**
     * 构造器
     */
    public ShapeBoundsUndo(EditableObject shape, p bounds, boolean undoFlag, boolean redoFlag) {
        this.shape = shape;
        this.bounds = bounds;
        this.undoFlag = undoFlag;
        this.redoFlag = redoFlag;
    }

    private void swapBounds() {
    	// If the shape is being edited, the edit is stopped through the active mediator's view
    	// before the frame changes.
    	if(this.shape.isEditing()){
    		EditorController controller = MainApp.getInstance().getActiveMediator();
    		if(controller != null && controller.getView() != null)
    			controller.getView().stopEdit();
    	}
        // The current bounds are cloned before setFrame so that the kept copy is not altered by
        // the new frame.
        p temp = (p) this.shape.getBounds(false).clone();
        this.shape.setFrame(
                (float) this.bounds.a(), (float) this.bounds.b(),
                (float) this.bounds.d(), (float) this.bounds.c());
        this.bounds = temp;
    }

    @Override
    public void clear() {
        super.clear();
        this.bounds = null;
        this.shape = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo())
            return false;
        swapBounds();
        this.shape.setAdjusted(this.redoFlag);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo())
            return false;
        swapBounds();
        this.shape.setAdjusted(this.undoFlag);
        return true;
    }
}
