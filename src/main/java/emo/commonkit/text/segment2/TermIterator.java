package emo.commonkit.text.segment2;

import emo.commonkit.segment.Term;

import java.util.ArrayList;

/**
 * 按顺序遍历分词结果：the word iterator of emo.commonkit.segment2 under the name that the spell
 * checker gives it (rewind, next, setWords, hasMoreElements).
 */
public class TermIterator extends emo.commonkit.segment2.WordIterator {

	public TermIterator(ArrayList<Term> words) {
		super(words);
	}
}
