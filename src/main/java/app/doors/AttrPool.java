package app.doors;

/**
 * The pool of shared attribute sets of a document: AttributeTable under the name that the readers
 * and writers give it (DoorsDocument.getAttrPool).
 */
public interface AttrPool {

	/** Adds the attribute set of the given type (or finds the equal one) and returns its index. */
	int addAttributes(short[] attrs, int type);

	/** The attribute set of the given type at index. */
	short[] getAttrs(int type, int index);
}
