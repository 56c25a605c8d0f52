/*
 * A view that hosts the word-processing editor. It extends STWord with key, mouse-wheel and scroll
 * handling, buffered painting through an optional ViewBufferManager, removal of text ranges that
 * cross tables, undo recording, spell-checker management and disposal. Layout progress reaches the
 * view through beginLayout, layoutChanged and endLayout, which store layoutEvent and
 * offFinishLayout; isLegalDot reads both to decide whether a caret offset has been laid out yet,
 * and the event timer's tick waits on it. remove keeps tables whole by splitting a range into
 * removeRows calls and remove2 calls, and remove2 clips the range to its area and keeps paragraph
 * marks before calling the document. dispose releases each owned helper, then the document unless
 * it is kept, and the view buffer last.
 */
package app.wp.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.method.MetaKeyKeyListener;
import android.view.ContextMenu;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.javax.swing.event.EventListenerList;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;

import emo.commonkit.BookUndoManager;
import emo.doors.settings.AppSettings;
import emo.ebeans.ETimer;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.book.model.Workbook;
import app.table.action.DocumentChecker;
import app.table.action.PageRenderer;
import emo.doc.model.UndoManager;
import emo.interfacekit.table.TableUtils;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.ViewBufferManager;
import emo.main.YozoApplication;
import emo.simpletext.control.CaretControl;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.HandlerHolder;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextUI;
import emo.pg.ptext.WordInfo;
import emo.simpletext.control.WordSource;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.section.SectionAttrHelper;
import emo.system.MessageDialog;
import app.table.state.TableCellEditor;
import emo.wp.layout.DocumentView;
import emo.wp.layout.DoubleLineUtil;
import emo.wp.layout.FlowRootView;
import emo.i.i.layout.ViewBounds;
import emo.wp.layout.PageView;
import emo.wp.layout.PageController;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.WatermarkDialogs;
import emo.wp.layout.WordComponentView;
import emo.wp.layout.WordRootView;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.co.WpCtrlYHandler;
import emo.wp.funcs.find.EWordFind;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.phonetic.PhoneticHandler;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.funcs.spgm.SpGmHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.simpletext.model.ElementFactory;
import emo.wp.model.WpTextUtils;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

/**
 * The ETimer built in startEventTimer is given this object as its listener, so its ticks arrive in
 * actionPerformed. The int flag constants below are bits of STWord's flag word, read and written
 * only through isFlagValue and setFlagValue.
 */
public class EWord extends STWord implements com.android.a.a.b.b {
    /**
     * Set by a Ctrl key-down or by setCtrlPressed, and cleared by the matching key-up or a hover
     * exit. onGenericMotionEvent reads it to turn the wheel into zoom actions, while
     * isCtrlPressed() reports it only when NEED_CTRL_SELECT is on.
     */
    private boolean isCtrlPressed;
    /**
     * The edit kind kept for Ctrl+Y. Every new undoable edit resets it to -1 through
     * setCtrlYEditType, which also clears the handler's data, except while isDoingCtrlY is true.
     */
    private int ctrlYEditType;
    private boolean isDoingCtrlY;
    boolean eAutoscroll;

    private char echoChar = '*';
    private int hightColor;
    private int underlineType;
    /**
     * Values seen by the previous buffered dispatchDraw. The start values -1 and MAX_VALUE can't
     * match a real frame, so the first frame always counts as changed and redraws.
     */
    private int lastWidth = -1, lastHeight = -1;
    private float lastZoom = -1;
    private int lastUndo = Integer.MAX_VALUE;
    private int lastState = Integer.MAX_VALUE;
    // Comment lists of the page views, by key; cacheCommentListData puts the newest one.
    private java.util.HashMap<String, List<emo.wp.ruler.CommentRect>> mCommentCacheMap = new java.util.HashMap<>();
    // The comment region whose popup is shown (set on a tap in WPTouchController).
    private emo.wp.ruler.CommentRect commentRect;
    // Shared result flag of the hit tests below, reset before each one.
    private boolean[] ret = new boolean[1];
    /**
     * Content origin last passed to the view buffer. It starts at {0, 0}, so an ordinary page view
     * never sends a position; only fit-screen mode, which shifts the origin by normalViewY times
     * zoom, makes dispatchDraw send a new one.
     */
    private int[] lastContentPos = new int[2];
    /**
     * Size of the off-screen buffer, -1 until the first resize. setViewBufferSize only ever makes
     * it larger.
     */
    private int bufferWidth = -1, bufferHeight = -1;
    private int[] currContentPos = new int[2];
    private int scrollSpeed = 0;
    /**
     * Signed vertical scroll summed since the last page-index report in onScrollChanged. Scrolling
     * back and forth cancels out, and the sum resets to 0 once its size passes 30 pixels.
     */
    private int yScrollCount = 0;

    /**
     * Each mask is a distinct power of two, because the setters below set or clear exactly one bit
     * each in STWord's flag word; a new mask must not reuse a bit.
     */
    static final int WORKTABLE_EDITING = 32768;
    static final int STYLE_LINE_WRAP = 8192;
    static final int SYSTEM_FONTCOLOR = 16384;
    static final int SPELL = 262144;
    static final int ISENTER_HIGHTLIGHT_DISPLAY = 2048;
    static final int ISTEXTCLICK = 1024;
    static final int AUTOFIT = 512;
    static final int AUTOCORRECT = 256;
    static final int EDITABLE = 128;
    static final int AUTO_FIREEVENT = 64;
    static final int NEED_TEXTCLICK = 32;
    static final int NEED_ALT_SELECT = 16;
    static final int NEED_CTRL_SELECT = 8;
    static final int NEED_WHEELSCROLL = 4;
    static final int ECHOCHAR_ISSET = 4096;
    static final int ONLY_READ = 1;
    static final int FTABLE_EDITING = 2;
    static final int SELECT_DISEDIT = 65536;
    static final int FWORDTYPE = 131072;
    /**
     * Plain codes, not flag bits: 2 and 4 equal FTABLE_EDITING and NEED_WHEELSCROLL, so these
     * values must never be passed to setFlagValue.
     */
    public static final int NORMAL = -1;
    public static final int UNDERLINE = 2;
    public static final int CROSS_LINE = 4;
    public static final int HIGHT_COLOR = 0;
    public static final int DELET_HIGHT_COLOR = 1;
    public static final int DELET_UNDERLINE = 3;
    public static final int DELET_CROSS_LINE = 5;
    public static final boolean USE_VIEW_BUFFER = true;
    private static int caretForImeType = -1;
    private static int inputType = -1;
    /**
     * Stores caret listeners as (class, listener) pairs, which fireCaretUpdate walks. dispose sets
     * it to null, so listeners can't be added after that.
     */
    protected EventListenerList listenerList = new EventListenerList();
    private WordProcessor wordProcessor;
    protected SpGmHandler spgm;
    private int layout = 1;
    /**
     * Spell and grammar checkers keyed by Locale, created on first install. The Locale.ENGLISH
     * entry is mirrored into defaultChecker, and getChecker returns that checker only while the
     * pool holds at least one entry.
     */
    private Hashtable checkerPool;
    private boolean isActive = true;
    private boolean isneedConfig = false;
    private boolean isKeyPressing = false;
    private boolean isScroll;
    /**
     * While true, layoutChanged waits until layout has reached the saved caret offset and then
     * moves the caret there once. It is cleared after that attempt, or earlier by switchView.
     */
    private boolean isRestorSaveDot = true;
    private boolean layoutToOpenDot;
    private boolean isScrollLastPage;
    private boolean isFireEventForTB = true;
    private boolean pauseEvent;
    private boolean pauseUndo;
    private int editType = -1;
    private emo.simpletext.style.TextStyle[] listLevel;
    private boolean needSetCaretMagic;
    private boolean isNeedCheck;
    private boolean isManager;
    private long minOffset;
    /**
     * Created only by useViewBuffer. While it is null, dispatchDraw falls back to STWord's
     * drawing, and refresh, pause and resume only invalidate or do nothing.
     */
    private ViewBufferManager viewBufferManager;
    /**
     * Set by endLayout for component type 0 and cleared by beginLayout. While it is true,
     * isLegalDot accepts every offset.
     */
    private boolean offFinishLayout;
    /**
     * Page fill cached by doLayout from the document view. getViewBackground returns it for WP
     * views whenever the caret is not inside a box.
     */
    private com.android.a.a.g pageBackgroundColor;
    boolean showLayoutFlag;
    private boolean isDim = true;
    private transient boolean isNeedRepaint = true;
    private boolean BUTTON_SECONDARY_ActionDown;
    private AWManager awManager;
    private boolean beginDispose;
    private WpCtrlYHandler ctrlYHandler;
    private Hashtable defaultkeyActionMap;
    private boolean downScrollBlock;
    private float downX;
    private float downY;
    private ETimer eventTime;
    private emo.i.i.document.SelectionEditor fHandler;
    private PageRenderer fieldHighlighter;
    private ETimer inputTimer;
    private boolean isAltSelect;
    private boolean isBasicMenuVisible;
    private boolean isCaption;
    private boolean isCollectMode;
    private boolean isDisplayTogether;
    private boolean isSelectStatus;
    private boolean isShapeMouse;
    private Hashtable keyActionMap;
    private VelocityTracker mVelocityTracker;
    private PageRenderer mailMergeHighlighter;
    private boolean needEditAction;
    private int normalTextHeight;
    private WPWordInfo wordInfo;
    private WPGestureController gesture;
    private emo.doc.model.AttributeSet2 inputAttr2;
    private emo.doc.model.AttributeSet2 inputAttr3;
    private boolean specialInputMark;
    private boolean undoMark;
    private int wordState;
    private int normalTextWidth;
    private int normalViewY;
    private float normalZoomX;
    private Hashtable properties;
    private ETimer resetMouseTimer;
    private ETimer rulerStatusBarTimer;
    private IYozoApplication.AppScrollCallback scrollCallback;
    public boolean stopEditHide;
    private Hashtable wpKeyActionMap;
    /**
     * Posted by setNormalTextHeight. Because pending copies are removed before posting, several
     * height changes within one frame notify the scroll callback only once.
     */
    private Runnable contentSizeChanged = new Runnable() {
        @Override
        public void run() {
            EWord.this.contentSizeChanged();
        }
    };
    // 330368 = SPELL | SELECT_DISEDIT | ISENTER_HIGHTLIGHT_DISPLAY | AUTOFIT | EDITABLE, in STWord's flags
    { flagValue = 330368; }
    /**
     * Three-state switches for formatting marks: -1 (unset) and 1 show the mark, and any other
     * value hides it.
     */
    private int showTabMark = -1;
    private int showSpaceMark = -1;
    private int showParaMark = -1;
    private int showHiddenMark = -1;
    private int showAllMark = -1;
    private boolean isAdjustVisible = false;
    private boolean selectStatus = false;
    private boolean isShowLoading = true;
    private PointF pointCenter = null;
    private boolean isFitZoom = false;
    int moveX = -1;
    int moveY = -1;
    /**
     * moveCaret() is true only while this is positive; -1 means no caret move is under way.
     */
    int moveCaretFlag = -1;
    private boolean isFindSearch = false;
    /**
     * Built only when SystemConfig.DESK is true; otherwise it is null and no scroll callback can
     * be registered through it. In fit-screen view the content starts normalViewY times zoom
     * pixels down, so the offset and range reported here exclude that band, and scrollTo adds it
     * back.
     */
    private IYozoApplication.AppScrollInterface scrollInterface = SystemConfig.DESK
            ? new IYozoApplication.AppScrollInterface() {
        @Override
        public int getScrollOffset(boolean horizontal) {
            // Example: in fit-screen view with normalViewY 100, zoom 1.5 and scrollY 400, the
            // reported offset is 400 - 150 = 250.
            return horizontal ? EWord.this.getScrollX()
                    : EWord.this.isFitScreenView()
                    ? Math.round(EWord.this.getScrollY() - EWord.this.getNormalViewY() * EWord.this.getZoom())
                    : EWord.this.getScrollY();
        }

        @Override
        public int getScrollRange(boolean horizontal) {
            // In fit-screen view the horizontal range is just the view width, and the vertical
            // range removes all but 25 units of the top band: with normalViewY 100 and zoom 2 it
            // is the content height minus 150.
            return horizontal ? EWord.this.isFitScreenView() ? EWord.this.getWidth() : EWord.this.getContentWidth()
                    : EWord.this.isFitScreenView()
                    ? Math.round(EWord.this.getContentHeight()
                    - (EWord.this.getNormalViewY() - 25) * EWord.this.getZoom()) : EWord.this.getContentHeight();
        }

        @Override
        public int getThumbExtent(boolean horizontal) {
            return horizontal ? EWord.this.getWidth() : EWord.this.getHeight();
        }

        @Override
        public void scrollTo(int x, int y) {
            // Inverse of getScrollOffset: a requested y of 250 with normalViewY 100 and zoom 1.5
            // scrolls the view to 400.
            int scrollY = EWord.this.isFitScreenView() ? y + Math.round(EWord.this.getNormalViewY() * EWord.this.getZoom())
                    : y;
            EWord.this.scrollTo(x, scrollY);
        }

        @Override
        public void setCallback(IYozoApplication.AppScrollCallback callback) {
            // A null callback fails at once. The new callback then gets an immediate notice that
            // both axes changed, so its bars can size themselves before any scroll happens.
            Objects.requireNonNull(callback,
                    "\u4e0d\u63d0\u4f9b\u8fd9\u4e2a\u53c2\u6570\u6211\u5f88\u96be\u529e\u7684\u3002");
            EWord.this.scrollCallback = callback;
            EWord.this.scrollCallback.onAppScrollParamChanged(this, true, true);
        }
    } : null;

    public boolean getDIM() {
        return isDim;
    }

    @Override
    public void setIsNeedRepaint(boolean isNeedRepaint) {
        this.isNeedRepaint = isNeedRepaint;
    }

    public boolean getIsNeedRepaint() {
        return isNeedRepaint;
    }

    public void setScrollLastPage(boolean isScrollLastPage) {
        this.isScrollLastPage = isScrollLastPage;
    }

    public boolean isScrollLastPage() {
        return isScrollLastPage;
    }

    public boolean isScroll() {
        return isScroll;
    }
    public void setScrollFlag(boolean isScroll) {
        this.isScroll = isScroll;
    }

    /**
     * Calling this again does nothing once the manager exists. Every call on the manager in this
     * class uses buffer id 0. The callback renders a buffer tile by moving the canvas to the
     * tile's content origin, painting the whole UI, and moving back so later drawing on the same
     * canvas is not shifted.
     */
    public void useViewBuffer() {
        if (viewBufferManager == null) {
            ViewBufferManager.Callback callback = new ViewBufferManager.Callback() {

                @Override
                public Object getSynchronizedObject() {
                    // Returns this view, the same monitor that dispose and get/setProperty
                    // synchronize on.
                    return EWord.this;
                }

                @Override
                public void drawContentToBuffer(int privoteId, Canvas canvas,
                                                int contentX, int contentY, int width, int height) {
                    canvas.translate(-contentX, -contentY);
                    ((WPViewSizer) EWord.this.getUI()).paint(canvas);
                    canvas.translate(contentX, contentY);
                }

                @Override
                public void notifyInvalidate(int privoteId) {
                    postInvalidate();

                }

                @Override
                public int getBackgroundColor() {
                    return 0xFFFAFAFA;
                }
            };
            viewBufferManager = new ViewBufferManager(getContext(), 1, callback);
        }
    }

    /**
     * Marks the whole buffer dirty before asking for a redraw, so the next draw repaints its
     * content instead of copying stale pixels; without a buffer only the invalidate happens.
     */
    public void refresh() {
        if (viewBufferManager != null) {
            viewBufferManager.repaintAll(0);
        }
        postInvalidate();
    }

    public void pauseRepaintView() {
        if (viewBufferManager != null) {
            viewBufferManager.pause();
        }
    }

    public void resumeRepaintView() {
        if (viewBufferManager != null) {
            viewBufferManager.resume();
        }
    }

    public void postMessage(int msgCode) {
    }

    public void paintWheelIcon(int x, int y, int width, int height) {

    }

    /**
     * Converts width and height into the right and bottom edges that postInvalidate takes; nothing
     * is drawn synchronously.
     */
    public void paintImmediately(int x, int y, int width, int height) {
        postInvalidate(x, y, x + width, y + height);
    }

    public EWord(int viewType) {
        super(MainTool.getContext(), viewType);

    }

    /**
     * Loads the fast-scroll thumb that dispatchDraw draws when drawScrollBlock is set, and takes
     * focus so key events reach onKeyDown.
     */
    public EWord(Context context, emo.doc.model.Document2 doc, int viewType) {
        super(context, doc, viewType);
        scrollBlock = getResources().getDrawable(R.drawable.yozo_ui_icon_fast_scroll_thumb,null);
        requestFocus();
    }

    public EWord(emo.doc.model.Document2 doc, int viewType) {
        this(MainTool.getContext(), doc, viewType);
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    /**
     * The context menu is left empty; a long press opens the system input-method picker instead.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        InputMethodManager inputMethoManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethoManager) {
            inputMethoManager.showInputMethodPicker();
        }
    }

    /**
     * Accepts any view as an input-connection proxy, so an input method may be served through
     * another view.
     */
    @Override
    public boolean checkInputConnectionProxy(View view) {
        return true;
    }

    @Override
    protected boolean awakenScrollBars() {

        // In scroll mode 1 the system scroll bars are not woken, but the call still reports that
        // they were.
        if (getScrollMode() == 1) {
            return true;
        }

        return super.awakenScrollBars();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        // Caret blinking follows focus. The meta-key state in mText is then reset, so a Shift or
        // Alt held when focus left does not stay active on return.
        if (null != getCaret()) {
            getCaret().setFocused(gainFocus);
        }
        MetaKeyKeyListener.resetMetaState(mText);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public com.android.a.a.p getGraphics() {

        return emo.commonkit.font.FontGraphics.createGraphics(getContext(), MainTool.getCanvas());
    }

    /**
     * Supplies the old value that setProperty reports the first time a key is stored: "pageView"
     * for viewMode, 0 for editArea, and null for any other key.
     */
    private Object getDefaultValue(String pro) {
        if (pro.equals("viewMode")) {
            return "pageView";
        }
        if (pro.equals("editArea")) {
            return Integer.valueOf(0);
        }
        return null;
    }

    public static int getVersion(emo.doors.t entry) {
        return entry.m().a().b(1); // 版本号
    }

    /**
     * Arrow keys scroll the view by 40 pixels without moving the caret; any other key is ignored.
     */
    public void keyScroll(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                onScrollBy(null, null, 0, -40, false);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                onScrollBy(null, null, 0, 40, false);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                onScrollBy(null, null, -40, 0, false);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                onScrollBy(null, null, 40, 0, false);
                break;
            }
        }
    }

