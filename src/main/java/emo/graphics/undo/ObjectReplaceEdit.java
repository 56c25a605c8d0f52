package emo.graphics.undo;

import emo.editor.control.EditableObject;

/**
 * Undo of putting a node in the place of another among the children of an organisation chart
 * node: the links of the parent and of the node are kept before the change and put back on undo.
 */
public class ObjectReplaceEdit extends ObjectLinkEdit {

    private static final long serialVersionUID = 1L;

    public ObjectReplaceEdit(EditableObject parent, EditableObject node) {
        super(parent, node);
    }
}
