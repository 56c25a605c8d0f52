/*
 * Wraps one java.text.BreakIterator, chosen by a factory method, and forwards every call to it
 * unchanged. Callers get the library's boundary rules for the default locale under this class's
 * type. The text and the current position live only in the wrapped instance.
 */
package emo.commonkit.i18n;

import java.text.CharacterIterator;

/**
 * A word or sentence boundary finder for the editing code: java.text.BreakIterator rules for the
 * default locale.
 */
public class BreakIterator extends java.text.BreakIterator {
	private final java.text.BreakIterator rules;

	/**
	 * Private, so instances come only from the four factory methods.
	 */
	private BreakIterator(java.text.BreakIterator rules) {
		this.rules = rules;
	}

	/**
	 * Each call builds a fresh rule instance, so two iterators never share text or position.
	 */
	public static BreakIterator getWordInstance() {
		return new BreakIterator(java.text.BreakIterator.getWordInstance());
	}

	public static BreakIterator getSentenceInstance() {
		return new BreakIterator(java.text.BreakIterator.getSentenceInstance());
	}

	public static BreakIterator getLineInstance() {
		return new BreakIterator(java.text.BreakIterator.getLineInstance());
	}

	public static BreakIterator getCharacterInstance() {
		return new BreakIterator(java.text.BreakIterator.getCharacterInstance());
	}

	@Override
	public int first() {
		return rules.first();
	}

	@Override
	public int last() {
		return rules.last();
	}

	@Override
	public int next(int n) {
		return rules.next(n);
	}

	@Override
	public int next() {
		return rules.next();
	}

	@Override
	public int previous() {
		return rules.previous();
	}

	@Override
	public int following(int offset) {
		return rules.following(offset);
	}

	@Override
	public int preceding(int offset) {
		return rules.preceding(offset);
	}

	@Override
	public boolean isBoundary(int offset) {
		return rules.isBoundary(offset);
	}

	@Override
	public int current() {
		return rules.current();
	}

	@Override
	public CharacterIterator getText() {
		return rules.getText();
	}

	@Override
	public void setText(CharacterIterator newText) {
		rules.setText(newText);
	}

	@Override
	public void setText(String newText) {
		rules.setText(newText);
	}

	@Override
	public Object clone() {
		// Clones the wrapped rules, so the copy keeps its own position apart from this one.
		return new BreakIterator((java.text.BreakIterator) rules.clone());
	}
}
