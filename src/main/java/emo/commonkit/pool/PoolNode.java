/*
 * Entry of an LruCache2: index is its slot, prev and next are its list links, and a nonzero
 * refCount locks it against removal and eviction.
 */
package emo.commonkit.pool;

public abstract class PoolNode {
	protected int index;
	/**
	 * A byte, so 256 unmatched lock calls wrap it back to zero and unlock the node.
	 */
	protected byte refCount;
	protected PoolNode prev;
	protected PoolNode next;
	protected Object data;
	
	public PoolNode() {
		this(null);
	}
	
	public PoolNode(Object data) {
		this.data = data;
	}
	
	public abstract void dispose();
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setPrev(PoolNode node) {
		this.prev = node;
	}
	
	public PoolNode getPrev() {
		return prev;
	}
	
	public void setNext (PoolNode node) {
		this.next = node;
	}
	
	public PoolNode getNext() {
		return next;
	}
	
	public int getIndex() {
		return index;
	}

	public boolean isLocked() {
		return refCount != 0;
	}
	
	public void lock() {
		refCount++;
	}
	
	public void unlock() {
		refCount--;
	}
}
