package emo.simpletext.control;

import app.wp.control.WordProcessor;
import app.table.action.EditorState;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.doc.model.Paragraph;
import emo.interfaces.text.control.IComponentOp;
import emo.main.MainApp;

/**
 * Static access to the word-view registry, the active word and the content type of documents and
 * offsets, shared by the word processor, the sheet cell editor and the slide text.
 */
public class ContentTypeUtil {

    /** Bits of a model offset that name its area (main text, header/footer, note, text box...). */
    public static final long AREA_MASK = 0xF000000000000000L;

    /** Action id under which MainApp answers the word that has the input focus. */
    private static final int ACTIVE_WORD_ACTION = 570;

    private ContentTypeUtil() {
    }

    /**
     * The word processor's services: the word-view registry, the zoom of each view, the page-layout
     * bridge and the sheet/slide text editors (see WordServices). Callers reach them under many
     * names; every name answers the same object.
     */
    public static WordServices getManager() {
        return WordServices.getInstance();
    }

    /**
     * The word that has the input focus: the sheet cell editor's word when a cell is edited, else
     * the word processor's active word; null when there is none.
     */
    public static STWord getActiveWord() {
        MainApp app = MainApp.getInstance();
        if (app == null) {
            return null;
        }
        Object word = app.getActionValue(ACTIVE_WORD_ACTION);
        return word instanceof STWord ? (STWord) word : null;
    }

    public static STWord getCurrentWord() {
        return getActiveWord();
    }

    /** The word processor that shows the word, or null when the word is not in one. */
    public static WordProcessor getProcessor(STWord word) {
        MainApp app = MainApp.getInstance();
        if (word == null || app == null) {
            return null;
        }
        WordProcessor wp = app.getWordProcessor();
        if (wp != null && (wp.getEditor() == word || wp.getActiveWord() == word)) {
            return wp;
        }
        return null;
    }

    /** The main-document word of the processor that shows the word; the word itself otherwise. */
    public static STWord getMainWord(STWord word) {
        WordProcessor wp = getProcessor(word);
        if (wp != null && wp.getEditor() != null) {
            return wp.getEditor();
        }
        return word;
    }

    /** The content type of the document, or -1 when there is no document. */
    public static int getContentType(Document2 doc) {
        return doc == null ? -1 : doc.getContentType();
    }

    /** The area bits of a model offset. */
    public static long getAreaType(long offset) {
        return offset & AREA_MASK;
    }

    /**
     * Replaces start..end of the word's document with text, with the word's input attributes.
     * With undoable the change is one undo step; with adjustDot the caret ends after the text.
     */
    public static void insertText(String text, STWord word, boolean undoable, boolean adjustDot, long start,
            long end, boolean keepSelection) {
        if (word == null || word.getDocument() == null) {
            return;
        }
        long[] selection = keepSelection ? word.getSelectionArray2() : null;
        if (undoable) {
            word.initActiveCompoundEdit();
        }
        word.replaceSelection(text, start, end, word.getInputAttributes());
        if (undoable) {
            word.fireUndoableEditUpdate("Typing");
        }
        if (selection != null) {
            word.select(selection[2], selection[3]);
        } else if (!adjustDot && word.getCaret() != null) {
            word.getCaret().moveTo(start, false);
        }
    }

    // ------------------------------------------------------------------ component and content types
    //
    // A word's component type and a document's content type share one numbering:
    //   0        the main document of the word processor (page view), 1 to 5 its other views
    //            (normal, outline, web, read, full screen), 23, 25, 27 and 28 its special views
    //            (header/footer pane, note pane, comment pane, revision pane);
    //   6, 7     text boxes and shape text anchored in a document; 15 to 18 table and frame text;
    //   8 to 11, 14  slide texts (placeholder, outline, notes, master) of the presentation;
    //   12, 19   the sheet's formula bar and in-cell formula editors; 13 a sheet cell's rich text;
    //   20, 21   chart titles and labels; 24, 26 form and field text.

    /** Types of the word processor's document views. */
    public static boolean isWPType(int type) {
        return (type >= 0 && type <= 5) || type == 23 || type == 25 || type == 27 || type == 28;
    }

    /** The word processor's main document (page view). */
    public static boolean isMainDocument(int type) {
        return type == 0;
    }

    /** Slide texts of the presentation. */
    public static boolean isPresentationType(int type) {
        return (type >= 8 && type <= 11) || type == 14;
    }

    /** Text of a sheet: formula bar, in-cell formula and cell rich text. */
    public static boolean isCellType(int type) {
        return type == 12 || type == 13 || type == 19;
    }

    /** Text boxes, shape text and table/frame text inside a document. */
    public static boolean isShapeType(int type) {
        return type == 6 || type == 7 || (type >= 15 && type <= 18);
    }

    /** The formula editors of the sheet (plain text, no paragraph input). */
    public static boolean isSimpleEditor(int type) {
        return type == 12 || type == 19;
    }

    /** Chart titles and labels. */
    public static boolean isChartType(int type) {
        return type == 20 || type == 21;
    }

    public static boolean isTextType(int type) {
        return isWPType(type);
    }

    public static boolean isThemeOrLayout(int type) {
        return type == 11;
    }

    public static boolean isTextBox(int type) {
        return type == 6 || type == 7;
    }

    /** Text that lives inside an object of another view: shape text and slide text. */
    public static boolean isEmbeddedType(int type) {
        return isShapeType(type) || isPresentationType(type);
    }

