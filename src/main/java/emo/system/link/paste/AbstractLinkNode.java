/*
 * A link handler that remembers the name of its target document and keeps its shape id in step
 * with what that document's link manager reports. attach and detach register the node with a
 * document's link manager, and createRef packs the current name, shape id and slot into a CellRef
 * for table 80.
 */
package emo.system.link.paste;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;

public abstract class AbstractLinkNode extends AbstractLinkShape implements LinkHandler {
	private transient String targetName;
	private transient int state;
	private transient int shapeId;

	/** The link table attribute (column 80 of the edit record) that holds this link's slot. */
	public int getFileType() {
		return CellLink.LINK_TABLE;
	}

	@Override
	public void bindTarget(DoorsDocument doc) {
		target = doc;
		if (doc != null) {
			// bindTarget(null) clears the target but keeps the last name, which getTargetName then
			// keeps returning.
			targetName = doc.getDocName();
		}
	}

	@Override
	public void detach(DoorsDocument doc, boolean b) {
		doc.getLinkManager().detachNode(this);
	}

	@Override
	public void adjustAfterOpen(DoorsRecord document, int i, int i1) {
		super.adjustAfterOpen(document, i, i1);

		if (document != null && document.getDocument() != null) {
			String name = document.getDocument().getDocName();
			// An unnamed document neither replaces the cached name nor becomes the target.
			if (!name.equals("")) {
				targetName = name;
				bindTarget(document.getDocument());
			}
		}
	}

	@Override
	public void attach(DoorsDocument doc, boolean b) {
		doc.getLinkManager().attachNode(this);
	}

	@Override
	public void setState(int i) {
		state = i;
	}

	@Override
	public void setShapeId(int i) {
		shapeId = i;
	}

	@Override
	public String getTargetName() {
		if (getTarget() != null) {
			// The name is refreshed from the bound document on each call, so a rename of the
			// target shows up here.
			return targetName = getTarget().getDocName();
		} else {
			return targetName;
		}
	}

	protected void reset() {

	}

	@Override
	public int getOrder() {
		return 1;
	}

	@Override
	public CellRef createRef() {
		return new CellRef(getTargetName(), getShapeId(), 80, getSlot());
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public int getShapeId() {
		// The stored id is replaced only when the registry finds the document and its ref carries
		// a real id; a missing document, a missing ref or an id of -1 keeps the last value.
		DoorsDocument doors = DocumentRegistry.findBinder(getTargetName());
		if (doors != null) {
			CellRef ref = doors.getLinkManager().toCellRef((Link) this);
			if (ref != null && ref.getShapeId() != -1) {
				shapeId = ref.getShapeId();
			}
		}
		return shapeId;
	}
}
