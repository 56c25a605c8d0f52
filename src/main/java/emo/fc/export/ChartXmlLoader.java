/*
 * Builds one chart inside a sheet's record from an XML chart element, and writes every setting as
 * an attribute of the chart's entry in that record. load() stores the sheet, then createChart()
 * creates the chart entry and sets `document`, `context` and `chartIndex`, then applyLayout()
 * fixes the chart size in pixels. After that, each child element is routed by its locID to an
 * apply method, and all of them write through AttrHelper under `chartIndex`. State is carried
 * between steps by the shared fields: `flags` gathers a bit for each part that was seen,
 * `defaultIndex` is the fallback text format, and `chartWidth`/`chartHeight` are the divisors for
 * the relative positions of the plot area, legend and text boxes. The element order matters: the
 * series-label list must come before the series list, and the main plot element should come before
 * the text boxes.
 */
package emo.fc.export;

import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import emo.attr.ShapeStyleAttr;
import app.ui.widget.FormatAttributes;
import emo.chart.attr.ChartEditUtil;
import emo.chart.attr.ChartObject;
import emo.chart.edit.ArrayUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellCache;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.StyleParser;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.editor.control.EditableObject;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.TextLeafElement;
import emo.ss.autoshape.AutoShapeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

/**
 * 从XML元素加载图表。
 */
public class ChartXmlLoader {
	/**
	 * Sheet that receives the chart; set first in load and used to resolve cell ranges, reach the
	 * shape manager and find the workbook.
	 */
	private SheetView bookModel;
	/**
	 * Record of `bookModel`, taken in createChart; every attribute read and write in this class
	 * passes it together with `chartIndex`.
	 */
	private DoorsRecord document;

	/**
	 * Taken from the record's cache in createChart; getStyleIndex adds character formats to it,
	 * and resolveCellMetric reads it for fills.
	 */
	private AttributeTable context; //字符格式属性表
	/**
	 * Result of addObjects in createChart; it keeps its old value when createChart gets mode 2
	 * with null `seriesRefs`, or any mode other than 0 to 2.
	 */
	private int chartIndex; //图表在文档中的索引
	/**
	 * Assigned only in modes 0 and 2; applyLayout places it only in mode 0.
	 */
	private EditableObject chartView; //浮动的图表对象

	/**
	 * Written per series by applySeries and then packed with `subTypeIndex`; the last series in
	 * the list decides the stored chart type.
	 */
	private int seriesType; //系列所用的图表类型
	/**
	 * Not reset between series, so a series whose combined type string is not found keeps the
	 * previous series' sub-type.
	 */
	private int subTypeIndex; //系列所用的图表子类型

	/**
	 * createChart resets it to 0x1. Bits are then added as follows: 0x2 by an application chart
	 * with placement 0, 0x4 by display options, 0x8 by a legend, 0x10 and 0x20 by the two axes,
	 * and 0x100 when series run along rows. load writes the final value to attribute -197.
	 */
	private int flags; //记录已经设置的图表信息标识

	/**
	 * Text format given to a text box that has no font element of its own. load starts it from the
	 * record default and replaces it with the main plot font once that element is applied.
	 */
	private int defaultIndex; //默认字符格式的索引

	/**
	 * Chart width and height in pixels, set by applyLayout; the plot area, legend and text-box
	 * coordinates are divided by them to get fractions of the chart.
	 */
	private float chartWidth;
	private float chartHeight;

	/**
	 * Importer that supplies the shape loader, its reader helper and the font-reference lookup
	 * used for chart text.
	 */
	private AbstractDocumentImporter host; // choice: the UOF 1 importer (the first-commit host class had no file here): it holds the shape loader (converter), the reader helper bound after a new ShapeLoader (AbstractDocumentImporter:6327-6330) and the font-reference lookup getLabel(String,int)

	public ChartXmlLoader(AbstractDocumentImporter host) {
		this.host = host;
	}

	//将一个虚实描述转化为内部的线型标识，未识别时为1
	private int parseLineStyle(final String script) {
		if (script != null && script.length() > 0) {
			if (UofConstants.dashStyles[5].equalsIgnoreCase(script)) {
				return 2;
			} else if (UofConstants.dashStyles[3].equalsIgnoreCase(script)) {
				return 3;
			} else if (UofConstants.dashStyles[4].equalsIgnoreCase(script)) {
				return 4;
			} else if (UofConstants.dashStyles[7].equalsIgnoreCase(script)) {
				return 5;
			}
		}

		return 1;
	}

	//应用边框设置，segment为-1时不使用子索引
	//返回边框是否带阴影（1为带阴影）
	private int applyBorderFormat(Element element, int docPart, int segment, int attrID) {
		int linkCount = 0; //边框类型

		// With no border element, only attribute -155 is written: 0 when there is no sub-index,
		// otherwise 1 for part 786432 and 0 for any other part. No line attribute is created, and
		// no shadow is reported.
		if (element == null) {
			if (segment == -1) {
				AttrHelper.setIntAttrEx(document, chartIndex, docPart, attrID, -155, 0);
			} else {
				int tindex = docPart == 786432 ? 1 : 0;

				AttrHelper.setIntAttrTwo(document, chartIndex, docPart, segment, attrID, -155, tindex);
			}

			return 0;
		}

		final String BORDER_LINE_STYLE_NONE = "none";

		int borderSide = Integer.MAX_VALUE; //边框颜色
		int unitStyle; //边框宽度
		int grainType; //边框线型

		String norm = element.attributeValue("\u7ebf\u578b");

		// There are three outcomes. The literal "none" gives a line of kind 1 with style 0 and
		// width 1. Any other value gives a kind-2 line with the parsed dash, width and colour. A
		// missing attribute leaves `linkCount` at 0, so no line is written, but the shadow is
		// still read.
		if (norm != null && norm.length() > 0) {
			if (norm.equals(BORDER_LINE_STYLE_NONE)) {
				unitStyle = 1;
				grainType = 0;
				linkCount = 1;
			} else {
				grainType = parseLineStyle(element.attributeValue("\u865a\u5b9e"));

				final String BORDER_WIDTH = "\u5bbd\u5ea6";
				String articleItemType = element.attributeValue(BORDER_WIDTH);
				if (articleItemType != null && articleItemType.length() != 0) {
					// A width outside 1 to 4 becomes 2, while an absent width becomes 1; for
					// example "3" stays 3, and "7" and "0" both become 2.
					unitStyle = ColorUtil.parseInt(articleItemType, 1);
					if (unitStyle < 1 || unitStyle > 4)
						unitStyle = 2;
				} else
					unitStyle = 1;

				final String BORDER_COLOR = "\u989c\u8272";
				articleItemType = element.attributeValue(BORDER_COLOR);
				// An empty, missing or "auto" colour leaves Integer.MAX_VALUE as the colour passed
				// to createLineAttr.
				if (articleItemType != null && articleItemType.length() != 0 && !"auto".equalsIgnoreCase(articleItemType)) {
					borderSide = ColorUtil.parseColor(articleItemType).getRgb();
				}

				linkCount = 2;
			}
		} else {
			unitStyle = 1;
			grainType = 0;
		}

		final String SHADOW = "\u9634\u5f71";
		String line = element.attributeValue(SHADOW);
		// Shadow counts only when the text equals the second boolean text exactly (case matters).
		// It is read whether or not any line was described.
		int sw = UofConstants.booleanTexts[1].equals(line) ? 1 : 0;

		if (linkCount != 0) {
			int border = ChartEditUtil.createLineAttr(document, linkCount, grainType, unitStyle, borderSide); // choice: the line attr set (show, style, width, colour) is createLineAttr, as ChartXmlReader:1091
			if (segment == -1) {
				AttrHelper.setIntAttrDefault(document, chartIndex, docPart, attrID, border);
			} else {
				AttrHelper.setIntAttrWithIndex(document, chartIndex, docPart, segment, attrID, border);
			}
		}

		// Callers use a return of 1 to set their own shadow attribute, each with a value of its
		// own (10, 15, 1 or 0xe).
		return sw;
	}

