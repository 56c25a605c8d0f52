/*
 * Links to a shape object in a sheet of a document that is identified by its path, sheet id,
 * object index and object type. getValue and execute find the object again through PasteLinkUtil;
 * execute then activates it, selects it and, for charts, starts editing. Type 11 objects are
 * instead handed to a shape handler. createRedoCommand appends the action at slot 80 of the
 * sheet's edit record. createUndoCommand and detach clear that slot. Each returns a type 1
 * LinkUndoCommand that can reverse the change.
 */
package emo.system.link.paste;

import com.javax.swing.SwingUtilities;

import emo.commonkit.ChartUtils;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.doors.undo.Edit;
import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.system.MessageDialog;

/**
 * 对象链接。
 */
public class ShapeLinkAction extends LinkAction {
    /**
     * Reused by getDisplayName to build the name; it is transient, so it is not serialised.
     */
    private transient StringBuffer nameBuffer;
    /**
     * Object index in the sheet; for type 11 it is passed to the shape handler and compared with a
     * ShapeLink's page index.
     */
    private int index;

    public ShapeLinkAction() {
    }

    /**
     * The action takes its document and sheet id from the record, and shape becomes the object
     * index.
     */
    public ShapeLinkAction(DoorsRecord record, int shape, int kind){
        index = shape;
        setDocument(record.getDocument());
        setSheetId(record.getSheet().getSheetId());
        setObjectType(kind);
    }

    /**
     * 返回对象索引
     * */
    public int getIndex() {
        return index;
    }

    /**
     * 判断是否匹配
     */
    public boolean matches(int sheetId, int index, int objectType) {
        return getSheetId() == sheetId && getIndex() == index && getObjectType() == objectType;
    }

    /*
     * 判断指定的链接是否由当前链接创建的链接
     */
    @Override public boolean matchesTarget(DocLink link) {
        // Only ShapeLink targets can match, and only when this action is type 11, points to the
        // same document path and sheet, and its index equals the link's page index.
        if(link instanceof ShapeLink) {
            // The action keeps the path of its document (see setDocument), so the paths are compared.
            return getDocument() != null && link.getTarget() != null && getDocument().equals(link.getTarget().getFilePath()) && getSheetId() == link.getSheetId()
                    && getObjectType() == 11 && getIndex() == ((ShapeLink)link).getPageIndex();
        }
        return false;
    }

    @Override
    public Object getValue() {
        // Type 11 asks shape handler 2 with code 7; if the document, record or handler is missing,
        // control falls through to the plain object lookup.
        if(getObjectType() == 11) {
            DoorsDocument dsDoc = PasteLinkUtil.loadDoor(getDocument(), false);
            if(dsDoc != null) {
                DoorsRecord record = dsDoc.getRecord(getSheetId());
                if(record != null){
                    LinkHandler2 h = PasteLinkUtil.getLinkShapeHandler(2);
                    if(h != null) {
                        return h.handleLinkShape(7, record, getIndex());
                    }
                }
            }
        }

        return PasteLinkUtil.findObjectInDoor(getDocument(), getSheetId(), index);
    }

    @Override
    public Edit createUndoCommand() {
        // Clears slot 80 at the record index right away, then returns a command whose old value is
        // this action, so undo puts the action back.
        DoorsDocument dsDoc = PasteLinkUtil.loadDoor(getDocument(), false);
        if(dsDoc != null) {
            DoorsRecord record = dsDoc.getEditRecord(getSheetId());
            if(record != null){
                record.setValue(80, getRecordIndex(), null);
                return new LinkUndoCommand(record, false, 80, getRecordIndex(), this, null);
            }
        }
        return null;
    }

