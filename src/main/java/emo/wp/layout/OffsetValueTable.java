/*
 * Pooled table mapping integer model offsets to float values, kept in two parallel arrays whose
 * first count entries are live. Tables come from the shared pool through obtain, are filled by
 * setEntries, queried by lookup and handed back by release; shiftOffsets moves every key by one
 * delta. lookup returns 0 for an absent offset, so a stored 0 reads the same as a miss.
 */
package emo.wp.layout;

import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PooledItem;

public class OffsetValueTable implements PooledItem {
	private static PooledItem instance;
	protected static ObjectPool pool = new ObjectPool(512, 256);

	private int[] offsets;
	private float[] values;
	private short count;
	private MemBlock memBlock;
	private int indexInBlock;
	private boolean freeFlag = true;

	public OffsetValueTable() {
		init();
	}

	/**
	 * The lazily created prototype is passed to pool.acquire, which supplies the returned table.
	 */
	public static OffsetValueTable obtain() {
		if (instance == null)
			instance = new OffsetValueTable();
		return (OffsetValueTable) pool.acquire(instance);
	}

	public float lookup(long offset) {
		// Above 21 entries the binary search depends on offsets being sorted ascending; each step
		// checks both ends and the middle, then moves past the bounds already checked, e.g. 30
		// entries start at min 0, max 29, mid 14.
		if ((count - 1) > 20) { // 二分法查找，如果count大于21才会用二分法查找
			int minIndex = 0;
			int maxIndex = count - 1;
			int midIndex = (minIndex + maxIndex) / 2;
			while (minIndex <= maxIndex) {
				if (minIndex == maxIndex) {
					if (offset == offsets[minIndex])
						return values[minIndex];
					return 0;
				}
				if (offset >= offsets[minIndex] && offset <= offsets[maxIndex]) {
					if (offset == offsets[minIndex])
						return values[minIndex];
					if (offset == offsets[maxIndex])
						return values[maxIndex];
					if (offset == offsets[midIndex])
						return values[midIndex];
					if (offset < offsets[midIndex])
						maxIndex = midIndex;
					else
						minIndex = midIndex;
					minIndex = minIndex + 1;
					maxIndex = maxIndex - 1;
					midIndex = (minIndex + maxIndex) / 2;
				} else {
					return 0;
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				if (offsets[i] == offset) {
					return values[i];
				}
			}
		}

		return 0;
	}

	public void init() {
		// Five slots to start; setEntries and copyTo replace them when more are needed.
		offsets = new int[5];
		values = new float[5];
	}

	protected void copyTo(OffsetValueTable clone) {
		// A fresh table already has five slots, so the clone's arrays are replaced only when count
		// exceeds five.
		if (count > 5) {
			clone.offsets = new int[count];
			clone.values = new float[count];
		}
		System.arraycopy(offsets, 0, clone.offsets, 0, count);
		System.arraycopy(values, 0, clone.values, 0, count);
	}

	public void setEntries(int[] offs, float[] vals, short count1) {
		// Arrays grow only when needed and never shrink; the given arrays must hold at least
		// count1 entries.
		if (count1 > offsets.length) {
			offsets = new int[count1];
			values = new float[count1];
		}
		System.arraycopy(offs, 0, offsets, 0, count1);
		System.arraycopy(vals, 0, values, 0, count1);
		count = count1;
	}

	public void release() {
		// freeFlag starts true, so release does nothing until setFreeFlag(false) marks the table
		// as in use, and it blocks a second release.
		if (!freeFlag) {
			pool.release(this);
			freeFlag = true;
		}
	}

	public void shiftOffsets(long delta) {
		for (int i = 0; i < count; i++) {
			// The sum is cast back to int, so a delta that pushes an offset past the int range
			// wraps around.
			offsets[i] = (int) (offsets[i] + delta);
		}
	}

	// ---------接口实现 PooledItem

	@Override
	public Object getCopy() {
		OffsetValueTable valueTable = new OffsetValueTable();
		copyTo(valueTable);
		return valueTable;
	}

	@Override
	public int getIndexInBlock() {
		return indexInBlock;
	}

	@Override
	public MemBlock getMemBlock() {
		return memBlock;
	}

	@Override
	public void setFreeFlag(boolean freeFlag) {
		this.freeFlag = freeFlag;
	}

	@Override
	public void setIndexInBlock(int index) {
		indexInBlock = index;
	}

	@Override
	public void setMemBlock(MemBlock block) {
		memBlock = block;
	}

	@Override
	public String toString() {
		String s = String.valueOf(count) + "个 [";
		for (int i = 0; i < count; i++) {
			s += "offset=" + String.valueOf(offsets[i]) + " value="
					+ String.valueOf(values[i]);
			if (i != (count - 1))
				s += "，";
		}
		s += "]";
		return s;
	}
}
