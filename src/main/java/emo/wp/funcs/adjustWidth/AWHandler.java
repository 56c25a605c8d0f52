package emo.wp.funcs.adjustWidth;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.AbstractHandler;
import emo.wp.layout.CompositeView;

/**
 * 调整宽度处理器（文档处理器类型21）。
 * 调整宽度区域是一段连续的文字，其文字属性16428（调整宽度，单位百分之一磅）相同且大于0：
 * 区域里的字符均匀地排满这个宽度。处理器找出区域，在区域内插入换行类字符时让新字符不带调整宽度，
 * 在粘贴或删除后把区域的宽度重新设在变化后的区域上。
 */
public class AWHandler extends AbstractHandler {

	private static final int ADJUST_WIDTH_KEY = 16428;

	private Document2 doc;

	/** The area and width recorded before an edit inside an area, for handlerAfterPaste. */
	private long[] editArea;
	private int editWidth;
	private long editLength;

	public AWHandler(Document2 doc) {
		this.doc = doc;
	}

	@Override
	public Document2 getDocument() {
		return doc;
	}

	@Override
	public void dispose() {
		doc = null;
		editArea = null;
	}

	private int widthAt(Document2 document, long pos) {
		if (pos < 0) {
			return 0;
		}
		Paragraph leaf = document.getLeaf(pos);
		if (leaf == null) {
			return 0;
		}
		int w = document.getAttributeStyleManager().getTextAdjustWidth(leaf.getAttributes());
		return Math.max(w, 0);
	}

	// ---- areas

	/** The adjust-width area holding pos as {start, end}, or null. */
	public long[] getAdjustWidthArea(Document2 document, long pos) {
		int w = widthAt(document, pos);
		if (w <= 0) {
			return null;
		}
		long start = pos;
		while (true) {
			Paragraph leaf = document.getLeaf(start);
			long ls = leaf.getStartOffset(document);
			if (ls <= 0 || widthAt(document, ls - 1) != w) {
				start = ls;
				break;
			}
			start = ls - 1;
		}
		long end = pos;
		while (true) {
			Paragraph leaf = document.getLeaf(end);
			long le = leaf.getEndOffset(document);
			if (le <= end || widthAt(document, le) != w || le >= document.getAreaEndOffset(pos)) {
				end = le;
				break;
			}
			end = le;
		}
		return new long[]{start, end};
	}

	/** With positive the area at pos, else the area of the character before pos. */
	public long[] getAdjustWidthArea(Document2 document, long pos, boolean positive) {
		return getAdjustWidthArea(document, positive ? pos : pos - 1);
	}

	/**
	 * The area that holds the selection [start, end]: the area at start (with whole the selection
	 * must also end inside it), or null.
	 */
	public long[] findAdjustWidhtArea(long start, long end, boolean whole) {
		long[] area = getAdjustWidthArea(doc, start);
		if (area == null && end > start) {
			area = getAdjustWidthArea(doc, end - 1);
		}
		if (area != null && whole && (area[0] > start || end > area[1])) {
			return null;
		}
		return area;
	}

	/** The width of the area holding pos, 0 outside areas. */
	public int isInAdjustWidthLeaf(long pos) {
		return widthAt(doc, pos);
	}

	/** The end of the area that the leaf view starts in. */
	public long getAWLeafEnd(LayoutView leafView) {
		long start = leafView.getStartOffset(doc);
		long[] area = getAdjustWidthArea(doc, start);
		return area == null ? leafView.getEndOffset(doc) : area[1];
	}

	/**
	 * The number of characters of the area at offset that lie in [offset, offset + range), which
	 * share the area's width in the layout.
	 */
	public int getAWLayoutInfo(Paragraph p0, Paragraph p1, STAttrStyleManager sm, LayoutContext context,
			CompositeView root, long offset, long range, short h) {
		long[] area = getAdjustWidthArea(doc, offset);
		if (area == null) {
			return 0;
		}
		long end = Math.min(area[1], offset + range);
		return (int) Math.max(0L, end - Math.max(area[0], offset));
	}

