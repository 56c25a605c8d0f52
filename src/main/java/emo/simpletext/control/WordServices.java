/*
 * Gives the text component one singleton, reached through getInstance, that stands in for four
 * interfaces: the word-view registry, zoom control, page-layout help and the text-editor provider.
 * Each interface method is a single-line delegation to one of the accessors views(), zoom(),
 * pages() or editors(). These accessors look up their target afresh on every call, so the facade
 * holds no per-document state. The zoom, page and editor accessors fall back to lazily filled
 * static instances when no MainApp exists, and views() goes straight to WPManager either way.
 * Callers need no setup order beyond what those services need themselves.
 */
package emo.simpletext.control;

import android.view.View;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.table.action.TextEditor;
import app.table.action.WordViewRegistry;
import app.table.state.TextEditorProvider;
import app.wp.control.TextObjectKit;
import app.wp.control.WPManager;
import emo.commonkit.link.FileLink;
import emo.doc.model.AttributeSet2;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.i.i.document.DocumentHolder;
import emo.i.i.document.PageLayoutHelper;
import emo.i.i.document.ZoomController;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.main.MainApp;
import emo.simpletext.layout.ContainerView2;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.style.TextStyle;
import emo.simpletext.table.zoom.ZoomData2;
import emo.system.link.ClipItem;
import emo.wp.funcs.WPBridge;
import emo.wp.funcs.zoom.ZoomHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * The word processor's services as the text component sees them: the registry of word views, the
 * zoom of each view, the page-layout bridge and the sheet/slide text editors, reached through one
 * object. Each call goes to the service that MainApp holds for it; a service is created and
 * registered there on first use.
 */
public class WordServices implements WordViewRegistry, ZoomController, PageLayoutHelper, TextEditorProvider {

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final WordServices INSTANCE = new WordServices();

    /** Services used while MainApp is not running (model-only use, tests). */
    private static ZoomController localZoom;
    /**
     * Each fallback is filled on the first accessor call made without a MainApp and reused after
     * that. These fallbacks are separate objects from the instances registered with MainApp, so
     * state kept in one is not seen through the other.
     */
    private static PageLayoutHelper localPages;
    private static TextEditorProvider localEditors;

    /**
     * Private so that INSTANCE stays the only object of this type.
     */
    private WordServices() {
    }

    public static WordServices getInstance() {
        return INSTANCE;
    }

    /** The registry that ties each word to its document and root view. */
    public WordViewRegistry views() {
        // Unlike the other three accessors, this one has no fallback and no registration step. Its
        // result is whatever WPManager.getManager3 returns, whether or not MainApp is running.
        return WPManager.getManager3();
    }

    /** The zoom of each word view. */
    public ZoomController zoom() {
        MainApp app = MainApp.getInstance();
        // A null MainApp means model-only use, so the service comes from the static field instead
        // of the app's registry.
        if (app == null) {
            if (localZoom == null) {
                localZoom = new ZoomHandler();
            }
            return localZoom;
        }
        // The service is keyed by the concrete class ZoomHandler but cast to the interface.
        // Anything registered under that key must implement ZoomController, or this cast throws
        // ClassCastException.
        ZoomController zoom = (ZoomController) app.getService(ZoomHandler.class);
        // The first call in a running app creates and registers a handler, and the second call
        // finds it through getService. Both calls therefore return the same instance, and zoom
        // state set through one call is seen by the next.
        if (zoom == null) {
            zoom = new ZoomHandler();
            app.registerService(ZoomHandler.class, zoom);
        }
        return zoom;
    }

    /** Page geometry, notes, headers and footers, paste and style copying of the word processor. */
    public PageLayoutHelper pages() {
        MainApp app = MainApp.getInstance();
        if (app == null) {
            if (localPages == null) {
                localPages = new WPBridge();
            }
            return localPages;
        }
        // Same lookup-or-create pattern as zoom(), keyed by WPBridge.class. Anything else
        // registered under that key must implement PageLayoutHelper.
        PageLayoutHelper pages = (PageLayoutHelper) app.getService(WPBridge.class);
        if (pages == null) {
            pages = new WPBridge();
            app.registerService(WPBridge.class, pages);
        }
        return pages;
    }

    /** The text editors of sheet cells, text boxes and slide placeholders. */
    public TextEditorProvider editors() {
        MainApp app = MainApp.getInstance();
        if (app == null) {
            if (localEditors == null) {
                localEditors = new TextObjectKit();
            }
            return localEditors;
        }
        // Keyed by TextObjectKit.class, so any replacement registered under that key before the
        // first call is used instead of a new TextObjectKit.
        TextEditorProvider editors = (TextEditorProvider) app.getService(TextObjectKit.class);
        if (editors == null) {
            editors = new TextObjectKit();
            app.registerService(TextObjectKit.class, editors);
        }
        return editors;
    }

