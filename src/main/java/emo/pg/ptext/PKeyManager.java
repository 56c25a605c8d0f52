/*
 * Key manager that caches one TextKeyAction per KeyStroke, creating it on first request and
 * reusing it afterwards. The host-aware newAction builds a PAction from the key code and
 * modifiers.
 */
package emo.pg.ptext;

import com.javax.swing.KeyStroke;

import app.table.action.EditorHost;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextKeyAction;
import app.wp.control.WpKeyManager;

import java.util.Hashtable;

/**
 *
 * 主要是为演示模式专设的动作控制管理
 */
public final class PKeyManager extends WpKeyManager{
	
	private Hashtable keyActionMap;
	
	private Hashtable getKeyActionMap(){
		if (keyActionMap == null){
			keyActionMap = new Hashtable();
		}
		return keyActionMap;
	}

	public TextKeyAction getAction(KeyStroke keyStroke, STWord word) {
		
		TextKeyAction action = (TextKeyAction)getKeyActionMap().get(keyStroke);
		// A null from createAction is not cached, so that stroke is tried again on the next call.
		if(action == null){
			action = createAction(keyStroke, word);
			if(action != null){
				getKeyActionMap().put(keyStroke, action);
			}
		}
		return action;
	}

	/**
	 * 演示模式下仅处理预定的事件
	 */
	public TextKeyAction newAction(int keyCode, int modifiers) {
		return null;
	}

	@Override
	public TextKeyAction newAction(int keyCode, int modifiers,EditorHost host) {
		return new PAction(keyCode, modifiers);
	}

}
