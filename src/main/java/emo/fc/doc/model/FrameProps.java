package emo.fc.doc.model;

/**
 * Frame properties of a doc paragraph or table: size and sizing rules, position codes and their
 * reference, distances to the text around it and the anchoring flags. Sizes and distances are in
 * twips; positions 0 and the negative multiples of 4 are the named alignments that CellUtil maps,
 * any other position is stored plus one.
 */
public class FrameProps {
    /** Text wrapping around the frame; 1 means text flows only above and below. */
    public int wrapMode;
    public boolean autoWidth;
    public boolean autoHeight;
    public int width;
    /** A positive height is exact, a negative one a minimum of its magnitude. */
    public int height;
    public int horizontalPosition;
    public int horizontalRelative;
    public int horizontalDistance;
    public int verticalPosition;
    public byte verticalRelative;
    public int verticalDistance;
    public boolean lockAnchor;
    public boolean verticalAnchored;
    public boolean verticalLocked;
    public boolean allowOverlap;
}
