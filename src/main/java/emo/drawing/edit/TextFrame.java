package emo.drawing.edit;

import emo.editor.control.EditableObject;

/**
 * The frame in which a shape's text is edited apart from the shape: it keeps the shape it edits.
 * A shape holds one while its text is in such a frame.
 */
public class TextFrame {

    private final EditableObject shape;

    public TextFrame(EditableObject shape) {
        this.shape = shape;
    }

    public EditableObject getShape() {
        return shape;
    }
}
