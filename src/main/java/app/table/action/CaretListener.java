package app.table.action;

import emo.simpletext.control.WordSource;

import java.util.EventListener;

/**
 * Listener notified when caret or selection state changes.
 */
public interface CaretListener extends EventListener {
	
	/**
	 *  Invoke when the view's state(e.g. selection, insert pos) has changed.
	 */
	public void caretUpdate(WordSource source);
}
