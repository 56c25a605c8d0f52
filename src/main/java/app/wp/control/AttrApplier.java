package app.wp.control;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.STWord;

/**
 * Static helpers the word controls use when they apply attributes: the bounds of the paragraph
 * and of the area around an offset.
 */
public class AttrApplier {

    /**
     * Set after an automatic change (auto-format, auto-correct) was made as one compound edit:
     * the next backspace undoes that edit instead of deleting a character, and clears the flag.
     */
    public static boolean undoOnBackSpace;

    private AttrApplier() {
    }

    /**
     * Releases the static state kept between documents (WordProcessor calls it on close, next to
     * ControlUtil.releaseStatic): the pending backspace undo belongs to the closed document.
     */
    public static void clearStatic() {
        undoOnBackSpace = false;
    }

    /**
     * After the selection was extended, attaches the caret to the view before its dot when the
     * dot is not at the start of its view (the caret control's resetBias).
     */
    public static void updateCaretState(STWord word) {
        if (word == null || !(word.getCaret() instanceof emo.simpletext.control.CaretControl)) {
            return;
        }
        emo.simpletext.control.CaretControl caret = (emo.simpletext.control.CaretControl) word.getCaret();
        caret.resetBias(caret.getDot());
    }

    /**
     * The first text offset of the paragraph holding offset, past the shapes anchored at its start
     * (see getTextStart); the paragraph start when the paragraph holds only shapes.
     */
    // choice: the "adjusted" lower end of a selection read as its paragraph's text start
    public static long adjustMinOffset(Document2 doc, long offset) {
        long start = getParagraphStart(doc, offset);
        long text = getTextStart(doc, start);
        return text < 0 ? start : text;
    }

    /** Start offset of the paragraph holding offset; offset itself when there is none. */
    public static long getParagraphStart(Document2 doc, long offset) {
        Paragraph para = doc.getParagraph(offset);
        return para == null ? offset : para.getStartOffset(doc);
    }

    /**
     * The first offset, from offset on, of the paragraph holding offset whose leaf is text and not
     * an anchored shape (the drop cap frame and other shapes sit at the paragraph start); -1 when
     * the rest of the paragraph holds only shapes. The paragraph mark does not count as text.
     */
    public static long getTextStart(Document2 doc, long offset) {
        long end = getParagraphEnd(doc, offset) - 1;
        long pos = offset;
        while (pos < end) {
            Paragraph leaf = doc.getLeaf(pos);
            if (leaf == null) {
                return -1;
            }
            if (!emo.wp.model.WpTextUtils.isAutoshapeElement(leaf, doc)) {
                return pos;
            }
            long next = doc.getLeafEndOffset(pos);
            pos = next > pos ? next : pos + 1;
        }
        return -1;
    }

    /** getTextStart in word's document. */
    public static long getTextStart(STWord word, long offset) {
        return getTextStart(word.getDocument(), offset);
    }

    /**
     * The text start (getTextStart) at or after offset, going on to the following paragraphs of the
     * area while a paragraph holds no text; -1 when none has text.
     */
    // choice: "next" read as moving on to later paragraphs of the same area when one has no text.
    public static long getNextTextStart(STWord word, long offset) {
        Document2 doc = word.getDocument();
        long areaEnd = getAreaEnd(doc, offset);
        long pos = offset;
        while (pos < areaEnd) {
            long start = getTextStart(doc, pos);
            if (start >= 0) {
                return start;
            }
            long next = getParagraphEnd(doc, pos);
            if (next <= pos) {
                break;
            }
            pos = next;
        }
        return -1;
    }

    /** End offset (exclusive) of the paragraph holding offset; offset itself when there is none. */
    public static long getParagraphEnd(Document2 doc, long offset) {
        Paragraph para = doc.getParagraph(offset);
        return para == null ? offset : para.getEndOffset(doc);
    }

    /** Start offset of the area (main text, header, text box ...) holding offset. */
    public static long getAreaStart(Document2 doc, long offset) {
        return doc.getAreaStartOffset(offset);
    }

    /** End offset of the area (main text, header, text box ...) holding offset. */
    public static long getAreaEnd(Document2 doc, long offset) {
        return doc.getAreaEndOffset(offset);
    }

