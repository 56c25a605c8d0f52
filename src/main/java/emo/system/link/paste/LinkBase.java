/*
 * Base for a link reference that points at a target document and caches its name, label and shape
 * id, resolving them through that document's link manager (found by PasteLinkUtil.loadDoor). On
 * save, while the document's host is active and the state is not 6, adjustBeforeSave captures
 * order and refId in pendingIds and writes the link cell. adjustAfterSave then hands those ids to
 * setLinkPosition and clears them. So the two save hooks must run in that order for the position
 * to be restored.
 */
package emo.system.link.paste;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;

import java.util.Vector;

public abstract class LinkBase extends AbstractLinkShape implements DocLink {
	private int order;
	
	/**
	 * Zero means unset, and getShapeId then looks the id up instead.
	 */
	private int shapeId;
	private String label;
	protected transient String name;
	/** Name of the target document while it is not bound (PasteLinkRange restores it from its path). */
	protected transient String cachedName;

	private int state;

	private short flags;

	/**
	 * Non-null only between adjustBeforeSave and adjustAfterSave.
	 */
	private transient int[] pendingIds;

	/**
	 * While -1, the target name comes straight from the bound or cached document name (see
	 * getTargetName).
	 */
	private int refId = -1;

	/**
	 * The sub-entry (2 and up) of the link table that holds this link's value in the linked
	 * document; Integer.MIN_VALUE while none is taken.
	 */
	private int subSlot = Integer.MIN_VALUE;

	@Override
	public void updateShapeId(int expectedId, int newId) {
		// This compares against getShapeId, which can resolve a lookup. For example, with the
		// field at 0 and the lookup giving 5, updateShapeId(5, 9) stores 9.
		if (expectedId == getShapeId()) {
			shapeId = newId;
		}
	}

	@Override
	public void bindTarget(DoorsDocument doc) {
		target = doc;
		if (doc != null) {
			cachedName = doc.getDocName();
		}
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setFlags(short flags) {
		this.flags = flags;
	}

	@Override
	public abstract boolean visit(LinkHandler linkHandler);

	@Override
	public void adjustAfterOpen(DoorsRecord document, int i, int i1) {
		super.adjustAfterOpen(document, i, i1);

		// Links in state 6 are not rebound on open.
		if (document != null && document.getDocument() != null && getState() != 6) {
			String name = document.getDocument().getDocName();
			if (!name.equals("")) {
				cachedName = name;
				bindTarget(document.getDocument());
			}
		}
	}

	@Override
	public void adjustAfterSave(DoorsRecord document, int i, int i1) {
		// If the host is missing or inactive, any captured ids stay pending until a later save.
		if (document != null && document.getDocument() != null && document.getDocument().getHost() != null && document.getDocument().getHost().isActive()) {
			if (getState() != 6) {
				if (pendingIds != null) {
					PasteLinkUtil.setLinkPosition(this, pendingIds);
					pendingIds = null;
				}
			}
		}
	}

	@Override
	public void adjustBeforeSave(DoorsRecord document, int i, int i1) {
		if (document != null && document.getDocument() != null && document.getDocument().getHost() != null && document.getDocument().getHost().isActive()) {
			if (getState() != 6) {
				// Order comes first and refId second, and setLinkPosition receives them in that
				// layout.
				pendingIds = new int[] { order, refId };
				PasteLinkUtil.pasteLinkCell(this, document.getDocument().getHost());
			}
		}
		super.adjustBeforeSave(document, i, i1);
	}

	@Override
	public void setPendingIds(Vector<Integer> vector) {

	}

	@Override
	public void resolve() {
		DoorsDocument document = PasteLinkUtil.loadDoor(getTargetName(), false);
		if (document != null) {
			LinkHandler linkHandler = document.getLinkManager().findRangeLink(this, false);
			if (linkHandler != null) {
				// The handler takes the link's state before visit runs. If the document or handler
				// is missing, nothing changes.
				linkHandler.setState(getState());
				visit(linkHandler);
			}
		}
	}

	@Override
	public void setRefId(int refId) {
		this.refId = refId;
	}

	@Override
	public String getLabel() {
		DoorsDocument document = PasteLinkUtil.loadDoor(getTargetName(), false);
		if (document != null) {
			LinkHandler linkHandler = document.getLinkManager().findRangeLink(this, false);
			if (linkHandler != null) {
				String label = linkHandler.getLabel();
				// A single-space label from the handler counts as none, so the cached label is
				// kept.
				if (!" ".equals(label)) {
					this.label = label;
				}
			}
		}
		return label;
	}

	@Override
	public void setSubSlot(int slot) {
		this.subSlot = slot;
	}

	@Override
	public int getSubSlot() {
		return subSlot;
	}

	@Override
	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public int getRefId() {
		return refId;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void setShapeId(int shapeId) {
		this.shapeId = shapeId;
	}

	@Override
	public String getTargetName() {
		if (refId == -1) {
			name = getTargetName2();
		} else {
			// When the document or the name at refId is missing, the previous name is returned,
			// which may still be null.
			DoorsDocument door = PasteLinkUtil.loadDoor(getTargetName2(), false);
			if (door != null) {
				String formatName = door.getLinkManager().getNameAt(refId);
				if (formatName != null) {
					name = formatName;
				}
			}
		}
		return name;
	}

	@Override
	public String getTargetName2() {
		if (getTarget() != null) {
			return cachedName = getTarget().getDocName();
		} else {
			return cachedName;
		}
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public Vector<Integer> getPendingIds() {
		return null;
	}

	@Override
	public CellRef createRef() {
		// This uses the raw target name rather than the refId-based name, and files the ref in
		// table 79.
		return new CellRef(getTargetName2(), getShapeId(), 79, getSlot());
	}

	@Override
	public int getState() {
		return state;
	}

	protected void reset() {

	}

	@Override
	public int getShapeId() {
		if (shapeId != 0) {
			return shapeId;
		}

		// Without a stored id, the answer is the link manager's id for this link, or -1 when the
		// document or ref cannot be found.
		DoorsDocument door = PasteLinkUtil.loadDoor(getTargetName(), false);
		if (door == null) {
			return -1;
		}

		CellRef findCellRef = door.getLinkManager().toCellRef((Link) this);
		if (findCellRef != null) {
			return findCellRef.getShapeId();
		}
		return -1;
	}

	/** The range of the source the link was made from (see SheetLinkEditor.insertRangeLink). */
	private app.doors.CellRange sourceRange;

	@Override
	public void setSource(app.doors.CellRange range) {
		this.sourceRange = range;
	}

	public app.doors.CellRange getSourceRange() {
		return sourceRange;
	}
}
