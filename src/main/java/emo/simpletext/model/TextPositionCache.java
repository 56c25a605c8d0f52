package emo.simpletext.model;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;

/**
 * Position lookups of one document area (offset >> 60), remembering the last area bounds, leaf,
 * paragraph and range found so that nearby offsets are answered without walking the element tree.
 * invalidate() drops what is remembered when the document changes; release() when it closes.
 */
public class TextPositionCache {

	private long areaStart = -1;
	private long areaEnd = -1;

	private Paragraph leaf;
	private long leafStart;
	private long leafEnd;

	private Paragraph paragraph;
	private long paraStart;
	private long paraEnd;

	private Paragraph range;
	private long rangeStart;
	private long rangeEnd;

	public long getAreaStartOffset(Document2 doc, long offset) {
		if (!inArea(offset)) {
			loadArea(doc, offset);
		}
		return areaStart;
	}

	public long getAreaEndOffset(Document2 doc, long offset) {
		if (!inArea(offset)) {
			loadArea(doc, offset);
		}
		return areaEnd;
	}

	public char getChar(Document2 doc, long offset) {
		return ElementTreeUtil.charAt(doc, offset);
	}

	public Paragraph getLeaf(Document2 doc, long offset) {
		if (leaf == null || offset < leafStart || offset >= leafEnd) {
			leaf = ElementTreeUtil.elementAt(doc, offset);
			if (leaf != null) {
				leafStart = leaf.getStartOffset(doc);
				leafEnd = leaf.getEndOffset(doc);
			}
		}
		return leaf;
	}

	public long getLeafStartOffset(Document2 doc, long offset) {
		Paragraph elem = getLeaf(doc, offset);
		return elem != null ? leafStart : offset;
	}

	public long getLeafEndOffset(Document2 doc, long offset) {
		Paragraph elem = getLeaf(doc, offset);
		return elem != null ? leafEnd : ElementTreeUtil.elementEndOffset(doc, offset);
	}

	public Paragraph getParagraph(Document2 doc, long offset) {
		if (paragraph == null || offset < paraStart || offset >= paraEnd) {
			paragraph = ElementTreeUtil.paragraphElementAt(doc, offset);
			if (paragraph != null) {
				paraStart = paragraph.getStartOffset(doc);
				paraEnd = paragraph.getEndOffset(doc);
			}
		}
		return paragraph;
	}

	public Paragraph getRange(Document2 doc, long offset) {
		if (range == null || offset < rangeStart || offset >= rangeEnd) {
			range = ElementTreeUtil.leafElementAt(doc, offset);
			if (range != null) {
				rangeStart = range.getStartOffset(doc);
				rangeEnd = range.getEndOffset(doc);
			}
		}
		return range;
	}

	public TextSegment getText(Document2 doc, long offset, long len) {
		return ElementTreeUtil.getTextRange(doc, offset, len);
	}

	/**
	 * Forgets every remembered position; the next lookups walk the tree again.
	 */
	public void invalidate() {
		areaStart = -1;
		areaEnd = -1;
		leaf = null;
		paragraph = null;
		range = null;
	}

	/**
	 * Drops the remembered elements when the document is closed.
	 */
	public void release() {
		invalidate();
	}

	private boolean inArea(long offset) {
		return areaStart >= 0 && offset >= areaStart && offset < areaEnd;
	}

	private void loadArea(Document2 doc, long offset) {
		areaStart = ElementTreeUtil.areaStartOffset(doc, offset);
		areaEnd = ElementTreeUtil.areaEndOffset(doc, offset);
	}
}
