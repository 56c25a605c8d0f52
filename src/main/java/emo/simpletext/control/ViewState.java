/*
 * Sets up and tears down the editing parts of an STWord for the text-field, text-area, text-pane
 * and password-field view types, and supplies the helpers those parts need. install picks an
 * install method from viewType; each first runs initInstall, which installs the caret,
 * highlighter, input attribute manager, mouse manager, input connection, state, key and action
 * managers and turns a set of word features off, then builds a RootTextView over a document
 * section, binds it as child view 6, installs the mouse handlers and adds an undo manager.
 * uninstall removes the managers again. getInputAttributes derives typing attributes from the
 * word's font and foreground color.
 */
package emo.simpletext.control;

import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontNameUtil2;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import app.table.action.EditorControl;
import app.table.action.InputHandler;
import app.table.action.PageRenderer;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.simpletext.layout.RootTextView;
import emo.simpletext.layout.SimpleElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.UndoEditManager;
import emo.ss.h.edit.SheetCaretControl;
import app.wp.control.ControlUtil;
import app.wp.control.SelectionHighlighter;

import java.util.Hashtable;

public class ViewState implements InputHandler {
    /**
     * Key mapping for text fields, in pairs of values.
     */
    public int[] textFieldKey = {0, 8, 0, 36, 0, 35, 0, 127, 0, 39, 0, 37, 0, 39, 0, 37, 2, 65, 2, 67, 2, 8, 2, 86, 2,
            88, 2, 37, 2, 37, 2, 39, 2, 39, 2, 36, 2, 35, 2, 90, 2, 89, 2, 127, 3, 37, 3, 37, 3, 39, 3, 39, 3, 36, 3,
            35, 1, 36, 1, 35, 1, 38, 1, 38, 1, 9, 1, 37, 1, 37, 1, 39, 1, 39};

    public int[] textAreaKey = {0, 8, 0, 9, 0, 10, 0, 33, 0, 34, 0, 35, 0, 36, 0, 37, 0, 37, 0, 38, 0, 38, 0, 39, 0, 39,
            0, 40, 0, 40, 0, 127, 1, 33, 1, 34, 1, 35, 1, 36, 1, 37, 1, 37, 1, 38, 1, 38, 1, 39, 1, 39, 1, 40, 1, 40, 2,
            8, 2, 35, 2, 36, 2, 37, 2, 37, 2, 38, 2, 38, 2, 39, 2, 39, 2, 40, 2, 40, 2, 65, 2, 67, 2, 86, 2, 88, 2, 90,
            2, 89, 2, 127, 3, 33, 3, 34, 3, 36, 3, 35, 3, 37, 3, 37, 3, 38, 3, 38, 3, 39, 3, 39, 3, 40, 3, 40};

    public int[] textPaneKey = {0, 8, 0, 9, 0, 10, 0, 33, 0, 34, 0, 35, 0, 36, 0, 37, 0, 37, 0, 38, 0, 38, 0, 39, 0, 39,
            0, 40, 0, 40, 0, 127, 1, 33, 1, 34, 1, 35, 1, 36, 1, 37, 1, 37, 1, 38, 1, 38, 1, 39, 1, 39, 1, 40, 1, 40, 2,
            8, 2, 35, 2, 36, 2, 37, 2, 37, 2, 38, 2, 38, 2, 39, 2, 39, 2, 40, 2, 40, 2, 65, 2, 67, 2, 86, 2, 88, 2, 90,
            2, 89, 2, 127, 3, 33, 3, 34, 3, 36, 3, 35, 3, 37, 3, 37, 3, 38, 3, 38, 3, 39, 3, 39, 3, 40, 3, 40};

    public int[] passwordFieldKey = {0, 8, 0, 36, 0, 35, 0, 127, 0, 39, 0, 37, 0, 39, 0, 37, 2, 86, 2, 8, 2, 65, 2, 37,
            2, 37, 2, 39, 2, 39, 2, 36, 2, 35, 2, 127, 3, 37, 3, 37, 3, 39, 3, 39, 3, 36, 3, 35, 1, 36, 1, 35, 1, 38, 1,
            38, 1, 37, 1, 37, 1, 39, 1, 39};


    private STWord word;
    private SimpleAttributeSet inputAttrs;
    // 是否复杂输入属性
    private boolean isComplex;
    /**
     * Selects what install and uninstall do (15, 16, 17 and 18) and, when it is 7, the caret class
     * getCaret makes.
     */
    private int viewType;
    /**
     * Created on the first getMVInfo call and released by dispose.
     */
    private MVInfo mvInfo;

