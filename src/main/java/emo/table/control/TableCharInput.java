/*
 * Turns a table into plain paragraphs by replacing each cell boundary with one character, usually
 * a tab, and, for tabs, turning cell widths into tab stops. inputCharAt is the entry point: it
 * settles revision tracking, finds the table layout view at the offset (also inside an annotation
 * balloon), and either hands off to rebuildTable or works on that view directly. Both paths walk
 * the table's rows and follow fragments twice, through collectCellWidths and collectCellOffsets,
 * filling parallel arrays through the shared static cursors floatIndex and longIndex, which must
 * be zeroed first. The table is then removed, insertToCell rewrites the boundaries, and
 * applyCellTabIndents sets indents and tab stops on the resulting paragraphs.
 */
package emo.table.control;

import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.commonkit.MeasureUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.table.model.TableModelOps;
import emo.table.view.FTView;
import emo.table.view.RowView;
import emo.table.view.TableCellView2;
import app.wp.control.ControlUtil;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.layout.Balloon;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.RevisionLayoutHelper;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.simpletext.layout.BlockView;
import emo.wp.model.WPDocument;
import emo.wp.model.PageSetup;

public class TableCharInput {

    /**
     * Next write slot of collectCellOffsets; shared by its recursive and follow-fragment calls, so
     * it must be reset to 0 before each top-level collection.
     */
    private static int longIndex = 0;//数组下标
    /**
     * Next write slot of collectCellWidths, kept in step with longIndex so that the same index
     * names the same cell in both arrays.
     */
    private static int floatIndex = 0;//数组下标
    private static int alignFlag = 1;

    /**
     * Multiplies by 1000 before pixelsToRoundedUnit and divides the result by 1000, so the
     * rounding done by that call lands on thousandths of the result unit.
     */
    private static float round(float pixels){
        return MeasureUtil.pixelsToRoundedUnit(pixels*1000)/1000f;
    }

    /**
     * 将单元格分隔替换为字符,返回处理后所在段落的结束位置
     *
     * @param offsets 单元格结束位置数组(负数为标记)
     * @param aChar   替换用的字符
     * @param word
     */
    private static long insertToCell(long[] offsets, char aChar,STWord word) {
        Document2 doc = word.getDocument();
        // Net characters added so far (+1 per inserted char, -1 per removed mark), added to later
        // positive offsets because those were read before any edit.
        int count = 0;
        int length = offsets.length;
        long pos = 0;
        if (offsets != null && length > 0) {
            // The first entry is handled outside the loop: the char goes in just before the cell
            // end mark at offsets[0]-1, which pushes the mark to offsets[0], where it is removed,
            // so the length is unchanged and count stays 0.
            pos = offsets[0];
            // Attributes of the first cell's paragraph are reused for -1 insertions and, while
            // still set, for the paragraph before a -2 entry.
            Paragraph paragraph = doc.getParagraph(offsets[0] - 1);
            AttributeSet2 attr = paragraph.getAttributes();
            if (aChar != '\n') {
                if (!isCellProtected(word, doc, offsets[0])) {
                    doc.insertString(offsets[0] - 1, String.valueOf(aChar), attr);
                    doc.remove(offsets[0], 1);//删除原来段落结束符
                }
            }
            // Computed once from the first cell end and used as the lower bound for pos in the -2
            // branch.
            long puEndOffset = ControlUtil.getPUEndOffset(word, pos);
            for (int j = 1; j < length; j++) {
                long offset = offsets[j];
                // A positive entry is a real cell end shifted by count; a -1 right after a -2
                // starts from the end of the paragraph at pos, because the -2 step moved pos back.
                if (offset > 0) {
                    offset += count;
                    pos = offset;
                } else if (offset == -1 && offsets[j - 1] == -2){
                    pos = doc.getParagraph(pos).getEndOffset(doc);
                }

                // Zero marks the unused tail of the array, which is sized rows × columns, and ends
                // the walk.
                if (offset == 0) {
                    break;
                }

                // A -2 (type 36 cell) sets tabs {-9, 0, 0} on paragraph and leaf at pos, then
                // deletes the character before pos, gives its leaf attributes to the character
                // that moves into its place, and lowers count by one.
                if (offset == -2) {
                    short[] tabs = {-9, 0, 0};
                    doc.setParagraphAttributes(pos, 1, new SimpleAttributeSet(tabs));
                    doc.setLeafAttributes(pos, 1, new SimpleAttributeSet(tabs));
                    pos--;
                    Paragraph para = doc.getLeaf(pos);
                    doc.remove(pos, 1);
                    doc.setLeafAttributes(pos, 1, para);
                    count--;
                    if (pos - 1 < puEndOffset) {
                        pos = puEndOffset + 11;
                    }
                    //处理上段落属性
                    Paragraph paragraph2 = doc.getParagraph(pos - 1);
                    long offset2 = paragraph2.getStartOffset(doc);
                    if (attr == null) {
                        attr = paragraph2.getAttributes();
                    }
                    doc.setParagraphAttributes(offset2, 1, attr);
                } else if (offset == -1) {
                    doc.insertString(pos, String.valueOf(aChar), attr);
                    count++;
                    pos++;
                } else {
                    // Replacing the end mark at pos-1 with one char keeps the length, so count is
                    // unchanged; for '\n' the mark stays as the paragraph break.
                    long prev = pos - 1;
                    Paragraph pr = doc.getParagraph(prev);
                    attr = pr.getAttributes();
                    if (aChar != '\n') {
                        if (!isCellProtected(word, doc, pos)) {
                            doc.replace(prev, 1, String.valueOf(aChar), attr);
                        }
                    }
                }
            }
            // The end of the paragraph holding the last position becomes the end of the converted
            // range used by the callers.
            pos = doc.getParagraph(pos).getEndOffset(doc);

            return pos;
        }
        // An empty offsets array gives 0.
        return 0;
    }

