/*
 * Lays out and paints a pie in which chosen points are pulled out of the circle and stacked as
 * boxes in a column to its right, while one combined slice stands for them in the circle and two
 * connector lines join that slice to the column. initSeries drives the flow: prepare picks the
 * points to move and sets the angles, initChartData measures the label texts, computeLayout sizes
 * the circle and column, placeLabels applies explosion, the arcs and boxes are built,
 * computeLabelArcs builds the connectors and placeCenterLabel positions the labels. paint, the hit
 * tests and the label hooks then read the shared layout group and the data items, so they depend
 * on initSeries having run since the data last changed. Throughout, the combined slice uses the
 * point index one past the last data point.
 */
package emo.chart.pie;

import com.android.a.a.e_2;
import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChartArea;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.CompositeFont;
import app.doors.AttributeTable;
import emo.ebeans.ThemeColors;
import emo.gradient.TexturePatterns;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.AttributeUtils;
import emo.style.TextStyle;

import java.lang.reflect.Array;

public class PieChart extends PieSeriesBase {
	
	/**
	 * Number of items in the layout's first group, that is the circle slices plus the combined
	 * slice; set by initChartData and used there to find the combined slice's label slot.
	 */
	private int sliceCount;
	/**
	 * Number of points moved into the column; the combined label percent and getOffset sum this
	 * many trailing entries.
	 */
	private int visibleCount;
	/**
	 * Shared layout rebuilt by prepare: it holds the combined slice (titleItem), the first group
	 * of circle items, the last group of column boxes, the sizes written by computeLayout
	 * (columnCount as radius, index as gap, rowCount as column width, width and height as the
	 * column's left edge and vertical centre) and the two connector lines.
	 */
	private Group layout;
	/**
	 * Tallest measured label height from initChartData; when above zero computeLayout shrinks the
	 * radius to leave room for labels.
	 */
	private int labelGap;
	/**
	 * Within this class both hit points are only cleared, by release.
	 */
	com.android.a.a.ac lastHitPoint;
	com.android.a.a.ac hitPoint;
	