	//加载某个系列的数据引用，无法作为引用解析时返回null
	//type 引用类型：0：系列名；1：系列值；2：分类名
	private ClipItemAttr loadSeriesData(String sourceKey, int type) {
		try {
			Vector ranges = new Vector();
			// parseRanges fills `ranges` and returns the sheet they refer to. Any exception thrown
			// anywhere in this method also results in null.
			SheetView model = ArrayUtil.parseRanges(sourceKey, ranges, bookModel);
			int count = ranges.size();
			if (model == null || count == 0)
				return null;

			int width = ((CellRange) ranges.get(0)).getColumnCount();
			int height = ((CellRange) ranges.get(0)).getRowCount();
			// `&&` binds tighter than `||`. For values (type 1), the first range is rejected when
			// it has more than one row and more than one column. For names (type 0), more than one
			// range is rejected, and so is a two-dimensional one. Categories (type 2) take any
			// shape. For example, one range of 1 column by 3 rows is accepted for all three types,
			// while 2 columns by 3 rows is refused for names and values.
			if (width > 1 && height > 1 && type == 1 || type == 0 && (count > 1 || width > 1 && height > 1))
				return null;

			// Ranges are normalised against the sheet's last row and column index (maximum minus
			// one) before their corners are read.
			ArrayList infos = ArrayUtil.normalizeRanges(ranges, model.getMaxRow() - 1, model.getMaxColumn() - 1);

			int[] vs = null;
			int[] hs = null;
			int[] vd = null;
			int[] hd = null;
			// Builds four parallel arrays with one entry per range; entry i of each array
			// describes the same range.
			for (int i = 0; i < count; i++) {
				CellRange area = (CellRange) infos.get(i);
				vs = ArrayUtil.append(vs, area.getStartRow());
				hs = ArrayUtil.append(hs, area.getStartColumn());
				vd = ArrayUtil.append(vd, area.getEndRow());
				hd = ArrayUtil.append(hd, area.getEndColumn());
			}

			// The mapping is not symmetric: sizes hold the start rows, positions the start
			// columns, margins the end columns and offsets the end rows.
			ClipItemAttr item = new ClipItemAttr();
			item.setSizes(vs);
			item.setPositions(hs);
			item.setMargins(hd);
			item.setOffsets(vd);

			// Book name, sheet index and sheet name are recorded so the reference can be found
			// again later.
			item.setText(model.getWorkbook().getBookName());
			item.setIndex(model.getSheetIndex());
			item.title = model.getName();

			return item;
		} catch (Exception ex) {
			return null;
		}
	}

	//应用布局。
	//mode 0：浮动图表；1：应用程序图表；2：单元格中的图表
	private void applyLayout(int mode, Element element) {
		final String WIDTH = "\u5bbd\u5ea6";
		final String HEIGHT = "\u9ad8\u5ea6";
		// A missing size falls back to 360 by 240 before scaling. These fields must be set before
		// the plot area, legend and text boxes are applied, because those divide by them.
		chartWidth = ColorUtil.parseFloat(element.attributeValue(WIDTH), 360.0F) * (float) MeasureUtil.unitScale; // choice: host.unitScale read as MeasureUtil.unitScale (points to pixels; line 262 divides by pixelsPerPoint)
		chartHeight = ColorUtil.parseFloat(element.attributeValue(HEIGHT), 240.0F) * (float) MeasureUtil.unitScale;

		if (mode == 0) {
			final String X = "x\u5750\u6807";
			final String Y = "y\u5750\u6807";
			float x = ColorUtil.parseFloat(element.attributeValue(X), 0.0F) * (float) MeasureUtil.unitScale;
			float y = ColorUtil.parseFloat(element.attributeValue(Y), 0.0F) * (float) MeasureUtil.unitScale;

			final String POSITION = "\u968f\u52a8\u65b9\u5f0f";

			String position = element.attributeValue(POSITION);
			// For a floating chart, an unknown placement name falls back to index 0.
			int placement = ColorUtil.indexOf(UofConstants.objectPlacements, position);

			if (placement == -1)
				placement = 0;

			chartView.setPlacement(placement);

			// The default shape settings are applied first; the offsets, position and size set
			// next would otherwise be overridden by them.
			ShapeUtil.applyDefaultOthers(chartView); // choice: initShape is applyDefaultOthers, as fcbin joined it in BiffWorkbookReader and RecordParser; ShapeLoader sets a new shape up with it

			chartView.setStartXOffset(0); // choice: the start-cell offset (first-commit LayoutAdjuster setOffsetX/setOffsetY, twin of RecordParser.4 transformShape setStartOffsetX/Y)
			chartView.setStartYOffset(0);
			chartView.setX(x);
			chartView.setY(y);
			chartView.setSize(chartWidth, chartHeight);

			((AutoShapeManager) bookModel.getShapeManager()).deleteObject(chartView, false);

			// A floating chart stores -1 for both size attributes 16197 and 16198.
			AttrHelper.setAttrF(document, chartIndex, 196608, 16197, -1);
			AttrHelper.setAttrF(document, chartIndex, 196608, 16198, -1);
		} else if (mode == 1) {
			final String POSITION = "\u968f\u52a8\u65b9\u5f0f";

			String position = element.attributeValue(POSITION);
			int placement = ColorUtil.indexOf(UofConstants.objectPlacements, position);

			int cx = -1;
			int cy = -1;

			// For an application chart, placement 0 sets flag 0x2 and leaves both sizes at -1. Any
			// other placement, including an unknown one (-1), stores the pixel size divided by
			// pixelsPerPoint and truncated. For example, if pixelsPerPoint were 2, a 480-pixel
			// width would store 240.
			if (placement == 0) {
				flags |= 0x2;
			} else {
				//将图表大小换算为点数
				cx = (int) (chartWidth / MeasureUtil.pixelsPerPoint);
				cy = (int) (chartHeight / MeasureUtil.pixelsPerPoint);
			}

			AttrHelper.setAttrF(document, chartIndex, 196608, 16197, cx);
			AttrHelper.setAttrF(document, chartIndex, 196608, 16198, cy);
		}
	}

	//创建图表实例。
	//mode 0：浮动图表；1：应用程序图表；2：单元格中的图表
	//seriesRefs 单元格中图表所在的行和列
	private void createChart(int mode, int[] seriesRefs) {
		// Must run before any apply method, because it sets `document` and `context`, on which all
		// of them rely.
		this.document = bookModel.getRecord(); // choice: ChartXmlReader.applyTo twin (doc = sheet.getRecord())
		context = this.document.getModel().getRecordCache(); // choice: ChartXmlReader.applyTo twin (context = doc.getModel().getAttributeTable())

		if (mode == 0) {
			// Each mode adds exactly one ShapeStyleAttr to the record, and its returned index
			// becomes `chartIndex`.
			chartIndex = this.document.addObjects(new ShapeStyleAttr[]{new ShapeStyleAttr()});
			chartView = new ShapeObject(document, new ChartObject(document, chartIndex), 1, null, null);
			chartView.setResizeMode(3);
			chartView.setEditable(true); // choice: twin ElementLoader:782 makes a new chart shape with setEditable(true) right after its kind 3
		} else if (mode == 1) {
			chartIndex = this.document.addObjects(new ShapeStyleAttr[]{new ShapeStyleAttr()});
			ChartObject cobject = new ChartObject(document, chartIndex);
			// An application chart has no shape view; its ChartObject is registered with the
			// workbook for this sheet's index instead.
			bookModel.getParent().getWorkbook().setIApplicationChart(bookModel.getSheetIndex(), cobject);
		} else if (mode == 2 && seriesRefs != null) {
			chartIndex = this.document.addObjects(new ShapeStyleAttr[]{new ShapeStyleAttr()});
			ChartObject cobject = new ChartObject(document, chartIndex);
			chartView = new ShapeObject(document, cobject, 1, null, null);
			chartView.setResizeMode(3);
			chartView.setEditable(true); // choice: twin ElementLoader:782 makes a new chart shape with setEditable(true) right after its kind 3

			// `seriesRefs` holds the row first and the column second.
			int ys = seriesRefs[0];
			int xs = seriesRefs[1];

			CellAttribute cell = bookModel.getCell(ys, xs);
			// When the target cell does not exist, the method returns here, and the chart is not
			// attached to any cell.
			if (cell == null)
				return;

			// A cell carrying the chart object but keeping the old attribute index replaces the
			// existing one.
			cell = CellCache.getCellWithAttr(cobject, cell.getAttrIndex());

			bookModel.setCell(ys, xs, cell);
		}

		ArrayUtil.reset();

		// `flags` restarts at 0x1 for each chart; the later apply methods only OR bits into it.
		flags = 0x1;
	}

	//应用绘图：边框、区域和字体。
	private void applyPlotOptions(Element element) {
		final String BORDER_TAG = "s0057";
		Element border = XmlElementUtil.findChildByLocId(element, BORDER_TAG);
		// A shadow on the plot border is recorded as -199 = 10 on the same part.
		if (applyBorderFormat(border, 196608, -1, 27) == 1)
			AttrHelper.setIntAttrDefault(document, chartIndex, 196608, -199, 10);

		final String FILL_TAG = "s0058";
		Element infoAreas = XmlElementUtil.findChildByLocId(element, FILL_TAG);

		// When there is no fill element, only -210 = 1 is stored on attribute 19, and no fill
		// index is written.
		if (infoAreas == null) {
			AttrHelper.setIntAttrEx(document, chartIndex, 196608, 19, -210, 1);
		} else {
			applyFillColor(infoAreas, 196608, -1, 19);
		}

		final String FONT_TAG = "s0059";
		Element word = XmlElementUtil.findChildByLocId(element, FONT_TAG);
		applyFontStyle(word, 196608, -1, 10);
	}

