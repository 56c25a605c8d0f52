package emo.wp.funcs.crossref;

import com.javax.swing.SwingUtilities;

import app.ui.widget.BookmarkInfo;
import app.ui.widget.CharFormat;
import app.ui.widget.PositionCache;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontNameUtil;
import emo.editor.control.EditableObject;
import emo.i.i.document.DocumentHolder;
import emo.i.i.document.StateFlags;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.IUndoListener;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.edit.TextRun;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.undo.UndoManager;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.ControlUtil;
import emo.wp.dialog.crossref.CrossRefOption;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 交叉引用操作入口,创建引用,粘贴引用,更新域(即引用)
 * 如果成功插入,返回更新后的位置,否则返回原来的位置
 *
 */
public class CrossRefHandler implements DocumentHolder {

    private static boolean crossRefPaste = false;
    public boolean sourceDelete = false;
    private final String switchP = "\\p";
    private final String switchF = "\\f";
    private final String switchR = "\\r";
    private final String switchN = "\\n";
    private final String switchW = "\\w";
    private final String switchH = "\\h";
    private final int VIEW_TEXT_LENGTH = 55;
    private CrossRefOption crossRefOption;
    private Document2 doc;
    private StateFlags updateManager;
    private Vector<Object> sourceVector = new Vector<Object>();
    private PositionCache positionMapper;
    private int copyStart = 0;
    private int copyEnd = 0;
    private BookmarkHandler bookmarkHandler;
    private FieldHandler fieldHandler;
    private int oldType = -1;
    private AttributeStyleManager attrStyleManager;
    private LayoutContext docAttr;
    StringBuffer buffer;

    /**
     * 构造函数中完成一些缓冲操作,如bookmark,doc属性,根据doc属性创建argument的
     */
    public CrossRefHandler(Document2 doc) {
        this.doc = doc;
        this.buffer = new StringBuffer();
        bookmarkHandler = (BookmarkHandler) doc.getHandler(0);
        fieldHandler = (FieldHandler) doc.getHandler(4);
        attrStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        positionMapper = ((WPDocument) doc).getPM2();
        docAttr = new LayoutContext();
        attrStyleManager.fillDocAttrForView((AttributeSet2) doc, docAttr);
    }

    /**
     * 如果当前引用的段落终, 有隐藏字符, 则需要调整
     *
     * @param end
     * @return
     */
    private long adjustOffsetForParaEnd(long end) {
        while (end > 1 && attrStyleManager.isFieldHidden(doc.getLeaf(end - 1))) {
            end = doc.getLeafStartOffset(end - 1);
        }
        return end;
    }

    /**
     * 在开关字符串后追加位置开关和超链接开关
     *
     * @param refResult
     */
    private String buildSwitchs(String refResult) {
        if (crossRefOption.isPositionSwitch()) {
            refResult += " " + switchP;
        }
        if (crossRefOption.isHyperlink()) {
            refResult += " " + switchH;
        }
        if (refResult.equals("")) {
            return refResult;
        }
        return " " + refResult;
    }

    /**
     * 获得文档中所有的含有项目编号的段落
     */
    private void getAllBNSource() {
        Paragraph[] paras = getParagraphs();
        for (int i = 0; i < paras.length; i++) {
            long start = paras[i].getStartOffset(doc);
            if (BNUtility.hasListForCrossref(doc, attrStyleManager, paras[i])) {
                int mapValue = positionMapper.storeValue(start, true);
                sourceVector.add(Integer.valueOf(mapValue));
            }
        }
    }

