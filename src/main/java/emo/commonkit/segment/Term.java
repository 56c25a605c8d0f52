/*
 * Holds one flagged span of the checked text: start inclusive and end exclusive (start plus word
 * length in Segmenter), the flagged word, its suggestions and a frequency. Suggestions are null
 * for single-character matches, and every Segmenter call sets the frequency to 1.
 */
package emo.commonkit.segment;

/**
 * 检测纠错词对象
 * 
 */
public class Term { // 开始
	private int start;
	// 结束
	private int end;
	// 词
	private String word;
	// 建议词
	private String[] senses;
	// 词频
	private int frequency;

	public int getStart() {
		return start;
	}

	public void set(int start, int end, String word, String[] senses,
			int frequency) {
		this.start = start;
		this.end = end;
		this.word = word;
		this.senses = senses;
		this.frequency = frequency;
	}

	public String getWord() {
		return word;
	}

	public int getFrequency() {
		return frequency;
	}

}
