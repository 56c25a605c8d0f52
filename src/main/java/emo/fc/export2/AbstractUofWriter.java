package emo.fc.export2;

import com.android.a.a.g;

import emo.style.theme.ColorScheme;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.MeasureUtil;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.PageState;
import emo.fc.export.UofConstants;
import emo.fc.export.NodeInfo;
import emo.fc.i.export.BaseShapeWriter;
import emo.fc.para.CellUtil;
import emo.api.shape.SolidObject;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.api.view.layout.WrapInfo;
import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Document2;
import emo.api.text.model.Paragraph;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.StyleAttributes;
import emo.wp.model.WPAttrStyleManager;

import java.io.File;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

public abstract class AbstractUofWriter{
	public Element bookmarkRoot;
	public Namespace bookmarkNamespace;
	public Document settingsDocument;
	public Element settingsRoot;
	public Element commentsRoot;
	public Element revisionsElement;
	public Namespace fontNamespace;
	public Document chartDocument;
	public Element chartRoot;
	public Namespace chartNamespace;
	public Document hyperlinkDocument;
	public Document ruleDocument;
	public Element ruleRoot;
	public Document objectDocument;
	public Element objectRoot;
	public Namespace objectNamespace;
	public BaseShapeWriter shapeWriter;
	protected boolean revisionOpen;
	protected Vector<Long> insertIds;
	protected Vector<Long> deleteIds;
	protected Vector<String> endTags;
	protected Vector<String> insertAuthors;
	protected Vector<String> deleteAuthors;
	protected boolean fieldPending;
	protected Vector<Long> blockStarts;
	protected Vector<Long> blockEnds;
	private Element currentParagraph;
	private Element currentRun;
	private boolean fieldActive;
	private Vector<Long> fieldBoundaries;
	private IntArrayList fieldCodes;
	private IntArrayList fieldRefs;
	private Vector<Boolean> fieldFlags;
	private int boundaryIndex;
	private int currentLevel;
	private NodeInfo currentEntry;
	private Vector<NodeInfo> entryStack;
	private Vector<Long> rangeOffsets;
	private IntArrayList rangeTags;
	private IntArrayList rangeRefs;
	private Vector<Boolean> rangeFlags;
	private boolean tableOpen;
	private int[] activeCellAttrs;
	private boolean inCellRange;
	private int nestLevel;
	private int listLevel;
	private Vector<String> fontList;
	private Vector<FontDescriptor> fontDescriptors;
	private AttributeSet2 currentAttributes;
	private boolean hasBorder;
	private boolean hasShading;
	protected Vector<String> formatDates;
	protected Vector<String> formatAuthors;
	protected int columnCount;
	protected boolean trackingEnabled;
	protected Vector<Long> insertStarts;
	protected Vector<Long> insertEnds;
	protected Vector<String> insertValues;
	protected IntArrayList styleRefs;
	public String cellRangeId;
	protected SimpleAttributeSet pageStyle;
	protected AttributeSet2 attrCollector;
	protected boolean autoSize;
	protected int[] defaultMargins;
	protected IntHashtable2 styleCache;
	public boolean overlapAllowed;
	protected Vector<Long> annotationOffsets;
	protected Vector<Long> bookmarkOffsets;
	protected Vector<String> commentRefs;
	protected Vector<String> commentRefIds;
	public ColorScheme colorScheme;
	public int colorIndex;
	protected String prefix;
	protected String suffix;
	private Stack<PageState> elementStack;
	private int footnoteMode;
	private Element hyperlinkRoot;
	private int hyperIdCounter;
	private IntArrayList tableAttrs;
	private int doublelineCounter;
	private TableCursor tableCursor;
	private boolean hasRangeFlag;
	private boolean autoColorUnderline;
	private IntArrayList backgroundRefs;
	private int bulletSeqCounter;
	private int activeRevisionCount;
	private Vector<int[]> revisionRanges;
	private IntArrayList activeRevisions;
	private GrowableCharBuffer textBuffer;
	private boolean inNestedRange;
	private boolean hasTableFlag;
	private TreeSet<Long> fieldPositions;
	private Vector<Float> columnWidths;
	private int elementCount;
	private IntArrayList colorRefs;
	public Document2 layoutContext;
	public STAttrStyleManager styleManager;
	public DoorsRecord docAccess;
	public DoorsRecord attrSet;
	public Namespace uofNamespace;
	public Namespace drawingNamespace;
	public Namespace textNamespace;
	public Namespace tableNamespace;
	public Namespace styleNamespace;
	public Namespace presentationNamespace;
	public String docName;
	protected String namePrefix;
	public Document contentDocument;
	public Element contentBody;
	public Document metaDocument;
	public Namespace metaNamespace;
	public Document stylesDocument;
	public Element stylesRoot;
	public Namespace revisionNamespace;
	public Namespace hyperlinkNamespace;
	public Document bookmarkDocument;
	private int[] cellAttrs = new int[3];
	private int lastIndex = -1;
	public int exportMode;
	public DoorsDocument context;
	public String entryName;
	public String fileName;
	public AttributeTable attributeStore;

