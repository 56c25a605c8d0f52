/*
 * Keeps the text of one text box: a ComposeElement range inside a shared editor document, a
 * FlowRootView root laid out over that range, the STWord editor that shows it, and the shape
 * (solid object) whose text format supplies alignment, direction, fit and wrap settings. Most
 * members find the document and editor lazily through ContentTypeUtil and create the range and
 * view on first use. They then push the shape's settings into section attributes and view policies
 * before calling layoutAll. Editing runs beginEdit or beginEditWP, then edits through the editor,
 * then stopEdit or stopEditWP; editor type 13 takes the WP paths throughout. Saving, cloning and
 * moving locate the range by rangeAddr in row 23 of the aux sheet or, for slide ranges, row 200 of
 * the main sheet.
 */
package app.wp.control;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.d_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.x;
import com.android.a.a.ac;
import com.android.a.a.af;
import com.android.a.a.d.n;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.book.model.PivotModel;
import emo.sheet.SheetModel;
import emo.book.model.Workbook;
import app.table.view.node.TableView;
import app.table.action.EditorControl;
import app.table.action.EditorState;
import app.table.action.PageRenderer;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.wp.layout.ViewList;
import app.ui.widget.FormatAttributes;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ChartAttributes;
import emo.commonkit.NumberUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontGraphics;
import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.layout.TextUtils2;
import app.doors.AttributeTable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.autosave.DocumentSaver;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.graphics.ObjectEditView;
import emo.shape.edit.InputSession;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.CopyPasteMenu;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.ContainerView2;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.TextSegment;
import emo.simpletext.table.TableHelper;
import emo.simpletext.table.zoom.ZoomData2;
import emo.ss.embed.SheetView;
import emo.sheet.SysSheet;
import emo.system.link.ClipItem;
import emo.system.link.paste.PasteLinkUtil;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.FloatTableView;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.WordComponentView;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.Hashtable;

public class TextObject extends DoorsBaseObject implements TextEditor {
    /**
     * Editors keyed by a sheet editor key. getWordFromTable reads this table from the object
     * returned by the content type manager, not from the current instance, so only that object's
     * table is consulted.
     */
    public transient Hashtable<Long, STWord> editorTable;
    private transient DocumentListenerImpl listener;
    /**
     * -1 means no temporary editor key is held; dispose resets it together with tempEditor.
     */
    public transient long tempEditorKey = -1;
    public transient STWord tempEditor = null;
    com.android.a.a.d.p.b sourceRect;
    com.android.a.a.d.p.b targetRect;

    /**
     * The no-argument constructor only allocates the two rectangles; editor type, sheet and range
     * stay unset until setters or adjustAfterOpen supply them.
     */
    public TextObject() {
        sourceRect = new com.android.a.a.d.p.b();
        targetRect = new com.android.a.a.d.p.b();
    }

    /**
     * Takes the attribute table from the sheet's owner and leaves range and view null, so getRange
     * and createView build them on first use.
     */
    public TextObject(DoorsRecord sheet, int editorType) {
        this(null, null, sheet.getOwner().getShareLib(), sheet, editorType);
    }

    /**
     * When a text leaf is given, the range is built from it as a template right away instead of
     * lazily in getRange; a null leaf keeps the lazy path.
     */
    public TextObject(DoorsRecord sheet, int editorType, TextLeafElement text) {
        this(null, null, sheet.getOwner().getShareLib(), sheet, editorType);
        if (text != null) {
            range = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromTemplate(editorType, getDocument(), text);
        }
    }

    /**
     * needPaint overrides isPaintTextObj after the main constructor, including the value it sets
     * for editor type 24; createRange passes the flag to the styled element factory.
     */
    public TextObject(DoorsRecord sheet, int editorType, boolean needPaint) {
        this(null, null, sheet.getOwner().getShareLib(), sheet, editorType);
        isPaintTextObj = needPaint;
    }

    /**
     * The editor type is derived from the given view by the content type manager.
     */
    public TextObject(DoorsRecord sheet, View view) {
        this(null, null, sheet.getOwner().getShareLib(), sheet,
                ContentTypeUtil.getManager().convertEditorType(view));
    }

    public TextObject(ComposeElement range, FlowRootView view, int editorType) {
        this(range, view, null, null, editorType);
    }

    public TextObject(ComposeElement range, FlowRootView view, AttributeTable lib, DoorsRecord sheet,
                      int editorType) {
        this(range, view, lib, sheet, editorType, (byte) -1);
    }

    /**
     * range is the element holding this box's text in the shared document and view is the root
     * laid out over it; both are built lazily and dropped on clear, dispose, clearContent and
     * prepareMove.
     */
    private transient ComposeElement range;
    private transient FlowRootView view;

    /**
     * Main constructor that every other constructor reaches. Editor type 24 turns isPaintTextObj
     * on here.
     */
    public TextObject(ComposeElement range, FlowRootView view, AttributeTable lib, DoorsRecord sheet,
                      int editorType, byte defaultTextType) {
        sourceRect = new com.android.a.a.d.p.b();
        targetRect = new com.android.a.a.d.p.b();

        this.range = range;
        this.view = view;
        this.shareLib = lib;
        this.cellObjectSheet = sheet;
        this.editorType = editorType;
        this.defaultTextType = defaultTextType;
        if (editorType == 24) {
            isPaintTextObj = true;
        }
    }

    /**
     * Records where the range lives before saving: for element type 350 its offset column,
     * otherwise its first paragraph row. Nothing changes while a shared clip is loading, nor for a
     * type-350 range when hasDefined is set, which clone sets after storing the copy at an address
     * of its own. With no range, rangeAddr keeps its old value.
     */
    @Override
    public void adjustBeforeSave(DoorsRecord sheet, int tRow, int tCol) {
        if (range == null) {
            return;
        }
        int address;

        if (range.getElementType() == 350) {
            if (hasDefined || ClipItem.isSharedLoading()) {
                return;
            }
            address = range.getOffsetCol();
        } else {
            if (ClipItem.isSharedLoading()) {
                return;
            }
            address = range.getStartParaRow(null);
        }
        rangeAddr = address;
    }

    /**
     * Re-binds sheet and attribute table after loading and, except for slide ranges, looks up the
     * element at row 23, column rangeAddr. The range is replaced only when a type-350 element is
     * found there, so a miss keeps the current range.
     */
    @Override
    public void adjustAfterOpen(DoorsRecord sheet) {
        this.cellObjectSheet = sheet;
        this.shareLib = sheet.getOwner().getShareLib();
        if (!isSlideRange()) {
            Paragraph element = AuxSheetUtil.getElement(cellObjectSheet, 23, rangeAddr);
            if (element instanceof ComposeElement) {
                ComposeElement e = (ComposeElement) element;
                if (e.getElementType() == 350) {
                    range = e;
                }
            }
        }
    }

    /**
     * Same lookup as the one-argument form; slide ranges instead restore the editing range from
     * row 200 of the main sheet, but only while a shared clip or file is loading and the sheet has
     * a main sheet.
     */
    @Override
    public void adjustAfterOpen(DoorsRecord sheet, int row, int col) {
        this.cellObjectSheet = sheet;
        this.shareLib = sheet.getOwner().getShareLib();
        if (!isSlideRange()) {
            Paragraph element = AuxSheetUtil.getElement(sheet, 23, rangeAddr);
            if (element instanceof ComposeElement) {
                ComposeElement e = (ComposeElement) element;
                if (e.getElementType() == 350) {
                    range = e;
                }
            }
        } else if ((ClipItem.isSharedLoading() || ClipItem.isFileLoading()) && sheet.getMainSheet() != null) {
            TextUtils2.restoreEditingRange(this, sheet.getMainSheet(), 200);
        }
    }

    /**
     * Picks the view controller for the parent's kind: an STWord's mediator view, an
     * ObjectEditView with app type 2 or 0, or the editor controller a PivotModel returns for query
     * 21. When none matches, null is passed on to LayoutUpdater.
     */
    private void adjustEditorSize(View parent, EditableObject object) {
        ViewController viewController = null;
        if (parent instanceof STWord) {
            viewController = ((STWord) parent).getMediator().getView();
        } else if (parent instanceof ObjectEditView
                && ((ObjectEditView) parent).getAppType() == 2) {
            viewController = (ObjectEditView) parent;
        } else if (parent instanceof PivotModel) {
            EditorController editController = (EditorController) ((PivotModel) parent)
                    .getPivotValue(21, null);
            viewController = editController.getView();
        } else if (parent instanceof ObjectEditView
                && ((ObjectEditView) parent).getAppType() == 0) {
            viewController = (ViewController) parent;
        }
        LayoutUpdater.layoutEditObject(object, viewController, 2);
    }

    /**
     * Column of the range's entry in row 23 of the aux sheet, or for slide ranges in row 200 of
     * the main sheet; -1 until set.
     */
    private int rangeAddr = -1;

    /**
     * Float.MAX_VALUE marks a maximum that is not yet computed; getMaxWidth and getMaxHeight fill
     * it on demand, while fitTextBoxByWH and clone reset it.
     */
    private transient float maxWidth = Float.MAX_VALUE;
    private transient float maxHeight = Float.MAX_VALUE;
    /**
     * Section align value saved by changeVerAlignType before it is overwritten; ssVerticalAlign
     * moves the view by it.
     */
    private transient int ssRealAlign = 0;
    private transient float ssMaxViewportHeight = Float.MAX_VALUE;

    public void applyFormat(int format) {
    }

    /**
     * Sheet that keys every document and editor lookup; clone gives the copy the aux sheet of the
     * new sheet.
     */
    private transient DoorsRecord cellObjectSheet;
    /**
     * Attribute table in which setValue and setStringValue store attribute arrays by ID; re-bound
     * from the sheet owner on open, clone, move and sheet change.
     */
    protected transient AttributeTable shareLib;
    /**
     * Cached editor set by setEWord; while null, getEWord looks one up on each call.
     */
    private transient STWord word;
    /**
     * Shape whose text format supplies direction, alignment, fit and wrap settings; most readers
     * fall back to defaults when it is null.
     */
    private transient EditableObject solidObject;
    private transient TextLeafElement text;
    /**
     * Set by clone after it stores the copy's range, cleared by setEditingRange; while set,
     * adjustBeforeSave does not recompute a type-350 address.
     */
    private transient boolean hasDefined;
    private transient boolean isEditing;
    private transient boolean isContentInsert;
    /**
     * Set by clear and remove once the range has been taken out of the document.
     */
    private transient boolean isRemove;
    /**
     * Offset added to the range start or end by getInitCaretPosition; set through
     * setInitCaretPosition.
     */
    private transient long caretPosition;
    private transient boolean needClearAttr;
    /**
     * Wrap type of one axis; -1 means unset, in which case getXYWrapType derives a value from the
     * shape's text format without storing it.
     */
    private byte xWrapType = -1;
    private transient boolean canEdit = true;
    /**
     * Set through setPgDefaultRange; clear(boolean) and dispose dispose it.
     */
    private transient ComposeElement pgDefaultRange;
    private transient boolean needLayout = false;
    /**
     * Left and right table overhang as {left, right}, refilled in place by calculateTableSpan and
     * read by paint.
     */
    private transient float[] tableSpan = new float[2];

    /**
     * Passed to the styled element factory when createRange builds a type-19 element on sheet type
     * 0.
     */
    private transient boolean isPaintTextObj;

    /**
     * 默认的文字框类型。
     * -1是非百宝箱类对象
     */
    private byte defaultTextType;

    /**
     * Appends only while editing. The caret goes to one before the range end, or, for table text,
     * to the end of the first cell when FTControlUtil finds one (-1 means no cell). The insert
     * runs inside a compound edit and the position is recorded with the undo event.
     */
    @Override
    public void appendString(String value) {
        if (isEditing()) {// 编辑状态
            STWord obj = getEWord();
            Document2 document = getDocument();
            // Example: a range covering offsets 10 to 21 puts the caret at 20, one before the
            // range end.
            long position = range.getEndOffset(document) - 1;
            if (getSolidObject() != null && getSolidObject().isTableText()) //表格文本
            {
                long p = FTControlUtil.getFirstCellLastPos(obj, range.getStartOffset(document));
                if (p == -1) { //非表格文本
                    position = range.getEndOffset(document) - 1;
                } else { //取第一个单元格最后
                    position = p;
                }
            }
            obj.getCaret().setPosition(position);//设置活动范围
            obj.initActiveCompoundEdit();
            ControlUtil.insertText(value, obj);
            obj.fireUndoableEditUpdate(value, value, position, false);
        }
    }

    /**
     * Non-WP edit entry: binds the editor to this object, builds the view when missing, applies
     * zoom, rotation and editing size, lays out only when needed, places the caret, adds the
     * editor to the parent and posts action 439. WP objects go to beginEditWP instead.
     */
    @Override
    public void beginEdit(ViewGroup parent, float x, float y, float width,
                          float height, double rotation, float zoomScale) {
        // Content-insert state is cleared before the WP branch, so both edit paths start with it
        // false.
        setContentInsert(false);
        if (isWPTextObject()) { // 是wp的文本框
            beginEditWP(parent, x, y, width, height, rotation, zoomScale);
            return;
        }
        setEditing(true);
        // Collects the reasons for a full layout: a newly created view or a rotation change;
        // setEdittingSize may lay out on its own as well.
        boolean needPaintFlag = false;
        STWord eWord = getEWord();
        setEWord(eWord);
        eWord.setTextObject(this);
        Document2 document = getDocument();
        eWord.setTextObject(this);
        // 缩放比例按0.01取整后比较
        boolean zoomChanged = (int) (zoomScale * 100)
                / 100f != ContentTypeUtil.getManager().getCurrentViweZoom(
                eWord);
        // The zoom test above truncates to two decimals, so 1.257 becomes 1.25 and compares equal
        // to a current zoom of 1.25. A view state is attached to the editor only once.
        if (eWord.getViewState() == null) {
            eWord.setViewState(new ViewStateImpl(eWord, this.editorType));
        }
        range = getRange(); // 获取文本框下的组件元素
        if (view == null) {
            view = createView(false);// 根节点
            needPaintFlag = true;
        }
        if (zoomChanged) {
            setZoom(zoomScale, eWord); // 设置缩放
        }
        boolean rotationChanged = false;
        // Rotation is compared with the view's before being written, so an unchanged angle avoids
        // a full layout.
        if (rotation != view.getRotation()) {
            rotationChanged = true;
            needPaintFlag = true;
        }
        view.setRotation(rotation);
        resetSimpleRoot(eWord, view);
        view.setDocument(document);
        view.setEditing(isEditing);
        setEdittingSize(eWord, document, x, y, width, height, zoomScale,
                zoomChanged, true, rotationChanged);
        if (needPaintFlag) {
            view.layoutAll();
        }
        // With an active table and editor type 7, the caret is hidden when that sheet reports the
        // queried column or row visible and otherwise left as it is; in every other case it is
        // shown.
        if (eWord.getCaret() != null) {
            SheetView sv = MainApp.getInstance().getActiveTable();
            if (sv != null && editorType == 7) {
                if (sv != null && editorType == 7
                        && (((Workbook) sv.query(23, null)).getSheet()
                        .isColumnVisible(((Integer) sv.query(8, null)).intValue())
                        || ((Workbook) sv.query(23, null)).getSheet()
                        .isRowVisible(((Integer) sv.query(10, null)).intValue()))) {
                    eWord.getCaret().setVisible(false);
                }
            } else {
                eWord.getCaret().setVisible(true);
            }
            // getInitCaretPosition(true) is the range end plus caretPosition; subtracting 1 keeps
            // the caret inside the range, e.g. end 50 and caretPosition 0 put it at 49.
            eWord.getCaret().setPosition(getInitCaretPosition(true) - 1);
        }
        adjustEditorSize(parent, getSolidObject());
        // Editor types 7 and 19 are not added to the parent here, so they neither take focus nor
        // request layout.
        boolean adjustform = true;
        if (editorType == 7 || editorType == 19) {
            adjustform = false;
        }
        if (adjustform) {
            parent.addView(eWord);
            eWord.requestFocus();
            eWord.requestLayout();
        }
        // The instanceof test also rules out a null shape. Flagged shapes post action 439 with {2,
        // 0, null}; all others pass 1, the menu-clear constant and the editor's action manager.
        if (this.solidObject instanceof EditableObject
                && ((ShapeObject) this.solidObject).isFlagCb()) {
            YozoApplication.getInstance().performActionFromApplication(
                    439,
                    new Object[]{Integer.valueOf(2), Integer.valueOf(0), null});
        } else {
            YozoApplication.getInstance().performActionFromApplication(
                    439,
                    new Object[]{Integer.valueOf(1),
                            CopyPasteMenu.MENU_CLEAR,
                            eWord.getActionManager()});
        }
    }

    /**
     * Prepares the shared document for editing through this object's view. For non-WP objects
     * whose caret dot is 0, mark and dot move to the range start; an exception there is swallowed
     * and the root view is reinstalled anyway. A document listener is added once and kept until
     * endEditDoc. WP objects return the document without touching listener or editDoc.
     */
    @Override
    public Document2 beginEditDoc() {
        Document2 document = getDocument();
        if (!isWPTextObject()) {
            STWord eWord = ContentTypeUtil.getManager().getTextEditor(cellObjectSheet, editorType);
            EditorControl ec = eWord.getCaret();
            if (ec != null && ec.getDot() == 0) {
                if (range != null) {
                    try {
                        long spos = range.getStartOffset(eWord.getDocument());
                        ec.setMark(spos);
                        ec.setDot(spos);
                        ((WPCaretControl) ec).updateCaretBounds();
                    } catch (Exception exception) {
                    }
                    if (view != null) {
                        resetSimpleRoot(eWord, view);
                    }
                }
            }
        }
        if (view != null) {
            if (isWPTextObject()) {
                return document;
            }
            view.setDocument(document);
            if (listener == null) {
                listener = new DocumentListenerImpl(view, this);
                document.addDocumentListener(listener);
            }
            listener.setWord(view);
            editDoc = true;
        }
        return document;
    }

    /**
     * True between beginEditDoc and endEditDoc for non-WP objects that have a view.
     */
    private transient boolean editDoc;

    /**
     * WP edit entry. The parent must be an STWord; when it is not active, the editor state's
     * active word takes over. The view is created, or re-parented when it belongs to another
     * layout, and the layout is told about the shape. setEdittingSize's result is added to the
     * reasons for a full layout.
     */
    public void beginEditWP(View parent, float x, float y, float width,
                            float height, double rotation, float zoomScale) {
        setEditing(true);
        boolean needPaintFlag = false;
        setEWord((STWord) parent);
        STWord eWord = getEWord();
        if (!eWord.isActive()) {
            EditorState state = ContentTypeUtil.getEditorState(eWord);
            if (state != null) {
                eWord = state.getActiveWord();
                setEWord(eWord);
            }
        }
        eWord.setTextObject(this);
        Document2 document = getDocument();
        range = getRange();
        if (view == null) {
            view = createView(false);
            needPaintFlag = true;
        } else {
            ContainerView2 ui = eWord.getUI().getLayout();
            if (ui != view.getParent()) {
                view.setParent(ui);
                needPaintFlag = true;
            }
        }

        eWord.getUI().getLayout().handleEvent(getSolidObject());

        boolean rotationChanged = false;
        if (rotation != view.getRotation()) {
            rotationChanged = true;
            needPaintFlag = true;
        }
        view.setRotation(rotation);
        view.setEditing(isEditing);

        needPaintFlag = (setEdittingSize(eWord, document, x, y, width, height,
                zoomScale, false, false, rotationChanged)) ? true
                : needPaintFlag;

        if (needPaintFlag) {
            view.layoutAll();
        }

        if (eWord.getCaret() != null) {
            eWord.getCaret().setVisible(true);
            // When caret locking is required, the caret is locked and stops blinking while it is
            // placed, then unlocked; blinking is not turned back on here.
            if (ContentTypeUtil.needsCaretLock()) {
                eWord.getCaret().setLocked(true);
                eWord.getCaret().setBlinking(false);
            }
            if (eWord.isCtrlPressed()) // Ctrl键进入编辑状态，未选中文字，光标在最后，选中状态
            {
                // The Ctrl path moves only the dot through setDot(..., false); the other path
                // collapses the caret with setPosition and turns extending off.
                eWord.getCaret().setDot(getInitCaretPosition(true) - 1, false);
            } else {
                eWord.getCaret().setPosition(getInitCaretPosition(true) - 1);
                eWord.getCaret().setExtending(false);
            }
            if (ContentTypeUtil.needsCaretLock()) {
                eWord.getCaret().setLocked(false);
            }
        }
        // Sizing is done after the caret is placed, then the parent is invalidated so the box is
        // redrawn.
        adjustEditorSize(parent, getSolidObject());

        parent.invalidate();
        // A flagged shape posts action 439 with {2, 0, null}; others pass the menu-clear constant
        // and the editor's action manager.
        if (solidObject != null && ((ShapeObject) solidObject).isFlagCb()) { // 浮动表格上的文本框
            YozoApplication.getInstance().performActionFromApplication(
                    439,
                    new Object[]{Integer.valueOf(2), Integer.valueOf(0), null});
        } else {
            YozoApplication.getInstance().performActionFromApplication(
                    439,
                    new Object[]{Integer.valueOf(1),
                            CopyPasteMenu.MENU_CLEAR,
                            eWord.getActionManager()});
        }
    }

