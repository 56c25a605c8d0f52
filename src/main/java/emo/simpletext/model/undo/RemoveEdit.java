package emo.simpletext.model.undo;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doors.undo.PasteResult;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.ProxyDocument;
import emo.simpletext.model.STDocument;

/**
 * 删除范围: undo of a removal in a simple-text document. The removed elements are handed over
 * after the removal (setRemovedElements); undo puts them back at the start offset and redo removes
 * the range again.
 */
public class RemoveEdit extends PasteResult {

	private Document2 document;

	private long startOffset;

	private long length;

	/** The removed elements, reinserted on undo. */
	private ProxyDocument.ProxyRecord removed;

	public RemoveEdit(Document2 document, long startOffset, long length, Object[] objs, Object[] outArgs) {
		this.document = document;
		this.startOffset = startOffset;
		this.length = length;
	}

	/** Keeps the elements that the removal took out of the document. */
	public void setRemovedElements(Paragraph[] elements) {
		removed = new ProxyDocument.ProxyRecord();
		removed.setElements(elements);
		removed.setLength(length);
	}

	@Override
	public void die() {
		if (removed != null) {
			removed.clear();
			removed = null;
		}
		document = null;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (removed != null) {
			// insertElements clears the record, so redo captures the range again before removing.
			((STDocument) document).getProxyDocument().insertElements(document, startOffset, removed, 0);
			removed = null;
		}
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		removed = ((STDocument) document).getProxyDocument().getRangeElements(document, startOffset, length);
		try {
			document.writeLock();
			ChangeEvent changes = new ChangeEvent(document, startOffset, length, 2, 0);
			document.getIterator(startOffset).removeSection(startOffset, length);
			ParagraphEditor.INSTANCE.applyEdit(startOffset, length, changes);
			document.getBidiStrategy().afterRemove(document, startOffset, length, true);
			((STDocument) document).fireRemoveUpdate(changes);
		} finally {
			document.writeUnlock();
		}
		return true;
	}
}
