package emo.chart.control;
import com.android.a.a.ae;
import com.android.a.a.g;
import com.android.a.a.d.p;

import app.ui.widget.FormatAttributes;
import emo.chart.edit.ArrayUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.attr.ChartDataUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.ChartUtils;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontCache;
import app.doors.DoorsRecord;
import emo.graphics.HitTester;
import app.shape.edit.CanvasLayout;
import emo.editor.control.EditableObject;
import emo.ss.shape.control.ObjectMediator;
import emo.style.TextStyle;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.ViewSettings;
import emo.simpletext.model.STAttrStyleManager;

/**
 * Holds date and font helpers for chart labels, plot-area tests and rescaling of chart objects;
 * every member is static.
 */
public class ChartCommage {
	/**
	 * Shared scratch buffer: getScaleFontIndex builds into it and stores the result back, so it
	 * holds the last scaled style.
	 */
	public static FormatAttributes fontAttr = new FormatAttributes();

	private static STAttrStyleManager asm = (STAttrStyleManager) ReflectionHelper
			.createInstanceWithArgs("emo.simpletext.model.STAttrStyleManager",
					new Object[] {
							null,
							Integer
									.valueOf(19) });

	/**
	 * Returns the label type flags; 128 marks labels that differ between
	 * points, 256 marks hidden labels.
	 */
	public static int getLabelInfoFlag(DoorsRecord chart, int id,
			int labelType, int pointIdx, boolean labelByCategory) {
		boolean isHide = false;
		if (labelByCategory) {
			int labelIndex = AttrHelper.getAttrValue(chart, id, 655360, pointIdx, 25);
			isHide = AttrHelper.getAttrValue(chart, id, 655360, pointIdx, -175) == 1;

			int labelType0 = AttrHelper.getFlagAttr(chart, id, 655360, pointIdx, 31,
					-134, false);
			if (labelType0 == Integer.MAX_VALUE) {
				labelType0 = AttrHelper.getDefaultFlagAttr(chart, id, 196608, 31, -134);
			}
			boolean labelByPoint = labelType0 == 0;
			if (labelType0 != 0) {
				// Labels are resolved per point when any of bits 0, 2, 3 or 4 is set, or when no
				// flag is set.
				if (((labelType0 & 1) == 1) || (labelType0 >> 2 & 1) == 1
						|| (labelType0 >> 3 & 1) == 1 || (labelType0 >> 4 & 1) == 1) {
					labelByPoint = true;
				}
			}

			// Bit 3 cancels hiding, both for the series here and per point below.
			boolean isPercent = (labelType0 >> 3 & 1) == 1;
			if (isPercent) {
				isHide = false;
			}
			boolean patternChart = AttrHelper.getAttrValue(chart, id, 655360, pointIdx,
					-180) == 1;

			TextStyle style = ChartDataUtil.getCell(chart, id, labelByPoint,
					patternChart, pointIdx, true);
			String data0 = null;
			int frameType0 = 0;
			// The series label comes from an explicit label index first, then "0%" for percent
			// labels on types 3 and 6, then the cell style.
			if (labelIndex != -1) {
				frameType0 = AttrHelper.getAttrValue(chart, 268435485, labelIndex, -260);
				data0 = AttrHelper.getStringAttr(chart, 268435485, labelIndex, 124);
			} else if (((labelType == 3) || (labelType == 6))
					&& (AttrHelper.isBitSet(labelType0, 3))) {
				data0 = "0%";
				frameType0 = 6;
			} else if (style != null) {
				frameType0 = style.frameType;
				data0 = style.frameText;
			}

			boolean isLabelDiff = false;
			int[] pointIdxs = ChartEditUtil
					.getRangeIndexes(chart, id, pointIdx);
			if (pointIdxs != null) {
				// Accumulates the OR of all explicitly set point flags, and this union replaces
				// labelType0 in the result.
				int totalLabelType = labelType0;
				for (int p : pointIdxs) {
					int pointLabelType = AttrHelper.getFlagAttr(chart, id, 327680, p, 31,
							-134, false);
					// Points with no own flags (MAX_VALUE or -1) take the union gathered so far
					// rather than the series flags alone.
					if ((pointLabelType == Integer.MAX_VALUE) || (pointLabelType == -1)) {
						pointLabelType = totalLabelType;
					} else {
						// A point flag without bit 6 inherits the series flags on top of its own.
						if ((pointLabelType >> 6 & 1) == 0) {
							pointLabelType |= labelType0;
						}
						totalLabelType |= pointLabelType;
					}

					int hideValue = AttrHelper.getExplicitAttr(chart, id, 327680, p, -177,
							false);
					boolean isHide1 = hideValue == Integer.MAX_VALUE ? AttrHelper.getAttrValue(chart,
							id, 655360, pointIdx, -175) == 1 : hideValue == 1;

					int percent = pointLabelType >> 3 & 1;
					if (percent == 1)
						isHide1 = false;
					isHide |= isHide1;
					// Flags 0 and 64 skip the label comparison, and once one difference is found
					// no further points are compared.
					if (!isLabelDiff && pointLabelType != 0 && pointLabelType != 64) {
						int categoryIndex = AttrHelper.getAttrValue(chart, id, 327680, p,
								25);

						// A visible point with no own label index falls back to the series label
						// index.
						if ((categoryIndex == -1) && (!isHide1)) {
							categoryIndex = labelIndex;
						}
						int frameType1 = AttrHelper.getAttrValue(chart, 268435485,
								categoryIndex, -260);
						String data1 = AttrHelper.getStringAttr(chart, 268435485,
								categoryIndex, 124);
						// With no index at either level the point label is built like the series
						// one: "0%" for percent labels on types 3 and 6, else the cell style.
						if (categoryIndex == -1) {
							frameType1 = 6;
							if (((labelType == 3) || (labelType == 6))
									&& (percent == 1))
								data1 = "0%";
							else {
								TextStyle style1 = ChartDataUtil.getCell(
										chart, id, labelByPoint,
										patternChart, p, false);
								if (style1 != null) {
									frameType1 = style1.frameType;
									data1 = style1.frameText;
								} else {
									data1 = null;
									frameType1 = 0;
								}
							}
						}
						// With data0 null only the frame types are compared.
						if (frameType0 != frameType1)
							isLabelDiff = true;
						else if ((data0 != null) && (!data0.equals(data1))) {
							isLabelDiff = true;
						}

					}

				}

				labelType0 = totalLabelType;
			}

			boolean isDiff;
			// Types 3 and 6 with no flags at all are always reported as differing.
			if (!(((labelType == 3) || (labelType == 6)) && (labelType0 == 0)))
				isDiff = isLabelDiff;
			else {
				isDiff = true;
			}
			if (isDiff)
				labelType0 |= 128;
			if (isHide)
				labelType0 |= 256;
			return labelType0;
		}
		// Outside the category case, pointIdx packs the series in its high 16 bits, so pointIdx >>
		// 16 is the series for series-level lookups; series 2, point 5 is 131077, and 131077 >> 16
		// is 2.
		int labelIndex = AttrHelper.getExplicitAttr(chart, id, 327680, pointIdx, -177, false);

		boolean isHide0 = labelIndex == Integer.MAX_VALUE ? AttrHelper.getAttrValue(
				chart, id, 655360, pointIdx >> 16, -175) == 1 : labelIndex == 1;

		if (AttrHelper.getExplicitAttr(chart, id, 327680, pointIdx, 25, false) == Integer.MAX_VALUE
				&& !isHide0) {
			AttrHelper.getAttrValue(chart, id, 655360, pointIdx >> 16, 25);
		}

		// Flags resolve from the point first, then its series, then the chart default;
		// Integer.MAX_VALUE means "not set" at each level.
		int labelType0 = AttrHelper.getFlagAttr(chart, id, 327680, pointIdx, 31, -134,
				false);
		if (labelType0 == Integer.MAX_VALUE) {
			labelType0 = AttrHelper.getFlagAttr(chart, id, 655360, pointIdx >> 16, 31,
					-134, false);
			if (labelType0 == Integer.MAX_VALUE) {
				labelType0 = AttrHelper.getDefaultFlagAttr(chart, id, 196608, 31, -134);
			}
		}
		int isPercent = labelType0 >> 3 & 1;
		if (isPercent == 1)
			isHide0 = false;
		if (isHide0) {
			labelType0 |= 256;
		}
		return labelType0;
	}