    private static void removeCharAt(Document2 document, long loc) {
        document.remove(loc, 1);
    }

    private static void rebuildTable(STWord word,int newAlignment,long pos,PageSetup blockView,boolean isAlertTabset){
        Document2 doc = word.getDocument();
        TableModel tableModel = TableUtils.findTableAtOffset(pos, doc);
        // Nothing happens unless a table is found at pos and blockView is given; the short
        // inputCharAt overload passes null, so there this path changes nothing.
        if (tableModel != null && blockView != null) {
            float w = tableModel.getTableAttr().getLeftIndent();
            long offset = tableModel.getStartOffset();
            longIndex = 0;
            floatIndex = 0;
            AttributeStyleManager attrMgr = (AttributeStyleManager)doc.getAttributeStyleManager();
            // A fresh FTView is built from the table's first paragraph rather than the on-screen
            // view, and it is closed at the end.
            FTView ftView = (FTView) NodeFactory.createParaNode(attrMgr, doc.getParagraph0(offset), doc, false, false);
            // Widths and offsets are gathered with nested tables included and '\t' as separator,
            // before removeTable alters the model they read.
            float[] pTabsetW = collectCellWidths(ftView, word, null, true,false);
            long[] pOffset = collectCellOffsets(ftView, word, null, true, '\t',false);
            TableModelOps.removeTable(tableModel,true); // choice: the table gives way to its cells' paragraphs (removeTable), nested tables too as their cells were collected
            long rowEndOffset = insertToCell(pOffset, '\t', word);
            applyCellTabIndents(pTabsetW, pOffset, offset, rowEndOffset, doc, w,isAlertTabset);
            SimpleAttributeSet attr = new SimpleAttributeSet();
            attrMgr.setTextDirection(attr, newAlignment);
            attrMgr.setTabStops(attr, blockView);
            // Text direction from newAlignment and tab stops from blockView go on every paragraph
            // from the table start through the one holding rowEndOffset-1.
            doc.setParagraphAttributes(offset, doc.getParagraphIndex0(offset), doc.getParagraphIndex0(rowEndOffset-1), attr);
            ClipItem ci = ClipBoard.createClipItem();
            ((WPDocument) doc).setRebuildFlag(true);
            // The converted range is cut into a clip item and pasted back at the same offset while
            // the rebuild flag is set; the flag is cleared right after the paste.
            doc.cut(offset, rowEndOffset - offset, ci);
            doc.paste(offset, ci);
            ((WPDocument) doc).setRebuildFlag(false);
            ftView.close();
        }
    }

