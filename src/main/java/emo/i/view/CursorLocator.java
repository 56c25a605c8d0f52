package emo.i.view;

import emo.api.content.ContentHolder;

import emo.simpletext.control.STWord;

import emo.system.link.ClipItem;

/**
 * Resolves cursor positions in an STWord from a clip item or XML.
 */
public abstract interface CursorLocator {
	public abstract void setTarget(Object o);

	public abstract void setContent(ContentHolder doc);

	/**
	 * Overload with an explicit text position and abs flag, returning a long position.
	 */
	public abstract long locate(STWord doc, long curPos, long text, ClipItem range, boolean abs);

	public abstract long locate(STWord doc, long curPos, ClipItem range);

	public abstract long locate(STWord doc, long curPos, String xml);
}
