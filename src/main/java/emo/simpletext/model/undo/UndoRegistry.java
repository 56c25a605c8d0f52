/*
 * A single shared registry that hands out UndoManager instances and clears them by document or by
 * book flag. obtainUndoManager gives the word's existing UndoManager the flag built from its
 * owner's hash code, or else creates, flags and registers a new manager. clearBook visits only
 * registered managers, and clearDocumentUndo works from the document's undo listener.
 */
package emo.simpletext.model.undo;

import emo.doc.model.Document2;
import emo.doc.model.IUndoListener;
import emo.api.doc.model.IUndoManager;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;

import java.util.ArrayList;

/**
 * 文档撤消管理器。
 */
public class UndoRegistry {
	
	public static UndoRegistry instance = new UndoRegistry();
	private ArrayList<UndoManager> undoManagers = new ArrayList<UndoManager>();
	
	public UndoManager obtainUndoManager(STWord word){
		// When any link from word to owner is missing, a fresh manager with count 1 is returned,
		// without a flag and not registered.
		if( word == null || word.getDocument() == null || word.getDocument().getSysSheet() == null || word.getDocument().getSysSheet().getOwner() == null ){
			return new UndoManager(1);
		}
		else{
			IUndoManager undoManager = word.getUndoManager();		
			// The flag is the owner's hash code as an interned string in a one-element array;
			// clearBook compares against its first element.
			String[] flag = new String[]{String.valueOf(word.getDocument().getSysSheet().getOwner().hashCode()).intern()};
			// The existing manager gets the updated flag but is not added to undoManagers here.
			if(undoManager != null && undoManager instanceof UndoManager ){
				((UndoManager)undoManager).setBookSheetFlag(flag);
				return (UndoManager)undoManager;
			}
			else{
				UndoManager newUndoManager = new UndoManager(-1);
				newUndoManager.setBookSheetFlag(flag);
				undoManagers.add(newUndoManager);
				// The list is trimmed after each add and remove to keep its capacity at its size.
				undoManagers.trimToSize();
				return newUndoManager;
			}
		}
	}
	
	public void clearDocumentUndo(Document2 doc){
		IUndoListener listener = doc.getUndoListener();
		// Listeners of any other type are left alone; for an UndoManager, the active edit and all
		// recorded edits are cleared and the application is told to refresh.
		if(listener instanceof UndoManager){        	
			ContentTypeUtil.reset();
			UndoManager undoMgr = (UndoManager) listener;
			undoMgr.clearEdits();
			undoMgr.discardAllEdits();
			MainApp.getInstance().updateUndo(undoMgr);
		}
	}
	
	public void removeUndoManager(UndoManager manager){
		undoManagers.remove(manager);
		undoManagers.trimToSize();
	}

	public void clearBook(String bookSheetFlag) {
        // Each manager whose first flag entry equals bookSheetFlag is cleared the same way as in
        // clearDocumentUndo, minus the ContentTypeUtil reset.
        for(int i = 0, size = undoManagers.size(); i < size; i++){
        	UndoManager undoMgr = undoManagers.get(i);
        	if(undoMgr.getBookSheetFlag()[0].equals(bookSheetFlag)){
				undoMgr.clearEdits();
				undoMgr.discardAllEdits();
				MainApp.getInstance().updateUndo(undoMgr);
        	}
        }
	}
}
