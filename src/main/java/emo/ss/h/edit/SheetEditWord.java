/*
 * Text editor for a spreadsheet cell: it creates a SheetWordUI on first use and intercepts key
 * presses so that Enter, forward delete, backspace and several Ctrl shortcuts act on the active
 * sheet view or the application instead of only the text. Keys that no case consumes fall through
 * to STWord.onKeyDown at the end.
 */
package emo.ss.h.edit;

import android.content.Context;
import android.view.KeyEvent;

import emo.doc.model.Document2;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextUI;
import emo.ss.embed.SheetView;
import emo.ss.c.keys.KeyHandler;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.RecordUtil;

/**
 * 表格中的内置WORD编辑对象
 */
public class SheetEditWord extends STWord
{

	public SheetEditWord(Context context, Document2 doc, int datatype) 
	{
		super(context, doc, datatype);

	}

	@Override
	public TextUI getUI()
	{
		// Created once and cached in the inherited wordUI field, so later calls return the same
		// controller.
		if (wordUI == null)
		{
			wordUI = new SheetWordUI();
		}
		return wordUI;
	}
	
	/**
	 * 处理按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// 以下是表格快捷键功能
		if (RecordUtil.isCtrlPressed(event) && mIsDone)
		{
			// Reached with Ctrl held while mIsDone is set; every key then goes to the base
			// handler, so the Ctrl cases below run only while mIsDone is false.
			return super.onKeyDown(keyCode, event);
		}
		
		// The Enter, forward delete and backspace cases use this view to forward the key and to
		// repaint.
		SheetView  tableView = MainApp.getInstance().getActiveTable();
		
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_ENTER:
			// Enter is handed to the sheet's key handler with the enter flag raised only for that
			// call; the flag is cleared again before the key is reported as consumed.
			tableView.setEnterKeyEvent(true);
			KeyHandler.dispatchKey(tableView, 66);
			tableView.setEnterKeyEvent(false);
			return true;
			
		case KeyEvent.KEYCODE_FORWARD_DEL:
			if (isDeleteChar()) {
				long mark = getCaret().getMark();
				long dot = getCaret().getDotOffset();
				// Normalises the selection so start is not after end whichever way it was made;
				// e.g. mark 8 and dot 3 give start 3 and end 8, and both ends are then snapped to
				// valid offsets.
				long start = Math.min(mark, dot);
				long end = Math.max(mark, dot);
				
				long s = ContentTypeUtil.validOffset(this, start,
						start);
				long e = ContentTypeUtil.validOffset(this, s,
						end);
				
				// An empty selection deletes the single character after the mark by replacing
				// [mark, mark+1] with an empty string; a real selection is deleted as a whole and
				// the sheet view repainted.
				if (s == e) {
					if (isDeleteChar()) {
						mark = getCaret().getMark();
						AttrApplier.replaceText("", this, true, true, mark, mark+1);
					}
				} else {
					ControlUtil.deleteWord(this);
					tableView.refreshView();
				}
			}
			// This case breaks rather than returning, so after any deletion the key is still
			// passed to STWord.onKeyDown.
			break;
			
		case KeyEvent.KEYCODE_DEL://删除
			if (isDeleteChar()) {
				ControlUtil.deleteWord(this);
				tableView.refreshView();
			}
			// Backspace is reported as consumed even when isDeleteChar is false and nothing was
			// deleted.
			return true;
			
		case KeyEvent.KEYCODE_A:
			if(RecordUtil.isCtrlPressed(event))
			{
				this.getActionManager().editSelectAll(this);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_C:
			if(RecordUtil.isCtrlPressed(event))
			{
				this.getActionManager().editCopy(this);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_V:
			if(RecordUtil.isCtrlPressed(event))
			{
				this.getActionManager().editPaste(this, 0);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_X:
			if(RecordUtil.isCtrlPressed(event))
			{
				this.getActionManager().editCut(this);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_F:
			if(RecordUtil.isCtrlPressed(event))
			{
				// Ctrl+F and Ctrl+S trigger application actions by id, while Ctrl+Y and Ctrl+Z go
				// to the application pane's action handler.
				YozoApplication.getInstance().performActionFromApplication(598, false);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_S:
			if(RecordUtil.isCtrlPressed(event))
			{
				YozoApplication.getInstance().performActionFromApplication(153, false);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_Y:
			if(RecordUtil.isCtrlPressed(event))
			{
				MainApp.getInstance().getApplicationPane().actionEvent(35, null);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_Z:
			if(RecordUtil.isCtrlPressed(event))
			{
				MainApp.getInstance().getApplicationPane().actionEvent(34, null);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
