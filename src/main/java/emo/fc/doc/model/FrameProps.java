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
    /** Text flow code of the frame, handed to the paragraph's text direction. */
    public int textDirection;
    /** Set once the paragraph that carries these frame properties has ended. */
    public boolean paragraphEnded;

    /**
     * Consecutive paragraphs share one frame while their frame properties are equal; compares
     * every frame field (paragraphEnded is run state, not a frame property).
     */
    public boolean equalsStyle(FrameProps other) {
        if (other == null) {
            return false;
        }
        return wrapMode == other.wrapMode && autoWidth == other.autoWidth
                && autoHeight == other.autoHeight && width == other.width && height == other.height
                && horizontalPosition == other.horizontalPosition
                && horizontalRelative == other.horizontalRelative
                && horizontalDistance == other.horizontalDistance
                && verticalPosition == other.verticalPosition
                && verticalRelative == other.verticalRelative
                && verticalDistance == other.verticalDistance && lockAnchor == other.lockAnchor
                && verticalAnchored == other.verticalAnchored
                && verticalLocked == other.verticalLocked && allowOverlap == other.allowOverlap
                && textDirection == other.textDirection;
    }
}
