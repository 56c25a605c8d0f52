/*
 * Takes undoable edits as ElementEvents, answers int-keyed flag queries, and receives undo action
 * names in two overloads.
 */
package emo.doc.model;

import emo.simpletext.model.ElementEvent;

import java.util.EventListener;

public interface IUndoListener extends EventListener{
	
	public boolean getFlag(int key);
	
	public void addUndoableEdit(ElementEvent e);
	
	
	
	public void fireUndoActionName(String presentationName,String undoPresentationName,long length,boolean isTemplet);

	void fireUndoActionName(String undoPresentationName);
	
	
	

}
