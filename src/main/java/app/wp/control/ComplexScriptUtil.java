package app.wp.control;

import java.util.Map;
import java.util.WeakHashMap;

import emo.doc.model.Document2;
import emo.simpletext.control.STWord;

/**
 * Keeps caret and selection offsets off the inside of complex-script clusters: a base character
 * with the combining marks that follow it, and the two halves of a surrogate pair, are selected
 * and stepped over as one.
 */
public final class ComplexScriptUtil {

	/** Set while offsets are to be taken as they come, without cluster adjustment. */
	private static boolean bypassed;

	/** Per document: the end offset of the main story when it was scanned, and the answer. */
	private static final Map<Document2, long[]> SCANNED = new WeakHashMap<Document2, long[]>();

	private ComplexScriptUtil() {
	}

	public static boolean isBypassed() {
		return bypassed;
	}

	public static void setBypassed(boolean bypass) {
		bypassed = bypass;
	}

	/**
	 * Moves offset to the nearest cluster boundary: forward past the marks and low surrogate
	 * that belong to the character before it, or backward to that character's start.
	 */
	public static long adjustOffset(STWord word, long offset, boolean forward) {
		Document2 doc = word == null ? null : word.getDocument();
		if (doc == null || !isValidOffset(doc, offset)) {
			return offset;
		}
		long start = doc.getAreaStartOffset(offset);
		long end = doc.getAreaEndOffset(offset);
		long pos = offset;
		if (forward) {
			while (pos < end && pos > start && isClusterInside(doc, pos)) {
				pos++;
			}
		} else {
			while (pos > start && isClusterInside(doc, pos)) {
				pos--;
			}
		}
		return pos;
	}

	/** The range with its start moved back and its end moved forward to cluster boundaries. */
	public static long[] adjustRange(STWord word, long[] range) {
		if (range == null || range.length < 2) {
			return range;
		}
		long start = Math.min(range[0], range[1]);
		long end = Math.max(range[0], range[1]);
		return new long[] { adjustOffset(word, start, false), adjustOffset(word, end, true) };
	}

	/** Whether the main story of the document holds a character of a cluster of several characters. */
	public static boolean hasComplexScript(Document2 doc) {
		if (doc == null) {
			return false;
		}
		long end = doc.getAreaEndOffset(0);
		synchronized (SCANNED) {
			long[] known = SCANNED.get(doc);
			if (known != null && known[0] == end) {
				return known[1] != 0;
			}
		}
		boolean found = false;
		for (long pos = doc.getAreaStartOffset(0); pos < end && !found; pos++) {
			found = isClusterPart(doc.getChar(pos));
		}
		synchronized (SCANNED) {
			SCANNED.put(doc, new long[] { end, found ? 1 : 0 });
		}
		return found;
	}

	/** Whether offset lies within the story (area) of the document that holds it. */
	public static boolean isValidOffset(Document2 doc, long offset) {
		return doc != null && offset >= 0 && offset >= doc.getAreaStartOffset(offset)
				&& offset <= doc.getAreaEndOffset(offset);
	}

	/** Whether the character at pos continues the cluster of the character before it. */
	private static boolean isClusterInside(Document2 doc, long pos) {
		return isClusterPart(doc.getChar(pos));
	}

	private static boolean isClusterPart(char c) {
		if (Character.isLowSurrogate(c) || c == '\u200d') {
			return true;
		}
		int type = Character.getType(c);
		return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
				|| type == Character.ENCLOSING_MARK;
	}
}
