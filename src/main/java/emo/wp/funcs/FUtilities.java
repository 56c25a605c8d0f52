package emo.wp.funcs;

import emo.doc.model.AttributeSet2;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.doc.model.Paragraph;
import emo.i.i.document.DocumentHolder;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;
import emo.wp.funcs.autotext.AutoTextHandler;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.contentmanager.ContentManager;
import emo.wp.funcs.crossref.CrossRefHandler;
import emo.wp.funcs.docfield.DocFieldHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.find.FindHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.indexandtoc.IndexHandler;
import emo.wp.funcs.indexandtoc.TOCHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.PListHandler;
import emo.wp.funcs.list.WListHandler;
import emo.wp.funcs.pagenumber.PageNumberHandler;
import emo.wp.funcs.phonetic.PhoneticHandler;
import emo.wp.funcs.summarize.SummarizeHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.workTable.WorkTableHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeModel;
import emo.wp.pastelink.LinkRangeHandler;

/**
 * 文档功能处理器（书签、批注、域、列表、图形……）的公共入口。
 * 处理器按类型号存放在文档中：0 书签，1 链接区域，2 图形，3 批注，4 域，5 列表，6 拼音，
 * 9 摘要，10 自动更正，11 自动图文集，12 索引，13 目录，14 页码，15 交叉引用，16 题注，18 超链接，19 内容管理，
 * 20 工作表，21 调整宽度，22 修订，23 文档域，24 查找，25 窗体域。
 */
public class FUtilities {

    /** 文档中可存放的处理器类型数。 */
    private static final int HANDLER_COUNT = 26;

    /**
     * 文档是否已建立给定类型的处理器。
     */
    public static boolean existHandler(int type, Document2 doc) {
        return doc != null && doc.existHandler(type);
    }

    /**
     * 为文档建立给定类型的处理器，未知类型返回null。
     */
    public static DocumentHolder createHandler(int type, Document2 doc) {
        switch (type) {
            case 0:
                return new BookmarkHandler(doc);
            case 1:
                return new LinkRangeHandler(doc);
            case 2:
                return new WPShapeMediator(new WPShapeModel(doc));
            case 3:
                return new CommentHandler(doc);
            case 4:
                return new FieldHandler(doc);
            case 5:
                return BNUtility.isInPG(doc.getContentType()) ? new PListHandler(doc) : new WListHandler(doc);
            case 6:
                return new PhoneticHandler(doc);
            case 9:
                return new SummarizeHandler(doc);
            case 10:
                return new AutoCorrectHandler(doc);
            case 11:
                return new AutoTextHandler(doc);
            case 12:
                return new IndexHandler(doc);
            case 13:
                return new TOCHandler(doc);
            case 14:
                return new PageNumberHandler(doc);
            case 15:
                return new CrossRefHandler(doc);
            case 16:
                return new CaptionHandler(doc);
            case 18:
                return new HyperlinkHandler(doc);
            case 19:
                return new ContentManager(doc);
            case 20:
                return new WorkTableHandler(doc);
            case 21:
                return new AWHandler(doc);
            case 22:
                return new TrackHandler(doc);
            case 23:
                return new DocFieldHandler(doc);
            case 24:
                return new FindHandler(doc);
            case 25:
                return new FormFieldHandler(doc);
            default:
                return null;
        }
    }

    public static boolean hasField(Document2 doc) {
        return existHandler(4, doc);
    }

    /** Whether a field of the field handler lies inside start..end. */
    public static boolean hasField(Document2 doc, long start, long end) {
        emo.simpletext.segment.TextSegment[] fields = getAllFields(doc, start, end);
        return fields != null && fields.length > 0;
    }

    /** The fields whose range lies inside start..end (the field handler's fields); null without fields. */
    public static emo.simpletext.segment.TextSegment[] getAllFields(Document2 doc, long start, long end) {
        if (!existHandler(4, doc)) {
            return null;
        }
        return ((FieldHandler) doc.getHandler(4)).getFields(start, end - start);
    }

