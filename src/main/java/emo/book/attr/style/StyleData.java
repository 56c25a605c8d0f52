package emo.book.attr.style;

/**
 * The style an object's text or a document part takes its attributes from
 * (EditableObject.setStyleData / getStyleData).
 */
public class StyleData {
}
