package emo.wp.layout;

import emo.drawing.shape.ShapeObject;
import app.table.view.node.CellView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.api.text.model.TextElement;
import emo.i.i.layout.FoldableView;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.FontFactory;
import emo.commonkit.font.TextFont;
import emo.doors.settings.AppSettings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharFontAttrs;
import emo.simpletext.layout.DrawContext;
import emo.simpletext.layout.FlagUtil;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.LineContext;
import emo.simpletext.layout.TabSettings;
import emo.simpletext.model.RunList;
import emo.simpletext.model.TextSegment;
import emo.simpletext.shape.ShapeLookup;
import app.wp.control.ContentTypeHelper;
import app.wp.control.WordProcessor;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

public final class ViewUtil {
	// 阿拉伯文连接符
	public static final char[] KASHIDA_CHARS = {'\u0640'};
	private static AttributeSet2[] attrPool = new AttributeSet2[2];

	/**
	 * 批注或修订气球需要的宽度
	 * @param lc 为null时按文档的修订显示模式判断
	 * @param cw 内容宽度
	 * @param ex 左缩进
	 * @param ex2 内容左缩进
	 */
	public static final float computeBalloonWidth(Document2 doc, LayoutContext lc, float cw, float ex, float ex2, STWord ew, boolean wrap){
		boolean tracker = AuxSheetUtil.getCount(doc.getAuxSheet(), 65) > 0;
		TrackHandler th = (TrackHandler)doc.getHandler(22);
		boolean tracker2 = th.getTrackerFind().isFinding(ew);
		float x = 0;
		if(tracker || tracker2) {// 如果拥有修订或当前在查找替换状态
			if(ew == null) {
				ew = ContentTypeUtil.getInstance().getEWord(doc);
			}
			if(ew == null) {
				return 0;
			}    		
			WordProcessor wp = (WordProcessor)ContentTypeUtil.getProcessor(ew);
			
			if(!tracker || hasComments(doc) && wp.isReviewComment() || tracker2) {
				boolean cons = true;
				if(lc!=null){
					cons = lc.showBalloons;
				}
				else {
					int rv = doc.getRevisionViewMode();
					cons = (rv == 0 || 
							rv == 2);
				}
				if(cons){
		    		WPDocument wpd = (WPDocument)doc;
		    		if (wpd.getRevisionTracker().getBalloonMode() != 1) {
			    		int type = wpd.getRevisionTracker().getBalloonSide();
			    		int bw = wpd.getRevisionTracker().getBalloonWidthType();
			    		if(type != 0) {
			    			ex = ex2;
			    		}
			    		
			    		if(bw == 1) {
			    			float w = MeasureUtil.toPixels(wpd.getRevisionTracker().getBalloonWidth());
			    			x = Math.max(w - ex, 5);
			    			if(wrap) {
			    				Math.max(w, 80);
			    			}
			    		}
			    		else if(bw == 0) {
			    			float w = wpd.getRevisionTracker().getBalloonWidth() / 100f;
			    			x = Math.min(MeasureUtil.toPixels(1491.1f) - cw, Math.max(cw *w - ex, 5) + 5);
			    		}
		    		}
		    	}
	    	}
		}
    	
    	if(doc.existHandler(3))
    		((CommentHandler)doc.getHandler(3)).setAddWidthForBalloon(x);
    	
    	return x;
    }

	// 计算从x到下一个制表位的宽度
	private static final float computeTabWidth(Document2 doc, LayoutContext lc, LineContext line, TabSettings tabs,
			float x, TextElement elem, int index, float maxWidth) {
		int count = tabs.tabCount;
		float hangPos;
		if (tabs.indentType == 2) {
			hangPos = tabs.leftIndent + tabs.firstLineIndent;
		} else {
			hangPos = x;
		}
		boolean found = false;
		int i = 0;
		float width;
		while (true) {
			if (i >= count) {
				width = 0;
				break;
			}
			int tabPos = (int) (tabs.tabStops[i] + 0.95F);
			int pos = (int) (x + 0.95F);
			if (tabPos <= pos) {
				i++;
				continue;
			}
			int hang;
			if (lc.tabAtHangingIndent && (hang = (int) (hangPos + 0.95F)) > pos && (int) (tabs.tabStops[i] + 0.95F) > hang) {
				width = hangPos - x;
			} else {
				width = tabs.tabStops[i] - x;
				if (width > 0) {
					width = !(width > maxWidth) ? width : maxWidth;
				}
				if (width < 0) {
					width = 0;
				}
			}
			found = true;
			break;
		}
		if (!found) {
			if (lc.tabAtHangingIndent && (int) (hangPos + 0.95F) > (int) (0.95F + x)) {
				width = hangPos - x;
			} else {
				// 没有后续制表位时按默认制表位间距计算
				width = lc.defaultTab;
				if (ContentTypeHelper.usesDocTab(doc.getContentType())) {
					width = doc.getAttributeStyleManager().getDocTab(elem) * MeasureUtil.pixelsPerPoint;
				}
				float next;
				if (x >= 0) {
					next = ((int) (x / width + 0.0001) + 1) * width;
				} else {
					next = -x;
					x = (int) (next / width - 0.0001) * width;
				}
				float diff = next - x;
				if (!(diff < 0.0001)) {
					width = diff;
				}
			}
		}
		return width;
	}

