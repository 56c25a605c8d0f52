package emo.wp.layout;

import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.i.i.layout.FoldableView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.api.text.view.View;
import emo.editor.control.EditableObject;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.NFontUtil;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LineView;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.table.TableHelper;
import emo.wp.model.WpTextUtils;

public final class ViewUtil {

    public static final float defaultSpacing = MeasureUtil.pixelsPerPoint;

    public static final char[] tatweelChars = new char[] {0x640};

    private static float drawRunBackward(char[] chars, int len,
        float baseline, float adjustY, FontGraphics fe,
        CompositeFont font, TextLayoutEngine layout, int offset, int zoomLevel, byte dir, boolean italicLatin,
        int fontSizeMeasureKind, int language, float deltaY) {	

		CharStyle charStyle = fe.getFontAttr();

		float sapceWidth = font.getAdvance(charStyle);
		float asianSpaceWidth = font.asianFont.getSpaceWidth(charStyle);
		float descent = font.getDescent(charStyle);

		int clipBottom = (int) (fe.getClipBounds().bottom / deltaY);

		float cjkFontSize = font.getAdvance(charStyle);

		boolean fl = false;
		boolean fr = false;

		if (layout != null) {
			fl = layout.getMode() == 3;
			fr = layout.getMode() == 4;
		}

		int offsetCount = 0;				// 待输出的连续空格数
		float spaceStart = 0.0f;			// 连续空格开始的位置
		float interval = 0;
		float backwardMeasureAdjustY = 0;

		for (int i = 0; i < len; i++) {
			if (adjustY < clipBottom) {		 //如果超过clipBottom则直接退出循环
				break;
			}

			char c = chars[i];			
			boolean last = i == len - 1;
			char u = last ? 0 : chars[i + 1];
			int sub = offset + i;

			if (fontSizeMeasureKind == 2 && Character.isDigit(c)) {
				fe.setCharDirection((byte)(dir&0x0f));

				float as = 0;
				if (fr) {
					as = layout.getExtraSpace(sub);
				}

				if (layout != null && charStyle.autoSpacing) {
					interval = layout.getAutoSpacing(sub, c, u, charStyle, font.normalFont, last);
				}

				if (language != 512) {
					NFontUtil.convertDigits(chars, i, 1, fontSizeMeasureKind);
					c = chars[i];
				}

				float nextY = adjustY - (cjkFontSize + as + interval);
				if (NFontUtil.isNormalFontChar(c)) {
					backwardMeasureAdjustY = font.normalFont.getCharWidth(c, charStyle, italicLatin, language);
				} else {
					backwardMeasureAdjustY = font.getCharWidth(c, charStyle, italicLatin, language);
				}

				if (NFontUtil.isAsianFontChar(c)) {
					fe.drawCharsInAsianFont(chars, i, 1, baseline - cjkFontSize / 3.0f - backwardMeasureAdjustY / 3.0f,
							adjustY, backwardMeasureAdjustY, as, (short) 2, language, deltaY);
				} else if (NFontUtil.isNormalFontChar(c) ) {
					fe.drawCharsInNormalFont(chars, i, 1, baseline - cjkFontSize / 3.0f - backwardMeasureAdjustY / 3.0f,
							adjustY, backwardMeasureAdjustY, as, (short) 2, language, deltaY);
				} else {
					fe.drawCharsInNormalFont(chars, i, 1, baseline - cjkFontSize / 3.0f - backwardMeasureAdjustY / 3.0f,
							(int)adjustY, backwardMeasureAdjustY, as, (short) 2, language, deltaY);
				}

				fe.setCharDirection((byte)0);
				adjustY = nextY;
				continue;
			}

			if (!NFontUtil.isAsianChar(c, italicLatin, language)) {
				if (c == ' ') {
					float begin = 0;
					if(fl || fr){
						begin = layout.getExtraSpace(sub);
					}						
					offsetCount++;
					if(offsetCount == 1){
						spaceStart = adjustY;
					}
					if(last || chars[i+1]!=' '){
						fe.drawSpace(baseline - descent, adjustY, offsetCount, true, zoomLevel, spaceStart - adjustY, 0, (short) 2, deltaY);
						offsetCount = 0;
					}
					char prev = i == 0 ? 0 : chars[i - 1];
					if (layout != null && layout.useAsianSpaceWidth(prev, u, sub, font.normalFont.spaceKind)) {
						adjustY = adjustY - (asianSpaceWidth + begin);
					} else {
						adjustY = adjustY - (sapceWidth + begin);
					}
					continue;
				} else if(NFontUtil.isSpaceLike(c)){
					float begin = 0;
					if(fl || fr){
						begin = layout.getExtraSpace(sub);
					}						
					offsetCount++;
					if(offsetCount == 1){
						spaceStart = adjustY;
					}
					if(last || !NFontUtil.isSpaceLike(chars[i+1])){
						fe.drawSpace(baseline - descent, adjustY, offsetCount, true, zoomLevel, spaceStart - adjustY, 1, (short) 2, deltaY);
						offsetCount = 0;
					}
					adjustY = adjustY - (sapceWidth+begin);
					continue;
				} else if (c == '\t') {
					fe.drawTab(adjustY,adjustY,adjustY-adjustY,(short)3,0,deltaY);
					adjustY = adjustY - sapceWidth;
					continue;
				} else if (c == '\n' || c == '\r') {
					fe.drawSpecialReturn((int)baseline,(int)adjustY,(short)3,deltaY);
					adjustY = adjustY - 8.0f;
					continue;
				} else if(c == '\u000B'){
					fe.drawSpecialTextBreak(baseline,adjustY,(short)3,deltaY);
					adjustY = adjustY - 8.0f;
					continue;
				} else if (c == '\f') {
					if (layout != null){
						layout.drawBreakMark(null, fe, baseline, adjustY, sub,
								(byte) 2,
								(short) 3, dir, deltaY);
					}
				} else if (c == '\u000E') {
					if (layout != null){
						layout.drawBreakMark(null, fe, baseline, adjustY, sub,
								(byte) 1,
								(short) 3, dir, deltaY);
					}
				} else if (c == '\u000F') {
					if (layout != null) {
						layout.drawBreakMark(null, fe, baseline, adjustY, sub,
								(byte) 0,
								(short) 3, dir, deltaY);
						
						if ( u == '\n' || u == '\r' ||
								u == '\f' ) {
							adjustY -= 190;
						}
					}
				} else if (c != '\u0010' && c != '\uFFFF') {
					if(NFontUtil.isUnicodeControl(c)){
						fe.drawUnicodeCtrlChar(c,baseline,adjustY,false,true,deltaY);
						continue;
					}

					fe.setCharDirection((byte)(dir&0x0f)); 
					if (NFontUtil.isArabic(c)) {
						int arabic = 0;
						if (layout != null) {
							arabic = layout.getArabicInfo(sub);
						}

						if (arabic != 0) {
							// 高8位为延长线数量，次8位为延长线位置
							int espCount = (arabic & 0xffffff00) >> 24;
							int rotateFlag = (arabic & 0x00ff0000) >> 16;

							if (rotateFlag == 2) {
								for (int x = 0; x < espCount; x++) {
									char tatweel = tatweelChars[0];
									float width = font.getArabicCharWidth(tatweel, charStyle, italicLatin, language);
									fe.drawCharsInArabFont(tatweelChars, 0, 1,
											(int) (baseline - cjkFontSize / 2.0f - width / 3),
											(int)adjustY-(int)(adjustY-adjustY),
											width,
											(short) 2, language, deltaY);

									adjustY -= cjkFontSize;
								}
							}

							backwardMeasureAdjustY = font.getArabicCharWidth(c, charStyle, italicLatin, language);

							float currentX = baseline - cjkFontSize / 2.0f;

							fe.drawCharsInArabFont(chars, i, 1, (int) (currentX - backwardMeasureAdjustY / 3.0f),
									(int)adjustY-(int)(adjustY-adjustY), backwardMeasureAdjustY, (short) 2, language, deltaY);
							adjustY -= font.getAdvance(charStyle);

							if (rotateFlag == 1) {
								for (int k = 0; k < espCount; k++) {
									backwardMeasureAdjustY = font.getArabicCharWidth(tatweelChars[0], charStyle, italicLatin, language);
									fe.drawCharsInArabFont(tatweelChars, 0, 1,
											(int) (currentX - backwardMeasureAdjustY / 3.0f),
											(int)adjustY-(int)(adjustY-adjustY), backwardMeasureAdjustY,
											(short) 2, language, deltaY);
									adjustY -= cjkFontSize;
								}
							}
						} else {
							if(!NFontUtil.skipsWidthMeasure(c)){
								backwardMeasureAdjustY = font.getArabicCharWidth(c, charStyle, italicLatin, language);
							}

							fe.drawCharsInArabFont(chars, i, 1, (int) (baseline - cjkFontSize / 2.0f - backwardMeasureAdjustY / 3),
									(int)adjustY-(int)(adjustY-adjustY), backwardMeasureAdjustY, (short) 2, language, deltaY);
							adjustY -= cjkFontSize;
						}
					} else if (NFontUtil.isArabFontChar(c)) {
						float space = 0;
						if ( fr ) {
							space = layout.getExtraSpace(sub);
						}

						if (layout != null && charStyle.autoSpacing) {
							interval = layout.getAutoSpacing(sub, c, u, charStyle, font.normalFont, last);
						}

						float advance = cjkFontSize + space + interval;
						backwardMeasureAdjustY = font.getArabicCharWidth(c, charStyle, italicLatin, language);
						fe.drawCharsInArabFont(chars, i, 1, (int) (baseline - advance / 2.0f - backwardMeasureAdjustY / 3),
								(int)adjustY-(int)(adjustY-adjustY), backwardMeasureAdjustY, (short) 2, language, deltaY);

						adjustY -= advance;
					} else {
						float space = 0;
						if ( fr ) {
							space = layout.getExtraSpace(sub);
						}

						if (layout != null && charStyle.autoSpacing) {
							interval = layout.getAutoSpacing(sub, c, u, charStyle, font.normalFont, last);
						}

						float advance = cjkFontSize + space + interval;

						if ((language & 0x10) != 0){
							backwardMeasureAdjustY = font.getNormalCharWidth(c, charStyle, italicLatin);
						} else {
							backwardMeasureAdjustY = font.getNormalCharWidth(c, charStyle, italicLatin, language);
						}
						fe.drawCharsInNormalFont(chars, i, 1, (int) (baseline - advance / 2.0f - backwardMeasureAdjustY / 3),
								(int)adjustY-(int)(adjustY-adjustY),
								backwardMeasureAdjustY, space, (short) 2, language, deltaY);
						adjustY -= advance;
					}
					fe.setCharDirection((byte)(0));
				}
				continue;
			}

			if ( NFontUtil.isUprightChar(c) ){
				fe.setCharDirection((byte) 16);
			} else {
				fe.setCharDirection((byte)(dir >> 4));
			}

			float space = 0;
			if (fl || fr) {
				space = layout.getExtraSpace(sub);
			}
			float x_end_pos = adjustY - (cjkFontSize + space );

			if ( c != 12288 && c != 8195) {
				backwardMeasureAdjustY = font.asianFont.getCharWidth(c, charStyle, italicLatin, language);
				if ( NFontUtil.isUprightChar(c) || (dir >> 4) == 3 ) {
					fe.drawCharsInAsianFont(chars, i, 1, baseline, adjustY, backwardMeasureAdjustY, 0, (short) 2, language, deltaY);
				} else {
					fe.drawCharsInAsianFont(chars, i, 1, baseline - descent, adjustY + descent, backwardMeasureAdjustY, 0, (short) 2, language, deltaY);
				}
			} else {
				fe.drawFullwidthSpace(baseline,adjustY,1,true,zoomLevel,adjustY - x_end_pos,deltaY);
			}
			fe.setCharDirection((byte)(0));

			adjustY = x_end_pos;
		}

		// 输出末尾剩余的连续空格
		if(offsetCount>0){
			fe.drawSpace(baseline - descent, adjustY, offsetCount, true, zoomLevel, spaceStart - adjustY, 0, (short) 2, deltaY);
		}
		return adjustY;
	}

