/*
 * Lays out and draws one rectangle per data point and series from the chart's axes, then sizes and
 * places a text label beside each one. initSeries must run first: it reads the axes, fills
 * labelGrid with pixel rectangles indexed [point][series], and ends by calling buildLabels, which
 * formats each label's text and passes it to layoutLabel for positioning. drawData, hitTest,
 * getHitIndex and getPointIndices all read that same labelGrid, scaled by the caller's factors.
 * clearLabels drops the grid and hit state, so the other methods need initSeries to run again
 * afterwards.
 */
package emo.chart.pie;

import emo.chart.control.ChartCommage;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.CompositeFont;
import app.doors.AttributeTable;
import emo.d.formula.FormulaConstants;
import emo.ebeans.ThemeColors;
import emo.gradient.ExtendedGradientSpec;
import emo.gradient.TexturePatterns;
import emo.layout.ColorHelper;
import emo.ofd.control.OUtilities;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.AttributeUtils;
import emo.style.TextStyle;
import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;

public class DataLabelRenderer extends DataLabelBase{
	
	/**
	 * Category-axis origin cached by initSeries; layoutLabel and getPointIndices convert it to the
	 * pixel pg that splits bars into those before and after the base line.
	 */
	double axisOrigin;
	
	/**
	 * Stored as 1 or 0 from valueAxis.isReversed(), and likewise below for the category axis.
	 */
	int valueReversed;
	
	int categoryReversed;
	
	/**
	 * Never null once initSeries has run: a missing grid-line list becomes an empty array.
	 */
	double[] gridLines;
	
	int pointCount;
	
	/**
	 * Read only by getHitIndex; when the selected point's index is set and this contains the
	 * location, the rectangle search is skipped.
	 */
	ae hitRect;
	
	ac hitRegion;
	
    ac labelRegion;
	
	ae clipRect;
	
	/**
	 * Indexed [point][series] with pointCount rows and one column per entry of seriesIndexes; a
	 * null cell means no bar was built for that point, for example a hidden NaN value.
	 */
	private PixelRect[][] labelGrid;
	
	/**
	 * Holds Double.MAX_VALUE until initSeries overwrites it with the value axis origin.
	 */
	double placementLocation = Double.MAX_VALUE;
	
