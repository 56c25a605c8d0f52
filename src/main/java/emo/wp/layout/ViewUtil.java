package emo.wp.layout;

import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.e_2;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.i18n.RuleBasedBreakIterator;
import emo.editor.control.EditableObject;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.shape.edit.LayoutHelper;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextSegment;
import emo.simpletext.table.TableHelper;
import app.wp.control.ControlUtil;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.drawing.shape.ShapeObject;
import app.table.view.node.CellView;
import emo.i.i.layout.FoldableView;
import emo.i.i.layout.RootView;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.CompositeFont;
import emo.doors.settings.AppSettings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutEngine;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.layout.LineContext;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.model.TextRunCache;
import emo.simpletext.table.TableHelper;
import emo.simpletext.control.ContentTypeUtil;
import app.wp.control.WordProcessor;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.FontGraphics;
import emo.ebeans.EBeanConstants;
import emo.ofd.control.OUtilities;
import emo.simpletext.layout.CharStyle;
import emo.wp.layout.LineView;
import emo.simpletext.control.ContentTypeUtil;
import com.android.a.a.m;
import emo.commonkit.font.FontGraphics;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.commonkit.i18n.BidiUtils;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.WpTextUtils;
import emo.commonkit.font.CharUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.TextLeafElement;
import emo.i.i.layout.StyledView;
import emo.doc.model.DocumentEvent;
import com.android.a.a.g;
import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.d.n.b;
import emo.commonkit.border.BorderBox2;
import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.BorderPainter;
import emo.commonkit.font.FontFamilyGroup;
import emo.ebeans.ThemeColors;
import emo.interfacekit.table.TableUtils2;
import emo.i.i.layout.BoundsProvider;
import emo.layout.TextUtils2;
import emo.gradient.GradientSpec;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.field.FieldHandler;
import java.util.Iterator;
import emo.editor.control.SolidObjectEditor;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutItem;
import emo.simpletext.control.ContentTypeUtil;
import app.wp.control.TextObject;
import java.util.List;
import app.table.view.node.TableView;
import app.table.model.TableElement;
import emo.layout.ColorHelper;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.ColorFontPainter;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.NodeInfo;
import emo.wp.model.WpTextUtils;
import emo.wp.funcs.field.FieldUtility;
import com.android.a.a.d_2;
import emo.i.i.layout.ViewTarget;
import emo.commonkit.font.FontFileParseKit;
import emo.simpletext.layout.StyleConstants;
import emo.ui.metrics.LayoutConstants2;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.action.EditorState;
import app.doors.DoorsRecord;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.list.BNUtility;
import emo.drawing.shape.ShapeObject;
import emo.drawing.shape.ShapeHelper;
import java.util.Arrays;
import emo.gradient.TexturePatterns;
import emo.simpletext.control.ContentTypeUtil;
import emo.commonkit.font.ScaledFontMetrics;
import app.table.action.EditorControl;
import emo.i.i.layout.InsetLayoutNode;
import emo.commonkit.ShapeUtils;
import emo.commonkit.font.CharUtil;

/**
 * Measuring helpers for laid out text and views.
 */
public final class ViewUtil {

    private static long[] defaultLongArray;

    private static ah dashedStroke = new e_2(1.0F, 0, 1, 10.0F, new float[]{1.0F, 1.0F}, 0.0F);

    public static final float ONE_POINT = MeasureUtil.pixelsPerPoint;

    public static final char[] KASHIDA_CHARS = {'\u0640'};

    public static final float TWELVE_POINTS = MeasureUtil.pixelsPerPoint * 12.0F;

    /** Twelve points: the room kept for a bordered view and at a page's first content. */
    public static final float twelveUnits = TWELVE_POINTS;

    /** The gap above the footnote and endnote separator. */
    public static final float separatorGap = TWELVE_POINTS;

    /** The gap between a section's header or footer and its body. */
    public static final float segmentGap = TWELVE_POINTS;

    private static AttributeSet2[] attrPool = new AttributeSet2[2];

    private static ae scratch;

    static {
        ViewUtil.scratch = new ae();
    }

    public static final float clamp(final float min, final float max,
                                    final float value) {
        float f;
        if (value < min) {
            f = min;
        } else if (value > max) {
            f = max;
        } else {
            f = value;
        }
        return f;
    }

    public static float alignedCharOffset(final float startOffset,
            final float totalWidth, final int layoutAlignment,
            final int charType, final int scriptType, final CompositeFont font,
            final CharStyle charStyle, final char ch,
            final boolean isComplex, final int fontFlags,
            final boolean isSymbolBlock) {
        float charWidth;
        final float charOffset = startOffset;
        float alignedOffset = startOffset;
        if (charStyle.firstLineIndent > 0.0f) {
            final float firstIndent = charStyle.firstLineIndent;
            charStyle.firstLineIndent = 0.0f;
            charWidth = 0.0f;
            if (charType == 0) {
                if (scriptType != 0) {
                    charWidth = font.measureCharWithFallback(ch, charStyle,
                            isComplex, fontFlags);
                } else {
                    charWidth = font.measureUnicodeChar(ch, charStyle, // choice: as the twin passage TextLayoutUtil:62-66
                            isComplex, fontFlags);
                }
            } else if (charType == 1) {
                if (scriptType == 2) {
                    if ((fontFlags & 0x10) == 0x0) {
                        if ((fontFlags & 0x1) != 0x0
                                && FontNameUtil.needsArabicFont(ch, fontFlags)) {
                            charWidth = font.arabFont.measureCharWithFlags(ch,
                                    charStyle, isComplex, fontFlags);
                        } else {
                            charWidth = font.measureCharWithFlags(ch, charStyle,
                                    isComplex, fontFlags);
                        }
                    } else {
                        charWidth = font.measureChar(ch, charStyle, isComplex);
                    }
                } else if (scriptType != 1 && scriptType != 3) {
                    charWidth = FontNameUtil.measureChar(font, ch, charStyle, isComplex, // choice: as the twin passage TextLayoutUtil:78
                            fontFlags, isSymbolBlock);
                } else if ((fontFlags & 0x10) == 0x0) {
                    charWidth = font.measureCharWithFlags(ch, charStyle,
                            isComplex, fontFlags);
                } else {
                    charWidth = font.measureChar(ch, charStyle, isComplex);
                }
            } else if (charType == 2) {
                if (FontNameUtil.useNormalFont(ch)) {
                    charWidth = font.normalFont.measureCharWithFlags(ch, charStyle,
                             isComplex, fontFlags);
                } else {
                    charWidth = font.measureUnicodeChar(ch, charStyle, isComplex,
                            fontFlags);
                }
            }
            if (layoutAlignment == 1) {
                final float indent = (totalWidth - charWidth) / 2.0f;
                alignedOffset = ((scriptType == 3) ? (charOffset - indent)
                        : (charOffset + indent));
            } else if (layoutAlignment == 2) {
                alignedOffset = totalWidth - charWidth + charOffset;
            }
            charStyle.firstLineIndent = firstIndent;
        }
        return alignedOffset;
    }

    public static float rotateAngle(final int bodyScrollLock, final float rotation) {
        float r = rotation;
        if (bodyScrollLock == 2) {
            r += 90.0f;
            if (r > 360.0f) {
                r -= 360.0f;
            }
        } else if (bodyScrollLock == 3) {
            r = Math.abs(rotation - 90.0f);
        } else if (bodyScrollLock == 1) {
            r += 180.0f;
            if (r > 360.0f) {
                r -= 360.0f;
            }
        }
        return r;
    }

    public static float sectionSpan(final Document2 document,
                                    final long offset) {
        final STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
        final Paragraph p = document.getSection(offset);
        if (p != null) {
            final short[] style = attributeStyleManager.getSectionGrid(p);
            final int type = attributeStyleManager.getGridType(style);
            if (type == 2 || type == 3) {
                return attributeStyleManager.getLineCharSpan(style);
            }
        }
        final short[] stylearray = attributeStyleManager.getStyle(0);
        float lineSpan = attributeStyleManager.getAttribute(stylearray, -304) / 1000.0f
                * (attributeStyleManager.getAttribute(stylearray, -290) / 100.0f)
                + attributeStyleManager.getAttribute(stylearray, -293) * 2 / 100.0f;
        if (!(lineSpan > 0.0f)) {
            lineSpan = 0.0f;
        }
        return lineSpan;
    }

    public static float measureTextHeight(final Document2 document,
            final Paragraph paragraph, final LayoutContext context,
            final ParagraphAttributes paragraphAttributes,
            final CharAttributes charAttributes, final TextModel model,
            final long x, final float baseSymH) {
        final long leafstart = paragraph.getStartOffset(document);
        final long end = paragraph.getEndOffset(document);
        if (end - leafstart == 1L) {
            final char c = document.getChar(leafstart);
            if (c == '\r' || c == '\n') {
                return 0.0f;
            }
        }
        float maxline = 0.0f;
        float lineWidth = 0.0f;
        boolean empty = false;
        try {
            try {
                if (charAttributes.runCache == null) { // choice: textRuns is the run cache fillRunCache fills (ca.runCache), runAttrs its attrSets; as in the twin passage at fillRunCacheFull below
                    CharWidthCalc.fillRunCache(document, leafstart, end, x, context, charAttributes);
                }
                final TextSegment data = charAttributes.runCache.getText();
                final AttributeStyleManager attributeStyleManager = (AttributeStyleManager) document.getAttributeStyleManager();
                int offset = data.begin;
                final int limit = offset + data.count;
                int run = 0;
                while (charAttributes.runCache.hasSpanAt(offset) && offset < limit) {
                    offset = charAttributes.runCache.getEndOffset(run);
                    ++run;
                }
                if (offset >= limit) {
                    empty = true;
                } else {
                    charAttributes.attrSets = charAttributes.runCache.getBoundaryElements(offset, 2, charAttributes.attrSets);
                    CompositeFont currentFont = FontCache.getFontInfo(FontCache.getFontSetForAttrCached(charAttributes.attrSets[0], charAttributes.attrSets[1], attributeStyleManager, false));
                    CharStyle currentStyle = attributeStyleManager.getCharFontAttrsForView(model, charAttributes.attrSets[0], charAttributes.attrSets[1], charAttributes.attrSets[0].getOtherAttr());
                    boolean lastChineseFlag = true;
                    for (; offset < limit; ++offset) {
                        if (charAttributes.runCache.hasSpanAt(offset)) {
                            lastChineseFlag = false;
                            continue;
                        }
                        if (!lastChineseFlag) {
                            charAttributes.attrSets = charAttributes.runCache.getBoundaryElements(offset, 2, charAttributes.attrSets);
                            currentFont = FontCache.getFontInfo(FontCache.getFontSetForAttrCached(charAttributes.attrSets[0], charAttributes.attrSets[1], attributeStyleManager, false));
                            currentStyle = attributeStyleManager.getCharFontAttrsForView(model, charAttributes.attrSets[0], charAttributes.attrSets[1], charAttributes.attrSets[0].getOtherAttr());
                        }
                        final char c2 = data.charAt(offset);
                        if (c2 == '\t') {
                            float n = context.defaultTabStop; // choice: the default tab width is the context's defaultTabStop (as for the no-tab-stop case in computeTabWidth)
                            if (ControlUtil.isTextComponent(document.getContentType())) {
                                n = document.getAttributeStyleManager().getDocTab(paragraph) * MeasureUtil.pixelsPerPoint;
                            }
                            lineWidth += n;
                        } else {
                            final float n = currentFont.measureUnicodeChar(c2, currentStyle, attributeStyleManager.isFarEastScript(charAttributes.attrSets[0]), 0);
                            lineWidth += CharWidthCalc.measureAdjustedWidth(offset, n, null, context, paragraphAttributes, charAttributes, document);
                        }
                        lastChineseFlag = charAttributes.runCache.isSpanCovering(offset, 1);
                        if (c2 == '\u000b') {
                            maxline = Math.max(maxline, lineWidth);
                            lineWidth = 0.0f;
                        }
                    }
                }
            } catch (Exception ex) {
                // an error keeps the widths measured so far
            }
        } finally {
            if (charAttributes.metricsTable != null) {
                charAttributes.metricsTable.release();
            }
            if (charAttributes.runCache != null) {
                charAttributes.runCache.clear();
            }
        }
        if (empty) {
            return 0.0f;
        }
        // choice: the paragraph's side indents are leftIndent/rightIndent, which fillParaAttrForView writes (nothing writes startIndent/endIndent); the twin sum in measureBlock's finally reads the same three
        return Math.max(maxline, lineWidth) + (charAttributes.leftIndent + charAttributes.rightIndent + ((charAttributes.specialIndentType == 1) ? charAttributes.specialIndentValue : 0.0f)) + baseSymH;
    }

    private static float shapeHeight(final Document2 document,
            final Paragraph paragraph, final LayoutContext context,
            final CharAttributes charAttributes, final AttributeSet2 autoshape,
            final EditableObject object) {
        final boolean hidden = ((AttributeStyleManager) document
                .getAttributeStyleManager()).isHiddenForView2(autoshape, paragraph.getAttributes(), context, true);
        if (hidden || object == null) {
            return 0.0f;
        }
        if (context.viewMode == 0 || object.getWrapType() != 0) {
            if (LayoutHelper.isMarkShape(object)
                    && ((WPShapeMediator) (document.getHandler(2)))
                            .isMarkHide()) {
                return 0.0f;
            }
            if (!hidden) {
                return WPShapeUtil
                        .getRealRect(object, new com.android.a.a.d.p.b()).c;
            }
        }
        return 0.0f;
    }

    public static float measureHeight(final Document2 document,
            final LayoutView view) {
        return measureViewHeight(document, view, null, null);
    }

    public static float measureViewHeight(final Document2 document,
            final LayoutView view, final LayoutContext context,
            final CharAttributes charAttributes) {
        ViewBounds shapeBar = NodeFactory.getInstance();
        final RuleBasedBreakIterator breakIterator = (RuleBasedBreakIterator) FontNameUtil.getLineBreakIterator();
        breakIterator.lock();
        float maxOffset = 0.0f;
        try {
            final long s = view.getStartOffset(document);
            final long e = view.getEndOffset(document);
            AWHandler h = null;
            if (document.existHandler(21)) {
                h = (AWHandler) document.getHandler(21);
            }
            final AttributeStyleManager attrs = (AttributeStyleManager) document.getAttributeStyleManager();
            final TextSegment data = document.getText(s, e - s);
            int p = data.begin;
            final int limit = data.begin + data.count;
            breakIterator.beginIterator(true, false);
            final float rightMostPos = view.getRightInset();
            breakIterator.setText(data, p);
            boolean moreThanOnePointers = false;
            if (charAttributes != null && charAttributes.runCache != null) {
                moreThanOnePointers = charAttributes.runCache.hasShapes();
            }
            long lineStart = s;
            float offset = 0.0f;
            boolean line = true;
            while (p < limit) {
                int breakend = breakIterator.following(p);
                if (breakend <= p) {
                    breakend = p + 1;
                }
                final char ch = data.charAt(p);
                if (ch == ' ' || ch == '\u3000' || ch == '\u2003'
                        || ch == '\t' || (ch >= '\n' && ch <= '\u000f')) {
                    p = breakend;
                    continue;
                }
                final boolean fullLine;
                if (FontNameUtil.isFullLineChar(ch, true, 0)) {
                    final long pos = p + s;
                    if (pos - data.begin < lineStart) {
                        maxOffset = Math.max(maxOffset, offset + rightMostPos);
                        p = breakend;
                        continue;
                    }
                    lineStart = document.getLeafEndOffset(pos - data.begin);
                    fullLine = true;
                } else {
                    fullLine = false;
                }
                if (moreThanOnePointers) {
                    for (int i = p; i < breakend; ++i) {
                        if (data.charAt(i) == '\b') {
                            final AttributeSet2 autoshape = document.getLeaf(i + s - data.begin).getAttributes();
                            final EditableObject shape = WPShapeUtil
                                    .getShapeByColumn(document,
                                            attrs.getAutoshape(autoshape));
                            if (shape != null
                                    && shape.getLayoutType() <= 3L) {
                                maxOffset = Math.max(maxOffset,
                                        shapeHeight(document,
                                                view.getElement(),
                                                context, charAttributes,
                                                autoshape, shape));
                            }
                        }
                    }
                }
                final long startChar = p + s - data.begin;
                long endChar = breakend + s - data.begin;
                shapeBar = view.modelToView(startChar, false, shapeBar);
                if (shapeBar == null) {
                    break;
                }
                LayoutView leafView = view;
                while (leafView != null && leafView.getChildView() != null) {
                    leafView = leafView.getChildView(startChar, false);
                }
                if (leafView != null && h != null) {
                    if (attrs.getTextAdjustWidth(leafView.getElement()) > 0) {
                        float shift = endChar;
                        endChar = h.getAWLeafEnd(leafView);
                        final float awEnd = endChar;
                        if (!(shift > awEnd)) {
                            shift = awEnd - shift;
                        }
                        breakend = (int) (breakend + shift);
                    }
                }
                if (leafView != null) {
                    ManagedBorderBox border = (ManagedBorderBox) leafView.getBorder();
                    if (border != null) {
                        if ((float) leafView.getStartOffset(document) == startChar) {
                            final LayoutView preView = leafView.getPreView();
                            if (preView == null || preView.getBorder() != border) {
                                border = null;
                            }
                        }
                        if (border != null) {
                            shapeBar.x -= border.getLeftInset(); // choice: the start side line plus its space, as SelectionHighlighter:425 pads with getLeftWidth() + thickness
                        }
                    }
                }
                final float startX;
                if (line) {
                    if (p == data.begin) {
                        startX = 0.0f;
                    } else {
                        startX = shapeBar.x;
                    }
                    line = false;
                } else {
                    startX = shapeBar.x;
                }
                shapeBar = view.modelToView(endChar, true, shapeBar);
                if (shapeBar == null) {
                    break;
                }
                LayoutView endView;
                for (endView = view; endView != null && endView.getChildView() != null; endView = endView.getChildView(endChar, true)) {
                }
                if (endView != null) {
                    ManagedBorderBox border = (ManagedBorderBox) endView.getBorder();
                    if (border != null) {
                        if (endView.getEndOffset(document) == endChar) {
                            final LayoutView nextView = endView.getNextView();
                            if (nextView == null || nextView.getBorder() != border) {
                                border = null;
                            }
                        }
                        if (border != null) {
                            shapeBar.x += border.getRightInset(); // choice: the end side line plus its padding, as SelectionHighlighter:445 pads with getRightWidth() + rightPadding
                        }
                    }
                }
                if (fullLine) {
                    offset = shapeBar.x - startX;
                }
                maxOffset = Math.max(maxOffset, shapeBar.x - startX + rightMostPos);
                p = breakend;
            }
            breakIterator.endIterator();
            if (line) {
                maxOffset = view.getLeftInset() + rightMostPos;
                if (view.getType() == 3)
                {
                    ParaView pv = (ParaView) view;
                    if (pv.getBNView() != null)
                    {
                        maxOffset += view.getChildView().getX();
                    }
                }
                if (!(maxOffset > 0.0f)) {
                    maxOffset = 0.0f;
                }
            }
            TextSegment.recycle(data);
        } catch (Exception ex) {
            // an error keeps the width measured so far
        } finally {
            if (shapeBar != null) {
                shapeBar.recycle();
            }
            breakIterator.unlock();
        }
        return maxOffset;
    }

    public static final float wordWidth(final Document2 doc, final LayoutContext context, final float startX, final float directionStart, final float availWidth, final STWord word) {
        return computeBalloonWidth(doc, context, startX, directionStart, availWidth, word, false);
    }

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
				ew = ContentTypeUtil.getManager().getEWord(doc);
			}
			if(ew == null) {
				return 0;
			}    		
			WordProcessor wp = (WordProcessor)ContentTypeUtil.getProcessor(ew);
			
			if(!tracker || emo.wp.funcs.FUtilities.hasComments(doc, -1L) && wp.isReviewComment() || tracker2) { // choice: -1 asks FUtilities about the body area
				boolean cons = true;
				if(lc!=null){
					cons = lc.showRevisionColors; // choice: the WP attribute manager's fillDocAttrForView writes showRevisionColors = (revision view mode 0 or 2), the very fallback below; nothing writes showBalloons
				}
				else {
					int rv = doc.getRevisionViewMode();
					cons = (rv == 0 || 
							rv == 2);
				}
				if(cons){
		    		WPDocument wpd = (WPDocument)doc;
		    		if (wpd.getRevisionEditor().getBalloonMode() != 1) {
			    		int type = wpd.getRevisionEditor().getBalloonSide();
			    		int bw = wpd.getRevisionEditor().getBalloonWidthType();
			    		if(type != 0) {
			    			ex = ex2;
			    		}
			    		
			    		if(bw == 1) {
			    			float w = MeasureUtil.toPixels(wpd.getRevisionEditor().getBalloonWidth());
			    			x = Math.max(w - ex, 5);
			    			if(wrap) {
			    				Math.max(w, 80);
			    			}
			    		}
			    		else if(bw == 0) {
			    			float w = wpd.getRevisionEditor().getBalloonWidth() / 100f;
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
	private static final float computeTabWidth(Document2 doc, LayoutContext lc, ParagraphAttributes line, CharAttributes tabs, // choice: the tab stops and indents are the CharAttributes paragraph settings (as measureTab passes them)
			float x, Paragraph elem, int index, float maxWidth) {
		int count = tabs.tabCount;
		float hangPos;
		if (tabs.specialIndentType == 2) {
			hangPos = tabs.leftIndent + tabs.specialIndentValue;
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
			int tabPos = (int) (tabs.tabOffsets[i] + 0.95F);
			int pos = (int) (x + 0.95F);
			if (tabPos <= pos) {
				i++;
				continue;
			}
			int hang;
			if (lc.addTabsetForHanging && (hang = (int) (hangPos + 0.95F)) > pos && (int) (tabs.tabOffsets[i] + 0.95F) > hang) {
				width = hangPos - x;
			} else {
				width = tabs.tabOffsets[i] - x;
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
			if (lc.addTabsetForHanging && (int) (hangPos + 0.95F) > (int) (0.95F + x)) {
				width = hangPos - x;
			} else {
				// 没有后续制表位时按默认制表位间距计算
				width = lc.defaultTabStop;
				if (ContentTypeUtil.isWPType(doc.getContentType())) {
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
	public static float measureToNextTab(Document2 doc, LayoutContext lc, CharAttributes tabs, TextRunCache runs,
			TextLayoutEngine dc, int offset, int tabType, float x, boolean vertical, int flags) {
		TextSegment text = runs.getText();
		if (text == null) {
			return 0;
		}
		int mode = lc.complexTextNumber; // choice: the measurer's mode slot, where every other measureTextWithHandler caller passes complexTextNumber
		int first = runs.findSegmentIndex(offset);
		if (first < 0) {
			return 0;
		}
		TextSegment seg = TextSegment.obtain();
		boolean ignoreSpecial = FontNameUtil.hasBit(flags, 22);
		float width = 0;
		boolean alignCharFound = false;
		boolean stopCharFound = false;
		int lastDigit = -1;
		float numberWidth = 0;
		for (int run = first; run < runs.getCount(); run++) {
			attrPool = runs.getElementsAtIndex(run, attrPool);
			AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
			CompositeFont font = FontCache.getFontInfo(FontCache.getFontSetForAttrCached(attrPool[0], attrPool[1], asm, false)); // choice: the run font step as at :314 (same attrSets pair, asm, false)
			CharStyle fontAttrs = asm.getCharFontAttrsForView(attrPool[0], attrPool[1],
					attrPool[0].getOtherAttr());
			boolean farEast = asm.isFarEastScript(attrPool[0], attrPool[1]);
			int start = run == first ? offset + 1 : runs.getOffset(run);
			int end = runs.getEndOffset(run);
			if (tabType == 0) {
				for (int i = start; i < end; i++) {
					char ch = text.charAt(text.begin + i);
					if (ch == '\t') {
						end = i;
						alignCharFound = true;
					} else if (ch >= '\n' && ch <= '\u000f' && (!ignoreSpecial || ch != '\u000f' && ch != '\f' && ch != '\u000e')) {
						end = i;
						stopCharFound = true;
					}
				}
				if (asm.isAutoshape(attrPool[0])) {
					ShapeObject shape = WPShapeUtil.getShapeByColumn(doc, asm.getAutoshape(attrPool[0]));
					if (shape != null && shape.getLayoutType() == 6) {
						com.android.a.a.d.p.b rect = WPShapeUtil.getRealRect(shape, new com.android.a.a.d.p.b());
						width += vertical ? rect.d : rect.c;
					}
				}
				seg.init(text.getArray(), -1L, text.begin + start, end - start);
				if (!asm.isHiddenForView(attrPool[0], attrPool[1], lc, true)) {
					width += measureTextWithHandler(seg.getArray(), font, fontAttrs, doc, lc, tabs, 0.0F, dc, seg.begin, farEast,
							(byte) 0, (short) 0, mode, x, 0);
				}
			} else {
				// 小数点对齐：记录连续数字的结尾
				boolean hasDigits = false;
				for (int i = start; i < end; i++) {
					char ch = text.charAt(text.begin + i);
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
					ShapeObject shape = WPShapeUtil.getShapeByColumn(doc, asm.getAutoshape(attrPool[0]));
					if (shape != null && shape.getLayoutType() == 6) {
						com.android.a.a.d.p.b rect = WPShapeUtil.getRealRect(shape, new com.android.a.a.d.p.b());
						width += vertical ? rect.d : rect.c;
					}
				}
				if (hasDigits) {
					seg.init(text.getArray(), -1L, text.begin + start, lastDigit - start + 1);
					if (!asm.isHiddenForView(attrPool[0], attrPool[1], lc, true)) {
						numberWidth = width + measureTextWithHandler(seg.getArray(), font, fontAttrs, doc, lc, tabs, 0.0F, dc,
								seg.begin, farEast, (byte) 0, (short) 0, mode, x, 0);
					} else {
						numberWidth = width;
					}
				}
				seg.init(text.getArray(), -1L, text.begin + start, end - start);
				if (!asm.isHiddenForView(attrPool[0], attrPool[1], lc, true)) {
					width += measureTextWithHandler(seg.getArray(), font, fontAttrs, doc, lc, tabs, 0.0F, dc, seg.begin, farEast,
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
		seg.init((char[]) null, -1L, 0, 0);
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
	    LayoutView root = ew.getUI().getLayout().getChildView();
	    if(root instanceof RootView){
	      width = getSelectionWidth((RootView)root, start, end, flag);
	    }
	    return width;
	  }

	public static float computeWidthAt(STWord ew,
			int offset, int size1, float span, byte axis){
		int type = getRootViewType(ew, 0);
		RootView root = ContentTypeUtil.getManager().getIRoot(ew.getDocument(), type);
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

    /**
     * Draws {@code count} characters of a run starting at ({@code x}, {@code y}) and returns the x position
     * after the last character drawn. Drawing stops once the pen passes the right edge of the clip.
     */
    private static final float drawText(char[] chars, int count, float x, float y, FontGraphics graphics,
            CompositeFont metrics, LineView view, int startOffset, int markFlags, byte direction, boolean scaled,
            int digitShape, int charset, float zoom) {
        CharStyle fontAttr = graphics.getFontAttr();
        float spaceWidth = metrics.measureCharWithFlags(' ', fontAttr, scaled, charset);
        float asianSpaceWidth = metrics.asianFont.getSpaceBoundaryWidth(fontAttr);
        com.android.a.a.ae clipBounds = graphics.getClipBounds();
        int clipRight = (int) ((clipBounds.a + clipBounds.c + 0.5F) / zoom);
        byte gridType;
        int distributed;
        int justified;
        float gridSpacing;
        int halfPunctuation;
        if (view != null) {
            if (view.getAlignment() == 3) {
                justified = 1;
            } else {
                justified = 0;
            }
            if (view.getAlignment() == 4) {
                distributed = 1;
            } else {
                distributed = 0;
            }
            gridType = view.getGridType();
            if (gridType == 2 && fontAttr.autoFit) { // choice: same passage as drawTextRun2 (autoFit, CompositeView, extraFlag, keepTogether)
                CompositeView lineView = (CompositeView) view;
                long storyBase = ContentTypeUtil.getAreaType(lineView.getStartOffset(lineView.getDocument()));
                if (storyBase != 1152921504606846976L && storyBase != 2305843009213693952L) {
                    gridSpacing = view.getGridPitch();
                } else {
                    gridSpacing = 0.0F;
                }
            } else {
                gridSpacing = 0.0F;
            }
            if (view instanceof CompositeView) {
                halfPunctuation = ((CompositeView) view).extraFlag && fontAttr.keepTogether ? 1 : 0;
            } else {
                halfPunctuation = 1;
            }
        } else {
            gridType = 0;
            distributed = 0;
            justified = 0;
            gridSpacing = 0.0F;
            halfPunctuation = 1;
        }
        boolean fixedWidth = FontUtil.isFixedWidthDirection(direction, (short) 0, metrics);
        if (gridType == 3 && fontAttr.autoFit) { // choice: grid snapping of the run is CharStyle.autoFit (twin passage in drawTextRun2)
            char ch = chars[0];
            if (CharUtil.isAsianChar(ch, scaled, charset)) {
                byte punctType = FontNameUtil.getCharClass(ch);
                if (punctType != 0) {
                    float charWidth = 0.0F;
                    float nextX;
                    for (int index = 0; index < count && !(x > clipRight); index++, x = nextX) {
                        if (index == 0) {
                            charWidth = metrics.measureCharWithFallback(ch, fontAttr, scaled, charset);
                            if (halfPunctuation != 0) {
                                charWidth /= 2.0F;
                            }
                        }
                        ch = chars[index];
                        nextX = x + charWidth;
                        if (punctType == 5 && halfPunctuation != 0) {
                            x -= charWidth;
                        }
                        int dir;
                        if (FontNameUtil.hasVerticalForm(ch)) {
                            dir = direction & 0xf;
                            graphics.setCharDirection((byte) dir);
                        } else if (FontNameUtil.usesFullDirection(ch)) { // choice: the written FontNameUtil test, as the twin draw passage TextLayoutUtil:288 calls it
                            graphics.setCharDirection(direction);
                        } else {
                            dir = direction >> 4;
                            graphics.setCharDirection((byte) dir);
                        }
                        graphics.drawCharsInAsianFont(chars, index, 1, x, y, charWidth + 0.0F, 0.0F, (short) 0,
                                charset, zoom);
                        graphics.setCharDirection((byte) 0);
                    }
                    return x;
                }
                float pitch = view.getGridPitch();
                float cellWidth = 0.0F;
                for (int index = 0; index < count && !(x > clipRight); index++) {
                    if (index == 0) {
                        float remaining;
                        float width = remaining = metrics.measureCharWithFallback(ch, fontAttr, scaled, charset);
                        cellWidth = 0.0F;
                        // round the glyph width up to whole grid cells
                        while (remaining > 0.0F) {
                            remaining -= pitch;
                            cellWidth += pitch;
                        }
                        // from here on, the inset that centers the glyph in its cells
                        pitch = (cellWidth - width) / 2.0F;
                    }
                    ch = chars[index];
                    float drawX = x + pitch;
                    x += cellWidth;
                    int dir;
                    if (FontNameUtil.hasVerticalForm(ch)) {
                        dir = direction & 0xf;
                        graphics.setCharDirection((byte) dir);
                    } else if (FontNameUtil.usesFullDirection(ch)) { // choice: the written FontNameUtil test, as the twin draw passage TextLayoutUtil:288 calls it
                        graphics.setCharDirection(direction);
                    } else {
                        dir = direction >> 4;
                        graphics.setCharDirection((byte) dir);
                    }
                    if (ch != '\u3000' && ch != '\u2003') {
                        graphics.drawCharsInAsianFont(chars, index, 1, drawX, y, cellWidth + pitch + 0.0F, 0.0F,
                                (short) 0, charset, zoom);
                    } else {
                        graphics.drawFullwidthSpace(drawX - pitch, y, 1, false, markFlags, x - drawX + pitch, zoom);
                    }
                    graphics.setCharDirection((byte) 0);
                }
                return x;
            }
        }
        int highlight = (fontAttr.underline & 0x20) != 0 ? 1 : 0; // choice: bit 0x20 of CharStyle.underline marks text being input (simpletext TextRun sets it)
        com.android.a.a.g savedColor = null;
        long highlightStart;
        if (highlight != 0) {
            highlightStart = getDefaultLongArray()[0]; // choice: the start of the text being input (flag 0x20), -1 for none, as the input underline reads it at 6645
            if (highlightStart >= 0L) {
                savedColor = graphics.getColor();
            }
        } else {
            highlightStart = -1L;
        }
        float curX = x;
        int colorChanged = 0;
        float spaceStartX = 0.0F;
        int spaceCount = 0;
        int clusterLength = 1;
        float punctAdjust = 0.0F;
        float compression = 0.0F;
        float charWidth = 0.0F;
        for (int i = 0; i < count && !(curX > clipRight); i++) {
            char ch = chars[i];
            int lastIndex = count - 1;
            boolean isLast;
            if (i == lastIndex) {
                isLast = true;
            } else {
                isLast = false;
            }
            if (highlightStart >= 0L && colorChanged == 0 && highlightStart <= startOffset + i) {
                graphics.setColor(EBeanConstants.HIGHLIGHT_COLOR);
                colorChanged = 1;
            }
            char next;
            if (isLast) {
                next = '\0';
            } else {
                next = chars[i + 1];
            }
            if (digitShape == 2 && Character.isDigit(ch)) {
                float extra;
                if (distributed != 0) {
                    extra = view.getExtraSpace(startOffset + i);
                } else {
                    extra = 0.0F;
                }
                if (view != null && fontAttr.keepTogether) {
                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next, fontAttr, metrics.normalFont,
                            isLast);
                }
                if (charset != 512) {
                    CharUtil.convertDigits(chars, i, 1, digitShape); // choice: the same passage in the first-commit ViewUtil.16:64 converts the digit in place with convertDigits (written as CharUtil.convertDigits, as lines 2114 and 2312 call it)
                    ch = chars[i];
                }
                charWidth = FontUtil.isLatinFontChar(ch)
                        ? metrics.normalFont.measureCharWithFlags(ch, fontAttr, scaled, charset)
                        : metrics.measureCharWithFlags(ch, fontAttr, scaled, charset);
                float advance = charWidth + extra + punctAdjust;
                float halfSpacing = gridSpacing / 2.0F;
                float endX = curX + advance + halfSpacing;
                if (view != null) {
                    compression = view.getCompression(startOffset + i, 0.0F, null, null, null);
                } else {
                    compression = 0.0F;
                }
                if (isLast && view != null) {
                    int endAdjust = view.getEndAdjust(startOffset + i);
                    if (endAdjust != 0) {
                        x = alignedCharOffset(x, charWidth, endAdjust, 2, 0, metrics, fontAttr, ch, scaled, charset,
                                false);
                    }
                }
                if (FontUtil.isAsianFontChar(ch)) {
                    graphics.drawCharsInAsianFont(chars, i, 1, x, y, advance - compression + halfSpacing, extra,
                            (short) 0, charset, zoom);
                } else {
                    boolean latin = FontUtil.isLatinFontChar(ch);
                    float drawWidth = advance - compression + halfSpacing;
                    if (latin) {
                        graphics.drawCharsInNormalFont(chars, i, 1, x, y, drawWidth, extra, (short) 0, charset, zoom);
                    } else {
                        graphics.drawCharsInNormalFont(chars, i, 1, x, y, drawWidth, extra, (short) 0, charset, zoom);
                    }
                }
                curX = endX - compression;
                x = curX;
            } else if (CharUtil.isAsianChar(ch, scaled, charset)) {
                int dir;
                if (FontNameUtil.hasVerticalForm(ch)) { // choice: the twin draw passage TextLayoutUtil:1406-1408 (and 1095, 1129 here)
                    dir = direction & 0xf;
                    graphics.setCharDirection((byte) dir);
                } else if (FontNameUtil.usesFullDirection(ch)) { // choice: the written FontNameUtil test, as the twin draw passage TextLayoutUtil:288 calls it
                    graphics.setCharDirection(direction);
                } else {
                    dir = direction >> 4;
                    graphics.setCharDirection((byte) dir);
                }
                float extra;
                if (justified == 0 && distributed == 0) {
                    extra = 0.0F;
                } else {
                    extra = view.getExtraSpace(startOffset + i);
                }
                if (!fixedWidth && !FontUtil.isFixedWidthChar(ch, direction, (short) 0)) {
                    charWidth = metrics.measureUnicodeChar(ch, fontAttr, scaled, charset); // choice: the composite font's own char width, as the twin hitTest (8385) takes it
                } else {
                    charWidth = metrics.asianFont.getMaxAdvanceFor(fontAttr); // choice: the full (ideographic) width is the Asian font's max advance, as the asianFullWidth passage below takes it
                }
                float advance = charWidth + extra;
                float endX = curX + advance;
                if (ch != '\u3000') {
                    if (view != null) {
                        compression = view.getCompression(startOffset + i, 0.0F, null, null, null);
                    } else {
                        compression = 0.0F;
                    }
                }
                curX = endX + gridSpacing;
                int endAdjust;
                float drawX;
                if (isLast && view != null && (endAdjust = view.getEndAdjust(startOffset + i)) != 0) {
                    drawX = alignedCharOffset(x, charWidth, endAdjust, 0, 0, metrics, fontAttr, ch, scaled, charset,
                            false);
                } else {
                    drawX = x;
                }
                if (ch != '\u3000' && ch != '\u2003') {
                    if (FontUtil.isQuotation(ch)) {
                        if (ch == '\u201c') {
                            graphics.drawCharsInAsianFont(chars, i, 1, drawX, y, advance - compression + gridSpacing,
                                    extra, (short) 0, charset, zoom);
                        } else {
                            graphics.drawCharsInAsianFont(chars, i, 1, drawX - compression, y,
                                    advance - compression + gridSpacing, extra, (short) 0, charset, zoom);
                        }
                    } else {
                        graphics.drawCharsInAsianFont(chars, i, 1, drawX, y, advance - compression + gridSpacing,
                                extra, (short) 0, charset, zoom);
                    }
                    curX -= compression;
                } else {
                    graphics.drawFullwidthSpace(x, y, 1, false, markFlags, curX - x, zoom);
                }
                graphics.setCharDirection((byte) 0);
                x = curX;
            } else {
                if (ch == ' ') {
                    float extra;
                    if (justified == 0 && distributed == 0) {
                        extra = 0.0F;
                    } else {
                        extra = view.getExtraSpace(startOffset + i);
                    }
                    spaceCount++;
                    if (spaceCount == 1) {
                        spaceStartX = curX;
                    }
                    char prev = i == 0 ? '\0' : chars[i - 1];
                    float endX = curX + (view != null
                            && view.shouldAdjustPair(prev, next, startOffset + i, metrics.normalFont.familyName) // choice: the font-name String useAsianSpace/shouldAdjustPair take is the metrics' familyName
                                    ? asianSpaceWidth + extra
                                    : spaceWidth + extra)
                            + gridSpacing / 2.0F;
                    if (view != null && metrics.normalFont.fontSpec.cjk) {
                        compression = view.getCompression(startOffset + i, 0.0F, null, null, null);
                    } else {
                        compression = 0.0F;
                    }
                    curX = endX - compression;
                    if (i == lastIndex || chars[i + 1] != ' ') {
                        graphics.drawSpace(spaceStartX, y, spaceCount, false, markFlags, curX - spaceStartX, 0,
                                (short) 0, zoom);
                        spaceCount = 0;
                    }
                    if (OUtilities.isOFDGraphics(graphics)) {
                        graphics.drawChars(chars, i, 1, (int) x, (int) y);
                    }
                } else if (!FontUtil.isSpecialSpace(ch)) {
                    if (ch == '\t') {
                        x = curX + spaceWidth;
                        graphics.drawTab(curX, y, x - curX, (short) 0, 0, zoom);
                        curX = x;
                        continue;
                    }
                    if (ch == '\n' || ch == '\r') {
                        graphics.drawReturn(curX, y, (short) 0, false, zoom);
                        curX += 8.0F;
                        x = curX;
                        continue;
                    }
                    if (ch == '\u000b') {
                        graphics.drawTextBreak(curX, y, (short) 0, false, zoom);
                        curX += 8.0F;
                    } else if (ch != '\u0010') {
                        int markOffset;
                        int markType;
                        if (ch == '\f') {
                            if (view != null) {
                                markOffset = startOffset + i;
                                markType = 2;
                                view.paintLeader(null, graphics, curX, y, markOffset, (byte) markType, (short) 0,
                                        direction, zoom);
                            }
                        } else if (ch != '\u000e') {
                            if (ch == '\u000f') {
                                if (view != null) {
                                    view.paintLeader(null, graphics, x, y, startOffset + i, (byte) 0, (short) 0,
                                            direction, zoom);
                                    if (next == '\n' || next == '\r' || next == '\f') {
                                        curX += 190.0F;
                                    }
                                }
                            } else if (ch != '\uffff') {
                                if (!FontUtil.isUnicodeControl(ch)) {
                                    if (FontUtil.isArabic(ch)) {
                                        int kashida;
                                        if (view != null) {
                                            kashida = view.getKashida(startOffset + i);
                                        } else {
                                            kashida = 0;
                                        }
                                        if (kashida != 0) {
                                            // high byte: number of tatweels; next byte: 1 draws them before the
                                            // char, 2 after it
                                            int kashidaCount = (~0xffffff & kashida) >> 24;
                                            int kashidaSide = (0xff0000 & kashida) >> 16;
                                            if (kashidaSide == 1) {
                                                char[] tatweel = {'\u0640'};
                                                int k = 0;
                                                while (k < kashidaCount) {
                                                    float tatweelWidth = metrics.measureReservedChar(tatweel[0], fontAttr,
                                                            scaled, charset);
                                                    curX += tatweelWidth;
                                                    graphics.drawCharsInArabFont(tatweel, 0, 1, x, y, tatweelWidth,
                                                            (short) 0, charset, zoom);
                                                    k++;
                                                    x = curX;
                                                }
                                            }
                                            charWidth = metrics.measureCharWithFlags(ch, fontAttr, scaled, charset);
                                            float halfSpacing = gridSpacing / 2.0F;
                                            curX = curX + charWidth + halfSpacing;
                                            graphics.drawCharsInArabFont(chars, i, 1, x, y, charWidth + halfSpacing,
                                                    (short) 0, charset, zoom);
                                            if (kashidaSide == 2) {
                                                char[] tatweel = {'\u0640'};
                                                int k = 0;
                                                while (k < kashidaCount) {
                                                    charWidth = metrics.measureReservedChar(tatweel[0], fontAttr, scaled,
                                                            charset);
                                                    graphics.drawCharsInArabFont(tatweel, 0, 1, curX, y, charWidth,
                                                            (short) 0, charset, zoom);
                                                    k++;
                                                    curX += charWidth;
                                                }
                                            }
                                        } else {
                                            if (!FontUtil.isArabicMark(ch)) {
                                                charWidth = metrics.measureCharWithFlags(ch, fontAttr, scaled, charset);
                                                curX = curX + charWidth + gridSpacing / 2.0F;
                                            }
                                            graphics.drawCharsInArabFont(chars, i, 1, x, y,
                                                    charWidth + gridSpacing / 2.0F, (short) 0, charset, zoom);
                                        }
                                        punctAdjust = 0.0F;
                                    } else {
                                        if (!FontUtil.usesArabicFont(ch)) {
                                            if (FontUtil.isDevanagari(ch)) {
                                                if (FontUtil.isDevanagariMark(next)
                                                        || ch == '\u094d' && FontUtil.isDevanagariConsonant(next)) {
                                                    punctAdjust = 0.0F;
                                                    clusterLength++;
                                                    continue;
                                                }
                                                float extra;
                                                if (distributed != 0) {
                                                    extra = view.getExtraSpace(startOffset + i);
                                                } else {
                                                    extra = 0.0F;
                                                }
                                                if (view != null && fontAttr.keepTogether) {
                                                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                            fontAttr, metrics.normalFont, isLast);
                                                } else {
                                                    punctAdjust = 0.0F;
                                                }
                                                int clusterStart = i + 1 - clusterLength;
                                                charWidth = metrics.measureCharRange(chars, clusterStart, i, fontAttr,
                                                        scaled, charset);
                                                float halfSpacing = gridSpacing / 2.0F;
                                                curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                if (view != null) {
                                                    compression = view.getCompression(startOffset + i, 0.0F, null,
                                                            null, null);
                                                } else {
                                                    compression = 0.0F;
                                                }
                                                graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength, x, y,
                                                        charWidth - compression + halfSpacing, extra, (short) 0,
                                                        charset, zoom);
                                            } else if (FontUtil.isGujarati(ch)) {
                                                if (FontUtil.isGujaratiMark(next)
                                                        || ch == '\u0acd' && FontUtil.isGujaratiConsonant(next)) {
                                                    punctAdjust = 0.0F;
                                                    clusterLength++;
                                                    continue;
                                                }
                                                float extra;
                                                if (distributed != 0) {
                                                    extra = view.getExtraSpace(startOffset + i);
                                                } else {
                                                    extra = 0.0F;
                                                }
                                                if (view != null && fontAttr.keepTogether) {
                                                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                            fontAttr, metrics.normalFont, isLast);
                                                } else {
                                                    punctAdjust = 0.0F;
                                                }
                                                int clusterStart = i + 1 - clusterLength;
                                                charWidth = metrics.measureCharRange(chars, clusterStart, i, fontAttr,
                                                        scaled, charset);
                                                float halfSpacing = gridSpacing / 2.0F;
                                                curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                if (view != null) {
                                                    compression = view.getCompression(startOffset + i, 0.0F, null,
                                                            null, null);
                                                } else {
                                                    compression = 0.0F;
                                                }
                                                graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength, x, y,
                                                        charWidth - compression + halfSpacing, extra, (short) 0,
                                                        charset, zoom);
                                            } else if (FontUtil.isKannada(ch)) {
                                                if (FontUtil.isKannadaMark(next)
                                                        || ch == '\u0ccd' && FontUtil.isKannadaConsonant(next)) {
                                                    punctAdjust = 0.0F;
                                                    clusterLength++;
                                                    continue;
                                                }
                                                float extra;
                                                if (distributed != 0) {
                                                    extra = view.getExtraSpace(startOffset + i);
                                                } else {
                                                    extra = 0.0F;
                                                }
                                                if (view != null && fontAttr.keepTogether) {
                                                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                            fontAttr, metrics.normalFont, isLast);
                                                } else {
                                                    punctAdjust = 0.0F;
                                                }
                                                int clusterStart = i + 1 - clusterLength;
                                                charWidth = metrics.measureCharRange(chars, clusterStart, i, fontAttr,
                                                        scaled, charset);
                                                float halfSpacing = gridSpacing / 2.0F;
                                                curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                if (view != null) {
                                                    compression = view.getCompression(startOffset + i, 0.0F, null,
                                                            null, null);
                                                } else {
                                                    compression = 0.0F;
                                                }
                                                graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength, x, y,
                                                        charWidth - compression + halfSpacing, extra, (short) 0,
                                                        charset, zoom);
                                            } else if (FontUtil.isMalayalam(ch)) {
                                                if (FontUtil.isMalayalamMark(next)
                                                        || ch == '\u0d4d' && FontUtil.isMalayalamConsonant(next)) {
                                                    punctAdjust = 0.0F;
                                                    clusterLength++;
                                                    continue;
                                                }
                                                float extra;
                                                if (distributed != 0) {
                                                    extra = view.getExtraSpace(startOffset + i);
                                                } else {
                                                    extra = 0.0F;
                                                }
                                                if (view != null && fontAttr.keepTogether) {
                                                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                            fontAttr, metrics.normalFont, isLast);
                                                } else {
                                                    punctAdjust = 0.0F;
                                                }
                                                int clusterStart = i + 1 - clusterLength;
                                                charWidth = metrics.measureCharRange(chars, clusterStart, i, fontAttr,
                                                        scaled, charset);
                                                float halfSpacing = gridSpacing / 2.0F;
                                                curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                if (view != null) {
                                                    compression = view.getCompression(startOffset + i, 0.0F, null,
                                                            null, null);
                                                } else {
                                                    compression = 0.0F;
                                                }
                                                graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength, x, y,
                                                        charWidth - compression + halfSpacing, extra, (short) 0,
                                                        charset, zoom);
                                            } else if (!FontUtil.isGurmukhi(ch)) {
                                                if (FontUtil.isTelugu(ch)) {
                                                    if (FontUtil.isTeluguMark(next)
                                                            || ch == '\u0c4d' && FontUtil.isTeluguConsonant(next)) {
                                                        punctAdjust = 0.0F;
                                                        clusterLength++;
                                                        continue;
                                                    }
                                                    float extra;
                                                    if (distributed != 0) {
                                                        extra = view.getExtraSpace(startOffset + i);
                                                    } else {
                                                        extra = 0.0F;
                                                    }
                                                    if (view != null && fontAttr.keepTogether) {
                                                        punctAdjust = view.getPunctuationAdjust(startOffset + i, ch,
                                                                next, fontAttr, metrics.normalFont, isLast);
                                                    } else {
                                                        punctAdjust = 0.0F;
                                                    }
                                                    int clusterStart = i + 1 - clusterLength;
                                                    charWidth = metrics.measureCharRange(chars, clusterStart, i,
                                                            fontAttr, scaled, charset);
                                                    float halfSpacing = gridSpacing / 2.0F;
                                                    curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                    if (view != null) {
                                                        compression = view.getCompression(startOffset + i, 0.0F, null,
                                                                null, null);
                                                    } else {
                                                        compression = 0.0F;
                                                    }
                                                    graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength,
                                                            x, y, charWidth - compression + halfSpacing, extra,
                                                            (short) 0, charset, zoom);
                                                } else if (FontNameUtil.isClusterScript(ch)) { // choice: slot by slot as the twin chain at 2443-2518
                                                    if (FontNameUtil.isClusterSign(next)) {
                                                        punctAdjust = 0.0F;
                                                        clusterLength++;
                                                        continue;
                                                    }
                                                    float extra;
                                                    if (distributed != 0) {
                                                        extra = view.getExtraSpace(startOffset + i);
                                                    } else {
                                                        extra = 0.0F;
                                                    }
                                                    if (view != null && fontAttr.keepTogether) {
                                                        punctAdjust = view.getPunctuationAdjust(startOffset + i, ch,
                                                                next, fontAttr, metrics.normalFont, isLast);
                                                    } else {
                                                        punctAdjust = 0.0F;
                                                    }
                                                    int clusterStart = i + 1 - clusterLength;
                                                    charWidth = metrics.measureCharRange(chars, clusterStart, i,
                                                            fontAttr, scaled, charset);
                                                    float halfSpacing = gridSpacing / 2.0F;
                                                    curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                    if (view != null) {
                                                        compression = view.getCompression(startOffset + i, 0.0F, null,
                                                                null, null);
                                                    } else {
                                                        compression = 0.0F;
                                                    }
                                                    graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength,
                                                            x, y, charWidth - compression + halfSpacing, extra,
                                                            (short) 0, charset, zoom);
                                                } else if (FontNameUtil.isSyllabicScript(ch)) {
                                                    if (FontNameUtil.isSyllabicSign(next)) {
                                                        punctAdjust = 0.0F;
                                                        clusterLength++;
                                                        continue;
                                                    }
                                                    float extra;
                                                    if (distributed != 0) {
                                                        extra = view.getExtraSpace(startOffset + i);
                                                    } else {
                                                        extra = 0.0F;
                                                    }
                                                    if (view != null && fontAttr.keepTogether) {
                                                        punctAdjust = view.getPunctuationAdjust(startOffset + i, ch,
                                                                next, fontAttr, metrics.normalFont, isLast);
                                                    } else {
                                                        punctAdjust = 0.0F;
                                                    }
                                                    int clusterStart = i + 1 - clusterLength;
                                                    charWidth = metrics.measureCharRange(chars, clusterStart, i,
                                                            fontAttr, scaled, charset);
                                                    float halfSpacing = gridSpacing / 2.0F;
                                                    curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                    if (view != null) {
                                                        compression = view.getCompression(startOffset + i, 0.0F, null,
                                                                null, null);
                                                    } else {
                                                        compression = 0.0F;
                                                    }
                                                    graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength,
                                                            x, y, charWidth - compression + halfSpacing, extra,
                                                            (short) 0, charset, zoom);
                                                } else if (FontUtil.isOriya(ch)) {
                                                    if (FontUtil.isOriyaMark(next)
                                                            || ch == '\u0b4d' && FontUtil.isOriyaConsonant(next)) {
                                                        punctAdjust = 0.0F;
                                                        clusterLength++;
                                                        continue;
                                                    }
                                                    float extra;
                                                    if (distributed != 0) {
                                                        extra = view.getExtraSpace(startOffset + i);
                                                    } else {
                                                        extra = 0.0F;
                                                    }
                                                    if (view != null && fontAttr.keepTogether) {
                                                        punctAdjust = view.getPunctuationAdjust(startOffset + i, ch,
                                                                next, fontAttr, metrics.normalFont, isLast);
                                                    } else {
                                                        punctAdjust = 0.0F;
                                                    }
                                                    int clusterStart = i + 1 - clusterLength;
                                                    charWidth = metrics.measureCharRange(chars, clusterStart, i,
                                                            fontAttr, scaled, charset);
                                                    float halfSpacing = gridSpacing / 2.0F;
                                                    curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                    if (view != null) {
                                                        compression = view.getCompression(startOffset + i, 0.0F, null,
                                                                null, null);
                                                    } else {
                                                        compression = 0.0F;
                                                    }
                                                    graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength,
                                                            x, y, charWidth - compression + halfSpacing, extra,
                                                            (short) 0, charset, zoom);
                                                } else if (!FontUtil.isBengali(ch)) {
                                                    if (FontUtil.isComplexChar(ch)) {
                                                        if (FontUtil.isComplexMark(next)) {
                                                            punctAdjust = 0.0F;
                                                            clusterLength++;
                                                            continue;
                                                        }
                                                        float extra;
                                                        if (distributed != 0) {
                                                            extra = view.getExtraSpace(startOffset + i);
                                                        } else {
                                                            extra = 0.0F;
                                                        }
                                                        if (view != null && fontAttr.keepTogether) {
                                                            punctAdjust = view.getPunctuationAdjust(startOffset + i,
                                                                    ch, next, fontAttr, metrics.normalFont, isLast);
                                                        } else {
                                                            punctAdjust = 0.0F;
                                                        }
                                                        int clusterStart = i + 1 - clusterLength;
                                                        charWidth = metrics.measureCharRange(chars, clusterStart, i,
                                                                fontAttr, scaled, charset);
                                                        float halfSpacing = gridSpacing / 2.0F;
                                                        curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                        if (view != null) {
                                                            compression = view.getCompression(startOffset + i, 0.0F,
                                                                    null, null, null);
                                                        } else {
                                                            compression = 0.0F;
                                                        }
                                                        graphics.drawCharsInHindiFont(chars, clusterStart,
                                                                clusterLength, x, y,
                                                                charWidth - compression + halfSpacing, extra,
                                                                (short) 0, charset, zoom);
                                                    } else if (FontUtil.isKhmer(ch)) {
                                                        if (FontUtil.isKhmerMark(next) || ch == '\u17d2') {
                                                            punctAdjust = 0.0F;
                                                            clusterLength++;
                                                            continue;
                                                        }
                                                        float extra;
                                                        if (distributed != 0) {
                                                            extra = view.getExtraSpace(startOffset + i);
                                                        } else {
                                                            extra = 0.0F;
                                                        }
                                                        if (view != null && fontAttr.keepTogether) {
                                                            punctAdjust = view.getPunctuationAdjust(startOffset + i,
                                                                    ch, next, fontAttr, metrics.normalFont, isLast);
                                                        } else {
                                                            punctAdjust = 0.0F;
                                                        }
                                                        int clusterStart = i + 1 - clusterLength;
                                                        charWidth = metrics.measureCharRange(chars, clusterStart, i,
                                                                fontAttr, scaled, charset);
                                                        float halfSpacing = gridSpacing / 2.0F;
                                                        curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                        if (view != null) {
                                                            compression = view.getCompression(startOffset + i, 0.0F,
                                                                    null, null, null);
                                                        } else {
                                                            compression = 0.0F;
                                                        }
                                                        graphics.drawCharsInHindiFont(chars, clusterStart,
                                                                clusterLength, x, y,
                                                                charWidth - compression + halfSpacing, extra,
                                                                (short) 0, charset, zoom);
                                                    } else if (FontNameUtil.isAbugidaScript(ch)) {
                                                        if (FontNameUtil.isAbugidaSign(next)) {
                                                            punctAdjust = 0.0F;
                                                            clusterLength++;
                                                            continue;
                                                        }
                                                        float extra;
                                                        if (distributed != 0) {
                                                            extra = view.getExtraSpace(startOffset + i);
                                                        } else {
                                                            extra = 0.0F;
                                                        }
                                                        if (view != null && fontAttr.keepTogether) {
                                                            punctAdjust = view.getPunctuationAdjust(startOffset + i,
                                                                    ch, next, fontAttr, metrics.normalFont, isLast);
                                                        } else {
                                                            punctAdjust = 0.0F;
                                                        }
                                                        int clusterStart = i + 1 - clusterLength;
                                                        charWidth = metrics.measureCharRange(chars, clusterStart, i,
                                                                fontAttr, scaled, charset);
                                                        float halfSpacing = gridSpacing / 2.0F;
                                                        curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                        if (view != null) {
                                                            compression = view.getCompression(startOffset + i, 0.0F,
                                                                    null, null, null);
                                                        } else {
                                                            compression = 0.0F;
                                                        }
                                                        graphics.drawCharsInHindiFont(chars, clusterStart,
                                                                clusterLength, x, y,
                                                                charWidth - compression + halfSpacing, extra,
                                                                (short) 0, charset, zoom);
                                                    } else {
                                                        if (!FontUtil.isMyanmar(ch)) {
                                                            float extra;
                                                            if (distributed != 0) {
                                                                extra = view.getExtraSpace(startOffset + i);
                                                            } else {
                                                                extra = 0.0F;
                                                            }
                                                            if (view != null && fontAttr.keepTogether) {
                                                                punctAdjust = view.getPunctuationAdjust(
                                                                        startOffset + i, ch, next, fontAttr,
                                                                        metrics.normalFont, isLast);
                                                            } else {
                                                                punctAdjust = 0.0F;
                                                            }
                                                            boolean noBreak = FontUtil.isNoBreakSpace(ch, charset);
                                                            charWidth = FontNameUtil.measureChar(metrics, ch, fontAttr,
                                                                    scaled, charset, noBreak);
                                                            float halfSpacing = gridSpacing / 2.0F;
                                                            float endX = curX + (charWidth + extra + punctAdjust)
                                                                    + halfSpacing;
                                                            if (view != null) {
                                                                compression = view.getCompression(startOffset + i,
                                                                        0.0F, null, null, null);
                                                            } else {
                                                                compression = 0.0F;
                                                            }
                                                            if (isLast && view != null) {
                                                                int endAdjust = view.getEndAdjust(startOffset + i);
                                                                if (endAdjust != 0) {
                                                                    x = alignedCharOffset(x, charWidth, endAdjust, 1, 0,
                                                                            metrics, fontAttr, ch, scaled, charset,
                                                                            noBreak);
                                                                }
                                                            }
                                                            if (noBreak) {
                                                                graphics.drawNoBreakSpace(ch, x, y,
                                                                        charWidth - compression + halfSpacing,
                                                                        (short) 0, zoom);
                                                            } else if (FontUtil.isComplexChar(ch)) {
                                                                int[] composed = FontUtil.composeChars(ch, chars, i,
                                                                        count);
                                                                if (composed[0] > 0) {
                                                                    i = composed[1];
                                                                    graphics.drawComplexChars(composed[0], x, y,
                                                                            charWidth - compression + halfSpacing,
                                                                            extra, (short) 0, charset, zoom);
                                                                } else {
                                                                    graphics.drawCharsInNormalFont(chars, i, 1, x, y,
                                                                            charWidth - compression + halfSpacing,
                                                                            extra, (short) 0, charset, zoom);
                                                                }
                                                            } else {
                                                                graphics.drawCharsInNormalFont(chars, i, 1, x, y,
                                                                        charWidth - compression + halfSpacing, extra,
                                                                        (short) 0, charset, zoom);
                                                            }
                                                            curX = endX - compression;
                                                            x = curX;
                                                            continue;
                                                        }
                                                        if (FontUtil.isMyanmarMark(next) || ch == '\u1039') {
                                                            punctAdjust = 0.0F;
                                                            clusterLength++;
                                                            continue;
                                                        }
                                                        float extra;
                                                        if (distributed != 0) {
                                                            extra = view.getExtraSpace(startOffset + i);
                                                        } else {
                                                            extra = 0.0F;
                                                        }
                                                        if (view != null && fontAttr.keepTogether) {
                                                            punctAdjust = view.getPunctuationAdjust(startOffset + i,
                                                                    ch, next, fontAttr, metrics.normalFont, isLast);
                                                        } else {
                                                            punctAdjust = 0.0F;
                                                        }
                                                        int clusterStart = i + 1 - clusterLength;
                                                        charWidth = metrics.measureCharRange(chars, clusterStart, i,
                                                                fontAttr, scaled, charset);
                                                        float halfSpacing = gridSpacing / 2.0F;
                                                        curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                        if (view != null) {
                                                            compression = view.getCompression(startOffset + i, 0.0F,
                                                                    null, null, null);
                                                        } else {
                                                            compression = 0.0F;
                                                        }
                                                        graphics.drawCharsInHindiFont(chars, clusterStart,
                                                                clusterLength, x, y,
                                                                charWidth - compression + halfSpacing, extra,
                                                                (short) 0, charset, zoom);
                                                    }
                                                } else {
                                                    if (FontUtil.isBengaliMark(next)
                                                            || ch == '\u09cd' && FontUtil.isBengaliConsonant(next)) {
                                                        punctAdjust = 0.0F;
                                                        clusterLength++;
                                                        continue;
                                                    }
                                                    float extra;
                                                    if (distributed != 0) {
                                                        extra = view.getExtraSpace(startOffset + i);
                                                    } else {
                                                        extra = 0.0F;
                                                    }
                                                    if (view != null && fontAttr.keepTogether) {
                                                        punctAdjust = view.getPunctuationAdjust(startOffset + i, ch,
                                                                next, fontAttr, metrics.normalFont, isLast);
                                                    } else {
                                                        punctAdjust = 0.0F;
                                                    }
                                                    int clusterStart = i + 1 - clusterLength;
                                                    charWidth = metrics.measureCharRange(chars, clusterStart, i,
                                                            fontAttr, scaled, charset);
                                                    float halfSpacing = gridSpacing / 2.0F;
                                                    curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                    if (view != null) {
                                                        compression = view.getCompression(startOffset + i, 0.0F, null,
                                                                null, null);
                                                    } else {
                                                        compression = 0.0F;
                                                    }
                                                    graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength,
                                                            x, y, charWidth - compression + halfSpacing, extra,
                                                            (short) 0, charset, zoom);
                                                }
                                            } else {
                                                if (FontUtil.isGurmukhiMark(next)
                                                        || ch == '\u0a4d' && FontUtil.isGurmukhiConsonant(next)) {
                                                    punctAdjust = 0.0F;
                                                    clusterLength++;
                                                    continue;
                                                }
                                                float extra;
                                                if (distributed != 0) {
                                                    extra = view.getExtraSpace(startOffset + i);
                                                } else {
                                                    extra = 0.0F;
                                                }
                                                if (view != null && fontAttr.keepTogether) {
                                                    punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                            fontAttr, metrics.normalFont, isLast);
                                                } else {
                                                    punctAdjust = 0.0F;
                                                }
                                                int clusterStart = i + 1 - clusterLength;
                                                charWidth = metrics.measureCharRange(chars, clusterStart, i, fontAttr,
                                                        scaled, charset);
                                                float halfSpacing = gridSpacing / 2.0F;
                                                curX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                                if (view != null) {
                                                    compression = view.getCompression(startOffset + i, 0.0F, null,
                                                            null, null);
                                                } else {
                                                    compression = 0.0F;
                                                }
                                                graphics.drawCharsInHindiFont(chars, clusterStart, clusterLength, x, y,
                                                        charWidth - compression + halfSpacing, extra, (short) 0,
                                                        charset, zoom);
                                            }
                                            clusterLength = 1;
                                            x = curX;
                                            continue;
                                        }
                                        float extra = distributed != 0 ? view.getExtraSpace(startOffset + i) : 0.0F;
                                        if (view != null && fontAttr.keepTogether) {
                                            punctAdjust = view.getPunctuationAdjust(startOffset + i, ch, next,
                                                    fontAttr, metrics.normalFont, isLast);
                                        } else {
                                            punctAdjust = 0.0F;
                                        }
                                        charWidth = metrics.measureReservedChar(ch, fontAttr, scaled, charset);
                                        float halfSpacing = gridSpacing / 2.0F;
                                        float endX = curX + (charWidth + extra + punctAdjust) + halfSpacing;
                                        if (view != null) {
                                            compression = view.getCompression(startOffset + i, 0.0F, null, null,
                                                    null);
                                        } else {
                                            compression = 0.0F;
                                        }
                                        if (isLast && view != null) {
                                            int endAdjust = view.getEndAdjust(startOffset + i);
                                            if (endAdjust != 0) {
                                                x = alignedCharOffset(x, charWidth, endAdjust, 1, 0, metrics, fontAttr,
                                                        ch, scaled, charset, false);
                                            }
                                        }
                                        graphics.drawCharsInArabFont(chars, i, 1, x, y,
                                                charWidth - compression + halfSpacing, (short) 0, charset, zoom);
                                        curX = endX - compression;
                                    }
                                    x = curX;
                                    continue;
                                }
                                graphics.drawUnicodeCtrlChar(ch, curX, y, false, true, zoom);
                            }
                        } else if (view != null) {
                            markOffset = startOffset + i;
                            markType = 1;
                            view.paintLeader(null, graphics, curX, y, markOffset, (byte) markType, (short) 0, direction,
                                    zoom);
                        }
                    }
                } else {
                    float extra = justified == 0 && distributed == 0 ? 0.0F : view.getExtraSpace(startOffset + i);
                    spaceCount++;
                    if (spaceCount == 1) {
                        spaceStartX = curX;
                    }
                    curX += spaceWidth + extra;
                    if (i == lastIndex || !FontUtil.isSpecialSpace(chars[i + 1])) {
                        graphics.drawSpace(spaceStartX, y, spaceCount, false, markFlags, curX - spaceStartX, 1,
                                (short) 0, zoom);
                        spaceCount = 0;
                    }
                }
                x = curX;
            }
        }
        if (colorChanged != 0 && savedColor != null) {
            graphics.setColor(savedColor);
        }
        if (spaceCount > 0) {
            graphics.drawSpace(spaceStartX, y, spaceCount, false, markFlags, curX - spaceStartX, 0, (short) 0, zoom);
        }
        return curX;
    }

	/**
	 * 根据方向对连续的文字范围进行绘制。
	 * @param max - 对横排文字，表示可绘制宽度的大小；对纵排文字，表示可绘制高度的大小。
	 * @return float - 对横排文字，表示细粒度下累加的宽度；对纵排文字，表示细粒度下累加的高度。
	 */

	public static final float layoutLeafChars(char[] chs, int off, float orgx,
								   float orgy, FontGraphics g, CompositeFont font, TextLayoutEngine layoutEngine, int textOff,
								   int max, short upDown, byte align, boolean varFnt, int mode, int paper,
								   float extra) {

		// The direction is set before dispatch so every run routine draws with it. Any upDown
		// other than 1, 2 or 3 falls through to layoutChars.
		g.setLeafDir((byte)upDown);
		if(upDown == 1) {
			return LayoutUtil.drawTextRun(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra); // choice: the first-commit name; it marks tabs/returns with direction 1, as the twin TextLayoutUtil.drawRun's dr == 1 routine

		} else if(upDown == 2) {
			// 对齐方式：高 4 位与低 4 位各表示一种对齐
			byte tt = (byte)(align >> 4);

			if(tt == 3 && (byte)(align & 0xF) == 3) {
				return drawCharsRun(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);

			} else if (tt == 0 && (byte)(align & 0xF) == 0) {
				return layoutChars3(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);

			} else {
				return drawTextRun2(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra); // choice: drawTextRun2 marks returns/breaks with direction 2 and aligns with script 2, as drawCharsRun (tab 2) here and drawRun (3) under upDown 3
			}
		} else if(upDown == 3) {
			byte tt = (byte)(align >> 4);
			if(tt == 3 && (byte)(align & 0xF) == 3) {
				return drawRun(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);

			} else if(tt == 0 && (byte)(align & 0xF) == 0) {
				return drawRunBackward(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);

			} else {
				return layoutCharsDown(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);
			}
		} else {
			return drawText(chs, off, orgx, orgy, g, font, layoutEngine instanceof LineView ? (LineView) layoutEngine : null, textOff, max, align, varFnt, mode, paper, extra); // choice: the default horizontal run is drawText (x steps right); a non-wp engine draws without line spacing
		}
	}

	/**
	 * 估算特定字符在特定文字环境下的长度。
	 *
	 * @param chs - 特定的字符。
	 *
	 * @param defSize - 要测量的字符数。
	 *
	 * @param metrics - 字体度量。
	 *
	 * @param stretch - 字符属性。
	 *
	 * @param orgx - 起始横坐标偏移量。
	 *
	 * @param layoutEngine - 行排版引擎。
	 *
	 * @param textOff - 起始字符在段落中的偏移。
	 *
	 * @param gridCompatible -
	 *
	 * @param upDown - 横纵排属性。
	 *
	 * @param digitMode - 数字形状模式。
	 *
	 * @param max - 对横排文字，表示可绘制宽度的大小；对纵排文字，表示可绘制高度的大小。
	 *
	 * @param mode - 文档模式。
	 *
	 * @return float - 测量结果，即字符的长度。
	 */
	public static final float measureTextWidth(char[] chs, int defSize,
												m metrics, CharStyle stretch, float orgx,
												TextLayoutEngine layoutEngine, int textOff,
												boolean gridCompatible, short upDown, int digitMode, float max,
												int mode) {
		if (chs == null || chs.length == 0 || defSize == 0) {
			return 0f;
		}

		int vtype = layoutEngine != null ? layoutEngine.getTabAlign() : 0;
		boolean autoDistance = vtype == 4;
		boolean autoSpace = vtype == 3;
		CompositeFont font = FontCache.getFontMetrics(metrics.getFont());
		float wBlank = font.measureHeight(stretch);
		float wBlank2 = font.asianFont.getSpaceBoundaryWidth(stretch);
		// A negative defSize makes end negative, so the loop is skipped and 0 is returned.
		int end = Math.min(chs.length, defSize);
		float width = orgx;

		for (int i = 0; i < end; i++) {
			char ch = chs[i];

			// This uses the full array length, not end, so when defSize cuts the run short the
			// next character still comes from past the measured range.
			boolean isLast = i == (chs.length - 1);
			char nextChar = isLast ? 0 : chs[i + 1];

			if (digitMode == 2 && Character.isDigit(ch)) {
				if (mode != 512) {
					// This rewrites the caller's array in place (except in mode 512), so ch is
					// read again afterwards.
					CharUtil.convertDigits(chs, i, 1, digitMode);
					ch = chs[i];
				}
				width += font.measureHeight(stretch);

				if(autoDistance) {
					// autoDistance and autoSpace can only be true when layoutEngine is non-null,
					// because a null engine gives alignment type 0.
					width += layoutEngine.getCharSpacing(textOff + i);
				}
				if(layoutEngine != null && stretch.keepTogether) {
					width += layoutEngine.getKerning(textOff + i, ch, nextChar, stretch, font.normalFont, isLast);
				}
			} else if (CharUtil.isAsianChar(ch, gridCompatible, mode)) { // choice: after the digit branch the twin width loop measureTextRun (2320) tests CharUtil.isAsianChar with the same (boolean, mode) arguments; here it takes the full em
				width += font.measureHeight(stretch);

				if(autoDistance || autoSpace) {
					width += layoutEngine.getCharSpacing(textOff + i);
				}
			} else if(ch == ' ') {
				char previous = i == 0 ? 0 : chs[i - 1];
				float adj = 0;
				if(layoutEngine != null
						&& layoutEngine.shouldAdjustPair(previous, nextChar, textOff + i, font.normalFont.familyName)) { // choice: the Asian space-width test is useAsianSpace with the font's familyName, as the same passage at lines 3070 and 3357 (first commit)
					width += wBlank2;
				} else {
					width += wBlank;
				}

				if(autoDistance || autoSpace) {
					adj = layoutEngine.getCharSpacing(textOff + i);
					width += adj;
				}
				if(layoutEngine != null && font.normalFont.fontSpec.cjk) {
					width -= layoutEngine.getExtraWidth(textOff + i, 0f, null, null, null);
				}
			} else if(FontNameUtil.isHalfWidth(ch)) {
				width += wBlank;

				if(autoDistance || autoSpace) {
					width += layoutEngine.getCharSpacing(textOff + i);
				}
			} else if (ch == '\t') {
				width += wBlank;
			} else if (!TextLayoutUtil.isPrintableChar(ch)) {

				// 段落标记前的分页符占用固定宽度
				if (ch == 15
						&& (nextChar == '\n' || nextChar == '\r' || nextChar == '\f')) {

					if (layoutEngine instanceof LayoutView) {
						LayoutView layoutView = (LayoutView) layoutEngine;
						Document2 doc = layoutView.getDocument();

						if (doc != null) {

							if (doc instanceof AttributeSet2
									&& !doc.getAttributeStyleManager()
											.isDocSplitPgBrkAndParaMark((AttributeSet2) doc)) {
								// A page break before a paragraph mark gets a fixed 190 only when
								// the document's style manager does not split the two.
								width += 190.0f;
							}
						}
					}
				}

			} else {
				boolean isAsian = FontNameUtil.isAsianChar(ch);

				float mwidth = font.measureHeight(stretch);

				if (isAsian) {
					width += mwidth;

					int num = 0;
					if(layoutEngine != null) {
						num = layoutEngine.getTabStop(textOff + i);
					}
					
					if(num != 0) {
						// 高 8 位为额外占用的字符个数
						int ww = (num & 0xFF000000) >> 24;
						if(ww != 0) {
							width += ww * font.measureHeight(stretch);
						}
					}
				} else {
					width += mwidth;

					if(layoutEngine != null && stretch.keepTogether) {
						width += layoutEngine.getKerning(textOff + i, ch, nextChar, stretch, font.normalFont, isLast);
					}
				}

				// Asian characters get no extra character spacing here, even under autoDistance.
				if(autoDistance && !isAsian) {
					float adj = layoutEngine.getCharSpacing(textOff + i);
					width += adj;
				}
			}

			// The check runs after the width is added, so the character that crosses max is still
			// counted and the result can be larger than max.
			if (width - orgx > max) {
				break;
			}
		}

		// orgx is added at the start and taken off here, so the result does not depend on it.
		return width - orgx;
	}

    public static final float measureTextRun(char[] text, int count, com.android.a.a.m fontMetrics, CharStyle charStyle,
                                             Document2 doc, LayoutContext layoutContext, CharAttributes charAttributes, float currentX,
                                             TextLayoutEngine layoutEngine, int startPos, boolean isCombining, byte adjust100Width,
                                             short flag, int eastAsianMode, float maxWidth, int textAlign) {
        if (text == null || text.length == 0 || count == 0) {
            return 0.0f;
        }
        float x = currentX;
        float csw = 0;
        boolean isField = false;
        boolean isAdjust100 = true;
        float formShadowWidth = 0;
        boolean isForm = false;
        byte displayMode = 0;
        if (layoutEngine != null) {
            int viewType = layoutEngine.getTabAlign();
            isField = (viewType == 3);
            isForm = (viewType == 4);
            displayMode = layoutEngine.getGridType();
            long cType;
            if (displayMode == 2 && charStyle.autoFit
                    && (cType = WpTextUtils.getAreaMask(((CompositeView) layoutEngine).getStartOffset(doc))) != 0x1000000000000000L
                    && cType != 0x2000000000000000L) {
                formShadowWidth = layoutEngine.getGridPitch();
            }
            isAdjust100 = !(layoutEngine instanceof CompositeView)
                    || ((CompositeView) layoutEngine).adjustEnabled && charStyle.keepTogether;
        }
        CompositeFont cf = FontCache.getFontMetrics(fontMetrics.getFont());
        float spaceWidth = cf.measureCharWithFlags(' ', charStyle, isCombining, textAlign);
        float spaceWidth_100 = cf.asianFont.getSpaceBoundaryWidth(charStyle);
        int breakPos = Math.min(text.length, count);
        boolean isLatin = FontNameUtil.isUniformWidth(adjust100Width, flag, cf);
        // 按字符网格排版时, 东亚字符按网格宽度计算
        if (displayMode == 3 && charStyle.autoFit) {
            char ch = text[0];
            if (CharUtil.isAsianChar(ch, isCombining, textAlign)) {
                float w = layoutEngine.getGridPitch();
                byte script = FontNameUtil.getCharClass(ch);
                if (script == 6 && isAdjust100) {
                    for (int n = 0; n < breakPos; n++) {
                        if (n == 0) {
                            csw = cf.measureUnicodeChar(ch, charStyle, isCombining, textAlign) / 2;
                        }
                        x += csw;
                    }
                    return x - currentX;
                } else if (script == 5 && isAdjust100) {
                    for (int n = 0; n < breakPos; n++) {
                        if (n == 0) {
                            csw = cf.measureUnicodeChar(ch, charStyle, isCombining, textAlign) / 2;
                        }
                        x += csw;
                    }
                    return x - currentX;
                } else {
                    float gridWidth = 0;
                    for (int n = 0; n < breakPos; n++) {
                        if (n == 0) {
                            float rw = cf.measureUnicodeChar(ch, charStyle, isCombining, textAlign);
                            gridWidth = 0;
                            while (rw > 0) {
                                rw -= w;
                                gridWidth += w;
                            }
                        }
                        x += gridWidth;
                    }
                    return x - currentX;
                }
            }
        }
        boolean needAdjust;
        char nextChar;
        float chw;
        int conjunctCharacterCount = 1;
        for (int n = 0; n < breakPos; n++) {
            char ch = text[n];
            needAdjust = false;
            if (n == (text.length - 1)) {
                needAdjust = true;
            }
            nextChar = (needAdjust ? 0 : text[n + 1]);
            if (eastAsianMode == 2 && Character.isDigit(ch)) {
                if (textAlign != 512) {
                    CharUtil.convertDigits(text, n, 1, eastAsianMode);
                    ch = text[n];
                }
                chw = FontNameUtil.usesBaseFontDigit(ch)
                        ? cf.normalFont.measureCharWithFlags(ch, charStyle, isCombining, textAlign)
                        : cf.measureUnicodeChar(ch, charStyle, isCombining, textAlign);
                x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                        + formShadowWidth / 2;
                if (isForm) {
                    x += layoutEngine.getExtraSpace(startPos + n);
                }
                if (layoutEngine != null && charStyle.keepTogether) {
                    x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                }
            } else if (!CharUtil.isAsianChar(ch, isCombining, textAlign)) {
                if (ch == ' ') {
                    char lastChar = (n == 0 ? 0 : text[n - 1]);
                    x = (layoutEngine != null && layoutEngine.shouldAdjustPair(lastChar, nextChar, startPos + n, cf.normalFont.familyName) // choice: the Asian space-width test is useAsianSpace with the font's familyName, as the same passage at lines 3070 and 3357 (first commit)
                            ? x + spaceWidth_100
                            : x + spaceWidth) + formShadowWidth / 2;
                    if (isField || isForm) {
                        x += layoutEngine.getExtraSpace(startPos + n);
                    }
                    x = x - (layoutEngine != null && cf.normalFont.fontSpec.cjk
                            ? layoutEngine.getCompression(startPos + n, 0, null, null, null) : 0);
                } else if (FontNameUtil.isSpaceLike(ch)) {
                    x = x + spaceWidth + formShadowWidth / 2;
                    if (isField || isForm) {
                        x += layoutEngine.getExtraSpace(startPos + n);
                    }
                } else if (ch == '\t') {
                    x += spaceWidth;
                } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                    if (FontNameUtil.isComplexScript(ch)) { // choice: a complex-script char (Arabic, Indic, Thai, ...), as the branches below take it
                        boolean isArabic = FontNameUtil.isArabic(ch);
                        if (isArabic) {
                            x += cf.measureUnicodeChar(ch, charStyle, isCombining, textAlign);
                            int m = layoutEngine != null ? layoutEngine.getTabStop(startPos + n) : 0;
                            if (m != 0) {
                                // 高字节为需要插入的连接线个数
                                int count2 = (m & 0xff000000) >> 24;
                                if (count2 != 0) {
                                    x += (cf.measureUnicodeChar('\u0640', charStyle, isCombining, textAlign) * count2);
                                }
                            }
                        } else if (FontNameUtil.isJoiningChar(ch)) { // choice: the same slot of the twin chain at :8444 (first commit ViewUtil.16:305 isJoiningChar: measured one by one)
                            chw = cf.measureUnicodeChar(ch, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                        } else if (CharUtil.isDevanagari(ch)) {
                            // 组合字符未结束时累计, 结束时整体测量
                            if (CharUtil.isDevanagariMark(nextChar)
                                    || ch == '\u094d' && CharUtil.isDevanagariConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (CharUtil.isGujarati(ch)) {
                            if (CharUtil.isGujaratiMark(nextChar)
                                    || ch == '\u0acd' && CharUtil.isGujaratiConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (CharUtil.isKannada(ch)) {
                            if (CharUtil.isKannadaMark(nextChar)
                                    || ch == '\u0ccd' && CharUtil.isKannadaConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (CharUtil.isMalayalam(ch)) {
                            if (CharUtil.isMalayalamMark(nextChar)
                                    || ch == '\u0d4d' && CharUtil.isMalayalamConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (CharUtil.isGurmukhi(ch)) {
                            if (CharUtil.isGurmukhiMark(nextChar)
                                    || ch == '\u0a4d' && CharUtil.isGurmukhiConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (CharUtil.isTelugu(ch)) {
                            if (CharUtil.isTeluguMark(nextChar)
                                    || ch == '\u0c4d' && CharUtil.isTeluguConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isClusterScript(ch)) {
                            if (FontNameUtil.isClusterSign(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isSyllabicScript(ch)) {
                            if (FontNameUtil.isSyllabicSign(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (CharUtil.isOriya(ch)) {
                            if (CharUtil.isOriyaMark(nextChar)
                                    || ch == '\u0b4d' && CharUtil.isOriyaConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (CharUtil.isBengali(ch)) {
                            if (CharUtil.isBengaliMark(nextChar)
                                    || ch == '\u09cd' && CharUtil.isBengaliConsonant(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isJoiningScript(ch)) {
                            if (FontNameUtil.isJoiningSign(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (CharUtil.isKhmer(ch)) {
                            if (CharUtil.isKhmerMark(nextChar) || ch == '\u17d2') {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (FontNameUtil.isAbugidaScript(ch)) {
                            if (FontNameUtil.isAbugidaSign(nextChar)) {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else if (CharUtil.isMyanmar(ch)) {
                            if (CharUtil.isMyanmarMark(nextChar) || ch == '\u1039') {
                                conjunctCharacterCount++;
                                continue;
                            }
                            chw = cf.measureCharRange(text, n + 1 - conjunctCharacterCount, n, charStyle, isCombining, textAlign);
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                            conjunctCharacterCount = 1;
                        } else {
                            chw = FontNameUtil.measureChar(cf, ch, charStyle, isCombining, textAlign, // choice: the twin width step at :1792-1793 (measureChar with FontUtil.isNoBreakSpace(ch, charset))
                                    FontUtil.isNoBreakSpace(ch, textAlign));
                            x = x + (chw - (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0))
                                    + formShadowWidth / 2;
                            if (layoutEngine != null && charStyle.keepTogether) {
                                x += layoutEngine.getKerning(startPos + n, ch, nextChar, charStyle, cf.normalFont, needAdjust);
                            }
                        }
                        if (isForm && !isArabic) {
                            x += layoutEngine.getExtraSpace(startPos + n);
                        }
                    } else if (ch == '\u000f'
                            && ((nextChar == '\n' || nextChar == '\r' || nextChar == '\f') && doc != null && doc instanceof AttributeSet2
                            && !doc.getAttributeStyleManager().isDocSplitPgBrkAndParaMark((AttributeSet2) doc))) {
                        x += 190;
                    }
                } else {
                    x += 8;
                }
            } else {
                if (!isLatin && !FontNameUtil.isUniformWidthChar(ch, adjust100Width, flag)) {
                    chw = cf.measureUnicodeChar(ch, charStyle, isCombining, textAlign); // choice: the composite font's own char width, as the twin hitTest (8385) takes it
                } else {
                    chw = cf.asianFont.getMaxAdvanceFor(charStyle);
                }
                x += chw;
                if (ch != '\u3000') {
                    x -= (layoutEngine != null ? layoutEngine.getCompression(startPos + n, chw, layoutContext, charAttributes, doc) : 0);
                }
                x += formShadowWidth;
                if (isField || isForm) {
                    x += layoutEngine.getExtraSpace(startPos + n);
                }
            }

            if (x - currentX > maxWidth) {
                break;
            }
        }
        return (x - currentX);
    }

    public static final float measureText(char[] text, com.android.a.a.m fontMetrics, CharStyle charStyle,
                                          float currentX, TextLayoutEngine layoutEngine, int startPos, boolean isCombining, byte adjust100, short flag, int eastAsianMode, final int textAlign) {
        if (BidiUtils.requiresBidi(text)) {
            FontNameUtil.reorderChars(text, 0, text.length, 0); // choice: the same requiresBidi step as the first-commit TextRun (reorderChars)
        }
        return measureTextWithHandler(text, fontMetrics, charStyle, null, null, null, currentX, layoutEngine,
                startPos, isCombining, adjust100,  flag, eastAsianMode, Float.MAX_VALUE, textAlign);
    }

    public static final float measureTextLimit(char[] text, com.android.a.a.m fontMetrics, CharStyle charStyle, float currentX,
                                               TextLayoutEngine layoutEngine,
                                               int startPos, boolean isCombining,
                                               short flag, int eastAsianMode,
                                               final float maxX, final int textAlign) {
        if (text == null || text.length == 0) {
            return 0;
        }
        return measureTextWidth(text, text.length, fontMetrics,
                charStyle, currentX, layoutEngine,
                startPos, isCombining, flag,
                eastAsianMode, maxX, textAlign);
    }

    public static final float measureTextWithHandler(char[] str, com.android.a.a.m fontMetrics, CharStyle charStyle, Document2 doc,
                                                     LayoutContext layoutContext, CharAttributes charAttributes, float currentX,
                                                     TextLayoutEngine layoutEngine,
                                                     int start, boolean isCombining,
                                                     byte dir, short flag,
                                                     int eastAsianMode, final float maxX,
                                                     final int textAlign) {
        if (str == null || str.length == 0) {
            return 0;
        }
        return measureTextRun(str, str.length, fontMetrics, charStyle, doc, layoutContext, charAttributes, currentX,
                layoutEngine, start, isCombining, dir, flag,
                eastAsianMode, maxX, textAlign);
    }

    public static int getCharKind(int ch) {
        if ((ch >= 0 && ch <= 5) || ch == 13
                || ch == 23 || ch == 25) {
            return 0;
        } else if (ContentTypeUtil.isBlankType((char) ch)) {
            return 2;
        } else if (ch == 6 || ch == 7 || ch == 12) {
            return 1;
        } else if (ch == 27) {
            return 4;
        } else {
            return 3;
        }
    }


    /**
     * 获取RootView中的view索引
     */
    public static int getViewIndex(int x, int y, STWord editText) {
        int type = getRootViewType(editText, 0);
        return getViewIndex(x, y, editText, type);
    }

    public static int getViewIndex(int x, int y, STWord editText, int type) {
        RootView rv = ContentTypeUtil.getManager().getIRoot(editText.getDocument(), type);
        if (rv == null || rv.getType() != type) {
            return 1;
        }
        return getCharIndexAt((DocumentView) rv, (float) x, (float) y); // choice: getCharIndexAt gives the 1-based child index at the point
    }

    /**
     * 获取RootView中的view索引
     */
    public static int getViewIndexAtOffset(long offset, boolean isStart, STWord editText) {
        int type = getRootViewType(editText, 0);
        return getViewIndexAtOffset(offset, isStart, editText, type);
    }

    public static int getViewIndexAtOffset(long offset, boolean isStart, STWord editText, int type) {
        OffsetAware rowView = findRowView(editText, offset, isStart, type);
        RootView rv = ContentTypeUtil.getManager().getIRoot(editText.getDocument(), type);
        int index = 1;
        if (rv != null && rv.getType() == type) {
            LayoutView child = ((DocumentView) rv).getChildView();
            while (child != null) {
                if (child == rowView) {
                    return index;
                }
                child = child.getNextView();
                index++;
            }
        }
        return index;
    }

    // 统计区间内文本类型为 1 的批注个数
    private static int countVisibleNotes(Document2 doc, long offset, long range, int type, LayoutView root) {
        int voffset = WpTextUtils.queryNoteRangeCount(doc, range, offset);
        int ztype = (offset == 0x4000000000000000L ? 105 : 104);
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        int from = LayoutUtil.resolveSectionOffset(doc, offset, range, type, root);
        int len = voffset - from;
        for (int k = voffset - 1; k >= from; --k) {
            int pos = ((ComposeElement) doc.getElement(ztype, k)).getPositionID();
            if (asm.getNoteTextType(doc.getLeaf(doc.getPM().getOffset(pos)).getAttributes()) != 1) {
                --len;
            }
        }
        return len;
    }

    public static int getAWLayoutInfoBetween(Document2 dc , Paragraph p0, Paragraph p1, STAttrStyleManager sm,
			LayoutContext context, CompositeView root, long offset, long range, short h) {
    	return ((AWHandler)dc.getHandler(21)).getAWLayoutInfo(p0, p1, sm, context, root, offset, range, h);
    }
	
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
		return LayoutUtil.countChildViews(viewer, 10);
	}

	public static int getSectionCountOfType(STWord viewer, int viewType) {
		RootView root = ContentTypeUtil.getManager().getIRoot(viewer.getDocument(), viewType);
		if (root != null && root.getType() == viewType)
			return ((DocumentView)root).getLayoutCount();
		return 1;
	}

	public static int getChildIndexAt(STWord viewer, long offset, boolean backward, int viewType) {
		RootView root = ContentTypeUtil.getManager().getIRoot(viewer.getDocument(), viewType);
		if (root != null && root.getType() == viewType) {
			for (LayoutView view = ((DocumentView)root).getViewByPosition(offset, backward); view != null; view = view.getParent()) {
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
		return (Integer) locateChild(document, x, y, false, false);
	}

	public static int getViewIndexAt(DocumentView pageList, long offset) {
		LayoutView current = pageList.getViewByOffset(offset);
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
		int line = page.getParagraphAt(pivot).getIndex();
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
    		int kind = tle.getTabAlign();
    		isAlign4th = kind == 4;
    		isAlign3th = kind == 3;
    	}
    	CompositeFont compositeFont = FontCache.getFontMetrics(painter.getFont());
    	float defaultLatinWidth = compositeFont.measureHeight(aCharStyle);
    	float defaultAsianWidth = compositeFont.asianFont.getSafeAscent(aCharStyle);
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
    					? compositeFont.normalFont.measureCharWithFlags(c0, aCharStyle, isSW, bitFlags)
    					: compositeFont.measureCharWithFlags(c0, aCharStyle, isSW, bitFlags));
    			if (isAlign4th) {
    				aWords += tle.getCharSpacing(aOffset + i);
    			}
    			if (tle != null && aCharStyle.keepTogether) { // choice: same kerning passage as drawTextRun2 (keepTogether, getKerning)
    				aWords += tle.getKerning(aOffset + i, c0, c, aCharStyle, compositeFont.normalFont, isLast);
    			}
    		} else if (CharUtil.isZeroWidth(c0, isSW, bitFlags)) {
    			aWords = aBegin + compositeFont.measureHeight(aCharStyle);
    			if (isAlign3th || isAlign4th) {
    				aWords += tle.getCharSpacing(aOffset + i);
    			}
    		} else if (c0 == ' ') {
    			char prev = i == 0 ? '\u0000' : aChars[i - 1];
    			float spaceEnd;
    			if (tle != null && tle.shouldAdjustPair(prev, c, aOffset + i, compositeFont.normalFont.familyName)) { // choice: the Asian space-width test is useAsianSpace with the font's familyName, as the same passage at lines 3070 and 3357 (first commit)
    				spaceEnd = aBegin + defaultAsianWidth;
    			} else {
    				spaceEnd = aBegin + defaultLatinWidth;
    			}
    			if (isAlign3th || isAlign4th) {
    				spaceEnd += tle.getCharSpacing(aOffset + i);
    			}
    			float overX = 0f;
    			if (tle != null && compositeFont.normalFont.fontSpec.cjk) {
    				overX = tle.getExtraWidth(aOffset + i, 0f, null, null, null);
    			}
    			aWords = spaceEnd - overX;
    		} else if (CharUtil.isSpaceLike(c0)) {
    			aWords = aBegin + defaultLatinWidth;
    			if (isAlign3th || isAlign4th) {
    				aWords += tle.getCharSpacing(aOffset + i);
    			}
    		} else if (c0 == 0x09) {
    			aWords = aBegin + defaultLatinWidth;
    		} else if (!TextLayoutUtil.isPrintableChar(c0)) {
    			aWords = aBegin;
    		} else {
    			boolean isArabic = CharUtil.isArabicLetter(c0);
    			if (isArabic) {
    				aWords = aBegin + compositeFont.measureReservedChar(c0, aCharStyle, isSW, bitFlags);
    				int shading = tle != null ? tle.getTabStop(aOffset + i) : 0;
    				if (shading != 0) {
    					// the top byte holds the number of tatweel characters to add
    					int len = (shading & ~0xFFFFFF) >> 24;
    					if (len != 0) {
    						aWords += compositeFont.measureReservedChar('\u0640', aCharStyle, isSW, bitFlags) * len;
    					}
    				}
    			} else {
    				aWords = aBegin + compositeFont.measureHeight(aCharStyle);
    				if (tle != null && aCharStyle.keepTogether) {
    					aWords += tle.getKerning(aOffset + i, c0, c, aCharStyle, compositeFont.normalFont, isLast);
    				}
    			}
    			if (isAlign4th && !isArabic) {
    				aWords += tle.getCharSpacing(aOffset + i);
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

    /**
     * Measures the characters of a run and stores the extent, flags and end index in the view.
     * Returns 0 when the run fits, 1 when the width is exceeded, 2 at a line break and 3 at a
     * page-type break character.
     */
    public static int layoutRun(char[] buffer, com.android.a.a.m fontMetrics, CharStyle charStyle, float width, TextLayoutEngine engine,
    							int offset, boolean level, int languageType, StyledView view, int flag, LayoutContext context, ParagraphAttributes pa, Document2 doc, int languageInfo, Paragraph para) {

    	short left2RightDirection;
		if (engine instanceof CompositeView) {
			CompositeView oldView = (CompositeView)engine;
			oldView.font = pa.font;
			oldView.charAttrs = pa.lineCharSpan; // choice: the grid char pitch is the written lineCharSpan, as at the loop below (first-commit fillSectionStyle charPitch = columns[1] now lineCharSpan)
			oldView.color = context.adjustEnglishPunctuationSpace; // choice: the document punctuation kerning flag, which CharWidthCalc reads with the run's kerning
			left2RightDirection = oldView.getDirection();
		} else {
			left2RightDirection = 0;
		}

        boolean orphan = TextLayoutUtil.isBitSet(flag, 5);
		boolean oneWord = TextLayoutUtil.isBitSet(flag, 4);

        CompositeFont compFont = FontCache.getFontMetrics(fontMetrics.getFont());
        float spaceWidth = compFont.normalFont.measureCharWithFlags(' ', charStyle, level, languageInfo);
        float asianSpaceWidth = compFont.asianFont.getBaselineOffset(charStyle);

        char ch;
        char nextChar;
        float ht;
        int status;
        int i;
        int ilen = buffer.length;

        if (charStyle.autoFit) {
        	i = 0;
        	float sumW = 0.0F;
        	byte m = 32;
        	float gridWidth = 0.0F;
        	ht = 0.0F;
        	while (true) {
        		if (i >= ilen) {
        			status = 0;
        			break;
        		}
        		if (i > 0 && pa.availableSpace < pa.lineCharSpan) {
        			view.setIndex(offset + 1);
        			return 1;
        		}
	        	ch = buffer[i];
	        	int lastIndex = ilen - 1;
	            boolean isLastChar = (i == lastIndex);
	            nextChar = isLastChar ? '\0' : buffer[i + 1];
	            byte curMode;
	            if (!CharUtil.isFarEastChar(ch, level, languageInfo)) {
	            	if (!TextLayoutUtil.isPrintableChar(ch)) {
	            		if (ch == '\u000b' || ch == '\n' || ch == '\r') {
	            			if (m == 32 || m == 0) {
	            				i++;
	            				view.setScale(8.0F);
	            				status = 2;
	            				break;
	            			}
	            			m |= 0x10;
	            			view.setFlags(m);
	            			status = 0;
	            			break;
	            		}
	            		if ((ch == '\f' || ch == '\u000e' || ch == '\u000f') && !TextLayoutUtil.isBitSet(flag, 22)) {
	            			if (m == 32 || m == 0) {
	            				if (orphan && i > 0 && (!oneWord || i != 0)) {
	            					status = 3;
	            					break;
	            				}
	            				i++;
	            				if (ch != '\u000f' || context.splitPageBreakAndParaMark) { // choice: the Word option that keeps a page break (0x0F) apart from the paragraph mark after it
	            					view.setScale(width - sumW);
	            					status = 3;
	            					break;
	            				}
	            				long startOffset = view.getStartOffset(doc);
	            				if (isLastChar) {
	            					nextChar = doc.getChar(i + startOffset);
	            				}
	            				if (nextChar != '\r' && nextChar != '\n' && nextChar != '\f'
	            						|| i + startOffset + 1L == doc.getLength(startOffset)) {
	            					view.setScale(width - sumW);
	            					status = 3;
	            					break;
	            				}
	            				ht = sumW + 190.0F;
	            				i++;
	            				view.setScale(8.0F);
	            				status = 2;
	            				break;
	            			}
	            			m |= 0x10;
	            			view.setFlags(m);
	            			status = 0;
	            			break;
	            		}
	            		curMode = m;
	            	} else {
	            		if (i == 0) {
	            			if (view.getAlignmentFlag() == 0) {
	            				m = 9;
	            			} else {
	            				m = 1;
	            			}
	            			view.setFlags(m);
	            		}
	            		if ((m & 7) != 1) {
	            			if (m != 0) {
	            				m |= 0x10;
	            				view.setFlags(m);
	            			}
	            			status = 0;
	            			break;
	            		}
	            		if (ch == ' ') {
	            			char preChar = (i == 0 ? '\0' : buffer[i - 1]);
	            			if (engine != null && engine.shouldAdjustPair(preChar, nextChar, offset + i, compFont.normalFont.familyName)) {
	            				sumW += asianSpaceWidth;
	            			} else {
	            				sumW += spaceWidth;
	            			}
	            		} else if (FontNameUtil.isSpaceLike(ch)) {
	            			sumW += spaceWidth;
	            		} else if (!FontNameUtil.isArabic(ch)) {
	            			if (languageType == 2 && Character.isDigit(ch) && languageInfo != 512) {
	            				CharUtil.convertDigits(buffer, i, 1, languageType);
	            				ch = buffer[i];
	            			}
	            			sumW += compFont.measureCharWithFlags(ch, charStyle, level, languageInfo);
	            			if (engine != null && charStyle.keepTogether) {
	            				sumW += engine.getKerning(offset + i, ch, nextChar, charStyle, compFont.normalFont, i == lastIndex);
	            			}
	            		} else {
	            			sumW += compFont.measureUnicodeChar(ch, charStyle, level, languageInfo);
	            			int kashidaInfo;
	            			if (engine != null) {
	            				kashidaInfo = engine.getTabStop(offset + i);
	            			} else {
	            				kashidaInfo = 0;
	            			}
	            			if (kashidaInfo != 0) {
	            				// the high byte holds the number of kashidas to add
	            				int kashidaCount = (kashidaInfo & ~0xffffff) >> 24;
	            				if (kashidaCount != 0) {
	            					sumW += compFont.measureUnicodeChar('\u0640', charStyle, level, languageInfo) * kashidaCount;
	            				}
	            			}
	            		}
	            		curMode = m;
	            	}
	            } else {
	        		byte directionType = FontNameUtil.getCharClass(ch);
	        		curMode = 6;
	        		if (directionType == 6) {
	        			boolean hasCharsLeding = context.adjustEnglishPunctuationSpace && charStyle.keepTogether;
	        			if (i == 0) {
	        				if (view.getAlignmentFlag() == 0) {
	        					curMode = 14;
	        				}
	        				view.setFlags(curMode);
	        				gridWidth = compFont.measureUnicodeChar(ch, charStyle, level, languageInfo);
	        				if (hasCharsLeding) {
	        					gridWidth /= 2.0F;
	        				}
	                    } else {
	                    	curMode = m;
	                    }
	        			if ((curMode & 7) != 6) {
	        				if (curMode == 0) {
	        					m = curMode;
	        				} else {
	        					m = (byte) (curMode | 0x10);
	        					view.setFlags(m);
	        				}
	        				status = 0;
	        				break;
	        			}
	        			sumW += gridWidth;
	        			if (hasCharsLeding && curMode == 14) {
	        				boolean isCut;
	        				if (i == lastIndex) {
	        					long offsetLen = para.getStartOffset(doc) + offset + i;
	        					AttributeSet2 attr = doc.getLeaf(offsetLen).getAttributes();
	        					boolean isAutoSpaceDE = context.adjustEnglishPunctuationSpace
	        							&& doc.getAttributeStyleManager().getAutoSpaceFontSize(attr) > 0.0F;
	        					char chl = doc.getChar(offsetLen);
	        					isCut = !(isAutoSpaceDE && FontNameUtil.getCharClass(chl) == 6);
	        				} else {
	        					isCut = FontNameUtil.getCharClass(buffer[i + 1]) != 6;
	        				}
	        				// the trailing half of the grid cell becomes the end inset
	        				if (isCut) {
	        					if (left2RightDirection == 0) {
	        						view.setRightInset(gridWidth);
	        					} else if (left2RightDirection == 2) {
	        						view.setBottomInset(gridWidth);
	        					} else if (left2RightDirection == 3) {
	        						view.setTopInset(gridWidth);
	        					}
	        				}
	        			}
	        		} else if (directionType != 5) {
	        			if (i == 0) {
	        				for (float charWidth = compFont.measureUnicodeChar(ch, charStyle, level, languageInfo); charWidth > 0.0F; charWidth -= pa.lineCharSpan) {
	        					gridWidth += pa.lineCharSpan; // choice: the grid char pitch is the written lineCharSpan
	        				}
	        				view.setFlags((byte) 0);
	        				m = 0;
	        				sumW += gridWidth;
	        				curMode = m;
	        			} else {
	        				if (m != 0) {
	        					m |= 0x10;
	        					view.setFlags(m);
	        					status = 0;
	        					break;
	        				}
	        				sumW += gridWidth;
	        				curMode = m;
	        			}
	        		} else {
	        			boolean hasCharsLeding = context.adjustEnglishPunctuationSpace && charStyle.keepTogether;
	        			if (i == 0) {
	        				if (view.getAlignmentFlag() == 0) {
	        					curMode = 13;
	        				} else {
	        					curMode = 5;
	        				}
	        				view.setFlags(curMode);
	        				gridWidth = compFont.measureUnicodeChar(ch, charStyle, level, languageInfo);
	        				if (hasCharsLeding) {
	        					gridWidth /= 2.0F;
	        				}
	        			} else {
	        				curMode = m;
	        			}
	        			if ((curMode & 7) != 5) {
	        				if (curMode == 0) {
	        					m = curMode;
	        				} else {
	        					m = (byte) (curMode | 0x10);
	        					view.setFlags(m);
	        				}
	        				status = 0;
	        				break;
	        			}
	        			if (i == 0 && hasCharsLeding && curMode == 13) {
	        				boolean isCut;
	        				if (view.getPreView() == null) {
	        					isCut = true;
	        				} else {
	        					long currentPos = para.getStartOffset(doc) + offset - 1L;
	        					AttributeSet2 beforeAttr = doc.getLeaf(currentPos).getAttributes();
	        					boolean isAutoSpaceDE = context.adjustEnglishPunctuationSpace
	        							&& doc.getAttributeStyleManager().getAutoSpaceFontSize(beforeAttr) > 0.0F;
	        					char chl = doc.getChar(currentPos);
	        					isCut = !(isAutoSpaceDE && FontNameUtil.getCharClass(chl) == 5);
	        				}
	        				// the leading half of the grid cell becomes the start inset
	        				if (isCut) {
	        					if (left2RightDirection == 0) {
	        						view.setLeftInset(gridWidth);
	        						view.setX(view.getX() + gridWidth);
	        					} else if (left2RightDirection == 2) {
	        						view.setTopInset(gridWidth);
	        						view.setY(view.getY() + gridWidth);
	        					} else if (left2RightDirection == 3) {
	        						view.setBottomInset(gridWidth);
	        						view.setY(view.getY() - gridWidth);
	        					}
	        				}
	        			}
	        			sumW += gridWidth;
	        		}
	            }
	            if (curMode == 0) {
	            	if (sumW > width) {
	            		view.setFlags(curMode);
	            		m = curMode;
	            		if (oneWord && i == 0) {
	            			i++;
	            			ht = sumW;
	            		}
	            		status = 1;
	            		break;
	            	}
	            	i++;
	            	m = curMode;
	            	ht = sumW;
	            	continue;
	            }
	            if ((curMode & 8) != 8) {
	            	if (sumW > width) {
	            		m = (byte) (curMode | 0x10);
	            		view.setFlags(m);
	            		if (oneWord && i == 0) {
	            			i++;
	            			ht = sumW;
	            		}
	            		status = 1;
	            		break;
	            	}
	            	i++;
	            	m = curMode;
	            	ht = sumW;
	            	continue;
	            }
	            if (!(sumW > width + pa.availableSpace * 100.0F / 1583.0F)) {
	            	i++;
	            	m = curMode;
	            	ht = sumW;
	            	continue;
	            }
	            m = (byte) (curMode | 0x10);
	            view.setFlags(m);
	            i++;
	            ht = sumW;
	            status = 0;
	            break;
        	}
        	if (i == ilen && status == 0 && m != 0 && (m & 0x10) != 16) {
        		long startOffset = para.getStartOffset(doc);
    			long offsetLen = offset + startOffset + i;
    			Paragraph p = doc.getLeaf(offsetLen);
    			AttributeStyleManager mgr = (AttributeStyleManager)doc.getAttributeStyleManager();
    			boolean isHidden = mgr.isHiddenForView(p, para, context, false);
    			if (isHidden) {
    				startOffset = para.getEndOffset(doc);
    			}
    			// skip hidden text to find the character that follows the run
    			while (isHidden && offsetLen < doc.getAreaEndOffset(offsetLen)) {
    				if (offsetLen == startOffset) {
    					para = doc.getParagraph(startOffset);
    					startOffset = para.getEndOffset(doc);
    				}
    				p = doc.getLeaf(offsetLen);
    				isHidden = mgr.isHiddenForView(p, para, context, false);
    				if (isHidden) {
    					offsetLen = doc.getLeafEndOffset(offsetLen);
    				}
    			}
                boolean isDifferScript = false;
                if (!isHidden) {
                	AttributeSet2 attrs = p.getAttributes();
                	boolean farEastScript = mgr.isFarEastScript(attrs);
                    char lastChar = doc.getChar(offsetLen);
                    byte curState = (byte) (m & 7);
                    if (CharUtil.isFarEastChar(lastChar, farEastScript, languageInfo)) {
                        byte lastCharType = FontNameUtil.getCharClass(lastChar);
                        if (lastCharType == 0 || lastCharType != curState || !mgr.isCharSnapToGrid(attrs)) {
                            isDifferScript = true;
                        }
                    } else if (TextLayoutUtil.isPrintableChar(lastChar) ? curState != 1 : curState != 3) {
                        isDifferScript = true;
                    }
            	} else {
            		isDifferScript = true;
            	}
	         	if (isDifferScript) {
	         		view.setFlags((byte) (m | 0x10));
	    		}
	    	}
        } else {
        	int mode = 32;
        	float sumW = 0.0F;
        	i = 0;
        	float gridWidth = 0.0F;
        	ht = 0.0F;
        	while (true) {
        		if (i >= ilen) {
        			status = 0;
        			break;
        		}
        		if (i == 0) {
        			if (view.getAlignmentFlag() == 0) {
        				mode = 12;
        			} else {
        				mode = 4;
        			}
                    view.setFlags((byte) mode);
                }
	        	ch = buffer[i];
	        	int lastIndex = ilen - 1;
	            boolean isLastChar = (i == lastIndex);
	            nextChar = isLastChar ? '\0' : buffer[i + 1];
	            if (CharUtil.isFarEastChar(ch, level, languageInfo)) {
	        		if (gridWidth == 0.0F) {
	        			gridWidth = compFont.asianFont.measureCharByType(ch, charStyle, level, languageInfo);
	        		}
	        		sumW += gridWidth;
	        	} else if (TextLayoutUtil.isPrintableChar(ch)) {
	                if (languageType == 2 && Character.isDigit(ch)) {
	                	if (languageInfo != 512) {
		                	CharUtil.convertDigits(buffer, i, 1, languageType);
			                ch = buffer[i];
	                	}
	                	sumW += (FontNameUtil.useNormalFont(ch) ? compFont.normalFont.measureCharFull(ch, charStyle, level, languageInfo) : compFont.measureUnicodeChar(ch, charStyle, level, languageInfo));
	                	if (engine != null && charStyle.keepTogether) {
	                		sumW += engine.getKerning(offset + i, // choice: the pair spacing, the engine member of this form
	                                ch, nextChar, charStyle, compFont.normalFont, i == lastIndex);
		                }
		        	} else if (ch == ' ') {
	                	char preChar = (i == 0 ? '\0' : buffer[i - 1]);
		                if (engine != null && engine.shouldAdjustPair(preChar, nextChar, offset + i, compFont.normalFont.familyName)) {
		                    sumW += asianSpaceWidth;
		                } else {
	                        sumW += spaceWidth;
	                    }
	                } else if (!FontNameUtil.isSpaceLike(ch)) {
	                	if (FontNameUtil.isArabic(ch)) {
	                		sumW += compFont.arabFont.measureCharByStyle(ch, charStyle, level, languageInfo);
	                		int kashidaInfo;
	                		if (engine != null) {
	                			kashidaInfo = engine.getTabStop(offset + i);
	                		} else {
	                			kashidaInfo = 0;
	                		}
	                		if (kashidaInfo != 0) {
	                			// the high byte holds the number of kashidas to add
	                			int kashidaCount = (~0xffffff & kashidaInfo) >> 24;
	                			if (kashidaCount != 0) {
	                				sumW += compFont.measureUnicodeChar('\u0640', charStyle, level, languageInfo) * kashidaCount;
	                			}
	                		}
	                	} else {
	                		if (ch == '\u001e') {
	                			ch = '-';
	                		}
	                		sumW += (languageInfo & 0x10) != 0 && FontNameUtil.isReservedChar(ch, languageInfo)
	                				? compFont.reservedFont.measureCharWidth(ch, charStyle, level)
	                				: compFont.normalFont.measureCharWithFlags(ch, charStyle, level, languageInfo);
	                		if (engine != null && charStyle.keepTogether) {
	                			sumW += engine.getKerning(offset + i, // choice: the pair spacing, the engine member of this form
	                					ch, nextChar, charStyle, compFont.normalFont, i == lastIndex);
	                		}
	                	}
	                } else {
	                    sumW += spaceWidth;
	                }
	            } else {
	            	if (ch == '\u000b' || ch == '\n' || ch == '\r') {
	            		i++;
	            		view.setScale(8.0F);
	            		status = 2;
	            		break;
	            	}
	            	if ((ch == '\f' || ch == '\u000e' || ch == '\u000f') && !TextLayoutUtil.isBitSet(flag, 22)) {
	            		if (!orphan || i <= 0 && view.getPreView() == null || oneWord && i == 0) {
	            			i++;
	            			if (ch == '\u000f' && !context.splitPageBreakAndParaMark) {
	            				if (isLastChar) {
	            					nextChar = doc.getChar(view.getStartOffset(doc) + offset + i);
	            				}
	            				if (nextChar == '\r' || nextChar == '\n' || nextChar == '\f') {
	            					ht = sumW + 190.0F;
	            					i++;
	            					view.setScale(190.0F);
	            					status = 2;
	            					break;
	            				}
	            			}
	            			view.setScale(width - sumW);
	            		}
	            		status = 3;
	            		break;
	            	}
	            }
	            if (sumW > width) {
					status = 1;
					break;
				}
	            i++;
                ht = sumW;
        	}
        	if (i == ilen) {
				long offsetLen = para.getStartOffset(doc) + offset + i;
	            AttributeSet2 attrs = doc.getLeaf(offsetLen).getAttributes();
	            boolean farEastScript = doc.getAttributeStyleManager().isFarEastScript(attrs);
	            if (CharUtil.isFarEastChar(doc.getChar(offsetLen), farEastScript, languageInfo) ? mode != 0 : mode != 9) {
	         		view.setFlags((byte) (0x10 | mode));
	    		}
	    	}
        }

        view.setIndex(offset + i);
        if (left2RightDirection != 0 && left2RightDirection != 1) {
        	view.setHeight(ht);
        } else {
        	view.setWidth(ht);
        }
        return status;
    }

    public final static int findBreak(char [] buffer, CompositeFont font,
    		CharStyle charStyle, float width, float height,
            TextLayoutEngine engine, int index, byte languageType,
            short left2RightDirection, boolean wraConnect, int languageInfo, int flag) {
        return findBreak(buffer, font, charStyle, width, height, engine, index, true, languageType, left2RightDirection, wraConnect, languageInfo, flag);
    }

    /**
     * Chooses the break search that matches the text direction.
     */
    public final static int findBreak(char [] buffer, CompositeFont font,
    		CharStyle charStyle, float width, float height,
            TextLayoutEngine engine, int index, boolean level, byte languageType,
            short direction, boolean wraConnect, int languageInfo, int flag) {
    	if (direction != 0 && direction != 2) {
    		return findWrapIndex( // choice: findWrapIndex is the break search that walks x leftwards (nextX = x - width), with the same parameters
    				buffer, font, charStyle, width, height, engine, index, level, languageType, direction, wraConnect, languageInfo, flag);
    	}
    	return hitTestCluster( // choice: the mirror of findWrapIndex (x walks rightwards), with the same parameters and midpoint snap
                  buffer, font, charStyle, width, height, engine, index, level, languageType, direction, wraConnect, languageInfo, flag);
    }

	/**
	 * 逐字累计宽度，直到超过最大宽度或遇到换行、分页字符为止，并把结果写入container。
	 * @return 0 全部放下，1 超出宽度，2 行结束，3 分页或分节符
	 */
	public static int fitLine(char[] chars, CompositeFont fonts, CharStyle charStyle, float maxWidth, TextLayoutEngine engine, int offset, boolean numInWord, int language, StyledView container, int typesetAttr, LayoutContext context, ParagraphAttributes pas, int lineBreakIndex) {
		int action = 0;
		float lwidth = 0;
		float charWidth = 0;
		boolean isLastCharInDoc = false;
		char nextChar = 0;
		char ch = 0;

		float pre_w = 0;
		int len = chars.length;
		int k = 0;

		Document2 doc = container.getDocument();
		boolean isInParge = TextLayoutUtil.isBitSet(typesetAttr, 5);
		boolean inFirstLineOfParaOrBox = TextLayoutUtil.isBitSet(typesetAttr, 4);
		// Every character advances by this one value, the normal font's height for the style.
		charWidth = fonts.normalFont.getHeightFor(charStyle);
		while(k < len) {//累计宽度到最大宽度停止
			ch = chars[k];
			isLastCharInDoc = k == len -1 ? true : false;
			nextChar = isLastCharInDoc ? 0 : chars[k+1];
			if(language == 2 && Character.isDigit(ch)) {
				if(lineBreakIndex != 512) {
					// Digits are rewritten in the caller's array, so the converted character is
					// what follows.
					CharUtil.convertDigits(chars, k, 1, language);
					ch = chars[k];
				}
				lwidth += charWidth;
				if(engine != null && charStyle.keepTogether) {
					lwidth += engine.getKerning(k + offset, ch, nextChar, charStyle, fonts.normalFont, isLastCharInDoc);
				}
			} else if(CharUtil.isAsianChar(ch, numInWord, lineBreakIndex) || // choice: the same post-digit test as measureTextWidth (2126) and measureTextRun (2320)
					ch == ' ' ||
					FontNameUtil.isSpaceLike(ch) || ch == '\t') {
				lwidth += charWidth;
			} else if(FontNameUtil.isComplexScript(ch)) {//合成或多字节 -- choice: the complex-script test of the twin width loop (measureTextRun)
				if(FontNameUtil.isArabic(ch)){ // choice: Arabic takes the extra widths counted in the tab-stop top byte, as in the twin loop
					lwidth += charWidth;
					int id = 0;
					if(engine != null) {
						id = engine.getTabStop(k+offset);
						
					}
					if(id != 0) {
						// The top byte of the flags counts extra height-sized widths, e.g.
						// 0x03000000 adds three times the measured height.
						int spec = (id & 0xFF000000)>>24;
						if(spec != 0) {//有占位符
							float h = fonts.measureHeight(charStyle);
							lwidth += h*spec;
						}
					}

					
				} else {
					lwidth += charWidth;
					if(engine != null && charStyle.keepTogether) {
						lwidth += engine.getKerning(k + offset, ch, nextChar, charStyle, fonts.normalFont, isLastCharInDoc);
					}
					
				}

			} else {
				if(ch == 11  || ch == '\n' || ch == '\r') {
					// The line-ending character is consumed so the next line starts after it.
					k = k + 1;
					action = 2;
					container.setScale(8.0F);
					break;
				} else if(ch == '\f' || ch == 0x000E || ch == 0x000F)  {
					if(!TextLayoutUtil.isBitSet(typesetAttr, 22)) {
						if(!isInParge || (k <= 0 && container.getPreView() == null) || ((inFirstLineOfParaOrBox) && (k == 0))) {
							k = k + 1;
							if(ch == 0x000F && !context.splitPageBreakAndParaMark) {
								long offset1 = container.getStartOffset(doc);
								// At the array's end the following character is read from the
								// document; k is already past 0x0F here.
								if(isLastCharInDoc) {
									nextChar = doc.getChar(k + offset1);
								}
								if((nextChar == '\r' || nextChar == '\n' || nextChar == 12) && (k + offset1 + 1) != doc.getLength(offset1)) {
									k = k + 1;
									container.setScale(8.0F);
									action = 2;
									break;
								}
							}
							float w1 = maxWidth - lwidth;
							container.setScale(w1);
							container.setScale(w1);
						}
						action = 3;
						break;
					}

				}
			}
			// Widths are compared at 1/1000 precision after truncation, so 100.0004 against 100.0
			// both give 100000 and the character still fits.
			if((int)(lwidth * 1000) > (int)(maxWidth * 1000)) {
				//行最后一个字符为Latin或数字时，需要考虑在单词内是否可断开
				if(inFirstLineOfParaOrBox && k == 0) {
					// The first character of a paragraph's or box's first line is kept even when
					// too wide, so that line never ends empty.
					k = k + 1;
				} else if(engine != null && engine.isAtomic()) {
					int loc = doc.getContentType();
					if(loc == 0 && (container.getStartOffset(doc) & 0xFFFFFFFF00000000L) == 0x5000000000000000L) {
						loc = 13;
					}
					if(FontNameUtil.isHangingPunctuation(chars[k], loc)) {//当前字符后可以断开 // choice: the hanging test of the twin breaker TextLayoutUtil:882-892 (same content type 13 reading)
						k = k + 1;
						pre_w = lwidth;
					}
					// Falls back to the width before this character; when a break after it is
					// allowed, pre_w was just set to include it.
					lwidth = pre_w;
				} else {
					lwidth = pre_w;
				}
				action = 1;
				break;
			} else {
				k++;
				pre_w = lwidth;
			}
		}
		// The stored index is absolute: array start plus characters consumed.
		container.setIndex(k + offset);
		short direct =  container.getDirection();
		// Directions 0 and 1 store the run as width, any other as height.
		if(direct == 0 || direct == 1) {
			container.setWidth(lwidth);
		} else {
			container.setHeight(lwidth);
		}
		return action;
	}

    /**
     * Whether the line holding view follows other content of its paragraph (a line before it);
     * a break character at the very start of the paragraph does not end the run.
     */
    private static boolean hasContentBefore(StyledView view) {
        LayoutView line = view.getParent();
        return line != null && line.getPreView() != null; // choice: content before = an earlier line in the paragraph
    }

    /**
     * 按一定规则将段落拆分成多个视图,并累计其占有的宽度值
     * 
     * @param chars
     * 要拆分的字符数组,它是段落中的指定的一部分内容
     * @param font
     * 字符的字体资源
     * @param style
     * 字符的样式描述
     * @param w
     * 视图的可用宽度
     * @param dc
     * 用于计算字符间距的接口,可以为空
     * @param pstart
     * 段落的起始偏移
     * @param digitLang
     * 数字的本地化方式,为 2 时按本地数字计算
     * @param view
     * 当前排版的视图对象
     * @param flag
     * 控制标记
     * @param context
     * 布局环境
     * @return int 视图的截断类型:0 未截断 | 1 超出可用宽度 | 2 换行 | 3 分页符
     */
    public static int layoutRun(char[] chars, CompositeFont font, CharStyle style, float w, TextLayoutEngine dc,
            int pstart, boolean antialiasing, int digitLang, StyledView view, int flag, LayoutContext context,
            ParagraphAttributes paraAttr, CharAttributes charAttr, Document2 doc, int fontType) {
        float shift = 0;

        if (dc instanceof CompositeView && paraAttr.alignMode == 2 && style.autoFit) {
            long area = WpTextUtils.getAreaMask(view.getStartOffset(doc));
            if (area != 1152921504606846976L && area != 2305843009213693952L) {
                shift = paraAttr.alignWidth - context.usedWidth;
                CompositeView cv = (CompositeView) dc;
                cv.alignMode = paraAttr.alignMode;
                cv.alignShift = shift;
            }
        }

        // 非零时超出可用宽度仍继续排版
        int overflowMode = view.getLayoutMode() > 0 ? 1 : 0;

        boolean lineWrapping = TextLayoutUtil.isBitSet(flag, 5);
        boolean defaultWrapping = TextLayoutUtil.isBitSet(flag, 4);

        float wspace = font.normalFont.measureCharWithFlags(' ', style, antialiasing, fontType);
        float fespace = font.asianFont.getSpaceBoundaryWidth(style);

        int count = chars.length;
        byte vallay = view.getBidiLevel(); // the run's drawn byte, the slot hitTestCluster's callers fill with it (engineIndex, with the direction)
        short direction = view.getDirection();
        boolean fullWidthFont = FontNameUtil.isFullWidthFont(vallay, direction, font);

        int wcount = -1;
        int i = 0;
        float width = 0;
        float x = 0;
        int breakLen = 1;
        int ret = 0;
        float fitWidth = 0;
        float charWidth = 0;

        for (; i < count; i++) {
            char chr = chars[i];
            boolean isLastChar = i == count - 1;
            char nextc = 0;
            if (!isLastChar) {
                nextc = chars[i + 1];
            }

            if (digitLang == 2 && Character.isDigit(chr)) {
                if (fontType != 512) {
                    CharUtil.convertDigits(chars, i, 1, digitLang);
                    chr = chars[i];
                }

                charWidth = CharUtil.isLatinDigit(chr)
                        ? font.normalFont.measureCharWithFlags(chr, style, antialiasing, fontType)
                        : font.measureUnicodeChar(chr, style, antialiasing,
                                fontType);
                x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                        charAttr, doc);
                width = width + (charWidth - x) + shift / 2;
                if (dc != null && style.keepTogether)
                    width += dc.getKerning(pstart + i, chr, nextc, style,
                            font.normalFont, isLastChar);
                wcount = 0;
            } else if (CharUtil.isAsianChar(chr, antialiasing, fontType)) {
                wcount = wcount == 0 ? 0 : chr == '　' ? 1 : 0;
                charWidth = !fullWidthFont && !FontNameUtil.isFullWidthChar(chr, vallay, direction)
                        ? font.measureUnicodeChar(chr, style, antialiasing, fontType)
                        : font.asianFont.getMaxAdvanceFor(style);

                // 全角空格沿用上一个字符的压缩量
                if (chr != '　')
                    x = dc == null ? 0 : dc.getCompression(pstart + i,
                            charWidth, context, charAttr, doc);
                width = width + (charWidth - x) + shift;
            } else if (chr == ' ') {
                wcount = wcount == 0 ? 0 : 1;
                char lastc = i == 0 ? 0 : chars[i - 1];

                float fontWidth = wspace;

                if (dc != null && dc.shouldAdjustPair(lastc, nextc, pstart + i, font.normalFont.familyName))
                    fontWidth = fespace;
                else if (dc != null && font.normalFont.fontSpec.cjk) 
                    fontWidth = wspace - dc.getCompression(pstart + i, wspace, context, charAttr, doc);

                width = width + fontWidth + shift / 2;
            } else if (FontNameUtil.isSpaceLike(chr)) {
                width = width + wspace + shift / 2;
                wcount = wcount == 0 ? 0 : 1;
            } else if (chr == '\t') {
                wcount = wcount == 0 ? 0 : 3;
                width += wspace;
            } else if (chr == '\u0010') {
                // 不计宽度
            } else if (TextLayoutUtil.isPrintableChar(chr)) {
                if (FontNameUtil.isArabic(chr)) {
                    width += font.arabFont.measureCharWithFlags(chr, style, antialiasing,
                            fontType);
                    int arab = dc == null ? 0 : dc.getTabStop(pstart + i);
                    if (arab != 0) {
                        // 高 8 位为需补充的延长符个数
                        int eas = (arab & ~0xffffff) >> 24;
                        if (eas != 0) {
                            width += font.measureReservedChar(
                                    '\u0640', style, antialiasing,
                                    fontType)
                                    * eas;

                        }
                    }
                    wcount = 0;
                } else if (FontNameUtil.isArabic(chr)) {
                    charWidth = font.arabFont.measureCharWithFlags(chr, style, antialiasing,
                            fontType);
                    x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                            charAttr, doc);
                    width = width + (charWidth - x) + shift / 2;
                    if (dc != null && style.keepTogether)
                        width += dc.getKerning(pstart + i, chr, nextc, style,
                                font.normalFont, isLastChar);
                    wcount = 0;
                } else if (CharUtil.isDevanagari(chr)) {
                    if (!CharUtil.isDevanagariMark(nextc)
                            && !(chr == 0x94D && CharUtil
                                    .isDevanagariConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (CharUtil.isGujarati(chr)) {
                    if (!CharUtil.isGujaratiMark(nextc)
                            && !(chr == 2765 && CharUtil
                                    .isGujaratiConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (CharUtil.isKannada(chr)) {
                    if (!CharUtil.isKannadaMark(nextc)
                            && !(chr == 0xCCD && CharUtil
                                    .isKannadaConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (CharUtil.isMalayalam(chr)) {
                    if (!CharUtil.isMalayalamMark(nextc)
                            && !(chr == 0xD4D && CharUtil
                                    .isMalayalamConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (CharUtil.isGurmukhi(chr)) {
                    if (!CharUtil.isGurmukhiMark(nextc)
                            && !(chr == 2637 && CharUtil
                                    .isGurmukhiConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (CharUtil.isTelugu(chr)) {
                    if (!CharUtil.isTeluguMark(nextc)
                            && !(chr == 0xC4D && CharUtil
                                    .isTeluguConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isJoiningScript(chr)) {
                    if (!FontNameUtil.isJoiningSign(nextc)) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isStackingScript(chr)) {
                    if (!FontNameUtil.isStackingMark(nextc)) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (CharUtil.isOriya(chr)) {
                    if (!CharUtil.isOriyaMark(nextc)
                            && !(chr == 0xB4D && CharUtil
                                    .isOriyaConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (CharUtil.isBengali(chr)) {
                    if (!CharUtil.isBengaliMark(nextc)
                            && !(chr == 2509 && CharUtil
                                    .isBengaliConsonant(nextc))) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isSyllabicScript(chr)) { // choice: the syllabic script pair FontNameUtil writes (isSyllabicScript/isSyllabicSign)
                    if (!FontNameUtil.isSyllabicSign(nextc)) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (CharUtil.isKhmer(chr)) {
                    if (!CharUtil.isKhmerMark(nextc) && chr != 0x17D2) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (CharUtil.isMyanmar(chr)) {
                    if (!CharUtil.isMyanmarMark(nextc) && chr != 0x1039) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else if (FontNameUtil.isClusterScript(chr)) {
                    if (!FontNameUtil.isClusterSign(nextc)) {
                        charWidth = font.measureCharRange(chars, i + 1
                                - breakLen, i, style, antialiasing, fontType);
                        x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                                charAttr, doc);
                        width = width + (charWidth - x) + shift / 2;
                        if (dc != null && style.keepTogether)
                            width += dc.getKerning(pstart + i, chr, nextc, style,
                                    font.normalFont, isLastChar);
                        breakLen = 1;
                        wcount = 0;
                    } else {
                        breakLen++;
                        wcount = 0;
                        continue;
                    }
                } else {
                    charWidth = FontNameUtil.measureChar(font, chr, style, // choice: the twin width step at :1792-1793 (measureChar with FontUtil.isNoBreakSpace(ch, charset))
                            antialiasing, fontType, FontUtil
                                    .isNoBreakSpace(chr, fontType));

                    x = dc == null ? 0 : dc.getCompression(pstart + i, charWidth, context,
                            charAttr, doc);

                    width = width + (charWidth - x) + shift / 2;
                    if (dc != null && style.keepTogether) {
                        width += dc.getKerning(pstart + i, chr, nextc, style,
                                font.normalFont, isLastChar);
                    }
                    wcount = 0;
                }
            } else if (chr == '\u000b' || chr == '\n' || chr == '\r') {
                if (wcount != 0)
                    wcount = 2;
                i++;
                view.setScale(8.0F);
                ret = 2;
                break;
            } else if (chr == '\f' || chr == '\u000e' || chr == '\u000f') {
                if (wcount != 0)
                    wcount = 2;
                if (!TextLayoutUtil.isBitSet(flag, 22)) {
                    if (lineWrapping && (i > 0 || view.getPreView() != null || hasContentBefore(view))
                            && (!defaultWrapping || i != 0 || hasContentBefore(view))) {
                        ret = 3;
                        break;
                    }
                    i++;
                    if (chr != '\u000f' || context.splitPageBreakAndParaMark) {
                        view.setScale(w - width);
                        ret = 3;
                        break;
                    }
                    long addr = view.getStartOffset(doc);
                    if (isLastChar)
                        nextc = doc.getChar(i + addr);
                    if (nextc != '\r' && nextc != '\n' && nextc != '\f'
                            || i + addr + 1L == doc.getLength(addr)) {
                        view.setScale(w - width);
                        ret = 3;
                        break;
                    }
                    // 后面紧跟换行或分页时按换行处理
                    fitWidth = width + 190.0F;
                    i++;
                    view.setScale(8.0F);
                    ret = 2;
                    break;
                }
            }

            // 累计宽度超出可用宽度
            if (compareLength(width, w, 4)) {
                if (overflowMode == 0) {
                    if (!defaultWrapping || i != 0) {
                        if (dc != null && charAttr.allowPunctuationOverflow // choice: hanging punctuation is allowed by the paragraph's allowPunctuationOverflow
                                && !context.notUseHanging
                                && !TextLayoutUtil.isBitSet(flag, 27)) {
                            int layoutType = doc.getContentType();
                            if (layoutType == 0
                                    && (view.getStartOffset(doc) & ~0xffffffffL) == 5764607523034234880L)
                                layoutType = 13;

                            if (!context.strictFit && !context.hangDisabled && !style.inField // choice: the run's field flag is CharStyle.inField, which the calling views set (manager.isField) on the style they pass here
                                    && !charAttr.inComment && !charAttr.inRevision
                                    && FontNameUtil.isHangingPunctuation(chars[i], layoutType))
                            {
                                i++;
                                fitWidth = width;
                            }
                        }
                    } else {
                        i++;
                        fitWidth = width;
                    }

                    if (!context.strictFit && x < 0) {
                        if ((w - (width - charWidth + x)) >= charWidth) {
                            i++;
                            fitWidth = width + x;
                        }
                    }

                    if (CharUtil.isDevanagari(chr)
                            || CharUtil.isGujarati(chr)
                            || CharUtil.isKannada(chr)
                            || CharUtil.isMalayalam(chr)
                            || CharUtil.isGurmukhi(chr)
                            || CharUtil.isTelugu(chr)
                            || CharUtil.isOriya(chr)
                            || CharUtil.isBengali(chr)
                            || FontNameUtil.isJoiningScript(chr)
                            || FontNameUtil.isSyllabicScript(chr)
                            || CharUtil.isKhmer(chr)
                            || FontNameUtil.isStackingScript(chr) || FontNameUtil.isClusterScript(chr)) {
                        i++;
                    }

                    ret = 1;
                    break;
                }
                ret = 1;
            }
            fitWidth = width;
        }

        view.setKind((byte) wcount);
        view.setIndex(pstart + i);

        if (direction != 0 && direction != 1) {
            view.setHeight(fitWidth);
        } else {
            view.setWidth(fitWidth);
        }
        return ret;
    }

    protected static long getSignedOffset(RootView root) {
        DocumentEvent e = root.getDocumentModel();

        if (e.getChangeType() == 1) {
            return e.getLength();
        } else if (e.getChangeType() == 2) {
            return -e.getLength();
        }
        return 0;
    }

    protected static long getOffsetInRange(RootView root, long start, long end) {
        if (root == null)
            return -1;

        DocumentEvent de = root.getDocumentModel();
        if (de == null)
            return -1;
        long offset = de.getOffset();
        if (de.isFinished() && (start <= offset && offset < end)) // choice: the mark the first-commit STDocument sets with event.markChanged() before firing; ChangeEvent keeps it in flagged, which DocumentEvent reads as isFinished
            return offset;
        return -1;
    }

    public static long getLastChildStart(LayoutView v, Document2 content) {
        long start = -1;
        if (v == null)
            return start;
        LayoutView child = v.getChildView();
        while (child != null && start < 0) {
            start = child.getStartOffset(content);
            child = child.getNextView();
        }
        return start;
    }

    public static long hitTestOffset(STWord word, float x, float y, int type) {
        Document2 doc = word.getDocument();
        RootView root = ContentTypeUtil.getManager()
                .getIRoot(doc, type);
        if (root == null || root.getType() != type)
            return -1;

        ParagraphView v = findViewAt((DocumentView) root, x, y);
        if (v == null)
            return -1;

        return v.getOffsetAt(x, y, word.getHFEditing());
    }

    public static final long getPositionOffset(STWord view, float x, float y,
            boolean isHeader) {
        ParagraphView v = findViewAt(view, x, y);
        if (v != null) {
            LayoutView l = isHeader ? v.getStyle() : v.getBackground();

            if (l != null)
                return l.getElemStart(view.getDocument());
        }
        long off;
        Document2 doc = view.getDocument();
        Paragraph ps = doc.getSection(0L);

        Paragraph element = isHeader ? WpTextUtils.getHeaderElementAtStart(doc, ps)
                : WpTextUtils.getFooterElementAtMid(doc, ps);

        if (element != null) {
            off = element.getStartOffset(doc);
        } else {
            off = doc.getAreaStartOffset(isHeader ? 1152921504606846976L
                    : 2305843009213693952L);
        }
        return off;
    }
	// 用于定位视图的辅助类

	// 根据给定的偏移和偏向，获取偏移对应的位置
	public static long moveToNeighborOffset(STWord editor, long anchorPos,
		com.android.a.a.d.n.b headPoint, boolean forward) {
		if (editor == null || headPoint == null) {
			return anchorPos;
		}

		LayoutView anchorView = editor.getUI().getLayout().getChildView();
		if (anchorView.getType() == 10) {
			LayoutView view = ViewUtil.findViewAt((DocumentView) anchorView, headPoint.a, headPoint.b);
			if (view != null) {
				LayoutView target;
				if (WpTextUtils.getAreaMask(anchorPos) == 1152921504606846976L) {
					if (forward) {
						view = view.getPreView();
						if (view == null) {
							return anchorPos;
						}
					}
					target = ((ParagraphView) view).getBackground();
				}
				else {
					if (!forward) {
						view = view.getNextView();
						if (view == null) {
							return anchorPos;
						}
					}
					target = ((ParagraphView) view).getStyle();
				}

				if (target != null) {
					anchorPos = target.getStartOffset(editor.getDocument());
					ViewBounds bounds = target.modelToView(anchorPos, false, NodeFactory.getInstance());

					headPoint.a = bounds.x;
					headPoint.b = bounds.y;

					bounds.resetAndRecycle();

					// 累加段落及其父视图的位置
					while (view != null) {
						headPoint.a += view.getX();
						headPoint.b += view.getY();

						if (view.getType() == 11) {
							break;
						}

						view = view.getParent();
					}

					return anchorPos;
				}
			}
		}
		return anchorPos;
	}

	// 设置类型和区域后作为画笔返回
	static com.android.a.a.aa initPaint(GradientSpec spec, int type, com.android.a.a.ae bounds) {
		spec.setType(type);
		spec.setBounds(bounds);
		return spec;
	}

	// 计算出一个点对应的矩形区域
	public static com.android.a.a.ae getRectAtPoint(final float x, final float y, com.android.a.a.ae caretRect, STWord editor) {
		return getRectAtPointScaled(x, y, caretRect, editor, 1);
	}

	public static com.android.a.a.ae getRectAtPointScaled(float x, float y, com.android.a.a.ae caretRect, STWord editor, float zoom) {
		return computeRectAtPoint(x, y, caretRect, editor, zoom, getRootViewType(editor, 0));
	}

	public static com.android.a.a.ae computeRectAtPoint(float x, float y, com.android.a.a.ae caretRect, STWord editor, float zoom, int rootType) {
		emo.simpletext.layout.ContainerView2 editorView = editor.getUI().getLayout(); // choice: the editor view is the UI's layout root container (TextUI.getLayout)
		DocumentView mainView;
		if (caretRect == null) {
			caretRect = new com.android.a.a.ae();
		}

		RootView root = ContentTypeUtil.getManager().getIRoot(editor.getDocument(), rootType);

		if (root != null && root.getType() == rootType) {

			mainView = (DocumentView) root;
            if (mainView.isHideSpaceEnabled()) {
                return computeRectInCompactView(x, y, caretRect, editor, zoom, rootType);
            }
			ParagraphView paraView = ViewUtil.findViewAt(mainView, x / zoom, y / zoom);

			if (paraView != null) {
				// 将相对坐标转换为绝对坐标
				caretRect.a = (int) ((paraView.getX() + editorView.getX() + mainView.getX()) * zoom);
				caretRect.b = (int) ((paraView.getY() + editorView.getY() + mainView.getY()) * zoom);
				caretRect.c = (int) (paraView.getLayoutSpan((byte) 0) * zoom);
				caretRect.d = (int) (paraView.getLayoutSpan((byte) 1) * zoom);
			}
		}

		return caretRect;
	}

	// 计算指定偏移位置的矩形区域
	public static com.android.a.a.ae getRectAtOffset(long offset, boolean forward, com.android.a.a.ae caretRect,
			STWord editor) {
		return computeRectAtOffset(offset, forward, caretRect, editor, getRootViewType(editor, 0));
	}

	public static com.android.a.a.ae computeRectAtOffset(long offset, boolean forward, com.android.a.a.ae caretRect,
			STWord editor, int rootType) {
		if (editor == null){
			return caretRect;
		}
		emo.simpletext.layout.ContainerView2 editorView = editor.getUI().getLayout();
		ParagraphView paraView = ViewUtil.getParagraphViewAt(editor, offset, forward);
		RootView root = ContentTypeUtil.getManager().getIRoot(editor.getDocument(), rootType);
		if (root == null || root.getType() != rootType) {
			return caretRect;
		}
		LayoutView mainView = (LayoutView) root;
		if (paraView != null) {
			caretRect.a = (int) (paraView.getX() + editorView.getX() + mainView.getX());
			caretRect.b = (int) (paraView.getY() + editorView.getY() + mainView.getY());

			caretRect.c = (int) paraView.getLayoutSpan((byte) 0);
			caretRect.d = (int) paraView.getLayoutSpan((byte) 1);
		}
		return caretRect;
	}

	/** 获取偏移对应的矩形区域，特殊位置按给定点计算 */
	public static com.android.a.a.ae getRectForOffset(long offset, boolean forward, com.android.a.a.ae caretRect,
			STWord editor, com.android.a.a.d.n.b headPoint) {
		if (headPoint != null) {
			long posType = WpTextUtils.getAreaMask(offset);
			if (posType == 1152921504606846976L
					|| posType == 2305843009213693952L) {
				return getRectAtPointScaled(headPoint.a, headPoint.b, caretRect, editor, 1.0F);
			}
		}

		return getRectAtOffset(offset, forward, caretRect, editor);
	}

	public static com.android.a.a.ae getRectForRange(com.android.a.a.ac headPoint, com.android.a.a.ae caretRect, STWord editor) {
		if (headPoint == null){
			return caretRect;
		}
		return getRectAtPointScaled(headPoint.x, headPoint.y, caretRect, editor, 1.0F);
	}

	// 获取字段对应背景色
	public static com.android.a.a.g getHighlightedFieldColor(AttributeStyleManager styleManager,
			boolean isEditable, boolean fillFlag, LayoutView view, boolean showMark, boolean isDraft, boolean isExport) {
		AttributeSet2 attrSet = view.getElement().getAttributes();
		com.android.a.a.g c = fillFlag ? styleManager.getHighlightColor(attrSet) : null;

		if ((c != null) || (!(view instanceof StyledView))) {
			return c;
		}

		StyledView styledView = (StyledView) view;
		CharStyle style = styledView.getCharStyle();
		Document2 doc = ((STWord) view.getContainer()).getDocument();
		boolean isGray = AppSettings.getDisplayMode(doc.getSysSheet().getDocument()) == 1;
		if (style != null
				&& ((style.hidden && isEditable && showMark) || style.hasBackground)
				&& !isDraft && styleManager.getEditorType() != 25)
		{
			if (style.hasBackground && isGray) {
				return com.android.a.a.g.GRAY;
			} else if (style.hidden && isEditable && showMark) {
				FieldHandler helper = (FieldHandler) doc.getHandler(4);
				emo.simpletext.segment.TextSegment segment = helper.getOutsideField(styledView.getStartOffset(doc));
				if (segment == null){
					return com.android.a.a.g.GRAY;
				}
				int type = FieldHandler.getFieldID(segment); // choice: the first-commit twin WPShapeMediator seg.getFieldType() on getOutsideField's segment stands as FieldHandler.getFieldID (the field's type)
				if (type == 131 || type == 132 || type == 133) {
					return AppSettings.isExportMode() ? com.android.a.a.g.GRAY : null;
				} else if (isGray) {
					return com.android.a.a.g.GRAY;
				}
			}
		}

		return c;
	}

	// 创建字符边框
	protected static BorderBox2 createCharBorder(Document2 doc, Paragraph para, LayoutView view) {

		BorderBox2 brush = null;
		AttributeStyleManager styleManager = (AttributeStyleManager) ((WPDocument) doc)
				.getAttributeStyleManager();
		AttributeSet2 attr = view.getElement().getAttributes();
		short[] charBorder = styleManager.getCharBorder(attr, para);
		if (charBorder != null) {
			TextSegment segment = doc.getText(view.getStartOffset(doc),
					view.getEndOffset(doc) - view.getStartOffset(doc));
			char ch = segment.first();
			int len = segment.count;
			TextSegment.recycle(segment);
			// 文本很短且首字符为控制字符时不绘制边框
			if (len < 3 && ch >= '\n' && ch <= '\u000f') {
				ManagedBorderBox preBorderBox = null;
				if (view.getPreView() != null) {
					preBorderBox = (ManagedBorderBox) view.getPreView().getBorder();
				}
				if (preBorderBox != null) {
					preBorderBox.setRightCollapsed(false);
				}
				return null;
			}

			int borderType = styleManager.getBorderLineType(charBorder);
			if (borderType < 0) {
				return null;
			}
			com.android.a.a.g borderColor = styleManager.getBorderColor(charBorder);
			if (borderColor == null) {
				borderColor = ThemeColors.BORDER_DEFAULT;
			}
			float width = styleManager.getBorderWidth(charBorder)
					* MeasureUtil.pixelsPerPoint;
			BorderLine left = BorderFactory.createLine(borderType, borderColor, width);
			BorderLine right = BorderFactory.createLine(borderType, borderColor, width);
			right.setDirection(1);
			BorderLine top = null;
			BorderLine bottom = null;

			short[] secondCharBorder  = styleManager.getCharBorderTwo(attr, para);
			if (secondCharBorder != null) {
				int secondBorderType = styleManager.getBorderLineType(secondCharBorder);
				com.android.a.a.g secondBorderColor = styleManager.getBorderColor(secondCharBorder);

				if (secondBorderColor == null) {
					secondBorderColor = ThemeColors.BORDER_DEFAULT;
				}

				float secondWidth = styleManager.getBorderWidth(secondCharBorder) * MeasureUtil.pixelsPerPoint ;
				top = BorderFactory.createLine(secondBorderType, secondBorderColor, secondWidth);
				bottom = BorderFactory.createLine(secondBorderType, secondBorderColor, secondWidth);

				bottom.setDirection(1);
			} else {
				top = BorderFactory.createLine(borderType, borderColor, width);
				bottom = BorderFactory.createLine(borderType, borderColor, width);
				bottom.setDirection(1);
			}

			short[] borderSettings = styleManager.getBorderSetting(attr, para);
			boolean useShadow = false;
			if (borderSettings != null) {
				useShadow = styleManager.getBorderHasShadow(borderSettings);
			}

			BorderPainter patternTL = BorderFactory.createCorner(null, left, right,
					null);
			BorderPainter patternBL = BorderFactory.createCorner(null, null, bottom,
					left);
			BorderPainter patternTR = BorderFactory.createCorner(right, top, null,
					null);
			BorderPainter patternBR = BorderFactory.createCorner(bottom, null, null,
					top);

			ManagedBorderBox borderBox = new ManagedBorderBox(right, left, bottom, top, useShadow);
			borderBox.setCorners(patternTL, patternBL, patternBR, patternTR);

			ManagedBorderBox preBorderBox = null;
			if (view.getPreView() != null) {
				preBorderBox = (ManagedBorderBox) view.getPreView().getBorder();
			}

			short viewDir = 0;
			if (view.getParent() != null) {
				viewDir = view.getParent().getDirection();
			}

			// 处于横排环境
			if ((viewDir == 0)
					|| (viewDir == 1)) {
				if (!useShadow) {
					borderBox.setInsets(-1.0F, -1.0F, 0.0F, 0.0F);
				} else {
					borderBox.setInsets(-1.0F, -2.0F, 0.0F, 1.0F);
				}
				if ((top != null) && (preBorderBox != null)
						&& top.equals(preBorderBox.getTopSide())) {
					if (borderBox.isSolid() == preBorderBox.isSolid()) {
						borderBox.setTopCollapsed(true);
						preBorderBox.setRightCollapsed(true);
					}
				}
			} else {
				if (!useShadow) {
					borderBox.setInsets(0.0F, 0.0F, -1.0F, -1.0F);
				} else {
					borderBox.setInsets(1.0F, 0.0F, -2.0F, -1.0F);
				}
				//处于纵排环境
				if (viewDir == 2) {
					if ((top != null) && (preBorderBox != null)
							&& (top.equals(preBorderBox.getTopSide()))){
						if(borderBox.isSolid() == preBorderBox.isSolid()){
							borderBox.setLeftCollapsed(true);
							preBorderBox.setBottomCollapsed(true);
						}
					}
				}else if(viewDir == 3){
					if ((top != null) && (preBorderBox != null)
							&& (top.equals(preBorderBox.getTopSide()))){
						if(borderBox.isSolid() == preBorderBox.isSolid()){
							borderBox.setBottomCollapsed(true);
							preBorderBox.setLeftCollapsed(true);
						}
					}
				}
			}
			brush = borderBox;
		}
		return brush;
	}

	/**
	 * 根据视图所在环境解析字体
	 */
	public static FontFamilyGroup resolveFontForView(FontFamilyGroup group,
												 LayoutView view, Document2 doc) {

		LayoutView root = view.getParent().getParent().getParent();
		SimpleAttributeSet attrSet = null;

		if (root.getType() == 18) {
			FlowRootView rootView = (FlowRootView) root;
			attrSet  = (SimpleAttributeSet)rootView.getAttributes3();
		}

		return TextUtils2.applyFontAttributes(group, doc, attrSet);
	}

	public static ViewBounds getAbsoluteBounds(LayoutView view) {
		if (view == null){
			return null;
		}
		ViewBounds b = new ViewBounds();
		if (view.getType() == 8){
			return b;
		}
		b.x = view.getLayoutLocation((byte) 0);
		b.y = view.getLayoutLocation((byte) 1);
		LayoutView parent = view.getParent();
		while (true) {
			if (parent == null) {
				return null;
			}
			if(parent.getType() == 8
					|| parent.getType() == 53
					|| parent.getType() == 16){
				break;
			}
			b.x += parent.getX();
			b.y += parent.getY();
			parent = parent.getParent();
		}
		return b;
	}

	public static ViewBounds translateBoundsToDocument(LayoutView view, ViewBounds bounds) {
		if (view == null){
			return bounds;
		}
		if (view .getType() == 18){
			return ((FlowRootView)view).toAbsolutePoint(bounds);
		}else if (view .getType() == 54){
			return ((Balloon)view).getAbsoluteBounds(bounds);
		}
		bounds.x += view.getX();
		bounds.y += view.getY();
		if (view.getType() == 11){
			return bounds;
		}
		ViewBounds rootBounds = null;
		view = view.getParent();
		while(view != null){
			if (view .getType() == 18){
				rootBounds = ((FlowRootView)view).toAbsolutePoint(NodeFactory.getInstance());
				break;
			}else if (view .getType() == 54){
				rootBounds = ((Balloon)view).getAbsoluteBounds(NodeFactory.getInstance());
				break;
			}
			bounds.x += view.getX();
			bounds.y += view.getY();
			if (view.getType() == 11){
				return bounds;
			}
			view = view.getParent();
		}
		if (rootBounds == null) {
			return bounds;
		}
		bounds.x += rootBounds.x;
		bounds.y += rootBounds.y;
		rootBounds.resetAndRecycle();
		return bounds;
	}

	public static ViewBounds translateBoundsFromView(LayoutView view, ViewBounds bounds, boolean isEnd, LayoutView virtualView) {
		if (isEnd) {
			while (view != null) {
				bounds.x += view.getX();
				bounds.y += view.getY();
				if (view.getType() == 7) {
					view = virtualView;
					break;
				}
				view = view.getParent();
			}
		}
		return translateBoundsToDocument(view, bounds);
	}

	/** 获取相对界面坐标 */
	public static ViewBounds getRelativeBounds(LayoutView view, boolean isFrame,
											   ViewBounds b, LayoutView virtualView) {
		if (view == null){
			return null;
		}

		b.x = 0;
		b.y = 0;
		b.width = view.getLayoutSpan((byte) 0);
		b.height = view.getLayoutSpan((byte) 1);
		if (isFrame) {
			b.x = view.getLayoutLocation((byte) 0);
			b.y = view.getLayoutLocation((byte) 1);
			LayoutView parent = view.getParent();
			while(parent != null){
				b.x += parent.getX();
				b.y += parent.getY();
				if (parent.getType() == 7){
					view = virtualView;
					break;
				}
				parent = parent.getParent();
			}
		}
		return ViewUtil.translateBoundsToDocument(view, b);
	}

	public static ViewBounds getRelativeBoundsInView(LayoutView view, boolean isFrame, LayoutView virtualView, ViewBounds b) {
		if (view == null){
			return b;
		}
		b = view.getViewBounds(b);
		b.x = 0;
		b.y = 0;
		if (isFrame){
			while(view != null){
				b.x += view.getX();
				b.y += view.getY();
				if (view.getType() == 7){
					view = virtualView;
					break;
				}
				view = view.getParent();
			}
		}
		return translateBoundsToDocument(view, b);
	}

	/**
	 * 获取光标相对界面坐标
	 */
	public static final ViewBounds getCaretBounds(STWord editor, long offset,
												  float xOffset, float yOffset, boolean forward,
												  float zoom, ViewBounds bounds) {
		long positionType = WpTextUtils.getAreaMask(offset);
		if (ContentTypeUtil.isInTextBox(offset)) {
			Document2 doc = editor.getDocument();
			EditableObject eo = TableHelper.findObjectAtPosition(doc, offset, false, forward);
			if (eo != null) {
				positionType = WpTextUtils.getAreaMask(eo.getObjectType() == 23
						? doc.getPosition(eo.getPositionID())
						: WPShapeUtil.getShapeOffset(doc, eo));
			}
		}

		LayoutView view, realView;
		float offsetX = 0, offsetY = 0;

		if (positionType == 1152921504606846976L ||
				positionType == 2305843009213693952L) {

			// 获取段落View
			ParagraphView paragraphView = ViewUtil.findViewAt(editor, xOffset / zoom, yOffset / zoom);
			if (paragraphView != null) {

				if (positionType == 1152921504606846976L) {
					view = paragraphView.getStyle();
				} else {
					view = paragraphView.getBackground();
				}

				if (view != null) {
					realView = view.getParent();

					if (realView != null && realView != paragraphView) {
						// 以段落位置为基准修正偏移
						offsetX = paragraphView.getX() - realView.getX();
						offsetY= paragraphView.getY() - realView.getY();
					}

					view = view.getChildView(offset, forward);

					if (view != null) {
						if (view.getType() == 4) {
							view = TableUtils2.findCellAt(view, offset, forward);
						} else if (view.getType() == 66) {
							view = view.getChildView(offset, forward);
						}

						if (view == null || view.getType() != 3) {
							return bounds;
						}

						view = view.getChildView();
						Document2 doc = editor.getDocument();
						while (view != null) {
							long start = view.getStartOffset(doc);
							long end = view.getEndOffset(doc);

							if ((start <= offset && end > offset)
									|| (end == offset && forward)) {
								break;
							}
							view = view.getNextView();
						}
					}
				}

			} else {
				view = null;
			}

		} else {
			view = ViewUtil.getSectionAt(editor, offset, forward);
		}
		ViewBounds result = ViewUtil.getAbsoluteBounds(view, bounds);
		if (result != null) {
			result.x += offsetX;
			result.y += offsetY;

			result.x *= zoom;
			result.y *= zoom;

			result.width *= zoom;
			result.height *= zoom;

			return result;
		}
		return bounds;
	}

	public static ViewBounds getCharBounds(STWord editor, long offset, boolean shapeOffset, ViewBounds bounds, boolean zoomed) {
		LayoutView page = ViewUtil.findPageForOffset(editor, offset);
		boolean backwawrd=false;
		Iterator<Balloon> iterator = ((PageView) page).getBalloons().iterator();
		while(iterator.hasNext()){
			Balloon balloon =iterator.next();
			byte type = balloon.getShapeType();
			if (type == 1 || type == 2){
				if (!balloon.containPosition(offset, false) && balloon.containPosition(offset, true)){
					backwawrd = true;
				}
				if (balloon.containPosition(offset, backwawrd ? false: shapeOffset)){
					BoundsProvider shapeBounds = balloon.getBounds();
					float zoom = zoomed ? editor.getZoom() : 1;
					bounds.setBounds((shapeBounds.getX() + page.getLayoutLocation((byte) 0)) * zoom,
							(shapeBounds.getY() + page.getLayoutLocation((byte) 1)) * zoom,
							shapeBounds.getWidth() * zoom, shapeBounds.getHeight() * zoom);
					return bounds;
				}
			}
		}
		if (page != null && bounds != null){
			float offsetX = page.getX();
			float offsetY = page.getY();
			LayoutView view = page.getChildView();

			while( view != null){
				if (view.containPosition(offset, backwawrd ? false : shapeOffset)){
					break;
				}
				view = view.getNextView();
			}
			if (view != null){
				float zoom = zoomed ? editor.getZoom() : 1;
				bounds.setBounds((offsetX + view.getLayoutLocation((byte) 0)) * zoom,
						(offsetY + view.getLayoutLocation((byte) 1)) * zoom,
						view.getLayoutSpan((byte) 0) * zoom, view.getLayoutSpan((byte) 1) * zoom);
			}
		}
		return bounds;
	}

	/**
	 * 获取offset对应View节点
	 */
	public final static LayoutView findViewAtOffset(Document2 doc, long offset, boolean forward, LayoutView rootView){
		if (offset < 0){
			offset = 0;
		}
		LayoutView view = ((RootView) rootView).getViewByPosition(offset, forward);
		while( view != null){
			long end = view.getEndOffset(doc);
			if (offset < end || (offset == end && forward)){
				break;
			}
			view = view.getNextView();
		}
		return view;
	}

	/**
	 * 获取offset所在子视图的前一个视图，没有则返回该子视图
	 */
	protected static LayoutView getChildViewAtOffset(LayoutView parentView, long offset) {
		LayoutView view = parentView.getChildView(offset);
		if (view != null) {
			LayoutView preView = view.getPreView();
			if (preView != null) {
				view = preView;
			}
		}
		return view;
	}

    /**
     * Returns the innermost view under (x, y), or null when no paragraph is there or nothing in it
     * is hit. At every step down the point is rebased, so localX and localY stay relative to the
     * view held in childView. A hit on a type 66 frame returns that item itself.
     */
    public static final LayoutView findViewAtPoint(STWord word, float x, float y, boolean option1, boolean option2, boolean option3, boolean extendToParent) {
        ParagraphView paragraph = findViewAt(word, x, y);
        if(paragraph == null) {
            return null;
        }

        float localX = x - paragraph.getX();
        float localY = y - paragraph.getY();
        LayoutView childView = paragraph.getChildView();
        List<LayoutItem> items = paragraph.getChildren();
        float[] point = {0.0F, 0.0F};
        boolean found;
        // The labelled block leaves found true only when an embedded object took over the search;
        // running off the end of the item list sets it false.
        search: {
            if(items != null && items.size() > 0) {
                int size = items.size();
                for(int i = 0; i < size; i++) {
                    LayoutItem item = items.get(i);
                    // Only the first type 26 object whose area holds the point is used; later
                    // items are not examined.
                    if(item != null && item.getType() == 26) {
                        EditableObject object = (EditableObject) item.getObject();
                        if(object != null) {
                            if(object.isNestedLayout()) {
                                point[0] = localX;
                                point[1] = localY;
                                // On a hit findNestedChild rewrites point into the nested child's
                                // coordinates, which is why the values are copied back below.
                                LayoutView nested = findNestedChild(point, object.getNestedView());
                                if(nested == null) {
                                    continue;
                                }

                                localX = point[0];
                                localY = point[1];
                                childView = nested;
                            }
                            else {
                                SolidObjectEditor editor = object.getEditor();
                                // Objects of layout type 4 are not hit-tested in this pass.
                                if(!(editor instanceof TextObject) || object.getLayoutType() == 4) {
                                    continue;
                                }

                                FlowRootView view = ((TextObject) editor).getView();
                                float objectX = localX - object.getOffsetX();
                                float objectY = localY - object.getOffsetY();
                                // Edges are exclusive: a point exactly on the object's border
                                // counts as a miss.
                                if(view == null || !(objectX > view.getX()) || !(objectX < view.getX() + object.getWidth())
                                        || !(objectY > view.getY()) || !(objectY < view.getY() + object.getHeight())) {
                                    continue;
                                }

                                childView = view.getChildView();
                                // Both the object offset and the view margin are removed so the
                                // point lands in the text view's child coordinates.
                                localX = localX - object.getOffsetX() - view.getScrollX();
                                localY = localY - object.getOffsetY() - view.getScrollY();
                            }

                            found = true;
                            break search;
                        }
                    }
                    else if(item != null && item.getType() == 66) {
                        // The frame is tested against its bounds at the word's current zoom.
                        com.android.a.a.d.p bounds = ((FloatFrameView) item).getScaledBounds(word.getZoom());
                        if(bounds != null && bounds.contains(new com.android.a.a.d.n.b(localX, localY))) {
                            return item;
                        }
                    }
                }
            }

            found = false;
        }

        if(!found) {
            // Second pass over the paragraph's own object list, using the view's layoutContains
            // test instead of explicit bounds.
            List<Object> objects = (List) paragraph.getItems();
            if(objects != null && objects.size() > 0) {
                int size = objects.size();
                for(int i = 0; i < size; i++) {
                    EditableObject object = (EditableObject) objects.get(i);
                    if(object != null) {
                        SolidObjectEditor editor = object.getEditor();
                        if(editor instanceof TextObject) {
                            FlowRootView view = ((TextObject) editor).getView();
                            if(view != null && view.layoutContains(localX - object.getOffsetX(), localY - object.getOffsetY())) {
                                childView = view.getChildView();
                                localX = localX - object.getOffsetX() - view.getScrollX();
                                localY = localY - object.getOffsetY() - view.getScrollY();
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // A view of type 5 holds two layers of children; the upper one is tried first.
        if(!found && childView != null && childView.getType() == 5) {
            LayoutView layer = ((SectionView) childView).getHeaderViews(); // choice: type 5 is SectionView, whose two chains are the header (foot note) and footer (end note) views
            while(layer != null) {
                point[0] = localX - childView.getX() - layer.getX();
                point[1] = localY - childView.getY() - layer.getY();
                LayoutView hit = findChildContaining(point, layer);
                if(hit == null) {
                    layer = layer.getNextView();
                    continue;
                }

                localX = point[0];
                localY = point[1];
                childView = hit;
                found = true;
                break;
            }

            if(!found) {
                // The lower layer is tried only when no upper-layer child holds the point.
                for(LayoutView lowerLayer = ((SectionView) childView).getFooterViews(); lowerLayer != null; lowerLayer = lowerLayer.getNextView()) {
                    point[0] = localX - childView.getX() - lowerLayer.getX();
                    point[1] = localY - childView.getY() - lowerLayer.getY();
                    LayoutView hit = findChildContaining(point, lowerLayer);
                    if(hit != null) {
                        localX = point[0];
                        localY = point[1];
                        childView = hit;
                        break;
                    }
                }
            }
        }

        while(childView != null) {
            int type = childView.getType();
            // Types 5 and 1 are tested with layoutContains, every other type with contains.
            if(type != 5 && type != 1 ? childView.contains(localX, localY) : childView.layoutContains(localX, localY)) {
                // A type 1 view is the deepest level searched and is returned as soon as it holds
                // the point.
                if(type == 1) {
                    return childView;
                }

                localX -= childView.getX();
                localY -= childView.getY();
                childView = childView.getChildView();
                continue;
            }

            // A missed type 1 view, or any view when extendToParent is set, gets a second test
            // with bounds widened along its direction, but only if its last child is type 0 and it
            // has a parent.
            if(type == 1 || extendToParent) {
                LayoutView lastChild = childView.getLastChild();
                LayoutView parent = childView.getParent();
                if(lastChild != null && lastChild.getType() == 0 && parent != null) {
                    float lineHeight = ((StyledView) lastChild).getLineHeight();
                    short direction = childView.getDirection();
                    float viewX = childView.getX();
                    float viewY = childView.getY();
                    float width = childView.getWidth();
                    float height = childView.getHeight();
                    // Directions 0 and 1 change the width, 2 and the rest the height; 0 and 2 grow
                    // by one line height, the others shrink by it, and extendToParent takes the
                    // parent's span instead. Example: width 100, line height 12 gives 112 for
                    // direction 0 and 88 for direction 1.
                    if(direction == 0) {
                        if(!extendToParent) {
                            width += lineHeight;
                        }
                        else {
                            width = parent.getWidth();
                        }
                    }
                    else if(direction != 1) {
                        if(direction == 2) {
                            if(!extendToParent) {
                                height += lineHeight;
                            }
                            else {
                                height = parent.getHeight();
                            }
                        }
                        else if(!extendToParent) {
                            height -= lineHeight;
                        }
                        else {
                            height = parent.getHeight();
                        }
                    }
                    else if(!extendToParent) {
                        width -= lineHeight;
                    }
                    else {
                        width = parent.getWidth();
                    }

                    // Accept the point within half a unit of the widened bounds.
                    if(viewX - localX <= 0.5 && localX - viewX - width <= 0.5 && viewY - localY <= 0.5 && localY - viewY - height <= 0.5) {
                        return childView;
                    }
                }
            }

            // On a miss the search moves to the next sibling at the same level without rebasing
            // the point.
            childView = childView.getNextView();
        }

        return null;
    }

    /**
     * Resolves offset to a line inside parent, looking through a table (type 4) to its cell or
     * through a type 66 view to its child. Returns null unless this reaches a type 3 view with a
     * line covering offset.
     */
    private static LayoutView findChildViewAtOffset(STWord word, long offset, boolean atEnd, LayoutView parent) {
        LayoutView childView = parent.getChildView(offset, atEnd);
        if(childView != null) {
            if(childView.getType() == 4) {
                childView = TableUtils2.findCellAt(childView, offset, atEnd);
            }
            else if(childView.getType() == 66) {
                childView = childView.getChildView(offset, atEnd);
            }

            if(childView != null && childView.getType() == 3) {
                LayoutView line = childView.getChildView();
                Document2 document = word.getDocument();
                while(line != null) {
                    long startOffset = line.getStartOffset(document);
                    long endOffset = line.getEndOffset(document);
                    // Lines cover [start, end); with atEnd an offset equal to a line's end also
                    // matches, so a caret at a line break resolves to the earlier line. Example:
                    // lines [0,10) and [10,20), offset 10 gives the second line, or the first when
                    // atEnd is set.
                    if(startOffset <= offset && endOffset > offset || endOffset == offset && atEnd) {
                        return line;
                    }

                    line = line.getNextView();
                }
            }
        }

        return null;
    }

    /**
     * Returns the fragment of controller holding the point, found by binary search on fragment
     * tops, or null when the chosen fragment has an element that canPaint accepts.
     */
    public static final LayoutView findFragmentAt(PageController controller, AttributeStyleManager styleManager, float x, float y) {
        // The point is clamped into the controller's area first; x also floors at 0.
        if(x > controller.getWidth()) { // choice: the controller's area is its width and height
            x = controller.getWidth();
        }

        if(x < 0.0F) {
            x = 0.0F;
        }

        if(y > controller.getHeight()) {
            y = controller.getHeight();
        }
        else if(y < 5.0F && controller.getType() != 68) {
            y = 0.0F;
        }

        Document2 document = controller.getDocument();
        int type = controller.getType();
        int low = 0;
        // Only type 68 starts the search at the page range's start index, and a negative start is
        // ignored.
        if(type == 68) {
            int startIndex = controller.pageRange.getStartIndex();
            if(startIndex >= 0) {
                low = startIndex;
            }
        }

        int high = Math.min(controller.pageRange.getEndIndex(), controller.fragments.getChildTotal() - 1);
        if(controller.getType() == 68) {
            high = controller.pageRange.getEndIndex();
            if(high > controller.fragments.getChildTotal() - 1) {
                high = controller.fragments.getChildTotal() - 1;
            }
        }

        // Binary search over the fragments by vertical position.
        int sum = low + high;
        LayoutView fragment;
        while(true) {
            // The fragment is fetched before the range check, so when high drops below low the
            // fragment at that last midpoint is the one returned.
            int mid = sum / 2;
            fragment = controller.fragments.getChildAt(mid);
            if(fragment == null || high < low) {
                break;
            }

            float width = fragment.getWidth();
            FoldableView foldable;
            // Only visible fragments that canPaint does not accept are compared; the others go to
            // the skip branch below.
            if(!fragment.isHidden() && !(foldable = (FoldableView) controller).canPaint(fragment)) {
                // Inclusive hit box: vertically from the fragment top through its layout height
                // plus bottom inset, horizontally from 0 to its right edge including both insets.
                if(x >= 0.0F && x <= fragment.getX() + width + fragment.getLeftInset() + fragment.getRightInset() && y >= fragment.getY()
                        && y <= fragment.getY() + getViewHeight(styleManager, fragment) + fragment.getBottomInset()) {
                    if((controller.getType() == 16 || fragment.getElement() == null || !foldable.canPaint(fragment))
                            && (controller.getType() == 68 || fragment.getElement() == null || !foldable.canPaint(fragment))) {
                        break;
                    }

                    mid--;
                    high = mid;
                }
                else if(!(fragment.getY() > y) && (fragment.getY() != 0.0F || fragment.getElemStart(document) <= 0L || !foldable.canPaint(fragment))) {
                    // A top above y sends the search to later fragments, an equal top stops it,
                    // and a top below y sends it to earlier ones.
                    if(fragment.getY() < y) {
                        mid++;
                        low = mid;
                    }
                    else if(fragment.getY() == y) {
                        break;
                    }
                }
                else {
                    mid--;
                    high = mid;
                }
            }
            else {
                int next = mid + 1;
                LayoutView nextFragment = controller.fragments.getChildAt(next);
                int index = next;
                // Skip the following fragments that are hidden or rejected by the controller.
                while(nextFragment != null && (nextFragment.isHidden() || ((FoldableView) controller).canPaint(nextFragment))) {
                    index++;
                    nextFragment = controller.fragments.getChildAt(index);
                }

                // If no usable fragment follows, or the next one starts below y, the answer lies
                // before mid; otherwise the search continues after it.
                if(nextFragment == null || !(nextFragment.getY() <= y)) {
                    high = mid - 1;
                }
                else {
                    low = next;
                }
            }

            sum = low + high;
        }

        // The controller type cannot fail both halves, so any chosen fragment with an element that
        // canPaint accepts yields null.
        if(controller.getType() != 16 && fragment != null && fragment.getElement() != null && ((FoldableView) controller).canPaint(fragment)
                || controller.getType() != 68 && fragment != null && fragment.getElement() != null && ((FoldableView) controller).canPaint(fragment)) {
            return null;
        }

        return fragment;
    }

    /**
     * Returns the first child of parent whose bounds contain point, read in parent's coordinates;
     * point is left unchanged. A null parent or no hit gives null.
     */
    private static final LayoutView findChildContaining(float[] point, LayoutView parent) {
        if(parent != null) {
            LayoutView childView = parent.getChildView();
            while(childView != null) {
                if(childView.contains(point[0], point[1])) {
                    return childView;
                }

                childView = childView.getNextView();
            }
        }

        return null;
    }

    /**
     * Finds the first text object in objects whose bounds strictly contain point and returns its
     * view's first child. Only on a hit is point rewritten into that child's coordinates; a miss
     * leaves it as it was.
     */
    private static final LayoutView findNestedChild(float[] point, EditableObject[] objects) {
        if(objects != null && objects.length != 0) {
            int length = objects.length;
            for(int i = 0; i < length; i++) {
                if(objects[i] != null) {
                    SolidObjectEditor editor = objects[i].getEditor();
                    if(editor instanceof TextObject) {
                        FlowRootView view = ((TextObject) editor).getView();
                        float objectX = point[0] - objects[i].getOffsetX();
                        float objectY = point[1] - objects[i].getOffsetY();
                        if(view != null && objectX > view.getX() && objectX < view.getX() + objects[i].getWidth() && objectY > view.getY()
                                && objectY < view.getY() + objects[i].getHeight()) {
                            LayoutView childView = view.getChildView();
                            point[0] = point[0] - objects[i].getOffsetX() - view.getScrollX();
                            point[1] = point[1] - objects[i].getOffsetY() - view.getScrollY();
                            return childView;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Negative offsets count as 0. With atEnd, or at the end of the offset's area, the lookup uses
     * offset - 1 so the caret belongs to the paragraph of the preceding character. Example: offset
     * 25 with atEnd looks up 24.
     */
    public static final ParaView findParaView(FragmentSource fragments, Document2 document, long offset, boolean atEnd) {
        if(offset < 0L) {
            offset = 0L;
        }

        return (ParaView) fragments.getChildByOffset(atEnd && offset > 0L || offset == document.getAreaEndOffset(offset) ? offset - 1L : offset, document);
    }

    /** Same as the four-argument form, without a point. */
    public static final ParaView findParaView(STWord word, long offset, boolean atEnd) {
        return findParaView(word, offset, atEnd, null);
    }

    /**
     * Returns null when the main view's child is neither a DocumentView nor a RootView; only the
     * DocumentView lookup uses point.
     */
    public static final ParaView findParaView(STWord word, long offset, boolean atEnd, com.android.a.a.d.n.b point) {
        LayoutView childView = word.getUI().getLayout().getChildView();
        LayoutView view;
        if(childView instanceof DocumentView) {
            view = ((DocumentView) childView).findViewAt(offset, atEnd, point);
        }
        else {
            if(!(childView instanceof RootView)) {
                return null;
            }

            view = ((RootView) childView).getViewByPosition(offset, atEnd);
        }

        return (ParaView) view;
    }

    /**
     * Only root types 10 and 47 are handled. Walks up from the view at offset to the nearest type
     * 8 ancestor; without one, the document's first child is returned.
     */
    public static ParagraphView findParagraphView(RootView root, long offset, boolean atEnd) {
        if(root != null && (root.getType() == 10 || root.getType() == 47)) {
            DocumentView documentView = (DocumentView) root;
            LayoutView view;
            for(view = documentView.getViewByPosition(offset, atEnd); view != null; view = view.getParent()) {
                if(view.getType() == 8) {
                    return (ParagraphView) view;
                }
            }

            if(view == null) {
                return (ParagraphView) documentView.getChildView();
            }
        }

        return null;
    }

    /**
     * Returns null unless the root registered for rootType really has that type and locateChild
     * yields a child.
     */
    public static final ParagraphView findParagraphViewAt(STWord word, float x, float y, int rootType, boolean clampToLast) {
        RootView root = ContentTypeUtil.getManager().getIRoot(word.getDocument(), rootType);
        ParagraphView paragraph = null;
        if(root != null && root.getType() == rootType) {
            Object located = locateChild((DocumentView) root, x, y, true, clampToLast);
            if(located != null) {
                paragraph = (ParagraphView) located;
            }
        }

        return paragraph;
    }

    public static ParagraphView getParagraphView(STWord word, int index, boolean lastIfMissing) {
        return getParagraphView(word, index, lastIfMissing, getRootViewType(word, 0));
    }

    /**
     * index is zero-based along the sibling chain. With lastIfMissing an index past the end gives
     * the last child, still null when there are no children.
     */
    public static ParagraphView getParagraphView(STWord word, int index, boolean lastIfMissing, int rootType) {
        RootView root = ContentTypeUtil.getManager().getIRoot(word.getDocument(), rootType);
        if(root != null && root.getType() == rootType) {
            LayoutView childView = ((LayoutView) root).getChildView();
            int current = 0;
            LayoutView last = null;
            while(childView != null) {
                if(current == index) {
                    return (ParagraphView) childView;
                }

                current++;
                last = childView;
                childView = childView.getNextView();
            }

            if(lastIfMissing) {
                return (ParagraphView) last;
            }
        }

        return null;
    }

    /**
     * direction 2 jumps to the last paragraph, -2 to the first, other negative values to the
     * previous one and the rest to the next. Works only under a type 47 page view; otherwise null.
     */
    public static ParagraphView getAdjacentParagraphView(STWord word, ParagraphView paragraph, int direction) {
        emo.simpletext.layout.ContainerView2 rootView = word.getUI().getLayout();
        ParagraphView result = null;
        LayoutView childView;
        if(rootView != null) {
            childView = rootView.getChildView();
        }
        else {
            childView = null;
        }

        if(childView != null && childView.getType() == 47 && paragraph != null) {
            PageView2 pageView = (PageView2) childView;
            LayoutView target;
            if(direction != 2 && direction != -2) {
                boolean backward = direction < 0;
                if(backward) {
                    target = paragraph.getPreView();
                }
                else {
                    target = paragraph.getNextView();
                }

                // Skip a neighbour on the same row.
                if(target != null && target.getY() == paragraph.getY()) {
                    if(backward) {
                        target = target.getPreView();
                    }
                    else {
                        target = target.getNextView();
                    }
                }
            }
            else {
                target = direction == 2 ? pageView.getLastChild() : pageView.getChildView();
            }

            int pageIndex = pageView.getPageIndex(); // choice: the start page PageView2.setPageLayout stores (-1 when none, as PageLayouter.setPageStart sets it)
            if(target != null) {
                result = (ParagraphView) target;
            }

            // With a focus index above 0 the page of the target, or of paragraph when there is no
            // target, is loaded and laid out, and that paragraph is returned.
            if(pageIndex > 0) {
                if(result != null) {
                    paragraph = result;
                }

                if(paragraph != null) {
                    pageIndex = paragraph.getPageIndex();
                }

                boolean notLoaded = !pageView.checkPagesReady(pageIndex); // choice: PageView2.checkPagesReady (uncalled) is true when every page up to the index is laid out
                // -1 is passed when the page is already loaded.
                pageView.setPageLayout(!notLoaded ? -1 : pageIndex, 1, 0.0F); // choice: the (start page, index in page, place) triple PageLayouter.setPageStart:948 sets as setPageLayout(-1, 1, 0) before the pages are laid out; getPageIndex above reads it
                pageView.layoutPages(word.getDocument(), (PagedParagraphView) pageView.getParagraphAt(0), 1);
                if(notLoaded) {
                    pageView.showParagraph((PagedParagraphView) paragraph);
                }

                result = paragraph;
            }
        }

        return result;
    }

    /**
     * Starts at the index searchParagraphIndex gives and steps back or forward by indexInPage.
     * Returns null at a null or invalidated paragraph or as soon as it meets a paragraph of
     * another page.
     */
    public static ParagraphView findParagraphView(PageView2 pageView, int pageIndex, int indexInPage) {
        int childCount = pageView.getChildCount();
        if(childCount < 1) {
            return null;
        }

        int index = binarySearchLine(pageView, pageIndex, 0, childCount - 1);
        while(index < childCount && index >= 0) {
            ParagraphView paragraph = pageView.getParagraphAt(index);
            if(paragraph == null || paragraph.isInvalidate()) {
                break;
            }

            int page = paragraph.getPageIndex();
            int position = paragraph.getIndexInPage();
            if(pageIndex != page) {
                return null;
            }

            if(pageIndex == page && position == indexInPage) {
                return paragraph;
            }

            if(position > indexInPage) {
                index--;
                continue;
            }

            index++;
        }

        return null;
    }

    /**
     * Coordinates are divided by zoom before the lookup. Offsets of any other type go straight to
     * getCompositeView.
     */
    public static final CompositeView findCompositeView(STWord word, long offset, float x, float y, boolean atEnd, float zoom) {
        long offsetType = WpTextUtils.getOffsetType(offset);
        // Offsets carrying one of these two type flags are resolved inside a sub-view of the paragraph under the point.
        if(offsetType != 1152921504606846976L && offsetType != 2305843009213693952L) {
            return findCompositeView(word, offset, atEnd, true); // choice: the plain offset lookup descends to the line (type 1) views, which the callers cast to LineView
        }

        ParagraphView paragraph = findViewAt(word, x / zoom, y / zoom);
        if(paragraph != null) {
            BlockView subView; // choice: the type ParagraphView.getStyle/getBackground return
            // The first flag resolves in the paragraph's style sub-view, the other in its
            // background sub-view.
            if(offsetType == 1152921504606846976L) {
                subView = paragraph.getStyle();
            }
            else {
                subView = paragraph.getBackground();
            }

            if(subView != null) {
                LayoutView view = findChildViewAtOffset(word, offset, atEnd, subView);
                if(view != null) {
                    return (CompositeView) view;
                }
            }
        }

        return null;
    }

    /**
     * Offsets match [start, end), with end matching only when atEnd is set. With descend each
     * child is followed down to its first type 1 descendant, and when a level runs out the scan
     * resumes after the enclosing non-type-1 view; without it children are compared directly.
     */
    public static final CompositeView findCompositeView(STWord word, long offset, boolean atEnd, boolean descend) {
        Document2 document = word.getDocument();
        LayoutView view = getParagraphViewAt(word, offset, atEnd);
        if(view != null) {
            if(view.getType() == 66) {
                view = view.getChildView(offset, atEnd);
            }

            if(view != null && view.getType() == 4) {
                view = TableUtils2.findCellAt(view, offset, atEnd);
            }

            if(view != null && view.getType() == 3) {
                LayoutView childView = view.getChildView();
                search:
                while(true) {
                    LayoutView container = null;
                    while(childView != null) {
                        if(childView.getType() != 1) {
                            container = childView;
                        }

                        while(descend && childView != null && childView.getType() != 1) {
                            childView = childView.getChildView();
                        }

                        // A branch with no type 1 descendant ends the whole search with null, not
                        // just that branch.
                        if(childView == null) {
                            return null;
                        }

                        long startOffset = childView.getStartOffset(document);
                        long endOffset = childView.getEndOffset(document);
                        if(startOffset <= offset && endOffset > offset || endOffset == offset && atEnd) {
                            return (CompositeView) childView;
                        }

                        childView = childView.getNextView();
                        if(descend && childView == null && container != null) {
                            childView = container.getNextView();
                            continue search;
                        }
                    }

                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Same line scan starting from flowRoot, without type 66 handling or descent. A null flowRoot
     * gives null.
     */
    public static final CompositeView findCompositeView(STWord word, FlowRootView flowRoot, long offset, boolean atEnd) {
        Document2 document = word.getDocument();
        if(flowRoot == null) {
            return null;
        }

        LayoutView view = (ParaView) flowRoot.getViewByPosition(offset, atEnd);
        if(view != null) {
            if(view.getType() == 4) {
                view = TableUtils2.findCellAt(view, offset, atEnd);
            }

            if(view != null && view.getType() == 3) {
                for(LayoutView childView = view.getChildView(); childView != null; childView = childView.getNextView()) {
                    long startOffset = childView.getStartOffset(document);
                    long endOffset = childView.getEndOffset(document);
                    if(startOffset <= offset && endOffset > offset || endOffset == offset && atEnd) {
                        return (CompositeView) childView;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Draft-layout variant with a fixed tolerance of 5. Stops at the first child containing the
     * point, at one the point lies just past, or at the last child. Returns the view, or with
     * returnView false its 1-based position as an Integer.
     */
    private static final Object locateChild(DocumentView documentView, float x, float y, boolean returnView) {
        float localX = x - documentView.getX();
        float localY = y - documentView.getY();
        LayoutView childView = documentView.getChildView();
        // The horizontal comparison is mirrored for some UI language settings.
        boolean mirrored = AppSettings.getLanguageId() == 1 || AppSettings.getLanguageId() == 15;
        int count = 1;
        LayoutView nextView;
        for(; childView != null && !childView.contains(localX, localY); childView = nextView) {
            nextView = childView.getNextView();
            if(nextView == null) {
                break;
            }

            float bottom = childView.getLayoutLocation((byte) 1) + childView.getLayoutSpan((byte) 1);
            float nextTop = nextView.getLayoutLocation((byte) 1);
            // The next child starts at or below this bottom, so they are stacked: stop when the
            // point is at most 5 below this child.
            if(nextTop >= bottom) {
                if(localY <= bottom + 5.0F) {
                    break;
                }
            }
            else {
                // The children overlap vertically: stop only if localX is also on the expected
                // side of this child's right edge plus 5 (at most it normally, at least it when
                // mirrored).
                float nextBottom = nextTop + nextView.getLayoutSpan((byte) 1);
                if(localY <= bottom + 5.0F || localY <= nextBottom + 5.0F) {
                    float edge = childView.getLayoutLocation((byte) 0) + childView.getLayoutSpan((byte) 0) + 5.0F;
                    if(mirrored ? localX >= edge : localX <= edge) {
                        break;
                    }
                }
            }

            count++;
        }

        if(returnView) {
            return childView;
        }

        return new Integer(count);
    }

    /**
     * Page-layout variant: the tolerance is half the word's page spacing, e.g. 20 gives 10. Draft
     * layouts use the fixed-tolerance version.
     */
    private static final Object locateChild(DocumentView documentView, float x, float y, boolean returnView, boolean clampToLast) {
        if(documentView.isDraftLayout()) {
            return locateChild(documentView, x, y, returnView);
        }

        float localX = x - documentView.getX();
        float localY = y - documentView.getY();
        float tolerance = ((STWord) documentView.getContainer()).getViewPageSpace() / 2;
        LayoutView childView = documentView.getChildView();
        boolean mirrored = AppSettings.getLanguageId() == 1 || AppSettings.getLanguageId() == 15;
        int count = 1;
        while(true) {
            if(childView == null || childView.contains(localX, localY)) {
                break;
            }

            LayoutView nextView = childView.getNextView();
            if(nextView != null) {
                float bottom = childView.getLayoutLocation((byte) 1) + childView.getLayoutSpan((byte) 1);
                float nextY = nextView.getY();
                // Strictly greater here, unlike the draft variant, so touching children are
                // treated as overlapping.
                if(nextY > bottom) {
                    if(localY <= bottom + tolerance) {
                        break;
                    }
                }
                else {
                    float nextBottom = nextY + nextView.getLayoutSpan((byte) 1);
                    if(localY <= bottom + tolerance || localY <= nextBottom + tolerance) {
                        float edge = childView.getLayoutLocation((byte) 0) + childView.getLayoutSpan((byte) 0) + tolerance;
                        if(mirrored ? localX >= edge : localX <= edge) {
                            break;
                        }
                    }
                }

                count++;
                childView = nextView;
                continue;
            }

            // Past the last child: keep it only if the point lies close enough to it.
            if(!clampToLast) {
                boolean inside = false;
                if(localY <= childView.getLayoutLocation((byte) 1) + childView.getLayoutSpan((byte) 1) + tolerance) {
                    float edge = childView.getLayoutLocation((byte) 0) + childView.getLayoutSpan((byte) 0) + tolerance;
                    inside = mirrored ? localX >= edge : localX <= edge;
                }

                // Without clampToLast, a type 47 document drops the last child when the point lies
                // outside its tolerance zone.
                if(!inside && documentView.getType() == 47) {
                    childView = null;
                }
            }

            break;
        }

        if(returnView) {
            // A child without a parent is never returned as a view.
            return childView != null && childView.getParent() != null ? childView : null;
        }

        return new Integer(count);
    }

	/** 根据文档中的一个脚注或者尾注位置，生成序号。 
	 * @param doc 文档
	 * @param view
	 * @param offset 注释对应的doc内容偏移
	 * @return 序号字符串*/
	public static String getNoteText(Document2 doc, LayoutView view, long offset){
		String s = String.valueOf(doc.getTextString(offset, 1).charAt(0));
		if(s.charAt(0) != '\u0002') return s;
		long sect = WpTextUtils.getAreaMask(offset);
		// 页眉页脚中的注释不计算序号
		if(sect != 1152921504606846976L && sect != 2305843009213693952L){
			// 拿到当前页对应的段
			Paragraph p = doc.getSection(offset);
			AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();
			AttributeSet2 attr_p = p.getAttributes();
			// 判断当前是脚注还是尾注   脚注为2
			boolean isFoot = asm.getNoteType(doc.getLeaf(offset).getAttributes()) == 2;
			int elemType = isFoot ? 104 : 105; // 脚注尾注
			int format = isFoot ? asm.getFootNoteNumberFormat(attr_p) : asm.getEndNoteNumberFormat(attr_p);
			int beginNumber = isFoot ? asm.getFootNoteBeginNumber(attr_p) : asm.getEndNoteBeginNumber(attr_p);
			int numbertype = isFoot ? asm.getFootNoteNumberType(attr_p) : asm.getEndNoteNumberType(attr_p);
			long areaType = isFoot ? 3458764513820540928L : 4611686018427387904L;
			if(sect == 0 && !WpTextUtils.isNoteAreaIndex(doc, elemType, offset)){ // choice: the note model of area elemType (104/105) holding a note anchored at offset (NoteModel.isNoteAt searches its elements' positions), the (Document2, int, long) query CellUtil:210 makes
				return "1";
			}
			if(sect != 0){ //位于注释区域中，找到对应的注释元素
				if(sect != 4611686018427387904L && sect != 3458764513820540928L){
					return "1";
				}
				int positionID = ((ComposeElement) doc.getElement(sect == 4611686018427387904L ? 105 : 104,
						WpTextUtils.queryNoteArea(offset, sect, doc))).getPositionID();
				offset = doc.getPM().getPosition(positionID);
				areaType = sect;
			}
			return emo.wp.numbering.list.ListNumberFormatter.format(countVisibleNotes(doc, areaType, offset, numbertype, view) + beginNumber, (byte) format); // the note number in the note's nfc format (0 arabic, 2 lower roman ...), as HtmlExporter.nextNoteNumber formats note numbers; FieldUtility.getFormatedNum counts field switch formats (1 is lower letter)
		}
		return "1";
	}
	
	public static void updateStructures(int type, DocumentEvent event,
			RootView root) {
		long offset = event.getOffset();
		Document2 doc = event.getDocument();

		long offset_end = offset + event.getLength() - 1;

		// 如果发生变化的是表格，则查找表格位置
		if (type == 5) {
			long start_loc = TableUtils.getMinStartOffset(doc, offset, offset_end);
			// 返回值小于0，表示在offset到offset_end位置之间不存在表格
			if (start_loc < 0) {
				return;
			}

			TableElement foundTable = TableUtils.getTableContaining(start_loc, doc);
			if (foundTable == null) {
				return;
			}
			long table_end = foundTable.getEndOffset();

			int type_tble = 6;
			while (start_loc >= 0) {
				// t_offset：本次更新的结束偏移
				long t_offset;
				if (start_loc < offset) {
					t_offset = foundTable.getEndOffset();
					type_tble = 9;
				} else if (start_loc >= offset) {
					t_offset = foundTable.getEndOffset();
					type_tble = 6;
					offset = start_loc;
				} else if (offset_end >= table_end) {
					offset = 0;
					t_offset = 0;
				} else {
					t_offset = offset_end;
					type_tble = 9;
				}

				long ty = ContentTypeUtil.getAreaType(foundTable.getStartOffset());

				if (ty == 1152921504606846976L || ty == 2305843009213693952L) {
					return;
				}

				ParaView pView = (ParaView) root.getViewByOffset(offset); // choice: the root view's paragraph view at the offset (getViewByOffset); header/footer areas returned above, so the story root is the main text
				// 如果发现这个段落没有Layout，就不需要处理
				if (pView == null) {
					return;
				}
				if (pView.getType() != 4) {
					return;
				}
				((TableView) pView).updateStructure(event, root, type_tble);

				offset = t_offset + 1;
				if (offset > offset_end) {
					return;
				}

				start_loc = TableUtils.getMinStartOffset(doc, offset, offset_end);
				// 返回值小于0，表示在offset到offset_end位置之间不存在表格
				if (start_loc < 0) {
					return;
				}

				foundTable = TableUtils.getTableContaining(start_loc, doc);
				if (foundTable == null) {
					return;
				}
				table_end = foundTable.getEndOffset();
			}
			return;
		} else if (type == -2) {
			long sect_type = ControlUtil.getAreaType(offset);
			if (sect_type == 1152921504606846976L || sect_type == 2305843009213693952L) {
				return;
			}

			long start_loc = Long.MAX_VALUE;
			long end_loc = -1;

			boolean refresh = false;
			// sectKey：段落、表格元素的key
			boolean to_do_pre = false;
			if (sect_type == 3458764513820540928L
					|| sect_type == 4611686018427387904L) {
				NodeInfo preInfo = event.getFootNoteChange(); // choice: the footnote and endnote changes, read in that order with their spans and children as the twin DocumentView.update reads them
				Paragraph[] ppa = null;
				if (preInfo != null) {
					if (preInfo.getSpans() != null) { // choice: the event info's two element arrays are NodeInfo's spans and children (both are scanned alike)
						ppa = preInfo.getSpans();
						if (ppa != null) {
							int count = ppa.length;
							for (int i = 0; i < count; i++) {
								if (ppa[i] == null) {
									continue;
								}
								long sectKey = ((ComposeElement) ppa[i]).getLocation(doc);
								start_loc = Math.min(sectKey, start_loc);
								end_loc = Math.max(sectKey, end_loc);
							}
						}
					}

					if (preInfo.getChildren() != null) {
						ppa = preInfo.getChildren();
						if (ppa != null) {
							int count = ppa.length;
							for (int i = 0; i < count; i++) {
								if (ppa[i] == null) {
									continue;
								}

								long sectKey = ((ComposeElement) ppa[i]).getLocation(doc);
								start_loc = Math.min(sectKey, start_loc);
								end_loc = Math.max(sectKey, end_loc);
							}
						}
					}
					to_do_pre = true;
				}

				NodeInfo postInfo = event.getEndNoteChange();
				if (postInfo != null) {
					if (postInfo.getSpans() != null) {
						ppa = postInfo.getSpans();
						if (ppa != null) {
							int count = ppa.length;
							for (int i = 0; i < count; i++) {
								if (ppa[i] == null) {
									continue;
								}

								long sectKey = ((ComposeElement) ppa[i]).getLocation(doc);
								start_loc = Math.min(sectKey, start_loc);
								end_loc = Math.max(sectKey, end_loc);
							}
						}
					}

					if (postInfo.getChildren() != null) {
						ppa = postInfo.getChildren();
						if (ppa != null) {
							int count = ppa.length;
							for (int i = 0; i < count; i++) {
								if (ppa[i] == null) {
									continue;
								}

								long sectKey = ((ComposeElement) ppa[i]).getLocation(doc);
								start_loc = Math.min(sectKey, start_loc);
								end_loc = Math.max(sectKey, end_loc);
							}
						}
					}
					to_do_pre = true;
				}
				//拿到所有的偏移范围
				if (to_do_pre && (start_loc != Long.MAX_VALUE || end_loc != -1)) {
					long edit = TableUtils.getMinStartOffset(doc, start_loc, end_loc);

					// 返回值等于-1，表示在start_loc到end_loc位置之间不存在表格
					if (edit != -1) {
						TableElement foundTable = TableUtils.findTableAtOffset(edit, doc);
						if (foundTable != null) {
							long table_start = foundTable.getStartOffset();
							long table_end = foundTable.getEndOffset();
							if (start_loc >= table_start
									&& end_loc <= table_end) {
								refresh = true;
							}
						}
					}
				}

			}

			if (refresh) {
				ParaView pView = (ParaView) root.getViewByOffset(start_loc); // choice: the same root.findView(getRootElement(doc, x), x) call as the two twin passages of this class, joined there to getViewByOffset (the root finds the area's view by offset)
				if (pView == null || pView.getType() != 4) {
					return;
				}

				long elemEnd = pView.getElemEnd(doc);
				long footLength = (int) (elemEnd - start_loc);

				if (WpTextUtils.queryNoteLengthRange(doc, start_loc, footLength)) { // choice: the notes of area 105 (NoteTypeTwoModel.hasNotesInRange(doc, start, size)); the block below reads the same area
					Paragraph[] sectElems = WpTextUtils.getEndNotesInRange(doc, start_loc, footLength); // choice: area 105's notes in start..start+length (doc.getEndNotes), as the first-commit BasePageLayouter.7:327 passes (offset, length)
					if (sectElems != null && sectElems.length > 0) {

						int count = sectElems.length;
						long[] sectKeys = new long[count];
						for (int i = 0; i < count; i++) {
							if (sectElems[i] == null) {
								continue;
							}
							sectKeys[i] = ((ComposeElement) sectElems[i]).getLocation(doc);
						}
						
						((TableView) pView).updateViewByOffset(sectKeys,
								doc);
					}
				}

				if (WpTextUtils.queryEndNoteRange(doc, start_loc, footLength)) { // choice: the notes of area 104 (NoteTypeOneModel, whose list is getNoteElements; hasNotesInRange(doc, start, size))
					Paragraph[] sectElems = WpTextUtils.getFootNotesInRange(doc, start_loc, footLength); // choice: area 104's notes (doc.getFootNotes), as BasePageLayouter.7:343 passes (offset, length)
					if (sectElems != null && sectElems.length > 0) {

						int count = sectElems.length;
						long[] sectKeys = new long[count];
						for (int i = 0; i < count; i++) {
							if (sectElems[i] == null) {
								continue;
							}

							sectKeys[i] = ((ComposeElement) sectElems[i]).getLocation(doc);
						}

						((TableView) pView).updateViewByOffset(sectKeys,
								doc);
					}
				}

			}
			return;
		}

		long sect_type = WpTextUtils.getAreaMask(offset);
		if (sect_type == 1152921504606846976L
				|| sect_type == 2305843009213693952L) {
			return;
		}

		ParaView pView = (ParaView) root.getViewByOffset(offset); // choice: the root view's paragraph view at the offset (getViewByOffset); header/footer areas returned above, so the story root is the main text
		if (pView == null || pView.getType() != 4) {
			return;
		}

		((TableView) pView).updateStructure(event, root, type);
	}
	
	/**
	 * view在指定类型的祖先view中的位置：从父view起逐级累加x（axis为0）或y（axis为1），到类型为rootType的view为止（不含该view）。
	 * 调用处再加上view自身的x/y，得到view在该祖先中的坐标。
	 */
	// choice: the sum runs over the parents below the first ancestor of the given type (EngSpGmChecker's type-18 branch adds the line's own y the same way)
	public static float getRootOffset(LayoutView view, int rootType, int axis) {
		float offset = 0.0F;
		for (LayoutView p = view != null ? view.getParent() : null; p != null && p.getType() != rootType; p = p.getParent()) {
			offset += axis == 0 ? p.getX() : p.getY();
		}
		return offset;
	}

	/**
	 * 底纹/填充超出所在view时，父view还能容纳的扩展量（不超过超出量）。
	 * @param parent 所在view的父view
	 * @param child 被填充的view
	 * @param direction 排版方向，0、1为横排，2向下，其余向上
	 * @param border 如果传入border，扣除border在该方向上占去的部分
	 * @param overflow 超出的量
	 */
	// choice: the extension is the room left between the container's far edge and the parent's far edge (the near edge for the upward direction), capped by the overflow
	public static float adjustShadingExtent(LayoutView parent, LayoutView child, short direction, Recyclable border, float overflow) {
		if (parent == null || child == null || overflow <= 0.0F) {
			return 0.0F;
		}
		LayoutView container = child.getParent() != null ? child.getParent() : child;
		float room;
		if (direction != 0 && direction != 1) {
			if (direction == 2) {
				room = parent.getHeight() - (container.getY() + container.getHeight());
				if (border != null) {
					room -= ((ManagedBorderBox) border).getBottomExtent();
				}
			} else {
				room = container.getY();
				if (border != null) {
					room -= ((ManagedBorderBox) border).getTopExtent();
				}
			}
		} else {
			room = parent.getWidth() - (container.getX() + container.getWidth());
			if (border != null) {
				room -= ((ManagedBorderBox) border).getRightExtent();
			}
		}
		return Math.max(0.0F, Math.min(overflow, room));
	}
	
	
	/**
	 * 在计算可用区域时，按父view的可用范围对区域进行裁减或扩展。
	 * @param g Graphics对象
	 * @param x view算上leftInset的绘制位置
	 * @param y view算上topInset的绘制位置
	 * @param root 页容器view
	 * @param view 可用区域
	 * @param cellView 当前单元格
	 * @param color 绘制的颜色
	 * @param border 如果传入border，会考虑border对区域的扩展。
	 * @param direction 排版方向
	 * @param  b2 是否屏蔽视区的裁减（边线）
	 * @param zoom 缩放比值
	 */
	public static void fillViewRect(com.android.a.a.p g, float x, float y, RootView root, LayoutView view, LayoutView cellView, com.android.a.a.g color, Recyclable border, short direction, boolean b2, float zoom){
		if(view == null) return;
		float startx;
		float starty;
		float w;
		float h;
		// 方向为0、1时为横排，其余为竖排
		if (direction != 0 && direction != 1) {
			float leftInset = view.getLeftInset();
			startx = x - leftInset;
			float location = cellView.getLayoutLocation((byte) 1);
			w = view.getWidth() + leftInset;
			h = cellView.getLayoutSpan((byte) 1);
			float height = view.getHeight();
			if (view.getDirection() == 2) {
				if (b2) {
					float parentHeight = view.getParent().getHeight();
					if (view.getY() + height > parentHeight) {
						float spacing = view.getType() == 1 ? ((CompositeView) view).getSpacing() : 0.0F;
						height = Math.max(parentHeight, height + view.getY() - spacing) - view.getY();
					}
				} else if (view.getType() == 1) {
					height -= ((CompositeView) view).getSpacing();
				}
				float end = location + h;
				if (end > height) {
					// 超出的部分按父view可扩展的范围处理
					h = height - location + adjustShadingExtent(view.getParent(), cellView, direction, null, end - height);
				}
			} else {
				if (b2) {
					view.getParent().getHeight();
					if (view.getY() + location < 0.0F) {
						float overflow = Math.abs(view.getY() + location);
						float newLocation = location - view.getY();
						float span = h + view.getY();
						float extra = adjustShadingExtent(view.getParent(), cellView, direction, null, overflow);
						location = newLocation - extra;
						h = span + extra;
					}
				} else if (view.getType() == 1) {
					float spacing = ((CompositeView) view).getSpacing();
					if (location < spacing) {
						float overflow = spacing - location;
						float span = h - overflow;
						float extra = adjustShadingExtent(view.getParent(), cellView, direction, null, overflow);
						location = spacing - extra;
						h = span + extra;
					}
				}
			}
			starty = location + y;
			if (border != null) {
				ManagedBorderBox box = (ManagedBorderBox) border;
				starty += box.getTopExtent();
				h -= box.getTopExtent() + box.getBottomExtent();
				w -= box.getLeftExtent();
			}
		} else {
			float topInset = view.getTopInset();
			float location = cellView.getLayoutLocation((byte) 0);
			starty = y - topInset;
			w = cellView.getLayoutSpan((byte) 0);
			h = view.getHeight() + topInset;
			float width = view.getWidth();
			if (b2) {
				float parentWidth = view.getParent().getWidth();
				if (view.getX() + width > parentWidth) {
					float spacing = view.getType() == 1 ? ((CompositeView) view).getSpacing() : 0.0F;
					width = Math.max(parentWidth, width + view.getX() - spacing) - view.getX();
				}
			} else if (view.getType() == 1) {
				width -= ((CompositeView) view).getSpacing();
			}
			float end = location + w;
			if (end > width) {
				// 超出的部分按父view可扩展的范围处理
				w = width - location + adjustShadingExtent(view.getParent(), cellView, direction, null, end - width);
			}
			startx = location + x;
			if (border != null) {
				ManagedBorderBox box = (ManagedBorderBox) border;
				startx += box.getLeftExtent();
				w -= box.getLeftExtent() + box.getRightExtent();
				h -= box.getBottomExtent();
			}
		}
		com.android.a.a.g color0 = g.getColor();
		boolean isColorPainter = g instanceof ColorFontPainter;
		if(isColorPainter) {
			((ColorFontPainter) g).setBaseColor(ColorHelper.toGrayscale(color));
		} else {
			//高对比度模式
			g.setColor(g instanceof FontGraphics && ((FontGraphics) g).getShowType() == 2
					? com.android.a.a.g.a : color);
		}
		float right = (w + startx) * zoom;
		float bottom = (h + starty) * zoom;
		// 在排版方向的垂直方向上多填充0.25
		if (direction != 0 && direction != 1) {
			right += 0.25;
		} else {
			bottom += 0.25;
		}
		int x1 = (int)(startx*zoom);
		int y1 = (int)(starty*zoom);
		g.fillRect(x1, y1, (int)right-x1, (int)bottom-y1);
		if(isColorPainter){
			((ColorFontPainter) g).setBaseColor(color0);
		} else {
			g.setColor(color0);
		}
	}
	
	/** 把view的填充色画出来。
	 * @param g Graphics对象
	 * @param x 绘制的x坐标位置
	 * @param y 绘制的y坐标位置
	 * @param view 当前view
	 * @param p 段落
	 * @param doc 文档
	 * @param addr 字符属性
	 * @param direction 排版方向
	 * @param b2 视口打印标志
	 * @param zoom 缩放比值
	 */
	public static void paintHighlight(com.android.a.a.p g, float x, float y,
				LayoutView view, Paragraph p, Document2 doc, CharStyle addr, short direction, boolean b2, float zoom) {
		RootView rootView = view.getRoot();
		if (rootView==null) {
			return;
		}
		int addrType = rootView.getType();
		if (addrType==27) {
			return;
		}
		AttributeStyleManager asm  = (AttributeStyleManager) doc.getAttributeStyleManager();
		com.android.a.a.g color = null;
		boolean flag = (addrType == 14 && AppSettings.isPageHighlightEnabled()) || (!ContentTypeUtil.isEditable(doc.getContentType()) && addrType != 14);
		if(flag){
			color = asm.getHighlightColor(p.getAttributes());
		}
		if (color == null) {
			STWord c = (STWord)view.getContainer();
			boolean isbackground = AppSettings.getBackgroundMode() == 1;
			if(addr != null && ((addr.hidden && ContentTypeUtil.isFieldType(doc.getContentType()))|| addr.hasBackground)){
				if(addr.hasBackground && isbackground){	//如果字符有背景，显示黑色
					color = com.android.a.a.g.e;
				}else if(addr.hidden &&  ContentTypeUtil.isFieldType(doc.getContentType())){	//隐藏字符
					FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
					emo.simpletext.segment.TextSegment segments = fieldHandler.getOutsideField(((StyledView) view).getStartOffset(doc));
					int type1 = 1;
					if (null != segments) {
						type1 = FieldHandler.getFieldID(segments); // choice: as above, the getOutsideField segment's type through FieldHandler.getFieldID (WPShapeMediator twin)
					}
					if (type1 == 131 || type1 == 132 || type1 == 133) {
						if (AppSettings.isFieldShadingShown()) {
							color = com.android.a.a.g.e;
						}
					} else if (isbackground) {
						color = com.android.a.a.g.e;
					}
				}
			}
		}
		
		if(color==null) return;
		fillViewRect(g, x, y, rootView, view.getParent(), view, color, view.getBorder(), direction, false, zoom);
	}
	
	/** 画可绘制的子view的背景。
	 * @param g Graphics对象
	 * @param view 父view
	 * @param doc 文档对象。
	 * @param rootView 页容器view
	 * @param x 绘制的x坐标位置
	 * @param y 绘制的y坐标位置
	 * @param zoom 缩放比值
	 */
	public static void paintChildViews(com.android.a.a.p g, LayoutView view, Document2 doc, RootView rootView, float x, float y, float zoom) {
		if (view instanceof CompositeView) {
			if (rootView==null) {
				return;
			}
			int addrType = rootView.getType();
			if (addrType==27) {
				return;		
			}
			LayoutContext addr = rootView.getLayoutContext();
			boolean canVerticalClip = addr==null || addr.verticalClip;
			AttributeStyleManager asm  = (AttributeStyleManager) doc.getAttributeStyleManager();
			 
			int contentType = doc.getContentType();
			boolean iseditable = ContentTypeUtil.isEditable(contentType); 
			boolean isField = ContentTypeUtil.isFieldType(contentType);
			boolean flag = (addrType == 14 && AppSettings.isPageHighlightEnabled()) || (!iseditable && addrType != 14);
			LayoutView cellView=view.getChildView();
			boolean canPaint = doc.existHandler(4) && ((FieldHandler)doc.getHandler(4)).getCanPaint();
			boolean isColorPainter = g instanceof ColorFontPainter;
			while (cellView != null) {
				com.android.a.a.g cshading = getHighlightedFieldColor(asm, isField, flag, cellView, canPaint, false, isColorPainter);
				if (cshading != null) {
					boolean view_b2 = cellView.getType() == 22 ? false : canVerticalClip;
					
					fillViewRect(g, x, y, rootView, view, cellView, cshading, 
							cellView.getBorder(), cellView.getDirection(), view_b2, zoom);
				}
				cellView = cellView.getNextView();
			}
		}
	}
	
	/**
	 * 填充渐变色
	 */
	public static void fillWithPaint(FontGraphics g2, float x, float y, float w1, float h1, float zoom, RootView rootView, 
			com.android.a.a.aa paint) {
		com.android.a.a.aa paint0 = g2.getPaint();
		g2.setPaint(paint);
		g2.fillRect(0, 0, (int)(w1*zoom), (int)(h1*zoom));
		g2.setPaint(paint0);	
	}

    /**
     * Draws the run's decoration lines as drawTextDecoration does, with each line cut at the
     * width its parent leaves (increase false).
     */
    public static void drawTextDecoration(StyledView view, CharStyle style, FontGraphics g, CompositeFont font,
            float x, float y, float baseBottom, float baseTop, float justWidth, float fullWidth, float al, float ks,
            short blockAngle, byte shapeAngle, int showType, float scale) {
        // choice: the runs' 16-argument decoration calls (drawLines, paintDecorations, drawDecorationLines,
        // paintLineDecoration) read as this overload, the line kept within the parent's width
        drawTextDecoration(view, style, g, font, x, y, baseBottom, baseTop, justWidth, fullWidth, al, ks,
                blockAngle, shapeAngle, showType, scale, false);
    }

    /**
     * Draws strikethrough, underline, underline shadow and effect, and the input-method underline
     * for one run. It returns at once when none is set.
     */
    public static void drawTextDecoration(StyledView view, CharStyle style, FontGraphics g, CompositeFont font,
            float x, float y, float baseBottom, float baseTop, float justWidth, float fullWidth, float al, float ks,
            short blockAngle, byte shapeAngle, int showType, float scale, boolean increase) {
        byte underlineType = style.underline;
        // Underline types 0 and 1 mean no underline; every later test uses > 1.
        if (underlineType <= 1 && style.strike == 0) {
            return;
        }
        LayoutView parentView = view.getParent();
        // Font styles 1 and 3 count as bold, and they thicken the line width al by 5%, so 1.0
        // becomes 1.05.
        boolean isBold = font.getFont().getStyle() == 1 || font.getFont().getStyle() == 3; // choice: fontInfo is the metrics' font (k: style BOLD 1, BOLD|ITALIC 3, size)
        if (isBold) {
            al *= 1.05F;
        }
        // The direction used here comes from the grandparent, while the vertical underline
        // adjustment below reads the parent's direction.
        short direction = parentView.getParent().getDirection();
        float inputWidth = 0.0F;
        float scriptShift;
        if (style.underline > 1) {
            scriptShift = style.strikeMode == 2
                    ? font.getFont().getPointSize() * FontFileParseKit.SCRIPT[0] / 5.0F : 0.0F;
            // A positive underlineOffset moves ks by that amount, and the sign flips when
            // direction is 1.
            if (style.charPosition > 0.0F) { // choice: the vertical character offset is CharStyle.charPosition (twin in TextLayoutUtil)
                float offset = style.charPosition;
                if (direction != 1) {
                    ks += offset;
                } else {
                    ks -= offset;
                }
            }
        } else {
            scriptShift = 0.0F;
        }
        // Block angles 2 and 3 are vertical. There the decoration runs along y, and its placement
        // is adjusted on x.
        boolean isVertical = blockAngle == 2 || blockAngle == 3;
        float gap = 2.0F;
        int lineLength;
        float underlineX;
        float underlineY;
        if (isVertical) {
            if (blockAngle == 3) {
                lineLength = (int) (fullWidth - y) + (int) y;
            } else {
                lineLength = (int) (fullWidth + y) - (int) y;
            }
            // shapeAngle holds two four-bit fields, high and low, and they are matched only as the
            // pairs (1,1), (3,3), (0,1) and (0,0). The byte is sign-extended before the shift, so
            // a value with its top bit set gives a negative high field and matches none of the
            // pairs.
            byte highAngle = (byte) (shapeAngle >> 4);
            if (highAngle == 1 && (byte) (shapeAngle & 0xf) == 1) {
                if (style.strikeMode != 2) {
                    if (style.strikeMode == 1) {
                        underlineX = (float) (x + ks * 1.95);
                    } else {
                        underlineX = x;
                    }
                } else {
                    underlineX = (float) (x + ks * 0.4);
                    x -= scriptShift * 2.0F;
                }
            } else if (highAngle == 3 && (byte) (shapeAngle & 0xf) == 3) {
                if (style.strikeMode == 2) {
                    underlineX = x - ks;
                    x += font.getFont().getPointSize() * FontFileParseKit.SCRIPT[0] / 5.0F * 2.5F;
                } else if (style.strikeMode == 1) {
                    underlineX = 3.55F * ks + x;
                    x -= font.getFont().getPointSize() * FontFileParseKit.SCRIPT[3] / 5.0F * 7.0F;
                } else {
                    underlineX = x;
                }
            } else if (highAngle != 0 || (byte) (shapeAngle & 0xf) != 1) {
                if (highAngle == 0 && (byte) (shapeAngle & 0xf) == 0) {
                    underlineX = x + 1.0F;
                } else {
                    underlineX = x;
                }
            } else if (style.strikeMode != 2) {
                if (style.strikeMode == 1) {
                    underlineX = ks * 1.7F + x;
                } else {
                    underlineX = x;
                }
            } else {
                underlineX = (float) (x - ks * 0.25);
                x -= scriptShift * 2.0F;
            }
            if (style.underline > 1) {
                if (parentView.getDirection() == 2) {
                    underlineX = underlineX - font.getDescent(style) + font.getFont().getSize() / 4.5F - ks;
                } else {
                    underlineX += ks * 1.7F;
                }
            }
            underlineY = y - view.getTopInset();
            y -= view.getTopInset();
        } else {
            // Each operand is truncated on its own. With justWidth 50.6 and x 3.7, angle 1 gives
            // 46 + 3 = 49, and other angles give 54 − 3 = 51.
            lineLength = blockAngle == 1 ? (int) (justWidth - x) + (int) x : (int) (justWidth + x) - (int) x;
            if (style.underline > 1) {
                // The horizontal underline sits below the baseline by ks times a factor for
                // scriptType: 1.05 for type 2, 0.8 for type 1, 1.3 otherwise. With ks 2 and plain
                // text that is y + 2.6. Input-method underlines, bit 0x20, use ks unscaled.
                underlineY = y + ((style.underline & 0x20) == 0
                        ? ks * (style.strikeMode == 2 ? 1.05F : style.strikeMode == 1 ? 0.8F : 1.3F)
                        : ks);
            } else {
                underlineY = y;
            }
            underlineX = x - view.getLeftInset();
            x -= view.getLeftInset();
        }
        RootView rootView = view.getRoot();
        Object savedState = null;
        LayoutContext layoutContext = rootView != null ? rootView.getLayoutContext() : null;
        boolean isClipped;
        // The clip is widened only when a layout context exists and its layoutMode is not 2.
        // isClipped records whether savedState must be restored, and every return from here on
        // restores it. The extra room is 4 below scale 2, otherwise 3·scale truncated; at scale
        // 2.5 that is 7.
        if (layoutContext != null && layoutContext.layoutMode != 2) {
            // Widen the clip so that the decoration beside the text is not cut off.
            savedState = com.android.a.a.d_2.save(g);
            com.android.a.a.ae oldClipRect = g.getClipBounds();
            int offset = scale < 2.0F ? 4 : (int) (3.0F * scale);
            if (isVertical) {
                // Vertical text gets the extra room split across both sides. Integer halving of an
                // odd offset, such as 7, moves the left edge by 3 and leaves 4 on the right.
                com.android.a.a.d_2.setClip(g, oldClipRect.a - offset / 2, oldClipRect.b, oldClipRect.c + offset, // choice: d_2.setClip, as the horizontal branch below
                        oldClipRect.d);
            } else {
                com.android.a.a.d_2.setClip(g, oldClipRect.a, oldClipRect.b, oldClipRect.c,
                        oldClipRect.d + offset);
            }
            isClipped = true;
        } else {
            isClipped = false;
        }
        if (lineLength > 0) {
            // Angles 1 and 3 draw from the far end, so the start is pulled back by the full span.
            if (blockAngle == 1) {
                underlineX -= justWidth;
                x -= justWidth;
            } else if (blockAngle == 3) {
                underlineY -= fullWidth;
                y -= fullWidth;
            }
            boolean pageMode;
            boolean extendToParent;
            if (layoutContext != null) {
                pageMode = layoutContext.layoutMode == 1;
            } else {
                pageMode = false;
            }
            // Overflow past the parent is allowed unless a non-page context forbids it. Layout
            // mode 2 never extends.
            if (layoutContext != null && !pageMode && !layoutContext.overflowEnabled) { // choice: the overflow flag the simple-text twin (TextLayoutUtil) reads in the same test
                extendToParent = false;
            } else {
                extendToParent = layoutContext.layoutMode != 2;
            }
            if (!isVertical) {
                float layoutLocation = view.getLayoutLocation((byte) 0);
                float layoutSpan = view.getLayoutSpan((byte) 0);
                float width = parentView.getWidth();
                // When the parent runs past its own parent, the usable width stretches to the
                // outer width. Outside page mode, the reserved span of a type-1 parent is
                // excluded. Example: outer 500, x 20, width 520 and reserved 60 give max(500, 480)
                // − 20 = 480.
                if (extendToParent) {
                    float outerWidth = parentView.getParent().getWidth();
                    if (width + parentView.getX() > outerWidth) {
                        float reserved = !pageMode && parentView.getType() == 1
                                ? ((CompositeView) parentView).getReservedSpan() : 0.0F;
                        width = Math.max(outerWidth, width + parentView.getX() - reserved) - parentView.getX();
                    }
                } else if (parentView.getType() == 1) {
                    width -= ((CompositeView) parentView).getReservedSpan();
                }
                // The line is cut at the available width unless increase is set. Location 400,
                // span 150 and width 500 give a length of 100.
                if (layoutLocation + layoutSpan > width && !increase) {
                    lineLength = (int) (width - layoutLocation);
                }
            } else {
                float layoutLocation = view.getLayoutLocation((byte) 1);
                view.getLayoutSpan((byte) 1);
                float height = parentView.getHeight();
                if (parentView.getDirection() == 2) {
                    if (!extendToParent) {
                        if (parentView.getType() == 1) {
                            ((CompositeView) parentView).getReservedSpan();
                        }
                    } else {
                        float outerHeight = parentView.getParent().getHeight();
                        if (parentView.getY() + height > outerHeight) {
                            float reserved = parentView.getType() == 1
                                    ? ((CompositeView) parentView).getReservedSpan() : 0.0F;
                            Math.max(outerHeight, height + parentView.getY() - reserved);
                            parentView.getY();
                        }
                    }
                } else if (!extendToParent) {
                    if (parentView.getType() == 1) {
                        ((CompositeView) parentView).getReservedSpan();
                    }
                } else {
                    parentView.getParent().getHeight();
                    if (layoutLocation + parentView.getY() < 0.0F) {
                        parentView.getY();
                        parentView.getY();
                    }
                }
            }
            // Borders on both sides of the drawing axis shorten the line, and the result is
            // truncated. Length 100 with borders of 1.5 and 1.5 becomes 97.
            ManagedBorderBox border = (ManagedBorderBox) view.getBorder();
            if (border != null) {
                float length = lineLength;
                float before;
                float after;
                if (isVertical) {
                    before = border.getTopExtent();
                    after = border.getBottomExtent();
                } else {
                    before = border.getLeftExtent();
                    after = border.getRightExtent();
                }
                lineLength = (int) (length - (before + after));
            }
            // This early return must restore the clip like every other exit.
            if (lineLength <= 0) {
                if (isClipped) {
                    com.android.a.a.d_2.restore(g, savedState);
                }
                return;
            }
            // Strikethroughs start at the text origin, not the underline position, and are drawn
            // before the underline.
            if (style.strike == 1) {
                g.drawSingleStrikeThrough(x, y, lineLength, direction, isVertical, scale);
            } else if (style.strike == 2) {
                g.drawDoubleStrikeThrough(x, y, lineLength, direction, isVertical, scale);
            }
            if (style.underline > 1) {
                int currentShowType = g.getShowType();
                // The shadow is drawn first, offset by size/25 with a floor of 1. Size 12 gives
                // 0.48, raised to 1, and size 50 gives 2. Bit 24 of showType picks NEUTRAL over
                // HIGHLIGHT.
                if (style.shadow && currentShowType != 2) { // choice: the underline shadow is the run's shadow flag, as the twin underline step TextLayoutUtil:1259
                    float shift = font.getFont().getSize() / 25.0F;
                    if (shift < 1.0F) {
                        shift = 1.0F;
                    }
                    g.setColor(FontNameUtil.hasBit(showType, 24) ? com.android.a.a.g.NEUTRAL : com.android.a.a.g.HIGHLIGHT);
                    g.drawUnderline(underlineX + shift, shift + underlineY, lineLength, al, underlineType, false,
                            isVertical, scale);
                }
                // Effect types 2 and 3 draw the main line in EFFECT_COLOR unless show type is 1.
                // They then redraw it in the line colour (style.color) shifted by 1/scale, up-left for 2 and
                // down-right for 3, which is 0.5 at scale 2. Show type 2 forces NEUTRAL and skips
                // the second pass.
                if (style.effectType != 2 && style.effectType != 3 || currentShowType == 1) {
                    if (currentShowType == 2) {
                        g.setColor(com.android.a.a.g.NEUTRAL);
                    } else if (style.visible && style.shading != null) {
                        g.setPaint(style.shading);
                    } else {
                        g.setColor(style.color);
                    }
                } else {
                    g.setColor(StyleConstants.GRAY_COLOR); // choice: effect types 2 and 3 draw the base pass in GRAY_COLOR, as TextLayoutUtil:1271 and FontGraphics:189
                }
                float length = lineLength;
                g.drawUnderline(underlineX, underlineY, length, al, underlineType, false, isVertical, scale);
                if (currentShowType != 2) {
                    if (style.effectType == 2) {
                        if (style.visible && style.shading != null) {
                            g.setPaint(style.shading);
                        } else {
                            g.setColor(style.color);
                        }
                        float step = 1.0F / scale;
                        g.drawUnderline(underlineX - step, underlineY - step, length, al, underlineType, false,
                                isVertical, scale);
                    } else if (style.effectType == 3) {
                        if (style.visible && style.shading != null) {
                            g.setPaint(style.shading);
                        } else {
                            g.setColor(style.color);
                        }
                        float step = 1.0F / scale;
                        g.drawUnderline(underlineX + step, step + underlineY, length, al, underlineType, false,
                                isVertical, scale);
                    }
                }
                // Underline of the text being composed by the input method.
                if ((style.underline & 0x20) != 0) {
                    // A negative input start means nothing is being composed. The clip is restored
                    // before returning.
                    long inputStart = getDefaultLongArray()[0];
                    if (inputStart < 0L) {
                        if (isClipped) {
                            com.android.a.a.d_2.restore(g, savedState);
                        }
                        return;
                    }
                    if (view.getType() == 0) {
                        Document2 doc = view.getDocument();
                        long startOffset = view.getStartOffset(doc);
                        boolean endOfParagraph;
                        // If the composition starts at or after this view's end, the whole run
                        // gets the input underline with the end flag set. Otherwise the text
                        // before the input start gets its own input underline as wide as the sum
                        // of its character widths, and the remainder starts after it.
                        if (inputStart >= view.getEndOffset(doc)) {
                            endOfParagraph = true;
                        } else {
                            long count = inputStart - startOffset;
                            if (count > 0L) {
                                String text = doc.getTextString(startOffset, count);
                                inputWidth = 0.0F;
                                if (text != null) {
                                    for (int i = 0; i < text.length(); i++) {
                                        inputWidth += font.measureCharWithFlags(text.charAt(i), style, false, 0);
                                    }
                                }
                                if (inputWidth > 0.0F) {
                                    g.drawUnderline4Input(underlineX, underlineY, inputWidth, al, underlineType,
                                            false, isVertical, scale, true);
                                }
                            }
                            // The gap is 2 up to scale 1 and 2/scale above it, so at scale 4 it is
                            // 0.5.
                            if (!(scale <= 1.0F)) {
                                gap = 2.0F / scale;
                            }
                            // The remainder's length is cut by inputWidth and then lengthened by
                            // the gap. Horizontally it starts inputWidth plus the gap further
                            // along x; vertically it starts only inputWidth further along y.
                            if (isVertical) {
                                length = length - inputWidth + gap;
                                underlineY += inputWidth;
                            } else {
                                length = length - inputWidth + gap;
                                underlineX = underlineX + inputWidth + gap;
                            }
                            endOfParagraph = false;
                        }
                        g.drawUnderline4Input(underlineX, underlineY, length, al, underlineType, false, isVertical,
                                scale, endOfParagraph);
                    }
                }
            }
        }
        if (isClipped) {
            com.android.a.a.d_2.restore(g, savedState);
        }
    }

    /**
     * Type-4 children are visited; all others get updateColumnWidths.
     */
    private static void layoutChildren(LayoutView parent, int script, DocumentView rootView, OffsetAware paraContainer) {
        LayoutView child = parent.getChildView();
        while (child != null) {
            if (child.getType() == 4) {
                ViewUtil.visitViews(child, script, rootView, paraContainer);
            } else {
                ViewUtil.updateColumnWidths(child, script, rootView, paraContainer);
            }
            child = child.getNextView();
        }
    }

    /**
     * Only sibling links change. The chain is cut just before targetView, so targetView and its
     * followers stay linked to each other but become unreachable from view. A null target, or a
     * target that is the first child, clears the whole child list.
     */
    public static void detachChildrenAfter(LayoutView view, LayoutView targetView) {
        if (targetView == null || view.getChildView() == targetView) {
            view.setChildView(null);
        } else {
            if (targetView.getPreView() != null) {
                targetView.getPreView().setNextView(null);
                targetView.setPreView(null);
            }
        }
    }

    protected static void onLayoutBounds(LayoutView view, LayoutView targetView, ViewBounds boundsInfo, byte axis) {
    }

    /**
     * Everything after prevView is dropped and replaced by newView's chain, and the old tail is
     * not reattached. A null prevView makes newView the first child and replaces the list. Every
     * view in the new chain gets parent as its parent.
     */
    public static void insertChildView(LayoutView parent, LayoutView prevView, LayoutView newView) {

        if (prevView != null) {
            LayoutView lastView = prevView.getNextView();
            prevView.setNextView(null);
            if (lastView != null) {
                lastView.setPreView(null);
            }
        }
        if (prevView == null) {
            parent.setChildView(newView);
        } else {
            prevView.setNextView(newView);
            newView.setPreView(prevView);
        }
        while (newView != null) {
            newView.setParent(parent);
            newView = newView.getNextView();
        }
    }

    /**
     * Grows boundsInfo, in document coordinates, to the region covered by the view between its
     * neighbours. A fixed 17 is added on each side along one axis. The margin is added on both
     * sides unless the parent is type 5.
     */
    protected static void computeViewBounds(LayoutView view, LayoutView prevView, LayoutView nextView,
            ViewBounds boundsInfo, LayoutContext layoutContext, short axis, byte axisIndex, float textLength) {
        ManagedBorderBox border = (ManagedBorderBox) view.getBorder();
        ViewUtil.translateBoundsToDocument(view, boundsInfo);
        LayoutView parent = view.getParent();
        float margin = LayoutConstants2.scaledWidth;
        float borderSpan = 0.0F;
        if (axisIndex == 0) {
            if (parent != null) {
                boundsInfo.x -= view.getX() + parent.getX() - parent.getLayoutLocation((byte) 0);
                if (parent.getType() == 7) {
                    LayoutView grandParent = parent.getParent();
                    if (grandParent != null) {
                        boundsInfo.width = grandParent.getLayoutSpan((byte) 0);
                    }
                } else {
                    boundsInfo.width = parent.getType() == 18
                            ? ((FlowRootView) parent).getAxisSpanValue((byte) 0) : parent.getLayoutSpan((byte) 0);
                }
                if (parent.getType() != 5) {
                    boundsInfo.x -= margin;
                    boundsInfo.width += margin * 2.0F;
                }
            }
            float layoutLocation;
            // A prevView that is the first child counts as none, so the range starts above the top
            // inset and the top border.
            if (prevView != null && view.getChildView() != prevView) {
                layoutLocation = prevView.getLayoutLocation((byte) 1);
            } else {
                layoutLocation = -view.getTopInset()
                        - (border != null ? border.getTopExtent() + border.topPadding : 0.0F);
            }
            boundsInfo.y += layoutLocation;
            // The range ends at the far edge of nextView when nextView has a successor. Otherwise
            // it uses the larger of the view's span and text plus insets and border. Span 40
            // against 30 + 4 + 4 gives 40.
            boundsInfo.height += nextView != null && nextView.getNextView() != null
                    ? nextView.getLayoutLocation((byte) 1) - layoutLocation + nextView.getLayoutSpan((byte) 1)
                    : Math.max(view.getLayoutSpan((byte) 1),
                    textLength + view.getTopInset() + view.getBottomInset()
                    + (border != null
                    ? border.getTopExtent() + border.topPadding + border.getBottomExtent() + border.bottomPadding
                    : borderSpan));
            boundsInfo.y -= 17.0F;
            boundsInfo.height += 34.0F;
            // The bounds are clamped to the content of the nearest type-8 ancestor, when one
            // exists.
            if (layoutContext.limitToPage) {
                LayoutView parentPara;
                for (parentPara = view.getParent(); parentPara != null && parentPara.getType() != 8;
                        parentPara = parentPara.getParent()) {
                }
                if (parentPara != null) {
                    OffsetAware paraContainer = (OffsetAware) parentPara;
                    boundsInfo.height = Math.min(paraContainer.getContentBottom(), boundsInfo.height);
                    boundsInfo.y = Math.max(boundsInfo.y, paraContainer.getContentTop() + parentPara.getY());
                }
            }
        } else {
            float startWidth;
            float span;
            // Axis 0 spans from prevView to nextView; any other axis swaps their roles.
            if (axis == 0) {
                float layoutLocation;
                if (prevView != null && view.getChildView() != prevView) {
                    layoutLocation = prevView.getLayoutLocation((byte) 0);
                } else {
                    layoutLocation = -view.getLeftInset()
                            - (border != null ? border.getLeftExtent() + border.thickness : 0.0F);
                }
                boundsInfo.x += layoutLocation;
                startWidth = boundsInfo.width;
                if (nextView == null || nextView.getNextView() == null) {
                    float layoutSpan = view.getLayoutSpan((byte) 0);
                    float contentSpan = textLength + view.getLeftInset() + view.getRightInset();
                    if (border != null) {
                        borderSpan = border.getLeftExtent() + border.thickness + border.getRightExtent()
                                + border.rightPadding;
                    }
                    span = Math.max(layoutSpan, contentSpan + borderSpan);
                } else {
                    span = nextView.getLayoutLocation((byte) 0) - layoutLocation
                            + nextView.getLayoutSpan((byte) 0);
                }
            } else {
                float layoutLocation;
                if (nextView != null && nextView.getNextView() != null) {
                    layoutLocation = nextView.getLayoutLocation((byte) 0);
                } else {
                    layoutLocation = -view.getLeftInset()
                            - (border != null ? border.getLeftExtent() + border.thickness : 0.0F);
                }
                boundsInfo.x += layoutLocation;
                startWidth = boundsInfo.width;
                if (prevView == null || view.getChildView() == prevView) {
                    float layoutSpan = view.getLayoutSpan((byte) 0);
                    float contentSpan = textLength + view.getLeftInset() + view.getRightInset();
                    if (border != null) {
                        borderSpan = border.getLeftExtent() + border.thickness + border.getRightExtent()
                                + border.rightPadding;
                    }
                    span = Math.max(layoutSpan, contentSpan + borderSpan);
                } else {
                    span = prevView.getLayoutLocation((byte) 0) - layoutLocation
                            + prevView.getLayoutSpan((byte) 0);
                }
            }
            boundsInfo.width = startWidth + span;
            if (parent != null) {
                boundsInfo.y -= view.getY() + parent.getY() - parent.getLayoutLocation((byte) 1);
                boundsInfo.height = parent.getLayoutSpan((byte) 1);
                if (parent.getType() != 5) {
                    boundsInfo.y -= margin;
                    boundsInfo.height += margin * 2.0F;
                }
            }
            boundsInfo.x -= 17.0F;
            boundsInfo.width += 34.0F;
        }
    }

    /**
     * The target is set only when the root found has the requested type, and the cast relies on
     * that check.
     */
    public static final void notifyRootView(STWord word, ViewTarget viewTarget) {
        int rootType = ViewUtil.getRootViewType(word, 0);
        RootView iRoot = ContentTypeUtil.getManager().getIRoot(word.getDocument(), rootType);
        if (iRoot != null && iRoot.getType() == rootType) {
            ((DocumentView) iRoot).addLayoutListener(viewTarget); // choice: the DocumentView member that registers a ViewTarget (the one fired after layout); first-commit WPCaretControl names this helper addLayoutListener(word, target)
        }
    }

    /**
     * Acts only in forced landscape with no selection, and never inside a paragraph whose level is
     * above 0. A caret at or past the first child's end moves to the next paragraph's start unless
     * that paragraph is collapsed. With no next paragraph, it moves to the child's end.
     */
    public static void skipCollapsedCaret(PageController pageController, AttributeStyleManager attributeStyleManager,
            STWord stWord) {
        if (AppSettings.isForceLandscape() && stWord.getSelectionArray() == null) {
            Document2 document = pageController.getDocument();
            long offset = stWord.getCaret().getPosition();
            if (attributeStyleManager.getParaLevel(document.getParagraph0(offset).getAttributes()) > 0) {
                return;
            }
            LayoutView paraView = ViewUtil.findViewAtOffset(document, offset, true, pageController);
            if (paraView != null) {
                LayoutView childView = paraView.getChildView();
                if (childView != null && offset >= childView.getEndOffset(document)) {
                    LayoutView nextView = paraView.getNextView();
                    if (nextView != null
                            && !attributeStyleManager.isParaCollapse(nextView.getElement().getAttributes())) {
                        stWord.getCaret().setPosition(nextView.getStartOffset(document), false);
                    } else if (nextView == null
                            && !attributeStyleManager.isParaCollapse(childView.getElement().getAttributes())) {
                        stWord.getCaret().setPosition(childView.getEndOffset(document), true);
                    }
                }
            }
        }
    }

    /**
     * A null root or a script ≤ 0 does nothing. Every child of the root is cast to OffsetAware.
     * For each box, left then right, its own children are handled before the children of its
     * content view.
     */
    public static void updateLineNumberOffsets(DocumentView root, int script) {
        if (root == null) return;
        if (script <= 0) return;
        LayoutView layoutView = root.getChildView();
        OffsetAware paraContainer = (OffsetAware) layoutView;
        while (paraContainer != null) {
            BlockView leftBox = paraContainer.getLeftBox();
            if (leftBox != null) {
                boolean baseLeft = leftBox.hasOwnContent();
                if (baseLeft) {
                    ViewUtil.layoutChildrenOfBox(leftBox, script, root, paraContainer);
                }
            }
            if (leftBox != null) {
                LayoutView leftView = leftBox.getContentView();
                ViewUtil.layoutChildren(leftView, script, root, paraContainer);
            }
            BlockView rightBase = paraContainer.getRightBox();
            if (rightBase != null) {
                boolean baseRight = rightBase.hasOwnContent();
                if (baseRight) {
                    ViewUtil.layoutChildrenOfBox(rightBase, script, root, paraContainer);
                }
            }
            if (rightBase != null) {
                LayoutView rightView = rightBase.getContentView();
                ViewUtil.layoutChildren(rightView, script, root, paraContainer);
            }
            LayoutView nextView = paraContainer.getNextView();
            paraContainer = (OffsetAware) nextView;
        }
    }

    /**
     * Stores in each numbered section a running count taken after its lines. Starting at 1,
     * paragraphs of 3 and 4 lines give 8. Invalid or special paragraphs, and those that suppress line
     * numbers (as SectionView skips them when it draws the numbers), add nothing, and negative
     * counts add 0. Unnumbered or invalid sections are reset to 0. The walk stops at an invalid
     * child or at lastEffectedContainer.
     */
    public static void refreshLineNumbers(DocumentView rootView, OffsetAware lastEffectedContainer) {
        if (rootView == null) return;
        Document2 doc = rootView.getDocument();
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        LayoutView child = rootView.getChildView();
        long offset = child.getElemEnd(doc);
        int globalIndex = 1;
        while (child != null) {
            if (child.isInvalidate()) {
                child.getNextView();
                return;
            }
            SectionView section = (SectionView) child.getChildView();
            while (section != null) {
                if (!section.isInvalidate()
                        && attributeStyleManager.hasLineNumber(section.getElement().getAttributes())) {
                    for (LayoutView paragraph = section.getChildView(); paragraph != null;
                            paragraph = paragraph.getNextView()) {
                        if (!paragraph.isInvalidate()
                                && !attributeStyleManager.isNoLinenumber(paragraph.getElement().getAttributes())
                                && attributeStyleManager.getParaSpecialType(paragraph.getElement()
                                .getAttributes()) == Integer.MIN_VALUE) {
                            globalIndex += Math.max(0, ((ParaView) paragraph).getLineCount());
                        }
                    }
                    section.lineNumber = globalIndex;
                    section = (SectionView) section.getNextView();
                    if (section != null) {
                        long end = section.getElemEnd(doc);
                        // A following section restarts the count only if it ends past the furthest
                        // end seen so far and its type is 1.
                        if (end > offset) {
                            // Numbering restarts with a new section.
                            if (attributeStyleManager.getLineNumberType(section.getElement().getAttributes()) == 1) {
                                globalIndex = 1;
                            }
                            offset = end;
                        }
                    }
                    continue;
                }
                if (section.lineNumber > 0L) {
                    section.lineNumber = 0L;
                }
                section = (SectionView) section.getNextView();
            }
            child = child.getNextView();
            if (child != null) {
                if (child == lastEffectedContainer) {
                    return;
                }
                long end = child.getElemEnd(doc);
                int lineNumberType = attributeStyleManager.getLineNumberType(child.getElement().getAttributes());
                // A child ending past the furthest end seen restarts the count unless its type is
                // 2.
                if (end > offset) {
                    if (lineNumberType != 2) {
                        globalIndex = 1;
                    }
                    offset = end;
                } else if (lineNumberType == 0) {
                    // Numbering restarts on every page.
                    globalIndex = 1;
                }
            }
        }
    }

    /**
     * Same as layoutChildren, except that type-66 children are descended one level.
     */
    private static void layoutChildrenOfBox(BlockView leftBase, int script, DocumentView rootView,
            OffsetAware paraContainer) {
        LayoutView leftChild = leftBase.getChildView();
        while (leftChild != null) {
            if (leftChild.getType() == 4) {
                ViewUtil.visitViews(leftChild, script, rootView, paraContainer);
            } else if (leftChild.getType() == 66) {
                ViewUtil.layoutChildren(leftChild, script, rootView, paraContainer);
            } else {
                ViewUtil.updateColumnWidths(leftChild, script, rootView, paraContainer);
            }
            leftChild = leftChild.getNextView();
        }
    }
	/**
	 * Always returns false.
	 */
	public static final boolean isFeatureDisabled() {
		return false;
	}

	// choice: the calls nearlyEqual/equalsWithPrecision/exceeds/AuxLayoutMath.approxEquals (float, float, code) were renamed onto this member; their codes (2, 4, 5) read as <=, >, >=.
	public static boolean compareLength(float lenT1, float lenT2, int compare) {
		// 按 20 倍精度取整后比较两个长度
		int t1 = (int) ((lenT1 / MeasureUtil.pixelsPerPoint * 20) + 0.025);
		int t2 = (int) ((lenT2 / MeasureUtil.pixelsPerPoint * 20) + 0.025);

		// Codes 1 to 6 mean <, <=, ==, >, >=, !=. Any other code returns false.
		switch (compare) {
		case 1:
			return t1 < t2;
		case 2:
			return t1 <= t2;
		case 3:
			return t1 == t2;
		case 4:
			return t1 > t2;
		case 5:
			return t1 >= t2;
		case 6:
			return t1 != t2;
		}
		return false;
	}

	public static boolean shouldSkipShape(EditableObject obj, int encodingType) {
		// Only these encodings skip shapes, and a null object is always skipped. Under 10 every
		// object must count as a picture; under 14 and 16, objects of type 8 are kept as they are.
		if (encodingType == 14 || encodingType == 16 || encodingType == 10) {
			if (obj == null)
				return true;

			int type = obj.getObjectType();
			if (encodingType == 10 || type != 8) {
				if (!WPShapeUtil.canConsiderAsPic(obj)) {
					return true;
				}
			}
		}
		return false;
	}

	public static final boolean hasVisibleComments(Document2 doc) {
		DoorsRecord record = doc.getAuxSheet();
		if (AuxSheetUtil.getCount(record, 65) > 0) {
			int commentCount = AuxSheetUtil.getCount(record, 65);
			if (commentCount > 0) {
				for (int i = 0; i < commentCount; i++) {
					EditableObject obj = ((EditableObject) AuxSheetUtil.getElement(doc.getAuxSheet(), 65, i));
					int shapeID = obj.getShapeId();
					// The first comment whose shape passes the view filter is enough.
					if (((WPDocument) doc).getViewFilter().isVisible(shapeID)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isSameLineBreak(Document2 model, float y, CompositeView preview, CompositeView cv, long documentEnd) {
		// There is no match when preview starts at or before documentEnd.
		if (preview == null || cv == null || preview.getStartOffset(model) <= documentEnd) {
			return false;
		}
		if (preview.owner == cv.owner) {
			// Both sides are truncated after adding 0.05, so positions that differ only by float
			// noise still compare equal.
			if (((int) (y + cv.getTopInset() + 0.05)) == ((int) (cv.getY() + 0.05))) {
				if (preview.getPreView() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether the section element is the first section of its text area (the root view's
	 * first-page flag). // choice: "first page" read as the first section of the area
	 */
	public static boolean isFirstSection(Document2 doc, Paragraph section) {
		return section != null && doc.getSectionIndex(section.getStartOffset(doc)) == 0;
	}

	/**
	 * Whether the section element is the last section of its text area (the root view's
	 * last-page flag). // choice: "last page" read as the last section of the area
	 */
	public static boolean isLastSection(Document2 doc, Paragraph section) {
		if (section == null) {
			return false;
		}
		long start = section.getStartOffset(doc);
		return doc.getSectionIndex(start) == doc.getSectionCount(start) - 1;
	}

	public static boolean containsPageNumField(Document2 doc, Paragraph para) {
		return containsPageNumFieldAt(doc, para, false);
	}

	public static boolean containsPageNumFieldAt(Document2 doc, Paragraph para, boolean countAll) {
		if (!doc.isSupportPageNum()) {
			return false;
		}
		if (para != null) {
			long offset = para.getStartOffset(doc);
			for (long end = para.getEndOffset(doc); offset < end;) {
				Paragraph tmpPara = doc.getLeaf(offset);
				if (WpTextUtils.isFieldElement(tmpPara, doc)) {
					// With countAll only type 55 matches; without it, types 55, 58 and 74 match.
					if (!countAll && (WpTextUtils.getFieldValueAt(offset, doc) == 55
							|| WpTextUtils.getFieldValueAt(offset, doc) == 58
							|| WpTextUtils.getFieldValueAt(offset, doc) == 74)
							|| countAll && WpTextUtils.getFieldValueAt(offset, doc) == 55) {
						return true;
					}
				}
				// The walk advances leaf by leaf, so it relies on every leaf having a nonzero
				// length.
				offset += tmpPara.getLength(doc);
			}
		}
		return false;
	}

	protected static boolean canPlaceView(Document2 doc, LayoutView pview, RootView root, long start, long end, List obstacles) {
		if (getOffsetInRange(root, start, end) == -1L)
			return false;
		if (obstacles != null && root != null) {
			// Any wrap segment from the obstacles, or a child of type 40, prevents placement.
			if (FloatLayout.computeWrapSegments(doc,
					pview, pview.getDirection(), pview.getX(), pview.getY(), pview.getWidth(), pview.getHeight(),
					obstacles) != null)
				return false;

			LayoutView cv = pview.getChildView();
			while (cv != null) {
				if (cv.getType() == 40) {
					return false;
				}
				cv = cv.getNextView();
			}
		}
		return true;
	}

	public static boolean isTrackedVisible(Document2 doc, LayoutContext lc, STWord word) {
		if (word == null) {
			word = ContentTypeUtil.getManager().getEWord(doc);
		}
		if (word == null)
			return false;

		EditorState state = ContentTypeUtil.getEditorState(word);
		if (state == null) {
			return false;
		}
		boolean shouldHideRevisions = false;
		boolean hasTracked = AuxSheetUtil.getCount(doc.getAuxSheet(), 65) > 0;
		emo.wp.model.RevisionRangeFinder finder = ((TrackHandler) doc.getHandler(22)).getTrackerFind();
		boolean hasFound = finder.hasInsertDeleteRevision(word) || finder.hasAttributeRevision(word); // choice: insert/delete or format revisions to show, OR-ed as MainApp:2466 does
		if (hasTracked || hasFound) {
			// The name aside, the result follows lc.showMarkup when lc is given, and otherwise is
			// true for revision view modes 0 and 2. With no tracked items and no found revision it
			// stays false.
			if (!hasTracked || hasVisibleComments(doc) && state.isReviewComment() || hasFound) {
				if (lc != null) {
					shouldHideRevisions = lc.showRevisionColors; // choice: markup shown for view modes 0 and 2 (the fallback below) is what the WP fillDocAttrForView writes into showRevisionColors; in a WP context showRevisions keeps its reset value true (twin passage computeBalloonWidth)
				} else {
					int mode = doc.getRevisionViewMode();
					shouldHideRevisions = mode == 0 || mode == 2;
				}
			} else {
				shouldHideRevisions = false;
			}
		}
		return shouldHideRevisions;
	}

	public static boolean isHiddenRange(Document2 doc, STAttrStyleManager asm, LayoutContext lc, ParagraphAttributes pa,
			Paragraph para) {
		if (para == null)
			return false;
		long offset = para.getStartOffset(doc), end = para.getEndOffset(doc);
		long flag = WpTextUtils.getAreaMask(offset);
		// A main-area paragraph that runs to the end of its area is never hidden.
		if (flag == 0 && para.getEndOffset(doc) == doc.getAreaEndOffset(offset))
			return false;

		// 脚注、尾注区域按其引用位置判断是否隐藏
		if (flag == 0x3000000000000000L) {
			long loc = ((ComposeElement) doc.getFootNote(offset)).getLocation(doc);
			Paragraph p1 = doc.getLeaf(loc);
			Paragraph p2 = doc.getParagraph(loc);
			if (asm.isReversionHidden(p1, p2, lc)) {
				return true;
			}
		}
		if (flag == 0x4000000000000000L) {
			long loc = ((ComposeElement) doc.getEndNote(offset)).getLocation(doc);
			Paragraph p1 = doc.getLeaf(loc);
			Paragraph p2 = doc.getParagraph(loc);
			if (asm.isReversionHidden(p1, p2, lc)) {
				return true;
			}
		}

		boolean isParaTrack = asm.getParaSpecialType(para) == 0;
		if (isParaTrack) {
			// Locked paragraphs are always hidden. A paragraph in a table with lock type 2 is
			// never hidden.
			if (pa != null && pa.lockLevel > 0) {
				return true;
			}
			TableModel table = TableUtils.getTableOfParagraph(para, doc);
			if (table != null && table.getTableAttr().getLockType() == 2) {
				return false;
			}
		}

		boolean enableTrack = true;
		boolean inTable = false;
		ElementCursor ec = doc.getLeafPath(offset);
		if (isParaTrack) {
			enableTrack = asm.isHiddenForView2(doc.getLeaf(para.getEndOffset(doc) - 1), para, lc, enableTrack);
			TableModel table = TableUtils.getTableOfParagraph(para, doc);
			if (table != null) {
				ElementContainer cell = table.getCell(para.getEndOffset(doc) - 1, doc);
				if (cell != null) {
					inTable = cell.isMerged();
				}
			}
			// A tracked paragraph whose mark is hidden is hidden as a whole, unless its cell is
			// merged; then each leaf is checked below.
			if (enableTrack && !inTable) {
				ElementCursor.recycle(ec);
				return true;
			}
		}
		Paragraph ptemp = para;
		ElementCursor tmpec = ec;
		// The range counts as hidden only if every leaf up to end is hidden. The first visible
		// leaf returns false.
		while (ec != null && ec.getStartOffset2() < end) {
			Paragraph me = ec.getElement();
			if (isParaTrack) {
				ptemp = (Paragraph) AuxSheetUtil.getElement(ec.getSheet(), (int) ec.getIndex(), 0);
			}
			if (me != null && !asm.isHiddenForView2(me, ptemp, lc, true)) {
				ElementCursor.recycle(tmpec);
				return false;
			}
			ec = ec.next();
			if (ec != null) {
				tmpec = ec;
			}
		}

		// tmpec keeps the last non-null cursor, because ec.next() can return null. This way the
		// cursor is recycled exactly once on every exit after it is obtained.
		ElementCursor.recycle(tmpec);
		return true;

	}

	public static boolean isAttrLayoutDone(Document2 doc, AttributeStyleManager lm, LayoutContext cxt, CharAttributes ca,
			long start, long end, long trueEnd) {
		CharWidthCalc.fillRunCache(doc, start, end, trueEnd, cxt, ca);
		return ca.runCache.hasAnySpan() && ca.runCache.isAllSpanned(); // choice: the cache fillRunCache fills, whose spans are the hidden lengths (WPDocument:3220 hiddenSpan); callers use the result as "range hidden"
	}

	public static boolean hasViewEndingAbove(LayoutView view, float y) {
		while (view != null) {
			if (view.getY() + view.getLayoutSpan((byte) 1) <= y) {
				return true;
			}
			view = view.getNextView();
		}
		return false;
	}

	public static boolean isPointPastView(ParagraphView p, com.android.a.a.d.n p1) {
		if (p == null)
			return false;
		float epr_x = p.getLayoutLocation((byte) 0) + p.getLayoutSpan((byte) 0);
		if (p1.a() >= epr_x) {
			return true;
		}
		float epr_y = p.getLayoutLocation((byte) 1) + p.getLayoutSpan((byte) 1);
		if (p1.b() >= epr_y) {
			return true;
		}
		return false;
	}

	/**
	 * Whether the point lies in the box (x, y, width, height) of the view, edges included. A null
	 * view or point contains nothing. choice: the view's own x and y, as the caller builds the point from them.
	 */
	public static boolean contains(LayoutView view, com.android.a.a.d.n point) {
		if (view == null || point == null) {
			return false;
		}
		double x = point.a();
		double y = point.b();
		return x >= view.getX() && x <= view.getX() + view.getWidth()
				&& y >= view.getY() && y <= view.getY() + view.getHeight();
	}

	private static boolean containsPoint(ParagraphView view, boolean hideSpace, float x,
			float y, float interval) {
		// The x test allows interval of slack on the right edge only. With hideSpace, y must fall
		// in the body band starting after the top gap; otherwise y must lie in (top, bottom].
		return view.getX() <= x && x <= (view.getX() + view.getWidth()) + interval &
				(hideSpace ? view.getY() <= y && y <= view.getY() + view.getTopGap() + view.getBodyHeight() &&
					y >= view.getY() + view.getTopGap() :
				view.getY() < y && y <= view.getY() + view.getHeight());
	}

	public static char[] getFieldText(LayoutView preView, int count) {
		char[] text = new char[1];
		text[0] = ' ';
		Document2 doc = preView.getDocument();
		if (doc != null) {
			String field = "";
			FieldHandler handler = (FieldHandler) doc.getHandler(4);
			emo.simpletext.segment.TextSegment ts = handler.getOutsideField(preView.getStartOffset(doc));
			if (ts != null) {
				field = FieldUtility.getFieldCode(doc, ts);
			}
			// The greedy pattern replaces everything from the first { to the last } with count.
			// For "{PAGE}*2" and count 4 this gives "4*2" before evaluation.
			String numText = field.replaceAll("\\{.*\\}", String.valueOf(count));
			numText = numText.replaceAll("\\s", "");
			numText = FieldUtility.executeFormula(numText, null, false);
			text = numText.toCharArray();
		}
		return text;
	}

	public static char[] getFormattedNumber(LayoutView preView, int count, int literal) {
		char[] text = new char[1];
		text[0] = ' ';
		Document2 doc = preView.getDocument();
		if (doc != null) {
			String field = "";
			String numText = null;
			// A count of -1 means the literal is formatted with the field's picture switch; a
			// blank picture falls back to plain decimal digits.
			if (count != -1) {
				numText = FieldUtility.getFormatedNum(count, literal);
			} else {
				FieldHandler handler = (FieldHandler) doc.getHandler(4);
				emo.simpletext.segment.TextSegment ts = handler.getOutsideField(preView.getStartOffset(doc));
				if (ts != null) {
					field = FieldUtility.getFieldCode(doc, ts);
				}
				String picture = FieldUtility.getNumberPictureFormat(field);
				if (picture != null && !picture.trim().equals("")) {
					numText = FieldUtility.getFormatedNumberPicture(picture, literal);
				} else {
					numText = literal + "";
				}
			}
			if (numText != null) {
				text = numText.toCharArray();
			}
		}
		return text;
	}

	public static float[] measureBlock(Document2 doc, Paragraph para, LayoutContext lc, ParagraphAttributes pa,
			CharAttributes ca, TextModel model, long lineStart, long start, long end, float width, float reserved, LayoutView owner, boolean fontShape) {
		float[] measure = null;
		if (pa.alignment == 1 || pa.alignment == 0) {
			measure = measureBlock(doc, para, lc, pa, ca, model, lineStart, start, end, width, reserved, fontShape);
		}
		if (measure == null) {
			byte oldVertDirection = ca.textDirection; // choice: the vertical direction is the CharAttributes textDirection
			byte oldTabMode = ca.tabMode;
			float oldLineHeight = ca.lineHeight;
			float oldFrontJT = ca.leadingValue, oldBackJT = ca.trailingValue;
			try {
				ParaView pview = (ParaView) NodeFactory.createView(para, (short) 4, doc);
				pview.setParent(owner);
				pview.setDirection((short) 2);

				ca.textDirection = 0;
				ca.tabMode = 0;
				int mode = TextLayoutUtil.setBit(0, 2, true);
				mode = TextLayoutUtil.setBit(mode, 8, true);
				mode = TextLayoutUtil.setBit(mode, 4, true);
				// The width is effectively unlimited so no line wraps, which makes the content
				// width the natural width of the block.
				pview.setSize(2.1474836E09F, pa.availableHeight);
				pview.layout(doc, lc, pa, ca, null, null, null, lineStart, start, end, (short) 2, mode,
						pa.availableHeight);

				// ca.blockMeasure is reused as the result array, so the returned array is shared
				// and a later call overwrites it; callers must copy the values they keep. Index 0
				// is the content width and index 1 is the height.
				measure = ca.blockMeasure;
				if (measure == null || measure.length != 2) {
					measure = new float[2];
					ca.blockMeasure = measure;
				}
				measure[0] = pview.getContentWidth();
				measure[1] = measureViewHeight(doc, pview, lc, ca);
				pview.close();
			} catch (Exception e) {
				// 排版出错时忽略，使用已得到的结果
			} finally {
				// Layout changes these fields on ca, so they are restored here on both the normal
				// and the failing path.
				ca.textDirection = oldVertDirection;
				ca.tabMode = oldTabMode;
				ca.lineHeight = oldLineHeight;
				ca.leadingValue = oldFrontJT;
				ca.trailingValue = oldBackJT;
			}
			if (measure == null) {
				measure = new float[2];
			}
		}
		return measure;
	}

	public static final boolean isPageNumberObject(TextObject obj) {
		if (obj != null) {
			Document2 doc = obj.getEWord().getDocument();
			if (!doc.isSupportPageNum()) {
				return false;
			}
			long offset = obj.getStartOffset();
			// Offsets below this constant always return false; otherwise the whole containing area
			// is scanned for a field of type 55.
			if (offset < 5764607523034234880L) {
				return false;
			} else {
				long end = doc.getAreaEndOffset(offset);
				for (offset = doc.getAreaStartOffset(offset); offset < end;) {
					Paragraph tmpPara = doc.getLeaf(offset);
					if (WpTextUtils.isFieldElement(tmpPara, doc)) {
						if (WpTextUtils.getFieldValueAt(offset, doc) == 55) {
							return true;
						}
					}
					offset += tmpPara.getLength(doc);
				}
			}
		}
		return false;
	}

	// 遇到高度为 0 且未隐藏的视图时返回 true；否则重排所有子视图并返回 false
	public static boolean layoutChildrenVertically(PageController pc, AttributeStyleManager lm) {
		if (pc == null) {
			return false;
		}
		LayoutView cv = pc.getChildView();
		float y = cv.getY();
		while (cv != null) {
			// A zero-height child that is not hidden aborts the pass with true, after earlier
			// children were already moved. Hidden zero-height children keep their y and add no
			// height.
			if (cv.getHeight() <= 0) {
				if (!cv.isHidden()) {
					return true;
				}
			} else {
				cv.setY(y);
				y += getViewHeight(lm, cv);
			}
			cv = cv.getNextView();
		}
		((FoldableView) pc).reset();
		return false;
	}

	// 遇到高度为 0 的视图时返回 true；否则调整范围内外视图的位置并返回 false
	public static boolean layoutRangeVertically(PageController pc, AttributeStyleManager lm, long start, long end) {
		if (pc == null) {
			return false;
		}
		Document2 doc = pc.getDocument();
		LayoutView cv = pc.fragments.getViewForOffset(start, doc); // choice: the controller's view list is its fragments
		// The scan starts at the view before the one holding start, unless that one is first. Its
		// y then anchors the restack.
		if (cv != pc.fragments.getAt(0))
			cv = cv.getPreView();
		if (cv == null) {
			return false;
		}
		float y = cv.getY();
		while (cv != null && cv.getEndOffset(doc) <= end) {
			cv.setY(y);
			y += getViewHeight(lm, cv);
			cv = cv.getNextView();
		}
		if (cv != null) {
			// Views after the range keep their spacing and only shift by the change in height of
			// the range.
			float dy = y - cv.getY();
			while (cv != null) {
				if (cv.getHeight() <= 0) {
					// Returning here leaves the earlier views already moved and skips the reset.
					return true;
				}
				cv.setY(cv.getY() + dy);
				cv = cv.getNextView();
			}
		}
		((FoldableView) pc).reset();
		return false;
	}

	public static boolean isBlankTrailingArea(STWord w, long offset) {
		boolean showMark = false;
		if (!w.isShowAllMark() && !w.isShowHiddenMark()) {
			ParaView view = ViewUtil.getViewAt(w, offset, false);
			if (view != null) {
				Document2 doc = w.getDocument();
				long start0 = doc.getAreaStartOffset(offset);
				long end0 = doc.getAreaEndOffset(offset);
				long start1 = view.getStartOffset(doc);
				long end1 = view.getEndOffset(doc);
				if (start1 == start0 && end1 == end0 && end1 >= view.getElemEnd(doc)) {
					LayoutView cv = view.getChildView();
					// The walk only descends while each level has a single child. The area counts
					// as blank when that chain ends in a view of type 1.
					while (cv != null && cv.getNextView() == null) {
						if (cv.getChildView() == null) {
							return cv.getType() == 1;
						}
						cv = cv.getChildView();
					}
				}
			}
		}
		return showMark;
	}

	public static boolean shouldShowBullet(STWord w, Document2 doc, LayoutContext lc, Paragraph para) {
		AttributeStyleManager am = (AttributeStyleManager) doc.getAttributeStyleManager();
		if (am.isHideBulletNumber(para)) {
			return false;
		}
		AttributeSet2 as = para.getAttributes();
		int numID = am.getBNIndex(as);
		int level = am.getBNLevel(as);
		return BNUtility.isShowBN(doc, para, w, lc, numID, (byte) level);
	}

	public static boolean hitTestPage(STWord w, float x, float y) {
		boolean hit = false;
		if (y < 0) {
			return false;
		}
		int typeID = ViewUtil.getRootViewType(w, 0);
		RootView rv = ContentTypeUtil.getManager().getIRoot(w.getDocument(), typeID);
		if (rv == null || rv.getType() != typeID) {
			return hit;
		}
		float z = w.getZoom();
		// Page geometry is unzoomed, so the point is scaled down to match it.
		x /= z;
		y /= z;
		DocumentView dv = (DocumentView) rv;
		float interval = w.getViewPageSpace() / 2;
		LayoutView cv = dv.getLastChild();
		ParagraphView pview = (ParagraphView) cv;
		while (pview != null && pview.getY() + (dv.isHideSpaceEnabled() ? pview.getTopGap() + pview.getBodyHeight() : pview.getHeight()) > pview.getY()
				&& !(x >= pview.getX() && x <= pview.getX() + pview.getWidth())) {
			pview = (ParagraphView) pview.getPreView();
		}
		if (pview != null) {
			float ypoint = pview.getY() + (dv.isHideSpaceEnabled() ? pview.getTopGap() + pview.getBodyHeight() : pview.getHeight());
			if (y > ypoint) {
				// A y below the bottom of the last page under x is pulled to just past that
				// bottom, so a click under the pages still tests against the final row.
				y = ypoint + 5;
			}
		}
		pview = (ParagraphView) dv.getChildView();
		// For optimization, we must not suppose that the paragraph which the Y-Coordinate is between it's origin and bottom 
		// is the only one paragraph.
		if (pview == null) {
			return false;
		}
		float thresholdY = pview.getY() + (dv.isHideSpaceEnabled() ? pview.getTopGap() + pview.getBodyHeight() : pview.getHeight()) + interval;
		float pageRight = 2.1474836E09F;
		while (pview != null) {
			// Rows that end, with spacing, above y are skipped. A point inside one of them is a
			// page hit, not a gap.
			if (y > thresholdY) {
				if (containsPoint(pview, dv.isHideSpaceEnabled(), x, y, interval)) {
					return false;
				}
				pview = (ParagraphView) pview.getNextView();
				if (pview == null)
					break;
			} else {
				break;
			}
			thresholdY = pview.getY() + (dv.isHideSpaceEnabled() ? pview.getTopGap() + pview.getBodyHeight() : pview.getHeight()) + interval;
		}
		float marginHeight = 0;
		float pageLeft = 0.f;
		while (pview != null &&
				pview.getY() + (dv.isHideSpaceEnabled() ? pview.getTopGap() + marginHeight : 0) < thresholdY) {
			if (containsPoint(pview, dv.isHideSpaceEnabled(), x, y, interval)) {
				return false;
			}
			pageLeft = Math.max(pageLeft, pview.getX() + pview.getWidth());
			pageRight = Math.min(pageRight, pview.getX());
			marginHeight = pview.getBodyHeight();

			pview = (ParagraphView) pview.getNextView();
			if (pview == null)
				break;
		}
		// The point hits only when it lies in no page but falls between the smallest left edge and
		// the largest right edge of the pages in this row. With pages at 0–600 and 620–1220, x =
		// 610 hits. pageRight and pageLeft hold the left and right extremes as named.
		hit = x > pageRight && x <= pageLeft;
		return hit;
	}

	private static void layoutTextObjects(List objects, int modification, DocumentView dv, ParagraphView el) {
		if (objects == null || objects.size() == 0) {
			return;
		}
		for (int i = 0; i < objects.size(); i++) {
			LayoutItem item = (LayoutItem) objects.get(i);
			// Only items in row 49 are laid out here.
			if (item == null || item.getRow() != 49) {
				continue;
			}
			EditableObject obj = (EditableObject) item.getObject();
			if (obj == null) {
				continue;
			}
			SolidObjectEditor eo = obj.getEditor();
			if (eo == null || !(eo instanceof TextObject)) {
				continue;
			}
			TextObject tobj = (TextObject) eo;
			FlowRootView srv = tobj.getSimpleRoot();
			if (srv == null || !srv.isReady()) { // choice: RootView2.isReady, "true once the layout is done"
				// A text object whose root is missing or not laid out ends the whole pass; later
				// objects are not processed.
				return;
			}
			LayoutView cview = srv.getChildView();
			while (cview != null) {
				if (cview.getType() == 4) {
					visitViews(cview, modification, dv, el);
				} else {
					updateColumnWidths(cview, modification, dv, el);
				}
				cview = cview.getNextView();
			}
		}
	}

    public static final char[] tatweelChars = {0x0640};

    /**
     * Measures the text of a paragraph. The result holds the widest run between breakable
     * spaces plus margins, and the widest break segment limited to the maximal line width.
     * Returns null when the text uses fit-width or two-line characters.
     */
    private static float[] measureBlock(Document2 doc, Paragraph element,
                                        LayoutContext lc, ParagraphAttributes pAttr, CharAttributes aCharAttributes, TextModel tm, long blockStart, long paraStart, long endOffset, float process, float maxWidth, boolean isPageLeft) {
        try {
            float maxLineWidth = MeasureUtil.scaleValue(1584.0F);
            RuleBasedBreakIterator ba = (RuleBasedBreakIterator) FontNameUtil.getLineBreakIterator();
            LayoutView view = null;
            float brushWidth = 0.0F;
            float segmentMax = 0.0F;
            float[] sizeResult = null;
            try {
                if (aCharAttributes != null) {
                    ba.beginIterator(aCharAttributes.asianMode, isPageLeft); // choice: the run's asian break mode, as the twin break step CharWidthCalc.breakSegment passes ca.asianMode
                }

                ba.lock();

                if (aCharAttributes.runCache == null) { // choice: segments is the run cache fillRunCacheFull fills (ca.runCache); same-attrs is isSpanCovering, getAttrSets/getSegment are getBoundaryElements/getText
                    CharWidthCalc.fillRunCacheFull(
                            doc,
                            blockStart,
                            paraStart,
                            endOffset,
                            lc,
                            aCharAttributes,
                            true);
                }

                AttributeStyleManager attrStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
                boolean justify = lc.justify;
                boolean adjustChars = lc.adjustChars || aCharAttributes.hasCharScale
                        || aCharAttributes.hasCharSpacing || aCharAttributes.hasKerning;

                TextSegment line = aCharAttributes.runCache.getText();
                int pos = line.begin; // choice: the segment's first index, as the twin break pass at :406-410 starts at data.begin and calls setText(data, p)
                int textEnd = pos + line.count;
                ba.beginIterator(true, false);
                ba.setText(line, pos);

                CharStyle charStyle = null;
                CompositeFont fontInfo = null;
                FontFamilyGroup font = null;
                short[] border = null;
                short[] borderSet = null;
                short[] prevBorder = null;
                short[] prevBorderSet = null;
                boolean hidden = false;
                boolean sameAttrs = false;
                // 0: text, 1: shape, 2: embedded view
                int charKind = 0;
                boolean firstSegment = true;
                float implicitLineBorderWidth = 0.0F;
                float charWidth = 0.0F;

                while (pos < textEnd) {
                    char ch = line.charAt(pos);

                    if (ch != '\b' && aCharAttributes.runCache.hasSpanAt(pos)) {
                        pos++;
                        continue;
                    }

                    int segmentEnd = ba.following(pos);
                    if (segmentEnd == textEnd && pos == --segmentEnd) {
                        break;
                    }
                    if (segmentEnd <= pos) {
                        segmentEnd = pos + 1;
                    }

                    if (ch == '\u0010' || ch == '\u0011' || ch == ' '
                            || ch == '\u3000' || ch == '\u2003'
                            || (ch >= '\n' && ch <= '\u000f')) {
                        if (charStyle == null) {
                            aCharAttributes.attrSets = aCharAttributes.runCache.getBoundaryElements(pos, 0,
                                    aCharAttributes.attrSets);
                            font = FontCache.getFontSetForAttrCached(aCharAttributes.attrSets[0],
                                    aCharAttributes.attrSets[1], attrStyleManager,
                                    false);
                            fontInfo = FontCache.getFontInfo(font);
                            charStyle = attrStyleManager.getCharFontAttrsForView(tm,
                                    aCharAttributes.attrSets[0],
                                    aCharAttributes.attrSets[1],
                                    aCharAttributes.attrSets[0].getOtherAttr());
                            if (attrStyleManager.getTextAdjustWidth(aCharAttributes.attrSets[0]) > 0
                                    || attrStyleManager.getDoubleline(aCharAttributes.attrSets[0]) > 0) {
                                return null;
                            }
                        }

                        if (ch != ' ' && ch != '\u3000' && ch != '\u2003') {
                            brushWidth = Math.max(charWidth, brushWidth);
                            charWidth = 0.0F;
                        } else {
                            boolean applyCharWidth = false;
                            if (justify && ch == ' '
                                    && !FontNameUtil.isSymbolFont(fontInfo
                                    .getNormalFont().getName())) {
                                applyCharWidth = FontNameUtil
                                        .isAdjustablePair( // choice: the space-between-pair test of the twin LineView.shouldAdjustPair (symbol-font guard, prev and next of the space)
                                                pos == 0 ? '\0' : line
                                                        .charAt(pos),
                                                line.charAt(pos + 1));
                            }

                            float offset = applyCharWidth ? fontInfo.asianFont
                                    .getMaxAdvanceFor(charStyle)
                                    : fontInfo.measureUnicodeChar(ch,
                                    charStyle, true, 0);

                            pos = pos + 1;
                            charWidth += offset;
                            segmentEnd = pos;
                        }
                        pos = segmentEnd;
                        sameAttrs = false;
                    } else {
                        float segmentWidth = 0.0F;
                        int segmentStart = pos;
                        int nextOffset = segmentEnd;

                        while (pos < segmentEnd) {
                            if (!sameAttrs) {
                                hidden = aCharAttributes.runCache.hasSpanAt(pos);
                            }
                            char c = line.charAt(pos);

                            if (hidden && c != '\b') {
                                sameAttrs = aCharAttributes.runCache.isSpanCovering(pos, 1);
                                if (pos == segmentStart) {
                                    segmentStart++;
                                }
                                pos++;
                                continue;
                            }

                            if (c == ' ' || c == '\u3000' || c == '\u2003') {
                                boolean applyCharWidth = false;
                                if (justify && c == ' '
                                        && !FontNameUtil.isSymbolFont(fontInfo
                                        .getNormalFont().getName())) {
                                    applyCharWidth = FontNameUtil
                                            .isAdjustablePair(
                                                    pos == 0 ? '\0' : line
                                                            .charAt(pos),
                                                    pos == (textEnd - 1) ? '\0' : line
                                                            .charAt(pos + 1));
                                }

                                segmentWidth = applyCharWidth ? fontInfo.asianFont
                                        .getMaxAdvanceFor(charStyle) : fontInfo
                                        .measureUnicodeChar(c, charStyle, true, 0);
                                charWidth += segmentWidth;
                                nextOffset = pos + 1;
                                break;
                            }

                            if (c >= '\n' && c <= '\u000f') {
                                brushWidth = Math.max(charWidth, brushWidth);
                                charWidth = 0.0F;
                            }

                            short[] charBorder;
                            short[] borderSetting;
                            if (!sameAttrs) {
                                aCharAttributes.attrSets = aCharAttributes.runCache.getBoundaryElements(pos, 0,
                                        aCharAttributes.attrSets);
                                font = FontCache.getFontSetForAttrCached(aCharAttributes.attrSets[0],
                                        aCharAttributes.attrSets[1], attrStyleManager,
                                        false);
                                fontInfo = FontCache.getFontInfo(font);
                                charStyle = attrStyleManager.getCharFontAttrsForView(tm,
                                        aCharAttributes.attrSets[0],
                                        aCharAttributes.attrSets[1],
                                        aCharAttributes.attrSets[0].getOtherAttr());
                                if (attrStyleManager.getTextAdjustWidth(aCharAttributes.attrSets[0]) > 0
                                        || attrStyleManager.getDoubleline(aCharAttributes.attrSets[0]) > 0) {
                                    return null;
                                }

                                if (c == '\b') {
                                    charKind = 1;
                                } else {
                                    AttributeSet2 attrs = aCharAttributes.attrSets[0];
                                    short[] attributes = attrs.getAttributes(doc);
                                    int layoutFlags = attrStyleManager.getAttribute(attributes,
                                            16040, 64) >> 2 & 3;
                                    if ((layoutFlags == 0 || layoutFlags == 2)
                                            && attrStyleManager.getAttribute(attributes, -282) <= 0
                                            && attrStyleManager.getAttribute(attributes, -277) != 1
                                            && attrStyleManager.getAttribute(attrs.getOtherAttr(), 32733) < 0) {
                                        charKind = 0;
                                    } else {
                                        charKind = 2;
                                    }
                                }

                                charBorder = attrStyleManager.getCharBorder(
                                        aCharAttributes.attrSets[0],
                                        aCharAttributes.attrSets[1]);
                                float lineBorderWidth;
                                if (charBorder != null) {
                                    aCharAttributes.borderEdge = false; // choice: the twin passage CharWidthCalc.measureChar resets borderEdge on a char border before computing its width
                                    lineBorderWidth = BorderFactory.computeBorderWidth(attrStyleManager
                                            .getBorderLineType(charBorder), attrStyleManager
                                            .getBorderWidth(charBorder)
                                            * MeasureUtil.pixelsPerPoint);
                                    borderSetting = attrStyleManager
                                            .getBorderSetting(
                                                    aCharAttributes.attrSets[0],
                                                    aCharAttributes.attrSets[1]);
                                    if (borderSetting != null
                                            && attrStyleManager
                                            .getBorderHasShadow(borderSetting)) {
                                        lineBorderWidth *= 2.0F;
                                    }
                                } else {
                                    borderSetting = null;
                                    lineBorderWidth = 0.0F;
                                }

                                if (border != null && (border != charBorder || !Arrays.equals(borderSet, borderSetting))) {
                                    if (pos > segmentStart) {
                                        segmentWidth += implicitLineBorderWidth;
                                    }
                                    charWidth += implicitLineBorderWidth;
                                }
                                implicitLineBorderWidth = lineBorderWidth;
                                prevBorder = border;
                            } else {
                                borderSetting = borderSet;
                                charBorder = border;
                                borderSet = prevBorderSet;
                            }

                            if (charKind == 1) {
                                com.android.a.a.d.p.b rect = new com.android.a.a.d.p.b();
                                ShapeObject shape = WPShapeUtil.getShapeByColumn(doc,
                                        attrStyleManager.getAutoshape(aCharAttributes.attrSets[0]));
                                if (shape == null) {
                                    border = charBorder;
                                    if (pos == segmentStart) {
                                        segmentStart++;
                                    }
                                    prevBorderSet = borderSet;
                                    borderSet = borderSetting;
                                    pos++;
                                    continue;
                                }
                                byte layoutType = shape.getLayoutType();
                                if (layoutType > 3 && (layoutType != 6 || hidden)) {
                                    if (pos == segmentStart) {
                                        segmentStart++;
                                    }
                                } else if (layoutType != 6) {
                                    segmentMax = Math.max(segmentMax,
                                            shapeHeight(doc, element, lc, aCharAttributes,
                                                    aCharAttributes.attrSets[0], shape));
                                } else {
                                    float shapeWidth = WPShapeUtil.getRealRect(shape, rect).c;
                                    segmentWidth += shapeWidth;
                                    charWidth += shapeWidth;
                                    if (firstSegment) {
                                        segmentMax += process;
                                        segmentMax += aCharAttributes.leftIndent + aCharAttributes.rightIndent;
                                        segmentMax += aCharAttributes.specialIndentType == 1 ? aCharAttributes.specialIndentValue : 0.0F; // choice: the paragraph indents are CharAttributes leftIndent/rightIndent, type 1 the first-line indent (as DirectionUtil.lineShift)
                                    }
                                }
                            } else if (charKind == 2) {
                                long leafOffset = pos + blockStart;
                                int leafEnd = (int) (doc.getLeafEndOffset(leafOffset) - blockStart);
                                if (view == null) {
                                    view = NodeFactory.createView(element, (short) 4, doc);
                                }
                                // choice: the leaf views NodeFactory makes for a leaf are StyledView runs; start, end and
                                // layout as DirectionUtil.layoutRun places a run (setRelativeStart, the end offset, layoutText)
                                StyledView viewObj = (StyledView) NodeFactory
                                        .createView(doc.getLeaf(leafOffset), (short) 0, doc);
                                viewObj.setParent(view);
                                viewObj.setRelativeStart(pos);
                                viewObj.setLength(leafEnd);
                                viewObj.layoutText(doc, element, lc, aCharAttributes, pAttr);
                                float viewWidth = viewObj.measureRange(doc, lc, aCharAttributes);
                                segmentWidth += viewWidth;
                                charWidth += viewWidth;
                                viewObj.dispose();
                                if (leafEnd >= segmentEnd) {
                                    border = charBorder;
                                    prevBorderSet = borderSet;
                                    borderSet = borderSetting;
                                    nextOffset = leafEnd;
                                    break;
                                }
                                pos = leafEnd;
                            } else {
                                float width;
                                if (c == '\t') {
                                    width = computeTabWidth(doc, lc, pAttr, aCharAttributes, charWidth, element, pos, maxWidth);
                                    if (pos == segmentStart) {
                                        segmentWidth += width;
                                    }
                                } else {
                                    width = fontInfo.measureUnicodeChar(c, charStyle,
                                            attrStyleManager.isFarEastScript(aCharAttributes.attrSets[0]),
                                            font.flags); // choice: the font group's flag bits, as the twin DataLabel:234 passes font.flags
                                    if (adjustChars) {
                                        width = CharWidthCalc.measureAdjustedWidth(pos, width, null, lc, pAttr, aCharAttributes, doc);
                                    }
                                    segmentWidth += width;
                                }
                                charWidth += width;
                            }

                            prevBorderSet = borderSet;
                            if (charBorder != null) {
                                // border width at the start of a bordered run
                                if (pos == segmentStart) {
                                    segmentWidth += implicitLineBorderWidth;
                                } else if (!sameAttrs) {
                                    if (charBorder != prevBorder || !Arrays.equals(prevBorderSet, borderSetting)) {
                                        segmentWidth += implicitLineBorderWidth;
                                    }
                                }

                                if (firstSegment && pos == segmentStart) {
                                    charWidth += implicitLineBorderWidth;
                                } else if (pos > segmentStart && pos < segmentEnd && !sameAttrs) {
                                    if (charBorder != prevBorder || !Arrays.equals(prevBorderSet, borderSetting)) {
                                        charWidth += implicitLineBorderWidth;
                                    }
                                }
                            }

                            borderSet = borderSetting;
                            border = charBorder;
                            if (segmentWidth + aCharAttributes.leftIndent + aCharAttributes.rightIndent > maxLineWidth) {
                                break;
                            }
                            sameAttrs = aCharAttributes.runCache.isSpanCovering(pos, 1);
                            pos++;
                        }

                        if (border != null) {
                            segmentWidth += implicitLineBorderWidth;
                        }
                        float total = segmentWidth + (aCharAttributes.leftIndent + aCharAttributes.rightIndent);
                        if (firstSegment) {
                            total = total + (aCharAttributes.specialIndentType == 1 ? aCharAttributes.specialIndentValue : 0.0F) + process;
                        }
                        if (firstSegment) {
                            segmentMax = total;
                        }
                        float clamped = total >= maxLineWidth ? maxLineWidth : total;
                        if (segmentMax <= maxLineWidth) {
                            segmentMax = Math.max(segmentMax, clamped);
                        } else {
                            segmentMax = Math.min(segmentMax, maxLineWidth);
                        }
                        sameAttrs = aCharAttributes.runCache.isSpanCovering(nextOffset - 1, 1);
                        firstSegment = false;
                        pos = nextOffset;
                    }

                    if (pos >= textEnd - 1) {
                        break;
                    }
                }

                float lastWidth = border != null ? charWidth + implicitLineBorderWidth : charWidth;
                brushWidth = Math.max(brushWidth, lastWidth);
            } catch (Exception e) {
                // a failed measurement keeps the widths gathered so far
            } finally {
                sizeResult = aCharAttributes.sizeResult;
                if (sizeResult == null || sizeResult.length != 2) {
                    sizeResult = new float[2];
                    aCharAttributes.sizeResult = sizeResult;
                }
                sizeResult[0] = brushWidth
                        + (aCharAttributes.leftIndent
                        + aCharAttributes.rightIndent
                        + (aCharAttributes.specialIndentType == 1 ? aCharAttributes.specialIndentValue
                        : 0.0F)) + process;
                sizeResult[1] = segmentMax;

                if (view != null) {
                    view.dispose();
                }

                ba.endIterator();

                ba.unlock();
            }
            return sizeResult;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Gives a checked throwable back as an unchecked one to throw; errors and unchecked exceptions
     * are thrown as they are.
     */
    private static RuntimeException rethrowUnchecked(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new IllegalStateException(t);
    }

    /**
     * 命中测试以字为单位, 从起始位置向左逐字度量.
     * @param chars            要测试的字符
     * @param g                所用的文本工具
     * @param p                字符样式
     * @param left             起始位置
     * @param x                要命中测试的位置
     * @param gap              字间距等信息
     * @param start            开始偏移量
     * @param hit              是否靠近字符中点
     * @return 命中的字符索引
     */
    public static final int hitTestChar(char[] chars, com.android.a.a.m g, CharStyle p, float left, float x, TextLayoutEngine gap, int start,
                                        boolean hit, boolean flag, int flag2, int allowNoBreakNBSP) {
        if (left <= x) {
            return 0;
        }
        boolean wordlike_fixed;
        boolean wordlike_exact;
        if (gap != null) {
            int ruleType = gap.getTabAlign();
            wordlike_fixed = ruleType == 4; //固定值
            wordlike_exact = ruleType == 3; //最小值
        } else {
            wordlike_fixed = false;
            wordlike_exact = false;
        }

        CompositeFont compositeFont = FontCache.getFontMetrics(g.getFont());
        float spaceChar = compositeFont.measureUnicodeChar(' ', p, flag, allowNoBreakNBSP); // choice: the space width, as the rightward twin hitTest (spaceChar, getCharWidth)
        float asianSpaceChar = compositeFont.asianFont.getSpaceBoundaryWidth(p);
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char ch = chars[i];
            boolean isLast = i == len - 1;
            char next = isLast ? '\0' : chars[i + 1];
            float nextLeft;
            if (flag2 == 2 && Character.isDigit(ch)) {
                if (allowNoBreakNBSP != 512) {
                    CharUtil.convertDigits(chars, i, 1, flag2);
                    ch = chars[i];
                }
                nextLeft = left - (CharUtil.isLatinDigit(ch)
                        ? compositeFont.normalFont.measureCharWithFlags(ch, p, flag, allowNoBreakNBSP)
                        : compositeFont.measureUnicodeChar(ch, p, flag, allowNoBreakNBSP));
                if (wordlike_fixed && gap != null) {
                    nextLeft -= gap.getCharSpacing(start + i);
                }
                if (gap != null && p.keepTogether) {
                    nextLeft -= gap.getKerning(start + i, ch, next, p, compositeFont.normalFont, isLast);
                }
            } else if (CharUtil.isWideChar(ch, flag, allowNoBreakNBSP)) {
                nextLeft = left - compositeFont.measureUnicodeChar(ch, p, flag, allowNoBreakNBSP); // choice: the char width, as the rightward twin hitTest
                if (wordlike_exact || wordlike_fixed) {
                    nextLeft -= gap.getCharSpacing(start + i);
                }
            } else if (ch == ' ') {
                char be_ch = i == 0 ? '\0' : chars[i - 1];
                if (gap != null && gap.shouldAdjustPair(be_ch, next, start + i, compositeFont.normalFont.familyName)) { // choice: the family name, as the other useAsianSpace callers (3070, 3357) pass
                    nextLeft = left - asianSpaceChar;
                } else {
                    nextLeft = left - spaceChar;
                }
                if (wordlike_exact || wordlike_fixed) {
                    nextLeft -= gap.getCharSpacing(start + i);
                }
            } else if (FontNameUtil.isSpaceLike(ch)) {
                nextLeft = left - spaceChar;
                if (wordlike_exact || wordlike_fixed) {
                    nextLeft -= gap.getCharSpacing(start + i);
                }
            } else if (ch == '\t') {
                nextLeft = left - spaceChar;
            } else if (!TextLayoutUtil.isPrintableChar(ch)) {
                nextLeft = left;
            } else {
                boolean isKashidaChar = FontNameUtil.isArabicJoiner(ch);
                float w = compositeFont.measureUnicodeChar(ch, p, flag, allowNoBreakNBSP); // choice: the kashida char width, as the rightward twin hitTest
                if (isKashidaChar) {
                    nextLeft = left - w;
                    int ex_edvance; //克什达宽径
                    if (gap != null) {
                        ex_edvance = gap.getTabStop(start + i);
                    } else {
                        ex_edvance = 0;
                    }
                    if (ex_edvance != 0) {
                        // 高8位为克什达个数
                        int count = (ex_edvance & ~0xffffff) >> 24;
                        if (count != 0) {
                            nextLeft -= compositeFont.measureUnicodeChar('\u0640', p, flag, allowNoBreakNBSP) * count;
                        }
                    }
                } else {
                    nextLeft = left - w;
                    if (gap != null && p.keepTogether) {
                        gap.getKerning(start + i, ch, next, p, compositeFont.normalFont, isLast);
                    }
                }
                if (wordlike_fixed && !isKashidaChar) {
                    nextLeft -= gap.getCharSpacing(start + i);
                }
            }
            if (x <= left && x > nextLeft) {
                if (hit && !(left - x < x - nextLeft)) {
                    return i + 1;
                }
                return i;
            }
            left = nextLeft;
        }

        return len;
    }

    /**
     * Hit test of an aligned (grid or fixed-width) run, the hit snapping to the nearer side of
     * the character (as the short hitTestChar form passes true).
     */
    public final static int hitTestCluster(char[] chars, CompositeFont compositeFont, CharStyle p, float left, float x,
                                           TextLayoutEngine gap, int start, byte engineIndex, short engineSize, boolean flag, int flag2,
                                           int allowNoBreakNBSP) {
        return hitTestCluster(chars, compositeFont, p, left, x, gap, start, true, engineIndex, engineSize, flag, flag2,
                allowNoBreakNBSP); // choice: hit = true, as hitTestChar's short form
    }

    /**
     * 命中测试以簇为单位
     * @param chars             要测试的字符
     * @param compositeFont     所用的字体
     * @param p                 字符样式
     * @param left              起始位置
     * @param x                 要命中测试的位置
     * @param gap               字间距等信息
     * @param start             文本开始偏移量
     * @param hit               是否考虑点的位置，自动靠近字符中点
     */
    public final static int hitTestCluster(char[] chars, CompositeFont compositeFont, CharStyle p, float left, float x,
                                           TextLayoutEngine gap, int start, boolean hit, byte engineIndex, short engineSize, boolean flag, int flag2,
                                           int allowNoBreakNBSP) {
        if (x <= left) {
            return 0;
        }
        byte gridType;
        boolean underlineGrid;
        boolean wordlike_fixed;
        boolean wordlike_exact;
        float d;
        if (gap != null) {
            int gapType = gap.getTabAlign();
            wordlike_exact = gapType == 3; //最小值
            wordlike_fixed = gapType == 4; //固定值
            gridType = gap.getGridType();
            if (gridType == 2 && p.autoFit) {
                LineView lineView = (LineView) gap;
                long region = ContentTypeUtil.getAreaType(lineView.getStartOffset(lineView.getDocument()));
                if (region != 1152921504606846976L && region != 2305843009213693952L) {
                    d = gap.getGridPitch();
                } else {
                    d = 0.0F;
                }
            } else {
                d = 0.0F;
            }
            if (gap instanceof LineView) {
                boolean underlineEnabled = ((LineView) gap).underlineEnabled;
                underlineGrid = p.keepTogether & underlineEnabled; // choice: twin of the extraFlag && keepTogether test (kerning flag and getKerning, as drawTextRun2)
            } else {
                underlineGrid = false;
            }
        } else {
            gridType = 0;
            underlineGrid = false;
            wordlike_fixed = false;
            wordlike_exact = false;
            d = 0.0F;
        }

        float spaceChar = compositeFont.measureUnicodeChar(' ', p, flag, allowNoBreakNBSP);
        float asianSpaceChar = compositeFont.asianFont.getSpaceBoundaryWidth(p);
        int len = chars.length;
        boolean fixedWidthEngine = FontNameUtil.isFixedWidthEngine(engineIndex, engineSize, compositeFont);

        // 按网格排列时, 全角字符的宽度取网格宽度的整数倍
        if (gridType == 3 && p.autoFit) {
            char ch = chars[0];
            if (CharUtil.isWideChar(ch, flag, allowNoBreakNBSP)) {
                float advance = gap.getGridPitch();
                boolean halfWidth = underlineGrid && FontNameUtil.getCharClass(ch) != 0;
                float edvance = 0.0F;
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        float w = compositeFont.measureUnicodeChar(ch, p, flag, allowNoBreakNBSP);
                        if (halfWidth) {
                            edvance = w / 2.0F;
                        } else {
                            edvance = 0.0F;
                            while (w > 0.0F) {
                                w -= advance;
                                edvance += advance;
                            }
                        }
                    }
                    float tempX = left + edvance;
                    if (x >= left && x < tempX) {
                        return hit && !(x - left < tempX - x) ? i + 1 : i;
                    }
                    left = tempX;
                }
                return len;
            }
        }

        float prevLeft = left;
        int back = 1;
        for (int i = 0; i < len; i++) {
            char ch = chars[i];
            boolean isLast = i == len - 1;
            char next = isLast ? '\0' : chars[i + 1];
            if (Character.isDigit(ch)) {
                if (flag2 == 2) {
                    CharUtil.convertDigits(chars, i, 1, flag2);
                    ch = chars[i];
                }
                float edvance = CharUtil.isLatinDigit(ch)
                        ? compositeFont.normalFont.measureCharWithFlags(ch, p, flag, allowNoBreakNBSP)
                        : compositeFont.measureUnicodeChar(ch, p, flag, allowNoBreakNBSP);
                float w = gap != null ? gap.getExtraWidth(start + i, edvance, null, null, null) : 0.0F;
                left = left + (edvance - w) + d / 2.0F;
                if (wordlike_fixed) {
                    left += gap.getCharSpacing(start + i);
                }
                if (gap != null && p.keepTogether) {
                    left += gap.getKerning(start + i, ch, next, p, compositeFont.normalFont, isLast);
                }
            } else if (CharUtil.isWideChar(ch, flag, allowNoBreakNBSP)) {
                float edvance = !fixedWidthEngine && !FontNameUtil.isFixedWidthChar(ch, engineIndex, engineSize)
                        ? compositeFont.measureUnicodeChar(ch, p, flag, allowNoBreakNBSP)
                        : compositeFont.asianFont.getMaxAdvanceFor(p); // choice: the fixed (full) width is the Asian max advance, as at lines 1254 and 2565
                float tempX = left + edvance;
                // 全角空格不参与压缩
                if (ch != '\u3000') {
                    tempX -= gap != null ? gap.getExtraWidth(start + i, edvance, null, null, null) : 0.0F;
                }
                left = tempX + d;
                if (wordlike_exact || wordlike_fixed) {
                    left += gap.getCharSpacing(start + i);
                }
            } else if (ch == ' ') {
                char be_ch = i == 0 ? '\0' : chars[i - 1];
                float tempX = (gap != null && gap.shouldAdjustPair(be_ch, next, start + i, compositeFont.normalFont.familyName)
                        ? left + asianSpaceChar : left + spaceChar) + d / 2.0F;
                if (wordlike_exact || wordlike_fixed) {
                    tempX += gap.getCharSpacing(start + i);
                }
                left = tempX - (gap != null && compositeFont.normalFont.fontSpec.cjk
                        ? gap.getExtraWidth(start + i, 0.0F, null, null, null) : 0.0F);
            } else if (FontNameUtil.isSpaceLike(ch)) {
                left = left + spaceChar + d / 2.0F;
                if (wordlike_exact || wordlike_fixed) {
                    left += gap.getCharSpacing(start + i);
                }
            } else if (ch == '\t') {
                left += spaceChar;
            } else if (!TextLayoutUtil.isPrintableChar(ch)) {
                Document2 doc;
                // 分页符后的段落标记按固定宽度度量
                if (ch == '\u000f' && ((next == '\n' || next == '\r' || next == '\f') && gap instanceof LayoutView)
                        && (doc = ((LayoutView) gap).getDocument()) != null && doc instanceof AttributeSet2
                        && !doc.getAttributeStyleManager().isDocSplitPgBrkAndParaMark((AttributeSet2) doc)) {
                    left += 190.0F;
                }
            } else {
                boolean isKashidaChar = FontNameUtil.isArabicJoiner(ch);
                if (isKashidaChar) {
                    left = left + compositeFont.measureUnicodeChar(ch, p, flag, allowNoBreakNBSP) + d / 2.0F;
                    int ex_edvance;
                    if (gap != null) {
                        ex_edvance = gap.getTabStop(start + i);
                    } else {
                        ex_edvance = 0;
                    }
                    if (ex_edvance != 0) {
                        // 高8位为克什达个数
                        int count = (ex_edvance & ~0xffffff) >> 24;
                        if (count != 0) {
                            left += compositeFont.measureUnicodeChar('\u0640', p, flag, allowNoBreakNBSP) * count;
                        }
                    }
                } else {
                    float edvance;
                    if (FontNameUtil.isJoiningChar(ch)) {
                        edvance = compositeFont.measureUnicodeChar(ch, p, flag, allowNoBreakNBSP);
                    } else {
                        boolean hasfind = true;
                        boolean joinsNext;
                        if (CharUtil.isDevanagari(ch)) {
                            joinsNext = CharUtil.isDevanagariMark(next)
                                    || ch == '\u094d' && CharUtil.isDevanagariConsonant(next);
                        } else if (CharUtil.isGujarati(ch)) {
                            joinsNext = CharUtil.isGujaratiMark(next)
                                    || ch == '\u0acd' && CharUtil.isGujaratiConsonant(next);
                        } else if (CharUtil.isKannada(ch)) {
                            joinsNext = CharUtil.isKannadaMark(next)
                                    || ch == '\u0ccd' && CharUtil.isKannadaConsonant(next);
                        } else if (CharUtil.isMalayalam(ch)) {
                            joinsNext = CharUtil.isMalayalamMark(next)
                                    || ch == '\u0d4d' && CharUtil.isMalayalamConsonant(next);
                        } else if (CharUtil.isGurmukhi(ch)) {
                            joinsNext = CharUtil.isGurmukhiMark(next)
                                    || ch == '\u0a4d' && CharUtil.isGurmukhiConsonant(next);
                        } else if (CharUtil.isTelugu(ch)) {
                            joinsNext = CharUtil.isTeluguMark(next)
                                    || ch == '\u0c4d' && CharUtil.isTeluguConsonant(next);
                        } else if (FontNameUtil.isClusterScript(ch)) {
                            joinsNext = FontNameUtil.isClusterSign(next);
                        } else if (FontNameUtil.isSyllabicScript(ch)) {
                            joinsNext = FontNameUtil.isSyllabicSign(next);
                        } else if (CharUtil.isOriya(ch)) {
                            joinsNext = CharUtil.isOriyaMark(next)
                                    || ch == '\u0b4d' && CharUtil.isOriyaConsonant(next);
                        } else if (CharUtil.isBengali(ch)) {
                            joinsNext = CharUtil.isBengaliMark(next)
                                    || ch == '\u09cd' && CharUtil.isBengaliConsonant(next);
                        } else if (FontNameUtil.isJoiningScript(ch)) {
                            joinsNext = FontNameUtil.isJoiningSign(next);
                        } else if (CharUtil.isKhmer(ch)) {
                            joinsNext = CharUtil.isKhmerMark(next) || ch == '\u17d2';
                        } else if (FontNameUtil.isAbugidaScript(ch)) {
                            joinsNext = FontNameUtil.isAbugidaSign(next);
                        } else if (CharUtil.isMyanmar(ch)) {
                            joinsNext = CharUtil.isMyanmarMark(next) || ch == '\u1039';
                        } else {
                            hasfind = false;
                            joinsNext = false;
                        }
                        // 与后一字符同属一簇时, 留待簇尾一起度量
                        if (joinsNext) {
                            back++;
                            continue;
                        }
                        if (hasfind) {
                            edvance = compositeFont.measureCharRange(chars, i + 1 - back, i, p, flag, allowNoBreakNBSP);
                        } else {
                            edvance = FontNameUtil.measureChar(compositeFont, ch, p, flag, allowNoBreakNBSP, // choice: the twin width step at :1792-1793 (measureChar with FontUtil.isNoBreakSpace(ch, charset))
                                    FontUtil.isNoBreakSpace(ch, allowNoBreakNBSP));
                        }
                    }
                    float wx = gap == null ? 0.0F : gap.getExtraWidth(start + i, edvance, null, null, null);
                    left = left + (edvance - wx) + d / 2.0F;
                    if (gap != null && p.keepTogether) {
                        left += gap.getKerning(start + i, ch, next, p, compositeFont.normalFont, isLast);
                    }
                }
                if (wordlike_fixed && !isKashidaChar) {
                    left += gap.getCharSpacing(start + i);
                }
            }

            if (x >= prevLeft && x < left) {
                if (hit && !(x - prevLeft < left - x)) {
                    return i + 1;
                }
                return i - back + 1;
            }
            prevLeft = left;
            back = 1;
        }

        return len;
    }

    /**
     * 得到最后一个孩子的结束偏移量.
     */
    // choice: the callers' ViewUtil.getEndOffset(view, doc) (PageLayouter, PageView2) were renamed onto this member.
    public static long lastEndOffset(LayoutView v, Document2 doc) {
        long res = -1;
        if (v == null) {
            return -1;
        }
        LayoutView child = v.getLastChild();
        while ((child != null) && (res < 0)) {
            res = child.getEndOffset(doc);
            child = child.getPreView();
        }
        return res;
    }

    public static com.android.a.a.aa getCharShadingColor(Document2 doc, Paragraph para, LayoutView v) {
        STAttrStyleManager mg = doc.getAttributeStyleManager();
        com.android.a.a.aa paty = null;
        short[] siShading = mg.getCharShading(v.getElement().getAttributes(), para);
        if (siShading != null) {
            int patterns = mg.getShadingIndex(siShading);
            paty = TexturePatterns.getPatternPaint(patterns, mg.getShadingForeground(siShading), mg.getShadingBackground(siShading), true);
        }
        return paty;
    }


    /**
     * 根据当前传入的坐标点，获取STWord中对应的字框.
     *
     * @param x     float, 文档坐标系中的x坐标点.
     * @param y     float, 文档坐标系中的y坐标点.
     * @param rect  Rect, 将此字框的尺寸信息填入并返回.
     * @param word  STWord, 原始字.
     * @param scale float, 缩放比例.
     */
    public static com.android.a.a.ae getWordRect(float x, float y, com.android.a.a.ae rect, STWord word, float scale) {
        return getWordRectAt(x, y, rect, word, scale, getRootViewType(word, 0));
    }

    /**
     * 根据集合的位置信息从对应的视图中获取字的矩形框信息.
     *
     * @param x     float, X坐标信息
     * @param y     float, Y坐标信息
     * @param rect  Rect, 要填充的矩形框
     * @param word  STWord, 字
     * @param scale float, 缩放比例
     * @param type  int, 文档布局树的类型
     * @return Rect, 返回矩形框
     */
    public static com.android.a.a.ae getWordRectAt(float x, float y, com.android.a.a.ae rect, STWord word, float scale, int type) {
        final WordComponentView c = (WordComponentView) word.getUI().getLayout();
        if (rect == null) {
            rect = new com.android.a.a.ae();
        }
        RootView rootv = ContentTypeUtil.getManager().getIRoot(word.getDocument(), type);
        if (rootv != null && rootv.getType() == type) {
            DocumentView pv = (DocumentView) rootv;
            if (!pv.isLayoutValid()) { // choice: "layout ready" is RootView.isLayoutValid
                return getRectAtPointScaled(x, y, rect, word, scale);
            }
            ParagraphView t = findViewAt(pv, x / scale, y / scale);
            if (t != null) {
                // 注意，加入了偏移量的支持
                rect.a = (int) ((t.getX() + c.getX() + pv.getX()) * scale);
                rect.b = (int) ((t.getY() + t.getTopInset() + c.getY() + pv.getY()) * scale);
                rect.c = (int) (t.getLayoutSpan((byte) 0) * scale);
                rect.d = (int) (t.getLayoutSpan((byte) 1) * scale);
            }
        }
        return rect;
    }

    public static ae fillViewRect(long offset, boolean includeEnd, ae rect2, STWord sTWord) {
        return fillViewRect(offset, includeEnd, rect2, sTWord, ViewUtil.getRootViewType(sTWord, 0));
    }

    public static ae fillViewRect(long offset, boolean includeEnd, ae rect2, STWord word, int rootType) {
        WordComponentView wordComponentView = (WordComponentView) word.getUI().getLayout();
        ParagraphView paragraphView = ViewUtil.getParagraphViewAt(word, offset, includeEnd);
        RootView root = ContentTypeUtil.getManager().getIRoot(word.getDocument(), rootType);
        // The rect is returned unchanged when the root is missing, of another type, or no
        // paragraph view covers the offset.
        if (root != null && root.getType() == rootType) {
            LayoutView documentView = (LayoutView) root;
            if (paragraphView != null) {
                rect2.a = (int) (paragraphView.getX() + wordComponentView.getX() + documentView.getX());
                // The extra offset is added only when the document view reports one.
                rect2.b = (int) ((((DocumentView) root).hasExtraOffset() ? paragraphView.getY() + paragraphView.getExtraOffset() : paragraphView.getY()) + wordComponentView.getY() + documentView.getY());
                rect2.c = (int) paragraphView.getLayoutSpan((byte) 0);
                rect2.d = (int) paragraphView.getLayoutSpan((byte) 1);
            }
        }
        return rect2;
    }

    public static ViewBounds getAbsoluteBounds(LayoutView layoutView, ViewBounds viewBounds) {
        ViewBounds bounds;
        if (layoutView == null) {
            return viewBounds;
        }
        if (layoutView.getType() == 18) {
            // Views of type 18 or 54 compute absolute bounds themselves, so no parent walk is done
            // for them.
            return ((FlowRootView)layoutView).toAbsolutePoint(viewBounds);
        }
        if (layoutView.getType() == 54) {
            return ((Balloon)layoutView).getAbsoluteBounds(viewBounds);
        }
        ViewBounds viewBounds2 = layoutView.getViewBounds(viewBounds);
        // A type 11 view ends the walk, so its own bounds count as absolute.
        if (layoutView.getType() == 11) return viewBounds2;
        while (true) {
            // If the parent chain ends with no stopping view, the caller's viewBounds is returned,
            // not viewBounds2.
            if ((layoutView = layoutView.getParent()) == null) return viewBounds;
            if (layoutView.getType() == 18) {
                bounds = NodeFactory.getInstance();
                bounds = ((FlowRootView)layoutView).toAbsolutePoint(bounds);
                break;
            }
            if (layoutView.getType() == 54) {
                bounds = NodeFactory.getInstance();
                bounds = ((Balloon)layoutView).getAbsoluteBounds(bounds);
                break;
            }
            // Each ancestor's offset is added, so the result is the sum of all positions up to the
            // stopping view.
            viewBounds2.x += layoutView.getX();
            viewBounds2.y += layoutView.getY();
            if (layoutView.getType() == 11) return viewBounds2;
        }
        viewBounds2.x += bounds.x;
        viewBounds2.y += bounds.y;
        // The pooled bounds are recycled only after their x and y have been added.
        bounds.resetAndRecycle();
        return viewBounds2;
    }

    public static final LineView findPartAt(STWord word, long offset, boolean includeEnd, boolean descend) {
        Document2 document = word.getDocument();
        LayoutView container = ViewUtil.getLeafAt(word, offset, includeEnd);
        if (container != null) {
            if (container.getType() == 66) {
                container = container.getChildView(offset, includeEnd);
            }
            if (container != null && container.getType() == 4) {
                container = TableUtils2.findCellAt(container, offset, includeEnd);
            }
            if (container != null && container.getType() == 3) {
                LayoutView view = container.getChildView();
                LayoutView viewPre = null;
                while (view != null) {
                    // Remember the last non-line view before descending, so the walk can resume at
                    // its sibling once the nested lines run out.
                    if (view.getType() != 1) viewPre = view;
                    while (descend && view != null && view.getType() != 1) view = view.getChildView();
                    if (view == null) {
                        return null;
                    }
                    long startOffset = view.getStartOffset(document);
                    long endOffset = view.getEndOffset(document);
                    // A view matches when start <= offset < end, or when offset == end and
                    // includeEnd is set; for a view spanning 10 to 20, offset 20 matches only with
                    // includeEnd.
                    if ((startOffset > offset || endOffset <= offset) && (endOffset != offset || !includeEnd)) {
                        view = view.getNextView();
                        // Keep scanning siblings unless descending left no next view and a
                        // non-line view is remembered.
                        if (!descend || view != null || viewPre == null) continue;
                        // nested views ran out: go on with the sibling of the last non-line view
                        view = viewPre.getNextView();
                        viewPre = null;
                        continue;
                    }
                    return (LineView)view;
                }
                return null;
            }
        }
        return null;
    }

    public static ParagraphView findContainerParent(LayoutView layoutView) {
        if (layoutView == null) {
            return null;
        }
        // The walk starts at the parent, so the given view itself is never returned, even if it is
        // of type 8 or 53.
        do {
            if ((layoutView = layoutView.getParent()) == null) {
                return null;
            }
            if (layoutView.getType() == 8) return (ParagraphView)layoutView;
        } while (layoutView.getType() != 53);
        return (ParagraphView)layoutView;
    }

    /** The paragraph view of a view: the view itself when it is one, else the paragraph (type 8 or 53) holding it. */
    public static ParagraphView toParagraphView(LayoutView view) { // choice: a leaf found by offset is taken to its paragraph, as findContainerParent walks
        if (view == null || view instanceof ParagraphView) {
            return (ParagraphView) view;
        }
        return findContainerParent(view);
    }

    public static final ParagraphView findViewAt(STWord word, float x, float y) {
        return ViewUtil.findParagraphViewAt(word, x, y, ViewUtil.getRootViewType(word, 0), true);
    }

    public static final ParagraphView findViewAt(STWord word, float x, float y, boolean ignoreHeader) {
        return ViewUtil.findParagraphViewAt(word, x, y, ViewUtil.getRootViewType(word, 0), ignoreHeader);
    }

    public static ParagraphView findChildByIndex(STWord word, int nIndex, boolean lastPage) {
        int type = ViewUtil.getRootViewType(word, 0);
        RootView root = ContentTypeUtil.getManager().getIRoot(word.getDocument(), type);
        if (type == 47) {
            ParagraphView pageLeafContainerView = null;
            if (root != null && root.getType() == type) {
                PageView2 pageView = (PageView2)root;
                pageLeafContainerView = ViewUtil.findParagraphView(pageView, nIndex, 1);
                if (pageLeafContainerView == null && lastPage) {
                    LayoutView last = pageView.getLastChild();
                    // With no page found, retry with the last child's page index, or 1 when the
                    // page view has no children.
                    nIndex = last != null ? ((ParagraphView)last).getPageIndex() : 1;
                    pageLeafContainerView = ViewUtil.findParagraphView(pageView, nIndex, 1);
                }
            }
            return pageLeafContainerView;
        }
        int nCount = 0;
        LayoutView pre = null;
        if (root != null && root.getType() == type) {
            LayoutView child = ((LayoutView)root).getChildView();
            while (child != null) {
                // Here nIndex is zero-based over the root's direct children.
                if (nCount == nIndex) {
                    return (ParagraphView)child;
                }
                ++nCount;
                pre = child;
                child = child.getNextView();
            }
            // An index past the last child yields the last child when lastPage is set, or null if
            // the root has no children.
            if (lastPage) return (ParagraphView)pre;
        }
        return null;
    }

    public static final ParagraphView findViewAtOffset(STWord word, long offset) {
        return ViewUtil.getParagraphViewAt(word, offset, false);
    }

    public static final ParagraphView findViewAt(DocumentView documentView, float x, float y) {
        return (ParagraphView)ViewUtil.locateChild(documentView, x, y, true, false);
    }

    public static final CompositeView findLineAtOffset(LayoutView layoutView, long offset) {
        LayoutView view = null;
        if (layoutView != null) {
            do {
                // Descend by offset until a type 1 view is reached; any other end gives null.
                layoutView = layoutView.getChildView(offset);
            } while (layoutView != null && layoutView.getType() != 1);
            view = layoutView;
        }
        if (view != null && view.getType() == 1) return (CompositeView)view;
        return null;
    }

    /**
     * Walks exactly three child levels; type 4 views are recursed into, all others get their
     * column widths updated.
     */
    private static void visitViews(LayoutView layoutView, int n, DocumentView documentView, LayoutView paragraphView) {
        LayoutView layoutView2 = layoutView.getChildView();
        while (layoutView2 != null) {
            LayoutView layoutView3 = layoutView2.getChildView();
            while (layoutView3 != null) {
                LayoutView layoutView4 = layoutView3.getChildView();
                while (layoutView4 != null) {
                    if (layoutView4.getType() == 4) {
                        ViewUtil.visitViews(layoutView4, n, documentView, paragraphView);
                    } else {
                        ViewUtil.updateColumnWidths(layoutView4, n, documentView, paragraphView);
                    }
                    layoutView4 = layoutView4.getNextView();
                }
                layoutView3 = layoutView3.getNextView();
            }
            layoutView2 = layoutView2.getNextView();
        }
    }

    public static void closeViews(LayoutView layoutView, LayoutView layoutView2) {
        if (layoutView == null) {
            return;
        }
        // The range is inclusive: the sibling chain is closed from the first view through
        // layoutView2.
        if (layoutView == layoutView2) {
            layoutView.close();
            return;
        }
        while (layoutView != null) {
            // The next sibling is read before close so the chain can still be followed afterwards.
            LayoutView layoutView3 = layoutView.getNextView();
            layoutView.close();
            // If layoutView2 is not in the chain, every view to the end of the chain is closed.
            if (layoutView3 == layoutView2) return;
            layoutView = layoutView3;
        }
    }

    public static final void addLayoutListener(STWord word, ViewTarget target) {
        notifyRootView(word, target);
    }

    public static final void removeLayoutListener(STWord word, ViewTarget target) {
        int type = ViewUtil.getRootViewType(word, 0);
        RootView root = ContentTypeUtil.getManager().getIRoot(word.getDocument(), type);
        if (root != null && root.getType() == type) {
            ((DocumentView)root).removeLayoutListener(target);
        }
    }

    public static boolean hasPageNumber(Document2 document, Paragraph paragraph) {
        if (!document.isSupportPageNum()) {
            return false;
        }
        if (paragraph == null) return false;

        long offset = paragraph.getStartOffset(document);
        long end = paragraph.getEndOffset(document);
        // Leaves are visited in order, each step advancing by the current leaf's length.
        while (offset < end) {
            paragraph = document.getLeaf(offset);
            if (WpTextUtils.isFieldElement(paragraph, document) && WpTextUtils.getFieldValueAt(offset, document) == 74) {
                return true;
            }
            offset += paragraph.getLength(document);

        }
        return false;
    }

    /**
     * One shared array is handed to every caller, so a change to its element is seen by all.
     */
    public static long[] getDefaultLongArray() {
        if (defaultLongArray == null) {
            defaultLongArray = new long[]{-1L};
        }
        return defaultLongArray;
    }

    public static float getSectionLineSpan(Document2 document, long offset) {
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager)document.getAttributeStyleManager();
        // 12 is returned when there is no section, the grid type is 0, or the grid gives no usable
        // span.
        float fl = 12.0f;
        Paragraph paragraph = document.getSection(offset);
        if (paragraph == null) return fl;
        short[] array = attributeStyleManager.getSectionGrid(paragraph);
        if (attributeStyleManager.getGridType(array) == 0) return fl;
        float px = attributeStyleManager.getPageLineSpan(array);
        // Float.MIN_VALUE is the smallest positive float, so it is rejected as well as zero and
        // negatives.
        if (px <= 0.0f || px == Float.MIN_VALUE) return fl;
        return px;
    }
	
private static final float drawTextRun2(char[] text, int len, float baseline, float pos, FontGraphics paint,
		CompositeFont font, TextLayoutEngine view, int start, int line, byte dir, boolean editable, int script,
		int explicitScript, float scale) {
	
	CharStyle cs = paint.getFontAttr();
	float spaceWidth = font.measureCharWithFlags(' ', cs, editable, explicitScript);
	float asianSpaceWidth = font.asianFont.getSpaceBoundaryWidth(cs);
	float ascent = font.measureAscent(cs);
	com.android.a.a.ae clip = paint.getClipBounds();
	int stop = (int) ((clip.b + clip.d) / scale);

	boolean showUnderline = FontNameUtil.showsUnderline(dir, (short) 2, font);

	boolean emphasize = false;
	boolean disperse = false;
	byte keepTogether;
	float trailWidth;
	boolean keepMode;

	if (view != null) {
		if (view.getTabAlign() == 3) {
			emphasize = true;
		}
		if (view.getTabAlign() == 4) {
			disperse = true;
		}
		keepTogether = view.getGridType();
		if (keepTogether == 2 && cs.autoFit) {
			CompositeView tmp = (CompositeView) view;
			long flags = WpTextUtils.getAreaMask(tmp.getStartOffset(tmp.getDocument()));
			if (flags != 1152921504606846976L && flags != 2305843009213693952L) {
				trailWidth = view.getGridPitch();
			} else {
				trailWidth = 0.0F;
			}
		} else {
			trailWidth = 0.0F;
		}
		if (view instanceof CompositeView) {
			keepMode = ((CompositeView) view).extraFlag && cs.keepTogether;
		} else {
			keepMode = true;
		}
	} else {
		keepTogether = 0;
		trailWidth = 0.0F;
		keepMode = true;
	}

	if (keepTogether == 3 && cs.autoFit) {
		char code = text[0];
		if (CharUtil.isAsianChar(code, editable, explicitScript)) {
			byte b = FontNameUtil.getCharClass(code);
			if (b != 0) {
				float ch = 0.0F;
				for (int i = 0; i < len && !(pos > stop); i++) {
					if (i == 0) {
						ch = font.measureCharWithFallback(code, cs, editable, explicitScript);
						if (keepMode) {
							ch /= 2.0F;
						}
					}
					code = text[i];
					float newAdvance = pos + ch;
					if (b == 5 && keepMode) {
						pos -= ch;
					}
					if (FontNameUtil.isHalfWidth(code)) {
						paint.setCharDirection((byte) (dir & 0xf));
					} else if (FontNameUtil.usesFullDirection(code)) { // choice: the whole-direction test of the twin trio at :1095 (low nibble / whole byte / high nibble)
						paint.setCharDirection(dir);
					} else {
						paint.setCharDirection((byte) (dir >> 4));
					}

					if (FontNameUtil.isShiftedChar(code)) {
						paint.drawCharsInAsianFont(text, i, 1, baseline - ascent, pos + ascent, ch, 0.0F, (short) 1, explicitScript, scale);
					} else {
						paint.drawCharsInAsianFont(text, i, 1, baseline, pos, ch, 0.0F, (short) 1, explicitScript, scale);
					}
					paint.setCharDirection((byte) 0);
					pos = newAdvance;
				}
				return pos;

			}
			
			float gridStep = view.getGridPitch();
			float off = 0.0F;
			for (int i = 0; i < len && !(pos > stop); i++) {
				if (i == 0) {
					// 字宽按网格步长取整，余量平均分到两侧
					float advance;
					float charWidth = advance = font.measureCharWithFallback(code, cs, editable, explicitScript);
					off = 0.0F;
					while (advance > 0.0F) {
						advance -= gridStep;
						off += gridStep;
					}
					gridStep = (off - charWidth) / 2.0F;
				}
				code = text[i];
				float newAdvance = pos + off;
				float x = pos + gridStep;
				if (FontNameUtil.isHalfWidth(code)) {
					paint.setCharDirection((byte) (dir & 0xf));
				} else if (FontNameUtil.usesFullDirection(code)) { // choice: the whole-direction test of the twin trio at :1095 (low nibble / whole byte / high nibble)
					paint.setCharDirection(dir);
				} else {
					paint.setCharDirection((byte) (dir >> 4));
				}
				if (((byte) (dir >> 4)) == 0) {
					if (FontNameUtil.usesFullDirection(code) || FontNameUtil.isHalfWidth(code)) {
						paint.drawCharsInAsianFont(text, i, 1, baseline, x, off + gridStep, 0.0F, (short) 1, explicitScript, scale);
					}else {
						paint.drawCharsInAsianFont(text, i, 1, baseline - ascent, x + ascent, off + gridStep, 0.0F, (short) 1, explicitScript, scale);
					}
					
				} else {
					paint.drawCharsInAsianFont(text, i, 1, baseline, x, off + gridStep, 0.0F, (short) 1, explicitScript, scale);
				}
				paint.setCharDirection((byte) 0);
				pos = newAdvance;
			}
			return pos;
		}
	}
	
	boolean hasInvisible = (cs.underline & 0x20) != 0;
	long markStart = -1L;
	com.android.a.a.g oldColor = null;
	if (hasInvisible) {
		oldColor = paint.getColor();
		markStart = getDefaultLongArray()[0];
	}

	float oldPos = pos;
	boolean changeColor = false;
	float spaceStartPos = 0.0F;		//第一个空格的起始位置
	int spaceNum = 0;				//空格的个数
	int id = 1;						//当前字符簇的长度
	float leadAddPos2 = 0.0F;
	float len0 = 0.0F;
	for (int i = 0; i < len && !(pos > stop); i++) {

		char ch = text[i];
		int last = len - 1;
		boolean lastChar = (i == last);

		// 到达标记位置后改用另一种颜色
		if (markStart >= 0L && !changeColor && markStart <= start + i) {
			paint.setColor(ThemeColors.mutedText);
			changeColor = true;
		}
		char nextChar = lastChar ? '\0' : text[i + 1];
		if (script == 2 && Character.isDigit(ch)) {

			paint.setCharDirection((byte) (dir & 0xf));
			float trailAddPos = 0.0F;
			if (disperse && view != null) {
				trailAddPos = view.getExtraSpace(start + i);
			}

			if (view != null && cs.keepTogether) {
				leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
			}

			if (explicitScript != 512) {
				CharUtil.convertDigits(text, i, 1, script);
				ch = text[i];
			}
			
			if (FontNameUtil.useNormalFont(ch)) {
				len0 = font.normalFont.measureCharWithFlags(ch, cs, editable, explicitScript);
			} else {
				len0 = font.measureUnicodeChar(ch, cs, editable, explicitScript);
			}

			if (lastChar && view != null) {
				int ff = view.getTabStopCount(start + i);
				if (ff != 0) {
					oldPos = alignedCharOffset(oldPos, len0, ff, 2, 2, font, cs, ch, editable, explicitScript, false);
				}
			}

			float width = len0 + trailAddPos;
			float halfTrail = trailWidth / 2.0F;
			float newAdvance = pos + (width + leadAddPos2) + halfTrail;
			
			float leadAddPos = 0.0F;
			if (view != null) {
				leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
			}

			if (FontNameUtil.useAsianFont(ch)) { // choice: the same useAsianFont/useNormalFont pair as the first-commit TextLayoutUtil:1399 before drawCharsInAsianFont
				paint.setCharDirection((byte) 0);
				paint.drawCharsInAsianFont(text, i, 1, baseline - 0.95F * ascent, oldPos + ascent, width + halfTrail + leadAddPos2 - leadAddPos, trailAddPos, (short) 1, explicitScript, scale);
			} else if (FontNameUtil.useNormalFont(ch)) {
				paint.drawCharsInNormalFont(text, i, 1, baseline, oldPos, len0 + leadAddPos2 - leadAddPos, trailAddPos, (short) 0, explicitScript, scale);
			} else {
				paint.drawCharsInNormalFont(text, i, 1, baseline, oldPos, width + halfTrail + leadAddPos2 - leadAddPos, trailAddPos, (short) 1, explicitScript, scale);
			}
		
			pos = newAdvance - leadAddPos;
			paint.setCharDirection((byte) 0);
			oldPos = pos;

		} else if (CharUtil.isAsianChar(ch, editable, explicitScript)) {

			if (FontNameUtil.isHalfWidth(ch)) {
				paint.setCharDirection((byte) (dir & 0xf));
			} else if (FontNameUtil.usesFullDirection(ch)) { // choice: the whole-direction test of the twin trio at :1095 (low nibble / whole byte / high nibble)
				paint.setCharDirection(dir);
			} else {
				paint.setCharDirection((byte) (dir >> 4));
			}

			float trailAddPos = 0.0F;
			if (emphasize || disperse) {
				trailAddPos = view.getExtraSpace(start + i);
			}

			if (!showUnderline && !FontNameUtil.charShowsUnderline(ch, dir, (short) 2)) {
				len0 = font.measureCharWithFallback(ch, cs, editable, explicitScript);
			} else {
				len0 = font.asianFont.getMaxAdvanceFor(cs);
			}
			float width = len0 + trailAddPos;
			pos = pos + width + trailWidth;

			float drawPos = oldPos;
			if (lastChar && view != null) {
				int ff = view.getTabStopCount(start + i);
				if (ff != 0) {
					drawPos = alignedCharOffset(oldPos, len0, ff, 0, 2, font, cs, ch, editable, explicitScript, false);
				}
			}

			float leadAddPos = 0.0F;
			if (view != null) {
				leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
			}

			if (ch != '\u3000' && ch != '\u2003') {
				if (!FontNameUtil.isHalfWidth(ch) && (dir >> 4) != 1 && !FontNameUtil.usesFullDirection(ch)) { // choice: the whole-direction test of the twin trio at :1095 (low nibble / whole byte / high nibble)
					paint.drawCharsInAsianFont(text, i, 1, baseline - ascent, drawPos + ascent, width - leadAddPos, trailAddPos, (short) 1, explicitScript, scale);
				} else if (FontNameUtil.isLeadShiftedChar(ch)) {
					paint.drawCharsInAsianFont(text, i, 1, baseline, drawPos - leadAddPos, width + trailWidth - leadAddPos, trailAddPos, (short) 1, explicitScript, scale);
				} else {
					paint.drawCharsInAsianFont(text, i, 1, baseline, drawPos, width + trailWidth - leadAddPos, trailAddPos, (short) 1, explicitScript, scale);
				}
				pos -= leadAddPos;
			} else {
				//全角空格
				paint.drawFullwidthSpace(baseline, drawPos, 1, true, line, pos - oldPos, scale);
			}
			paint.setCharDirection((byte) 0);
			oldPos = pos;

		} else {
			if (ch == ' ') {
				float addPos = 0.0F;
				if (emphasize || disperse) {
					addPos = view.getExtraSpace(start + i);
				}
				spaceNum++;
				if (spaceNum == 1) {
					spaceStartPos = pos;
				}
				char preChar = (i == 0) ? '\0' : text[i - 1];
				float newAdvance;
				if (view != null && view.shouldAdjustPair(preChar, nextChar, start + i, font.normalFont.familyName)) { // choice: the Asian space-width test is useAsianSpace with the font's familyName, as the same passage at lines 3070 and 3357 (first commit)
					newAdvance = pos + (asianSpaceWidth + addPos);
				} else {
					newAdvance = pos + (spaceWidth + addPos);
				}
				newAdvance = newAdvance + trailWidth / 2.0F;

				float leadAddPos = 0.0F;
				if (view != null && font.normalFont.fontSpec.cjk) {
					leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
				}
				
				pos = newAdvance - leadAddPos;

				if (i == last || text[i + 1] != ' ') {
					float spaceX = (int) (baseline - ascent);
					float spaceY = (int) spaceStartPos;
					paint.drawSpace(spaceX, spaceY, spaceNum, true, line, pos - spaceStartPos, 0, (short) 1, scale);
					spaceNum = 0;
				}

			} else if (FontNameUtil.isSpaceLike(ch)) {
				float addPos = 0.0F;
				if (emphasize || disperse) {
					addPos = view.getExtraSpace(start + i);
				}
				spaceNum++;
				if (spaceNum == 1) {
					spaceStartPos = pos;
				}
				pos = pos + (spaceWidth + addPos) + trailWidth / 2.0F;

				if (i == last || !FontNameUtil.isSpaceLike(text[i + 1])) {
					float spaceX = (int) (baseline - ascent);
					float spaceY = (int) spaceStartPos;
					paint.drawSpace(spaceX, spaceY, spaceNum, true, line, pos - spaceStartPos, 1, (short) 1, scale);
					spaceNum = 0;
				}

			} else if (ch == '\t') {
				pos -= spaceWidth;
				continue;
			} else if (ch == '\n' || ch == '\r') {		//返回符
				paint.drawReturn(baseline - ascent + 8.0F, pos, (short) 2, true, scale);
				pos += 8.0F;
				oldPos = pos;
				continue;
			} else if (ch == '\u000b') {
				paint.drawTextBreak(baseline, oldPos, (short) 2, true, scale);
				pos += 8.0F;
			} else if (ch == '\f') {
				if (view != null) {
					view.paintLeader(null, paint, baseline, pos, start + i, (byte) 2, (short) 2, dir, scale);
				}
			} else if (ch == '\u000e') {
				if (view != null) {
					view.paintLeader(null, paint, baseline, pos, start + i, (byte) 1, (short) 2, dir, scale);
				}
			} else if (ch == '\u000f') {
				if (view != null) {
					view.paintLeader(null, paint, baseline, oldPos, start + i, (byte) 0, (short) 2, dir, scale);
					if (nextChar == '\n' || nextChar == '\r' || nextChar == '\f') {
						pos += 190.0F;
					}
				}
			} else if (ch == '\u0010' || ch == '\uffff') {
				// 不绘制
			} else if (FontNameUtil.isUnicodeControl(ch)) {
				paint.drawUnicodeCtrlChar(ch, baseline, oldPos, false, true, scale);
			} else {

				paint.setCharDirection((byte) (dir & 0xf));

				drawChar: {
					if (FontNameUtil.isArabicChar(ch)) { //阿拉伯字母

						int ww = 0;
						if (view != null) {
							ww = view.getTabStop(start + i);
						}
						if (ww != 0) {
							// 高字节为连接线个数，次字节为连接线的位置
							int width = (~0xffffff & ww) >> 24;
							int side = (ww & 0xff0000) >> 16;
							if (side == 1) {
								char[] cs2 = {'\u0640'};
								int k = 0;
								while (k < width) {
									float w = font.measureUnicodeChar(cs2[0], cs, editable, explicitScript);
									paint.drawCharsInArabFont(cs2, 0, 1, baseline, oldPos, w, (short) 1, explicitScript, scale);
									pos += w;
									k++;
									oldPos = pos;
								}
							}
							len0 = font.arabFont.measureCharWithFlags(ch, cs, editable, explicitScript);
							float w = len0;
							paint.drawCharsInArabFont(text, i, 1, baseline, oldPos, w, (short) 1, explicitScript, scale);
							float halfTrail = trailWidth / 2.0F;
							pos = pos + w + halfTrail;
							if (side == 2) {
								char[] cs2 = {'\u0640'};
								for (int k = 0; k < width; k++) {
									len0 = font.measureUnicodeChar(cs2[0], cs, editable, explicitScript);
									float w2 = len0;
									paint.drawCharsInArabFont(cs2, 0, 1, baseline, pos, w2 + halfTrail, (short) 1, explicitScript, scale);
									pos += w2;
								}
							}
						} else {
							if (!FontNameUtil.isArabicJoiner(ch)) { // choice: the first-commit twin TextLayoutUtil:1513 (the Arabic char after the kashida case keeps the previous width for isArabicJoiner)
								len0 = font.arabFont.measureCharWithFlags(ch, cs, editable, explicitScript);
							}
							float w = len0;
							paint.drawCharsInArabFont(text, i, 1, baseline, oldPos, w + trailWidth / 2.0F, (short) 1, explicitScript, scale);
							pos += w;
						}

					} else if (FontNameUtil.isArabic(ch)) {

						float trailAddPos = 0.0F;
						if (disperse) {
							trailAddPos = view.getExtraSpace(start + i);
						}

						if (view != null && cs.keepTogether) {
							leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
						}

						len0 = font.measureUnicodeChar(ch, cs, editable, explicitScript);

						if (lastChar && view != null) {
							int ff = view.getTabStopCount(start + i);
							if (ff != 0) {
								oldPos = alignedCharOffset(oldPos, len0, ff, 1, 2, font, cs, ch, editable, explicitScript, false);
							}
						}

						float leadAddPos = 0.0F;
						if (view != null) {
							leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
						}

						float width = len0 + trailAddPos;
						float halfTrail = trailWidth / 2.0F;
						paint.drawCharsInArabFont(text, i, 1, baseline, oldPos, width + halfTrail + leadAddPos2 - leadAddPos, (short) 1, explicitScript, scale);
						pos = pos + (width + leadAddPos2) + halfTrail - leadAddPos;

					} else {
						// 与下一个字符组成字符簇时先累计，到簇尾再一起绘制
						if (CharUtil.isDevanagari(ch)) {		//处理印度字母

							if (CharUtil.isDevanagariMark(nextChar)
									|| (ch == '\u094d' && CharUtil.isDevanagariConsonant(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (len0 + trailAddPos + leadAddPos2) + halfTrail - leadAddPos;

						} else if (CharUtil.isGujarati(ch)) {		//处理印度字母

							if (CharUtil.isGujaratiMark(nextChar)
									|| (ch == '\u0acd' && CharUtil.isGujaratiConsonant(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (len0 + trailAddPos + leadAddPos2) + halfTrail - leadAddPos;

						} else if (CharUtil.isKannada(ch)) {		//处理印度字母

							if (CharUtil.isKannadaMark(nextChar)
									|| (ch == '\u0ccd' && CharUtil.isKannadaConsonant(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (len0 + trailAddPos + leadAddPos2) + halfTrail - leadAddPos;

						} else if (CharUtil.isMalayalam(ch)) {		//处理印度字母

							if (CharUtil.isMalayalamMark(nextChar)
									|| (ch == '\u0d4d' && CharUtil.isMalayalamConsonant(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (CharUtil.isGurmukhi(ch)) {		//处理印度字母

							if (CharUtil.isGurmukhiMark(nextChar)
									|| (ch == '\u0a4d' && CharUtil.isGurmukhiConsonant(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (CharUtil.isTelugu(ch)) {		//处理印度字母

							if (CharUtil.isTeluguMark(nextChar)
									|| (ch == '\u0c4d' && CharUtil.isTeluguConsonant(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isClusterScript(ch)) {

							if (FontNameUtil.isClusterSign(nextChar)) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isSyllabicScript(ch)) {

							if (FontNameUtil.isSyllabicSign(nextChar)) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (CharUtil.isOriya(ch)) {		//处理印度字母

							if (CharUtil.isOriyaMark(nextChar)
									|| (ch == '\u0b4d' && CharUtil.isOriyaConsonant(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (CharUtil.isBengali(ch)) {		//处理印度字母

							if (CharUtil.isBengaliMark(nextChar)
									|| (ch == '\u09cd' && CharUtil.isBengaliConsonant(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontUtil.isComplexChar(ch)) { // choice: the name joined at :9775; the twin cluster step at :1678 tests FontUtil.isComplexChar

							if (FontUtil.isComplexMark(nextChar)) { // choice: the twin cluster step at :1679 joins FontUtil.isComplexMark
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (CharUtil.isKhmer(ch)) {

							if (CharUtil.isKhmerMark(nextChar) || ch == '\u17d2') {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isAbugidaScript(ch)) {

							if (FontNameUtil.isAbugidaSign(nextChar)) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (CharUtil.isMyanmar(ch)) {

							if (CharUtil.isMyanmarMark(nextChar) || ch == '\u1039') {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else {
							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpace(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							boolean nonBreak = FontNameUtil.isNoBreakSpace(ch);
							if ((explicitScript & 0x10) != 0) {
								len0 = font.measureChar(ch, cs, editable);
							} else if ((explicitScript & 0x01) != 0 && FontNameUtil.needsArabicFont(ch, explicitScript)) {
								len0 = font.arabFont.measureCharWithFlags(ch, cs, editable, explicitScript);
							} else {
								len0 = FontNameUtil.measureChar(font, ch, cs, editable, explicitScript, nonBreak);
							}

							if (lastChar && view != null) {
								int ff = view.getTabStopCount(start + i);
								if (ff != 0) {
									oldPos = alignedCharOffset(oldPos, len0, ff, 1, 2, font, cs, ch, editable, explicitScript, false);
								}
							}

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							if (nonBreak) {
								paint.drawNoBreakSpace(ch, baseline, oldPos,
										len0 + trailAddPos + trailWidth / 2.0F + leadAddPos2 - leadAddPos, (short) 1, scale);
							} else if (FontUtil.isComplexChar(ch)) { // choice: the same no-break/complex/normal draw step at :1817 tests FontUtil.isComplexChar
								int[] codePoint = FontNameUtil.findComplexCluster(ch, text, i, len);
								if (codePoint[0] > 0) {
									i = codePoint[1];
									paint.drawComplexChars(codePoint[0], baseline, oldPos,
											len0 + trailAddPos + trailWidth / 2.0F + leadAddPos2 - leadAddPos, trailAddPos, (short) 1,
											explicitScript, scale);
								} else {
									paint.drawCharsInNormalFont(text, i, 1, baseline, oldPos,
											len0 + trailAddPos + trailWidth / 2.0F + leadAddPos2 - leadAddPos, trailAddPos, (short) 1,
											explicitScript, scale);
								}
							} else {
								paint.drawCharsInNormalFont(text, i, 1, baseline, oldPos,
										len0 + trailAddPos + trailWidth / 2.0F + leadAddPos2 - leadAddPos, trailAddPos, (short) 1, explicitScript,
										scale);
							}
							pos = pos + (len0 + trailAddPos + leadAddPos2) + trailWidth / 2.0F - leadAddPos;
							break drawChar;
						}
						id = 1;
					}
				}
				paint.setCharDirection((byte) 0);
				oldPos = pos;
				continue;
			}
			oldPos = pos;
		}
	}
	if (changeColor && oldColor != null) {
		paint.setColor(oldColor);
	}

	if (spaceNum > 0) {
		paint.drawSpace((int) (baseline - ascent), (int) spaceStartPos, spaceNum, true, line, pos - spaceStartPos, 0, (short) 1, scale);
	}
	return pos;
}

	public static int getPageLineCount(STWord word) {
		int rType = getRootViewType(word, 0);
		return LayoutUtil.countChildViews(word, rType);
	}

	/**
	 * This returns 47 only for a non-editable request on component type 25 whose root view is of
	 * type 47. Every other case, including a null word, gets 10.
	 */
	public static int getRootViewType(STWord word, int editable) {
		if (editable != 0 || word == null || word.getComponentType() != 25) {
			return 10;
		}
		RootView root = word.getUI().getLayout().getRoot();
		if (root != null && root.getType() == 47) {
			return 47;
		}
		return 10;
	}

	/**
	 * Only offsets whose type is 0 are counted; any other type gives 0. Sections before the
	 * offset's section count all their lines. Inside that section, child views are counted until
	 * one starts after start, or at start when containStart is set.
	 */
	public static int countLinesBefore(STWord word, long start, boolean containStart, int rType) {

		long off;
		int lineCount;

		lineCount = 0;
		off = WpTextUtils.getOffsetType(start);

		// only offsets in the main text are counted
		if (off == 0L) {
			Document2 doc = word.getDocument();
			RootView doc2 = ContentTypeUtil.getManager().getIRoot(doc, rType);
			if (doc2 == null || doc2.getType() != rType) {
				return lineCount;
			}

			int sec = WpTextUtils.getSectionIndexAt(doc, start);

			FragmentSource fSource = ((DocumentView) doc2).getPageFragments(); // choice: the per-section fragments of the main text

			// all lines of the sections before the one holding the offset
			for (int i = 0; i < sec; i++) {
				LayoutView lv = fSource.getFragment(i);
				do {
					lineCount += Math.max(0, ((ParaView) lv).getLineCount());
					lv = lv.getNextFrag();
				} while (lv != null);
			}

			LayoutView lv = fSource.getFragment(sec);
			if (lv != null) {
				boolean loop = true;
				// The walk goes on into later fragments of the section until a view at or past
				// start is found.
				while (loop && lv != null) {
					for (LayoutView v = lv.getChildView(); v != null; v = v.getNextView()) {
						long end = v.getStartOffset(doc);
						if (end > start || (containStart && end == start)) {
							loop = false;
							break;
						}
						lineCount++;
					}
					lv = lv.getNextFrag();
				}
			}
		}

		return lineCount;
	}

	public static final int findWrapIndex(char[] text, CompositeFont cf, CharStyle ps, float x, float pageRight,
			TextLayoutEngine engine, int offset, boolean returnNextView, byte langType, short wch, boolean compose,
			int preserveType, int controlFlags) {
		float left;
		float inc;
		byte ccId;
		boolean kashidaJustify;
		boolean justified;
		boolean distributed;
		// When the start is already left of pageRight, nothing is past the edge and index 0 is
		// returned.
		if (x <= pageRight) {
			return 0;
		}

		boolean isEuroFont = FontNameUtil.isFixedWidthFont(langType, wch, cf);

		if (engine != null) {
			int tech = engine.getTabAlign();
			justified = tech == 3;
			distributed = tech == 4;
			ccId = engine.getGridType();
			if (ccId == 2 && ps.autoFit) { // choice: the grid-snapping flag of the run: the twin passages at 1050/1074 and 8338 (gridType 2 and 3) test CharStyle.autoFit
				CompositeView cv = (CompositeView) engine;
				long type = WpTextUtils.getOffsetType(cv.getStartOffset(cv.getDocument()));
				if (type != 1152921504606846976L && type != 2305843009213693952L) {
					left = engine.getGridPitch();
				} else {
					left = 0f;
				}
			} else {
				left = 0f;
			}
			if (engine instanceof CompositeView) {
				kashidaJustify = ((CompositeView) engine).adjustEnabled & ps.keepTogether; // choice: the engine flag the twin grid step (isAdjust100) reads
			} else {
				kashidaJustify = false;
			}
		} else {
			ccId = 0;
			kashidaJustify = false;
			distributed = false;
			justified = false;
			left = 0f;
		}

		CompositeFont sf = FontCache.getFontMetrics(cf.getFont());
		float spaceWidth = sf.measureUnicodeChar(' ', ps, compose, controlFlags);
		float fSpaceChinese = sf.asianFont.getSpaceBoundaryWidth(ps);

		int length = text.length;

		// complex script run starting with a wide character: every character takes the same advance
		if (ccId == 3 && ps.autoFit) { // choice: the grid-snapping flag of the run: the twin passages at 1050/1074 and 8338 (gridType 2 and 3) test CharStyle.autoFit
			char c = text[0];
			if (CharUtil.isWideChar(c, compose, controlFlags)) {
				float baseMove = engine.getGridPitch();

				boolean kashida = kashidaJustify && FontNameUtil.getCharClass(c) != 0;
				float move = 0;

				for (int i = 0; i < length; i++) {
					if (i == 0) {
						float betweenSize = sf.measureUnicodeChar(c, ps, compose, controlFlags);
						if (kashida) {
							// When kashida justification applies, the advance is half of the wide
							// character's width.
							move = betweenSize / 2;
						} else {
							move = 0;
							// This rounds the first character's width up to a whole number of
							// baseMove steps. A width of 10 with a step of 4 gives a move of 12,
							// and every later character then uses that same move.
							while (betweenSize > 0) {
								betweenSize -= baseMove;
								move += baseMove;
							}
						}
					}
					float noLayoutX = x - move;
					if (pageRight <= x && pageRight > noLayoutX) {
						// This is the straddle test of the main loop, written the other way round.
						// A tie goes to i + 1 here as well.
						if (!returnNextView || (x - pageRight) < (pageRight - noLayoutX)) {
							return i;
						}
						return i + 1;
					}
					x = noLayoutX;
				}
				return length;
			}
		}
		for (int i = 0; i < length; i++) {
			char ch = text[i];
			boolean last = i == length - 1;
			char ch_next = last ? '\0' : text[i + 1];

			float cw;
			float nextX;
			if (preserveType == 2 && Character.isDigit(ch)) {
				if (controlFlags != 0x200) {
					CharUtil.convertDigits(text, i, 1, preserveType);
					// The character is read again because the digit conversion was given the text
					// array at this index.
					ch = text[i];
				}
				if (CharUtil.isLatinDigit(ch)) {
					cw = sf.normalFont.measureCharWithFlags(ch, ps, compose, 0);
				} else {
					cw = sf.measureUnicodeChar(ch, ps, compose, controlFlags);
				}

				inc = (engine != null) ? engine.getExtraWidth(offset + i, cw, null, null, null) : 0;

				nextX = x - (cw - inc) - left / 2.0f;

				if (distributed && engine != null) {
					nextX -= engine.getCharSpacing(offset + i);
				}
				if (engine != null && ps.keepTogether) { // choice: the kerning flag is CharStyle.keepTogether (same engine.getKerning passage as drawTextRun2)
					float kern1 = engine.getKerning(offset + i, ch, ch_next, ps, sf.normalFont, last);
					nextX -= kern1;
				}

			} else if (!CharUtil.isWideChar(ch, compose, controlFlags)) {
				if (ch == ' ') {
					char preChar;
					if (i == 0) {
						preChar = (char) 0;
					} else {
						preChar = text[i - 1];
					}
					float spaceX;
					if (engine != null && engine.shouldAdjustPair(preChar, ch_next, offset + i,
							sf.normalFont.familyName)) { // choice: the Asian space-width test is useAsianSpace with the font's familyName, as the same passage at lines 3070 and 3357 (first commit)
						spaceX = x - fSpaceChinese;
					} else {
						spaceX = x - spaceWidth;
					}
					spaceX -= left / 2.0f;

					if (justified || distributed) {
						// justified and distributed can only be true when engine was present, so
						// engine is not null here.
						spaceX -= engine.getCharSpacing(offset + i);
					}

					nextX = spaceX + (engine != null && sf.normalFont.fontSpec.cjk
							? engine.getExtraWidth(offset + i, 0.0f, null, null, null) : 0.0f);
				} else if (FontNameUtil.isSpaceLike(ch)) {
					nextX = x - spaceWidth - left / 2.0f;

					if (justified || distributed) {
						nextX -= engine.getCharSpacing(offset + i);
					}
				} else if (ch == '\t') {
					nextX = x - spaceWidth;
				} else if (!TextLayoutUtil.isPrintableChar(ch)) {
					nextX = x;
				} else {
					boolean kashidaChar = FontNameUtil.isArabicJoiner(ch);
					if (kashidaChar) {
						nextX = x - sf.measureUnicodeChar(ch, ps, compose, controlFlags) - left / 2.0f;
						int kashidaInfo;
						if (engine != null) {
							kashidaInfo = engine.getTabStop(offset + i);
						} else {
							kashidaInfo = 0;
						}
						if (kashidaInfo != 0) {
							// the upper byte holds the number of inserted tatweel characters
							int count = (kashidaInfo & ~0xffffff) >> 24;
							if (count != 0) {
								nextX -= sf.measureUnicodeChar('\u0640', ps, compose, controlFlags) * count;
							}
						}
					} else {
						float kern;
						ScaledFontMetrics sf_a;
						if (FontNameUtil.isComplexScript(ch)) {
							cw = sf.measureUnicodeChar(ch, ps, compose, controlFlags);
							inc = engine != null ? engine.getExtraWidth(offset + i, cw, null, null, null) : 0;
							nextX = x - (cw - inc) - left / 2.0f;

							if (engine != null && ps.keepTogether) {
								sf_a = sf.normalFont;
								kern = engine.getKerning(offset + i, ch, ch_next, ps, sf_a, last);
								nextX -= kern;
							}
						} else {
							cw = ((controlFlags & 0x10) != 0) ? sf.measureChar(ch, ps, compose)
									: sf.measureUnicodeChar(ch, ps, compose, controlFlags);
							inc = engine != null ? engine.getExtraWidth(offset + i, cw, null, null, null) : 0;
							nextX = x - (cw - inc) - left / 2.0f;
							if (engine != null && ps.keepTogether) {
								sf_a = sf.normalFont;
								kern = engine.getKerning(offset + i, ch, ch_next, ps, sf_a, last);
								nextX -= kern;
							}
						}
					}

					if (distributed && !kashidaChar) {
						nextX -= engine.getCharSpacing(offset + i);
					}
				}
			} else {
				cw = ((!isEuroFont && !FontNameUtil.isFixedWidthChar(ch, langType, wch))
						? sf.measureUnicodeChar(ch, ps, compose, controlFlags)
						: sf.asianFont.getMaxAdvanceFor(ps));

				float wideX = x - cw;
				// The ideographic space keeps its plain full width and gets no width adjustment.
				if (ch != '\u3000') {
					wideX += engine != null ? engine.getExtraWidth(offset + i, cw, null, null, null) : 0;
				}

				// Wide characters take the whole extra spacing, while the other branches take half
				// of it on each character.
				nextX = wideX - left;
				if (justified || distributed) {
					nextX -= engine.getCharSpacing(offset + i);
				}
			}

			// The run is measured right to left, so x falls as characters are consumed. A
			// character straddles the edge when x is at or past pageRight and nextX is before it.
			// With returnNextView the nearer side wins: for x 105, pageRight 100 and nextX 92, 5 <
			// 8 returns i, but with nextX 98 it returns i + 1.
			if (pageRight <= x && pageRight > nextX) {
				if (returnNextView && !((x - pageRight) < (pageRight - nextX))) {
					return i + 1;
				}
				return i;
			}
			x = nextX;
		}

		return length;

	}

	public static final long getCursorOffset(STWord word, long offset) {
		return snapToStart(word, offset, false);
	}

	/**
	 * Parent x and y are added until an ancestor of type 8, 53 or 16 is reached. A view that is
	 * itself of type 8 is placed at the origin.
	 */
	public static ViewBounds getAbsoluteBounds2(LayoutView view, ViewBounds bounds) {
		if (view == null) {
			return bounds;
		}
		ViewBounds rect = view.getViewBounds(bounds);
		if (view.getType() == 8) {
			rect.y = 0;
			rect.x = 0;
			return rect;
		}
		while ((view = view.getParent()) != null) {
			if (view.getType() == 8 || view.getType() == 53 || view.getType() == 16) {
				return rect;
			}
			rect.x += view.getX();
			rect.y += view.getY();
		}
		// no enclosing root, page or table view: the given bounds are returned
		return bounds;
	}

	public static final ParaView getViewAt(STWord word, long offset, boolean rear) {
		LayoutView v = (LayoutView) findChildViewAt(word, offset, rear);
		if (v != null) {
			return (ParaView) v;
		}
		v = word.getUI().getLayout().getChildView();
		if (v instanceof RootView) {
			RootView root = (RootView) v;
			return (ParaView) root.getViewByPosition(offset, rear);
		}
		return null;
	}

	/**
	 * The search starts at the parent, so from itself is never returned even when its type is 18.
	 */
	public static FlowRootView getParentRow(LayoutView from) {
		if (from == null) {
			return null;
		}
		LayoutView v = from;
		do {
			v = v.getParent();
			if (v == null) {
				return null;
			}
		} while (v.getType() != 18);
		return (FlowRootView) v;
	}

	/**
	 * In absolute layout a child matches when both its x and y lie within 1 of the point. With no
	 * match, the first child is returned.
	 */
	public static final ParagraphView getViewAtPoint(STWord word, float x, float y) {
		int rType = getRootViewType(word, 0);

		RootView doc = ContentTypeUtil.getManager().getIRoot(word.getDocument(), rType);
		if (doc == null || doc.getType() != rType) {
			return null;
		}
		if (!((DocumentView) doc).isAbsoluteLayout()) {
			return findViewAt(word, x, y);
		}
		float top;
		LayoutView lv;
		for (lv = ((DocumentView) doc).getChildView(); lv != null; lv = lv.getNextView()) {
			top = Math.abs(lv.getY() - y);
			if (top <= 1f && Math.abs(lv.getX() - x) <= 1f) {
				return (ParagraphView) lv;
			}
		}
		if (lv == null) {
			return (ParagraphView) ((DocumentView) doc).getChildView();
		}
		return null;
	}

	public static ParagraphView findViewByIndex2(STWord word, int index, boolean returnPre) {
		int rType = getRootViewType(word, 0);
		if (rType == 47) {
			final RootView doc = ContentTypeUtil.getManager().getIRoot(word.getDocument(), rType);
			if (doc == null || doc.getType() != rType) {
				return null;
			}
			PageView2 page = (PageView2) doc;
			// When no row matches and returnPre is set, the last child's page number is looked up
			// instead. Page 1 is used when the page has no children.
			ParagraphView lv = findParagraphView(page, index, 1);
			if (lv == null && returnPre) {
				lv = (ParagraphView) page.getLastChild();
				lv = findParagraphView(page, lv != null ? lv.getPageNumber() : 1, 1);
			}
			return lv;
		} else {
			RootView doc = ContentTypeUtil.getManager().getIRoot(word.getDocument(), 10);
			if (doc == null || doc.getType() != 10) {
				return null;
			}
			LayoutView lv = null;
			LayoutView parent = ((LayoutView) doc).getChildView();
			// This is a linear scan. With returnPre, the last view is returned, or null when there
			// are no children.
			while (parent != null) {
				ParagraphView pv = (ParagraphView) parent;
				if (pv.getIndex() == index) {
					return pv;
				}
				lv = parent;
				parent = parent.getNextView();
			}
			if (returnPre) {
				return (ParagraphView) lv;
			}
		}
		return null;
	}

	/**
	 * Every type-23 child gets a page count. For number type 2, the count is the number of views
	 * spanned by the element, computed once per row. For views 3 to 5 that is 3. The new value
	 * then stays in columnWidth for the rows after it.
	 */
	private static void updateColumnWidths(final LayoutView lv, int columnWidth, final DocumentView doc,
			LayoutView pv) {
		PageNumberView numView = null;
		LayoutView row = lv.getChildView();

		while (row != null) {
			LayoutView c = row.getChildView();
			boolean eq = true;
			while (c != null) {
				if (c != null && c.getType() == 23) {
					numView = (PageNumberView) c;
					if (numView.getNumberType() == 2 && pv != null) {
						if (eq) {
							eq = false;
							Document2 docModel = doc.getDocument();
							if (docModel != null) {
								long rowStart = lv.getStartOffset(docModel);
								long pos = WpTextUtils.getOffsetType(rowStart);

								Paragraph bv;
								if (pos != 0L && pos != 4611686018427387904L && pos != 3458764513820540928L) {
									bv = pv.getElement();
								} else {
									bv = docModel.getSection(rowStart);
								}
								if (bv != null) {
									int startV = getViewIndexAt(doc, bv.getStartOffset(docModel));
									int endV = getViewIndexAt(doc, bv.getEndOffset(docModel) - 1);
									columnWidth = endV - startV + 1;
								}
							}
						}
					}

					numView.updatePageNumber(columnWidth); // choice: the type-2 count (views spanned, as PageNumberView.formatPageNumber computes it) is shown through updatePageNumber's type-2 branch
				}
				c = c.getNextView();
			}
			row = row.getNextView();
		}
	}

	/**
	 * This shifts the offset of the view and of all its descendants. A StyledView offset is
	 * narrowed to int, and its cached offset is cleared only when it has content.
	 */
	static void shiftOffsets(LayoutView lv, long shift) {
		if (shift == 0 || lv == null) {
			return;
		}
		if (lv instanceof CompositeView) {
			CompositeView cv = (CompositeView) lv;
			cv.offset += shift;
			if (cv.textRun != null) {
				cv.textRun.shift(shift);
			}
		} else if (lv instanceof StyledView) {
			StyledView v = (StyledView) lv;
			v.setRelativeStart((int) (v.getRelativeStart() + shift));
			if (v.getLength() > 0) {
				v.setOffset(-1L);
			}
		}
		LayoutView c = lv.getChildView();
		while (c != null) {
			shiftOffsets(c, shift);
			c = c.getNextView();
		}
	}

	private static com.android.a.a.ah dashStroke = new com.android.a.a.e_2(1.0F, 0, 1, 10.0F, new float[] { 1.0F, 1.0F }, 0.0F);

	public static final float PIXELS_PER_POINT = MeasureUtil.pixelsPerPoint;

	private static final float drawCharsRun(char[] chars, int length, float baseBase, float startBase,
			FontGraphics g, CompositeFont ct, TextLayoutEngine textLayoutEngine, int start, int lineHeight,
			byte direction, boolean isForPrint, int lang, int flags, float scaleSize) {
		CharStyle fontAttr = g.getFontAttr();
		float fActualSpaceWidth = ct.measureCharWithFlags(' ', fontAttr, isForPrint, flags);
		float fActualSpaceWidth2 = ct.asianFont.getSpaceBoundaryWidth(fontAttr);
		float fActualUnderWidth = ct.measureAscent(fontAttr);
		com.android.a.a.ae clipB = g.getClipBounds();
		int w = (int) ((clipB.b + clipB.d) / scaleSize);
		boolean reverseFrag;
		boolean underlineReverse;
		float charSpace;
		if (textLayoutEngine != null) {
			reverseFrag = textLayoutEngine.getTabAlign() == 3;
			underlineReverse = textLayoutEngine.getTabAlign() == 4;
			if (textLayoutEngine.getGridType() == 2 && fontAttr.autoFit) {
				CompositeView cv = (CompositeView) textLayoutEngine;
				long offsetType = WpTextUtils.getOffsetType(cv.getStartOffset(cv.getDocument()));
				if (offsetType != 1152921504606846976L && offsetType != 2305843009213693952L) {
					charSpace = textLayoutEngine.getGridPitch(); // choice: under the character grid (type 2) the char space is the grid pitch
				} else {
					charSpace = 0.0F;
				}
			} else {
				charSpace = 0.0F;
			}
		} else {
			reverseFrag = false;
			underlineReverse = false;
			charSpace = 0.0F;
		}
		float baseX = startBase;
		int index = 0;
		int count = 0;
		float anchorX = 0.0F;
		float reverseFragExtraSpace = 0.0F;
		float fpercentage = 0.0F;
		while (index < length && !(baseX > w)) {
			char c = chars[index];
			int end = length - 1;
			boolean isLast = index == end;
			char nextChar = isLast ? '\0' : chars[index + 1];
			if (lang == 2 && Character.isDigit(c)) {
				g.setCharDirection((byte) (direction & 0xf));
				float partWidth = underlineReverse ? textLayoutEngine.getExtraSpace(start + index) : 0.0F;
				if (textLayoutEngine != null && fontAttr.keepTogether) {
					reverseFragExtraSpace = textLayoutEngine.getKerning(start + index, c, nextChar, fontAttr,
							ct.normalFont, isLast);
				}
				if (flags != 512) {
					CharUtil.convertDigits(chars, index, 1, lang);
					c = chars[index];
				}
				if (FontNameUtil.useNormalFont(c)) {
					fpercentage = ct.normalFont.measureCharWithFlags(c, fontAttr, isForPrint, flags);
				} else {
					fpercentage = ct.measureUnicodeChar(c, fontAttr, isForPrint, flags);
				}
				float width = fpercentage + partWidth;
				float halfSpace = charSpace / 2.0F;
				float x = baseX + (width + reverseFragExtraSpace) + halfSpace;
				float compression = textLayoutEngine != null
						? textLayoutEngine.getCompression(start + index, 0.0F, null, null, null) : 0.0F;
				if (FontNameUtil.useAsianFont(c)) {
					g.drawCharsInAsianFont(chars, index, 1, baseBase, x,
							width + halfSpace + reverseFragExtraSpace - compression, partWidth, (short) 1, flags,
							scaleSize);
				} else {
					float drawWidth = width + halfSpace + reverseFragExtraSpace - compression;
					if (FontNameUtil.useNormalFont(c)) {
						g.drawCharsInNormalFont(chars, index, 1, baseBase, x, drawWidth, partWidth, (short) 1, flags,
								scaleSize);
					} else {
						g.drawCharsInNormalFont(chars, index, 1, baseBase, x, drawWidth, partWidth, (short) 1, flags,
								scaleSize);
					}
				}
				baseX = x - compression;
				g.setCharDirection((byte) 0);
			} else if (CharUtil.isAsianChar(c, isForPrint, flags)) {
				g.setCharDirection(
						(byte) (FontNameUtil.isDirectionalChar(c) ? direction & 0xf : direction >> 4));
				float partWidth = (!reverseFrag && !underlineReverse) ? 0.0F
						: textLayoutEngine.getExtraSpace(start + index);
				fpercentage = ct.asianFont.measureCharWithFlags(c, fontAttr, isForPrint, flags); // choice: an Asian char in the Asian font (as the normal and Arabic branches measure theirs)
				float width = fpercentage + partWidth;
				baseX = baseX + width + charSpace;
				float compression = textLayoutEngine != null
						? textLayoutEngine.getCompression(start + index, 0.0F, null, null, null) : 0.0F;
				if (c != '\u3000' && c != '\u2003') {
					if (!FontNameUtil.isDirectionalChar(c) && direction >> 4 != 3
							&& !FontNameUtil.isFullwidthSymbol(c)) {
						g.drawCharsInAsianFont(chars, index, 1, baseBase - fActualUnderWidth,
								baseX + fActualUnderWidth, width + charSpace - compression, partWidth, (short) 1,
								flags, scaleSize);
					} else if (FontNameUtil.isLeadShiftedChar(c)) { // choice: the shifted-draw branch of the twin trio in drawTextRun2 and drawRun (draws back by the compression)
						g.drawCharsInAsianFont(chars, index, 1, baseBase, baseX - compression,
								width + charSpace - compression, partWidth, (short) 1, flags, scaleSize);
					} else {
						g.drawCharsInAsianFont(chars, index, 1, baseBase, baseX, width - compression, partWidth,
								(short) 1, flags, scaleSize);
					}
					baseX -= compression;
				} else {
					g.drawFullwidthSpace(baseBase, baseX, 1, true, lineHeight, baseX - startBase, scaleSize);
				}
				g.setCharDirection((byte) 0);
			} else if (c == ' ') {
				float partWidth = (!reverseFrag && !underlineReverse) ? 0.0F
						: textLayoutEngine.getExtraSpace(start + index);
				count++;
				if (count == 1) {
					anchorX = baseX;
				}
				char prevChar = index == 0 ? '\0' : chars[index - 1];
				float x = baseX + (textLayoutEngine != null
						&& textLayoutEngine.shouldAdjustPair(prevChar, nextChar, start + index, ct.normalFont.familyName) // choice: the Asian space-width test is useAsianSpace with the font's familyName, as the same passage at lines 3070 and 3357 (first commit)
								? fActualSpaceWidth2 + partWidth
								: fActualSpaceWidth + partWidth)
						+ charSpace / 2.0F;
				float compression;
				if (textLayoutEngine != null && ct.normalFont.fontSpec.cjk) {
					compression = textLayoutEngine.getCompression(start + index, 0.0F, null, null, null);
				} else {
					compression = 0.0F;
				}
				baseX = x - compression;
				if (index == end || chars[index + 1] != ' ') {
					g.drawSpace(baseBase - fActualUnderWidth, baseX, count, true, lineHeight, anchorX - baseX, 0,
							(short) 1, scaleSize);
					count = 0;
				}
			} else if (FontNameUtil.isSpaceLike(c)) {
				float partWidth = (!reverseFrag && !underlineReverse) ? 0.0F
						: textLayoutEngine.getExtraSpace(start + index);
				count++;
				if (count == 1) {
					anchorX = baseX;
				}
				baseX = baseX + (fActualSpaceWidth + partWidth) + charSpace / 2.0F;
				if (index == end || !FontNameUtil.isSpaceLike(chars[index + 1])) {
					g.drawSpace(baseBase - fActualUnderWidth, baseX, count, true, lineHeight, anchorX - baseX, 1,
							(short) 1, scaleSize);
					count = 0;
				}
			} else if (c == '\t') {
				float next = baseX + fActualSpaceWidth;
				g.drawTab(baseX, startBase, baseX - next, (short) 2, 0, scaleSize);
				baseX = next;
			} else if (c == '\n' || c == '\r') {
				g.drawSpecialReturn(baseBase, baseX, (short) 2, scaleSize);
				baseX -= 8.0F;
			} else if (c == '\u000b') {
				g.drawSpecialTextBreak(baseBase, baseX, (short) 2, scaleSize);
				baseX -= 8.0F;
			} else if (c == '\u0010') {
				// nothing is drawn for this mark
			} else if (c == '\f') {
				if (textLayoutEngine != null) {
					textLayoutEngine.paintLeader(null, g, baseBase, baseX, start + index, (byte) 2, (short) 2,
							direction, scaleSize);
				}
			} else if (c == '\u000e') {
				if (textLayoutEngine != null) {
					textLayoutEngine.paintLeader(null, g, baseBase, baseX, start + index, (byte) 1, (short) 2,
							direction, scaleSize);
				}
			} else if (c == '\u000f') {
				if (textLayoutEngine != null) {
					textLayoutEngine.paintLeader(null, g, baseBase, startBase, start + index, (byte) 0, (short) 2,
							direction, scaleSize);
					if (nextChar == '\n' || nextChar == '\r' || nextChar == '\f') {
						baseX += 190.0F;
					}
				}
			} else if (c == '\uffff') {
				// nothing is drawn for this mark
			} else if (FontNameUtil.isUnicodeControl(c)) {
				g.drawUnicodeCtrlChar(c, baseBase, baseX, false, true, scaleSize);
			} else {
				g.setCharDirection((byte) (direction & 0xf));
				if (FontNameUtil.isArabicChar(c)) {
					int kashidaInfo = textLayoutEngine != null ? textLayoutEngine.getTabStop(start + index) : 0;
					if (kashidaInfo != 0) {
						// high byte: number of tatweels, next byte: side on which they are drawn
						int kashidaCount = (~0xffffff & kashidaInfo) >> 24;
						int kashidaSide = (kashidaInfo & 0xff0000) >> 16;
						if (kashidaSide == 2) {
							for (int i = 0; i < kashidaCount; i++) {
								char[] tatweel = ViewUtil.tatweelChars;
								float tatweelWidth = ct.measureReservedChar(tatweel[0], fontAttr, isForPrint, flags);
								float x = baseX + tatweelWidth;
								g.drawCharsInArabFont(tatweel, 0, 1, (int) baseBase,
										(int) startBase - (int) (startBase - x), tatweelWidth, (short) 1, flags,
										scaleSize);
								startBase = x;
								baseX = startBase;
							}
						}
						fpercentage = ct.arabFont.measureCharWithFlags(c, fontAttr, isForPrint, flags);
						float halfSpace = charSpace / 2.0F;
						baseX = baseX + fpercentage + halfSpace;
						float left = (int) baseBase;
						g.drawCharsInArabFont(chars, index, 1, left, (int) startBase - (int) (startBase - baseX),
								fpercentage + halfSpace, (short) 1, flags, scaleSize);
						if (kashidaSide == 1) {
							for (int i = 0; i < kashidaCount; i++) {
								char[] tatweel = ViewUtil.tatweelChars;
								fpercentage = ct.measureReservedChar(tatweel[0], fontAttr, isForPrint, flags);
								float x = baseX + fpercentage;
								g.drawCharsInArabFont(tatweel, 0, 1, left, (int) baseX - (int) (baseX - x),
										fpercentage + halfSpace, (short) 1, flags, scaleSize);
								baseX = x;
							}
						}
					} else {
						if (!FontNameUtil.isZeroWidthChar(c)) {
							fpercentage = ct.arabFont.measureCharWithFlags(c, fontAttr, isForPrint, flags);
							baseX = baseX + fpercentage + charSpace / 2.0F;
						}
						g.drawCharsInArabFont(chars, index, 1, (int) baseBase,
								(int) startBase - (int) (startBase - baseX), fpercentage + charSpace / 2.0F,
								(short) 1, flags, scaleSize);
					}
				} else if (FontNameUtil.isArabic(c)) {
					float partWidth = underlineReverse ? textLayoutEngine.getExtraSpace(start + index) : 0.0F;
					if (textLayoutEngine != null && fontAttr.keepTogether) {
						reverseFragExtraSpace = textLayoutEngine.getKerning(start + index, c, nextChar, fontAttr,
								ct.normalFont, isLast);
					}
					fpercentage = ct.measureReservedChar(c, fontAttr, isForPrint, flags);
					float width = fpercentage + partWidth;
					float halfSpace = charSpace / 2.0F;
					float x = baseX + (width + reverseFragExtraSpace) + halfSpace;
					float compression = textLayoutEngine != null
							? textLayoutEngine.getCompression(start + index, 0.0F, null, null, null) : 0.0F;
					g.drawCharsInArabFont(chars, index, 1, (int) baseBase, (int) startBase - (int) (startBase - x),
							width + halfSpace + reverseFragExtraSpace - compression, (short) 1, flags, scaleSize);
					baseX = x - compression;
				} else {
					float partWidth = underlineReverse ? textLayoutEngine.getExtraSpace(start + index) : 0.0F;
					if (textLayoutEngine != null && fontAttr.keepTogether) {
						reverseFragExtraSpace = textLayoutEngine.getKerning(start + index, c, nextChar, fontAttr,
								ct.normalFont, isLast);
					}
					fpercentage = (flags & 0x10) != 0 ? ct.measureChar(c, fontAttr, isForPrint)
							: ct.measureCharWithFlags(c, fontAttr, isForPrint, flags);
					float width = fpercentage + partWidth;
					float halfSpace = charSpace / 2.0F;
					float x = baseX + (width + reverseFragExtraSpace) + halfSpace;
					float compression = textLayoutEngine != null
							? textLayoutEngine.getCompression(start + index, 0.0F, null, null, null) : 0.0F;
					g.drawCharsInNormalFont(chars, index, 1, (int) baseBase, (int) startBase - (int) (startBase - x),
							width + halfSpace + reverseFragExtraSpace - compression, partWidth, (short) 1, flags,
							scaleSize);
					baseX = x - compression;
				}
				g.setCharDirection((byte) 0);
			}
			index++;
			startBase = baseX;
		}
		if (count > 0) {
			g.drawSpace(baseBase - fActualUnderWidth, baseX, count, true, lineHeight, anchorX - baseX, 0, (short) 1,
					scaleSize);
		}
		return baseX;
	}

	public static int getLineCount3(STWord word, long offset) {
		int totalCount = 0;
		LayoutView rv = word.getUI().getLayout().getChildView();
		int i = 1;
		if (null != rv && (rv instanceof RootView)) {
			RootView rootView = (RootView) rv;
			Document2 doc = word.getDocument();
			LayoutView pr = rootView.getViewAt(0, offset);
			long width = doc.getLength(0L);
			while (pr != null) {
				if (!pr.isHidden()) {
					if (pr.getNextView() == null && offset == 0) {
						if (pr.getEndOffset(doc) - pr.getStartOffset(doc) < 1) {
							pr = (ParaView) rootView.getViewAt(i++, offset);
							continue;
						} else if ((pr.getEndOffset(doc)
								- pr.getStartOffset(doc) == 1)
								&& pr.getEndOffset(doc) == width) {
							break;
						}
					}
					do {
						totalCount += ((ParaView) pr).getLineCountbyHandlerFT();
						pr = pr.getNextFrag();
					} while (pr != null);
					pr = rootView.getViewAt(i++, offset);
				} else {
					pr = (ParaView) rootView.getViewAt(i++, offset);
				}
			}
		}

		return totalCount;
	}

	public static final ParaView findFrag(STWord word, long offset,
			boolean backward) {
		ParaView p = getViewAt(word, offset, backward);
		if (p != null && p.getType() == 4) {
			LayoutView dparent = p.getChildView(offset, backward);
			while (dparent != null) {
				if (dparent.getType() == 4) {
					p = (ParaView) dparent;
				}
				dparent = dparent.getChildView(offset, backward);
			}
		}
		// walks the sibling views without using them
		for (LayoutView r = p.getParent().getChildView(); r != null; r = r.getNextView()) {
			for (LayoutView view = r.getChildView(); view != null; view = view.getNextView()) {
			}
		}

		return p;

	}

	public static final void relayoutRoot(STWord word) {
		RootView rv;
		Document2 doc;

		doc = word.getDocument();
		rv = ContentTypeUtil.getManager().getIRoot(doc, 10);
		if (rv != null && rv.getType() == 10) {

			((DocumentView) rv).resetLayout();

		}
	}

	public static boolean isInPageContainer(LayoutView laview) {
		if (laview != null) {
			android.view.View v = laview.getContainer();
			if (v instanceof STWord
					&& ((STWord) v)
							.getComponentType() == 25) {
				return true;
			}
		}
		return false;
	}

	public static final float defaultSpacing = MeasureUtil.pixelsPerPoint;

	/**
	 * Draws count characters from chars, starting at pos and moving towards smaller values: each
	 * glyph is drawn at the current position, and the next one starts at that position minus its
	 * advance. Returns the position after the last character handled. Digit conversion rewrites
	 * chars in place.
	 */
	private static final float drawRun(char[] chars, int count, float x, float pos, FontGraphics dc,
			CompositeFont font, TextLayoutEngine teview, int startOffset, int kind, byte charDirection, boolean arabic,
			int type, int defaultLocaleType, float zoom) {
		CharStyle fattr = dc.getFontAttr();

		float spaceWidth = font.measureUnicodeChar(' ', fattr, arabic, defaultLocaleType);
		float asianFullWidth = font.asianFont.getMaxAdvanceFor(fattr);

		float shapeOffset = font.measureAscent(fattr); // choice: the rotated-glyph and space offset is the ascent, as the twin drawCharsRun (:10355 fActualUnderWidth) and drawTextRun2 (:8927) offset the same drawCharsInAsianFont/drawSpace calls
		// drawing stops once the position has run past the clip bounds
		int clipLimit = (int) (dc.getClipBounds().b / zoom);
		byte sco;
		boolean compact;
		boolean isCrossGrid;
		boolean isDataLabel;
		float letterSpace;
		if (teview != null) {
			isDataLabel = teview.getTabAlign() == 3;
			isCrossGrid = teview.getTabAlign() == 4;
			sco = teview.getGridType();
			if (sco == 2 && fattr.autoFit) { // choice: the grid-snapping flag of the run: the twin passages at 1050/1074 and 8338 (gridType 2 and 3) test CharStyle.autoFit
				CompositeView eng = (CompositeView) teview;
				long ll = WpTextUtils.getOffsetType(eng.getStartOffset(eng.getDocument()));
				// Content at either of these two offset types gets no letter spacing, even with
				// scheme 2 enabled.
				if (ll != 1152921504606846976L && ll != 2305843009213693952L) {
					letterSpace = teview.getGridPitch();
				} else {
					letterSpace = 0F;
				}
			} else {
				letterSpace = 0F;
			}

			if (teview instanceof CompositeView) {
				// Views that are not CompositeView always count as compact.
				compact = ((CompositeView) teview).compressed && fattr.keepTogether;
			} else {
				compact = true;
			}
		} else {
			sco = 0;
			letterSpace = 0F;
			compact = true;
			isDataLabel = false;
			isCrossGrid = false;
		}
		if (sco == 3 && fattr.autoFit) { // choice: the grid-snapping flag of the run: the twin passages at 1050/1074 and 8338 (gridType 2 and 3) test CharStyle.autoFit
			char c = chars[0];
			if (CharUtil.isAsianChar(c, arabic, defaultLocaleType)) {
				byte bg = FontNameUtil.getCharClass(c);
				if (bg != 0) {
					float strWidth = 0F;
					float next;
					// All enclosed characters use the width of chars[0], halved when compact. next
					// is taken before the bg == 5 shift, so that shift moves only the drawing
					// point, not the advance.
					for (int i = 0; i < count && !(pos < clipLimit); i++, pos = next) {
						if (i == 0) {
							strWidth = font.measureUnicodeChar(c, fattr, arabic, defaultLocaleType);
							if (compact) {
								strWidth /= 2F;
							}
						}
						c = chars[i];
						next = pos - strWidth;
						if (bg == 5 && compact) {
							pos += strWidth;
						}
						if (CharUtil.isUprightChar(c)) {
							dc.setCharDirection((byte) (charDirection & 0x0F));
						} else if (FontNameUtil.usesFullDirection(c)) { // choice: the whole-direction test of the twin trio at :1095 and :9024
							dc.setCharDirection(charDirection);
						} else {
							dc.setCharDirection((byte) (charDirection >> 4));
						}
						dc.drawCharsInAsianFont(chars, i, 1, x, pos, strWidth + 0F, 0F, (short) 1, defaultLocaleType,
								zoom);
						dc.setCharDirection((byte) 0);
					}
					return pos;
				}
				// each character is centred in a cell that is a whole number of grid steps wide
				float gridStep = teview.getGridPitch();
				float cellWidth = 0F;
				float next;
				for (int i = 0; i < count && !(pos < clipLimit); i++, pos = next) {
					if (i == 0) {
						float remain;
						float w = remain = font.measureUnicodeChar(c, fattr, arabic, defaultLocaleType);
						cellWidth = 0F;
						// The cell width is the glyph width rounded up to a whole number of grid
						// steps, and gridStep is then reused as the centring offset. For example,
						// width 14 with step 10 gives cell 20 and offset (20 - 14) / 2 = 3. Every
						// character takes the width measured from chars[0].
						while (remain > 0F) {
							remain -= gridStep;
							cellWidth += gridStep;
						}
						gridStep = (cellWidth - w) / 2F;
					}
					c = chars[i];
					next = pos - cellWidth;
					float drawPos = pos - gridStep;

					dc.setCharDirection(CharUtil.isUprightChar(c) ? (byte) (charDirection & 0x0F)
							: (byte) (charDirection >> 4));

					if (c == '\u3000' || c == '\u2003') {
						dc.drawFullwidthSpace(x, drawPos + gridStep, 1, true, kind, drawPos - next + gridStep, zoom);
					}

					dc.drawCharsInAsianFont(chars, i, 1, x, drawPos, cellWidth + 0F + gridStep, 0F, (short) 1,
							defaultLocaleType, zoom);
					dc.setCharDirection((byte) 0);
				}
				return pos;
			}
		}
		float space = pos;
		int spaceCount = 0;
		float spaceDim = 0F;
		float aR2 = 0F;
		float aR = 0F;
		float charWidth = 0F;
		// space is the running position and pos follows it after each character. A run of
		// consecutive spaces is drawn once, at its last member, spanning from spaceDim, where the
		// run began.
		for (int i = 0; i < count && !(space < clipLimit); i++) {
			char c = chars[i];
			int last = count - 1;
			boolean isEndChar = i == last;
			char nextChar = (isEndChar) ? '\0' : chars[i + 1];
			if (type == 2 && Character.isDigit(c)) {
				dc.setCharDirection((byte) (charDirection & 0x0F));
				float aL;
				if (isCrossGrid) {
					aL = teview.getExtraSpace(startOffset + i);
				} else {
					aL = 0F;
				}
				if (teview != null && fattr.keepTogether) {
					aR2 = teview.getKerning(startOffset + i, c, nextChar, fattr, font.normalFont, isEndChar);
				}
				// Digits are converted to the locale's forms unless defaultLocaleType is 512. The
				// new character replaces the old one in chars before it is measured.
				if (defaultLocaleType != 512) {
					CharUtil.convertDigits(chars, i, 1, type);
					c = chars[i];
				}
				if (FontNameUtil.isSymbolChar(c)) { // choice: the written Unicode symbol-category test (Sm, Sc, Sk, So)
					charWidth = font.normalFont.measureCharWithFlags(c, fattr, arabic, defaultLocaleType);
				} else {
					charWidth = font.measureUnicodeChar(c, fattr, arabic, defaultLocaleType);
				}
				float dx = charWidth + aL;
				float halfSpace = letterSpace / 2F;
				// Digits and most other glyphs advance by half the letter space, while Asian
				// characters at 206 advance by the full amount.
				float next = space - (dx + aR2) - halfSpace;

				if (isEndChar && teview != null) {
					int align = teview.getTabStopCount(startOffset + i);
					if (align != 0) {
						pos = alignedCharOffset(pos, charWidth, align, 1, 3, font, fattr, c, arabic,
								defaultLocaleType, false);
					}
				}

				if (teview != null) {
					aR = teview.getExtraWidth(startOffset + i, 0F, null, null, null);
				} else {
					aR = 0F;
				}
				if (FontNameUtil.useAsianFont(c)) {
					dc.drawCharsInAsianFont(chars, i, 1, x, pos, dx + halfSpace + aR2 - aR, aL, (short) 1,
							defaultLocaleType, zoom);
				} else {
					boolean unicodeSymbol = FontNameUtil.isSymbolChar(c); // choice: the written Unicode symbol-category test (Sm, Sc, Sk, So)
					float w = dx + halfSpace + aR2 - aR;
					if (unicodeSymbol) {
						dc.drawCharsInNormalFont(chars, i, 1, x, pos, w, aL, (short) 1, defaultLocaleType, zoom);
					} else {
						dc.drawCharsInNormalFont(chars, i, 1, x, pos, w, aL, (short) 1, defaultLocaleType, zoom);
					}
				}
				// A shift from the view pulls the next position back by aR.
				pos = next + aR;
				dc.setCharDirection((byte) 0);
				space = pos;

			} else if (CharUtil.isAsianChar(c, arabic, defaultLocaleType)) {
				dc.setCharDirection(CharUtil.isUprightChar(c) ? (byte) (charDirection & 0x0F)
						: (byte) (charDirection >> 4));

				float aL = (isDataLabel || isCrossGrid) ? teview.getExtraSpace(startOffset + i) : 0F;
				charWidth = font.measureUnicodeChar(c, fattr, arabic, defaultLocaleType);
				float dx = charWidth + aL;
				float next = space - dx - letterSpace;
				if (c != '\u3000') {
					aR = teview == null ? 0F : teview.getExtraWidth(startOffset + i, 0F, null, null, null);
				}

				int align;
				float drawPos;
				// Only the last character of the run is aligned.
				if (isEndChar && teview != null && (align = teview.getTabStopCount(startOffset + i)) != 0) {
					drawPos = alignedCharOffset(pos, charWidth, align, 0, 3, font, fattr, c, arabic,
							defaultLocaleType, false);
				} else {
					drawPos = pos;
				}
				if (c != '\u3000' && c != '\u2003') {
					// Rotated glyphs (not upright, direction high nibble not 3, not
					// direction-keeping) are offset by shapeOffset on both axes.
					if (!CharUtil.isUprightChar(c) && charDirection >> 4 != 3 && !FontNameUtil.usesFullDirection(c)) { // choice: the whole-direction test of the twin trio at :1095 and :9024
						dc.drawCharsInAsianFont(chars, i, 1, x - shapeOffset, drawPos + shapeOffset, dx - aR, aL,
								(short) 1, defaultLocaleType, zoom);
					} else if (FontNameUtil.isLeadShiftedChar(c)) { // choice: the shifted-draw branch of the twin passage at :9166
						dc.drawCharsInAsianFont(chars, i, 1, x, drawPos + aR, dx + letterSpace - aR, aL, (short) 1,
								defaultLocaleType, zoom);
					} else {
						dc.drawCharsInAsianFont(chars, i, 1, x, drawPos, dx + letterSpace - aR, aL, (short) 1,
								defaultLocaleType, zoom);
					}
					next += aR;
				} else {
					dc.drawFullwidthSpace(x, drawPos, 1, true, kind, pos - next, zoom);
				}

				dc.setCharDirection((byte) 0);
				pos = next;
				space = pos;
			} else if (c == ' ') {
				float aL = (isDataLabel || isCrossGrid) ? teview.getExtraSpace(startOffset + i) : 0F;
				if (++spaceCount == 1) {
					spaceDim = space;
				}
				if (i == last || chars[i + 1] != ' ') {
					dc.drawSpace(x - shapeOffset, space, spaceCount, true, kind, spaceDim - space, 0, (short) 1,
							zoom);

					spaceCount = 0;
				}
				char preChar = (i == 0) ? '\0' : chars[i - 1];
				float dx;
				// A space takes the Asian full-width advance when the view rules it full width
				// from its neighbours.
				if (teview != null
						&& teview.shouldAdjustPair(preChar, nextChar, startOffset + i, font.normalFont.familyName)) { // choice: the Asian space-width test is useAsianSpace with the font's familyName, as the same passage at lines 3070 and 3357 (first commit)
					dx = asianFullWidth + aL;
				} else {
					dx = spaceWidth + aL;
				}
				float next = space - dx - letterSpace / 2F;

				if (teview != null && font.normalFont.fontSpec.cjk) {
					aR = teview.getExtraWidth(startOffset + i, 0F, null, null, null);
				} else {
					aR = 0F;
				}
				space = next + aR;
				pos = space;
			} else if (FontNameUtil.isSpaceLike(c)) {
				float aL = (isDataLabel || isCrossGrid) ? teview.getExtraSpace(startOffset + i) : 0F;
				if (++spaceCount == 1) {
					spaceDim = space;
				}
				if (i == last || !FontNameUtil.isSpaceLike(chars[i + 1])) {
					dc.drawSpace(x - shapeOffset, space, spaceCount, true, kind, spaceDim - space, 1, (short) 1,
							zoom);

					spaceCount = 0;
				}
				space = space - (spaceWidth + aL) - letterSpace / 2F;
				pos = space;
			} else if (c == '\t') {
				// A tab always advances by one space width here.
				dc.drawTab(space, pos, space - space, (short) 3, 0, zoom);
				space -= spaceWidth;
				pos = space;
			} else if (c != '\n' && c != '\r') {
				if (c == 0x0B) {
					dc.drawSpecialTextBreak(x, space, (short) 2, zoom);
					// Vertical tab and line break advance by a fixed 8, whatever the font size.
					space -= 8F;
					pos = space;
				} else {
					if (c != 0x10) {
						if (c == '\f') {
							if (teview != null) {
								teview.paintLeader(null, dc, x, space, startOffset + i, (byte) 2, (short) 3,
										charDirection, zoom);
							}
						} else if (c != 0x0E) {
							if (c == 0x0F) {
								if (teview != null) {
									teview.paintLeader(null, dc, x, pos, startOffset + i, (byte) 0, (short) 3,
											charDirection, zoom);
									// The extra 190 is applied only when a line break follows and
									// a view is present.
									if (nextChar == '\n' || nextChar == '\r') {
										space -= 190F;
									}
								}
								pos = space;
								continue;
							}
							if (c != 0xFFFF) {
								if (!FontNameUtil.isUnicodeControl(c)) {
									dc.setCharDirection((byte) (charDirection & 0x0F));

									if (FontNameUtil.isArabicChar(c)) {
										int poly;
										if (teview != null) {
											poly = teview.getTabStop(startOffset + i);
										} else {
											poly = 0;
										}
										if (poly != 0) {
											// tatweel padding is drawn before or after the letter
											int extraLen = (poly & 0xFF000000) >> 24;
											int extraDir = (poly & 0x00FF0000) >> 16;
											if (extraDir == 2) {
												for (int j = 0; j < extraLen; j++) {
													char[] tatweel = ViewUtil.tatweelChars;
													charWidth = font.measureUnicodeChar(tatweel[0], fattr, arabic,
															defaultLocaleType);
													dc.drawCharsInArabFont(tatweel, 0, 1, (int) x,
															(int) pos - (int) (pos - space), charWidth, (short) 1,
															defaultLocaleType, zoom);
													space -= charWidth;
													pos = space;
												}
											}
											float charX = (int) x;
											dc.drawCharsInArabFont(chars, i, 1, charX, (int) pos - (int) (pos - space),
													charWidth, (short) 1, defaultLocaleType, zoom);
											float after = space - font.measureUnicodeChar(c, fattr, arabic,
													defaultLocaleType);
											float halfSpace = letterSpace / 2F;
											pos = after - halfSpace;
											if (extraDir == 1) {
												for (int j = 0; j < extraLen; j++) {
													char[] tatweel = ViewUtil.tatweelChars;
													charWidth = font.measureUnicodeChar(tatweel[0], fattr, arabic,
															defaultLocaleType);
													dc.drawCharsInArabFont(tatweel, 0, 1, charX,
															(int) pos - (int) (pos - pos), charWidth + halfSpace,
															(short) 1, defaultLocaleType, zoom);
													pos -= charWidth;
												}
											}
											space = pos;
										} else {
											// A joining mark keeps charWidth from the preceding
											// character, for both drawing and advance.
											if (!FontNameUtil.isArabicJoiner(c)) { // choice: the first-commit twin TextLayoutUtil:1513 (after the tatweel loop, !isArabicJoiner measures the char)
												charWidth = font.measureUnicodeChar(c, fattr, arabic, defaultLocaleType);
											}
											dc.drawCharsInArabFont(chars, i, 1, (int) x, (int) pos - (int) (pos - space),
													charWidth, (short) 1, defaultLocaleType, zoom);
											pos = space - charWidth;
											space = pos;
										}
									} else if (FontNameUtil.isRtlChar(c)) {
										float aL = isCrossGrid ? teview.getExtraSpace(startOffset + i) : 0F;
										if (teview != null && fattr.keepTogether) {
											aR2 = teview.getKerning(startOffset + i, c, nextChar, fattr,
													font.normalFont, isEndChar);
										}
										float glyphWidth = font.measureUnicodeChar(c, fattr, arabic, defaultLocaleType);
										if (teview != null) {
											aR = teview.getExtraWidth(startOffset + i, 0F, null, null, null);
										} else {
											aR = 0F;
										}
										charWidth = glyphWidth + (aL + aR2);

										float direction = (int) pos - (int) (pos - space);
										if (isEndChar && teview != null) {
											int kk = teview.getTabStopCount(startOffset + i);
											if (kk != 0) {
												// The aligned offset is rounded to the nearest whole
												// unit.
												direction = (int) (alignedCharOffset(direction, charWidth, kk, 1, 3,
														font, fattr, c, arabic, defaultLocaleType, false) + 0.5);
											}
										}

										float halfSpace = letterSpace / 2F;
										dc.drawCharsInArabFont(chars, i, 1, (int) x, direction,
												charWidth + halfSpace - aR, (short) 1, defaultLocaleType, zoom);
										pos = space - charWidth - halfSpace + aR;
										space = pos;

									} else {
										float aL;
										if (isCrossGrid) {
											aL = teview.getExtraSpace(startOffset + i);
										} else {
											aL = 0F;
										}

										if (teview != null && fattr.keepTogether) {
											aR2 = teview.getKerning(startOffset + i, c, nextChar, fattr,
													font.normalFont, isEndChar);
										}
										// The width source depends on locale flags: 0x10 takes
										// script width, bit 1 with an Arabic glyph takes the
										// Arabic font, and anything else takes the generic
										// measurement.
										float glyphWidth = (defaultLocaleType & 0x10) != 0
												? font.measureChar(c, fattr, arabic)
												: (defaultLocaleType & 1) != 0
														&& FontNameUtil.needsArabicFont(c, defaultLocaleType)
																? font.arabFont.measureCharWithFlags(c, fattr, arabic,
																		defaultLocaleType)
																: FontNameUtil.measureChar(font, c, fattr, arabic,
																		defaultLocaleType, false);
										if (teview != null) {
											aR = teview.getExtraWidth(startOffset + i, 0F, null, null, null);
										} else {
											aR = 0F;
										}
										charWidth = glyphWidth + (aL + aR2);

										float direction = (int) pos - (int) (pos - space);
										if (isEndChar && teview != null) {
											int kk = teview.getTabStopCount(startOffset + i);
											if (kk != 0) {
												direction = (int) (alignedCharOffset(direction, charWidth, kk, 1, 3,
														font, fattr, c, arabic, defaultLocaleType, false) + 0.5);
											}
										}

										float halfSpace = letterSpace / 2F;

										dc.drawCharsInNormalFont(chars, i, 1, (int) x, direction,
												charWidth + halfSpace - aR, aL, (short) 1, defaultLocaleType, zoom);
										pos = space - charWidth - halfSpace + aR;
										space = pos;
									}

									dc.setCharDirection((byte) 0);
									continue;
								}
								dc.drawUnicodeCtrlChar(c, x, space, false, true, zoom);
							}
						} else if (teview != null) {
							teview.paintLeader(null, dc, x, space, startOffset + i, (byte) 1, (short) 3,
									charDirection, zoom);
						}
					}
					pos = space;
					space = pos;
				}
			} else {
				dc.drawSpecialReturn((int) x, (int) space, (short) 3, zoom);
				space -= 8F;
				pos = space;
			}
		}

		// A run still open here was cut short by the clip limit and is drawn now so it is not
		// lost.
		if (spaceCount > 0) {
			dc.drawSpace(x - shapeOffset, space, spaceCount, true, kind, spaceDim - space, 0, (short) 1, zoom);

		}
		return space;
	}

	/**
	 * Returns 0 for the two excluded content types and when no paragraph view holds the cursor.
	 */
	public static int getLineCount2(STWord container, long cursor) {
		long contentType = ContentTypeUtil.getContentType(cursor);
		if (contentType == 2305843009213693952L || contentType == 1152921504606846976L) {
			return 0;
		}

		ParaView paraView = findViewAt(container, cursor, false);
		if (paraView != null) {
			return FloatLayout.getLineCount(FloatLayout.findLayoutParent(paraView, false));
		}

		return 0;
	}

	/**
	 * Returns the first child of the annotation balloon at the cursor that contains the position,
	 * or null when there is no balloon or no match.
	 */
	public final static LayoutView findChildViewAt(STWord dc, long cursor, boolean isBackward) {

		ParagraphView p = findViewAtOffset(dc, cursor);
		EditorControl ec = dc.getCaret();
		final Balloon ra = RevisionLayoutHelper.getInstance().findAnnotationAt(p, cursor, ec.isBalloonLock()); // choice: the caret-zone argument, as the twin call RevisionLayoutHelper:411 passes it
		if (ra != null) {
			for (LayoutView view = ra.getChildView(); view != null; view = view.getNextView()) {
				if (view.containPosition(cursor, isBackward)) {

					return view;
				}
			}
		}
		return null;

	}

	/**
	 * Fits the page, or page pair when multipage is allowed, into the parent bounds. The result is
	 * capped at 100, and 100 is returned whenever the bounds, the root view or the page size is
	 * unusable.
	 */
	public static short getZoomPercent(STWord container) {
		if (container != null && container.isFactualPage()) {
			int mode = 10;
			RootView rootView = ContentTypeUtil.getManager().getIRoot(container.getDocument(), mode);
			ae bounds = container.getParentBounds();

			int boundsW = 0;
			if (bounds != null) {
				boundsW = bounds.c;
			}
			int boundsH = 0;
			if (bounds != null) {
				boundsH = bounds.d;
			}
			if (rootView != null && rootView.getType() == mode) {
				short percent = 0;
				DocumentView doc = (DocumentView) rootView;

				int index = ContentTypeUtil.getManager().getShowPageIndex();
				int count = doc.getChildCount();
				// The page index is clamped to the last page. On the last page start and end are
				// the same page, so the pair width becomes twice its width.
				int start = (index >= count) ? count - 1 : index;
				int end = ((index + 1) >= count) ? count - 1 : (index + 1);
				ParagraphView start_pageView = doc.getPageView(start);

				float width = 0, width2 = 0;
				float height = 0, height2 = 0;

				if (!container.isAllowMultipage() && boundsW != 0 && boundsH != 0) {
					if (start_pageView == null) {
						return 100;
					} else {
						width = start_pageView.getLayoutSpan((byte) 0);
						height = start_pageView.getLayoutSpan((byte) 1);
					}

					if (width > 0 && height > 0) {
						// For example, bounds 800x600 and page 600x800 give min(80000 / 616, 60000
						// / 816) = 73.
						percent = (short) Math
								.min(Math.min((boundsW * 100) / (width + 16), (boundsH * 100) / (height + 16)), 100);
					} else {
						return 100;
					}

				}
				else if (boundsW != 0 && boundsH != 0) {
					LayoutView end_pageView = doc.getPageView(end);
					if (start_pageView == null) {
						return 100;
					} else {
						width = start_pageView.getLayoutSpan((byte) 0);
						height = start_pageView.getLayoutSpan((byte) 1);
					}

					if (end_pageView != null) {
						width2 = end_pageView.getLayoutSpan((byte) 0);
						height2 = end_pageView.getLayoutSpan((byte) 1);
					}
					// When the second page has no size, the pair is taken as two copies of the
					// first. The 22 margin at 553 replaces the 16 used for a single page.
					width2 = (width2 > 0 && height2 > 0) ? (width + width2) : width * 2;
					height2 = Math.max(height, height2);
					if (width2 > 0 && height2 > 0) {
						percent = (short) Math
								.min(Math.min((boundsW * 100) / (width2 + 22), (boundsH * 100) / (height2 + 16)), 100);
					} else {
						return 100;
					}
				} else {
					return 100;
				}
				return percent;
			}

		}
		return 100;
	}

	/**
	 * Views that are not word views are never reported as non-factual.
	 */
	public static boolean isNonFactualView(LayoutView view) {
		if (isInPageContainer(view)) { // choice: a word view is one whose container is the word editor (STWord, component 25)
			return !((STWord) view.getContainer()).isFactualPage();
		}
		return false;
	}

    /**
     * 竖排绘制字符，返回绘制结束后的位置
     */
    private static final float layoutChars3(char[] chars, int count, float x, float y, FontGraphics graphics, CompositeFont font, TextLayoutEngine engine, int start, int markStyle, byte direction, boolean fontOption, int digitShape, int charMode, float zoom)
    {
        CharStyle style = graphics.getFontAttr();
        float spaceWidth = font.getFontSize(style);
        float asianSpaceWidth = font.asianFont.getSpaceBoundaryWidth(style);
        float baseline = font.normalFont.getBaselineOffset(style); // choice: the western font's half-size centre line (ScaledFontMetrics.getBaselineOffset)
        // Every character steps down by one em, so the vertical advance ignores the glyph width;
        // charWidth only sets the horizontal placement and the drawn width.
        float advance = font.getFontSize(style); // choice: one em is the font size (CompositeFont.getFontSize)
        com.android.a.a.ae clip = graphics.getClipBounds();
        // Clip bottom in unzoomed units, matching cursor: clip.y 100, height 500 and zoom 2 give a
        // limit of 300.
        int limit = (int)((clip.b + clip.d) / zoom);
        boolean hasEngine = engine != null;
        boolean justify = hasEngine && (engine.getTabAlign() == 3);
        boolean distribute = hasEngine && (engine.getTabAlign() == 4);
        boolean keepDigits = charMode == 512;
        int spaceCount = 0;
        float spaceStart = 0f;
        float charWidth = 0f;
        float kerning = 0f;
        float cursor = y;

        // Drawing stops as soon as cursor passes limit, so characters below the clip are skipped
        // and the returned position is where drawing stopped, not the end of the text.
        for (int index = 0; index < count && !(cursor > limit); ++index)
        {
            char ch = chars[index];
            boolean isLast = index == count - 1;
            char next = isLast ? 0 : chars[index + 1];


            if (digitShape == 2 && Character.isDigit(ch))
            {
                // direction holds two nibbles: the low one is used for digits and non-Asian text,
                // the high one for Asian characters, and upright characters always use 0x10.
                graphics.setCharDirection((byte)(direction & 0xf));
                float extra = 0f;

                if (distribute && engine != null)
                {
                    extra = engine.getExtraSpace(start + index);
                }

                if (engine != null && style.keepTogether)
                {
                    kerning = engine.getKerning(start + index, ch, next, style, font.normalFont, isLast);
                }


                // Converted digits are written back into chars, which is why ch is read again;
                // charMode 512 leaves the digits as they are.
                if (!keepDigits)
                {
                    CharUtil.convertDigits(chars, index, 1, digitShape);
                    ch = chars[index];
                }
                // Example: advance 12, extra 2 and kerning -1 move the next character 13 units
                // down.
                float end = cursor + (advance + extra + kerning);

                if (FontNameUtil.useNormalFont(ch))
                {
                    charWidth = font.normalFont.measureCharWithFlags(ch, style, fontOption, charMode);
                }
                else
                {
                    charWidth = font.measureUnicodeChar(ch, style, fontOption, charMode);
                }


                if (FontNameUtil.useAsianFont(ch))
                {
                    // The x offset shifts the glyph left by a third of the em and a third of its
                    // width: with advance 12 and charWidth 6 it is drawn at x - 6.
                    graphics.drawCharsInAsianFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth + extra, extra, (short) 2, charMode, zoom);
                }
                else if (FontNameUtil.useNormalFont(ch))
                {
                    graphics.drawCharsInNormalFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth + extra, extra, (short) 2, charMode, zoom);
                }
                else
                {
                    graphics.drawCharsInNormalFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth + extra + kerning, extra, (short) 2, charMode, zoom);
                }
                // Direction is reset after each character so later draws start from direction 0.
                graphics.setCharDirection((byte)0);
                y = end;
                cursor = y;
            }

            else if (CharUtil.isAsianChar(ch, fontOption, charMode))
            {

                if (CharUtil.isUprightChar(ch))
                {
                    graphics.setCharDirection((byte)0x10);
                }
                else
                {
                    graphics.setCharDirection((byte)(direction >> 4));
                }

                boolean spread = justify || distribute;
                // engine is only dereferenced when justify or distribute is set, and both require
                // a non-null engine.
                float extra = spread ? engine.getExtraSpace(start + index) : 0;

                // The cursor moves before drawing so a full-width space receives its own length,
                // advance + extra, as cursor - y.
                cursor += advance + extra;
                if (ch == '　' || ch == '\u2003')
                {
                    graphics.drawFullwidthSpace(x, y, 1, true, markStyle, cursor - y, zoom);
                }


                else
                {
                    charWidth = font.asianFont.measureCharWithFlags(ch, style, fontOption, charMode);
                    if (CharUtil.isUprightChar(ch) || direction >> 4 == 1)
                    {
                        graphics.drawCharsInAsianFont(chars, index, 1, x, y, charWidth, extra, (short) 2, charMode, zoom);
                    }
                    else
                    {
                        graphics.drawCharsInAsianFont(chars, index, 1, x - 0.8f * baseline, y + baseline, charWidth, extra, (short) 2, charMode, zoom);
                    }

                }

                graphics.setCharDirection((byte)0);
                y = cursor;
            }

            else if (ch == ' ')
            {
                boolean spread = justify || distribute;
                float extra = spread ? engine.getExtraSpace(start + index) : 0;
                // Consecutive spaces are gathered into one run starting at spaceStart and drawn
                // with a single drawSpace call once the next character is not a space or the text
                // ends.
                ++spaceCount;
                if (spaceCount == 1)
                {
                    spaceStart = cursor;
                }
                char previous = index == 0 ? 0 : chars[index - 1];
                // Whether a space uses the Asian space width depends on its neighbours; previous
                // is 0 at the start of the text and next is 0 at its end.
                boolean asianSpace = engine != null && engine.shouldAdjustPair(previous, next, start + index, font.normalFont.familyName); // choice: the Asian space-width test is useAsianSpace with the font's familyName, as the same passage at lines 3070 and 3357 (first commit)
                cursor += (asianSpace ? asianSpaceWidth + extra : spaceWidth + extra);
                if (isLast || chars[index + 1] != ' ')
                {
                    graphics.drawSpace(x - baseline, spaceStart, spaceCount, true, markStyle, cursor - spaceStart, 0, (short) 2, zoom);
                    spaceCount = 0;
                }
                y = cursor;
            }

            else if (FontNameUtil.isSpaceLike(ch))
            {
                boolean spread = justify || distribute;
                float extra = spread ? engine.getExtraSpace(start + index) : 0;
                ++spaceCount;
                if (spaceCount == 1)
                {
                    spaceStart = cursor;
                }
                // Special spaces always take the em width and are drawn with flag 1, ordinary
                // spaces with 0.
                cursor += (spaceWidth + extra);
                if (isLast || !FontNameUtil.isSpaceLike(chars[index + 1]))
                {
                    graphics.drawSpace(x - baseline, spaceStart, spaceCount, true, markStyle, cursor - spaceStart, 1, (short) 2, zoom);
                    spaceCount = 0;
                }
                y = cursor;
            }

            // 制表符只回退位置，不同步绘制位置
            else if (ch == '\t')
            {
                cursor -= spaceWidth;
            }


            else if (ch == '\n' || ch == '\r')
            {
                graphics.drawSpecialReturn(x - baseline + 8, cursor, (short) 2, zoom);
                cursor -= 8;
                y = cursor;
            }

            else if (ch == 0x000b)
            {
                graphics.drawSpecialTextBreak(x, y, (short) 2, zoom);
                cursor -= 8;
                y = cursor;
            }

            else if (ch == 0x0010)
            {
                y = cursor;
            }

            else if (ch == '\f')
            {
                if (engine != null)
                {
                    engine.paintLeader(null, graphics, x, cursor, start + index, (byte) 2, (short) 2, direction, zoom);
                }
                y = cursor;
            }

            else if (ch == 0x000e)
            {
                if (engine != null)
                {
                    engine.paintLeader(null, graphics, x, cursor, start + index, (byte) 1, (short) 2, direction, zoom);
                }
                y = cursor;
            }

            else if (ch == 0x000f)
            {
                if (engine != null)
                {
                    engine.paintLeader(null, graphics, x, y, start + index, (byte) 0, (short) 2, direction, zoom);
                    if (next == '\n' || next == '\r' || next == '\f')
                    {
                        cursor += 190;
                    }
                }
                y = cursor;
            }

            else if (ch == '\uFFFF')
            {
                y = cursor;
            }


            else if (FontNameUtil.isUnicodeControl(ch))
            {
                graphics.drawUnicodeCtrlChar(ch, x, y, false, true, zoom);
                y = cursor;
            }
            else
            {

                graphics.setCharDirection((byte)(direction & 0xf));

                if (FontNameUtil.isArabicChar(ch))
                {
                    int kashida = 0;
                    if (engine != null)
                    {
                        kashida = engine.getTabStop(start + index);
                    }

                    if (kashida == 0)
                    {
                        // Arabic marks do not fetch their own width and reuse the previous
                        // charWidth for placement.
                        if (!FontUtil.isArabicMark(ch))
                        {
                            charWidth = font.measureUnicodeChar(ch, style, fontOption, charMode);
                        }
                        graphics.drawCharsInArabFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth, (short) 2, charMode, zoom);
                        float step = advance + 0;
                        y = cursor + step;
                        cursor = y;
                    }
                    else
                    {
                        // 高8位为连接线个数，次8位为连接线位置（1：字符前，2：字符后）
                        int repeat = (kashida & 0xff000000) >> 24;
                        // Example: 0x02010000 gives repeat 2 and position 1. A top byte of 0x80 or
                        // more gives a negative repeat because >> keeps the sign, and then no
                        // tatweel is drawn.
                        int position = (kashida & 0xff0000) >> 16;

                        if (position == 1)
                        {
                            for (int count1 = 0; count1 < repeat; ++count1)
                            {
                                graphics.drawCharsInArabFont(tatweelChars, 0, 1, x, y, 0f, (short) 2, charMode, zoom);
                                float step = advance + 0;
                                y = cursor + step;
                                cursor = y;
                            }
                        }

                        // The base letter and each tatweel after it advance one em; tatweels
                        // before it are drawn at x, y with zero width.
                        float step = advance + 0;
                        graphics.drawCharsInArabFont(chars, index, 1, x, y, step, (short) 2, charMode, zoom);
                        y = cursor + step;

                        if (position == 2)
                        {
                            for (int count2 = 0; count2 < repeat; ++count2)
                            {
                                charWidth = font.measureUnicodeChar(tatweelChars[0], style, fontOption, charMode);
                                graphics.drawCharsInArabFont(tatweelChars, 0, 1, x - advance / 2 - charWidth / 3, y + baseline, charWidth, (short) 2, charMode, zoom);
                                y += step;
                            }
                        }
                        cursor = y;
                    }
                }
                else if (FontNameUtil.isArabicChar(ch))
                {
                    float extra = distribute ? engine.getExtraSpace(start + index) : 0;

                    if (engine != null && style.keepTogether)
                    {
                        kerning = engine.getKerning(start + index, ch, next, style, font.normalFont, isLast);
                    }


                    charWidth = font.measureUnicodeChar(ch, style, fontOption, charMode);
                    graphics.drawCharsInArabFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth, (short) 2, charMode, zoom);
                    y = cursor + (advance + extra + kerning);
                    cursor = y;
                }


                else
                {
                    float extra = 0;
                    if (distribute)
                    {
                        extra = engine.getExtraSpace(start + index);
                    }

                    if (engine != null && style.keepTogether)
                    {
                        kerning = engine.getKerning(start + index, ch, next, style, font.normalFont, isLast);
                    }

                    charWidth = font.measureUnicodeChar(ch, style, fontOption, charMode);

                    // Rotated characters are drawn at x, y with direction 1 and without the
                    // horizontal offset.
                    if (FontNameUtil.isRotatedInVertical(ch))
                    {
                        graphics.setCharDirection((byte)1);
                        graphics.drawCharsInNormalFont(chars, index, 1, x, y, charWidth, extra, (short) 2, charMode, zoom);
                    }
                    else
                    {
                        graphics.drawCharsInNormalFont(chars, index, 1, x - advance / 3 - charWidth / 3, y + baseline, charWidth, extra, (short) 2, charMode, zoom);
                    }

                    y = cursor + (advance + extra + kerning);
                    cursor = y;
                }

                graphics.setCharDirection((byte)0);
            }
        }

        // Draws a run still open when the loop ended early at the clip limit; this call always
        // passes the ordinary-space flag 0.
        if (spaceCount > 0)
        {
            graphics.drawSpace(x - baseline, spaceStart, spaceCount, true, markStyle, cursor - spaceStart, 0, (short) 2, zoom);
        }
        return cursor;
    }


    /**
     *从文档地址上获取基础View（单元格View或者普通文本）
     */
    public static final ParaView findViewAt(STWord word, long position, boolean fromEnd)
    {
        // Descends from the document view's child until a type 3 view or a leaf is reached; root
        // views that are not inset nodes, and fixed inset nodes, resolve the position themselves.
        // Returns null unless the view reached is a ParaView (type 3).
        LayoutView view;
        view = word.getUI().getLayout().getChildView();

        while ((view != null) && (view.getType() != 3) && (view.getChildView() != null))
        {
            if ((view instanceof RootView) && (!(view instanceof InsetLayoutNode) || (((view instanceof InsetLayoutNode)) && (((InsetLayoutNode)view).isFixed()))))
            {

                view = ((RootView)view).getViewByPosition(position, fromEnd);
            }
            else
            {
                view = view.getChildView(position, fromEnd);
            }
        }
        return (view instanceof ParaView) ? (ParaView)view : null;
    }

    /**
     * 是否在特殊的区域容器中
     *
     */
    public static boolean isInSpecialRoot(LayoutView view)
    {
        // True only when the view lies in a page container and either its root or the first child
        // of the root's parent has type 47.
        boolean inContainer = (isInPageContainer(view));
        LayoutView container = null;
        if (inContainer)
        {
            LayoutView root = (LayoutView)view.getRoot();
            if (root != null && root.getType() == 47)
            {
                return true;
            }
            if (root.getParent() != null)
            {
                container = root.getParent().getChildView();
            }

        }
        return container != null && container.getType() == 47;
    }

    private static float drawRunBackward(char[] chars, int len,
        float baseline, float adjustY, FontGraphics fe,
        CompositeFont font, TextLayoutEngine layout, int offset, int zoomLevel, byte dir, boolean italicLatin,
        int fontSizeMeasureKind, int language, float deltaY) {	

		CharStyle charStyle = fe.getFontAttr();

		float sapceWidth = font.getFontSize(charStyle);
		float asianSpaceWidth = font.asianFont.getSpaceBoundaryWidth(charStyle);
		float descent = font.getDescent(charStyle);

		int clipBottom = (int) (fe.getClipBounds().getMaxY() / deltaY);

		float cjkFontSize = font.getFontSize(charStyle); // choice: the CJK em is the font size (CompositeFont.getFontSize)

		boolean fl = false;
		boolean fr = false;

		if (layout != null) {
			fl = layout.getTabAlign() == 3;
			fr = layout.getTabAlign() == 4;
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

				if (layout != null && charStyle.keepTogether) {
					interval = layout.getKerning(sub, c, u, charStyle, font.normalFont, last);
				}

				if (language != 512) {
					CharUtil.convertDigits(chars, i, 1, fontSizeMeasureKind);
					c = chars[i];
				}

				float nextY = adjustY - (cjkFontSize + as + interval);
				if (FontUtil.isLatinFontChar(c)) {
					backwardMeasureAdjustY = font.normalFont.measureCharWithFlags(c, charStyle, italicLatin, language);
				} else {
					backwardMeasureAdjustY = font.measureUnicodeChar(c, charStyle, italicLatin, language);
				}

				if (FontUtil.isAsianFontChar(c)) {
					fe.drawCharsInAsianFont(chars, i, 1, baseline - cjkFontSize / 3.0f - backwardMeasureAdjustY / 3.0f,
							adjustY, backwardMeasureAdjustY, as, (short) 2, language, deltaY);
				} else if (FontUtil.isLatinFontChar(c) ) {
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

			if (!CharUtil.isAsianChar(c, italicLatin, language)) {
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
					if (layout != null && layout.shouldAdjustPair(prev, u, sub, font.normalFont.familyName)) { // choice: the Asian space-width test is useAsianSpace with the font's familyName, as the same passage at lines 3070 and 3357 (first commit)
						adjustY = adjustY - (asianSpaceWidth + begin);
					} else {
						adjustY = adjustY - (sapceWidth + begin);
					}
					continue;
				} else if(FontUtil.isSpecialSpace(c)){
					float begin = 0;
					if(fl || fr){
						begin = layout.getExtraSpace(sub);
					}						
					offsetCount++;
					if(offsetCount == 1){
						spaceStart = adjustY;
					}
					if(last || !FontUtil.isSpecialSpace(chars[i+1])){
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
						layout.paintLeader(null, fe, baseline, adjustY, sub,
								(byte) 2,
								(short) 3, dir, deltaY);
					}
				} else if (c == '\u000E') {
					if (layout != null){
						layout.paintLeader(null, fe, baseline, adjustY, sub,
								(byte) 1,
								(short) 3, dir, deltaY);
					}
				} else if (c == '\u000F') {
					if (layout != null) {
						layout.paintLeader(null, fe, baseline, adjustY, sub,
								(byte) 0,
								(short) 3, dir, deltaY);
						
						if ( u == '\n' || u == '\r' ||
								u == '\f' ) {
							adjustY -= 190;
						}
					}
				} else if (c != '\u0010' && c != '\uFFFF') {
					if(FontUtil.isUnicodeControl(c)){
						fe.drawUnicodeCtrlChar(c,baseline,adjustY,false,true,deltaY);
						continue;
					}

					fe.setCharDirection((byte)(dir&0x0f)); 
					if (FontUtil.isArabic(c)) {
						int arabic = 0;
						if (layout != null) {
							arabic = layout.getTabStop(sub);
						}

						if (arabic != 0) {
							// 高8位为延长线数量，次8位为延长线位置
							int espCount = (arabic & 0xffffff00) >> 24;
							int rotateFlag = (arabic & 0x00ff0000) >> 16;

							if (rotateFlag == 2) {
								for (int x = 0; x < espCount; x++) {
									char tatweel = tatweelChars[0];
									float width = font.measureUnicodeChar(tatweel, charStyle, italicLatin, language);
									fe.drawCharsInArabFont(tatweelChars, 0, 1,
											(int) (baseline - cjkFontSize / 2.0f - width / 3),
											(int)adjustY-(int)(adjustY-adjustY),
											width,
											(short) 2, language, deltaY);

									adjustY -= cjkFontSize;
								}
							}

							backwardMeasureAdjustY = font.measureUnicodeChar(c, charStyle, italicLatin, language);

							float currentX = baseline - cjkFontSize / 2.0f;

							fe.drawCharsInArabFont(chars, i, 1, (int) (currentX - backwardMeasureAdjustY / 3.0f),
									(int)adjustY-(int)(adjustY-adjustY), backwardMeasureAdjustY, (short) 2, language, deltaY);
							adjustY -= font.getFontSize(charStyle);

							if (rotateFlag == 1) {
								for (int k = 0; k < espCount; k++) {
									backwardMeasureAdjustY = font.measureUnicodeChar(tatweelChars[0], charStyle, italicLatin, language);
									fe.drawCharsInArabFont(tatweelChars, 0, 1,
											(int) (currentX - backwardMeasureAdjustY / 3.0f),
											(int)adjustY-(int)(adjustY-adjustY), backwardMeasureAdjustY,
											(short) 2, language, deltaY);
									adjustY -= cjkFontSize;
								}
							}
						} else {
							if(!CharUtil.skipsWidthMeasure(c)){
								backwardMeasureAdjustY = font.measureUnicodeChar(c, charStyle, italicLatin, language);
							}

							fe.drawCharsInArabFont(chars, i, 1, (int) (baseline - cjkFontSize / 2.0f - backwardMeasureAdjustY / 3),
									(int)adjustY-(int)(adjustY-adjustY), backwardMeasureAdjustY, (short) 2, language, deltaY);
							adjustY -= cjkFontSize;
						}
					} else if (FontUtil.usesArabicFont(c)) {
						float space = 0;
						if ( fr ) {
							space = layout.getExtraSpace(sub);
						}

						if (layout != null && charStyle.keepTogether) {
							interval = layout.getKerning(sub, c, u, charStyle, font.normalFont, last);
						}

						float advance = cjkFontSize + space + interval;
						backwardMeasureAdjustY = font.measureUnicodeChar(c, charStyle, italicLatin, language);
						fe.drawCharsInArabFont(chars, i, 1, (int) (baseline - advance / 2.0f - backwardMeasureAdjustY / 3),
								(int)adjustY-(int)(adjustY-adjustY), backwardMeasureAdjustY, (short) 2, language, deltaY);

						adjustY -= advance;
					} else {
						float space = 0;
						if ( fr ) {
							space = layout.getExtraSpace(sub);
						}

						if (layout != null && charStyle.keepTogether) {
							interval = layout.getKerning(sub, c, u, charStyle, font.normalFont, last);
						}

						float advance = cjkFontSize + space + interval;

						if ((language & 0x10) != 0){
							backwardMeasureAdjustY = font.measureChar(c, charStyle, italicLatin);
						} else {
							backwardMeasureAdjustY = font.measureCharWithFlags(c, charStyle, italicLatin, language);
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

			if ( CharUtil.isUprightChar(c) ){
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
				backwardMeasureAdjustY = font.asianFont.measureCharWithFlags(c, charStyle, italicLatin, language);
				if ( CharUtil.isUprightChar(c) || (dir >> 4) == 3 ) {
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

    // choice: ViewFrg is declared nowhere and getRootAt has no callers; it returns the view the root gives.
    public static final LayoutView getRootAt(STWord content, long m, boolean before) {
        int type = getRootViewType(content, 0);
        RootView pn = ContentTypeUtil.getManager().getIRoot(content.getDocument(), type);
        if (pn instanceof RootView) {
            RootView an = pn;
            return an.getViewByPosition(m, before);
        }
        return null;
    }
    
    /**
     * 判断视图是否在文本框中。
     */
    public static boolean isWrappedInFrame(LayoutView v) {
    	boolean res = false;
    	if (v != null) {
        	LayoutView root = (LayoutView) v.getRoot();
        	if (root != null) {
	        	LayoutView parent = root.getParent();
	        	LayoutView child = ((emo.simpletext.layout.ContainerView2)parent).getChildView(); // choice: a frame's root is parented to the word's root container (TextObject.paint: setParent(getUI().getLayout())), whose child is the DocumentView (type 10, WordComponentView)
	        	if (child != null) {
	        		int cType = child.getType();
	        		if ((cType == 47 ||
	        				cType == 10) && 
	        				parent instanceof emo.simpletext.layout.ContainerView2 && child != root)
	        			res = true;
	        	}
        	}
    	}
    	return res;
    }
    
    /**
     * 获取包含指定位置的视图。
     */
	public static final LineView getSectionAt(STWord content,
			long position, boolean isStart) {
		return ViewUtil.findPartAt(content, position, isStart, false);
	}

    /**
     * 判断视图所在的节是否来自模板。
     */
    public static boolean isInTopSection(LayoutView view) {
    	if(view!=null&&view.getParent()!=null){
    		if(view.getParent().getParent()!=null
    				&&view.getParent().getParent().getParent()!=null){
    			LayoutView section = view.getParent().getParent().getParent();
    			if(section.getType()==18){
    				return ((FlowRootView)section).isFromTemplate(); // choice: the only view of type 18 is FlowRootView (cast the same way at :4555)
    			}    			
    		}
    	}   	   	
        return false;
    }
	
	public static final StyledView getViewAt2(STWord content,
			long position, boolean isStart) {
		LineView doc = ViewUtil.findPartAt(content, position, isStart, true);
		
		StyledView result = null;
		Document2 doc1 = content.getDocument();

		if(doc != null) {
			LayoutView last = doc.getChildView();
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
			LayoutView last = part.getChildView();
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
		
		ParagraphView editableView = ViewUtil.findViewAtOffset(content, position); // choice: findViewAtOffset(STWord,long) returns the ParagraphView getAnnotationsAt takes
		
		EditorControl caret = content.getCaret();
		Balloon layoutAn = RevisionLayoutHelper.getInstance().findAnnotationAt(editableView, position, caret.isBalloonLock()); // choice: the twin passage findChildViewAt (same view lookup, balloon child walk) passes the caret zone to findAnnotationAt
		
		LayoutView last =null;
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
		
		LayoutView v = content.getUI().getLayout().getChildView();
		if(v != null && v.getType() == 21) {
			boolean fixed = false;
			LayoutView cur = ViewUtil.getViewAt(content, curPos, aff);
			while(cur != null && (( (FoldableView)v ).canPaint(cur)||cur.isHidden())){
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
		LayoutView view = ViewUtil.getViewAt(content, curPos, aff);
		if(view == null)
			return curPos;
		
		if(view.getType() == 66) {
			view = view.getChildView(curPos, aff);
		}
		
		if(view != null && view.getType() == 4) {
			view = TableUtils2.findCellAt(view, curPos, aff);
		}
		
		if(view != null && view.getType() == 3) {
			LayoutView child = view.getChildView();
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
		
		LayoutView v = content.getUI().getLayout().getChildView();
		if(v != null && v.getType() == 21) {			
			
			boolean fixed = false;
			LayoutView cur = ViewUtil.getViewAt(content, curPos, aff);
			while(cur != null && (( (FoldableView)v ).canPaint(cur)||cur.isHidden())){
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
		LayoutView frag = ViewUtil.findFrag(content, position, isStart);
		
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
				
				LayoutView child = frag.getChildView();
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

	public static final LayoutView getLeafAt(STWord content, long position,
			boolean isStart) {
		int type = ViewUtil.getRootViewType(content, 0);
		return ViewUtil.findTypedView(content, position, isStart, type);
	}

	/**
	 * The innermost view at position in the root view of type rootType that the word's document
	 * keeps; null when that root is missing or of another type. isStart takes the view before a
	 * boundary, as DocumentView.getViewByPosition does with its bias.
	 */
	public static final LayoutView findTypedView(STWord content, long position,
			boolean isStart, int rootType) {
		if (content == null || content.getDocument() == null) {
			return null;
		}
		RootView root = ContentTypeUtil.getManager().getIRoot(content.getDocument(), rootType);
		if (root == null || root.getType() != rootType) {
			return null;
		}
		return root.getViewByPosition(position, isStart);
	}

	/**
	 * The layout element (run, line or other BaseElement) that holds position: the leaf view at
	 * position, or its nearest ancestor that is a BaseElement; null when the word has no layout
	 * there.
	 */
	public static final emo.simpletext.layout.BaseElement getElementAt(STWord content, long position,
			boolean isStart) {
		LayoutView view = getLeafAt(content, position, isStart);
		while (view != null && !(view instanceof emo.simpletext.layout.BaseElement)) {
			view = view.getParent();
		}
		return (emo.simpletext.layout.BaseElement) view;
	}

	/**
	 * The element left of position: the one that holds the character before position (the
	 * element at position itself at the document start).
	 */
	// choice: "left" read as the element of the character before the offset
	public static final emo.simpletext.layout.BaseElement getLeftElement(STWord content, long position,
			boolean isStart) {
		return getElementAt(content, position > 0L ? position - 1L : position, isStart);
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

		if (WpTextUtils.getAreaMask(pos) == 5764607523034234880L) {
			EditableObject obj = TableHelper.findObjectAtPosition(doc, pos, false, isStart);
			if (obj != null) {
				EditableObject anchor = ShapeUtils.getTopAncestor(obj);
				if (anchor != null) {
					obj = anchor;
				}
				pos =doc
						.getPosition(obj.getObjectType() == 23? obj
								.getStartPosition()
								: obj.getPositionID());
			}
		}
		return pos;
	}

	/** Whether a and b lie within tolerance of each other. */
	public static boolean isWithin(float a, float b, int tolerance) {
		return Math.abs(a - b) <= tolerance;
	}

	/** Sets bounds to the view's box in the coordinates of its root. */
	public static void fillBounds(LayoutView view, ViewBounds bounds) {
		if (view == null || bounds == null) {
			return;
		}
		float x = view.getX();
		float y = view.getY();
		for (LayoutView p = view.getParent(); p != null; p = p.getParent()) {
			x += p.getX();
			y += p.getY();
		}
		bounds.x = x;
		bounds.y = y;
		bounds.width = view.getWidth();
		bounds.height = view.getHeight();
	}

	/** The page of the document view that holds the point (x, y), or null. */
	public static PageView findPageAt(DocumentView root, float x, float y) {
		for (LayoutView child = root.getChildView(); child != null; child = child.getNextView()) {
			if (child instanceof PageView && x >= child.getX() && x < child.getX() + child.getWidth()
					&& y >= child.getY() && y < child.getY() + child.getHeight()) {
				return (PageView) child;
			}
		}
		return null;
	}

	/**
	 * An angle (degrees) given for horizontal text, turned for the text direction: directions 0
	 * and 1 are horizontal, the others vertical, where the angle turns by a quarter.
	 */
	public static float adjustByDirection(short direction, float angle) {
		if (direction == 0 || direction == 1) {
			return angle;
		}
		return (angle + 90f) % 360f;
	}

	/** The page that holds the view, or null when it is on no page. */
	public static PageView getPageView(LayoutView view) {
		for (LayoutView parent = view; parent != null; parent = parent.getParent()) {
			if (parent instanceof PageView) {
				return (PageView) parent;
			}
		}
		return null;
	}

	/** True for the last page of its document view: no page view follows it. */
	public static boolean isLastPage(PageView page) {
		if (page == null) {
			return false;
		}
		for (LayoutView next = page.getNextView(); next != null; next = next.getNextView()) {
			if (next instanceof PageView) {
				return false;
			}
		}
		return true;
	}

    /** The paragraph view holding offset in word's root view; atEnd takes the view before it. */
    public static ParagraphView getParagraphViewAt(STWord word, long offset, boolean atEnd) {
        RootView root = ContentTypeUtil.getManager().getIRoot(word.getDocument(), getRootViewType(word, 0));
        return findParagraphView(root, offset, atEnd);
    }

    /** The paragraph view holding offset, with the caret's bias (see getParagraphViewAt). */
    public static ParagraphView getViewAtOffset(STWord word, long offset, boolean backward) {
        return getParagraphViewAt(word, offset, backward);
    }

    /** The line view holding offset; includeEnd takes the line that ends there. */
    public static LineView findView(STWord word, long offset, boolean includeEnd) {
        return findPartAt(word, offset, includeEnd, true);
    }

    /** The document offset at the point (x, y) of word's root view; -1 when none is there. */
    public static long getOffset(STWord word, float x, float y) {
        return hitTestOffset(word, x, y, getRootViewType(word, 0));
    }

    /** The document offset at the point (x, y) of word's root view; -1 when none is there. */
    public static long locateOffset(STWord word, float x, float y) {
        return hitTestOffset(word, x, y, getRootViewType(word, 0));
    }

    /** The (1-based) index of the page at the point (x, y) (see getViewIndex). */
    public static int getPageIndex(int x, int y, STWord word) {
        return getViewIndex(x, y, word);
    }

    /**
     * The child of the root view of type rootType that holds offset (every child of the root is a
     * page container, see refreshLineNumbers); null when the root has no view there.
     */
    public static OffsetAware findRowView(STWord word, long offset, boolean isStart, int rootType) {
        LayoutView view = findTypedView(word, offset, isStart, rootType);
        while (view != null && view.getParent() != null && !(view.getParent() instanceof RootView)) {
            view = view.getParent();
        }
        return view instanceof OffsetAware ? (OffsetAware) view : null;
    }

    /** The paragraph (page) view at the point x, y of the word's layout (see getViewAtPoint). */
    public static final ParagraphView getViewAt(STWord word, float x, float y) {
        return getViewAtPoint(word, x, y);
    }

    /** The paragraph view at the point x, y (see findViewAt). */
    public static final ParagraphView getParagraphView(STWord word, float x, float y) {
        return findViewAt(word, x, y);
    }

    /** The text offset at the point x, y of the word's main root view; -1 off the text. */
    public static long hitTestOffset(STWord word, float x, float y) {
        return hitTestOffset(word, x, y, getRootViewType(word, 0));
    }

    /** The text offset at the point x, y through the word's UI; inBounds keeps the hit inside the text bounds. */
    public static long hitTestOffset(STWord word, float x, float y, boolean inBounds) {
        // choice: the boolean is TextUI.viewToModel's inBounds flag (callers pass the state's visible flag)
        return word.getUI().viewToModel(x, y, new boolean[1], inBounds);
    }

    /** The page that holds the paragraph view at offset; null when no view covers it. */
    public static PageView findPageForOffset(STWord word, long offset) {
        ParagraphView view = findViewAtOffset(word, offset);
        return view != null ? getPageView(view) : null;
    }

    /** The page view (type 8) that holds offset (see getParagraphViewAt). */
    public static ParagraphView findSectionLayout(STWord word, long offset, boolean atEnd) {
        return getParagraphViewAt(word, offset, atEnd);
    }

    /** The cell's bounds with its origin made absolute (see TableUtils2.getAbsoluteLocation). */
    public static ViewBounds getCellBounds(CellView cell, ViewBounds bounds) {
        bounds = TableUtils2.getAbsoluteLocation(cell, bounds);
        if (bounds != null) {
            bounds.width = cell.getWidth();
            bounds.height = cell.getHeight();
        }
        return bounds;
    }

    /** The cell's content area (inside its borders) at the cell's absolute origin, as TableUtils2.getCellBounds reads it. */
    public static ViewBounds getCellContentBounds(CellView cell, ViewBounds bounds) {
        bounds = TableUtils2.getAbsoluteLocation(cell, bounds);
        if (bounds == null) {
            return null;
        }
        ViewBounds content = cell.getContentBounds(new ViewBounds(), 1.0F); // choice: unzoomed, the caller scales afterwards
        bounds.setBounds(bounds.x + content.x, bounds.y + content.y, content.width, content.height);
        return bounds;
    }

    /** The paragraph view's bounds with its origin made absolute; bounds is reused. */
    public static ViewBounds getParagraphBounds(ParagraphView paragraph, ViewBounds bounds) {
        bounds = TableUtils2.getAbsoluteLocation(paragraph, bounds);
        if (bounds != null) {
            bounds.width = paragraph.getWidth();
            bounds.height = paragraph.getHeight();
        }
        return bounds;
    }

    /** Same as resolvePosition: an offset inside a floating object maps to the object's anchor position. */
    public static long getAdjustedOffset(STWord word, long offset, boolean isStart) {
        return resolvePosition(word, offset, isStart);
    }

    /** The page of the document view that holds the view at offset; null when none covers it. */
    public static PageView findPageView(DocumentView documentView, long offset, boolean forward) {
        LayoutView view = documentView.getViewByPosition(offset, forward);
        return view != null ? getPageView(view) : null;
    }

    /**
     * Whether offset lies in a text box while the word processor holds a selection (start and
     * end differ); the caret is not drawn then.
     */
    public static boolean isInTextBoxSelection(STWord word, long offset) {
        // choice: "text box content selected" read as a non-empty selection with the caret in a text box
        return ContentTypeUtil.isInTextBox(offset) && word.getSelectionStart() != word.getSelectionEnd();
    }

    /**
     * Whether the document view lays its pages out part by part: its layout has not yet reached
     * the end of the document, so pages are laid out on demand up to the visible area.
     */
    public static boolean isPartialLayout(DocumentView view) {
        // choice: partial layout is a layout whose iterator has not yet finished the document
        return view != null && view.viewIterator != null && !view.viewIterator.isFinished();
    }

    /**
     * Ends a restore of the cached pages of view: the last page restored becomes the view's last
     * page.
     */
    public static void finishRestore(DocumentView view, PageView last) {
        if (view == null || last == null) {
            return;
        }
        last.setLastPage(true);
        view.lastPage = last;
    }

    /** The table cell view that holds view (view itself when it is one), or null outside a table cell. */
    public static CellView getCellView(LayoutView view) {
        for (LayoutView v = view; v != null; v = v.getParent()) {
            if (v instanceof CellView) {
                return (CellView) v;
            }
        }
        return null;
    }

    /**
     * The direction of the paragraph view that holds offset in word's root view (the text
     * direction the view was laid out with, 0 for horizontal); 0 when no view holds offset.
     */
    public static int getViewDirection(STWord word, long offset) {
        ParaView view = getViewAt(word, offset, false);
        return view != null ? view.getDirection() : 0;
    }

    /**
     * Whether one selection range of word fully contains the paragraph element (ranges read as
     * start/end pairs from index 2, as CellMetrics.isElementSelected reads them for a view).
     */
    public static boolean isSelected(STWord word, Document2 doc, LayoutContext context, Paragraph element) {
        long[] set = word.getSelectionArray();
        if (set == null || element == null) {
            return false;
        }
        long start = element.getStartOffset(doc);
        long end = element.getEndOffset(doc);
        for (int i = 2; i + 1 < set.length; i += 2) {
            if (set[i] <= start && end <= set[i + 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the shape of the text box that holds the view (its type 18 root) still waits for
     * its text to be fitted (EditableObject.needsAutoFit).
     */
    public static boolean needsAutoFit(LayoutView view) {
        FlowRootView root = getParentRow(view);
        EditableObject object = root == null ? null : root.getTextObject();
        return object != null && object.needsAutoFit();
    }

	/**
	 * Whether the view holds any content: a child view (a line, a nested table or an object).
	 */
	public static boolean hasContent(LayoutView view) {
		return view != null && view.getChildView() != null;
	}

	/**
	 * computeRectAtPoint for a document view that hides the blank space between pages: the page
	 * under the point is the one whose body band (top gap to the end of the body) holds it, as
	 * containsPoint tests with hideSpace, and the rectangle is that page's shown part, from its
	 * top to the end of its body (the bottom hitTestPage uses), scaled by zoom. The rectangle is
	 * returned unchanged when no page holds the point.
	 */
	private static com.android.a.a.ae computeRectInCompactView(float x, float y, com.android.a.a.ae caretRect, STWord editor, float zoom, int rootType) {
		RootView root = ContentTypeUtil.getManager().getIRoot(editor.getDocument(), rootType);
		if (root == null || root.getType() != rootType) {
			return caretRect;
		}
		emo.simpletext.layout.ContainerView2 editorView = editor.getUI().getLayout();
		DocumentView mainView = (DocumentView) root;
		float px = x / zoom;
		float py = y / zoom;
		for (LayoutView view = mainView.getChildView(); view != null; view = view.getNextView()) {
			ParagraphView page = (ParagraphView) view;
			if (containsPoint(page, true, px, py, 0.0F)) {
				caretRect.a = (int) ((page.getX() + editorView.getX() + mainView.getX()) * zoom);
				caretRect.b = (int) ((page.getY() + editorView.getY() + mainView.getY()) * zoom);
				caretRect.c = (int) (page.getLayoutSpan((byte) 0) * zoom);
				caretRect.d = (int) ((page.getTopGap() + page.getBodyHeight()) * zoom);
				break;
			}
		}
		return caretRect;
	}

	/**
	 * fillViewRect for a document view that hides the blank space between pages: the rectangle of
	 * the page at offset (with the caret's bias) covers only its shown part, from its top to the
	 * end of its body (top gap plus body height, the bottom hitTestPage uses). Without hidden
	 * space it is fillViewRect's whole page.
	 */
	public static ae getPageRectForHideBlank(long offset, boolean includeEnd, ae rect2, STWord word) {
		int rootType = ViewUtil.getRootViewType(word, 0);
		RootView root = ContentTypeUtil.getManager().getIRoot(word.getDocument(), rootType);
		if (root == null || root.getType() != rootType || !((DocumentView) root).isHideSpaceEnabled()) {
			return fillViewRect(offset, includeEnd, rect2, word, rootType);
		}
		WordComponentView wordComponentView = (WordComponentView) word.getUI().getLayout();
		ParagraphView paragraphView = ViewUtil.getParagraphViewAt(word, offset, includeEnd);
		if (paragraphView != null) {
			LayoutView documentView = (LayoutView) root;
			rect2.a = (int) (paragraphView.getX() + wordComponentView.getX() + documentView.getX());
			rect2.b = (int) (paragraphView.getY() + wordComponentView.getY() + documentView.getY());
			rect2.c = (int) paragraphView.getLayoutSpan((byte) 0);
			rect2.d = (int) (paragraphView.getTopGap() + paragraphView.getBodyHeight());
		}
		return rect2;
	}
}
