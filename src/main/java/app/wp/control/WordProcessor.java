/*
 * Connects one word-processing editor view (an EWord) and its Document2 to the application shell
 * through the IComponentOp and ApplicationPane interfaces. The constructors prepare the document,
 * create the editor and cache its shape mediator and model. actionEvent takes integer action codes
 * from the shell and routes each to the editor's ActionManager, ChartControl, the shape mediator
 * or the caret and scroll state. getActionValue and getApplicationInfo answer state queries keyed
 * on the same kinds of codes. The find results, the last find outcome and the document mode are
 * kept in fields shared by both sides. dispose releases the editor and document and sets both
 * fields to null, so it must be the last call made on an instance.
 */
package app.wp.control;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.syrotro.office.base.R;

import emo.chart.control.ChartCommage;
import emo.chart.control.ChartControl;
import emo.chart.control.VChart;
import emo.chart.control.VTitle;
import emo.chart.attr.ChartObject;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.ink.ShapeGroup;
import emo.commonkit.ink.StrokeRenderer;
import emo.layout.ColorHelper;
import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.config.DisplayOptions;
import emo.doors.undo.UndoManager;
import emo.autosave.DocumentSaver;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CanvasLayout;
import emo.drawing.shape.ShapeHelper;
import app.shape.edit.ShapeDrawer;

import emo.graphics.control.TextMarginUtil;
import emo.drawing.shape.ShapeObject; // choice: ChartShape is the chart's ShapeObject (its one use, case 555, casts to it)
import emo.util.ShapeTypes;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableLocator;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.EditModel;
import emo.editor.control.ViewController;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.action.EditorControl;
import emo.interfaces.text.control.IComponentOp;
import emo.doc.model.Document2;
import emo.doc.model.AttributeSet2;
import emo.i.i.layout.RootView;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;
import emo.pg.clipboard.PresentationClipboard;
import emo.pg.model.PresentationModel;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.CaretControl;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.CopyPasteMenu;
import emo.simpletext.control.STWord;
import emo.simpletext.control.undo.TextEditRecord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.undo.UndoRegistry;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.system.global.GlobalState;
import emo.system.link.ClipBoard;
import emo.table.control.TableControl;
import emo.table.control.TableControlUtil;
import emo.table.control.TableHandleController;
import emo.style.TableDefaults;
import app.ui.widget.PositionCache;
import app.ui.widget.ViewState;
import emo.wp.list.ListSelectionUtil;
import emo.wp.list.NumberStyleFactory;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.find.FindAllHighlighter;
import emo.wp.funcs.find.FindHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeModel;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.count.WordCounter;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.common.dialog.PageSetupUtil;
import emo.wp.layout.Balloon;
import emo.i.i.layout.LayoutView;
import emo.wp.layout.DocumentView;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.PageController;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.ZoomLayout;
import emo.wp.model.OffsetTable;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.edit.SectionAttrEdit;
import emo.wp.model.edit.PooledEdit;
import emo.wp.ruler.RulerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import emo.wp.control.AttrLibrary;

/**
 * One instance owns exactly one editor and one document, so isOneComponent reports true and the
 * top and bottom word accessors return null.
 */
public class WordProcessor implements IComponentOp, ApplicationPane {

    /**
     * Filled by FindAllHighlighter in action 68 and cleared in dispose; getActionValue divides its
     * size by two to report the match count, and getFindIndex scans it to find which match is
     * selected.
     */
    private Vector<Long> findValue;
    /**
     * Holds the boolean returned by the last findForward or findBackward call (actions 70 and 71),
     * and is returned unchanged by the queries with those codes.
     */
    private boolean findflag;
    /**
     * Changed only through setFTFormulaEditing and read back through isFTFormulaEditing; nothing
     * else in this class reads it.
     */
    private boolean isFTFormulaEditing;
    /**
     * Called at the end of a zoom change (action 13) with the zoom ratio and the vertical scroll
     * change, just before the editor scrolls; a null value skips the call.
     */
    private OnZoomListener mOnZoomListener;
    /**
     * Created on first use in setWordCountAttrSet and then reused, so each word-count query
     * overwrites the header/footer flag in the same attribute set.
     */
    private SimpleAttributeSet wordCountAttrSet;
    /**
     * Starts at 337. Actions 336, 337, 338, 433 and 434 and setDocCurrentMode change it, and
     * getDocCurrentMode returns it.
     */
    private int docCurrentMode = 337;
    /**
     * Set by both constructors and set to null by dispose.
     */
    private Document2 doc;
    /**
     * The editor view that nearly every action and query works through; set to null by dispose.
     */
    private EWord word;
    private MainApp iParent;
    /**
     * Taken from the editor once, at construction; some cases of actionEvent use a fresh local
     * mediator from word.getMediator() instead of this field.
     */
    private WPShapeMediator mediator;
    /**
     * Cast from the mediator's model at construction; loadInkData looks up ink shapes through it.
     */
    private WPShapeModel model;

    /**
     * Lets a host react to pinch or percentage zoom; scale is the new zoom over the old one, and
     * deltaY is the change between the target scroll Y and the current scroll Y.
     */
    public interface OnZoomListener {
        void zoomChanged(float scale, int deltaY);
    }

    /**
     * Builds the document from a record and prepares it before the editor exists: content type 0,
     * open view type 0, default mode 0 and editor type 0, with the font name helper bound to this
     * document. The editor is then created over it, set up for scrolling, full-width layout and a
     * focused caret, and linked back to this processor.
     */
    public WordProcessor(final MainApp iParent, final DoorsRecord et) {
        // The clipboard is set up from the host context before anything else, so copy and paste
        // actions have a clipboard once the editor exists.
        ClipBoard.init(iParent.getContext());
        doc = ContentTypeUtil.getManager().getDocument(et);
        doc.setContentType(0);
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        styleManager.setOpenDocViewType(0);
        // The font helper is bound to the new document before its cache is cleared and reloaded,
        // so the loaded names belong to this document.
        FontNameUtil.bindDocument(doc);
        FontNameUtil.clearCache();
        FontNameUtil.load();
        // The manager is expected to return a WPDocument; any other Document2 type fails here with
        // a ClassCastException.
        WPDocument wpDoc = (WPDocument) doc;
        wpDoc.setDefaultMode(0);
        styleManager.setEditorType(0);
        // createEditor returns a general editor that is cast to EWord, since later calls need
        // EWord methods such as getMediator and useViewBuffer.
        word = (EWord) ControlUtil.createEditor(doc);
        word.setHorizontalFadingEdgeEnabled(true);
        word.setVerticalScrollBarEnabled(true);
        word.setViewBackground(com.android.a.a.g.g);
        word.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        word.getCaret().setFocused(true);
        // Registers this processor with the editor before the mediator is read, so the editor can
        // call back into it.
        word.setWordProcessor(this);
        word.useViewBuffer();
        // iParent is stored after the editor is built; actionEvent reads it in the ink-mark cases
        // to check for edit view.
        this.iParent = iParent;
        // Read from the editor after it exists; the model cast assumes the mediator's model is a
        // WPShapeModel.
        mediator = word.getMediator();
        model = (WPShapeModel) mediator.getModel();
    }

    /**
     * Takes a document that is already prepared, for example by createDOC, and repeats only the
     * editor setup of the other constructor. The background is set from a color int through
     * setBackgroundColor instead of setViewBackground.
     */
    public WordProcessor(final MainApp iParent, final Document2 d) {
        ClipBoard.init(iParent.getContext());
        doc = d;
        word = (EWord) ControlUtil.createEditor(doc);
        word.setHorizontalFadingEdgeEnabled(true);
        word.setVerticalScrollBarEnabled(true);
        word.setBackgroundColor(com.android.a.a.g.g.d());
        word.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        word.getCaret().setFocused(true);
        word.setWordProcessor(this);
        word.useViewBuffer();
        this.iParent = iParent;
        mediator = word.getMediator();
        model = (WPShapeModel) mediator.getModel();
    }

    /**
     * Copies an input stream in 1024-byte chunks into a file named fileName under /sdcard/pics/
     * and returns the file's absolute path. An existing file with that name is overwritten because
     * FileOutputStream truncates it. The method is synchronized on this instance, so two copies
     * started through the same processor never write at the same time.
     */
    private synchronized String copyAsset(InputStream inputStream, String fileName) throws IOException {
        // mkdir creates only the last directory in the path, so this works only when /sdcard
        // already exists.
        File file = new File("/sdcard/pics/");
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File("/sdcard/pics/" + fileName);

        FileOutputStream fileOutputStream = new FileOutputStream(file2);
        byte[] buffer = new byte[1024];
        int nread;
        // read returns -1 at the end of the stream; each pass writes exactly the nread bytes read,
        // so a final chunk shorter than 1024 bytes is written without padding.
        while ((nread = inputStream.read(buffer)) != -1) {
            fileOutputStream.write(buffer, 0, nread);
        }
        // Flushed and closed before the path is returned, so the caller can open the file right
        // away; the source stream is closed here as well.
        fileOutputStream.flush();
        fileOutputStream.close();
        inputStream.close();
        return file2.getAbsolutePath();
    }

    /**
     * Prepares a document from a record the same way the first constructor does, without creating
     * an editor, so the result can be passed to the constructor that takes a Document2.
     */
    public static Document2 createDOC(final DoorsRecord et) {
        Document2 doc2 = ContentTypeUtil.getManager().getDocument(et);
        doc2.setContentType(0);
        STAttrStyleManager styleManager = doc2.getAttributeStyleManager();
        styleManager.setOpenDocViewType(0);
        FontNameUtil.bindDocument(doc2);
        FontNameUtil.clearCache();
        FontNameUtil.load();
        WPDocument wpDoc = (WPDocument) doc2;
        wpDoc.setDefaultMode(0);
        styleManager.setEditorType(0);
        return doc2;
    }

    /**
     * Releases the class-level pools and caches used by layout, tables, undo edits, list
     * numbering, shape drawing, offsets, positions, controls and fonts. dispose calls it after the
     * editor and document are released, and since it is public and static it can also be called
     * without an instance.
     */
    public static void disposeStaticObject() {
        NodeFactory.clearCaches();
        FTControlUtil.dispose();
        TextEditRecord.clearPool();
        PooledEdit.clearPool();
        SectionAttrEdit.clearPool();
        NumberStyleFactory.dispose();
        ShapeDrawer.releaseInstance();
        ContentTypeUtil.getManager().disposeSheetTable();
        OffsetTable.clearAll();
        PositionCache.clearAll();
        ControlUtil.releaseStatic();
        AttrApplier.clearStatic();
        FontCache.clearCaches();
        FontCache.clearCaches();
    }

