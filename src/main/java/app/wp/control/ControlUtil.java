package app.wp.control;

import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;

/**
 * Static helpers of the word controls. A model offset carries its area in the top bits: area i
 * starts at offset i << 60 (0 the main text, 1 and 2 headers and footers, 5 text boxes).
 */
public class ControlUtil {

    private ControlUtil() {
    }

    /** The area index of a model offset, offset >> 60. */
    public static int getAreaType(long offset) {
        return (int) (offset >> 60);
    }

    /**
     * Repaints the part of the word's view that shows [start, start + length): the box of the two
     * end positions when they lie on one line, the whole view else.
     */
    public static void refreshRange(STWord word, long start, long length) {
        com.android.a.a.ae from = word.modelToView(start, false);
        com.android.a.a.ae to = word.modelToView(start + length, false);
        if (from == null || to == null || from.b != to.b) {
            word.repaint();
            return;
        }
        word.repaint(from.union(to));
    }

    /** The index of the paragraph style of para (its -307 entry, as the style manager reads it). */
    public static int getStyleIndex(emo.doc.model.Document2 doc, emo.doc.model.Paragraph para) {
        return doc.getAttributeStyleManager().getBasedStyle(para.getAttributes());
    }

    /** Whether the offset lies in the text box area (5). */
    public static boolean isBoxOffset(long offset) {
        return getAreaType(offset) == 5;
    }

    /** The main-document word of the word that has the input focus, or null. */
    public static STWord getMainWord() {
        STWord word = ContentTypeUtil.getActiveWord();
        return word == null ? null : ContentTypeUtil.getMainWord(word);
    }

    /**
     * Replaces the word's selection with text, as one undo step when undoable; with adjustDot the
     * caret ends after the text, else at the start of the selection.
     */
    public static void insertText(String text, STWord word, boolean undoable, boolean adjustDot) {
        if (word == null) {
            return;
        }
        long start = word.getSelectionStart();
        long end = word.getSelectionEnd();
        ContentTypeUtil.insertText(text, word, undoable, adjustDot, Math.min(start, end),
                Math.max(start, end), false);
    }

    public static void insertText(String text, STWord word, boolean undoable) {
        insertText(text, word, undoable, true);
    }

    /** Inserts text over the selection without an undo step of its own (the caller makes it). */
    public static void insertText(String text, STWord word) {
        insertText(text, word, false, true);
    }

    /** Whether the word's selection is empty (start equals end). */
    public static boolean hasNoSelection(STWord word) {
        return word.getSelectionStart() == word.getSelectionEnd();
    }

    /** The shared Chinese word segmenter, made on first use by emo.commonkit.segment.Segmenter. */
    public static emo.commonkit.segment2.Segmenter segmenter;

    // ---- component types, under the names the callers use

    public static boolean isShapeType(int type) {
        return ContentTypeUtil.isShapeType(type);
    }

    public static boolean isTextType(int type) {
        return ContentTypeUtil.isTextType(type);
    }

    public static boolean isTextComponent(int type) {
        return ContentTypeUtil.isWPType(type);
    }

    public static boolean isPresentationType(int type) {
        return ContentTypeUtil.isPresentationType(type);
    }

    /** Whether the offset lies in area 5, where comment (and text box) texts are; callers tell comments by object type 23. */
    public static boolean isInComment(int componentType, long offset) {
        return isBoxOffset(offset);
    }

    // ---- selection

    /** Selects [start, end] in the word (the caret at end). */
    public static void setSelection(STWord word, long start, long end, boolean scroll) {
        word.getCaret().setDot(start, false);
        if (end != start) {
            word.getCaret().moveDot(end);
        }
    }

    /** The document offset that the object is anchored at. */
    public static long getObjectOffset(STWord word, emo.editor.control.EditableObject obj) {
        return emo.wp.funcs.wpshape.WPShapeUtil.getShapeOffset(word.getDocument(), obj);
    }

    public static long getEditObjectOffset(STWord word, emo.editor.control.EditableObject obj) {
        return getObjectOffset(word, obj);
    }

    // ---- selected objects

    /** Whether any of the objects is a text box. */
    public static boolean containsTextObjects(emo.editor.control.EditableObject[] objs) {
        if (objs == null) {
            return false;
        }
        for (emo.editor.control.EditableObject o : objs) {
            if (o != null && o.isTextBox()) {
                return true;
            }
        }
        return false;
    }

    // ---- views, sections and ranges of a word

    /** Whether the word shows its document in the page view (view type 0). */
    public static boolean isPageMode(STWord word) {
        return word != null && word.getViewType() == 0;
    }

    /** Whether the word is in ink marking, where the pen draws on it (STWord.isInkMark). */
    public static boolean isPenMode(STWord word) {
        return word != null && word.isInkMark();
    }

