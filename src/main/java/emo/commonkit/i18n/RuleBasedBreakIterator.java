package emo.commonkit.i18n;

import java.text.CharacterIterator;
import java.util.concurrent.locks.ReentrantLock;

import emo.commonkit.font.FontNameUtil;

/**
 * Finds the boundaries of a text by the rules of java.text.BreakIterator (line, word or sentence
 * rules), for the layout and the editing code. As line breaker, in Asian mode it also keeps the
 * kinsoku rules: no line starts with closing punctuation and none ends with opening punctuation.
 */
public class RuleBasedBreakIterator implements IBreakIterator {
	/** Kinds of boundaries. */
	public static final int LINE = 0;
	public static final int WORD = 1;
	public static final int SENTENCE = 2;

	private final int kind;
	private final java.text.BreakIterator rules;
	private final ReentrantLock lock = new ReentrantLock();
	private CharacterIterator text;
	private boolean asianMode;
	private boolean hideSpace;

	public RuleBasedBreakIterator(int kind) {
		this.kind = kind;
		this.rules = kind == WORD ? java.text.BreakIterator.getWordInstance()
				: kind == SENTENCE ? java.text.BreakIterator.getSentenceInstance()
						: java.text.BreakIterator.getLineInstance();
	}

	@Override
	public void lock() {
		lock.lock();
	}

	@Override
	public void unlock() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	/**
	 * Starts a line breaking pass. asianMode turns on the kinsoku rules; hideSpace is set when the
	 * spaces of the text are not shown, which does not move a line boundary (a boundary always
	 * follows the spaces after a word).
	 */
	public void beginIterator(boolean asianMode, boolean hideSpace) {
		this.asianMode = asianMode;
		this.hideSpace = hideSpace;
	}

	/** Ends the pass; the text is let go. */
	public void endIterator() {
		text = null;
		asianMode = false;
		hideSpace = false;
	}

	public boolean isHideSpace() {
		return hideSpace;
	}

	@Override
	public void setText(CharacterIterator text, int position) {
		this.text = text;
		rules.setText(text);
		int begin = text.getBeginIndex();
		int end = text.getEndIndex();
		if (position >= begin && position <= end) {
			rules.following(Math.max(begin, position - 1));
		}
	}

	public void setText(String text) {
		setText(new java.text.StringCharacterIterator(text), 0);
	}

	@Override
	public int following(int offset) {
		int end = rules.getText().getEndIndex();
		if (offset >= end) {
			return end;
		}
		int boundary = rules.following(Math.max(offset, rules.getText().getBeginIndex()));
		if (boundary == java.text.BreakIterator.DONE) {
			return end;
		}
		if (kind == LINE && asianMode) {
			// Closing punctuation stays with the text before it, opening punctuation with the
			// text after it.
			while (boundary < end && boundary > offset + 1
					&& (FontNameUtil.isEndPunct(charAt(boundary)) || FontNameUtil.isStartPunct(charAt(boundary - 1)))) {
				int next = rules.following(boundary);
				if (next == java.text.BreakIterator.DONE) {
					return end;
				}
				boundary = next;
			}
		}
		return boundary;
	}

	@Override
	public int preceding(int offset) {
		int begin = rules.getText().getBeginIndex();
		if (offset <= begin) {
			return begin;
		}
		int boundary = rules.preceding(Math.min(offset, rules.getText().getEndIndex()));
		return boundary == java.text.BreakIterator.DONE ? begin : boundary;
	}

	public int first() {
		return rules.first();
	}

	public int last() {
		return rules.last();
	}

	public int next() {
		return rules.next();
	}

	public int previous() {
		return rules.previous();
	}

	private char charAt(int index) {
		CharacterIterator t = text != null ? text : rules.getText();
		int saved = t.getIndex();
		char c = t.setIndex(index);
		t.setIndex(saved);
		return c;
	}
}
