/*
 * Switches a word-processing control between its view modes and works out the mouse cursor state
 * for a pointer position. install() dispatches on the view type fixed at construction to a
 * per-mode method. That method installs the shared managers, sets the component, document and
 * editor type, finds or creates a root layout view and registers it, and then scrolls. install()
 * then sets up mouse handling and registers the control as its own layout listener. uninstall()
 * removes that listener first, records an anchor offset in the word info, and removes the
 * managers. Managers live in the control's function table under fixed keys, so each reinstall
 * reuses the same instances. setMouseTypeInfo writes its result into a lazily created MVInfo.
 */
package emo.wp.control;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.ProtectionUtil;
import app.wp.control.TextObject;
import app.wp.control.WPCaretControl;
import app.wp.control.WPLayoutControl;
import app.wp.control.WordProcessor;

import com.android.a.a.ac;
import com.android.a.a.ae;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewTarget;
import emo.interfacekit.table.FTControlUtil;
import emo.resource.label.ResourceStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.MVInfo;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordLayoutContext;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.undo.UndoRegistry;
import emo.simpletext.table.TableHelper;
import emo.simpletext.layout.PictureBullet;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.layout.Balloon;
import emo.wp.layout.DocumentView;
import emo.wp.layout.FloatTableView;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.PageView2;
import emo.wp.layout.ParaFoldView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.RevisionLayoutHelper;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.WordRootView;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.Hashtable;
import java.util.Locale;
import app.wp.control.WpKeyManager;
import app.wp.control.BaseWordControl;
import app.wp.control.ActionManager;
import app.wp.control.WordDeleteChecker;
import app.wp.control.WordScrollManager;

/**
 * One instance serves one view type. uninstall reverses what install set up: it removes the layout
 * listener that install adds and the managers that the per-mode install methods put on the
 * control.
 */
public class AttrLibrary extends BaseWordControl { // choice: the first commit's ConvertResult is BaseWordControl (same (STWord) constructor, getStatusManager, getPhoneReadTouchManager, installDefault, TEMP_RECT)

    /**
     * install handles only 0, 1, 2, 23, 25, 27 and 28; for any other value it runs only the mouse
     * setup and listener registration. setupMouseManager reacts only to 0, 1, 2, 27 and 25.
     */
    protected int viewType;
    protected STWord wordView;
    /**
     * Created on first use by getMVInfo and released in dispose; setMouseTypeInfo writes its
     * cursor state here.
     */
    protected MVInfo mvInfo;

    /**
     * The control is passed to the superclass and also kept here as wordView, which every method
     * reads.
     */
    public AttrLibrary(STWord control, int viewType) {
        super(control);
        this.viewType = viewType;
        this.wordView = control;
    }

    /**
     * Ends in-place editing, drops object selection and comment editing, and puts the caret at the
     * first offset shown in the visible rectangle.
     */
    private void clearSelection() {
        EditorController mediator = wordView.getMediator();
        if (mediator != null) {
            EditableObject[] onjects = mediator.getSelectedObjectsAndComment(2);
            FloatTableView currentLR = LinkRangeUtil.getCurrentLR(wordView);
            // Link ranges are deselected before stopEdit while the view is still editing; then the
            // caret moves to the visible start.
            if (mediator.getView().isEditing()) {
                if (currentLR != null) {
                    LinkRangeUtil.deSelectAllLR(wordView);
                }
                mediator.getView().stopEdit();
                wordView.getCaret().setOffset(getVisibleStartOffset());
            }
            if (onjects != null) {
                if (onjects.length == 1) {
                    long offset = WPShapeUtil.getShapeOffset(wordView.getDocument(), onjects[0]);
                    // A single selected object whose offset has area mask 0, whose object type is
                    // 0 or 2 and whose layout type is 6 keeps its selection: the method returns
                    // before deselecting and before the comment and text-frame steps.
                    if (WpTextUtils.getAreaMask(offset) == 0 && (onjects[0].getObjectType() == 0 || onjects[0].getObjectType() == 2) && onjects[0].getLayoutType() == 6) {
                        return;
                    }

                    long area = WpTextUtils.getAreaMask(offset);
                    // For this area mask the containing object is looked up, and header/footer
                    // editing is cleared when that object's own offset lies in one of the two
                    // masks named below.
                    if (area == 5764607523034234880L) {
                        EditableObject shape = TableHelper.findObjectInWord(wordView, offset);
                        long textArea = WpTextUtils.getAreaMask(WPShapeUtil.getShapeOffset(wordView.getDocument(), shape));
                        // header or footer area
                        if (textArea == 1152921504606846976L || textArea == 2305843009213693952L) {
                            wordView.setHFEditing(false);
                        }
                    } else if (area == 1152921504606846976L || area == 2305843009213693952L) {
                        wordView.setHFEditing(false);
                    }
                }
                // Deselection comes first; the view event is then restarted and the caret moved,
                // so the caret never stays on an object that is no longer selected.
                mediator.deSelectAll();
                wordView.startViewEvent();
                wordView.getCaret().setOffset(getVisibleStartOffset());
            }
        }
        // Comment editing stops only when the caret offset has comments and a comment shape is
        // actually being edited; both the handler lookup and the shape check must succeed.
        if (FUtilities.hasComments(wordView.getDocument(), wordView.getCaret().getOffset())
                && ((CommentHandler) wordView.getDocument().getHandler(3)).getEditCommentShape(wordView) != null) {
            FUtilities.stopEditingComment(wordView, 1);
        }
        //自选图形编辑
        if (wordView.getTextFrameSelectOffset() > -1) {
            wordView.startViewEvent();
            wordView.getCaret().setOffset(getVisibleStartOffset());
        }
    }

    /**
     * Hit-tests the top-left corner of the visible rectangle and returns the start offset of the
     * layout view found there, or 0 when no view is hit.
     */
    private long getVisibleStartOffset() {
        ae rect = wordView.getVisibleRect();
        float xx = rect.a;
        float yy = rect.b;
        // Only the y coordinate is divided by the current view zoom. With rect.b = 600 and a zoom
        // of 1.5, the hit test runs at y = 400.
        yy /= ContentTypeUtil.getManager().getCurrentViweZoom(wordView);
        LayoutView view = ViewUtil.getViewAt(wordView, xx, yy);
        if(view != null){
            return view.getStartOffset(wordView.getDocument());
        }
        return 0;
    }

