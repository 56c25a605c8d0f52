/*
 * Undoable paste of shape objects. redo stores each object in the auxiliary sheet under key 49 by
 * its object id, inserts its layer, points its leaf at that id and lays out its text. undo removes
 * the layer and the sheet entry and releases text views. objs, layers and offsets are parallel
 * arrays matched by index. needClear records whether the shapes are currently removed, and die
 * frees them only in that state.
 */
package emo.wp.funcs.wpshape;

import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ShapeUtils2;
import app.doors.CellRangeUtils;
import emo.graphics.ShapeSelectionEvent;
import emo.simpletext.table.TableHelper;
import emo.simpletext.model.edit.AbstractEdit;
import app.wp.control.TextObject;
import emo.wp.model.AuxSheetUtil;

import java.util.Vector;

public class PasteShapeEdit extends AbstractEdit {

    EditableObject[] objs;
    int[] layers;
    WPShapeMediator med;
    Document2 doc;
    /**
     * Set to true only by undo; redo resets it so that die leaves shapes in place while they are
     * live.
     */
    boolean needClear;
    long[] offsets;

    public PasteShapeEdit(EditableObject[] objs, int[] layer,
                          long[] offsets, Document2 doc, WPShapeMediator med) {
        this.objs = objs;
        this.layers = layer;
        this.med = med;
        this.doc = doc;
        this.offsets = offsets;
    }

    public void clear() {
        for (int i = 0; i < objs.length; i++) {
            // Each object is cleared against the document's auxiliary sheet, which is why doc is
            // dropped only after this loop.
            objs[i].clear(doc.getAuxSheet(), 49, doc.getAuxSheet().getSheetId());
            objs[i] = null;
        }
        med = null;
        doc = null;
        layers = null;
        offsets = null;
    }

    @Override
    public void die() {
        if (needClear)
            clear();
    }

    @Override
    public boolean redo() {
        needClear = false;
        // The page model stays disabled for the whole paste and is turned back on only after the
        // selection event has been fired.
        doc.getPM().setEnabled(false);
        Vector vector = null;
        int layer;
        for (int i = 0; i < objs.length; i++) {
            layer = objs[i].getObjectId();
            AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 49, layer, objs[i]);
            med.insertLayer(layers[i], layer);
            long offset = offsets[i];
            short[] attr = doc.getLeaf(offset).getOtherAttr();
            // point the leaf's shape attribute at the pasted object
            for (int j = 0; j < attr.length; j += 3) {
                int key = CellRangeUtils.getRefType(attr[j]);
                if (key == 49) {
                    j++;
                    CellRangeUtils.setInt(attr, j, layer);
                    break;
                }
            }

            SolidObjectEditor editor = objs[i].getEditor();
            if (editor instanceof TextObject) {
                TextObject tNode = (TextObject) editor;
                boolean visibility = ChartAttributes.isVisible(objs[i].getTextFormat(), objs[i].getTextLayout(), objs[i].getTextMargins()); // choice: as the first-commit TextObject getFitText twin
                // Shapes of app type 1 with attached content get dolayout(false) here, and the
                // heads of their chains are collected without duplicates, so each chain gets one
                // full layout after the loop. Other text is laid out only if it is visible.
                if (objs[i].getAppType() == 1 && ShapeUtils2.hasAttachedContent(objs[i])) {
                    if (vector == null)
                        vector = new Vector();
                    tNode.dolayout(false);
                    EditableObject first = TableHelper.getFirstInChain(objs[i]);
                    if (!vector.contains(first)) {
                        vector.add(first);
                    }
                } else if (visibility)
                    tNode.dolayout();
            }
        }
        if (vector != null) {
            for (int k = 0; k < vector.size(); k++) {
                if (((EditableObject) vector.get(k)).getEditor() instanceof TextObject) {
                    ((TextObject) ((EditableObject) vector.get(k)).getEditor()).dolayout();
                }
            }
        }
        // Fires a single selection event covering every pasted object.
        med.fireStateChangeEvent2(ShapeSelectionEvent.obtain(med.getView(), objs, true), false);
        doc.getPM().setEnabled(true);
        return true;
    }

    @Override
    public boolean undo() {
        doc.getPM().setEnabled(false);
        for (int i = 0; i < objs.length; i++) {
            int layer = objs[i].getObjectId();
            med.removeLayer(layer);
            AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 49, layer, null);
            // Objects of type 7 have a TextEditor as their editor; it is flagged as removed and
            // its view is disposed.
            if (objs[i].getObjectType() == 7) {
                SolidObjectEditor s = objs[i].getEditor();
                if (s != null) {
                    TextEditor edit = (TextEditor) s;
                    edit.setRemoveFlag(true);
                    edit.disposeView();
                }
            }
            doc.getSysSheet().getWorkbook().getListManager().removeObject(doc.getAuxSheet(),
                    objs[i]);
        }
        // From here die may clear the objects, because their sheet entries are now null.
        needClear = true;
        doc.getPM().setEnabled(true);
        return true;
    }

}
