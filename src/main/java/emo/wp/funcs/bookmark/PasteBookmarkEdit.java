/*
 * Reverses the pasting of a bookmark. Undo removes it from the handler by name, and redo re-adds
 * it in the handler's document. Unlike BookmarkUndoEdit, redo neither re-sorts nor repaints.
 */
package emo.wp.funcs.bookmark;

import emo.doc.model.Document2;
import emo.simpletext.model.edit.AbstractEdit;

public class PasteBookmarkEdit extends AbstractEdit{
	
	private Document2 doc;
	private BookmarkHandler handler;
	private Bookmark bookmark;
	
	public PasteBookmarkEdit(Document2 doc,BookmarkHandler handler,Bookmark bookmark){
		this.doc = doc;
		this.handler = handler;
		this.bookmark = bookmark;
	}

	@Override
	public void die() {
		this.bookmark = null;
		this.handler = null;
	}

	@Override
	public boolean redo() {
		Document2 doc = handler.getDocument();
		// The start offset is read from the bookmark at redo time rather than stored when the edit
		// was made.
		handler.addBookmarkToDoors(doc, bookmark.getStart(doc), bookmark);
		return true;
	}

	@Override
	public boolean undo() {
		handler.removeBookmark(this.bookmark.getName());
		return true;
	}

}
