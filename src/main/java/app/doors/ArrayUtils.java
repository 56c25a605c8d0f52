package app.doors;

class ArrayUtils {

    /**
     * Returns 1 plus the index of the last non-null slot, 0 when every slot is empty, and -1 for
     * null.
     */
    static int countUsed(Object[] cells) {
        if (cells == null) {
            return -1;
        }
        for (int i = cells.length - 1; i >= 0; i--) {
            if (cells[i] != null) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * A row counts as used only when it holds at least one non-null cell; empty row arrays are
     * treated as unused.
     */
    static int countUsedRows(Object[][] rows) {
        if (rows == null) {
            return -1;
        }
        for (int i = rows.length - 1; i >= 0; i--) {
            if (rows[i] != null) {
                for (int j = rows[i].length - 1; j >= 0; j--) {
                    if (rows[i][j] != null) {
                        return i + 1;
                    }
                }
            }
        }
        return 0;
    }

    static Object[] ensureCapacity(Object[] ri, int size) {

        if (ri == null) {

            // just create new array
            return new Object[size];

        } else if (ri.length < size) {

            // create wider array and copy elements
            Object[] wri = new Object[size];
            System.arraycopy(ri, 0, wri, 0, ri.length);
            return wri;
        }

        // current array can hold this size
        return ri;
    }

    /**
     * Clears the removed slots and then returns a shorter copy. Callers must use the result,
     * because the passed array is also modified in place. A null array throws.
     */
    static Object[] removeRange(Object[] ri, int index, int size) {

        // check for index out of range
        int os = ri.length;
        if (index >= os) {
            return ri;
        }

        // A range that reaches past the end is clipped. Example: with length 5, index 3 and size
        // 4, only 2 slots are removed.
        if (index + size >= os) {
            // remove end of array
            for (int i = index; i < os; i++) {
                ri[i] = null;
            }
            size = os - index;
        } else {
            // shift following elements toward start
            System.arraycopy(ri, index + size, ri, index, os - index - size);
            // then reset end of array
            for (int i = 0; i < size; i++) {
                ri[os - i - 1] = null;
            }
        }

        // create new, shorter array and copy needed elements
        os -= size;
        Object[] nri = new Object[os];
        System.arraycopy(ri, 0, nri, 0, os);
        return nri;
    }

    static Object[][] ensureRowCapacity(Object[][] array, int size) {
        if (array == null) {
            return new Object[size][];
        } else if (array.length < size) {
            Object[][] newArray = new Object[size][];
            System.arraycopy(array, 0, newArray, 0, array.length);
            return newArray;
        } else {
            return array;
        }
    }

    static Object[][] removeRowRange(Object[][] array, int index,
            int size) {
        if (array == null) {
            return array;
        }

        // check for index out of range
        int os = array.length;
        if (index >= os) {
            return array;
        }

        if (index + size >= os) {
            // remove end of array
            for (int i = index; i < os; i++) {
                array[i] = null;
            }
            size = os - index;
        } else {
            // shift following elements toward start
            System.arraycopy(array, index + size, array, index, os - index
                    - size);
            // then reset end of array
            for (int i = 0; i < size; i++) {
                array[os - i - 1] = null;
            }
        }

        // create new, shorter array and copy needed elements
        os -= size;
        Object[][] newArray = new Object[os][];
        System.arraycopy(array, 0, newArray, 0, os);
        return newArray;
    }
    
	/*
	 * Inserts count empty rows at row, growing the array by addedCount extra slots when needed.
	 */
	static Object[][] insertRows(Object[][] cells, int row, int count, int addedCount) {
		// With a null array, only count rows are allocated and row is ignored.
		if(cells == null){
			return ensureRowCapacity(cells, count);
		}
		int used = countUsedRows(cells);
		// Inserting at or past the last used row shifts nothing; the array only grows when needed.
		if(row >= used){
			if(row + count >= cells.length) {
				return ensureRowCapacity(cells, row + count + addedCount);
			}
			return cells;
		}
		
		// Reserves addedCount extra slots beyond the needed size to reduce repeated growth.
		if(used + count >= cells.length) {
			cells = ensureRowCapacity(cells, used + count + addedCount);
		}

		// shift following rows and clear the inserted ones
		System.arraycopy(cells, row, cells, row + count, used - row);
		Object[][] cells_ = cells;
		for (int i = 0; i < count; i ++) {
		    cells_[row + i] = null;
		}

		return cells;
	}
	
	static Object[] insertElements(Object[] cell, int index, int size) {
		
		if (cell == null) {
			return ensureCapacity(cell, size);
		} else {
			int used = countUsed(cell);
			// Capacity must cover both the shifted tail and an insert point past the used part.
			cell = ensureCapacity(cell, used > index ? used + size : index + size);
			if (index < used) {
				// shift following elements and clear the inserted ones
				System.arraycopy(cell, index, cell, index + size, used - index);
                Object[] cell_ = cell;
                for (int i = 0; i < size; i ++) {
                    cell_[index + i] = null;
                }
			}
			return cell;
		}
	}

    
}
