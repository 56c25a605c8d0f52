package app.doors;

/**
 * Maps the value of an extended cell attribute that refers to a record entry from the source
 * container to the target one.
 */
public final class ExtAttrMapper {

	private ExtAttrMapper() {
	}

	/**
	 * The index in target of the entry that value names in source under the attribute code (see
	 * CellRangeUtils.locate).
	 */
	public static int map(int code, int value, DoorsRecord source, DoorsRecord target, int flag) {
		return CellRangeUtils.locate(code, value, source, target, flag);
	}
}
