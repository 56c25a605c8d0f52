/*
 * Temporarily strips placeholder text from SmartArt paragraphs while the caret is in them, and
 * puts it back once the caret leaves. It also keeps the show-default-text marks on the surrounding
 * bookmark ranges in step. caretUpdate records the caret, mark, word and document in static
 * fields, removes the placeholder text from flagged paragraphs in the selected paragraph range,
 * and remembers the selected shape. The next caretUpdate first calls applyPending, which reinserts
 * the placeholder, shifts the caret and mark past it and lays the shape out again. internalEdit
 * silences the document callbacks during these edits. User inserts and removals go to
 * restoreBookmarkStyle, which clears the marks and may drop the pending state through reset.
 */
package app.layout;

import app.doors.AttributeTable;
import app.table.action.CaretListener;
import app.table.action.TextEditor;
import app.wp.control.ControlUtil;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Document2;
import emo.doc.model.IDocumentListener;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import emo.interfacekit.lookup.PackedTable;
import emo.layout.TextUtils2;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordSource;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.model.edit.ParaRangeEdit;

/**
 * smartart数据输入后，focus移开，然后文本域恢复。
 */

public class SmartArtEditHandler implements CaretListener, IDocumentListener {

    /**
     * 是否有内部编辑
     */
    private static boolean internalEdit = false;

    /**
     * smartart图形
     */
    private static EditableObject shape = null;

    /**
     * 被移除占位文本的SmartArt段落个数
     */
    private static int smartArtCount = 0;

    /***
     * 文档对象
     */
    private static Document2 document = null;

    /**
     * 写数据对象
     */
    private static STWord word = null;

    /**
     * 开始偏移量
     */
    private static long rangeStart = -1;

    /**
     * 结束偏移量
     */
    private static long rangeEnd = -1;

    /**
     * 最小偏移量
     */
    private static long minOffset = -1;

    /**
     * 插入点偏移量
     */
    private static long caretOffset = 0;

    /**
     * 标记点偏移量
     */
    private static long markOffset = 0;

    /**
     * 是否正在刷新文本域属性
     */
    private static boolean applyingAttributes;

