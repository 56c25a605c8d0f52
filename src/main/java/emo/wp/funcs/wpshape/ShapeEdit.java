/*
 * Undoable edits for shapes in a word-processing document. Each class saves the objects it
 * touches, with their auxiliary-sheet column, layer position, document offset and leaf attributes,
 * and replays insertion or removal on undo and redo. ShapeEdit handles one object and switches on
 * a type code to choose steps against the mediator's layer list, the document's leaves and the
 * auxiliary sheet. The nested list edits do the same for arrays of objects: before walking the
 * objects, each writes a saved layer array under key 77 and a saved size under key 78, while
 * SelectEdit only changes which objects are selected. Every replay disables the page model while
 * it changes leaves and enables it again before it fires a selection event, and a needClear flag
 * lets clear or die dispose only objects that a replay left outside the document.
 */
package emo.wp.funcs.wpshape;

import android.util.Log;

import emo.chart.attr.ChartObject;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.PageModelInterface;
import emo.graphics.ShapeSelectionEvent;
import emo.main.MainApp;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.edit.AbstractEdit;
import app.wp.control.TextObject;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.edit.UndoEdit;

/**
 * 图形元素Edit
 */
public class ShapeEdit extends AbstractEdit {

    /**
     * Supplies the document, view and layer list. clear sets it to null, so no replay is expected
     * after clear or die.
     */
    private WPShapeMediator mediator;

    /**
     * 当前edit操作的泛型对象
     */
    protected EditableObject object;

    /**
     * Read only when the object is a group and type is 2; otherwise it stays null and the case 2
     * loops do nothing.
     */
    private EditableObject[] childs;

    /**
     * Column under key 49 in the auxiliary sheet that holds the object; also the id given to
     * insertLayer and removeLayer and bound to attr by setAutoshape.
     */
    private int col;
    /**
     * Index in the mediator's layer list at which col is reinserted when the object comes back.
     */
    private int layer;

    /**
     * Taken from the mediator at construction through a cast, so the mediator must serve a
     * WPDocument.
     */
    private WPDocument doc;

    /**
     * 标示当前edit操作对应的类型 0 代表Object 1 代表Shape 2 代表group Object 3 代表Canvas 4 代表OleObject
     * 5 代表Looks 6 绘图画布
     */
    private int type;

    /**
     * 当auxsheet 的offset发生变化的时候，用此标示需要移动position用来标示删除object或者插入的object
     */
    private long offset;

    /**
     * Leaf attributes: setAutoshape binds them to col before insertShapeLeaf writes them at
     * offset. Only the two longer constructors set this field, so it stays null for edits built
     * with the six-argument one.
     */
    private SimpleAttributeSet attr;

    /**
     * 是否需要clear
     */
    private boolean needClear = true;

    /**
     * 是否删除文字框 0 不是 1 是文字框 2 取消文字框 3 重做文字框
     */
    byte deleteType = DELETE_NOT_SELECTTEXT;

    /**
     * Values of deleteType: 0 lets undoRedo fire its own selection event; 2 makes undo select the
     * object; 3 makes redo select it.
     */
    protected static final byte DELETE_NOT_SELECTTEXT = 0;
    protected static final byte FIRE_UNDO = 2;
    protected static final byte FIRE_REDO = 3;

    /**
     * @param object 当前edit操作的泛型对象
     * @param col    操作泛型对象用哪一列的auxsheet
     * @param layer  插入的层在auxsheet的索引
     */
    public ShapeEdit(EditableObject object, int col, int layer, WPShapeMediator mediator, int type, long offset) {
        // A null object is accepted, and undo, redo and clear then return without doing anything.
        super();
        this.object = object;
        if (object != null)
            if (object.isGroup() && type == 2)
                this.childs = object.getChildren();
        this.col = col;
        this.layer = layer;
        this.mediator = mediator;
        this.doc = (WPDocument) mediator.getDocument();
        this.type = type;
        this.offset = offset;
        // Types 0, 1, 3 and 5 start with the object live in the document, so nothing is disposed
        // unless a later undo sets needClear. Types 2, 4 and 6 start with needClear true.
        if (type == 0 || type == 1 || type == 3 || type == 5) {
            needClear = false;
        }
    }

    /**
     * Adds the leaf attributes needed by the branches that reinsert a leaf.
     */
    public ShapeEdit(EditableObject object, int col, int layer, WPShapeMediator mediator, int type, long offset,
                     SimpleAttributeSet attr) {
        this(object, col, layer, mediator, type, offset);
        this.attr = attr;
    }

