/*
 * Helpers for pasting and maintaining links between documents on the spreadsheet, word and
 * presentation sides. Paste calls either render the source range into a picture object through
 * renderToImage and applyLinkImage, or build a range LinkHandler of kind 9 and hand it to the
 * owner's link query. The other helpers read and edit link values that DoorsRecord keeps at (row,
 * index) slots: DocLink and ShapeLink values at row 79 and ShapeLinkAction markers at row 80.
 * Shared static state holds the selected linked object, the current DocLink and its offset, and
 * per-app-type handler caches. Call setSelectedObject before getAllDocLinks so that selectedOffset
 * reflects the selection.
 */
package emo.system.link.paste;

import android.graphics.Canvas;

import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e.e;

import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.Workbook;
import emo.doc.model.Document2;
import app.table.action.TextEditor;
import emo.i.view.CellState;
import emo.i.view.ViewController;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShadowHelper;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.link.FileLink;
import emo.layout.ColorHelper;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.autosave.DocumentSaver;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.style.PictureObject;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 链接粘贴操作的一些辅助方法
 */
public class PasteLinkUtil {
	
	/**
	 * Written by getAllDocLinks as pasteOffset plus the total link count of the DocLinks listed
	 * before currentLink; it keeps its old value when currentLink is not found.
	 */
	private static int selectedOffset = 0;
	
	/**
	 * Raised and lowered through setSuppressed; isEnabled returns the opposite value.
	 */
	private static boolean suppressed = false;
	
	/**
	 * Compared with equals against each open document's links in getAllDocLinks to place the
	 * selection; set by setSelectedObject when the selected object's value is a ShapeLink.
	 */
	private static DocLink currentLink = null;
	
	/**
	 * Only replaced by setSelectedObject for an object with a sheet and link type 79, so an
	 * unsuitable object leaves the previous selection in place.
	 */
	private static EditableObject selectedObject = null;
	
	/**
	 * Position of the selected object's id within its ShapeLink's pending ids, as found by
	 * setSelectedObject.
	 */
	private static int pasteOffset = 0;

	/**
	 * Scanned newest first by getWordForLink for category 1 sheets; it may be null, and stale
	 * entries are removed during that scan.
	 */
	private static Vector<STWord> pendingWords;

	/**
	 * Lazy cache keyed by app type 0, 1 or 2, filled by getLinkObjDecoder; guarded by that
	 * method's class lock.
	 */
	private static Hashtable<Integer, LinkObjDecoder> objDecoders;
	
	/**
	 * Lazy cache of shape handlers keyed by app type 0, 1 or 2, filled by getLinkShapeHandler
	 * under the class lock.
	 */
	private static Hashtable<Integer, LinkHandler2> shapeHandlers;
	
	/**
	 * 取得链接图形所链接的源图表
	 */
	public static ChartElement getLinkedImage(EditableObject imgObj) {
        // Only objects of type 14 that sit on a sheet are checked; every other object yields null
        // at once.
        if (imgObj == null || imgObj.getSheet() == null || imgObj.getObjectType() != 14)
            return null;

        DoorsRecord docSheet = imgObj.getSheet();
        if (docSheet != null) {
            // The slot (linkType, linkIndex) of the object's own record holds its link value; only
            // a ShapeLink value leads further.
            int source = imgObj.getLinkType(); // choice: the link category is the link type (79/80), the record row PasteLink2 reads with getLinkIndex
            int objId = imgObj.getLinkIndex();
            Object obj = docSheet.getValue(source, objId);
            if (obj instanceof ShapeLink) {
                ShapeLink link = (ShapeLink) obj;
                // The source must be open in the registry under the link's door name; a closed
                // source ends the lookup with null.
                DoorsDocument door = DocumentRegistry.getDoor(link.getDoorName());
                if (door == null)
                    return null;
                // The source document's link manager maps the ShapeLink back to the range handler
                // whose target is the chart.
                LinkHandler lHandler = door.getLinkManager().findRangeLink(link,
                        false);
                if (lHandler == null)
                    return null;
                Object o = lHandler.getTarget();
                // The target may be an object whose editor is a chart or the chart itself; any
                // other target gives null.
                if (o instanceof EditableObject
                        && ((EditableObject) o).getEditor() instanceof ChartElement) {
                    return (ChartElement) ((EditableObject) o).getEditor();
                }
                if (o instanceof ChartElement) {
                    return (ChartElement) o;
                }
                return null;
            }
        }
        return null;
    }
	
	public static void removeLinkObject(EditableObject object) {
        // Nothing changes while LinkOptions reports that link editing is off, or for a null object
        // or an object without a sheet.
        if (object == null || !LinkOptions.isLinkEditable())
            return;

        DoorsRecord sheet = object.getSheet();
        if (sheet == null)
            return;

        // Only a ShapeLinkAction stored at the object's link slot is detached from the owner's
        // link manager; other values stay in place.
        Object oLink = sheet.getValue(object.getLinkType(),
                object.getLinkIndex());
        if (oLink instanceof ShapeLinkAction) {
            sheet.getOwner().getLinkManager()
                    .detachNode((ShapeLinkAction) oLink);
        }
    }
	
	public static void removeLinkMark(SolidObjectEditor editor) {
        if (editor != null) {
            Object o = editor.getSolidObject();
            // The editor's solid object is cast to EditableObject, so it must be one (or null) for
            // this call to work.
            removeLinkObject((EditableObject) o);
        }
    }

    /**
     * 删除sheet中指向该对象的链接标记
     */
    public static void removeLinkMarks(final CellState state) {
        final int categoryLink = 80;
        final DoorsRecord sheet = state.getSheet(); // choice: the record of the cell state's page (its holder's record)
        // The marker count for row 80 is read once before the loop, and every slot up to that
        // count is checked.
        final int count = sheet.rowLength(categoryLink);
        for (int i = 0; i < count; i++) {
            final Object object = sheet.getValue(categoryLink, i);
            if (object != null && object instanceof ShapeLinkAction) {
                ShapeLinkAction ref = (ShapeLinkAction) object;

                // A marker is detached only when it has type 11 and its index equals the cell
                // state's id, so markers of other cells remain.
                if (ref.getType() == 11
                        && ref.getIndex() == state.getId()) {
                    sheet.getOwner().getLinkManager()
                            .detachNode(ref);
                }
            }
        }
    }

    /**
     * 根据保存信息设置链接区域的文本
     */
    public static void applyLinkText(SheetViewport rangeValue,
            DocumentSaver saver) {
        DoorsRecord sheet = saver.getSheet();
        int[] ids = saver.getLinkIds();
        if (sheet == null || ids == null)
            return;

        // A range whose sheet index appears in the saver's link ids has its text cleared;
        // otherwise only an empty text is filled with the saved link text. Example: ids {3, 5} and
        // range sheet 5 give ""; sheet 4 with text "" gets saver.getLinkText(); non-empty or null
        // text stays.
        if (PasteLinkUtil.containsLinkId(rangeValue, ids)) {
            rangeValue.setText("");
        } else if (rangeValue.getText() != null
                && rangeValue.getText().equals("")) {
            String linkText = saver.getLinkText();
            rangeValue.setText(linkText);
        }
    }

    public static void validateLink(FileLink link) {
        if (link == null)
            return;
        final DoorsRecord doc = link.getDocument(); // choice: the link's holder record is the record the link was made for (FileLink.setDocument)
        if (doc == null)
            return;

        // The link's holder record is read at row 79 and the link's index; only a DocLink value is
        // checked and reset.
        Object o = doc.getValue(79, link
                .getLinkIndex());
        if (o instanceof DocLink) {
            DocLink docLink = (DocLink) o;

            // With a file path set, the source is loaded through loadDoor (which also probes the
            // file) and must contain the link's sheet; otherwise warning w10705 is shown on the UI
            // thread and the state is left as it was.
            if (docLink.getFilePath() != null) {
                DoorsDocument document = loadDoor(docLink.getFilePath());
                if (document == null) {
                    MessageDialog.showOnUiThread("w10705");
                    return;
                }

                Object o1 = document.getSheet(docLink.getSheetIndex());
                if (o1 == null) {
                    MessageDialog.showOnUiThread("w10705");
                    return;
                }
            }

            // Reached when both checks pass or when the DocLink has no file path; the state is
            // then set to 0.
            docLink.setState(0);
        }
    }
    
    public static void setLinkPosition(LinkBase link, int[] poss) {
        // Only an array of exactly two entries is taken, read as row then column; any other length
        // leaves the link unchanged.
        if (poss == null || poss.length != 2)
            return;
        link.setRowIndex(poss[0]);
        link.setColumnIndex(poss[1]);
    }

