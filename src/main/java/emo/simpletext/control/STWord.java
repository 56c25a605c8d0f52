/*
 * A view that holds one document and routes its display and editing through parts installed on it.
 * setUI attaches the TextUI that measures, lays out and paints the document, and setViewState
 * swaps the input handler whose install and uninstall use the install and uninstall methods here.
 * Edits pass checkInsert or checkRemove first, which need an editable word and offsets at or after
 * minOffset. Undo batches open with fireActiveCompoundEdit and close with fireUndoableEditUpdate
 * on the installed UndoManager; pauseUndo silences both. Scrolling is clamped to the zoomed
 * content size the UI measures, and dispose takes the parts down in a fixed order with the
 * document last.
 */
package emo.simpletext.control;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.OverScroller;

import app.table.action.CaretListener;
import app.table.action.DocumentChecker;
import app.table.action.EditorControl;
import app.table.action.EditorHost;
import app.table.action.InputHandler;
import app.table.action.PageRenderer;
import app.table.action.TextEditor;
import app.table.action.ToolbarState;
import app.table.action.WordActionHandler;
import app.table.state.TableCellEditor;
import app.table.state.TableEditorHost;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.UndoManager;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.i.i.layout.ViewTarget;
import emo.simpletext.layout.RangeEvent;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.style.TextStyle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The text component: a view that holds one document, shows it through its {@link TextUI} and
 * edits it through the caret, the key, mouse and input managers and the action manager that the
 * view states install on it. The word-processor view (app.wp.control.EWord), the sheet cell editor
 * and the formula bar extend it.
 */
public class STWord extends AbsoluteLayout implements EditorHost, ViewTarget {

    /** Bits of {@link #flagValue}; each is a distinct power of two. */
    protected static final int ONLY_READ = 1;
    protected static final int FTABLE_EDITING = 2;
    protected static final int NEED_WHEELSCROLL = 4;
    protected static final int NEED_CTRL_SELECT = 8;
    protected static final int NEED_ALT_SELECT = 16;
    protected static final int NEED_TEXTCLICK = 32;
    protected static final int AUTO_FIREEVENT = 64;
    /**
     * isEditable needs this bit set and ONLY_READ clear, so setting ONLY_READ blocks edits even
     * while this bit stays on.
     */
    protected static final int EDITABLE = 128;
    protected static final int AUTOCORRECT = 256;
    protected static final int AUTOFIT = 512;
    protected static final int ISTEXTCLICK = 1024;
    protected static final int ISENTER_HIGHTLIGHT_DISPLAY = 2048;
    protected static final int ECHOCHAR_ISSET = 4096;
    protected static final int STYLE_LINE_WRAP = 8192;
    protected static final int SYSTEM_FONTCOLOR = 16384;
    protected static final int WORKTABLE_EDITING = 32768;
    /**
     * Lets isEdit_Selectable answer true for a word that is not editable; it is on by default.
     */
    protected static final int SELECT_DISEDIT = 65536;
    protected static final int FWORDTYPE = 131072;
    protected static final int SPELL = 262144;

    /** Application type of the word that is being created, read by the touch handler. */
    public static int APP_TYPE = -1;

    /**
     * Starts with EDITABLE, ISENTER_HIGHTLIGHT_DISPLAY, AUTOFIT and SELECT_DISEDIT set, which is
     * 128 + 2048 + 512 + 65536 = 68224, and every other bit clear, so a new word is editable and
     * not read-only.
     */
    protected int flagValue = EDITABLE | ISENTER_HIGHTLIGHT_DISPLAY | AUTOFIT | SELECT_DISEDIT;

    /**
     * May be null, because the two-argument constructor passes null; the text, insert and remove
     * methods then answer empty, false or nothing. dispose sets it to null as its last step.
     */
    protected Document2 doc;
    /**
     * Taken from the constructor's viewType; isFEtextComType, isFormulaEditor and isNeedInputEnter
     * compare it with fixed values.
     */
    protected int componentType;
    /**
     * Replaced only through setUI, which releases the old UI before attaching the new one;
     * painting, measuring and view-to-model conversion each have a fallback for null.
     */
    protected TextUI wordUI;
    /**
     * Carries animated scrolls and flings; computeScroll copies its current position into scrollTo
     * on each frame while it runs.
     */
    protected OverScroller mScroller;

    /**
     * The source of the selection: getSelectionStart and getSelectionEnd take the smaller and
     * larger of its position and mark, and answer minOffset when no caret is installed.
     */
    protected EditorControl caret;
    protected WordActionHandler actionManager;
    protected KeyInputHandler keyManager;
    protected WordTouchHandler mouseManager;
    protected PageRenderer highlighter;
    protected PageRenderer fieldHighlighter;
    protected InputAttributeManager inputAttrManager;
    protected SimpleTextInputConnection input;
    /**
     * Receives the compound edits of fireActiveCompoundEdit and fireUndoableEditUpdate;
     * uninstallUndoManager clears it only for the manager that is installed.
     */
    protected UndoManager undoManager;
    /**
     * Changed only through setViewState, which uninstalls the old state before the new one
     * installs.
     */
    protected InputHandler viewState;
    protected TextEditor textObject;
    protected EditorController mediator;
    protected TableCellEditor ftState;
    protected DocumentChecker defaultChecker;
    protected WordRangeHelper checkManager;
    protected ToolbarState rsManager;
    protected TableEditorHost tableManager;
    protected EmptyControlListener controlHandler;
    protected WordEditControl statusControl;
    protected ControlBase state;
    protected HandlerHolder viewManager;
    protected Hashtable funcTable = new Hashtable();
    /**
     * Made empty on the first getKeyActionMap call, so callers get a table even before any key
     * action is put in.
     */
    protected Hashtable keyActionMap;
    /**
     * Made empty on the first getDefaultActionMap call, like the key action map.
     */
    protected Hashtable defaultActionMap;
    protected AttributeSet2 inputAttributes;
    /** Text the input connection keeps its meta-key state in. */
    protected Editable mText = Editable.Factory.getInstance().newEditable("");
    /** Once set, Ctrl shortcuts are left to the view and get no text handling. */
    protected boolean mIsDone;

    /**
     * The three listener lists refuse null and duplicates on add, and each dispatch walks an array
     * copy, so a listener may add or remove listeners while it is being told.
     */
    private final ArrayList<CaretListener> caretListeners = new ArrayList<CaretListener>();
    private final ArrayList<TextDocumentListener> viewChangeListeners = new ArrayList<TextDocumentListener>();
    private final ArrayList<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();

    /**
     * Factor from unzoomed content to screen pixels; setZoom accepts only values above zero, which
     * keeps the divisions in viewToModel defined.
     */
    private float zoom = 1f;
    private int viewType;
    private int previewType;
    private ZoomData2 preViewZDWP;
    private ZoomData2 preViewZDSS;
    private ZoomData2 preViewZDPG;
    /**
     * Used only once setEchoChar or setEchoCharIsSet marks the echo as set.
     */
    private char echoChar = '*';
    private com.android.a.a.g disabledTextColor;
    protected com.android.a.a.g backgroundColor;
    private com.android.a.a.g viewForeground;
    private com.android.a.a.k font;
    private com.android.a.a.z insets = new com.android.a.a.z(0, 0, 0, 0);
    /**
     * One object updated in place by setEditingPoint, so a caller holding the result of
     * getMousePoint sees later changes.
     */
    private com.android.a.a.ac mousePoint = new com.android.a.a.ac();
    protected RangeEvent layoutEvent;
    /**
     * Lowest offset this word may show or edit: getText reads from it, select raises a start below
     * it, and isLegalDot and checkRemove refuse offsets below it.
     */
    private long minOffset;
    /**
     * -1 until setLayoutEndOffset stores an offset.
     */
    private long layoutEndOffset = -1;
    /**
     * -1 means no object is selected; isSelectObject answers true for any value of zero or more.
     */
    private long selectObjectOffset = -1;
    /**
     * -1 until a text frame offset is set, as for the object offset above.
     */
    private long textFrameSelectOffset = -1;
    private long formFieldSelectOffset = -1;
    /**
     * Zero means no writing mode; isWriteFlag tests for non-zero and isInkMark only for the value
     * 1.
     */
    private int writeFlag;
    /**
     * Any non-zero value turns on all four isShow...Mark queries, whatever the separate mark
     * fields hold.
     */
    private int showAllMark;
    private int showParaMark;
    private int showSpaceMark;
    private int showTabMark;
    private int showHiddenMark;
    /**
     * Raised by startSingleViewEvent and lowered, not below zero, by stopSingleViewEvent; the
     * listener's active state follows the last of these calls, not the count.
     */
    private int viewEventCount;
    /**
     * When set, fireRulerEvent hands the ruler event to the view manager instead of to rsManager.
     */
    private boolean needManager;
    private boolean allowMultipage;
    private int layoutType;
    private int zoomFont;
    private TextStyle[] listLevel;
    private final Hashtable<Locale, DocumentChecker> spellCheckers = new Hashtable<Locale, DocumentChecker>();

