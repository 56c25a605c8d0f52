/*
 * Lists a word processor's editing commands as one call each, most of them taking the STWord they
 * act on as the first argument. The commands cover clipboard, undo and redo, character and
 * paragraph formatting, lists and indents, track changes, comments, fields, hyperlinks, outline
 * levels and the FT table operations. Many settings are passed as a plain Object, so the runtime
 * type a call expects is fixed by the implementation and not by these signatures. actionBegin and
 * actionEnd form a named pair that take the same word and state number, and only actionBegin
 * returns a result.
 */
package app.table.action;

import android.view.MotionEvent;
import android.view.View;

import emo.doors.undo.Edit;
import emo.style.TableDefaults;
import app.ui.widget.BookmarkInfo;
import emo.simpletext.control.STWord;
import emo.simpletext.segment.TextSegment;
import emo.system.link.ClipItem;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.book.model.SheetObject;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;

/**
 * Extends Disposable, so every handler also has dispose.
 */
public interface WordActionHandler extends Disposable {

    void formatAdjustWidth(STWord word, Object dmis, boolean isReset);

    void editCopy(STWord word);

    void formatTextDirect(STWord word, int direction, EditableObject obj);

    /**
     * Unlike formatTextDirect, this takes an array of objects and an isTable flag, and it returns
     * an Edit to the caller.
     */
    Edit formatTextDirectForSolidObjectLink(STWord word, int direction, EditableObject[] obj, boolean isTable);

    void barMoveUp(STWord word);

    void barMoveDown(STWord word);

    void formatDropCap(STWord word, Object parent);

    /**
     * Works on the offset range startOffset..endOffset and reports a boolean result.
     */
    boolean changeOptionField(STWord word, long startOffset, long endOffset);

    void formatFont(STWord word, EditorController control, Object font);

    void editSelectedPaste(STWord word, EditorController control, Object type);

    void formatPara(STWord word, EditorController control, Object para);

    void tableProtity(STWord word, Object value);

    void rejustRowHeight(STWord word, RowElement row, float hei);

    /**
     * All the given cells get one shared deltaWidth, unlike rejustTableSize, which takes a width
     * per column in colWidths.
     */
    void rejustCellsWidth(STWord word, TableModel tm, ElementContainer[] cells, float deltaWidth, boolean leftAlign, boolean widthFlag);

    void rejustColumnWidth(STWord word, ElementContainer cell, float width, boolean connect, boolean removeSpace);

    /**
     * colWidths and rowHeights cover the whole table, next to a start height and an end height.
     */
    void rejustTableSize(STWord word, float startHeight, float endHeight, float[] colWidths, float[] rowHeights, TableModel table);

    boolean openWpHyperlink(STWord word, MotionEvent event);

    void showReviewStat(STWord word, int offset);

    void formatLinkRange(STWord word, Object range);

    /**
     * This delete overload takes a ctrl flag; the overload further down takes only the positions.
     */
    void delete(STWord word, long[] offsets, boolean ctrl);

    void formatList(STWord word, Object list);

    void changeListLevel(STWord word, long[] offsets, byte l);

    void increaseIndent(STWord word, long[] offsets, boolean isList, boolean undoable);

    void reduceIndent(STWord word, long[] offsets, boolean isList, boolean undoable);

    void showLevel(STWord word, int l);

    void formatChangeCase(int type, STWord word, EditorController control);

    void fileMargine(STWord word, Object values);

    void formatTab(STWord word, Object values);

    void setLeafAttributes(STWord word, long[] offsets, AttributeSet2 attr, boolean temp);

    /**
     * The two barUnderLine overloads differ only in the last argument: a boolean temp here, an int
     * in the next.
     */
    void barUnderLine(STWord word, int pattern, com.android.a.a.g color, boolean temp);

    void barUnderLine(STWord word, int pattern, com.android.a.a.g color, int appia);

    void barBold(STWord word, boolean temp);

    void barItalic(STWord word, boolean temp);

    void setFontEffect(STWord word, int effect, boolean temp);

    void editClearContent(STWord word);

    void editClearTableContent(STWord word);

    void editClearFormat(STWord word);

    void barSortFTTable(STWord word, boolean alnum);

    void barAlignment(STWord word, int aligntyle);

    void barFontSize(STWord word, String size);

    void setParagraphAttributes(STWord word, long[] offsets, AttributeSet2 attr);

    void barZoom(STWord word, Object ratio);

    void barZoomOrder(STWord word, int order);

    void barChangeFontSize(STWord word, boolean temp);

    void barChangeFontSizeByList(STWord word, boolean temp);

    void barLineSpace(STWord word, int lineSpacing);

    void barFontName(STWord word, Object font);

    void barFontColor(STWord word, com.android.a.a.g color);

    /**
     * The int overload pastes by type, while the next overload pastes a given ClipItem at explicit
     * offsets.
     */
    void editPaste(STWord word, int type);

    void editPaste(STWord word, ClipItem item, long[] offsets);

    void insertXE(STWord word, Object obj);

