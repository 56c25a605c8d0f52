package emo.fc.field;

import emo.commonkit.format.NumberParser2;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.fc.common.TextUtil;
import emo.fc.convert.ShapeUtil;
import emo.fc.ooxml.ColorUtil;
import emo.fc.oox.notes.PropertyGroups;
import emo.sheet.Cell;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class FieldCodeConverter {
	
	private PropertyGroups tableStyle;
	
	private StyleAttrCache attrPool;
	private SheetView cellProps;
	private DoorsRecord record;
	
	private Vector<CellRange> currentRowCells;
	private IntArrayList currentRowMap;
	private TextStyle cellAttrs;
	private boolean cellPending;
	
	protected StyleParser fieldAccess;
	protected int columnCount2;
	
	protected long defaultFlags = 5764607523034234880L;
	
	private IntArrayList columnEnds = new IntArrayList();
	
	private int parseCell(Element elem, int currentRow, int currentCol, boolean flag) {
		int endRow = currentRow + 1;
		int status = currentCol + 1;
		boolean started = false;
		CellRange currentCellRange = null;
		
		try {
			List<Element> secondlyChildren = elem.elements();
			if (secondlyChildren != null) {
				for (int i = 0, sizeI = secondlyChildren.size(); i < sizeI; i++) {
					Element childrenElement = secondlyChildren.get(i);
					if (childrenElement == null)
						continue;
					String childrenElementName = childrenElement.getName();
					if (tableStyle != null && "cnfStyle".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						boolean operate = TextUtil.hasText(str_val);
						if (operate == true) {
							// the digits of the value select which table style part applies to the cell
							try {
								long val = Long.parseLong(str_val);
								if (!flag) {
									if (val / 1000000000L == 1L) {
										if (tableStyle.glowProps != null)
											cellAttrs = ColorUtil.applyProperties(cellAttrs, tableStyle.glowProps.lineAttrs);
									} else if (val / 100000000L == 1L) {
										if (tableStyle.reflectProps != null)
											cellAttrs = ColorUtil.applyProperties(cellAttrs, tableStyle.reflectProps.lineAttrs);
									} else if (val / 10000000L == 1L) {
										if (tableStyle.softEdgeProps != null)
											cellAttrs = ColorUtil.applyProperties(cellAttrs, tableStyle.softEdgeProps.lineAttrs);
									} else if (val / 1000000L == 1L) {
										if (tableStyle.textProps != null)
											cellAttrs = ColorUtil.applyProperties(cellAttrs, tableStyle.textProps.lineAttrs);
									}
								}
								if ((val = val % 10000L) > 0) {
									if (val == 1000L) {
										if (tableStyle.effectProps != null)
											cellAttrs = ColorUtil.applyProperties(cellAttrs, tableStyle.effectProps.lineAttrs);
										else
											continue;
									} else if (val == 100L) {
										if (tableStyle.sceneProps != null)
											cellAttrs = ColorUtil.applyProperties(cellAttrs, tableStyle.sceneProps.lineAttrs);
										else
											continue;
									} else if (val == 10L) {
										if (tableStyle.shape3dProps != null)
											cellAttrs = ColorUtil.applyProperties(cellAttrs, tableStyle.shape3dProps.lineAttrs);
										else
											continue;
									} else if (val == 1L) {
										if (tableStyle.hyperlinkProps != null)
											cellAttrs = ColorUtil.applyProperties(cellAttrs, tableStyle.hyperlinkProps.lineAttrs);
										else
											continue;
									} else
										continue;
								}
							} catch (Exception e) {
							}
						}
					} else if ("tcW".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("type");
						if (TextUtil.hasText(str_val)) {
							if ("dxa".equalsIgnoreCase(str_val)) {
								str_val = childrenElement.attributeValue("w");
								if (TextUtil.hasText(str_val)) {
									int val = NumberParser2.parseInt(str_val, 0);
									if (val > 31680)
										val = 31680;
									else if (val < 0)
										val = 0;
									cellProps.clearRange(currentRow, currentCol, 16265, val * 50);
								}
							} else if ("pct".equalsIgnoreCase(str_val)) {
								if (record.getValue(203, 12) == null) {
									record.setValue(203, 12, Integer.valueOf(1));
								}
								cellProps.clearRange(currentRow, currentCol, 16266, 1);
							
								str_val = childrenElement.attributeValue("w");
								if (TextUtil.hasText(str_val)) {
									int val = NumberParser2.parseInt(str_val, 0);
									if (val > 30000)
										val = 30000;
									else if (val < 0)
										val = 0;
									cellProps.clearRange(currentRow, currentCol, 16265, val * 20);
								}
							}
						}
						continue;
					} else if ("vAlign".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						if (TextUtil.hasText(str_val)) {
							if ("top".equalsIgnoreCase(str_val)) {
								cellAttrs.hasTextDirection = true;
								cellAttrs.textDirection = 0;
							} else if ("center".equalsIgnoreCase(str_val)) {
								cellAttrs.hasTextDirection = true;
								cellAttrs.textDirection = 1;
							} else if ("bottom".equalsIgnoreCase(str_val)) {
								cellAttrs.hasTextDirection = true;
								cellAttrs.textDirection = 2;
							}
							continue;
						}
					} else if ("gridSpan".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						if (TextUtil.hasText(str_val)) {
							int val = NumberParser2.parseInt(str_val, 1);
							if (val > 1) {
								if (currentCellRange == null) {
									currentCellRange = new CellRange();
									currentCellRange.setStartRow(currentRow);
									currentCellRange.setEndRow(endRow - 1);
								}
								currentCellRange.setStartColumn(currentCol);
								status = currentCol + val;
								currentCellRange.setEndColumn(status - 1);
								columnEnds.pushLast(status);
							}
							continue;
						}
					} else if ("vMerge".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						boolean operate = true;
						if (TextUtil.hasText(str_val) && "restart".equalsIgnoreCase(str_val))
							operate = true;
						else
							operate = false;
						
						int index = currentRowMap.size() - 1;
						if (operate) {
							if (currentCellRange == null) {
								currentCellRange = new CellRange();
								currentCellRange.setStartColumn(currentCol);
								currentCellRange.setEndColumn(status - 1);
							}
							currentCellRange.setStartRow(currentRow);
							currentCellRange.setEndRow(endRow - 1);
							started = true;
							continue;
						}
						// continue a vertical merge that ends in the row above at the same start column
						for (; index >= 0; ) {
							currentCellRange = (CellRange) currentRowCells.get(currentRowMap.at(index));
							if (currentCellRange.getEndRow() != currentRow - 1 || currentCol != currentCellRange.getStartColumn()) {
								--index;
							} else {
								status = currentCellRange.getEndColumn() + 1;
								cellPending = true;
								currentCellRange.setEndRow(currentRow);
								break;
							}
						}
						
						if (cellPending)
							continue;
						
						for (int j = 0, sizeJ = currentRowMap.size(); j < sizeJ; j++) {
							currentCellRange = (CellRange) currentRowCells.get(currentRowMap.at(j));
							
							if (currentCellRange.getEndRow() == currentRow - 1) {
								if ((currentCol > currentCellRange.getStartColumn() && currentCol <= currentCellRange.getEndColumn()) || 
										(status > currentCellRange.getStartColumn() && status <= currentCellRange.getEndColumn())) {
									currentCol = currentCellRange.getStartColumn();
									status = currentCellRange.getEndColumn() + 1;
									cellPending = true;
									currentCellRange.setEndRow(currentRow);
									break;
								}
							}
						}
						continue;
					} else if ("hMerge".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						boolean operate = true;
						if (TextUtil.hasText(str_val) && "restart".equalsIgnoreCase(str_val))
							operate = true;
						else
							operate = false;
						
						int index = currentRowMap.size() - 1;
						if (operate) {
							if (currentCellRange == null) {
								currentCellRange = new CellRange();
								currentCellRange.setStartRow(currentRow);
								currentCellRange.setEndRow(endRow - 1);
							}
							currentCellRange.setStartColumn(currentCol);
							currentCellRange.setEndColumn(status - 1);
							started = true;
							continue;
						}
						// continue a horizontal merge that ends just left of this cell in the same row
						for (; index >= 0; ) {
							currentCellRange = (CellRange) currentRowCells.get(currentRowMap.at(index));
							if (currentCellRange.getEndColumn() != currentCol - 1 || currentRow != currentCellRange.getStartRow()) {
								--index;
							} else {
								cellPending = true;
								currentCellRange.setEndColumn(status - 1);
								break;
							}
						}
						continue;
					} else if ("tcBorders".equalsIgnoreCase(childrenElementName)) {
						parseBorders(childrenElement, true);
						continue;
					} else if ("shd".equalsIgnoreCase(childrenElementName)) {
						cellAttrs.tabs = fieldAccess.buildCellShading(childrenElement);
						if (cellAttrs.tabs > -1)
							cellAttrs.hasTabs = true;
						continue;
					} else if ("tcMar".equalsIgnoreCase(childrenElementName)) {
						boolean margin = parseBorderSides(childrenElement);
						cellProps.clearRange(currentRow, currentCol, 16267, margin ? 1 : 0);
						continue;
					} else if ("nowrap".equalsIgnoreCase(childrenElementName)) {
						cellAttrs.keepTogether = false;
						cellAttrs.hasKeepTogether = false;
						continue;
					} else if ("tcFitText".equalsIgnoreCase(childrenElementName)) {
						cellAttrs.hidden = true;
						cellAttrs.hasHideFlag = true;
						continue;
					} else if ("textDirection".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						if (TextUtil.hasText(str_val)) {
							if ("btLr".equalsIgnoreCase(str_val)) {
								cellAttrs.hasCharset = true;
								cellAttrs.charset = 2;
							} else if ("tbRlV".equalsIgnoreCase(str_val)) {
								cellAttrs.hasCharset = true;
								cellAttrs.charset = 1;
							} else if ("tbRl".equalsIgnoreCase(str_val)) {
								cellAttrs.hasCharset = true;
								cellAttrs.charset = 3;
							} else if ("lrTbV".equalsIgnoreCase(str_val)) {
								cellAttrs.hasCharset = true;
								cellAttrs.charset = 4;
							}
						}
						continue;
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		} finally {
			if (currentCellRange != null) {
				cellAttrs.hasIndent = true;
				cellAttrs.indent = true;
				if (!cellPending) {
					if (started)
						currentRowMap.append(currentRowCells.size());
					currentRowCells.add(currentCellRange);
				}
			}
			
			int k = attrPool.indexOf(cellAttrs);
			for (int i = currentCol; i < status; i++) {
				Cell attr = (Cell) cellProps.getCellAt(currentRow, i);
				if (attr == null)
					attr = new Cell();
				cellProps.setCellStyleWithFlags(currentRow, i, attr.setAttrIndex(k), 1024);
			}
			
			columnEnds.pushLast(status);
		}
		
		return currentCol; // startColumn
	}

}
