package emo.wp.funcs.documentkit;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.model.TableModel;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.graphics.ShapeSelectionEvent;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.ProtectionUtil;
import app.wp.control.TextObject;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.find.StringSearch;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPDocumentTextUtil;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;

/**
 * WP文档控制类
 */

public class DocKitHandler {
    /*
     *  type :
     *  0 : 删除空格
     *  1 : 插入空格
     *  2 : 删除段首空格
     *  3 : 加段首空格
     *  6 : 半角引号转全角
     *  7 : 删除换行符
     *  8 : shift+enter换段落
     *  9, 10 : 删除中文旁的空格
     **/
    private STWord word;                // 控件word
    private long startPos;
    private int startPosID;
    private long endPos;
    private int endPosID;
    private long[] offArray;
    private int[] offArrayPosID;
    private long areaStartOff = -1,            // 所在区域的开始偏移
            areaEndOff = -1,                // 区域的结束偏移
            originalStartPos = -1,            // 原始的起始位置
            originalEndPos = -1;            // 原始的结束位置
    private int originalStartPosID, originalEndPosID;

    private long findEndPos = -1;        // 查找的结束位置
    private int findEndPosID;
    private int area = -1;                    // 所在区域
    private int type = -1;
    private long trackInsertLength;
    private long originalAreaStartOff = -1;
    private boolean hasFTFlag;     // 用来标记文档里是否有表格
    private boolean inSelection;    // 是否有选区
    private boolean isOpenTC;        // 是否打开了记录修订
    private StringBuffer docStringBuf;
    private long selectionStart = -1; // 查找到结果的起始位置
    private long selectionEnd = -1;    // 查找到的结果的结束位置
    private StringSearch stringSearch;            // 查找类
    private String repText;            // 替换的文本
    private String docText;            // 当前区域的文档内容
    private WPDocument wpdoc;
    private boolean isSelectSolidObject;
    private boolean OtherAppSelectSolidObject;
    private EditableObject selctObject;
    private long PgTitleBodyStart;

    private AttributeStyleManager attrStyleManager;
    private long findPos = -1;
    private boolean notChangeOffsetFlag;    // 不需要还原光标位置
    private boolean isFirstExecute = true;            // 在执行第一个修改的时候，系统屏设置为false

    public DocKitHandler(STWord w) {
        word = w;
    }

    private boolean init() {
        repText = "";

        OtherAppSelectSolidObject = false;

        EditorController ac = MainApp.getInstance().getActiveMediator();
        EditableObject[] writerLayoutViews = ac.getSelectedObjects();
        if (writerLayoutViews != null && ac.getTextBoxState() != 2) {
            isSelectSolidObject = true;
            if (word.getViewType() != 2) {
                word.getCaret().hideCaret();
            }
        }

        wpdoc = (WPDocument) word.getDocument();

        long[] offsets = word.getSelectionArray();
        inSelection = (offsets != null);

        int area = getAreaFromEditArea(word);
        this.area = area;

        if (offsets != null) {
            if (offsets[0] >= 2) {
                offArray = new long[(int) offsets[0] * 2];
                offArrayPosID = new int[(int) offsets[0] * 2];

                for (int i = 1; i < offsets[0] + 1; i++) {
                    offArray[(i - 1) * 2] = offsets[i * 2];
                    offArray[i * 2 - 1] = offsets[i * 2 + 1];
                    offArrayPosID[(i - 1) * 2] = wpdoc.getPM2().storeValue(offArray[(i - 1) * 2], false);
                    offArrayPosID[i * 2 - 1] = wpdoc.getPM2().storeValue(offArray[i * 2 - 1], inSelection && !word.getCaret().isDotAtEnd());

                }
            } else {
                offArray = null;
            }
        } else {
            offArray = null;
        }

        long[] offsets2 = FTControlUtil.getSuitedRange(word);
        if (word.isMultiSelectMode()) {
            WPCaretControl wpcaret = (WPCaretControl) word.getCaret();
            offsets2 = wpcaret.getSelectionArray();
            if (offsets2 == null) offsets2 = new long[]{word.getSelectionStart(), word.getSelectionEnd()};

        }
        originalStartPos = offsets2[0];
        this.originalEndPos = offsets2[offsets2.length - 1];

        long off = word.getCaret().getDot();
        if (off > 0 && word.getCaret().isDotAtEnd()) {
            off -= 1;
        }

        this.originalAreaStartOff = this.areaStartOff = wpdoc.getAreaStartOffset(off);
        areaEndOff = wpdoc.getAreaEndOffset(off);

        docText = wpdoc.getTextString(areaStartOff, areaEndOff - areaStartOff);
        if (area == 1) {            //header
            areaStartOff = wpdoc.getHeader(off).getStartOffset(wpdoc);
            areaEndOff = wpdoc.getHeader(off).getEndOffset(wpdoc);
        } else if (area == 2) {    //footer
            areaStartOff = wpdoc.getFooter(off).getStartOffset(wpdoc);
            areaEndOff = wpdoc.getFooter(off).getEndOffset(wpdoc);
        }
        docStringBuf = new StringBuffer(docText);
        if ((area == 0 || area == 1 || area == 2) && (areaStartOff < originalStartPos)) {        // 在区域里
            while (areaStartOff < originalStartPos && wpdoc.getChar(areaStartOff) == '\b') {
                EditableObject obj = WPShapeUtil.getShapeByOffset(wpdoc, areaStartOff);
                if (obj == null || obj.getLayoutType() == 6) break;
                areaStartOff += 1;
            }
        } else if ((isSelectSolidObject && writerLayoutViews[0].getLayoutType() != 6)) {
            long tep = areaStartOff;
            while (wpdoc.getChar(tep) == '\b') {
                tep += 1;
                areaStartOff += 1;
            }
        } else {
            if (this.area == 6) {
                areaStartOff += docText.indexOf(7) + 1;
            }
        }

        this.stringSearch = new StringSearch(wpdoc, false);
        this.attrStyleManager = (AttributeStyleManager) wpdoc.getAttributeStyleManager();
        this.isOpenTC = (attrStyleManager.isTrackRevisions(wpdoc) && this.area != 6);

        if (!isSelectSolidObject && !notChangeOffsetFlag) {
            this.originalStartPosID = wpdoc.getPM2().storeValue(originalStartPos, false);

            this.originalEndPosID = wpdoc.getPM2().storeValue(originalEndPos, inSelection && !word.getCaret().isDotAtEnd());

        }

        startPos = inSelection ? (type == 9 ? this.originalStartPos: wpdoc.getParagraph(this.originalStartPos).getStartOffset(wpdoc)) : areaStartOff;
        findPos = startPos;

        if (startPos < areaStartOff) {
            startPos = areaStartOff;
            findPos = areaStartOff;
        }


        this.startPosID = wpdoc.getPM2().storeValue(startPos, false);
        endPos = -1;
        findEndPos = (inSelection) ? (type == 9 ? this.originalEndPos:wpdoc.getParagraph(
                originalEndPos - 1).getEndOffset(wpdoc)) : areaEndOff;
        findEndPosID = wpdoc.getPM2().storeValue(findEndPos, !word.getCaret().isDotAtEnd());

        this.hasFTFlag = TableUtils.hasTables(wpdoc);

        if (writerLayoutViews != null
                && ac.getTextBoxState() == 0
                && writerLayoutViews[0] != null
                && writerLayoutViews[0].getContent() instanceof TextObject) {
            int edType = ((TextObject) writerLayoutViews[0].getContent()).getEditorType();
            if (edType == 9
                    || edType == 10) {
                PgTitleBodyStart = areaStartOff;
            }
        }

        return true;
    }

    private void init0(EditableObject obj, EditorController ac) {
        repText = "";
        OtherAppSelectSolidObject = false;
        if (obj != null && ac.getTextBoxState() != 0) {
            isSelectSolidObject = true;
            if (word.getViewType() != 2) {
                word.getCaret().hideCaret();
            }
            if (!(obj.getContent() instanceof TextObject)) {
                obj = null;
            }
        } else {
            obj = null;
        }

        if (obj != null) {
            this.selctObject = obj;
            TextObject shape = (TextObject) obj.getContent();

            if (ac.getAppType() == 2) {
                OtherAppSelectSolidObject = true;
                wpdoc = (WPDocument) shape.beginEditDoc();
                areaStartOff = originalAreaStartOff = shape.getRange().getStartOffset(wpdoc);
                findPos = areaStartOff;
                areaEndOff = shape.getRange().getEndOffset(wpdoc);
                findEndPos = areaEndOff;
                docText = wpdoc.getTextString(areaStartOff, areaEndOff - areaStartOff);
                docStringBuf = new StringBuffer(docText);

                if (shape.getEditorType() == 10
                        || shape.getEditorType() == 9) {
                    PgTitleBodyStart = areaStartOff;
                }

            } else {
                if (ac.getAppType() == 0) {
                    OtherAppSelectSolidObject = true;
                    wpdoc = (WPDocument) shape.beginEditDoc();
                } else {
                    wpdoc = (WPDocument) shape.getEWord().getDocument();
                }

                areaStartOff = originalAreaStartOff = shape.getRange().getStartOffset(wpdoc);
                findPos = areaStartOff;
                areaEndOff = shape.getRange().getEndOffset(wpdoc);
                findEndPos = areaEndOff;
                docText = wpdoc.getTextString(areaStartOff, areaEndOff - areaStartOff);
                docStringBuf = new StringBuffer(docText);
            }

            this.stringSearch = new StringSearch(wpdoc, false);
            this.attrStyleManager = (AttributeStyleManager) wpdoc.getAttributeStyleManager();
            this.isOpenTC = (attrStyleManager.isTrackRevisions(wpdoc) && this.area != 6);

            if (!isSelectSolidObject && !notChangeOffsetFlag) {
                this.originalStartPosID = wpdoc.getPM2().storeValue(originalStartPos, false);
                this.originalEndPosID = wpdoc.getPM2().storeValue(originalEndPos, this.inSelection && !word.getCaret().isDotAtEnd());
            }

            startPos = this.inSelection ? (type == 9 ? originalStartPos:wpdoc
                    .getParagraph(originalStartPos).getStartOffset(wpdoc)) : areaStartOff;
            findPos = startPos;

            if (startPos < this.areaStartOff) {
                findPos = startPos = (this.areaStartOff);
            }

            startPosID = wpdoc.getPM2().storeValue(startPos, false);
            endPos = -1;
            findEndPos = (this.inSelection) ? (type == 9 ? originalEndPos:wpdoc
                    .getParagraph(originalEndPos - 1).getEndOffset(wpdoc)) : this.areaEndOff;
            findEndPosID = wpdoc.getPM2().storeValue(findEndPos, !word.getCaret().isDotAtEnd());

            hasFTFlag = TableUtils.hasTables(wpdoc);

        }
    }

