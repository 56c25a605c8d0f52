package emo.crypt;

import emo.i.build.DataStream;

/**
 * Positions a cipher that runs over the whole stream with one key (no re-keying at block
 * boundaries): moving forward skips the key stream, moving back restarts it from the stream start.
 */
public class Rc4Decoder extends ChunkedStream {

	public Rc4Decoder(CipherBase cipher) {
		super();
		this.cipher = cipher;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void onBlockChange(int lastPos, int currentPos, int offset) {
		if (currentPos == lastPos) {
			return;
		}
		if (lastPos == Integer.MAX_VALUE || currentPos < lastPos) {
			cipher.deriveKey(0);
			if (currentPos > 0) {
				cipher.skip(currentPos);
			}
		} else {
			cipher.skip(currentPos - lastPos);
		}
	}

	@Override
	public int encryptChunk(DataStream stream, byte[] data, int offset, int length) {
		int read = stream.readBytes(data, offset, length);
		if (read <= 0) {
			return 0;
		}
		cipher.transformTo(data, offset, read, data, offset);
		return read;
	}

	@Override
	public int decryptChunk(DataStream stream, byte[] data, int offset, int length) {
		cipher.transformTo(data, offset, length, data, offset);
		stream.writeBytesRange(data, offset, length);
		return length;
	}
}
