package app.doors;

/**
 * The records that a clip item carries: the document that holds them, with the index table that
 * locates each copied entry.
 */
public class RecordSet {

	/** The document whose records the set holds. */
	private DoorsDocument document;

	/** The index table: per record, the entries as int[] {kind, type flags, record id, row, col}. */
	private Object indexTable;

	public RecordSet() {
	}

	public RecordSet(DoorsDocument document) {
		this.document = document;
	}

	public DoorsDocument getDocument() {
		return document;
	}

	public void setDocument(DoorsDocument document) {
		this.document = document;
	}

	/** The record with that id in the set's document; null without a document. */
	public DoorsRecord getRecord(int id) {
		return document == null ? null : document.getRecord(id);
	}

	public Object getIndexTable() {
		return indexTable;
	}

	public void setIndexTable(Object table) {
		this.indexTable = table;
	}
}
