package emo.pg.undo;

import emo.commonkit.link.FileLink;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.style2.ShapeStyle;
import emo.pg.model.group.ShapeGroup2;
import emo.resource.slide.HyperlinkStrings;

public final class ObjectStyleUndo extends PasteResult {

    private EditableObject target;

    /**
     * -1 means no link. Undo or redo to -1 clears the link data and resets a style state of 1 to
     * 0, instead of setting an index.
     */
    private int oldIndex;

    private int newIndex;

    private boolean applied = true;

    public ObjectStyleUndo(EditableObject obj, int old, int now) {
        this.target = obj;
        this.oldIndex = old;
        this.newIndex = now;
    }

    /**
     * Copies link properties into the shape style. It does nothing unless both the style and the
     * link exist.
     */
    private void applyAttributes() {
        ShapeStyle attr;
        FileLink link = (FileLink) target.getHyperlink(); // choice: the link data is the object's hyperlink FileLink (as AnimaticController reads it)
        attr = (ShapeStyle) target.getStyle(); // choice: getStyle is the table-29 ShapeStyle (ShapeObject.getStyle); the interface types it Object
        if (attr != null && link != null) {
            // For link type 1 in mode 2, border style 4 becomes style mode 5, and other styles are
            // used as the mode directly. Only subtype 0 also copies the count into the layer.
            if (link.getLinkType() == 1 &&
                    link.getMode() == 2) {
                int type = link.getBorderStyle();
                if (type == 4) {
                    attr.setMode(5);
                } else {
                    attr.setMode(type);
                    if (link.getSubType() == 0) {
                        type = link.getCount();
                        attr.setLayer(type);
                    }
                }
            } else if (link.getPath().equals(HyperlinkStrings.hyperlinkComboboxTitle)) {
                attr.setMode(4);
            } else {
                attr.setMode(11);
            }
            // State 1 is the value that the -1 branches of undo and redo reset to 0.
            attr.setState(1);
            attr.setName(link.getPath());
            attr.setPaintId(target.getFillIndex());
        }
    }

    @Override
    public void clear() {
        super.clear();
        // While applied, the old index is released; after an undo, the new one. -1 releases
        // nothing, and nothing is released when the owner has no session.
        if (applied) {
            if (oldIndex == -1) {
                // nothing to release
            } else {
                if (((ShapeGroup2) target.getOwner()).getModel2() != null) { // choice: the owner is the slide group (ShapeGroup2), as ObjectInsertUndo/ShapeFlagUndo cast it; its session is its PresentationModel (getModel2)
                    DoorsRecord records = ((ShapeGroup2) target.getOwner()).getModel2().getSheet(); // choice: the model record whose released indexes the twin ElementFormatEdit.clear clears (getModel2().getSheet())
                    CellRangeUtils.clearCell(records, 30, oldIndex, records.getVersion());
                }
            }
        } else {
            if (newIndex == -1) {
                // nothing to release
            } else {
                if (((ShapeGroup2) target.getOwner()).getModel2() != null) { // choice: the owner is the slide group (ShapeGroup2), as ObjectInsertUndo/ShapeFlagUndo cast it; its session is its PresentationModel (getModel2)
                    DoorsRecord records = ((ShapeGroup2) target.getOwner()).getModel2().getSheet(); // choice: the model record whose released indexes the twin ElementFormatEdit.clear clears (getModel2().getSheet())
                    CellRangeUtils.clearCell(records, 30, newIndex, records.getVersion());
                }
            }
        }
        target = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applied = true;
        if (newIndex == -1) {
            target.setHyperlink(null);
            if (target.getStyle() != null &&
                    ((ShapeStyle) target.getStyle()).getState() == 1) {
                ((ShapeStyle) target.getStyle()).setState(0);
            }
        } else {
            target.setIndex(newIndex);
            applyAttributes();
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applied = false;
        if (oldIndex == -1) {
            target.setHyperlink(null);
            if (target.getStyle() != null &&
                    ((ShapeStyle) target.getStyle()).getState() == 1) {
                ((ShapeStyle) target.getStyle()).setState(0);
            }
        } else {
            target.setIndex(oldIndex);
            applyAttributes();
        }
        return true;
    }
}