    /**
     * Chooses the header or footer by an int type, while the later overload takes a boolean
     * isHeader.
     */
    void viewPageHeaderAndFooter(STWord word, int type);

    /**
     * Undo by type; a separate overload without the int exists further down.
     */
    void editUndo(STWord word, int type);

    void barPromote(STWord word);

    void barDeomote(STWord word);

    void promoteDeomote(STWord word, boolean promote);

    void barExpandAll(STWord word);

    void barCollapseAll(STWord word);

    /**
     * A later overload of barTrackChange adds a temp flag.
     */
    void barTrackChange(STWord word);

    void barRefuseTrack(STWord word);

    /**
     * A later overload accepts only the changes in startOffset..endOffset.
     */
    void barAcceptTrack(STWord word);

    void barRefuseAll(STWord word);

    void barAcceptAll(STWord word);

    void barFormatBrush(STWord word, int type);

    void editCut(STWord word);

    void insertNumMode(STWord word, Object obj);

    void insertChart(STWord word, int[] parm);

    void insertHyperlink(STWord word, Object obj);

    SheetObject insertSSTable(STWord word, Object obj);

    void insertDateAndTime(STWord word, Object obj);

    void barHFInsertPageNumber(STWord word);

    void barInsertSymbol(STWord word, String symbolName);

    void replaceWordOrSentence(STWord word, String type, int caption);

    void barHighLight(STWord word, com.android.a.a.g color, boolean temp);

    void editHyperlink(STWord word);

    void removeHyperlink(STWord word);

    void formatColumnBreak(STWord word, Object obj);

    void formatWatermark(STWord word, Object obj);

    void formatBackground(STWord word, Object obj);

    void tableToText(STWord word, Object obj);

    void formatBoderAndShading(STWord word, Object obj);

    void barNextComment(STWord word);

    void barForwardComment(STWord word);

    void barDeleteComment(STWord word);

    void barEditComment(STWord word);

    void setExpandCollapse(STWord word, long[] offsets, boolean temp);

    void barCollapse(STWord word);

    void barExpand(STWord word);

    void formatCircledChar(STWord word, Object obj);

    void insertCaption(STWord word, Object obj);

    void insertBreakSign(STWord word, Object obj);

    /**
     * The three barPaste calls take an int offset and length, not the long offsets used elsewhere.
     */
    void barPasteGoal(STWord word, int offset, int len);

    void barPasteText(STWord word, int offset, int len);

    void barPasteFountain(STWord word, int offset, int len);

    void insertBookmarkForFormField(STWord word, BookmarkInfo info);

    void delete(STWord word, long[] pos);

    void switchView(STWord word, int type);

    void barFactualPage(STWord word, boolean showRulers);

    void contentManager(STWord word, String url_path);

    void viewPageHeaderAndFooter(STWord word, boolean isHeader);

    void editLink(STWord word);

    void formatLeftRight(STWord word, boolean temp);

    void openHyperlink(STWord word);

    boolean openPGHyperlink(STWord word);

    void barShowEditSign(STWord word, boolean temp);

    void jumpToNote(STWord word, boolean temp);

    void editSelectAll(STWord word);

    void editRedo(STWord word);

    void editUndo(STWord word);

    void editPasteReference(STWord word, Object obj);

    void clearFontFormat(STWord word, long[] offsets);

    void clearParagraphFormat(STWord word, long[] offsets);

    /**
     * The new table's settings come as TableDefaults, and the selected flag is passed with them.
     */
    void insertFTTable(STWord word, TableDefaults defaults, boolean selected);

    void removeFTTable(STWord word);

    void selectFTTable(STWord word, int scrollOffset);

    void titleRepeatForFT(STWord word);

    void splitFTTable(STWord word, boolean splitGroup);

    void removeFTCell(STWord word, boolean moveCellToLeft);

    void mergeFTCell(STWord word);

    void removeFTColumn(STWord word);

    void removeFTRow(STWord word);

    void splitFTCell(STWord word, int cols, int rows, boolean moveCellToLeft);

    void insertFTCell(STWord word, boolean moveCellToLeft);

    void insertFTColumn(STWord word, boolean moveCellToLeft);

    void insertFTRow(STWord word, boolean moveCellToLeft);

    void barTrackChange(STWord word, boolean temp);

    void barAcceptTrack(STWord word, long startOffset, long endOffset);

    /**
     * The only command here without an STWord: it works on an Android View, an array of editable
     * objects, an attribute set and an index.
     */
    void setSelectTextObject(View o, EditableObject[] sts, AttributeSet2 elasts, int index);

    /**
     * Returns the TextSegment created for the field at offset with length len.
     */
    TextSegment insertField(STWord word, long offset, long len, int type, String fieldName, boolean model);

    void lockFields(STWord word, long startOffset, long endOffset, boolean lock);

    void unlinkFields(STWord word, long startOffset, long endOffset);

    /**
     * Returns a boolean for the given state; actionEnd takes the same word and state.
     */
    boolean actionBegin(STWord word, int state);

    void actionEnd(STWord word, int state);

    /**
     * Returns the EditorController of the given word.
     */
    EditorController getMeditor(STWord word);
}
