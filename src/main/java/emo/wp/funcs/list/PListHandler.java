/*
 * Keeps bullet and numbering lists consistent for paragraph-mode (PG) documents, and hands other
 * documents to ListHandler. Each list is kept in the document's aux sheet under its list index:
 * entry 52 holds its RangeStyle and entry 53 plus a level holds that level's TextStyle.
 * updateBNSequence and recalPGBNSequence walk paragraphs and call getListSequence for each
 * numbered one. That method scans back to an earlier paragraph of the same list to derive the
 * counters, and BNUtility.changeListSequences stores them. Pasting from a source with content kind
 * 0 goes through pasteForPG, which gives each pasted level a new list ID (optionally cached by
 * setCacheListID), records undo and renumbers.
 */
package emo.wp.funcs.list;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.IDocumentListener;
import emo.doc.model.Paragraph;
import emo.layout.ColorHelper;
import emo.layout.WordHelper;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.drawing.shape.GroupShape;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.table.TableHelper;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.doc.model.DocumentEvent;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.TextObject;
import emo.wp.list.NumberStyleFactory;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * In PG documents the default bullet and number settings live on the model returned by
 * ColorHelper.getModel, not on this handler.
 */
public class PListHandler extends ListHandler implements IDocumentListener {

    /**
     * Maps a decimal key (source start value plus level) to the list ID that pasteForPG created
     * for it. It is non-null only while caching is on.
     */
    private Hashtable cachtable;
    /**
     * When true, pasteForPG reuses IDs from cachtable instead of creating a new list for a key it
     * has already seen.
     */
    private boolean isCacheListID;

    /**
     * 构造函数。
     *
     * @param doc Document
     */
    public PListHandler(Document2 doc) {
        super(doc, true);
    }

    /**
     * 将记录中段落的列表缩放比例换算为列表级别的字号
     */
    public static void ConvertScaleTOsize(Document2 doc, DoorsRecord record, int start, int end) {
        // Rows start to end-1 of record are read with column 0 as the list paragraph and column 1
        // as the paragraph whose font size is scaled.
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        Paragraph element;
        int i, bnIndex;
        for (i = start; i < end; i++) {
            element = (Paragraph) record.getCell(i, 0);
            bnIndex = asm.getBNIndex(element);
            // The entry 52 check makes sure the list exists before its level-0 style at entry 53
            // is read.
            if (bnIndex >= 0 && AuxSheetUtil.getAuxEntry(doc.getAuxSheet(), 52, bnIndex) != null) {
                Object obj = AuxSheetUtil.getAuxEntry(doc.getAuxSheet(), 53, bnIndex);
                if (obj != null) {
                    TextStyle tt = (TextStyle) obj;
                    int type = tt.getCount();
                    // A positive count on a non-dynamic style is taken as a percentage of the
                    // paragraph font size; other styles are left alone.
                    if (!tt.isDynamic() && type > 0) {
                        float fontSize = asm.getFontSize((Paragraph) record.getCell(i, 1), element);
                        short[] result = tt.getRanges();
                        SimpleAttributeSet as = new SimpleAttributeSet(result);
                        // For example, a 24pt paragraph with count 50 gives 24 * 50 / 100 = 12pt
                        // for both the plain and complex-text font sizes.
                        fontSize = fontSize * type / 100;
                        asm.setFontSize(as, fontSize);
                        asm.setFontSizeComplexText(as, fontSize);
                        tt.setRanges(as.getAttributes(doc));
                        // Setting count to -1 marks the style as converted, so a later pass fails
                        // the type > 0 test and does not scale it again.
                        tt.setCount(-1);
                    }
                }
            }
        }
    }


    /**
     * 列表级别信息，从 WP 迁移过来
     */
    public static void convertListLevelFromWP(TextStyle style) {
        // Rewrites a copied level style in place: kind 2, spacing mode 0, sequence -1 and left
        // indent 0. A null style is ignored.
        if (style != null) {
            style.setKind((byte) 2);
            style.setSpacingMode((byte) 0);
            style.setSequence(-1);
            style.setLeftIndentValue(0.0f);
        }
    }

