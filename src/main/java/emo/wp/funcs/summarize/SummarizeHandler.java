/*
 * Builds an extractive summary of a document and inserts it at offset 0 under the heading '摘要:'.
 * The text is read once into docText; genWordList counts word frequencies, then genSentenceList
 * ranks sentences in a SentenceList and needs wordList already built. summaryResult and
 * summaryResultWithCount take the leading, heaviest sentences; the insert methods write them at
 * once, while the createNewSummary methods choose them first and leave the writing to run on the
 * Swing event thread. The static counters are shared by all instances.
 */
package emo.wp.funcs.summarize;

import com.javax.swing.SwingUtilities;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsDocument;
import emo.autosave.DocumentSaver;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextSegment;
import app.wp.control.ControlUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;

public class SummarizeHandler implements ISummarizeHandler , Runnable{

	private Document2 doc;
	private WordList wordList;
	private SentenceList sentenceList;
	
	private int runType = -1; // -1 默认没执行线程， 1-每隔点执行，2-指定个数执行.
	/**
	 * Chosen by a createNewSummary method and held until run inserts them.
	 */
	private SentenceNode[] threadSummaryNodes;
	private String docText; // 分单词和分句用
	
	public static int documentWordCount; // 文档总字数
	public static int documentSentenceCount; // 文档总句子数
	
	public SummarizeHandler(Document2 doc) {
		this.doc= doc;
	}
	
	
	/**
	 * Drops every character with code 15 or below, such as tab, newline and carriage return;
	 * spaces stay.
	 */
	public static String clearSpecialChars(String chars){
		StringBuffer buffer = new StringBuffer();
		char[] values = chars.toCharArray();
		for(int i = 0; i < values.length; i++){
			if(values[i] > 15)
				buffer.append(values[i]);
		}
		return buffer.toString();
	}
	
	/**
	 * Concatenates the text of paragraphs from offset 0 to the end of that area, skipping
	 * paragraphs in special elements; lastCursor remembers the last non-null cursor so it can be
	 * recycled.
	 */
	private String getSummarizeText(Document2 doc){ // 文档全文
		
		LayoutContext mContext = new LayoutContext();
		doc.getAttributeStyleManager().fillDocAttrForView((AttributeSet2)doc, mContext);
		
		Paragraph para;
		TextSegment seg;
		long offset = 0;

		ElementCursor cursor, lastCursor;
		lastCursor = cursor = doc.getParagraphPath(0);
		
		long maxOffset = doc.getAreaEndOffset(0);
		StringBuffer buffer = new StringBuffer((int)maxOffset/5);
		while(cursor != null && cursor.getEndOffset() <= maxOffset){
			 para = cursor.getElement();
			 offset = para.getStartOffset(doc);
			 if(ElementTreeUtil.isInSpecialElement(doc, offset)){
				 cursor = cursor.next();
				 if(cursor != null)
					 lastCursor = cursor;
				 continue;
			 }
			 seg = ElementTreeUtil.getTextRange(doc, para.getStartOffset(doc), para.getEndOffset(doc) - para.getStartOffset(doc));
			 if(seg != null){
				 buffer.append(seg.getArray());
			 }
		     cursor = cursor.next();
		     if(cursor != null)
		    	 lastCursor = cursor;
		}
		// 回收最后一个非空的游标
		ElementCursor.recycle(lastCursor);
		return buffer.toString();
	}
	
	/**
	 * Adds the token count of content to documentWordCount and returns the running total, not the
	 * count of content alone; null content means the whole text minus one trailing newline.
	 */
	public static int getWordCount(String content, Document2 doc){
		if(content == null)
			{
				long length = doc.getLength(0);
				content = doc.getTextString(0, length - 1);
				if(content.endsWith("\n"))
					content = content.substring(0, content.length()-1);
			}
		WordTokenizer simpleTokenizer = new WordTokenizer(content);
		return documentWordCount += simpleTokenizer.getCount();
		
	}
	
