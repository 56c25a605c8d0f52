package emo.fc.html;

import emo.api.control.CommentInfo;
import emo.api.doc.DocStyle;
import emo.api.doc.Workbook;
import emo.api.text.model.AttributeSet;
import emo.api.text.model.Paragraph;
import emo.api.view.table.TableView;
import emo.commonkit.MeasureUtil;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.style.css.AttributeCache;
import emo.fc.util.NumberUtil;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.segment.TextSegment;
import emo.style.IntArrayList;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import orge.dom4j.Attribute;
import orge.dom4j.Element;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 *  WP HTML 存储
 */
public class HtmlExporter {
	private boolean inField;
	private Vector<Long> beginPositions;
	private Vector<Long> bookmarkEnds;
	private Vector<String> bookmarkNames;
	private boolean hasBookmarks;
	private Vector<Long> bookmarkStarts;
	private Vector<Long> bookmarkEnds2;
	private Vector<Long> bookmarkStarts2;
	private Vector<Long> bookmarkEnds3;
	private Vector<String> bookmarkNames2;
	private Vector<String> fieldStrings;
	private boolean inFieldCode;
	private boolean summaryFlag;
	private FileLink currentLink;
	private Vector<TextSegment> elementsCache;
	private boolean fieldsEnabled;
	private Vector<Long> fieldPositions;
	private IntArrayList cellBorderTop;
	private IntArrayList cellBorderBottom;
	private int fieldIndex;
	private int fieldDepth2;
	protected DoorsDocument context;
	private Vector<Long> commentRefStarts;
	private Vector<Long> commentEnds;
	private Vector<Long> annotationStarts;
	private Vector<Long> annotationEnds;
	private IntArrayList annotationIds;
	private IntArrayList bookmarkIndex;
	private IntArrayList commentBorderBottom;
	private Vector<CommentInfo> commentElements;
	private TreeSet<Long> bookmarkSet;
	private ArrayList<Long> commentAnchors;
	private HashMap<Integer, String> commentLabels;
	private Vector<String> fieldTextParts;
	private int bodyFontAttr;
	private int columnIndex;
	private Calendar calendar;
	private Element bodyElement;
	private int maxStyleIndex;
	private int generatedStyleCount;
	private FieldInfo currentField;
	private Hashtable<Long, TextSegment> charStyleByPos;
	private Vector<FieldInfo> fieldStack;
	private boolean hasPendingRuns;
	private Vector<String> pendingNames;
	private FileLink fontBorder;
	private boolean hasCaption;
	private boolean hasSummary;
	private boolean hasPendingParagraph;
	private int savedLevel;
	private int savedNestingDepth;
	private FieldInfo currentShape;
	private Element headElement;
	private TableView currentTableView;
	private DocStyle docStyle;
	private Element pendingElement;
	private Element pendingBorderElement;
	private short[] pendingShorts;
	private byte alignmentCode;
	private boolean inEquation;
	private WPDocument document;
	private AttributeTable bodyDoor;
	private AttributeTable attributeModel;
	private DoorsRecord bookHolder;
	private Workbook book;
	private AttributeStyleManager attrHelper;
	private HtmlNamespaces namespaces;
	private String outputPath;
	private FileOutputStream output;
	private OutputFormat outputFormat;
	private CellRange[] cellBorders;
	private long rangeStart;
	private long rangeEnd;
	private long position;
	private long currentOffset;
	private int exportMode;
	private int index;
	private ExportState exportState;
	private boolean aborted;
	private boolean inParagraph;
	private TextRangeElement currentRange;
	private TextRangeElement prevRange;
	private Element currentElement;
	private Vector<String> bookmarks = new Vector<>();
	private Vector<Long> pendingPositionsA = new Vector<>();
	private Vector<Long> pendingPositionsB = new Vector<>();
	private Vector<Long> pendingPositionsC = new Vector<>();
	private Vector<Long> endOffsets = new Vector<>();
	private Vector<String> savedNames = new Vector<>();
	private Vector<String> pendingNamesB = new Vector<>();
	private Vector<Long> pendingLongs = new Vector<>();
	private IntArrayList savedLevelCounters = new IntArrayList();
	private IntArrayList frameStyles = new IntArrayList();
	private Vector<FieldInfo> fieldStackCopy = new Vector<>();
	private IntHashtable2 blockAttributes = new IntHashtable2(24);
	private AttributeCache attributeCache = new AttributeCache();
	private Vector<Paragraph> footnoteElements = new Vector<>();
	private Vector<Paragraph> endnoteElements = new Vector<>();
	private long lastPosition = -1L;

