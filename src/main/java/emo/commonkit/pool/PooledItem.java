/*
 * Lets ObjectPool copy a prototype and tag each copy with its block, slot and use.
 */
package emo.commonkit.pool;

public interface PooledItem {

    void setMemBlock(MemBlock block);

    MemBlock getMemBlock();

    void setIndexInBlock(int index);

    int getIndexInBlock();

    void setFreeFlag(boolean free);

    Object getCopy();

}