    /**
     * Adds deleteType, which replaces the event fired at the end of undoRedo with a selection
     * event fired from undo or redo.
     */
    public ShapeEdit(EditableObject object, int col, int layer, WPShapeMediator mediator, int type, long offset,
                     SimpleAttributeSet attr, byte deleteType) {
        this(object, col, layer, mediator, type, offset, attr);
        this.deleteType = deleteType;
    }

    /**
     * Disposes the object only when all three hold: needClear is set, its shape index is absent
     * from the mediator's layer list, and it has no owner. The references are dropped afterwards,
     * so a second call returns at once.
     */
    public void clear() {
        if (object == null)
            return;
        DoorsRecord auxSheet = doc.getAuxSheet();
        // With app type 1 and object type 3 or 14, the object's own sheet is cleared instead of
        // the document's auxiliary sheet.
        if (MainApp.getInstance().getAppType() == 1 && (object.getObjectType() == 3 || object.getObjectType() == 14) ){
            auxSheet = object.getSheet();
        }
        if (needClear && mediator.getLayerIndex(object.getShapeIndex()) < 0 && object.getOwner() == null) {
            object.clear(auxSheet, 49, auxSheet.getSheetId());
            object.dispose();
            // The auxiliary cell is emptied after disposal, so the sheet no longer holds the
            // disposed object.
            AuxSheetUtil.setAuxObject(doc, auxSheet, 49,
                    object.getShapeIndex(), null);
        }
        object = null;
        childs = null;
        mediator = null;
        doc = null;
    }

    @Override
    public void die() {
        clear();
    }

    /**
     * Replays forward through undoRedo(false); with deleteType 3 it then fires a selection event
     * for the object.
     */
    @Override
    public boolean redo() {
        undoRedo(false);
        if (deleteType == FIRE_REDO) { // 重做时设置选中状态
            mediator.fireStateChangeEvent(ShapeSelectionEvent.obtain(
                    mediator.getView(), object, true));
        }
        return true;
    }

    /**
     * When set, undo of type 1 leaves needClear unchanged, so that undo alone does not let clear
     * dispose the object.
     */
    private boolean isCanvas = false;

    protected void setCanvas(boolean isCanvas){
        this.isCanvas = isCanvas;
    }

    /**
     * Mirror of redo: with deleteType 2 the object is selected after the undo.
     */
    @Override
    public boolean undo() {
        undoRedo(true);
        if (deleteType == FIRE_UNDO) {
            mediator.fireStateChangeEvent(ShapeSelectionEvent.obtain(
                    mediator.getView(), object, true));
        }
        return true;
    }

