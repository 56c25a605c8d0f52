/*
 * Static helpers that serve the bookmark panel from the word processor reached through the MainApp
 * singleton. initBookmark builds a Vector snapshot: slots 0 and 1 hold the selection start and end
 * as Long, slot 2 holds a BookmarkInfo for the bookmark that is current at the cursor, and slots
 * from 3 on hold every bookmark in the handler's order. The name, delete, scroll, goto and insert
 * helpers each rebuild that snapshot and scan it from index 3, then hand the match to the
 * ActionManager, which changes the document. getPageIndex and insertBookMark locate the paragraph
 * at the vertical middle of a rectangle, or of the visible area when none is given.
 */
package emo.wp.funcs.bookmark;

import android.content.Context;
import android.graphics.Rect;

import com.android.a.a.ae;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.main.MainApp;
import app.shape.edit.LayoutHelper;
import emo.simpletext.control.STWord;
import app.ui.widget.BookmarkInfo;
import app.wp.control.ActionManager;
import app.wp.control.TextObject;
import app.wp.control.WordProcessor;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WpTextUtils;

import java.util.Vector;

public class BookmarkTools {
	public static int TYPE_LABLE = 1; 
	public BookmarkTools(Context con) {
	}

	public static Vector<Object> initBookmark() {
		STWord eword = ((WordProcessor) MainApp.getInstance().getApplicationPane()).getEWord();
		Document2 doc = eword.getDocument();
		BookmarkHandler bHandler = (BookmarkHandler) doc.getHandler(0);
		Bookmark[] bookmarks = bHandler.getBookmarks();
		int markSize = bookmarks == null ? 0 : bookmarks.length;
		// 0、1 为选区起止，2 为当前书签，其后为所有书签
		Vector<Object> bookMarkViewVector = new Vector<Object>(markSize + 3);
		long[] textRange = new long[]{0,0}; //选区
		// areas[0] is the range count, and range pairs begin at index 2. With one range the end
		// comes from areas[3]; with two ranges it comes from areas[5], the end of the last range.
		long[] areas = eword.getSelectionArray2();
		int rangeCount = (int) areas[0];
		textRange[0] = areas[2];
		textRange[1] = areas[(rangeCount + 1) * 2 - 1];
		//如果选中的是对象，则根据对象改变当前选区textRange的大小
		EditableObject[] objs = eword.getMediator().getSelectedObjects();
		if (objs != null) {
			int objCount = objs.length;
			EditableObject obj = objs[0];
			// A single object, or a group holding exactly one member, yields a text range when its
			// editor is a TextObject that is not being edited. That object's text offsets then
			// replace the selection.
			if (objCount == 1) {
				SolidObjectEditor solidObjectEditor = null;
				if (obj.isGroup()) {
					EditableObject[] groupObject = LayoutHelper.getGroupMembers(obj);
					if (groupObject != null && groupObject.length == 1)
						solidObjectEditor = groupObject[0].getEditor();
				} else {
					solidObjectEditor = obj.getEditor();
				}
				if (solidObjectEditor instanceof TextObject) {
					TextObject textObject = (TextObject) solidObjectEditor;
					if (!textObject.isEditing()) {
						long s = textObject.getStartOffset();
						long e = textObject.getEndOffset();
						textRange[0] = s;
						textRange[1] = e;
					}
				}
			} else if (objCount > 1) {
				for (int i = 0; i < objCount; i++) {
					long offset = doc.getPosition(objs[i].getPositionID());
					textRange[0] = Math.min(textRange[0], offset);
					textRange[1] = Math.max(textRange[1], offset);
				}
				textRange[1] += 1;
			}
		}

		bookMarkViewVector.add(0, new Long(textRange[0])); //fill textRange[0]
		bookMarkViewVector.add(1, new Long(textRange[1])); //fill textRange[1]
		// The area index of the selection end decides which group below supplies the current
		// bookmark.
		int cursorInRangeType = WpTextUtils.getAreaIndex(eword.getSelectionEnd());

		// 按书签结束位置的类别分组
		Vector<Bookmark> bookmarksInsert = new Vector<Bookmark>();
		Vector<Bookmark> bookmarksEdit = new Vector<Bookmark>();
		Vector<Bookmark> bookmarksNavigate = new Vector<Bookmark>();
		Vector<Bookmark> bookmarksDocfield = new Vector<Bookmark>();
		Vector<Bookmark> bookmarksSubtitle = new Vector<Bookmark>();
		// Bookmarks are grouped by the area index of their end offset; indices 1 and 2 share the
		// edit group, and any other index joins no group.
		if(null != bookmarks && bookmarks.length > 0){
			for (int k = 0; k < bookmarks.length; k++) {
				Bookmark bookmark = bookmarks[k];
				int category = WpTextUtils.getAreaIndex(bookmark.getEnd(doc));
				switch (category) {
				case 0:
					bookmarksInsert.add(bookmark);
					break;
				case 1:
				case 2:
					bookmarksEdit.add(bookmark);
					break;
				case 3:
					bookmarksNavigate.add(bookmark);
					break;				
				case 4:
					bookmarksDocfield.add(bookmark);
					break;
				case 5:
					bookmarksSubtitle.add(bookmark);
					break;
				}
			}
		}
		Bookmark editBookmark = null;
		// selection[0] is the range count, and the last range sits at count*2 and count*2+1; one
		// range uses indices 2 and 3. An exact match for the range is tried first, then a bookmark
		// at its start point; with no selection, the caret position is used.
		long[] selection = eword.getSelectionArray();
		if (selection != null && selection[0] > 0) {
			int offset = (int) selection[0] * 2;
			long start = selection[offset];
			long end = selection[offset + 1];
			editBookmark = bHandler.getSelectedBookmark(start, end);
			if (editBookmark == null) {
				editBookmark = bHandler.getSelectedBookmark(start, start); // choice: the ordinary bookmark holding the point
			}
		} else {
			editBookmark = bHandler.getSelectedBookmark(eword.getCaret().getPosition(), eword.getCaret().getPosition()); // choice: as above
		}
		// The bookmark found at the selection wins; otherwise the last bookmark in the group for
		// the cursor's area is used. An empty group puts null in slot 2 even when a selected
		// bookmark exists.
		if (cursorInRangeType == 0) {
			Bookmark tmpBookmark = null;
			BookmarkInfo bInfo = null;
			int count = bookmarksInsert.size() - 1;
			if (count >= 0) {
				if (editBookmark == null) {
					tmpBookmark = (Bookmark) bookmarksInsert.get(count);
				} else {
					tmpBookmark = editBookmark;
				}
				
				String name = (String) tmpBookmark.getName();
				long start = (long) tmpBookmark.getStart(doc);
				long end = (long) tmpBookmark.getEnd(doc);
				int type = (int) tmpBookmark.getType();
				bInfo =new BookmarkInfo(name, start, end, type);
			}
			bookMarkViewVector.add(2, bInfo);
		} else if (cursorInRangeType == 1 || cursorInRangeType == 2) {
			BookmarkInfo bInfo = null;
			Bookmark tmpBookmark = null;
			int count = bookmarksEdit.size() - 1;
			if (count >= 0) {
				if (editBookmark == null) {
					tmpBookmark = (Bookmark) bookmarksEdit.get(count);
				} else {
					tmpBookmark = editBookmark;
				}
			String name = (String) tmpBookmark.getName();
			long start = (long) tmpBookmark.getStart(doc);
			long end = (long) tmpBookmark.getEnd(doc);
			int type = (int) tmpBookmark.getType();
			bInfo = new BookmarkInfo(name, start, end, type);
			}
			bookMarkViewVector.add(2, bInfo);
		} else if (cursorInRangeType == 3) {
			Bookmark tmpBookmark = null;
			BookmarkInfo bInfo =null;
			int count = bookmarksNavigate.size() - 1;
			if (count >= 0) {
				if (editBookmark == null) {
					tmpBookmark = (Bookmark) bookmarksNavigate.get(count);
				} else {
					tmpBookmark = editBookmark;
				}
			String name = (String) tmpBookmark.getName();
			long start = (long) tmpBookmark.getStart(doc);
			long end = (long) tmpBookmark.getEnd(doc);
			int type = (int) tmpBookmark.getType();
			bInfo = new BookmarkInfo(name, start, end, type);
		}
			bookMarkViewVector.add(2, bInfo);
		} else if (cursorInRangeType == 4) {
			Bookmark tmpBookmark = null;
			BookmarkInfo bInfo = null;
			int count = bookmarksDocfield.size() - 1;
			if (count >= 0) {
				if (editBookmark == null) {
					tmpBookmark = (Bookmark) bookmarksDocfield.get(count);
				} else {
					tmpBookmark = editBookmark;
				}
			String name = (String) tmpBookmark.getName();
			long start = (long) tmpBookmark.getStart(doc);
			long end = (long) tmpBookmark.getEnd(doc);
			int type = (int) tmpBookmark.getType();
			bInfo = new BookmarkInfo(name, start, end, type);
			}
			bookMarkViewVector.add(2, bInfo);}
		 else if(cursorInRangeType == 5){
			Bookmark tmpBookmark = null;
			BookmarkInfo bInfo = null;
			int count = bookmarksSubtitle.size() - 1;
			if (count >= 0) {
				if (editBookmark == null) {
					tmpBookmark = (Bookmark) bookmarksSubtitle.get(count);
				} else {
					tmpBookmark = editBookmark;
				}
			String name = (String) tmpBookmark.getName();
			long start = (long) tmpBookmark.getStart(doc);
			long end = (long) tmpBookmark.getEnd(doc);
			int type = (int) tmpBookmark.getType();
			bInfo = new BookmarkInfo(name, start, end, type);
			}
			bookMarkViewVector.add(2, bInfo);
		}
		// Every bookmark is listed here whatever its group. getType() maps raw type 10 to 0.
		for (int i = 0; i < markSize; i++) {
			BookmarkInfo bInfo = new BookmarkInfo(bookmarks[i].getName(),
					doc.getPosition(bookmarks[i].getStart()),
					doc.getPosition(bookmarks[i].getEnd()),
					bookmarks[i].getType());
			bookMarkViewVector.add(i + 3, bInfo);
		}
		return bookMarkViewVector;
	}
	
