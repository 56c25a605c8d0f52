package emo.fc.field;

import emo.style.IntArrayList;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.Host;
import emo.fc.common.StyleParser;
import emo.fc.convert.ShapeUtil;
import emo.fc.ooxml.ColorUtil;
import emo.fc.oox.notes.PropertyGroups;
import emo.drawing.shape.ShapeObject;
import emo.sheet.Cell;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.style.TextStyle;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * OpenXML类型Word文档转换过程中Table相关信息解析类
 */
public class DocxTableReader {
	private StyleAttrCache styleCache;
	// 正在创建表格的页面对象
	private SheetView sheetView;
	private Host host;
	private Vector<CellRange> cellRanges;
	// cellRanges中尚可继续合并的区域下标
	private IntArrayList spanRefs;
	// 当前单元格样式
	private TextStyle textStyle;
	private boolean merged;
	protected AttributeTable attributes;
	protected DrawingState formatter;
	private PropertyGroups propertyGroups;
	/** 已读取单元格的结束列位置 */
	private IntArrayList endColumns = new IntArrayList();

	public Vector<ShapeObject> shapes = new Vector<>();

	/**
	 * 解析单元格信息
	 * 
	 * @param element
	 *            单元格<cell>
	 * @param r
	 *            当前行号
	 * @param c
	 *            当前列号
	 */
	private int readCell(Element element, int r, int c, boolean b) {

		CellRange cr = null;
		int er = r + 1, ec = c + 1;

		boolean more = false;

		try {
			List list = element.elements();
			if (list != null) {
				int size = list.size();
				for (int index = 0; index < size; index++) {
					Element elem = (Element) list.get(index);
					if (elem == null) {
						continue;
					}
					String name = elem.getName();
					if (propertyGroups != null && "cnfStyle".equalsIgnoreCase(name)) {
						String val = elem.attributeValue("val");
						if (StyleParser.hasText(val)) {
							// 按cnfStyle各位套用条件格式
							try {
								long cnfValue = Long.parseLong(val);
								if (!b) {
									if (cnfValue / 1000000000 == 1) {
										if (propertyGroups.firstColumn != null) {
											textStyle = ColorUtil.mergeStyle(textStyle, propertyGroups.firstColumn.style);
										}
									} else if (cnfValue / 100000000 == 1) {
										if (propertyGroups.lastColumn != null) {
											textStyle = ColorUtil.mergeStyle(textStyle, propertyGroups.lastColumn.style);
										}
									} else if (cnfValue / 10000000 == 1) {
										if (propertyGroups.oddVBand != null) {
											textStyle = ColorUtil.mergeStyle(textStyle, propertyGroups.oddVBand.style);
										}
									} else if (cnfValue / 1000000 == 1) {
										if (propertyGroups.evenVBand != null) {
											textStyle = ColorUtil.mergeStyle(textStyle, propertyGroups.evenVBand.style);
										}
									}
								}
								cnfValue = cnfValue % 10000;
								if (cnfValue > 0) {
									if (cnfValue == 1000) {
										if (propertyGroups.firstRowFirstColumn != null) {
											textStyle = ColorUtil.mergeStyle(textStyle,
													propertyGroups.firstRowFirstColumn.style);
										} else {
											continue;
										}
									} else if (cnfValue == 100) {
										if (propertyGroups.firstRowLastColumn != null) {
											textStyle = ColorUtil.mergeStyle(textStyle,
													propertyGroups.firstRowLastColumn.style);
										} else {
											continue;
										}
									} else if (cnfValue == 10) {
										if (propertyGroups.lastRowFirstColumn != null) {
											textStyle = ColorUtil.mergeStyle(textStyle,
													propertyGroups.lastRowFirstColumn.style);
										} else {
											continue;
										}
									} else if (cnfValue == 1) {
										if (propertyGroups.lastRowLastColumn != null) {
											textStyle = ColorUtil.mergeStyle(textStyle,
													propertyGroups.lastRowLastColumn.style);
										} else {
											continue;
										}
									} else {
										continue;
									}
								}
							} catch (Exception e) {
								// 非法数值忽略
							}
						}
					} else if ("tcW".equalsIgnoreCase(name)) {
						String type = elem.attributeValue("type");
						if (StyleParser.hasText(type)) {
							if ("dxa".equalsIgnoreCase(type)) {
								String w = elem.attributeValue("w");
								if (StyleParser.hasText(w)) {
									int val = NumberParser2.parseInt(w, 0);
									if (val > 31680) {
										val = 31680;
									} else if (val < 0) {
										val = 0;
									}
									sheetView.setCellAttribute(r, c, 16265, val * 50);
								}
							} else if ("pct".equalsIgnoreCase(type)) {
								if (host.getProperty(203, 12) == null)
									host.setProperty(203, 12, Integer.valueOf(1));
								sheetView.setCellAttribute(r, c, 16266, 1);
								String w = elem.attributeValue("w");
								if (StyleParser.hasText(w)) {
									int val = NumberParser2.parseInt(w, 0);
									if (val > 30000) {
										val = 30000;
									} else if (val < 0) {
										val = 0;
									}
									sheetView.setCellAttribute(r, c, 16265, val * 20);
								}
							}
						}
					} else if ("vAlign".equalsIgnoreCase(name)) {
						String algn = elem.attributeValue("val");
						if (StyleParser.hasText(algn)) {

							if ("top".equalsIgnoreCase(algn)) {
								textStyle.verticalAlignSet = true;
								textStyle.verticalAlign = 0;
							} else if ("center".equalsIgnoreCase(algn)) {
								textStyle.verticalAlignSet = true;
								textStyle.verticalAlign = 1;
							} else if ("bottom".equalsIgnoreCase(algn)) {
								textStyle.verticalAlignSet = true;
								textStyle.verticalAlign = 2;
							}
						}
					} else if ("gridSpan".equalsIgnoreCase(name)) {
						String span = elem.attributeValue("val");
						if (StyleParser.hasText(span)) {
							int i = NumberParser2.parseInt(span, 1);// 不许出小于1
							if (i > 1) {
								if (cr == null) {
									cr = new CellRange();
									cr.setStartRow(r);
									cr.setEndRow(er - 1);
								}
								cr.setStartColumn(c);
								ec = i + c;
								cr.setEndColumn(ec - 1);
								// 合并单元格列位置集合
								endColumns.append(ec);
							}
						}
					} else if ("vMerge".equalsIgnoreCase(name)) {
						String merge = elem.attributeValue("val");
						if (StyleParser.hasText(merge) && "restart".equalsIgnoreCase(merge)) {
							if (cr == null) {
								cr = new CellRange();
								cr.setStartColumn(c);
								cr.setEndColumn(ec - 1);
							}
							cr.setStartRow(r);
							cr.setEndRow(er - 1);

							more = true;
						} else {
							// 先找上一行中起始列相同的区域
							for (int i = spanRefs.size() - 1; i >= 0; i--) {
								cr = cellRanges.get(spanRefs.get(i));
								if (cr.getEndRow() == r - 1 && c == cr.getStartColumn()) {
									ec = cr.getEndColumn() + 1;
									merged = true;
									cr.setEndRow(r);
									break;
								}
							}
							if (!merged) {
								// 再找上一行中列范围有交叠的区域
								int count = spanRefs.size();
								for (int i = 0; i < count; i++) {
									cr = cellRanges.get(spanRefs.get(i));
									if (cr.getEndRow() == r - 1
											&& (c > cr.getStartColumn() && c <= cr.getEndColumn()
													|| ec > cr.getStartColumn() && ec <= cr.getEndColumn())) {
										c = cr.getStartColumn();
										ec = cr.getEndColumn() + 1;
										merged = true;
										cr.setEndRow(r);
										break;
									}
								}
							}
						}
					} else if ("hMerge".equalsIgnoreCase(name)) {
						String merge = elem.attributeValue("val");
						if (StyleParser.hasText(merge) && "restart".equalsIgnoreCase(merge)) {
							if (cr == null) {
								cr = new CellRange();
								cr.setStartRow(r);
								cr.setEndRow(er - 1);
							}
							cr.setStartColumn(c);
							cr.setEndColumn(ec - 1);

							more = true;
						} else {
							for (int i = spanRefs.size() - 1; i >= 0; i--) {
								cr = cellRanges.get(spanRefs.get(i));
								if (cr.getEndColumn() == c - 1 && r == cr.getStartRow()) {
									merged = true;
									cr.setEndColumn(ec - 1);
									break;
								}
							}
						}
					} else if ("tcBorders".equalsIgnoreCase(name)) {
						importBorders(elem, true);
					} else if ("shd".equalsIgnoreCase(name)) {
						textStyle.shading = formatter.parseShading(elem);
						if (textStyle.shading > -1) {
							textStyle.shadingSet = true; // 背景色填充。
						}
					} else if ("tcMar".equalsIgnoreCase(name)) {
						boolean val = parseBorderFlags(elem);
						sheetView.setCellAttribute(r, c, 16267, val ? 1 : 0);
					} else if ("nowrap".equalsIgnoreCase(name)) {
						// 自动换行 无
						textStyle.wrapText = false;
						textStyle.wrapTextSet = false;
					} else if ("tcFitText".equalsIgnoreCase(name)) {
						textStyle.shrinkToFit = true;
						textStyle.shrinkToFitSet = true; // 根据单元格调整字体
					} else if ("textFlow".equalsIgnoreCase(name)) {
						// 文字方向
						String value = elem.attributeValue("val");
						if (StyleParser.hasText(value)) {
							if ("bt-lr".equalsIgnoreCase(value)) {
								textStyle.textDirectionSet = true;
								textStyle.textDirection = 2;
							} else if ("tb-rl-v".equalsIgnoreCase(value)) {
								textStyle.textDirectionSet = true;
								textStyle.textDirection = 1;
							} else if ("tb-rl".equalsIgnoreCase(value)) {
								textStyle.textDirectionSet = true;
								textStyle.textDirection = 3;
							} else if ("lr-tb-v".equalsIgnoreCase(value)) {
								textStyle.textDirectionSet = true;
								textStyle.textDirection = 4;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		} finally {
			if (cr != null) {
				textStyle.mergeCellsSet = true;
				textStyle.mergeCells = true;
				if (!merged) {
					// 新建的合并区域记下其下标，供后续单元格继续合并
					if (more) {
						spanRefs.add(cellRanges.size());
					}
					cellRanges.add(cr);
				}
			}
			int n = styleCache.addStyle(textStyle);
			for (int col = c; col < ec; col++) {
				Cell cell = (Cell) sheetView.getCell(r, col);
				if (cell == null) {
					cell = new Cell();
				}
				sheetView.setCell(r, col, cell.setAttrIndex(n), 1024);
			}
			endColumns.append(ec);
		}
		return c;
	}
}