    /**
     * Maps the top-left visible point to a model offset through viewToModel, seeded with the
     * caret's bias. Offsets outside the main text are then snapped to a view boundary.
     */
    private long getVisibleCaretOffset() {
        ae rect = wordView.getVisibleRect();
        float xx = rect.a;
        float yy = rect.b;
        boolean keepLast[] = new boolean[]{wordView.getCaret().getBias()}; // choice: the caret's dot bias seeds the bias array, as in WordRootView.hitTestOffset
        long offset = 0;
        try {
            offset = wordView.getUI().viewToModel(xx, yy, keepLast, false);
        } catch (Exception err) {
        }

        long area = WpTextUtils.getAreaMask(offset);
        // An offset with area mask 0 is used as it is; only other areas fall through to the
        // layout-view lookup.
        if (area == 0) {
            return offset;
        }

        STWord word = wordView;
        LayoutView view = ViewUtil.getViewAt(word, xx / word.getZoom(), yy / wordView.getZoom());
        if (view == null) {
            return 0;
        }
        // For this mask the hit view's start offset is returned. For the next three masks the
        // view's end offset is returned, unless it lies past the end of story 0, in which case the
        // start is returned. Example: view end 120 with a story end of 100 gives the view start.
        // Any other mask gives 0.
        if (area == 1152921504606846976L) {
            return view.getStartOffset(wordView.getDocument());
        } else if (area == 2305843009213693952L
                || area == 4611686018427387904L
                || area == 3458764513820540928L) {
            long nEnd = view.getEndOffset(wordView.getDocument());
            return nEnd > AttrApplier.getEndOffset(wordView.getDocument(), 0) ? view.getStartOffset(wordView.getDocument()) : nEnd;
        }

        return 0;
    }

    /**
     * Returns 71 when both the leaf and the paragraph at the offset exist and the style manager
     * reports them italic; otherwise it returns 0. Several cursor branches in setMouseTypeInfo use
     * this result as their state.
     */
    private int getItalicFlag(long offset, Document2 doc) {

        Paragraph leaf = doc.getLeaf(offset);
        Paragraph para = doc.getParagraph(offset);

        if (leaf != null && para != null) {
            if (((AttributeStyleManager) doc.getAttributeStyleManager()).isItalic(leaf, para)) {
                return 71;
            }
        }

        return 0;
    }

    /**
     * 调整滚动范围
     */
    private void scrollAfterWordInfo(int flag) {
        try {
            wordView.getWordInfo().setEnabled(false);
            if (flag == 0) {
                ae rect = wordView.getUI().modelToView(wordView.getWordInfo().getOffset(), false);
                // In scroll mode 1 the view goes to the top. Otherwise it scrolls vertically to
                // the anchor's rectangle, which updateWordInfo stored before the previous mode was
                // uninstalled.
                if (wordView.getScrollMode() == 1) { // choice: the view's own scroll mode (1 = fit-screen view)
                    wordView.scrollTo(0, 0);
                } else {
                    wordView.scrollTo(0, rect.b);
                }
            }
            wordView.getWordInfo().setEnabled(true);
        } catch (Exception err) {
            wordView.getWordInfo().setEnabled(true);
        }
    }

    /**
     * With clear set, the status, scroll and undo managers are not installed; installOutlineView
     * uses this. Every other mode passes false through installDefaultManagers.
     */
    private void installManagers(boolean clear) {
		this.installDefault();
        this.installDefaultState();
        if (!clear) {
            wordView.installStatusManager(this.getStatusManager());
            WordScrollManager rsManager = getRSManager();
			wordView.installRSManager(rsManager);
			wordView.installUndoManager(UndoRegistry.instance.obtainUndoManager(wordView));
        }
        // Action, key and check managers come from getActionManager, getKeyManager and
        // getSecurityCheck, so each install reuses the instance cached in the function table.
        ActionManager actionManager = getActionManager();
		wordView.installActionManager(actionManager);
		wordView.installKeyManager(this.getKeyManager());
		wordView.getKeyManager().setDefaultShortcutKey(WpKeyManager.defaultShortcutKey);
		wordView.setCheckManager(getSecurityCheck());
		wordView.setNeedAutoCorrect(true);
		wordView.setNeedAltSelect(true);
		wordView.setNeedCtrlSelect(true);
		wordView.setNeedTextClick(true);
		wordView.setNeedWheelScroll(true);
		wordView.addViewChangeListener(wordView.getMediator().getView().getViewChangeListener());
		// The English checker is installed only if a settings flag is on, no checker exists yet,
		// the preview type is not 2 and the control needs spelling. It is then turned on at once.
		boolean b = AppSettings.isShowComments() || AppSettings.isHighContrast();
        if (b && wordView.getChecker() == null) {
            if (wordView.getPreviewType() != 2 && wordView.isNeedSpell()) {
                EngSpGmChecker checker = getEngSpGmChecker();
                wordView.installSpGmChecker(Locale.ENGLISH, checker);
                wordView.getChecker().turnOnChecker(true, 1);
            }
        }
    }

    /**
     * 更新当前选中范围
     */
    private void updateWordInfo(boolean flag) {
        long start = 0;
        WordLayoutContext wordInfo = null;
        if (flag) {
            start = this.getVisibleCaretOffset();
            wordInfo = wordView.getWordInfo();
        } else {
            wordInfo = wordView.getWordInfo();
            start = wordView.getSelectionStart();
        }
        wordInfo.setAnchorOffset(start);
    }

    /**
     * Full manager set; only installOutlineView bypasses this with installManagers(true).
     */
    private void installDefaultManagers() {
        this.installManagers(false);
    }

    /**
     * Removes the scroll, action, undo, mouse and key managers, the check manager and the English
     * checker. The status manager is not removed here. The cached instances stay in the function
     * table for the next install.
     */
    private void uninstallManagers() {
        wordView.uninstallRSManager();
        wordView.uninstallActionManager();
        wordView.uninstallUndoManager(UndoRegistry.instance.obtainUndoManager(wordView));
		wordView.uninstallMouseManager();
		wordView.uninstallKeyManager();
		wordView.setCheckManager(null);
		wordView.uninstallSpGmChecher(Locale.ENGLISH);

    }