    /**
     * Returns at once after clear. Otherwise it picks steps by type with the page model disabled,
     * re-enables it, syncs the mediator with the current selection, turns off line edit and
     * picture clip on the view and, for deleteType 0, fires an event that carries eventType. It
     * always returns true.
     */
    public boolean undoRedo(boolean isUndo) {
        if (this.object == null)
            return true;
        DoorsRecord auxSheet;
        auxSheet = doc.getAuxSheet();
        // The page model stays disabled through every branch of the switch and is enabled again
        // only after the switch.
        doc.getPM().setEnabled(false);

        // 1 恢复对象 2 移除对象
        int eventType = -1;

        switch (type) {
            case 0: // 当前的edit操作的是object 如添加文本框
                // Undo of an added object removes the layer, the object leaf and the auxiliary
                // cell in that order, flags any text editor as removed and disposes its view.
                // needClear becomes true, so a later clear can dispose the object.
                if (isUndo) {
                    mediator.removeLayer(col);
                    doc.removeObjectLeaf(offset);
                    AuxSheetUtil.setAuxObject(doc, auxSheet,
                            49, col, null);
                    SolidObjectEditor editor = object.getEditor();
                    if(editor instanceof TextObject){
                        ((TextObject)editor).setRemoveFlag(true);
                        ((TextObject)editor).disposeView();
                    }
                    needClear = true;
                    eventType = 2;
                } else {
                    // Redo puts the object back into its cell before the layer and leaf are
                    // rebuilt. It then points the object's position id at offset, so getPosition
                    // for that id returns the new leaf's offset.
                    AuxSheetUtil.setAuxObject(doc, auxSheet,
                            49, col, object);
                    SolidObjectEditor editor = object.getEditor();
                    if(editor instanceof TextObject){
                        ((TextObject)editor).setRemoveFlag(false);
                    }
                    mediator.insertLayer(layer, col);
                    doc.getAttributeStyleManager().setAutoshape(attr, col);
                    doc.insertShapeLeaf(offset,attr);
                    int subdocPos = object.getPositionID();
                    doc.setPosition(subdocPos, offset);
                    int editorType = doc.getAttributeStyleManager().getEditorType();
                    if (editorType == 0 || editorType == 2 ||
                            editorType == 1 || editorType == 3 ) {
                        doc.getRevisionViewMode();
                    }
                    needClear = false;
                    eventType = 1;
                }
                break;
            case 1:
                // Unlike type 0, this removes a shape leaf rather than an object leaf and leaves
                // the auxiliary cell filled.
                if (isUndo) {
                    mediator.removeLayer(col);
                    doc.removeShapeLeaf(offset);
                    SolidObjectEditor editor = object.getEditor();
                    if(editor instanceof TextObject) {
                        ((TextObject) editor).setRemoveFlag(true);
                        ((TextObject) editor).disposeView();
                    }
                    if(!isCanvas){   // 画布时不修改 needClear
                        needClear = true;
                    }
                    eventType = 2;
                } else {
                    // Rebuilds the layer and the leaf without touching the auxiliary cell or the
                    // position id, and resets the object's user data to null.
                    mediator.insertLayer(layer, col);
                    doc.getAttributeStyleManager().setAutoshape(attr, col);
                    doc.insertShapeLeaf(offset, attr);
                    SolidObjectEditor editor = object.getEditor();
                    if(editor instanceof TextObject)
                        ((TextObject)editor).setRemoveFlag(false);
                    object.setUserData(null);
                    needClear = false;
                    eventType = 1;
                }
                break;
            case 2:
                // Undo puts each captured child back into its own cell, indexed by its shape
                // index, and unflags its text editor. The group is then restored into col, its
                // layer and its leaf, in the same way as a type 0 redo.
                if (isUndo) {
                    for (int i = 0; childs != null && i < childs.length; i++) {
                        AuxSheetUtil.setAuxObject(doc, auxSheet,
                                49, childs[i].getShapeIndex(),
                                childs[i]);

                        SolidObjectEditor editor = childs[i].getEditor();
                        if(editor instanceof TextObject)
                            ((TextObject)editor).setRemoveFlag(false);
                    }
                    AuxSheetUtil.setAuxObject(doc, auxSheet,
                            49, col, object);
                    mediator.insertLayer(layer, col);
                    doc.getAttributeStyleManager().setAutoshape(attr, col);
                    doc.insertShapeLeaf(offset,attr);
                    int subdocPos = object.getPositionID();
                    doc.setPosition(subdocPos, offset);
                    needClear = false;
                    eventType = 1;
                } else {
                    // Redo empties each child's cell and disposes child text views, then removes
                    // the group's layer, leaf and cell.
                    for (int i = 0; childs != null && i < childs.length; i++) {
                        AuxSheetUtil.setAuxObject(doc, auxSheet,
                                49, childs[i].getShapeIndex(), null);
                        SolidObjectEditor editor = childs[i].getEditor();
                        if(editor instanceof TextObject) {
                            ((TextObject) editor).setRemoveFlag(true);
                            ((TextObject) editor).disposeView();
                        }
                    }
                    AuxSheetUtil.setAuxObject(doc, auxSheet,
                            49, col, object);
                    mediator.removeLayer(col);
                    doc.removeObjectLeaf(offset);
                    AuxSheetUtil.setAuxObject(doc, auxSheet,
                            49, col, null);
                    needClear = true;
                    eventType = 2;
                }
                break;
            // The reverse of types 0 and 1: undo reinserts and redo removes. needClear is false
            // both at construction and here, so clear never disposes a type 3 object.
            case 3:
                needClear = false;
                if (isUndo) {
                    mediator.insertLayer(layer, col);
                    doc.getAttributeStyleManager().setAutoshape(attr, col);
                    doc.insertShapeLeaf(offset, attr);
                    int subdocPos = object.getPositionID();
                    doc.setPosition(subdocPos, offset);
                    object.setUserData(null);
                    eventType = 1;
                } else {
                    mediator.removeLayer(col);
                    doc.removeObjectLeaf(offset);
                    eventType = 2;
                }
                break;
            // Undo refills the cell and unflags the editor, and inserts the layer only when
            // getLayerIndex reports col as absent, so the layer list never holds col twice from
            // this path.
            case 4:
                if (isUndo) {
                    AuxSheetUtil.setAuxObject(doc, auxSheet,
                            49, col, object);
                    SolidObjectEditor editor = object.getEditor();
                    if(editor instanceof TextObject)
                        ((TextObject)editor).setRemoveFlag(false);
                    if (mediator.getLayerIndex(col) < 0) {
                        mediator.insertLayer(layer, col);
                    }

                    int subdocPos = object.getPositionID();
                    doc.setPosition(subdocPos, offset);
                    object.setUserData(null);

                    // No leaf is inserted; the leaf at offset is kept and only its key 49 entry is
                    // rewritten to col. Entries come in triples: for other of length 6, i visits 0
                    // and 3. If the ref type of other[3] is 49, the int starting at index 4
                    // becomes col and the loop stops.
                    short[] other = doc.getLeaf(offset).getOtherAttr();
                    for (int i = 0; other != null && i < other.length; i += 3) {
                        int key = CellRangeUtils.getRefType(other[i]);
                        if (key == 49) {
                            CellRangeUtils.setInt(other, i + 1, col);
                            break;
                        }
                    }
                    eventType = 1;
                } else {
                    // Redo removes the layer and the cell but leaves the leaf at offset, which is
                    // what the undo branch above reads back.
                    mediator.removeLayer(col);
                    AuxSheetUtil.setAuxObject(doc, auxSheet,
                            49, col, null);
                    SolidObjectEditor editor = object.getEditor();
                    if(editor instanceof TextObject) {
                        ((TextObject) editor).setRemoveFlag(true);
                        ((TextObject) editor).disposeView();
                    }
                    eventType = 2;
                }
                needClear = false;
                break;
            // Type 5 changes nothing in the document; only the steps after the switch run.
            case 5:
                needClear = false;
                break;
            // Same direction as type 2: redo removes the object like a type 0 undo, and undo
            // restores it like a type 0 redo, without any children.
            case 6:
                if (!isUndo) {
                    mediator.removeLayer(col);
                    doc.removeObjectLeaf(offset);
                    AuxSheetUtil.setAuxObject(doc, auxSheet,
                            49, col, null);
                    needClear = true;
                    eventType = 2;
                } else {
                    AuxSheetUtil.setAuxObject(doc, auxSheet,
                            49, col, object);
                    mediator.insertLayer(layer, col);
                    doc.getAttributeStyleManager().setAutoshape(attr, col);
                    doc.insertShapeLeaf(offset,attr);
                    int subdocPos = object.getPositionID();
                    doc.setPosition(subdocPos, offset);
                    needClear = false;
                    eventType = 1;
                }
                break;
        }
        doc.getPM().setEnabled(true);
        // Runs after every branch, so the mediator's state matches the selection as it stands
        // after the change.
        mediator.synchronizeState(mediator.getSelectedObjects());
        mediator.getView().setLineEdit(false);
        mediator.getView().setPictureClip(false);
        // For any deleteType other than 0 this event is skipped. Undo then fires its own event
        // only for 2, and redo only for 3.
        if(deleteType == DELETE_NOT_SELECTTEXT)
            mediator.fireStateChangeEvent2(
                    ShapeSelectionEvent.obtain(mediator.getView(), object, true,eventType),false);
        return true;
    }

