package emo.system.link.paste;

import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.Disposable;

/**
 * Persisted pointer to a shape in a named document.
 */
public class CellRef implements Disposable, DoorsObject {
	private int shapeId;
	private String name;
	private int kind;
	private int index;
	private transient DoorsDocument target;

	/**
	 * A value of -1 in each field means unset.
	 */
	public CellRef() {
		shapeId = -1;
		kind = -1;
		index = -1;
	}

	public CellRef(String name, int shapeId, int kind, int index) {
		this.name = name;
		this.shapeId = shapeId;
		this.kind = kind;
		this.index = index;
		// The target may be null when no document of that name is loaded.
		target = PasteLinkUtil.loadDoor(name, false);
	}

	public String getName() {
		if (target != null) {
			return name = target.getDocName();
		} else {
			return name;
		}
	}

	/**
	 * Returns true only when the id actually changed.
	 */
	public boolean setShapeIdIfChanged(int i) {
		if (i == shapeId) {
			return false;
		}
		shapeId = i;
		return true;
	}

	public boolean renameIfMatches(String oldName, String newName) {
		if (name != null && name.equals(oldName)) {
			name = newName;
			return true;
		}
		return false;
	}

	@Override
	public void adjustAfterOpen(DoorsRecord document, int i, int i1) {
		// An empty name means the reference points at its own document, so both the name and the
		// target are taken from the opened document.
		if (name == null || name.equals("")) {
			if (document != null && document.getDocument() != null) {
				name = document.getDocument().getDocName();
				target = document.getDocument();
			}
		}
	}

	@Override
	public void adjustAfterSave(DoorsRecord document, int i, int i1) {
		// Restores the name blanked by adjustBeforeSave, leaving the target as it is.
		if (name == null || name.equals("")) {
			if (document != null && document.getDocument() != null) {
				name = document.getDocument().getDocName();
			}
		}
	}

	@Override
	public void adjustBeforeSave(DoorsRecord document, int i, int i1) {
		// Saves the name as "" when it equals the saving document. For example, a reference to "A"
		// saved inside "A" is written as "" and read back as "A".
		if (target != null) {
			name = target.getDocName();
		}
		if (document != null && document.getDocument() != null) {
			if (document.getDocument().getDocName().equals(name)) {
				name = "";
			}
		}
	}

	public int getShapeId() {
		return shapeId;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** Points the reference at the sheet with the given index (kept in the shapeId slot). */
	// choice: as in PasteLink's new CellRef(path, sheet, 80, sheetId), the sheet index sits in the shapeId slot
	public void setSheetIndex(int sheetIndex) {
		this.shapeId = sheetIndex;
	}

	/** Sets the id of the referenced sheet (kept in the index slot, as PasteLink builds it). */
	public void setSheetId(int sheetId) {
		this.index = sheetId;
	}

	public int getKind() {
		return kind;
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
		// Builds a new instance, so the target is resolved again by name.
		return new CellRef(name, shapeId, kind, index);
	}

	public int getIndex() {
		return index;
	}

	/** The index of the record the reference points into (see getIndex). */
	public int getRecordIndex() {
		return index;
	}

	@Override
	public void dispose() {
		// Only drops the document binding; the name and ids stay.
		target = null;
	}

	@Override
	public byte[] getBytes(DoorsRecord document, int i) {
		return null;
	}

	@Override
	public int getDoorsObjectType() {
		return 2031616;
	}

	@Override
	public int getInternalType() {
		return 2031616;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	@Override
	public void prepareMove(DoorsRecord document, int i, DoorsRecord document1, int i1, int i2, int i3) {

	}

	/** The table (row) of the record the referenced link is kept in: its kind, 79 or 80. */
	public int getRow() {
		return getKind();
	}
}