	/**
	 * Collects names of type 0 entries; returns null, not an empty array, when there are none.
	 */
	public static String[] getBookmarkName() {
		int markSize = 0;
		Vector<Object> bookMarkViewVector = initBookmark();
		markSize = bookMarkViewVector.size();
		Vector<String> bookMarkName = new  Vector<String>();
		BookmarkInfo info = null;
		for (int i = 3; i < markSize; i++) {
			info = (BookmarkInfo)bookMarkViewVector.get(i);
			if(info!=null&&info.getType()==0){
				bookMarkName.add(info.getName());
			}
		}
		if(bookMarkName.size()>0){
			String[] result = new String[bookMarkName.size()];
			for (int i = 0; i < bookMarkName.size(); i++) {
				result[i] = bookMarkName.get(i);
			}
			return result;
		}else{
			return null;
		}
	}

	/**
	 * position is a snapshot index, so the first bookmark is 3. A value below 3 or past the end
	 * matches nothing and deletes nothing.
	 */
	public static void deleteBookMark(int position) {
		STWord eword = ((WordProcessor) MainApp.getInstance().getApplicationPane()).getEWord();
		int markSize = 0;
		Vector<Object> bookMarkViewVector = initBookmark();
		markSize = bookMarkViewVector.size();
		for (int i = 3; i < markSize; i++) {
			if( i == position){					
					BookmarkInfo info = (BookmarkInfo)bookMarkViewVector.get(i);
					// The snapshot is local, so removing from it has no effect beyond this method;
					// the ActionManager call is what deletes the bookmark.
					bookMarkViewVector.remove(position);
					((ActionManager) eword.getActionManager()).deleteBookMark(eword,info);
						break;
				}
			}
	}

