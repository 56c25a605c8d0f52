package emo.system.link.paste;

import app.doors.CellRange;
import emo.doors.undo.Edit;

public interface LinkHandler extends Link {

	/**
	 * Tells whether this handler serves the given link.
	 */
	boolean accept(DocLink clipItem);

	Object getPayload();

	void refresh();

	Edit getModel3();

	CellRange getView();

	int getRefId();


	/** Brings the linked object (and its document) forward. */
	void activate();
}
