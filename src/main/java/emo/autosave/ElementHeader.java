package emo.autosave;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;

import java.io.IOException;

/**
 * One value of a doors table as the record stream keeps it (record type 3): the id of the table
 * (kind, also kept as tableId), the row (flags), the column (length) and the value itself.
 */
public class ElementHeader implements Record {

	/** The id of the table the value belongs to. */
	public int kind;

	/** Same as kind. */
	public int tableId;

	/** The row of the value (-65536 when the record is about the table as a whole). */
	public int flags;

	/** The column of the value (-65536 when the record is about the table as a whole). */
	public int length;

	public Object value;

	public ElementHeader() {
	}

	/** Sets the table id, row, column and value of the record. */
	public void set(int kind, int row, int column, Object value) {
		this.kind = kind;
		this.tableId = kind;
		this.flags = row;
		this.length = column;
		this.value = value;
	}

	@Override
	public DoorsRecord getStub(DoorsDocument doc) {
		return doc == null ? null : doc.getSheet(kind);
	}

	/**
	 * Writes the table id, row and column, then the value; readFrom reads them back in that order.
	 */
	@Override
	public void write(RecordStream stream) throws IOException {
		stream.writeInt(kind);
		stream.writeInt(flags);
		stream.writeInt(length);
		ObjectSerializer.instance.write(value, stream, this);
	}

	public Record readFrom(RecordStream stream) {
		this.kind = stream.readInt();
		this.tableId = kind;
		this.flags = stream.readInt();
		this.length = stream.readInt();
		this.value = ObjectSerializer.instance.read(stream, this);
		return this;
	}

	@Override
	public int getType() {
		return flags;
	}

	@Override
	public int getSize() {
		return length;
	}

	/** The table id, by which the serializer finds the table the value belongs to. */
	@Override
	public int getExtraSize() {
		return kind;
	}

	/** The extra data of the record is its value alone. */
	@Override
	public void writeExtra(RecordStream stream) throws IOException {
		ObjectSerializer.instance.write(value, stream, this);
	}

	@Override
	public void readExtra(RecordStream stream) throws IOException {
		this.value = ObjectSerializer.instance.read(stream, this);
	}
}
