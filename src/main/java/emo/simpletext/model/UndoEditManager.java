/*
 * Records editor changes as compound undo entries on top of UndoManager, routing each incoming
 * edit to one of three sinks. During undo or redo replay, edits are killed. Between
 * startCollectEdit and endCollectEdit they go to a stack of nested collection edits. Otherwise
 * they join activeEdit, which a fireUndo* call ends, names and pushes onto the history.
 * Consecutive typing at adjacent offsets is merged into the top history entry, tracked by
 * insertFlag, lastInsertOffset and lastContentlength, and process state is a bit mask in falgs.
 */
package emo.simpletext.model;

import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.UndoManager;
import emo.doc.model.Document2;
import emo.doc.model.UniteableEdit;
import emo.resource.label.CommandLabels;

import java.util.ArrayList;

public class UndoEditManager extends UndoManager implements emo.doc.model.UndoManager {
 
	private static final long serialVersionUID = -6029343924678891026L;
	
	/**
	 * Quote after which the typed text starts in a typing name; NAME_TAIL marks a name already cut
	 * to 40 characters.
	 */
	private static final char NAME_MARK = '\"';
	private static final char NAME_TAIL = '\u2026';
	
	/**
	 * 1 when the last recorded entry was typing that an adjacent insert may merge into; 0 after
	 * any other recording, undo, redo or editBreak.
	 */
	protected int insertFlag;
	
	private int lastContentlength;
	private long lastInsertOffset = -1;	
	
	/**
	 * Stack of open collection edits, with deep as its depth; incoming edits go to list.get(deep -
	 * 1).
	 */
	private ArrayList<CompoundEdit> list = new ArrayList<CompoundEdit>();	
	private int deep;
	/** 撤销的当前编辑  **/
	protected CompoundEdit activeEdit;
			
	public UndoEditManager() {};

	public UndoEditManager(int capacity) {
		super(capacity);
	}

	public UndoEditManager(int capacity, int increment) {
		super(capacity, increment);
	}
		
	public final static int undoredoProcess = 1;
	public final static int autoshapeProcess = 2;
		
	private int falgs;
	
	/**编辑合并*/
	private CompoundEdit compoundDoubleEdits(CompoundEdit a, Edit b) {
		boolean bInstanceofAstable = b instanceof CompoundEdit;
		CompoundEdit edit = null;
		if (bInstanceofAstable && b instanceof UniteableEdit && a instanceof UniteableEdit) {
			if(((UniteableEdit) b).uniteEdit((UniteableEdit) a)) {
				edit = (CompoundEdit) b;
			}
		}
		if(edit == null && bInstanceofAstable) {
			edit = (CompoundEdit) b;
			edit.reset();
			a.end();
			edit.addEdit(a);
			edit.end();
		}
		return edit;
	}
	/**编辑合并后对命令文本名称的处理*/
	private void compoundEditName(Edit edit, String name) {
		// A CLEAR label or a name ending in NAME_TAIL is left unchanged. Otherwise the text after
		// the first quote, minus the last character, gets the new text appended: old abc plus d
		// gives TYPING + abcd + quote, while 38 old characters plus 5 new are cut to 40 and end
		// with NAME_TAIL.
		String editName = edit.getPresentationName();
		if(editName != null && name != null) {
			if(!editName.equals(CommandLabels.CLEAR)) {
				char ch = editName.charAt(editName.length() - 1);
				if(ch == NAME_TAIL) {
					return;
				}
				editName = editName.substring(editName.indexOf(NAME_MARK) + 1, editName.length() - 1);
			}else {
				return;
			}
			if(editName.length() < 41) {
				name = editName.concat(name);
				if(name.length() > 40) {
					name = name.substring(0, 40) + "\u2026";					
					name = CommandLabels.TYPING.concat(name);											
				}else {
					name = CommandLabels.TYPING+ name + "\"";					
				}
				edit.setPresentationName(name);
			}
		}
	}
			
		
	/**
	 * Single point where finished edits enter the inherited history.
	 */
	protected boolean addActiveEdit(CompoundEdit edit) {
		return this.addEdit(edit);
	}

	/**
	 * 用来捕获编辑状态时的编辑操作产生的Edit，加入到编辑组
	 */
	@Override
	public void addUndoableEdit(ElementEvent e) {
		if(e == null) {
			return;
		}		
		Edit edit = e.getPayload();
		if(edit == null) {
			return;
		}
		// Edits raised while history is replayed are killed, so replay records nothing new.
		if(getFlag(undoredoProcess)) {
			edit.die();
			return;
		}
		if(getFlag(autoshapeProcess)) {
			CompoundEdit temp = null;
			// Without a collection entry at deep - 1, the edit is killed instead of stored.
			if(list != null && deep > 0 && deep -1 < list.size()) {
				temp = list.get(deep - 1);
			}
			if (temp != null) {
				temp.addEdit(edit);
			} else {
				edit.die();
			}
			return;
		}
		// Outside a collection, edits are kept only while activeEdit is open.
		if(activeEdit == null || !activeEdit.isInProgress()) {
			edit.die();			
		}else {
			activeEdit.addEdit(edit);
		}
	}
 	
