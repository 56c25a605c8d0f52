/*
 * Configures an STWord editor for presentation text views and works out the mouse cursor type over
 * it. install picks a routine from the view type. Each routine runs the shared initInstall, which
 * registers managers cached in the word's function table and hides formatting marks. loadMouse
 * then sets up the popup menu and the cursor state. setMouseTypeInfo turns a pointer position into
 * a cursor state stored in the lazily created MVInfo, checking floating tables, bullet icons,
 * columns, link targets and the selection in that order. uninstall only undoes setup for view type
 * 8, and dispose drops the word reference and the MVInfo.
 */
package emo.pg.ptext;

import com.android.a.a.g;
import com.android.a.a.ac;
import com.android.a.a.ae;
import emo.api.edit.BaseModel;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.graphics.ObjectEditView;
import emo.interfacekit.table.FTControlUtil;
import emo.layout.ColorHelper;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.pg.model.PresentationModel;
import emo.simpletext.control.MVInfo;
import emo.simpletext.control.MouseInfo;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordTouchHandler;
import app.wp.control.ActionManager;
import app.wp.control.AttrApplier;
import app.wp.control.WPLayoutControl;
import app.wp.control.WordDeleteChecker;
import app.wp.control.WordViewState;
import app.wp.control.WpKeyManager;
import emo.wp.layout.FlowRootView;
import emo.wp.model.AttributeStyleManager;

import java.util.Hashtable;
import java.util.Locale;

public final class PGViewState extends WordViewState {
    /**
     * Created by the first getMVInfo call and released in dispose; setMouseTypeInfo writes the
     * chosen cursor state into it.
     */
    private MVInfo mvInfo;

    /**
     * Editor being configured, kept beside the superclass copy; dispose sets it to null.
     */
    private STWord word;

    /**
     * Picks the install routine and the popup menu id; setType can change it after construction.
     */
    private int viewType; //视图类型

    /**
     * Shortcut list handed to the installed key manager through setDefaultShortcutKey during
     * installation.
     */
    private static final int[] PGDEFAULTKEY = new int[]{0x00, 0x43};

    // 按 (修饰键, 键码) 成对排列
    private static final int[] PGDEFAULTKEY1 = new int[]{
            0x00, 0x1b, 0x00, 0x71, 0x00, 0x76, 0x00, 0x26,
            0x00, 0x28, 0x00, 0x21, 0x00, 0x22, 0x00, 0x09,
            0x00, 0x08, 0x00, 0x24, 0x00, 0x23, 0x00, 0x0A,
            0x00, 0x9B, 0x00, 0x27, 0x00, 0x25, 0x00, 0x27,
            0x00, 0x25, 0x00, 0x26, 0x00, 0x26, 0x00, 0x28,
            0x00, 0x28, 0x00, 0x20d,
            0x02, 0x30, 0x02, 0x31, 0x02, 0x32, 0x02, 0x35,
            0x02, 0x71, 0x02, 0x72, 0x02, 0x09, 0x02, 0x2D,
            0x02, 0x5B, 0x02, 0x5D, 0x02, 0x20, 0x02, 0x08,
            0x02, 0x7F, 0x02, 0x25, 0x02, 0x25, 0x02, 0x27,
            0x02, 0x27, 0x02, 0x26, 0x02, 0x26, 0x02, 0x28,
            0x02, 0x28, 0x02, 0x24, 0x02, 0x23, 0x02, 0x0A,
            0x03, 0x45, 0x03, 0x44, 0x03, 0x4B, 0x03, 0x54,
            0x03, 0x43, 0x03, 0x56, 0x03, 0x4F, 0x03, 0x74,
            0x03, 0x76, 0x03, 0x78, 0x03, 0x38, 0x03, 0x25,
            0x03, 0x25, 0x03, 0x27, 0x03, 0x27, 0x03, 0x26,
            0x03, 0x26, 0x03, 0x28, 0x03, 0x28, 0x03, 0x24,
            0x03, 0x23, 0x03, 0x2D, 0x03, 0x21, 0x03, 0x22,
            0x03, 0x2C, 0x03, 0x2E,
            0x08, 0x58, 0x08, 0x70, 0x08, 0x72, 0x08, 0x76,
            0x08, 0x78,
            0x0A, 0x43, 0x0A, 0x44, 0x0A, 0x46, 0x0A, 0x49,
            0x0A, 0x4B, 0x0A, 0x4D, 0x0A, 0x4E, 0x0A, 0x4F,
            0x0A, 0x50, 0x0A, 0x52, 0x0A, 0x53, 0x0A, 0x54,
            0x0A, 0x2C,
            0x08, 0x24, 0x08, 0x23, 0x08, 0x21, 0x08, 0x22,
            0x08, 0x65,
            0x09, 0x31, 0x09, 0x39, 0x09, 0x41, 0x09, 0x44,
            0x09, 0x54, 0x09, 0x4D, 0x09, 0x4E, 0x09, 0x70,
            0x09, 0x25, 0x09, 0x27, 0x09, 0x26, 0x09, 0x28,
            0x09, 0x3D, 0x09, 0x2D, 0x09, 0x6B, 0x09, 0x6D,
            0x01, 0x72, 0x01, 0x73, 0x01, 0x74, 0x01, 0x76,
            0x01, 0x77, 0x01, 0x78, 0x01, 0x79, 0x01, 0x7A,
            0x01, 0x7B, 0x01, 0x24, 0x01, 0x23, 0x01, 0x21,
            0x01, 0x22, 0x01, 0x26, 0x01, 0x26, 0x01, 0x28,
            0x01, 0x28, 0x01, 0x08, 0x01, 0x09, 0x01, 0x0A,
            0x01, 0x25, 0x01, 0x25, 0x01, 0x27, 0x01, 0x27
    };