		/**
		 * 只写出落在当前导出范围内的那部分文本
		 */
		private Element writeTextRun(Element htmlElem, Element styleElem,Paragraph paragraph, long start, String text) {
			int len=text.length();
			long end=start + len;
			String text2 = text;
			long offset2 = start;
			long eStart=rangeStart;
			// The export window is the half-open span [rangeStart, rangeEnd); a run that reaches
			// rangeEnd sets aborted so the caller stops after it. Example: start 10, text length
			// 5, range [8, 15) gives end 15, the whole run is kept and aborted is set.
			if (( (start>=eStart)&&(end<=rangeEnd))) {
				if (end==rangeEnd) {
					aborted = true;
				} //end if
			} else {
				// The run starts inside the window but runs past its end, so only the head up to
				// rangeEnd is kept. Example: start 10, length 8, rangeEnd 15 keeps the first 5
				// characters.
				if (( (start>=eStart)&&(start<rangeEnd))&&(end>rangeEnd)) {
					text2 = text.substring(0,(int)( rangeEnd-start));
					aborted = true;
				} else {
					// The run starts before the window and ends inside it, so the leading part
					// before rangeStart is cut and the written offset moves to rangeStart.
					// Example: start 5, length 7, rangeStart 8 keeps characters 3 to 7 at offset
					// 8.
					if (( start<eStart)&&(end<=rangeEnd)&&(end>eStart)) {
						if (end==rangeEnd) {
							aborted = true;
						} //end if
						int from=(int) (eStart-start);
						int to=(int) (end-start);
						text2 = text.substring(from,to);
						offset2 = eStart;//这里涉及前后了
					} else {
						// The run covers the whole window, so only the middle slice from
						// rangeStart to rangeEnd is kept, and export stops after it.
						if (( start<eStart)&&(end>rangeEnd)) {
							aborted = true;
							int from=(int) (eStart-start);
							int to=(int) (rangeEnd-start);
							text2 = text.substring(from,to);
						} else {
							// Runs wholly outside the window are skipped, including a run that
							// ends exactly at rangeStart.
							return htmlElem;
						} //end if
					} //end if
				} //end if
			} //end if
			// A zero-length slice writes nothing, so the field writer is never called with empty
			// text.
			if (text2.length()==0) {
				return htmlElem;
			}
			// The possibly trimmed text is written with the trimmed offset, and only when the
			// paragraph attributes pass shouldExport.
			return shouldExport(paragraph.getAttributes()) ? writeField(htmlElem, styleElem, paragraph, offset2, text2) : htmlElem;
		}

	private DefaultIValue addTableCell(Element tableElem, int cellWidth, int colspan, String cssAttr, DefaultIValue iValue) {
		short ppt=2;
		Element cellElem = tableElem.addElement("td");
		DefaultIValue cellStyle = new DefaultIValue();
		cellStyle.setQuoteStrategy(ppt);
		try {
			cellElem.addAttribute("width", Integer.toString(cellWidth));
			if (colspan>1) {
				cellElem.addAttribute("colspan", Integer.toString(colspan));
			} //end if
			cellStyle.addAttribute("mso-cell-special", "placeholder"); //占位
			cellStyle.addAttribute("border", "none");//去边框
			cellStyle.addAttribute("padding", "0pt 0pt 0pt 0pt");//去边距
			Element addElement = cellElem.addElement("p");
			addElement.addAttribute("class", "MsoNormal");
			addElement.addText(" ");
			// The width is turned from pixels into points and kept at three decimals. Example: 96
			// px at 1.333 px per point gives 72000, written as 72.0pt.
			int octalNum = (int) (cellWidth / MeasureUtil.pixelsPerPoint * 1000.0f);
			iValue.addAttribute(cssAttr, NumberUtil.round(octalNum) / 1000.0f + "pt");
		} catch (Exception e) {
			ShapeUtil.logException(e);
		} finally {
			// The style attribute is attached in finally, so the cell keeps its placeholder style
			// even when a step above throws.
			cellElem.add(new CompoundAttribute("style", cellStyle));
		}
		return cellStyle;
	}


