package emo.fc.html;

import com.android.a.a.g;
import com.javax.swing.text.AttributeSet;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import app.table.model.TableModel;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.doc.attr.base.DefaultAttrs;
import emo.doc.attr.base.ExportConstants;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableFactory;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;

public class WriterParser {

	private WPDocument document;

	private DoorsRecord charTable;
	private DoorsRecord cellDoor;
	private AttributeStyleManager attrModel;
	private RecordUtil styler;
	private Vector<String> bookmarkNames = new Vector<>();
	private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
	private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
	private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
	private SimpleAttributeSet currentPara = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
	protected TableCursor cellAttrIndexer;

	private boolean enabled;
	private int indentStep;

	private int backgroundIndex = -1;
	private int currentParaIndex = 111;
	private int tableAlign = -1;
	private int mode;
	private String tagName;

	private IntArrayList alignStack = new IntArrayList();
	private IntArrayList indentStack = new IntArrayList();
	private IntArrayList hyperlinkParaIndexes;

	private g bgColor;

	private Vector<String> fontNames;
	private Vector<Long> hyperlinkStarts;
	private Vector<Long> hyperlinkEnds;
	private Hashtable<String, Integer> markIndexMap;

	private AttributeSet currentAttrs;

	private AttributeSet currentStyle;

