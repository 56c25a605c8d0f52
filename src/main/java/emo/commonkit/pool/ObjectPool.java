/*
 * Hands out reusable objects from a chain of MemBlocks. acquire takes the first free slot,
 * building a copy of the given prototype only if that slot is still empty, and release returns a
 * slot to its block's free list. The first block holds blockSize slots and later ones capacity
 * slots; shrink drops idle objects and empty blocks.
 */
package emo.commonkit.pool;

public class ObjectPool {
	
	private int blockSize;
	private int capacity;
	MemBlock firstBlock = null;
	
	public ObjectPool(){
		this(512, 256);
	}
	
	public ObjectPool(int blockSize, int capacity){
		this.blockSize = blockSize;
		this.capacity = capacity;
	}
	
	private Object newItem(PooledItem item, MemBlock block, int len){
		PooledItem ret = (PooledItem)item.getCopy();
		ret.setMemBlock(block);
		ret.setIndexInBlock(len);
		return ret;
	}

	public synchronized Object acquire(PooledItem item){
		
		MemBlock block = firstBlock;
		if (block == null) {			
			firstBlock = new MemBlock(blockSize);
			firstBlock.items[0] = newItem(item, firstBlock, 0);
			PooledItem ret = (PooledItem)firstBlock.items[0];
			ret.setFreeFlag(false);
			return ret;
		}
		
		while (block != null && block.freeCount == 0) {
			block = block.nextBlock;
		}
		
		if (block != null){
			// Released slots keep their object, so reuse returns that object rather than a fresh
			// copy of item.
			if (block.items[block.freeHead] == null){
				block.items[block.freeHead] = newItem(item, block, block.freeHead);
			}
			
			PooledItem ret = (PooledItem)block.items[block.freeHead];
			block.freeHead = block.nextFree[block.freeHead];
			block.freeCount--;
			ret.setFreeFlag(false);
			return ret;
		}

		
		// A capacity of 0 disables extra blocks, so a full first block makes acquire return null.
		if (capacity == 0){
			return null;
		}
					
		MemBlock newBlock = new MemBlock(capacity);
		// New blocks go right after the first block, where the search reaches them soon.
		newBlock.nextBlock = firstBlock.nextBlock;
		firstBlock.nextBlock = newBlock;
		newBlock.items[0] = newItem(item, newBlock, 0);
		PooledItem ret = (PooledItem)newBlock.items[0];
		ret.setFreeFlag(false);
		return ret;
	}
	
	public void shrink(int max) {
		
		MemBlock block = firstBlock;
		
		//keep at most max items, clear the other free items
		while (block != null) {
			// In-use objects count against max first; free slots still holding objects are kept
			// while budget remains and nulled after, e.g. max 600 with 500 in use keeps up to 100
			// idle objects.
			max -= (block.capacity - block.freeCount);
			int free = block.freeCount;
			int index = block.freeHead;
			
			while (free > 0) {
				if (block.items[index] != null) {
					if (max > 0)
						--max;
					else
						block.items[index] = null;
				}
				index = block.nextFree[index];
				free--;
			}
			
			block = block.nextBlock;
		}
		
		//remove empty blocks
		MemBlock prevBlock = firstBlock;
		MemBlock ptr = firstBlock != null ? firstBlock.nextBlock : null;
		while (ptr != null) {
			if (ptr.freeCount == ptr.capacity) {
				prevBlock.nextBlock = ptr.nextBlock;
				MemBlock cut = ptr;
				ptr = ptr.nextBlock;				
				cut.clear();
								
			} else {
				prevBlock = ptr;
				ptr = ptr.nextBlock;
			}
		}
	}
	
	public synchronized void release(PooledItem item){
		if (item == null){
			return;
		}
		
		MemBlock block = firstBlock;
		MemBlock prev = null;
		MemBlock owner = item.getMemBlock();
		while(block != owner){
			MemBlock next = block.nextBlock;
			prev = block;
			block = next;
		}
		
		if (block == owner){
			block.freeCount++;
			block.nextFree[item.getIndexInBlock()] = block.freeHead;
			block.freeHead = item.getIndexInBlock();
			
			// The first block is never unlinked here; another block is cleared once all its slots
			// are free, and otherwise moved behind the first so acquire finds its free slot early.
			if (prev != null && block.freeCount == block.capacity){
				prev.nextBlock = block.nextBlock;
				block.clear();

			}else if (prev != null){
				// move the block right behind the first block
				prev.nextBlock = block.nextBlock;
				block.nextBlock = firstBlock.nextBlock;
				firstBlock.nextBlock = block;	
			}
		}
	}
}
