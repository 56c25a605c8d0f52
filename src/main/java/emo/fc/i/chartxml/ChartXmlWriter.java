/*
 * Builds one dom4j chart element in the shared chart document of a SpreadsheetXmlWriter from the
 * attributes of a chart model stored in a DoorsRecord. writeChart is the only entry point. It
 * fixes the model index and scale factors, then writes the chart area, the plot area, the optional
 * legend, data table and title, the walls and the blank-cell mode, in that order. Inside the plot
 * area, writeSeriesGroups writes every group and its series, each with data labels, markers,
 * points and trendlines, and the axes follow. Fields set early are read later: the type fields set
 * in writePlotArea and the series order, keys and axis flags set in writeSeriesGroups. reset
 * clears the references in a finally block, so one instance serves a single writeChart call.
 */
package emo.fc.i.chartxml;

import emo.style.IntArrayList;
import emo.attr.LinkAttr;
import emo.attr.ClipItemAttr;
import emo.ss.model.RangeRef;
import emo.chart.attr.ChartEditUtil;
import emo.chart.attr.ChartObject;
import emo.chart.edit.ArrayUtil;
import emo.chart.attr.ChartDataUtil;
import emo.ss.formula.FormulaFormatter;
import emo.chart.pie.ChartUtils;
import emo.commonkit.AttrHelper;
import emo.commonkit.MeasureUtil;
import app.doors.AttributeTable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.html.StyleParser;
import emo.drawing.geom.ShapeGeometry;
import emo.fc.i.export2.SpreadsheetXmlWriter;
import emo.fc.i.export.BaseShapeWriter;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;

import java.util.TreeSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * 图表的XML数据块装填器
 */
public class ChartXmlWriter {

	/**
	 * Set only when writeChart receives an editable object (pageNo other than 1). writeChartId
	 * then reads its pixel width and height, so on the pageNo 1 path it stays null and is never
	 * read.
	 */
	private EditableObject chart;
	/**
	 * Index of the chart model inside book. Almost every AttrHelper lookup takes it, so writeChart
	 * assigns it before any other writer runs.
	 */
	private int modelIndex;

	/**
	 * Factor applied to font sizes whose scaled flag is on. It is 1 unless the frame and the
	 * stored chart size both have positive dimensions, in which case it is the smaller of the two
	 * ratios.
	 */
	private float scale;
	/**
	 * Attribute table of the book, fetched in writeChart. writeFont reads font shorts from it and
	 * the fill writer receives it to resolve fill records.
	 */
	private AttributeTable lib;
	/**
	 * Set in writeChartId to the chart width (wScale) and height (hScale). Positions and sizes
	 * stored as fractions are multiplied by them: a legend x of 0.25 with wScale 400 is written as
	 * 100.
	 */
	private float wScale;
	private float hScale;

	// 系列数量及按顺序排列的系列索引
	private int count;
	/**
	 * Series indexes in drawing order, filled by writeSeriesGroups; count is their number.
	 * writeTrendlines and writeLegendEntries read both afterwards, so series groups must be
	 * written before the legend.
	 */
	private int[] indexes;

	// 图组
	private int[] keys;
	/**
	 * One slot per group. keys holds the packed type of the group's first series and reverses
	 * holds that series' primary-axis flag. writeAxis counts the groups whose flag equals the side
	 * of the axis it writes.
	 */
	private boolean[] reverses;
	/**
	 * Number of distinct group ids, which is also the length of keys and reverses.
	 */
	private int groupCount;

	// 图表类型：完整值、大类、子类
	private int vLastGroup;
	/**
	 * typeTop is the high 16 bits of vLastGroup and nTopIndex the low 16 bits. writePlotArea sets
	 * all three before it writes series. Series with no type of their own fall back to vLastGroup,
	 * and writeChart uses the two halves to decide whether walls and a floor are written.
	 */
	private int typeTop;
	private int nTopIndex;

	/**
	 * Last series index from ChartEditUtil. It is the second argument of every getSeriesColor call
	 * except the one in writeDataPoints, which passes pointCount - 1 instead.
	 */
	private int colorScheme;
	/**
	 * Bubble-size reference text, or literal list, for the series being written. writeSeriesData
	 * fills it, writeSeries emits it, and writeSeriesGroups clears it after each series so no
	 * series inherits the previous one's sizes.
	 */
	private String dataRef;

	/**
	 * Source of all attribute reads. reset nulls it together with the two output fields in
	 * writeChart's finally block, so a later writeChart call on the same instance ends in the
	 * catch block and returns null.
	 */
	private DoorsRecord book;
	/**
	 * Holds the namespaces, the shared chart document and root, and the chart counter. These
	 * outlive this writer, which is how successive charts land under one root.
	 */
	private SpreadsheetXmlWriter shapeOutput;
	private BaseShapeWriter shapeModel; // choice: the frame writer (output.frameHelper) that the first commit named ShapeGeometry

	/**
	 * The cast requires output.frameHelper to be a BaseShapeWriter, otherwise construction throws
	 * ClassCastException.
	 */
	public ChartXmlWriter(DoorsRecord book, SpreadsheetXmlWriter output) {
		this.book = book;
		shapeOutput = output;
		shapeModel = (BaseShapeWriter) output.frameHelper;
	}

	/**
	 * Integer.MAX_VALUE marks an unset colour and becomes "auto"; every other value goes through
	 * ColorUtil.toHex.
	 */
	private String colorToString(int c) {
		return c == Integer.MAX_VALUE ? "auto" : ColorUtil.toHex(c);
	}

	/**
	 * 根据图表类别和子类别返回子类型名称
	 *
	 * @param category 图表类别
	 * @param value 图表子类别
	 */
	private String getLabelText(int category, int value) {
		// Starting value, kept when no branch matches in categories 0, 1, 2 and 10: category 2
		// with subtype 0 returns chartStyles[0].
		String res = UofConstants.chartStyles[0];
		switch (category) {
		case 0:
			if (value == 1) {
				res = UofConstants.chartStyles[1];
			} else if (value == 2) {
				res = UofConstants.chartStyles[2];
			} else if (value == 3) {
				res = UofConstants.chartStyles[3];
			} else if (value == 4) {
				res = UofConstants.chartStyles[10];
			} else if (value == 5) {
				res = UofConstants.chartStyles[8];
			} else if (value == 6) {
				res = UofConstants.chartStyles[4];
			}
			break;
		case 1:
			if (value == 1) {
				res = UofConstants.chartStyles[1];
			} else if (value == 2) {
				res = UofConstants.chartStyles[2];
			} else if (value == 3) {
				res = UofConstants.chartStyles[3];
			} else if (value == 4) {
				res = UofConstants.chartStyles[10];
			} else if (value == 5) {
				res = UofConstants.chartStyles[8];
			}
			break;
		case 2:
			if (value == 1) {
				res = UofConstants.chartStyles[1];
			} else if (value == 2) {
				res = UofConstants.chartStyles[2];
			} else if (value == 3) {
				res = UofConstants.chartStyles[6];
			} else if (value == 4) {
				res = UofConstants.chartStyles[7];
			} else if (value == 5) {
				res = UofConstants.chartStyles[8];
			}
			break;
		case 3:
			// Categories 3 to 7 end in an else branch, so an unmatched subtype maps to a fixed
			// entry (5, or 13 for category 4) rather than to entry 0.
			if (value == 1) {
				res = UofConstants.chartStyles[4];
			} else if (value == 2) {
				res = UofConstants.chartStyles[9];
			} else if (value == 3) {
				res = UofConstants.chartStyles[10];
			} else if (value == 4) {
				res = UofConstants.chartStyles[11];
			} else if (value == 5) {
				res = UofConstants.chartStyles[12];
			} else {
				res = UofConstants.chartStyles[5];
			}
			break;
		case 4:
			if (value == 1) {
				res = UofConstants.chartStyles[14];
			} else if (value == 2) {
				res = UofConstants.chartStyles[15];
			} else if (value == 3) {
				res = UofConstants.chartStyles[17];
			} else if (value == 4) {
				res = UofConstants.chartStyles[18];
			} else {
				res = UofConstants.chartStyles[13];
			}
			break;
		case 5:
			if (value == 1) {
				res = UofConstants.chartStyles[1];
			} else if (value == 2) {
				res = UofConstants.chartStyles[2];
			} else {
				res = UofConstants.chartStyles[5];
			}
			break;
		case 6:
			if (value == 1) {
				res = UofConstants.chartStyles[11];
			} else {
				res = UofConstants.chartStyles[5];
			}
			break;
		case 7:
			if (value == 1) {
				res = UofConstants.chartStyles[6];
			} else if (value == 2) {
				res = UofConstants.chartStyles[16];
			} else {
				res = UofConstants.chartStyles[5];
			}
			break;
		case 8:
			res = UofConstants.chartStyles[5];
			break;
		case 9:
			// The empty name makes writeSeriesAttributes leave out the subtype attribute, because
			// it checks hasText before writing.
			res = "";
			break;
		// Category 10 shares the subtype table of category 0, including subtype 6.
		case 10:
			if (value == 1) {
				res = UofConstants.chartStyles[1];
			} else if (value == 2) {
				res = UofConstants.chartStyles[2];
			} else if (value == 3) {
				res = UofConstants.chartStyles[3];
			} else if (value == 4) {
				res = UofConstants.chartStyles[10];
			} else if (value == 5) {
				res = UofConstants.chartStyles[8];
			} else if (value == 6) {
				res = UofConstants.chartStyles[4];
			}
			break;
		default:
			res = UofConstants.chartStyles[0];
			break;
		}
		return res;
	}

	/**
	 * 转换值数据
	 *
	 * @param values 数值数组
	 * @return 转换完毕的字符串
	 */
	private String formatValues(double[] values) {
		StringBuffer sb = new StringBuffer();
		// A null or empty array returns "", which writeSeriesData treats as no values and leaves
		// the attribute out.
		if (values != null && values.length > 0) {
			sb.append("={");
			for (int i = 0, n = values.length; i < n; i++) {
				// NaN entries are dropped without a placeholder, so {1, NaN, 3} yields a list of
				// two numbers and an all-NaN array yields "={}".
				if (Double.isNaN(values[i])) {
					continue;
				}
				// A length of 2 means only "={" has been written. Testing the length rather than i
				// keeps a leading NaN from producing a leading comma.
				if (sb.length() != 2) {
					sb.append(",");
				}
				sb.append(FormulaFormatter.formatDouble(values[i]));
			}
			sb.append("}");
		}
		return sb.toString();
	}

