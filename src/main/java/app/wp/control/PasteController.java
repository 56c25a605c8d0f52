package app.wp.control;

import java.util.HashSet;
import java.util.Set;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.ClipItem;

/**
 * Copy, cut and paste of word-processor text through ClipItem. One controller serves the whole
 * program; callers reach it under several static names (controller, instance, current, helper,
 * pasteHelper, clipboard, lastPaste, pasteState).
 *
 * Table code that runs inside a paste asks for the caret or the selection to be put somewhere
 * (setCaretPosition, setSelection, moveCaretTo ...); the request is kept and applied to the editor
 * when the paste ends.
 */
public class PasteController {

	public static final PasteController controller = new PasteController();
	public static final PasteController instance = controller;
	public static final PasteController current = controller;
	public static final PasteController helper = controller;
	public static final PasteController pasteHelper = controller;
	public static final PasteController clipboard = controller;
	public static final PasteController lastPaste = controller;
	public static final PasteController pasteState = controller;

	/** Author-table entries already remapped during the current paste. */
	public static final AuthorMask authorMask = new AuthorMask();

	/** Set while a paste runs from shape code. */
	public boolean pasting;
	/** Set once the user agreed to overwrite table cells during this paste. */
	public boolean confirmed;

	private boolean systemCopy;
	private boolean active;
	private ClipItem clipItem;
	private STWord word;
	private long insertEnd = -1;
	private long offset = -1;
	private int pasteType;
	private int pasteMode;
	private long pendingCaret = -1;
	private long[] pendingSelection;
	private long pendingSelectionEnd = -1;

	public void setSystemCopy(boolean b) {
		systemCopy = b;
	}

	public boolean isSystemCopy() {
		return systemCopy;
	}

	public void setActive(boolean b) {
		active = b;
	}

	public boolean isActive() {
		return active;
	}

	public int getPasteType() {
		return pasteType;
	}

	public void setPasteType(int type) {
		pasteType = type;
	}

	public int getPasteMode() {
		return pasteMode;
	}

	public void setPasteMode(int mode) {
		pasteMode = mode;
	}

	/** The item of the last copy, cut or paste. */
	public ClipItem getClipItem() {
		return clipItem;
	}

	public ClipItem getCurrentItem() {
		return clipItem;
	}

	/** The offset where the last paste ended. */
	public long getInsertEnd() {
		return insertEnd;
	}

	public void setOffset(long offset) {
		this.offset = offset;
		insertEnd = offset;
	}

	public long getOffset() {
		return offset;
	}

	/** Ends the pending caret and selection requests and the per-paste marks. */
	public void reset() {
		pendingCaret = -1;
		pendingSelection = null;
		pendingSelectionEnd = -1;
		confirmed = false;
		authorMask.clear();
	}

	public void notifyEnd(long end) {
		insertEnd = end;
	}

	public void setCaretPosition(long pos) {
		pendingCaret = pos;
		pendingSelection = null;
	}

	public void moveCaretTo(long pos) {
		setCaretPosition(pos);
		applyPending();
	}

	public void moveTo(long pos) {
		moveCaretTo(pos);
	}

	public void setSelection(long[] ranges) {
		pendingSelection = ranges;
	}

	public void setSelectionEnd(long end) {
		pendingSelectionEnd = end;
	}

	public void select(long[] ranges) {
		setSelection(ranges);
		if (ranges != null && ranges.length > 0) {
			setSelectionEnd(ranges[ranges.length - 1]);
		}
		applyPending();
	}

	// ---- copy ----

	public ClipItem getCopyItem(STWord w) {
		return takeSelection(w, null);
	}

	public ClipItem capture(STWord w) {
		return takeSelection(w, null);
	}

	public ClipItem captureRange(STWord w, long[] range) {
		return takeSelection(w, range);
	}

	public ClipItem copy(STWord w, long[] range) {
		return takeSelection(w, range);
	}

	/**
	 * Copies range {start, end} (or the editor's selection when range is null) into a new item.
	 * An empty range gives null.
	 */
	public ClipItem takeSelection(STWord w, long[] range) {
		if (w == null) {
			return null;
		}
		long[] r = range != null ? range : new long[]{w.getSelectionStart(), w.getSelectionEnd()};
		if (r == null || r.length < 2 || r[1] <= r[0]) {
			return null;
		}
		ClipItem item = new ClipItem();
		w.getDocument().copy(r[0], r[1] - r[0], item);
		word = w;
		clipItem = item;
		return item;
	}

	// ---- cut ----

	public ClipItem getCutItem(STWord w) {
		return cut(w);
	}

	/** Moves the selection into a new item; null when nothing is selected. */
	public ClipItem cut(STWord w) {
		if (w == null) {
			return null;
		}
		long[] r = new long[]{w.getSelectionStart(), w.getSelectionEnd()};
		if (r == null || r.length < 2 || r[1] <= r[0]) {
			return null;
		}
		ClipItem item = new ClipItem();
		w.getDocument().cut(r[0], r[1] - r[0], item);
		w.getCaret().setOffset(r[0]);
		word = w;
		clipItem = item;
		return item;
	}

