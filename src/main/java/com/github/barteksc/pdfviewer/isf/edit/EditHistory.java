/*
 * Keeps one undo history per page index, created on demand in a shared table, with -1 as the
 * default key. nextIndex splits the edits vector: entries before it are applied and entries from
 * it on can be redone. While the history is in progress, undo and redo move one entry across that
 * cursor. In that phase add drops the redo tail, appends the edit, and trims the list to limit
 * around the cursor. After finish, the whole history acts as a single CompositeEdit.
 */
package com.github.barteksc.pdfviewer.isf.edit;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * = Purpose:
 * Keeps a list of the current edits on the model
 * 
 * == Responsibilities:
 * 1. Provides info about history of editing
 * (i.e. list, methods to trim, add, etc.)
 * 
 * 
 */
public class EditHistory extends CompositeEdit {

	private static Hashtable<Integer, EditHistory> instances;

	/**
	 * Clamped in the constructor: 0 or less becomes 64, and more than 500 becomes 500.
	 */
	protected int limit;

	/**
	 * Cursor between applied and redoable entries, ranging from 0 to edits.size().
	 */
	protected int nextIndex;

	public EditHistory(int limit, int pageIndex) {

		super();

		if (limit <= 0)
		{
			limit = 64;
		}
		else if (limit > 500)
		{
			limit = 500;
		}

		this.limit = limit;
		edits.ensureCapacity(limit);
		this.pageIndex = pageIndex;
	}

	public EditHistory(int inPageIndex) {
		this(500, inPageIndex);
	}

	public static EditHistory getInstance(int pageIndex) {
		if (instances != null && instances.get(pageIndex) != null)
		{
			return instances.get(pageIndex);
		}

		EditHistory instance = new EditHistory(pageIndex);
		if (instances == null)
		{
			instances = new Hashtable<Integer, EditHistory>();
		}
		instances.put(pageIndex, instance);
		return instance;
	}

	/**
	 * Releases and removes entries from endInclusive down to start, then moves the cursor. A
	 * cursor past the range shifts back by the number removed, and a cursor inside it snaps to
	 * start.
	 */
	private void discardRange(int start, int endInclusive) {
		if (start > endInclusive)
		{
			return;
		}

		for (int i = endInclusive; i >= start; i--)
		{
			if (i >= edits.size() || i < 0)
			{
				return;
			}

			Edit skipedEdit = edits.get(i);
			skipedEdit.release();
			edits.removeElementAt(i);
		}

		if (nextIndex > endInclusive)
		{
			nextIndex -= (endInclusive - start + 1);
		}
		else if (nextIndex >= start)
		{
			nextIndex = start;
		}
	}

	public static EditHistory getDefault() {
		return getInstance(-1);
	}

	public static Hashtable<Integer, EditHistory> getInstances() {
		return instances;
	}

	/**
	 * Keeps a window of limit entries centred on the last applied one and discards the rest on
	 * both sides. With limit 4, size 5 and nextIndex 5, the window 2..6 is one too wide, so it
	 * becomes 3..6, then shifts by -2 to 1..4. Only entry 0 is dropped, leaving nextIndex 4.
	 */
	private void trim() {
		if (limit <= 0 || edits.size() <= limit)
		{
			return;
		}

		int size = edits.size();
		int step = limit / 2;
		int indexMin = nextIndex - 1 - step, indexMax = nextIndex - 1 + step;
		if (indexMax - indexMin + 1 > limit)
		{
			indexMin++;
		}

		if (indexMin < 0)
		{
			indexMax -= indexMin;
			indexMin = 0;
		}
		if (indexMax >= size)
		{
			int diff = size - indexMax - 1;
			indexMax += diff;
			indexMin += diff;
		}

		discardRange(indexMax + 1, size - 1);
		discardRange(0, indexMin - 1);
	}

	@Override
	public synchronized boolean undo() {

		// While editing continues, one undo steps back over the previous entry; after finish, the
		// whole history is undone as one composite.
		if (inProgress)
		{
			final Edit lastEdit = peekUndo();
			if (lastEdit == null)
			{
				return false;
			}

			if (!undoUntil(lastEdit))
			{
				return false;
			}

		}
		else
		{
			if (!super.undo())
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized boolean add(Edit addingEdit) {
		if (addingEdit == null)
		{
			return false;
		}

		// discard the redos if there are any!
		discardRange(nextIndex, edits.size() - 1);

		final boolean success = super.add(addingEdit);
		// While in progress this reports true even when CompositeEdit turned the edit away, for
		// instance because it was empty.
		boolean retVal = inProgress || success;
		// The number of edits may have changed, so this
		// safer than a simple nextIndex++.
		nextIndex = edits.size();

		trim();

		return retVal;
	}

	@Override
	public synchronized boolean redo() {
		if (inProgress)
		{
			final Edit nextEdit = peekRedo();
			if (nextEdit == null)
			{
				return false;
			}

			if (!redoUntil(nextEdit))
			{
				return false;
			}

		}
		else
		{
			if (!super.redo())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Steps the cursor back, undoing each entry, until lastEdit itself is undone. Reaching index 0
	 * or a failed undo returns false, and the entries already undone stay undone.
	 */
	protected boolean undoUntil(Edit lastEdit) {

		for (boolean done = false; !done;)
		{
			if (nextIndex <= 0)
			{
				return false;
			}

			final Edit edit = edits.get(--nextIndex);
			if (!edit.undo())
			{
				return false;
			}

			if (edit == lastEdit)
			{
				done = true;
			}
		}

		return true;
	}

	/**
	 * Counterpart of undoUntil: moves the cursor forward, redoing entries until nextEdit is
	 * redone.
	 */
	protected boolean redoUntil(Edit nextEdit) {

		for (boolean done = false; !done;)
		{
			if (nextIndex >= edits.size())
				return false;

			final Edit edit = edits.get(nextIndex++);
			if (!edit.redo())
				return false;

			if (edit == nextEdit)
				done = true;
		}
		return true;
	}

	@Override
	public synchronized void finish() {
		super.finish();
		// Undone entries beyond the cursor are released once editing ends.
		discardRange(nextIndex, edits.size() - 1);
	}

	@Override
	public synchronized boolean canUndo() {
		if (inProgress)
		{
			final Edit nextEdit = peekUndo();
			return nextEdit != null && nextEdit.canUndo();
		}
		return super.canUndo();
	}

	@Override
	public synchronized boolean canRedo() {
		if (inProgress)
		{
			final Edit nextEdit = peekRedo();
			return nextEdit != null && nextEdit.canRedo();
		}
		return super.canRedo();
	}

	/**
	 * Releases and removes all edits.
	 */
	public synchronized void clear() {
		final Enumeration<Edit> ee = edits.elements();
		while (ee.hasMoreElements())
		{
			ee.nextElement().release();
		}
		edits.clear();
		nextIndex = 0;
	}

	public Edit peekUndo() {
		return (nextIndex > 0 ? edits.get(nextIndex - 1) : null);
	}

	public Edit peekRedo() {
		int nc = edits.size();
		return (nextIndex < nc && nextIndex >= 0 ? edits.get(nextIndex) : null);
	}

	@Override
	public String toString() {
		return super.toString().concat(" limit: ").concat(new StringBuffer().append(limit).toString())
				.concat(" indexOfNextAdd: ").concat(new StringBuffer().append(nextIndex).toString());
	}

}
