package emo.fc.html;

import com.java.IntHashtable;
import com.javax.swing.text.AttributeSet;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.StyleLibrary;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.book.text.attr.AttributeSet2;
import emo.book.text.attr.Document2;
import emo.commonkit.CellCache;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.doors.object.FormulaCommonError;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.ComposeElement;
import emo.ss.formula2.FormulaEvaluator;
import emo.sheet.data.Formula;
import emo.style.TextStyle;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

/**
 * 将一张 HTML 文档读入当前 Workbook 的目标 Sheet 中。
 */
public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {
	private DoorsRecord cellSheet;
	private WStyleSheet styleSheet2;
	private com.android.a.a.g[] colorPalette;
	/**
	 * HTML文件路径。
	 */
	private String basePath;
	private Document2 styleContext;
	private boolean hasTopBorder;
	private Hashtable<Integer, Integer> rowHeightMap;
	private Hashtable<Integer, Integer> colSpanLimits;
	private Vector<SheetView> cellFormatList;
	private boolean pendingFlag;
	/**
	 * 读入过程中出现公式时置为true。
	 */
	private boolean hasFormula;
	private int imageRow;
	private AttributeTable context2;
	private Hashtable<AttributeSet2, Integer> attrIdCache;
	private boolean styleSheetActive;
	private boolean cssDisplay;
	/**
	 * 为true时当前单元格不写入，只移动列位置。
	 */
	private boolean cancelled;
	private String lastOuterClass;
	private Hashtable<Integer, Integer> cellWidthMap;
	private Hashtable<Integer, Integer> cellHeights;
	private Workbook workBook;
	private StyleLibrary styleLibrary;
	private int tableIx;
	/**
	 * 真正写入单元格数据的目标 SheetView。
	 */
	private SheetView sheet;
	/**
	 * 保存超链接对象的表。
	 */
	private DoorsRecord linkStore;
	private DoorsRecord docWriter;
	private BlockParser blockParser;
	/**
	 * 缺省列宽。
	 */
	private int columnWidth;
	/**
	 * 当前处理的行。
	 */
	private int rowIndex;
	/**
	 * 当前处理的列。
	 */
	private int colCount;
	private IntHashtable styleIndexMap;
	private Vector<ValueWrapper> formulaCells;
	private int cellCounter = 0;
	/**
	 * 按类名保存的样式。
	 */
	private Hashtable<String, TextStyle> styleByName = new Hashtable<>();
	private Vector<String> classNames = new Vector<>();
	private boolean inFont = false;
	private DocumentLoader context;
	private boolean exportMode;
	/**
	 * 存储临时的文本片段。
	 */
	private Vector<String> textParts;
	/**
	 * 与文本片段对应的字符属性。
	 */
	private Vector<AttributeSet2> textStyles;
	private WStyleSheet styleSheet;

	/**
	 * 解析一个单元格元素，将值和格式写入当前行列位置。
	 * @param node 单元格元素
	 * @param parentStyle 所在表格/行的样式
	 * @param nested 是否为嵌套表格内的单元格
	 * @param skipEmpty 为true时不写入值为空的单元格
	 */
	private void parseCell(Node node, TextStyle parentStyle, boolean nested, boolean skipEmpty) {
		// Parses one table cell and writes its value, style, spans and link at (rowIndex,
		// colCount), then advances colCount by the columns it used unless an early return or the
		// complex path does that itself.
		Element element = (Element) node;
		// The flag is reset per cell, so a cancel set while the children were parsed affects this
		// cell only.
		cancelled = false;
		ValueWrapper formulaCell;
		// On leaving this block, formulaCell holds the parsed formula only when "fmla" evaluated
		// to a ValueWrapper. Any other result or an exception falls through to the null
		// assignment, and the cell is read as a plain value.
		formula: {
			noFormula: {
				if (!exportMode) {
					String formulaText = element.attributeValue("fmla", false);
					if (formulaText != null) {
						try {
							Object parsed = this.sheet.evaluate(formulaText, this.rowIndex, colCount);
							if (!(parsed instanceof ValueWrapper)) {
								break noFormula;
							}
							hasFormula = true;
							formulaCell = (ValueWrapper) parsed;
						} catch (Exception ex) {
							break noFormula;
						}
						// Once the formula is parsed it is kept even when the array range fails to
						// apply, because both paths leave through the same break.
						try {
							// 部分公式为数组公式
							String arrayRange = element.attributeValue("arrayrange", false);
							if (arrayRange != null) {
								formulaCell.setFormulaType(2);
								setArrayRange(arrayRange, formulaCell);
							}
							break formula;
						} catch (Exception ex) {
							break formula;
						}
					}
				}
			}
			formulaCell = null;
		}
		// With no formula of its own, the cell reuses the object already at the position when
		// formula cells are being collected or pendingFlag is set.
		ValueWrapper cellFormula = (formulaCells != null || pendingFlag) && formulaCell == null ? getCellObjectAt()
				: formulaCell;
		String errorText = element.attributeValue("err", false);
		// An "err" attribute gives the initial value. Parsed "num" text or cell text may still
		// replace it below.
		Object value = errorText != null ? FormulaCommonError.getError(getErrorCode(errorText)) : null;
		String valign = element.attributeValue("valign", false);
		//解析垂直对齐
		if (valign != null && valign.length() > 2) {
			setVerticalAlign(parentStyle, valign);
		}
		String className = element.attributeValue("class", false);
		String classKey;
		int styleIndex;
		if (className != null) {
			classKey = className.toLowerCase();
			styleIndex = getStyleIndex(getStyle(classKey, parentStyle));
		} else {
			styleIndex = getStyleIndex(parentStyle);
			classKey = "";
		}
		// -1 from getStyleIndex is turned into -2. Later tests only compare against 0 and -1, so
		// both values count as "no style".
		if (styleIndex == -1) {
			styleIndex = -2;
		}
		String numText = element.attributeValue("num", false);
		boolean isNumber;
		if (numText != null) {
			isNumber = true;
		} else {
			isNumber = false;
		}
		// A bare "num" value of "true" only marks the cell as numeric. Any other text is parsed
		// after collapseCommas, with 0.0 as the fallback. A whole result such as 12.0 is stored as
		// the double 12.0, and 12.5 stays 12.5.
		if (isNumber && (numText.length() != 4 || !"true".equals(numText))) {
			double number = NumberParser2.parseDouble(FileUtil2.collapseCommas(numText), 0.0);
			long whole = (long) number;
			value = whole == number ? (double) Long.valueOf(whole).longValue() : Double.valueOf(number).doubleValue();
		}
		String strText = element.attributeValue("str", false);
		// A "str" value that starts with an apostrophe gives the cell a style whose quote-prefix
		// flag is set.
		if (strText != null && strText.length() > 0 && strText.charAt(0) == '\'') {
			TextStyle quoted = getStyle(classKey, parentStyle);
			quoted.quotePrefixSet = true;
			quoted.quotePrefix = true;
			styleIndex = styleLibrary.addStyle(quoted);
		}
		String colspanText = element.attributeValue("colspan", false);
		int colspan;
		if (colspanText != null) {
			//解析colspan跨度的列数
			colspan = NumberParser2.parseSpan(colspanText);
		} else {
			colspan = 1;
		}
		String rowspanText = element.attributeValue("rowspan", false);
		int rowspan;
		if (rowspanText != null) {
			//解析rowspan跨度的行数
			rowspan = NumberParser2.parseSpan(rowspanText);
		} else {
			rowspan = 1;
		}
		int noWidth;
		// The HTML width attribute is used only while the column has no attribute of its own, and
		// it can only widen the column. noWidth records that no width was given, so the range is
		// adjusted at the end.
		if (this.sheet.getColumnAttr(colCount) == null) {
			String widthText = element.attributeValue("width", true);
			if (!StyleParser.hasText(widthText)) {
				noWidth = 1;
			} else {
				int width = NumberParser2.parseWidth(widthText, columnWidth);
				if (width > this.sheet.getColumnWidth(colCount)) {
					this.sheet.setColumnWidth(colCount, width, false);
				}
				noWidth = 0;
			}
		} else {
			noWidth = 0;
		}
		String styleText = element.attributeValue("STYLE", true);
		boolean ignoreSpan;
		int rightBorderStyle;
		int innerStyle;
		if (styleText != null) {
			AttributeSet declaration = styleSheet.getDeclaration(styleText, true);
			String msoIgnore = (String) declaration.getAttribute("mso-ignore");
			//判断跨列或跨行的单元格是否被忽略
			if (msoIgnore != null && (msoIgnore.indexOf("colspan") != -1 || msoIgnore.indexOf("colspan-rowspan") != -1)) {
				ignoreSpan = true;
			} else {
				ignoreSpan = false;
			}
			//边框处理
			String borderRight = (String) declaration.getAttribute("border-right");
			// No right border is needed when border-right is "none", or when it is absent, unless
			// the cell spans exactly 2 columns in 1 row. In that 2×1 case a style is still built,
			// with border-right null.
			if ((borderRight == null || borderRight.length() == 4 && "none".equalsIgnoreCase(borderRight))
					&& (borderRight != null || colspan != 2 || rowspan != 1)) {
				rightBorderStyle = -1;
				innerStyle = -1;
			} else {
				TextStyle base = styleLibrary.getStyle(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				// A single-row horizontal span gets an inner style with no left border, used for
				// the covered cells between the first and the last.
				if (colspan > 1 && rowspan == 1) {
					style.leftBorder = -1;
					innerStyle = getStyleIndex(style);
				} else {
					innerStyle = -1;
				}
				setBorder(2, style, borderRight);
				rightBorderStyle = getStyleIndex(style);
			}
			//解析字体加粗
			String fontWeight = (String) declaration.getAttribute("font-weight");
			if (fontWeight != null) {
				TextStyle base = styleLibrary.getStyle(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				// Only "700" and "bold" set bold. Other weights leave the cloned style unchanged
				// but still get it registered.
				if ("700".equals(fontWeight) || "bold".equals(fontWeight)) {
					style.setBold(true);
				}
				styleIndex = getStyleIndex(style);
			}
			//解析数字格式
			String numberFormat = (String) declaration.getAttribute("vnd.ms-excel.numberformat");
			// The vnd.ms-excel number format takes priority over mso-number-format.
			if (numberFormat == null) {
				numberFormat = (String) declaration.getAttribute("mso-number-format");
			}
			if (numberFormat != null) {
				TextStyle base = styleLibrary.getStyle(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				setCategory(style, numberFormat);
				styleIndex = getStyleIndex(style);
			}
			//解析背景颜色
			if ((String) declaration.getAttribute("background-color") != null) {
				TextStyle base = styleLibrary.getStyle(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				setBackgroundColor(style, declaration);
				styleIndex = getStyleIndex(style);
			}
			String textAlign = (String) declaration.getAttribute("text-align");
			if (textAlign != null) {
				TextStyle base = styleLibrary.getStyle(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				setHorizontalAlign(style, textAlign);
				styleIndex = getStyleIndex(style);
			}
			//解析字体大小
			String fontSize = (String) declaration.getAttribute("font-size");
			if (fontSize != null) {
				TextStyle base = styleLibrary.getStyle(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				setSizeIndex(style, fontSize);
				styleIndex = getStyleIndex(style);
			}
			String color = (String) declaration.getAttribute("color");
			if (color != null) {
				TextStyle base = styleLibrary.getStyle(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				setFontColor(style, color);
				styleIndex = getStyleIndex(style);
			}
			// 解析换行属性
			String wrap = (String) declaration.getAttribute("white-space");
			// white-space is checked first, and word-break is used only when white-space has no
			// text.
			if (!StyleParser.hasText(wrap)) {
				wrap = (String) declaration.getAttribute("word-break");
			}
			if (StyleParser.hasText(wrap)) {
				TextStyle base = styleLibrary.getStyle(styleIndex);
				TextStyle style;
				if (base != null) {
					style = (TextStyle) base.clone();
				} else {
					style = new TextStyle();
				}
				setWrapStatus(style, wrap);
				styleIndex = getStyleIndex(style);
			}
			//解析列宽
			String cssWidth = (String) declaration.getAttribute("width");
			// A CSS width sets the column only when it is absolute, not a percentage, and the cell
			// has no colspan, since one width cannot be split across columns. px values are parsed
			// directly. Other units go through points and are scaled by pixelsPerPoint.
			if (StyleParser.hasText(cssWidth) && !cssWidth.endsWith("%") && declaration.getAttribute("colspan") == null
					&& element.attributeValue("colspan") == null) {
				String lower = cssWidth.toLowerCase();
				int width;
				if (lower.endsWith("px")) {
					width = NumberParser2.parseWidth(lower.replaceAll("px", ""), columnWidth);
				} else {
					width = (int) (StyleParser.parseCssLength(lower, columnWidth) * MeasureUtil.pixelsPerPoint);
				}
				if (this.sheet.getColumnAttr(colCount) == null || width > this.sheet.getColumnWidth(colCount)) {
					this.sheet.setColumnWidth(colCount, width, true);
				}
			}
			// Borders from the declaration are applied last, on top of every style change made
			// above.
			TextStyle base = styleLibrary.getStyle(styleIndex);
			TextStyle style;
			if (base != null) {
				style = (TextStyle) base.clone();
			} else {
				style = new TextStyle();
			}
			setBorders(style, declaration);
			styleIndex = getStyleIndex(style);
		} else {
			innerStyle = -1;
			ignoreSpan = false;
			rightBorderStyle = -1;
		}
		String bgcolor = element.attributeValue("bgcolor", false);
		if (bgcolor != null) {
			com.android.a.a.g color = StyleParser.parseColor(bgcolor);
			if (color != null) {
				TextStyle base = styleLibrary.getStyle(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				style.setBackground(workBook, color);
				// bgcolor is added with addStyle directly instead of getStyleIndex, so it skips
				// the attribute cache.
				styleIndex = styleLibrary.addStyle(style);
			}
		}
		//设置指定的对齐格式
		String align = element.attributeValue("align", false);
		List children = element.content(false);
		// A simple cell has at most one child node, or is a numeric cell in export mode. It is
		// handled in this branch and the method returns. Richer content goes to the span/font
		// shortcut or to parseComplexCell further down.
		if (isNumber && exportMode || children == null || children.size() < 2) {
			int linkIndex;
			cellValue: {
				if (value == null) {
					Object rawValue;
					String cellText;
					if (children != null) {
						int size = children.size();
						linkIndex = -1;
						cellText = null;
						// Children are scanned from last to first, so when several nodes set
						// cellText, the earliest one wins.
						while (--size >= 0) {
							Node child = (Node) children.get(size);
							if (child.getNodeType() == 3) {
								cellText = child.getText();
								// Text that looks numeric marks the cell as a number, except in
								// nested tables.
								if (!nested && !isNumber && isNumeric(cellText)) {
									isNumber = true;
								}
								continue;
							}
							String tag = child.getName();
							if (tag != null) {
								int tagLength = tag.length();
								if (tagLength == 1) {
									if ("A".equals(tag)) {
										Element anchor = (Element) child;
										FileLink link = createHyperlink(0, linkStore, anchor.attributeValue("href", false),
												anchor.attributeValue("title", false), null);
										if (link != null) {
											// The link is stored in slot 30 of linkStore. Its
											// index is put on the cell below through extended
											// attribute 32715.
											linkIndex = linkStore.nextIndex(30);
											linkStore.setObject(30, linkIndex, link);
											styleIndex = applyLinkStyle(styleIndex);
										}
										List grandChildren = anchor.content(false);
										if (grandChildren != null) {
											for (int k = 0; k < grandChildren.size(); k++) {
												Node grandChild = (Node) grandChildren.get(k);
												String grandTag = grandChild.getName();
												Vector<AttributeSet2> styles;
												if ("font".equalsIgnoreCase(grandTag)) {
													String text = grandChild.getText();
													if (text == null || text.length() <= 0) {
														continue;
													}
													textParts.addElement(text);
													styles = textStyles;
												} else {
													if ("SPAN".equals(grandTag)) {
														parseRuns(((Element) grandChild).content(false),
																(TextStyle) getStyle(classKey, parentStyle).clone());
														continue;
													}
													if (grandChild.getNodeType() != 3) {
														if (grandChild.getNodeType() == 1
																&& BlockParser.isBlockTag(grandChild.getName(), false)) {
															BlockParser parser = blockParser;
															if (parser == null) {
																(blockParser = new BlockParser(null, styleSheet, context, -1))
																		.setColors(colorPalette);
															} else {
																parser.reset(null, styleSheet, context, -1);
															}
															blockParser.setPosition(this.rowIndex, colCount);
															blockParser.setSheet(this.sheet, basePath);
															blockParser.parse((Element) grandChild, 1, false);
														}
														continue;
													}
													String text = grandChild.getText();
													if (text == null || text.length() <= 0) {
														continue;
													}
													textParts.addElement(text);
													styles = textStyles;
												}
												styles.addElement(toCharAttributes(
														(TextStyle) getStyle(classKey, parentStyle).clone(), styleContext));
											}
											// Several collected text runs become rich text. A
											// single run becomes plain cell text. The buffers are
											// cleared so the next cell starts empty.
											if (textParts.size() > 1) {
												value = buildRichText();
											} else if (textParts.size() == 1) {
												cellText = textParts.elementAt(0);
											}
											textParts.clear();
											textStyles.clear();
										} else {
											cellText = child.getText();
										}
									} else if ("S".equals(tag)) {
										cellText = child.getText();
										TextStyle strike = (TextStyle) getStyle(classKey, parentStyle).clone();
										strike.strikeSet = true;
										strike.strike = 1;
										styleIndex = applyElementStyle((Element) child, strike);
									} else if ("B".equalsIgnoreCase(tag)) {
										cellText = child.getText();
										TextStyle base;
										if (classKey != null && classKey.length() > 0) {
											base = getStyle(classKey, parentStyle);
										} else if (styleIndex > -1) {
											base = styleLibrary.getStyle(styleIndex);
										} else {
											base = null;
										}
										TextStyle bold;
										if (base != null) {
											bold = (TextStyle) base.clone();
										} else {
											bold = new TextStyle();
										}
										bold.boldSet = true;
										bold.setBold(true);
										styleIndex = getStyleIndex(bold);
									} else if ("p".equalsIgnoreCase(tag)) {
										Element paragraph = (Element) child;
										String childClass = paragraph.attributeValue("class");
										TextStyle paraStyle = getStyle(classKey, parentStyle);
										paraStyle.merge(parentStyle);
										if (childClass != null) {
											paraStyle.merge(getStyle(childClass, parentStyle));
											styleIndex = getStyleIndex(paraStyle);
										}
										List grandChildren = paragraph.content(false);
										if (grandChildren != null && grandChildren.size() > 0) {
											int classApplied = 0;
											for (int k = 0; k < grandChildren.size(); k++) {
												Node grandChild = (Node) grandChildren.get(k);
												if (grandChild.getNodeType() == 3) {
													// This reads the paragraph's whole text, not only
													// the text node, and drops any text already gathered
													// from earlier spans.
													cellText = child.getText();
													if (!isNumber && isNumeric(cellText)) {
														isNumber = true;
													}
												} else if (grandChild.getNodeType() == 1) {
													Element inner = (Element) grandChild;
													String innerTag = inner.getName();
													if ("SPAN".equalsIgnoreCase(innerTag)) {
														String spanClass = inner.attributeValue("class");
														// Only the first span class in a paragraph is merged
														// into its style.
														if (spanClass != null && classApplied == 0) {
															paraStyle.merge(getStyle(spanClass, parentStyle));
															styleIndex = getStyleIndex(paraStyle);
															classApplied = 1;
														}
														if (inner.hasContent()) {
															List spanChildren = inner.content(false);
															int spanCount = spanChildren.size();
															int boldFound = 0;
															while (true) {
																spanCount--;
																if (spanCount < 0) {
																	break;
																}
																Object item = spanChildren.get(spanCount);
																if (item instanceof Element) {
																	Element boldElement = (Element) item;
																	if ("B".equalsIgnoreCase(boldElement.getName())) {
																		cellText = cellText != null ? cellText + boldElement.getText()
																				: boldElement.getText();
																		paraStyle.boldSet = true;
																		paraStyle.setBold(true);
																		styleIndex = getStyleIndex(paraStyle);
																		boldFound = 1;
																	}
																}
															}
															// When a span holds bold children, only their text
															// is kept and the span's own text is not appended.
															if (boldFound != 0) {
																continue;
															}
														}
														cellText = cellText != null ? cellText + inner.getText()
																: inner.getText();
													} else if ("B".equalsIgnoreCase(innerTag)) {
														cellText = cellText != null ? cellText + inner.getText()
																: inner.getText();
														paraStyle.boldSet = true;
														paraStyle.setBold(true);
														styleIndex = getStyleIndex(paraStyle);
													} else if ("font".equalsIgnoreCase(innerTag)) {
														cellText = cellText != null ? cellText + inner.getText()
																: inner.getText();
														styleIndex = applyFontElement(inner, paraStyle);
													}
												}
											}
										}
									}
								} else if (tagLength == 3) {
									if ("SUP".equals(tag)) {
										cellText = child.getText();
										TextStyle script = (TextStyle) getStyle(classKey, parentStyle).clone();
										script.scriptSet = true;
										script.script = 1;
										styleIndex = applyElementStyle((Element) child, script);
									} else if ("SUB".equals(tag)) {
										cellText = child.getText();
										TextStyle script = (TextStyle) getStyle(classKey, parentStyle).clone();
										script.scriptSet = true;
										script.script = 2;
										styleIndex = applyElementStyle((Element) child, script);
									} else if ("IMG".equals(tag)) {
										insertImage((Element) child);
									} else if ("DIV".equals(tag)) {
										Element div = (Element) child;
										String divClass = div.attributeValue("class");
										if (divClass != null) {
											classKey = divClass;
										}
										TextStyle divStyle = (TextStyle) getStyle(classKey, parentStyle).clone();
										String divAlign = div.attributeValue("align", true);
										if (divAlign != null) {
											setHorizontalAlign(divStyle, divAlign);
											styleIndex = getStyleIndex(divStyle);
										}
										cellText = child.getText();
										if (child.getNodeType() == 1) {
											if (cellText == null) {
												parseDivision(div, nested, skipEmpty);
											} else {
												List grandChildren = div.content(false);
												if (grandChildren != null) {
													for (int k = 0; k < grandChildren.size(); k++) {
														String grandTag = ((Node) grandChildren.get(k)).getName();
														if ("strong".equalsIgnoreCase(grandTag)) {
															divStyle.boldSet = true;
															divStyle.setBold(true);
															styleIndex = getStyleIndex(divStyle);
														} else if (!"SPAN".equalsIgnoreCase(grandTag)) {
															if ("A".equals(grandTag)) {
																Element anchor = (Element) grandChildren.get(k);
																FileLink link = createHyperlink(0, linkStore,
																		anchor.attributeValue("href", false),
																		anchor.attributeValue("title", false), null);
																if (link != null) {
																	linkIndex = linkStore.nextIndex(30);
																	linkStore.setObject(30, linkIndex, link);
																	styleIndex = applyLinkStyle(styleIndex);
																}
															} else if (((Node) grandChildren.get(k)).getNodeType() == 1) {
																parseDivision(div, nested, skipEmpty);
																cellText = null;
															}
														}
													}
												}
											}
										}
									}
								} else {
									if (tagLength == 4) {
										if ("FONT".equalsIgnoreCase(tag)) {
											if (child.getNodeType() == 1) {
												cellText = child.getText();
												String fontClass = ((Element) child).attributeValue("class", false);
												if (fontClass != null) {
													// This assumes a style is registered at styleIndex.
													// With a negative index the clone would fail.
													TextStyle fontStyle = (TextStyle) styleLibrary.getStyle(styleIndex).clone();
													applyClassStyle(fontStyle, "." + fontClass);
													styleIndex = getStyleIndex(fontStyle);
												}
											}
										} else if ("FORM".equalsIgnoreCase(tag)) {
											List formChildren = ((Element) child).content(false);
											if (formChildren != null && formChildren.size() > 0) {
												for (int k = 0; k < formChildren.size(); k++) {
													Node formChild = (Node) formChildren.get(k);
													if (formChild.getNodeType() == 1
															&& formChild.getName().equalsIgnoreCase("DIV")) {
														parseDivision((Element) formChild, nested, skipEmpty);
													}
												}
											}
										} else if ("RUBY".equals(tag)) {
											List rubyChildren = ((Element) child).content(false);
											int rubyCount = rubyChildren != null ? rubyChildren.size() : 0;
											if (rubyChildren != null && rubyCount > 0) {
												for (int k = 0; k < rubyCount; k++) {
													Node rubyChild = (Node) rubyChildren.get(k);
													if (rubyChild.getNodeType() == 3) {
														cellText = rubyChild.getStringValue();
														break;
													}
												}
											}
										} else if ("SPAN".equals(tag)) {
											Element spanElement = (Element) child;
											if (spanElement.elements() != null) {
												TextStyle base = styleLibrary.getStyle(styleIndex);
												TextStyle spanStyle = base != null ? (TextStyle) base.clone() : new TextStyle();
												parseRuns(spanElement.content(false), spanStyle);
												if (textParts.size() > 1) {
													value = buildRichText();
												} else if (textParts.size() == 1) {
													cellText = textParts.elementAt(0);
												}
												textParts.clear();
												textStyles.clear();
											}
										}
									}
									if (tagLength == 5) {
										if ("TABLE".equals(tag)) {
											TextStyle base;
											if (classKey != null && classKey.length() > 0) {
												base = getStyle(classKey, parentStyle);
											} else if (styleIndex > -1) {
												base = styleLibrary.getStyle(styleIndex);
											} else {
												base = null;
											}
											TextStyle tableStyle = base != null ? (TextStyle) base.clone() : new TextStyle();
											Element table = (Element) child;
											parseNestedTable(table, getStyleIndex(resolveTableStyle(table, tableStyle)), true,
													skipEmpty);
											// A nested table takes over the cell. Nothing is
											// written here and colCount does not move in this
											// method.
											return;
										}
										if ("LABEL".equals(tag) && child.getNodeType() == 1) {
											cellText = child.getText();
											String labelClass = ((Element) child).attributeValue("class", false);
											if (labelClass != null) {
												TextStyle labelStyle = (TextStyle) styleLibrary.getStyle(styleIndex).clone();
												applyClassStyle(labelStyle, "." + labelClass);
												styleIndex = getStyleIndex(labelStyle);
											}
										}
									}
									if (tagLength == 6 && "strong".equalsIgnoreCase(tag)) {
										cellText = child.getText();
										TextStyle base;
										if (classKey != null && classKey.length() > 0) {
											base = getStyle(classKey, parentStyle);
										} else if (styleIndex > -1) {
											base = styleLibrary.getStyle(styleIndex);
										} else {
											base = null;
										}
										TextStyle bold;
										if (base != null) {
											bold = (TextStyle) base.clone();
										} else {
											bold = new TextStyle();
										}
										bold.boldSet = true;
										bold.setBold(true);
										styleIndex = getStyleIndex(bold);
									}
									if (child.getNodeType() == 1 && BlockParser.isBlockTag(tag, false)) {
										BlockParser parser = blockParser;
										if (parser == null) {
											(blockParser = new BlockParser(null, styleSheet, context, -1)).setColors(colorPalette);
										} else {
											parser.reset(null, styleSheet, context, -1);
										}
										blockParser.setPosition(this.rowIndex, colCount);
										blockParser.setSheet(this.sheet, basePath);
										blockParser.parse((Element) child, 1, false);
									}
								}
							}
						}
						rawValue = cellText;
					} else {
						cellText = element.getText();
						rawValue = cellText;
						linkIndex = -1;
					}
					// Numbers above 9.9999999999E10 or text that looks textual are kept as the raw
					// string, so long IDs are not turned into imprecise doubles.
					if (!nested && isNumber && isNumeric(cellText)) {
						SheetView sheet = this.sheet;
						double number = sheet.parseNumber(cellText, sheet, 1);
						if (!isTextLike(cellText) && !(number > 9.9999999999E10)) {
							long whole = (long) number;
							rawValue = whole == number ? (double) Long.valueOf(whole).longValue()
									: Double.valueOf(number).doubleValue();
						}
						value = rawValue;
					} else if (value == null && rawValue != null && cellText.length() > 0) {
						SheetView sheet = this.sheet;
						Double numberValue = sheet.parseNumber(cellText, sheet, 1);
						TextStyle current = styleLibrary.getStyle(styleIndex);
						// A date is tried only when the current style has no number format and the
						// text is not numeric. A whole-day serial gets "yyyy-m-d;@", and a
						// fractional one also shows the time.
						if (!isTextLike(cellText) || cellText.trim().length() <= 1) {
							if (isNumber && numberValue instanceof Number && !numberValue.equals(Double.NaN)
									&& ((Number) numberValue).doubleValue() <= 9.9999999999E10) {
								value = numberValue;
							} else if (current == null || !current.formatSet) {
								// 尝试按日期解析文本
								try {
									double date = this.sheet.parseDate(cellText);
									if (!nested && !Double.isNaN(date)) {
										TextStyle dateStyle;
										if (current != null) {
											dateStyle = (TextStyle) current.clone();
										} else {
											dateStyle = new TextStyle();
										}
										dateStyle.formatSet = true;
										dateStyle.formatCategory = 4;
										dateStyle.formatCode = (long) date == date ? "yyyy-m-d;@" : "yyyy-m-d h:mm AM/PM;@";
										styleIndex = getStyleIndex(dateStyle);
										value = date;
									} else {
										// An empty string that is not a date is stored as null, so
										// no empty text cell is created.
										value = cellText.equals("") ? null : rawValue;
									}
								} catch (Exception ex) {
									value = rawValue;
								}
							} else {
								value = rawValue;
							}
						} else {
							value = rawValue;
						}
					}
				} else {
					// When the value came from "err" or "num", the children only add strike,
					// script or link, and the text is ignored.
					if (isNumber && children != null) {
						int size = children.size();
						linkIndex = -1;
						while (true) {
							size--;
							if (size < 0) {
								break cellValue;
							}
							Node child = (Node) children.get(size);
							String tag = child.getName();
							if (tag == null) {
								continue;
							}
							int tagLength = tag.length();
							if (tagLength == 1) {
								if ("S".equals(tag)) {
									TextStyle strike = (TextStyle) getStyle(classKey, parentStyle).clone();
									strike.strikeSet = true;
									strike.strike = 1;
									styleIndex = applyElementStyle((Element) child, strike);
								} else if ("A".equals(tag)) {
									Element anchor = (Element) child;
									FileLink link = createHyperlink(0, linkStore, anchor.attributeValue("href", false),
											anchor.attributeValue("title", false), null);
									if (link != null) {
										linkIndex = linkStore.nextIndex(30);
										linkStore.setObject(30, linkIndex, link);
									}
								}
							} else if (tagLength == 3) {
								TextStyle script;
								if ("SUP".equals(tag)) {
									script = (TextStyle) getStyle(classKey, parentStyle).clone();
									script.scriptSet = true;
									script.script = 1;
								} else {
									if (!"SUB".equals(tag)) {
										continue;
									}
									script = (TextStyle) getStyle(classKey, parentStyle).clone();
									script.scriptSet = true;
									script.script = 2;
								}
								styleIndex = applyElementStyle((Element) child, script);
							}
						}
					}
					// This resets linkIndex even when a link was found, so the extended-cell path
					// is never taken from this branch.
					linkIndex = -1;
				}
			}
			if (align != null) {
				TextStyle base = styleLibrary.getStyle(styleIndex);
				TextStyle style;
				if (base == null) {
					style = new TextStyle();
				} else {
					style = (TextStyle) base.clone();
				}
				setHorizontalAlign(style, align);
				styleIndex = styleLibrary.addStyle(style);
			}
			CellAttribute cell;
			if (cellFormula == null) {
				if (styleIndex < 0 && value == null) {
					cell = null;
				} else {
					// Case-insensitive "true"/"false" become booleans. Text that starts with "="
					// becomes a formula only when it parses to a Formula, and it is evaluated at
					// 0,0.
					if (value instanceof String) {
						String lower = value.toString().toLowerCase();
						if ("true".equals(lower)) {
							value = Boolean.TRUE;
						} else if ("false".equals(lower)) {
							value = Boolean.FALSE;
						} else if (lower != null && lower.startsWith("=")) {
							Object parsed = FormulaEvaluator.evaluateCellDefault(lower, this.sheet, 0, 0);
							if (parsed != null && parsed instanceof Formula) {
								hasFormula = true;
								value = parsed;
							}
						}
					}
					if (linkIndex < 0) {
						cell = CellCache.getCellWithAttr(value, styleIndex);
					} else {
						// A linked cell needs the extended cell class, loaded by reflection, to
						// carry the link index in attribute 32715.
						cell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.ss1.ExtendedCell",
								new Object[]{value, Integer.valueOf(styleIndex)});
						cell.setExtAttrValue(32715, linkIndex);
					}
				}
			} else {
				// Rich text is reduced to plain text before it is set as a formula's cached value.
				cellFormula.setValue(value instanceof ComposeElement ? ((ComposeElement) value).getText() : value);
				Object plainCell;
				Object extCell;
				if (styleIndex >= 0) {
					if (linkIndex >= 0) {
						extCell = ReflectionHelper.createInstanceWithArgs("emo.ss1.ExtendedCell",
								new Object[]{cellFormula, Integer.valueOf(styleIndex)});
						cell = (CellAttribute) extCell;
						cell.setExtAttrValue(32715, linkIndex);
					} else {
						plainCell = ReflectionHelper.createInstanceWithArgs("emo.ss1.FormattedCell",
								new Object[]{cellFormula, Integer.valueOf(styleIndex)});
						cell = (CellAttribute) plainCell;
					}
				} else if (linkIndex >= 0) {
					extCell = ReflectionHelper.createInstanceWithArgs("emo.ss1.ExtendedCell",
							new Object[]{cellFormula, Integer.valueOf(styleIndex)});
					cell = (CellAttribute) extCell;
					cell.setExtAttrValue(32715, linkIndex);
				} else {
					plainCell = ReflectionHelper.createInstanceWithArgs("emo.ss1.Cell", new Object[]{cellFormula});
					cell = (CellAttribute) plainCell;
				}
			}
			// A cancelled cell writes nothing but still uses up its columns and its cell counter
			// slot.
			if (cancelled) {
				cellCounter++;
				colCount += colspan;
				return;
			}
			int span;
			if (!nested) {
				// 用去掉边框的格式补齐被占用的单元格
				Hashtable<Integer, Integer> rowMarks = this.rowHeightMap;
				// Columns before the limit recorded for this row are taken by earlier row spans.
				// They are filled with this cell's style without borders, and the cell moves to
				// the limit.
				if (rowMarks != null && rowMarks.get(this.rowIndex) != null
						&& colCount < cellHeights.get(this.rowIndex).intValue()) {
					int fillEnd = cellHeights.get(this.rowIndex).intValue();
					TextStyle fill = (TextStyle) styleLibrary.getStyle(styleIndex).clone();
					fill.hasBottomBorder = false;
					fill.hasTopBorder = false;
					fill.hasRightBorder = false;
					fill.hasLeftBorder = false;
					fill.bottomBorder = -1;
					fill.topBorder = -1;
					fill.rightBorder = -1;
					fill.leftBorder = -1;
					for (int col = colCount; col < fillEnd; col++) {
						this.sheet.setCell(this.rowIndex, col, getFormattedCell(getStyleIndex(fill)));
					}
					colCount = fillEnd;
				}
				Hashtable<Integer, Integer> cellLimits = this.colSpanLimits;
				// A limit recorded for this cell index moves it to that column after filling the
				// gap. The limit is used only while rowIndex is below the row bound stored in
				// cellWidthMap, and otherwise it becomes the span.
				if (cellLimits != null && cellLimits.get(cellCounter) != null) {
					span = this.colSpanLimits.get(cellCounter).intValue();
					if (this.rowIndex < cellWidthMap.get(cellCounter).intValue()) {
						TextStyle fill = (TextStyle) styleLibrary.getStyle(styleIndex).clone();
						fill.hasBottomBorder = false;
						fill.hasTopBorder = false;
						fill.hasRightBorder = false;
						fill.hasLeftBorder = false;
						fill.bottomBorder = -1;
						fill.topBorder = -1;
						fill.rightBorder = -1;
						fill.leftBorder = -1;
						for (int col = colCount; col < span; col++) {
							this.sheet.setCell(this.rowIndex, col, getFormattedCell(getStyleIndex(fill)));
						}
						colCount = span;
						span = colspan;
					}
				} else {
					span = colspan;
				}
				cellCounter++;
			} else {
				span = colspan;
			}
			// With skipEmpty set, a cell with a null value is not written.
			if (cell != null && (!skipEmpty || cell.getCellValue() != null)) {
				this.sheet.setCell(this.rowIndex, colCount, cell);
			}
			if (span > 1) {
				cell = getFormattedCell(styleIndex);
				// Covered cells are filled from right to left. The right-border style is used
				// once, on the rightmost cell, then the inner style, then this style without left
				// and right borders.
				for (int col = colCount + span - 1; col > colCount; col--) {
					if (rightBorderStyle > -1) {
						this.sheet.setCell(this.rowIndex, col, getFormattedCell(rightBorderStyle));
						rightBorderStyle = -1;
					} else if (innerStyle > -1) {
						this.sheet.setCell(this.rowIndex, col, getFormattedCell(innerStyle));
					} else {
						fallback: {
							Exception error;
							if (styleIndex >= 0) {
								TextStyle fill;
								try {
									fill = (TextStyle) styleLibrary.getStyle(styleIndex).clone();
									fill.hasRightBorder = false;
									fill.hasLeftBorder = false;
								} catch (Exception ex) {
									break fallback;
								}
								try {
									fill.rightBorder = -1;
									fill.leftBorder = -1;
									this.sheet.setCell(this.rowIndex, col, getFormattedCell(getStyleIndex(fill)));
									continue;
								} catch (Exception ex) {
									error = ex;
								}
							} else {
								try {
									this.sheet.setCell(this.rowIndex, col, cell);
									continue;
								} catch (Exception ex) {
									error = ex;
								}
							}
						}
						this.sheet.setCell(this.rowIndex, col, cell);
					}
				}
			}
			if (rowspan > 1) {
				cell = getFormattedCell(styleIndex);
				// Cells covered vertically get this style without a value, from the bottom row up
				// to the row below.
				for (int row = this.rowIndex + rowspan - 1; row > this.rowIndex; row--) {
					this.sheet.setCell(row, colCount, cell);
				}
			}
			if ((span > 1 || rowspan > 1) && !ignoreSpan) {
				TextStyle mergeStyle;
				try {
					mergeStyle = (TextStyle) styleLibrary.getStyle(styleIndex).clone();
				} catch (Exception ex) {
					mergeStyle = new TextStyle();
				}
				mergeCells(rowspan, span, element, mergeStyle);
			}
			// With skipEmpty, an empty cell does not advance the column except at column 0, so the
			// next cell reuses the position.
			if (!skipEmpty || cell == null || cell.getCellValue() != null || colCount == 0) {
				colCount += span;
			}
			return;
		}
		if (align != null) {
			TextStyle base = styleLibrary.getStyle(styleIndex);
			TextStyle style;
			if (base == null) {
				style = new TextStyle();
			} else {
				style = (TextStyle) base.clone();
			}
			setHorizontalAlign(style, align);
			styleIndex = styleLibrary.addStyle(style);
		}
		// Numeric cells with two or three children, where the first two are a SPAN or font, are
		// written directly with the parsed value and skip the rich parsing.
		if (isNumber && children != null && (children.size() == 2 || children.size() == 3) && value != null) {
			for (int k = 1; k >= 0; k--) {
				String tag = ((Node) children.get(k)).getName();
				if (tag != null && ("SPAN".equals(tag) || "font".equalsIgnoreCase(tag))) {
					CellAttribute cell;
					if (styleIndex < 0 && value == null) {
						cell = null;
					} else if (cellFormula != null) {
						cell = (CellAttribute) (styleIndex >= 0
								? ReflectionHelper.createInstanceWithArgs("emo.ss1.FormattedCell",
										new Object[]{cellFormula, Integer.valueOf(styleIndex)})
								: ReflectionHelper.createInstanceWithArgs("emo.ss1.Cell", new Object[]{cellFormula}));
					} else {
						cell = CellCache.getCellWithAttr(value, styleIndex);
					}
					if (cell != null) {
						this.sheet.setCell(this.rowIndex, colCount, cell);
					}
					if ((colspan > 1 || rowspan > 1) && !ignoreSpan) {
						mergeCells(rowspan, colspan, element, styleByName.get(classKey));
					}
					colCount += colspan;
					return;
				}
			}
		}
		// parseComplexCell returns true when it has advanced colCount itself.
		if (!parseComplexCell(element, children, styleIndex, classKey, cellFormula, rowspan, colspan, ignoreSpan,
				rightBorderStyle, innerStyle, isNumber)) {
			colCount += colspan;
		}
		if (noWidth != 0) {
			// Columns whose width was not set get their range adjusted over the columns this cell
			// took. For example, colCount 5 with colspan 2 gives start 3, and the start is clamped
			// at 0.
			int end = colCount;
			int start;
			if (end - colspan > 0) {
				start = end - colspan;
			} else {
				start = 0;
			}
			SheetView sheet = this.sheet;
			int row = this.rowIndex;
			sheet.adjustRange(start, row, start, row);
		}
	}
}