    public static final ViewFrg getRootAt(STWord content, long m, boolean before) {
        int type = getRootViewType(content, 0);
        RootView pn = ContentTypeUtil.getInstance().getIRoot(content.getDocument(), type);
        if (pn instanceof RootView) {
            RootView an = pn;
            return (ViewFrg) an.getViewByPosition(m, before);
        }
        return null;
    }
    
    /**
     * 判断视图是否在文本框中。
     */
    public static boolean isWrappedInFrame(View v) {
    	boolean res = false;
    	if (v != null) {
        	View root = (View) v.getRoot();
        	if (root != null) {
	        	View parent = root.getParent();
	        	View child = ((ParentView)parent).getChildView();
	        	if (child != null) {
	        		int cType = child.getType();
	        		if ((cType == 47 ||
	        				cType == 10) && 
	        				parent instanceof ParentView && child != root)
	        			res = true;
	        	}
        	}
    	}
    	return res;
    }
    
    /**
     * 获取包含指定位置的视图。
     */
	public static final SectionBody getSectionAt(STWord content,
			long position, boolean isStart) {
		return ViewUtil.findShapeByOffset(content, position, isStart, false);
	}

    /**
     * 判断视图所在的节是否来自模板。
     */
    public static boolean isInTopSection(View view) {
    	if(view!=null&&view.getParent()!=null){
    		if(view.getParent().getParent()!=null
    				&&view.getParent().getParent().getParent()!=null){
    			View section = view.getParent().getParent().getParent();
    			if(section.getType()==18){
    				return ((LayoutSection)section).isFromTemplate();
    			}    			
    		}
    	}   	   	
        return false;
    }
	