    /**
     * 恢复输入点位置属性样式
     * @param event 数据区域事件
     * @param isInsert 是否是插入操作
     */
    private void restoreBookmarkStyle(DocumentEvent event, boolean isInsert){
        long offset = event.getOffset();
        DocumentEvent e2 = event;
        Document2 doc = e2.getDocument();
        long startOffset = doc.getAreaStartOffset(offset);

        boolean isUndo = doc.getUndoFlag();
        Paragraph para = doc.getParagraph(offset);


        STAttrStyleManager mgr = doc.getAttributeStyleManager();
        int smartArtFlag = mgr.getSmartArtFlag(para);
        boolean markDone = false;
        // Once the user edits a flagged paragraph, other attribute 16565 is removed from it.
        // markDone then forces a reset even when no bookmark mark is cleared below, and after
        // reset applyPending does not reinsert the placeholder.
        if (smartArtFlag != Integer.MIN_VALUE) {
            para.setOtherAttr(AttributeUtils.removeAttr(para.getOtherAttr(), 16565));
            markDone = true;
        }

        boolean needRestyle = true;
        Paragraph r1 = doc.getLeaf(offset);
        int applyFlag = mgr.getLeafShowDfTextFlag(r1);
        // By operator precedence this is true when an undo of an insert hits a leaf whose flag is
        // positive, or when an ordinary removal hits a leaf with flag 1. For example, flag 1 with
        // isUndo false and isInsert false gives true, while flag 2 on the same removal gives false
        // until the check below.
        boolean isApply = ((applyFlag > 0) && (isUndo && isInsert) || (applyFlag == 1 && !isUndo && !isInsert));
        char character = doc.getChar(offset);

        // An ordinary edit on a leaf with flag 2 also counts, unless the character now at the
        // offset is a space.
        if (!isApply && !isUndo && applyFlag == 2 && character != ' ') {
            isApply = true;
        }

        Paragraph r = r1;
        // During an undo the marked leaf may sit just before the event offset, so the leaf at
        // offset - 1 is tried while still inside the area. If that leaf's flag is not positive,
        // the original leaf is kept.
        if (isUndo && !isApply && offset > startOffset) {
            long pos = offset - 1;
            r = doc.getLeaf(pos);
            applyFlag = mgr.getLeafShowDfTextFlag(r);
            if (applyFlag > 0) {
                isApply = true;
                offset = pos;
            } else {
                r = r1;
            }
        }

        Bookmark bm1;
        // The flag is cleared over the whole range of the bookmark that getBookmark finds at
        // offset with 15, as an undoable ParaRangeEdit. The same attributes are then written
        // straight into the shared attribute index of leaf r.
        if (isApply && (bm1 = ((BookmarkHandler) doc.getHandler(0)).getBookmark(offset, 15)) != null) {
            long end = bm1.getEnd(doc);
            SimpleAttributeSet newSet = new SimpleAttributeSet();
            long start = bm1.getStart(doc);
            mgr.setLeafShowDfTextFlag(newSet, 0);
            doc.fireUndoableEditUpdate(ParaRangeEdit.obtainWithAttrs(doc, start, end - start, newSet));

            short attrInfos[] = newSet.getAttributes(null);
            AttributeTable table = doc.getSharedAttrLib();
            int para_aux_index = doc.getAuxSheet().getSheetIndex();
            // getAttributes returns triples, each an attribute type followed by two shorts that
            // PackedTable.pack combines into one value, so the loop steps by 3.
            for (int i = 0; i < attrInfos.length; i += 3) {
                short type = attrInfos[i];
                int value = PackedTable.pack(attrInfos[i + 1], attrInfos[i + 2]);
                TextLeafElement tleaf = (TextLeafElement) r;
                tleaf.setSharedAttrIndex(table, table.setInt(268435470, tleaf.getSharedAttrIndex(), type, value), para_aux_index, para_aux_index);
            }
        } else {
            // Without a matching bookmark, the pending state is reset only when a paragraph
            // attribute was removed above.
            needRestyle = markDone;
        }

        if (needRestyle) {
            reset();
        }
    }

    /**
     * 如果是当前处理的文档或文档为空，则重置状态
     * @param doc 文档
     */
    public static void clearIfDocument(Document2 doc) {
        // A null document clears the pending state no matter which document is recorded.
        if (doc == document || doc == null) {
            reset();
        }
    }

    /**
     * 获取applyingAttributes标识符
     * @return applyingAttributes标识符
     */
    public static boolean isApplying() {
        // Reads true only while this class runs ContentTypeUtil.updateRange.
        return applyingAttributes;
    }

    /**
     * 给输入点所在的文本域书签范围应用显示标记
     * @param word1 输入点写数据对象
     * @param doc 文档
     * @param pos 输入点开始位置
     * @param applyFlag 应用标识符
     * @return 是否找到书签并应用了属性样式
     */
    private static boolean applyFlagToBookmark(STWord word1, Document2 doc, long pos, int applyFlag) {
        Bookmark bm1;
        bm1 = ((BookmarkHandler) doc.getHandler(0)).getBookmark(pos, 15);
        if (bm1 != null) {
            // The flag is set from pos, not from the bookmark start, up to the bookmark end. The
            // content type refresh then covers pos to the end of pos's paragraph.
            long start = pos;
            long end = bm1.getEnd(doc);
            SimpleAttributeSet newSet = new SimpleAttributeSet();
            STAttrStyleManager mgr = doc.getAttributeStyleManager();
            mgr.setLeafShowDfTextFlag(newSet, applyFlag);
            doc.setLeafAttributes(start, end - start, newSet);
            applyingAttributes = true;
            Paragraph para = doc.getParagraph(pos);
            long eos = para.getEndOffset(doc);
            ContentTypeUtil.updateRange(word1, pos, eos - pos);
            applyingAttributes = false;
            return true;
        }
        return false;
    }

