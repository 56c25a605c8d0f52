package emo.doc.model;

public interface PageModelInterface
{


	/**
	 * Maps a long position to an int index; getPosition and setPosition use such an index.
	 */
	int locate(long position, boolean before);

	long getPosition(int fIndex);

	void setPosition(int fIndex, long newPos);

	void setMark(long start, long end);

	void applyTo(Document2 doc, long offset, long paraEnd, int len, int flag);

	/**
	 * Deprecated together with save, whose Object[] result is what this method accepts.
	 */
	@Deprecated
	public void restore(Object[] obj);
	
	@Deprecated
	public Object[] save();
	
	public void setVisible(boolean b);

	void adjustPosition(int fIndex, long poffset);

	void moveTo(long offset, long toLeft);

	void setActive(boolean b);

	void extend(Document2 doc, long i, long offset, int type, int c);

	void shift(int fIndex, long poffset);

	/**
	 * Returns an int index and takes the same int position index used by shift and adjustPosition.
	 */
	int findPosition(int fIndex, boolean forward, long start);


	/** Lays out again the rows from start to end of the document. */
	void adjustRows(Document2 doc, long start, long end, int fromRow, int toRow);

	/** Marks the part from start to end as to be laid out again. */
	void invalidate(long start, long end);

	/** The offset kept under this position id. */
	long getOffset(int index);

	/** Suppresses (true) or resumes (false) the updates of the table. */
	void setEnabled(boolean suppressed);

	/** Moves the id to the offset (its old offset kept for undo). */
	void removeId(int id, long offset);

	/** Takes the id out of the table. */
	void clearId(int id, long offset);

	/** Keeps the id at the offset and answers its index. */
	int setOffsetId(int id, boolean positive, long offset);

	/** Puts the id at the offset. */
	void setIdAt(int id, long offset);

	/** Moves the offsets from offset on by delta. */
	void shiftRange(long offset, long delta);

	/** Issues a new id for the offset (positive after equal offsets) and answers it. */
	int removeOffsetById(long offset, boolean positive);

	/** The offset kept under this id, or -1. */
	long getOffsetOfId(int id);

	/** Moves the elements from index from to to forward by delta. */
	void moveElements(Document2 document, long offset, long delta, int from, int to);

	@Deprecated
	void unusedSetter(Object[] values);

	@Deprecated
	Object[] unusedGetter();

	/** Moves the run arrays of the text after offset by delta. */
	void adjustLayout(long offset, long delta);

	/** Moves the elements from index from to to back by delta. */
	void shiftElements(Document2 document, long offset, long delta, int from, int to);

	/** Turns the table on (true) or off. */
	void setEnabledFlag(boolean enabled);

	/** Issues a new position id for the offset and answers it (as locate). */
	default int createPosition(long offset, boolean before) {
		return removeOffsetById(offset, before);
	}

	/** Takes the position id (kept at about hint) out of the table. */
	default void removePosition(int id, long hint) {
		clearId(id, hint);
	}
}
