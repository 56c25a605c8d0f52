package emo.wp.layout;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.d_2;
import com.android.a.a.x;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.d.a;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontGraphics;
import emo.doors.settings.AppSettings;
import emo.gradient.GradientSpec; // choice: the paint ShapeUtils2.drawGradientToCanvas takes; tile style = its mode (0-3), shade type = its type
import emo.ebeans.UIConstants;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.attr.LeafAttributes;
import emo.simpletext.layout.ParagraphAttributes;
import emo.ss.model.layer.edit.ViewContext;
import emo.simpletext.control.STWord;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.doc.model.Paragraph;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.WordServices;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

public final class LayoutUtil {

    //虚线画笔
    private static com.android.a.a.ah dashStroke = new com.android.a.a.e_2(1.0F, 0, 1, 10.0F, new float[]{1.0F, 1.0F}, 0.0F);

    /**
     * 绘制页面底纹：平铺填充、图片或按缩放比例整体填充
     */
    public static void drawBackground(FontGraphics g, float bx, float by, float w, float h, float layoutZoom, RootView view,
                  com.android.a.a.aa paint, com.android.a.a.x img, int type, boolean gradient) {
        com.android.a.a.aa oldPaint = g.getPaint();
        int pageCount = view.getPageCount();
        if (pageCount == 0) {
            float b;
            // With a gradient on a scaled display the canvas itself is zoomed and sizes stay in
            // layout units (b = 1); otherwise sizes are multiplied by the zoom. The inverse scale
            // after drawing must match this test.
            if (gradient && UIConstants.dpiScaleX != 1) {
                g.scale(layoutZoom, layoutZoom);
                b = 1;
            } else {
                b = layoutZoom;
            }
            GradientSpec bgpaint = (GradientSpec) paint;
            int pt = bgpaint.getMode();       //获取点缀风格
            int shadeType = bgpaint.getType();
            // 单个平铺块的高和宽
            int maxH = 600;
            int maxW = 400;
            if (shadeType == 0) {
                maxW = (int) (w * b);
                if (pt == 0 || pt == 1) {
                    maxH = 300;
                }
            } else if (shadeType == 1) {
                if (pt != 0 && pt != 1) {
                    maxW = 800;
                }
                maxH = (int) (h * b);
            } else if (shadeType == 2 || shadeType == 3) {
                if (pt == 2 || pt == 3) {
                    maxH = 300;
                } else {
                    maxW = 800;
                }
            } else if (shadeType == 5) {
                maxW = 800;
            } else if (shadeType == 4) {
                maxH = 300;
            } else {
                maxH = 400;
                maxW = 300;
            }
            float scaledW = w * b;
            // Rounding after adding 0.5 always adds a spare tile on an exact fit, e.g. 1000/400
            // gives 3 and 800/400 also gives 3, so the clip trims the overrun.
            int imgC = Math.round(scaledW / maxW + 0.5f);
            float scaledH = b * h;
            int imgR = Math.round(scaledH / maxH + 0.5f);
            com.android.a.a.ae rect = new com.android.a.a.ae();
            int x = (int) (bx + 1);
            int y = (int) (by + 1);
            // The clip set next is undone by the restore near the end.
            Object save = com.android.a.a.d_2.save(g);
            // Tiles start one pixel in and overshoot the page, so the clip keeps them inside a
            // one-pixel border.
            g.clipRect(1, 1, (int) scaledW - 2, (int) scaledH - 2);//重置裁剪区

            if (shadeType == 0) {
                int tile = pt;
                for (int i = 0; i < imgR; i++) {
                    rect.setRect(x, y, maxW, maxH);
                    com.android.a.a.aa paint2 = ViewUtil.initPaint(bgpaint, tile, rect);
                    g.setPaint(paint2);
                    if (gradient) {
                        ShapeUtils2.drawGradientToCanvas(g, (GradientSpec) paint2, rect);
                    }
                    else {
                        g.fillRect(x, y, maxW, maxH);
                    }
                    y += maxH;
                    // Styles 0 and 1 alternate from strip to strip; other styles stay fixed.
                    if (pt == 0 || pt == 1) {
                        tile++;
                        tile %= 2;
                    }
                }
            }
            else if (shadeType == 1) {
                int tile = pt;
                for (int i = 0; i < imgC; i++) {
                    rect.setRect(x, y, maxW, maxH);
                    com.android.a.a.aa paint2 = ViewUtil.initPaint(bgpaint, tile, rect);
                    g.setPaint(paint2);
                    if (gradient) {
                        ShapeUtils2.drawGradientToCanvas(g, (GradientSpec) paint2, rect);
                    }
                    else {
                        g.fillRect(x, y, maxW, maxH);
                    }
                    x += maxW;
                    if (pt == 0 || pt == 1) {
                        tile++;
                        tile %= 2;
                    }
                }
            }
            else if (shadeType == 4) {
                for (int i = 1; i <= imgR; i++) {
                    int tile = pt;
                    int cellX = x;
                    for (int j = 1; j <= imgC; j++) {
                        if (i % 2 != 0) {
                            // In odd rows styles 2 and 3 swap on every even column.
                            if (pt == 2 || pt == 3) {
                                if (j % 2 != 0) {
                                    tile = pt;
                                }
                                else if (pt == 2) {
                                    tile = pt + 1;
                                }
                                else {
                                    tile = pt - 1;
                                }
                            }
                            rect.setRect(cellX, y, maxW, maxH);
                            com.android.a.a.aa paint2 = ViewUtil.initPaint(bgpaint, tile, rect);
                            g.setPaint(paint2);
                            if (gradient) {
                                ShapeUtils2.drawGradientToCanvas(g, (GradientSpec) paint2, rect);
                            }
                            else {
                                g.fillRect(cellX, y, maxW, maxH);
                            }
                            cellX += maxW;
                            if (pt == 0 || pt == 1) {
                                tile++;
                                tile %= 2;
                            }
                        }
                        else {
                            // Even rows start from the other pair: 0/1 map to 2/3 and 2/3 map to
                            // 0/1.
                            if (j == 1) {
                                if (pt != 0 && pt != 1) {
                                    tile = pt - 2;
                                }
                                else {
                                    tile = pt + 2;
                                }
                            }
                            else if (pt != 0 && pt != 1) {
                                // For pt 2 this gives style 1 on even columns and 0 on odd ones;
                                // for pt 3 it gives 0 on even columns and 1 on odd ones.
                                tile = (j % 2 == 0 ? pt - 1 : pt - 2) % 2;
                            }
                            else {
                                tile++;
                                // Alternates between styles 2 and 3, so even rows use the opposite
                                // pair to odd rows.
                                tile = tile % 2 + 2;
                            }
                            rect.setRect(cellX, y, maxW, maxH);
                            g.setPaint(ViewUtil.initPaint(bgpaint, tile, rect));
                            g.fillRect(cellX, y, maxW, maxH);
                            cellX += maxW;
                        }
                    }
                    y += maxH;
                }
            }
            else if (shadeType == 5) {
                for (int i = 0; i < imgR; i++) {
                    int cellX = x;
                    for (int j = 0; j < imgC; j++) {
                        rect.setRect(cellX, y, maxW, maxH);
                        com.android.a.a.aa paint2 = ViewUtil.initPaint(bgpaint, pt, rect);
                        g.setPaint(paint2);
                        if (gradient) {
                            ShapeUtils2.drawGradientToCanvas(g, (GradientSpec) paint2, rect);
                        }
                        else {
                            g.fillRect(cellX, y, maxW, maxH);
                        }
                        cellX += maxW;
                    }
                    y += maxH;
                }
            }
            else if (shadeType == 2 || shadeType == 3) {
                int temp = pt;
                for (int i = 1; i <= imgR; i++) {
                    int cellX = x;
                    for (int j = 1; j <= imgC; j++) {
                        if (i % 2 != 0) {
                            // Odd rows: pt 2/3 alternate with their partner; pt 0 gives 2 then 3
                            // and pt 1 gives 3 then 2.
                            if (pt == 2 || pt == 3) {
                                if (j % 2 != 0) {
                                    temp = pt;
                                }
                                else if (pt == 2) {
                                    temp = pt + 1;
                                }
                                else {
                                    temp = pt - 1;
                                }
                            }
                            else {
                                int odd = j % 2;
                                if (pt != 0) {
                                    if (odd != 0) {
                                        temp = pt + 2;
                                    }
                                    else {
                                        temp = pt + 1;
                                    }
                                }
                                else if (odd != 0) {
                                    temp = pt + 2;
                                }
                                else {
                                    temp = pt + 3;
                                }
                            }
                        }
                        else if (j % 2 == 0) {
                            if (pt != 0 && pt != 1) {
                                temp = pt;
                            }
                            else {
                                temp = pt + 2;
                            }
                        }
                        else if (pt != 0) {
                            if (pt == 1 || pt == 2) {
                                temp = pt + 1;
                            }
                            else if (pt == 3) {
                                temp = pt - 1;
                            }
                        }
                        else {
                            temp = pt + 3;
                        }
                        rect.setRect(cellX, y, maxW, maxH);
                        com.android.a.a.aa paint2 = ViewUtil.initPaint(bgpaint, temp, rect);
                        g.setPaint(paint2);
                        if (gradient) {
                            ShapeUtils2.drawGradientToCanvas(g, (GradientSpec) paint2, rect);
                        }
                        else {
                            g.fillRect(cellX, y, maxW, maxH);
                        }
                        cellX += maxW;
                    }
                    y += maxH;
                }
            }
            // The paint leaves with the tile style it came in with.
            bgpaint.setMode(pt);
            com.android.a.a.d_2.restore(g, save);
            // Runs after restore because the zoom scale was applied before the save; undoing it
            // here returns the canvas to its incoming transform.
            if (gradient && UIConstants.dpiScaleX != 1) {
                double inverse = 1.0F / layoutZoom;
                g.scale(inverse, inverse);
            }
        }
        else if(type == 3 && pageCount == 3){
            float b;
            if (gradient && UIConstants.dpiScaleX != 1) {
                g.scale(layoutZoom, layoutZoom);
                b = 1;
            } else {
                b = layoutZoom;
            }
            //使用图片画图
            g.drawImage(img, 1, 1, (int)((w - 1)*b), (int)((h - 1)*b), null);
            if (gradient && UIConstants.dpiScaleX != 1) {
                double inverse = 1.0F / layoutZoom;
                g.scale(inverse, inverse);
            }
        }else {
            // Any other page count fills the whole page with one paint under a zoomed copy of the
            // transform, then puts the old transform back.
            a oldAff = g.getTransform();
            com.android.a.a.d.a newAff = (com.android.a.a.d.a)oldAff.clone();
            newAff.scale(layoutZoom, layoutZoom);
            g.setTransform(newAff);
            g.setPaint(paint);
            // Margin in zoomed units, at least 1, e.g. zoom 0.5 gives 4, zoom 3 gives 0 and so 1.
            int t = (int) (2 / layoutZoom);//边距
            t = t>0 ? t : 1;
            float x = t / 1f;
            g.fillRect(t, t, (int)(w - x - 1/layoutZoom), (int)(h - x - 1/layoutZoom));
            g.setTransform(oldAff);
        }
        g.setPaint(oldPaint);
    }