	private void clearState() {
		int endIndex=0;
		try {
				if (attributeModel!=null) {
					 endIndex = attributeModel.getCount(48);
					// Entries added during export in tables 48 and 26 are removed from the end
					// back down to the saved counts bodyFontAttr and columnIndex, so the shared
					// model returns to its earlier size.
					if (endIndex>bodyFontAttr) {
						endIndex--;
						while (endIndex >= bodyFontAttr) {
							attributeModel.remove(48, endIndex);
							endIndex--;
						}
					} //end if
					endIndex = attributeModel.getCount(26);
					if (endIndex>columnIndex) {
						endIndex--;
						while (endIndex >= columnIndex) {
							attributeModel.remove(26, endIndex);
							endIndex--;
						}
					} //end if
				}
					this.headElement = null;
					this.document = null;
					this.bodyDoor = null;
					this.attributeModel = null;
					this.bookHolder = null;
					this.book = null;
					this.attrHelper = null;
					this.context = null;
					this.namespaces = null;
					this.outputPath = null;
				// The output stream is closed before the remaining state is released. Any
				// exception from here on is logged, and every field after that point stays set.
				if (output!=null) {
					output.close();
					output = null;
				}
					this.outputFormat = null;
				this.exportState = null;
				this.aborted = false;
				this.cellBorders = null;
					this.currentRange = null;
					this.prevRange = null;
					this.currentLink = null;
					this.currentElement = null;
					this.inField = false;
					this.bodyElement = null;
					this.hasBookmarks = false;
				if (this.beginPositions!=null) {
						this.beginPositions.clear();
						this.beginPositions = null;
					}
				if (this.bookmarkEnds!=null) {
						this.bookmarkEnds.clear();
						this.bookmarkEnds = null;
					}
				if (this.bookmarkNames!=null) {
						this.bookmarkNames.clear();
						this.bookmarkNames = null;
					}
				if (this.bookmarkStarts!=null) {
						this.bookmarkStarts.clear();
						this.bookmarkStarts = null;
					}
				if (this.bookmarkEnds2!=null) {
						this.bookmarkEnds2.clear();
						this.bookmarkEnds2 = null;
					}
				if (this.bookmarkStarts2!=null) {
						this.bookmarkStarts2.clear();
						this.bookmarkStarts2 = null;
					}
				if (this.bookmarkEnds3!=null) {
						this.bookmarkEnds3.clear();
						this.bookmarkEnds3 = null;
					}
				if (this.bookmarkNames2!=null) {
						this.bookmarkNames2.clear();
						this.bookmarkNames2 = null;
					}
				if (this.fieldStrings!=null) {
						this.fieldStrings.clear();
						this.fieldStrings = null;
					}
				if (this.bookmarks!=null) {
						this.bookmarks.clear();
						this.bookmarks = null;
					}
					this.hasPendingRuns = false;
				if (this.pendingPositionsA!=null) {
						this.pendingPositionsA.clear();
						this.pendingPositionsA = null;
					}
				if (this.pendingPositionsB!=null) {
						this.pendingPositionsB.clear();
						this.pendingPositionsB = null;
					}
				if (this.pendingPositionsC!=null) {
						this.pendingPositionsC.clear();
						this.pendingPositionsC = null;
					}
				if (this.endOffsets!=null) {
						this.endOffsets.clear();
						this.endOffsets = null;
					}
				if (this.savedNames!=null) {
						this.savedNames.clear();
						this.savedNames = null;
					}
				if (this.pendingNames!=null) {
						this.pendingNames.clear();
						this.pendingNames = null;
					}
				if (this.pendingNamesB!=null) {
						this.pendingNamesB.clear();
						this.pendingNamesB = null;
					}
					this.fontBorder = null;
					this.hasCaption = false;
					this.hasSummary = false;
					this.fieldsEnabled = false;
				if (this.charStyleByPos!=null) {
						this.charStyleByPos.clear();
						this.charStyleByPos = null;
					}
				if (this.fieldPositions!=null) {
						this.fieldPositions.clear();
						this.fieldPositions = null;
					}
				if (this.cellBorderTop!=null) {
						this.cellBorderTop.clear();
						this.cellBorderTop = null;
					}
				if (this.cellBorderBottom!=null) {
						this.cellBorderBottom.clear();
						this.cellBorderBottom = null;
					}
					this.currentField = null;
				if (this.fieldStack !=null) {
						this.fieldStack .clear();
						this.fieldStack = null;
					}
				if (this.elementsCache!=null) {
						this.elementsCache.clear();
						this.elementsCache = null;
					}
					this.hasPendingParagraph = false;
				if (this.pendingLongs!=null) {
						this.pendingLongs.clear();
						this.pendingLongs = null;
					}
				if (this.savedLevelCounters!=null) {
						this.savedLevelCounters.clear();
						this.savedLevelCounters = null;
					}
				if (this.frameStyles!=null) {
						this.frameStyles.clear();
						this.frameStyles = null;
					}
					this.currentShape = null;
				if (this.fieldStackCopy!=null) {
						this.fieldStackCopy.clear();
						this.fieldStackCopy = null;
					}
				if (this.blockAttributes!=null) {
						this.blockAttributes.clear();
						this.blockAttributes = null;
					}
				if (this.footnoteElements!=null) {
						this.footnoteElements.clear();
						this.footnoteElements = null;
					}
				if (this.endnoteElements!=null) {
						this.endnoteElements.clear();
						this.endnoteElements = null;
					}
				if (this.exportState!=null) {
						this.exportState.dispose();
						this.exportState = null;
					}
					this.attributeCache = null;
					this.docStyle = null;
					this.currentTableView = null;
				if (this.commentRefStarts!=null) {
						this.commentRefStarts.clear();
						this.commentRefStarts = null;
					}
				if (this.commentEnds!=null) {
						this.commentEnds.clear();
						this.commentEnds = null;
					}
				if (this.annotationStarts!=null) {
						this.annotationStarts.clear();
						this.annotationStarts = null;
					}
				if (this.annotationEnds!=null) {
						this.annotationEnds.clear();
						this.annotationEnds = null;
					}
				if (this.annotationIds!=null) {
						this.annotationIds.clear();
						this.annotationIds = null;
					}
				if (this.bookmarkIndex !=null) {
						this.bookmarkIndex.clear();
						this.bookmarkIndex = null;
					}
				if (this.commentBorderBottom!=null) {
						this.commentBorderBottom.clear();
						this.commentBorderBottom = null;
					}
				if (this.commentElements!=null) {
						this.commentElements.clear();
						this.commentElements = null;
					}
				if (this.bookmarkSet!=null) {
						this.bookmarkSet.clear();
						this.bookmarkSet = null;
					}
				if (this.commentAnchors!=null) {
						this.commentAnchors.clear();
						this.commentAnchors = null;
					}
				if (this.commentLabels!=null) {
						this.commentLabels.clear();
						this.commentLabels = null;
					}
				if (this.fieldTextParts!=null) {
						this.fieldTextParts.clear();
						this.fieldTextParts = null;
					}
					this.calendar = null;
					this.pendingElement = null;
					this.pendingBorderElement = null;
					this.pendingShorts = null;
		} catch (Exception e){
			ShapeUtil.logException(e);
		}
	}

