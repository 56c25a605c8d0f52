/*
 * Undoable edit that swaps a set of child shape leaves for one group shape leaf, or back again.
 * undoRedo does the swap. One direction inserts the group leaf at groupOffs[0], stores the group
 * under key 49 and removes the child leaves. The other direction reinserts the child leaves,
 * removes the group leaf and nulls its entry. Type 0 takes the first direction on redo, type 1 on
 * undo. redo and undo also write the saved layer and size values under keys 77 and 78. needClear
 * tracks whether the group is currently unregistered, so clear disposes it only then.
 */
package emo.wp.funcs.wpshape;

import emo.doc.model.Document2;
import emo.doc.model.PageModelInterface;
import emo.editor.control.EditableObject;
import app.doors.DoorsRecord;
import emo.graphics.ShapeSelectionEvent;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

public class WPGroupEdit extends AbstractEdit {
    private EditableObject group;
    private EditableObject[] childs;
    private long[] groupOffs;
    private long[] childOffs;
    private Document2 doc;
    private int type;
    private Object oldLayers;
    private Object newLayers;
    private Object oldSize;
    private Object newSize;
    private WPShapeMediator mediator;
    private boolean needClear;

    public WPGroupEdit(Document2 doc, EditableObject group, EditableObject[] childs, long[] groupOffs, long[] childOffs, int type, Object oldLayers, Object oldSize, Object newLayers, Object newSize) {
        this.group = group;
        this.childs = childs;
        this.groupOffs = groupOffs;
        this.childOffs = childOffs;
        this.doc = doc;
        this.type = type;
        this.oldLayers = oldLayers;
        this.newLayers = newLayers;
        this.oldSize = oldSize;
        this.newSize = newSize;
        // The mediator is taken from the document's handler 2 and is used here only to fire the
        // selection event in redo.
        this.mediator = (WPShapeMediator) doc.getHandler(2);
        if (type == 1) needClear = true;//取消组合时设置可以clear
    }

    public void clear() {
        // A repeated call, or a call after die, returns here because group is already null.
        if (group == null) {
            return;
        }
        DoorsRecord aux = doc.getAuxSheet();
        // The group is freed only when it is marked clearable and also has no entry under key 49,
        // so a group still held in the sheet is never disposed.
        if (needClear && aux.getValue(49, group.getObjectId()) == null) {
            group.clear(aux, 49, aux.getSheetId());
            group.dispose();
        }
        group = null;
        childs = null;
        mediator = null;
        doc = null;
        groupOffs = null;
        childOffs = null;
        oldLayers = null;
        oldSize = null;
        newLayers = null;
        newSize = null;
    }

    @Override
    public void die() {
        clear();
    }


    @Override
    public boolean redo() {
        // The layer array is cloned, so the sheet gets its own copy and newLayers stays unchanged
        // for later redos; the cast requires newLayers to be an int array.
        AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1, ((int[]) newLayers).clone());
        AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1, newSize);
        undoRedo(false);
        // Selects the children, with mode 2, only when there is at least one child offset.
        if (childOffs.length > 0) {
            mediator.fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), childs, true, 2));
        }
        return true;
    }

    @Override
    public boolean undo() {
        // Same steps as redo but with the saved old values, again storing a clone of the layer
        // array.
        AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1, ((int[]) oldLayers).clone());
        AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1, oldSize);
        undoRedo(true);
        // Sends an update covering the range from the first child offset to the last, with no
        // objects passed.
        if (childOffs.length > 0) {
            ((WPDocument) doc).fireCompositeUpdate(childOffs[0], childOffs[childOffs.length - 1], (EditableObject[]) null, 1);
        }
        return true;
    }


    boolean undoRedo(boolean isUndo) {

        PageModelInterface pModel = doc.getPM();
        // The page model is disabled while leaves are inserted and removed, and it is turned back
        // on at the end.
        pModel.setEnabled(false);
        SimpleAttributeSet attr;
        if (type == 0) {
            if (!isUndo) {
                // Group direction: the group is now stored in the sheet, so it must not be
                // cleared.
                needClear = false;
                attr = new SimpleAttributeSet();
                doc.getAttributeStyleManager().setAutoshape(attr, group.getObjectId());
                doc.insertShapeLeaf(groupOffs[0], attr);
                AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 49, group.getObjectId(), group);
                for (int i = 0; i < childs.length; i++) {
                    doc.removeShapeLeaf(childOffs[i]);
                }
            } else {
                needClear = true;
                attr = new SimpleAttributeSet();
                // Ungroup direction: child leaves are reinserted from last to first, each with
                // coordinate state reset to 0. The group leaf is then removed and its entry
                // nulled, which makes the group clearable.
                for (int i = childs.length - 1; i >= 0; i--) {
                    doc.getAttributeStyleManager().setAutoshape(attr, childs[i].getObjectId());
                    doc.insertShapeLeaf(childOffs[i], attr);
                    childs[i].setCoordinateState((byte) 0);
                }
                doc.removeShapeLeaf(groupOffs[0]);
                AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 49, group.getObjectId(), null);
            }
        } else if (type == 1) {
            // Mirror of type 0: here undo regroups and redo ungroups, using the same steps.
            if (isUndo) {
                needClear = false;
                attr = new SimpleAttributeSet();
                doc.getAttributeStyleManager().setAutoshape(attr, group.getObjectId());
                doc.insertShapeLeaf(groupOffs[0], attr);
                AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 49, group.getObjectId(), group);
                for (int i = 0; i < childs.length; i++) {
                    doc.removeShapeLeaf(childOffs[i]);
                }
            } else {
                needClear = true;
                attr = new SimpleAttributeSet();
                for (int i = childs.length - 1; i >= 0; i--) {
                    doc.getAttributeStyleManager().setAutoshape(attr, childs[i].getObjectId());
                    doc.insertShapeLeaf(childOffs[i], attr);
                    childs[i].setCoordinateState((byte) 0);
                }
                doc.removeShapeLeaf(groupOffs[0]);
                AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 49, group.getObjectId(), null);
            }
        }
        doc.getPM().setEnabled(true);
        return true;
    }
}