    /**
     * The registry methods from here to getEWordArray each call views() once and pass their
     * arguments through unchanged. The registry therefore decides all ordering, such as pairing
     * startViewEvent with stopViewEvent, and what happens when an editor was never registered.
     */
    @Override
    public void setActiveWord(STWord editor) {
        views().setActiveWord(editor);
    }

    @Override
    public void register(STWord editor, Document2 doc, ContainerView2 view) {
        views().register(editor, doc, view);
    }

    @Override
    public void unregister(STWord editor) {
        views().unregister(editor);
    }

    @Override
    public void checkOtherWordOffset(STWord word) {
        views().checkOtherWordOffset(word);
    }

    @Override
    public void updateStructure(STWord editor, DocumentEvent event) {
        views().updateStructure(editor, event);
    }

    @Override
    public void updateRegisterView(STWord editor, Document2 doc, ContainerView2 view) {
        views().updateRegisterView(editor, doc, view);
    }

    @Override
    public void resetWordSize(STWord w, float h, float v) {
        // The two floats reach the registry unchanged; any scaling or validation happens there.
        views().resetWordSize(w, h, v);
    }

    @Override
    public void fireViewChangedUpdate(STWord word , Document2 doc, DocumentEvent event) {
        views().fireViewChangedUpdate(word, doc, event);
    }

    @Override
    public void startViewEvent(STWord editor) {
        views().startViewEvent(editor);
    }

    @Override
    public void disposeSameWordView(STWord editor, ContainerView2 rootView) {
        views().disposeSameWordView(editor, rootView);
    }

    @Override
    public void stopViewEvent(STWord editor) {
        views().stopViewEvent(editor);
    }

    @Override
    public boolean isExistView(ContainerView2 view) {
        return views().isExistView(view);
    }

    @Override
    public void fireRulerEvent(STWord editor) {
        views().fireRulerEvent(editor);
    }

    @Override
    public RootView getIRoot(Document2 doc, int viewType) {
        return views().getIRoot(doc, viewType);
    }

    @Override
    public Document2 getDocument(DoorsRecord sheet) {
        // The one-argument and two-argument getDocument overloads both resolve to the registry's
        // matching overload. Null handling for a missing sheet or cell index is left to the
        // registry.
        return views().getDocument(sheet);
    }

    @Override
    public Document2 getDocument(DoorsRecord sheet, int cellIndex) {
        return views().getDocument(sheet, cellIndex);
    }

    @Override
    public Document2 getDocFowWP(DoorsRecord sheet) {
        return views().getDocFowWP(sheet);
    }

    @Override
    public void registerdocSheetForWP(Document2 doc, DoorsRecord sheet) {
        views().registerdocSheetForWP(doc, sheet);
    }

    @Override
    public void unregisterdocSheetForWP(DoorsRecord sheet) {
        views().unregisterdocSheetForWP(sheet);
    }

    @Override
    public STWord getEWord(Document2 doc) {
        return views().getEWord(doc);
    }

    @Override
    public STWord[] getEWordArray(Document2 doc) {
        return views().getEWordArray(doc);
    }

    /**
     * The zoom methods from here to setTextBoxZoomData resolve zoom() on every call. Without a
     * MainApp they all share the single static ZoomHandler, so views of different documents see
     * one handler's state.
     */
    @Override
    public short setZoomData(STWord curWord, String oldZoomValue, boolean forceFullScreen) {
        return zoom().setZoomData(curWord, oldZoomValue, forceFullScreen);
    }

    @Override
    public short setZoomData(STWord curWord, String newZoomValue) {
        // The short status code comes from the zoom controller as it stands; this class neither
        // inspects nor translates it.
        return zoom().setZoomData(curWord, newZoomValue);
    }

    @Override
    public short parseString(STWord curWord, String zoomValue, ZoomData2 zoomData) {
        return zoom().parseString(curWord, zoomValue, zoomData);
    }

    @Override
    public int getShowPageIndex() {
        // Takes no word argument, so the page index reported is whatever the resolved controller
        // holds at the moment of the call.
        return zoom().getShowPageIndex();
    }

    @Override
    public void windowSizeChanged(STWord curWord) {
        zoom().windowSizeChanged(curWord);
    }

    @Override
    public void setCurrentViewZoomData(STWord activeWord, ZoomData2 zoomData, boolean paginationView) {
        zoom().setCurrentViewZoomData(activeWord, zoomData, paginationView);
    }

    @Override
    public void setCurrentViewZoomData(STWord curWord, ZoomData2 zoomData) {
        zoom().setCurrentViewZoomData(curWord, zoomData);
    }

    @Override
    public ZoomData2 getCurrentViewZoomData(STWord curWord) {
        return zoom().getCurrentViewZoomData(curWord);
    }

