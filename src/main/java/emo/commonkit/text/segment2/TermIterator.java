package emo.commonkit.text.segment2;

import emo.commonkit.segment.Term;

import java.util.ArrayList;

/**
 * 按顺序遍历分词结果：rewind 回到第一个词并返回它，next 前进一个词并返回它（过了最后一个为
 * null），hasMoreElements 表示当前位置还有词。
 */
public class TermIterator {

	private ArrayList<Term> words;
	private int index;

	public TermIterator(ArrayList<Term> words) {
		setWords(words);
	}

	public void setWords(ArrayList<Term> words) {
		this.words = words;
		this.index = 0;
	}

	public Term rewind() {
		index = 0;
		return current();
	}

	public Term next() {
		if (hasMoreElements()) {
			index++;
		}
		return current();
	}

	public boolean hasMoreElements() {
		return words != null && index < words.size();
	}

	private Term current() {
		return hasMoreElements() ? words.get(index) : null;
	}
}
