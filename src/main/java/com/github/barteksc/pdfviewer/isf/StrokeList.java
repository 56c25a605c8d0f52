/*
 * Holds the list of ink strokes it was given, by reference, along with one changed flag for the
 * whole list.
 */
package com.github.barteksc.pdfviewer.isf;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * An encapsulation of a list of InkStrokes
 */

public class StrokeList {

	private boolean changed;

	private ArrayList<InkStroke> strokes;

	public StrokeList(ArrayList<InkStroke> list, boolean changed) {
		strokes = list;
		setChanged(changed);
	}

	public InkStroke getStroke(int index) {
		return strokes.get(index);
	}

	public void addStroke(int page, int strokeIndex, RectF viewRect, RectF pageBounds, boolean isRemark) {
		strokes.add(new InkStroke(new PageRegion(page, strokeIndex, viewRect, pageBounds), isRemark));
	}

	/**
	 * Every stroke whose region matches both page and stroke index gets the new bounds, so
	 * duplicates are all updated. The stroke's changed flag is set to isRemark rather than to
	 * true.
	 */
	public void updateBounds(int page, int strokeIndex, RectF bounds, boolean isRemark) {
		for (int i = 0; i < strokes.size(); i++) {
			PageRegion pr = strokes.get(i).getRegion();
			if (pr.page == page && pr.strokeIndex == strokeIndex)
			{
				pr.bounds = bounds;
				strokes.get(i).setChanged(isRemark);
			}
		}
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isChanged() {
		return changed;
	}

	public ArrayList<InkStroke> getStrokes() {
		return strokes;
	}

	/**
	 * Also answers false when the list passed to the constructor was null.
	 */
	public boolean hasStrokes() {
		return strokes != null && strokes.size() > 0;
	}
}