    /**
     * 执行链接动作
     */
    @Override public void execute() {
        EditableObject obj = PasteLinkUtil.findObjectInDoor(getDocument(), getSheetId(), index);
        // A missing object of any type other than 11 clears its record slot, shows warning w10507
        // and stops.
        if(obj == null && getObjectType() != 11) { //链接对象已经删除
            DoorsDocument dsDoc = PasteLinkUtil.loadDoor(getDocument(), false);
            if(dsDoc != null) {
                DoorsRecord record = dsDoc.getRecord(getSheetId());
                if(record != null){
                    record.setValue(80, getRecordIndex(), null);
                }
            }
            String msg = null;
            msg = "w10507";
            MessageDialog.showOnUiThread(msg);
            return;
        }

        activate();
        // After activating, an editable document stops here for category 0 sheets; category 0 goes
        // on only in read-only mode.
        if(!AppSettings.isReadOnlyDoc() && CellRangeUtils.findCategory(getSheetId()) == 0) {
            return;
        }
        if(getObjectType() == 11) { //支持链接控件
            DoorsDocument dsDoc = PasteLinkUtil.loadDoor(getDocument(), false);
            if(dsDoc != null) {
                DoorsRecord record = dsDoc.getRecord(getSheetId());
                if(record != null){
                    LinkHandler2 h = PasteLinkUtil.getLinkShapeHandler(2);
                    if(h != null) {
                        ((Boolean)h.handleLinkShape(0, record, getIndex())).booleanValue();
                    }
                }
            }
            return;
        }

        // Past the type 11 return, obj is known to be non-null.
        int category = CellRangeUtils.findCategory(getSheetId());
        if(category == 2){
            LinkHandler2 h = PasteLinkUtil.getLinkShapeHandler(2);
            if(h != null) {
                h.handleLinkShape(1, obj);
            }
            return;
        }
        EditorController mediator = null;
        EditableObject[] objs = null;

        mediator = PasteLinkUtil.getActiveMediator2(getDocument(), getSheetId());
        if(mediator != null) {
            // Selected chart objects that are active and of shape type 3 are hidden before the
            // target is selected.
            objs = mediator.getSelectedObjects();
        }

        if(objs != null){
            int len = objs.length;
            for(int i = 0; i < len; i++){
                if(objs[i] != null && objs[i].isActive() && objs[i].getShapeType() == 3 && objs[i].getDataObject() instanceof ChartElement){
                    ((ChartElement)objs[i].getDataObject()).setVisible(false);
                }
            }
        }
        DoorsDocument dsDoc = PasteLinkUtil.loadDoor(getDocument(), false);
        if(dsDoc != null) {
            Workbook book = dsDoc.getWorkBook();
            if(book != null){
                SheetView sheet = book.getSheet();
                // On a chart sheet, the chart's selected item is cleared with -1.
                if(sheet != null && sheet.isChartSheet()){
                    ChartElement chartObj =  book.getIApplicationChart(sheet.getSheetId());
                    if(chartObj != null && chartObj instanceof ChartElement){
                        ChartElement chart = (ChartElement)chartObj;
                        chartObj.getDrawView().setSelectedItem(-1);
                    }
                }
            }
        }

        // Selection and its follow-ups need both a mediator and a view. Category 1 goes to shape
        // handler 1 with code 4; category 0 stops with warning w11393 on a protected sheet whose
        // flags lack bit 0x2000.
        if(mediator != null && mediator.getView() != null){
            if(category == 1){
                LinkHandler2 h = PasteLinkUtil.getLinkShapeHandler(1);

                if (h != null) {
                    h.handleLinkShape( 4, mediator, obj);
                }
            }else if(category == 0){
                SheetView sheet = (SheetView)mediator.getModel().call(0, null);
                if(sheet != null){
                    if(sheet.isProtected() && (sheet.getProtectFlags() & 0x2000) == 0){
                        String msg = null;
                        msg = "w11393";
                        MessageDialog.showOnUiThread(msg);
                        return;
                    }
                }
            }

            mediator.select(obj, true, false, true);

            // For app type 0, handler 0 code 6 runs later on the UI thread and looks up the
            // mediator and object again at that time.
            if(mediator.getAppType() == 0){
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        EditorController med = PasteLinkUtil.getActiveMediator2(getDocument(), getSheetId());
                        LinkHandler2 h = PasteLinkUtil.getLinkShapeHandler(0);

                        if (h != null) {
                            h.handleLinkShape(6, med, PasteLinkUtil.findObjectInDoor(getDocument(), getSheetId(), index));
                        }
                    }
                });
                if(obj.getDataObject() instanceof ChartElement){
                    // A chart with no fill object is shown, its item 0 is selected, and editing
                    // begins unless it is already editing.
                    if(obj.getFillObject() == null){
                        ChartElement ce = (ChartElement)obj.getDataObject();
                        ChartContext chart = ce.getDrawView();
                        ce.setVisible(true);
                        chart.setSelectedItem(0);
                        Object so = ce.getSolidObject();
                        if(so != null && so instanceof EditableObject){
                            EditableObject eo = (EditableObject)so;
                            if(!ce.isEditing()){
                                ChartUtils.beginChartEdit(eo, ce, mediator.getView(), null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加链接记录并创建对应命令。
     * @return Edit 命令
     */
    @Override
    public Edit createRedoCommand(){
        DoorsDocument dsDoc = PasteLinkUtil.loadDoor(getDocument(), false);
        if(dsDoc != null) {
            DoorsRecord record = dsDoc.getEditRecord(getSheetId());
            if(record != null){
                // The append's returned slot becomes the record index; the command's old value is
                // null and its new value is this action.
                int index = record.appendValue(80, this);
                setRecordIndex(index);
                return new LinkUndoCommand(record, false, 80, index, null, this);
            }
        }
        return null;
    }

    @Override public CellRange getSource() {
        return null;
    }

    /**
     * Builds the sheet name, "!", a fixed label and the record index plus one; for example, record
     * index 0 on sheet S gives S, "!", the label and 1. It returns a single space when the
     * document or record cannot be loaded.
     */
    @Override public String getDisplayName() {
        DoorsDocument dsDoc = PasteLinkUtil.loadDoor(getDocument(), false);
        if(dsDoc != null) {
            DoorsRecord doors = dsDoc.getRecord(getSheetId());
            if(doors != null) {
                if(nameBuffer == null) {
                    nameBuffer = new StringBuffer();
                }
                nameBuffer.delete(0, nameBuffer.length());
                nameBuffer.append(doors.getSheet().getName());
                nameBuffer.append("!");
                nameBuffer.append("\u5bf9\u8c61");
                nameBuffer.append(getRecordIndex() + 1);
                return nameBuffer.toString();
            }
        }
        return " ";
    }

    @Override public int getDoorsObjectType() {
        return 2162688;
    }
    @Override
    public int getKind() {
        return 2;
    }

    /** Takes the link out and answers the command that puts it back (see createUndoCommand). */
    public Edit detach() {
        return createUndoCommand();
    }
}
