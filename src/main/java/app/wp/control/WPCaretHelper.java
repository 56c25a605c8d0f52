package app.wp.control;

import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.simpletext.control.CaretControl;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WpTextUtils;

/**
 * Tests that the word processor's caret makes on its word: the content types it treats apart,
 * the revision view, the area of an offset, the text direction at an offset, and the focus state
 * of the main document.
 */
public final class WPCaretHelper {

	/** The story (area) of text boxes in a document offset's top four bits. */
	private static final long TEXT_BOX_AREA = 5L << 60;

	/** The main document has gained the focus and no focus change waits. */
	private static boolean focusGained;
	/** A focus change of the main document waits to be handled. */
	private static boolean focusPending;

	private WPCaretHelper() {
	}

	/**
	 * Whether the word shows its document as the original before the revisions (revision view
	 * mode 3): the shown text is not the text that the caret would edit, so no caret is drawn.
	 */
	public static boolean isRevisionView(STWord word) {
		Document2 doc = word == null ? null : word.getDocument();
		return doc != null && doc.getRevisionViewMode() == 3;
	}

	/** Text boxes, shape text and table or frame text anchored in a document. */
	public static boolean isTextObjectType(int contentType) {
		return ContentTypeUtil.isShapeType(contentType);
	}

	/** The text of a table cell (15) and of a table inside a frame (17). */
	public static boolean isTableCellType(int contentType) {
		return contentType == 15 || contentType == 17;
	}

	/**
	 * Whether the caret at offset lies in a text that scrolls inside its own box: a text box
	 * word, or the text box story of the main document.
	 */
	public static boolean isScrollableArea(int contentType, long offset) {
		if (ContentTypeUtil.isTextBox(contentType)) {
			return true;
		}
		return ContentTypeUtil.isMainDocument(contentType)
				&& WpTextUtils.getAreaMask(offset) == TEXT_BOX_AREA;
	}

	/**
	 * Records the caret's position in caretRect and tells whether the dot may carry a caret: it
	 * must lie inside the story (area) of the word's document that holds it.
	 */
	public static boolean updateCaretAttributes(com.android.a.a.ae caretRect, long dot, boolean backward,
			int caretX, int caretY, STWord word) {
		Document2 doc = word == null ? null : word.getDocument();
		if (doc == null || dot < 0) {
			return false;
		}
		long start = doc.getAreaStartOffset(dot);
		long end = doc.getAreaEndOffset(dot);
		// A backward caret belongs to the character before the dot, so it may not stand at the
		// very start of its story.
		if (dot < start || dot > end || (backward && dot == start && dot > 0 && end > start
				&& doc.getAreaStartOffset(dot - 1) != start)) {
			return false;
		}
		if (caretRect != null) {
			caretRect.a = caretX;
			caretRect.b = caretY;
		}
		return true;
	}

	/**
	 * Whether the one character selected in the word (mark and dot one apart) is the anchor of a
	 * shape.
	 */
	public static boolean isShapeAnchor(STWord word) {
		Document2 doc = word == null ? null : word.getDocument();
		if (doc == null) {
			return false;
		}
		long start = word.getSelectionStart();
		long end = word.getSelectionEnd();
		if (Math.abs(end - start) != 1) {
			return false;
		}
		return WPShapeUtil.getShapeByOffset(doc, Math.min(start, end)) != null;
	}

	/**
	 * Whether the caret stands upright at offset, that is, the text there runs horizontally
	 * (view directions 0 and 1; 2 and 3 are the vertical ones). With no view found it does.
	 */
	public static boolean isVerticalLayout(STWord word, long offset) {
		EditorControl caret = word == null ? null : word.getCaret();
		if (!(caret instanceof CaretControl)) {
			return true;
		}
		LayoutView view = ((CaretControl) caret).getLayoutNode(word, offset, false);
		if (view == null) {
			return true;
		}
		int direction = view.getDirection();
		return direction != 2 && direction != 3;
	}

	/** Whether offset is the first offset of the view. */
	public static boolean isAtViewStart(LayoutView view, Document2 doc, long offset) {
		return view != null && view.getStartOffset(doc) == offset;
	}

	/** Texts whose revisions are tracked and highlighted: the word processor's views and text boxes. */
	public static boolean isTrackable(int contentType) {
		return ContentTypeUtil.isWPType(contentType) || ContentTypeUtil.isTextBox(contentType);
	}

	/**
	 * Keeps a selection (offsets: start, end, dot) inside one story: the end is held within the
	 * story of the start, and both ends are moved off the inside of complex-script clusters.
	 */
	public static long[] adjustSelectionOffsets(STWord word, long[] offsets, boolean showCaret) {
		Document2 doc = word == null ? null : word.getDocument();
		if (doc == null || offsets == null || offsets.length < 2) {
			return offsets;
		}
		long areaStart = doc.getAreaStartOffset(offsets[0]);
		long areaEnd = doc.getAreaEndOffset(offsets[0]);
		if (offsets[1] < areaStart) {
			offsets[1] = areaStart;
		} else if (offsets[1] > areaEnd) {
			offsets[1] = areaEnd;
		}
		if (!ComplexScriptUtil.isBypassed() && ComplexScriptUtil.hasComplexScript(doc)) {
			boolean forward = offsets[1] >= offsets[0];
			offsets[0] = ComplexScriptUtil.adjustOffset(word, offsets[0], !forward);
			offsets[1] = ComplexScriptUtil.adjustOffset(word, offsets[1], forward);
		}
		return offsets;
	}

	/** The index of the story (area) of a document offset: its top four bits. */
	public static int getAreaIndex(long offset) {
		return (int) (offset >>> 60);
	}

	public static void setFocusPending(boolean pending) {
		focusPending = pending;
	}

	public static void setFocusGained(boolean gained) {
		focusGained = gained;
	}
}