	public static final StyledView getViewAt2(STWord content,
			long position, boolean isStart) {
		SectionBody doc = ViewUtil.findShapeByOffset(content, position, isStart, true);
		
		StyledView result = null;
		Document2 doc1 = content.getDocument();

		if(doc != null) {
			View last = doc.getChildView();
			while(last != null) {	
				long start = last.getStartOffset(doc1);
				long end = last.getEndOffset(doc1);
				if((start <= position && end > position || isStart && end == position)) {
					result = (StyledView)last;
					break;
				}
				last = last.getNextView();
			}
		}
		return result;
	}

	public static final StyledView getViewInBlockAt(STWord content,
			long position, boolean isStart) {
		LineView part = ViewUtil.findPartAt(content, position, isStart, true);		
		StyledView result = null;
		Document2 doc = content.getDocument();

		if(part != null) {
			View last = part.getChildView();
			while(last != null) {
				long start = last.getStartOffset(doc);
				long end = last.getEndOffset(doc);
				if((start <= position && end > position || isStart && end == position)) {
					result = (StyledView)last;
					break;
				}
				last = last.getNextView();
			}
		}
		return result;
	}


	public static final int getFlagAt(STWord content, long position, boolean isStart) {
		LeafView frag = ViewUtil.getLeafAt(content, position, isStart);
		if(frag != null) {
			return frag.getFlag();
		}
		
		return 0;
	}
	