    /**
     * 用新的文本替换链接单元格
     */
    private static void replaceLinkCell(DoorsDocument target, LinkBase link,
            DoorsRecord record, String text) {
        // The cells are read from the link's own document's link sheet, while the handler comes
        // from the target document's link manager.
        DoorsRecord linkCells = link.getDoor().getLinkManager().getSheet();
        LinkHandler handler = target.getLinkManager().findRangeLink(
                link, false);
        CellRef ref;
        if (handler == null)
            return;

        // The cell at the handler's row and column is rewritten into the record with the new text,
        // keeping its shapeId, row and index.
        ref = (CellRef) linkCells.getCell(handler.getRow(),
                handler.getColumn());
        if (ref == null)
            return;

        CellRef newRef = new CellRef(text, ref.getShapeId(), // choice: the reference's sheet id sits in its shapeId slot
                ref.getRow(), ref.getIndex());
        record.setCell(handler.getRow(), handler.getColumn(), newRef);

        // The cell at the link's own row and column is then added at the end of the record's
        // handler row. The count is read after the first write, so with 3 columns in that row the
        // new reference lands at column 3.
        ref = (CellRef) linkCells.getCell(link.getRow(), link.getColumn());
        if (ref == null)
            return;

        int i = record.getColumnCount(handler.getRow());

        newRef = new CellRef(text, link.getSheetIndex(), ref
                .getRow(), ref.getIndex());
        record.setCell(handler.getRow(), i, newRef);
    }

    /**
     * 在链接单元格中追加新单元格，并记录到目标sheet
     */
    private static void updateLinkCell(DoorsDocument target, LinkBase link,
            DoorsRecord record, String source) {
        SheetLinkEditor manager = target.getLinkManager();
        if (manager == null)
            return;
        DoorsRecord linkCells = manager.getSheet();
        LinkHandler handler = manager.findRangeLink(link, false);
        if (handler == null)
            return;
        CellRef ref = (CellRef) linkCells.getCell(link.getRow(), link.getColumn());
        // The column count of the handler row is the slot for the appended reference. Example: 4
        // entries in that row put the new CellRef at column 4.
        int index = linkCells.getColumnCount(handler.getRow());
        if (ref == null)
            return;
        CellRef newRef = new CellRef(source, link.getSheetIndex(),
                ref.getRow(), ref.getIndex());
        linkCells.setCell(handler.getRow(), index, newRef);
        // The appended column index is stored as the link's row index; addLinkCell then counts the
        // door name in the destination record.
        link.setRowIndex(index);
        addLinkCell(link, record, source);
    }

    /**
     * 粘贴链接单元格，源文档未打开时只记录链接文本
     */
    public static void pasteLinkCell(LinkBase link, DocumentSaver saver) {
        DoorsRecord dest = saver.getSheet();
        String textFrom = saver.getText();

        int[] poss = saver.getLinkIds();
        // The source is looked up with display false, so no file probe runs for this lookup.
        DoorsDocument source = PasteLinkUtil.loadDoor(link.getDoorName(), false);

        if (dest == null || textFrom == null || poss == null)
            return;
        // If the source document is not open, only the door name usage counter in the destination
        // is updated.
        if (source == null) {
            addLinkCell(link, dest, textFrom);
            return;
        }
        // If the sheet index referenced by the link's cell is one of the saver's link ids, the
        // existing cells are replaced; otherwise a new cell is appended.
        boolean chkPos = PasteLinkUtil.checkLinkPosition(link, poss);
        if (chkPos) {
            replaceLinkCell(source, link, dest, textFrom);
        } else {
            updateLinkCell(source, link, dest, textFrom);
        }
    }

    private static void addLinkCell(LinkBase link, DoorsRecord dest,
            String textFrom) {
        String linkText = link.getDoorName();
        boolean isFind = false;
        // Row 1 of dest holds door names and row 2 holds a matching Integer count per column.
        // Example: names [a, b] with counts [2, 1] and door name b give counts [2, 2] and column
        // 1; an unknown name c is written at column 2 with count 1.
        int count = dest.getColumnCount(1);
        int i;
        int valueIndex = -1;
        for (i = 0; i < count; i++) {
            if (dest.getCell(1, i).equals(
                    linkText)) {
                Object o = dest.getCell(2, i);
                // A matching name whose count is not an Integer is passed over and the scan goes
                // on, so such a name can be added again at the end.
                if (o instanceof Integer) {
                    dest.setCell(2, i,
                            ((Integer) o).intValue() + 1);
                    isFind = true;
                    valueIndex = i;
                    break;
                }
            }
        }
        if (!isFind) {
            dest.setCell(1, count, linkText);
            dest.setCell(2, count, 1);
            valueIndex = count;
        }

        // The link remembers which column of dest counts its door name.
        link.setColumnIndex(valueIndex);
    }

