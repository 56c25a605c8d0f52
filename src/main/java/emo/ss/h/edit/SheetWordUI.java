/*
 * Binds an STWord to a ParagraphPainterView layout and registers a WordEventDispatcher on the
 * word's document so that document changes are sent to that word.
 */
package emo.ss.h.edit;

import emo.simpletext.control.SimpleTextController;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordEventDispatcher;
import emo.ss.layout.line.ParagraphPainterView;

/*
 * 表格内置WORD编辑对象对应的WORDUI
 */
public class SheetWordUI extends SimpleTextController
{

	@Override
	public void attachWord(STWord word)
	{
		this.word = word;
		initDisabledTextColor();
		this.layout = new ParagraphPainterView(this.word);
		documentListener = new WordEventDispatcher(this.word, 0);
		// Each call to attachWord registers a new dispatcher; none is removed here.
		this.word.getDocument().addDocumentListener(documentListener);
	}
}