    /**
     * Finds the asset in dir whose name contains the file name chosen by viewType (1 to 8 choose
     * the numbered images, 9 chooses the grid image), copies it to storage with copyAsset and
     * returns the copied path. It returns an empty string when no asset matches. Example: viewType
     * 9 looks for a name containing grid_full.png, and action 659 then builds a texture fill from
     * the returned path.
     */
    private String getAssetPicPath(Context context, String dir, int viewType) {
        AssetManager am = context.getAssets();
        // The lookup table is rebuilt on each call; only keys 1 to 9 have entries.
        SparseArray<String> sparseArray = new SparseArray<String>();
        sparseArray.put(1, "01_full.png");
        sparseArray.put(2, "02_full.png");
        sparseArray.put(3, "03_full.png");
        sparseArray.put(4, "04_full.png");
        sparseArray.put(5, "05_full.png");
        sparseArray.put(6, "06_full.png");
        sparseArray.put(7, "07_full.png");
        sparseArray.put(8, "08_full.png");
        sparseArray.put(9, "grid_full.png");
        String[] fileNames = null;
        // Stays empty when nothing matches, and the caller passes it on to the texture fill
        // unchanged.
        String resultPath = "";
        try {
            fileNames = am.list(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every asset in the directory is opened, but only names containing the chosen file name
        // are copied; if several match, the path of the last one is returned.
        for (int i = 0; i < fileNames.length; i++) {
            try {
                InputStream inputStream = am.open(dir + File.separator + fileNames[i]);
                if (fileNames[i].contains(sparseArray.get(viewType))) {
                    resultPath = copyAsset(inputStream, fileNames[i]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return resultPath;
    }

    /**
     * Returns the 1-based position of the current selection among the find-all matches, or 0 when
     * find-all has not run or the selection matches no stored pair. Example: with findValue
     * holding 10, 15, 40, 45 and the selection running from 40 to 45, the pair at index 2 matches
     * and the result is 2.
     */
    private int getFindIndex() {
        if (findValue == null) {
            return 0;
        }
        int len = findValue.size();
        long start = word.getSelectionStart();
        long end = word.getSelectionEnd();
        // the vector holds start/end pairs
        for (int i = 0; i < len; i += 2) {
            if (findValue.get(i) == start && findValue.get(i + 1) == end) {
                // For an even index i, integer division makes (i + 1) / 2 equal to i / 2, so
                // adding 1 gives the pair's position counted from 1; for i = 4 that is 5 / 2 + 1 =
                // 3. The Long elements are unboxed for the comparison with the long selection
                // bounds.
                return (i + 1) / 2 + 1;
            }
        }
        return 0;
    }

    /**
     * Same as the three-argument form with forceSet false, so the other word's caret moves only
     * when its own spot is free.
     */
    public static void setOtherWordDot(final STWord nowWord, final long pos) {
        setOtherWordDot(nowWord, pos, false);
    }

    /**
     * Moves the caret of the other editor in a two-part component to pos, where the other editor
     * is whichever of the top and bottom words is not nowWord. Nothing happens when no processor
     * is found for nowWord or it reports a single component, which is what this class reports.
     */
    public static void setOtherWordDot(final STWord nowWord, final long pos, final boolean forceSet) {
        IComponentOp component = ContentTypeUtil.getProcessor(nowWord);
        if (component == null || component.isOneComponent()) {
            return;
        }
        STWord word = component.getBottomWord();
        // If the bottom word is nowWord the top word is used; otherwise the bottom word is used.
        if (component.getBottomWord().equals(nowWord)) {
            word = component.getTopWord();
        }
        if (word != null) {
            long offset = word.getCaret().getOffset();
            boolean noObjectAtCaret;
            // In a special area the caret may move if no table object sits at the other caret's
            // offset; elsewhere the offset must also be blank according to ControlUtil.
            if (ContentTypeUtil.isSpecialArea(offset)) {
                noObjectAtCaret = TableHelper.findObjectAt(word.getDocument(), offset) == null;
            } else {
                noObjectAtCaret = ControlUtil.isBlankAt(word, offset)
                        && TableHelper.findObjectAt(word.getDocument(), offset) == null;
            }
            // forceSet skips the blank and object checks and moves the caret in every case.
            if (forceSet || noObjectAtCaret) {
                word.getCaret().setCaretOffset(pos);
            }
        }
    }

    /**
     * Stores whether header and footer text are counted in the reused attribute set, writes that
     * set into the document attributes, and then sets the system sheet's read-only state back to
     * the protection state read before the write. Queries 600, 601, 604, 605 and 607 call it just
     * before counting words.
     */
    private void setWordCountAttrSet(final boolean include) {
        boolean isProtected = word.getDocument().getSysSheet().isProtected();
        if (wordCountAttrSet == null) {
            wordCountAttrSet = new SimpleAttributeSet();
        }
        Document2 doc = word.getDocument();
        doc.getAttributeStyleManager().setDocCharCountHeaderFooter(wordCountAttrSet, include);
        doc.setDocAttributes(wordCountAttrSet, false);
        // The protection state is read at the start of the method and applied after
        // setDocAttributes, so the sheet's read-only flag follows its protection after the
        // attributes are written.
        word.getDocument().getSysSheet().setReadOnly(isProtected);
    }

    /**
     * Hands off to the action manager for action 472; acceptChange does the same for action 469
     * through barAcceptTrack.
     */
    public void acceptAllChange() {
        word.getActionManager().barAcceptAll(word);
    }

    public void acceptChange() {
        word.getActionManager().barAcceptTrack(word);
    }

    /** Fires a state change so the selected chart is redrawn. */
    private void fireShapeStateChanged() {
        // Uses the mediator captured at construction; the event carries the currently selected
        // objects, the flag false and the code 147, and firing it through the model is how each
        // chart setting case gets the selection redrawn.
        EditModel shapeModel = this.mediator.getModel();
        ShapeSelectionEvent event = ShapeSelectionEvent.obtain(this.mediator.getView(),
                this.mediator.getModel().getCurrentObjects(), false, 147);
        shapeModel.fireStateChangeEvent(event);
    }

    /**
     * Runs the action with the given code, casting data to the type that code expects; a wrong
     * data type fails with a ClassCastException. Text-format cases choose the text-box form when
     * shapes are selected and not being edited, and the document form otherwise. Most paths finish
     * by calling setAdjustVisible(true) on the editor; cases that return early skip that call.
     */
    @Override
    public void actionEvent(int type, final Object data) {
        // Codes 255, 13, 11, 270, 277 and 588 (view switch, zoom, state clear, key scroll,
        // protection clear and view type) run even when ProtectionUtil says the word cannot be
        // edited; every other code returns here without doing anything in that state.
        if (type != 255 && type != 13 && type != 11 && type != 270 && type != 277 && type != 588
                && !ProtectionUtil.canEditWord(this.word)) {
            return;
        }
        // This local mediator hides the field for the rest of the method, so cases that write
        // mediator use the editor's current one, while cases that write this.mediator use the one
        // captured at construction.
        WPShapeMediator mediator = this.word.getMediator();
        // Computed once before the switch; a non-empty array while the view is not editing sends
        // the formatting cases to the text-box variants that take objs and the mediator.
        EditableObject[] objs = mediator.getSelectedObjectsAndComment(2);
        switch (type) {
            // Undo. When a comment handler exists it is told that an undo starts (argument 0) and,
            // in the finally block, that it ended. If the view is in edit mode 2 and the next edit
            // to undo has type 1, a plain undo runs and the method returns before the try block,
            // so that path skips the edit session, the end notice and setAdjustVisible.
            case 34: {
                CommentHandler handler = null;
                if (FUtilities.existHandler(3, this.word.getDocument())) {
                    handler = (CommentHandler) this.word.getDocument().getHandler(3);
                    if (handler != null) {
                        handler.setStartForURPCC(0);
                    }
                }
                if (mediator != null) {
                    ViewController viewControl = mediator.getView();
                    if (viewControl != null && viewControl.getEditMode() == 2
                            && ((UndoManager) this.word.getUndoManager()).editToBeUndone().getEditType() == 1) {
                        this.word.getUndoManager().undo();
                        return;
                    }
                }
                // The finally block sends the end notice even when beginEditSession or undo
                // returns false and the method returns early.
                try {
                    // The zoom data and picture-clip flag are read before the undo and passed to
                    // endEditSession, so the session can compare them with the state after the
                    // undo.
                    ZoomData2 preData = ContentTypeUtil.getManager().getCurrentViewZoomData(this.word);
                    boolean old = this.word.getMediator().getView().isPictureClip();
                    if (!WordViewUtil.beginEditSession(this.word)) {
                        return;
                    }
                    if (!this.word.getUndoManager().undo()) {
                        return;
                    }
                    WordViewUtil.endEditSession(this.word, preData, old);
                    this.word.getFTState().refreshState();
                    long offset = this.word.getCaret().getOffset();
                    // After the undo the table selection is rebuilt around the caret, passing one
                    // past the caret offset and the caret offset itself.
                    TableControlUtil.updateSelection(this.word, 1L + offset, offset, false);
                } finally {
                    if (handler != null) {
                        handler.setEndForURPCC(0);
                    }
                }
                break;
            }
            // Redo, following the undo case with argument 1 for the handler notices and
            // editToBeRedone for the shortcut check; unlike undo it does not rebuild the table
            // selection afterwards.
            case 35: {
                CommentHandler handler = null;
                if (FUtilities.existHandler(3, this.word.getDocument())) {
                    handler = (CommentHandler) this.word.getDocument().getHandler(3);
                    if (handler != null) {
                        handler.setStartForURPCC(1);
                    }
                }
                if (mediator != null) {
                    ViewController viewControl = mediator.getView();
                    if (viewControl != null && viewControl.getEditMode() == 2
                            && ((UndoManager) this.word.getUndoManager()).editToBeRedone().getEditType() == 1) {
                        this.word.getUndoManager().redo();
                        return;
                    }
                }
                try {
                    ZoomData2 preData = ContentTypeUtil.getManager().getCurrentViewZoomData(this.word);
                    boolean old = this.word.getMediator().getView().isPictureClip();
                    if (!WordViewUtil.beginEditSession(this.word)) {
                        return;
                    }
                    if (!this.word.getUndoManager().redo()) {
                        return;
                    }
                    WordViewUtil.endEditSession(this.word, preData, old);
                    this.word.getFTState().refreshState();
                } finally {
                    if (handler != null) {
                        handler.setEndForURPCC(1);
                    }
                }
                break;
            }
            // data is the column count; it becomes the first entry of the int array given to
            // TableDefaults with the fixed values 4, 5, 2 and 0. After insertion the shell gets
            // action 439 with MENU_CLEAR, as it does after the style, cell merge, cell split and
            // font-size list actions.
            case 40: {
                int colCount = (Integer) data;
                ((ActionManager) this.word.getActionManager()).insertFTTable(this.word,
                        new TableDefaults(4, 5, 2, 0.0F, new int[]{colCount, 2, 2, 2, 2}), false);
                YozoApplication.getInstance().performActionFromApplication(439,
                        new Object[]{1, CopyPasteMenu.MENU_CLEAR, null});
                break;
            }
            // data is an int array of three values passed in order to addNewShape; the mediator is
            // then told the pointer is no longer in the editor.
            case 38: {
                int[] shapeData = (int[]) data;
                this.word.getMediator().addNewShape(shapeData[0], shapeData[1], shapeData[2]);
                this.word.getMediator().setMouseInEditor(false);
                break;
            }
            // Inserts a chart described by an int array and, like shape insertion, marks the
            // pointer as out of the editor.
            case 41:
                if (this.word == null) {
                    break;
                }
                this.word.getActionManager().insertChart(this.word, (int[]) data);
                this.word.getMediator().setMouseInEditor(false);
                break;
            // Bold. A null data calls the form without a value; a Boolean passes its value
            // explicitly. The italic, strike, underline, color, font name, line space, size and
            // alignment cases below use the same text-box versus document split.
            case 53:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    if (data == null) {
                        ActionManager.fontBold_TextBox(objs, mediator);
                    } else {
                        ActionManager.fontBold_TextBox(objs, mediator, ((Boolean) data).booleanValue());
                    }
                } else {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    if (data == null) {
                        actionManager2.barBold(this.word);
                    } else {
                        actionManager2.barBold(this.word, ((Boolean) data).booleanValue());
                    }
                }
                break;
            case 54:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    if (data == null) {
                        actionManager2.fontItalic_TextBox(objs, mediator);
                    } else {
                        ActionManager.fontItalic_TextBox(objs, mediator, ((Boolean) data).booleanValue());
                    }
                } else {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    if (data == null) {
                        actionManager2.barItalic(this.word);
                    } else {
                        actionManager2.barItalic(this.word, ((Boolean) data).booleanValue());
                    }
                }
                break;
            // Asks the find handler (handler 24) for its area vector, passing the Boolean in data.
            case 67:
                ((FindHandler) this.word.getDocument().getHandler(24)).getAreaVector((Boolean) data);
                break;
            // Find all. The old match list is cleared before it is replaced, and the highlighter
            // is turned on and caret search mode off, so the new matches are shown; the returned
            // vector feeds queries 68 and 69.
            case 68:
                if (findValue != null) {
                    findValue.clear();
                }
                this.word.getHighlighter().setActive(true);
                this.word.setIsFindSearch(true);
                this.word.getCaret().setSearchMode(false);
                findValue = FindAllHighlighter.getFindAllCount(this.word, (Object[]) data);
                break;
            // data is a Float line spacing; text boxes get the boxed value and the document form
            // gets the primitive.
            case 75:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.lineSpace_TextBox(objs, mediator, (Float) data);
                } else {
                    ((ActionManager) this.word.getActionManager()).barLineSpace(this.word, ((Float) data).floatValue());
                }
                break;
            // data is the Object array of page settings passed on unchanged; action 459 builds
            // such an array itself.
            case 76:
                ((ActionManager) this.word.getActionManager()).pageSetup(this.word, (Object[]) data);
                break;
            // Clears the pointer state; a true value also clears highlights, deselects every shape
            // and scrolls back to the top if the view has scrolled above zero, while false only
            // updates the ruler status.
            case 11: {
                boolean clear = (Boolean) data;
                this.word.getMouseManager().clearState(true);
                if (clear) {
                    this.word.getHighlighter().clear();
                    this.word.getMediator().deSelectAll(true);
                    if (this.word.getScrollY() < 0) {
                        this.word.scrollTo(this.word.getScrollX(), 0);
                    }
                } else {
                    updateRulerStatus();
                }
                break;
            }
            // Fits the view after a size change. In view type 2 the layout root with key 68 is
            // marked invalid and the method returns without the fit, the force-scroll reset and
            // setAdjustVisible.
            case 12: {
                if (this.word == null) {
                    return;
                }
                this.word.setForceScroll(true);
                if (this.word.getViewState().getType() == 2) {
                    ((LayoutView) ContentTypeUtil.getManager().getIRoot(this.word.getDocument(), 68))
                            .setInvalidate(true);
                    this.word.postInvalidate();
                    return;
                }
                // data holds the new width at index 0 and the new height at index 1; the document
                // layout is refitted with them only when the zoom view type is 0 and a document
                // view exists.
                int[] size = (int[]) data;
                this.word.fitScreenSize();
                if (this.word.getViewTypeForZoom() == 0) {
                    DocumentView documentView = (DocumentView) ContentTypeUtil.getManager().getIRoot(doc, 10);
                    if (documentView != null) {
                        ZoomData2 zoomData = ContentTypeUtil.getManager().getCurrentViewZoomData(this.word);
                        ZoomLayout.fitView(documentView, (ParagraphView) documentView.getChildView(),
                                this.word.getViewPageSpace(), size[0], size[1], zoomData.getRatio(),
                                zoomData.getRatio(), zoomData.getZoomMode());
                    }
                }
                this.word.postInvalidate();
                this.word.setForceScroll(false);
                break;
            }
            // Zooms to the percentage in data while keeping the page point under the view centre,
            // or under the pinch point, in place. Old and new percentages are rounded integers,
            // and the visible rectangle's a, b, c and d fields are read as left, top, width and
            // height, as the arithmetic uses them.
            case 13: {
                this.word.setForceScroll(true);
                int newPercent = Math.round(((Float) data).floatValue());
                int oldPercent = Math.round(this.word.getZoom() * 100.0F);
                float zoom = this.word.getZoom();
                com.android.a.a.ae visibleRect = this.word.getVisibleRect();
                ParagraphView centerPage = WordViewUtil.getPageAt(this.word,
                        (visibleRect.a + visibleRect.c / 2.0F) / zoom,
                        (visibleRect.b + visibleRect.d / 2.0F) / zoom);
                // Fraction across the centre page at which the view centre lies; when the page is
                // narrower than the view, 0.5 is used. Example: page width 600 at zoom 1.0, scroll
                // X 200 and visible width 400 give (200 + 200) / 600, about 0.667.
                float xRatio = centerPage.getWidth() * this.word.getZoom() >= visibleRect.c
                        ? (this.word.getScrollX() + visibleRect.c / 2.0F) / (centerPage.getWidth() * this.word.getZoom())
                        : 0.5F;
                // keep the pinch point in place while zooming
                PointF scalePointCenter = this.word.getScalePointCenter();
                int offsetX;
                int offsetY;
                // With a pinch point the offsets move the target towards it. Example: old 100 and
                // new 150 give scale 1.5 and delta 0.5; a pinch at x 300 in a view 400 wide gives
                // centerDx 100 and offsetX 50.
                if (scalePointCenter != null) {
                    float centerDx = Math.round(scalePointCenter.x - visibleRect.c / 2.0F);
                    float scale = (float) newPercent / oldPercent;
                    float scaleDelta = scale - 1.0F;
                    offsetX = Math.round(centerDx * scaleDelta);
                    // Example: view height 800 with a pinch at y 200 gives 200; zooming in flips
                    // it to -200, and -200 × 0.5 gives offsetY -100. When zooming out, the
                    // unflipped value is multiplied by 1 - scale instead.
                    float centerDy = visibleRect.d / 2.0F - scalePointCenter.y;
                    if (newPercent > oldPercent) {
                        centerDy = -centerDy;
                    }
                    offsetY = Math.round(newPercent > oldPercent ? centerDy * scaleDelta : centerDy * (1.0F - scale));
                } else {
                    offsetY = 0;
                    offsetX = 0;
                }
                // The protection state is read before setZoomData and applied again after it, so
                // zooming leaves the sheet's read-only flag matching its protection.
                boolean isProtected = this.word.getDocument().getSysSheet().isProtected();
                this.word.setMutilPointZoom(true);
                // The multi-point flag is set only around setZoomData, and the zoom is passed as
                // text such as 150%.
                ContentTypeUtil.getManager().setZoomData(this.word, String.valueOf(newPercent) + "%", true);
                this.word.setMutilPointZoom(false);
                updateRulerStatus();
                this.word.setForceScroll(false);
                this.word.getDocument().getSysSheet().setReadOnly(isProtected);
                float newZoom = this.word.getZoom();
                // Places the same page fraction at the view centre at the new zoom. Example: page
                // width 600, new zoom 1.5 and fraction 0.667 give about 600, minus half the 400
                // view width gives 400.
                int baseX = Math.round(centerPage.getWidth() * newZoom * xRatio - visibleRect.c / 2.0F);
                float top = visibleRect.b;
                // ratio is new zoom over old zoom. Example: top 1000, height 800, old 100%, new
                // 1.5: the old centre 1400 becomes 2100, and 1000 × 1.5 + 0.5 × 400 = 1700 puts
                // 2100 back at the view centre.
                float ratio = 100.0F * newZoom / oldPercent;
                int baseY = Math.round(top * ratio + (ratio - 1.0F) * visibleRect.d / 2.0F);
                int targetX = baseX + offsetX;
                int targetY = baseY + offsetY;
                // X is clamped to 0 through the horizontal scroll range and Y only from below, and
                // fit-to-width zoom always puts X at 0.
                int scrollXRange = this.word.getScrollXRange();
                if (targetX < 0) {
                    targetX = 0;
                } else if (targetX > scrollXRange) {
                    targetX = scrollXRange;
                }
                if (targetY < 0) {
                    targetY = 0;
                }
                if (this.word.isFitZoom()) {
                    targetX = 0;
                }
                // When zooming out, Y may not pass the point where the last page's bottom meets
                // the view bottom. Example: last page from 4000 to 5000 at zoom 0.5 with view
                // height 800 gives a maximum of 2500 - 800 = 1700; if the last page starts at 0, Y
                // becomes 0 instead.
                if (newPercent < oldPercent) {
                    ParagraphView lastPage = ViewUtil.getParagraphView(this.word, WordViewUtil.getPageCount(this.word) - 1, true);
                    int maxY = Math.round((lastPage.getY() + lastPage.getHeight()) * newZoom) - visibleRect.d;
                    if (targetY > maxY) {
                        if (lastPage.getY() == 0.0F) {
                            targetY = 0;
                        } else {
                            targetY = maxY;
                        }
                    }
                }
                // Clearing the pinch point makes the next zoom without a pinch use zero offsets.
                this.word.setScalePointCenter(null);
                this.word.FitZoom(false);
                OnZoomListener listener = this.mOnZoomListener;
                if (listener != null) {
                    // Called before scrollTo, so the delta is measured from the scroll position
                    // before the zoom.
                    listener.zoomChanged(ratio, targetY - this.word.getScrollY());
                }
                this.word.scrollTo(targetX, targetY);
                this.word.postInvalidate();
                this.word.resetScoll();
                this.word.contentSizeChanged();
                this.word.requestFocus();
                this.word.fireRulerEvent();
                // The shell gets action 13 after the view settles; action 633 sends the same
                // notice after a zoom step.
                YozoApplication.getInstance().performActionFromApplication(13, null);
                break;
            }
            // data is an Integer step order handed to barZoomOrder.
            case 633: {
                int order = (Integer) data;
                this.word.getActionManager().barZoomOrder(this.word, order);
                YozoApplication.getInstance().performActionFromApplication(13, null);
                break;
            }
            case 51:
                ((ActionManager) this.word.getActionManager()).formatColumnBreak(this.word, ((Integer) data).intValue());
                break;
            case 56:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.fontStrike_TextBox(objs, mediator, (Boolean) data);
                } else {
                    ((ActionManager) this.word.getActionManager()).setStrike(this.word, (Boolean) data);
                }
                break;
            case 57:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.fontUnderLine_TextBox(objs, mediator);
                } else {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    if (data != null) {
                        actionManager2.fontUnderLine(this.word, (Boolean) data);
                    } else {
                        actionManager2.barUnderLine(this.word);
                    }
                }
                break;
            case 58:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.fontColor_TextBox(objs, mediator, new com.android.a.a.g(((Integer) data).intValue()));
                } else {
                    ((ActionManager) this.word.getActionManager()).barFontColor(this.word,
                            new com.android.a.a.g(((Integer) data).intValue()));
                }
                break;
            // Applies the list type given by data's Integer through ListSelectionUtil after
            // logging a fixed debug message.
            case 59:
                Log.d("WordProcessor",
                        "TODO: \u65b0\u7248\u672c\u65b9\u6cd5\u5220\u9664\u4e86\uff0c\u8981\u91cd\u65b0\u5199\u76f8\u5173\u8bbe\u7f6e");
                ListSelectionUtil.applyListType(this.word, ((Integer) data).intValue());
                break;
            case 60:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.fontName_TextBox(objs, mediator, (String) data);
                } else {
                    ((ActionManager) this.word.getActionManager()).barFontName(this.word, (String) data);
                }
                break;
            // data is a style name; the shell then gets the same MENU_CLEAR action as after table
            // insertion.
            case 61:
                ((ActionManager) this.word.getActionManager()).setTextStyle(this.word, (String) data);
                YozoApplication.getInstance().performActionFromApplication(439,
                        new Object[]{1, CopyPasteMenu.MENU_CLEAR, null});
                break;
            case 62:
                ((ActionManager) this.word.getActionManager()).editClearFormat(this.word);
                break;
            case 119:
                ((ActionManager) this.word.getActionManager()).graphicsSetLayer(this.word, (Integer) data);
                break;
            // Auto-format of a free table with data's Integer and mode 0. While revisions are
            // tracked and the caret is not at a content-type area, a dialog asks first: OK turns
            // tracking off, applies the format and turns it back on; Cancel only closes the
            // dialog.
            case 126:
                if (this.word.getDocument().isTrackRevisions()
                        && !ContentTypeUtil.isContentTypeAt(doc, this.word.getCaret().getOffset())) {
                    new AlertDialog.Builder(this.word.getContext())
                            .setTitle(R.string.a0000_prompt)
                            .setMessage(R.string.a0000_q21048)
                            .setPositiveButton(R.string.a0000_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    WordProcessor.this.doc.setTrackRevisions(false);
                                    ((ActionManager) WordProcessor.this.word.getActionManager())
                                            .autoFormateForFT(WordProcessor.this.word, ((Integer) data).intValue(), 0);
                                    WordProcessor.this.doc.setTrackRevisions(true);
                                }
                            })
                            .setNegativeButton(R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    // Leaves the switch after showing the dialog, so the format is applied only
                    // from the OK handler.
                    break;
                }
                ((ActionManager) this.word.getActionManager()).autoFormateForFT(this.word, ((Integer) data).intValue(), 0);
                break;
            // Cases 127 to 130 turn data's Boolean into 2 for true and 0 for false, and pass it
            // with modes 1, 2, 3 and 4 in turn.
            case 127:
                ((ActionManager) this.word.getActionManager()).autoFormateForFT(this.word,
                        ((Boolean) data).booleanValue() ? 2 : 0, 1);
                break;
            case 128:
                ((ActionManager) this.word.getActionManager()).autoFormateForFT(this.word,
                        ((Boolean) data).booleanValue() ? 2 : 0, 2);
                break;
            case 129:
                ((ActionManager) this.word.getActionManager()).autoFormateForFT(this.word,
                        ((Boolean) data).booleanValue() ? 2 : 0, 3);
                break;
            case 130:
                ((ActionManager) this.word.getActionManager()).autoFormateForFT(this.word,
                        ((Boolean) data).booleanValue() ? 2 : 0, 4);
                break;
            case 131:
                ((ActionManager) this.word.getActionManager()).titleRepeatForFT(this.word);
                break;
            case 132:
                ((ActionManager) this.word.getActionManager()).setFTMoveByText(this.word, (Boolean) data);
                break;
            case 133:
                ((ActionManager) this.word.getActionManager()).setFTAllowLap(this.word, (Boolean) data);
                break;
            case 134:
                ((ActionManager) this.word.getActionManager()).setFTWrapLevel(this.word, (Float) data);
                break;
            case 135: {
                Object[] ds = (Object[]) data;
                ((ActionManager) this.word.getActionManager()).setFTWrapUpAndDown(this.word, (Integer) ds[0], (Float) ds[1]);
                break;
            }
            case 136:
                ((ActionManager) this.word.getActionManager()).hideFTTableBorder(this.word, ((Boolean) data).booleanValue());
                break;
            case 138:
                ((ActionManager) this.word.getActionManager()).setAutoWrap(this.word, (Boolean) data);
                break;
            case 139:
                ((ActionManager) this.word.getActionManager()).setCellTextVerAlignment(this.word, (byte) 0);
                break;
            case 140:
                ((ActionManager) this.word.getActionManager()).setCellTextVerAlignment(this.word, (byte) 1);
                break;
            case 141:
                ((ActionManager) this.word.getActionManager()).setCellTextVerAlignment(this.word, (byte) 2);
                break;
            // Table border. data may be a ViewState, an Object array of four values (an Integer,
            // an Integer turned into a com.android.a.a.g, another Integer and a Float) or an
            // Integer index; any other type does nothing.
            case 142:
                if (data instanceof ViewState) {
                    if (this.word != null) {
                        ((ActionManager) this.word.getActionManager()).setTableBorder(this.word, (ViewState) data);
                    }
                } else if (data instanceof Object[]) {
                    Object[] borderData = (Object[]) data;
                    if (this.word != null) {
                        ((ActionManager) this.word.getActionManager()).setTableBorder(this.word,
                                ((Integer) borderData[0]).intValue(),
                                new com.android.a.a.g(((Integer) borderData[1]).intValue()),
                                ((Integer) borderData[2]).intValue(),
                                ((Float) borderData[3]).floatValue());
                    }
                } else if (data instanceof Integer) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    int borderIndex = (Integer) data;
                    // The index selects a border code from the array; for example index 2 gives 13
                    // and index 11 gives 12. An index outside 0 to 11 throws
                    // ArrayIndexOutOfBoundsException.
                    actionManager2.setTableBorder(this.word,
                            (new int[]{0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12})[borderIndex], null);
                }
                break;
            case 144:
                ((ActionManager) this.word.getActionManager()).setTableShade(this.word, (Integer) data);
                break;
            case 145:
                ((ActionManager) this.word.getActionManager()).tabAction(this.word);
                break;
            // Cases 146, 147 and 148 insert break signs with the values 2, 1 and 0.
            case 146:
                ((ActionManager) this.word.getActionManager()).insertBreakSign(this.word, 2);
                break;
            case 147:
                ((ActionManager) this.word.getActionManager()).insertBreakSign(this.word, 1);
                break;
            case 148:
                ((ActionManager) this.word.getActionManager()).insertBreakSign(this.word, 0);
                break;
            // Each chart case below changes one setting through ChartControl and then fires a
            // shape state change so the selection is redrawn. Boolean axis arguments pick one of
            // two axes (false for the first group of codes, true for the second), and title
            // indices 0, 1 and 2 match the query codes 158, 173 and 182.
            case 156:
                ChartControl.setChartType((int[]) data);
                fireShapeStateChanged();
                break;
            case 157:
                ChartControl.setTitleVisible(0, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 158:
                ChartControl.setTitleContent(0, (String) data);
                fireShapeStateChanged();
                break;
            case 159:
                ChartControl.setTitleLocation(0, (Integer) data);
                fireShapeStateChanged();
                break;
            case 160:
                ChartControl.setLegendVisible((Boolean) data);
                fireShapeStateChanged();
                break;
            case 161:
                ChartControl.setLegendPos((Integer) data);
                fireShapeStateChanged();
                break;
            case 162:
                ChartControl.setAreaBorderVisible((Boolean) data);
                fireShapeStateChanged();
                break;
            case 163:
                ChartControl.setChartDataLabel((Boolean) data);
                fireShapeStateChanged();
                break;
            case 164:
                ChartControl.setFontSize(((Float) data).intValue());
                fireShapeStateChanged();
                break;
            case 165:
                ChartControl.setFontName(data.toString());
                fireShapeStateChanged();
                break;
            case 166:
                ChartControl.setTickMarkVisble(false, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 167:
                ChartControl.setAxisLabelAngle(false, ((Float) data).intValue());
                fireShapeStateChanged();
                break;
            case 168:
                ChartControl.setMajorGridLineVisble(false, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 169:
                ChartControl.setMinorGridLineVisble(false, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 170:
                ChartControl.setMajorTickVisble(false, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 171:
                ChartControl.setMinorTickVisble(false, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 172:
                ChartControl.setTitleVisible(1, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 173:
                ChartControl.setTitleContent(1, (String) data);
                fireShapeStateChanged();
                break;
            case 174:
                ChartControl.setAxisVisible(false, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 175:
                ChartControl.setTickMarkVisble(true, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 176:
                ChartControl.setAxisLabelAngle(true, ((Float) data).intValue());
                fireShapeStateChanged();
                break;
            case 177:
                ChartControl.setMajorGridLineVisble(true, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 178:
                ChartControl.setMinorGridLineVisble(true, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 179:
                ChartControl.setMajorTickVisble(true, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 180:
                ChartControl.setMinorTickVisble(true, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 181:
                ChartControl.setTitleVisible(2, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 182:
                ChartControl.setTitleContent(2, (String) data);
                fireShapeStateChanged();
                break;
            case 183:
                ChartControl.setAxisVisible(true, (Boolean) data);
                fireShapeStateChanged();
                break;
            case 184:
                ChartControl.setChartBgColor((Integer) data);
                fireShapeStateChanged();
                break;
            // Layout type 2 is sent as 5; after that mapping only values from 0 to 5 are applied.
            // Example: 2 becomes 5, while 6 or -1 is ignored.
            case 186: {
                int layoutType = (Integer) data;
                if (layoutType == 2) {
                    layoutType = 5;
                }
                if (layoutType >= 0 && layoutType <= 5) {
                    ((ActionManager) this.word.getActionManager()).setLayoutType(this.word, layoutType);
                }
                break;
            }
            case 234:
                ((ActionManager) this.word.getActionManager()).insertPicFromFile(this.word, (String) data);
                break;
            case 238:
                ((ActionManager) this.word.getActionManager()).insertPageNumber(this.word, (int[]) data);
                break;
            case 239:
                ((ActionManager) this.word.getActionManager()).removeHF(this.word);
                break;
            case 243: {
                // The four floats are passed to the mediator in array order.
                float[] margins = (float[]) data;
                mediator.method_formatTextMargin(margins[0], margins[1], margins[2], margins[3]);
                break;
            }
            // Focuses or unfocuses the caret and repaints. In ink-mark mode a focused caret
            // outside edit view and not in rubber mode shows the rubber window; every other state
            // stops it, with false passed while ink marking.
            case 244: {
                boolean focused = (Boolean) data;
                this.word.getCaret().setFocused(focused);
                this.word.postInvalidate();
                if (mediator.getView().isInkMark()) {
                    if (focused && !mediator.getMarkRubberMode() && !iParent.isEditView()) {
                        mediator.showRubberWindow();
                    } else {
                        mediator.stopRubberWindow(false);
                    }
                } else {
                    mediator.stopRubberWindow();
                }
                break;
            }
            // Switches between view 2 and view 0 depending on the component type. Going to view 2
            // hides the keyboard and ruler, clears highlights, resets the root with key 16 and
            // scrolls to the top; going back resets the document view layout and scroll.
            case 255:
                if (this.word == null) {
                    return;
                }
                if (this.word.getComponentType() == 0) {
                    this.word.hideSoftInput();
                    this.word.showHideRuleBar(false);
                    this.word.getHighlighter().clear();
                    this.word.switchView(2);
                    ((emo.i.i.layout.FoldableView) (PageController) ContentTypeUtil.getManager().getIRoot(doc, 16)).reset();
                    this.word.scrollTo(0, 0);
                    updateRulerStatus();
                } else {
                    this.word.switchView(0);
                    ((DocumentView) ContentTypeUtil.getManager().getIRoot(doc, 10)).resetLayout();
                    this.word.resetScoll();
                    updateRulerStatus();
                }
                break;
            case 257:
                if (this.word != null) {
                    this.word.hideSoftInput();
                }
                break;
            // Sets the ink mark color from data's Integer wrapped in com.android.a.a.g, then calls
            // initData on the mediator; query 260 reads it back.
            case 260: {
                WPShapeMediator markMediator = (WPShapeMediator) getEWord().getMediator();
                if (markMediator != null) {
                    markMediator.setMarkTexture(new com.android.a.a.g(((Integer) data).intValue()));
                    markMediator.initData();
                }
                break;
            }
            // Sets the ink line style from data's Float; query 261 reports the line width.
            case 261: {
                WPShapeMediator markMediator = (WPShapeMediator) getEWord().getMediator();
                if (markMediator != null) {
                    markMediator.setMarkLineStyle(((Float) data).floatValue());
                }
                break;
            }
            // Hides or shows ink marks; in edit view marking also ends.
            case 262: {
                WPShapeMediator markMediator = (WPShapeMediator) getEWord().getMediator();
                if (markMediator != null) {
                    markMediator.setMarkHide((Boolean) data);
                    if (iParent.isEditView()) {
                        markMediator.endMark();
                    }
                }
                break;
            }
            // Sets rubber mode from data. Marking starts when rubber mode is on or the parent is
            // not in edit view; otherwise it ends. The rubber window is stopped first in both
            // paths.
            case 263:
                if (mediator != null) {
                    mediator.stopRubberWindow();
                    Boolean r = (Boolean) data;
                    mediator.setMarkRubberMode(r.booleanValue());
                    if (r || !iParent.isEditView()) {
                        mediator.startMark();
                    } else {
                        mediator.endMark();
                    }
                }
                break;
            // Like case 263, but does nothing more in edit view; outside it, true starts marking
            // and false shows the rubber window.
            case 264:
                if (mediator != null) {
                    mediator.stopRubberWindow();
                    Boolean b = (Boolean) data;
                    mediator.setMarkRubberMode(b.booleanValue());
                    if (!iParent.isEditView()) {
                        if (b) {
                            mediator.startMark();
                        } else {
                            mediator.showRubberWindow();
                        }
                    }
                }
                break;
            case 270:
                if (this.word != null) {
                    this.word.keyScroll((Integer) data);
                }
                break;
            case 272:
                if (this.word != null) {
                    this.word.setWriteFlag((Integer) data);
                }
                break;
            case 273:
                if (this.word != null) {
                    this.word.setHightColor((Integer) data);
                }
                break;
            case 274:
                if (this.word != null) {
                    this.word.setUnderlineType((Integer) data);
                }
                break;
            case 276:
                if (this.word != null) {
                    // data holds an Integer protection type and a String password; the last two
                    // arguments passed are null and an empty string.
                    Object[] protectData = (Object[]) data;
                    int protectType = (Integer) protectData[0];
                    String password = (String) protectData[1];
                    ProtectionUtil.applyProtectedEdit(this.word, protectType, password, null, "");
                }
                break;
            case 277:
                if (this.word != null) {
                    ProtectionUtil.clearProtectState(this.word);
                }
                break;
            // Format painter. The first test is objs not null and either editing or the first
            // object editable; on its own, status state 106 also selects the table path. All other
            // cases use the presentation painter.
            case 314:
                if (objs != null && (mediator.getView().isEditing() || TableHelper.isEditableObject(objs[0]))
                        || this.word.getStatusControl().queryState(this.word) == 106) {
                    TableHelper.updateWordInfo(this.word, this.word.getSelectionArray(), false);
                    MainApp.getInstance().getActiveMediator().setFormatPainterMode(1);
                } else {
                    PUtilities.formatPainter(1);
                }
                break;
            case 335:
                if (this.word != null) {
                    Document2 document = this.word.getDocument();
                    DocumentView documentView = (DocumentView) ContentTypeUtil.getManager().getIRoot(document, 10);
                    PageController contentView = (PageController) ContentTypeUtil.getManager().getIRoot(document, 16);
                }
                break;
            // Cases 336, 337 and 338 store their own code as the document mode; 336 also marks the
            // pointer as out of the editor, and 337 resets the mouse.
            case 336:
                docCurrentMode = 336;
                if (this.mediator != null) {
                    this.mediator.setMouseInEditor(false);
                }
                break;
            case 337:
                docCurrentMode = 337;
                this.word.getMouseManager().resetMouse();
                break;
            case 338:
                docCurrentMode = 338;
                break;
            // data is the target vertical scroll in pixels; X is set to 0.
            case 340:
                this.word.scrollTo(0, (Integer) data);
                break;
            case 365:
                if (data != null) {
                    float[] margin = (float[]) data;
                    ((ActionManager) this.word.getActionManager()).setCellDefaultMargin(this.word, margin);
                }
                break;
            case 366:
                if (data != null) {
                    int color = (Integer) data;
                    ((ActionManager) this.word.getActionManager()).setTableBorderColor(this.word, color);
                }
                break;
            // Inserts a table row on a new thread while a progress dialog shows. The dialog is
            // opened before the thread starts and closed by the thread after the table selection
            // is reset. Cases 368, 370 and 371 follow the same pattern.
            case 367:
                ProgressDialogUtil.Instance().showDialog(MainApp.getInstance().getContext(), "");
                new Thread() {
                    @Override
                    public void run() {
                        if (WordProcessor.this.word != null) {
                            WordProcessor.this.word.getActionManager().insertFTRow(WordProcessor.this.word, true);
                        }
                        ((TableHandleController) WordProcessor.this.word.getFTState()).resetSelection();
                        ProgressDialogUtil.Instance().dismissDlg();
                    }
                }.start();
                break;
            // A null data or any value other than 1 inserts a row with the false flag instead of
            // appending.
            case 368:
                ProgressDialogUtil.Instance().showDialog(MainApp.getInstance().getContext(), "");
                new Thread() {
                    @Override
                    public void run() {
                        if (WordProcessor.this.word != null) {
                            // data 1 adds a row at the end of the table instead of inserting one at the selection.
                            if (data != null && ((Integer) data).intValue() == 1) {
                                ((TableControl) WordProcessor.this.word.getTableManager().getTableActionManager())
                                        .appendRow(WordProcessor.this.word);
                            } else {
                                WordProcessor.this.word.getActionManager().insertFTRow(WordProcessor.this.word, false);
                            }
                        }
                        ((TableHandleController) WordProcessor.this.word.getFTState()).resetSelection();
                        ProgressDialogUtil.Instance().dismissDlg();
                    }
                }.start();
                break;
            // Removes a row on the calling thread, unlike the insertion cases.
            case 369:
                if (this.word != null) {
                    this.word.getActionManager().removeFTRow(this.word);
                }
                break;
            case 370:
                ProgressDialogUtil.Instance().showDialog(MainApp.getInstance().getContext(), "");
                new Thread() {
                    @Override
                    public void run() {
                        if (WordProcessor.this.word != null) {
                            WordProcessor.this.word.getActionManager().insertFTColumn(WordProcessor.this.word, true);
                        }
                        ((TableHandleController) WordProcessor.this.word.getFTState()).resetSelection();
                        ProgressDialogUtil.Instance().dismissDlg();
                    }
                }.start();
                break;
            case 371:
                ProgressDialogUtil.Instance().showDialog(MainApp.getInstance().getContext(), "");
                new Thread() {
                    @Override
                    public void run() {
                        if (WordProcessor.this.word != null) {
                            // data 2 adds a column at the end of the table instead of inserting one at the selection.
                            if (data != null && ((Integer) data).intValue() == 2) {
                                ((TableControl) WordProcessor.this.word.getTableManager().getTableActionManager())
                                        .appendColumn(WordProcessor.this.word);
                            } else {
                                WordProcessor.this.word.getActionManager().insertFTColumn(WordProcessor.this.word, false);
                            }
                        }
                        ((TableHandleController) WordProcessor.this.word.getFTState()).resetSelection();
                        ProgressDialogUtil.Instance().dismissDlg();
                    }
                }.start();
                break;
            case 372:
                if (this.word != null) {
                    this.word.getActionManager().removeFTColumn(this.word);
                }
                break;
            case 387:
                ((ActionManager) this.word.getActionManager()).barReduceIndent(this.word, true, true);
                break;
            case 388:
                ((ActionManager) this.word.getActionManager()).barIncreaseIndent(this.word, true, true);
                break;
            case 389:
                ((ActionManager) this.word.getActionManager()).barReduceIndent(this.word, true, false);
                break;
            case 390:
                ((ActionManager) this.word.getActionManager()).barIncreaseIndent(this.word, true, false);
                break;
            // Edit mode: mode 337, mouse reset, editable and not read-only, focused caret with its
            // anchor on the caret so no range is selected, view events started and the track
            // prompt flag cleared.
            case 433:
                docCurrentMode = 337;
                this.word.getMouseManager().resetMouse();
                this.word.setEditable(true);
                this.word.setOnlyRead(false);
                this.word.getCaret().setFocused(true);
                this.word.getCaret().setAnchor(this.word.getCaret().getOffset());
                this.word.startViewEvent();
                TableControlUtil.trackPromptShown = false;
                this.word.postInvalidate();
                break;
            // Read-only mode: highlighter reset, shapes deselected, header/footer editing off, not
            // editable and caret unfocused.
            case 434:
                docCurrentMode = 337;
                this.word.getHighlighter().reset();
                this.word.getMediator().deSelectAll();
                this.word.setHFEditing(false);
                this.word.setEditable(false);
                this.word.setOnlyRead(true);
                this.word.getCaret().setFocused(false);
                this.word.repaint();
                break;
            // Stores data's color as a fill in the attribute table under a fixed attribute key and
            // applies the returned fill index as the page background, passed in a one-item Vector.
            case 455: {
                int result = (Integer) data;
                com.android.a.a.g color = new com.android.a.a.g(result);
                int fillIndex = FillAttrKit.setFillColor(
                        this.word.getDocument().getSysSheet().getAttributeTable(), 268435479, -1, color);
                Vector vector = new Vector();
                vector.add(Integer.valueOf(fillIndex));
                this.word.getActionManager().formatBackground(this.word, vector);
                break;
            }
            case 457:
                ((ActionManager) this.word.getActionManager()).numberRestart(this.word);
                break;
            case 458:
                ((ActionManager) this.word.getActionManager()).numberContinue(this.word);
                break;
            // Sets margins at indices 2 to 5 to zero and then restyles the whole document to the
            // Float font size in data, with character scale 1, spacing 0 and line space type 0.
            // The font cache is reset and the layout rebuilt before the undoable edit is
            // registered with a fixed label and the action ended with code 4.
            case 459: {
                float[] pageValues = PageSetupUtil.getPageMargins(this.word);
                pageValues[2] = 0.0F;
                pageValues[3] = 0.0F;
                pageValues[4] = 0.0F;
                pageValues[5] = 0.0F;
                Object[] setupData = {pageValues};
                ((ActionManager) this.word.getActionManager()).pageSetup(this.word, setupData);
                float fontSize = (Float) data;
                long length = doc.getLength(0L);
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                AttributeStyleManager styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
                styleManager.setFontSize(attrs, fontSize);
                styleManager.setCharZoom(attrs, 1.0F);
                styleManager.setCharSpace(attrs, 0.0F);
                styleManager.setParaLineSpaceType(attrs, 0);
                // Both leaf and paragraph attributes are set over the range from 0 to the document
                // length, so every character and paragraph gets the same set.
                doc.setLeafAttributes(0L, length, attrs);
                doc.setParagraphAttributes(0L, length, attrs);
                FontCache.resetLatinCache((STAttrStyleManager) null);
                ControlUtil.relayout(this.word);
                this.word.fireUndoableEditUpdate("\u4fee\u6539\u6837\u5f0f");
                this.word.getActionManager().actionEnd(this.word, 4);
                break;
            }
            // Cases 467 to 473 call this class's review methods; 468 passes data's Boolean when
            // there is one and toggles otherwise.
            case 467:
                reviewStat((Integer) data);
                break;
            case 468:
                if (data instanceof Boolean) {
                    trackChanges(((Boolean) data).booleanValue());
                } else {
                    trackChanges();
                }
                break;
            case 469:
                acceptChange();
                break;
            case 470:
                rejectChange();
                break;
            // 1 goes to the previous change, 2 to the next one; other values do nothing.
            case 471: {
                Integer direction = (Integer) data;
                if (direction.intValue() == 1) {
                    previousChange();
                } else if (direction.intValue() == 2) {
                    nextChange();
                }
                break;
            }
            case 472:
                acceptAllChange();
                break;
            case 473:
                rejectAllChange();
                break;
            // Highlight color. With one selected text object and no editing, the highlight is set
            // on the object, where the value 16777215 is passed as null. Otherwise the selection
            // is saved, the write flag is set to 1 for that value or to 0 with the color, the
            // write state is changed, the flag goes back to -1 and the selection is restored.
            case 502:
                if (this.word != null) {
                    if (!mediator.getView().isEditing()
                            && objs != null && objs.length == 1
                            && objs[0].getContent() instanceof TextObject) {
                        Integer color = (Integer) data;
                        if (color.intValue() == 16777215) {
                            ((ActionManager) this.word.getActionManager()).setHihightColor(this.mediator, objs, null);
                        } else {
                            ((ActionManager) this.word.getActionManager()).setHihightColor(this.mediator, objs,
                                    new com.android.a.a.g(color.intValue()));
                        }
                    } else {
                        long oldSs = this.word.getSelectionStart();
                        long oldSe = this.word.getSelectionEnd();
                        Integer color = (Integer) data;
                        if (color.intValue() == 16777215) {
                            this.word.setWriteFlag(1);
                        } else {
                            this.word.setHightColor(color);
                            this.word.setWriteFlag(0);
                        }
                        ((ActionManager) this.word.getActionManager()).changeWriteState(this.word);
                        // Resetting the flag to -1 after changeWriteState keeps the temporary mode
                        // from carrying into later typing; the selection is then set back to the
                        // bounds saved before.
                        this.word.setWriteFlag(-1);
                        this.word.select(oldSs, oldSe);
                    }
                }
                break;
            // A null data removes the watermark. Otherwise an eight-item Vector is built: 2, data
            // item 0, a fixed font name, a fixed color, true, data item 1, true and data item 2,
            // and passed to formatWatermark.
            case 506: {
                if (data == null) {
                    WPShapeUtil.removeWatermark(this.word, this.word.getDocument());
                    break;
                }
                Object[] watermarkData = (Object[]) data;
                Vector watermark = new Vector();
                watermark.add(Integer.valueOf(2));
                watermark.add(watermarkData[0]);
                watermark.add("\u5b8b\u4f53");
                watermark.add(new com.android.a.a.g(-4144960));
                watermark.add(Boolean.valueOf(true));
                watermark.add(watermarkData[1]);
                watermark.add(Boolean.valueOf(true));
                watermark.add(watermarkData[2]);
                this.word.getActionManager().formatWatermark(this.word, watermark);
                break;
            }
            case 547: {
                /*这里先把剪贴板清空，防止使用到之前设置的剪贴板内容*/
                ClipboardManager cm = (ClipboardManager) this.word.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The primary clip is replaced with empty plain text only when one exists, before
                // the editor copies.
                if (cm != null && cm.hasPrimaryClip()) {
                    cm.setPrimaryClip(ClipData.newPlainText(null, ""));
                }
                this.word.getActionManager().editCopy(this.word);
                break;
            }
            // In presentation component types the paste goes through the presentation clipboard
            // helper; otherwise the editor pastes with mode 0.
            case 548:
                if (ControlUtil.isPresentationType(this.word.getComponentType())) {
                    PresentationModel om = (PresentationModel) ColorHelper.getModel(this.word.getDocument());
                    emo.pg.clipboard.ClipboardHelper.getInstance().paste(om);
                } else {
                    this.word.getActionManager().editPaste(this.word, 0);
                }
                break;
            case 549:
                this.word.getActionManager().editCut(this.word);
                break;
            case 553:
                ChartControl.setRowOrColumn(true);
                fireShapeStateChanged();
                break;
            // Opens the table editor for the first selected shape, deselects chart item 0 and
            // redraws. This assumes the first selected object is a ShapeObject whose content is a
            // ChartObject.
            case 555:
                if (this.word != null) {
                    ((ActionManager) this.word.getActionManager()).showTableEdit(this.word,
                            (emo.drawing.shape.ShapeObject) this.mediator.getSelectedObjects()[0]);
                    ((ChartObject) this.mediator.getSelectedObjects()[0].getContent()).getChart()
                            .setSelectedItem(0, false);
                    fireShapeStateChanged();
                }
                break;
            case 556:
                ChartControl.setChartStyle((Integer) data);
                fireShapeStateChanged();
                break;
            case 557:
                ChartControl.setChartColor((Integer) data);
                fireShapeStateChanged();
                break;
            case 558:
                if (this.word != null) {
                    this.word.getActionManager().mergeFTCell(this.word);
                }
                YozoApplication.getInstance().performActionFromApplication(439,
                        new Object[]{1, CopyPasteMenu.MENU_CLEAR, null});
                break;
            case 560:
                if (this.word != null) {
                    this.word.getActionManager().removeFTTable(this.word);
                }
                break;
            // data holds two counts and a flag; a flag of 0 passes true to splitFTCell and any
            // other value passes false.
            case 563: {
                int[] splitData = (int[]) data;
                if (splitData[2] == 0) {
                    this.word.getActionManager().splitFTCell(this.word, splitData[0], splitData[1], true);
                } else {
                    this.word.getActionManager().splitFTCell(this.word, splitData[0], splitData[1], false);
                }
                YozoApplication.getInstance().performActionFromApplication(439,
                        new Object[]{1, CopyPasteMenu.MENU_CLEAR, null});
                break;
            }
            case 574:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.paraAlign_TextBox(objs, mediator, 4);
                } else {
                    ((ActionManager) this.word.getActionManager()).barAlignment(this.word, 4);
                }
                break;
            case 578:
                this.word.requestFocus();
                this.word.showSoftInput();
                break;
            // Scrolls so the caret and its handle stay visible above the screen y in data. The
            // visible height is cut at that y.
            case 579: {
                int inScreenY = (Integer) data;
                Rect visRect = new Rect();
                this.word.getGlobalVisibleRect(visRect);
                visRect.bottom = Math.min(visRect.bottom, inScreenY);
                EditorControl caret = this.word.getCaret();
                // Caret top relative to the visible top; caretHeight adds the handle's height to
                // the caret's.
                int scrollHeight = caret.getCaretY() - this.word.getScrollY();
                int handleHeight = ((CaretControl) caret).getHandle().getIntrinsicHeight();
                int caretHeight = caret.getCaretHeight() + handleHeight;
                int caretBottom = scrollHeight + caretHeight;
                // scroll so that the caret and its handle stay above the given bottom
                if (caretHeight <= visRect.height()) {
                    // Example: visible height 1000, caret 900 below the top and 70 high ends at
                    // 970 and needs no scroll; at 1000 below the top it ends at 1070 and the view
                    // scrolls down 70.
                    if (scrollHeight >= 0) {
                        if (caretBottom <= visRect.height()) {
                            scrollHeight = 0;
                        } else {
                            scrollHeight = caretBottom - visRect.height();
                        }
                    }
                } else if (scrollHeight <= 0) {
                    // When caret and handle are taller than the visible part and start above it,
                    // the view scrolls up only if their bottom is above the visible bottom, by
                    // that negative difference.
                    if (caretBottom >= visRect.height()) {
                        scrollHeight = 0;
                    } else {
                        scrollHeight = caretBottom - visRect.height();
                    }
                }
                if (scrollHeight != 0) {
                    this.word.smoothScrollBy(0, scrollHeight);
                }
                break;
            }
            // data is the alignment value passed to both the text-box and the document forms.
            case 582: {
                int align = (Integer) data;
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.paraAlign_TextBox(objs, mediator, align);
                } else {
                    ((ActionManager) this.word.getActionManager()).barAlignment(this.word, align);
                }
                break;
            }
            case 583:
                this.mediator.method_formatTextAnchorType((Integer) data);
                break;
            case 588: {
                Integer viewType = (Integer) data;
                this.word.switchView(viewType);
                break;
            }
            // A null data passes 0, true passes 1 and false passes 2; query 640 turns the editArea
            // property 1 or 2 back into true or false.
            case 640: {
                Boolean editArea = (Boolean) data;
                if (editArea == null) {
                    this.word.getActionManager().viewPageHeaderAndFooter(this.word, 0);
                } else {
                    this.word.getActionManager().viewPageHeaderAndFooter(this.word, editArea.booleanValue() ? 1 : 2);
                }
                break;
            }
            case 641:
                statusChanged(1, null);
                break;
            case 642:
                this.word.getActionManager().barChangeFontSizeByList(this.word, (Boolean) data);
                YozoApplication.getInstance().performActionFromApplication(439,
                        new Object[]{1, CopyPasteMenu.MENU_CLEAR, null});
                break;
            // Shows or hides format marks globally through DisplayOptions and repaints; action 660
            // does the same for text boundaries.
            case 658:
                DisplayOptions.setShowFormatMarks(((Boolean) data).booleanValue());
                this.word.repaint();
                break;
            // Builds a texture fill from the asset picked by data's Integer and applies it as the
            // page background. The attribute flag is set on the new fill index before
            // formatBackground, and the index is stored in DisplayOptions for query 659.
            case 659: {
                Document2 document = this.word.getDocument();
                AttributeTable textTable = this.word.getDocument().getSysSheet().getAttributeTable();
                ((AttributeStyleManager) document.getAttributeStyleManager()).getDocFill((AttributeSet2) document);
                int fillIndex = FillAttrKit.buildTextureFill(textTable, 268435479, -1,
                        getAssetPicPath(MainApp.getInstance().getContext(), "pictures", ((Integer) data).intValue()), 1, 0);
                textTable.setFlagAt(268435479, fillIndex, true);
                FillAttrKit.getFillEffectIndex(textTable, 268435479, fillIndex);
                Vector vector = new Vector();
                vector.add(Integer.valueOf(fillIndex));
                this.word.getActionManager().formatBackground(this.word, vector);
                DisplayOptions.setBackgroundTexture(((Integer) data).intValue());
                break;
            }
            case 660:
                DisplayOptions.setShowTextBoundaries(((Boolean) data).booleanValue());
                this.word.repaint();
                break;
            // Shows or hides both ruler bars when the view state and its manager exist; showing
            // also fires a ruler event so the bars are drawn right away.
            case 661: {
                Boolean show = (Boolean) data;
                AttrLibrary viewState = (AttrLibrary) this.word.getViewState();
                if (viewState != null) {
                    WordScrollManager rulerManager = viewState.getRSManager();
                    if (rulerManager != null) {
                        if (show != null && show) {
                            rulerManager.showHorizontalBar();
                            rulerManager.showVerticalBar();
                            this.word.fireRulerEvent();
                        } else {
                            rulerManager.hideHorizontalBar();
                            rulerManager.hideVerticalBar();
                        }
                    }
                }
                break;
            }
            // Disposes the find handler (handler 24) and, for a WPDocument, removes it, so a later
            // search gets a new handler.
            case 669:
                ((FindHandler) this.word.getDocument().getHandler(24)).dispose();
                if (this.word.getDocument() != null && this.word.getDocument() instanceof WPDocument) {
                    ((WPDocument) this.word.getDocument()).clearHandler(24);
                }
                break;
            // Scrolls to the top and puts the caret at offset 0.
            case 677:
                this.word.scrollTo(this.word.getScrollX(), 0);
                this.word.getCaret().setCaretOffset(0L);
                break;
            // Cases 681 and 682 set font effects 5 and 6 from data's Boolean.
            case 681: {
                boolean applyFont = (Boolean) data;
                ((ActionManager) this.word.getActionManager()).setFontEffect(this.word, 5, applyFont);
                break;
            }
            case 682: {
                boolean applyOutline = (Boolean) data;
                ((ActionManager) this.word.getActionManager()).setFontEffect(this.word, 6, applyOutline);
                break;
            }
            case 45:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.paraAlign_TextBox(objs, mediator, 1);
                } else {
                    ((ActionManager) this.word.getActionManager()).barAlignment(this.word, 1);
                }
                break;
            case 46:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.paraAlign_TextBox(objs, mediator, 0);
                } else {
                    ((ActionManager) this.word.getActionManager()).barAlignment(this.word, 0);
                }
                break;
            case 47:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.paraAlign_TextBox(objs, mediator, 2);
                } else {
                    ((ActionManager) this.word.getActionManager()).barAlignment(this.word, 2);
                }
                break;
            case 48:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.paraAlign_TextBox(objs, mediator, 3);
                } else {
                    ((ActionManager) this.word.getActionManager()).barAlignment(this.word, 3);
                }
                break;
            // Searches backward; data holds two Booleans and the search text. The result is kept
            // in findflag for queries 70 and 71.
            case 70: {
                this.word.getHighlighter().setActive(true);
                this.word.setIsFindSearch(true);
                this.word.getCaret().setSearchMode(false);
                ActionManager actionManager3 = (ActionManager) this.word.getActionManager();
                Object[] fondData = (Object[]) data;
                findflag = actionManager3.findBackward(this.word,
                        (Boolean) fondData[0], (Boolean) fondData[1], (String) fondData[2]);
                break;
            }
            case 71: {
                this.word.getHighlighter().setActive(true);
                this.word.setIsFindSearch(true);
                this.word.getCaret().setSearchMode(false);
                ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                Object[] fondData = (Object[]) data;
                findflag = actionManager2.findForward(this.word,
                        (Boolean) fondData[0], (Boolean) fondData[1], (String) fondData[2]);
                break;
            }
            // Replace; data holds two Booleans, the search text and the replacement, and the last
            // argument is false here and true in case 73.
            case 72: {
                this.word.setIsFindSearch(true);
                this.word.getCaret().setSearchMode(false);
                ActionManager actionManager = (ActionManager) this.word.getActionManager();
                Object[] fondData4 = (Object[]) data;
                actionManager.replace(this.word, (Boolean) fondData4[0],
                        (Boolean) fondData4[1], (String) fondData4[2],
                        (String) fondData4[3], false);
                break;
            }
            case 73: {
                this.word.setIsFindSearch(true);
                this.word.getCaret().setSearchMode(false);
                ActionManager actionManager = (ActionManager) this.word.getActionManager();
                Object[] fondData5 = (Object[]) data;
                actionManager.replace(this.word, (Boolean) fondData5[0],
                        (Boolean) fondData5[1], (String) fondData5[2],
                        (String) fondData5[3], true);
                break;
            }
            // Cases 121, 122 and 123 set the text anchor type to 0, 1 and 2 through the mediator
            // captured at construction.
            case 121:
                this.mediator.method_formatTextAnchorType(0);
                break;
            case 122:
                this.mediator.method_formatTextAnchorType(1);
                break;
            case 123:
                this.mediator.method_formatTextAnchorType(2);
                break;
            case 124:
                if (objs != null && objs.length > 0 && !mediator.getView().isEditing()) {
                    ActionManager actionManager2 = (ActionManager) this.word.getActionManager();
                    ActionManager.fontSize_TextBox(objs, mediator, (Float) data);
                } else {
                    ((ActionManager) this.word.getActionManager()).setFontSize(this.word, (Float) data);
                }
                break;
            default:
                break;
        }
        // Reached by every case that ends with break; an early return skips it.
        this.word.setAdjustVisible(true);
    }

    public void activated() {
    }

    /**
     * Adjusts list numbering when the document has lists, with render mode 2 when the current
     * binder's saver is up to date and 0 otherwise. It then updates the fields of the four listed
     * kinds and marks the document dirty when that update reports a change.
     */
    protected void adjustDoc(final Document2 doc) {
        if (FUtilities.hasList(doc)) {
            doc.getHandler(5);
            int render = 0;
            DoorsDocument de = DocumentRegistry.getCurrentBinder();
            if (de != null) {
                DocumentSaver ds = de.getDocumentSaver();
                // Render stays 0 when there is no current binder or saver, or the saver is not up
                // to date.
                if (ds != null && ds.isUpToDate()) {
                    render = 2;
                }
            }
            BNUtility.adjustList(doc, render);
        }
        if (FUtilities.hasField(doc)
                && ((FieldHandler) doc.getHandler(4)).update(new int[]{76, 80, 75, 49})) {
            ((WPDocument) doc).setDirty(true);
        }
    }

    /**
     * The editor is disposed before its document, and both fields become null, so any later method
     * that uses word or doc fails with a NullPointerException. The static caches are then cleared
     * and the find matches dropped.
     */
    @Override
    public void dispose() {
        word.dispose();
        doc.dispose();
        word = null;
        doc = null;
        disposeStaticObject();
        if (findValue != null) {
            findValue.clear();
            findValue = null;
        }
    }

    /**
     * Lays out the editor at the given size starting at the origin, then updates the ruler status.
     */
    public void doLayout(int width, int height) {
        word.doLayout(width, height, 0, 0);
        word.layout(0, 0, width, height);
        updateRulerStatus();
    }

    @Override
    public int getAPPType() {
        return 0;
    }

    /**
     * Returns the state for the query code, mostly the same codes that actionEvent uses to change
     * that state. Unknown codes return null. Several cases assume a live editor and a table
     * selection and throw if these are missing.
     */
    @Override
    public Object getActionValue(int actionID, Object... data) {
        switch (actionID) {
            case 13:
                // The zoom factor is returned as a rounded percent; for example 1.255 gives 125.5,
                // which rounds to 126.
                return Math.round(word.getZoom() * 100.0F);
            // Number of table rows the selection covers: from the start row of the first cell to
            // the end row of the cell at one before the last offset. It returns 0 when the
            // selection type is 0. Example: rows 2 to 4 give 3. With no end cell the end row
            // counts as 0.
            case 14: {
                long[] offsets = FTControlUtil.getSuitedRange(word);
                Document2 doc2 = word.getDocument();
                TableModel tableModel = FTControlUtil.getCorrectTable(doc2, offsets[0], offsets[offsets.length - 1]);
                long sourcePosition = offsets[0];
                long targetPosition = offsets[offsets.length - 1];
                ElementContainer startElementContainer = tableModel.getCell(sourcePosition, doc2);
                FTControlUtil.getOffsets(word);
                ElementContainer endElementContainer = tableModel.getCell(targetPosition - 1L, doc2);
                tableModel.getStartRow();
                tableModel.getEndRow();
                if (FTControlUtil.getSelectionType(word, (byte) 0) == 0) {
                    return 0;
                }
                int selStartRow = startElementContainer.getRange().getStartRow();
                int selEndRow = 0;
                if (endElementContainer != null) {
                    selEndRow = endElementContainer.getRange().getEndRow();
                }
                return selEndRow - selStartRow + 1;
            }
            // Same as the row count, but with columns: end column of the last cell minus start
            // column of the first cell, plus 1.
            case 19: {
                long[] offsets = FTControlUtil.getSuitedRange(word);
                Document2 doc2 = word.getDocument();
                TableModel tableModel = FTControlUtil.getCorrectTable(doc2, offsets[0], offsets[offsets.length - 1]);
                long sourcePosition = offsets[0];
                long targetPosition = offsets[offsets.length - 1];
                ElementContainer startElementContainer = tableModel.getCell(sourcePosition, doc2);
                ElementContainer endElementContainer = tableModel.getCell(targetPosition - 1L, doc2);
                if (FTControlUtil.getSelectionType(word, (byte) 0) == 0) {
                    return 0;
                }
                int selStartCol = startElementContainer.getRange().getStartColumn();
                int selEndCol = 0;
                if (endElementContainer != null) {
                    selEndCol = endElementContainer.getRange().getEndColumn();
                }
                return selEndCol - selStartCol + 1;
            }
            case 33:
                return AutoShapeDefaults.hasPasteContent(MainApp.getInstance().getContext(), 0); // choice: 33 is IEventConstants.EVENT_PASTE; the first-commit twins ask AutoShapeDefaults.canPaste(context, 0), now hasPasteContent
            case 42:
                return InsertionUtil.getParagraphState(word);
            case 51:
                return InsertionUtil.getColumnBreakState(MainApp.getInstance().getActiveMediator(), word.getCaret().getOffset());
            case 52:
                return InsertionUtil.getInsertState(word);
            // Logs a fixed debug message, then returns the list style index of the selection,
            // taking the selected shapes into account after filtering them.
            case 59: {
                Log.d("WordProcessor",
                        "TODO: IEventConstants.EVENT_BULLET_NUMBER\uff1a\u65b0\u7248\u672c\u65b9\u6cd5\u5220\u9664\u4e86\uff0c\u8981\u91cd\u65b0\u5199\u76f8\u5173\u8bbe\u7f6e");
                EditableObject[] selectedObjects = ShapeUtils.filterSelectable(this.mediator.getSelectedObjects(2));
                return ListSelectionUtil.getSelectedListStyleIndex(word, selectedObjects);
            }
            case 61:
                return InsertionUtil.getTextStyle(word);
            case 76:
                return PageSetupUtil.getPageMargins(word);
            case 138:
                return ((ActionManager) word.getActionManager()).isAutoWrap(word);
            // Chart queries read ChartControl with the axis flags and title indices used by the
            // matching actions; 156 returns type and subtype as a two-item array.
            case 156:
                return new int[]{ChartControl.getChartType(), ChartControl.getChartSubType()};
            case 157:
                return ChartControl.isTitleVisible();
            case 158:
                return ChartControl.getTitleContent(0);
            case 159:
                return ChartControl.getTitleLocation(0);
            case 160:
                return ChartControl.isLegendVisible();
            case 161:
                return ChartControl.getLegendPos();
            case 162:
                return ChartControl.isAreaBorderVisible();
            case 163:
                return ChartControl.isChartDataLabelVisible();
            case 164:
                return ChartControl.getFontSize();
            case 165:
                return ChartControl.getFontName();
            case 166:
                return ChartControl.isTickMarkVisible(false);
            case 167:
                return ChartControl.getAxisLabelAngle(false);
            case 168:
                return ChartControl.isMajorGridLineVisible(false);
            case 169:
                return ChartControl.isMinorGridLineVisible(false);
            case 170:
                return ChartControl.isMajorTickVisible(false);
            case 171:
                return ChartControl.isMinorTickVisible(false);
            case 172:
                return ChartControl.isXTitleVisible();
            case 173:
                return ChartControl.getTitleContent(1);
            case 174:
                return ChartControl.isAxisVisible(false);
            case 175:
                return ChartControl.isTickMarkVisible(true);
            case 176:
                return ChartControl.getAxisLabelAngle(true);
            case 177:
                return ChartControl.isMajorGridLineVisible(true);
            case 178:
                return ChartControl.isMinorGridLineVisible(true);
            case 179:
                return ChartControl.isMajorTickVisible(true);
            case 180:
                return ChartControl.isMinorTickVisible(true);
            case 181:
                return ChartControl.isYTitleVisible();
            case 182:
                return ChartControl.getTitleContent(2);
            case 183:
                return ChartControl.isAxisVisible(true);
            case 184:
                return ChartControl.getChartBgColor();
            // True only when the first selected object is neither embedded nor inside a group
            // frame, its element's nesting level is at most 2, and no selected object is a
            // floating text-type shape or a locked shape.
            case 185: {
                EditableObject groupRoot = null;
                EditableObject[] selectedObjects = this.mediator.getSelectedObjects();
                if (selectedObjects != null && selectedObjects[0] != null) {
                    groupRoot = CanvasLayout.findContainerFrame(selectedObjects[0]);
                }
                // If a container frame is found, it is treated as embedded when it says so and as
                // grouped otherwise, and either way the answer is false.
                boolean embedded = groupRoot != null && groupRoot.isEmbedded();
                boolean grouped = groupRoot != null && !embedded;
                if (!grouped && !embedded) {
                    if (ContentTypeUtil.getNestingLevel(ContentTypeUtil.getObjectElement(word, selectedObjects[0])) > 2) {
                        return false;
                    }
                    for (int i = 0; i < selectedObjects.length; i++) {
                        if (emo.fc.convert.ShapeUtil.isTextType(selectedObjects[i].getShapeType()) // choice: the shape-type text test of the first commit is ShapeUtil.isTextType (ShapeTypes here is placeholder kinds)
                                && selectedObjects[i].isFloating()
                                || ShapeHelper.isLocked(selectedObjects[i])) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
            case 186:
                return InsertionUtil.getLayoutType(MainApp.getInstance().getActiveMediator());
            case 235:
                return ((ActionManager) word.getActionManager()).getCellTextVerAlignment(word);
            case 237:
                return InsertionUtil.getPageNumberSettings(word);
            case 243:
                return TextMarginUtil.getTextMargins(this.mediator);
            case 254:
                return !FTControlUtil.isInFreeTable(word);
            case 276:
                return new Object[]{ProtectionUtil.getProtectPassword(word.getDocument()), !ProtectionUtil.canEditWord(word)};
            // Returns the vertical scroll, the open file's path and true; viewToModel is called
            // for the top-left point but its result is not used.
            case 339: {
                int scrollY = word.getScrollY();
                word.viewToModel(0, scrollY);
                String path = MainApp.getInstance().getOpenFile().getPath();
                return new Object[]{scrollY, path, true};
            }
            case 365:
                return ((ActionManager) word.getActionManager()).getCellDefaultMargin(word);
            // Returns the selection's border start color when one is set, and otherwise its color
            // reference value.
            case 366: {
                ViewState border = TableBorderHelper.getSelectionAttributes(word);
                if (border.getStartColor() != null) {
                    return border.getStartColor();
                }
                return border.getStartColorRefValue();
            }
            // Queries 457 and 458 share one answer: whether the restart-numbering menu can be
            // offered.
            case 457:
            case 458:
                return ((ActionManager) word.getActionManager()).canAddNumberRestartMenu(word);
            case 467:
                return word.getDocument().getRevisionViewMode();
            case 468:
                return word.getDocument().isTrackRevisions();
            case 478:
                return DisplayOptions.getDisplayFlags();
            // Turns revision tracking on and sets revision view mode 0 on the document before
            // reading, then collects the text of each page's balloons: type 1 goes to the inserted
            // list and type 2 to the deleted list. Without a document view it breaks out and
            // returns null.
            case 491: {
                Document2 document = word.getDocument();
                document.setTrackRevisions(true);
                document.setRevisionViewMode(0);
                word.startViewEvent();
                DocumentView documentView = (DocumentView) ContentTypeUtil.getManager().getIRoot(document, 10);
                if (documentView != null) {
                    int childCount = documentView.getChildCount();
                    List<Object> inserted = new ArrayList<>();
                    List<Object> deleted = new ArrayList<>();
                    for (int i = 0; i < childCount; i++) {
                        List<Balloon> balloons = documentView.getPageView(i).getBalloons();
                        if (balloons != null) {
                            for (int j = 0; j < balloons.size(); j++) {
                                Balloon balloon = balloons.get(j);
                                long startOffset = balloon.getStartOffset(word.getDocument());
                                long endOffset = balloon.getEndOffset(word.getDocument());
                                byte revisionType = balloon.getShapeType();
                                if (revisionType == 1) {
                                    // The length passed is end minus start; for example a balloon
                                    // from 120 to 135 gives the 15 characters starting at 120.
                                    inserted.add(document.getTextString(startOffset, endOffset - startOffset));
                                } else if (revisionType == 2) {
                                    deleted.add(document.getTextString(startOffset, endOffset - startOffset));
                                }
                            }
                        }
                    }
                    return new Object[]{inserted, deleted};
                }
                break;
            }
            case 502:
                return ((ActionManager) word.getActionManager()).getHilightColor(this);
            // Fills a list through the watermark dialog setup and returns null instead of an empty
            // list.
            case 507: {
                List list = new ArrayList();
                ContentTypeUtil.getManager().initWatermarkDlg(word, list);
                if (list.size() == 0) {
                    return null;
                }
                return list;
            }
            case 509:
                word.getDocument();
                return word.getSelectedText();
            case 553:
                return ChartControl.isRow();
            case 556:
                return ChartControl.getChartStyleMenuId();
            case 557:
                return ChartControl.getChartColor();
            case 589:
                return (int) word.getUI().getPageInfo().getCurrentPage();
            // Counts the whole document with header and footer text included; 601 counts with them
            // left out. Queries 604 and 605 return item 2 of the statistics in the same two modes.
            case 600:
                setWordCountAttrSet(true);
                return WordCounter.countWholeDocument(word);
            case 601:
                setWordCountAttrSet(false);
                return WordCounter.countWholeDocument(word);
            case 602:
                return word.getPageIndex(-1);
            case 603:
                return WordViewUtil.getPageCount(word);
            case 604:
                setWordCountAttrSet(false);
                return WordCounter.collectCountStats(word, 4).get(2);
            case 605:
                setWordCountAttrSet(true);
                return WordCounter.collectCountStats(word, 4).get(2);
            // The optional first argument decides whether header and footer are counted; a missing
            // or non-Boolean value counts as false.
            case 607:
                setWordCountAttrSet(data != null && data.length > 0 && data[0] instanceof Boolean
                        ? ((Boolean) data[0]).booleanValue() : false);
                return WordCounter.collectDefaultStats(word);
            case 636:
                return word.getScrollInterface();
            // Turns the editArea property 1 into true and 2 into false; any other value or no
            // property gives null.
            case 640: {
                Integer property = (Integer) word.getProperty("editArea");
                if (property != null) {
                    if (property.intValue() == 1) {
                        return true;
                    }
                    if (property.intValue() == 2) {
                        return false;
                    }
                }
                return null;
            }
            case 641:
                return GlobalState.statusFlag;
            // False when the current view's zoom ratio is above 1, true otherwise or when there is
            // no editor.
            case 643:
                if (word != null) {
                    return ContentTypeUtil.getManager().getCurrentViewZoomData(word).getRatio() > 1 ? false : true;
                }
                return true;
            // 2 when the active chart is editing its main, x or y title; 1 when a chart is active
            // but none of these is being edited; 0 with no active chart.
            case 644: {
                VChart activeVChart = ChartCommage.getActiveVChart();
                if (activeVChart != null) {
                    VTitle title = activeVChart.getTitle();
                    VTitle xTitle = activeVChart.getXTitle();
                    VTitle yTitle = activeVChart.getYTitle();
                    if (title != null && title.isEditing()) {
                        return 2;
                    }
                    if (xTitle != null && xTitle.isEditing()) {
                        return 2;
                    }
                    if (yTitle != null && yTitle.isEditing()) {
                        return 2;
                    }
                    return 1;
                }
                return 0;
            }
            case 659:
                return DisplayOptions.getBackgroundTexture();
            // True only when both ruler bars exist and are shown; 662 and 663 return the bars
            // themselves, and 664 returns the ruler's unit type.
            case 661: {
                AttrLibrary viewState = (AttrLibrary) word.getViewState();
                if (viewState != null) {
                    WordScrollManager rulerManager = viewState.getRSManager();
                    if (rulerManager != null) {
                        return rulerManager.getHorizontalBar().isShown()
                                && rulerManager.getVerticalBar().isShown();
                    }
                }
                return false;
            }
            case 662: {
                AttrLibrary viewState = (AttrLibrary) word.getViewState();
                if (viewState != null) {
                    WordScrollManager rulerManager = viewState.getRSManager();
                    if (rulerManager != null) {
                        return (RulerView) rulerManager.getHorizontalBar();
                    }
                }
                return null;
            }
            case 663: {
                AttrLibrary viewState = (AttrLibrary) word.getViewState();
                if (viewState != null) {
                    WordScrollManager rulerManager = viewState.getRSManager();
                    if (rulerManager != null) {
                        return (RulerView) rulerManager.getVerticalBar();
                    }
                }
                return null;
            }
            case 664: {
                AttrLibrary viewState = (AttrLibrary) word.getViewState();
                if (viewState != null) {
                    WordScrollManager rulerManager = viewState.getRSManager();
                    if (rulerManager != null) {
                        return rulerManager.getController().getRulerState().getUnitType();
                    }
                }
                return null;
            }
            case 68:
                if (findValue != null) {
                    // The stored vector holds two offsets per match, so its size over two is the
                    // match count.
                    return findValue.size() / 2;
                }
                return 0;
            case 69:
                return getFindIndex();
            case 70:
            case 71:
                return findflag;
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
                return ((ActionManager) word.getActionManager()).getAutoFormatForFT(word);
            case 131:
                return ((ActionManager) word.getActionManager()).isTitleRepeat(word);
            case 132:
                return ((ActionManager) word.getActionManager()).isFTMoveByText(word);
            case 133:
                return ((ActionManager) word.getActionManager()).isFTAllowLap(word);
            case 134:
                return ((ActionManager) word.getActionManager()).getFTWrapLevel(word);
            case 135:
                return ((ActionManager) word.getActionManager()).isFTWrapUpAndDown(word);
            case 136:
                return ((ActionManager) word.getActionManager()).isHideFTTableBorder();
            case 142:
                return ((ActionManager) word.getActionManager()).getTableBorder(word);
            case 143:
                return TableBorderHelper.getSelectionAttributes(word);
            case 144:
                return ((ActionManager) word.getActionManager()).getTableShade(word);
            case 145:
                return InsertionUtil.getTabActionState(MainApp.getInstance().getActiveMediator());
            // Ink pen type: -1 in edit view and 3 when ink marking is off; type 3 is reported as 2
            // and other types are returned as they are.
            case 259: {
                if (iParent.isEditView()) {
                    return -1;
                }
                WPShapeMediator markMediator = (WPShapeMediator) getEWord().getMediator();
                if (markMediator != null && markMediator.getView() != null && markMediator.getView().isInkMark()) {
                    int markType = markMediator.getMarkPenType();
                    if (markType == 3) {
                        return 2;
                    }
                    return markType;
                }
                return 3;
            }
            // Returns the stored mark color's int value, or a fixed default value when no mediator
            // or color object is available.
            case 260: {
                WPShapeMediator markMediator = (WPShapeMediator) getEWord().getMediator();
                if (markMediator != null) {
                    Object colorValue = markMediator.getMarkTexture();
                    if (colorValue instanceof com.android.a.a.g) {
                        return ((com.android.a.a.g) colorValue).d();
                    }
                }
                return com.android.a.a.g.m.d();
            }
            case 261: {
                WPShapeMediator markMediator = (WPShapeMediator) getEWord().getMediator();
                if (markMediator != null) {
                    return markMediator.getMarkLineWidth();
                }
                return null;
            }
            case 262: {
                WPShapeMediator markMediator = (WPShapeMediator) getEWord().getMediator();
                if (markMediator != null) {
                    return markMediator.isMarkHide();
                }
                return false;
            }
            case 263: {
                WPShapeMediator markMediator = (WPShapeMediator) getEWord().getMediator();
                if (markMediator != null) {
                    return markMediator.getMarkRubberMode();
                }
                return false;
            }
            case 272:
                return word.getWriteFlag();
            case 273:
                return word.getHightColor();
            case 274:
                return word.getUnderlineType();
            // True when the free-table selection value is zero or more.
            case 430:
                return FTControlUtil.getSelection(word) < 0 ? false : true;
            // Checks whether the table at the start of the selected range may have a header row at
            // that start offset.
            case 431: {
                Document2 document = word.getDocument();
                long[] suitedRange = FTControlUtil.getSuitedRange(word);
                TableModel table = TableLocator.getTable(document, suitedRange);
                long start = suitedRange[0];
                return TableControlUtil.isHeaderRowAllowed(word, true, table, start);
            }
            case 432: {
                Document2 document = word.getDocument();
                long[] suitedRange = FTControlUtil.getSuitedRange(word);
                return FTControlUtil.getTableLevel(document, suitedRange[0], suitedRange[1]);
            }
            default:
                return null;
        }
        // Reached only from the break in case 491 when there is no document view.
        return null;
    }

    @Override
    public STWord getActiveWord() {
        return word;
    }

    /**
     * The low 16 bits of type pick the case, and cases 12 and 32 read an argument from the bits
     * above. Example: type 196620, which is 3 shifted left by 16 plus 12, goes to case 12 with
     * style index 3.
     */
    @Override
    public Object getApplicationInfo(int type, Object data) {
        short infoType = (short) type;
        switch (infoType) {
            case 0:
                return getActiveWord();
            case 1:
                if (this.word.getViewType() == 25) {
                    return null;
                }
                return getStatusPanel();
            // With null data the undo manager belongs to the globally active word from the
            // registry; otherwise it is this editor's.
            case 2:
                if (data == null) {
                    STWord activeWord = ContentTypeUtil.getActiveWord();
                    return UndoRegistry.instance.obtainUndoManager(activeWord);
                }
                return getEditor().getUndoManager();
            case 4: {
                long[] selectionArray2 = this.word.getSelectionArray2();
                // Returns this processor when the component type is 1 or the caret or selected
                // range is in a free table. Element 0 of the selection array, times two plus one,
                // gives the index of the last bound; for example 2 gives index 5.
                if (this.word.getComponentType() != 1 && !FTControlUtil.isInFTTable(this.word)
                        && !FTControlUtil.isInFTTable(this.word.getDocument(), selectionArray2[2],
                        selectionArray2[(int) selectionArray2[0] * 2 + 1])) {
                    return null;
                }
                return this;
            }
            case 15:
                return doc.getSysSheet();
            case 32: {
                Object[] insertData = (Object[]) data;
                com.android.a.a.ac position = (com.android.a.a.ac) insertData[1];
                // data holds a position at index 1 and a path at index 2; the upper bits of type
                // are passed as the last argument.
                getEditor().insertPicOrVideo(position.x, position.y, (String) insertData[2], type >> 16);
                return null;
            }
            case 11:
                return doc.getAttributeStyleManager().getStyleNamesForHotkey();
            // Returns the name of the style whose index is in the upper bits of type; case 11
            // returns the hotkey style names.
            case 12:
                return doc.getAttributeStyleManager().getStyleName(type >> 16);
            case 17:
                return this;
            case 18:
                return getMediator();
            case 46:
                return getEditor().getDocument();
            case 47: {
                Document2 document = getEditor().getDocument();
                return ContentTypeUtil.getManager().getEWord(document);
            }
            // Inserts the picture at the path in data and returns this, or returns null when there
            // is no mediator.
            case 48: {
                EditorController editorController = getMediator();
                if (editorController == null) {
                    return null;
                }
                editorController.insertPicture((String) data);
                return this;
            }
            default:
                return null;
        }
    }

    /**
     * Null here and true from isOneComponent mean this processor never has a second editor for
     * setOtherWordDot to move.
     */
    @Override
    public STWord getBottomWord() {
        return null;
    }

    /**
     * Returns the mode last set by an action or by setDocCurrentMode; its initial value is 337.
     */
    @Override
    public int getDocCurrentMode() {
        return docCurrentMode;
    }

    public Document2 getDocument() {
        return doc;
    }

    public STWord getEWord() {
        return word;
    }

    @Override
    public STWord getEditor() {
        return word;
    }

    public com.android.a.a.b.b getFTFormulaActionListener() {
        return null;
    }

    /**
     * Null when the editor is gone or its document lacks the auxiliary or the system sheet;
     * otherwise the editor's current mediator.
     */
    public EditorController getMediator() {
        if (null == word) {
            return null;
        }
        final Document2 dc = word.getDocument();
        if (dc.getAuxSheet() != null && dc.getSysSheet() != null) {
            return word.getMediator();
        }
        return null;
    }

    public void getSelectObjectType() {
    }

    @Override
    public com.android.a.a.j getSizeForWord(STWord se) {
        return null;
    }

    public View getStatusPanel() {
        return null;
    }

    @Override
    public STWord getTopWord() {
        return null;
    }

    @Override
    public View getView() {
        return word;
    }

    public void init(STWord tb) {
    }

    @Override
    public void initStatusBar() {
    }

    public boolean isActive() {
        return true;
    }

    /**
     * Reports the flag set through setFTFormulaEditing; no action in this class changes it.
     */
    public boolean isFTFormulaEditing() {
        return isFTFormulaEditing;
    }

    @Override
    public boolean isOneComponent() {
        return true;
    }

    @Override
    public boolean isReviewComment() {
        return true;
    }

    public boolean isSameViewType() {
        return false;
    }

    /**
     * Collects the selectable ink shapes on one page. The page's break point keys are checked
     * against the mediator's layer index, and each key with an index of zero or more is looked up
     * as a shape in the model. Returns null when there is no root view or page view, and an empty
     * list when no key qualifies.
     */
    public List<ShapeGroup> loadInkData(int pageIndex) {
        RootView root = ContentTypeUtil.getManager().getIRoot(word.getDocument(), 10);
        if (root != null) {
            ParagraphView pageView = ((DocumentView) root).getPageView(pageIndex);
            if (pageView != null) {
                List<ShapeGroup> inkGroups = new ArrayList<ShapeGroup>(); // 笔迹对象
                // A null key list is treated as empty, so the loop does not run.
                List<Integer> keys = pageView.getBreakPoints();
                int size = null == keys ? 0 : keys.size();
                int inkKey;
                for (int i = 0; i < size; i++) {
                    inkKey = keys.get(i);
                    // A negative layer index skips the key without a model lookup.
                    if (mediator.getLayerIndex(inkKey) >= 0) {
                        EditableObject obj = model.getShapeForIsf(inkKey);
                        if (StrokeRenderer.isSelectableItem(obj)) {
                            StrokeRenderer.addShape(inkGroups, obj);
                        }
                    }
                }
                return inkGroups;
            }
        }
        return null;
    }

    /**
     * Action 471 with 2 reaches this through barNextComment; previousChange, reached with 1, calls
     * barForwardComment.
     */
    public void nextChange() {
        word.getActionManager().barNextComment(word);
    }

    public void previousChange() {
        word.getActionManager().barForwardComment(word);
    }

    /**
     * Action 473 rejects every tracked change through barRefuseAll; rejectChange, action 470,
     * rejects the current one.
     */
    public void rejectAllChange() {
        word.getActionManager().barRefuseAll(word);
    }

    public void rejectChange() {
        word.getActionManager().barRefuseTrack(word);
    }

    public void repaint() {
    }

    @Override
    public void resizeView(int width, int height) {
    }

    @Override
    public void revalidate() {
    }

    /**
     * Shows review statistics of the given kind; action 467 passes its Integer here, and query 467
     * reads the revision view mode.
     */
    public void reviewStat(int nType) {
        word.getActionManager().showReviewStat(word, nType);
    }

    public void setActiveWord(STWord et) {
    }

    /**
     * Stores any mode value, without the mouse or pointer resets that actions 336 and 337 also
     * make.
     */
    public void setDocCurrentMode(int mode) {
        docCurrentMode = mode;
    }

    public void setFTFormulaEditing(boolean flag) {
        isFTFormulaEditing = flag;
    }

    /**
     * Replaces any earlier listener; pass null to stop zoom notices.
     */
    public void setOnZoomListener(OnZoomListener l) {
        mOnZoomListener = l;
    }

    @Override
    public void setReviewComment(boolean flag) {
    }

    /**
     * Both arguments are ignored; the editor's status control is refreshed with false. Action 641
     * calls it with 1 and null.
     */
    public void statusChanged(int whichStatus, Object data) {
        word.getStatusControl().refresh(false, this.word);
    }

    /**
     * Toggles tracking through barTrackChange; the overload passes an explicit on or off flag.
     */
    public void trackChanges() {
        word.getActionManager().barTrackChange(word);
    }

    public void trackChanges(boolean flag) {
        word.getActionManager().barTrackChange(word, flag);
    }

    /**
     * Always reports success without changing the selection.
     */
    @Override
    public boolean unselect() {
        return true;
    }

    /**
     * Has no body, so the calls from doLayout and the view, state-clear and zoom actions have no
     * effect here.
     */
    public void updateRulerStatus() {
    }

}
