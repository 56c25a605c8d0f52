/*
 * Operations of a summarizer tied to one document: counting sentences, choosing top-ranked
 * sentences by word-percentage rate or by sentence count, previewing their size, and inserting
 * them as a summary.
 */
package emo.wp.funcs.summarize;

import emo.i.i.document.DocumentHolder;

public interface ISummarizeHandler extends DocumentHolder {

	/**
	 * 返回文档的句子个数
	 * @return
	 */
	public int getSentenceCount();
	
	public int[] showSummaryCount(int summaryRate);
	
	/**
	 * 在文档中插入摘要
	 * @param summaryRate 摘要率
	 */
	public void insertSummaryHead(int summaryRate);
	
	public SentenceNode[] summaryResult(int summaryRate);
	
	public void insertSummaryHeadWithCount(int countNum);

    public int[] showSummaryCountWithSenCount(int countNum);
	
	public SentenceNode[] summaryResultWithCount(int countNum);

}
