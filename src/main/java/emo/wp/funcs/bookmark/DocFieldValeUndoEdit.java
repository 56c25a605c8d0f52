/*
 * Reverts or reapplies a change to a bookmark's hide, print and read-only flags. The constructor
 * captures the old and new value of each flag. Undo writes the three old values and redo the three
 * new ones. Each then asks the content-type manager for the document's view and repaints it, so
 * the change shows at once.
 */
package emo.wp.funcs.bookmark;

import emo.doc.model.Document2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.edit.AbstractEdit;

public class DocFieldValeUndoEdit extends AbstractEdit{

	/**
	 * The document is held only to find the view to repaint, and die clears it together with the
	 * bookmark.
	 */
	private Document2 doc;
	private Bookmark bookmark;
	private boolean oldhide;
	private boolean newhide;
	private boolean oldprint;
	private boolean newprint;
	private boolean oldread;
	private boolean newread;

	public DocFieldValeUndoEdit(Document2 doc,Bookmark bookmark,boolean oldhide,boolean newhide,boolean oldprint,boolean newprint,boolean oldread,boolean newread){
		this.doc = doc;
		this.bookmark = bookmark;
		this.oldhide = oldhide;
		this.newhide = newhide;
		this.oldprint = oldprint;
		this.newprint = newprint;
		this.oldread = oldread;
		this.newread = newread;
	}
	
	@Override
	public void die() {
		this.bookmark = null;
		this.doc = null;
	}

	@Override
	public boolean redo() {
		this.bookmark.setHide(this.newhide);
		this.bookmark.setPrint(this.newprint);
		this.bookmark.setReadonly(this.newread);
		// If no view is found for the document, the flags still change but nothing is repainted.
		STWord word = ContentTypeUtil.getManager().getEWord( doc );
        if( word != null )
            word.repaint2();
		return true;
	}

	@Override
	public boolean undo() {
		this.bookmark.setHide(this.oldhide);
		this.bookmark.setPrint(this.oldprint);
		this.bookmark.setReadonly(this.oldread);
		STWord word = ContentTypeUtil.getManager().getEWord( doc );
		if(word != null)
			word.repaint2();
		return true;
	}
	
}
