/*
 * Reorders the selected part of a word-processing document, either whole paragraphs or the fields
 * within a single row, by one or more text or numeric keys. The public sort entry hands an options
 * list to canSort, which unpacks it into shared fields, builds the key table and tracks key
 * offsets through the document's stored positions. It also clamps bookmarks and comments, pauses
 * spell checking, and then runs the inherited sort. The reset override moves text, field by field
 * through sortByRow or as paragraph ranges through cutpaste. After sorting, canSort releases every
 * tracked position, restores the checker and fires one change event for the range.
 */
package emo.wp.funcs.sort;

import emo.editor.control.EditableObject;
import app.table.action.DocumentChecker;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.RowSorter;
import app.doors.Disposable;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.section.SectionAttrHelper;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.OffsetTable;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public class TextSort extends RowSorter implements Disposable {

    /**
     * Editor view that supplies the document and the caret used to reselect the sorted range.
     */
    private STWord word;
    /**
     * start and end are the selection bounds; dealStart is where moved text begins, which is the
     * second paragraph's start when a header paragraph is kept in place.
     */
    private long start, dealStart, end;
    private Document2 doc;
    private boolean hasHeader, isSortByRow;
    /**
     * Number of paragraphs in the selection, derived as a quarter of textVec's size because each
     * paragraph takes four entries.
     */
    private int paraCount;
    private ArrayList<Object> textVec;
    private ArrayList<ArrayList<String>> fieldVec; //行或段的域块,域的实际内容
    private ArrayList<ArrayList<String>> fieldVecShow;//行或段的域块,域的显示内容
    /**
     * Row mode only: for each field, its absolute start offset in [0] and its length in [1].
     */
    private long fieldSL[][];

    /**
     * Stored-position id that follows the selection end as text is removed and pasted.
     */
    private int endPostionID;
    /**
     * Row mode ids in a fixed layout: index 2*r is the start of field r and 2*r+1 its end, which
     * is how sortByRow finds a field after earlier moves.
     */
    private ArrayList<Integer> rowSortPostionID;

    /**
     * Ascending flag per key; only asc[0] picks the move order in reset.
     */
    private boolean[] asc;
    /**
     * Flat pairs per paragraph: offs[2*j] is the start of paragraph j and offs[2*j+1] its length.
     */
    private ArrayList<Long> offs;

    /**
     * Reads val as: 0 options, 1 paragraph texts, 6 actual field strings, 7 paragraph offsets, 8
     * displayed field strings. Returns false without touching the document when the options are
     * missing or only one paragraph is chosen for paragraph sorting.
     */
    private boolean canSort(STWord word, ArrayList<Object> val) {
        TextSortData para = (TextSortData) val.get(0);
        if (para == null) {
            return false;
        }
        isSortByRow = para.isShortByRow();
        textVec = (ArrayList<Object>) val.get(1);
        paraCount = textVec.size() / 4;
        hasHeader = para.hasHeader();
        // Paragraph sorting needs at least two paragraphs, so this case stops with a message
        // before any edit.
        if (paraCount == 1 && !para.isShortByRow()) {
            MessageDialog.showOnUiThread("c11050");
            return false;
        }
        this.word = word;
        doc = word.getDocument();
        start = word.getSelectionStart();
        end = word.getSelectionEnd();
        fieldVec = (ArrayList<ArrayList<String>>) val.get(6);
        fieldVecShow = (ArrayList<ArrayList<String>>) val.get(8);
        // Field lists alternate separator and field text, so half the first row's list is its
        // field count.
        int fieldCount = fieldVec.get(0).size() / 2;
        offs = (ArrayList<Long>) val.get(7);
        // With a header, offs[2] is the second paragraph's start, so the first paragraph stays
        // where it is.
        dealStart = hasHeader ? offs.get(2) : start;
        boolean insertFlag = false;
        // When the end lies in a table, a newline is inserted just before it and removed again
        // after sorting; insertFlag and endPostionID locate it once offsets have shifted.
        if (TableUtils.findTableAtOffset(end, doc) != null) {
            doc.insertString(end - 1, "\n", null, false);
            insertFlag = true;
        }
        endPostionID = ((WPDocument) doc).getPM2().storeValue(end, true);
        int[] selType = para.getIndex();
        asc = para.getAsc();
        int[] type = para.getType();
        boolean isMatchCase = para.isMatchCase();
        // The event is built from the pre-sort range and fired only after all edits are done.
        ChangeEvent evt = new ChangeEvent(doc, dealStart, end - dealStart, 1, 0);
        // A key type of 0 marks a text comparison; the other types are handled as numbers by
        // getValue.
        boolean isTextVec[] = new boolean[type.length];
        for (int i = 0; i < type.length; i++) {
            isTextVec[i] = type[i] == 0;
        }
        Object value[][];
        int sort_to_last = 0;
        // Marks a paragraph sort that runs to the document end, which enables the revision cleanup
        // after sorting.
        if (!isSortByRow && end == doc.getLength(end)) {
            sort_to_last = 1;
        }
        int[] index;
        // Field starts are chained from lengths: each next start is this start plus this length
        // plus the following separator. Example: start 100, fields of length 3 and 5 with a
        // one-char separator give [100,3] and [104,5], and ids are stored for 100, 103, 104 and
        // 109.
        if (isSortByRow) {//按行排序
            ArrayList<String> rowVec = fieldVec.get(0);
            fieldSL = new long[fieldCount][2];
            fieldSL[0][0] = start;
            rowSortPostionID = new ArrayList<Integer>();
            rowSortPostionID.add(((WPDocument) doc).getPM2().storeValue(fieldSL[0][0], true));
            for (int i = 0; i < fieldCount; i++) {
                fieldSL[i][1] = rowVec.get(2 * i + 1).length();
                rowSortPostionID.add(((WPDocument) doc).getPM2().storeValue(fieldSL[i][0] + fieldSL[i][1], true));
                if (i + 1 < fieldCount) {
                    fieldSL[i + 1][0] = fieldSL[i][1] + fieldSL[i][0] + rowVec.get(2 * i + 2).length();
                    rowSortPostionID.add(((WPDocument) doc).getPM2().storeValue(fieldSL[i + 1][0], true));
                }
            }
            ArrayList<String> rowVecShow = fieldVecShow.get(0);
            // Row mode has one key per field, built from its displayed text with the first key
            // type.
            value = new Object[fieldCount][1];
            for (int i = 0; i < fieldCount; i++) {
                value[i][0] = getValue(rowVecShow.get(i), type[0]);
            }
            index = new int[fieldCount];
            for (int i = 0; i < fieldCount; i++) {
                index[i] = i;
            }
        } else {
            // One row of keys per non-header paragraph, with one column per selected key.
            value = new Object[paraCount - (hasHeader ? 1 : 0)][selType.length];
            if (selType[0] == 0) {//按段排序
                StringBuffer stb = null;
                for (int i = hasHeader ? 1 : 0; i < paraCount; i++) {
                    String str = (String) textVec.get(i * 4);
                    // A null fourth entry means the plain paragraph text is the key, minus one
                    // trailing break character. Otherwise the key is rebuilt from displayed field
                    // values joined by their actual separators.
                    if (((ArrayList) textVec.get(i * 4 + 3)) == null) {
                        int len = str.length();
                        // A last paragraph that is empty or holds only its mark cancels the
                        // end-of-document cleanup.
                        if (i == paraCount - 1 && len <= 1) {
                            sort_to_last = 0;
                        }
                        if (len > 0) {
                            int lastIndex = len - 1;
                            char last = str.charAt(lastIndex);
                            if (last == '\r' || last == '\n' || last == 12) {
                                str = str.substring(0, lastIndex);
                            }
                        }
                    } else {
                        if (stb == null) {
                            stb = new StringBuffer();
                        } else {
                            stb.delete(0, stb.length());
                        }
                        ArrayList<String> featureVec = fieldVec.get(i);
                        ArrayList<String> featureVecShow = fieldVecShow.get(i);
                        int count = featureVecShow.size();
                        stb.append(featureVecShow.get(0));
                        for (int j = 1; j < count; j++) {
                            stb.append(featureVec.get(2 * j)).append(featureVecShow.get(j));
                        }
                        str = stb.toString();
                    }
                    value[i - (hasHeader ? 1 : 0)][0] = getValue(str, type[0]);
                }
            } else {//按域排序
                // Selected field numbers are 1-based; a paragraph with fewer fields than a
                // selected number keeps a null key for it.
                for (int i = (hasHeader ? 1 : 0); i < paraCount; i++) {
                    ArrayList<String> ary = fieldVecShow.get(i);
                    int count = ary.size();
                    if (count >= selType[0]) {
                        value[i - (hasHeader ? 1 : 0)][0] = getValue(ary.get(selType[0] - 1), type[0]);
                    }
                    for (int j = 1; j < selType.length; j++) {
                        if (count >= selType[j]) {
                            value[i - (hasHeader ? 1 : 0)][j] = getValue(ary.get(selType[j] - 1), type[j]);
                        }
                    }
                }
            }
            // Identity order, which the inherited sort permutes.
            index = new int[paraCount - (hasHeader ? 1 : 0)];
            for (int i = 0; i < paraCount - (hasHeader ? 1 : 0); i++) {
                index[i] = i;
            }
        }
        changeBookmarkCommentBeforeSort(doc, dealStart, end);
        // Each id in the range is recorded as its paragraph plus an offset within that paragraph,
        // so it can still be found after paragraphs move and then be removed.
        OffsetTable pm = (OffsetTable) doc.getPM();
        int ids[] = pm.collectIds(dealStart, end - dealStart);
        Paragraph[] paras = new Paragraph[ids.length];
        long offsets[] = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            long off = pm.getOffsetOfId(ids[i]);
            paras[i] = doc.getParagraph(off);
            offsets[i] = off - paras[i].getStartOffset(doc);
        }

        DocumentChecker checker = word.getChecker();

        //排序前 暂时关掉拼写检错
        if (checker != null && checker instanceof EngSpGmChecker) {
            ((EngSpGmChecker) checker).suspendCheck();
            SectionAttrHelper.clearAuxArray(doc, dealStart, 1);// 先清除
        }

        sort(value, index, asc, isTextVec, null, -1, isMatchCase);
        // When the sorted text ended at the document end but no longer does, revision type 17 is
        // stripped from the paragraph now at end.
        if (sort_to_last == 1 && end < doc.getLength(end)) {
            AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
            int[] revisions = asm.getRevision(doc.getParagraph(end).getAttributes());
            if (revisions != null) {
                int index2 = ((WPDocument) doc).getRevisionHandler().findRevision(revisions, 17);
                if (index2 != -1) {
                    SimpleAttributeSet set = new SimpleAttributeSet();
                    revisions = asm.removeRevisionAt(revisions, index2);
                    asm.setRevision(set, revisions);
                    ((WPDocument) doc).applyParagraphAttributesRange(end, 1, set);
                }
            }
        }
        // Offsets are recomputed from each recorded paragraph's current start, because the text
        // has been moved.
        for (int i = 0; i < ids.length; i++) {
            long off = paras[i].getStartOffset(doc) + offsets[i];
            pm.removeId(ids[i], off);
        }
        // Deletes the temporary newline, which sits just before the tracked end.
        if (insertFlag) {
            long off = ((WPDocument) doc).getPM2().getValue(endPostionID);
            doc.remove(off - 1, 1);
        }
        ((WPDocument) doc).getPM2().removeValue(endPostionID);
        // Every row-mode stored position is released so none outlives this sort.
        if (rowSortPostionID != null) {
            int n = rowSortPostionID.size();
            for (int i = 0; i < n; i++) {
                int postionID = rowSortPostionID.get(i);
                ((WPDocument) doc).getPM2().removeValue(postionID);
            }
        }
        if (checker != null && checker instanceof EngSpGmChecker) {
            EngSpGmChecker sgmChecker = (EngSpGmChecker) checker;
            sgmChecker.setSpGmCheckerFlag(true);
            sgmChecker.resetChecker();
        }
        ((WPDocument) doc).fireInsertUpdate(evt);
        return true;
    }

    // 排序前把跨越行或段边界的书签、批注的结尾收回到边界处
    private void changeBookmarkCommentBeforeSort(Document2 doc, long from, long to) {
        Bookmark[] bookmarks = ((BookmarkHandler) doc.getHandler(0)).getAllBookmarks(from, to);
        if (bookmarks != null) {
            if (isSortByRow) {
                for (int i = 0; i < bookmarks.length; i++) {
                    Bookmark bookmark = bookmarks[i];
                    long bmStart = bookmark.getStart(doc);
                    long bmEnd = bookmark.getEnd(doc);
                    if (bmStart != bmEnd) {
                        for (int j = 0; j < fieldSL.length; j++) {
                            if (bmStart < fieldSL[j][0] && j == 0) {
                                bookmark.setEnd(fieldSL[j][0], doc);
                                break;
                            }
                            if (bmStart <= fieldSL[j][0] + fieldSL[j][1] && bmEnd > fieldSL[j][0] + fieldSL[j][1]) {
                                bookmark.setEnd(fieldSL[j][0] + fieldSL[j][1], doc);
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < bookmarks.length; i++) {
                    Bookmark bookmark = bookmarks[i];
                    long bmStart = bookmark.getStart(doc);
                    long bmEnd = bookmark.getEnd(doc);
                    if (bmStart != bmEnd) {
                        // The paragraph loop starts at index 0, so a header paragraph is also a
                        // boundary.
                        for (int j = 0; j < paraCount; j++) {
                            long paraStart = offs.get(2 * j);
                            long paraEnd = offs.get(2 * j + 1) + paraStart;
                            if (bmStart < paraStart && j == 0) {
                                bookmark.setEnd(paraStart, doc);
                                break;
                            }
                            if (bmStart <= paraEnd && bmEnd > paraEnd) {
                                bookmark.setEnd(paraEnd, doc);
                                break;
                            }
                        }
                    }
                }
            }
        }
        EditableObject[] comments = ((CommentHandler) doc.getHandler(3)).getWordComments(from, to);
        if (comments != null) {
            if (isSortByRow) {
                for (int i = 0; i < comments.length; i++) {
                    // Comment bounds are stored position ids, so the end is moved through the
                    // document rather than on the comment.
                    int startId = comments[i].getStartPosition();
                    int endId = comments[i].getEndPosition();
                    long cmStart = doc.getPosition(startId);
                    long cmEnd = doc.getPosition(endId);
                    if (cmStart != cmEnd) {
                        for (int j = 0; j < fieldSL.length; j++) {
                            if (cmStart < fieldSL[j][0] && j == 0) {
                                doc.setPosition(endId, fieldSL[j][0]);
                                break;
                            }
                            if (cmStart <= fieldSL[j][0] + fieldSL[j][1] && cmEnd > fieldSL[j][0] + fieldSL[j][1]) {
                                doc.setPosition(endId, fieldSL[j][0] + fieldSL[j][1]);
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < comments.length; i++) {
                    int startId = comments[i].getStartPosition();
                    int endId = comments[i].getEndPosition();
                    long cmStart = doc.getPosition(startId);
                    long cmEnd = doc.getPosition(endId);
                    if (cmStart != cmEnd) {
                        for (int j = 0; j < paraCount; j++) {
                            long paraStart = offs.get(2 * j);
                            long paraEnd = offs.get(2 * j + 1) + paraStart;
                            if (cmStart < paraStart && j == 0) {
                                doc.setPosition(endId, paraStart);
                                break;
                            }
                            if (cmStart <= paraEnd && cmEnd > paraEnd) {
                                // Comment ends stop one character before the paragraph end,
                                // whereas bookmark ends stop on it.
                                doc.setPosition(endId, paraEnd - 1);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void reset(int[] index, int[] ischanged, Edit edit) {
        //通过给定的旧的下标和对应的最新的下标，重新将整行及其属性拷贝到数组、移动到相应的为位置。
        if (isSortByRow) {
            int n = ischanged.length;
            // Ascending order walks from the last position back to the first, descending from the
            // first forward; entries whose field is already in place are skipped.
            if (asc[0]) {
                for (int i = n - 1; i >= 0; i--) {
                    if (ischanged[i] == ischanged[index[i]]) {
                        continue;
                    }
                    sortByRow(ischanged[i], ischanged[index[i]]);
                }
            } else {
                for (int i = 0; i < n; i++) {
                    if (ischanged[i] == ischanged[index[i]]) {
                        continue;
                    }
                    sortByRow(ischanged[i], ischanged[index[i]]);
                }
            }
            // With tracked revisions the deleted text stays, so when the end has shifted, the
            // selection is reset from start to the tracked end while the caret is locked.
            if (doc.isTrackRevisions()) {
                long off = ((WPDocument) doc).getPM2().getValue(endPostionID);
                if (end != off) {
                    word.getCaret().setLocked(true);
                    word.getCaret().setPosition(start);
                    word.getCaret().setMark(off);
                    word.getCaret().setLocked(false);
                }
            }
            return;
        }
        // Start and end offsets of each non-header paragraph, indexed the same way as the sort
        // keys.
        long[][] offsetAry = new long[paraCount - (hasHeader ? 1 : 0)][2];
        for (int i = hasHeader ? 1 : 0; i < paraCount; i++) {
            offsetAry[i - (hasHeader ? 1 : 0)][0] = offs.get(2 * i);
            offsetAry[i - (hasHeader ? 1 : 0)][1] = offsetAry[i - (hasHeader ? 1 : 0)][0] + offs.get(2 * i + 1);
        }
        ArrayList<Long> list = new ArrayList<Long>();
        int len = ischanged.length;
        list.add(offsetAry[index[0]][0]);
        list.add(offsetAry[index[0]][1]);
        // Source ranges in new order, merging runs of originally adjacent paragraphs. Example:
        // order [2,0,1] gives paragraph 2's range, then paragraph 0's start with paragraph 1's
        // end.
        for (int i = 1; i < len; i++) {
            if (index[i] == index[i - 1] + 1) {
                list.set(list.size() - 1, offsetAry[index[i]][1]);
            } else {
                list.add(offsetAry[index[i]][0]);
                list.add(offsetAry[index[i]][1]);
            }
        }
        long range[] = new long[list.size()];
        for (int i = 0; i < list.size() / 2; i++) {
            range[2 * i] = list.get(2 * i);
            range[2 * i + 1] = list.get(2 * i + 1);
        }
        // Clip that holds the copied ranges between the remove and the paste; it is cleared once
        // the paste is done.
        ClipItem locked = new ClipItem();
        try {
            ((WPDocument) doc).setLocked(true); // choice: setLockedUpdates/setSuspendUpdate read as WPDocument.setLocked/setSuspendedFlag
            cutpaste((WPDocument) doc, range, locked);
        } finally {
            ((WPDocument) doc).setLocked(false);
        }

        locked.clearAll();
    }

    /**
     * Copies the ranges in their new order, removes the old text from dealStart to end, and pastes
     * the copy. When the remove has to leave the final paragraph mark, the surplus mark is removed
     * after the paste and the selection is fixed up.
     */
    public void cutpaste(WPDocument doc, long range[], ClipItem locked) {//剪切粘贴
        doc.setSuspendedFlag(true);
        doc.copy(range, locked);
        // This local start is dealStart; this.start, the selection start, is used only for
        // reselection.
        long start = dealStart;
        long protect = end - start;
        long type = WpTextUtils.getAreaMask(start);
        long startArea = doc.getIterator(start).getAreaStartOffset(doc, start);
        long endArea = doc.getIterator(start).getAreaEndOffset(doc, start);
        boolean isStatue = false;
        // 是否少删了末尾的段落标记
        boolean trimEnd = false;
        // For these area masks, the removal is shortened by one when it would reach the area's end
        // or span the whole area.
        if (type == 0
                || type == 5764607523034234880L) {
            isStatue = true;
            if (protect <= 0 || end == endArea || protect >= endArea - startArea) {
                protect -= 1;
                trimEnd = true;
            }
        } else if (type == 1152921504606846976L
                || type == 2305843009213693952L) {
            isStatue = false;
            // For these area masks, the removal is shortened when start and end lie in different
            // note areas.
            if (WpTextUtils.getNoteIndexForArea(doc, start) != WpTextUtils.getNoteIndexForArea(doc, end)) { // choice: getAreaIdAt read as getNoteIndexForArea (the header/footer or comment slot at the offset)
                protect -= 1;
                trimEnd = true;
            }
        }
        doc.remove(start, protect);
        doc.setSuspendedFlag(false);
        locked.setLocked(true);
        long pasteOff;
        // Under tracked revisions the removed text remains, so the copy goes after it at the
        // tracked end position.
        if (doc.isTrackRevisions()) {
            pasteOff = ((WPDocument) doc).getPM2().getValue(endPostionID);
        } else {
            pasteOff = start;
        }

        long fieldType = end;
        boolean dirty = start != pasteOff;
        // fieldType becomes the end of the pasted text. With trimEnd the paste point steps back
        // one character, so it lands before the kept mark.
        if (dirty) {
            fieldType = pasteOff + protect;
            if (trimEnd) {
                pasteOff -= 1;
            }
        }

        doc.paste(pasteOff, locked);
        if (trimEnd) {
            if (dirty) {
                // Clamps the pasted end to within the area after a tracked paste.
                endArea = doc.getIterator(start).getAreaEndOffset(doc, start);
                if (endArea < fieldType) {
                    fieldType = endArea - 1;
                }
            }
            // When the character before fieldType cannot be removed, the extra mark stays and the
            // pasted text up to the area end is selected instead.
            if (ElementTreeUtil.adjustRangeLength(doc, fieldType - 1, 1) == 0L) { // choice: the removable length of the one-char range, 0 when nothing may go, as the first-commit twin WPDocument.removeUnchecked (clampRemoveLength, now adjustRangeLength) checks before removing
                startArea = doc.getIterator(start).getAreaEndOffset(doc, start);
                if (startArea <= fieldType) {
                    return;
                }
                word.getCaret().setLocked(true);
                word.getCaret().setPosition(this.start);
                word.getCaret().setMark(startArea);
            } else {
                // The surplus mark is the character before fieldType, or at fieldType for the
                // first area group.
                long newStart = fieldType - 1;
                if (isStatue) {
                    newStart = fieldType;
                }
                // If the mark is the area's last character, revision types 1 and 2 are removed
                // from the leaf before it, and type 2 is looked up again after type 1 is gone.
                if (newStart == doc.getIterator(start).getAreaEndOffset(doc, start) - 1) {
                    if (doc.getLeaf(newStart - 1) != null) {
                        AttributeStyleManager asm2 = (AttributeStyleManager) doc.getAttributeStyleManager();
                        int[] revisions = asm2.getRevision(doc.getLeaf(newStart - 1).getAttributes());
                        if (revisions != null) {
                            int index2 = doc.getRevisionHandler().findRevision(revisions, 1);
                            int index3 = doc.getRevisionHandler().findRevision(revisions, 2);
                            if (index2 != -1 || index3 != -1) {
                                SimpleAttributeSet set = new SimpleAttributeSet();
                                if (index2 != -1) {
                                    revisions = asm2.removeRevisionAt(revisions, index2);
                                    index3 = doc.getRevisionHandler().findRevision(revisions, 2);
                                }
                                if (index3 != -1) {
                                    revisions = asm2.removeRevisionAt(revisions, index3);
                                }
                                asm2.setRevision(set, revisions);
                                doc.applyLeafAttributes(newStart - 1, 1, set);
                            }
                        }
                    }
                }
                doc.remove(newStart, 1);
                // Without a tracked paste, or when the pasted text ends at the old end, the
                // selection is left as it is.
                if (!dirty || fieldType == end) {
                    return;
                }
                word.getCaret().setLocked(true);
                word.getCaret().setPosition(this.start);
                word.getCaret().setMark(fieldType);
            }
            word.getCaret().setLocked(false);
        }

    }

    @Override
    protected void initBox() {

    }

    @Override
    protected void resetOneRow(int from, int to, Edit edit) {

    }

    /**
     * Builds a sort key: type 1 and 2 go through the spreadsheet number parser with that mode, and
     * other types keep the raw string. For type 1, a failed parse is retried on the leading digits
     * only, so "12abc" becomes 12.0, while "abc" or an all-digit string that still fails gives
     * null.
     */
    private Object getValue(String str, int type) {
        str.trim();
        double value;
        switch (type) {
            case 1: {
                value = MainApp.getInstance().getMainControl().getSsMainControl().computeValue(str, null, 1);
                if (!Double.isNaN(value)) {
                    return Double.valueOf(value);
                } else {
                    for (int i = 0; i < str.length(); i++) {
                        char c = str.charAt(i);
                        if (c < '0' || c > '9') {
                            str = str.substring(0, i);
                            if (str == null || "".equals(str)) {
                                return null;
                            }
                            value = MainApp.getInstance().getMainControl().getSsMainControl().computeValue(str, null, 1);
                            if (!Double.isNaN(value)) {
                                return Double.valueOf(value);
                            }
                            return null;
                        }
                    }
                }
                return null;
            }
            case 2: {
                value = MainApp.getInstance().getMainControl().getSsMainControl().computeValue(str, null, 2);
                if (!Double.isNaN(value)) {
                    return Double.valueOf(value);
                } else {
                    return null;
                }
            }
            default: {
                return str;
            }
        }
    }

    @Override
    public void dispose() {

    }

    /**
     * Returns false when nothing was sorted because the options are missing or the selection has a
     * single paragraph.
     */
    public boolean sort(STWord word, ArrayList<Object> val) {

        return canSort(word, val);
    }

    /**
     * Moves field r2 to the current start of field r1 by cutting and pasting. Both offsets come
     * from stored positions, so moves already made are taken into account.
     */
    private void sortByRow(int r1, int r2) {
        ClipItem locked = new ClipItem();
        long r2len = fieldSL[r2][1];
        long off = ((WPDocument) doc).getPM2().getValue(rowSortPostionID.get(2 * r2));
        doc.cut(off, r2len, locked);
        boolean isAsc = asc[0];
        off = ((WPDocument) doc).getPM2().getValue(rowSortPostionID.get(2 * r1));
        doc.paste(off, locked);
        locked.clearAll();
    }
}