    /**
     * 将列表下的各级序号调整正确。
     *
     * @param word  要处理的文档
     * @param start 选择的起始位置
     * @param end   选择的终了位置
     * @param ts    文本格式
     */
    public static void correctNumberList(STWord word, long start, long end, TextStyle ts) {
        // Type 23 selects kind 1 (symbol) and every other type selects kind 2 (number). The style
        // is stored as the matching default on handler 5, and then createCorrectList rebuilds the
        // list over start to end.
        Document2 doc = word.getDocument();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        byte kind;
        if (ts.getType() == 23) {
            kind = 1;
        } else {
            kind = 2;
        }
        RangeStyle rs = new RangeStyle();
        // Only the first level from buildLevels is kept, so the list is a single-level one, which
        // matches the tabbed RangeStyle set below.
        TextStyle[] styleSet = {NumberStyleFactory.buildLevels(asm, kind, ts, 0)[0]};
        rs.setTabbed(true);
        rs.setPriority((byte) 4);
        styleSet[0].setKind((byte) 2);
        ListHandler handler = (ListHandler) doc.getHandler(5);
        if (kind == 1) {
            handler.setBulletSetting(ts);
        } else {
            handler.setNumberSetting(ts);
        }
        // From here on, applyFontNames and setPresetStyle change a clone, so the caller's object
        // and the default just stored are not modified here.
        ts = (TextStyle) ts.clone();

        NumberStyleFactory.applyFontNames((AttributeStyleManager) doc.getAttributeStyleManager(), ts);
        NumberStyleFactory.setPresetStyle(asm, kind == 1, handler.isSpecialPG, 6, ts);
        handler.createCorrectList(start, end, rs, styleSet, false, 2);
    }

    /**
     * 计算指定段落的列表序号数组。
     *
     * @param start 该段落的起始位置
     * @return 段落的序号数组
     */
    private static int[] getListSequence(RangeStyle rs, TextStyle[] ts, int index, byte level, long start, int listLevel, long beforePos, Document2 doc) {
        // Returns one counter per level in a 9-element array. An all-zero array means no earlier
        // paragraph was found to continue from, and the same zero array is returned for invalid
        // arguments, for a missing paragraph, and for a same-list paragraph at a shallower
        // paragraph level.
        if (rs == null || ts == null || level >= ts.length || ts[level] == null) {
            return new int[9];
        }
        // 这两种内容类型下 0 级段落不计算序号
        if (listLevel == 0 && (doc.getContentType() == 8 || doc.getContentType() == 10)) {
            return new int[9];
        }
        long temp = doc.getSection(start).getStartOffset(doc);
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        Paragraph element;
        int tmp;
        long start2 = doc.getParagraph(start).getStartOffset(doc);
        // If start is the first paragraph of its section, the section start minus one is used.
        // That is below temp, so the loop does not run and zeros are returned.
        long elementAStart = start2 > temp ? doc.getParagraph(start2 - 1).getStartOffset(doc) : temp - 1;
        Object obj;
        TextStyle tt;
        long end2;
        int listLevel2;
        long count;
        while (temp <= elementAStart) {
            // Paragraphs inside spanning table cells are passed over without ending the search.
            if (!TableUtils.isInSpanningCell(elementAStart, doc)) {
                element = doc.getParagraph(elementAStart);
                if (element == null) {
                    return new int[9];
                }
                tmp = asm.getShowBNIndex(element);
                end2 = element.getLength(doc);
                listLevel2 = asm.getBNLevel(element);
                obj = null;
                if (tmp >= 0 && listLevel2 >= 0) {
                    obj = AuxSheetUtil.getAuxEntry(doc.getAuxSheet(), 53 + listLevel2, tmp);
                }
                tt = null;
                if (obj != null) {
                    tt = (TextStyle) obj;
                }
                if (isSameListLevel(doc, tmp, listLevel2, tt, index, level, ts[level])) {
                    // tmp now holds the paragraph level, which is compared with listLevel, rather
                    // than the list index.
                    tmp = (byte) asm.getParaLevel(element);
                    if (tmp == listLevel) {
                        int[] ba = asm.getParaListSequences(element, (byte) tmp);
                        int[] result;
                        if (ba == null) {
                            result = new int[9];
                        } else {
                            result = (int[]) ba.clone();
                        }
                        // The earlier paragraph's counter plus its style level, plus one if it
                        // holds more than its paragraph mark, minus this level's style level. For
                        // example, counter 3, both style levels 1 and length 5 give 3+1+1-1 = 4.
                        // With length 1 (an empty paragraph) the result is 3, so an empty
                        // paragraph does not advance the count.
                        count = result[listLevel2] + tt.getLevel();
                        int temp2 = ts[level].getLevel();
                        if (tt.getLevel() != temp2) {
                            if (end2 > 1) {
                                count++;
                                result[level] = (int) (count - temp2);
                            } else {
                                result[level] = (int) (count - temp2);
                            }
                        } else {
                            if (end2 > 1) {
                                count++;
                                result[level] = (int) (count - temp2);
                            } else {
                                result[level] = (int) (count - temp2);
                            }
                        }
                        return result;
                    } else if (tmp < listLevel) {
                        return new int[9];
                    }
                } else {
                    // Paragraphs of another list that sit deeper than listLevel are stepped over.
                    // One at the same or a shallower paragraph level ends the search with zeros.
                    tmp = (byte) asm.getParaLevel(element);
                    if (tmp <= listLevel) {
                        break;
                    }
                }
            }
            // The section start is the lower bound, so counting never continues from a previous
            // section.
            if (elementAStart <= temp) {
                break;
            }
            elementAStart = doc.getParagraph(elementAStart - 1).getStartOffset(doc);
        }
        // 此段落A与此段落B的列表不是同一个或是因为找不到同一级别的段落
        return new int[9];
    }

