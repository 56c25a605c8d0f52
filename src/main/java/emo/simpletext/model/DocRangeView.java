/*
 * Implements ElementIterator over a single ComposeElement, stored in the aux sheet at row 23 in
 * the column given by bits 32–59 of a position. Range count is therefore 1, range index 0 and
 * range row 23, and both the range sheet and the paragraph sheet are the aux sheet. Area offsets
 * and paragraph rows come from that element. The remaining methods are edit hooks: preInsertString
 * adjusts inserted text, postRemove merges tables at a boundary, and replace is a remove followed
 * by an insert.
 */
package emo.simpletext.model;

import app.doors.DoorsRecord;
import emo.i.i.layout.LayoutView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.ElementIterator;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.system.link.ClipItem;

/**
 * 文档段落视图
 *
 */

public class DocRangeView implements ElementIterator {

    private static int rangeRow = 23;

    private LayoutView[] views;

    private Document2 doc;

    private DoorsRecord auxSheet;

    private boolean removeJoinPre;

    public DocRangeView(Document2 doc) {
        views = new LayoutView[1];
        this.doc = doc;
        auxSheet = doc.getAuxSheet();
        removeJoinPre = true;
    }

    public DocRangeView(Document2 doc, boolean removeJoinPre) {
        views = new LayoutView[1];
        this.doc = doc;
        auxSheet = doc.getAuxSheet();
        this.removeJoinPre = removeJoinPre;
    }

    private int getColumn(long pos) {
        // The mask keeps bits 32–59 and drops the type bits. For example, position
        // 0x0000000300000010 gives column 3.
        return (int) ((pos & 0xfffffff00000000L) >> 32);
    }

    private LayoutView findView(long pos, LayoutView view) {
        if (view != null) {
            ComposeElement element = getElement(pos);
            // The caller's view is reused only when it shows the element at pos; otherwise the
            // slot becomes null.
            return element == view.getElement() ? view : null;
        }
        return null;
    }

    private ComposeElement getElement(long pos) {
        int col = getColumn(pos);
        Object obj = CodeClassifier.getValue(auxSheet, rangeRow, col);
        // An empty cell or a non-ComposeElement value gives null.
        return (obj instanceof ComposeElement) ? (ComposeElement) obj : null;
    }

    public void applyParaSpecial(AttributeSet2 attr, Document2 view) {
        // Only a SimpleAttributeSet that contains -487 is changed, losing -487, -488 and -489;
        // other sets pass through untouched.
        if (attr instanceof SimpleAttributeSet) {
            if (AttributeUtils.containsAttr(attr, -487, view)) {
                short[] attrs = attr.getAttributes(view);
                attrs = AttributeUtils.removeAttr(attrs, -487);
                attrs = AttributeUtils.removeAttr(attrs, -488);
                attrs = AttributeUtils.removeAttr(attrs, -489);
                ((SimpleAttributeSet) attr).setAttributes(attrs);
            }
        }
    }

    /**
     * 判断段落是否是域段落。
     *
     * @param document 指定文档。
     * @param element 段落元素。
     */
    public boolean isSpecialPara(Document2 document, Paragraph element) {
        if (element == null) {
            return false;
        }
        int type = document.getAttributeStyleManager().getParaSpecialType(element.getAttributes());
        // Paragraphs whose special type is 1 or -48 count as special.
        return type == 1 || type == -48;
    }


    @Override
    public void dispose() {
        doc = null;
        auxSheet = null;
        views[0] = null;
        views = null;
    }

    @Override
    public long getAreaEndOffset(Document2 document, long pos) {
        ComposeElement element = getElement(pos);
        if (element == null) {
            // With no element, the area collapses to pos, so its start and end are both pos.
            return pos;
        }
        return element.getEndOffset(document);
    }

    @Override
    public long getAreaStartOffset(Document2 document, long pos) {
        ComposeElement element = getElement(pos);
        if (element == null) {
            return pos;
        }
        return element.getStartOffset(document);
    }

    @Override
    public int getDocParaEndRow(long pos) {
        return getEndParagraphRow(pos);
    }

