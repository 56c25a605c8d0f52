/*
 * Records a stroke drawn on a page: undo hides it on the track view and redo shows it again.
 */
package com.github.barteksc.pdfviewer.isf.edit;

import com.github.barteksc.pdfviewer.isf.InkStroke;
import com.syrotro.pdf.PDFActivityNormal;

/**
 * An Edit associated with a drawing operation
 */
public class DrawEdit extends Edit {

	public DrawEdit(int page, InkStroke drawingStroke) {
		pageIndex = page;
		stroke = drawingStroke;
	}

	@Override
	public boolean undo() {
		// The stroke is hidden whatever the base check returns, and true is always reported.
		super.undo();
		PDFActivityNormal.getInstance().getIsfTrackView().hideStroke(pageIndex, stroke);
		return true;
	}

	@Override
	public boolean redo() {
		super.redo();
		PDFActivityNormal.getInstance().getIsfTrackView().showStroke(pageIndex, stroke);
		return true;
	}

}