	/**
	 * Chooses how prepare picks the points to move: 1 by value, 2 by percentage, anything else a
	 * count from the end. Read from the chart record (-114) for this axis type.
	 */
	private int getLabelPosition() {
		int labelPos = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, axisType, -114);
		return labelPos;
	}

	/**
	 * Number of trailing points moved under the count rule. When unset (-1) it is the point count
	 * divided by three, rounded up: 7 points give 2 with remainder 1, so 3. A stored value below
	 * zero or above the point count becomes the point count, so every point is moved.
	 */
	private int getLabelCount() {
		int labelCount = AttrHelper.getIntAttrNoDefault(chart.isheet, chart.chartIndex, 196608, isHorizontal() ? 16418 : 16419);
		if (labelCount == -1) {
			int priCount = data.countPrimary();
			int mod = priCount % 3;
			priCount /= 3;
			return mod == 0 ? priCount : priCount + 1;
		}
		return labelCount < 0 || labelCount > data.countPrimary() ? data.countPrimary() : labelCount;
	}
	
	/**
	 * Value cut-off for the value rule; points below it are moved. With no stored value it is a
	 * tenth of the inherited sum, so a total of 250 gives 25.
	 */
	private double getRadiusRatio() {
		Double radiusRatio = ChartEditUtil.getDoubleAttr(chart.isheet, chart.chartIndex, 196608, isHorizontal() ? 32683 : 32682);
		if (radiusRatio == null) {
			return sum / 10d;
		}
		return radiusRatio;
	}
	
	/**
	 * Percentage cut-off for the percentage rule, 10 when unset; prepare divides it by 100 and
	 * moves points whose fraction is below it.
	 */
	private int getLabelLimit() {
		int limit = AttrHelper.getIntAttrNoDefault(chart.isheet, chart.chartIndex, 196608, isHorizontal() ? 16420 : 16421);
		return limit == -1 ? 10 : limit;
	}
	
	/**
	 * Column size as a percentage of the circle: computeLayout turns it into a ratio that sets
	 * column width to radius times ratio and column height to diameter times ratio.
	 */
	private int getLabelOffset() {
		int labelOffset = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, axisType, -113);
		return labelOffset;
	}
	
	/**
	 * Gap between circle and column in percent; computeLayout makes the gap half of radius times
	 * this ratio.
	 */
	private int getLabelSpacing() {
		int labelSpacing = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, axisType, -112);
		return labelSpacing;
	}
	
	/**
	 * Fits circle, gap and column into the plot rectangle and stores their sizes and positions in
	 * layout and data. The plot rect's c and d act as width and height, as the call to rect.a
	 * below passes them.
	 */
	private void computeLayout() {
		com.android.a.a.ae rect = chart.getChartArea().getPlotRect();
		
		// Start from half the shorter side; the steps below only shrink it or apply floors.
		int rawRadius = Math.min(rect.c, rect.d) / 2;
		//标签偏移
		float labelOffset = getLabelOffset() / 100f;
		//标签间距
		float labelSpacing = getLabelSpacing() / 100f;
		// A column taller than the circle would overflow vertically, so the radius is divided by
		// the ratio: radius 100 with ratio 2 becomes 50.
		if (labelOffset > 1) {
			rawRadius /= labelOffset;
		}
		// Width needed for diameter, gap and column. Example: radius 100, spacing 1.0 and offset
		// 0.5 need 250; in a rect 200 wide the radius becomes 200 / (0.5 + 2 + 0.5) = 66.
		float bound = rawRadius * 2 + rawRadius * labelSpacing / 2 + rawRadius * labelOffset;
		if (bound > rect.c) {
			rawRadius = (int) (rect.c / (labelSpacing / 2 + 2 + labelOffset));
		}
		
		// Room for labels: subtract the label height when the radius exceeds one and a half label
		// heights, else keep a third. Example: label 20 turns radius 100 into 80, while radius 25
		// (not above 30) becomes 8 before the floor below.
		if (labelGap > 0) {
			if (rawRadius > labelGap * 3 / 2) {
				rawRadius -= labelGap;
			} else {
				rawRadius /= 3;
			}
			// Not below an eighth of the chart's shorter side and never below 5 px on this path.
			int minSize = Math.min(chart.getHeight(), chart.getWidth()) / 8;
			if (rawRadius < minSize) {
				rawRadius = minSize >= 5 ? minSize : 5;
			}
		}
		// Last floor, so the arcs keep a size even when the plot rect is tiny or empty.
		if (rawRadius <= 3) {
			rawRadius = 3;
		}
		// From here on columnCount is the radius, index the gap, rowCount the column width and
		// threshold the column height; the later steps and paint read these.
		layout.columnCount = rawRadius;
		layout.index = (int) (layout.columnCount * labelSpacing / 2);
		layout.rowCount = Math.round(rawRadius * labelOffset);
		data.threshold = rawRadius * 2 * labelOffset;
		
		// With one level and no user-set chart area, the plot rect shrinks to the content and the
		// chart area moves by half the freed space, keeping the content centred. Example: radius
		// 100, gap 50 and a column 50 wide and 100 high need 300 by 200; in a 400 by 300 rect the
		// area moves 50 right and 50 down.
		if (AttrHelper.countLevels(chart.isheet, chart.chartIndex) == 1) {
			VChartArea va = chart.getChartArea();
			if (!va.isDefined()) {
				int newWidth = layout.columnCount * 2 + layout.index + layout.rowCount;
				int newHeight = layout.columnCount * 2;
				if ((int) data.threshold > newHeight) {
					newHeight = (int) data.threshold;
				}
				int offsetX = (rect.c - newWidth) / 2;
				int offsetY = (rect.d - newHeight) / 2;
				rect.a(rect.a, rect.b, newWidth, newHeight);
				va.setX(va.getX() + offsetX);
				va.setY(va.getY() + offsetY);
				va.setWidth(newWidth);
				va.setHeight(newHeight);
			}
		}
		
		// The centre sits one pixel past a radius from the left edge and at mid-height;
		// layout.width becomes the column's left edge and layout.height its vertical centre.
		data.centerX = rect.a + layout.columnCount + 1;
		data.centerY = rect.b + rect.d / 2;
		layout.width = data.centerX + layout.index + layout.columnCount;
		layout.height = data.centerY;
		
		// Stack the column boxes downward from the column top, each as tall as its share of the
		// column height. prepare rescaled these fractions among the moved points, so the boxes
		// fill the column: shares 0.25 and 0.75 of 100 give boxes 25 and 75 high.
		double y0 = layout.height - data.threshold / 2;
		double x0 = layout.width;
		for (int i = 0; i < data.countPrimary(); i++) {
			// Circle slices only get the centre here; placeLabels moves them if they are exploded.
			if (data.items[i].outer) {
				data.items[i].x = data.centerX;
				data.items[i].y = data.centerY;
			} else {
				data.items[i].left = x0;
				data.items[i].top = y0;
				data.items[i].width = layout.rowCount;
				data.items[i].bottom = data.items[i].fraction * data.threshold;
				y0 += data.items[i].bottom;
			}
		}
		layout.titleItem.x = data.centerX;
		layout.titleItem.y = data.centerY;
	}
	
	/**
	 * Applies explosion: each circle slice's centre moves outward along its mid-angle and is
	 * pushed back when its shape would leave the chart, then the combined slice gets the same
	 * treatment. At the end the radius shrinks by rate so the moved slices still fit.
	 */
	private void placeLabels() {
		int chartPercent = chart.getChartPercent(isHorizontal());
		if (chartPercent < 0) {
			chartPercent = 0;
		}
		// Chart-level explosion distance and the matching shrink of the radius. Example: chart
		// percent 25 and radius 100 give radius = 25 / 125 * 100 = 20 and rate 0.8.
		int radius = (int) (1d * chartPercent / (chartPercent + 100) * layout.columnCount);
		float rate = (float) (layout.columnCount - radius) / layout.columnCount;
		
		double g;
		// Angles start at the first circle item's start and drop by each circle slice's sweep;
		// column boxes don't advance it, matching the order of the first group.
		if (layout.firstItems != null && layout.firstItems.length > 0) {
			g = layout.firstItems[0].startAngle;
		} else {
			g = 0;
		}
		VChartArea va = chart.getChartArea();
		int left = va.getX();
		int top = va.getY();
		int right = chart.getModelWidth();
		int bottom = chart.getModelHeight();
		
		com.android.a.a.d.b arc = new com.android.a.a.d.b.a();
		
		for (int i = 0; i < data.countPrimary(); i++) {
			double h = data.items[i].fraction * 360;
			boolean b = data.items[i].outer;
			
			int percent = chart.getDataPointPercent((firstIndex << 16) + i, isHorizontal());
			if (!b) {
				continue;
			}
			// The slice spans g down to g - h, so its middle is g - h/2; the sign is flipped
			// because screen y grows downward.
			double r1 = (- g + h / 2d) * Math.PI / 180;
			// A point without its own value (-1) uses the chart distance; a positive value is
			// measured from the chart value on the shrunk radius and added to it: point 50, chart
			// 25, radius 100 and rate 0.8 give 25 / 100 * 100 * 0.8 + 20 = 40. A point value of 0
			// keeps the slice in place.
			if (percent == -1) {
				percent = radius;
			} else if (percent > 0) {
				percent = (int) ((1f * percent - chartPercent) / 100 * layout.columnCount * rate) + radius;
			}
			double j = percent;
			double k = j * Math.cos(r1);
			double l = j * Math.sin(r1);
			data.items[i].x = (float) (data.centerX + k);
			data.items[i].y = (float) (data.centerY + l);
			
			// Only moved slices are checked: the pie arc at the new centre with the shrunk radius
			// gives a bounds box, shifted by the chart area origin so it can be compared with the
			// model size.
			if (percent > 0) {
				arc.a(data.items[i].x - layout.columnCount * rate, data.items[i].y - layout.columnCount * rate, 
						layout.columnCount * rate * 2, layout.columnCount * rate * 2, g, -h, 2);
				com.android.a.a.d.p plain = arc.getBounds2D();
				double m = 0;
				double n = 0;
				double o = plain.a() + left;
				double p = plain.b() + top;
				double q = o + plain.d();
				double r = p + plain.c();
				// shift the exploded slice back inside the chart with a 3 pixel margin
				if (o < 3) {
					m = o - 3;
				} else if (q > right - 3) {
					m = q - right + 3;
				}
				if (p < 3) {
					n = p - 3;
				} else if (r > bottom - 3) {
					n = r - bottom + 3;
				}
				
				// The larger overshoot decides the correction, and the other coordinate follows
				// along the slice's own direction through the tangent of its mid-angle. An
				// infinite or NaN tangent skips that follow-up, and a zero tangent skips the x
				// follow-up.
				boolean s = Double.isInfinite(Math.tan(r1)) || Double.isNaN(Math.tan(r1));
				if (Math.abs(m) >= Math.abs(n)) {
					data.items[i].x -= m;
					if (!s) {
						data.items[i].y -= m * Math.tan(r1);
					}
				} else {
					data.items[i].y -= n;
					if (!s && Math.tan(r1) != 0) {
						data.items[i].x -= n / Math.tan(r1);
					}
				}
			}
			// Move on to the next circle slice's start angle.
			g -= h;
		}
		
		// The combined slice reads its own explosion value at the point index one past the last
		// data point.
		double h = layout.titleItem.fraction * 360;
		double r1 = (- layout.titleItem.startAngle + h / 2d) * Math.PI / 180;
		int percent = chart.getDataPointPercent((firstIndex << 16) + data.countPrimary(), isHorizontal());
		if (percent == -1) {
			percent = radius;
		} else if (percent > 0) {
			percent = radius + (int) ((1f * percent - chartPercent) / 100 * layout.columnCount * rate);
		}
		double j = percent;
		double k = j * Math.cos(r1);
		double l = j * Math.sin(r1);
		layout.titleItem.x = (float) (data.centerX + k);
		layout.titleItem.y = (float) (data.centerY + l);
		
		// Same pull-back as for the circle slices, applied to the combined slice.
		if (percent > 0) {
			arc.a(layout.titleItem.x - layout.columnCount * rate, layout.titleItem.y - layout.columnCount * rate, 
					layout.columnCount * rate * 2, layout.columnCount * rate * 2, layout.titleItem.startAngle, -h, 2);
			com.android.a.a.d.p plain = arc.getBounds2D();
			double m = 0;
			double n = 0;
			double o = plain.a() + left;
			double p = plain.b() + top;
			double q = o + plain.d();
			double r = p + plain.c();
			if (o < 3) {
				m = o - 3;
			} else if (q > right - 3) {
				m = q - right + 3;
			}
			if (p < 3) {
				n = p - 3;
			} else if (r > bottom - 3) {
				n = r - bottom + 3;
			}
			
			boolean b = Double.isInfinite(Math.tan(r1)) || Double.isNaN(Math.tan(r1));
			if (Math.abs(m) >= Math.abs(n)) {
				layout.titleItem.x -= m;
				if (!b) {
					layout.titleItem.y -= m * Math.tan(r1);
				}
			} else {
				layout.titleItem.y -= n;
				if (!b && Math.tan(r1) != 0) {
					layout.titleItem.x -= n / Math.tan(r1);
				}
			}
		}
		
		// Shrink the radius so exploded slices stay within the original circle's reach; initSeries
		// and computeLabelArcs use this reduced value.
		if (rate < 1) {
			layout.columnCount *= rate;
		}
	}

	/**
	 * Builds the two connector lines from the combined slice to the column: axisX ends at the
	 * column's top corner and axisY at its bottom corner, both on the left edge, or on the right
	 * edge when the slice reaches past the column.
	 */
	private void computeLabelArcs() {
		double outerRadius = layout.columnCount;
		double innerRadius = data.threshold / 2;
		double centerX = layout.titleItem.x;
		double centerY = layout.titleItem.y;
		
		double p = layout.width;
		double q = layout.height;
		// x and y run from the combined slice's centre to the middle of the column's left edge.
		double x = p - centerX;
		double y = q - centerY;
		
		// u solves x·cos u + y·sin u = d through the half-angle substitution t = tan(u/2), where d
		// is the radius minus half the column height. When x² + y² is below d² the root is NaN, so
		// u is NaN, the test below fails and the slice's edge points are used instead; r equal to
		// zero gives u = 0.
		double d = outerRadius - innerRadius;
		double r = d + x;
		double t;
		if (r != 0) {
			t = (y + Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) - Math.pow(d, 2))) / r;
		} else {
			t = 0;
		}
		double u = Math.toDegrees(Math.atan(t)) * 2;
		
		// The combined slice's start angle, halved in the cases where prepare set it to the full
		// sweep; v is the x of the rim point at that angle.
		double angle = layout.titleItem.startAngle;
		if (data.countPrimary() == 1 || layout.countFirst() == 1) {
			angle = layout.titleItem.startAngle / 2;
		}
		double v = centerX + Math.cos(Math.toRadians(angle)) * outerRadius;
		
		com.android.a.a.d.p geom = layout.titleItem.arc.getBounds2D();
		int lineX;
		// Ends go to the column's right edge when the combined slice's arc bounds reach past it,
		// else to the left edge.
		if (geom.a() + geom.d() > layout.width + layout.rowCount) {
			lineX = layout.rowCount;
		} else {
			lineX = 0;
		}
		
		// When the rim point at u lies right of the start-edge point, the lines leave the rim at
		// +u and -u; the point with the larger y joins the column bottom and the other the top.
		if (centerX + Math.cos(Math.toRadians(u)) * outerRadius > v) {
			double first = centerY + Math.sin(Math.toRadians(u)) * outerRadius;
			double second = centerY - Math.sin(Math.toRadians(u)) * outerRadius;
			if (first > second) {
				double endX = p + lineX;
				layout.axisY = new com.android.a.a.d.k.a(centerX + Math.cos(Math.toRadians(u)) * outerRadius, first, endX, q + innerRadius);
				layout.axisX = new com.android.a.a.d.k.a(centerX + outerRadius * Math.cos(Math.toRadians(u)), second, endX, q - innerRadius);
			} else {
				double endX = p + lineX;
				layout.axisY = new com.android.a.a.d.k.a(centerX + Math.cos(Math.toRadians(u)) * outerRadius, second, endX, q + innerRadius);
				layout.axisX = new com.android.a.a.d.k.a(centerX + outerRadius * Math.cos(Math.toRadians(u)), first, endX, q - innerRadius);
			}
		} else {
			// Otherwise they leave from the slice's two edge points, its start at angle and its
			// end one sweep further back; the larger of the two y values goes to the bottom
			// corner.
			double firstY = centerY + Math.sin(Math.toRadians(angle)) * outerRadius;
			double endAngle = angle - layout.titleItem.fraction * 360;
			double a = centerX + Math.cos(Math.toRadians(endAngle)) * outerRadius;
			double b = outerRadius * Math.sin(Math.toRadians(endAngle)) + centerY;
			
			double dx = p - a;
			double dy = q - b;
			double e = innerRadius - dx;
			if (e != 0) {
				t = (-dy + Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2) - Math.pow(innerRadius, 2))) / e;
			}
			Math.toDegrees(Math.atan(t));
			
			if (firstY > b) {
				double endX = p + lineX;
				layout.axisX = new com.android.a.a.d.k.a(a, b, endX, q - innerRadius);
				layout.axisY = new com.android.a.a.d.k.a(v, firstY, endX, q + innerRadius);
			} else {
				double endX = p + lineX;
				layout.axisX = new com.android.a.a.d.k.a(a, firstY, endX, q - innerRadius);
				layout.axisY = new com.android.a.a.d.k.a(v, b, endX, q + innerRadius);
			}
		}
	}

	/**
	 * Returns tmp[i], or for any index past the array the combined slice's value, so the slot
	 * after the last point reads as the combined slice.
	 */
	@Override
	public double valueAt(int i, double[] tmp) {
		if (i < tmp.length) {
			return tmp[i];
		} else {
			return getBaseValue();
		}
	}

	/**
	 * Builds the label text for point j; the last label slot (j equal to the last index of
	 * labelRects) is the combined slice.
	 */
	@Override
	protected String getSeriesText(int i, int j, boolean hasFrame, boolean isMax) {
		// The number format id resolves point first, then series, then chart (attribute 31 in each
		// record); -1 means unset at that level.
		int chartFormat = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, 31);
		int seriesFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, firstIndex, 31);
		int pointFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + j, 31);
		if (pointFormat == -1) {
			pointFormat = seriesFormat == -1 ? chartFormat : seriesFormat;
		}
		// Format code text comes from the series id when it has one, else from the chart id.
		String formatCode = chartFormat != -1 ? AttrHelper.getTextAttrF(chart.isheet, 268435491, chartFormat, 125) : null;
		String seriesValues[] = chart.getFormatYValues(firstIndex);
		double values[] = chart.getYValues(firstIndex);
		String name = chart.getNameValue(firstIndex, 0, false, true);
		
		String seriesFormatCode = seriesFormat != -1 ? AttrHelper.getTextAttrF(chart.isheet, 268435491, seriesFormat, 125) : null;
		formatCode = seriesFormatCode != null ? seriesFormatCode : formatCode;

		int dataFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, firstIndex, 25);
		// The data format record (25) and its auto flag (-175) decide where frameType and text
		// come from: the format record when it is set and not automatic, else the linked cell's
		// style.
		boolean autoFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, firstIndex, -175) == 1 ? true : false;
		
		boolean horizontal = isHorizontal();
		boolean isCateStr = horizontal ? chart.isCategoryString() : chart.isCategoryString2();
		String serice[] = horizontal ? (chart.getCategoryLabels() == null ? null : chart.getCategoryLabels()[0]) : (chart.getCategoryLabels2() == null ? null : chart.getCategoryLabels2()[0]);
		String seric[] = horizontal ? (chart.getFormatCategoryLabels() == null ? null : chart.getFormatCategoryLabels()[0]) : (chart.getFormatCategoryLabels2() == null ? null : chart.getFormatCategoryLabels2()[0]);
		
		int frameType = 0;
		String text = null;
		if (!autoFormat && dataFormat != -1) {
			frameType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, dataFormat, -260);
			text = AttrHelper.getTextAttrF(chart.isheet, 268435485, dataFormat, 124);
		} else {
			TextStyle cell = ChartDataUtil.getCell(chart.isheet, chart.chartIndex, true, horizontal, firstIndex, true);
			if (cell != null) {
				frameType = cell.frameType;
				text  = cell.frameText;
			}
		}
		
		// Chart and series flags (-134): when bit 6 of the series flags is clear, the chart's bits
		// are ORed in. Bit 3 set turns automatic formatting off.
		int IndexMode = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, 31, -134);
		int indexMode = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 655360, firstIndex, 31, -134);
		indexMode = (indexMode >> 6 & 1) == 0 ? indexMode | IndexMode : indexMode;
		autoFormat = (indexMode >> 3 & 1) == 1 ? false : autoFormat;
		
		// A point with its own data format record overrides the series frameType and text.
		int pointDataFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + j, 25);
		pointDataFormat = pointDataFormat == -1 ? dataFormat : pointDataFormat;
		if (pointDataFormat != dataFormat) {
			frameType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, pointDataFormat, -260);
			text = AttrHelper.getTextAttrF(chart.isheet, 268435485, pointDataFormat, 124);
		}
		// Point flags come from the series when point and series share the number format id, else
		// from the point record, and are then merged with chart and series flags.
		int pointMode = seriesFormat == pointFormat ? indexMode : 
			AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + j, 31, -134);
		boolean isIndex = isShownAt((firstIndex << 16) + j, autoFormat);
		pointMode = mergeFlags(IndexMode, indexMode, pointMode);
		// When any of the low six flag bits and bit 3 are set, index and category mode are forced
		// on; with no data format at all the text falls back to "0%" with frameType 6.
		if ((pointMode & 63) != 0 && (pointMode >> 3 & 1) == 1) {
			if (pointDataFormat == -1) {
				text = "0%";
				frameType = 6;
			}
			isIndex = true;
			isCateStr = true;
		}
		
		// The last label slot is the combined slice; its percent sums the last visibleCount
		// entries.
		if (j == labelRects[0].length - 1) {
			int len = percents.length - 1;
			double point = 0;
			// With frameType 6 and a custom text the items' own percent values are summed from the
			// end; otherwise percents is reordered so moved points come last, and their
			// whole-number percents are summed and divided by 100.
			if (frameType == 6 && !text.equals("0%")) {
				for (int k = len; k > len - visibleCount; k--) {
					point += data.items[k].percent;
				}
			} else {
				// Example: percents 40, 30, 20, 10 with points 1 and 3 moved become 40, 20, 30,
				// 10; with visibleCount 2 the sum is 30 + 10, giving 0.4.
				int priCount = data.countPrimary();
				int newPercent[] = new int[percents.length];
				int first = priCount - layout.countLast();
				int last = 0;
				// hidden slices go to the end, in their original order
				for (int k = 0; k < priCount; k++) {
					if (!data.items[k].outer) {
						newPercent[first + last] = percents[k];
						last++;
					} else {
						newPercent[k - last] = percents[k];
					}
				}
				for (int k = len; k > len - visibleCount; k--) {
					point +=  newPercent[k] / 100d;
				}
			}
			// Stores the combined percent as a whole number (0.4 gives 40); getHitIndex shows the
			// value stored by the latest call in the combined slice's tip.
			chart.setPieTipV((int) Math.round(100 * point));
			
			double value = layout.titleItem.rawValue;
			// The combined value is formatted with frameType and text, except that when hasFrame
			// is set and index or category mode is on it is formatted plain.
			String category = !isCateStr && !isIndex || !hasFrame ? formatValue(value, frameType, text) : formatValue(value, 0, null);
			StringBuffer sb = measureLabel((firstIndex << 16) + j, pointFormat, name, category, null, formatCode, layout.titleItem.rawValue, point, null, true, frameType, text, pointMode, isIndex, isCateStr, isMax); 
			return sb == null ? null : sb.toString();
		} else {
			// Ordinary point: the category is the raw label formatted with frameType and text, or
			// in index or category mode the pre-formatted label; an index past either array leaves
			// it empty.
			String category = "";
			if (!isCateStr && !isIndex) {
				if (serice != null && j < serice.length) {
					String label = serice[j];
					if (label != null) {
						category = formatString(label, frameType, text);
					}
				}
			} else if (seric != null && j < seric.length) {
				category = seric[j];
			}
			String seriesValue = seriesValues != null && j < seriesValues.length ? seriesValues[j] : null;
			// Percent comes from the item with frameType 6 and custom text, else from percents as
			// a fraction; NaN and infinite values count as 0.
			double point = frameType == 6 && !text.equals("0%") ? data.items[j].percent : percents[j] / 100d;
			double value = values[j];
			value = Double.isNaN(value) || Double.isInfinite(value) ? 0d : value;
			int newChartFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + j, 31);
			if (newChartFormat == -1) {
				newChartFormat = seriesFormat == -1 ? chartFormat : seriesFormat;
			}
			StringBuffer sb = measureLabel((firstIndex << 16) + j, newChartFormat, name, seriesValue, category, formatCode, value, point, null, false, frameType, text, pointMode, isIndex, isCateStr, isMax); 
			return sb == null ? null : sb.toString();
		}
	}

	@Override
	public void initSeries() {
		super.initSeries();
		if (released) {
			releaseData();
			return;
		}
		// prepare rebuilds the layout and moves points into the column; nothing further is done
		// without data or points.
		prepare();
		if (data == null) {
			return;
		}
		if (data.countPrimary() == 0) {
			return;
		}
		
		// Cleared so initChartData can measure again; it raises labelGap to the tallest label.
		labelRects = null;
		labelGap = 0;

		initChartData();
		
		int lvls = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
		// No label room is kept when the chart area is user-set, there is more than one level, or
		// hasSpecialAttr holds.
		if (chart.getChartArea().isDefined() || lvls > 1 || hasSpecialAttr()) {
			labelGap = 0;
		}
		
		// Order matters: computeLayout sets radius and centre, placeLabels moves exploded centres
		// and shrinks the radius, and the shapes built below use both.
		computeLayout();
		placeLabels();
		
		// Circle slices get an arc with sweep -h, running clockwise, plus sector data; moved
		// points get the box that computeLayout gave them.
		for (int i = 0; i < data.countPrimary(); i++) {
			double h = data.items[i].fraction * 360;
			int radius = layout.columnCount;
			if (data.items[i].outer) {
				drawArc(data.items[i], radius, data.items[i].startAngle, -h);
				RingChartBase.drawSector(data.items[i], radius, radius, data.items[i].startAngle, h);
			} else {
				drawShape(data.items[i], data.items[i].left, data.items[i].top, data.items[i].width, data.items[i].bottom);
				RingChartBase.layoutBoxHandles(data.items[i]);
			}
		}
		
		int radius = layout.columnCount;
		double h = layout.titleItem.fraction * 360;
		
		// When the combined slice is the only circle item, or there is no data, it becomes a full
		// circle: h is -360, so the arc sweep -h is 360.
		boolean cn = (layout.countFirst() == 1) || data.noData;
		if (cn) {
			h = -360;
		}	
		
		layout.titleItem.arc.a(layout.titleItem.x - radius, layout.titleItem.y - radius, radius * 2, radius * 2, layout.titleItem.startAngle, -h, 2);
		
		// Marked as not a circle slice after its arc is built; drawLabelHook and getHitIndex test
		// this flag.
		layout.titleItem.outer = false;
		RingChartBase.drawSector(layout.titleItem, radius, radius, layout.titleItem.startAngle, h);
		
		// Reads the combined slice's arc bounds, so it has to follow the arc built above.
		computeLabelArcs();
		
		// labelRects stays null when no number format is set at any level, and then no label is
		// placed.
		if (labelRects != null) {
			placeCenterLabel();
		}
	}
	
	/**
	 * Draws a leader line from a slice or column box to its label when the label lies away from
	 * the shape; j equal to the point count means the combined slice, and larger j draws nothing.
	 */
	@Override
	protected void drawLabelHook(com.android.a.a.p g, int i, int j, int mode, int left, int top, int width, int height,
			com.android.a.a.d.b arc, float r, float svgZoom) {
		int count = data.countPrimary();
		if (j <= count) {
			Node2 node;
			if (j < count) {
				node = data.items[j];
			} else {
				node = layout.titleItem;
			}
			// No line when the scaled shape already overlaps the label rectangle.
			double scale = r;
			arc.a(node.arc.a() * scale, node.arc.b() * scale, node.arc.d() * scale, node.arc.c() * scale, node.arc.f(), node.arc.g(), 2);
			double x = left;
			double y = top;
			double w = width;
			double h = height;
			if (arc.intersects(x, y, w, h)) {
				return;
			}
			
			// The elbow length is 5 px times the scale, at least 1.
			int dist = (int) (r * 5f);
			dist = dist < 1 ? 1 : dist;
			
			com.android.a.a.g oldColor = g.getColor();
			g.setColor(com.android.a.a.g.j);
			// Column box: the line starts at the column's right edge, level with the box middle,
			// and is drawn only when the label centre lies right of that point and the label
			// misses the box.
			if (!node.outer && j < count) {
				int cX = (int) (layout.width * r) + (int) (layout.rowCount * r);
				int cY = (int) (node.top * scale + node.bottom * scale / 2);
				int right2 = width / 2 + left;
				int bottom2 = height / 2 + top;
				com.android.a.a.ae labelRect = ChartUtils.tempRect;
				labelRect.a((int) (node.points.a * r), (int) (node.points.b * r), 
						(int) (node.points.c * r), (int) (node.points.d * r));
				if (!labelRect.intersects(x, y, w, h) && right2 > cX) {
					com.android.a.a.q g2 = (com.android.a.a.q) g;
					com.android.a.a.ah oldStroke = g2.getStroke();
					float f = r * 1f;
					f = f < 1 ? 1 : f;
					g2.setStroke(new e_2(f, 2, 2));
					// Label centre above the start: the route goes to whichever of the label's
					// bottom middle and left middle is nearer, through an elbow dist px outside
					// the label.
					if (bottom2 < cY) {
						int labelBottom = top + height;
						if ((int) ChartUtils.distance(cX, cY, left, bottom2) > (int) ChartUtils.distance(cX, cY, right2, labelBottom)) {
							int elbowY = labelBottom + dist;
							g.drawLine(cX, cY, right2, elbowY);
							g.drawLine(right2, elbowY, right2, labelBottom);
						} else {
							int elbowX = left - dist;
							g.drawLine(cX, cY, elbowX, bottom2);
							g.drawLine(elbowX, bottom2, left, bottom2);
						}
					} else if (bottom2 <= cY) {
						if ((int) ChartUtils.distance(cX, cY, left, cY) > dist) {
							g.drawLine(cX, cY, left, cY);
						}
					} else {
						if ((int) ChartUtils.distance(cX, cY, left, bottom2) > (int) ChartUtils.distance(cX, cY, right2, top)) {
							int elbowY = top - dist;
							g.drawLine(cX, cY, right2, elbowY);
							g.drawLine(right2, elbowY, right2, top);
						} else {
							int elbowX = left - dist;
							g.drawLine(cX, cY, elbowX, bottom2);
							g.drawLine(elbowX, bottom2, left, bottom2);
						}
					}
					g.setColor(oldColor);
					g2.setStroke(oldStroke);
				}
				// Column boxes never fall through to the slice route below.
				return;
			}
			
			// Circle slice: the line starts on the rim at the mid-angle from the possibly exploded
			// centre; k is the slope at right angles to that radius, passed with the scaled points
			// to isBeyondSlice, and nothing is drawn when that test fails or the label centre is
			// exactly the rim point.
			double c = (- node.startAngle + node.fraction * 360 / 2) * Math.PI / 180;
			int px = (int) (node.x + layout.columnCount * Math.cos(c));
			int py = (int) (node.y + layout.columnCount * Math.sin(c));
			int right2 = width / 2 + left;
			int bottom2 = height / 2 + top;
			float fx = px;
			float fy = py;
			float k = -(fx - node.x) / (fy - node.y);
			int t1 = (int) (fx * r);
			int t2 = (int) (fy * r);
			if (!ChartUtils.isBeyondSlice(t1, t2, (int) (node.x * r), (int) (node.y * r), right2, bottom2, k)) {
				return;
			}
			if (right2 == t1 && bottom2 == t2) {
				return;
			}
			// two elbow routes to the label; the one ending nearer to the slice edge is drawn
			int endX1;
			int endY1;
			int elbowX1;
			int elbowY1;
			int endX2;
			int endY2;
			int elbowX2;
			int elbowY2;
			// Each quadrant of the label centre relative to the rim point gives a side route to
			// the left or right middle and a vertical route to the top or bottom middle; on an
			// axis only one route exists and both candidates are the same.
			if (right2 > t1 && bottom2 < t2) {
				endX1 = left;
				endY1 = bottom2;
				elbowX1 = left - dist;
				elbowY1 = bottom2;
				endX2 = right2;
				endY2 = top + height;
				elbowX2 = right2;
				elbowY2 = top + height + dist;
			} else if (right2 > t1 && bottom2 > t2) {
				endX1 = left;
				endY1 = bottom2;
				elbowX1 = left - dist;
				elbowY1 = bottom2;
				endX2 = right2;
				endY2 = top;
				elbowX2 = right2;
				elbowY2 = top - dist;
			} else if (right2 < t1 && bottom2 > t2) {
				endX1 = left + width;
				endY1 = bottom2;
				elbowX1 = left + width + dist;
				elbowY1 = bottom2;
				endX2 = right2;
				endY2 = top;
				elbowX2 = right2;
				elbowY2 = top - dist;
			} else if (right2 < t1 && bottom2 < t2) {
				endX1 = left + width;
				endY1 = bottom2;
				elbowX1 = left + width + dist;
				elbowY1 = bottom2;
				endX2 = right2;
				endY2 = top + height;
				elbowX2 = right2;
				elbowY2 = top + height + dist;
			} else {
				if (right2 == t1 && bottom2 < t2) {
					endX1 = right2;
					endY1 = top + height;
					elbowX1 = right2;
					elbowY1 = top + height + dist;
				} else if (right2 == t1 && bottom2 > t2) {
					endX1 = right2;
					endY1 = top;
					elbowX1 = right2;
					elbowY1 = top - dist;
				} else if (bottom2 == t2 && right2 < t1) {
					endX1 = left + width;
					endY1 = bottom2;
					elbowX1 = left + width + dist;
					elbowY1 = bottom2;
				} else {
					endX1 = left;
					endY1 = bottom2;
					elbowX1 = left - dist;
					elbowY1 = bottom2;
				}
				endX2 = endX1;
				endY2 = endY1;
				elbowX2 = elbowX1;
				elbowY2 = elbowY1;
			}
			int endX;
			int endY;
			int elbowX;
			int elbowY;
			// The candidate whose end is nearer the rim point wins; a tie goes to the side route.
			if ((int) ChartUtils.distance(t1, t2, endX1, endY1) <= (int) ChartUtils.distance(t1, t2, endX2, endY2)) {
				endX = endX1;
				endY = endY1;
				elbowX = elbowX1;
				elbowY = elbowY1;
			} else {
				endX = endX2;
				endY = endY2;
				elbowX = elbowX2;
				elbowY = elbowY2;
			}
			// The stroke width follows the scale, at least 1; colour and stroke are put back after
			// the two segments.
			com.android.a.a.q g2 = (com.android.a.a.q) g;
			com.android.a.a.ah oldStroke = g2.getStroke();
			float f = r * 1f;
			f = f < 1 ? 1 : f;
			g2.setStroke(new e_2(f, 2, 2));
			g.drawLine(t1, t2, elbowX, elbowY);
			g.drawLine(elbowX, elbowY, endX, endY);
			g.setColor(oldColor);
			g2.setStroke(oldStroke);
		}
	}
	
	@Override
	public void drawData(com.android.a.a.p g, boolean difNewNull, int mode, float s, float ratio) {
		// Paints with the connector lines shown.
		paint(g, difNewNull, mode, s, ratio, true);
	}
	
	/**
	 * Paints connectors, shadows, circle slices, column boxes, the combined slice and, when no
	 * point was moved, an empty patterned column, in that order so later shapes cover earlier
	 * ones. Nothing is drawn once released.
	 */
	public void paint(com.android.a.a.p g, boolean difNewNull, int mode, float s, float ratio, boolean showAxis) {
		if (this.released) {
			return;
		}
		// All shapes use the smaller of the two scale factors.
		s = s < ratio ? s : ratio;
		
		// Series fill (66) and line (72) records give the defaults each point falls back to; the
		// fill paint, its texture index and transparency flag are read once for reuse.
		int chartType = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, firstIndex, 66);
		AttributeTable attributeSet = chart.isheet.getDocument().getRecordCache();
		int backType = CellTextUtil.defaultIndex;
		com.android.a.a.aa paint = FillAttrKit.buildSchemePaint(attributeSet, 268435479, chartType, null, false, null, mode == backType ? 0 : mode);
		int texture = FillAttrKit.getFillEffectIndex(attributeSet, 268435479, chartType);
		boolean solid = FillAttrKit.isFillTransparent(attributeSet, 268435479, chartType);
		int frameType = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, firstIndex, 72);
		int lineType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435479, chartType, -210);
		boolean pie3D = isVaryColors(); // choice: twin PieChartLayout.drawSeries reads isVaryColors() here and picks point vs series colour the same way
		float lineWidth = ChartUtils.getLineWidth(chart.isheet, -1, frameType);
		int lineStyle = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType, -154);
		int Sverskey = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType, -155);
		com.android.a.a.g color = ChartUtils.getLineColor(chart.isheet, -1, frameType, Sverskey);
		// Series shadow flag (-182), used when a point has no flag of its own.
		int isPie3D = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex, 655360, firstIndex, -182, false);
		int fillStyle = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
		int fillSize = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
		
		com.android.a.a.q g2 = (com.android.a.a.q) g;
		float sx;
		boolean sc;
		// With a DPI scale, fills are drawn in a space scaled by 1/sx with coordinates times s·sx,
		// netting to s: at 96 dpi sx = 72/96 = 0.75, so graphics scale by 1.333 and coordinates by
		// 0.75·s. Each such scale is undone right after the fill.
		if (difNewNull && ThemeColors.dpiScaleX != 1) {
			sx = 72f / ContentTypeUtil.screenDpi[0];
			sc = true;
		} else {
			sc = false;
			sx = 1;
		}
		boolean SLineAuto = ChartUtils.isLineScaled(chart.isheet, frameType, sc);
		
		com.android.a.a.d.b arc = new com.android.a.a.d.b.a();
		com.android.a.a.d.p rect = new com.android.a.a.d.p.b();
		// Connectors exist only when points were moved; mode -1 (attribute 80 unset) draws the
		// default outline, or a styled one when fillSize is above zero.
		if (layout.countLast() > 0 && showAxis) {
			com.android.a.a.d.k axis = new com.android.a.a.d.k.a();
			int showAxisMode = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, axisType, 80);
			if (showAxisMode == -1) {
				com.android.a.a.d.k line = layout.axisX;
				double scale = s;
				axis.a(line.a() * scale, line.b() * scale, line.c() * scale, line.d() * scale);
				if (fillSize > 0) {
					ChartUtils.drawStyledOutline(g, axis, s, mode, fillSize, PieLabelUtil.elementColor(fillSize, 43), 1, PieLabelUtil.getLineStyle(fillSize, 43));
				} else {
					ChartUtils.drawDefaultOutline(g, axis, s, mode);
				}
				line = layout.axisY;
				axis.a(line.a() * scale, line.b() * scale, line.c() * scale, line.d() * scale);
				if (fillSize > 0) {
					ChartUtils.drawStyledOutline(g, axis, s, mode, fillSize, PieLabelUtil.elementColor(fillSize, 43), 1, PieLabelUtil.getLineStyle(fillSize, 43));
				} else {
					ChartUtils.drawDefaultOutline(g, axis, s, mode);
				}
			} else {
				com.android.a.a.d.k line = layout.axisX;
				double scale = s;
				axis.a(line.a() * scale, line.b() * scale, line.c() * scale, line.d() * scale);
				ChartUtils.drawOutline(chart.isheet, showAxisMode, g, axis, difNewNull, mode, s);
				line = layout.axisY;
				axis.a(line.a() * scale, line.b() * scale, line.c() * scale, line.d() * scale);
				ChartUtils.drawOutline(chart.isheet, showAxisMode, g, axis, difNewNull, mode, s);
			}
		}
		
		// Shadow width is 3 px times the scale, at least 1; shadows come first so the slices paint
		// over them, and the loops run from the last point back.
		int lineWidth2 = (int) (3 * s);
		lineWidth2 = lineWidth2 < 1 ? 1 : lineWidth2;
		for (int i = data.countPrimary() - 1; i >= 0; i--) {
			if (data.noData || !data.items[i].outer) {
				continue;
			}
			
			// Point shadow flag (-178); Integer.MAX_VALUE means unset and the series flag applies,
			// and only 1 draws a shadow.
			int lineType2 = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + i, -178, false);
			if (lineType2 == Integer.MAX_VALUE) {
				lineType2 = isPie3D;
			}
			if (lineType2 != 1) {
				continue;
			}
			com.android.a.a.d.b arc1 = data.items[i].arc;
			arc.a(arc1.a() * s, arc1.b() * s, arc1.d() * s, arc1.c() * s, arc1.f(), arc1.g(), 2);
			ChartUtils.drawShadow(g2, arc, 2, lineWidth2, mode);
		}

		boolean layoutTitle = layout.countLast() > 0;
		int lineType2 = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + data.countPrimary(), -178, false);
		if (lineType2 == Integer.MAX_VALUE) {
			lineType2 = isPie3D;
		}
		if (lineType2 == 1 && layoutTitle) {
			com.android.a.a.d.b arc1 = layout.titleItem.arc;
			arc.a(arc1.a() * s, arc1.b() * s, arc1.d() * s, arc1.c() * s, arc1.f(), arc1.g(), 2);
			ChartUtils.drawShadow(g2, arc, 2, lineWidth2, mode);
		}

		int frameType2 = AttrHelper.getAttrFlag196608(chart.isheet, chart.chartIndex);
		int angle = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
		int priCount = data.countPrimary();
		for (int i = data.countPrimary() - 1; i >= 0; i--) { 
			if (data.noData || !data.items[i].outer) {
				continue;
			}
			
			// Point fill (68) and line (74) records fall back to the series ones; the fill
			// record's type (-210) chooses: below 1 automatic colours, above 1 a stored fill,
			// exactly 1 no fill.
			int chartType2 = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + i, 68);
			chartType2 = chartType2 == -1 ? chartType : chartType2;
			int lineType3 = AttrHelper.getIntAttrDSecond(chart.isheet, 268435479, chartType2, -210);
			int frameType3 = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + i, 74);
			frameType3 = frameType3 == -1 ? frameType : frameType3;
			int Sframeflag1 = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType3, -155);
			com.android.a.a.d.b arc1 = data.items[i].arc;
			float scale;
			if (sc) {
				double sxy = 1f / sx;
				g2.scale(sxy, sxy);
				scale = s * sx;
			} else {
				scale = s;
			}
			arc.a(arc1.a() * scale, arc1.b() * scale, arc1.d() * scale, arc1.c() * scale, arc1.f(), arc1.g(), 2);
			com.android.a.a.g backColor;
			if (lineType3 < 1) {
				// With isVaryColors each slice takes its own colour index, else all take the
				// series index.
				if (pie3D) {
					backColor = ChartUtils.getSeriesColor(i, priCount, angle, frameType2, fillStyle);
					ChartUtils.fillAuto(i, g, arc, mode, priCount, angle, frameType2, fillStyle, fillSize, difNewNull);
				} else {
					backColor = ChartUtils.getSeriesColor(firstIndex, priCount, angle, frameType2, fillStyle);
					ChartUtils.fillAuto(firstIndex, g, arc, mode, priCount, angle, frameType2, fillStyle, fillSize, difNewNull);
				}
			} else {
				if (lineType3 > 1) {
					com.android.a.a.aa newPaint;
					// A point using the series fill reuses the series paint, fitted to the slice
					// shape when it is a texture (texture index set, transparency flag set, paint
					// not a plain g colour); a point with its own fill passes null and the fill
					// type from its own record.
					if (chartType2 == chartType) {
						if (chartType2 != -1 && texture != Integer.MAX_VALUE && texture != -1 && solid && !(paint instanceof com.android.a.a.g)) {
							newPaint = FillAttrKit.adjustPaintToShape(attributeSet, 268435479, chartType, texture, paint, arc,
									mode == CellTextUtil.defaultIndex ? 0 : mode);
						} else {
							newPaint = paint;
						}
						lineType3 = lineType;
					} else {
						newPaint = null;
					}
					ChartUtils.fillShape(chart.isheet, i, chartType2, g, arc, newPaint, attributeSet, lineType3, difNewNull, mode, priCount, angle, frameType2, fillStyle);
				}
				// backColor is set only for automatic fills; it is what getBorderColor receives
				// for styled borders.
				backColor = null;
			}
			
			if (sc) {
				double sxy = sx;
				g2.scale(sxy, sxy);
			}
			// A line flag (-155) below 1 means an automatic border: the default outline when both
			// style attributes are negative, else a styled one. Otherwise an explicit line is
			// drawn when both are negative or the flag is non-zero, reusing the series width,
			// style and colour if the point shares the series line record.
			if (Sframeflag1 < 1) {
				if (angle < 0 && fillStyle < 0) {
					arc.a(arc1.a() * s, arc1.b() * s, arc1.d() * s, arc1.c() * s, arc1.f(), arc1.g(), 2);
					ChartUtils.drawDefaultOutline(g, arc, s, mode);
				} else if (fillStyle >= 0 || angle >= 0 && fillStyle < 0) {
					arc.a(arc1.a() * s, arc1.b() * s, arc1.d() * s, arc1.c() * s, arc1.f(), arc1.g(), 2);
					ChartUtils.drawStyledOutline(g, arc, s, mode, fillSize, PieLabelUtil.getBorderColor(fillSize, backColor), PieLabelUtil.getBorderWidth(fillSize), PieLabelUtil.getBorderStyle(fillSize));
				}
			} else {
				float f = -1;
				int t;
				com.android.a.a.g CColor = null;
				boolean lineAuto;
				int lineFlag;
				if (frameType3 == frameType) {
					f = lineWidth;
					t = lineStyle;
					CColor = color;
					lineAuto = SLineAuto;
					lineFlag = Sverskey;
				} else {
					lineFlag = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType3, -155);
					lineAuto = ChartUtils.isLineScaled(chart.isheet, frameType3, sc);
					t = -1;
				}
				if (angle < 0 && fillStyle < 0 || lineFlag != 0) {
					float frameScale;
					if (lineAuto) {
						double sxy = 1f / sx;
						g2.scale(sxy, sxy);
						frameScale = s * sx;
					} else {
						frameScale = s;
					}
					arc.a(arc1.a() * frameScale, arc1.b() * frameScale, arc1.d() * frameScale, arc1.c() * frameScale, arc1.f(), arc1.g(), 2);
					ChartUtils.drawOutline(chart.isheet, frameType3, g, arc, f, t, CColor, lineFlag, difNewNull, mode, frameScale);
					if (lineAuto) {
						double sxy = sx;
						g2.scale(sxy, sxy);
					}
				}
			}
		}
        
		// Column boxes, skipped when their percent is zero; same fill and border rules, with a
		// fixed shadow width of 3 and each box's own shadow flag.
		for (int i = data.countPrimary() - 1; i >= 0; i--) {
			if (data.noData || data.items[i].outer || data.items[i].percent == 0) {
				continue;
			}
			
			int chartType2 = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + i, 68);
			chartType2 = chartType2 == -1 ? chartType : chartType2;
			int lineType3 = AttrHelper.getIntAttrDSecond(chart.isheet, 268435479, chartType2, -210);
			int frameType3 = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + i, 74);
			frameType3 = frameType3 == -1 ? frameType : frameType3;
			int Sframeflag1 = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType3, -155);
			
			int isPie3D1 = AttrHelper.getIntAttrAltFlag(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + i, -178, false);
			if (isPie3D1 == Integer.MAX_VALUE) {
				isPie3D1 = isPie3D;
			}
			
			com.android.a.a.ae rect1 = data.items[i].points;
			float scale;
			if (sc) {
				double sxy = 1f / sx;
				g2.scale(sxy, sxy);
				scale = s * sx;
			} else {
				scale = s;
			}
			rect.b(rect1.a() * scale, rect1.b() * scale, rect1.d() * scale, rect1.c() * scale);
			if (isPie3D1 == 1) {
				ChartUtils.drawShadow(g2, rect, 2, 3, mode);
			}
			
			com.android.a.a.g backColor;
			if (lineType3 < 1) {
				if (pie3D) {
					backColor = ChartUtils.getSeriesColor(i, priCount, angle, frameType2, fillStyle);
					ChartUtils.fillAuto(i, g, rect, mode, priCount, angle, frameType2, fillStyle, fillSize, difNewNull);
				} else {
					backColor = ChartUtils.getSeriesColor(firstIndex, priCount, angle, frameType2, fillStyle);
					ChartUtils.fillAuto(firstIndex, g, rect, mode, priCount, angle, frameType2, fillStyle, fillSize, difNewNull);
				}
			} else {
				if (lineType3 > 1) {
					com.android.a.a.aa newPaint;
					if (chartType2 == chartType) {
						if (chartType2 != -1 && texture != Integer.MAX_VALUE && texture != -1 && solid && !(paint instanceof com.android.a.a.g)) {
							newPaint = FillAttrKit.adjustPaintToShape(attributeSet, 268435479, chartType, texture, paint, rect,
									mode == CellTextUtil.defaultIndex ? 0 : mode);
						} else {
							newPaint = paint;
						}
						lineType3 = lineType;
					} else {
						newPaint = null;
					}
					ChartUtils.fillShape(chart.isheet, i, chartType2, g, rect, newPaint, attributeSet, lineType3, difNewNull, mode, priCount, angle, frameType2, fillStyle);
				}
				backColor = null;
			}
			
			if (sc) {
				double sxy = sx;
				g2.scale(sxy, sxy);
			}
			if (Sframeflag1 < 1) {
				if (angle < 0 && fillStyle < 0) {
					rect.b(rect1.a() * s, rect1.b() * s, rect1.d() * s, rect1.c() * s);
					ChartUtils.drawDefaultOutline(g, rect, s, mode);
				} else if (fillStyle >= 0 || angle >= 0 && fillStyle < 0) {
					rect.b(rect1.a() * s, rect1.b() * s, rect1.d() * s, rect1.c() * s);
					ChartUtils.drawStyledOutline(g, rect, s, mode, fillSize, PieLabelUtil.getBorderColor(fillSize, backColor), PieLabelUtil.getBorderWidth(fillSize), PieLabelUtil.getBorderStyle(fillSize));
				}
			} else {
				float f;
				int t;
				com.android.a.a.g CColor;
				boolean lineAuto;
				int lineFlag;
				if (frameType3 == frameType) {
					f = lineWidth;
					t = lineStyle;
					CColor = color;
					lineAuto = SLineAuto;
					lineFlag = Sverskey;
				} else {
					lineFlag = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType3, -155);
					lineAuto = ChartUtils.isLineScaled(chart.isheet, frameType3, sc);
					CColor = null;
					f = -1;
					t = -1;
				}
				if (angle < 0 && fillStyle < 0 || lineFlag != 0) {
					float frameScale;
					if (lineAuto) {
						double sxy = 1f / sx;
						g2.scale(sxy, sxy);
						frameScale = s * sx;
					} else {
						frameScale = s;
					}
					rect.b(rect1.a() * frameScale, rect1.b() * frameScale, rect1.d() * frameScale, rect1.c() * frameScale);
					ChartUtils.drawOutline(chart.isheet, frameType3, g, rect, f, t, CColor, lineFlag, difNewNull, mode, frameScale);
					if (lineAuto) {
						double sxy = sx;
						g2.scale(sxy, sxy);
					}
				}
			}
		}
        
		// The combined slice, looked up at point index count, painted only when points were moved.
		if (layoutTitle) {
			int count = data.countPrimary();
			int chartType2 = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + count, 68);
			chartType2 = chartType2 == -1 ? chartType : chartType2;
			int lineType3 = AttrHelper.getIntAttrDSecond(chart.isheet, 268435479, chartType2, -210);
			int frameType3 = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + count, 74);
			frameType3 = frameType3 == -1 ? frameType : frameType3;
			int Sframeflag1 = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType3, -155);
			
			com.android.a.a.d.b arc1 = layout.titleItem.arc;
			float scale;
			if (sc) {
				double sxy = 1f / sx;
				g2.scale(sxy, sxy);
				scale = s * sx;
			} else {
				scale = s;
			}
			arc.a(arc1.a() * scale, arc1.b() * scale, arc1.d() * scale, arc1.c() * scale, arc1.f(), arc1.g(), 2);
			com.android.a.a.g backColor;
			if (lineType3 < 1) {
				if (pie3D) {
					backColor = ChartUtils.getSeriesColor(count, priCount, angle, frameType2, fillStyle);
					ChartUtils.fillAuto(count, g, arc, mode, priCount, angle, frameType2, fillStyle, fillSize, difNewNull);
				} else {
					backColor = ChartUtils.getSeriesColor(firstIndex, priCount, angle, frameType2, fillStyle);
					ChartUtils.fillAuto(firstIndex, g, arc, mode, priCount, angle, frameType2, fillStyle, fillSize, difNewNull);
				}
			} else {
				if (lineType3 > 1) {
					com.android.a.a.aa newPaint;
					if (chartType2 == chartType) {
						if (chartType2 != -1 && texture != Integer.MAX_VALUE && texture != -1 && solid && !(paint instanceof com.android.a.a.g)) {
							newPaint = FillAttrKit.adjustPaintToShape(attributeSet, 268435479, chartType, texture, paint, arc,
									mode == CellTextUtil.defaultIndex ? 0 : mode);
						} else {
							newPaint = paint;
						}
						lineType3 = lineType;
					} else {
						newPaint = null;
					}
					ChartUtils.fillShape(chart.isheet, count, chartType2, g, arc, newPaint, attributeSet, lineType3, difNewNull, mode, priCount, angle, frameType2, fillStyle);
				}
				backColor = null;
			}
			if (sc) {
				double sxy = sx;
				g2.scale(sxy, sxy);
			}
			
			if (Sframeflag1 < 1) {
				if (angle < 0 && fillStyle < 0) {
					arc.a(arc1.a() * s, arc1.b() * s, arc1.d() * s, arc1.c() * s, arc1.f(), arc1.g(), 2);
					ChartUtils.drawDefaultOutline(g, arc, s, mode);
				} else if (fillStyle >= 0 || angle >= 0 && fillStyle < 0) {
					arc.a(arc1.a() * s, arc1.b() * s, arc1.d() * s, arc1.c() * s, arc1.f(), arc1.g(), 2);
					ChartUtils.drawStyledOutline(g, arc, s, mode, fillSize, PieLabelUtil.getBorderColor(fillSize, backColor), PieLabelUtil.getBorderWidth(fillSize), PieLabelUtil.getBorderStyle(fillSize));
				}
			} else {
				// A point-level line record replaces the series line values; they are not read
				// again in this call.
				if (frameType3 != frameType) {
					Sverskey = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, frameType3, -155);
					SLineAuto = ChartUtils.isLineScaled(chart.isheet, frameType3, sc);
					color = null;
					lineWidth = -1;
					lineStyle = -1;
				}
				if (angle < 0 && fillStyle < 0 || Sverskey != 0) {
					float frameScale;
					if (SLineAuto) {
						double sxy = 1f / sx;
						g2.scale(sxy, sxy);
						frameScale = s * sx;
					} else {
						frameScale = s;
					}
					arc.a(arc1.a() * frameScale, arc1.b() * frameScale, arc1.d() * frameScale, arc1.c() * frameScale, arc1.f(), arc1.g(), 2);
					ChartUtils.drawOutline(chart.isheet, frameType3, g, arc, lineWidth, lineStyle, color, Sverskey, difNewNull, mode, frameScale);
					if (SLineAuto) {
						double sxy = sx;
						g2.scale(sxy, sxy);
					}
				}
			}
		}
		
		// With data but no moved point, the column is still drawn as an empty box filled with a
		// crossed-arcs pattern and outlined, at the size computeLayout gave it.
		if (!data.noData && layout.countLast() == 0) {
			com.android.a.a.aa oldPaint = g2.getPaint();
			g2.setPaint(TexturePatterns.tileCrossedArcsPaint(com.android.a.a.g.j, com.android.a.a.g.a));
			float scale;
			if (sc) {
				double sxy = 1f / sx;
				g2.scale(sxy, sxy);
				scale = s * sx;
			} else {
				scale = s;
			}
			
			int centerX7 = (int) (layout.width * scale);
			double centerY7 = layout.height - data.threshold / 2;
			g2.fillRect(centerX7, (int) (centerY7 * scale), (int) (layout.rowCount * scale), (int) (data.threshold * scale));
			g2.setPaint(com.android.a.a.g.j);
			if (sc) {
				double sxy = sx;
				g2.scale(sxy, sxy);
			}
			centerX7 = (int) (layout.width * s);
			centerY7 = layout.height - data.threshold / 2;
			g2.drawRect(centerX7, (int) (centerY7 * s), (int) (layout.rowCount * s), (int) (data.threshold * s));
			g2.setPaint(oldPaint);
		}
	}
	
	/**
	 * Places a label's bound rectangle against an anchor rect of the node and hands it to
	 * updateLabelRect; a null bound means the label was not measured.
	 */
	protected void layoutLabel(Node2 field, int point, com.android.a.a.ae bound, boolean isCenterValue, boolean isSeries, int i) {
		if (bound == null) {
			return;
		}
		int labelWidth = bound.c;
		int labelHeight = bound.d;
		
		// A label with a stored position and no offset goes there directly, as fractions of the
		// chart area: 0.5 on an area 400 wide gives x 200. It is marked in offsetFlags and
		// clamped.
		if (getOffsetX(i) == -1 && getLabelX(i) != -1) {
			float chartX = getLabelX(i) * chart.getChartArea().getWidth();
			float chartY = getLabelY(i) * chart.getChartArea().getHeight();
			if (offsetFlags != null) {
				offsetFlags[0][i & 0xffff] = true;
			}
			bound.a((int) chartX, (int) chartY, labelWidth, labelHeight);
			clampRect(bound);
			return;
		}
		
		// The anchor is rects[point], moved 2 px right.
		com.android.a.a.ae rect = field.rects[point];
		int x = rect.a + 2;
		int y = rect.b;
		
		if (getOffsetX(i) == -1) {
			
			int t = getAttrValue(firstIndex, i); // choice: the label position attribute (16577), as DataLabelRenderer reads it
			// For circle slices and the combined slice, the anchor's side of the centre and the
			// mid-angle folded into -180..180 by IEEEremainder decide how the label hangs: near
			// horizontal it is centred vertically, between 80 and 100 degrees it is centred
			// horizontally.
			if (isCenterValue || field.outer) {
				float centerX = field.x;
				float centerY = field.y;
				double label = Math.IEEEremainder(field.arc.f() + field.arc.g() / 2, 360);
				switch (t) {
				// Position 1 puts the label on the centre side of the anchor. Example: anchor x
				// 300 right of a centre at 200, mid-angle 5 and a 60 by 20 label give x 240 and y
				// moved up by 10.
				case 1:
					if (x > centerX && (y == centerY || Math.abs(label) <= 10)) {
						y -= labelHeight / 2;
						x -= labelWidth;
					} else if (x < centerX && (y == centerY || 180 - Math.abs(label) <= 10)) {
						y -= labelHeight / 2;
					} else if (y > centerY && (x == centerX || Math.abs(label) >= 80 && Math.abs(label) <= 100)) {
						y -= labelHeight;
						x -= labelWidth / 2;
					} else if (y < centerY && (x == centerX || Math.abs(label) >= 80 && Math.abs(label) <= 100)) {
						x -= labelWidth / 2;
					} else if (x > centerX && y < centerY) {
						x -= labelWidth;
					} else if (x > centerX && y > centerY) {
						x -= labelWidth;
						y -= labelHeight;
					} else if (x < centerX && y > centerY) {
						y -= labelHeight;
					}
					break;
					
				// Position 0, like other values, puts the label on the outer side: right of the
				// centre its left edge is the anchor.
				case 0:
					if (x > centerX && (y == centerY || Math.abs(label) <= 15)) {
						y -= labelHeight / 2;
					} else if (x < centerX && (y == centerY || 180 - Math.abs(label) <= 15)) {
						y -= labelHeight / 2;
						x -= labelWidth;
					} else if (y > centerY && (x == centerX || Math.abs(label) >= 80 && Math.abs(label) <= 100)) {
						x -= labelWidth / 2;
					} else if (y < centerY && (x == centerX || Math.abs(label) >= 80 && Math.abs(label) <= 100)) {
						y -= labelHeight;
						x -= labelWidth / 2;
					} else if (x > centerX && y < centerY) {
						y -= labelHeight;
					} else if (x < centerX && y > centerY) {
						x -= labelWidth;
					} else if (x < centerX && y < centerY) {
						x -= labelWidth;
						y -= labelHeight;
					}
					break;
				
				// Position 3 centres the label between the corner of rects[2] and the anchor.
				case 3:
					int f3 = field.rects[2].a;
					int f4 = field.rects[2].b;
					x = (x - f3 - labelWidth) / 2 + f3;
					y = (y - f4 - labelHeight) / 2 + f4;
					break;
					
				default:
					if (x > centerX && (y == centerY || Math.abs(label) <= 15)) {
						y -= labelHeight / 2;
					} else if (x < centerX && (y == centerY || 180 - Math.abs(label) <= 15)) {
						y -= labelHeight / 2;
						x -= labelWidth;
					} else if (y > centerY && (x == centerX || Math.abs(label) >= 80 && Math.abs(label) <= 100)) {
						x -= labelWidth / 2;
					} else if (y < centerY && (x == centerX || Math.abs(label) >= 80 && Math.abs(label) <= 100)) {
						y -= labelHeight;
						x -= labelWidth / 2;
					} else if (x > centerX && y < centerY) {
						y -= labelHeight;
					} else if (x < centerX && y > centerY) {
						x -= labelWidth;
					} else if (x < centerX && y < centerY) {
						x -= labelWidth;
						y -= labelHeight;
					}
					break;
				}
			} else {
				// Column boxes: 1 centres it on rects[1].a with its top at rects[0].b, 3 centres
				// it on rects[1].a and rects[3].b, other values put its left at rects[2].a,
				// centred on rects[3].b.
				switch (t) {
				case 1:
					x = field.rects[1].a - labelWidth / 2;
					y = field.rects[0].b;
					break;
					
				case 3:
					x = field.rects[1].a - labelWidth / 2;
					y = field.rects[3].b - labelHeight / 2;
					break;
					
				default:
					x = field.rects[2].a;
					y = field.rects[3].b - labelHeight / 2;
					break;
				}
			}
		}

		// When an offset is set the rules above are skipped and the anchor point is passed on
		// unchanged.
		updateLabelRect(i, x, y, labelWidth, labelHeight, bound, isSeries);
	}
	
	@Override
	public boolean hitTest(int seriesIndex, com.android.a.a.ac mathPos, float s, float ratio) {
		int seriesIndexTo = toSeriesIndex((seriesIndex >> 16) - 1);
		if (seriesIndexTo == -1 || (seriesIndex & 0xFFFE) == -1) {
			return false;
		}
		
		boolean hit = false;
		int pos = data.countPrimary();
		for (int i = 0; i < pos; i++) {
			double h = data.items[i].fraction * 360;
			if (h >= 2) {
				if (data.items[i].outer) {
					hit = data.items[i].arc.contains(mathPos);
				} else {
					hit = data.items[i].points.b(mathPos);
				}
			} else {
				hit = ChartUtils.nearLine(data.items[i].shape, mathPos.x, mathPos.y);
			}
			if (hit) {
				break;
			}
		}
		if (!hit) {
			if (layout.titleItem.fraction * 360 >= 2) {
				return layout.titleItem.arc.contains(mathPos);
			}
			hit = ChartUtils.nearLine(layout.titleItem.shape, mathPos.x, mathPos.y);
		}
		
		return hit;
	}
	
	@Override
	protected int[] getPointIndices(int size, int i) {
		Node2 node = i < data.items.length ? data.items[i] : layout.titleItem;
		com.android.a.a.ae rect = node.rects[5];
		return new int[]{rect.a + 2, rect.b};
	}
	
	@Override
	public int getHitIndex(int type, com.android.a.a.ac mousePos, float s, float ratio) {
		if (this.released) {
			return 0;
		}
        
		com.android.a.a.ae r = new com.android.a.a.ae();        //定义图形，用于判断鼠标是否在该图形内部
		com.android.a.a.d.b arc = new com.android.a.a.d.b.a();
		com.android.a.a.d.k line = new com.android.a.a.d.k.a();

		boolean hitted;
		int result;
        
		int selectedSeries = getSelectedSeries();
		int selectedSer = toSeriesIndex(selectedSeries);
        
		StringBuffer tipStr = ChartUtils.tipBuffer;
        
		if (selectedSer != -1) {
			Node2 node;
			if (selectedSer != data.countPrimary()) {
				node = data.items[selectedSer];
			} else {
				node = layout.titleItem;
			}
			com.android.a.a.ae l = node.rects[0];
			// Label rect of the selected point moved 3 px up and left; its size is not scaled.
			r.a((int) (l.a * s) - 3, (int) (l.b * ratio) - 3, l.c, l.d);
			if (node.outer && r.b(mousePos)) {
				result = chart.getDataIndex();
				tipStr.setLength(0);
				boolean lastSeries = selectedSer == data.countPrimary();
				// The combined slice's tip shows its value and rounded percent, such as 12.5
				// (40%); other points show only the percent.
				if (lastSeries) {
					tipStr.append(Math.round(node.fraction * 100));
					String perSt = tipStr.toString();
					tipStr.setLength(0);
					tipStr.append(node.rawValue);
					tipStr.append(" (");
					tipStr.append(perSt);
					tipStr.append("%)");
					chart.setPieTip(tipStr.toString());
					chart.setTipInPointOrLine(true);
				} else {
					tipStr.append("(");
					tipStr.append(percents[selectedSer]);
					tipStr.append("%)");
					chart.setPieTip(tipStr.toString());
					chart.setTipInPointOrLine(false);
				}
				hitted = true;
			} else {
				hitted = false;
				result = 0;
			}
		} else {
			hitted = false;
			result = 0;
		}

		if (!hitted) {
			int last = data.countPrimary();
			boolean selected = false;
			for (int i = 0; i < data.countPrimary(); i++) {
				if (data.items[i].outer) {
					com.android.a.a.d.b arc1 = data.items[i].arc;
					// Only circle slices rebuild the scaled arc; a box hit sets selected, which
					// clears the highlight arc.
					arc.a(arc1.a() * s, arc1.b() * ratio, s * arc1.d(), arc1.c() * ratio, arc1.f(), arc1.g(), 2);
				}
				double h = data.items[i].fraction * 360;
				if (h >= 2) {
					if (data.items[i].outer) {
						hitted = arc.contains(mousePos);
					} else {
						com.android.a.a.ae graphRect = data.items[i].points;
						r.a((int) (graphRect.a * s), (int) (graphRect.b * ratio), (int) (graphRect.c * s), (int) (graphRect.d * ratio));
						hitted = r.b(mousePos);
						if (hitted) {
							selected = true;
						}
					}
				} else {
					com.android.a.a.d.k v = data.items[i].shape;
					line.a(v.a() * s, v.b() * ratio, v.c() * s, v.d() * ratio);
					hitted = ChartUtils.nearLine(line, mousePos.x, mousePos.y);
				}
				if (!hitted) {
					continue;
				}
				
				// Type other than 0 and 2 gives the point; type 0 gives the point only when this
				// series is already selected; otherwise the series. With firstIndex 0 and point 2
				// that is 65539 or 65536.
				if (type != 0 && type != 2) {
					result = ((firstIndex + 1) << 16) + i + 1;
				} else if (selectedSeries != firstIndex || type != 0) {
					result = (firstIndex + 1) << 16;
				} else {
					result = ((firstIndex + 1) << 16) + i + 1;
				}
				
				tipStr.setLength(0);
				tipStr.append("(");
				tipStr.append(percents[i]);
				tipStr.append("%)");
				this.chart.setPieTip(tipStr.toString());
				this.chart.setTipInPointOrLine(false);
				if (!selected && type != 1) {
					this.chart.setArc(arc);
					this.chart.setPieDataIndex(((firstIndex + 1) << 16) + i + 1);
				}
				if (selected) {
					this.chart.setArc(null);
				}
				break;
			}

			if (!hitted) {
				// Combined slice: a thin sweep (under 2 degrees both by fraction and by the arc's
				// g value) uses the line test; its tip uses the percent stored by getSeriesText
				// and its point code is the point count plus one.
				com.android.a.a.d.b arc1 = layout.titleItem.arc;
				arc.a(arc1.a() * s, arc1.b() * ratio, arc1.d() * s, arc1.c() * ratio, arc1.f(), arc1.g(), 2);
				if (!(layout.titleItem.fraction * 360 >= 2) && !(arc1.g() >= 2)) {
					com.android.a.a.d.k v = layout.titleItem.shape;
					line.a(v.a() * s, v.b() * ratio, v.c() * s, v.d() * ratio);
					hitted = ChartUtils.nearLine(line, mousePos.x, mousePos.y);
				} else {
					hitted = arc.contains(mousePos);
				}
				if (hitted) {
					tipStr.setLength(0);
					tipStr.append(this.chart.getPieTipV());
					String perSt = tipStr.toString();
					tipStr.setLength(0);
					tipStr.append(layout.titleItem.rawValue).append(" (").append(perSt).append("%)");
					this.chart.setPieTip(tipStr.toString());
					this.chart.setTipInPointOrLine(true);
					
					if (type != 1) {
						this.chart.setArc(arc);
						this.chart.setPieDataIndex(((firstIndex + 1) << 16) + last + 1);
					}
					
					if (type != 0 && type != 2 || selectedSeries == firstIndex && type == 0) {
						return ((firstIndex + 1) << 16) + last + 1;
					}
					return (firstIndex + 1) << 16;
				}
			}
		}
		return result;
	}
	
	@Override
	protected String getLabelString(int seriesIndex, int serTo) {
		return getSeriesText(seriesIndex, serTo, hasSpecialObject(), true); // choice: read as hasSpecialObject, the flag getSeriesText takes in DataLabelBase
	}
	
	@Override
	public void release() {
		lastHitPoint = null;
		hitPoint = null;
		if (layout != null) {
			layout = null;
		}
		super.release();
	}

	@Override
	public double getOffset(int seriesIndex, int seriesTo) {
		double offset = 0;
		if (data != null && data.items != null) {
			if (seriesTo < data.items.length) {
				return data.items[seriesTo].percent;
			}
			int start = percents.length - 1;
			for (int i = start; i > start - visibleCount; i--) {
				offset += data.items[i].percent;
			}
		}
		return offset;
	}
	
	@Override
	public void prepare() {
		super.prepare();
		if (data == null) {
			return;
		}
		
		// A fresh layout and combined slice each time, so sums from an earlier run don't build up.
		layout = new Group();
		layout.titleItem = new Node2();
		
		int len = data.countPrimary();
		int i;
		// Each picked point is marked not outer and its fraction and value are added to the
		// combined slice, which starts at the first picked point's start angle.
		switch (getLabelPosition()) {
			case 1:
				double radiusRatio = getRadiusRatio();
				if (Double.isNaN(radiusRatio)) {
					radiusRatio = 3;
				}
				// Value rule: NaN, infinite and nullValue count as 0, so they are moved whenever
				// the cut-off is positive; a NaN cut-off becomes 3.
				double values[] = chart.getYValues(seriesIndexes[0]);
				
				// Values are summed after scaling by ten to the power of the longest decimal part,
				// dot included, among the moved points, then divided back: 1.25 gives ".25" of
				// length 3, so the scale is 1000.
				int maxCount = 0;
				for (i = 0; i < len; i++) {
					double value1 = values[i];
					value1 = Double.isNaN(value1) || Double.isInfinite(value1) || value1 == nullValue ? 0 : value1;
					if (value1 < radiusRatio) {
						String valueString = String.valueOf(data.items[i].rawValue);
						int index = valueString.indexOf('.');
						if (index != -1) {
							int count = valueString.substring(index).length();
							if (maxCount <= count) {
								maxCount = count;
							}
						}
					}
				}
				boolean first = true;
				for (i = 0; i < len; i++) {
					double value1 = values[i];
					value1 = Double.isNaN(value1) || Double.isInfinite(value1) || value1 == nullValue ? 0 : value1;
					if (value1 < radiusRatio) {
						if (first) {
							layout.titleItem.startAngle = data.items[i].startAngle;
							first = false;
						}
						data.items[i].outer = false;
						layout.titleItem.fraction += data.items[i].fraction;
						layout.titleItem.rawValue += data.items[i].rawValue * Math.pow(10, maxCount);
					}
				}
				layout.titleItem.rawValue /= Math.pow(10, maxCount);
				break;
			
			case 2:
				// Percentage rule: with limit 10, points under a tenth of the total are moved.
				float limit = this.getLabelLimit();
				limit /= 100;
				maxCount = 0;
				for (i = 0; i < len; i++) {
					if (data.items[i].fraction < limit) {
						String s = String.valueOf(data.items[i].rawValue);
						int index = s.indexOf('.');
						if (index != -1) {
							int count = s.substring(index).length();
							if (maxCount <= count) {
								maxCount = count;
							}
						}
					}
				}
				
				first = true;
				for (i = 0; i < len; i++) {
					if (i >= 0 && data.items[i].fraction < limit) {
						if (first) {
							layout.titleItem.startAngle = data.items[i].startAngle;
							first = false;
						}
						data.items[i].outer = false;
						layout.titleItem.fraction += data.items[i].fraction;
						layout.titleItem.rawValue += data.items[i].rawValue * Math.pow(10, maxCount);
					}
				}
				layout.titleItem.rawValue /= Math.pow(10, maxCount);
				break;
			
			default:
				// Count rule: the last count points move; getLabelCount keeps count within the
				// point count and the i < 0 checks skip indexes before the start.
				int count = this.getLabelCount();
				if (count > 0) {
					int first1 = len - count;
					int maxCount1 = 0;
					for (i = first1; i < len; i++) {
						if (i < 0) {
							continue;
						}
						String s = String.valueOf(data.items[i].rawValue);
						int index = s.indexOf('.');
						if (index != -1) {
							int count1 = s.substring(index).length();
							if (maxCount1 <= count1) {
								maxCount1 = count1;
							}
						}
					}
					
					for (i = first1; i < len; i++) {
						if (i < 0) {
							continue;
						}
						if (i == first1) {
							layout.titleItem.startAngle = data.items[i].startAngle;
						}
						data.items[i].outer = false;
						layout.titleItem.fraction += data.items[i].fraction;
						layout.titleItem.rawValue += data.items[i].rawValue * Math.pow(10, maxCount1);
					}
					layout.titleItem.rawValue /= Math.pow(10, maxCount1);
				}
				break;
		}
		
		// Circle slices join the first group in data order and moved points the last; the combined
		// slice is added last to the first group.
		layout.source = data;
		int dataLen = data.countPrimary();
		for (i = 0; i < dataLen; i++) {
			if (data.items[i].outer) {
				layout.addFirst(data.items[i]);
			} else {
				layout.addLast(data.items[i]);
			}
		}
		layout.addFirst(layout.titleItem);

		// The combined slice is centred on angle 0: it starts at half its sweep and runs
		// clockwise, so 90 degrees spans 45 to -45. When it is the only circle item it starts at
		// its full sweep.
		Node2 pieNode = layout.titleItem;
		double g = pieNode.fraction * 360;
		pieNode.startAngle = data.noData ? 0 : g / 2;
		if (data.countPrimary() == 1 || layout.countFirst() == 1) {
			pieNode.startAngle = g;
		}
		
		// The other circle slices follow clockwise from the combined slice's end; the loop stops
		// one short because the combined slice is the last first-group item.
		if (layout.countFirst() != 0) {
			double g2 = layout.titleItem.startAngle - layout.titleItem.fraction * 360;
			for (i = 0; i < layout.countFirst() - 1; i++) {
				double f = layout.firstItems[i].fraction * 360;
				layout.firstItems[i].startAngle = g2;
				g2 -= f;
			}
		}
		
		// Moved points share the column by their own total: values 2 and 6 get 0.25 and 0.75;
		// non-positive values get 0, and a zero total gives each positive value one over the
		// count.
		int dataLen2 = layout.countLast();
		if (dataLen2 > 0) {
			double sum = 0;
			for (i = 0; i < dataLen2; i++) {
				sum += layout.lastItems[i].rawValue;
			}
			for (i = 0; i < dataLen2; i++) {
				if (layout.lastItems[i].rawValue > 0) {
					layout.lastItems[i].fraction = sum != 0 ? layout.lastItems[i].rawValue / sum : 1d / dataLen2;
				} else {
					layout.lastItems[i].fraction = 0;
				}
			}
		}
	}

	/**
	 * Measures each label, one slot per data point plus a last slot for the combined slice, and
	 * keeps the tallest height in labelGap. Nothing is measured unless a number format is set at
	 * chart, series or some point level, and then labelRects stays null.
	 */
	protected void initChartData() {
		customFormat = false;
		int labelMax = chart.getMaxPointNum();
		
		boolean seriesOrPoinId = false;
		int formatCodeId = AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 196608, 31);
		if (formatCodeId != -1) {
			seriesOrPoinId = true;
		}
		int seriesFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, firstIndex, 31);
		if (!seriesOrPoinId) {
			if (seriesFormat != -1) {
				seriesOrPoinId = true;
			} else {
				// Point records are checked from 0 up to getMaxPointNum inclusive.
				for (int i = 0; i <= labelMax; i++) {
					int pointFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + i, 31);
					if (pointFormat != -1) {
						seriesOrPoinId = true;
						break;
					}
				}
			}
		}
		if (seriesOrPoinId) {
			double values[] = chart.getYValues(firstIndex);
			sliceCount = layout.countFirst();
			visibleCount = layout.countLast();
			
			// One row of values.length + 1 slots; the extra slot belongs to the combined slice.
			labelRects = (com.android.a.a.ae[][]) Array.newInstance(com.android.a.a.ae.class, 1, values.length + 1);
			showFlags = new boolean[1][values.length + 1];
			textSizes = new float[1][values.length + 1][]; // choice: the label size slots are the base textSizes
			if (hasSpecialObject()) { // choice: offsetFlags is set only for labels placed by a point record (327680, 16226/16227), so it is needed only when the chart holds point records
				offsetFlags = new boolean[1][values.length + 1];
			}

			String totalName = chart.getNameValue(firstIndex, 0, false, true);
			String seriesValues[] = chart.getFormatYValues(firstIndex);
			
			String formatCode = formatCodeId != -1 ? AttrHelper.getTextAttrF(chart.isheet, 268435491, formatCodeId, 125) : null;
			String seriesFormatCode = seriesFormat != -1 ? AttrHelper.getTextAttrF(chart.isheet, 268435491, seriesFormat, 125) : null;
			formatCode = seriesFormatCode != null ? seriesFormatCode : formatCode;
			
			int shareTextAttIndex = chart.getShareTextAttIndex(true, 1f, true, 17);
			CompositeFont font = ChartUtils.getFont(shareTextAttIndex, chart.isheet);
			int twi = getFontIndex(firstIndex, true);
			CharStyle charStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(shareTextAttIndex, chart.isheet.getDocument().getRecordCache(), ChartCommage.fontAttr));
			// A series font that differs from the shared text font replaces both the font and the
			// style.
			if (twi != shareTextAttIndex) {
				font = ChartUtils.getFont(twi, chart.isheet);
				charStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(twi, chart.isheet.getDocument().getRecordCache(), ChartCommage.fontAttr));
			}
			
			boolean bbs = hasSpecialObject(); // choice: read as hasSpecialObject, the flag getSeriesText takes in DataLabelBase
			int dataFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, firstIndex, 25);
			boolean autoFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, firstIndex, -175) == 1 ? true : false;
			
			boolean horizontal = isHorizontal();
			boolean isCateStr = horizontal ? chart.isCategoryString() : chart.isCategoryString2();
			String serice[] = horizontal ? (chart.getCategoryLabels() == null ? null : chart.getCategoryLabels()[0]) : (chart.getCategoryLabels2() == null ? null : chart.getCategoryLabels2()[0]);
			String seric[] = horizontal ? (chart.getFormatCategoryLabels() == null ? null : chart.getFormatCategoryLabels()[0]) : (chart.getFormatCategoryLabels2() == null ? null : chart.getFormatCategoryLabels2()[0]);
			
			int frameType = 0;
			String text = null;
			if (!autoFormat && dataFormat != -1) {
				frameType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, dataFormat, -260);
				text = AttrHelper.getTextAttrF(chart.isheet, 268435485, dataFormat, 124);
			} else {
				TextStyle cell = ChartDataUtil.getCell(chart.isheet, chart.chartIndex, true, horizontal, firstIndex, true);
				if (cell != null) {
					frameType = cell.frameType;
					text  = cell.frameText;
				}
			}
			int IndexMode = AttrHelper.getIntAttrAlt(chart.isheet, chart.chartIndex, 196608, 31, -134);
			int indexMode = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 655360, firstIndex, 31, -134);
			indexMode = (indexMode >> 6 & 1) == 0 ? indexMode | IndexMode : indexMode;
			if ((indexMode >> 3 & 1) == 1) {
				autoFormat = false;
			}

			// Same reordering as in getSeriesText: moved points' percents go to the end.
			int priCount = data.countPrimary();
			int newPercent[] = new int[percents.length];
			int first = priCount - layout.countLast();
			int last = 0;
			// hidden slices go to the end, in their original order
			for (int k = 0; k < priCount; k++) {
				if (!data.items[k].outer) {
					newPercent[first + last] = percents[k];
					last++;
				} else {
					newPercent[k - last] = percents[k];
				}
			}
			
			int as = -1;
			int len = labelRects[0].length;
			// Slot sliceCount - 1 is the combined slice and stores into the last slot; earlier
			// slots keep their point index and later ones shift down by one, while as walks the
			// values and skips NaN or infinite ones. Example: 5 points with 2 moved give
			// sliceCount 4 and 6 slots: slots 0 to 2 are points 0 to 2, slot 3 goes to 5, slots 4
			// and 5 are points 3 and 4.
			for (int i = 0; i < len; i++) {
				int i2;
				if (i == sliceCount - 1) {
					i2 = len - 1;
				} else {
					as++;
					double v = values[as];
					if (Double.isNaN(v) || Double.isInfinite(v)) {
						continue;
					}
					i2 = i > sliceCount - 1 ? i - 1 : i;
				}
				
				int seriesIndexTo = (firstIndex << 16) + i2;
				int newChartFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, seriesIndexTo, 31);
				if (newChartFormat == -1) {
					newChartFormat = seriesFormat == -1 ? formatCodeId : seriesFormat;
				}
				
				int pointDataFormat;
				int pointMode;
				String pointText;
				int pointFrameType;
				boolean isIndex;
				// Point-level data formats and flags are read only when hasSpecialObject holds;
				// otherwise every point takes the series values.
				if (bbs) {
					pointDataFormat = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, seriesIndexTo, 25);
					if (pointDataFormat == -1) {
						pointDataFormat = dataFormat;
					}
					if (pointDataFormat == dataFormat) {
						pointText = text;
						pointFrameType = frameType;
					} else {
						pointFrameType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, pointDataFormat, -260);
						pointText = AttrHelper.getTextAttrF(chart.isheet, 268435485, pointDataFormat, 124);
					}
					pointMode = newChartFormat == seriesFormat ? indexMode : AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 327680, seriesIndexTo, 31, -134);
					isIndex = isShownAt(seriesIndexTo, autoFormat);
				} else {
					pointDataFormat = dataFormat;
					isIndex = autoFormat;
					pointMode = indexMode;
					pointText = text;
					pointFrameType = frameType;
				}
				int flags = mergeFlags(IndexMode, indexMode, pointMode);
				boolean cateStr;
				if ((flags & 63) != 0 && (flags >> 3 & 1) == 1) {
					if (pointDataFormat == -1) {
						pointText = "0%";
						pointFrameType = 6;
					}
					isIndex = true;
					cateStr = true;
				} else {
					cateStr = isCateStr;
				}

				String categoryText = "";
				String formatText;
				double value;
				double bubble;
				boolean isCenterValue;
				if (i == sliceCount - 1) {
					int start = percents.length - 1;
					bubble = 0;
					if (pointFrameType == 6 && !pointText.equals("0%")) {
						for (int k = start; k > start - visibleCount; k--) {
							bubble += data.items[k].percent;
						}
					} else {
						for (int k = start; k > start - visibleCount; k--) {
							bubble += newPercent[k] / 100d;
						}
					}
					value = layout.titleItem.rawValue;
					formatText = !cateStr && !isIndex || !bbs ? formatValue(value, pointFrameType, pointText) : formatValue(value, 0, null);
					categoryText = null;
					isCenterValue = true;
				} else {
					bubble = percents[i2] / 100d;
					if (pointFrameType == 6 && !pointText.equals("0%")) {
						bubble = data.items[i2].percent;
					}
					formatText = seriesValues != null && i2 < seriesValues.length ? seriesValues[i2] : null;
					value = values[i2];
					if (!cateStr && !isIndex) {
						if (serice != null && i2 < serice.length) {
							String label = serice[i2];
							if (label != null) {
								categoryText = formatString(label, pointFrameType, pointText);
							}
						}
					} else if (seric != null && i2 < seric.length) {
						categoryText = seric[i2];
					}
					isCenterValue = false;
				}
				
				StringBuffer sb = measureLabel(seriesIndexTo, newChartFormat, totalName, formatText, categoryText, formatCode, value, bubble,
						isCenterValue, pointFrameType, pointText, flags, isIndex, cateStr); 
				// showFlags keeps the customFormat value current after measuring; empty text
				// leaves the rect slot null, which layoutLabel then skips.
				showFlags[0][i2] = customFormat;
				if (sb != null) {
					int[] wh = measureLabelInto(sb, showFlags[0][i2], seriesIndexTo, twi, font, charStyle, // choice: the label measure of DataLabelBase, called with the same arguments in PieChart2's twin passage
							getAttrIndex(firstIndex, seriesIndexTo), 0, i2);
					// Only the height feeds labelGap.
					if (wh != null) {
						this.labelGap = this.labelGap > wh[1] ? this.labelGap : wh[1];
						if (sb.length() >= 1) {
							labelRects[0][i2] = new com.android.a.a.ae(0, 0, wh[0], wh[1]);
						}
					}
				}
			}
		}

		// Without measured labels the flags are dropped as well.
		if (labelRects == null) {
			showFlags = null;
		}
	}
	
	@Override
	public double getBaseValue() {
		if (layout == null || layout.titleItem == null) {
			return 0;
		}
		return layout.titleItem.rawValue;
	}
	
	/**
	 * Lays out every point label with anchor rect 5, then the combined slice's label from the last
	 * slot as a centre value; sliceCount + visibleCount is the point count plus one.
	 */
	protected void placeCenterLabel() {
		int len = sliceCount + visibleCount;
		for (int i = 0; i < len - 1; i++) {
			int seriesIndexTo = (firstIndex << 16) + i;
			layoutLabel(data.items[i], 5, labelRects[0][i], false, showFlags[0][i], seriesIndexTo);
		}
		int seriesIndexTo = (firstIndex << 16) + len - 1;
		layoutLabel(layout.titleItem, 5, labelRects[0][len - 1], true, showFlags[0][len - 1], seriesIndexTo);
	}
	
	/**
	 * True only when every point's label position (16577) avoids 0 and 8 and the series value
	 * avoids 0, 8 and -1; the first point with 0 or 8 returns false at once, and with no points
	 * only the series value decides.
	 */
	protected boolean hasSpecialAttr() {
		int model = 0;
		for (int i = 0; i < data.countPrimary(); i++) {
			model = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 327680, (firstIndex << 16) + i, 16577);
			if (model == 0 || model == 8) {
				return false;
			}
		}
		model = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, firstIndex, 16577);
		return !(model == 0 || model == 8 || model == -1);
	}
}
