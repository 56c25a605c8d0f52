package emo.simpletext.layout;

/**
 * The settings a line or block is laid out with: the paragraph's attributes as the style managers
 * fill them (CharAttributes), and the document-wide switches that change how lines break and
 * paint.
 */
public class LayoutSettings extends CharAttributes {

    /** Lines break at paragraph and line marks only (no wrapping inside a run). */
    public boolean breakAtMarks;

    /** Paragraph shading is clipped to the parent's bounds. */
    public boolean clipShadingToParent;

    /** Punctuation may be compressed when a line is justified. */
    public boolean compressEnabled;

    /** 0 no document grid, else the grid kind lines snap to. */
    public int lineGridMode;

    @Override
    public void reset() {
        super.reset();
        breakAtMarks = false;
        clipShadingToParent = false;
        compressEnabled = false;
        lineGridMode = 0;
    }
}
