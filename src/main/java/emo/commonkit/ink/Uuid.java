/*
 * Represents an immutable 128-bit identifier held as two longs filled from 16 bytes. The variant
 * and hash are computed lazily and cached in transient fields, using -1 to mean not yet computed.
 * Ordering compares the signed high long first and then the low long. toString prints the value in
 * five hex groups of 8, 4, 4, 4 and 12 digits.
 */
package emo.commonkit.ink;

import java.io.Serializable;

public final class Uuid implements Serializable, Comparable {
	private static final boolean assertionsDisabled;
	private transient int seqCache;
	private transient int variantCache;
	private transient volatile long timestampCache;
	private transient int clockSeqCache;
	private transient long nodeCache;
	private transient int hashCache;
	private final long mostSigBits;
	private final long leastSigBits;

	static {
		assertionsDisabled = true;
	}

	public Uuid(byte[] bytes) {
		this.seqCache = -1;
		this.variantCache = -1;
		this.timestampCache = -1L;
		this.clockSeqCache = -1;
		this.nodeCache = -1L;
		this.hashCache = -1;
		if (!assertionsDisabled) {
			if (bytes.length != 16) {
				throw new AssertionError();
			}
		}
		// Bytes are packed big-endian: bytes[0] becomes the top byte of mostSigBits and bytes[8]
		// the top byte of leastSigBits.
		long l1 = 0L;
		for (int i = 0; i < 8; i++) {
			l1 = l1 << 8 | bytes[i] & 0xFF;
		}
		long l2 = 0L;
		for (int i = 8; i < 16; i++) {
			l2 = l2 << 8 | bytes[i] & 0xFF;
		}
		this.mostSigBits = l1;
		this.leastSigBits = l2;
	}

	private static String toHexDigits(long value, int numDigits) {
		// Setting the bit just above the requested digits keeps leading zeros, which substring(1)
		// then drops. For example, value 0xA with 4 digits gives "1000a" and then "000a".
		long l = 1L << numDigits * 4;
		return Long.toHexString(l | value & l - 1L).substring(1);
	}

	public int variant() {
		if (this.variantCache < 0) {
			// A top bit of 0 gives variant 0 and top bits 10 give 2; otherwise the top three bits
			// are used, giving 6 or 7.
			if (this.leastSigBits >>> 63 == 0L) {
				this.variantCache = 0;
			} else if (this.leastSigBits >>> 62 != 2L) {
				this.variantCache = (int) (this.leastSigBits >>> 61);
			} else {
				this.variantCache = 2;
			}
		}
		return this.variantCache;
	}

	public int compareTo(Uuid u) {
		// The comparisons are signed, so a value whose top bit is set sorts before one whose top
		// bit is clear.
		if (this.mostSigBits < u.mostSigBits) {
			return -1;
		}
		if (this.mostSigBits > u.mostSigBits) {
			return 1;
		}

		if (this.leastSigBits < u.leastSigBits) {
			return -1;
		}
		if (this.leastSigBits > u.leastSigBits) {
			return 1;
		}

		return 0;
	}

	public int compareTo(Object other) {
		return compareTo((Uuid) other);
	}

	public boolean equals(Object other) {
		if (!(other instanceof Uuid)) {
			return false;
		}
		Uuid otherUuid = (Uuid) other;
		if (otherUuid.variant() != variant()) {
			return false;
		}

		return (this.mostSigBits == otherUuid.mostSigBits) && (this.leastSigBits == otherUuid.leastSigBits);
	}

	public int hashCode() {
		// A hash that happens to equal -1 is recomputed on every call, though the result is the
		// same each time.
		if (this.hashCache == -1) {
			this.hashCache = (int) (this.mostSigBits ^ this.mostSigBits >> 32 ^ this.leastSigBits >> 32 ^ this.leastSigBits);
		}
		return this.hashCache;
	}

	public String toString() {
		// The shifts select each field and toHexDigits masks it to the group width, so higher bits
		// never leak into a group.
		return toHexDigits(this.mostSigBits >> 32, 8) + "-" + toHexDigits(this.mostSigBits >> 16, 4) + "-" + toHexDigits(this.mostSigBits, 4) + "-" + toHexDigits(this.leastSigBits >> 48, 4) + "-" + toHexDigits(this.leastSigBits, 12);
	}
}
