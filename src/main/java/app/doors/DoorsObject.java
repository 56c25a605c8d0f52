package app.doors;

/**
 * An object stored in a Doors record.
 */
public interface DoorsObject extends Cloneable, SaveAdjustable {

	/**
	 * Returns an integer representing the type of Doors object. 
	 * 
	 * @return int
	 */
	public int getDoorsObjectType();
	
	/**
	 * Returns an integer code for the internal type of this object.
	 */
	public int getInternalType();
	
	/**
	 * Returns the shared attribute index of this object.
	 * @return int
	 */
	public int getSharedAttrIndex();
	
	/**
	 * Called after the document has been opened.
	 * @param dr
	 * @param valIdx
	 * @param rowIdx
	 */
	public void adjustAfterOpen(DoorsRecord dr, int valIdx, int rowIdx);

	/**
	 * Called before this document is saved.
	 * @param dr
	 * @param valIdx
	 * @param rowIdx
	 */
	public void adjustBeforeSave(DoorsRecord dr, int valIdx, int rowIdx);

	/**
	 * Called after this document is saved.
	 * @param dr
	 * @param valIdx
	 * @param rowIdx
	 */
	public void adjustAfterSave(DoorsRecord dr, int valIdx, int rowIdx);
	
	/**
	 * Called before a move takes place. 
	 * @param dr
	 * @param upd_row
	 * @param dt
	 * @param upd_column
	 * @param region
	 * @param length
	 */
	public void prepareMove(DoorsRecord dr, int upd_row, DoorsRecord dt, int upd_column, int region, int length);
	
	/**
	 * Clears the object doors
	 * @param dr
	 * @param upd_row
	 * @param upd_column
	 */
	public void clear(DoorsRecord dr, int upd_row, int upd_column);
	
	/**
	 * Gets the Doors bytes
	 * @param dr
	 * @param upd_column
	 * @return byte[]
	 */
	public byte[] getBytes(DoorsRecord dr, int upd_column);
	
	/**
	 * Returns a clone/copy of this object.
	 * @param drOld
	 * @param upd_row
	 * @param drNew
	 * @param upd_column1
	 * @param flag
	 * @return DoorsObject
	 */
	public DoorsObject clone(DoorsRecord drOld, int upd_row, DoorsRecord drNew, int upd_column1, int flag);
	
	/**
	 * Returns a clone of this object with full content.
	 * @return Object
	 */
	public Object clone();
	
}