    /**
     * Sets up the normal view. The root of type 10 is reused if registered; otherwise the layout
     * is registered and a new DocumentView is built.
     */
    private void installNormalView() {
        this.installDefaultManagers();
        wordView.setComponentType(0);
        Document2 doc = wordView.getDocument();
        this.setDocumentType(doc, 0);
        ((AttributeStyleManager) doc.getAttributeStyleManager()).setEditorType(0);

        LayoutView lv = (LayoutView) ContentTypeUtil.getManager().getIRoot(doc, 10);
        if (lv == null) {
            ContentTypeUtil.getManager().register(wordView, doc, wordView.getUI().getLayout());
            lv = new DocumentView(wordView.getUI().getLayout());
        }
        WordProcessor wpt = (WordProcessor) ContentTypeUtil.getProcessor(wordView);
        boolean layoutMode = AppSettings.isSpellCheckEnabled();
        DocumentView dv = (DocumentView) lv;
        dv.setViewMode(10);
        // When the settings flag is off, an existing processor triggers a layout reset. When it is
        // on, the layout is kept and the ruler and scroll bars are refreshed after the view is
        // attached.
        if (!layoutMode) {
            if (wpt != null) {
                dv.resetLayout();
            }
        }
        // The root goes into child slot 0 and the registration is updated, so the registered root
        // matches the view just attached.
        wordView.getUI().getLayout().setChildView((byte) 0, lv);
        ContentTypeUtil.getManager().updateRegisterView(wordView, doc, wordView.getUI().getLayout());
        // Shape objects are handed to the layout after the root is attached, so their events reach
        // the active view.
        installShapeObjects(doc);
        if (layoutMode) {
            wordView.getRSManager().refreshRuler();
            wordView.getRSManager().refreshScroll();
            wordView.getRSManager().setCorner("UPPER_LEFT_CORNER");
        }
        // consumeChange both tests for and clears a pending view change, so the refresh happens at
        // most once per change.
        if (wordView.getViewManager().consumeChange()) {
            ControlUtil.updateView(wordView); // choice: updateViewState read as updateView (refresh the word after its view mode changed)
        }
        this.scrollAfterWordInfo(0);
        TrackHandler.addListenerToView(wordView);

    }

    /**
     * Leaves the normal view. The anchor is recorded first. exitHeaderFooterEdit and
     * moveCaretToVisible read the selection start, so they run before clearSelection moves the
     * caret to the visible start. Managers are removed last.
     */
    private void uninstallNormalView() {
        this.updateWordInfo(true);
        this.exitHeaderFooterEdit();
        this.moveCaretToVisible();
        this.clearSelection();
        this.uninstallManagers();
    }

    /**
     * Sets up the web view. The registered root of type 14 is resized and reused, or a new fold
     * view is built, and attached at child slot 1. The ruler is then hidden and the word resized.
     */
    private void installWebView() {
        this.installDefaultManagers();
        wordView.setComponentType(1);
        Document2 doc = wordView.getDocument();
        this.setDocumentType(doc, 1);
        ((AttributeStyleManager) doc.getAttributeStyleManager()).setEditorType(1);

        ParaFoldView pv = (ParaFoldView) ContentTypeUtil.getManager().getIRoot(doc, 14);
        // An existing view is resized before reuse, because its cached size may come from an
        // earlier window size.
        if (pv != null) {
            pv.updateSize();
        }
        if (pv == null) {
            pv = new ParaFoldView(wordView.getDocument(),
                    wordView.getUI().getLayout(),
                    14);
        }
        wordView.getUI().getLayout().setChildView((byte) 1, pv);
        ContentTypeUtil.getManager().register(wordView, doc, wordView.getUI().getLayout());
        ContentTypeUtil.getManager().resetWordSize(wordView, wordView.getWidth(), wordView.getHeight());
        wordView.getRSManager().hideRuler();
        wordView.getRSManager().updateScroll();
        // Flag 1 only toggles word info; this mode does not scroll to the anchor.
        this.scrollAfterWordInfo(1);

    }

    /**
     * Leaves the web view. The anchor is taken from the selection start. When the document length
     * at the selection start is 1 and the processor reports a different view type, the normal-text
     * style is applied at offset 0 before the managers go.
     */
    private void uninstallWebView() {

        this.updateWordInfo(false);
        if (wordView.getDocument().getLength(wordView.getSelectionStart()) == 1) {
            WordProcessor wpt = (WordProcessor) ContentTypeUtil.getProcessor(wordView);
            if (wpt != null && !wpt.isSameViewType()) {
                wordView.stopViewEvent();
                // The previous undo-pause state is saved and restored around the style change, so
                // a caller that had already paused undo stays paused.
                boolean hasUndo = wordView.isPauseUndo();
                wordView.setPauseUndo(true);
                wordView.getCaret().moveTo(0);
                ControlUtil.applyStyle(wordView, ResourceStrings.normalText,
                        wordView.getUndoManager(), "\u6837\u5f0f");
                wordView.setPauseUndo(hasUndo);
                // The action is closed with code 15 after the caret move and style change, while
                // the action manager is still installed; uninstallManagers removes it right after.
                wordView.getActionManager().actionEnd(wordView, 15);
            }
        }

        this.uninstallManagers();
    }

    /**
     * Sets up the outline view with the reduced manager set. Each install builds a new flow view
     * over section 0 rather than looking up a registered one, and it uses child slot 2, the same
     * slot as the page view.
     */
    private void installOutlineView() {
        this.installManagers(true);
        wordView.setComponentType(27);
        Document2 doc = wordView.getDocument();
        this.setDocumentType(doc, 27);
        doc.getAttributeStyleManager().setEditorType(27);

        FlowRootView fv = null;
        fv = new FlowRootView(doc.getSection(0),
                wordView.getUI().getLayout(), doc,
                (short) 1, (short) 0, true);

        wordView.getUI().getLayout().setChildView((byte) 2, fv);
        ContentTypeUtil.getManager().register(wordView, doc, wordView.getUI().getLayout());
        ContentTypeUtil.getManager().resetWordSize(wordView, wordView.getWidth(), wordView.getHeight());

    }

    /**
     * Sets up the touch view. The mouse manager installed with the defaults is replaced by the
     * phone read touch manager. setupMouseManager does nothing for this type, so the touch manager
     * stays.
     */
    private void installTouchView() {
        this.installDefaultManagers();
        wordView.uninstallMouseManager();
        wordView.installMouseManager(getPhoneReadTouchManager());
        wordView.setComponentType(28);
        Document2 doc = wordView.getDocument();
        this.setDocumentType(doc, 28);
        ((AttributeStyleManager) doc.getAttributeStyleManager()).setEditorType(28);
        WordRootView wr = (WordRootView) ContentTypeUtil.getManager().getIRoot(doc, 68);
        // The scroll is reset to the origin before an existing root of type 68 is laid out again,
        // so the relayout starts from the top.
        wordView.scrollTo(0, 0);
        if (wr != null) {
            wr.doLayout();
        }
        if (wr == null) {
            wr = new WordRootView(
                    wordView.getDocument(), wordView.getUI().getLayout(),
                    68);
        }
        // Child slot 9; scrollAfterWordInfo(9) afterwards only toggles word info.
        wordView.getUI().getLayout().setChildView((byte) 9, wr);
        ContentTypeUtil.getManager().register(wordView, doc, wordView.getUI().getLayout());
        wordView.getRSManager().updateScroll();
		WordProcessor wpt = (WordProcessor)ContentTypeUtil.getProcessor(wordView);
		boolean layoutMode = AppSettings.isSpellCheckEnabled();
		if(layoutMode){
            wordView.getRSManager().refreshRuler();
		}
		this.scrollAfterWordInfo(9);
    }

