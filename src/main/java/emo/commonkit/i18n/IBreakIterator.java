package emo.commonkit.i18n;

import java.text.CharacterIterator;

/**
 * A shared text boundary finder. Several views use one instance, so a user holds it between
 * lock() and unlock() while it sets the text and asks for boundaries. Positions are those of the
 * text's character iterator.
 */
public interface IBreakIterator {

	void lock();

	void unlock();

	/** Sets the text to search and puts the current boundary at position. */
	void setText(CharacterIterator text, int position);

	/** The first boundary after offset, or the end of the text. */
	int following(int offset);

	/** The last boundary before offset, or the start of the text. */
	int preceding(int offset);
}
