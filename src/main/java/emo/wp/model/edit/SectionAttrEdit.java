/*
 * Records a change of section attributes over a text range so it can be undone and redone, and
 * recycles instances through a private pool. obtain hands out a pooled or new instance, and init
 * fills it. init keeps a copy of the new attributes, then for each non-null section the range
 * touches it saves a merged attribute id, the section index and a copy of the section's other
 * attributes. undo merges the saved ids back and writes them onto the sections under the write
 * lock, firing one change event. redo reapplies the kept attributes through the document, and die
 * returns the instance to the pool.
 */
package emo.wp.model.edit;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.List;

public class SectionAttrEdit extends AbstractEdit {

	AttributeSet2 attributes;
	// pairs of (merged attribute id, section index)
	ArrayList<Integer> savedIds = new ArrayList<Integer>();
	/**
	 * One entry per pair in savedIds, added in the same step, so entry i belongs to pair i;
	 * restoreAttrs relies on that alignment.
	 */
	ArrayList<short[]> savedOtherAttrs = new ArrayList<short []>();
	private long startPos;
	private long length;
	/**
	 * A value of -1 makes redo call setRangeAttrsDefault; any other value is passed to
	 * applySectionAttributesRange.
	 */
	private int insertIndex = -1;
	private Document2 doc;
	
	public static void clearPool() {
		Pool.getInstance().reset();
	}
	
	private void returnToPool(SectionAttrEdit e) {
		Pool.getInstance().release(e);
	}
	
	/**
	 * Package-private: callers get instances through obtain, which may reuse a pooled one.
	 */
	SectionAttrEdit(Document2 doc) {
		this.doc = doc;
	}
	
	/**
	 * Both arrays are indexed by pair, so position i holds the section index and its id. Sections
	 * that no longer resolve are skipped. The write lock is released in finally even when an
	 * exception is thrown.
	 */
	private boolean restoreAttrs(int[] sectIndexs, int[] sectionsID) {
		try {
			doc.writeLock();
			ChangeEvent e = new ChangeEvent(doc, startPos, this.length, 4, 262144);
			for(int i = 0; i < sectIndexs.length; i++) {
				Paragraph section = doc.getSectionElement(startPos, sectIndexs[i]);
				if(section == null) {
					continue;
				}
				
				section.setAttrsID(sectionsID[i], doc);
				// The section receives a copy, so the saved array stays unchanged and a later undo
				// starts from the same data.
				section.setOtherAttr(cloneAttrs(savedOtherAttrs.get(i)));
			}
			((WPDocument) doc).fireChangedUpdate(e);
			return true;
		} catch (Exception e) {
		} finally {
			doc.writeUnlock();
		}
		return true;
	}
	
	private short[] cloneAttrs(short[] attrs) {
		// A null array passes through as null rather than being cloned.
		return attrs == null ? null : attrs.clone();
	}
	
	public static SectionAttrEdit obtain(Document2 doc, long pos, long len, AttributeSet2 sets) {
		return Pool.getInstance().acquire(doc, pos, len, sets);
	}
	
	/**
	 * The lists start empty only because release clears them before pooling; calling init again
	 * without release would append a second set of pairs.
	 */
	SectionAttrEdit init(Document2 doc, long pos, long len, AttributeSet2 sets) {
		this.doc = doc;
			this.startPos = pos;
		this.length = len;
		DoorsDocument doors = doc.getSysSheet().getOwner();
		DoorsDocument doorsOld = DocumentRegistry.getBinderRaw(doors);

        if (sets != null) {
            // The new attributes are copied, so later changes to the caller's set do not alter
            // what redo applies.
            if (sets instanceof SimpleAttributeSet) {
                attributes = (SimpleAttributeSet) ((SimpleAttributeSet) sets).clone();
            } else {
                attributes = new SimpleAttributeSet(sets.getAttributes(doc));
            }
            if (sets != null) {
                short[] wattrs = sets.getAttributes(doc);
                doors.getAttributeStore().setShortsAt(wattrs, 268435469);
            }
        }	
		int attrId = 0;
		// Last covered offset: pos 10 with len 5 gives 14, while len 0 gives 10, so an empty range
		// still covers the section at pos.
		long end2 = len > 0 ? pos + len - 1 : pos;
		int sCount = doc.getSectionCount(pos);
		if(sCount > 0) {
			int sheetId = doc.getSysSheet().getSheetID();
			int secIndex = doc.getSectionIndex(pos);
			int endSecIdx = doc.getSectionIndex(end2);
			Paragraph section;
			int mID = 0;
			// Inclusive loop: a range lying inside one section saves exactly one pair.
			for(; secIndex <= endSecIdx; secIndex++) {
				section = doc.getSectionElement(pos, secIndex);
				if(section == null) {
					continue;
				}
				attrId = section.getAttrsID();
				
				// The saved id comes from merging with the current store first and the raw
				// binder's store second; undo calls the same merge with the stores swapped.
				mID = AttributeTable.mergeAtWithDefault(doors.getAttributeStore(), doorsOld.getAttributeStore(), 268435468, attrId, sheetId);				
				savedIds.add(mID);
				
				savedIds.add(secIndex);
				savedOtherAttrs.add(cloneAttrs(section.getOtherAttr()));
			}
		}
		return this;
	}
	
