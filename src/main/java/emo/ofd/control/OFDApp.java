/*
 * Builds and owns the viewer for one DoorsDocument: it takes the document's first sheet as a
 * DoorsRecord, reads the ODocument from that sheet's raw entry (1, 0), and creates an OWord from
 * them. unselected ends ink marking, and dispose releases the word and the status bar. The status
 * bar is created lazily by getStatusBar and kept until dispose.
 */
package emo.ofd.control;

import android.content.Context;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.ofd.oobject.ODocument;

public class OFDApp {

	private DoorsDocument oWorker;
	private OWord oWord;
	private DoorsRecord sheet;
	private OFDStatusBar statusBar;

	public OFDApp(Context context, DoorsDocument worker) {
		oWorker = worker;
		// Assumes the worker has at least one sheet and that entry (1, 0) of it holds an
		// ODocument; otherwise the cast or lookup fails.
		sheet = (DoorsRecord) oWorker.getSheets().get(0);
		ODocument document = (ODocument) sheet
				.getRaw(1, 0);
		oWord = new OWord(context, oWorker, document, sheet);
	}

	private void close() {
		// The status manager is closed before dispose, because dispose disposes the word and sets
		// it to null.
		oWord.getStatusManager().close();
		dispose();
	}

	private void selected() {
		requestWordFocus();
		oWord.getStatusManager().updateAllStatus();
	}

	public void activated() {
		requestWordFocus();
	}

	// 不可选择时结束手写，返回可关闭
	public boolean unselected() {
		// Ink marking is ended first, and the method then always reports that the app can be
		// closed.
		oWord.endInkMark();
		return true;
	}

	// 结束时候调用
	public void dispose() {
		if (sheet != null) {
			sheet = null;
		}
		// After this point oWord is null, so getEditor and getOWord return null.
		if (oWord != null) {
			oWord.dispose();
			oWord = null;
		}
		if (statusBar != null) {
			statusBar.setOn_Off(false);
			statusBar.dispose();
			statusBar = null;
		}
	}

	private void requestWordFocus() {
	}

	public void statusChanged(int childstatus, Object object) {
	}

	public void showStatusBar() {
	}

	public void hideStatusBar() {
	}

	/**
	 * set name
	 */
	public void setName(String string) {
		oWord.getBinder();
	}

	public void setScrollBarWidth(int width, int height) {
		// Only widths from 15 through 50 inclusive are applied; for example, 10 or 60 are ignored.
		if (width < 15 || width > 50) {
		} else
			oWord.setVScrollBarWidth(width);
	}

	public void setScrollBarVerHeightMin(int value) {
	}

	public void setScrollBarVerButtonHeight(int height) {
	}

	public Object getApplicationInfo(int status, Object object) {
		return null;
	}

	public OWord getEditor() {
		if (oWord == null)
			return null;
		else
			return oWord;
	}

	public OFDStatusBar getStatusBar() {
		if (statusBar == null) {
			// The bar is created on first use with the current page index; later calls return the
			// same instance without updating that index.
			statusBar = new OFDStatusBar(oWord);
			statusBar.setPageIndex(OUtilities.getCurrentPageIndex(oWord));
		}
		return statusBar;
	}

	public OWord getOWord() {
		return (oWord == null) ? null : oWord;
	}

	protected void layoutViewport() {

	}
}
