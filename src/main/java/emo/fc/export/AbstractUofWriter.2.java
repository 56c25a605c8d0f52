package emo.fc.export;

import emo.editor.control.EditableObject;
import emo.api.graphics.EmbeddedObject;
import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Document2;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.segment.TextSegment;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import java.util.Vector;
import orge.dom4j.Element;

/**
 * UOF 导出器基类。
 */
public abstract class AbstractUofWriter {

	// ===== 字段 =====

	/** 文档数据 */
	protected DoorsRecord document2;

	/** 当前导出模式 */
	protected int mode;

	/** 填充等属性所在的共享属性表 */
	protected AttributeTable docHandle;

	protected IntArrayList fieldTypes;

	/** 当前样式管理器 */
	protected STAttrStyleManager styleManager;

	/** 当前段落属性 */
	private AttributeSet2 paraAttributes;

	/** 当前文档 */
	protected Document2 context;

	/** 公文域内容列表所在的扩展节点，首次使用时创建 */
	private Element headerElement;

	/** 书签关系等节点写入的根元素 */
	protected Element rootElement;

	/** 图形导出器 */
	protected ShapeExporter shapeExporter;

	/** 修订标识符序号 */
	private int indentLevel;

	/** 区域类型为 2 时在区域结束处一并处理的数据 */
	private int[] pendingAttrs;

	/**
	 * Writes the bookmark relation under rootElement. Visibility and editability are the inverse
	 * of the hide and readonly flags. Printability is written unchanged.
	 */
	private void writeBookmark(Bookmark bookmark, String bookmarkName,
							   String exportId) {
		// 书签关系
		Element relation = XmlElementUtil.addChildElementWithAttr(rootElement,
				"关系", "u0073",
				"\u540D\u79F0");
		XmlElementUtil.addAttribute(relation, "u0073", "\u540D\u79F0",
				bookmarkName);

		// 用户数据引用
		Element userRef = XmlElementUtil.addChildElementWithAttr(
				relation, "UOF", "u0072",
				"用户数据引用 引用类型");
		XmlElementUtil.addAttribute(userRef, "u0072", "用户数据引用",
				exportId);
		XmlElementUtil.addAttribute(userRef, "u0072", "引用类型", "range");

		// 限制
		Element param = XmlElementUtil.addChildElementWithAttr(relation,
				"限制", "u0070",
				"可否显示 可否编辑 可否打印");
		XmlElementUtil.addAttribute(param, "u0070", "可否显示",
				Boolean.toString(!bookmark.getHide()));
		XmlElementUtil.addAttribute(param, "u0070", "可否编辑",
				Boolean.toString(!bookmark.getReadonly()));
		XmlElementUtil.addAttribute(param, "u0070", "可否打印",
				Boolean.toString(bookmark.getPrint()));

		// 用户XML 节点路径
		String instrText = mapInstruction(bookmarkName);

		// The node path element is added only when the mapped instruction has text.
		if (StyleParser.hasText(instrText)) {
			Element guiElement = XmlElementUtil.addChildElementWithAttr(
					relation, "用户XML", "u0071", "节点路径");
			XmlElementUtil.addAttribute(guiElement, "u0071", "节点路径",
					instrText);
		}

		// 公文域
		String[] docVars = bookmark.getDocFieldList(context);

		if (docVars != null) {
			// One extension node is created lazily and reused. Every bookmark that has document
			// fields adds its own list under it.
			if (headerElement == null) {
				headerElement = addExtension(
						"UOF/用户数据集/用户数据/关系/UOF");
			}

			Element docVarList = XmlElementUtil.addChildElementWithAttr(
					headerElement, "公文域内容列表", "w2012",
					"\u516C\u6587\u57DF\u5F15\u7528\u6807\u8BC6");
			XmlElementUtil.addAttribute(docVarList, "w2012",
					"\u516C\u6587\u57DF\u5F15\u7528\u6807\u8BC6", exportId);

			int length = docVars.length;

			// One content element is written per entry, in array order. An empty array still
			// writes an empty list carrying the id.
			for (int f = 0; f < length; f++) {
				Element elem = XmlElementUtil.addChildElement(docVarList,
						"公文域内容", "w2013");
				XmlElementUtil.addText(elem, docVars[f]);
			}
		}
	}