    @Override
    public float getCurrentViweZoom(STWord word) {
        return zoom().getCurrentViweZoom(word);
    }

    @Override
    public int showPageChanged(STWord editor, int divStartPage) {
        return zoom().showPageChanged(editor, divStartPage);
    }

    @Override
    public void setTextBoxZoomData(STWord myEWord, TextEditor textEditor, ZoomData2 zoomData2) {
        zoom().setTextBoxZoomData(myEWord, textEditor, zoomData2);
    }

    /**
     * The page-layout methods from here to adjustListTextRangeForSS each go through pages().
     * Return values, including the rectangle and point types, come back from the bridge untouched.
     */
    @Override
    public com.android.a.a.ae getObjectPageRectForGraphics(EditableObject objSheet, ViewController controller) {
        return pages().getObjectPageRectForGraphics(objSheet, controller);
    }

    @Override
    public com.android.a.a.ae getPageRectForGraphics(float x, float y, com.android.a.a.ae objpageRect, STWord editor) {
        // The objpageRect argument is handed on as given. Whether the bridge fills it in or
        // returns a new rectangle is decided there, not here.
        return pages().getPageRectForGraphics(x, y, objpageRect, editor);
    }

    @Override
    public com.android.a.a.d.n getPagePointForGraphics(STWord editor, long selectOffset) {
        return pages().getPagePointForGraphics(editor, selectOffset);
    }

    @Override
    public com.android.a.a.d.n getPagePointForGraphics(STWord editor, com.android.a.a.ac point) {
        return pages().getPagePointForGraphics(editor, point);
    }

    @Override
    public void resetFontSizeForGraphics(EditableObject sheet) {
        pages().resetFontSizeForGraphics(sheet);
    }

    @Override
    public boolean isInSamePageForGraphics(STWord editor, long caretOffset, com.android.a.a.d.n pagePoint) {
        return pages().isInSamePageForGraphics(editor, caretOffset, pagePoint);
    }

    @Override
    public int getViewDirection(EditableObject sheet) {
        return pages().getViewDirection(sheet);
    }

    @Override
    public int copyStyleForPG(Document2 destDoc, int addr, CopyContext context) {
        // The int result of the style copy is returned unchanged to the caller.
        return pages().copyStyleForPG(destDoc, addr, context);
    }

    @Override
    public short[] pasteStyleList(Document2 dstDoc, CopyContext context, int addr, short[] psAttr, ArrayList<Integer> nOldTabs, ArrayList<Integer> nNewTabs) {
        // Both tab lists and psAttr are passed by reference, so any entries the bridge adds or
        // changes are visible to the caller after the call.
        return pages().pasteStyleList(dstDoc, context, addr, psAttr, nOldTabs, nNewTabs);
    }

    @Override
    public int findNoteSortIndex(Document2 doc, long start, long end) {
        return pages().findNoteSortIndex(doc, start, end);
    }

    @Override
    public float getShapeAbsolutePosition(EditableObject obj, int type, int source) {
        return pages().getShapeAbsolutePosition(obj, type, source);
    }

    @Override
    public LayoutView getPageViewForGraphics(STWord editor, long caretOffset, boolean isInlineShape) {
        return pages().getPageViewForGraphics(editor, caretOffset, isInlineShape);
    }

    @Override
    public LayoutView getLineViewForPG(STWord editor, long caretOffset, boolean isInlineShape) {
        return pages().getLineViewForPG(editor, caretOffset, isInlineShape);
    }

    @Override
    public void initWatermarkDlg(STWord editor, List data) {
        pages().initWatermarkDlg(editor, data);
    }

    @Override
    public void copyForSolidObjectLink(EditableObject[] destSheet, EditableObject[] srcSheet) {
        pages().copyForSolidObjectLink(destSheet, srcSheet);
    }

    @Override
    public void createBookmarkForDestdoc(FileLink bkLink, DoorsRecord sobj) {
        pages().createBookmarkForDestdoc(bkLink, sobj);
    }

    @Override
    public void updateDateAndTimeForSS(Document2 data) {
        pages().updateDateAndTimeForSS(data);
    }

    @Override
    public DocumentHolder createHandler(int type, Document2 data) {
        return pages().createHandler(type, data);
    }

    @Override
    public void pasteForSolidObjectLink(EditableObject[] destSobj, EditableObject[] srcSobj) {
        pages().pasteForSolidObjectLink(destSobj, srcSobj);
    }

    @Override
    public void setFireViewEventForPasteLink(boolean fireEvent) {
        // The flag set here and the later startViewEventForPasteLink call both reach the same
        // bridge instance, resolved by pages(), so the paste-link view event sees the flag set
        // beforehand.
        pages().setFireViewEventForPasteLink(fireEvent);
    }