    /**
     * 在表格里输入一个字符
     *
     * @param word       该文档字符窗体Task引擎
     * @param offsetsin  光标在最里层表格的文档位置
     * @param aChar      要插入的字符
     * @param acceptCell 要插入字符是否接受单元格
     */
    public static void inputCharAt(STWord word, long offsetsin, char aChar, boolean acceptCell,boolean isReplaceNotify) {
        // Passes newAlignment -1, no PageSetup and rulerChanged false, so a table at the offset is
        // converted in place and, with no table, rebuildTable returns at once.
        inputCharAt(word, offsetsin, aChar, acceptCell, isReplaceNotify, -1, null, false);
    }

    /**
     * 在表格里输入一个字符
     *
     * @param word       该文档字符窗体Task引擎
     * @param offsetsin  光标在最里层表格的文档位置
     * @param aChar      要插入的字符
     * @param acceptCell 要插入字符是否接受单元格
     */

    public static void inputCharAt(STWord word, long offsetsin, char aChar, boolean acceptCell,boolean isReplaceNotify,int newAlignment,PageSetup blockView,boolean rulerChanged) {
        // Read-only or disabled editors ignore the input.
        if (word == null || !word.isEditable() || !word.isEnabled())
            return;
        Document2 doc = word.getDocument();

        boolean isEndUndo = false;//是否撤销修订标记
        int result = -1;//选择撤销还是放弃操作的结果
        // The prompt only appears when notification is asked for, tracking is on and isUntracked
        // is false; answer 2 abandons before any change.
        if(isReplaceNotify){
            //如果段落结束撤销修订前是基准修订则不弹出提示框
            if (doc.isTrackRevisions()) {
                isEndUndo = ContentTypeUtil.isUntracked(doc, offsetsin); // choice: the test before the q21048 prompt, as the twins TableCopier.canEdit, FTControlUtil.popUpRevision and TableControlUtil.confirmTrackRevision make it (no prompt where the place needs no new revision)
                if (!isEndUndo) {
                    result = MessageDialog.showOnUiThread("q21048");
                    if (result == 2) {//取消则不修订,放弃操作
                        return;
                    }
                }
            }
        }
        // Tracking is turned off when the prompt was answered or the place is untracked, so the
        // conversion itself is not recorded; the in-place path turns it back on at its end.
        if (result != -1 || isEndUndo) {
            doc.setTrackRevisions(false);
        }

        // 首先找到当前光标或选区结束位置所在的表格
        LayoutView table = TableUtils2.getTableNode(word, offsetsin);
        // Outside the body text, the table may sit in an annotation balloon; the balloon's child
        // view at the offset is taken when its type is 4.
        if (table == null) {
            RevisionLayoutHelper helper = RevisionLayoutHelper.getInstance();
            emo.wp.layout.ParagraphView pos = ViewUtil.findViewAtOffset(word, offsetsin); // choice: the paragraph view findAnnotationAt takes, as the first-commit twin ViewUtil.findChildViewAt finds it (findViewAtOffset, then findAnnotationAt(p, cursor, ...))
            Balloon b = helper.findAnnotationAt(pos, offsetsin, true);
            if (b != null) {
                LayoutView node = b.getChildView( offsetsin);
                if (node != null && node.getType() == 4) {
                    table = node;
                }
            }
        }
        if (table == null||blockView!=null) {//非表格内部或指定了段落块时重建表格
            rebuildTable(word, newAlignment,offsetsin,blockView,rulerChanged);
            return;
        }
        FTView ftView = (FTView) table;
        TableModel tableModel = ftView.getTable();
        // The left indent w becomes the indent of the converted paragraphs, and the start offset
        // is where applyCellTabIndents begins.
        float w = tableModel.getTableAttr().getLeftIndent();
        long offset = tableModel.getStartOffset();
        long rowEndOffset = tableModel.getEndOffset();
        longIndex = 0;
        floatIndex = 0;
        // Collection starts from getBegFollowView and then follows getNextFollow through every
        // later fragment.
        ftView = ftView.getBegFollowView();
        float[] pTabsetW = collectCellWidths(ftView, word, null, acceptCell,false);
        // acceptCell decides whether nested tables' cells are collected as well, and the same flag
        // goes to removeTable.
        long[] pOffset = collectCellOffsets(ftView, word, null, acceptCell, aChar,false);
        TableModelOps.removeTable(tableModel,acceptCell); // choice: removeTable's flag takes the nested tables with it, as acceptCell has their cells collected
        rowEndOffset =insertToCell(pOffset, aChar, word);
        // Tab stops and indents are derived only when the separator is a tab.
        if(aChar=='\t'){
            applyCellTabIndents(pTabsetW, pOffset, offset, rowEndOffset, doc, w,rulerChanged);
        }
        if (result != -1 || isEndUndo) {//恢复修订状态
            doc.setTrackRevisions(true);
        }
    }