	/**
	 * The character zoom inside the area at offset (1 = 100%, as STAttrStyleManager.getCharZoom): the
	 * area's width against the natural width of its characters (each an em of the font size).
	 */
	public float getCharZoom(STWord word, long offset) {
		long[] area = getAdjustWidthArea(doc, offset);
		if (area == null || area[1] <= area[0]) {
			return 1f;
		}
		Paragraph leaf = doc.getLeaf(offset);
		float fontSize = doc.getAttributeStyleManager().getFontSize(leaf.getAttributes());
		float natural = fontSize * (area[1] - area[0]);
		if (natural <= 0) {
			return 1f;
		}
		return widthAt(doc, offset) / 100f / natural;
	}

	// ---- editing

	/** Whether removing [start, start + length) touches an area. */
	public boolean isNeedHandlerRemoved(long start, long length) {
		for (long pos = start; pos < start + Math.max(length, 1L); ) {
			if (widthAt(doc, pos) > 0) {
				return true;
			}
			Paragraph leaf = doc.getLeaf(pos);
			if (leaf == null || leaf.getEndOffset(doc) <= pos) {
				break;
			}
			pos = leaf.getEndOffset(doc);
		}
		return false;
	}

	public boolean isNeedHandlerRemoved(long start, int length) {
		return isNeedHandlerRemoved(start, (long) length);
	}

	/** After a removal inside an area the rest of the area is laid out anew. */
	public void handlerAfterRemoved(STWord word, long start, long length) {
		long[] area = getAdjustWidthArea(doc, start > 0 ? start - 1 : start);
		if (area == null) {
			area = getAdjustWidthArea(doc, start);
		}
		if (area != null) {
			doc.styleChanged(area[0], area[1] - area[0]);
		}
		if (word != null) {
			word.repaint2();
		}
	}

	public void handlerAfterRemoved(STWord word, long start, int length) {
		handlerAfterRemoved(word, start, (long) length);
	}

	/**
	 * Before text is inserted at offset inside an area: a break character (line, page or column
	 * break, paragraph end) does not take the area's width, so the area ends before it.
	 */
	public void handlerBreak(STWord word, long offset, String str, AttributeSet2 attr) {
		if (str == null || !(attr instanceof SimpleAttributeSet) || isInAdjustWidthLeaf(offset) <= 0
				&& isInAdjustWidthLeaf(offset - 1) <= 0) {
			return;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\n' || c == '\r' || c == '\u000b' || c == '\b' || c == '\f' || c == '\u000e') {
				((SimpleAttributeSet) attr).removeAttr(ADJUST_WIDTH_KEY);
				return;
			}
		}
	}

	/** Remembers the area and its width before an edit at offset inside it. */
	public void recordPreEidtingInfo(STWord word, Document2 document, long offset, int type) {
		editArea = getAdjustWidthArea(document, offset);
		if (editArea == null && offset > 0) {
			editArea = getAdjustWidthArea(document, offset - 1);
		}
		editWidth = editArea == null ? 0 : widthAt(document, editArea[0]);
		editLength = document.getLength(offset);
	}

	/** After a paste into a recorded area the area (grown by the pasted text) takes its width again. */
	public void handlerAfterPaste(STWord word, int type) {
		if (editArea == null || editWidth <= 0) {
			return;
		}
		long grown = doc.getLength(editArea[0]) - editLength;
		long start = editArea[0];
		long end = editArea[1] + Math.max(grown, 0L);
		SimpleAttributeSet set = new SimpleAttributeSet();
		doc.getAttributeStyleManager().setTextAdjustWidth(set, (short) editWidth);
		doc.setLeafAttributes(start, end - start, set);
		editArea = null;
		if (word != null) {
			word.repaint2();
		}
	}

	/**
	 * Sets attrs on the leaves of [start, end); with type 2 the leaves keep the width of the area
	 * they are in.
	 */
	public void setAdjustWidthLeafAttr(STWord word, AttributeSet2 attrs, long start, long end, int type) {
		if (end <= start) {
			return;
		}
		if (type == 2 && attrs instanceof SimpleAttributeSet) {
			int w = widthAt(doc, start);
			if (w > 0) {
				SimpleAttributeSet copy = ((SimpleAttributeSet) attrs).copy();
				doc.getAttributeStyleManager().setTextAdjustWidth(copy, (short) w);
				attrs = copy;
			}
		}
		doc.setLeafAttributes(start, end - start, attrs);
	}
}