	//应用一个坐标轴的描述，mode为坐标轴的索引（0或1）
	private void applyAxis(Element element, int mode) {
		// Marks which axis was seen: 0x10 for axis 0 and 0x20 for axis 1.
		if (mode == 0)
			flags |= 0x10;
		else
			flags |= 0x20;

		// Starts at 49 (0x31). It becomes 33 (0x21) when an unlinked number format is given, and
		// gains 8 when the s0071 scale flag is true. It is written to -190 at the end.
		int extraState = 49;

		//刻度线的显示标志
		int viewState = 0xf141;

		// Base display bits are 0xf141 for axis 1 and 0xf148 for axis 0.
		if (mode == 0)
			viewState = 0xf148;

		//主刻度类型
		final String MAIN_GRAY = "\u4e3b\u523b\u5ea6\u7c7b\u578b";
		String gradation = element.attributeValue(MAIN_GRAY);
		// Main tick index 0 to 3 selects bit 4 to 7 after bits 4 to 7 are cleared (65295 is
		// 0xff0f). For example, index 0 turns 0xf141 into 0xf101 and then 0xf111. An unknown name
		// (-1) changes nothing.
		if (gradation != null && gradation.length() > 0) {
			int position = ColorUtil.indexOf(UofConstants.axisTickPositions, gradation);
			if (position >= 0 && position <= 3) {
				position += 4;
				//先清除此组标志，再设置对应位
				viewState &= 65295;
				viewState |= 1 << position;
			}
		}

		//次刻度类型
		final String SUB_GRAY = "\u6b21\u523b\u5ea6\u7c7b\u578b";
		gradation = element.attributeValue(SUB_GRAY);

		// Minor tick index 0 to 3 selects bit 8 to 11 after clearing them (61695 is 0xf0ff); for
		// example, index 1 gives 0xf141 & 0xf0ff | 0x200 = 0xf241.
		if (gradation != null && gradation.length() > 0) {
			int position = ColorUtil.indexOf(UofConstants.axisTickPositions, gradation);
			if (position >= 0 && position <= 3) {
				position += 8;
				viewState &= 61695;
				viewState |= 1 << position;
			}
		}

		//刻度线标志
		final String LABEL_GRAY = "\u523b\u5ea6\u7ebf\u6807\u5fd7";
		gradation = element.attributeValue(LABEL_GRAY);
		// These masks only clear bits. Each keeps the low 12 bits and exactly one of bits 12 to 15
		// (12 for index 0, 14 for 1, 13 for 2). Every other index, including -1 for an unknown
		// name, keeps bit 15.
		if (gradation != null && gradation.length() > 0) {
			int position = ColorUtil.indexOf(UofConstants.axisTickPositions, gradation);

			if (position == 0)
				viewState &= 0x1fff;
			else if (position == 1)
				viewState &= 0x4fff;
			else if (position == 2)
				viewState &= 0x2fff;
			else
				viewState &= 0x8fff;
		}

		AttrHelper.setIntAttrWithIndex(document, chartIndex, 131072, mode, -189, viewState);

		//坐标轴的线条格式
		final String LINE = "s0062";
		Element lineElement = XmlElementUtil.findChildByLocId(element, LINE);
		// A missing line element takes the no-border path, which writes -155 with axis `mode` as
		// sub-index.
		applyBorderFormat(lineElement, 131072, mode, 70);

		//数字格式，未链接到源时才使用
		final String NUMBER_FORMAT = "s0063";
		Element format = XmlElementUtil.findChildByLocId(element, NUMBER_FORMAT);
		// The format applies only when the link-to-source attribute is not "true" (case ignored).
		// A missing category name gives 0, and an unknown one gives -1.
		if (format != null && !"true".equalsIgnoreCase(format.attributeValue("\u94fe\u63a5\u5230\u6e90"))) {
			final String CLASS = "\u5206\u7c7b\u540d\u79f0";
			String categoryTag = format.attributeValue(CLASS);

			int categoryIndex = 0;
			if (categoryTag != null && categoryTag.length() > 0)
				categoryIndex = ColorUtil.indexOf(UofConstants.numberCategories, categoryTag);

			final String FORMAT = "\u683c\u5f0f\u7801";

			String formatCode = format.attributeValue(FORMAT);

			// The category is stored first, and its third-level value is read back. findStringAttr
			// then turns the format code into an index, which replaces attribute 25. This read has
			// to follow the write above.
			AttrHelper.setIntAttrTwo(document, chartIndex, 131072, mode, 25, -260, categoryIndex);
			categoryIndex = AttrHelper.getIntAttrDThird(document, chartIndex, 131072, mode, 25);
			categoryIndex = AttrHelper.findStringAttr(document, 268435485, categoryIndex, 0x7c, formatCode);

			AttrHelper.setIntAttrWithIndex(document, chartIndex, 131072, mode, 25, categoryIndex);

			extraState = 33;
		}

		final String WORD = "s0059";
		Element fontElement = XmlElementUtil.findChildByLocId(element, WORD);
		applyFontStyle(fontElement, 131072, mode, 10);

		//刻度
		final String SCALES = "s0064";
		Element scales = XmlElementUtil.findChildByLocId(element, SCALES);
		if (scales != null) {
			List vector = scales.elements();
			int lineWidthCount = vector.size();

			//各项自动设置的标志，给出对应项时取消其自动标志
			int status = 575;
			for (int i = 0; i < lineWidthCount; i++) {
				Element tag = (Element) vector.get(i);
				String itemTag = tag.attributeValue("locID");
				if ("s0074".equals(itemTag)) {
					String content = tag.getText();
					if (content != null && content.length() > 0) {
						// Text that is not numeric makes Float.valueOf throw, and nothing in this
						// method catches it.
						AttrHelper.setFloatAttrFull(document, chartIndex, 131072, mode, 29, -137, Float.valueOf(content).floatValue());
					}
				} else if ("s0075".equals(itemTag)) {
					String content = tag.getText();
					if (content != null && content.length() > 0) {
						AttrHelper.setIntAttrTwo(document, chartIndex, 131072, mode, 29, -139, ColorUtil.parseInt(content, 1));
						status ^= 0x20;
					}
				} else if ("s0076".equals(itemTag)) {
					String content = tag.getText();
					if (content != null && content.length() > 0) {
						AttrHelper.setIntAttrTwo(document, chartIndex, 131072, mode, 29, -136, ColorUtil.parseInt(content, 1));
					}
				} else if ("s0065".equals(itemTag)) {
					String content = tag.getText();
					if (content != null && content.length() > 0) {
						AttrHelper.setDoubleAttr(document, chartIndex, 131072, mode, 135, Double.valueOf(ColorUtil.parseDouble(content, 0.0)).doubleValue());
						status ^= 1;
					}
				} else if ("s0066".equals(itemTag)) {
					String content = tag.getText();
					if (content != null && content.length() > 0) {
						AttrHelper.setDoubleAttr(document, chartIndex, 131072, mode, 136, Double.valueOf(ColorUtil.parseDouble(content, 1.0)).doubleValue());
						status ^= 2;
					}
				} else if ("s0067".equals(itemTag)) {
					String content = tag.getText();
					if (content != null && content.length() > 0) {
						AttrHelper.setDoubleAttr(document, chartIndex, 131072, mode, 137, Double.valueOf(ColorUtil.parseDouble(content, 1.0)).doubleValue());
						status ^= 4;
					}
				} else if ("s0068".equals(itemTag)) {
					String content = tag.getText();
					if (content != null && content.length() > 0) {
						AttrHelper.setDoubleAttr(document, chartIndex, 131072, mode, 138, Double.valueOf(ColorUtil.parseDouble(content, 1.0)).doubleValue());
						status ^= 8;
					}
				} else if ("s0069".equals(itemTag)) {
					String content = tag.getText();
					if (content != null && content.length() > 0) {
						AttrHelper.setDoubleAttr(document, chartIndex, 131072, mode, 139, Double.valueOf(ColorUtil.parseDouble(content, 1.0)).doubleValue());
						status ^= 0x10;
					}
				} else if ("s0070".equals(itemTag)) {
					String content = tag.getText();
					if (content != null && content.length() > 0) {
						// A unit name that is not found is still stored, as -1.
						int unit = ColorUtil.indexOf(UofConstants.displayUnits, content);
						AttrHelper.setIntAttrTwo(document, chartIndex, 131072, mode, 29, -138, unit);
					}
				} else if ("s0071".equals(itemTag)) {
					String content = tag.attributeValue("\u503c");
					if (content != null && content.equals(UofConstants.booleanTexts[1])) {
						status |= 0x40;
						extraState |= 8;
					}
				} else if ("s0073".equals(itemTag) || "s0077".equals(itemTag)) {
					// These two items set 0x80 whatever their content.
					status |= 0x80;
				}
			}

			AttrHelper.setIntAttrTwo(document, chartIndex, 131072, mode, 29, -140, status);
		}

		final String VALUE = "s0020";
		Element value = XmlElementUtil.findChildByLocId(element, VALUE);
		if (value != null) {
			// Text alignment for the axis goes to attribute 26, using the axis index as sub-index.
			applyTickOptions(value, 131072, mode, 26);
		}

		AttrHelper.setIntAttrWithIndex(document, chartIndex, 131072, mode, -190, extraState);

		// The tick display bits are written again after the other axis attributes, with the same
		// value computed above.
		AttrHelper.setIntAttrWithIndex(document, chartIndex, 131072, mode, -189, viewState);
	}

