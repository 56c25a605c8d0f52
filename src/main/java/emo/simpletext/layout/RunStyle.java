package emo.simpletext.layout;

/**
 * The page of a text frame as fillPageAttrForView fills it (ParagraphAttributes), with the
 * vertical anchoring of the text in the frame.
 */
public class RunStyle extends ParagraphAttributes {

    /** 0 top, 1 middle, 2 bottom. */
    public int verticalAnchor;
}