	public static String getObjectName(EditableObject object) {
		return ChartUtils.chartLabel(object);
	}

	public static String getSampleString(VChart chart) {
		String[][] categoryLabels = chart.getCategoryLabels();
		String[][] formatCategoryLabels = chart.getFormatCategoryLabels();
		if ((categoryLabels == null) || (formatCategoryLabels == null)) {
			return null;
		}
		// Uses the last label of the first row as the sample.
		int labelCount = categoryLabels[0] != null ? categoryLabels[0].length
				: 0;
		int formatLabelCount = formatCategoryLabels[0] != null ? formatCategoryLabels[0].length
				: 0;
		String labelString = null;
		if ((formatCategoryLabels[0] != null) && (chart.isCategoryString()))
			labelString = formatCategoryLabels[0][(formatLabelCount - 1)];
		else if (categoryLabels[0] != null) {
			labelString = categoryLabels[0][(labelCount - 1)];
		}
		// Returns "" when no label is found, and null when the arrays are missing or a label is
		// numeric on a non-string category axis.
		if (labelString == null)
			labelString = "";
		else {
			if ((!chart.isCategoryString())
					&& (ArrayUtil.isNumeric(labelString))) {
				labelString = null;
			}
		}
		return labelString;
	}

	public static int getScaleFontIndex(VChart chart, double scale,
			int fontIdx) {
		try {

			FormatAttributes fontAttr = AttributeUtils
					.buildStyleInto(fontIdx, chart.isheet.getWorkbook().getAttrLib(),
							ChartCommage.fontAttr);
			ChartCommage.fontAttr = fontAttr;
			float size = fontAttr.getPointSize();
			float lineSize = fontAttr.getLineSpacing();
			// Size and line spacing scale together; 10 pt at scale 1.5 becomes 15 pt.
			size = (float) (size * scale);
			lineSize = (float) (lineSize * scale);

			// A non-positive result, such as a scale of 0, falls back to the sheet's default font
			// index.
			if (size > 0.0F) {
				fontAttr.setPointSizeExact(size * 1.0D);
				fontAttr.setLineSpacingExact(lineSize * 1.0D);
				AttributeUtils.enableAllFlags(fontAttr);
				int index = AttributeUtils.getStyleIndex(fontAttr, chart.isheet
						.getWorkbook().getAttrLib());
				fontIdx = chart.isheet.getWorkbook().getAttrLib().registerAttr(-1, -1, -1, 268435470,
						index, chart.isheet.getSheetId());
			} else {
				fontIdx = AttrHelper.getDefaultFontIndex(chart.isheet);
			}
			FontCache.resetLatinCache((STAttrStyleManager) null);
		} catch (Exception e) {
		}

		// On any exception the index reached so far is returned, often the one passed in.
		return fontIdx;
	}