	/**
	 * Keeps four parallel lists in step: positions, marker codes (19 start, 20 separator, 21 end),
	 * the field type and the anchor flag. Each field adds its markers at one index in all four
	 * lists, so every index refers to the same marker. An exception is logged and ends the pass,
	 * and markers already added stay in the lists.
	 */
	private void insertSortedRanges(Vector<Long> vector,
									IntArrayList typeList, IntArrayList styleList,
									Vector<Boolean> anchorList, int id) {

		try {
			if (document2 == null) {
				return;
			}
			int segCount = document2.getObjectCount(id);

			if (segCount < 1) {
				return;
			}
			Object[] segment = document2.getObjects(id);

			for (int i = 0; i < segCount; ++i) {
				TextSegment field = (TextSegment) segment[i];

				if (field == null) {
					continue;
				}
				int type = field.getType();
				boolean v = field.isAnchor();
				field.getNumberType();
				long startVector = context.getPosition(field.getStart());
				// Separator and end positions are taken one before the stored offset. For example,
				// an end at position 10 is recorded as 9.
				long separateVector = context.getPosition(field.getSeparator()) - 1;
				long endVector = context.getPosition(field.getEnd()) - 1;

				// 带分隔符的域
				if (endVector > separateVector && separateVector > startVector && startVector >= 0) {
					int size = vector.size();
					int insertIndex = -1;

					// The scan stops one short of the end because it compares each entry with the
					// next. With fewer than two entries nothing matches, and the markers are
					// appended.
					for (int index = 0; index < size - 1; index++) {
						long firstVector = ((Long) vector.elementAt(index))
								.longValue();
						long secondVector = ((Long) vector.elementAt(index + 1))
								.longValue();

						// A field that ends before the first entry goes in front of everything.
						if (index == 0 && endVector < firstVector) {
							insertIndex = index;
							break;
						}

						// A field that lies strictly between two neighbours goes after the first
						// of them. A field that overlaps or touches an entry finds no slot and is
						// appended at the end.
						if (startVector > firstVector
								&& endVector < secondVector) {
							insertIndex = index + 1;
							break;
						}
					}

					if (insertIndex >= 0) {
						// Start, separator and end go in consecutive slots. This keeps their order
						// inside the sorted position list.
						vector.insertElementAt(startVector, insertIndex);
						typeList.insert(19, insertIndex);
						styleList.insert(type, insertIndex);
						anchorList.insertElementAt(v, insertIndex);
						vector.insertElementAt(separateVector, insertIndex + 1);
						typeList.insert(20, insertIndex + 1);
						styleList.insert(type, insertIndex + 1);
						anchorList.insertElementAt(v, insertIndex + 1);
						vector.insertElementAt(endVector, insertIndex + 2);
						typeList.insert(21, insertIndex + 2);
						styleList.insert(type, insertIndex + 2);
						anchorList.insertElementAt(v, insertIndex + 2);
					} else {
						vector.addElement(startVector);
						vector.addElement(separateVector);
						vector.addElement(endVector);
						typeList.append(19);
						typeList.append(20);
						typeList.append(21);
						styleList.append(type);
						styleList.append(type);
						styleList.append(type);
						anchorList.addElement(v);
						anchorList.addElement(v);
						anchorList.addElement(v);
					}

				} else if (CellUtil.isStartEndField(type)
						&& separateVector < 0 && endVector > startVector
						&& startVector >= 0) {
					// 只有开始结束的域
					int size = vector.size();
					int insertIndex = -1;

					for (int index = 0; index < size - 1; index++) {
						long firstVector = ((Long) vector.elementAt(index))
								.longValue();
						long secondVector = ((Long) vector.elementAt(index + 1))
								.longValue();

						if (index == 0 && endVector < firstVector) {
							insertIndex = index;
							break;
						}

						if (startVector > firstVector
								&& endVector < secondVector) {
							insertIndex = index + 1;
							break;
						}
					}

					if (insertIndex >= 0) {
						vector.insertElementAt(startVector, insertIndex);
						typeList.insert(19, insertIndex);
						styleList.insert(type, insertIndex);
						anchorList.insertElementAt(v, insertIndex);
						vector.insertElementAt(endVector, insertIndex + 1);
						typeList.insert(21, insertIndex + 1);
						styleList.insert(type, insertIndex + 1);
						anchorList.insertElementAt(v, insertIndex + 1);
					} else {
						vector.addElement(startVector);
						vector.addElement(endVector);
						typeList.append(19);
						typeList.append(21);
						styleList.append(type);
						styleList.append(type);
						anchorList.addElement(v);
						anchorList.addElement(v);
					}
				}
			}
		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		}
	}

