package emo.fc.html;

import com.android.graphics.paint.ColorValue;
import com.javax.swing.text.AttributeSet;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableFactory;
import emo.interfacekit.table.TableUtils;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.office.book.Workbook;
import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import emo.doc.model.Paragraph;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class WriterParser {
	private int baseSize;
	private ColorValue dataSource;
	private WStyleSheet styleSheet;
	private MsoStyleImporter styler;
	private int blockquoteDepth;
	private int elementIndex;
	private boolean inTable;
	private boolean inCell;
	private boolean flushing;
	private boolean classStyleApplied;
	private boolean escapeText;
	private boolean inHeader;
	private boolean inField;
	private boolean inFootnote;
	private boolean inEndnote;
	private int footnoteIndex;
	private FileLink colorMap;
	private int cellIndex;
	private int rowIndex;
	private boolean hasPendingText;
	private String annotationAuthor;
	private String commentAuthor;
	private Vector<EditableObject> shapes;
	private String currentPath;
	private Vector<Element> deferredElements;
	private EditableObject currentShape;
	private ArrayList<EditableObject> floatingFrames;
	private int endIndex;
	private Element currentElement;
	private Element parentElement;
	private int pendingCount;
	private int colSpan;
	private ParaState current;
	private TextSegment currentBlock;
	private int blockIndex;
	private boolean hasTocField;
	private Vector<String> fontNames;
	private Vector<Long> hyperlinkStarts;
	private Vector<Long> hyperlinkEnds;
	private IntArrayList oleLinkFlags;
	private Hashtable<String, Integer> markIndexMap;
	private IntArrayList alignStack;
	ArrayList<Element> elementList;
	private TextStyle cellAttrs;
	private ComposeElement pendingCompose;
	private Hashtable<String, Integer> listCounters;
	private IntArrayList listStack;
	private IntArrayList fontCache;
	private IntArrayList colorCache;
	private Vector<String> bookmarkNames2;
	private ColorValue textColor;
	private ColorValue bgColor;
	private AttributeSet currentAttrs;
	private Vector<Element> firstFooters;
	private Vector<Element> evenFooters;
	private Vector<Element> defaultFooters;
	private Vector<Element> firstHeaders;
	private Vector<Element> evenHeaders;
	private Vector<Element> defaultHeaders;
	private ShapeReader excludedShapes;
	private PageSetup paragraphStyles;
	private boolean insideSheet;
	private String baseUrl;
	private int bookmarkPos;
	private boolean hasRevision;
	private SimpleAttributeSet bodyRange;
	private Element bodyElement;
	private String baseHref;
	private int pendingBreaks;
	private ArrayList<Float> sectionHeights;
	private Calendar calendar;
	private AttributeSet currentStyle;
	private SheetView currentSheet;
	private DoorsRecord attrStore;
	private Vector<CellRange> mergedRanges;
	private IntArrayList bookmarkStack;
	protected TableCursor cellAttrIndexer;
	protected AttributeTable docTable;
	private boolean stylesLoaded;
	private String basePath;
	private WPDocument document;
	private DoorsRecord cellDoor;
	private DoorsRecord charTable;
	private DoorsDocument docSession;
	private Workbook fontManager;
	private AttributeStyleManager attrModel;
	private long currentOffset;
	private long currentPos;
	private int commentDepth;
	private boolean endRowPending;
	private int columnCount;
	private int defaultLevel = 111;
	private int lastRow = 111;
	private String pendingText = "";
	private String currentDirectory = "";
	private DocumentState stateStack = new DocumentState();
	private int lastIndex = -1;
	private IntArrayList alignStackPrimary = new IntArrayList();
	private IntArrayList indentStack = new IntArrayList();
	private StringBuffer textBuffer = new StringBuffer();
	private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	private SimpleAttributeSet charStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	private int baseStyleId = -1;
	private int lastBlockId = -1;
	private Vector<Boolean> flagStack = new Vector<>();
	private Vector<String> nameStack = new Vector<>();
	private Vector<AttributeSet> attrStack = new Vector<>();
	private Vector<Long> footnoteOffsets = new Vector<>();
	private Vector<Long> endOffsets = new Vector<>();
	private Vector<SimpleAttributeSet> elementStack = new Vector<>(30);
	private Vector<SimpleAttributeSet> paraStack = new Vector<>(30);
	private IntArrayList levelStack = new IntArrayList();
	private Vector<StringRecord> fontEntries = new Vector<>(30);
	private StringRecord currentSection = new StringRecord();
	private Vector<ParaState> fieldStack = new Vector<>();
	private Vector<TextSegment> fieldList = new Vector<>();
	private Vector<TextSegment> blocks = new Vector<>();
	private Hashtable<TextSegment, ParaState> blockParagraphs = new Hashtable<>();
	private Vector<String> bookmarkNames = new Vector<>();
	private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
	private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
	private Vector<String> oleLinkNames = new Vector<>();
	private boolean firstLine = true;
	private int bookmarkOffset = -1;
	private Hashtable<String, Long> anchorIds = new Hashtable<>();
	private Hashtable<String, Long> anchorEnds = new Hashtable<>();
	private Hashtable<String, String> anchorValues = new Hashtable<>();
	private Hashtable<String, Long> commentDates = new Hashtable<>();
	private long baseIdMask = 5764607523034234880L;
	protected int currentRow = 251;
	private int maxUnit = 251;
	private int currentOrdinal = -1;
	private boolean autoFlag = true;
	private SimpleAttributeSet[] paraBackups = new SimpleAttributeSet[2];
	private WStyleSheet cssSheet = new WStyleSheet();
	private int listDepth = 0;
	private IntArrayList colCursor = new IntArrayList();
	private IntArrayList attrBuilder = new IntArrayList();
	private IntArrayList listIds = new IntArrayList();
	private IntArrayList freeAttrIds = new IntArrayList();
	private Vector<SheetView> sheetStack = new Vector<>();
	private int fileIndex = 251;
	private IntArrayList rowStack = new IntArrayList();
	private Vector<Vector<CellRange>> rangeStack = new Vector<>();
	private Vector<IntArrayList> indexGroups = new Vector<>();
	private HashMap<Integer, ColorValue> cellBackgrounds = new HashMap<>();
	private HashMap<Integer, Integer> cellAlignments = new HashMap<>();
	private int lastColumn = -1;
	private int mode;
	private String tagName;
	private String currentFilePath;
	private DocumentLoader context;

	/**
	 * The same string serves as tag name, file path and directory.
	 */
	public WriterParser(final int myParam, final String s, final DocumentLoader documentLoader) {
		this.mode = myParam;
		this.tagName = s;
		this.currentFilePath = s;
		this.currentDirectory = s;
		this.context = documentLoader;
	}

	// Turns the text of a MACROBUTTON field into a CUSTOM field holding the button's display text.
	private void processMacroButton() {
		try {
			final int size = this.current.names.size();
			if (size > 0) {
				String s = "";
				for (int i = 0; i < size; ++i) {
					s += this.current.names.elementAt(i);
				}
				final String upperCase = s.toUpperCase();
				int n = upperCase.indexOf("MACROBUTTON");
				if (n >= 0) {
					// 11 is the length of "MACROBUTTON", so n now points just past the keyword in
					// the joined field code.
					n += 11;
					String s2 = s.substring(n);
					int n2;
					if (s2.length() > 0) {
						n2 = 0;
						while (s2.charAt(n2) == ' ') {
							++n2;
							if (n2 >= s2.length()) {
								break;
							}
						}
					} else {
						n2 = 0;
					}
					n += n2;
					s2 = s2.trim();
					final int index = s2.indexOf(" ");
					int length;
					if (index < 0) {
						// length is the offset in the joined code just past the macro name, and
						// everything after it is display text. For example, pieces "MACROBUTTON Go
						// " and "Click here" join to "MACROBUTTON Go Click here": n becomes 12
						// after one space, and "Go" ends at 14.
						length = n + s2.length();
					} else {
						length = n + index;
					}
					SimpleAttributeSet simpleAttributeSet = null;
					final StringBuffer sb = new StringBuffer();
					int n3 = 0;
					int n4 = 1;
					for (int j = 0; j < size; ++j) {
						String s3 = this.current.names.elementAt(j);
						n3 += s3.length();
						// Only pieces reaching past that offset contribute. The first one gives
						// only its tail beyond the offset, and later pieces are taken whole. In
						// the example the first piece has one character past 14, a space, so all
						// the text comes from "Click here".
						if (n3 > length) {
							if (n4 != 0) {
								final int length2 = s3.length();
								final int n5 = n3 - length;
								String s4 = s3.substring(length2 - n5);
								int n6 = 0;
								while (s4.charAt(n6) == ' ') {
									++n6;
									// The tail s4 is exactly n5 characters long and n5 is at least
									// 1, so stopping at n5 keeps charAt in range even for an
									// all-space tail.
									if (n6 >= n5) {
										break;
									}
								}
								String trim = s4.substring(n6).trim();
								// 14 is the length of "\* MERGEFORMAT". A leading format switch is
								// dropped so it never reaches the display text.
								if (trim.toUpperCase().startsWith("\\* MERGEFORMAT")) {
									trim = trim.substring(14).trim();
								}
								if (trim.length() > 0) {
									// The run attributes of the last piece that added text are
									// used for the whole new field.
									simpleAttributeSet = this.current.children.elementAt(j);
									sb.append(trim);
								}
								n4 = 0;
							} else {
								if (s3.toUpperCase().startsWith("\\* MERGEFORMAT")) {
									s3 = s3.substring(14).trim();
								}
								if (s3.length() > 0) {
									simpleAttributeSet = this.current.children.elementAt(j);
									sb.append(s3);
								}
							}
						}
					}
					// Nothing is emitted when no display text was found.
					if (sb.length() > 0 && simpleAttributeSet != null) {
						this.currentRun = simpleAttributeSet;
						final SimpleAttributeSet copy = simpleAttributeSet.copy();
						this.current.index = 19;
						this.current.createdAt = this.currentOffset;
						this.current.level = 126;
						// The field is emitted in this order: begin mark, CUSTOM instruction,
						// separator mark, display text, end mark. currentOffset is recorded at the
						// begin, separator and end. Each insertion gets its own copy() result
						// rather than sharing currentRun.
						this.markBlock(0);
						this.insertFieldMark(this.currentRun = copy.copy(), 0);
						final String string = "CUSTOM \"" + sb.toString() + "\" \\* MERGEFORMAT";
						this.insertText(this.currentRun, string);
						this.current.index = 20;
						this.current.modifiedAt = this.currentOffset;
						this.currentRun = copy.copy();
						this.markBlock(1);
						this.insertFieldMark(this.currentRun = copy.copy(), 1);
						this.insertText(this.currentRun, sb.toString());
						this.current.accessedAt = this.currentOffset;
						this.currentRun = copy.copy();
						this.markBlock(2);
						this.popParent();
						this.currentRun = copy;
					}
				}
			}
		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		}
	}

	/**
	 * Only in mode 15. The section record being built is stored and a new one is started before
	 * the element's selector is read.
	 */
	private void addSection(final Element element) {
		if (this.mode == 15) {
			this.fontEntries.addElement(this.currentSection);
			this.currentSection = new StringRecord();
			this.readSelector(element);
		}
	}

	/**
	 * OLE_LINK bookmarks are kept only if their name is in oleLinkNames, and every match is
	 * removed, so a repeated name is dropped the second time. A bookmark with no start is skipped.
	 * A missing end gives a zero-length bookmark, and a start past the end is pulled back to the
	 * end.
	 */
	private void insertBookmarks() {
		try {
			final Vector<Bookmark> vector = new Vector<Bookmark>();
			for (int size = this.bookmarkNames.size(), i = 0; i < size; ++i) {
				final String s = this.bookmarkNames.elementAt(i);
				if (s.toUpperCase().startsWith("OLE_LINK")) {
					int j = 0;
					boolean b = false;
					while (j < this.oleLinkNames.size()) {
						if (s.equals(this.oleLinkNames.elementAt(j))) {
							this.oleLinkNames.removeElementAt(j);
							b = true;
						} else {
							++j;
						}
					}
					if (!b) {
						continue;
					}
				}
				if (this.bookmarkStarts.get(s) != null) {
					long longValue = this.bookmarkStarts.get(s);
					long longValue2;
					if (this.bookmarkEnds.get(s) != null) {
						longValue2 = this.bookmarkEnds.get(s);
					} else {
						longValue2 = longValue;
					}
					if (longValue > longValue2) {
						longValue = longValue2;
					}
					final Bookmark bookmark = new Bookmark();
					bookmark.setName(s);
					bookmark.setType(CellUtil.getBookmarkType(s));
					bookmark.setStart(this.document.createPosition(longValue, false));
					bookmark.setEnd(this.document.createPosition(longValue2, false));
					vector.add(bookmark);
				}
			}
			if (vector.size() > 0) {
				CellUtil.sortBookmarks(vector, this.document, this.charTable);
			}
		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		}
	}

	/**
	 * Builds a sheet for one table element, then inserts a table paragraph and a line-separator
	 * paragraph. They go into the enclosing text, or into the parent table's record when nested.
	 * Here listDepth counts table nesting.
	 */
	private void convertTableElement(final Element element) {
		try {
			// Pending text is closed in the record the table will be inserted into: cellDoor or
			// charTable at top level, or the parent sheet's record when nested.
			if (this.listDepth == 0) {
				if (this.endRowPending) {
					this.finishParagraph(this.cellDoor.getParagraph(this.defaultLevel - 1));
				} else {
					this.finishParagraph(this.charTable.getParagraph(this.maxUnit - 1));
				}
			} else if (this.listDepth > 0) {
				this.finishParagraph(this.attrStore.getParagraph(this.fileIndex - 1));
			}
			if (this.stateStack.counter > 0) {
				this.flushParagraph();
			}
			this.alignTarget.setAttributes(DefaultAttrs.DEFAULT);
			long n;
			// The start offset is currentPos while endRowPending and baseIdMask otherwise. The
			// same choice is made again for the paragraph's end offset below.
			if (this.endRowPending) {
				n = this.currentPos;
			} else {
				n = this.baseIdMask;
			}
			++this.listDepth;
			// The workbook is created at most once and stored on the session, so later tables
			// reuse it.
			if (this.fontManager == null && (this.fontManager = this.docSession.getWorkbook()) == null) {
				final Workbook fontManager = (Workbook) ReflectionHelper.createInstanceWithArgs("emo.ss1.WorkBook", new Object[] { this.docSession });
				this.fontManager = fontManager;
				this.docSession.setWorkbook(fontManager);
			}
			// The enclosing sheet, its paragraph counter, and its merged-range and bookmark lists
			// are saved here and restored after the body. Each table starts with fresh lists and
			// with fileIndex back at 251.
			this.sheetStack.add(this.currentSheet);
			this.rowStack.add(this.fileIndex);
			this.rangeStack.addElement(this.mergedRanges);
			this.indexGroups.addElement(this.bookmarkStack);
			this.mergedRanges = new Vector<CellRange>();
			this.bookmarkStack = new IntArrayList();
			this.currentSheet = this.fontManager.addFTSheet();
			this.attrStore = this.currentSheet.getRecord();
			this.fileIndex = 251;
			// Auto-update stays off on the sheet and its record while cells are filled, and is
			// switched back on only after all ranges are set.
			this.currentSheet.setAutoUpdate(false);
			this.attrStore.setAutoUpdate(false);
			if (this.listDepth == 1) {
				this.insideSheet = true;
			}
			if (this.cellAttrIndexer == null) {
				this.cellAttrIndexer = this.fontManager.getLibSet();
			}
			// Each open table has one entry on each of these four lists, dropped at the end, so
			// peek() always reads the innermost table. The top of attrBuilder is taken as the row
			// count and the top of freeAttrIds as the last column.
			this.colCursor.add(0);
			this.attrBuilder.add(0);
			this.listIds.add(this.fileIndex);
			this.freeAttrIds.add(1);
			final SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
			TableModel tableModel = this.readTableAttributes(element, simpleAttributeSet, this.attrStore, this.currentSheet);
			final int fileIndex = this.fileIndex;
			this.pendingCompose = null;
			this.processElements(element, false);
			this.closeRow(-1, false);
			int rows = this.attrBuilder.peek();
			// A table that produced no paragraphs or no rows still gets one row. It holds a
			// keep-together cell at (0,0) over the paragraphs so far and one at (0,1) over a
			// freshly flushed paragraph.
			if (fileIndex == this.fileIndex || rows == 0) {
				this.flushParagraph();
				if (this.cellAttrs == null) {
					this.cellAttrs = new TextStyle();
				} else {
					this.cellAttrs.resetAll();
				}
				this.cellAttrs.keepTogether = true;
				this.cellAttrs.hasKeepTogether = true;
				this.cellAttrs.hasType = true;
				this.cellAttrs.type = 0;
				final int indexOf = this.cellAttrIndexer.indexOf(this.cellAttrs);
				CellAttribute cellAttribute = this.currentSheet.getCell(0, 0);
				if (cellAttribute == null) {
					cellAttribute = (CellAttribute) ReflectionHelper.createInstance("emo.ss1.Cell");
				}
				this.currentSheet.setCell(0, 0, cellAttribute.setAttrIndex(indexOf), 1024);
				final int elementAttrs = this.attrModel.createElementAttrs(-1, 268435468);
				final ComposeElement composeElement = new ComposeElement(this.attrStore, fileIndex, this.fileIndex, elementAttrs, (short) 10000);
				TableUtils.setCellObject(this.currentSheet, 0, 0, composeElement);
				final int fileIndex2 = this.fileIndex;
				this.flushParagraph();
				final ComposeElement composeElement2 = new ComposeElement(this.attrStore, fileIndex2, this.fileIndex, elementAttrs, (short) 10000);
				TableUtils.setCellObject(this.currentSheet, 0, 1, composeElement2);
				++rows;
				this.freeAttrIds.pushLast(1);
			}
			if (this.freeAttrIds.peek() == 1 && this.currentSheet.getColumn(0) == null) {
				final Integer n2 = (Integer) this.attrStore.getAttr(203, 5);
				if (n2 != null) {
					final Integer n3 = (Integer) this.attrStore.getAttr(203, 8);
					if (n3 == null || n3 != 1) {
						this.currentSheet.setColumnAttr(0, 16263, (int) n2);
					}
				}
			}
			if (this.mergedRanges != null) {
				for (int size = this.mergedRanges.size(), i = 0; i < size; ++i) {
					final CellRange range = this.mergedRanges.get(i);
					// Row spans are clamped to the real row count. With 3 rows, a range ending at
					// row 5 ends at row 2.
					if (range.getEndRow() > rows - 1) {
						range.setEndRow(rows - 1);
					}
				}
			}
			if (Integer.valueOf(1).equals(this.attrStore.getAttr(203, 12)) && this.bookmarkStack.size() > 0) {
				// Entries are read in (start, end) pairs, and an odd trailing entry is ignored.
				for (int size2 = this.bookmarkStack.size(), j = 0; j < size2 - 1; j += 2) {
					this.currentSheet.setRangeAttr(this.bookmarkStack.at(j), this.bookmarkStack.at(j + 1), 16265, 0);
				}
			}
			this.currentSheet.setCell(rows, this.freeAttrIds.peek(), (CellAttribute) null, 1024);
			final int sheetId = this.currentSheet.getSheetId();
			if (tableModel == null) {
				tableModel = TableFactory.createTableModel();
			}
			final boolean needRaoPai = this.attrModel.isNeedRaoPai(simpleAttributeSet);
			if (needRaoPai) {
				tableModel.setPositionID(this.document.createPosition(n, true));
			}
			tableModel.setStartOffset(n);
			tableModel.setSheetID(sheetId);
			tableModel.setStartRow(0);
			tableModel.setEndRow(rows - 1);
			tableModel.setStartCol(0);
			tableModel.setEndCol(this.freeAttrIds.peek());
			final int modelIndex = this.charTable.addAuxObject(89, tableModel);
			final Paragraph paragraph = WpTextUtils.createTextParagraph(this.document, null, PresetTables.lineSeparator);
			final short[] attrs = AttributeTextBuilder.putAttr(paragraph.getOtherAttr(), 16048, modelIndex);
			paragraph.setOtherAttr(attrs);
			// The merged ranges are given to the sheet before mergedRanges is switched back to the
			// enclosing table's list.
			this.currentSheet.setMergedRanges(this.mergedRanges);
			this.mergedRanges = this.rangeStack.remove(this.rangeStack.size() - 1);
			this.bookmarkStack = this.indexGroups.remove(this.indexGroups.size() - 1);
			final SimpleAttributeSet set = new SimpleAttributeSet(attrs);
			// Page setup and the insideSheet flag apply to the outermost table only. When
			// isNeedRaoPai is true, no page setup is applied and the model gets a position id
			// instead.
			if (this.listDepth == 1) {
				if (!needRaoPai && this.paragraphStyles != null) {
					this.attrModel.applyPageSetup(set, this.paragraphStyles);
				}
				this.paragraphStyles = null;
				this.insideSheet = false;
			}
			--this.listDepth;
			if (!this.colCursor.isEmpty()) {
				this.colCursor.dropLast();
			}
			if (!this.attrBuilder.isEmpty()) {
				this.attrBuilder.dropLast();
			}
			if (!this.listIds.isEmpty()) {
				this.listIds.dropLast();
			}
			if (!this.freeAttrIds.isEmpty()) {
				this.freeAttrIds.dropLast();
			}
			this.currentSheet.setAutoUpdate(true);
			this.attrStore.setAutoUpdate(true);
			final Paragraph[] array = {WpTextUtils.createParagraph(this.document, simpleAttributeSet, n, this.endRowPending ? this.currentPos : this.baseIdMask, set.getOtherAttr()), paragraph};
			tableModel.setElement(array[0]);
			// At top level the pair is inserted at the current counter, which then advances by
			// one, and the saved sheet and row stacks are cleared. When nested, the parent sheet
			// and its counter are restored from the stacks first.
			if (this.listDepth == 0) {
				if (this.endRowPending) {
					this.cellDoor.insertParagraphs(this.defaultLevel++, array);
				} else {
					this.charTable.insertParagraphs(this.maxUnit++, array);
				}
				this.sheetStack.clear();
				this.rowStack.clear();
			} else if (this.listDepth > 0) {
				final Vector<SheetView> sheetStack = this.sheetStack;
				this.currentSheet = sheetStack.remove(sheetStack.size() - 1);
				this.attrStore = this.currentSheet.getRecord();
				final IntArrayList rowStack = this.rowStack;
				final int take = rowStack.take(rowStack.size() - 1);
				this.fileIndex = take;
				this.attrStore.insertParagraphs(take, array);
				++this.fileIndex;
			}
			// Registration comes last, after offsets, sheet id, row and column range, and element
			// are set on the model.
			TableUtils.registerTable(this.document, tableModel);
		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		}
	}

	/**
	 * Wraps the cellDoor paragraphs from lastRow up to defaultLevel as the next footnote, anchored
	 * at its recorded offset. It does nothing if no paragraphs were added since the last note or
	 * all offsets are used. lastRow then moves up so notes never overlap, and endnotes share the
	 * same lastRow.
	 */
	private void flushRangeAttr() {
		if (this.lastRow >= this.defaultLevel || this.footnoteIndex >= this.footnoteOffsets.size()) {
			return;
		}
		final Paragraph paragraph = WpTextUtils.createFootnoteElement(this.document, this.lastRow, this.defaultLevel, this.document.createPosition(this.footnoteOffsets.get(this.footnoteIndex), true));
		this.cellDoor.setAuxElement(104, this.footnoteIndex++, paragraph);
		this.lastRow = this.defaultLevel;
	}

	/**
	 * Widths come only from TR rows whose height is exactly "0". Each TD width goes to the column
	 * matching its position among the row's children, and a later such row overwrites earlier
	 * values. Values are scaled by 1000, so "2.5" stores 2500, and a width that is not positive is
	 * ignored.
	 */
	private void applyCellWidths(final Element element) {
		final List content = element.content(false);
		if (StyleParser.isNotEmpty(content)) {
			for (int size = content.size(), i = 0; i < size; ++i) {
				final Node node = (Node) content.get(i);
				if (node.getNodeType() == 1) {
					final Element element2 = (Element) node;
					final String attributeValue = element2.attributeValue("height", false);
					if (StyleParser.hasText(attributeValue) && "TR".equals(element2.getName())) {
						if (attributeValue.equals("0")) {
							final List content2 = element2.content(false);
							if (StyleParser.isNotEmpty(content2)) {
								for (int size2 = content2.size(), j = 0; j < size2; ++j) {
									final Element element3 = (Element) content2.get(j);
									if ("TD".equals(element3.getName())) {
										final String attributeValue2 = element3.attributeValue("width", false);
										if (StyleParser.hasText(attributeValue2)) {
											final float cssFloat = StyleParser.parseCssFloat(attributeValue2);
											if (cssFloat > 0.0f) {
												this.currentSheet.setColumnAttr(j, 16263, (int) (cssFloat * 1000.0f));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same as flushRangeAttr, but for endnotes, using endOffsets, endIndex and aux slot 105.
	 */
	private void flushRangeAttrB() {
		if (this.lastRow >= this.defaultLevel || this.endIndex >= this.endOffsets.size()) {
			return;
		}
		final Paragraph paragraph = WpTextUtils.createEndnoteElement(this.document, this.lastRow, this.defaultLevel, this.document.createPosition(this.endOffsets.get(this.endIndex), true));
		this.cellDoor.setAuxElement(105, this.endIndex++, paragraph);
		this.lastRow = this.defaultLevel;
	}

	/**
	 * Only in mode 15. The element style puts paragraph attributes into alignTarget and character
	 * attributes into currentRun.
	 */
	private void applyElementAttrs(final Element element) {
		if (this.mode == 15) {
			this.currentStyle = this.getElementStyle(element, true, false);
			if (this.currentStyle != null) {
				this.styler.parseParagraphStyle(this.currentStyle, this.alignTarget, -1, false, false);
				this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
			}
		}
	}

	/**
	 * commentDepth 1 forces note type 2 and commentDepth 4 forces type 1. Any other depth keeps a
	 * type already set and falls back to 2 only when the type is 0. The run is marked as note text
	 * before the note mark is appended.
	 */
	private void setNoteTypes() {
		switch (this.commentDepth) {
			case 1: {
				this.attrModel.setNoteType(this.currentRun, 2);
				break;
			}
			case 4: {
				this.attrModel.setNoteType(this.currentRun, 1);
				break;
			}
			default: {
				if (this.attrModel.getNoteType(this.currentRun) == 0) {
					this.attrModel.setNoteType(this.currentRun, 2);
					break;
				}
				break;
			}
		}
		this.attrModel.setNoteTextType(this.currentRun, 1);
		this.appendText(ExportConstants.NOTE_MARK);
	}

	/**
	 * Returns true only when a non-empty style attribute declares a non-empty mso-cell-special.
	 * Any style attribute replaces currentStyle, even when the result is false.
	 */
	private boolean isSpecialCell(final Element element) {
		final String attributeValue = element.attributeValue("style", false);
		if (StyleParser.hasText(attributeValue)) {
			this.currentStyle = this.cssSheet.getDeclaration(attributeValue);
			if (StyleParser.hasText((String) this.currentStyle.getAttribute("mso-cell-special"))) {
				return true;
			}
		}
		return false;
	}

	private void pushListLevel() {
		this.levelStack.append(this.styler.listLevel);
	}
}