    protected ViewBounds TEMP_RECT = new ViewBounds();

    public ViewState(STWord word, int type) {
        super();
        this.viewType = type;
        this.word = word;
    }

    /**
     * The getters used by installDefault return the word's existing parts when it has them, so a
     * repeated install reinstalls the current caret, mouse manager and input instead of new ones.
     */
    private void initInstall() {
        installDefault();
        installDefaultState();
        word.installKeyManager(new SimpleTextInput());
        word.installActionManager(new SimpleTextEditActions());
        word.setAutofit(false);
        word.setAutoFireEvent(false);
        word.setNeedInputTimerStar(false);
        word.setNeedAltSelect(false);
        word.setNeedCtrlSelect(false);
        word.setNeedTextClick(false);
        word.setNeedWheelScroll(false);
        word.setNeedAutoCorrect(false);

        EditorControl control = word.getCaret();
        control.setCaretStrokeWidth(1.0F); // choice: the caret width is the stroke width CaretControl.setCaretStrokeWidth sets, as PGViewState:179 and SSCellViewState:129
        word.setEnterHighligtDisply(false);
        word.setShowAllMark(0);
        word.setShowParaMark(0);
        word.setShowSpaceMark(0);
        word.setShowTabMark(0);
    }

    /**
     * Shared by all four uninstall methods, so every view type tears down the same managers.
     */
    private void initUninstall()
    {
        word.uninstallInputAttrManager();
        word.uninstallMouseManager();
        word.uninstallKeyManager();
        word.uninstallActionManager();
        word.uninstallInput();
    }

    /**
     * Installs the password field view.
     */
    private void installPasswordField() {
        initInstall();

        WordTouchHandler mouseManager = word.getMouseManager();
        // Installs mouse handler 2 here; loadMouse later installs handler 9 as well.
        mouseManager.installMouseHandler((byte) 2);

        // Only the password field sets an echo character, '*'.
        word.setEchoCharIsSet(true);
        word.setEchoChar('*');

        Document2 doc = word.getDocument();

        int contentType = doc.getContentType();

        // Content type 7 takes the section at the fixed offset constant, every other type the
        // section at 0. The two short arguments differ between view types: 1 and 2 here, 0 and 2
        // for area and pane, 1 and 0 for the field.
        RootTextView tv = new RootTextView(doc, doc.getSection(contentType == 7 ? 5764607523034234880L : 0L),
                                word.getUI().getLayout(), new SimpleElement(),
                                contentType,
                                true, (short) 1, (short) 2);

        // 绑定此视图
        word.getUI().getLayout().setChildView((byte) 6, tv);

        // 设置鼠标类型
        loadMouse();
        // 撤销,重复
        word.installUndoManager(new UndoEditManager(100));
    }

    private void installTextArea() {
        initInstall();

        WordTouchHandler mouseManager = word.getMouseManager();
        mouseManager.installMouseHandler((byte) 2);

        Document2 doc = word.getDocument();

        int contentType = doc.getContentType();

        RootTextView tv = new RootTextView(doc, doc.getSection(contentType == 7 ? 5764607523034234880L : 0L),
                word.getUI().getLayout(), new SimpleElement(),
                contentType,
                true, (short) 0, (short) 2);

        // 绑定此视图
        word.getUI().getLayout().setChildView((byte) 6, tv);

        // 设置鼠标类型
        loadMouse();
        // 撤销,重复
        word.installUndoManager(new UndoEditManager(100));
    }


    private void installTextField() {
        initInstall();

        Document2 doc = word.getDocument();

        // Only the text field writes a section alignment attribute, with type 1, over offsets 0 to
        // 1, before the view is built.
        STAttrStyleManager attrManager = doc.getAttributeStyleManager();
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        attrManager.setSectionAlignType(attrSet, 1);
        doc.setSectionAttributes(0L, 1L, attrSet);

        WordTouchHandler mouseManager = word.getMouseManager();
        mouseManager.installMouseHandler((byte) 2);

        int contentType = doc.getContentType();

        RootTextView tv = new RootTextView(doc, doc.getSection(contentType == 7 ? 5764607523034234880L : 0L),
                word.getUI().getLayout(), new SimpleElement(),
                contentType, true,
                (short) 1, (short) 0);

        // 绑定此视图
        word.getUI().getLayout().setChildView((byte) 6, tv);

        // 设置鼠标类型
        loadMouse();
        // 撤销,重复
        word.installUndoManager(new UndoEditManager(100));
    }

