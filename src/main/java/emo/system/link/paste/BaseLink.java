package emo.system.link.paste;

import app.doors.CellRange;
import emo.doc.model.Document2;
import emo.doors.undo.Edit;
import emo.simpletext.control.STWord;

/**
 * A cell link whose source is a range of a text document: the subclass names the range, its
 * content and the edits that take the link out of and put it back into the link table (column
 * 80 of the document's aux sheet). The document is found by the link's file name and sheet
 * index, as PasteLinkUtil.getWord finds it.
 */
public abstract class BaseLink extends CellLink {

	/** Handles a command sent to the link: 0 sets the shape id, 1 drops the document, 3 redraws. */
	public abstract void handleCommand(int cmd, Object... param);

	/** The linked content, as it is pasted. */
	public abstract Object getContent();

	/** The edit that takes the link out of the link table; undoing it puts the link back. */
	public abstract Edit createUndoEdit();

	/** The edit that puts the link into the link table again. */
	public abstract Edit createRedoEdit();

	/** Selects the linked range in its document. */
	public abstract void applyToDocument();

	/** The cells the link reads from, when its source is a sheet. */
	public abstract CellRange getParentObject();

	@Override
	public void handleEvent(int i, Object... objects) {
		handleCommand(i, objects);
	}

	@Override
	public CellRange getRange() {
		return getParentObject();
	}

	@Override
	public Object getData() {
		return getContent();
	}

	@Override
	public Edit createEdit() {
		return createRedoEdit();
	}

	@Override
	public Edit createRemoveEdit() {
		return createUndoEdit();
	}

	@Override
	public void selectRange() {
		applyToDocument();
	}

	/** The kind of a text range link is fixed by getLinkType; it is stored as the link's kind. */
	@Override
	public void refreshState() {
		setLinkType(getLinkType());
	}

	/** The name of the document that holds the linked range. */
	public String getLinkFile() {
		return getDocumentName();
	}

	/** The sheet index of the linked range in its document. */
	public int getLinkSheet() {
		return getSheetId();
	}

	/** The sheet that owns the link: the one that holds the linked range. */
	public int getOwnerSheetIndex() {
		return getSheetId();
	}

	/** The link's slot in column 80, as the callers name it. */
	public void setLinkId(int id) {
		setLinkIndex(id);
	}

	public void setRecordId(int id) {
		setLinkIndex(id);
	}

	public void setLinkKind(int kind) {
		setLinkType(kind);
	}

	/** The text document of the linked range, or null when it is not open. */
	public Document2 getDocument() {
		STWord word = PasteLinkUtil.getWord(getLinkFile(), getLinkSheet());
		return word != null ? word.getDocument() : null;
	}
}
