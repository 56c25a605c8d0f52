/*
 * Holds one record made of a kind code, flags, a length and an arbitrary value, filled either by
 * set or by readFrom. The three numeric fields are written or read in the same fixed order, and
 * then the shared ObjectSerializer handles the value.
 */
package emo.file.common.autosave;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;

import java.io.IOException;
import emo.autosave.RecordStream;
import emo.autosave.Record;
import emo.autosave.ObjectSerializer;

class LongMap implements Record {
    protected int kind;
    protected int flags;
    protected int length;
    protected Object value;

    protected LongMap() {
    }

    @Override
    public DoorsRecord getStub(final DoorsDocument context) {
        // A null document has nothing to look up, so the stub is null.
        if (context != null) {
            return context.getRecord(this.kind);
        }
        return null;
    }

    public void set(final int kind, final int flags, final int length, final Object value) {
        this.kind = kind;
        this.flags = flags;
        this.length = length;
        this.value = value;
    }

    @Override
    public void write(final RecordStream stream) throws IOException {
        stream.writeChar(this.kind);
        stream.writeChar(this.flags);
        stream.writeChar(this.length);
        // The value goes to the shared serializer along with this record.
        ObjectSerializer.instance.write(this.value, stream, this);
    }

    @Override
    public int getType() {
        return this.flags;
    }

    public Record readFrom(final RecordStream stream) {
        this.kind = stream.readInt();
        this.flags = stream.readInt();
        this.length = stream.readInt();
        // Returns this instance so the caller can use the filled record directly.
        this.value = ObjectSerializer.instance.read(stream, this);
        return this;
    }

    @Override
    public int getSize() {
        return this.length;
    }

    @Override
    public void writeExtra(final RecordStream stream) {
    }

    @Override
    public int getExtraSize() {
        return this.kind;
    }

    @Override
    public void readExtra(final RecordStream stream) {
    }
}
