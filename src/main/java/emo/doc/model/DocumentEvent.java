package emo.doc.model;

import app.table.model.MergeInfo;
import emo.editor.control.EditableObject;
import emo.simpletext.layout.ContainerView2;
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



	/** Length of the changed part. */
	long getLength();

	/** The kind of iteration the listeners use over the changed part. */
	int getIteratorType();

	int getFlags();

	int getFlagBits();

	NodeInfo getNodeInfo();

	/** The objects that the change touched. */
	default EditableObject[] getChangedObjects() {
		return getComponents();
	}

	/** The objects that the change touched. */
	default EditableObject[] getObjects() {
		return getComponents();
	}

	/** The kind of the change (see getType). */
	default int getChangeType() {
		return getType();
	}
}
