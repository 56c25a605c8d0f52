/*
 * Gathers document change notifications for an STWord and forwards them to the document listener
 * of the word's UI. In mode 0, insertUpdate, removeUpdate and changedUpdate queue each event of
 * positive length while holding the document read lock. The queue merges an event into the first
 * pending entry of the same area, widening its range. setActive drains the queue in order and
 * rebuilds merged entries as ChangeEvents; start sends one change over the whole document, and
 * updateStructure forwards at once. Nothing is queued or sent while the word's isFireEventForTB is
 * false, and in other modes nothing reaches the listener.
 */
package emo.simpletext.control;

import emo.editor.control.EditableObject;
import app.table.action.EditController;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.simpletext.model.ChangeEvent;

import java.util.ArrayList;

/**
 * 事件适配器，控制事件派发
 */

public class WordEventDispatcher implements EditController{
	
	/**
	 * 是否已启动
	 */
	private boolean enabled = true;

	private STWord word;
	
	/**
	 * 事件派发的模式
	 */
	private int mode;

	/**
	 * 构造方法
	 * @param word 控件单词实例
	 * @param mode 事件派发的模式
	 */
	public WordEventDispatcher(STWord word, int mode){
		this.word = word;
		this.mode = mode;
	}
	/**
	 * 事件获取队列
	 */
	private EventQueue queue = new EventQueue();
	
	private void addEvent(DocumentEvent event){
		queue.addEvent(event);
	}
	
	/**
	 * 预留的事件预处理
	 */
	private void preUpdate(STWord word, DocumentEvent event){
		
	}
	
	/*
	 * 发送事件到业务层
	 */
	private void flushEvents() {
		// While the word pauses events the queue is left intact, and a later flush sends it.
		if(word.isPauseEvent()){
			return;
		}
		// The size is read once, so events queued during this loop wait for the next flush.
		int lent = queue.size();
		for(int i = 0; i < lent; i++){
			PendingEvent pe = queue.poll();
			if (pe != null) {
				long start = pe.getStart();
				long length = pe.getLength();
				// Entries with a negative start or no length are dropped without being sent.
				if (start < 0 || length <= 0) {
					continue;
				}
				Document2 doc = word.getDocument();
				DocumentEvent e = pe.getEvent();
				// A merged entry no longer holds its source event, so a ChangeEvent is built from
				// its merged range, type and gathered components.
				if (pe.isConsumed()) {
					e = new ChangeEvent(doc, start, length, pe.getType(), pe.attrs);
				}
				if(mode == 0){
					word.getUI().getDocumentListener().changedUpdate(e);
				}
			}
		}
	}
	
	/**
	 * 对整个文档触发一次变更事件
	 */
	@Override
	public void start() {
		
		Document2 doc = word.getDocument();

		long length = doc.getLength(0L);

		// Covers offsets 0 to the document length with change type 8.
		ChangeEvent event = new ChangeEvent(doc, 0, length, 8, 0);
		if(mode == 0){
			word.getUI().getDocumentListener().changedUpdate(event);
		}
	}

	/*
	 * 设置启动状态并派发排队的事件
	 */
	@Override
	public void setActive(boolean enable) {
		// Only a deactivation while already inactive is skipped; every other call stores the flag
		// and flushes, including the one that deactivates.
		if(!enable && !enabled){
			return;
		}
		
		enabled = enable;

		flushEvents();
	}

	@Override
	public void stop() {
		// Pending events are discarded without being sent.
		queue.clear();
	}

	@Override
	public boolean isActive() {
		return enabled;
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		if (!word.isFireEventForTB())
			return;
		Document2 doc = word.getDocument();
		// The read lock is released in finally, which also covers the early return for empty
		// events.
		doc.readLock();
		try {
			if(event.getLength() <= 0){
				return;
			}
			if(mode == 0){
					addEvent(event);
			}
		} finally {
			doc.readUnlock();
		}
	}

