/*
 * Carries the details of one document edit to DocumentEvent listeners: the changed offset, a
 * length, a flags word that packs the change kind and the action bits, and optional extras such as
 * node infos, merge ranges, replaced paragraphs, editable objects and element cursors. One of four
 * constructors creates it, and setters fill the extras before it is fired. Many interface methods
 * are aliases that return the same fields. The field named endOffset holds a length, so
 * getEndOffset adds it to startOffset. Setters store the arrays they are given as they are, and
 * nothing here is synchronized.
 */
package emo.simpletext.model;

import emo.editor.control.EditableObject;
import app.table.model.MergeInfo;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.simpletext.layout.ContainerView2;

import java.util.HashMap;

public class ChangeEvent implements DocumentEvent {

	/**
	 * Stores i as the whole flags word and builds no cursors, so getCursors returns null for
	 * events made this way.
	 */
	public ChangeEvent(Document2 document, long startOffset, long endOffset, int i) {
		this.document = document;
		this.startOffset = startOffset;
		// The end argument is kept as a length, narrowed to int.
		this.endOffset = (int) endOffset;
		this.flags = i;
		this.type = 0;
	}

	public ChangeEvent(Document2 document, long startOffset, long endOffset, int duration, int action) {
		this.document = document;
		this.startOffset = startOffset;
		this.endOffset = (int) endOffset;
		// Duration and action are ORed together. getChangeType reads back the low 16 bits and
		// getActionFlags the higher bits, so a value with bits on both sides shows up in both.
		this.flags = duration | action;
		// Cursor paths to startOffset are captured from the element tree as it stands when the
		// event is made.
		this.cursors = ElementTreeUtil.buildPathArray(document, startOffset);
		this.type = 0;
	}
	
	public ChangeEvent(Document2 document, long startOffset, long endOffset, int duration, int action, EditableObject[] eo) {
		this.document = document;
		this.startOffset = startOffset;
		this.endOffset = (int) endOffset;
		this.flags = duration | action;
		this.cursors = ElementTreeUtil.buildPathArray(document, startOffset);
		this.type = 0;
		this.editables = eo;
	}

	public ChangeEvent(Document2 document, long startOffset, long endOffset, int duration, EditableObject[] editables2) {
		this.document = document;
		this.startOffset = startOffset;
		this.endOffset = (int) endOffset;
		this.flags = duration;
		this.type = 0;
		this.editables = editables2;
	}

	@Override
	public long getOffset() {
		return startOffset;
	}

	@Override
	public Object getAttribute(int type) {
		// The map is created lazily by the first setAttribute, so lookups before that return null.
		return attributes == null ? null : attributes.get(type);
	}

	public void setAttribute(int type, Object attr) {
		if (null == attributes) {
			attributes = new HashMap<Integer, Object>();
		}
		attributes.put(type, attr);
	}

	@Override
	public void setLength(long offset) {
		this.endOffset = (int) offset;
	}

	@Override
	public void addMergeInfo(MergeInfo mergeInfo) {
		// The array grows by one on each call and every earlier entry is copied; a third add
		// copies two entries and stores the new one at index 2.
		if (null == mergeInfos) {
			mergeInfos = new MergeInfo[1];
			mergeInfos[0] = mergeInfo;
		} else {
			MergeInfo[] result = new MergeInfo[mergeInfos.length + 1];
			System.arraycopy(mergeInfos, 0, result, 0, mergeInfos.length);
			result[mergeInfos.length] = mergeInfo;
			mergeInfos = result;
		}

	}

	@Override
	public void setView(ContainerView2 rowView) {
		this.view = rowView;
	}

	@Override
	public void addNodeInfo(NodeInfo nodeInfo) {
		// Files the info in one slot by its type code and overwrites any earlier info with that
		// code; codes other than the six listed are dropped.
		switch (nodeInfo.getType()) {
		case 101:
			this.type101 = nodeInfo;
			break;
		case 102:
			this.type102 = nodeInfo;
			break;
		case 103:
			this.type103 = nodeInfo;
			break;
		case 104:
			this.type104 = nodeInfo;
			break;
		case 105:
			this.type105 = nodeInfo;
			break;
		case 111:
			this.buildElement = nodeInfo;
			break;
		}

	}

	public void setType(short type) {
		this.type = type;
	}

	public void setDirFlag(boolean rtl) {
		this.dirFlag = (byte) (rtl ? 1 : 0);
	}

	public void setChildren(Paragraph[] chiles) {
		this.children = chiles;
	}

	public void setValues(Object[] old) {
		this.values = old;
	}

	/**
	 * Returns the combined value without storing it, so this.flags is unchanged.
	 */
	public int combineFlags(int flag) {
		int flags = this.flags | flag;
		return flags;
	}

	@Override
	public long getLength() {
		return endOffset;
	}

	public void setOffset(long offset) {
		this.startOffset = offset;
	}

	public void setFlagged(boolean flag) {
		this.flagged = flag;
	}

