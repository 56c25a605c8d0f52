package emo.system.link.paste;

import app.doors.DoorsDocument;
import emo.doors.undo.Edit;

/**
 * Common contract for both ends of a link, which attach to and detach from a document's link
 * manager.
 */
public interface Link {
	void handleEvent(int i, Object... objects);

	void bindTarget(DoorsDocument doc);

	void detach(DoorsDocument doc, boolean b);

	void attach(DoorsDocument doc, boolean b);

	Edit getModel();

	void setIndex(int i);

	void setSlot(int i);

	String getLabel();

	void setState(int i);

	int getIndex();

	void setShapeId(int i);

	int getSlot();

	DoorsDocument getTarget();

	String getTargetName();

	int getOrder();

	/**
	 * Snapshot of the target name, shape id, kind and slot.
	 */
	CellRef createRef();

	int getState();

	int getShapeId();

	/** The index of the record that holds the linked object (see getIndex). */
	default int getRecordIndex() {
		return getIndex();
	}

	/** The name of the document the link points at (see getTargetName). */
	default String getTargetDoc() {
		return getTargetName();
	}
}
