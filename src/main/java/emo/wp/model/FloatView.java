package emo.wp.model;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.ErrorLog;

/**
 * 文字处理的公共访问点：辅助表与系统表的读写、文档区域的起止、浮动（文本框、批注等）编辑器的
 * 同步与刷新。偏移量的高4位是区域：0 正文，1L << 60 页眉页脚，3L << 60 脚注，4L << 60 尾注，
 * 5L << 60 文本框。
 */
public final class FloatView {

	private static final long AREA_MASK = 0xF000000000000000L;
	private static final long FOOTNOTE_AREA = 3L << 60;
	private static final long ENDNOTE_AREA = 4L << 60;
	private static final long TEXTBOX_AREA = 5L << 60;

	/** Set when a delete ran into a footnote (index 0) or endnote (index 1) area. */
	private static final boolean[] noteChanged = new boolean[2];

	private FloatView() {
	}

	// ---- sheet cells

	/** The cell at row, col of the sheet, or null. */
	public static Object getValue(DoorsRecord sheet, int row, int col) {
		return CodeClassifier.getValue(sheet, row, col);
	}

	public static Object getSheetData(DoorsRecord sheet, int row, int col) {
		return CodeClassifier.getValue(sheet, row, col);
	}

	public static Object getItem(DoorsRecord sheet, int row, int col) {
		return CodeClassifier.getValue(sheet, row, col);
	}

	public static Object getElementAt(DoorsRecord sheet, int row, int col) {
		return CodeClassifier.getValue(sheet, row, col);
	}

	/** Number of cells in the row. */
	public static int getItemCount(DoorsRecord sheet, int row) {
		return CodeClassifier.getSuperRowAt(sheet, row);
	}

	public static int getElementCount(DoorsRecord sheet, int row) {
		return CodeClassifier.getSuperRowAt(sheet, row);
	}

	/** The index of the last cell of the row, -1 for an empty row. */
	public static int getLastIndex(DoorsRecord sheet, int row) {
		return CodeClassifier.getSuperRowAt(sheet, row) - 1;
	}

	public static void setValue(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
		CodeClassifier.setRangeValue(doc, sheet, row, col, value);
	}

	public static void setSheetData(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
		CodeClassifier.setRangeValue(doc, sheet, row, col, value);
	}

	public static void setAuxValue(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
		CodeClassifier.setRangeValue(doc, sheet, row, col, value);
	}

	public static void setItem(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
		CodeClassifier.setRangeValue(doc, sheet, row, col, value);
	}

	/** Writes the cell for the story that offset lies in. */
	public static void setValueAt(Document2 doc, long offset, DoorsRecord sheet, int row, int col, Object value) {
		CodeClassifier.setRangeValue(doc, offset, sheet, row, col, value);
	}

	/** The shared attribute table of the document. */
	public static AttributeTable getAttributeTable(Document2 doc) {
		return CodeClassifier.getSysSheetDefaults(doc);
	}

	// ---- stories (areas) of the document

	public static long getAreaStart(Document2 doc, long pos) {
		return doc.getAreaStartOffset(pos);
	}

	public static long getAreaEnd(Document2 doc, long pos) {
		return doc.getAreaEndOffset(pos);
	}

	public static long getRegionStart(Document2 doc, long pos) {
		return doc.getAreaStartOffset(pos);
	}

	public static long getRegionEnd(Document2 doc, long pos) {
		return doc.getAreaEndOffset(pos);
	}

	/** The end offset of the paragraph holding pos. */
	public static long getParagraphEndOffset(Document2 doc, long pos) {
		Paragraph p = doc.getParagraph(pos);
		return p == null ? pos : p.getEndOffset(doc);
	}

	/** pos moved into the story it names: not before its start, not past its end. */
	public static long getValidOffset(Document2 doc, long pos) {
		long start = doc.getAreaStartOffset(pos);
		long end = doc.getAreaEndOffset(pos);
		return Math.max(start, Math.min(pos, end));
	}

	/** Whether pos lies in the footnotes or the endnotes. */
	public static boolean isInNote(Document2 doc, long pos) {
		long area = pos & AREA_MASK;
		return area == FOOTNOTE_AREA || area == ENDNOTE_AREA;
	}