    /** Texts of other applications than the word processor: sheet, slide and chart texts. */
    public static boolean isSpecialContentType(int type) {
        return isCellType(type) || isPresentationType(type) || isChartType(type);
    }

    /** Texts whose styles follow the document's style sheet (all but the sheet editors). */
    public static boolean isTextEditor(int type) {
        return !isSimpleEditor(type);
    }

    public static boolean isEditorTypeEnabled(int type) {
        return !isSimpleEditor(type);
    }

    public static boolean isEditorTypeSupported(int type) {
        return !isSimpleEditor(type);
    }

    /** Only texts of the word processor and of slides draw hyperlinks in the hyperlink color. */
    public static boolean usesHyperlinkColor(int type) {
        return isWPType(type) || isPresentationType(type);
    }

    /** Texts that keep a list (numbering) view of their own. */
    public static boolean isListContent(int type) {
        return isWPType(type) || isShapeType(type);
    }

    /** Texts whose fields (page numbers, dates ...) are laid out as fields. */
    public static boolean isFieldType(int type) {
        return isWPType(type) || isShapeType(type);
    }

    public static boolean isFieldComponent(int type) {
        return type == 24 || type == 26;
    }

    /** Texts that can hold comments and revisions. */
    public static boolean isCommentSupported(int type) {
        return isWPType(type) || isShapeType(type);
    }

    public static boolean isSupportedType(int type) {
        return isWPType(type) || isShapeType(type);
    }

    public static boolean isSupported(int type) {
        return isWPType(type) || isShapeType(type) || isPresentationType(type);
    }

    /** Texts that the user edits (every type but the read view, 4). */
    public static boolean isEditable(int type) {
        return type != 4;
    }

    public static boolean isEditableType(int type) {
        return type != 4;
    }

    /** Texts whose hyperlinks may only go inside the document (cells and charts). */
    public static boolean isLimitedType(int type) {
        return isCellType(type) || isChartType(type);
    }

    /** Texts for which the balloon and border options of the main document do not apply. */
    public static boolean isExcludedContentType(int type) {
        return !isWPType(type);
    }

    /** Texts laid out right to left as a whole (none of the built-in types). */
    public static boolean isReversedFlow(int type) {
        return false;
    }

    public static boolean isComplexContentType(int type) {
        return isPresentationType(type) || isCellType(type);
    }

    /** Words whose touch gestures go to the object that holds them (shapes, slides, cells). */
    public static boolean isDelegatedType(int type) {
        return isShapeType(type) || isPresentationType(type) || isCellType(type);
    }

    public static boolean isToolboxType(int type) {
        return type == 11 || type == 14;
    }

    public static boolean isFixedSizeComponent(int type) {
        return isCellType(type) || isChartType(type);
    }

    public static boolean isSplitPaneType(int type) {
        return type == 23 || type == 25 || type == 27 || type == 28;
    }

    public static boolean hasCustomBackground(int type) {
        return type == 4;
    }

    public static boolean isEditorComponent(int type) {
        return isShapeType(type) || isPresentationType(type);
    }

    public static boolean isTextLikeType(int type) {
        return isWPType(type) || isShapeType(type);
    }

    public static boolean isBookContent(int type) {
        return type == 3;
    }

    public static boolean isWpsContent(int type) {
        return type == 5;
    }

    /** Whether the caret state is one of the object-selection states of a shape. */
    public static boolean isObjectState(int state) {
        return state == 1 || state == 2;
    }

    /** View types shown without page layout (normal and web views). */
    public static boolean isPlainView(int viewType) {
        return viewType == 1 || viewType == 3;
    }

    public static boolean supportsWheelScroll(int viewType) {
        return viewType != 4;
    }

    /** Whether the caret offset lies in the main text (story 0, see getContentType(long)). */
    public static boolean isInlineType(long offset) {
        return getContentType(offset) == 0;
    }

    public static boolean b(long offset) {
        return getAreaType(offset) != 0L;
    }

    // ------------------------------------------------------------------ documents

    /** The kind of document: its content type. */
    public static int getDocumentType(Document2 doc) {
        return getContentType(doc);
    }

    public static int getDocumentKind(Document2 doc) {
        return getContentType(doc);
    }

    public static int getDocumentRangeType(Document2 doc) {
        return getContentType(doc);
    }

    public static int getViewMode(Document2 doc) {
        return getContentType(doc);
    }

    public static int typeOfContent(Document2 doc) {
        return getContentType(doc);
    }

    public static int getDocumentMode(Document2 doc) {
        return getContentType(doc);
    }

    /**
     * The document's protection: 0 none, 3 read only, 6 comments only, 7 tracked changes only,
     * as the document keeps it in its protection attribute.
     */
    public static int getProtectionType(Document2 doc) {
        return doc == null ? 0 : app.wp.control.ProtectionUtil.getProtectType(doc);
    }

    // ------------------------------------------------------------------ offsets

    /** Story bits of an offset: 0 main text, 1 headers, 2 footers, 3/4 notes, 5 text boxes and comments. */
    public static final long MAIN_AREA = 0L;
    public static final long HEADER_AREA = 1L << 60;
    public static final long FOOTER_AREA = 2L << 60;
    public static final long FOOTNOTE_AREA = 3L << 60;
    public static final long ENDNOTE_AREA = 4L << 60;
    public static final long TEXTBOX_AREA = 5L << 60;

    /** The story of the offset as its number (0 main text ... 5 text boxes). */
    public static int getContentType(long offset) {
        return (int) (offset >>> 60);
    }

    /** The story number of the offset (see getContentType(long)). */
    public static int getPositionType(long offset) {
        return getContentType(offset);
    }

