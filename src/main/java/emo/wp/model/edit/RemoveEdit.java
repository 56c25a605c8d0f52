/*
 * Keeps a range whose undo removes it and whose redo reinserts the elements that undo captured.
 * removeRange removes under the write lock, handles list items first and, when canJoinParagraphs
 * agrees, carries the attributes of the paragraph after the range onto the joined paragraph. Redo
 * reinserts the captured ProxyRecord and fires structure and insert updates.
 */
package emo.wp.model.edit;

import emo.book.model.SheetObject;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.ProxyDocument.ProxyRecord;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

/**
 * 默认删除编辑内部会做模态操作，检查:1.列表;2.段落属性;<br/>
 */
public class RemoveEdit extends UndoEdit {
	private Document2 doc;
	private long start;
	private long length;
	private ProxyRecord proxy;

	public RemoveEdit(Document2 doc, long start, long length, Object[] objs, Object[] outArgs) {
		this.doc = doc;
		this.start = start;
		this.length = length;
	}

	private void removeRange(long offset, long len) {
		// The list handler's undo flag is held false during removal and restored in finally only
		// when it was true, since otherwise it already has its old value.
		boolean listUndoValue = false;
		ListHandler listhandler = FUtilities.existHandler(5, doc) ? (ListHandler) doc.getHandler(5) : null;
		try {
			doc.writeLock();
			ChangeEvent ce = new ChangeEvent(doc, offset, len, 2, 0);
			
			if (listhandler != null) {
				listUndoValue = listhandler.getListUndoFlag();
				listhandler.setListUndoFlag(false);
				listhandler.remove(offset, len);
			}
			

			int tra = -1;
			short[] otr = null;

			boolean joinPa = canJoinParagraphs(offset, len, ce);
			if (joinPa) {
				// The paragraph after the range supplies the attribute id and a clone of its other
				// attributes; both are set on the paragraph at offset once the removal has joined
				// them.
				Paragraph pa = doc.getParagraph(offset + len);
				if (pa != null) {
					tra = pa.getAttrsID();
					doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435469, tra,
							doc.getSysSheet().getSheetIndex()); // choice: the reference add that TextObjectKit makes with replaceInt
					if (pa.getOtherAttr() != null) {
						otr = pa.getOtherAttr().clone();
					}
				}
			}

			proxy = ((WPDocument) doc).getProxyDocument().getRangeElements(doc, offset, len);
			
			doc.getIterator(offset).removeSection(offset, len);
			ParagraphEditor.INSTANCE.applyEdit(offset, len, ce);
			doc.getBidiStrategy().handleRemove(doc, offset, len, true);

			if (tra != -1) {
				Paragraph pa = doc.getParagraph(offset);
				pa.setAttrsID(tra, doc);
				pa.setOtherAttr(otr);
			}

			((WPDocument) doc).fireRemoveUpdate(ce);
		} finally {
			if (listhandler != null && listUndoValue) listhandler.setListUndoFlag(listUndoValue);
			doc.writeUnlock();
		}
	}

	private boolean canJoinParagraphs(long offset, long len, ChangeEvent ce) {
		if (doc.getIterator(offset).isRemoveJoinPre(offset, len, ce, (short) 111)) {
			Paragraph ds = doc.getParagraph(offset);
			// pend is clamped to the range end, or to one before the area end when the area ends
			// first: offset=10, len=20 gives pend=30 with area end 100, and 24 with area end 25.
			long pend = doc.getAreaEndOffset(offset);

			long end = offset + len;
			pend = pend > end ? end : (pend - 1);

			Paragraph de = doc.getParagraph(pend);
			if (ds != de) {
				boolean resu = false;
				boolean b = ds.getStartOffset(doc) == offset;
				boolean b2 = de.getStartOffset(doc) == end;
				boolean b3 = de.getEndOffset(doc) == end;

				// There is no join when the range starts at the first paragraph's start and ends
				// at the second's start or end; otherwise the join happens only when the two
				// paragraphs' attributes differ.
				resu = !(b && (b2 || b3));

				if (resu && !WpTextUtils.isSameAttrs(ds, de)) { // choice: the same test as RemoveSectionEdit2 makes with isSameAttrs
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void die() {
		if (proxy != null) {
			SheetObject obj;

			for (int item : proxy.getLineIndexes(doc)) {
				obj = (SheetObject) doc.getAuxSheet().getObject(91, item);
				doc.getAuxSheet().setObject(91, item, null);
				
				obj.dispose();
			}

			proxy.clear();
			proxy = null;
		}

		doc = null;
	}

	@Override
	public boolean redo() {
		doc.getPM().setEnabled(false);
		// Events fire only after getPM() is enabled again and super.redo has run; the insert
		// update covers the same offset and length as the returned event.
		ChangeEvent ce = ((WPDocument) doc).getProxyDocument().insertElementsWithEvent(doc, start, proxy, -2);

		((WPDocument) doc).adjustEnd(start, length);
		doc.getPM().setEnabled(true);
		super.redo();

		// fire event listener
		if (ce != null) {
			((WPDocument) doc).fireStructureUpdate(ce);
		}
		if (ce != null) {
			ChangeEvent ce2 = new ChangeEvent(doc, ce.getOffset(), ce.getLength(), 1, 0);
			((WPDocument) doc).fireInsertUpdate(ce2);
		}

		return true;
	}

	@Override
	public boolean undo() {
		super.undo();

		((WPDocument) doc).adjustStart(start, length);
		doc.getPM().setEnabled(false);
		removeRange(start, length);
		doc.getPM().setEnabled(true);

		return true;
	}
}
