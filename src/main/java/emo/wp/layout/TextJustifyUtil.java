package emo.wp.layout;

import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeUtil;
import com.android.a.a.g;
import com.android.a.a.p;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontNameUtil;
import emo.editor.control.EditableObject;
import app.table.view.node.CellView;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.TextSegment;
import emo.table.view.TableCellView2;

public class TextJustifyUtil {
    public static void justify(LayoutContext context, ParagraphAttributes pTextAttrs, CharAttributes textAttrs, CompositeView parent, 
    		StyledView currentView, boolean isWrapNow, int textAlignment, Document2 doc, float maxWidth, TextRun run) {
        if (currentView == null) {
            return;
        }
        if (maxWidth <= 0) {
            return;
        }
        long lineEnd = parent.getEndOffset(doc);
        LayoutView startView = parent.getChildView(parent.getStartOffset(doc));
        if (startView == null) {
            return;
        }
        adjustRunSpacing(context, pTextAttrs, textAttrs, parent, currentView, isWrapNow, textAlignment, doc, maxWidth, lineEnd, startView, run);
    }
    
	public static void drawLineMark(com.android.a.a.p g, long start, long end, STWord word, LayoutView lineView, float currentMinX, float baseLineTop, float currentZoom) {
		if (lineView.getRoot() == null) {
			return;
		}
		LayoutView columnView = lineView.getParent();
		while (columnView != null && columnView.getType() != 3 && columnView.getType() != 29) {
			columnView = columnView.getParent();
		}
		if (columnView == null) {
			return;
		}
		byte direction = (byte) columnView.getDirection();
		if (direction != 0 && direction != 1) {
			LayoutView columnsView = columnView.getParent();
			if (columnsView != null && columnsView.getType() == 29) {
				if (!(lineView instanceof CompositeView)) {
					return;
				}
				CompositeView view = (CompositeView) lineView;
				float offsetY;
				if (view.getContentHeight() >= view.getHeight()) {
					offsetY = -1;
				} else {
					offsetY = -3;
				}
				float sx = lineView.getX();
				float sy = lineView.getY();
				com.android.a.a.g color = g.getColor();
				g.setColor(com.android.a.a.g.HIGHLIGHT);
				g.fillRect((int)((sx+currentMinX)*currentZoom), (int)((sy+baseLineTop+lineView.getHeight())*currentZoom+offsetY), (int) (lineView.getWidth()*currentZoom), 3);
				g.setColor(color);
			}
		}
	}
    
    private static void shrinkRun(Document2 doc, PhoneticRun phonetic, float newRealWidth) {
        float fixedWidth = phonetic.getPinyinWidthValue();
        if (fixedWidth > newRealWidth) {
        	phonetic.getPinyinAttrs().scale = newRealWidth / fixedWidth;
        	phonetic.measureText(doc);
        }
    }
    
	private static float measureRunWidth(
    		Document2 doc, StyledView view, CompositeView parent, 
    		boolean isMinimumMode, boolean ignoreScale, boolean ignoreStretch, boolean ignoreSpacing) {
		StyledView runView = view;
		if (view.getType() == 0) {
			runView = resolveEffectiveView(view, doc);
		}
		if (runView == null) {
			return 0.0f;
		}
		if (!isTextualView(runView)) {
			return 0;
		}
    	int segType = runView.getType();
        float stSpacingResult = 0f;
    	CharStyle attr = runView.getCharStyle();
    	float origScale = attr.scale;
    	float origSpacing = attr.charSpace;
    	byte origSubscript = attr.strikeMode; // choice: sub- and superscript are CharStyle.strikeMode (2 and 1)
    	byte origSuperscript = attr.strikeMode;
    	if (!ignoreScale) {
	    	if (attr.hidden) {
	    		return stSpacingResult;
	    	}
	    	attr.strikeMode = 0;
	    	attr.strikeMode = 0;
    	}
    	if (!ignoreStretch) {
        	attr.scale = 1;
    	}
    	if (!ignoreSpacing) {
        	attr.charSpace = 0;
    	}
		CompositeFont font = runView.getFont(); // choice: the run's composite font (StyledView.getFontMetrics hands back getFont as metrics)
    	long start = runView.getStartOffset(doc);
    	long end = runView.getEndOffset(doc);
    	boolean isSelect = runView.isSelected();
        if (segType == 13) {
        	PhoneticRun phonetic = (PhoneticRun) runView;
    		int fontStyle = phonetic.fontStyle;
    		int actualFontStyle = phonetic.fontStyle;
    		TextSegment textSeg = doc.getText(start, end-start);
    		stSpacingResult = font.measureChars(textSeg.getArray(), textSeg.getBeginIndex(), textSeg.getEndIndex()-textSeg.getBeginIndex(), attr, isSelect, actualFontStyle);
    		if (ignoreStretch && ignoreSpacing && isMinimumMode) {
    			float pinyinWidth = phonetic.getPinyinWidthValue();
    			if (pinyinWidth >= stSpacingResult) {
    				stSpacingResult = pinyinWidth;
    			}
    			stSpacingResult = Math.max(stSpacingResult, 1.0f);
    		}
        } else {
    		int fontStyle = ((TextRunView3)runView).styleBits; // choice: view type 0 is TextRunView3, whose styleBits are the flags its own text measuring passes
    		TextSegment textSeg = doc.getText(start, end-start);
    		float spaceWidth = font.normalFont.measureCharWithFlags(' ', attr, isSelect, fontStyle);
    		float asianWidth = font.asianFont.getSpaceBoundaryWidth(attr);
    		char[] buff = textSeg.getArray();
    		int index = textSeg.getBeginIndex();
    		int endindex = index+(textSeg.getEndIndex()-textSeg.getBeginIndex())-1;
    		char currentChar;
    		int charIndex;
        	if (runView == view && TableUtils2.isLineBreakChar(buff[endindex])) {
        		currentChar = buff[endindex-1];
        		charIndex = endindex-1;
			} else {
				currentChar = buff[endindex];
				charIndex = endindex;
			}
        	if (currentChar != ' ') {
        		stSpacingResult = font.measureUnicodeChar(currentChar, attr, isSelect, fontStyle);
        	} else {
        		char preChar,postChar;
    			preChar = (charIndex < 1)? '\0' : buff[charIndex-1];
    			postChar = (charIndex < endindex)? buff[charIndex+1] : '\0';
    			if (parent == null || !parent.isWordSpace(preChar, postChar, (int) (((runView.getStartOffset(doc) - parent.getStartOffset(doc)) + (endindex - 1)) + parent.getOffsetBase()), font.normalFont.familyName)) {
                    stSpacingResult += spaceWidth;
                } else {
                	stSpacingResult += asianWidth;
                }
        	}
        }
    	attr.strikeMode = origSubscript;
    	attr.strikeMode = origSuperscript;
    	attr.scale = origScale;
    	attr.charSpace = origSpacing;
		return stSpacingResult;
	}

