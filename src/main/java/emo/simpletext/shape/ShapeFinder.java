package emo.simpletext.shape;

import emo.editor.control.EditableObject;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;

/**
 * Finds the shape of a word whose text holds an offset.
 */
public final class ShapeFinder {

    private ShapeFinder() {
    }

    /** The shape whose text editor holds offset, or null (see TableHelper.findObjectInWord). */
    public static EditableObject findShape(STWord word, long offset) {
        return TableHelper.findObjectInWord(word, offset);
    }
}
