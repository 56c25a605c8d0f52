package emo.commonkit.spell.tokenizer;

/**
 * <h3>WordFilter</h3>
 */
interface WordFilter {
	
	/**
	 * Returns true if the word is accepted by the filter.
	 */
	boolean accept(String word);

}
