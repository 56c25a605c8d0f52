package emo.pg.undo;

import emo.commonkit.ChartAttributes;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.layout.LayoutUpdater;
import app.wp.control.TextObject;
import emo.pg.model.group.ShapeGroup2;

public final class UndoObjectEdit extends PasteResult {

    EditableObject target; // 被编辑的对象

    /**
     * 0 is style index, 1 chart layout, 2 placeholder index, 3 placeholder group (as
     * Slide.changeLayout records it) and 4 hidden flag. Any other type changes nothing
     * but still returns true.
     */
    int type; // 撤销类型

    int oldValue; // 这次操作前的属性值

    int newValue; // 这次更改完的属性值

    /**
     * 构造方法
     *
     * @param obj {@link EditableObject}
     * @param type 撤销类型
     * @param pos 这次操作前的属性值
     * @param current 这次更改完的属性值
     */
    public UndoObjectEdit(EditableObject obj, int type, int pos, int current) {
        this.target = obj;
        this.type = type;
        this.oldValue = pos;
        this.newValue = current;
    }

    @Override
    public void clear() {
        super.clear();
        this.target = null;
    }

    @Override
    public boolean redo() {
            if (super.redo() == false) {
            return false;
        }
        if (type == 0) {
            this.target.setStyleIndex(newValue);
        }
        else if (type == 1) {
            // The chart data is rewritten first, then the text content is laid out, and then the
            // object is laid out in the current view.
            target.setTextAttrIndex(ChartAttributes.setLayout(target.getAttrSheet(), target.getTextAttrKind(), target.getTextAttrIndex(),
                    newValue));
            ((TextObject) target.getContent()).dolayout();
            LayoutUpdater.layoutEditObject(target, ((ShapeGroup2) target.getOwner()).getModel2().getController().getView(), 0); // choice: the owner is the slide group as ObjectInsertUndo casts it; its session is its PresentationModel, whose getController is the slide controller
        } else if (type == 2) {
            target.setPlaceholderIndex(newValue);
        } else if (type == 3) {
            target.setPlaceholderGroup(newValue);
        } else if (type == 4) {
            // The flag is kept as an int: any nonzero value is true.
            target.setHidden(newValue != 0);
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (super.undo() == false) {
            return false;
        }
        if (type == 0) {
            this.target.setStyleIndex(oldValue);
        }
        else if (type == 1) {
            target.setTextAttrIndex(ChartAttributes.setLayout(target.getAttrSheet(), target.getTextAttrKind(), target.getTextAttrIndex(),
                    oldValue));
            ((TextObject) target.getContent()).dolayout();
            LayoutUpdater.layoutEditObject(target, ((ShapeGroup2) target.getOwner()).getModel2().getController().getView(), 0);
        } else if (type == 2) {
            this.target.setPlaceholderIndex(oldValue);
        } else if (type == 3) {
            this.target.setPlaceholderGroup(oldValue);
        } else if (type == 4) {
            this.target.setHidden(oldValue != 0);
        }

        return true;
    }
}