    private void installTextPane() {
        initInstall();

        WordTouchHandler mouseManager = word.getMouseManager();
        mouseManager.installMouseHandler((byte) 2);

        Document2 doc = word.getDocument();

        int contentType = doc.getContentType();

        RootTextView tv = new RootTextView(doc, doc.getSection(contentType == 7 ? 5764607523034234880L : 0L),
                word.getUI().getLayout(), new SimpleElement(),
                contentType,
                true, (short) 0, (short) 2);

        // 绑定此视图
        word.getUI().getLayout().setChildView((byte) 6, tv);

        // 设置鼠标类型
        loadMouse();
        // 撤销,重复
        word.installUndoManager(new UndoEditManager(100));
    }

    private void loadMouse()
    {
        word.getMouseManager().installMouseHandler((byte) 9);
        // The popup menu is set up only for words whose isFEtextComType is true.
        if(word.isFEtextComType())
        {
            word.getMouseManager().initPopupMenu((byte) 9); // choice: first-commit twin AttrLibrary.setMouseDefault is initPopupMenu after the handler install
        }
    }

    private void uninstallPasswordField() {
        initUninstall();
    }

    private void uninstallTextArea() {
        initUninstall();
    }

    private void uninstallTextField() {
        initUninstall();
    }

    private void uninstallTextPane() {
        initUninstall();
    }

    @Override
    public ViewController creatShapeView(STWord word, EditorController editorCtrl) {
        return null;
    }

    @Override
    public void dispose() {
        // mvInfo is disposed before word is dropped, and the reused input attribute set is
        // cleared; the key tables are nulled as well.
        if (mvInfo != null) {
            mvInfo.dispose();
            mvInfo = null;
        }
        word = null;
        if (textAreaKey != null) {
            textAreaKey = null;
        }
        if (textFieldKey != null) {
            textFieldKey = null;
        }
        if (textPaneKey != null) {
            textPaneKey = null;
        }
        if (passwordFieldKey != null) {
            passwordFieldKey = null;
        }
        if (inputAttrs != null) {
            inputAttrs.clear();
            inputAttrs = null;
        }
    }

    /**
     * When the word has no caret yet a new one is made, SheetCaretControl for view type 7 and
     * CaretControl otherwise, with its color and blink rate set; it is returned, not installed,
     * and installDefault installs it.
     */
    public EditorControl getCaret() {
        if (word.getCaret() == null) {
            EditorControl caret;
            if (viewType == 7) {
                caret = new SheetCaretControl(word);
            } else {
                caret = new CaretControl(word);
            }
            caret.setCaretColor(-16777216);
            caret.setBlinkRate(530);
            return caret;
        }
        return word.getCaret();
    }

    public EmptyControlListener getControlHandler() {
        // The handler is kept in the word's function table under "controlHandler", so every call
        // after the first returns the same instance.
        Hashtable map = word.getFuncTable();
        Object result = map.get("controlHandler");
        if (result == null) {
            result = new EmptyControlListener();
            map.put("controlHandler", result);
        }
        return (EmptyControlListener)result;
    }

    /**
     * Like getCaret, a new highlighter is only returned here; another call before installDefault
     * makes another one.
     */
    public PageRenderer getHighlight() {
        if (word.getHighlighter() == null)
            return new SelectionHighlighter(word);
        return word.getHighlighter();
    }


    public SimpleTextInputConnection getInput() {
        SimpleTextInputConnection input = word.getInput();
        if (input == null) {
            input = new SimpleTextInputConnection(word, true);
        }
        return input;
    }

    public InputAttributeManager getInputAttrManager()
    {
        if (word.getInputAttrManager() == null)
            return new InputAttributeManager(word);
        return word.getInputAttrManager();
    }