    /**
     * 以异或模式绘制视图的虚线框
     * @param layoutZoom   缩放
     * @param view    要绘制虚线框的view
     * @param onePara 为 false 时只画一条横线
     */
    public final static void drawAutoFitFrame(FontGraphics g, LayoutView view, float x, float y, float w, float h, float layoutZoom, boolean onePara) {
        STWord container = (STWord)view.getContainer();
        // Returns before any graphics state is touched, so nothing needs restoring on this path.
        if (!AppSettings.isCompatibilityMode() || isFrameHidden(view)) {return; }

            Object save = com.android.a.a.d_2.save(g);
            com.android.a.a.ah oldS = g.getStroke();
            com.android.a.a.g oldColor = g.getColor();
            com.android.a.a.ae oldR = g.getClipBounds();
            // The clip is extended 10 pixels downward so the bottom edge of the frame is not cut
            // off.
            com.android.a.a.d_2.setClip(g, oldR.a, oldR.b, oldR.c, oldR.d+10);
            g.setStroke(dashStroke);    //画虚线
            g.setColor(UIConstants.mutedText);
            // XOR drawing lets a second call with the same frame erase it; setPaintMode below ends
            // the mode.
            g.setXORMode(com.android.a.a.g.XOR_BASE);
            if (onePara) {
                // Type 8 views draw one frame per row and must implement OffsetAware.
                if (view != null && view.getType() == 8) {
                    LayoutView row1 = view.getChildView();
                    if (row1 == null) {return; }
                    int nextX = (int)(row1.getX() *layoutZoom);
                    int nextY = (int)(row1.getY() * layoutZoom);
                    int nextW = (int)(row1.getWidth() * layoutZoom);
                    float rowH = row1.getHeight();
                    OffsetAware row = (OffsetAware)view;
                    float ty = row.getTopOffset();
                    // 超出裁剪高度的部分不画
                    int nextH = (int)((row.isClipped() && row1.getY() + rowH > row.getClipHeight() + ty
                            ? row.getClipHeight() + ty - row1.getY() : rowH) * layoutZoom);
                    int bottom = nextY + nextH;
                    g.drawRect(nextX , nextY, nextW, nextH);
                    row1 = row1.getNextView();
                    while (row1 != null) {
                        int newX = (int)(row1.getX() *layoutZoom);
                        int newY = (int)(row1.getY() * layoutZoom);
                        int newW = (int)(row1.getWidth() * layoutZoom);
                        float newH = row1.getHeight();
                        if (row.isClipped() && row1.getY() + newH > row.getClipHeight() + ty) {
                            newH = row.getClipHeight() + ty - row1.getY();
                        }
                        int scaledH = (int)(newH * layoutZoom);
                        if (nextY < newY) {
                            nextY = newY;
                        }
                        // In XOR mode a line drawn twice cancels out, so a row starting exactly on
                        // the previous bottom is pushed down one pixel to keep both edges visible.
                        if (bottom == newY) {
                            newY += 1;
                        }
                        g.drawRect(newX , newY, newW, scaledH);
                        row1 = row1.getNextView();
                        // Bottom moves on only when the next row starts at or left of this one's
                        // x; a row further right keeps the earlier bottom.
                        if (row1 != null && (int)(row1.getX() *layoutZoom) <= newX) {
                            bottom = newY + scaledH;
                        }

                    }
                }
                else {
                    g.drawRect((int)(x * layoutZoom), (int)(y * layoutZoom), (int)(w * layoutZoom), (int)(h * layoutZoom));
                }
            }
            else {
                int lineY = (int)(y * layoutZoom);
                g.drawLine((int)(x * layoutZoom), lineY, (int)((x + w) * layoutZoom), lineY);
            }
            com.android.a.a.d_2.restore(g, save);
            g.setColor(oldColor);
            g.setPaintMode();
            g.setStroke(oldS);
    }