    /**
     * 获取所选区域的列表类型，返回值 0 = 无，1 = 符号，2 = 编号，-1 = 混合列表
     *
     * @param word STWord
     * @return 0=无，1=符号，2=编号，-1=混合列表
     */
    public static int getSelectListType(STWord word) {
        // The selection array is read with ranges[0] as the number of ranges and range k at
        // ranges[2k] and ranges[2k+1]. The first range's start gives the reference paragraph, and
        // the last range's end decides whether more paragraphs are examined.
        Document2 doc = word.getDocument();
        long[] ranges = word.getSelectionArray2();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        int endIndex = (int) ranges[0] * 2;
        long e = ranges[endIndex + 1];
        long start;
        long length;
        Paragraph start0;
        start0 = doc.getParagraph(ranges[2]);
        start = start0.getStartOffset(doc);
        length = start0.getLength(doc);
        int bnIndex = asm.getShowBNIndex(start0);
        int bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(start0);
        // A paragraph counts as a list paragraph only if its list and level have an aux-sheet
        // entry; otherwise the reference is cleared to -1.
        boolean isListLevel = TableHelper.hasAuxSheetEntry(doc, bnIndex, (byte) bnLevel);
        if (!isListLevel) {
            bnIndex = -1;
            bnLevel = -1;
        }
        boolean isMixedList = false;
        long end;
        // Only a selection reaching past the first paragraph is scanned; the scan starts again at
        // that first paragraph, which matches itself.
        if (e > start + length) {
            int bnIndex2;
            byte bnLevel2;
            for (int k = 1; k <= (int) ranges[0]; k++) {
                endIndex = k * 2;
                e = ranges[endIndex];
                // Each range is clipped to the end of its area, so a range crossing an area
                // boundary is scanned only up to that boundary.
                end = Math.min(doc.getAreaEndOffset(e), ranges[endIndex + 1]);
                while (e <= end) {
                    start0 = doc.getParagraph(e);
                    bnIndex2 = asm.getShowBNIndex(start0);
                    bnLevel2 = bnIndex2 < 0 ? -1 : asm.getBNLevel(start0);
                    if (TableHelper.hasAuxSheetEntry(doc, bnIndex2, bnLevel2)) {
                        // A matching paragraph becomes the new reference. With a reference level
                        // of -1 isSameListLevel2 returns false, so any mix of list and non-list
                        // paragraphs is reported as mixed.
                        if (isSameListLevel2(doc, bnIndex, bnLevel, bnIndex2, bnLevel2)) {
                            bnIndex = bnIndex2;
                            bnLevel = bnLevel2;
                        } else {
                            isMixedList = true;
                        }
                        isListLevel = true;
                    } else if (isListLevel) {
                        isMixedList = true;
                    }
                    e = start0.getEndOffset(doc);
                    // The scan of a range stops when a paragraph ends exactly at the clipped end.
                    if (e == end) {
                        break;
                    }
                }
            }
        }
        if (isListLevel && !isMixedList) {
            // Types 23 and -1 are reported as symbol lists (1) and all other types as numbered
            // (2).
            TextStyle ts = (TextStyle) AuxSheetUtil.getAuxEntry(doc.getAuxSheet(), 53 + bnLevel, bnIndex);
            if (ts.getType() == 23 || ts.getType() == -1) {
                return 1;
            }
            return 2;
        }
        if (isMixedList) {
            return -1;
        }
        return 0;
    }

