/*
 * Collects document insert, remove and change events for a word-processing engine in a queue,
 * merges events that fall in the same area, and later replays them as layout updates. In mode 0,
 * insertUpdate, removeUpdate and changedUpdate each queue their event while holding the document
 * read lock. setActive drains the queue through flushPending, which gives each entry either to the
 * shared manager from ContentTypeUtil.getManager() or to the word's own layout. start sends one
 * change event that covers the whole document, and updateStructure forwards structure changes at
 * once without queuing. After release the word and the queue are null.
 */
package app.wp.control;

import emo.wp.model.FloatView;
import emo.editor.control.EditableObject;
import app.table.action.EditController;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;

import java.util.ArrayList;
import emo.drawing.geom.ShapeGeometry;

/**
 * 视图更新处理
 */
public class ViewUpdateListener implements EditController {

	private boolean enabled = true;
	// 待刷新的事件队列
	private PendingQueue pending = new PendingQueue();
	//关联的字处理引擎
	private STWord word;
	/**
	 * Only mode 0 queues and replays events; with any other value the update methods queue nothing
	 * and lay nothing out.
	 */
	private int mode;

	public ViewUpdateListener(STWord word, int mode) {
		this.word = word;
		this.mode = mode;
	}

	private void addPending(DocumentEvent arg) {
		pending.addEvent(arg);
	}


	private void notifyView(STWord word, DocumentEvent event) {

	}

	private void notifyStructure(STWord word, DocumentEvent event) {

	}

	// 浮动编辑器未激活时，将其选区收回到起点
	private void syncCaret(STWord stcontrol, DocumentEvent arg0) {
		// Acts only on word-processing components whose float editor exists and is inactive. If
		// the event starts at the mark, the caret stays; otherwise a selection is collapsed to the
		// mark, so mark 10 and dot 15 with an event at offset 3 leave the dot at 10.
		if (!ContentTypeUtil.isWPType(stcontrol.getComponentType())) return;
		STWord floatControl = FloatView.getFloatWord(stcontrol);
		if (floatControl == null || floatControl.isActive()) return;
		app.table.action.EditorControl fcar = floatControl.getCaret();
		long start = fcar.getMark();
		long end = fcar.getDot();
		if (arg0.getOffset() == start) {
			return;
		}
		if (end != start) {
			fcar.setDot(start);
		}
	}

	/**
	 * 刷新所有事件集合
	 */
	private void flushPending() {
		// While the word pauses events the queue is kept, so a later setActive call can replay it.
		if (word.isPauseEvent()) {
			return;
		}
		// The size is read once, so exactly that many polls run; entries added while looping wait
		// for the next flush.
		int count = pending.size();
		for (int counter = 0; counter < count; counter++) {
			PendingEvent pend = pending.poll();
			if (pend == null)
				continue;
			long offset = pend.getStartOffset();
			long length = pend.getLength();
			// Entries with a negative start or a merged length of zero or less are dropped, not
			// replayed.
			if (offset < 0 || length <= 0) {
				continue;
			}

			Document2 doc = word.getDocument();
			DocumentEvent de = pend.getEvent();
			// A merged entry no longer holds one original event, so a ChangeEvent is rebuilt from
			// the combined range, flags and collected components.
			if (pend.isReleased()) {
				de = new ChangeEvent(
						doc,
						offset,
						length,
						pend.getEventType(),
						pend.layoutObjects
				);
			}
			if (mode == 0) {
				if (word.getTextObject() != null) {
					word.getTextObject().setContentInsert(true);
				}

				// 首先更新本WORD
				if (word.isNeedManager()) {
					// A managed word hands the event to the shared manager; an unmanaged word
					// updates its own layout directly.
					notifyView(word, de);
					ContentTypeUtil.getManager().fireViewChangedUpdate(word, doc, de);
				} else {
					word.getUI().getLayout().changedUpdate(de);
				}
			}
		}
	}

	/**
	 * 对整个文档触发一次视图更新
	 */
	@Override
	public void start() {

		Document2 doc = word.getDocument();
		long len = doc.getLength(0);
		// Covers offset 0 through getLength(0) with change type 8, so the whole document is laid
		// out again.
		ChangeEvent de = new ChangeEvent(doc, 0, len, 8, 0);
		if (mode == 0) {
			// 首先更新本WORD
			if (word.isNeedManager()) {
				notifyView(word, de);
				ContentTypeUtil.getManager().fireViewChangedUpdate(word, doc, de);
			} else {
				word.getUI().getLayout().changedUpdate(de);
			}
		}
	}