	// 测量offset之后直到制表符、小数点或换行符之前文字的宽度
	public static float measureToNextTab(Document2 doc, LayoutContext lc, TabSettings tabs, RunList runs,
			DrawContext dc, int offset, int tabType, float x, boolean vertical, int flags) {
		TextSegment text = runs.getText();
		if (text == null) {
			return 0;
		}
		int mode = lc.measureMode;
		int first = runs.getRunIndex(offset);
		if (first < 0) {
			return 0;
		}
		TextSegment seg = TextSegment.obtain();
		boolean ignoreSpecial = FlagUtil.isSet(flags, 22);
		float width = 0;
		boolean alignCharFound = false;
		boolean stopCharFound = false;
		int lastDigit = -1;
		float numberWidth = 0;
		for (int run = first; run < runs.getRunCount(); run++) {
			attrPool = runs.getAttributes(run, attrPool);
			AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
			TextFont font = FontFactory.getFont(FontFactory.createFontInfo(attrPool[0], attrPool[1], asm, false));
			CharFontAttrs fontAttrs = asm.getCharFontAttrsForView(attrPool[0], attrPool[1],
					attrPool[0].getOtherAttr());
			boolean farEast = asm.isFarEastScript(attrPool[0], attrPool[1]);
			int start = run == first ? offset + 1 : runs.getRunStart(run);
			int end = runs.getRunEnd(run);
			if (tabType == 0) {
				for (int i = start; i < end; i++) {
					char ch = text.charAt(text.offset + i);
					if (ch == '\t') {
						end = i;
						alignCharFound = true;
					} else if (ch >= '\n' && ch <= '\u000f' && (!ignoreSpecial || ch != '\u000f' && ch != '\f' && ch != '\u000e')) {
						end = i;
						stopCharFound = true;
					}
				}
				if (asm.isAutoshape(attrPool[0])) {
					ShapeObject shape = ShapeLookup.findShape(doc, asm.getAutoshape(attrPool[0]));
					if (shape != null && shape.getLayoutType() == 6) {
						com.android.a.a.d.p.b rect = WPShapeUtil.getRealRect(shape, new com.android.a.a.d.p.b());
						width += vertical ? rect.d : rect.c;
					}
				}
				seg.set(text.getArray(), -1L, text.offset + start, end - start);
				if (!asm.isHiddenForView(attrPool[0], attrPool[1], lc, true)) {
					width += getTextWidth(seg.getChars(), font, fontAttrs, doc, lc, tabs, 0.0F, dc, seg.offset, farEast,
							(byte) 0, (short) 0, mode, x, 0);
				}
			} else {
				// 小数点对齐：记录连续数字的结尾
				boolean hasDigits = false;
				for (int i = start; i < end; i++) {
					char ch = text.charAt(text.offset + i);
					if (ch == '.') {
						end = i;
						alignCharFound = true;
					} else {
						if (ch == '\t') {
							end = i;
						} else {
							if (ch < '\n' || ch > '\u000f') {
								if (ch >= '0' && ch <= '9' && (lastDigit < 0 || i - lastDigit == 1)
										|| ch == ',' && lastDigit >= 0 && i - lastDigit == 1) {
									lastDigit = i;
									hasDigits = true;
								}
								continue;
							}
							if (ignoreSpecial && (ch == '\u000f' || ch == '\f' || ch == '\u000e')) {
								continue;
							}
							end = i;
						}
						stopCharFound = true;
					}
				}
				if (asm.isAutoshape(attrPool[0])) {
					ShapeObject shape = ShapeLookup.findShape(doc, asm.getAutoshape(attrPool[0]));
					if (shape != null && shape.getLayoutType() == 6) {
						com.android.a.a.d.p.b rect = WPShapeUtil.getRealRect(shape, new com.android.a.a.d.p.b());
						width += vertical ? rect.d : rect.c;
					}
				}
				if (hasDigits) {
					seg.set(text.getArray(), -1L, text.offset + start, lastDigit - start + 1);
					if (!asm.isHiddenForView(attrPool[0], attrPool[1], lc, true)) {
						numberWidth = width + getTextWidth(seg.getChars(), font, fontAttrs, doc, lc, tabs, 0.0F, dc,
								seg.offset, farEast, (byte) 0, (short) 0, mode, x, 0);
					} else {
						numberWidth = width;
					}
				}
				seg.set(text.getArray(), -1L, text.offset + start, end - start);
				if (!asm.isHiddenForView(attrPool[0], attrPool[1], lc, true)) {
					width += getTextWidth(seg.getChars(), font, fontAttrs, doc, lc, tabs, 0.0F, dc, seg.offset, farEast,
							(byte) 0, (short) 0, mode, x, 0);
				}
			}
			if (alignCharFound || stopCharFound) {
				break;
			}
		}
		if (tabType == 1 && !alignCharFound && numberWidth != 0) {
			width = numberWidth;
		}
		if (seg.getEndIndex() > seg.getBeginIndex()) {
			char ch = seg.charAt(seg.getEndIndex() - 1);
			if (ch == '\u000b' || ch == '\n' || ch == '\r') {
				width -= 8;
			}
		}
		seg.set((char[]) null, -1L, 0, 0);
		TextSegment.recycle(seg);
		return width;
	}

