package emo.wp.layout;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.commonkit.font.CharUtil;
import emo.commonkit.font.Font2D;
import emo.commonkit.font.FontManager;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.TextLeafElement;
import emo.wp.model.AttributeStyleManager;

public final class ViewUtil {
	
	// 2: line break, 3: page or section break (unless flag 22 is set), 1: anything else
	static protected int getLineEndKind(Document2 doc, LayoutView view, int bitFlags) {
		if (view == null)
			return 0;
		long charOffset = view.getEndOffset(doc);
		if ((int)charOffset <= 0)
			return 0;
		long leafNodeOffset = doc.getLeafStartOffset(charOffset - 1);
		char c = ((TextLeafElement)doc.getLeaf(charOffset - 1)).getCharsRaw()[(int)(charOffset - 1 - leafNodeOffset)];
		if (c == '\u000b' || c == '\n' || c == '\r')
			return 2;
		else if (c == '\f' || c == '\u000e' || c == '\u000f') {
			if (TextLayoutUtil.isBitSet(bitFlags, 22))
				return 1;
			else 
				return 3;
		} else
			return 1;
	}

	// Looks at the first character of the block that is not hidden and tells which break it is.
	public static int getFirstBreakKind(Document2 doc, AttributeStyleManager filter, LayoutContext context, ParagraphAttributes defaultAttrs, LayoutView view) {
		int flag = 0;
		if (view != null && view.getType() == 3) {
			Paragraph block = view.getElement();
			if (block == null) {
				return 0;
			}
			AttributeSet2 attrs = block.getAttributes();
			long start = view.getStartOffset(doc), end = view.getEndOffset(doc);
			ElementCursor lineTail = doc.getLeafPath(start);
			ElementCursor cursor = lineTail;
			while (lineTail != null && lineTail.getElement() != null && lineTail.getStartOffset2() < end) {
				if (filter.isHiddenForView(lineTail.getElement().getAttributes(), attrs, context, true)) {
					lineTail = lineTail.next();
					if (lineTail != null)
						cursor = lineTail;
				} else {
					long lineTailOffset = lineTail.getStartOffset2();
					if (lineTailOffset < start && lineTail.getEndOffset() > lineTailOffset)
						lineTailOffset = start;
					ElementCursor.recycle(cursor);
					char c = doc.getChar(lineTailOffset);
	                if (c == '\u000f') 
		                   flag= 1;
	                else if (c == '\u000e') 
		                    flag= 2;
	                else if (c == '\f') 
		                    flag= 3;
					return flag;
				}
			}
			ElementCursor.recycle(cursor);
		}
		return flag;
	}

	public static int getSectionCount(STWord viewer) {
		return countChildViews(viewer, 10);
	}

	public static int getSectionCountOfType(STWord viewer, int viewType) {
		RootView root = ContentTypeUtil.getInstance().getIRoot(viewer.getDocument(), viewType);
		if (root != null && root.getType() == viewType)
			return ((DocumentView)root).counter.getCount();
		return 1;
	}

	public static int getChildIndexAt(STWord viewer, long offset, boolean backward, int viewType) {
		RootView root = ContentTypeUtil.getInstance().getIRoot(viewer.getDocument(), viewType);
		if (root != null && root.getType() == viewType) {
			for (LayoutView view = ((DocumentView)root).findViewAt(offset, backward); view != null; view = view.getParent()) {
				if (view.getType() == 5) {
					if (view.getParent() == null)
						return 0;
					LayoutView child = view.getParent().getChildView();
					Paragraph element = child.getElement();
					int index = 0;
					while (child != null) {
						if (child == view)
							return index;
						index++;
						child = child.getNextView();
						// the index restarts with each run of siblings sharing one element
						if (child != null && child.getElement() != element) {
							element = child.getElement();
							index = 0;
						}
					}
				}
			}
		}
		return 0;
	}

	public static final int getCharIndexAt(DocumentView document, float x, float y) {
		return (Integer) hitTestCell(document, x, y, false, false);
	}

	public static int getViewIndexAt(DocumentView pageList, long offset) {
		LayoutView current = pageList.findViewAt(offset);
		while (current != null && current.getType() != 8)
			current = current.getParent();
		int index = 1;
		if (current != null) {
			LayoutView view = pageList.getChildView();
			while (view != null) {
				if (view == current)
					return index;
				view = view.getNextView();
				index++;
			}
		}
		return index;
	}

	private static int binarySearchLine(PageView2 page, int index, int start, int end) {
		int pivot = (start + end) / 2;
		if (start > end)
			return Math.max(0, end);
		int line = page.getLine(pivot).getIndex();
		if (line == index)
			return pivot;
		else if (line > index)
			return binarySearchLine(page, index, start, pivot - 1);
		else
			return binarySearchLine(page, index, pivot + 1, end);
	}

	/**
	 * 返回tap的字符索引
	 */
	public static final int hitTestChar(char[] aChars, com.android.a.a.m painter,
			CharStyle aCharStyle, float aBegin, float tap, TextLayoutEngine tle,
			int aOffset, short kind, boolean isSW, int bitFlags1, int bitFlags) {
		return hitTestChar(aChars, painter, aCharStyle, aBegin, tap, tle,
				aOffset, true, kind, isSW, bitFlags1, bitFlags);
	}

