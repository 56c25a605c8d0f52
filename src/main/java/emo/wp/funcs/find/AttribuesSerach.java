/*
 * Matches document text against search criteria: reference paragraph and character attribute sets,
 * a highlight rule, and the bit flags in value. findWithFormat hands text matching to RunSearch
 * and, when bit 0x400 is set, rejects hits whose characters or paragraphs fail compareFormat, then
 * retries. findFormatForward and findFormatBackward instead search paragraph by paragraph for runs
 * of formatting alone. Each search leaves the other end of its result in endPos for getEndPos.
 * refreshAttribuesSerach, setAttrFont and setAttrPara must run before searching, since doc and
 * both sets start out null, and setValue must come before setFindText.
 */
package emo.wp.funcs.find;

import com.android.a.a.g;

import emo.i.i.document.SelectionEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeTextBuilder;

public class AttribuesSerach {
	private SelectionEditor fHandler;
	private Document2 doc;
	private String findText;
	/**
	 * Highlight rule: 0 needs no highlight or the default color, 1 needs a non-default color, and
	 * 2 skips the highlight test.
	 */
	private int highlight;
	/**
	 * Bit flags: 1 match case, 4 whole word, 8 wildcards, 0x200 match byte, 0x400 check format on
	 * text hits, and 0x2000, 0x4000 or 0x8000 run the paragraph tests; 0x8000 also compares based
	 * styles.
	 */
	private int value;
	private g defHighColor;
	private SimpleAttributeSet attrPara;
	private SimpleAttributeSet attrFont;
	/**
	 * Other end of the last result: the exclusive end after forward searches, the run start after
	 * findFormatBackward, and RunSearch's end position after findWithFormat.
	 */
	private long endPos;

	public AttribuesSerach(SelectionEditor handler) 
	{
		this.fHandler = handler;
		this.findText = "";
		this.defHighColor = g.a;
	}

	/**
	 * A character passes when the highlight rule holds and, if attrFont has entries, the style
	 * manager finds them contained in the character attributes, with the paragraph attributes
	 * passed along.
	 */
	private boolean compareCharacterAttr(AttributeSet2 charAttr, AttributeSet2 paraAttr) 
	{
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		if (highlight != 2) {
			g highColor = manager.getHighlightColor(charAttr);
			if (highColor == null) {
				return highlight == 0;
			}    else {
				if (highlight == 1) {
					if (highColor.equals(defHighColor)) {
						return false;
					}
				} else if (highlight == 0)
					if (!highColor.equals(defHighColor)){
						return false;
					}
			}	
		}
		return attrFont.getCount() <= 0 || manager.isContain(charAttr, paraAttr, attrFont);
	}

	/**
	 * A paragraph must pass three tests in turn. Each of its tab stops needs a counterpart among
	 * the reference tabs, a test skipped when either side has none. Under bit 0x8000 its based
	 * style must equal a non-negative reference style. A non-empty attrPara must be contained in
	 * its attributes.
	 */
	private boolean compareParagraphAttr(AttributeSet2 paraAttr) 
	{
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		//制表位
		short[] tabs = manager.getTabset(paraAttr);
		short[] tabsRef = manager.getTabset(attrPara);
		if (!(tabs == null || tabsRef == null)){
			int len = AttributeUtils.countAttrs(tabs);
			int refLen = AttributeUtils.countAttrs(tabsRef);
			for (int i = 0; i < len; i++) {
				if (!containsTab(AttributeUtils.getByteAttr(tabs, i), AttributeTextBuilder.getHighByteAttr(tabs, i), AttributeUtils.getFloatAttr(tabs, i), tabsRef, refLen)) {
					return false;
				}
			} 
		}
		if ((value & 0x8000) != 0) {
			int styleId = manager.getBasedStyle(paraAttr);
			int refStyleId = manager.getBasedStyle(attrPara);
			if (refStyleId >= 0 && refStyleId != styleId)
				return false;
		}
		return attrPara.getCount() <= 0 || manager.isContain(paraAttr, attrPara);
	}
	