    public static void adjustAWLeaf(Document2 doc, ViewContext vc, ParagraphAttributes attrSet,
                         CharAttributes charAttrSet, CompositeView parent,
                         StyledView leaf, boolean expand, int width) {
        // The handler at slot 21 must be an AWHandler, or the cast throws.
        AWHandler awhd = (AWHandler)doc.getHandler(21);
        awhd.adjustAWLeaf(vc, attrSet, charAttrSet, parent, leaf, expand, width);
    }

    /**
     * 将起始位置在 startchar 之后的所有行偏移 length
     * */
    public static void shiftFollowingLines(Document2 doc, CompositeView line, long startchar, long length) {
        // Shifting by zero would change nothing, so the walk is skipped.
        if(length == 0L){
            return ;
        }

        while (line != null) {
            long start = line.getStartOffset(doc);
            // Strictly greater: a line starting exactly at startchar is left in place.
            if (start > startchar) {
                ViewUtil.shiftOffsets(line, length);
            }
            // Every following line is checked; the walk does not stop at the first one that is not
            // shifted.
            line = (CompositeView) line.getNextView();
        }
    }

    /**
     * 调用完整参数版本，最后一个参数为 false
     */
    public static void drawFitText(StyledView leafStyle, LeafAttributes leafStyle2, FontGraphics graphics, CompositeFont font, float x, float y, float width, float height,
                                          float clipX, float clipY, float baseline, float desLineCount, short halign, byte story, int index,
                                          float extraSpace){
        // Forwards every argument unchanged and adds false as the last one.
        LayoutUtil.drawFitText(leafStyle, leafStyle2, graphics, font, x, y, width, height, clipX, clipY, baseline, desLineCount, halign, story, index, extraSpace, false);

    }

