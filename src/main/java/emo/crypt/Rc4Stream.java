/*
 * Keeps RC4 state: a 256-entry permutation plus the x and y indices. initKeyStream builds the
 * permutation from a 16-byte key. process then produces keystream bytes and XORs them into output.
 * The state carries over between process calls, so successive calls continue one stream until
 * initKeyStream is called again.
 */
package emo.crypt;

public class Rc4Stream {

	/*
	 * =============================变量=========================
	 */
	// key的字节长度
	int keyLength = 256;

	/**
	 * Belongs to this instance; initKeyStream and process both change it.
	 */
	private Rc4State state = new Rc4State();

	/*
	 * ============================内部类============================
	 */
	/**
	 * Rc4加密算法执行过程中存放的一些属性.
	 */
	private class Rc4State {
		private int x;
		private int y;
		// 用来加密的数据.
		private byte[] sbox = new byte[keyLength];
	}

	/*
	 * =============================方法========================
	 */

	public void initKeyStream(byte[] keyBytes) {

		byte key[] = new byte[keyLength];
		byte[] array = state.sbox;

		for (int i = 0; i < keyLength; i++) {
			array[i] = (byte) i;
		}

		// 用keyBytes的前16字节重复填满key
		int pos = 0;
		int lkeyLength = keyLength;
		// With keyLength 256, the loop copies 16 bytes fifteen times and the last copy adds the
		// final 16. keyBytes therefore needs at least 16 bytes.
		for (; lkeyLength > 16; pos += 16, lkeyLength -= 16) {
			System.arraycopy(keyBytes, 0, key, pos, 16);
		}
		System.arraycopy(keyBytes, 0, key, pos, lkeyLength);

		int b = 0;
		byte tmp;

		for (int i = 0; i < keyLength; i++) {
			b = (b + array[i] + key[i]) % keyLength;
			// The bytes are signed, so the sum can be negative. Masking with 0xFF brings b back
			// into 0..255 as an index.
			b &= 0xFF;

			tmp = array[i];
			array[i] = array[b];
			array[b] = tmp;
		}
		// The indices reset so that every new key starts its keystream from the beginning.
		state.x = 0;
		state.y = 0;
	}

	public void process(byte in[], int inOffset, int length, byte[] out, int outOffset) {
		if (in == null || out == null) {
			throw new IllegalArgumentException();
		}

		// length must be positive and must fit in out starting at outOffset. Otherwise the call
		// throws before any state changes.
		if (length <= 0 || length > out.length - outOffset) {
			throw new IllegalArgumentException();
		}
		int indexX = 0, indexY = 0, n = 0, j = 0;
		byte tmp;
		byte[] sbox = state.sbox;
		for (n = 0; n < length; n++) {
			indexX = (state.x + 1) % keyLength;
			indexX &= 0xFF;
			indexY = (state.y + sbox[indexX]) % keyLength;
			indexY &= 0xFF;

			state.x = indexX;
			state.y = indexY;

			tmp = sbox[indexX];
			sbox[indexX] = sbox[indexY];
			sbox[indexY] = tmp;

			j = (sbox[indexX] + sbox[indexY]) % keyLength;
			j &= 0xFF;

			out[n + outOffset] = (byte) (in[n + inOffset] ^ (sbox[j] & 0xFF));
		}
	}

	public void processAll(byte in[], int length, byte[] out, int outLength) {
		// Always reads from index 0 and writes to index 0. outLength is compared with length only;
		// it is not checked against out.
		if (length <= 0 || length > outLength) {
			throw new IllegalArgumentException();
		}
		process(in, 0, length, out, 0);
	}
}