	/**
	 * Scans for a tab with the same position and high byte whose float lies within 0.4; for
	 * example 12.0 matches 12.3 but not 12.5.
	 */
	private boolean containsTab(int position, int alignType, float defaultTab, short[] compareArray, int len) {
		for (int i = 0; i < len; i++) {
			int tempPos = AttributeUtils.getByteAttr(compareArray, i);
			int tempAlignType = AttributeTextBuilder.getHighByteAttr(compareArray, i); // choice: getAlignType read as getHighByteAttr, the leader (the tab record field left beside the low byte and the position)
			float tempDefaultTab = AttributeUtils.getFloatAttr(compareArray, i);
			if (position == tempPos && alignType == tempAlignType && Math.abs(defaultTab - tempDefaultTab) < 0.4) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every paragraph touched and every character must pass. A backward range has start above end,
	 * so paragraphs are walked down from start - 1, and characters are read from end up to start -
	 * 1.
	 */
	public boolean compareFormat(long start, long end, boolean forwards) 
	{
		long index;
		AttributeSet2 paraAttr;
		AttributeSet2 charAttr;
		Paragraph para;
		if ((value & 0x2000) !=0 || (value & 0x4000) !=0 || (value & 0x8000) !=0) {
			if (forwards) {
				// Uses the end of the paragraph holding the last character, so a range ending
				// mid-paragraph still tests that whole paragraph.
				index = doc.getParagraph(end - 1).getEndOffset(doc);
				for (long i = start; i < index;) {
					para = doc.getParagraph(i);
					paraAttr = para.getAttributes();
					// Jumping to the paragraph end tests each paragraph once rather than once per
					// character.
					i = para.getEndOffset(doc);
					if (!compareParagraphAttr(paraAttr)) {
						return false;
					}
				}
			} else {
				index = doc.getParagraph(end).getStartOffset(doc);
				for (long i = start; i > index;) {
					para = doc.getParagraph(i - 1);
					paraAttr = para.getAttributes();
					i = para.getStartOffset(doc);
					if (!compareParagraphAttr(paraAttr)) {
						return false;
					}
				}
			}
		}
		if (attrFont.getCount() > 0 || highlight != 2) {
			if (forwards) {
				for (long i = start; i < end; i+=1) {
					charAttr = doc.getLeaf(i).getAttributes();
					paraAttr = doc.getParagraph(i).getAttributes();
					if (!compareCharacterAttr(charAttr, paraAttr)) {
						return false;
					}
				}
			} else {
				for (long i = end; i < start; i+=1) {
					charAttr = doc.getLeaf(i).getAttributes();
					paraAttr = doc.getParagraph(i).getAttributes();
					if (!compareCharacterAttr(charAttr, paraAttr)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public void dispose() 
	{
		this.doc = null;
		this.findText = null;
		this.defHighColor = null;
		this.attrPara = null;
		this.attrFont = null;
	}

	/**
	 * Scans from start down to end, with start above end, and returns the exclusive end of the
	 * nearest run of matching characters, or -1; endPos gets the run's start. Trace: paragraph
	 * 10..20, start 20, end 10, with 15-17 matching: i falls from 19, 17 sets positiveEnd 18, 14
	 * fails, so endPos is 15 and 18 is returned.
	 */
	public long findFormatBackward(long start, long end)
	{
		if (start == end)
			return -1L;
		long index = doc.getParagraph(end).getStartOffset(doc);
		//返回的查找结果的终点
		long positiveEnd = -1;
		Paragraph para;
		AttributeSet2 paraAttr;
		long pos = start;
		// Paragraphs are visited last to first, and one failing the paragraph tests is skipped
		// whole.
		while (pos > index) {
			para = doc.getParagraph(pos - 1);
			pos = para.getStartOffset(doc);
			paraAttr = para.getAttributes();
			//没有设置段落属性，或者段落属性相符
			if ((value & 0x2000) == 0 && (value & 0x4000) == 0 && (value & 0x8000) == 0||compareParagraphAttr(paraAttr)) {
				//没有设置字符属性和突出显示，直接返回这段
				if (attrFont.getCount() <= 0 && highlight == 2) {
					// With only paragraph criteria, the whole paragraph is the result, even where
					// it reaches past the range.
					endPos = para.getStartOffset(doc);					
					return para.getEndOffset(doc);
				}
				//段落的开始位置
				long s = Math.max(para.getStartOffset(doc), end);
				//段落终点
				long e = Math.min(para.getEndOffset(doc), start) - 1;  
				// s and e clip the scan to the range, and because the scan runs downward, the
				// first match seen marks the run's end.
				for (long i = e; i >= s; i--) {
					AttributeSet2 charAttr = doc.getLeaf(i).getAttributes();
					paraAttr = doc.getParagraph(i).getAttributes();
					if (compareCharacterAttr(charAttr, paraAttr)) {
						if (positiveEnd < 0) {
							//设置查找到的字符串的终点
							positiveEnd =i+1;
						}
						continue;
					} 
					//当查找成功过，但是查找到的字符结尾已经找好，就直接返回，说明已经找到了符合要求的区间
					if (positiveEnd >= 0) {
						endPos = i + 1;
						return positiveEnd;
					}
				}
				//匹配一直延续到段落开始，返回该区间
				if (positiveEnd >= 0) {
					endPos = s;
					return positiveEnd;
				}
			} 
		}
		return -1;
	}

	/**
	 * Returns the start of the first run of matching characters between start and end, storing its
	 * exclusive end in endPos, or returns -1. An empty range is rejected, and so is a
	 * one-character range unless it begins a paragraph.
	 */
	public long findFormatForward(long start, long end) 
	{
		//不正确的选择区域，直接返回
		if (!((this.doc.getParagraph(start).getStartOffset(doc) == start && start == end - 1) || (start != end && start != end - 1)))
			return -1;
		//最后一段的终点
		long endPS = doc.getParagraph(end - 1).getEndOffset(doc);
		long index = start;
		long positiveStart = -1;
		Paragraph para;
		AttributeSet2 paraAttr;
		while (index < endPS) {
			para = doc.getParagraph(index);
			index = para.getEndOffset(doc);
			paraAttr = para.getAttributes();
			if ((value & 0x2000) == 0 && (value & 0x4000) == 0 && (value & 0x8000) == 0 || compareParagraphAttr(paraAttr)) {
				if (attrFont.getCount() <= 0 && highlight == 2) {
					endPos = para.getEndOffset(doc);
					return para.getStartOffset(doc);
				}
				long s = Math.max(para.getStartOffset(doc), start);
				long e = Math.min(para.getEndOffset(doc), end);
				for (long i = s; i < e; i++) {
					AttributeSet2 charAttr = doc.getLeaf(i).getAttributes();
					paraAttr = doc.getParagraph(i).getAttributes();
					if (compareCharacterAttr(charAttr, paraAttr))
					{
						if (positiveStart < 0) {
							positiveStart = i;
						}
						continue;
					} 
					// The first failure after a run closes it; matches at 3 and 4 with 5 failing
					// return 3 with endPos 5.
					if (positiveStart >= 0){ 
						endPos  = i;
						return positiveStart;
					}
				}
				if (positiveStart >= 0) {
					endPos = e;
					return positiveStart;
				}
			} 
		}
		return -1;
	}

	//返回值是找到的区域的起点
	public long findWithFormat(long start, long end, boolean forwards) 
	{
		// 确定了要查找的格式信息
		RunSearch runSearch = new RunSearch(fHandler, false);
		// The flag bits are copied onto a fresh RunSearch, which does the text matching on
		// findText as prepared by setFindText.
		boolean matchCase = (this.value & 1) != 0;
		runSearch.setMatchCase(matchCase);
		runSearch.setFindText(this.findText);
		boolean matchByteS = (this.value & 0x200) != 0;
		runSearch.setMatchByte(matchByteS);
		boolean matchMatchWholeWords = (this.value & 4) != 0;
		runSearch.setMatchWholeWord(matchMatchWholeWords);
		boolean matchWildcards = (this.value & 8) != 0;
		runSearch.setMatchWildcards(matchWildcards);
		boolean rtfFP = (this.value & 536870912) != 0;
		runSearch.setReplaceFind(rtfFP);

		if (forwards) {
			// On a format mismatch, continue moves both start and index to one past the rejected
			// hit's start, so a hit at 40 retries from 41. A -1 from RunSearch, or any hit while
			// bit 0x400 is clear, is returned at once.
			for (long index = start; index < end; index = start = index + 1) {
				//查找到字符串匹配区域的起点
				index = runSearch.findForwards_New(start, end);
				//查找到的匹配区域的终点
				long matchLength = runSearch.getEndPos();
				endPos = matchLength;
				if ((this.value & 0x400) != 0) {
					if (index > -1L && !compareFormat(index, matchLength, forwards)) {
						continue;
					}
				}
				return index;
			}
		} else {
			// Mirrors the forward loop, retrying from one below the rejected hit.
			for (long index = start; index > end; index = start = index - 1) {
				index = runSearch.findBackwards_New(start, end);
				long matchLength = runSearch.getEndPos();
				endPos = matchLength;
				if ((this.value & 0x400) != 0) {
					if (index > -1L && !compareFormat(index, matchLength, forwards)) {
						continue;
					}
				}
				return index;
			}
		}
		return -1L;
	}
	
	public long getEndPos() 
	{
		return endPos;
	}

	/**
	 * Every search dereferences doc, so this must run before the first one.
	 */
	public void refreshAttribuesSerach(SelectionEditor handle) 
	{
		this.fHandler = handle;
		this.doc = handle.getDocument();
	}

	public void setAttrFont(SimpleAttributeSet attrFont) 
	{
		this.attrFont = attrFont;
	}

	public void setAttrPara(SimpleAttributeSet attrPara) 
	{
		this.attrPara = attrPara;
	}

	/**
	 * 未设定区分大小写和通配符时，查找文字全部转换为大写
	 * @param findText
	 */
	public void setFindText(String findText) 
	{
		// Reads value, so setValue must run first; toUpperCase uses the default locale, and a null
		// argument throws here.
		this.findText = (this.value & 1) != 0 || (this.value & 8) != 0
				? findText : findText.toUpperCase();
	}
	/**（0.无突出显示 1.有突出显示 2.不设定）*/
	public void setHighlight(int highlight)
	{
		this.highlight = highlight;
	}

	public void setValue(int value) 
	{
		this.value = value;
	}
}