	/**
	 * 开启通知
	 */
	@Override
	public void setActive(boolean isactive) {
		// Activating always flushes. Deactivating flushes once while still enabled; a second
		// setActive(false) does nothing.
		if (isactive || enabled) {// 可用，这时要刷新才行
			enabled = isactive;

			flushPending();
		}
	}

	/**
	 * 清空待处理事件
	 */
	@Override
	public void stop() {
		pending.clear();
	}

	/**
	 * 是否处于激活状态
	 */
	@Override
	public boolean isActive() {
		return enabled;
	}

	@Override
	public void changedUpdate(DocumentEvent arg0) {
		// Nothing is queued unless the word fires events for this path, and events whose end
		// offset is not positive are dropped inside the lock.
		if (!word.isFireEventForTB()) {
			return;
		}
		Document2 doc = word.getDocument();
		// The read lock is released in finally, so the early return also unlocks.
		doc.readLock();
		try {
			if (arg0.getEndOffset() <= 0) {
				return;
			}
			if (mode == 0) {
				addPending(arg0);
			}
		} finally {
			doc.readUnlock();
		}
	}

	@Override
	public void release() {
		word = null;
		// The null check lets release run twice without failing.
		if (pending != null) {
			pending.dispose();
			pending.clear();
			pending = null;
		}
	}

