/*
 * Holds a snapshot of a text caret: its selection range and flags, the raw dot and mark, and
 * copies of the highlighted spans and two point objects. Either assign fills it from a ready
 * range, or set fills it from dot and mark and derives the range through assign. Spans pass
 * through System.arraycopy on the way in and out, so the stored array is never the caller's; the
 * point objects go through their clone().
 */
package emo.simpletext.control;

public class CaretInfo
{
    public boolean readOnly;
    public boolean hasSelection;
    public long start;
    public long end;
    public boolean multiLine;
    public boolean wrapping;
    public boolean focused;

    private long[] spans;
    /**
     * Starts as a fresh object, but assign or setLayoutInfo with null leaves it null, and the
     * getter then returns null.
     */
    private com.android.a.a.d.n.b layoutInfo = new com.android.a.a.d.n.b();
    private com.android.a.a.ac caretInfo = new com.android.a.a.ac();

    public void assign(long start, long end,
                       boolean selection, boolean readOnly,
                       boolean multiLine, boolean wrapping,
                       boolean focused, long[] spans, com.android.a.a.d.n.b layout, com.android.a.a.ac caretInfo)
    {
        this.start = start;
        this.end = end;
        this.hasSelection = selection;
        this.readOnly = readOnly;
        this.multiLine = multiLine;
        this.wrapping = wrapping;
        this.focused = focused;

        setSpans(spans);
        setLayoutInfo(layout);
        setCaretInfo(caretInfo);
    }

    public void setCaretInfo(com.android.a.a.ac caretInfo) {
        // A null argument clears the field instead of failing on clone().
        this.caretInfo = caretInfo != null ? (com.android.a.a.ac)caretInfo.clone() : null;
    }

    public void setLayoutInfo(com.android.a.a.d.n.b layoutInfo) {
        this.layoutInfo = layoutInfo != null ? (com.android.a.a.d.n.b)layoutInfo.clone() : null;
    }

    /**
     * A fresh array of the same length is made, so later changes to the caller's array do not
     * reach this snapshot; null clears the spans.
     */
    public void setSpans(long[] spans) {
        if (spans != null) {
            this.spans = new long[spans.length];
            System.arraycopy(spans, 0, this.spans, 0, spans.length);
        } else {
            this.spans = null;
        }
    }

    /**
     * Returns a new copy on each call, so callers may change it freely.
     */
    public long[] getSpans() {
        if (spans != null) {
            long[] result = new long[spans.length];
            System.arraycopy(spans, 0, result, 0, result.length);
            return result;
        }
        return null;
    }

    public com.android.a.a.d.n.b getLayoutInfo() {
        if (layoutInfo != null) {
            return (com.android.a.a.d.n.b)layoutInfo.clone();
        }
        return null;
    }

    public com.android.a.a.ac getCaretInfo() {
        if (caretInfo != null) {
            return (com.android.a.a.ac)caretInfo.clone();
        }
        return null;
    }

    // ---- The caret as CaretControl.save stores it and restore reads it back.

    public long dot;
    /**
     * Raw caret ends as given to set; unlike start and end they are not ordered.
     */
    public long mark;
    public boolean isBack;
    public boolean needsUpdate;
    public boolean extraFlag;

    /** The caret offset (dot), as the undo records read it. */
    public long offset;

    /** The caret's back bias, as the undo records read it. */
    public boolean extra;

    /**
     * Replaces every field: the caret and mark, bias and flags, the highlighted ranges, the touch
     * point and the anchor (magic) point; ranges and points are copied.
     */
    public void set(long dot, long mark, boolean isBack, boolean needsUpdate, boolean extraFlag,
            boolean multiLine, boolean focused, long[] ranges, com.android.a.a.d.n.b touchPoint,
            com.android.a.a.ac anchorPoint) {
        this.dot = dot;
        this.mark = mark;
        this.isBack = isBack;
        this.needsUpdate = needsUpdate;
        this.extraFlag = extraFlag;
        this.offset = dot;
        this.extra = isBack;
        // The range is ordered here: dot 10 and mark 4 give start 4, end 10 and hasSelection true;
        // dot equal to mark gives an empty range with hasSelection false. readOnly and wrapping
        // are always reset to false.
        assign(Math.min(dot, mark), Math.max(dot, mark), dot != mark, false, multiLine, false, focused,
                ranges, touchPoint, anchorPoint);
    }
}