	public static int getTextColorFont(VChart chart, int fontIdx,
			com.android.a.a.g color) {
		try {
			FormatAttributes fontAttr = AttributeUtils.buildStyleInto(fontIdx,
					chart.isheet.getWorkbook().getAttrLib(), new FormatAttributes());
			// A null color leaves the color as built; the index is still looked up again.
			if (color != null) {
				fontAttr.setBackColor(color);
			}
			AttributeUtils.enableAllFlags(fontAttr);
			fontIdx = AttributeUtils.getStyleIndex(fontAttr, chart.isheet.getWorkbook()
					.getAttrLib());
		} catch (Exception e) {
		}
		return fontIdx;
	}

	public static boolean isAreaOuter(EditableObject[] objs, int w, int h,
			com.android.a.a.ae plotRect) {
		if (objs == null) {
			return false;
		}
		com.android.a.a.d.p objsRect = ShapeUtils2.unionBounds(objs);
		if (objsRect == null) {
			return false;
		}

		double rectX = objsRect.getX();
		double rectY = objsRect.getY();
		double rectW = objsRect.getWidth();
		double rectH = objsRect.getHeight();
		double x = 0.0D;
		double y = 0.0D;
		double width = 0.0D;
		double height = 0.0D;
		if (plotRect != null) {
			x = plotRect.getX();
			y = plotRect.getY();
			width = plotRect.getWidth();
			height = plotRect.getHeight();
		}

		// Edges are compared strictly, so a union touching the plot edge counts as inside; no plot
		// rect always gives false.
		return (plotRect != null)
				&& ((rectX < x) || (rectY < y)
						|| (rectX + rectW > x + width) || (rectY + rectH > y
						+ height));
	}

