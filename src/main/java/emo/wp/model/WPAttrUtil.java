package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.simpletext.model.AttributeUtils;

/**
 * Attribute array helpers of the word processor document, over AttributeUtils: arrays are
 * (key, high, low) short triples in key order.
 */
public final class WPAttrUtil {

	/** Key of the text direction of a section or paragraph; 0 is horizontal. */
	private static final int TEXT_DIRECTION = -362;

	private WPAttrUtil() {
	}

	public static int getDefault(int key, int editorType) {
		return AttributeUtils.getDefaultAttrValue(key, editorType);
	}

	public static boolean containsTag(short[] attrs, int key) {
		return AttributeUtils.containsAttrSafe(attrs, key);
	}

	public static boolean hasAttr(AttributeSet2 attrs, int key, Document2 doc) {
		return AttributeUtils.hasAttribute(attrs, key, doc);
	}

	public static short[] setAttr(short[] attrs, int key, int value) {
		return AttributeUtils.setAttr(attrs, key, value);
	}

	/** Whether the attributes set a vertical text direction. */
	public static boolean isVertical(short[] attrs) {
		int dir = AttributeUtils.getAttrValue(attrs, TEXT_DIRECTION);
		return dir != Integer.MIN_VALUE && dir != 0;
	}
}
