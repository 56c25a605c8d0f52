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

	/**
	 * Binds the handler to the document it now lives in and, when update is set, refreshes it (as
	 * DocLink.refresh(doc, resolve) does for a link).
	 */
	// choice: the handler form of DocLink.refresh(doc, resolve): bind, then refresh() for true.
	default void refresh(app.doors.DoorsDocument doc, boolean update) {
		if (doc != null) {
			bindTarget(doc);
		}
		if (update) {
			refresh();
		}
	}

	Edit getModel3();

	CellRange getView();

	int getRefId();

	/** The link table attribute (column of the edit record) that holds this handler's slot. */
	int getFileType();


	/** Brings the linked object (and its document) forward. */
	void activate();

	/** The name (path) of the document that holds the linked object. */
	String getSourceName();

	/** The kind of the linked object. */
	int getLinkKind();

	/** The slot of the link in column 80 of its sheet. */
	int getLinkIndex();

	void setLinkIndex(int linkIndex);

	/** The linked value. */
	Object getValue();

	/**
	 * Places the handler's own reference in column 1 of its row of link cells, where the range refs
	 * of a row sit (the links follow from column 2; see SheetLinkEditor.insertRangeLink).
	 */
	// choice: preparing the ref means giving it column 1 of the row, as the rangeRef reads use.
	default void prepareRef() {
		setTableColumn(1);
	}

	/** The range the link reads from, when it reads one. */
	CellRange getSource();

	/** True when the link was made by this handler. */
	boolean matchesTarget(DocLink link);

	int getSheetId();

	/** Keeps the path of the document. */
	void setDocument(app.doors.DoorsDocument doc);

	/** Same as matchesTarget. */
	default boolean matches(DocLink link) {
		return matchesTarget(link);
	}

	/** Same as getSourceName. */
	default String getDocName() {
		return getSourceName();
	}

	/** Same as getSourceName. */
	default String getSourceDocName() {
		return getSourceName();
	}

	/** Same as getSourceName. */
	default String getSourceDoc() {
		return getSourceName();
	}

	/** Same as getSourceName. */
	default String getDoorName() {
		return getSourceName();
	}

	/** Same as getSheetId. */
	default int getSheetIndex() {
		return getSheetId();
	}

	/** The index of the record that holds the linked object (see getRecordIndex). */
	default int getRecordId() {
		return getRecordIndex();
	}

	/** Same as getLinkKind. */
	@Override
	default int getType() {
		return getLinkKind();
	}

	/** Takes the link out and answers the command that puts it back (see getModel3). */
	default Edit release() {
		return getModel3();
	}

	/** Detaches the handler from the document. */
	default void release(app.doors.DoorsDocument doc, boolean flag) {
		detach(doc, flag);
	}

	/** What the linked source holds (set from the link's data type). */
	int getDataType();

	void setDataType(int type);

	/** The application the linked object belongs to (0 for a sheet). */
	int getSourceAppType();

	int getUpdateMode();

	void setUpdateMode(int mode);
}
