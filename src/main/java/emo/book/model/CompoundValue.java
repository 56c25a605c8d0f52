package emo.book.model;

/**
 * A cell value that may read as text (a RangeObject in text mode); isText lets it overflow into
 * the next cells like a text value.
 */
public interface CompoundValue {

    /** Whether the value reads as text. */
    boolean isText();
}