	public static float getSpanAt(STWord ew, long offset, boolean forward){
		LayoutView us = getViewAt(ew, offset, forward);
	    if(us != null){
	      short direction = us.getDirection();
	      byte axis;
	      if((direction == 2) || (direction == 3)){
	    	  axis = 0;
	      }
	      else {
	    	  axis = 1;
	      }
	      return us.getLayoutSpan(axis);
	    }	
	    return 0;
	  }
	
	public static float getViewHeight(AttributeStyleManager asm, LayoutView view) {
		LayoutView parent = view.getParent();
		int pp = parent.getType();
		if(pp == 16)
			return view.getHeight();
		
		AttributeSet2 set = view.getElement().getAttributes();
    	int isSpecial = asm.getParaSpecialType(set);
    	if(isSpecial >= 0 && !asm.isParaCollapse(set)){
    		return view.getHeight();
    	}
		
		
    	if(((FoldableView)view.getParent()).canPaint(view) || view.isHidden() 
    			|| asm.isParaPGHidden(set))
    	{
    		return 0;
    	}
    	if(asm.getParaLevel(set) == 0 && 
    			AppSettings.isForceLandscape() && pp == 14 && view.getType() != 4){
    		if(view.getType() == 3){
    			return ((ParaView)view).getTopInset(false);
    		}
    		else {
    			return view.getChildView() == null ? view.getHeight() : view.getChildView().getHeight();
    		}
    	}
    	return view.getHeight();
	}
	
	public static final float getColumnContentWidth(Document2 doc, AttributeStyleManager styleManager, AttributeSet2 attr){
		float colw = 0;
		float[] columns = styleManager.getColumnWidth(attr);
		if(columns!=null && columns.length>0)
			colw = columns[0] * MeasureUtil.pixelsPerPoint;
		else {
			short[] paper = styleManager.getSectionPaper(attr);
			short[] margin = styleManager.getSectionMargin(attr);
			styleManager.getMarginDirection(styleManager.getSectionMargin(attr));
			float width = styleManager.getPaperWidth(paper);
			int pgType = styleManager.getMultiPageType((AttributeSet2) doc);
			if(pgType == 2
					|| pgType == 3
					|| pgType == 4)
				width /= 2;
			float out = styleManager.getLeftMargin(margin);
			float in = styleManager.getRightMargin(margin);
			float w = width - out - in;
			colw = w * MeasureUtil.pixelsPerPoint;
		}
		return colw;
	}

