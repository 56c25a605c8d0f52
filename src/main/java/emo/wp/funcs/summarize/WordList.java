/*
 * Stores WordNode entries sorted ascending by lowercased word, so each distinct word appears once
 * with its occurrence count. addWord and getWeight share one lookup: compare with the first and
 * last entries, and binary-search only when the word falls strictly between them.
 */
package emo.wp.funcs.summarize;

import java.util.Vector;

public class WordList extends Vector {

	public WordList(){
    	
    }
	
	/**
	 * Lowercasing first makes 'The' and 'the' share one entry. During the search minPosition stays
	 * below the word and position above it; once adjacent, the word is inserted at position. For
	 * [apple, kiwi, pear] and 'grape': test 1 (kiwi) sets position 1, adjacent to 0, so grape goes
	 * in at 1.
	 */
	public void addWord(String word){
		boolean insert = false;
		word = word.toLowerCase();
		if(this.size() == 0){
			WordNode _WordNode = new WordNode(word);
			this.add(_WordNode);
			return;
		}
		int position = this.size() - 1;
		int testPosition;
		int minPosition = 0;
		if (word.compareTo(getElementString(minPosition)) > 0 && word.compareTo(getElementString(position)) < 0)
			while ((insert == false)){
				testPosition = (position + minPosition + 1) / 2;
				String testWord = this.getElementString(testPosition);
				if (word.compareTo(testWord) == 0){
					WordNode testWordNode = (WordNode)this.elementAt(testPosition);
					testWordNode.increaseCount();
					insert = true;
				}
				else {
					if (word.compareTo(testWord) < 0){	//小于0，表示前者小
						position = testPosition;
					}
					else {
						minPosition = testPosition;
					}
					if ((position - minPosition) == 1){
						WordNode _WordNode = new WordNode(word);
						this.insertElementAt(_WordNode, position);
						insert = true;
					}
				}
			}
		else if (word.compareTo(getElementString(minPosition)) < 0)	{ //小于
			// Smaller than every entry, so it becomes the new first.
			WordNode _WordNode = new WordNode(word);
			this.insertElementAt(_WordNode, minPosition);
			}
		else if (word.compareTo(getElementString(minPosition)) == 0){
				WordNode testWordNode = (WordNode)this.elementAt(minPosition);
				testWordNode.increaseCount();
			}
		else if (word.compareTo(getElementString(position)) > 0){
					// Larger than every entry, so it is appended.
					WordNode _WordNode = new WordNode(word);
					this.add(_WordNode);
		}
		else if (word.compareTo(getElementString(position)) == 0){
				WordNode testWordNode = (WordNode)this.elementAt(position);
				testWordNode.increaseCount();
		}
	}
	
	protected String getElementString(int element){
		WordNode testWordNode = (WordNode)this.elementAt(element);
		return testWordNode.getWord();
	}
	
	/**
	 * Returns the lowercased word's count, or 0 when the list is empty, the word lies outside the
	 * stored range, or the search narrows to two adjacent entries without a match.
	 */
	public int getWeight(String word){
		boolean check = false;
		word = word.toLowerCase();
		if(this.size() == 0){
			return 0;
		}
		int position = this.size() - 1;
		int testPosition;
		int minPosition = 0;
		if (word.compareTo(getElementString(minPosition)) > 0 && word.compareTo(getElementString(position)) < 0)
			while ((check == false)){
				testPosition = (position + minPosition + 1) / 2;
				String testWord = this.getElementString(testPosition);
				if (word.compareTo(testWord) == 0){
					WordNode testWordNode = (WordNode)this.elementAt(testPosition);
					return testWordNode.getCount();
				}
				else{
					if (word.compareTo(testWord) < 0){
						position = testPosition;
					}
					else {
						minPosition = testPosition;
						}
					if ((position - minPosition) == 1){
							check = true;
						}
				}
			}
		else if (word.compareTo(getElementString(minPosition)) < 0)
				return 0;
		else if (word.compareTo(getElementString(minPosition)) == 0){
				WordNode testWordNode = (WordNode)this.elementAt(minPosition);
				return testWordNode.getCount();
		}
		else if (word.compareTo(getElementString(position)) > 0)
					return 0;
			
		else if (word.compareTo(getElementString(position)) == 0){
					WordNode testWordNode = (WordNode)this.elementAt(position);
					return testWordNode.getCount();
		}
		return 0;
	}
	
}
