/*
 * Ties a CipherBase to ChunkedStream's blocks. Each block has its own key, so deriveKey runs
 * whenever the position crosses into a new block. onBlockChange brings the keystream to an
 * arbitrary position by rekeying, then skipping within the block.
 */
package emo.crypt;

import emo.i.build.DataStream;

public class SegmentedCipher extends ChunkedStream {

	public SegmentedCipher(CipherBase cipher) {
		super();
		this.cipher = cipher;
	}

	@Override
	public int encryptChunk(DataStream out, byte[] data, int offset, int length) {
		int bytes = 0;
		int encryptedLength = 0;
		while (length != 0) {
			// bytes is clipped so that one transform never crosses the end of the current block.
			bytes = Math.min(length, blockSize - toBlockOffset(out.available()));
			out.readBytes(data, offset, bytes);
			cipher.transformTo(data, offset, bytes, data, offset);
			// Once the position reaches a block boundary, the next block's key is set up before
			// more bytes are processed.
			if (toBlockOffset(out.available()) == 0) {
				cipher.deriveKey(toBlockIndex(out.available()));
			}
			offset += bytes;
			encryptedLength += bytes;
			length -= bytes;
		}
		return encryptedLength;
	}

	@Override
	public void onBlockChange(int tag, int flag, int type) {
		if (flag != tag) {
			int oldSegment = this.toBlockIndex(tag);
			int OldSegParam = this.toBlockOffset(tag);
			int newSegment = this.toBlockIndex(flag);
			int newSegParam = this.toBlockOffset(flag);

			// With the same toBlockIndex, going from toBlockOffset 100 to 300 skips 200 bytes.
			// Going from 300 to 100 calls deriveKey and then skips 100.
			if (newSegment != oldSegment || newSegParam < OldSegParam) {
				cipher.deriveKey(newSegment);
				OldSegParam = 0;
			}
			if (newSegParam > OldSegParam) {
				cipher.skip(newSegParam - OldSegParam);
			}
		}
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public int decryptChunk(DataStream out, byte[] data, int offset, int length) {
		int totalLength = length;
		while (length != 0) {
			int bytes = Math.min(length, blockSize - toBlockOffset(out.available()));

			// Rekeys at the start of a block too, so decryption that begins exactly on a boundary
			// uses that block's key.
			if (toBlockOffset(out.available()) == 0) {
				cipher.deriveKey(toBlockIndex(out.available()));
			}

			cipher.transformTo(data, offset, bytes, data, offset);
			out.writeBytesRange(data, offset, bytes);
			offset += bytes;
			length -= bytes;
			if (toBlockOffset(out.available()) == 0) {
				cipher.deriveKey(toBlockIndex(out.available()));
			}
		}
		// Reports the full requested length, since the loop runs until all of it has been
		// processed.
		int decryptLength = totalLength;
		return decryptLength;
	}

}