	/**
	 * Only the first bookmark whose name matches exactly is deleted.
	 */
	public static void deleteBookMark(String content) {
		STWord eword = ((WordProcessor) MainApp.getInstance().getApplicationPane()).getEWord();
		int markSize = 0;
		Vector<Object> bookMarkViewVector = initBookmark();
		markSize = bookMarkViewVector.size();
		for (int i = 3; i < markSize; i++) {
			BookmarkInfo info = (BookmarkInfo)bookMarkViewVector.get(i);
			if(info.getName().equals(content)){					
					bookMarkViewVector.remove(i);
					((ActionManager) eword.getActionManager()).deleteBookMark(eword,info);
						break;
				}
		}
	}

	/**
	 * Returns -1 when no bookmark has that name.
	 */
	public static int getBookMarkScrollY(String name) {
		STWord eword = ((WordProcessor) MainApp.getInstance().getApplicationPane()).getEWord();
		int markSize = 0;
		Vector<Object> bookMarkViewVector = initBookmark();
		markSize = bookMarkViewVector.size();
		for (int i = 3; i < markSize; i++) {
			BookmarkInfo info = (BookmarkInfo)bookMarkViewVector.get(i);
			if(info!=null&&info.getName().equals(name)){
					BookmarkInfo bookMarkData = info;
					return ((ActionManager) eword.getActionManager()).getGotoBookmarkScrollY(eword,bookMarkData);
				}
		}
		return -1;
	}