	public static long[] adjustWidthArea(Document2 document, long pos,
			boolean positive) {
		return ((AWHandler) document.getHandler(21))
		.getAdjustWidthArea(document, pos, positive);
		
	}

	public static float computeLineHeight(Document2 document, long pos) {
		AttributeStyleManager manager = (AttributeStyleManager) document
				.getAttributeStyleManager();
		Paragraph section = document.getSection(pos);
		float other = 0f;
		float extraHeight = 0f;
		if (section != null) {
			short[] style = manager.getSectionGrid(section);
			if (manager.getGridType(style) == 2
					|| manager.getGridType(style) == 3) {
				short[] styleZero = manager.getStyle(0);
				float nomal = manager.getAttribute(styleZero,
						-304) / 1000f
						* (manager.getAttribute(styleZero,
								-290) / 100f)
						+ manager.getAttribute(styleZero,
								-293) * 2 / 100f;
				extraHeight = manager.getLineCharSpan(style) - nomal;
			}
		}
		Paragraph leaf = document.getLeaf(pos);
		int type = manager.getLeafType(leaf);
		boolean isEmpty = false;
		long start = document.getAreaEndOffset(pos);
		long cur = pos;
		// skip the run of type 22 leaves up to the end of the area
		while (type == 22) {
			isEmpty = true;
			cur++;
			if (cur > start) {
				break;
			}
			type = manager.getLeafType(document.getLeaf(cur));
		}

		leaf = document.getLeaf(pos);
		Paragraph paragraph = document.getParagraph(pos);
		other = (float) manager.getAttribute(leaf, paragraph,
				-304) / 1000.0F;
		if (!isEmpty)
			other = other
					* (manager.getAttribute(leaf, paragraph,
							-290) / 100F)
					+ manager.getAttribute(leaf, paragraph,
							-293) * 2 / 100f;
		other += extraHeight;
		long flags = WpTextUtils.getAreaMask(cur);
		// the height is capped at 9 in these two area kinds
		if (other > 9.0f) {
			if (flags == 1152921504606846976L
					|| flags == 2305843009213693952L) {
				other = 9.0f;
			}
		}
		if (other > 0.0F) {
			return other;
		}
		return 0.0F;
	}

