package emo.wp.funcs.bookmark;

import com.android.a.a.p;

import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.control.STWord;
import emo.wp.funcs.AbstractHandler;
import emo.wp.model.AuxSheetUtil;

import java.util.ArrayList;

/**
 * 书签处理器（文档处理器类型0）。
 * 书签存放在辅助表第63行，按起点升序排列；起点和终点是文档的位置句柄，随编辑移动。
 * 类型：0/10 普通书签，2 目录隐藏书签，3 文档顶端，4 超链接目标，7 文本保护，8 文档域，
 * 12 区域保护，15 智能图形。以"_"开头的名字是隐藏书签。
 */
public class BookmarkHandler extends AbstractHandler implements IBookmarkHandler {

	/** 辅助表中存放书签的行。 */
	public static final int BOOKMARK_ROW = 63;

	private Document2 doc;

	/** 正在按功能删除（删除时不记录撤销）。 */
	private boolean funDel;

	public BookmarkHandler(Document2 doc) {
		this.doc = doc;
	}

	/** 取得（必要时建立）文档的书签处理器。 */
	public static BookmarkHandler createManager(Document2 doc) {
		return (BookmarkHandler) doc.getHandler(0);
	}

	@Override
	public Document2 getDocument() {
		return doc;
	}

	@Override
	public void dispose() {
		doc = null;
	}

	public void setFunDel(boolean funDel) {
		this.funDel = funDel;
	}

	// ---- storage

	public int getBookmarkCount() {
		return doc == null ? 0 : AuxSheetUtil.getCount(doc.getAuxSheet(), BOOKMARK_ROW);
	}

	public Bookmark bookmarkAt(int i) {
		Object o = AuxSheetUtil.getValue(doc.getAuxSheet(), BOOKMARK_ROW, i);
		return o instanceof Bookmark ? (Bookmark) o : null;
	}

	/** All bookmarks in storage order (by start). */
	private Bookmark[] all() {
		int count = getBookmarkCount();
		ArrayList<Bookmark> list = new ArrayList<Bookmark>(count);
		for (int i = 0; i < count; i++) {
			Bookmark b = bookmarkAt(i);
			if (b != null) {
				list.add(b);
			}
		}
		return list.toArray(new Bookmark[list.size()]);
	}

	private static Bookmark[] orNull(ArrayList<Bookmark> list) {
		return list.isEmpty() ? null : list.toArray(new Bookmark[list.size()]);
	}

	/** Stores the bookmark at its place in start order. */
	public void addBookmarkToDoors(Document2 document, long offset, Bookmark bookmark) {
		int count = getBookmarkCount();
		int index = 0;
		while (index < count) {
			Bookmark b = bookmarkAt(index);
			if (b != null && b.getStart(document) > offset) {
				break;
			}
			index++;
		}
		AuxSheetUtil.fillRange(document, document.getAuxSheet(), BOOKMARK_ROW, index, 0, new Object[]{bookmark});
	}

	/** Removes the named bookmark from storage; answers it, or null when there is none. */
	public Bookmark removeBookmark(String name) {
		int count = getBookmarkCount();
		for (int i = 0; i < count; i++) {
			Bookmark b = bookmarkAt(i);
			if (b != null && b.getName() != null && b.getName().equalsIgnoreCase(name)) {
				AuxSheetUtil.fillRange(doc, doc.getAuxSheet(), BOOKMARK_ROW, i, 1, null);
				return b;
			}
		}
		return null;
	}

	/** Puts the stored bookmarks back in start order (after their positions moved). */
	public void bookmarkQuikSort() {
		Bookmark[] marks = all();
		java.util.Arrays.sort(marks, (a, b) -> Long.compare(a.getStart(doc), b.getStart(doc)));
		int count = getBookmarkCount();
		AuxSheetUtil.fillRange(doc, doc.getAuxSheet(), BOOKMARK_ROW, 0, count, marks);
	}

