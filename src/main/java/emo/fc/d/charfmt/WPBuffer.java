package emo.fc.d.charfmt;

/**
 * The Data stream as the table row pass of TableWriter sees it: the position where the next
 * record goes, a two-byte size written before a record and the record bytes themselves (a long
 * row property list moved out of the text, sprmPHugePapx). RecordWriter is the writer that holds
 * these members.
 */
public abstract class WPBuffer {

    /** The position in the Data stream where the next record is written. */
    public abstract int position();

    /** Writes a two-byte value at the end of the Data stream (the size before a record). */
    protected abstract void writeHeader(int n);

    /** Writes the first n bytes of data at the end of the Data stream. */
    protected abstract void writeSized(byte[] data, int n);
}