	/**
	 * Resets documentWordCount, then walks pCount paragraphs by offset, counting the visible
	 * trimmed text of each one without extra attributes; offsets past the area end are pulled back
	 * inside it. True once any word was counted.
	 */
	public static boolean isCanAutoSummarize(Document2 doc){
		long offset = 0;
		Paragraph paragraphNode = null;
		String text;
		int i = 0;
		int pCount = doc.getParagraphCount0(0); // 获取文档段落
		documentWordCount = 0;
		while(i < pCount){
			 paragraphNode = doc.getParagraph0(offset);
			 if(paragraphNode != null)
			 {
				 text = FUtilities.getParagraphNotHiddenText(doc, paragraphNode).trim();
				
				 if(ElementTreeUtil.hasExtraAttr(doc, paragraphNode) ){
					 offset = paragraphNode.getEndOffset(doc);
					 if(offset > doc.getAreaEndOffset(offset))
						 offset = doc.getAreaEndOffset(offset) - 1;
					 i++;
					 continue;
				 }
				 
				 getWordCount(text, doc);
				 
				 offset = paragraphNode.getEndOffset(doc);
				 if(offset > doc.getAreaEndOffset(offset))
					 offset = doc.getAreaEndOffset(offset) - 1;
			 }
		     i++;
		}
		boolean flag = false;
		if(documentWordCount != 0)
			flag =  true;
		return flag;
	}
	
	/**
	 * Compares the leading characters at offset 0 with the heading the insert methods write;
	 * documents under three characters count as not summarized.
	 */
	public static boolean isSummarized(Document2 doc){
		
		if(doc.getLength(0) < 3) return false;
		
		char[] head =doc.getTextString(0, 2).toCharArray();
		char[] temp = "摘要:".toCharArray();
		
		for(int i = head.length-1; i >=0 ;i--){
			if(head[i] != temp[i])
				return false;
		}
		
		return true;
	}
	
	
	/**
	 * Stops when overwrite is not confirmed or getItem(65) returns null; otherwise the sentences
	 * are chosen now and only the insertion is deferred to run.
	 */
	public void createNewSummary(int summaryRate){
		
		DoorsDocument doc2 = doc.getAuxSheet().getOwner();
		if( !DocumentSaver.confirmOverwrite(doc2, 1) )
		{
			return;
		}
		this.data = summaryRate;
		if(doc2.getItem(65) == null)
			return;
			
		threadSummaryNodes = summaryResult(data);
		SwingUtilities.invokeLater(this);
		runType = 1;
		
	}
	
	/**
	 * Same flow with a sentence count, which must not exceed the number of sentences.
	 */
	public void createNewSummaryWithCount(int countNum){
		DoorsDocument doc2 = doc.getAuxSheet().getOwner();
		if( !DocumentSaver.confirmOverwrite(doc2, 1) )
		{
			return;
		}
		this.data = countNum;
		if(doc2.getItem(65) == null)
			return;
	
		threadSummaryNodes = summaryResultWithCount(data);
		SwingUtilities.invokeLater(this);
		runType = 2;
	}
	
	private int data; // runnable 方法使用
	/**
	 * Writes threadSummaryNodes into the active editor's document, which need not be doc, grouped
	 * as one compound edit reported for undo, with view events paused until the end.
	 */
	@Override
	public void run() {
		STWord stWord = ContentTypeUtil.getActiveWord();

		stWord.initActiveCompoundEdit();

		Document2 doc = stWord.getDocument();
		SimpleAttributeSet set = new SimpleAttributeSet();
		
		 stWord.stopViewEvent();

		if (doc instanceof WPDocument) { // 判断文档是否特定实例
			WPDocument ndoc = (WPDocument) doc;
			 
			long offset = 0;

			ndoc.insertText(offset, "摘要:" + "\n", set);

			ndoc.setParagraphStyle(offset, 1, 1);

			// The heading and its newline are four characters, so the summary starts at offset 4.
			offset += ("摘要:" + "\n").length();
			StringBuffer buffer = new StringBuffer();
			SentenceNode node = null;
			// Joins in array order, heaviest first rather than document order; English sentences
			// get a space because the tokenizer skipped the one after their period.
			for(int i = 0; i< threadSummaryNodes.length; i++){
				node = threadSummaryNodes[i];
				buffer.append(node.getSentenceContent());
				if(node.isEnglish())
					 buffer.append(' ');
			}
			String summary = buffer.toString().replaceAll("[　]", "").concat("\n");
			ndoc.insertText(offset, summary, set);
			threadSummaryNodes = null;
			
		}

		stWord.fireUndoableEditUpdate("自动编写摘要");
		stWord.startViewEvent();

	
	}
	
	
	/**
	 * Drops the lists and cached text but keeps doc, so the next request rebuilds everything from
	 * the current document.
	 */
	public void dataDispose(){ //数据清空
		if(sentenceList != null){
			sentenceList.clear();
			sentenceList = null;
		}
		if(wordList != null){
			wordList.clear();
			wordList = null;
		}
		
		if(docText != null && docText.length() > 0){
			docText = null;
		}
	}
	@Override
	public void dispose() {
		if(sentenceList != null){
			sentenceList.clear();
			sentenceList = null;
		}
		if(wordList != null){
			wordList.clear();
			wordList = null;
		}
		doc = null;
	}
	