	@Override
	public void release(){
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		if (!word.isFireEventForTB())
			return;
		
		Document2 doc = word.getDocument();
		doc.readLock();
		try {
			if(event.getLength() <= 0){
				return;
			}
			if(mode == 0){
				preUpdate(word, event);
				addEvent(event);
			} else if(mode == 1){
				// In mode 1 nothing is queued; only word.isActive() is called.
				word.isActive();
			}
		} finally {
			doc.readUnlock();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		if (!word.isFireEventForTB())
			return;
		
		Document2 doc = word.getDocument();
		doc.readLock();
		try {
			if(event.getLength() <= 0){
				return;
			}
			if(mode == 0){
				preUpdate(word, event);
				addEvent(event);
			} else if(mode == 1){
				word.isActive();
			}
		} finally {
			doc.readUnlock();
		}
	}

	@Override
	public void updateStructure(DocumentEvent event){
		if (!word.isFireEventForTB())
			return;
		
		if(mode==0) {
			word.getUI().getDocumentListener().updateStructure(event);
		}
	}

	/**
	 * PendingEvent 队列
	 */
	private static final class EventQueue {
		/**
		 * Entries in arrival order, except for the reordering done in enqueue.
		 */
		private ArrayList<PendingEvent> events;

		EventQueue() {
			events = new ArrayList<PendingEvent>(5);
		}

		/*
		 * 添加
		 */
		private final void enqueue(PendingEvent pending) {
			// An entry whose start does not carry this type mask is inserted before the first
			// queued entry that does, so entries with that mask stay at the tail.
			if (STUtils.getTypeMask(pending.getStart()) != 5764607523034234880L) {
				boolean match = false;
				int lent = events.size();
				for (int i = 0; i < lent; i++) {
					PendingEvent pe = events.get(i);
					if(STUtils.getTypeMask(pe.getStart()) == 5764607523034234880L){
						events.add(i, pending);
						match = true;
						break;
					}
				}
				if(match){
					return;
				}
			}
			events.add(pending);
		}
		
		final int size(){
			return events.size();
		}

		/**
		 * The event merges into the first entry that accepts it; a new entry is queued only when
		 * none does.
		 */
		final void addEvent(DocumentEvent event) {
			int lent = events.size();
			int i = 0;
			for (; i < lent; i++) {
				PendingEvent pe = events.get(i);
				boolean merged = pe.merge(event);
				if (merged) {
					break;
				}
			}
			if (i == lent) {
				enqueue(new PendingEvent(event));
			}
		}
		
		/*
		 * 获取队列头部的事件并从队列移除该事件
		 */
		final synchronized PendingEvent poll(){
			// Removes from the head, so events flush in queue order.
			if(size() > 0){
				return events.remove(0);
			}
			else {
				return null;
			}
		}

		/*
		 * 清理队列
		 */
		final void clear() {
			events.clear();
		}
		
		@Override
		public String toString(){
			return "size: " + events.size() +  events.toString();
		}
	}

	/*
	 * 待处理的事件
	 */
	private static final class PendingEvent {
		/**
		 * Components collected from every event merged into this entry.
		 */
		private EditableObject[] attrs;

		private long start;

		private long end;

		private int type;

		private DocumentEvent event;

		PendingEvent(DocumentEvent event) {
			this.start = event.getOffset();
			// end is exclusive, so an event at 10 with length 5 covers 10 to 15.
			this.end = event.getOffset() + event.getLength();
			int type = event.getChangeType();
			// Here this.type is still 0, so other change types combine their flags with 0; types
			// 16, 32 and 64 are kept as they are.
			if(type != 16 && type != 32 && type != 64){
				type = ((ChangeEvent) event).combineFlags(this.type);
			}
			this.type = type;
			this.event = event;
		}

		final long getStart(){
			return start;
		}

		final boolean sameArea(DocumentEvent other){
			long otherStart = other.getOffset();
			// Only the upper 32 bits of the offsets are compared, so 0x1_00000010 and 0x1_00000500
			// share an area and 0x2_00000010 does not.
			return (this.start & ~0xffffffffL) == (otherStart & ~0xffffffffL);
		}
		
		final long getLength() {
			return this.end - this.start;
		}

		final boolean merge(DocumentEvent other) {
			if (sameArea(other)) {
				boolean r = true;
				long otherStart = other.getOffset();
				long otherLength = other.getLength();
				int otherType = other.getChangeType();
				long otherEnd = otherStart + otherLength;
				// The range grows to the union; pending 10 to 20 with an event at 5 of length 3
				// becomes 5 to 20.
				if (otherStart < start)
					start = otherStart;
				if (otherEnd >= end)
					end = otherEnd;

				EditableObject[] fs = other.getComponents();
				if(fs != null){
					EditableObject[] temp = null;
					if(attrs == null){
						attrs = fs;
					} else {
						// Existing components come first, followed by the new ones.
						temp = new EditableObject[fs.length + attrs.length];
						System.arraycopy(attrs, 0, temp, 0, attrs.length);
						System.arraycopy(fs, 0, temp, attrs.length, fs.length);
						attrs = temp;
					}
				}
				// For change type 1, end is pushed past the union by the event's length; pending
				// 10 to 20 with an event at 15 of length 10 ends at 25, then at 35.
				if(otherType == 1){
					end += otherLength;
				}
				
				int type = other.getChangeType();
				// Types 16 and 64 replace the stored type; any other type is combined with it
				// through combineFlags.
				if(type != 16 && type != 64){
					type = ((ChangeEvent) other).combineFlags(this.type);
				}
				this.type = type;
				
				// Dropping the source event marks the entry consumed, so flushEvents rebuilds it
				// from the merged data.
				event = null;
				
				return r;
			}
			return false;
		}

		final int getType() {
			return this.type;
		}

		final DocumentEvent getEvent() {
			return this.event;
		}
		
		final boolean isConsumed() {
			return event == null;
		}
		
		@Override
		public String toString(){
			return "startOffset: " + start +
					" endOffset: " + end + " eventType: " + type
					+ "area: " + (start & ~0xffffffffL) + " layoutObjForLink: " + attrs;
		}
	}
}
