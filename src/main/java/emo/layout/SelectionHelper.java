package emo.layout;

import app.wp.control.TextObject;
import emo.editor.control.EditableObject;
import emo.simpletext.control.STWord;

import java.util.ArrayList;

/**
 * Helpers for the objects selected on a page: the shapes inside groups, and the text editor of
 * the selection.
 */
public final class SelectionHelper {

    private SelectionHelper() {
    }

    /** The objects with the groups among them replaced by their shapes, at any depth. */
    public static EditableObject[] flatten(EditableObject[] objects) {
        if (objects == null) {
            return null;
        }
        ArrayList<EditableObject> out = new ArrayList<EditableObject>();
        for (int i = 0; i < objects.length; i++) {
            add(objects[i], out);
        }
        return out.toArray(new EditableObject[out.size()]);
    }

    private static void add(EditableObject object, ArrayList<EditableObject> out) {
        if (object == null) {
            return;
        }
        EditableObject[] children = object.isGroup() ? object.getChildren() : null;
        if (children == null) {
            out.add(object);
            return;
        }
        for (int i = 0; i < children.length; i++) {
            add(children[i], out);
        }
    }

    /** The text editor of the first selected shape that holds text (in groups too), or null. */
    public static STWord getWord(EditableObject[] objects) {
        EditableObject[] shapes = flatten(objects);
        if (shapes == null) {
            return null;
        }
        for (int i = 0; i < shapes.length; i++) {
            if (shapes[i].getContent() instanceof TextObject) {
                STWord word = ((TextObject) shapes[i].getContent()).getEWord();
                if (word != null) {
                    return word;
                }
            }
        }
        return null;
    }
}