	//应用数据标签。
	//toAttr 此参数描述由element描述的元素所属于的部分。可为下列值之一：
	//655360：属于系列；327680：属于点
	private void applyDataLabels(Element element, int toAttr, int index) {
		int explain, typeMod, typeStyle;

		// Series labels (655360) use the shadow, border and fill ids -182, 72 and 66. Any other
		// part, normally the point part 327680, uses -178, 74 and 68.
		if (toAttr == 655360) {
			explain = -182;
			typeMod = 72;
			typeStyle = 66;
		} else {
			explain = -178;
			typeMod = 74;
			typeStyle = 68;
		}

		List vector = element.elements();
		int columnCount = vector == null ? 0 : vector.size();

		final String YES = UofConstants.booleanTexts[1];

		boolean needFill = false;

		for (int i = 0; i < columnCount; i++) {
			Element tag = (Element) vector.get(i);
			String itemTag = tag.attributeValue("locID");
			if ("s0057".equals(itemTag)) {
				// 边框和阴影标识
				int sw = applyBorderFormat(tag, toAttr, index, typeMod);
				if (sw == 1) {
					AttrHelper.setIntAttrWithIndex(document, chartIndex, toAttr, index, explain, 1);
				}
			} else if ("s0058".equals(itemTag)) {
				applyFillColor(tag, toAttr, index, typeStyle);
				needFill = true;
			} else if ("s0088".equals(itemTag)) {
				// 数据标签所显示的内容标志
				int opts = 0x40;

				final String FOR_SERIES = "\u7cfb\u5217\u540d";
				final String FOR_CLASS = "\u7c7b\u522b\u540d";
				final String FOR_VALUE = "\u6570\u503c";
				final String FOR_SCALE = "\u767e\u5206\u6570";
				final String FOR_NOTE = "\u56fe\u4f8b\u6807\u5fd7";

				if (YES.equals(tag.attributeValue(FOR_SERIES)))
					opts = 0x41;
				if (YES.equals(tag.attributeValue(FOR_CLASS)))
					opts |= 2;

				if (YES.equals(tag.attributeValue(FOR_VALUE)))
					opts |= 4;

				if (YES.equals(tag.attributeValue(FOR_SCALE)))
					opts |= 8;

				if (YES.equals(tag.attributeValue(FOR_NOTE)))
					opts |= 0x20;

				final String FOR_TAG = "\u5206\u9694\u7b26";

				//分隔符以序号给出
				String separator = tag.attributeValue(FOR_TAG);
				// The separator is given as an index into `separatorCharacters`. Text that does
				// not parse as a number gives -1, and then no separator is stored.
				if (separator != null) {
					int index2 = NumberParser2.parseInt(separator, -1);
					if (index2 != -1) {
						separator = UofConstants.separatorCharacters[index2];
						AttrHelper.setStringAttr(document, chartIndex, toAttr, index, 31, 125, separator);
					}
				}

				AttrHelper.setIntAttrTwo(document, chartIndex, toAttr, index, 31, -134, opts);
			}
		}

		//默认为白色背景
		if (!needFill) {
			int other = ChartEditUtil.createRangeAttr(document, 1, 0xffffff);
			AttrHelper.setIntAttrWithIndex(document, chartIndex, toAttr, index, typeStyle, other);
		}
	}

	//应用系列的描述。
	//indexes 各系列的索引，数量需与系列个数一致
	private void applySeries(Element element, int[] indexes) {
		List vector = element.elements();
		int count = vector == null ? 0 : vector.size();

		// Needs the indexes from parseSeriesIndexes with one entry per child. If the series list
		// came first (indexes still null) or the counts differ, nothing is written.
		if (indexes == null || indexes.length != count)
			return;

		// Keyed by series index. A repeated index replaces the earlier link, which leaves an empty
		// slot at the end of the ordered array.
		IntHashtable2 map = new IntHashtable2(count);

		//记录最大的索引
		int maximum = 0;
		for (int i = 0; i < count; i++) {
			if (indexes[i] > maximum)
				maximum = indexes[i];

			Element tag = (Element) vector.get(i);
			String itemTag = tag.attributeValue("locID");
			// Every child gets a link object and is added to the map, even when it is not an s0095
			// series element.
			LinkAttr link_ref = new LinkAttr(indexes[i]);
			if ("s0095".equals(itemTag)) {
				final String CELL_SEIRES = "\u7cfb\u5217\u540d";
				final String CELL_NAME = "\u5206\u7c7b\u540d";
				final String CELL_VALUE = "\u7cfb\u5217\u503c";

				//系列引用标识
				int seriesRef = 0;

				//系列名
				String source = tag.attributeValue(CELL_SEIRES);
				ClipItemAttr name = null;
				if (source != null && source.length() > 0) {
					//带引号的为固定名字
					if (!(source.startsWith("\"") && source.endsWith("\""))) {
						name = loadSeriesData(source, 0);
					}

					if (name != null) {
						seriesRef |= 1;
					} else {
						if (source.startsWith("="))
							source = source.substring(1);
						if (source.startsWith("\"") && source.endsWith("\"") && source.length() > 2) {
							source = source.substring(1, source.length() - 1);
						}

						ArrayUtil.setSeriesName(document, link_ref, source);
					}
				}

				//分类名
				ClipItemAttr category = null;
				source = tag.attributeValue(CELL_NAME);
				if (source != null && source.length() > 0) {
					// A category that cannot be used as a range is read as a literal string list.
					// If parsing fails, the series has no categories.
					category = loadSeriesData(source, 2);
					if (category != null) {
						seriesRef |= 2;
					} else {
						try {
							String[] values = ArrayUtil.parseStrings(source);
							ArrayUtil.setCategories(document, link_ref, values);
						} catch (Exception ex) {
						}
					}
				}

				//系列值
				ClipItemAttr values = null;
				source = tag.attributeValue(CELL_VALUE);
				if (source != null && source.length() > 0) {
					// Literal numbers take priority; only when none parse is the text treated as a
					// range of type 1.
					double[] vs = null;
					try {
						vs = ArrayUtil.parseDoubles(source);
					} catch (Exception ex) {
					}

					//数据值直接写在文档中
					if (vs != null && vs.length > 0) {
						ArrayUtil.setValues(document, link_ref, 32760, vs);
					} else {
						values = loadSeriesData(source, 1);
						if (values != null)
							seriesRef |= 4;
					}
				}

				// Any of the three range results may be null. The range flag bits record which
				// were found: 1 for name, 2 for category, 4 for values.
				ArrayUtil.setReferences(document, chartIndex, link_ref, name, category, values, null); // choice: same slots (record, chart, link, name, category, value, bubble)

				ArrayUtil.setRangeFlags(link_ref, seriesRef);

				final String CHART_TYPES = "\u7c7b\u578b";
				final String CHART_SUBTYPES = "\u5b50\u7c7b\u578b";
				String typeName = tag.attributeValue(CHART_TYPES);
				source = typeName + "-" + tag.attributeValue(CHART_SUBTYPES);
				// The combined "type-subtype" index decides the type. 0 to 6 is type 0 with
				// sub-type equal to the index. 7 to 29 subtract 1, then divide and take the
				// remainder by 6; for example 13 gives 12 / 6 = type 2, sub-type 0, and 29 gives
				// type 4, sub-type 4. Fixed bands follow: 30 to 32 is type 5, 33 and 34 type 6, 35
				// to 37 type 7, 38 type 8, 39 to 42 type 9, 43 to 49 type 10, 50 to 56 type 11 and
				// 57 up type 12. Each band's start is subtracted to give the sub-type.
				seriesType = ColorUtil.indexOf(UofConstants.chartTypes, typeName);
				int rtype = ColorUtil.indexOf(UofConstants.chartSubtypes, source);
				//由子类型的序号得到图表类型和其中的子类型索引
				if (rtype >= 0) {
					if (rtype < 7) {
						seriesType = 0;
					} else if (rtype < 30) {
						rtype -= 1;
						seriesType = rtype / 6;
						rtype %= 6;
					} else if (rtype < 33) {
						seriesType = 5;
						rtype -= 30;
					} else if (rtype < 35) {
						seriesType = 6;
						rtype -= 33;
					} else if (rtype < 38) {
						seriesType = 7;
						rtype -= 35;
					} else if (rtype < 39) {
						seriesType = 8;
						rtype -= 38;
					} else if (rtype < 43) {
						seriesType = 9;
						rtype -= 39;
					} else if (rtype < 50) {
						seriesType = 10;
						rtype -= 43;
					} else if (rtype < 57) {
						seriesType = 11;
						rtype -= 50;
					} else {
						seriesType = 12;
						rtype -= 57;
					}

					subTypeIndex = rtype;
				}

				// Type goes in the high 16 bits and sub-type in the low; type 2 with sub-type 3
				// stores 0x20003 (131075).
				AttrHelper.setAttrF(document, chartIndex, 196608, 16209, (seriesType << 16) + subTypeIndex);

				// For types 0 and 1, a sub-type that is not a multiple of 3 also sets -132 = 100
				// on attribute 58.
				if (seriesType < 2) {
					int dictionary = 100;

					if (subTypeIndex % 3 != 0) {
						AttrHelper.setIntAttrEx(document, chartIndex, 196608, 58, -132, dictionary);
					}
				}
			}
			map.put(indexes[i], link_ref);
		}

		//按索引顺序排列系列对象
		LinkAttr[] seriesObjects = new LinkAttr[count];
		int num = 0;
		for (int i = 0; i <= maximum; i++) {
			Object object = map.get(i);
			if (object != null) {
				seriesObjects[num] = (LinkAttr) object;
				num++;
			}
		}

		// The whole array becomes one record object, whose index is stored as attribute 16208.
		int index = document.addObjects(seriesObjects);
		AttrHelper.setAttrF(document, chartIndex, 196608, 16208, index);
	}