    private static long computeSpanAdjust(
    		Document2 doc, LayoutView view, long maxOffset, float stcj2) {
    	STAttrStyleManager stAttribute = doc.getAttributeStyleManager();
    	int stspaceAdjust = 0;
    	int stspanAdjust = 0;
    	LayoutView segmentView = view;
    	mExtraWidth = 0;
        while (segmentView != null && segmentView.getStartOffset(doc) < maxOffset) {
        	Paragraph para = segmentView.getElement();
        	long start = segmentView.getStartOffset(doc);
        	long end = segmentView.getEndOffset(doc);
        	if (stAttribute.isUnitedChar(para)) {
        		long[] offsetInfo = findSplitOffset(doc, (StyledView) segmentView, start, end, para, stcj2);
        		if (offsetInfo == null || offsetInfo.length < 2) {
        			segmentView = segmentView.getNextView();
                    continue;
        		}
                long realSplitOffset = offsetInfo[0];
                long badRealSplitOffsetLength = offsetInfo[1];
                long realSplitEndOffset = badRealSplitOffsetLength + realSplitOffset;
                if (realSplitOffset == start) {
                    start = realSplitEndOffset;
                } else if (realSplitEndOffset == end) {
                    end = realSplitOffset;
                }
                long word1RealPack = measureViewWidthPacked(doc, segmentView, realSplitOffset, realSplitEndOffset-realSplitOffset);
                long word2RealPack = measureViewWidthPacked(doc, segmentView, start, end-start);
                if (word1RealPack > 0 && word2RealPack > 0) {
                	stspanAdjust += unpackHigh(word1RealPack) - unpackHigh(word2RealPack);
                	stspaceAdjust += unpackLow(word1RealPack) - unpackLow(word2RealPack);
                }
        	} else if (segmentView.getType() == 19 && stAttribute.getCircledCharStyle(para)>0) { // 带圆圈的
        		long badStartRealSplitOffsetLength = Math.min(end, doc.getAreaEndOffset(maxOffset)) - start;
        		TextSegment text = doc.getText(start, badStartRealSplitOffsetLength);
        		TextRunView2 specialText = (TextRunView2) segmentView;
        		int fontStyle = specialText.renderFlags;
        		CharStyle attrs = specialText.getCharAttrs();
        		float origcj2 = attrs.charSpace;
        		CompositeFont f = specialText.getFontMetrics();
        		FontFamilyGroup base = specialText.getBaseFont();
        		boolean isSelect = specialText.isSelected();
    			// 判断拉伸会不会变小
    			char[] circle = stAttribute.getCircle(para).toCharArray();
    			float origCircleWidth = f.measureChars(circle, 0, circle.length, 
    					attrs, true, fontStyle);
    			float origRealWidth = FontCache.getFontInfo(base).measureChars(
    					text.getArray(), text.getBeginIndex(), text.getEndIndex()-text.getBeginIndex(), 
    					attrs, isSelect, fontStyle);
    			attrs.charSpace = stcj2;
    			float newCircleWidth = f.measureChars(circle, 0, circle.length, 
    					attrs, true, fontStyle);
    			float newRealWidth = FontCache.getFontInfo(base).measureChars(
    					text.getArray(), text.getBeginIndex(), text.getEndIndex()-text.getBeginIndex(), 
    					attrs, isSelect, fontStyle);
    			if (origRealWidth > origCircleWidth && newRealWidth < newCircleWidth) {
    				long word2RealPack = measureViewWidthPacked(doc, segmentView, start, badStartRealSplitOffsetLength);
                	stspanAdjust -= unpackHigh(word2RealPack);
                	stspaceAdjust += (circle.length-unpackLow(word2RealPack));
                	attrs.charSpace = 0;
        			float tmp = f.measureChars(circle, 0, circle.length, 
        					attrs, true, fontStyle);
        			tmp -= FontCache.getFontInfo(base).measureChars(
        					text.getArray(), text.getBeginIndex(), text.getEndIndex()-text.getBeginIndex(), 
        					attrs, isSelect, fontStyle);
        			mExtraWidth += (tmp);
    			} else if (origRealWidth < origCircleWidth && newRealWidth > newCircleWidth) {
    				long word2RealPack = measureViewWidthPacked(doc, segmentView, start, badStartRealSplitOffsetLength);
                	stspanAdjust += unpackHigh(word2RealPack);
                	stspaceAdjust += (unpackLow(word2RealPack)-circle.length);
                	attrs.charSpace = 0;
        			float tmp = f.measureChars(circle, 0, circle.length, 
        					attrs, true, fontStyle);
        			tmp -= FontCache.getFontInfo(base).measureChars(
        					text.getArray(), text.getBeginIndex(), text.getEndIndex()-text.getBeginIndex(), 
        					attrs, isSelect, fontStyle);
        			mExtraWidth += (-tmp);
    			}
    			attrs.charSpace = origcj2;
        	}
        	segmentView = segmentView.getNextView();
        }
        if (stspaceAdjust <= 0 && stspanAdjust <= 0) {
    		return 0;
        }
        return pack(stspanAdjust, stspaceAdjust);
    }
    