    /**
     * 将占位文本重新插入smartart文本段落，并调整插入点和标记点
     * @return 插入点或标记点是否被调整
     */
    public static boolean applyPending() {
        // reset nulls document and word, so this returns false when called again before
        // caretUpdate records a new selection.
        if (document == null || word == null || word.getCaret() == null) {
            return false;
        }
        STAttrStyleManager mgr = document.getAttributeStyleManager();
        if (mgr == null) {
            return false;
        }

        internalEdit = true;
        // 记刻下插入点的位置
        long orgcaret = word.getCaret().getDot();
        // 记刻下标记点的位置
        long orgmark = word.getCaret().getMark();
        // minOffset is the selection start recorded by caretUpdate, or one less for a collapsed
        // backward caret. Flag 2 is what caretUpdate writes over flag 1, so flag 2 found there, or
        // just before it while inside the area, is turned back to 1.
        boolean leadPlace = false;
        boolean trailPlace = false;
        STAttrStyleManager mgr1 = document.getAttributeStyleManager();
        long pos = minOffset;
        Paragraph rleaf = (pos == -1) ? null : document.getLeaf(pos);
        int dvTextFlag1 = (rleaf == null) ? -1 : mgr1.getLeafShowDfTextFlag(rleaf);
        if (dvTextFlag1 == 2) {
            leadPlace = true;
        } else {
            if (rleaf != null) {
                if (document.getAreaStartOffset(minOffset) < minOffset) {
                    pos = minOffset - 1;
                    rleaf = document.getLeaf(pos);
                    dvTextFlag1 = (rleaf == null) ? -1 : mgr1.getLeafShowDfTextFlag(rleaf);
                    if (dvTextFlag1 == 2) {
                        trailPlace = true;
                    }
                }
            }
        }
        if (leadPlace || trailPlace) {
            applyFlagToBookmark(word, document, pos, 1);
        }
        boolean applied = false;
        rangeEnd = Math.min(document.getAreaEndOffset(rangeStart), rangeEnd); //防止要插入的文字会跨域
        long offset = rangeStart;
        Paragraph para = null;
        boolean caretChanged = false;
        boolean markChanged = false;

        // Walks the range paragraph by paragraph and inserts the 4-character string at the start
        // of each flagged paragraph, using the attributes of the leaf at offset. A caret or mark
        // beyond offset moves 4 to the right; for example, a caret at 120 with a flagged paragraph
        // at 100 becomes 124.
        while (offset < rangeEnd) {
            para = document.getParagraph(offset);
            int smartArtFlag = document.getAttributeStyleManager().getSmartArtFlag(para);
            if (smartArtFlag != Integer.MIN_VALUE) {
                document.insertString(para.getStartOffset(document), "[文本]", document.getLeaf(offset).getAttributes());
                if (orgcaret > offset) {
                    orgcaret = orgcaret + 4;
                    caretChanged = true;
                }
                if (orgmark > offset) {
                    orgmark = orgmark + 4;
                    markChanged = true;
                }
                applied = true;
            }
            offset = para.getEndOffset(document);
        }
        internalEdit = false;
        if (applied) {
            applyingAttributes = true;
            // The content type refresh covers only the 4 characters from rangeStart. The shape is
            // laid out again unless its layout is locked.
            ContentTypeUtil.updateRange(word, rangeStart, 4);
            applyingAttributes = false;
            if (!shape.isLayoutLocked()) {
                ((TextEditor) shape.getEditor()).dolayout();
            }
        }
        if (!caretChanged && !markChanged) {
            reset();
            return false;
        } else {
            // document is cleared before setDot and setMark, so any applyPending reached from
            // those calls returns false at once instead of inserting again.
            document = null;
            if (caretChanged) {
                word.getCaret().setDot(orgcaret);
            }
            if (markChanged) {
                word.getCaret().setMark(orgmark);
            }
            reset();
            return true;
        }
    }

    /**
     * 重置句柄
     */
    private static void reset() {
        // caretOffset and markOffset become -1, so the next caretUpdate is not skipped as an
        // unchanged selection.
        minOffset = -1;
        rangeStart = -1;
        rangeEnd = -1;
        caretOffset = -1;
        markOffset = -1;
        smartArtCount = 0;
        document = null;
        word = null;
        shape = null;
    }