	public static final long snapToStart(STWord content, long position, boolean isStart) {
		Document2 doc = content.getDocument();
		
		LeafView editableView = ViewUtil.findViewAtOffset(content, position);
		
		EditorControl caret = content.getCaret();
		Balloon layoutAn = RevisionLayoutHelper.getInstance().getAnnotationsAt(editableView, position, caret.getReviewMode());
		
		View last =null;
		if(layoutAn != null) {
			last = layoutAn.getChildView();
			while(last != null) {
				//判断批注框视图中的子视图，中是否有该点的视图
				if(last.containPosition(position, isStart)) {
					break;
				}
				last = last.getNextView();
			}
		} else {
			last = ViewUtil.getViewAt(content, position, isStart);
		}
		
		if(last == null)
			return position;
		
		if(last.getType() == 4) {
			last = TableUtils2.findCellAt(last, position, isStart);
		} else if(last.getType() == 66) {
			last = last.getChildView(position, isStart);
		}
		
		if(last != null && last.getType() == 3) {
			last = last.getChildView();
			while(last != null) {
				long start = last.getStartOffset(doc);
				long end = last.getEndOffset(doc);
				if(start <= position && position < end || end == position && isStart) {
					position = start;
					break;
				}
				last = last.getNextView();
			}
		}
		
		return position;
	}
	
	public static final long prevBoundaryStart(STWord content, long curPos, boolean aff){
		Document2 doc = content.getDocument();
		
		View v = content.getUI().getPageLayout().getChildView();
		if(v != null && v.getType() == 21) {
			boolean fixed = false;
			View cur = ViewUtil.getViewAt(content, curPos, aff);
			while(cur != null && (( (FoldableView)v ).isFolded(cur)||cur.isHidden())){
				cur = cur.getPreView();
				fixed = true;
			}
			
			if(cur != null){
				v = cur.getChildView();
				while(v != null) {
					long end = v.getEndOffset(doc);
					long start = v.getStartOffset(doc);
					if(!fixed){
						if(v.getStartOffset(doc) <= curPos && curPos < end || end == curPos && aff) {
							return start;
						}
					}else{
						if(v.getEndOffset(doc) <= curPos ) {
							return start;
						}
					}
					v = v.getNextView();
				}
				
			}
		}
		
		return curPos;
	}
	