    /** Start of the word (in the text's word breaks) that holds offset. */
    public static long getWordStartOffset(STWord word, long offset) {
        return emo.wp.model.WpTextUtils.getWordStart(word, offset);
    }

    /**
     * After attributes were applied: drops the input attributes held for the selection and reads
     * them again at the caret.
     */
    public static void refreshAttributes(STWord word) {
        emo.simpletext.control.InputAttributeManager manager = word.getInputAttrManager();
        if (manager != null) {
            manager.resetAttrState();
            manager.updateCurrentAttrs();
        }
    }

    /**
     * After an undo or redo: the active word's input attributes are dropped and read again at the
     * caret.
     */
    public static void refresh() {
        STWord word = emo.simpletext.control.ContentTypeUtil.getActiveWord();
        if (word != null) {
            refreshAttributes(word);
        }
    }

    /** Reads the input attributes at the caret again. */
    public static void updateInputAttributes(STWord word) {
        emo.simpletext.control.InputAttributeManager manager = word.getInputAttrManager();
        if (manager != null) {
            manager.updateCurrentAttrs();
        }
    }

    /** After an edit: the input attributes are read again and the word is redrawn. */
    public static void refreshAfterEdit(STWord word) {
        refreshAttributes(word);
        word.postInvalidate();
    }

    /**
     * Whether offset lies in the text of an object (the text box story, area 5) rather than in the
     * body of the word's document.
     */
    public static boolean isInText(STWord word, long offset) { // choice: "in text" read as the text box area, as ControlUtil.isBoxOffset tells it
        return word != null && ControlUtil.isBoxOffset(offset);
    }

    /**
     * Whether the range start..end of the word lies inside one field (the innermost field holding
     * start also holds end).
     */
    public static boolean isFieldRange(STWord word, long start, long end) {
        Document2 doc = word.getDocument();
        if (!emo.wp.funcs.FUtilities.hasField(doc)) {
            return false;
        }
        emo.wp.funcs.field.FieldHandler handler = (emo.wp.funcs.field.FieldHandler) doc.getHandler(4);
        emo.simpletext.segment.TextSegment field = handler.getInsideField(start, false);
        return field != null && end <= field.getEndOffset(doc);
    }

    /** Whether protection lets the word edit at offset. */
    public static boolean isEditAllowed(long offset, STWord word) {
        return ProtectionUtil.canEditAt(word, offset);
    }

    /**
     * The paragraph that holds offset; with nearest, an offset that no paragraph holds (the end
     * of the text) gives the paragraph before it.
     */
    public static Paragraph getParagraph(STWord word, long offset, boolean nearest) {
        Document2 doc = word.getDocument();
        Paragraph para = doc.getParagraph(offset);
        if (para == null && nearest && offset > 0) {
            para = doc.getParagraph(offset - 1);
        }
        return para;
    }

    /** Whether the document tracks changes, so caret moves reset the format-tracking state. */
    public static boolean hasTrackState(Document2 doc) {
        return doc != null && doc.isTrackRevisions();
    }

    /**
     * The length of the text in [start, end) that a tracked removal really takes out: the text
     * the current user inserted as a tracked change (revision type 1 by that author, as
     * ExportResources' tracked remove deletes it); the rest is only marked deleted and stays.
     */
    public static long getTrackLength(STWord word, long start, long end) {
        Document2 doc = word.getDocument();
        emo.simpletext.model.STAttrStyleManager manager = doc.getAttributeStyleManager();
        String author = emo.doors.settings.AppSettings.getUserName();
        long length = 0;
        emo.simpletext.model.ElementCursor cursor = doc.getLeafPath(start);
        emo.simpletext.model.ElementCursor last = cursor;
        while (cursor != null && cursor.getStartOffset() < end) {
            Paragraph leaf = cursor.getElement();
            int[] revisions = manager.getRevision(leaf.getAttributes());
            if (revisions != null) {
                for (int i = 0, n = manager.getRevisionCount(revisions); i < n; i++) {
                    if (manager.getRevisionType(revisions, i) == 1
                            && author != null && author.equals(manager.getRevisionAuthor(revisions, i))) {
                        long from = Math.max(start, leaf.getStartOffset(doc));
                        long to = Math.min(end, leaf.getEndOffset(doc));
                        if (to > from) {
                            length += to - from;
                        }
                        break;
                    }
                }
            }
            cursor = cursor.next();
            if (cursor != null) {
                last = cursor;
            }
        }
        emo.simpletext.model.ElementCursor.recycle(last);
        return length;
    }

