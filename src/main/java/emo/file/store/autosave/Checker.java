package emo.file.store.autosave;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.autosave.Record;
import emo.autosave.RecordStream;

import java.io.IOException;

/**
 * A checkpoint record of the autosave journal (record type 5): the id of a table and the number
 * of rows it had when the checkpoint was written. Replaying a journal from its start applies the
 * checkpoint, so the table gets back the row count it had then.
 */
public class Checker implements Record {

	/** The id of the table the checkpoint is about. */
	public int tableId;

	/** The number of rows the table had at the checkpoint. */
	public int rowCount;

	private transient DoorsDocument context;

	public Checker() {
	}

	public Checker(int tableId, int rowCount) {
		this.tableId = tableId;
		this.rowCount = rowCount;
	}

	/** Reads the table id and row count; the document of the stream is the one apply works on. */
	public Record readFrom(RecordStream stream) {
		this.context = stream.getContext();
		this.tableId = stream.readInt();
		this.rowCount = stream.readInt();
		return this;
	}

	@Override
	public void write(RecordStream writer) throws IOException {
		writer.writeInt(tableId);
		writer.writeInt(rowCount);
	}

	/**
	 * Gives the table its row count of the checkpoint. Nothing happens without a document, for a
	 * table it does not have, or for a negative count.
	 */
	public void apply() {
		DoorsRecord table = getStub(context);
		if (table != null && rowCount >= 0 && table.rowCount() != rowCount) {
			table.resizeRows(rowCount);
		}
	}

	@Override
	public int getType() {
		return tableId;
	}

	@Override
	public int getSize() {
		return rowCount;
	}

	@Override
	public void writeExtra(RecordStream writer) throws IOException {
		write(writer);
	}

	@Override
	public int getExtraSize() {
		return 8;
	}

	@Override
	public void readExtra(RecordStream reader) throws IOException {
		readFrom(reader);
	}

	@Override
	public DoorsRecord getStub(DoorsDocument doc) {
		return doc == null ? null : doc.getSheet(tableId);
	}
}
