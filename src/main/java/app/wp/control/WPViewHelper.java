package app.wp.control;

import java.util.ArrayList;

import app.table.action.EditorControl;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.simpletext.control.CaretControl;
import emo.simpletext.control.STWord;
import emo.wp.model.WPDocument;

/**
 * What the word processor's caret asks of the word's view: whether its caret leans with italic
 * text, the visible part of the word, floating tables, and area (story) ends.
 */
public final class WPViewHelper {

	private WPViewHelper() {
	}

	/** Whether the word's caret leans with italic text (CaretControl's twin lines ask AttrApplier). */
	public static boolean isTextBox(STWord word) {
		return word != null && AttrApplier.supportsItalicCaret(word);
	}

	/**
	 * The visible part of the word, where the caret at dot is drawn: in screen pixels when
	 * inPixels is set, else divided by the zoom into document units. The result goes into rect
	 * when it is given.
	 */
	public static com.android.a.a.ae getVisibleRect(STWord word, com.android.a.a.ae rect, long dot,
			boolean inPixels, com.android.a.a.d.n.b touchPoint, boolean isBack) {
		return computeVisibleRect(word, rect, dot, inPixels, touchPoint);
	}

	/**
	 * The visible part of the word that a scroll to offset must reach, with the touch point
	 * given in document units (divided by the zoom).
	 */
	public static com.android.a.a.ae getScrollVisibleRect(STWord word, com.android.a.a.ae rect, long offset,
			boolean inPixels, com.android.a.a.d.n.b pointMetrics) {
		return computeVisibleRect(word, rect, offset, inPixels, pointMetrics);
	}

	private static com.android.a.a.ae computeVisibleRect(STWord word, com.android.a.a.ae rect, long offset,
			boolean inPixels, com.android.a.a.d.n.b point) {
		if (word == null) {
			return rect;
		}
		EditorControl caret = word.getCaret();
		if (caret instanceof CaretControl) {
			// The caret's own computation also keeps shape text above the bottom bar.
			return ((CaretControl) caret).computeVisibleRect(word, rect, offset, inPixels, point);
		}
		com.android.a.a.ae result = rect != null ? rect : new com.android.a.a.ae();
		word.computeVisibleRect(result);
		if (!inPixels) {
			float zoom = word.getZoom();
			result.a = (int) (result.a / zoom);
			result.b = (int) (result.b / zoom);
			result.c = (int) (result.c / zoom);
			result.d = (int) (result.d / zoom);
		}
		return result;
	}

	/** Whether the document holds a table that text flows around (a floating table). */
	public static boolean hasFloatingTable(Document2 doc) {
		if (!(doc instanceof WPDocument)) {
			return false;
		}
		ArrayList<TableModel> tables = ((WPDocument) doc).getTableList();
		for (int i = 0; i < tables.size(); i++) {
			TableModel table = tables.get(i);
			if (table != null && table.isSurrounded()) {
				return true;
			}
		}
		return false;
	}

	/** The end offset of the area (story) that holds offset, as CaretControl's twin line reads it. */
	public static long getParagraphEnd(Document2 doc, long offset) {
		return doc.getAreaEndOffset(offset);
	}
}