    private static long measureViewWidthPacked(Document2 doc, LayoutView view, long offset, long realSplitOffsetLength) {
    	long packed = 0;
		TextSegment text = doc.getText(offset, realSplitOffsetLength);
		if (text == null || text.length() <= 0) {
			packed = 0;
		} else {
			if (view instanceof StyledView) {
	    		int segType = view.getType();
	    		int fontStyle = 0;
	        	if (segType == 0) {
	        		fontStyle = ((TextRunView3)view).styleBits;
	        	} else if (segType == 19) {
	        		fontStyle = ((TextRunView2)view).renderFlags;
	    		} else if (segType == 13) {
	    			fontStyle = ((PhoneticRun)view).fontStyle;
	    		}
				packed = countCharTypes(doc, text.getArray(), text.getBeginIndex(), text.getEndIndex()-text.getBeginIndex(), (StyledView) view, fontStyle, text.startOffset-text.begin);
			} else {
				packed = 0;
			}
		}
		return packed;
	}

    private static long countCharTypes(Document2 doc, char[] buf, int offset, int len, StyledView view, int fontStyle, long badSoft) {
    	if (buf == null || buf.length <= 0) {
    		return 0;
    	}
        int end = offset + len;
        if (end > buf.length) {
        	end = buf.length;
        }
        char ch;
        char nextCh;
        int stCharWidth = 0, stSpaceWidth = 0;
        while (offset < end) {
        	ch = buf[offset];
        	nextCh = (offset == end-1)? '\0' : buf[offset+1];
        	boolean flagged;
			if (view.getType() == 0) {
				flagged = isCharWidthFlag(ch, view.isSelected(), fontStyle);
			} else {
				flagged = hasSpacingFlag(ch, view.isSelected(), fontStyle);
			}
			if (flagged || ch == ' ' && isWordBoundary(doc, view, badSoft+offset, (offset<1)? '\0' : buf[offset-1], nextCh)) {
				stCharWidth++;
			} else {
				stSpaceWidth++;
			}
			offset++;
        }
        long r = stSpaceWidth & 0xFFFFFFFFL;
        r += ((long)stCharWidth)<<32;
        return r;
	}

	private static StyledView resolveEffectiveView(StyledView view, Document2 doc) {
        if (view.getType() != 0) {
        	return view;
        }
        long start = view.getStartOffset(doc);
        TextSegment text = doc.getText(start, view.getEndOffset(doc)-start);
        char[] buf = text.getArray();
        int buffSt = text.getBeginIndex();
        int realSplitOffsetLength = text.getEndIndex()-text.getBeginIndex();
        char aCh = buf[buffSt+realSplitOffsetLength-1];
        boolean is = TableUtils2.isLineBreakChar(aCh);
        if (!is) {
        	return view;
        }
        if (realSplitOffsetLength <= 1) {
        	return (StyledView)view.getPreView();
        }
        return view;
	}

    public static boolean isEditableInCell(CellView cView) {
        boolean inCell = false;
        if (cView != null) {
            STWord word = cView.getStrategy().getWord();
            if (word == null || cView == null) {
                return false;
            }
            EditorControl caret = word.getCaret();
            EditableObject[] selectedObjects = word.getMediator().getSelectedObjects();
            if (word.getTextObject() == null && selectedObjects != null) {
                if (selectedObjects[0].getDataObject() instanceof TextObject) {
                	return false;
                }
            }
			if(!word.isEditable()){
				return false;
			}
			RootView root = cView.getRoot();
			if (root != null && root.getType() == 18 && !(((FlowRootView) root).isSkipRotation())) {
				return false;
			}
            inCell = isOffsetInTable(cView, caret.getBias(), caret.getOffset());
        }
        return inCell;
    }
    