	//应用绘图区
	//element绘图区-本元素描述了图表绘图区的外观形状。
	private void applyPlotArea(Element element) {
		final String CHART_X = "x\u5750\u6807";
		final String CHART_Y = "y\u5750\u6807";
		final String CHART_DRAWING_WIDTH = "\u5bbd\u5ea6";
		final String CHART_DRAWING_HEIGTH = "\u9ad8\u5ea6";
		String point_x = element.attributeValue(CHART_X);
		String point_y = element.attributeValue(CHART_Y);
		String point_width = element.attributeValue(CHART_DRAWING_WIDTH);
		String point_height = element.attributeValue(CHART_DRAWING_HEIGTH);

		if (point_x != null && point_y != null && point_width != null && point_width != null) {
			//换算为相对于图表大小的比例
			float tx = ColorUtil.parseFloat(point_x, -1.0F) * (float) MeasureUtil.unitScale / chartWidth;
			float ty = ColorUtil.parseFloat(point_y, -1.0F) * (float) MeasureUtil.unitScale / chartHeight;
			float dx = ColorUtil.parseFloat(point_width, -1.0F) * (float) MeasureUtil.unitScale / chartWidth;
			float dy = ColorUtil.parseFloat(point_height, -1.0F) * (float) MeasureUtil.unitScale / chartHeight;

			// The box is stored only when every value is non-negative and it ends inside the chart
			// (tx + dx ≤ 1, ty + dy ≤ 1); otherwise the stored layout is left as it was.
			if ((tx >= 0.0F) && (ty >= 0.0F) && (dx >= 0.0F) && (dy >= 0.0F) && ((tx + dx) <= 1.0F) && ((ty + dy) <= 1.0F)) {
				AttrHelper.setFloatAttr(document, chartIndex, 262144, 16211, tx);
				AttrHelper.setFloatAttr(document, chartIndex, 262144, 16212, ty);
				AttrHelper.setFloatAttr(document, chartIndex, 262144, 16213, dx);
				AttrHelper.setFloatAttr(document, chartIndex, 262144, 16214, dy);
			}
		}

		final String BORDER_TAG = "s0057";
		Element rectBorder = XmlElementUtil.findChildByLocId(element, BORDER_TAG);
		applyBorderFormat(rectBorder, 262144, -1, 27);

		final String FILL_TAG = "s0058";
		Element infoAreas = XmlElementUtil.findChildByLocId(element, FILL_TAG);

		// Same default as the main plot: with no fill element only -210 = 1 is stored.
		if (infoAreas == null) {
			AttrHelper.setIntAttrEx(document, chartIndex, 262144, 19, -210, 1);
		} else {
			applyFillColor(infoAreas, 262144, -1, 19);
		}
	}

	//应用填充颜色属性，segment为-1时不使用子索引
	private void applyFillColor(Element element, int docPart, int segment, int attrID) {
		int index;
		int fillInterior = 2; // 是否使用填充的标记

		// With no element the index stays -1, and nothing at all is written.
		if (element == null) {
			index = -1;
			fillInterior = 1;
		} else {
			final String SOLID_FILL = "g0034";
			Element para = XmlElementUtil.findChildByLocId(element, SOLID_FILL);
			if (para != null) {
				String normal = para.getText();
				// For part 786432, "auto" stores only -210 = 0. For every other part it writes
				// nothing, and no colour fill is created.
				if ("auto".equalsIgnoreCase(normal)) {
					if (docPart == 786432) {
						AttrHelper.setIntAttrTwo(document, chartIndex, docPart, segment, attrID, -210, 0);
					}
					return;
				}

				index = ChartEditUtil.createRangeAttr(document, 2, ColorUtil.parseColor(normal).getRgb());
			} else {
				// Fills other than a plain colour go through the host's shape loader. When the
				// host has none, a new loader is built here for this one call and the reader
				// helper is bound to the record cache; the new loader is not kept.
				ShapeLoader cf = host.converter; // choice: the importer's ShapeLoader field
				if (cf == null) {
					cf = new ShapeLoader(0, document, null);
					host.getReaderHelper().bindStream(document.getModel().getRecordCache()); // choice: the text attribute table as at line 276 (ChartXmlReader.applyTo twin); bound as the twin AbstractDocumentImporter:6327-6330 does right after new ShapeLoader
				}
				index = cf.resolveCellMetric(element, null, context, 268435479, 0);
			}
		}

		// A resolved fill stores the index on the attribute and -210 = 2 beside it.
		if (index != -1) {
			if (segment == -1) {
				AttrHelper.setIntAttrDefault(document, chartIndex, docPart, attrID, index);
				AttrHelper.setIntAttrEx(document, chartIndex, docPart, attrID, -210, fillInterior);
			} else {
				AttrHelper.setIntAttrWithIndex(document, chartIndex, docPart, segment, attrID, index);
				AttrHelper.setIntAttrTwo(document, chartIndex, docPart, segment, attrID, -210, fillInterior);
			}
		}
	}

