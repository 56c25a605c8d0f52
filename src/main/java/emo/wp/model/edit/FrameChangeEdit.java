/*
 * Undo/redo record that re-announces a frame change over a document range after the base class
 * accepts the step. The fireOnUndo flag picks the direction that fires: undo when true, redo when
 * false. The other direction changes nothing beyond the base class.
 */
package emo.wp.model.edit;

import emo.doc.model.Document2;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.funcs.textFrame.TextFrameUtil;

public class FrameChangeEdit extends AbstractEdit{
private long startPos;
	
	private long endPos;
	
	private Document2 doc;
	
	private boolean fireOnUndo;
	
	public FrameChangeEdit(Document2 doc, long startPos, long endPos, boolean fireOnUndo) {
		this.doc = doc;
		this.startPos = startPos;
		this.endPos = endPos;
		this.fireOnUndo = fireOnUndo;
	}
	
	@Override
	public void die() {
		doc = null;
	}

	@Override
	public boolean redo() {
		if(!super.redo()) {
			return false;
		}
		if(!fireOnUndo) {
			TextFrameUtil.fireFrameChange(doc, startPos, endPos, true);
		}
		return true;
	}

	@Override
	public boolean undo() {
		if(!super.undo()) {
			return false;
		}
		if(fireOnUndo) {
			TextFrameUtil.fireFrameChange(doc, startPos, endPos, true);
		}
		return true;
	}
}
