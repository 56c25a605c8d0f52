package app.wp.control;

import app.table.action.InputHandler;
import emo.simpletext.control.HandlerHolder;
import emo.simpletext.control.STWord;
import emo.wp.control.AttrLibrary;

/**
 * 视图切换
 */
public class TypeSwitchControl extends HandlerHolder {

	public TypeSwitchControl(STWord word) {
		super(word);
	}

	@Override
	public void setType(int id) {
		// Requesting the type already in use keeps the current handler. Any other id installs a
		// new AttrLibrary.
		if (currentHandler != null
				&& currentHandler.getType() == id) {
			return;
		}
		InputHandler handler = currentHandler != null
				&& currentHandler.getType() == id ?
				currentHandler : new AttrLibrary(word, id);
		setHandler(handler);
		currentHandler = handler;
	}

}
