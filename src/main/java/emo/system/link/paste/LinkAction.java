package emo.system.link.paste;

import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.undo.Edit;

/**
 * A link that acts on an object of another document (a shape, a chart ...): it keeps the name of
 * that document, the sheet and the kind of the object and its slot in the sheet's link column, and
 * gives the handler side of a link its undo and redo commands.
 */
public abstract class LinkAction extends AbstractLinkNode {

	/** Name (path) of the document that holds the object. */
	private String document;
	private int sheetId;
	private int objectType;
	/** Slot of the link in column 80 of the sheet's edit record. */
	private int recordIndex;
	private int linkIndex;
	/** What the linked source holds; see ShapeLink.getLinkDataType. */
	private int dataType;
	/** The application the object belongs to (0 for a sheet). */
	private int sourceAppType;

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	/** Keeps the path of the document. */
	public void setDocument(DoorsDocument doc) {
		this.document = doc == null ? null : doc.getFilePath();
	}

	public int getSheetId() {
		return sheetId;
	}

	public void setSheetId(int sheetId) {
		this.sheetId = sheetId;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	@Override
	public int getRecordIndex() {
		return recordIndex;
	}

	public void setRecordIndex(int recordIndex) {
		this.recordIndex = recordIndex;
	}

	public int getLinkIndex() {
		return linkIndex;
	}

	public void setLinkIndex(int linkIndex) {
		this.linkIndex = linkIndex;
	}

	/** The document the object lives in. */
	public String getSourceName() {
		return document;
	}

	public int getLinkKind() {
		return getKind();
	}

	/** Makes the document of the object the active one, opening it when needed. */
	@Override
	public void activate() {
		DoorsDocument doc = PasteLinkUtil.loadDoor(document, false);
		if (doc != null) {
			DocumentRegistry.setActive(doc);
		}
	}

	/** True when the link was made by this action. */
	public abstract boolean matchesTarget(DocLink link);

	/** The linked value. */
	public abstract Object getValue();

	/** Takes the link out and answers the command that puts it back. */
	public abstract Edit createUndoCommand();

	/** Goes to the linked object. */
	public abstract void execute();

	/** Puts the link in and answers the command that takes it out again. */
	public abstract Edit createRedoCommand();

	/** The range the link reads from, when it reads one. */
	public abstract CellRange getSource();

	/** The name shown for the link. */
	public abstract String getDisplayName();

	public abstract int getKind();

	// The LinkHandler members, joined to the ones above.

	@Override
	public boolean accept(DocLink link) {
		return matchesTarget(link);
	}

	@Override
	public Object getPayload() {
		return getValue();
	}

	@Override
	public void refresh() {
		execute();
	}

	@Override
	public Edit getModel3() {
		return createUndoCommand();
	}

	@Override
	public Edit getModel() {
		return createRedoCommand();
	}

	@Override
	public CellRange getView() {
		return getSource();
	}

	@Override
	public int getRefId() {
		return linkIndex;
	}

	@Override
	public String getLabel() {
		return getDisplayName();
	}

	/** The kind of object the link acts on (see getObjectType); 11 for a shape. */
	@Override
	public int getType() {
		return getObjectType();
	}

	@Override
	public int getDataType() {
		return dataType;
	}

	@Override
	public void setDataType(int type) {
		this.dataType = type;
	}

	@Override
	public int getSourceAppType() {
		return sourceAppType;
	}

	public void setSourceAppType(int type) {
		this.sourceAppType = type;
	}
}
