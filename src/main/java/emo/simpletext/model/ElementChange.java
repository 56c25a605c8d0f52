package emo.simpletext.model;

import emo.doc.model.Paragraph;

/**
 * One element's part of a document change: the paragraph that was replaced (old) and the one that
 * replaced it (new), with the removed and added paragraphs of the change. RootTextView.handleEdit
 * reads the removed/added lists after prepare(); FTView looks up the new element of a removed
 * paragraph.
 */
public class ElementChange {

	private Paragraph oldElement;
	private Paragraph newElement;
	private Paragraph[] removed;
	private Paragraph[] added;

	public ElementChange(Paragraph oldElement, Paragraph newElement) {
		this.oldElement = oldElement;
		this.newElement = newElement;
	}

	public ElementChange(Paragraph[] removed, Paragraph[] added) {
		this.removed = removed;
		this.added = added;
		this.oldElement = removed != null && removed.length > 0 ? removed[0] : null;
		this.newElement = added != null && added.length > 0 ? added[0] : null;
	}

	/** Fills the removed/added lists from the old/new element where they were not given, so that readers can take their lengths. */
	public void prepare() {
		if (removed == null) {
			removed = oldElement != null ? new Paragraph[] { oldElement } : new Paragraph[0];
		}
		if (added == null) {
			added = newElement != null ? new Paragraph[] { newElement } : new Paragraph[0];
		}
	}

	public Paragraph getOldElement() {
		return oldElement;
	}

	public Paragraph getNewElement() {
		return newElement;
	}

	public Paragraph[] getRemovedElements() {
		prepare();
		return removed;
	}

	public Paragraph[] getAddedElements() {
		prepare();
		return added;
	}
}