	public void setInsertIndex(int insertIndex) {
		this.insertIndex = insertIndex;
	}
	
	@Override
	public void die() {
		doc = null;
		returnToPool(this);
	}

	@Override
	public boolean redo() {
		// The base class result is ignored here, unlike in undo's callers elsewhere; redo always
		// reports true.
		super.redo();
		if(insertIndex != -1) {
			((WPDocument) doc).applySectionAttributesRange(startPos, length,
					attributes, insertIndex); // choice: setSectionAttrsAt/setSectionAttrs read as applySectionAttributesRange (which records this edit with insertIndex = its attr id) and its -1 form setRangeAttrsDefault
		} else {
			((WPDocument) doc).setRangeAttrsDefault(startPos, length,
					attributes);
		}
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		int size = savedIds.size();
		if(size <= 0) {
			return true;
		}
		DoorsDocument doors = doc.getSysSheet().getOwner();
		DoorsDocument doorsOld = DocumentRegistry.getBinderRaw(doors);
		int sheetId = doc.getSysSheet().getSheetID();
		int mID = 0;
		int index = 0;
		// Number of pairs: 6 saved entries give 3 sections to restore.
		final int size2 = size / 2;
		int[] mIDs = new int[size2];
		int[] sectionsIdx = new int[size2];
		// i advances twice per pass, reading the id at i and the section index at i + 1, so i / 2
		// is the pair number.
		for(int i = 0; i < size;) {
			index = i / 2;
			mID = AttributeTable.mergeAtWithDefault(doorsOld.getAttributeStore(), doors.getAttributeStore(), 268435468,
					savedIds.get(i++), sheetId);
			doors.getAttributeStore().replaceInt(-1, -1, -1, 268435468,
			mID,
					sheetId);
			mIDs[index] = mID;
			sectionsIdx[index++] = savedIds.get(i++);
		}
		return restoreAttrs(sectionsIdx, mIDs);
	}
	
	/**
	 * Lazily created singleton holding released edits; acquire and release lock on the pool while
	 * touching the free list.
	 */
	private static class Pool {
		private List<SectionAttrEdit> free = new ArrayList<SectionAttrEdit>(11);
		private static Pool					instance;

        public Pool() {
        }

        public static Pool getInstance() {
			if (instance == null) {
				instance = new Pool();
			}
			return instance;
		}
		
		public SectionAttrEdit acquire(Document2 doc, long pos, long len, AttributeSet2 attrs) {
			SectionAttrEdit fb = null;
			synchronized (this) {
				int num = free.size();
				if (num > 0) {
					// The most recently released instance is reused first and is initialised while
					// the lock is still held.
					fb = free.remove(num - 1);
					fb.init(doc, pos, len, attrs);
				}
			}
			return (fb == null) ? new SectionAttrEdit(doc).init(doc, pos, len, attrs) : fb;
		}

		public void release(SectionAttrEdit reject) {
			synchronized(this) {
				// The contains check keeps one instance from being listed twice when die runs more
				// than once.
				if (!free.contains(reject)) {
					reject.attributes = null;
					if(reject.savedIds != null) { 
						reject.savedIds.clear();
					}
					reject.savedOtherAttrs.clear();
					reject.insertIndex = -1;
					free.add(reject);
				}
			}
		}

		/**
		 * Dropping the singleton makes the next getInstance build a fresh, empty pool.
		 */
		public void reset() {
			synchronized(this) {
				free.clear();
				instance = null;
			}
		}
	}
}
