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
	// A text piece: the file offsets where its text starts and ends, whether it holds no
	// paragraph mark (MS-DOC Pcd fNoParaLast) and its property modifier (an index into the
	// complex properties when complexModifier is set, else one property code and value).
	protected int start, end;
	protected boolean skipLines;
	protected short modifier;
	protected boolean complexModifier;
	protected int modifierIndex;
	protected byte sprmIndex, sprmValue;

	/**
	 * Drops the reference to the byte buffer; the other fields are left unchanged.
	 */
	protected void release() {
		if (data != null) {
			data = null;
		}
	}
}
