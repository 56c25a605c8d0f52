/*
 * Answers revision-tracking questions about document content and builds a text description of
 * attribute revisions. appendRevisionText creates a separate document that shares the source's
 * attribute manager and a copy of its system sheet. It then diffs an element's old and new
 * attribute records and stores a readable summary there as one paragraph.
 * hasRevisionInRangeChecked walks element cursors from a start offset until it finds the first
 * element that carries revision data. hasVisibleRevision then decides whether any of that
 * element's revisions is of a type the current view shows. Cursors obtained from
 * ElementCursor.locateCell are handed back through ElementCursor.recycle before the method
 * returns.
 */
package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.TableAccess;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ElementCursor;
import emo.wp.funcs.track.TrackHandler;

public class RevisionUtil {
    /**
     * Reads the clock through a Calendar and passes it through toTimeValue, so the result is the
     * usual milliseconds-since-epoch value.
     */
    public static long currentTimeMillis() {
        java.util.Calendar utc = java.util.Calendar.getInstance();
        return toTimeValue(utc.getTimeInMillis());
    }
    /**
     * Identity conversion: the given value is returned unchanged.
     */
    public static long toTimeValue(long value) {
        return value;
    }
    public static Document2 appendRevisionText(Paragraph element, Paragraph paragraph, Document2 doc){
        short[] other = element.getOtherAttr();
        int newAttrStyle = AttributeTextBuilder.getAttrValue(other, 16362);
        Document2 doc1 = null;
        // A negative value means no new style is recorded under key 16362, so no document is built
        // and null is returned.
        if(newAttrStyle  >= 0){
            // The new document uses the source's attribute manager, so attribute IDs in the
            // description resolve the same way as in doc.
            doc1 = createDocument();
            ((WPDocument)doc1).setAttrManager(
                    (AttributeStyleManager)doc.getAttributeStyleManager());
            ((WPDocument)doc1).changeSheet(((WPDocument)doc).getSysSheet()); // choice: setSheet/getSheet() are WPDocument.changeSheet/getSysSheet (the document's own sheet)
            ((WPDocument)doc1).copySheet(
                    ((WPDocument)doc).getSysSheet(),((WPDocument)doc).getSysSheet().getRowCount());
            int elemattrtype  = AttributeStyleManager.getElementAttrType(element);
            short[] oldr = null;
            short[] newr = null;
            // Records are fetched only for these three element types; for any other type oldr and
            // newr stay null when passed to the diff.
            if(elemattrtype == 268435470 ||
                    elemattrtype == 268435469 ||
                    elemattrtype == 268435468){
                oldr = (short[]) AuxSheetUtil.getAuxSheet(doc).getRecord(elemattrtype,element.getAttrsID());
                newr = (short[]) AuxSheetUtil.getAuxSheet(doc).getRecord(elemattrtype,newAttrStyle);
            }
            short[] oldt = null;
            // Only the first of the three types also supplies the paragraph's own attributes to
            // the diff.
            if(elemattrtype == 268435470){
                oldt = paragraph.getAttributes(doc);
            }
            short[] removed = AttributeUtils.diffAttributes(oldr,newr,oldt,doc); // choice: the (old, new, paragraph attrs, doc) diff whose keys keep the old values is AttributeUtils.diffAttributes, and describeAttributes takes that short[] with mode -1
            int newid = -1;
            String s1 =	AttributeTextBuilder.describeAttributes(removed, newid, doc);
            // A null or empty description becomes a single space, so the paragraph still has a
            // character before its newline terminator.
            if(s1 == null || s1.length() == 0){
                s1 = " ";
            }
            s1 = s1 + "\n";
            Paragraph lastElement = WpTextUtils.createTextElement(doc1, null, s1.toCharArray());
            WpTextUtils.appendElement(7,doc1,lastElement,false);
        }
        return doc1;
    }

