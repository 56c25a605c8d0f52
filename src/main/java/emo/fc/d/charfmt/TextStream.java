package emo.fc.d.charfmt;

/**
 * The WordDocument text stream as the table and paragraph passes of TableWriter see it: the byte
 * position where the next character goes, the character count written so far, and one character
 * code written at the end. BinaryWriter is the writer that holds these members.
 */
public abstract class TextStream {

    /** The byte position in the text stream where the next character is written. */
    protected abstract int getPosition();

    /** The number of characters written so far (the next character position). */
    protected abstract int getCharPosition();

    /** Writes one character code (two bytes) at the end of the text stream. */
    protected abstract void writeCharCode(int charCode);

    /**
     * Whether the last character written is 7, the cell and row end mark of a top-level table in
     * MS-DOC: the text written so far ends with a table.
     */
    protected abstract boolean isEof();
}