	// 应用图例
	//element图例-本元素描述了图表图例的外观形状。
	private void applyLegend(Element element) {
		// Marks that a legend was described, even if none of its attributes is present.
		flags |= 0x8;

		int x = 0;
		int y = 0;

		final String TAG = "\u4f4d\u7f6e";

		String tag = element.attributeValue(TAG);
		// The first two position names also set `x`, which adds 16225 = 0. Names 2 and 3 map to 2
		// and 5, and any other text, known or not, maps to 4. The attribute is written only when a
		// position is given.
		if (tag != null) {
			if (tag.equals(UofConstants.legendPositions[0])) {
				x = 1;
				y = 1;
			} else if (tag.equals(UofConstants.legendPositions[1])) {
				x = 1;
				y = 3;
			} else if (tag.equals(UofConstants.legendPositions[2])) {
				y = 2;
			} else if (tag.equals(UofConstants.legendPositions[3])) {
				y = 5;
			} else {
				y = 4;
			}

			AttrHelper.setAttrF(document, chartIndex, 458752, 16220, y);
			if (x != 0)
				AttrHelper.setAttrF(document, chartIndex, 458752, 16225, 0);
		}

		// 图例坐标
		final String CHART_LEGEND_X = "x\u5750\u6807";
		final String CHART_LEGEND_Y = "y\u5750\u6807";
		final String CHART_LEGEND_WIDTH = "\u5bbd\u5ea6";
		final String CHART_LEGEND_HEIGTH = "\u9ad8\u5ea6";
		String point_x = element.attributeValue(CHART_LEGEND_X);
		String point_y = element.attributeValue(CHART_LEGEND_Y);
		String point_width = element.attributeValue(CHART_LEGEND_WIDTH);
		String point_height = element.attributeValue(CHART_LEGEND_HEIGTH);

		// Needs at least x and y. When all four values lie in [0, 1), the full box is stored. When
		// the width or height is missing or too large but x and y are valid, only the corner is
		// stored.
		if (point_x != null && point_y != null) {
			float tx = ColorUtil.parseFloat(point_x, -1.0F) * (float) MeasureUtil.unitScale / chartWidth;
			float ty = ColorUtil.parseFloat(point_y, -1.0F) * (float) MeasureUtil.unitScale / chartHeight;
			float dx = ColorUtil.parseFloat(point_width, -1.0F) * (float) MeasureUtil.unitScale / chartWidth;
			float dy = ColorUtil.parseFloat(point_height, -1.0F) * (float) MeasureUtil.unitScale / chartHeight;

			if ((tx >= 0.0F) && (ty >= 0.0F) && (tx < 1.0F) && (ty < 1.0F) && (dx >= 0.0F) && (dy >= 0.0F) && (dx < 1.0F) && (dy < 1.0F)) {
				AttrHelper.setFloatAttr(document, chartIndex, 458752, 16221, tx);
				AttrHelper.setFloatAttr(document, chartIndex, 458752, 16222, ty);
				AttrHelper.setFloatAttr(document, chartIndex, 458752, 16223, dx);
				AttrHelper.setFloatAttr(document, chartIndex, 458752, 16224, dy);
			} else if ((tx >= 0.0F) && (ty >= 0.0F) && (tx < 1.0F) && (ty < 1.0F)) {
				AttrHelper.setFloatAttr(document, chartIndex, 458752, 16221, tx);
				AttrHelper.setFloatAttr(document, chartIndex, 458752, 16222, ty);
			}
		}

		List vector = element.elements();
		int columnCount = vector == null ? 0 : vector.size();
		// A legend with no children returns here, so it gets no default white fill.
		if (columnCount == 0)
			return;

		final String BORDER_TAG = "s0057";
		final String FILL_TAG = "s0058";
		final String FONT_TAG = "s0059";
		final String WORD = "s0084";
		boolean needFill = false;
		for (int i = 0; i < columnCount; i++) {
			Element tag2 = (Element) vector.get(i);
			String itemTag = tag2.attributeValue("locID");
			if (BORDER_TAG.equals(itemTag)) {
				int sw = applyBorderFormat(tag2, 458752, -1, 27);
				if (sw == 1)
					AttrHelper.setIntAttrDefault(document, chartIndex, 458752, -185, 15);
			} else if (FILL_TAG.equals(itemTag)) {
				applyFillColor(tag2, 458752, -1, 19);
				needFill = true;
			} else if (FONT_TAG.equals(itemTag)) {
				applyFontStyle(tag2, 458752, -1, 10);
			} else if (WORD.equals(itemTag)) {
				// 单个图例项的字体
				final String SERIES = "\u7cfb\u5217";
				// `x` is reused for the series number, which is passed to part 524288 as read
				// (default 1). A missing font child makes applyFontStyle return without writing.
				x = ColorUtil.parseInt(tag2.attributeValue(SERIES), 1);
				tag2 = XmlElementUtil.findChildByLocId(tag2, FONT_TAG);
				applyFontStyle(tag2, 524288, x, 10);
			}
		}

		// `x` is reused for the index of the default white fill.
		if (!needFill) {
			// 默认为白色背景
			x = ChartEditUtil.createRangeAttr(document, 1, 0xffffff);
			AttrHelper.setIntAttrDefault(document, chartIndex, 458752, 19, x);
		}
	}

	//应用字符格式属性，index为-1时不使用子索引
	private void applyFontStyle(Element element, int docPart, int index, int attrIndex) {
		// No element means nothing is written, so callers can pass the result of a child lookup
		// directly.
		if (element == null)
			return;

		int priority = 0;
		// All child settings are collected into one format, then stored once through
		// getStyleIndex.
		FormatAttributes chars = new FormatAttributes();

		List vector = element.elements();
		int columnCount = vector.size();

		final String TAG_ID = "locID";
		for (int i = 0; i < columnCount; i++) {
			Element tag2 = (Element) vector.get(i);
			String itemTag = tag2.attributeValue(TAG_ID);

			if ("t0088".equals(itemTag)) {
				// 西文字体
				itemTag = tag2.attributeValue("\u897f\u6587\u5b57\u4f53\u5f15\u7528");
				// Font references are resolved by the host: 0 selects the Latin lookup and 1 the
				// East Asian one. An empty result leaves that font undefined.
				itemTag = host.getLabel(itemTag, 0); // choice: the font-reference lookup (twin ChartXmlReader:1178 owner.lookupFontName, same body)
				if (itemTag != null && itemTag.length() > 0) {
					chars.setLatinFontName(itemTag);
					chars.setLatinFontDefined(true);
				}

				// 中文字体
				itemTag = tag2.attributeValue("\u4e2d\u6587\u5b57\u4f53\u5f15\u7528");
				itemTag = host.getLabel(itemTag, 1);
				if (itemTag != null && itemTag.length() > 0) {
					chars.setAsiaFontName(itemTag);
					chars.setEastAsianFontDefined(true);
				}

				// 字号
				itemTag = tag2.attributeValue("\u5b57\u53f7");
				float font_size = ColorUtil.parseFloat(itemTag, -1.0f);
				// Sizes below 0.5 and text that cannot be parsed (which gives -1) leave the size
				// unset.
				if (font_size >= 0.5) {
					chars.setPointSize(font_size);
					chars.setPointSizeSet(true);
				}

				final String COLOr = "\u989c\u8272";
				itemTag = tag2.attributeValue(COLOr);
				// The font colour is stored through setBackColor. Any value other than "auto",
				// including an empty string, is passed to parseColor.
				if (itemTag != null && !"auto".equals(itemTag)) {
					chars.setBackColor(ColorUtil.parseColor(itemTag));
					chars.setBackColorSet(true);
				}
			} else if ("t0089".equals(itemTag)) {
				if (ColorUtil.isTrue(tag2.attributeValue("\u503c")))
					priority += 1;
			} else if ("t0090".equals(itemTag)) {
				if (ColorUtil.isTrue(tag2.attributeValue("\u503c")))
					priority += 2;
			} else if ("t0094".equals(itemTag)) {
				final String TYPE = "\u7c7b\u578b";
				itemTag = tag2.attributeValue(TYPE);
				int item = ColorUtil.indexOf(UofConstants.cellValueTypes, itemTag);

				// List index 1 gives single strike and 2 gives double strike; any other index sets
				// neither.
				if (item == 1) {
					chars.setSingleStrike((byte) 2);
					chars.setStrikeDefined(true);
				} else if (item == 2) {
					chars.setDoubleStrike((byte) 2);
					chars.setDoubleStrikeDefined(true);
				}
			} else if ("t0095".equals(itemTag)) {
				// 下划线
				final String LINE_TYPE = "\u7ebf\u578b";
				final String DASH = "\u865a\u5b9e";
				itemTag = tag2.attributeValue(LINE_TYPE);
				// The underline flag attribute overrides the parsed type with 1. A negative type
				// means no underline, and then the colour is ignored.
				int item = StyleParser.parseUnderline(itemTag, tag2.attributeValue(DASH));
				if (ColorUtil.isTrue(tag2.attributeValue("\u5b57\u4e0b\u5212\u7ebf")))
					item = 1;
				if (item >= 0) {
					chars.setUnderlineType(item);
					chars.setUnderlineDefined(true);
					final String COLOR_REF = "\u989c\u8272";
					itemTag = tag2.attributeValue(COLOR_REF);
					if (itemTag != null && !"auto".equals(itemTag)) {
						chars.setUnderlineColor(ColorUtil.parseColor(itemTag));
						chars.setUnderlineColorDefined(true);
					}
				}
			} else if ("t0099".equals(itemTag)) {
				final String TYPE = "\u7c7b\u578b";

				itemTag = tag2.attributeValue(TYPE);
				int item = ColorUtil.indexOf(UofConstants.reliefEffects, itemTag);
				if (item == 0) {
					chars.setEmboss((byte) 2);
					chars.setEmbossDefined(true);
				} else if (item == 1) {
					chars.setEngrave((byte) 2);
					chars.setEngraveDefined(true);
				}
			} else if ("t0100".equals(itemTag)) {
				if (ColorUtil.isTrue(tag2.attributeValue("\u503c"))) {
					chars.setAlignStyle((byte) 2);
					chars.setAlignStyleSet(true);
				}
			} else if ("t0101".equals(itemTag)) {
				itemTag = tag2.attributeValue("\u7c7b\u578b");
				int item = ColorUtil.indexOf(UofConstants.fontCaseModes, itemTag);

				if (item == 1) {
					chars.setAllCaps((byte) 2);
					chars.setCapitalsDefined(true);
				} else if (item == 2) {
					chars.setSmallCaps((byte) 2);
					chars.setSmallCapsDefined(true);
				}
			} else if ("t0205".equals(itemTag)) {
				itemTag = tag2.attributeValue("\u503c");
				int item = ColorUtil.indexOf(UofConstants.superscriptStyles, itemTag);

				if (item == 0) {
					chars.setSuperscript((byte) 2);
					chars.setSuperscriptDefined(true);
				} else if (item == 1) {
					chars.setSubscript((byte) 2);
					chars.setSubscriptDefined(true);
				}
			} else if ("t0093".equals(itemTag)) {
				// A colour in a nested g0034 element also goes to the same back colour. When both
				// are present, the child that appears later wins.
				List vector2 = tag2.elements();
				int columnCount2 = vector2.size();
				for (int j = 0; j < columnCount2; j++) {
					Element tag3 = (Element) vector2.get(j);
					itemTag = tag3.attributeValue(TAG_ID);
					if ("g0034".equals(itemTag)) {
						itemTag = tag3.getText();
						if (StyleParser.hasText(itemTag) && !"auto".equals(itemTag)) {
							chars.setBackColor(ColorUtil.parseColor(itemTag));
							chars.setBackColorSet(true);
						}
					}
				}
			}
		}

		// Bold adds 1 and italic adds 2, so both together give 3.
		if (priority != 0) {
			chars.setBoldItalicType(priority); // choice: priority adds 1 for bold (t0089) and 2 for italic (t0090), the bit form setBoldItalicType takes
			chars.setFontStyleDefined(true);
		}

		int id = AttributeUtils.getStyleIndex(chars, context); // choice: getStyleIndex adds the FormatAttributes to the table and returns its index (javadoc); twin ChartXmlReader:1278

		// A negative style index leaves the target attribute untouched.
		if (id >= 0) {
			if (index == -1) {
				AttrHelper.setIntAttrDefault(document, chartIndex, docPart, attrIndex, id);
			} else {
				AttrHelper.setIntAttrWithIndex(document, chartIndex, docPart, index, attrIndex, id);
			}
		}
	}

