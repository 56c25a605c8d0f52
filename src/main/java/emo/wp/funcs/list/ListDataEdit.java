/*
 * Packs eight small list-related undo steps into one class. Each constructor fixes an edit kind in
 * editType and fills only the fields that kind needs, and redo and undo branch on that kind.
 * Several fields are reused with different meanings per kind, and parent is cast to the class that
 * kind expects. For the change and full-update kinds, changeType decides which direction renumbers
 * the list. The other direction then only sets the handler's isUndoChange flag.
 */
package emo.wp.funcs.list;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import app.shape.edit.CellChange;
import emo.simpletext.control.STWord;
import emo.simpletext.model.edit.AbstractEdit;
import app.wp.control.TextObject;

import java.util.ArrayList;

public class ListDataEdit extends AbstractEdit {
	
	/**
	 * Edit kinds stored in editType, one per constructor.
	 */
	private static final byte EDIT_REMOVE = 0;
	
	private static final byte EDIT_SETTING = 1;
	
	private static final byte EDIT_CHANGE = 2;
	
	private static final byte EDIT_LINKSTYLE = 3;
	
	private static final byte EDIT_ALL_UPDATE = 4;
	
	private static final byte EDIT_UNDOFLAG = 5;
	
	private static final byte EDIT_SOLIDOBJ = 6;
	
	private static final byte EDIT_TEXTOBJ = 7;
	
	/**
	 * Values for changeType: the matching direction does the work and the opposite one only sets
	 * isUndoChange to true.
	 */
	public static final byte UNDO = 1;
	
	public static final byte REDO = 2;
	
	/**
	 * Its class depends on the kind: ListHandler, Document2 for link styles, EditableObject for
	 * solid objects, or TextObject for text objects.
	 */
	private Object parent;
	
	/**
	 * Setting number for the setting kind, or the link style type for the link-style kind; -1 when
	 * unused.
	 */
	private int intValue = -1;
	
	private int oldLinkIndex;
	
	private byte level;
	
	private int newLinkIndex;
	
	private byte editType;
	
	private byte changeType;
	
	/**
	 * Reused: isSelectElement for remove and change, isContinue for full update, and isPara for
	 * text objects.
	 */
	private boolean changeFlag;
	
	private ArrayList<Integer> listIndex;
	
	private long[] range;
	
	/**
	 * Holds isAutoLevelText for change edits and isSameList for full updates; either way it is
	 * passed as the last renumbering argument.
	 */
	private boolean isFire;
	
	private CellChange mediator;
	
	/**
	 * With isSelectElement true, redo sets listIndex as the remove index and undo clears it; with
	 * false the two swap.
	 */
	public ListDataEdit(ListHandler listHandler, ArrayList<Integer> listIndex, boolean isSelectElement) {
		this.editType = EDIT_REMOVE;
		this.parent = listHandler;
		this.listIndex = listIndex;
		this.changeFlag = isSelectElement;
	}

	public ListDataEdit(CellChange mediator, EditableObject parent) {
		this.editType = EDIT_SOLIDOBJ;
		this.parent = parent;
		this.mediator = mediator;
	}
	
	/**
	 * Redo does nothing here; undo resets to null the bullet, number or outline setting chosen by
	 * num.
	 */
	public ListDataEdit(ListHandler listHandler, int num) {
		this.editType = EDIT_SETTING;
		this.parent = listHandler;
		this.intValue = num;
	}
	
	public ListDataEdit(ListHandler listHandler, ArrayList<Integer> listIndex, byte type, boolean isSameList, boolean isContinue) {
		this.editType = EDIT_ALL_UPDATE;
		this.parent = listHandler;
		this.listIndex = listIndex;
		this.changeType = type;
		this.isFire = isSameList;
		this.changeFlag = isContinue;
	}
	
	/**
	 * Flag-only kind: the direction matching type clears isUndoChange and the opposite one sets
	 * it.
	 */
	public ListDataEdit(ListHandler listHandler, byte type) {
		this.editType = EDIT_UNDOFLAG;
		this.parent = listHandler;
		this.changeType = type;
	}
	
	public ListDataEdit(ListHandler listHandler, long[] range, ArrayList<Integer> listIndex, byte type, boolean isAutoLevelText, boolean isSelectElement) {
		this.editType = EDIT_CHANGE;
		this.parent = listHandler;
		this.listIndex = listIndex;
		this.range = range;
		this.changeType = type;
		this.isFire = isAutoLevelText;
		this.changeFlag = isSelectElement;
	}

	/**
	 * Redo writes newLinkIndex and undo writes oldLinkIndex for the same type and level.
	 */
	public ListDataEdit(Document2 doc, int type, int oldLinkIndex, byte level, int newLinkIndex) {
		this.editType = EDIT_LINKSTYLE;
		this.parent = doc;
		this.intValue = type;
		this.oldLinkIndex = oldLinkIndex;
		this.level = level;
		this.newLinkIndex = newLinkIndex;
	}

	public ListDataEdit(TextObject textObj, boolean isPara, byte type) {
		this.editType = EDIT_TEXTOBJ;
		this.parent = textObj;
		this.changeFlag = isPara;
		this.changeType = type;
	}
	
