package emo.ss.formula.token;

/**
 * Interface for objects that function as a 2D array of values.
 */
public abstract interface CellLookup {

    /**
	 * Returns the value for the given row and column.
	 * 
	 * @param row the row of the entity
	 * @param col the column of the entity
	 * @return the value of the cell
	 */
	Object lookup(int row, int col);
}
