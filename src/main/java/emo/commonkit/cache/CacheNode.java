/*
 * Base for cache entries that sit in an LruCache2 doubly linked list, point to their value through
 * a NodeHolder and count their users. Subclasses supply the key comparison, the value factory and
 * a pooled copy of the key. recycle wipes links, owner and holder, then calls onRecycle, which
 * subclasses use to return the node to its pool.
 */
package emo.commonkit.cache;

abstract class CacheNode {
	private CacheNode prev;
	private CacheNode next;
	private LruCache2 owner;
	NodeHolder holder;
	/**
	 * Kept between 0 and Integer.MAX_VALUE by retain and unretain; while above zero,
	 * LruCache2.release keeps the entry cached.
	 */
	private volatile int refCount;
	// true while the node is handed out, false once it is back in its pool
	boolean pooled;

	abstract NodeHolder createHolder();

	final void setOwner(LruCache2 owner) {
		this.owner = owner;
	}

	final void attach(NodeHolder holder) {
		this.holder = holder;
		holder.setNode(this);
	}

	abstract boolean matches(CacheNode other);

	abstract CacheNode copyKey();

	final void setNext(CacheNode next) {
		this.next = next;
	}

	/**
	 * Also unlinks the holder, so a value handed out earlier no longer reaches this node.
	 */
	synchronized void clearFields() {
		NodeHolder nodeHolder = this.holder;
		if (nodeHolder != null) {
			nodeHolder.setNode(null);
		}
		this.holder = null;
		this.refCount = 0;
		this.prev = null;
		this.next = null;
		this.owner = null;
	}

	final void setPrev(CacheNode prev) {
		this.prev = prev;
	}

	synchronized void recycle() {
		NodeHolder nodeHolder = this.holder;
		if (nodeHolder != null) {
			nodeHolder.setNode(null);
		}
		this.holder = null;
		this.refCount = 0;
		this.prev = null;
		this.next = null;
		this.owner = null;
		this.onRecycle();
	}

	void onRecycle() {
	}

	final void release() {
		this.recycle();
	}

	final NodeHolder getHolder() {
		return this.holder;
	}

	final synchronized void retain() {
		if (this.refCount < Integer.MAX_VALUE) {
			++this.refCount;
		}
	}

	final synchronized void unretain() {
		if (this.refCount > 0) {
			--this.refCount;
		}
	}

	boolean isAttached() {
		return this.holder != null;
	}

	final boolean isRetained() {
		return this.refCount > 0;
	}

	final CacheNode getPrev() {
		return this.prev;
	}

	final CacheNode getNext() {
		return this.next;
	}

	final LruCache2 getOwner() {
		return this.owner;
	}

	final synchronized void retainOnce() {
		this.retain();
	}
}
