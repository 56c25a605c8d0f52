/*
 * Finds the element containing an offset by starting at the document root for that offset and
 * descending through getChild. The descent stops when the next child is null or has type 3. It
 * returns the parent of the last element reached, and only when that parent's element type is 111.
 * formatOffset splits a long offset into three fields for the error message.
 */
package emo.interfacekit.lookup;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;

/**
 * 该类用于查找指定位置的Element对象
 */
public class ElementFinder {
    
    /**
     *  根据Offset定位出特定的Element
     *
     * @param doc Document
     * @param offset Offset
     * @return  指定位置所在的行元素，找不到时为null
     */
    public static Paragraph findElement(Document2 doc, long offset) {
    	Paragraph element1 = null, element2 = null, element3 = null;
        //遍历整个树形结构，直到找到指定位置的Element为止
    	short type = 0;
        try {
        	element1 = doc.getRoot(offset);
            if (element1 == null) {
                return element1;
            }
            element2 = element1.getChild(doc, offset);
            if (element2 == null) {
                return null;
            }
            // A type-3 child directly below the root ends the search with no result.
            if (element2.getType(doc)==3) {
                return null;
            }
            element3 = element2.getChild(doc, offset);
            // element1 always trails one level above element2; for root R, child A, grandchild B
            // whose child has type 3, the loop ends with element1 = A and element2 = B.
            while (element3!=null && element3.getType(doc)!=3) {
                element1 = element2;
                element2 = element3;
                element3 = element2.getChild(doc, offset);
            }
            type = element1.getElementType();

        } catch (Exception e){
            // Any exception during the walk is rethrown with the document length and the formatted
            // offset.
            throw new IllegalArgumentException("请检查Offset是否越界?" +
                    "Doc 长度：" + doc.getLength(offset) + "；offset：" + formatOffset(offset));
        }
        if(type == 111){
            return element1;
        }
        return null;
    }

    // 按 {高4位-中间24位-低32位} 的格式输出位置
    public static String formatOffset(long offset){
        long sheet, field, value;
        sheet = field = 0;
        // Example: 0x0000000500000007 is at least 0x100000000, so field = 5 and value = 7, giving
        // {0-5-7}; value is the low 32 bits read as a signed int.
        if(offset>=0x100000000000000L){
            sheet = (int)(offset>>60);
        }
        if(offset>=0x100000000L){
            field = offset>>32 & 0xFFFFFF;
        }
        value = (int)offset;
        return "{" + sheet + "-" + field + "-" + value + "}";
    }

}