    /** Whether a text object (text box, shape text) of the word is being edited in it. */
    public static boolean hasActiveSubWord(STWord word) {
        return word != null && word.getTextObject() != null;
    }

    /** Component types of the body of a word processor's document views. */
    public static boolean isBodyComponent(int type) {
        return ContentTypeUtil.isWPType(type);
    }

    /** The section element that holds the start of the word's selection. */
    public static emo.doc.model.Paragraph getCurrentSection(STWord word) {
        return getSectionElement(word, word.getSelectionStart());
    }

    /** The section element that holds offset in the word's document. */
    public static emo.doc.model.Paragraph getSectionElement(STWord word, long offset) {
        return word.getDocument().getSection(offset);
    }

    /** The end of the story (area) of the word's document that holds offset. */
    public static long getEndOffset(STWord word, long offset) {
        return word.getDocument().getAreaEndOffset(offset);
    }

    /** Whether protection keeps the range start..end of the word from being edited. */
    public static boolean isRangeLocked(STWord word, long start, long end) {
        long from = Math.min(start, end);
        return !ProtectionUtil.canEditSpan(word, from, Math.abs(end - start));
    }

    /** The start offset of the table cell that holds offset; offset itself when it lies in no cell. */
    public static long getCellStartOffset(STWord word, long offset) {
        emo.doc.model.Document2 doc = word.getDocument();
        app.table.model.TableModel table = emo.interfacekit.table.TableUtils.getTableContaining(offset, doc);
        app.table.model.ElementContainer cell = table == null ? null : table.getCell(offset, doc);
        return cell == null ? offset : cell.getStartOffset();
    }

