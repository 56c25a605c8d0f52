/*
 * Adds to UndoEditManager ways of clearing undo history: locally when nothing is recorded, and
 * otherwise through UndoRegistry for a whole document or for every manager sharing a book flag.
 */
package emo.simpletext.model.undo;

import emo.doc.model.Document2;
import emo.simpletext.model.UndoEditManager;

public class UndoManager extends UndoEditManager {
	
	public UndoManager(int count){
		super(1, count);
	}
	
	/**
	 * Empties the active edit's own list before dropping it, so its children are released as well.
	 */
	public void clearEdits() {
		if(activeEdit != null){
			if(activeEdit.getEdits() != null) activeEdit.getEdits().clear();	
			activeEdit = null;
		}		
	}
	
	/**
	 * 没有编辑时只清理当前编辑，否则清理整个文档的撤消记录
	 */
	public void clearIfEmpty(Document2 doc) {
		// With no recorded edits only the active edit is cleared; otherwise the registry clears
		// the undo history of the whole document.
		if(getEdits().size() == 0)
			clearEdits();
		else UndoRegistry.instance.clearDocumentUndo(doc);
	}
	
	/**
	 * unregister current undoManager from the registry
	 */
	public void unregister(){
		UndoRegistry.instance.removeUndoManager(this);
	}

	@Override
	public void clearUndo(Document2 doc, String id, int attrsID) {
		// id and attrsID are not used; only the document matters.
		clearIfEmpty(doc);
	}

	@Override
    public void discardAllEdits() {
		super.discardAllEdits();
	}
	
	@Override
    public void discardAllEditsInCertainBook(String bookSheetFlag) {
		// Delegates to the registry, which clears every registered manager whose flag matches.
		UndoRegistry.instance.clearBook(bookSheetFlag);		
    }
}