    public static boolean hasRevisionInRange(long offset1,long offset2, Document2 doc){
        return hasRevisionInRangeChecked(offset1,offset2,doc,false);
    }
    /**
     * Revision view modes 1 and 3 report no revisions whatever the content is.
     */
    public static boolean hasRevisionInRangeChecked(long offset1,long offset2, Document2 doc,boolean isCheckParagraph){
        if((doc.getRevisionViewMode()== 1 ||	doc.getRevisionViewMode() == 3)){
            return false;
        }
        AttributeStyleManager auxSheet = (AttributeStyleManager)doc.getAttributeStyleManager();
        // The range must lie inside the area that contains offset1: a negative start, or a range
        // crossing that area's bounds, yields false.
        if ((offset1 < 0) || (offset1 < doc.getAreaStartOffset(offset1) )|| ( offset2 > doc.getAreaEndOffset(offset1))) {
            return false;
        }
        ElementCursor ec = ElementCursor.locateCell(doc, offset1);
        boolean isVisibleInsertDel = auxSheet.isShowRevisionInsertDelete((AttributeSet2)doc);
        boolean isVisibleAttr = auxSheet.isShowRevisionAttribute((AttributeSet2)doc);
        Paragraph ele = null;
        // 最后一个非空的游标，结束时回收
        ElementCursor last = ec;
        // Elements with no revision array are skipped, and the first element that has one decides
        // the result. Elements starting at or after offset2 are never examined.
        while (ec != null && ec.getStartOffset2() < offset2) {
            Paragraph lele = ec.getElement();
            // With the paragraph flag, ele remembers the last paragraph already tested. Each
            // paragraph that the cursors enter is checked for a revision mark only once.
            if(isCheckParagraph && ele == null){
                ele = ec.element;
                if(hasRevisionMark(ele,doc)){
                    ElementCursor.recycle(ec);
                    return true;
                }
            }
            int[] revs = auxSheet.getRevision(lele.getAttributes());
            if (revs == null || revs.length <= 0) {
                ec = ec.next();
                if(isCheckParagraph && ec != null){
                    if(ele != ec.element && ec.getStartOffset2() < offset2){
                        ele = ec.element;
                        if(hasRevisionMark(ele,doc)){
                            ElementCursor.recycle(ec);
                            return true;
                        }
                    }
                }
                // last keeps the most recent non-null cursor, so that a cursor can still be
                // recycled when next() runs out.
                if(ec != null){
                    last = ec;
                    continue;
                }
                ElementCursor.recycle(last);// 保证回收可用的ec
                return false;
            }
            ElementCursor.recycle(ec);
            return hasVisibleRevision((WPDocument)doc,isVisibleInsertDel, isVisibleAttr, revs);
        }
        ElementCursor.recycle(ec);
        return false;
    }

    /**
     * 判断属性表中该元素对应的记录是否包含指定的类型值
     */
    public static boolean hasAttrValue(AttributeTable table ,Paragraph element , int val){
        // The value under key 16042 is used as the record id in the table. The record is an int
        // array read in groups of four, where the second int of each group is the revision type.
        int attr = AttributeTextBuilder.getAttrValue(element.getOtherAttr(),16042);
        Object o = table.getObjectAt(536870967, attr);
        if(o instanceof  int[]){
            int[] array = (int[])o;
            if(array != null){
                // Integer division drops any trailing ints that do not fill a group; a length of 9
                // gives 2 groups.
                int len = array.length / 4;
                for(int i = 0 ; i < len; i ++){
                    if(array[i * 4 + 1] == val){
                        return true;
                    }
                }

            }
        }
        return false;
    }
    /**
     * Types 1 and 2 count only when insert/delete revisions are shown, and type 12 only when
     * attribute revisions are shown. With revs {a, 2, b, c}, insert/delete hidden and attributes
     * shown, no type matches and the result is false.
     */
    private static boolean hasVisibleRevision(WPDocument doc, boolean isVisibleInsertDel,boolean isVisibleAttr,int[] revs){
        if(!doc.getSysSheet().isValidRevision(revs)){
            return false;
        }
        int len = revs.length / 4;
        for(int i = 0; i < len; i++ ){
            int type = revs[i*4 + 1];
            if(isVisibleInsertDel && (type == 1 || type == 2)){
                return true;
            }
            if(type == 12 && isVisibleAttr){
                return true;
            }
        }
        return false;
    }
    /**
     * Only the first revision id, revs[0], is tested. The paragraph's own revision must be of type
     * 17, and the section's revision must be of type 19.
     */
    public static boolean hasRevisionMark(Paragraph para, Document2 model){
        if(para == null){
            return false;
        }
        AttributeStyleManager auxSheet = (AttributeStyleManager)model.getAttributeStyleManager();
        int[] revs = auxSheet.getRevision(para);
        int count = auxSheet.getRevisionCount(revs);
        if(count >0){
            if(((TrackHandler) model.getHandler(22)).getTrackerFind().hasRevisionOfType(model, revs[0], (byte) 17)){ // choice: hasMarkType read as RevisionRangeFinder.hasRevisionOfType (revision id checked for one type)
                return true;
            }
        }
        // 是段落内容的第一个字符，判断结束标记
        long pOffset = para.getStartOffset(model);
        // The section test applies only when the paragraph begins its area and the area mask of
        // its offset is zero.
        boolean isFirstParagraphStyle= WpTextUtils.getAreaMask(pOffset) == 0
                && pOffset == model.getAreaStartOffset(pOffset);
        if(isFirstParagraphStyle){
            revs = auxSheet.getRevision(model.getSection(pOffset));
            count = auxSheet.getRevisionCount(revs);
            if(count >0){
                if(((TrackHandler) model.getHandler(22)).getTrackerFind().hasRevisionOfType(model, revs[0], (byte) 19)){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Fresh document backed by the default table, used by appendRevisionText as the holder for the
     * description text.
     */
    private static Document2 createDocument() {
        return new DocumentImpl(TableAccess.getDefaultTable());
    }

}
