package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.pg.model.group.ShapeGroup2;

/**
 * Objects inserted into a slide group: undo takes them out again, redo puts them back at the
 * index they were inserted at.
 */
public final class ObjectInsertEdit extends PasteResult {

    private ShapeGroup2 group;
    private EditableObject[] objects;
    private int index;
    private int type;

    public ObjectInsertEdit(ShapeGroup2 group, EditableObject object) {
        this(group, new EditableObject[]{object}, -1, 0);
    }

    public ObjectInsertEdit(ShapeGroup2 group, EditableObject object, int index, int type) {
        this(group, new EditableObject[]{object}, index, type);
    }

    public ObjectInsertEdit(ShapeGroup2 group, EditableObject[] objects, int index, int type) {
        this.group = group;
        this.objects = objects;
        this.index = index;
        this.type = type;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (index < 0 && objects.length > 0) {
            index = group.indexOf(objects[0]);
        }
        for (EditableObject o : objects) {
            group.removeChild(o);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for (int i = 0; i < objects.length; i++) {
            if (index < 0) {
                group.addChildToEnd(objects[i]);
            } else {
                group.addChild(index + i, objects[i], type);
            }
        }
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        group = null;
        objects = new EditableObject[0];
    }
}