	public static boolean isChartShapeExist() {
		return ChartUtils.hasChartData();
	}

	public static boolean isChartShapeSelected() {
		VChart chart = getActiveVChart();
		if (chart == null) {
			return false;
		}
		ObjectMediator chartMediator = chart.getChartMediator();
		return (chartMediator != null)
				&& (chartMediator.getSelectedObjects() != null);
	}

	public static final boolean isPaintLinkChart() {
		return ChartUtils.isEditingEnabled();
	}

	public static boolean isSingleSeries(VChart chart, int[] indexs,
			int labelType, int position) {
		// Only a single index qualifies, except labelType 6, which allows several.
		if ((indexs == null) || (labelType == 5) || (labelType == 7)
				|| ((indexs.length != 1) && (labelType != 6))) {
			return false;
		}
		boolean is3D = ChartEditUtil.checkChartFlag(chart.isheet,
				chart.chartIndex, true, labelType);
		if (is3D) {
			return true;
		}

		int pointCount = chart.getMaxPointNum();
		int lineType = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex, 655360,
				indexs[0], 66);

		int markerType = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex,
				655360, indexs[0], 72);

		int radarType = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex, 655360,
				indexs[0], 30);
		// True as soon as any point sets a line, marker or radar value (-1 means unset) different
		// from its series; (series << 16) + point is the point key.
		for (int i = 0; i < pointCount; i++) {
			int typeB = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex, 327680,
					(indexs[0] << 16) + i, 68);
			if ((typeB != -1) && (lineType != typeB)) {
				return true;
			}
			typeB = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex, 327680,
					(indexs[0] << 16) + i, 74);

			if (((typeB != -1) && (markerType != typeB))) {
				return true;
			}
			if ((labelType == 2) || (labelType == 4)
					|| ((labelType == 7) && ((position == 0) || (position == 1)))) {
				typeB = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex, 327680,
						(indexs[0] << 16) + i, 30);

				if (((typeB != -1) && (radarType != typeB))) {
					return true;
				}

			}

		}

		return false;
	}

	public static boolean isTableAreaEnable(DoorsRecord projectID, int chartID) {
		int style = AttrHelper.getStyleAttr(projectID, chartID, 196608, -197);

		// Bit 2 of the style is the flag tested here.
		style >>= 2;
		boolean is3D = (style & 0x1) == 1;
		if (is3D) {
			int type = AttrHelper.getTypeAttr(projectID, chartID, 196608,
					16209);

			// The chart type sits in the high 16 bits; 0x00050000 gives 5. The flag survives only
			// for types 0 to 2, 5 and 9 to 12.
			int chartType = type >> 16 & 0xFFFF;

			if ((chartType >= 3) && (chartType != 5) && (chartType != 9)
					&& (chartType != 10) && (chartType != 11)
					&& (chartType != 12))
				is3D = false;
			else {
				is3D = true;
			}
		}
		int[] v = ChartEditUtil.getVisibleIndexes(projectID, chartID, true,
				true, true);
		// True only with the flag, a plain chart and at least one visible index.
		return !((!is3D) || (!ChartEditUtil.isPlainChart(projectID, chartID))
				|| ((v == null) || (v.length == 0)));
	}

	public static void limitBounds(VChart chart) {
		EditableObject[] objs = AttrHelper.getChartObjects(chart.isheet, chart.chartIndex);
		if (objs != null) {
			int size = objs.length;
			if (chart.getModelWidth() * chart.getModelHeight() == 0) {
				return;
			}
			// Keeps objects 3 units inside each edge; a 200 x 100 model gives (3, 3, 194, 94).
			Geometry.FloatRect areaRect = new com.android.a.a.d.p.b(3.0F, 3.0F,
					chart.getModelWidth() - 6, chart.getModelHeight() - 6);

			for (int k = 0; k < size; k++)
				CanvasLayout.nudgeIntoBounds(areaRect, objs[k]);
		}
	}

	/**
	 * Maps the objects' union bounds proportionally from rect1 to rect2; rect1 must have nonzero
	 * width and height. Union (10, 20, 30, 40) in (0, 0, 100, 100) maps into (0, 0, 200, 50) as
	 * (20, 10, 60, 20).
	 */
	private static void recaleBounds(EditableObject[] objs,
			com.android.a.a.d.p objsRect, com.android.a.a.ae rect1, com.android.a.a.ae rect2) {
		double objsRatioX = (objsRect.getX() - rect1.a) / rect1.c;
		double objsRatioY = (objsRect.getY() - rect1.b) / rect1.d;
		double objsRatioW = objsRect.getWidth() / rect1.c;
		double objsRatioH = objsRect.getHeight() / rect1.d;

		double x = rect2.x + rect2.width * objsRatioX;
		double y = rect2.y + rect2.height * objsRatioY;
		double w = rect2.width * objsRatioW;
		double h = rect2.height * objsRatioH;

		com.android.a.a.d.p.a desRect = new com.android.a.a.d.p.a(x, y, w, h);
		HitTester.transformObjects(objs, desRect, true);
	}

	public static final void setBounds(VChart chart, com.android.a.a.ae rect1,
			com.android.a.a.ae rect2) {
		try {
			if ((rect1.c * rect1.d == 0) || (rect2.width * rect2.height == 0))
				return;
			EditableObject[] objs = AttrHelper.getChartObjects(chart.isheet,
					chart.chartIndex);
			if (objs != null) {
				com.android.a.a.d.p objsRect = ShapeUtils2.unionBounds(objs);

				recaleBounds(objs, objsRect, rect1, rect2);
			}
		} catch (Exception e) {
		}
	}

	public static final void setBounds(VChart chart, com.android.a.a.ae rect1,
			com.android.a.a.ae rect2, com.android.a.a.ae rect3, com.android.a.a.ae rect4) {
		try {
			if ((rect1.c * rect1.d == 0) || (rect2.width * rect2.height == 0))
				return;
			EditableObject[] objs = AttrHelper.getChartObjects(chart.isheet,
					chart.chartIndex);
			if (objs != null) {
				com.android.a.a.d.p objsRect = ShapeUtils2.unionBounds(objs);

				double objsRectX = objsRect.getX();
				double objsRectY = objsRect.getY();
				double objsRectW = objsRect.getWidth();
				double objsRectH = objsRect.getHeight();

				VChartArea chartArea = chart.getChartArea();
				int x0 = chartArea.getX();
				int y0 = chartArea.getY();
				double rectX = 0.0D;
				double rectY = 0.0D;
				double rectW = 0.0D;
				double rectH = 0.0D;
				com.android.a.a.ae plotRect = chartArea.getPlotRect();

				if (plotRect != null) {
					rectX = plotRect.getX();
					rectY = plotRect.getY();
					rectW = plotRect.getWidth();
					rectH = plotRect.getHeight();
				}
				// The plot rect is relative to the chart area, so its origin is added; objects
				// reaching past it use the rect3 to rect4 mapping instead.
				if ((plotRect != null)
						&& ((objsRectX < x0 + rectX)
								|| (objsRectY < y0 + rectY)
								|| (objsRectX + objsRectW > x0 + rectX
										+ rectW) || (objsRectY + objsRectH > y0
								+ rectY + rectH))) {
					// With a zero-area rect3 or rect4 nothing is moved.
					if ((rect3.c * rect3.d == 0)
							|| (rect4.c * rect4.d == 0))
						return;
					recaleBounds(objs, objsRect, rect3, rect4);
				} else {
					recaleBounds(objs, objsRect, rect1, rect2);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * No zero-area check is made here, so rect1 must have nonzero width and height.
	 */
	public static final void setBounds(EditableObject[] objs, com.android.a.a.ae rect1,
			com.android.a.a.ae rect2) {
		if (objs != null) {
			com.android.a.a.d.p objsRect = ShapeUtils2.unionBounds(objs);

			double objsRatioX = (objsRect.getX() - rect1.a) / rect1.c;
			double objsRatioY = (objsRect.getY() - rect1.b) / rect1.d;
			double objsRatioW = objsRect.getWidth() / rect1.c;
			double objsRatioH = objsRect.getHeight() / rect1.d;

			double x = rect2.x + rect2.width * objsRatioX;
			double y = rect2.y + rect2.height * objsRatioY;
			double w = rect2.width * objsRatioW;
			double h = rect2.height * objsRatioH;

			com.android.a.a.d.p.a desRect = new com.android.a.a.d.p.a(x, y, w, h);
			HitTester.transformObjects(objs, desRect, true);
		}
	}

	/**
	 * The flag bold switches toggle styles on or off, and align carries the alignment or the
	 * underline type.
	 */
	private static void setESimpleAttributeSet(
			SimpleAttributeSet attr, String name, float size, boolean bold,
			int align, com.android.a.a.g color, int style) {
		switch (style) {
		case 16:
			asm.setFontColor(attr, color);
			// the font color also applies the paragraph alignment below
		case 6:
			if (align == 0)
				asm.setParaAlignType(attr, 0);
			else if (align == 1)
				asm.setParaAlignType(attr, 1);
			else if (align == 2)
				asm.setParaAlignType(attr, 2);
			else if (align == 3)
				asm.setParaAlignType(attr, 3);
			else if (align == 4)
				asm.setParaAlignType(attr, 4);
			break;
		case 7:
			// Section alignment has no value 4; align 3 and 4 both map to 3.
			if (align == 0)
				asm.setSectionAlignType(attr,
						0);
			else if (align == 1)
				asm.setSectionAlignType(attr,
						1);
			else if (align == 2)
				asm.setSectionAlignType(attr,
						2);
			else if ((align == 3) || (align == 4))
				asm.setSectionAlignType(attr,
						3);
			break;
		case 8:
			if (bold)
				asm.setStrikeType(attr, 2);
			else {
				asm.setStrikeType(attr, 0);
			}

			break;
		case 9:
			if (bold)
				asm.setScriptType(attr, 1);
			else {
				asm.setScriptType(attr, 0);
			}

			break;
		case 10:
			if (bold)
				asm.setScriptType(attr, 2);
			else {
				asm.setScriptType(attr, 0);
			}

			break;
		case 11:
			asm.setShadow(attr, bold);

			break;
		case 12:
			if (bold)
				asm.setDecorateType(attr, 4);
			else {
				asm.setDecorateType(attr, 0);
			}

			break;
		case 13:
			if (bold)
				asm.setDecorateType(attr, 8);
			else {
				asm.setDecorateType(attr, 0);
			}

			break;
		case 14:
			if (bold)
				asm.setCapsType(attr, 1);
			else {
				asm.setCapsType(attr, 0);
			}

			break;
		case 15:
			if (bold)
				asm.setCapsType(attr, 2);
			else {
				asm.setCapsType(attr, 0);
			}

			break;
		case 17:
		case 5:
			// Style 17 sets only the underline type and keeps the color; an align of -1 keeps the
			// type.
			if (align != -1) {
				asm.setUnderlineType(attr, align);
			}
			if (style != 17) {
				asm.setUnderlineColor(attr, color);
			}
			int underlineType = asm.getUnderlineType(attr);
			// Updates the shared underline indicator from the resulting type.
			ViewSettings.hasUnderline = underlineType > 0;
			break;
		case 1:
			// CJK font names are set as Asian and Latin names, others as Latin and complex-script
			// names.
			if (FontFileParseKit.isCJKFont(name)) {
				asm.setAsiaName(attr, name);
				asm.setLatinName(attr, name);
			} else {
				asm.setLatinName(attr, name);
				asm.setComplexTextName(attr, name);
			}

			break;
		case 2:
			asm.setFontSize(attr, size);

			break;
		case 3:
			asm.setBold(attr, bold);

			break;
		case 4:
			asm.setItalic(attr, bold);
		}

	}

	public static void setFontIndex(VChart chart, float size, int style) {
		// Passes no name or color, bold false and align -1, so underline styles keep their type.
		setFontIndex(chart, null, size, false, -1, null, style);
	}

}
