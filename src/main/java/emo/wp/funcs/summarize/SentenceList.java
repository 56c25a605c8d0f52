/*
 * Keeps SentenceNode objects in descending weight order, placing each by binary search, and totals
 * their word counts so callers take the heaviest sentences from the front.
 */
package emo.wp.funcs.summarize;

import java.util.Vector;

public class SentenceList extends Vector {

	private int wordCount = 0;
	
	
	public SentenceList(){
		
	}
	
	/**
	 * A node heavier than the head goes first and one no heavier than the tail goes last;
	 * otherwise the search narrows until minPosition and position are adjacent. For weights
	 * [90,70,50,30] and 60: test 2 (50) sets position 2, test 1 (70) sets minPosition 1, so 60
	 * lands at index 2.
	 */
	public void addSentence(SentenceNode sentenceNode){
		wordCount += sentenceNode.getWordCount();
		if(this.size() == 0){
			super.add(sentenceNode);
			return;
		}
		boolean insert = false;
		int position = this.size() - 1;
		int testPosition;
		int minPosition = 0;
		if (sentenceNode.compareTo(getSentenceNode(minPosition)) > 0){
			super.insertElementAt(sentenceNode, minPosition);
			return;
		}
		if (sentenceNode.compareTo(getSentenceNode(position)) <= 0){
			super.insertElementAt(sentenceNode, position + 1);
			return;
		}
		while ((insert == false)){
			testPosition = (position + minPosition + 1) / 2;
			SentenceNode testNode = this.getSentenceNode(testPosition);
			if (sentenceNode.compareTo(testNode) == 0){
				super.insertElementAt(sentenceNode, testPosition + 1);
				insert = true;
			}
			else {
				if (sentenceNode.compareTo(testNode) > 0){
					position = testPosition;
				}
				else {
					minPosition = testPosition;
				}
				if ((position - minPosition) == 1){
					super.insertElementAt(sentenceNode, position);
					insert = true;
				}
			}
		}
	}
	
	public SentenceNode getSentenceNode(int position){
		return (SentenceNode) super.elementAt(position);
	}
	
	/**
	 * Returns the first n nodes, the heaviest; n must not exceed size().
	 */
	public SentenceNode[] getSentenceNodeArray(int getSentenceNumber){
		SentenceNode[] nodes = new SentenceNode[getSentenceNumber];
		for(int i = 0; i < getSentenceNumber; i++){
			nodes[i] = (SentenceNode) this.elementAt(i);
		}
		return nodes;
	}
	
	public int getWordCount(){
		return this.wordCount;
	}
	
}
