/*
 * Undo removes textLength characters at startOffset and redo reinserts them from a proxy record.
 * removeText captures that record from the range just before removing it, all under the write
 * lock. init sets the inherited done and alive flags, so a new edit starts in the done state.
 * flagged and inverted are only stored and returned; inverted starts from the merged argument of
 * init.
 */
package emo.simpletext.model.undo;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.ProxyDocument;
import emo.simpletext.model.STDocument;
import emo.system.ErrorLog;

public class RemoveTextEdit extends PasteResult {

	private long startOffset;
	private long textLength;
	private ProxyDocument.ProxyRecord proxyHandle;

	private Document2 document;
	private int styleId;
	private boolean inverted;

	RemoveTextEdit(Document2 document) {
		this.document = document;
	}

	/**
	 * Creates an edit with merged false; the length comes from the removed string, so "abc" gives
	 * 3.
	 */
	public static RemoveTextEdit create(Document2 document, long startOffset, String removedContent, AttributeSet2 addAttr, int curStyleId) {
		final RemoveTextEdit removeEdit = new RemoveTextEdit(document);
		return removeEdit.init(document, startOffset, removedContent, addAttr, curStyleId, false);
	}

	private void removeText(final long offs, final long length){
		try{
			document.writeLock();
			ChangeEvent changes = new ChangeEvent(document, offs, length, 2, 0);

            //保存属性链表信息
            proxyHandle = ((STDocument) document).getProxyDocument().getRangeElements(document, offs, length);

			ParagraphEditor.INSTANCE.applyEdit(offs, length, changes);
			document.getBidiStrategy().afterRemove(document, offs, length, true);
			((STDocument)document).fireRemoveUpdate(changes);
		} finally{
			document.writeUnlock();
		}
	}

	RemoveTextEdit init(Document2 document, long startOffset, String removedContent, AttributeSet2 addAttr, int curStyleId, boolean merged) {
		// Inherited state: the edit starts as already done and alive.
		hasBeenDone = true;
		alive = true;
		this.startOffset = startOffset;
		this.textLength = removedContent.length();
		this.document = document;
		this.styleId = curStyleId;
		this.inverted = merged;
		return this;
	}

	/** Whether the insertion this edit stands for was flagged by its change event. */
	private boolean flagged;

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	@Override
	public boolean addEdit(Edit anEdit) {
		// Adding an edit to itself is logged and refused instead of being passed to the
		// superclass.
		if (anEdit == this) {
			ErrorLog.logException(new Exception("Edit cann't add itself"));
			return false;
		}
		return super.addEdit(anEdit);
	}

	@Override
	public void die() {
		if(proxyHandle != null){
			proxyHandle.clear();
			proxyHandle = null;
		}
		document = null;
	}

	@Override
	public boolean redo() {
		super.redo();
       	// styleId goes to insertElements as its index argument.
       	document.getProxyDocument().insertElements(document, startOffset, proxyHandle, styleId);
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		removeText(startOffset, textLength);
		return true;
	}

}