    @Override
    public int getDocParaStartRow(long pos) {
        return getStartParagraphRow(pos);
    }

    @Override
    public int getEndParagraphRow(long pos) {
        ComposeElement compose = getElement(pos);
        return compose.getEndParaRow(doc);
    }

    @Override
    public int getEndRangeCol(long pos) {
        // The end column is exclusive, one past the start column.
        return getColumn(pos) + 1;
    }

    @Override
    public int getParagraphCount(long pos) {
        ComposeElement compose = getElement(pos);
        // The paragraph count is the difference of the rows, e.g. rows 4..7 give 3.
        return compose.getEndParaRow(doc) - compose.getStartParaRow(doc);
    }

    @Override
    public DoorsRecord getParagraphSheet(long pos) {
        return auxSheet;
    }

    @Override
    public ComposeElement getRange(long pos, int DocType) {
        return getElement(pos);
    }

    @Override
    public int getRangeCount(long pos) {
        return 1;
    }

    @Override
    public int getRangeIndex(long pos) {
        return 0;
    }

    @Override
    public int getRangeRow(long pos) {
        return rangeRow;
    }

    @Override
    public DoorsRecord getRangeSheet(long pos) {
        return auxSheet;
    }

    @Override
    public Paragraph getRootElement(long pos) {
        return getElement(pos);
    }

    @Override
    public int getStartParaIndex(long pos) {
        return 0;
    }

    @Override
    public int getStartParagraphRow(long pos) {
        ComposeElement compose = getElement(pos);
        return compose.getStartParaRow(doc);
    }

    @Override
    public int getStartRangeCol(long pos) {
        return getColumn(pos);
    }

    @Override
    public LayoutView[] getView(DocumentEvent event, LayoutView view) {
        // A single array is shared, so each call overwrites slot 0 of the result returned by the
        // previous call.
        views[0] = findView(event.getOffset(), view);
        return views;
    }

    @Override
    public void initDocument() {
    }

    @Override
    public boolean isRemoveJoinPre(long pos, long length, DocumentEvent event,
                                   short type) {
        // Type 101 always answers false, so AreaDirector.adjustRange keeps the right-hand section.
        // Type 111 answers the constructor flag, which defaults to true, and every other type
        // answers true.
        switch (type) {
            case 101:
                return false;
            case 111:
                return removeJoinPre;
        }
        return true;
    }

    @Override
    public void postPaste(long pos, ClipItem item) {
    }

    @Override
    public void postRemove(long pos, long length) {
        // Adjacent tables are merged only when the removal point lies on a boundary.
        if (ElementTreeUtil.isBoundary(doc, pos, 0L)) {
            TableUtils.mergeAdjacentTables(doc, pos, 0L);
        }
    }

    @Override
    public String preInsertString(long pos, String str, AttributeSet2 a) {
        // A single line break, carriage return or tab strips the paragraph-special attributes from
        // a before the insertion.
        if (str != null && str.length() == 1
                && (str.charAt(0) == '\n' || str.charAt(0) == '\r' || str.charAt(0) == '\t')) {
            applyParaSpecial(a, doc);
        }
        if (ContentTypeUtil.isWPType(doc.getContentType())
                || doc.getContentType() == 12) {
            boolean special = false;
            // For word-processing content or content type 12, text without a trailing line break
            // inserted into a special paragraph gets one appended, e.g. "abc" becomes "abc\n".
            if (!(str.endsWith("\n") || str.endsWith("\r"))) {
                special = isSpecialPara(doc, doc.getParagraph(pos));
            }
            if (special) {
                str += "\n";
            }
        }
        return str;
    }

    @Override
    public void prevPaste(long pos, ClipItem item) {
    }

    @Override
    public void removeSection(long pos, long length) {
    }

    @Override
    public void replace(long pos, long lenValue, String text,
                        AttributeSet2 attr) {
        // Removing first means the insertion lands at the same pos.
        doc.remove(pos, lenValue);
        doc.insertString(pos, text, attr);
    }

    @Override
    public void updateComposeElement(DocumentEvent event, ComposeElement element) {
    }


}
