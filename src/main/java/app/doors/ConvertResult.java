package app.doors;

/**
 * Reads the copy flags that travel with a record copy: the mode kept in the top bits and the
 * realtime-save mark, as DoorsBaseObject reads them.
 */
final class ConvertResult {

	private ConvertResult() {
	}

	/** The mode kept in the top bits of the flag (see DoorsBaseObject.getFlag). */
	static int getFlag(int flag) {
		return DoorsBaseObject.getFlag(flag);
	}

	/** Whether the flag marks a realtime save (see DoorsBaseObject.isRealtimeSave). */
	static boolean isRealtimeSave(int flag) {
		return DoorsBaseObject.isRealtimeSave(flag);
	}
}