    /**
     * While false, fireRulerEvent returns at once.
     */
    private boolean active = true;
    /**
     * While set, fireCaretUpdate and fireStatusEvent send nothing.
     */
    private boolean pauseEvent;
    /**
     * While set, fireActiveCompoundEdit and the fireUndoableEditUpdate forms return at once; a
     * non-undoable remove sets it for the call and puts the earlier value back afterwards.
     */
    private boolean pauseUndo;
    private boolean fireEventForTB = true;
    /**
     * fireStatusEvent needs this and fireEventForTB both true, events not paused and a status
     * control installed.
     */
    private boolean needFireStatusEvent = true;
    private boolean multiSelectMode;
    private boolean altSelectMode;
    protected boolean HFEditing;
    protected boolean isCtrlKeyPress;
    private boolean keyPressing;
    private boolean deleteChar;
    private boolean doubleClick;
    private boolean dndFinish = true;
    private boolean selectStatus;
    private boolean selectTextStatus;
    private boolean scrolling;
    private boolean magnifier;
    private boolean magnifierPaint;
    private boolean mutilPointZoom;
    private boolean readMode;
    private boolean offFinishLayout;
    private boolean needShowNullParaList;
    private boolean needCaretMagic;
    private boolean needCheck;
    private boolean needInputTimerStar;
    private boolean overwrite;
    private boolean forceScroll;
    private boolean shapeMouse;
    protected boolean isShowBottomToTop;
    private boolean viewComment;
    private boolean adjustVisible;
    private boolean restorSaveDot = true;
    /**
     * When false, the repaint and repaint2 methods post no invalidate; dispatchDraw still paints
     * when the system draws.
     */
    private boolean isNeedRepaint = true;
    /**
     * Set at the start of dispose so teardown code can test isBeginDispose; nothing here clears
     * it.
     */
    protected boolean beginDispose;
    private float editingX;
    private float editingY;

    /**
     * Makes a word with no document; the document field stays null until a subclass sets it.
     */
    public STWord(Context context, int viewType) {
        this(context, null, viewType);
    }