    /**
     * 获取所选对象中文本的列表类型，返回值同 getSelectListType(STWord)
     */
    public static int getSelectListType(EditableObject[] objs) {
        // Returns 0 for a null array or when no STWord is found among the objects. Group members
        // are expanded one level, and nested members are added as they are, without further
        // expansion.
        if (objs == null) {
            return 0;
        }
        STWord word = WordHelper.findWordInFields(objs);
        if (word == null) {
            return 0;
        }
        Document2 doc = word.getDocument();
        ArrayList temp = new ArrayList();
        for (int i = 0; i < objs.length; i++) {
            if (objs[i].isGroup()) {
                GroupShape group = (GroupShape) objs[i];
                EditableObject[] sub = group.getSubObjects();
                if (sub == null) {
                    sub = group.getChildren2();
                }
                if (sub != null) {
                    for (int j = 0, len2 = sub.length; j < len2; j++) {
                        temp.add(sub[j]);
                    }
                }
            } else {
                temp.add(objs[i]);
            }
        }
        objs = (EditableObject[]) temp.toArray(new EditableObject[]{});
        int bnLevel;
        boolean isMixedList = false;
        boolean b = false, isFirstCell = true;
        int bnIndex = -1;
        bnLevel = 0;
        TextObject obj;
        Document2 doc2;
        ComposeElement range;
        AttributeStyleManager asm;
        long start, end;
        Paragraph start0;
        for (int i = 0; i < objs.length; i++) {
            // Only objects whose content is a TextObject take part; others leave the running state
            // unchanged.
            SolidObjectEditor editor = objs[i].getContentObject();
            if (editor instanceof TextObject) {
                obj = (TextObject) editor;
                doc2 = obj.getEWord().getDocument();
                range = obj.getRange();
                asm = (AttributeStyleManager) doc2.getAttributeStyleManager();
                start = range.getStartOffset(doc2);
                end = range.getEndOffset(doc2);
                start0 = doc2.getParagraph(start);
                int bnIndex2 = asm.getShowBNIndex(start0);
                byte firstLevel = bnIndex2 < 0 ? -1 : asm.getBNLevel(start0);
                b = TableHelper.hasAuxSheetEntry(doc2, bnIndex2, firstLevel);
                if (!b) {
                    bnIndex2 = -1;
                    firstLevel = -1;
                }
                boolean isMixedCell = false;
                Paragraph next;
                int bnIndex3;
                byte bnLevel3;
                // Scanning starts at the paragraph after the first one and stops at the first
                // mismatch within this object's range.
                start = start0.getEndOffset(doc2);
                while (start < end) {
                    next = doc2.getParagraph(start);
                    bnIndex3 = asm.getShowBNIndex(next);
                    bnLevel3 = bnIndex3 < 0 ? -1 : asm.getBNLevel(next);
                    if (TableHelper.hasAuxSheetEntry(doc2, bnIndex3, bnLevel3)) {
                        boolean same = isSameListLevel2(doc2, bnIndex2, firstLevel, bnIndex3, bnLevel3);
                        b = true;
                        if (!same) {
                            isMixedCell = true;
                        }
                    } else if (b) {
                        isMixedCell = true;
                    }
                    if (isMixedCell) {
                        break;
                    }
                    start = next.getEndOffset(doc2);
                }
                // The first text object sets the reference list if it is a uniform list. Each
                // later uniform list object that differs from the reference marks the selection as
                // mixed.
                if (isFirstCell) {
                    if (b && !isMixedCell) {
                        bnIndex = bnIndex2;
                        bnLevel = firstLevel;
                    }
                } else if (b && !isMixedList && !isMixedCell
                        && !isSameListLevel2(doc2, bnIndex2, firstLevel, bnIndex, bnLevel)) {
                    isMixedCell = true;
                }
                // The loop exits as soon as this is true, so it is never reset to false later. b
                // keeps the state of the most recently examined text object, and the final
                // decision reads it.
                isMixedList = b && isMixedCell;
                isFirstCell = false;
            }
            if (isMixedList) {
                bnIndex = -1;
                bnLevel = 0;
                break;
            }
        }
        if (b && !isMixedList) {
            // The style is looked up in the aux sheet of doc, the document of the word found by
            // findWordInFields, at the reference list and level.
            TextStyle ts = (TextStyle) AuxSheetUtil.getAuxEntry(doc.getAuxSheet(), 53 + bnLevel, bnIndex);
            if (ts.getType() == 23 || ts.getType() == -1) {
                return 1;
            }
            return 2;
        }
        if (isMixedList) {
            return -1;
        }
        return 0;
    }

    /**
     * 比较是否是同一级别的列表格式
     */
    protected static boolean isSameListLevel(Document2 doc, int selectIndex, int selectLevel, TextStyle selectTS, int numberAttrIndex, int numberAttrLevel, TextStyle nts) {
        // nts must be non-null because its type is read unconditionally. Within one list index
        // only the types are compared; across indices the type and the character content must both
        // match.
        if (selectLevel < 0 || numberAttrIndex < 0 || selectLevel < 0 || numberAttrLevel < 0) {
            return false;
        }
        if (selectTS == null) {
            return false;
        }

        boolean b = selectTS.getType() == nts.getType();
        if (selectIndex == numberAttrIndex) {
            return b;
        }
        if (b && TextStyle.equalValues(selectTS.getChars(), nts.getChars())) {
            return true;
        }
        return false;
    }

