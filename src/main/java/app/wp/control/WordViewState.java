package app.wp.control;

import emo.simpletext.control.STWord;

/**
 * The base that the first commit's PGViewState extends (super(word)); the word processor's own
 * view state is emo.wp.control.AttrLibrary.
 */
public abstract class WordViewState extends BaseWordControl {

	public WordViewState(STWord word) {
		super(word);
	}
}
