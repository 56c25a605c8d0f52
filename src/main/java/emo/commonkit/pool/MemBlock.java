/*
 * Fixed-size slab of pooled objects whose free slots form a chain threaded through nextFree,
 * starting at freeHead.
 */
package emo.commonkit.pool;

public class MemBlock {
	int capacity;
	int freeCount;
	int freeHead;
	MemBlock nextBlock;
	Object[] items;
	int[] nextFree;
	
	public MemBlock(int capacity){
		this.capacity = capacity;
		// Slot 0 counts as in use from the start, since the pool fills it on creation.
		this.freeCount = capacity - 1;
		this.freeHead = 1;
		this.nextBlock = null;
		items = new Object[capacity];
		nextFree = new int[capacity];
		for (int i = 1; i < capacity; i++){
			nextFree[i-1] = i;
		}
	}
	
	public void clear() {
		if (items != null) {
			int length = items.length;
			for (int i = 0; i < length; i++) {
				items[i] = null;
			}
			items = null;
		}
		nextFree = null;
		nextBlock = null;
	}
}