    public static boolean isInNote(long offset) {
        long area = getAreaType(offset);
        return area == FOOTNOTE_AREA || area == ENDNOTE_AREA;
    }

    public static boolean isInTextBox(long offset) {
        return getAreaType(offset) == TEXTBOX_AREA;
    }

    /** Offsets outside the main text. */
    public static boolean isSpecialArea(long offset) {
        return getAreaType(offset) != MAIN_AREA;
    }

    public static boolean isLinkRangeOffset(long offset) {
        return getAreaType(offset) == MAIN_AREA;
    }

    /** Whether pos lies in the document's main text or in a story that the document keeps. */
    public static boolean isInSpecialArea(Document2 doc, long pos) {
        return isSpecialArea(pos);
    }

    public static boolean isInComment(Document2 doc, long pos) {
        return emo.wp.funcs.comment.CommentHandler.isInCommentShape(doc, pos) != null;
    }

    /**
     * Clamps start..end to the area of start in the word's document and returns the end; with
     * start == end it returns the nearest legal caret offset at start.
     */
    public static long validOffset(STWord word, long start, long end) {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc == null) {
            return end;
        }
        long areaStart = doc.getAreaStartOffset(start);
        long areaEnd = areaStart + doc.getLength(start);
        long off = Math.max(areaStart, Math.min(end, areaEnd));
        if (start == end && !word.isLegalDot(off, true)) {
            long back = off;
            while (back > areaStart && !word.isLegalDot(back, false)) {
                back--;
            }
            off = back;
        }
        return off;
    }

    /** The text of doc from start, at most length characters (and at most max). */
    public static String getText(Document2 doc, long start, long length, int max) {
        if (doc == null || length <= 0) {
            return "";
        }
        return doc.getTextString(start, Math.min(length, (long) max));
    }

    /**
     * The text of doc from start, end characters long (CrossRefHandler, its one caller, passes a paragraph's
     * getLength - 1 here), cut to max characters.
     */
    public static String getViewText(Document2 doc, long start, long end, int max) {
        return getText(doc, start, end, max);
    }

    // ------------------------------------------------------------------ characters and words

    /** Characters that end a word: white space, paragraph and line breaks, punctuation. */
    public static boolean isBreakChar(char c) {
        return Character.isWhitespace(c) || c == '\r' || c == '\n' || c == '\u000b' || c == '\f'
                || (!Character.isLetterOrDigit(c) && c != '_' && c != '\'');
    }

    public static boolean isBreakChar(String s) {
        return s == null || s.isEmpty() || isBreakChar(s.charAt(0));
    }

    public static boolean isBlankType(char c) {
        return c == ' ' || c == '\t' || c == '\u3000' || c == '\u00a0';
    }

    public static boolean isLatinChar(char c) {
        return c < 0x2E80;
    }

    /** Whether every character of chars is of the script that farEast names. */
    public static boolean isSameScript(String chars, boolean farEast) {
        if (chars == null) {
            return false;
        }
        for (int i = 0; i < chars.length(); i++) {
            if (isLatinChar(chars.charAt(i)) == farEast) {
                return false;
            }
        }
        return true;
    }

    /** Same as isSameScript(String, boolean) for a character array; false for null. */
    public static boolean isSameScript(char[] chars, boolean farEast) {
        return chars != null && isSameScript(new String(chars), farEast);
    }

    private static char charAt(STWord word, long offset) {
        String s = word.getText(offset, 1L);
        return s.isEmpty() ? '\n' : s.charAt(0);
    }

    /** The start of the word that holds offset (its first letter or digit run). */
    public static long getWordStart(STWord word, long offset) {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc == null) {
            return offset;
        }
        long areaStart = doc.getAreaStartOffset(offset);
        long pos = offset;
        while (pos > areaStart && !isBreakChar(charAt(word, pos - 1))) {
            pos--;
        }
        return pos;
    }

    /** The end of the word that holds offset. */
    public static long getWordEnd(STWord word, long offset) {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc == null) {
            return offset;
        }
        long areaEnd = doc.getAreaStartOffset(offset) + doc.getLength(offset);
        long pos = offset;
        while (pos < areaEnd && !isBreakChar(charAt(word, pos))) {
            pos++;
        }
        return pos;
    }

    /** The start of the next word after offset (skipping the rest of this word and the blanks). */
    public static long nextWordBoundary(STWord word, long offset) {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc == null) {
            return offset;
        }
        long areaEnd = doc.getAreaStartOffset(offset) + doc.getLength(offset);
        long pos = getWordEnd(word, offset);
        if (pos == offset && pos < areaEnd) {
            pos++;
        }
        while (pos < areaEnd && isBlankType(charAt(word, pos))) {
            pos++;
        }
        return Math.min(pos, areaEnd);
    }

    /** The start of the word before offset. */
    public static long previousWordBoundary(STWord word, long offset) {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc == null) {
            return offset;
        }
        long areaStart = doc.getAreaStartOffset(offset);
        long pos = offset;
        while (pos > areaStart && isBlankType(charAt(word, pos - 1))) {
            pos--;
        }
        if (pos > areaStart && isBreakChar(charAt(word, pos - 1))) {
            return pos - 1;
        }
        return getWordStart(word, pos);
    }

    public static long findBoundary(STWord word, long offset, boolean forward) {
        return forward ? getWordEnd(word, offset) : getWordStart(word, offset);
    }

    /**
     * Whether offset is at a paragraph break of the word's document; with forward the character
     * at offset is looked at, otherwise the one before it.
     */
    public static boolean isBreakAt(STWord word, long offset, boolean forward) {
        if (word == null || word.getDocument() == null) {
            return false;
        }
        long pos = forward ? offset : offset - 1;
        if (pos < word.getDocument().getAreaStartOffset(offset)) {
            return !forward;
        }
        char c = charAt(word, pos);
        return c == '\r' || c == '\n';
    }

    /**
     * Whether start..end crosses the boundary of the paragraph at start (end past its end, or
     * in another story).
     */
    public static boolean isBoundary(STWord word, long start, long end, boolean forward) {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc == null) {
            return false;
        }
        if (getAreaType(start) != getAreaType(end)) {
            return true;
        }
        Paragraph para = doc.getParagraph(start);
        if (para == null) {
            return false;
        }
        return forward ? end >= para.getEndOffset(doc) : end < para.getStartOffset(doc);
    }

    /**
     * 1 capitalised, 2 lower case, 3 upper case or mixed, of the letters of s. choice: the numbers
     * TextKeyAction's Shift+F3 cycle reads (1 to upper, 3 to lower, 2 to capitalised).
     */
    public static int getCaseStyle(String s) {
        boolean lower = false;
        boolean upper = false;
        boolean capital = true;
        boolean wordStart = true;
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetter(c)) {
                if (Character.isUpperCase(c)) {
                    upper = true;
                    if (!wordStart) {
                        capital = false;
                    }
                } else {
                    lower = true;
                    if (wordStart) {
                        capital = false;
                    }
                }
                wordStart = false;
            } else {
                wordStart = true;
            }
        }
        if (upper && !lower) {
            return 3;
        }
        if (lower && !upper) {
            return 2;
        }
        return capital ? 1 : 3;
    }

    /** Key codes that type a character (letters, digits, punctuation, space). */
    public static boolean isInputKey(int keyCode) {
        return (keyCode >= 7 && keyCode <= 18) || (keyCode >= 29 && keyCode <= 56) || keyCode == 62
                || (keyCode >= 68 && keyCode <= 77) || keyCode == 81 || (keyCode >= 144 && keyCode <= 163);
    }

    /** Whether modifiers + key is an editor shortcut that still works in a read-only word. */
    public static boolean isShortcut(int modifiers, int key) {
        boolean ctrl = (modifiers & (android.view.KeyEvent.META_CTRL_ON | android.view.KeyEvent.META_META_ON)) != 0;
        if (ctrl) {
            // copy, select all, find
            return key == android.view.KeyEvent.KEYCODE_C || key == android.view.KeyEvent.KEYCODE_A
                    || key == android.view.KeyEvent.KEYCODE_F;
        }
        return (key >= 19 && key <= 22) || key == 92 || key == 93 || key == 122 || key == 123;
    }

    // ------------------------------------------------------------------ key repeat (page keys)

    public static final int defaultStep = 1;
    public static final int smallStep = 2;
    public static final int mediumStep = 4;
    public static final int largeStep = 8;
    public static final int maxStep = 16;

    private static int repeatCount;
    private static boolean repeatFlag = true;
    private static boolean burst;
    private static boolean rubberMode;
    private static boolean rulerActive = true;
    private static int step = defaultStep;

    /** state 1 counts one more repeat of a held key; state 0 ends the repeat. */
    public static void setRepeatState(int state, boolean pressed) {
        if (state == 1 && pressed) {
            repeatCount++;
        } else {
            repeatCount = 0;
        }
    }

    public static int getRepeatCount() {
        return repeatCount;
    }

    public static void setRepeatFlag(boolean flag) {
        repeatFlag = flag;
    }

    public static boolean getRepeatFlag() {
        return repeatFlag;
    }

    public static void setBurst(boolean flag) {
        burst = flag;
    }

    public static boolean isBurst() {
        return burst;
    }

    public static void setRubberMode(boolean flag) {
        rubberMode = flag;
    }

    public static boolean isRubberMode() {
        return rubberMode;
    }

    public static void setRulerActive(boolean flag) {
        rulerActive = flag;
    }

    public static boolean isRulerActive() {
        return rulerActive;
    }

    /** Lines moved by one repeat of a held page key. */
    public static void setStep(int value) {
        step = value;
    }

    public static int getStep() {
        return step;
    }

    // ------------------------------------------------------------------ screen resolution

    /** Dots per inch of the screen, [horizontal, vertical]; 96 until the display is known. */
    public static final float[] screenDpi = {96F, 96F};
    public static final float[] dpi = screenDpi;
    public static final float[] resolution = screenDpi;
    public static final float[] dpiValues = screenDpi;
    public static final float[] pixelScales = screenDpi;
    public static final float[] pointsPerUnit = screenDpi;

    /** Takes the display's resolution once the application knows it. */
    public static void initDefaults() {
        android.util.DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        if (metrics != null && metrics.xdpi > 0 && metrics.ydpi > 0) {
            screenDpi[0] = metrics.xdpi;
            screenDpi[1] = metrics.ydpi;
        }
    }

    public static void initialize() {
        initDefaults();
    }

    // ------------------------------------------------------------------ words and their holders

    /**
     * The editor state (active, top and bottom word, status bar) of the processor that shows the
     * word, or null when the word is not in one.
     */
    public static EditorState getEditorState(STWord word) {
        Object processor = getProcessor(word);
        return processor instanceof EditorState ? (EditorState) processor : null;
    }

    /** The word that is edited for word: the active word of its processor, else word itself. */
    public static STWord getEditWord(STWord word) {
        EditorState state = getEditorState(word);
        STWord active = state == null ? null : state.getActiveWord();
        return active != null ? active : word;
    }

    public static boolean isActiveWord(STWord word) {
        return word != null && word == getActiveWord();
    }

    /**
     * The word of the text box that is being edited in host's document, or null when no text box
     * is edited there.
     */
    public static STWord getTextBoxWord(STWord host) {
        if (host == null || host.getMediator() == null) {
            return null;
        }
        STWord active = getActiveWord();
        if (active != null && active != host && active.getTextObject() != null
                && isEmbeddedType(active.getComponentType())) {
            return active;
        }
        return null;
    }

    /** Lays out and repaints the word again. */
    public static void refreshWord(STWord word) {
        if (word != null) {
            word.requestLayout();
            word.repaint();
        }
    }

    /** The word itself scrolls its content; it is its own scroll pane. */
    public static STWord getScrollPane(STWord word) {
        return word;
    }

    /** The part of the word that is on screen; with inView in the word's own coordinates. */
    public static com.android.a.a.ae getVisibleBounds(STWord word, boolean inView) {
        return word == null ? new com.android.a.a.ae() : word.getVisibleRect();
    }

    /** Scrolls the word so that offset is on screen. */
    public static void ensureVisible(STWord word, long offset) {
        if (word != null && word.getCaret() != null) {
            word.getCaret().scrollToPosition(offset);
        }
    }

    public static void ensureVisible(STWord word, boolean atEnd) {
        if (word != null && word.getCaret() != null) {
            ensureVisible(word, atEnd ? word.getSelectionEnd() : word.getSelectionStart());
        }
    }

    /**
     * Keeps the new end of a selection in the story of its mark: sel[0] is the mark and sel[1]
     * the offset the selection is extended to (sel[2], when given, the old dot). An offset in
     * another story is moved to the start or end of the mark's story, towards where it was.
     */
    public static void adjustSelection(STWord word, long[] sel) {
        if (sel == null || sel.length < 2 || word == null || word.getDocument() == null) {
            return;
        }
        if (getAreaType(sel[0]) != getAreaType(sel[1])) {
            Document2 doc = word.getDocument();
            long areaStart = doc.getAreaStartOffset(sel[0]);
            sel[1] = sel[1] > sel[0] ? areaStart + doc.getLength(sel[0]) : areaStart;
        }
    }

    /** Selects mark..offset, keeping the mark, and shows offset. */
    public static void extendSelection(STWord word, long mark, long offset, boolean bias) {
        if (word == null || word.getCaret() == null) {
            return;
        }
        long[] sel = {mark, offset};
        adjustSelection(word, sel);
        word.getCaret().setMark(mark);
        word.getCaret().extendTo(sel[1], bias);
        ensureVisible(word, offset);
    }

    /** Selects the paragraph that holds offset. */
    public static void selectParagraph(STWord word, long offset, boolean bias) {
        Document2 doc = word == null ? null : word.getDocument();
        Paragraph para = doc == null ? null : doc.getParagraph(offset);
        if (para != null) {
            word.select(para.getStartOffset(doc), para.getEndOffset(doc));
        }
    }

    /** Whether the character at offset is an object (picture, shape) anchored in the text. */
    public static boolean isObjectOffset(STWord word, long offset, boolean forward) {
        if (word == null || word.getDocument() == null) {
            return false;
        }
        long pos = forward ? offset : offset;
        String s = word.getText(pos, 1L);
        return !s.isEmpty() && (s.charAt(0) == '\uFFFC' || s.charAt(0) == '\u0001' || s.charAt(0) == '\u0008');
    }

    public static boolean isObjectAt(STWord word, long offset) {
        return isObjectOffset(word, offset, true);
    }

    /**
     * Handles a click at offset that needs more than moving the caret: a click on an anchored
     * object selects it. Answers true when the click was handled.
     */
    public static boolean handleClick(STWord word, long offset, com.android.a.a.ac point, int clickCount,
            boolean shift, boolean bias) {
        if (word == null || !isObjectOffset(word, offset, true)) {
            return false;
        }
        word.setSelectObjectOffset(offset);
        word.select(offset, offset + 1);
        return true;
    }

    /** Whether the word selects text by touch. */
    public static boolean getSelectTextStatus(STWord word) {
        return word != null && word.isSelectTextStatus();
    }

    /** The text direction of the paragraph at the caret (low four bits), as an Integer. */
    public static Integer getTextDirection(STWord word) {
        Document2 doc = word == null ? null : word.getDocument();
        Paragraph para = doc == null || word.getCaret() == null ? null : doc.getParagraph(word.getCaret().getPosition());
        if (para == null || doc.getAttributeStyleManager() == null) {
            return Integer.valueOf(0);
        }
        return Integer.valueOf(doc.getAttributeStyleManager().getTextDirection(para.getAttributes()));
    }

    /** The horizontal alignment of the paragraph at the caret (low four bits), as an Integer. */
    public static Integer getLayoutFlags(STWord word) {
        Document2 doc = word == null ? null : word.getDocument();
        Paragraph para = doc == null || word.getCaret() == null ? null : doc.getParagraph(word.getCaret().getPosition());
        if (para == null || doc.getAttributeStyleManager() == null) {
            return Integer.valueOf(0);
        }
        return Integer.valueOf(doc.getAttributeStyleManager().getParaAlignType(para.getAttributes()));
    }

    // ------------------------------------------------------------------ editing states

    private static boolean active;
    private static boolean updateFlag;
    private static boolean editSuspended;
    private static boolean editStarting;

    /** Set while an object is put into edit from a text selection. */
    public static void setActive(boolean flag) {
        active = flag;
    }

    public static boolean isActive() {
        return active;
    }

    /** Set while a chain of linked text boxes is updated, so that each box is not repainted. */
    public static void setUpdateFlag(boolean flag) {
        updateFlag = flag;
    }

    public static boolean isUpdateFlag() {
        return updateFlag;
    }

    /** Set while a table touch starts editing an object, so that the caret does not jump. */
    public static void setEditSuspended(boolean flag) {
        editSuspended = flag;
    }

    public static boolean isEditSuspended() {
        return editSuspended;
    }

    public static void setEditStarting(boolean flag) {
        editStarting = flag;
    }

    public static boolean isEditStarting() {
        return editStarting;
    }

    /** The caret is locked while a text object is laid out, so that it is not moved meanwhile. */
    public static boolean needsCaretLock() {
        return !editSuspended;
    }

    /** Whether a caret may be put into the document at offset (it is not in a read-only area). */
    public static boolean canEditWithCaret(Document2 doc, long offset) {
        return doc != null && getProtectionType(doc) != 3;
    }

    /** Shape borders that are only guides are not printed. */
    public static boolean hideOnPrint() {
        return true;
    }

    /** Clears the editing states, as when the undo history is reset. */
    public static void reset() {
        active = false;
        updateFlag = false;
        editSuspended = false;
        editStarting = false;
        repeatCount = 0;
        repeatFlag = true;
        burst = false;
        rubberMode = false;
        rulerActive = true;
        step = defaultStep;
    }

    public static java.util.Locale getLocale() {
        return java.util.Locale.getDefault();
    }

    // ------------------------------------------------------------------ revisions
    //
    // With tracked changes on, an edit makes a new revision unless the place already carries one
    // or lies in a story whose changes are not tracked (headers and footers, comments).

    /** Whether the character at pos carries a revision mark. */
    public static boolean hasRevisionAt(Document2 doc, long pos) {
        if (doc == null || pos < 0 || doc.getAttributeStyleManager() == null) {
            return false;
        }
        Paragraph leaf = doc.getLeaf(pos);
        if (leaf == null) {
            return false;
        }
        int[] revision = doc.getAttributeStyleManager().getRevision(leaf.getAttributes());
        return revision != null && revision.length > 0;
    }

    /** Whether changes at pos are not tracked (headers and footers, comments). */
    public static boolean isUntrackedArea(Document2 doc, long pos) {
        long area = getAreaType(pos);
        return area == HEADER_AREA || area == FOOTER_AREA || isInComment(doc, pos);
    }

    /** Whether an edit at pos needs no new revision: it is already marked or not tracked. */
    public static boolean isUntracked(Document2 doc, long pos) {
        return isUntrackedArea(doc, pos) || hasRevisionAt(doc, pos);
    }

    public static boolean isRevisionAt(STWord word, long pos) {
        return word != null && hasRevisionAt(word.getDocument(), pos);
    }

    /**
     * Whether a change at pos can go ahead without the warning that it will not be tracked: tracking
     * is off, or the place needs no new revision.
     */
    public static boolean isContentTypeAt(Document2 doc, long pos) {
        return doc == null || !doc.isTrackRevisions() || isUntracked(doc, pos);
    }

    // ------------------------------------------------------------------ texts

    /** The parts joined in order; a null part is left out. */
    public static String joinText(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** label followed by the separator and the unit name. */
    public static String appendUnit(String label, String unit, String separator) {
        return joinText(label, separator, unit);
    }

    /** format with every key replaced by value. */
    public static String replaceField(String format, String key, String value) {
        return format == null ? null : format.replace(key, value == null ? "" : value);
    }

    /** A link text with the link number replaced by the bookmark's name. */
    public static String replaceBookmark(String format, String bookmarkName) {
        return replaceField(format, "!LINK", bookmarkName);
    }

    /**
     * The picture of a date field: short (year-month-day) or, with full, date and time; the full
     * form holds a space, so callers quote it.
     */
    public static String getDateFormat(boolean full) {
        return full ? "yyyy-M-d H:mm:ss" : "yyyy-M-d";
    }

    /** Documents that live inside an object: shape and slide texts. */
    public static boolean isSubDocument(int type) {
        return isShapeType(type) || isPresentationType(type);
    }

    // ------------------------------------------------------------------ attributes

    /** A private copy of the paragraph attributes, or null when there are none. */
    public static SimpleAttributeSet getParagraphStyle(Document2 doc, AttributeSet2 attrs) {
        return attrs == null ? null : new SimpleAttributeSet(attrs, doc);
    }

    /** A private copy of attrs for the leaves of doc. */
    public static SimpleAttributeSet createLeafAttributes(Document2 doc, AttributeSet2 attrs) {
        return attrs == null ? new SimpleAttributeSet() : new SimpleAttributeSet(attrs, doc);
    }

    /** Sets attrs on length characters from pos, the paragraph mark when pos ends a paragraph. */
    public static void applyParagraphEndAttributes(STWord word, long pos, long length, AttributeSet2 attrs) {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc instanceof emo.simpletext.model.STDocument && attrs != null) {
            ((emo.simpletext.model.STDocument) doc).setLeafAttributes(pos, length, attrs);
        }
    }

    /** Whether the character before pos (after it, without before) is hidden text. */
    public static boolean isAfterHiddenText(STWord word, long pos, boolean before) {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc == null || doc.getAttributeStyleManager() == null) {
            return false;
        }
        long at = before ? pos - 1 : pos;
        if (at < doc.getAreaStartOffset(pos)) {
            return false;
        }
        Paragraph leaf = doc.getLeaf(at);
        Paragraph para = doc.getParagraph(at);
        return leaf != null && doc.getAttributeStyleManager().isHidden(leaf.getAttributes(),
                para == null ? null : para.getAttributes());
    }

    // ------------------------------------------------------------------ font sizes

    private static final String[] NAMED_SIZES = {"初号", "小初", "一号", "小一", "二号", "小二", "三号", "小三",
        "四号", "小四", "五号", "小五", "六号", "小六", "七号", "八号"};
    private static final float[] NAMED_POINTS = {42F, 36F, 26F, 24F, 22F, 18F, 16F, 15F, 14F, 12F, 10.5F, 9F,
        7.5F, 6.5F, 5.5F, 5F};
    private static final float[] FONT_SIZES = {5F, 5.5F, 6.5F, 7.5F, 8F, 9F, 10F, 10.5F, 11F, 12F, 14F, 16F, 18F,
        20F, 22F, 24F, 26F, 28F, 36F, 42F, 48F, 72F};

    /**
     * The point size a font-size box holds: a number (with or without a unit after it) or one
     * of the named Chinese sizes; -1 when it is neither.
     */
    public static float parseFontSize(String text) {
        if (text == null) {
            return -1F;
        }
        String s = text.trim();
        for (int i = 0; i < NAMED_SIZES.length; i++) {
            if (NAMED_SIZES[i].equals(s)) {
                return NAMED_POINTS[i];
            }
        }
        int end = 0;
        while (end < s.length() && (Character.isDigit(s.charAt(end)) || s.charAt(end) == '.')) {
            end++;
        }
        try {
            return end == 0 ? -1F : Float.parseFloat(s.substring(0, end));
        } catch (NumberFormatException e) {
            return -1F;
        }
    }

    /** The sizes of the font-size list, ascending. */
    public static float[] getFontSizes() {
        return FONT_SIZES.clone();
    }

    /**
     * The next size of the list above (larger) or below size; past the largest the size grows by
     * 10 points, below the smallest it shrinks by one.
     */
    public static float nextFontSize(float size, float[] sizes, boolean larger) {
        if (larger) {
            for (float s : sizes) {
                if (s > size) {
                    return s;
                }
            }
            return size + 10F;
        }
        for (int i = sizes.length - 1; i >= 0; i--) {
            if (sizes[i] < size) {
                return sizes[i];
            }
        }
        return size - 1F;
    }

    /** Applies a new size to every leaf of start..end, each computed from its own size. */
    private static void resizeLeaves(Document2 doc, long start, long end, java.util.function.UnaryOperator<Float> next) {
        if (!(doc instanceof emo.simpletext.model.STDocument) || doc.getAttributeStyleManager() == null) {
            return;
        }
        emo.simpletext.model.STDocument std = (emo.simpletext.model.STDocument) doc;
        emo.simpletext.model.STAttrStyleManager asm = doc.getAttributeStyleManager();
        long pos = start;
        while (pos < end) {
            Paragraph leaf = doc.getLeaf(pos);
            if (leaf == null) {
                break;
            }
            long leafEnd = Math.min(end, leaf.getEndOffset(doc));
            if (leafEnd <= pos) {
                break;
            }
            Paragraph para = doc.getParagraph(pos);
            float size = asm.getFontSize(leaf.getAttributes(), para == null ? null : para.getAttributes());
            float value = next.apply(size);
            if (value >= 1F && value <= 1638F) {
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                asm.setFontSize(attrs, value);
                std.setLeafAttributes(pos, leafEnd - pos, attrs);
            }
            pos = leafEnd;
        }
    }

    /** Grows (larger) or shrinks every character of start..end by one point. */
    public static void changeFontSize(Document2 doc, long start, long end, boolean larger) {
        resizeLeaves(doc, start, end, size -> larger ? size + 1F : size - 1F);
    }

    /** Moves every character of start..end to the next size of the font-size list. */
    public static void changeFontSizeByList(Document2 doc, long start, long end, boolean larger) {
        resizeLeaves(doc, start, end, size -> nextFontSize(size, FONT_SIZES, larger));
    }

    /** Grows (larger) or shrinks every character of start..end by delta points. */
    public static void scaleFontSizes(Document2 doc, long start, long end, boolean larger, float delta) {
        resizeLeaves(doc, start, end, size -> larger ? size + delta : size - delta);
    }

    // ------------------------------------------------------------------ paper of a text range

    /**
     * Sets the paper of a section's attributes to width by height (view units at zoom 1), keeping
     * the other paper settings.
     */
    public static void applySectionSize(emo.simpletext.model.STAttrStyleManager asm, SimpleAttributeSet attrs,
            float width, float height) {
        if (asm == null || attrs == null) {
            return;
        }
        short[] paper = asm.getSectionPaper(attrs);
        paper = paper == null ? new short[0] : paper.clone();
        paper = emo.simpletext.model.AttributeUtils.setAttr(paper, -30,
                Math.round(width / emo.commonkit.MeasureUtil.pixelsPerPoint * 100F));
        paper = emo.simpletext.model.AttributeUtils.setAttr(paper, -29,
                Math.round(height / emo.commonkit.MeasureUtil.pixelsPerPoint * 100F));
        asm.setSectionPaper(attrs, paper);
    }

    /**
     * Sets the paper of the text range (a text box or slide placeholder) to width by height. With
     * keep the range's other paper settings stay; otherwise only the size is set.
     */
    public static void applyPaperSize(Document2 doc, Paragraph range, float width, float height, boolean keep) {
        if (!(doc instanceof emo.simpletext.model.STDocument) || range == null
                || doc.getAttributeStyleManager() == null) {
            return;
        }
        emo.simpletext.model.STAttrStyleManager asm = doc.getAttributeStyleManager();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        if (keep) {
            asm.setSectionPaper(attrs, asm.getSectionPaper(range.getAttributes()));
        }
        applySectionSize(asm, attrs, width, height);
        long start = range.getStartOffset(doc);
        ((emo.simpletext.model.STDocument) doc).hsetSectionAttributes(start, range.getEndOffset(doc) - start, attrs);
    }

    // ------------------------------------------------------------------ text objects

    /** The paragraph attributes of the first paragraph of the word's text, or null. */
    public static AttributeSet2 getParagraphAttributes(STWord word, long offset) {
        Document2 doc = word == null ? null : word.getDocument();
        Paragraph para = doc == null ? null : doc.getParagraph(offset);
        return para == null ? null : para.getAttributes();
    }

    /**
     * Whether removing the object at pos asks for the track-changes check: tracking is on and the
     * place is neither already marked nor untracked.
     */
    public static boolean checkRevision(STWord word, long pos) {
        Document2 doc = word == null ? null : word.getDocument();
        return doc != null && doc.isTrackRevisions() && !isUntracked(doc, pos);
    }

    /** Whether the object at pos lies in a text box (its caption text goes with it). */
    public static boolean isCaptionAt(Document2 doc, long pos) {
        return isInTextBox(pos);
    }

    public static boolean isTextBoxCaption(STWord word, long pos) {
        return word != null && isCaptionAt(word.getDocument(), pos);
    }

    /**
     * Applies attributes to the whole text of a text box: target 0 sets them on every character,
     * 1 on the paragraphs and 2 on the section; the box is then laid out again.
     */
    public static void applyTextAttributes(app.table.action.TextEditor editor, AttributeSet2 attrs, int target) {
        if (editor == null || attrs == null) {
            return;
        }
        if (target == 1) {
            editor.setParaAttrs(attrs);
        } else if (target == 2) {
            editor.setSectionAttrs(attrs);
        } else {
            Document2 doc = editor.beginEditDoc();
            try {
                long start = editor.getStartOffset();
                long end = editor.getEndOffset();
                if (doc instanceof emo.simpletext.model.STDocument && end > start) {
                    ((emo.simpletext.model.STDocument) doc).setLeafAttributes(start, end - start, attrs);
                }
            } finally {
                editor.endEditDoc(doc);
            }
        }
        editor.dolayout();
    }

    /**
     * Puts the vertical alignment (0 top, 1 centre, 2 bottom, 3 justified) and the text
     * direction of a text box into the attributes of its section.
     */
    public static void applyTextAttributes(emo.simpletext.model.STAttrStyleManager manager, SimpleAttributeSet attrs,
                                           int alignment, int direction) {
        if (manager == null || attrs == null) {
            return;
        }
        manager.setSectionAlignType(attrs, alignment);
        manager.setTextDirection(attrs, direction);
    }

    /**
     * The font name shown for a character: the complex-script name for a complex-script
     * character, the Asian name for a far-east character (farEast makes the characters that are
     * Asian only under an east-Asian hint count as Asian), else the Latin name. A missing
     * complex or Asian name falls back to the Latin one.
     */
    public static String getFontNameForChar(Document2 doc, char c, short[] charAttrs, short[] paraAttrs, boolean farEast,
                                            String latinName, String asiaName, String complexName) {
        if (emo.commonkit.font.FontNameUtil.isComplexScript(c)) {
            return complexName != null ? complexName : latinName;
        }
        if (emo.commonkit.font.FontNameUtil.isAsianChar(c, farEast)) {
            return asiaName != null ? asiaName : latinName;
        }
        return latinName;
    }

    /**
     * Tells the views of the word that the attributes of length characters from pos changed,
     * as setLeafAttributes does (an attribute change event), so that they are laid out again.
     */
    public static void updateRange(STWord word, long pos, long length) {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc == null || length <= 0) {
            return;
        }
        doc.fireChangedUpdate(new emo.simpletext.model.ChangeEvent(doc, pos, length, 4, 65536));
    }

    /**
     * Refreshes a sheet object whose text was laid out again (after undo/redo of a paste) and
     * repaints the sheet views that show it.
     */
    public static void refreshView(emo.editor.control.EditableObject obj, emo.ss.autoshape.control.SheetMediator mediator) {
        if (obj != null) {
            obj.refresh();
        }
        if (mediator != null) {
            mediator.invalidateViews();
        }
    }

    /**
     * Sets the paragraph direction (attribute -8: 0 left to right, 1 right to left) of the
     * paragraphs of every range in the count/slot/pairs layout ({count, 0, start, end, ...}),
     * as WordControlAdapter.setParagraphAttributes applies a paragraph attribute.
     */
    public static void setParagraphDirection(Document2 doc, long[] ranges, boolean leftToRight) {
        if (doc == null || ranges == null || ranges.length < 2 * ranges[0] + 2
                || doc.getAttributeStyleManager() == null) {
            return;
        }
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        doc.getAttributeStyleManager().setDirection(attrs, leftToRight ? 0 : 1);
        for (int i = (int) ranges[0]; i > 0; i--) {
            long start = ranges[i * 2];
            doc.setParagraphAttributes(start, Math.max(1, ranges[i * 2 + 1] - start), attrs);
        }
    }
}