	public static final float getSelectionWidth(RootView rv, long start, long end,
			boolean size) {
		float width = 0;
		LayoutView view = rv.getViewByPosition(start, size);
		if (view != null) {
			ViewBounds bounds = NodeFactory.getInstance();
			ViewBounds bounds2 = NodeFactory.getInstance();

			while (view != null) {
				if (view.getType() != 3) {
					view = view.getChildView(start, size);
					continue;
				}
				bounds = view.modelToView(start, size, bounds);
				bounds2 = view.modelToView(end, size, bounds2);

				if (bounds == null || bounds2 == null) {
					break;
				}

				short direction = view.getDirection();
				if (direction == 2) {
					width = bounds2.x - bounds.x;
				} else if (direction == 1) {
					width = bounds2.y - bounds.y;
				} else if (direction == 0) {
					width = bounds.y - bounds2.y;
				} else {
					width = bounds2.x - bounds.x;
				}

				break;
			}
			bounds.resetAndRecycle();
			bounds2.resetAndRecycle();
		}
		return FontSizeUtil.scaleDown(width);
	}

	public static final float getRangeWidth(STWord ew, long start, long end,
			boolean flag){
	    float width = 0;
	    LayoutView root = ew.getUI().getView().getChildView();
	    if(root instanceof RootView){
	      width = getSelectionWidth((RootView)root, start, end, flag);
	    }
	    return width;
	  }

	public static float computeWidthAt(STWord ew,
			int offset, int size1, float span, byte axis){
		int type = getRootViewType(ew, 0);
		RootView root = ContentTypeUtil.getInstance().getIRoot(ew.getDocument(), type);
		if(root != null){
		  DocumentView dv = (DocumentView)root;
		  return DirectionUtil.getSpacingToNext(dv,
		                                        0, 0,
		                                        offset, size1,
		                                        span, axis);
		}
		return 6;
	}
	
	public static float computeIndent(LayoutView view, LayoutView pv, int axis, ManagedBorderBox bb, float s) {
		float x = 0;
		boolean collapse = true;
		LayoutView parent = view.getParent();
		if(parent != null) {
			int type = parent.getType();
			if(type == 18){
				float w = 0;
				if(axis == 0 || axis == 1)
					w = parent.getRightInset();

				else if(axis == 2)
					w = parent.getBottomInset();

				else
					w = parent.getTopInset();

				Document2 doc = pv.getDocument();
				TextSegment ts = doc.getText(pv.getStartOffset(doc), pv.getEndOffset(doc) - pv.getStartOffset(doc));
				int len = ts.count;
				if(len == 1 && s >= w && !(((STWord)parent.getContainer()).getComponentType() == 12)){// 段尾换行符单独一行，空行
					x += w;
					collapse = false;
				}
				else{
					if(len == 1){// 如果只有一个字符，且为空闲，肯定为换行符
						x += s;// 将空闲值给该行，确保选中该空行中的换行符
					}
					// 换行符在行首（包括前后是换行的情况）
					else if(s >= w && len >= 2 && (
							ts.charAt(ts.getBeginIndex() + 1) == '\n' || ts.charAt(ts.getBeginIndex() + 1) == '\r')){
						x += s - 8 + 2;// 将空闲值给该行，确保选中该空行中的换行符
					}
				}
				
				TextSegment.recycle(ts);
			}
			else if(type == 29){
				float borderWidth;
				if(axis == 0 || axis == 1)
					borderWidth = ((CellView)parent).getBorderRight();
				else if(axis == 2)
					borderWidth = ((CellView)parent).getBorderLeft();
				else
					borderWidth = ((CellView)parent).getBorderBottom();

				if(s > borderWidth){
					x += borderWidth;
					collapse = false;
				}
			}
		}
		
		if(bb != null){
			if(axis == 0 || axis == 1){
				if(collapse && bb.isRightCollapsed())
					bb.setRightCollapsed(false);
				
				else if(!collapse && !bb.isRightCollapsed())
					bb.setRightCollapsed(true);
			}
			else if(axis == 2){
				if(collapse && bb.isBottomCollapsed())
					bb.setBottomCollapsed(false);

				else if(!collapse && !bb.isBottomCollapsed())
					bb.setBottomCollapsed(true);
			}
			else{
				if(collapse && bb.isLeftCollapsed())
					bb.setLeftCollapsed(false);
				
				else if(!collapse && !bb.isLeftCollapsed())
					bb.setLeftCollapsed(true);
			}
		}
		
		return x;
	}
}