	/**
	 * 检查编辑组内编辑是否有效，无效则销毁
	 * @return 是否有编辑项
	 */
	protected boolean checkActiveEdit() {
		// An empty or missing active edit is killed and all collection nesting is dropped; false
		// tells the caller to record nothing.
		if(activeEdit == null || activeEdit.isEmpty()) {
			if(activeEdit != null) {
				activeEdit.die();
			}
			activeEdit = null;
			deep = 0;
			list.clear();
			return false;
		}
		return true;
	}
	
	/**
	 * 清除当前编辑，编辑组销毁后，再清除引用
	 */
	@Override
	public void clearActiveEdit() {
		if(activeEdit != null) {
			activeEdit.die();
			activeEdit = null;
		}
	}

	public void clearUndo(Document2 doc, String key, int value) {
		
	}

	@Override
	public boolean compoundRedo(int value) {
		// The undo-redo bit is set around the inherited call so that replayed edits are killed,
		// and insertFlag is cleared so the next typing starts a new entry.
		setFlag(undoredoProcess, true);
		insertFlag = 0;
		boolean flag = super.compoundRedo(value);
		setFlag(undoredoProcess, false);
		return flag;
	}

	@Override
	public boolean compoundUndo(int value) {
		setFlag(undoredoProcess, true);
		insertFlag = 0;
		boolean flag = super.compoundUndo(value);
		setFlag(undoredoProcess, false);
		return flag;
	}
	
	/**
	 * 删除当前编辑
	 */
	@Override
	public void deleteActiveEdit() {
		// Drops the reference without die(), unlike clearActiveEdit.
		if (activeEdit != null) {
			activeEdit = null;
		}
	}

	public void discardAllEditsInCertainBook(String book) {
		
	}

	public void discardAllEditsInCertainSheet(String book, int value) {
		
	}

	/**
	 * 编辑中断时调用
	 */
	@Override
	public void editBreak() {
		insertFlag = 0;
	}

	@Deprecated
	public CompoundEdit endCollectEdit() {
		return endCollectEdit(autoshapeProcess);
	}

	@Override
	public CompoundEdit endCollectEdit(int process) {
		// Every process is treated as autoshapeProcess. Two starts give deep 2; the first end
		// returns the inner list[1], and the second returns list[0] and clears the bit. An extra
		// end returns a new empty edit.
		if(process != autoshapeProcess) {
			process = autoshapeProcess;
		}
		CompoundEdit temp = null;
		if(process == autoshapeProcess) {
			deep--;
			if(deep < 0) {
				deep = 0;
				temp = new CompoundEdit();
			}else {
				if(deep == 0) {
					setFlag(process, false);
				}
				if(deep < list.size() && deep >= 0) {
					temp = list.remove(deep);
				}else {
					temp = new CompoundEdit();
				}
			}
		}else {
			if(deep == 0) {
				setFlag(process, false);
			}	
			if(deep < list.size() && deep >= 0) {
				temp = list.remove(deep);
			}else {
				temp = new CompoundEdit();
			}
		}
		temp.end();
		 
		return temp;
	}
	
	/**
	 * 根据命令文本名称来结束当前编辑
	 */
	@Override
	public void fireUndoActionName(String presentationName) {
		if(!checkActiveEdit()) {
			insertFlag = 0;
			deep = 0;
			list.clear();
			// 若插入记录为空，则不进行撤消记录
			return ;
		}
		activeEdit.end();
		activeEdit.setPresentationName(presentationName);
		this.addActiveEdit(activeEdit);
		activeEdit = null;
		insertFlag = 0;
	}

