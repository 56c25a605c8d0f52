package emo.commonkit;

public final class BitUtil {
	/**
	 * Set the ith bit of b to 1 or 0 
	 * @param b
	 * the byte to make changes
	 * @param i
	 * the offset of the bits to make changes on
	 * @param j
	 * true : set to 1 ; false : set to 0
	 * @return
	 * the byte after modified
	 */
	public static byte setBitByte(byte b, int i, boolean j) {
		// i is expected to be between 0 and 7. Higher bits are lost in the byte cast.
		byte c = (byte)(1 << i);
		if(j) return (byte)(b | c);
		else return (byte)(b & ~c);
	}
	/**
	 * set the ith bit of b to 1 or 0
	 * @param b
	 * the byte to make changes
	 * @param i
	 * the offset of the bits to make changes on
	 * @param j
	 * true : set to 1 ; false : set to 0
	 * @return
	 * the int value after modified
	 */
	public static int setBit(int b, int i, boolean j) {
		int d = 1 << i;
		if(j) return b | d;
		return b & ~d;
	}
	/**
	 * Check if the ith bit of b was set or not
	 * @param b
	 * the byte to inquire
	 * @param i
	 * the offset of the bits to inquire 
	 * @return
	 * return true if the ith bits of b is set : 1
	 * otherwise, return false
	 */
	public static boolean isBitSetByte(byte b, int i) {
		// Uses >>> on a byte promoted to int, so for i above 7 a negative byte reports its
		// sign-extended bits as set.
		byte bit = (byte)(0x01 & (b >>> i));
		return bit == 1; 
	}
	/**
	 * Check if the ith bit of b was set or not
	 * @param b
	 * the byte to inquire
	 * @param i
	 * the offset of the bits to inquire 
	 * @return
	 * return true if the ith bits of b is set : 1
	 * otherwise, return false
	 */
	public static boolean isBitSet(int b, int i) {
		// Only the low 5 bits of i are used by the shift, so i = 32 tests bit 0.
		int bit = (int)(0x01 & (b >>> i));
		return bit == 1; 
	}
	/**
	 * Check if b shares any set bit with value
	 * @param b
	 * the int to inquire
	 * @param value
	 * the bit mask to inquire 
	 * @return
	 */
	public static boolean hasFlag(int b, int value) {
		return (b & value) != 0;
	}
}