	/** Records that a delete reached into the footnotes (foot set) or the endnotes. */
	public static void markNoteChanged(boolean foot) {
		noteChanged[foot ? 0 : 1] = true;
	}

	/** Whether the footnotes (foot set) or the endnotes were marked changed; clears the mark. */
	public static boolean takeNoteChanged(boolean foot) {
		boolean changed = noteChanged[foot ? 0 : 1];
		noteChanged[foot ? 0 : 1] = false;
		return changed;
	}

	/**
	 * Lays the attributes of the paragraph before end over the paragraph at end, so that the
	 * paragraph that a delete joins to it keeps the look of the first one.
	 */
	public static void mergeParagraphAttributes(STWord word, long end) {
		Document2 doc = word.getDocument();
		if (doc == null || end <= 0) {
			return;
		}
		Paragraph first = doc.getParagraph(end - 1);
		Paragraph next = doc.getParagraph(end);
		if (first == null || next == null || first == next) {
			return;
		}
		long from = next.getStartOffset(doc);
		long to = next.getEndOffset(doc);
		doc.setParagraphAttributes(from, Math.max(to - from, 1L),
				new SimpleAttributeSet(first.getAttributes().getAttributes(doc)));
	}

	// ---- floating editors

	/** The editor of a text box or comment that word is editing in, or null. */
	public static STWord getFloatWord(STWord word) {
		STWord edit = ContentTypeUtil.getEditWord(word);
		return edit != word ? edit : null;
	}

	/** Whether the caret of word is in the text of a text box. */
	public static boolean isEditingShapeText(STWord word) {
		return word != null && word.getCaret() != null && (word.getCaret().getDot() & AREA_MASK) == TEXTBOX_AREA;
	}

	/** Gives the floating editor of host (when one is open) the paragraph attributes set on host. */
	public static void syncAttributes(STWord host, SimpleAttributeSet attributes) {
		STWord floatWord = getFloatWord(host);
		if (floatWord == null || floatWord.getDocument() == null) {
			return;
		}
		long start = floatWord.getSelectionStart();
		long end = floatWord.getSelectionEnd();
		floatWord.getDocument().setParagraphAttributes(start, Math.max(end - start, 1L), attributes);
	}

	/** Redraws the word that has the input focus. */
	public static void updateViews() {
		STWord word = ContentTypeUtil.getActiveWord();
		if (word != null) {
			word.repaint();
		}
	}

	/**
	 * The ranges of the selection (count at [0], then start and end pairs) split where text boxes
	 * are anchored, with one kind per range: 0 plain text, 2 a text box anchor. Null when the
	 * selection holds no anchor.
	 */
	public static long[][] getFloatPositions(STWord word, emo.doc.model.AttributeSet2 attrs, long[] ranges) {
		Document2 doc = word.getDocument();
		if (doc == null || ranges == null || ranges.length < 3 || !doc.existHandler(2)) {
			return null;
		}
		java.util.ArrayList<long[]> parts = new java.util.ArrayList<long[]>();
		boolean any = false;
		int count = (int) ranges[0];
		for (int i = 1; i <= count; i++) {
			long s = ranges[i * 2];
			long e = ranges[i * 2 + 1];
			long from = s;
			for (long pos = s; pos < e; pos++) {
				if (doc.getLeaf(pos) != null && WpTextUtils.isAutoshapeElement(doc.getLeaf(pos), doc)) {
					if (pos > from) {
						parts.add(new long[]{from, pos, 0});
					}
					parts.add(new long[]{pos, pos + 1, 2});
					from = pos + 1;
					any = true;
				}
			}
			if (e > from) {
				parts.add(new long[]{from, e, 0});
			}
		}
		if (!any) {
			return null;
		}
		long[] out = new long[parts.size() * 2 + 2];
		long[] kinds = new long[parts.size()];
		out[0] = parts.size();
		for (int i = 0; i < parts.size(); i++) {
			out[(i + 1) * 2] = parts.get(i)[0];
			out[(i + 1) * 2 + 1] = parts.get(i)[1];
			kinds[i] = parts.get(i)[2];
		}
		return new long[][]{out, kinds};
	}

	public static void logError(Throwable e) {
		ErrorLog.logException(e);
	}
}
