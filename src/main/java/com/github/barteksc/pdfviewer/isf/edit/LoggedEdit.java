/*
 * Undo shows the stroke on the track view and redo hides it, each step logging the page index at
 * debug level.
 */
package com.github.barteksc.pdfviewer.isf.edit;

import android.util.Log;

import com.github.barteksc.pdfviewer.isf.InkStroke;
import com.syrotro.pdf.PDFActivityNormal;

/**
 * An Edit whose undo and redo are the reverse of a DrawEdit's
 */
public class LoggedEdit extends Edit {

	public LoggedEdit(int page, InkStroke drawingStroke) {
		pageIndex = page;
		stroke = drawingStroke;
	}

	@Override
	public boolean undo() {
		// The base result is not checked: the stroke is shown and true returned even when the base
		// class refuses the undo.
		super.undo();
		Log.d(LoggedEdit.class.getName(), "=======undo = " + pageIndex);
		PDFActivityNormal.getInstance().getIsfTrackView().showStroke(pageIndex, stroke);
		return true;
	}

	@Override
	public boolean redo() {
		super.redo();
		Log.d(LoggedEdit.class.getName(), "=======redo = " + pageIndex);
		PDFActivityNormal.getInstance().getIsfTrackView().hideStroke(pageIndex, stroke);
		return true;
	}
}
