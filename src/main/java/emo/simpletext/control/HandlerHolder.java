/*
 * Keeps the single input handler installed for a word and swaps it by type. setType keeps the
 * current handler when its type already matches; otherwise it builds a ViewState for the word and
 * passes it to setHandler. setHandler uninstalls the old handler, records its type in lastType,
 * then installs the new one. Installing a type 25 handler raises a flag that consumeChange reports
 * once. dispose releases every held handler and drops the word.
 */
package emo.simpletext.control;

import app.table.action.InputHandler;

public class HandlerHolder {

	protected InputHandler currentHandler;
	
	protected InputHandler pendingHandler;
	
	protected InputHandler defaultHandler;

	/**
	 * Type of the handler most recently uninstalled; it is written only in setHandler.
	 */
	protected int lastType;
	
	protected boolean typeChanged;

	protected STWord word;

	public HandlerHolder(STWord word){
		this.word = word;
	}

	public int getLastType(){
		return lastType;
	}
	
	/**
	 * 设置一个操作类型，当前操作对象类型不同时创建一个新实例并安装。
	 */
	public void setType(int type){
		InputHandler lastEditor = this.currentHandler;
		// Returning here avoids an uninstall and reinstall when the requested type is already
		// active.
		if(lastEditor != null && lastEditor.getType() == type) {
			return;
		}
		lastEditor = this.currentHandler;
		if(lastEditor != null && lastEditor.getType() == type){
			lastEditor = this.currentHandler;
		}else {
			lastEditor = new ViewState(word, type);
		}
		setHandler(lastEditor);
		this.currentHandler = lastEditor ;
	}
	/**
	 * 卸载当前的操作对象，并设置和安装新的操作对象。
	 */
	public void setHandler(InputHandler h){
		InputHandler lastEditor = this.currentHandler ;
		if(lastEditor != null){
			// The type is read before uninstall, so lastType always describes the handler being
			// replaced.
			lastType = lastEditor.getType();
			this.currentHandler.uninstall();
		}
		// A null argument only uninstalls the current handler; the field is left pointing at it.
		if(h != null){
			this.currentHandler = h;

			if(h != null && h.getType() == 25)
				typeChanged = true;

			this.currentHandler.install();
		}
	}
	/**
	 * Reads and clears the flag in one step, so each type 25 install is reported to one caller
	 * only.
	 */
	public boolean consumeChange(){
		boolean tChanged = typeChanged;
		typeChanged = false;
		return tChanged;
	}
	public InputHandler getHandler(){
		return this.currentHandler;
	}
	public void dispose(){
		word = null;
		if(currentHandler != null){
			this.currentHandler.dispose();
			this.currentHandler = null;
		}
		if(pendingHandler != null){
			this.pendingHandler.dispose();
			this.pendingHandler = null;
		}
		if(defaultHandler != null){
			this.defaultHandler.dispose();
			this.defaultHandler = null;
		}
	}
}
