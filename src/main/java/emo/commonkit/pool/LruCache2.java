/*
 * Keeps up to maxSize PoolNode entries in array slots while chaining them in a doubly linked list
 * from oldest to tail, the most recently added or promoted node. add fills a new slot, reuses a
 * slot emptied by remove, or evicts the oldest unlocked node. promote relinks a node at the tail,
 * and remove unlinks a node and records its slot. Each node's index must match its slot, since
 * removal and eviction rely on it.
 */
package emo.commonkit.pool;

public class LruCache2 extends ObjectList {
	
	PoolNode tail;
	PoolNode head;
	PoolNode oldest;

	/**
	 * Stack of emptied slot indices; add takes the most recently freed one.
	 */
	IntList freeSlots = new IntList(5);
	int maxSize;
	
	public LruCache2(int maxSize) {
		super(maxSize);
		
		this.maxSize = maxSize;
		this.head = this.tail = this.oldest = null;
	}

	public synchronized void remove(PoolNode node) {		
		// Locked nodes are left untouched: neither unlinked nor disposed.
		if (!node.isLocked()) {
			if (tail == node)
				tail = ((tail.getPrev() != null) ? tail.getPrev() : tail.getNext());
			if (head == node)
				head = head.getPrev();
			
			if (oldest == node)
				oldest = oldest.getNext();
			
			//remove from LRU cache
			if (node.getNext() != null)
				node.getNext().setPrev(node.getPrev());
			if (node.getPrev() != null)
				node.getPrev().setNext(node.getNext());
			
			freeSlots.insert(node.getIndex(), freeSlots.getSize());
			data[node.getIndex()] = null;				
			
			node.dispose();
			
			//shrink storage
			if (getSize() > maxSize) {
				// Compacts only when the live nodes alone reach maxSize: null slots are dropped
				// and each remaining node is renumbered to its new slot, after which no gaps
				// remain, so the free list is emptied.
				if (maxSize <= getSize() - freeSlots.getSize()) {
					//drop the empty slots and renumber the remaining nodes
					for (int j = 0; j < getSize(); j++) {
						PoolNode item = (PoolNode) get(j);
						if (item != null)
							item.setIndex(j);
						else {
							removeRange(j, 1);
							--j;
						}
					}
					freeSlots.removeRange(0, freeSlots.getSize());
				}
			}
		}
	}

	public synchronized void promote(PoolNode node) {	
		if (head == node)
			return;
		
		if (head == null) {
			oldest = head = tail = node;
			return;
		}
		
		if (node == oldest) {
			oldest = node.getNext();
			oldest.setPrev(null);
		} else {
			if (node.getPrev() != null)
				node.getPrev().setNext(node.getNext());
			
			if (node.getNext() != null)
				node.getNext().setPrev(node.getPrev());
		}
		
		if (head == tail) {
			head.setNext(node);
			node.setPrev(head);
			node.setNext(null);
			head = tail = node;			
		} else {
			if (tail.getNext() != null) {
				tail.getNext().setPrev(node);
				node.setNext(tail.getNext());
			} else
				node.setNext(null);
			
			tail.setNext(node);
			node.setPrev(tail);
			tail = node;
		}
	}

	public synchronized boolean add(PoolNode node) {
		int offset;
		
		// The slot count includes emptied slots, so freed slots are reused only once the array has
		// reached maxSize.
		if (getSize() < maxSize) {
			offset = getSize();
			insert(node, offset);
		} else {
			if (freeSlots.getSize() != 0) {
				offset = freeSlots.get(freeSlots.getSize() - 1);
				data[offset] = node;
				freeSlots.remove(freeSlots.getSize() - 1);
			} else {
				PoolNode ptr = oldest;
				// Eviction skips locked nodes from the oldest end; if every node is locked,
				// nothing is added and false is returned.
				while (ptr != null && ptr.isLocked())
					ptr = ptr.getNext();
				
				if (ptr == null)
					return false;
				
				offset = ptr.getIndex();
				
				if (ptr == oldest) {
					oldest = ptr.getNext();
					oldest.setPrev(null);
				} else {
					if (ptr.getNext() != null)
						ptr.getNext().setPrev(ptr.getPrev());
					
					if (ptr.getPrev() != null)
						ptr.getPrev().setNext(ptr.getNext());
				}
				ptr.dispose();
				
				data[offset] = node;
			}
		}
		
		//insert in LRU cache
		node.setIndex(offset);	
		
		if (tail != null) {
			if (tail.getNext() != null) {
				tail.getNext().setPrev(node);
				node.setNext(tail.getNext());
			}
			tail.setNext(node);
			node.setPrev(tail);
		} else
			oldest = node;
		
		if (tail == head)
			head = node;	
		tail = node;
		
		return true;
	}
	
	public synchronized void setMaxSize(int maxSize) {
		// Capacity only grows; a smaller or equal limit is ignored.
		if (maxSize <= this.maxSize)
			return;
		
		resize(maxSize);
		this.maxSize = maxSize;
	}
}
