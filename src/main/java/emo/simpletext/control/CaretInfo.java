package emo.simpletext.control;

/**
 * Snapshot of caret and selection state. Spans, layout info and caret info are copied both on the
 * way in and on the way out, so this object never shares them with callers. A null stays null.
 */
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
    private com.android.a.a.d.n.b layoutInfo = new com.android.a.a.d.n.b();
    private com.android.a.a.ac caretInfo = new com.android.a.a.ac();

    /**
     * Replaces every field. A null spans, layout or caret argument clears the stored copy.
     */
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
        this.caretInfo = caretInfo != null ? (com.android.a.a.ac)caretInfo.clone() : null;
    }

    public void setLayoutInfo(com.android.a.a.d.n.b layoutInfo) {
        this.layoutInfo = layoutInfo != null ? (com.android.a.a.d.n.b)layoutInfo.clone() : null;
    }

    public void setSpans(long[] spans) {
        if (spans != null) {
            this.spans = new long[spans.length];
            System.arraycopy(spans, 0, this.spans, 0, spans.length);
        } else {
            this.spans = null;
        }
    }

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
}
