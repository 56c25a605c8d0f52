package emo.simpletext.control;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.simpletext.model.SimpleAttributeSet;

/**
 * Small helpers of the text component: the type of a word, the story bits of an offset and a
 * private copy of an element's attributes.
 */
public final class STUtils {

    private STUtils() {
    }

    /** Whether the component type is one of the word processor's document views. */
    public static boolean isTextType(int componentType) {
        return ContentTypeUtil.isTextType(componentType);
    }

    /** The story bits (top four bits) of a model offset. */
    public static long getTypeMask(long offset) {
        return ContentTypeUtil.getAreaType(offset);
    }

    /**
     * A new attribute set holding a copy of the element's own and other attributes in doc, or an
     * empty set when there is no element.
     */
    public static SimpleAttributeSet createAttributeSet(Document2 doc, AttributeSet2 attrs) {
        return attrs == null ? new SimpleAttributeSet() : new SimpleAttributeSet(attrs, doc);
    }
}
