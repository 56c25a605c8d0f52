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

	/** Row of the link's reference in the link cells of its sheet (0 while it has none). */
	int getTableRow();

	void setTableRow(int row);

	/** Column of the link's reference in the link cells of its sheet. */
	int getTableColumn();

	void setTableColumn(int column);

	/** The kind of link (3, 6, 9, 11 ... by the application that made it). */
	int getLinkType();

	void setLinkType(int type);

	/** Same as getTableRow. */
	default int getRow() {
		return getTableRow();
	}

	/** Same as getTableRow. */
	default int getRowIndex() {
		return getTableRow();
	}

	/** Same as setTableRow. */
	default void setRowIndex(int row) {
		setTableRow(row);
	}

	/** Same as getTableColumn. */
	default int getColumn() {
		return getTableColumn();
	}

	/** Same as getTableColumn. */
	default int getRefColumn() {
		return getTableColumn();
	}

	/** Same as setTableColumn. */
	default void setColumnIndex(int column) {
		setTableColumn(column);
	}

	/** Same as getLinkType. */
	default int getType() {
		return getLinkType();
	}

	/**
	 * The id the link is filed under in the link table: PasteLink gives a handler and its links
	 * the id of the sheet they were pasted into, then reads and writes the table rows under it
	 * and pairs links with handlers by it.
	 */
	int getId();

	void setId(int id);
}