    /**
     * 判断除current外打开的文档中是否有含链接的文档
     */
    public static boolean hasOtherLinkedDoor(DoorsDocument current) {
        Vector doors = DocumentRegistry.getVisibleBinders();
        if (doors == null || doors.size() <= 0)
            return false;

        for (int i = 0; i < doors.size(); i++) {
            // Documents are compared by identity, so a null current makes any open document with
            // links count.
            if (doors.get(i) != current
                    && ((DoorsDocument) doors.get(i)).getLinkManager().hasLinks()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasOtherLinkedDoor() {
        return hasOtherLinkedDoor(null);
    }

    /**
     * Whether the document's aux sheet holds a link of the given kind (9 a linked range) in its
     * link column 80, where the link handlers keep their slots (see LinkRangeHandler.hasMarkerFor).
     */
    public static boolean hasLinkObjects(Document2 doc, int kind) {
        DoorsRecord aux = doc != null ? doc.getAuxSheet() : null;
        if (aux == null) {
            return false;
        }
        int count = aux.rowLength(80);
        for (int i = 0; i < count; i++) {
            // Entries of row 80 that are not LinkHandler values are skipped; a null document or
            // auxiliary sheet gives false.
            Object obj = aux.getObject(80, i);
            if (obj instanceof LinkHandler && ((LinkHandler) obj).getLinkKind() == kind) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkSheetLink(DoorsRecord sheet) {
        // Validation runs only for a record that has an owner; the return value is false in both
        // cases.
        if ((sheet != null ? sheet.getOwner() : null) != null) {
            sheet.validate();
        }
        return false;
    }

    /**
     * 把对象绘制成图像
     */
    public static com.android.a.a.e.e renderToImage(Canvas canvas,
            EditableObject editableObj, SolidObjectEditor editor,
            boolean clipTable) {
        STWord sWord = null;
        if (editableObj == null)
            return null;

        // The clip path is cleared so that the whole object is drawn.
        editableObj.setClipPath((com.android.a.a.d.p) null);

        // Size is taken as an absolute whole-pixel value plus one pixel; zero or negative sizes
        // become 1. Example: width 120.7 gives 121, width -30 gives 31, width 0 gives 1.
        int w = (int) editableObj.getWidth();
        w = Math.abs(w);
        int h = (int) editableObj.getHeight();
        h = Math.abs(h);
        if (w <= 0)
            w = 1;
        else
            w = w + 1;

        if (h <= 0)
            h = 1;
        else
            h = h + 1;

        // The offset moves the object's top-left corner to the bitmap origin. Example: centre
        // (200, 150) with size 100 x 50 gives offset (-150, -125).
        com.android.a.a.d.n dpRight = editableObj.getCenterPoint(1.0, 1.0, null);
        com.android.a.a.ac offset = new com.android.a.a.ac(-(int) (dpRight.getX() - editableObj
                .getWidth() / 2.0F), -(int) (dpRight.getY() - editableObj
                .getHeight() / 2.0F));

        // Width is capped at 10000 pixels and height at 100000 pixels; the two caps differ.
        if (w > 10000)
            w = 10000;
        if (h > 100000)
            h = 100000;

        com.android.a.a.e.e bitmap = new com.android.a.a.e.e(w, h, 2);
        com.android.a.a.q g = (com.android.a.a.q) bitmap.getGraphics();

        com.android.a.a.d_2.clear(g, 0, 0, w, h);
        // The original editor is saved and put back by setLinkedEditor at the end, after a
        // replacement editor has been used for drawing.
        final SolidObjectEditor oldEditor = editableObj.getEditor();
        if (editor != null) {
            editableObj.setLinkedEditor(editor);
        }
        // The fill and line fill flags are read before being turned off so they can be restored
        // after drawing.
        final boolean oldEnabled1 = FillAttrKit.isFilled(editableObj.getAttributes(),
                editableObj.getTypeCodeB(), editableObj.getFillAttr());
        final boolean oldEnabled2 = FillAttrKit.isFilled(editableObj.getAttributes(),
                editableObj.getTypeCodeB(), editableObj.getAuxType());
        SolidObjectEditor rendedEditor = editableObj.getEditor();
        // Non-chart content is drawn without fill and line. A chart is made editable, and a linked
        // chart takes state and sheet data from the chart editor passed in.
        if (!(rendedEditor instanceof ChartElement)) {
            // 绘制时暂时去掉填充和线条
            editableObj
                    .setFillAttr(FillAttrKit.setFillFlag(editableObj
                            .getAttributes(), editableObj.getTypeCodeB(), editableObj
                            .getFillAttr(), false));
            editableObj.setLineFillIndex(FillAttrKit
                    .setFillFlag(editableObj.getAttributes(), editableObj
                            .getTypeCodeB(), editableObj.getAuxType(), false));
        } else {
            ((ChartElement) rendedEditor).setEditable(true);
            if (editableObj.isLinked()
                    && editableObj.getEditor() instanceof ChartElement
                    && editor instanceof ChartElement) {
                ChartElement srcElement = (ChartElement) editor;
                ChartElement dstElement = (ChartElement) editableObj
                        .getEditor();
                dstElement.setState(srcElement.getState());
                dstElement.setSheet(srcElement.getSheetData());
            }
        }

        // The rotation is saved and set to zero so the image is drawn unrotated; the rotation is
        // restored after drawing.
        float angle = editableObj.getRotationAngle();
        editableObj.setAngle(0.0F);
        editableObj.setEffectAttr(ShadowHelper.setEnabled(editableObj.getAttributes(),
                editableObj.getEffectAttrType(), editableObj.getEffectAttr(), false));

        // The link-drawn flag in LinkOptions is set only for the duration of the draw calls.
        LinkOptions.setLinkDrawn(true);
        SolidObjectEditor solidObj = editableObj.getEditor();
        boolean needPauseLayout;
        // For text content (type 7), the layout manager's pause state is saved and layout is
        // paused during drawing, then the saved state is restored.
        if (solidObj != null
                && solidObj
                        .getContentType() == 7
                && (sWord = ((TextEditor) solidObj).getEWord()) != null) {
            needPauseLayout = sWord.getAWManager().isLayoutPaused();
            sWord.getAWManager().setLayoutPaused(true);
        } else {
            needPauseLayout = false;
        }

        // clipTable selects the shorter draw overload; otherwise the longer overload is called
        // with 0, 0 and false.
        if (clipTable) {
            editableObj.draw(g, 1.0, 1.0, offset, true, false);
        } else {
            editableObj.draw(g, 1.0, 1.0, offset, true, false, 0, 0,
                    false);
        }

        if (sWord != null) {
            sWord.getAWManager().setLayoutPaused(needPauseLayout);
        }
        LinkOptions.setLinkDrawn(false);

        // The flags saved before drawing are restored to the fill and line fill attributes.
        editableObj
                .setFillAttr(FillAttrKit.setFillFlag(editableObj.getAttributes(), editableObj
                        .getTypeCodeB(), editableObj.getFillAttr(), oldEnabled1));
        editableObj
                .setLineFillIndex(FillAttrKit.setFillFlag(editableObj.getAttributes(), editableObj
                        .getTypeCodeB(), editableObj.getAuxType(), oldEnabled2));
        editableObj.setAngle(angle);
        editableObj.setLinkedEditor(oldEditor);

        return bitmap;
    }

    /**
     * 根据剪贴板内容生成粘贴用的超链接
     */
    public static FileLink buildPasteLink(DoorsRecord doors,
            ClipItem item) {
        FileLink link1 = new FileLink();

        // The link is bound to the record passed in before that variable may be replaced by the
        // clip source's sheet.
        link1.setDocument(doors);
        if (item == null) {
            // With no item given, the clipboard's clip is used; if that is also null, the link is
            // returned with only its document set.
            item = ClipBoard.getClip();
        }

        if (item == null) {
            return link1;
        }

        // When the clip's source document is open and has a workbook, the sheet of the clip's
        // selection replaces the record passed in.
        DoorsDocument document = DocumentRegistry.getDoor(item
                .getTitle());
        if (document != null && document.getWorkBook() != null) {
            doors = document.getWorkBook()
                    .getDoorsSheet(item.getSelection());
        }

        int type = item.getContentType();

        // 单元格
        if (type == 0) {

            int performType = item.getOwner().getType();

            ContentHolder holder;
            // Cell content defaults to a single space. Only when the owner type is 0 is the text
            // read as the range text of the four Integers at holder contents 0 to 3.
            String txt = " ";
            if (performType == 0) {
                holder = item.getOwner();
                
                txt = ((SheetView) doors.getModel()).getRangeText(
                        ((Integer) holder.getContent(0)).intValue(),
                        ((Integer) holder.getContent(1)).intValue(),
                        ((Integer) holder.getContent(2)).intValue(),
                        ((Integer) holder.getContent(3)).intValue());
            }
            link1.setLinkType(0);
            link1.setDisplayName(txt); // choice: text slot 1 is the link's display text
            link1.setCategory(0);
        }
        // 表
        else if (type == 1) {
            // Table content finds the source document through getDocumentByLink and passes code 13
            // with the document, item and link to the app type 1 shape handler.
            Document2 doc2 = null;
            doc2 = getDocumentByLink(item.getTitle(), item.getSelection());
            link1.setLinkType(1);
            link1.setFlags(doc2.getSysSheet().getSheetIndex()); // choice: a document link's target sheet id is key 16166 (first-commit HyperlinkHandler.wpGoto reads it with getFlags; createHyperlink's setTargetId is setFlags)
            link1.resetWidth(2); // choice: setTargetType is resetWidth, as at the first-commit setTargetType calls of HtmlWorkbookImporter.createHyperlink
            LinkHandler2 handler = getLinkShapeHandler(1);
            if (handler != null) {
                handler.handleLinkShape(13, doc2, item, link1);
            }
        }
        // 页眉页脚
        else if (type == 2) {

            // Header/footer content is filled in only when the owner type is 2: display name from
            // content 20, position from content 19, source sheet from the selection and flags 7.
            if (item.getOwner().getType() == 2) {
                ContentHolder holder = item.getOwner();
                link1.setLinkType(2);
                link1
                        .setDisplayName(
                                (String) holder
                                        .getContent(20));
                link1.setOffset(0);
                link1.setPosition(((Integer) holder
                        .getContent(19))
                        .intValue());
                link1.setSourceSheet(item.getSelection());
                link1.setFlags(7);
            }
        }

        // Every link built here gets the same fixed text as title and tooltip, even for content
        // types without other settings.
        link1.setTitle("粘贴为超链接");
        link1.setTooltip("粘贴为超链接"); // choice: the description is the link's screen tip
        return link1;
    }

    public static boolean isSameLinkSource(ClipItem item, String livingDoor) {
        // A missing item counts as the same source; a different title does not.
        if (item == null) {
            return true;
        }
        if (!livingDoor.equals(item.getTitle())) {
            return false;
        }

        // An owner of type 1 with range type 0 is never the same source; otherwise the answer is
        // true only when the item carries no link data.
        if (item.getOwner().getType() == 1) {
            if (item.getRangeType() == 0)
                // 复制sheet
                return false;
        }

        return item.getLinkData() == null;
    }

    /**
     * 粘贴链接到sheet中
     */
    public static Edit pasteLinkObject(Canvas c, DoorsRecord sysSheet, EditorController mediator, SheetViewport rangeValue) {
    	// Sheet index 265537 selects the picture path; any other sheet gets a live range link
    	// built from the range's book and sheet.
    	if (sysSheet.getSheetIndex() == 265537) { // choice: the sheet's index is the record's own getSheetIndex (getModel is the owning document)
            // Solid object 0 of the mediator takes the range as a temporary editor so it can be
            // sized and rendered, and is then detached before the object is added.
            EditableObject object = mediator.getSolidObject(0);
            object.setLinkedEditor((SolidObjectEditor) rangeValue);
            object.setSize((float) rangeValue.getWidth(),
                    (float) rangeValue.getHeight());
            
            applyLinkImage(c, object, null, true);
            object.setLinkedEditor((SolidObjectEditor) null);

            Edit edit = mediator.addObject(object);
            // Selection, view change and model call 13 happen only for app type 0; other app types
            // just get the Edit.
            if (mediator.getAppType() == 0) {
                // 设置sheet中选中
                mediator.select(object, true, false, true);
                mediator.getView().setChanged(true);

                PivotModel pivotModel = MainApp
                        .getInstance().getActiveTable();
                // With an active pivot model, call 13 gets the object's z-order and the difference
                // between the point from pivot value 54 and the object's x and y; without one it
                // gets 100, 100.
                if (pivotModel != null) {
                    int range[] = new int[] { 0,
                            (Integer) pivotModel.getPivotValue(8, null),
                            (Integer) pivotModel.getPivotValue(10, null),
                            1 };
                    com.android.a.a.ae matched = (com.android.a.a.ae) pivotModel
                            .getPivotValue(54, range);
                    mediator.getModel().call(
                            13,
                            new float[] {
                                    object.getZOrder(),
                                    matched.a - object.getX(),
                                    matched.b - object.getY() });

                } else {
                    mediator.getModel().call(
                            13,
                            new float[] {
                                    object.getZOrder(),
                                    100.0F,
                                    100.0F });
                }
            }
            return edit;
            
        } else {
            DoorsDocument door = DocumentRegistry.getDoor(rangeValue
                    .getBookName());
            // A closed book or a book without a workbook returns null with nothing pasted.
            if (door != null) {
                if (door.getWorkBook() != null) {
                    Workbook book = door.getWorkBook();
                    LinkHandler link = book.getLinkManager().buildLinkHandle( // choice: createLink -> buildLinkHandle: the link factory's member that takes (book, sheet, start row/col, end row/col, type) and returns the LinkHandler of that range (reuses a matching CellRangeLink, else builds one)
                            rangeValue.getBookName(),
                            rangeValue.getSheetIndex(),
                            rangeValue.getStartRow(),
                            rangeValue.getStartColumn(),
                            rangeValue.getEndRow(),
                            rangeValue.getEndColumn(),
                            9);
                    // No handler, or a handler on row 0, returns null with nothing pasted.
                    if (link == null
                            || link.getRow() == 0) {
                        return null;
                    }
                    link.setLinkType(9); // choice: the kind a cell link's getLinkKind reads (9 a range, see CellLink.setType)
                    // The range is published in LinkOptions only for the duration of pasteLink and
                    // cleared afterwards.
                    LinkOptions.setLinkSheet(rangeValue);
                    Edit edit = sysSheet.getOwner().getLinkQuery().pasteLink(sysSheet, mediator, mediator, link, -1L, null); // choice: getLinkEditor().insertLink -> getLinkQuery().pasteLink: the document's PasteLink2 member of this exact form (record, target and source controllers, LinkHandler, position, message) that pastes the linked content and returns its Edit; SheetLinkEditor has no such member
                    LinkOptions.setLinkSheet(null);
                    
                    return edit;
                }
            }
        }
        return null;
    }

    /**
     * 粘贴剪贴板中的链接区域到编辑器中
     */
    public static Edit pasteLinkRange(Canvas canvas, ClipItem clipItem,
            EditorController mediator, SheetViewport rangeValue, DoorsRecord sysSheet) {
        Edit edit = null;
        if (clipItem != null && mediator != null && rangeValue != null) {
            int category = CellRangeUtils.findCategory(clipItem.getSelection());
            // Sheet index 265537 and selection categories 23 and 24 take the picture path below;
            // all other cases paste a live range link and return its Edit.
            if (sysSheet.getSheetIndex() != 265537 && category != 23 && category != 24) {
                DoorsDocument door = DocumentRegistry.getDoor(clipItem.getTitle());
                if (door != null) {
                    // Unlike pasteLinkObject, the link is built from the source document's file
                    // path and the clip selection, and the handler row is not checked.
                    LinkHandler link = door.getWorkBook().getLinkManager().buildLinkHandle( // choice: createLink -> buildLinkHandle: the link factory's member that takes (book, sheet, start row/col, end row/col, type) and returns the LinkHandler of that range (reuses a matching CellRangeLink, else builds one)
                            door.getFilePath(), clipItem.getSelection(),
                            rangeValue.getStartRow(), rangeValue.getStartColumn(),
                            rangeValue.getEndRow(), rangeValue.getEndColumn(), 9);
                    edit = sysSheet.getOwner().getLinkQuery().pasteLink(sysSheet, mediator, mediator, link, -1L, null); // choice: getLinkEditor().insertLink -> getLinkQuery().pasteLink: the document's PasteLink2 member of this exact form (record, target and source controllers, LinkHandler, position, message) that pastes the linked content and returns its Edit; SheetLinkEditor has no such member
                }
                // A closed source document returns null here without falling through to the
                // picture path.
                return edit;
            }
            // Picture path: the same temporary editor, size, render and detach steps as in
            // pasteLinkObject, then the object is added.
            EditableObject object = mediator.getSolidObject(0);
            object.setLinkedEditor((SolidObjectEditor) rangeValue);
            object.setSize((float) rangeValue.getWidth(),
                    (float) rangeValue.getHeight());
            applyLinkImage(canvas, object, null, true);
            object.setLinkedEditor((SolidObjectEditor) null);
            edit = mediator.addObject(object);
        }
        return edit;
    }

    /**
     * 把obj1的图表复制给obj2，并在两个对象之间建立链接
     */
    public static Edit connectLinkObjects(Canvas c, EditableObject obj1,
            EditableObject obj2, com.android.a.a.e.e image) {
        ChartElement placedEdit = null;
        if (obj1 == null || obj2 == null)
            return null;
        // The marker is tied to obj1's sheet and id and the ShapeLink to obj2's; both use kind 3.
        ShapeLinkAction sLink = new ShapeLinkAction(obj1.getSheet(), obj1
                .getId(), 3);
        ShapeLink dLink = new ShapeLink(obj2.getSheet(), obj2.getId(),
                3);
        // obj2's type and editor are read before any change so the undo command can restore them.
        int linkNumber = obj2.getObjectType();
        SolidObjectEditor edit2 = obj2.getEditor();
        SolidObjectEditor edit1 = obj1.getEditor();
        // Only a chart source is copied. The clone's view is applied to the clone and handed back
        // to the source, so both charts share one context.
        if (edit1 instanceof ChartElement) {
            ChartElement linkEdit = (ChartElement) edit1;
            placedEdit = linkEdit.cloneElement();
            ChartContext context = placedEdit.getView();
            placedEdit.applyContext(context);
            linkEdit.setView(context);
            // A given image with shape kind 1 makes obj2 a picture sized to the image; otherwise
            // obj2 takes the cloned chart as its editor.
            if (image != null && obj2.getShapeKind() == 1) {
                obj2.setSize((float) image.getWidth(), (float) image
                        .getHeight());
                applyLinkImage(c, obj2, image, false);
            } else {
                obj2.setEditor((SolidObjectEditor) placedEdit);
            }
        }

        CompoundEdit edit = new CompoundEdit();
        DoorsRecord targetSheet = obj2.getSheet();
        // The attach edit is added only when obj2 sits on a sheet.
        if (targetSheet != null) {
            Edit edit0 = targetSheet
                    .getOwner()
                    .getLinkQuery()
                    .attachLinkToShape(targetSheet, sLink, dLink, obj1, obj2); // choice: getLinkEditor().connect -> getLinkQuery().attachLinkToShape: PasteLink2's member (record, source LinkHandler, ShapeLink, source and destination objects) that ties the shape link between the two objects (ShapeLinkAction is a LinkHandler)
            edit.addEdit(edit0);
        }
        // The undo command records obj2, its old editor, the new chart (null for a non-chart
        // source), the old and new object types, -1, 79 and false.
        Edit edit3 = new LinkUndoCommand(obj2, edit2, placedEdit, linkNumber, obj2
                .getObjectType(), -1, 79, false);
        edit.addEdit(edit3);
        // end closes the compound edit so it is returned as one finished unit.
        edit.end();
        return edit;
    }
    
    public static void updateClipState(ClipItem item) {
		// A null item passes false to setSkipFlag.
		if (item == null)
			setSkipFlag(false);
		else {
			// A pending item only has its pending mark cleared and false passed to setSkipFlag;
			// none of the other flag calls run.
			if (item.isPending()) {
				item.setPending(false);
				setSkipFlag(false);
			} else {
				boolean all = item.isWholeSheet();// 复制整个sheet
				int[][][] scopes = item.getTableData(); // choice: the copied areas are the item's table data (int[][][])
				// Only whole-sheet copies whose owner type is 2 look at the holder type; every
				// other item passes its whole-sheet value to setSkipFlag.
				if (all && item.getOwner().getType() == 2) {
					ContentHolder holder = item.getOwner();
					// Holder type 7 passes true unless the first table entry holds more than one
					// area. Example: scopes[0] with two entries passes false.
					if (holder.isType(7)) {
						all = true;
						if (scopes != null && scopes[0].length > 1) {
							all = false;
						}
						setSkipFlag(all);
					}
					else if (holder.isType(8)) {
						// Holder type 8 passes the whole-sheet value to setIdleFlag and false to
						// setHoldFlag instead of calling setSkipFlag.
						setIdleFlag(all);
						setHoldFlag(false);
					} else {
						setSkipFlag(all);
					}
				} else {
					setSkipFlag(all);
				}
				// For a whole-sheet copy that has link data or is not editable, false is also
				// passed to setHoldFlag.
				if (all
						&& (item.getLinkData() != null || !item
								.isEditable()))
					setHoldFlag(false);
			}
		}
	}
	
	public static ViewController getLinkShapeInfo(EditableObject object) {
		if (object == null)
			return null;

		DoorsRecord sheet = object.getSheet();
		if (sheet != null) {
			// Code 9 is sent to the app type 2 shape handler with the sheet and object, and the
			// result is cast to ViewController.
			LinkHandler2 handler = getLinkShapeHandler(2);
			if (handler != null)
				return (ViewController) handler
						.handleLinkShape(9, sheet, object);
		}

		return null;
	}
	
	public static void setSkipFlag(boolean flag) {}
	
	public static boolean checkLinkShape(LinkHandler linkHandler,
            EditorController mediator) {
        boolean flag = true;
        // Only type 11 handlers in an app type 2 mediator ask shape handler code 15; every other
        // case answers true.
        if (linkHandler.getType() == 11) {
            if (mediator.getAppType() == 2) {
                LinkHandler2 linkHandler2 = getLinkShapeHandler(2);
                if (linkHandler2 != null)
                    flag = (Boolean)linkHandler2.handleLinkShape(
                            15, linkHandler, mediator);
            }

        }
        return flag;
    }
	
	public static boolean isPlainLink(Object obj) {
		if (obj instanceof DocLink) {
			int type = ((DocLink) obj).getType();
			// Only a DocLink counts, and only when its type is neither 6 nor 7.
			if (type != 7 && type != 6) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断对象是否为链接标记
	 */
	public static boolean isLinkMarker(Object obj) {
		if (obj instanceof Link) {
			int type = ((Link) obj).getType();
			// Links of types 3, 11 and 9 are markers; any other type or non-Link object is not.
			if (type == 3
					|| type == 11
					|| type == 9) {
				return true;
			}
		}
		return false;
	}

	public static boolean isValidLinkObject(EditableObject object) {
		if (object != null && object.getLinkType() == 79) {
			int val = object.getLinkIndex();
			// Index 0 and Integer.MAX_VALUE are rejected along with negative indexes.
			return val > 0 && val != Integer.MAX_VALUE;
		}

		return false;
	}

	/**
	 * 判断一个OBJECT是不是从wordart转来的对象
	 */
	public static boolean isWordArtObject(EditableObject object) {
		if (object == null)
			return false;

		// Link type 79 never counts. Otherwise the object must have link type 80 or index 0 or
		// Integer.MAX_VALUE, and then be of object type 3 or have a text editor (content type 7).
		if (object.getLinkType() != 79) {
			if (object.getLinkType() == 80
					|| object.getLinkIndex() == Integer.MAX_VALUE
					|| object.getLinkIndex() == 0) {
				// && binds tighter than ||, so the editor null check only guards the content type
				// test.
				if (object.getObjectType() == 3
						|| object.getEditor() != null
								&& object.getEditor()
										.getContentType() == 7)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据文档名和sheet索引得到对应的文本编辑器
	 */
	public static STWord getWord(String doorName, int sheetIndex) {
		// Delegates with position 0 and word type -1.
		return getWordForLink(doorName, sheetIndex, 0L, -1);
	}
	
	/**
	 * 根据文档名、sheet索引和位置得到对应的文本编辑器
	 */
	public static STWord getWordForLink(String doorName, int sheetIndex,
			long pos, int wordType) {
		if (doorName == null)
			return null;

		STWord sWord = null;
		// The sheet index's category selects a spreadsheet editor (0), a pending text editor (1)
		// or a presentation editor (2); any other category returns null.
		int category = CellRangeUtils.findCategory(sheetIndex);
		if (category == 0) {
			DoorsDocument door = DocumentRegistry
					.getDoor(doorName);
			if (door == null) {
				return null;
			}
			DoorsRecord sheet = door.getSheet(sheetIndex); // choice: the sheet index is a sheet id (its category comes from the id ranges), looked up by DoorsSheets.getSheet
			if (sheet == null) {
				return null;
			}
			sWord = ContentTypeUtil.getManager().getTextEditor(
					sheet, 12);
		} else if (category == 1) {
			// Category 1 searches pendingWords newest first. Entries without a document, sys sheet
			// or owner are removed during the search, and a match needs both the sheet index and
			// the owner's file path.
			Vector arr = pendingWords;
			if (arr == null || arr.size() <= 0) {
				return null;
			}
			for (int i = pendingWords.size() - 1; i >= 0; i--) {
				STWord text = pendingWords.get(i);
				DoorsRecord newSheet = null;
				if (text == null
						|| text.getDocument() == null
						|| (newSheet = text
								.getDocument()
								.getSysSheet()) == null
						|| newSheet.getOwner() == null) {
					pendingWords.remove(i);
					continue;
				}
				if (newSheet.getSheetIndex() == sheetIndex
						&& doorName.equals(newSheet.getOwner()
								.getFilePath()))
					return text;
			}
		} else if (category == 2) {
			DoorsDocument doc = DocumentRegistry
					.getDoor(doorName);
			if (doc == null) {
				return null;
			}
			DoorsRecord sheet = doc.getSheet(sheetIndex);
			if (sheet == null) {
				return null;
			}
			// Category 2 first sends code 8 with the sheet and position to the app type 2 shape
			// handler, then needs a view with active text.
			LinkHandler2 linkHandler2 = getLinkShapeHandler(2);
			if (linkHandler2 != null) {
				linkHandler2.handleLinkShape(
						8, sheet,
						Long.valueOf(pos));
			}
			// choice: the view of a presentation record is the one ColorHelper.getViewController finds.
			ViewController view = ColorHelper.getViewController(sheet);
			if (view != null && view.getActiveText() != null) {
				// An area type of 0 for the position gives null instead of an editor.
				long emptyFlag = ContentTypeUtil.getAreaType(pos);
				if (emptyFlag == 0L)
					return null;

				sWord = ContentTypeUtil.getManager().getTextEditor(
						sheet, 14);
			}
		}
		return sWord;
	}

	public static Document2 getLinkedDocument(EditableObject object) {
		if (object == null)
			return null;
		DoorsRecord sheet = object.getSheet();
		if (sheet != null) {
			// The link is read from the parent sheet at row 79, not from the object's own record.
			Object link = sheet.getParentSheet().getValue(79, object.getLinkIndex());
			if (link instanceof DocLink) {
				LinkHandler handler = sheet.getOwner().getLinkManager().findRangeLink((DocLink) link, false);
				// Only a handler of link kind 1 leads to a document; it is resolved through its
				// door name and sheet index.
				if (handler != null && handler.getLinkKind() == 1) {
					return getDocumentByLink(handler.getDoorName(), handler.getSheetIndex());
				}
			}
		}
		return null;
	}

	public static Document2 getDocumentByLink(String doorName, int sheetIndex) {
		// Position 0 and word type -1 are used through getWord.
		STWord word = getWord(doorName, sheetIndex);
		return word == null ? null : word.getDocument();
	}

	public static Document2 getDocumentByLink(String doorName, int sheetIndex,
			long pos, int wordType) {
		STWord word = getWordForLink(doorName, sheetIndex, pos, wordType);
		return word == null ? null : word.getDocument();
	}
	
	/**
     * 从文字编辑状态下粘贴链接
     */
    public static void pasteLinkInWord(Canvas canvas,
            ClipItem clipItem, STWord word, int row,
            int column, long position) {
        if (clipItem == null)
            return;
        if (word == null)
            return;
        // 粘贴链接过程中不要触发AWMANAGER中的状态变化
        word.setPauseEvent(true);
        Document2 document = word.getDocument();
        int category = CellRangeUtils
                .findCategory(clipItem.getSelection());

        EditableObject editableObject = PasteLinkUtil.getActiveEditingObject();
        int currentLinkType = editableObject == null ? -1
                : editableObject.getObjectType();

        // The picture path is taken for sheet index 265537, selection categories 23 and 24, or
        // when the object being edited has type 10 or 23.
        if (document.getSysSheet().getSheetIndex() == 265537
                || category == 23
                || category == 24
                || currentLinkType == 10
                || currentLinkType == 23) {
            EditableObject solidObject = word.getMediator().getSolidObject(0);
            // The range object is created by reflection with the clip title and selection and the
            // same row and column as both start and end, so it covers one cell.
            SheetViewport range = (SheetViewport) ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.RangeObject", 
            		new Object[]{clipItem.getTitle(), Integer
                    .valueOf(clipItem.getSelection()),
            		Integer.valueOf(row),
            		Integer.valueOf(column),
            		Integer.valueOf(row),
            		Integer.valueOf(column)});
            
            solidObject.setLinkedEditor((SolidObjectEditor) range);
            solidObject.setSize((float) range.getWidth(),
                    (float) range.getHeight());

            applyLinkImage(canvas, solidObject, null, true);

            solidObject.setLinkedEditor((SolidObjectEditor) null);
            // The picture is inserted into the text at the paste position with -1 as the second
            // argument.
            word.addWordArtObject(solidObject, -1, position);
        } else {
            // Links stay locked in LinkOptions while the handler is built and pasted.
            LinkOptions.setLinkLocked(true);
            DoorsDocument linkDoor = DocumentRegistry
                    .getDoor(clipItem.getTitle());
            if (linkDoor != null) {
                Workbook workbook = linkDoor
                        .getWorkBook();
                if (workbook != null) {
                    LinkHandler link = workbook
                            .getLinkManager().buildLinkHandle(linkDoor.getFilePath(), // choice: createLink -> buildLinkHandle: the link factory's member that takes (book, sheet, start row/col, end row/col, type) and returns the LinkHandler of that range (reuses a matching CellRangeLink, else builds one)
                                    clipItem.getSelection(), row, column,
                                    row, column,
                                    9);
                    DoorsRecord sheetItem = document
                            .getSysSheet();
                    // The owner is taken from the document's sys sheet, while the paste goes into
                    // its auxiliary sheet.
                    sheetItem.getOwner()
                            .getLinkQuery()
                            .pasteLink(document.getAuxSheet(), word.getMediator(), // choice: getLinkEditor().insertLink -> getLinkQuery().pasteLink: the document's PasteLink2 member of this exact form (record, target and source controllers, LinkHandler, position, message) that pastes the linked content and returns its Edit; SheetLinkEditor has no such member
                                    word.getMediator(), link, position, null);
                }
            }
            LinkOptions.setLinkLocked(false);
        }
        word.setPauseEvent(false);
    }

	/**
	 * 取得编辑器中正在编辑的文本对象
	 */
	public static EditableObject getEditingTextObject(EditorController mediator) {
		// Only while the view is editing, and only when the edited object's editor has content
		// type 7, is an object returned.
		if (mediator != null && mediator.getView() != null && mediator.getView().isEditing()) {
			EditableObject editObject = mediator.getView().getEditObject();
			if (editObject.getEditor() != null && editObject.getEditor().getContentType() == 7) {
				return editObject;
			}
		}
		return null;
	}

	public static EditableObject getActiveEditingObject() {
		return getEditingTextObject(MainApp.getInstance().getActiveMediator());
	}

	public static long getEditingObjectId() {
		EditableObject object = getActiveEditingObject();
		if (object != null) {
			return object.getId();
		}
		// -1 means no text object is being edited in the active mediator.
		return -1L;
	}

	/**
	 * Synchronized so the map is built once. Each app type's decoder is created by reflection on
	 * first request and then reused; other app types return null without being cached.
	 */
	public static synchronized LinkObjDecoder getLinkObjDecoder(int appType) {
		if (objDecoders == null) {
			objDecoders = new Hashtable<Integer, LinkObjDecoder>();
		}
		LinkObjDecoder decoder = objDecoders.get(appType);
		if (decoder == null) {
			if (appType == 0)
				decoder = (LinkObjDecoder) ReflectionHelper.createInstance("emo.ss.pastelink.SSLinkObjDecoder");
			else if (appType == 1)
				decoder = (LinkObjDecoder) ReflectionHelper.createInstance("emo.wp.pastelink.WPLinkObjDecoder");
			else if (appType == 2)
				decoder = (LinkObjDecoder) ReflectionHelper.createInstance("emo.pg.pastelink.PGLinkObjDecoder");
			else
				return null;
			objDecoders.put(appType, decoder);
		}
		return decoder;
	}

	/**
	 * Same lazy per-app-type cache as getLinkObjDecoder, for shape handlers.
	 */
	public static synchronized LinkHandler2 getLinkShapeHandler(int appType) {
		if (shapeHandlers == null) {
			shapeHandlers = new Hashtable<Integer, LinkHandler2>();
		}
		LinkHandler2 handler = shapeHandlers
				.get(appType);
		if (handler == null) {
			if (appType == 0)
				handler = (LinkHandler2) ReflectionHelper.createInstance("emo.ss.pastelink.SSLinkShapeHandler");
			else if (appType == 1)
				handler = (LinkHandler2) ReflectionHelper.createInstance("emo.wp.pastelink.WPLinkShapeHandler");
			else if (appType == 2)
				handler = (LinkHandler2) ReflectionHelper.createInstance("emo.pg.pastelink.PGLinkShapeHandler");
			else
				return null;
			shapeHandlers.put(appType, handler);
		}
		return handler;
	}

	public static boolean isSuppressed() {
		return suppressed;
	}

	public static void setSuppressed(boolean suppressed) {
		PasteLinkUtil.suppressed = suppressed;
	}

	/** Whether the link state is kept up to date: not while link handling is suppressed. */
	// choice: "enabled" is read as the opposite of the suppressed flag (setSuppressed).
	public static boolean isEnabled() {
		return !suppressed;
	}

	/** Whether any open document holds paste links, as the status update last found it. */
	private static boolean linked;

	/**
	 * Only written; the flag is not read by any shown code.
	 */
	public static void setLinked(boolean linked) {
		PasteLinkUtil.linked = linked;
	}
	
	public static void setCurrentLink(DocLink currentLink) {
		PasteLinkUtil.currentLink = currentLink;
	}
	
	public static void setSelectedObject(EditableObject selectedObject) {
		// Objects without a sheet or with a link type other than 79 are ignored, and the previous
		// selection stays.
		if (selectedObject != null && selectedObject.getSheet() != null
				&& selectedObject.getLinkType() == 79) {
			PasteLinkUtil.selectedObject = selectedObject;
			Object link = selectedObject.getSheet().getValue(
					PasteLinkUtil.selectedObject.getLinkType(),
					PasteLinkUtil.selectedObject.getLinkIndex());
			// A ShapeLink value becomes the current link, and the index of the object's id among
			// its pending ids becomes pasteOffset. Example: pending ids [12, 40, 7] and object id
			// 40 give offset 1. An id that is not found leaves the offset as it was.
			if (link instanceof ShapeLink) {
				ShapeLink shapeLink = (ShapeLink) link;
				setCurrentLink(shapeLink);
				Vector<Integer> vector = shapeLink.getPendingIds();
				if (vector != null && vector.size() > 0) {
					for (int i = 0; i < vector.size(); i++) {
						if (vector.get(i).intValue() == PasteLinkUtil.selectedObject.getId()) {
							PasteLinkUtil.setPasteOffset(i);
							return;
						}
					}
				}
			}
		}
	}
	
	public static void setPasteOffset(int pasteOffset) {
		PasteLinkUtil.pasteOffset = pasteOffset;
	}

	/**
	 * 收集所有打开文档中的链接，并记录当前链接的偏移
	 */
	public static DocLink[] getAllDocLinks() {
		Vector<DoorsDocument> doors = DocumentRegistry.getVisibleBinders();
		if (doors != null && doors.size() > 0) {
			Vector<DocLink> links = null;
			int offset = 0;
			// Documents are visited in the registry's visible order. offset adds up each link's
			// count, so the current link's selectedOffset is pasteOffset plus the counts of all
			// earlier links. Example: earlier counts 3 and 2 with pasteOffset 1 give 6.
			for (int i = 0; i < doors.size(); i++) {
				Vector<DocLink> docLinks = doors.get(i).getLinkManager().getDocLinks();
				if (docLinks != null && docLinks.size() > 0) {
					if (links == null) {
						links = new Vector<DocLink>();
					}
					for (int j = 0; j < docLinks.size(); j++) {
						if (docLinks.get(j).equals(currentLink)) {
							selectedOffset = pasteOffset + offset;
						}
						offset += docLinks.get(j).getCount();
						links.add(docLinks.get(j));
					}
				}
			}
			if (links != null && links.size() > 0) {
				DocLink[] result = new DocLink[links.size()];
				links.copyInto(result);
				return result;
			}
		}
		// null, not an empty array, is returned when no open document has links.
		return null;
	}
	
	public static EditorController getActiveMediator2(String docName,
			int sheetIndex) {
		EditorController mediator = null;
		MainApp mainapp = MainApp.getInstance();
		// Both arguments are ignored; the active mediator of the app is returned.
		mediator = mainapp.getActiveMediator();
		return mediator;
	}
	
	private static int getTxtRefCell(LinkBase linkBase) {
		DoorsDocument docTxt = linkBase.getDoor();
		
		if (docTxt == null) {
			return -1;
		}
		SheetLinkEditor cellLink = docTxt.getLinkManager();
		int refCell = linkBase.getRow();
		DoorsRecord cellsVec  = cellLink.getSheet();
		// The referenced cell is read at the link's row and column 1 of its document's link sheet;
		// -1 stands for no document or no cell.
		CellRef cell = (CellRef) cellsVec.getCell(refCell, 1);
		
        if (cell == null) {
            return -1;
        }

        return cell.getShapeId(); // choice: the sheet index sits in the shapeId slot (see CellRef.setSheetIndex)
	}
	
	public static void setHoldFlag(boolean flag) {}
	
	public static void setIdleFlag(boolean flag) {}
	
	public static Workbook getLinkSheet(final EditableObject launch) {
        if (launch == null)
            return null;
        DoorsRecord doorMe = launch.getSheet();
        if (doorMe != null) {
            // Only a ShapeLink at the object's link slot leads to a workbook, that of its source
            // document, and only when that document is open.
            Object abstractLink = doorMe
                    .getValue(launch.getLinkType(),
                            launch.getLinkIndex());
            if (abstractLink instanceof ShapeLink) {
                ShapeLink lnk = (ShapeLink) abstractLink;
                DoorsDocument doordest = DocumentRegistry
                        .getDoor(lnk.getDoorName());
                if (doordest == null)
                    return null;
                return doordest.getWorkBook();
            }
        }
        return null;
    }
	
	private static boolean checkLinkPosition(LinkBase link, int[] position) {
		if (position != null && position.length != 0) {
			int cellpos = getTxtRefCell(link);
			// A missing reference cell (-1) never matches; otherwise any equal entry in the array
			// is a match.
			if (cellpos == -1)
				return false;
			for (int i = position.length - 1; i >= 0; i--) {
				int pos_i = position[i];
				if (pos_i == cellpos)
					return true;
			}
		}
		return false;
	}
	
    private static boolean containsLinkId(SheetViewport rangeValue,
            int[] position) {
        if (position == null || position.length == 0)
            return false;
        int currentId = rangeValue.getSheetIndex();
        // A range sheet index of -1 never matches.
        if (currentId == -1)
            return false;
        for (int i = position.length - 1; i >= 0; i--) {
            int pos_i = position[i];
            if (pos_i == currentId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在sheet中按id查找非背景对象
     */
    public static EditableObject findObjectById(final DoorsRecord sysSheet,
            int objId) {
        final int categorySource = 49;
        // Row 49 is scanned in order; the first object with the id that is not a background object
        // is returned.
        final int count = sysSheet.rowLength(categorySource);
        for (int i = 0; i < count; i++) {
            Object value = sysSheet.getValue(categorySource, i);
            if (value instanceof EditableObject) {
                EditableObject pObj = (EditableObject) value;

                if (pObj.getId() == objId
                        && !pObj.isBackground()) { // choice: the method finds a non-background object (its first-commit Javadoc, 非背景对象): layer type 3 is EditableObject's background flag
                    return pObj;
                }
            }
        }
        return null;
    }

    /**
     * 粘贴链接到图形或者到文本基线
     */
    public static void pasteLinkToWord(Canvas canvas, ClipItem clipItem,
            STWord sWord, SheetViewport range, long offset) {
        if (clipItem == null || sWord == null || range == null)
            return;

        Document2 document = sWord.getDocument();

        int category = CellRangeUtils.findCategory(clipItem.getSelection());
        // Sheet index 265537 and categories 23 and 24 insert a rendered picture; other sources are
        // pasted as a live range link at the offset.
        if (document
                .getSysSheet()
                .getSheetIndex() == 265537
                || category == 23
                || category == 24) {

            EditableObject object = sWord.getMediator().getSolidObject(0);
            object.setLinkedEditor((SolidObjectEditor) range);
            object.setSize((float) range.getWidth(),
                    (float) range.getHeight());

            applyLinkImage(canvas, object, null, true);

            object.setLinkedEditor((SolidObjectEditor) null);
            EditorController mediator = sWord.getMediator();
            Edit edit = mediator.addObject(object);
            // The add edit is reported to the undo listeners only when the document's undo flag is
            // set, and mediator link code 2 is then run for the new object.
            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(edit);
            }
            mediator.handleLink(2,
                    object);
        } else {
            DoorsDocument linkDoor = DocumentRegistry
                    .getDoor(clipItem.getTitle());
            if (linkDoor != null) {
                Workbook workbook = linkDoor
                        .getWorkBook();
                // The workbook of the open source document builds the kind 9 handler for the
                // range's start and end cells.
                LinkHandler link = workbook
                        .getLinkManager().buildLinkHandle(linkDoor.getFilePath(), // choice: createLink -> buildLinkHandle: the link factory's member that takes (book, sheet, start row/col, end row/col, type) and returns the LinkHandler of that range (reuses a matching CellRangeLink, else builds one)
                                clipItem.getSelection(), range.getStartRow(),
                                range.getStartColumn(), range.getEndRow(),
                                range.getEndColumn(),
                                9);
                DoorsRecord sheetItem = document
                        .getSysSheet();
                sheetItem.getOwner()
                        .getLinkQuery()
                        .pasteLink(document.getAuxSheet(), sWord.getMediator(), // choice: getLinkEditor().insertLink -> getLinkQuery().pasteLink: the document's PasteLink2 member of this exact form (record, target and source controllers, LinkHandler, position, message) that pastes the linked content and returns its Edit; SheetLinkEditor has no such member
                                sWord.getMediator(), link, offset, null);
            }
        }
    }

    public static Edit applyLinkShapes(final EditableObject[] objects) {
        if (objects == null)
            return null;
        // Code 14 is sent with the objects to the app type 1 shape handler; with no such handler
        // the result is null.
        LinkHandler2 linkHandler2 = getLinkShapeHandler(1);
        if (linkHandler2 != null) {
            return (Edit) linkHandler2.handleLinkShape(
                    14, objects,
                    null);
        }
        return null;
    }

    /**
     * 按顺序一一对应连接到对象
     */
    public static Edit bindLinkObjects(final EditableObject sourceObjs[],
            final EditableObject destObjs[]) {
        // Both arrays must be non-empty and of equal length, and the first source must sit on a
        // sheet; otherwise null and nothing is linked.
        if (sourceObjs == null || sourceObjs.length < 1)
            return null;
        if (destObjs == null || destObjs.length < 1)
            return null;
        if (sourceObjs.length != destObjs.length)
            return null;
        DoorsRecord doorSrc = sourceObjs[0].getSheet();
        if (doorSrc == null)
            return null;

        CompoundEdit totalEdit = new CompoundEdit();
        for (int i = 0; i < sourceObjs.length; i++) {
            if (!destObjs[i].isGroup()) {// 无组合
                int source = sourceObjs[i].getLinkType();
                int objId = sourceObjs[i].getLinkIndex();
                // Every source's link is read from and written back to the first source's record.
                Object obj = doorSrc.getValue(source, objId);
                if (obj instanceof ShapeLink) {
                    ShapeLink link = (ShapeLink) obj;
                    // The destination's id is added to the source's ShapeLink, and the updated
                    // link is stored back at the same slot.
                    Edit edit = link.addLinkedId(doorSrc, destObjs[i]
                            .getId());
                    totalEdit.addEdit(edit);
                    doorSrc.setValue(source, objId, link);

                    ChartElement chart = getLinkedImage(sourceObjs[i]);
                    SolidObjectEditor editor1 = destObjs[i].getEditor();
                    // When the destination has a chart editor and the source's linked chart is
                    // found, a clone bound to the destination shares its view context with the
                    // source.
                    if (editor1 instanceof ChartElement && chart != null) {
                        ChartElement cloned = chart.cloneElement();
                        cloned.setSolidObject(destObjs[i]);
                        ChartContext context = cloned.getView();
                        cloned.applyContext(context);
                        chart.setView(context);
                        // A link kind of -1 stores the clone at row 48 of the destination's record
                        // at its content index; any other kind sets it as linked editor.
                        if (link.getLinkKind() == -1) {
                            destObjs[i].getSheet().setValue(48, destObjs[i].getContentIndex(), cloned);
                        } else
                            destObjs[i].setLinkedEditor((SolidObjectEditor) cloned);
                    }
                }
            } else {// 组合时
                // Groups are paired child by child through recursion; a group without children is
                // skipped.
                EditableObject[] children = destObjs[i].getChildren();
                if (children != null && children.length > 0) {
                    Edit edit = bindLinkObjects(sourceObjs[i].getChildren(),
                            children);
                    totalEdit.addEdit(edit);
                }
            }
        }
        totalEdit.end();
        return totalEdit;
    }

    public static DoorsDocument loadDoor(String defaultLink) {
        return loadDoor(defaultLink, true);
    }

    public static DoorsDocument loadDoor(String defaultLink,
            boolean display) {
        // With display on, the file is probed while link display is off in LinkOptions, and then
        // display is switched back on.
        if (display) {
            LinkOptions.setLinkShown(false);
            PasteLinkUtil.checkFileExists(defaultLink);
            LinkOptions.setLinkShown(true);
        }
        // null, empty and single-space names return null without a registry lookup.
        if (defaultLink == null || defaultLink.equals("")
                || defaultLink.equals(" ")) {
            return null;
        } else
            return DocumentRegistry.getDoor(defaultLink);
    }

    public static EditableObject findObjectInDoor(final String defaultLink,
            int sheetIndex, int linkId) {
        DoorsDocument doc = DocumentRegistry.getDoor(defaultLink);
        if (doc != null) {
            // The record is looked up by sheet index in the open document and searched by
            // findObjectById.
            DoorsRecord sysSheet = doc.getSheetRecord(sheetIndex);
            if (sysSheet != null) {
                return PasteLinkUtil.findObjectById(sysSheet, linkId);
            }
        }
        return null;
    }

    public static void checkFileExists(String defaultLink) {
        // Only a non-empty path that is not an open document is probed on disk.
        if (defaultLink != null && defaultLink.length() != 0
                && DocumentRegistry.getDoor(defaultLink) == null) {
            File file = new File(defaultLink);
            file.exists();
        }
    }

    /**
     * 删除sheet中指定对象的链接标记和对象
     */
    public static Edit removeObjectLinks(DoorsRecord sheet, int objId,
            EditableObject[] objects) {
        if (sheet == null)
            return null;
        ClipItem clip = ClipBoard.getClip();
        // When the clipboard holds an owner type 2 copy from this sheet (same file path and
        // selection) whose holder type 8 content 19 is the object id, false is passed to
        // setSkipFlag.
        if (clip != null && sheet.getOwner().getFilePath().equals(clip.getTitle())
                && sheet.getSheetIndex() == clip.getSelection()
                && clip.getOwner().getType() == 2) {
            ContentHolder holder = clip.getOwner();
            if (holder.isType(8) && ((Integer) holder.getContent(19)).intValue() == objId) {
                setSkipFlag(false);
            }
        }
        CompoundEdit edit = new CompoundEdit();
        int count = sheet.rowLength(80);
        // Every row 80 marker pointing at the object adds a detach edit and a remove-with-undo
        // edit; the removal of the objects is added last.
        for (int i = 0; i < count; i++) {
            Object value = sheet.getValue(80, i);
            if (value instanceof ShapeLinkAction) {
                ShapeLinkAction mark = (ShapeLinkAction) value;
                if (mark.getIndex() == objId) {
                    edit.addEdit(mark.detach());
                    edit.addEdit(sheet.getOwner().getLinkManager().removeMarkWithUndo(mark));
                }
            }
        }
        edit.addEdit(sheet.getOwner().getLinkManager().createRemoveEdit(sheet, objects));
        edit.end();
        return edit;
    }

    /**
     * 取消超级链接
     */
    public static Edit unlinkObject(EditableObject item) {
        if (item != null && item.getSheet() != null
                && (item.getLinkType() == 79 || item
                        .getLinkType() == 80)) {
            // Only objects with link type 79 or 80 on a sheet are unlinked; any other object
            // returns null.
            CompoundEdit edit = new CompoundEdit();

            SolidObjectEditor old = item.getEditor();
            // The undo command keeps the old editor and the object type before the editor is
            // detached.
            Edit edit1 = new LinkUndoCommand(item,
                    old, null, item.getObjectType(), item
                            .getObjectType(), true);
            edit.addEdit(edit1);
            item.setLinkedEditor((SolidObjectEditor) null);

            DoorsRecord lSheet = item.getSheet();
            Edit edit0 = lSheet.getOwner().getLinkManager()
                    .createRemoveEdit(lSheet, new EditableObject[] { item }); // choice: unlink one object = createRemoveEdit of that object (as removeObjectLinks does above)
            edit.addEdit(edit0);
            edit.end();
            return edit;
        }
        return null;
    }

    public static void pasteLink(Canvas c,
            EditableObject targetEditable,
            com.android.a.a.e.e image) {
        // Objects without a sheet are left alone; the image is applied without resetting the mode.
        if (targetEditable != null && targetEditable.getSheet() != null) {
            applyLinkImage(c, targetEditable, image,
                    false);
        }
    }

    public static void applyLinkImage(Canvas canvas, EditableObject box,
            com.android.a.a.e.e image, boolean downward) {
        if (box == null)
            return;
        String pathImage = null;
        // Without an image, the box is rendered as it stands, with no replacement editor and
        // without the clip-table overload.
        if (image == null) {
            image = renderToImage(canvas, box, null, false);
        }

        // downward sets mode 0 on the box before the picture is placed.
        if (downward)
            box.setMode(0);
        // An existing picture editor (content type 0) is reused: its image is replaced and the
        // path of the image saved to a temporary file is recorded.
        if (box.getEditor() != null
                && box.getEditor()
                        .getContentType() == 0) {
            PictureObject editingObj = (PictureObject) box.getEditor();
            editingObj.clearImage();
            editingObj.setImage(image, false);
            // 保存图像到缓冲目录
            pathImage = ImageToFile.saveTempImage(image);
            editingObj.setImagePath(pathImage);
        } else {
            // Otherwise a new picture built from the saved file is bound to the box and its
            // record, initialized, and stored at row 48 under the box's content index, or set as
            // the editor when that index is -1.
            pathImage = ImageToFile.saveTempImage(image);

            PictureObject editableObj = new PictureObject(pathImage);
            editableObj.setSolidObject(box);
            editableObj.setDoorsRecord(box.getSheet());
            editableObj.initialize();
            if (box.getContentIndex() != -1) {
                box.getSheet().setValue(48,
                        box.getContentIndex(), editableObj);
            } else {
                box.setEditor(editableObj);
            }
        }

    }

	/** The linked object taken by setSelectedObject, or null. */
	public static EditableObject getCurrentObject() {
		return selectedObject;
	}

	/** The id of the linked object taken by setSelectedObject, or -1 when there is none. */
	public static int getCurrentObjectId() {
		return selectedObject != null ? selectedObject.getId() : -1;
	}

	/** The paste link kept for the object (attribute 79 of its record's parent sheet), or null. */
	private static Object getLinkValue(EditableObject object) {
		if (object == null) {
			return null;
		}
		DoorsRecord sheet = object.getSheet();
		// Null is returned for a missing sheet or parent sheet or a negative link index; otherwise
		// the value at row 79 of the parent sheet.
		if (sheet == null || sheet.getParentSheet() == null || object.getLinkIndex() < 0) {
			return null;
		}
		return sheet.getParentSheet().getValue(79, object.getLinkIndex());
	}

	/** Whether the object is a pasted link to a source in another document. */
	public static boolean isLinked(EditableObject object) {
		// Same test as isValidLinkObject: link type 79 with an index above 0 and below
		// Integer.MAX_VALUE.
		return isValidLinkObject(object);
	}

	/** The link of an object pasted as a linked picture of its source, or null. */
	public static ShapeLink getImageLink(EditableObject object) {
		Object link = getLinkValue(object);
		// Any value other than a ShapeLink, including a DocLink, gives null.
		return link instanceof ShapeLink ? (ShapeLink) link : null;
	}

	// choice: the link of a picture is the file its picture is linked to (PictureObject.isLinked), null for an embedded one.
	public static String getPictureLink(EditableObject object) {
		if (object == null || !(object.getContent() instanceof PictureObject)) {
			return null;
		}
		PictureObject picture = (PictureObject) object.getContent();
		// Null is returned when the content is not a picture or the picture is embedded.
		return picture.isLinked() ? picture.getPath() : null;
	}

	/*
	 * The paste state of the paste links, cleared (false) by SheetEditor.moveCells when a move
	 * of cells or objects between sheets ends, beside the cut state; only set, kept as read.
	 */
	private static boolean pasteState;

	/** Sets the paste state of the paste links. */
	public static void setPasteState(boolean state) {
		// Only written; the state is not read by any shown code.
		PasteLinkUtil.pasteState = state;
	}

	/*
	 * The cut state of the paste links, cleared (false) by SheetEditor.moveCells when a move of
	 * objects into cells ends, beside the paste state; only set, kept as read.
	 */
	private static boolean cutState;

	/** Sets the cut state of the paste links. */
	public static void setCutState(boolean state) {
		// Only written; the state is not read by any shown code.
		PasteLinkUtil.cutState = state;
	}
}
