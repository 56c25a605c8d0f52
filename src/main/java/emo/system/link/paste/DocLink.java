package emo.system.link.paste;

import emo.doors.undo.Edit;

import java.util.Vector;

/**
 * 链接引用的抽象.
 * 
 */
public interface DocLink extends Link {

	Edit resolveModel(Object o);

	void setLabel(String s);

	boolean visit(LinkHandler handler);

	void setOwnerId(int i);

	void updateShapeId(int i, int j);

	void setFlags(short flags);

	int getCount();

	void setPendingIds(Vector<Integer> vector);

	boolean isReady();

	void resolve();

	void setRefId(int i);

	void setOrder(int i);

	/** Records the sub-entry of the link table that holds this link's value. */
	void setSubSlot(int slot);

	int getSubSlot();

	int getRefId();

	/**
	 * Name of the bound document, without going through refId.
	 */
	String getTargetName2();

	Vector<Integer> getPendingIds();

	/** The name of the document the link points at. */
	default String getDocName() {
		return getTargetName();
	}

	/** Same as getDocName. */
	default String getSourceName() {
		return getTargetName();
	}

	/** Same as getDocName. */
	default String getSourceDoc() {
		return getTargetName();
	}

	/** Same as getDocName. */
	default String getDoorName() {
		return getTargetName();
	}

	/** Same as getDocName. */
	default String getFilePath() {
		return getTargetName();
	}

	/** Same as getTarget. */
	default app.doors.DoorsDocument getDoor() {
		return getTarget();
	}

	/** Binds the link to the document (see bindTarget). */
	default void setDocument(app.doors.DoorsDocument doc) {
		bindTarget(doc);
	}

	/** The index of the record that holds the linked object. */
	default int getRecordId() {
		return getIndex();
	}

	/** Same as getRecordId. */
	default int getSheetId() {
		return getIndex();
	}

	/** Same as getRecordId. */
	default int getSheetIndex() {
		return getIndex();
	}

	/** The link's slot in table 79. */
	default int getLinkIndex() {
		return getSlot();
	}

	default void setLinkIndex(int index) {
		setSlot(index);
	}

	/** Same as getLinkIndex. */
	default int getLinkId() {
		return getSlot();
	}

	/** Same as getType. */
	default int getLinkKind() {
		return getLinkType();
	}

	default void setLinkKind(int kind) {
		setLinkType(kind);
	}

	/** The value a source link keeps in its table is the link itself. */
	default Object getValue() {
		return this;
	}

	/** Gives the link the state of the handler at its other end. */
	default boolean update(LinkHandler handler) {
		return visit(handler);
	}

	/** Binds the link to the handler and brings its targets up to date from it (see visit). */
	default void setLinkHandler(LinkHandler handler) {
		// choice: binding a handler is the visit that LinkBase.resolve does once it finds one
		visit(handler);
	}

	/** Binds the link to the document again and, when asked, takes the state of its handler. */
	default void reload(app.doors.DoorsDocument doc, boolean resolve) {
		if (doc != null) {
			bindTarget(doc);
		}
		if (resolve) {
			resolve();
		}
	}

	/** Same as reload. */
	default void refresh(app.doors.DoorsDocument doc, boolean resolve) {
		reload(doc, resolve);
	}

	/** Same as reload: the document the link lives in has changed. */
	default void notifyChanged(app.doors.DoorsDocument doc, boolean resolve) {
		reload(doc, resolve);
	}

	/** Detaches the link from the document it points at. */
	default void release() {
		app.doors.DoorsDocument target = getTarget();
		if (target != null) {
			detach(target, true);
		}
	}

	/** The table of the link record the link is kept in (see getId). */
	default int getEntryType() {
		return getId();
	}

	/** The slot of the link in that table (see getSlot). */
	default int getEntryId() {
		return getSlot();
	}

	/** What the link record keeps at that slot (see getValue). */
	default Object getEntryValue() {
		return getValue();
	}

	/** Whether the link still waits to be bound to its handler (see isReady). */
	default boolean isPending() {
		return !isReady();
	}

	/**
	 * The edit that removes the link: all its linked ids are taken out (see resolveModel, which
	 * drops the link once none remain).
	 */
	default Edit createRemoveEdit() {
		Vector<Integer> ids = getPendingIds();
		int[] all = new int[ids == null ? 0 : ids.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = ids.get(i).intValue();
		}
		return resolveModel(all);
	}

	/** Keeps the range of the source the link was made from. */
	void setSource(app.doors.CellRange range);

	/**
	 * Files the link under the record that holds its linked object and the id of the sheet it
	 * now lives in (the twin pass of PasteLink.copyLinks gives the id alone with setId).
	 */
	default void setRecordLocation(int recordId, int id) {
		setIndex(recordId);
		setId(id);
	}
}