	/**
	 * Reads the HTML table attributes and inline style into tableProps group 203, and a border
	 * style registered through cellAttrIndexer. A table model is created only for frame anchors or
	 * left/right wrapping, so the result can be null.
	 */
	private TableModel parseTable(Element element, SimpleAttributeSet attrs, final DoorsRecord tableProps,
                                  SheetView attrIndexer) {
		// 处理表格
		TextStyle styleAttr = new TextStyle();
		TableModel tableDoor = null;
		try {
			if(mode == 15){
				currentStyle = parseStyleAttr(element, true, false);
				if(currentStyle != null){
					styler.applyParaAttributes(currentStyle, currentPara, -1, false, true);
					// Runs after applyParaAttributes, so the style's left indent is always
					// replaced by 0 for the table paragraph.
					attrModel.setParaLeftIndent(currentPara, 0.0F);
					styler.applyTextAttributes(currentStyle, currentRun, true);
				}
			}else{
				currentStyle = mergeStyleAttr(null, element);
			}

			boolean isPercent = false;
			AttributeTextBuilder.putAttribute(attrs, -311, 0);

			// 解析宽度信息
			String widthVal = StyleParser.firstToken(element.attributeValue("width", false));
			if (StyleParser.hasText(widthVal)) {
				float wdth = StyleParser.parseCssFloat(widthVal);
				if (wdth > 0) {
					if (widthVal.endsWith("%")) {// 百分比
						isPercent = true;
						tableProps.setAttribute(203, 8, Integer.valueOf(1));// 百分比
					}
					// Lengths are stored in thousandths: width="50%" gives 50000, with the percent
					// flag 8 set to 1. Zero or negative widths set nothing.
					tableProps.setAttribute(203, 5, ConstantPool.internInteger((int)(wdth * 1000F)));// 宽度
				}
			}
			// 边框线
			String borderVal = element.attributeValue("border", false);
			if (StyleParser.hasText(borderVal)) {
				int size = (int) StyleParser.parseFloatValue(borderVal, 0);
				// A missing or empty border attribute is treated as border="0".
				applyBorder(size, tableProps, attrIndexer, styleAttr);
			} else {
				applyBorder(0, tableProps, attrIndexer, styleAttr);
			}

			// 边框线颜色
			String borderColor = element.attributeValue("bordercolor", false);
			if (StyleParser.hasText(borderColor)) {
				// All four sides take the parsed value even when it is null, while the table-level
				// colors are set only for a parsed color.
				g colorAttributes = StyleParser.parseColor(borderColor);
				styleAttr.flagOneColor = colorAttributes;
				styleAttr.flagTwoColor = colorAttributes;
				styleAttr.flagFourColor = colorAttributes;
				styleAttr.flagThreeColor = colorAttributes;

				if (colorAttributes != null) {
					tableProps.setAttribute(203, 19, ConstantPool.internInteger(colorAttributes.d()));
					tableProps.setAttribute(203, 22, ConstantPool.internInteger(colorAttributes.d()));
				}
			}

			// 背景颜色
			String bgcolorVal = element.attributeValue("bgcolor", false);
			if (StyleParser.hasText(bgcolorVal)) {
				if (bgcolorVal.equalsIgnoreCase("auto") || bgcolorVal.equalsIgnoreCase("transparent")
						|| bgcolorVal.equalsIgnoreCase("windowtext")) {// 默认
					bgColor = null;
				} else {
					bgColor = StyleParser.parseColor(bgcolorVal);
				}
				// bgColor is a field and keeps its value across tables. backgroundIndex moves from
				// -1 to 0 only once, and the finally block keys tab resolution on it.
				if (this.backgroundIndex == -1) {// 待定颜色
					if (bgColor != null) {
						backgroundIndex = 0;
					}
				}
			}

			// An alignment inherited through the align stack is written first, so the element's
			// own align attribute overrides it.
			if (tableAlign >= 0 && tableAlign <= 2) {
				tableProps.setAttribute(203, 9, Integer.valueOf(tableAlign));
				attrModel.setParaAlignType(attrs, tableAlign);
			}
			String align = element.attributeValue("align", false);
			boolean requireLevel = false;
			int level = 0;
			if (StyleParser.hasText(align)) {
				// Only "left" and "right" request wrapped positioning. "left" and any unrecognized
				// value both give level 0.
				boolean conform = "center".equals(align);
				if (conform) {
					level = 1;
				} else {
					if ("right".equals(align)) {
						requireLevel = true;
						level = 2;
					} else if ("left".equals(align)) {
						requireLevel = true;
					}
				}
				tableProps.setAttribute(203, 9, Integer.valueOf(level));
				attrModel.setParaAlignType(attrs, level);
			}

			// Pushes 0 as the alignment seen inside this table; this must be matched by
			// pushAlign(..., false) when the table ends.
			pushAlign(0, true);

			// cellspacing
			String cellspacing = element.attributeValue("cellspacing", false);
			float cellspace;
			Object cellison;
			// Absent cellspacing defaults to 1500, zero becomes -1, and a negative value sets
			// nothing.
			if (StyleParser.hasText(cellspacing)) {
				cellspace = StyleParser.parseCssFloat(cellspacing);
				if (cellspace > 0) {
					cellison = ConstantPool.internInteger(
							(int)(cellspace * 1000F));
					tableProps.setAttribute(203, 0, cellison);
				} else if (cellspace == 0) {
					tableProps.setAttribute(203, 0, ConstantPool.internInteger(-1));
				}
			} else {
				cellison = ConstantPool.internInteger(1500);
				tableProps.setAttribute(203, 0, cellison);
			}

			// cellpadding
			String cp = element.attributeValue("cellpadding", false);
			if (StyleParser.hasText(cp)) {
				// Only the literal "0" zeros padding here; "0px" goes through parseSpaceFloats.
				if("0".equals(cp)){
					tableProps.setAttribute(203, 1, Integer.valueOf(0));
					tableProps.setAttribute(203, 4, Integer.valueOf(0));
					tableProps.setAttribute(203, 2, Integer.valueOf(0));
					tableProps.setAttribute(203, 3, Integer.valueOf(0));
				}else{
					float[] flag = StyleParser.parseSpaceFloats(cp);
					if (flag != null) {
						// Four values map in order to keys 1, 4, 2 and 3, each clamped at 0 and
						// scaled by 1000. Two or three values set nothing.
						if (flag.length >= 4) {
							tableProps.setAttribute(203, 1, ConstantPool.internInteger(
									(int)((flag[0] < 0 ? 0 : flag[0]) * 1000F)));
							tableProps.setAttribute(203, 4, ConstantPool.internInteger(
									(int)((flag[1] < 0 ? 0 : flag[1]) * 1000F)));
							tableProps.setAttribute(203, 2, ConstantPool.internInteger(
									(int)((flag[2] < 0 ? 0 : flag[2]) * 1000F)));
							tableProps.setAttribute(203, 3, ConstantPool.internInteger(
									(int)((flag[3] < 0 ? 0 : flag[3]) * 1000F)));
						} else if (flag.length == 1) {
                            // A single value is scaled by ExportConstants.UNIT_SCALE rather than
                            // 1000, and is ignored unless positive.
                            if (flag[0] > 0) {
                                cellison = ConstantPool.internInteger((int) (flag[0] * ExportConstants.UNIT_SCALE));
                                tableProps.setAttribute(203, 1, cellison);
                                tableProps.setAttribute(203, 4, cellison);
                                tableProps.setAttribute(203, 2, cellison);
                                tableProps.setAttribute(203, 3, cellison);
                            }
                        }
					}
				}
			}

			// 处理缩进
			if (attrModel.getParaAlignType(attrs) == 0) {
				// Inherited indent applies only to left-aligned tables with a non-empty indent
				// stack; margin-left below overrides it.
				if (indentStack.size() > 0) {
					tableProps.setAttribute(203, 10, ConstantPool.internInteger(indentStack.peek()));
				}
			}

			String direction = element.attributeValue("dir", false);
			if ("rtl".equalsIgnoreCase(direction)) {
				attrModel.setDirection(attrs, 1);
			}

			if(this.currentStyle != null){
				String dir = (String) currentStyle.getAttribute("mso-table-dir");
				if("bidi".equalsIgnoreCase(dir)){
					attrModel.setDirection(attrs, 1);
				}

				String cellAutoSize = (String) currentStyle.getAttribute("mso-table-layout-alt");
				if("fixed".equalsIgnoreCase(cellAutoSize)){
					tableProps.setAttribute(203, 6, Integer.valueOf(0));
				}else{
					tableProps.setAttribute(203, 6, Integer.valueOf(1));
				}

				String cellWidth = (String) currentStyle.getAttribute("width");
				if(StyleParser.hasText(cellWidth)){
					float flag = StyleParser.parseCssFloat(cellWidth);
					if(flag > 0){
						// A percent style width always wins. A plain style width replaces the
						// attribute width only when that width was not a percentage.
						if(cellWidth.endsWith("%")){
							tableProps.setAttribute(203, 8, Integer.valueOf(1));
							cellison = ConstantPool.internInteger((int)(flag * 1000));
							tableProps.setAttribute(203, 5, cellison);
						}else{
							if (!isPercent) {
								cellison = ConstantPool.internInteger((int)(flag * 1000));
								tableProps.setAttribute(203, 5, cellison);
							}
						}
					}
				}

				// Style values read after the attributes overwrite them: mso-cellspacing here, and
				// margin-left and mso-padding-alt below.
				String cellspces = (String) currentStyle.getAttribute("mso-cellspacing");
				if(StyleParser.hasText(cellspces)){
					float flag = StyleParser.parseCssFloat(cellspces);
					if(flag > 0){
						tableProps.setAttribute(203, 0, ConstantPool.internInteger((int)(flag * 1000)));
					}else if (flag == 0) {
						tableProps.setAttribute(203, 0, Integer.valueOf(-1));
					}
				}

				applyBorderAttributes(currentStyle, styleAttr, false);

				applyBackground(currentStyle);

				String ml = (String) currentStyle.getAttribute("margin-left");
				if(StyleParser.hasText(ml)){
					float flag = StyleParser.parseCssFloat(ml);
					tableProps.setAttribute(203, 10, ConstantPool.internInteger((int) (flag * 1000)));
				}

				String padd = (String) currentStyle.getAttribute("mso-padding-alt");
				if(StyleParser.hasText(padd)){
					float[] flag = StyleParser.parseSpaceFloats(padd);
					if(flag != null && flag.length >= 4){
						tableProps.setAttribute(203, 1, ConstantPool.internInteger((int)((flag[0] < 0? 0: flag[0]) * 1000f)));
						tableProps.setAttribute(203, 4, ConstantPool.internInteger((int)((flag[1] < 0? 0: flag[1]) * 1000f)));
						tableProps.setAttribute(203, 2, ConstantPool.internInteger((int)((flag[2] < 0? 0: flag[2]) * 1000f)));
						tableProps.setAttribute(203, 3, ConstantPool.internInteger((int)((flag[3] < 0? 0: flag[3]) * 1000f)));
					}
				}
				tableDoor = TableFactory.createTableModel();
				if(this.currentAttrs != null){

					// 父元素为 DIV 时先应用其定位属性
					Element parent = element.getParent();
					// Anchors from a DIV parent are applied first, so the table's own style
					// anchors, applied next, take precedence.
					if(parent != null && "DIV".equals(parent.getName())){
						this.applyFrameAnchors(attrs, currentAttrs, tableProps, tableDoor);
					}
				}
				this.applyFrameAnchors(attrs, currentStyle, tableProps, tableDoor);
			}else{

				if (currentAttrs != null) {
					Element parent = element.getParent();
					if(parent != null && "DIV".equals(parent.getName())){
						tableDoor = TableFactory.createTableModel();
						this.applyFrameAnchors(attrs, currentAttrs, tableProps, tableDoor);
					}
				}

			}

			// 处理表格相对位置
			if (requireLevel) {
				// Wrapping is set up once. If attrs already needs it, neither the flag nor the
				// margins are touched again.
				if (!attrModel.isNeedRaoPai(attrs)) {
					tableProps.setAttribute(203, 11, Integer.valueOf(1));
					attrModel.setNeedRaoPai(attrs, true);


					if(tableDoor == null){
						tableDoor = TableFactory.createTableModel();
					}
					tableDoor.setLayoutType((byte) 0);
					tableDoor.setHorAlignType((byte) level);
					tableDoor.setLevelLeft(2.25F * MeasureUtil.pixelsPerPoint);
					tableDoor.setLevelRight(2.25F * MeasureUtil.pixelsPerPoint);
				}
			}

		} catch (Exception e) {
			ShapeUtil.logException(e);
		} finally {
			// 处理表格背景色
			if (backgroundIndex != -1) {
				styleAttr.tabs = resolveTabs();
				styleAttr.hasTabs = true;
			}
			// This finally block runs even after a logged exception, so the border style is always
			// registered and every padding side still unset gets 750.
			attrIndexer.setAttrIndex(cellAttrIndexer.indexOf(styleAttr));

			Integer flag = ConstantPool.internInteger(750);
			if(tableProps.getAttribute(203, 1) == null){
				tableProps.setAttribute(203, 1, flag);
			}
			if(tableProps.getAttribute(203, 4) == null){
				tableProps.setAttribute(203, 4, flag);
			}
			if(tableProps.getAttribute(203, 2) == null){
				tableProps.setAttribute(203, 2, flag);
			}
			if(tableProps.getAttribute(203, 3) == null){
				tableProps.setAttribute(203, 3, flag);
			}
		}


		return tableDoor;
	}

