package emo.ss.d.sorted;

import java.util.Arrays;
import java.util.Vector;

/**
 * Keeps elements in a growable array and sorts lazily; search and insertSorted sort first when the
 * flag is clear.
 */
public class SortedList<E>
{
	/**
	 * The number of elements in the list.
	 * 
	 */
	private int size = 0;

	/**
	 * An Object array which is gradually filled.
	 */
	private Object[] elements;

	/**
	 * Boolean indicating whether the list is sorted.
	 */
	private boolean sorted;

	/**
	 * Constructs an empty list with an initial capacity of sixteen.
	 * 
	 */
	public SortedList()
	{
		this(16);
	}

	/**
	 * Constructs an empty list with the specified initial capacity.
	 * 
	 */
	public SortedList(int initialCapacity)
	{
		// A capacity of zero is allowed; the first add grows it to one slot.
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: "
					+ initialCapacity);
		this.elements = new Object[initialCapacity];
		this.sorted = true;
	}

	/**
	 * Checks to ensure that the index is not at least as large as the number of
	 * elements
	 */
	private void checkIndex(int index)
	{
		// Only the upper bound is checked; a negative index reaches the array and throws
		// ArrayIndexOutOfBoundsException instead.
		if (index >= size)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size);
	}

	/**
	 * Returns the number of elements in this list.
	 */
	public int size()
	{
		return size;
	}

	public 	E get(int index)
	{
		checkIndex(index);
		return (E) elements[index];
	}


	public void add(E element)
	{
		ensureCapacity(size + 1);
		elements[size++] = element;
		// Any append may break the order, so the next search resorts the whole list.
		sorted = false;
	}

	 

	/**
	 * Sorts the List.
	 */
	public void sort()
	{
		// Only the filled prefix is sorted; elements must be mutually Comparable or this throws
		// ClassCastException.
		Arrays.sort(elements, 0, size);
	}

	public void ensureCapacity(int minCapacity)
	{
		int oldCapacity = elements.length;
		if (minCapacity > oldCapacity)
		{
			// Grows by half plus one, for example 16 becomes 25 and 0 becomes 1.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			elements = Arrays.copyOf(elements, newCapacity);
		}
	}

	public void insertSorted(E element)
	{
		// Sorting must happen before the search, since binary search needs ordered data to return
		// a valid insertion point.
		ensureSorted();
		ensureCapacity(size + 1);
		int index = search(element);
		if (index < 0)
		{
			// Converts the negative binary-search result back to an insertion point, for example
			// -3 becomes 2; an existing match inserts a duplicate at its index.
			index = -index - 1;
		}
		System.arraycopy(elements, index, elements, index + 1, size
				- index);
		elements[index] = element;
		size++;
	}

	/**
	 * Guarantee that the list is sorted.
	 */
	public void ensureSorted()
	{
		if (!sorted)
		{
			sort();
			sorted = true;
		}
	}

	/**
	 * Checks for containment.
	 */
	public boolean contains(Object ob)
	{
		// A match depends on compareTo returning zero, not on equals.
		return (search(ob) >= 0);
	}

	/**
	 * Returns vector of objects' names.
	 */
	public Vector<String> toStringVector()
	{
		Vector<String> v = new Vector<String>(size);
		for (int i = 0; i < size; i++)
			v.add(elements[i].toString());
		return v;
	}

	/**
	 * Searches the list returning the index of the Object, or (-1)*(index +
	 * 1) to represent inexact results.
	 */
	public int search(Object ob)
	{
		ensureSorted();
		return Arrays.binarySearch(elements, 0, size, ob);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < size; i++)
		{
			sb.append(elements[i]).append(", ");
		}
		if (size > 0)
		{
			// Removes the trailing ", " after the last element.
			sb.delete(sb.length() - 2, sb.length());
		}
		return sb.append("]").toString();
	}


	/**
	 * Returns the elements in their current order.
	 */
	public java.util.List<E> values()
	{
		java.util.List<E> list = new java.util.ArrayList<E>(size);
		for (int i = 0; i < size; i++)
			list.add((E) elements[i]);
		return list;
	}

}