    public static boolean hasList(Document2 doc) {
        return existHandler(5, doc);
    }

    public static boolean hasHyperlinks(Document2 doc) {
        return existHandler(18, doc);
    }

    public static boolean hasAutoshape(Document2 doc) {
        return existHandler(2, doc);
    }

    /**
     * 偏移所在区域（-1 为正文）中是否有图形。
     */
    public static boolean hasAutoshape(Document2 doc, long offset) {
        if (!existHandler(2, doc)) {
            return false;
        }
        long area = offset < 0 ? 0L : offset;
        return hasAutoshape(doc, doc.getAreaStartOffset(area), doc.getAreaEndOffset(area));
    }

    /**
     * [start, end) 的段落中是否锚定了图形（段落的图形号不为负）。
     */
    public static boolean hasAutoshape(Document2 doc, long start, long end) {
        if (!existHandler(2, doc)) {
            return false;
        }
        Paragraph[] paras = emo.wp.layout.DirectionUtil.getParagraphs(doc, start, end);
        if (paras == null) {
            return false;
        }
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        for (Paragraph para : paras) {
            if (styleManager.getAutoshape(para.getAttributes()) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 偏移所在区域（-1 为正文）中是否有批注。
     */
    public static boolean hasComments(Document2 doc, long offset) {
        if (!existHandler(3, doc)) {
            return false;
        }
        long area = offset < 0 ? 0L : offset;
        return ((CommentHandler) doc.getHandler(3)).hasComment(doc.getAreaStartOffset(area), doc.getAreaEndOffset(area));
    }

    /**
     * 偏移所在区域中是否有书签。
     */
    public static boolean hasBookmark(Document2 doc, long offset) {
        if (!existHandler(0, doc)) {
            return false;
        }
        Bookmark[] bookmarks = ((BookmarkHandler) doc.getHandler(0)).getAllBookmarks(doc.getAreaStartOffset(offset),
                doc.getAreaEndOffset(offset));
        return bookmarks != null && bookmarks.length > 0;
    }

    /**
     * 正文中全部书签的名字。
     */
    public static String[] getAllBookmarks(Document2 doc) {
        if (!existHandler(0, doc)) {
            return new String[0];
        }
        Bookmark[] bookmarks = ((BookmarkHandler) doc.getHandler(0)).getAllBookmarks(0L, doc.getLength(0L));
        if (bookmarks == null) {
            return new String[0];
        }
        String[] names = new String[bookmarks.length];
        for (int i = 0; i < bookmarks.length; i++) {
            names[i] = bookmarks[i].getName();
        }
        return names;
    }

    /**
     * 书签所标记的文本，没有该书签时返回null。
     */
    public static String getBookmarkValue(Document2 doc, String name) {
        if (!existHandler(0, doc) || name == null) {
            return null;
        }
        Bookmark bookmark = ((BookmarkHandler) doc.getHandler(0)).getBookmark(name);
        if (bookmark == null) {
            return null;
        }
        long start = bookmark.getStart(doc);
        return doc.getTextString(start, bookmark.getEnd(doc) - start);
    }

    /**
     * 只有文档按节保护（类型4）时，带保护标记的节才受保护。
     */
    public static boolean isSectionProtected(Document2 doc, AttributeSet2 sectionAttrs) {
        if (doc == null || sectionAttrs == null || ContentTypeUtil.getContentType(doc) != 4) {
            return false;
        }
        return doc.getAttributeStyleManager().isSectionProtected(sectionAttrs);
    }

    public static boolean isSectionProtected(Document2 doc, Paragraph section) {
        return section != null && isSectionProtected(doc, section.getAttributes());
    }

    /**
     * 段落中未隐藏的文本。
     */
    public static String getParagraphNotHiddenText(Document2 doc, Paragraph para) {
        long start = para.getStartOffset(doc);
        long end = para.getEndOffset(doc);
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        StringBuilder text = new StringBuilder();
        for (long pos = start; pos < end; ) {
            Paragraph leaf = doc.getLeaf(pos);
            long leafEnd = leaf == null ? end : Math.min(end, leaf.getEndOffset(doc));
            if (leafEnd <= pos) {
                leafEnd = pos + 1;
            }
            if (leaf == null || !styleManager.isHidden(leaf.getAttributes())) {
                text.append(doc.getTextString(pos, leafEnd - pos));
            }
            pos = leafEnd;
        }
        return text.toString();
    }

    /**
     * 去掉首尾的空白，全角空格也算空白。
     */
    public static String trim(String s) {
        if (s == null) {
            return null;
        }
        int start = 0;
        int end = s.length();
        while (start < end && isBlank(s.charAt(start))) {
            start++;
        }
        while (end > start && isBlank(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(start, end);
    }

    private static boolean isBlank(char c) {
        return Character.isWhitespace(c) || c == '\u3000' || c == '\u00a0';
    }

    /**
     * 删除 [offset, offset + length) 前通知各处理器。
     */
    public static void remove(long offset, long length, Document2 doc) {
        for (int type = 0; type < HANDLER_COUNT; type++) {
            if (existHandler(type, doc) && doc.getHandler(type) instanceof ObjectHandler) {
                ((ObjectHandler) doc.getHandler(type)).remove(offset, length);
            }
        }
    }

    /**
     * 域不允许删除时返回false。
     */
    public static boolean canRemove(long offset, long length, Document2 doc) {
        return !existHandler(4, doc) || ((FieldHandler) doc.getHandler(4)).canRemove(offset, length);
    }

    /**
     * 删除 [start, end) 前检查：范围内锚定了电子签章（对象类型 20000，见 ShapeExporter）时不允许删除。
     */
    public static boolean canRemoveSeal(Document2 doc, long start, long end) {
        if (!existHandler(2, doc)) {
            return true;
        }
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        for (long offset = start; offset < end;) {
            Paragraph leaf = doc.getLeaf(offset);
            if (leaf == null) {
                break;
            }
            int shapeId = styleManager.getAutoshape(leaf.getAttributes());
            if (shapeId >= 0) {
                Object obj = emo.wp.model.SheetTagUtil.getValue(doc.getAuxSheet(), 49, shapeId);
                if (obj instanceof emo.editor.control.EditableObject
                        && ((emo.editor.control.EditableObject) obj).getObjectType() == 20000) {
                    return false;
                }
            }
            long next = leaf.getEndOffset(doc);
            offset = next > offset ? next : offset + 1;
        }
        return true;
    }

    /**
     * 复制 [offset, offset + length) 时把各处理器的数据记入复制内容。
     */
    public static void copy(Document2 doc, long offset, long length, CopyContext context) {
        for (int type = 0; type < HANDLER_COUNT; type++) {
            if (existHandler(type, doc) && doc.getHandler(type) instanceof ObjectHandler) {
                ((ObjectHandler) doc.getHandler(type)).copy(doc, offset, length, context);
            }
        }
    }

    /**
     * 粘贴到 [offset, offset + length) 后由各处理器恢复复制内容中的数据。
     */
    public static void paste(Document2 doc, long offset, long length, CopyContext context) {
        for (int type = 0; type < HANDLER_COUNT; type++) {
            if (existHandler(type, doc) && doc.getHandler(type) instanceof ObjectHandler) {
                ((ObjectHandler) doc.getHandler(type)).paste(doc, offset, length, context);
            }
        }
    }

    public static void batchCopyPasteStart(Document2 doc) {
        for (int type = 0; type < HANDLER_COUNT; type++) {
            if (existHandler(type, doc) && doc.getHandler(type) instanceof AbstractHandler) {
                ((AbstractHandler) doc.getHandler(type)).batchCopyPasteStart();
            }
        }
    }

    /**
     * 结束批量复制粘贴；done 为false时操作已回滚，处理器只结束批量状态。
     */
    public static void batchCopyPasteEnd(Document2 doc, boolean done) {
        for (int type = 0; type < HANDLER_COUNT; type++) {
            if (existHandler(type, doc) && doc.getHandler(type) instanceof AbstractHandler) {
                ((AbstractHandler) doc.getHandler(type)).batchCopyPasteEnd();
            }
        }
    }

    /** Updates the results of the DATE (76) and TIME (80) fields of the document to now. */
    public static void updateDateAndTime(Document2 doc) {
        if (doc != null && existHandler(4, doc)) {
            ((FieldHandler) doc.getHandler(4)).update(new int[]{76, 80});
        }
    }

    /**
     * Corrects the word the caret ends after the typed text str, with c the character that ended
     * it, through the document's auto correct handler (type 10) when it has one.
     */
    public static void autoCorrect(emo.simpletext.control.STWord word, String str, char c) {
        Document2 doc = word == null ? null : word.getDocument();
        if (!existHandler(10, doc)) {
            return;
        }
        ((emo.wp.funcs.autocorrect.AutoCorrectHandler) doc.getHandler(10)).autoCorrectWord(word,
                word.getSelectionStart(), c);
    }

    /** Whether auto shapes may be inserted in the component type: the word processor's views. */
    public static boolean isSupportAS(int componentType) {
        return emo.simpletext.control.ContentTypeUtil.isWPType(componentType);
    }

    /**
     * Ends the editing of a comment's text: when the caret of wd is in a comment, it goes back to
     * the main text, to the end (stopType 1) or the start of the comment's anchor. Returns the
     * word that holds the caret afterwards.
     */
    public static emo.simpletext.control.STWord stopEditingComment(emo.simpletext.control.STWord wd, int stopType) {
        if (wd == null || wd.getCaret() == null || !wd.getDocument().existHandler(3)) {
            return wd;
        }
        Document2 doc = wd.getDocument();
        emo.editor.control.EditableObject comment = ((CommentHandler) doc.getHandler(3)).getEditCommentShape(wd);
        if (comment != null) {
            long anchor = doc.getPosition(stopType == 1 ? comment.getEndPosition() : comment.getStartPosition());
            wd.getCaret().setDot(anchor, false);
        }
        return wd;
    }

    /**
     * Whether the word's selection is exactly one custom (document) field: it starts at the
     * field's start and reaches its end (DocFieldHandler.getSelectCustomField).
     */
    public static boolean isSelOneCustomField(emo.simpletext.control.STWord word) {
        if (word == null || !existHandler(23, word.getDocument())) {
            return false;
        }
        Document2 doc = word.getDocument();
        long start = word.getSelectionStart();
        long end = word.getSelectionEnd();
        return start != end
                && ((DocFieldHandler) doc.getHandler(23)).getSelectCustomField(doc, start, end, false) != null;
    }

    /**
     * The list indexes of the list paragraphs in [offset, offset + length), each once, in order,
     * saved before a paragraph-attribute change so the lists can be renumbered afterwards; an empty
     * array when no paragraph of the range shows a list.
     */
    public static int[] saveListIndexChangeParaAttr(Document2 doc, long offset, long length) {
        if (doc == null || !existHandler(5, doc)) {
            return new int[0];
        }
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        Paragraph[] paras = emo.wp.layout.DirectionUtil.getParagraphs(doc, offset, offset + Math.max(length, 1L));
        if (paras == null) {
            return new int[0];
        }
        // choice: the saved array holds the distinct shown list indexes of the range's paragraphs
        java.util.LinkedHashSet<Integer> indexes = new java.util.LinkedHashSet<Integer>();
        for (Paragraph para : paras) {
            int index = para == null ? -1 : styleManager.getShowBNIndex(para);
            if (index >= 0) {
                indexes.add(index);
            }
        }
        int[] result = new int[indexes.size()];
        int i = 0;
        for (Integer index : indexes) {
            result[i++] = index;
        }
        return result;
    }

    /**
     * Whether the character at a leaf takes no phonetic guide: white space, control and object
     * characters, and the characters of a leaf that anchors a shape.
     */
    public static boolean isSpecial(Document2 doc, char ch, Paragraph leaf) {
        // choice: the characters that take no phonetic guide
        if (Character.isWhitespace(ch) || Character.isISOControl(ch) || ch == '\u3000' || ch == '\ufffc') {
            return true;
        }
        return doc != null && leaf != null && existHandler(2, doc)
                && doc.getAttributeStyleManager().getAutoshape(leaf.getAttributes()) >= 0;
    }

    /** Whether text can be inserted at offset: not inside a protected section. */
    public static boolean canInsert(long offset, AttributeSet2 attrs, Document2 doc) {
        return doc != null && !isSectionProtected(doc, doc.getSection(offset));
    }

    /**
     * Whether the document holds a barcode (object type 24), which MS Office cannot show; the
     * same test as WorkBook and PresentationModel make for their incompatibility bit 1.
     */
    public static boolean hasBarcodeShape(emo.wp.model.WPDocument doc) {
        return hasShapeOfType(doc, 24, 24);
    }

    /**
     * Whether the document holds a function graph object (types 25 to 27), the incompatibility
     * bit 0x10 as WorkBook and PresentationModel set it.
     */
    public static boolean hasFunc_graphShape(emo.wp.model.WPDocument doc) {
        return hasShapeOfType(doc, 25, 27);
    }

    /**
     * Whether a section of the main text is laid out as grid (draft, type 1) or letter (type 2)
     * paper, the incompatibility bit 4 of getUnCompatibleAttributeWithMSOffice (the draft test
     * WPSelectionState makes, over every section as ActionManager walks them).
     */
    public static boolean hasGridLetter(emo.wp.model.WPDocument doc) {
        if (doc == null) {
            return false;
        }
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        int count = doc.getSectionCount(0);
        for (int i = 0; i < count; i++) {
            Paragraph section = doc.getSectionElement(0, i);
            if (section == null) {
                continue;
            }
            int draft = manager.getDraftType(section.getAttributes());
            if (draft == 1 || draft == 2) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of the document's shapes (aux sheet rows 77, 78, 49) has a type in [from, to]. */
    private static boolean hasShapeOfType(Document2 doc, int from, int to) {
        if (doc == null || doc.getAuxSheet() == null) {
            return false;
        }
        emo.editor.control.EditableObject[] shapes = emo.wp.funcs.wpshape.WPShapeUtil.getAllObjects(doc);
        if (shapes == null) {
            return false;
        }
        for (emo.editor.control.EditableObject shape : shapes) {
            if (shape != null && shape.getType() >= from && shape.getType() <= to) {
                return true;
            }
        }
        return false;
    }

    /**
     * Start/end offset pairs of the main text's index fields (type 1, field id 81 as
     * IndexHandler.getIndexField) or table of contents fields (type 0, field id 86 as
     * TOCHandler.getTocField); null when the document holds none.
     */
    public static long[] getIndexOrTocOffset(Document2 doc, int type) {
        if (!existHandler(4, doc)) {
            return null;
        }
        java.util.Vector<emo.simpletext.segment.TextSegment> fields =
                ((FieldHandler) doc.getHandler(4)).getSeriesFields(type == 1 ? 81 : 86, 0);
        if (fields == null || fields.isEmpty()) {
            return null;
        }
        long[] offsets = new long[fields.size() * 2];
        for (int i = 0; i < fields.size(); i++) {
            offsets[2 * i] = fields.get(i).getStartOffset(doc);
            offsets[2 * i + 1] = fields.get(i).getEndOffset(doc);
        }
        return offsets;
    }
}
