/*
 * Acts as the Android pane that hosts one presentation: it binds a PresentationModel to a
 * PresentationController, an outline text editor, a notes editor, a page undo manager and a child
 * OutlineView, then answers the application's integer-coded queries and commands. The record-based
 * constructor runs setDocument, which loads or creates the model, then calls initOutlineEditor,
 * which wires the outline access objects and finally adds the normal view. The focused pane is
 * kept as an integer code in currentFocusView, and most command routing (active editor, zoom,
 * editability) branches on it. Slide shows start in startShow2 through an AnimaticController,
 * which is swapped with savedProjector, and through the static SlideShowManager and slideShow
 * shared by every instance. dispose reverses the wiring and clears that static state.
 */
package emo.presentation.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrotro.ui.cmcc.CopyPasteDialog;

import app.ui.widget.ViewState;
import emo.style2.ColorScheme;
import emo.chart.control.ChartCommage;
import emo.chart.control.ChartControl;
import emo.chart.control.VChart;
import emo.chart.control.VTitle;
import emo.commonkit.ShapeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import app.doors.Host;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.api.CompatibilityInfo;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.i.view.event.SelectionEvent;
import emo.i.view.event.SelectionListener;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.ShapeDrawer;
import emo.graphics.control.TextMarginUtil;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableBorderHelper;
import emo.layout.ColorHelper;
import app.shape.edit.LayoutHelper;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.YozoApplication;
import emo.pg.animatic.AnimaticController;
import emo.pg.animatic.SlideShowManager;
import emo.pg.animatic.SlideView;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.ptext.DefaultText;
import emo.pg.ptext.PGViewState;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.POutlineAccess;
import emo.pg.ptext.POutlineSecede;
import emo.pg.ptext.PTextTracker;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.PageUndoManager;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.zoom.ZoomData2;
import emo.system.link.ClipBoard;
import app.wp.control.ActionManager;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.TextObject;
import app.wp.control.WordProcessor;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.list.ListSelectionUtil;

import java.util.Timer;

/**
 * Registered with the model as a SelectionListener in setDocument, so modelChanged receives slide
 * and model events, and exposed to the application through the ApplicationPane query methods.
 */
public final class PresentationView extends LinearLayout implements SelectionListener, ApplicationPane {
    /**
     * 当前出于焦点的视图
     */
    private int currentFocusView = 2;

    /**
     * Static, so it is shared by every PresentationView: startShow2 assigns it,
     * getApplicationInfo(53) and isProjecting read it, and dispose releases and clears it.
     */
    public static SlideView slideShow;

    private OutlineView normalView;

    /**
     * Created lazily by getUndoManager; dispose clears and detaches it before dropping the
     * reference.
     */
    private PageUndoManager undoManager;
    /**
     * Created lazily by getManager; actionEvent reads the field directly, so getManager must have
     * run before actions are dispatched.
     */
    private PgEditController manager;

    private PresentationModel presentation;
    /**
     * Either reused from the model through getSpanX when the model already has a controller, or
     * created in setDocument.
     */
    private PresentationController mediator;

    private POutlineAccess outlineAccess;
    private boolean updatedSorterView;

    private STWord selectionWord;
    private int caretIndex = -10;
    private int caretPosition = -10;
    private int defaultNumber = 32;

    //--status flags--
    private boolean masterPaste;
    /**
     * Set to false whenever a notes pane is built or an existing model is attached, and exposed
     * through isFakeTextUsed and setUseFakeText.
     */
    private boolean useFakeText;

    //--passive views--
    private STWord outlinePane;
    private STWord notePane;
    /**
     * Built on first use by getRedoAction; command 263 stores its event here.
     */
    private EventHolder redoAction;

    /**
     * Only written here, by setNormalviewHasFocus, which restoreEditFocus calls with 2.
     */
    private int normalViewHasFocus = 2;

    private int playType;
    emo.pg.animatic.AnimaticController pj;

    /**
     * Builds the outline editor with view type 8, plus a notes word when notes are not disabled,
     * and gives the model a new controller when getSpanX reports none. It does not call
     * initOutlineEditor, so the outline access wiring and the normal view are not set up on this
     * path.
     */
    public PresentationView(PresentationModel presentation) {
        super(MainTool.getContext());
        ClipBoard.init(getContext());
        this.presentation = presentation;

        if (outlinePane == null) {
            outlinePane = new STWord(MainTool.getContext(), presentation.getDocument2(), 8);
        }
        // ColorHelper.notesDisabled is a static switch, so when it is set no notes pane exists and
        // getNotePane keeps returning null.
        if (notePane == null && !ColorHelper.notesDisabled ) {
            useFakeText = false;
            notePane = ControlUtil.createWord(this.presentation.getModel());
            PUtilities.firstNote(this.presentation, notePane);
        }
        if (presentation.getSpanX()==null){
            presentation.setViewController(new PresentationController(presentation));
        }
    }

    /**
     * The host must be a DoorsRecord, otherwise the cast fails; all model setup then happens in
     * setDocument.
     */
    public PresentationView(Object host) {
        super(MainTool.getContext());
        ClipBoard.init(getContext());
        this.setDocument((DoorsRecord)host);
    }