	//应用绘图选项：是否显示图例、边框和字体。
	private void applyDisplayOptions(Element element) {
		// Marks that display options were given.
		flags |= 0x4;

		final String VISIBILITY = "\u662f\u5426\u663e\u793a\u56fe\u4f8b";
		String data = element.attributeValue(VISIBILITY);

		// Only "true" (case ignored) counts as shown. Otherwise bit 0 and every bit above bit 3 of
		// -192 are cleared; for example, 0x17 becomes 0x6.
		boolean legendDisplayFlags = Boolean.parseBoolean(data);
		int starts = AttrHelper.getIntAttr(document, chartIndex, 393216, -192);

		if (!legendDisplayFlags) {
			AttrHelper.setIntAttrDefault(document, chartIndex, 393216, -192, starts & 0xe);
		}

		final String BORDER_TAG = "s0057";
		Element border = XmlElementUtil.findChildByLocId(element, BORDER_TAG);
		applyBorderFormat(border, 393216, -1, 27);

		final String FONT_TAG = "s0059";
		Element fontElement = XmlElementUtil.findChildByLocId(element, FONT_TAG);
		applyFontStyle(fontElement, 393216, -1, 10);
	}

	//应用对齐的描述：文字方向、旋转角度、间距和对齐方式，segment为-1时不使用子索引
	private void applyTickOptions(Element element, int docPart, int segment, int attrID) {
		// No element leaves the target attribute untouched; with an empty element, the defaults
		// below are still written.
		if (element == null)
			return;

		List vector = element.elements();
		int counts = vector == null ? 0 : vector.size();

		final String TAG_ID = "locID";

		// Defaults are horizontal (1), spacing 100, angle 0, no vertical flag, and alignment 0.
		int type = 1;
		final int FONTS = 100;
		int words = FONTS;

		final int ROTATE_ANGLE = 0;
		int rotate = ROTATE_ANGLE;

		int porality = 0;

		final int alignment = 0;
		int align = alignment;

		int vertical = 0;

		for (int i = 0; i < counts; i++) {
			Element tag2 = (Element) vector.get(i);
			String itemTag = tag2.attributeValue(TAG_ID);
			if ("s0118".equals(itemTag)) {
				itemTag = tag2.getText();
				if (itemTag != null) {
					// The first direction name keeps horizontal text; any other name switches to 0
					// and sets the vertical flag.
					if (itemTag.equals(UofConstants.textDirections[0])) {
						type = 1;
					} else {
						type = 0;
						porality = 1;
					}
				}
			} else if ("s0119".equals(itemTag) || "s0119".equals(itemTag)) {
				itemTag = tag2.getText();
				if (itemTag != null && itemTag.length() > 0) {
					// 旋转角度只接受-90到90度
					rotate = ColorUtil.parseInt(itemTag, ROTATE_ANGLE);
					if (rotate > 90 || rotate < -90) {
						rotate = ROTATE_ANGLE;
						type = 1;
					} else {
						type = 0;
					}
				}
			} else if ("s0081".equals(itemTag)) {
				final int distPaint = 100;
				int dist = ColorUtil.parseInt(tag2.getText(), distPaint);
				// Spacing must lie between 0 and 1000; anything else, or unparsable text, becomes
				// 100.
				if ((dist < ROTATE_ANGLE) || (dist > 1000))
					dist = distPaint;
				words = dist;
			} else if ("s0115".equals(itemTag)) {
				itemTag = tag2.getText();
				int sign = ColorUtil.indexOf(UofConstants.paragraphJustifications, itemTag);
				if (sign != -1)
					align = sign;
			} else if ("s0116".equals(itemTag)) {
				itemTag = tag2.getText();
				int value = ColorUtil.indexOf(UofConstants.verticalCellAlignments, itemTag);
				if (value != -1)
					vertical = value;
			} else if ("s0118".equals(itemTag)) {
				itemTag = tag2.getText();
				if (ColorUtil.indexOf(UofConstants.textDirections, itemTag) == 3)
					porality = 1;
			}
		}

		// The packed text settings become one attribute index, reusing `type` to hold it.
		type = ChartEditUtil.createFontAttr(document, type, words, porality, rotate, align, vertical); // choice: (direction, scale, vertical, angle, alignments) is createFontAttr, as ChartXmlReader:469

		if (segment == -1) {
			AttrHelper.setIntAttrDefault(document, chartIndex, docPart, attrID, type);
		} else {
			AttrHelper.setIntAttrWithIndex(document, chartIndex, docPart, segment, attrID, type);
		}
	}

	// 获取每个系列的索引，并应用系列的数据标签
	private int[] parseSeriesIndexes(Element element) {
		List vector = element.elements();
		int counts = vector == null ? 0 : vector.size();

		// One slot per child; children that are not s0087 leave 0 in their slot.
		int[] indexes = new int[counts];
		for (int i = 0; i < counts; i++) {
			Element tag = (Element) vector.get(i);
			String itemTag = tag.attributeValue("locID");
			if ("s0087".equals(itemTag)) {
				//默认值1
				final String CELL_SEIRES = "\u7cfb\u5217";
				int seriesIndex = ColorUtil.parseInt(tag.attributeValue(CELL_SEIRES), 1);
				// Series numbers are 1-based in the XML, so 3 becomes index 2. A missing number
				// gives 0.
				seriesIndex--; // 换成索引值
				// Records the child's position in the list against its series, then applies that
				// series' labels.
				AttrHelper.setAttrFFull(document, chartIndex, 655360, seriesIndex, 16244, i);
				applyDataLabels(tag, 655360, seriesIndex);
				indexes[i] = seriesIndex;
			}
		}

		return indexes;
	}

	// 应用各数据点的数据标签，系列索引放在高16位，点索引放在低16位
	private void applyDataPoints(Element element) {
		List vector = element.elements();
		int counts = vector == null ? 0 : vector.size();

		final String TAG_ID = "locID";
		for (int i = 0; i < counts; i++) {
			Element tag = (Element) vector.get(i);
			String itemTag = tag.attributeValue(TAG_ID);
			if ("s0091".equals(itemTag)) {
				final String SERIES = "\u7cfb\u5217";
				final String POINT = "\u70b9";
				// Point and series are 1-based and are packed as (series - 1) << 16 plus (point -
				// 1); series 2, point 5 gives 65540.
				int x = (ColorUtil.parseInt(tag.attributeValue(POINT), 1) - 1);
				int seriesIndex = x + ((ColorUtil.parseInt(tag.attributeValue(SERIES), 1) - 1) << 16);
				applyDataLabels(tag, 327680, seriesIndex);
			}
		}
	}

