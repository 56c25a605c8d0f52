/*
 * Records one undoable field change of two kinds: inserting or removing a run of sibling fields,
 * or replacing one field's flags or its short array. For a structural change, undo and redo
 * register or unregister each field and its descendants in the document's aux sheet at one row,
 * then unlink the run from, or relink it into, the sibling chain. Constructor choice decides which
 * kind applies.
 */
package emo.wp.funcs.field;

import emo.simpletext.model.edit.AbstractEdit;
import emo.simpletext.segment.TextSegment;
import emo.wp.model.AuxSheetUtil;

import java.util.Vector;

public class FieldUndoEdit extends AbstractEdit{
	private FieldHandler handler;
	private TextSegment[] fields;
	private TextSegment[][] children;
	private int row;
	private boolean isInsertField;
	private TextSegment parentField;
	private TextSegment preField;
	private TextSegment nextField;
	
	private boolean isChangeProtities;
	private long oldProtities;
	private long newProtities;
	private TextSegment field;
	
	private short[] oldOthers;
	private short[] newOthers;
	private boolean isChangeOthers;

	/**
	 * Property edit for the short array; newOthers stays null until undo reads the field's current
	 * array, so redo only restores values captured by an earlier undo.
	 */
	public FieldUndoEdit(TextSegment field, short[] oldOthers) {
		super();
		this.isChangeProtities = true;
		this.isChangeOthers = true;
		this.field = field;
		this.oldOthers = oldOthers;
	}

	public FieldUndoEdit(TextSegment field, long oldProtities, long newProtities) {
		super();
		this.isChangeProtities = true;
		this.field = field;
		this.oldProtities = oldProtities;
		this.newProtities = newProtities;
	}
	
	/**
	 * fields must be non-empty and hold consecutive siblings in order; the parent and the outer
	 * neighbours are read now, so they must be the ones around the run in its current state.
	 */
	public FieldUndoEdit(FieldHandler handler, TextSegment[] fields,
			int row, boolean isInsertField) {
		super();
		this.handler = handler;
		this.fields = fields;
		this.row = row;
		this.isInsertField = isInsertField;
		parentField = fields[0].getParent(handler.getDocument());
		preField = this.fields[0].getPrev(this.handler.getDocument());
		nextField = this.fields[fields.length - 1].getNext(this.handler.getDocument());
		initChildren();
	}
	
	// Unlinks the fields from the sibling chain or links them back in.
	private void buildChain(boolean undo) {
		// Unlinks when undoing an insertion or redoing a removal, otherwise links back; e.g. for
		// fields A,B between P and N, unlinking sets P.next=N and N.prev=P, linking sets P.next=A
		// and N.prev=B. Without a previous sibling the parent's first child is set instead.
		if (undo && isInsertField || !undo && !isInsertField) {
			if (preField != null) {
				preField.setNext(nextField);
			} else if (parentField != null) {
				parentField.setFirstChild(nextField);
			}
			
			if (nextField != null) {
				nextField.setPrev(preField);
			}
		} else {
			if (preField != null) {
				preField.setNext(fields[0]);
			} else if (parentField != null) {
				parentField.setFirstChild(fields[0]);
			}
			
			if (nextField != null) {
				nextField.setPrev(fields[fields.length - 1]);
			}
		}
	}
	
	private void initChildren() {
		Vector vector = new Vector();
		int len = fields.length;
		children = new TextSegment[len][];
		for (int i = 0; i < len; i++) {
			// Descendants are gathered at construction so they can be registered or unregistered
			// together with their top-level field; children[i] stays null when nothing was
			// collected.
			fields[i].collectDescendants(vector, handler.getDocument());
			
			if (vector.size() > 0) {
				children[i] = (TextSegment[]) vector.toArray(new TextSegment[1]);
			}
		}
	}
	
	private void passivate(TextSegment field) {
		// Clearing the aux-sheet entry at the field's index unregisters it; activate writes the
		// field itself back at the same row and index.
		AuxSheetUtil.updateField(handler.getDocument(), handler.getDocument().getAuxSheet(), row, field.getIndex(), null);
	}
	
	public void activate() {
		for (int i = 0; i < fields.length; i++) {
			activate(fields[i]);
			
			if (children != null && children[i] != null) {
				for (int j = 0; j < children[i].length; j++) {
					if (children[i][j] != null) {
						activate(children[i][j]);
					}
				}
			}
		}
	}
	
	public void activate(TextSegment field) {
		AuxSheetUtil.updateField(handler.getDocument(), handler.getDocument().getAuxSheet(), 
				 row, field.getIndex(), field);
	}

	public void dispose() {
		handler = null;
		fields = null;
		parentField = null;
		nextField = null;
		preField = null;
		oldOthers = null;
		newOthers = null;
	}

	public void passivate() {
		for (int i = 0; i < fields.length; i++) {
			passivate(fields[i]);
			
			if (children != null && children[i] != null) {
				for (int j = 0; j < children[i].length; j++) {
					if (children[i][j] != null) {
						passivate(children[i][j]);
					}
				}
			}
		}
	}

	@Override
	public boolean redo() {
		// Order matters: sheet entries change before the sibling chain is rebuilt, in both redo
		// and undo.
		if (!isChangeProtities) {
			if (isInsertField) {
				activate();
			} else {
				passivate();
			}
			
			buildChain(false);
		} else {
			if (isChangeOthers) {
				field.setOthers(newOthers);
			} else {
				field.setFlags(newProtities);
			}
		}

		return true;
	}

	@Override
	public boolean undo() {
		if (!isChangeProtities) {
			if (isInsertField) {
				passivate();
			} else {
				activate();
			}
			
			buildChain(true);
		} else {
			if (isChangeOthers) {
				newOthers = field.getOthers();
				field.setOthers(oldOthers);
			} else {
				field.setFlags(oldProtities);
			}
		}

		return true;
	}
	
	
}
