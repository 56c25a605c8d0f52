package emo.editor.state;

/**
 * The edit state a shape keeps while it is edited (ShapeObject.editInfo); callers only hold the
 * reference.
 */
public class EditInfo {
}