    /**
     * Also writes the static APP_TYPE, so the word made last decides what every reader of it sees.
     * setWillNotDraw(false) lets this layout's onDraw run, which a ViewGroup skips by default, and
     * focus in touch mode lets showSoftInput take focus on a touch screen.
     */
    public STWord(Context context, Document2 doc, int viewType) {
        super(context);
        APP_TYPE = viewType;
        this.componentType = viewType;
        this.doc = doc;
        this.mScroller = new OverScroller(context);
        setWillNotDraw(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Listener told whenever the word's content scrolls.
     */
    public interface ScrollListener {
        /**
         * Gets this word and the new and old scroll positions in pixels, as passed to the view's
         * onScrollChanged.
         */
        void onScrollChanged(View view, int scrollX, int scrollY, int oldX, int oldY);
    }

    // ---------------------------------------------------------------- flags

    protected boolean isFlagValue(int mask) {
        // True when any bit of mask is set, so a mask of several bits answers true if one of them
        // is on.
        return (flagValue & mask) != 0;
    }

    /**
     * Changes only the bits in mask: with flagValue 640 (EDITABLE and AUTOFIT) and mask EDITABLE,
     * false leaves 512 and true leaves 640.
     */
    protected void setFlagValue(int mask, boolean flag) {
        if (flag) {
            flagValue |= mask;
        } else {
            flagValue &= ~mask;
        }
    }

    public boolean isOnlyRead() {
        return isFlagValue(ONLY_READ);
    }

    public void setOnlyRead(boolean flag) {
        setFlagValue(ONLY_READ, flag);
    }

    @Override
    public boolean isEditable() {
        // Every insert and remove check goes through here, so ONLY_READ outranks EDITABLE: a
        // read-only word refuses edits even with EDITABLE set.
        return isFlagValue(EDITABLE) && !isFlagValue(ONLY_READ);
    }

    public void setEditable(boolean flag) {
        setFlagValue(EDITABLE, flag);
    }

    public boolean isEdit_Selectable() {
        // With the default flags a read-only word still answers true here, because SELECT_DISEDIT
        // starts set.
        return isEditable() || isFlagValue(SELECT_DISEDIT);
    }

    public boolean isAutofit() {
        return isFlagValue(AUTOFIT);
    }

    public void setAutofit(boolean flag) {
        setFlagValue(AUTOFIT, flag);
    }

    public boolean isTextClick() {
        return isFlagValue(ISTEXTCLICK);
    }

    public void setTextClick(boolean flag) {
        setFlagValue(ISTEXTCLICK, flag);
    }

    public void setNeedCtrlSelect(boolean flag) {
        setFlagValue(NEED_CTRL_SELECT, flag);
    }

    public void setNeedAltSelect(boolean flag) {
        setFlagValue(NEED_ALT_SELECT, flag);
    }

    public void setNeedTextClick(boolean flag) {
        setFlagValue(NEED_TEXTCLICK, flag);
    }

    public void setAutoFireEvent(boolean flag) {
        setFlagValue(AUTO_FIREEVENT, flag);
    }

    public boolean isEnterHighligtDisply() {
        return isFlagValue(ISENTER_HIGHTLIGHT_DISPLAY);
    }

    public void setEnterHighligtDisply(boolean flag) {
        setFlagValue(ISENTER_HIGHTLIGHT_DISPLAY, flag);
    }

    public boolean isNeedWheelScroll() {
        return isFlagValue(NEED_WHEELSCROLL);
    }

    public void setNeedWheelScroll(boolean flag) {
        setFlagValue(NEED_WHEELSCROLL, flag);
    }

    @Override
    public boolean isNeedAutoCorrect() {
        return isFlagValue(AUTOCORRECT);
    }

    public void setNeedAutoCorrect(boolean flag) {
        setFlagValue(AUTOCORRECT, flag);
    }

    public boolean echoCharIsSet() {
        return isFlagValue(ECHOCHAR_ISSET);
    }

    public void setEchoCharIsSet(boolean flag) {
        setFlagValue(ECHOCHAR_ISSET, flag);
    }

    public char getEchoChar() {
        return echoChar;
    }

    public void setEchoChar(char c) {
        // Choosing a character marks the echo as set as well; only setEchoCharIsSet(false) turns
        // it off again.
        echoChar = c;
        setEchoCharIsSet(true);
    }

    public void setWorkTableEditing(boolean flag) {
        setFlagValue(WORKTABLE_EDITING, flag);
    }

    public boolean isNeedSpell() {
        return isFlagValue(SPELL);
    }

    // ---------------------------------------------------------------- document and type

    @Override
    public Document2 getDocument() {
        return doc;
    }

    @Override
    public int getComponentType() {
        return componentType;
    }

    public void setComponentType(int type) {
        this.componentType = type;
    }

    /** Whether this word edits a formula-bar or cell text (types 12 to 14 and 19). */
    public boolean isFEtextComType() {
        return componentType == 12 || componentType == 13 || componentType == 14 || componentType == 19;
    }

    /**
     * A narrower test than isFEtextComType: only types 12 and 19, the same two that
     * isNeedInputEnter answers false for.
     */
    public boolean isFormulaEditor() {
        return componentType == 12 || componentType == 19;
    }

    public String getText() {
        // Reads from minOffset for the length the document gives for that offset; without a
        // document the text is empty.
        return doc == null ? "" : getText(minOffset, doc.getLength(minOffset) - 0);
    }

    public String getText(long offset, long length) {
        // A length of zero or less answers an empty string without asking the document.
        if (doc == null || length <= 0) {
            return "";
        }
        return doc.getTextString(offset, length);
    }

    public String getText(long offset, int length) {
        return getText(offset, (long) length);
    }

    public String getSelectedText() {
        long start = getSelectionStart();
        long end = getSelectionEnd();
        // Null, not an empty string, when the selection is collapsed or there is no caret.
        return end > start ? getText(start, end - start) : null;
    }

    public AttributeSet2 getCharacterAttributes(long offset) {
        // The attributes of the leaf element at offset; null when there is no document.
        return doc == null ? null : doc.getLeaf(offset).getAttributes();
    }

    public long getMinOffset() {
        return minOffset;
    }

    public void setMinOffset(long minOffset) {
        this.minOffset = minOffset;
    }

    public boolean isLegalDot(long offset, boolean forward) {
        // An offset passes from minOffset up to and including minOffset plus the document length
        // there: with minOffset 10 and length 5, offsets 10 to 15 pass. Without a document any
        // offset at or after minOffset passes.
        return offset >= minOffset && (doc == null || offset <= minOffset + doc.getLength(minOffset));
    }

    // ---------------------------------------------------------------- installed parts

    public TextUI getUI() {
        return wordUI;
    }

    public void setUI(TextUI ui) {
        // The old UI is released with false first; for an STViewSizer that closes with keepShared,
        // so a body view other words show stays open. attachWord runs only for a non-null UI.
        if (wordUI != null) {
            wordUI.release(false);
        }
        wordUI = ui;
        if (ui != null) {
            ui.attachWord(this);
        }
    }

    @Override
    public EditorControl getCaret() {
        return caret;
    }

    public void installCaret(EditorControl caret) {
        // Only stores the caret; selection queries, select and dispatchDraw read it from the
        // field.
        this.caret = caret;
    }

    public WordActionHandler getActionManager() {
        return actionManager;
    }

    public void installActionManager(WordActionHandler manager) {
        this.actionManager = manager;
    }

    public void uninstallActionManager() {
        // The old manager is disposed before it is dropped, so it must not be reused afterwards.
        if (actionManager != null) {
            actionManager.dispose();
        }
        actionManager = null;
    }

    @Override
    public KeyInputHandler getKeyManager() {
        return keyManager;
    }

    public void installKeyManager(KeyInputHandler manager) {
        this.keyManager = manager;
    }

    public void uninstallKeyManager() {
        if (keyManager != null) {
            keyManager.dispose();
        }
        keyManager = null;
    }

    public WordTouchHandler getMouseManager() {
        return mouseManager;
    }

    public void installMouseManager(WordTouchHandler manager) {
        this.mouseManager = manager;
        // The manager also becomes the view's touch listener, so touches go straight to it;
        // uninstallMouseManager clears that listener as well.
        setOnTouchListener(manager);
    }

    public void uninstallMouseManager() {
        if (mouseManager != null) {
            mouseManager.release();
        }
        setOnTouchListener(null);
        mouseManager = null;
    }

    public PageRenderer getHighlighter() {
        return highlighter;
    }

    public void installHighlighter(PageRenderer highlighter) {
        this.highlighter = highlighter;
    }

    public PageRenderer getFieldHighlighter() {
        return fieldHighlighter;
    }

    public void setFieldHighlighter(PageRenderer fieldHighlighter) {
        this.fieldHighlighter = fieldHighlighter;
    }

    public InputAttributeManager getInputAttrManager() {
        return inputAttrManager;
    }

    public void installInputAttrManager(InputAttributeManager manager) {
        this.inputAttrManager = manager;
    }

    public void uninstallInputAttrManager() {
        inputAttrManager = null;
    }

    public SimpleTextInputConnection getInput() {
        return input;
    }

    public void installInput(SimpleTextInputConnection input) {
        this.input = input;
    }

    public void uninstallInput() {
        if (input != null) {
            // Composing text is ended before the connection is dropped.
            input.finishComposingText();
        }
        input = null;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    public void installUndoManager(UndoManager manager) {
        this.undoManager = manager;
    }

    public void uninstallUndoManager(UndoManager manager) {
        // Clears only when the given manager is the one installed, so an uninstall for an older
        // manager leaves a newer one in place.
        if (undoManager == manager) {
            undoManager = null;
        }
    }

    public InputHandler getViewState() {
        return viewState;
    }

    /**
     * Uninstalls the current view state and installs the new one, which installs its managers on
     * this word.
     */
    public void setViewState(InputHandler state) {
        // Setting the current state again does nothing, so one state is not installed twice. The
        // field is assigned before install runs, so getViewState already answers the new state
        // during install.
        if (viewState == state) {
            return;
        }
        if (viewState != null) {
            viewState.uninstall();
        }
        viewState = state;
        if (state != null) {
            state.install();
        }
    }

    public TextEditor getTextObject() {
        return textObject;
    }

    public void setTextObject(TextEditor textObject) {
        this.textObject = textObject;
    }

    @Override
    public EditorController getMediator() {
        return mediator;
    }

    public void setMediator(EditorController mediator) {
        this.mediator = mediator;
    }

    public TableCellEditor getFTState() {
        return ftState;
    }

    public void setFTState(TableCellEditor ftState) {
        this.ftState = ftState;
    }

    public DocumentChecker getChecker() {
        return defaultChecker;
    }

    public void setChecker(DocumentChecker checker) {
        this.defaultChecker = checker;
    }

    /** Installs the spelling and grammar checker of a language; the last one is the default. */
    public void installSpGmChecker(Locale locale, DocumentChecker checker) {
        // A null locale or checker is ignored; a second checker for a locale replaces the first,
        // and each install makes its checker the default.
        if (locale != null && checker != null) {
            spellCheckers.put(locale, checker);
            defaultChecker = checker;
        }
    }

    public void uninstallSpGmChecher(Locale locale) {
        if (locale == null) {
            return;
        }
        DocumentChecker checker = spellCheckers.remove(locale);
        // Only when the removed checker was the default is another picked; which one follows the
        // table's enumeration order, not the order of installs, and null when none is left.
        if (checker != null && checker == defaultChecker) {
            defaultChecker = spellCheckers.isEmpty() ? null : spellCheckers.elements().nextElement();
        }
    }

    /** The list style of a level (0 to 8) that placeholders number with, or null. */
    public TextStyle getListLevel(byte level) {
        // Negative bytes and levels past the array, or a missing array, answer null instead of
        // throwing.
        if (listLevel != null && level >= 0 && level < listLevel.length) {
            return listLevel[level];
        }
        return null;
    }

    public void setListLevel(TextStyle[] listLevel) {
        this.listLevel = listLevel;
    }

    public WordRangeHelper getCheckManager() {
        return checkManager;
    }

    public void setCheckManager(WordRangeHelper checkManager) {
        this.checkManager = checkManager;
    }

    public ToolbarState getRSManager() {
        return rsManager;
    }

    public void installRSManager(ToolbarState manager) {
        this.rsManager = manager;
    }

    public void uninstallRSManager() {
        if (rsManager != null) {
            rsManager.dispose();
        }
        rsManager = null;
    }

    public TableEditorHost getTableManager() {
        return tableManager;
    }

    public void installTableManager(TableEditorHost manager) {
        this.tableManager = manager;
    }

    public EmptyControlListener getControlHandler() {
        return controlHandler;
    }

    public void installControlHandler(EmptyControlListener handler) {
        this.controlHandler = handler;
    }

    public WordEditControl getStatusControl() {
        return statusControl;
    }

    public void installStatusControl(WordEditControl control) {
        this.statusControl = control;
    }

    public ControlBase getState() {
        return state;
    }

    public void installState(ControlBase state) {
        this.state = state;
    }

    public Hashtable getFuncTable() {
        return funcTable;
    }

    @Override
    public Hashtable getKeyActionMap() {
        if (keyActionMap == null) {
            keyActionMap = new Hashtable();
        }
        return keyActionMap;
    }

    @Override
    public Hashtable getDefaultActionMap() {
        if (defaultActionMap == null) {
            defaultActionMap = new Hashtable();
        }
        return defaultActionMap;
    }

    private emo.wp.funcs.paraadjust.AdjustParaHandler adjustParaHandler;

    /** The handler of this word's paragraph-adjust editing, made on first use. */
    public emo.wp.funcs.paraadjust.AdjustParaHandler getAdjustParaHandler() {
        // Made on first use and then reused, so each call returns the same handler.
        if (adjustParaHandler == null) {
            adjustParaHandler = new emo.wp.funcs.paraadjust.AdjustParaHandler(this);
        }
        return adjustParaHandler;
    }

    public OverScroller getScroller() {
        return mScroller;
    }

    // ---------------------------------------------------------------- input attributes

    public AttributeSet2 getInputAttributes() {
        // Made empty on first read, so this never answers null; setInputAttrbutes(null) makes the
        // next read build a fresh empty set.
        if (inputAttributes == null) {
            inputAttributes = new SimpleAttributeSet();
        }
        return inputAttributes;
    }

    public void setInputAttrbutes(SimpleAttributeSet attr) {
        this.inputAttributes = attr;
    }

    // ---------------------------------------------------------------- selection

    @Override
    public long getSelectionStart() {
        if (caret == null) {
            return minOffset;
        }
        return Math.min(caret.getPosition(), caret.getMark());
    }

    @Override
    public long getSelectionEnd() {
        if (caret == null) {
            return minOffset;
        }
        return Math.max(caret.getPosition(), caret.getMark());
    }

    /** Format painter, brush and caret-font state of this word, made on first use. */
    private WordLayoutContext layoutContext;

    public WordLayoutContext getWordInfo() {
        // The one context is reused and bound to this word again on each call.
        if (layoutContext == null) {
            layoutContext = new WordLayoutContext(this);
        } else {
            layoutContext.setWord(this);
        }
        return layoutContext;
    }

    /** The selection in the getSelectionArray2 layout {count, 0, start1, end1, ...}; null when the caret is collapsed. */
    public long[] getSelectionArray() {
        // Only a non-collapsed selection gives an array; with caret and mark equal the answer is
        // null.
        return isSelect() ? getSelectionArray2() : null;
    }

    /** The selection as {count, 0, start1, end1, ...}, here one range. */
    public long[] getSelectionArray2() {
        // The first element is the range count and the second is zero: caret at 5 and mark at 2
        // give {1, 0, 2, 5}.
        return new long[]{1, 0, getSelectionStart(), getSelectionEnd()};
    }

    public void select(long start, long end) {
        if (caret == null) {
            return;
        }
        // The start is raised to minOffset and the end to at least the start: select(3, 1) with
        // minOffset 0 selects 3..3, and select(2, 8) with minOffset 5 selects 5..8. Without a
        // caret nothing happens.
        long min = Math.max(start, minOffset);
        long max = Math.max(end, min);
        caret.setSelection(min, max, true);
    }

    public void selectText(float x, float y) {
        // Collapses the selection at the touched offset; a negative result, as when no UI is
        // installed, leaves the selection as it was.
        long offset = viewToModel(x, y);
        if (offset >= 0) {
            select(offset, offset);
        }
    }

    public boolean isSelect() {
        return getSelectionEnd() > getSelectionStart();
    }

    public boolean isSelectObject() {
        return selectObjectOffset >= 0;
    }

    public long getSelectObjectOffset() {
        return selectObjectOffset;
    }

    public void setSelectObjectOffset(long offset) {
        selectObjectOffset = offset;
    }

    public long getSolidObjectOffset(com.android.a.a.ac point) {
        return viewToModel(point.x, point.y);
    }

    public long getTextFrameSelectOffset() {
        return textFrameSelectOffset;
    }

    public void setTextFrameSelectOffset(long offset) {
        textFrameSelectOffset = offset;
    }

    public void setFormFieldSelectOffset(long offset) {
        formFieldSelectOffset = offset;
    }

    public long getFormFieldSelectOffset() {
        return formFieldSelectOffset;
    }

    public void addHighLight(long[] range) {
        // Only a caret of type CaretControl keeps highlight ranges; for any other caret or a null
        // range nothing is stored and no repaint is posted.
        if (caret instanceof CaretControl && range != null) {
            ((CaretControl) caret).setHighlightRanges(range);
            repaint();
        }
    }

    // ---------------------------------------------------------------- editing

    public void insertString(long offset, String str, AttributeSet2 attr) {
        // A refused insert returns without a word to the caller; use insertString2 to learn where
        // text actually went.
        if (doc == null || str == null || !checkInsert(offset, str.length())) {
            return;
        }
        doc.insertString(offset, str, attr);
    }

    /**
     * As insertString, but gives back the offset the document put the text at (the document may
     * move it, for example past hidden comments); the offset itself when nothing is inserted.
     */
    public long insertString2(long offset, String str, AttributeSet2 attr) {
        if (doc == null || str == null || !checkInsert(offset, str.length())) {
            // A refused insert answers the offset it was given, so callers cannot tell from the
            // result alone that nothing went in.
            return offset;
        }
        return doc.insertString(offset, str, attr);
    }

    public void insert(String str, int offset) {
        // The text gets the current input attributes, which are made empty when none were set.
        insertString(offset, str, getInputAttributes());
    }

    public void replaceSelection(String str) {
        replaceSelection(str, getSelectionStart(), getSelectionEnd(), getInputAttributes());
    }

    /**
     * Removes the range start..end and inserts str there, then puts the caret after it.
     */
    public void replaceSelection(String str, long start, long end, AttributeSet2 attr) {
        // Nothing changes for a word that is not editable. The removal runs first so the insert
        // lands at start: for start 4, end 9 and "ab", five characters go, "ab" goes in at 4 and
        // the caret moves to 6. With null or empty text the caret still moves to start.
        if (doc == null || !isEditable()) {
            return;
        }
        if (end > start) {
            remove(start, end - start);
        }
        if (str != null && str.length() > 0) {
            insertString(start, str, attr);
            start += str.length();
        }
        if (caret != null) {
            caret.moveTo(start, false);
        }
    }

    public boolean checkInsert(long offset, long length) {
        // Needs an editable word and both the offset and the offset plus length to pass isLegalDot
        // against the document's current length.
        return isEditable() && isLegalDot(offset, true) && isLegalDot(offset + length, true);
    }

    public boolean checkInsert(long offset, int length) {
        return checkInsert(offset, (long) length);
    }

    /** 0 when offset..offset+length may be removed, 1 when the removal is refused. */
    public int checkRemove(long offset, long length) {
        // Needs an editable word, an offset at or after minOffset and, when a range helper is
        // installed, its consent for offset..offset+length; callers compare the int result with 0.
        boolean allowed = isEditable() && offset >= minOffset
                && (checkManager == null || checkManager.isMovable(offset, offset + length, 0));
        return allowed ? 0 : 1;
    }

    public int checkRemove(long offset, int length) {
        return checkRemove(offset, (long) length);
    }

    public boolean remove(long offset, long length) {
        return remove(offset, length, true, true, false);
    }

    public boolean remove(long offset, long length, boolean isUndoable, boolean isAdjustDot) {
        return remove(offset, length, isUndoable, isAdjustDot, false);
    }

    public boolean remove(long offset, int length, boolean isUndoable, boolean isAdjustDot, boolean isNcrrt) {
        return remove(offset, (long) length, isUndoable, isAdjustDot, isNcrrt);
    }

    /**
     * Removes length characters at offset. With isAdjustDot the caret is put at offset afterwards.
     */
    public boolean remove(long offset, long length, boolean isUndoable, boolean isAdjustDot, boolean isNcrrt) {
        // A missing document, a length of zero or less, or a refused check answers false and
        // leaves the caret where it was.
        if (doc == null || length <= 0 || checkRemove(offset, length) != 0) {
            return false;
        }
        // The earlier pauseUndo value is kept and put back in finally, so a non-undoable removal
        // inside a paused block leaves the block paused, and a throwing document cannot leave undo
        // paused.
        boolean pause = pauseUndo;
        if (!isUndoable) {
            pauseUndo = true;
        }
        try {
            doc.remove(offset, length);
        } finally {
            pauseUndo = pause;
        }
        // The caret moves to offset only after the removal succeeded and only when asked.
        if (isAdjustDot && caret != null) {
            caret.moveTo(offset, false);
        }
        return true;
    }

    public void processKeyEvent(KeyEvent event) {
        // Only down and up actions reach onKeyDown and onKeyUp; other actions are dropped.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            onKeyDown(event.getKeyCode(), event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            onKeyUp(event.getKeyCode(), event);
        }
    }

    public void addWordArtObject(EditableObject object, int type, long offset) {
        // Needs a mediator and an object; otherwise nothing is added and no repaint is posted.
        if (mediator != null && object != null) {
            mediator.addObject(object);
            repaint();
        }
    }

    // ---------------------------------------------------------------- undo

    public boolean isPauseUndo() {
        return pauseUndo;
    }

    public void setPauseUndo(boolean pause) {
        this.pauseUndo = pause;
    }

    /**
     * Starts a compound edit that records the caret and highlight, so the next edits undo as one.
     */
    public void initActiveCompoundEdit() {
        fireActiveCompoundEdit(null);
    }

    public void fireActiveCompoundEdit(CompoundEdit edit) {
        // Does nothing without an undo manager or while undo is paused; a null edit becomes a
        // HighlightCaretEdit of this word, which initActiveCompoundEdit relies on.
        if (undoManager == null || pauseUndo) {
            return;
        }
        if (edit == null) {
            edit = new HighlightCaretEdit(this);
        }
        undoManager.initActiveEdit(edit);
    }

    /**
     * Files the active compound edit under the given name.
     */
    public void fireUndoableEditUpdate(String presentationName) {
        if (undoManager == null || pauseUndo) {
            return;
        }
        // A HighlightCaretEdit first saves the word's current state; a compound edit is then filed
        // under the name, and the active edit is cleared either way, so the next
        // initActiveCompoundEdit starts a fresh batch.
        Edit active = undoManager.getActiveUndoEdit();
        if (active instanceof HighlightCaretEdit) {
            ((HighlightCaretEdit) active).saveState(this);
        }
        if (active instanceof CompoundEdit) {
            undoManager.fireUndoEdit((CompoundEdit) active, presentationName);
        }
        undoManager.clearActiveEdit();
    }

    public void fireUndoableEditUpdate(String presentationName, String text, long offset, boolean flag) {
        // The extra text, offset and flag make no difference here; the active edit is filed by
        // name as in the one-argument form.
        fireUndoableEditUpdate(presentationName);
    }

    public void fireUndoableEditUpdate(Edit edit, String presentationName) {
        // Needs an undo manager, undo not paused and a non-null edit.
        if (undoManager == null || pauseUndo || edit == null) {
            return;
        }
        CompoundEdit batch;
        // A single edit is wrapped in a new CompoundEdit, so the undo manager is handed a compound
        // edit in both branches.
        if (edit instanceof CompoundEdit) {
            batch = (CompoundEdit) edit;
        } else {
            batch = new CompoundEdit();
            batch.addEdit(edit);
        }
        undoManager.fireUndoEdit(batch, presentationName);
    }

    // ---------------------------------------------------------------- events

    public boolean isPauseEvent() {
        return pauseEvent;
    }

    public void setPauseEvent(boolean flag) {
        this.pauseEvent = flag;
    }

    public boolean isFireEventForTB() {
        return fireEventForTB;
    }

    public void setFireEventForTB(boolean flag) {
        this.fireEventForTB = flag;
    }

    public void setNeedFireStatusEvent(boolean flag) {
        this.needFireStatusEvent = flag;
    }

    public void addCaretListener(CaretListener listener) {
        // Null and a listener already in the list are ignored, so one listener is told once per
        // update.
        if (listener != null && !caretListeners.contains(listener)) {
            caretListeners.add(listener);
        }
    }

    public void removeCaretListener(CaretListener listener) {
        caretListeners.remove(listener);
    }

    public CaretListener[] getCaretListeners() {
        return caretListeners.toArray(new CaretListener[0]);
    }

    public void fireCaretUpdate(WordSource source) {
        // Nothing is sent while events are paused; the array is a copy, so a listener added during
        // dispatch is first told on the next update.
        if (pauseEvent) {
            return;
        }
        for (CaretListener listener : getCaretListeners()) {
            listener.caretUpdate(source);
        }
    }

    public void addViewChangeListener(TextDocumentListener listener) {
        if (listener != null && !viewChangeListeners.contains(listener)) {
            viewChangeListeners.add(listener);
        }
    }

    public void removeViewChangeListener(TextDocumentListener listener) {
        viewChangeListeners.remove(listener);
    }

    public TextDocumentListener[] getViewChangeListeners() {
        return viewChangeListeners.toArray(new TextDocumentListener[0]);
    }

    public void addOnWordScrollChangeListener(ScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeOnWordScrollChangedListener(ScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The parent's scroll handling runs first, then each listener in a copy of the list, so a
        // listener may remove itself during the call.
        for (ScrollListener listener : scrollListeners.toArray(new ScrollListener[0])) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /** Tells the status control that the text state changed. */
    public void fireStatusEvent() {
        if (needFireStatusEvent && !pauseEvent && fireEventForTB && statusControl != null) {
            // refresh is passed true and this word.
            statusControl.refresh(true, this);
        }
    }

    public void fireStatusBarEvent(boolean flag) {
        // false sends nothing; true goes through the same checks as fireStatusEvent.
        if (flag) {
            fireStatusEvent();
        }
    }

    @Override
    public void fireRulerEvent() {
        // An inactive word fires no ruler event.
        if (!active) {
            return;
        }
        // A word registered with the view manager lets the manager fire the event; otherwise the
        // toolbar-state manager, if installed, is only given the selection start.
        if (needManager) {
            ContentTypeUtil.getManager().fireRulerEvent(this);
        } else if (rsManager != null) {
            rsManager.setOffset(getSelectionStart());
        }
    }

    /** Starts view events on this word and the words that show the same document. */
    public void startViewEvent() {
        ContentTypeUtil.getManager().startViewEvent(this);
    }

    public void stopViewEvent() {
        ContentTypeUtil.getManager().stopViewEvent(this);
    }

    /** Lets the UI's document listener update the views of this word again. */
    public void startSingleViewEvent() {
        // The count rises on each call, while the UI's document listener is simply set active.
        viewEventCount++;
        if (wordUI != null && wordUI.getDocumentListener() != null) {
            wordUI.getDocumentListener().setActive(true);
        }
    }

    /** Stops the UI's document listener from updating the views of this word. */
    public void stopSingleViewEvent() {
        // The count is not lowered below zero, and the listener is set inactive even when the
        // count was already zero.
        if (viewEventCount > 0) {
            viewEventCount--;
        }
        if (wordUI != null && wordUI.getDocumentListener() != null) {
            wordUI.getDocumentListener().setActive(false);
        }
    }

    /** Whether the word is registered with the view manager, which then drives its events. */
    public boolean isNeedManager() {
        return needManager;
    }

    public void setNeedManager(boolean flag) {
        this.needManager = flag;
    }

    public HandlerHolder getViewManager() {
        // Made on first use through createViewManager, so a subclass that overrides it decides the
        // holder's type.
        if (viewManager == null) {
            viewManager = createViewManager();
        }
        return viewManager;
    }

    /** Makes the holder that switches this word's input handlers. */
    protected HandlerHolder createViewManager() {
        return new HandlerHolder(this);
    }

    public void startEventTimer() {
        // Fires the status event at once, under the same conditions as fireStatusEvent.
        fireStatusEvent();
    }

    public RangeEvent getCurrentLayoutEvent() {
        return layoutEvent;
    }

    public void setCurrentLayoutEvent(RangeEvent event) {
        this.layoutEvent = event;
    }

    public long getLayoutEndOffset() {
        return layoutEndOffset;
    }

    public void setLayoutEndOffset(long offset) {
        this.layoutEndOffset = offset;
    }

    public boolean isOffFinishLayout() {
        return offFinishLayout;
    }

    public void setOffFinishLayout(boolean flag) {
        this.offFinishLayout = flag;
    }

    // ---------------------------------------------------------------- state flags

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    public void setMultiSelectMode(boolean flag) {
        this.multiSelectMode = flag;
    }

    public boolean isAltSelectMode() {
        return altSelectMode;
    }

    public void setAltSelectMode(boolean flag) {
        this.altSelectMode = flag;
    }

    public boolean getHFEditing() {
        return HFEditing;
    }

    public boolean setHFEditing(boolean editing) {
        // Answers whether the value changed, so callers can skip work when it was already set.
        boolean changed = HFEditing != editing;
        HFEditing = editing;
        return changed;
    }

    public boolean setHFEditing(boolean editing, boolean isHeader) {
        // The header flag makes no difference here; only the editing flag is stored.
        return setHFEditing(editing);
    }

    public boolean isCtrlPressed() {
        return isCtrlKeyPress;
    }

    public void setCtrlPressed(boolean pressed) {
        this.isCtrlKeyPress = pressed;
    }

    public boolean isKeyPressing() {
        return keyPressing;
    }

    public void setKeyPressing(boolean flag) {
        this.keyPressing = flag;
    }

    public boolean isDeleteChar() {
        return deleteChar;
    }

    public void setDeleteChar(boolean flag) {
        this.deleteChar = flag;
    }

    public boolean isDoubleClick() {
        return doubleClick;
    }

    public void setDoubleClick(boolean flag) {
        this.doubleClick = flag;
    }

    public boolean isDnDFinish() {
        return dndFinish;
    }

    public void setDnDFinish(boolean flag) {
        this.dndFinish = flag;
    }

    public boolean isSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean flag) {
        this.selectStatus = flag;
    }

    public boolean isSelectTextStatus() {
        return selectTextStatus;
    }

    public void setSelectTextStatus(boolean flag) {
        this.selectTextStatus = flag;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean flag) {
        this.scrolling = flag;
    }

    public boolean isMagnifier() {
        return magnifier;
    }

    public void setMagnifier(boolean flag) {
        this.magnifier = flag;
    }

    public boolean isMagnifierPaint() {
        return magnifierPaint;
    }

    public void setMagnifierPaint(boolean flag) {
        this.magnifierPaint = flag;
    }

    public boolean isMutilPointZoom() {
        return mutilPointZoom;
    }

    public void setMutilPointZoom(boolean flag) {
        this.mutilPointZoom = flag;
    }

    public boolean isReadMode() {
        return readMode;
    }

    public void setReadMode(boolean flag) {
        this.readMode = flag;
    }

    public boolean isNeedShowNullParaList() {
        return needShowNullParaList;
    }

    public void setNeedShowNullParaList(boolean flag) {
        this.needShowNullParaList = flag;
    }

    public void setShowNullParaList(boolean flag) {
        setNeedShowNullParaList(flag);
        repaint();
    }

    public void setNeedCaretMagic(boolean flag) {
        this.needCaretMagic = flag;
    }

    public boolean isNeedCaretMagic() {
        return needCaretMagic;
    }

    public void setNeedCheck(boolean flag) {
        this.needCheck = flag;
    }

    public boolean isNeedCheck() {
        return needCheck;
    }

    public void setNeedInputTimerStar(boolean flag) {
        this.needInputTimerStar = flag;
    }

    public boolean isNeedInputEnter() {
        // False for types 12 and 19 and true for every other type.
        return componentType != 12 && componentType != 19;
    }

    public void setOverwrite(boolean flag) {
        this.overwrite = flag;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setForceScroll(boolean flag) {
        this.forceScroll = flag;
    }

    public boolean isForceScroll() {
        return forceScroll;
    }

    public void setShapeMouseFlag(boolean flag) {
        this.shapeMouse = flag;
    }

    public void setShowBottomToTop(boolean flag) {
        this.isShowBottomToTop = flag;
    }

    public void setViewComment(boolean flag) {
        this.viewComment = flag;
        repaint();
    }

    public void setAdjustVisible(boolean flag) {
        this.adjustVisible = flag;
    }

    public void setRestorSaveDotFlag(boolean flag) {
        this.restorSaveDot = flag;
    }

    public void setIsNeedRepaint(boolean flag) {
        this.isNeedRepaint = flag;
    }

    public boolean isBeginDispose() {
        return beginDispose;
    }

    public int getWriteFlag() {
        return writeFlag;
    }

    public void setWriteFlag(int flag) {
        this.writeFlag = flag;
    }

    public boolean isWriteFlag() {
        return writeFlag != 0;
    }

    public boolean isInkMark() {
        return writeFlag == 1;
    }

    public int getShowAllMark() {
        return showAllMark;
    }

    public boolean isShowAllMark() {
        return showAllMark != 0;
    }

    public void setShowAllMark(int show) {
        this.showAllMark = show;
    }

    public boolean isShowParaMark() {
        // True for any non-zero showParaMark or showAllMark: showAllMark 1 with showParaMark 0
        // still answers true.
        return showParaMark != 0 || isShowAllMark();
    }

    public void setShowParaMark(int show) {
        this.showParaMark = show;
    }

    public boolean isShowSpaceMark() {
        return showSpaceMark != 0 || isShowAllMark();
    }

    public void setShowSpaceMark(int show) {
        this.showSpaceMark = show;
    }

    public boolean isShowTabMark() {
        return showTabMark != 0 || isShowAllMark();
    }

    public void setShowTabMark(int show) {
        this.showTabMark = show;
    }

    public boolean isShowHiddenMark() {
        return showHiddenMark != 0 || isShowAllMark();
    }

    public void setShowHiddenMark(int show) {
        this.showHiddenMark = show;
    }

    // ---------------------------------------------------------------- view and zoom

    @Override
    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        // Zero, negative and unchanged values are ignored, so they cause no relayout; a new value
        // asks for layout and a repaint.
        if (zoom > 0 && zoom != this.zoom) {
            this.zoom = zoom;
            requestLayout();
            repaint();
        }
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewTypeForZoom() {
        return viewType;
    }

    public boolean isNormalView() {
        return viewType == 0;
    }

    public boolean isFitScreenView() {
        return viewType == 3;
    }

    /**
     * The negation of isFitScreenView: true for every view type but 3.
     */
    public boolean isFactualPage() {
        return viewType != 3;
    }

    public boolean isAllowMultipage() {
        return allowMultipage;
    }

    public void setAllowMultipage(boolean flag) {
        this.allowMultipage = flag;
    }

    /** 0 when this word is the top-level view of its document. */
    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getZoomFont() {
        return zoomFont;
    }

    public void setZoomFont(int zoomFont) {
        this.zoomFont = zoomFont;
        repaint();
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public ZoomData2 getPreViewZDWP() {
        return preViewZDWP;
    }

    public void setPreViewZDWP(ZoomData2 data) {
        this.preViewZDWP = data;
    }

    public ZoomData2 getPreViewZDSS() {
        return preViewZDSS;
    }

    public void setPreViewZDSS(ZoomData2 data) {
        this.preViewZDSS = data;
    }

    public ZoomData2 getPreViewZDPG() {
        return preViewZDPG;
    }

    public void setPreViewZDPG(ZoomData2 data) {
        this.preViewZDPG = data;
    }

    public com.android.a.a.k getFont() {
        return font;
    }

    public void setFont(com.android.a.a.k font) {
        this.font = font;
        repaint();
    }

    @Override
    public com.android.a.a.g getDisabledTextColor() {
        return disabledTextColor;
    }

    public void setDisabledTextColor(com.android.a.a.g color) {
        this.disabledTextColor = color;
    }

    public com.android.a.a.g getViewForeground() {
        return viewForeground;
    }

    public void setViewForeground(com.android.a.a.g color) {
        this.viewForeground = color;
    }

    public com.android.a.a.g getViewBackground() {
        return backgroundColor;
    }

    public void setViewBackground(com.android.a.a.g color) {
        this.backgroundColor = color;
        // A null color is stored, but the view's own background is then left as it was.
        if (color != null) {
            setBackgroundColor(color.getRGB());
        }
    }

    public com.android.a.a.z getInsets() {
        return insets;
    }

    public com.android.a.a.ae getBounds() {
        // Built anew on each call from the view's left, top, width and height, in that order.
        return new com.android.a.a.ae(getLeft(), getTop(), getWidth(), getHeight());
    }

    public void setBounds(int x, int y, int width, int height) {
        // Layout params are set first so the next layout pass keeps the size, then layout places
        // the view at once.
        setSize(width, height);
        layout(x, y, x + width, y + height);
    }

    public void setSize(int width, int height) {
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        // With no layout params yet, new AbsoluteLayout params keep the current left and top;
        // otherwise only width and height change.
        if (params == null) {
            setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, getLeft(), getTop()));
        } else {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    @Override
    public void resetSize(float width, float height) {
        // The view manager resizes the word; nothing is changed here directly.
        ContentTypeUtil.getManager().resetWordSize(this, width, height);
    }

    /** The part of the content that is on the screen, in content coordinates. */
    public com.android.a.a.ae getVisibleRect() {
        // Built from the scroll position and the view's size, so it moves as the word scrolls.
        return new com.android.a.a.ae(getScrollX(), getScrollY(), getWidth(), getHeight());
    }

    public void computeVisibleRect(com.android.a.a.ae rect) {
        rect.setBounds(getScrollX(), getScrollY(), getWidth(), getHeight());
    }

    public com.android.a.a.ae getParentBounds() {
        // Falls back to this view's own size when the parent is not a View, as for the root of a
        // window.
        View parent = getParent() instanceof View ? (View) getParent() : this;
        return new com.android.a.a.ae(0, 0, parent.getWidth(), parent.getHeight());
    }

    public int getWordWidth() {
        return getContentWidth();
    }

    public int getWordHeight() {
        return getContentHeight();
    }

    /** Width of the laid-out content at zoom 1. */
    public int getContentWidth() {
        // The UI measures on each call; without a UI or a measure result, the view's own width is
        // used.
        com.android.a.a.j size = wordUI == null ? null : wordUI.measure(this);
        return size == null ? getWidth() : size.a;
    }

    /** Height of the laid-out content at zoom 1. */
    public int getContentHeight() {
        com.android.a.a.j size = wordUI == null ? null : wordUI.measure(this);
        // As for the width: measured on each call, the view's height without a UI or result.
        return size == null ? getHeight() : size.b;
    }

    public int getScrollXRange() {
        // Zoomed content width less the view width, not below zero: content 800 at zoom 1.5 in a
        // 1000-pixel view gives 1200 - 1000 = 200, and content narrower than the view gives 0.
        return Math.max(0, (int) (getContentWidth() * zoom) - getWidth());
    }

    public int getScrollYRange() {
        // Same rule as the x range, using the content height and the view height.
        return Math.max(0, (int) (getContentHeight() * zoom) - getHeight());
    }

    public int getScrollMode() {
        // 1 for the fit-screen view type 3, else 0.
        return isFitScreenView() ? 1 : 0;
    }

    public int getPageCount() {
        return 1;
    }

    public int getPageIndex(int y) {
        return 0;
    }

    public float getPageByIndexWidth(int index) {
        return getContentWidth();
    }

    public float getPageByIndexHeight(int index) {
        return getContentHeight();
    }

    /** Gap between pages in the page views; a plain text word shows one page. */
    public int getViewPageSpace() {
        return 0;
    }

    public void showPageNumber(boolean show) {
    }

    public com.android.a.a.ac getMousePoint() {
        return mousePoint;
    }

    /**
     * The float point is kept and the mouse point gets the values cast to int, so 12.9 becomes 12.
     */
    public void setEditingPoint(float x, float y) {
        this.editingX = x;
        this.editingY = y;
        mousePoint.x = (int) x;
        mousePoint.y = (int) y;
    }

    public boolean isInCaretHanlde(int x, int y) {
        // False when there is no caret or the caret gives no bounds.
        com.android.a.a.ae bounds = caret == null ? null : caret.getCaretBounds();
        return bounds != null && bounds.contains(x, y);
    }

    public com.android.a.a.ae getControlPointRect() {
        return caret == null ? null : caret.getCaretBounds();
    }

    public boolean canMouseRight() {
        return !isOnlyRead();
    }

    public boolean isDisplayTogether() {
        return false;
    }

    public boolean isAutoSrcollByCaret() {
        // Caret moves do not scroll the view while the scrolling flag is set.
        return !scrolling;
    }

    public boolean isCaptionType() {
        return false;
    }

    // ---------------------------------------------------------------- model and view positions

    public long viewToModel(float x, float y) {
        // -1 without a UI.
        if (wordUI == null) {
            return -1;
        }
        // The scroll is added and the sum divided by the zoom to reach unzoomed layout
        // coordinates: a touch at x 100 with scroll x 200 and zoom 2 asks the UI about x 150.
        return wordUI.viewToModel((x + getScrollX()) / zoom, (y + getScrollY()) / zoom, null, true);
    }

    public long viewToModel(int x, int y) {
        return viewToModel((float) x, (float) y);
    }

    public long viewToModel(long position, int x, int y) {
        if (wordUI == null) {
            return -1;
        }
        // Same conversion as above, with position also handed to the UI.
        return wordUI.viewToModelAt(position, (x + getScrollX()) / zoom, (y + getScrollY()) / zoom, null, true);
    }

    public com.android.a.a.ae modelToView(long position, boolean abandonWrapPosition) {
        // Null without a UI.
        return wordUI == null ? null : wordUI.modelToView(position, abandonWrapPosition);
    }

    public void scrollRectToVisible(com.android.a.a.ae rect) {
        if (rect == null) {
            return;
        }
        // Each axis moves only when the span lies outside the visible part: for scroll x 100,
        // width 300, rect.a 350 and rect.c 100 the right end 450 passes 400, so x becomes 450 -
        // 300 = 150.
        int x = getScrollX();
        int y = getScrollY();
        if (rect.a < x) {
            x = rect.a;
        } else if (rect.a + rect.c > x + getWidth()) {
            x = rect.a + rect.c - getWidth();
        }
        if (rect.b < y) {
            y = rect.b;
        } else if (rect.b + rect.d > y + getHeight()) {
            y = rect.b + rect.d - getHeight();
        }
        // The new position is clamped to 0 and the scroll range, so a span past the content end
        // cannot scroll beyond it.
        scrollTo(Math.max(0, Math.min(x, getScrollXRange())), Math.max(0, Math.min(y, getScrollYRange())));
    }

    public void adjustViewLocation(int x, int y) {
        // Jumps straight to x, y without the clamping that onScrollBy applies.
        scrollTo(x, y);
    }

    public void onScrollBy(int dx, int dy) {
        onScrollBy(dx, dy, 0);
    }

    public void onScrollBy(int dx, int dy, int duration) {
        // The target is clamped to 0..range first, so the distance moved is the clamped one: at
        // scroll y 50 with range 100, dy 80 moves 50, not 80.
        int x = Math.max(0, Math.min(getScrollX() + dx, getScrollXRange()));
        int y = Math.max(0, Math.min(getScrollY() + dy, getScrollYRange()));
        // A positive duration animates through the scroller and computeScroll; zero or less jumps
        // at once.
        if (duration > 0) {
            mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), duration);
            postInvalidate();
        } else {
            scrollTo(x, y);
        }
    }

    public boolean onScrollBy(MotionEvent e1, MotionEvent e2, int dx, int dy, boolean fling) {
        if (fling) {
            // On a fling, dx and dy go to the scroller as velocities with the scroll ranges as
            // bounds; otherwise they are pixel distances. The answer is true in both cases.
            mScroller.fling(getScrollX(), getScrollY(), dx, dy, 0, getScrollXRange(), 0, getScrollYRange());
            postInvalidate();
        } else {
            onScrollBy(dx, dy, 0);
        }
        return true;
    }

    /** Scrolls smoothly by dx, dy within the content. */
    public void smoothScrollBy(int dx, int dy) {
        onScrollBy(dx, dy, 250);
    }

    public void resetScoll() {
        // A running animation is stopped first, or computeScroll would move the view away from 0,
        // 0 on the next frame.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

    public void fitScreenSize() {
        // Switches to view type 3 and then back to the top left.
        setViewType(3);
        resetScoll();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its position and asks for another frame;
        // once it ends nothing more is posted.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    // ---------------------------------------------------------------- painting

    public void repaint() {
        // postInvalidate may be called from any thread, so repaint is safe off the UI thread.
        if (isNeedRepaint) {
            postInvalidate();
        }
    }

    public void repaint(com.android.a.a.ae rect) {
        if (rect == null) {
            repaint();
        } else {
            repaint(rect.a, rect.b, rect.c, rect.d);
        }
    }

    public void repaint(int x, int y, int width, int height) {
        if (isNeedRepaint) {
            // postInvalidate takes left, top, right and bottom, so width and height are added to x
            // and y.
            postInvalidate(x, y, x + width, y + height);
        }
    }

    @Override
    public void repaint2() {
        repaint();
    }

    public void repaint2(com.android.a.a.ae rect) {
        repaint(rect);
    }

    @Override
    public void repaint2(int x, int y, int width, int height) {
        repaint(x, y, width, height);
    }

    /**
     * Paints the document through the UI's layout, then the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The document is painted beneath the children and the caret over the document; with no UI
        // or no layout only the children are drawn. The zoom goes to the layout's paint call.
        if (wordUI != null && wordUI.getLayout() != null) {
            wordUI.getLayout().paintView(canvas, null, null, 0, 0, zoom);
            if (caret != null) {
                caret.paintCaret(canvas);
            }
        }
        super.dispatchDraw(canvas);
    }

    /** Draws only the children, without the document this word paints itself. */
    protected void dispatchDrawSkipSTWord(Canvas canvas) {
        // Skips this class's document and caret painting and calls the plain layout drawing.
        super.dispatchDraw(canvas);
    }

    // ---------------------------------------------------------------- soft input

    public void showSoftInput() {
        // Focus is asked for first, since the input method shows only for the focused view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }

    public void hideSoftInput() {
        // Hides the keyboard for this view's window, found through its window token.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void hidePasteOptionPanel() {
        if (mouseManager != null) {
            mouseManager.getPopupMenu();
        }
    }

    /** The word processor that shows this word, or null when it is not in one. */
    public app.wp.control.WordProcessor getWordProcessor() {
        return ContentTypeUtil.getProcessor(this);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void finishComposingText() {
        if (input != null) {
            // Ends composing text only when an input connection is installed.
            input.finishComposingText();
        }
    }

    /** The bounds in which the object is edited; the point is where it was touched. */
    public com.android.a.a.d.p getRealEditRect(EditableObject object, com.android.a.a.ac point) {
        // Null for a null object; otherwise the object's own bounds.
        return object == null ? null : object.getBounds();
    }

    // ---------------------------------------------------------------- EditorHost

    @Override
    public void adjustRulerPort() {
        // Goes through fireRulerEvent, so an inactive word does nothing.
        fireRulerEvent();
    }

    @Override
    public void hideTip() {
    }

    public void savePage() {
    }

    // ---------------------------------------------------------------- dispose

    public void dispose() {
        // Same as dispose(true), so the word is also unregistered from the view manager.
        dispose(true);
    }

    /**
     * Releases the installed parts. With removeFromManager the word is also unregistered from the
     * view manager.
     */
    public void dispose(boolean removeFromManager) {
        // Set before any step below, so code that checks isBeginDispose during teardown sees it.
        beginDispose = true;
        if (removeFromManager) {
            ContentTypeUtil.getManager().unregister(this);
        }
        // The view state goes first, then each manager is disposed or released; the UI is released
        // with true, which for an STViewSizer closes a shared body view as well.
        setViewState(null);
        uninstallActionManager();
        uninstallKeyManager();
        uninstallMouseManager();
        uninstallInput();
        uninstallInputAttrManager();
        uninstallRSManager();
        if (wordUI != null) {
            wordUI.release(true);
            wordUI = null;
        }
        // Clearing the lists lets no further caret, view or scroll event reach old listeners.
        caretListeners.clear();
        viewChangeListeners.clear();
        scrollListeners.clear();
        caret = null;
        highlighter = null;
        fieldHighlighter = null;
        undoManager = null;
        textObject = null;
        mediator = null;
        // The document goes last because the UI's release above may still read it, as STViewSizer
        // does to remove its document listener.
        doc = null;
    }

    // ---------------------------------------------------------------- word-processor hooks
    // The members below are what the word-processor view (app.wp.control.EWord) overrides. The plain
    // text component keeps the simple behaviour: state it can hold is held here, dialogs and
    // word-processor features that a plain text field has not (borders, bullets, auto text, fields,
    // mail merge, spelling) do nothing until a subclass supplies them.

    private java.util.Hashtable<String, Object> wordProperties;
    private boolean basicPopupMenuVisible;
    private int wordEditType = -1;
    private boolean wordAutoscrolls;
    private boolean clipItemToPic;
    private PageRenderer mailMergeRenderer;
    private app.wp.control.AWManager awManagerBase;

    /** A finished layout range: kept as the current layout event. */
    public void layoutChanged(RangeEvent event) {
        // Only stores the event; getCurrentLayoutEvent answers it afterwards.
        setCurrentLayoutEvent(event);
    }

    /** A tick of the word's event timer: shows the current state. */
    public void actionPerformed(com.android.a.a.b.a actionEvent) {
        // Each tick fires the status event under the usual checks.
        fireStatusEvent();
    }

    /** Painting on the port's graphics: the plain text component paints through its view only. */
    public void paint(com.android.a.a.p g) {
    }

    /** The sentence around the caret as {start, end} offsets; the plain component has none. */
    public java.util.Vector getOffsetSentence() {
        // A new empty vector on each call.
        return new java.util.Vector();
    }

    public STWord getActiveWord() {
        return this;
    }

    public STWord getWord() {
        return this;
    }

    public void editHyperlink(WordActionHandler action, int mode) {
    }

    public java.util.Vector getAllHeadings() {
        return new java.util.Vector();
    }

    public String[] getBookmarkNames() {
        return new String[0];
    }

    public int getOffsetXforInput() {
        return 0;
    }

    public int getOffsetYforInput() {
        return 0;
    }

    public void setFactualPage(boolean factual) {
    }

    /** 1: the measurement unit of the word (centimetres) unless a subclass reads its settings. */
    public byte getMeasurementUnits() {
        return 1;
    }

    public void setMeasurement(int unit) {
    }

    public boolean getAutoscrolls() {
        return wordAutoscrolls;
    }

    public void setAutoscrolls(boolean autoscrolls) {
        this.wordAutoscrolls = autoscrolls;
    }

    /**
     * Both property methods synchronize on the word; the table is made on the first set, so reads
     * before that answer null.
     */
    public synchronized Object getProperty(String key) {
        return wordProperties == null ? null : wordProperties.get(key);
    }

    public synchronized void setProperty(String key, Object value) {
        if (wordProperties == null) {
            wordProperties = new java.util.Hashtable<>();
        }
        // A null value removes the key, so getProperty then answers null as for a key never set.
        if (value == null) {
            wordProperties.remove(key);
        } else {
            wordProperties.put(key, value);
        }
    }

    /** 0 for the plain text component; the word processor answers 1. */
    public int getWordType() {
        return 0;
    }

    public void adjustViewPosition(int dx, int dy) {
        // Scrolls by the deltas through scrollBy, without the clamping of onScrollBy.
        scrollBy(dx, dy);
    }

    public void insertSymbol(String s, String fontName, int isEnglish) {
        // The isEnglish value makes no difference; the text goes in as with the two-argument form.
        insertSymbol(s, fontName);
    }

    /** Inserts txt at the selection with the input attributes. */
    public void insertSymbol(String txt, String fontName) {
        // Goes through replaceSelection, so the editable check, the input attributes and the caret
        // move all apply.
        replaceSelection(txt);
    }

    public void createAutoText(WordActionHandler action) {
    }

    public void insertAutoText(WordActionHandler action, int group) {
    }

    public void updateDateAndTime() {
    }

    public void insertDateTime(WordActionHandler action) {
    }

    public void insertNumbers(WordActionHandler action) {
    }

    public void formatBulletsNumbering(WordActionHandler action) {
    }

    public void formatBorders(WordActionHandler action) {
    }

    public void formatParagraph(WordActionHandler action) {
    }

    public void formatChangeCase(WordActionHandler action, int caseType) {
    }

    public void formatFont(WordActionHandler action, int fontStyle) {
    }

    public void formatDoubleLine(WordActionHandler action) {
    }

    public void formatCircledChar(WordActionHandler action) {
    }

    public void formatUnitedChar(WordActionHandler action) {
    }

    public void formatPlotGrid() {
    }

    public void formatParaLeftToRight() {
    }

    public void languageHyphenation(WordActionHandler action) {
    }

    public Object formatePhonetic(java.util.List attrs) {
        return null;
    }

    /** Sets the attributes the next typed text gets. */
    public void setInputAttribute(SimpleAttributeSet attr) {
        // Needs an installed input-attribute manager and a non-null set; otherwise nothing
        // changes.
        InputAttributeManager manager = getInputAttrManager();
        if (manager != null && attr != null) {
            manager.setCurrentAttrs(attr);
        }
    }

    public Object getFontAttribute() {
        // The current input attributes, made empty on first read.
        return getInputAttributes();
    }

    /** Paints the marks of the default spelling checker over a laid-out view. */
    public void paintError(Canvas canvas, Document2 doc, com.android.a.a.p g, emo.i.i.layout.LayoutView v,
            float breakx, float breaky, long serial, long p, float duration) {
    }

    public void beginSpGmCheck() {
    }

    public void stopSpGmCheck() {
    }

    public DocumentChecker getDefaultSpGmChecker() {
        // The same checker getChecker answers: the last one installed or the one picked when the
        // default was removed.
        return defaultChecker;
    }

    public void setCheckFlag(byte flag) {
    }

    public void ignore(long offset, int type) {
    }

    public void ignoreAll(long offset, int type) {
    }

    public long[] locateUncheckState(int type) {
        return null;
    }

    public boolean isClipItemToPic() {
        return clipItemToPic;
    }

    public void setClipItemToPic(boolean clipItemToPic) {
        this.clipItemToPic = clipItemToPic;
    }

    /** Called when the layout of the document ended, with the size of its pages. */
    public void layoutEnd(float pageWidth, float pageHeight) {
        // Fires the status event under the usual checks; the page size is not stored.
        fireStatusEvent();
    }

    public void beginLayout(long startOffset, long endOffset) {
        // beginLayout clears offFinishLayout and endLayout sets it, so isOffFinishLayout is true
        // between an end and the next begin.
        setOffFinishLayout(false);
    }

    public void endLayout() {
        setOffFinishLayout(true);
    }

    public void fireLayoutEvent() {
        // Sets the AUTO_FIREEVENT bit that isAutoFireEvent reads.
        setAutoFireEvent(true);
    }

    public void fireRulerEventImmediately() {
        fireStatusEvent();
    }

    public void setTextDirectInTable(long[] range, int direct) {
    }

    /** Before text replaces the selection at start: 0, the plain component has nothing to do. */
    public int beforeReplaceSelection(long start, String str, AttributeSet2 attr) {
        return 0;
    }

    /** After text replaced the selection; result is what beforeReplaceSelection answered. */
    public void afterReplaceSelection(long start, String str, AttributeSet2 attr, int result) {
    }

    /** Before str is inserted at start. */
    public void beforInsert(long start, String str, AttributeSet2 attr) {
    }

    /** Removes a range without the table-aware splitting a subclass adds. */
    public boolean remove2(long start, long length, boolean isUndoable, boolean isAdjustDot, boolean isNcrrt) {
        // The same five-argument remove, with its checks and undo handling.
        return remove(start, length, isUndoable, isAdjustDot, isNcrrt);
    }

    public int checkRemove(long[] caretInfo) {
        // Reads caretInfo as {start, end}: {4, 9} checks 5 characters at 4. A null or shorter
        // array answers 0.
        return caretInfo == null || caretInfo.length < 2 ? 0 : checkRemove(caretInfo[0], caretInfo[1] - caretInfo[0]);
    }

    public boolean checkInsert(long start, long end, int op) {
        // Checks end - start characters at start through the two-argument check.
        return checkInsert(start, end - start);
    }

    public void setEWordPosition(com.android.a.a.ac pos) {
        // A null point is ignored; setX and setY place the view through its translation from its
        // laid-out left and top.
        if (pos != null) {
            setX(pos.x);
            setY(pos.y);
        }
    }

    public void setCaptionType(boolean isCaption) {
    }

    public void setBasicPopupMenuVisible(boolean basicVisible) {
        this.basicPopupMenuVisible = basicVisible;
    }

    public boolean isBasicPopupMenuVisible() {
        return basicPopupMenuVisible;
    }

    public void setCustomPopupMenuEnable(boolean flag) {
    }

    public boolean isCustomPopupMenuEnable() {
        return false;
    }

    public void setNeedInputEnter(boolean flag) {
    }

    public void setAutoText(boolean flag) {
    }

    public void setStylePanelEnabled(boolean flag) {
    }

    public void setPaperSize(float width, float height) {
        // Hands the paper size to resetSize, which asks the view manager to resize the word.
        resetSize(width, height);
    }

    public void setFWordType(boolean isFWord) {
    }

    public boolean isFWordType() {
        return false;
    }

    public void setPreview(float zoom) {
    }

    public boolean isShapeMouse() {
        return false;
    }

    public boolean isMouseMoveFlag() {
        return false;
    }

    public void setMouseMoveFlag(boolean flag) {
    }

    public void setMousePoint(com.android.a.a.ac point) {
        // Goes through setEditingPoint, so the point's values are copied into the word's own mouse
        // point.
        setEditingPoint(point.x, point.y);
    }

    public boolean setHFEditing(boolean isEditing, com.android.a.a.ac p, boolean isHeader) {
        // Ends in the one-argument setHFEditing, answering whether the flag changed.
        return setHFEditing(isEditing, isHeader);
    }

    public int getEditType() {
        return wordEditType;
    }

    public void setEditType(int editType) {
        this.wordEditType = editType;
    }

    public void setNeedSpell(boolean flag) {
    }

    public boolean scrollPageView(boolean forward) {
        return false;
    }

    /** Whether the caret stands where text may be typed. */
    public boolean isLegalDot() {
        // True with no caret; otherwise the caret's dot is tested against the minOffset range.
        EditorControl c = getCaret();
        return c == null || isLegalDot(c.getDot(), c.getBias());
    }

    public void setLogicalForOption(boolean isLogicalForOption) {
    }

    public void switchView(int viewType) {
    }

    public void installFieldHighlighter(PageRenderer highlighter) {
        setFieldHighlighter(highlighter);
    }

    public void uninstallFieldHighlighter() {
        setFieldHighlighter(null);
    }

    public PageRenderer getMailMergeHighlighter() {
        return mailMergeRenderer;
    }

    public void installMailMergeHighlighter(PageRenderer mailMergeHighlighter) {
        this.mailMergeRenderer = mailMergeHighlighter;
    }

    public void uninstallMailMergeHighlighter() {
        mailMergeRenderer = null;
    }

    public boolean isNeedTextClick() {
        return isFlagValue(NEED_TEXTCLICK);
    }

    public boolean isNeedAltSelect() {
        return isFlagValue(NEED_ALT_SELECT);
    }

    public boolean isNeedCtrlSelect() {
        return isFlagValue(NEED_CTRL_SELECT);
    }

    public boolean isAutoFireEvent() {
        return isFlagValue(AUTO_FIREEVENT);
    }

    public String appendTipText() {
        return "";
    }

    /** A new document of the component's kind. */
    public Document2 createDocument(int type) {
        // A new STDocument whatever type is asked for.
        return new emo.simpletext.model.STDocument();
    }

    /** The adjust-width manager of this word, made on first use. */
    public app.wp.control.AWManager getAWManager() {
        // Made on first use and then reused for this word.
        if (awManagerBase == null) {
            awManagerBase = app.wp.control.AWManager.create(this);
        }
        return awManagerBase;
    }

    /** The compound edit that records caret highlights; the plain component records none. */
    public CompoundEdit getCaretHighlightEdit() {
        return null;
    }

    public emo.i.i.layout.RootView getIRoot(int type) {
        return null;
    }

    public com.android.a.a.ae getPageRect(EditableObject obj, boolean flag, com.android.a.a.ae rect) {
        // Gives back the rectangle it was passed, unchanged.
        return rect;
    }

    /** One page for the plain component. */
    public int getRealPageCount() {
        return 1;
    }

    public boolean getSpecialInputMark() {
        return false;
    }

    public emo.i.i.document.StateFlags getUpdatemanager() {
        return null;
    }

    public int hasPasteLink() {
        return 0;
    }

    public boolean hasTable(Document2 document) {
        return false;
    }

    public void initRootViewLocation() {
        // Jumps to the top left with scrollTo.
        scrollTo(0, 0);
    }

    public void insertPicOrVideo(int type, int subType, String path, int flag) {
    }

    public emo.i.i.document.SelectionEditor installFinder() {
        return null;
    }

    public void uninstallFinder() {
    }

    public boolean isCtrlKeyPress() {
        return isCtrlKeyPress;
    }

    public void resetTextBoxLocation(EditableObject obj, double value) {
    }

    public void setDisplayTogether(boolean isDisplayTogether) {
    }

    public void setZoomPercent(int type, int subType, int mode, float percent) {
        // The percent becomes a factor: 150 gives 1.5, and 0 or less is then refused by setZoom.
        setZoom(percent / 100.0F);
    }

    public void updateDateSource4Import(app.doors.DoorsDocument source, app.doors.DoorsDocument target,
            int[] sourceIds, int[] targetIds) {
    }

    public void wpGotoForHyperlink(emo.commonkit.link.FileLink link, app.doors.DoorsDocument target) {
    }

    /** The guide line a ruler drags across the text, painted over the word; null when none. */
    private emo.wp.ruler.RulerPainter2 rulerRoute;

    public void setRulerRoute(emo.wp.ruler.RulerPainter2 route) {
        // Only stored here; getRulerRoute answers it.
        this.rulerRoute = route;
    }

    public emo.wp.ruler.RulerPainter2 getRulerRoute() {
        return rulerRoute;
    }

    /** The control that works out the toolbar state of the selection, installed by the view state. */
    private SelectionStateControl statusManager;

    public void installStatusManager(SelectionStateControl manager) {
        // Only stored; getStatusManager answers it.
        this.statusManager = manager;
    }

    public SelectionStateControl getStatusManager() {
        return statusManager;
    }

    /** Removes length characters at offset, the caret then put at offset. */
    public boolean remove(long offset, long length, boolean isUndoable) {
        // Removes with the given undo setting and then puts the caret at offset.
        return remove(offset, length, isUndoable, true);
    }

    /** The word's view size in pixels. */
    public com.android.a.a.j getSize() {
        // A new object on each call, made from the view's current width and height.
        return new com.android.a.a.j(getWidth(), getHeight());
    }

    /*
     * Whether pasting text into this word failed; the word paste (ActionManager.editPaste0)
     * clears it when it has pasted; only set, kept as read.
     */
    private boolean pasteTextFailure;

    /** Sets whether pasting text into this word failed. */
    public void setPasteTextFailuer(boolean failed) {
        // Only stored here.
        this.pasteTextFailure = failed;
    }
}