	public static final float sumParentExtent(LayoutView view,
			int terminatetype, int kind) {
		float total = 0;
		if (view == null)
			return total;

		LayoutView tmp = view;

		do {
			tmp = tmp.getParent();
			if (tmp == null) {
				break;
			}
			if (tmp.getType() == terminatetype) {
				break;
			}
			total += (kind == 0) ? tmp.getX() : tmp.getY();
			if (tmp instanceof Balloon) {
				break;
			}
		} while (true);

		return total;
	}

	// Draws the run from right to left and returns the final pen position.
	static final float drawTextRun(char[] text, int len, float x,
			float y, FontGraphics graphic, CompositeFont it,
			TextLayoutEngine document, int pos, int mask, byte direction,
			boolean held, int delta, int tags, float scale) {

		CharStyle attr = graphic.getFontAttr();
		float hunspace = it.measureCharWithFlags(' ', attr, held, tags);
		float space = it.asianFont.getMaxAdvanceFor(attr);
		int unicode = (int) (graphic.getClipBounds().c / scale);
		boolean iCounter = document == null ? false
				: document.getTabAlign() == 3;
		boolean cCounter = document == null ? false
				: document.getTabAlign() == 4;
		float width = 0;
		if (document != null && document.getGridType() == 2
				&& attr.autoFit) {
			CompositeView view = (CompositeView) document;
			long flags = WpTextUtils.getAreaMask(view.getStartOffset(view
					.getDocument()));
			if (flags == 1152921504606846976L
					|| flags == 2305843009213693952L) {
				width = 0;
			} else {
				width = document.getGridPitch();
			}
		}
		float pen = x;
		int width0 = 0;
		float spans = 0;
		float length = 0;
		float wise = 0;
		float kerning = 0;
		float adjust = 0;
		int spaceCount = 0;
		float spaceStart = 0;
		for (int i0 = 0; i0 < len && pen >= unicode; i0++) {
			char c = text[i0];
			boolean lastIndex = i0 == len - 1;
			char sc = lastIndex ? '\0' : text[i0 + 1];
			if (delta == 2 && Character.isDigit(c)) {
				spans = cCounter ? document.getCharSpacing(pos + i0) : 0;
				if (document != null && attr.keepTogether) {
					kerning = document.getKerning(pos + i0, c, sc, attr,
							it.normalFont, lastIndex);
				}

				if (tags != 512) {
					emo.commonkit.font.CharUtil.convertDigits(text, i0, 1, delta);
					c = text[i0];
				}

				if (FontNameUtil.useNormalFont(c))
					wise = it.normalFont.measureCharWithFlags(c, attr, held, tags);
				else
					wise = it.measureUnicodeChar(c, attr, held, tags);
				float rx = pen - (wise + spans + kerning) - width / 2.0f;
				adjust = document != null ? document.getExtraWidth(pos + i0,
						0f, null, null, null) : 0f;
				x = rx - adjust;
				float ox = x;
				if (lastIndex && document != null
						&& (width0 = document.getTabStopCount(pos + i0)) != 0)
					ox = ViewUtil.alignedCharOffset(x, wise, width0, 2, 1,
							it, attr, c, held, tags, false);
				if (FontNameUtil.useAsianFont(c))
					graphic.drawCharsInAsianFont(text, i0, 1, ox, y, wise
							+ kerning - adjust, spans, (short) 0, tags, scale);
				else if (FontNameUtil.useNormalFont(c))
					graphic.drawCharsInNormalFont(text, i0, 1, ox, y, wise
							+ kerning - adjust, spans, (short) 0, tags, scale);
				else
					graphic.drawCharsInNormalFont(text, i0, 1, ox, y, wise
							+ kerning - adjust, spans, (short) 0, tags, scale);
				pen = x;
			} else if (emo.commonkit.font.CharUtil.isAsianChar(c, held, tags)) { // choice: the twin draw passage TextLayoutUtil:1406-1411
				if (FontNameUtil.hasVerticalForm(c)) {
					graphic.setCharDirection((byte) (direction & 0xF));
				} else if (FontNameUtil.usesFullDirection(c)) { // choice: twin TextLayoutUtil:1409 (and ViewUtil:1097) tests usesFullDirection between the vertical-form and >>4 cases
					graphic.setCharDirection(direction);
				} else {
					graphic.setCharDirection((byte) (direction >> 4));
				}
				if (document == null || (!(cCounter || iCounter)))
					spans = 0;
				else
					spans = document.getCharSpacing(pos + i0);
				wise = it.measureCharWithFallback(c, attr, held, tags);
				length = wise + spans;
				x = pen - length - width;
				if (c != '\u3000')
					adjust = document == null ? 0 : document.getExtraWidth(
							pos + i0, 0f, null, null, null);
				float ox = x;
				if (lastIndex && document != null
						&& (width0 = document.getTabStopCount(pos + i0)) != 0)
					ox = ViewUtil.alignedCharOffset(x, wise, width0, 0, 1,
							it, attr, c, held, tags, false);
				if (c != '\u3000' && c != '\u2003') {
					if (FontNameUtil.isAsianPunctuation(c)) {
						graphic.drawCharsInAsianFont(text, i0, 1, ox, y,
								(length - adjust), adjust, (short) 0, tags,
								scale);
					} else
						graphic.drawCharsInAsianFont(text, i0, 1, (ox + adjust),
								y, (length - adjust), adjust, (short) 0,
								tags, scale);
					pen = x + adjust;
				} else {
					graphic.drawFullwidthSpace(ox, y, 1, false, mask, length,
							scale);
					pen = x;
				}
				graphic.setCharDirection((byte) 0);
			} else {
				if (c == ' ') {
					if (!(cCounter || iCounter))
						spans = 0;
					else
						spans = document.getCharSpacing(pos + i0);
					spaceCount++;
					if (spaceCount == 1)
						spaceStart = pen;
					char prev = i0 == 0 ? '\0' : text[i0 - 1];
					float rx = pen
							- ((document != null && document.shouldAdjustPair(prev,
									sc, pos + i0, it.normalFont.familyName)) ? (space + spans) // choice: the Asian space-width test is useAsianSpace with the font's familyName, as ViewUtil's same passage (first commit)
									: (hunspace + spans))
							- width / 2.0f;
					if (document != null && it.normalFont.fontSpec.cjk)
						adjust = document.getExtraWidth(pos + i0,
								0f, null, null, null);
					else
						adjust = 0;
					x = rx + adjust;
					if (!lastIndex && text[i0 + 1] == ' ') {
						pen = x;
						continue;
					}
					graphic.drawSpace(x, y, spaceCount, false, mask,
							spaceStart - x, 0, (short) 0, scale);
					pen = x;
					spaceCount = 0;
				} else if (FontNameUtil.isSpaceSeparator(c)) {
					if (!(cCounter || iCounter))
						spans = 0;
					else
						spans = document.getCharSpacing(pos + i0);
					spaceCount++;
					if (spaceCount == 1)
						spaceStart = pen;
					x = pen - (hunspace + spans) - width / 2.0f;
					if (!lastIndex
							&& FontNameUtil.isSpaceSeparator(text[i0 + 1])) {
						pen = x;
						continue;
					}
					graphic.drawSpace(x, y, spaceCount, false, mask,
							spaceStart - x, 1, (short) 0, scale);
					pen = x;
					spaceCount = 0;
				} else if (c == '\t') {
					x = pen - hunspace;
					graphic.drawTab(pen, y, (pen - x), (short) 1, 0, scale);
					pen = x;
				} else if (c == '\n' || c == '\r') {
					graphic.drawReturn(pen, y, (short) 1, false, scale);
					pen -= 8;
					x = pen;
				} else if (c == '\u000b') {

					graphic.drawTextBreak(pen, y, (short) 1, false, scale);

					pen -= 8;
					x = pen;
				} else if (c == '\u0010') {
					// nothing is drawn for this character
					x = pen;
				} else if (c == '\f') {
					if (document != null)
						document.paintLeader(null, graphic, pen, y, pos + i0,
								(byte) 2, (short) 1, direction, scale);
					x = pen;
				} else if (c == '\u000e') {
					if (document != null)
						document.paintLeader(null, graphic, pen, y, pos + i0,
								(byte) 1, (short) 1, direction, scale);
					x = pen;
				} else if (c == '\u000f') {
					if (document != null) {
						document.paintLeader(null, graphic, x, y, pos + i0,
								(byte) 0, (short) 1, direction, scale);
						if (sc == '\n' || sc == '\r' || sc == '\f') {
							pen -= 190;
						}
					}
					x = pen;
				} else if (c == '\uffff') {
					x = pen;
				} else if (FontNameUtil.isUnicodeControl(c)) {
					graphic.drawUnicodeCtrlChar(c, pen, y, false, true, scale);
					x = pen;
				} else if (FontNameUtil.isArabicChar(c)) {
					int arabicFlags = document != null ? document
							.getTabStop(pos + i0) : 0;
					if (arabicFlags != 0) {
						int kashidaLen = (arabicFlags & 0xFF000000) >> 24;
						int kashidaPosition = (arabicFlags & 0x00FF0000) >> 16;
						if (kashidaPosition == 2) {
							char[] kashida = new char[] { '\u0640' };
							for (int ki = 0; ki < kashidaLen; ki++) {
								float kashWidth = it.measureReservedChar(
										kashida[0], attr, held, tags);
								pen -= kashWidth;
								graphic.drawCharsInArabFont(kashida, 0, 1, pen, y,
										kashWidth, (short) 0, tags, scale);
							}
						}
						wise = it.arabFont.measureCharByStyle(c, attr,
								held, tags);
						x = pen - wise - width / 2.0f;

						graphic.drawCharsInArabFont(text, i0, 1, x, y, wise,
								(short) 0, tags, scale);
						if (kashidaPosition == 1) {
							char[] kashida = new char[] { '\u0640' };
							for (int ki = 0; ki < kashidaLen; ki++) {
								wise = it.measureReservedChar(kashida[0], attr,
										held, tags);
								x -= wise;
								graphic.drawCharsInArabFont(kashida, 0, 1, x, y,
										wise, (short) 0, tags, scale);
							}
						}
					} else {
						if (!FontNameUtil.isArabicJoiner(c)) { // choice: the first-commit twin TextLayoutUtil:393 (Arabic char after the kashida case: !isArabicJoiner measures it with arabFont.measureCharByStyle)
							wise = it.arabFont.measureCharByStyle(c, attr,
									held, tags);
							pen = pen - wise - width / 2.0f;
						}
						graphic.drawCharsInArabFont(text, i0, 1, pen, y, wise,
								(short) 0, tags, scale);
						x = pen;
					}
					pen = x;
				} else if (FontNameUtil.isArabic(c)) {
					spans = cCounter ? document.getCharSpacing(pos + i0) : 0;
					if (document != null && attr.keepTogether) {
						kerning = document.getKerning(pos + i0, c, sc,
								attr, it.normalFont, lastIndex);
					}
					wise = it.measureReservedChar(c, attr, held, tags);
					length = wise + spans + kerning;
					float rx = pen - length - width / 2.0f
							- (document != null ? document.getExtraWidth(
									pos + i0, 0f, null, null, null) : 0f);
					float ox = (int) x - (int) (x - rx);
					if (lastIndex && document != null
							&& (width0 = document.getTabStopCount(pos + i0)) != 0)
						ox = ViewUtil.alignedCharOffset(ox, wise, width0, 1,
								1, it, attr, c, held, tags, false);
					graphic.drawCharsInArabFont(text, i0, 1, ox, (int) y,
							length, (short) 0, tags, scale);
					x = rx;
					pen = x;
				} else {
					spans = cCounter ? document.getCharSpacing(pos + i0) : 0;
					if (document != null && attr.keepTogether) {
						kerning = document.getKerning(pos + i0, c, sc,
								attr, it.normalFont, lastIndex);
					}
					if ((tags & 0x10) != 0) {
						wise = it.measureChar(c, attr, held);
					} else
						wise = it.measureCharWithFlags(c, attr, held, tags);
					length = wise + spans + kerning;
					float rx = pen - length - width / 2.0f
							- (document != null ? document.getExtraWidth(
									pos + i0, 0f, null, null, null) : 0f);
					float ox = (int) x - (int) (x - rx);
					if (lastIndex && document != null
							&& (width0 = document.getTabStopCount(pos + i0)) != 0)
						ox = ViewUtil.alignedCharOffset(ox, wise, width0, 1,
								1, it, attr, c, held, tags, false);
					graphic.drawCharsInNormalFont(text, i0, 1, ox, (int) y,
							length, spans, (short) 0, tags, scale);
					x = rx;
					pen = x;
				}
			}
		}
		if (spaceCount > 0) {
			graphic.drawSpace((int) pen, (int) y, spaceCount, false, mask,
					spaceStart - pen, 0, (short) 0, scale);
		}

		return pen;
	}