	/**
	 * 	收集书签的起止位置和名称，类型为7、8的书签不收集
	 */
	private void collectBookmarks(int bookmarkIndex) {
		try {
			int cCount = attributeModel.getCount(bookmarkIndex);
			if (cCount>0) {
				Object[] nodeObject = attributeModel.getObjects(bookmarkIndex);
				for (int i=0;i<cCount;i++) {
					Bookmark bookmark=(Bookmark) nodeObject[i];
					if (bookmark!=null) {
						int type = bookmark.getType();
						// Bookmarks of type 7 and 8 are skipped. The three lists get one entry per
						// kept bookmark, so they stay parallel by index.
						if (type==7||type==8) {
							continue;
						} else {
							long startPos = document.getPosition(bookmark.getStart());
							long endPos = document.getPosition(bookmark.getEnd());
							beginPositions.addElement(startPos);
							bookmarkEnds.addElement(endPos);
							bookmarkNames.addElement(bookmark.getName());
						} //end if
					} //end if
				} //end for
			} //end if
		} catch (Exception e){
			ShapeUtil.logException(e);
		}
	}

	/**
	 * 保存当前导出范围的状态，并切换到新的范围
	 */
	private void pushRange(int sonTableIndex,long offset, long end) {
		// The old mode and window are kept in index, position and currentOffset before the new
		// window replaces them, so the outer range can be resumed later.
		index = exportMode;
		exportMode = sonTableIndex;
		position = rangeStart;
		currentOffset = rangeEnd;
		rangeStart = offset;
		rangeEnd = end;
		prevRange = currentRange;
		hasPendingParagraph = false;
		pendingLongs.clear();
		savedLevelCounters.clear();
		frameStyles.clear();
		savedLevel = 0;
		savedNestingDepth = 0;
		currentShape = null;
		fieldStackCopy.clear();
		hasPendingRuns = false;
		pendingPositionsA.clear();
		pendingPositionsB.clear();
		pendingPositionsC.clear();
		endOffsets.clear();
		savedNames.clear();
		pendingNames = null;
		pendingNamesB.clear();

		// Open field state is moved into the pending copies and then cleared, so fields opened in
		// the outer range do not leak into the nested one. The three lists are read at the same
		// index i and must stay the same length.
		if (fieldsEnabled) {
			hasPendingParagraph = true;
			for (int i = 0; i < fieldPositions.size(); i++) {
				pendingLongs.add(fieldPositions.elementAt(i));
				savedLevelCounters.add(cellBorderTop.get(i));
				frameStyles.add(cellBorderBottom.get(i));
			}
			savedLevel = fieldIndex;
			savedNestingDepth = fieldDepth2;
			currentShape = currentField;
			fieldStackCopy.addAll(fieldStack);
			fieldsEnabled = false;
			fieldPositions.clear();
			cellBorderTop.clear();
			cellBorderBottom.clear();
			fieldIndex = 0;
			fieldDepth2 = 0;
			currentField = null;
			fieldStack.clear();
		} //end if
		// Bookmark state is handed over in the same way; fieldStrings is copied only when it
		// exists, and pendingNames stays null otherwise.
		if (hasBookmarks) {
			hasPendingRuns = true;
			pendingPositionsA.addAll(bookmarkStarts);
			pendingPositionsB.addAll(bookmarkEnds2);
			pendingPositionsC.addAll(bookmarkStarts2);
			endOffsets.addAll(bookmarkEnds3);
			savedNames.addAll(bookmarkNames2);
			if (fieldStrings!=null) {
				pendingNames = new Vector<>();
				pendingNames.addAll(fieldStrings);
			} //end if
			pendingNamesB.addAll(bookmarks);
			hasBookmarks = false;
			bookmarkStarts.clear();
			bookmarkEnds2.clear();
			bookmarkNames2.clear();
			bookmarkStarts2.clear();
			bookmarkEnds3.clear();
			fieldStrings = null;
			bookmarks.clear();
		} //end if

		fontBorder = currentLink;
		hasCaption = inFieldCode;
		hasSummary = summaryFlag;

		// The outer aborted flag and border settings are saved before clearPendingState runs,
		// because that call may reset them.
		inParagraph = aborted;
		pendingBorderElement = pendingElement;
		pendingShorts = exportState.borderAttributes;
		alignmentCode = exportState.alignment;

		clearPendingState();
		// The previous border-suppression flag is saved first and borders are then suppressed for
		// the whole nested range.
		inEquation = exportState.borderSuppressed;
		exportState.borderSuppressed = true;
	}

