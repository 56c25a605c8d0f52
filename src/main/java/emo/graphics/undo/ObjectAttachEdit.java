package emo.graphics.undo;

import emo.drawing.shape.ObjectContainer;
import emo.editor.control.EditableObject;

/**
 * Undo of attaching nodes to an organisation chart, or of switching the chart's layout: the links
 * of every node on the canvas, of the canvas itself (with its auto layout switch) and of the given
 * node are kept before the change and put back on undo.
 */
public class ObjectAttachEdit extends ObjectLinkEdit {

    private static final long serialVersionUID = 1L;

    public ObjectAttachEdit(EditableObject canvas, EditableObject node) {
        super(canvas, node);
        if (canvas instanceof ObjectContainer) {
            EditableObject[] objs = ((ObjectContainer) canvas).getCurrentObjects();
            if (objs != null) {
                for (EditableObject o : objs) {
                    add(o);
                }
            }
        }
        keepAdded();
    }
}