    public PGViewState(STWord word, int viewType) {
        super(word);
        this.viewType = viewType;
        this.word = word;
    }

    /**
     * Looks up "EKeyManager" in the word's function table and creates and stores a PKeyManager
     * only when it is absent, so repeated installs on the same word reuse one instance.
     */
    private WpKeyManager getKeyManager() {
        Hashtable table = word.getFuncTable();
        Object object = table.get("EKeyManager");
        WpKeyManager keyManager;
        if (object == null) {
            keyManager = new PKeyManager();
            table.put("EKeyManager", keyManager);
        } else {
            keyManager = (WpKeyManager) object;
        }
        return keyManager;
    }

    /**
     * Same lazy lookup as the key manager, keyed by "PGActionManager", so the action manager is
     * created once per function table.
     */
    private ActionManager getPGActionManager() {
        Hashtable table = word.getFuncTable();
        Object obj = table.get("PGActionManager");
        if (obj == null) {
            obj = new PGActionManager();
            table.put("PGActionManager", obj);
        }
        return (ActionManager) obj;
    }

    /**
     * Same lazy lookup under "SecurityCheck", creating a WordDeleteChecker bound to this word on
     * first use.
     */
    private WordDeleteChecker getSecurityCheck() {
        Hashtable table = word.getFuncTable();
        Object check = table.get("SecurityCheck");
        if (check == null) {
            check = new WordDeleteChecker(word);
            table.put("SecurityCheck", check);
        }
        return (WordDeleteChecker) check;
    }

