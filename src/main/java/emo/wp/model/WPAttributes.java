package emo.wp.model;

import emo.doc.model.Document2;

/**
 * Attribute defaults and merging for the word document's style manager, under the names
 * AttributeStyleManager uses (the same helpers as AttrUtil).
 */
public class WPAttributes extends AttrUtil {

    /** Built-in default of attribute key attr for the editor type. */
    public static int getDefaultAttribute(int attr, int type) {
        return getDefaultAttrValue(attr, type);
    }

    /** Default of attribute key attr for the editor type, where some keys depend on the document. */
    public static int getDocDefaultAttribute(int attr, int type, Document2 doc) {
        return getDefaultValueForSheet(attr, type, doc);
    }

    /** The attributes of base overlaid with those of attrs (see AttributeUtils.mergeAttrArray). */
    public static short[] mergeAttributes(short[] base, short[] attrs) {
        return mergeAttrArray(base, attrs);
    }
}