    /**
     * Both aux entries must exist. Two different levels of the same index count as the same, and
     * different indices defer to TextStyle.isSameAttributes.
     */
    public static boolean isSameListLevel2(Document2 doc, int index1, int level1, int index2, int level2) {
        if (level1 < 0 || index2 < 0 || level1 < 0 || level2 < 0) {
            return false;
        }

        Object temp1 = AuxSheetUtil.getAuxEntry(doc.getAuxSheet(), 53 + level1, index1);
        Object temp2 = AuxSheetUtil.getAuxEntry(doc.getAuxSheet(), 53 + level2, index2);
        if (temp1 == null || temp2 == null) {
            return false;
        }
        if (index1 < 0) {
            return false;
        }
        if (index2 < 0) {
            return false;
        }
        if (index1 == index2) {
            return true;
        }
        return TextStyle.isSameAttributes((TextStyle) temp1, (TextStyle) temp2);
    }


    /**
     * Copies one list from the copy block's aux sheet into doc under a newly created list ID and
     * returns that ID, or -1 when numberIndex is negative.
     */
    public static int pasteStyleForWP(Document2 doc, int numberIndex, CopyContext block, long beforePos, int level) {
        if (numberIndex < 0) {
            return -1;
        }
        DoorsRecord record = doc.getAuxSheet();
        int model = block.getAuxSheetId(); // choice: record 52 of the source aux sheet, as ListHandler.pasteStyle:1317-1319 reads it with getAuxDocId (= getAuxSheetId)
        DoorsRecord shts = block.getSourceBook().getAuxSheet(model);
        RangeStyle obj = (RangeStyle) block.getRecord(model, 1, 52, numberIndex);
        TextStyle e;
        // The tabbed flag is taken from the source style before cloning, and it decides which
        // source level is read: level 0 for tabbed lists, otherwise the requested level.
        boolean compact = obj.isTabbed();
        obj = (RangeStyle) CellRangeUtils.cloneValue(obj, shts, -1, record, -1, model);
        // The new list starts at 0 before createListID assigns its ID.
        obj.setStart(0);
        int FormulaNum = createListID(doc, obj, null);
        if (compact) {
            e = (TextStyle) block.getRecord(model, 1, 53, numberIndex);
            level = 0;
        } else {
            e = (TextStyle) block.getRecord(model, 1, 53 + level, numberIndex);
        }
        e = (TextStyle) CellRangeUtils.cloneValue(e, shts, -1, record, -1, model);
        // The chosen level style always goes into entry 53 of the new ID, so a level picked from
        // deeper in the source becomes level 0 of a single-level list.
        record.setValue(53, FormulaNum, e);

        // The undo edit is created before convertListLevelFromWP and dealOutlineListToSingle run
        // on e.
        if (e != null && doc.getUndoFlag()) {
            CreateListEdit edit = new CreateListEdit((ListHandler) doc.getHandler(5),
                    FormulaNum, obj,
                    new TextStyle[]{e});
            doc.fireUndoableEditUpdate(edit);
        }
        convertListLevelFromWP(e);
        BNUtility.dealOutlineListToSingle(obj, e, (byte) level);
        return FormulaNum;
    }

    /**
     * 重新计算段落列表数组
     *
     * @param doc   Document
     * @param start 起始偏移量
     * @param end   终止偏移量
     */
    public static void recalPGBNSequence(Document2 doc, long start, long end) {
        // Walks the paragraphs from the one at start until one ends at or after end, and
        // recomputes and stores each one's counters.
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        Paragraph element = doc.getParagraph(start);
        DoorsRecord record = doc.getAuxSheet();
        if (element == null) {
            return;
        }
        // offset starts at end only so the loop is entered. The walk ends when element is set to
        // null after the paragraph that reaches end.
        long offset = end;
        while (offset <= end) {
            if (element == null) {
                break;
            }
            int bnIndex = asm.getShowBNIndex(element);
            byte bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(element);
            TextStyle ts;
            RangeStyle rs;
            int[] is;
            Object obj;
            if (bnLevel >= 0 && bnIndex >= 0 && (obj = AuxSheetUtil.getAuxEntry(record, 52, bnIndex)) != null) {
                rs = (RangeStyle) obj;
                // A tabbed list has one level style and any other list has nine; missing levels
                // stay null in ats.
                int ll = rs.isTabbed() ? 1 : 9;
                ts = null;
                TextStyle[] ats = new TextStyle[ll];
                for (int n = 0; n < ll; n++) {
                    if ((obj = AuxSheetUtil.getAuxEntry(record, 53 + n, bnIndex)) != null) {
                        ats[n] = (TextStyle) obj;
                    }
                }
                is = getListSequence(rs, ats, bnIndex, bnLevel, element.getStartOffset(doc), asm.getParaLevel(element), start, doc);
            } else {
                is = null;
            }
            // For paragraphs without a usable list entry, is is null, and that null is what
            // changeListSequences receives.
            BNUtility.changeListSequences(element, is, bnLevel);
            offset = element.getEndOffset(doc);
            if (offset >= end) {
                element = null;
            } else {
                element = doc.getParagraph(offset);
            }
        }
        // Called once after the loop, so attribute caching is reset after all paragraphs have been
        // changed.
        asm.resetAttrMemory();
    }