	@Override
	public void fireUndoActionName(String content, String name, long offset, boolean merge) {		
		if(!checkActiveEdit()) {
			insertFlag = 0;
			deep = 0;
			list.clear();
			// 若插入记录为空，则不进行撤消记录
			return ;
		}
		
		CompoundEdit edit = activeEdit;
		StringBuilder strbuild = null;
		boolean b = false;
		// Names over 40 characters are cut, and b makes the new name end with NAME_TAIL instead of
		// a closing quote.
		if(name.length() > 40) {
			name = name.substring(0, 40);
			b = true;
		}
		// 连续输入时与上一个编辑合并
		if(insertFlag == 1 && !merge && lastInsertOffset + lastContentlength == offset) {
			
			// Reached only when the last entry was typing, merge is false and offset equals
			// lastInsertOffset + lastContentlength: typing ab at 10, then inserting at 12,
			// qualifies.
			Edit temp = editToBeUndone();
			
			CompoundEdit united = temp != null ? compoundDoubleEdits(edit, temp) : null;
			
			if (united != null) {
				compoundEditName(united, name);
				// The top entry is removed and indexOfNextAdd realigned, so the united edit pushed
				// below replaces it instead of appearing twice.
				this.edits.remove(edits.size() - 1);
				this.indexOfNextAdd = edits.size();
				edit = united;
			} else {
				activeEdit.setPresentationName(name);
			}
		}else {
			if(b) {
				strbuild = new StringBuilder();
				strbuild.append(CommandLabels.TYPING.concat(name));
				strbuild.append('\u2026');
			}else {
				strbuild = new StringBuilder();
				strbuild.append(CommandLabels.TYPING.concat(name));
				strbuild.append('\"');
			}

			name = strbuild.toString();		
			activeEdit.setPresentationName(name);
		}
		edit.end();
		this.addActiveEdit(edit);
		activeEdit = null;
		// Saved for the next call's adjacency test; null content turns merging off for that call.
		lastInsertOffset = offset;
		if(content != null) {
			lastContentlength = content.length();
			insertFlag = 1;
		}else {
			insertFlag = 0;
		}
	}

	@Override
	public void fireUndoEdit(CompoundEdit edit, String name) {
		// Records a ready compound edit the way fireUndoActionName records activeEdit, but kills
		// it during replay.
		if(getFlag(undoredoProcess)) {
			edit.die();
			return ;
		}
		activeEdit = edit;
		
		if(!checkActiveEdit()) {
			insertFlag = 0;
			deep = 0;
			list.clear();
			return ;
		}
		activeEdit.end();
		activeEdit.setPresentationName(name);
		this.addActiveEdit(activeEdit);
		activeEdit = null;
		insertFlag = 0;
	}
	

	@Override
	final public Edit getActiveUndoEdit() {
		return activeEdit;
	}

	@Override
	public boolean getFlag(int process) {
		// True when bit 1 << process is set: undoredoProcess uses bit 1 and autoshapeProcess uses
		// bit 2.
		return falgs == (falgs | 1 << process);
	}
	
	public Edit getUndoList(int index) {
		// Only entries below indexOfNextAdd are reachable, matching getUndoListSize.
		if(index >= getIndexOfNextAdd() || index >= edits.size()) {
			 throw new ArrayIndexOutOfBoundsException(index + " >= " + indexOfNextAdd + "or" + edits.size());
		}
		return (Edit) UndoEditManager.this.edits.get(index);
	}
	
	public int getUndoListSize() {
		return getIndexOfNextAdd();
	}

	/**
	 * 为不空的当前编辑进行销毁
	 */
	@Override
	public void initActiveEdit(CompoundEdit edit) {
		// Kills any previous active edit and discards open collection edits before adopting the
		// new one.
		if(activeEdit != null) {
			activeEdit.die();				
		}
		activeEdit = edit;
		deep = 0;
		list.clear();	
	}

	@Override
	public boolean redo() {
		setFlag(undoredoProcess, true);
		insertFlag = 0;
		boolean flag = super.redo();
		setFlag(undoredoProcess, false);
		return flag;
	}

	public void removeUndoableEditUpdate() {
		if(!checkActiveEdit()) {
			insertFlag = 0;
			deep = 0;
			list.clear();
			// 若插入记录为空，则不进行撤消记录
			return ;
		}
		// The collected changes are ended and undone, then dropped without entering the history.
		activeEdit.end();
		activeEdit.undo();
		activeEdit = null;
		insertFlag = 0;
	}

	public void setFlag(int process, boolean b) {
		falgs = b ? (falgs | 1 << process) : falgs & ~(1 << process);
	}

	@Deprecated
	public void startCollectEdit() {
		startCollectEdit(autoshapeProcess);
	}

	@Override
	public void startCollectEdit(int process) {
		// Any process maps to autoshapeProcess: each call pushes a fresh collection edit and sets
		// its bit until endCollectEdit brings deep back to 0.
		if(process != autoshapeProcess) {
			process = autoshapeProcess;
		}
		if(process == autoshapeProcess) {
			deep++;
		}
		if(deep > 0) {
			list.add(new CompoundEdit());
		}
		setFlag(process, true);	
	}

	@Override
	public boolean undo() {
		setFlag(undoredoProcess, true);
		insertFlag = 0;
		boolean flag = super.undo();
		setFlag(undoredoProcess, false);
		return flag;
	}
}
