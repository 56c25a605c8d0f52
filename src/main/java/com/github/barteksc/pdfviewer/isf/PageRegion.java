package com.github.barteksc.pdfviewer.isf;

import android.graphics.RectF;

/**
 * Where a stroke lies: the page it belongs to, its bounds on screen, and once it is written into
 * the document, the index of its annotation there (-1 before).
 */
public class PageRegion {

	public int pageIndex;
	public Integer page;
	public int strokeIndex = -1;
	public int annotIndex = -1;
	public RectF bounds;
	public RectF viewRect;
	public RectF pageBounds;
	private float padding;

	public PageRegion(int pageIndex, Integer page, RectF bounds) {
		this.pageIndex = pageIndex;
		this.page = page;
		this.bounds = bounds;
	}

	/**
	 * A stroke read back from the document: strokeIndex is its annotation index there.
	 */
	public PageRegion(int page, int strokeIndex, RectF viewRect, RectF pageBounds) {
		this.pageIndex = page;
		this.page = page;
		this.strokeIndex = strokeIndex;
		this.annotIndex = strokeIndex;
		this.viewRect = viewRect;
		this.pageBounds = pageBounds;
		this.bounds = pageBounds;
	}

	/**
	 * Half the pen width: how far a stroke may reach past the bounds.
	 */
	public void setPadding(float padding) {
		this.padding = padding;
	}

	public float getPadding() {
		return padding;
	}
}
