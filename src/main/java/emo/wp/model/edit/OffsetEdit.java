/*
 * Moves a shape leaf between two document positions: redo calls moveShapeLeaf(start, end), and
 * undo calls it with the positions reversed, with getPM() disabled around each call.
 */
package emo.wp.model.edit;

import emo.doc.model.Document2;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

public class OffsetEdit extends AbstractEdit {
	private Document2 doc;
	private long start;
	private long end;
	private long delta;

	public OffsetEdit(Document2 doc, long start, long end, long delta) {
		this.doc = doc;
		this.start = start;
		this.end = end;
		this.delta = delta;
	}

	@Override
	public void die() {
		doc = null;
	}

	@Override
	public boolean redo() {
		super.redo();

		doc.getPM().setEnabled(false);
		((WPDocument) doc).moveShapeLeaf(start, end);
		doc.getPM().setEnabled(true);

		return true;
	}

	@Override
	public boolean undo() {
		super.undo();

		doc.getPM().setEnabled(false);
		// Inside one area the later position is corrected by delta. start=10, end=50, delta=5
		// gives moveShapeLeaf(45, 10), and start=50, end=10 gives moveShapeLeaf(10, 55); across
		// areas the plain (end, start) pair is used.
		boolean isSameMain = WpTextUtils.getAreaIndex(start) == WpTextUtils.getAreaIndex(end);
		if (isSameMain && start < end) {
			((WPDocument) doc).moveShapeLeaf(end - delta, start);
		} else {
			long se;
			long ee;
			if (isSameMain && start > end) {
				se = start + delta;
				ee = end;
			} else {
				se = start;
				ee = end;
			}

			((WPDocument) doc).moveShapeLeaf(ee, se);
		}
		doc.getPM().setEnabled(true);

		return true;
	}
}
