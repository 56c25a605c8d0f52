/*
 * Tracks mouse and touch state for one STWord and turns screen points into document offsets. Each
 * lookup resets flags[0] to true, asks the view's UI through viewToModel, or viewToModelAt when a
 * starting offset is known, with the shared flags array, and keeps the returned flag as the bias
 * that getBias reports. Beside this it records a state code, a key code, drag, pending and press
 * flags and a cursor type set by the touch handlers, and can schedule a delayed repaint of the
 * view. dispose drops the view and the flags array, so no lookup may follow it.
 */
package emo.simpletext.control;

import emo.editor.control.EditableObject;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.simpletext.model.ElementFactory;

/**
 * Mouse and view state of an STWord.
 */
public class MVInfo {

    /**
     * State code set by setState; canSelect refuses selection for several of its values, and
     * ViewState sets -1 for a non-editable view and 0 otherwise.
     */
    private int state;

    // last offset
    private long lastOffset;

    // pending offset
    private long pendingOffset = -1;

    // mouse offset
    private long offset;

    private int keyCode;
    private boolean dragging;
    private boolean pending;
    private boolean extended;
    private boolean pressed;
    private boolean inputFlag;
    /**
     * flags[0] is the hit flag and flags[1] the second flag. The array is passed to the
     * viewToModel calls and flags[0] is read back afterwards, so getBias reflects the latest lookup.
     */
    private boolean[] flags = new boolean[2];
    com.android.a.a.ae cursorInfo;
    private STWord view;

    public MVInfo(STWord view) {
        this.view = view;
    }

    public int getType() {
        return state;
    }

    /**
     * Hit test at the point; sets the hit flag from the result.
     */
    public long hitTestOffset(com.android.a.a.ac p2, boolean flag) {
    	// Reset before the lookup so flags[0] reads true unless the UI call clears it.
    	flags[0] = true;
        long offset = view.getSolidObjectOffset(p2);
    	// A negative result means no solid object is under the point, so the whole view is
    	// searched; otherwise the search starts at that object's offset.
    	if(offset < 0){
    		offset = view.getUI().viewToModel((float)p2.a(), (float)p2.b(), flags, flag);
    	}else{
    		offset = view.getUI().viewToModelAt(offset, (float)p2.a(), (float)p2.b(), flags, flag);
    	}
    	setHit(flags[0]);
        return offset;
    }

    /**
     * Unlike hitTestOffset, stores the result in the offset field, which getAnchorOffset,
     * getEventOffset and getStartOffset read.
     */
    public long getMouseOffset(boolean flag) {
        flags[0] = true;
        com.android.a.a.ac p = view.getMouseManager().getMouseInfo().getAnchorPoint();

        // Only for shape components whose area at the selection start has the tested offset type
        // is the search narrowed: when a text object exists and the anchor lies inside its edit
        // rectangle, the lookup starts at the editor's view start, or at the area start when the
        // editor's root is null. Every other case searches the whole view.
        if (ContentTypeUtil.isShapeType(view.getComponentType())) {
            Document2 doc = view.getDocument();
            long secOffset = doc.getAreaStartOffset(view.getCaret().getSelectionStart());
            if (ElementFactory.getOffsetType(secOffset) == 5764607523034234880L) {
                TextEditor editor = view.getTextObject();
                if (editor != null) {
                    EditableObject obj = view.getTextObject().getSolidObject();
                    if (view.getRealEditRect(obj, p).contains(p)) {
                        if (!editor.isRootNull()) {
                            secOffset = editor.getStartOffsetOfView(doc);
                        }
                        offset = view.getUI().viewToModelAt(secOffset, (float) p.a(), (float) p.b(), flags, flag);
                    } else {
                        offset = view.getUI().viewToModel((float) p.a(), (float) p.b(), flags, flag);
                    }
                } else {
                    offset = view.getUI().viewToModel((float) p.a(), (float) p.b(), flags, flag);
                }
            } else {
                offset = view.getUI().viewToModel((float) p.a(), (float) p.b(), flags, flag);
            }
        } else {
            offset = view.getUI().viewToModel((float) p.a(), (float) p.b(), flags, flag);
        }
    	setHit(flags[0]);
        return offset;
    }

    /**
     * Like getMouseOffset, but without the edit rectangle check, and shape components of any other
     * area type also search from the area start. When the text object is null the offset field
     * keeps its previous value and that value is returned.
     */
    public long getMouseOffsetAlt(boolean flag) {
        flags[0] = true;
        com.android.a.a.ac p = view.getMouseManager().getMouseInfo().getAnchorPoint();

        if (ContentTypeUtil.isShapeType(view.getComponentType())) {
            Document2 doc = view.getDocument();
            long secOffset = doc.getAreaStartOffset(view.getCaret().getSelectionStart());
            if (ElementFactory.getOffsetType(secOffset) == 5764607523034234880L) {
                TextEditor editor = view.getTextObject();
                if (editor != null) {
                    if (!editor.isRootNull()) {
                        secOffset = editor.getStartOffsetOfView(doc);
                    }
                    offset = view.getUI().viewToModelAt(secOffset, (float) p.a(), (float) p.b(), flags, flag);
                }
            } else {
                offset = view.getUI().viewToModelAt(secOffset, (float) p.a(), (float) p.b(), flags, flag);
            }
        } else {
            offset = view.getUI().viewToModel((float) p.a(), (float) p.b(), flags, flag);
        }
        setHit(flags[0]);
        return offset;
    }
    
    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * Hit tests p and keeps the result for getLastOffset; hitTest and getCurrentOffset return
     * theirs without storing it.
     */
    public void updateLastOffset(com.android.a.a.ac p, boolean flag) {
        this.lastOffset = hitTest(p, flag);
    }