	/**
	 * Screen coordinates are divided by zoom before the view lookup; the page is taken from the
	 * paragraph found at the vertical midpoint of the area.
	 */
	public static int getPageIndex(Rect rect) {
		STWord eword = ((WordProcessor) MainApp.getInstance().getApplicationPane()).getEWord();
		float zoom = eword.getZoom();
		float x, y;
		int height;

		if (rect == null) {
			ae r = eword.getVisibleRect();
			x = r.a / zoom;
			y = r.b / zoom;
			height = r.d;
		} else {
			x = rect.left / zoom;
			y = rect.top / zoom;
			height = rect.height();
		}
		// 取区域垂直中点处段落所在的页
		return ViewUtil.findViewAt(eword, x, y + (height / 2)).getPageIndex();
	}

	public static void gotoBookMark(String name) {
		STWord eword = ((WordProcessor) MainApp.getInstance().getApplicationPane()).getEWord();
		int markSize = 0;
		Vector<Object> bookMarkViewVector = initBookmark();
		markSize = bookMarkViewVector.size();
		// The loop has no break, so gotoBookmark runs once for each entry with this name.
		for (int i = 3; i < markSize; i++) {
			BookmarkInfo info = (BookmarkInfo)bookMarkViewVector.get(i);
			if(info!=null&&info.getName().equals(name)){
					BookmarkInfo bookMarkData = info;
					((ActionManager) eword.getActionManager()).gotoBookmark(eword,bookMarkData);
				}
		}
	}
	
	public static void insertBookMark(String name_text , Rect rect) {
		STWord eword = ((WordProcessor) MainApp.getInstance().getApplicationPane()).getEWord();
		int markSize = 0;
		
		Vector<Object> bookMarkViewVector = initBookmark();

		eword.getUI().getLayout().getChildView();
		
		eword.getCaret().update();
		if(bookMarkViewVector != null){			
			markSize = bookMarkViewVector.size();
			// Prefix match: inserting "ab" first deletes the first bookmark whose name starts with
			// "ab", such as "abc", then creates the new one.
			for (int i = 3; i < markSize; i++) {
				BookmarkInfo info = (BookmarkInfo)bookMarkViewVector.get(i);
				if(info.getName().startsWith(name_text)){					
						bookMarkViewVector.remove(i);
						((ActionManager) eword.getActionManager()).deleteBookMark(eword,info);
							break;
				}
			}
			
			float zoom = eword.getZoom();
			float x, y;
			int height;

			if (rect == null) {
				ae r = eword.getVisibleRect();
				x = r.a / zoom;
				y = r.b / zoom;
				height = r.d;
			} else {
				x = rect.left / zoom;
				y = rect.top / zoom;
				height = rect.height();
			}
			ParagraphView pv = ViewUtil.findViewAt(eword, x, y
					+ (height / 2));
			
			// Offset 0 is used when no paragraph is found at the midpoint.
			long offset1 = pv == null ? 0 : pv.getStartOffset(eword.getDocument());
			
			// The new bookmark is empty (start equals end) and has type 0, placed at the start of
			// the paragraph found.
			BookmarkInfo createBookmark = new BookmarkInfo(name_text
					, offset1, offset1, 0);
			((ActionManager) eword.getActionManager()).insertBookMark(eword,createBookmark);
		}
	}
}