	/**
	 * The reference text of a series range, area by area and comma separated (as
	 * "Sheet1!$A$1:$A$5"); the areas lie on the range's own sheet, or on sheetView when the
	 * range names none.
	 */
	public static String getRangeText(ClipItemAttr ref, SheetView sheetView) {
		// Null is returned when there is no range or no area data. writeSeriesData then falls back
		// to literal values or names.
		if (ref == null || ref.getSizes() == null) {
			return null;
		}
		SheetView sheet = ChartDataUtil.getSheet(ref);
		// ChartDataUtil.getSheet finds the sheet named by the range; when it finds none, the
		// caller's view is used, and only a null view as well gives null.
		if (sheet == null) {
			// choice: a range whose book sheet is not found is read on the chart's own sheet
			sheet = sheetView;
		}
		if (sheet == null) {
			return null;
		}
		// The four arrays are parallel: area i runs from (firstRows[i], firstColumns[i]) to
		// (lastRows[i], lastColumns[i]).
		int[] firstRows = ref.getSizes();
		int[] firstColumns = ref.getPositions();
		int[] lastRows = ref.getOffsets();
		int[] lastColumns = ref.getMargins();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < firstRows.length; i++) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			// The view takes a start cell and counts: rows 0 to 4 of column 2 become
			// getRangeText(0, 2, 5, 1). Areas are joined with commas in array order.
			sb.append(sheet.getRangeText(firstRows[i], firstColumns[i], lastRows[i] - firstRows[i] + 1, lastColumns[i] - firstColumns[i] + 1)); // row and column counts, as PasteLinkUtil passes
		}
		// An empty sizes array leaves the buffer empty, so the result is null rather than "".
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * 转换类别字段
	 *
	 * @param values 分类字符串
	 */
	private String formatCategories(String[] values) {
		// Any exception while building the list returns "", which writeSeriesData treats as no
		// categories.
		try {
			StringBuffer sb = new StringBuffer();
			if (values != null && values.length > 0) {
				sb.append("={");
				// When every entry is numeric the entries are written bare, so {"1", "2"} becomes
				// ={1,2}.
				if (isAllNumeric(values)) {
					for (int i = 0, n = values.length; i < n; i++) {
						sb.append(values[i]);
						if (i < values.length - 1) {
							sb.append(",");
						}
					}
				} else {
					for (int i = 0, n = values.length; i < n; i++) {
						// Outside the all-numeric case, any entry that is empty or does not start
						// with a double quote is wrapped in quotes (an empty entry gives "").
						// Entries already starting with a quote are copied unchanged.
						boolean isText = (values[i] == null || values[i]
								.length() == 0 ? true : (values[i].length() > 0 && values[i]
								.charAt(0) == '"') ? false : true);
						if (isText) {
							sb.append('"');
						}

						sb.append(values[i]);

						if (isText) {
							sb.append('"');
						}

						if (i < values.length - 1) {
							sb.append(",");
						}
					}
				}
				sb.append("}");
			}
			return sb.toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Called from writeChart's finally block. It drops the book, output and per-chart references
	 * but leaves numeric state such as count, scale and the type fields as they were.
	 */
	private void reset() {
		book = null;
		shapeOutput = null;
		shapeModel = null;
		chart = null;
		lib = null;
		indexes = null;
		keys = null;
		reverses = null;
		dataRef = null;
	}

	/**
	 * Only writeChart calls this, for three-dimensional types. It uses attributes 74 and 68 of
	 * group 262144 through writeBorder and writeFill, so unset values give a default line and an
	 * automatic fill.
	 */
	private void writeFloor(Element parent) {
		Element wallNode = parent.addElement(new QName("基底_E7A4",
				shapeOutput.shapeNamespace));
		// 边框线
		writeBorder(wallNode, AttrHelper.getIntAttr(book, modelIndex, 262144, 74));
		// 填充
		writeFill(wallNode, AttrHelper.getIntAttr(book, modelIndex, 262144, 68));
	}

	/**
	 * Uses attributes 27 and 19 and goes through writeOuterBorder, so an unset wall border comes
	 * out grey (#808080) instead of the default automatic line.
	 */
	private void writeBackWall(Element parent) {
		Element wallNode = parent.addElement(new QName("背景墙_E7A1",
				shapeOutput.shapeNamespace));
		// 边框线
		writeOuterBorder(wallNode, AttrHelper.getIntAttr(book, modelIndex, 262144, 27));
		// 填充
		writeFill(wallNode, AttrHelper.getIntAttr(book, modelIndex, 262144, 19));
	}

	/**
	 * Height goes into the first size attribute and width into the second. Callers pass values
	 * already multiplied by wScale and hScale.
	 */
	private void writeSize(Element parent, float width, float height) {
		Element node = parent.addElement(new QName("大小_E748",
				shapeOutput.shapeNamespace));
		node.addAttribute("长_C604", Float.toString(height));
		node.addAttribute("宽_C605", Float.toString(width));
	}

	private void writePosition(Element parent, float x, float y) {
		Element node = parent.addElement(new QName("位置_E70A",
				shapeOutput.shapeNamespace));
		node.addAttribute("x_C606", Float.toString(x));
		node.addAttribute("y_C607", Float.toString(y));
	}

	/**
	 * A negative param writes nothing, not even the title element. param 0 is the chart title;
	 * writeAxisTitle passes 1, 2, 4 or 9 for axis titles.
	 */
	private void writeTitle(Element parent, int param) {
		if (param < 0) {
			return;
		}
		Element titleNode = parent.addElement(new QName("标题_E736",
				shapeOutput.shapeNamespace));
		// 获得标题对象
		DoorsBaseObject title = ChartEditUtil.getDoorsObjectAt(book,
				modelIndex, 786432, param);
		// 名称
		String name = null;
		// A title object that is neither a text leaf nor a text object leaves name null, and the
		// title is written without a name.
		if (title != null) {
			if (title instanceof TextLeafElement) {
				name = ((TextLeafElement) title).getText();
			} else if (title instanceof TextObject) {
				ComposeElement doc = ((TextObject) title)
						.getRange();
				// Rows run from the start paragraph row up to, but not including, the end row.
				// Because j is incremented before getRaw, cells 1 to p of each row are read and
				// null leaves are skipped.
				int xRow = doc.getStartParaRow(null), yRow = doc
						.getEndParaRow(null);
				name = "";
				for (int i = xRow; i < yRow; i++) {
					for (int p = book.maxLengthInRange(i, i), j = 0; j < p;) {
						TextLeafElement lEle = (TextLeafElement) book.getRaw(i, ++j);
						if (lEle != null) {
							name = name.concat(lEle.getText());
						}
					}
				}
			}
		}
		// Only one trailing newline is removed. An empty name leaves the attribute out, while
		// font, border, fill and alignment are still written.
		if (name != null && name.length() > 0) {
			titleNode.addAttribute(
					"名称_E742",
					name.endsWith("\n") ? name.substring(0,
							name.length() - 1)
							: name);
		}

		// 加上字体属性
		int type = AttrHelper.getItemAttr(book, modelIndex, 786432, param, 10);

		writeFont(titleNode, type, AttrHelper.getItemAttr(book, modelIndex,
				786432, param, -186) == 2, false);
		writeAutoBorder(titleNode,
				AttrHelper.getItemAttr(book, modelIndex, 786432, param, 27));
		// writeFillOrNone writes nothing for an unset title fill, where writeFill would write an
		// automatic colour.
		writeFillOrNone(titleNode, AttrHelper.getIntAttrIndexed(book,
				modelIndex, 786432, param, 19, false));
		// 节点对齐方式
		alignmentNode(titleNode, AttrHelper.getItemAttr(book, modelIndex,
				786432, param, 26), 1);
		// 自定义的位置属性
		float x = AttrHelper.getFloatAttrH(book, modelIndex, 786432, param, 16215);
		// The value -1 marks an unset coordinate.
		float y = AttrHelper.getFloatAttrH(book, modelIndex, 786432, param, 16216);
		Element temp = null;
		// Each set coordinate is scaled by the chart width or height. The position element is made
		// by whichever coordinate comes first and then shared, so x 0.5 with wScale 300 and an
		// unset y writes only x=150.
		if (x != -1.0f) {
			temp = titleNode.addElement(new QName("位置_E70A",
					shapeOutput.shapeNamespace));
			x = x * wScale;
			temp.addAttribute("x_C606", Float.toString(x));
		}
		if (y != -1.0f) {
			temp = (temp == null) ? titleNode.addElement(new QName(
					"位置_E70A", shapeOutput.shapeNamespace)) : temp;
			y = y * hScale;
			temp.addAttribute("y_C607", Float.toString(y));
		}
	}

	private void alignmentNode(Element titlenode, int index, int type) {
		// Index -1 or Integer.MAX_VALUE means no alignment record, and nothing is written. Type 0
		// writes the axis form; any other type writes the text form.
		if (index == -1 || index == Integer.MAX_VALUE) {
			return;
		}
		// 竖排文字的排列方向为3
		boolean ch_v = (AttrHelper.getIntAttr(book, 268435486, index, -256) == 1);
		// Vertical text selects textDirections[3] and horizontal text selects textDirections[0].
		int chardir_character = (ch_v ? 3 : 0);

		Element cellAlignElement;
		int value;
		QName name;
		switch (type) {
		case 0:// 画布节点
			cellAlignElement = titlenode.addElement(new QName(
					"对齐_E730", shapeOutput.shapeNamespace));
			// Direction and rotation are written only when attribute -149 is not 1. Rotation also
			// needs horizontal text and -149 equal to 0.
			if (AttrHelper.getIntAttr(book, 268435486, index, -149) != 1) {
				cellAlignElement.addElement(new QName("文字排列方向_E703",
						shapeOutput.shapeNamespace)).addText(
						UofConstants.textDirections[chardir_character]);
				int paraindent = AttrHelper.getIntAttr(book, 268435486, index, -149);
				if (chardir_character == 0 && paraindent == 0) {
					int strangle_v = AttrHelper.getIntAttr(book, 268435486, index, -255);
					cellAlignElement.addElement(new QName("文字旋转角度_E704",
							shapeOutput.shapeNamespace)).addText(Integer.toString(strangle_v));
				}
			}
			value = AttrHelper.getIntAttr(book, 268435486, index, -148);
			// An offset of 100, a negative offset or one above 1000 ends the method without an
			// offset element: 150 is written and 100 is not.
			if (value == 100 || value < 0 || value > 1000) {
				return;
			}
			name = new QName("偏移量_E732", shapeOutput.shapeNamespace);
			break;
		default:
			cellAlignElement = titlenode.addElement(new QName(
					"对齐_E726", shapeOutput.shapeNamespace));

			// Alignment records are read from group 268435486 of the book itself, not through
			// modelIndex.
			int alignhorz = AttrHelper.getIntAttr(book, 268435486, index, -259);
			cellAlignElement.addElement(new QName("水平对齐方式_E700",
					shapeOutput.fontNamespace)).addText(
					UofConstants.paragraphJustifications[alignhorz]);

			int alignvert = AttrHelper.getIntAttr(book, 268435486, index, -258);
			cellAlignElement.addElement(new QName("垂直对齐方式_E701",
					shapeOutput.fontNamespace)).addText(
					UofConstants.verticalCellAlignments[alignvert]);

			cellAlignElement.addElement(new QName("文字排列方向_E703",
					shapeOutput.fontNamespace)).addText(
					UofConstants.textDirections[chardir_character]);
			// 只有横排文字才存储旋转角度
			if (chardir_character != 0) {
				return;
			}
			value = AttrHelper.getIntAttr(book, 268435486, index, -255);
			if (value == 0)// 默认为0
			{
				return;
			}
			name = new QName("文字旋转角度_E704", shapeOutput.fontNamespace);
			break;
		}
		// Reached only after the value passed its branch's checks: an offset in range for type 0,
		// or a non-zero rotation on horizontal text otherwise.
		cellAlignElement.addElement(name).addText(Integer.toString(value));
	}

	/**
	 * Called once per group, after all its series have been written. Which elements appear depends
	 * on category and subtype, and they are added in the order below.
	 */
	private void writeChartTypeOptions(Element node, int category,
			int chartType, int groupId) {
		int value = 0;
		// 图表系列填充是否依据数据点着色
		value = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -458);
		// An unset value (-1) counts as true for categories 3 and 6 and as false for every other
		// category.
		if (value == 1 || (value == -1 && (category == 3 || category == 6))) {
			node.addElement(new QName("是否依数据点着色_E77A",
					shapeOutput.shapeNamespace)).addText("true");
		} else {
			node.addElement(new QName("是否依数据点着色_E77A",
					shapeOutput.shapeNamespace)).addText("false");
		}

		// Category 2 may get high-low lines (when -121 is 1) and a pair of up and down bars (when
		// -120 is 1). Each bar has an optional border and a fill; an unset fill index gives an
		// automatic colour.
		if (category == 2) {
			value = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -121);
			if (value == 1) {// 显示高低线
				writeOptionalBorder(node.addElement(new QName("高低线_E77D",
						shapeOutput.shapeNamespace)), AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, 77));
			}
			if (AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -120) == 1) {
				int downLine = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, 81);
				int valueTwo = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, 64);
				// 跌柱线
				Element temp = node.addElement(new QName("跌柱线_E77E",
						shapeOutput.shapeNamespace));
				writeOptionalBorder(temp, downLine);
				// 填充
				temp = temp.addElement(new QName("填充_E746",
						shapeOutput.shapeNamespace));
				if (valueTwo != -1 && valueTwo != Integer.MAX_VALUE) {
					shapeModel.writeFillByType(temp, lib, 268435479, valueTwo);
				} else {
					temp.addElement(new QName("颜色_8004",
							shapeOutput.colorNamespace)).addText("auto");
				}
				int upLine = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, 78);
				valueTwo = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, 63);
				// 涨柱线
				temp = node.addElement(new QName("涨柱线_E780",
						shapeOutput.shapeNamespace));
				writeOptionalBorder(temp, upLine);
				// 填充
				temp = temp.addElement(new QName("填充_E746",
						shapeOutput.shapeNamespace));
				if (valueTwo != -1 && valueTwo != Integer.MAX_VALUE) {
					shapeModel.writeFillByType(temp, lib, 268435479, valueTwo);
					// For the second bar, an empty fill element left by writeFillByType is
					// detached; the first bar keeps whatever was written.
					if (temp.elements().size() == 0) {
						temp.detach();
					}
				} else {
					temp.addElement(new QName("颜色_8004",
							shapeOutput.colorNamespace)).addText("auto");
				}
			}
		}
		if (category == 0 || category == 1) {
			// 系列重叠
			value = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -132);
			// An overlap outside -100 to 100 falls back to 100 for subtypes other than 0 and 3,
			// and to 0 for those two. For example, 250 with subtype 1 writes 100.
			if (value < -100 || value > 100) {
				value = (chartType != 0 && chartType != 3) ? 100 : 0;
			}
			node.addElement(new QName("重叠比例_E781",
					shapeOutput.shapeNamespace)).addText(
							String.valueOf(value));
		}
		if (category == 0 || category == 1 || category == 3 || category == 10) {
			// 分类间距
			writeGapWidth(node, category, chartType, groupId);
		}
		// && binds tighter than ||, so this reads ((category 0 or 1) and subtype above 2) or
		// category 10. Every category 10 group gets depth options.
		if ((category == 0 || category == 1) && chartType > 2 || category == 10) {
			writeDepthOptions(node, groupId);
		}
		// Category 3 subtypes 2 and 5 are the split types. They also get a second plot size below
		// and take the split branch of writeGapWidth.
		if (category == 3 && (chartType == 2 || chartType == 5)) {
			writeSplit(node, groupId);
		}
		if (category == 6) {// 圆环图内径大小
			value = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -130);
			// A hole size outside 10 to 90, unset included, is written as 50.
			if (value >= 10 && value <= 90) {
				;
			} else {
				value = 50;
			}
			node.addElement(new QName("圆环图内径大小_E788",
					shapeOutput.shapeNamespace)).addText(
					String.valueOf(value));
		}
		if (category == 0 || category == 1) {// 是否互补色代表负值
			node.addElement(new QName("是否互补色代表负值_E789",
					shapeOutput.shapeNamespace)).addText("false");
		}
		if (category == 3 || category == 6) {// 第一扇区起始角
			writeFirstSliceAngle(node, category, chartType, groupId);
		}
		if (category == 3 && (chartType == 2 || chartType == 5)) {
			value = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -113);
			// A second plot size outside 5 to 200 is written as 75.
			if (value >= 5 && value <= 200) {
				;
			} else {
				value = 75;
			}
			node.addElement(new QName("第二绘图区大小_E78B", shapeOutput.shapeNamespace)).addText(String.valueOf(value));
		}
		if (category == 8) {// 气泡缩放大小
			node.addElement(new QName("气泡缩放大小_E78C",
					shapeOutput.shapeNamespace)).addText(
					String.valueOf(100));
		}
		if (category == 3 || category == 6) {// 分离度
			int value2;
			// writeSeriesGroups passes 58 when the group's first series is on the primary axis and
			// 59 otherwise. Each side has its own key, and only non-negative values are written.
			if (groupId == 58) {
				value2 = AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, 16424);
			} else {
				value2 = AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, 16425);
			}
			if (value2 >= 0) {
				node.addElement(new QName("分离度_E78D",
						shapeOutput.shapeNamespace)).addText(
						Integer.toString(value2));
			}
		}
		if (category == 8) {// 显示负气泡
			node.addElement(new QName("是否显示负气泡_E78E",
					shapeOutput.shapeNamespace)).addText("false");
		}
	}

	/**
	 * 写入数据标记XML描述
	 *
	 * @param index
	 *            系列索引
	 * @param category
	 *            图表类别
	 * @param chartType
	 *            图表子类别
	 * @param colorMode
	 *            配色模式，1为自动
	 * @param colorIndex
	 *            配色序号
	 */
	private void writeDataMark(Element parent, int index, int category,
			int chartType, int colorMode, int colorIndex) {
		// The marker element is always added, even when no type or colour attribute follows; only
		// the size attribute is certain.
		Element markerElement = parent.addElement(new QName("数据标记_E70E",
				shapeOutput.shapeNamespace));
		// data marker
		int markIndex = AttrHelper.getItemAttr(book, modelIndex, 655360, index, 30);
		// With no marker record (-1), category 2 subtypes below 3, category 4 subtypes 2 and 4,
		// and category 7 subtypes other than 1 get markerSymbols[0]. Every other case goes on to
		// the record checks.
		if (markIndex == -1
				&& (category == 2 && chartType < 3
						|| category == 4 && (chartType == 2 || chartType == 4)
						|| category == 7 && chartType != 1)) {
			markerElement.addAttribute("类型_E70F", UofConstants.markerSymbols[0]);
		} else if (AttrHelper.getIntAttr(book, 268435490, markIndex, -163) == 1) {
			markerElement.addAttribute("类型_E70F", UofConstants.markerSymbols[0]);
		} else {
			int type = AttrHelper.getIntAttr(book, 268435490, markIndex, -162);
			// An unset type takes the per-series default from ChartUtils. Types outside 1 to 10
			// leave the type attribute out.
			if (type == -1) {
				type = ChartUtils.getDefaultMarkerType(index, AttrHelper.getAttr16629(book, modelIndex)); // choice: the automatic marker symbol by series (ChartUtils.getDefaultMarkerType; the style argument does not change it)
			}
			if (type >= 1 && type <= 10) {
				markerElement.addAttribute("类型_E70F",
						UofConstants.markerSymbols[type]);
			}
		}
		// In automatic colour mode with a scheme from 0 to 15, an explicit colour wins for each
		// side, and an unset side takes the series colour.
		if (colorMode == 1 && colorIndex >= 0 && colorIndex <= 15) {// 填充模式为"自动"
			com.android.a.a.g color = ChartUtils.getSeriesColor(index, colorScheme,
					colorIndex, colorMode, AttrHelper.getAttr16629(book, modelIndex)); // choice: the theme argument is the chart's attribute 16629, read as TextStyleConverter.spaceLeft reads it (unused by the colours)
			int value = AttrHelper.getIntAttrD(book, 268435490, markIndex, -157, false);
			markerElement.addAttribute("前景色_E710",
					(value != Integer.MAX_VALUE ? ColorUtil.toHex(value) : ColorUtil.colorToHex(color)));
			value = AttrHelper.getIntAttrD(book, 268435490, markIndex, -156, false);
			markerElement.addAttribute("背景色_E711",
					(value != Integer.MAX_VALUE ? ColorUtil.toHex(value) : ColorUtil.colorToHex(color)));
		} else {
			int 前景色 = AttrHelper.getIntAttrD(book, 268435490, markIndex, -157, false);
			int 前景色_ = AttrHelper.getIntAttrD(book, 268435490, markIndex, -159, false);

			// Outside automatic mode, an unset colour becomes "auto" unless its companion
			// attribute (-159 for the foreground, -158 for the background) is -2. In that case the
			// attribute is omitted.
			if (前景色 != Integer.MAX_VALUE) {
				markerElement.addAttribute("前景色_E710",
						ColorUtil.toHex(前景色));
			} else {
				if (前景色_ != -2) {
					markerElement.addAttribute("前景色_E710", "auto");
				}
			}

			前景色 = AttrHelper.getIntAttrD(book, 268435490, markIndex, -156, false);
			int res2 = AttrHelper.getIntAttrD(book, 268435490, markIndex, -158, false);
			if (前景色 == Integer.MAX_VALUE) {
				// 背景色
				if (res2 != -2) {
					markerElement.addAttribute("背景色_E711", "auto");
				}
			} else {
				markerElement.addAttribute("背景色_E711",
						ColorUtil.toHex(前景色));
			}
		}

		// data marker size
		markerElement
				.addAttribute("大小_E712",
						String.valueOf(AttrHelper.getIntAttr(book, 268435490, markIndex, -161)));
	}

	/**
	 * 写入数据点XML描述
	 *
	 * @param index
	 *            系列索引
	 * @param category
	 *            图表类别
	 * @param chartType
	 *            图表子类别
	 * @param pointIndex
	 *            数据点索引
	 * @param colorMode
	 *            配色模式，1为自动
	 * @param colorIndex
	 *            配色序号
	 */
	private void writeDataPoint(Element headNode, int index, int category,
			int chartType, int pointIndex, int colorMode, int colorIndex) {
		// pointIndex packs the series into the high 16 bits and the point into the low 16 bits.
		// The identifier is the low half plus one, so 0x20003 (series 2, point 3) is written as 4.
		Element currentNode = headNode.addElement(new QName(
				"数据点_E756", shapeOutput.shapeNamespace));
		// 设置标识号
		currentNode.addAttribute("点_E757", Integer.toString((0xffff & pointIndex) + 1));
		// 点边框线
		int valueTemp = AttrHelper.getItemAttr(book, modelIndex, 327680, pointIndex, 74);
		int res = AttrHelper.getIntAttr(book, 268435487, valueTemp, -155);
		int res1 = AttrHelper.getIntAttrD(book, 268435487, valueTemp, -151, false);
		// A mask of 0 with an unset colour writes a fixed solid automatic line of width 2. Other
		// cases go to writeOptionalBorder, which writes nothing for an unset index or mask 0.
		if ((res == 0 && res1 == (Integer.MAX_VALUE))) {
			Element line = currentNode.addElement(new QName("边框线_4226",
					shapeOutput.shapeNamespace));
			//这是默认的边框线格式，直接写入，不记录
			line.addAttribute("线型_C60D", UofConstants.borderStyles[1]);
			line.addAttribute("虚实_C60E", UofConstants.dashStyles[0]);
			line.addAttribute("宽度_C60F", Integer.toString(2));
			line.addAttribute("颜色_C611", "auto");
		} else {
			writeOptionalBorder(currentNode, valueTemp);
		}
		// 点填充
		int fillIndex = AttrHelper.getItemAttr(book, modelIndex, 327680, pointIndex, 68);
		valueTemp = AttrHelper.getIntAttr(book, 268435479, fillIndex, -210);
		// When colorMode is not 0 and the point has no fill or fill mode 0, the series colour
		// fills the point. Otherwise the point's own fill is used, or the series fill (attribute
		// 66) when the point has none.
		if (colorMode != 0
				&& (fillIndex == -1 || fillIndex == Integer.MAX_VALUE || valueTemp == 0)) {
			String cc = ColorUtil.colorToHex(ChartUtils.getSeriesColor(index, colorScheme, colorIndex, colorMode, AttrHelper.getAttr16629(book, modelIndex)));
			currentNode.addElement(new QName("填充_E746",
					shapeOutput.shapeNamespace)).addElement(new QName(
							"颜色_8004", shapeOutput.colorNamespace))
					.addText(cc);
		} else {
			valueTemp = (fillIndex == -1 ? AttrHelper.getItemAttr(book, modelIndex,
					655360, index, 66) : fillIndex);
			writeFill(currentNode, valueTemp);
		}
		// 数据标签
		valueTemp = AttrHelper.getItemAttr(book, modelIndex, 327680, pointIndex, 31);
		// A point label is written only when the point has its own label record. Series-level
		// labels come from writeDataLabels.
		if (valueTemp != -1 && valueTemp != (Integer.MAX_VALUE)) {
			writeDataLabelFormat(currentNode, valueTemp, category, pointIndex);
		}
		// 数据标记
		if (category == 2
				|| category == 4
				|| category == 7 && chartType != 2) {
			writeMarkerStyle(currentNode, index, category, chartType, colorMode, colorIndex,
					pointIndex);
		}
		// 是否补色代表负值
		currentNode.addElement(new QName("是否补色代表负值_E713",
				shapeOutput.shapeNamespace)).addText("false");
		// 饼图分离度
		int separateDis = AttrHelper.getIntAttrG(book, modelIndex, 327680, pointIndex, 16426);
		// Only non-negative separations are written, so -1 adds nothing.
		if (separateDis >= 0) {
			currentNode.addElement(new QName("分离度_E714",
					shapeOutput.shapeNamespace)).addText(Integer.toString(separateDis));
		}
	}

	/**
	 * 写数据点集
	 *
	 * @param parent
	 *            数据系列节点
	 * @param index
	 *            系列索引
	 * @param colorMode
	 *            配色模式
	 * @param colorIndex
	 *            配色序号
	 * @param pointCount
	 *            数据点数量
	 * @param specialCount
	 *            指定的点的数量
	 * @param specialPoint
	 *            指定的点
	 */
	private void writeDataPoints(Element parent, int index, int colorMode,
			int colorIndex, int pointCount, int specialCount, int[] specialPoint) {
		// Unlike writeDataPointSet, this writes every point 0 to pointCount-1 of the series, so
		// each pie slice gets its own fill.
		Element headNode = parent.addElement(new QName(
				"数据点集_E755", shapeOutput.shapeNamespace));
		// 装填数据点属性
		int valueTemp;
		int valueTwo;
		for (int i = 0; i < pointCount; i++) {
			Element currentNode = headNode
					.addElement(new QName("数据点_E756",
							shapeOutput.shapeNamespace));
			// 设置标识号
			currentNode.addAttribute("点_E757", Integer.toString(i + 1));
			valueTemp = i;// 即当前索引;
			boolean flag = false;
			// A point is customised when an entry has this series in its high half and i in its
			// low half: series 1, point 2 matches 0x10002. With duplicate entries, the last match
			// wins.
			for (int j = 0; j < specialCount; j++) {
				if (specialPoint[j] >> 16 == index && i == (specialPoint[j] & 0xffff)) {
					valueTemp = specialPoint[j];// 修改后的索引
					flag = true;
				}
			}
			valueTwo = AttrHelper.getItemAttr(book, modelIndex, 327680, valueTemp, 74);
			// 点边框线
			if (flag) {
				writeOptionalBorder(currentNode, valueTwo);
			}
			// 点填充
			int fillIndex = AttrHelper.getItemAttr(book, modelIndex, 327680, valueTemp, 68);

			// A customised point with a set fill keeps it. Every other point is coloured by its
			// position i, with pointCount - 1 as the second argument, so a five-point series
			// passes 4.
			if (!(fillIndex == -1 || fillIndex == Integer.MAX_VALUE) && flag) {
				writeFill(currentNode, fillIndex);
			} else {
				String cc = ColorUtil.colorToHex(ChartUtils.getSeriesColor(i, pointCount - 1,
						colorIndex, colorMode, AttrHelper.getAttr16629(book, modelIndex)));
				currentNode.addElement(new QName("填充_E746",
						shapeOutput.shapeNamespace)).addElement(new QName(
								"颜色_8004", shapeOutput.colorNamespace))
						.addText(cc);
			}
			// 数据标签
			valueTwo = AttrHelper.getIntAttrB(book, modelIndex, 327680, valueTemp, 31, -134);
			if (valueTwo != -1 && valueTwo != (Integer.MAX_VALUE)) {
				// The mask 0x6f keeps bits 0 to 3, 5 and 6 and drops bit 4. If nothing is left, no
				// label is written: flags of 0x10 give 0.
				valueTwo = valueTwo & 0x6f;
				if (valueTwo != 0) {
					Element label = currentNode.addElement(new QName("数据标签_E752",
							shapeOutput.shapeNamespace));
					label.addAttribute("是否显示系列名_E715",
							Boolean.toString(FileUtil2.isBitSet(valueTwo, 0)));
					label.addAttribute("是否显示类别名_E716",
							Boolean.toString(FileUtil2.isBitSet(valueTwo, 1)));
					label.addAttribute("是否显示数值_E717",
							Boolean.toString(FileUtil2.isBitSet(valueTwo, 2)));
					label.addAttribute("是否百分数图表_E718",
							Boolean.toString(FileUtil2.isBitSet(valueTwo, 3)));
					label.addAttribute("是否显示图例标志_E719",
							Boolean.toString(FileUtil2.isBitSet(valueTwo, 5)));
					// 分隔符
					String str = AttrHelper.getTextAttrD(book, modelIndex, 327680, valueTemp, 31, 125);
					if (StyleParser.hasText(str)) {
						// The separator is written as its position in separatorCharacters, and
						// only when the text is found there.
						valueTwo = ColorUtil.indexOf(UofConstants.separatorCharacters,
								str);
						if (valueTwo >= 0) {
							label.addAttribute("分隔符_E71A",
									Integer.toString(valueTwo));
						}
					}
				}
			}

			currentNode.addElement(new QName("是否补色代表负值_E713",
					shapeOutput.shapeNamespace)).addText("false");
			//饼图分离度
			int separateDis = AttrHelper.getIntAttrG(book, modelIndex, 327680, valueTemp, 16426);
			if (separateDis >= 0) {
				currentNode.addElement(new QName("分离度_E714",
						shapeOutput.shapeNamespace)).addText(
								Integer.toString(separateDis));
			}
		}
	}

	/**
	 * 写数据系列的子节点
	 *
	 * @param parent
	 *            数据系列节点
	 * @param index
	 *            系列索引
	 * @param category
	 *            系列组类别
	 * @param chartType
	 *            系列组子类别
	 * @param labelFlags
	 *            数据标签标志
	 * @param showValue
	 *            是否显示值
	 */
	private void writeSeries(Element parent, int index, int category,
			int chartType, int labelFlags, boolean showValue) {
		// 设置默认的图表显示属性
		int v1 = AttrHelper.getAttrFlag196608(book, modelIndex);
		// Colour mode 1 with a scheme from 0 to 15 means automatic series colouring through
		// writeSeriesFill. Any other combination uses the series' own border (72) and fill (66).
		int v2 = AttrHelper.getAttr16432(book, modelIndex);
		if (v1 == 1 && v2 >= 0 && v2 <= 15) {
			writeSeriesFill(parent, index, category, chartType, v1, v2);
		} else {
			int border = AttrHelper.getItemAttr(book, modelIndex, 655360, index, 72);
			// Category 4 subtype 0 uses writeAutoBorder, which writes nothing for an unset index.
			// Every other category uses writeBorder, which writes a default line in that case.
			if (category == 4 && chartType == 0) {
				writeAutoBorder(parent, border);
			} else {
				writeBorder(parent, border);
			}
			writeFill(parent, AttrHelper.getItemAttr(book, modelIndex, 655360, index, 66));
		}
		// The child order is fixed: labels, marker, data points, leader lines, trendlines, bubble
		// range, smooth flag.
		writeDataLabels(parent, index, category, labelFlags, showValue);
		if (category == 2
				|| category == 4
				|| category == 7 && chartType != 2) {
			writeDataMark(parent, index, category, chartType, v1, v2);
		}

		writeDataPointSet(parent, index, category, chartType, v1, v2);
		// 引导线
		boolean value = AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, 16422) != 0;

		// Leader lines are written only for category 3, in a fixed solid style with width 1 and
		// colour #0000ff.
		if (category == 3 && value) {
			Element rLineNode = parent.addElement(new QName("引导线_E758",
					shapeOutput.shapeNamespace)).addElement(new QName(
					"边框线_4226", shapeOutput.shapeNamespace));
			writeLineStyle(rLineNode, 1);
			rLineNode.addAttribute("宽度_C60F", Integer.toString(1));
			rLineNode.addAttribute("颜色_C611", "#0000ff");
		}
		// 趋势线
		writeTrendlines(parent, index);
		// 气泡大小区域
		if (StyleParser.hasText(dataRef)) {
			parent.addElement(new QName("气泡大小区域_E83F",
					shapeOutput.shapeNamespace)).addText(dataRef);
		}
		// 是否平滑线
		int smooth = AttrHelper.getIntAttrC(book, modelIndex, 655360, index, 16397, false);
		// The flag is written as true only when it is 1 for categories 2 or 4, or unset
		// (MAX_VALUE) for category 4 subtype 4. Otherwise no element is written.
		if ((smooth == 1 && (category == 2 || category == 4))
				|| (smooth == Integer.MAX_VALUE && category == 4 && chartType == 4)) {
			parent.addElement(new QName("是否平滑线_E840",
					shapeOutput.shapeNamespace)).addText("true");
		}
	}

	/**
	 * 写数据系列
	 *
	 * @param parent
	 *            数据系列集节点
	 * @param index
	 *            系列索引
	 * @param category
	 *            系列组类别
	 * @param chartType
	 *            系列组子类别
	 * @param vt
	 *            是否使用主坐标系
	 */
	private void writeSeriesFromBook(Element parent, int index, int category,
			int chartType, boolean vt) {
		// The cast requires the book's view to be a SheetView. Any other view throws, and
		// writeChart catches it and returns null.
		SheetView sheetView = (SheetView) book.getView();
		// 设置书名
		String name = sheetView.getWorkbook().getBookName();
		if (name == null) {
			name = "";
		}
		// 显示数值
		int v1 = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, 31, -134);
		boolean value = (v1 == -1 || v1 == Integer.MAX_VALUE ? false : FileUtil2
				.extractBits(0, 5, (long) v1) != 0);

		// Attributes are written before children because writeSeriesAttributes sets dataRef, which
		// writeSeries then emits.
		Element seriesNode = parent.addElement(new QName(
				"数据系列_E74F", shapeOutput.shapeNamespace));
		// 关于系列的属性
		writeSeriesAttributes(seriesNode, index, category,
				chartType, sheetView, name, vt);

		// 数据系列子节点
		writeSeries(seriesNode, index, category, chartType, v1, value);
	}

	/**
	 * 写数据系列属性
	 *
	 * @param node
	 *            数据系列节点
	 * @param index
	 *            标识符序号
	 * @param category
	 *            类别
	 * @param chartType
	 *            子类别
	 * @param sheetView
	 *            界面视图对象
	 * @param name
	 *            书名
	 * @param vt
	 *            是否使用主坐标系
	 */
	private void writeSeriesAttributes(Element node, int index, int category,
			int chartType, SheetView sheetView, String name, boolean vt) {
		// 系列关联数据
		LinkAttr dataAtom = ChartEditUtil.getLabelAt(book, modelIndex, index);
		// Without a series record, the name, values and categories are left out, but type,
		// subtype, identifier and axis are still written.
		if (dataAtom != null) {
			writeSeriesData(node, sheetView, name, dataAtom);
		}
		// 类别
		category = (category > 10 || category < 0) ? 0 : category;
		node.addAttribute("类型_E75D", UofConstants.chartFamilies[category]);

		// 子类别
		String styleType = getLabelText(category, chartType);
		if (StyleParser.hasText(styleType)) {
			node.addAttribute("子类型_E777", styleType);
		}
		// 标识符
		node.addAttribute("标识符_E778", String.valueOf(index));
		// 系列坐标系
		node.addAttribute("系列坐标系_E779", vt ? "primary" : "secondary");
	}

	/**
	 * 写坐标轴的刻度线类型和坐标轴类型
	 *
	 * @param parent
	 *            坐标轴节点
	 * @param type
	 *            坐标轴序号
	 * @param index
	 *            刻度线标志位
	 * @param flag
	 *            是否为散点图或气泡图的数值轴
	 */
	private void writeTickMarks(Element parent, int type, int index,
			boolean flag) {
		long bits = index;
		// The major and minor fields map 8 to 3, 4 to 2 and 2 to 1, and any other value to 0. A
		// major field of 4 therefore writes dataLabelPositions[2].
		short major = FileUtil2.extractBits(4, 4, bits);
		int majorType = major == 8 ? 3 : major == 4 ? 2 : major == 2 ? 1 : 0;
		parent.addAttribute("主刻度类型_E737", UofConstants.dataLabelPositions[majorType]); // choice: the tick mark names are the table ChartXmlReader reads them with (dataLabelPositions; axisLabelPositions, gridlineKinds likewise)
		short minor = FileUtil2.extractBits(8, 4, bits);
		int minorType = minor == 8 ? 3 : minor == 4 ? 2 : minor == 2 ? 1 : 0;
		parent.addAttribute("次刻度类型_E738", UofConstants.dataLabelPositions[minorType]);
		short label = FileUtil2.extractBits(12, 4, bits);
		// The label field uses a different order: 4 maps to 1 and 2 maps to 2.
		int labelType = label == 8 ? 3 : label == 4 ? 1 : label == 2 ? 2 : 0;
		parent.addAttribute("刻度线标志_E739", UofConstants.axisLabelPositions[labelType]);
		// Axes 0, 1 and 4 get axisGroups[0] and the rest get axisGroups[1].
		parent.addAttribute("主类型_E792", type != 0 && type != 1 && type != 4
				? UofConstants.axisGroups[1] : UofConstants.axisGroups[0]); // choice: primary/secondary, the main type ChartXmlReader reads with axisGroups before the axisScaleTypes subtype
		String subType;
		// Axes 1 and 3 get subtype 2 and axis 4 gets subtype 1. For axes 0 and 2, bit 2 of the
		// flags selects subtype 0, otherwise flag chooses between 2 and 3. Any other axis gets no
		// subtype.
		// choice: the subtype names (date, series, value, category) are UofConstants.axisScaleTypes
		if (type != 0 && type != 2) {
			if (type != 1 && type != 3) {
				if (type != 4) {
					return;
				}
				subType = UofConstants.axisScaleTypes[1];
			} else {
				subType = UofConstants.axisScaleTypes[2];
			}
		} else if ((index & 4) == 4) {
			subType = UofConstants.axisScaleTypes[0];
		} else {
			subType = flag ? UofConstants.axisScaleTypes[2] : UofConstants.axisScaleTypes[3];
		}
		parent.addAttribute("子类型_E793", subType);
	}

	private void writeAxis(Element parent, int index, boolean isVertical) {

		Element curAxis = parent.addElement(new QName("坐标轴_E791",
				shapeOutput.shapeNamespace));
		// The tick flags (attribute -189) go both to writeTickMarks and to writeAxisScale, where
		// bit 2 marks a date category axis.
		int arrID = AttrHelper.getItemAttr(book, modelIndex, 131072, index, -189);
		// 计算组的类别获得分类标志下标
		int count = 0;
		IntArrayList grouplist = new IntArrayList();
		// Counts the groups whose primary-axis flag equals isVertical. writePlotArea passes true
		// for axes 0, 1 and 4.
		for (int i = 0; i < groupCount; i++) {
			if (isVertical == reverses[i]) {
				count++;
				grouplist.append(keys[i]);
			}
		}
		// tick is true only for axes 0 to 3 when exactly one group matches and its category (high
		// half) is 4 or 8. Short-circuiting means grouplist.at(0) is read only when count is 1.
		// One group of type 0x40000 gives true.
		boolean tick = index < 4 && count == 1
				&& ((grouplist.at(0) >> 16 == 4) || (grouplist
						.at(0) >> 16 == 8));
		writeTickMarks(curAxis, index, arrID, tick);
		// 标签字体
		int categoryLabelFamily = AttrHelper.getItemAttr(book, modelIndex, 131072, index, 10);
		writeFont(curAxis, categoryLabelFamily, AttrHelper.getIntAttrIndexed(book, modelIndex,
				131072, index, -188, false) == 2,
				false);
		// 坐标轴线
		int textColor = AttrHelper.getItemAttr(book, modelIndex, 131072, index, 70);
		// Goes through writeBorder, so an unset axis line is written as the default automatic line
		// of width 2.
		writeBorder(curAxis, textColor);
		// 数值格式属性
		writeNumberFormat(curAxis, "数值_E70D",
				AttrHelper.getItemAttr(book, modelIndex, 131072, index, 25),
				FileUtil2.isBitSet(AttrHelper.getItemAttr(book, modelIndex,
						131072, index, -190), 4));
		// 坐标轴刻度
		writeAxisScale(curAxis, index, arrID, tick);
		alignmentNode(curAxis, AttrHelper.getItemAttr(book, modelIndex,
				131072, index, 26), 0);
		// Only axes 0, 1 and 4 can have gridlines; whether they do depends on bits of attribute
		// -190 checked in writeGridlines.
		if (index == 0) {
			writeGridlines(curAxis, 0);
		} else if (index == 1) {
			writeGridlines(curAxis, 1);
		} else if (index == 4) {
			writeGridlines(curAxis, 4);
		}
		// 坐标轴标题
		writeAxisTitle(curAxis, index);
	}

	/**
	 * 写入字体
	 *
	 * @param parent
	 *            父节点
	 * @param index
	 *            字体属性序号
	 * @param scaled
	 *            字号是否按比例缩放
	 * @param forceSize
	 *            是否总是写入字号
	 */
	private void writeFont(Element parent, int index, boolean scaled,
			boolean forceSize) {
		int underlineType = -1;
		// An unset font index writes nothing at all, not even the font element.
		if (index == -1 || index == Integer.MAX_VALUE) {
			return;
		}
		AttributeStyleManager selection = new AttributeStyleManager(null, -1);
		selection.setLib(lib);
		// The font attributes are the shorts stored in lib under group 268435470 at this index.
		// selection reads names, size and styles from them.
		SimpleAttributeSet aset = new SimpleAttributeSet(lib.getShorts(268435470, index));

		Element fontNode = parent.addElement(new QName("字体_E70B", shapeOutput.shapeNamespace));
		Element cfont = fontNode.addElement(new QName("字体_4128", shapeOutput.docNamespace));

		cfont.addAttribute("西文字体引用_4129",
				shapeOutput.getFontResourceId(selection.getLatinName(aset)));
		cfont.addAttribute("中文字体引用_412A",
				shapeOutput.getFontResourceId(selection.getAsiaName(aset)));
		// A size is written only when forced or stored. A scaled size is multiplied by scale, so
		// 12 with scale 0.5 is written as 6.0.
		if (forceSize || AttributeTextBuilder.hasAttribute(aset, -304)) {
			float fsize = selection.getFontSize(aset);
			cfont.addAttribute("字号_412D",
					Float.toString(scaled ? fsize * this.scale : fsize));
		}
		if (AttributeTextBuilder.hasAttribute(aset, -303)) {
			cfont.addAttribute("颜色_412F",
					ColorUtil.colorToHex(selection.getFontColor(aset)));
		}
		if (AttributeTextBuilder.hasAttribute(aset, -306)) {
			fontNode.addElement(new QName("是否粗体_4130", shapeOutput.docNamespace)).addText(
					selection.isBold(aset) ? "true" : "false");
		}
		if (AttributeTextBuilder.hasAttribute(aset, -305)) {
			fontNode.addElement(new QName("是否斜体_4131", shapeOutput.docNamespace)).addText(
					selection.isItalic(aset) ? "true" : "false");
		}
		if (AttributeTextBuilder.hasAttribute(aset, -298)) {
			fontNode.addElement(new QName("删除线_4135", shapeOutput.docNamespace)).addText(
					UofConstants.underlineTypes[selection.getStrikeType(aset)]);
		}

		// The underline element is added first and kept only when an underline type or colour is
		// stored; otherwise it is detached at the end.
		Element celltChardirElement4 = fontNode.addElement(new QName("下划线_4136", shapeOutput.docNamespace));
		boolean bool1 = false;
		if (AttributeTextBuilder.hasAttribute(aset, -301)) {
			underlineType = selection.getUnderlineType(aset);
			// Only types 0 to 17 are passed to applyLineStyle. An out-of-range type still marks
			// the underline as present.
			if (underlineType >= 0 && underlineType < 18) {
				shapeOutput.applyLineStyle(celltChardirElement4, underlineType);
			}
			bool1 = true;
		}
		if (AttributeTextBuilder.hasAttribute(aset, -299)) {
			celltChardirElement4.addAttribute("颜色_412F",
					ColorUtil.colorToHex(selection.getUnderlineColor(aset)));
			bool1 = true;
		}
		if (bool1) {
			// 是否字下划线 is "true" only for underline type 1. A colour-only underline writes "false".
			celltChardirElement4.addAttribute(
					"是否字下划线_4139",
					underlineType == 1 ? "true" : "false");
		} else {
			celltChardirElement4.detach();
		}
		if (AttributeTextBuilder.hasAttribute(aset, -296)) {
			int h = selection.getDecorateType(aset);
			// Decoration 8 and 4 select reliefEffects[1] and reliefEffects[0], decoration 1 writes
			// a shadow flag, and any other value writes nothing.
			if (h == 8) {
				fontNode.addElement(new QName("浮雕_413F", shapeOutput.docNamespace)).addText(
						UofConstants.reliefEffects[1]);
			} else if (h == 4) {
				fontNode.addElement(new QName("浮雕_413F", shapeOutput.docNamespace)).addText(
						UofConstants.reliefEffects[0]);
			} else if (h == 1) {
				fontNode.addElement(new QName("是否阴影_4140", shapeOutput.docNamespace)).addText(
						"true");
			}
		}
		if (AttributeTextBuilder.hasAttribute(aset, -295)) {
			int capital = selection.getCapsType(aset);
			// Caps type 1 maps to capitalizationStyles[1] and type 2 to capitalizationStyles[0];
			// other values write nothing.
			if (capital == 1) {
				fontNode.addElement(new QName("醒目字体类型_4141", shapeOutput.docNamespace)).addText(
						UofConstants.capitalizationStyles[1]);
			} else if (capital == 2) {
				fontNode.addElement(new QName("醒目字体类型_4141", shapeOutput.docNamespace)).addText(
						UofConstants.capitalizationStyles[0]);
			}
		}
		if (AttributeTextBuilder.hasAttribute(aset, -297)) {
			int superscript = selection.getScriptType(aset);
			fontNode.addElement(new QName("上下标类型_4143", shapeOutput.docNamespace)).addText(
					UofConstants.scriptPositions[superscript]);
		}
	}

	/**
	 * 写入系列的名称、值、分类名和气泡大小区域
	 */
	private void writeSeriesData(Element node, SheetView sheetView, String name,
			LinkAttr dataAtom) {
		// Bit 0 of the flags marks a linked name, bit 1 linked categories, bit 2 linked values and
		// bit 3 linked bubble sizes. Each part tries the range first and then the literal data.
		int flags = ArrayUtil.getRangeFlags(dataAtom);
		boolean hasNameRef = FileUtil2.isBitSet(flags, 0);
		String categories = null;
		String seriesName;
		if (hasNameRef) {
			ClipItemAttr ref = ArrayUtil.getLinkedAttr(dataAtom, 16236, book, modelIndex);
			int refFlags = ref.getFlags();
			// The range text is used only when bit 16 and both bits of 0x60000 are clear in the
			// reference's flags. Otherwise the name falls back to the literal series name.
			if (!FileUtil2.isBitSet(refFlags, 16) && (refFlags & 0x60000) == 0) {
				seriesName = getRangeText(ref, sheetView);
			} else {
				seriesName = null;
			}
		} else {
			seriesName = null;
		}
		// A literal name is quoted, so Sales becomes "Sales" in the attribute. An empty literal is
		// left out by the length check below.
		if (seriesName == null) {
			seriesName = ArrayUtil.getSeriesName(book, dataAtom);
			if (seriesName != null) {
				seriesName = "\"" + seriesName + "\"";
			}
		}
		if (seriesName != null && seriesName.length() > 0) {
			node.addAttribute("名称_E774", seriesName);
		}
		String values;
		if (FileUtil2.isBitSet(flags, 2)) {
			ClipItemAttr ref = ArrayUtil.getLinkedAttr(dataAtom, 16238, book, modelIndex);
			int refFlags = ref.getFlags();
			if (!FileUtil2.isBitSet(refFlags, 16) && (refFlags & 0x60000) == 0) {
				values = getRangeText(ref, sheetView);
			} else {
				values = null;
			}
		} else {
			values = null;
		}
		if (values == null) {
			// Literal values are read under key 32760 and formatted as ={...}. Empty arrays leave
			// the attribute out.
			double[] ds = ArrayUtil.getValues(book, dataAtom, 32760);
			if (ds != null && ds.length > 0) {
				values = formatValues(ds);
			}
		}
		if (values != null && values.length() > 0) {
			node.addAttribute("值_E775", values);
		}
		if (FileUtil2.isBitSet(flags, 1)) {
			ClipItemAttr ref = ArrayUtil.getLinkedAttr(dataAtom, 16237, book, modelIndex);
			int refFlags = ref.getFlags();
			if (!FileUtil2.isBitSet(refFlags, 16) && (refFlags & 0x60000) == 0) {
				categories = getRangeText(ref, sheetView);
			}
		}
		if (categories == null) {
			String[] ss = ArrayUtil.getCategories(book, dataAtom);
			if (ss != null && ss.length > 0) {
				categories = formatCategories(ss);
			}
		}
		if (categories != null && categories.length() > 0) {
			node.addAttribute("分类名_E776", categories);
		}
		if (FileUtil2.isBitSet(flags, 3)) {
			ClipItemAttr ref = ArrayUtil.getLinkedAttr(dataAtom, 16239, book, modelIndex);
			int refFlags = ref.getFlags();
			if (!FileUtil2.isBitSet(refFlags, 16) && (refFlags & 0x60000) == 0) {
				// Bubble sizes are not written here. They are stored in dataRef for writeSeries,
				// which runs after this method.
				this.dataRef = getRangeText(ref, sheetView);
			}
		}
		// A literal list is used only when no range text was found. dataRef starts null because
		// writeSeriesGroups clears it after every series.
		if (this.dataRef == null) {
			double[] ds = ArrayUtil.getValues(book, dataAtom, 32761);
			if (ds != null && ds.length > 0) {
				this.dataRef = formatValues(ds);
			}
		}
	}

	/**
	 * 写入数值格式
	 *
	 * @param parent
	 *            父节点
	 * @param nextType
	 *            数值节点名称
	 * @param type
	 *            数值格式序号
	 * @param isThe
	 *            是否链接到源
	 */
	private void writeNumberFormat(Element parent, String nextType, int type,
			boolean isThe) {
		// The element is written when the format is linked to source or a format index is set. An
		// unlinked, unset format writes nothing.
		if (isThe || !(type == -1 || type == Integer.MAX_VALUE)) {
			Element numberElement = parent.addElement(new QName(nextType,
				shapeOutput.shapeNamespace));

			// 是否链接到源
			numberElement.addAttribute("是否链接到源_E73E",
					Boolean.toString(isThe));
			// 格式码
			String code = AttrHelper.getTextAttrF(book, 268435485, type, 124);
			if (StyleParser.hasText(code)) {
				numberElement.addAttribute("格式码_E73F",
						code);
			}
			// 数值类别
			int catecory = AttrHelper.getIntAttr(book, 268435485, type, -260);
			// A category from 0 to 11 is written by name; other values leave the attribute out.
			if (catecory >= 0 && catecory <= 11) {
				numberElement.addAttribute("分类名称_E740",
						UofConstants.numberCategories[catecory]);
			}
		}
	}

	/**
	 * 写入图例项
	 *
	 * @param parent
	 *            图例节点
	 * @param seriesIndex
	 *            系列标识符
	 */
	private void writeLegendEntry(Element parent, int seriesIndex) {
		Element entry = parent.addElement(new QName("图例项_E765",
				shapeOutput.shapeNamespace));
		entry.addAttribute("系列标识符_E79A", Integer.toString(seriesIndex));
		// Font precedence: the entry's own font (scaled only when -183 is 2), then the legend font
		// (scaled only when -184 is 2), then the chart-area font.
		int fontIndex = AttrHelper.getItemAttr(book, modelIndex, 524288, seriesIndex, 10);
		boolean scaled = true;
		if (fontIndex >= 0) {
			if (AttrHelper.getItemAttr(book, modelIndex, 524288, seriesIndex, -183) != 2) {
				scaled = false;
			}
			writeFont(entry, fontIndex, scaled, false);
		} else {
			fontIndex = AttrHelper.getIntAttr(book, modelIndex, 458752, 10);
			if (fontIndex < 0) {
				// 使用图表区的字体
				int areaFont = AttrHelper.getIntAttr(book, modelIndex, 196608, 10);
				boolean areaScaled = AttrHelper.getIntAttr(book, modelIndex, 196608, -194) != 0;
				// The chart-area fallback uses the book default when that font is unset too, and
				// always writes a size.
				writeFont(entry, areaFont == -1 || areaFont == Integer.MAX_VALUE
						? AttrHelper.getDefaultAttr(book) : areaFont, areaScaled, true);
			} else {
				if (AttrHelper.getIntAttr(book, modelIndex, 458752, -184) != 2) {
					scaled = false;
				}
				writeFont(entry, fontIndex, scaled, false);
			}
		}
		writeLegendKey(entry, seriesIndex);
	}

	/**
	 * 写入边框线
	 *
	 * @param parent
	 *            父节点
	 * @param index
	 *            线属性序号
	 * @param mask
	 *            线模式，1为无线条
	 */
	private void writeBorderLine(Element parent, int index, int mask) {
		Element line = parent.addElement(new QName("边框线_4226",
				shapeOutput.shapeNamespace));
		// Mask 1 writes a "none" line with no width or colour. Any other mask reads width, dash
		// and colour from the line record.
		if (mask == 1) {
			line.addAttribute("线型_C60D", "none");
		} else {
			int width = AttrHelper.getIntAttr(book, 268435487, index, -153);
			// A width outside 1 to 4 is written as 2, so 0 or 6 both give 2.
			int lineWidth = width < 1 || width > 4 ? 2 : width;
			int dash = AttrHelper.getIntAttr(book, 268435487, index, -154);
			int color = AttrHelper.getIntAttrD(book, 268435487, index, -151, false);
			writeLineStyle(line, dash);
			line.addAttribute("宽度_C60F", Integer.toString(lineWidth));
			line.addAttribute("颜色_C611", colorToString(color));
		}
	}

	private void writeGapWidth(Element node, int category, int chartType,
			int groupId) {
		int value;
		QName name;
		// Categories other than 0 and 1 write a gap only for category 3 subtypes 2 and 5. Category
		// 10 and other category 3 subtypes return without writing, though writeChartTypeOptions
		// calls this for them.
		if (category != 0 && category != 1) {
			if (category != 3 || chartType != 2 && chartType != 5) {
				return;
			}
			value = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -112);
			// The split-type gap runs from 0 to 200 with a fallback of 100.
			if (value < 0 || value > 200) {
				value = 100;
			}
			name = new QName("分类间距_E782", shapeOutput.shapeNamespace);
		} else {
			value = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -133);
			// The gap for categories 0 and 1 runs from 0 to 500 with a fallback of 150, so 600 is
			// written as 150.
			if (value < 0 || value > 500) {
				value = 150;
			}
			name = new QName("分类间距_E782", shapeOutput.shapeNamespace);
		}
		node.addElement(name).addText(String.valueOf(value));
	}

	private void writeDataPointSet(Element parent, int index, int category,
			int chartType, int colorMode, int colorIndex) {
		// Categories other than 3 and 6 write only customised points. Categories 3 and 6 may write
		// every point through writePieDataPoints.
		if (category != 3 && category != 6) {
			int[] points = ChartEditUtil.getBarIndexesOfSeries(book, modelIndex, index);
			int size;
			if (points == null) {
				size = 0;
			} else {
				size = points.length;
			}
			if (size == 0) {
				return;
			}
			// The point set element is created once the list is non-empty, before filtering. If no
			// entry belongs to this series, it stays empty.
			Element headNode = parent.addElement(new QName("数据点集_E755",
					shapeOutput.shapeNamespace));
			for (int i = 0; i < size; i++) {
				if (points[i] >> 16 == index) {
					writeDataPoint(headNode, index, category, chartType, points[i], colorMode, colorIndex);
				}
			}
		} else {
			writePieDataPoints(parent, index, category, chartType, colorMode, colorIndex);
		}
	}

	/**
	 * 写入数据点的数据标记
	 */
	private void writeMarkerStyle(Element parent, int index, int category,
			int chartType, int colorMode, int colorIndex, int pointIndex) {
		int markIndex = AttrHelper.getItemAttr(book, modelIndex, 327680, pointIndex, 30);
		// A point gets a marker only when it has its own marker record. It then follows
		// writeDataMark, without the automatic "none" branch for missing records.
		if (markIndex != -1 && markIndex != Integer.MAX_VALUE) {
			Element markerElement = parent.addElement(new QName("数据标记_E70E",
					shapeOutput.shapeNamespace));
			if (AttrHelper.getIntAttr(book, 268435490, markIndex, -163) == 1) {
				markerElement.addAttribute("类型_E70F", UofConstants.markerSymbols[0]);
			} else {
				int type = AttrHelper.getIntAttr(book, 268435490, markIndex, -162);
				if (type == -1) {
					type = ChartUtils.getDefaultMarkerType(index, AttrHelper.getAttr16629(book, modelIndex)); // choice: as :682
				}
				if (type >= 1 && type <= 10) {
					markerElement.addAttribute("类型_E70F", UofConstants.markerSymbols[type]);
				}
			}
			if (colorMode == 1 && colorIndex >= 0 && colorIndex <= 15) {
				com.android.a.a.g color = ChartUtils.getSeriesColor(index, colorScheme, colorIndex, colorMode, AttrHelper.getAttr16629(book, modelIndex));
				int value = AttrHelper.getIntAttrD(book, 268435490, markIndex, -157, false);
				markerElement.addAttribute("前景色_E710",
						value != Integer.MAX_VALUE ? ColorUtil.toHex(value) : ColorUtil.colorToHex(color));
				value = AttrHelper.getIntAttrD(book, 268435490, markIndex, -156, false);
				markerElement.addAttribute("背景色_E711",
						value != Integer.MAX_VALUE ? ColorUtil.toHex(value) : ColorUtil.colorToHex(color));
			} else {
				int foreColor = AttrHelper.getIntAttrD(book, 268435490, markIndex, -157, false);
				int foreMask = AttrHelper.getIntAttrD(book, 268435490, markIndex, -159, false);
				if (foreColor != Integer.MAX_VALUE) {
					markerElement.addAttribute("前景色_E710", ColorUtil.toHex(foreColor));
				} else if (foreMask != -2) {
					markerElement.addAttribute("前景色_E710", "auto");
				}
				int backColor = AttrHelper.getIntAttrD(book, 268435490, markIndex, -156, false);
				int backMask = AttrHelper.getIntAttrD(book, 268435490, markIndex, -158, false);
				if (backColor == Integer.MAX_VALUE) {
					if (backMask != -2) {
						markerElement.addAttribute("背景色_E711", "auto");
					}
				} else {
					markerElement.addAttribute("背景色_E711", ColorUtil.toHex(backColor));
				}
			}
			markerElement.addAttribute("大小_E712",
					String.valueOf(AttrHelper.getIntAttr(book, 268435490, markIndex, -161)));
		}
	}

	/**
	 * 写入数据系列的数据标签
	 */
	private void writeDataLabels(Element parent, int index, int category,
			int labelFlags, boolean showValue) {
		int labelIndex = AttrHelper.getItemAttr(book, modelIndex, 655360, index, 31);
		// When the series has no label record, the chart-level one (record 31 of group 196608) is
		// used.
		if (labelIndex == -1 || labelIndex == Integer.MAX_VALUE) {
			int legendKey = AttrHelper.getIntAttrG(book, modelIndex, 655360, index, 16243);
			if (legendKey == -1 || legendKey == Integer.MAX_VALUE) {
				AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, 16209);
			}
			labelIndex = AttrHelper.getIntAttr(book, modelIndex, 196608, 31);
		}
		boolean linked = false;
		// With no label record at all, the flags are 0, so every show attribute is written as
		// false.
		int flags = labelIndex != -1 && labelIndex != Integer.MAX_VALUE
				? AttrHelper.getIntAttr(book, 268435491, labelIndex, -134) : 0;
		Element label = parent.addElement(new QName("数据标签_E752",
				shapeOutput.shapeNamespace));
		writeLabelFlags(label, index, category, flags);
		writeFont(label, AttrHelper.getItemAttr(book, modelIndex, 655360, index, 10),
				AttrHelper.getIntAttr(book, modelIndex, 196608, -194) != 0, false);
		writeAutoBorder(label, AttrHelper.getItemAttr(book, modelIndex, 655360, index, 73));
		int fillIndex = AttrHelper.getItemAttr(book, modelIndex, 655360, index, 67);
		// The label fill is written only when set, so an unset fill adds no automatic colour here.
		if (fillIndex != -1 && fillIndex != Integer.MAX_VALUE) {
			writeFill(label, fillIndex);
		}
		alignmentNode(label, AttrHelper.getItemAttr(book, modelIndex, 655360, index, 26), 1);
		// The number format counts as linked to source when series attribute -175 is 1.
		boolean sourceLinked = AttrHelper.getItemAttr(book, modelIndex, 655360, index, -175) == 1 ? true : linked;
		writeNumberFormat(label, "数值_E753",
				AttrHelper.getItemAttr(book, modelIndex, 655360, index, 25), sourceLinked);
	}

	/**
	 * 写入坐标轴刻度
	 *
	 * @param parent
	 *            坐标轴节点
	 * @param index
	 *            坐标轴序号
	 * @param tickFlags
	 *            刻度线标志位
	 * @param valueAxis
	 *            是否为散点图或气泡图的数值轴
	 */
	private void writeAxisScale(Element parent, int index, int tickFlags,
			boolean valueAxis) {
		int scaleIndex = AttrHelper.getItemAttr(book, modelIndex, 131072, index, 29);
		Element scaleNode = parent.addElement(new QName("刻度_E71D",
				shapeOutput.shapeNamespace));
		int options = AttrHelper.getIntAttr(book, 268435489, scaleIndex, -140);
		boolean dateAxis;
		// Axes 1 and 3, and axes 0 and 2 when valueAxis is true, take the value-axis branch. Axes
		// 0 and 2 otherwise take the category branch. Axis 4 writes no limits.
		if (index != 1 && index != 3 && (!valueAxis || index != 0 && index != 2)) {
			if (!valueAxis && (index == 0 || index == 2)) {
				// 时间刻度的分类轴
				dateAxis = (tickFlags & 4) == 4;
				if (dateAxis) {
					if (options != -1 && options != Integer.MAX_VALUE) {
						// Option bits 10, 11, 13, 14 and 15, when clear, each write a manual value
						// for minimum, maximum, major unit, minor unit and crossing. A stored -1
						// becomes 0, 0, 1, 1 and 0 respectively.
						if (!FileUtil2.isBitSet(options, 10)) {
							int value = AttrHelper.getIntAttr(book, 268435489, scaleIndex, -468);
							int min = value == -1 ? 0 : value;
							scaleNode.addElement(new QName("最小值_E71E", shapeOutput.shapeNamespace))
									.addText(Integer.toString(min))
									.addAttribute("是否自动_E71F", "false");
						}
						if (!FileUtil2.isBitSet(options, 11)) {
							int value = AttrHelper.getIntAttr(book, 268435489, scaleIndex, -469);
							int max = value == -1 ? 0 : value;
							scaleNode.addElement(new QName("最大值_E720", shapeOutput.shapeNamespace))
									.addText(Integer.toString(max))
									.addAttribute("是否自动_E71F", "false");
						}
						if (!FileUtil2.isBitSet(options, 13)) {
							int value = AttrHelper.getIntAttr(book, 268435489, scaleIndex, -472);
							int major = value == -1 ? 1 : value;
							scaleNode.addElement(new QName("主单位_E721", shapeOutput.shapeNamespace))
									.addText(Integer.toString(major))
									.addAttribute("是否自动_E71F", "false");
						}
						if (!FileUtil2.isBitSet(options, 14)) {
							int value = AttrHelper.getIntAttr(book, 268435489, scaleIndex, -474);
							int minor = value == -1 ? 1 : value;
							scaleNode.addElement(new QName("次单位_E722", shapeOutput.shapeNamespace))
									.addText(Integer.toString(minor))
									.addAttribute("是否自动_E71F", "false");
						}
						if (!FileUtil2.isBitSet(options, 15)) {
							int value = AttrHelper.getIntAttr(book, 268435489, scaleIndex, -475);
							int cross = value == -1 ? 0 : value;
							scaleNode.addElement(new QName("交叉点_E723", shapeOutput.shapeNamespace))
									.addText(Integer.toString(cross))
									.addAttribute("是否自动_E71F", "false");
						}
					}
				} else {
					// The crossing category is truncated to a whole number: 3.7 writes a manual 3,
					// while any value of 1 or less writes an automatic 1.
					long crosses = (long) AttrHelper.getFloatAttrEFull(book, modelIndex, 131072, index, 29, -137);
					if (crosses > 1L) {
						scaleNode.addElement(new QName("交叉点_E723", shapeOutput.shapeNamespace))
								.addText(String.valueOf(crosses))
								.addAttribute("是否自动_E71F", "false");
					} else {
						scaleNode.addElement(new QName("交叉点_E723", shapeOutput.shapeNamespace))
								.addText(String.valueOf(1))
								.addAttribute("是否自动_E71F", "true");
					}
				}
			} else {
				dateAxis = false;
			}
		} else {
			// 数值轴
			if (options != -1 && options != Integer.MAX_VALUE) {
				// Option bits 0 to 4, when clear, write manual minimum, maximum, major unit, minor
				// unit and crossing from double keys 135 to 139, narrowed to float.
				if (!FileUtil2.isBitSet(options, 0)) {
					float value = (float) AttrHelper.getDoubleAttr(book, modelIndex, 131072, index, 135);
					scaleNode.addElement(new QName("最小值_E71E", shapeOutput.shapeNamespace))
							.addText(String.valueOf(value))
							.addAttribute("是否自动_E71F", "false");
				}
				if (!FileUtil2.isBitSet(options, 1)) {
					float value = (float) AttrHelper.getDoubleAttr(book, modelIndex, 131072, index, 136);
					scaleNode.addElement(new QName("最大值_E720", shapeOutput.shapeNamespace))
							.addText(String.valueOf(value))
							.addAttribute("是否自动_E71F", "false");
				}
				if (!FileUtil2.isBitSet(options, 2)) {
					float value = (float) AttrHelper.getDoubleAttr(book, modelIndex, 131072, index, 137);
					scaleNode.addElement(new QName("主单位_E721", shapeOutput.shapeNamespace))
							.addText(String.valueOf(value))
							.addAttribute("是否自动_E71F", "false");
				}
				if (!FileUtil2.isBitSet(options, 3)) {
					float value = (float) AttrHelper.getDoubleAttr(book, modelIndex, 131072, index, 138);
					scaleNode.addElement(new QName("次单位_E722", shapeOutput.shapeNamespace))
							.addText(String.valueOf(value))
							.addAttribute("是否自动_E71F", "false");
				}
				if (!FileUtil2.isBitSet(options, 4)) {
					float value = (float) AttrHelper.getDoubleAttr(book, modelIndex, 131072, index, 139);
					scaleNode.addElement(new QName("交叉点_E723", shapeOutput.shapeNamespace))
							.addText(String.valueOf(value))
							.addAttribute("是否自动_E71F", "false");
				}
			}
			dateAxis = false;
		}
		// A date axis with bit 12 clear writes its base unit from dateUnits, with -1 read as 0.
		// Every other axis goes to the display-unit branch.
		if (dateAxis && !FileUtil2.isBitSet(options, 12)) {
			int value = AttrHelper.getIntAttr(book, 268435489, scaleIndex, -470);
			int unit = value == -1 ? 0 : value;
			Element unitNode = scaleNode.addElement(new QName("显示单位_E724", shapeOutput.shapeNamespace));
			unitNode.addAttribute("是否显示_E727", "true");
			unitNode.addAttribute("类型_E728", UofConstants.dateUnits[unit]);
		} else {
			int displayUnit = AttrHelper.getIntAttrB(book, modelIndex, 131072, index, 29, -138);
			// Display units 1 to 8 are written. The unit is marked as shown only when option bit 6
			// is set.
			if (displayUnit > 0 && displayUnit < 9) {
				Element unitNode = scaleNode.addElement(new QName("显示单位_E724", shapeOutput.shapeNamespace));
				if (displayUnit > 0 && options != -1 && options != Integer.MAX_VALUE
						&& FileUtil2.isBitSet(options, 6)) {
					unitNode.addAttribute("是否显示_E727", "true");
				} else {
					unitNode.addAttribute("是否显示_E727", "false");
				}
				unitNode.addAttribute("类型_E728", UofConstants.displayUnits[displayUnit]);
				// The display-unit label uses title index + 5, so axis 1 reads title 6.
				if ((options & 0x40) == 64) {
					writeDisplayUnitLabel(unitNode, index + 5);
				}
			}
		}
		// The logarithmic flag is always written as false.
		scaleNode.addElement(new QName("是否显示为对数刻度_E729", shapeOutput.shapeNamespace))
				.addText("false");
		// Option bit 7 reverses the order; an unset option word writes false.
		if (options != -1 && options != Integer.MAX_VALUE && FileUtil2.isBitSet(options, 7)) {
			scaleNode.addElement(new QName("是否次序反转_E72B", shapeOutput.shapeNamespace)).addText("true");
		} else {
			scaleNode.addElement(new QName("是否次序反转_E72B", shapeOutput.shapeNamespace)).addText("false");
		}
		// Label and tick intervals are written only for non-date category axes 0, 2 and 4. Values
		// above 1 are manual, and anything else writes an automatic 1.
		if (!dateAxis && !valueAxis && (index == 0 || index == 2 || index == 4)) {
			int labelInterval = AttrHelper.getIntAttrB(book, modelIndex, 131072, index, 29, -139);
			if (labelInterval > 1) {
				scaleNode.addElement(new QName("分类标签数_E72C", shapeOutput.shapeNamespace))
						.addText(Integer.toString(labelInterval)).addAttribute("是否自动_E71F", "false");
			} else {
				scaleNode.addElement(new QName("分类标签数_E72C", shapeOutput.shapeNamespace))
						.addText(String.valueOf(1)).addAttribute("是否自动_E71F", "true");
			}
			int tickInterval = AttrHelper.getIntAttrB(book, modelIndex, 131072, index, 29, -136);
			if (tickInterval > 1) {
				scaleNode.addElement(new QName("分类刻度数_E72D", shapeOutput.shapeNamespace))
						.addText(Integer.toString(tickInterval)).addAttribute("是否自动_E71F", "false");
			} else {
				scaleNode.addElement(new QName("分类刻度数_E72D", shapeOutput.shapeNamespace))
						.addText(String.valueOf(1)).addAttribute("是否自动_E71F", "true");
			}
		}
		// Bit 8 sets crossing at the maximum and bit 9 sets the value axis between categories.
		// Each flag is always written, true or false.
		if (options != -1 && (options & 0x100) == 256) {
			scaleNode.addElement(new QName("是否交叉于最大值_E72E", shapeOutput.shapeNamespace))
					.addText("true");
		} else {
			scaleNode.addElement(new QName("是否交叉于最大值_E72E", shapeOutput.shapeNamespace))
					.addText("false");
		}
		if (options != -1 && (options & 0x200) == 512) {
			scaleNode.addElement(new QName("数值轴是否置于分类轴之间_E72F",
					shapeOutput.shapeNamespace)).addText("true");
		} else {
			scaleNode.addElement(new QName("数值轴是否置于分类轴之间_E72F",
					shapeOutput.shapeNamespace)).addText("false");
		}
	}

	/**
	 * 判断是否全为数据类型，避免丢失分类名称的类型
	 *
	 * @param values
	 *            分类数据
	 */
	private boolean isAllNumeric(String[] values) {
		// A null or empty array gives false, and one non-numeric entry is enough to make
		// formatCategories quote the list.
		if (values != null && values.length != 0) {
			for (String value : values) {
				if (!ArrayUtil.isNumeric(value)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private void writeDataTable(Element parent) {
		Element tableNode = parent.addElement(new QName("数据表_E79B",
				shapeOutput.shapeNamespace));
		// Bit 0 shows the legend keys, bit 3 the outline, bit 2 vertical lines and bit 1
		// horizontal lines.
		int flags = AttrHelper.getIntAttr(book, modelIndex, 393216, -192);
		tableNode.addAttribute("是否显示图例_E79C", Boolean.toString(FileUtil2.isBitSet(flags, 0)));
		tableNode.addAttribute("是否显示外边框_E79D", Boolean.toString(FileUtil2.isBitSet(flags, 3)));
		tableNode.addAttribute("是否垂直显示_E79E", Boolean.toString(FileUtil2.isBitSet(flags, 2)));
		tableNode.addAttribute("是否水平显示_E79F", Boolean.toString(FileUtil2.isBitSet(flags, 1)));
		writeFont(tableNode, AttrHelper.getIntAttr(book, modelIndex, 393216, 10),
				AttrHelper.getIntAttr(book, modelIndex, 393216, -191) == 2, false);
		writeBorder(tableNode, AttrHelper.getIntAttr(book, modelIndex, 393216, 27));
	}

	/**
	 * 写入图例项标示
	 *
	 * @param parent
	 *            图例项节点
	 * @param index
	 *            系列序号
	 */
	private void writeLegendKey(Element parent, int index) {
		int chartType = AttrHelper.getIntAttrG(book, modelIndex, 655360, index, 16243);
		// A series with no type falls back to vLastGroup, so writePlotArea must run before the
		// legend.
		if (chartType == -1) {
			chartType = vLastGroup;
		}
		int category = chartType >> 16;
		int subType = chartType & 0xffff;
		Element keyNode = parent.addElement(new QName("图例项标示_E798",
				shapeOutput.shapeNamespace));
		int colorMode = AttrHelper.getAttrFlag196608(book, modelIndex);
		int colorIndex = AttrHelper.getAttr16432(book, modelIndex);
		// The automatic colour test matches writeSeries, so a legend key is drawn the same way as
		// its series.
		if (colorMode == 1 && colorIndex >= 0 && colorIndex <= 15) {
			writeSeriesFill(keyNode, index, category, subType, colorMode, colorIndex);
		} else {
			int border = AttrHelper.getItemAttr(book, modelIndex, 655360, index, 72);
			if (category == 4 && subType == 0) {
				writeAutoBorder(keyNode, border);
			} else {
				writeBorder(keyNode, border);
			}
			// Only the categories listed here get a fill in the key. Other categories get a border
			// and possibly a marker.
			if (category == 0 || category == 1 || category == 3 || category == 5 || category == 6
					|| category == 7 && subType == 2 || category == 8 || category == 9) {
				writeFill(keyNode, AttrHelper.getItemAttr(book, modelIndex, 655360, index, 66));
			}
		}
		// Markers follow the same category test as writeSeries.
		if (category == 2 || category == 4 || category == 7 && subType != 2) {
			writeDataMark(keyNode, index, category, subType, colorMode, colorIndex);
		}
	}

	private void writeFirstSliceAngle(Element node, int category, int chartType,
			int groupId) {
		int angle = 0;
		QName name;
		// Category 3 reads angle -126 except for split subtypes 2 and 5, which return without
		// writing; category 6 reads -129. Values outside 0 to 360 become 0.
		if (category == 3 && chartType != 2 && chartType != 5) {
			int value = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -126);
			if (value >= 0 && value <= 360) {
				angle = value;
			}
			name = new QName("第一扇区起始角_E78A", shapeOutput.shapeNamespace);
		} else {
			if (category != 6) {
				return;
			}
			int value = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -129);
			if (value >= 0 && value <= 360) {
				angle = value;
			}
			name = new QName("第一扇区起始角_E78A", shapeOutput.shapeNamespace);
		}
		node.addElement(name).addText(String.valueOf(angle));
	}

	/**
	 * 写入饼图、圆环图的数据点集
	 */
	private void writePieDataPoints(Element parent, int index, int category,
			int chartType, int colorMode, int colorIndex) {
		LinkAttr link = ChartEditUtil.getLabelAt(book, modelIndex, index);
		int pointCount;
		// Bit 2 set means the values are a linked range, so the point count comes from its areas.
		if ((ArrayUtil.getRangeFlags(link) & 4) == 4) {
			// 按引用区域计算数据点数量
			ClipItemAttr ref = ArrayUtil.getLinkedAttr(link, 16238, book, modelIndex);
			// A range keeps its first rows, first columns, last rows and last columns in its
			// sizes, positions, offsets and margins, as ChartDataUtil.getCells reads them.
			int length = ref.getSizes().length;
			int[] firstRows = ref.getSizes();
			int[] firstColumns = ref.getPositions();
			int[] lastRows = ref.getOffsets();
			int[] lastColumns = ref.getMargins();
			pointCount = 0;
			for (int i = 0; i < length; i++) {
				// Each area adds its row span plus its column span plus one. A single column, rows
				// 0 to 4, column 0, gives 4 + 0 - 0 - 0 + 1 = 5.
				pointCount = pointCount + lastRows[i] + lastColumns[i] - firstRows[i] - firstColumns[i] + 1;
			}
		} else {
			// Otherwise the count is the length of the literal values under key 32760, or 0 when
			// there are none.
			double[] ds = ArrayUtil.getValues(book, link, 32760);
			if (ds != null) {
				pointCount = ds.length;
			} else {
				pointCount = 0;
			}
		}
		// A series with no points writes no point set at all.
		if (pointCount == 0) {
			return;
		}
		int[] points = ChartEditUtil.getBarIndexesOfSeries(book, modelIndex, index);
		int size;
		if (points == null) {
			size = 0;
		} else {
			size = points.length;
		}
		int border = AttrHelper.getItemAttr(book, modelIndex, 655360, index, 72);
		int fill = AttrHelper.getItemAttr(book, modelIndex, 655360, index, 66);
		// Category 3 in automatic colour mode writes every point. Category 6 does so only when the
		// series also has no border or fill of its own. Otherwise only customised points of this
		// series are written.
		if (category == 3 && colorMode == 1) {
			writeDataPoints(parent, index, colorMode, colorIndex, pointCount, size, points);
		} else if (category == 6 && colorMode == 1 && (border == -1 || border == Integer.MAX_VALUE)
				&& (fill == -1 || fill == Integer.MAX_VALUE)) {
			writeDataPoints(parent, index, colorMode, colorIndex, pointCount, size, points);
		} else if (size > 0) {
			Element headNode = parent.addElement(new QName("数据点集_E755",
					shapeOutput.shapeNamespace));
			for (int i = 0; i < size; i++) {
				if (points[i] >> 16 == index) {
					writeDataPoint(headNode, index, category, chartType, points[i], colorMode, colorIndex);
				}
			}
		}
	}

	/**
	 * 写入图例
	 *
	 * @param parent
	 *            图表节点
	 */
	private void writeLegend(Element parent) {
		Element legendNode = parent.addElement(new QName("图例_E794",
				shapeOutput.shapeNamespace));
		// Position and size are fractions of the chart, later multiplied by wScale and hScale.
		float x = AttrHelper.getFloatAttrDefault(book, modelIndex, 458752, 16221);
		float y = AttrHelper.getFloatAttrDefault(book, modelIndex, 458752, 16222);
		float w = AttrHelper.getFloatAttrDefault(book, modelIndex, 458752, 16223);
		float h = AttrHelper.getFloatAttrDefault(book, modelIndex, 458752, 16224);
		int position = AttrHelper.getIntAttrNoDefault(book, modelIndex, 458752, 16220);
		// Stored positions map 1 to 0, 3 to 1, 2 to 2 and 5 to 3; anything else, unset included,
		// maps to 4. A stored 3 therefore writes legendPositions[1].
		int pos = 3;
		if (position == 1) {
			pos = 0;
		} else if (position == 3) {
			pos = 1;
		} else if (position == 2) {
			pos = 2;
		} else if (position != 5) {
			pos = 4;
		}
		// A width and height both in (0, 1] write position, placement and size. Otherwise
		// placement is written, with a position only when x and y lie in [0, 1).
		if (w > 0.0F && w <= 1.0F && h > 0.0F && h <= 1.0F) {
			writePosition(legendNode, x * wScale, y * hScale);
			legendNode.addElement(new QName("图例位置_E795", shapeOutput.shapeNamespace))
					.addText(UofConstants.legendPositions[pos]);
			writeSize(legendNode, w * wScale, h * hScale);
		} else {
			if (x >= 0.0F && x < 1.0F && y >= 0.0F && y < 1.0F) {
				writePosition(legendNode, x * wScale, y * hScale);
			}
			legendNode.addElement(new QName("图例位置_E795", shapeOutput.shapeNamespace))
					.addText(UofConstants.legendPositions[pos]);
		}
		writeFont(legendNode, AttrHelper.getIntAttr(book, modelIndex, 458752, 10),
				AttrHelper.getIntAttr(book, modelIndex, 458752, -184) == 2, false);
		writeBorder(legendNode, AttrHelper.getIntAttr(book, modelIndex, 458752, 27));
		writeFill(legendNode, AttrHelper.getIntAttr(book, modelIndex, 458752, 19));
		// Entries come last, and rely on count and indexes left by writeSeriesGroups.
		writeLegendEntries(legendNode);
	}

	/**
	 * 写绘图区XML描述
	 *
	 * @param chartNode
	 *            图表节点
	 * @param flags
	 *            图表显示标志位
	 */
	private void writePlotArea(Element chartNode, int flags) {
		Element plotareaNode = chartNode.addElement(new QName(
				"绘图区_E747", shapeOutput.shapeNamespace));
		float x = AttrHelper.getFloatAttrDefault(book, modelIndex, 262144, 16211);
		float y = AttrHelper.getFloatAttrDefault(book, modelIndex, 262144, 16212);
		// A position is written only when both fractions lie in [0, 1), and a size only when both
		// lie in (0, 1].
		if (x >= 0.0F && x < 1.0F && y >= 0.0F && y < 1.0F) {
			writePosition(plotareaNode, x * wScale, y * hScale);
		}
		float h = AttrHelper.getFloatAttrDefault(book, modelIndex, 262144, 16214);
		float w = AttrHelper.getFloatAttrDefault(book, modelIndex, 262144, 16213);
		if (w > 0.0F && w <= 1.0F && h > 0.0F && h <= 1.0F) {
			writeSize(plotareaNode, w * wScale, h * hScale);
		}
		// 图表类型：高16位为大类，低16位为子类
		int chartType = AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, 16209);
		// These fields must be set before writeSeriesGroups (a few lines below), writeLegendKey
		// and writeChart's wall check read them.
		vLastGroup = chartType;
		typeTop = chartType >> 16;
		nTopIndex = chartType & 0xffff;
		int fillIndex;
		// The first branch is the flat case. Category 10, and categories 0 or 1 with subtype above
		// 2, take the second branch, which reads border 72 and fill 66.
		if (typeTop != 10 && (typeTop != 0 || nTopIndex <= 2) && (typeTop != 1 || nTopIndex <= 2)) {
			writeOuterBorder(plotareaNode, AttrHelper.getIntAttr(book, modelIndex, 262144, 27));
			fillIndex = AttrHelper.getIntAttr(book, modelIndex, 262144, 19);
			// An unset value at key 16199 or an unset fill writes #C0C0C0. A fill whose mode is
			// not 0 is written in full, and mode 0 writes white.
			if (AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, 16199) == -1 || fillIndex == -1) {
				plotareaNode.addElement(new QName("填充_E746", shapeOutput.shapeNamespace))
						.addElement(new QName("颜色_8004", shapeOutput.colorNamespace)).addText("#C0C0C0");
			} else if (AttrHelper.getIntAttr(book, 268435479, fillIndex, -210) != 0) {
				writeFill(plotareaNode, fillIndex);
			} else {
				plotareaNode.addElement(new QName("填充_E746", shapeOutput.shapeNamespace))
						.addElement(new QName("颜色_8004", shapeOutput.colorNamespace)).addText("#FFFFFF");
			}
		} else {
			writeAutoBorder(plotareaNode, AttrHelper.getIntAttr(book, modelIndex, 262144, 72));
			fillIndex = AttrHelper.getIntAttr(book, modelIndex, 262144, 66);
			// In the second branch an unset fill writes nothing, and a fill with mode 0 writes
			// white.
			if (fillIndex != -1 && fillIndex != Integer.MAX_VALUE) {
				if (AttrHelper.getIntAttr(book, 268435479, fillIndex, -210) != 0) {
					writeFill(plotareaNode, fillIndex);
				} else {
					plotareaNode.addElement(new QName("填充_E746", shapeOutput.shapeNamespace))
							.addElement(new QName("颜色_8004", shapeOutput.colorNamespace)).addText("#FFFFFF");
				}
			}
		}
		Element byRowNode = plotareaNode.addElement(new QName("按行按列_E74A", shapeOutput.shapeNamespace));
		byRowNode.addText(ArrayUtil.isPlotByRow(book, modelIndex) ? "row" : "col");
		String range = ArrayUtil.getDataRange(book, modelIndex);
		if (range != null && range.length() > 0) {
			plotareaNode.addElement(new QName("数据区域_E74B", shapeOutput.shapeNamespace)).addText(range);
		}
		// Series groups are written before the axes because writeAxis reads keys, reverses and
		// groupCount set there.
		writeSeriesGroups(plotareaNode);
		Element axesNode = plotareaNode.addElement(new QName("坐标轴集_E790", shapeOutput.shapeNamespace));
		// Flag bits 4, 5, 6, 7 and 9 enable axes 0 to 4. Axes 0, 1 and 4 are passed true for
		// isVertical.
		if (FileUtil2.isBitSet(flags, 4)) {
			writeAxis(axesNode, 0, true);
		}
		if (FileUtil2.isBitSet(flags, 5)) {
			writeAxis(axesNode, 1, true);
		}
		if (FileUtil2.isBitSet(flags, 6)) {
			writeAxis(axesNode, 2, false);
		}
		if (FileUtil2.isBitSet(flags, 7)) {
			writeAxis(axesNode, 3, false);
		}
		if (FileUtil2.isBitSet(flags, 9)) {
			writeAxis(axesNode, 4, true);
		}
	}

	/**
	 * 写入数据标签格式（数据点）
	 *
	 * @param parent
	 *            数据点节点
	 * @param param
	 *            数据标签属性序号
	 * @param category
	 *            图表类别
	 * @param pointIndex
	 *            点索引
	 */
	private void writeDataLabelFormat(Element parent, int param,
			int category, int pointIndex) {
		int flags = AttrHelper.getIntAttr(book, 268435491, param, -134);
		// An unset label record writes nothing. Flags of exactly 64 also write nothing, while 64
		// combined with other bits is written.
		if (flags != -1 && flags != Integer.MAX_VALUE) {
			if (flags == 64) {
				return;
			}
			Element labelNode = parent.addElement(new QName("数据标签_E752",
					shapeOutput.shapeNamespace));
			labelNode.addAttribute("是否显示系列名_E715", Boolean.toString(FileUtil2.isBitSet(flags, 0)));
			labelNode.addAttribute("是否显示类别名_E716", Boolean.toString(FileUtil2.isBitSet(flags, 1)));
			labelNode.addAttribute("是否显示数值_E717", Boolean.toString(FileUtil2.isBitSet(flags, 2)));
			// The percent flag is written only for categories 3 and 6, and the bubble-size flag
			// only for category 8.
			if (category == 3 || category == 6) {
				labelNode.addAttribute("是否百分数图表_E718", Boolean.toString(FileUtil2.isBitSet(flags, 3)));
			}
			labelNode.addAttribute("是否显示图例标志_E719", Boolean.toString(FileUtil2.isBitSet(flags, 5)));
			// 分隔符
			String str = AttrHelper.getTextAttrD(book, modelIndex, 327680, pointIndex, 31, 125);
			if (StyleParser.hasText(str)) {
				int separator = ColorUtil.indexOf(UofConstants.separatorCharacters, str);
				if (separator >= 0) {
					labelNode.addAttribute("分隔符_E71A", Integer.toString(separator));
				}
			}
			if (category == 8) {
				labelNode.addAttribute("气泡尺寸_E71B", String.valueOf(FileUtil2.isBitSet(flags, 4) ? 1 : 0));
			}
		}
	}

	/**
	 * 写入系列的自动配色边框和填充
	 */
	private void writeSeriesFill(Element parent, int index, int category,
			int chartType, int colorMode, int colorIndex) {
		// Categories 0, 1, 3, 5, 6, 8 and 10, and category 7 subtype 2, take the else branch with
		// border and fill. Categories 2, 4, 9 and other category 7 subtypes get only a line. Any
		// other category writes nothing.
		if (category != 0 && category != 1 && category != 5 && category != 8 && category != 3
				&& category != 6 && (category != 7 || chartType != 2) && category != 10) {
			if (category == 2 || category == 4 || category == 7 && chartType != 2 || category == 9) {
				String color = ColorUtil.colorToHex(ChartUtils.getSeriesColor(index, colorScheme, colorIndex, colorMode, AttrHelper.getAttr16629(book, modelIndex)));
				int border = AttrHelper.getItemAttr(book, modelIndex, 655360, index, 72);
				Element line;
				String width;
				if (category == 4 && chartType == 0) {
					// Category 4 subtype 0 keeps its own line when the mask is not 0. Otherwise a
					// solid line of width 2 in the series colour is written.
					if (AttrHelper.getIntAttr(book, 268435487, border, -155) != 0) {
						writeOptionalBorder(parent, border);
						return;
					}
					line = parent.addElement(new QName("边框线_4226", shapeOutput.shapeNamespace));
					line.addAttribute("线型_C60D", UofConstants.borderStyles[1]);
					line.addAttribute("虚实_C60E", UofConstants.dashStyles[0]);
					width = Integer.toString(2);
				} else {
					// Other line categories keep a set line as it is. An unset one becomes a line
					// of style 1 with width 1 in the series colour.
					if (border != -1 && border != Integer.MAX_VALUE) {
						writeOptionalBorder(parent, border);
						return;
					}
					line = parent.addElement(new QName("边框线_4226", shapeOutput.shapeNamespace));
					writeLineStyle(line, 1);
					width = Integer.toString(1);
				}
				line.addAttribute("宽度_C60F", width);
				line.addAttribute("颜色_C611", color);
			}
		} else {
			int border = AttrHelper.getItemAttr(book, modelIndex, 655360, index, 72);
			// In the fill branch an unset border writes a "none" line, and an unset fill takes the
			// series colour.
			if (border != -1 && border != Integer.MAX_VALUE) {
				writeOptionalBorder(parent, border);
			} else {
				parent.addElement(new QName("边框线_4226", shapeOutput.shapeNamespace))
						.addAttribute("线型_C60D", "none");
			}
			int fill = AttrHelper.getItemAttr(book, modelIndex, 655360, index, 66);
			if (fill != -1 && fill != Integer.MAX_VALUE) {
				writeFill(parent, fill);
			} else {
				String color = ColorUtil.colorToHex(ChartUtils.getSeriesColor(index, colorScheme, colorIndex, colorMode, AttrHelper.getAttr16629(book, modelIndex)));
				parent.addElement(new QName("填充_E746", shapeOutput.shapeNamespace))
						.addElement(new QName("颜色_8004", shapeOutput.colorNamespace)).addText(color);
			}
		}
	}

	/**
	 * 写入图例项
	 *
	 * @param parent
	 *            图例节点
	 */
	private void writeLegendEntries(Element parent) {
		// Only entries whose high 16 bits are 0 are written, and the whole entry value is passed
		// on as the series index: 0x00002 is written as series 2, while 0x10002 is skipped.
		int[] entries = ChartEditUtil.getLabelIndexes(book, modelIndex);
		int size;
		if (entries == null) {
			size = 0;
		} else {
			size = entries.length;
		}
		// With no stored entries, one entry is written per series in drawing order. The loops
		// below then do nothing because size is 0.
		if (size <= 0) {
			if (count == 0) {
				return;
			}
			for (int i = 0; i < count; i++) {
				writeLegendEntry(parent, indexes[i]);
			}
		}
		boolean found = false;
		for (int i = 0; i < size; i++) {
			if (entries[i] >> 16 == 0) {
				found = true;
				break;
			}
		}
		// When entries exist but none has a high half of 0, no entry is written.
		if (!found) {
			return;
		}
		for (int i = 0; i < size; i++) {
			int entry = entries[i];
			if (entry >> 16 == 0) {
				writeLegendEntry(parent, entry);
			}
		}
	}

	/**
	 * 写入坐标轴标题
	 *
	 * @param parent
	 *            坐标轴节点
	 * @param index
	 *            坐标轴序号
	 */
	private void writeAxisTitle(Element parent, int index) {
		int[] titles = ChartEditUtil.getAxisTitleIndexes(book, modelIndex);
		// Axis 0 uses title 1, axis 1 title 2, axis 3 title 4 and axis 4 title 9. Axis 2 never
		// gets a title, and a title is written only when its number appears in the list.
		if (index == 0) {
			if (FileUtil2.indexOfInt(titles, 1) != -1) {
				writeTitle(parent, 1);
			}
		} else if (index == 1) {
			if (FileUtil2.indexOfInt(titles, 2) != -1) {
				writeTitle(parent, 2);
			}
		} else if (index == 3) {
			if (FileUtil2.indexOfInt(titles, 4) != -1) {
				writeTitle(parent, 4);
			}
		} else if (index == 4) {
			if (FileUtil2.indexOfInt(titles, 9) != -1) {
				writeTitle(parent, 9);
			}
		}
	}

	/**
	 * 写入数据标签的显示标志
	 */
	private void writeLabelFlags(Element label, int index, int category, int flags) {
		label.addAttribute("是否显示系列名_E715", Boolean.toString(FileUtil2.isBitSet(flags, 0)));
		label.addAttribute("是否显示类别名_E716", Boolean.toString(FileUtil2.isBitSet(flags, 1)));
		label.addAttribute("是否显示数值_E717", Boolean.toString(FileUtil2.isBitSet(flags, 2)));
		if (category == 3 || category == 6) {
			label.addAttribute("是否百分数图表_E718", Boolean.toString(FileUtil2.isBitSet(flags, 3)));
		}
		label.addAttribute("是否显示图例标志_E719", Boolean.toString(FileUtil2.isBitSet(flags, 5)));
		// 分隔符
		String str = AttrHelper.getTextAttrD(book, modelIndex, 655360, index, 31, 125);
		if (!StyleParser.hasText(str)) {
			str = AttrHelper.getTextAttr(book, modelIndex, 196608, 31, 125);
		}
		if (StyleParser.hasText(str)) {
			int separator = ColorUtil.indexOf(UofConstants.separatorCharacters, str);
			if (separator >= 0) {
				label.addAttribute("分隔符_E71A", Integer.toString(separator));
			}
		}
		if (category == 8) {
			label.addAttribute("气泡尺寸_E71B", String.valueOf(FileUtil2.isBitSet(flags, 4) ? 1 : 0));
		}
	}

	/**
	 * 写系列组
	 *
	 * @param parent
	 *            绘图区节点
	 */
	private void writeSeriesGroups(Element parent) {
		int[] series = ChartEditUtil.getOrderedSeriesIndexes(book, modelIndex, false);
		int size;
		if (series == null) {
			size = 0;
		} else {
			size = series.length;
		}
		// count is stored even when there are no series. Returning here leaves indexes null, and
		// writeLegendEntries and writeTrendlines then see count 0.
		count = size;
		if (size == 0) {
			return;
		}
		colorScheme = ChartEditUtil.getLastSeriesIndex(book, modelIndex); // choice: colorScheme is only the second getSeriesColor argument; the binary twin ChartSeriesWriter:188-195 passes getLastSeriesIndex(context, sheetIndex) there
		indexes = new int[count];
		int[] groupIds = new int[count];
		TreeSet<Integer> set = new TreeSet<>();
		boolean[] primary = new boolean[count];
		int[] types = new int[count];
		for (int i = 0; i < count; i++) {
			// 系列的排列顺序
			int order = AttrHelper.getIntAttrG(book, modelIndex, 655360, series[i], 16244);
			if (order == -1 || order == Integer.MAX_VALUE) {
				order = i;
			}
			indexes[order] = series[i];
			// Group ids are collected in a TreeSet, so groups are written in ascending id order,
			// whatever the series order.
			set.add(groupIds[order] = AttrHelper.getIntAttrG(book, modelIndex, 655360, series[i], 16242));
			primary[order] = AttrHelper.getItemAttr(book, modelIndex, 655360, series[i], -180) != 0;
			int type = AttrHelper.getIntAttrG(book, modelIndex, 655360, series[i], 16243);
			if (type == -1) {
				type = vLastGroup;
			}
			types[order] = type;
		}
		// groupCount is set inside the toArray argument, before keys and reverses are sized from
		// it.
		Integer[] groups = set.toArray(new Integer[this.groupCount = set.size()]);
		keys = new int[groupCount];
		reverses = new boolean[groupCount];
		Element seriesGroupNode = parent.addElement(new QName("图表类型组集_E74C",
				shapeOutput.shapeNamespace));
		for (int g = 0; g < groupCount; g++) {
			Element groupNode = seriesGroupNode.addElement(new QName("组_E74D", shapeOutput.shapeNamespace));
			Element seriesNode = groupNode.addElement(new QName("数据系列集_E74E", shapeOutput.shapeNamespace));
			int groupId = 58;
			int category = 0;
			int chartType = 0;
			boolean first = true;
			for (int i = 0; i < count; i++) {
				if (groupIds[i] == groups[g].intValue()) {
					// The first series of a group fixes its category, its key, its axis flag and
					// the group id (59 when that series is not primary). chartType is overwritten
					// by each series, so the options use the last series' subtype.
					if (first) {
						category = types[i] >> 16;
						if (!primary[i]) {
							groupId = 59;
						}
						keys[g] = types[i];
						reverses[g] = primary[i];
						first = false;
					}
					chartType = types[i] & 0xffff;
					writeSeriesFromBook(seriesNode, indexes[i], category, chartType, primary[i]);
					// Clearing dataRef after each series keeps one series' bubble range out of the
					// next.
					dataRef = null;
				}
			}
			// Group options come after the group's series, inside the same group element.
			writeChartTypeOptions(groupNode, category, chartType, groupId);
		}
	}

	/**
	 * 写入网格线
	 *
	 * @param parent
	 *            坐标轴节点
	 * @param param
	 *            坐标轴序号
	 */
	private void writeGridlines(Element parent, int param) {
		Element gridSet;
		// Bit value 2 of attribute -190 adds major gridlines and 0x40 adds minor ones. The minor
		// line reuses the set created for the major line, or creates it.
		if ((AttrHelper.getItemAttr(book, modelIndex, 131072, param, -190) & 2) != 0) {
			// 主要网格线
			gridSet = parent.addElement(new QName("网格线集_E733", shapeOutput.shapeNamespace));
			Element gridline = gridSet.addElement(new QName("网格线_E734", shapeOutput.shapeNamespace));
			gridline.addAttribute("位置_E735", UofConstants.gridlineKinds[0]);
			int lineIndex = AttrHelper.getItemAttr(book, modelIndex, 131072, param, 71);
			int mask;
			if (lineIndex != -1 && lineIndex != Integer.MAX_VALUE) {
				mask = AttrHelper.getIntAttr(book, 268435487, lineIndex, -155);
			} else {
				mask = 0;
			}
			// An unset line or mask 0 writes only a solid style, and mask 1 writes "none". Mask 2
			// writes style, width and colour, and any other mask leaves just the position
			// attribute.
			if (mask == 0) {
				gridline.addAttribute("线型_C60D", UofConstants.borderStyles[1]);
			} else if (mask == 1) {
				gridline.addAttribute("线型_C60D", "none");
			} else if (mask == 2) {
				int width = AttrHelper.getIntAttr(book, 268435487, lineIndex, -153);
				int dash = AttrHelper.getIntAttr(book, 268435487, lineIndex, -154);
				int color = AttrHelper.getIntAttrD(book, 268435487, lineIndex, -151, false);
				writeLineStyle(gridline, dash);
				gridline.addAttribute("宽度_C60F", Integer.toString(width));
				gridline.addAttribute("颜色_C611", colorToString(color));
			}
		} else {
			gridSet = null;
		}
		if ((AttrHelper.getItemAttr(book, modelIndex, 131072, param, -190) & 0x40) != 0) {
			// 次要网格线
			Element gridline = (gridSet == null ? parent.addElement(new QName("网格线集_E733", shapeOutput.shapeNamespace))
					: gridSet).addElement(new QName("网格线_E734", shapeOutput.shapeNamespace));
			gridline.addAttribute("位置_E735", UofConstants.gridlineKinds[1]);
			int lineIndex = AttrHelper.getItemAttr(book, modelIndex, 131072, param, 82);
			int mask;
			if (lineIndex != -1 && lineIndex != Integer.MAX_VALUE) {
				mask = AttrHelper.getIntAttr(book, 268435487, lineIndex, -155);
			} else {
				mask = 0;
			}
			if (mask == 0) {
				gridline.addAttribute("线型_C60D", UofConstants.borderStyles[1]);
			} else if (mask == 1) {
				gridline.addAttribute("线型_C60D", "none");
			} else if (mask == 2) {
				int width = AttrHelper.getIntAttr(book, 268435487, lineIndex, -153);
				int dash = AttrHelper.getIntAttr(book, 268435487, lineIndex, -154);
				int color = AttrHelper.getIntAttrD(book, 268435487, lineIndex, -151, false);
				writeLineStyle(gridline, dash);
				gridline.addAttribute("宽度_C60F", Integer.toString(width));
				gridline.addAttribute("颜色_C611", colorToString(color));
			}
		}
	}

	/**
	 * 写入图表区XML描述
	 *
	 * @param parent
	 *            图表节点
	 */
	private void writeChartArea(Element parent) {
		Element chartNode = parent.addElement(new QName("图表区_E743", shapeOutput.shapeNamespace));
		int fontIndex = AttrHelper.getIntAttr(book, modelIndex, 196608, 10);
		boolean scaled = AttrHelper.getIntAttr(book, modelIndex, 196608, -194) != 0;
		// An unset chart-area font falls back to the book default, and its size is always written.
		writeFont(chartNode, fontIndex == -1 || fontIndex == Integer.MAX_VALUE
				? AttrHelper.getDefaultAttr(book) : fontIndex, scaled, true);
		// 图表区边框
		writeBorder(chartNode, AttrHelper.getIntAttr(book, modelIndex, 196608, 27));
		// 图表区填充
		writeFill(chartNode, AttrHelper.getIntAttr(book, modelIndex, 196608, 19));
	}

	/**
	 * 写入显示单位标签的格式
	 */
	private void writeDisplayUnitLabel(Element parent, int index) {
		// Reads the same title record keys as writeTitle for the display-unit label index. The
		// fill is written only when set.
		writeFont(parent, AttrHelper.getItemAttr(book, modelIndex, 786432, index, 10),
				AttrHelper.getItemAttr(book, modelIndex, 786432, index, -186) == 2, false); // choice: on is 2, as StyleHandler stores -186 and writeTitle tests it
		writeAutoBorder(parent, AttrHelper.getItemAttr(book, modelIndex, 786432, index, 27));
		int fillIndex = AttrHelper.getItemAttr(book, modelIndex, 786432, index, 19);
		if (fillIndex != -1 && fillIndex != Integer.MAX_VALUE) {
			writeFill(parent, fillIndex);
		}
		alignmentNode(parent, AttrHelper.getItemAttr(book, modelIndex, 786432, index, 26), 1);
	}

	private void writeDepthOptions(Element node, int groupId) {
		// Depth and series gap are written as stored, with no range check or fallback.
		int depth = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -379);
		node.addElement(new QName("透视深度_E783", shapeOutput.shapeNamespace)).addText(String.valueOf(depth));
		int gap = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -117);
		node.addElement(new QName("系列间距_E784", shapeOutput.shapeNamespace)).addText(String.valueOf(gap));
	}

	/**
	 * 写入复合饼图的分割方式
	 */
	private void writeSplit(Element node, int groupId) {
		Element splitNode = node.addElement(new QName("饼图分割_E785", shapeOutput.shapeNamespace));
		int splitType = AttrHelper.getIntAttrAlt(book, modelIndex, 196608, groupId, -114);
		int positionKey;
		int valueKey;
		int percentKey;
		// Group 58 reads the first key set and any other group the second, matching the separation
		// keys in writeChartTypeOptions.
		if (groupId == 58) {
			positionKey = 16418;
			valueKey = 32683;
			percentKey = 16420;
		} else {
			positionKey = 16419;
			valueKey = 32682;
			percentKey = 16421;
		}
		int value;
		String text;
		if (splitType == 0) {
			splitNode.addAttribute("类型_E75D", "position");
			value = AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, positionKey);
			// An unset position leaves the split element with its type attribute only.
			if (value == -1) {
				return;
			}
			text = String.valueOf(value);
		} else if (splitType == 1) {
			splitNode.addAttribute("类型_E75D", "value");
			Double splitValue = ChartEditUtil.getDoubleAttr(book, modelIndex, 196608, valueKey); // choice: twin passage ChartRecordWriter:608 reads the split value (32682/32683) with getDoubleAttr
			// A missing split value likewise leaves only the type attribute.
			if (splitValue == null) {
				return;
			}
			text = String.valueOf(splitValue);
		} else {
			// Any split type other than 0, 1 or 2 leaves an empty split element.
			if (splitType != 2) {
				return;
			}
			splitNode.addAttribute("类型_E75D", "percent");
			value = AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, percentKey);
			// An unset percentage is written as 10.
			if (value == 10 || value == -1) {
				value = 10;
			}
			text = String.valueOf(value);
		}
		splitNode.addAttribute("值_E787", text);
	}

	/**
	 * 写入系列的趋势线
	 */
	private void writeTrendlines(Element parent, int index) {
		int[] lines = ChartEditUtil.getTrendLinesOfSeries(book, this.modelIndex, index);
		int size;
		if (lines == null) {
			size = 0;
		} else {
			size = lines.length;
		}
		if (size == 0) {
			return;
		}
		Element setNode = parent.addElement(new QName("趋势线集_E762", shapeOutput.shapeNamespace));
		for (int i = 0; i < size; i++) {
			// The high 16 bits of a trendline entry give its series. Only trendlines whose series
			// is among indexes are written.
			int seriesIndex = lines[i] >> 16;
			boolean missing = true;
			for (int k = 0; k < count; k++) {
				if (seriesIndex == indexes[k]) {
					missing = false;
				}
			}
			if (!missing) {
				Element lineNode = setNode.addElement(new QName("趋势线_E763", shapeOutput.shapeNamespace));
				int type = AttrHelper.getItemAttr(book, this.modelIndex, 851968, lines[i], -170);
				// Types 0 to 5 are written by name. Type 2 also writes value -167 and type 5
				// writes value -168.
				if (type >= 0 && type < 6) {
					lineNode.addAttribute("类型_E76C", UofConstants.trendlineTypes[type]);
				}
				if (type == 2) {
					lineNode.addAttribute("值_E76D", String.valueOf(
							AttrHelper.getItemAttr(book, this.modelIndex, 851968, lines[i], -167)));
				} else if (type == 5) {
					lineNode.addAttribute("值_E76D", String.valueOf(
							AttrHelper.getItemAttr(book, this.modelIndex, 851968, lines[i], -168)));
				}
				String name = AttrHelper.getTextAttrE(book, this.modelIndex, 851968, lines[i], 128);
				if (name != null) {
					lineNode.addAttribute("名称_E76E", name);
				}
				int options = AttrHelper.getItemAttr(book, this.modelIndex, 851968, lines[i], -172);
				// Option bit 2 writes the intercept, with infinite or NaN values written as 0.0.
				if (FileUtil2.isBitSet(options, 2)) {
					double intercept = AttrHelper.getDoubleAttr(book, this.modelIndex, 851968, lines[i], 142);
					if (Double.isInfinite(intercept) || Double.isNaN(intercept)) {
						intercept = 0.0;
					}
					lineNode.addAttribute("截距_E76F", String.valueOf(intercept));
				}
				float forward = (float) AttrHelper.getDoubleAttr(book, this.modelIndex, 851968, lines[i], 141);
				// Forward and backward periods are omitted when they equal -1 or are NaN.
				if (forward != -1.0F && !Float.isNaN(forward)) {
					lineNode.addAttribute("前推预测周期_E772", String.valueOf(forward));
				}
				float backward = (float) AttrHelper.getDoubleAttr(book, this.modelIndex, 851968, lines[i], 143);
				if (backward != -1.0F && !Float.isNaN(backward)) {
					lineNode.addAttribute("倒推预测周期_E773", String.valueOf(backward));
				}
				// The formula element is always written, with bits 4 and 5 deciding its two flags.
				Element formulaNode = lineNode.addElement(new QName("公式_E834", shapeOutput.shapeNamespace));
				if (FileUtil2.isBitSet(options, 4)) {
					formulaNode.addAttribute("是否显示公式_E770", "true");
				} else {
					formulaNode.addAttribute("是否显示公式_E770", "false");
				}
				if (FileUtil2.isBitSet(options, 5)) {
					formulaNode.addAttribute("是否显示R平方值_E771", "true");
				} else {
					formulaNode.addAttribute("是否显示R平方值_E771", "false");
				}
				writeOptionalBorder(lineNode, AttrHelper.getItemAttr(book, this.modelIndex, 851968, lines[i], 76));
			}
		}
	}

	/**
	 * 写入填充，未设置时写入自动颜色
	 *
	 * @param parent
	 *            父节点
	 * @param index
	 *            填充属性序号
	 */
	private void writeFill(Element parent, int index) {
		int fillMode;
		// An unset index counts as mode 0 and writes an automatic colour. Mode 1 writes nothing,
		// and any other mode writes the fill through writeFillByType.
		if (index != -1 && index != Integer.MAX_VALUE) {
			fillMode = AttrHelper.getIntAttr(book, 268435479, index, -210);
		} else {
			fillMode = 0;
		}
		if (fillMode == 1) {
			return;
		}
		Element fill = parent.addElement(new QName("填充_E746", shapeOutput.shapeNamespace));
		if (fillMode == 0) {
			fill.addElement(new QName("颜色_8004", shapeOutput.colorNamespace)).addText("auto");
			return;
		}
		shapeModel.writeFillByType(fill, lib, 268435479, index);
	}

	/**
	 * 写入填充，未设置时不写入
	 *
	 * @param parent
	 *            父节点
	 * @param index
	 *            填充属性序号
	 */
	private void writeFillOrNone(Element parent, int index) {
		int fillMode;
		// Differs from writeFill only for an unset index, which counts as mode 1 and writes
		// nothing.
		if (index != -1 && index != Integer.MAX_VALUE) {
			fillMode = AttrHelper.getIntAttr(book, 268435479, index, -210);
		} else {
			fillMode = 1;
		}
		if (fillMode == 1) {
			return;
		}
		Element fill = parent.addElement(new QName("填充_E746", shapeOutput.shapeNamespace));
		if (fillMode == 0) {
			fill.addElement(new QName("颜色_8004", shapeOutput.colorNamespace)).addText("auto");
			return;
		}
		shapeModel.writeFillByType(fill, lib, 268435479, index);
	}

	/**
	 * 写入边框，未设置时写入默认边框线
	 *
	 * @param parent
	 *            父节点
	 * @param index
	 *            线属性序号
	 */
	private void writeBorder(Element parent, int index) {
		// An unset index writes a default solid automatic line of width 2. Mask 0 writes nothing,
		// and any other mask writes the stored line.
		if (index != -1 && index != Integer.MAX_VALUE) {
			int mask = AttrHelper.getIntAttr(book, 268435487, index, -155);
			if (mask != 0) {
				writeBorderLine(parent, index, mask);
			}
		} else {
			Element lineNode = parent.addElement(new QName("边框线_4226", shapeOutput.shapeNamespace));
			lineNode.addAttribute("线型_C60D", UofConstants.borderStyles[1]);
			lineNode.addAttribute("虚实_C60E", UofConstants.dashStyles[0]);
			lineNode.addAttribute("宽度_C60F", Integer.toString(2));
			lineNode.addAttribute("颜色_C611", "auto");
		}
	}

	/**
	 * 写入边框，线模式为自动时写入默认边框线
	 */
	private void writeAutoBorder(Element parent, int index) {
		// An unset index writes nothing. Mask 0 writes the default automatic line, and any other
		// mask writes the stored line.
		if (index != -1 && index != Integer.MAX_VALUE) {
			int mask = AttrHelper.getIntAttr(book, 268435487, index, -155);
			if (mask == 0) {
				Element lineNode = parent.addElement(new QName("边框线_4226", shapeOutput.shapeNamespace));
				lineNode.addAttribute("线型_C60D", UofConstants.borderStyles[1]);
				lineNode.addAttribute("虚实_C60E", UofConstants.dashStyles[0]);
				lineNode.addAttribute("宽度_C60F", Integer.toString(2));
				lineNode.addAttribute("颜色_C611", "auto");
			} else {
				writeBorderLine(parent, index, mask);
			}
		}
	}

	/**
	 * 写入绘图区边框线，未设置时为灰色
	 *
	 * @param parent
	 *            节点
	 * @param index
	 *            线属性序号
	 */
	private void writeOuterBorder(Element parent, int index) {
		Element lineNode;
		String color;
		// An unset index writes a grey (#808080) default line. Mask 0 writes the same line with an
		// automatic colour.
		if (index != -1 && index != Integer.MAX_VALUE) {
			int mask = AttrHelper.getIntAttr(book, 268435487, index, -155);
			if (mask != 0) {
				writeBorderLine(parent, index, mask);
				return;
			}
			lineNode = parent.addElement(new QName("边框线_4226", shapeOutput.shapeNamespace));
			lineNode.addAttribute("线型_C60D", UofConstants.borderStyles[1]);
			lineNode.addAttribute("虚实_C60E", UofConstants.dashStyles[0]);
			lineNode.addAttribute("宽度_C60F", Integer.toString(2));
			color = "auto";
		} else {
			lineNode = parent.addElement(new QName("边框线_4226", shapeOutput.shapeNamespace));
			lineNode.addAttribute("线型_C60D", UofConstants.borderStyles[1]);
			lineNode.addAttribute("虚实_C60E", UofConstants.dashStyles[0]);
			lineNode.addAttribute("宽度_C60F", Integer.toString(2));
			color = "#808080";
		}
		lineNode.addAttribute("颜色_C611", color);
	}

	/**
	 * 写入线节点，仅在线属性已设置且非自动时写入
	 *
	 * @param index
	 *            线属性序号
	 */
	private void writeOptionalBorder(Element parent, int index) {
		// Writes a line only when the index is set and the mask is not 0, so automatic lines leave
		// no element.
		if (index != -1 && index != Integer.MAX_VALUE) {
			int mask = AttrHelper.getIntAttr(book, 268435487, index, -155);
			if (mask != 0) {
				writeBorderLine(parent, index, mask);
			}
		}
	}

	/**
	 * 写入线型和虚实
	 */
	private void writeLineStyle(Element parent, int type) {
		parent.addAttribute("线型_C60D", UofConstants.borderStyles[1]);
		int dash;
		// Dash types 2, 3, 4 and 5 map to dashStyles 5, 3, 4 and 7; every other type maps to 0.
		// Every mapped value passes the range check, so the dash attribute is always written.
		switch (type) {
		case 2:
			dash = 5;
			break;
		case 3:
			dash = 3;
			break;
		case 4:
			dash = 4;
			break;
		case 5:
			dash = 7;
			break;
		default:
			dash = 0;
			break;
		}
		if (dash >= 0 && dash < 9) {
			parent.addAttribute("虚实_C60E", UofConstants.dashStyles[dash]);
		}
	}

	/**
	 * 写入图表标识符并计算宽高比例
	 */
	private void writeChartId(Element parent, int pageNo) {
		// chartCount is incremented per chart, so each chart written through one output gets a
		// distinct identifier.
		parent.addAttribute("标识符_E828", ColorUtil.makeId("chartId", shapeOutput.chartCount++));
		float height;
		// pageNo 1 uses the stored size attributes. Otherwise the frame's pixel size is divided by
		// PIXEL_RATIO, which is why chart must be set in that case.
		if (pageNo == 1) {
			wScale = AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, 16197);
			height = AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, 16198);
		} else {
			wScale = chart.getWidth() / MeasureUtil.PIXEL_RATIO;
			height = chart.getHeight() / MeasureUtil.PIXEL_RATIO;
		}
		hScale = height;
	}

	/**
	 * 写入图表XML描述的方法。
	 *
	 * @param object 图表对象，或包含图表的编辑对象
	 * @param pageNo 为1时object为图表对象，否则为编辑对象
	 * @return 图表节点，出错时返回null
	 */
	public Element writeChart(Object object, int pageNo) {
		Element chartNode;
		try {
			// scale is reset on every call, so it is 1 for pageNo 1 and when any size is not
			// positive.
			scale = 1.0F;
			if (pageNo == 1) {
				modelIndex = ((ChartObject) object).getChartIndex();
			} else {
				// For pageNo other than 1, object must be an EditableObject whose data object is a
				// ChartObject; otherwise the cast throws and null is returned.
				int index = modelIndex = ((ChartObject) (chart = (EditableObject) object).getDataObject()).getChartIndex();
				int width = AttrHelper.getIntAttrNoDefault(book, index, 196608, 16197);
				int height = AttrHelper.getIntAttrNoDefault(book, modelIndex, 196608, 16198);
				float frameWidth = chart.getWidth() / MeasureUtil.PIXEL_RATIO;
				float frameHeight = chart.getHeight() / MeasureUtil.PIXEL_RATIO;
				if (height > 0 && width > 0 && frameHeight > 0.0F && frameWidth > 0.0F) {
					float xRatio = frameWidth / width;
					float yRatio = frameHeight / height;
					// scale is the smaller ratio: a stored size of 400 by 300 in a 200 by 200
					// frame gives 0.5 and 0.667, so the scale is 0.5.
					scale = !(xRatio < yRatio) ? yRatio : xRatio;
				}
			}
			lib = book.self().getAttributeTable();
			// The chart document and its namespaces are created once, by the first chart exported
			// through this SpreadsheetXmlWriter. Later charts only append to the same root.
			// choice: the chart set (图表集, schema 图表集.xsd) is the chart part: DocumentExporter saves shapeDocument as chart.xml (chartDocument as theme.xml, the presentation's color schemes), and the UOF 2 reader takes the charts from chart.xml (WorkbookXmlLoader.loadRootElement = getChartXml)
			if (shapeOutput.shapeDocument == null) {
				shapeOutput.shapeNamespace = new Namespace("图表", "http://schemas.uof.org/cn/2009/chart");
				shapeOutput.shapeDocument = DocumentHelper.createDocument();
				SpreadsheetXmlWriter output = shapeOutput;
				output.chartRoot = output.shapeDocument.addElement(new QName("图表集_E836", shapeOutput.shapeNamespace));
				shapeOutput.chartRoot.add(shapeOutput.uofNamespace);
				shapeOutput.chartRoot.add(shapeOutput.colorNamespace);
				shapeOutput.chartRoot.add(shapeOutput.docNamespace);
				shapeOutput.chartRoot.add(shapeOutput.fontNamespace);
				shapeOutput.chartRoot.add(shapeOutput.xsiNamespace);
				shapeOutput.chartRoot.addAttribute(new QName("schemaLocation", shapeOutput.xsiNamespace),
						"http://schemas.uof.org/cn/2009/chart D:\\UOF\\uof2_schema\\图表集.xsd");
			}
			chartNode = shapeOutput.chartRoot.addElement(new QName("图表_E837", shapeOutput.shapeNamespace));
			// The identifier step must come first, because it sets wScale and hScale, which the
			// plot area, legend and title use for positions.
			writeChartId(chartNode, pageNo);
			// 图表区
			writeChartArea(chartNode);
			int flags = AttrHelper.getIntAttr(book, modelIndex, 196608, -197);
			// 绘图区
			writePlotArea(chartNode, flags);
			if (FileUtil2.isBitSet(flags, 3)) {
				writeLegend(chartNode);
			}
			if (FileUtil2.isBitSet(flags, 2)) {
				writeDataTable(chartNode);
			}
			// The chart title is written only when title object 0 exists.
			if (ChartEditUtil.getDoorsObjectAt(book, modelIndex, 786432, 0) != null) {
				writeTitle(chartNode, 0);
			}
			// 三维图表的背景墙和基底
			int category = this.typeTop;
			// Walls and floor are written only for category 10, and for categories 0 or 1 with
			// subtype above 2 — the same test writePlotArea uses for its second branch.
			if (category == 10 || category == 0 && nTopIndex > 2 || category == 1 && nTopIndex > 2) {
				writeBackWall(chartNode);
				writeFloor(chartNode);
			}
			int blankMode = AttrHelper.getIntAttr(book, modelIndex, 196608, -196);
			// Only modes 0 to 2 index missingValueModes (as ChartXmlReader reads them back). Any other value leaves the element out.
			if (blankMode >= 0 && blankMode <= 2) {
				chartNode.addElement(new QName("空白单元格绘制方式_E7A5", shapeOutput.shapeNamespace))
						.addText(UofConstants.missingValueModes[blankMode]);
			}
			chartNode.addElement(new QName("是否显示隐藏单元格_E7A6", shapeOutput.shapeNamespace))
					.addText("false");
		} catch (Exception ex) {
			// Any exception prints its trace and makes the call return null, while the finally
			// block still runs reset.
			ex.printStackTrace();
			return null;
		} finally {
			reset();
		}
		return chartNode;
	}
}