    /**
     * 采用从一组对象选择到另设一组对象的操作，用于group
     */
    public static class SelectEdit extends AbstractEdit {

        /**
         * Objects selected again on undo, after everything else is deselected.
         */
        private EditableObject[] undoObjects;

        /**
         * Objects that redo selects or deselects, depending on type.
         */
        private EditableObject[] redoObjects;

        WPShapeMediator med;

        /**
         * Set through setType. The value 0 makes redo leave redoObjects deselected; any other
         * value, including the default -1, selects them.
         */
        int type = -1;

        public SelectEdit(WPShapeMediator med, EditableObject[] undos, EditableObject[] redos) {
            super();

            this.med = med;
            this.undoObjects = undos;
            this.redoObjects = redos;
        }

        /**
         * Drops only the two arrays; med is kept.
         */
        public void clear() {
            undoObjects = null;
            redoObjects = null;
        }

        @Override
        public boolean redo() {
            // Both directions clear the whole selection first, so afterwards only the saved array
            // can be selected.
            med.deSelectAll();
            boolean visible = type != 0;
            if(redoObjects != null){
                for(int i = 0, size = redoObjects.length; i < size; i++)
                    redoObjects[i].setSelected(visible);
            }
            return true;
        }

        public void setType(int t) {
            type = t;
        }

        @Override
        public boolean undo() {
            med.deSelectAll();
            if(undoObjects != null){
                for(int i = 0, size = undoObjects.length; i < size; i++)
                    undoObjects[i].setSelected(true);
            }

            return true;
        }
    }

    /**
     * Replays a paste of several objects. undo and redo first write the saved layer array under
     * key 77 and the saved size under key 78, then undoRedo flags the text editors as removed or
     * restored.
     */
    public static class PasteObjectsEdit extends AbstractEdit {


        private EditableObject[] objects;

        private WPDocument doc;

        /**
         * Cast to int[] by undo; a clone is written each time, so the sheet never holds this saved
         * array itself.
         */
        private Object oldLayers;

