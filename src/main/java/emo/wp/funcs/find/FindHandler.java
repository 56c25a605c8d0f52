package emo.wp.funcs.find;

import app.wp.control.TextObject;
import emo.doc.model.Document2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.AbstractHandler;

import java.util.Vector;

/**
 * 查找与替换处理器（文档处理器类型24）。
 * 查找模式的位：1 区分大小写，4 全字匹配，0x10 向前（向文档开头）查找，0x20 向后查找（PgFindReplace 的向前查找只设 0x10）；
 * 查找在光标所在的文字区（正文、页眉页脚、文本框……）中进行，可设为到头后从另一端继续。
 */
public class FindHandler extends AbstractHandler {

	private static final int MATCH_CASE = 1;
	private static final int WHOLE_WORD = 4;
	private static final int BACKWARD = 0x10;

	private Document2 doc;
	private STWord word;
	private boolean wrap;
	private boolean findTextChanged;
	/** The story ranges that the last getAreaVector call found, as start, end pairs. */
	private Vector<Long> areas;

	public FindHandler(Document2 doc) {
		this.doc = doc;
	}

	public FindHandler(STWord word) {
		this.word = word;
		this.doc = word.getDocument();
	}

	@Override
	public Document2 getDocument() {
		return doc;
	}

	@Override
	public void dispose() {
		doc = null;
		word = null;
		areas = null;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	/** Tells the handler that the text looked for has changed since the last search. */
	public void setFindTextChanged(boolean changed) {
		findTextChanged = changed;
	}

	private STWord word() {
		if (word != null) {
			return word;
		}
		STWord w = ContentTypeUtil.getActiveWord();
		return w != null && w.getDocument() == doc ? w : null;
	}

	// ---- matching

	private String storyText(long start, long end) {
		String s = doc.getTextString(start, end - start);
		return s == null ? "" : s;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	/** The index of the next match in text from index from (backward: the last one before from). */
	static int indexOf(String text, String key, int from, int mode) {
		boolean matchCase = (mode & MATCH_CASE) != 0;
		boolean wholeWord = (mode & WHOLE_WORD) != 0;
		boolean backward = (mode & BACKWARD) != 0;
		String t = matchCase ? text : text.toLowerCase();
		String k = matchCase ? key : key.toLowerCase();
		int i = backward ? t.lastIndexOf(k, from - k.length()) : t.indexOf(k, from);
		while (i >= 0) {
			boolean ok = !wholeWord || (i == 0 || !isWordChar(t.charAt(i - 1)))
					&& (i + k.length() >= t.length() || !isWordChar(t.charAt(i + k.length())));
			if (ok) {
				return i;
			}
			i = backward ? t.lastIndexOf(k, i - 1) : t.indexOf(k, i + 1);
		}
		return -1;
	}

	/** The [start, end) of the next match from caret position pos in its story, or null. */
	private long[] find(int mode, String key, long pos) {
		if (doc == null || key == null || key.isEmpty()) {
			return null;
		}
		long start = doc.getAreaStartOffset(pos);
		long end = doc.getAreaEndOffset(pos);
		String text = storyText(start, end);
		int from = (int) (pos - start);
		int i = indexOf(text, key, from, mode);
		if (i < 0 && wrap) {
			i = indexOf(text, key, (mode & BACKWARD) != 0 ? text.length() : 0, mode);
		}
		return i < 0 ? null : new long[]{start + i, start + i + key.length()};
	}

	/** Finds the next match from the caret and selects it; false when there is none. */
	public boolean findNext(int mode, String key, SimpleAttributeSet attr, SimpleAttributeSet mask) {
		STWord w = word();
		long pos = w == null ? 0L : (mode & BACKWARD) != 0 ? w.getSelectionStart() : w.getSelectionEnd();
		long[] hit = find(mode, key, pos);
		if (hit == null) {
			return false;
		}
		// the word's finder (EWordFind) selects the hit and scrolls it into view
		emo.i.i.document.SelectionEditor finder = w != null ? w.installFinder() : null;
		if (finder != null) {
			finder.setCurrentCaret(hit[0], hit[1]);
		} else if (w != null) {
			w.getCaret().setDot(hit[0], false);
			w.getCaret().moveDot(hit[1]);
		}
		findTextChanged = false;
		return true;
	}

	/**
	 * Every match of the story, as pairs of document offsets (start, end), the Long pairs that
	 * WordProcessor.getFindIndex and FindAllHighlighter read; null when there is none.
	 */
	public Vector findNextAll(int mode, String key, SimpleAttributeSet attr, SimpleAttributeSet mask,
			boolean replace) {
		if (doc == null || key == null || key.isEmpty()) {
			return null;
		}
		STWord w = word();
		long pos = w == null ? 0L : w.getSelectionStart();
		long start = doc.getAreaStartOffset(pos);
		String text = storyText(start, doc.getAreaEndOffset(pos));
		int forward = mode & ~BACKWARD;
		Vector<Long> out = new Vector<Long>();
		for (int i = indexOf(text, key, 0, forward); i >= 0; i = indexOf(text, key, i + key.length(), forward)) {
			out.add(start + i);
			out.add(start + i + key.length());
		}
		findTextChanged = false;
		return out.isEmpty() ? null : out;
	}

	/**
	 * Finds the next match inside the text of a text object between start and end (the whole text
	 * when start is negative); answers {start, end} or null.
	 */
	public long[] findNext_forPG(TextObject to, int mode, String key, SimpleAttributeSet attr,
			SimpleAttributeSet mask, long start, long end) {
		long from = to.getRange().getStartOffset(doc);
		long to2 = to.getRange().getEndOffset(doc);
		String text = storyText(from, to2);
		// The slide search marks a backward search with 0x10 alone (PgFindReplace.findBackward and
		// its replace-all, which bounds the next search by the selection start); a backward search
		// takes the last match before end, a forward one the first match from start.
		boolean backward = (mode & 0x30) == 0x10;
		int lo = start < 0 ? 0 : (int) Math.max(start - from, 0L);
		int hi = end < 0 ? text.length() : (int) Math.min(end - from, (long) text.length());
		int i = backward ? indexOf(text, key, hi, (mode & ~0x30) | BACKWARD) : indexOf(text, key, lo, mode & ~BACKWARD);
		return i < lo || i + key.length() > hi ? null : new long[]{from + i, from + i + key.length()};
	}

	// ---- replacing

	/** Replaces the selected match (or finds the next one first); answers whether one was replaced. */
	public boolean replaceWith(int mode, String key, SimpleAttributeSet attr, SimpleAttributeSet mask,
			String replace, SimpleAttributeSet rattr, SimpleAttributeSet rmask, boolean all) {
		STWord w = word();
		if (w == null) {
			return false;
		}
		long s = w.getSelectionStart();
		long e = w.getSelectionEnd();
		String selected = e > s ? storyText(s, e) : "";
		boolean matches = (mode & MATCH_CASE) != 0 ? selected.equals(key) : selected.equalsIgnoreCase(key);
		if (!matches) {
			return findNext(mode, key, attr, mask);
		}
		emo.doc.model.AttributeSet2 a = doc.getLeaf(s).getAttributes();
		doc.remove(s, e - s);
		doc.insertString(s, replace, a);
		w.getCaret().setDot(s + replace.length(), false);
		findNext(mode, key, attr, mask);
		return true;
	}

	/** Replaces every match of the story; answers how many were replaced. */
	public int replaceAllWith(int mode, String key, SimpleAttributeSet attr, SimpleAttributeSet mask,
			String replace, SimpleAttributeSet rattr, SimpleAttributeSet rmask, boolean all) {
		if (doc == null || key == null || key.isEmpty()) {
			return 0;
		}
		STWord w = word();
		long pos = w == null ? 0L : w.getSelectionStart();
		long start = doc.getAreaStartOffset(pos);
		String text = storyText(start, doc.getAreaEndOffset(pos));
		int forward = mode & ~BACKWARD;
		Vector<Integer> hits = new Vector<Integer>();
		for (int i = indexOf(text, key, 0, forward); i >= 0; i = indexOf(text, key, i + key.length(), forward)) {
			hits.add(i);
		}
		for (int n = hits.size() - 1; n >= 0; n--) {
			long at = start + hits.get(n);
			emo.doc.model.AttributeSet2 a = doc.getLeaf(at).getAttributes();
			doc.remove(at, key.length());
			doc.insertString(at, replace, a);
		}
		return hits.size();
	}

	// ---- stories

	/**
	 * Collects the stories that a search runs through: the main text, then (with others set) the
	 * header and footer, footnote, endnote and text box stories that hold text. Answers them as
	 * start, end pairs.
	 */
	public Vector<Long> getAreaVector(Boolean others) {
		areas = new Vector<Long>();
		long[] stories = {0L, 1L << 60, 3L << 60, 4L << 60, 5L << 60};
		int count = others != null && others ? stories.length : 1;
		for (int i = 0; i < count; i++) {
			long s = doc.getAreaStartOffset(stories[i]);
			long e = doc.getAreaEndOffset(stories[i]);
			if (e > s) {
				areas.add(s);
				areas.add(e);
			}
		}
		return areas;
	}
}
