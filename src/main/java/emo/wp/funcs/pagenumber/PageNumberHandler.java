/*
 * Page-number handler that keeps the document it was built with until dispose clears it, and
 * reports 14 as both its handler type and its flag. Copy yields no model data, so cut yields none
 * too, and paste returns at once when given none.
 */
package emo.wp.funcs.pagenumber;

import app.doors.DoorsDocument;
import emo.doc.model.Document2;
import emo.system.link.ClipItem;
import emo.wp.funcs.AbstractHandler;

import java.util.HashMap;

/**
 * 页码的处理类
 *
 */

public class PageNumberHandler extends AbstractHandler {
	
	private Document2 doc;

	public PageNumberHandler(Document2 doc) {
		this.doc = doc;
	}

	public int getHandlerType() {
		return 14;
	}

	/* (non-Javadoc)
	 * @see emo.wp.funcs.AbstractHandler#dispose()
	 */
	@Override
	public void dispose() {
		// After dispose, getDocument returns null.
		this.doc = null;
	}
	
	/* (non-Javadoc)
	 * @see emo.wp.funcs.AbstractHandler#getDocument()
	 */
	@Override
	public Document2 getDocument() {
		return doc;
	}
	
	public int[][] copy(Document2 doc, long start, long end, DoorsDocument msd,
			HashMap<Integer, Object> cache) {
		return null;
	}

	public int[][] cut(Document2 doc, long start, long end, DoorsDocument msd,
			HashMap<Integer, Object> cache) {
		// Cut delegates to copy, so it also returns null.
		return copy(doc, start, end, msd, cache);
	}

	public void paste(Document2 doc, long start, long end, ClipItem item, int[][] modelInfo, 
			HashMap<Integer, Object> cache) {
		if(modelInfo == null) 
			return;
		
		int length = modelInfo.length;
	}

	/* 
	 * @see emo.editor.text.model.ObjectHandler#getFlag()
	 */
	@Override
	public int getFlag() {
		return 14;
	}

	@Override
	public void remove(long offset, long length) {
	}

}