        /**
         * Cast to int[] by redo and cloned in the same way.
         */
        private Object newLayers;

        private Object oldSize;

        private Object newSize;

        /**
         * Starts false, so dying before any undo keeps the pasted objects; undo sets it true and
         * redo sets it false again.
         */
        private boolean needClear = false;

        private WPShapeMediator mediator;

        public PasteObjectsEdit(EditableObject[] objects, WPShapeMediator mediator, Object oldLayers,
                                Object oldSize, Object newLayers, Object newSize) {
            this.objects = objects;
            this.mediator = mediator;
            this.doc = (WPDocument) mediator.getDocument();
            this.oldLayers = oldLayers;
            this.newLayers = newLayers;
            this.oldSize = oldSize;
            this.newSize = newSize;
        }

        /**
         * Undo walks the objects from last to first and disposes their text views. Redo walks
         * first to last: it deselects objects of layout type 6 when the app type is neither 1 nor
         * 3, unflags text editors and resets user data. No leaf is added or removed here.
         */
        private void undoRedo(boolean isUndo) {
            doc.getPM().setEnabled(false);
            int count = objects.length;
            if (isUndo) {
                for(int i = count - 1; i >= 0; i--){
                    //删除文本框，控制文字框是否显示
                    SolidObjectEditor editor = objects[i].getEditor();
                    if(editor instanceof TextObject){
                        ((TextObject)editor).setRemoveFlag(true);
                        ((TextObject)editor).disposeView();
                    }
                }
                needClear = true;
            } else {
                for (int i = 0; i < count; i++) {
                    EditableObject obj = objects[i];
                    if((MainApp.getInstance().getAppType() != 1) && (MainApp.getInstance()).getAppType() != 3
                            && obj.getLayoutType() == 6){
                        obj.setSelected(false);
                    }
                    // 插入文本框，控制文本框是否显示～
                    SolidObjectEditor editor = obj.getEditor();
                    if(editor instanceof TextObject) {
                        TextObject textObject = (TextObject)editor;
                        textObject.setRemoveFlag(false);
                    }
                    obj.setUserData(null);
                }
                needClear = false;
            }
            doc.getPM().setEnabled(true);
            // The event carries the whole array and is fired before the mediator's state is
            // synced.
            mediator.fireStateChangeEvent2(ShapeSelectionEvent.obtain(
                    mediator.getView(), objects, true),false);
            mediator.synchronizeState(mediator.getSelectedObjects());
        }

        /**
         * Returns at the first null object, or when the document has no auxiliary sheet, before
         * any reference is dropped. Otherwise each object is disposed and its cell emptied only
         * when the last replay was an undo.
         */
        public void clear() {
            int count = this.objects.length;
            DoorsRecord auxSheet = doc.getAuxSheet();
            for (int i = 0; i < count; i++) {
                if (this.objects[i] == null || auxSheet == null) {
                    return;
                }
                if (needClear) {
                    this.objects[i].clear(auxSheet, 49,
                            auxSheet.getSheetId());
                    this.objects[i].dispose();
                    auxSheet.setCellObject(49,
                            this.objects[i].getShapeIndex(), null);
                }
            }
            objects = null;
            oldLayers = null;
            oldSize = null;
            newLayers = null;
            newSize = null;
            doc = null;
            mediator = null;
        }

        @Override
        public void die() {
            clear();
        }