    /**
     * Shared setup run by all three install routines: base defaults, managers, editing flags,
     * hidden formatting marks and the mouse handler.
     */
    private void initInstall() {
        installDefault();
        installDefaultState();

        // Only view types 14 and 10 ask the document model to prepare its views, and a null model
        // is skipped.
        if (viewType == 14 || viewType == 10) {
            BaseModel model = ColorHelper.getModel(word.getDocument());
            if (model != null) {
                model.prepareViews();
            }
        }

        word.installStatusManager(getStatusManager());
        word.installActionManager(getPGActionManager());
        word.installMouseManager(word.getMouseManager());
        word.installKeyManager(getKeyManager());
        // Runs after installKeyManager so it acts on the key manager just installed rather than a
        // previous one.
        word.getKeyManager().setDefaultShortcutKey(PGDEFAULTKEY);

        word.setCheckManager(getSecurityCheck());

        word.setNeedAutoCorrect(true);
        word.setNeedAltSelect(false);
        word.setNeedCtrlSelect(false);
        word.setNeedTextClick(false);
        word.setNeedWheelScroll(false);

        word.setViewBackground(com.android.a.a.g.DEFAULT);
        // All four mark flags are set to 0; install makes the same four calls on its conversion
        // path, where nothing else is set up.
        word.setShowAllMark(0);
        word.setShowParaMark(0);
        word.setShowSpaceMark(0);
        word.setShowTabMark(0);

        word.getCaret().setCaretStrokeWidth(1.0F); // choice: the caret width is the stroke width CaretControl.setCaretStrokeWidth sets, as SSCellViewState:129
        word.setNeedShowNullParaList(true);

        WordTouchHandler mou = word.getMouseManager();
        mou.installMouseHandler((byte) 10);
    }

    /**
     * Removes the managers and the check manager set by initInstall; it is reached only through
     * outlineViewDeinstall, that is, for view type 8.
     */
    private void initUninstall() {
        word.uninstallRSManager();
        word.uninstallActionManager();
        word.uninstallMouseManager();
        word.uninstallKeyManager();
        word.setCheckManager(null);
        word.uninstallSpGmChecher(Locale.ENGLISH);
    }

    private void installMouseCursor() {
    }

    /**
     * Maps view type to popup menu id: 8 gives 10, 11 gives 11, and 9, 10 or 14 give 12; any other
     * type gets no menu from this method.
     */
    private void installPopupMenu() {
        if (viewType == 8) {
            word.getMouseManager().initPopupMenu((byte) 10);
        } else if (viewType == 11) {
            word.getMouseManager().initPopupMenu((byte) 11);
        } else if (viewType == 10 || viewType == 9 || viewType == 14) {
            word.getMouseManager().initPopupMenu((byte) 12);
        }
    }

    /**
     * Runs after the view-specific install, so the menu and the state and cursor updates go to the
     * mouse manager that initInstall left on the word.
     */
    private void loadMouse() {
        installMouseCursor();
        installPopupMenu();
        word.getMouseManager().onStateChanged((byte) 2);
        word.getMouseManager().onCursorChanged((byte) 2);
    }

    /**
     * For type 11, adds a FlowRootView as child view 6 of the layout after the shared setup.
     */
    private void noteViewInstall() {
        initInstall();
        word.getMouseManager().initPopupMenu((byte) 11);
        FlowRootView frv = new FlowRootView(word.getUI().getLayout(), (short) 0, (short) 2);
        word.getUI().getLayout().setChildView((byte) 6, frv); // choice: getTextArea read as getLayout, the root container of the laid-out text
    }

    private void outlineViewDeinstall() {
        initUninstall();
    }

    private void outlineViewInstall() {
        initInstall();
    }

    private void pgTextBoxViewInstall() {
        initInstall();
        word.getKeyManager().setDefaultShortcutKey(PGDEFAULTKEY);
    }

    /**
     * Clears the editor reference and disposes the MVInfo only if getMVInfo ever created one.
     */
    @Override
    public void dispose() {
        word = null;
        if(mvInfo != null) {
            mvInfo.dispose();
            mvInfo = null;
        }
    }

    /**
     * Built on demand from the current word.
     */
    @Override
    public MVInfo getMVInfo() {
        if (mvInfo == null) {
            mvInfo = new MVInfo(word);
        }
        return mvInfo;
    }

    @Override
    public int getType() {
        return viewType;
    }

