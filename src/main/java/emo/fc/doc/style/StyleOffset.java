package emo.fc.doc.style;

/**
 * The offset that a document reader keeps for a default style, applied to paragraph attributes
 * that carry no sentence properties of their own.
 */
public class StyleOffset {

    public int offset;

    public StyleOffset() {
    }

    public StyleOffset(int offset) {
        this.offset = offset;
    }
}
