package emo.i.view;

import emo.api.content.ContentHolder;

import emo.simpletext.control.STWord;

import emo.system.link.ClipItem;

/**
 * Pastes a clip item or a piece of text into an STWord at a position; each locate returns the
 * length pasted (PasteLinkRange adds it to the start).
 */
public abstract interface CursorLocator {
	public abstract void setTarget(Object o);

	public abstract void setContent(ContentHolder doc);

	/**
	 * Overload with the end of the range the clip is pasted over and a flag, returning the length
	 * pasted.
	 */
	public abstract long locate(STWord doc, long curPos, long text, ClipItem range, boolean abs);

	public abstract long locate(STWord doc, long curPos, ClipItem range);

	public abstract long locate(STWord doc, long curPos, String xml);
}