    /**
     * Sets up the page view. The registered root of type 16 is resized and reused, or a new fold
     * view is created, and attached at child slot 2. The ruler is refreshed only when the settings
     * flag is on.
     */
    private void installPageView() {
        this.installDefaultManagers();
        wordView.setComponentType(2);
        Document2 doc = wordView.getDocument();
        this.setDocumentType(doc, 2);
        ((AttributeStyleManager) doc.getAttributeStyleManager()).setEditorType(2);
        ParaFoldView pv = (ParaFoldView) ContentTypeUtil.getManager().getIRoot(doc, 16);
        if (pv != null) {
            pv.updateSize();
        }
        if (pv == null) {
            pv = new ParaFoldView(
                    wordView.getDocument(), wordView.getUI().getLayout(),
                    16);
        }
        wordView.getUI().getLayout().setChildView((byte) 2, pv);
        ContentTypeUtil.getManager().register(wordView, doc, wordView.getUI().getLayout());
        ContentTypeUtil.getManager().resetWordSize(wordView, wordView.getWidth(), wordView.getHeight());
        wordView.getRSManager().updateScroll();
		WordProcessor wpt = (WordProcessor)ContentTypeUtil.getProcessor(wordView);
		boolean layoutMode = AppSettings.isSpellCheckEnabled();
		if(layoutMode){
            wordView.getRSManager().refreshRuler();
		}
		this.scrollAfterWordInfo(2);

    }

    /**
     * The outline view anchors on the selection start; it has no caret or header/footer cleanup.
     */
    private void uninstallOutlineView() {
        this.updateWordInfo(false);

        this.uninstallManagers();
    }

    /**
     * The anchor is taken from the visible area before the managers go.
     */
    private void uninstallPageView() {
        this.updateWordInfo(true);
        this.uninstallManagers();

    }

    /**
     * Same as the page view: visible-area anchor, then the managers are removed.
     */
    private void uninstallTouchView() {
        this.updateWordInfo(true);
        this.uninstallManagers();

    }

    /**
     * Sets up the simple view. The root of type 7 is reused or created as a PictureBullet. The
     * ruler is hidden and scrolling updated before attaching at slot 7; unlike the other modes,
     * the word size is not reset.
     */
    private void installSimpleView() {
        this.installDefaultManagers();
        wordView.setComponentType(23);
        Document2 doc = wordView.getDocument();
        this.setDocumentType(doc, 23);
        ((AttributeStyleManager) doc.getAttributeStyleManager()).setEditorType(23);
        LayoutView pv = (LayoutView) ContentTypeUtil.getManager().getIRoot(doc,
                7);
        if (pv == null) {
            pv = new PictureBullet(wordView.getUI().getLayout(), doc);
        }

        wordView.getRSManager().hideRuler();
        wordView.getRSManager().updateScroll();
        wordView.getUI().getLayout().setChildView((byte) 7, pv);
        ContentTypeUtil.getManager().register(wordView, doc, wordView.getUI().getLayout());

    }

    /**
     * The simple view records no anchor; it only removes the managers.
     */
    private void uninstallSimpleView() {

        this.uninstallManagers();

    }

    /**
     * Sets up the read view. It installs the defaults first, because installManagers turns wheel
     * scrolling and alt selection on; switching them off afterwards is what makes them stay off.
     */
    private void installReadView() {
        WordProcessor wpt = (WordProcessor) ContentTypeUtil.getProcessor(wordView);

        this.installDefaultManagers();
        Document2 doc = wordView.getDocument();
        AttributeStyleManager attr = (AttributeStyleManager) doc.getAttributeStyleManager();
        wordView.setNeedWheelScroll(false);
        wordView.setNeedAltSelect(false);

        wordView.setFactualPage(AttributeStyleManager.isFlagEnabled());
        wordView.setAllowMultipage(attr.isAllowMultipage());
        wordView.setZoomFont(attr.getZoomFont());
        wordView.setComponentType(25);
        this.setDocumentType(doc, 25);
        attr.setEditorType(25);
        // Batching is turned on while the new document attributes, with show-all off, replace the
        // current ones, and then turned off again.
        doc.getSysSheet().setBatching(true);
        SimpleAttributeSet docAttr = new SimpleAttributeSet();
        attr.setDocShowAll(docAttr, false);
        doc.setDocAttributes(docAttr, false);
        doc.getSysSheet().setBatching(false);

        // Each mark type (tab, paragraph, space, hidden, all) is set to 0 for reading.
        wordView.setShowTabMark(0);
        wordView.setShowParaMark(0);
        wordView.setShowSpaceMark(0);
        wordView.setShowHiddenMark(0);
        wordView.setShowAllMark(0);

        wordView.getRSManager().hideRuler();
        wordView.getRSManager().updateScroll();
        if (!wordView.isReadMode()) {
            wordView.setReadMode(true);
        }
        // The root of type 47 is refreshed and reused when registered, otherwise created. It is
        // attached at slot 8 and registered, and the word is resized before the shape objects are
        // installed.
        Object pv = ContentTypeUtil.getManager().getIRoot(doc, 47);

        if (pv != null) {
            ((PageView2) pv).refreshAll(false);
        }
        if (pv == null) {
            pv = new PageView2(wordView.getUI().getLayout());

        }

        wordView.getUI().getLayout().setChildView((byte) 8, (LayoutView) pv);
        ContentTypeUtil.getManager().register(wordView, doc, wordView.getUI().getLayout());
        ContentTypeUtil.getManager().resetWordSize(wordView, wordView.getWidth(), wordView.getHeight());
        this.installShapeObjects(doc);
        // The factual-page bar is opened only when the style manager flag that also drove
        // setFactualPage is set.
        if (AttributeStyleManager.isFlagEnabled()) {
            wordView.getActionManager().barFactualPage(wordView, true);
        }
    }

