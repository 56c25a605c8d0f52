/*
 * Pooled list node whose data is a ParaView. obtain draws an entry from a shared pool and stores
 * the cache, while dispose detaches the ParaView's cached child view, resets the node and returns
 * the entry to the pool.
 */
package emo.wp.layout;

import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PoolNode;
import emo.commonkit.pool.PooledItem;
import emo.i.i.layout.LayoutView;

public class PooledCacheEntry extends PoolNode implements PooledItem {
    private PooledCacheEntry(Object cache){
		setCache(cache);
	}
    protected static ObjectPool pool = new ObjectPool();
    private static PooledItem prototype = new PooledCacheEntry(null);
	private boolean freeFlag = true;
	private MemBlock memBlock;
	private int indexInBlock;
  
    public static PooledCacheEntry obtain(Object cache){
    	 PooledCacheEntry entry = (PooledCacheEntry) pool.acquire(prototype);
    	 entry.setCache(cache);
         return entry;
    } 
    @Override
    public void dispose(){
         prev = next = null;
         // Locks on the ParaView while its cached child is deleted and its cache reference
         // cleared, which requires non-null data to be a ParaView.
         if(data!=null)
         synchronized (data) {
			((LayoutView)data).deleteChild(((ParaView)data).getChildViewForCache(),true);
			((ParaView)data).setCacheObj(null);
			data = null;
		}
         
         index = 0;
         refCount = 0;
         releaseToPool();
    }
 
    public void setCache(Object cache){
    	data = cache;
    }
	@Override
	public Object getCopy() {
		return new PooledCacheEntry(data);
	}
	@Override
	public int getIndexInBlock() {
		return indexInBlock;
	}
	@Override
	public MemBlock getMemBlock() {
		return memBlock;
	}
	/**
	 * freeFlag guards the release, so disposing an entry that is already free does not add it to
	 * the pool twice.
	 */
	public void releaseToPool() {
		if(!freeFlag){
			pool.release(this);
			freeFlag = true;
		}
	}
	@Override
	public void setFreeFlag(boolean free) {
		freeFlag = free;
	}
	@Override
	public void setIndexInBlock(int index) {
		indexInBlock = index;
	}
	@Override
	public void setMemBlock(MemBlock block) {
		memBlock = block;
	}
}