	/**
	 * 接收到视图更新信息 mode为编辑模式
	 */
	@Override
	public void insertUpdate(DocumentEvent arg0) {
		if (!word.isFireEventForTB()) {
			return;
		}
		Document2 doc = word.getDocument();
		doc.readLock();
		try {
			if (arg0.getEndOffset() <= 0) {
				return;
			}
			if (mode == 0) {
				syncCaret(word, arg0);
				addPending(arg0);
			} else if (mode == 1) {
				if (word.isActive()) {
				}
			}
		} finally {
			doc.readUnlock();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent arg0) {
		if (!word.isFireEventForTB()) {
			return;
		}
		Document2 doc = word.getDocument();
		doc.readLock();
		try {
			if (arg0.getEndOffset() <= 0) {
				return;
			}
			if (mode == 0) {
				syncCaret(word, arg0);

				addPending(arg0);
			} else if (mode == 1) {
				if (word.isActive()) {
				}
			}
		} finally {
			doc.readUnlock();

			// Because this sits in finally, other words' offsets are checked after every removal
			// that passes the firing check, even when the event is dropped or the mode is not 0.
			ContentTypeUtil.getManager().checkOtherWordOffset(word);
		}
	}

	@Override
	public void updateStructure(DocumentEvent arg0) {
		if (!word.isFireEventForTB()) {
			return;
		}
		// Structure changes skip the queue and are applied at once.
		if (mode == 0) {
			if (word.isNeedManager()) {
				notifyStructure(word, arg0);
				ContentTypeUtil.getManager().updateStructure(word, arg0);
			} else {
				word.getUI().getLayout().updateViews(arg0);
			}
		}
	}

	/**
	 * One queued entry: a range from startOffset to endOffset, accumulated flags, collected
	 * components and, until a merge, the original event.
	 */
	private static final class PendingEvent {
		private long startOffset;
		private long endOffset;
		private int eventType;
		private EditableObject[] layoutObjects;
		private DocumentEvent event;

		PendingEvent(DocumentEvent layout) {
			this.startOffset = layout.getOffset();
			// The event's getEndOffset value is added to its offset, so it is treated as a length:
			// offset 100 with value 20 spans 100 to 120.
			this.endOffset = layout.getOffset() + layout.getEndOffset();
			int type = layout.getChangeType();
			// Types 16, 32 and 64 are stored as they are; any other event is cast to ChangeEvent
			// and its flags are combined.
			if (type != 16
					&& type != 32
					&& type != 64
					) {
				this.eventType = ((ChangeEvent) layout).combineFlags(this.eventType);
			} else {
				this.eventType = type;
			}
			this.event = layout;
		}

		final long getStartOffset() {
			return startOffset;
		}

		/**
		 * Offsets match when their upper 32 bits are equal, which is the same area; positions
		 * inside the area are not compared.
		 */
		final boolean overlaps(DocumentEvent arg0) {
			long start1 = arg0.getOffset();
			return (start1 & 0xFFFF_FFFF_0000_0000L) == (startOffset & 0xFFFF_FFFF_0000_0000L);
		}

		final long getLength() {
			return endOffset - startOffset;
		}

		final boolean merge(DocumentEvent dec) {
			boolean res = this.overlaps(dec);
			if (res) {
				long start1 = dec.getOffset();
				long end1 = dec.getEndOffset();
				int type1 = dec.getChangeType();
				// end1 is a length here too. The range grows to cover both: entry 100..120 merged
				// with offset 110 and length 30 becomes 100..140, and for type 1 the length is
				// added again, giving 170.
				long total = start1 + end1;
				if (start1 < this.startOffset) {
					this.startOffset = start1;
				}

				if (total >= this.endOffset) {
					this.endOffset = total;
				}

				// Components from both events are concatenated, the existing ones first.
				EditableObject[] linkObjs = dec.getComponents();
				if (linkObjs != null) {
					EditableObject[] newLinkObjs = this.layoutObjects;
					if (newLinkObjs == null) {
						newLinkObjs = this.layoutObjects = linkObjs;
					} else {
						newLinkObjs = new EditableObject[newLinkObjs.length
								+ linkObjs.length];
						System.arraycopy(this.layoutObjects, 0, newLinkObjs, 0,
								this.layoutObjects.length);
						System.arraycopy(linkObjs, 0, newLinkObjs,
								this.layoutObjects.length, linkObjs.length);
						this.layoutObjects = newLinkObjs;
					}
				}

				if (type1 == 1) {
					this.endOffset += end1;
				}
				if (dec.getChangeType() != 16
						&& dec.getChangeType() != 64
						) {
					this.eventType = ((ChangeEvent) dec).combineFlags(this.eventType);
				} else {
					this.eventType = dec.getChangeType();
				}
				// Clearing the event marks the entry as merged, which flushPending checks through
				// isReleased.
				this.event = null;
			}
			return res;
		}

		final int getEventType() {
			return eventType;
		}

		final DocumentEvent getEvent() {
			return this.event;
		}

		/**
		 * 事件已被合并时返回true，这时需要按合并后的范围重新生成事件
		 */
		final boolean isReleased() {
			return this.event == null;
		}

		@Override
		public String toString() {
			return "startOffset: " + this.startOffset
					+ " endOffset: " + this.endOffset
                    + " eventType: " + this.eventType
                    + "area: " + (this.startOffset & 0xFFFF_FFFF_0000_0000L)
                    + " layoutObjForLink: " + this.layoutObjects;
		}

		public void release() {
			this.layoutObjects = null;
			this.event = null;
		}
	}

	private final static class PendingQueue {
		private ArrayList<PendingEvent> items;

		PendingQueue() {
			items = new ArrayList<>(5);
		}

		/**
		 * 不在该特殊区域的事件插到队列中第一个该区域事件之前，其余放到队列最后
		 *
		 * @param pe
		 */
		private final void add(PendingEvent pe) {
			// Entries outside this area type are inserted before the first queued entry that has
			// it, so those entries stay at the tail: [A, B(area)] plus C becomes [A, C, B]. All
			// other entries are appended.
			if (ContentTypeUtil.getAreaType(pe.getStartOffset()) != 5764607523034234880L) {
				int count = items.size();
				int idx;
				for (idx = 0; idx < count; idx++) {
					if (ContentTypeUtil.getAreaType(items.get(idx).getStartOffset()) == 5764607523034234880L) {
						items.add(idx, pe);
						break;
					}
				}
				if (idx != count) {
					return;
				}
			}
			items.add(pe);
		}

		final int size() {
			return items.size();
		}

		final void addEvent(DocumentEvent arg0) {
			int count = items.size();
			int counter;

			// Each queued entry is tried in order and the first that accepts the merge ends the
			// loop; only when none accepts is a new entry added.
			for (counter = 0; counter < count && !items.get(counter).merge(arg0); counter++) ;

			if (counter == count) {
				add(new PendingEvent(arg0));
			}
		}

		final synchronized PendingEvent poll() {
			if (size() <= 0) {
				return null;
			}
			// Removes from the head, so entries replay in queue order.
			return items.remove(0);
		}

		final void clear() {
			if (items != null) {
				items.clear();
			}
		}

		public void dispose() {
			// An empty queue keeps its list, so the clear call that follows in release still
			// works.
			if (items == null || items.size() == 0) return;
			for (int i = 0; i < items.size(); i++) {
				items.get(i).release();
			}
			items.clear();
			items = null;
		}

		@Override
		public String toString() {
			return "size: " + items.size() + items.toString();
		}
	}


}