    private static void applyCellTabIndents(float[] pTabsetW, long[] pOffset, long offset, long rowEndOffset, Document2 doc, float w,boolean isAlertTabset) {
        // Widths and offsets are walked in step; the shorter length keeps both in range, and t
        // stops one short so that t+1 can be read.
        int minCount = pTabsetW.length < pOffset.length ? pTabsetW.length : pOffset.length;
        short[] tabstop = new short[0];
        SimpleAttributeSet attrset = new SimpleAttributeSet();
        STAttrStyleManager attrMgr = doc.getAttributeStyleManager();
        int count = 0;//已处理的段落数
        float total = 0;//单元格设定的绝对距离累加
        // A cell whose next entry is positive (or zero with isAlertTabset) adds its width to total
        // and a tab stop at the rounded sum; otherwise it closes its paragraph. With {50, 60, -1}
        // the only stop is at 50, since 60 is followed by -1 and ends the group.
        for (int t = 0; t < minCount - 1; t++) {
            // Negative entries (-1 width unknown, -2 type 36) add no width and close no paragraph.
            if (pTabsetW[t] < 0) {
                continue;
            }
            if (pTabsetW[t + 1] > 0||(pTabsetW[t + 1] == 0&&isAlertTabset)) {
                total += pTabsetW[t];
                tabstop = AttributeTextBuilder.appendAttributes(tabstop, round(total), 0, 0);
            } else {
                // The target paragraph holds the cell end; count, one per paragraph already done,
                // is subtracted from the collected offset.
                if (pOffset[t] > 0) {
                    offset = pOffset[t] - 1 - count;
                }
                Paragraph paragraph = doc.getParagraph(offset);
                // Link-range paragraphs are stepped over, each getting alignment 0 and indent w,
                // reduced by a type-2 special indent for listed paragraphs that start at or after
                // the previous cell end.
                while (LinkRangeUtil.isLRPara(doc, offset)) {
                    offset = paragraph.getEndOffset(doc);
                    paragraph = doc.getParagraph(offset);
                    attrMgr.setParaAlignType(attrset, 0);
                    if (attrMgr.getShowBNIndex(paragraph) >= 0) {
                        float fv = 0;
                        if (attrMgr.getParaSpecialIndentType(paragraph) == 2)
                            fv = attrMgr.getParaSpecialIndentValue(paragraph);
                        if (t > 0 && pOffset[t - 1] > 0 && paragraph.getStartOffset(doc) >= pOffset[t - 1]) {
                            attrMgr.setParaLeftIndent(attrset, w - fv);
                        } else {
                            attrMgr.setParaLeftIndent(attrset, w);
                        }
                    } else {
                        attrMgr.setParaLeftIndent(attrset, w);
                    }
                    doc.setParagraphAttributes(offset, 1, attrset);
                    if (offset >= rowEndOffset) {
                        break;
                    }
                }
                Float listTabPosition = null;
                // The target paragraph gets indent w, or w minus a type-2 special indent for a
                // listed paragraph that starts before the previous cell end; a list paragraph's
                // tab position is then stored as the deleted tabset.
                if (attrMgr.getShowBNIndex(paragraph) >= 0) {
                    listTabPosition = BNUtility.getListTabPosition(doc, paragraph);
                    float fv = 0;
                    if (attrMgr.getParaSpecialIndentType(paragraph) == 2)
                        fv = attrMgr.getParaSpecialIndentValue(paragraph);
                    if (t > 0 && pOffset[t - 1] > 0 && paragraph.getStartOffset(doc) >= pOffset[t - 1]) {
                        attrMgr.setParaLeftIndent(attrset, w);
                    } else {
                        attrMgr.setParaLeftIndent(attrset, w - fv);
                    }
                } else {
                    attrMgr.setParaLeftIndent(attrset, w);
                }
                attrMgr.setParaAlignType(attrset, 0);
                // Both tabsets get Float.MIN_VALUE first; the deleted one is overwritten when a
                // list tab position was found.
                attrMgr.setWillDeletedTabset(attrset, new float[]{Float.MIN_VALUE});
                attrMgr.setDeletedTabset(attrset, new float[]{Float.MIN_VALUE});
                if (listTabPosition != null)
                    attrMgr.setDeletedTabset(attrset, new float[]{listTabPosition});
                // Tab stops are set only when at least one width was summed.
                if (total > 0) {
                    attrMgr.setTabset(attrset, tabstop);
                }
                doc.setParagraphAttributes(offset, 1, attrset);
                // State is reset for the next group, and offset moves to this paragraph's end for
                // a group whose offset is not positive.
                tabstop = new short[0];
                total = 0;
                attrset = new SimpleAttributeSet();
                offset = paragraph.getEndOffset(doc);
                count++;
            }
            // Stops once the walk reaches the end of the converted range.
            if (offset >= rowEndOffset) {
                break;
            }
        }

    }


