package emo.editor.event;

/**
 * A record of a change made to a shape (ShapeObject.changeRecord); callers only hold the reference.
 */
public class ChangeRecord {
}
