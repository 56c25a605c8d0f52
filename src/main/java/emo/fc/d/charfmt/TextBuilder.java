package emo.fc.d.charfmt;

import emo.i.build.DataStream;

/**
 * The WordDocument text stream with the FIB at its start, as the cell, field and drawing passes
 * of TableWriter build it: strings after the characters of TextStream, FIB (offset, length) pairs
 * written and read back, and whole blocks appended. BinaryWriter is the writer that holds these
 * members.
 */
public abstract class TextBuilder extends TextStream {

    /** Writes a string at the end of the text stream. */
    protected abstract void writeText(String text);

    /** Writes an (offset, length) pair into the FIB at the given offset. */
    protected abstract void setFibPair(int offset, int[] data);

    /** Reads back the value at the given offset of the stream (the FIB fields at its start). */
    protected abstract int readIntAt(int position);

    /** Appends a whole stream at the end of the text stream. */
    protected abstract void appendStream(DataStream data);
}