    /**
     * Leaves the read view. The anchor comes from the selection start. An empty attribute set is
     * written, under batching, in place of the one install wrote. The page view's update is ended,
     * read mode is cleared, and the managers are removed.
     */
    private void uninstallReadView() {
        Document2 doc = wordView.getDocument();

        this.updateWordInfo(false);

        WordProcessor wpt = (WordProcessor) ContentTypeUtil.getProcessor(wordView);

        doc.getSysSheet().setBatching(true);
        SimpleAttributeSet docAttr = new SimpleAttributeSet();
        doc.setDocAttributes(docAttr, false);
        doc.getSysSheet().setBatching(false);
        RootView rv = wordView.getUI().getLayout().getRoot();
        // endUpdate is called only when the attached root really is the type-47 page view, so the
        // cast cannot fail.
        if (rv != null && rv.getType() == 47) {
            ((PageView2) rv).endUpdate();
        }
        if (wordView.isReadMode()) {
            wordView.setReadMode(false);
        }

        this.uninstallManagers();
    }


    /**
     * 设置鼠标管理模式
     */
    private void setupMouse() {
        this.setupMouseManager();
        this.setMouseDefault();
    }

    private void setMouseDefault() {
		wordView.getMouseManager().initPopupMenu((byte) 2);
    }

    /**
     * Creates the action manager once and caches it under its key; later calls return that same
     * instance. getKeyManager, getRSManager, getSecurityCheck and getEngSpGmChecker follow the
     * same pattern.
     */
    private ActionManager getActionManager() {
        Hashtable table = wordView.getFuncTable();
        Object mgr = table.get("WpActionManager");
        if (mgr == null) {
            ActionManager actionManager = new ActionManager();
            table.put("WpActionManager", actionManager);
            return actionManager;
        }
        return (ActionManager) mgr;
    }

    private WpKeyManager getKeyManager() {
        Hashtable table = wordView.getFuncTable();
        Object mgr = table.get("EKeyManager");
        if (mgr == null) {
            WpKeyManager emgr = new WpKeyManager();
            table.put("EKeyManager", emgr);
            return emgr;
        }

        return (WpKeyManager) mgr;
    }

    /**
     * Clears header/footer editing only when the selection start lies in one of the two masks
     * below; any other area leaves the flag unchanged.
     */
    public void exitHeaderFooterEdit() {
        long area = WpTextUtils.getAreaMask(wordView.getSelectionStart());

        // header or footer area
        if (area == 1152921504606846976L || area == 2305843009213693952L) {
            wordView.setHFEditing(false);
        }
    }

    /**
     * Only a selection in one of these two masks moves the caret, to the visible-area offset from
     * getVisibleCaretOffset; all other areas keep the caret.
     */
    private void moveCaretToVisible() {
        long area = WpTextUtils.getAreaMask(wordView.getSelectionStart());
        if (area != 4611686018427387904L
                && area != 3458764513820540928L) {
            return;
        }
        wordView.getCaret().moveTo(this.getVisibleCaretOffset());
    }

    /**
     * 设置鼠标处理器
     */
    public void setupMouseManager() {
        if (this.viewType == 0) {
            wordView.getMouseManager().installMouseHandler((byte) 2);
            wordView.getMouseManager().onStateChanged((byte) 2);
            wordView.getMouseManager().onCursorChanged((byte) 2);
        } else if (this.viewType == 1) {
            wordView.getMouseManager().installMouseHandler((byte) 3);
            wordView.getMouseManager().onStateChanged((byte) 3);
            wordView.getMouseManager().onCursorChanged((byte) 3);
        } else if (this.viewType == 2
                || this.viewType == 27) {
            wordView.getMouseManager().installMouseHandler((byte) 13);
            wordView.getMouseManager().onStateChanged((byte) 13);
            wordView.getMouseManager().onCursorChanged((byte) 13);
        } else if (this.viewType == 25) {
            wordView.getMouseManager().installMouseHandler((byte) 15);
        }

    }

    /**
     * Passes each text object's solid object to the layout's event handler. A null list, null
     * entries and entries without a solid object are skipped. Called by the normal and read views.
     */
    protected void installShapeObjects(Document2 doc) {

        TextObject[] list = WPShapeUtil.getAllTextObjects(doc);
        if (list != null) {
            for (int i = 0, cnt = list.length; i < cnt; i++) {
                if (list[i] != null) {
                    if (list[i].getSolidObject() != null) {
                        wordView.getUI().getLayout().handleEvent(list[i].getSolidObject()); // choice: the layout registers a text object's shape under handleEvent, as TextObject does for getSolidObject()
                    }
                }
            }
        }
    }


    /**
     * Casts to WPDocument, so any other document class throws ClassCastException. Callers pass the
     * same value they give setComponentType and setEditorType.
     */
    protected void setDocumentType(Document2 doc, int type) {
        ((WPDocument) doc).setContentType(type); // choice: the view type is the editor (content) type the callers also give setComponentType and setEditorType

    }


    /**
     * Registers the control as its own layout listener. install calls this last, and uninstall
     * removes it through resetWordAttrs before any per-mode teardown.
     */
    protected void updateWordAttrs(STWord control, ViewTarget view) {

        ViewUtil.addLayoutListener(control, control); // joined: the word (a ViewTarget whose begin/endLayout and layoutChanged fill isOffFinishLayout and getCurrentLayoutEvent) is registered on its root at install, removed at uninstall
    }


    /**
     * Public access to the cached scroll manager. The per-mode install methods call this through
     * wordView.getRSManager() after installManagers has put it on the control.
     */
    public WordScrollManager getRSManager() {
        Hashtable table = this.wordView.getFuncTable();
        Object mgr = table.get("RSManager");

        if (mgr == null) {
            WordScrollManager wmgr = new WordScrollManager(wordView);
            table.put("RSManager", wmgr);
            return wmgr;
        } else {
            return (WordScrollManager) mgr;
        }
    }


    /**
     * Removes the listener added by updateWordAttrs.
     */
    protected void resetWordAttrs(STWord control, ViewTarget view) {


        ViewUtil.removeLayoutListener(control, control); // joined: the pair of addLayoutListener in updateWordAttrs


    }

    protected WordDeleteChecker getSecurityCheck() {
        Hashtable table = wordView.getFuncTable();
        Object mgr = table.get("SecurityCheck");
        if (mgr == null) {
            WordDeleteChecker checker = new WordDeleteChecker(wordView);
            table.put("SecurityCheck", checker);
            return checker;
        }
        return (WordDeleteChecker) mgr;
    }

    /**
     * Builds a new shape view on each call; unlike the managers, it is not cached.
     */
    @Override
	public ViewController creatShapeView(
            STWord control, EditorController shape) {
        return new WPShapeView(control, shape);
    }

