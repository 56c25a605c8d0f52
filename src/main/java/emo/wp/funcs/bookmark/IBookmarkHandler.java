/*
 * Declares what a bookmark handler offers: creating visible and hidden bookmarks over an offset
 * range, looking them up by name or by range, and deleting them by name or by range. It also
 * paints the bookmarks between two offsets into a layout view at a given zoom rate.
 */
package emo.wp.funcs.bookmark;

import com.android.a.a.p;

import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.control.STWord;

public interface IBookmarkHandler {

	//创建书签
	public Bookmark createBookMark(long start, long end,String name,int strVer);

	//删除书签
	public void deleteBookMark(long start, long end,Document2 document);
	
	//创建隐藏的书签
	public Bookmark createHideBookmark(long start, long end,int beHideType);

	//得到所有书签
	public Bookmark[] getBookmarks();

	//得到某个范围内的书签
	public Bookmark[] getBookmarks(long begineOff, long endOff);

	//删除书签
	public void deleteBookMark(String name);
	
	//得到书签
	public Bookmark getBookmark(String name);

	// 绘制书签
	public void paintBookmark(p g, long startOff, long endOff,
			STWord word, ViewBounds r, LayoutView view, float zoomRate,
			float startLocation, float pannelWidth);

	/**
	 * Range-based removal that, unlike the three-argument deleteBookMark, takes no document.
	 */
	public void remove(long start,long end);

}
