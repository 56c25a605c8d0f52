package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.simpletext.model.AttributeUtils;

/**
 * Attribute array helpers for the word processor. Attribute arrays hold (key, high, low) short
 * triples sorted by key; the shared helpers come from AttributeUtils, this class adds the names
 * its callers use.
 */
public class AttrUtil extends AttributeUtils {

    /**
     * Built-in default of attribute key attr for the editor type.
     */
    public static int getDefault(int attr, int type) {
        return getDefaultAttrValue(attr, type);
    }

    /**
     * Same as getDefault.
     */
    public static int getDefaultValue(int attr, int type) {
        return getDefaultAttrValue(attr, type);
    }

    /**
     * Default of attribute key attr for the editor type, where some keys depend on the document.
     */
    public static int getDocDefault(int attr, int type, Document2 doc) {
        return getDefaultValueForSheet(attr, type, doc);
    }

    /**
     * Packed value of key in attrs, or Integer.MIN_VALUE when the array is null, empty or lacks
     * the key.
     */
    public static int getAttr(short[] attrs, int key) {
        return getAttrValue(attrs, key);
    }

    /**
     * Whether an attribute value is set, that is, not the Integer.MIN_VALUE getAttr gives for an
     * absent key.
     */
    public static boolean isValid(int value) {
        return value != Integer.MIN_VALUE;
    }

    /**
     * Whether key is present in attrs. A null array gives false.
     */
    public static boolean hasAttrSafe(short[] attrs, int key) {
        return containsAttrSafe(attrs, key);
    }

    /**
     * Same as hasAttrSafe.
     */
    public static boolean containsKey(short[] attrs, int key) {
        return containsAttrSafe(attrs, key);
    }

    /**
     * Whether the element's own attributes in doc carry key.
     */
    public static boolean hasAttribute(AttributeSet2 attrSet, int key, Document2 doc) {
        return attrSet != null && containsAttrSafe(attrSet.getAttributes(doc), key);
    }

    /**
     * Compares the bit set bit with the flagged bits of value (flag of bit i at i + size).
     * Returns -1 when a flagged bit disagrees, 0 when all flagged bits agree but some bit is not
     * flagged, and 1 when every bit is flagged and agrees.
     */
    public static int checkBits(int bit, int value, int size) {
        return setBitRangeCheck(bit, value, size);
    }

    /**
     * Releases the cached shared style managers.
     */
    public static void clearCache() {
        disposeStyleManagers();
    }

    /**
     * The leaf's attrs folded over its base style's attributes (the absolute attributes), as
     * AttributeStyleManager.getLeafAbsoluteAttribute does with mergeLeafAttributes.
     */
    public static short[] subtractLeafAttributes(short[] base, short[] attrs) {
        return AttributeTextBuilder.mergeLeafAttributes(base, attrs);
    }

    /**
     * The paragraph's attrs folded over its base style's attributes (the absolute attributes), as
     * AttributeStyleManager.getParaAbsoluteAttribute does with mergeParaAttributes.
     */
    public static short[] subtractParaAttributes(short[] base, short[] attrs) {
        return AttributeTextBuilder.mergeParaAttributes(base, attrs);
    }

    /**
     * Sets key to value like setAttr(attrs, key, value); with keepOriginal the given array is left
     * as it is and a copy of it is changed and returned.
     */
    public static short[] setAttr(short[] attrs, int key, int value, boolean keepOriginal) {
        return setAttr(keepOriginal && attrs != null ? attrs.clone() : attrs, key, value);
    }
}
