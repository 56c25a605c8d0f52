/*
 * Keeps up to capacity entries in a doubly linked list, most recently used at head and least at
 * tail, and finds them by a linear walk using matches. get finds or builds the value for a key and
 * adds one user to its node. release removes one user, and at zero the entry is unlinked and its
 * node recycled. The package-visible methods synchronize on the cache, and the private helpers
 * rely on that lock.
 */
package emo.commonkit.cache;

public class LruCache2 {
	CacheNode head;
	CacheNode tail;
	private int capacity;
	private int size;

	LruCache2() {
		this(10);
	}

	LruCache2(int capacity) {
		this.setCapacity(capacity);
	}

	/**
	 * Zero, negative values and Integer.MAX_VALUE fall back to 10.
	 */
	private void setCapacity(int capacity) {
		if (capacity > 0 && capacity < Integer.MAX_VALUE) {
			this.capacity = capacity;
		} else {
			this.capacity = 10;
		}

	}

	/**
	 * Takes only nodes that already carry a holder and returns null otherwise; with capacity 10,
	 * adding an 11th distinct entry evicts the tail.
	 */
	private CacheNode put(CacheNode node) {
		if (node.isAttached()) {
			CacheNode existing = this.find(node);
			if (existing != null) {
				existing.attach(node.getHolder());
				this.moveToFront(node);
				existing.setOwner(this);
			} else {
				++this.size;
				this.addFirst(node);
				if (this.isOverCapacity()) {
					this.evictTail();
				}
			}
		} else {
			node = null;
		}

		return node;
	}

	private void clearAll() {
		for (CacheNode cacheNode = this.head; cacheNode != null;) {
			// release clears the link to the next node, so it is read first
			CacheNode next = cacheNode.getNext();
			cacheNode.release();
			cacheNode = next;
		}

		this.head = null;
		this.tail = null;
		this.size = 0;
	}

	private void addFirst(CacheNode node) {
		CacheNode cacheNode = this.head;
		if (cacheNode != null) {
			cacheNode.setPrev(node);
			node.setNext(this.head);
		} else {
			node.setNext((CacheNode) null);
			this.tail = node;
		}
		node.setPrev((CacheNode) null);
		this.head = node;
		node.setOwner(this);
	}

	private NodeHolder getAndTouch(CacheNode node) {
		CacheNode cacheNode = this.find(node);
		if (cacheNode != null && cacheNode.isAttached()) {
			this.moveToFront(cacheNode);
			return cacheNode.getHolder();
		}
		return null;
	}

	private boolean isOverCapacity() {
		return this.size > this.capacity;
	}

	private CacheNode unlink(CacheNode node) {
		CacheNode found = this.find(node);
		if (found != null) {
			CacheNode prev = found.getPrev();
			CacheNode next = found.getNext();
			if (prev == null) {
				this.head = next;
				if (next == null) {
					this.tail = prev;
				} else {
					next.setPrev(prev);
				}
			} else {
				prev.setNext(next);
				if (next == null) {
					this.tail = prev;
				} else {
					next.setPrev(prev);
				}
			}

			--this.size;
		}

		return found;
	}

	/**
	 * Recycling the tail detaches its holder, so a later release of that value finds no node and
	 * does nothing.
	 */
	private void evictTail() {
		if (this.isOverCapacity()) {
			CacheNode last = this.tail;
			if (last != null) {
				CacheNode prev = last.getPrev();
				if (prev != null) {
					prev.setNext((CacheNode) null);
					this.tail.release();
					this.tail = prev;
				} else {
					this.head.release();
					this.head = null;
					this.tail = null;
				}

				--this.size;
			}
		}

	}

	private CacheNode find(CacheNode node) {
		if (!this.isEmpty() && node != null) {
			int steps = 0;

			// never walks more links than the cache holds
			for (CacheNode current = this.head; current != null; current = current.getNext()) {
				if (current.matches(node)) {
					return current;
				}

				++steps;
				if (steps > this.size) {
					return null;
				}
			}
		}

		return null;
	}

	synchronized boolean isEmpty() {
		return this.size == 0;
	}

	private void moveToFront(CacheNode node) {
		if (this.size > 1 && this.head != node) {
			CacheNode cacheNode = node.getPrev();
			CacheNode cacheNode2 = node.getNext();
			if (cacheNode != null) {
				cacheNode.setNext(cacheNode2);
			}
			if (cacheNode2 != null) {
				cacheNode2.setPrev(cacheNode);
			} else {
				this.tail = cacheNode == null ? node : cacheNode;
			}
			node.setPrev((CacheNode) null);
			node.setNext(this.head);
			CacheNode cacheNode3 = this.head;
			if (cacheNode3 != null) {
				cacheNode3.setPrev(node);
			}
			this.head = node;
		}

	}

	/**
	 * The caller's key is used only to look up; on a miss a pooled copy is stored instead. Two
	 * gets of the same key leave its node with a count of 2.
	 */
	synchronized NodeHolder get(CacheNode key) {
		NodeHolder nodeHolder = this.getAndTouch(key);
		if (nodeHolder == null) {
			nodeHolder = key.createHolder();
			if (nodeHolder != null) {
				CacheNode cacheNode = key.copyKey();
				cacheNode.attach(nodeHolder);
				this.put(cacheNode);
			}
		}
		if (nodeHolder != null) {
			nodeHolder.getNode().retain();
		}
		return nodeHolder;
	}

	synchronized void clear() {
		this.clearAll();
	}

	/**
	 * Call once per earlier get; with the count of 2 from the example at get, only the second
	 * release unlinks and recycles the node.
	 */
	synchronized void release(NodeHolder holder) {
		CacheNode node = holder.getNode();
		if (node != null) {
			if (node.isAttached()) {
				node.unretain();
				if (node.isRetained()) {
					return;
				}

				this.unlink(node);
				node.recycle();
			}

			holder.setNode((CacheNode) null);
		}

	}
}