	public static final long nextBoundaryEnd(STWord content, long curPos, boolean aff){
		Document2 doc = content.getDocument();
		View view = ViewUtil.getViewAt(content, curPos, aff);
		if(view == null)
			return curPos;
		
		if(view.getType() == 66) {
			view = view.getChildView(curPos, aff);
		}
		
		if(view != null && view.getType() == 4) {
			view = TableUtils2.findCellAt(view, curPos, aff);
		}
		
		if(view != null && view.getType() == 3) {
			View child = view.getChildView();
			while(child != null) {
				long end = child.getEndOffset(doc);
				if(child.getStartOffset(doc) <= curPos && curPos < end || end == curPos && aff) {
					return end;
				}
				child = child.getNextView();
			}
			return curPos;
		} else if(view !=null && (view.getType()==25||view.getType()==24)){
			return curPos + 1;
		}

		return curPos;
	}
	
	
	public static final long nextBoundaryEndScan(STWord content, long curPos, boolean aff){
		Document2 doc = content.getDocument();
		
		View v = content.getUI().getPageLayout().getChildView();
		if(v != null && v.getType() == 21) {			
			
			boolean fixed = false;
			View cur = ViewUtil.getViewAt(content, curPos, aff);
			while(cur != null && (( (FoldableView)v ).isFolded(cur)||cur.isHidden())){
				cur = cur.getNextView();
				fixed = true;				
				
			}
			
			if(cur != null){
				v = cur.getChildView();
				while(v != null) {
					long end = v.getEndOffset(doc);
					long start = v.getStartOffset(doc);
					if(!fixed){
						if(v.getStartOffset(doc) <= curPos && curPos < end || end == curPos && aff) {
							return end;
						}
					}else{
						if(v.getStartOffset(doc)>= curPos ) {
							return end;
						}
					}
					v = v.getNextView();
				}
				
			}
		}
		
		return curPos;
	}
	
	public static final long caretAfterPosition(STWord content,
			long position, boolean isStart) {
		Document2 doc = content.getDocument();
		View frag = ViewUtil.findFrag(content, position, isStart);
		
		if(frag == null) 
			return position;
		
		if(frag.getType() != 24) {
			if(frag.getType() == 25 ) {
				return position + 1;				
			}
			else{
				if(frag.getType() != 4 || !frag.containPosition(position, isStart)) {
					long start = frag.getStartOffset(doc);
					if(position < start) {
						position = start;
						isStart = false;
					} else {
						long end = frag.getEndOffset(doc);
						if(position > end || position == end && !isStart) {
							frag = frag.getNextView();
							if(frag != null) {
								position = frag.getStartOffset(doc);
								isStart = false;
							}
						}
					}
				}
				if(frag == null)
					return position;
				
				View child = frag.getChildView();
				while(child != null) {
					long end = child.getEndOffset(doc);
					if(child.getStartOffset(doc) <= position && position < end || end == position && isStart) {
						return end;
					}
					child = child.getNextView();
				}
			}
		} else {
				return position + 1;				
		
		}
		
		return position;
	}
	
	/**
	 * 获取该点所在的段落编号.
	 *
	 * @param content  文本内容.
	 * @param position 所在的点.
	 * @param before   在该点是否属于该视图.
	 *
	 * @return 该点所在的段落编号.
	 */
	public static int getIndexAt(STWord content, long position,
			boolean before) {
		int type = ViewUtil.getRootViewType(content, 0);
		return ViewUtil.countLinesBefore(content, position, before, type);
	}

	public static final LeafView getLeafAt(STWord content, long position,
			boolean isStart) {
		int type = ViewUtil.getRootViewType(content, 0);
		return ViewUtil.findTypedView(content, position, isStart, type);
	}

	/**
	 * 获取对应偏移量的实际位置。
	 * @param pos 偏移量。
	 * @return 对应的实际位置。
	 */
	protected static long resolvePosition(STWord content, long pos, boolean isStart) {
		Document2 doc = null;
		if (content != null && content.getDocument() != null) {
			doc = content.getDocument();
		} else {
			return pos;

		}

		if (WpTextUtils.getPositionArea(pos) == 5764607523034234880L) {
			EditableObject obj = TableHelper.findObjectAtPosition(doc, pos, false, isStart);
			if (obj != null) {
				EditableObject anchor = ShapeUtils.getTopAncestor(obj);
				if (anchor != null) {
					obj = anchor;
				}
				pos =doc
						.getPosition(obj.getObjectType() == 23? obj
								.getAnchorPositionID()
								: obj.getPositionID());
			}
		}
		return pos;
	}
}
