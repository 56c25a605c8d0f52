package emo.book.model;

/**
 * A cell value made of several parts (as a formula result that keeps both a value and its text);
 * isText tells whether the value reads as text, so that it may overflow into the next cells like
 * a text value.
 */
public interface CompoundValue {

    /** Whether the value reads as text. */
    boolean isText();
}