    /**
     * Recomputes tableSpan from the current view, reusing the same array, and returns it.
     */
    public float[] calculateTableSpan() {
        return tableSpan = getTablesMaxSpanAryOf(view, tableSpan);
    }

    /**
     * 文本对象是否可编辑
     *
     * @return 能否编辑
     */
    @Override
    public boolean canEdit() {
        return canEdit;
    }

    /**
     * Returns 0, 1 or 2. For shapes with attached content and a view, the view's laid-out length
     * decides: above 1 gives 1; exactly 1 gives 1 only when the previous root view holds at least
     * one character; 0 or less gives 0. Otherwise a range longer than 1 gives 1 and a shorter one
     * 0. With neither a usable view nor a range, the result is 2.
     */
    @Override
    public int canLinkAsTarget() {
        Document2 doc = getEWord().getDocument();

        if (ShapeUtils2.hasAttachedContent(getSolidObject())) {
            if (view != null) {
                long len = view.getLayoutEndOffset(doc) - view.getLayoutStartOffset(doc);
                if (len <= 1) {
                    if (len == 1) {
                        // 仅一个回车，判断前一个view是否有多个字符。如果有，可以链接。
                        FlowRootView roo = SelectionUtils.getPreviousRoot(view);
                        if (roo != null) {
                            if (roo.getLayoutEndOffset(doc) - roo.getLayoutStartOffset(doc) < 1) {
                                return 0;
                            } else {
                                return 1;
                            }
                        } else {
                            return 0;
                        }

                    }
                    return 0;
                } else {
                    return 1;
                }

            }
        }
        if (range != null) {
            if (range.getEndOffset(doc) - range.getStartOffset(doc) <= 1) {
                return 0;
            } else {
                return 1;
            }

        }
        return 2;

    }

    /**
     * Makes a compose element the new range; any other element is ignored. A range without a sheet
     * gets this object's sheet, and an existing view is pointed at it, switched to the current
     * document, and laid out when update is set.
     */
    @Override
    public void changeRange(Paragraph element, boolean update) {
        Document2 document = getDocument();
        if (element instanceof ComposeElement) {
            range = (ComposeElement) element;
            if (range.getSheet() == null) {
                range.setSheet(cellObjectSheet);
            }
            if (view != null) {
                view.setElement(range);
                if (document != view.getDocument()) {
                    view.setDocument(document);
                }
                if (update) {
                    view.layoutAll();
                }
            }

        }
    }

    /**
     * Writes the shape's alignment into the range as paragraph alignment and a section align type
     * used as anchor. In vertical directions (neither 0 nor 4) the converted horizontal align
     * becomes the anchor and the converted vertical align the paragraph alignment; otherwise the
     * vertical align is the anchor and the horizontal align the paragraph alignment. Batching is
     * on throughout and released in finally.
     */
    public void changeSSTextBoxAtt() {
        Document2 document = getDocument();
        document.getSysSheet().setBatching(true);
        try {
            SimpleAttributeSet paraAttr = new SimpleAttributeSet();
            SimpleAttributeSet sectionAttr = new SimpleAttributeSet();
            STAttrStyleManager styleManager = document
                    .getAttributeStyleManager();
            int anchorType;
            if (getTextDirection() != 0 && getTextDirection() != 4) {
                anchorType = getConvertedHorAlign();
                styleManager.setParaAlignType(paraAttr, getConvertedVerAlign());
            } else {
                anchorType = getVerticalAlign(); // pg没有anchor属性，用垂直对齐方式替代
                styleManager
                        .setParaAlignType(paraAttr, getHorizontalAlign());
            }

            styleManager.setSectionAlignType(sectionAttr, anchorType);
            long start = range.getStartOffset(document);
            long length = range.getLength(document);
            document.setParagraphAttributes(start, length, paraAttr);
            document.setSectionAttributes(start, length, sectionAttr);
            EditableObject obj = getSolidObject();
            if (obj != null) {
                // The shape's text format stores anchors of 3 and above as 0, e.g. anchor 5 is
                // written back as 0.
                int align = anchorType;
                if (align >= 3) {
                    align = 0;
                }
                int value = ChartAttributes.setKind(obj.getTextFormat(),
                        obj.getTextLayout(), obj.getTextMargins(), align);
                obj.setTextFormat(value);
            }
        } finally {
            document.getSysSheet().setBatching(false);
        }
    }

    /**
     * Replaces the section align type in attr with 4 when the stored value is 5 or 6 and with 0
     * otherwise, keeping the real value in ssRealAlign for ssVerticalAlign. attr is changed in
     * place and returned.
     */
    @Override
    public SimpleAttributeSet changeVerAlignType(SimpleAttributeSet attr) {
        STAttrStyleManager styleManager = getDocument()
                .getAttributeStyleManager();
        boolean isTop = AttributeTextBuilder.hasAttribute(attr, -333);
        if (!isTop) {
            setNeedClearAttr(true);// 记录原段落中没有-333的属性
        }
        setSSRealAlign(styleManager.getSectionAlignType(attr));
        int type = ssRealAlign == 5
                || ssRealAlign == 6 ? 4
                : 0;
        styleManager.setSectionAlignType(attr, type);
        return attr;
    }

    /**
     * Removes this box's content from sheet storage. The address is read as in adjustBeforeSave,
     * and removal happens only when it is non-negative and the range has a sheet. The view is
     * detached and closed first. For non-slide ranges whose shape is missing or not at placement
     * 12, the text and its tables leave the document, the range is cleared and its row 23 cell
     * emptied.
     */
    @Override
    public void clear(DoorsRecord sheet, int sRow, int sCol) {
        if (range != null) {
            int address;
            if (range.getElementType() == 350) {
                address = range.getOffsetCol();
            } else {
                address = range.getStartParaRow(getDocument());
            }
            boolean needRemove = address >= 0 && range.getSheet() != null;
            if (needRemove) {
                super.clear(sheet, sRow, sCol);
            }
            if (isWPTextObject()) {
                STWord w = getEWord();
                w.getUI().getLayout().handleInput(getSolidObject());
            }
            if (view != null) {
                deReferenceRootView();
                view.close();
                view = null;
            }
            if (needRemove && !isSlideRange()) {
                if (getSolidObject() == null
                        || getSolidObject().getPlacement() != 12) {
                    if (range != null) {
                        // Uses the document of an existing editor only; when none exists the
                        // document removal is skipped, but the flag, range and cell are still
                        // cleared.
                        Document2 document = getExitDocument();
                        if (document != null) {
                            long p1 = range.getStartOffset(document);
                            long p2 = range.getLength(document);
                            // Remove the text first, then the tables of the removed span,
                            // so the table list matches the shortened document.
                            FUtilities.remove(p1, p2, document);
                            TableUtils.removeTablesInRange(document, p1, p2);
                            AuxSheetUtil.getCellObject(cellObjectSheet, 89, 0);
                        }
                    }
                    setRemoveFlag(true);
                    range.clear(sheet, sRow, sCol);
                    sheet.setCellObject(23, address, null);
                }
            }
        }
    }

    /**
     * Releases view, text and range without touching sheet storage. With needRemoveRange the range
     * is disposed, except for slide ranges and shapes at placement 12; the field is nulled either
     * way and the PG default range disposed.
     */
    @Override
    public void clear(boolean needRemoveRange) {
        if (isWPTextObject()) {
            STWord w = getEWord();
            w.getUI().getLayout().handleInput(getSolidObject());
        }
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        if (text != null) {
            text = null;
        }
        if (needRemoveRange && !isSlideRange()) {
            if (getSolidObject() == null
                    || getSolidObject().getPlacement() != 12) {
                range.dispose();
            }
        }
        range = null;
        if (pgDefaultRange != null) {
            pgDefaultRange.dispose();
            pgDefaultRange = null;
        }
    }

    /**
     * Undoes changeVerAlignType by writing a section align of Integer.MIN_VALUE over the whole
     * range; the flag is cleared even when there is no range.
     */
    @Override
    public void clearChangedVerAlignAttr() {
        if (isNeedClearAttr()) {
            if (range != null) {
                Document2 document = getDocument();
                STAttrStyleManager styleManager = document
                        .getAttributeStyleManager();
                SimpleAttributeSet attr0 = new SimpleAttributeSet();
                styleManager.setSectionAlignType(attr0, Integer.MIN_VALUE);
                document.setTBAttribute(range.getStartOffset(document),
                        range.getLength(document), attr0);
            }
            setNeedClearAttr(false);
        }

    }

    /**
     * Drops the text, range and view references without closing or disposing them; the next
     * getRange builds a fresh range.
     */
    public void clearContent() {
        if (isWPTextObject()) {
            STWord w = getEWord();
            w.getUI().getLayout().handleInput(getSolidObject());
        }
        if (text != null) {
            text = null;
        }
        range = null;

        view = null;
    }

    /**
     * Chart clones pass isChart as true only for a chart text box; all other cases clone with
     * false.
     */
    @Override
    public DoorsObject clone(DoorsRecord oSheet, int oRow, DoorsRecord nSheet,
                             int nRow, int cloneType) {
        if (DoorsBaseObject.isChartClone(cloneType)) {
            if (this.isChartTextBox()) {
                return clone(oSheet, oRow, nSheet, nRow, cloneType, true);
            } else {
                return clone(oSheet, oRow, nSheet, nRow, cloneType, false);

            }
        } else {
            return clone(oSheet, oRow, nSheet, nRow, cloneType, false);
        }
    }

    /**
     * Copies this object into nSheet. With copy flag 2, moving to a sheet of another type changes
     * the copy's editor type: to 12 for sheet type 0, 13 for types 1 and 26, 14 for type 2; editor
     * type 19 keeps its type. Since the sheet types differ, at most one of the three rules
     * applies. Transient state (view, listener, editor, shape, editing flag, maximum sizes) is
     * reset on the copy.
     */
    public TextObject clone(DoorsRecord oSheet, int oRow, DoorsRecord nSheet,
                            int nRow, int cloneType, boolean isChart) {

        TextObject textObject = (TextObject) super.clone(oSheet, oRow, nSheet,
                nRow, cloneType);
        if (textObject.editorType != 19) {
            if (getFlag(cloneType) == 2
                    && nSheet.getSheetType() == 0
                    && oSheet.getSheetType() != 0) {
                textObject.editorType = 12;
            }

            if (getFlag(cloneType) == 2
                    && (nSheet.getSheetType() == 1 || nSheet.getSheetType() == 26)
                    && oSheet.getSheetType() != 1) {
                textObject.editorType = 13;
            }

            if (getFlag(cloneType) == 2
                    && nSheet.getSheetType() == 2
                    && oSheet.getSheetType() != 2) {
                textObject.editorType = 14;
            }
        }

        if (text != null) {
            textObject.text = (TextLeafElement) text.clone(oSheet, oRow,
                    nSheet, nRow, cloneType);
        }

        textObject.cellObjectSheet = nSheet.getAuxSheet();

        textObject.hasDefined = false;
        if (range != null) {
            DoorsRecord sheet = range.getSheet();
            // Flag 3 shares the element already stored at the same address in the new sheet. It
            // also refreshes this object's own rangeAddr before copying it; the copy's range is
            // replaced only when a type-350 element is found there.
            if (getFlag(cloneType) == 3) {
                if (range.getElementType() == 350) {
                    rangeAddr = range.getOffsetCol();
                } else {
                    rangeAddr = range.getStartParaRow(getDocument());
                }

                textObject.rangeAddr = rangeAddr;
                if (!isSlideRange()) {
                    Paragraph element = AuxSheetUtil.getElement(nSheet, 23,
                            rangeAddr);
                    if (element instanceof ComposeElement) {
                        ComposeElement e = (ComposeElement) element;
                        if (e.getElementType() == 350) {
                            textObject.range = e;
                        }
                    }
                }
            } else {
                // Other flags deep-clone the range into the new sheet.
                textObject.range = range.clone(sheet, oRow, nSheet, nRow,
                        cloneType, isChart);

                // A type-350 range keeps its offset column as address, except in chart clones.
                if (range.getElementType() == 350 && !isChart) {
                    textObject.rangeAddr = textObject.range.getOffsetCol();
                } else if (getFlag(cloneType) == 1) {
                    int address;
                    if (!isSlideRange()) {
                        // Non-slide clones are appended to row 23 of the new sheet and hasDefined
                        // is set, so adjustBeforeSave keeps this address for a type-350 range.
                        // Slide clones go to the next free column of row 200 in the main sheet;
                        // with 4 columns used, the clone lands at column 4.
                        address = nSheet.addObject(23,
                                textObject.range);
                        textObject.rangeAddr = address;
                        textObject.hasDefined = true;

                    } else {

                        address = nSheet.getMainSheet().getColumnCount(200);
                        nSheet.getMainSheet().putObject(200, address,
                                textObject.range);
                        textObject.rangeAddr = address;
                    }
                }
            }
        }
        textObject.view = null;
        textObject.listener = null;
        textObject.word = null;
        textObject.solidObject = null;
        textObject.pgDefaultRange = null;
        textObject.isEditing = false;
        textObject.shareLib = nSheet.getOwner().getShareLib();
        textObject.maxWidth = Float.MAX_VALUE;
        textObject.maxHeight = Float.MAX_VALUE;
        return textObject;
    }

    /**
     * Sheet type 0 with editor type 19 gets a styled element, seeded with the current text leaf
     * when one exists and given isPaintTextObj; every other combination gets a blank element of
     * the requested type.
     */
    private ComposeElement createRange(DoorsRecord sheet, Document2 document, int type) {
        Paragraph element;
        if (sheet.getSheetType() == 0 && type == 19) {
            TextLeafElement text = this.text;
            element = text != null
                    ? emo.simpletext.model.ElementFactory.createStyledElement(19, document, text, isPaintTextObj)
                    : emo.simpletext.model.ElementFactory.createStyledElement(19, document, isPaintTextObj);
        } else {
            element = emo.simpletext.model.ElementFactory.createBlankElement(type, document);
        }
        return (ComposeElement) element;
    }

    /**
     * Builds or reuses the root view over the range. Editor type 19 always gets a new view with
     * both policies 2 and wrapping on. Other types keep an existing view that still has a parent;
     * WP objects bind the shape and take page-based maximum sizes when either maximum is
     * unbounded. Section align and direction are written with editor events off, then fit and wrap
     * policies are set; layout runs only when doLayout is set.
     */
    public FlowRootView createView(boolean doLayout) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        SimpleAttributeSet attr = new SimpleAttributeSet();
        range = getRange();
        if (editorType == 19) {
            view = new FlowRootView(range, eWord.getUI().getLayout(),
                    document, (short) 2, (short) 2);
            resetSimpleRoot(eWord, view);
            view.setWrapText(true);
        } else {

            short[] wrapTextType = getXYWrapType();

            if (view == null || view.getParent() == null) // pg中画出转换pg时会有此情形
            {
                view = new FlowRootView(range, eWord.getUI().getLayout(),
                        document, wrapTextType[0], wrapTextType[1], false);

            }

            if (isWPTextObject()) {
                view.setTextObject(getSolidObject());
                eWord.getUI().getLayout().handleEvent(getSolidObject());
                if (view.getMaxWidth() == Float.MAX_VALUE
                        || view.getMaxHeight() == Float.MAX_VALUE) {
                    view.setMaxWidth(getMaxWidth());
                    view.setMaxHeight(getMaxHeight());
                }

            }
            // view is assigned before setFitText and setWrapTextType run, since both create a view
            // themselves when none exists and editing is off.
            resetSimpleRoot(eWord, view);

            eWord.setFireEventForTB(false);
            styleManager.setSectionAlignType(attr, getAnchorType());
            setTextDirection(getTextDirection(), attr);
            ContentTypeUtil.getManager().setSectionAttrNoEvent(document,
                    range, attr);
            setFitText(getFitText());
            setWrapTextType(getWrapTextType());
            eWord.setFireEventForTB(true);

            if (doLayout) {
                view.layoutAll();
            }
        }