	/**
	 * Only shrinks. It drops cellDoor entries from newBoundary up to currentParaIndex, refreshes
	 * styles from newBoundary, then adds 6. For example, moving from 20 to 12 removes 8 entries
	 * and leaves the index at 18. A boundary at or above the current index changes nothing.
	 */
	private void moveTableBoundary(int newBoundary) {
		if (newBoundary < this.currentParaIndex) {
			// Types 102 and 103 are cleared before the range removal.
			this.cellDoor.clearType(102);
			this.cellDoor.clearType(103);
			this.cellDoor.removeRange(newBoundary, this.currentParaIndex - newBoundary);
			this.currentParaIndex = newBoundary;
			WpTextUtils.updateStyles(this.document, this.cellDoor, this.currentParaIndex);
			this.currentParaIndex += 6;
		}
	}

	/**
	 * Records paraIndex for hyperlinks and bookmark targets lying in [startOffset, endOffset),
	 * with the start inclusive and the end exclusive. fontNames, hyperlinkStarts, hyperlinkEnds
	 * and hyperlinkParaIndexes are read as parallel lists of equal length.
	 */
	private void updateRefIndex(int paraIndex, long startOffset, long endOffset) {
		int hlinkRefCount = 0;
		try {
			hlinkRefCount = -1;
			if (this.fontNames != null) {
				hlinkRefCount = this.fontNames.size();
			}
			int bokCount = this.bookmarkNames.size();

			// Nothing is done when there are no hyperlinks (a null list gives -1) or no bookmarks.
			if (hlinkRefCount <= 0 || bokCount <= 0) {

				return;
			}

			if (this.markIndexMap == null) {
				this.markIndexMap = new Hashtable();
			}

			for (int hi = 0; hi < hlinkRefCount; hi++) {
				String hlink = (String) this.fontNames.elementAt(hi);

				long hsOff = ((Long) this.hyperlinkStarts.elementAt(hi)).longValue();
				long heOff = ((Long) this.hyperlinkEnds.elementAt(hi)).longValue();
				// Empty or reversed hyperlink ranges are never assigned.
				if (heOff > hsOff) {
					if (hsOff >= startOffset) {
						if (heOff < endOffset) {
							this.hyperlinkParaIndexes.set(hi, paraIndex);
						}
					}
				}

				// A target already mapped keeps its first paragraph index.
				if (this.markIndexMap.get(hlink) == null) {
					for (int bi = 0; bi < bokCount; bi++) {
						if (hlink.equalsIgnoreCase((String) this.bookmarkNames.elementAt(bi))) {// 引用到书签
							long bkStart;
							if (this.bookmarkStarts.get(hlink) != null) {
								bkStart = ((Long) this.bookmarkStarts.get(hlink)).longValue();
							} else {
								bkStart = -1L;
							}
							long bkEnd;
							if (this.bookmarkEnds.get(hlink) != null) {
								bkEnd = ((Long) this.bookmarkEnds.get(hlink)).longValue();
							} else {
								bkEnd = -1L;
							}
							// A missing end (-1) with a known start fails this check, and a
							// missing start fails the next one.
							if (bkEnd >= bkStart) {
								if (bkStart > -1L) {
									if ((bkStart >= startOffset) && (bkEnd < endOffset)) {
										this.markIndexMap.put(hlink, paraIndex);
									}
								}
							}
							// Stops at the first name match, whether or not it was mapped.
							break;
						}
					}
				}
			}
		} catch (Exception err) {
			ShapeUtil.logException(err);
		}
	}