	/** 按类型取得图形对象并导出到 element 下 */
	private void writeDrawingObject(Element element,
			int id, int type, long startVector) {

		try {
			EditableObject shape = null;
			if (type == 0) {
				shape = (EditableObject) document2.getObject(49, id);

				// A type-0 shape that already has a container is skipped here.
				if (shape != null && shape.getContainer() != null) {
					return;
				}
			} else if (type == 1) {
				shape = CellUtil.getShape(document2, (WPDocument) context, id, startVector);
			} else if (type == 2) {
				EmbeddedObject embedded = (EmbeddedObject) document2.getObject(91, id);

	            // 嵌入对象包装为 ShapeObject 导出
	            if (embedded != null) {
	                // An embedded object is wrapped in a new shape sized to the object, so it goes
	                // through the same shape export path.
	                shape = new ShapeObject(document2, 17, 1, null, null);
	                shape.setEmbedded(embedded);
	                shape.setSize(embedded.getWidth(), embedded.getHeight());

	                // 需要绕排时布局类型为 0，否则为 6
	                if (styleManager.isNeedRaoPai(paraAttributes)) {
	                    shape.setLayoutType((byte) 0);
	                } else {
	                    shape.setLayoutType((byte) 6);
	                }
	            }
			}

			if (shape != null) {
				// The anchor root is read before export. Mode 2 never reattaches.
				Element parent = mode != 2 ? shapeExporter.getAnchorRoot() : null;
				shapeExporter.exportItem(shape, 1, element);

				if (parent != null) {
					shapeExporter.attach(mode, parent);
				}
			}

		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private void writeRangeEnd(Element parent, int parameter, String id) {

		// For type 2 the pending data is resolved before the end marker is written, so it comes
		// ahead of the end element.
		if (parameter == 2) {
			resolveFieldResult(pendingAttrs, id);
		}
		Element range = wrapSentence(parent);
		Element endRange = XmlElementUtil.addChildElementWithAttr(range,
				"区域结束", "t0122",
				"标识符引用");
		XmlElementUtil.addAttribute(endRange, "t0122", "标识符引用", id);
	}

	private void writeRevisionStart(Element parent,
			int revIndex, String author, byte type) {
		Element revisionStart = XmlElementUtil.addChildElementWithAttr(parent,
				"修订开始", "t0206",
				"标识符 类型 修订信息引用");

		// The counter is raised before use, so the first revision gets "xd1" and "rev_1". The
		// identifier and the info reference always share the same number.
		++indentLevel;
		XmlElementUtil.addAttribute(revisionStart, "t0206", "标识符", "xd"
				+ Integer.toString(indentLevel));
		String result = "format";

		if (type == 2) {
			result = "delete";
		} else if (type == 1) {
			result = "insert";
		}
		XmlElementUtil.addAttribute(revisionStart, "t0206", "类型", result);
		XmlElementUtil.addAttribute(revisionStart, "t0206", "修订信息引用",
				"rev_" + Integer.toString(indentLevel));

		// The revision info is added under the same counter value just written.
		appendRevisionInfo(revIndex, author);
	}

	private void writeRangeStart(Element parent, int rangeId,
			String type, String name) {
		Element range = wrapSentence(parent);
		String typeStr = getRangeTypeName(rangeId);
		Element startRange = XmlElementUtil.addChildElementWithAttr(range,
				"区域开始", "t0121",
				"标识符 名称 类型");
		XmlElementUtil.addAttribute(startRange, "t0121", "标识符", name);

		if (StyleParser.hasText(type)) {
			XmlElementUtil.addAttribute(startRange, "t0121", "名称", type);
		}
		XmlElementUtil.addAttribute(startRange, "t0121", "类型", typeStr);
	}

	/** 写单元格边框（含两条对角线）。 */
	private void writeCellBorders(Element element, TextStyle outerBorder, TextStyle cell, int rowIndex, int colIndex,
							  int rowCount, int colCount, DoorsRecord attributeSet2, boolean colInfo,
							  int symbolStart, int symbolEnd) {

		// When no cell style is given, the default border from the attribute set stands in for it.
		boolean isDefaultBorder = cell == null;
		TextStyle defaultCell = isDefaultBorder ? CellUtil
				.getDefaultBorder(attributeSet2) : cell;
		com.android.a.a.g outerColor = null;
		float outerLineWidth = 0;
		int outerLineType = -2;

		//row circle boder
		Object attribute = attributeSet2.getObject(203, 18);

		if (attribute != null && !attribute.equals(-2)) {
			outerLineType = ((Integer) attribute).intValue();

			attribute = attributeSet2.getObject(203, 19);

			if (attribute != null) {
				outerColor = TableUtils.toColor(((Integer) attribute).intValue());
			}
			attribute = attributeSet2.getObject(203, 20);

			if (attribute != null) {
				outerLineWidth = ((Float) attribute).floatValue();
			}
		}

		//col circle boder
		int innerLineType = -2;
		com.android.a.a.g innerColor = null;
		float inerLineWidth = 0;
		attribute = attributeSet2.getObject(203, 21);

		if (attribute != null && !attribute.equals(-2)) {
			innerLineType = ((Integer) attribute).intValue();

			attribute = attributeSet2.getObject(203, 22);

			if (attribute != null) {
				innerColor = TableUtils.toColor(((Integer) attribute).intValue());
			}
			attribute = attributeSet2.getObject(203, 23);

			if (attribute != null) {
				inerLineWidth = ((Float) attribute).floatValue();
			}
		}

		Element border = XmlElementUtil.addChildElement(element,
				"边框", "t0152");

		// 写入左边框
		if (outerBorder.hasFlagTwo && outerBorder.flagTwoIndex != -1) {
			Element left = XmlElementUtil.addChildElementWithAttr(border,
					"左", "u0057",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagTwoColor, outerBorder.flagTwoIndex,
					outerBorder.flagTwoRatio, left);

		} else if (defaultCell != null) {

			// The left edge uses the 21-23 line unless rowIndex is 0 and colInfo is false. In that
			// case the cell's own left line is written when its index is not -2.
			if (rowIndex != 0 || colInfo) {
				Element left = XmlElementUtil.addChildElementWithAttr(border,
						"左", "u0057",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(innerColor, innerLineType, inerLineWidth,
						left);
			} else if (defaultCell.hasFlagTwo && defaultCell.flagTwoIndex != -2) {
				Element left = XmlElementUtil.addChildElementWithAttr(border,
						"左", "u0057",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(defaultCell.flagTwoColor,
						defaultCell.flagTwoIndex,
						defaultCell.flagTwoRatio, left);
			}
		}

		if (outerBorder.hasFlagOne && outerBorder.flagOneIndex != -1) {
			Element top = XmlElementUtil.addChildElementWithAttr(border,
					"上", "u0058",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagOneColor,
					outerBorder.flagOneIndex,
					outerBorder.flagOneRatio, top);
		} else if (defaultCell != null) {

			// The top edge uses the 18-20 line unless colIndex is 0 and colInfo is false.
			if (colIndex != 0 || colInfo) {
				Element top = XmlElementUtil.addChildElementWithAttr(border,
						"上", "u0058",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(outerColor, outerLineType, outerLineWidth,
						top);
			} else if (defaultCell.hasFlagOne && defaultCell.flagOneIndex != -2) {
				Element top = XmlElementUtil.addChildElementWithAttr(border,
						"上", "u0058",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(defaultCell.flagOneColor,
						defaultCell.flagOneIndex,
						defaultCell.flagOneRatio, top);
			}
		}

		if (outerBorder.hasFlagThree
				&& outerBorder.flagThreeIndex != -1) {
			Element right = XmlElementUtil.addChildElementWithAttr(border,
					"右", "u0059",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagThreeColor,
					outerBorder.flagThreeIndex,
					outerBorder.flagThreeRatio, right);
		} else if (defaultCell != null) {

			// The right edge falls back to the cell's own line only when symbolStart equals
			// rowCount and colInfo is false.
			if (symbolStart != rowCount || colInfo) {
				Element right = XmlElementUtil.addChildElementWithAttr(border,
						"右", "u0059",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(innerColor, innerLineType, inerLineWidth, right);
			} else if (defaultCell.hasFlagThree && defaultCell.flagThreeIndex != -2) {
				Element right = XmlElementUtil.addChildElementWithAttr(border,
						"右", "u0059",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(defaultCell.flagThreeColor,
						defaultCell.flagThreeIndex,
						defaultCell.flagThreeRatio, right);
			}

		}

		if (outerBorder.hasFlagFour
				&& outerBorder.flagFourIndex != -1) {
			Element bottom = XmlElementUtil.addChildElementWithAttr(border,
					"下", "u0060",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagFourColor,
					outerBorder.flagFourIndex,
					outerBorder.flagFourRatio, bottom);
		} else if (defaultCell != null) {

			// The bottom edge falls back to the cell's own line only when symbolEnd equals
			// colCount and colInfo is false.
			if (symbolEnd != colCount || colInfo) {
				Element bottom = XmlElementUtil.addChildElementWithAttr(border,
						"下", "u0060",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(outerColor, outerLineType, outerLineWidth,
						bottom);
			} else if (defaultCell.hasFlagFour && defaultCell.flagFourIndex != -2) {
				Element bottom = XmlElementUtil.addChildElementWithAttr(border,
						"下", "u0060",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(defaultCell.flagFourColor,
						defaultCell.flagFourIndex,
						defaultCell.flagFourRatio, bottom);
			}

		}

		// Diagonals have no table-level line. The cell or default style is the only fallback.
		if (outerBorder.hasFlagFive && outerBorder.flagFiveIndex != -1) {
			Element diagonalA = XmlElementUtil.addChildElementWithAttr(border,
					"对角线1", "u0061", "线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagFiveColor,
					outerBorder.flagFiveIndex, outerBorder.flagFiveRatio, diagonalA);
		} else if (defaultCell != null && defaultCell.hasFlagFive && defaultCell.flagFiveIndex != -2) {
			Element diagonalA = XmlElementUtil.addChildElementWithAttr(border,
					"对角线1", "u0061", "线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(defaultCell.flagFiveColor,
					defaultCell.flagFiveIndex, defaultCell.flagFiveRatio, diagonalA);
		}

		if (outerBorder.hasFlagSix && outerBorder.flagSixIndex != -1) {
			Element diagonalB = XmlElementUtil.addChildElementWithAttr(border,
					"对角线2", "u0062", "线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagSixColor,
					outerBorder.flagSixIndex, outerBorder.flagSixRatio, diagonalB);
		} else if (defaultCell != null && defaultCell.hasFlagSix && defaultCell.flagSixIndex != -2) {
			Element diagonalB = XmlElementUtil.addChildElementWithAttr(border,
					"对角线2", "u0062", "线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(defaultCell.flagSixColor,
					defaultCell.flagSixIndex, defaultCell.flagSixRatio, diagonalB);
		}

	}

	/**
	 * 写表格边框，含内部横线和内部竖线
	 *
	 * @param parent 父元素
	 */
	private void writeBorderLines(Element parent, TextStyle tableLine, DoorsRecord attributeSet2) {

		if (tableLine != null) {
			Element cell = XmlElementUtil.addChildElement(parent,
					"边框", "t0137");

			if (tableLine.hasFlagTwo && tableLine.flagTwoIndex != -1) {
				Element borderLeft = XmlElementUtil.addChildElementWithAttr(cell,
						"左", "u0057",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(tableLine.flagTwoColor,
						tableLine.flagTwoIndex, tableLine.flagTwoRatio,
						borderLeft);
			}

			if (tableLine.hasFlagOne && tableLine.flagOneIndex != -1) {
				Element borderTop = XmlElementUtil.addChildElementWithAttr(cell,
						"上", "u0058",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(tableLine.flagOneColor,
						tableLine.flagOneIndex, tableLine.flagOneRatio,
						borderTop);
			}

			if (tableLine.hasFlagThree && tableLine.flagThreeIndex != -1) {
				Element borderRight = XmlElementUtil.addChildElementWithAttr(cell,
						"右", "u0059",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(tableLine.flagThreeColor,
						tableLine.flagThreeIndex, tableLine.flagThreeRatio,
						borderRight);
			}

			if (tableLine.hasFlagFour && tableLine.flagFourIndex != -1) {
				Element borderBottom = XmlElementUtil.addChildElementWithAttr(cell,
						"下", "u0060",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(tableLine.flagFourColor,
						tableLine.flagFourIndex, tableLine.flagFourRatio,
						borderBottom);
			}

			// The inner horizontal line comes from attributes 18-20, and it is written only when
			// the type is present and not -2.
			Integer top = (Integer) attributeSet2.getObject(203, 18);

			if (top != null && !top.equals(-2)) {
				int leftIndex = top.intValue();
				com.android.a.a.g colorValue = null;
				top = (Integer) attributeSet2.getObject(203, 19);

				if (top != null) {
					colorValue = TableUtils.toColor(top.intValue());
				}

				Float widthTemp = (Float) attributeSet2.getObject(203, 20);
				float leftWidth = 0;

				if (widthTemp != null) {
					leftWidth = widthTemp.floatValue();
				}
				Element border = XmlElementUtil.addChildElementWithAttr(cell,
						"内部横线", "u0074",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(colorValue, leftIndex, leftWidth,
						border);
			}

			// The inner vertical line comes from attributes 21-23 under the same rule.
			top = (Integer) attributeSet2.getObject(203, 21);

			if (top != null && !top.equals(-2)) {
				int rightIndex = top.intValue();
				com.android.a.a.g colorValue = null;
				top = (Integer) attributeSet2.getObject(203, 22);

				if (top != null) {
					colorValue = TableUtils.toColor(top.intValue());
				}

				Float widthTemp = (Float) attributeSet2.getObject(203, 23);
				float rightWidth = 0;

				if (widthTemp != null) {
					rightWidth = widthTemp.floatValue();
				}
				Element border = XmlElementUtil.addChildElementWithAttr(
						cell, "内部竖线", "u0075",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(colorValue, rightIndex, rightWidth, border);
			}
		}
	}


	/**
	 * 写图案填充的 <填充> 元素。
	 *
	 * @param cell 含图案填充的文本格式/样式
	 */
	private void writeFillPattern(Element element, TextStyle cell, boolean patternColorInfo) {

		if (cell != null) {
			// Applies only when the style carries a non-zero fill reference in the shared table
			// and that fill counts as transparent. Otherwise nothing is written.
			if (docHandle != null && cell.hasTabs && cell.tabs != 0 && FillAttrKit.isFillTransparent(docHandle,
					268435479, cell.tabs)) {
				// 应写入图案填充的仅为图案类型
				int fillType = FillAttrKit.getFillEffectIndex(docHandle,
						268435479, cell.tabs);

				if (fillType == 2) {
					// 取背景色：<填充 背景色>
					com.android.a.a.g color2 = FillAttrKit.getFillColor2(docHandle,
							268435479, cell.tabs);
					int index = FillAttrKit.getFillTypeIndex(docHandle,
							268435479, cell.tabs);

					// Only pattern indexes from 0 to 60 are written, and any other index writes no
					// fill element.
					if (index >= 0 && index <= 60) {
						// 有效图案填充
						String name = patternColorInfo ? "t0138" : "t0153";
						Element fillElement = XmlElementUtil.addChildElement(element,
								"填充", name);
						Element pattern = XmlElementUtil.addChildElementWithAttr(
								fillElement, "图案", "g0036",
								"类型 图形引用 前景色 背景色");
						String type = null;

						// Index 0 writes only the background colour. Index 1 adds a foreground
						// colour but no type. Indexes from 2 up write the type as well.
						if (index != 0) {
							// 取前景色：<填充 前景色>
							com.android.a.a.g color1 = FillAttrKit.getFillColor(docHandle,
									268435479, cell.tabs);

							if (index != 1) {
								type = UofFormat.toPatternType(index);
								XmlElementUtil.addAttribute(pattern, "g0036", "类型",
										type);
							}
							type = UofFormat.toColorString(color1);
							XmlElementUtil.addAttribute(pattern, "g0036",
									"前景色", type);
						}
						type = UofFormat.toColorString(color2);
						XmlElementUtil.addAttribute(pattern, "g0036", "背景色", type);
					}
				}
			}
		}
	}
}