    @Override
    public AttributeSet2 getInputAttributes() {
        // With the complex flag set, the input attribute manager's current attributes are used and
        // the font-based set below is skipped.
        if (isComplexInputAttrFlag()) {
            return word.getInputAttrManager().getCurrentAttrs(); // choice: the manager's current input attributes (its only no-argument attribute getter)
        }
        // One attribute set is reused and overwritten on each call; with no document or no font it
        // comes back as it last was, or empty when just created.
        if (inputAttrs == null) {
            inputAttrs = new SimpleAttributeSet();
        }

        Document2 doc = word.getDocument();
        if (doc == null) {
            return inputAttrs;
        }

        com.android.a.a.k font = word.getFont();
        if (font == null) {
            return inputAttrs;
        }

        String family = font.d();
        int size = font.k();
        int style = font.j();

        com.android.a.a.g c = word.getViewForeground();

        STAttrStyleManager attrManager = doc.getAttributeStyleManager();
        FontNameUtil2.setAllFontNames(attrManager, inputAttrs, family);
        attrManager.setBoldItalicType(inputAttrs, style);

        // The font size in pixels is converted to points by dividing by
        // MeasureUtil.pixelsPerPoint, then 0.01 is added; the same value goes to the plain and
        // complex-text size attributes.
        float fontSize = (size/ MeasureUtil.pixelsPerPoint)+0.01f;
        attrManager.setFontSize(inputAttrs, fontSize);
        attrManager.setFontSizeComplexText(inputAttrs, fontSize);
        // A null foreground leaves any earlier color in the reused set.
        if (c != null) {
            attrManager.setFontColor(inputAttrs, c);
        }

        return inputAttrs;
    }


    @Override
    public MVInfo getMVInfo() {
        if (mvInfo == null) {
            // Handlers reach this same instance through the word's view state, as
            // MouseInfo.getMVInfo does.
            mvInfo = new MVInfo(word);
        }
        return mvInfo;
    }

    public WordTouchHandler getMouseManager() {
        if (word.getMouseManager() == null)
            return new WordTouchHandler(word);
        return word.getMouseManager();
    }

    public ControlBase getState() {
        if (word.getState() == null) {
            return new ControlBase();
        }
        return word.getState();
    }

    protected WordEditControl getStatusControl() {
        // Cached under "statusControl" in the word's function table, like the control handler.
        Hashtable map = word.getFuncTable();
        Object result = map.get("statusControl");
        if (result == null) {
            result = new WordEditControl();
            map.put("statusControl", result);
        }
        return (WordEditControl)result;
    }

    @Override
    public int getType() {
        return viewType;
    }

    @Override
    public void install() {
        // Any other view type installs nothing; reinstall calls this again without uninstalling
        // first.
        if (viewType == 15) {
            installTextField();
        } else if (viewType == 16) {
            installTextArea();
        } else if (viewType == 18) {
            installTextPane();
        } else if (viewType == 17) {
            installPasswordField();
        }
    }

    public void installAutoShapeMouse() {
    }

    public void installDefault() {
        word.installCaret(getCaret());
        word.installHighlighter(getHighlight());
        word.installInputAttrManager(getInputAttrManager());
        word.installMouseManager(getMouseManager());
        word.installInput(getInput());
    }

    public void installDefaultState() {
        word.installState(getState());
    }

    public boolean isComplexInputAttrFlag() {
        return isComplex;
    }

    public void reinstall() {
        install();
    }

    public void setComplexInputAttrFlag(boolean isComplexInputAttr) {
        isComplex = isComplexInputAttr;
    }

    @Override
    public void setMouseTypeInfo(com.android.a.a.ac point) {
        // Nothing happens while the word has no view state.
        if (word.getViewState() == null)
            return;

        MVInfo info = getMVInfo();
        // The offset comes from the stored anchor point, not from point; point is used only by the
        // object hit test below, which also takes the bias of this lookup.
        long offset = info.getMouseOffset(false);
        // A negative offset leaves the state unchanged.
        if (offset < 0) return;

        if(!word.isEditable()){
            // -1 marks a non-editable view; returning here skips the object test.
            info.setState(-1);
            return;
        }

        // When the component supports selection styles and an object is hit at the offset,
        // dragging is switched on; the state still becomes 0.
        if (ControlUtil.supportsSelectionStyle(word.getComponentType())
        		&& ControlUtil.hitTestObject(word, offset, point, 0, false, info.getBias()) > 0) {
            info.setDragging(true);
        }

        info.setState(0);
    }

    public void setType(int type) {
        this.viewType = type;
    }

    @Override
    public void uninstall() {
        // Dispatches on the same view types as install.
        if (viewType == 15) {
            uninstallTextField();
        } else if (viewType == 16) {
            uninstallTextArea();
        } else if (viewType == 18) {
            uninstallTextPane();
        } else if (viewType == 17) {
            uninstallPasswordField();
        }
    }
}
