/*
 * Gives a listener that reacts to nothing: focus, caret, offset, text, area, enable and dispose
 * calls do nothing, the three offset queries return -1, and spacing and height return 0. A holder
 * of it gets these fixed answers, and none of the methods reads its document or word argument.
 */
package emo.simpletext.control;

import app.table.action.Disposable;
import emo.doc.model.Document2;

public class EmptyControlListener implements Disposable {

	public long getStartOffset(Document2 document) {
		return -1;
	}

	public void onFocus(STWord word) {
	}

	public void onCaretMove(STWord word, int keyCode, boolean extend) {
	}

	public void onOffsetChange(STWord word, long caret) {
	}

	public void onTextInsert(STWord word, String text, boolean reset) {
	}

	public void onAreaChange(WordLayoutContext manager, boolean changed) {
	}

	public long getEndOffset(Document2 doc) {
		return -1;
	}

	public long getMaxOffset(Document2 document) {
		return -1;
	}

	public float getSpacing(Document2 document) {
		return 0;
	}

	@Override
	public void dispose() {
	}

	public float getHeight(Document2 document) {
		return 0;
	}

	/** Enables or disables the handler's control index (0 the lock state, 1 the text view) for word; nothing here. */
	public void setEnabled(STWord word, int index, boolean enabled) {
	}

}