    private static boolean isCellProtected(STWord word, Document2 doc, long po) {
        STAttrStyleManager attrm = doc.getAttributeStyleManager();
        // Reads attribute -311 of the paragraph at po; values 1, 2 and -48 make insertToCell leave
        // that cell end untouched.
        int val = attrm.getAttribute(doc.getParagraph(po).getAttributes(), -311);
        return val == 1 || val == 2 || val == -48;
    }

    private static float[] collectCellWidths(FTView table, STWord api, float[] width, boolean head,boolean isAlertTabset) {
        // Fills one slot per cell from floatIndex on: -2 for type 36, the view width (or the cell
        // info width when that is not positive) for fixed-width or type 32 cells, -1 otherwise.
        Document2 document = api.getDocument();
        int nFollowRow = table.getChildCount();
        // Sized child rows × (columns + 1); a nested call (isAlertTabset true) grows the given
        // array by that much and copies the old entries, while a follow fragment writes into the
        // array it receives.
        int maxCount = table.getColumnCount() + 1;
        if (width == null) {
            width = new float[nFollowRow * maxCount];
        } else if (isAlertTabset) {
            float[] f = width;
            width = new float[f.length + nFollowRow * maxCount];
            System.arraycopy(f, 0, width, 0, f.length);
        }
        boolean splitup = table.isFrag();
        LayoutView rowView = table.getChildView();
        // 跳过拆分表格开头的重复标题行,全部是标题行时停在最后一行
        if (splitup && ((RowView) rowView).isRepeatHeader()) {
            LayoutView next = rowView.getNextView();
            while (next != null) {
                rowView = next;
                if (!((RowView) rowView).isRepeatHeader()) {
                    break;
                }
                next = rowView.getNextView();
            }
        }
        // A leading row that is itself a fragment is skipped, its cells having been written for
        // the earlier fragment.
        if (rowView.isFrag()) {
            rowView = rowView.getNextView();

        }
        for (; rowView != null; rowView = rowView.getNextView()) {
            LayoutView cellView = rowView.getChildView();
            for (; cellView != null; cellView = cellView.getNextView()) {
                TableCellView2 tcv = (TableCellView2) cellView;
                long start = tcv.getStartOffset(document);
                long end = tcv.getEndOffset(document);
                // With head set, non-fragment nested tables (type 4 views) in the cell are
                // collected first, so their slots come before the enclosing cell's slot, the same
                // order collectCellOffsets uses.
                if (head && tcv.getCellInfo().hasNestedTables()) {
                    LayoutView layoutView = tcv.getChildView();
                    while (layoutView != null && start < end) {
                        if (layoutView.getType() == 4) {
                            if (!layoutView.isFrag()) {
                                width = collectCellWidths((FTView) layoutView, api, width, head,true);
                            }
                        }
                        layoutView = layoutView.getNextView();
                        if (layoutView != null)
                            start = layoutView.getStartOffset(document);
                    }
                }
                if (tcv.getType1() == 36) { // choice: the -2 (embedded) cell is type 36, as the twin collectCellOffsets marks it -2 in the offsets this array is read with
                    width[floatIndex] = -2;
                } else if (tcv.hasFixedWidth()) {
                    float l = tcv.getWidth();
                    if (l <= 0) {
                        l = tcv.getCellInfo().getWidth();
                    }
                    width[floatIndex] = l;
                } else if (tcv.getType1() == 32) {
                    float l = tcv.getWidth();
                    if (l <= 0) {
                        l = tcv.getCellInfo().getWidth();
                    }
                    width[floatIndex] = l;
                }else{
                    width[floatIndex] = -1;
                }
                floatIndex++;
            }
        }
        FTView ftView = (FTView) table.getNextFollow();
        if (ftView != null) {
            // The next follow fragment continues into the same array without growing it.
            return collectCellWidths(ftView, api, width, head,false);
        }
        return width;
    }