	static int resolveSectionOffset(Document2 document, long sec,
			long pos, int kind, LayoutView paragraph) {
		if (kind == 0)
			return 0;
		if (kind == 1) {
			long offset = ((ComposeElement) document.getSection(pos))
					.getStartOffset(document);
			return offset == 0 ? 0 : WpTextUtils.queryNoteRangeCount(document,
					offset, sec);
		}

		ParagraphView parent = ViewUtil.findContainerParent(paragraph);
		long offset = parent == null ? 0 : parent.getStartOffset(document);

		return WpTextUtils.queryNoteRangeCount(document, offset, sec);
	}

	/**
	 * 跳过域标记字符后与起始位置比较.
	 * 
	 * @param document
	 * @param view
	 * @return 超过起始位置返回1;等于返回0;否则返回2.
	 */
	public static int compareWithStart(Document2 document, LayoutView view) {
		long pos = view.getElemStart(document);
		long leng = view.getStartOffset(document);
		char c = 0x000B;
		while (pos <= leng
				&& ((c = document.getChar(pos)) == '\u000f'
						|| c == '\u000e' || c == '\f')) {
			pos++;
		}
		return pos > leng ? 1 : (pos == leng ? 0 : 2);
	}

	
	public static int getLineCount(STWord t) {
		return ViewUtil.getSectionCountOfType(t, ViewUtil.getRootViewType(t, 0));
	}

	public static int countChildViews(STWord t, int type) {
		WordServices ins = ContentTypeUtil.getManager();
		RootView root = ins.getIRoot(t.getDocument(), type);
		if (root != null && root.getType() == type) {
			DocumentView view = ((DocumentView) root);
			int total = 0;
			if ((total = view.getLayoutCount()) > 0) {
				return total;
			}

			LayoutView tmp = view.getChildView();
			while (tmp != null) {
				total++;
				if(((ParagraphView) tmp).isEmptyLine()){
					total++;
				}
				tmp = tmp.getNextView();
			}

			view.setLayoutCounter(total);
			return total;
		}
		return 1;

	}

	/**
	 * 返回offset的序号.
	 * 
	 * @param t
	 * @param offset
	 * @param start
	 * @return
	 */
	public static int getLineCountAt(STWord t, long offset, boolean start) {
		return ViewUtil.getChildIndexAt(t, offset, start, ViewUtil.getRootViewType(t, 0));
	}

	public static final int getLineCountAtIndex(STWord t, long offset,
			boolean start, int rootType) {
		ParagraphView view = (ParagraphView) ViewUtil.findTypedView(t, offset, start, rootType);
		return view != null ? view.getStartIndex() : 0;
	}

}
