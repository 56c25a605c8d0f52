package emo.editor.control;

/**
 * A content object placed in a shape (RangeObject, the picture of a cell range, is one).
 */
public interface ContentObject {
}
