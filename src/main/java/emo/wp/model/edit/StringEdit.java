/*
 * Replaces text in place: redo writes newText over offset characters at start, and undo writes
 * oldText over newText's length. For example, offset=3, oldText "abc" and newText "wxyz" swap 3
 * characters for 4 and back.
 */
package emo.wp.model.edit;

import emo.doc.model.Document2;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.WPDocument;

public class StringEdit extends AbstractEdit {
	private Document2 doc;
	private long start;
	private long offset;
	private String oldText;
	private String newText;

	public StringEdit(Document2 doc, long start, long offset, String oldText, String newText) {
		this.doc = doc;
		this.start = start;
		this.offset = offset;
		this.oldText = oldText;
		this.newText = newText;
	}

	@Override
	public void die() {
		doc = null;
		oldText = null;
		newText = null;
	}

	@Override
	public boolean redo() {
		super.redo();
		((WPDocument) doc).replaceInPlace(start, offset, newText, false);
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		((WPDocument) doc).replaceInPlace(start, newText.length(), oldText, false);
		return true;
	}
}