    private static long[] collectCellOffsets(FTView table, STWord api, long[] offset, boolean head, char aChar,boolean isAlertTabset) {
        Document2 document = api.getDocument();
        // Same walk as collectCellWidths, but sized rows × columns from the table model; each slot
        // holds -2 for type 36, -1 for type 32 or 34, or the cell end offset, the meanings
        // insertToCell reads.
        TableModel tableModel = table.getTable();
        int nFollowRow = tableModel.getRowCount();
        int nFollowCol = tableModel.getColCount();
        if (offset == null) {
            offset = new long[nFollowRow * nFollowCol];
        } else if (isAlertTabset) {
            long[] f = offset;
            offset = new long[f.length + nFollowRow * nFollowCol];
            System.arraycopy(f, 0, offset, 0, f.length);
        }
        boolean splitup = table.isFrag();
        LayoutView rowView = table.getChildView();
        RowView firstRow = (RowView) rowView;
        // 跳过拆分表格开头的重复标题行,全部是标题行时停在最后一行
        if (splitup && firstRow.isRepeatHeader()) {
            LayoutView next = rowView.getNextView();
            while (next != null) {
                rowView = next;
                if (!((RowView) rowView).isRepeatHeader()) {
                    break;
                }
                next = rowView.getNextView();
            }
        }
        // As in collectCellWidths, a row that continues from an earlier fragment is skipped after
        // the headers, so both arrays stay parallel.
        if (rowView.isFrag()) {
            rowView = rowView.getNextView();

        }
        for (; rowView != null; rowView = rowView.getNextView()) {
            LayoutView cellView = rowView.getChildView();
            for (; cellView != null; cellView = cellView.getNextView()) {
                TableCellView2 tcv = (TableCellView2) cellView;
                ElementContainer ec = tcv.getCellInfo();
                long start = ec.getStartOffset();
                long end = ec.getEndOffset();
                // Nested tables are collected before the enclosing cell, keeping this array
                // parallel to the widths.
                if (head && tcv.getCellInfo().hasNestedTables()) {
                    LayoutView layoutView = tcv.getChildView();
                    while (layoutView != null && start < end) {
                        if (layoutView.getType() == 4) {
                            if (!layoutView.isFrag()) {
                                offset = collectCellOffsets((FTView) layoutView, api, offset, head, aChar,true);
                            }
                        }
                        layoutView = layoutView.getNextView();
                        if (layoutView != null)
                            start = layoutView.getStartOffset(document);
                    }
                }
                int type = tcv.getType1();
                if (type == 36) {
                    offset[longIndex] = -2;
                } else if (type == 32 || type == 34) {
                    offset[longIndex] = -1;
                } else {
                    // The end comes from the cell's model container, so it is a document offset
                    // that insertToCell can adjust by its running count.
                    offset[longIndex] = end;
                }
                longIndex++;
            }
        }
        FTView ftView = (FTView) table.getNextFollow();
        if (ftView != null)
            return collectCellOffsets(ftView, api, offset, head, aChar,false);
        return offset;
    }


}