    public static boolean isOffsetInTable(CellView view, boolean backward, long offset) {
        if (view != null) {
            if (backward) {
                offset--;
            }
            TableCellView2 baseCell = (TableCellView2) view.getPrevCell();
            if (baseCell != null && !baseCell.isHidden() && baseCell.getCellInfo().containOffset(offset)) {
            	if (!baseCell.isFlag22()) {
            		return true;
                }
            	RowList inset = baseCell.getCellInset();
                int idx = inset.indexAt(offset, baseCell.getTableContext().getModelDocument()); // choice: RowList.indexAt takes the document; the twin nested-cell passage (TableCellView2.containPosition) passes getTableContext().getModelDocument()
                if (idx != -1) {
                    LayoutView rowView = inset.getRow(idx);
                    if (rowView != null && rowView.getType() != 4) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    private static boolean isCharWidthFlag(char ch, boolean b, int i) {
        return FontNameUtil.isSpacingChar(ch, b, i);
    }
    
	private static boolean isWordBoundary(Document2 doc, StyledView view, long offSet, char preChar, char postChar) {
		LayoutView line = view;
    	String langType = view.getFont().normalFont.familyName; // choice: getFont, which every run's getFontMetrics returns (TextRunView2, PageNumberView, StyledView's default)
    	while(line != null && line.getType() != 1){
			line = line.getParent();
		}
		CompositeView ce = line != null ? (CompositeView) line : null;
    	return ce != null ? ce.isWordSpace(preChar, postChar, (int) (offSet - ce.getStartOffset(doc) + ce.getOffsetBase()), langType) : false;
	}
    
	public static boolean intersectsAny(LinkedBounds bound, float x, float y, float w, float h) {
		while (bound != null) {
			if (TableUtils2.intersects(bound.x, bound.y, bound.width, bound.height, x, y, w, h)) {
				return true;
			}
			bound = bound.next;
		}
		return false;
	}

	// 返回 {是否按比例缩放, 调整参数, 剩余量, 是否压缩}
	private static float[] computeSpacingParams(
			Document2 doc, LayoutView view, long maxOffset,
			float stframe, float stframe2, int stAdjust, int stjdAdjust,
			float tocj, float currentStcj2, float currentStframe, float currentStframe2) {
		tocj = MeasureUtil.pixelsToRoundedUnit(tocj);
		stframe = MeasureUtil.pixelsToRoundedUnit(stframe);
		currentStframe2 = MeasureUtil.pixelsToRoundedUnit(currentStframe2);
		float lastCj2 = 0;
		float origstcj2;
		float isU;
		float shrinked;
		if (tocj <= stframe) {
			stframe2 = MeasureUtil.pixelsToRoundedUnit(stframe2);
			if (!(tocj <= stframe2)) {
				origstcj2 = 0;
				isU = 0;
				shrinked = 1;
			} else {
				origstcj2 = tocj / stframe2;
				if (origstcj2 < 0.15) {
					origstcj2 = 0.15f;
					tocj = stframe2 * 0.15f;
				}
				isU = 1;
				shrinked = 0;
			}
		} else {
			origstcj2 = 0;
			isU = 0;
			shrinked = 0;
		}
		if (isU != 1) {
			int spaceAdjust = stAdjust*2 + stjdAdjust;
			float stcj2;
			if (shrinked != 1) {
				stcj2 = (tocj-stframe)/spaceAdjust;
			} else {
				stcj2 = (tocj-stframe2-currentStframe2)/spaceAdjust; // 压缩调整
				stframe = stframe2;
			}
			synchronized(TextJustifyUtil.class) {
        		long r = computeSpanAdjust(doc, view, maxOffset, stcj2);
        		if (r != 0) {
	            	stframe += MeasureUtil.pixelsToRoundedUnit(getExtraWidth());
	            	int spanAdjust = (stAdjust+unpackHigh(r))*2;
        			spaceAdjust = stjdAdjust+unpackLow(r) + spanAdjust;
        			stcj2 = (tocj-stframe)/spaceAdjust;
        		}
			}
			float roundedCj2 = roundToTenth(stcj2);
			float roundedLast = roundToTenth(tocj-(stframe+spaceAdjust*roundedCj2));
			origstcj2 = MeasureUtil.toPixelsFloat(roundedCj2);
			lastCj2 = MeasureUtil.toPixelsFloat(roundedLast);
		}
		return new float[]{isU, origstcj2, lastCj2, shrinked};
	}
	
    private static float roundToTenth(float cj) {
    	cj = cj * 10;
    	int intPart = (int)cj;
    	double temp = cj - intPart;
    	if (temp <= 0.25) {
    		cj = intPart+0;
    	} else if (temp > 0.75) {
    		cj = intPart+1;
    	} else {
    		cj = intPart+.5f;
    	}
		return (cj) / 10f;
	}

	private static int[] countSpaceChars(Document2 doc, StyledView view, LayoutContext context, boolean selectAll, boolean isWrapNow) {
    	long start = view.getStartOffset(doc);
    	long end = view.getEndOffset(doc);
    	STAttrStyleManager stAttribute = doc.getAttributeStyleManager();
    	Paragraph view1 = view.getElement();
        Paragraph paragraph = doc.getParagraph(start);
        int segType = view.getType();
    	int fontStyle = 0;
    	if (segType == 0) {
    		fontStyle = ((TextRunView3)view).styleBits;
    	} else if (segType == 15) {
    		return null;
		} else if (segType == 19) {
    		if (stAttribute.getCircledCharStyle(view1)>0) {
    			TextRunView2 specialText = (TextRunView2) view;
        		CompositeFont f = view.getFont();
        		CharStyle attrs = view.getCharStyle();
        		boolean isSelect = view.isSelected();
    			char[] circle = stAttribute.getCircle(view1).toCharArray();
    			float origCircleWidth = f.measureChars(circle, 0, circle.length, 
    					attrs, true, fontStyle);
        		TextSegment text = doc.getText(start, end-start);
    			float origRealWidth = FontCache.getFontInfo(specialText.getBaseFont()).measureChars(
    					text.getArray(), text.getBeginIndex(), text.getEndIndex()-text.getBeginIndex(), 
    					attrs, isSelect, fontStyle);
    			if (origCircleWidth > origRealWidth) {
    				return new int[]{0, circle.length};
    			}
    		} else {
        		long[] offsetInfo = findSplitOffsetCircled(doc, view, start, end, context, view1, paragraph);
        		if (offsetInfo != null && offsetInfo.length >= 2) {
                    start = offsetInfo[0];
                    end = start + offsetInfo[1];
        		}
        	}
    	}
        TextSegment text = doc.getText(start, end-start);
        long packed = countCharTypes(doc, text.getArray(), text.getBeginIndex(), text.getEndIndex()-text.getBeginIndex(), view, fontStyle, text.startOffset-text.begin);
        int stjdAdjust, stAdjust = 0;
        boolean insertFlag;
        if (segType == 0 && selectAll && endsWithSpecialChar(view, doc)) {
        	// 考虑末尾为回车符 的情况
        	stjdAdjust = -1;
        	insertFlag = true;
        } else {
        	stjdAdjust = 0;
        	insertFlag = false;
        }
        if (packed != 0) {
            stAdjust += unpackHigh(packed);
            stjdAdjust += unpackLow(packed);
        }
        if (stAdjust+stjdAdjust >= 1 && selectAll && !isWrapNow) {
        	long lastOffset = (insertFlag ? end-1 : end) - 1;
        	TextSegment text1 = doc.getText(lastOffset, 1);
        	if (text1 != null && !needsSpacingAdjust(view, doc.getLeaf(lastOffset), stAttribute)) {
        		char aCh = text1.first();
        		boolean flagged;
        		if (view.getType() == 0) {
        			flagged = isCharWidthFlag(aCh, view.isSelected(), fontStyle);
        		} else {
        			flagged = hasSpacingFlag(aCh, view.isSelected(), fontStyle);
        		}
        		if (!flagged) {
        			if (aCh == ' ') {
        				char[] buf = text.getArray();
        				int bufftop = text.getBeginIndex()+(text.getEndIndex()-text.getBeginIndex())-1;
        				int topTmp;
        				if (insertFlag) {
        					topTmp = bufftop-1;
        				} else {
        					topTmp = bufftop;
        				}
        				int prevIndex = topTmp-1;
        				char prevCh = prevIndex<0? '\0' : buf[prevIndex];
        				char postCh;
        				if (topTmp<bufftop) {
        					postCh = buf[topTmp+1];
        				} else {
        					postCh = '\0';
        				}
        				if (isWordBoundary(doc, view, text.startOffset-text.begin+topTmp, prevCh, postCh)) {
        					--stAdjust;
        				} else {
        					--stjdAdjust;
        				}
        			} else {
        				--stjdAdjust;
        			}
        		} else {
        			--stAdjust;
        		}
        	}
        }
        if (stjdAdjust <= 0 && stAdjust <= 0) {
        	return null;
        }
        return new int[]{stAdjust, stjdAdjust};
	}
	
    private static long[] findSplitOffset(Document2 doc, StyledView view, long start, long end, Paragraph para, float stcj2) {
    	int realSplitOffsetLength = (int) (end-start);
    	TextSegment text = doc.getText(start, realSplitOffsetLength);
    	int stSplitAbove = (int) doc.getAttributeStyleManager().getUnitedCharAboveLength(para);
    	if (stSplitAbove < 0) {
    		if (realSplitOffsetLength <= 2) {
            	stSplitAbove = 1;
            } else if (realSplitOffsetLength > 2) {
            	stSplitAbove = 2;
            }
    	}
    	int stSplitBelow = realSplitOffsetLength - stSplitAbove;
        CompositeFont font = view.getFont();
        CharStyle pinyinAttrs = view.getCharStyle();
		boolean isSelect = view.isSelected();
		int fontStyle = 0;
		if (view instanceof TextRunView2) {
			fontStyle = ((TextRunView2)view).renderFlags;
		}
        float origRealWidth1 = font.measureChars(text.getArray(), text.getBeginIndex(), stSplitAbove, pinyinAttrs, isSelect, fontStyle);
        float stTotalWidth2 = 0;
        if (stSplitBelow>0) {
        	stTotalWidth2 = font.measureChars(text.getArray(), text.getBeginIndex()+stSplitAbove, stSplitBelow, pinyinAttrs, isSelect, fontStyle);
        }
        float newRealWidth1 = pinyinAttrs.charSpace;
        pinyinAttrs.charSpace = stcj2;
        float origRealWidth2 = font.measureChars(text.getArray(), text.getBeginIndex(), stSplitAbove, pinyinAttrs, isSelect, fontStyle);
        float newRealWidth2 = 0;
        if (stSplitBelow>0) {
        	newRealWidth2 = font.measureChars(text.getArray(), text.getBeginIndex()+stSplitAbove, stSplitBelow, pinyinAttrs, isSelect, fontStyle);
        }
        pinyinAttrs.charSpace = newRealWidth1;
	    // 拉伸前后上下两部分的大小关系不变则不处理
		if (origRealWidth1 >= stTotalWidth2 && origRealWidth2 >= newRealWidth2 || origRealWidth1 < stTotalWidth2 && origRealWidth2 < newRealWidth2)
			return null;
		int realSplitOffset = -1;
		if (origRealWidth2 >= newRealWidth2 && origRealWidth2 > 0) {
			realSplitOffset = text.getBeginIndex();
			realSplitOffsetLength = stSplitAbove;
		} else if (newRealWidth2>0) {
			realSplitOffset = text.getBeginIndex()+stSplitAbove;
			realSplitOffsetLength = stSplitBelow;
		}
		if (realSplitOffset == -1) {
			return null;
		} else {
			return new long[]{
				text.startOffset + realSplitOffset-text.begin,  // 文本偏移量
				realSplitOffsetLength
			};
		}
	}
    
    private static long[] findSplitOffsetCircled(Document2 doc, StyledView view, long start, long end, 
    		LayoutContext context, Paragraph para, AttributeSet2 attrs) {
    	int realSplitOffsetLength = (int) (end-start);
    	TextSegment text = doc.getText(start, realSplitOffsetLength);
    	STAttrStyleManager stAttribute = doc.getAttributeStyleManager();
    	CompositeFont font = view.getFont();
    	CharStyle attrs1 = view.getCharStyle();
    	boolean isSelect = view.isSelected();
    	int fontStyle = 0;
    	if (view instanceof TextRunView2) {
    		fontStyle = ((TextRunView2)view).renderFlags;
    	}
    	boolean isU = stAttribute.isUnitedChar(para);
    	if (stAttribute.getCircledCharStyle(para)>0) {
    		return null;
    	} else if (isU) {
        	int stSplitAbove = (int) stAttribute.getUnitedCharAboveLength(para);
            if (stSplitAbove < 0) {
        		if (realSplitOffsetLength <= 2) {
                	stSplitAbove = 1;
                } else if (realSplitOffsetLength > 2) {
                	stSplitAbove = 2;
                }
        	}
        	int stSplitBelow = realSplitOffsetLength - stSplitAbove;
    		float stTotalWidth1 = font.measureChars(text.getArray(), text.getBeginIndex(), stSplitAbove, attrs1, isSelect, fontStyle);
    		float stTotalWidth2 = 0;
    		if (stSplitBelow > 0)
    			stTotalWidth2 = font.measureChars(text.getArray(), text.getBeginIndex()+stSplitAbove, stSplitBelow, attrs1, isSelect, fontStyle);
    		int realSplitOffset = -1;
    		if (stTotalWidth1 >= stTotalWidth2 && stTotalWidth1 > 0) {
    			realSplitOffset = text.getBeginIndex();
    			realSplitOffsetLength = stSplitAbove;
    		} else if (stTotalWidth2>0) {
    			realSplitOffset = text.getBeginIndex()+stSplitAbove;
    			realSplitOffsetLength = stSplitBelow;
    		}
    		if (realSplitOffset == -1) {
    			return null;
    		} else {
    			return new long[]{
    				text.startOffset + realSplitOffset-text.begin,  // 文本偏移量
    				realSplitOffsetLength
    			};
    		}
    	}
    	
    	return null;
    }

    private static float measureRunWidth2(
    		Document2 doc, StyledView view, CompositeView parent, 
    		boolean isMinimumMode, boolean ignoreScale, boolean ignoreStretch, boolean ignoreSpacing) {
        float stSpacingResult = 0f;
    	CharStyle attr = view.getCharStyle();
    	float origScale = attr.scale;
    	float origSpacing = attr.charSpace;
    	byte origSubscript = attr.strikeMode;
    	byte origSuperscript = attr.strikeMode;
		CompositeFont font = view.getFont();
    	long start = view.getStartOffset(doc);
    	long end = view.getEndOffset(doc);
    	boolean isSelect = view.isSelected();
    	if (!ignoreScale) {
	    	if (attr.hidden) {
	    		return stSpacingResult;
	    	}
	    	attr.strikeMode = 0;
	    	attr.strikeMode = 0;
    	}
    	if (!ignoreStretch) {
        	attr.scale = 1;
    	}
    	if (!ignoreSpacing) {
        	attr.charSpace = 0;
    	}
    	int segType = view.getType();
        if (segType == 0) {
    		int fontStyle = ((TextRunView3)view).styleBits;
    		TextSegment textSeg = doc.getText(start, end-start);
    		float spaceWidth = font.normalFont.measureCharWithFlags(' ', attr, isSelect, fontStyle);
    		float asianWidth = font.asianFont.getSpaceBoundaryWidth(attr);
    		char[] buff = textSeg.getArray();
    		int index = textSeg.getBeginIndex();
    		int endindex = index+(textSeg.getEndIndex()-textSeg.getBeginIndex())-1;
    		char currentChar, nextChar;
    		int currentOffset = 0;
    		for (; index <= endindex; index++, currentOffset++) {
    			currentChar = buff[index];
                boolean isLast = index == endindex;
            	nextChar = isLast ? '\u0000' : buff[index + 1];
                if (currentChar == ' ') {
        			char prevChar = index == 0 ? '\0' : buff[index - 1];
                    if (parent == null || !parent.isWordSpace(prevChar, nextChar, (int) (((view.getStartOffset(doc) - parent.getStartOffset(doc)) + currentOffset) + parent.getOffsetBase()), font.normalFont.familyName)) {
                        stSpacingResult += spaceWidth;
                    } else {
                    	stSpacingResult += asianWidth;
                    }
                } else if (TableUtils2.isLineBreakChar(currentChar) && isLast && view == parent.getLastChild()) { // 回车符
                	currentOffset--;
                } else {
                	stSpacingResult += font.measureUnicodeChar(currentChar, attr, isSelect, fontStyle);
                }
            }
    	} else if (segType == 19) {
    		TextRunView2 specialText = (TextRunView2) view;
    		int fontStyle = specialText.renderFlags;
    		stSpacingResult = measureSpecialCharWidth(doc, start, end, view.getElement(), font, attr, isSelect, fontStyle, 
    				specialText.getBaseFont());
        } else if (segType == 13) {
        	PhoneticRun phonetic = (PhoneticRun) view;
    		int actualFontStyle = phonetic.fontStyle;
    		TextSegment textSeg = doc.getText(start, end-start);
    		stSpacingResult = font.measureChars(textSeg.getArray(), textSeg.getBeginIndex(), textSeg.getEndIndex()-textSeg.getBeginIndex(), attr, isSelect, actualFontStyle);
    		if (ignoreStretch && ignoreSpacing && isMinimumMode) {
    			float pinyinWidth = phonetic.getPinyinWidthValue();
    			if (pinyinWidth >= stSpacingResult) {
    				stSpacingResult = pinyinWidth;
    			}
    			stSpacingResult = Math.max(stSpacingResult, 1.0f);
    		}
        } else {
    		stSpacingResult = 0;
        }
    	attr.strikeMode = origSubscript;
    	attr.strikeMode = origSuperscript;
    	attr.scale = origScale;
    	attr.charSpace = origSpacing;
		return stSpacingResult;
	}
    
    private static void adjustRunSpacing(LayoutContext context, ParagraphAttributes pTextAttrs, CharAttributes textAttrs, CompositeView parent, 
    		StyledView currentView, boolean isWrapNow, int textAlignment, Document2 doc, float maxWidth, long lineEnd, LayoutView startView, TextRun run) {
        float fullWidth = measureRunWidth(doc, currentView, parent, true, true, true, true);
        float normalWidth = measureRunWidth(doc, currentView, parent, true, false, true, false);
        float maxRealWidth = measureRunWidth(doc, currentView, parent, false, false, false, false);
        StyledView trailingView = resolveEffectiveView(currentView, doc);
        boolean skipSegment = isSegmentView(startView);
        LayoutView segmentView;
        if (skipSegment) {
            segmentView = startView.getNextView();
        } else {
            segmentView = startView;
        }
        boolean startCounting = false;
        float lineVisualLength = 0f;
        int combineCount = 0;
        float maxRealTotal = 0f;
        float normalWidthTotal = 0f;
        int maxRealWidthTotal = 0;
        int lineRealWidthTotal = 0;
        float width = 0f;
        while (segmentView != null && segmentView.getStartOffset(doc) < lineEnd) {
            if (!startCounting) {
                boolean isLastView = false;
                StyledView wordView = (StyledView) segmentView;
                float spacingWidth = (textAlignment == 2 ? segmentView.getWidth() : segmentView.getHeight());
                lineVisualLength += spacingWidth;
                width += measureRunWidth2(doc, wordView, parent, true, true, true, true);
                maxRealTotal += measureRunWidth2(doc, wordView, parent, true, false, true, false);
                normalWidthTotal += measureRunWidth2(doc, wordView, parent, true, false, false, false);
                if (segmentView == trailingView) {
                    isLastView = true;
                }
                startCounting = isLastView;
                int[] specialChar = countSpaceChars(doc, wordView, context, startCounting, isWrapNow);
                if (specialChar != null && specialChar.length >= 2) {
                    maxRealWidthTotal += specialChar[0];
                    lineRealWidthTotal += specialChar[1];
                }
            }
            combineCount += 1;
            segmentView = segmentView.getNextView();
        }
        if (combineCount <= 0) {
            return;
        } else if (maxRealWidthTotal + lineRealWidthTotal <= 0) {
            return;
        }
        float availableWidth = maxWidth - (lineVisualLength - width);
        float[] newSpacingParams = computeSpacingParams(doc, startView, lineEnd,
        		maxRealTotal, normalWidthTotal, maxRealWidthTotal, lineRealWidthTotal, 
        		availableWidth, fullWidth, normalWidth, maxRealWidth);
        boolean isU = (newSpacingParams[0] == 1.0f);
        boolean shrinked = (newSpacingParams[3] == 1.0f);
        float firstValue = newSpacingParams[1];
    	STAttrStyleManager attrManager = doc.getAttributeStyleManager();
    	float[] fixedWholeWidths = new float[combineCount];
    	startCounting = false;
    	combineCount = 0;
    	segmentView = startView;
        while (segmentView != null && segmentView.getStartOffset(doc) < lineEnd) {
    		StyledView wordView = (StyledView) segmentView;
        	if (trailingView == wordView) {
        		startCounting = true;
        	}
            if (startCounting) {
            	StyledView view = wordView;
            	syncPreviousStyle(view);
            }
    		fixedWholeWidths[combineCount++] = measureRunWidth2(doc, wordView, parent, true, true, true, true);
    		segmentView = segmentView.getNextView();
    	}
        float nowView;
        if (textAlignment == 2){
        	nowView = startView.getX();
        	if (skipSegment) {
            	nowView += startView.getWidth();
            	segmentView = startView.getNextView();
            } else {
            	segmentView = startView;
            }
        } else{
        	nowView = startView.getY();
        	if (skipSegment) {
            	nowView += startView.getHeight();
            	segmentView = startView.getNextView();
            } else {
            	segmentView = startView;
            }
        }
        
        int ndx = 0;
        startCounting = false;
        while (segmentView != null && segmentView.getStartOffset(doc) < lineEnd) {
    		StyledView wordView = (StyledView) segmentView;
    		Paragraph para = segmentView.getElement();
    		CharStyle atts = wordView.getCharStyle();
    		float oldWhole = fixedWholeWidths[ndx++];
        	if (trailingView == wordView) {
        		startCounting = true;
        	}
        	atts.keepTogether = false; // choice: the first commit names this flag autoSpacing, as ViewUtil.23 names its kerning test (getKerning)
			if (!isU || firstValue == 0) {
    			atts.charSpace = firstValue;
    			if (shrinked) {
            		atts.scale = 1;
        		}
        	} else {
        		atts.scale = firstValue;
        		if (!attrManager.isUnitedChar(para)) {
	        		atts.charSpace = 0;
	        	}
        	}
			if (startCounting && isTextualView(wordView)) {
        		atts.charSpace = 0;
			}
			float newRealWidth = measureRunWidth2(doc, wordView, parent, true, false, true, true);
			int segType = wordView.getType();
			if (segType == 13) {
				PhoneticRun phonetic = (PhoneticRun) wordView;
				shrinkRun(doc, phonetic, newRealWidth);
			} else if (segType == 19) {
				TextRunView2 specialText = (TextRunView2) wordView;
				specialText.updateCircleSize(doc);
			}
    		float delta;
			if (textAlignment == 1 || textAlignment == 0) {
				delta = (wordView.getHeight() + newRealWidth - oldWhole);
				wordView.setY(nowView);
				wordView.setHeight(delta);
			} else {
				delta = (wordView.getWidth() + newRealWidth - oldWhole);
				wordView.setX(nowView);
				wordView.setWidth(delta);
			}
        	nowView += delta;
        	segmentView = segmentView.getNextView();
        }
    }
    
    private static void syncPreviousStyle(StyledView view) {
		if (view.getType() == 0) {
    		StyledView previousSegment = (StyledView) view.getPreView();
    		if (previousSegment != null && previousSegment.getCharStyle() == view.getCharStyle()) {
    			CharStyle charStyle;
    			charStyle = previousSegment.getCharStyle();
        		if (charStyle != null) {
        			charStyle = (CharStyle) charStyle.clone();
	            	((BlockView)view).applyCharStyle(view.getSegmentInfo(), charStyle, view.getFontMetrics());
	            }
        	}
    	}
	}

	private static float measureSpecialCharWidth(Document2 doc, long start, long end, Paragraph p, CompositeFont font, CharStyle attr, 
    		boolean isSelect, int fontStyle, FontFamilyGroup base) {
		long length = Math.min(end, doc.getAreaEndOffset(end)) - start;
		TextSegment text = doc.getText(start, length);
		STAttrStyleManager stAttribute = doc.getAttributeStyleManager();
    	boolean isU = stAttribute.isUnitedChar(p);
		float stTotalWidth;
		if (stAttribute.getCircledCharStyle(p)>0) {
    			char[] circle = stAttribute.getCircle(p).toCharArray();
    			float circleWidth = font.measureChars(circle, 0, circle.length, 
    					attr, true, fontStyle);
    			stTotalWidth = Math.max(FontCache.getFontInfo(base).measureChars(
    							text.getArray(), text.getBeginIndex(), text.getEndIndex()-text.getBeginIndex(), 
    							attr, isSelect, fontStyle), circleWidth);
		} else if (isU) {
            CompositeFont cFont = FontCache.getFontInfo(base);
        	int stSplitAbove = (int) stAttribute.getUnitedCharAboveLength(p);
            if (stSplitAbove < 0) {
        		if (length <= 2) {
                	stSplitAbove = 1;
                } else if (length > 2) {
                	stSplitAbove = 2;
                }
        	}
            float pinyinWidth = cFont.measureChars(text.getArray(), text.getBeginIndex(), stSplitAbove, attr, isSelect, fontStyle);
            float stTotalWidth2;
            if (length > stSplitAbove) {
            	int belowStart = stSplitAbove + text.getBeginIndex();
            	stTotalWidth2 = cFont.measureChars(text.getArray(), belowStart, text.getEndIndex()-belowStart, attr, isSelect, fontStyle);
            } else {
            	stTotalWidth2 = cFont.measureUnicodeChar('\u3000', attr, isSelect, fontStyle);
            }
            stTotalWidth = Math.max(pinyinWidth, stTotalWidth2);
        } else {
        	stTotalWidth = 0;
        }
		return stTotalWidth;
	}
    
    private static float getExtraWidth() {
		return mExtraWidth;
	}

    private static float mExtraWidth = 0;
    
	private static boolean isTextualView(StyledView view1) {
		return view1.getType() == 0 || view1.getType() == 13;
	}


    private static boolean needsSpacingAdjust(StyledView view1, Paragraph para, STAttrStyleManager stAttribute) {
    	if (view1 != null) {
    		return view1.getType() == 19 || (para != null && stAttribute.isField(para))
				|| stAttribute.isField(view1.getElement());
    	} else if (para != null) {
    		return stAttribute.isUnitedChar(para) || stAttribute.isField(para) || stAttribute.getCircledCharStyle(para)>0;
    	}
		return false;
	}
    
    private static boolean isSegmentView(LayoutView view1) {
		return view1.getType() == 9;
	}

	public static boolean isShapeInText(STAttrStyleManager stAttribute, Paragraph para, Document2 doc) {
		int shapeId = stAttribute.getAutoshape(para.getAttributes());
		if (shapeId >= 0) {
			return WPShapeUtil.isObjectInText(doc, shapeId);
		} else {
			return false;
		}
	}

	// 高32位与低32位分别存放两个计数
	private static int unpackHigh(long packed) {
		return (int) (packed >> 32);
	}

	private static int unpackLow(long packed) {
		return (int) (packed << 32 >> 32);
	}

	private static long pack(int high, int low) {
		return low & 0xFFFFFFFFL | ((long) high) << 32;
	}

	private static boolean hasSpacingFlag(char ch, boolean b, int i) {
		int flags = FontNameUtil.getCharFontType(ch, b, i) & 0xf0000000; // choice: the font class in the high four bits (CompositeFont.measureUnicodeChar masks it alike); classes 2 and 6 are the fixed-width digits and ideographs
		return flags == 0x60000000 || flags == 0x20000000;
	}

	private static boolean endsWithSpecialChar(StyledView view, Document2 doc) {
		if (view.getType() == 13) {
			return false;
		}
		if (view.getType() != 0) {
			return false;
		}
		TextSegment text = doc.getText(view.getStartOffset(doc), view.getEndOffset(doc) - view.getStartOffset(doc));
		int last = text.getBeginIndex() + (text.getEndIndex() - text.getBeginIndex()) - 1;
		return TableUtils2.isLineBreakChar(text.getArray()[last]);
	}
}
