package app.doors;

/**
 * The attribute table that a document keeps for its shared attributes (Document2.getRecordCache),
 * under the name that the readers give it (DoorsDocument.getAttributeStore).
 */
public class AttributeStore extends AttributeTable {

	AttributeStore(DoorsRecord record, int mode) {
		super(record, mode);
	}

	/** The store is itself the table its readers look attributes up in. */
	public AttributeTable getTable() {
		return this;
	}
}
