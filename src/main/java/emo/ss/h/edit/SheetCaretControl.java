/*
 * Caret control for text edited inside a spreadsheet cell: font metrics come from FontCache and
 * layout lookups from CellTextLayout, whose casts require the word to be a SheetEditWord.
 */
package emo.ss.h.edit;

import com.android.a.a.k;
import com.android.a.a.m;

import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.simpletext.control.CaretControl;
import emo.simpletext.control.STWord;
import emo.ss.celleditor.CellTextLayout;
import emo.ss.font.cache.FontCache;

public class SheetCaretControl extends CaretControl
{
	public SheetCaretControl(STWord word) 
	{
		super(word);
	}

	@Override
	public m getFontMetrics(k font)
	{
		return FontCache.getFontMetrics(font);
	}

	@Override
	public LayoutView getLayoutNodeAt(STWord word, long offset, boolean isLeft) 
	{
		return CellTextLayout.layoutAt((SheetEditWord) word, offset, isLeft);
	}
	
	/**
	 * 将光标移到指定位置
	 */
	@Override
	public void setCaretOffset(long offset)
	{
		Document2 doc = word.getDocument();
		LayoutView view = CellTextLayout.layoutAt((SheetEditWord) word, offset, false);
		// The second argument is true only when a view was found and offset is not its start
		// offset; e.g. a view starting at 5 gives false for offset 5 and true for offset 6.
		moveCaretTo(offset, view != null && offset != view.getStartOffset(doc), false, false, false);
	}
}