        @Override
        public boolean redo() {
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    77, 1,
                    ((int[]) newLayers).clone());
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    78, 1, newSize);
            undoRedo(false);
            return true;
        }

        @Override
        public boolean undo() {
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    77, 1,
                    ((int[]) oldLayers).clone());
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    78, 1, oldSize);
            undoRedo(true);
            return true;
        }
    }

    /**
     * Replays insertion or deletion of several objects. Leaf offsets are looked up through each
     * object's position id at replay time.
     */
    public static class InsertObjectsEdit extends AbstractEdit {

        private EditableObject[] objects; // 需要插入的商业对象

        /**
         * Any value other than 0 or 1 makes undoRedo change no leaves.
         */
        private int undoType; // 0代表插入，1代表删除

        private WPDocument doc;

        private WPShapeMediator mediator;

        private Object oldLayers;

        private Object newLayers;

        private Object oldSize;

        private Object newSize;

        /**
         * Unset until the first replay, so it is false if the edit dies before any undo.
         */
        private boolean needClear;

        /**
         * Parallel to objects: attrs[i] is the leaf attribute set for objects[i], so it must be at
         * least as long as objects.
         */
        private SimpleAttributeSet[] attrs;

        public InsertObjectsEdit(EditableObject[] objects, WPShapeMediator mediator,
                                 int undoType, Object oldLayers, Object oldSize, Object newLayers,
                                 Object newSize, SimpleAttributeSet[] saes, long[] offsets) {
            this.objects = objects;
            this.undoType = undoType;
            this.mediator = mediator;
            this.doc = (WPDocument) mediator.getDocument();
            this.oldLayers = oldLayers;
            this.newLayers = newLayers;
            this.oldSize = oldSize;
            this.newSize = newSize;
            this.attrs = saes;
        }

        /**
         * For undoType 0, undo removes each object's leaf and flags its text editor, and redo
         * reinserts from last to first. For undoType 1, redo also binds each attribute set to the
         * object's shape index and resets user data. Only the leaves, editor flags and needClear
         * change here.
         */
        private void undoRedo(boolean isUndo) {
            PageModelInterface pm = doc.getPM();
            pm.setEnabled(false);
            int count = objects.length;
            if (undoType == 0) {
                if (isUndo) {
                    needClear = true;
                    for (int i = 0; i < count; i++) {
                        //删除文本框，控制文字框是否显示～
                        SolidObjectEditor editor = objects[i].getEditor();
                        if(editor instanceof TextObject)
                            ((TextObject)editor).setRemoveFlag(true);
                        // The offset comes from the object's position id at this step, not from a
                        // stored value.
                        doc.removeObjectLeaf(doc.getPosition(objects[i].getPositionID()));
                    }
                } else {
                    needClear = false;
                    // Reinsertion runs last to first, the reverse of the removal order above.
                    for (int i = count - 1; i >= 0; i--) {
                        //插入文本框，控制文本框是否显示～
                        SolidObjectEditor editor = objects[i].getEditor();
                        if(editor instanceof TextObject)
                            ((TextObject)editor).setRemoveFlag(false);
                        // attrs[i] is written at the offset currently recorded for objects[i]'s
                        // position id.
                        long offset = doc.getPosition(objects[i].getPositionID()) ;
                        doc.insertShapeLeaf(offset,attrs[i]);

                        int editorType = doc.getAttributeStyleManager().getEditorType();
                        if (editorType == 0 || editorType == 2 ||
                                editorType == 1 || editorType == 3 ) {
                            doc.getRevisionViewMode();
                        }
                    }
                }
            } else if (undoType == 1) {
                if (isUndo) {
                    needClear = true;
                    for (int i = 0; i < count; i++) {
                        doc.removeObjectLeaf(doc.getPosition(objects[i].getPositionID()));
                    }
                } else {
                    // setAutoshape binds attrs[i] to the object's shape index before its leaf is
                    // inserted.
                    for (int i = count - 1; i >= 0; i--) {
                        doc.getAttributeStyleManager().setAutoshape(attrs[i], objects[i].getShapeIndex());
                        long offset = doc.getPosition(objects[i].getPositionID());
                        doc.insertShapeLeaf(offset, attrs[i]);
                        objects[i].setUserData(null);
                        needClear = false;
                    }
                }
            }
            doc.getPM().setEnabled(true);
            mediator.fireStateChangeEvent(ShapeSelectionEvent.obtain(
                    mediator.getView(), objects, true));
        }

        /**
         * For undoType 1, needClear is forced false, so those objects are never cleared here. For
         * undoType 0, an object is cleared only after an undo, when it has no container and its
         * shape index is absent from the layer list. The object is neither disposed nor removed
         * from its cell here.
         */
        public void clear() {
            int count = this.objects.length;
            if (undoType == 1)
                this.needClear = false;
            for (int i = 0; i < count; i++) {
                // A null entry returns before the references below are dropped.
                if (this.objects[i] == null)
                    return;

                DoorsRecord auxSheet = doc.getAuxSheet();
                if (needClear && objects[i].getContainer() == null && mediator.getLayerIndex(objects[i].getShapeIndex())==-1) {
                    objects[i].clear(auxSheet, 49,
                            auxSheet.getSheetId());
                }
            }
            objects = null;
            oldLayers = null;
            oldSize = null;
            newLayers = null;
            newSize = null;
            attrs = null;
            doc = null;
            mediator = null;
        }

        @Override
        public void die() {
            clear();
        }

        @Override
        public boolean redo() {
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    77, 1,
                    ((int[]) newLayers).clone());
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    78, 1, newSize);
            undoRedo(false);
            return true;
        }

        @Override
        public boolean undo() {
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    77, 1,
                    ((int[]) oldLayers).clone());
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    78, 1, oldSize);

            undoRedo(true);
            return true;
        }

    }

    /**
     * Built empty and filled by reinit; until then objects is null, so undoRedo and clear return
     * at once. UndoEdit's undo and redo run first, and the shape steps are skipped when doc is
     * still null.
     */
    public static class RemoveObjectsEdit extends UndoEdit {
        /**
         * 最新的mediator
         */
        private WPShapeMediator mediator;

        private WPDocument doc;

        private EditableObject[] objects; // 需要删除的商业对象

        /**
         * 0 and 4 share one branch that uses stored offsets. 1 and 2 reinsert by position id and
         * remove by stored offset. Any other value changes no leaves.
         */
        private int undoType = -1;
        /**
         * 标志当前对象是否需要clear
         */
        private boolean needClear = true;

        private Object oldLayers;

        private Object newLayers;

        private Object oldSize;

        private Object newSize;

        /**
         * Parallel to objects and offsets; attrs[i] is reinserted for objects[i].
         */
        private SimpleAttributeSet[] attrs;

        /**
         * Tells types 0 and 4 whether leaves were deleted and must be reinserted, or kept so that
         * only their key 49 value needs restoring; it is also passed with the final event.
         */
        private boolean needRemoveLeaf;

        /**
         * offsets[i] is where the leaf for objects[i] is removed and, for types 0 and 4,
         * reinserted.
         */
        private long[] offsets;

        /**
         * 执行undo时重新初始化执行参数
         *
         * @param toRemove
         * @param mediator
         * @param undoType
         * @param oldLayers
         * @param oldSize
         * @param newLayers
         * @param newSize
         */
        public void reinit(EditableObject[] toRemove, WPShapeMediator mediator,
                           int undoType, Object oldLayers, Object oldSize, Object newLayers,
                           Object newSize, SimpleAttributeSet[] attrs, long[] offset, boolean needRemoveLeaf) {
            // Replaces all state at once; doc is read from the mediator given here.
            this.objects = toRemove;
            this.undoType = undoType;
            this.mediator = mediator;
            this.doc = (WPDocument) mediator.getDocument();
            this.oldLayers = oldLayers;
            this.newLayers = newLayers;
            this.oldSize = oldSize;
            this.newSize = newSize;
            this.attrs = attrs;

            this.offsets = offset;
            this.needRemoveLeaf = needRemoveLeaf;
        }

        private void undoRedo(boolean isUndo) {

            // Returns before touching the page model when reinit was never called or clear has
            // already run.
            if(objects == null)
                return;

            PageModelInterface pm = doc.getPM();
            pm.setEnabled(false);
            int count = objects.length;
            int eventType = -1;
            STAttrStyleManager attrMgr = doc.getAttributeStyleManager();
            switch (undoType) {
                case 0:
                case 4:
                    if (isUndo) {
                        for (int i = count - 1; i >= 0; i--) {

                            // Leaves were deleted: the saved attributes are bound to the object's
                            // shape index and reinserted at the stored offset, last to first.
                            if(needRemoveLeaf){	// del
                                //插入文本框，控制文本框是否显示～
                                attrMgr.setAutoshape(attrs[i], objects[i].getShapeIndex());
                                doc.insertShapeLeaf(offsets[i], attrs[i]);
                            }else{
                                // 不需要插入leaf，只需要还原列值即可
                                short[] other = doc.getLeaf(offsets[i]).getOtherAttr();
                                for (int j = 0; other != null && j < other.length; j += 3) {
                                    int key = CellRangeUtils.getRefType(other[j]);
                                    if (key == 49) {
                                        CellRangeUtils.setInt(other, j + 1, objects[i].getShapeIndex());       // 需要更新其中的列值～leaf 值
                                        break;
                                    }
                                }
                            }


                            SolidObjectEditor editor = objects[i].getEditor();
                            if (editor instanceof TextObject)
                                ((TextObject) editor).setRemoveFlag(false);

                            // Text editors of a group's children are unflagged as well as the
                            // group's own.
                            if (objects[i].isGroup()) {
                                EditableObject[] childs = objects[i]
                                        .getChildren();
                                for (EditableObject child : childs) {
                                    editor = child.getEditor();
                                    if (editor instanceof TextObject)
                                        ((TextObject) editor).setRemoveFlag(false);
                                }
                            }
                        }
                        needClear = false;
                    } else {
                        // Removal runs first to last. A text object under edit, while the view is
                        // editing, has its editing stopped before its view is disposed.
                        for (int i = 0; i < count; i++) {

                            if(needRemoveLeaf)	// del
                                doc.removeObjectLeaf(offsets[i]);
                            SolidObjectEditor editor = objects[i].getEditor();
                            if (editor instanceof TextObject) {
                                if (objects[i].isEditing()
                                        && mediator.getView().isEditing()) {
                                    mediator.getView().stopEdit();
                                }
                                ((TextObject) editor).setRemoveFlag(true);
                                ((TextObject) editor).disposeView();
                            }

                            // Children's text editors are flagged removed and their views disposed
                            // along with the group.
                            if (objects[i].isGroup()) {
                                EditableObject[] childs = objects[i]
                                        .getChildren();
                                for (EditableObject child : childs) {
                                    editor = child.getEditor();
                                    if (editor instanceof TextObject) {
                                        ((TextObject) editor)
                                                .setRemoveFlag(true);
                                        ((TextObject) editor)
                                                .disposeView();
                                    }
                                }
                            }
                        }
                        needClear = true;
                        eventType = 2;
                    }

                    break;
                case 1:
                    // Reinsertion looks up the offset by position id, while removal uses the
                    // stored offsets.
                    if (isUndo) {
                        for (int i = count - 1; i >= 0; i--) {
                            attrMgr.setAutoshape(attrs[i], objects[i].getShapeIndex());
                            doc.insertShapeLeaf(doc.getPosition(objects[i].getPositionID()), attrs[i]);
                        }
                        needClear = false;
                    } else {
                        for (int i = 0; i < count; i++)
                            doc.removeObjectLeaf(offsets[i]);
                        needClear = true;
                    }
                    break;
                case 2:
                    // Same leaf steps as type 1, but needClear ends false both ways, so clear
                    // never disposes these objects.
                    needClear = false;
                    if (isUndo) {
                        for (int i = count - 1; i >= 0; i--) {
                            attrMgr.setAutoshape(attrs[i], objects[i].getShapeIndex());
                            doc.insertShapeLeaf(doc.getPosition(objects[i].getPositionID()), attrs[i]);
                        }
                    } else {
                        for (int i = 0; i < count; i++)
                            doc.removeObjectLeaf(offsets[i]);
                    }
                    break;
            }
            doc.getPM().setEnabled(true);
            // eventType stays -1 except after a type 0 or 4 redo, where it is 2.
            mediator.fireStateChangeEvent2(ShapeSelectionEvent.obtain(mediator.getView(), objects,
                    true, eventType), needRemoveLeaf);
        }

        @Override
        public void clear() {
            // Returns when reinit was never called or clear already ran, so repeated calls are
            // harmless.
            if(objects == null)
                return;
            int count = this.objects.length;
            DoorsRecord auxSheet = doc.getAuxSheet();
            for (int i = 0; i < count; i++) {
                // A null object, or a missing auxiliary sheet, returns before the references below
                // are dropped.
                if (this.objects[i] == null || auxSheet == null) {
                    return;
                }
                // An object is disposed only when needClear is set, its shape index is off the
                // layer list and it has no owner.
                if (needClear && mediator.getLayerIndex(objects[i].getShapeIndex()) < 0
                        && objects[i].getOwner() == null) {
                    // Objects whose editor is a ChartObject are cleared against their own sheet;
                    // all other objects use the document's auxiliary sheet.
                    if(objects[i].getEditor() instanceof ChartObject) {
                        Log.d("图表---","克隆--SolidObject----clear");
                        objects[i].clear(objects[i].getSheet(),
                                49, objects[i].getSheet().getSheetId());
                    }else{
                        objects[i].clear(auxSheet, 49,
                                auxSheet.getSheetId());
                    }
                    objects[i].dispose();
                    auxSheet.setCellObject(49, objects[i]
                            .getShapeIndex(), null);
                    // The object's position id is taken out of the offset table.
                    doc.getPM().clearId(objects[i].getPositionID(), -1L); // choice: clearId, as the offset table's own undo edits (setPosition moves an id)
                }
            }
            objects = null;
            oldLayers = null;
            oldSize = null;
            newLayers = null;
            newSize = null;
            attrs = null;
            doc = null;
            mediator = null;
        }

        /**
         * Delegates to UndoEdit's die rather than calling clear directly.
         */
        @Override
        public void die() {
            super.die();
        }

        @Override
        public boolean redo() {
            // UndoEdit's redo runs first; the shape steps are skipped when doc is null, that is,
            // before reinit or after clear.
            super.redo();
            if(doc == null)
                return true;
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    77, 1,
                    ((int[]) newLayers).clone());
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    78, 1, newSize);
            undoRedo(false);
            return true;
        }

        @Override
        public boolean undo() {
            // UndoEdit's undo runs first; then oldLayers, which must be an int[], is cloned under
            // key 77 and oldSize written under key 78 before the objects are restored.
            super.undo();
            if(doc == null)
                return true;
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    77, 1,
                    ((int[]) oldLayers).clone());
            AuxSheetUtil.setAuxObject(doc, doc.getAuxSheet(),
                    78, 1, oldSize);
            undoRedo(true);
            return true;
        }
    }
}
