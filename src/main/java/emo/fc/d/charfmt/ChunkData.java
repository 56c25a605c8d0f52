package emo.fc.d.charfmt;

public class ChunkData {
	protected boolean present, compressed;
	protected int length;
	protected short kind;
	protected int offset;
	protected boolean valid;
	protected byte tag, code;
	protected byte[] data;
	protected int count;

	/**
	 * Drops the reference to the byte buffer; the other fields are left unchanged.
	 */
	protected void release() {
		if (data != null) {
			data = null;
		}
	}
}