	public void genSentenceList(){
		
		sentenceList = new SentenceList();
		
		if(docText == null){
			docText = getSummarizeText(doc);
			if(docText.endsWith("\n"))
				docText = docText.substring(0, docText.length()-1);
		}
		EStringTokenizer sentenceTokenizer = new EStringTokenizer(docText,".!?。！？\n"); // 句子的分隔符 .
        while (sentenceTokenizer.hasMoreTokens()) {
            // hasMoreTokens already skipped delimiters, so this is the sentence start in docText.
            // Arguments are evaluated left to right, so isEnglish() is read after nextToken(true)
            // and describes this sentence.
            int offset = sentenceTokenizer.currentPosition;
            sentenceList.addSentence(new SentenceNode(offset,
                    sentenceTokenizer.nextToken(true), wordList , sentenceTokenizer.isEnglish()));
        }
		
	}
	
	/**
	 * Loads docText if not cached, then counts each lowercased word's occurrences.
	 */
	public void genWordList(){
		
		wordList = new WordList();
		if(docText == null){
			docText = getSummarizeText(doc);
			if(docText.endsWith("\n"))
				docText = docText.substring(0, docText.length()-1);
		}	
		WordTokenizer simpleTokenizer = new WordTokenizer(docText);
		for(int i = 0; i < simpleTokenizer.getCount(); i++){
			wordList.addWord(simpleTokenizer.getToken(i)); //单词重复度累计
		}
	}

	@Override
	public Document2 getDocument() { //  获取关联自动编写对象扩展
		return doc;
	}
	public int getHandlerType() {
		return 9;
	}

	/**
	 * Always rereads docText but reuses lists that already exist, so the count follows new text
	 * only after dataDispose cleared them; the result also goes to documentSentenceCount.
	 */
	@Override
	public int getSentenceCount() {
		docText = getSummarizeText(doc);
		if(docText.endsWith("\n"))
			docText = docText.substring(0, docText.length()-1);
		if(wordList == null)
			genWordList();
		if(sentenceList == null)
			genSentenceList();
		documentSentenceCount = sentenceList.size();
		return sentenceList.size();
	}
	
	
	public void insertSummaryFromeNode(SentenceNode[] sentenceNodes){
		if(doc instanceof WPDocument){

			WPDocument ndoc = (WPDocument) doc;
			SimpleAttributeSet set = new SimpleAttributeSet();
			SimpleAttributeSet s1 = BNUtility.getRemoveListAttrs();
			if(FUtilities.existHandler(2, doc))
				((WPShapeMediator)doc.getHandler(2)).deSelectAll();
			// If offset 0 is in a table, a bare paragraph without list attributes is first put at
			// 0, and the heading and summary go in front of it.
			boolean existTab = (TableUtils.getTableContaining(0, doc) != null);
			if(existTab){
				ndoc.insertText(0L, "\n", set);  
				ndoc.setParagraphAttributes(0, 1, s1);
				Paragraph paragraph = doc.getParagraph(0L);
				BNUtility.changeListSequences(paragraph, null, 8);
			}
			long offset = 0;
			
			ndoc.insertString(offset, "摘要:" + "\n", set, null, -1);
			
			ndoc.setParagraphStyle(offset, 1, 1);
			
			offset += ("摘要:" + "\n").length();
			StringBuffer buffer = new StringBuffer();
			SentenceNode node = null;
			for(int i = 0; i< sentenceNodes.length; i++){
					node = sentenceNodes[i];
					buffer.append(node.getSentenceContent());
					if(node.isEnglish())
						 buffer.append(' ');
			}
			// len covers the summary and both closing newlines; it is the range that loses list
			// attributes when there is no table.
			String summary = buffer.toString().replaceAll("[　]", "").concat("\n\n");
			long len = summary.length(); 
			ndoc.insertString(offset, summary , set, null, -1);
			
			int attrID = ndoc.getSharedAttrLib().setShortsAt(new short[]{-307, 0, 0}, 268435469);
			Paragraph paragraphsummary = ndoc.getParagraph(offset);
			paragraphsummary.setAttrsID(attrID, ndoc);
			if(!existTab){
				ndoc.setParagraphAttributes(offset, len, s1);
				BNUtility.changeListSequences(paragraphsummary, null, 8);
			}
			ControlUtil.updateView(ContentTypeUtil.getActiveWord());
			
		}
	}
	