    /**
     * 插入点光标位置移动和选择事件
     * @param write 字写
     */
    @Override
    public void caretUpdate(WordSource write) {
        // Repeated events for an unchanged selection are ignored. Otherwise any pending
        // placeholders are restored first, and when that moved the caret or mark this call stops
        // there.
        if (caretOffset == write.getStart() && markOffset == write.getEnd()) {
            return;
        }
        if (applyPending()) {
            return;
        }

        caretOffset = write.getStart();
        markOffset = write.getEnd();

        word = write.getWord();
        document = word.getDocument();
        minOffset = caretOffset < markOffset ? caretOffset : markOffset;
        internalEdit = true;

        STAttrStyleManager mgr = document.getAttributeStyleManager();
        // For a collapsed caret moving backward, the leaf just before the caret is examined
        // instead.
        if (caretOffset == markOffset && word.getCaret().isBackward()) {
            --minOffset;
        }

        Paragraph rleaf = document.getLeaf(minOffset);
        int dvTextFlag1 = (rleaf == null) ? -1 : mgr.getLeafShowDfTextFlag(rleaf);
        // A flag of 1 on that leaf is raised to 2 over its bookmark range; applyPending later
        // lowers it back to 1.
        if (dvTextFlag1 == 1) {
            applyFlagToBookmark(word, document, minOffset, 2);
        }
        internalEdit = false;
        // Only model offsets at or above this bound are checked for a SmartArt object. // choice: the offset compared is the start of the area holding the caret
        if (ControlUtil.getAreaStart(word, caretOffset) < 5764607523034234880L) {
            return;
        }
        EditableObject obj = TextUtils2.findTextObject(document.getAuxSheet(), caretOffset);
        if (obj == null) {
            return;
        }
        if (!obj.isSmartArt()) {
            return;
        }

        // The selection is widened to whole paragraphs: rangeStart becomes the start of the first
        // paragraph and rangeEnd the end of the last.
        rangeStart = (caretOffset < markOffset) ? caretOffset : markOffset;
        rangeEnd = (caretOffset < markOffset) ? markOffset : caretOffset;
        rangeStart = document.getParagraph(rangeStart).getStartOffset(document);
        rangeEnd = document.getParagraph(rangeEnd).getEndOffset(document);

        boolean hasSmartArt = false;
        long offset = rangeStart;

        internalEdit = true;
        smartArtCount = 0;

        // 每个被移除的占位文本长度为4，范围终点需相应前移
        while (offset + smartArtCount * 4 < rangeEnd) {
            // For example, with rangeEnd 40 and one removal so far, the loop continues only while
            // offset is below 36.
            Paragraph para = document.getParagraph(offset);

            int smartArtFlag = mgr.getSmartArtFlag(para);
            if (smartArtFlag != Integer.MIN_VALUE) {
                hasSmartArt = true;
                ++smartArtCount;
                // Removing the paragraph length minus one keeps the paragraph's last character, so
                // the paragraph itself stays in the document.
                document.remove(para.getStartOffset(document), para.getLength(document) - 1);
            }
            offset = para.getEndOffset(document);
        }
        internalEdit = false;
        if (!hasSmartArt) {
            reset();
            return;
        }
        applyingAttributes = true;
        ContentTypeUtil.updateRange(word, rangeStart, rangeEnd);
        applyingAttributes = false;
        // The shape is the first of the active mediator's selected objects; applyPending lays this
        // shape out again after reinserting.
        shape = MainApp.getInstance().getActiveMediator().getSelectedObjects()[0];
    }

    /**
     * 无需处理
     *
     * @param e 文档事件
     */
    @Override
    public void changedUpdate(DocumentEvent e) {

    }

    /**
     * 插入数据区域事件
     * @param e 插入操作数据区域事件
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        // Events with change type 128 are skipped, and edits made by this class itself are ignored
        // through internalEdit.
        if (e.getChangeType() == 128) {
            return;
        }
        if (internalEdit) {
            return;
        }
        restoreBookmarkStyle(e, true);
    }

    /**
     * 移除数据区域事件
     * @param e 移除操作数据区域事件
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        if (internalEdit) {
            return;
        }
        restoreBookmarkStyle(e, false);
    }

    /**
     * 无需处理
     *
     * @param e 文档事件
     */
    @Override
    public void updateStructure(DocumentEvent e) {

    }

}
