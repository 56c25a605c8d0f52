/*
 * Captures a proxy record of the elements between two offsets when it is built. Undo inserts that
 * record back at startOffset using attrIndex. Redo captures the elements now in the range, merges
 * them into the kept record and then removes the range. Both redo and undo return false without
 * touching the document when the inherited step returns false.
 */
package emo.simpletext.model.undo;

import emo.doc.model.Document2;
import emo.doors.undo.PasteResult;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.ProxyDocument;
import emo.simpletext.model.STDocument;

/**
 * 某一范围
 */
public class ProxyRangeEdit extends PasteResult {

	/**
	 * 属性链表代理句柄
	 */
	private ProxyDocument.ProxyRecord proxyHandle;
	/*
	 * 要删除节所在的文档
	 */
	private Document2 document;
	/*
	 * 要删除节的开始
	 */
	private long startOffset;
	/*
	 * 配合style字符的恢复
	 */
	private int attrIndex;

	/**
	 * Only the start offset is kept; the end survives through the length of the captured record,
	 * which redo reads.
	 */
	public ProxyRangeEdit(Document2 document, long startOffset, long endOffset) {
		this.document = document;
		this.startOffset = startOffset;

        //保存属性链表信息
        proxyHandle = ((STDocument) document).getProxyDocument().getRangeElements(document, startOffset, endOffset);
	}

    /**
     * 删除此范围
     * @param offs 起始偏移
     * @param endOff 结束偏移
     */
	private void removeRange(final long offs, final long endOff){
		try{
			document.writeLock();
			// The removal, bidi update and remove event all happen under one write lock, in that
			// order.
			ChangeEvent changes = new ChangeEvent(document, offs, endOff, 2, 0);
			
			ParagraphEditor.INSTANCE.applyEdit(offs, endOff, changes);
			document.getBidiStrategy().afterRemove(document, offs, endOff, true);
		
			((STDocument)document).fireRemoveUpdate(changes);
		} finally{
			document.writeUnlock();
		}
	}

	/**
	 * Passed to insertElements on undo; it is 0 unless set.
	 */
	public void setAttrIndex(int attrIndex) {
		this.attrIndex = attrIndex;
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
		if(!super.redo()) return false;
		
		// Read before the merge, so the range removed is as long as the record was before this
		// redo.
		final long endOffset = proxyHandle.getLength();
		
		ProxyDocument.ProxyRecord newHandler = 
			((STDocument) document).getProxyDocument().getRangeElements(document, startOffset, endOffset);
		
		// mergeFrom folds the freshly captured record into the kept handle, so a single handle is
		// carried through repeated redo and undo cycles.
		proxyHandle.mergeFrom( newHandler );
		removeRange(startOffset, endOffset);
		return true;
	}

	@Override
	public boolean undo() {
		if(!super.undo()) return false;
		
        ( (STDocument) document).getProxyDocument().insertElements(document, startOffset, proxyHandle, attrIndex);
        return true;
	}

}