	/**
	 * Updates the -303 entry of the style's short array in charTable group 50, at styleIndex + 2.
	 * Unknown style ids and styles without an array are skipped, and a null color writes
	 * -2147483647.
	 */
	private void setStyleColor(int styleId, g color) {
		int styleIndex = this.attrModel.getStyleIndexByID(styleId);
		if (styleIndex > -1) {
			int pos = styleIndex + 2;
			Object arr = this.charTable.getAttribute(50, pos);
			if (arr != null) {
				arr = AttributeTextBuilder.putArrayAttribute(
						(short[]) arr, -303, color == null ? -2147483647
								: color.d());
				this.charTable.setAttribute(50, pos, arr);
			}
		}
	}

	/**
	 * Flags five and six are always set to -2. Zero sets all four sides to -2. A positive pixel
	 * width sets style 0x16 with the width in points, truncated to thousandths and passed through
	 * CellUtil.roundToTwipStep. A negative value sets only the defaults.
	 */
	private void applyBorder(int value, DoorsRecord caDoor, SheetView attrIndexer, TextStyle attrs) {

		// 默认
		attrs.hasFlagFive = true;
		attrs.flagFiveIndex = -2;
		attrs.hasFlagSix = true;
		attrs.flagSixIndex = -2;

		if (value == 0) {
			attrs.flagOneIndex = -2;
			attrs.hasFlagOne = true;
			attrs.flagTwoIndex = -2;
			attrs.hasFlagTwo = true;
			attrs.flagFourIndex = -2;
			attrs.hasFlagFour = true;
			attrs.flagThreeIndex = -2;
			attrs.hasFlagThree = true;

			caDoor.setAttribute(203, 18, Integer.valueOf(-2));
			caDoor.setAttribute(203, 21, Integer.valueOf(-2));
		} else if (value > 0) {
			float width = CellUtil.roundToTwipStep((int) ((value / MeasureUtil.pixelsPerPoint) * 1000f)) / 1000f;
			attrs.flagOneIndex = 0x16;
			attrs.flagOneRatio = width;
			attrs.hasFlagOne = true;
			attrs.flagTwoIndex = 0x16;
			attrs.flagTwoRatio = width;
			attrs.hasFlagTwo = true;
			attrs.flagFourIndex = 0x16;
			attrs.flagFourRatio = width;
			attrs.hasFlagFour = true;
			attrs.flagThreeIndex = 0x16;
			attrs.flagThreeRatio = width;
			attrs.hasFlagThree = true;

			caDoor.setAttribute(203, 18, Integer.valueOf(0x16));
			caDoor.setAttribute(203, 20, new Float(width));
			caDoor.setAttribute(203, 21, Integer.valueOf(0x16));
			caDoor.setAttribute(203, 23, new Float(width));
		}

	}