    /**
     * Reads the model stored in the record under keys 100 and 0, creating a fresh one when absent.
     * All setup runs with the record in batching mode, and the finally block turns batching off
     * even if setup throws.
     */
    private void setDocument(DoorsRecord model){
        presentation = (PresentationModel) model.getObject(100, 0);
        model.setBatching(true);
        try {
            // A record without a model gets a new PresentationModel bound to the record as its
            // Host, a new controller and an initialized empty document.
            if (presentation == null) {
                presentation = new PresentationModel((Host) model);
                mediator = new PresentationController(presentation);
                presentation.setPageView(this);
                presentation.initNewDocument();
            } else {
                presentation.setPageView(this);
                useFakeText = false;
                // A model that already has a controller reuses it and restores its state;
                // otherwise a new controller is built and the record is attached as host.
                if (presentation.hasController()) {
                    mediator = presentation.getSpanX();
                    presentation.restoreController();
                } else {
                    mediator = new PresentationController(presentation);
                    presentation.attachHost((Host) model);
                    // Legacy-mode records with no slides are repaired here: non-title placeholders
                    // on the masters are flagged, then a first slide is inserted and laid out.
                    if (model.getHeader().getConfig().legacyMode) {
                        MasterPage mp = presentation.getMasterAt(0);
                        if (presentation.getSlideCount() == 0) {
                            // The loop bound comes from getSlideIdCount and is used to index the
                            // masters.
                            int masterCount = presentation.getSlideIdCount();
                            for (int i = 0; i < masterCount; i++) {
                                mp = presentation.getMasterAt(i);
                                int count = mp.getElementCount();
                                for (int j = 0; j < count; j++) {
                                    EditableObject shape = mp.getElement(j);
                                    int type = shape.getPlaceholderType();
                                    // flag every shape whose placeholder type is not 1, 2, 3 or 10 (master title, body, centre title, subtitle)
                                    if (type != 3 && type != 10
                                            && type != 1
                                            && type != 2) {
                                        shape.setFlagged(true);
                                    }
                                }
                            }
                            // The inserted slide goes to index 0 and takes master 0's layout
                            // source, falling back to master 0 itself when it has none.
                            Slide slide = new Slide();
                            presentation.insertSlide(0, slide);
                            mp = presentation.getMasterAt(0);
                            slide.setLayout(mp.getLayoutSource() != null ? mp.getLayoutSource() : mp);
                            slide.indexOfLayout(0, 0, true);
                        }
                    }
                }
            }
            // Shapes are refreshed only for models not yet initialized, so reloading an existing
            // model does not rebuild them.
            if (!presentation.isInitialized()) {
                SlideHelper.refreshShapes(presentation);
            }
            presentation.addSelectionListener(this);
            // Must run after the listener is registered and while batching is on; it builds the
            // outline editor and the normal view.
            initOutlineEditor();
        } finally {
            model.setBatching(false);
        }
        // Runs after batching ends, and is skipped if setup threw, so the main app learns whether
        // any slide exists only after a successful load.
        MainApp.getInstance().hasSlide(presentation.getSlideCount() > 0);
    }

    /**
     * Drops the projector only when it has stopped and either the slides changed or it holds a
     * single slide; back() is called first so the controller can return from the show before the
     * reference is lost.
     */
    private void releaseProjector(boolean slideHasChanged) {
        if (projector != null && projector.isStopped()
                && (slideHasChanged || projector.getSlideCount()==1)) {
            projector.back();
            projector = null;
        }
    }

    /**
     * 反选对象组中的所有对象。
     * */
    private void deselectObjects(EditableObject[] objects) {
        // A null selection array is accepted and simply ignored.
        if (objects == null) {
            return;
        }
        for (EditableObject editableObject : objects) {
            // Only selected objects are touched, so objects already unselected receive no
            // setSelected call.
            if (editableObject != null && editableObject.isSelected()) {
                editableObject.setSelected(false);
            }
        }
    }

    /**
     * Static, so one paste-source dialog is tracked across all views; closeCopyPasteDialog and
     * dispose clear it.
     */
    public static CopyPasteDialog copyPasteDialog;
    private static SlideShowManager slideShowManager;

    /**
     * Lazily creates the single manager shared by all views; dispose sets it back to null once it
     * holds no shows.
     */
    public static SlideShowManager getSlideShowManager() {
        if(slideShowManager == null)
            slideShowManager = new SlideShowManager();
        return slideShowManager;
    }

    /**
     * 关闭粘贴来源，如果非空
     */
    public static void closeCopyPasteDialog() {
        // Acts only while the dialog is showing; a dialog that is already hidden keeps its static
        // reference until dispose.
        if (copyPasteDialog != null && copyPasteDialog.isShowing()) {
            copyPasteDialog = null;
            CopyPasteDialog.closeCopyPasteInstance();
        }
    }