    // ---- key handling of the document word

    /**
     * Scrolls the word up by one visible height (the thumb key) and puts the caret at the point
     * that now stands where it stood; with extend the selection grows to it. done[0] tells whether
     * the view moved. The caret's x is kept from caretRect when it is given.
     */
    public static void scrollPageUp(STWord word, com.android.a.a.ae visible, boolean[] done,
            com.android.a.a.ae caretRect, boolean extend, boolean keepCaret, int flags) {
        scrollPage(word, visible, done, caretRect, extend, keepCaret, -1);
    }

    /** As scrollPageUp, one visible height down. */
    public static void scrollPageDown(STWord word, com.android.a.a.ae visible, boolean[] done,
            com.android.a.a.ae caretRect, boolean extend, boolean keepCaret, int flags) {
        scrollPage(word, visible, done, caretRect, extend, keepCaret, 1);
    }

    private static void scrollPage(STWord word, com.android.a.a.ae visible, boolean[] done,
            com.android.a.a.ae caretRect, boolean extend, boolean keepCaret, int direction) {
        int oldY = word.getScrollY();
        int newY = Math.max(0, Math.min(oldY + direction * visible.d, word.getScrollYRange()));
        word.scrollTo(word.getScrollX(), newY);
        if (done != null && done.length > 0) {
            done[0] = newY != oldY;
        }
        if (keepCaret || word.getCaret() == null) {
            return;
        }
        float x = caretRect != null ? caretRect.a - word.getScrollX() : 0;
        float y = caretRect != null ? caretRect.b - oldY : 0;
        long offset = word.viewToModel(x, y);
        if (extend) {
            word.getCaret().moveDot(offset);
        } else {
            word.getCaret().setDot(offset, false);
        }
    }

    /** The enter key: a new paragraph replaces the selection, as one undo step. */
    public static void insertParagraph(STWord word) {
        ControlUtil.insertText("\n", word, true);
    }