	/**
	 * On start, -1 keeps the current alignment but still pushes it, so pops stay balanced. On end,
	 * the previous top is restored, or -1 once the stack is empty. For example, [2] with a push of
	 * 0 becomes [2,0] with alignment 0, and the end restores [2] with alignment 2.
	 */
	private void pushAlign(int value, boolean isStart) {
		int count;
		if (isStart) {
			if (value != -1) {
				this.tableAlign = value;
			}
			this.alignStack.add(this.tableAlign);
		} else {
			count = this.alignStack.size();
			if (count > 0) {
				this.alignStack.dropLast();
				count--;
				if (count > 0) {
					this.tableAlign = this.alignStack.peek();
					return;
				}
			}
			this.tableAlign = -1;
		}
	}

	private void applyTabSettings(AttributeSet htmlAttrs) {
		String tabInterval = (String) htmlAttrs.getAttribute("tab-interval");
		if (StyleParser.hasText(tabInterval)) {
			float defaultTab = StyleParser.parseCssLength(tabInterval, 36F);
			attrModel.setDocTab(styler.docAttributes, defaultTab);
		}
		// Any non-empty text-justify-trim value, whatever its content, turns on punctuation-only
		// compression.
		String textJustifyTrim = (String) htmlAttrs.getAttribute("text-justify-trim");
		if (StyleParser.hasText(textJustifyTrim)) {
			attrModel.setOnlyCompressPunctuationSpace(styler.docAttributes, true);
		}
	}
}
