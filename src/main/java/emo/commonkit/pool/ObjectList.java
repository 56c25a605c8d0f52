/*
 * Growable object array that LruCache2 uses as slot storage; it doubles when full on insert and
 * trims to exact size when removals leave more free slots than used ones.
 */
package emo.commonkit.pool;

public class ObjectList {
	Object[] data;
	int free;
	int size;
	
	public ObjectList(int capacity) {
		data = new Object[capacity];
		free = capacity;
		size = 0;
	}
	
	int getSize() {
		return size;
	}
	
	/**
	 * Copies no more than the old length or the new capacity, whichever is smaller, and recomputes
	 * free from size.
	 */
	void resize(int capacity) {
		Object[] newdata = new Object[capacity];
		
		int cap = free + size;
		System.arraycopy(data, 0, newdata, 0, ((capacity < cap) ? capacity : cap));
		data = newdata;
		free = capacity - size;
	}
	
	void removeRange(int offset, int count) {
		if (count == 0)
			return;
		
		if (offset + 1 < size)
			System.arraycopy(data, offset + count, data, offset, size - offset - count);
		
		size -= count;
		free += count;
		if (free > size)
			resize(size);
	}
	
	void insert(Object obj, int offset) {
		if (free < 1) {
			int cap = size;			
			resize(size + ((cap > 1) ? cap : 1));
		}
		
		if (data != null && offset < size)
			System.arraycopy(data, offset, data, offset + 1, size - offset);
	
		data[offset] = obj;
		size++;
		free--;
	}
	
	Object get(int index) {
		return data[index];
	}
}
