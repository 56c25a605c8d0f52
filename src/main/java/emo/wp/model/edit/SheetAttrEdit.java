/*
 * Records a change to the document-level sheet attributes so it can be undone and redone. The
 * constructor saves the current attribute id, merged into the binder's record cache, as
 * oldAttrsId, keeps a copy of the new set and writes its data into the owner's record cache. redo
 * applies the copy and undo restores oldAttrsId; both keep the document's current track-revisions
 * and hide-space flags, fire a change over the whole area and, when the new set contains key 61,
 * refresh the root view's document fill.
 */
package emo.wp.model.edit;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.layout.DocumentView;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

public class SheetAttrEdit extends AbstractEdit{
	
	private Document2 doc;
	private AttributeSet2 attrs;
	private int oldAttrsId;
	/**
	 * Passed to setSheetAttr; in redo it suppresses the change event, in undo it selects the event
	 * mask.
	 */
	private boolean silent;
	private boolean needsRefresh;
	
	/**
	 * 将原来节属性合并保存，记下其索引号
	 * 将attrs的节属性放入系统节，并保存其复制品
	 */
	public SheetAttrEdit(Document2 doc, AttributeSet2 attrs, boolean sil) {
		this.doc = doc;
		silent = sil;
		//当前属性索引号
		int newAttrsId = doc.getAttrsID();
		int id = doc.getSysSheet().getSheetId();
		DoorsDocument tdoc = doc.getSysSheet().getOwner();
		DoorsDocument oldDoc = DocumentRegistry.getBinderRaw(tdoc);
		// The current id is merged into the binder's table under the sheet id, so undo can merge
		// it back even after the owner's entry changes.
		oldAttrsId = AttributeTable.mergeAtWithDefault(tdoc.getRecordCache(),
				oldDoc.getRecordCache(), 268435467, newAttrsId, id);
		if (attrs != null) {
			if (attrs instanceof SimpleAttributeSet) {
				this.attrs = (SimpleAttributeSet) ((SimpleAttributeSet) attrs)
				.clone();
			} else {
				this.attrs = new SimpleAttributeSet(attrs
						.getAttributes(doc));
			}
			// Decided once from the new set; both redo and undo use it to refresh the document
			// fill.
			needsRefresh = AttributeUtils.containsAttr(attrs, 61, doc);
			if (attrs != null){
				short[] newSheetData = attrs.getAttributes(doc);
				tdoc.getRecordCache().setShortsAt(newSheetData, 268435469);
			}
		}
	}
	
	@Override
	public void die() {
		doc = null;
		attrs = null;
	}
	
	@Override
	public boolean redo() {
		super.redo();
		SimpleAttributeSet attr = new SimpleAttributeSet(attrs.getAttributes(doc));
		// The flags are read from the document and set on the applied copy, so redo keeps the
		// current track-revision and hide-space state instead of the recorded one.
		boolean isTrack = doc.getAttributeStyleManager().isTrackRevisions((AttributeSet2) doc);
		boolean isHideSpace = doc.getAttributeStyleManager().isDocHideSpace((AttributeSet2) doc);
		doc.getAttributeStyleManager().setIsTrackRevisions(attr, isTrack);
		doc.getAttributeStyleManager().setDocHideSpace(attr, isHideSpace);
		((WPDocument)doc).setSheetAttr(attr, silent);
		if(!silent){
			// Without an iterator at 0 the event range falls back to two fixed constants one
			// apart, giving a length of 1.
			long startOffset = doc.getIterator(0L) == null ? 5764607523034234880L : doc.getAreaStartOffset(0L);
			long endOffset = doc.getIterator(0L) == null ? 5764607523034234881L : doc.getAreaEndOffset(0L);
			ChangeEvent event = new ChangeEvent(doc, startOffset, endOffset - startOffset,
					4, 4194304);
			((WPDocument)doc).fireChangedUpdate(event);
		}
		if (needsRefresh) {
			DocumentView rootView = (DocumentView) ContentTypeUtil.getManager().getIRoot(doc, 10);
			if (rootView != null) {
				rootView.updateDocFill(doc);
			}
		}
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		try {
			doc.writeLock();
			SimpleAttributeSet attr = new SimpleAttributeSet();
			boolean isHideSpace = doc.getAttributeStyleManager().isDocHideSpace((AttributeSet2) doc);
			boolean isTrack = doc.getAttributeStyleManager().isTrackRevisions((AttributeSet2) doc);
			long startOffset = doc.getIterator(0L) == null ? 5764607523034234880L : doc.getAreaStartOffset(0L);
			long endOffset = doc.getIterator(0L) == null ? 5764607523034234881L : doc.getAreaEndOffset(0L);
			// Unlike redo, undo always fires an event; silent only selects its mask.
			int mask = silent ? 1048576 
					: 4194304;
			ChangeEvent event = new ChangeEvent(doc, startOffset, endOffset - startOffset,
					4, mask);
			DoorsDocument tdoc = doc.getSysSheet().getOwner();
			DoorsDocument oldDoc = DocumentRegistry.getBinderRaw(tdoc);
			// The attributes in place before the restore are read first, so key 171 can be carried
			// over after the id changes.
			short[] oldAttrs = ((WPDocument)doc).getAttributes(doc);
			int id = doc.getSysSheet().getSheetId();
			// Merges the saved id from the binder's table back into the owner's, registers it
			// under the sheet id, and makes it the document's id.
			int newAttrsId = AttributeTable.mergeAtWithDefault(oldDoc.getRecordCache(), tdoc.getRecordCache(), 
					268435467, 
					oldAttrsId, id);
			tdoc.getRecordCache().replaceInt(-1, -1, -1, 
					268435467, newAttrsId, id);
			doc.setAttrsID(newAttrsId);
			doc.getAttributeStyleManager().setDocHideSpace(attr, isHideSpace);
			doc.getAttributeStyleManager().setIsTrackRevisions(attr, isTrack);
			// Key 171 is copied from the attributes in place before undo into the set that is
			// applied, so it survives the restore.
			boolean isContain = AttributeTextBuilder.containsAttrSafe(oldAttrs, 171);
			if(isContain){
				int mark = doc.getAttributeStyleManager().getAttribute(oldAttrs, 171);
				AttributeTextBuilder.setAttribute(attr, 171, mark);
			}
			((WPDocument)doc).setSheetAttr(attr, silent);
			((WPDocument)doc).fireChangedUpdate(event);
			if (needsRefresh) {
				DocumentView rootView = (DocumentView) ContentTypeUtil.getManager()
						.getIRoot(doc, 10);
				if (rootView != null) {
					rootView.updateDocFill(doc);
				}
			}
		} finally{
			doc.writeUnlock();
		}
		return true;
	}

}
