/*
 * Writes record data through a DataStream that it holds until close. Most write methods first call
 * setFlags with the stream's readVersion value, then skip, seek or write bytes; position reports
 * that same value.
 */
package emo.fc.d.charfmt;

import emo.i.build.DataStream;
import java.io.IOException;

public class RecordWriter extends WPBuffer {
    private DataStream stream;

    protected RecordWriter(DataStream dataStream) {
        this.stream = dataStream;
    }

    public void finish() {
        int currentVer = this.stream.readVersion();
        // The gap up to 4096 is set as the mark only when the value is below 4096; for example,
        // 1000 gives setMark(3096).
        if (currentVer < 4096) {
            this.stream.setFlags(currentVer);
            this.stream.setMark(4096 - currentVer);
        }
    }

    protected void writeHeader(int n) {
        this.stream.setFlags(this.stream.readVersion());
        this.stream.seek(n);
    }

    public void writeRange(int n, int n2) throws IOException {
        this.stream.writeShortAt(n, n2);
    }

    protected void writeString(String string) {
        this.stream.setFlags(this.stream.readVersion());
        // Example: for a 3-character string the stream skips 6 plus both constant block lengths
        // plus 10 before the blocks, then skips 4 more before the string itself, and seek(0) ends
        // the call.
        int strSize = 2 * string.length() + DocFormatConstants.zeroBlockD.length + DocFormatConstants.headerE.length + 10;
        this.stream.skip(strSize);
        this.stream.writeBytes(DocFormatConstants.zeroBlockD);
        this.stream.writeBytes(DocFormatConstants.headerE);
        this.stream.skip(string.length() + 1);
        this.stream.writeString(string);
        this.stream.seek(0);
    }

    protected void writeBytes(byte[] data) {
        this.writeSized(data, data.length);
    }

    protected void writeSized(byte[] data, int n) {
        this.stream.setFlags(this.stream.readVersion());
        this.stream.writeBytesRange(data, 0, n);
    }

    public int position() {
        return this.stream.readVersion();
    }

    protected void writeLength(int length) {
        this.stream.setFlags(this.stream.readVersion());
        this.stream.skip(length);
    }

    protected void close() {
        if (this.stream != null) {
            // Setting the field to null makes a second close do nothing. The other methods need
            // the stream and must not run after close.
            this.stream.reset();
            this.stream = null;
        }
    }

    protected void seek(int position) {
        this.stream.setFlags(position);
    }

    public DataStream getStream() {
        return this.stream;
    }
}
