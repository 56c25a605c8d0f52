package emo.simpletext.funcs;

import emo.editor.control.EditableObject;

/**
 * Text questions about shapes that the text models ask while they walk a document's objects.
 */
public final class ShapeTextUtil {

    private ShapeTextUtil() {
    }

    /**
     * Whether the shape holds text content (its content object has content), so callers that
     * walk a document's text boxes skip empty and text-less shapes.
     */
    public static boolean hasText(EditableObject shape) {
        return shape != null && shape.hasText();
    }
}