	private void writeStyle(int styleIndex, byte[] visitedFlags, String[] names, IntHashtable2 parentNameMap, short[] borderAttrs) {
		try {
			// visitedFlags marks styles already written, so a style reached again through a parent
			// chain is emitted only once and cycles end.
			if (visitedFlags[styleIndex] > 0) {
				return;
			}
			// Style index 10 is never written as its own rule; when it is a parent,
			// defaultParaModel stands in for its attributes.
			if (styleIndex == 10) {
				return;
			}
			visitedFlags[styleIndex] = 1;
			String styleName = names[styleIndex].substring(1);
			parentNameMap.put(styleIndex, styleName);
			// The packed attributes for style n are stored at slot n + 2 of table 50.
			int packedOffset = styleIndex + 2;
			short[] attrs = (short[])this.attributeModel.getObject(50, packedOffset);
			SimpleAttributeSet resolvedAttrs = new SimpleAttributeSet(attrs);
			this.blockAttributes.put(styleIndex, resolvedAttrs);
			if (styleIndex == 0) {
				this.exportState.charAttrs = resolvedAttrs;
			}
			int parentStyleId = this.attrHelper.getBasedStyle(attrs);
			// A style naming itself as its parent is treated as having no parent, the same as an
			// out-of-range parent id.
			if (parentStyleId == styleIndex) {
				parentStyleId = 4095;
			}
			AttributeSet parentAttrSet = null;
			if (parentStyleId > -1 && parentStyleId < this.maxStyleIndex) {
				// The parent is written first, so its resolved attributes and name are in
				// blockAttributes and parentNameMap before this style uses them.
				if (visitedFlags[parentStyleId] == 0) {
					this.writeStyle(parentStyleId, visitedFlags, names, parentNameMap, borderAttrs);
				}
				parentAttrSet = parentStyleId == 10 ? this.exportState.defaultParaModel : (AttributeSet)this.blockAttributes.get(parentStyleId);
				this.exportState.charElement = parentAttrSet;
			} else {
				parentStyleId = 4095;
				this.exportState.charElement = this.exportState.defaultParaModel;
			}
			int nextStyleId = PackedTable.lookup(attrs, -12);
			// A missing or out-of-range next-style id falls back to the style itself, and then no
			// mso-style-next is written.
			if (nextStyleId < 0 || nextStyleId >= this.maxStyleIndex) {
				nextStyleId = styleIndex;
			}
			// The first character of the stored name is a digit; an odd value marks a paragraph
			// style. The rest of the name, after that digit, is the style name.
			int nestingDepth = names[styleIndex].charAt(0) - 48;
			boolean isParagraph = nestingDepth % 2 != 0;
			int styleId = this.attrHelper.getStyleID(attrs);
			String elementName = null;
			// Ids below 333 use built-in names, and such a style is dropped when no name is known.
			// Other ids get sequential generated names and also write mso-style-name.
			if (styleId < 0 || styleId >= 333) {
				elementName = Integer.toString(++this.generatedStyleCount);
				this.exportState.elementPool.put(styleIndex, elementName);
			} else {
				elementName = this.exportState.getStyleName(styleId);
				if (elementName == null) {
					return;
				}
				this.exportState.elementPool.put(styleIndex, elementName);
			}
			// Most paragraph styles apply to p, li and div with the class; id 94 becomes plain p,
			// and the listed ids keep the bare name.
			if (isParagraph) {
				if (styleId == 94) {
					elementName = "p";
				} else if (styleId != 1 && styleId != 2 && styleId != 3 && styleId != 4 && styleId != 5 && styleId != 6 && styleId != 96 && styleId != 101) {
					elementName = "p." + elementName + ", li." + elementName + ", div." + elementName;
				}
			} else if (styleId == 85) {
				elementName = "a:link, span." + elementName;
			} else if (styleId == 86) {
				elementName = "a:visited, span." + elementName;
			} else if (styleId != 87 && styleId != 88 && styleId != 95 && styleId != 97 && styleId != 98 && styleId != 99 && styleId != 100 && styleId != 102 && styleId != 103 && styleId != 104) {
				elementName = "span." + elementName;
			}
			Element styleElement = this.bodyElement.addSpeicalElement(elementName, (short)20);
			DefaultIValue iValue;
			// 字符样式继承父样式的属性，但不继承边框和底纹
			if (!isParagraph && parentStyleId != 4095 && parentStyleId != 10) {
				iValue = (DefaultIValue)this.exportState.paraPool.get(parentStyleId);
				if (iValue == null) {
					iValue = new DefaultIValue(true);
				} else {
					iValue = new DefaultIValue(iValue);
					iValue.setCSS(true);
					int idx = 0;
					// The index advances only when nothing is removed, because a removal shifts
					// the next attribute into the current slot.
					while (idx < iValue.size()) {
						Attribute attr = iValue.getAttribute(idx);
						String attrName = attr.getName();
						if (attrName.equalsIgnoreCase("border") || attrName.equalsIgnoreCase("border-top") || attrName.equalsIgnoreCase("border-left") || attrName.equalsIgnoreCase("border-bottom") || attrName.equalsIgnoreCase("border-right") || attrName.equalsIgnoreCase("border-color") || attrName.equalsIgnoreCase("border-width") || attrName.equalsIgnoreCase("mso-border-top-alt") || attrName.equalsIgnoreCase("mso-border-left-alt") || attrName.equalsIgnoreCase("mso-border-bottom-alt") || attrName.equalsIgnoreCase("mso-border-right-alt") || attrName.equalsIgnoreCase("mso-border-color-alt") || attrName.equalsIgnoreCase("mso-border-width-alt") || attrName.equalsIgnoreCase("mso-border-shadow") || attrName.equalsIgnoreCase("background") || attrName.equalsIgnoreCase("mso-shading") || attrName.equalsIgnoreCase("mso-pattern")) {
							iValue.remove(attr);
							continue;
						}
						++idx;
					}
				}
			} else {
				iValue = new DefaultIValue(true);
			}
			if (nestingDepth == 2 || nestingDepth == 3) {
				iValue.replaceAttribute("mso-style-update", "auto");
			}
			if (styleId >= 333) {
				iValue.replaceAttribute("mso-style-name", "\"" + DefaultIValue.escapeAttributeEntities(styleName, true) + "\"");
			}
			String parentStyleName = null;
			// Having no parent is written as an empty mso-style-parent. Parents 0 and 10 are left
			// out, as is a parent whose name is empty.
			if (parentStyleId == 4095) {
				parentStyleName = "";
				iValue.replaceAttribute("mso-style-parent", parentStyleName);
			} else if (parentStyleId != 0 && parentStyleId != 10) {
				parentStyleName = (String)parentNameMap.get(parentStyleId);
				if (parentStyleName != null && parentStyleName.length() > 0) {
					parentStyleName = "\"" + DefaultIValue.escapeAttributeEntities(parentStyleName, true) + "\"";
					iValue.replaceAttribute("mso-style-parent", parentStyleName);
				}
			}
			if (nextStyleId != styleIndex && nextStyleId != 10) {
				String nextStyleName = (String)parentNameMap.get(nextStyleId);
				if (nextStyleName != null && nextStyleName.length() > 0) {
					iValue.replaceAttribute("mso-style-next", "\"" + DefaultIValue.escapeAttributeEntities(nextStyleName, true) + "\"");
				}
			}
			if (isParagraph) {
				this.exportState.writeParaStyle(resolvedAttrs, iValue);
				this.exportState.addFontAttributes(resolvedAttrs, iValue, styleId, borderAttrs);
			} else {
				this.exportState.writeCharStyle(resolvedAttrs, iValue, styleId);
				// Only character styles are cached in paraPool, so later character styles can
				// inherit from them.
				this.exportState.paraPool.put(styleIndex, iValue);
			}
			// An empty style block adds no style attribute to the rule.
			if (iValue.size() > 0) {
				iValue.setEscapeText(false);
				iValue.setQuoteStrategy(2);
				styleElement.add(new CompoundAttribute("style", iValue));
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * 按位置的高位确定导出范围的类型
	 */
	private void updateLevel(long bit) {
		int level = 0;
		// The thresholds are successive multiples of 2^60, so the top bits of a position select
		// the range type: below 2^60 is 0, up to 2*2^60 is 1, and so on, with 5 for anything from
		// 5*2^60 upward.
		if (bit < 1152921504606846976L) {
			level = 0;
		} else if (bit < 2305843009213693952L) {
			level = 1;
		} else if (bit < 3458764513820540928L) {
			level = 2;
		} else if (bit < 4611686018427387904L) {
			level = 3;
		} else if (bit < 5764607523034234880L) {
			level = 4;
		} else {
			// This test can never be true here, because the earlier branch already caught every
			// value below the same threshold; level 5 is always set.
			if (bit < 5764607523034234880L) {
				return;
			}
			level = 5;
		}
		exportMode = level;
	}
}
