/*
 * Groups child edits so they are undone and redone as one unit, and remembers a page and area to
 * show afterwards. While inProgress is set, add appends children or lets the last child absorb
 * them. finish ends that phase, and only after it can canUndo and canRedo return true. Undo runs
 * the children from last to first and redo from first to last, each stopping at the first child
 * that fails.
 */
package com.github.barteksc.pdfviewer.isf.edit;

import android.graphics.RectF;

import com.syrotro.pdf.PDFActivityNormal;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An Edit containing other edits
 */
public class CompositeEdit extends Edit {

	/**
	 * -1 turns off the jump after undo and redo. add sets it to the lowest page seen, and resets
	 * it when the track view's page index is not -1 or when a composite is added.
	 */
	int page = -1;// 将撤销, 重做操作需要的页面index和位置放到这里，全部针对同一个页面, 取一大框
	RectF viewRect = null;

	protected boolean inProgress = true;

	protected Vector<Edit> edits;

	RectF pageBounds = null;

	public CompositeEdit() {
		page = -1;
		edits = new Vector<Edit>(5);
	}

	@Override
	public boolean undo() {

		if (!super.undo())
		{
			return false;
		}

		int i = edits.size();
		// Reverse order undoes later changes first; the size check guards against the list
		// shrinking while children run.
		while (i-- > 0)
		{
			if (edits != null && i < edits.size())
			{
				final Edit edit = edits.get(i);
				if (edit != null)
				{
					if (!edit.undo())
					{
						return false;
					}
				}
			}
		}

		if (page != -1)// 撤销编辑时自动跳转到编辑的位置
		{
			PDFActivityNormal.getInstance().goToPage(page, viewRect, pageBounds);
		}
		return true;
	}

	@Override
	public boolean add(Edit addingEdit) {
		if (addingEdit == null || addingEdit.isEmpty())
		{
			return false;
		}

		if (inProgress)
		{
			// While in progress, a new edit goes to the last child if one exists and takes it,
			// else it is appended as the next child.
			final Edit last = getLast();
			if (last == null)
			{
				edits.addElement(addingEdit);
			}
			else if (!last.add(addingEdit))
			{
				edits.addElement(addingEdit);
			}

			// 每次回溯都修改page和viewRect
			if (PDFActivityNormal.getInstance().getIsfTrackView().getPageIndex() == -1 && !(addingEdit instanceof CompositeEdit))
			{
				// The lowest page wins and brings its own view rectangle and bounds; a stroke on
				// that same page only pulls left and top down to the smaller values.
				if (page == -1 || page > addingEdit.stroke.getPage())// 第一页
				{
					page = addingEdit.stroke.getPage();

					viewRect = addingEdit.stroke.getViewRect();
					pageBounds = addingEdit.stroke.getPageBounds();
				}
				else if (page == addingEdit.stroke.getPage() && pageBounds != null)
				{
					// 页面中取最左上位置
					pageBounds.left = Math.min(pageBounds.left, addingEdit.stroke.getPageBounds().left);
					pageBounds.top = Math.min(pageBounds.top, addingEdit.stroke.getPageBounds().top);
				}
			}
			else
			{
				page = -1;
			}
			return true;
		}
		// Once finish has run, no edit is accepted.
		return false;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
		{
			return false;
		}
		final Enumeration<Edit> ee = edits.elements();
		while (ee.hasMoreElements())
		{
			final Edit edit = ee.nextElement();
			if (edit != null)
			{
				if (!edit.redo())
				{
					return false;
				}
			}
		}

		if (page != -1)// 重做编辑时自动跳转到编辑的位置
		{
			PDFActivityNormal.getInstance().goToPage(page, viewRect, pageBounds);
		}
		return true;
	}

	public Edit getLast() {
		final int size = edits != null ? edits.size() : 0;
		return size < 1 ? null : edits.get(size - 1);
	}

	public void finish() {

		if (edits != null)
		{
			edits.trimToSize();
		}
		inProgress = false;
	}

	@Override
	public boolean canUndo() {
		// A group that is still being filled cannot be undone or redone as a unit.
		return !isInProgress() && super.canUndo();
	}

	@Override
	public boolean canRedo() {
		return !isInProgress() && super.canRedo();
	}

	public boolean isInProgress() {
		return inProgress;
	}

	@Override
	public boolean isEmpty() {
		return edits == null || edits.size() == 0;
	}

	@Override
	public String toString() {
		return super.toString() + " inProgress: " + inProgress + " edits: " + edits;
	}

}
