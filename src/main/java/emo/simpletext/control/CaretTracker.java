/*
 * Caret listener that keeps a reference to its view, a span array and an offset; getSpans hides
 * the spans while suspended, and dispose unregisters it from the view.
 */
package emo.simpletext.control;

import app.table.action.CaretListener;

/**
 * Caret listener that holds its view and spans.
 *
 */
public class CaretTracker implements CaretListener {
    /** 存放该文本域所在视图 */
    protected STWord view;
    protected long[] spans;
    protected boolean suspended;
    /**
     * -1 until setOffset gives a value.
     */
    protected long offset = -1L;

    // setter and getter
    public void setOffset(long offset) {
        this.offset = offset;
    }
    
    public void setSuspended(boolean flag) {
        this.suspended = flag;
    }

    public boolean isSuspended() {
        return suspended;
    }
    
    public void clearSpans() {
        spans = null;
    }
    
    /**
     * Dispose
     */
    public void dispose() {
        // Unregisters before the view reference is dropped, since afterwards there is no view to
        // remove the listener from.
        if (view != null) {
            view.removeCaretListener(this);
        }
        view = null;
        spans = null;
    }

    public long[] getSpans() {
        return !suspended ? spans : null;
    }
    
    @Override
    public void caretUpdate(WordSource obj) {
    }
    
}