	@Override
	public int getChangeType() {
		// Keeps the low 16 bits, so flags 0x30002 give 2.
		int flags = this.flags & 0xffff;
		return flags;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getActionFlags() {
		// Clears the low 16 bits, so flags 0x30002 give 0x30000.
		return this.flags & ~ 0xffff;
	}

	@Override
	public Document2 getDocument() {
		return document;
	}

	@Override
	public NodeInfo getBuildElement() {
		return buildElement;
	}

	@Override
	public NodeInfo getDeleteColumnInfo() {
		return type104;
	}

	@Override
	public NodeInfo getAffectAreaInfo() {
		return type105;
	}

	@Override
	public NodeInfo getDeleteRowInfo() {
		return type102;
	}

	@Override
	public NodeInfo getInsertColumnInfo() {
		return type103;
	}

	@Override
	public MergeInfo[] getMergeInfos() {
		return this.mergeInfos;
	}

	@Override
	public Paragraph[] getChildren() {
		return this.children;
	}

	@Override
	public ElementCursor[] getCursors() {
		return cursors;
	}

	@Override
	public boolean isDirFlag() {
		return dirFlag == 1;
	}

	@Override
	public EditableObject[] getEditables() {
		return editables;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	@Deprecated
	public void reset() {
	}

	public boolean isFlagged() {
		return this.flagged;
	}
	
	// ---- DocumentEvent under the names its listeners use. The node infos kept by type: 111 the
	// built element, 101 the start, 102 the rows deleted, 103 the columns inserted, 104 the
	// columns deleted, 105 the area affected.

	@Override
	public NodeInfo getNodeInfo() {
		return buildElement;
	}

	@Override
	public NodeInfo getStartElement() {
		return type101;
	}

	@Override
	public NodeInfo getParentElement() {
		return type102;
	}

	@Override
	public NodeInfo getNextElement() {
		return type103;
	}

	@Override
	public NodeInfo getEndElement() {
		return type104;
	}

	@Override
	public NodeInfo getRootElement() {
		return type105;
	}

	@Override
	public void setElement(NodeInfo ele) {
		addNodeInfo(ele);
	}

	@Override
	public long getEndOffset() {
		// A startOffset of 40 with a stored length of 5 gives 45.
		return startOffset + endOffset;
	}

	@Override
	public EditableObject[] getComponents() {
		return editables;
	}

	@Override
	public void setSheet(ContainerView2 base) {
		setView(base);
	}

	@Override
	public MergeInfo[] getRanges() {
		return mergeInfos;
	}

	@Override
	public void setRange(MergeInfo range) {
		addMergeInfo(range);
	}

	@Override
	public Paragraph[] getElements() {
		return children;
	}

	/** The paragraphs the change removed or replaced, the same list as getElements. */
	public Paragraph[] getRemovedElements() {
		return children;
	}

	/** Adds the change of one element (old paragraph and the one that replaced it). */
	public void addElementChange(ElementChange change) {
		if (elementChanges == null) {
			elementChanges = new java.util.ArrayList<ElementChange>();
		}
		elementChanges.add(change);
	}

	@Override
	public ElementChange[] getElementChanges() {
		// Builds a fresh array on each call, or returns null when no change was ever added.
		return elementChanges == null ? null : elementChanges.toArray(new ElementChange[elementChanges.size()]);
	}

	@Override
	public ElementCursor[] getPaths() {
		return cursors;
	}

	/** Whether the change has been marked as carried out (setFlagged). */
	@Override
	public boolean isFinished() {
		return flagged;
	}

	/** The story of the changed offset (0 main text ... 5 text boxes, the top four bits). */
	@Override
	public int getIteratorType() {
		// The unsigned shift keeps a negative offset's top bits positive, so an offset with its
		// top bit set gives a value from 8 to 15.
		return (int) (startOffset >>> 60);
	}

	@Override
	public int getFlags() {
		return flags;
	}

	/** The action bits (above the low 16 bits of the change kind). */
	@Override
	public int getFlagBits() {
		return getActionFlags();
	}

	/** Marks the change as made (isFlagged, isFinished). */
	public void markChanged() {
		setFlagged(true);
	}

	/** Marks the change as carried out (isFinished). */
	public void finish() {
		setFlagged(true);
	}

	/** The changed offset (getOffset). */
	public long getStart() {
		return startOffset;
	}

	/** The length of the change (getLength); the constructors take it in their end place. */
	public long getEnd() {
		return endOffset;
	}

	/** The objects the change touched (getComponents). */
	public void setFormats(EditableObject[] objects) {
		this.editables = objects;
	}

	/** The view that the change was laid out in (setView). */
	public ContainerView2 getView() {
		return view;
	}

	private Document2			document;
	private long				startOffset;
	/**
	 * Holds the change length despite its name; setLength, getLength and getEnd all use it.
	 */
	private int					endOffset;
	private short				type;
	private int					flags;
	private NodeInfo			buildElement;
	private NodeInfo			type101;
	private NodeInfo			type102;
	private NodeInfo			type103;
	private NodeInfo			type104;
	private NodeInfo			type105;
	private int					count;
	private ContainerView2		view;
	private Object[]			values;
	private HashMap<Integer, Object>	attributes;
	private byte				dirFlag;
	private MergeInfo[]			mergeInfos;
	private Paragraph[]			children;
	/**
	 * Null unless the event was built by a constructor that takes both a duration and an action.
	 */
	private ElementCursor[]		cursors;
	private boolean				flagged;
	private EditableObject[]		editables;
	private java.util.List<ElementChange>	elementChanges;

	/** Same as setElements: the paragraphs the change is about. */
	public void setParagraphs(Paragraph[] paragraphs) {
		setChildren(paragraphs);
	}
}
