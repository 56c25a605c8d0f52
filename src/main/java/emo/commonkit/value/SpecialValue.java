package emo.commonkit.value;

/**
 * A cell value that is shown as fixed text and gets no view of its own (the sheet's region views
 * skip it, and its text is the cell's display text).
 */
public class SpecialValue {
    private final String text;

    public SpecialValue(String text) {
        this.text = text;
    }

    /** The text the cell shows; never null. */
    public String getText() {
        return text != null ? text : "";
    }

    @Override
    public String toString() {
        return getText();
    }
}