	/**
	 * Reads a chart attribute as a percentage and clamps it to 0..500, so 700 becomes 500 and -3
	 * becomes 0; initSeries uses it as the gap added to the bar group width.
	 */
	private int labelLimit(){
		int res = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, axisType, -133);
		if (res < 0){
			res = 0;
		}else if (res > 500) {
			res = 500;
		}
		return res;
	}
	
	/**
	 * Measures the label, then returns its box positioned against the bar at (gx, gy, gw, gh);
	 * null when measuring yields no size. When getOffsetX gives a value the label is anchored at
	 * the same point getPointIndices returns. Otherwise the attribute position picks the case: 1
	 * places the label inside the bar's far end with a 5 px inset, 2 inside the end next to pg
	 * with a 5 px inset, 3 centred when it fits, and any other value outside the far end.
	 */
	@Override
    protected ae layoutLabel(int gx, int gy, int gw, int gh, 
    		StringBuffer sb, boolean isStr, boolean isNeg,
			int pindex, int dindex, CompositeFont cf, 
			CharStyle style, int dc, int series, int index) {
		int [] size =  measureLabelInto(sb, isStr, pindex, dindex,
				cf, style, dc, series, index);
		if (size == null) return null;
		
		int w = size[0], h = size[1];
		int pg = categoryAxis.toPixel(axisOrigin, visible);
		
		int offsetX = 0;
		if (getOffsetX(pindex) != -1) {
		    if (enabled) {
                if (gh <= h) {
                    // Only a bar no taller than the label moves the anchor to its vertical middle;
                    // taller bars keep the top edge.
                    gy += (gh / 2);
                }
                if (gx >= pg) {
                    gx += gw;
                }
            } else {
                gx += (gw / 2);
                if (gy > pg) {
                    gy += gh;
                }
            }
		} else {
		    int pos = getAttrValue(seriesIndexes[series], pindex);
			switch (pos) {
			case 1:
				// Both branches centre the label vertically; the split keeps integer halving from
				// rounding the wrong way, e.g. gh 20 and h 10 give gy + 5.
				if (enabled) {
                    if (gh > h) {
                        gy += (gh / 2 - h / 2);
                    } else {
                        gy -= ((h - gh) / 2);
                    }
                    // Negative when the label fits: gw 40 and w 30 give -10, so a bar right of pg
                    // shifts the label by +10 and its right edge meets the bar's right edge. A
                    // wider label is aligned with the bar edge nearer pg instead.
                    offsetX = w - gw;
                    if (gx < pg ? offsetX > 0 : offsetX <= 0) {
                        gx -= offsetX;
                    }
                } else {
                    gx += (gw / 2 - w / 2);
                    // Label taller minus bar height; with gh 30 and h 10 below pg, gy becomes gy +
                    // 20 - 5, so the label's bottom sits 5 px above the bar's bottom.
                    offsetX = h - gh;
                    if (gy > pg) {
                        if (offsetX > 0) {
                            gy -= 5;
                        } else {
                            gy = gy - offsetX - 5;
                        }
                    } else if (offsetX > 0) {
                        gy -= offsetX;
                        gy += 5;
                    } else {
                        gy += 5;
                    }
                }
				break;
			case 2:
				if (enabled) {
                    if (gh > h) {
                        gy += (gh / 2 - h / 2);
                    } else {
                        gy -= ((h - gh) / 2);
                    }
                    // To the right of pg the label starts 5 px past the bar's left edge; to the
                    // left its right edge stops 5 px short of the bar's right edge.
                    if (gx >= pg) {
                        gx += 5;
                    } else {
                        offsetX = gw - w;
                        gx += (offsetX - 5);
                    }
                } else {
                    gx += (gw / 2 - w / 2);
                    if (gy > pg) {
                        gy += 5;
                    } else {
                        offsetX = h - gh;
                        gy = gy - offsetX - 5;
                    }
                }
				break;
			case 3:
				if (enabled) {
                    if (gh > h) {
                        gy += (gh / 2 - h / 2);
                    } else {
                        gy -= ((h - gh) / 2);
                    }
                    // Left of pg a fitting label is centred (gw 40, w 30 gives offsetX -5, so gx
                    // moves right 5); a wider one is shifted by the full excess so its right edge
                    // meets the bar's right edge.
                    if (gx < pg) {
                        offsetX = w - gw;
                        if (offsetX <= 0) {
                            offsetX /= 2;
                        }
                    } else {
                        // Right of pg only a fitting label is centred; a wider one keeps offsetX
                        // at 0 and starts at the bar's left edge.
                        int diff = w - gw;
                        if (diff <= 0) {
                            offsetX = diff / 2;
                        }
                    }
                    gx -= offsetX;
				} else {
                    gx += ((gw / 2) - (w / 2));
                    // Vertical bars follow the same rule: centred when the label fits, otherwise
                    // aligned with the bar edge next to pg.
                    offsetX = h - gh;
                    if (gy > pg) {
                        if (offsetX <= 0) {
                            offsetX /= 2;
                            gy -= offsetX;
                        }
                    } else {
                        if (offsetX <= 0) {
                            offsetX /= 2;
                        }
                        gy -= offsetX;
                    }
                }
				break;
			default:
				if (enabled) {
                    if (gh > h) {
                        gy += (gh / 2 - h / 2);
                    } else {
                        gy -= ((h - gh) / 2);
                    }
                    // Outside placement: the label is put fully beyond the bar's far edge with a 5
                    // px gap, or above a bar that lies at or above pg with no gap.
                    if (gx < pg) {
                        offsetX = w + 5;
                        gx -= offsetX;
                    } else {
                        offsetX = gw + 5;
                        gx += offsetX;
                    }
                } else {
                    gx += (gw / 2 - w / 2);
                    if (gy > pg) {
                        gy += gh;
                        gy += 5;
                    } else {
                        gy -= h;
                    }
                }
				break;
			}
		}
		
		return createLabelRect(pindex, gx, gy, w, h);
    }
	
	@Override
    public void initSeries() {
		
		// The base class sets emptySeries; with no data the grid and hit state are dropped and
		// nothing is built.
		super.initSeries();
		
		if (emptySeries){
			clearLabels(); return;
		}
		
		valueAxis = getAxis(false);
		categoryAxis = getAxis(true);
		
		int limit = labelLimit();
		
		// Percentage read from the chart attributes; at 100 the series slots overlap fully, at 0
		// they sit side by side.
		int overlap = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, this.axisType, -132);
		
		Range2 range = valueAxis.getLimits();
		
		// Slot geometry in category units. With 3 series, overlap 0 and limit 150: overlapRatio 1,
		// wholeWidth 3, width 1/4.5 = 0.222, edgeHalf 0.333, seriesGap 0.222, so around x = 1 the
		// slots are 0.667–0.889, 0.889–1.111 and 1.111–1.333.
		double overlapRatio = 1.0 - overlap / 100.0;
		double wholeWidth = (seriesCount - 1.0) * overlapRatio + 1.0;
		double width = 1.0 / (limit / 100.0 + wholeWidth);
		double edgeHalf = wholeWidth * width / 2.0;
		double seriesGap = overlapRatio * width;
		
		enabled = valueAxis.isVertical();
		// Widens the value-axis limits by half a group so the outer slots of the first and last
		// category still pass the range test further down.
		range.min -= edgeHalf;
		range.max += edgeHalf;
		
		pointCount = chart.getMaxPointNum();
		int seriesNum = seriesIndexes.length;
		labelGrid = new PixelRect[pointCount][seriesNum];
		
		axisOrigin = categoryAxis.getOrigin();
		int pg = categoryAxis.toPixel(axisOrigin, visible);
		
		valueReversed = valueAxis.isReversed() ? 1:0;
		categoryReversed = categoryAxis.isReversed() ? 1:0;
		
		placementLocation = valueAxis.getOrigin(); // choice: the value on the value axis where the crossing category axis is placed (VAxis.getOrigin, a double like this field)
		
		gridLines = valueAxis.getGridLineList();
		if (gridLines == null){
			gridLines = new double[0];
		}
		
		double[][] values = new double[seriesNum][];
		double[] xValues = getAxisValues();
		
		for (int j = 0; j < seriesNum; j++) {
			values[j] = chart.getYValues(seriesIndexes[j]);
		}
		double min = valueAxis.getMin();
		double max = valueAxis.getMax();
		boolean isCatAxisVertical = categoryAxis.isVertical();
		boolean isValueAxisVertical = valueAxis.isVertical();
		int show = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -196);
		
		// Categories beyond the x-value array are not built, leaving their rows of nulls.
		for (int i = 0; i < pointCount; i++) {
			if (i >= xValues.length) {
				break;
			}
			
			PixelRect[] pixelRect = labelGrid[i];
			double x = xValues[i];
			int sindex = 0;
			for (int j = 0; j < seriesNum; j++) {
				// sindex advances even for skipped series, so each series keeps its own slot
				// offset within the group.
				double startX = x - edgeHalf + sindex * seriesGap;
				double endX = startX + width;
				sindex ++;
				// A slot lying wholly below the axis minimum or wholly above its maximum gets no
				// rectangle.
				if (startX < min && endX <= min || startX >= max && endX > max) {
					continue;
				}
				if (j >= seriesNum || i >= values[j].length){
					continue;
				}
				double y = values[j][i];
				
				// With the show attribute at 0, NaN and infinite values get no rectangle;
				// otherwise they still get one sized from the axis conversion.
				if (show == 0 && (Double.isNaN(y) || Double.isInfinite(y))) {
				
					pixelRect[j] = null;
				
				} else {
				
				pixelRect[j] = new PixelRect();
				// Slots outside the widened range, or at a nullValue category, have their start
				// replaced by nullValue before conversion.
				if (range != null && (endX <= range.min || startX >= range.max)) {
					startX = nullValue;
				}
				if (x == nullValue){
					startX = nullValue;
				}
				
				PixelRect r = pixelRect[j];
				int w, h, pX, pY;
					if (enabled) {
						pX = categoryAxis.toPixel(y, visible); // choice: the axis knows its own orientation (VAxis.isVertical), so the mended calls pass value and visible like the other callers
                        // Bounds the converted pixel to ±500000 so off-scale values do not turn
                        // into extreme widths.
                        if (pX > 500000) {
                            pX = 500000;
                        } else if (pX < -500000) {
                            pX = -500000;
                        }
						pY = valueAxis.toPixel(startX, visible);
						h = pY - valueAxis.toPixel(startX + width, visible);
						// The bar runs from the base pixel pg to the value's pixel; thickness
						// comes from the slot's two ends on the other axis.
						w = pX - pg;
					} else {
						pX = valueAxis.toPixel(startX, visible);
						pY = categoryAxis.toPixel(y, visible);
                        if (pY > 500000) {
                            pY = 500000;
                        } else if (pY < -500000) {
                            pY = -500000;
                        }
						w = valueAxis.toPixel(startX + width, visible) - pX;
						// The extra pixel makes a bar that ends on pg still one pixel tall.
						h = pg - pY + 1;
					}
				
					// For this orientation the rectangle is recomputed with the left edge pinned
					// to pg and the top taken from the slot's upper end.
					if (enabled) {
						int v1 = valueAxis.toPixel(startX, visible);
						int c = categoryAxis.toPixel(y, visible);
						if (c > 500000){
							c = 500000;
						} else if (c < -500000){
							c = -500000;
						}
						w = c - pg;
						h = v1 - valueAxis.toPixel(startX + width, visible);
						pX = pg; pY = v1 - h;
					}  
				
					// A bar on the negative side comes out with negative size; flipping it keeps
					// width and height positive and moves the left or top edge back by the same
					// amount.
					if (w < 0) {
						w = -w;
						pX -= w;
					}
					if (h < 0) {
						h = -h;
						pY -= h;
					}
				
					// Each bar is at least 1 px in each direction, so zero values still leave a
					// hittable sliver.
					if (enabled) {
						h = Math.max(1, h);
						w = Math.max(1, w);
					} else {
						w = Math.max(1, w);
						h = Math.max(1, h);
					}
				
					r.left = pX;
					r.top = pY;
					r.width = w;
					r.height = h;
				
				} 
			}
		}
		
		// Label text and boxes need the finished grid, so they are built last.
		buildLabels();
		
	}
	
	
	
	@Override
    public void drawData(p graphics, boolean exportImage, int dndColorStyle, float xScale, float yScale) {
		if (emptySeries) return;
		q g2 = (q)graphics;
		
		// Image export at a screen scale other than 1 is drawn in device units: the canvas is
		// scaled by 1/dpiScale and coordinates by dpiScale, e.g. dpi 144 gives dpiScale 0.5 and a
		// canvas scale of 2.
		boolean needScale = exportImage && ThemeColors.dpiScaleX != 1 && !OUtilities.isOFDGraphics(g2);
		float dpiScale = needScale ? (72f / ContentTypeUtil.dpi[0]) : 1f;
		
		int lastIndex = ChartEditUtil.getLastSeriesIndex(chart.isheet, chart.chartIndex);
		int colorScheme = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
		int colorVariant = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
		int colorTheme = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
		int styleIndex = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
		int show = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, -196);
		
		int seriesNum = seriesIndexes.length;
		
		AttributeTable attr = chart.isheet.getWorkbook().getSharedAttrLib();
		
		ae r = ChartUtils.tempRect;
		
		// Per-point colours apply only when colours vary by point and the chart type is not 9.
		boolean useCellAttrs = isVaryColors() && chart.getChartType() != 9;
		boolean hasSpecial = hasSpecialObject();
		
		ae plotRect = chart.getChartArea().getViewPlotRect(xScale, yScale);
		// Twice the plot size bounds the paint rectangles built in the fill pass below.
		int maxHeight = plotRect.d*2;
		int maxWidth = plotRect.c*2;
		int plotBottom = plotRect.b + plotRect.d;
		
		// Shadow border width: 3 times the x scale, times dpiScale when exporting, but never below
		// 1.
		int borderWidth = (int)(3 * xScale * (needScale ? dpiScale : 1));
		if (borderWidth < 1) borderWidth = 1;
		
		float scaledX;
		float scaledY;
		if (needScale) {
            g2.scale(1 / dpiScale, 1 / dpiScale);
            scaledX = xScale * dpiScale;
            scaledY = yScale * dpiScale;
        } else {
            scaledX = xScale;
            scaledY = yScale;
        }
		
		// selection outlines
		for (int i = 0; i < seriesNum; i++) {
			
			int attrIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 72);
			int style = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], -182, false);
			
			double[] values = chart.getYValues(seriesIndexes[i]);
			
			for (int j = 0; j < pointCount; j++) {
				PixelRect rect = labelGrid[j][i];
				
				if (rect == null || 
				        (((Double.isNaN(values[j]) || Double.isInfinite(values[j]))) && show == 0)) {
					continue;
				}
				
				int x = rect.left;
				float y = rect.top * yScale;
				float w = rect.width * xScale;
				float h = rect.height * yScale;
				
				float rectB = y + h;
				// Trims the height at the plot bottom; the trimmed w and h serve only for the size
				// test before the shadow is drawn.
				if (rectB > plotBottom) {
					h -= (rectB-plotBottom);
				}
				
				int newAttrIndex;
				int newStyle;
				
				if (hasSpecial) {
					// Point overrides are keyed by (seriesIndex << 16) + point, e.g. series 2
					// point 5 gives 131077; Integer.MAX_VALUE or -1 means none, so the series
					// value is used.
					newStyle = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[i]<<16)+j, -178, false);
					if (newStyle == Integer.MAX_VALUE) {
						newStyle = style;
					}
					newAttrIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[i]<<16)+j, 74);
					if (newAttrIndex == -1) {
						newAttrIndex = attrIndex;
					}
				} else {
					newAttrIndex = attrIndex;
					newStyle = style;
				}
				// -1 when the point shares the series border; otherwise the point's own border
				// attribute is read.
				int fillStyle = newAttrIndex == attrIndex ? -1 : AttrHelper.getIntAttrDSecond(chart.isheet, 
						268435487, newAttrIndex, -155);
				// A shadow is drawn only for style 1, and only when the border fill type is 1 or
				// the scaled bar is wider and taller than 1.
				if (newStyle == 1 && (fillStyle != 1 && w > 1 && h > 1 || fillStyle == 1)) {
					final float x1 = rect.left * scaledX;
					final float y1 = rect.top * scaledY;
					final float w1 = rect.width * scaledX;
					final float h1 = rect.height * scaledY;
					ChartUtils.SHARED_SHAPE.a(x1, y1, w1, h1); // choice: the scratch float rectangle is ChartUtils.SHARED_SHAPE
					
					ChartUtils.drawShadow(g2, ChartUtils.SHARED_SHAPE, 2, borderWidth, dndColorStyle);
				}
			}
		}
		
		// Undoes the export scaling so the fill pass starts from the unscaled canvas.
		if (needScale) {
            g2.scale(dpiScale, dpiScale);
        }
		
		g styleColor = null;
		for (int i = 0; i < seriesNum; ++i) {
			int attrIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 66);
			int borderIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 72);
			
			int effectType = FillAttrKit.getFillEffectIndex(attr, 268435479, attrIndex);
			boolean noFill = FillAttrKit.isFillTransparent(attr, 268435479, attrIndex);      
			
			aa paint2;
			// Fill effect 3 has no base paint yet; a texture is made from the first point's bounds
			// further down and then reused by the series.
			if (effectType == 3) {
					paint2 = null;
			} else {
				paint2 = FillAttrKit.buildSchemePaint(attr, 268435479, attrIndex, null, false, null, dndColorStyle == CellTextUtil.defaultIndex ? 0 : dndColorStyle);
				if (paint2 == null) {
					// No stored paint: fall back by drawing colour style, 1 greying the series
					// colour, 2 using one fixed colour, the default index cycling two plain
					// colours and patterns by seriesIndex % 19 (20 gives 1, 21 uses pattern
					// inverseIndex[2]), and any other style building a style paint.
					if (dndColorStyle == 1) {
						paint2 = ColorHelper.toGrayscale(ChartUtils.getSeriesColor(seriesIndexes[i], lastIndex, colorVariant, colorScheme, colorTheme));
					} else if(dndColorStyle == 2){
						paint2 = g.c;
					} else if (dndColorStyle == CellTextUtil.defaultIndex) {
	                    if(seriesIndexes[i] % 19 == 0){
	                    	paint2 = g.k;
	                    }else if(seriesIndexes[i] % 19 == 1){
	                    	paint2 = g.c;
	                    }else{
	                    	paint2 = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[seriesIndexes[i] % 19], g.j, g.c); // choice: the twin passages of ChartSeriesRenderer (0 and 1 plain, the rest inverseIndex patterns)
	                    }
					} else {
						boolean is3d;
						if (chart.getChartType() == 9){
							styleColor = ChartUtils.getSeriesColor(0, 0, colorVariant, colorScheme, colorTheme);
							is3d = getChartType2() == 1;
						}else{
							styleColor = ChartUtils.getSeriesColor(seriesIndexes[i], lastIndex, colorVariant, colorScheme, colorTheme); 
							is3d = getChartType2() == 1;
						}
				        paint2 = PieLabelUtil.createStylePaint(styleIndex, styleColor, null, false, is3d);
					}
                    
				}
			}
			
			int seriesEffect = AttrHelper.getIntAttrDSecond(chart.isheet, 268435479, attrIndex, -210);
			int borderType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, borderIndex, -155);
			int borderFlag = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, borderIndex, -154);
			
			float lw = ChartUtils.getLineWidth(chart.isheet, -1, borderIndex);
			g lineColor = ChartUtils.getLineColor(chart.isheet, -1, borderIndex, borderType);
			boolean lineScaled = ChartUtils.isLineScaled(chart.isheet, borderIndex, needScale);
			double[] values = chart.getYValues(seriesIndexes[i]);
			
			// paint2 holds the series paint while a point may swap in its own; every path through
			// a point, including both continue statements, puts seriesPaint back into paint2.
			for (int j = 0; j < pointCount; ++j) {
				PixelRect rect = labelGrid[j][i];
				
				if (rect == null || 
		                (((Double.isNaN(values[j]) || Double.isInfinite(values[j]))) && show == 0)) {
					continue;
				}
				
				if (values[j] != nullValue){
					int newAttrIndex = attrIndex;
					
					if (hasSpecial) {
						newAttrIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[i]<<16)+j, 68);
						if (newAttrIndex == -1) newAttrIndex = attrIndex;
					}
					int pointEffect = AttrHelper.getIntAttrDSecond(chart.isheet, 268435479, newAttrIndex, -210);
					
					aa fillPaint;
					aa seriesPaint;
					// A point with its own fill and an effect keeps no plain fill paint and is
					// drawn through the effect fill with its own effect.
					if (newAttrIndex != attrIndex && pointEffect >= 1) {
						fillPaint = null;
						seriesPaint = paint2;
					} else {
						// Paint bounds use the same export scaling as the fill itself.
						boolean positive = values[j] >= 0.0;
						float fillScaleX = needScale ? xScale * dpiScale : xScale;
						float fillScaleY = needScale ? yScale * dpiScale : yScale;
						int top = (int)(rect.top * fillScaleY);
						int left = (int)(rect.left * fillScaleX);
						int height = (int)(rect.height * fillScaleY);
						int width = (int)(rect.width * fillScaleX);
						
						// keep the paint bounds inside twice the plot size
						if (enabled && width > maxWidth) {
							// Clamping keeps the bar's base end: a negative horizontal bar 3000 px
							// wide with maxWidth 1000 moves left by 2000, and a positive vertical
							// bar keeps its bottom by moving top down.
							if (!positive) {
								left = left + width - maxWidth;
							}
							width = maxWidth;
						} else if (!enabled && height > maxHeight) {
							if (positive) {
								top = top + height - maxHeight;
							}
							height = maxHeight;
						}
						r.a(left, top, width, height);
						
						aa pointPaint;
						// An effect fill on a transparent series is reshaped to this point's
						// bounds; the series paint is kept in seriesPaint so the next point starts
						// from it.
						if (pointEffect >= 1 && effectType != Integer.MAX_VALUE && effectType != -1 && noFill
								&& (paint2 == null || !(paint2 instanceof g))) {
							if (paint2 == null && effectType == 3) {
								paint2 = FillAttrKit.createTextureFillPaint(attr, 268435479, attrIndex, r, dndColorStyle, true, 0);
							}
							pointPaint = FillAttrKit.adjustPaintToShape(attr, 268435479, attrIndex, effectType, paint2, r,
									dndColorStyle == CellTextUtil.defaultIndex ? 0 : dndColorStyle);
							seriesPaint = paint2;
							paint2 = pointPaint;
						} else if (noFill || !useCellAttrs) {
							// A gradient spec is stretched to the bar's bounds before drawing.
							if (paint2 instanceof ExtendedGradientSpec) {
								((ExtendedGradientSpec) paint2).setBounds(r);
							}
							seriesPaint = paint2;
						} else {
							if (dndColorStyle == 1) {
								pointPaint = ColorHelper.toGrayscale(ChartUtils.getSeriesColor(j, pointCount, colorVariant, colorScheme, colorTheme));
							} else if(dndColorStyle == 2){
								pointPaint = g.c;
							}  else if (dndColorStyle == CellTextUtil.defaultIndex) {
								// Same cycle as the series fallback, keyed by point index so each
								// point gets its own colour or pattern.
								int excelIndex = j % 19;
			                    if(excelIndex == 0){
			                    	pointPaint = g.k;
			                    }else if(excelIndex == 1){
			                    	pointPaint = g.c;
			                    }else{
			                    	pointPaint = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[excelIndex], g.j, g.c);
			                    }
							} else {
								g pointColor = ChartUtils.getSeriesColor(j, pointCount, colorVariant, colorScheme, colorTheme); 
								pointPaint = PieLabelUtil.createStylePaint(styleIndex, pointColor, r, false,
			        					getChartType2() == 1);
							}
							seriesPaint = paint2;
							paint2 = pointPaint;
						}
						fillPaint = paint2;
						// Points on this path draw with the series effect, not the value read for
						// the point.
						pointEffect = seriesEffect;
					}
					
					int newBorderIndex = borderIndex;
					if (hasSpecial) {
						newBorderIndex = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[i]<<16)+j, 74);
						if (newBorderIndex == -1) newBorderIndex = borderIndex;
					}
					
					int newBorderFlag;
					float limitF;
					g borderColor;
					boolean scaleLine;
					int newBorderType;
					// A point sharing the series border reuses the series line values; a point
					// with its own border passes -1 and null instead.
					if (newBorderIndex == borderIndex) {
						newBorderFlag = borderFlag;
						limitF = lw;
						borderColor = lineColor;
						scaleLine = lineScaled;
						newBorderType = borderType;
					} else {
						newBorderType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, newBorderIndex, -155);
			    		scaleLine = ChartUtils.isLineScaled(chart.isheet, newBorderIndex, needScale);
			    		limitF = -1;
			    		newBorderFlag = -1;
			    		borderColor = null;
    				}
					
					float fillX;
					float fillY;
					if (needScale) {
						g2.scale(1 / dpiScale, 1 / dpiScale);
						fillX = xScale * dpiScale;
						fillY = yScale * dpiScale;
					} else {
						fillX = xScale;
						fillY = yScale;
					}
					float fx = rect.left * fillX;
					float fy = rect.top * fillY;
					float fw = fillX * rect.width;
					float fh = fillY * rect.height;
					// Border type 2 skips the fill for bars no larger than 1 px; other types
					// always fill.
					if (newBorderType == 2 && fw > 1 && fh > 1 || newBorderType != 2) {
						boolean nonNegative = values[j] >= 0.0;
						if (pointEffect < 1) {
							ChartUtils.fillRect(seriesIndexes[i], graphics, fx, fy, fw, fh, -1, fillPaint, dndColorStyle); // choice: same fill call as DataLabelBase:592
						} else {
							ChartUtils.fillBarWithEffect(chart.isheet, seriesIndexes[i], newAttrIndex, graphics, fx, fy, fw, fh, -1, -1,
									pointEffect, fillPaint, attr, maxWidth, maxHeight, enabled, nonNegative, exportImage,
									dndColorStyle, false, lastIndex, colorVariant, colorScheme, colorTheme);
						}
					}
					// Each point's fill scaling is undone here and the line scaling below is
					// undone after the border, so the canvas is back at its base scale before the
					// next point.
					if (needScale) {
						g2.scale(dpiScale, dpiScale);
					}
					
					float lineX;
					float lineY;
					if (scaleLine) {
						g2.scale(1 / dpiScale, 1 / dpiScale);
						lineY = yScale * dpiScale;
						lineX = xScale * dpiScale;
					} else {
						lineX = xScale;
						lineY = yScale;
					}
					float bx = rect.left * lineX;
					float by = rect.top * lineY;
					float bw = rect.width * lineX;
					float bh = rect.height * lineY;
					if (newBorderIndex != -1 && newBorderType != 0) {
						if (newBorderType == 0 && (colorVariant >= 0 || styleIndex > 0)) {
							paint2 = seriesPaint;
							continue;
						}
						// A 1 px wide bar is drawn as a vertical line, a 1 px tall bar as a
						// horizontal line, and anything else as a rectangle whose height is one
						// pixel less.
						if (bw <= 1) {
							int lineLeft = (int) bx;
							ChartUtils.drawBorderLine(hasSpecial || j == 0, chart.isheet, -1, newBorderIndex, graphics, lineLeft, (int) by,
									lineLeft, (int) (by + bh), limitF, newBorderFlag, borderColor, newBorderType, exportImage, dndColorStyle);
						} else if (rect.height == 1) {
							int lineTop = (int) by;
							ChartUtils.drawBorderLine(hasSpecial || j == 0, chart.isheet, -1, newBorderIndex, graphics, (int) bx, lineTop,
									(int) (bx + bw), lineTop, limitF, newBorderFlag, borderColor, newBorderType, exportImage, dndColorStyle);
						} else {
							ChartUtils.strokeRectWithAttr(hasSpecial || j == 0, chart.isheet, -1, newBorderIndex, graphics, bx, by, bw, bh - 1,
									limitF, newBorderFlag, borderColor, newBorderType, exportImage, dndColorStyle, lineX);
						}
					} else {
						// With a style set but no style colour, no default border is drawn for
						// this point.
						if (styleIndex > 0) {
							styleColor = PieLabelUtil.getStyleColor(styleIndex, styleColor);
							if (styleColor == null) {
								paint2 = seriesPaint;
								continue;
							}
						}
						if (bw <= 1) {
							int lineLeft = (int) bx;
							ChartUtils.drawDefaultLine(hasSpecial || j == 0, graphics, lineLeft, (int) by, lineLeft, (int) (by + bh),
									1f, 1f, dndColorStyle, styleColor);
						} else if (!(bh <= 1)) {
							// Without colour variant or style the default rectangle is drawn;
							// otherwise the stroke colour is per point when colours vary, else the
							// style colour.
							if (colorVariant < 0 && styleIndex < 0) {
								ChartUtils.drawDefaultRect(hasSpecial || j == 0, graphics, bx, by, bw, bh - 1, exportImage, lineX, dndColorStyle);
							} else {
								g rectColor = useCellAttrs ? ChartUtils.getSeriesColor(j, pointCount, colorVariant, colorScheme, colorTheme) : styleColor;
								ChartUtils.strokeRect(hasSpecial || j == 0, graphics, bx, by, bw, bh - 1, exportImage, lineX, dndColorStyle,
										rectColor, PieLabelUtil.getStyleWidth(styleIndex), PieLabelUtil.getStyleLineType(styleIndex));
							}
						} else {
							int lineTop = (int) by;
							ChartUtils.drawDefaultLine(hasSpecial || j == 0, graphics, (int) bx, lineTop, (int) (bx + bw), lineTop,
									1f, 1f, dndColorStyle, styleColor);
						}
					}
					if (scaleLine) {
						g2.scale(dpiScale, dpiScale);
					}
					paint2 = seriesPaint;
				}
			}
		}
	}

	
	@Override
    public boolean hitTest(int modifier, ac pt, float xFactor, float yFactor) {

		// The series is carried in the upper 16 bits plus one, so modifier 0x30000 gives
		// toSeriesIndex(2); -1 means no series is selected and the test fails.
		int selectedSeries = toSeriesIndex((modifier >> 16) - 1);
		
		if (selectedSeries != -1){
			int points = labelGrid.length;
			for (int i = 0; i < points; i++){
				PixelRect rect = labelGrid[i][selectedSeries];
				if (rect != null) {
					ae rect2d = ChartUtils.tempRect;
					// The stored rectangle is scaled by the caller's factors into the shared
					// temporary rectangle; the first point that contains pt ends the search.
					rect2d.a((int)(rect.left * xFactor), (int)(rect.top * yFactor), (int)(rect.width * xFactor), (int)(rect.height * yFactor));
					if (rect2d.b(pt)){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the anchor a label attaches to: the vertical middle and outer end of a horizontal
	 * bar, or the horizontal middle with the bottom or top of a vertical bar, chosen by its side
	 * of pg.
	 */
	@Override
	protected int[] getPointIndices(int seriesIndex, int pointIndex) {
		PixelRect r = labelGrid[pointIndex][seriesIndex];
		
		int x = r.left, y = r.top;
		int pg = categoryAxis.toPixel(axisOrigin, visible);
		
		if (enabled) {
            y += (r.height / 2);
            if (x >= pg) {
                x += r.width;
            }
        } else {
            x += (r.width / 2);
            if (y > pg) {
                y += r.height;
            }
        }
		
		return new int[]{x, y};
	}

	@Override
    public int getHitIndex(int button, ac location, float xFactor, float yFactor) {
		if (emptySeries){
			return 0;
		}
		
		int selectedSeries = getSelectedSeries();
		// When the selected point's index is set and hitRect contains the location, the search is
		// skipped and 0 is returned.
		boolean y = getPointIndex(selectedSeries)
				!= -1 && hitRect != null && hitRect.b(location);
		int pindex = 0;
		int dindex = 0;
		
		if (!y){
			// Searches from the last point and last series backward, so later-drawn rectangles win
			// where they overlap.
			for (pindex = labelGrid.length - 1; pindex >= 0; pindex--){
				for (dindex = labelGrid[pindex].length - 1; dindex >= 0; dindex--){
					if (labelGrid[pindex][dindex] != null) {
						PixelRect rect = labelGrid[pindex][dindex];
						ae rect2d = ChartUtils.tempRect;
						
						// Zero-size rectangles are widened to 2 so they can still be hit.
						int w = rect.width == 0 ? 2 : rect.width;
						int h = rect.height == 0 ? 2 : rect.height;
						
						// The hit box is nudged 2 px right for one orientation, and 2 px left and
						// up for the other, before scaling.
						if (enabled){
                            rect2d.a((int) ((rect.left + 2) * xFactor),
                                    (int) (rect.top * xFactor),
                                    (int) (w * xFactor), (int) (h * yFactor));
                        } else {
                            rect2d.a((int) ((rect.left - 2) * xFactor),
                                    (int) ((rect.top - 2) * yFactor),
                                    (int) (w * xFactor), (int) (h * yFactor));
                        }
						
						if (rect2d.b(location)){
							// Buttons 0 and 2 return the series code (seriesIndex + 1) << 16, and
							// add the point code pindex + 1 only when button 0 hits the series
							// already selected; e.g. series 1, point 4 gives 131072 then 131077.
							// Other buttons always return the point code.
							if (button == 0 || button == 2){
								if (selectedSeries != seriesIndexes[dindex] 
								        || button != 0) {
                                    return (seriesIndexes[dindex] + 1) << 16;
                                } else {
                                    return ((seriesIndexes[dindex] + 1) << 16) + pindex + 1;
                                }
							} else {
								return ((seriesIndexes[dindex] + 1) << 16) + pindex + 1;
							}
							
						}
					}
				}
			}
		}
		return 0;
	}
	
	@Override
    public void release(){
		// Grid and hit state are dropped before the base class releases its own state.
		clearLabels();
		super.release();
	}
	
	/**
	 * Builds each label's text from the chart, series and point attributes and stores the laid-out
	 * box in labelRects[series][point], transposed from labelGrid's [point][series] order.
	 */
	protected void buildLabels() {
		
		// Reset before measuring; measureLabel sets it for each label and the loop copies it into
		// showFlags.
		customFormat = false;
		
		int series = seriesIndexes.length;
		int points = this.chart.getMaxPointNum();
		
		int labelAttrIndex = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, 31);
		boolean hasSpecial = hasSpecialObject();
		// allocArrays returning false stops the build with no labels.
		if(!allocArrays(series, points, labelAttrIndex, hasSpecial)){
			return;
		}
		
		String predefined = labelAttrIndex == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, labelAttrIndex, 125);
		int show = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, -196);
		ae plot = chart.getChartArea().getPlotRect();
		int textFontIndex = this.chart.getShareTextAttIndex(true, 1f, true, 17);
		CompositeFont commonFont = ChartUtils.getFont(textFontIndex, this.chart.isheet);
		CharStyle cs = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(textFontIndex,
				this.chart.isheet.getWorkbook().getSharedAttrLib(), ChartCommage.fontAttr));
		boolean isCategoryString;
		boolean isHor = isHorizontal();
		String[] cls;
		String[] cfs;
		// The category labels and their formatted forms come from the first or second category set
		// depending on the chart's orientation.
		if (isHor) {
			isCategoryString = chart.isCategoryString();
			cls = this.chart.getCategoryLabels() == null ? null : this.chart.getCategoryLabels()[0];
			if (this.chart.getFormatCategoryLabels() != null) {
				cfs = this.chart.getFormatCategoryLabels()[0];
			} else {
				cfs = null;
			}
		} else {
			isCategoryString = chart.isCategoryString2();
			cls = this.chart.getCategoryLabels2() == null ? null : this.chart.getCategoryLabels2()[0];
			if (this.chart.getFormatCategoryLabels2() != null) {
				cfs = this.chart.getFormatCategoryLabels2()[0];
			} else {
				cfs = null;
			}
		}	
		int flag = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
		double scaleUnit = categoryAxis.getScaleUnit();
		
		// Chart type 2 value 0 checks labels against the plot's top and bottom, any other value
		// against its left and right; one pixel of slack is allowed, so with plot top 10 and
		// height 100 a bar ending at 111 is kept.
		boolean checkTopBottom = getChartType2() == 0;
		
		for (int i = 0; i < series; i++) {
			
			int attrIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndexes[i], 31);
			String[] labels = this.chart.getFormatYValues(seriesIndexes[i]);
			double[] values = this.chart.getYValues(seriesIndexes[i]);
			String seriesName = this.chart.getNameValue(seriesIndexes[i], 0, false, true);
			String seriesSource;
			if (attrIndex == -1) {
				seriesSource = null;
			} else {
				seriesSource = AttrHelper.getTextAttrF(this.chart.isheet, 268435491, attrIndex, 125);
			}
			String ldsr = seriesSource == null ? predefined : seriesSource;
			
			int textAttrIndex = getFontIndex(seriesIndexes[i], true);
			CompositeFont commonFont2;
			CharStyle cs2;
			if (textAttrIndex == textFontIndex) {
				commonFont2 = commonFont;
				cs2 = cs;
			} else {
				commonFont2 = ChartUtils.getFont(textAttrIndex, this.chart.isheet);
				cs2 = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(textAttrIndex,
						this.chart.isheet.getWorkbook().getSharedAttrLib(), ChartCommage.fontAttr));
			}
			
			int dc = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndexes[i], 25);			

			boolean sourceLinked = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndexes[i], -175) == 1;
			int seriesPosition = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, seriesIndexes[i], 31, -134);
			int formatType;
			String formatText;
			if (!sourceLinked && dc != -1) {
				formatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, dc, -260);
				formatText = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, dc, 124);
			} else {
				TextStyle cellUse = ChartDataUtil.getCell(chart.isheet, chart.chartIndex, true, isHor, seriesIndexes[i], true);
				if (cellUse != null) {
					formatType = cellUse.frameType;
					formatText = cellUse.frameText;
				} else {
					formatText = null;
					formatType = 0;
				}
			}			
			
			for (int j = 0; j < points; j++) {
				if (values == null || j >= values.length || labelGrid[j][i] == null){
					continue;
				}
				
				if (show == 0 && (Double.isNaN(values[j]) || Double.isInfinite(values[j])) ) {
					continue;
				}
				
				PixelRect rect = labelGrid[j][i];
				
				if (checkTopBottom) {
					if (rect.top < plot.b) {
						continue;
					}
					if (rect.top + rect.height > plot.b + plot.d + 1) {
						continue;
					}
				}
				
				if (!checkTopBottom) {
					if (rect.left < plot.a || rect.left + rect.width > plot.a
							+ plot.c + 1) {
						continue;
					}
				}
				
				int newAttrIndex = (seriesIndexes[i] << 16) + j;
				int dc1 = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, newAttrIndex, 31);
				
				// Label attribute fallback order: the point, then the series, then the chart-wide
				// index.
				if (dc1 == -1) {
					if (attrIndex == -1)
						dc1 = labelAttrIndex;
					else
						dc1 = attrIndex;
				}
				
				int mposition;
				boolean pointLinked;
				String mfrav;
				int mformatType;
				if (hasSpecial){
					int ds = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, newAttrIndex, 25);
					// Number format fallback: a point without its own format uses the series
					// format, whose values were read once before the loop.
					if (ds == -1){
						ds = dc;
					}
					
					if (ds == dc) {
						mfrav = formatText;
						mformatType = formatType;
					}
					else {
						mformatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, ds, -260);
						mfrav = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, ds, 124);
					}															
					
					mposition = dc1 == attrIndex ? seriesPosition
							: AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 327680, newAttrIndex, 31, -134);
					pointLinked = isShownAt(newAttrIndex, sourceLinked);
				} else {
					mposition = seriesPosition;
					pointLinked = sourceLinked;
					mfrav = formatText;
					mformatType = formatType;
				}
				
				int position = mergeFlags(flag, seriesPosition, mposition); // choice: the chart, series and point label flags merged, as measureLabel takes them
				String category = "";
				// Unlinked numeric categories are formatted with the point's number format;
				// otherwise the preformatted category text is used.
				if (!isCategoryString && !pointLinked) {
					if (cls != null && j < cls.length) {
						category = formatString(cls[j], mformatType, mfrav);
					}
				} else if (cfs != null && j < cfs.length) {
					category = cfs[j];
				}
				String label = labels == null ? null : labels[j];
				// The value is divided by the axis scale unit, with NaN and infinite values
				// reported as 0.
				double value = !Double.isNaN(values[j]) && !Double.isInfinite(values[j])
						? values[j] / scaleUnit : 0.0;
				// Linked labels are treated as linked for measuring only when the axis is
				// unscaled.
				boolean unscaledLinked = pointLinked && scaleUnit == 1.0;

				StringBuffer sb = measureLabel(newAttrIndex, dc1,
						seriesName, label, category, ldsr, value, 0.0, false, mformatType, mfrav,
						position, unscaledLinked, isCategoryString);
				
				showFlags[i][j] = customFormat; // choice: the per-label flags are showFlags, the flag measureLabel sets is customFormat (as the other renderers)
		        // layoutLabel receives the point key newAttrIndex as its point index, and
		        // customFormat as its string flag.
		        labelRects[i][j] = layoutLabel(rect.left, rect.top, rect.width, rect.height, sb, 
					customFormat, values[j] < 0.0, newAttrIndex, textAttrIndex, commonFont2, cs2,
					getAttrIndex(seriesIndexes[i], newAttrIndex), i, j);
			}
		}
	}	
	
	/**
	 * Drops every cell and then the grid itself, together with grid lines and hit state;
	 * initSeries must run again before drawing or hit testing.
	 */
	protected void clearLabels(){
		if (labelGrid != null){
			for (int i = 0, len = labelGrid.length; i < len; i++){
				for (int j = 0, len2 = labelGrid[i].length; j < len2; j++){
					if (labelGrid[i][j] != null){
						labelGrid[i][j] = null;
					}
				}
			}
			labelGrid = null;
		}
		
		gridLines = null;
		hitRect = null;
		hitRegion = null;
		labelRegion = null;
		clipRect = null;
	}

}