        return view;
    }

    /**
     * Turns the highlighter's painting off; paint pairs this with restoreNeedPaint in its finally
     * block.
     */
    private void deNeedPaint(STWord word) {
        if (word != null) {
            PageRenderer highlighter = word.getHighlighter();
            if (highlighter != null) {
                highlighter.setNeedPaint(false);
            }
        }
    }

    /**
     * Detaches this object's view from the editor without creating an editor. A non-WP view is
     * dropped only when it is the layout's current root; WP objects notify the layout through
     * handleInput instead.
     */
    private void deReferenceRootView() {
        STWord existWord = getExistWord();
        if (existWord != null && existWord.getUI() != null && existWord.getUI().getLayout() != null) {
            if (!isWPTextObject() && view == existWord.getUI().getLayout().getRoot()) {
                ((WordComponentView) existWord.getUI().getLayout()).resetRoot();
            } else if (isWPTextObject()) {
                existWord.getUI().getLayout().handleInput(getSolidObject());
            }
        }
    }

    public void dispatchEvent(MotionEvent event, View parent, float x,
                              float y, float w, float h, double rotation, float zoom, float dpi) {

    }

    /**
     * Releases everything this object holds. The range is disposed unless it is a slide range or
     * the editor type is 24; the view is detached and closed, the listener released, the PG
     * default range disposed and the temporary editor forgotten.
     */
    @Override
    public void dispose() {
        if (range != null && !isSlideRange() && editorType != 24) {
            range.dispose();
        }
        range = null;
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        if (solidObject != null) {
            solidObject = null;
        }
        if (word != null) {
            word = null;
        }
        if (cellObjectSheet != null) {
            cellObjectSheet = null;
        }
        if (text != null) {
            text = null;
        }
        if (shareLib != null) {
            shareLib = null;
        }
        if (listener != null) {
            listener.release();
            listener = null;
        }
        if (pgDefaultRange != null) {
            pgDefaultRange.dispose();
            pgDefaultRange = null;
        }
        tempEditorKey = -1;
        tempEditor = null;
        shareLib = null;
    }

    @Override
    public void disposeView() {
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }

        if (word != null) {
            word = null;
        }
    }

    /**
     * Lays out with the given bounds as maximum size and returns {content width, content height}.
     * For editor type 19, a rotation of exactly plus or minus pi/2 swaps the bounds, e.g. bounds
     * 200 by 50 give max width 50 and max height 200. While editing the view must already exist;
     * otherwise range and view are created when missing.
     */
    @Override
    public float[] doLayout(int boundsWidth, int boundsHeight) {
        float[] size = new float[2];
        Document2 document = getDocument();
        if (isEditing()) {
            if (editorType == 19) { // pg上文本框
                double theta = view.getRotation();
                if (theta == ((Math.PI / 2.0)) || theta == (-Math.PI / 2.0)) {
                    view.setMaxWidth((float) boundsHeight);
                    view.setMaxHeight((float) boundsWidth);
                } else {
                    view.setMaxWidth((float) boundsWidth);
                    view.setMaxHeight((float) boundsHeight);
                }

            } else {
                view.setMaxWidth((float) boundsWidth);
                view.setMaxHeight((float) boundsHeight);

            }
            // The view is switched to the current document unless printing.
            if (document != view.getDocument() && !isPrinting()) {
                view.setDocument(document);
            }
            view.layoutAll();
            size[0] = view.getContentWidth();
            size[1] = view.getContentHeight();
        } else {
            range = getRange();
            if (view == null) {
                view = createView(false);
            }
            if (editorType == 19) {
                double theta = view.getRotation();
                if (theta == ((Math.PI / 2.0)) || theta == (-Math.PI / 2.0)) {
                    view.setMaxWidth((float) boundsHeight);
                    view.setMaxHeight((float) boundsWidth);
                } else {
                    view.setMaxWidth((float) boundsWidth);
                    view.setMaxHeight((float) boundsHeight);
                }

            } else {
                view.setMaxWidth((float) boundsWidth);
                view.setMaxHeight((float) boundsHeight);

            }
            if (document != view.getDocument() && !isPrinting()) {
                view.setDocument(document);
            }
            view.layoutAll();
            size[0] = view.getContentWidth();
            size[1] = view.getContentHeight();
        }
        return size;
    }

    /**
     * Spreadsheet layout. When not editing and no view exists, getView builds and lays out a new
     * one and the method returns without a second layout; while editing the view must already
     * exist.
     */
    public void doLayoutForSS() {
        Document2 document = getDocument();
        if (isEditing()) {
            if (document != view.getDocument() && !isPrinting()) {
                view.setDocument(document);
            }
        } else {
            if (view == null) {
                view = getView();
                return;
            } else {
                if (document != view.getDocument() && !isPrinting()) {
                    view.setDocument(document);
                }
            }
        }
        view.layoutAll();
    }

    @Override
    public void dolayout() {
        dolayout(true);
    }

    /**
     * Rebuilds the view with layout, relying on the caller for any sys sheet batching.
     */
    public void dolayout(Document2 document) {
        dolayoutForDoc(document, true);
    }

    /**
     * lockFlag true means the caller already batches the sys sheet; with false this method turns
     * batching on around the rebuild and off in finally.
     */
    public synchronized void dolayout(Document2 document, boolean lockFlag) {
        dolayout(document, lockFlag, true);
    }

    public synchronized void dolayout(Document2 document, boolean lockFlag,
                                      boolean update) {
        if (!lockFlag) {
            document.getSysSheet().setBatching(true);
        }
        try {
            dolayoutForDoc(document, update);
        } finally {
            if (!lockFlag) {
                document.getSysSheet().setBatching(false);
            }
        }
    }

    /**
     * Re-applies the shape's settings to range and view. While editing, a fit-text box first moves
     * the caret mark to the initial position with the caret locked; section align and direction
     * are written with events off, the view is laid out when update is set, a non-WP fit-text
     * editor is resized to its measured size, a scrolled wrapping view returns to 0,0, and the
     * editor size is reset.
     */
    @Override
    public void dolayout(boolean update) {

        STWord eWord = getEWord();
        Document2 document = getDocument();

        SimpleAttributeSet attr = new SimpleAttributeSet();
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        if (isEditing()) { // 编辑状态

            eWord.setFireEventForTB(false);
            if (getFitText() == 1) {
                eWord.getCaret().setLocked(true);
                eWord.getCaret().moveMark(getInitCaretPosition(), false);
                eWord.getCaret().setLocked(false);
            }
            setFitText(getFitText());
            setWrapTextType(getWrapTextType());
            styleManager.setSectionAlignType(attr, getAnchorType());
            setTextDirection(getTextDirection(), attr);
            ContentTypeUtil.getManager().setSectionAttrNoEvent(document,
                    range, attr);
            eWord.setFireEventForTB(true);
            if (document != view.getDocument() && !isPrinting()) {
                view.setDocument(document);
            }
            if (update) {
                view.layoutAll();
            }
            if (getFitText() == 1 && !isWPTextObject()) {
                eWord.setSize(eWord.getUI().measure((View) eWord).a,
                        eWord.getUI().measure((View) eWord).b);// 自适应大小
            }
            if (getWrapTextType() != 0
                    && (view.getScrollY() != 0 || view.getScrollX() != 0)) {
                view.setOffset(0, 0);
            }
            eWord.resetSize(eWord.getUI().measure((View) eWord).a,
                    eWord.getUI().measure((View) eWord).b);
        } else {
            // When not editing, a missing view is built by getView (which lays it out) when update
            // is set, or by createView without layout otherwise; an existing view gets the same
            // settings as the editing path.
            if (view == null) {
                if (update) {
                    view = getView();
                } else {
                    view = createView(false);
                }
            } else {
                eWord.setFireEventForTB(false);
                setFitText(getFitText());
                setWrapTextType(getWrapTextType());
                setTextDirection(getTextDirection(), attr);
                styleManager.setSectionAlignType(attr, getAnchorType());
                ContentTypeUtil.getManager().setSectionAttrNoEvent(
                        document, range, attr);
                eWord.setFireEventForTB(true);
                if (document != view.getDocument() && !isPrinting()) {
                    view.setDocument(document);
                }
                if (update) {
                    view.layoutAll();
                }
            }
        }
    }

    /**
     * Always discards the current view and builds a new one over getRange, after writing section
     * align and direction with editor events off. While editing, a fit-text box moves the mark to
     * the initial caret position, a non-WP fit-text editor is resized, and a scrolled wrapping
     * view returns to 0,0.
     */
    public void dolayoutForDoc(Document2 document, boolean update) {
        STWord eWord = getEWord();
        SimpleAttributeSet attr = new SimpleAttributeSet();
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        eWord.setFireEventForTB(false);
        range = getRange(); // 获取文本框下的组件元素
        styleManager.setSectionAlignType(attr, getAnchorType());
        setTextDirection(getTextDirection(), attr);
        ContentTypeUtil.getManager().setSectionAttrNoEvent(document, range, attr);

        short[] wrapTextType = getXYWrapType();
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        view = new FlowRootView(range, eWord.getUI().getLayout(), document,
                wrapTextType[0], wrapTextType[1], false);

        if (isWPTextObject()) {
            view.setTextObject(getSolidObject());
            eWord.getUI().getLayout().handleEvent(getSolidObject());
            if (view.getMaxWidth() == Float.MAX_VALUE
                    || view.getMaxHeight() == Float.MAX_VALUE) {
                view.setMaxWidth(getMaxWidth());
                view.setMaxHeight(getMaxHeight());
            }
        }

        resetSimpleRoot(eWord, view);
        setFitText(getFitText());
        setWrapTextType(getWrapTextType());
        eWord.setFireEventForTB(true);
        if (update) {
            view.layoutAll();
        }

        if (isEditing()) {
            if (getFitText() == 1) {
                eWord.getCaret().moveMark(getInitCaretPosition(), false);
            }
            if (getFitText() == 1 && !isWPTextObject()) {
                eWord.setSize(eWord.getUI().measure((View) eWord).a,
                        eWord.getUI().measure((View) eWord).b);// 自适应大小
            }
            if (getWrapTextType() != 0
                    && (view.getScrollY() != 0 || view.getScrollX() != 0)) {
                view.setOffset(0, 0);
            }
        }
    }

    public void dolayoutForFC() {
        dolayoutForFC(true);
    }

    /**
     * Same steps as dolayout but with the sys sheet batched for the whole call and without caret
     * moves or editor resizing. Text direction goes straight into the attribute set instead of
     * through setTextDirection, so wrap types are not re-derived from a direction change.
     */
    @Override
    public void dolayoutForFC(boolean update) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        document.getSysSheet().setBatching(true);

        try {
            SimpleAttributeSet attr = new SimpleAttributeSet();
            STAttrStyleManager styleManager = document
                    .getAttributeStyleManager();
            if (isEditing()) { // 编辑状态
                // 因为锁已被拿，故所有写操作全部屏蔽触发事件
                eWord.setFireEventForTB(false);
                styleManager.setTextDirection(attr, getTextDirection());
                styleManager.setSectionAlignType(attr, getAnchorType());
                ContentTypeUtil.getManager().setSectionAttrNoEvent(
                        document, range, attr);
                setFitText(getFitText());
                setWrapTextType(getWrapTextType());
                eWord.setFireEventForTB(true);
                if (document != view.getDocument() && !isPrinting()) {
                    view.setDocument(document);
                }
                if (update) {
                    view.layoutAll();
                }
            } else {
                if (view == null) {
                    range = getRange();
                    eWord.setFireEventForTB(false);
                    styleManager.setTextDirection(attr, getTextDirection());
                    styleManager.setSectionAlignType(attr, getAnchorType());
                    ContentTypeUtil.getManager().setSectionAttrNoEvent(
                            document, range, attr);

                    short[] wrapTextType = getXYWrapType();
                    if (view == null) {
                        view = new FlowRootView(range, eWord.getUI()
                                .getLayout(), document, wrapTextType[0],
                                wrapTextType[1], false);
                    }

                    // Toolbox editor types bind the shape to a new view just as WP objects do.
                    boolean specialType = ContentTypeUtil.isToolboxType(editorType);
                    if (isWPTextObject() || specialType) {
                        view.setTextObject(getSolidObject());
                        eWord.getUI().getLayout().handleEvent(getSolidObject());
                    }
                    resetSimpleRoot(eWord, view);

                    setFitText(getFitText());
                    setWrapTextType(getWrapTextType());
                    eWord.setFireEventForTB(true);
                    if (update) {
                        view.layoutAll();
                    }
                } else {
                    eWord.setFireEventForTB(false);
                    styleManager.setTextDirection(attr, getTextDirection());
                    styleManager.setSectionAlignType(attr, getAnchorType());
                    ContentTypeUtil.getManager().setSectionAttrNoEvent(
                            document, range, attr);
                    setFitText(getFitText());
                    setWrapTextType(getWrapTextType());
                    eWord.setFireEventForTB(true);
                    if (document != view.getDocument() && !isPrinting()) {
                        view.setDocument(document);
                    }
                    if (update) {
                        view.layoutAll();
                    }
                }
            }
        } finally {
            document.getSysSheet().setBatching(false);
        }

    }

    /**
     * Reverses beginEditDoc for non-WP objects: removes the listener from the given document and
     * points the view back at this object's document. Without a view nothing changes.
     */
    @Override
    public void endEditDoc(Document2 document) {
        Document2 doc = getDocument();
        if (view != null) {
            if (isWPTextObject()) {
                return;
            }
            document.removeDocumentListener(listener);
            listener = null;
            view.setDocument(doc);
            editDoc = false;
        }
    }

    @Override
    public void fireAttrChange(int type) {
    }

    /**
     * 指定目标大小时文本框需要做适应性调整，如果对应的文本框不是自动调整类型的，则应执行自动调整.
     *
     * @param object  矩形对象
     * @param view    表格视图
     * @param adjSize 为false时重置最大宽高
     */
    public void fitTextBoxByWH(EditableObject object, ViewController view,
                               boolean adjSize) {
        if (object != null && view != null) {
            boolean fits = ChartAttributes.isMode(
                    object.getTextFormat(), object.getTextLayout(), object.getTextMargins());
            boolean visibled = ChartAttributes.isVisible(
                    object.getTextFormat(), object.getTextLayout(), object.getTextMargins());
            // Layout and recalculation run only when the shape is not in mode or is visible, per
            // ChartAttributes; when adjSize is false the cached maximum sizes are cleared first so
            // dolayout recomputes them.
            if (!fits || visibled) {

                if (!adjSize) {
                    maxWidth = Float.MAX_VALUE;
                    maxHeight = Float.MAX_VALUE;
                }
                dolayout();

                view.recalcTextBox(object, 0);
            }
        }
    }

    /**
     * Maps the shape's text kind to a section align value: kinds 0, 1 and 2 stay, 3 becomes 4, 4
     * becomes 5, anything else 6. Without a shape the kind is 0.
     */
    public int getAnchorType() {
        // 垂直属性类型
        EditableObject object = getSolidObject();
        int kind = 0;
        if (object != null) {
            kind = ChartAttributes.getKind(object.getTextFormat(),
                    object.getTextLayout(), object.getTextMargins());
        }
        int anchorType = 0;
        // 对应的wps垂直属性
        if (kind == 0) {
            anchorType = 0;
        } else if (kind == 1) {
            anchorType = 1;
        } else if (kind == 2) {
            anchorType = 2;
        } else if (kind == 3) {
            anchorType = 4;
        } else if (kind == 4) {
            anchorType = 5;
        } else {
            anchorType = 6;
        }
        return anchorType;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    /**
     * Attribute ID of the leaf at the range start, or -1 with no range; no range is created here.
     */
    @Override
    public int getAttributeIndex() {

        Document2 document = getDocument();
        if (range == null) {
            return -1;
        }
        return document.getLeaf(range
                .getStartOffset(document)).getAttrsID();
    }

    public AttributeSet2 getAttributeSet() {
        Document2 document = getDocument();
        if (range == null) {
            return null;
        }
        return document.getLeaf(range.getStartOffset(document))
                .getAttributes();
    }

    /**
     * Serialises the base object's bytes, then editorType as a 4-byte int, then defaultTextType as
     * one byte, then the range's own bytes when a type-350 range is stored at rangeAddr in this
     * sheet. adjustBeforeSave runs first so rangeAddr is current, and adjustAfterOpen runs after
     * to re-bind sheet and range.
     */
    @Override
    public byte[] getBytes(DoorsRecord sheet, int offset) {
        adjustBeforeSave(sheet, -1, -1);
        byte[] b;
        ByteBuf buffer = new ByteBuf();

        b = super.getBytes(sheet, offset);
        if (b != null) {
            buffer.writeBytes(b);
        }

        buffer.reserve(4); // 文本框属性
        ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, editorType);
        buffer.reserve(1);
        buffer.buffer[buffer.size - 1] = defaultTextType;

        ComposeElement rangeFromCol = getRangeFromCol(sheet);
        if (rangeFromCol != null) {// 文本对象单独存储range的数据
            buffer.writeBytes(rangeFromCol.getBytes(sheet, offset));
        }
        adjustAfterOpen(sheet, -1, -1);
        return buffer.toByteArray();
    }

    @Override
    public DoorsRecord getCellObjectSheet() {
        return cellObjectSheet;
    }

    @Override
    public int getClickMode() {
        return 1;
    }

    @Override
    public int getContentType() {
        return 7;
    }

    /**
     * Returns the view's content size {width, height}, building the view if needed. Editor type 24
     * subtracts 1 from width for directions 0 and 4 and from height otherwise; content 120 by 30
     * in direction 0 gives 119 by 30.
     */
    @Override
    public float[] getContentWH() {
        float[] data = new float[2];
        int space = 0, sr = 0;
        view = getView();
        if (editorType == 24) {
            int type = getDirection();
            if (type != 0 && type != 4) {
                space = 0;
                sr = 1;
            } else {
                space = 1;
                sr = 0;
            }
        }
        data[0] = view.getContentWidth() - space;
        data[1] = view.getContentHeight() - sr;
        return data;
    }

    /**
     * For vertical directions: align 1 stays 1; 0 and 2 swap, except in direction 2 where they
     * stay; any other value becomes 3. Directions 0 and 4 return the align unchanged. Example:
     * direction 1 and align 0 give 2.
     */
    private int getConvertedHorAlign() {
        int horizontalAlign = getHorizontalAlign();
        if (getTextDirection() != 0 && getTextDirection() != 4) {
            if (horizontalAlign == 0) {
                if (getTextDirection() == 2) {
                    return 0;
                }
                return 2;
            }
            if (horizontalAlign == 1) {
                return 1;
            }
            if (horizontalAlign == 2) {
                if (getTextDirection() == 2) {
                    return 2;
                }
                return 0;
            }
            horizontalAlign = 3;
        }
        return horizontalAlign;
    }

    /**
     * Mirror of getConvertedHorAlign: for vertical directions 0 and 2 stay, except in direction 2
     * where they swap; 1 stays 1 and other values become 3. Example: direction 2 and align 0 give
     * 2.
     */
    private int getConvertedVerAlign() {
        int verticalAlign = getVerticalAlign();
        if (getTextDirection() != 0 && getTextDirection() != 4) {
            if (verticalAlign == 0) {
                if (getTextDirection() == 2) {
                    return 2;
                }
                return 0;
            }
            if (verticalAlign == 1) {
                return 1;
            }
            if (verticalAlign == 2) {
                if (getTextDirection() == 2) {
                    return 0;
                }
                return 2;
            }
            verticalAlign = 3;
        }
        return verticalAlign;
    }

    @Override
    public byte getDefaultTextType() {
        return defaultTextType;
    }

    /**
     * Direction from the range's attributes, or the sheet default for attribute -362 and this
     * editor type when there is no range; no range is created here.
     */
    @Override
    public int getDirection() {
        Document2 document = getDocument();
        if (range != null) {
            AttributeSet2 attrs = range.getAttributes();
            return document.getAttributeStyleManager().getTextDirection(
                    attrs);
        } else {
            return AttributeTextBuilder.getDefaultValueForSheet(-362,
                    editorType,
                    document);
        }

    }

    /**
     * WP objects use the WP document for the sheet when it exists and has a sys sheet. Every other
     * case, including a WP document without a sys sheet, uses the document of the sheet's text
     * editor for this editor type.
     */
    private Document2 getDocument() {
        Document2 docFowWP;
        if (isWPTextObject()) {
            docFowWP = (WPDocument) ContentTypeUtil.getManager().getDocFowWP(cellObjectSheet);
            if (docFowWP != null && docFowWP.getSysSheet() == null) {
                docFowWP = null;
            }
            if (docFowWP != null) {
                return docFowWP;
            }
        }
        docFowWP = ContentTypeUtil.getManager().getTextEditor(cellObjectSheet, editorType).getDocument();
        return docFowWP;
    }

    public int getDoorsObjectSize() {
        return 0;
    }

    @Override
    public int getDoorsObjectType() {
        return 3670016;
    }

    @Override
    public STWord getEWord() {
        return getEWordAdjustOffset(false);
    }

    /**
     * Finds the editor: the cached word, else for WP the editor of the sheet's WP document
     * (falling back to the sheet text editor), else the sheet text editor. WP objects then switch
     * to the editor state's active word. With adjust set on a non-WP object, a dot outside the
     * range moves to its start: range 10 to 20 and dot 25 make mark and dot 10.
     */
    @Override
    public STWord getEWordAdjustOffset(boolean adjust) {
        STWord word = this.word;
        if (word == null) {
            if (isWPTextObject()) { // wp的文本框，放在wp的editor中
                WPDocument document = (WPDocument) ContentTypeUtil.getManager()
                        .getDocFowWP(cellObjectSheet);
                word = ContentTypeUtil.getManager().getEWord(document);
                if (word == null) {
                    word = ContentTypeUtil.getManager().getTextEditor(
                            cellObjectSheet, editorType);
                }
            } else {

                word = ContentTypeUtil.getManager().getTextEditor(cellObjectSheet,
                        editorType);

            }
        }

        if (isWPTextObject() && word != null) {
            EditorState state = ContentTypeUtil.getEditorState(word);
            if (state != null) {
                word = state.getActiveWord();
            }
        }
        if (!isWPTextObject() && adjust) {
            EditorControl wc = word.getCaret();
            if (wc == null) {
                return word;
            }
            long c = wc.getDot();
            if (range != null) {
                try {
                    long startOffset = range.getStartOffset(word
                            .getDocument());
                    long endOffset = range.getEndOffset(word.getDocument());
                    if (c < startOffset || c > endOffset) {
                        wc.setMark(startOffset);
                        wc.setDot(startOffset);
                        ((WPCaretControl) wc).updateCaretBounds();
                    }
                } catch (Exception e) {
                }
                if (view != null) {
                    resetSimpleRoot(word, view);
                }
            }
        }
        return word;
    }

    @Override
    public View getEditor() {
        return getEWord();
    }

    @Override
    public com.android.a.a.d.n getEditorOffset() {
        return new com.android.a.a.d.n.b(0.0F, 0.0F);
    }

    @Override
    public int getEditorType() {
        return editorType;
    }

    /**
     * Chooses behaviour nearly everywhere: 13 takes the WP paths, 9 and 10 are slide ranges, 19
     * has fixed policies 2 and 2, and other values select margin, wrap and paint rules.
     */
    private int editorType;

    /**
     * With attached content the view's laid-out end is used: for a non-head shape always, for a
     * chain head only when it exceeds the large constant. Otherwise the range end is returned, or
     * -1 when no range can be had; getRange may create one.
     */
    @Override
    public long getEndOffset() {
        Document2 document = getDocument();
        if (ShapeUtils2.hasAttachedContent(solidObject)) {
            if (TableHelper.isChainHead(solidObject)) {
                if (view != null) {
                    long v = view.getLayoutEndOffset(document);
                    if (v > 5764607523034234880L) {
                        return v;
                    }
                }
            } else {
                if (view != null) {
                    return view.getLayoutEndOffset(document);
                }
            }
        }
        ComposeElement e = getRange();
        if (e != null) {
            return e.getEndOffset(document);
        }
        return -1;
    }

    /**
     * Like getEWord without the caret adjustment, but looks editors up only in the editor table,
     * so it returns null instead of asking the manager for a text editor.
     */
    private STWord getExistWord() {
        STWord word = this.word;
        if (word == null) {
            if (isWPTextObject()) {
                WPDocument docFowWP = (WPDocument) ContentTypeUtil.getManager().getDocFowWP(cellObjectSheet);
                word = ContentTypeUtil.getManager().getEWord(docFowWP);
                if (word == null) {
                    word = getWordFromTable(cellObjectSheet, editorType);
                }
            } else {
                word = getWordFromTable(cellObjectSheet, editorType);
            }
        }
        if (isWPTextObject() && word != null) {
            EditorState state = ContentTypeUtil.getEditorState(word);
            if (state != null) {
                word = state.getActiveWord();
            }
        }
        return word;
    }

    /**
     * Document used by clear: the WP document when one exists, else the document of an editor
     * found in the editor table, else null.
     */
    private Document2 getExitDocument() {
        boolean wpTextObject = isWPTextObject();
        STWord word = null;
        Document2 docFowWP;
        if (wpTextObject) {
            docFowWP = (WPDocument) ContentTypeUtil.getManager().getDocFowWP(cellObjectSheet);
            if (docFowWP == null) {
                word = getWordFromTable(cellObjectSheet, editorType);
            }
        } else {
            word = getWordFromTable(cellObjectSheet, editorType);
            docFowWP = null;
        }
        return word != null ? word.getDocument() : docFowWP;
    }

    /**
     * Font colour of the leaf at the range start, or null without a range.
     */
    @Override
    public com.android.a.a.g getFirstLeafColor() {
        if (range == null) {
            return null;
        }
        Document2 document = getDocument();
        STAttrStyleManager styleManager = document.getAttributeStyleManager();

        return styleManager.getFontColor(document.getLeaf(range
                .getStartOffset(document)).getAttributes());
    }

    public String getFirstText() {
        if (range == null) {
            return null;
        }
        return range.getFirstText();
    }

    /**
     * 1 when ChartAttributes.isVisible holds for the shape's text format, else 0; 0 also without a
     * shape.
     */
    private int getFitText() {
        EditableObject solidObject = getSolidObject();
        if (solidObject != null && ChartAttributes.isVisible(solidObject.getTextFormat(),
                solidObject.getTextLayout(), solidObject.getTextMargins())) {
            return 1;
        }
        return 0;
    }

    /**
     * Reads merged font attributes over the given range through InsertionUtil. The given range
     * becomes this.range as a side effect, and both editing branches read the same span.
     */
    public FormatAttributes getFontAttribute(ComposeElement range) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        FormatAttributes fontAttr = null;
        if (range == null) {
            return null;
        }
        Object object = null;
        this.range = getRange();
        if (range != null) {
            this.range = range;

            if (isEditing()) { // 编辑状态获取
                long startPos = this.range.getStartOffset(document);
                long endPos = this.range.getEndOffset(document);
                object = InsertionUtil.getFontAttributes(
                        eWord,
                        new long[]{0x1, 0, startPos, endPos});
            } else {
                long startPos = this.range.getStartOffset(document);
                long endPos = this.range.getEndOffset(document);
                object = InsertionUtil.getFontAttributes(
                        eWord,
                        new long[]{0x1, 0, startPos, endPos});
            }

            fontAttr = (FormatAttributes) object;
        }
        return fontAttr;
    }

    /**
     * Collects font attributes for each text leaf and each range and merges them. Each leaf is
     * first written under the write lock into the first paragraph row of this object's range, with
     * that paragraph's end set to the leaf's length, and read from there. Leaf results come first:
     * 2 leaves and 3 ranges give an array of 5 with ranges at 2 to 4.
     */
    public FormatAttributes getFontAttribute(TextLeafElement[] text,
                                             ComposeElement[] range) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        FormatAttributes[] fontAttr = null;
        if (text == null && range == null) {
            return null;
        }

        this.range = getRange();
        if (text != null) {
            fontAttr = new FormatAttributes[text.length];
            for (int i = 0; i < text.length; i++) {
                try {
                    document.writeLock();
                    AuxSheetUtil.setElement(document,
                            cellObjectSheet,
                            this.range
                                    .getStartParaRow(document),
                            1, text[i]);
                    Paragraph p0 = this.range.getChildOfIndex(
                            document,
                            this.range.getStartIndex(document));
                    ((TextRangeElement) p0).setEndPos(p0.getStartOffset(document) + text[i].getLength(document));
                } finally {
                    document.writeUnlock();
                }
                long startPos = this.range.getStartOffset(document);
                long endPos = this.range.getEndOffset(document);
                fontAttr[i] = (FormatAttributes) InsertionUtil.getFontAttributes(
                        eWord,
                        new long[]{0x1, 0, startPos, endPos});
            }
        }
        if (range != null) {
            int len = 0;
            if (text != null) {
                len = text.length;
                FormatAttributes[] fontAttr2 = new FormatAttributes[range.length
                        + len];
                System.arraycopy(fontAttr, 0, fontAttr2, 0, len);
                fontAttr = fontAttr2;
            } else {
                fontAttr = new FormatAttributes[range.length];
            }
            for (int i = 0; i < range.length; i++) {
                // Each range in turn becomes this.range, so the last one stays current afterwards.
                this.range = range[i];
                long startPos = this.range.getStartOffset(document);
                long endPos = this.range.getEndOffset(document);
                fontAttr[len + i] = (FormatAttributes) InsertionUtil.getFontAttributes(
                        eWord,
                        new long[]{0x1, 0, startPos, endPos});
            }
        }
        return ControlUtil.mergeFontAttributes(fontAttr);
    }

    /**
     * Writes the leaf into the range as in the array form, then reads the attributes over the
     * whole range; both branches read the same span.
     */
    public Object getFontAttribute(TextLeafElement text) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        this.range = getRange();
        if (text != null) {
            try {
                document.writeLock();
                AuxSheetUtil.setElement(document, cellObjectSheet, this.range
                                .getStartParaRow(document), 1,
                        text);
                Paragraph p0 = this.range.getChildOfIndex(document,
                        this.range.getStartIndex(document));
                ((TextRangeElement) p0).setEndPos(p0.getStartOffset(document) + text.getLength(document));
            } finally {
                document.writeUnlock();
            }
        }
        if (isEditing()) { // 编辑状态获取
            long startPos = this.range.getStartOffset(document);
            long endPos = this.range.getEndOffset(document);
            return InsertionUtil.getFontAttributes(eWord, new long[]{0x1, 0,
                    startPos, endPos});
        }
        long startPos = this.range.getStartOffset(document);
        long endPos = this.range.getEndOffset(document);
        return InsertionUtil.getFontAttributes(eWord, new long[]{0x1, 0,
                startPos, endPos});

    }

    /**
     * Maps the shape's text kind to a horizontal align: kinds 1 to 4 keep their value, anything
     * else gives 0.
     */
    private int getHorizontalAlign() {
        EditableObject solidObject = getSolidObject();
        int align = 0;
        int kind;
        if (solidObject != null) {
            kind = ChartAttributes.getKind(solidObject.getTextFormat(),
                    solidObject.getTextLayout(), solidObject.getTextMargins());
        } else {
            kind = 0;
        }
        if (kind == 1) {
            align = 1;
        } else if (kind == 2) {
            align = 2;
        } else if (kind == 3) {
            align = 3;
        } else if (kind == 4) {
            align = 4;
        }
        return align;
    }

    public com.android.a.a.x getImage() {
        return null;
    }

    @Override
    public long getInitCaretPosition() {
        return getInitCaretPosition(false);
    }

    /**
     * Caret start: for a non-head shape with attached content and a view, the view's laid-out
     * start; otherwise the range start, or its end with useEndOffset. caretPosition is added, so
     * start 40 and caretPosition 3 give 43.
     */
    public long getInitCaretPosition(boolean useEndOffset) {
        long p = 0;
        if (ShapeUtils2.hasAttachedContent(solidObject)
                && !TableHelper.isChainHead(solidObject) && view != null) {
            p = view.getLayoutStartOffset(getEWord().getDocument());
        } else {
            ComposeElement range = getRange(); // 获取文本框下的组件元素
            this.range = range;
            p = useEndOffset ? range.getEndOffset(getDocument()) : range.getStartOffset(getDocument());
        }
        p += caretPosition;
        return p;

    }

    @Override
    public int getInternalType() {
        return 3670016;
    }

    /**
     * Child line offsets of the view only for a range holding a single text; the view is built if
     * needed.
     */
    @Override
    public long[] getLineStart() {
        if (isOnlyText()) {

            if (range == null) {
                return null;
            } else {
                FlowRootView ssview = getView();
                return ssview.getChildOffsets();
            }
        } else {

            return null;
        }
    }

    /**
     * Bottom margin from the shape's text format, only for editor types 13, 14, 12, 10 and 26; 0
     * for other types and 3.6 when such a type has no shape. With the enabled flag and a vertical
     * flip it takes the gap value that getMarginTop uses unflipped, so top and bottom swap.
     */
    @Override
    public float getMarginBottom() {
        float bottom = 0;
        if (editorType == 13
                || editorType == 14
                || editorType == 12
                || editorType == 10
                || editorType == 26) {
            EditableObject object = getSolidObject();
            if (object != null) {
                boolean enabled = ChartAttributes.isEnabled(
                        object.getTextFormat(), object.getTextLayout(), object.getTextMargins());
                if (enabled && object.isFlippedVertically()) {
                    bottom = ChartAttributes.getGap(object.getTextFormat(),
                            object.getTextLayout(), object.getTextMargins());
                } else {
                    bottom = ChartAttributes.getSize(object.getTextFormat(),
                            object.getTextLayout(), object.getTextMargins());
                }
            } else {
                bottom = 3.6F;
            }
        }
        return bottom;
    }

    /**
     * Left margin for the same five editor types; with the enabled flag and a horizontal flip it
     * uses spacing instead of offset, swapping with getMarginRight.
     */
    @Override
    public float getMarginLeft() {
        float left = 0;
        if (editorType == 13
                || editorType == 14
                || editorType == 12
                || editorType == 10
                || editorType == 26) {
            EditableObject object = getSolidObject();
            if (object != null) {
                boolean enabled = ChartAttributes.isEnabled(
                        object.getTextFormat(), object.getTextLayout(), object.getTextMargins());
                if (enabled && object.isFlippedHorizontally()) {
                    left = ChartAttributes.getSpacing(object.getTextFormat(),
                            object.getTextLayout(), object.getTextMargins());
                } else {
                    left = ChartAttributes.getOffset(object.getTextFormat(),
                            object.getTextLayout(), object.getTextMargins());
                }
            } else {
                left = 3.6F;
            }
        }
        return left;
    }

    /**
     * Counterpart of getMarginLeft: offset when flipped horizontally with the enabled flag,
     * spacing otherwise, 3.6 without a shape.
     */
    @Override
    public float getMarginRight() {
        float right = 0;
        if (editorType == 13
                || editorType == 14
                || editorType == 12
                || editorType == 10
                || editorType == 26) {
            EditableObject object = getSolidObject();
            if (object != null) {
                boolean enabled = ChartAttributes.isEnabled(
                        object.getTextFormat(), object.getTextLayout(), object.getTextMargins());
                if (enabled && object.isFlippedHorizontally()) {
                    right = ChartAttributes.getOffset(object.getTextFormat(),
                            object.getTextLayout(), object.getTextMargins());
                } else {
                    right = ChartAttributes.getSpacing(object.getTextFormat(),
                            object.getTextLayout(), object.getTextMargins());
                }
            } else {
                right = 3.6F;
            }
        }
        return right;
    }

    /**
     * Section margins of the range as {top, bottom, left, right}, the order isEdittingSizeChange
     * compares against.
     */
    public float[] getMarginSize(Document2 document) {
        float[] margins = new float[4];
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        ComposeElement range = this.range;
        short[] margin = styleManager.getSectionMargin(range);

        float paddingTop = styleManager.getAboveMargin(margin);
        float paddingBottom = styleManager.getBelowMargin(margin);
        float paddingLeft = styleManager.getLeftMargin(margin);
        float paddingRight = styleManager.getRightMargin(margin);

        margins[0] = paddingTop;
        margins[1] = paddingBottom;
        margins[2] = paddingLeft;
        margins[3] = paddingRight;
        return margins;
    }

    /**
     * Counterpart of getMarginBottom: the size value when flipped vertically with the enabled
     * flag, the gap otherwise, 3.6 without a shape.
     */
    @Override
    public float getMarginTop() {
        float top = 0;
        if (editorType == 13
                || editorType == 14
                || editorType == 12
                || editorType == 10
                || editorType == 26) {
            EditableObject object = getSolidObject();
            if (object != null) {
                boolean enabled = ChartAttributes.isEnabled(
                        object.getTextFormat(), object.getTextLayout(), object.getTextMargins());
                if (enabled && object.isFlippedVertically()) {
                    top = ChartAttributes.getSize(object.getTextFormat(),
                            object.getTextLayout(), object.getTextMargins());
                } else {
                    top = ChartAttributes.getGap(object.getTextFormat(),
                            object.getTextLayout(), object.getTextMargins());
                }
            } else {
                top = 3.6F;
            }
        }
        return top;
    }

    /**
     * Content width of the view, 0 without one; paint uses it to centre and size clips for narrow
     * boxes.
     */
    public float getMaxFontSize() {
        float max = 0;
        if (view != null) {
            max = view.getContentWidth();
        }
        return max;
    }

    /**
     * While unset, WP objects compute the page height at the shape's offset minus the scaled top
     * and bottom margins and cache it in the field. The value returned is the field's.
     */
    public float getMaxHeight() {
        if (maxHeight == Float.MAX_VALUE) {
            float maxHeight = 0;
            if (isWPTextObject()) {
                long start = 0;
                if (solidObject != null) {
                    start = WPShapeUtil.getShapeOffset(getDocument(),
                            solidObject);
                }
                float[] size = ControlUtil.getPageSize(getEWord(), start,
                        false);
                maxHeight = size[1]
                        - FontSizeUtil.scaleUp(getMarginTop()
                        + getMarginBottom());
                this.maxHeight = maxHeight;
            } else {
                if (editorType == 12) { // SS图表文本框
                    maxHeight = CellTextUtil.getRowsHeightScaled(
                            (SheetModel) cellObjectSheet.getMainSheet(), 0,
                            16383, 1.0F);
                    this.maxWidth = maxHeight;
                } else if (ContentTypeUtil.isToolboxType(editorType)
                        && solidObject != null
                        && solidObject.getToolbox() != null) {// 百宝箱内使用的文本框以百宝箱大小为最大值
                    maxHeight = FontSizeUtil.scaleUp(
                            (float) (solidObject.getToolbox().getExtent().getLength() * 2 / 1000));
                    this.maxWidth = maxHeight;
                } else if (editorType == 26) {
                    maxHeight = 1024;
                    this.maxWidth = maxHeight;
                }
            }
        }
        return maxHeight;
    }

    /**
     * While unset: WP objects take page width minus scaled left and right margins; type 12 the
     * scaled height of rows 0 to 16383 of the main sheet; toolbox types with a toolbox extent
     * scaleUp(length times 2 / 1000), e.g. length 50000 gives scaleUp(100); type 26 1024. Other
     * types keep MAX_VALUE and are checked again next call.
     */
    @Override
    public float getMaxWidth() {
        if (maxWidth == Float.MAX_VALUE) {
            if (isWPTextObject()) {
                long start = 0;
                if (solidObject != null) {
                    start = WPShapeUtil.getShapeOffset(getDocument(),
                            solidObject);
                }
                maxWidth = ControlUtil.getPageSize(getEWord(), start, false)[0]
                        - FontSizeUtil.scaleUp(getMarginLeft()
                        + getMarginRight());
            } else if (editorType == 12) { // SS图表文本框
                maxWidth = CellTextUtil.getRowsHeightScaled(
                        (SheetModel) cellObjectSheet.getMainSheet(), 0,
                        16383, 1.0F);
            } else if (ContentTypeUtil.isToolboxType(editorType)
                    && solidObject != null
                    && (solidObject.getToolbox() != null
                    && solidObject.getToolbox().getExtent() != null)) {// 百宝箱内使用的文本框以百宝箱大小为最大值
                maxWidth = FontSizeUtil.scaleUp(
                        (float) (solidObject.getToolbox().getExtent().getLength() * 2 / 1000));
            } else if (editorType == 26) {
                maxWidth = 1024;
            }
        }
        return maxWidth;
    }

    /**
     * Paper width and height of the range's section, each scaled up by FontSizeUtil.
     */
    public float[] getPaperSize(Document2 document) {
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        ComposeElement range = this.range;
        short[] paper = styleManager.getSectionPaper(range);
        float[] size = new float[2];
        float paperWidth = styleManager.getPaperWidth(paper);
        paperWidth = FontSizeUtil
                .scaleUp(paperWidth);
        float paperHeight = styleManager.getPaperHeight(paper);
        paperHeight = FontSizeUtil
                .scaleUp(paperHeight);
        size[0] = paperWidth;
        size[1] = paperHeight;
        return size;
    }

    /**
     * Attributes of the paragraph at an absolute document offset.
     */
    @Override
    public AttributeSet2 getParaAttrs(long offset) {
        Document2 document = getDocument();
        isEditing();
        return document.getParagraph(offset).getAttributes();
    }

    @Override
    public ComposeElement getPgDefaultRange() {
        return pgDefaultRange;
    }

    /**
     * Creates the range through createRange on first use; later calls return the same element
     * until clear, dispose or a setter replaces it.
     */
    @Override
    public ComposeElement getRange() {
        if (range != null) {
            return range;
        }

        Document2 document = getDocument();
        range = createRange(cellObjectSheet, document, editorType);
        return range;

    }

    @Override
    public int getRangeAddr() {
        return rangeAddr;
    }

    /**
     * Returns the range as it is, without creating one.
     */
    @Override
    public ComposeElement getRangeForFC() {
        return range;
    }

    public ComposeElement getRangeForPaste(EditableObject son) {
        if (range != null) {
            return range;
        }
        Document2 document = getDocument();
        range = createRange(cellObjectSheet, document, editorType);
        return range;
    }

    /**
     * Type-350 element stored at row 23, column rangeAddr, or null for slide ranges and misses.
     */
    private ComposeElement getRangeFromCol(DoorsRecord sheet) {
        if (!isSlideRange()) {
            Paragraph element = AuxSheetUtil.getElement(sheet, 23, rangeAddr);
            if (element instanceof ComposeElement) {
                ComposeElement e = (ComposeElement) element;
                if (e.getElementType() == 350) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public LayoutView getRootView() {
        return view;
    }

    public float getSSMaxViewportHeight() {
        return ssMaxViewportHeight;
    }

    public int getSSRealAlign() {
        return ssRealAlign;
    }

    /**
     * While editing the current range is used as is and must exist; otherwise getRange may create
     * it.
     */
    @Override
    public AttributeSet2 getSectionAttrs() {
        ComposeElement range;
        if (isEditing()) {
            range = this.range;
        } else {
            range = getRange();
            this.range = range;
        }
        return range.getAttributes();
    }

    public FlowRootView getSimpleRoot() {
        return view;
    }

    @Override
    public EditableObject getSolidObject() {
        return solidObject;
    }

    /**
     * Non-head shapes with attached content and a view use the view's laid-out start; otherwise
     * the range start, creating the range if needed.
     */
    @Override
    public long getStartOffset() {
        Document2 document = getDocument();
        if (ShapeUtils2.hasAttachedContent(solidObject)
                && !TableHelper.isChainHead(solidObject)) {
            if (view != null) {
                return view.getLayoutStartOffset(document);
            }
        }

        ComposeElement e = getRange();
        if (e != null) {
            return e.getStartOffset(document);
        }
        return -1;
    }

    @Override
    public long getStartOffsetOfView(Document2 doc) {
        if (view != null) {
            return view.getLayoutStartOffset(doc);
        }
        return -1;
    }

    @Override
    public float[] getTableSpan() {
        return tableSpan;
    }

    /**
     * Refills spans with the largest left and right overhang among the root's direct child views
     * of type 4, which are read as table views; nested views are not visited. Tables with left
     * spans 3 and 5 and right spans 2 and 1 give {5, 2}. A null array is replaced by a new one; an
     * existing one is zeroed first.
     */
    private float[] getTablesMaxSpanAryOf(FlowRootView root, float[] spans) {
        if (spans == null) {
            spans = new float[2];
        } else {
            spans[0] = 0.0F;
            spans[1] = 0.0F;
        }
        if (root != null) {
            ViewList children = root.getChildViews();
            if (children != null) {
                int count = children.getCount();
                for (int i = 0; i < count; i++) {
                    LayoutView child = children.getView(i);
                    if (child != null && child.getType() == 4) {
                        float left = spans[0];
                        TableView table = (TableView) child;
                        spans[0] = Math.max(left, table.getTableLeftSpan());
                        spans[1] = Math.max(spans[1], ((emo.table.view.FTView) table).getTableRightSpan());
                    }
                }
            }
        }
        return spans;
    }

    /**
     * Direction from the shape's text format, 0 without a shape.
     */
    private int getTextDirection() {
        EditableObject solidObject = getSolidObject();
        return solidObject != null ? ChartAttributes.getDirection(solidObject.getTextFormat(),
                solidObject.getTextLayout(), solidObject.getTextMargins()) : 0;
    }

    @Override
    public String getTextString() {
        if (range == null) {
            return null;
        }
        return range.getText();
    }

    /**
     * Text between two absolute document offsets, passing end minus start as the length; null when
     * no segment is found.
     */
    @Override
    public String getTextString(long start, long end) {
        TextSegment segment = ElementTreeUtil.getTextRange(getDocument(), start,
                end - start);
        if (segment == null) {
            return null;
        }
        return segment.toString();
    }

    public int getType() {
        return 0;
    }

    /**
     * For a single-text range, the text leaf at column 1 of its first paragraph row; otherwise the
     * range itself, which may be null.
     */
    @Override
    public Paragraph getValue() {
        if (isOnlyText()) {
            Document2 document = getDocument();
            if (range == null) {
                return null;
            }
            return (TextLeafElement) AuxSheetUtil.getCellObject(cellObjectSheet, range
                    .getStartParaRow(document), 1);
        }
        return range;

    }

    /**
     * Like getHorizontalAlign except that kind 4 maps to 5.
     */
    private int getVerticalAlign() {
        EditableObject solidObject = getSolidObject();
        int align = 0;
        int kind;
        if (solidObject != null) {
            kind = ChartAttributes.getKind(solidObject.getTextFormat(),
                    solidObject.getTextLayout(), solidObject.getTextMargins());
        } else {
            kind = 0;
        }
        if (kind == 1) {
            align = 1;
        } else if (kind == 2) {
            align = 2;
        } else if (kind == 3) {
            align = 3;
        } else if (kind == 4) {
            align = 5;
        }
        return align;
    }

    /**
     * Returns the view, building and laying out a new one when there is none or it has lost its
     * parent.
     */
    public FlowRootView getView() {
        if (view == null || view.getParent() == null) {
            view = createView(true);
        }
        return view;
    }

    public FlowRootView getViewForPG() {
        return view;
    }

    /**
     * Builds and lays out a view only when none exists; an existing one is returned untouched.
     * Types 12 and 26 first write paragraph alignment and anchor, with axes swapped for vertical
     * directions as in changeSSTextBoxAtt; other types take the anchor from getAnchorType.
     */
    public FlowRootView getViewForWPView() {
        if (view == null) {
            STWord eWord = getEWord();
            Document2 document = getDocument();
            SimpleAttributeSet attr = new SimpleAttributeSet();
            STAttrStyleManager styleManager = document
                    .getAttributeStyleManager();
            range = getRange();
            if (editorType == 12
                    || editorType == 26) {
                int anchorType;
                if (getTextDirection() != 0 && getTextDirection() != 4) {
                    styleManager.setParaAlignType(attr,
                            getConvertedVerAlign());
                    anchorType = getConvertedHorAlign();
                } else {
                    styleManager.setParaAlignType(attr,
                            getHorizontalAlign());
                    anchorType = getVerticalAlign();
                }
                styleManager.setSectionAlignType(attr, anchorType);
                document.setParagraphAttributes(range
                        .getStartOffset(document), range
                        .getLength(document), attr);
            } else {
                styleManager.setSectionAlignType(attr, getAnchorType());
            }
            short[] wrapTextType = getXYWrapType();

            if (view == null) {
                view = new FlowRootView(range, eWord.getUI().getLayout(),
                        document, wrapTextType[0], wrapTextType[1], false);
            }
            if (isWPTextObject()) {
                view.setTextObject(getSolidObject());
                eWord.getUI().getLayout().handleEvent(getSolidObject());
                if (view.getMaxWidth() == Float.MAX_VALUE
                        || view.getMaxHeight() == Float.MAX_VALUE) {
                    view.setMaxWidth(getMaxWidth());
                    view.setMaxHeight(getMaxHeight());
                }
            }
            resetSimpleRoot(eWord, view);
            eWord.setFireEventForTB(false);
            styleManager.setTextDirection(attr, getTextDirection());
            ContentTypeUtil.getManager().setSectionAttrNoEvent(document,
                    range, attr);
            eWord.setFireEventForTB(true);
            setFitText(getFitText());
            setWrapTextType(getWrapTextType());
            view.layoutAll();
        }
        return view;
    }

    /**
     * Finds an editor without creating one: reads the manager object's editorTable with a key
     * built from the aux sheet's hash code and this object's editor type. Null when the sheet, its
     * aux sheet, its owner or the table is missing.
     */
    private STWord getWordFromTable(DoorsRecord sheet, int type) {
        STWord word = null;
        if (sheet != null) {
            DoorsRecord auxSheet = sheet.getAuxSheet();
            if (auxSheet != null && auxSheet.getOwner() != null) {
                TextObject manager = (TextObject) ContentTypeUtil.getManager().getManager();
                long sheetEditorKey = ContentTypeUtil.getManager()
                        .getSheetEditorKey(auxSheet.hashCode(), editorType);
                Hashtable<Long, STWord> editorTable = manager.editorTable;
                if (editorTable != null) {
                    word = editorTable.get(sheetEditorKey);
                }
            }
        }
        return word;
    }

    /**
     * Resolves and stores the wrap type. Editor types other than 13, 14, 12, 10 and 26 copy one
     * entry of getXYWrapType: index 1 for vertical directions, index 0 otherwise. Those five types
     * get 2 when a shape exists and is not in mode, else 0; because they never call getXYWrapType,
     * getXYWrapType can call this method without recursion.
     */
    private int getWrapTextType() {
        int editorType = this.editorType;
        byte wrapType;
        if (editorType != 13 && editorType != 14 && editorType != 12 && editorType != 10 && editorType != 26) {
            int direction = getDirection();
            wrapType = (byte) (direction != 0 && direction != 4 ? getXYWrapType()[1] : getXYWrapType()[0]);
            xWrapType = wrapType;
        } else {
            EditableObject solidObject = getSolidObject();
            if (solidObject == null || ChartAttributes.isMode(solidObject.getTextFormat(),
                    solidObject.getTextLayout(), solidObject.getTextMargins())) {
                xWrapType = 0;
            } else {
                wrapType = 2;
                xWrapType = wrapType;
            }
        }
        return xWrapType;
    }

    /**
     * Returns {horizontal policy, vertical policy}. Type 19 is always {2, 2} and type 11 {0, 0}. A
     * set wrap type goes to index 1 for vertical directions and index 0 otherwise; the other index
     * is 1 for types 7 and 24, 2 or 0 by fit text for 12, 13 and 26, and 2 for the rest. Type 14,
     * direction 0 and wrap 1 give {1, 2}.
     */
    @Override
    public short[] getXYWrapType() {
        int direction = getDirection();
        short[] types = new short[2];
        byte xWrapType = this.xWrapType;
        if (xWrapType == -1) {
            EditableObject solidObject = getSolidObject();
            if (solidObject != null) {
                if (ChartAttributes.isMode(solidObject.getTextFormat(), solidObject.getTextLayout(),
                        solidObject.getTextMargins())) {
                    xWrapType = 0;
                } else {
                    xWrapType = 2;
                }
            }
        }
        int editorType = this.editorType;
        if (editorType == 19) {
            types[0] = 2;
            types[1] = 2;
            return types;
        }
        if (editorType == 11) {
            types[0] = 0;
            types[1] = 0;
            return types;
        }
        // With no stored value and no shape, defaults apply: {2, 0} for vertical and {0, 2} for
        // horizontal directions, {1, 1} for types 7 and 24, and the fit-text variants for 12, 13
        // and 26.
        if (direction != 0 && direction != 4) {
            if (xWrapType == -1) {
                if (editorType != 7 && editorType != 24) {
                    if (editorType != 12 && editorType != 13 && editorType != 26) {
                        types[0] = 2;
                        types[1] = 0;
                    } else {
                        if (getFitText() == 1) {
                            types[0] = 2;
                        } else {
                            types[0] = 0;
                        }
                        types[1] = 0;
                    }
                } else {
                    types[0] = 1;
                    types[1] = 1;
                }
            } else if (editorType != 7 && editorType != 24) {
                if (editorType != 13 && editorType != 12 && editorType != 26) {
                    types[0] = 2;
                    types[1] = (short) xWrapType;
                } else if (getFitText() == 1) {
                    types[0] = 2;
                    types[1] = (short) xWrapType;
                } else {
                    types[0] = 0;
                    types[1] = (short) xWrapType;
                }
            } else {
                types[0] = 1;
                types[1] = (short) xWrapType;
            }
        } else if (xWrapType == -1) {
            if (editorType != 7 && editorType != 24) {
                if (editorType != 12 && editorType != 13 && editorType != 26) {
                    types[0] = 0;
                    types[1] = 2;
                } else {
                    types[0] = (short) getWrapTextType();
                    if (getFitText() == 1) {
                        types[1] = 2;
                    } else {
                        types[1] = 0;
                    }
                }
            } else {
                types[0] = 1;
                types[1] = 1;
            }
        } else if (editorType != 7 && editorType != 24) {
            if (editorType != 13 && editorType != 12 && editorType != 26) {
                types[0] = (short) xWrapType;
                types[1] = 2;
            } else if (getFitText() == 1) {
                types[0] = (short) xWrapType;
                types[1] = 2;
            } else {
                types[0] = (short) xWrapType;
                types[1] = 0;
            }
        } else {
            types[0] = (short) xWrapType;
            types[1] = 1;
        }
        return types;
    }

    /**
     * Y of the composite view at the range start in absolute coordinates, multiplied by the editor
     * zoom; 0 for WP objects or without range or view.
     */
    public float getYLineLocationInCom() {
        if (range != null && view != null && !isWPTextObject()) {
            STWord eWord = getEWord();
            float zoom = eWord.getZoom();
            Document2 document = eWord.getDocument();
            long startOffset = range.getStartOffset(document);
            ViewBounds bounds = new ViewBounds();
            ViewBounds result = ViewUtil.getAbsoluteBounds(ViewUtil.findCompositeView(eWord, view, startOffset, false), bounds);
            if (result != null) {
                result.y *= zoom;
            }
            return result.y;
        }
        return 0.0F;
    }

    /**
     * Counterpart of getWrapTextType for the other axis: types other than 13, 12 and 26 take the
     * other index of getXYWrapType, while those three use 2 when the shape's text format is
     * visible and 0 otherwise. Nothing is stored.
     */
    private int getYWrapTextType() {
        int editorType = this.editorType;
        int none = 0;
        short type;
        if (editorType != 13 && editorType != 12 && editorType != 26) {
            int direction = getDirection();
            type = direction != 0 && direction != 4 ? getXYWrapType()[0] : getXYWrapType()[1];
        } else {
            EditableObject solidObject = getSolidObject();
            type = solidObject != null && ChartAttributes.isVisible(solidObject.getTextFormat(),
                    solidObject.getTextLayout(), solidObject.getTextMargins())
                    ? (short) 2 : (short) none;
        }
        return type;
    }

    /**
     * Default text boxes (defaultTextType other than -1) ask TextUtils2. Others have content when
     * the range's end paragraph row is above its start row, e.g. rows 4 to 5 give true and 4 to 4
     * false; no range gives false.
     */
    @Override
    public boolean hasContent() {
        boolean has = false;
        if (range != null) {
            if (defaultTextType != -1) {
                return TextUtils2.hasContent(range, cellObjectSheet);
            }
            if (range.getEndParaRow(null) - range.getStartParaRow(null) > 0) {
                has = true;
            }
        }
        return has;
    }

    @Override
    public boolean hasContentExceptEnter() {
        if (range != null) {
            return TextUtils2.hasContent(range, cellObjectSheet);
        }
        return false;
    }

    /**
     * Sets the editing size at the current view zoom, then inserts the field one before the range
     * end when nothing is selected, or over the selection. The view is built if missing, pointed
     * at the range with rotation 0 and laid out.
     */
    public void insertArchivesField(String s, int width, int height, double rotation, String fieldName) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        range = getRange();
        setEdittingSize(eWord, document, 0.0F, 0.0F, width, height,
                ContentTypeUtil.getManager().getCurrentViweZoom(eWord), false, true, false);
        range.getStartOffset(document);
        long start;
        long end;
        if (ControlUtil.hasNoSelection(eWord)) {
            start = range.getEndOffset(document) - 1L;
            end = start;
        } else {
            start = eWord.getSelectionStart();
            end = eWord.getSelectionEnd();
        }
        ((ActionManager) eWord.getActionManager()).insertArchivesField(eWord, start, end, s,
                fieldName != null, fieldName);
        if (view == null) {
            view = createView(false);
        }
        if (document != view.getDocument() && !isPrinting()) {
            view.setDocument(document);
        }
        view.setElement(range);
        view.setRotation(0.0);
        view.layoutAll();
    }

    /**
     * Inserts while editing. For table text the end of the first cell replaces the selection start
     * when one is found; this position is passed only to the undo event, while the text goes in
     * through ControlUtil at the editor's caret.
     */
    public void insertString(String value) {
        if (isEditing()) {// 编辑状态
            STWord eWord = getEWord();
            Document2 document = getDocument();
            long position = eWord.getSelectionStart();
            if (getSolidObject() != null && getSolidObject().isTableText()) //表格文本
            {
                long p = FTControlUtil.getFirstCellLastPos(eWord, range.getStartOffset(document));
                if (p != -1) { //取第一个单元格最后
                    position = p;
                }
            }
            eWord.initActiveCompoundEdit();
            ControlUtil.insertText(value, eWord);
            eWord.fireUndoableEditUpdate(value, value, position, false);
        }
    }

    /**
     * Needs a shape whenever the editor type is 12.
     */
    @Override
    public boolean isChartTextBox() {
        return editorType == 12 && solidObject.getObjectKind() == 3;
    }

    public boolean isContentInsert() {
        return isContentInsert;
    }

    public boolean isEditDoc() {
        return editDoc;
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }

    /**
     * Tells whether the range's paper size or margins no longer match the given box. For WP any
     * margin difference counts; otherwise width and height over zoom are compared with the paper
     * size, each axis only when its wrap type is not 2, and only by 1 or more. Vertical text swaps
     * the axes. Attached-content shapes always compare both axes.
     */
    private boolean isEdittingSizeChange(Document2 document, float width, float height, float zoom) {
        if (isWPTextObject()) {
            float marginLeft = getMarginLeft();
            float marginRight = getMarginRight();
            float marginBottom = getMarginBottom();
            float marginTop = getMarginTop();
            float w = width / zoom;
            float h = height / zoom;
            float[] paperSize = getPaperSize(document);
            float[] marginSize = getMarginSize(document);
            if (marginTop == marginSize[0] && marginBottom == marginSize[1] && marginLeft == marginSize[2]
                    && marginRight == marginSize[3]) {
                int wrapTextType = getWrapTextType();
                int yWrapTextType = getYWrapTextType();
                EditableObject solidObject = this.solidObject;
                if (solidObject != null && ShapeUtils2.hasAttachedContent(solidObject)) {
                    wrapTextType = 0;
                    yWrapTextType = 0;
                }
                int direction = getDirection();
                if (direction != 0 && direction != 4) {
                    if (wrapTextType != 2 && Math.abs(paperSize[1] - h) >= 1.0F) {
                        return true;
                    }
                    if (yWrapTextType != 2 && Math.abs(paperSize[0] - w) >= 1.0F) {
                        return true;
                    }
                } else {
                    if (wrapTextType != 2 && Math.abs(paperSize[0] - w) >= 1.0F) {
                        return true;
                    }
                    if (yWrapTextType != 2 && Math.abs(paperSize[1] - h) >= 1.0F) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        // Non-WP objects also count any non-zero section margin as a change, except for types 7
        // and 24, and subtract scaled margins before dividing: zoom 2, width 210 and no margins
        // give 105, which against a paper width of 104.5 differs by 0.5 and is no change.
        float[] marginSize = getMarginSize(document);
        int editorType = this.editorType;
        if (editorType != 7 && editorType != 24
                && (marginSize[0] != 0.0F || marginSize[1] != 0.0F || marginSize[2] != 0.0F || marginSize[3] != 0.0F)) {
            return true;
        }
        float left = FontSizeUtil.scaleUp(getMarginLeft() * zoom);
        float right = FontSizeUtil.scaleUp(getMarginRight() * zoom);
        float bottom = FontSizeUtil.scaleUp(getMarginBottom() * zoom);
        float top = FontSizeUtil.scaleUp(getMarginTop() * zoom);
        float w = (width - left - right) / zoom;
        float h = (height - bottom - top) / zoom;
        float[] paperSize = getPaperSize(document);
        int wrapTextType = getWrapTextType();
        int yWrapTextType = getYWrapTextType();
        EditableObject solidObject = this.solidObject;
        if (solidObject != null && ShapeUtils2.hasAttachedContent(solidObject)) {
            wrapTextType = 0;
            yWrapTextType = 0;
        }
        int textDirection;
        if (getSolidObject() != null) {
            textDirection = getTextDirection();
        } else {
            textDirection = getDirection();
        }
        if (textDirection != 0 && textDirection != 4) {
            if (wrapTextType != 2 && Math.abs(paperSize[1] - h) >= 1.0F) {
                return true;
            }
            if (yWrapTextType != 2 && Math.abs(paperSize[0] - w) >= 1.0F) {
                return true;
            }
        } else {
            if (wrapTextType != 2 && Math.abs(paperSize[0] - w) >= 1.0F) {
                return true;
            }
            if (yWrapTextType != 2 && Math.abs(paperSize[1] - h) >= 1.0F) {
                return true;
            }
        }
        return false;
    }

    public boolean isNeedClearAttr() {
        return needClearAttr;
    }

    public boolean isNeedLayout() {
        return needLayout;
    }

    public boolean isOnlyText() {
        return range != null && range.isOnlyOneText();
    }

    public boolean isPrinting() {
        return isPrinting;
    }

    public boolean isRemove() {
        return isRemove;
    }

    @Override
    public boolean isRootNull() {
        return view == null;
    }

    /**
     * Editor types 9 and 10 keep their range in row 200 of the main sheet instead of row 23 of the
     * aux sheet.
     */
    public boolean isSlideRange() {
        return editorType == 10 || editorType == 9;
    }

    /**
     * Only editor type 13 takes the WP paths.
     */
    @Override
    public boolean isWPTextObject() {
        return editorType == 13;
    }

    // choice: the saver is DocumentSaver, as in the first-commit members of this same form (EditableObject.onPaint, ChartObject.onDataChanged, ShapeStyleAttr.applyStyle, ShapeGroup.onRender)
    public void justSave(DocumentSaver writer, DoorsRecord sheet, int row, int col, boolean flag, int type) {
    }

    /**
     * Paints the text inside the shape rectangle. Margins are scaled; types 10, 14, 12, 19 and 26
     * translate the graphics to the text origin and shrink width and height by the margins, other
     * non-WP types only shrink, and WP objects paint at x, y. Every return undoes the translation.
     * The sys sheet is batched and the highlighter restored in finally.
     */
    @Override
    public synchronized void paint(com.android.a.a.p g, float x, float y, float w,
                                   float h, float rim, int pageNo, float zm, float rate,
                                   boolean requestRealRate, int mode, boolean cellSelect) {
        float left = FontSizeUtil.scaleUp(getMarginLeft());
        float right = FontSizeUtil.scaleUp(getMarginRight());
        float bottom = FontSizeUtil.scaleUp(getMarginBottom());
        float top = FontSizeUtil.scaleUp(getMarginTop());
        float px = x + left;
        int amx = (int) (px * zm);
        float py = y + top;
        int amy = (int) (py * rate);
        // 这些类型先平移到文本区域起点再绘制
        boolean needTranslate = editorType == 10
                || editorType == 14
                || editorType == 12
                || editorType == 19
                || editorType == 26;
        float tspan = 0.0F;
        if (needTranslate) {
            ((com.android.a.a.q) g).translate(amx, amy);
            w = w - left - right;
            h = h - bottom - top;
            px = 0.0F;
            py = 0.0F;
        } else if (!isWPTextObject()) {
            h = h - bottom - top;
            w = w - left - right;
        } else {
            px = x;
            py = y;
        }

        // Modes 4 to 6 and 7 and up are reduced by 4 and 7 to a paint mode, e.g. mode 8 paints as
        // 1 and mode 3 stays 3.
        int paintMode;
        if (mode >= 4 && mode < 7) {
            paintMode = mode - 4;
        } else if (mode >= 7) {
            paintMode = mode - 7;
        } else {
            paintMode = mode;
        }

        // 百宝箱被裁剪隐藏时不绘制
        if (getSolidObject() != null && getSolidObject().getToolbox() != null
                && this.solidObject.getToolbox().isReused()
                && this.solidObject.getPlacement() == 12
                && this.solidObject.getToolbox().getClip().isHidden()) {
            // A reused toolbox whose clip is hidden, with the shape at placement 12, paints
            // nothing.
            if (needTranslate) {
                ((com.android.a.a.q) g).translate(-amx, -amy);
            }
            return;
        }
        STWord eWord = getEWord();
        Document2 document = getDocument();
        document.getSysSheet().setBatching(true);
        boolean needRestore = false;
        try {
            long defaultLen; // pg默认文字框的文本长度
            if (defaultTextType != -1) {
                defaultLen = getRange().getLength(document);
            } else {
                defaultLen = 0L;
            }
            // A default box whose range holds only one character skips the view and is painted by
            // the model tool below; every other box needs a view with a parent, and without one
            // nothing is painted.
            if ((view == null || view.getParent() == null) && (defaultTextType == -1 || defaultLen != 1L)) {
                view = getView();
            }
            if (view == null && (defaultTextType == -1 || defaultLen != 1L)) {
                if (needTranslate) {
                    ((com.android.a.a.q) g).translate(-amx, -amy);
                }
                return;
            }
            // After a document switch the view is re-parented to the editor's layout and laid out
            // before painting.
            if (view != null && document != view.getDocument() && !isPrinting()) {
                view.setDocument(document);
                ContainerView2 ui = eWord.getUI().getLayout();
                if (ui != view.getParent()) {
                    view.setParent(ui);
                }
                view.layoutAll();
            }
            // From here on the finally block restores the highlighter's painting.
            needRestore = true;

            // Editors of component type 7 or 24 show no marks; otherwise show-all enables tab,
            // space and paragraph marks, and a shape that hides paragraph marks turns those off.
            boolean formulaBox = eWord.getComponentType() == 7 || eWord.getComponentType() == 24;
            boolean showAll = formulaBox ? false : eWord.isShowAllMark();
            boolean showTab = !formulaBox && (showAll || eWord.isShowTabMark());
            boolean showSpace = !formulaBox && (showAll || eWord.isShowSpaceMark());
            boolean showPara = !formulaBox && (showAll || eWord.isShowParaMark());
            if (solidObject != null && solidObject.isParaMarkHidden()) {
                showPara = false;
            }
            if (view != null && view.getContainer() == null) {
                if (needTranslate) {
                    ((com.android.a.a.q) g).translate(-amx, -amy);
                }
                return;
            }
            if (view != null) {
                ((STWord) view.getContainer()).getUI().getLayout().setState(showSpace, showTab, showPara); // choice: the marks go to the root container of the view's word (setState takes space, tab, para)
            }
            Object clip = com.android.a.a.d_2.saveClip(g);
            // A default box with one-character text is painted only for modes up to 2, through the
            // model tool with the document of the type-14 editor. It is clipped to the box and
            // rotated by rim degrees about its centre with antialiasing and pure strokes; w 100,
            // px 0 and zm 2 put the centre x at 100. Hints and rotation are restored afterwards.
            if (defaultTextType != -1 && defaultLen == 1L) {
                if (mode > 2) {
                    if (needTranslate) {
                        ((com.android.a.a.q) g).translate(-amx, -amy);
                    }
                    return;
                }
                Document2 floatDocument = ContentTypeUtil.getManager()
                        .getTextEditor(cellObjectSheet, 14).getDocument();
                double cx = (w / 2.0F + px) * zm;
                double cy = (h / 2.0F + py) * rate;
                com.android.a.a.q g2 = (com.android.a.a.q) g;
                Object strokeHint;
                Object antialiasHint;
                if (rim != 0.0F) {
                    g2.rotate(rim * Math.PI / 180.0, cx, cy);
                    antialiasHint = g2.getRenderingHint(com.android.a.a.af.ANTIALIAS_KEY);
                    strokeHint = g2.getRenderingHint(com.android.a.a.af.STROKE_KEY);
                    g2.setRenderingHint(com.android.a.a.af.ANTIALIAS_KEY, com.android.a.a.af.ANTIALIAS_ON);
                    g2.setRenderingHint(com.android.a.a.af.STROKE_KEY, com.android.a.a.af.STROKE_PURE);
                } else {
                    strokeHint = null;
                    antialiasHint = null;
                }
                g.clipRect((int) (px * zm), (int) (py * zm), (int) (w * zm), (int) (h * zm));
                deNeedPaint(eWord);
                ColorHelper.getModel(document).getTool().paint(this, floatDocument, w, h, paintMode, g2, px, py, zm);
                if (rim != 0.0F) {
                    g2.rotate(-rim * Math.PI / 180.0, cx, cy);
                    g2.setRenderingHint(com.android.a.a.af.ANTIALIAS_KEY, antialiasHint);
                    if (strokeHint != null) {
                        g2.setRenderingHint(com.android.a.a.af.STROKE_KEY, strokeHint);
                    }
                }
                com.android.a.a.d_2.restoreClip(g, clip);
                if (needTranslate) {
                    ((com.android.a.a.q) g).translate(-amx, -amy);
                }
                return;
            }
            // Type 19 paints its content clipped to the box, with no rotation.
            view.setLegacyMode(paintMode);
            if (editorType == 19) {
                g.clipRect((int) (px * zm), (int) (py * zm), (int) (w * zm), (int) (h * zm));
                deNeedPaint(eWord);
                view.paintContent(null, g, null, (int) px, (int) py, zm);
                com.android.a.a.d_2.restoreClip(g, clip);
            } else {
                // Rotation is about the box centre in device units; types 7 and 24 change the
                // stroke hint but skip the rotation.
                double cx = (px + w / 2.0F) * zm;
                float halfHeight = h / 2.0F;
                double cy = (py + halfHeight) * rate;
                com.android.a.a.q g2 = (com.android.a.a.q) g;
                double angle = rim;
                Math.abs(angle - 1.5707963267948966);
                Object strokeHint;
                if (rim != 0.0F) {
                    if (editorType != 7 && editorType != 24) {
                        g2.rotate(angle * Math.PI / 180.0, cx, cy);
                    }
                    strokeHint = g2.getRenderingHint(com.android.a.a.af.STROKE_KEY);
                    g2.setRenderingHint(com.android.a.a.af.STROKE_KEY, com.android.a.a.af.STROKE_PURE);
                } else {
                    strokeHint = null;
                }
                // WP boxes draw the wrap area on a FontGraphics and clip to the inner rectangle.
                // In vertical directions the clip widens by 1, and by one more pixel on the left
                // when the scaled left margin is at least 1.
                if (isWPTextObject()) { // wp下文本框，需要处理wrapText
                    if (g instanceof FontGraphics) {
                        ViewUtil.drawWrapArea((FontGraphics) g, view, px + left, py + top,
                                w - left - right, h - top - bottom, zm, true);
                    }
                    int textDirection = getTextDirection();
                    if (textDirection != 0 && textDirection != 4) {
                        float clipX = px + left;
                        float clipW = w - left - right + 1.0F;
                        int space;
                        if (left * zm < 1.0F) {
                            space = 0;
                        } else {
                            space = 1;
                        }
                        g.clipRect((int) (clipX * zm + 0.5) - space, (int) (py * rate + 0.5),
                                (int) (clipW * zm + 0.5) + space, (int) (h * rate + 0.5));
                    } else {
                        // Horizontal WP text widens the clip by the table overhang on both sides
                        // plus 2 when tables overhang on the left: left 3 and right 1 on width 100
                        // give a clip 106 wide starting 5 left of px.
                        calculateTableSpan();
                        float[] tableSpan = this.tableSpan;
                        if (tableSpan[0] > 0.0F) {
                            tspan = 2.0F;
                        }
                        float clipX = px - tableSpan[0] - tspan;
                        float clipW = w + tableSpan[0] + tableSpan[1] + tspan;
                        float clipY = py + top;
                        float clipH = h - bottom - top;
                        int space;
                        if (top * rate < 1.0F) {
                            space = 0;
                        } else {
                            space = 1;
                        }
                        g.clipRect((int) (clipX * zm + 0.5), (int) (clipY * rate) - space,
                                (int) (clipW * zm + 0.5), (int) (clipH * rate + 0.5) + space);
                    }
                } else { // 文本框特殊处理
                    // Table text enlarges the clip by 2 device pixels on every side.
                    int ssGridline;
                    if (getSolidObject() != null && getSolidObject().isTableText()) { // 表格文本
                        ssGridline = 2;
                    } else {
                        ssGridline = 0;
                    }
                    int textDirection = getTextDirection();
                    float clipX;
                    float clipY;
                    float clipW;
                    float clipH;
                    if (textDirection != 0 && textDirection != 4) {
                        int space;
                        if (left * zm < 1.0F) {
                            space = 0;
                        } else {
                            space = 1;
                        }
                        // Types 10, 14 and 11 switch auto-resize off and take a clip much larger
                        // than the box; other types clip to the box plus margins.
                        if (editorType != 10 && editorType != 14 && editorType != 11) {
                            clipX = px - space;
                            clipY = py - top;
                            clipW = w + space * 2;
                            clipH = h + bottom + top;
                        } else {
                            view.setAutoResize(false);
                            clipX = px - w;
                            clipY = py - halfHeight;
                            clipW = w * 5.0F / 2.0F;
                            clipH = h * 2.0F;
                        }
                    } else {
                        int space;
                        if (top * rate < 1.0F) {
                            space = 0;
                        } else {
                            space = 1;
                        }
                        // A box narrower than the view's content width is centred on it, except
                        // for type 12: w 80 and content 100 move px 10 to the left.
                        float maxFontSize = getMaxFontSize();
                        if (editorType != 12 && w < maxFontSize) {
                            px -= (maxFontSize - w) / 2.0F;
                        }
                        if (editorType != 10 && editorType != 14 && editorType != 11) {
                            clipW = w + left + right;
                            clipH = h + space * 2;
                            clipY = py - space;
                            clipX = px - left;
                        } else {
                            view.setAutoResize(false);
                            clipX = px - Math.max(maxFontSize, w) / 2.0F;
                            clipH = h * 5.0F / 2.0F;
                            clipW = w < maxFontSize ? maxFontSize * 4.0F : w * 2.0F;
                            clipY = py - h;
                        }
                    }
                    // Except for types 7 and 24, content taller or wider than the clip sets that
                    // clip size to twice the content size; types 7 and 24 get no clip here.
                    if (editorType != 7 && editorType != 24) {
                        if (view != null) {
                            float contentHeight = view.getContentHeight();
                            float contentWidth = view.getContentWidth();
                            if (contentHeight > clipH) {
                                clipH = contentHeight * 2.0F;
                            }
                            if (contentWidth > clipW) {
                                clipW = contentWidth * 2.0F;
                            }
                        }
                        int gridline2 = ssGridline * 2;
                        g.clipRect((int) (clipX * zm + 0.5) - ssGridline, (int) (clipY * rate + 0.5) - ssGridline,
                                (int) (clipW * zm + 0.5) + gridline2, (int) (clipH * rate + 0.5) + gridline2);
                    }
                }
                if (!isWPTextObject()) {
                    deNeedPaint(eWord);
                }
                // The shape's fill colour is lent to the view for this paint only and cleared
                // afterwards; auto-resize is switched back on for every type.
                if (getSolidObject() != null) {
                    view.setFillColor(new com.android.a.a.g(getSolidObject().getFillColor(), true));
                }
                // choice: g is the FontGraphics that the painters create (FontGraphics.createGraphics)
                view.paint(null, (FontGraphics) g, null, px, py, zm);
                view.setFillColor((com.android.a.a.g) null);
                view.setAutoResize(true);
                if (rim != 0.0F) {
                    if (editorType != 7 && editorType != 24) {
                        g2.rotate(-rim * Math.PI / 180.0, cx, cy);
                    }
                    if (strokeHint != null) {
                        g2.setRenderingHint(com.android.a.a.af.STROKE_KEY, strokeHint);
                    }
                }
                com.android.a.a.d_2.restoreClip(g, clip);
            }
            if (needTranslate) {
                ((com.android.a.a.q) g).translate(-amx, -amy);
            }
        } finally {
            if (needRestore) {
                restoreNeedPaint(eWord);
            }
            document.getSysSheet().setBatching(false);
        }
    }

    public void paint(com.android.a.a.p g, int x, int y, int w, int h, float rim,
                      float zm, float rate, boolean requestRealRate, int mode) {
    }

    /**
     * Moves the range's rows from the old sheet to the new sheet's aux sheet. Rows sRow to eRow
     * are inserted as a block, then each cell object moves to the same offset from the new start
     * row, shifted by the new start column, after nested DoorsBaseObjects are prepared themselves.
     * Rows 5 to 7 moved to start row 20 put row 6 at 21. Without an aux sheet nothing moves.
     */
    @Override
    public void prepareMove(DoorsRecord oSheet, int oRow,
                            DoorsRecord nSheet, int nRow, int shiftX, int shiftY) {
        super.prepareMove(oSheet, oRow, nSheet, nRow, shiftX, shiftY);
        this.cellObjectSheet = nSheet;
        if (range == null) {
            return;
        }
        int sRow, eRow;
        sRow = range.getStartRow();
        eRow = range.getEndRow();
        int r = range.getRowCount();

        DoorsRecord sh = nSheet.getAuxSheet();
        if (sh == null)
            return;

        shareLib = sh.getOwner().getShareLib();
        ComposeElement ent = range;
        ent.setSheet(sh);
        sh.insertRows(ent, r, oSheet.getRows(sRow, eRow));

        int newStartRow = ent.getStartRow();
        int newStartCol = ent.getStartColumn();

        for (int servant = sRow; servant <= eRow; servant++) {
            int colCount = oSheet.getColumnCount(servant);
            for (int col = 0; col < colCount; col++) {
                Object cellObject = AuxSheetUtil.getCellObject(oSheet, servant, col);
                if (cellObject != null) {
                    if (cellObject instanceof DoorsBaseObject) {
                        ((DoorsBaseObject) cellObject).prepareMove(
                                oSheet, servant, sh, newStartRow + (servant - sRow), shiftX, shiftY);
                    }
                    sh.setCellObject(servant - sRow + newStartRow, col + 0 + newStartCol, cellObject);

                    oSheet.setCellObject(servant, col, null);
                }
            }
        }

        // rangeAddr is recomputed through adjustBeforeSave and the old sheet's row 23 cell at that
        // address is emptied, for non-slide ranges only.
        if (!isSlideRange()) {
            adjustBeforeSave(oSheet, 23, -1);
            oSheet.setCellObject(23, rangeAddr, null);
        }
        ent.setDataByPointer(null, sh);

        if (isWPTextObject()) {
            STWord w = getEWord();
            w.getUI().getLayout().handleInput(getSolidObject());
        }
        // The view is dropped so the next use builds it over the moved range.
        view = null;
    }

    public void processKeyEvent(KeyEvent event) {

        STWord w = getEWord();
        w.processKeyEvent(event);
    }

    /**
     * Removes this object's text from the document with undo entries. The view is closed and the
     * remove flag set; unless the shape is the head of a chain with attached content, the range's
     * span is removed between two ListDataEdit undo events of types 2 and 1. The document must be
     * a WPDocument.
     */
    public void remove() {
        if (isWPTextObject()) {
            STWord w = getEWord();
            w.getUI().getLayout().handleInput(getSolidObject());
        }
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }

        setRemoveFlag(true);
        if (range != null && (!ShapeUtils2.hasAttachedContent(solidObject)
                || !TableHelper.isChainHead(solidObject))) {
            Document2 outer = getDocument();
            long p = range.getStartOffset(outer);
            long len = range.getLength(outer);
            outer.fireUndoableEditUpdate(new ListDataEdit(this, true,
                    (byte) 2));
            ((WPDocument) outer).removeRange(p, len);
            outer.fireUndoableEditUpdate(new ListDataEdit(this, true,
                    (byte) 1));
        }
    }

    /**
     * While editing, replaces the text from the range start to one before its end, or to the end
     * of the first table cell for table text, inside a compound edit.
     */
    @Override
    public void replaceString(String s) {
        if (isEditing()) {// 编辑状态
            STWord eWord = getEWord();
            Document2 document = getDocument();
            long startPos, endPos;
            startPos = range.getStartOffset(document);
            endPos = range.getEndOffset(document) - 1;

            if (getSolidObject() != null && getSolidObject().isTableText()) //表格文本
            {
                long p = FTControlUtil.getFirstCellLastPos(eWord, range.getStartOffset(document));
                if (p == -1) { //非表格文本
                    endPos = range.getEndOffset(document) - 1;
                } else { //取第一个单元格最后
                    endPos = p;
                }
            }

            eWord.initActiveCompoundEdit();

            AttrApplier.replaceText(s, eWord, true, false, startPos, endPos);
            eWord.fireUndoableEditUpdate(s, s, endPos, false);
        }
    }

    /**
     * Size-only reset: -1 for x and y tells setEdittingSize to keep the editor where it is, and
     * zoom 1 is used.
     */
    @Override
    public void resetSize(float w, float h) {

        resetTextSize(-1, -1, w, h, 1, true);
    }

    @Override
    public void resetSize(float x, float y, float w, float h, double newZoom) {
        resetTextSize(x, y, w, h, newZoom, true);
    }

    public void resetSizeNoLayout(float w, float h, final double zoom) {
        resetTextSize(-1, -1, w, h, zoom, false);
    }

    @Override
    public void resetSizeNoLayout(float x, float y, float w, float h,
                                  double zoom) {
        resetTextSize(x, y, w, h, zoom, false);

    }

    /**
     * Installs root as the editor layout's child view 6. For type 14 this needs the editor free or
     * owned by this object and the undo manager's flag 1 unset, and the root is tagged with the
     * shape. WP objects never install it; other types need the editor free or owned by this
     * object.
     */
    private void resetSimpleRoot(STWord word, FlowRootView root) {
        if (editorType == 14) {
            if ((word.getTextObject() == null || word.getTextObject() == this)
                    && (word.getUndoManager() == null || !word.getUndoManager().getFlag(1))) {
                word.getUI().getLayout().setChildView((byte) 6, root, false);
            }
            EditableObject solidObject = getSolidObject();
            if (solidObject != null && root != null) {
                root.setTextObject(solidObject);
            }
        } else if (!isWPTextObject() && (word.getTextObject() == null || word.getTextObject() == this)) {
            word.getUI().getLayout().setChildView((byte) 6, root, false);
        }
    }

    /**
     * Shared body of resetSize and resetSizeNoLayout. The zoom is truncated to two decimals for
     * the change test (1.257 becomes 1.25), while the unrounded value goes to setZoom and
     * setEdittingSize. A full layout runs only with doLayout and a size or zoom change or table
     * text (or, when not editing, changed text). Batching is released in finally.
     */
    private void resetTextSize(float x, float y, float w, float h, double zoom, boolean doLayout) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        document.getSysSheet().setBatching(true);
        double roundedZoom = (int) (100.0 * zoom) / 100.0F;
        float zoomScale = (float) zoom;
        try {
            boolean edittingSizeChange = isEdittingSizeChange(document, w, h, zoomScale);
            boolean zoomChanged;
            if ((float) roundedZoom != ContentTypeUtil.getManager().getCurrentViweZoom(eWord)) {
                zoomChanged = true;
            } else {
                zoomChanged = false;
            }
            if (isEditing()) {
                if (zoomChanged) {
                    setZoom(zoom, eWord);
                }
                setEdittingSize(eWord, document, x, y, w, h, zoomScale, zoomChanged, doLayout, false);
                if (doLayout && (edittingSizeChange || zoomChanged
                        || getSolidObject() != null && getSolidObject().isTableText())) {
                    this.view.layoutAll();
                }
            } else {
                eWord.setFireEventForTB(false);
                range = getRange();
                if (zoomChanged) {
                    setZoom(zoom, eWord);
                }
                setEdittingSize(eWord, document, x, y, w, h, zoomScale, zoomChanged, doLayout, false);
                if (doLayout && (edittingSizeChange || zoomChanged
                        || getSolidObject() != null && getSolidObject().isTableText()
                        || getSolidObject() != null && getSolidObject().isTextChanged())) {
                    FlowRootView view = this.view;
                    if (view == null) {
                        // When not editing and no view exists, one is built, unless this is a
                        // default box whose range holds one character.
                        if (defaultTextType == -1 || range.getLength(document) != 1L) {
                            this.view = getView();
                        }
                    } else {
                        if (document != view.getDocument() && !isPrinting()) {
                            this.view.setDocument(document);
                        }
                        this.view.layoutAll();
                    }
                }
                eWord.setFireEventForTB(true);
            }
        } finally {
            document.getSysSheet().setBatching(false);
        }
    }

    /**
     * Counterpart of deNeedPaint: turns the highlighter's painting back on.
     */
    private void restoreNeedPaint(STWord word) {
        if (word != null) {
            PageRenderer highlighter = word.getHighlighter();
            if (highlighter != null) {
                highlighter.setNeedPaint(true);
            }
        }
    }

    /**
     * Scrolls the caret into view only while editing and when editor and caret exist.
     */
    @Override
    public void scrollCaretVisible() {
        if (isEditing()) {
            STWord eWord = getEWord();
            if (eWord == null || eWord.getCaret() == null) {
                return;
            }
            eWord.getCaret().scrollToVisible(true);
        }
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * Rebinds to another sheet under that sheet's monitor: attribute table, the document's sheet
     * and a newly created range are all switched, and an existing view is pointed at the new
     * range. Passing the current sheet does nothing.
     */
    @Override
    public void setCellObjectSheet(DoorsRecord sh) {
        synchronized (sh) {
            if (cellObjectSheet != sh) {
                this.cellObjectSheet = sh;
                shareLib = cellObjectSheet.getOwner().getShareLib();

                Document2 document = getDocument();
                document.changeSheet(cellObjectSheet);

                range = createRange(cellObjectSheet, document, editorType);

                if (view != null) {
                    view.setElement(range);
                }
            }

        }
    }

    @Override
    public void setContentInsert(boolean val) {
        isContentInsert = val;
    }

    @Override
    public void setDefaultTextType(byte type) {
        defaultTextType = type;
    }

    /**
     * Writes the new direction into the range's section attributes and the shape's text layout. On
     * a move between the horizontal group (0, 4) and the vertical group, the wrap type of the old
     * text axis is carried over: going from 0 to 1 reuses the horizontal entry as the new wrap
     * type.
     */
    @Override
    public void setDirection(int directType) {
        Document2 document = getDocument();
        int oldDirect = getDirection();
        short[] wrapType = getXYWrapType();
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        styleManager.setTextDirection(attrs, directType);

        if (solidObject != null) {
            int layout = ChartAttributes.setLayout(solidObject.getTextFormat(),
                    solidObject.getTextLayout(), solidObject.getTextMargins(), directType);
            solidObject.setTextFormat(layout);
        }

        if (directType != 0 && directType != 4) {
            if (oldDirect != 1 && oldDirect != 3 && oldDirect != 2) {
                setWrapTextType(wrapType[0], directType);
            }
        } else {
            if (oldDirect != 0 && oldDirect != 4) {
                setWrapTextType(wrapType[1], directType);
            }
        }
        setSectionAttrs(attrs);
    }

    /**
     * Sets the view's maximum height from a width; the view must exist.
     */
    public void setDirectionWidth(int width) {
        view.setMaxHeight(width);
    }

    public void setEWord(STWord word) {
        this.word = word;
    }

    public void setEditing(boolean editing) {
        this.isEditing = editing;
    }

    /**
     * A null view closes the current one before the field is set; hasDefined is cleared so the
     * next adjustBeforeSave recomputes rangeAddr.
     */
    @Override
    public void setEditingRange(ComposeElement range, LayoutView view) {
        this.range = range;
        if (view == null) {
            disposeView();
        }
        this.view = (FlowRootView) view;
        hasDefined = false;
    }

    /**
     * Sizes the range to the box and, for non-WP, places the editor inside the margins. Returns
     * whether the caller still needs a layout: for WP, false when the size did not change; for
     * non-WP, whether size or zoom changed (or true with forceLayout), but false once it has laid
     * out itself. Widths of 0 or less become 2 and heights of 0 or less stay 2.
     */
    private boolean setEdittingSize(STWord word, Document2 document, float x, float y, float width, float height,
                                    float zoom, boolean zoomChanged, boolean doLayout, boolean forceLayout) {
        boolean edittingSizeChange = isEdittingSizeChange(document, width, height, zoom);
        DoorsRecord sysSheet = document.getSysSheet();
        boolean result = true;
        sysSheet.setBatching(true);
        float h = 2.0F;
        try {
            if (isWPTextObject()) {
                float marginLeft = getMarginLeft();
                float marginRight = getMarginRight();
                float marginBottom = getMarginBottom();
                float marginTop = getMarginTop();
                float w = width / zoom;
                float scaledHeight = height / zoom;
                if (w <= 0.0F) {
                    w = 2.0F;
                }
                if (!(scaledHeight <= 0.0F)) {
                    h = scaledHeight;
                }
                if (edittingSizeChange) {
                    EditableObject solidObject = this.solidObject;
                    // Fixed-size shapes use their own bounds instead of the box size.
                    if (solidObject != null && solidObject.isFixedSize()) {
                        ControlUtil.setRangeSize(document, range, (float) this.solidObject.getBounds().getWidth(),
                                (float) this.solidObject.getBounds().getHeight(), marginTop,
                                marginLeft, marginBottom, marginRight);
                    } else {
                        ControlUtil.setRangeSize(document, range, w, h, marginTop, marginLeft, marginBottom,
                                marginRight);
                    }
                } else {
                    result = false;
                }
            } else {
                float left = FontSizeUtil.scaleUp(getMarginLeft() * zoom);
                float right = FontSizeUtil.scaleUp(getMarginRight() * zoom);
                float bottom = FontSizeUtil.scaleUp(getMarginBottom() * zoom);
                float top = FontSizeUtil.scaleUp(getMarginTop() * zoom);
                float locationX;
                float locationY;
                // x of -1 keeps the editor where it is; otherwise the margins offset it, e.g. x
                // 100 with a scaled left margin of 7 places it at 107.
                if (x == -1.0F) {
                    locationX = word.getX();
                    locationY = word.getY();
                } else {
                    locationX = x + left;
                    locationY = y + top;
                }
                float innerWidth = width - left - right;
                float innerHeight = height - bottom - top;
                if (this.editorType != 12) {
                    getMaxFontSize();
                }
                float w = innerWidth / zoom;
                float scaledHeight = innerHeight / zoom;
                if (w <= 0.0F) {
                    w = 2.0F;
                }
                if (!(scaledHeight <= 0.0F)) {
                    h = scaledHeight;
                }
                boolean changed;
                if (edittingSizeChange) {
                    int editorType = this.editorType;
                    // Types 7 and 24 set the paper size through ContentTypeUtil instead of
                    // setRangeSize.
                    if (editorType != 7 && editorType != 24) {
                        EditableObject solidObject = this.solidObject;
                        if (solidObject != null && solidObject.isFixedSize()) {
                            ControlUtil.setRangeSize(document, range, (float) this.solidObject.getBounds().getWidth(),
                                    (float) this.solidObject.getBounds().getHeight(), 0.0F, 0.0F, 0.0F, 0.0F);
                        } else {
                            ControlUtil.setRangeSize(document, range, w, h, 0.0F, 0.0F, 0.0F, 0.0F);
                        }
                    } else {
                        ContentTypeUtil.applyPaperSize(document, range, w, h, true);
                    }
                    changed = true;
                } else {
                    changed = false;
                }
                if (zoomChanged) {
                    changed = true;
                }
                if (!forceLayout) {
                    result = changed;
                }
                // Layout and bounds are touched only while editing and when the editor layout has
                // a root.
                if (word.getUI().getLayout().getRoot() != null && isEditing()) {
                    if (doLayout && view != null && (zoomChanged || edittingSizeChange || forceLayout
                            || getSolidObject() != null && getSolidObject().isTableText()
                            || getSolidObject() != null && getSolidObject().isTextChanged())) {
                        view.layoutAll();
                        result = false;
                    }
                    word.setBounds((int) locationX, (int) locationY,
                            word.getUI().measure((View) word).a,
                            word.getUI().measure((View) word).b);
                }
            }
        } finally {
            document.getSysSheet().setBatching(false);
        }
        return result;
    }

    @Override
    public void setEditorType(int editorType) {
        this.editorType = editorType;
    }

    /**
     * Sets the growth policy on the axis across the text: horizontal policy for vertical
     * directions, vertical policy otherwise. Types 14 and 10 get 2; types 13, 12 and 26 get 2 with
     * fit text and 0 without; other types are left alone. When not editing a missing view is
     * created; while editing it must exist.
     */
    private void setFitText(int fitText) {
        int direction = getDirection();
        boolean editing = isEditing();
        int none = 0;
        if (!editing && view == null) {
            view = createView(false);
        }
        if (direction != 0 && direction != 4) {
            int editorType = this.editorType;
            if (editorType != 13 && editorType != 12 && editorType != 26) {
                if (editorType == 14 || editorType == 10) {
                    view.setHorizontalPolicy((short) 2);
                }
            } else {
                int policy = fitText == 1 ? 2 : none;
                view.setHorizontalPolicy((short) policy);
            }
        } else {
            int editorType = this.editorType;
            if (editorType != 13 && editorType != 12 && editorType != 26) {
                if (editorType == 14 || editorType == 10) {
                    view.setVerticalPolicy((short) 2);
                }
            } else {
                int policy = fitText == 1 ? 2 : none;
                view.setVerticalPolicy((short) policy);
            }
        }
    }

    /**
     * Writes the leaf into the range's first paragraph row as getFontAttribute does, then applies
     * the attributes over the whole range; both branches apply the same span.
     */
    public void setFontAttribute(TextLeafElement text, Object object) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        this.range = getRange();
        if (text != null) {
            try {
                document.writeLock();
                AuxSheetUtil.setElement(document, cellObjectSheet, this.range
                                .getStartParaRow(document), 1,
                        text);
                Paragraph p0 = this.range.getChildOfIndex(document,
                        this.range.getStartIndex(document));
                ((TextRangeElement) p0).setEndPos(p0.getStartOffset(document) + text.getLength(document));
            } finally {
                document.writeUnlock();
            }
        }
        if (isEditing()) { // 编辑状态获取
            long startPos = this.range.getStartOffset(document);
            long endPos = this.range.getEndOffset(document);
            InsertionUtil.applyFontAttributes(eWord, object, 0, new long[]{
                    0x1, 0, startPos, endPos});

        } else {

            long startPos = this.range.getStartOffset(document);
            long endPos = this.range.getEndOffset(document);
            InsertionUtil.applyFontAttributes(eWord, object, 0, new long[]{
                    0x1, 0, startPos, endPos});
        }
    }

    /**
     * Text leaves get style IDs from the attribute table for their current attributes combined
     * with the requested ones. Ranges get the combined attributes applied over their span, each
     * becoming this.range in turn, so the last one stays current.
     */
    public void setFontAttribute(TextLeafElement[] text,
                                 ComposeElement[] range, Object object) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        if (text == null && range == null) {
            return;
        }
        this.range = getRange();
        if (text != null) {
            for (int i = 0; i < text.length; i++) {
                FormatAttributes src = (FormatAttributes) getFontAttribute(text[i]);
                FormatAttributes dest = (FormatAttributes) object;
                src = ControlUtil.combineFontAttributes(src, dest);
                int attrID = AttributeTextBuilder
                        .getStyleIndex(src, shareLib);
                text[i].setAttrsID(attrID, document);
            }
        }
        if (range != null) {
            for (int i = 0; i < range.length; i++) {
                this.range = range[i];
                FormatAttributes src = getFontAttribute(range[i]);
                FormatAttributes dest = (FormatAttributes) object;
                src = ControlUtil.combineFontAttributes(src, dest);
                long startPos = this.range.getStartOffset(document);
                long endPos = this.range.getEndOffset(document);
                InsertionUtil.applyFontAttributes(eWord, src, 0, new long[]{
                        0x1, 0, startPos, endPos});
            }
        }
    }

    /**
     * Scales the leaf's point size by max, e.g. 12 pt with max 1.5 becomes 18 pt, writes the leaf
     * into the range and applies the attributes over it; returns the scaled attributes. The leaf
     * must not be null.
     */
    public FormatAttributes setFontSize(TextLeafElement text, double max) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        FormatAttributes fontAttr = (FormatAttributes) getFontAttribute(text);
        float size = (float) (fontAttr.getPointSize() * max);
        fontAttr.setPointSize(size);
        this.range = getRange();
        if (text != null) {
            try {
                document.writeLock();
                AuxSheetUtil.setElement(document, cellObjectSheet, this.range
                                .getStartParaRow(document), 1,
                        text);
                Paragraph p0 = this.range.getChildOfIndex(document,
                        this.range.getStartIndex(document));
                ((TextRangeElement) p0).setEndPos(p0.getStartOffset(document) + text.getLength(document));
            } finally {
                document.writeUnlock();
            }
        }

        if (isEditing()) { // 编辑状态获取
            long startPos = this.range.getStartOffset(document);
            long endPos = this.range.getEndOffset(document);
            InsertionUtil.applyFontAttributes(eWord, fontAttr, 0, new long[]{
                    0x1, 0, startPos, endPos});
        } else {
            long startPos = this.range.getStartOffset(document);
            long endPos = this.range.getEndOffset(document);
            InsertionUtil.applyFontAttributes(eWord, fontAttr, 0, new long[]{
                    0x1, 0, startPos, endPos});
        }
        return fontAttr;

    }

    /**
     * Makes the given range current and scales font sizes over its span by size through
     * ControlUtil.
     */
    public void setFontSize(ComposeElement range, double size) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        getRange();
        this.range = range;
        if (isEditing()) { // 编辑状态获取

            long startPos = this.range.getStartOffset(document);
            long endPos = this.range.getEndOffset(document);
            ControlUtil.scaleFontSize(eWord, new long[]{0x1,
                    0, startPos, endPos}, size);
        } else {
            long startPos = this.range.getStartOffset(document);
            long endPos = this.range.getEndOffset(document);
            ControlUtil.scaleFontSize(eWord, new long[]{0x1,
                    0, startPos, endPos}, size);
        }
    }

    @Override
    public void setInitCaretPosition(long pos) {
        caretPosition = pos;
    }

    /**
     * Acts only when not editing: leaf attributes are written with events off, and the view is
     * re-pointed and laid out even when writing fails.
     */
    public void setLeafAttrs(AttributeSet2 attr) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        if (!isEditing()) {
            if (view == null) {
                view = getView();
            }
            try {
                eWord.setFireEventForTB(false);
                ContentTypeUtil.getManager().setLeafAttrNoEvent(document, range, attr);
                eWord.setFireEventForTB(true);
            } finally {
                if (document != view.getDocument() && !isPrinting()) {
                    view.setDocument(document);
                }

                view.layoutAll();
            }
        }
    }

    /**
     * Stores the maximum and passes it to the view, which getView builds first when needed.
     */
    @Override
    public void setMaxHeight(float max) {
        maxHeight = max;
        FlowRootView view = getView();
        view.setMaxHeight(max);
    }

    @Override
    public void setMaxWidth(float max) {
        maxWidth = max;
        FlowRootView view = getView();
        view.setMaxWidth(max);
    }

    public void setNeedClearAttr(boolean needClear) {
        needClearAttr = needClear;
    }

    public void setNeedLayout(boolean val) {
        needLayout = val;
    }

    /**
     * Paragraph end offsets are added for the range before writing. While editing, view events are
     * stopped around the write; otherwise events are off and the view is laid out afterwards, or
     * built by getView when missing.
     */
    @Override
    public void setParaAttrs(AttributeSet2 attr) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        document.addParaEndOffset(document, getRange());
        if (isEditing()) {

            eWord.stopViewEvent();
            document.setParagraphAttributes(range.getStartOffset(document),
                    range.getLength(document), attr);
            eWord.startViewEvent();
        } else {
            if (view == null) {
                ContentTypeUtil.getManager().setParaAttrNoEvent(document, range, attr);
                view = getView();
            } else {
                try {
                    eWord.setFireEventForTB(false);
                    ContentTypeUtil.getManager()
                            .setParaAttrNoEvent(document, range, attr);
                    eWord.setFireEventForTB(true);
                } finally {
                    if (document != view.getDocument() && !isPrinting()) {
                        view.setDocument(document);
                    }

                    view.layoutAll();
                }
            }
        }

    }

    @Override
    public void setPgDefaultRange(ComposeElement e) {
        this.pgDefaultRange = e;
    }

    public void setPrintingFlag(boolean printing) {
        isPrinting = printing;
    }

    public void setRangeAddr(int addr) {
        rangeAddr = addr;
    }

    /**
     * Unlike getRangeFromCol this also runs for slide ranges and always assigns, leaving range
     * null when no type-350 element is found.
     */
    @Override
    public void setRangeFromCol(DoorsRecord sheet) {
        Paragraph element = AuxSheetUtil.getElement(sheet, 23,
                rangeAddr);
        ComposeElement e = null;
        if (element instanceof ComposeElement) {
            e = (ComposeElement) element;
            if (e.getElementType() != 350) {
                e = null;
            }
        }
        range = e;
    }

    // 表格大对象删除
    @Override
    public void setRemoveFlag(boolean flag) {
        isRemove = flag;
    }

    public void setSSMaxViewportHeight(float height) {
        ssMaxViewportHeight = height;
    }

    public void setSSRealAlign(int align) {
        ssRealAlign = align;
    }

    /**
     * Writes section attributes without events. While editing the view is only re-pointed and laid
     * out at the end; when not editing, a missing view is built by getView and the method returns,
     * and a failure still lays the view out before it is rethrown.
     */
    @Override
    public void setSectionAttrs(AttributeSet2 attr) {
        STWord eWord = getEWord();
        Document2 document = getDocument();
        if (isEditing()) {
            ContentTypeUtil.getManager().setSectionAttrNoEvent(document, range, attr);
            if (document != view.getDocument() && !isPrinting()) {
                view.setDocument(document);
            }

        } else {
            if (view == null) {
                ContentTypeUtil.getManager().setSectionAttrNoEvent(document, range, attr);
                view = getView();
                return;
            } else {
                try {
                    eWord.setFireEventForTB(false);
                    ContentTypeUtil.getManager()
                            .setSectionAttrNoEvent(document, range, attr);
                    eWord.setFireEventForTB(true);
                } catch (Throwable localThrowable) {
                    if (document != view.getDocument() && !isPrinting()) {
                        view.setDocument(document);
                    }

                    view.layoutAll();
                    throw localThrowable;
                }
                if (document != view.getDocument() && !isPrinting()) {
                    view.setDocument(document);
                }

            }
        }

        view.layoutAll();
    }

    @Override
    public void setShareLib(AttributeTable library) {
        this.shareLib = library;
    }

    @Override
    public void setSolidObject(Object son) {

        solidObject = (EditableObject) son;
    }

    /**
     * Creates the text leaf on first use with an empty attribute array stored in the attribute
     * table, or replaces the characters of the existing leaf, then applies it through setValue.
     */
    public void setStringValue(String text, double rotation, AttributeSet2 sectionAttr, AttributeSet2 paragraphAttr, AttributeSet2 textAttr) {
        short[] t;
        int attrID;
        Document2 document = getDocument();
        if (this.text == null) {
            t = new short[0];
            attrID = shareLib.setShortsAt(t, 268435470);
            this.text = new TextLeafElement(attrID, text, document);
        } else {
            char[] chars = text.toCharArray();
            this.text.setChars(chars);
        }
        setValue(this.text, rotation, sectionAttr, paragraphAttr, textAttr);
    }

    /**
     * Same leaf handling as the attribute form, then applies the leaf with a size through
     * setValue.
     */
    public void setStringValue(String value, float x, float y, double rotation) {
        short[] t;
        int attrID;
        Document2 document = getDocument();
        if (text == null) {
            t = new short[0];
            attrID = shareLib.setShortsAt(t, 268435470);
            text = new TextLeafElement(attrID, value, document);
        } else {
            char[] chars = value.toCharArray();
            text.setChars(chars);
        }
        setValue(this.text, x, y, rotation);
    }

    /**
     * Writes direction into attr and, only on a move between horizontal (0, 4) and vertical
     * directions, re-applies the wrap type of the old text axis. The two-argument setWrapTextType
     * takes the new direction because attr is not yet written to the range, so getDirection still
     * reports the old one.
     */
    private void setTextDirection(int direction, SimpleAttributeSet attr) {
        Document2 document = getDocument();
        int oldDirection = getDirection();
        short[] xyWrapType = getXYWrapType();
        document.getAttributeStyleManager().setTextDirection(attr, direction);
        short wrapType;
        if (direction != 0 && direction != 4) {
            if (oldDirection == 1 || oldDirection == 3 || oldDirection == 2) {
                return;
            }
            wrapType = xyWrapType[0];
        } else {
            if (oldDirection == 0 || oldDirection == 4) {
                return;
            }
            wrapType = xyWrapType[1];
        }
        setWrapTextType(wrapType, direction);
    }

    @Override
    public void setTextObj(TextLeafElement value, double rotation) {
        setTextObj(value, -1, -1, rotation);
    }

    @Override
    public void setTextObj(TextLeafElement value, float x, float y,
                           double rotation) {
        setTextObj(value, x, y, rotation, true);
    }

    /**
     * Only for editor type 19. A given leaf replaces the text in the range's first paragraph row
     * under the write lock, with the sys sheet's inTextUpdate flag set meanwhile. A missing view
     * is created with policies 2 and 2 and wrapping on. Layout runs when the document changed,
     * otherwise only when tolayout is set.
     */
    @Override
    public void setTextObj(TextLeafElement value, float x, float y,
                           double rotation, boolean tolayout) {
        if (editorType != 19) {
            return;
        }
        Document2 document;
        STWord eWord = getEWord();
        document = getDocument();
        range = getRange();
        boolean needPaintFlag = true;
        DoorsRecord sheet;
        if (value != null) {
            document.writeLock();
            sheet = document.getSysSheet();
            try {
                if (sheet instanceof SysSheet) {
                    ((SysSheet) sheet).inTextUpdate = true;
                }
                AuxSheetUtil.setElement(document, cellObjectSheet, range
                                .getStartParaRow(document), 1,
                        value);
                Paragraph p0 = range.getChildOfIndex(document,
                        range.getStartIndex(document));
                ((TextRangeElement) p0).setEndPos(p0.getStartOffset(document) + value.getLength(document));
            } finally {
                document.writeUnlock();
                if (sheet instanceof SysSheet) {
                    ((SysSheet) sheet).inTextUpdate = false;
                }
            }
        }
        text = value;

        if (view == null) {
            int fitType = editorType == 19 ? 2 : 0;
            view = new FlowRootView(range, eWord.getUI().getLayout(),
                    document, (short) fitType, (short) 2);
            resetSimpleRoot(eWord, view);
            view.setWrapText(true);
        }

        if (document != view.getDocument()) {
            view.setDocument(document);
        } else {
            needPaintFlag = tolayout;
        }

        // An x other than -1 sets the maximum size, swapped for a rotation of plus or minus pi/2.
        if (x != -1 && editorType == 19) { // 百宝箱使用
            if (rotation != (Math.PI / 2.0) && rotation != (-Math.PI / 2.0)) {
                view.setMaxWidth(x);
                view.setMaxHeight(y);
            } else {
                view.setMaxWidth(y);
                view.setMaxHeight(x);
            }

        }
        view.setRotation(rotation);
        if (needPaintFlag) {
            view.layoutAll();
        }
    }

    @Override
    public void setValue(Paragraph entity, double rotation, AttributeSet2 sectionAttr, AttributeSet2 paragraphAttr, AttributeSet2 textAttr) {
        setValue(entity, rotation, sectionAttr, paragraphAttr, textAttr, true,
                true);
    }

    @Override
    public void setValue(Paragraph entity, double rotation, AttributeSet2 sectionAttr, AttributeSet2 paragraphAttr,
                         AttributeSet2 textAttr, boolean needPaint) {
        setValue(entity, rotation, sectionAttr, paragraphAttr, textAttr, true,
                needPaint);
    }

    private transient boolean isPrinting;

    /**
     * Applies content and attributes under the sheet's monitor. A text leaf goes into the range's
     * first paragraph row and that paragraph's end is set to its length; a compose element
     * replaces the range, and for types 7 and 24 paragraph end offsets are added when its first
     * child ends at or before 0. The view is built on first use.
     */
    private void setValue(Paragraph element, double rotation, AttributeSet2 sectionAttr, AttributeSet2 paragraphAttr, AttributeSet2 textAttr, boolean lay, boolean needPaint) {
        synchronized (cellObjectSheet) {
            boolean rangeChanged = false;
            STWord eWord = getEWord();
            Document2 document = getDocument();
            ComposeElement temp = range = getRange();
            if (element instanceof TextLeafElement) {
                text = (TextLeafElement) element;
                try {
                    document.writeLock();
                    AuxSheetUtil.setElement(document, cellObjectSheet, range
                            .getStartParaRow(document), 1, element);
                    Paragraph p0 = range.getChildOfIndex(document, range.getStartIndex(document));
                    ((TextRangeElement) p0).setEndPos(p0.getStartOffset(document)
                            + text.getLength(document));
                } finally {
                    document.writeUnlock();
                }
            } else if (element instanceof ComposeElement) {
                rangeChanged = (element != temp);
                range = (ComposeElement) element;
                if (editorType == 7
                        || editorType == 24) {
                    Paragraph paragrapg = range.getChildOfIndex(document, range
                            .getStartParaRow(document));
                    if (paragrapg != null
                            && paragrapg.getEndOffset(document) <= 0) {
                        document.addParaEndOffset(document, range);
                    }

                }
            }
            if (view == null) {
                short[] wrapTextType = getXYWrapType();

                view = new FlowRootView(range, eWord.getUI().getLayout(),
                        document, wrapTextType[0], wrapTextType[1], false);

                if (isWPTextObject()) {
                    view.setTextObject(getSolidObject());
                    eWord.getUI().getLayout().handleEvent(getSolidObject());
                }
                resetSimpleRoot(eWord, view);

            }
            if (rangeChanged) {
                view.setElement(range);
            }

            // Editor type 7 forces direction 0 into the given section attributes, which must then
            // be a SimpleAttributeSet.
            if (editorType == 7) {
                document.getAttributeStyleManager().setTextDirection(
                        (SimpleAttributeSet) sectionAttr, 0);
            }
            if (document != view.getDocument()) {
                view.setDocument(document);
            }
            // Compose elements merge the attributes into their first leaf, paragraphs and section
            // through the style manager, resetting its memory after each merge.
            if (element instanceof ComposeElement) {
                if (textAttr != null) {
                    Paragraph first = AuxSheetUtil.getElement(element.getSheet(document),
                            (int) element.getStartIndex(document), 1);
                    first.setAttrsID(document.getAttributeStyleManager()
                            .addAttrToElement(first, null, textAttr),
                            document);
                    document.getAttributeStyleManager().resetAttrMemory();
                }

                // Each paragraph row from the range's start row up to, not including, its end row
                // gets paragraphAttr; rows 3 to 6 touch 3, 4 and 5.
                if (paragraphAttr != null) {
                    int startIndex = range.getStartParaRow(null);
                    int endIndex = range.getEndParaRow(null);
                    for (; startIndex < endIndex; startIndex++) {
                        Paragraph paragraph = AuxSheetUtil.getElement(element
                                .getSheet(document), startIndex, 0);
                        paragraph.setAttrsID(document
                                .getAttributeStyleManager()
                                .addAttrToElement(paragraph, null,
                                        paragraphAttr), document);
                        document.getAttributeStyleManager().resetAttrMemory();
                    }

                }
                if (sectionAttr != null) {
                    element.setAttrsID(document.getAttributeStyleManager()
                            .addAttrToElement(element, null, sectionAttr),
                            document);
                    document.getAttributeStyleManager().resetAttrMemory();
                }
            } else {
                // Otherwise attribute arrays are stored in the attribute table and set by ID. With
                // a null element the range's first leaf gets the text attributes and the editor's
                // input attributes are set; otherwise the current text leaf gets them.
                if (textAttr != null) {
                    short[] t;
                    int attrID;
                    t = textAttr.getAttributes(document);
                    if (element == null) {
                        short[] t1 = textAttr.getAttributes(document);
                        if (textAttr != null) {
                            TextLeafElement firstChildElement = (TextLeafElement) AuxSheetUtil
                                    .getCellObject(cellObjectSheet, range
                                                    .getStartParaRow(document),
                                            1);
                            if (firstChildElement != null) {
                                firstChildElement
                                        .setAttrsID(shareLib.setShortsAt(t1, 268435470), document);

                                eWord.setInputAttrbutes((SimpleAttributeSet) textAttr);
                            }
                        }
                    } else {
                        attrID = shareLib.setShortsAt(t, 268435470);

                        text.setAttrsID(attrID, document);

                    }
                }
                if (paragraphAttr != null) {
                    int attrIndex;
                    short[] t2;
                    t2 = paragraphAttr.getAttributes(document);
                    attrIndex = shareLib.setShortsAt(t2, 268435469);
                    Paragraph[] paragraph = document.getParagraphs0(range);
                    if (paragraph != null) {
                        int i = 0;
                        while (i < paragraph.length) {
                            paragraph[i].setAttrsID(attrIndex, document);
                            i++;
                        }
                    }
                }
                if (sectionAttr != null) {
                    int attrIndex;
                    short[] t2;
                    t2 = sectionAttr.getAttributes(document);
                    attrIndex = shareLib.setShortsAt(t2, 268435468);
                    range.setAttrsID(attrIndex, document);
                }
            }
            view.setElement(range);
            view.setRotation(rotation);
            if (needPaint) {
                view.layoutAll();
            }
        }
    }

    /**
     * @param entity   文本内容
     * @param w        文本框宽度
     * @param h        文本框高度
     * @param rotation 旋转角度
     */
    @Override
    public void setValue(Paragraph entity, float w, float h, double rotation) {
        setValue(entity, w, h, true, rotation, true);
    }

    @Override
    public void setValue(Paragraph entity, float w, float h, boolean all, double rotation) {
        setValue(entity, w, h, all, rotation, true);
    }

    /**
     * Size variant: when w is not -1 the range's paper size is set to w by h, with all passed on;
     * the view is laid out only when needPaint is set.
     */
    private void setValue(Paragraph element, float w, float h, boolean all, double rotation, boolean needPaint) {
        synchronized (cellObjectSheet) {
            boolean rangeChanged = false;
            STWord eWord = getEWord();
            Document2 document = getDocument();
            ComposeElement temp = range = getRange();
            if (element instanceof ComposeElement) {
                ComposeElement compose = (ComposeElement) element;
                rangeChanged = (element != temp);
                range = compose;
                if (editorType == 7
                        || editorType == 24) {
                    Paragraph paragrapg = range.getChildOfIndex(document, range
                            .getStartParaRow(document));
                    if (paragrapg != null
                            && paragrapg.getEndOffset(document) <= 0) {
                        document.addParaEndOffset(document, range);
                    }

                }
            } else {
                text = (TextLeafElement) element;
            }
            if (element instanceof TextLeafElement) {
                try {
                    document.writeLock();
                    AuxSheetUtil.setElement(document, cellObjectSheet, range
                            .getStartParaRow(document), 1, element);
                    Paragraph p0 = range.getChildOfIndex(document, range.getStartIndex(document));
                    ((TextRangeElement) p0).setEndPos(p0.getStartOffset(document)
                            + text.getLength(document));
                } finally {
                    document.writeUnlock();
                }
            }
            if (view == null) {
                short[] wrapTextType = getXYWrapType();

                view = new FlowRootView(range, eWord.getUI().getLayout(),
                        document, wrapTextType[0], wrapTextType[1], false);
                if (isWPTextObject()) {
                    view.setTextObject(getSolidObject());
                    eWord.getUI().getLayout().handleEvent(getSolidObject());
                }
                resetSimpleRoot(eWord, view);
            }
            if (rangeChanged) {
                view.setElement(range);
            }
            if (document != view.getDocument()) {
                view.setDocument(document);
            }
            if (w != -1) {
                ContentTypeUtil.applyPaperSize(document,
                        range, w, h, all);
            }

            view.setElement(range);
            view.setRotation(rotation);
            if (needPaint) {
                view.layoutAll();
            }
        }
    }

    public void setValueNoLayout(Paragraph entity, float w, float h, double rotation) {
        setValue(entity, w, h, true, rotation, false);
    }

    /**
     * Moves a non-WP editor that has a parent to x, y offset by the scaled left and top margins
     * times the new zoom, and scales its size by new over old zoom: width 200 at 1.0 becomes 300
     * at 1.5.
     */
    public void setWordLocation(int x, int y, double oldZoomScale,
                                double newZoomScale) {
        STWord eWord = getEWord();
        int offsetX = (int) (FontSizeUtil.scaleUp(getMarginLeft()) * newZoomScale);
        int offsetY = (int) (FontSizeUtil.scaleUp(getMarginTop()) * newZoomScale);
        x = x + offsetX;
        y = y + offsetY;
        int w = (int) (eWord.getWidth() * newZoomScale / oldZoomScale);
        int h = (int) (eWord.getHeight() * newZoomScale / oldZoomScale);
        if (!isWPTextObject() && eWord.getParent() != null) {
            eWord.setBounds(x, y, w, h);
        }
    }

    /**
     * Same as the public setWrapTextType but with the direction passed in, for callers that have
     * not yet written the new direction to the range.
     */
    private void setWrapTextType(int wrapType, int direct) {
        xWrapType = (byte) wrapType;

        if (!isEditing() && view == null) {
            view = createView(false);
        }
        if (editorType == 19) {
            view.setPolicies((short) 2, (short) 2);
        }
        if (direct != 0 && direct != 4) {
            view.setMaxHeight(getMaxHeight());
            if (editorType != 7 && editorType != 24) {
                if (editorType != 13 && editorType != 12 && editorType != 26 || getFitText() == 1) {
                    view.setPolicies((short) 2, (short) wrapType);
                } else {
                    view.setPolicies((short) 0, (short) wrapType);
                }
            } else {
                view.setPolicies((short) 1, (short) wrapType);
            }
        } else {
            view.setMaxWidth(getMaxWidth());
            if (editorType != 7 && editorType != 24) {
                if (editorType != 13 && editorType != 12 && editorType != 26 || getFitText() == 1) {
                    view.setPolicies((short) wrapType, (short) 2);
                } else {
                    view.setPolicies((short) wrapType, (short) 0);
                }
            } else {
                view.setPolicies((short) wrapType, (short) 1);
                if (wrapType == 0) {
                    view.setWrapText(false);
                } else {
                    view.setWrapText(true);
                }
            }
        }
    }

    /**
     * Stores the wrap type and sets both view policies for the current direction: wrapType goes to
     * the vertical policy for vertical directions and the horizontal one otherwise; the other
     * policy is 1 for types 7 and 24, 0 for 13, 12 and 26 without fit text, else 2. The maximum
     * along the wrapping axis is refreshed, and horizontal types 7 and 24 wrap text only when
     * wrapType is non-zero.
     */
    @Override
    public void setWrapTextType(int wrapType) {
        int direct = getDirection();
        xWrapType = (byte) wrapType;

        if (!isEditing() && view == null) {
            view = createView(false);
        }
        if (editorType == 19) {
            view.setPolicies((short) 2, (short) 2);
        }
        if (direct != 0 && direct != 4) {
            view.setMaxHeight(getMaxHeight());
            if (editorType != 7 && editorType != 24) {
                if (editorType != 13 && editorType != 12 && editorType != 26 || getFitText() == 1) {
                    view.setPolicies((short) 2, (short) wrapType);
                } else {
                    view.setPolicies((short) 0, (short) wrapType);
                }
            } else {
                view.setPolicies((short) 1, (short) wrapType);
            }

        } else {
            view.setMaxWidth(getMaxWidth());
            if (editorType != 7 && editorType != 24) {
                if (editorType != 13 && editorType != 12 && editorType != 26 || getFitText() == 1) {
                    view.setPolicies((short) wrapType, (short) 2);
                } else {
                    view.setPolicies((short) wrapType, (short) 0);
                }
            } else {
                view.setPolicies((short) wrapType, (short) 1);
                if (wrapType == 0) {
                    view.setWrapText(false);
                } else {
                    view.setWrapText(true);
                }
            }

        }
    }

    /**
     * Non-WP only. The percent is zoom times 100 truncated to a short; toolbox types first round
     * the zoom to two decimals and add 0.005 before truncating, so a product landing just under
     * 129 still gives 129. Zoom 1.5 gives 150.
     */
    private void setZoom(double zoom, STWord word) {
        if (!isWPTextObject()) {
            ZoomData2 zoomData = new ZoomData2();
            zoomData.setPercent((short) (int) ((float) (ContentTypeUtil.isToolboxType(editorType)
                    ? NumberUtil.roundToDecimals(zoom, 2.0) : zoom)
                    * 100.0F + (ContentTypeUtil.isToolboxType(editorType) ? 0.005 : 0.0)));
            ContentTypeUtil.getManager().setTextBoxZoomData(word, this, zoomData);
        }
    }

    // SS中按实际的垂直对齐方式调整文本位置
    @Override
    public void ssVerticalAlign() {
        // Only while editing. Usable height is the paper height minus scaled top and bottom
        // margins; aligns 2 and 6 move the view down by height minus content height, 1 and 5 by
        // half of it: height 100 and content 40 move it 60 or 30. Content at least as tall as the
        // viewport limit is shifted by getMaxHeight minus content height, on top of any earlier
        // move.
        if (isEditing()) {
            WordComponentView container = (WordComponentView) (getEWord()).getUI()
                    .getLayout();
            Document2 document = getDocument();
            float margins[] = getPaperSize(document);
            float height = margins[1];
            float tsize = container.getContentHeight();
            margins = getMarginSize(document);
            height -= FontSizeUtil.scaleUp(margins[0] + margins[1]);
            switch (ssRealAlign) {
                case 2:
                case 6:
                    view.setLocation(view.getX(), height - tsize + view.getY());
                    break;
                case 1:
                case 5:
                    view.setLocation(view.getX(), (height - tsize) / 2
                            + view.getY());
                    break;
                default:// 顶对齐
                    break;
            }
            if (getSSMaxViewportHeight() <= tsize) {
                view.setLocation(view.getX(), getMaxHeight() - tsize
                        + view.getY());
            }
        }
    }

    /**
     * Non-WP edit exit; InputSession.end runs before either path. Editing is turned off, the
     * editor is released from this object, table-text state is reset, the caret hidden and field
     * highlights cleared.
     */
    @Override
    public void stopEdit(ViewGroup parent) {
        InputSession.end();
        if (isWPTextObject()) { // 是wp的文本框
            stopEditWP(parent);
            return;
        }
        if (word != null) {
            word.getAWManager().reset();
        }
        setEditing(false); // 编辑状态
        view.setEditing(isEditing);

        STWord eWord = getEWord();
        setEWord(null);
        if (getSolidObject() != null && getSolidObject().isTableText()
                && eWord.getFTState() != null) {

            eWord.getFTState().reset();
            FTControlUtil.resetFormularBarInfo(null);

        }
        eWord.setTextObject(null);
        eWord.getCaret().setVisible(false);
        eWord.getFieldHighlighter().clear();
        // Mark and dot go back to getInitCaretPosition; a current link-range view lying entirely
        // within this object's start and end offsets is deselected.
        long offset = getInitCaretPosition();
        view.setOffset(0, 0);
        if (offset >= 0) {
            EditorControl ec = eWord.getCaret();
            ec.setMark(offset); // 恢复文本框中的位置
            ec.setDot(offset);
            WPCaretControl cc = (WPCaretControl) eWord.getCaret();
            cc.resetMoveLevel(); // 进入新文本框后，重置caretMoveLevel
            eWord.setSelectTextStatus(false);
            FloatTableView currentLRview = LinkRangeUtil
                    .getCurrentLR(eWord);
            if (currentLRview != null) {
                Document2 req = eWord.getDocument();
                if (req != null) {
                    long start = currentLRview.getStartOffset(req);
                    long end = currentLRview.getEndOffset(req);
                    if (start >= getStartOffset()
                            && end <= getEndOffset()) {
                        currentLRview.selected = false;
                    }
                }
            }
        }

        eWord.getMouseManager().getMouseInfo().getState().setState(0);
        eWord.getMouseManager().getMouseInfo().setAnchorPoint(new com.android.a.a.ac());
        // Editor type 7 keeps its editor attached, since beginEdit never added it. For type 14
        // outside app type 2, shapes of object type 23 do not hand focus back to the parent.
        if (editorType != 7) {
            parent.removeView(eWord);
            parent.invalidate();
            boolean adjustForm = true;
            if (editorType == 14
                    && MainApp.getInstance().getAppType() != 2) {
                EditableObject object = getSolidObject();
                if (object != null && object.getObjectType() == 23) {
                    adjustForm = false;
                }
            }
            if (adjustForm) {

                parent.requestFocus();
            }
        }

        PasteLinkUtil.finishEdit(this);
    }

    /**
     * WP edit exit. Without a view it only turns editing off. Otherwise the caret goes to the exit
     * position unless Ctrl is held and Ctrl handling is enabled.
     */
    public void stopEditWP(View parent) {
        setEditing(false); // 编辑状态
        if (view == null) {
            return;
        }
        view.setEditing(isEditing);
        STWord eWord = getEWord();
        FTControlUtil.resetFormularBarInfo(null);
        if (eWord.getFTState() != null) {
            eWord.getFTState().clearFormatState();
        }
        view.setOffset(0, 0);
        EditableObject object = getSolidObject();
        long position = ControlUtil.getExitCaretPosition(eWord, object);
        if (position >= 0) {
            if (!eWord.isCtrlPressed() || !ShapeUtils2.ctrlKeyEnabled) // 非Ctrl按下状态回车换行
            {
                WPCaretControl caret = (WPCaretControl) eWord
                        .getCaret();
                EditableObject parentObject = (EditableObject) object
                        .getParentObject();
                // With layout type 6 on the shape or its parent, one character from the exit
                // position is selected with auto-switch off, then auto-switch is restored;
                // otherwise the caret collapses at the position.
                if ((parentObject != null && parentObject.getLayoutType() == 6)
                        || object.getLayoutType() == 6) {
                    boolean flag = caret.isAutoSwitch(); // 关闭自动切换
                    caret.setAutoSwitch(false);
                    caret.setLocked(true);
                    caret.setPosition(position);
                    caret.moveDot(position + 1);
                    caret.setLocked(false);
                    caret.setAutoSwitch(flag);
                } else {
                    caret.setAnchor(position);
                    caret.setMark(position);
                    caret.setDot(position);
                    caret.resetMoveLevel(); // 进入新文本框后，重置caretMoveLevel
                    caret.updateView();
                }
            }
        }
        // stopEditHide on the cached editor is cleared before setEWord(null) drops that editor.
        if (word != null && ((EWord) word).stopEditHide) { // 避免WordView多次隐藏
            ((EWord) word).stopEditHide = false;
        }
        setEWord(null);
        eWord.setTextObject(null);
        // When the editor is not active, the repaint goes to the editor state's active word;
        // shapes of object type 23 use repaint2, others repaint.
        if (!eWord.isActive()) {
            EditorState state = ContentTypeUtil.getEditorState(eWord);
            if (state != null) {
                eWord = state.getActiveWord();
            }
        }
        object = getSolidObject();
        if (object != null && object.getObjectType() == 23) {
            eWord.repaint2();
        } else {
            eWord.repaint();
        }
        PasteLinkUtil.finishEdit(this);
    }
}