	private Bookmark add(long start, long end, String name, int type, boolean undoable) {
		if (start > end) {
			long t = start;
			start = end;
			end = t;
		}
		Bookmark bookmark = new Bookmark(start, end, name, type, doc);
		addBookmarkToDoors(doc, start, bookmark);
		if (undoable && doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new BookmarkUndoEdit(this, bookmark, true));
		}
		return bookmark;
	}

	private void delete(Bookmark bookmark) {
		if (removeBookmark(bookmark.getName()) != null && !funDel && doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new BookmarkUndoEdit(this, bookmark, false));
		}
	}

	// ---- creating

	@Override
	public Bookmark createBookMark(long start, long end, String name, int strVer) {
		Bookmark old = getBookmark(name);
		if (old != null) {
			delete(old);
		}
		return add(start, end, name, strVer == 10 ? 10 : 0, true);
	}

	/**
	 * A bookmark on an object: start and end are the object's position IDs (already in the
	 * document), so the bookmark moves with the object. A bookmark of the same name is replaced.
	 */
	public Bookmark createBookMarkForObject(int startPosition, int endPosition, String name) {
		Bookmark old = getBookmark(name);
		if (old != null) {
			delete(old);
		}
		Bookmark bookmark = new Bookmark(startPosition, endPosition, name, 0, 0L);
		addBookmarkToDoors(doc, doc.getPosition(startPosition), bookmark);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new BookmarkUndoEdit(this, bookmark, true));
		}
		return bookmark;
	}

	/** A hidden bookmark ("_" + type + number) of the given type over the range. */
	@Override
	public Bookmark createHideBookmark(long start, long end, int beHideType) {
		String base = beHideType == 3 ? "_Top" : beHideType == 2 ? "_Toc" : "_Ref";
		String name = base;
		int n = 0;
		while (getBookmark(name) != null) {
			name = base + (++n);
		}
		return add(start, end, name, beHideType, true);
	}

	/** A text protection bookmark (type 7) over the range. */
	public Bookmark createProtectBookmark(long start, long end) {
		return createHideOf(start, end, "_Protect", 7);
	}

	/** The start mark of a custom document field (type 8). */
	public Bookmark createCustomFieldBookmark(long start, long end, String name) {
		return add(start, end, name, 8, true);
	}

	/** The end mark of a custom document field: a hidden bookmark named after the field. */
	public Bookmark createCustomFieldBookmark2(long start, long end, String name) {
		return createHideOf(start, end, "_" + name, 8);
	}

	/** A document field bookmark (type 8); a disabled one is hidden from the bookmark list. */
	public Bookmark createDocFieldBookmark(long start, long end, String name, boolean enable) {
		Bookmark old = getBookmark(name);
		if (old != null) {
			delete(old);
		}
		Bookmark b = add(start, end, name, 8, true);
		b.setHide(!enable);
		return b;
	}

	private Bookmark createHideOf(long start, long end, String base, int type) {
		String name = base;
		int n = 0;
		while (getBookmark(name) != null) {
			name = base + (++n);
		}
		return add(start, end, name, type, true);
	}

	// ---- deleting

	@Override
	public void deleteBookMark(long start, long end, Document2 document) {
		for (Bookmark b : all()) {
			long s = b.getStart(document);
			if (s >= start && s < end || s == start && start == end) {
				delete(b);
			}
		}
	}

	@Override
	public void deleteBookMark(String name) {
		Bookmark b = getBookmark(name);
		if (b != null) {
			delete(b);
		}
	}

	/** Removes the bookmarks that mark an object (a shape) at the given offset. */
	public void deleteBookmaraForObject(Document2 document, long offset) {
		for (Bookmark b : all()) {
			if (b.getStart(document) == offset && b.getEnd(document) <= offset + 1) {
				delete(b);
			}
		}
	}

	/** Same as the offset form, with the object's position handle. */
	public void deleteBookmaraForObject(Document2 document, int positionId) {
		deleteBookmaraForObject(document, document.getPosition(positionId));
	}

	@Override
	public void remove(long start, long length) {
		long end = start + length;
		for (Bookmark b : all()) {
			long s = b.getStart(doc);
			long e = b.getEnd(doc);
			if (s >= start && e <= end && !(s == e && s == end)) {
				delete(b);
			}
		}
	}

	// ---- finding

	@Override
	public Bookmark getBookmark(String name) {
		if (name == null || doc == null) {
			return null;
		}
		for (Bookmark b : all()) {
			if (name.equalsIgnoreCase(b.getName())) {
				return b;
			}
		}
		return null;
	}

	/** The bookmark of the given type whose range holds offset. */
	public Bookmark getBookmark(long offset, int type) {
		for (Bookmark b : all()) {
			if (b.getTypeForObject() == type && b.getStart(doc) <= offset && offset <= b.getEnd(doc)) {
				return b;
			}
		}
		return null;
	}

	/** The document field bookmark with that name. */
	public Bookmark getDocField(String name) {
		Bookmark b = getBookmark(name);
		return b != null && b.getTypeForObject() == 8 ? b : null;
	}

	@Override
	public Bookmark[] getBookmarks() {
		Bookmark[] marks = all();
		return marks.length == 0 ? null : marks;
	}

	/** The bookmarks whose start lies in [begin, end), or that start at begin when begin == end. */
	@Override
	public Bookmark[] getBookmarks(long begin, long end) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		for (Bookmark b : all()) {
			long s = b.getStart(doc);
			if (s >= begin && s < end || s == begin) {
				list.add(b);
			}
		}
		return orNull(list);
	}

	/** Every bookmark, hidden ones included. */
	public Bookmark[] getAllBookmark() {
		return getBookmarks();
	}

	/** Every bookmark of the given type. */
	public Bookmark[] getAllBookmark(int type) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		for (Bookmark b : all()) {
			if (b.getTypeForObject() == type) {
				list.add(b);
			}
		}
		return orNull(list);
	}

	public ArrayList<Bookmark> getAllBookmarks(int type) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		for (Bookmark b : all()) {
			if (b.getTypeForObject() == type) {
				list.add(b);
			}
		}
		return list;
	}

	/** The bookmarks lying wholly inside [start, end]. */
	public Bookmark[] getAllBookmarks(long start, long end) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		for (Bookmark b : all()) {
			if (b.getStart(doc) >= start && b.getEnd(doc) <= end) {
				list.add(b);
			}
		}
		return orNull(list);
	}

	/** The bookmarks starting exactly at offset. */
	public ArrayList<Bookmark> getAllBookmarkByStart(long offset) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		for (Bookmark b : all()) {
			if (b.getStart(doc) == offset) {
				list.add(b);
			}
		}
		return list.isEmpty() ? null : list;
	}

	/** The bookmarks shown in the bookmark list: not hidden by name nor by flag. */
	public Bookmark[] getNotHideBookmark() {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		for (Bookmark b : all()) {
			if (b.getName() != null && !b.getName().startsWith("_") && !b.getHide()) {
				list.add(b);
			}
		}
		return orNull(list);
	}

	/** The ordinary bookmark that the selection [start, end] lies in (or that starts there). */
	public Bookmark getSelectedBookmark(long start, long end) {
		Bookmark found = null;
		for (Bookmark b : all()) {
			if (b.getTypeForObject() != 0 && b.getTypeForObject() != 10) {
				continue;
			}
			long s = b.getStart(doc);
			long e = b.getEnd(doc);
			if (s <= start && end <= e) {
				found = b;
			}
		}
		return found;
	}

	public Bookmark getSelectedBookmark(long start, long end, int type) {
		long from = Math.min(start, end);
		long to = Math.max(start, end);
		Bookmark found = null;
		for (Bookmark b : all()) {
			if (b.getTypeForObject() == type && b.getStart(doc) <= from && to <= b.getEnd(doc)) {
				found = b;
			}
		}
		return found;
	}

	/**
	 * The document field marks around [start, end]: with left set those that end at start (the
	 * field's start mark), else those that start at end (its end mark).
	 */
	public Bookmark[] findBookmark(long start, long end, boolean left) {
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		for (Bookmark b : all()) {
			if (b.getTypeForObject() != 8) {
				continue;
			}
			if (left ? b.getEnd(doc) == start || b.getStart(doc) == start : b.getStart(doc) == end) {
				list.add(b);
			}
		}
		return orNull(list);
	}

	/** The text protection bookmark whose range holds position. */
	public Bookmark getProctedBookmark(long position) {
		Bookmark b = getBookmark(position, 7);
		return b != null ? b : getBookmark(position, 12);
	}

	/** Whether the area protection bookmark overlaps [start, start + length). */
	public boolean hasAreaProtectBookmark(long start, long length, Bookmark bookmark) {
		long s = bookmark.getStart(doc);
		long e = bookmark.getEnd(doc);
		return start < e && s < start + Math.max(length, 1L);
	}

	/** Whether the text protection bookmark overlaps [start, end]. */
	public boolean hasTextProtectBookmark(long start, long end, Bookmark bookmark) {
		long s = bookmark.getStart(doc);
		long e = bookmark.getEnd(doc);
		return start == end ? s <= start && start < e : start < e && s < end;
	}

	// ---- moving

	/** Moves the bookmarks that start at the old position handle's offset to the new one's. */
	public void changeBMPostion(int oldPositionId, int newPositionId) {
		long oldOffset = doc.getPosition(oldPositionId);
		long newOffset = doc.getPosition(newPositionId);
		for (Bookmark b : all()) {
			if (b.getStart(doc) == oldOffset) {
				long length = b.getEnd(doc) - oldOffset;
				b.setStart(newOffset, doc);
				b.setEnd(newOffset + length, doc);
			}
		}
		bookmarkQuikSort();
	}

	/**
	 * Re-creates the positions of the area protection bookmarks (type 12) so that text typed at
	 * their edges goes inside them (inside true) or stays outside.
	 */
	public void changePBPosDirect(boolean inside) {
		changePBPosDirect(12, inside);
	}

	public void changePBPosDirect(int type, boolean inside) {
		for (Bookmark b : all()) {
			if (b.getTypeForObject() != type) {
				continue;
			}
			long s = b.getStart(doc);
			long e = b.getEnd(doc);
			b.setStart(doc.createPosition(s, inside));
			b.setEnd(doc.createPosition(e, !inside));
		}
	}

	// ---- going to

	/** Puts the caret at the bookmark, selecting its range when select is set. */
	public void gotoBookmark(STWord word, String name, boolean select) {
		Bookmark b = getBookmark(name);
		if (b == null || word == null) {
			return;
		}
		long s = b.getStart(doc);
		long e = b.getEnd(doc);
		word.getCaret().setDot(s, false);
		if (select && e > s) {
			word.getCaret().moveDot(e);
		}
		word.repaint2();
	}

	/**
	 * Goes to the named bookmark (its range selected) and answers the y of its start, in zoomed
	 * pixels, for the view to scroll to; -1 without the bookmark.
	 */
	public int getBotoBookmarkScrollY(STWord word, String name) {
		Bookmark b = getBookmark(name);
		if (b == null || word == null) {
			return -1;
		}
		gotoBookmark(word, name, true);
		com.android.a.a.ae rect = emo.wp.layout.ViewUtil.getRectAtOffset(b.getStart(doc), false,
				new com.android.a.a.ae(), word);
		// choice: the start's layout y scaled by the view zoom is the scroll position
		return (int) (rect.b * word.getZoom());
	}

	// ---- painting

	/** Draws the grey brackets of the bookmarks that start or end inside [startOff, endOff). */
	@Override
	public void paintBookmark(p g, long startOff, long endOff, STWord word, ViewBounds r, LayoutView view,
			float zoomRate, float startLocation, float pannelWidth) {
		if (r == null) {
			return;
		}
		com.android.a.a.g old = g.getColor();
		g.setColor(new com.android.a.a.g(128, 128, 128));
		int top = (int) (r.y * zoomRate);
		int bottom = (int) ((r.y + r.height) * zoomRate);
		for (Bookmark b : all()) {
			if (b.getName() == null || b.getName().startsWith("_") || b.getHide()) {
				continue;
			}
			long s = b.getStart(doc);
			long e = b.getEnd(doc);
			if (s >= startOff && s < endOff) {
				int x = (int) ((startLocation + r.x) * zoomRate);
				g.drawLine(x, top, x, bottom);
				g.drawLine(x, top, x + 2, top);
				g.drawLine(x, bottom, x + 2, bottom);
			}
			if (e > startOff && e <= endOff) {
				int x = (int) ((startLocation + r.x + r.width) * zoomRate);
				g.drawLine(x, top, x, bottom);
				g.drawLine(x - 2, top, x, top);
				g.drawLine(x - 2, bottom, x, bottom);
			}
		}
		g.setColor(old);
	}
}
