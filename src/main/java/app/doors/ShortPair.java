package app.doors;

/**
 * Two shorts stored side by side in a record (an attribute value written as a high and a low
 * half), joined back into one int.
 */
public final class ShortPair {

	private ShortPair() {
	}

	/** Joins high and low into one int; low is masked so its sign does not spill into high. */
	public static int join(short high, short low) {
		return high << 16 | low & 0xFFFF;
	}
}
