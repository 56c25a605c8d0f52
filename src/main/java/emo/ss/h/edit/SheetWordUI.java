package emo.ss.h.edit;

import emo.book.model.BaseTableView;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordEventDispatcher;
import emo.ss.layout.line.ParagraphPainterView;

/*
 * 表格内置WORD编辑对象对应的WORDUI
 */
public class SheetWordUI extends BaseTableView
{

	@Override
	public void setWord(STWord word)
	{
		this.word = word;
		// init runs before the painter and dispatcher are made; the dispatcher then listens to
		// this word's document for changes.
		init();
		this.painterView = new ParagraphPainterView(this.word);
		eventDispatcher = new WordEventDispatcher(this.word, 0);
		this.word.getDocument().addDocumentListener(eventDispatcher);
	}
}