    /**
     * startChecker runs only when the checker is first created. Later calls return the cached
     * instance without starting it again.
     */
    protected EngSpGmChecker getEngSpGmChecker() {
        Hashtable tab = wordView.getFuncTable();
        Object mgr = tab.get("EngSpGmChecker");
        if (mgr == null) {
            EngSpGmChecker cr = new EngSpGmChecker(wordView);
            cr.startChecker();
            tab.put("EngSpGmChecker", cr);
            return cr;
        } else {
            return (EngSpGmChecker) mgr;
        }

    }

    /**
     * Releases the MVInfo and drops the control reference. Any later install, uninstall or
     * setMouseTypeInfo call would throw a NullPointerException.
     */
    @Override
    public void dispose() {
        if (this.mvInfo != null) {
            this.mvInfo.dispose(); // choice: MVInfo releases its view and buffers in dispose
            this.mvInfo = null;
        }
        wordView = null;
    }

    /**
     * Creates the MVInfo on first call and keeps it in the field, so the local mvInfo in
     * setMouseTypeInfo and this.mvInfo are the same object.
     */
    @Override
    public MVInfo getMVInfo() {
        if (this.mvInfo == null) {
            this.mvInfo = new MVInfo(wordView);
        }
        return this.mvInfo;
    }

    @Override
    public int getType() {
        return this.viewType;
    }

    /**
     * Mouse setup runs after the per-mode install, so it configures whichever mouse manager that
     * mode left in place, such as the touch manager for type 28.
     */
    @Override
    public void install() {
        if (this.viewType == 0) {
            this.installNormalView();
        } else if (this.viewType == 1) {
            this.installWebView();
        } else if (this.viewType == 23) {
            this.installSimpleView();
        } else if (this.viewType == 27) {
            this.installOutlineView();
        } else if (this.viewType == 2) {
            this.installPageView();
        } else if (this.viewType == 25) {
            this.installReadView();
        } else if (this.viewType == 28) {
            this.installTouchView();
        }

        this.setupMouse();
        this.updateWordAttrs(wordView, wordView);
    }