	// ---- paste ----

	/**
	 * Pastes item over range (pairs of start and end offsets; null means the editor's selection).
	 * The text of every range is replaced. Returns false when there is nothing to paste.
	 */
	public boolean pasteItem(STWord w, ClipItem item, long[] range) {
		if (w == null || item == null) {
			return false;
		}
		long[] r = range != null && range.length >= 1 ? range : new long[]{w.getSelectionStart(), w.getSelectionEnd()};
		long start = r[0];
		Document2 doc = w.getDocument();
		// Every pair is removed, the last first, so start and the earlier pairs keep their offsets
		// (SimpleTextEditActions.pasteClipRange deletes every range the same way).
		for (int i = r.length / 2 * 2 - 2; i >= 0; i -= 2) {
			if (r[i + 1] > r[i]) {
				doc.remove(r[i], r[i + 1] - r[i]);
			}
		}
		return insertClip(w, item, start);
	}

	public void paste(STWord w, ClipItem item, long[] range) {
		pasteItem(w, item, range);
	}

	/** Inserts item at start; the inserted length is known from getInsertEnd afterwards. */
	public boolean insertClip(STWord w, ClipItem item, long start) {
		if (w == null || item == null) {
			return false;
		}
		Document2 doc = w.getDocument();
		word = w;
		clipItem = item;
		pendingCaret = -1;
		pendingSelection = null;
		long before = doc.getLength(start);
		doc.paste(start, item);
		insertEnd = start + Math.max(0, doc.getLength(start) - before);
		offset = insertEnd;
		if (pendingCaret < 0 && pendingSelection == null) {
			pendingCaret = insertEnd;
		}
		applyPending();
		return true;
	}

	/** Pastes item at start and returns the length that was inserted. */
	public long pasteClip(STWord w, long start, ClipItem item) {
		if (!insertClip(w, item, start)) {
			return 0L;
		}
		return insertEnd - start;
	}

	/** Inserts plain text at start and returns its length. */
	public long pasteText(STWord w, long start, String text) {
		if (w == null || text == null || text.length() == 0) {
			return 0L;
		}
		word = w;
		w.getDocument().insertString(start, text, w.getInputAttributes());
		insertEnd = start + text.length();
		offset = insertEnd;
		return text.length();
	}

	/**
	 * Fills one table cell from a pasted sheet range: cell = {row, column} inside the item's plain
	 * text, whose rows are separated by line breaks and columns by tabs.
	 */
	public void applyCellPaste(STWord w, long pos, int[] cell, ClipItem link) {
		if (w == null || link == null || cell == null || cell.length < 2) {
			return;
		}
		Object text = link.getAttribute("Unicode String");
		if (!(text instanceof String)) {
			return;
		}
		String[] rows = ((String) text).split("\r\n|\n|\r", -1);
		if (cell[0] < 0 || cell[0] >= rows.length) {
			return;
		}
		String[] cols = rows[cell[0]].split("\t", -1);
		if (cell[1] < 0 || cell[1] >= cols.length) {
			return;
		}
		pasteText(w, pos, cols[cell[1]]);
	}

	private void applyPending() {
		STWord w = word;
		if (w == null) {
			return;
		}
		if (pendingSelection != null && pendingSelection.length >= 2) {
			long end = pendingSelectionEnd >= 0 ? pendingSelectionEnd : pendingSelection[pendingSelection.length - 1];
			w.select(pendingSelection[0], end);
		} else if (pendingCaret >= 0) {
			w.getCaret().setOffset(pendingCaret);
		}
		pendingCaret = -1;
		pendingSelection = null;
		pendingSelectionEnd = -1;
	}

	// ---- formats kept while a table cell is refilled ----

	/** Keeps the paragraph attributes at offset, to be put back by restoreParagraphFormat. */
	public static Object[] saveParagraphFormat(Document2 doc, long offset) {
		Paragraph p = doc.getParagraph(offset);
		if (p == null || p.getAttributes() == null) {
			return null;
		}
		return new Object[]{new SimpleAttributeSet(p.getAttributes(), doc)};
	}

	public static void restoreParagraphFormat(Document2 doc, long start, long length, Object[] saved) {
		if (saved == null || saved.length == 0 || !(saved[0] instanceof AttributeSet2)) {
			return;
		}
		doc.setParagraphAttributes(start, length, (AttributeSet2) saved[0]);
	}

	/** Marks (attribute set, slot) pairs already handled during one paste. */
	public static class AuthorMask {
		private final Set<Long> marks = new HashSet<>();

		public boolean isMarked(int set, int slot) {
			return marks.contains(key(set, slot));
		}

		public void mark(int set, int slot) {
			marks.add(key(set, slot));
		}

		public void clear() {
			marks.clear();
		}

		private static long key(int set, int slot) {
			return ((long) set << 32) | (slot & 0xffffffffL);
		}
	}
}
