/*
 * Records one bookmark insertion or deletion so it can be reversed. Undo and redo both go through
 * undoOrRedo, which either removes the bookmark by name or re-adds it at the stored offset and
 * re-sorts. Afterwards it repaints the document's view if one exists.
 */
package emo.wp.funcs.bookmark;

import emo.doc.model.Document2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.edit.AbstractEdit;

public class BookmarkUndoEdit extends AbstractEdit{

	private BookmarkHandler handler;
	private Bookmark bookmark;
	private boolean isInsertBK ;
	private long offset;

	public BookmarkUndoEdit(BookmarkHandler handler, Bookmark bookmark, boolean isInsertBK){
		this.handler = handler;
		this.bookmark = bookmark;
		// The start is captured when the edit is built, so redo re-adds the bookmark at that
		// offset.
		this.offset = bookmark.getStart(handler.getDocument());
		this.isInsertBK = isInsertBK;
	}
	
	/**
	 * When un is true the bookmark is removed, otherwise it is re-added. For an insertion, undo
	 * removes and redo re-adds; for a deletion the roles swap.
	 */
	private void undoOrRedo(boolean un){
		Document2 doc = handler.getDocument();
		if(un){
			handler.removeBookmark(bookmark.getName());
		}else{
			handler.addBookmarkToDoors(doc, offset, bookmark);
			// Only the re-add path re-sorts; removal leaves the order as is.
			handler.bookmarkQuikSort();
		}
		STWord word = ContentTypeUtil.getManager().getEWord( doc );
     	if( word != null )
     		word.repaint2();
	}

	@Override
	public void die() {
		this.handler = null;
		this.bookmark = null;
	}

	@Override
	public boolean redo() {
		undoOrRedo(!isInsertBK);
		return true;
	}

	@Override
	public boolean undo() {
		undoOrRedo(isInsertBK);
		return true;
	}

}