    public static final int hitTestChar(char[] aChars, com.android.a.a.m painter,
			CharStyle aCharStyle, float aBegin, float tap, TextLayoutEngine tle,
			int aOffset, boolean toTopLierFirst, short kind, boolean isSW, int bitFlags1, int bitFlags) {
		if (kind == 2)
			return hitTestCharByKind(aChars, painter, aCharStyle, aBegin, tap, tle, aOffset, toTopLierFirst, isSW, bitFlags1, bitFlags);
		else
			return hitTestChar(aChars, painter, aCharStyle, aBegin, tap, tle, aOffset, toTopLierFirst, isSW, bitFlags1, bitFlags);
	}
	
    public static final int hitTestCharByKind(char[] aChars, com.android.a.a.m painter,
			CharStyle aCharStyle, float aBegin, float tap, TextLayoutEngine tle,
			int aOffset, boolean toTopLierFirst, boolean isSW, int bitFlags1, int bitFlags) {
    	if (tap <= aBegin) {
    		return 0;
    	}
    	boolean isAlign4th = false;
    	boolean isAlign3th = false;
    	if (tle != null) {
    		int kind = tle.getKind();
    		isAlign4th = kind == 4;
    		isAlign3th = kind == 3;
    	}
    	Font2D compositeFont = FontManager.getCompositeFont(painter.getFont());
    	float defaultLatinWidth = compositeFont.measureHeight(aCharStyle);
    	float defaultAsianWidth = compositeFont.asianFont.measureAsianAscent(aCharStyle);
    	int length = aChars.length, i = 0;
    	while (i < length) {
    		char c0 = aChars[i];
    		boolean isLast = i == length - 1;
    		char c = isLast ? '\u0000' : aChars[i + 1];
    		// right edge of the current character
    		float aWords;
    		if (bitFlags1 == 2 && Character.isDigit(c0)) {
    			if (bitFlags != 512) {
    				CharUtil.convertDigits(aChars, i, 1, bitFlags1);
    				c0 = aChars[i];
    			}
    			aWords = aBegin + (CharUtil.isLatinDigit(c0)
    					? compositeFont.latinFont.measureChar(c0, aCharStyle, isSW, bitFlags)
    					: compositeFont.measureChar(c0, aCharStyle, isSW, bitFlags));
    			if (isAlign4th) {
    				aWords += tle.getSpacingAt(aOffset + i);
    			}
    			if (tle != null && aCharStyle.useKerning) {
    				aWords += tle.getKerningAt(aOffset + i, c0, c, aCharStyle, compositeFont.latinFont, isLast);
    			}
    		} else if (CharUtil.isZeroWidth(c0, isSW, bitFlags)) {
    			aWords = aBegin + compositeFont.measureHeight(aCharStyle);
    			if (isAlign3th || isAlign4th) {
    				aWords += tle.getSpacingAt(aOffset + i);
    			}
    		} else if (c0 == ' ') {
    			char prev = i == 0 ? '\u0000' : aChars[i - 1];
    			float spaceEnd;
    			if (tle != null && tle.isWideSpace(prev, c, aOffset + i, compositeFont.latinFont.fontInfo)) {
    				spaceEnd = aBegin + defaultAsianWidth;
    			} else {
    				spaceEnd = aBegin + defaultLatinWidth;
    			}
    			if (isAlign3th || isAlign4th) {
    				spaceEnd += tle.getSpacingAt(aOffset + i);
    			}
    			float overX = 0f;
    			if (tle != null && compositeFont.latinFont.settings.trimTrailingSpace) {
    				overX = tle.getTrailingAt(aOffset + i, 0f, null, null, null);
    			}
    			aWords = spaceEnd - overX;
    		} else if (CharUtil.isSpaceLike(c0)) {
    			aWords = aBegin + defaultLatinWidth;
    			if (isAlign3th || isAlign4th) {
    				aWords += tle.getSpacingAt(aOffset + i);
    			}
    		} else if (c0 == 0x09) {
    			aWords = aBegin + defaultLatinWidth;
    		} else if (!TextLayoutUtil.isPrintableChar(c0)) {
    			aWords = aBegin;
    		} else {
    			boolean isArabic = CharUtil.isArabicLetter(c0);
    			if (isArabic) {
    				aWords = aBegin + compositeFont.measureReservedChar(c0, aCharStyle, isSW, bitFlags);
    				int shading = tle != null ? tle.getShadingAt(aOffset + i) : 0;
    				if (shading != 0) {
    					// the top byte holds the number of tatweel characters to add
    					int len = (shading & ~0xFFFFFF) >> 24;
    					if (len != 0) {
    						aWords += compositeFont.measureReservedChar('\u0640', aCharStyle, isSW, bitFlags) * len;
    					}
    				}
    			} else {
    				aWords = aBegin + compositeFont.measureHeight(aCharStyle);
    				if (tle != null && aCharStyle.useKerning) {
    					aWords += tle.getKerningAt(aOffset + i, c0, c, aCharStyle, compositeFont.latinFont, isLast);
    				}
    			}
    			if (isAlign4th && !isArabic) {
    				aWords += tle.getSpacingAt(aOffset + i);
    			}
    		}
    		if (tap >= aBegin && tap < aWords) {
    			// a tap on the right half goes to the next character
    			if (toTopLierFirst && !(tap - aBegin < aWords - tap)) {
    				return i + 1;
    			}
    			return i;
    		}
    		i++;
    		aBegin = aWords;
    	}
    	return length;
    }

}