	// 应用坐标轴位置
	private void applyAxisPosition(Element element) {
		List vector = element.elements();
		int counts = vector == null ? 0 : vector.size();

		final String TAG_ID = "locID";
		for (int i = 0; i < counts; i++) {
			Element tag = (Element) vector.get(i);
			String itemTag = tag.attributeValue(TAG_ID);
			if ("s0093".equals(itemTag)) {
				final String CHART_POSITION = "\u4f4d\u7f6e";
				itemTag = tag.attributeValue(CHART_POSITION);
				// Only the first two chartObjectTypes entries map to an axis (0 or 1). Anything
				// else is ignored.
				// choice: the position names (category axis, value axis, chart) are UofConstants.chartAxisNames
				int axis = UofConstants.chartAxisNames[0].equalsIgnoreCase(itemTag) ? 0 : UofConstants.chartAxisNames[1].equalsIgnoreCase(itemTag) ? 1 : -1;

				// Adds bit 0x2 to -190 and keeps the other bits. applyAxis overwrites -190
				// entirely, so this bit survives only if the axis element comes before this one.
				if (axis != -1) {
					int value = AttrHelper.getIntAttrIndexed(document, chartIndex, 131072, axis, -190, true);
					value |= 0x2;
					AttrHelper.setIntAttrWithIndex(document, chartIndex, 131072, axis, -190, value);

					// The axis-position border goes to attribute 71 with the axis as sub-index,
					// separate from the axis line at 70.
					applyBorderFormat(tag, 131072, axis, 71);
				}
			}
		}
	}

	//应用文本框
	//element文本框-本元素描述了图表中文本框的外观形状
	private void applyTextBoxes(Element element) {
		List vector = element.elements();
		int counts = vector == null ? 0 : vector.size();

		final String TAG_ID = "locID";
		for (int i = 0; i < counts; i++) {
			Element tag = (Element) vector.get(i);
			String itemTag = tag.attributeValue(TAG_ID);
			if ("s0097".equals(itemTag)) {
				final String CHART_POSITION = "\u4f4d\u7f6e";
				itemTag = tag.attributeValue(CHART_POSITION);
				// Position name 0 maps to text 1, name 1 to text 2, and name 2 to text 0; any
				// other name skips the box.
				int textId = UofConstants.chartAxisNames[0].equalsIgnoreCase(itemTag) ? 1 : UofConstants.chartAxisNames[1].equalsIgnoreCase(itemTag) ? 2 : UofConstants.chartAxisNames[2].equalsIgnoreCase(itemTag) ? 0 : -1;

				if (textId != -1) {
					final String CHART_NAME = "\u540d\u79f0";
					String name = tag.attributeValue(CHART_NAME);

					// A box without name text is skipped entirely, including its border and fill.
					// The stored text always ends with a newline.
					if (name != null && name.length() != 0) {
						name += "\n";
						//坐标换算为相对于图表大小的比例
						final String X = "x\u5750\u6807";
						String point_x = tag.attributeValue(X);
						float x = 0;
						if (point_x != null && point_x.length() > 0) {
							// Float.parseFloat throws on text that is not numeric. These fractions
							// are stored without a range check.
							x = (Float.parseFloat(point_x)) * (float) MeasureUtil.unitScale / chartWidth;
							AttrHelper.setFloatAttrEx(document, chartIndex, 786432, textId, 16215, x);
						}

						final String Y = "y\u5750\u6807";
						String point_y = tag.attributeValue(Y);
						float y = 0;
						if (point_y != null && point_y.length() > 0) {
							y = Float.parseFloat(point_y) * (float) MeasureUtil.unitScale / chartHeight;
							AttrHelper.setFloatAttrEx(document, chartIndex, 786432, textId, 16216, y);
						}

						//带阴影时使用另一个标志值
						int rleativeTextWrap = 0xa;

						final String BORDER_TAG = "s0057";
						Element border = XmlElementUtil.findChildByLocId(tag, BORDER_TAG);
						// The border must be applied before the fill and font, because its shadow
						// result decides the -187 value written last.
						int sw = applyBorderFormat(border, 786432, textId, 27);
						if (sw == 1) {
							rleativeTextWrap = 0xe;
						}

						final String FILL_TAG = "s0058";
						Element infoAreas = XmlElementUtil.findChildByLocId(tag, FILL_TAG);
						applyFillColor(infoAreas, 786432, textId, 19);

						final String FONT_TAG = "s0059";
						Element word = XmlElementUtil.findChildByLocId(tag, FONT_TAG);

						applyFontStyle(word, 786432, textId, 10);

						// Read back after applyFontStyle: -1 means no font was written for this
						// text, so the default index is stored instead.
						int textPartIndex = AttrHelper.getIntAttrDThird(document, chartIndex, 786432, textId, 10);

						final String CHART_TEXT_VIEW = "s0020";

						tag = XmlElementUtil.findChildByLocId(tag, CHART_TEXT_VIEW);
						applyTickOptions(tag, 786432, textId, 26);

						//没有字符格式时使用默认的字符格式
						if (textPartIndex == -1) {
							textPartIndex = defaultIndex;
							AttrHelper.setIntAttrWithIndex(document, chartIndex, 786432, textId, 10, textPartIndex);
						}

						// The text leaf uses the font index chosen above and holds the name with
						// its trailing newline.
						TextLeafElement helper = new TextLeafElement(textPartIndex, name.toCharArray(), document);

						ChartEditUtil.setLinkedObject(document, chartIndex, 786432, textId, helper); // choice: twin passage emo/fc/html/ChartXmlLoader:379 stores the title text leaf with setLinkedObject

						AttrHelper.setIntAttrWithIndex(document, chartIndex, 786432, textId, -187, rleativeTextWrap);
					}
				}
			}
		}
	}

	protected void load(Element element, SheetView model, int mode, int[] seriesRefs) {
		//图表所在的工作表数据模型
		this.bookModel = model;

		// Creating the chart must come first; applyLayout then uses `chartView` and `chartIndex`,
		// and sets the sizes that later ratios divide by.
		createChart(mode, seriesRefs);

		applyLayout(mode, element);

		// Read only after createChart, because it needs `document`.
		defaultIndex = AttrHelper.getDefaultAttr(document);

		List vector = element.elements();
		int counts = vector == null ? 0 : vector.size();
		int[] indexes = null;
		final String TAG_ID = "locID";
		for (int i = 0; i < counts; i++) {
			Element tag = (Element) vector.get(i);
			String itemTag = tag.attributeValue(TAG_ID);
			if ("s0056".equals(itemTag)) {
				applyPlotOptions(tag);

				final int writingSystemIndex = 10;
				//图表对象主体部分字体格式属性
				int style = AttrHelper.getIntAttrBool(document, chartIndex, 196608, writingSystemIndex, false);
				if (style != -1 && style != Integer.MAX_VALUE)
					defaultIndex = style;
			} else if ("s0060".equals(itemTag)) {
				applyPlotArea(tag);
			} else if ("s0061".equals(itemTag)) {
				applyAxis(tag, 0);
			} else if ("s0082".equals(itemTag)) {
				applyAxis(tag, 1);
			} else if ("s0083".equals(itemTag)) {
				applyLegend(tag);
			} else if ("s0085".equals(itemTag)) {
				applyDisplayOptions(tag);
			} else if ("s0086".equals(itemTag)) {
				// Must be seen before the s0094 series list, which needs these indexes.
				indexes = parseSeriesIndexes(tag);
			} else if ("s0090".equals(itemTag)) {
				applyDataPoints(tag);
			} else if ("s0092".equals(itemTag)) {
				applyAxisPosition(tag);
			} else if ("s0094".equals(itemTag)) {
				applySeries(tag, indexes);
			} else if ("s0096".equals(itemTag)) {
				applyTextBoxes(tag);
			}
		}

		// Asks the record whether series are laid out in rows, and records that as bit 0x100.
		if (ArrayUtil.isSeriesInRows(document, chartIndex)) { // choice: bit 8 of -197 is the by-row flag (VChart.chartIsRow), which the UOF 2 reader sets from its row/col element
			flags |= 0x100;
		}

		// flags holds every bit set while loading, plus 0x100 when the series run along rows.
		AttrHelper.setIntAttrDefault(document, chartIndex, 196608, -197, flags);

		// Runs after all series and flags are stored, so the sub-type is adjusted against the
		// final settings.
		ChartEditUtil.adjustChartSubType(document, chartIndex); // choice: the loader twins' step (ChartXmlReader:516, SheetLoader, html ChartXmlLoader, ChartParser)

		// 只有一个系列且没有标题文本时设置标题的标志
		if (indexes != null && indexes.length == 1) {
			if (ChartEditUtil.getDoorsObjectAt(document, chartIndex, 786432, 0) == null) // choice: twin passage emo/fc/html/ChartXmlLoader:374/384 reads the title text with getDoorsObjectAt
				AttrHelper.setIntAttrWithIndex(document, chartIndex, 786432, 0, -187, 4096);
		}
	}
}