    /**
     * 计算鼠标扩展属性
     */
    @Override
	public void setMouseTypeInfo(ac point) {
        STWord wordView = this.wordView;
        // Without a view state the method returns before touching MVInfo, so the previous state
        // stays.
        if (wordView.getViewState() == null)
            return;

        MVInfo mvInfo = this.getMVInfo();
        Document2 doc = this.wordView.getDocument();
        AttributeStyleManager attrManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        long hitOffset = mvInfo.getCurrentOffset(false); // choice: the hit test at the press point (solid objects included)
        long offset = mvInfo.getMouseOffset(false);
        boolean textFrame = mvInfo.getBias();
        float zoom = wordView.getZoom();
        // x and y are in model units; point.x = 300 at zoom 1.5 gives x = 200. Only the
        // line-rectangle lookup uses them; the other tests use the raw point.
        float x = point.x / zoom;
        float y = point.y / zoom;
        int area = ControlUtil.getAreaType(offset);
        long o_selStart = wordView.getSelectionStart();
        int o_area = ControlUtil.getAreaType(o_selStart);
        // In a gap between pages, a point on an axis (x or y equal to 0) sets state 9 only when
        // the mouse type is 72, and checking continues. Otherwise, in read mode with view state
        // type 0 and preview type 0, state 9 is set and the method returns.
        if (ViewUtil.hitTestPage(wordView, point.x, point.y)) { // choice: the ViewUtil test of this (STWord, zoomed x, y) form, uncalled elsewhere: true when the point lies in no page but in the gap between pages
            if (point.x == 0 || point.y == 0) {
                if (mvInfo.getMouseType() == 72) {
                    mvInfo.setState(9);
                }
            } else {
                if (wordView.isReadMode()) {
                    boolean readLayer = wordView.getViewState().getType() == 0
                            && wordView.getPreviewType() == 0;
                    if (readLayer) {
                        mvInfo.setState(9);
                        return;
                    }
                }
            }
        }

        // A view that is neither editable nor edit-selectable gets state -1 and nothing else.
        if (!wordView.isEditable() && !wordView.isEdit_Selectable()) {
            mvInfo.setState(-1);
            return;
        }

        int cursorType = -1;
        // The table cursor is checked only when the document has tables. An active table state
        // takes the mouse state type. Otherwise, outside edit mode 2, the point is converted and
        // the table cursor is looked up.
        boolean ftHitable = AttrApplier.hasTables(doc);
        if (ftHitable && wordView.getFTState().isActive()) {
            cursorType = wordView.getMouseManager().getMouseInfo().getState().getType(); // choice: the mouse state type, as WPTouchController reads it
        } else if (ftHitable && wordView.getMediator().getView().getEditMode() != 2) {
            FTControlUtil.convertPoint(point.x, point.y, wordView.getFTState().getPoint(), zoom);
            cursorType = FTControlUtil.getFTMouseType(wordView, wordView.getFTState().getPoint(), wordView.getFTState());
        }

        // Without edit permission, table cursors 22 and 23 are replaced by getItalicFlag. Its 0 or
        // 71 is not -1, so that value becomes the final state.
        if (!ProtectionUtil.checkEditPermission(wordView, false)
                && (cursorType == 22 || cursorType == 23)) {
            cursorType = getItalicFlag(offset, doc);
        }

        if (cursorType != -1) {
            mvInfo.setState(cursorType);
            return;
        }

        // Defaults for the rest of the checks. A negative offset stops here with state -1 and not
        // handled.
        mvInfo.setState(-1);
        mvInfo.setHandled(false);
        if (offset < 0)
            return;
        if (ContentTypeUtil.isObjectAt(wordView, hitOffset)) {
            mvInfo.setState(9);
            return;
        }
        // For component types 0, 25 and 5, the rectangle at the model point is scaled back by
        // zoom. Example: rect.a = 50 at zoom 2 gives x1 = 100, so point.a() = 80 falls left of it.
        if (wordView.getComponentType() == 0
                || wordView.getComponentType() == 25
                || wordView.getComponentType() == 5) {
            ae rect = ViewUtil.getRectAtPointScaled(x, y, new ae(), wordView, 1.0F);
            if (rect == null) return;
            int x1 = (int) (rect.a * zoom);
            int y1 = (int) (rect.b * zoom);
            int w = (int) (rect.c * zoom);
            int h = (int) (rect.d * zoom);
            if (point.b() < y1 || point.b() > y1 + h) {
                mvInfo.setState(9);
                return;
            }
            // Left of the rectangle gives 47 and right gives 48, but both give 37 while the
            // current selection is in area type 1 or 2.
            if (point.a() < x1) {
                if (o_area == 1 || o_area == 2) {
                    mvInfo.setState(37);
                } else {
                    mvInfo.setState(47);
                }
                return;
            } else if (point.a() > x1 + w) {
                if (o_area == 1 || o_area == 2) {
                    mvInfo.setState(37);
                } else {
                    mvInfo.setState(48);
                }

                return;
            }
            // While an object is selected (area type 5) in edit mode 1, the area of the object
            // being edited replaces the selection area for the checks below.
            if (o_area == 5) {
                EditableObject edObj = null;
                if (wordView.getMediator().getView().getEditMode() == 1)
                    edObj = wordView.getMediator().getView().getEditObject();
                if (edObj != null) {
                    long ofs = WPShapeUtil.getShapeOffset(doc, edObj);
                    o_area = ControlUtil.getAreaType(ofs);
                }
            }
            // Moving between zones: from a selection outside area types 1 and 2, a pointer on type
            // 1 gives 5 and on type 2 gives 6. From inside them, a pointer outside types 1, 2 and
            // 5 gives 50 when header/footer editing is on and columns are not LR, else 37.
            if (o_area != 1 && o_area != 2) {
                if (area == 1 || area == 2) {
                    mvInfo.setState(area == 1 ? 5 : 6);
                    return;
                }
            } else if (area != 1 && area != 2 && area != 5) {
                boolean isLRColumn = wordView.getUI().getLayout().isLRColumn();
                if (wordView.getHFEditing() && !isLRColumn) {
                    mvInfo.setState(50);
                } else {
                    mvInfo.setState(37);
                }
                return;

            }
            // A revision balloon under the point, other than types 1 and 2, gives state 78.
            Balloon rvBall = TrackHandler.getRvBallByPointExceptInorRe(wordView, point);
            if (rvBall != null && rvBall.getBalloonType() != 1 && rvBall.getBalloonType() != 2) {
                mvInfo.setState(78);
                return;
            }

        } else if (wordView.getComponentType() == 1) {
            ParaFoldView view = (ParaFoldView) ContentTypeUtil.getManager().getIRoot(wordView.getDocument(), 16); // choice: the registered root view of type 16 (twin: installPageView's getIRoot(doc, 16))

            if (view.hitTest(point)) {
                mvInfo.setState(11);
                return;
            }
        }
        Paragraph hfPara;
        // Area type 1 takes the paragraph from getHeader, type 2 from getFooter, and any other
        // area leaves hfPara null.
        if (area != 1 && area != 2) {
            hfPara = null;
        } else if (area == 1) {
            hfPara = doc.getHeader(offset);
        } else {
            hfPara = doc.getFooter(offset);
        }
        Paragraph p = AttrApplier.getParagraph(wordView, offset, true);
        int boxType;
        // set when a vertical table cell holds horizontal text
        boolean horizontalPara;
        // boxType is the table text direction when the offset is in a table. For directions other
        // than 0 and 4, horizontalPara is true when the paragraph's own direction is 0 or 4.
        // Outside tables the paragraph's direction is used, taken from getParagraph0 when the view
        // at the offset has type 66.
        if (hfPara != null) {
            final byte textBoxType = FTControlUtil.getTableTextDirection(wordView, offset);
            if (textBoxType != -1) {
                if (textBoxType != 0 && textBoxType != 4) {
                    int textDirection = attrManager.getTextDirection(hfPara);
                    horizontalPara = textDirection == 0 || textDirection == 4;
                } else {
                    horizontalPara = false;
                }
                boxType = textBoxType;
            } else {
                final LayoutView iview = ViewUtil.getViewAtOffset(wordView, offset, false);
                if (iview != null && iview.getType() == 66) {
                    hfPara = doc.getParagraph0(offset);
                }
                boxType = attrManager.getTextDirection(hfPara);
                horizontalPara = false;
            }
        } else if (p == null) {
            boxType = 0;
            horizontalPara = false;
        } else {
            // Without tables boxType starts at -1, so the paragraph-direction branch below always
            // runs.
            if (ftHitable) {
                boxType = FTControlUtil.getTableTextDirection(wordView, offset);
            } else {
                boxType = -1;
            }
            if (boxType != -1) {
                if (boxType != 0 && boxType != 4) {
                    int textDirection = attrManager.getTextDirection(p);
                    horizontalPara = textDirection == 0 || textDirection == 4;
                } else {
                    horizontalPara = false;
                }
            } else {
                final LayoutView iview = ViewUtil.getViewAtOffset(wordView, offset, false);
                if (iview == null || iview.getType() != 66) {
                    boxType = attrManager.getTextDirection(p);
                } else {
                    hfPara = doc.getParagraph0(offset);
                    boxType = attrManager.getTextDirection(hfPara);
                }
                horizontalPara = false;
            }
        }
        ParagraphView pv = ViewUtil.getParagraphViewAt(wordView, offset, false);
        EditorControl ctrl = wordView.getCaret();

        // Component types 1 and 2, or an annotation found at the offset in its paragraph view,
        // force boxType to 0, which takes the horizontal edge tests.
        boxType = wordView.getComponentType() != 1 && wordView.getComponentType() != 2
                && ((pv == null) || (RevisionLayoutHelper.getInstance().findAnnotationAt(pv, offset, ((WPCaretControl) ctrl).isBalloonLock()) == null)) // choice: the caret-zone gate findAnnotationAt takes, as ActionManager, ViewUtil and RevisionLayoutHelper pass it
                ? boxType : 0;
        // TEMP_RECT is zeroed and then filled with the line bounds by getLineView. A missing line
        // view or paragraph returns with state -1.
        TEMP_RECT.setBounds(0,0,0,0);
        final LayoutView iview = AttrApplier.getLineView(wordView, offset, mvInfo.getBias(), TEMP_RECT, boxType, TEMP_RECT, point);
        if (iview == null) {
            return;
        }
        final Paragraph _para = doc.getParagraph(iview.getStartOffset(doc));
        if (_para == null) {
            return;
        }
        AttributeSet2 attr = _para.getAttributes();
        boolean isLTR = ((AttributeStyleManager) doc.getAttributeStyleManager()).getDirection(attr) == 0;
        // Vertical box types start at state 14 unless a comment object lies under the point. Edge
        // tests use a 5-pixel margin: with TEMP_RECT.x = 40, a left-to-right paragraph gives state
        // 2 only for point.a() < 35.
        if (boxType != 0
                && boxType != 4) {
            boolean isShapeSel = ControlUtil.getAreaType(o_selStart) == 5;
            if (FUtilities.hasComments(doc, 0) &&
                    ((CommentHandler) doc.getHandler(3)).getCommentSolidObejct(wordView, point.x, point.y) != null) {
                mvInfo.setState(getItalicFlag(offset, doc));
                return;
            }
            mvInfo.setState(14);
            if (horizontalPara) {
                if (isLTR) {
                    if (point.a() < TEMP_RECT.x - 5) {
                        mvInfo.setState(2);
                        mvInfo.setHandled(true);
                        return;
                    }
                } else {
                    if (point.a() > TEMP_RECT.x + TEMP_RECT.width + 5) {
                        mvInfo.setState(4);
                        mvInfo.setHandled(true);
                        return;
                    }
                }
            } else if (!isShapeSel) {
                if (boxType == 2) {
                    if (isLTR) {
                        if (point.b() > TEMP_RECT.y + TEMP_RECT.height
                                + 5) {
                            mvInfo.setState(2);
                            mvInfo.setHandled(true);
                            return;
                        }
                    } else if (point.b() < TEMP_RECT.y - 5) {
                        mvInfo.setState(2);
                        mvInfo.setHandled(true);
                        return;
                    }
                } else {
                    if (!isLTR) {
                        if (point.b() > TEMP_RECT.y + TEMP_RECT.height
                                + 5) {
                            mvInfo.setState(2);
                            mvInfo.setHandled(true);
                            return;
                        }
                    } else if (point.b() < TEMP_RECT.y - 5) {
                        mvInfo.setState(2);
                        mvInfo.setHandled(true);
                        return;
                    }
                }
            }
        } else {
            // Horizontal lines start at the getItalicFlag state. A left-margin hit gives 2 only
            // when no annotation is found at the offset; right-to-left text gives 4 past the right
            // edge plus 5.
            mvInfo.setState(getItalicFlag(offset, doc));
            if (isLTR) {
                if (point.a() < TEMP_RECT.x - 5) {
                    if (RevisionLayoutHelper.getInstance().findAnnotationAt(pv, offset, false) == null) {
                        mvInfo.setState(2);
                        mvInfo.setHandled(true);
                        return;
                    }
                }
            } else {
                if (point.a() > TEMP_RECT.x + TEMP_RECT.width + 5) {
                    mvInfo.setState(4);
                    mvInfo.setHandled(true);
                    return;
                }
            }

        }

        // Any format painter mode other than 0 overrides everything below with state 46.
        if (wordView.getMediator().getFormatPainterMode() != 0) {
            mvInfo.setState(46);
            mvInfo.setHandled(true);
            return;
        }

        // A hyperlink gives 10. A cross-reference gives 41 only when the document has fields and
        // the field handler can go to the target at the offset.
        if (ControlUtil.isOnHyperlink(wordView, offset, point)) {
            mvInfo.setState(10);
            mvInfo.setHandled(true);
        } else if (FUtilities.hasField(doc) && ((FieldHandler) doc.getHandler(4)).canGotoAim(offset) &&
                ControlUtil.isOnCrossReference(wordView, offset, point)) {
            mvInfo.setState(41);
            mvInfo.setHandled(true);
        } else {
            // With focus, table drag side 0 or 1 gives 68 or 69 for vertical boxes, and 7 or 8
            // otherwise.
            int toNext = ControlUtil.getTableDragSide(wordView, offset, point);
            if (wordView.hasFocus() && (toNext == 0 || toNext == 1)) {
                mvInfo.setState((boxType != 0 && boxType != 4) ?
                        ((toNext == 0) ? 68 : 69) : ((toNext == 0) ? 7 : 8));
                mvInfo.setHandled(true);
                return;
            }

            int selStyle = 0;
            // A positive selection style marks the result handled; style 1 sets key code 95 and
            // style 2 sets 96. Component types without selection-style support keep 0.
            if (ControlUtil.supportsSelectionStyle(wordView.getComponentType())) {
                selStyle = ControlUtil.getSelectionStyle(wordView, offset, point, boxType, false, textFrame);
                if (selStyle > 0) {
                    if (selStyle == 1) {
                        this.mvInfo.setKeyCode(95);
                    } else if (selStyle == 2) {
                        this.mvInfo.setKeyCode(96);
                    }
                    mvInfo.setHandled(true);
                    return;
                }
            } else {
                selStyle = 0;
            }

            // The drag area gives state 1. Key code 97 is set only when no selection style
            // applies. Without a solid object under the point the method returns; with one it goes
            // on to the word-info checks.
            if (ControlUtil.isOnDragArea(wordView, offset, point, boxType, textFrame)) {
                this.mvInfo.setState(1);
                mvInfo.setHandled(true);
                if (selStyle == 0) {
                    this.mvInfo.setKeyCode(97);
                }
                EditableObject o = WPShapeUtil.getSolidObjectByPoint(wordView, point);
                if (o == null) {
                    return;
                }
            } else if (selStyle == 0) {
                this.mvInfo.setKeyCode(97);
            }

            // Word info in a positive state gives 66 (vertical) or 44. Otherwise the layout flag
            // gives 67 or 45, and an expand button gives 64 or 40.
            if (wordView.getWordInfo().getState() > 0) {
                mvInfo.setState((boxType != 0 && boxType != 4) ?
                        66 : 44);
                mvInfo.setHandled(true);
                return;
            } else {
                if (WPLayoutControl.isFlagEnabled()) {
                    mvInfo.setState((boxType != 0 && boxType != 4) ?
                            67 : 45);
                    mvInfo.setHandled(true);
                    return;
                } else if (ControlUtil.isOnExpandButton(wordView, offset, point)) {
                    mvInfo.setState((boxType != 0 && boxType != 4) ?
                            64 : 40);
                    mvInfo.setHandled(true);
                    return;
                }
            }

            if (wordView.getComponentType() == 0) {
                mvInfo.isHandled();
            }

            // Key code 97 is set when the result is handled with no object under the point, or
            // when the object there has layout type 4.
            EditableObject o = WPShapeUtil.getSolidObjectByPoint(wordView, point);
            if ((mvInfo.isHandled() && o == null)
                    || (o != null && o.getLayoutType() == 4)) {
                mvInfo.setKeyCode(97);
            }
        }
    }

    /**
     * The layout listener is removed before the per-mode teardown. View types that install does
     * not handle only remove the listener.
     */
    @Override
    public void uninstall() {
        this.resetWordAttrs(wordView, wordView);

        if (this.viewType == 0) {
            this.uninstallNormalView();
        } else if (this.viewType == 1) {
            this.uninstallWebView();
        } else if (this.viewType == 23) {
            this.uninstallSimpleView();
        } else if (this.viewType == 2) {
            this.uninstallPageView();
        } else if (this.viewType == 27) {
            this.uninstallOutlineView();
        } else if (this.viewType == 25) {
            this.uninstallReadView();
        } else if (this.viewType == 28) {
            this.uninstallTouchView();
        }


    }

}
