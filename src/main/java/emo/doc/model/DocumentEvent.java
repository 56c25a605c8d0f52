package emo.doc.model;

import app.table.model.MergeInfo;
import emo.editor.control.EditableObject;
import emo.simpletext.layout.ContainerView2;
import emo.simpletext.model.ElementChange;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.NodeInfo;

/**
 * Offsets here are long, like the offsets taken by Document2, while counts and attribute keys are
 * int.
 */
public interface DocumentEvent {

	NodeInfo getEndElement();

	void setElement(NodeInfo ele);
	
	Object getAttribute(int i);

	long getEndOffset();

	long getOffset();
	
	int getType();
		
	NodeInfo getStartElement();

	int getCount();


	Document2 getDocument();

	void setOffset(long offset);

	NodeInfo getRootElement();

	NodeInfo getNextElement();

	NodeInfo getParentElement();

	EditableObject[] getComponents();

	void setSheet(ContainerView2 base);


	MergeInfo[] getRanges();

	void setRange(MergeInfo range);

	Paragraph[] getElements();

	ElementCursor[] getPaths();

	boolean isFinished();

	/** The paragraphs the change removed or replaced. */
	Paragraph[] getRemovedElements();

	/** The element changes the change carries, oldest first; null when it carries none. */
	ElementChange[] getElementChanges();

	/** The latest element change of the change, or null. */
	default ElementChange getElementChange() {
		ElementChange[] changes = getElementChanges();
		return changes == null || changes.length == 0 ? null : changes[changes.length - 1];
	}



	/** Length of the changed part. */
	long getLength();

	/** The kind of iteration the listeners use over the changed part. */
	int getIteratorType();

	int getFlags();

	int getFlagBits();

	NodeInfo getNodeInfo();

	/** The kind of the change (ChangeEvent: the low 16 bits of the flags, 1 insert, 2 remove, 4 change, ...); this default only hands on to getType. */
	default int getChangeType() {
		return getType();
	}

	// ---- The same change as its builders fill it in (ChangeEvent).

	/** Sets the length of the changed part. */
	void setLength(long length);

	void addMergeInfo(MergeInfo mergeInfo);

	/** The view that the change is laid out in. */
	void setView(ContainerView2 view);

	/** The view that the change was laid out in, or that raised it (setView, setSheet). */
	ContainerView2 getView();

	/** Keeps the node info under its type (101 to 105, 111 for the built element). */
	void addNodeInfo(NodeInfo nodeInfo);

	/** The action bits above the low 16 bits of the change kind. */
	int getActionFlags();

	NodeInfo getBuildElement();

	NodeInfo getDeleteColumnInfo();

	NodeInfo getAffectAreaInfo();

	NodeInfo getDeleteRowInfo();

	NodeInfo getInsertColumnInfo();

	MergeInfo[] getMergeInfos();

	Paragraph[] getChildren();

	ElementCursor[] getCursors();

	/** Whether the change runs right to left. */
	boolean isDirFlag();

	EditableObject[] getEditables();

	/** Adds a table change (rows, cells or a whole table) to the change (see addMergeInfo). */
	default void addChange(MergeInfo change) {
		addMergeInfo(change);
	}

	default void addTableChange(MergeInfo change) {
		addMergeInfo(change);
	}

	/** The table changes that the change carries (see getMergeInfos). */
	default MergeInfo[] getTableChanges() {
		return getMergeInfos();
	}

	// The change of each story, by the kind of its node info (see ChangeEvent.addNodeInfo): 111
	// the main text, 102 the headers, 103 the footers, 104 the footnotes, 105 the endnotes.

	default NodeInfo getParagraphChange() {
		return getBuildElement();
	}

	default NodeInfo getHeaderChange() {
		return getDeleteRowInfo();
	}

	default NodeInfo getFooterChange() {
		return getInsertColumnInfo();
	}

	default NodeInfo getFootNoteChange() {
		return getDeleteColumnInfo();
	}

	default NodeInfo getEndNoteChange() {
		return getAffectAreaInfo();
	}

	/** The length of the change (from getOffset), as getLength. */
	default long b() {
		return getLength();
	}
}