    /**
     * When MainControl.forEIOConvert is set, only the formatting marks are hidden and no managers
     * or mouse handling are installed. Otherwise types 8 and 11 have their own routines, every
     * other type takes the text box routine, and loadMouse follows.
     */
    @Override
    public void install() {
        if (MainControl.forEIOConvert) {
            word.setShowAllMark(0);
            word.setShowParaMark(0);
            word.setShowSpaceMark(0);
            word.setShowTabMark(0);
            return;
        }

        if (viewType == 8) {
            outlineViewInstall();
        } else if (viewType == 11) {
            noteViewInstall();
        } else {
            pgTextBoxViewInstall();
        }
        loadMouse();
    }

    /**
     * Updates only the cursor to state 2, as loadMouse does, without touching the popup menu.
     */
    public void installAutoShapeMouse() {
        word.getMouseManager().onCursorChanged((byte) 2);
    }

    /**
     * Chooses the cursor state for a pointer position through a chain of checks, each returning as
     * soon as it sets a state; -1 is left when the editor is not editable, has no parent or no
     * offset can be found.
     */
    @Override
    public void setMouseTypeInfo(com.android.a.a.ac point2) {
        if (word.getViewState() == null) {
            return;
        }
        long offset;
        MVInfo mv = getMVInfo();
        // Reset first so that an early return leaves no stale cursor type from a previous
        // position.
        mv.setState(-1);
        if (word.isEditable() == false || word.getParent() == null) {
            return;
        }
        PresentationModel model = (PresentationModel) ColorHelper.getModel(word.getDocument());
        if (model != null && model.getSpanX() != null && model.getSpanX().getView() != null) {
            ((ObjectEditView) model.getSpanX().getView()).getMouseEvent();
        }

        Document2 doc = word.getDocument();

        //判断当前是否处理正在处理事件
        //是否是编辑状态
        if (!MouseInfo.isHandlingFlag() && MainApp.getInstance().getActiveMediator().getView().isEditing()) { // choice: "is an event being handled" read as the static handlingFlag
            // An active floating table decides the cursor by itself unless it reports -1, in which
            // case the text checks below continue.
            if (word.getFTState() != null && word.getFTState().isActive()) { //现在是浮动表格
                int type = word.getFTState().getMouseType();
                 /*根据浮动表格的状态来获取浮动表格的状态类型*/
                if (type != -1) {
                    mv.setState(type);
                    return;
                }
            } else if (AttrApplier.hasTables(doc)) {
                // With tables in the document, the pointer is converted with the zoom into the
                // floating table state's point and then hit-tested; -1 again means no table was
                // hit.
                FTControlUtil.convertPoint(
                        point2.x,
                        point2.y,
                        word.getFTState().getPoint(),
                        word.getZoom()
                );
                int type = FTControlUtil.getFTMouseType(word, word.getFTState().getPoint(), word.getFTState());
                if (type != -1) {
                    mv.setState(type);
                    return;
                }
            }
        }

        // If the offset under the pointer cannot be computed, the state stays -1.
        try {
            offset = mv.getMouseOffset(false);
        } catch (Exception e) {
            return;
        }
        LayoutView layoutView = word.getUI().getLayout().getChildView();
        // Component type 8 never gets the bullet cursor; otherwise a hit on a bullet icon gives
        // state 11 before the offset is even checked.
        boolean inBulletIcon =
                word.getComponentType() != 8 ?
                        PUtilities.isInBulletIcon(layoutView, point2) : false;
        if (inBulletIcon) {
            mvInfo.setState(11);
            return;
        }

        if (offset < 0) {
            return;
        }
        if (doc.getIterator(offset) == null) {
            return;
        }
        Paragraph element = doc.getSection(offset);
        if (element == null) {
            return;
        }
        AttributeStyleManager m = (AttributeStyleManager) doc.getAttributeStyleManager();
        int textDirection;
        // A table text direction takes precedence; only -1 falls back to the paragraph's own
        // direction.
        textDirection = FTControlUtil.getTableTextDirection(word, offset);
        if (textDirection == -1) {
            textDirection = m.getTextDirection(element);
        }
        // Directions 0 and 4 count as horizontal, and any other value is vertical, which changes
        // the column cursor and the selection edge tests below.
        boolean horizontal = textDirection == 0 || textDirection == 4;
        int columnCount = word.getWordInfo().getColumnCount();
        // Any column count above zero ends the decision with 44 for horizontal text or 66 for
        // vertical, marked handled.
        if (columnCount > 0) {
            mv.setState(horizontal ? 44 : 66);
            mv.setHandled(true); // choice: AttrLibrary twin marks the mouse type taken with setHandled
            return;
        }

        if (word.hasFocus() && WPLayoutControl.isFlagEnabled()) {
            mv.setState(45);
            mv.setHandled(true); // choice: AttrLibrary twin marks the mouse type taken with setHandled
            return;
        }

        // Vertical text gets base state 14, except in component types 8 and 11, which keep 0 as
        // horizontal text does; the link check below reads this base state back.
        if (!horizontal) {
            if (word.getComponentType() == 8 || word.getComponentType() == 11) {
                mv.setState(0);
            } else {
                mv.setState(14);
            }
        } else {
            mv.setState(0);
        }

        Paragraph le = doc.getLeaf(offset);

        boolean hasTarget = false;
        if (le != null) {
            hasTarget = m.getTarget(
                    le.getAttributes()
            ) != 0;
        }
        // A leaf with a non-zero target raises the base state: 0 becomes 40, and 14 becomes 64.
        if (hasTarget) {
            mv.setState(mv.getMouseType() == 0 ? 40 : 64);
            return;
        }

        boolean isInsideSelect = false;
        // Index 0 holds the range count, and range i sits at indices 2i and 2i+1. For {2, 0, 5, 9,
        // 12, 12}, range 1 is 5..9 and range 2 is the empty 12..12, so offset 7 is inside.
        long[] selects = word.getSelectionArray();
        if (selects != null) {
            LOOP:
            {
                for (int i = 1; i <= (int) selects[0]; i++) {
                    int idx = i * 2;
                    long s = selects[idx];
                    long e = selects[idx + 1];
                    // Only offsets strictly between the ends count here, and an empty range never
                    // matches.
                    isInsideSelect = s != e && offset > s && offset < e;
                    if (isInsideSelect) {
                        break LOOP;
                    }
                    boolean isPointInside = false;
                    // On an exact end of a non-empty range, the caret rectangle at that offset
                    // decides which side of the boundary the pointer is on.
                    if (isInsideSelect == false && s != e && (offset == s || offset == e)) {
                        com.android.a.a.ae rect = null;
                        try {
                            rect = word.modelToView(offset, false);
                        } catch (Exception exception) {
                            rect = null;
                        }
                        // Text direction 2 reverses the vertical comparison at both ends.
                        boolean rl = textDirection == 2 ? true : false;
                        if (rect != null) {
                            // At the start, the pointer must lie beyond the caret position in
                            // reading direction; at the end it must lie before it.
                            if (offset == s) {
                                if (horizontal) {
                                    isPointInside = point2.x > rect.a;
                                } else {
                                    isPointInside = rl ? point2.y < rect.b
                                            : point2.y > rect.b;
                                }
                            }
                            if (!isPointInside && offset == e) {
                                if (horizontal) {
                                    isPointInside = point2.x < rect.a;
                                } else {
                                    isPointInside = rl ? point2.y > rect.b
                                            : point2.y < rect.b;
                                }
                            }
                        }
                    }
                    if (isPointInside) {
                        isInsideSelect = true;
                        break;
                    }
                }
            }
        }

        // Only a hit inside a selection changes the state, to 1; otherwise the base or link state
        // set earlier remains.
        if (isInsideSelect) {
            mvInfo.setState(1);
        }
    }

    /**
     * Changes what install, installPopupMenu and uninstall choose later; it does not reinstall by
     * itself.
     */
    public void setType(int type1) {
        viewType = type1;
    }

    /**
     * 将视图从文档中卸载掉
     */
    @Override
    public void uninstall() {
        // Only type 8 undoes the installation; for other types the managers from initInstall stay
        // on the word.
        if (viewType == 8) {
            outlineViewDeinstall();
        }
    }
}