	@Override
	public void insertSummaryHead(int summaryRate) {
		// 生成摘要
		SentenceNode[] sentenceNodes = summaryResult(summaryRate);
		insertSummaryFromeNode(sentenceNodes);
	}

	
	@Override
	public void insertSummaryHeadWithCount(int countNum) { // 指定句子插摘要
	
		SentenceNode[] sentenceNodes = summaryResultWithCount(countNum);
		
		insertSummaryFromeNode(sentenceNodes);

	}

	@Override
	public int[] showSummaryCount(int summaryRate) {
		
		SentenceNode[] sentenceNodes = summaryResult(summaryRate);
		int sentenceCount = sentenceNodes.length;
		int wordCount = 0;
		for(int i = 0; i< sentenceCount; i++){
			wordCount += sentenceNodes[i].getWordCount();
		}
		return (new int[]{wordCount, sentenceCount});
	}
	
	/**
	 * The second value is countNum itself, even when no sentence is chosen.
	 */
	@Override
	public int[] showSummaryCountWithSenCount(int countNum) {
		
		SentenceNode[] sentenceNodes = summaryResultWithCount(countNum);
		int wordCount = 0;
		for(int i = 0; i< sentenceNodes.length; i++){
			wordCount += sentenceNodes[i].getWordCount();
		}
		return (new int[]{wordCount, countNum});
	}
	
	/**
	 * Rate 100 returns every sentence. Otherwise the goal is words × rate / 100 rounded down,
	 * raised to 1 when the product is at least 25, and sentences are taken heaviest first until
	 * their words reach it: for 40 words at 25%, goal 10, sentences of 6 and 5 words give 11, so
	 * two are returned.
	 */
	@Override
	public SentenceNode[] summaryResult(int summaryRate) {
		if(wordList == null)
			genWordList();
		if(sentenceList == null)
			genSentenceList();
		int sentenceResultIndex, goalWordCount;
		if (summaryRate == 100){
			sentenceResultIndex = sentenceList.size();
		}
		else {
			goalWordCount = (sentenceList.getWordCount() * summaryRate) / 100;
			if((goalWordCount==0) && ((sentenceList.getWordCount() * summaryRate)>=25)){ // 1/4
				goalWordCount = 1;
			}
			if (sentenceList.getWordCount() == 0){
				return  new SentenceNode[0];
			}
			int sentenceResultWordCount = 0;
			sentenceResultIndex = 0;
			// For rates up to 100 the goal never exceeds the total word count, so the loop ends
			// within the list.
			while (sentenceResultWordCount < goalWordCount){
				sentenceResultWordCount += sentenceList.getSentenceNode(sentenceResultIndex).getWordCount();
				sentenceResultIndex += 1;
			}
			if (sentenceResultIndex == 0){
				sentenceResultIndex = 1;
			}
		}
		return sentenceList.getSentenceNodeArray(sentenceResultIndex);
	}

	
	
	/**
	 * Takes the countNum heaviest sentences, or none when the text has no words; countNum must not
	 * exceed the sentence count.
	 */
	@Override
	public SentenceNode[] summaryResultWithCount(int countNum) {

		SentenceNode[] sentenceNodes;
		if(wordList == null)
			genWordList();
		if(sentenceList == null)
			genSentenceList();
		
		if(sentenceList.getWordCount() == 0){
			sentenceNodes = new SentenceNode[0];
		}
		else
		{
			sentenceNodes = sentenceList.getSentenceNodeArray(countNum);
		}
		
		return sentenceNodes;
	}

	
}