    /**
     * Adds the OutlineView child once, filling the whole layout; later calls find it non-null and
     * do nothing. The auto-shape manager is put in mode 1 only when an outline pane exists.
     */
    private void ensureNormalView() {
        if(normalView == null){
            normalView = new OutlineView(getContext(), this);
            addView(normalView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if(getOutlinePane()!=null) MainApp.getInstance().getMainControl().getAutoShapeManager().setMode(1);
        }
    }

    /**
     * Called to do initialization work specific to the text pane.
     */
    private void initOutlineEditor() {
        // The full wiring runs only when no outline pane exists yet. The host constructor reaches
        // this with outlinePane null, while the model constructor creates the pane up front and
        // never calls this method.
        if (outlinePane == null) {
            outlinePane = new EWord(presentation.getDocument2(), 8);
            Document2 doc = presentation.getDocument2();

            // The same POutlineAccess serves as caret listener, document tracker (kind 1) and
            // document listener, so outline edits, caret moves and document changes all reach one
            // object.
            outlineAccess = new POutlineAccess(doc);
            presentation.attachOutlineAccess(outlineAccess);

            outlinePane.addCaretListener(outlineAccess);
            doc.addDocTracker(outlineAccess, (byte) 1);
            doc.addDocTracker(new POutlineSecede(doc), (byte) 18);
            doc.addDocumentListener(outlineAccess);

            // Editor 10 and the outline document are synchronized in both directions so edits in
            // either appear in the other; dispose later releases editors 10 and 14 by the same
            // ids.
            STWord view = ContentTypeUtil.getManager().getTextEditor(presentation.getModel(), 10);
            doc.loginSynch(view.getDocument());
            view.getDocument().loginSynch(doc);
            view.addCaretListener(outlineAccess);
            //备注
            STWord noteEditor = ContentTypeUtil.getManager().getTextEditor(presentation.getModel(), 14);
            noteEditor.addCaretListener(outlineAccess);

            // The notes editor's document gets its own PTextTracker at tracker kind 1.
            noteEditor.getDocument().addDocTracker(new PTextTracker(noteEditor.getDocument(), 0),
                    (byte) 1);
            //大纲
            outlinePane.setViewState(new PGViewState(outlinePane, 8));
            outlinePane.installUndoManager(getUndoManager());

            // The stored zoom is kept as a percentage, so an outline zoom of 0.75 compares as 75;
            // when the model holds, say, 100, a ZoomData2 of 100 is applied to the outline pane.
            if (presentation.getCharSpacing() != (int) (outlinePane.getZoom() * 100.0F)) {
                ZoomData2 mzd = new ZoomData2();
                mzd.setValue((short) presentation.getCharSpacing());
                ContentTypeUtil.getManager().setCurrentViewZoomData(outlinePane, mzd, false);
            }
        }

        presentation.getViewMode();
        //初始化的时候默认进入 普通视图
        currentFocusView = 2;
        presentation.setCurrentIndex(0);
        ensureNormalView();
    }

    /** 发送命令 */
    public Object dispatchCommand(int cmd, Object arg) {
        // Integer-coded commands, also reachable through getApplicationInfo with ids 257 to 263;
        // unknown ids, including 262, fall to default and return null.
        switch (cmd) {
            // Clears all undo history first, then removes bullet numbers no longer used and
            // re-renders.
            case 257:
                getUndoManager().discardAllEdits();
                PModelUtil.clearUnusedBulletNumber(getPresentation());
                getPresentation().refreshRenderer();
                return null;
            case 258: {
                Object[] objs = (Object[]) arg;
                return null;
            }
            // Returns the text editor of the focused pane: the outline for focus 1, the notes pane
            // for 3, and for 2, 5, 7, 8 or 9 the controller view's editor, but only when that
            // editor is an STWord. Any other focus yields null.
            case 259: {
                int focusView = getCurrentFocusView();
                if (focusView == 1) {
                    return getOutlinePane();
                }
                if (focusView == 3) {
                    return getNotePane();
                }
                if ((focusView == 2 || focusView == 5 || focusView == 8
                        || focusView == 7 || focusView == 9) && getMediator() != null
                        && getMediator().getView() != null) {
                    View ved = getMediator().getView().getEditor();
                    if (ved instanceof STWord)
                        return (STWord) ved;
                }
                return null;
            }
            // The argument must be an Object[] whose first two entries are Integers passed to
            // PUtilities.insertFT.
            case 260: {
                Object[] objs1 = (Object[]) arg;
                PUtilities.insertFT(this, (Integer) objs1[0], (Integer) objs1[1]);
                return null;
            }
            // Unpacks five positional values, int, int, boolean, int, int, in that order, for the
            // edit controller's status update; a different layout fails with a ClassCastException.
            case 261: {
                Object[] objs0 = (Object[]) arg;
                int first = (Integer) objs0[0];
                int second = (Integer) objs0[1];
                boolean flag = (Boolean) objs0[2];
                int third = (Integer) objs0[3];
                int fourth = (Integer) objs0[4];
                getManager().notifyViewStatus(first, second, flag, third, fourth);
                return null;
            }
            // Stores the two argument objects in the redo holder as event kind 8.
            case 263: {
                Object[] objs3 = (Object[]) arg;
                getRedoAction().setEvent(8, objs3[0], objs3[1]);
                return null;
            }
            default:
                return null;
        }
    }

    public void showSlideEditor() {
    }

    /**
     *  显示幻灯片浏览图
     *  @param view
     *            the view selected to be shown
     */
    public void showSlideView(int view) {
        // Always passes force=false.
        applySlideView(view, false);
    }


    public void applySlideView(int view, boolean force) {
    }

    @Override
    public void actionEvent(int command, Object arg) {
        // Hands every action to the edit controller.
        manager.dispatchAction(command, arg);
    }

    public void showOutlineEditor() {
    }

    public void startSlideShow(int startAt) {
        // A plain start uses fromButton=true, which skips the search for an existing show of the
        // same document.
        startShow2(startAt, true);
    }

    /**
     * Start the slide show
     * @param startAt
     * @param fromButton
     */
    public void startShow2(int startAt, boolean fromButton) {
        // Returns early without changes when there are no slides. Each slide's cache is cleared
        // first so the show renders current content.
        closeCopyPasteDialog();
        if (presentation.getSlideCount() == 0) {
            return; // no slide to show
        }

        for (int i = 0; i < presentation.getSlideCount(); i++) {
            Slide slide = presentation.getSlideByIndex(i);
            if (slide != null)
                slide.clearCache();
        }
        ViewController view = mediator.getView();

        // Start modes 4, 5 and 6 keep the current editing session; any other mode stops editing.
        // Table editing (edit mode 3) is also ended unless the mode is 4 or 6.
        if (startAt != 4
                && startAt != 5
                && startAt != 6
                && view != null) {
            view.stopEdit();
        }

        if (startAt != 4
                && startAt != 6
                && view != null && view.getEditMode() == 3) {
            mediator.stopTableEdit(true);
        }
        this.deselectObjects(mediator.getSelectedObjects());

        // The show's name is the active document name plus "-" plus the model's document id; a
        // NullPointerException while building it aborts the start silently.
        String thisSlideShowName;
        try {
            thisSlideShowName = DocumentRegistry.getActiveName() + "-" + presentation.getModel().getDocId();
        } catch (NullPointerException npe) {
            return;
        }
        int index = -1;
        PUtilities.updateDateAndTime(presentation, false, true);



        // Only non-button starts with mode 3 or lower look for an existing show.
        // getSlideShowManager() in the condition guarantees the static field is non-null before
        // the loop reads it. There is no break, so with duplicate names the last match wins.
        if ((!fromButton)
                && startAt <= 3
                && getSlideShowManager().getSlideCount()!=0) {
            for (int i = 0; i <= slideShowManager.getSlideCount() - 1; i++) {
                if (thisSlideShowName.equalsIgnoreCase(slideShowManager.getSlideName(i))) {
                    index = i;
                }
            }
        }

        // A show already running for this document is brought back to front rather than started
        // again.
        if (index != -1) {
            slideShow = getSlideShowManager().getSlide(index);
            slideShow.requestFocus();
        } else {
            // A projector that is ready, or that holds no slides, is told to begin before being
            // parked in savedProjector; setProjector(null) can later restore it.
            if (projector != null
                    && (projector.isAnimationReady() || projector
                    .getSlideCount()==0))  {
                projector.beginShow(false);
            }
            savedProjector = projector;
            projector = null;

            // The controller view is cast to AbstractSlideView here, so this path assumes the
            // mediator's view is one.
            if (startAt != 4
                    && startAt != 6
                    && view != null) {
                ((AbstractSlideView) view).closeEditor();
            }
            // Only modes 3 and 7 create a new show. Other modes reach this point having only
            // parked the projector and closed the editor.
            if (startAt == 3
                    || startAt == 7) {
                if (getIsShowSlideWithButton()) {
                    projector = new AnimaticController(presentation, 0);
                    slideShow = (SlideView) projector.getView2();

                    int newView = getCurrentFocusView();
                    // The show starts at the current slide with auto-advance only when focus is 0,
                    // 1, 2, 3, 4 or 9; for other focus views the button flag is cleared instead.
                    if (newView <= 2
                            || newView == 4
                            || newView == 9
                            || newView == 3) {
                        slideShow.setStartSlide(presentation.getCurrentIndex());
                        projector.enableAutoNext();
                    } else {
                        setIsShowSlideWithButton(false);
                    }

                    slideShow.setSlideShowFileName(thisSlideShowName);
                    projector.start(); // start the animatic animation
                } else {
                    // Without the button flag, a fromButton start is handed to the application as
                    // action 629 with the mode, while other starts build the controller here and
                    // register the view with MainApp before starting.
                    if (fromButton) {
                        YozoApplication.getInstance().performActionFromApplication(
                                629, startAt);
                    } else {
                        projector = new AnimaticController(presentation, 0);
                        slideShow = (SlideView) projector.getView2();
                        slideShow.setSlideShowFileName(thisSlideShowName);
                        MainApp.getInstance().startShow(slideShow);

                        projector.start(); // start the animatic animation
                    }
                }
            }
        }
        // The button flag is one-shot for mode 3: once a mode-3 start has used it, it is cleared,
        // so the next start reverts to the normal path.
        if (startAt == 3 && getIsShowSlideWithButton()) {
            setIsShowSlideWithButton(false);
        }
    }


    public void onSlideShowStart() {
    }

    public void onViewChanged(int viewType) {
    }

    public void applyViewChange(int viewType, boolean forceEdit) {
    }


    public void onSlideShowEnd() {
    }

    public void onFocusChanged(int newView) {
    }


    /**
     * Does not change currentFocusView itself; it only records the previous view for targets 0 to
     * 3, and callers such as focusNotePane commit the change through setCurrentFocusView.
     * Repeating the current view without force is a no-op, apart from calling onEditFinished when
     * normal view has no slides.
     */
    public void changeFocusView(int view, boolean force) {
        int focusView = this.currentFocusView;
        if (focusView == view && !force) {
            if (focusView == 2) {
                if(presentation.getSlideCount() <=0){
                    onEditFinished();
                }
            }
            return;
        }
        if (view <= 3) {
            previousFocusView = focusView;
        }
    }

    @Override
    public void dispose() {
        // Finds the managed show whose view is this view's projector view, releases it and clears
        // the shared slideShow; the static manager is dropped only once no shows remain.
        if(slideShowManager != null) {
            if(slideShowManager.getSlideCount() != 0) {
                int number = -1;
                if(projector != null && projector.getSlideView() != null) {
                    for (int k = 0; k <= slideShowManager.getSlideCount() - 1; k++) {
                        SlideView show = slideShowManager.getSlide(k);
                        if (show != null && show.equals(projector.getSlideView())) {
                            number = k;
                            break;
                        }
                    }
                }
                if(number != -1) {
                    slideShow = slideShowManager.getSlide(number);
                    slideShow.setMenuVisible();
                    slideShow.release();
                    slideShow=null;
                }
            }
            if(slideShowManager.getSlideCount() == 0) slideShowManager = null;
        }
        if (projector != null) {
            projector.back();
        }
        projector=null;
        // Both the undo listener and the installed undo manager are taken from the object returned
        // by presentation.clearElements(), and the pane is unregistered from the content manager
        // before it is disposed.
        if (outlinePane != null) {
            if (outlinePane.getDocument() != null) {
                outlinePane.getDocument().removeUndoListener(presentation.clearElements().getUndoManager());
            }
            ContentTypeUtil.getManager().unregister(outlinePane);
            outlinePane.uninstallUndoManager(presentation.clearElements().getUndoManager());
            outlinePane.dispose();
            outlinePane = null;
        }

        if(notePane != null){
            // getUndoManager creates a manager if none exists, and the block below then clears and
            // detaches it.
            notePane.uninstallUndoManager(getUndoManager());
            notePane.getDocument().removeUndoListener(getUndoManager());
            notePane.dispose();
            notePane = null;
        }


        if(normalView != null){
            normalView.dispose();
            normalView=null;
        }
        // Undo history is cleared before the model is detached, and the model's view, document,
        // default text and editors 10 and 14 are released before releaseResources.
        if (presentation != null) {
            if (undoManager != null) {
                undoManager.clearEdits(true);
                undoManager.detach();
                undoManager = null;
            }

            presentation.detachView(this);
            presentation.setPageView((PresentationView) null);
            presentation.setDocument2((Document2) null);
            presentation.setDefaultText((DefaultText) null);
            ContentTypeUtil.getManager().disposeWordInSheet(presentation.getModel(), 10);
            ContentTypeUtil.getManager().disposeWordInSheet(presentation.getModel(), 14);
            selectionWord = null;
            PUtilities.disposeTextView(presentation.getModel());
            presentation.releaseResources();
            presentation = null;
        }
        // The controller is disposed only after the model has been released.
        if(mediator != null){
            mediator.dispose();
            mediator = null;
        }
        presentation = null;
        SlideHelper.releaseView(this);
        ShapeDrawer.releaseInstance();
        this.ftHelper = null;
        this.ftFormulaActionListener = null;
        this.manager = null;
        ShapeSelectionEvent.clearAll();
        if (timer != null) {
            timer = null;
        }
        // Both of these touch static state, so disposing one view also clears the paste dialog
        // reference and WordProcessor's shared objects for every other view.
        copyPasteDialog = null;
        WordProcessor.disposeStaticObject();

    }

    /**
     * 幻灯片浏览时手动退出时执行
     */
    public void restoreEditFocus() {
        // Clears the slide selection, returns input focus to the slide editor if it is editing,
        // then sets focus code 2. setCurrentFocusView applies only while MainApp is in edit view.
        presentation.setSelectedIndexes((int[]) null);
        if (mediator.getView().isEditing()) {
            mediator.getView().getEditor().requestFocus();
        }
        setNormalviewHasFocus(2);
        presentation.getSlideCount();
        presentation.getCurrentIndex();
        setCurrentFocusView(2);
    }

    public void onSlideSelected(int index) {
    }

    /**
     * Reads the text of shape 12 in the placeholder at the given index; a missing placeholder,
     * shape or text object gives an empty string rather than null.
     */
    public String getSlideTitle(int index) {
        SlidePlaceholder model = presentation.getPlaceholderAt(index);
        if (model != null) {
            EditableObject obj = model.getShape(12);
            if (obj != null) {
                TextObject textObj = (TextObject) obj.getContent();
                if (textObj != null) {
                    return textObj.getTextString();
                }
            }
        }
        return "";
    }

    public void onNoteEdit() {
    }

    public void onOutlineEdit() {
    }

    @Override
    public Object getActionValue(int id, Object... data) {
        // The first switch answers ids that do not need a text editor; ids that break or are not
        // listed there go on to the second switch, which returns null when no editor is active.
        STWord word = PUtilities.getActiveEditor();
        switch (id) {
            //画布缩放比例
            case 13:
                // Scale is turned into a rounded percentage, so a view scale of 0.756 gives 75.6
                // and then 76.
                return Math.round((float) presentation.getSpanX().getView().getViewScale() * 100.0F);
            // Counts the table rows covered by the selection from the start row of the first cell
            // to the end row of the last cell; a selection spanning rows 2 to 4 gives 4 - 2 + 1 =
            // 3. A selection type of 0 returns 0 before the rows are read.
            case 14: {
                if (word == null)
                    return null;
                long points[] = FTControlUtil.getSuitedRange(word);
                Document2 doc = word.getDocument();
                TableModel table = FTControlUtil.getCorrectTable(doc, points[0],
                        points[points.length - 1]);
                long min = points[0];
                long max = points[points.length - 1];
                int row1, row2;
                ElementContainer element1 = table.getCell(min, doc);
                ElementContainer element2 = table.getCell((max - 1L), doc);
                int type = FTControlUtil.getSelectionType(word, (byte) 1);
                if (type == 0)
                    return 0;
                row1 = element1.getRange().getStartRow();
                row2 = element2 != null ? element2.getRange().getEndRow() : 0;

                return row2 - row1 + 1;
            }
            // True only when there is a selection array and the slide view is in edit mode 0.
            case 63: {
                EditableObject[] objects1 = mediator.getSelectedObjects();
                int editMode = mediator.getView().getEditMode();
                // A missing active slide breaks to the second switch, which has no case 64, so the
                // result is null.
                return objects1 != null && editMode == 0;
            }
            case 64: {
                Slide slide = presentation.getActiveSlide2();
                if (slide != null)
                    return SlideHelper.describeBackground(slide.getBackgroundStyle());
                break;
            }
            case 68:
                return manager.getFindReplace().findAllCount();
            case 69:
                return manager.getFindReplace().findIndex();
            case 240:
                return manager.getFormatValue(0);
            case 241:
                return manager.getFormatValue(2);
            case 556:
                return ChartControl.getChartStyleMenuId();
            case 557:
                return ChartControl.getChartColor();
            case 623:
                return getPGOutlineView();
            case 624:
                return getPresentation().getActiveSlide2().getDisplayState();
            case 636:
                return getSlideView().getSlideScrollInterface();
            case 637:
                return this.normalView.getOutlineScrollInterface();
            case 52:
                return word == null ? null : InsertionUtil.getInsertState(word);
            // The list style index comes from the editor that owns the selected, selectable
            // shapes; with no such editor the result is null.
            case 59: {
                EditableObject[] selecteds =
                        ShapeUtils.filterSelectable(mediator.getSelectedObjects(2));
                STWord highlyEditor = LayoutHelper.getWordFor(selecteds);
                if(highlyEditor!=null) return ListSelectionUtil.getSelectedListStyleIndex(highlyEditor, selecteds);
                else if(highlyEditor == null) return null;
                break;
            }
            // Returns -1 when there is no active slide, unlike 64 and 236, which yield null.
            case 66: {
                Slide slide = presentation.getActiveSlide2();
                if (slide != null)
                    return slide.getLayoutId();
                return -1;
            }
            case 236: {
                Slide slide = presentation.getActiveSlide2();
                if (slide != null)
                    return slide.getTransitionType();
                break;
            }
            case 243:
                return TextMarginUtil.getTextMargins(mediator); // choice: state 243 is the text margins, as WordProcessor.getState gives it
            case 265:
                // Returned as a float, for example 0.5 gives 50.0.
                return presentation.getZoomScale() * 100.0F;
            case 414:
                return this.presentation.getSlideCount() != 0;
            case 478:
                return AppSettings.getCurrentMode();
            case 553:
                return ChartControl.isRow();
            case 644: {
                // 0: no active chart, 1: chart active, 2: a chart title is being edited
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
            case 656:
                return SlideOutlineView.itemHeight;
            // Chart queries pass through to ChartControl. Ids 166 to 174 use the false axis
            // argument and are grouped with the X title (title content 1), while 175 to 183 use
            // true and go with the Y title (title content 2); title content 0 is the main title.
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
            default:
                break;
        }
        // From here on every answer needs the active text editor, whose action manager is cast to
        // ActionManager.
        if (word == null) {
            return null;
        }
        switch (id) {
            case 52:
                return InsertionUtil.getInsertState(word);
            case 138:
                return ((ActionManager) word.getActionManager())
                        .isAutoWrap(word);
            case 235:
                return ((ActionManager) word.getActionManager())
                        .getCellTextVerAlignment(word);
            // Returns the border's direct start colour when it has one, otherwise its colour
            // reference value.
            case 366: {
                ViewState borderState = TableBorderHelper
                        .getSelectionAttributes(word);
                if (borderState.getStartColor() != null) {
                    return borderState.getStartColor();
                } else {
                    return borderState.getStartColorRefValue();
                }
            }
            // The five auto-format ids share one query, so they all return the same value.
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
                return ((ActionManager) word.getActionManager())
                        .getAutoFormatForFT(word);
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
                return ((ActionManager) word.getActionManager())
                        .getTableBorder(word);
            case 143:
                return TableBorderHelper.getSelectionAttributes(word);
            case 144:
                return ((ActionManager) word.getActionManager())
                        .getTableShade(word);
            default:
                return null;
        }
    }

    public CompatibilityInfo getAppModel(){
        return presentation;
    }

    @Override
    public Object getApplicationInfo(int type, Object data) {
        // The id is cut to 16 bits, so callers can pack extra data in the upper bits; case 14
        // reads a colour index from them.
        short id = (short) type;
        switch(id){
            case 0:
                return this.dispatchCommand(259, data);
            // The data alternates path and flag; only paths followed by "1" are inserted. For
            // example {"a.png","1","b.png","0"} inserts a.png only. All inserts go into one
            // compound edit fired as a paste, so a single undo removes them together.
            case 56: {
                String[] ss = (String[]) data;
                CompoundEdit edit = new CompoundEdit();
                for (int i = 0; i < ss.length; i += 2) {
                    if("1".equals(ss[i + 1])){
                        edit.addEdit(getManager().insertPictureFile(ss[i]));
                    }
                }
                if (!edit.isEmpty()) {
                    presentation.fireUndoableEditUpdate(edit
                            , CommandLabels.PASTE);
                }
                return null;
            }
            case 2:
                return this.getUndoManager();
            case 46:
                return getAppModel();
            // Returns this only when the active editor's selection lies in an FT table. The range
            // end index comes from the first array element; with long_s[0] equal to 1 it is
            // long_s[3].
            case 4:
                STWord tprt=LayoutHelper.getActiveWord();
                if(tprt==null)return null;
                long[]long_s = tprt.getSelectionArray2();
                if(!FTControlUtil.isInFTTable(tprt) && !FTControlUtil.isInFTTable(tprt.getDocument(), long_s[2], long_s[(int) long_s[0]*2+1]))return null;
                return this;
            case 47:
                return getAppModel();
            case 53:
                // Gives this view only while its shared slide show is on screen.
                return slideShow != null && slideShow.isShown() ? this : null;
            case 17: return this;
            case 38: return getPresentation().getCurrentGroup().getHeight2();
            //get color scheme
            case 14: {
                ColorScheme p;
                ShapeGroup2 bmp = presentation.getCurrentGroup();
                if(bmp!=null) p = bmp.getHeight2();
                else  p = getPresentation().loadMasterSlide().getColorScheme();

                if(getCurrentFocusView() == 3) {
                    SlidePlaceholder imgPointer = presentation.getActivePlaceholder();
                    if(imgPointer != null )
                        p = imgPointer.getColorScheme();
                    else {
                        BackgroundSettings master = presentation.loadMasterSlide();
                        if(master != null)
                            p = master.getColorScheme();
                        else
                            p = ColorScheme.createScheme(0);
                    }
                }
                if(p==null||data==this)return p;
                return data!=null ? p.getColor(type>>16) : p.getColors();
            }
            case 39:{return hasFormulaListener(); }
            case 43:{
                return getCurrentFocusView();
            }
            case 40:{ return getFTFormulaActionListener();}
            case 15:
                return presentation.getModel();
            case 41:return isEditable();
            case 44: return PUtilities.getParent(this);
            case 45: return getSaveFileName();
            case 18:
                return mediator;
            case 48:
                return this.getManager().insertPictureFile((String) data);
            // These ids are forwarded with the full int type, so dispatchCommand sees the same
            // value.
            case 257:
            case 258:
            case 259:
            case 260:
            case 261:
            case 262:
            case 263:
                return this.dispatchCommand(type, data);
            case 42:
                return this.getOutlinePane();
        }
        return null;
    }


    /**
     * Read by startShow2 to choose the auto-advancing start; a mode-3 start clears it afterwards.
     */
    public boolean getIsShowSlideWithButton() {
        return showSlideWithButton;
    }
    private	boolean	showSlideWithButton;
    public void setIsShowSlideWithButton(boolean b) {
        showSlideWithButton = b;
    }
    /**
     * 返回在编辑幻灯片，大纲，备注视图时的管理器
     * @return
     */
    public PgEditController getManager(){
        // Created on first use with this view and the current model, so a call after dispose, when
        // the field is null, builds a new controller.
        if(this.manager == null)
            this.manager = new PgEditController(this, this.presentation);
        return	this.manager;
    }


    /**
     * Returns the instance of STWord for the outline text pane.
     */
    public STWord getOutlinePane() {
        return outlinePane;
    }


    public EditorController getMediator() {
        return mediator;
    }

    public OutlineView getNormalView() {
        return normalView;
    }

    public STWord getNotePane() {
        // Creates the notes pane on demand, which is why this can still return null when notes are
        // disabled.
        ensureNotePane();
        return notePane;
    }

    /**
     * Requires the normal view to exist, which initOutlineEditor ensures.
     */
    public RelativeLayout getPGOutlineView() {
        return normalView.getPGOutlineView();
    }

    public AnimaticController getPj() {
        return pj;
    }

    public int getPlayType() {
        return playType;
    }

    public PresentationModel getPresentation() {
        return presentation;
    }

    public AnimaticController getProjector() {
        return projector;
    }

    /**
     * Built on first use and reused, so command 263 always writes to the same holder.
     */
    public EventHolder getRedoAction(){
        if(redoAction == null)
            redoAction = new EventHolder(this);
        return redoAction;
    }

    public int getCaretIndex() {
        // Always returns -10 and does not read caretIndex.
        return -10;
    }

    public int getCurrentFocusView() {
        return currentFocusView;
    }

    public int getCurrentZoomValue() {
        // Picks the zoom that belongs to the focused pane. Focus 2 or 5 reports 100 while the
        // slide fits the window and otherwise falls through to the slide zoom; 4 uses the fixed
        // value 66; 7 to 9 use the master zoom unless the master fits the window; unknown codes
        // report 100. For example focus 2 with fit-window off and slide zoom 75 returns 75.
        switch (currentFocusView) {
            case 0:
            case 6:
                return presentation.getSorterZoom();
            case 1:
                return presentation.getCharSpacing();
            case 2:
                if (presentation.isSlideFitWindow()) {
                    return 100;
                }
                break;
            case 3:
                return presentation.getNoteZoom();
            case 4:
                return fixedZoom;
            case 5:
                if (presentation.isSlideFitWindow()) {
                    return 100;
                }
                break;
            case 7:
            case 8:
            case 9:
                if (presentation.isMasterFitWindow()) {
                    return 100;
                }
                return presentation.getMasterZoom();
            default:
                return 100;
        }
        return presentation.getSlideZoom();
    }


    public com.android.a.a.b.b getFTFormulaActionListener() {
        return ftFormulaActionListener;
    }

    public boolean isEditable() {
        // Requires at least one slide and focus on the outline, normal view or notes.
        return (presentation.getSlideCount() >= 1)
                && (currentFocusView == 2 || currentFocusView == 1
                || currentFocusView == 3);
    }

    public String getSaveFileName() {

        // Derives a file name from the first slide's title: carriage returns become spaces, titles
        // of length 1 or less are rejected, the rest is trimmed and cut to 40 characters. The name
        // is the prefix before the first character that is neither a letter, a digit nor a space,
        // and a title that starts with such a character gives null. For example "Q3 Plan: Draft"
        // yields "Q3 Plan".
        Slide slide = presentation.getSlideByIndex(0);
        String name = null;
        if (slide != null) {
            EditableObject titleObject = slide.getTitleObject();
            String title = null;
            if (titleObject != null) {
                TextObject text = (TextObject) titleObject.getContent();
                title = PUtilities.getTitleLine(presentation.getModel(), text);
                title = title.replace('\r',' ');
            }
            if (title != null && title != "" && title.length() > 1) {
                title = title.trim();
                if (title.length() > 40) {
                    title = title.substring(0, 40);
                }

                int len = title.length();
                name = title;
                for (int i = 0; i < len; i++) {
                    char ch = title.charAt(i);

                    if ((Character.isLetterOrDigit(ch) == false)
                            && (Character.isSpaceChar(ch) == false)) {
                        name = null;
                        if (i == 0) {
                            name = null;
                        } else {
                            name = title.substring(0, i);
                        }
                        break;
                    }
                }
            }
        }
        return name;
    }

    public SlideView getSlideShow() {
        return slideShow;
    }

    public emo.presentation.view.SlideView getSlideView() {
        // Null before initOutlineEditor has added the normal view, and again after dispose.
        if (normalView != null) {
            return normalView.getSlideView();
        }
        return null;
    }

    public PageUndoManager getUndoManager(){
        // The manager is bound to the model current at first call; dispose drops it so a later
        // call would build a fresh one.
        if(this.undoManager == null) this.undoManager = new PageUndoManager(this.presentation);
        return this.undoManager;
    }

    @Override
    public View getView() {
        return this;
    }

    public void hideOutput() {
    }

    /**
     * Re-activates the editor that belongs to the current focus view.
     */
    public void restoreViewFocus() {
        // Routes the current focus code to its restore hook. For normal view the controller
        // regains focus only when no slide show is up, then restoreEditFocus resets the focus code
        // to 2.
        int focusView = this.currentFocusView;
        switch (focusView) {
            case 0:
                onSlideShowStart();
                break;
            case 1:
                showOutlineEditor();
                break;
            case 2:
                if (slideShow == null) {
                    mediator.restoreFocus();
                }
                restoreEditFocus();
                onEditFinished();
                break;
            case 3:
                onNoteEdit();
                break;
            case 4:
                setCurrentFocusView(4);
                onOutlineEdit();
                break;
            case 5:
            case 7:
            case 8:
                onFocusChanged(focusView);
                break;
            case 6:
                onSlideShowEnd();
                break;
            case 9:
                hideOutput();
                break;
            default:
                break;
        }
    }

    public void onEditFinished() {
    }

    public boolean isDetached() {
        return false;
    }

    public boolean hasFormulaListener() {
        return ftFormulaActionListener != null;
    }


    private Timer timer;

    @Override
    public void modelChanged(SelectionEvent changed) {
        // Events 104 and 109, and 120 and 101, drop a stopped projector with slideHasChanged=true.
        // For 104 and 109, losing the last slide while notes have focus also moves focus back to
        // the slide editor. Event 124 only repaints the outline pane.
        int id = changed.getIndex();
        switch (id) {
            case 104:
            case 109:
                releaseProjector(true);
                if(presentation.getSlideCount() == 0) {
                    if (getCurrentFocusView() == 3) {
                        mediator.restoreFocus();
                        restoreEditFocus();
                    }
                    onEditFinished();
                }
                break;
            case 124:
                if(getOutlinePane()!=null)
                    getOutlinePane().repaint();
                break;
            case 120:
            case 101:
                releaseProjector(true);
                break;
        }

    }

    public void ensureNotePane() {
        // The record's tracking and held flags are saved before the notes word is created and
        // written back after, so building the pane leaves them as they were. The field undoManager
        // is installed directly, without going through getUndoManager.
        if ((notePane == null) && !ColorHelper.notesDisabled) {
            useFakeText = false;
            DoorsRecord doc = presentation.getModel();
            boolean tracking = doc.isTracking();
            boolean held = doc.isHeld();
            notePane = ControlUtil.createWord(doc);
            notePane.installUndoManager(undoManager);
            PUtilities.firstNote(presentation, notePane);
            doc.setTracking(tracking);
            doc.setHeld(held);
        }
    }

    public boolean isFakeTextUsed() {
        return useFakeText;
    }

    @Override
    public void postInvalidate() {
        // The child normal view is invalidated explicitly as well as this layout.
        if (normalView != null)
            normalView.postInvalidate();
        super.postInvalidate();
    }

    public boolean isProjecting(){
        // True only while the shared slide show exists and still has a projector.
        return slideShow!=null && slideShow.getProjector()!=null;
    }

    @Override
    public void resizeView(int w,int h){

    }

    public void setCurrentFocusView(int view){
        // Changes focus only when the code differs and MainApp is in edit view, then notifies the
        // application with action 439 and arguments {4, -1, null}; setCurrentFocusView2 sets the
        // code with neither check nor notification.
        if(view != currentFocusView && MainApp.getInstance().isEditView()) {
            this.currentFocusView = view;
            YozoApplication.getInstance().performActionFromApplication(
                    439, new Object[]{4, -1, null});
        }
    }

    public void setCurrentFocusView1(int view) {
        changeFocusView(view, false);
    }

    public void setCurrentFocusView2(int view){
        if(view!=currentFocusView)
            this.currentFocusView = view;
    }

    /** Moves the focus to the notes pane (focus view 3) and gives the pane the input focus. */
    public void focusNotePane() {
        // changeFocusView records the previous focus first, and setCurrentFocusView then commits
        // code 3.
        changeFocusView(3, false);
        setCurrentFocusView(3);
        STWord pane = getNotePane();
        if (pane != null) {
            pane.requestFocus();
        }
    }


    public void setCurrentView(int view) {
        // Nothing happens when the model is already in the requested view; codes 5 and above go to
        // applyViewChange, except 9, which goes to showSlideEditor, and lower codes go to
        // showSlideView.
        if (view != presentation.getViewMode()) {
            if (view >= 5) {
                if (view == 9) {
                    showSlideEditor();
                } else {
                    applyViewChange(view, false);
                }
            } else {
                showSlideView(view);
            }
        }
    }

    public void setMasterPaste(boolean masterPaste) {
        this.masterPaste = masterPaste;
    }

    public void setNormalviewHasFocus(int hasFocus) {
        normalViewHasFocus = hasFocus;
    }

    public void setPj(AnimaticController pj) {
        this.pj = pj;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setProjector(AnimaticController controller) {
        // Installing a controller while one is active parks the old one in savedProjector;
        // installing null restores the parked one. For example with A active, setProjector(B)
        // leaves B active and A saved, then setProjector(null) makes A active again and empties
        // the save slot.
        if (projector != null && controller != null) {
            savedProjector = projector;
            projector = null;
        }
        projector = controller;
        if (savedProjector != null && controller == null) {
            projector = savedProjector;
            savedProjector = null;
        }
    }

    public void setUpdatedSorterView(boolean updated) {
        updatedSorterView = updated;
    }

    public void setUseFakeText(boolean useFakeText) {
        this.useFakeText = useFakeText;
    }

    /**
     * The live slide-show controller; startShow2 and setProjector move it in and out of
     * savedProjector, and dispose and releaseProjector call back() before dropping it.
     */
    private AnimaticController projector;
    private AnimaticController savedProjector;
    private com.android.a.a.e.e ftHelper;


    /**
     * FT公式编辑监听器。
     */
    private com.android.a.a.b.b ftFormulaActionListener ;

    @Override
    public boolean unselect() {
        return true;
    }

    public void setValueForToolbarZoom(int zoomCmd){
    }

    private int stateFlag = 0;

    /**
     * Written by changeFocusView only for targets 0 to 3.
     */
    private int previousFocusView = 1;
    private boolean updateTheme = true;
    private boolean ready = true;
    private boolean dirty = false;

    /**
     * The zoom getCurrentZoomValue reports for focus view 4.
     */
    private int fixedZoom = 66;

    /** True while the views draw in their quick, simplified way (during zoom gestures). */
    private boolean simpleDraw;
    /** The version of the view state, restored by undo. */
    private int viewVersion;

    public boolean isSimpleDraw() {
        return simpleDraw;
    }

    public void setSimpleDraw(boolean simpleDraw) {
        this.simpleDraw = simpleDraw;
    }

    public void setVersion(int version) {
        this.viewVersion = version;
    }

    public int getVersion() {
        return viewVersion;
    }

    /** Shows the view (normal, outline, master...) and gives it the focus. */
    public void switchToView(int view) {
        // Only calls changeFocusView without force, which records the previous focus but does not
        // assign currentFocusView or move the input focus.
        changeFocusView(view, false);
    }
}
