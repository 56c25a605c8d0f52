/*
 * Pooled undo records for inserted text that can be united with a following record of the same
 * kind and flag. create takes an instance from EditPool and init resets it to the done state with
 * the text's length. Undo captures the inserted range as a ProxyRecord and removes it, and redo
 * inserts that record back. die disposes the record's sheet objects, nulls doc and hands the
 * instance back to the pool, so it must not be used after die.
 */
package emo.wp.model.edit;

import emo.doors.undo.Edit;
import emo.book.model.SheetObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.UniteableEdit;
import emo.layout.TextUtils2;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.ProxyDocument.ProxyRecord;
import emo.system.ErrorLog;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PooledEdit extends UndoEdit implements UniteableEdit {
	private Document2 doc;

	private long startOffset;
	private long length;
	private ProxyRecord proxy;
	private int kind;
	private boolean flag;

	PooledEdit(Document2 doc) {
		super();
		this.doc = doc;
	}

	/**
	 * The flag starts false here; setFlag changes it later, and uniteEdit joins only records whose
	 * kind and flag both match.
	 */
	public static PooledEdit create(Document2 doc, long start, String text, AttributeSet2 attrs, int type) {
		EditPool pool = EditPool.getInstance();

		return pool.obtain(doc, start, text, attrs, type, false);
	}

	/**
	 * Besides emptying the pool this drops the singleton, so the next getInstance builds a new
	 * one.
	 */
	public static void clearPool() {
		EditPool pool = EditPool.getInstance();
		pool.clear();
	}

	private void applyRange(long start, long length) {
		try {
			doc.writeLock();
			ChangeEvent ce = new ChangeEvent(doc, start, length, 2, 0);
			
			if (doc.getContentType() == 8) {
				TextUtils2.removeSections(doc, start, length);
			}
			if (FUtilities.existHandler(5, doc)) {
				ListHandler listhandler = (ListHandler) doc.getHandler(5);
				listhandler.remove(start, length);
			}
			// The range is captured before applyEdit removes it, and this capture is what redo
			// reinserts; list items go first through the list handler when one exists.
			proxy = ((WPDocument) doc).getProxyDocument().getRangeElements(doc, start, length);
			
			ParagraphEditor.INSTANCE.applyEdit(start, length, ce);
			doc.getBidiStrategy().handleRemove(doc, start, length, true);

			((WPDocument) doc).fireRemoveUpdate(ce);
		} finally {
			doc.writeUnlock();
		}
	}

	private void recycle(PooledEdit edit) {
		EditPool pool = EditPool.getInstance();
		pool.release(edit);
	}

	PooledEdit init(Document2 doc, long startOffset, String text, AttributeSet2 attrs, int type, boolean flag) {
		hasBeenDone = true;
		alive = true;
		inProgress = true;

		this.startOffset = startOffset;

		length = text.length();
		this.doc = doc;
		kind = type;
		this.flag = flag;

		return this;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	@Override
	public boolean addEdit(Edit anEdit) {
		if (anEdit == this) {
			ErrorLog.logException(new Exception("Edit cann't add itself"));
			return false;
		}
		return super.addEdit(anEdit);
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

		recycle(this);
	}

	@Override
	public boolean redo() {
		super.redo();

		doc.getPM().setEnabled(false);
		((WPDocument) doc).getProxyDocument().insertElements(doc, startOffset, proxy, kind);
		doc.getPM().setEnabled(true);

		((WPDocument) doc).adjustEnd(startOffset, length);

		return true;
	}

	@Override
	public boolean undo() {
		((WPDocument) doc).adjustStart(startOffset, length);

		// adjustStart has already run before super.undo here, while redo adjusts only after
		// inserting.
		super.undo();

		doc.getPM().setEnabled(false);
		applyRange(startOffset, length);
		doc.getPM().setEnabled(true);

		return true;
	}

	@Override
	public boolean uniteEdit(UniteableEdit anEdit) {
		if (this == anEdit || !(anEdit instanceof PooledEdit)) {
			ErrorLog.logException(new Exception("can not Unite two types of EUndoEdit"));
			return false;
		}

		PooledEdit e = (PooledEdit) anEdit;
		if (kind != e.kind || flag != e.flag) {
			return false;
		}
		
		@SuppressWarnings("unchecked")
		Vector<Edit> es = getEdits();
		@SuppressWarnings("unchecked")
		Vector<Edit> ee = e.getEdits();
		
		// With no children of its own this record adopts e's vector as it is; otherwise a single
		// child of e is first offered to this record's last child for uniting.
		if (es == null || es.size() == 0) {
			this.edits = ee;
		} else if (es != null && ee != null && ee.size() != 0) {
			boolean f = false;
			if (ee.size() == 1) {
				Object l = es.lastElement();
				if (l instanceof UniteableEdit) {
					Object ll = ee.firstElement();
					if (ll instanceof UniteableEdit) {
						f = ((UniteableEdit) l).uniteEdit((UniteableEdit) ll);
					}
				}
			} 
			// Moved children are cleared from e's vector because e.die() below recycles e, and
			// release calls die on every child still in that vector.
			if (!f) {
				this.edits.addAll(ee);

				ee.clear();
			}
		}
		
		
		// Lengths add up, so uniting a 3-character record with a 1-character one leaves 4
		// characters for undo to remove.
		length += e.length;
		e.die();
		
		return true;
	}

	private static class EditPool {
		private List<PooledEdit> pool;

		private static EditPool instance = new EditPool();

		public EditPool() {
			int capacity = 11;
			pool = new ArrayList<PooledEdit>(capacity);
		}

		public static EditPool getInstance() {
			// Recreates the pool after clear has dropped it.
			if (instance == null) {
				instance = new EditPool();
			}
			return instance;
		}

		public PooledEdit obtain(Document2 doc, long startOffset, String text, AttributeSet2 attrs, int type, boolean flag) {
			PooledEdit edit = null;

			// Reuses the most recently released instance; when the pool is empty a new one is
			// built outside the lock.
			synchronized (this) {
				int l = pool.size();
				if (l > 0) {
					edit = pool.remove(l - 1);
					edit.init(doc, startOffset, text, attrs, type, flag);
				}
			}

			if (edit == null) {
				edit = new PooledEdit(doc).init(doc, startOffset, text, attrs, type, flag);
			}
			return edit;
		}

		public void release(PooledEdit edit) {
			synchronized (this) {
				// The pool stops at 12 entries: a release is dropped once more than 11 are held,
				// and an instance already pooled is not added twice.
				if (pool.size() > 11) {
					return;
				}
				if (pool.contains(edit)) {
					return;
				}

				// doc stays as die left it, null. Each child edit dies in reverse order before the
				// vector is emptied.
				edit.length = 0;
				edit.proxy = null;
				edit.kind = 0;
				edit.flag = false;

				if (edit.edits != null) {
					for (int i = edit.edits.size() - 1; i >= 0; i--) {
						((Edit) edit.edits.get(i)).die();
					}
					edit.edits.setSize(0);
				}
				pool.add(edit);
			}
		}

		public void clear() {
			synchronized (this) {
				pool.clear();
				instance = null;
			}
		}
	}

}