	public AbstractUofWriter(int exportMode, DoorsDocument context, File file, String entryName) {
		this.exportMode = exportMode;
		this.context = context;
		this.entryName = entryName;
		fileName = file.getName();
		attributeStore = context.getAttributeTable();
	}

	// Returns the text width of the autoshape bound to the attributes, or Integer.MAX_VALUE when it has none.
	private int getAutoshapeWidth(AttributeSet2 attributes, long offset) {
		try {
			int autoshape = styleManager.getAutoshape(attributes);
			if (autoshape != -2) {
				SolidObject shape = (SolidObject) attrSet.getObject(49, autoshape);
				if (shape != null) {
					if (shape.getEmbeddedObject() != null) {
						return Integer.MAX_VALUE;
					}
					int type = shape.getShapeType();
					// Only layout type 6 yields a real width. Every other layout type falls
					// through to the Integer.MAX_VALUE return at the end.
					if (shape.getLayoutType() == 6) {
						switch (type) {
							case 0:
							case 8:
							case 24:
								// Rotated shapes of these types get no width limit, but only when
								// the offset is below this threshold. At or above it the text
								// width is used even when the shape is rotated.
								if (shape.getRotation() != 0.0F && offset < 3458764513820540928L) {
									return Integer.MAX_VALUE;
								}
								return shape.getTextWidth();
							case 1:
								if (shape.getRotation() == 0.0F && ShapeUtil.getShapeCategory(shape) == 3) {
									return shape.getTextWidth();
								}
								return Integer.MAX_VALUE;
							case 7:
							case 18:
							case 21:
							case 22:
							case 28:
								return Integer.MAX_VALUE;
							case 15:
							case 27:
								if (shape.getRotation() != 0.0F) {
									return Integer.MAX_VALUE;
								}
								return shape.getTextWidth();
							case 2:
							default:
								return shape.getTextWidth();
						}
					}
				}
			}
		} catch (Exception e) {
			// failures count as no width limit
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Looks up the underline color when supUnderline is set, otherwise the font color. It checks
	 * the text attributes first, then the cell, then the cell's based style. Returns null when
	 * none of them gives a color.
	 */
	private g resolveBorderColor(AttributeSet2 txtSize, AttributeSet2 cell, boolean supUnderline) {
		if (txtSize != null) {
			if ((supUnderline && (StyleAttributes.hasAttribute(txtSize, -299, layoutContext)
							|| StyleAttributes.hasAttribute(txtSize, -266, layoutContext)))
					|| (!supUnderline && (StyleAttributes.hasAttribute(txtSize, -303, layoutContext)
							|| StyleAttributes.hasAttribute(txtSize, -7, layoutContext)))) {
				int dot = (supUnderline ? styleManager.getUnderlineColorScheme(txtSize)
						: styleManager.getFontColorScheme(txtSize));
				// scheme indices 0..7 are taken from the color scheme
				if (colorScheme != null && dot >= 0 && dot <= 7) {
					return colorScheme.getColor(dot);
				}
				return supUnderline
						? styleManager.getUnderlineColor(txtSize)
						: styleManager.getFontColor(txtSize);
			}
			else if ((supUnderline && StyleAttributes.hasAttribute(cell, -266, layoutContext))
						|| (!supUnderline && StyleAttributes.hasAttribute(cell, -7, layoutContext))) {
				int dot = (supUnderline 
						? styleManager.getUnderlineColorScheme(cell)
						: styleManager.getFontColorScheme(cell));
				if (colorScheme != null && dot >= 0 && dot <= 7) {
					return colorScheme.getColor(dot);
				}
			}
			// fall back to the based style
			else if ((supUnderline && !StyleAttributes.hasAttribute(cell, -299, layoutContext))
					|| (!supUnderline && !StyleAttributes.hasAttribute(cell, -303, layoutContext))) {
				int attr = styleManager.getBasedStyle(cell);	
				// A based style index of 0 or below means there is no based style to consult.
				if (attr > 0) {
					short[] based = (short[]) attrSet.getObject(50, attr);
					if (based != null) {
						SimpleAttributeSet set = new SimpleAttributeSet(based);
						if ((supUnderline && StyleAttributes.containsAttribute(based, -266))
								|| (!supUnderline && StyleAttributes.containsAttribute(based, -7))) {
							int dot = (supUnderline
									? styleManager.getUnderlineColorScheme(set)
									: styleManager.getFontColorScheme(set)); 
							if (colorScheme != null && dot >= 0 && dot <= 7) {
								return colorScheme.getColor(dot);
							}
						}
					}
				}
			}
		}
		return null;
	}

	private Element writeTableAttributes(Element parent, DoorsRecord record, SheetView sheetView, int[] margins,
			AttributeSet2 attributes, WrapInfo wrap, TextStyle tableStyle, int columns, int borderStyleA,
			float borderWidthA, g borderColorA, int borderStyleB, float borderWidthB, g borderColorB,
			Integer cellSpacing) {
		try {
			Element tableAttr = parent.addElement(new QName("文字表属性_41CC", textNamespace));
			Integer width = (Integer) record.getObject(203, 5);
			if (width != null && width.intValue() > 0) {
				Element widthEl = tableAttr.addElement(new QName("宽度_41A1", textNamespace));
				Object widthType = record.getObject(203, 8);
				String attrName;
				String attrValue;
				// Width type 1 is relative and stored in thousandths, capped at 600. For example
				// 50000 becomes 50.0. Other widths are converted to absolute length and capped at
				// 1584.
				if (widthType != null && ((Integer) widthType).intValue() == 1) {
					float relative = width.intValue() / 1000.0F;
					attrName = "相对宽度_41C0";
					attrValue = Float.toString(relative > 600.0F ? 600.0F : relative);
				} else {
					float absolute = CellUtil.convertLength(width) / 1000.0F;
					attrName = "绝对宽度_41BF";
					attrValue = Float.toString(absolute > 1584.0F ? 1584.0F : absolute);
				}
				widthEl.addAttribute(attrName, attrValue);
			}
			float[] widths = new float[columns];
			for (int col = 0; col < columns; col++) {
				int value = sheetView.getColumnAttribute(col, 16263);
				// A column with no width attribute defaults to 25000, which is written as 25.0.
				if (Integer.MAX_VALUE == value) {
					value = 25000;
				}
				widths[col] = value / 1000.0F;
			}
			Element widthSet = tableAttr.addElement(new QName("列宽集_41C1", textNamespace));
			for (int col = 0; col < columns; col++) {
				widthSet.addElement(new QName("列宽_41C2", textNamespace)).addText(Float.toString(widths[col]));
			}
			// Wrap and position elements are written only when wrapping is needed and record
			// attribute 11 equals 1. Otherwise only alignment and indent are written.
			if (styleManager.isNeedRaoPai(attributes) && Integer.valueOf(1).equals(record.getObject(203, 11))) {
				tableAttr.addElement(new QName("绕排_41C5", textNamespace)).addText("around");
				Element wrapMargin = tableAttr.addElement(new QName("绕排边距_41C6", textNamespace));
				float levelLeft = wrap.getLevelLeft();
				if (levelLeft >= 0.0F) {
					// A negative wrap distance means it is unset, and the attribute is left out.
					wrapMargin.addAttribute("左_C608", Float.toString(levelLeft / MeasureUtil.UNIT_PER_POINT));
				}
				float levelUp = wrap.getLevelUp();
				if (levelUp >= 0.0F) {
					wrapMargin.addAttribute("上_C609", Float.toString(levelUp / MeasureUtil.UNIT_PER_POINT));
				}
				float levelRight = wrap.getLevelRight();
				if (levelRight >= 0.0F) {
					wrapMargin.addAttribute("右_C60A", Float.toString(levelRight / MeasureUtil.UNIT_PER_POINT));
				}
				float levelDown = wrap.getLevelDown();
				if (levelDown >= 0.0F) {
					wrapMargin.addAttribute("下_C60B", Float.toString(levelDown / MeasureUtil.UNIT_PER_POINT));
				}
				Element position = tableAttr.addElement(new QName("位置_41C7", textNamespace));
				Element horizontal = position.addElement(new QName("水平_4106", drawingNamespace));
				byte horAlignTo = wrap.getHorAlignTo();
				// Relation codes other than 0 and 1 map to entry 2. Anchor types 0 to 4 are
				// written as relative anchors, and any other type as an absolute coordinate in
				// points.
				horizontal.addAttribute("相对于_410C",
						horAlignTo != 0 && horAlignTo != 1
								? UofConstants.horizontalRelations[2]
								: UofConstants.horizontalRelations[horAlignTo]);
				byte horAlignType = wrap.getHorAlignType();
				if (horAlignType != 0 && horAlignType != 1 && horAlignType != 2 && horAlignType != 3
						&& horAlignType != 4) {
					horizontal.addElement(new QName("绝对_4107", drawingNamespace))
							.addAttribute("值_4108", Float.toString(wrap.getX() / MeasureUtil.UNIT_PER_POINT));
				} else {
					horizontal.addElement(new QName("相对_4109", drawingNamespace))
							.addAttribute("参考点_410A", UofConstants.horizontalAnchors[horAlignType]);
				}
				Element vertical = position.addElement(new QName("垂直_410D", drawingNamespace));
				byte verAlignTo = wrap.getVerAlignTo();
				vertical.addAttribute("相对于_C647",
						verAlignTo != 0 && verAlignTo != 1
								? UofConstants.verticalRelations[2]
								: UofConstants.verticalRelations[verAlignTo]);
				byte verAlignType = wrap.getVerAlignType();
				if (verAlignType != 0 && verAlignType != 1 && verAlignType != 2 && verAlignType != 3
						&& verAlignType != 4) {
					vertical.addElement(new QName("绝对_4107", drawingNamespace))
							.addAttribute("值_4108", Float.toString(wrap.getY() / MeasureUtil.UNIT_PER_POINT));
				} else {
					vertical.addElement(new QName("相对_4109", drawingNamespace))
							.addAttribute("参考点_410B", UofConstants.verticalAnchors[verAlignType]);
				}
				if (wrap.isAllowOverlap()) {
					tableAttr.addElement(new QName("是否允许重叠_4231", textNamespace)).addText("true");
				}
			} else {
				int alignment = CellUtil.getTableAlignment(attributes, record, styleManager.getDirection(attributes) == 1,
						layoutContext, (WPAttrStyleManager) styleManager);
				// Alignment values outside 0 to 2 fall back to 0. The left indent is written only
				// for alignment 0.
				if (alignment < 0 || alignment > 2) {
					alignment = 0;
				}
				tableAttr.addElement(new QName("对齐_41C3", textNamespace)).addText(UofConstants.tableAlignments[alignment]);
				if (alignment == 0) {
					Integer leftIndent = (Integer) record.getObject(203, 10);
					if (leftIndent != null) {
						tableAttr.addElement(new QName("左缩进_41C4", textNamespace))
								.addText(Float.toString(CellUtil.convertLength(leftIndent.intValue()) / 1000.0F));
					}
				}
			}
			writeTableBorders(tableAttr, tableStyle, borderStyleA, borderWidthA, borderColorA, borderStyleB,
					borderWidthB, borderColorB);
			writeCellShading(tableAttr, tableStyle);
			Object autoFit = record.getObject(203, 6);
			// An autofit value that is missing counts the same as 1, so the table is marked as
			// auto-sized.
			if (autoFit == null || Integer.valueOf(1).equals(autoFit)) {
				tableAttr.addElement(new QName("是否自动调整大小_41C8", textNamespace))
						.addText("true");
			}
			// The margin array is ordered top, left, bottom, right, while the attributes are
			// written left, top, right, bottom. Values of 0 or below are written as "0".
			if (margins != null && margins.length == 4) {
				Element cellMargin = tableAttr.addElement(new QName("默认单元格边距_41CA", textNamespace));
				cellMargin.addAttribute("左_C608", margins[1] > 0 ? Float.toString(margins[1] / 1000.0F) : "0");
				cellMargin.addAttribute("上_C609", margins[0] > 0 ? Float.toString(margins[0] / 1000.0F) : "0");
				cellMargin.addAttribute("右_C60A", margins[3] > 0 ? Float.toString(margins[3] / 1000.0F) : "0");
				cellMargin.addAttribute("下_C60B", margins[2] > 0 ? Float.toString(margins[2] / 1000.0F) : "0");
			}
			// A positive spacing is converted and written as is, and -1 is written as zero
			// spacing. Zero, other negative values and null write no element.
			if (cellSpacing != null) {
				if (cellSpacing.intValue() > 0) {
					tableAttr.addElement(new QName("默认单元格间距_41CB", textNamespace))
							.addText(Float.toString(CellUtil.convertLength(cellSpacing.intValue()) / 1000.0F));
				} else if (cellSpacing.intValue() == -1) {
					tableAttr.addElement(new QName("默认单元格间距_41CB", textNamespace)).addText("0");
				}
			}
			return tableAttr;
		} catch (Exception e) {
			ShapeUtil.logException(e);
			return null;
		}
	}

	private Element writeContent(Element element, Paragraph paragraph, long offset, String label) {
		AttributeSet2 attributes = paragraph.getAttributes();
		boolean hasCellAttrs = hasActions(attributes, cellAttrs);
		if (!hasCellAttrs && exportMode == 1) {
			int width = getAutoshapeWidth(attributes, offset);
			// Integer.MAX_VALUE means no limit and negative widths are ignored. Only a real width
			// turns these paragraph attributes into a cell range in export mode 1.
			if (width > -1 && width != Integer.MAX_VALUE) {
				cellAttrs[0] = styleManager.getAttribute(attributes.getOtherAttr(), 32727);
				cellAttrs[1] = styleManager.getAttribute(attributes.getOtherAttr(), 32726);
				cellAttrs[2] = width;
				hasCellAttrs = true;
			}
		}
		// Cell ranges are written as a start and end pair around the paragraphs that share the
		// same three cell values. The range is closed when the values disappear, and closed then
		// reopened under a new id when they change.
		if (inCellRange) {
			if (!hasCellAttrs) {
				writeRangeEnd(element, true, cellRangeId);
				inCellRange = false;
				cellRangeId = null;
				activeCellAttrs = null;
			} else if (!sameIntArray(activeCellAttrs, cellAttrs)) {
				// the attributes changed: close the open range and start a new one
				writeRangeEnd(element, true, cellRangeId);
				cellRangeId = nextRangeId();
				// A copy is stored because cellAttrs is a reused field that the next paragraph
				// overwrites. Sharing the array would make every later comparison equal.
				activeCellAttrs = copyArray(cellAttrs);
				inCellRange = true;
				writeRangeStart(element, cellRangeId, UofConstants.rangeKinds[2], UofConstants.rangeKinds[2]);
			}
		} else if (hasCellAttrs) {
			cellRangeId = nextRangeId();
			activeCellAttrs = copyArray(cellAttrs);
			inCellRange = true;
			writeRangeStart(element, cellRangeId, UofConstants.rangeKinds[2], UofConstants.rangeKinds[2]);
		}
		// Tracked insertions (1) and deletions (0) that end at this offset are closed before any
		// new revision is opened.
		if (trackingEnabled) {
			removeRevision(element, attributes, offset, 1);
			removeRevision(element, attributes, offset, 0);
		}
		int[] revision = styleManager.getRevision(attributes);
		if (revision != null) {
			writeRevisions(element, revision);
		} else if (activeRevisionCount != 0) {
			// close all still open revisions, innermost first
			for (int i = activeRevisionCount - 1; i >= 0; i--) {
				addRevisionEnd(element, activeRevisions.get(i));
			}
			activeRevisionCount = 0;
			activeRevisions.clear();
			revisionRanges.clear();
		}
		// Field text goes through writeField, which may return a different element. Later content
		// is then added to that element instead of the one passed in.
		if (fieldActive && styleManager.isField(attributes)) {
			element = writeField(element, paragraph, offset, label);
		} else {
			writeRun(element, attributes, offset, label);
		}
		return element;
	}
 
	/**
	 * index selects a pair of parallel lists: 0 is insert/delete revisions, 1 is
	 * comments/bookmarks, 2 is block or format marks. end picks which side of the pair. The two
	 * lists on the chosen side must shrink at the same pos or they fall out of step. Any other
	 * index throws.
	 */
	private void removeItemAt(int index, int pos, boolean end) {
		switch (index) {
			case 0:
				if (end) {
					endTags.remove(pos);
					insertIds.remove(pos);
					insertAuthors.remove(pos);
				} else {
					deleteIds.remove(pos);
					deleteAuthors.remove(pos);
				}
				break;
			case 1:
				if (end) {
					commentRefs.remove(pos);
					annotationOffsets.remove(pos);
				} else {
					commentRefIds.remove(pos);
					bookmarkOffsets.remove(pos);
				}
				break;
			case 2:
				if (end) {
					blockStarts.remove(pos);
					formatDates.remove(pos);
				} else {
					blockEnds.remove(pos);
					formatAuthors.remove(pos);
				}
				break;
			default:
				throw new IllegalArgumentException("参数错误！");
		}
		
	}

	private void addRevisionInfo(String revId, int color, String date) {
		Element e = revisionsElement.addElement(new QName("修订信息_B60F", revisionNamespace));
		e.addAttribute("标识符_B610", revId);
		e.addAttribute("作者_B611", ColorUtil.makeId("auth", color));
		e.addAttribute("日期_B612", date);
	}
	
	private void collectRanges(Vector<Long> offsets, IntArrayList tags,
			IntArrayList refs, Vector<Boolean> flags, int rangeType) {
		try {
			if (attrSet == null) {
				return;
			}
			int i, b, insertPos;
			int count = attrSet.getCount(rangeType);
			if (count < 1) {
				return;
			}
			long startPos, bodyStart, endPos;
			Object o[] = attrSet.getObjects(rangeType);
			TextSegment r;
			for (b = 0; b < count; b++) {
				r = (TextSegment) o[b];
				if (r != null) {
					int group = r.getLowFlags();
					boolean isSpan = r.isSpanFlag();
					startPos = layoutContext.getPosition(r.getStartPosition());
					bodyStart = layoutContext.getPosition(r.getBodyPosition()) - 1;
					endPos = layoutContext.getPosition(r.getEndPosition())-1;
					// Only a well-ordered range counts here: start at or after 0, body strictly
					// after start, end strictly after body. Body and end positions are stepped
					// back by one, so they point at the last character before each marker.
					if(endPos > bodyStart && bodyStart > startPos && startPos >= 0) {
						int size = offsets.size();
						insertPos = -1;
						// Searches for an insertion point that keeps offsets sorted. The new range
						// goes first when it ends before the first entry, or between two
						// neighbours when it falls entirely between them. With fewer than two
						// entries the loop never runs and the range is appended.
						for (i = 0; i < size - 1; i++) {
							long cur = offsets.elementAt(i).longValue();
							long next = offsets.elementAt(i + 1).longValue();
							if (i == 0 && endPos < cur) {
								insertPos = i;
								break;
							} else if (startPos > cur && endPos < next) {
								insertPos = i+1;
								break;
							}
						}
						// The four lists are parallel and must stay the same length and order.
						// Each offset gets its tag (19 start, 20 body, 21 end), the range's group
						// and its span flag at the same index.
						if (insertPos >= 0) {
							int index = insertPos;
							offsets.insertElementAt(startPos, insertPos);
							tags.insert(19, index);
							refs.insert(group, index);
							flags.insertElementAt(isSpan, index);
							offsets.insertElementAt(bodyStart, ++index);
							tags.insert(20, index);
							refs.insert(group, index);
							flags.insertElementAt(isSpan, index);
							offsets.insertElementAt(endPos, ++index);
							tags.insert(21, index);
							refs.insert(group, index);
							flags.insertElementAt(isSpan, index);
						} else {
							offsets.addElement(startPos);
							offsets.addElement(bodyStart);
							offsets.addElement(endPos);
							tags.append(19);
							tags.append(20);
							tags.append(21);
							refs.append(group);
							refs.append(group);
							refs.append(group);
							flags.addElement(isSpan?Boolean.TRUE:Boolean.FALSE);
							flags.addElement(isSpan?Boolean.TRUE:Boolean.FALSE);
							flags.addElement(isSpan?Boolean.TRUE:Boolean.FALSE);
						}
					}else if (CellUtil.isCellGroup(group) && bodyStart<0&& endPos > startPos && startPos >= 0){
						// range without a body position: only start and end are recorded
						int size = offsets.size();
						insertPos = -1;
						for (i = 0; i < size - 1; i++) {
							long cur = offsets.elementAt(i).longValue();
							long next = offsets.elementAt(i + 1).longValue();
							if (i == 0 && endPos < cur) {
								insertPos = i;
								break;
							} else if (startPos > cur && endPos < next) {
								insertPos = i+1;
								break;
							}
						}
						if (insertPos >= 0) {
							int index = insertPos;
							offsets.insertElementAt(startPos, index);
							tags.insert(19, index);
							refs.insert(group, index);
							flags.insertElementAt(isSpan, index);
							offsets.insertElementAt(endPos, ++index);
							tags.insert(21, index);
							refs.insert(group, index);
							flags.insertElementAt(isSpan, index);
						} else {
							offsets.addElement(startPos);
							offsets.addElement(endPos);
							tags.append(19);
							tags.append(21);
							refs.append(group);
							refs.append(group);
							flags.addElement(isSpan?Boolean.TRUE:Boolean.FALSE);
							flags.addElement(isSpan?Boolean.TRUE:Boolean.FALSE);
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	private void flushComments(Element root) {
		// Buffered text is written as a single element and the buffer is cleared, so the same text
		// is never written twice.
		if (textBuffer.length() > 0) {
			addTextElement(root, textBuffer.toString());
			textBuffer.clear();
		}
	}
	
	private void writeLineStyle(Element styleEl, int style1, g color1, float width) {
		// A zero or negative width, or style -2, is written with the first line style. The width
		// and color attributes are written in either case.
		if ((width<=0|| style1==-2)) {
			styleEl.addAttribute("线型_C60D", UofConstants.borderLineStyles[0]);
		}else{
			writeLineAndDash(styleEl, style1);
		}
		styleEl.addAttribute("宽度_C60F", Float.toString(width));
		styleEl.addAttribute("颜色_C611", ColorUtil.toColorString(color1));
	}
}