    /**
     * Order matters here. Ctrl combinations after mIsDone go straight to STWord. Thumb buttons
     * page up or down even in read-only or normal view. After that, normal view or a non-editable
     * view returns false, so none of the editing keys or Ctrl shortcuts below run there.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyUtil.isCtrlPressed(event) && mIsDone) {
            return super.onKeyDown(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL) {
            AttrApplier.scrollPageUp(this, getVisibleRect(), new boolean[]{true}, null,
                    false, false, 0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR) {
            AttrApplier.scrollPageDown(this, getVisibleRect(), new boolean[]{true}, null,
                    false, false, 0);
            return true;
        }
        if (isNormalView() || !isEditable()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter inserts the paragraph itself and then clears mText, so the same key leaves
                // no pending text in it.
                AttrApplier.insertParagraph(this);
                mText.clear();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Arrow keys move the caret and then fall through to the Ctrl check and
                // super.onKeyDown below.
                AttrApplier.moveCaretByKey(this, keyCode);
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL: {
                // The range runs from the smaller to the larger of dot and mark. Both ends are
                // passed through validOffset, so a selection that collapses to one offset after
                // that check counts as no selection.
                long dot = getCaret().getDot();
                long mark = getCaret().getMark();
                long start = Math.min(dot, mark);
                long end = Math.max(dot, mark);
                start = ContentTypeUtil.validOffset(this, start, start);
                if (start == ContentTypeUtil.validOffset(this, start, end) && !isSelectObject()) {// 无选区
                    // With no selection and isDeleteChar true, the one character to the right of
                    // the caret is replaced by an empty string through AttrApplier.
                    if (isDeleteChar()) {
                        long offset = getCaret().getDot();
                        if (getText() != null) {
                            AttrApplier.replaceText("", this, true, true, offset,
                                    offset + 1);
                        }
                    }
                } else {// 有选区
                    // With a selection, deleteWord handles the removal and the table cell editor's
                    // selection rectangle is recomputed afterwards.
                    ControlUtil.deleteWord(this);
                    ((TableCellEditor) getFTState())
                            .updateSelectionRect();
                }
                break;
            }
            case KeyEvent.KEYCODE_DEL: {
                // Backspace always takes the deleteWord path, with or without a selection, and
                // refreshes the cell editor's selection rectangle.
                if (isDeleteChar()) {
                    ControlUtil.deleteWord(this);
                    ((TableCellEditor) getFTState())
                            .updateSelectionRect();
                }
                break;
            }
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                // Remembered here because wheel events carry no key state; onGenericMotionEvent
                // reads the flag.
                isCtrlPressed = true;
                break;
            default:
                break;
        }
        // Ctrl shortcuts are checked after the switch. A, C, V and X go to the action manager, F
        // and S are forwarded as numbered application actions, and Y and Z as numbered pane
        // actions; each consumes the key.
        if (KeyUtil.isCtrlPressed(event)) {
            if (keyCode == KeyEvent.KEYCODE_A) { // Ctrl + A
                getActionManager().editSelectAll(this);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_C) { // Ctrl + C
                getActionManager().editCopy(this);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_F) { // Ctrl + F
                YozoApplication.getInstance().performActionFromApplication(598, false);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_S) { // Ctrl + S
                YozoApplication.getInstance().performActionFromApplication(153, false);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_V) { // Ctrl + V
                getActionManager().editPaste(this, 0);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_X) { // Ctrl + X
                getActionManager().editCut(this);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_Y) { // Ctrl + Y
                MainApp.getInstance().getApplicationPane().actionEvent(35, null);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_Z) { // Ctrl + Z
                MainApp.getInstance().getApplicationPane().actionEvent(34, null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing either Ctrl key ends wheel zooming in onGenericMotionEvent.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                isCtrlPressed = false;
                break;
            default:
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Called as layout advances. It records where laid-out text ends and keeps the event for
     * isLegalDot. While a saved caret position is pending, it moves the caret there as soon as
     * layout covers it. It can also scroll to the last page, adjust visibility around the caret,
     * and notify the application and the scroll callback.
     */
    @Override
    public void layoutChanged(emo.simpletext.layout.RangeEvent event) {
        setLayoutEndOffset(event.getRangeStart());
        this.layoutEvent = event;
        if (isRestorSaveDot) {
            // Which layout mark decides coverage depends on the area that n belongs to: the range
            // start for one area, the anchor for another, the offset's own base for a third, and
            // for any other area only an event of type 3.
            boolean flag = false;
            // n is the saved caret position. WpTextUtils.getAreaMask(n) gives its story base, and each base is
            // compared with the layout progress for that story.
            long n = controlHandler.getStartOffset(getDocument());
            long pos = WpTextUtils.getAreaMask(n);
            if (pos == 0L) {
                if (n <= layoutEvent.getRangeStart()) {
                    flag = true;
                }
            } else if (pos == 4611686018427387904L) {
                if (n <= layoutEvent.getAnchor()) {
                    flag = true;
                }
            } else if (pos == 3458764513820540928L) {
                if (n <= 3458764513820540928L) {
                    flag = true;
                }
            } else {
                if (layoutEvent.getType() == 3) {
                    flag = true;
                }
            }

            if (flag) {
                // Exceptions from moving the caret are ignored, and the pending flag is cleared
                // either way, so the restore is tried only once after coverage is reached.
                try {
                    /* 排版完成,此时打开到上次保存的地方 */
                    setlayoutToOpenDotFlag(true);
                    getControlHandler().onOffsetChange(this, n);
                } catch (Exception e) {

                }
                setRestorSaveDotFlag(false);
            }
        } else {
            // With no restore pending, every layout event marks the open position as reached.
            setlayoutToOpenDotFlag(true);
        }
        if (layoutEvent == null) {
            return;
        }


        // Events of type 1 and 2 with the last-page request set post a scroll to the top of the
        // document view's last child, scaled by zoom: a child at y 5000 with zoom 0.5 scrolls to
        // 2500. The posted task then clears both scroll flags and makes the view read-only.
        if (isScrollLastPage() && (event.getType() == 1 || event.getType() == 2)) {
            DocumentView dview = (DocumentView) ContentTypeUtil.getManager().getIRoot(getDocument(), 10);
            if (dview != null) {
                if (dview.getLastChild() != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DocumentView docView = (DocumentView) ContentTypeUtil.getManager().getIRoot(EWord.this.getDocument(), 10);
                            float zoom = EWord.this.getZoom();
                            int scrollYTo = (int) (docView.getLastChild().getY() * zoom);
                            EWord.this.scrollTo(0, scrollYTo);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            EWord.this.setScrollLastPage(false);
                            EWord.this.setScrollFlag(false);
                            EWord.this.setEditable(false);
                        }
                    });

                }
            }


        }
        // A pending visibility adjustment runs once layout is more than 10 offsets past the caret,
        // or on an event of type 1 or 2. The zoom step is skipped while an object is selected, and
        // the flag is cleared in both cases.
        if (caret != null && ContentTypeUtil.isWPType(getComponentType())) {
            if (isAdjustVisible()) {
                long offset = caret.getDot();
                // 保证layoutEvent已经排版到当前位置
                if (event.getRangeStart() > offset + 10 ||
                        event.getType() == 2 ||
                        event.getType() == 1) {
                    if (!isSelectObject()) {
                        isMutilPointZoom();
                    }
                    setAdjustVisible(false);
                }
            }
        }
        // Every layout change is reported to the application and to the scroll callback, because
        // the content size may have changed.
        YozoApplication.getInstance().performActionFromApplication(603, null);
        contentSizeChanged();
    }

    /**
     * Only simple editors, shapes, presentations and component type 7 use the 200 ms timer. It is
     * created once and started only when it is not running, so repeated calls within one period
     * lead to a single tick.
     */
    @Override
    public void startEventTimer() {
        int type = getComponentType();
        if (ContentTypeUtil.isSimpleEditor(type)
                || ContentTypeUtil.isShapeType(type)
                || ContentTypeUtil.isPresentationType(type)
                || type == 7) {
            if (null == eventTime) {
                eventTime = new ETimer(200, this);
            }
            if (!eventTime.isRunning()) {
                eventTime.start();
            }
        }
    }

    /**
     * Tick handler. It returns without stopping the timer while there is no document or the caret
     * offset is not laid out yet. It stops the timer once dispose has begun. Otherwise it
     * refreshes pending scroll bars, pushes one scroll update to the listener while the bars are
     * active, stops the timer, and schedules a repaint.
     */
    private void actionPerformed1(com.android.a.a.b.a actionEvent) {
        if (actionEvent.getSource() == eventTime) {
            if (doc == null) {
                return;
            }
            if (isBeginDispose()) {
                eventTime.stop();
                return;
            }
            if (!isLegalDot()) {
                return;
            } else if (null != rsManager) {
                if (rsManager.isEventPending()) {
                    rsManager.setEventPending(false);
                    if (rsManager.getHorizontalBar() != null || rsManager.getVerticalBar() != null
                            && (rsManager.getHorizontalBar().isShown() || rsManager.getVerticalBar().isShown())) {
                        rsManager.refreshScroll();
                    }
                }
                if (rsManager.isBarsActive()) {
                    rsManager.setBarsActive(false);
                    if (isActive() && null != rsManager.getScrollListener()) {
                        rsManager.updateScroll(false);
                    }
                }
            }
            eventTime.stop();
            getViewState().getMVInfo().scheduleRefresh(false);
            postInvalidate();
        }
    }

    /**
     * Exceptions from a tick are dropped, so a failing tick does not reach the timer that
     * delivered it.
     */
    @Override
    public void actionPerformed(com.android.a.a.b.a actionEvent) {
        try {
            actionPerformed1(actionEvent);
        } catch (Exception e) {
        }
    }

    /**
     * Left empty because drawing is done in dispatchDraw.
     */
    @Override
    public void paint(com.android.a.a.p g) {

    }

    /**
     * Returns the caret's whole paragraph rather than a sentence, as [text, paragraph start, caret
     * offset]. For example, a caret at 105 in a paragraph spanning 100 to 130 gives the 30
     * characters from 100, then 100L and 105L.
     */
    @Override
    public Vector getOffsetSentence() {
        long offset = getCaret().getDot();

        emo.doc.model.Document2 doc = getDocument();
        emo.doc.model.Paragraph leaf = doc.getParagraph(offset);
        long paraStartOffset = leaf.getStartOffset(doc);

        long paraLength = leaf.getEndOffset(doc) - paraStartOffset;
        String text = doc.getTextString(paraStartOffset, paraLength);
        Vector rec = new Vector();
        rec.add(text);
        rec.add(new Long(paraStartOffset));
        rec.add(new Long(offset));
        return rec;
    }

    @Override
    public STWord getActiveWord() {
        return ContentTypeUtil.getActiveWord();
    }

    @Override
    public boolean echoCharIsSet() {
        return isFlagValue(ECHOCHAR_ISSET);
    }

    @Override
    public void editHyperlink(app.table.action.WordActionHandler action, int mode) {

    }

    @Override
    public Vector getAllHeadings() {
        // The handler stored under key 18 must be a HyperlinkHandler; getBookmarkNames below
        // relies on the same key.
        HyperlinkHandler handler = (HyperlinkHandler) getDocument().getHandler(18);
        return handler.getAllHeadings(this);
    }

    @Override
    public int getOffsetYforInput() {
        return 0;
    }

    @Override
    public String[] getBookmarkNames() {
        HyperlinkHandler handler = (HyperlinkHandler) getDocument().getHandler(18);
        return handler.getBookmarkNames();
    }

    @Override
    public boolean isFactualPage() {
        return false;
    }

    @Override
    public void setFactualPage(boolean factual) {
    }

    @Override
    public byte getMeasurementUnits() {
        return 1;
    }

    @Override
    public boolean getAutoscrolls() {
        return eAutoscroll;
    }

    @Override
    public void setAutoscrolls(boolean eAutoscroll) {
        if (this.eAutoscroll != eAutoscroll) {
            this.eAutoscroll = eAutoscroll;
        }
    }

    @Override
    public synchronized Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /**
     * Null keys or values are ignored. The first value stored for a key is reported against
     * getDefaultValue's default, and later values against the value they replace. getState() is
     * called for its effect before this.state is used, so state is never read before it exists.
     */
    @Override
    public synchronized void setProperty(String key, Object value) {
        if (value == null || key == null) {
            return;
        }
        if (properties == null) {
            properties = new Hashtable();
        }
        Object oldValue = properties.put(key, value);
        if (oldValue == null) {
            oldValue = getDefaultValue(key);
        }
        getState();
        this.state.bind(this, key);
        this.state.onPropertyChanged(key, oldValue, value);
    }

    @Override
    public long getMinOffset() {
        return minOffset;
    }

    @Override
    public void setMinOffset(long minOffset) {
        this.minOffset = minOffset;
    }

    @Override
    public int getWordType() {
        return 1;
    }

    @Override
    public TextUI getUI() {
        // Created on first use; dispose sets it to null, so a later call builds a new UI.
        if (wordUI == null) {
            wordUI = new WPViewSizer();
        }
        return wordUI;
    }

    @Override
    public long getSolidObjectOffset(com.android.a.a.ac p) {
        return ControlUtil.getSolidObjectOffset(this, p);

    }

    @Override
    public void adjustViewPosition(int dx, int dy) {
        scrollBy(dx, dy);
    }

    @Override
    public void adjustViewLocation(int x, int y) {
        adjustViewLocation(x, y, 0, 0);
    }

    /**
     * With a shape selected, scrolls so that the shape's top sits 20% down the visible area; its
     * position is the page rectangle at the shape's offset, scaled by zoom, plus its own zoomed
     * left and top. Otherwise it only scrolls down to centre the caret line: a caret at y 800 with
     * zoom 1 and a visible area from 0 with height 600 scrolls by 800 - 300 = 500.
     */
    public void adjustViewPosition() {

        WPShapeMediator mediator = getMediator();
        EditableObject[] selectObjects = mediator == null ? null
                : mediator.getSelectedObjects();
        if (selectObjects != null && selectObjects[0] != null) {
            float zoom = getZoom();
            int left = (int) (selectObjects[0].getLeft() * zoom);
            int right = (int) (selectObjects[0].getRight() * zoom);
            int top = (int) (selectObjects[0].getTop() * zoom);
            int bottom = (int) (selectObjects[0].getBottom() * zoom);
            long ofs = WPShapeUtil.getShapeOffset(
                    doc, selectObjects[0]);
            com.android.a.a.ae rect = new com.android.a.a.ae();
            ViewUtil.fillViewRect(ofs, false, rect, this);

            // The rectangle filled by fillViewRect is in unzoomed units, so it is scaled before
            // the shape's already zoomed offsets are added.
            int scrollToX = (int) (rect.a * zoom + left);
            int scrollToY = (int) (rect.b * zoom + top);
            int w = right - left;
            int h = bottom - top;
            adjustViewLocation(scrollToX, scrollToY, w, h, 0.2f);
        } else {

            emo.i.i.layout.ViewBounds nodes = emo.i.i.layout.ViewBounds.obtain();
            emo.i.i.layout.ViewBounds result = getCaret().getCaretViewBounds(getCaret().getDot(), false, nodes);
            com.android.a.a.ae visiblePt = getVisibleRect();
            int yPosition = (int) (result.y * getZoom() - (visiblePt.b + visiblePt.d * 0.5f));
            if (yPosition > 0) {
                onScrollBy(null, null, 0, yPosition, false);
            }
        }

    }

    /**
     * Scrolls only as far as needed to bring the point into the visible rectangle. A point above
     * it scrolls back by the gap plus 40, and a point below scrolls forward by the overshoot plus
     * height: with top 1000, visible height 600, y 1700 and height 20, dy is 1700 - 600 - 1000 +
     * 20 = 120.
     */
    private void adjustViewLocation(int x, int y, int width, int height) {

        if (ContentTypeUtil.isWPType(getComponentType())) {

            com.android.a.a.ae visiblePt = getVisibleRect();
            int left = visiblePt.a;
            int top = visiblePt.b;
            int w = visiblePt.c;
            int h = visiblePt.d;
            int dx = 0;
            int dy = 0;

            if (x < left) {
                dx = -(left - x);
            } else if (x > left + w) {
                dx = x - w - left + height;
            }
            if (y < top) {
                dy = -(top - y + 40);
            } else if (y > top + h) {
                dy = y - h - top + height;
            }

            onScrollBy(null, null, dx, dy, false);
        }
    }

    public void onClick(View view) {

    }

    /**
     * Measures the word around start in pixels, using the font size of the styled view at that
     * offset; the result is 0 when no styled view covers the offset.
     */
    private int getAwordWidth(long start) {
        long s = AttrApplier.getWordStartOffset(this, start);
        long e = ControlUtil.getWordEndOffset(this, start);

        emo.i.i.layout.StyledView te = ViewUtil.getViewAt2(this, start, true); // choice: getViewAt2 and getViewInBlockAt have the same body
        int width;
        if (te != null) {
            int fontSize = te.getFont().getFont().k();
            width = emo.fc.d.d.p.a(doc.getTextString(s, e - s), fontSize);
        } else {
            width = 0;
        }
        return width;
    }

    /**
     * Scrolls only downward, so that y lands yPercent of the visible height below the visible top.
     * With top 0, height 1000, yPercent 0.2 and y 900, dy is 700; a point already above that line
     * leaves the view unchanged. x, width and height are not read.
     */
    private void adjustViewLocation(int x, int y, int width, int height,
                                    float yPercent) {

        if (ContentTypeUtil.isWPType(getComponentType())) {

            com.android.a.a.ae visiblePt = getVisibleRect();
            int dy = y - (int) (visiblePt.b + visiblePt.d * yPercent);

            if (dy > 0) {
                onScrollBy(null, null, 0, dy, false);
            }
        }
    }

    @Override
    public void fitScreenSize() {

    }

    @Override
    public void insertSymbol(String s, String fontName, int isEnglish) {
        emo.wp.insert.frame.InsertionUtil.insertSymbol(this, s, fontName, isEnglish != 0);
    }

    public void deSelectAllLR() {
        LinkRangeUtil.deSelectAllLR(this);
    }

    @Override
    public void createAutoText(app.table.action.WordActionHandler action) {
        emo.wp.count.c.a.b(this);

    }

    @Override
    public void updateDateAndTime() {
        FUtilities.updateDateAndTime(this.getDocument());
    }

    @Override
    public void formatBulletsNumbering(app.table.action.WordActionHandler action) {

    }

    @Override
    public void formatBorders(app.table.action.WordActionHandler action) {
        TableUtils.findTableAtOffset(getSelectionStart(), getDocument());
    }

    @Override
    public void formatParagraph(app.table.action.WordActionHandler action) {
        EditorController cur = MainApp.getInstance().getActiveMediator();
        cur.getView().getEditMode();
        emo.wp.count.c.a.b(cur).set(2, 1);
    }

    @Override
    public void insertAutoText(app.table.action.WordActionHandler action, int group) {
    }

    @Override
    public void formatChangeCase(app.table.action.WordActionHandler action, int caseType) {
        // caseType 0 changes nothing; any other value is passed to the action manager reduced by
        // one.
        if (caseType == 0) {
            new Vector<>(1);
        } else {
            getActionManager().formatChangeCase(caseType - 1, this,
                    getMediator());
        }
    }

    @Override
    public void setInputAttribute(emo.simpletext.model.SimpleAttributeSet attr) {

    }

    @Override
    public emo.doc.model.AttributeSet2 getInputAttributes() {
        return getViewState().getInputAttributes();
    }

    @Override
    public void formatFont(app.table.action.WordActionHandler action, int fontStyle) {
        MainApp.getInstance().getActiveMediator();
    }

    @Override
    public void formatDoubleLine(app.table.action.WordActionHandler action) {

        // Status listeners are notified only when DoubleLineUtil's call returns true.
        if (!DoubleLineUtil.a().a(this)) {
            return;
        }

        this.fireStatusEvent();
    }

    @Override
    public void paintError(Canvas canvas, emo.doc.model.Document2 doc, com.android.a.a.p g, emo.i.i.layout.LayoutView v, float breakx,
                           float breaky, long serial, long p, float duration) {
        // Without an installed default checker, no error marks are painted.
        if (defaultChecker != null) {
            defaultChecker.paintError(canvas, doc, g, v, breakx, breaky, serial, p, duration);
        }
    }

    @Override
    public void beginSpGmCheck() {
    }

    @Override
    public void stopSpGmCheck() {
    }

    public static void turnOnSpGmHideFlag() {

    }

    /**
     * Applies the checking option to every word-processor pane in both pane lists fetched below,
     * so an option change reaches all open documents.
     */
    public static void turnOnCheckAsType(boolean isCheckAsType, int checkType) {
        ApplicationPane[] panes = MainApp.getInstance().getMainControl()
                .getNavigation().getApplicationPanes(1);
        if (panes != null) {
            turnOnCheckAsType(panes, isCheckAsType, checkType);
        }

        ApplicationPane[] panes2 = MainApp.getInstance().getMainControl()
                .getNavigation().getApplicationPanes(3);
        if (panes2 != null) {
            turnOnCheckAsType(panes2, isCheckAsType, checkType);
        }
    }

    /**
     * For each editor: an existing checker is toggled and, unless check mode or check override is
     * on, the English checker is uninstalled. When the editor has no checker, checking is being
     * turned on and it wants spelling, a new English checker is put into the function table and
     * the checker pool, started, and turned on.
     */
    private static void turnOnCheckAsType(ApplicationPane[] panes,
                                          boolean isCheckAsType, int checkType) {
        for (int i = 0; i < panes.length; i++) {
            if (panes[i] != null) {
                if (panes[i] instanceof WordProcessor) {
                    EWord ed = (EWord) ((WordProcessor) panes[i])
                            .getEditor();
                    if (ed != null) {
                        DocumentChecker manual = ed.getChecker();
                        if (manual != null) {
                            manual.turnOnChecker(isCheckAsType, checkType);
                            if (!AppSettings.isCheckMode()
                                    && !AppSettings.isCheckOverride()) {

                                ed.uninstallSpGmChecher(Locale.ENGLISH);
                            }
                            ed.repaint();
                        } else if (isCheckAsType) {
                            if (ed.isNeedSpell()) {
                                EngSpGmChecker checker = new EngSpGmChecker(ed);
                                // Registering the checker in the function table means
                                // clearFuncTable disposes it together with the editor.
                                ed.getFuncTable().put(
                                        "EngSpGmChecker",
                                        checker);
                                ed.installSpGmChecker(Locale.ENGLISH,
                                        checker);
                                checker.startChecker();
                                ed.getChecker().turnOnChecker(
                                        isCheckAsType,
                                        checkType);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the check state of the given word in every open word-processor editor, so an
     * ignore-all in one document applies to all of them.
     */
    public static void wpignoreAll(long start, String word, int type) {

        ApplicationPane[] panes = MainApp.getInstance().getMainControl()
                .getNavigation().getApplicationPanes(1);
        if (panes == null) {
            return;
        }
        for (int i = 0; i < panes.length; i++) {
            if (panes[i] != null) {
                if (panes[i] instanceof WordProcessor) {
                    STWord ed = ((WordProcessor) panes[i])
                            .getEditor();
                    if (ed != null) {
                        SpGmHandler.wpReSetState(start, word, type, true, ed);
                    }
                }
            }
        }

    }

    /**
     * For each editor: an English checker is suspended, the document's aux entries are cleared and
     * the editor repainted without the old marks, and then the checker is marked unfinished and
     * resumed, so checking starts over.
     */
    public static void resetOnTimeCheckOption(int checkType) {
        ApplicationPane[] panes = MainApp.getInstance().getMainControl()
                .getNavigation().getApplicationPanes(1);
        if (panes == null) {
            return;
        }
        for (int i = 0; i < panes.length; i++) {
            if (panes[i] != null) {
                if (panes[i] instanceof WordProcessor) {
                    STWord sword = ((WordProcessor) panes[i]).getEditor();
                    if (sword != null) {
                        DocumentChecker checker = sword.getChecker();
                        if (checker != null
                                && checker instanceof EngSpGmChecker) {
                            ((EngSpGmChecker) checker).suspendCheck();
                        }
                        SectionAttrHelper.clearAuxEntries((WPDocument) sword.getDocument());
                        sword.repaint();
                        if (checker != null
                                && checker instanceof EngSpGmChecker) {
                            ((EngSpGmChecker) checker).setCheckerFinshed(false);
                            ((EngSpGmChecker) checker).resumeCheck(0L, 1L);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void insertSymbol(String txt, String fontName) {
        // With a non-empty font name the symbol is inserted in that font; a null or empty name
        // falls back to the action manager's bar insert.
        if (fontName != null&&fontName.length()>0) {
            emo.wp.insert.frame.InsertionUtil.insertSymbol(this, txt, fontName, false);
        } else {
            getActionManager().barInsertSymbol(this, txt);
        }
    }

    @Override
    public Object getFontAttribute() {

        return emo.wp.insert.frame.InsertionUtil.getCurrentFormat(this);
    }

    public boolean moveCaret() {
        return moveCaretFlag > 0;
    }

    public boolean isDrawScrollBlock() {
        return drawScrollBlock;
    }

    public void setDrawScrollBlock(boolean drawScrollBlock) {
        this.drawScrollBlock = drawScrollBlock;
    }

    @Override
    public boolean isClipItemToPic() {
        return isClipItemToPic;
    }

    public void setClipItemToPic(boolean isClipItemToPic) {
        this.isClipItemToPic = isClipItemToPic;
    }

    public Drawable getScrollBlock() {
        return scrollBlock;
    }

    public void setScrollBlock(Drawable scrollBlock) {
        this.scrollBlock = scrollBlock;
    }

    @Override
    public void fireCaretUpdate(WordSource source) {
        // EventListenerList keeps (class, listener) pairs in one array, so the loop steps by two
        // from the end, notifies the newest listener first, and calls only CaretListener entries.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == app.table.action.CaretListener.class) {
                ((app.table.action.CaretListener) listeners[i + 1])
                        .caretUpdate(source);
            }
        }
    }

    @Override
    public void layoutEnd(float pageWidth, float pageHeight) {
        ContentTypeUtil.getEditorState(this).initStatusBar();
    }

    @Override
    public void addCaretListener(app.table.action.CaretListener listener) {
        listenerList.add(app.table.action.CaretListener.class, listener);
    }

    @Override
    public void removeCaretListener(app.table.action.CaretListener listener) {
        listenerList.remove(app.table.action.CaretListener.class, listener);
    }

    @Override
    public void setTextDirectInTable(long[] range, int direct) {
        AttrApplier.setTextDirectInTable(this, range, direct);
    }

    @Override
    public app.table.action.CaretListener[] getCaretListeners() {
        return listenerList.getListeners(app.table.action.CaretListener.class);
    }

    @Override
    @Deprecated
    public void fireUndoableEditUpdate(emo.doors.undo.Edit edit, String presentationName) {
        // Any new edit ends the pending Ctrl+Y state, unless a Ctrl+Y is being replayed.
        setCtrlYEditType(-1);
        if (getUndoManager() != null && !isPauseUndo()) {
            // A single edit is wrapped in a CompoundEdit, so the undo manager always receives a
            // batch.
            emo.doors.undo.CompoundEdit editBatch;
            if (edit instanceof emo.doors.undo.CompoundEdit) {
                editBatch = (emo.doors.undo.CompoundEdit) edit;
            } else {
                editBatch = new emo.doors.undo.CompoundEdit();
                editBatch.addEdit(edit);
            }
            int type = getComponentType();
            // For type 12 and cell components, the batch is tagged with one flag per selected
            // sheet, each built as the prefix, the sheet id as a char, and the book name; with no
            // sheet selected, the active sheet is used. Selected ids {2, 5} give two flags.
            if (type == 12
                    || ContentTypeUtil.isCellType(type)) {
                Workbook book = getDocument().getSysSheet().getWorkbook();
                if (book != null) {
                    int[] ids = book.getSelectID();
                    int length = ids.length;
                    String bookName = (book.getBookName()).intern();
                    String[] bookSheetFlag;
                    if (length != 0) {
                        bookSheetFlag = new String[length];
                        for (int sheetIndex = 0; sheetIndex < length; sheetIndex++) {
                            bookSheetFlag[sheetIndex] = BookUndoManager.nameFlagPrefix
                                    + new String(new char[]{(char) ids[sheetIndex]})
                                    .concat(bookName);
                        }
                    } else {
                        char currentSheetId = (char) book.getActiveSheetID();
                        bookSheetFlag = new String[]{BookUndoManager.nameFlagPrefix
                                + new String(new char[]{currentSheetId})
                                .concat(bookName)};
                    }
                    editBatch.setBookSheetFlag(bookSheetFlag);
                }
            }
            getUndoManager().fireUndoEdit(editBatch, presentationName);
            if (MainApp.getInstance() != null) {
                MainApp.getInstance().updateUndo(
                        (emo.doors.undo.UndoManager) this
                                .getUndoManager());
            }
        }
        // The document is marked modified even when undo is paused or there is no undo manager.
        getDocument().getSysSheet().setModified(true);
    }


    @Override
    public void setPauseUndo(boolean pause) {
        pauseUndo = pause;
        // Mirrors the pause into the document's flag 5, so the model also sees it.
        getDocument().setFlag(5, pause);
    }

    @Override
    public int beforeReplaceSelection(long start, String str,
                                      emo.doc.model.AttributeSet2 attr) {
        // When start falls in an adjust-width leaf, pre-edit info is recorded, attribute 16428 is
        // removed from a simple attribute set, and the result becomes 1. afterReplaceSelection
        // takes a result of 1 as its signal to run the same handler's after-paste step.
        int ret = super.beforeReplaceSelection(start, str, attr);
        AWHandler ahandler = (AWHandler) doc.getHandler(21);
        if (ahandler.isInAdjustWidthLeaf(start) > 0) {
            ahandler.recordPreEidtingInfo(this, doc, start, 0);
            if (attr instanceof emo.simpletext.model.SimpleAttributeSet) {
                ((emo.simpletext.model.SimpleAttributeSet) attr).removeAttr(16428);
            }
            ret = 1;
        }
        return ret;
    }

    @Override
    public void beforInsert(long start, String str, emo.doc.model.AttributeSet2 attr) {
        super.beforInsert(start, str, attr);
        AWHandler ahandler = (AWHandler) doc.getHandler(21);
        // Lets the adjust-width handler deal with text that breaks into its field before the
        // insertion.
        ahandler.handlerBreak(this, start, str, attr);
    }

    /**
     * Removes [start, start + length) after checkRemove allows it. Returns false only when
     * checkRemove returns non-zero; when the AppSettings switch is off and the component is not a
     * simple editor, it returns true without removing anything.
     */
    @Override
    public boolean remove2(long start, long length, boolean isUndoable,
                           boolean isAdjustDot, boolean isNcrrt) {
        boolean flag;
        if (isAdjustDot) {
            flag = AppSettings.aN();
        } else {
            flag = true;
        }
        int checkRemove = checkRemove(start, length);
        boolean singleSelectWhole = false;
        if (checkRemove == 0 && (flag || ContentTypeUtil.isSimpleEditor(getComponentType()))) {
            // When the caller does not manage undo, an active compound edit is opened here and
            // closed with the CLEAR label below, so the removal becomes a single undo step.
            if (!isUndoable) {
                initActiveCompoundEdit();
            }
            emo.doc.model.Document2 doc = getDocument();
            int type = getComponentType();
            // 删除到段落末尾时保留段落标记
            if (isNcrrt && ContentTypeUtil.isPresentationType(type) && length > 0) {
                long endOffset = start + length;
                // For example, removing 10 to 20 from a paragraph that ends at 20 removes only 10
                // to 19.
                if (doc.getParagraph(endOffset - 1).getEndOffset(doc) == endOffset) {
                    length = length - 1;
                }
            }
            boolean removeSpecialEnter;
            long removeStart;
            // Outside type 8 the range is clipped to the current area: it starts no earlier than
            // the area start and stops before the area's last mark. With area 0 to 50, start 40
            // and length 20, length becomes 9 and removeSpecialEnter is set. A length of zero or
            // less returns true without touching the document.
            if (type != 8) {
                long sectionEnd = AttrApplier.getAreaEnd(doc, start);
                removeStart = AttrApplier.getAreaStart(doc, start);
                if (start >= removeStart) {
                    removeStart = start;
                }
                if (removeStart + length >= sectionEnd) {
                    length = sectionEnd - 1 - removeStart;
                    removeSpecialEnter = true;
                } else {
                    removeSpecialEnter = false;
                }

                if (length <= 0) {
                    return true;
                }
                // In simple editors, a range that does not start at a paragraph start gives back
                // offsets from its end while they fall in a link-range paragraph. A range starting
                // in one sets singleSelectWhole, which skips the paragraph-mark handling below.
                if (ContentTypeUtil.isSimpleEditor(type)) {
                    if (LinkRangeUtil.isLRPara(doc, removeStart + length)
                            && doc.getParagraph(removeStart).getStartOffset(doc) != removeStart) {
                        do {
                            length--;
                        } while (LinkRangeUtil.isLRPara(doc, removeStart + length));
                    }
                    if (LinkRangeUtil.isLRPara(doc, removeStart)) {
                        singleSelectWhole = true;
                    }
                }
            } else {
                removeStart = start;
                removeSpecialEnter = false;
            }
            emo.simpletext.model.SimpleAttributeSet oldAttr = null;
            emo.simpletext.model.SimpleAttributeSet oldAttr1 = null;
            // When the range ends at a paragraph end, or was clipped at the area end, there are
            // two cases. Across several paragraphs the trailing mark is kept. When the removal
            // would merge paragraphs with different attributes, the head paragraph's attributes
            // and based style are saved for restoring afterwards.
            if (isNcrrt && !singleSelectWhole && ContentTypeUtil.isSimpleEditor(type)) {
                long removeEnd = removeStart + length;
                if (removeEnd <= AttrApplier.getAreaStart(doc, removeStart)) {
                    return true;
                }
                long lastOffset = removeEnd - 1;
                emo.doc.model.Paragraph endPara = doc.getParagraph(lastOffset);
                if ((removeEnd == endPara.getEndOffset(doc) || removeSpecialEnter) && length > 0) {
                    emo.doc.model.Paragraph headPara = doc.getParagraph(removeStart);
                    if (removeStart < endPara.getStartOffset(doc) && !removeSpecialEnter
                            && !LinkRangeUtil.isLRPara(doc, lastOffset)) {
                        length--;
                    } else {
                        int specialType;
                        if ((removeSpecialEnter && removeStart < endPara.getStartOffset(doc)
                                || endPara == headPara && removeStart != endPara.getStartOffset(doc))
                                && doc.getParagraph(removeEnd).getAttrsID() != headPara.getAttrsID()
                                && (specialType = doc.getAttributeStyleManager()
                                .getParaSpecialType(endPara.getAttributes())) != -48 && specialType != 1) {
                            oldAttr = new emo.simpletext.model.SimpleAttributeSet(headPara.getAttributes().getAttributes(doc));
                            int basedStyle = doc.getAttributeStyleManager().getBasedStyle(oldAttr);
                            oldAttr1 = new emo.simpletext.model.SimpleAttributeSet();
                            doc.getAttributeStyleManager().setBasedStyle(oldAttr1, basedStyle);
                        }
                    }
                }
            }
            if (doc != null) {
                AWHandler ahandler = (AWHandler) doc.getHandler(21);
                // Asked before the removal, because the removed range can't be inspected
                // afterwards.
                boolean isContainField = ahandler.isNeedHandlerRemoved(
                        removeStart, length);
                doc.remove(removeStart, length);
                // Restored in three steps, first the fixed attribute triple, then the based style,
                // then the full head attributes, so the merged paragraph ends up formatted like
                // the head paragraph.
                if (oldAttr != null && oldAttr1 != null) {
                    doc.setParagraphAttributes(
                            removeStart, 1,
                            new emo.simpletext.model.SimpleAttributeSet(
                                    new short[]{-9, 0, 0}));
                    doc.setParagraphAttributes(
                            removeStart, 1, oldAttr1);
                    doc.setParagraphAttributes(
                            removeStart, 1, oldAttr);
                }
                if (isContainField) {
                    ahandler.handlerAfterRemoved(this, removeStart, length);
                }
                // With AUTO_FIREEVENT set, as after fireLayoutEvent, view events are started again
                // after the removal.
                if (isAutoFireEvent()) {
                    startViewEvent();
                }
                if (!isUndoable) {
                    fireUndoableEditUpdate(emo.resource.label.CommandLabels.CLEAR); // choice: label field a of the obfuscated emo.resource.label class is its first label, CLEAR (resource _0), the label ActionManager fires after its removals
                }
            }
            return true;
        }
        return checkRemove == 0 && !flag;

    }

    /**
     * Removal that keeps tables whole; it always returns true. Without tables, or with a
     * text-frame selection, it passes straight to remove2. Otherwise it finds the tables that hold
     * the first and last removed offsets. Depending on how the range meets them, it removes whole
     * rows with removeRows, passes the plain text between them to remove2, lets TableUtils
     * refresh, or changes nothing.
     */
    @Override
    public boolean remove(long minOffset, long length, boolean isUndoable,
                          boolean isAdjustDot, boolean isNcrrt) {
        if (!TableUtils.hasTables(getDocument())
                || getTextFrameSelectOffset() > -1L) {
            remove2(minOffset, length, isUndoable, isAdjustDot, isNcrrt);
            return true;
        }
        if (length <= 0) {
            return true;
        }
        long maxOffset = minOffset + length;
        emo.doc.model.Document2 doc = getDocument();
        app.table.model.TableModel startTe = TableUtils.findTableAtOffset(minOffset, doc);
        long lastOffset = maxOffset - 1;
        app.table.model.TableModel endTe = TableUtils.findTableAtOffset(lastOffset, doc);
        // While revisions are tracked, a range that spans two different tables and begins or ends
        // inside one of them, not on its bounds, is refused.
        if (startTe != endTe
                && (startTe != null && startTe.getStartOffset() != minOffset
                || endTe != null && endTe.getEndOffset() != maxOffset)
                && doc.isTrackRevisions()) {
            return true;
        }

        if (startTe != null) {
            if (endTe != null) {
                if (startTe != endTe) {
                    // The end table lies after the start table. The start table is climbed to the
                    // ancestor that shares the end table's parent, so both are compared at the
                    // same nesting level.
                    if (endTe.getStartOffset() > startTe.getEndOffset()) {
                        app.table.model.TableModel endParent = (app.table.model.TableModel) endTe.getParent();
                        if (endParent != null) {
                            while (true) {
                                app.table.model.TableModel parent = (app.table.model.TableModel) startTe.getParent();
                                if (parent == null || parent == endParent) {
                                    break;
                                }
                                startTe = parent;
                            }
                            // The range starts inside that table: its rows from minOffset to its
                            // end are cut, and so are the end table's rows when the range stops
                            // inside it. Then remove2 removes the text between the two tables.
                            if (startTe.getStartOffset() != minOffset) {
                                long aftMinOffset;
                                long aftMaxOffset;
                                if (maxOffset == endTe.getEndOffset()) {
                                    startTe.removeRows(doc, new long[]{minOffset, startTe.getEndOffset()});
                                    aftMinOffset = startTe.getEndOffset();
                                    aftMaxOffset = endTe.getEndOffset();
                                } else {
                                    // A range that ends before the end table's content has nothing
                                    // in that table to remove.
                                    if (maxOffset <= endTe.getStartOffset()) {
                                        return true;
                                    }
                                    endTe.removeRows(doc, new long[]{endTe.getStartOffset(), maxOffset});
                                    startTe.removeRows(doc, new long[]{minOffset, startTe.getEndOffset()});
                                    aftMinOffset = startTe.getEndOffset();
                                    aftMaxOffset = endTe.getStartOffset();
                                }
                                remove2(aftMinOffset, aftMaxOffset - startTe.getEndOffset(),
                                        isUndoable, isAdjustDot, false);
                                return true;
                            }
                            // A top-level start table that begins exactly at minOffset ends the
                            // call without removing anything.
                            if ((app.table.model.TableModel) startTe.getParent() == null) {
                                return true;
                            }
                            if (maxOffset != endTe.getEndOffset()) {
                                if (maxOffset > endTe.getStartOffset()) {
                                    long restLength = maxOffset - endTe.getStartOffset();
                                    remove2(minOffset, endTe.getStartOffset() - minOffset,
                                            isUndoable, isAdjustDot, false);
                                    endTe.removeRows(doc, new long[]{endTe.getStartOffset(), restLength});
                                    return true;
                                }
                                return true;
                            }
                        } else {
                            // The end table is top-level, so the start table is climbed to its
                            // root table before comparing bounds.
                            while (startTe.getParent() != null) {
                                startTe = (app.table.model.TableModel) startTe.getParent();
                            }
                            if (startTe.getStartOffset() != minOffset) {
                                if (maxOffset == endTe.getEndOffset()) {
                                    remove2(startTe.getEndOffset(), maxOffset - startTe.getEndOffset(),
                                            isUndoable, isAdjustDot, false);
                                    startTe.removeRows(doc, new long[]{minOffset, startTe.getEndOffset()});
                                    return true;
                                }
                                if (maxOffset <= endTe.getStartOffset()) {
                                    return true;
                                }
                                endTe.removeRows(doc, new long[]{endTe.getStartOffset(), maxOffset});
                                startTe.removeRows(doc, new long[]{minOffset, startTe.getEndOffset()});
                                long aftMinOffset = startTe.getEndOffset();
                                long aftMaxOffset = endTe.getStartOffset();
                                remove2(aftMinOffset, aftMaxOffset - startTe.getEndOffset(),
                                        isUndoable, isAdjustDot, false);
                                return true;
                            }
                            if (maxOffset != endTe.getEndOffset()) {
                                if (maxOffset > endTe.getStartOffset()) {
                                    long restLength = maxOffset - endTe.getStartOffset();
                                    remove2(minOffset, endTe.getStartOffset() - minOffset,
                                            isUndoable, isAdjustDot, false);
                                    TableUtils.refreshTablesIfNeeded(endTe, endTe.getStartOffset(), restLength, doc, isAdjustDot);
                                }
                                return true;
                            }
                        }
                        // Both tables are covered from their bounds, so the whole span goes to
                        // remove2 with the paragraph-mark rule turned off.
                        length = maxOffset - minOffset;
                        isNcrrt = false;
                    } else if (endTe.getStartOffset() == startTe.getEndOffset()) {
                        long startTeOffset = startTe.getStartOffset();
                        long endTeOffset = endTe.getEndOffset();
                        if (startTeOffset != minOffset) {
                            if (maxOffset == endTeOffset) {
                                long aftMaxOffset = maxOffset - endTe.getStartOffset();
                                remove2(endTe.getStartOffset(), aftMaxOffset, isUndoable,
                                        isAdjustDot, false);
                                startTe.removeRows(doc, new long[]{minOffset,
                                        startTe.getEndOffset()});
                                return true;
                            }
                            endTe.removeRows(doc, new long[]{
                                    endTe.getStartOffset(), maxOffset});
                            startTe.removeRows(doc, new long[]{minOffset,
                                    startTe.getEndOffset()});
                            return true;
                        }

                        if (maxOffset == endTeOffset) {
                            length = maxOffset - minOffset;
                        } else {
                            endTe.removeRows(doc, new long[]{
                                    endTe.getStartOffset(), maxOffset});
                            length = startTe.getEndOffset() - minOffset;
                        }
                        isNcrrt = false;
                    } else {
                        // The end table is nested somewhere else, or is not the start table's
                        // direct child.
                        app.table.model.TableModel endParent = (app.table.model.TableModel) endTe.getParent();
                        if (endParent == null || endParent != startTe) {
                            // A range within one cell span is not removed as rows; TableUtils
                            // refreshes the table instead.
                            if (!TableUtils.isSameCellSpan(endTe, minOffset, maxOffset, doc)) {
                                startTe = endTe;
                                TableUtils.refreshTablesIfNeeded(startTe, minOffset, maxOffset - minOffset, doc, isAdjustDot);
                                return true;
                            }
                            while (true) {
                                app.table.model.TableModel parent = (app.table.model.TableModel) startTe.getParent();
                                if (parent == null || parent == endTe) {
                                    break;
                                }
                                startTe = parent;
                            }
                            long rtnStartOffset = startTe.getStartOffset();
                            long rtnEndOffset = startTe.getEndOffset();
                            if (minOffset != rtnStartOffset) {
                                startTe.removeRows(doc, new long[]{minOffset, rtnEndOffset});
                                remove2(startTe.getEndOffset(), maxOffset - rtnEndOffset, isUndoable,
                                        isAdjustDot, false);
                                return true;
                            }
                            if (maxOffset <= rtnEndOffset) {
                                return true;
                            }
                            length = maxOffset - minOffset;
                            isNcrrt = false;
                        } else {
                            // The end table is a child of the start table; a range that stops
                            // before it removes nothing.
                            if (maxOffset <= endTe.getStartOffset()) {
                                return true;
                            }
                            if (maxOffset == endTe.getEndOffset()) {
                                if (LinkRangeUtil.isLRPara(doc, maxOffset)) {
                                    long aftMinOffset = endTe.getStartOffset();
                                    remove2(aftMinOffset, maxOffset - aftMinOffset, isUndoable,
                                            isAdjustDot, false);
                                    length = aftMinOffset - minOffset - 1;
                                } else {
                                    length = maxOffset - minOffset;
                                }
                                isNcrrt = false;
                            } else {
                                endTe.removeRows(doc, new long[]{
                                        endTe.getStartOffset(), maxOffset});
                                length = endTe.getStartOffset() - minOffset;
                                isNcrrt = false;
                            }
                        }
                    }
                } else {
                    // Both ends lie in one table. A range crossing cell spans is left to
                    // TableUtils, and a range in a diagonal cell is removed paragraph by
                    // paragraph.
                    if (!TableUtils.isSameCellSpan(startTe, minOffset, maxOffset, doc)) {
                        TableUtils.refreshTablesIfNeeded(startTe, minOffset, maxOffset - minOffset, doc, isAdjustDot);
                        return true;
                    }
                    if (isInsideDiagonalCell(startTe, minOffset)) {
                        diagonalCellRemove(doc, minOffset, length, isAdjustDot);
                        return true;
                    }
                    // When the range reaches the table's last offset, trailing link-range
                    // paragraphs are trimmed, or the final mark is kept when isNcrrt is set.
                    if (TableUtils.findTableAtOffset(maxOffset, doc) != endTe) {
                        if (LinkRangeUtil.isLRPara(doc, lastOffset)) {
                            length = adjustOffsetForLR(doc, minOffset, length) + minOffset - minOffset;
                        } else if (isNcrrt) {
                            length = maxOffset - minOffset - 1;
                        } else {
                            length = maxOffset - minOffset;
                        }
                    } else {
                        length = maxOffset - minOffset;
                    }
                }
            } else {
                // The range starts in a table and ends outside it. A start inside the root table
                // cuts its rows and removes the text after it with remove2; a start at the table
                // start removes the whole span.
                while (startTe.getParent() != null) {
                    startTe = (app.table.model.TableModel) startTe.getParent();
                }
                if (minOffset != startTe.getStartOffset()) {
                    long rtnEndOffset = startTe.getEndOffset();
                    startTe.removeRows(doc, new long[]{minOffset, rtnEndOffset});
                    remove2(startTe.getEndOffset(), maxOffset - rtnEndOffset, isUndoable, isAdjustDot,
                            false);
                    return true;
                }
                length = maxOffset - minOffset;
                isNcrrt = false;
            }
        } else if (endTe == null) {
            // Neither end lies in a table, but the offset right after the range does. One trailing
            // offset is kept while revisions are tracked and the last paragraph is not a link
            // range; otherwise link-range paragraphs are trimmed.
            if (TableUtils.findTableAtOffset(maxOffset, doc) != null) {
                if (!LinkRangeUtil.isLRPara(doc, lastOffset) && doc.isTrackRevisions()) {
                    length = maxOffset - minOffset - 1;
                } else {
                    length = adjustOffsetForLR(doc, minOffset, length) + minOffset - minOffset;
                }
            } else {
                length = maxOffset - minOffset;
            }
        } else {
            // The range starts outside and ends in a table.
            long endTeOffset = endTe.getStartOffset();
            if (maxOffset != endTe.getEndOffset()) {
                if (endTeOffset >= maxOffset) {
                    return true;
                }
                endTe.removeRows(doc, new long[]{
                        endTe.getStartOffset(), maxOffset});
                // For example, with the table at 200 and minOffset 150, where 199 and 198 lie in
                // link-range paragraphs and 197 does not, length drops from 50 to 48.
                long i = endTe.getStartOffset() - 1;
                length = endTe.getStartOffset() - minOffset;
                long paraOffset = AttrApplier.getAreaStart(doc, minOffset);
                // 去掉表格前连续的联系范围段落
                while (i >= paraOffset && length >= 0 && LinkRangeUtil.isLRPara(doc, i)) {
                    length--;
                    i--;
                }
                isNcrrt = false;
            } else {
                // When the range covers the end table to its end and link-range or table content
                // follows, the table part is removed first and the text before it is removed one
                // offset short.
                if (LinkRangeUtil.isLRPara(doc, maxOffset) || TableUtils.findTableAtOffset(maxOffset, doc) != null) {
                    long aftMinOffset = endTe.getStartOffset();
                    remove2(aftMinOffset, maxOffset - aftMinOffset, isUndoable,
                            isAdjustDot, false);
                    length = aftMinOffset - minOffset - 1;
                } else {
                    length = maxOffset - minOffset;
                }
                isNcrrt = false;
            }
        }

        remove2(minOffset, length, isUndoable, isAdjustDot, isNcrrt);
        return true;
    }

    /**
     * Shortens length while its last offset lies in a link-range paragraph, but only when
     * minOffset is not a paragraph start. With minOffset 10 and length 8, where 17 and 16 are in
     * link-range paragraphs and 15 is not, it returns 6.
     */
    private long adjustOffsetForLR(emo.doc.model.Document2 doc, long minOffset,
                                   long length) {

        if (LinkRangeUtil.isLRPara(doc, minOffset + length - 1)
                && doc.getParagraph(minOffset).getStartOffset(doc) != minOffset) {
            while (LinkRangeUtil.isLRPara(doc, minOffset + length - 1)) {
                length--;
            }
            return length;
        } else {
            return length;
        }
    }

    /**
     * Removes a range in a diagonal-border cell one paragraph at a time, from the last paragraph
     * back to the first, keeping each paragraph's end mark that the range reaches. With paragraphs
     * 10 to 20 and 20 to 30, removing 15 to 30 first removes 20 to 29 and then 15 to 18.
     */
    private void diagonalCellRemove(emo.doc.model.Document2 doc, long minOffset, long length, boolean isAdjustDot) {

        long aftMaxOffset = minOffset + length;

        for (; ; ) {
            emo.doc.model.Paragraph para = doc.getParagraph(aftMaxOffset - 1);
            long currMinOffset = para.getStartOffset(doc);
            boolean isWhole = false;
            // This paragraph holds minOffset, so it is the last pass; the mark is kept unless the
            // whole range is just one link-range paragraph mark.
            if (currMinOffset <= minOffset) {
                if (para.getEndOffset(doc) == aftMaxOffset
                        && (minOffset != aftMaxOffset - 1 || !LinkRangeUtil
                        .isLRPara(doc, minOffset))) {
                    isWhole = true;
                }
                remove2(minOffset, isWhole ? aftMaxOffset - 1 - minOffset
                                : aftMaxOffset - minOffset, true, isAdjustDot,
                        false);
                break;
            }
            if (para.getEndOffset(doc) == aftMaxOffset) {
                remove2(currMinOffset, aftMaxOffset - 1 - currMinOffset, true,
                        isAdjustDot, false);
            } else {
                remove2(currMinOffset, aftMaxOffset - currMinOffset, true,
                        isAdjustDot, false);
            }
            aftMaxOffset = currMinOffset;
        }
    }

    private boolean isInsideDiagonalCell(app.table.model.TableModel te, long minOffsetOld) {
        // Without a cell at that offset the cell counts as not diagonal.
        app.table.model.ElementContainer tc = te.getCell(minOffsetOld, te.getDocument());
        if (tc == null)
            return false;
        return tc.getBorder().isDiagonal();
    }

    @Override
    public void beginLayout(long startOffset, long endOffset) {
        // Only the main document (type 0) resets its state here. A new pass clears offFinishLayout
        // and layoutEvent, so isLegalDot rejects offsets until layoutChanged reports progress.
        if (getComponentType() == 0) {
            setOffFinishLayout(false);
            layoutEvent=null;
        }
    }

    @Override
    public void endLayout() {
        if (getComponentType() == 0) {
            setOffFinishLayout(true);
        }
        // Ends the loading note shown by showPageNumber. In app type 1 the rulers are refreshed
        // 100 ms later, and errors from that are printed.
        isShowLoading = false;
        if (MainApp.getInstance().getAppType() == 1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        fireRulerEvent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 100L);

        }
    }

    @Override
    public boolean isOffFinishLayout() {
        return offFinishLayout;
    }

    @Override
    public void setOffFinishLayout(boolean offFinishLayout) {
        this.offFinishLayout = offFinishLayout;

    }

    @Override
    public void setEWordPosition(com.android.a.a.ac pos) {

    }

    @Override
    public void setAutofit(boolean flag) {
        setFlagValue(AUTOFIT, flag);
    }

    @Override
    public void setAltSelectMode(boolean selectMode) {
        this.isAltSelect = selectMode;
    }

    @Override
    public void setCaptionType(boolean isCaption) {
        this.isCaption = isCaption;
    }
    @Override
    public void setBasicPopupMenuVisible(boolean basicVisible) {
        this.isBasicMenuVisible = basicVisible;
    }

    @Override
    public boolean isCaptionType() {
        return isCaption;
    }

    @Override
    public boolean isBasicPopupMenuVisible() {
        return isBasicMenuVisible;
    }

    @Override
    public void setCustomPopupMenuEnable(boolean flag) {
    }

    @Override
    public boolean isCustomPopupMenuEnable() {
        return false;
    }

    @Override
    public void setOnlyRead(boolean flag) {
        setFlagValue(ONLY_READ, flag);
    }

    @Override
    public void setTextClick(boolean flag) {
        setFlagValue(ISTEXTCLICK, flag);
    }

    @Override
    public void setNeedCtrlSelect(boolean flag) {
        setFlagValue(NEED_CTRL_SELECT, flag);
    }

    @Override
    public void setNeedAltSelect(boolean flag) {
        setFlagValue(NEED_ALT_SELECT, flag);
    }
    @Override
    public void setNeedInputEnter(boolean flag) {

    }
    @Override
    public void setNeedTextClick(boolean flag) {
        setFlagValue(NEED_TEXTCLICK, flag);
    }

    @Override
    public void setAutoFireEvent(boolean flag) {
        setFlagValue(AUTO_FIREEVENT, flag);
    }

    @Override
    public void setEnterHighligtDisply(boolean flag) {
        setFlagValue(ISENTER_HIGHTLIGHT_DISPLAY, flag);
    }

    @Override
    public void setNeedWheelScroll(boolean flag) {
        setFlagValue(NEED_WHEELSCROLL, flag);
    }

    @Override
    public void setAutoText(boolean flag) {

    }

    @Override
    public void setAllowMultipage(boolean flag) {

    }
    @Override
    public void setStylePanelEnabled(boolean flag) {

    }
    @Override
    public void setPauseEvent(boolean flag) {

    }
    @Override
    public void setNeedManager(boolean flag) {
        this.isManager = flag;
    }

    public void setNormalViewY(int normalViewY) {
        this.normalViewY = normalViewY;
    }

    public void setNormalZoomX(float normalZoomX) {
        this.normalZoomX = normalZoomX;
    }
    @Override
    public void setBackgroundColor(int color) {
        // The color is always kept for getViewBackground, but the view's own background is set
        // only in app type 0.
        backgroundColor = new com.android.a.a.g(color);
        if (MainApp.getInstance().getAppType() == 0) {
            super.setBackgroundColor(color);
        }
    }
    @Override
    public void setPaperSize(float width, float height) {
        // A zero width or height leaves the section unchanged, and negative sizes are clamped to
        // 0. The sizes are scaled down and reduced by the insets, and the paper and margin
        // attributes for this component type are written to the section at offset 0.
        if (width == 0 || height == 0) {
            return;
        }
        if (height <= 0) {
            height = 0;
        }
        if (width <= 0) {
            width = 0;
        }
        width = FontSizeUtil.scaleDown(width);
        height = FontSizeUtil.scaleDown(height);


        com.android.a.a.z insets = getInsets();
        width = width - insets.b - insets.d;
        height = height - insets.a - insets.c;
        emo.doc.model.Document2 document = getDocument();
        STAttrStyleManager sm = document.getAttributeStyleManager();
        short[] attrMargins = sm.createMargin(
                AttributeTextBuilder.buildAttribute(-47, getComponentType()),
                AttributeTextBuilder.buildAttribute(-46, getComponentType()),
                AttributeTextBuilder.buildAttribute(-45, getComponentType()),
                AttributeTextBuilder.buildAttribute(-44, getComponentType()),
                AttributeTextBuilder.buildAttributeWithDoc(-43, getComponentType(), document),
                AttributeTextBuilder.buildAttributeWithDoc(-42, getComponentType(), document),
                AttributeTextBuilder.buildAttribute(-41, getComponentType()),
                AttributeTextBuilder.buildAttribute(-40, getComponentType()),
                AttributeTextBuilder.buildAttributeWithDoc(-39, getComponentType(), document),
                AttributeTextBuilder.buildAttribute(-38, getComponentType()),
                AttributeTextBuilder.buildAttribute(-37, getComponentType()));
        short[] attrPapers = sm.createPaper(-1, width, height, 0, 0);

        emo.simpletext.model.SimpleAttributeSet tempAttr = new emo.simpletext.model.SimpleAttributeSet();
        sm.setSectionMargin(tempAttr, attrMargins);
        sm.setSectionPaper(tempAttr, attrPapers);

        document.setSectionAttributes(0L, 1L, tempAttr);


    }

    public boolean isCollectMode() {
        return false;
    }
    public void setWordProcessor(WordProcessor word) {
        this.wordProcessor = word;
    }
    @Override
    public void setFWordType(boolean isFWord) {

    }

    @Override
    public boolean isFWordType() {
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // After a resize the scroll callback is told about the new size, and scrollToRangeRunnable
        // runs 500 ms later; removing it first keeps only one run pending. The buffer is repainted
        // only when it had to grow.
        super.onSizeChanged(w, h, oldw, oldh);
        contentSizeChanged();
        removeCallbacks(scrollToRangeRunnable);
        postDelayed(scrollToRangeRunnable, 500);

        if (viewBufferManager != null && setViewBufferSize(true)) {
            viewBufferManager.repaintAll(0);
            postInvalidate();
        }
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (MainApp.getInstance() == null) {
            return;
        }
        MainApp.getInstance().getIsfKit().refreshDisplay(false, true);
        // Only outside fit-screen view. Action 677 fires when the file has been read, layout is
        // finished, the scroll has reached the bottom of its range, there are at least five pages,
        // and isShowBottomToTop is set.
        if (!isFitScreenView()) {
            if (MainApp.getInstance().isReadfileEnd() && getUI().getLayout().getRoot() instanceof DocumentView
                    && ((DocumentView) getUI().getLayout().getRoot()).isLayoutFinished() && getScrollY() >= getScrollYRange()
                    && WordViewUtil.getPageCount(this) >= 5 && isShowBottomToTop) {
                YozoApplication.getInstance().performActionFromApplication(677, true);
            }
            // The page index is reported once the summed vertical scroll passes 30 pixels, but not
            // while scaling: scrolls of 12, 12 and 10 reach 34, send one report and reset the sum.
            if (!MainApp.getInstance().isScaleFlag() && Math.abs(yScrollCount += t - oldt) > 30) {
                yScrollCount = 0;
                YozoApplication.getInstance().performActionFromApplication(606, getPageIndex(-1));
            }
        }

        if (scrollCallback != null) {
            scrollCallback.onAppScrollOffsetChanged(scrollInterface, l != oldl, t != oldt);
        }

        // When MainApp reports a connection, the scroll position and zoomed content height are
        // sent as the strings [1, l, t, height] with action 671.
        if(MainApp.getInstance()!=null&&MainApp.getInstance().isHmConnect()){
            float contentHeight = getWordHeight() * getZoom();
            String[] data = new String[]{
                    String.valueOf(1),
                    String.valueOf(l),
                    String.valueOf(t),
                    String.valueOf(contentHeight)
            };

            YozoApplication.getInstance().performActionFromApplication(671, data);
        }


    }
    public IYozoApplication.AppScrollInterface getScrollInterface() {
        return scrollInterface;
    }

    @Override
    public void setPreview(float zoom) {

    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Handles pointer wheel events only. With Ctrl held, the wheel sends action 21 with true
        // for a positive vertical axis and false for a negative one. Without Ctrl it scrolls 50
        // pixels vertically and then up to 50 horizontally, and consumes the event.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    float vss = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    float hss = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    if (isCtrlPressed) {
                        if (vss < 0) {
                            YozoApplication.getInstance().performActionFromApplication(21, false);
                        } else if (vss > 0) {
                            YozoApplication.getInstance().performActionFromApplication(21, true);

                        }
                    } else {
                        int move = 50;
                        if (vss < 0) {
                            float height = getWordHeight() * getZoom();
                            int y = getScrollY() + 50;
                            // Clamped to the content: with content 3000 high, a view 800 high and
                            // scrollY 2180, scrolling down gives 2230, which is limited to 2200.
                            y = Math.min(Math.max(y, 0), (int) (height - getHeight()));
                            scrollTo(getScrollX(), y);
                        } else if (vss > 0) {
                            float height = getWordHeight() * getZoom();
                            int y = getScrollY() - 50;
                            y = Math.min(Math.max(y, 0), (int) (height - getHeight()));
                            scrollTo(getScrollX(), y);
                        }
                        float contentW = getWordWidth() * getZoom();
                        // Content narrower than the view is never scrolled sideways.
                        if (contentW < getWidth()) {
                            return true;
                        }
                        if (hss > 0) {
                            // The horizontal step shrinks at the edges: with content 1200 wide, a
                            // view 1000 wide and scrollX 180, scrolling right moves 20 pixels.
                            if ((getScrollX() + 50) > contentW - getWidth()) {
                                move = (int) (contentW - getWidth()) - getScrollX();
                            }

                        } else if (hss < 0) {
                            move = -50;
                            if ((getScrollX() - 50) < 0) {
                                move = -getScrollX();
                            }
                        } else {
                            move = 0;
                        }
                        if (move != 0) {
                            scrollBy(move, 0);
                        }
                    }
                    return true;

                case MotionEvent.ACTION_HOVER_EXIT:
                    // Clears the Ctrl state when the pointer leaves, so a Ctrl held at that moment
                    // doesn't keep the wheel zooming.
                    isCtrlPressed = false;
                    break;
            }
        }


        return super.onGenericMotionEvent(event);
    }

    /**
     * The buffer is 1.1 times the view width and 1.5 times its height, rounded; a 1080 by 1920
     * view gives 1188 by 2880. It is resized only when either dimension would grow, and true tells
     * the caller to repaint.
     */
    private boolean setViewBufferSize(boolean isRedraw) {
        int width = getWidth();
        int height = getHeight();
        int b_width = Math.round(width * 1.1f);
        int b_height = Math.round(height * 1.5f);
        if (b_width > bufferWidth || b_height > bufferHeight) {
            bufferWidth = b_width;
            bufferHeight = b_height;
            viewBufferManager.setSize(0, bufferWidth, bufferHeight);
            return true;
        }
        return false;

    }

    /**
     * In fit-screen view the content starts normalViewY times zoom pixels down; in any other view
     * it starts at the origin.
     */
    private void getWordContentPos(int[] pos) {
        if (isFitScreenView()) {
            pos[0] = 0;
            pos[1] = Math.round(getNormalViewY() * getZoom());
        } else {
            pos[0] = 0;
            pos[1] = 0;
        }
    }

    /**
     * With a buffer, each frame is compared with the last in zoom, content size, the application's
     * undo count, word state and content origin. Changes in zoom, undo, state or origin make the
     * draw call redraw. A size change alone marks the buffer dirty instead. The visible window is
     * then copied and overlays are painted on top. Ruler guides are painted in both paths.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (viewBufferManager != null) {
            float zoom = this.getZoom();
            boolean isZoom = lastZoom != zoom;
            lastZoom = zoom;

            int width = this.getContentWidth();
            int height = this.getContentHeight();
            boolean isLayout = width != lastWidth || height != lastHeight;
            lastWidth = width;
            lastHeight = height;

            int undoCount = MainApp.getInstance().undoCount;
            boolean isUndods = undoCount != lastUndo;
            lastUndo = undoCount;
            int state = this.wordState;
            boolean isStateChanged = state != lastState;
            lastState = state;
            getWordContentPos(currContentPos);
            boolean isPositable = !Arrays.equals(currContentPos, lastContentPos);
            if (isPositable) {
                viewBufferManager.setContentPos(currContentPos);
                System.arraycopy(currContentPos, 0, lastContentPos, 0,
                        lastContentPos.length);
            }

            boolean isRedraw = false;

            if (isZoom || isUndods || isStateChanged || isPositable) {
                isRedraw = true;

            } else if (isLayout) {
                viewBufferManager.repaintAll(0);
            }

            int offsetX = getScrollX();
            int offsetY = getScrollY();
            int offsetXMax = offsetX + getWidth();
            int offsetYMax = offsetY + getHeight();

            // Copies the window from the scroll position to the scroll position plus the view
            // size.
            viewBufferManager.draw(0, canvas, offsetX, offsetY, offsetXMax,
                    offsetYMax, isRedraw);
            // Outside desktop, the scroll bar is drawn for WP views unless the fast-scroll thumb
            // is shown; the edit view draws the other bar style.
            if(!SystemConfig.DESK){
                if(!drawScrollBlock && ContentTypeUtil.isWPType(getComponentType())){
                    boolean isNormal=true;
                    if (MainApp.getInstance() != null
                            && MainApp.getInstance().isEditView()) {
                        isNormal=false;
                    }
                    ScrollBarRenderer.getInstance().drawScrollBar(this, canvas,isNormal);
                }
            }

            int viewType = getViewTypeForZoom();
            float paintZoom;
            // Overlays use the magnifier's scale while the magnifier paints, and the view zoom
            // otherwise.
            if (isMagnifierPaint()) {
                paintZoom=MagnifierHelper.getInstance(this).getScale();
            }else{
                paintZoom=getZoom();
            }
            if (MainApp.getInstance().isEditView() && viewType == 0) {
                getFTState().a(getWord(),
                        canvas, paintZoom);
            }
            // While an object is selected, the moved shapes are drawn, with the caret on top only
            // when the shape view is editing. Without one, the caret is painted in editable WP
            // views and in all other component types.
            if (isSelectObject()) {
                WPShapeUtil.paintAutoShapeForMove(this, canvas, paintZoom);
                if (ContentTypeUtil.isWPType(getComponentType()) && getMediator().getView().isEditing() && getCaret().isCaretVisible()) {
                    getCaret().paint(canvas);
                }
            } else if (!ContentTypeUtil.isWPType(getComponentType()) || isEditable()) {
                if (getCaret().isCaretVisible()) {
                    getCaret().paint(canvas);
                }
            }
            if (ContentTypeUtil.isWPType(getComponentType())) {
                app.table.action.EditorControl moveCaret = getMouseManager().getSelectionHandle();
                if (moveCaret != null) {
                    moveCaret.paint(canvas);
                }
            }
            // The thumb is 30 by 40 dp at the right edge, 2 dp in. Its top moves in proportion to
            // scrollY over the scrollable content height, plus 5 pixels.
            if (drawScrollBlock && !isFitScreenView()) {
                int w = Utils.dip2px(getContext(), 30);
                int offsetR = Utils.dip2px(getContext(), 2);
                int h = Utils.dip2px(getContext(), 40);
                com.android.a.a.ae headerRect = getVisibleRect();
                float contenHeight = getWordHeight() * getZoom();
                int draw_top = (int) headerRect.b() + (int) (((headerRect.c() - h - 10.0) * getScrollY()) / (contenHeight - headerRect.c()));
                draw_top = draw_top + 5;
                int draw_left = headerRect.a + headerRect.c - w - offsetR;
                int draw_right = draw_left + w;
                int draw_bottom = draw_top + h;
                scrollBlock.setBounds(draw_left, draw_top, draw_right, draw_bottom);
                scrollBlock.draw(canvas);
            }


            // Child views are drawn last, over the buffered content.
            dispatchDrawSkipSTWord(canvas);
        } else {

            super.dispatchDraw(canvas);
        }
        paintRulerRoute(canvas);


    }

    /**
     * Left empty: child views are not positioned here.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                         int bottom) {
    }

    @Override
    public boolean isShapeMouse() {
        return isShapeMouse;
    }

    @Override
    public void setShapeMouseFlag(boolean isShapeMouse) {
        this.isShapeMouse = isShapeMouse;
    }

    @Override
    public boolean isMouseMoveFlag() {
        return false;
    }

    @Override
    public void setMouseMoveFlag(boolean flag) {

    }

    /**
     * In page mode with hidden white space, entering header or footer editing first turns that
     * off, lays out the document view again and resizes to it. The editArea property then becomes
     * 1 for a header, 2 for a footer and 0 when leaving, which runs state.onPropertyChanged.
     */
    @Override
    public boolean setHFEditing(boolean isEditing, boolean isHeader) {
        if (!AttrApplier.canEditHeaderFooter(this)) {
            return false;
        }
        hidePasteOptionPanel();
        if (isEditing) {
            WPDocument document = (WPDocument) getDocument();
            AttributeStyleManager sm = (AttributeStyleManager) document.getAttributeStyleManager();
            if (sm.isDocHideSpace(document) && ControlUtil.isPageMode(this)) {
                emo.simpletext.model.SimpleAttributeSet attr = new emo.simpletext.model.SimpleAttributeSet();
                sm.setDocHideSpace(attr, false);
                document.setDocAttributes(attr, false);
                DocumentView docView = (DocumentView) ContentTypeUtil.getManager().getIRoot(document, 10);
                if (docView != null) {
                    docView.resetLayout();
                    docView.getParent().setSize(docView.getWidth(), docView.getHeight());
                    this.resetSize(docView.getWidth(), docView.getHeight());
                }
            }
        }
        HFEditing = isEditing;
        getState().setVisible(true);
        getState().setEnabled(isHeader);
        setProperty("editArea", isEditing ? Integer.valueOf(isHeader ? 1 : 2) : Integer.valueOf(0));
        return true;
    }

    /**
     * Leaving when not editing is refused with false. Unlike the other overload, this one hides
     * the state, gives it a listener at point p when entering, and does not resize the view.
     */
    @Override
    public boolean setHFEditing(boolean isEditing, com.android.a.a.ac p,
                                boolean isHeader) {
        if (!AttrApplier.canEditHeaderFooter(this)) {
            return false;
        }
        boolean currHFEditing = getHFEditing();
        if (!isEditing && !currHFEditing) {
            return false;
        }
        hidePasteOptionPanel();
        setCtrlYEditType(-1);
        if (isEditing) {
            WPDocument document = (WPDocument) getDocument();
            AttributeStyleManager sm = (AttributeStyleManager) document.getAttributeStyleManager();
            if (sm.isDocHideSpace(document) && ControlUtil.isPageMode(this)) {
                emo.simpletext.model.SimpleAttributeSet attr = new emo.simpletext.model.SimpleAttributeSet();
                sm.setDocHideSpace(attr, false);
                document.setDocAttributes(attr, false);
                ((DocumentView) ContentTypeUtil.getManager().getIRoot(document, 10)).resetLayout();
            }
        }
        HFEditing = isEditing;
        getState().setVisible(false);
        getState().setEnabled(isHeader);
        if (isEditing) {
            getState().setListener(new com.android.a.a.d.n.b(p.x, p.y));
        }
        setProperty("editArea", isEditing ? Integer.valueOf(isHeader ? 1 : 2) : Integer.valueOf(0));
        return true;
    }


    @Override
    public boolean isSelectTextStatus() {
        // choice: nothing sets isSelectStatus; the first-commit callers store this status through
        // setSelectTextStatus (TextObject, SelectionMouseController, WPMouseHandler via
        // ControlUtil.updateAfterSelection), which STWord keeps with this getter's name
        return super.isSelectTextStatus();
    }

    @Override
    public boolean isReadMode() {
        return false;
    }

    @Override
    public int getViewPageSpace() {
        int type = this.getComponentType();
        // Gap between pages: 0 for type 15, 6 for type 25, and 20 otherwise.
        if (type == 15) {
            return 0;
        } else if (type == 25) {
            return 6;
        }
        return 20;
    }
    public boolean isPasuseEvent() {
        return false;
    }


    /**
     * Reversed bounds are swapped and both ends are clamped to the area that holds the caret: with
     * area 0 to 100, select(120, 50) selects 50 to 100. The dot is then set at start; a non-empty
     * range is extended to end with notifications off during that move.
     */
    @Override
    public void select(long start, long end) {
        emo.doc.model.Document2 doc = getDocument();
        if (doc != null) {
            if (end < start) {
                long swap = start;
                start = end;
                end = swap;
            }
            long currSectionStart = AttrApplier.getAreaStart(doc,
                    this.getCaret().getDot());
            long currSectionEnd = AttrApplier.getAreaEnd(doc,
                    this.getCaret().getDot());

            if (start < currSectionStart) {
                start = currSectionStart;
            }
            if (start > currSectionEnd) {
                start = currSectionEnd;
            }
            if (end < currSectionStart) {
                end = currSectionStart;
            }
            if (end > currSectionEnd) {
                end = currSectionEnd;
            }

            app.table.action.EditorControl caret = this.getCaret();
            if (caret != null) {
                if (start != end) {
                    caret.setExtending(true);
                }
                if (ContentTypeUtil.isSimpleEditor(this.getComponentType())) {
                    caret.setDotAllowEnd(start);
                } else {
                    caret.setDot(start);
                }
                caret.setExtending(false);
                if (start != end) {
                    caret.setNotifyEnabled(false);
                    caret.moveDot(end);
                    caret.setNotifyEnabled(true);
                }
            }
        }

    }

    @Override
    public void setAdjustVisible(boolean isAdjustVisible) {
        this.isAdjustVisible = isAdjustVisible;
    }

    public boolean isAdjustVisible() {
        return isAdjustVisible;
    }

    @Override
    public void setFireEventForTB(boolean isFireEvent) {
        isFireEventForTB = isFireEvent;
    }

    @Override
    public boolean isFireEventForTB() {
        return isFireEventForTB;
    }

    @Override
    public void stopSingleViewEvent() {
        // Unlike startSingleViewEvent, this one has no null checks, so it needs a UI with a
        // document listener.
        getUI().getDocumentListener().setActive(
                false);
    }

    @Override
    public void startSingleViewEvent() {
        if (getUI() != null) {
            if (getUI().getDocumentListener() != null) {
                getUI().getDocumentListener().setActive(
                        true);
            }
        }
    }

    @Override
    public int getEditType() {
        return editType;
    }

    @Override
    public void setEditType(int editType) {
        this.editType = editType;
    }

    @Override
    public void setNeedSpell(boolean flag) {
        setFlagValue(SPELL, flag);
    }

    @Override
    public boolean isNeedSpell() {
        return isFlagValue(SPELL);
    }

    @Override
    public void savePage() {
        // Only for preview type 0, and only when the root is a document view.
        if (getPreviewType() != 0) {
            return;
        }
        emo.i.i.layout.RootView view = ContentTypeUtil.getManager()
                .getIRoot(getDocument(), 10);
        if (view != null && view.getType() == 10) {
            ((DocumentView) view).layoutIncrementally(); // choice: savePage (called before a save) is DocumentView's first-commit "finishes the layout and stores the page infos in the system sheet", the infos initLayout restores
        }
    }

    @Override
    public void setViewComment(boolean flag) {

    }

    @Override
    public boolean scrollPageView(boolean forward) {
        return false;
    }
    @Override
    public boolean isInkMark() {
        WPShapeMediator mediator = getMediator();
        if (mediator != null) {
            ViewController view = mediator.getView();
            boolean isInkMark = view == null ? false : view.isInkMark();
            return isInkMark;
        }
        return false;
    }
    @Override
    public void scrollTo(int x, int y) {
        // Ignored in ink or write mode unless scrolling is forced. Otherwise the ink overlay is
        // redrawn and the position is reported through callBack 270.
        if(!isForceScroll()&&(isInkMark()||isWriteFlag())){
            return;
        }
        super.scrollTo(x, y);
        MainApp.getInstance().getIsfKit().invalidateOverlay();
        MainApp.getInstance().callBack(270, x, y);

    }

    /**
     * Does nothing outside WP views or during text selection. Near the top, scrolling up pulls the
     * view up to -maxSize + 10 so the ruler shows, and scrolling down resets a negative scroll to
     * 0. Otherwise the caret is kept maxSize + 40 pixels below the view top: with maxSize 60 and
     * the caret 50 pixels down, the view scrolls up by 50.
     */
    public void scrollViewForRule(boolean isUp, int maxSize) {
        /*
         * 如果处于对象选取状态,不滚动
         */
        if (ContentTypeUtil.isWPType(getComponentType())
                && !getMouseManager().isInTextSelect()) {
            if (isUp) {
                if (getScrollY() <= 10) {
                    scrollTo(0, -maxSize + 10);
                    return;
                }
            } else if (getScrollY() < 0) {
                scrollTo(0, 0);
                return;
            }

            if (isSelectObject()) {
                return;
            }
            emo.i.i.layout.ViewBounds startTE = emo.i.i.layout.ViewBounds.obtain();

            emo.i.i.layout.ViewBounds endTE = getUI()
                    .getLayout()
                    .modelToView(caret.getDot(), caret.getBias(), startTE);
            int newVisiblePoint = maxSize + 40;
            int offset = (int) (endTE.y * getZoom())
                    - getScrollY();
            if (offset < newVisiblePoint) {
                onScrollBy(null, null, 0, offset - newVisiblePoint,
                        false);
            }
            startTE.recycle();
        }
    }

    @Override
    public void setZoomFont(int zoomFont) {

    }

    @Override
    public int getZoomFont() {
        return 0;
    }

    @Override
    public EWord getWord() {
        return this;
    }

    @Override
    public boolean isLegalDot() {
        return isLegalDot(getCaret().getDot(), getCaret().getBias());
    }

    /**
     * Decides whether offset has been laid out yet. Components other than type 0 always pass, as
     * do offsets accepted by ContentTypeUtil's first check and all offsets once layout has
     * finished. Before any layout event nothing passes. Otherwise the area type picks the mark to
     * compare against.
     */
    @Override
    public boolean isLegalDot(long offset, boolean affinity) {
        int type = this.getComponentType();

        if (type != 0) {
            return true;
        }

        if (ContentTypeUtil.b(offset)) {
            return true;
        }
        if (offFinishLayout) {
            return true;
        }
        if (layoutEvent == null) {
            return false;
        }
        switch (ControlUtil.getAreaType(offset)) {
            case 0:
                // With affinity true the offset may equal the mark: for a mark at 500, offset 500
                // passes with affinity and fails without it.
                return !(affinity ? layoutEvent.getRangeStart() < offset : layoutEvent.getRangeStart() <= offset);
            case 3:
                return !(affinity ? layoutEvent.getRangeEnd() < offset : layoutEvent.getRangeEnd() <= offset);
            case 4:
                return !(affinity ? layoutEvent.getAnchor() < offset : layoutEvent.getAnchor() <= offset);
            default:
                return true;
        }
    }

    @Override
    public void stopViewEvent() {
        ContentTypeUtil.getManager().stopViewEvent(this);
        stopSingleViewEvent();

    }

    @Override
    protected HandlerHolder createViewManager() {
        return new TypeSwitchControl(this);
    }

    @Override
    public void setLogicalForOption(boolean isLogicalForOption) {
        WPCaretControl.setLogicalMove(isLogicalForOption);
        CaretControl.setLogicalMove(isLogicalForOption);
    }

    @Override
    public void switchView(int viewType) {
        // View type 28 clears isneedConfig. The saved-caret restore is dropped, so the new view
        // doesn't jump to the saved position when its layout arrives.
        if(viewType==28){
            setIsneedConfig(false);
        }
        setRestorSaveDotFlag(false);
        getActionManager().switchView(this, viewType);
    }

    @Override
    public void uninstallFieldHighlighter() {
        if (fieldHighlighter != null) {
            fieldHighlighter.release();
        }
        fieldHighlighter = null;

    }

    /**
     * The previous highlighter is released before it is replaced, and the new one is prepared.
     */
    @Override
    public void installFieldHighlighter(PageRenderer highlighter) {
        if (this.fieldHighlighter != null) {
            fieldHighlighter.release();
        }
        this.fieldHighlighter = highlighter;
        highlighter.prepare();
    }

    @Override
    public PageRenderer getFieldHighlighter() {
        // Created on first use, hidden, not dirty and with its background set.
        if (fieldHighlighter == null) {
            this.installFieldHighlighter(fieldHighlighter = new SelectionHighlighter(
                    this));
            fieldHighlighter.setVisible(false);
            fieldHighlighter.setDirty(false); // choice: first-commit c(false), setHandleInside by the highlighter's member order
            fieldHighlighter.setBackground(com.android.a.a.g.e);
        }
        return fieldHighlighter;
    }

    @Override
    public void setActive(boolean isActive) {
        this.isActive = isActive;
        // Deactivating the view closes the table cell editor.
        if (!isActive) {
            app.table.state.TableCellEditor fte = getFTState();
            if (fte != null) {
                fte.dismiss();
            }
        }
    }

    public void setIsneedConfig(boolean isneedConfig) {
        this.isneedConfig = isneedConfig;
    }

    public boolean isneedConfig() {
        return isneedConfig;
    }

    @Override
    public boolean isKeyPressing() {
        return isKeyPressing;
    }

    @Override
    public void setKeyPressing(boolean isKeyPressing) {
        this.isKeyPressing = isKeyPressing;
    }

    @Override
    public void setNeedCaretMagic(boolean flag) {
        needSetCaretMagic = flag;
    }

    @Override
    public boolean isNeedCaretMagic() {
        return needSetCaretMagic;
    }

    /**
     * 隐藏输入法
     */
    @Override
    public void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
        // 清除输入法中缓存的字符
        input.commitText("", 0);
        // Committing empty text and finishing composition drop any half-typed input. The ruler bar
        // is hidden too, unless ink or write mode makes showHideRuleBar return early.
        input.finishComposingText();
        showHideRuleBar(false);

    }

    @Override
    public int checkRemove(long[] caretInfo) {
        // Without a check manager the caret info is left as it is, and 0 is returned.
        if (getCheckManager() != null) {
            return getCheckManager().adjustCaret(caretInfo);
        }
        return 0;
    }

    @Override
    public boolean checkInsert(long start, long end, int op) {
        if (getCheckManager() != null) {
            return getCheckManager().isMovable(start, end, op);
        }
        return true;
    }

    @Override
    public boolean checkInsert(long start, long end) {
        return checkInsert(start, end, 0);
    }

    public void setHiggLight(long start, long end) {
        if (highlighter != null) {
            highlighter.clearPage();
            highlighter.updateRange(true, start, end, false, false);
        }
    }

    /**
     * Only a WPDocument whose undo listener is an UndoManager has undo. For anything else this
     * returns null, and the fireUndoableEditUpdate methods then record nothing.
     */
    @Override
    public UndoManager getUndoManager() {
        if (getDocument() instanceof WPDocument) {
            emo.doc.model.IUndoListener undoListener = ((WPDocument) getDocument()).getUndoListener();
            if (undoListener instanceof UndoManager) {
                return (UndoManager) undoListener;
            }
        }

        return null;
    }

    @Override
    public void fireRulerEventImmediately() {
        System.out.println("fireRulerEventImmediately");
    }

    public boolean onDown(MotionEvent e) {

        return false;
    }

    public int getNormalViewY() {
        return normalViewY;
    }

    /**
     * Stops blinking and repaints, so the caret stays in its current state.
     */
    public void stopCaret() {
        if (caret != null) {
            caret.setBlinking(false);
            postInvalidate();
        }
    }

    public void contentSizeChanged() {
        if (scrollCallback != null) {
            scrollCallback.onAppScrollParamChanged(scrollInterface, true, true);
        }
    }

    /**
     * After a resize the scroll position may lie beyond the new range; this scrolls back smoothly
     * by the overshoot. With scrollY 2000 and a range of 1800, it scrolls up by 200. Errors are
     * printed and dropped.
     */
    private Runnable scrollToRangeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (getScrollY() > 0) {
                    int maxRangeY = getScrollY() - getScrollYRange();
                    if (maxRangeY > 0) {
                        smoothScrollBy(0, -maxRangeY);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passes the viewport size to the document view and caches its fill as pageBackgroundColor
     * when it is a plain color, or com.android.a.a.g.a otherwise.
     */
    public void doLayout(int w, int h, int ns, int nd) {
        emo.i.i.layout.LayoutView dview = (emo.i.i.layout.LayoutView) ContentTypeUtil.getManager().getIRoot(doc, 10);
        if (dview != null) {
            DocumentView docView = (DocumentView) dview;
            docView.updateViewportSize(w, h);
            com.android.a.a.aa p = docView.getFillPaint();
            if (p != null && p instanceof com.android.a.a.g) {
                this.pageBackgroundColor = (com.android.a.a.g) p;
            } else {
                this.pageBackgroundColor = com.android.a.a.g.a;
            }

        }

    }

    @Override
    public char getEchoChar() {
        return echoChar;
    }

    @Override
    public void setEchoChar(char echoChar) {
        this.echoChar = echoChar;
    }

    public void setUnderlineType(int underlineType) {
        this.underlineType = underlineType;
    }

    public int getUnderlineType() {
        return underlineType;
    }

    public void setHightColor(int hightColor) {
        this.hightColor = hightColor;
    }

    public int getHightColor() {
        return hightColor;
    }

    @Override
    public boolean isNeedTextClick() {
        return isFlagValue(NEED_TEXTCLICK);
    }

    @Override
    public boolean isNeedAltSelect() {
        return isFlagValue(NEED_ALT_SELECT);
    }

    @Override
    public boolean isNeedCtrlSelect() {
        return isFlagValue(NEED_CTRL_SELECT);
    }

    @Override
    public boolean isNeedWheelScroll() {
        return isFlagValue(NEED_WHEELSCROLL);
    }

    @Override
    public boolean isTextClick() {
        return isFlagValue(ISTEXTCLICK);
    }

    @Override
    public boolean isEnterHighligtDisply() {
        return isFlagValue(ISENTER_HIGHTLIGHT_DISPLAY);
    }

    @Override
    public boolean isOnlyRead() {
        return isFlagValue(ONLY_READ);
    }

    @Override
    public boolean isAutofit() {
        return isFlagValue(AUTOFIT);
    }

    @Override
    public boolean isAutoFireEvent() {
        return isFlagValue(AUTO_FIREEVENT);
    }

    /**
     * This also resets the selected-object offset to -1 on every call, and stores the first
     * object's document position when it counts as selected, depending on that object's cx()
     * result.
     */
    @Override
    public boolean isSelectObject() {
        setSelectObjectOffset(-1L);
        EditableObject[] objects = getMediator().getSelectedObjects();
        if ((objects != null && objects.length != 0)) {
            if (objects[0].cx()) {
                return false;
            } else {
                setSelectObjectOffset(doc.getPosition(objects[0].getPositionID()));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSelectStatus() {
        return selectStatus;
    }

    @Override
    public void setSelectStatus(boolean flag) {
        this.selectStatus = flag;
    }

    @Override
    public boolean isBeginDispose() {
        return beginDispose;
    }

    @Override
    public void setScrolling(boolean scroll) {
        super.setScrolling(scroll);
    }

    /**
     * Runs only in edit view. Finds the page at the top-left of the view, clamps its 1-based index
     * to the page count, and posts text such as "3 / 12", with the layouting note while layout is
     * still running. An index of 0 shows nothing.
     */
    @Override
    public void showPageNumber(boolean auto) {

        if(!MainApp.getInstance().isEditView()){
            return;
        }

        float zoom = getZoom();
        int scrollY = getScrollY();
        PageView v = WordViewUtil
                .getPageAt(this, getScrollX() / zoom, scrollY / zoom);
        if (v != null) {
            int pageCount = WordViewUtil.getPageCount(this);
            int pageIndex = v.a() + 1;
            if (pageIndex == 0) {
                return;
            } else if (pageIndex > pageCount) {
                pageIndex = pageCount;
            }
            final int page = pageIndex;
            final int count = pageCount;
            final boolean layouting = isShowLoading;
            post(new Runnable() {

                @Override
                public void run() {
                    if (MainApp.getInstance() != null) {
                        MainApp.getInstance().setPageNum(
                                page + " / " + count + " "+(layouting?getResources().getString(R.string.a0000_file_layouting):""));
                    }
                }
            });
        }
    }

    public void showHideRuleBar(boolean isShow) {
        if (isInkMark() || isWriteFlag()) {
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int hidden = newConfig.keyboardHidden;
        // In fit-screen view, the offset at the current top is kept as the anchor and the scroll
        // reset to 0; 10 ms later the root is refreshed and isneedConfig toggled.
        if (isFitScreenView()) {
            final WordRootView root = (WordRootView)
                    ContentTypeUtil.getManager().getIRoot(getDocument(), 68);
            final long retainOffset = root.hitTestOffset((float) getScrollY());
            this.getWordInfo().setAnchorOffset(retainOffset);
            this.scrollTo(0, 0);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    root.refresh();
                    setIsneedConfig(!isneedConfig);
                }
            }, 10);
        }
    }

    public void stopInputStateForJA(boolean isStop){

    }

    @Override
    public void computeScroll() {
        // Fit-screen view handles its own scroller. Otherwise each frame of a running scroller
        // schedules a refresh and scrolls through the overridden scrollTo, so ink mode still
        // blocks it, and then asks for the next frame.
        if (isFitScreenView()) {
            normalViewCompteScroll();
            return;
        }
        if (mScroller.computeScrollOffset()) {
            getViewState().getMVInfo().scheduleRefresh(true);
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else {
            super.computeScroll();
        }
    }
    /**
     * Calls super.scrollTo, which skips this class's ink-mode check and its overlay and callback
     * reports. setScrolling follows whether the scroller is still moving.
     */
    private void normalViewCompteScroll() {
        if (mScroller.computeScrollOffset()) {
            setScrolling(true);
            super.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else {
            setScrolling(false);
        }

    }

    public void changeFileName(String oldName, String newName) {
    }

    /**
     * Created on first use and kept for the view's lifetime.
     */
    public SpGmHandler getSpGmHandler() {
        if (spgm == null) {
            spgm = new SpGmHandler(this);

        }
        return spgm;
    }

    private Drawable scrollBlock;
    private boolean drawScrollBlock;
    private boolean isClipItemToPic;
    /**
     * Applies the first element of attrs as the phonetic attribute of the selection. View events
     * are stopped during the change, so layout runs once afterwards, and everything is recorded as
     * one undo step under a fixed name. attrs must not be empty; the method returns null.
     */
    @Override
    public Object formatePhonetic(List attrs){
        initActiveCompoundEdit();
        stopViewEvent();
        PhoneticHandler handler = (PhoneticHandler) getDocument().getHandler(6);
        handler.setPhoneAttribute((emo.simpletext.edit.TextStyle) attrs.get(0),getSelectionStart(),getSelectionEnd());
        startViewEvent();
        fireUndoableEditUpdate("\u62fc\u97f3");
        return null;
    }

    @Override
    public void languageHyphenation(app.table.action.WordActionHandler action) {

        emo.doc.model.Document2 doc = getDocument();
        long start = getSelectionStart();
        long end = getSelectionEnd();
        // An empty selection, or one that is only white space, shows message w10340 and stops.
        if(start==end){
            MessageDialog.showOnUiThread("w10340");
            return;
        }
        long len = end - start;
        String str = doc.getTextString(start, len);
        str = str.trim();
        if(str.isEmpty()){
            MessageDialog.showOnUiThread("w10340");
            return;
        }
        boolean isSpecial = false;

        // isSpecial becomes true at the first character that FUtilities.isSpecial rejects. When no
        // character is rejected, the message is shown.
        for(int i = 0; i < len; i++){

            long index = start + i;
            emo.doc.model.Paragraph attSet = doc.getLeaf(index);
            char ch = doc.getTextString(index, 1).charAt(0);
            if(!FUtilities.isSpecial(doc, ch, attSet))
            {
                isSpecial = true;
                break;
            }
        }

        if(isSpecial){

            PhoneticHandler handler = (PhoneticHandler)doc.getHandler(6);
            Vector attrs = new Vector();
            attrs.add(0,handler.getPhoneAttribute(start,end));
            app.ui.widget.FormatAttributes fontAttr = (app.ui.widget.FormatAttributes) emo.wp.insert.frame.InsertionUtil.getCurrentFormat(this);
            // A point size of -1 means no single size was found, so the size is read from the
            // document at the selection start.
            if (fontAttr.getPointSize() == -1.0F) {
                fontAttr.setPointSize(doc.getAttributeStyleManager().getFontSize(doc.getLeaf(start), doc.getParagraph(start)));
            }
            attrs.add(1,fontAttr);
        }else{
            MessageDialog.showOnUiThread("w10340");
        }
    }

    public void formatBarCode(app.table.action.WordActionHandler action, EditableObject obj) {
        ((WPShapeMediator) ((app.table.action.TextEditor) obj.getEditor()).getEWord().getMediator()).formatBarCode();
    }

    @Override
    public void formatCircledChar(app.table.action.WordActionHandler action) {
        WatermarkDialogs.d(this);
    }

    @Override
    public void formatUnitedChar(app.table.action.WordActionHandler action) {
        WatermarkDialogs.c(this);
    }

    @Override
    public void formatPlotGrid() {
    }

    @Override
    public void formatParaLeftToRight() {


    }

    @Override
    public int getOffsetXforInput() {
        return 0;
    }

    /**
     * Every entry must be Disposable, since each one is cast before dispose is called.
     */
    private void clearFuncTable() {
        Hashtable funcTable = getFuncTable();
        if (funcTable != null && funcTable.size() > 0) {
            Enumeration enumeration = funcTable.elements();
            while (enumeration.hasMoreElements()) {
                ((app.table.action.Disposable) enumeration.nextElement()).dispose();
            }
        }
    }

    /**
     * Copies the four fields of the visible rectangle into the caller's rectangle; view is not
     * read.
     */
    private void computeVisibleRect(View view, com.android.a.a.ae rect) {
        com.android.a.a.ae visibleRect = getVisibleRect();
        rect.a = visibleRect.a;
        rect.b = visibleRect.b;
        rect.c = visibleRect.c;
        rect.d = visibleRect.d;
    }

    public void FitZoom(boolean isFitZoom) {
        this.isFitZoom = isFitZoom;
    }

    @Override
    public void addHighLight(long[] ranges) {
        // The caller's array is copied first, so ranges is never changed.
        int length = ranges.length;
        long[] copy = new long[length];
        System.arraycopy(ranges, 0, copy, 0, length);
        getHighlighter().clearPage();
        // copy[0] holds the range count, followed by start/end pairs
        for (int i = 1; i <= copy[0]; i++) {
            // Pairs start at index 2: {2, 0, 10, 20, 30, 40} highlights 10 to 20 and 30 to 40, and
            // the caret then selects the last pair, 30 to 40.
            int index = i * 2;
            getHighlighter().updateRange(true, copy[index], copy[index + 1], false, true);
        }
        if (copy[0] > 0L) {
            int index = (int) copy[0] * 2;
            getCaret().setDot(copy[index]);
            getCaret().moveDot(copy[index + 1]);
        }
    }

    @Override
    public void afterReplaceSelection(long start, String str, emo.doc.model.AttributeSet2 attr, int result) {
        // A result of 1 comes from beforeReplaceSelection when the replacement started in an
        // adjust-width leaf.
        if (result == 1) {
            ((AWHandler) doc.getHandler(21)).handlerAfterPaste(this, 0);
        }
    }

    @Override
    public String appendTipText() {
        return "appendTipText";
    }

    public void cacheCommentListData(String key, List<emo.wp.ruler.CommentRect> list) {
        mCommentCacheMap.remove(key);
        mCommentCacheMap.put(key, list);
    }

    /** The comment regions of the page views, by page key (the page index as a string). */
    public java.util.Map<String, List<emo.wp.ruler.CommentRect>> getCommentCacheMap() {
        return mCommentCacheMap;
    }

    public emo.wp.ruler.CommentRect getCommentRect() {
        return commentRect;
    }

    public void setCommentRect(emo.wp.ruler.CommentRect rect) {
        this.commentRect = rect;
    }

    @Override
    public void computeVisibleRect(com.android.a.a.ae rect) {
        computeVisibleRect(this, rect);
    }

    @Override
    public emo.doc.model.Document2 createDocument(int type) {
        return new WPDocument(app.doors.TableAccess.getDefaultTable(), type); // choice: the default table, as the twin RevisionUtil.createDocument builds its document
    }

    @Override
    public synchronized void dispose() {
        // Disposes the document too.
        dispose(false);
    }

    /**
     * Order matters: child views and, unless the document is kept, its document view and listener
     * go first. beginDispose is then set, so a pending timer tick stops the timer. Each helper is
     * released and set to null, and the document is disposed unless kept. The view buffer goes
     * last.
     */
    @Override
    public synchronized void dispose(boolean keepDocument) {
        removeAllViewsInLayout();
        if (doc != null && !keepDocument) {
            emo.i.i.layout.RootView root = ContentTypeUtil.getManager().getIRoot(doc, 10);
            if (root != null && root.getType() == 10) {
                ((DocumentView) root).dispose();
            }
            doc.removeDocumentListener(getUI().getDocumentListener());
        }
        beginDispose = true;
        if (mouseManager != null) {
            mouseManager.release();
            mouseManager = null;
        }
        if (wordUI != null) {
            wordUI.release(keepDocument);
        }
        wordUI = null;
        if (caret != null) {
            caret.stopBlink();
            caret.dispose();
            caret = null;
        }
        if (highlighter != null) {
            highlighter.release();
            highlighter.flush();
            highlighter = null;
        }
        if (awManager != null) {
            awManager.dispose();
            awManager = null;
        }
        if (wordInfo != null) {
            wordInfo.reset();
            wordInfo = null;
        }
        if (ftState != null) {
            ftState.i();
            ftState = null;
        }
        if (tableManager != null) {
            tableManager.dispose();
            tableManager = null;
        }
        if (controlHandler != null) {
            controlHandler.dispose();
            controlHandler = null;
        }
        if (inputAttrManager != null) {
            inputAttrManager.release();
            inputAttrManager = null;
        }
        if (keyActionMap != null) {
            keyActionMap.clear();
            keyActionMap = null;
        }
        if (wpKeyActionMap != null) {
            wpKeyActionMap.clear();
            wpKeyActionMap = null;
        }
        if (defaultkeyActionMap != null) {
            defaultkeyActionMap.clear();
            defaultkeyActionMap = null;
        }
        if (properties != null) {
            properties.clear();
            properties = null;
        }
        if (inputTimer != null) {
            inputTimer.stop();
            inputTimer = null;
        }
        if (eventTime != null) {
            eventTime.stop();
            eventTime = null;
        }
        if (resetMouseTimer != null) {
            resetMouseTimer.stop();
            resetMouseTimer = null;
        }
        if (rulerStatusBarTimer != null) {
            rulerStatusBarTimer.stop();
            rulerStatusBarTimer = null;
        }
        if (actionManager != null) {
            actionManager.dispose();
            actionManager = null;
        }
        if (fieldHighlighter != null) {
            fieldHighlighter.release();
            fieldHighlighter.flush();
            fieldHighlighter = null;
        }
        // The shared active document is cleared only when it is this document, so another view's
        // active document is left alone.
        if (doc != null && !keepDocument) {
            if (WPWordInfo.getActiveDocument() == doc) {
                WPWordInfo.setActiveDocument((emo.doc.model.Document2) null);
            }
            doc.dispose();
            doc = null;
        }
        if (funcTable != null) {
            clearFuncTable();
            funcTable.clear();
            funcTable = null;
        }
        // With keepDocument the pool is not cleared, but the reference is still dropped below.
        if (checkerPool != null && !keepDocument) {
            checkerPool.clear();
            checkerPool = null;
        }
        if (input != null) {
            input.release();
            input = null;
        }
        if (ftState != null) {
            ftState.i();
            ftState = null;
        }
        if (viewManager != null) {
            viewManager.dispose();
            viewManager = null;
        }
        if (checkManager != null) {
            checkManager.dispose();
            checkManager = null;
        }
        gesture = null;
        textObject = null;
        listenerList = null;
        listLevel = null;
        state = null;
        ret = null;
        wordProcessor = null;
        checkerPool = null;
        inputAttr2 = null;
        inputAttr3 = null;
        layoutEvent = null;
        backgroundColor = null;
        pageBackgroundColor = null;
        if (viewBufferManager != null) {
            viewBufferManager.dispose();
            viewBufferManager = null;
        }
    }

    /**
     * Starts the undo manager's active edit. A null edit is replaced by a cell edit for cell
     * components or by a TextEditRecord otherwise. Spreadsheet-like components get the same
     * per-sheet flags as in fireUndoableEditUpdate(Edit, String).
     */
    @Override
    public void fireActiveCompoundEdit(emo.doors.undo.CompoundEdit edit) {
        if (getUndoManager() != null && !isPauseUndo()) {
            int type = getComponentType();
            if (edit == null) {
                if (ContentTypeUtil.isCellType(type)) {
                    edit = emo.c.d.a(getDocument()).a(this);
                } else {
                    edit = emo.simpletext.control.undo.TextEditRecord.obtain(this);
                }
            }
            if (type == 12 || ContentTypeUtil.isCellType(type)) {
                Workbook book = doc.getSysSheet().getWorkbook();
                int[] ids = book.getSelectID();
                int length = ids.length;
                String bookName = book.getBookName().intern();
                String[] bookSheetFlag;
                if (length != 0) {
                    bookSheetFlag = new String[length];
                    for (int sheetIndex = 0; sheetIndex < length; sheetIndex++) {
                        bookSheetFlag[sheetIndex] = BookUndoManager.nameFlagPrefix
                                + new String(new char[]{(char) ids[sheetIndex]}).concat(bookName);
                    }
                } else {
                    char currentSheetId = (char) book.getActiveSheetID();
                    bookSheetFlag = new String[]{BookUndoManager.nameFlagPrefix
                            + new String(new char[]{currentSheetId}).concat(bookName)};
                }
                edit.setBookSheetFlag(bookSheetFlag);
            }
            getUndoManager().initActiveEdit(edit);
        }
    }

    public void fireCursor() {
    }

    @Override
    public void fireLayoutEvent() {
        // Turns on AUTO_FIREEVENT, so later removals start view events, and lays out the whole
        // area that holds offset 0.
        setAutoFireEvent(true);
        emo.doc.model.Document2 document = getDocument();
        ControlUtil.fireLayoutEvent(this, AttrApplier.getAreaStart(document, 0L), AttrApplier.getAreaEnd(document, 0L));
    }

    @Override
    public void fireRulerEvent() {
        // Inactive views send nothing. A managed view goes through the content manager; otherwise
        // the scroll manager schedules the event.
        if (!isActive()) {
            return;
        }
        if (isNeedManager()) {
            ContentTypeUtil.getManager().fireRulerEvent(this);
        } else if (rsManager != null) {
            rsManager.scheduleEvent();
        }
    }

    @Override
    public void fireUndoableEditUpdate(String presentationName) {
        // Skipped entirely while clip-item-to-pic is set. Before naming the edit, the caret state
        // is saved into an active TextEditRecord, so the record holds the state at the end of the
        // edit.
        if (isClipItemToPic()) {
            return;
        }
        setCtrlYEditType(-1);
        if (getUndoManager() != null && !isPauseUndo()) {
            emo.doors.undo.Edit activeUndoEdit = getUndoManager().getActiveUndoEdit();
            if (activeUndoEdit instanceof emo.simpletext.control.undo.TextEditRecord) {
                ((emo.simpletext.control.undo.TextEditRecord) activeUndoEdit).saveState(this);
            }
            getUndoManager().fireUndoActionName(presentationName);
            if (MainApp.getInstance() != null) {
                MainApp.getInstance().updateUndo((emo.doors.undo.UndoManager) getUndoManager());
            }
        }
    }

    /**
     * Same as the one-argument form, but it keeps the Ctrl+Y state and passes the text, offset and
     * flag through with the name.
     */
    @Override
    public void fireUndoableEditUpdate(String presentationName, String text, long offset, boolean flag) {
        if (getUndoManager() != null && !isPauseUndo()) {
            emo.doors.undo.Edit activeUndoEdit = getUndoManager().getActiveUndoEdit();
            if (activeUndoEdit instanceof emo.simpletext.control.undo.TextEditRecord) {
                ((emo.simpletext.control.undo.TextEditRecord) activeUndoEdit).saveState(this);
            }
            getUndoManager().fireUndoActionName(presentationName, text, offset, flag);
            if (MainApp.getInstance() != null) {
                MainApp.getInstance().updateUndo((emo.doors.undo.UndoManager) getUndoManager());
            }
        }
    }

    @Override
    public AWManager getAWManager() {
        if (awManager == null) {
            awManager = AWManager.create(this);
        }
        return awManager;
    }

    @Override
    public emo.doors.undo.CompoundEdit getCaretHighlightEdit() {
        return emo.simpletext.control.undo.TextEditRecord.obtain(this);
    }

    public com.android.a.a.ac getCaretforIME() {
        return null;
    }

    @Override
    public DocumentChecker getChecker() {
        // Returns defaultChecker, the English one, and only while the pool holds any checker.
        if (checkerPool != null && checkerPool.size() != 0) {
            return defaultChecker;
        }
        return null;
    }

    /**
     * Collects every ShapeObject among the aux-sheet entries of the kind read below; start and end
     * are not read.
     */
    public List<emo.drawing.shape.ShapeObject> getCommentListData(long start, long end) {
        new emo.wp.ruler.CommentHolder(); // choice: emo.wp.a.a.b is CommentRect; its only package sibling for comments, CommentHolder, is referenced nowhere else
        List<emo.drawing.shape.ShapeObject> list = new ArrayList<>();
        int count = AuxSheetUtil.getCount(doc.getAuxSheet(), 65);
        for (int i = 0; i < count; i++) {
            Object obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 65, i);
            if (obj != null && obj instanceof emo.drawing.shape.ShapeObject) {
                emo.drawing.shape.ShapeObject comment = (emo.drawing.shape.ShapeObject) obj;
                if (comment != null) {
                    list.add(comment);
                }
            }
        }
        return list;
    }

    public int getCtrlYEditType() {
        return ctrlYEditType;
    }

    public WpCtrlYHandler getCtrlYHandler() {
        if (ctrlYHandler == null) {
            ctrlYHandler = new WpCtrlYHandler(this);
        }
        return ctrlYHandler;
    }

    @Override
    public DocumentChecker getDefaultSpGmChecker() {
        return defaultChecker;
    }

    public com.android.a.a.m getFontMetrics(com.android.a.a.k font) {
        return null;
    }

    @Override
    public emo.i.i.layout.RootView getIRoot(int type) {
        return ContentTypeUtil.getManager().getIRoot(ContentTypeUtil.getMainWord(this).getDocument(), type);
    }

    public int getInputType() {
        return inputType;
    }

    public boolean getIsFindSearch() {
        return isFindSearch;
    }

    @Override
    public int getLayoutType() {
        return layout;
    }

    @Override
    public emo.simpletext.style.TextStyle getListLevel(byte level) {
        // An unset table or a level past its end gives null.
        if (listLevel != null && listLevel.length > level) {
            return listLevel[level];
        }
        return null;
    }

    @Override
    public PageRenderer getMailMergeHighlighter() {
        if (mailMergeHighlighter == null) {
            installMailMergeHighlighter(mailMergeHighlighter = new SelectionHighlighter(this));
            mailMergeHighlighter.setVisible(false);
            mailMergeHighlighter.setDirty(false); // choice: as for the field highlighter
            mailMergeHighlighter.setBackground(com.android.a.a.g.e);
        }
        return mailMergeHighlighter;
    }

    public boolean getMarkRubberMode() {
        WPShapeMediator mediator = getMediator();
        if (mediator != null) {
            return mediator.getMarkRubberMode();
        }
        return false;
    }

    /**
     * On the first call it creates this word's shape view and registers it, except during EIO
     * conversion, and also makes it the document's shape view if none is set. It returns null when
     * there is no document or the view can't be created.
     */
    @Override
    public WPShapeMediator getMediator() {
        if (getDocument() == null) {
            return null;
        }
        WPShapeMediator mediator = (WPShapeMediator) getDocument().getHandler(2);
        if (mediator != null && mediator.getView(this) == null && !MainControl.forEIOConvert) {
            WPShapeView view = (WPShapeView) getViewState().creatShapeView(this, mediator);
            if (view == null) {
                return null;
            }
            mediator.registerView(view);
            if (((WPDocument) getDocument()).getShapeView() == null) {
                ((WPDocument) getDocument()).setShapeView(view);
            }
            view.initMainView();
        }
        return mediator;
    }

    @Override
    public com.android.a.a.ac getMousePoint() {
        return mouseManager.getMouseInfo().getCaretPoint();
    }

    public String getName() {
        return "Word";
    }

    public int getNormalTextHeight() {
        return normalTextHeight;
    }

    public int getNormalTextWidth() {
        return normalTextWidth;
    }

    /**
     * y is in view pixels and is divided by zoom to get page units; a negative y uses the current
     * scroll position. Returns 0 when no page is found there.
     */
    @Override
    public float getPageByIndexHeight(int y) {
        if (y >= 0) {
            PageView page = WordViewUtil.getPageAt(this, 0.0F, y / getZoom());
            if (page != null) {
                return page.getHeight();
            }
        } else {
            PageView page = WordViewUtil.getPageAt(this, getScrollX() / getZoom(), getScrollY() / getZoom());
            if (page != null) {
                return page.getHeight();
            }
        }
        return 0.0F;
    }

    @Override
    public int getPageCount() {
        return WordViewUtil.getPageCount(this);
    }

    /**
     * Returns a 1-based index, or 0 when no page is found. Unlike getPageByIndexHeight, y of 0
     * also falls back to the scroll position.
     */
    @Override
    public int getPageIndex(int y) {
        PageView page;
        if (y > 0) {
            page = WordViewUtil.getPageAt(this, 0.0F, y / getZoom());
            if (page == null) {
                return 0;
            }
        } else {
            page = WordViewUtil.getPageAt(this, getScrollX() / getZoom(), getScrollY() / getZoom());
            if (page == null) {
                return 0;
            }
        }
        return page.a() + 1;
    }

    @Override
    public com.android.a.a.ae getPageRect(EditableObject obj, boolean flag, com.android.a.a.ae rect) {
        return ViewUtil.fillViewRect(WPShapeUtil.getShapeOffset(getDocument(), obj), false, rect, this);
    }

    /**
     * Without a caret, or a page at the caret, the width is estimated from a default paper width.
     * With a page, its width minus both side values is scaled by (page height - 150) / 970. The
     * result is never below 350.
     */
    public float getPageWidth() {
        app.table.action.EditorControl caret = getCaret();
        float paperWidth;
        float result;
        if (caret == null) {
            paperWidth = 595.35F;
            result = (emo.commonkit.MeasureUtil.pixelsPerPoint * paperWidth - 240.0F) * (emo.commonkit.MeasureUtil.pixelsPerPoint * 842.95F / 1122.6F);
        } else {
            PageView page = WordViewUtil.getPageAt(this, caret.getDot());
            if (page != null) {
                result = (page.getWidth() - page.q() - page.p()) * (page.getHeight() - 150.0F) / 970.0F;
            } else {
                paperWidth = 595.3F;
                result = (emo.commonkit.MeasureUtil.pixelsPerPoint * paperWidth - 240.0F) * (emo.commonkit.MeasureUtil.pixelsPerPoint * 842.95F / 1122.6F);
            }
        }
        return result < 350.0F ? 350.0F : result;
    }

    @Override
    public com.android.a.a.ae getParentBounds() {
        return null;
    }

    @Override
    public com.android.a.a.d.p getRealEditRect(EditableObject obj, com.android.a.a.ac point) {
        return WPShapeUtil.getRealEditRect(this, obj, point);
    }

    @Override
    public int getRealPageCount() {
        return WordViewUtil.getPageCount(this);
    }

    public PointF getScalePointCenter() {
        return pointCenter;
    }

    @Override
    public String getSelectedText() {
        // Returns an empty string for a collapsed selection or when the document gives no text.
        long min = Math.min(caret.getDot(), caret.getMark());
        long max = Math.max(caret.getDot(), caret.getMark());
        String text;
        if (min != max) {
            text = getText(min, max - min);
        } else {
            text = "";
        }
        return text != null ? text : "";
    }

    @Override
    public boolean getSpecialInputMark() {
        return specialInputMark;
    }

    @Override
    public String getText() {
        // A text object takes precedence. Otherwise the text is that of the area holding the
        // selection start, without its final mark: an area from 0 to 51 gives 50 characters.
        if (textObject != null) {
            return textObject.getTextString();
        }
        emo.doc.model.Document2 document = getDocument();
        if (document == null) {
            return "";
        }
        long start = AttrApplier.getAreaStart(document, getSelectionStart());
        return getText(start, AttrApplier.getAreaEnd(document, start) - 1L - start);
    }

    @Override
    public String getText(long start, long length) {
        emo.doc.model.Document2 document = getDocument();
        if (document == null) {
            return "";
        }
        return document.getTextString(start, length);
    }

    public boolean getUndoMarkForDim() {
        return false;
    }

    public boolean getUndoMarkForJA() {
        return undoMark;
    }

    @Override
    public emo.i.i.document.StateFlags getUpdatemanager() {
        if (doc != null) {
            return doc.getUpdatemanager();
        }
        return null;
    }

    /**
     * Cell components use the plain-color shading of their component view. WP views use the cached
     * page fill, except inside a box, where the stored background color applies.
     */
    @Override
    public com.android.a.a.g getViewBackground() {
        if (ContentTypeUtil.isCellType(getComponentType())) {
            emo.i.i.layout.LayoutView childView = getUI().getLayout().getChildView();
            if (childView != null && childView.getType() == 18) {
                com.android.a.a.aa paint = ((WordComponentView) childView).getShading();
                if (paint instanceof com.android.a.a.g) {
                    return (com.android.a.a.g) paint;
                }
            }
        }
        if (ContentTypeUtil.isWPType(getComponentType())) {
            if (ControlUtil.isBoxOffset(getCaret().getDot())) {
                return backgroundColor;
            }
            return pageBackgroundColor;
        }
        return backgroundColor;
    }

    @Override
    public com.android.a.a.ae getVisibleRect() {
        // WP views measure the visible window as the parent's size at the current scroll position;
        // other views use their own size at the origin.
        if (ContentTypeUtil.isWPType(getComponentType())) {
            View parent = (View) getParent();
            if (parent != null) {
                return new com.android.a.a.ae(getScrollX(), getScrollY(), parent.getWidth(), parent.getHeight());
            }
        }
        return new com.android.a.a.ae(0, 0, getWidth(), getHeight());
    }

    /**
     * With useParent false, a WP view uses its own size at the scroll position instead of the
     * parent's.
     */
    public com.android.a.a.ae getVisibleRect(boolean useParent) {
        if (ContentTypeUtil.isWPType(getComponentType())) {
            View parent = (View) getParent();
            if (!useParent) {
                return new com.android.a.a.ae(getScrollX(), getScrollY(), getWidth(), getHeight());
            }
            if (parent != null) {
                return new com.android.a.a.ae(getScrollX(), getScrollY(), parent.getWidth(), parent.getHeight());
            }
        }
        return new com.android.a.a.ae(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWordHeight() {
        // Outside fit-screen view the height comes from the document view, rounded; otherwise
        // STWord's value is used.
        if (!isFitScreenView()) {
            emo.i.i.layout.RootView root = ContentTypeUtil.getManager().getIRoot(getDocument(), 10);
            if (root instanceof DocumentView) {
                return Math.round(((DocumentView) root).getHeight());
            }
        }
        return super.getWordHeight();
    }

    @Override
    public WPWordInfo getWordInfo() {
        // One WPWordInfo is reused and bound again to this word on every call.
        if (wordInfo != null) {
            wordInfo.setWord(this);
        } else {
            wordInfo = new WPWordInfo(this);
        }
        return wordInfo;
    }

    @Override
    public WordProcessor getWordProcessor() {
        return wordProcessor;
    }

    @Override
    public float getZoom() {
        // Fit-screen view has its own horizontal zoom; other views use the content manager's zoom
        // for the current view.
        if (isFitScreenView()) {
            return normalZoomX;
        }
        return ContentTypeUtil.getManager().getCurrentViweZoom(this);
    }

    public boolean getlayoutToOpenDotFlag() {
        return layoutToOpenDot;
    }

    @Override
    public int hasPasteLink() {
        return ((emo.wp.pastelink.LinkRangeHandler) getDocument().getHandler(1)).classifyLinkRange(getSelectionStart(), getSelectionEnd());
    }

    @Override
    public boolean hasTable(emo.doc.model.Document2 document) {
        return TableUtils.hasTables(document);
    }

    @Override
    public void ignore(long offset, int type) {
        // Check states are int triples of (relative start, length, state). The triple holding
        // offset gets state 0; arrays shorter than three ints are left alone.
        int[] states = SectionAttrHelper.getAuxArray(doc, offset, type);
        if (states != null && states.length > 2) {
            states[ElementFactory.findTripleIndex(states, (int) offset) * 3 + 2] = 0;
        }
    }

    @Override
    public void ignoreAll(long offset, int type) {
        int[] states = SectionAttrHelper.getAuxArray(doc, offset, type);
        if (states == null || states.length < 3) {
            return;
        }
        // Only triples with a positive state are handled. The word's absolute start keeps offset's
        // upper 32 bits (the -4294967296L mask) and adds the relative start: offset 0x100000050
        // with relative start 0x40 reads from 0x100000040.
        int index = ElementFactory.findTripleIndex(states, (int) offset) * 3;
        if (states[index + 2] <= 0) {
            return;
        }
        long length = states[index + 1];
        String textString = doc.getTextString((offset & -4294967296L) + states[index], length);
        wpignoreAll(length, textString, type);
        // For type 1 the word is also passed to the spell module's call.
        if (type == 1) {
            emo.commonkit.spell.a.b.a(textString);
        }
    }

    @Override
    public void initRootViewLocation() {
        int type = getComponentType();
        // For empty components of type 15 or 17, the paper is sized to the view, the root view is
        // moved to the insets and its child to the origin.
        if ((type == 15 || type == 17) && getText().length() == 0) {
            FlowRootView root = (FlowRootView) getUI().getLayout().getChildView();
            com.android.a.a.z insets = getInsets();
            setPaperSize(getWidth(), getHeight());
            root.setLocation(insets.b, insets.a);
            ((WordComponentView) root.getChildView()).setLocation(0.0F, 0.0F); // choice: c(x, y) is setLocation
        }
    }

    @Override
    public void insertDateTime(app.table.action.WordActionHandler action) {
    }

    @Override
    public void insertNumbers(app.table.action.WordActionHandler action) {
        Vector vector = new Vector<>(4);
        vector.add(new Integer(1));
        vector.add(getSelectedText());
    }

    @Override
    public void insertPicOrVideo(int type, int subType, String path, int flag) {
    }

    @Override
    public emo.i.i.document.SelectionEditor installFinder() {
        // Created on first use; uninstallFinder disposes it.
        if (fHandler == null) {
            fHandler = new EWordFind(this);
        }
        return fHandler;
    }

    @Override
    public void installMailMergeHighlighter(PageRenderer mailMergeHighlighter) {
        if (this.mailMergeHighlighter != null) {
            this.mailMergeHighlighter.release();
        }
        this.mailMergeHighlighter = mailMergeHighlighter;
        mailMergeHighlighter.prepare();
    }

    @Override
    public void installSpGmChecker(Locale locale, DocumentChecker defaultChecker) {
        // Installing for a locale that has a checker closes the old one first. Only Locale.ENGLISH
        // feeds defaultChecker, compared with ==, so callers must pass that constant.
        if (checkerPool == null) {
            checkerPool = new Hashtable<>();
        }
        DocumentChecker oldChecker = (DocumentChecker) checkerPool.get(locale);
        if (oldChecker != null) {
            oldChecker.closeChecker();
        }
        checkerPool.put(locale, defaultChecker);
        if (locale == Locale.ENGLISH) {
            this.defaultChecker = defaultChecker;
        }
    }

    @Override
    public boolean isAllowMultipage() {
        return false;
    }

    @Override
    public boolean isAltSelectMode() {
        return isAltSelect;
    }

    @Override
    public boolean isCtrlKeyPress() {
        return isCtrlKeyPress;
    }

    @Override
    public boolean isCtrlPressed() {
        // Ctrl state is reported only when NEED_CTRL_SELECT is set; otherwise this is always
        // false.
        if (isNeedCtrlSelect()) {
            return isCtrlPressed;
        }
        return false;
    }

    @Override
    public boolean isDisplayTogether() {
        return isDisplayTogether;
    }

    public boolean isDoingCtrlY() {
        return isDoingCtrlY;
    }

    public boolean isFitZoom() {
        return isFitZoom;
    }

    @Override
    public boolean isFormulaEditor() {
        return false;
    }

    @Override
    public boolean isNeedCheck() {
        return isNeedCheck;
    }

    public boolean isNeedEditAction() {
        return needEditAction;
    }

    @Override
    public boolean isNeedManager() {
        return isManager;
    }

    @Override
    public boolean isPauseEvent() {
        return pauseEvent;
    }

    @Override
    public boolean isPauseUndo() {
        return pauseUndo;
    }

    // -1 means not set and counts as shown
    @Override
    public boolean isShowAllMark() {
        return showAllMark == -1 || showAllMark == 1;
    }

    @Override
    public boolean isShowHiddenMark() {
        return showHiddenMark == -1 || showHiddenMark == 1;
    }

    @Override
    public boolean isShowParaMark() {
        return showParaMark == -1 || showParaMark == 1;
    }

    @Override
    public boolean isShowSpaceMark() {
        return showSpaceMark == -1 || showSpaceMark == 1;
    }

    @Override
    public boolean isShowTabMark() {
        return showTabMark == -1 || showTabMark == 1;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public long[] locateUncheckState(int type) {
        // Scans five areas whose bases are i times 1152921504606846976 and returns the first
        // triple in state -1 as {absolute start, length, -1}, or null when there is none. Triple
        // (30, 5, -1) in area 1 gives {base + 30, 5, -1}.
        for (int i = 0; i < 5; i++) {
            long base = 1152921504606846976L * i;
            int[] states = SectionAttrHelper.getAuxArray(doc, base, type);
            if (states != null) {
                int length = states.length;
                for (int j = 0; j < length; j++) {
                    if (j % 3 == 2 && states[j] == -1) {
                        return new long[]{base + states[j - 2], states[j - 1], -1L};
                    }
                }
            }
        }
        return null;
    }

    @Override
    public com.android.a.a.ae modelToView(long offset, boolean bias) {
        return getUI().modelToView(offset, bias);
    }

    public void removeUndoableEditUpdate() {
        UndoManager undoManager = getUndoManager();
        // Applies only to an UndoEditManager. The caret state is saved into the active record
        // before its update is removed.
        if (undoManager != null && !isPauseUndo() && undoManager instanceof emo.simpletext.model.UndoEditManager) {
            emo.doors.undo.Edit activeUndoEdit = undoManager.getActiveUndoEdit();
            if (activeUndoEdit instanceof emo.simpletext.control.undo.TextEditRecord) {
                ((emo.simpletext.control.undo.TextEditRecord) activeUndoEdit).saveState(this);
            }
            ((emo.simpletext.model.UndoEditManager) undoManager).removeUndoableEditUpdate();
        }
    }

    @Override
    public void resetSize(float width, float height) {
        setWordSize((int) width, (int) height);
    }

    @Override
    public void resetTextBoxLocation(EditableObject obj, double value) {
        ControlUtil.layoutCommentArea(this, obj, value); // choice: the one ControlUtil member of the form (word, EditableObject, double), which ActionManager calls with the comment box and the zoom
    }

    @Override
    public void scrollRectToVisible(com.android.a.a.ae rect) {
        adjustViewLocation(rect.a, rect.b, rect.c, rect.d);
    }

    @Override
    public void setCheckFlag(byte flag) {
        if (defaultChecker != null) {
            defaultChecker.setCheckFlag(flag);
        }
    }

    @Override
    public void setCtrlPressed(boolean isCtrlPressed) {
        this.isCtrlPressed = isCtrlPressed;
    }

    public void setCtrlYEditType(int ctrlYEditType) {
        // Ignored while a Ctrl+Y replay is running, so edits made by the replay don't reset the
        // state. A value of -1 also clears the handler's stored data.
        if (isDoingCtrlY()) {
            return;
        }
        this.ctrlYEditType = ctrlYEditType;
        if (ctrlYEditType == -1 && ctrlYHandler != null) {
            ctrlYHandler.clearData();
        }
    }

    @Override
    public void setDisplayTogether(boolean isDisplayTogether) {
        this.isDisplayTogether = isDisplayTogether;
    }

    public void setDoingCtrlY(boolean isDoingCtrlY) {
        this.isDoingCtrlY = isDoingCtrlY;
    }

    public void setIsFindSearch(boolean isFindSearch) {
        this.isFindSearch = isFindSearch;
    }

    @Override
    public void setLayoutType(int layout) {
        this.layout = layout;
    }

    @Override
    public void setListLevel(emo.simpletext.style.TextStyle[] listLevel) {
        this.listLevel = listLevel;
    }

    @Override
    public void setMeasurement(int unit) {
        ControlUtil.setMeasurement(unit);
    }

    @Override
    public void setMousePoint(com.android.a.a.ac point) {
        mouseManager.getMouseInfo().setCaretPoint(point);
        getMediator().getMouseListener().getContainState(point);
    }

    @Override
    public void setNeedCheck(boolean isNeedCheck) {
        this.isNeedCheck = isNeedCheck;
    }

    public void setNeedEditAction(boolean needEditAction) {
        this.needEditAction = needEditAction;
    }

    public void setNormalTextHeight(int normalTextHeight) {
        this.normalTextHeight = normalTextHeight;
        // Any earlier pending notice is removed first, so only one notice is queued.
        removeCallbacks(contentSizeChanged);
        post(contentSizeChanged);
    }

    public void setNormalTextWidth(int normalTextWidth) {
        this.normalTextWidth = normalTextWidth;
    }

    @Override
    public void setRestorSaveDotFlag(boolean isRestorSaveDot) {
        this.isRestorSaveDot = isRestorSaveDot;
        // Also ends selection extension, so the next caret move does not extend a selection.
        if (getCaret() != null) {
            getCaret().setExtending(false);
        }
    }

    public void setScalePointCenter(PointF pointCenter) {
        this.pointCenter = pointCenter;
    }

    @Override
    public void setShowAllMark(int showAllMark) {
        this.showAllMark = showAllMark;
    }

    @Override
    public void setShowHiddenMark(int showHiddenMark) {
        this.showHiddenMark = showHiddenMark;
    }

    public void setShowLayoutFlag() {
        showLayoutFlag = true;
    }

    @Override
    public void setShowParaMark(int showParaMark) {
        this.showParaMark = showParaMark;
    }

    @Override
    public void setShowSpaceMark(int showSpaceMark) {
        this.showSpaceMark = showSpaceMark;
    }

    @Override
    public void setShowTabMark(int showTabMark) {
        this.showTabMark = showTabMark;
    }

    /**
     * Copies the current zoom data and sets the mode (mode 5 becomes 2, modes below 4 become 0),
     * the lead and trail types, and the percent (0.75 becomes 75) before storing it. The root for
     * the view type is laid out again, another active word with a different zoom is matched, and
     * the view is restored around the page that was at the top.
     */
    @Override
    public void setZoomPercent(int type, int subType, int mode, float percent) {
        emo.simpletext.table.zoom.ZoomData2 currentViewZoomData = ContentTypeUtil.getManager().getCurrentViewZoomData(this);
        float zoom = getZoom();
        com.android.a.a.d.n.b caretPoint = getCaret().getEditingPoint();
        boolean zoomCrossed = false;
        boolean caretVisible = caretPoint != null ? getVisibleRect().contains(getCaret().getEditingPoint()) : false;
        PageView page = WordViewUtil.getPageAt(this, getVisibleRect().a / getZoom(), (getVisibleRect().b + 20) / getZoom());
        emo.simpletext.table.zoom.ZoomData2 zoomData = currentViewZoomData.copy();
        zoomData.setZoomMode((byte) (mode >= 4 ? mode - 3 : 0));
        zoomData.setLeadTrail((byte) type, (byte) subType);
        short zoomPercent = (short) Math.round(percent * 100.0F);
        zoomData.setPercent(zoomPercent);
        ContentTypeUtil.getManager().setCurrentViewZoomData(this, zoomData, true);
        // zoomCrossed is true when AppSettings.i() is true and either the old or the new percent
        // is 100 or more.
        if (AppSettings.i() && (zoomData.getPercent() >= 100 || currentViewZoomData.getPercent() >= 100)) {
            zoomCrossed = true;
        }
        int viewTypeForZoom = getViewTypeForZoom();
        if (viewTypeForZoom != 0 && viewTypeForZoom != 5) {
            if (viewTypeForZoom == 1) {
                ((PageController) ContentTypeUtil.getManager().getIRoot(getDocument(), 14)).invalidateLayout(zoomCrossed);
            } else if (viewTypeForZoom != 2) {
                if (viewTypeForZoom == 23) {
                    emo.f.b.b.a(this, zoomPercent / 100.0F);
                }
            } else {
                ((PageController) ContentTypeUtil.getManager().getIRoot(getDocument(), 16)).invalidateLayout(zoomCrossed);
            }
        } else {
            ((DocumentView) ContentTypeUtil.getManager().getIRoot(getDocument(), 10)).resetLayout();
        }
        STWord word = ContentTypeUtil.getActiveWord();
        if (word != null) {
            float currentViweZoom = ContentTypeUtil.getManager().getCurrentViweZoom(this);
            if (currentViweZoom != ContentTypeUtil.getManager().getCurrentViweZoom(word)) {
                word.getActionManager().barZoom(word, String.valueOf(currentViweZoom * 100.0F));
            }
        }
        repaint2();
        ZoomViewRestorer.restore(this, zoom, caretVisible, page);
    }

    public void setlayoutToOpenDotFlag(boolean layoutToOpenDot) {
        this.layoutToOpenDot = layoutToOpenDot;
    }

    @Override
    public void startViewEvent() {
        ContentTypeUtil.getManager().startViewEvent(this);
    }

    @Override
    public String toString() {
        String text = super.toString();
        // isTop is true for layout type 0.
        return new StringBuilder().append("isTop:").append(getLayoutType() == 0).append("\nType=")
                .append(getComponentType()).append("\n").append(text).toString();
    }

    @Override
    public void uninstallFinder() {
        if (fHandler != null) {
            fHandler.dispose();
        }
        fHandler = null;
    }

    @Override
    public void uninstallMailMergeHighlighter() {
        if (mailMergeHighlighter != null) {
            mailMergeHighlighter.release();
        }
        mailMergeHighlighter = null;
    }

    @Override
    public void uninstallSpGmChecher(Locale locale) {
        if (checkerPool == null) {
            return;
        }
        // Removing the English checker also clears defaultChecker; the checker is taken out of the
        // pool before it is closed.
        DocumentChecker checker = (DocumentChecker) checkerPool.get(locale);
        if (checker != null) {
            if (locale == Locale.ENGLISH) {
                defaultChecker = null;
            }
            checkerPool.remove(locale);
            checker.closeChecker();
        }
    }

    @Override
    public void updateDateSource4Import(app.doors.DoorsDocument source, app.doors.DoorsDocument target, int[] sourceIds, int[] targetIds) {
    }

    @Override
    public long viewToModel(float x, float y) {
        // Hit-tests within the area that holds the caret. The shared ret flag is reset first, so
        // it reflects only this call.
        ret[0] = false;
        long start = AttrApplier.getAreaStart(doc, getCaret().getDot());
        return getUI().viewToModelAt(start, x, y, ret, false);
    }

    @Override
    public long viewToModel(int x, int y) {
        ret[0] = false;
        long start = AttrApplier.getAreaStart(doc, getCaret().getDot());
        return getUI().viewToModelAt(start, x, y, ret, false);
    }

    @Override
    public long viewToModel(long start, int x, int y) {
        ret[0] = false;
        return getUI().viewToModelAt(start, x, y, ret, false);
    }

    @Override
    public void wpGotoForHyperlink(emo.commonkit.link.FileLink link, app.doors.DoorsDocument target) {
        HyperlinkHandler.wpGoto(link, this, target);
    }

    /** Paints the guide line of a ruler being dragged, when there is one. */
    private void paintRulerRoute(Canvas canvas) {
        emo.wp.ruler.RulerPainter2 route = getRulerRoute();
        if (route != null) {
            route.draw(canvas);
        }
    }

    /** Sets the word's view size in pixels and lays its views out again. */
    private void setWordSize(int width, int height) {
        setSize(width, height);
        requestLayout();
    }
}