    /**
     * 遍历所有的书签,显示出所有的书签名在sourceVector中
     */
    private void getAllBookmarkSource() {
        Bookmark[] infos = null;
        if (BookmarkInfo.isShowHidden()) {
            infos = bookmarkHandler.getAllBookmark();
        } else {
            infos = bookmarkHandler.getNotHideBookmark();
        }
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                String name = infos[i].getName();
                sourceVector.add(name);
            }
        }
    }

    /**
     * 获得文档中指定题注标签的所有题注域,放入sourceVector中
     */
    private void getAllCaptionSource(String captionLabel) {
        Vector<TextSegment> numbers = new Vector<TextSegment>();
        long start = doc.getAreaStartOffset(0);
        long end = doc.getAreaEndOffset(0);
        Vector result = this.fieldHandler.getSeriesFields(59, captionLabel, start, end - start, numbers, true);
        if (result != null) {
            TextSegment[] infos = (TextSegment[]) result.toArray(new TextSegment[result.size()]);
            for (int i = 0; i < infos.length; i++) {
                sourceVector.add(infos[i]);
            }
        }
    }

    /**
     * 获得文档中所有级别为1-9的段落,即有标题的段落
     */
    private void getAllHeadingSource() {
        Paragraph[] paras = getParagraphs();
        for (int i = 0; i < paras.length; i++) {
            AttributeSet2 attrs = paras[i].getAttributes();
            int outlineLevel = attrStyleManager.getBasedStyle(attrs);
            if (outlineLevel <= 9 && outlineLevel >= 1 && isValidParaRef(paras[i])) {
                long offset = paras[i].getStartOffset(doc);
                int mapValue = positionMapper.storeValue(offset, true);
                sourceVector.add(Integer.valueOf(mapValue));
            }
        }
    }

    /**
     * 遍历所有的脚注或者尾注元素,并显示它们在sourceVector中
     */
    private void getAllNoteSource(boolean isFootNote) {
        int noteNumber = 0;
        if (isFootNote) {
            noteNumber = doc.getFootNoteCount();
        } else {
            noteNumber = doc.getEndNoteCount();
        }
        for (int i = 0; i < noteNumber; i++) {
            sourceVector.add(Integer.valueOf(i));
        }
    }

    /**
     * 根据编号项获得引用源中对应的项目开始位置的文本字符串
     *
     * @param origPos
     * @return
     */
    private String getBNText(long origPos) {
        Paragraph para = doc.getParagraph(origPos);
        if (!BNUtility.hasListForCrossref(doc, attrStyleManager, para)) {
            return "";
        }
        buffer.delete(0, buffer.length());
        AttributeSet2 attrs = para.getAttributes();
        int level = attrStyleManager.getBNLevel(attrs);
        while (level > 0) {
            buffer.append("  ");
            level--;
        }
        buffer.append(BNUtility.getSpecialListText(doc, attrStyleManager, para, 0));
        long start = para.getStartOffset(doc);
        long end = para.getLength(doc) - 1;
        return getViewString(buffer, start, end);
    }

    /**
     * 从文档中获得对应的书签,如果这个书签存在,返回它,
     * 如果不存在,创建一个新的
     *
     * @param start
     * @param end
     * @return
     */
    private Bookmark getBookmark(long start, long end, int type) {
        Bookmark[] bms = bookmarkHandler.getBookmarks();
        if (null == bms) {
            return bookmarkHandler.createHideBookmark(start, end, type);
        }
        if (type == 1) {
            for (int i = 0; i < bms.length; i++) {
                if (bms[i].getStart(doc) == start && bms[i].getEnd(doc) == end
                        && (bms[i].getType() == type || bms[i].getType() == 0)) {
                    return bms[i];
                }
            }
            return bookmarkHandler.createHideBookmark(start, end, type);
        }
        if (type == 6) {
            for (int i = 0; i < bms.length; i++) {
                if (bms[i].getStart(doc) == start && bms[i].getEnd(doc) == end && bms[i].getType() == type) {
                    return bms[i];
                }
            }
            return bookmarkHandler.createHideBookmark(start, end, type);
        }
        return null;
    }

    /**
     * 获得复制的范围中所有的题注名称
     *
     * @return
     */
    private String[] getCaptionLabelsInCopyRef() {
        long start = positionMapper.getValue(copyStart);
        long end = positionMapper.getValue(copyEnd);
        long length = end - start;
        String[] nameList = getCaptionLabels();
        Vector list = new Vector();
        Vector<TextSegment> nc = new Vector<TextSegment>();
        for (int i = 0; i < nameList.length; i++) {
            fieldHandler.getSeriesFields(59, nameList[i], start, length, nc, true);
            if (nc.size() != 0) {
                list.add("题注:" + nameList[i]);
            }
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * 根据对应的题注域,获得对应的题注的文本
     */
    private String getCaptionText(TextSegment field) {
        if (field == null) {
            return "";
        }

        buffer.delete(0, buffer.length());
        long posStart = field.getStartOffset(doc);
        Paragraph para = doc.getParagraph(posStart);
        long start = para.getStartOffset(doc);
        long end = para.getLength(doc) - 1;
        return getViewString(buffer, start, end);
    }

    public static boolean getCrossRefPasteState() {
        return crossRefPaste;
    }

    /**
     * 根据供引用的域,返回对应的表示位置或名称的书签
     *
     * @param field
     * @return
     */
    private Bookmark getFielBM(TextSegment field) {
        long start = field.getStartOffset(doc);
        long bodyStart = field.getBodyOffset(doc);
        String tt = doc.getTextString(start + 1, bodyStart - start - 2);
        tt = FieldUtility.getCustomText(tt);
        Bookmark bookmark = bookmarkHandler.getBookmark(tt);
        return bookmark;
    }

    /**
     * 获得段落库级别对应的值的字符串
     *
     * @param origPosition
     * @return
     */
    private String getHeadingText(long origPosition) {
        Paragraph para = doc.getParagraph(origPosition);
        AttributeSet2 attrs = para.getAttributes();
        int level = attrStyleManager.getBasedStyle(attrs);
        if (level <= 9 && level >= 1) {
            buffer.delete(0, buffer.length());
            while (level > 1) {
                buffer.append("  ");
                level--;
            }
            buffer.append(BNUtility.getSpecialListText(doc, attrStyleManager, para, 0));
            long start = para.getStartOffset(doc);
            long end = para.getLength(doc) - 1;
            return getViewString(buffer, start, end);
        }
        return "";
    }

    /**
     * 获得位于区间{start,start+length)上的叶子节点.
     *
     * @param start
     * @param length
     * @return
     */
    private Paragraph[] getLeafs(long start, long length) {
        Vector resultVector = new Vector();
        long offset = 0;
        if (length > 0) {
            offset = length - 1;
        }
        long anEnd = start + offset;
        long leafStart = doc.getLeafStartOffset(start);
        Paragraph leaf;
        while (leafStart <= anEnd) {
            leaf = doc.getLeaf(leafStart);
            resultVector.add(leaf);
            leafStart += leaf.getLength(doc);
        }
        Paragraph[] result = new Paragraph[resultVector.size()];
        result = (Paragraph[]) resultVector.toArray(result);
        resultVector.clear();
        return result;
    }

    /**
     * 获得脚注元素对应的值
     *
     * @param isFootNote
     * @param origPosition
     * @return
     */
    private String getNoteText(boolean isFootNote, int origPosition) {
        buffer.delete(0, buffer.length());
        ComposeElement note = null;
        if (isFootNote) {
            note = (ComposeElement) this.doc.getFootNoteElement(origPosition);
        } else {
            note = (ComposeElement) this.doc.getEndNoteElement(origPosition);
        }
        long start = note.getStartOffset(doc);
        long end = note.getLength(doc);
        end--;
        long offset = note.getLocation(doc);
        Paragraph leaf = doc.getLeaf(offset);
        int noteType = attrStyleManager.getNoteTextType(leaf.getAttributes());
        if (noteType != 2) {
            STWord word = ContentTypeUtil.getManager().getEWord(doc);
            ParaView view = ViewUtil.getViewAt(word, start, false);
            buffer.append(ViewUtil.getNoteText(doc, view, start)); // choice: ViewUtil.getNoteText gives the note number (twin TextRun2:98)
        }
        return getViewString(buffer, start, end);
    }

    /**
     * 根据一个pos得到页码的Format
     * return CharFormat
     */
    private CharFormat getPageNumValue(long offset) {
        STWord word = ContentTypeUtil.getManager().getEWord(doc);
        if (ControlUtil.isComponentOffset(word.getComponentType(), offset)) {
            EditableObject po = TableHelper.findObjectAt(doc, offset);
            if (po != null) {
                offset = WPShapeUtil.getShapeOffset(doc, po);
            } else {
                offset = 0;
            }
        }
        AttributeSet2 paraAttrs = (offset >= 1152921504606846976L && offset < 3458764513820540928L
                ? ControlUtil.getComponentAt(word, offset)
                : doc.getSection(offset)).getAttributes();
        return attrStyleManager.getPageNumberFormat(paraAttrs);
    }

    /**
     * 获得文本部分的所有段落
     *
     * @return
     */
    private Paragraph[] getParagraphs() {
        ArrayList<Paragraph> list = new ArrayList<Paragraph>();
        long pos = 0;
        long end = doc.getAreaEndOffset(0) - 1;
        while (pos <= end) {
            Paragraph para = doc.getParagraph(pos);
            pos = para.getEndOffset(doc);
            int type = attrStyleManager.getParaSpecialType(para.getAttributes());
            if(type==-48||type==1){
                continue;
            }
            list.add(para);
        }
        return list.toArray(new Paragraph[list.size()]);
    }

    /**
     * 根据引用域的类型,返回对应的引用域的类型
     *
     * @param sourceKind 引用的类别
     * @param refPart    引用的部分
     * @return
     */
    private int getRefType(int sourceKind, int refPart) {
        int type = -1;
        switch (sourceKind) {
            //参照编号项
            case 0:
                switch (refPart) {
                    case 0:
                        type = 0;
                        break;
                    case 1:
                        type = 2;
                        break;
                    case 2:
                        type = 3;
                        break;
                    case 3:
                        type = 4;
                        break;
                    case 4:
                        type = 5;
                        break;
                    case 5:
                        type = 1;
                        break;
                    default:
                }
                break;
            //参照标题
            case 1:
                switch (refPart) {
                    case 0:
                        type = 14;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 2:
                        type = 2;
                        break;
                    case 3:
                        type = 3;
                        break;
                    case 4:
                        type = 4;
                        break;
                    case 5:
                        type = 1;
                        break;
                    default:
                }
                break;
            //参照表签
            case 2:
                switch (refPart) {
                    case 0:
                        type = 6;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 2:
                        type = 2;
                        break;
                    case 3:
                        type = 3;
                        break;
                    case 4:
                        type = 4;
                        break;
                    case 5:
                        type = 1;
                        break;
                    default:
                }
                break;
            //参照脚注
            case 3:
                switch (refPart) {
                    case 0:
                        type = 7;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 2:
                        type = 1;
                        break;
                    case 3:
                        type = 8;
                        break;
                    default:
                }
                break;
            //参照尾注
            case 4:
                switch (refPart) {
                    case 0:
                        type = 9;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 2:
                        type = 1;
                        break;
                    case 3:
                        type = 10;
                        break;
                    default:
                }
                break;
            //参照题注
            default:
                switch (refPart) {
                    case 0:
                        type = 11;
                        break;
                    case 1:
                        type = 12;
                        break;
                    case 2:
                        type = 13;
                        break;
                    case 3:
                        type = 0;
                        break;
                    case 4:
                        type = 1;
                        break;
                    default:
                }
                break;
        }
        return type;
    }

    /**
     * 建立AttributeSet
     *
     * @param attrs 需填充的Attribute
     */
    private AttributeSet2 getResultAttr(AttributeSet2 attrs) {
        SimpleAttributeSet as = (SimpleAttributeSet) attrs;
        this.attrStyleManager.setIsField(as, true);
        this.attrStyleManager.setFieldHidden(as, false);
        return attrs;
    }

    /**
     * 根据buffer的前部,获得对应的文本信息
     */
    private String getViewString(StringBuffer buffer, long start, long end) {
        String viewtext = ContentTypeUtil.getViewText(doc, start, end, VIEW_TEXT_LENGTH);
        buffer.append(viewtext);
        return buffer.toString();
    }

    /**
     * 判断复制的范围是否中有项目编号
     *
     * @return
     */
    private boolean hasBN() {
        long start = positionMapper.getValue(copyStart);
        Paragraph para = doc.getParagraph(start);
        return BNUtility.hasListForCrossref(doc, attrStyleManager, para);
    }

    /**
     * 判断引用区点中有没有尾注
     *
     * @return
     */
    private boolean hasEndNote() {
        long start = positionMapper.getValue(copyStart);
        long end = positionMapper.getValue(copyEnd);
        Paragraph[] notes = doc.getEndNotes(start, end - start);
        return notes.length != 0;
    }

    /**
     * 判断引用区点中有没有脚注
     *
     * @return
     */
    private boolean hasFootNote() {
        long start = positionMapper.getValue(copyStart);
        long end = positionMapper.getValue(copyEnd);
        Paragraph[] notes = doc.getFootNotes(start, end - start);
        return notes.length != 0;
    }

    /**
     * 标题在引用复制中是否存在
     *
     * @return
     */
    private boolean hasTitle() {
        long start = positionMapper.getValue(copyStart);
        Paragraph para = doc.getParagraph(start);
        AttributeSet2 attrs = para.getAttributes();
        int outlineLevel = attrStyleManager.getBasedStyle(attrs);
        if (outlineLevel <= 9 && outlineLevel >= 1) {
            return true;
        }
        return false;
    }

    /**
     * 检测纯段落是否有效字符
     *
     * @param para
     * @return
     */
    private boolean hasValidChar(Paragraph para) {
        char[] chars = para.getText().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= 0x20) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在指定位置插入一个参照编号项的交叉引用
     *
     * @param pos
     */
    private long insertBNRef(long pos) {
        int index = crossRefOption.getSourceIndex();
        int index2 = ((Integer) sourceVector.get(index)).intValue();
        long no = positionMapper.getValue(index2);
        Paragraph paragraph = doc.getParagraph(no);
        long start = paragraph.getStartOffset(doc);
        long end = paragraph.getEndOffset(doc) - 1;
        Bookmark bookMk = getBookmark(start, end, 1);
        String switchs = "";
        switchs = buildSwitchs(switchs);
        int sourceKind = crossRefOption.getRefKind();
        int fieldType = getRefType(sourceKind, crossRefOption.getRefPart());
        return insertRef(pos, fieldType, switchs, bookMk.getName());

    }

    /**
     * 在指定位置插入一个书签引用
     *
     * @param position
     */
    private long insertBookmarkRef(long position) {
        int index = crossRefOption.getSourceIndex();
        String name = (String) sourceVector.get(index);
        String switchs = "";
        switchs = buildSwitchs(switchs);
        int sourceKind = crossRefOption.getRefKind();
        int fieldType = getRefType(sourceKind, crossRefOption.getRefPart());
        return insertRef(position, fieldType, switchs, name);
    }

    /**
     * 向指定的Postition上插入引用
     *
     * @param pos
     * @return 如果成功插入,返回更新后的位置,否则返回原来的位置
     */
    private long insertCaptionRef(long pos) {
        int index = crossRefOption.getSourceIndex();
        TextSegment source = (TextSegment) sourceVector.get(index);
        Paragraph para = doc.getParagraph(source.getStartOffset(doc));
        long start = para.getStartOffset(doc);
        long end = para.getEndOffset(doc) - 1;
        Bookmark bookmk = null;
        int refPart = crossRefOption.getRefPart();
        switch (refPart) {
            case 0://整个题注
                end = Math.max(end, source.getEndOffset(doc));
                bookmk = getBookmark(start, end, 1);
                break;
            case 1://仅标签和编号
                end = source.getEndOffset(doc);
                bookmk = getBookmark(start, end, 1);
                break;
            case 2://除标签和编号
                start = source.getEndOffset(doc);
                if (start >= end) {
                    MessageDialog.showOnUiThread("c10910");
                    return pos;
                }
                bookmk = getBookmark(start, end, 1);
                break;
            case 3://除编号
            case 4://除标签
                end = Math.max(end, source.getEndOffset(doc));
                bookmk = getBookmark(start, end, 1);
                break;
        }

        String switchs = "";
        switchs = buildSwitchs(switchs);
        int sourceKind = crossRefOption.getRefKind();
        int fieldType = getRefType(sourceKind, crossRefOption.getRefPart());
        long result = 0;
        if (bookmk != null) {
            result = insertRef(pos, fieldType, switchs, bookmk.getName());
        }
        return result;
    }

    /**
     * 在指定位置插入一个尾注引用,使用书签
     *
     * @param pos
     */
    private long insertEndNoteRef(long pos) {
        int index = crossRefOption.getSourceIndex();
        int sourceNum = ((Integer) sourceVector.get(index)).intValue();
        ComposeElement endnote = (ComposeElement) this.doc.getEndNoteElement(sourceNum);
        long end;
        long start;
        if (crossRefOption.getRefPart() == 1) {
            if (endnote == null) {
                MessageDialog.showOnUiThread("c10910");
                return pos;
            }
            start = endnote.getStartOffset(doc);
            end = endnote.getEndOffset(doc) - 1;
        } else {
            if (endnote == null) {
                start = pos;
                end = pos + 1;
            } else {
                start = endnote.getLocation(doc);
                end = start + 1;
            }
        }
        Bookmark bookMk = getBookmark(start, end, 1);
        String switchs = "";
        switchs = buildSwitchs(switchs);
        int sourceKind = crossRefOption.getRefKind();
        int fieldType = getRefType(sourceKind, crossRefOption.getRefPart());
        return insertRef(pos, fieldType, switchs, bookMk.getName());
    }

    /**
     * 在指定位置插入一个脚注引用,使用书签
     *
     * @param pos
     */
    private long insertFootNoteRef(long pos) {
        int index = crossRefOption.getSourceIndex();
        int sourceNum = ((Integer) sourceVector.get(index)).intValue();
        ComposeElement footnote = (ComposeElement) this.doc.getFootNoteElement(sourceNum);
        long end;
        long start;
        if (crossRefOption.getRefPart() == 1) {
            if (footnote == null) {
                MessageDialog.showOnUiThread("c10910");
                return pos;
            }
            start = footnote.getStartOffset(doc);
            end = footnote.getEndOffset(doc) - 1;
        } else {
            if (footnote == null) {
                start = pos;
                end = pos + 1;
            } else {
                start = footnote.getLocation(doc);
                end = start + 1;
            }
        }
        Bookmark bookMk = getBookmark(start, end, 1);
        String switchs = "";
        switchs = buildSwitchs(switchs);
        int sourceKind = crossRefOption.getRefKind();
        int fieldType = getRefType(sourceKind, crossRefOption.getRefPart());
        return insertRef(pos, fieldType, switchs, bookMk.getName());
    }

    /**
     * 向指定位置插入标题交叉引用
     *
     * @param pos
     */
    private long insertHeadingRef(long pos) {
        int index = crossRefOption.getSourceIndex();
        long no = positionMapper.getValue(((Integer) sourceVector.get(index)).intValue());
        Paragraph para = doc.getParagraph(no);
        long start = para.getStartOffset(doc);
        long end = para.getEndOffset(doc);
        String switchs = "";
        switchs = buildSwitchs(switchs);
        int sourceKind = crossRefOption.getRefKind();
        int refPart = crossRefOption.getRefPart();
        if (start >= end - 1 && refPart == 0) {
            MessageDialog.showOnUiThread("c10910");
            return pos;
        }
        Bookmark bookMk = getBookmark(start, end - 1, 6);
        int fieldType = getRefType(sourceKind, crossRefOption.getRefPart());
        return insertRef(pos, fieldType, switchs, bookMk.getName());
    }

    /**
     * 将引用域插入到指定位置
     *
     * @param fieldType
     * @param switchs
     * @return 如果成功插入,返回新的位置信息,否则返回-1
     */
    private long insertRef(long pos, int fieldType, String switchs, String bookmkname) {
        int type = 70;
        String fieldname = "NoteRef";
        switch (fieldType) {
            case 0:
                type = 71;
                fieldname = "PageRef";
                break;
            case 1:
                switchs = " " + switchP + switchs;
                fieldname = "Ref";
                type = 73;
                break;
            case 2:
                switchs = " " + switchR + switchs;
                fieldname = "Ref";
                type = 73;
                break;
            case 3:
                switchs = " " + switchN + switchs;
                fieldname = "Ref";
                type = 73;
                break;
            case 4:
                switchs = " " + switchW + switchs;
                fieldname = "Ref";
                type = 73;
                break;
            case 5:
            case 6:
            case 11:
            case 12:
            case 13:
            case 14:
                fieldname = "Ref";
                type = 73;
                break;
            case 7:
            case 9:
                break;
            case 8:
            case 10:
                switchs = " " + switchF + switchs;
                break;
            default:
                fieldname = null;
                type = -1;
                break;
        }
        if (type != -1 && fieldname != null) {
            fieldname += " " + bookmkname + switchs;
            TextSegment field = fieldHandler.insertField(pos, type, fieldname);
            long fendindex = field.getEndOffset(doc);
            return fendindex;
        }
        return -1;
    }

    /**
     * 将以start为起始偏移,以end为终点偏移的字符范围的字符内容插入到以pos为起始偏移的位置
     *
     * @param start  起始偏移
     * @param end    终点偏移
     * @param pos    要插入到的起始位置
     * @param format 字符格式
     */
    private void insertViewString(long start, long end, long pos, int format) {
        if (start == end) {
            return;
        }
        Paragraph[] leafs = getLeafs(start, end - start);
        long firstLeafEnd = doc.getLeafEndOffset(start);
        boolean isCurrentLeaf = false;
        long tt = WpTextUtils.getAreaMask(pos);
        if (tt == WpTextUtils.getAreaMask(firstLeafEnd) && pos < firstLeafEnd && (tt != 5764607523034234880L
                || tt == 5764607523034234880L
                && (int) ((pos & 0xfffffffffffffffL) >> 32) == (int) ((0xfffffffffffffffL & firstLeafEnd) >> 32))) {
            isCurrentLeaf = true;
        }
        //首Leaf片段
        long firstLeafInsertedEnd = firstLeafEnd;
        long firstPos = pos;
        if (end <= firstLeafEnd) {
            firstLeafInsertedEnd = end;
            pos = insertViewStringForHalfLeaf(start, firstLeafInsertedEnd, leafs[0], pos, format);
            //插入位置在源范围内时，调整源范围
            if (isCurrentLeaf) {
                //偏移量
                long displacement = pos - firstPos;
                firstLeafEnd += displacement;
                end += displacement;
            }
        } else {
            firstLeafInsertedEnd = firstLeafEnd;
            pos = insertViewStringForHalfLeaf(start, firstLeafInsertedEnd, leafs[0], pos, format);
            if (isCurrentLeaf) {
                //偏移量
                long displacement = pos - firstPos;
                firstLeafEnd += displacement;
                end += displacement;
            }
        }

        //处理中间片段
        long startOffset = firstLeafEnd;
        for (int i = 1; i < leafs.length - 1; i++) {
            long newStartOffset = startOffset;
            Paragraph nowLeaf = leafs[i];
            long endOffset = newStartOffset + nowLeaf.getLength(doc);
            long oldPos = pos;
            pos = insertViewStringForHalfLeaf(newStartOffset, endOffset, nowLeaf, pos, format);
            if (isCurrentLeaf) {
                //偏移量
                long displacement = pos - oldPos;
                endOffset += displacement;
                end += displacement;
            }
            startOffset = endOffset;
        }

        //处理尾部leaf片段
        if (leafs.length > 1) {
            insertViewStringForHalfLeaf(doc.getLeafStartOffset(end - 1), end, leafs[leafs.length - 1], pos, format);
        }
    }

    /**
     * 将以start为起始偏移，以end为结束偏移的片段插入到pos为起始偏移的位置
     *
     * @param start       半叶偏移起始地址
     * @param end         半叶偏移终止地址
     * @param paragraph   段落片段
     * @param pos         要插入到的位置
     * @param format      字符格式
     * @return            插入结束后的偏移（pos+数据长度）
     */
    private long insertViewStringForHalfLeaf(long start, long end, Paragraph paragraph, long pos, int format) {
        long curStart = doc.getLeafStartOffset(start);

        long curEnd = doc.getLeafEndOffset(start);
        if (start < curStart || end > curEnd) {
            return pos;
        }
        int startIndex = (int) (start - curStart);
        int endIndex = (int) (end - curStart);
        if (attrStyleManager.isHidden(paragraph.getAttributes()) || attrStyleManager.isFieldHidden(paragraph.getAttributes())) {
            return pos;
        }
        if (attrStyleManager.getNoteType(paragraph.getAttributes()) != 0) {
            return pos;
        }
        int aIdx = attrStyleManager.getAutoshape(paragraph.getAttributes());
        EditableObject po = WPShapeUtil.getShapeByColumn(doc, aIdx);
        AttributeSet2 disablePaste = null;
        if (po != null) {
            if (po.getLayoutType() == 6) {
                //当粘贴到区尾、脚注尾、尾注尾、最后一个单元格尾，插入文本不能提供粘贴
                long tag = WpTextUtils.getAreaMask(pos);
                if (tag == 4611686018427387904L || tag == 3458764513820540928L || tag == 5764607523034234880L) {
                    if (!WPShapeUtil.canConsiderAsPic(po)) {
                        return pos;
                    }
                }
                ClipItem item = ClipBoard.createClipItem();
                doc.copy(start, end - start, item);

                setCrossRefPasteState(true);
                doc.paste(pos, item);
                setCrossRefPasteState(false);

                Paragraph autoShapeLeaf = doc.getLeaf(pos);
                long autoShapeLength = autoShapeLeaf.getLength(doc);
                disablePaste = new SimpleAttributeSet(autoShapeLeaf.getAttributes(), doc).copy();
                disablePaste = getResultAttr(disablePaste);
                doc.setLeafAttributes(pos, autoShapeLength, disablePaste);
                pos += autoShapeLength;
            }
            return pos;
        }
        char[] texts = ((LeafElement) paragraph).getChars();
        String textString = new String(texts, startIndex, endIndex - startIndex);
        textString = FieldUtility.getFormatedText(format, textString);

        //处理下拉域的Text
        TextSegment reField = ((FieldHandler) doc.getHandler(4)).getInsideField(start, true);
        if (reField != null && FormFieldHandler.isDropDownField(reField)) {
            textString = FormFieldHandler.getDropDownItems(reField, this.doc.getAuxSheet().getAttributeTable()); // choice: twin FormFieldHandler.getDropDownItems(TextSegment) reads the item lists (536870967/536870966) from the document's attribute table
        }

        AttributeSet2 oldAttrSet = paragraph.getAttributes();
        SimpleAttributeSet newAttrs = new SimpleAttributeSet(oldAttrSet, doc);
        newAttrs = newAttrs.copy();

        AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();
        TextRun run = manager.getPinYin(newAttrs);
        if (run != null) {
            run = (TextRun) run.clone();
            manager = (AttributeStyleManager) doc.getAttributeStyleManager();
            manager.setPinYin(newAttrs, run);
        }

        attrStyleManager.setTarget(newAttrs, 0);
        if (attrStyleManager.getHyperLink(newAttrs) != null) {
            newAttrs.removeAttr(32728);
        }
        if (attrStyleManager.getBasedStyle(newAttrs) == 85) {
            attrStyleManager.setBasedStyle(newAttrs, Integer.MIN_VALUE);
        }
        disablePaste = getResultAttr(newAttrs);

        doc.insertString(pos, textString, disablePaste);
        pos += textString.length();
        return pos;
    }

    /**
     * 判断一个普通段落中是否有可见的有效字符,或者含有项目编号
     *
     * @param paragraph
     * @return
     */
    private boolean isValidParaRef(Paragraph paragraph) {
        if (BNUtility.hasListInPara(doc, attrStyleManager, paragraph)) {
            return true;
        }
        long paraStart = paragraph.getStartOffset(doc);
        long paraWholeLength = paragraph.getLength(doc);
        if (paraWholeLength == 0) {
            return false;
        }
        long paraEnd = paraStart + paraWholeLength - 1;
        long leafStart = doc.getLeafStartOffset(paraStart);
        Paragraph leaf;
        while (leafStart < paraEnd) {
            leaf = doc.getLeaf(leafStart);
            if (!attrStyleManager.isHiddenForView(leaf, paragraph, docAttr, false) && hasValidChar(leaf)) {
                return true;
            }
            leafStart += leaf.getLength(doc);
        }
        return false;
    }

    /**
     * 将项目编号的引用插入到指定的位置
     *
     * @param position
     * @param kind
     * @param part
     */
    private long pasteBNRef(long position, int kind, int part) {
        long no = positionMapper.getValue(copyStart);
        Paragraph para = doc.getParagraph(no);
        long start = para.getStartOffset(doc);
        long end = para.getEndOffset(doc) - 1;
        Bookmark bookMk = getBookmark(start, end, 1);
        String switchs = " \\h";
        int fieldType = getRefType(kind, part);
        return insertRef(position, fieldType, switchs, bookMk.getName());
    }

    /**
     * 粘贴一个书签引用
     *
     * @param position
     */
    private long pasteBookmarkRef(long position, int kind, int part) {
        Bookmark markname = getBookmark(positionMapper.getValue(copyStart), positionMapper.getValue(copyEnd), 1);
        String switchs = " \\h";
        int fieldType = getRefType(kind, part);
        return insertRef(position, fieldType, switchs, markname.getName());
    }

    /**
     * 向指定的Postition上插入引用
     *
     * @param pos
     * @return 如果成功插入,返回更新后的位置,否则返回原来的位置
     */
    private long pasteCaptionRef(long pos, int kind, int part, String key) {
        String caption = key.substring(key.lastIndexOf(":") + 1);
        long start = positionMapper.getValue(copyStart);
        long end = positionMapper.getValue(copyEnd);
        long length = end - start;
        Vector<TextSegment> nc = new Vector<TextSegment>();
        fieldHandler.getSeriesFields(59, caption, start, length, nc, true);
        if (nc.size() == 0) {
            return pos;
        }
        TextSegment textSegment = nc.get(0);
        Paragraph para = doc.getParagraph(textSegment.getStartOffset(doc));
        start = para.getStartOffset(doc);
        end = para.getEndOffset(doc) - 1;
        Bookmark bookmk = null;
        switch (part) {
            case 0://整个题注
                end = Math.max(end, textSegment.getEndOffset(doc));
                bookmk = getBookmark(start, end, 1);
                break;
            case 1://仅标签和编号
                end = textSegment.getEndOffset(doc);
                bookmk = getBookmark(start, end, 1);
                break;
            case 2://除标签和编号
                start = textSegment.getEndOffset(doc);
                if (start >= end) {
                    MessageDialog.showOnUiThread("c10910");
                    return pos;
                }
                bookmk = getBookmark(start, end, 1);
                break;
            case 3://除编号
            case 4://除标签
                end = Math.max(end, textSegment.getEndOffset(doc));
                bookmk = getBookmark(start, end, 1);
                break;
        }
        String switchs = " \\h";
        int fieldType = getRefType(kind, part);
        long result = 0;
        if (bookmk != null) {
            result = insertRef(pos, fieldType, switchs, bookmk.getName());
        }
        return result;
    }

    /**
     * 在指定位置插入一个尾注引用,使用书签
     *
     * @param position
     */
    private long pasteEndNoteRef(long position, int kind, int part) {
        long start = positionMapper.getValue(copyStart);
        long end = positionMapper.getValue(copyEnd);
        Paragraph[] endnotes = doc.getEndNotes(start, end - start);
        long eStart;
        long eEnd;
        if (endnotes == null || endnotes.length == 0) {
            if (part == 1) {
                MessageDialog.showOnUiThread("c10910");
                return position;
            }
            eStart = position;
            eEnd = position + 1;
        } else {
            ComposeElement nn = (ComposeElement) endnotes[0];
            if (part == 1) {
                eStart = nn.getStartOffset(doc);
                eEnd = nn.getEndOffset(doc) - 1;
            } else {
                eStart = nn.getLocation(doc);
                eEnd = eStart + 1;
            }
        }
        Bookmark bookMk = getBookmark(eStart, eEnd, 1);
        String switchs = " \\h";
        int fieldType = getRefType(kind, part);
        return insertRef(position, fieldType, switchs, bookMk.getName());
    }

    /**
     * 在指定位置插入一个脚注引用,使用书签
     *
     * @param position
     */
    private long pasteFootNoteRef(long position, int kind, int part) {
        long start = positionMapper.getValue(copyStart);
        long end = positionMapper.getValue(copyEnd);
        Paragraph[] footnotes = doc.getFootNotes(start, end - start);
        long eStart;
        long eEnd;
        if (footnotes == null || footnotes.length == 0) {
            if (part == 1) {
                MessageDialog.showOnUiThread("c10910");
                return position;
            }
            eStart = position;
            eEnd = position + 1;
        } else {
            ComposeElement nn = (ComposeElement) footnotes[0];
            if (part == 1) {
                eStart = nn.getStartOffset(doc);
                eEnd = nn.getEndOffset(doc) - 1;
            } else {
                eStart = nn.getLocation(doc);
                eEnd = eStart + 1;
            }
        }
        Bookmark bookMk = getBookmark(eStart, eEnd, 1);
        String switchs = " \\h";
        int fieldType = getRefType(kind, part);
        return insertRef(position, fieldType, switchs, bookMk.getName());
    }

    /**
     * 向指定位置插入标题交叉引用
     *
     * @param pos
     */
    private long pasteHeadingRef(long pos, int kind, int part) {
        long no = positionMapper.getValue(copyStart);
        Paragraph para = doc.getParagraph(no);
        long start = para.getStartOffset(doc);
        long end = para.getEndOffset(doc) - 1;
        Bookmark bookMk = getBookmark(start, end, 6);
        String switchs = " \\h";
        int fieldType = getRefType(kind, part);
        return insertRef(pos, fieldType, switchs, bookMk.getName());
    }

    /**
     * 设置是否正在粘贴交叉引用
     */
    public static void setCrossRefPasteState(boolean pasteState) {
        crossRefPaste = pasteState;
    }

    /**
     * 根据参数,自动更新当前域
     *
     * @param pos
     */
    public void autoUpdate(long pos) {
        //把链接设置为可见状态
        LinkOptions.setLinkVisible(true);
        if (!ContentTypeUtil.isSupportedType(this.doc.getContentType())) {
            return;
        }
        TextSegment field = fieldHandler.getInsideField(pos, true);
        if (field == null) {
            return;
        }
        Bookmark bookmark = getFielBM(field);
        // 标题书签跨到其他段落时，把结束位置收回到所在段落的末尾
        if (bookmark != null && bookmark.getType() == 6) {
            long s = bookmark.getStart(doc);
            long e = bookmark.getEnd(doc);
            Paragraph leaf = doc.getParagraph(s);
            if (leaf != doc.getParagraph(e)) {
                bookmark.setEnd(adjustOffsetForParaEnd(leaf.getEndOffset(doc) - 1), doc);
            }
        }
        STWord wd = ContentTypeUtil.getManager().getEWord(doc);
        if (sourceDelete) {
            fieldHandler.setThreadFild(field);
            SwingUtilities.invokeLater(fieldHandler);
            sourceDelete = false;
            IUndoListener undo = doc.getUndoListener();
            if (undo instanceof UndoManager) {
                ((UndoManager) undo).clearIfEmpty(doc); // choice: as the twin InkController:920 hands the document to the word's UndoManager before MainApp.updateUndo
            }
            MainApp.getInstance().updateUndo((emo.doors.undo.UndoManager) undo);
        } else {

            fieldHandler.update(field);
        }
        if (wd != null) {
            wd.getActionManager().actionEnd(wd, 15);
        }
        IUndoListener undo = doc.getUndoListener();
        if (undo instanceof UndoManager) {
            ((UndoManager) undo).clearIfEmpty(doc); // choice: as above
        }
        MainApp.getInstance().updateUndo((emo.doors.undo.UndoManager) undo);
        //把链接设置为隐藏状态
        LinkOptions.setLinkVisible(false);
    }

    /*
    * 判断[lock, area]区间是否为不能粘贴的单个绘图对象
    */
    public boolean canPaste(long lock, long area) {
        if ((area - lock) == 1) {
            Paragraph leaf = doc.getLeaf(lock);
            if (leaf != null) {
                int aIdx = attrStyleManager.getAutoshape(leaf.getAttributes());
                EditableObject po = WPShapeUtil.getShapeByColumn(doc, aIdx);
                if (po != null) {
                    if (po.getLayoutType() == 6 && po.getKind() == 2) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        doc = null;
        docAttr = null;
        crossRefOption = null;
        bookmarkHandler = null;
        fieldHandler = null;
        attrStyleManager = null;
        updateManager = null;
        sourceVector = null;
        positionMapper = null;
        buffer = null;
    }

    /**
     * 脚注引用域的插入逻辑
     *
     * @param refResult
     * @param attrs
     * @param field
     */
    public void doNoteRefResult(String refResult, AttributeSet2 attrs, TextSegment field) {
        SimpleAttributeSet attrSet = (SimpleAttributeSet) attrs;
        if (FUtilities.hasBookmark(doc, field.getBodyOffset(doc))) {
            String bookmarkName = FieldUtility.getCustomText(refResult, 70);
            Bookmark bookmark = bookmarkHandler.getBookmark(bookmarkName);
            if (bookmark != null) {
                long start = bookmark.getStart(doc);
                long end = bookmark.getEnd(doc);

                Paragraph[] ets = WpTextUtils.getEndNotesInRange(doc, start, end - start);
                Paragraph[] fts = WpTextUtils.getFootNotesInRange(doc, start, end - start);
                ComposeElement noteNode = null;
                int isExitTextNote = 0;
                Paragraph noteLeaf = null;
                if (ets.length > 0) {
                    Paragraph nnn = ets[0];
                    if (fts.length > 0) {
                        nnn = ((ComposeElement) ets[0]).getLocation(doc) < ((ComposeElement) fts[0]).getLocation(doc) ? ets[0] : fts[0];
                    }
                    noteNode = (ComposeElement) nnn;
                } else if (fts.length > 0) {
                    noteNode = (ComposeElement) fts[0];
                }
                if (noteNode == null) {
                    isExitTextNote = 0;
                } else {
                    long loc = noteNode.getLocation(doc);
                    noteLeaf = doc.getLeaf(loc);
                    isExitTextNote = attrStyleManager.getNoteTextType(noteLeaf.getAttributes());
                }
                if (isExitTextNote != 0) {
                    String result = null;
                    if (isExitTextNote == 2) {
                        long sOffset = noteNode.getLocation(doc);
                        long eOffset = WpTextUtils.getNoteAreaOffset(doc, sOffset);
                        result = doc.getTextString(sOffset, eOffset);
                        // 沿用注释标记的替换字体
                        String aNumber = attrStyleManager.getReplaceFontName(noteLeaf.getAttributes());
                        if (FontNameUtil.isValidFontName(aNumber)) {
                            attrStyleManager.setReplaceFontName(attrSet, aNumber);
                        }
                    } else {
                        STWord word = ContentTypeUtil.getManager().getEWord(doc);
                        ParaView view = ViewUtil.getViewAt(word, noteNode.getLocation(doc), false);
                        result = ViewUtil.getNoteText(doc, view, noteNode.getLocation(doc)); // choice: note number, as TextRun2:98
                    }
                    if (FieldUtility.hasSwitch(refResult, "\\f", true)) {
                        attrStyleManager.setScriptType(attrSet, 1);
                    }
                    long refStart = field.getBodyOffset(doc);
                    doc.insertString(refStart, result, attrSet);
                    if (FieldUtility.hasSwitch(refResult, "\\p", true)) {
                        if (WpTextUtils.getAreaMask(refStart) == WpTextUtils.getAreaMask(start)) {
                            String tip = (noteNode.getLocation(doc) <= field.getStartOffset(doc)) ? "见上方" : "见下方";
                            attrStyleManager.setScriptType(attrSet, 0);
                            doc.insertString(field.getEndOffset(doc) - 1, tip, attrSet);
                        }
                    }
                    return;
                }
            }
        }
        attrStyleManager.setBoldItalicType(attrSet, 1);
        doc.insertString(field.getBodyOffset(doc), "错误！未定义书签。", attrSet);
    }

    /**
     * 页码引用的呈现逻辑
     *
     * @param position
     * @param refResult
     * @param field
     * @param attrs
     */
    public String doPageRefResult(long position, String refResult, TextSegment field,
                                  SimpleAttributeSet attrs) {
        String bookmarkName = FieldUtility.getCustomText(refResult, 71);
        Bookmark bookmark = bookmarkHandler.getBookmark(bookmarkName);
        if (bookmark == null) {
            doc.getAttributeStyleManager().setBold(attrs, true);
            return "错误！未定义书签。";
        }
        long offsetStart = doc.getPosition(bookmark.getStart());
        long offsetEnd = doc.getPosition(bookmark.getEnd());

        boolean notMustStart = true;
        while (offsetStart < offsetEnd) {
            char textochar = doc.getChar(offsetStart);
            if (textochar == '\n' || textochar == '\u000b' || textochar == '\f'
                    || textochar == '\r' || textochar == '\u000e' || textochar == '\u000f') {
                offsetStart++;
            } else {
                notMustStart = false;
                break;
            }
        }
        //两种情况：
        //1.书签对应的内容全为需要跳过的字符,取书签起点
        //2.正常内容,取第一个有效字符
        long offset = notMustStart ? doc.getPosition(bookmark.getStart()) : offsetStart;
        STWord document = ContentTypeUtil.getManager().getEWord(doc);
        int page = emo.wp.layout.LayoutUtil.getLineCountAtIndex(document, offset, false, 10); // choice: page number at an offset, as IndexView.getPageCount calls it (first commit: same arguments)
        boolean p = FieldUtility.hasSwitch(refResult, "\\p", true);
        int type = FieldUtility.getNumberFormat(refResult);
        CharFormat cf = getPageNumValue(offset);
        //switch的格式高于pagenum的格式
        if (type == -1) {
            type = FieldUtility.getNumberFormat(cf.getFormat());
        }
        String result;
        if (p) {
            long fieldPostion = field.getStartOffset(doc);
            if (WpTextUtils.getAreaMask(position) == WpTextUtils.getAreaMask(offset)) {

                int fieldPage = emo.wp.layout.LayoutUtil.getLineCountAtIndex(document, fieldPostion, false, 10); // choice: the page number, as page above, so the two compare
                if (page == fieldPage) {
                    if (offset <= position) {
                        result = "见上方";
                    } else {
                        result = "见下方";
                    }
                } else {
                    result = "在第" + page + "页";
                }

            } else {
                result = "在第" + page + "页";
            }
            if (type != -1) {
                result = FieldUtility.getFormatedText(type, result);
            }
        } else {
            String numberPicture = FieldUtility.getNumberPictureFormat(refResult);
            if (numberPicture != null && !numberPicture.trim().equals("")) {
                result = FieldUtility.getFormatedNumberPicture(numberPicture, page);
            } else {
                result = FieldUtility.getFormatedNum(type, page);
            }

            if (cf.isIncludeChapter()) {
                //页码带有多级列表编号时,呈现完整的编号文本
                result = PNUtility.getBNText(offset, cf, (AttributeStyleManager) doc.getAttributeStyleManager(),
                        result, doc, null);
            }

        }

        return result;
    }

    /**
     * REF域的插入逻辑.
     *
     * @param refResult
     * @param attrs 属性集
     * @param fieldTextSegment
     */
    public void doRefResult(String refResult, AttributeSet2 attrs, TextSegment fieldTextSegment) {
        long refStart = fieldTextSegment.getBodyOffset(doc);

        /**
         * 获得当前域的文本格式(如大写,小写等),其中-1表示不存在
         */
        int valueFormat = FieldUtility.getTextFormat(refResult);
        /**
         * 根据域代码获得交叉引用的书签名.
         */
        String refResultofCustomText = FieldUtility.getCustomText(refResult, 73);

        if ("".equalsIgnoreCase(refResultofCustomText)) {
            doc.getAttributeStyleManager().setBold((SimpleAttributeSet) attrs, true);
            ((WPDocument) doc).insertText(refStart, "错误！未定义书签。", attrs);
            return;
        }

        if (!FUtilities.hasBookmark(doc, refStart)) {
            doc.getAttributeStyleManager().setBold((SimpleAttributeSet) attrs, true);
            ((WPDocument) doc).insertText(refStart, "错误！未找到引用源。", attrs);
            return;
        }

        Bookmark bookmark = bookmarkHandler.getBookmark(refResultofCustomText);
        if (bookmark == null) {
            doc.getAttributeStyleManager().setBold((SimpleAttributeSet) attrs, true);
            ((WPDocument) doc).insertText(refStart, "错误！未找到引用源。", attrs);
            return;
        }
        long start = doc.getPosition(bookmark.getStart());
        long end = bookmark.getEnd(doc);
        Paragraph para = doc.getParagraph(start);
        String displayText = "";
        boolean isList = false;
        if (FieldUtility.hasSwitch(refResult, "\\r", true)) {
            isList = true;
            /**
             * 表示段落中的数值,不包括多级列表之后的内容
             */
            displayText = BNUtility.getSpecialListText(doc, attrStyleManager, para, 4, refStart,
                    false);
        } else if (FieldUtility.hasSwitch(refResult, "\\n", true)) {
            isList = true;
            displayText = BNUtility.getSpecialListText(doc, attrStyleManager, para, 5, -1, false);
        } else if (FieldUtility.hasSwitch(refResult, "\\w", true)) {
            isList = true;
            displayText = BNUtility.getSpecialListText(doc, attrStyleManager, para, 6, -1, false);
        }

        boolean shangxia = FieldUtility.hasSwitch(refResult, "\\p", true);

        if (!isList) {
            //非项目引用判断是否为空
            if (start == end && !shangxia) {
                return;
            }
        } else {
            if (!"".equalsIgnoreCase(displayText)) {
                //项目引用的结果使用列表编号的字体
                byte level = attrStyleManager.getBNLevel(para);
                int index = attrStyleManager.getShowBNIndex(para);
                SimpleAttributeSet tmp = BNUtility.getListLeafAttr(doc, index, level, para);
                attrStyleManager.setAsiaName((SimpleAttributeSet) attrs, attrStyleManager.getAsiaName(tmp));
                attrStyleManager.setLatinName((SimpleAttributeSet) attrs, attrStyleManager.getLatinName(tmp));
            } else {
                displayText = "0";
            }
        }

        //上下方逻辑
        if (shangxia) {
            //当前offset在书签的中间部分
            if (refStart > start && refStart < end) {
            } else {
                //插入位置与书签不在同一区域时不处理
                if (WpTextUtils.getAreaMask(refStart) != WpTextUtils.getAreaMask(start)) {
                } else {
                    String result = "";
                    if (start > fieldTextSegment.getStartOffset(doc)) {
                        result = "见下方";
                    } else {
                        result = "见上方";
                    }
                    if ("".equalsIgnoreCase(displayText)) {
                        displayText = result;
                    } else {
                        displayText += " " + result;
                    }
                }
            }
        }

        if (!"".equalsIgnoreCase(displayText)) {
            if (valueFormat != -1) {
                displayText = FieldUtility.getFormatedText(valueFormat, displayText);
            }

            //插入到指定位置,同时将所有的属性复制.
            ((WPDocument) doc).insertText(refStart, displayText, attrs);
        } else {
            /**
             * 插入位置位于书签范围内时,为无效的自引用.
             */
            if (refStart >= start && refStart <= end) {
                ((WPDocument) doc).insertText(refStart, "错误！自引用无效。", attrs);
            } else {
                insertViewString(start, end, refStart, valueFormat);
            }
        }
    }

    /**
     * @return
     */
    public String[] getCaptionLabels() {
        CaptionHandler capHandler = (CaptionHandler) doc.getHandler(16);
        Vector result = capHandler.getAllLabel();
        MeasureUtil.sortStrings(result, true);
        String[] re = new String[result.size()];
        return (String[]) result.toArray(re);
    }

    public int getCopyEnd() {
        return copyEnd;
    }

    public int getCopyStart() {
        return copyStart;
    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    public int getHandlerType() {
        return 15;
    }

    /**
     * 根据引用内容的类型,将可引用源的位置信息放入sourceVector,并返回
     *
     * @param type
     * @return
     */
    public Vector getRefSourceVector(int type, String label) {
        oldType = type;
        if (type == 0 || type == 1) {
            int size = sourceVector.size();
            for (int i = 0; i < size; i++) {
                if (sourceVector.get(i) instanceof Integer) {
                    positionMapper.removeValue(((Integer) sourceVector.get(i)).intValue());
                }
            }
        }
        sourceVector.clear();
        switch (type) {
            //参照编号项
            case 0:
                getAllBNSource();
                break;
            //参照标题
            case 1:
                getAllHeadingSource();
                break;
            //参照表签
            case 2:
                getAllBookmarkSource();
                break;
            //参照脚注
            case 3:
                getAllNoteSource(true);
                break;
            //参照尾注
            case 4:
                getAllNoteSource(false);
                break;
            default:
                getAllCaptionSource(label);
                break;
        }
        return sourceVector;
    }

    /**
     * 根据源内容和参照类型获得源的具体内容文本
     *
     * @param refKind
     * @param canUseObj
     * @return
     */
    public String getRefText(int refKind, Object canUseObj) {
        String result = "";
        switch (refKind) {
            //参照编号项
            case 0:
                int bnMapValue = ((Integer) canUseObj).intValue();
                result = getBNText(positionMapper.getValue(bnMapValue));
                break;
            //参照标题
            case 1:
                int headingMapValue = ((Integer) canUseObj).intValue();
                result = getHeadingText(positionMapper.getValue(headingMapValue));
                break;
            //参照表签
            case 2:
                result = "";
                break;
            //参照脚注
            case 3:
                result = getNoteText(true, ((Integer) canUseObj).intValue());
                break;
            //参照尾注
            case 4:
                result = getNoteText(false, ((Integer) canUseObj).intValue());
                break;
            //参照题注
            default:
                result = getCaptionText((TextSegment) canUseObj);
                break;
        }
        return result;
    }

    public String[] getRefTypes() {
        if (copyStart == 0 || (positionMapper.getValue(copyStart) == positionMapper.getValue(copyEnd))) {
            return null;
        }
        if (WpTextUtils.getAreaMask(positionMapper.getValue(copyStart)) == 5764607523034234880L) {
            EditableObject po = TableHelper.findObjectAt(doc, (positionMapper.getValue(copyStart)));
            if (po == null) {
                return null;
            }
        }
        String[] result = null;
        Vector temp = new Vector();
        try {
            doc.readLock();
            if (hasBN()) {
                temp.add("编号项");
            }
            if (hasTitle()) {
                temp.add("标题");
            }
            temp.add("书签");
            if (hasFootNote()) {
                temp.add("脚注");
            }
            if (hasEndNote()) {
                temp.add("尾注");
            }
            String[] te = getCaptionLabelsInCopyRef();
            for (int i = 0; i < te.length; i++) {
                temp.add(te[i]);
            }
            result = new String[temp.size()];
            temp.toArray(result);
        } finally {
            doc.readUnlock();
        }

        return result;
    }

    /**
     * 根据交叉引用的选项,初始化引用的内容
     *
     * @param crossRefOption
     * @param pos
     */
    public long insertCrossRef(CrossRefOption crossRefOption, long pos) {
        this.crossRefOption = crossRefOption;
        long offset = pos;
        int refKind = this.crossRefOption.getRefKind();
        switch (refKind) {
            //参照编号项
            case 0:
                offset = insertBNRef(pos);
                break;
            //参照标题
            case 1:
                offset = insertHeadingRef(pos);
                break;
            //参照表签
            case 2:
                offset = insertBookmarkRef(pos);
                break;
            //参照脚注
            case 3:
                offset = insertFootNoteRef(pos);
                break;
            //参照尾注
            case 4:
                offset = insertEndNoteRef(pos);
                break;
            //参照题注
            default:
                offset = insertCaptionRef(pos);
                break;
        }
        return offset;
    }

    /**
     * 是否可以粘贴交叉引用
     * @return
     */
    public boolean isPasteCrossRefEnable(){
        if (copyStart == 0 || (positionMapper.getValue(copyStart) == positionMapper.getValue(copyEnd))) {
            return false;
        }
        long offset = WpTextUtils.getAreaMask(positionMapper.getValue(copyStart));
        if (offset == 5764607523034234880L) {
            EditableObject po = TableHelper.findObjectAt(doc, (positionMapper.getValue(copyStart)));
            if (po == null) {
                return false;
            }
        }
        return true;
    }

    public void mInsertCrossref(String txt, int index, int itemSelectedIndex, boolean isLinked, boolean isPosition, long pos) {
        int kind;
        if ("编号项".equalsIgnoreCase(txt)) {
            kind = 0;
        } else if ("标题".equalsIgnoreCase(txt)) {
            kind = 1;
        } else if ("书签".equalsIgnoreCase(txt)) {
            kind = 2;
        } else if ("脚注".equalsIgnoreCase(txt)) {
            kind = 3;
        } else if ("尾注".equalsIgnoreCase(txt)) {
            kind = 4;
        }else{
            //不属于以上类型，表示为题注

            kind=5;
        }

        this.getRefSourceVector(kind,txt);

        crossRefOption = new CrossRefOption(txt, kind, index, itemSelectedIndex, isLinked, isPosition);
        insertCrossRef(crossRefOption, pos);
    }

    public long pasteCrossRef(String key, int refPart, long pos) {
        if (copyStart == 0 || (positionMapper.getValue(copyStart) == positionMapper.getValue(copyEnd))) {
            return pos;
        }
        if (WpTextUtils.getAreaMask(positionMapper.getValue(copyStart)) == 5764607523034234880L) {
            EditableObject po = TableHelper.findObjectAt(doc, (positionMapper.getValue(copyStart)));
            if (po == null) {
                return pos;
            }
        }
        int kind;
        if (key == "编号项") {
            kind = 0;
        } else if (key == "标题") {
            kind = 1;
        } else if (key == "书签") {
            kind = 2;
        } else if (key == "脚注") {
            kind = 3;
        } else if (key == "尾注") {
            kind = 4;
        } else {
            kind = 5;
        }
        switch (kind) {
            //参照编号项
            case 0:
                pos = pasteBNRef(pos, kind, refPart);
                break;
            //参照标题
            case 1:
                pos = pasteHeadingRef(pos, kind, refPart);
                break;
            //参照表签
            case 2:
                pos = pasteBookmarkRef(pos, kind, refPart);
                break;
            //参照脚注
            case 3:
                pos = pasteFootNoteRef(pos, kind, refPart);
                break;
            //参照尾注
            case 4:
                pos = pasteEndNoteRef(pos, kind, refPart);
                break;
            //参照题注
            default:
                pos = pasteCaptionRef(pos, kind, refPart, key);
                break;
        }
        return pos;
    }

    /**
     * 对交叉引用域,特别是引用"标签,位置"时,进行自动更新的检测.
     *
     * @param field
     * @param fieldKind
     */
    public void registerAutoUpdate(TextSegment field, int fieldKind) {
        Bookmark bookmark = getFielBM(field);
        if (bookmark == null || bookmark.getStart(doc) == bookmark.getEnd(doc)) {
            return;
        }
        long s = field.getStartOffset(doc);
        long e = field.getEndOffset(doc);
        int start = bookmark.getStart();
        int end = bookmark.getEnd();

        if (updateManager == null) {
            updateManager = ContentTypeUtil.getManager().getEWord(doc).getUpdatemanager();
        }

        boolean isCurField = false;
        long location = field.getBodyOffset(doc);
        String fieldText = doc.getTextString(s, location - s);
        EditableObject pastePo = PasteLinkUtil.getCurrentObject();
        EditableObject po = null;
        ClipItem clip = ClipBoard.getClip();
        if (clip == null) {
            po = TableHelper.findObjectAt(doc, doc.getPosition(start));
        } else if (clip.getOwner() instanceof SheetNode) {
            po = ((SheetNode) clip.getOwner()).formatInfo;
        }

        if (fieldKind == 73 && !(FieldUtility.hasSwitch(fieldText, "\\r", true)
                || FieldUtility.hasSwitch(fieldText, "\\n", true)
                || FieldUtility.hasSwitch(fieldText, "\\w", true)
                || FieldUtility.hasSwitch(fieldText, "\\p", true))) {
            isCurField = true;
            updateManager.handleShape(po, start, end, pastePo, s, e, 7, isCurField);
        } else {
            updateManager.handleShape(po, start, end, pastePo, s, e, 7, isCurField);
        }
    }

    /**
     * 设置copy的结束位置.
     *
     * @param copyEnd
     */
    public void setCopyEnd(int copyEnd) {
        this.copyEnd = copyEnd;
    }

    /**
     * 设置copy的开始位置.
     *
     * @param copyStart
     */
    public void setCopyStart(int copyStart) {
        this.copyStart = copyStart;
    }
}
