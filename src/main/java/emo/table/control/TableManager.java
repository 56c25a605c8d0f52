/*
 * Holds one editor's table helpers and creates each of the controller, the control handler and the
 * table action on first request. dispose releases the helpers it holds and clears every field.
 */
package emo.table.control;

import app.table.state.TableActionManager;
import app.table.state.TableCellEditor;
import app.table.state.TableEditorHost;
import app.table.state.TextEditHandler;
import emo.simpletext.control.STWord;

/**
 * TableManager 负责管理表格状态、表格控制助手和对话框助手。
 */
public class TableManager implements TableEditorHost {
	// 应用类。
	protected STWord word;
	
	// 表格控制状态。
	protected TableHandleController ftState;
	
	protected TableControlHandler ftControlUtilityHandler; 
	
	protected DialogUtilityHandler ftDialogUtilityHandler; 
	
	private TableControl tableAction;
	
	/**
	 * 构造方法
	 */
	public TableManager(STWord word){
		this.word = word;
	}
	
	/**
	 * 释放 TableManager 对象占用的资源。
	 */
	@Override
	public void dispose(){
		// The helpers are released in turn and set to null, so a later getter call builds a new
		// instance.
		word = null;
		if(ftControlUtilityHandler != null){
			ftControlUtilityHandler.release();
			ftControlUtilityHandler = null;
		}
		if(ftDialogUtilityHandler != null){
			ftDialogUtilityHandler.release();
			ftDialogUtilityHandler = null;
		}
		if(ftState != null){
			ftState.release();
			ftState = null;
		}
		if(tableAction != null){
			tableAction = null;
		}
	}
	
	/**
	 * Creates the controller on first call; getFTState2 returns the field without creating it, so
	 * it gives null before that call or after dispose.
	 */
	public TableCellEditor getFTState() {
		if(ftState == null){
			ftState = new TableHandleController(word);
		}
		return ftState;
	}
	
	public TableCellEditor getFTState2() {
		return ftState;
	}
	
	@Override
	public TextEditHandler getFtControlUtilityHandler() {
		if(ftControlUtilityHandler == null){
			ftControlUtilityHandler = new TableControlHandler();
		}
		return ftControlUtilityHandler;
	}

	@Override
	public TableActionManager getTableActionManager() {
		if(tableAction == null){
			tableAction = new TableControl();
		}
		return tableAction;
	}
	
}