    /**
     * 获得默认的符号列表格式。如果当前文档是段落文档，则取该文档的默认格式，没有时从样式库里获取第一个；否则调用父类方法。
     *
     * @return TextStyle
     */
    @Override
    public TextStyle getBulletSetting() {
        // Returns a clone of the model's stored default, so the caller gets a separate object.
        // When no default is stored, it returns the first built-in symbol level style.
        if (BNUtility.isInPG(doc.getContentType())) {
            TextStyle[] sets;
            TextStyle setting = ColorHelper.getModel(doc).getBulletSetting(); // choice: the presentation the text belongs to (getModel) keeps the list settings shared by all its text boxes; ListHandler keeps them per document
            if (setting != null) {
                setting = (TextStyle) setting.clone();
            } else {
                sets = NumberStyleFactory.getLevelStyles(asm, 1, 1, true);
                setting = sets[0];
            }
            return setting;
        }
        return super.getBulletSetting();
    }

    @Override
    public int[] getListSequence(RangeStyle rs, TextStyle[] ts, int index, byte level, long start, int listLevel, long beforePos, int aim) {
        // Delegates to the static scan with this handler's document; aim is not passed on.
        return PListHandler.getListSequence(rs, ts, index, level, start, listLevel, beforePos, doc);
    }

    /**
     * 获得默认的编号列表格式。如果当前文档是段落文档，则取该文档的默认格式，没有时从样式库里获取第一个；否则调用父类方法。
     *
     * @return TextStyle
     */
    @Override
    public TextStyle getNumberSetting() {
        if (BNUtility.isInPG(doc.getContentType())) {
            // Same lookup as getBulletSetting, falling back to the first built-in numbered level
            // style.
            TextStyle setting = ColorHelper.getModel(doc).getNumberSetting();
            if (setting != null) {
                setting = (TextStyle) setting.clone();
            } else {
                TextStyle[] sets = NumberStyleFactory.getLevelStyles(asm, 2, 1, true);
                setting = sets[0];
            }
            return setting;
        }
        return super.getNumberSetting();
    }

    @Override
    public void paste(Document2 doc, long start, long len, CopyContext block) {
        if (block.getContentKind() == 0) { // choice: the source document's kind (SheetNode.contentKind: 0 neither simple editor nor WP, i.e. a presentation)
            pasteForPG(doc, start, len, block);
        } else {
            // Sources of every other content kind are pasted by ListHandler.
            super.paste(doc, start, len, block);
        }
    }