    /**
     * Reflects the flag from the latest hit test made by any of the lookup methods.
     */
    public boolean getBias() {
        return flags[0];
    }

    public long hitTest(com.android.a.a.ac p, boolean flag) {
        return hitTestOffset(p, flag);
    }

    public void setHit(boolean b) {
        flags[0] = b;
    }

    public long getCurrentOffset(boolean flag) {
        MouseInfo mi = view.getMouseManager().getMouseInfo();
        com.android.a.a.ac point = mi.getAnchorPoint();
        return hitTestOffset(point, flag);
    }

    public boolean isSecondFlag() {
        return flags[1];
    }

    public long getLastOffset() {
        return this.lastOffset;
    }

    public void setSecondFlag(boolean b) {
        flags[1] = b;
    }

    /**
     * Needs the view's select-text status, a key code other than the two navigation codes, and a
     * state outside the four excluded codes.
     */
    public boolean canSelect() {
        int state = getType();
        boolean isNavigationKey = isNavigationKey();
        return view.isSelectTextStatus()
                        && !isNavigationKey
                        && state != 11
                        && state != 2
                        && state != 4
                        && state != 92;
    }

    public long getPendingOffset() {
        return pendingOffset;
    }
    
    public void setPendingOffset(long offset) {
        this.pendingOffset = offset;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSelecting(boolean e) {
        this.extended = e;
    }

    /**
     * Same lookup as getCurrentOffset but from the caret point instead of the anchor point.
     */
    public long getOffsetAtCursor(boolean flag) {
        MouseInfo touch = view.getMouseManager().getMouseInfo();
        com.android.a.a.ac o = touch.getCaretPoint();
        return hitTestOffset(o, flag);
    }

    public boolean isExtended() {
        return pressed;
    }

    public void setDragging(boolean drag) {
        this.dragging = drag;
    }

    /** True while a drag runs (see setDragging). */
    public boolean isDragging() {
        return dragging;
    }

    public boolean isPending() {
        return pending;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setInputFlag(boolean flag) {
        this.inputFlag = flag;
    }
    
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isNavigationKey() {
        return keyCode == 95 ||
        		keyCode == 96;
    }

    /**
     * Reclaims the resources used by this object.
     */
    public void dispose() {
        view = null;
        flags = null;
        if (cursorInfo !=null) {
            cursorInfo = null;
        }
    }

    private boolean scheduled;  // 延迟刷新标志
    /**
     * 设置延迟刷新标志，为真时1秒后清除标志并重绘
     * @param flag 是否延迟刷新
     */
    public void scheduleRefresh(boolean flag) {
        scheduled = flag;
        // Cancels any refresh already waiting, so repeated calls leave at most one pending task
        // and calling with false just cancels it.
        view.removeCallbacks(refreshTask);
        if (flag) {
            view.postDelayed(refreshTask, 1000L);
        }
    }
    public boolean isScheduled() {
        return scheduled;
    }
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The flag clears before the repaint; the view check matters because the task can run
            // after dispose has dropped the view.
            scheduled = false;
            if (view != null)
                view.postInvalidate();
        }
    };

    // ---- The same hit tests and states under the names the touch handlers use.

    private boolean moved;

    /** The start of the paragraph under the press point. */
    public long getParagraphOffset(boolean flag) {
        // If there is no document or no paragraph at the offset, the hit offset itself is
        // returned.
        long off = getMouseOffset(flag);
        Document2 doc = view.getDocument();
        emo.doc.model.Paragraph para = doc == null ? null : doc.getParagraph(off);
        return para == null ? off : para.getStartOffset(doc);
    }

    public int getEventType() {
        return getType();
    }

    /** The offset of the last hit test (getMouseOffset stores it). */
    public long getAnchorOffset() {
        return offset;
    }

    public long getEventOffset() {
        return offset;
    }

    public void setHitOffset(long offset) {
        this.offset = offset;
    }

    /** Busy while a drag runs or a press waits to be handled. */
    public boolean isBusy() {
        return dragging || pending;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    public boolean isMoved() {
        return moved;
    }

    public int getMouseType() {
        return getType();
    }

    private boolean handled;

    /** Whether a handler has taken the current mouse event. */
    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * -1 until a handler sets a cursor type.
     */
    private int cursor = -1;

    /** The cursor type to show over the current point. */
    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }

    /** The offset the press was hit tested to (see getAnchorOffset). */
    public long getStartOffset() {
        return getAnchorOffset();
    }

    private boolean dragForward;

    /** Whether the drag extends the selection forward from its anchor. */
    public void setDragForward(boolean forward) {
        this.dragForward = forward;
    }

    public boolean isDragForward() {
        return dragForward;
    }
}
