package com.github.barteksc.pdfviewer.isf.edit;

import com.github.barteksc.pdfviewer.isf.InkStroke;

/**
 * An abstract representation of an Edit operation
 */

abstract public class Edit {

	protected int pageIndex;

	/**
	 * True while the change is in effect; undo clears it and redo sets it.
	 */
	protected boolean applied = true;

	/**
	 * false once the edit has been released
	 */
	protected boolean valid = true;

	protected InkStroke stroke;

	/**
	 * An Edit should apply the change to the data
	 * model
	 */
	public boolean undo() {

		if (!canUndo())
		{
			return false;
		}

		applied = false;
		return true;
	}

	/**
	 * Plain edits refuse merging; composites take children here.
	 */
	public boolean add(Edit addingEdit) {
		return false;
	}

	/**
	 * An Edit should apply the change to the data
	 * model
	 */
	public boolean redo() {
		if (!canRedo())
		{
			return false;
		}

		applied = true;
		return true;
	}

	public boolean canUndo() {
		return valid && applied;
	}

	public boolean canRedo() {
		return valid && !applied;
	}

	public boolean isEmpty() {
		return false;
	}

	/**
	 * Called when an edit is removed from history.
	 * Afterwards it can be neither undone nor redone.
	 */
	public void release() {
		valid = false;
		onRelease();
	}

	public void onRelease() {}
}
