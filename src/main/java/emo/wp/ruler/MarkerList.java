/*
 * Keeps ruler markers in a growable array ordered by x, so each new marker is placed by a binary
 * search and the later entries shift right, and each removal shifts later entries left to close
 * the gap. Only the first size slots are live, and the slots from size up are kept null by
 * removeAt and clear. Hit testing walks the live entries in x order and reuses one scratch
 * rectangle for each marker's bounds.
 */
package emo.wp.ruler;

import com.android.a.a.ae;

import emo.system.ErrorLog;

class MarkerList {
	private ae tempRect = new ae();
	private int size;
	private int growStep = 10;
	private int initialCapacity = 10;
	private RulerMarker[] items = new RulerMarker[initialCapacity];

	/**
	 * Grows by growStep slots past the old length, or doubles when growStep is not positive, but
	 * never to less than minCapacity; only the size live entries are copied. For example, a full
	 * 10-slot array grows to 20.
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = items.length;
		if (minCapacity > oldCapacity) {
			int newCapacity = growStep > 0 ? (oldCapacity + growStep)
					: (oldCapacity * 2);
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			RulerMarker oldData[] = items;
			items = new RulerMarker[newCapacity];
			System.arraycopy(oldData, 0, items, 0, size);
		}
	}

	public int size() {
		return size;
	}

	protected int indexOfFrom(RulerMarker item, int fromIndex) {
		if (item == null) {
			for (int i = fromIndex; i < size; i++) {
				if (items[i] == null)
					return i;
			}
		} else {
			for (int i = fromIndex; i < size; i++) {
				if (item.equals(items[i]))
					return i;
			}
		}
		return -1;
	}

	/**
	 * An index past the array length is logged and gives null; an index between size and the
	 * capacity returns the empty null slot without logging.
	 */
	public synchronized RulerMarker get(int index) {
		try {
			return items[index];
		} catch (ArrayIndexOutOfBoundsException e) {
			ErrorLog.logError("WP035010", e);
			return null;
		}
	}

	/**
	 * Returns the first marker in x order whose bounds contain the point. tempRect is shared, so
	 * each call overwrites the bounds left by the one before.
	 */
	protected RulerMarker findItemAt(int xPixels, int yPixels) {
		for (int i = 0; i < size; i++) {
			if (items[i] == null)
				continue;
			ae bounds = items[i].resetBounds(tempRect);
			if (bounds.f(xPixels, yPixels))
				return items[i];
		}
		return null;
	}

	protected void removeAt(int index, RulerView ruler) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
		else if (index < 0)
			throw new ArrayIndexOutOfBoundsException(index);
		// Entries after index move one slot left and the last live slot is nulled, so every later
		// index drops by one.
		int numMoved = size - index - 1;
		if (numMoved > 0)
			System.arraycopy(items, index + 1, items, index, numMoved);
		items[--size] = null;
	}

	protected void add(RulerMarker marker) {
		// Capacity is reserved before the search, so the shift in insertAt always has room.
		ensureCapacity(size + 1);
		int index = findInsertIndex(marker);
		if (index > size) {
			items[size++] = marker;
		} else
			insertAt(marker, index);
	}

	protected boolean remove(RulerMarker marker, RulerView ruler) {
		int index = indexOf(marker);
		if (index >= 0) {
			removeAt(index, ruler);
			return true;
		} else
			return false;
	}

	// Binary search for the insert position that keeps the markers sorted by x.
	protected int findInsertIndex(RulerMarker marker) {
		// Markers at x 10, 20, 30 and a new x of 25: mid 2, 25 is not above 30 but is above
		// items[1] at 20, so 2 is returned. A new x equal to an existing one lands before it. An
		// empty list returns 0.
		int hi = size, lo = 0;
		float value = marker.x;
		while (lo != hi) {
			int mid = lo + (hi - lo) / 2;
			if (value > items[hi - 1].x) {
				return hi;
			} else if (value > items[mid].x) {
				lo = mid;
			} else if ((mid == 0) || (value > items[mid - 1].x)) {
				return mid;
			} else {
				hi = mid;
			}
		}
		return lo;
	}

	protected void clear() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}
		size = 0;
	}

	/**
	 * An index equal to size appends, because the copy then moves zero entries.
	 */
	protected void insertAt(RulerMarker marker, int index) {
		if (index >= size + 1)
			throw new ArrayIndexOutOfBoundsException(index + " > " + size);
		ensureCapacity(size + 1);
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = marker;
		size++;
	}

	/**
	 * Matches by equals from the start, so the first equal marker wins.
	 */
	protected int indexOf(RulerMarker elem) {
		return indexOfFrom(elem, 0);
	}
}