    private boolean initInEditing(EditorController ac, EditableObject layoutObj) {
        repText = "";
        OtherAppSelectSolidObject = false;
        wpdoc = (WPDocument) word.getDocument();
        long[] offsets = word.getSelectionArray();
        inSelection = (offsets != null);

        int area = getAreaFromEditArea(word);
        this.area = area;

        if (offsets != null) {
            if (offsets[0] >= 2) {
                offArray = new long[(int) offsets[0] * 2];
                offArrayPosID = new int[(int) offsets[0] * 2];

                for (int i = 1; i < offsets[0] + 1; i++) {
                    offArray[(i - 1) * 2] = offsets[i * 2];
                    offArray[i * 2 - 1] = offsets[i * 2 + 1];
                    offArrayPosID[(i - 1) * 2] = wpdoc.getPM2().storeValue(offArray[(i - 1) * 2], false);
                    offArrayPosID[i * 2 - 1] = wpdoc.getPM2().storeValue(offArray[i * 2 - 1], inSelection && !word.getCaret().isDotAtEnd());

                }
            } else {
                offArray = null;
            }
        } else {
            offArray = null;
        }

        long[] offsets2 = FTControlUtil.getSuitedRange(word);
        if (word.isMultiSelectMode()) {
            WPCaretControl wpcaret = (WPCaretControl) word.getCaret();
            offsets2 = wpcaret.getSelectionArray();
            if (offsets2 == null) offsets2 = new long[]{word.getSelectionStart(), word.getSelectionEnd()};

        }
        originalStartPos = offsets2[0];
        this.originalEndPos = offsets2[offsets2.length - 1];
        long off = word.getCaret().getDot();
        if (off > 0 && word.getCaret().isDotAtEnd()) {
            off -= 1;
        }
        this.originalAreaStartOff = this.areaStartOff = wpdoc.getAreaStartOffset(off);
        areaEndOff = wpdoc.getAreaEndOffset(off);


        docText = wpdoc.getTextString(areaStartOff, areaEndOff - areaStartOff);
        if (area == 1) {            //header
            areaStartOff = wpdoc.getHeader(off).getStartOffset(wpdoc);
            areaEndOff = wpdoc.getHeader(off).getEndOffset(wpdoc);
        } else if (area == 2) {    //footer
            areaStartOff = wpdoc.getFooter(off).getStartOffset(wpdoc);
            areaEndOff = wpdoc.getFooter(off).getEndOffset(wpdoc);
        }
        docStringBuf = new StringBuffer(docText);
        if ((area == 0 || area == 1 || area == 2) && (areaStartOff < originalStartPos)) {        // 在区域里
            while (areaStartOff < originalStartPos && wpdoc.getChar(areaStartOff) == '\b') {
                EditableObject obj = WPShapeUtil.getShapeByOffset(wpdoc, areaStartOff);
                if (obj == null || obj.getLayoutType() == 6) break;
                areaStartOff += 1;
            }
        } else {
            if (area == 6) {
                areaStartOff += (docText.indexOf(7) + 1);
            }
        }

        this.stringSearch = new StringSearch(wpdoc, false);
        this.attrStyleManager = (AttributeStyleManager) wpdoc.getAttributeStyleManager();

        this.isOpenTC = (attrStyleManager.isTrackRevisions(wpdoc) && this.area != 6);

        if (!isSelectSolidObject && !notChangeOffsetFlag) {
            this.originalStartPosID = wpdoc.getPM2().storeValue(originalStartPos, false);

            this.originalEndPosID = wpdoc.getPM2().storeValue(originalEndPos, inSelection && !word.getCaret().isDotAtEnd());

        }

        startPos = inSelection ? (type == 9 ? originalStartPos:wpdoc.getParagraph(originalStartPos).getStartOffset(wpdoc)) : areaStartOff;
        findPos = startPos;

        if (startPos < areaStartOff) {
            startPos = areaStartOff;
            findPos = areaStartOff;
        }
        startPosID = wpdoc.getPM2().storeValue(startPos, false);
        endPos = -1;
        findEndPos = (inSelection) ? (type == 9 ? originalEndPos:wpdoc.getParagraph(originalEndPos - 1).getEndOffset(wpdoc)) : areaEndOff;
        findEndPosID = wpdoc.getPM2().storeValue(findEndPos, !word.getCaret().isDotAtEnd());

        hasFTFlag = TableUtils.hasTables(wpdoc);
        if (layoutObj != null
                && ac != null
                && ac.getTextBoxState() == 0
                && layoutObj.getContent() instanceof TextObject) {
            int edType = ((TextObject) layoutObj.getContent()).getEditorType();
            if (edType == 9
                    || edType == 10) {
                PgTitleBodyStart = areaStartOff;
            }
        }
        return true;
    }

    /**
     * 用还原后的偏移替换选区数组中的各区段
     */
    private long[] changeoffArray(long[] array) {
        long[] tep = word.getSelectionArray();

        long[] result = new long[tep.length];
        System.arraycopy(tep, 0, result, 0, tep.length);
        for (int i = 0, len = array.length; i < len; i++) {
            result[i + 2] = array[i];
        }
        return result;
    }

    private long findEndPos(long off, long end) {

        Paragraph para = wpdoc.getParagraph(off);

        while (para != null) {
            if (FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(para.getStartOffset(wpdoc)))) break;
            end = para.getEndOffset(wpdoc);
            if (end >= wpdoc.getAreaEndOffset(off)) {
                break;
            }
            para = wpdoc.getParagraph(end);
        }