    @Override
    public void startViewEventForPasteLink() {
        pages().startViewEventForPasteLink();
    }

    @Override
    public void updateDateSource4Import(DoorsDocument srcData, DoorsDocument dstData, int[] posA, int[] posB) {
        pages().updateDateSource4Import(srcData, dstData, posA, posB);
    }

    @Override
    public boolean updateForSS(Document2 target, int[] result) {
        return pages().updateForSS(target, result);
    }

    @Override
    public void setHlightState(boolean isHL) {
        // Highlight state is held by the resolved bridge, not here. With a running MainApp it
        // lasts as long as the registered WPBridge does.
        pages().setHlightState(isHL);
    }

    @Override
    public boolean isDefaultHF(Document2 doc, Paragraph para) {
        return pages().isDefaultHF(doc, para);
    }

    @Override
    public EditableObject[] getWordCommentsForPG(Document2 doc, long startOffset, long endOffset) {
        return pages().getWordCommentsForPG(doc, startOffset, endOffset);
    }

    @Override
    public Object getPlaceHolderText(TextStyle textStyle, boolean isupdateDate) {
        return pages().getPlaceHolderText(textStyle, isupdateDate);
    }

    @Override
    public boolean hasAutoshape(Document2 doc, long startOffset, long endOffset) {
        return pages().hasAutoshape(doc, startOffset, endOffset);
    }

    @Override
    public boolean isSolidObjectInComment(EditorController mediator, EditableObject obj) {
        return pages().isSolidObjectInComment(mediator, obj);
    }

    @Override
    public boolean hasHF(Document2 doc, long caretPosition) {
        return pages().hasHF(doc, caretPosition);
    }

    @Override
    public boolean selectCaret2LR(STWord editor) {
        return pages().selectCaret2LR(editor);
    }

    @Override
    public boolean hasCommentForPg(Document2 doc, long selectStartOffset, long selectEndOffset) {
        return pages().hasCommentForPg(doc, selectStartOffset, selectEndOffset);
    }

    @Override
    public void htmlToWP(DoorsDocument data, ClipItem item, long mask, long pos) {
        pages().htmlToWP(data, item, mask, pos);
    }

    @Override
    public void paste(STWord myEWord, ClipItem transData, long[] metaflavor) {
        // The metaflavor array is passed on unchanged; pasting into the given word happens
        // entirely in the bridge.
        pages().paste(myEWord, transData, metaflavor);
    }

    @Override
    public void setPasteTextBox(EditableObject textbox) {
        pages().setPasteTextBox(textbox);
    }

    @Override
    public void adjustListTextRangeForSS(ComposeElement range, Document2 doc) {
        pages().adjustListTextRangeForSS(range, doc);
    }

    /**
     * The editor-provider methods from here to the end go through editors(). The NoEvent attribute
     * setters are delegated as given; whether they suppress document events is up to the provider.
     */
    @Override
    public void setParaAttrNoEvent(Document2 doc, ComposeElement obj, AttributeSet2 attrs) {
        editors().setParaAttrNoEvent(doc, obj, attrs);
    }

    @Override
    public TextEditor getManager() {
        return editors().getManager();
    }

    @Override
    public void setSectionAttrNoEvent(Document2 doc, ComposeElement element, AttributeSet2 attrs) {
        editors().setSectionAttrNoEvent(doc, element, attrs);
    }

    @Override
    public void setSectionAttrNoEvent(Document2 doc, ComposeElement element, AttributeSet2 applySet, boolean withStyle) {
        // The withStyle overload is forwarded separately rather than defaulting from the
        // three-argument form, so the provider sees the caller's flag exactly.
        editors().setSectionAttrNoEvent(doc, element, applySet, withStyle);
    }

    @Override
    public void setLeafAttrNoEvent(Document2 doc, ComposeElement element, AttributeSet2 attrs) {
        editors().setLeafAttrNoEvent(doc, element, attrs);
    }

    @Override
    public void disposeSheetTable() {
        // Disposal is delegated without any extra bookkeeping here, so the next editors() call
        // still returns the same provider instance.
        editors().disposeSheetTable();
    }

    @Override
    public void disposeWordInSheet(DoorsRecord record, int i) {
        editors().disposeWordInSheet(record, i);
    }

    @Override
    public STWord getTextEditor(DoorsRecord dr, int index) {
        return editors().getTextEditor(dr, index);
    }

    @Override
    public long getSheetEditorKey(int row, int col) {
        // Row and column go to the provider, which alone defines how the long key is built.
        return editors().getSheetEditorKey(row, col);
    }

    @Override
    public int convertEditorType(View view) {
        // The int editor type is whatever the provider derives from the View, passed back
        // unchanged.
        return editors().convertEditorType(view);
    }

}
