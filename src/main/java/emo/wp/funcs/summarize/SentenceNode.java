/*
 * Records one sentence with its start offset, word count and ranking weight; constructing a node
 * also feeds each of its words into the shared WordList, so that list must not be null.
 */
package emo.wp.funcs.summarize;

public class SentenceNode {

	
	private int offset; //句子在文档文本中的起始位置 
	private String sentence; //句子
	private int wordCount; //单词个数.
	private int weight; //权重
	
	private boolean isEnglish;
	
	 public SentenceNode(int offset, String sentence, WordList wordList, boolean isEnglish){
		 this.offset = offset;
		 this.sentence = SummarizeHandler.clearSpecialChars(sentence); // 清理特殊字符
		 
		 WordTokenizer tokenizer = new WordTokenizer(sentence); // 句子分单词
		 
		 this.wordCount = tokenizer.getCount();
		 // Runs after wordCount is set, since calculateWeight tests it for zero.
		 this.weight = calculateWeight(tokenizer, wordList); // 权重计算 . 
		 
		 this.isEnglish = isEnglish;
	}
	 
	 /**
	  * Adds every token to wordList; the running weight is still 0 when divided, so the result is
	  * 50 for a sentence with words whose tokenizer reports Chinese, otherwise 0.
	  */
	 int calculateWeight(WordTokenizer tokenizer, WordList wordList){
		 int cweight = 0;
		 for(int i = 0; i < tokenizer.getCount() ; i++){
			wordList.addWord(tokenizer.getToken(i)); 
		 }
		 if((sentence != null) && (wordCount != 0))
		 {
				cweight = cweight / wordCount; //根据句子长度调整
				if(tokenizer.hasChinese){
					cweight += 50;
				}
		 }
		 return cweight;
	 }
	 public int compareTo(SentenceNode sentenceNode){
		 return (this.getWeight() - sentenceNode.getWeight()); 
	 }
	 
	 public int getOffset(){
		 return this.offset;
	 }
	 	 
	 public String getSentenceContent(){
		 return this.sentence;
	 }
	 
	 public int getWeight(){
		 return this.weight;
	 }
	 	 
	 public int getWordCount(){
		 return this.wordCount;
	 }
	 //句子是否在另一个句子前面.
	 public boolean isAhead(SentenceNode sentenceNode){
		 return (this.offset < sentenceNode.offset);
	 }
	 
	 public boolean isEnglish(){
		 return isEnglish;
	 }
}