    /**
     * PG 段落间的粘贴处理
     *
     * @param doc    目标文档
     * @param offset 粘贴的起始位置
     * @param len    粘贴的长度
     * @param block2 粘贴内容
     */
    public void pasteForPG(Document2 doc, long offset, long len, CopyContext block2) {
        // positionsB lists the source list indices and getSpans gives, for each, the source
        // coordinates of its records. Index 2 is the sheet, and index 3 is the row of the range
        // style, with its level styles in the rows after it.
        SheetNode block = (SheetNode) block2;
        int[] typeArray = block.positionsB;
        int[][] rangeArray = block2.getSpans();
        if (rangeArray == null || typeArray == null || ColorHelper.disabled) {
            return;
        }
        int len2 = typeArray.length;
        int len1 = rangeArray.length;
        // Only as many lists as both arrays describe are processed.
        len2 = Math.min(len1, len2);
        if (len2 == 0) {
            return;
        }
        // The sheet of the first span is the clone source for every list in the block.
        DoorsRecord doors = block2.getSourceBook().getSheet(rangeArray[0][2]);
        if (doors == null) {
            return;
        }

        DoorsRecord record = doc.getAuxSheet();

        ArrayList v = new ArrayList();
        ArrayList<Integer> id_v = new ArrayList();

        //以下内容均是在重新分配序号ID
        long beforePos = offset;
        long endPos = offset + len;
        Paragraph element, elementTempArray[], temp2[];
        // Collects every target paragraph in the pasted range offset to offset+len.
        while (beforePos < endPos) {
            element = doc.getParagraph(beforePos);
            beforePos = element.getEndOffset(doc);
            v.add(element);
        }
        elementTempArray = (Paragraph[]) v.toArray(new Paragraph[]{});
        v.clear();
        if (elementTempArray == null) {
            return;
        }
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        SimpleAttributeSet attr;
        int endIndex;
        RangeStyle rs;
        TextStyle[] ts;
        TextStyle temp;
        for (int tt = 0; tt < len2; tt++) {
            for (int k = 0; k < elementTempArray.length; k++) {
                // Selects the pasted paragraphs that still carry source list typeArray[tt].
                if (asm.getBNIndex(elementTempArray[k]) == typeArray[tt]) {
                    v.add(elementTempArray[k]);
                }
            }

            if (v.size() < 1) {
                continue;
            }
            temp2 = (Paragraph[]) v.toArray(new Paragraph[]{});
            v.clear();
            int start2 = rangeArray[tt][2];
            int start = rangeArray[tt][0];
            int end = rangeArray[tt][3];
            int style = rangeArray[tt][4];
            Object obj = block2.getRecord(start2, start, end, style);
            RangeStyle RStyle = (RangeStyle) obj;
            endIndex = RStyle.isTabbed() ? 1 : 9;
            // Each level that pasted paragraphs actually use becomes its own single-level list;
            // levels no paragraph uses create nothing.
            for (int k2 = 0; k2 < endIndex; k2++) {
                int temp_k = k2;
                boolean flag = false;
                for (int k = 0; k < temp2.length; k++) {
                    if (asm.getBNLevel(temp2[k]) == temp_k) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    continue;
                }
                rs = (RangeStyle) CellRangeUtils.cloneValue(obj, doors, -1, record, -1, rangeArray[tt][2]);
                rs.setIndex(-1);
                rs.setCompact(false);
                // The level style for k2 is read from the row one past the range style's row, plus
                // k2.
                temp = (TextStyle) CellRangeUtils.cloneValue(
                        block2.getRecord(rangeArray[tt][2], rangeArray[tt][0], rangeArray[tt][3] + 1 + k2, rangeArray[tt][4]),
                        doors, -1, record, -1, rangeArray[tt][2]);
                ts = new TextStyle[]{temp};
                convertListLevelFromWP(temp);
                BNUtility.dealOutlineListToSingle(rs, temp, (byte) temp_k);
                // The key is read before setStart(0) changes the start. For example, start 5 at
                // level 1 gives "6", so another paste with the same key reuses the ID while
                // caching is on.
                String nDes = String.valueOf(rs.getStart() + k2);
                int id;
                if (isCacheListID && cachtable.containsKey(nDes)) {
                    id = ((Integer) cachtable.get(nDes)).intValue();
                } else {
                    rs.setStart(0);
                    id = createListID(doc, rs, ts);
                    if (isCacheListID) {
                        cachtable.put(nDes, new Integer(id));
                    }
                }
                // id_v collects the distinct new IDs for the undo edit and for renumbering.
                if (!id_v.contains(id)) {
                    id_v.add(id);
                }
                for (int k = 0; k < temp2.length; k++) {
                    if (asm.getBNLevel(temp2[k]) != k2) {
                        continue;
                    }
                    attr = new SimpleAttributeSet();
                    asm.setBNIndex(attr, id);
                    // Level 0 is written because each new list has only one level. The attrs ID is
                    // replaced only when adding the attributes yields a different one.
                    asm.setBNLevel(attr, (byte) 0);
                    int attrsID = temp2[k].getAttrsID();
                    int bbc = asm.addAttrToElement(temp2[k], null, attr);
                    if (attrsID != bbc) {
                        temp2[k].setAttrsID(bbc, doc);
                    }
                }
                asm.resetAttrMemory();
            }
        }

        long[] areaIDArray = new long[]{offset};
        if (doc.getUndoFlag()) {
            ListDataEdit edit = new ListDataEdit(this, areaIDArray, id_v, (byte) 2, false, false);
            doc.fireUndoableEditUpdate(edit);
        }
        // isUpdatePaste is true only during this renumbering call and is cleared right after it.
        isUpdatePaste = true;
        updateBNSequence(id_v, false, areaIDArray, false);
        isUpdatePaste = false;
    }

    /**
     * 设置默认的符号列表格式。如果当前文档是段落文档，则调用该文档的设置默认格式的方法。
     *
     * @param bullet 符号列表格式
     */
    @Override
    public void setBulletSetting(TextStyle bullet) {
        // A null argument stores null on the model; otherwise a clone is stored, so later changes
        // to the caller's object do not reach the default.
        if (BNUtility.isInPG(doc.getContentType())) {
            TextStyle setting = null;
            if (bullet != null) {
                setting = (TextStyle) bullet.clone();
            }
            ColorHelper.getModel(doc).setBulletSetting(setting);
        } else {
            super.setBulletSetting(bullet);
        }
    }

    /**
     * 设置是否缓存序号ID
     *
     * @param isCacheListID 是否缓存
     */
    public void setCacheListID(boolean isCacheListID) {
        // Each enable starts from an empty cache, and disabling drops the table, so IDs are reused
        // only within one caching period.
        this.isCacheListID = isCacheListID;
        if (isCacheListID) {
            if (cachtable == null) {
                cachtable = new Hashtable();
            } else {
                cachtable.clear();
            }
        } else {
            if (cachtable == null) {
                return;
            } else {
                cachtable.clear();
                cachtable = null;
            }
        }
    }

