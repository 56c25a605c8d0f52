package emo.wp.ruler;

/**
 * Makes the elements of the ruler (tick groups, margins, indents, columns, labels) by kind;
 * the level is the index of the element among its siblings.
 */
public final class RulerItemFactory {

	private RulerItemFactory() {
	}

	public static RulerItem createItem(int type) {
		return new RulerElement(type, 0);
	}

	public static RulerItem createItemWithLevel(int type, int level) {
		return new RulerElement(type, level);
	}

	/** An element of a group (a column, a label) at the given index. */
	public static RulerItem createGroupItem(int type, int index) {
		return new RulerElement(type, index);
	}
}
