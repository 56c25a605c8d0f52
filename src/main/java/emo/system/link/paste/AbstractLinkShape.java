package emo.system.link.paste;

import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.Disposable;

/**
 * Shared base for both ends of a link. It keeps the slot and index, and leaves most document
 * lifecycle hooks as no-ops.
 */
public abstract class AbstractLinkShape implements Disposable, DoorsObject, Link {
	protected transient DoorsDocument target;
	private transient int slot;
	private int index;
	/** Where the link's reference sits in the link cells of its sheet. */
	private int tableRow;
	private int tableColumn;
	private int linkType;

	@Override
	public void handleEvent(int i, Object... objects) {

	}

	@Override
	public void adjustAfterOpen(DoorsRecord document, int i, int i1) {
		// The third argument becomes the slot. Subclasses call this first, then rebind to the
		// opened document.
		slot = i1;
	}

	@Override
	public void adjustAfterSave(DoorsRecord document, int i, int i1) {

	}

	@Override
	public void adjustBeforeSave(DoorsRecord document, int i, int i1) {

	}

	@Override
	public void clear(DoorsRecord document, int i, int i1) {

	}

	@Override
	public DoorsObject clone(DoorsRecord document, int i, DoorsRecord document1, int i1, int i2) {
		return (DoorsObject) clone();
	}
	@Override
	public Object clone() {
		Object obj = null;
		try {
			// Returns a field copy only when RecordUtil allows it. Otherwise the same instance is
			// shared by the copy.
			// choice: the copy flag is the one set while sheets are copied (LinkOptions.setCopying), as PasteLinkRange.clone reads it
			if(LinkOptions.isCopying()){
				return super.clone();
			}
			return this;
		} catch (CloneNotSupportedException e) {}
		return obj;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void setSlot(int i) {
		slot = i;
	}

	@Override
	public byte[] getBytes(DoorsRecord document, int i) {
		return null;
	}

	@Override
	public abstract int getDoorsObjectType();

	@Override
	public int getInternalType() {
		// The internal type always mirrors the subclass's object type.
		return getDoorsObjectType();
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public int getSlot() {
		return slot;
	}

	@Override
	public void prepareMove(DoorsRecord document, int i, DoorsRecord document1, int i1, int i2, int i3) {

	}

	@Override
	public DoorsDocument getTarget() {
		return target;
	}

	@Override
	public int getTableRow() {
		return tableRow;
	}

	@Override
	public void setTableRow(int row) {
		tableRow = row;
	}

	@Override
	public int getTableColumn() {
		return tableColumn;
	}

	@Override
	public void setTableColumn(int column) {
		tableColumn = column;
	}

	@Override
	public int getLinkType() {
		return linkType;
	}

	@Override
	public void setLinkType(int type) {
		linkType = type;
	}

	/** How the link refreshes from its source; 0 until a mode is chosen. */
	private int updateMode;

	public int getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(int updateMode) {
		this.updateMode = updateMode;
	}

	/** The id the link is filed under in the link table (see Link.getId). */
	private int id;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}
}