        return end;
    }

    /**
     * 按type在查找范围内逐个查找并处理找到的结果
     */
    private void findForword(long start, long end) {

        if (start >= areaEndOff) return;


        if (!WPDocumentTextUtil.isRangeEditable(wpdoc, start, end - start - 1)) return;


        final long off = start;
        long pos0 = start;

        // 中途停止查找时才还原选择状态
        search:
        {
            switch (type) {
                case 0: {
                    LayoutContext layoutContext = new LayoutContext();
                    wpdoc.getAttributeStyleManager().fillDocAttrForView(wpdoc, layoutContext);
                    Paragraph para0 = null;
                    long paraEnd = -1;

                    while (pos0 <= end) {
                        if (pos0 >= areaEndOff) break search;

                        long foffset = stringSearch.findForwards(docText, pos0, end, PgTitleBodyStart);
                        if (foffset <= -1 || FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(foffset))) {
                            break search;
                        }
                        if (foffset >= paraEnd) {
                            para0 = wpdoc.getParagraph(foffset);
                            paraEnd = para0.getEndOffset(wpdoc);
                        }
                        if (foffset != off && (docText.charAt((int) (foffset - 1 - PgTitleBodyStart)) != '\r' && docText.charAt((int) (foffset - 1 - PgTitleBodyStart)) != '\n')) {
                            long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = resultEnd;
                            if (endPos == -1) {
                                endPos = foffset;
                                endPosID = wpdoc.getPM2().storeValue(endPos, true);
                            }

                            Paragraph leaf = wpdoc.getLeaf(foffset);
                            if (!attrStyleManager.isFieldHidden(leaf) && attrStyleManager.getNoteType(leaf) <= 0
                                    && !attrStyleManager.isReversionHidden(leaf, para0, layoutContext) && !attrStyleManager.isUnitedChar(leaf)
                                    && !FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(selectionStart))) {
                                removeString(selectionStart, selectionEnd);
                                posAdjust();
                                pos0 = findPos;
                            } else {
                                pos0 = selectionEnd;
                                findPos = pos0;
                            }
                            end = findEndPos;
                            continue;
                        }
                        pos0 = stringSearch.getEndPos() + PgTitleBodyStart;
                        selectionStart = foffset;
                        selectionEnd = pos0;
                        findPos = pos0;
                        end = findEndPos;
                    }
                    return;
                }
                case 1: {            //  插入空格
                    LayoutContext layoutContext = new LayoutContext();
                    wpdoc.getAttributeStyleManager().fillDocAttrForView(wpdoc, layoutContext);
                    Paragraph para0 = null;
                    Paragraph element = null;
                    long paraEnd = -1;
                    long leafEnd = -1;
                    Paragraph element2 = null;
                    long leafEnd2 = -1;
                    while (pos0 <= end) {
                        if (pos0 >= areaEndOff) {
                            break search;
                        }
                        long foffset = stringSearch.findForwards(docText, pos0, end, PgTitleBodyStart);

                        if (!(foffset > -1 || foffset == off)
                                || FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(foffset))) {
                            break search;
                        }
                        if (foffset >= paraEnd) {
                            para0 = wpdoc.getParagraph(foffset);
                            paraEnd = para0.getEndOffset(wpdoc);
                        }

                        if (foffset >= leafEnd) {
                            element = wpdoc.getLeaf(foffset);
                            leafEnd = wpdoc.getLeafEndOffset(foffset);
                        }

                        long nextOff = foffset + 1;
                        if (nextOff >= leafEnd2) {
                            element2 = wpdoc.getLeaf(nextOff);
                            leafEnd2 = wpdoc.getLeafEndOffset(nextOff);
                        }

                        char c = docText.charAt((int) (nextOff - PgTitleBodyStart));
                        if ((foffset >= off)
                                && (c == ' '
                                || c == '\n'
                                || c == '\r'
                                || attrStyleManager.isFieldHidden(element)
                                || attrStyleManager.isReversionHidden(element, para0, layoutContext)
                                || (attrStyleManager.isUnitedChar(element) && element == element2)
                                || attrStyleManager.getNoteType(element) > 0
                                || attrStyleManager.getNoteTextType(element) > 0
                                || attrStyleManager.getPinYin(element) != null
                                && attrStyleManager.getPinYin(element) == attrStyleManager.getPinYin(element2)
                        )) {
                            if (c == ' ') {
                                // 已有空格时只补足不够的个数
                                int nCount = 0;
                                for (int k = 0; k < repText.length(); k++) {
                                    char theChar = docText.charAt((int) (k + nextOff - PgTitleBodyStart));
                                    if (theChar != ' ' && theChar != '\u3000') {
                                        break;
                                    }
                                    nCount++;
                                }
                                if (nCount < repText.length()) {
                                    String repT = repText;
                                    repText = "";
                                    for (int k = 0; k < (repT.length() - nCount); k++) {
                                        repText += " ";
                                    }

                                    long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                                    selectionStart = foffset;
                                    selectionEnd = resultEnd;
                                    if (endPos == -1) {
                                        endPos = foffset;
                                        endPosID = wpdoc.getPM2().storeValue(endPos, true);
                                    }


                                    insertString(selectionStart += 1);
                                    posAdjust();

                                    pos0 = findPos;
                                    end = findEndPos;

                                    repText = repT;
                                    continue;
                                }
                            }
                            pos0 = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = pos0;
                            findPos = pos0;

                        } else {
                            long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = resultEnd;
                            if (endPos == -1) {
                                endPos = foffset;
                                endPosID = wpdoc.getPM2().storeValue(endPos, true);
                            }
                            insertString(selectionStart += 1);
                            posAdjust();

                            pos0 = findPos;

                        }
                        end = findEndPos;
                    }
                    return;
                }
                case 2: { //
                    while (pos0 <= end) {
                        if (pos0 >= areaEndOff) {
                            break search;
                        }
                        stringSearch.setFindText(String.valueOf(new char[]{}));
                        long foffset = stringSearch.findForwards(docText, pos0, end, PgTitleBodyStart);
                        if (foffset == off) {
                            long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = resultEnd;
                            if (endPos == -1) {
                                endPos = foffset;
                                endPosID = wpdoc.getPM2().storeValue(endPos, true);
                            }
                            removeString(selectionStart, selectionEnd);
                            posAdjust();

                            pos0 = findPos;
                            end = findEndPos;

                        }
                        stringSearch.setFindText(String.valueOf(new char[]{}));
                        foffset = stringSearch.findForwards(docText, pos0, end, PgTitleBodyStart);
                        if (!(foffset > -1)
                                || FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(foffset))) {
                            break search;
                        }
                        long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                        selectionStart = foffset;
                        selectionEnd = resultEnd;
                        if (endPos == -1) {
                            endPos = foffset;
                            endPosID = wpdoc.getPM2().storeValue(endPos, true);
                        }
                        removeString(selectionStart += 1, selectionEnd);
                        posAdjust();

                        pos0 = findPos;
                        end = findEndPos;
                    }
                    return;
                }
                case 6: { //

                    LayoutContext layoutContext = new LayoutContext();
                    wpdoc.getAttributeStyleManager().fillDocAttrForView(wpdoc, layoutContext);
                    Paragraph element = null;
                    long paraEnd = -1;

                    while (pos0 <= end) {
                        if (pos0 >= areaEndOff) {
                            break search;
                        }

                        long foffset = stringSearch.findForwards(docText, pos0, end, PgTitleBodyStart);

                        if (!(foffset > -1)
                                || FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(foffset))) {
                            break search;
                        }
                        if (foffset >= paraEnd) {
                            element = wpdoc.getParagraph(foffset);
                            paraEnd = element.getEndOffset(wpdoc);
                        }

                        Paragraph leaf = wpdoc.getLeaf(foffset);
                        if (foffset >= off && (attrStyleManager.isFieldHidden(leaf) || attrStyleManager.isReversionHidden(leaf, element, layoutContext) || attrStyleManager.isCircledChar(leaf) || attrStyleManager.isUnitedChar(leaf) || attrStyleManager.getNoteType(leaf) > 0 || attrStyleManager.getNoteTextType(leaf) > 0 || attrStyleManager.getPinYin(leaf) != null)) {
                            pos0 = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = pos0;
                            findPos = pos0;
                            end = findEndPos;

                        } else {
                            long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = resultEnd;
                            if (endPos == -1) {
                                endPos = foffset;
                                endPosID = wpdoc.getPM2().storeValue(endPos, true);
                            }

                            replaceString(selectionStart, selectionEnd, false);
                            repText = this.changeRepText(repText);
                            posAdjust();

                            pos0 = findPos;
                            end = findEndPos;

                        }
                    }
                    return;
                }

                case 7: { //删除换行符
                    LayoutContext layoutContext = new LayoutContext();
                    wpdoc.getAttributeStyleManager().fillDocAttrForView(wpdoc, layoutContext);
                    Paragraph element = null;
                    long paraEnd = -1;

                    while (pos0 <= end) {
                        if (pos0 >= areaEndOff) {
                            break search;
                        }

                        long foffset = stringSearch.findForwards(docText, pos0, end, PgTitleBodyStart);
                        if (!(foffset > -1)
                                || FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(foffset))) {
                            break search;
                        }
                        if (foffset >= paraEnd) {
                            element = wpdoc.getParagraph(foffset);
                            paraEnd = element.getEndOffset(wpdoc);
                        }

                        Paragraph leaf = wpdoc.getLeaf(foffset);

                        if (foffset >= off && attrStyleManager.isReversionHidden(leaf, element, layoutContext)) {
                            long resultEndPos = stringSearch.getEndPos();
                            pos0 = PgTitleBodyStart + resultEndPos;
                            selectionStart = foffset;
                            selectionEnd = pos0;
                            findPos = pos0;
                            end = findEndPos;

                        } else {
                            long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = resultEnd;
                            if (endPos == -1) {
                                endPos = foffset;
                                endPosID = wpdoc.getPM2().storeValue(endPos, true);
                            }
                            removeString(selectionStart, selectionEnd);
                            posAdjust();

                            pos0 = findPos;
                            end = findEndPos;

                        }
                    }
                    return;
                }
                case 8: { //替换换行符
                    LayoutContext layoutContext = new LayoutContext();
                    wpdoc.getAttributeStyleManager().fillDocAttrForView(wpdoc, layoutContext);
                    boolean autoRefresh = wpdoc.getSysSheet().isAutoUpdate();
                    Paragraph element = null;
                    long paraEnd = -1;

                    while (pos0 <= end) {

                        if (pos0 >= areaEndOff) {
                            break search;
                        }
                        long foffset = stringSearch.findForwards(docText, pos0, end, PgTitleBodyStart);
                        if (!(foffset > -1)
                                || FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(foffset))) {
                            break search;
                        }
                        if (foffset >= paraEnd) {
                            element = wpdoc.getParagraph(foffset);
                            paraEnd = element.getEndOffset(wpdoc);
                        }

                        Paragraph leaf = wpdoc.getLeaf(foffset);
                        if (foffset >= off && attrStyleManager.isReversionHidden(leaf, element, layoutContext)) {
                            pos0 = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = pos0;
                            findPos = pos0;
                            end = findEndPos;

                        } else {
                            long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = resultEnd;
                            if (endPos == -1) {
                                endPos = foffset;
                                endPosID = wpdoc.getPM2().storeValue(endPos, true);
                            }

                            replaceString(selectionStart, selectionEnd, autoRefresh);
                            posAdjust();

                            pos0 = findPos;
                            end = findEndPos;

                        }
                    }
                    return;
                }
                case 9: { //删除找到结果的最后一个字符之前的内容
                    LayoutContext layoutContext = new LayoutContext();
                    wpdoc.getAttributeStyleManager().fillDocAttrForView(wpdoc, layoutContext);
                    Paragraph element = null;
                    long paraEnd = -1;

                    while (pos0 <= end) {
                        if (pos0 >= areaEndOff) {
                            break search;
                        }
                        long foffset = stringSearch.findForwards(docText, pos0, end, PgTitleBodyStart);
                        if (!(foffset > -1)
                                || FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(foffset))) {
                            break search;
                        }
                        if (foffset >= paraEnd) {
                            element = wpdoc.getParagraph(foffset);
                            paraEnd = element.getEndOffset(wpdoc);
                        }

                        if (foffset != off && docText.charAt((int) (foffset - 1)) != '\r' && docText.charAt((int) (foffset - 1)) != '\n') {
                            long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = resultEnd;
                            if (endPos == -1) {
                                endPos = foffset;
                                endPosID = wpdoc.getPM2().storeValue(endPos, true);
                            }

                            Paragraph leaf = wpdoc.getLeaf(foffset);
                            if (!attrStyleManager.isFieldHidden(leaf) && attrStyleManager.getNoteType(leaf) <= 0 && !attrStyleManager.isReversionHidden(leaf, element, layoutContext) && !attrStyleManager.isUnitedChar(leaf)) {
                                removeString(selectionStart, selectionEnd - 1);
                                posAdjust();
                                pos0 = findPos;
                                end = findEndPos;
                                continue;
                            }
                            pos0 = selectionEnd;
                        } else {
                            pos0 = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = pos0;
                        }
                        findPos = pos0;
                        end = findEndPos;
                    }
                    return;
                }
                case 10: { //删除找到结果的第一个字符之后的内容
                    LayoutContext layoutContext = new LayoutContext();
                    wpdoc.getAttributeStyleManager().fillDocAttrForView(wpdoc, layoutContext);
                    Paragraph element = null;
                    long paraEnd = -1;

                    while (pos0 <= end) {
                        if (pos0 >= areaEndOff) {
                            break search;
                        }
                        long foffset = stringSearch.findForwards(docText, pos0, end, PgTitleBodyStart);
                        if (!(foffset > -1)
                                || FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(foffset))) {
                            break search;
                        }
                        if (foffset >= paraEnd) {
                            element = wpdoc.getParagraph(foffset);
                            paraEnd = element.getEndOffset(wpdoc);
                        }

                        if (foffset != off && docText.charAt((int) (foffset - 1)) != '\r' && docText.charAt((int) (foffset - 1)) != '\n') {
                            long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = resultEnd;
                            if (endPos == -1) {
                                endPos = foffset;
                                endPosID = wpdoc.getPM2().storeValue(endPos, true);
                            }

                            Paragraph leaf = wpdoc.getLeaf(foffset);
                            if (!attrStyleManager.isFieldHidden(leaf) && attrStyleManager.getNoteType(leaf) <= 0 && !attrStyleManager.isReversionHidden(leaf, element, layoutContext) && !attrStyleManager.isUnitedChar(leaf)) {
                                removeString(selectionStart + 1, selectionEnd);
                                posAdjust();
                                pos0 = findPos;
                                end = findEndPos;
                                continue;
                            }
                            pos0 = selectionEnd;
                        } else {
                            pos0 = stringSearch.getEndPos() + PgTitleBodyStart;
                            selectionStart = foffset;
                            selectionEnd = pos0;
                        }
                        findPos = pos0;
                        end = findEndPos;
                    }
                    return;
                }
                case 11: {
                    while (pos0 <= end) {
                        if (pos0 >= areaEndOff) {
                            break search;
                        }
                        stringSearch.setFindText(String.valueOf(new char[]{}));
                        long foffset = stringSearch.findForwards(docText, pos0, end, PgTitleBodyStart);

                        if (!(foffset > -1)
                                || FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(foffset))) {
                            break search;
                        }
                        long resultEnd = stringSearch.getEndPos() + PgTitleBodyStart;
                        selectionStart = foffset;
                        selectionEnd = resultEnd;
                        if (endPos == -1) {
                            endPos = foffset;
                            endPosID = wpdoc.getPM2().storeValue(endPos, true);
                        }

                        replaceString(selectionStart += 1, selectionEnd, false);
                        posAdjust();

                        pos0 = findPos;
                        end = findEndPos;
                    }
                    return;
                }
                default:
                    return;
            }
        }

        setCurrentDot(originalStartPos, originalEndPos);
    }

    /**
     * ATTENTION: consider PgTitleBodyStart
     */
    private void insertString(long position) {
        if (isFirstExecute) {
            word.stopViewEvent();
            wpdoc.getSysSheet().setAutoUpdate(false);
            isFirstExecute = false;
        }

        SimpleAttributeSet attr = new SimpleAttributeSet();
        // 得到插入位置字符的属性（type为1时取前一个字符）
        SimpleAttributeSet copyAttr = ControlUtil.copyLeafAttributes(wpdoc, wpdoc.getLeaf((type == 1) ? position - 1
                : position));
        // 去除有关样式绑定属性
        copyAttr = WpTextUtils.removeStyleAttributes(wpdoc, copyAttr);
        AttributeTextBuilder.clearAttributes(attr);
        emo.simpletext.model.AttributeUtils.mergeAttributes(attr, copyAttr);

        if ((type != 1)
                && (attrStyleManager.getNoteType(attr) > 0 || attrStyleManager
                .getNoteTextType(attr) > 0)) { // 插入的字符不继承注释相关属性
            attrStyleManager.setNoteTextType(attr, 0);
            attrStyleManager.setNoteType(attr, 0);
            attrStyleManager.setScriptType(attr, 0);
        }
        // 带圈字符属性不扩展
        if (attrStyleManager.getCircledCharStyle(attr) > 0) {
            attr.removeAttr(-282);
        }
        // 同上合并字符
        if (attrStyleManager.isUnitedChar(attr)) {
            attr.removeAttr(-277);
        }
        // 同上拼音
        if (attrStyleManager.getPinYin(attr) != null) {
            attr.removeAttr(32733);
        }
        if (attrStyleManager.getRevision(attr) != null) {
            attr.removeAttr(16042);
        }

        // 去除有关超链接属性
        if (attrStyleManager.getTarget(attr) > 0) {
            attr.removeAttr(16370);
        }

        // 同上批注属性
        if (attrStyleManager.isCommentHidden(attr)) {
            attr.removeAttr(-141);

            Paragraph element;
            while (((element = wpdoc.getLeaf(position)) != null)
                    && attrStyleManager.isCommentHidden(element)) {
                ++position;
            }
        }

        // 同上自选图形属性
        if (attrStyleManager.getAutoshape(attr) != -2) {
            attr.removeAttr(32732);
        }

        wpdoc.insertString(position, repText, attr, false);
        if (!isOpenTC) {
            if (docStringBuf != null) docStringBuf = docStringBuf.insert((int) (position - PgTitleBodyStart), repText);
        }
    }

    // 判断当前位置是否是单元格的结尾，如果是返回true，否则返回false
    private boolean isCellEnd(long pos, WPDocument wpdoc) {
        if (!hasFTFlag) {
            return false;
        }
        TableModel tm = TableUtils.getTableContaining(pos - 1, wpdoc);
        TableModel tm0 = TableUtils.getTableContaining(pos, wpdoc);
        if (tm != tm0) {
            boolean rst = TableUtils.isAtCellEndOf(tm, pos, wpdoc);
            return rst;
        }
        return TableUtils.isAtCellEnd(pos, wpdoc);
    }

    private void posAdjust() {
        areaEndOff = wpdoc.getAreaEndOffset(originalAreaStartOff);

        if (!isSelectSolidObject && !notChangeOffsetFlag) {
            originalStartPos = wpdoc.getPM2().getValue(originalStartPosID);
            originalEndPos = wpdoc.getPM2().getValue(originalEndPosID);
        }

        docText = isOpenTC ? wpdoc.getTextString(originalAreaStartOff, areaEndOff
                - originalAreaStartOff)
                : docStringBuf.toString();

        startPos = wpdoc.getPM2().getValue(startPosID);

        if (endPos != -1) {
            endPos = wpdoc.getPM2().getValue(endPosID);
        }

        findPos = isOpenTC ? selectionEnd - trackInsertLength + repText.length() : selectionStart + repText.length();
        findEndPos = wpdoc.getPM2().getValue(findEndPosID);

    }

    /**
     * ATTENTION: consider PgTitleBodyStart
     */
    private void removeString(long off, long end) {

        if (isFirstExecute) {
            word.stopViewEvent();
            wpdoc.getSysSheet().setAutoUpdate(false);
            isFirstExecute = false;
        }

        if (isOpenTC) {
            trackInsertLength = AttrApplier.getTrackLength(word, off, end);
        }

        wpdoc.remove(off, end - off);
        if (!isOpenTC) {
            if (docStringBuf != null) docStringBuf = docStringBuf.delete((int) (off - PgTitleBodyStart), (int) (end - PgTitleBodyStart));
        }
    }

    /**
     * ATTENTION: consider PgTitleBodyStart
     */
    private void replaceString(long off, long end, boolean f) {
        if (isFirstExecute) {
            word.stopViewEvent();
            wpdoc.getSysSheet().setAutoUpdate(f);
            isFirstExecute = false;
        }

        SimpleAttributeSet attr = new SimpleAttributeSet();
        AttributeSet2 attrSetPrev = wpdoc.getLeaf(off).getAttributes();
        short[] extAttrs = (attrSetPrev == null) ? null : attrSetPrev.getOtherAttr();

        // 得到选中字符的属性
        SimpleAttributeSet copyAttr = ControlUtil.copyAttributes(wpdoc, attrSetPrev);
        AttributeTextBuilder.clearAttributes(attr);
        emo.simpletext.model.AttributeUtils.mergeAttributes(attr, copyAttr);

        if (type == 6) {
            attrStyleManager.setFarEastScript(attr, true);
        }
        boolean f0 = false;
        if (extAttrs != null && AttributeTextBuilder.containsAttrSafe(extAttrs, 16370)) {
            f0 = true;
        }

        if (isOpenTC) {
            trackInsertLength = AttrApplier.getTrackLength(word, off, end);
        }
        if (f0 || (wpdoc.existHandler(1) && ((LinkRangeHandler) wpdoc.getHandler(1)).findLinkStart(off) != -1)) {
            wpdoc.insertString(off, repText, attr, false);
            wpdoc.remove(off + repText.length(), end - off);
        } else {
            wpdoc.remove(off, end - off);
            wpdoc.insertString((isOpenTC) ? end - trackInsertLength : off, repText, attr, false);

        }

        if (!isOpenTC) {
            if (docStringBuf != null) docStringBuf = docStringBuf.replace((int) (off - PgTitleBodyStart), (int) (end - PgTitleBodyStart), repText);
        }
    }

    /**
     * 恢复选择状态
     */
    private void setCurrentDot(long start, long end) {
        //还原
        if (isSelectSolidObject) return;

        WPCaretControl caretControl = (WPCaretControl) word.getCaret();
        if (offArray != null) {
            for (int i = 0, len = offArray.length; i < len; i++) {
                offArray[i] = wpdoc.getPM2().getValue(offArrayPosID[i]);
            }

            caretControl.setMultiSelection(changeoffArray(offArray), end, start, caretControl.isDotAtEnd(), caretControl.isBlockSelection());
        } else {
            if (start == end) {
                caretControl.setCaretOffset(start);
            } else {
                caretControl.selectRange(start, end, false);
                caretControl.setMarkOffset(end);
            }
        }
    }

    /**
     * 操作完成后刷新view
     */
    private void updateLayout() {
        EditorController ac = MainApp.getInstance().getActiveMediator();
        if (isSelectSolidObject) {
            if (this.selctObject != null) {
                if (OtherAppSelectSolidObject) {
                    TextObject tObject = (TextObject) this.selctObject.getContent();
                    tObject.endEditDoc(wpdoc);
                }

                ((TextObject) this.selctObject.getContent()).dolayout();

                ac.getView().recalcTextBox(this.selctObject, -1);

                ac.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(ac.getView(),
                        this.selctObject));

                this.selctObject = null;
            }
        }

        if (ac instanceof WPShapeMediator) {
            boolean oddHeader = AuxSheetUtil.getCount(wpdoc.getAuxSheet(), 62) > 0; // choice: the row holds any header
            boolean evenHeader = AuxSheetUtil.getCount(wpdoc.getAuxSheet(), 65) > 0;
            if (oddHeader || evenHeader) {
                wpdoc.styleChanged(0, wpdoc.getAreaEndOffset(0));
            }
        }

    }

    /**
     * add n space to per paragraph's head line(s) in the current-selection(s)
     */
    public void addParaHeadSpace(int n) {
        EditorController ac = MainApp.getInstance().getActiveMediator();
        EditableObject[] writerLayoutViews = ac.getSelectedObjects();
        if (writerLayoutViews != null && writerLayoutViews.length > 1) {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                init0(writerLayoutViews[i], ac);
                word.setPauseEvent(true);
                addParaHeadSpace2(n);
                word.setPauseEvent(false);
            }
        } else {
            init();

            word.setPauseEvent(true);
            addParaHeadSpace2(n);
            word.setPauseEvent(false);
        }
    }

    public void addParaHeadSpace(int n, EditorController ac, EditableObject[] writerLayoutViews) {
        if (ac == null || writerLayoutViews == null) {
            addParaHeadSpace1(n, ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                addParaHeadSpace1(n, ac, writerLayoutViews[i]);
            }
        }
    }

    public void addParaHeadSpace1(int n, EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) {
                return;
            }
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        }

        word.setPauseEvent(true);
        addParaHeadSpace2(n);
        word.setPauseEvent(false);
    }

    public void addParaHeadSpace() {
        init();
        word.setPauseEvent(true);
        addParaHeadSpace2();
        word.setPauseEvent(false);
    }

    /**
     * 为段落添加2个半角空格
     */
    private void addParaHeadSpace2() {
        repText = "  ";
        type = 3;
        docStringBuf = null;
        long off = findPos;
        Paragraph para = wpdoc.getParagraph(off);
        boolean sflag = wpdoc.getSysSheet().isAutoUpdate();
        while (para != null) {
            if (findPos >= findEndPos || findPos >= areaEndOff) {
                break;
            }

            findPos = para.getStartOffset(wpdoc);
            if (!ProtectionUtil.canEditSpan(word, findPos, 0)
                    || findPos >= areaEndOff || TableUtils.isInSpanningCell(findPos, wpdoc)
                    || LinkRangeUtil.isLRPara(wpdoc, findPos)) {
                if (para.getEndOffset(wpdoc) == findEndPos) {
                    break;
                } else {
                    para = wpdoc.getParagraph(para.getEndOffset(wpdoc));
                    continue;
                }
            }
            if (isFirstExecute) {
                word.stopViewEvent();
                wpdoc.getSysSheet().setAutoUpdate(false);
                isFirstExecute = false;
            }
            if (findPos >= areaStartOff) {
                insertString(findPos);
                findPos += repText.length();
            } else {
                insertString(areaStartOff);
            }

            findEndPos = wpdoc.getPM2().getValue(findEndPosID);
            areaEndOff = wpdoc.getAreaEndOffset(areaStartOff);
            if (para.getEndOffset(wpdoc) == findEndPos) {
                break;
            }
            para = wpdoc.getParagraph(para.getEndOffset(wpdoc));
        }

        wpdoc.getSysSheet().setAutoUpdate(sflag);
        updateLayout();
        word.startViewEvent();
        setCurrentDot(wpdoc.getPM2().getValue(originalStartPosID), wpdoc.getPM2().getValue(originalEndPosID));
    }

    /**
     * 为段落添加n个半角空格
     */
    private void addParaHeadSpace2(int n) {
        repText = "";
        for (int i = 0; i < n; i++) {
            repText += " ";
        }
        type = 3;
        docStringBuf = null;
        long off = findPos;
        Paragraph para = wpdoc.getParagraph(off);
        boolean sflag = wpdoc.getSysSheet().isAutoUpdate();
        while (para != null) {
            if (findPos >= findEndPos || findPos >= areaEndOff) {
                break;
            }

            findPos = para.getStartOffset(wpdoc);
            if (!ProtectionUtil.canEditSpan(word, findPos, 0)
                    || findPos >= areaEndOff || TableUtils.isInSpanningCell(findPos, wpdoc)
                    || LinkRangeUtil.isLRPara(wpdoc, findPos)) {
                if (para.getEndOffset(wpdoc) == findEndPos) {
                    break;
                } else {
                    para = wpdoc.getParagraph(para.getEndOffset(wpdoc));
                    continue;
                }
            }
            if (isFirstExecute) {
                word.stopViewEvent();
                wpdoc.getSysSheet().setAutoUpdate(false);
                isFirstExecute = false;
            }
            if (findPos >= areaStartOff) {
                insertString(findPos);
                findPos += n;
            } else {
                insertString(areaStartOff);
            }
            findEndPos = wpdoc.getPM2().getValue(findEndPosID);
            areaEndOff = wpdoc.getAreaEndOffset(areaStartOff);
            if (para.getEndOffset(wpdoc) == findEndPos) {
                break;
            }
            para = wpdoc.getParagraph(para.getEndOffset(wpdoc));
        }

        wpdoc.getSysSheet().setAutoUpdate(sflag);
        updateLayout();
        word.startViewEvent();
        setCurrentDot(wpdoc.getPM2().getValue(originalStartPosID), wpdoc.getPM2().getValue(originalEndPosID));

    }

    private void addParaHeadSpace3(int n) {
        repText = "";
        for (int i = 0; i < n; i++) {
            repText += "";
        }
        type = 3;
        docStringBuf = null;
        long off = findPos;
        Paragraph para = wpdoc.getParagraph(off);
        boolean sflag = wpdoc.getSysSheet().isAutoUpdate();
        while (para != null) {
            if (findPos >= findEndPos || findPos >= areaEndOff) {
                break;
            }

            findPos = para.getStartOffset(wpdoc);
            if (!ProtectionUtil.canEditSpan(word, findPos, 0)
                    || findPos >= areaEndOff || TableUtils.isInSpanningCell(findPos, wpdoc)
                    || LinkRangeUtil.isLRPara(wpdoc, findPos)) {
                if (para.getEndOffset(wpdoc) == findEndPos) {
                    break;
                } else {
                    para = wpdoc.getParagraph(para.getEndOffset(wpdoc));
                    continue;
                }
            }
            if (isFirstExecute) {
                word.stopViewEvent();
                wpdoc.getSysSheet().setAutoUpdate(false);
                isFirstExecute = false;
            }
            if (findPos >= areaStartOff) {
                insertString(findPos);
            } else {
                insertString(areaStartOff);
            }
            findEndPos = wpdoc.getPM2().getValue(findEndPosID);
            areaEndOff = wpdoc.getAreaEndOffset(areaStartOff);
            if (para.getEndOffset(wpdoc) == findEndPos) {
                break;
            }
            para = wpdoc.getParagraph(para.getEndOffset(wpdoc));
        }

        wpdoc.getSysSheet().setAutoUpdate(sflag);
        updateLayout();
        word.startViewEvent();
        setCurrentDot(wpdoc.getPM2().getValue(originalStartPosID), wpdoc.getPM2().getValue(originalEndPosID));

    }

    /**
     * 左右全角引号互换
     */
    private String changeRepText(String repText) {
        if (repText.equals(String.valueOf('\u201c'))) {
            repText = String.valueOf('\u201d');
        } else if (repText.equals(String.valueOf('\u201d'))) {
            repText = String.valueOf('\u201c');
        }
        return repText;
    }

    /**
     * 从word 判断是普通正文还是页眉页脚等区域
     */
    private int getAreaFromEditArea(STWord word) {
        final TextEditor object = word.getTextObject();
        final long off;
        if (object != null) {
            off = object.getRange().getStartOffset(word.getDocument());
        } else {
            off = word.getDocument().getAreaStartOffset(word.getCaret().getDot());
        }

        long area = WpTextUtils.getOffsetType(off);
        if (area == 0) {
            return 0;
        } else if (area == 1152921504606846976L) {
            return 1;
        } else if (area == 2305843009213693952L) {
            return 2;
        } else if (area == 3458764513820540928L) {
            return 3;
        } else if (area == 4611686018427387904L) {
            return 4;
        } else if (off >= 5764607523034234880L) {
            final EditableObject obj = TableHelper.findObjectInWord(word, off);
            return obj != null && obj.getObjectType() != 23 ? 5 : 6;
        }
        return 0;
    }

    /**
     * add n space to per paragraph's head char in the current-selection(s)
     */
    public void addParaHeadNchar(int n, EditorController ac, EditableObject[] writerLayoutViews) {
        if (ac == null || writerLayoutViews == null) {
            addParaHeadNchar1(n, ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                addParaHeadNchar1(n, ac, writerLayoutViews[i]);
            }
        }
    }

    public void addParaHeadNchar1(int n, EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) {
                return;
            }
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        }

        addParaHeadNchar0(n);
    }

    /**
     * 加段首n个字符的首行缩进
     */
    public void addParaHeadNchar0(int n) {
        word.setPauseEvent(true);


        Paragraph para = wpdoc.getParagraph(findPos);
        findPos = para.getStartOffset(wpdoc);
        while (para != null) {

            long off = findPos;
            if (findPos >= findEndPos || findPos >= areaEndOff) {

                break;
            }
            off = para.getEndOffset(wpdoc);
            if (off > areaEndOff || (hasFTFlag && TableUtils.isInSpanningCell(off - 1, wpdoc))) {
                findPos = off;

                para = wpdoc.getParagraph(findPos);
                continue;
            }
            if (FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(findPos))) {

                findPos = off;

                para = wpdoc.getParagraph(findPos);
                continue;
            }

            SimpleAttributeSet attr = new SimpleAttributeSet();
            if (isFirstExecute) {
                word.stopViewEvent();
                isFirstExecute = false;
            }
            if (off >= areaStartOff + 1) {
                wpdoc.getAttributeStyleManager().setParaSpecialIndentType(attr, 1);
                wpdoc.getAttributeStyleManager().setParaSpecialIndentByChar(attr, n);
                wpdoc.setParagraphAttributes(para.getStartOffset(wpdoc), 1, attr);

                wpdoc.getAttributeStyleManager().setParaLeftIndentByChar(attr, 0.0F);
                wpdoc.setParagraphAttributes(para.getStartOffset(wpdoc), 1, attr);

            }

            findPos = off;
            para = wpdoc.getParagraph(off);

        }
        updateLayout();
        word.startViewEvent();
        setCurrentDot(wpdoc.getPM2().getValue(originalStartPosID), wpdoc.getPM2().getValue(originalEndPosID));
        word.setPauseEvent(false);
    }

    /**
     * 加n个空段 ATTENTION: consider PgTitleBodyStart
     */
    public void addNullPara0(int n) {
        word.setPauseEvent(true);

        deleteDeadPara2(false);
        areaEndOff = wpdoc.getAreaEndOffset(areaStartOff);

        repText = "";
        for (int i = 0; i < n; i++) {
            repText += "\n";
        }

        if (repText != "") {
            ListHandler listHandler = (ListHandler) wpdoc.getHandler(5);
            long[] offSetting = word.getSelectionArray2();
            if (offSetting[0] < 1 || offSetting[2] == offSetting[3]) {
                Paragraph para = wpdoc.getParagraph(areaStartOff);
                findPos = para.getStartOffset(wpdoc);
                int difOffSet = 0;
                while (para != null) {
                    if (findPos >= areaEndOff + difOffSet * n) {
                        break;
                    }

                    long theEndOffSet = para.getEndOffset(wpdoc);
                    // 只含空白字符的段落不加空段
                    long deadStart = checkDeadPara(para);
                    if (para.getLength(wpdoc) != deadStart && theEndOffSet < areaEndOff + difOffSet * n
                            && (!hasFTFlag || !TableUtils.isInSpanningCell(theEndOffSet, wpdoc)
                            || !TableUtils.isInSpanningCell(theEndOffSet - 1, wpdoc))) {
                        if (isFirstExecute) {
                            word.stopViewEvent();
                            isFirstExecute = false;
                        }
                        if (theEndOffSet > areaEndOff + difOffSet * n) {
                            break;
                        }
                        if (TableUtils.isAtCellStart(theEndOffSet, wpdoc)
                                && !TableUtils.isInSpanningCell(theEndOffSet, wpdoc)) {
                            if (theEndOffSet - 1 > 0 && !TableUtils.isAtCellEnd(theEndOffSet, wpdoc)) {

                                insertString(theEndOffSet - 1);
                                listHandler.removeListNode(new long[]{1, 0,
                                        theEndOffSet - 1,
                                        theEndOffSet - 1 + n}, false);
                                difOffSet += 1;

                                theEndOffSet += n;
                            }
                            findPos = theEndOffSet;
                            para = wpdoc.getParagraph(findPos);

                            continue;
                        }
                        if (!TableUtils.isAtCellStart(para.getStartOffset(wpdoc), wpdoc)
                                && para.getStartOffset(wpdoc) > areaStartOff
                                && !TableUtils.isAtCellEnd(para.getStartOffset(wpdoc), wpdoc)
                                && TableUtils.isInSpanningCell(para.getStartOffset(wpdoc) - 1, wpdoc)
                                && para.getEndOffset(wpdoc) - para.getStartOffset(wpdoc) >= 1) {
                            insertString(para.getStartOffset(wpdoc));
                            listHandler.removeListNode(new long[]{1, 0,
                                    para.getStartOffset(wpdoc),
                                    para.getStartOffset(wpdoc) + n}, false);
                            difOffSet += 1;

                            findPos = para.getStartOffset(wpdoc);
                            para = wpdoc.getParagraph(findPos);
                            continue;
                        }
                        if (theEndOffSet > areaStartOff && !TableUtils.isInSpanningCell(theEndOffSet, wpdoc)
                                && !FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(theEndOffSet))) {
                            insertString(theEndOffSet);
                            listHandler.removeListNode(new long[]{1, 0,
                                    theEndOffSet,
                                    theEndOffSet + n}, false);
                            difOffSet += 1;

                            findPos = theEndOffSet + n;

                            para = wpdoc.getParagraph(findPos);
                            continue;
                        }
                    }

                    if (!TableUtils.isAtCellStart(theEndOffSet, wpdoc)
                            && para.getStartOffset(wpdoc) > areaStartOff
                            && !TableUtils.isAtCellEnd(para.getStartOffset(wpdoc), wpdoc)
                            && TableUtils.isInSpanningCell(para.getStartOffset(wpdoc) - 1, wpdoc)
                            && para.getEndOffset(wpdoc) - para.getStartOffset(wpdoc) > 1) {
                        insertString(para.getStartOffset(wpdoc));
                        listHandler.removeListNode(new long[]{1, 0, para.getStartOffset(wpdoc),
                                para.getStartOffset(wpdoc) + n}, false);
                        difOffSet += 1;

                        findPos = para.getStartOffset(wpdoc) + n;
                    } else {
                        if (!TableUtils.isAtCellStart(para.getStartOffset(wpdoc), wpdoc)
                                && para.getStartOffset(wpdoc) > areaStartOff
                                && !TableUtils.isAtCellEnd(para.getStartOffset(wpdoc), wpdoc)
                                && TableUtils.isInSpanningCell(para.getStartOffset(wpdoc) - 1, wpdoc)
                                && para.getEndOffset(wpdoc) - para.getStartOffset(wpdoc) >= 1) {
                            insertString(para.getStartOffset(wpdoc));
                            listHandler.removeListNode(new long[]{1, 0,
                                    para.getStartOffset(wpdoc),
                                    para.getStartOffset(wpdoc) + n}, false);
                            difOffSet += 1;

                            theEndOffSet = para.getStartOffset(wpdoc) + n;
                        }
                        findPos = theEndOffSet;
                    }

                    para = wpdoc.getParagraph(findPos);
                }

            } else {
                int difOffSet = 0;
                int addCount = 0;
                for (int i = 1; i <= offSetting[0]; i++) {
                    difOffSet += addCount;
                    // 选择的起始位置和结束位置后移
                    long pos = offSetting[i * 2] + difOffSet * n;
                    long end = Math.min(offSetting[i * 2 + 1] + difOffSet * n, areaEndOff);

                    Paragraph para = wpdoc.getParagraph(pos);
                    addCount = 0;

                    while (para != null) {
                        long limit = addCount * n + end;
                        if (pos >= limit) {
                            break;
                        }

                        long theEndOffSet = para.getEndOffset(wpdoc);
                        // 只含空白字符的段落不加空段
                        long deadStart = checkDeadPara(para);
                        step:
                        {
                            if (para.getLength(wpdoc) != deadStart && theEndOffSet < limit
                                    && (!hasFTFlag || !TableUtils.isInSpanningCell(theEndOffSet, wpdoc)
                                    || !TableUtils.isInSpanningCell(theEndOffSet - 1, wpdoc))) {
                                if (isFirstExecute) {
                                    word.stopViewEvent();
                                    isFirstExecute = false;
                                }

                                if (theEndOffSet >= limit) {
                                    break;
                                }

                                if (TableUtils.isAtCellStart(theEndOffSet, wpdoc)
                                        && !TableUtils.isInSpanningCell(theEndOffSet, wpdoc)) {
                                    if (theEndOffSet - 1 > 0 && !TableUtils.isAtCellEnd(theEndOffSet, wpdoc)) {
                                        insertString(theEndOffSet - 1);
                                        listHandler.removeListNode(new long[]{1, 0,
                                                theEndOffSet - 1, theEndOffSet - 1 + n}, false);
                                        addCount += 1;

                                        theEndOffSet += n;
                                    }
                                    pos = theEndOffSet;
                                    para = wpdoc.getParagraph(pos);
                                    continue;
                                }
                                if (!TableUtils.isAtCellStart(para.getStartOffset(wpdoc), wpdoc)
                                        && para.getStartOffset(wpdoc) > areaStartOff
                                        && !TableUtils.isAtCellEnd(para.getStartOffset(wpdoc), wpdoc)
                                        && TableUtils.isInSpanningCell(para.getStartOffset(wpdoc) - 1, wpdoc)
                                        && para.getEndOffset(wpdoc) - para.getStartOffset(wpdoc) >= 1) {
                                    insertString(para.getStartOffset(wpdoc));
                                    listHandler.removeListNode(new long[]{1, 0,
                                            para.getStartOffset(wpdoc),
                                            para.getStartOffset(wpdoc) + n}, false);
                                    addCount += 1;

                                    pos = para.getStartOffset(wpdoc);
                                    break step;
                                }
                                if (theEndOffSet > pos && !TableUtils.isInSpanningCell(theEndOffSet, wpdoc)) {
                                    insertString(theEndOffSet);
                                    listHandler.removeListNode(new long[]{1, 0,
                                            theEndOffSet, theEndOffSet + n}, false);
                                    addCount += 1;

                                    pos = theEndOffSet + n;
                                    break step;
                                }
                            }

                            if (!TableUtils.isAtCellStart(theEndOffSet, wpdoc)
                                    && para.getStartOffset(wpdoc) > areaStartOff
                                    && !TableUtils.isAtCellEnd(para.getStartOffset(wpdoc), wpdoc)
                                    && TableUtils.isInSpanningCell(para.getStartOffset(wpdoc) - 1, wpdoc)
                                    && para.getEndOffset(wpdoc) - para.getStartOffset(wpdoc) >= 1) {
                                insertString(para.getStartOffset(wpdoc));
                                listHandler.removeListNode(new long[]{1, 0, para.getStartOffset(wpdoc),
                                        para.getStartOffset(wpdoc) + n}, false);
                                addCount += 1;

                                pos = para.getStartOffset(wpdoc) + n;
                            } else if (TableUtils.isAtCellStart(para.getStartOffset(wpdoc), wpdoc)
                                    || para.getStartOffset(wpdoc) <= areaStartOff
                                    || TableUtils.isAtCellEnd(para.getStartOffset(wpdoc), wpdoc)
                                    || !TableUtils.isInSpanningCell(para.getStartOffset(wpdoc) - 1, wpdoc)
                                    || para.getEndOffset(wpdoc) - para.getStartOffset(wpdoc) < 1) {
                                pos = theEndOffSet;
                            } else {
                                insertString(para.getStartOffset(wpdoc));
                                listHandler.removeListNode(new long[]{1, 0,
                                        para.getStartOffset(wpdoc),
                                        para.getStartOffset(wpdoc) + n}, false);
                                addCount += 1;

                                pos = para.getStartOffset(wpdoc) + n;
                            }
                        }

                        para = wpdoc.getParagraph(pos);
                    }
                }

            }
            updateLayout();
            word.startViewEvent();
            setCurrentDot(wpdoc.getPM2().getValue(originalStartPosID), wpdoc.getPM2().getValue(originalEndPosID));
        }
        word.setPauseEvent(false);
    }

    /**
     * 段落除段落标记外只含空白字符时返回段落长度，否则返回-1
     */
    private long checkDeadPara(Paragraph par) {
        long start = par.getStartOffset(wpdoc);
        long end = par.getEndOffset(wpdoc);
        char ch;
        for (; start < end; start++) {
            ch = wpdoc.getChar(start);
            if (ch != ' ' && ch != '\u3000' && !String.valueOf(ch).equals("\t")) {
                break;
            }
        }
        if (start == end - 1) {
            return par.getLength(wpdoc);
        }
        return -1;
    }

    /**
     * 记录修订时，向前跳过已标记为删除的空白段落
     */
    private long getBackNotTrackDeleteDeadPara(STWord word, long off0) {
        if (off0 == areaStartOff) return off0;

        Document2 doc = word.getDocument();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        long len = 1;
        long off = off0;

        do {
            off -= len;
            Paragraph par = wpdoc.getParagraph(off);
            long deadStart = checkDeadPara(par);

            if (off <= areaStartOff || !isOpenTC || par.getLength(wpdoc) != deadStart) {
                return off;
            }

            Paragraph lef = wpdoc.getLeaf(off);
            int[] revArr = asm.getRevision(lef.getAttributes());
            int lastIndex = asm.getRevisionCount(revArr) - 1;
            int revType = asm.getRevisionType(revArr, lastIndex);
            if (revType != 2) {
                return off;
            }
            len = lef.getLength(doc);
        } while (true);
    }

    /**
     * add n null-paragraph to per paragraph's end in the current-selection(s)
     */
    public void addNullPara(int n) {
        EditorController ac = MainApp.getInstance().getActiveMediator();
        EditableObject[] writerLayoutViews = ac.getSelectedObjects();
        if (writerLayoutViews != null && writerLayoutViews.length > 1) {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                init0(writerLayoutViews[i], ac);
                addNullPara0(n);
            }
        } else {
            init();
            addNullPara0(n);
        }
    }

    public void addNullPara(int n, EditorController ac, EditableObject[] writerLayoutViews) {
        if (ac == null || writerLayoutViews == null) {
            addNullPara1(n, ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                addNullPara1(n, ac, writerLayoutViews[i]);
            }
        }
    }

    public void addNullPara1(int n, EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) {
                return;
            }
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        }

        addNullPara0(n);
    }

    /**
     * 1 : 插入空格
     */
    public void addSpace(int type, EditorController ac, EditableObject[] writerLayoutViews) {
        if (writerLayoutViews != null) {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                addSpace1(type, ac, writerLayoutViews[i]);
            }
        } else {
            addSpace1(type, ac, null);
        }
    }

    public void addSpace1(int type, EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) {
                return;
            }
            this.stringSearch.setMatchWildcards(true);
            this.repText = "";
            for (int i = 0; i < type; i++) {
                this.repText += " ";
            }
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
            stringSearch.setMatchWildcards(true);
            repText = "";
            for (int i = 0; i < type; i++) {
                repText += " ";
            }
        }
        stringSearch.setFindText(String.valueOf('\u0014'));
        execute(1);
    }

    private void execute(int m) {
        type = m;
        word.setPauseEvent(true);
        boolean b = wpdoc.getSysSheet().isAutoUpdate();
        findForword(findPos, findEndPos);
        PgTitleBodyStart = 0;
        if (m != 8) {
            wpdoc.getSysSheet().setAutoUpdate(b);
        }
        updateLayout();
        word.setPauseEvent(false);

    }

    /**
     * 8 : shift+enter换行符改为Enter
     */
    public void changeShiftEnterToEnter(EditorController ac, EditableObject[] writerLayoutViews) {
        notChangeOffsetFlag = true;
        if (ac == null || writerLayoutViews == null) {
            changeShiftEnterToEnter1(ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                changeShiftEnterToEnter1(ac, writerLayoutViews[i]);
            }
        }
        notChangeOffsetFlag = false;
    }

    public void changeShiftEnterToEnter1(EditorController ac, EditableObject layoutObj) {
        notChangeOffsetFlag = true;

        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) return;
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                notChangeOffsetFlag = false;
                return;
            }
            init0(layoutObj, ac);
        }

        repText = String.valueOf('\n');
        stringSearch.setFindText(String.valueOf('\u000b'));
        stringSearch.setMatchWildcards(true);
        execute(8);
        notChangeOffsetFlag = false;
    }

    public void changeToNSpace(int n, EditorController ac, EditableObject[] writerLayoutViews) {
        if (writerLayoutViews != null && writerLayoutViews.length == 1 && !initInEditing(ac, writerLayoutViews[0])) {
            return;
        }
        addParaHeadNchar(0, ac, writerLayoutViews);
        if (ac != null && writerLayoutViews != null) {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                if (writerLayoutViews[i].getContent() instanceof TextObject) {
                    changeToNSpace1(n, ac, writerLayoutViews[i]);
                }
            }
        } else {
            changeToNSpace1(n, ac, null);
        }
    }

    public void changeToNSpace1(int n, EditorController ac, EditableObject layoutObj) {
        if (!initInEditing(ac, layoutObj)) {
            return;
        }
        addParaHeadNchar1(0, ac, layoutObj);
        if (ac != null && layoutObj != null && !ac.getView().isEditing()) {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        } else {
            initInEditing(ac, layoutObj);
        }
        word.setPauseEvent(true);
        addParaHeadSpace3(n);
        word.setPauseEvent(false);
        updateLayout();
        word.startViewEvent();
        setCurrentDot(wpdoc.getPM2().getValue(originalStartPosID), wpdoc.getPM2().getValue(originalEndPosID));
        word.setPauseEvent(false);
    }

    /**
     * 2 : 删除段首空格
     */
    public void deleteParaHeadSpace(EditorController ac, EditableObject[] writerLayoutViews) {
        if (writerLayoutViews != null) {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                deleteParaHeadSpace1(ac, writerLayoutViews[i]);
            }
        } else {
            deleteParaHeadSpace1(ac, null);
        }
    }

    public void deleteParaHeadSpace1(EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) {
                return;
            }
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        }
        this.stringSearch.setMatchWildcards(true);
        execute(2);
    }

    /**
     * 0 : 删除空格
     */
    public void deleteSpace(EditorController ac, EditableObject[] writerLayoutViews) {
        if (writerLayoutViews != null) {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                deleteSpace1(ac, writerLayoutViews[i]);
            }
        } else {
            deleteSpace1(ac, null);
        }
    }

    public void deleteSpace1(EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) {
                return;
            }
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        }
        stringSearch.setMatchWildcards(true);
        stringSearch.setFindText(String.valueOf(new char[]{}));
        execute(0);
    }

    /**
     * 6 : 全角引号
     */
    public void changeSemiangleToCompleteangle(EditorController ac, EditableObject[] writerLayoutViews) {
        notChangeOffsetFlag = true;
        if (ac == null || writerLayoutViews == null) {
            changeSemiangleToCompleteangle1(ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                changeSemiangleToCompleteangle1(ac, writerLayoutViews[i]);
            }
        }
        notChangeOffsetFlag = false;
    }

    public void changeSemiangleToCompleteangle1(EditorController ac, EditableObject layoutObj) {
        notChangeOffsetFlag = true;

        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) return;
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                notChangeOffsetFlag = false;
                return;
            }
            init0(layoutObj, ac);
        }

        repText = String.valueOf('\u201c');
        stringSearch.setFindText(String.valueOf(new char[]{}));
        stringSearch.setMatchWildcards(true);
        execute(6);
        notChangeOffsetFlag = false;
    }

    /**
     * 7 : 删除换行符
     */
    public void delShiftEnter(EditorController ac, EditableObject[] writerLayoutViews) {
        if (ac == null || writerLayoutViews == null) {
            delShiftEnter1(ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                delShiftEnter1(ac, writerLayoutViews[i]);
            }
        }
    }

    public void delShiftEnter1(EditorController ac, EditableObject layoutObj) {

        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) {
                return;
            }
            stringSearch.setFindText(String.valueOf(new char[]{'\u000b', '@'}));
            stringSearch.setMatchWildcards(true);
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
            stringSearch.setFindText(String.valueOf(new char[]{'\u000b', '@'}));
            stringSearch.setMatchWildcards(true);
        }
        execute(7);
    }

    public void delCircledCharStyle() {
        type = 9;
        EditorController ac = MainApp.getInstance().getActiveMediator();
        EditableObject[] writerLayoutViews = ac.getSelectedObjects();
        if (writerLayoutViews != null && writerLayoutViews.length > 1) {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                init0(writerLayoutViews[i], ac);

                word.setPauseEvent(true);

                delCircledCharAttr(wpdoc, findPos, findEndPos);

                updateLayout();
                word.startViewEvent();
                word.setPauseEvent(false);
            }
        } else {
            init();

            word.setPauseEvent(true);

            delCircledCharAttr(wpdoc, findPos, findEndPos);

            updateLayout();
            word.startViewEvent();
            word.setPauseEvent(false);
        }
    }

    public void delCircledCharStyle(EditorController ac, EditableObject[] writerLayoutViews) {
        type = 9;
        if (ac == null || writerLayoutViews == null) {
            delCircledCharStyle1(ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                delCircledCharStyle1(ac, writerLayoutViews[i]);
            }
        }
    }

    public void delCircledCharStyle1(EditorController ac, EditableObject layoutObj) {
        type = 9;
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) {
                return;
            }
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        }

        word.setPauseEvent(true);

        delCircledCharAttr(wpdoc, findPos, findEndPos);

        updateLayout();
        word.startViewEvent();
        word.setPauseEvent(false);
    }

    /**
     * 9, 10 : 删除中文旁的空格
     */
    public void delSpaceBesideCN(EditorController ac, EditableObject[] writerLayoutViews) {
        if (ac == null || writerLayoutViews == null) {
            delSpaceBesideCN1(ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                delSpaceBesideCN1(ac, writerLayoutViews[i]);
            }
        }
    }

    public void delSpaceBesideCN1(EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) return;

            word.setPauseEvent(true);

            stringSearch.setMatchWildcards(true);
            stringSearch.setFindText(String.valueOf(new char[]{}));
            execute(9);

            initInEditing(ac, layoutObj);
            stringSearch.setMatchWildcards(true);
            stringSearch.setFindText(String.valueOf(new char[]{}));
            execute(9);

            initInEditing(ac, layoutObj);
            stringSearch.setMatchWildcards(true);
            stringSearch.setFindText(String.valueOf(new char[]{}));

            execute(10);
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }

            init0(layoutObj, ac);

            word.setPauseEvent(true);

            stringSearch.setMatchWildcards(true);
            stringSearch.setFindText(String.valueOf(new char[]{}));
            execute(9);

            init0(layoutObj, ac);
            stringSearch.setMatchWildcards(true);
            stringSearch.setFindText(String.valueOf(new char[]{}));
            execute(9);

            init0(layoutObj, ac);
            stringSearch.setMatchWildcards(true);
            stringSearch.setFindText(String.valueOf(new char[]{}));

            execute(10);

        }

        word.setPauseEvent(false);

    }

    private void delCircledCharAttr(Document2 doc, long start, long end) {
        Paragraph cur = doc.getLeaf(start);

        SimpleAttributeSet attr = new SimpleAttributeSet();

        long segStart = doc.getLeafStartOffset(start);
        long segEnd = doc.getLeafEndOffset(start);
        while (segStart < end) {
            long from = Math.max(start, segStart);
            long to = Math.min(end, segEnd);
            if (ProtectionUtil.canEditSpan(word, from, 0)) {
                int styleId = attrStyleManager.getCircledCharStyle(cur);
                if (styleId > 0) {
                    attrStyleManager.setCircledCharStyle(attr, 0);
                    doc.setLeafAttributes(from, to - from, attr);
                }
            }
            if (segEnd >= end) return;

            cur = doc.getLeaf(segEnd);
            long nextEnd = doc.getLeafEndOffset(segEnd);
            segStart = segEnd;
            segEnd = nextEnd;
        }
    }

    private boolean isWestchar(char f) {
        return f > ' ' && f < 127 && !isWestdot(f);
    }

    private boolean isWestdot(char f) {
        return f == '.' || f == ',' || f == '?' || f == ';' || f == ':' || f == '!' || f == ';';
    }

    /**
     * 在西文标点与其后的西文字符之间补足n个空格
     */
    public void addNspaceInWest(int n, EditorController ac, EditableObject[] writerLayoutViews) {
        if (ac == null || writerLayoutViews == null) {
            addNspaceInWest1(n, ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                addNspaceInWest1(n, ac, writerLayoutViews[i]);
            }
        }
    }

    public void addNspaceInWest0(int n) {
        repText = "";
        for (int i = 0; i < n; i++) {
            repText += " ";
        }
        word.setPauseEvent(true);

        Paragraph para = wpdoc.getParagraph(findPos);
        findPos = para.getStartOffset(wpdoc);
        LayoutContext layoutContext = new LayoutContext();
        wpdoc.getAttributeStyleManager().fillDocAttrForView(wpdoc, layoutContext);

        long start = para.getStartOffset(wpdoc);
        char charBack = ' ';
        boolean BackFlag = false;
        int spaceNum = 0;
        int theOffset = 0;
        while (para != null) {
            if (findPos >= findEndPos + theOffset || findPos >= areaEndOff + theOffset) {
                break;
            }

            long theEnd = para.getEndOffset(wpdoc);
            long leafStart = findPos;
            int paraOffset = 0;        // 本段内新增的字符数
            long paraEnd;
            while (true) {
                paraEnd = paraOffset + theEnd;
                if (findPos >= paraEnd || start >= paraEnd) {
                    break;
                }
                Paragraph lef = wpdoc.getLeaf(leafStart);
                Paragraph element = wpdoc.getLeaf(leafStart);
                Paragraph theParagraph = wpdoc.getParagraph(leafStart);
                if (!attrStyleManager.isFieldHidden(element)
                        && attrStyleManager.getCircledCharStyle(element.getAttributes()) <= 0
                        && !attrStyleManager.isReversionHidden(element, theParagraph, layoutContext)
                        && !attrStyleManager.isUnitedChar(element)
                        && attrStyleManager.getNoteType(element) <= 0
                        && attrStyleManager.getNoteTextType(element) <= 0
                        && attrStyleManager.getPinYin(element) == null
                        && !FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(leafStart))) {
                    String text = lef.getText();
                    for (int i = 0; i < text.length(); i++) {
                        if (isWestdot(charBack) && BackFlag) {        //之前是标点符号
                            if (isWestchar(text.charAt(i))) {
                                if (spaceNum < n) {
                                    replaceString(findPos + 1, findPos + 1 + spaceNum, true);    //补足空格
                                    int added = n - spaceNum;
                                    paraOffset += added;
                                    BackFlag = false;
                                    spaceNum = 0;
                                    start += added;
                                }
                            } else if (text.charAt(i) != ' ' && text.charAt(i) != '\u3000') {
                                if (isWestdot(text.charAt(i))) {
                                    findPos = start;//指向了该置换的第一个字符
                                    BackFlag = true;
                                } else {
                                    BackFlag = false;
                                }
                                spaceNum = 0;
                            } else {
                                spaceNum++;
                            }

                        } else if (isWestdot(text.charAt(i))) {//是标点符号
                            findPos = start;
                            charBack = text.charAt(i);
                            BackFlag = true;
                        }
                        start++;
                    }
                    leafStart = start;
                } else {
                    start = leafStart + lef.getLength(wpdoc);
                    leafStart = start;
                }
            }

            theOffset += paraOffset;
            findPos = paraEnd;
            para = wpdoc.getParagraph(paraEnd);
            start = para.getStartOffset(wpdoc);
        }
        updateLayout();
        word.startViewEvent();
        setCurrentDot(wpdoc.getPM2().getValue(originalStartPosID), wpdoc.getPM2().getValue(originalEndPosID));
        word.setPauseEvent(false);
    }

    public void addNspaceInWest1(int n, EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) return;
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        }
        addNspaceInWest0(n);
    }

    public void deleteAllhypelink() {
        EditorController ac = MainApp.getInstance().getActiveMediator();
        EditableObject[] writerLayoutViews = ac.getSelectedObjects();
        if (writerLayoutViews != null && writerLayoutViews.length > 1) {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                init0(writerLayoutViews[i], ac);
                deleteAllhypelink0();
            }
        } else {
            init();
            deleteAllhypelink0();
        }
    }

    public void deleteAllhypelink(EditorController ac, EditableObject[] writerLayoutViews) {
        if (ac == null || writerLayoutViews == null) {
            deleteAllhypelink1(ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                deleteAllhypelink1(ac, writerLayoutViews[i]);
            }
        }
    }

    public void deleteAllhypelink0() {
        word.setPauseEvent(true);
        long[] offSetting = word.getSelectionArray2();
        HyperlinkHandler handler = (HyperlinkHandler) word.getDocument().getHandler(18);
        if (offSetting[0] >= 1 && offSetting[2] != offSetting[3]) {
            for (int i = 1; i <= offSetting[0]; i++) {
                long start = offSetting[i * 2];
                long end = offSetting[i * 2 + 1];
                long linkStart = handler.getAreaHyperlinkStart(start, end);
                long linkEnd = handler.getAreaHyperlinkEnd(start, end - 1, linkStart);
                if (linkStart != -1 && linkEnd != -1) {
                    handler.removeHyperlinkAttr(linkStart, linkEnd - linkStart, true);
                }
            }
        } else {
            Paragraph para = wpdoc.getParagraph(findPos);
            long searchEnd = findEndPos(areaStartOff, areaEndOff);
            if (searchEnd <= areaEndOff && findPos >= para.getStartOffset(wpdoc)) {
                long linkStart = handler.getAreaHyperlinkStart(findPos, searchEnd);
                long linkEnd = handler.getAreaHyperlinkEnd(findPos, searchEnd, linkStart);
                if (linkStart != -1 && linkEnd != -1) {
                    handler.removeHyperlinkAttr(linkStart, linkEnd - linkStart, true);
                }
            }
        }
        updateLayout();
        word.startViewEvent();
        setCurrentDot(wpdoc.getPM2().getValue(originalStartPosID), wpdoc.getPM2().getValue(originalEndPosID));
        word.setPauseEvent(false);
    }

    public void deleteAllhypelink1(EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) return;
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        }
        deleteAllhypelink0();
    }

    public void deleteDeadPara() {
        EditorController ac = MainApp.getInstance().getActiveMediator();
        EditableObject[] writerLayoutViews = ac.getSelectedObjects();
        if (writerLayoutViews != null && writerLayoutViews.length > 1) {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                init0(writerLayoutViews[i], ac);
                word.setPauseEvent(true);
                deleteDeadPara2();
                word.setPauseEvent(false);
            }
        } else {
            init();
            word.setPauseEvent(true);
            deleteDeadPara2();
            word.setPauseEvent(false);
        }
    }

    public void deleteDeadPara(EditorController ac, EditableObject[] writerLayoutViews) {
        if (ac == null || writerLayoutViews == null) {
            deleteDeadPara1(ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                deleteDeadPara1(ac, writerLayoutViews[i]);
            }
        }
    }

    public void deleteDeadPara1(EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) return;
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        }
        word.setPauseEvent(true);
        deleteDeadPara2();
        word.setPauseEvent(false);
    }

    public void deleteDeadPara2() {
        deleteDeadPara2(true);
    }

    /**
     * 删除只含空白字符的段落
     */
    public void deleteDeadPara2(boolean refresh) {
        Paragraph para = wpdoc.getParagraph(findPos);
        findPos = para.getStartOffset(wpdoc);
        long endOffset;
        for (; para != null; para = wpdoc.getParagraph(endOffset)) {
            if (!WPDocumentTextUtil.isRangeEditable(wpdoc, findPos, findEndPos - findPos)) {
                break;
            }
            if (findPos >= findEndPos || findPos >= areaEndOff) {
                break;
            }
            endOffset = para.getEndOffset(wpdoc);
            long deadLength = checkDeadPara(para);
            check:
            {
                if (para.getLength(wpdoc) == deadLength && endOffset <= areaEndOff
                        && !LinkRangeUtil.isLRPara(wpdoc, findPos)) {
                    long paraMark = endOffset - 1;
                    if (wpdoc.getTextString(paraMark, 1).equals(String.valueOf('\f'))) {
                        break check;
                    }
                    if (hasFTFlag) {
                        if (isCellEnd(endOffset, wpdoc)) {
                            if (findPos - 1 <= areaStartOff
                                    || !TableUtils.isSameTableCell(findPos - 1, endOffset, wpdoc)
                                    || !wpdoc.getTextString(findPos - 1, 1).equals("\n")
                                    && !wpdoc.getTextString(findPos - 1, 1).equals("\r")) {
                                break check;
                            }
                        }
                        if (TableUtils.isInSpanningCell(paraMark, wpdoc)) {
                            break check;
                        }
                    }
                    if (isFirstExecute) {
                        isFirstExecute = false;
                    }
                    if (endOffset == areaEndOff || endOffset == findEndPos) {
                        if (endOffset > areaStartOff + 1 && !LinkRangeUtil.isLRPara(wpdoc, findPos - 1)
                                && (!hasFTFlag || !TableUtils.isInSpanningCell(findPos - 1, wpdoc))) {
                            long removeStart = getBackNotTrackDeleteDeadPara(word, findPos);
                            word.remove(removeStart, deadLength + findPos - 1 - removeStart, true, false, true);
                        }
                        break;
                    }
                    if (endOffset > areaStartOff) {
                        removePara:
                        {
                            notCellEnd:
                            {
                                if (isCellEnd(endOffset, wpdoc)) {
                                    if (hasFTFlag) {
                                        if (findPos - 1 <= areaStartOff
                                                || !TableUtils.isSameTableCell(findPos - 1, endOffset, wpdoc)
                                                || !wpdoc.getTextString(findPos - 1, 1).equals("\n")
                                                && !wpdoc.getTextString(findPos - 1, 1).equals("\r")) {
                                            break notCellEnd;
                                        }
                                    }
                                    if (!LinkRangeUtil.isLRPara(wpdoc, findPos - 1)) {
                                        if (isOpenTC) {
                                            trackInsertLength = AttrApplier.getTrackLength(word, findPos - 1, paraMark);
                                        }
                                        wpdoc.remove(getBackNotTrackDeleteDeadPara(word, findPos), deadLength);
                                        if (isOpenTC) {
                                            deadLength = trackInsertLength;
                                        }
                                        endOffset -= deadLength;
                                    }
                                    break removePara;
                                }
                            }
                            if (!LinkRangeUtil.isLRPara(wpdoc, paraMark)
                                    && !FUtilities.isSectionProtected(wpdoc, wpdoc.getSection(endOffset))) {
                                if (isOpenTC) {
                                    trackInsertLength = AttrApplier.getTrackLength(word, findPos, endOffset);
                                }
                                wpdoc.remove(findPos, deadLength);
                                if (isOpenTC) {
                                    deadLength = trackInsertLength;
                                }
                                endOffset -= deadLength;
                            }
                        }
                        findEndPos = wpdoc.getPM2().getValue(findEndPosID);
                        areaEndOff = wpdoc.getAreaEndOffset(areaStartOff);
                    }
                }
            }
            findPos = endOffset;
        }
        if (refresh) {
            updateLayout();
            word.startViewEvent();
            setCurrentDot(wpdoc.getPM2().getValue(originalStartPosID), wpdoc.getPM2().getValue(originalEndPosID));
        }
    }

    public Document2 getDocument() {
        return wpdoc;
    }

    //段落重排
    public void paraReset() {
        EditorController ac = MainApp.getInstance().getActiveMediator();
        EditableObject[] writerLayoutViews = ac.getSelectedObjects();
        if (writerLayoutViews != null && writerLayoutViews.length > 1) {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                init0(writerLayoutViews[i], ac);
                word.setPauseEvent(true);
                paraReset2();
                word.setPauseEvent(false);
            }
        } else {
            init();
            word.setPauseEvent(true);
            paraReset2();
            word.setPauseEvent(false);
        }
    }

    public void paraReset(EditorController ac, EditableObject[] writerLayoutViews) {
        if (ac == null || writerLayoutViews == null) {
            paraReset1(ac, null);
        } else {
            for (int i = 0; i < writerLayoutViews.length; i++) {
                paraReset1(ac, writerLayoutViews[i]);
            }
        }
    }

    public void paraReset1(EditorController ac, EditableObject layoutObj) {
        if (ac == null || layoutObj == null || ac.getView().isEditing()) {
            if (!initInEditing(ac, layoutObj)) return;
        } else {
            if (!(layoutObj.getContent() instanceof TextObject)) {
                return;
            }
            init0(layoutObj, ac);
        }

        word.setPauseEvent(true);

        paraReset2();
        word.setPauseEvent(false);
    }

    public void paraReset2() {
        Paragraph para = wpdoc.getParagraph(findPos);
        Paragraph nextPara = null;
        boolean flag = true;
        SimpleAttributeSet sParaAttr = null;
        SimpleAttributeSet attrRet = null;
        while (para != null) {
            if (findPos >= findEndPos || findPos >= areaEndOff) {
                break;
            }

            if (!WPDocumentTextUtil.isRangeEditable(wpdoc, findPos, findEndPos - findPos - 1)) {
                break;
            }
            findPos = para.getEndOffset(wpdoc);
            nextPara = wpdoc.getParagraph(findPos);
            if (findPos != areaEndOff && findPos != findEndPos) {
                if (para.getLength(wpdoc) <= 1
                        || findPos >= areaEndOff
                        || !ProtectionUtil.canEditSpan(word, findPos, 1)
                        || wpdoc.getSection(findPos - 1).getEndOffset(wpdoc) == findPos
                        || LinkRangeUtil.isLRPara(wpdoc, findPos - 1)
                        || (hasFTFlag &&
                        (isCellEnd(findPos, wpdoc)
                                || TableUtils.isInSpanningCell(findPos - 1, wpdoc)))) {
                    para = nextPara;
                    continue;
                }
            }
            if (isFirstExecute) {
                word.stopViewEvent();
                isFirstExecute = false;
            }
            if (findPos == findEndPos) {
                if (findPos > areaStartOff + 1
                        && nextPara.getLength(wpdoc) > 1
                        && findEndPos == originalEndPos
                        && !LinkRangeUtil.isLRPara(wpdoc, findPos - 1)
                        && (!hasFTFlag || !TableUtils.isInCell(wpdoc, findPos)
                        || TableUtils.isSameTableCell(findPos - 1, findPos + 1, wpdoc))) {
                    word.remove(findPos - 1, 1, true, false, true);
                }
                if (sParaAttr != null && attrRet != null) {
                    short[] paraFormatA = new short[]{-9, 0, 0};
                    SimpleAttributeSet sSetLower = new SimpleAttributeSet(paraFormatA);
                    wpdoc.setParagraphAttributes(findPos - 1, 1, sSetLower);

                    wpdoc.setParagraphAttributes(findPos - 1, 1, attrRet);

                    wpdoc.setParagraphAttributes(findPos - 1, 1, sParaAttr);
                }

                break;
            }
            if (findPos > areaStartOff) {
                if (nextPara.getLength(wpdoc) > 1
                        && !LinkRangeUtil.isLRPara(wpdoc, findPos - 1)
                        && (!hasFTFlag || !TableUtils.isInCell(wpdoc, findPos)
                        || TableUtils.isSameTableCell(findPos - 1, findPos + 1, wpdoc))) {
                    if (flag) {
                        sParaAttr = new SimpleAttributeSet(para.getAttributes(wpdoc));
                        int exta = wpdoc.getAttributeStyleManager().getBasedStyle(sParaAttr);
                        attrRet = new SimpleAttributeSet();
                        wpdoc.getAttributeStyleManager().setBasedStyle(attrRet, exta);
                        flag = false;
                    }

                    if (isOpenTC) {
                        trackInsertLength = AttrApplier.getTrackLength(word, findPos, findPos + 1);
                    }
                    wpdoc.remove(findPos - 1, 1);
                    if (!isOpenTC || trackInsertLength == 1) {
                        findPos -= 1;
                    }

                } else {
                    if (sParaAttr != null && attrRet != null) {
                        short[] paraFormatA = new short[]{-9, 0, 0};
                        SimpleAttributeSet sSetLower = new SimpleAttributeSet(paraFormatA);
                        wpdoc.setParagraphAttributes(findPos - 1, 1, sSetLower);
                        wpdoc.setParagraphAttributes(findPos - 1, 1, attrRet);
                        wpdoc.setParagraphAttributes(findPos - 1, 1, sParaAttr);
                        sParaAttr = null;
                        attrRet = null;
                        flag = true;
                    }

                }
                findEndPos = wpdoc.getPM2().getValue(findEndPosID);
                areaEndOff = wpdoc.getAreaEndOffset(areaStartOff);
            }

            para = nextPara;
        }
        updateLayout();
        word.startViewEvent();
        setCurrentDot(wpdoc.getPM2().getValue(originalStartPosID), wpdoc.getPM2().getValue(originalEndPosID));
    }
}
