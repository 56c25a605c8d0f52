package emo.fc.html;

import com.java.IntHashtable;
import com.javax.swing.text.AttributeSet;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.text.model.AttributeSet2;
import emo.book.text.model.Document2;
import emo.commonkit.CellCache;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.link.FileLink;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.simpletext.model.ComposeElement;
import emo.style.TextStyle;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {
	private WStyleSheet styleSheet;
	private DocumentLoader context;
	private Document2 styleContext;
	private TableCursor libSet;
	private SheetView sheet;
	private DoorsRecord cellSheet;
	private int worksheetCount;
	private int colCount;
	private int rowIndex;
	private int imageRow; // 存储TR的当前值
	private boolean hasImage;
	private boolean pendingFlag;
	private String basePath;
	private boolean cancelled;
	private Vector<String> textParts;
	private Vector<AttributeSet2> textStyles;
	private Vector<String> worksheetSources = new Vector<>();

	private IntHashtable idMap;

	private ShapeReader shapeReader;

	private boolean parseCellContent(Element cell, List content, int styleIndex, String fontTag,
			ValueWrapper valueWrapper, int rowSpan, int colSpan, boolean reverseSpan, int firstRightLeft,
			int secondRightLeft, boolean preferNumber) {
		int contentSize = content.size();
		int runningStyleIndex = styleIndex;
		int extendedAttrsIndex = -1;
		Object normalCellData = null;
		List imageChildren = null;
		TextStyle cs = null;
		boolean shapeSeen = false;
		for (int j = 0; j < contentSize; j++) {
			Node article = (Node) content.get(j);
			if (article.getNodeType() == 3) {
				String text = article.getText();
				// A lone text node is parsed as a typed value at the current row and column; if
				// parsing throws, the raw text becomes the value.
				if (contentSize == 1) {
					try {
						normalCellData = sheet.parseValue(text, imageRow, colCount);
					} catch (Exception e) {
						normalCellData = text;
					}
					// A parsed value that is not a ValueWrapper is also queued as a rich-text run,
					// so the length checks after the loop see it.
					if (!(normalCellData instanceof ValueWrapper)) {
						textParts.addElement(text);
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						textStyles.addElement(toCharAttributes(cs, styleContext));
					}
				} else {
					// Among several nodes, a trailing text node holding only whitespace is
					// dropped; every earlier text node is kept even if blank.
					if (j != contentSize - 1 || text != null && text.trim().length() > 0) {
						if (normalCellData instanceof String) {
							normalCellData = normalCellData.toString() + text;
						} else {
							normalCellData = text;
						}
						textParts.addElement(text);
						if (cs == null) {
							// With no font tag, the style already at styleIndex is reused for the
							// runs before any font lookup by tag.
							if (fontTag == null || fontTag.length() == 0) {
								cs = libSet.cellAt(styleIndex);
							}
							if (cs == null) {
								cs = getStyle(fontTag);
							}
						}
						textStyles.addElement(toCharAttributes(cs, styleContext));
					}
				}
			} else {
				String tagName = article.getName();
				if (tagName == null || article.getNodeType() != 1) {
					continue;
				}
				int _policy = tagName.length();
				if (_policy == 1 && "A".equals(tagName)) {
					Element link = (Element) article;
					FileLink fileLink = createHyperlink(0, this.cellSheet, link.attributeValue("href", false),
							link.attributeValue("title", false), null);
					if (fileLink != null) {
						extendedAttrsIndex = this.cellSheet.nextIndex(30);

						this.cellSheet.put(30, extendedAttrsIndex, fileLink);
						// A hyperlink gives the cell its own extended-attribute index and a cloned
						// format, so that the link does not alter a format other cells share.
						styleIndex = cloneCellFormat(styleIndex);
					}
					if (article.getNodeType() != 1) {
						continue;
					}
					List ac = link.content(false);
					if (ac == null) {
						continue;
					}
					int ac_size = ac.size();
					for (int i = 0; i < ac_size; i++) {
						Node art = (Node) ac.get(i);
						String tagName0 = art.getName();
						if (art.getNodeType() == 3) {

							textParts.addElement(art.getText());
							if (cs == null) {
								cs = getStyle(fontTag);
							}
							textStyles.addElement(toCharAttributes(cs, styleContext));
						}
						if (tagName0 == null) {
							continue;
						}
						int policy = tagName0.length();
						// Only four-letter names reach this branch; the text-node test inside it
						// repeats one made above for the same node.
						if (policy == 4) {
							if (art.getNodeType() == 3) {
								textParts.addElement(art.getText());
								if (cs == null) {
									cs = getStyle(fontTag);
								}
								textStyles.addElement(toCharAttributes(cs, styleContext));
							} else if ("SPAN".equals(tagName0)) {
								List contents = ((Element) art).content(false);
								if (contents.size() > 0) {
									if (cs == null) {
										cs = getStyle(fontTag);
									}
									appendNodes(contents, cs);
								} else {
									textParts.addElement(art.getText());
									textStyles.addElement(toCharAttributes(cs, styleContext));
								}
							} else if ("FONT".equals(tagName0)) {
								if (cs == null) {
									cs = getStyle(fontTag);
								}
								parseCell((Element) art, cs);
							} else if ("RUBY".equals(tagName0)) {
								if (cs == null) {
									cs = getStyle(fontTag);
								}
								parseRichText((Element) art, cs);
							}
						}
						// Shape tags nested inside a link are read as images at the current row
						// and column, like shapes at the top level.
						if (ShapeReader.isShapeTag(tagName0, true)) {
							this.hasImage = true;
							shapeReader.setContext(basePath, styleSheet, context, -1);
							shapeReader.setSiblings(content);
							shapeReader.setPosition(imageRow, colCount);
							if (art.getNodeType() == 1) {
								Element child = (Element) art;
								shapeReader.readShape(child, 1, false);
								imageChildren = child.content(false);
								if (cs == null) {
									cs = getStyle(fontTag);
								}
								appendNodes(imageChildren, cs);
							}
							shapeSeen = true;
						}
					}
				} else if (_policy == 1 && "S".equals(tagName)) {
					if (cs == null) {
						cs = getStyle(fontTag);
					}
					runningStyleIndex = parseCellAttributesIndex((Element) article, cs);
					// -2 from the attribute parser means no new style was produced, so the
					// incoming styleIndex stays in force.
					if (runningStyleIndex == -2)
						runningStyleIndex = styleIndex;
				} else if (_policy == 1 && "B".equals(tagName)) {
					List boldChildren = ((Element) article).content(false);
					// Bold with several children is applied to the shared style, so later runs in
					// this cell also become bold.
					if (boldChildren.size() > 1) {
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						cs.setBold(true);
						cs.isBold = true;
						appendNodes(boldChildren, cs);
					} else {
						String bt = article.getText();
						if (normalCellData instanceof String) {
							normalCellData = normalCellData.toString() + bt;
						} else {
							normalCellData = bt;
						}
						textParts.addElement(bt);
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						// A single bold text is styled through a clone, and restoreCell then
						// produces the style that later runs use.
						TextStyle cloned = saveCell(cs);
						cloned.setBold(true);
						cloned.isBold = true;
						textStyles.addElement(toCharAttributes(cloned, styleContext));
						cs = restoreCell(cloned);
					}
				} else if (_policy == 4 && "RUBY".equals(tagName)) {
					if (cs == null) {
						cs = getStyle(fontTag);
					}
					parseRichText((Element) article, cs);
				} else if (_policy == 4 && "FONT".equals(tagName)) {
					if (cs == null) {
						if (fontTag == null || fontTag.length() == 0) {
							cs = libSet.cellAt(runningStyleIndex);
						} else {
							cs = getStyle(fontTag);
						}
					}
					runningStyleIndex = parseCell((Element) article, cs);
					if (runningStyleIndex == -2)
						runningStyleIndex = styleIndex;
				} else if (_policy == 4 && "SPAN".equals(tagName)) {
					if (cs == null)
						cs = getStyle(fontTag);
					appendNodes(((Element) article).content(false), cs);

				} else if (_policy == 3 && "SUP".equals(tagName)) { // 上标
					if (cs == null) {
						cs = getStyle(fontTag);
					}
					String spText = article.getText();
					// Decoration 1 marks superscript and 2 marks subscript; it is set on the
					// shared style, so it carries over to later runs.
					cs.hasDecoration = true;
					cs.decoration = 1;
					textParts.addElement(spText);
					textStyles.addElement(toCharAttributes(cs, styleContext));
					runningStyleIndex = getStyleIndex(cs);
				} else if (_policy == 3 && "SUB".equals(tagName)) { // 下标
					if (cs == null) {
						cs = getStyle(fontTag);
					}
					String spText = article.getText();
					cs.hasDecoration = true;
					cs.decoration = 2;
					textParts.addElement(spText);
					textStyles.addElement(toCharAttributes(cs, styleContext));
					runningStyleIndex = getStyleIndex(cs);
				} else {
					// A BR that is the last node adds no line break, so cell text gets no trailing
					// newline.
					if (_policy == 2 && "BR".equals(tagName)) {// <BR>
						// 末尾的<BR>不追加换行
						if (j >= contentSize - 1)
							continue;
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						textParts.addElement(String.valueOf('\n'));
					} else if (_policy == 10 && "![IF !VML]".equalsIgnoreCase(tagName)) {
						// The non-VML fallback is read only after a shape was seen in this cell;
						// otherwise it is skipped.
						if (shapeSeen)
							shapeReader.readFallback((Element) article);
						continue;
					} else if (ShapeReader.isShapeTag(tagName, true)) {
						this.hasImage = true;
						shapeReader.setContext(basePath, styleSheet, context, -1);
						shapeReader.setSiblings(content);
						shapeReader.setPosition(imageRow, colCount);
						if (article.getNodeType() == 1) {
							Element child = (Element) article;
							shapeReader.readShape(child, 1, false);
							imageChildren = child.content(false);
							if (cs == null) {
								cs = getStyle(fontTag);
							}
							appendNodes(imageChildren, cs);
						}
						shapeSeen = true;
						continue;
					} else if ("TABLE".equals(tagName)) {
						// A nested table is imported on its own, and colCount is reset to 0
						// afterwards.
						importTable((Element) article);
						colCount = 0;
						continue;
					} else if ("P".equals(tagName)) {
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						readRichText((Element) article, cs);
						// A P that is the last node gets no trailing line break, like BR.
						if (j == contentSize - 1) {
							continue;
						}
						textParts.addElement(replaceNbsp("\n"));
					} else {
						if (cs == null) {
							cs = getStyle(fontTag);
						}
						parseChildren((Element) article, cs);
						continue;
					}
					textStyles.addElement(toCharAttributes(cs, styleContext));
				}
			}
		}
		// 为true时以富文本的纯文本作为单元格的值
		boolean s_fag = false;
		// Several runs form a ComposeElement. If its trimmed text parses as a number with no
		// leading zero and preferNumber is set, the number replaces the rich text. Example: "12"
		// with "3" gives 123, but "0" with "7" stays text.
		if (textParts.size() > 1) {
			normalCellData = buildComposeElement();
			s_fag = true;
			try {
				ComposeElement dElement = (ComposeElement) normalCellData;
				String sdata = dElement.getText().trim();
				Object ovalue = sheet.parseValue(sdata, 0, 0);

				if (!isZeroLeadingNumber(sdata) && preferNumber && (ovalue instanceof Number)) {
					normalCellData = ovalue;
					s_fag = false;
				}
			} catch (Exception e) {
			} finally {
				textParts.clear();
				textStyles.clear();
			}
		} else if (textParts.size() == 1 && (textStyles.size() == 1 || textStyles.size() == 0)) {
			normalCellData = textParts.elementAt(0);
			try {
				String stext = normalCellData.toString();
				Object ovalue = sheet.parseValue(stext, 0, 0);
				if (!isZeroLeadingNumber(stext) && ovalue instanceof Number) {
					normalCellData = ovalue;
				}
			} catch (Exception e) {
			} finally {
				textParts.clear();
				textStyles.clear();
			}
			styleIndex = runningStyleIndex;
		}
		CellAttribute newCell;
		if (valueWrapper == null) {
			// No cell is created when there is neither a value nor a style.
			if (normalCellData != null || styleIndex >= 0) {
				if (extendedAttrsIndex < 0)
					newCell = CellCache.getCellWithAttr(normalCellData, styleIndex);
				else {
					newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.ss1.ExtendedCell",
							new Object[] { normalCellData, Integer.valueOf(styleIndex) });
					// 32715 is the extended-attribute key that links the cell to the hyperlink
					// entry stored under type 30.
					newCell.setExtAttrValue(32715, extendedAttrsIndex);
				}
			} else {
				newCell = null;
			}
		} else {
			// When the value is rich text, the wrapper holds only its plain text.
			valueWrapper.setValue(s_fag ? ((ComposeElement) normalCellData).getText() : normalCellData);
			if (styleIndex >= 0) {
				if (extendedAttrsIndex >= 0) {
					newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.ss1.ExtendedCell",
							new Object[] { valueWrapper, Integer.valueOf(styleIndex) });
					newCell.setExtAttrValue(32715, extendedAttrsIndex);
				} else
					newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.ss1.FormattedCell",
							new Object[] { valueWrapper, Integer.valueOf(styleIndex) });
			} else {
				if (extendedAttrsIndex >= 0) {
					newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.ss1.ExtendedCell",
							new Object[] { valueWrapper, Integer.valueOf(-1) });
					newCell.setExtAttrValue(32715, extendedAttrsIndex);
				} else
					newCell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.ss1.Cell",
							new Object[] { valueWrapper });
			}
		}
		// A cancelled import stops before any cell, span or merge data is written.
		if (this.cancelled)
			return false;
		if (newCell != null)
			this.sheet.setCell(imageRow, colCount, newCell);

		// do for master cell
		if (colSpan > 1) {
			CellAttribute formattedCell = getFormattedCell(styleIndex);
			// Cells to the right of the master are filled from right to left, so firstRightLeft
			// goes to the right-most cell only, once. secondRightLeft is then used for every
			// remaining cell.
			for (int i = colCount + colSpan - 1; i > colCount; i--) {
				if (firstRightLeft >= 0) {
					this.sheet.setCell(imageRow, i, getFormattedCell(firstRightLeft));
					firstRightLeft = -1;
				} else if (secondRightLeft >= 0) {
					this.sheet.setCell(imageRow, i, getFormattedCell(secondRightLeft));
				} else {
					try {
						// 合并单元格内不带左右边框
						TextStyle cloned = (TextStyle) libSet.cellAt(styleIndex).clone();
						cloned.hasRightBorder = cloned.hasLeftBorder = false;
						cloned.rightBorder = cloned.leftBorder = -1;
						this.sheet.setCell(imageRow, i, getFormattedCell(getStyleIndex(cloned)));
					} catch (Exception e) {
						this.sheet.setCell(imageRow, i, formattedCell);

					}

				}
			}
		}

		// do for slave cell
		boolean isContainsNestedTables = false;
		if (rowSpan > 1) {
			CellAttribute formattedCell0 = getFormattedCell(styleIndex);
			// The cells below the master in the same column get the master's format.
			for (int j = imageRow + rowSpan - 1; j > imageRow; j--)
				this.sheet.setCell(j, colCount, formattedCell0);
		}

		// do for <TABLE>
		isContainsNestedTables = !parseTableList(imageChildren);
		// Borders around the merged area are applied only for a real span with no nested table and
		// when reverseSpan is false.
		if (!isContainsNestedTables && (colSpan > 1 || rowSpan > 1) && !reverseSpan) {
			applyCellBorders(rowSpan, colSpan, cell, libSet.cellAt(styleIndex));
		}
		if (colSpan > 1 || rowSpan > 1) {
			for (int i = imageRow, iend = rowSpan + i; i < iend; i++) {
				// Keys are row * 100000 + column, which stays unique only while the column is
				// below 100000. Example: row 2, column 3 gives key 200003.
				int im = 100000 * i;
				for (int j = colCount, jend = j + colSpan; j < jend; j++) {
					this.idMap.put(im + j, 1); // other cell in none top-left corner of merged cells.
				}
			}
		}
		return isContainsNestedTables;
	}

	private boolean containsString(String[] strings, String key) {
		if (strings == null || strings.length == 0)
			return false;
		// Elements are compared with equals, so a null entry in the array throws.
		for (int i = strings.length; --i >= 0;) {
			if (strings[i].equals(key))
				return true;
		}
		return false;
	}

	// 写入默认的工作表保护选项
	private int[] defineProtection(DoorsRecord shape) {
		Integer flag = ConstantPool.DEFAULT_INTEGER;
		// Writes default protection records: one sub-record is added, its id goes into slot 13 of
		// a 17-slot property array, and the id of that array is stored under 210.
		shape.put(201, 3, Byte.valueOf((byte) 0));
		Object[] _props = new Object[17];
		_props[3] = Boolean.FALSE;
		_props[5] = Boolean.TRUE;
		_props[6] = Boolean.FALSE;
		_props[7] = flag;
		_props[8] = Boolean.FALSE;
		_props[9] = Boolean.TRUE;
		_props[12] = flag;
		_props[13] = shape.add(new Object[] { flag, flag, flag, flag, new CellRange(1, 1, 1, 1), flag });

		int cid = shape.add(_props);

		int[] _ids = new int[] { cid };
		shape.put(210, 1, _ids);
		return _ids;
	}

	/**
	 * Slots 0 and 1 are never set here; an option name that is not listed leaves the array
	 * unchanged. The array is changed in place and returned.
	 */
	private boolean[] setProtectionFlag(String option, boolean[] optionFlag) {
		if ("AllowFormatCells".equalsIgnoreCase(option)) {
			optionFlag[2] = true;
		} else if ("AllowSizeCols".equalsIgnoreCase(option)) {
			optionFlag[3] = true;
		} else if ("AllowSizeRows".equalsIgnoreCase(option)) {
			optionFlag[4] = true;
		} else if ("AllowInsertCols".equalsIgnoreCase(option)) {
			optionFlag[5] = true;
		} else if ("AllowInsertRows".equalsIgnoreCase(option)) {
			optionFlag[6] = true;
		} else if ("AllowInsertHyperlinks".equalsIgnoreCase(option)) {
			optionFlag[7] = true;
		} else if ("AllowDeleteCols".equalsIgnoreCase(option)) {
			optionFlag[8] = true;
		} else if ("AllowDeleteRows".equalsIgnoreCase(option)) {
			optionFlag[9] = true;
		} else if ("AllowSort".equalsIgnoreCase(option)) {
			optionFlag[10] = true;
		} else if ("AllowFilter".equalsIgnoreCase(option)) {
			optionFlag[11] = true;
		} else if ("AllowUsePivotTables".equalsIgnoreCase(option)) {
			optionFlag[12] = true;
		}
		return optionFlag;
	}

	/**
	 * Names are matched ignoring case; any unknown or null mode gives 0.
	 */
	private int parseCalcMode(String mode) {
		if ("ManualCalculation".equalsIgnoreCase(mode)) {
			return 1;
		} else if ("SemiAutomaticCalculation".equalsIgnoreCase(mode)) {
			return 2;
		}
		return 0;
	}

	private TextStyle styleElement(Element td, TextStyle cs) {

		cs = parseCellAttributes(td, cs, true);

		return cs;
	}

	private void skipIndex(int index) {
	}

	private void setBold(TextStyle cs) {
		cs.setBold(true);
		cs.isBold = true;
		cs.hasType = true;
		cs.type = 2;
	}

	private void applyBorderLeft(TextStyle textstyle, AttributeSet attributeset) {
		Object obj = null;
		obj = attributeset.getAttribute("border-left-width");
		Object obj1 = attributeset.getAttribute("border-left-style");
		Object obj2 = attributeset.getAttribute("border-left-color");
		if (obj != null || obj1 != null || obj2 != null) {
			// If any left-border attribute is present, the side is set. Defaults are width 0.5,
			// style 0 and no color.
			float f = obj != null ? parseBorderWidth(obj.toString()) : 0.5F;
			int i = obj1 != null ? parseBorderStyle(obj1.toString()) : 0;
			com.android.a.a.g color = obj2 != null ? parseColor(obj2.toString()) : null;
			setBorderSide(1, textstyle, i, f, color);
		}
	}

	private void setRotation(TextStyle textstyle, Object obj) {
		int i;
		if (obj == null) {
			return;
		}
		// Non-numeric text throws NumberFormatException. 0 and values outside -90..90 leave the
		// style unchanged.
		i = Integer.parseInt(obj.toString());
		if (i == 0 || i < -90 || i > 90) {
			return;
		}
		textstyle.hasRotation = true;
		textstyle.rotation = i;
	}

	private void applyCssDeclaration(String line, TextStyle cs) { // 设置样式表属性
		int valueStart = -1;
		int valueEnd = -1;
		// Property names are matched with indexOf anywhere in the whole line, so the order of the
		// checks matters. "color" is tested first and catches "border-left-color" and
		// "background-color" too. The specific border sides come before plain "border".
		valueStart = line.indexOf(':');
		valueEnd = line.length();
		if (valueStart == -1 || valueStart >= valueEnd) {
			return;
		}
		String value = line.substring(valueStart + 1, valueEnd).trim();
		int index = line.indexOf("color");
		if (index != -1) { // 设置字的颜色
			applyFontColor(cs, (Object) value);
			return;
		}
		index = line.indexOf("font-style");
		if (index != -1) { // 设置字的斜体
			applyItalic(cs, value);
			return;
		}
		index = line.indexOf("font-weight");
		if (index != -1) { // 设置字的粗体
			applyBoldWeight(cs, value);
			return;
		}
		index = line.indexOf("text-underline-style");
		if (index != -1) { // 设置字的下划线
			applyUnderline(cs, "underline", value);
			return;
		}
		index = line.indexOf("text-line-through"); // 设置字的删除线
		if (index != -1) {
			applyLineThrough(cs, value);
			return;
		}
		index = line.indexOf("border-left"); // 左边界线
		if (index != -1) {
			// "none" marks the side as explicitly set with border -1, so it can override an
			// inherited border.
			if ("none".equals(value)) {
				cs.hasLeftBorder = true;
				cs.leftBorder = -1;
				return;
			}

			applyBorderSide(1, cs, value);
			return;
		}
		index = line.indexOf("border-right"); // 右边界线
		if (index != -1) {
			if ("none".equals(value)) {
				cs.hasRightBorder = true;
				cs.rightBorder = -1;
				return;
			}

			applyBorderSide(2, cs, value);
			return;
		}
		index = line.indexOf("border-top"); // 上边界线
		if (index != -1) {
			if ("none".equals(value)) {
				cs.hasTopBorder = true;
				cs.topBorder = -1;
				return;
			}

			applyBorderSide(3, cs, value);
			return;
		}
		index = line.indexOf("border-bottom"); // 下边界线
		if (index != -1) {
			if ("none".equals(value)) {
				cs.hasBottomBorder = true;
				cs.bottomBorder = -1;
				return;
			}

			applyBorderSide(4, cs, value);
			return;
		}
		index = line.indexOf("border"); // 四个边界线
		if (index != -1) {
			if ("none".equals(value)) {
				cs.hasLeftBorder = true;
				cs.leftBorder = -1;
				cs.hasRightBorder = true;
				cs.rightBorder = -1;
				cs.hasTopBorder = true;
				cs.topBorder = -1;
				cs.hasBottomBorder = true;
				cs.bottomBorder = -1;
				return;
			}
			applyBorderSide(0, cs, value);
			return;
		}
		index = line.indexOf("background");
		// "auto" clears the fill color; any other value is parsed as a color.
		if (index != -1 || (index = line.indexOf("mso-background-source")) != -1) { // 背景颜色
			com.android.a.a.g bkColor = "auto".equals(value) ? null : StyleParser.parseColor(value);
			cs.hasFill = true;
			cs.fill = FillAttrKit.buildFillWithMode(this.cellSheet.getBook().getAuxSheet(), 268435479, 0, false, -1,
					bkColor, 0);
		}
	}

	private void readWorksheetSources(List list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Node node = (Node) list.get(i);
			if ("ExcelWorksheets".equalsIgnoreCase(node.getName()) && node.getNodeType() == 1) {
				List children = ((Element) node).content(false);
				if (children == null) {
					continue;
				}
				int iend = children.size();
				for (int j = 0; j < iend; j++) {
					Node node1 = (Node) children.get(j);
					if ("ExcelWorksheet".equalsIgnoreCase(node1.getName())) {
						if (node1.getNodeType() != 1) {
							continue;
						}
						worksheetCount++;
						List children2 = ((Element) node1).content(false);
						if (children2 == null) {
							continue;
						}
						String s = null;
						String s1 = null;
						// Children are scanned from last to first, so when WorksheetSource
						// repeats, the first one in document order wins.
						for (int k = children2.size() - 1; k >= 0; k--) {
							Node node2 = (Node) children2.get(k);
							if ("WorksheetSource".equalsIgnoreCase(node2.getName()))
								s = ((Element) node2).attributeValue("HRef", true);
							else if ("WorksheetType".equalsIgnoreCase(node2.getName()))
								s1 = node1.getText();
						}
						// The source is added even when null if only the type was found, which
						// keeps this list in step with worksheetCount.
						if (s != null || s1 != null)
							worksheetSources.addElement(s);
					}
				}
				// Only the first ExcelWorksheets element is read.
				return;
			}
		}
	}

	private void appendNodes(List list, TextStyle cs) {
		if (list == null)
			return;
		int size = list.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Node node = (Node) list.get(i);
				String tagName = node.getName();
				String text = null;
				if (node.getNodeType() == 3) {
					text = node.getStringValue();
					// Text nodes made only of non-breaking spaces or whitespace are skipped.
					if (text != null && text.replaceAll("\\u00A0", "").trim().length() > 0) {
						textParts.addElement(replaceNbsp(text));
					} else {
						continue;
					}
				} else if ("FONT".equals(tagName)) {
					parseCell(((Element) node), cs);
					continue;
				} else if ("TABLE".equals(tagName)) {
					importRows(node);
					continue;
				} else if ("SPAN".equals(tagName)) {
					text = node.getText();
					if (text != null && text.length() > 0) {
						textParts.addElement(replaceNbsp(text));
					} else {
						continue;
					}
				} else if ("B".equals(tagName)) { // <B>标签单独处理
					text = node.getText();
					if (text != null && text.length() > 0) {
						textParts.addElement(replaceNbsp(text));
						// B sets bold on the shared style, so all later runs in this call stay
						// bold.
						cs.setBold(true);
						cs.isBold = true;
					} else {
						continue;
					}
				} else {
					continue;
				}
				textStyles.addElement(toCharAttributes(cs, styleContext));
			}
		}
	}

}
