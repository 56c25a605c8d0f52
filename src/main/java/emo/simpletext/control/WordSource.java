/*
 * Abstract source that reports a word's start and end positions and supplies an STWord; its
 * constructor ignores the owner it receives.
 */
package emo.simpletext.control;

/**
 * 单词的源抽象类，提供获取所需的单词相关信息
 *
 */
public abstract class WordSource {
	
	public WordSource(Object owner){
		
	}

	/**
	 * 单词的起始位置
	 */
	public abstract long getStart();
	
	/**
	 * 单词的结束位置
	 */
	public abstract long getEnd();

	/**
	 * 获取一个可用的单词实例
	 */
	public abstract STWord getWord();
}
