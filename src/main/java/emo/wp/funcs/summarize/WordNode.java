/*
 * Holds one word, control characters removed, and how often WordList has seen it, starting at one.
 */
package emo.wp.funcs.summarize;

public class WordNode {

	
	private String word;
	private int count;
	
	public WordNode(String word){
		this.word = SummarizeHandler.clearSpecialChars(word); //特殊字符清除
		count = 1;
	}
	public int getCount(){
		return count;
	}
	
	public String getWord(){
		return word;
	}
	
	public void increaseCount(){
		count ++;
	}
	
}
