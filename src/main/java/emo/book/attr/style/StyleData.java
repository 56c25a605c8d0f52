package emo.book.attr.style;

/**
 * The style an object's text or a document part takes its attributes from
 * (EditableObject.setStyleData / getStyleData).
 */
public class StyleData {

    /** The style's row in its style table (for a presentation master, table 50). */
    private final int index;

    public StyleData(int index) {
        this.index = index;
    }

    /** The style's row in its style table (Slide.switchLayout applies it as the object's style index). */
    public int getIndex() {
        return index;
    }
}
