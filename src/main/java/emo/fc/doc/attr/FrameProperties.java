package emo.fc.doc.attr;

/**
 * The text-frame properties of a paragraph (w:framePr) as the Word readers collect them: size,
 * anchors, position, spacing, wrapping, drop cap and text direction. A value of 0 means that the
 * property was not given.
 */
public class FrameProperties implements Cloneable {

    /** 1 = drop cap in the text, 2 = drop cap in the margin */
    public int dropCap;
    /** lines the drop cap spans */
    public byte lines;
    public boolean autoWidth = true;
    public int width;
    public boolean autoHeight = true;
    /** negative when the height is a minimum rather than exact */
    public int height;
    /** 1 = page, 2 = margin; 0 = text column */
    public int horizontalAnchor;
    public boolean hasVerticalAnchor;
    /** 1 = page, 2 = margin; 0 = paragraph */
    public int verticalAnchor;
    /** horizontal position, or a negative code for left/centre/right/inside/outside */
    public short x;
    public boolean hasY;
    /** vertical position, or a negative code for top/centre/bottom/inside/outside */
    public short y;
    public short horizontalSpace;
    public short verticalSpace;
    /** 1 = around, 2 = none (top and bottom); 0 = auto */
    public int wrap;
    public boolean anchorLocked;
    /** 1..4 for the four directions of text; 0 = horizontal left to right */
    public int textDirection;

    /** A copy of the frame, or null for null, so a style's frame can be changed by a paragraph. */
    public static FrameProperties copy(FrameProperties frame) {
        if (frame == null) {
            return null;
        }
        try {
            return (FrameProperties) frame.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
