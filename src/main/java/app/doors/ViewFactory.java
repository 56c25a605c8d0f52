package app.doors;

/**
 * A record that stands for a view table kept in another record (its inner one, see getInner):
 * DelegatingDoorsObject, whose target is the ProtectedSheetModel that it builds.
 */
public abstract class ViewFactory extends CellGrid {

	/** Set when the document is saved under a new name, so the view no longer follows its old file. */
	public transient boolean detached;

	protected ViewFactory(DoorsDocument doc, int objType, int id) {
		super(doc, objType, id);
	}

	/** The record that this one stands for (see getParent). */
	@Override
	public DoorsRecord getInner() {
		return getParent();
	}
}