	/**
	 * After die, the ListHandler kinds would fail on a null parent, while the kinds that test
	 * parent with instanceof do nothing.
	 */
	public void die() {
		parent = null;
		listIndex = null;
		mediator = null;
		range = null;
	}

	public boolean redo() {
		if(editType == EDIT_REMOVE) {
			if(listIndex != null)
				((ListHandler)parent).setRemoveIndex(changeFlag ? listIndex : null);
		} else if(editType == EDIT_SETTING) {
			return true;
		} else if(editType == EDIT_CHANGE) {
			// Example: built with REDO, redo renumbers listIndex over range and clears
			// isUndoChange when changeFlag is set, while undo only sets it; built with UNDO, the
			// two directions trade.
			if(changeType == REDO) {
				if (listIndex != null)
					((ListHandler) parent).updateBNSequence(listIndex, false, range, isFire);
				if (changeFlag)
					((ListHandler)parent).isUndoChange = false;
			} else if(changeType == UNDO) {
				if (changeFlag)
					((ListHandler)parent).isUndoChange = true;
			}
		} else if(editType == EDIT_UNDOFLAG) {
			if(changeType == REDO) {
				((ListHandler)parent).isUndoChange = false;
			} else if(changeType == UNDO) {
				((ListHandler)parent).isUndoChange = true;
			}
		} else if(editType == EDIT_LINKSTYLE) {
			if(parent != null && parent instanceof Document2)
				BNUtility.addLinkStyle((Document2)parent, intValue, newLinkIndex, level);
		} else if(editType == EDIT_ALL_UPDATE) {
			if(changeType == REDO) {
				if (listIndex != null)
					((ListHandler) parent).adjustAllBNSequence(listIndex, isFire);
				if (changeFlag)
					((ListHandler)parent).isUndoChange = false;
			} else if(changeType == UNDO) {
				if (changeFlag)
					((ListHandler)parent).isUndoChange = true;
			}
		} else if(editType == EDIT_SOLIDOBJ) {
			// Reselects the text object's span: beginEdit opens the object, then setDot(endOffset)
			// and moveDot(startOffset) select from end back to start; an offset of -1 skips this.
			if(parent != null && mediator != null && parent instanceof EditableObject) {
				SolidObjectEditor solid = ((EditableObject)parent).getSolidEditor();
				if(solid instanceof TextObject) {
					TextObject textObject = (TextObject)solid;
					long startOffset = textObject.getStartOffset();
					long endOffset = textObject.getEndOffset();
					if(startOffset != -1 && endOffset != -1) {
						STWord eWord = textObject.getEWord();							
						mediator.getView().beginEdit((EditableObject)parent);
						EditorControl textCursor = eWord.getCaret();
						textCursor.setDot(endOffset);
						textCursor.moveDot(startOffset);
					}
				}
			}
		} else if(editType == EDIT_TEXTOBJ) {
			if(parent != null && parent instanceof TextObject) {
				// Only a REDO-typed edit acts here, setting the remove flag to changeFlag.
				if(changeType == REDO)
					((TextObject)parent).setRemoveFlag(changeFlag);
			}
		}
		return true;
	}

	public boolean undo() {
		if(editType == EDIT_REMOVE) {
			if(listIndex != null)
				((ListHandler)parent).setRemoveIndex(changeFlag ? null : listIndex);
		} else if(editType == EDIT_SETTING) {
			// Values other than 1, 2 and 3, including the default -1, change nothing.
			if(intValue == 1) {
				((ListHandler)parent).setBulletSetting(null);
			} else if(intValue == 2) {
				((ListHandler)parent).setNumberSetting(null);
			} else if(intValue == 3) {
				((ListHandler)parent).setOutlineSetting(null);
			}
		} else if(editType == EDIT_CHANGE) {
			if(changeType == UNDO) {
				if (listIndex != null)
					((ListHandler) parent).updateBNSequence(listIndex, false, range, isFire);
				if (changeFlag)
					((ListHandler)parent).isUndoChange = false;
			} else if(changeType == REDO) {
				if (changeFlag)
					((ListHandler)parent).isUndoChange = true;
			}
		} else if(editType == EDIT_UNDOFLAG) {
			if(changeType == UNDO) {
				((ListHandler)parent).isUndoChange = false;
			} else if(changeType == REDO) {
				((ListHandler)parent).isUndoChange = true;
			}
		} else if(editType == EDIT_LINKSTYLE) {
			if(parent != null && parent instanceof Document2)
				BNUtility.addLinkStyle((Document2)parent, intValue, oldLinkIndex, level);
		} else if(editType == EDIT_ALL_UPDATE) {
			if(changeType == UNDO) {
				if (listIndex != null)
					((ListHandler) parent).adjustAllBNSequence(listIndex, isFire);
				if (changeFlag)
					((ListHandler)parent).isUndoChange = false;
			} else if(changeType == REDO) {
				if (changeFlag)
					((ListHandler)parent).isUndoChange = true;
			}
		} else if(editType == EDIT_TEXTOBJ) {
			if(parent != null && parent instanceof TextObject) {
				// Only an UNDO-typed edit acts here, setting the negation of changeFlag.
				if(changeType == UNDO)
					((TextObject)parent).setRemoveFlag(!changeFlag);
			}
		}
		return true;
	}

}