    /** The lowest anchor offset of the objects in the document, or -1 when none is anchored. */
    public static long getObjectsOffset(emo.doc.model.Document2 doc, emo.editor.control.EditableObject[] objs) {
        long offset = -1L;
        if (objs == null) {
            return offset;
        }
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] == null) {
                continue;
            }
            long anchor = emo.wp.funcs.wpshape.WPShapeUtil.getShapeOffset(doc, objs[i]);
            if (anchor >= 0 && (offset < 0 || anchor < offset)) {
                offset = anchor;
            }
        }
        return offset;
    }

    /** Sets the paper of a section's attributes to width by height (ContentTypeUtil.applySectionSize). */
    public static void setSectionSize(emo.simpletext.model.STAttrStyleManager asm,
            emo.simpletext.model.SimpleAttributeSet attrs, float width, float height) {
        ContentTypeUtil.applySectionSize(asm, attrs, width, height);
    }

    /**
     * Sets the paper of the text range (a text box's content) to width by height and its margins
     * to the given ones (size in view units at zoom 1, margins in points); the range's other paper settings stay.
     */
    public static void setRangeSize(emo.doc.model.Document2 doc, emo.doc.model.Paragraph range, float width,
            float height, float marginTop, float marginLeft, float marginBottom, float marginRight) {
        if (!(doc instanceof emo.simpletext.model.STDocument) || range == null
                || doc.getAttributeStyleManager() == null) {
            return;
        }
        emo.simpletext.model.STAttrStyleManager asm = doc.getAttributeStyleManager();
        emo.simpletext.model.SimpleAttributeSet attrs = new emo.simpletext.model.SimpleAttributeSet();
        asm.setSectionPaper(attrs, asm.getSectionPaper(range.getAttributes()));
        ContentTypeUtil.applySectionSize(asm, attrs, width, height);
        short[] margin = asm.getSectionMargin(range.getAttributes());
        margin = margin == null ? new short[0] : margin.clone();
        // Margins are kept in hundredths of a point: top -47, bottom -46, left -45, right -44.
        margin = emo.simpletext.model.AttributeUtils.setAttr(margin, -47, Math.round(marginTop * 100F));
        margin = emo.simpletext.model.AttributeUtils.setAttr(margin, -46, Math.round(marginBottom * 100F));
        margin = emo.simpletext.model.AttributeUtils.setAttr(margin, -45, Math.round(marginLeft * 100F));
        margin = emo.simpletext.model.AttributeUtils.setAttr(margin, -44, Math.round(marginRight * 100F));
        asm.setSectionMargin(attrs, margin);
        long start = range.getStartOffset(doc);
        ((emo.simpletext.model.STDocument) doc).hsetSectionAttributes(start, range.getEndOffset(doc) - start, attrs);
    }

    /** Deletes backward from the caret of the word, as the backspace key does (the selection, or the character before the caret). */
    public static void deleteWord(STWord word) {
        new emo.simpletext.control.TextKeyAction(word).backSpace(word);
    }

    /** Whether the ruler is shown (the document option AppSettings.isShowRuler). */
    public static boolean isRulerEnabled() {
        return emo.doors.settings.AppSettings.isShowRuler();
    }

    /** The word view that has the input focus (ContentTypeUtil.getActiveWord), or null. */
    public static STWord getCurrentView() {
        return ContentTypeUtil.getActiveWord();
    }

    /** Start of the laid-out line of the word that holds offset. */
    public static long getLineStartOffset(STWord word, long offset) {
        return emo.simpletext.layout.TextLayoutUtil.getLineStart(word, offset, false);
    }

    /** End of the word (in the text's word breaks) that starts at or holds offset. */
    public static long getWordEndOffset(STWord word, long offset) {
        return emo.wp.model.WpTextUtils.getWordEnd(word, offset);
    }

    /** The style manager of the document of the mediator's word; null without a word or document. */
    public static emo.simpletext.model.STAttrStyleManager getStyleManager(emo.editor.control.EditorController mediator) {
        STWord word = mediator == null ? null : mediator.getWord();
        emo.doc.model.Document2 doc = word == null ? null : word.getDocument();
        return doc == null ? null : doc.getAttributeStyleManager();
    }

    /** Whether offset..offset+length of the word lies in a form field (text, check box or drop-down). */
    public static boolean isInFormField(STWord word, long offset, long length) {
        return emo.wp.funcs.formField.FormFieldUtility.hasFormField(word, offset, offset + length);
    }

    // ---- exception ranges of a protected document (protect bookmarks, type 7, that users may edit)

    /**
     * Whether point lies in an exception range that the current user may edit. With atEnd the
     * end of the range counts as inside.
     */
    public static boolean isExceptionPosition(emo.doc.model.Document2 doc, long point, boolean atEnd) {
        emo.wp.funcs.bookmark.Bookmark bookmark = getExceptionBookmark(doc, point);
        if (bookmark == null) {
            return false;
        }
        return atEnd || point < bookmark.getEndPosition(doc);
    }

    /** Whether start..start+length lies in one exception range that the current user may edit. */
    public static boolean isExceptionRange(emo.doc.model.Document2 doc, long start, long length) {
        emo.wp.funcs.bookmark.Bookmark bookmark = getExceptionBookmark(doc, start);
        return bookmark != null && start + length <= bookmark.getEndPosition(doc);
    }

    /** Whether the word may edit offset..offset+length of its document as an exception range. */
    public static boolean canEditExceptionRange(STWord word, long offset, long length) {
        return isExceptionRange(word.getDocument(), offset, length);
    }

    private static emo.wp.funcs.bookmark.Bookmark getExceptionBookmark(emo.doc.model.Document2 doc, long point) {
        if (doc == null || !emo.wp.funcs.FUtilities.existHandler(0, doc)) {
            return null;
        }
        emo.wp.funcs.bookmark.Bookmark bookmark =
                ((emo.wp.funcs.bookmark.BookmarkHandler) doc.getHandler(0)).getBookmark(point, 7);
        if (bookmark == null || point < bookmark.getStartPosition(doc)
                || !ProtectionUtil.canUserEditBookmark(doc, bookmark)) {
            return null;
        }
        return bookmark;
    }

    /** After an edit: the input attributes are read again and the word is redrawn. */
    public static void refreshAfterEdit(STWord word) {
        AttrApplier.refreshAfterEdit(word);
    }

    /**
     * The width and height of the page (section paper) that holds offset, in view units at
     * zoom 1; with contentOnly the section's margins are taken off.
     */
    public static float[] getPageSize(STWord word, long offset, boolean contentOnly) {
        emo.doc.model.Document2 doc = word.getDocument();
        emo.simpletext.model.STAttrStyleManager asm = doc.getAttributeStyleManager();
        emo.doc.model.Paragraph section = doc.getSection(offset);
        emo.doc.model.AttributeSet2 attrs = section == null ? null : section.getAttributes();
        short[] paper = attrs == null ? new short[0] : asm.getSectionPaper(attrs);
        float width = asm.getPaperWidth(paper);
        float height = asm.getPaperHeight(paper);
        if (contentOnly && attrs != null) {
            short[] margin = asm.getSectionMargin(attrs);
            width -= asm.getLeftMargin(margin) + asm.getRightMargin(margin);
            height -= asm.getAboveMargin(margin) + asm.getBelowMargin(margin);
        }
        return new float[] { emo.simpletext.control.FontSizeUtil.scaleUp(width),
                emo.simpletext.control.FontSizeUtil.scaleUp(height) };
    }

    /** Component types whose caret is never slanted: the text of objects anchored in a document. */
    public static boolean isNonItalicType(int type) {
        return ContentTypeUtil.isShapeType(type);
    }

    /**
     * Sets the measurement unit of the application (0 inches, 1 centimetres, ...), which rulers
     * and dialogs show lengths in (MeasureUtil reads it as the current unit).
     */
    public static void setMeasurement(int unit) {
        app.doors.DocumentRegistry.setSheetObject(0, 5, 7, Integer.valueOf(unit));
    }

    // ---- component kinds under the names the controls use

    /** Text shown inside an object of another view (shape and slide text). */
    public static boolean isSpecialType(int type) {
        return ContentTypeUtil.isEmbeddedType(type);
    }

    /** Component types whose caret is not moved below a top inset: all but the document views. */
    public static boolean skipsTopInset(int type) {
        return !ContentTypeUtil.isWPType(type);
    }

    /** Text boxes and shape text anchored in a document (types 6 and 7). */
    public static boolean isWPShape(int type) {
        return ContentTypeUtil.isTextBox(type);
    }

    /** Text boxes and shape text (types 6 and 7), whose caret moves inside the frame. */
    public static boolean isTextBoxComponent(int type) {
        return ContentTypeUtil.isTextBox(type);
    }

    /** Table and frame text inside a document (types 15 to 18). */
    public static boolean isTableOrWPPop(int type) {
        return type >= 15 && type <= 18;
    }

    /** Types whose selection change repaints the whole view: text inside objects. */
    public static boolean needsFullRepaint(int type) {
        return ContentTypeUtil.isEmbeddedType(type);
    }

    /** Types edited inside a selected object, whose object selection is dropped first. */
    public static boolean shouldDeselect(int type) {
        return ContentTypeUtil.isShapeType(type);
    }

    /** The word processor's document views, whose text can be edited in place. */
    public static boolean isEditableComponent(int type) {
        return ContentTypeUtil.isWPType(type);
    }

    /** Whether the word shows its document in the draft (normal) view. */
    public static boolean isDraftView(STWord word) {
        return word != null && word.isNormalView();
    }

    /** The model offset at point (view coordinates of the word). */
    public static long getOffsetAt(STWord word, com.android.a.a.ac point) {
        return word.viewToModel(point.x, point.y);
    }

    /** Whether the character at offset is blank: a space, a tab or a paragraph or line break. */
    public static boolean isBlankAt(STWord word, long offset) {
        emo.doc.model.Document2 doc = word.getDocument();
        if (doc == null || offset < 0) {
            return true;
        }
        char c = doc.getChar(offset);
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\u3000';
    }

    /** Whether the word may edit at offset as part of an exception range (see isExceptionPosition). */
    public static boolean canEditExceptionPosition(STWord word, long offset, boolean atEnd) {
        return isExceptionPosition(word.getDocument(), offset, atEnd);
    }

    /** A document word (page view) that shows doc. */
    public static STWord createEditor(emo.doc.model.Document2 doc) {
        return new EWord(doc, doc.getContentType());
    }

    /** Lays the word's whole document out again. */
    public static void relayout(STWord word) {
        emo.wp.layout.ViewUtil.relayoutRoot(word);
        word.repaint();
    }

    /** Drops the static state kept between documents (the shared word segmenter). */
    public static void releaseStatic() {
        segmenter = null;
    }

    /**
     * The font attributes the given ones share: a copy of the first in which every value that
     * another one differs in is cleared (FormatAttributes.mergeFrom); null when none is given.
     */
    public static app.ui.widget.FormatAttributes mergeFontAttributes(app.ui.widget.FormatAttributes[] attrs) {
        app.ui.widget.FormatAttributes result = null;
        if (attrs == null) {
            return null;
        }
        for (app.ui.widget.FormatAttributes attr : attrs) {
            if (attr == null) {
                continue;
            }
            if (result == null) {
                result = (app.ui.widget.FormatAttributes) attr.clone();
            } else {
                result.mergeFrom(attr);
            }
        }
        return result;
    }

    /** After a drag changed the selection, the word's select-text status follows it (getSelectTextStatus). */
    public static void updateAfterSelection(STWord word) {
        word.setSelectTextStatus(getSelectTextStatus(word));
    }

    /** Whether the word's selection holds text (its start and end differ). */
    public static boolean getSelectTextStatus(STWord word) {
        return word.getSelectionStart() != word.getSelectionEnd();
    }

    /** Where the caret goes in the document word when editing of the object's text ends: its anchor. */
    public static long getExitCaretPosition(STWord word, emo.editor.control.EditableObject object) {
        return object == null ? -1L : getObjectOffset(word, object);
    }

    /** A word of component type type that edits the text kept in the sheet record. */
    public static STWord createEditor(app.doors.DoorsRecord sheet, int type) {
        return new EWord(new emo.wp.model.WPDocument(sheet, type), type);
    }

    /** The word that edits text boxes and shape text (component type 7) kept in the sheet record. */
    public static STWord createDefaultEditor(app.doors.DoorsRecord sheet) {
        return createEditor(sheet, 7);
    }

    // ---- more names the callers use for the helpers above

    /** Whether the offset lies in the text box area (5); the component type does not matter. */
    public static boolean isInTextBox(int componentType, long offset) {
        return isBoxOffset(offset);
    }

    public static boolean isInObject(int componentType, long offset) {
        return isBoxOffset(offset);
    }

    public static boolean isComponentOffset(int componentType, long offset) {
        return isBoxOffset(offset);
    }

    public static boolean isTextComponentType(int type) {
        return ContentTypeUtil.isWPType(type);
    }

    /** Word processor component types (the document views), which these features serve. */
    public static boolean isSupported(int type) {
        return ContentTypeUtil.isWPType(type);
    }

    public static boolean isFormatType(int type) {
        return ContentTypeUtil.isWPType(type);
    }

    public static boolean isSupportedContentType(int type) {
        return ContentTypeUtil.isWPType(type);
    }

    public static boolean supportsSelectionStyle(int type) {
        return ContentTypeUtil.isWPType(type);
    }

    /** Slide texts of the presentation, whose sheet is a PresentationModel. */
    public static boolean isEditingType(int type) {
        return ContentTypeUtil.isPresentationType(type);
    }

    /** Text boxes and shape text, which are drawn as objects. */
    public static boolean isDrawingType(int type) {
        return ContentTypeUtil.isShapeType(type);
    }

    /** The main document (page view). */
    public static boolean isPageComponentType(int type) {
        return ContentTypeUtil.isMainDocument(type);
    }

    /**
     * Content that is shown but not edited: the read view (4). LinkUpdateTask turns automatic
     * link refresh off for it.
     */
    public static boolean isStaticContentType(int type) {
        return !ContentTypeUtil.isEditableType(type); // choice: the one non-editable type (isEditableType), the read view
    }

    /** The lowest anchor offset of the objects (getObjectsOffset). */
    public static long getObjectOffset(emo.doc.model.Document2 doc, emo.editor.control.EditableObject[] objs) {
        return getObjectsOffset(doc, objs);
    }

    /** Puts the caret at offset (an area start) with the given back bias. */
    public static void moveCaretToArea(STWord word, long offset, boolean back) {
        word.getCaret().setDot(offset, back);
    }

    /** The selection as {start, end}, start the lower. */
    public static long[] getSelectionRange(STWord word) {
        long start = word.getSelectionStart();
        long end = word.getSelectionEnd();
        return new long[] {Math.min(start, end), Math.max(start, end)};
    }

    /** Whether the caret may stand at offset in the word. */
    public static boolean canMoveCaretTo(STWord word, long offset) {
        return offset >= 0 && word.isLegalDot(offset, false);
    }

    /** The model offset at point; offset, where the press was, is kept when nothing is hit. */
    public static long getOffsetAtPoint(STWord word, long offset, com.android.a.a.ac point) {
        long hit = point == null ? -1L : getOffsetAt(word, point);
        return hit < 0 ? offset : hit;
    }

    /** Start offset of the area (main text, header, text box ...) of the word's document holding offset. */
    public static long getAreaStart(STWord word, long offset) {
        return word.getDocument().getAreaStartOffset(offset);
    }

    /** Whether protection keeps the word from editing at offset. */
    public static boolean isProtected(STWord word, long offset) {
        return !ProtectionUtil.canEditAt(word, offset);
    }

    /** Whether the two references name the same object. */
    public static boolean isSameObject(emo.editor.control.EditableObject a, emo.editor.control.EditableObject b) {
        return a == b;
    }

    /** Whether offset is the last character (the paragraph mark) of its paragraph. */
    public static boolean isAtParagraphEnd(STWord word, long offset, boolean markOnly) {
        emo.doc.model.Document2 doc = word.getDocument();
        emo.doc.model.Paragraph para = doc.getParagraph(offset);
        return para != null && offset == para.getEndOffset(doc) - 1;
    }

    /** Whether start..end is the paragraph mark of the paragraph holding start. */
    public static boolean isParagraphEnd(STWord word, long start, long end) {
        return end == start + 1 && isAtParagraphEnd(word, start, true);
    }

    /** A copy of the attributes of the leaf (character run), for a later insertion. */
    public static emo.simpletext.model.SimpleAttributeSet copyLeafAttributes(emo.wp.model.WPDocument doc,
            emo.doc.model.Paragraph leaf) {
        return leaf == null ? new emo.simpletext.model.SimpleAttributeSet() : copyAttributes(doc, leaf.getAttributes());
    }

    /** A copy of the attributes, for a later insertion into the document. */
    public static emo.simpletext.model.SimpleAttributeSet copyAttributes(emo.wp.model.WPDocument doc,
            emo.doc.model.AttributeSet2 attrs) {
        return attrs == null ? new emo.simpletext.model.SimpleAttributeSet()
                : new emo.simpletext.model.SimpleAttributeSet(attrs, doc);
    }

    /**
     * The attributes for a field's new code text: a copy of attrs (the old code's leaf attributes,
     * so the new code keeps its formatting) marked as field text and hidden as field code, as
     * TOCHandler.getCodeAttr marks a code.
     */
    public static emo.simpletext.model.SimpleAttributeSet getFieldCodeAttr(emo.doc.model.Document2 doc,
            emo.doc.model.AttributeSet2 attrs) {
        emo.simpletext.model.SimpleAttributeSet attr = attrs == null ? new emo.simpletext.model.SimpleAttributeSet()
                : new emo.simpletext.model.SimpleAttributeSet(attrs, doc);
        doc.getAttributeStyleManager().setIsField(attr, true);
        doc.getAttributeStyleManager().setFieldHidden(attr, true);
        return attr;
    }

    /** Lays the word's document out again after the section at offset changed. */
    public static void relayoutFrom(STWord word, long offset) {
        relayout(word);
    }

    /** After the list numbering changed: the input attributes are read again and the word redrawn. */
    public static void refreshList(STWord word) {
        AttrApplier.refreshAfterEdit(word);
    }

    /** After an action: the input attributes are read again and the word redrawn. */
    public static void refreshControl(STWord word) {
        AttrApplier.refreshAfterEdit(word);
    }

    public static void refreshState(STWord word) {
        AttrApplier.refreshAfterEdit(word);
    }

    /**
     * After an object was removed without an edit: the word's input attributes are read again at
     * the caret and the word redrawn, as refreshState.
     */
    public static void clearWordState(STWord word) {
        if (word != null) {
            refreshState(word);
        }
    }

    public static void updateView(STWord word) {
        if (word != null) {
            AttrApplier.refreshAfterEdit(word);
        }
    }

    /** The font attributes both share (mergeFontAttributes). */
    public static app.ui.widget.FormatAttributes combineFontAttributes(app.ui.widget.FormatAttributes a,
            app.ui.widget.FormatAttributes b) {
        return mergeFontAttributes(new app.ui.widget.FormatAttributes[] {a, b});
    }

    /** The object whose text the word edits now, or null. */
    public static emo.editor.control.EditableObject getCurrentEditObject(STWord word) {
        app.table.action.TextEditor editor = word == null ? null : word.getTextObject();
        return editor == null ? null : editor.getSolidObject();
    }

    /**
     * The start of the run of comment-counted characters (see ActionManager.isCommentIgnoreChar)
     * that holds offset, looking left no further than the paragraph start; -1 when the character at
     * offset is not counted.
     */
    public static long findCommentStart(STWord word, long offset) {
        emo.doc.model.Document2 doc = word.getDocument();
        emo.doc.model.Paragraph para = doc.getParagraph(offset);
        if (para == null || ActionManager.isCommentIgnoreChar(doc.getChar(offset))) {
            return -1;
        }
        long paraStart = para.getStartOffset(doc);
        long start = offset;
        while (start > paraStart && !ActionManager.isCommentIgnoreChar(doc.getChar(start - 1))) {
            start--;
        }
        return start;
    }

    /**
     * The end (exclusive) of the run of comment-counted characters that holds offset, looking right
     * no further than the paragraph mark; -1 when the character at offset is not counted.
     */
    public static long findCommentEnd(STWord word, long offset) {
        emo.doc.model.Document2 doc = word.getDocument();
        emo.doc.model.Paragraph para = doc.getParagraph(offset);
        if (para == null || ActionManager.isCommentIgnoreChar(doc.getChar(offset))) {
            return -1;
        }
        long paraEnd = para.getEndOffset(doc) - 1;
        long end = offset;
        while (end < paraEnd && !ActionManager.isCommentIgnoreChar(doc.getChar(end))) {
            end++;
        }
        return end;
    }

    /** Whether the word's caret is locked (setLocked suspends it), so views do not move it. */
    public static boolean isCaretLocked(STWord word) {
        return word.getCaret() != null && word.getCaret().isSuspended();
    }

    /** The font name shown for the character c (ContentTypeUtil.getFontNameForChar). */
    public static String getFontNameForChar(emo.doc.model.Document2 doc, char c, short[] charAttrs, short[] paraAttrs,
            boolean farEast, String latinName, String asiaName, String complexName) {
        return ContentTypeUtil.getFontNameForChar(doc, c, charAttrs, paraAttrs, farEast, latinName, asiaName,
                complexName);
    }

    /**
     * Whether the characters are only blanks and paragraph or line marks, which a font check of a
     * selection skips; false for null or no characters.
     */
    public static boolean isSkippableText(char[] chars) {
        if (chars == null || chars.length == 0) {
            return false;
        }
        for (char c : chars) {
            // choice: blanks, tabs and the control marks (paragraph, line, page breaks) count as skippable
            if (!Character.isWhitespace(c) && !Character.isISOControl(c)) {
                return false;
            }
        }
        return true;
    }

    /** The word that edits the notes text (component type 10) kept in the sheet record. */
    public static STWord createWord(app.doors.DoorsRecord sheet) {
        // choice: type 10, the type PresentationView asks getTextEditor for its notes pane
        return createEditor(sheet, 10);
    }

    /**
     * Sets the font size (points; the Latin and the complex-script size) of the characters of the
     * selection ranges ({count, 0, start, end, ...} as setLeafAttributes takes them).
     */
    public static void scaleFontSize(STWord word, long[] section, double size) {
        emo.simpletext.model.STAttrStyleManager sm = word.getDocument().getAttributeStyleManager();
        emo.simpletext.model.SimpleAttributeSet attrs = new emo.simpletext.model.SimpleAttributeSet();
        sm.setFontSize(attrs, (float) size);
        sm.setFontSizeComplexText(attrs, (float) size);
        word.getActionManager().setLeafAttributes(word, section, attrs, true);
    }

    /**
     * Moves the editing of the word into the area of start (header and footer editing is on in
     * the header and footer area and off elsewhere) and selects start..end there.
     */
    public static void changeEditArea(STWord word, long start, long end, boolean scroll) {
        word.setHFEditing(getAreaType(start) == 1 || getAreaType(start) == 2);
        setSelection(word, start, end, scroll);
    }

    /**
     * Handles the release of a press at offset that needs more than moving the caret (a press
     * on an anchored object selects it; ContentTypeUtil.handleClick). True when it was handled.
     */
    public static boolean handleRelease(STWord word, long offset, com.android.a.a.ac point, int clickCount,
            boolean bias) {
        // choice: a release is handled as a click without the shift key
        return ContentTypeUtil.handleClick(word, offset, point, clickCount, false, bias);
    }

    /** Puts the caret back at position with the selection anchored at mark (mark..position). */
    public static void restoreCaret(STWord word, long position, long mark) {
        setSelection(word, mark, position, true);
    }

    /**
     * The offset of the solid object (shape, text box) of the word at point, -1 when there is
     * none (MVInfo.hitTestOffset then hit-tests the text).
     */
    public static long getSolidObjectOffset(STWord word, com.android.a.a.ac point) {
        emo.editor.control.EditableObject obj = emo.wp.funcs.wpshape.WPShapeUtil.getSolidObjectByPoint(word, point);
        return obj == null ? -1L : getObjectOffset(word, obj);
    }

    /** Has the views of the word lay out start..end again (ContentTypeUtil.updateRange). */
    public static void fireLayoutEvent(STWord word, long start, long end) {
        ContentTypeUtil.updateRange(word, start, end - start);
    }

    /**
     * Applies the style called name to the word's selection as one undo step named label: a
     * paragraph style (types 1 and 3 of the style manager) to the paragraphs of the selection, at
     * least the caret's paragraph; a character style (types 0 and 2) to the selected text. A name
     * the document does not hold changes nothing. The step goes to undoManager unless the word's
     * undo is paused.
     */
    public static void applyStyle(STWord word, String name, emo.doc.model.UndoManager undoManager, String label) {
        emo.doc.model.Document2 doc = word.getDocument();
        emo.simpletext.model.STAttrStyleManager asm = doc.getAttributeStyleManager();
        int index = asm.getStyleIndex1(name);
        if (index < 0) {
            return;
        }
        long start = Math.min(word.getSelectionStart(), word.getSelectionEnd());
        long end = Math.max(word.getSelectionStart(), word.getSelectionEnd());
        word.initActiveCompoundEdit();
        int type = asm.getStyleType(index);
        if (type == 1 || type == 3) {
            doc.setParagraphStyle(start, Math.max(1L, end - start), index);
        } else {
            doc.setLeafStyle(start, end - start, index);
        }
        if (undoManager != null && !word.isPauseUndo()) {
            undoManager.fireUndoActionName(label);
        }
    }

    /**
     * Whether the text at offset, the hit offset of point, carries a hyperlink: the hyperlink
     * handler (18) finds one at that offset, the test ActionManager.openWpHyperlink makes for a
     * touch. A negative offset (no hit) is on no hyperlink.
     */
    public static boolean isOnHyperlink(STWord word, long offset, com.android.a.a.ac point) {
        emo.doc.model.Document2 doc = word.getDocument();
        if (doc == null || offset < 0 || point == null) {
            return false;
        }
        return ((emo.wp.funcs.hyperlink.HyperlinkHandler) doc.getHandler(18)).hasHyperlink(offset, offset);
    }

    /**
     * Whether the text at offset, the hit offset of point, lies in a cross-reference field: the
     * innermost field there is one of the three kinds CrossRefHandler.insertRef inserts (70
     * NoteRef, 71 PageRef, 73 Ref). A negative offset (no hit) is in no field.
     */
    public static boolean isOnCrossReference(STWord word, long offset, com.android.a.a.ac point) {
        emo.doc.model.Document2 doc = word.getDocument();
        if (doc == null || offset < 0 || point == null || !doc.existHandler(4)) {
            return false;
        }
        emo.simpletext.segment.TextSegment field = ((emo.wp.funcs.field.FieldHandler) doc.getHandler(4)).getInsideField(offset, false);
        if (field == null) {
            return false;
        }
        int id = emo.wp.funcs.field.FieldHandler.getFieldID(field);
        return id == 70 || id == 71 || id == 73;
    }

    /**
     * Paints the format the format brush copied onto the ranges ({count, 0, start, end, ...}; the
     * selection when null): the character attributes the word info holds as its default style
     * (TableHelper.updateWordInfo stores the copied leaf attributes there) on the text, and its
     * secondary style, the copied paragraph style when whole paragraphs were copied, on the
     * paragraphs. A collapsed range is widened to the word around it, as the presentation's paste
     * of the text style does (PAction, action 86). Protection may refuse the paste; with check it
     * says so. The changes are collected into the edit returned (null when nothing is pasted), as
     * PModelUtil.removeOutlineBody collects its own; the caller files it.
     */
    public static emo.doors.undo.Edit pasteFormat(STWord word, long[] ranges, boolean check) {
        emo.simpletext.control.WordLayoutContext info = word.getWordInfo();
        emo.simpletext.model.SimpleAttributeSet leafStyle = info == null ? null : info.getDefaultStyle();
        emo.simpletext.model.SimpleAttributeSet paraStyle = info == null ? null : info.getSecondaryStyle();
        if (leafStyle == null && paraStyle == null) {
            return null;
        }
        // choice: check is the prompt flag of the protection check, as barFormatBrush makes it before copying
        if (!ProtectionUtil.checkEditPermission(word, check)) {
            return null;
        }
        if (ranges == null || ranges.length < 4 || ranges[0] <= 0) {
            long start = word.getSelectionStart();
            long end = word.getSelectionEnd();
            ranges = new long[] {1L, 0L, Math.min(start, end), Math.max(start, end)};
        }
        long[] section = ranges.clone();
        for (int i = 1; i <= section[0] && i * 2 + 1 < section.length; i++) {
            if (section[i * 2] == section[i * 2 + 1]) {
                section[i * 2] = emo.wp.model.WpTextUtils.getWordStart(word, section[i * 2]);
                section[i * 2 + 1] = emo.wp.model.WpTextUtils.getWordEnd(word, section[i * 2 + 1]);
            }
        }
        emo.doc.model.UndoManager undoManager = word.getUndoManager();
        undoManager.startCollectEdit(2);
        if (leafStyle != null) {
            word.getActionManager().setLeafAttributes(word, section, leafStyle, false);
        }
        if (paraStyle != null) {
            word.getActionManager().setParagraphAttributes(word, section, paraStyle);
        }
        return undoManager.endCollectEdit(2);
    }

    /**
     * After the first comment of a main document was inserted: the balloon area is sized to the
     * comments (CommentHandler.sizeComment, which the zoom and the comment view read as the width
     * added to the pages) and the document is restyled so that its pages are laid out again with
     * the area, as WPShapeView does when it shows comments on a document without balloon width.
     * The width is kept at zoom 1 (ZoomHandler adds it to the unzoomed paper width), so zoom only
     * tells the view's scale at the call.
     */
    public static void layoutCommentArea(STWord word, emo.editor.control.EditableObject comment, double zoom) {
        emo.doc.model.Document2 doc = word.getDocument();
        if (doc == null || comment == null || !doc.existHandler(3)) {
            return;
        }
        emo.wp.funcs.comment.CommentHandler handler = (emo.wp.funcs.comment.CommentHandler) doc.getHandler(3);
        handler.sizeComment(WordViewUtil.getDocumentView(word));
        doc.styleChanged(0L, doc.getAreaEndOffset(0L));
        word.repaint();
    }

    /**
     * At the end of an edit session (WordViewUtil): gives the caret back the position state
     * (getEditState, the getPositionState byte) saved when the session began, while the caret
     * still stands at offset, the place that state belongs to.
     */
    public static void restoreEditState(STWord word, long state, long offset) {
        app.table.action.EditorControl caret = word.getCaret();
        if (caret != null && caret.getDot() == offset) {
            caret.setState((byte) state);
        }
    }

    /**
     * Whether the range between the two offsets lies in the text of one shape: both ends are in
     * the text box area (5) and the text box holding the one holds the other too
     * (TextUtils2.findTextObject, which follows linked text boxes to the one holding the offset).
     */
    public static boolean isInsideShapeRange(STWord word, long start, long end) {
        if (!isBoxOffset(start) || !isBoxOffset(end)) {
            return false;
        }
        app.doors.DoorsRecord sheet = word.getDocument().getAuxSheet();
        if (sheet == null) {
            return false;
        }
        emo.editor.control.EditableObject first = emo.layout.TextUtils2.findTextObject(sheet, Math.min(start, end));
        return first != null && first == emo.layout.TextUtils2.findTextObject(sheet, Math.max(start, end));
    }
}
