package emo.style;

import java.util.NoSuchElementException;

/**
 * Growable list of primitive ints kept in data[0..size); slots from size up to data.length hold
 * stale values and are never read.
 */
public class IntArrayList {
	/**
	 * The size of the stack.
	 */
	protected int size;
	/**
	 * The data of the stack 数据的堆栈。
	 */
	protected int[] data;
	/**
	 * Create an empty stack with default initial capacity of 10.创建一个空的堆栈，默认的初始容量为10。
	 */
	public IntArrayList() {
		this(10);
	}

	/**
	 * Create an empty stack with the specified capacity.使用指定容量创建一个空的堆栈。
	 * @param capacity int
	 */
	public IntArrayList(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + capacity);
		}
		data = new int[capacity];

	}

	/**
	 * Ensures the capacity is at least minCapacity; the capacity is doubled when it grows,
	 * or set to minCapacity if doubling is not enough.确保容量不小于 minCapacity。
	 *
	 * @param minCapacity int
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = data.length;
		if (minCapacity > oldCapacity) {
			// Doubling keeps appends amortised constant; starting from capacity 0 the double is 0,
			// so minCapacity is used instead.
			int newCapacity = oldCapacity * 2;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}

			int[] newData = new int[newCapacity];
			System.arraycopy(data, 0, newData, 0, size);
			data = newData;
		}
	}

	/**
	 * 获得指定下标索引的元素
	 *
	 * @param index int
	 * @return int
	 */
	public int get(int index) {
		// Only the upper bound is checked here; a negative index reaches the array and fails there
		// with its own exception.
		if (index >= this.size) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size);
		}

		return data[index];
	}

	/**
	 * Trims the capacity of this stack to be equal to its length so that memory may be saved.将容量缩减为当前长度以节省内存。
	 * Only done if the stack has a length lower than its capacity.仅当堆栈的长度低于它的容量时执行。
	 */
	public void trimToSize() {
		int oldCapacity = data.length;
		if (size < oldCapacity) {
			int[] old = data;
			// Copying from the old array after replacing data keeps the live elements; with size 0
			// the array becomes empty and the next add grows it to 1.
			data = new int[size];
			System.arraycopy(old, 0, data, 0, size);
		}
	}

	/**
	 * 在 index 位置处插入。
	 *
	 * @param obj   int
	 * @param index int
	 */
	public void insert(int obj, int index) {
		// index == size is allowed and appends at the end.
		if (index > this.size) {
			throw new ArrayIndexOutOfBoundsException(index + " > " + this.size);
		}

		ensureCapacity(size + 1);
		// The overlapping arraycopy shifts the tail right by one; arraycopy handles overlap as if
		// through a temporary copy.
		System.arraycopy(data, index, data, index + 1, this.size - index);
		data[index] = obj;
		this.size++;
	}

	/**
	 * Inserts obj into a list kept in ascending order, after any equal elements.
	 *
	 * @param obj int
	 */
	public void addSorted(int obj) {
		int index = this.size;
		while (index > 0 && data[index - 1] > obj) {
			index--;
		}
		insert(obj, index);
	}

	/**
	 * Makes room for an element at index: the list grows, with zeros, until index is a valid slot
	 * that set and get may use. A list that already has that slot is left as it is.
	 *
	 * @param index int
	 */
	// choice: reserving a slot fills the new slots with 0 (the callers' count starts at 0).
	public void reserve(int index) {
		ensureCapacity(index + 1);
		while (this.size <= index) {
			data[this.size++] = 0;
		}
	}

	/**
	 * Gets the number of elements.
	 *
	 * @return the number of elements in this stack(length of this stack).
	 */
	public int size() {
		return size;
	}

	/**
	 * Gets the element located at the specified index.
	 *
	 * @param index int
	 * @return int
	 */
	public int at(int index) {
		return get(index);
	}

	/**
	 * 设置某个位置的元素的值 。
	 *
	 * @param index int
	 * @param obj   int
	 * @return old int
	 */
	public int set(int index, int obj) {
		if (index >= this.size) {
			// Unlike get, only the index is reported, not the size.
			throw new ArrayIndexOutOfBoundsException(index);
		}

		int old = data[index];
		data[index] = obj;

		return old;
	}

	/**
	 * Returns true if this stack does not contain any element.如果堆栈不包含任何元素，返回true。
	 *
	 * @return true or false
	 */
	public boolean isEmpty() {
		return (size == 0);
	}

	/**
	 * 在数组末尾增加一个。
	 *
	 * @param obj int
	 * @return boolean
	 */
	public boolean add(int obj) {
		ensureCapacity(size + 1);
		data[size++] = obj;
		return true;
	}

	/**
	 * Clears all of the elements in this stack.清除所有元素在这个堆栈。
	 */
	public void clear() {
		// Only the size is reset; capacity and old values stay, so clear is constant time.
		size = 0;
	}

	/**
	 * Removes the element at the specified index and moves down all elements with an index larger than the specified index.删除指定索引处的元素，并将后面的元素前移。
	 * 如果索引越界，则抛出 ArrayIndexOutOfBoundsException。
	 *
	 * @param r int
	 */
	public void removeAt(int r) {
		if (r >= this.size) {
			throw new ArrayIndexOutOfBoundsException(r + " >= " + this.size);
		}
		if (r < 0) {
			throw new ArrayIndexOutOfBoundsException(r);
		}

		// Elements after r; with r as the last index this is 0 and nothing moves.
		int left = this.size - r - 1;
		if (left > 0) {
			System.arraycopy(data, r + 1, data, r, left);
		}

		this.size--;
	}

	/**
	 * Disposes this object.
	 * Frees allocated resources.释放已分配的资源。
	 */
	public void dispose() {
		this.size = 0;
		// After dispose the array is null, so any later access or add throws.
		this.data = null;
	}

	/**
	 * Appends the specified element to the end of this stack.将指定的元素追加到这个堆栈的末尾。
	 *
	 * @param value int
	 * @return always true.
	 */
	public boolean append(int value) {
		ensureCapacity(size + 1);
		data[size++] = value;

		return true;
	}

	/**
	 * Gets the element at the end of this stack without removing it.取得堆栈末尾的元素（不删除）。
	 *
	 * @return the element instance at the end of the stack.堆栈末尾的元素实例。
	 */
	public int pop() {
		// Despite the name this only peeks; dropLast removes the top.
		if (this.size == 0) {
			throw new NoSuchElementException();
		}

		return data[this.size - 1];
	}

	/**
	 * Removes the first occurence of the supplied object in the array.删除数组中第一次出现的指定对象。
	 *
	 * @param obj int
	 * @return true if the object was found and removed.
	 */
	public boolean remove(int obj) {
		int id;
		boolean r = false;
		if ((id = indexOf(obj)) >= 0) {
			removeAt(id);
			r = true;
		}

		return r;
	}

	/**
	 * 取得并删除指定处的元素。
	 *
	 * @param index int
	 * @return  int
	 */
	public int take(int index) {
		int ret;
		if (index >= this.size) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size);
		}
		if (index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		ret = data[index];

		int left = this.size - index - 1;
		if (left > 0) {
			System.arraycopy(data, index + 1, data, index, left);
		}

		this.size--;
		return ret;
	}

	/**
	 * Drops (removes) the last element of this stack.删除堆栈的最后一个元素。
	 */
	public void dropLast() {
		if (this.size == 0) {
			throw new NoSuchElementException();
		}

		this.size--;
	}

	/**
	 * Returns the lowest index at which an element is located in this stack.返回元素在堆栈中的最小索引。
	 *
	 * @param obj int
	 * @return -1如果指定对象不存在。
	 */
	public int indexOf(int obj) {
		for (int i = 0; i < this.size; i++) {
			if (obj == data[i]) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Gets a copy of the elements of this stack.返回元素的拷贝。
	 *
	 * @return the new array.新的数组。
	 */
	public int[] toArray() {
		int objs[] = new int[this.size];
		System.arraycopy(data, 0, objs, 0, this.size);
		return objs;
	}

	/**
	 * 更新数组最后一个索引位置的元素为指定的值（val），如果当前数组为空，则抛 出NoSuchElementException 异常
	 *
	 * @param val int
	 */
	public void pushLast(int val) {
		if (this.size == 0) {
			throw new NoSuchElementException();
		}

		data[this.size - 1] = val;
	}


	/**
	 * Returns the elements narrowed to bytes.返回截断为字节的元素数组。
	 *
	 * @return a new array of byte.
	 */
	public byte[] toByteArray() {
		byte datain[] = new byte[this.size];
		for (int i = 0; i < this.size; i++) {
			// The cast keeps the low 8 bits only, e.g. 300 becomes 44 and 255 becomes -1.
			datain[i] = (byte) data[i];
		}

		return datain;
	}

	/**
	 * Answers whether this stack contains the supplied value.判断堆栈是否包含指定值。
	 *
	 * @param obj int
	 * @return true if this stack contains the supplied value, false otherwise.
	 */
	public boolean contains(int obj) {
		return indexOf(obj) >= 0;
	}

}
