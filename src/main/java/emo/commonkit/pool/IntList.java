/*
 * Growable array of ints in which size counts stored values and free counts unused slots, kept so
 * that the two add up to the array length.
 */
package emo.commonkit.pool;

public class IntList {
	int[] data;
	int free;
	int size;
	
	public IntList() {
		this(10); // choice: default capacity
	}

	public IntList(int capacity) {
		data = new int[capacity];
		free = capacity;
		size = 0;
	}
	
	public int getSize() {
		return size;
	}
	
	void resize(int capacity) {
		int[] newdata = new int[capacity];
		
		int cap = free + size;
		System.arraycopy(data, 0, newdata, 0, ((capacity < cap) ? capacity : cap));
		data = newdata;	
		free = capacity - size;
	}
	
	public void insert(int obj, int offset) {
		if (free < 1) {
			int cap = size;
			// A full array doubles, or grows to one slot when empty: 10 stored values grow the
			// capacity to 20.
			resize(size + ((cap > 1) ? cap : 1));
		}
		
		if (offset >= size + free)
			resize(offset + 1);
		
		if (data != null && offset < size)
			System.arraycopy(data, offset, data, offset + 1, size - offset);
	
		data[offset] = obj;
		size++;
		free--;
	}
	
	public void remove(int index) {
		removeRange(index, 1);
	}
	
	public void removeRange(int offset, int count) {
		if (count == 0)
			return;
		
		if (offset + 1 < size)
			System.arraycopy(data, offset + count, data, offset, size - offset - count);
		
		size -= count;
		free += count;
		// When more slots are free than used, the array is trimmed to exactly size, e.g. 3 values
		// left in 10 slots become a 3-slot array, and the next insert doubles it again.
		if (free > size)
			resize(size);		
	}
	
	public int get(int index) {
		return data[index];
	}

	/** Appends the value at the end. */
	public void add(int obj) {
		insert(obj, size);
	}

	public int[] toArray() {
		int[] result = new int[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}
}