    /**
     * 设置默认的编号列表格式。如果当前文档是段落文档，则调用该文档的设置默认格式的方法。
     *
     * @param number 编号列表格式
     */
    @Override
    public void setNumberSetting(TextStyle number) {
        // Mirrors setBulletSetting for the numbered default.
        if (BNUtility.isInPG(doc.getContentType())) {
            TextStyle setting = null;
            if (number != null) {
                setting = (TextStyle) number.clone();
            }
            ColorHelper.getModel(doc).setNumberSetting(setting);
        } else {
            super.setNumberSetting(number);
        }
    }

    /**
     * 更新有序号分布式列表序号。
     *
     * @param indices         发生变化的图标列表索引数组
     * @param remove          发生变化的段落是否是已被删除的节点
     * @param beforelocations 由于操作所检查出需要处理的区域起始位置
     * @param bs              是否发送文档变化事件
     */
    @Override
    public void updateBNSequence(ArrayList<Integer> indices, boolean remove, long[] beforelocations, boolean bs) {
        // Each location is widened by resetUpdateRange and then renumbered over its whole area,
        // one paragraph at a time. The change event for it covers from the location to the end of
        // the last paragraph whose counters were written.
        long[] locs = beforelocations;
        if (locs == null || doc.getParagraph(locs[0]) == null) {
            return;
        }
        locs = resetUpdateRange(doc, beforelocations);
        RangeStyle rs;
        int[] is;
        Paragraph paragraph;
        Object obj;
        long start, end, end2;
        int bnIndex, ll;
        byte bnLevel;
        boolean fireEvent = bs && !this.isForbidFireEvent;
        boolean setFlag;
        // The flag guards against re-entry. Only the call that set it clears it in the finally
        // block, so nested calls leave it set.
        if (!isListChangeUpdate) {
            isListChangeUpdate = true;
            setFlag = true;
        } else {
            setFlag = false;
        }

        try {
            TextStyle[] ats;
            int level;
            long end3, startOffsetB;
            for (int k3 = 0; k3 < locs.length; k3++) {
                end3 = -1;
                start = locs[k3];
                startOffsetB = doc.getAreaStartOffset(start);
                end = doc.getAreaEndOffset(start);
                boolean isFirst = true;
                while (start < end) {
                    paragraph = doc.getParagraph(start);
                    if (paragraph == null) {
                        break;
                    }
                    if (isFirst) {
                        // The first offset is moved back to its paragraph's start, so a location
                        // inside a paragraph still renumbers that whole paragraph.
                        start = paragraph.getStartOffset(doc);
                    }
                    end2 = paragraph.getEndOffset(doc);
                    bnIndex = asm.getShowBNIndex(paragraph);
                    bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(paragraph);
                    if (bnLevel < 0 || bnIndex < 0) {
                        start = end2;
                        isFirst = false;
                        continue;
                    }

                    if ((obj = AuxSheetUtil.getAuxEntry(doc.getAuxSheet(), 52, bnIndex)) == null) {
                        start = end2;
                        isFirst = false;
                        continue;
                    }

                    rs = (RangeStyle) obj;
                    ll = rs.isTabbed() ? 1 : 9;
                    ats = new TextStyle[ll];

                    level = 0;
                    for (int n = 0; n < ll; n++, level++) {
                        if ((obj = AuxSheetUtil.getAuxEntry(doc.getAuxSheet(), 53 + level, bnIndex)) != null) {
                            ats[n] = (TextStyle) obj;
                        }
                    }
                    // Levels outside the list's level count, levels with no style, and symbol
                    // types 23 and -1 get no counters. For example, level 3 of a tabbed list (one
                    // level) is skipped.
                    if (!(bnLevel < ll && ats[bnLevel] != null && ats[bnLevel].getType() != 23 && ats[bnLevel].getType() != -1)) {
                        start = end2;
                        isFirst = false;
                        continue;
                    }

                    is = getListSequence(rs, ats, bnIndex, bnLevel, start, asm.getParaLevel(paragraph), startOffsetB, 1);
                    BNUtility.changeListSequences(paragraph, is, bnLevel);
                    end3 = end2;
                    start = end2;
                    isFirst = false;
                }
                asm.resetAttrMemory();
                if (end3 != -1 && fireEvent) {
                    // For example, a location at 100 whose last renumbered paragraph ends at 180
                    // fires a change of length 80. Nothing fires when no paragraph was renumbered
                    // or events are off.
                    DocumentEvent evt = new emo.simpletext.model.ChangeEvent(doc, locs[k3], end3 - locs[k3], 4, 1 << 17);
                    ((WPDocument) doc).fireChangedUpdate(evt);
                }
            }

        } finally {
            if (setFlag) {
                isListChangeUpdate = false;
            }

        }

    }
}