    /**
     * An arrow key: left and right move the caret by one character, up and down by one line (to
     * the point one caret height above or below it). The selection collapses to the caret.
     */
    public static void moveCaretByKey(STWord word, int keyCode) {
        app.table.action.EditorControl caret = word.getCaret();
        Document2 doc = word.getDocument();
        if (caret == null || doc == null) {
            return;
        }
        long dot = caret.getDot();
        long offset = dot;
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
                offset = Math.max(getAreaStart(doc, dot), dot - 1);
                break;
            case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
                offset = Math.min(getAreaEnd(doc, dot) - 1, dot + 1);
                break;
            case android.view.KeyEvent.KEYCODE_DPAD_UP:
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN: {
                com.android.a.a.ae rect = word.getUI().modelToView(dot, caret.getBias());
                if (rect == null) {
                    return;
                }
                float y = keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP ? rect.b - 1 : rect.b + rect.d + 1;
                offset = word.getUI().viewToModel(rect.a, y, null, true);
                if (offset < 0) {
                    return;
                }
                break;
            }
            default:
                return;
        }
        caret.setDot(offset, false);
    }

    /**
     * Replaces start..end of the word's document with text (an empty text deletes the range); with
     * undoable as one undo step, with adjustDot the caret ends after the text.
     */
    public static void replaceText(String text, STWord word, boolean undoable, boolean adjustDot, long start,
            long end) {
        emo.simpletext.control.ContentTypeUtil.insertText(text, word, undoable, adjustDot, start, end, false);
    }

    /** Whether the word may enter or leave header and footer editing: only an editable word may. */
    public static boolean canEditHeaderFooter(STWord word) {
        return word != null && word.getDocument() != null && word.isEditable();
    }

    /** Whether the document may be edited at all: it is not under protection. */
    public static boolean isDocumentEditable(Document2 doc) {
        return doc != null && ProtectionUtil.getProtectMode(doc) == 0;
    }

    /** Whether the word's caret leans with italic text: not for the text of objects in a document. */
    public static boolean supportsItalicCaret(STWord word) {
        return !ControlUtil.isNonItalicType(word.getComponentType());
    }

    // ---- steps around an attribute change made by the action manager

    /** Lays the word's document out again after a format change. */
    public static void refreshLayout(STWord word) {
        ControlUtil.relayout(word);
    }

    /** Applies attrs as the paragraph attributes of the paragraph at the start of the selection. */
    public static void applyParagraphFormat(STWord word, emo.simpletext.model.SimpleAttributeSet attrs) {
        long start = Math.min(word.getSelectionStart(), word.getSelectionEnd());
        applyParagraphRange(word, start, start, attrs, true);
    }

    /**
     * Applies attrs as paragraph attributes to the paragraphs from the one holding start to the one
     * holding end; with repaint the word is redrawn afterwards.
     */
    public static void applyParagraphRange(STWord word, long start, long end,
            emo.simpletext.model.SimpleAttributeSet attrs, boolean repaint) {
        Document2 doc = word.getDocument();
        if (!(doc instanceof emo.wp.model.WPDocument) || attrs == null || end < start) {
            return;
        }
        long from = getParagraphStart(doc, start);
        long to = getParagraphEnd(doc, end > start ? end - 1 : end);
        if (to > from) {
            ((emo.wp.model.WPDocument) doc).setParagraphAttributes(from, to - from, attrs);
        }
        if (repaint) {
            refreshAfterEdit(word);
        }
    }

    /** Whether the document holds any table. */
    public static boolean hasTables(Document2 doc) {
        java.util.List<?> tables = doc == null ? null : doc.getTableList();
        return tables != null && !tables.isEmpty();
    }

    /**
     * Whether the span from start to end covers the whole paragraph holding start: it begins at
     * the paragraph start and reaches its last character (the paragraph mark may be left out).
     */
    public static boolean coversParagraph(STWord word, long start, long end) {
        Document2 doc = word.getDocument();
        Paragraph para = doc.getParagraph(start);
        if (para == null) {
            return false;
        }
        return start <= para.getStartOffset(doc) && end >= para.getEndOffset(doc) - 1;
    }

    /**
     * The line pitch of a document grid that sets none, in points: 312 twentieths (15.6 pt), the
     * pitch the document readers take when a grid omits it.
     */
    public static float getDefaultLineSpan(Document2 doc) {
        return 312 / 20.0F;
    }

    // ---- more names the callers use

    /** End offset of the area (0 main text, 1 and 2 headers and footers, 5 text boxes) of the document. */
    public static long getEndOffset(Document2 doc, int area) {
        return doc.getAreaEndOffset((long) area << 60);
    }

    /** Whether protection keeps the document from being edited. */
    public static boolean isProtected(Document2 doc) {
        return !isDocumentEditable(doc);
    }

    /** Before the status update of an attribute action: the views hold their events. */
    public static void beginApply(STWord word) {
        word.stopViewEvent();
    }

    /** After the status update of an attribute action: the views take their events again. */
    public static void endApply(STWord word) {
        word.startViewEvent();
    }

    /** Replaces the selection with text (ControlUtil.insertText). */
    public static void insertText(String text, STWord word, boolean undoable, boolean adjustDot) {
        ControlUtil.insertText(text, word, undoable, adjustDot);
    }

    /** Replaces start..end with the composing text of the input method. */
    public static void applyComposing(String text, STWord word, boolean undoable, boolean adjustDot, long start,
            long end, boolean last) {
        emo.simpletext.control.ContentTypeUtil.insertText(text, word, undoable, adjustDot, start, end, last);
    }

    /** Selects from mark to offset, the caret at offset. */
    public static void extendSelection(STWord word, long mark, long offset, boolean back) {
        ControlUtil.setSelection(word, mark, offset, false);
    }

    /** Whether a text object (text box, shape text) of the word is being edited in it. */
    public static boolean isEditing(STWord word) {
        return ControlUtil.hasActiveSubWord(word);
    }

    /**
     * Scrolls the word so that the point x, y of its view (a drag position) comes into sight; the
     * point is taken into the word's content by its scroll offsets.
     */
    public static void scrollTo(STWord word, int x, int y) {
        word.scrollRectToVisible(new com.android.a.a.ae(x + word.getScrollX(), y + word.getScrollY(), 1, 1));
    }

    /** Scrolls the word so that the place of the model offset (the caret after a change) comes into sight. */
    public static void scrollTo(STWord word, long offset) {
        word.scrollRectToVisible(word.modelToView(offset, false));
    }

    /**
     * Sets the text direction of the cells of the word's active table that range covers
     * (TableActionManager.setTableDirection).
     */
    public static void setTextDirectInTable(STWord word, long[] range, int direct) {
        // choice: the table is the word's active table (as TableControl.deleteRows finds it)
        app.table.model.TableModel table = word.getFTState() == null ? null : word.getFTState().getActiveTable();
        if (table != null && word.getTableManager() != null) {
            word.getTableManager().getTableActionManager().setTableDirection(word, table, range, (byte) direct);
        }
    }

    /**
     * The attributes just set (font size, caps ...) are laid over the input attributes at the
     * caret, so that text typed next takes them; without attrs the input attributes are only read
     * again at the caret (updateInputAttributes).
     */
    public static void updateCurrentAttributes(STWord word, emo.simpletext.model.SimpleAttributeSet attrs) {
        if (attrs == null) {
            updateInputAttributes(word);
            return;
        }
        emo.simpletext.control.InputAttributeManager manager = word.getInputAttrManager();
        if (manager == null) {
            return;
        }
        emo.doc.model.AttributeSet2 current = manager.getCurrentAttrs();
        emo.simpletext.model.SimpleAttributeSet merged = current == null
                ? new emo.simpletext.model.SimpleAttributeSet()
                : new emo.simpletext.model.SimpleAttributeSet(current, word.getDocument());
        emo.simpletext.model.AttributeUtils.mergeAttributes(merged, attrs);
        manager.setCurrentAttrs(merged);
    }

    /**
     * Selects the word under the touch point of event (the select-word button of the copy/paste
     * menu, after the event was dispatched to the mouse manager), with the bias of the mouse
     * info as SelectionMouseController's double-click word selection takes it.
     */
    public static void selectWord(STWord word, android.view.MotionEvent event) {
        long offset = word.viewToModel(event.getX(), event.getY());
        // A point outside the text (-1) selects nothing.
        if (offset < 0) {
            return;
        }
        word.getCaret().selectWord(offset, word.getMouseManager().getMouseInfo().getMVInfo().getBias());
    }

    /**
     * Prepares the layout before the views at offset are looked up (CaretRepaintListener,
     * "准备布局"): the page view of the word (root type 10) lays its pages out until offset is on
     * a laid-out page; without wait it only restarts its layout timer
     * (DocumentView.ensureLayoutForOffset).
     */
    public static void prepareOffset(STWord word, long offset, boolean wait) {
        emo.wp.layout.DocumentView root = WordViewUtil.getDocumentView(word);
        if (root != null) {
            root.ensureLayoutForOffset(offset, wait);
        }
    }

    /**
     * Whether the table handler of the word takes the touch: a table selection or table text
     * editing is active in its table state, the test WPTouchController's onTouchUpEvent and
     * onTableTouch make before they pass a touch to the same handler.
     */
    public static boolean isHandled(STWord word) {
        return word.getFTState() != null
                && (word.getFTState().isSelectionActive() || word.getFTState().isTextEditing());
    }

    /**
     * Puts symbol in place of the one-character marker at offset (the check-box markers
     * CopyPasteMenu compares one character at the caret with), as one undo step when undoable;
     * the caret stays at the marker.
     */
    public static void replaceSymbol(STWord word, String symbol, long offset, boolean undoable) {
        replaceText(symbol, word, undoable, false, offset, offset + 1);
    }
}
