package emo.fc.html;

import emo.table.model.TableModelOps;
import com.android.a.a.g;
import com.javax.swing.text.AttributeSet;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import emo.doc.attr.constants.ClassIdConstants;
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
import emo.book.model.Workbook;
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
import org.dom4j.Element;
import org.dom4j.Node;
import orge.html.css.WStyleSheet;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.format.NumberParser2;
import com.javax.swing.text.MutableAttributeSet;
import emo.ebeans.ThemeColors;
import emo.simpletext.model.TextLeafElement;
import java.util.Enumeration;
import emo.commonkit.MeasureUtil;
import emo.ebeans.SystemInfo;
import emo.editor.control.SolidObjectEditor;
import emo.simpletext.control.ContentTypeUtil;
import app.wp.control.TextObject;
import java.io.File;
import orge.dom4j.Document;
import orge.html.HTMLParser;
import emo.fc.d.writer.DocConvertUtil;
import emo.simpletext.style.RangeStyle;
import emo.wp.funcs.list.ListHandler;
import emo.drawing.shape.ShapeObject;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.edit.TextRun;
import java.net.URL;
import org.xml.sax.SAXException;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser;
import emo.system.ErrorLog;
import emo.resource.label.MiscLabels;
import emo.simpletext.table.TableHelper;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AuxSheetUtil;
import emo.fc.convert.FileContext;
import emo.fc.loader.GrowableCharBuffer;
import emo.doc.attr.consts.AttributeDefaults;
import app.doors.CellRangeUtils;
import emo.doors.settings.AppSettings;
import emo.simpletext.table.zoom.ZoomData2;
import emo.commonkit.ChartAttributes;
import emo.commonkit.image.ImageKit;
import emo.editor.control.SolidObjectEditor;
import emo.simpletext.model.AttributeUtils;
import emo.fc.log.ErrorLogger;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.OoxConstants;
import java.io.IOException;
import com.android.a.a.ai;
import com.javax.swing.ImageIcon;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureUtil;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.commonkit.font.FontFileParseKit;
import emo.fc.para.FileUtil2;
import emo.wp.pastelink.LinkRangeHandler;
import app.doors.DocumentRegistry;
import emo.editor.control.EditorController;
import emo.wp.model.AttrUtil;

public class WriterParser {
	private int baseSize;
	private com.android.a.a.g dataSource;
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
	private com.android.a.a.g textColor;
	private com.android.a.a.g bgColor;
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
	private HashMap<Integer, com.android.a.a.g> cellBackgrounds = new HashMap<>();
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
		// The loader's import settings (styles, state, charset, source address) are read through libSet.
		this.libSet = documentLoader;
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
						this.markFieldHidden(this.currentRun = copy.copy(), 0);
						final String string = "CUSTOM \"" + sb.toString() + "\" \\* MERGEFORMAT";
						this.appendText(this.currentRun, string);
						this.current.index = 20;
						this.current.modifiedAt = this.currentOffset;
						this.currentRun = copy.copy();
						this.markBlock(1);
						this.markFieldHidden(this.currentRun = copy.copy(), 1);
						this.appendText(this.currentRun, sb.toString());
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
					this.processRow(this.cellDoor.getRecord(this.defaultLevel - 1)); // choice: processRow flushes one paragraph when the record's first paragraph holds a table marker, the check finishParagraph() makes on cellDoor.getRecord(defaultLevel - 1); called nowhere else
				} else {
					this.processRow(this.charTable.getRecord(this.maxUnit - 1)); // choice: as above
				}
			} else if (this.listDepth > 0) {
				this.processRow(this.attrStore.getRecord(this.fileIndex - 1)); // choice: as above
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
			if (this.fontManager == null && (this.fontManager = this.docSession.getWorkBook()) == null) {
				final Workbook fontManager = (Workbook) ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", new Object[] { this.docSession });
				this.fontManager = fontManager;
				this.docSession.setWorkBook(fontManager);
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
			TableModel tableModel = this.parseTable(element, simpleAttributeSet, this.attrStore, this.currentSheet); // choice: parseTable reads the table's attributes and style into tableProps and returns its model (same parameters); called nowhere else
			final int fileIndex = this.fileIndex;
			this.pendingCompose = null;
			this.processElements(element, false);
			this.pushAlign(-1, false); // choice: the table's end matches the alignment parseTable pushed, as its first-commit comment asks ("must be matched by pushAlign(..., false) when the table ends")
			int rows = this.attrBuilder.pop();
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
					cellAttribute = (CellAttribute) ReflectionHelper.createInstance("emo.sheet.Cell");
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
			if (this.freeAttrIds.pop() == 1 && this.currentSheet.getColumnAttr(0) == null) { // choice: the column's own attribute record (null while the column has none), which the width setColumnAttribute writes below creates
				final Integer n2 = (Integer) this.attrStore.getAttr(203, 5);
				if (n2 != null) {
					final Integer n3 = (Integer) this.attrStore.getAttr(203, 8);
					if (n3 == null || n3 != 1) {
						this.currentSheet.setColumnAttribute(0, 16263, (int) n2);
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
					this.currentSheet.setExtAttr(this.bookmarkStack.at(j), this.bookmarkStack.at(j + 1), 16265, 0); // choice: the stack holds (startRow, startCol) of cells whose width 16265 was written with setExtAttr (:866-876); this resets that cell's width
				}
			}
			this.currentSheet.setCell(rows, this.freeAttrIds.pop(), (CellAttribute) null, 1024);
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
			tableModel.setEndCol(this.freeAttrIds.pop());
			final int modelIndex = this.charTable.addValue(89, tableModel);
			final Paragraph paragraph = WpTextUtils.createTextElement(this.document, null, PresetTables.lineSeparator);
			final short[] attrs = AttributeTextBuilder.setOtherValue(paragraph.getOtherAttr(), 16048, modelIndex);
			paragraph.setOtherAttr(attrs);
			// The merged ranges are given to the sheet before mergedRanges is switched back to the
			// enclosing table's list.
			this.currentSheet.setMergeRanges(this.mergedRanges);
			this.mergedRanges = this.rangeStack.remove(this.rangeStack.size() - 1);
			this.bookmarkStack = this.indexGroups.remove(this.indexGroups.size() - 1);
			final SimpleAttributeSet set = new SimpleAttributeSet(attrs);
			// Page setup and the insideSheet flag apply to the outermost table only. When
			// isNeedRaoPai is true, no page setup is applied and the model gets a position id
			// instead.
			if (this.listDepth == 1) {
				if (!needRaoPai && this.paragraphStyles != null) {
					this.attrModel.setTabStops(set, this.paragraphStyles); // choice: the table's frame setup stored on its paragraph (attribute 32654), as MsoStyleImporter stores a framed paragraph's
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
			final Paragraph[] array = {WpTextUtils.insertElement(this.document, simpleAttributeSet, n, this.endRowPending ? this.currentPos : this.baseIdMask, set.getOtherAttr()), paragraph}; // choice: insertElement(doc, attr, start, end, others), the table-start pair as in BorderPool:521
			tableModel.setElement(array[0]);
			// At top level the pair is inserted at the current counter, which then advances by
			// one, and the saved sheet and row stacks are cleared. When nested, the parent sheet
			// and its counter are restored from the stacks first.
			if (this.listDepth == 0) {
				if (this.endRowPending) {
					this.cellDoor.insertRow(this.defaultLevel++, array);
				} else {
					this.charTable.insertRow(this.maxUnit++, array);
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
				this.attrStore.insertRow(take, array);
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
		final Paragraph paragraph = WpTextUtils.createHeaderParagraphWithAttrs(this.document, this.lastRow, this.defaultLevel, this.document.createPosition(this.footnoteOffsets.get(this.footnoteIndex), true)); // choice: the note story element of area 104 over [start, end) with the reference mark's position, as the first-commit twins DocxTableReader.emitHeaders and BorderPool.renderPage build it and store it under 104
		this.cellDoor.setValue(104, this.footnoteIndex++, paragraph);
		this.lastRow = this.defaultLevel;
	}

	/**
	 * Widths come only from TR rows whose height is exactly "0". Each TD width goes to the column
	 * matching its position among the row's children, and a later such row overwrites earlier
	 * values. Values are scaled by 1000, so "2.5" stores 2500, and a width that is not positive is
	 * ignored.
	 */
	private void applyCellWidths(final Element element) {
		final List content = element.content();
		if (StyleParser.isNotEmpty(content)) {
			for (int size = content.size(), i = 0; i < size; ++i) {
				final Node node = (Node) content.get(i);
				if (node.getNodeType() == 1) {
					final Element element2 = (Element) node;
					final String attributeValue = element2.attributeValue("height");
					if (StyleParser.hasText(attributeValue) && "TR".equals(element2.getName())) {
						if (attributeValue.equals("0")) {
							final List content2 = element2.content();
							if (StyleParser.isNotEmpty(content2)) {
								for (int size2 = content2.size(), j = 0; j < size2; ++j) {
									final Element element3 = (Element) content2.get(j);
									if ("TD".equals(element3.getName())) {
										final String attributeValue2 = element3.attributeValue("width");
										if (StyleParser.hasText(attributeValue2)) {
											final float cssFloat = StyleParser.parseCssFloat(attributeValue2);
											if (cssFloat > 0.0f) {
												this.currentSheet.setColumnAttribute(j, 16263, (int) (cssFloat * 1000.0f));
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
		final Paragraph paragraph = WpTextUtils.createFooterParagraphWithAttrs(this.document, this.lastRow, this.defaultLevel, this.document.createPosition(this.endOffsets.get(this.endIndex), true)); // choice: the note story element of area 105 (WpTextUtils.queryNoteLength reads 105 as a note area), as the first-commit twins DocxTableReader.emitFooters and BorderPool.renderPage build it and store it under 105
		this.cellDoor.setValue(105, this.endIndex++, paragraph);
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
		final String attributeValue = element.attributeValue("style");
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

    protected AttributeTable context2;
    private int backgroundIndex = -1;
    private boolean active;

    /**
     * Parses a table cell element and applies its attributes to the cells it covers.
     *
     * @param element the cell element.
     */
  private void parseCell(org.dom4j.Element element) {
        if (this.cellAttrs == null) {
            this.cellAttrs = new TextStyle();
        } else {
            this.cellAttrs.resetAll();
        }

        int startRow;
        int startCol;
        int endRow;
        int endCol;

        startRow = attrBuilder.pop();
        startCol = colCursor.pop();
        endRow = startRow + 1;
        endCol = startCol + 1;
        int cellToken = this.currentSheet.currentToken();

        int docType = 0;
        CellRange colspan = null;

        int width = 0;
        try {
            if (this.mode == 15) {
                this.currentStyle = this.getElementStyle(element, true, false);
                if (this.currentStyle != null) {
                    this.styler.parseParagraphStyle(this.currentStyle, this.alignTarget, -1, false, true);
                    this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);

                    String vAlignValue;
                    if (StyleParser.hasText(
                            vAlignValue = (String) this.currentStyle.getAttribute("vertical-align"))) {
                        int vAlignCode = 1;
                        if ("top".equalsIgnoreCase(vAlignValue)) {
                            vAlignCode = 0;
                        } else if ("bottom".equalsIgnoreCase(vAlignValue)) {
                            vAlignCode = 2;
                        }

                        cellAlignments.put(cellToken, vAlignCode);
                    }
                }
            } else {
                this.currentStyle = this.mergeStyleAttr((AttributeSet) null, element);
            }

            // widths are only taken from the width attribute for .doc sources
            String widthValue = element.attributeValue("width");
            if (StyleParser.hasText(widthValue)) {
                if (StyleParser.hasText(this.pendingText) &&
                        this.pendingText.toLowerCase().endsWith(".doc")) {
                    float widthFactor = StyleParser.parseCssFloat(widthValue);

                    if (widthFactor > 0.0F) {
                        if (widthValue.endsWith("%")) {
                            if (this.attrStore.getProperty(203, 12) == null) {
                                this.attrStore.setValue(203, 12, Integer.valueOf(1));
                            }

                            this.currentSheet.setExtAttr(startRow, startCol, 16266, 1);
                            width = (int) (widthFactor * 1000.0F);
                            this.currentSheet.setExtAttr(startRow, startCol, 16265, width);
                        } else if (this.attrStore.getProperty(203, 12) == null) {
                            width = (int) (widthFactor * 1000.0F);
                            this.currentSheet.setExtAttr(startRow, startCol, 16265, width);

                            if (this.bookmarkStack == null) {
                                this.bookmarkStack = new IntArrayList();
                            }

                            this.bookmarkStack.add(startRow);
                            this.bookmarkStack.add(startCol);
                        }
                    }
                }
            }

            String noWrap;
            if (!"true".equals(noWrap = element.attributeValue("nowrap")) && !"nowrap".equals(noWrap)) {
                this.cellAttrs.keepTogether = true;
                this.cellAttrs.hasKeepTogether = true;
            }
            String spanValue;
            if (StyleParser.hasText(spanValue = element.attributeValue("colspan"))) {
                int numValue = 1;
                try {
                    int index = spanValue.indexOf(" ");
                    if (index != -1) {
                        spanValue = spanValue.substring(0, index);
                    }
                    // HTML clamps colspan to at most 1000
                    numValue = Math.min(NumberParser2.parseInt(spanValue, 1), 1000);
                } catch (Exception e) {
                    ShapeUtil.logException(new Exception("COLSPAN : " + spanValue));
                }
                if (numValue > 1) {
                    colspan = new CellRange();
                    colspan.setStartRow(startRow);
                    colspan.setEndRow(endRow - 1);
                    colspan.setStartColumn(startCol);
                    endCol = startCol + numValue;
                    colspan.setEndColumn(endCol - 1);
                    this.colCursor.pushLast(endCol);
                }
            }

            if (StyleParser.hasText(spanValue = element.attributeValue("rowspan"))) {
                int numValue = 1;
                try {
                    int index = spanValue.indexOf(" ");
                    if (index != -1) {
                        spanValue = spanValue.substring(0, index);
                    }
                    // HTML clamps rowspan to at most 65534
                    numValue = Math.min(NumberParser2.parseInt(spanValue, 1), 65534);
                } catch (Exception e) {
                    ShapeUtil.logException(new Exception("ROWSPAN : " + spanValue));
                }
                if (numValue > 1) {
                    if (colspan == null) {
                        colspan = new CellRange();
                        colspan.setStartColumn(startCol);
                        colspan.setEndColumn(endCol - 1);
                    }
                    colspan.setStartRow(startRow);
                    endRow = startRow + numValue;
                    colspan.setEndRow(endRow - 1);
                }
            }

            //      Settings aligns      //////
            int vAlign;
            if (null != this.cellAlignments.get(cellToken)) {
                if ((vAlign = (Integer) this.cellAlignments.get(cellToken)) != -1) {
                    this.cellAttrs.hasTextDirection = true;
                    this.cellAttrs.textDirection = vAlign;
                } else {
                    this.cellAttrs.hasTextDirection = true;
                    this.cellAttrs.textDirection = 1;
                }
            } else {
                this.cellAttrs.hasTextDirection = true;
                this.cellAttrs.textDirection = 1;
            }

            String valignValue = element.attributeValue("valign");
            if (StyleParser.hasText(valignValue)) {
                if ("top".equals(valignValue)) {
                    this.cellAttrs.textDirection = 0;
                } else if ("bottom".equals(valignValue)) {
                    this.cellAttrs.textDirection = 2;
                }
            }

            //      Settings colors      //////
            String bgColorValue;
            if (StyleParser.hasText(bgColorValue = element.attributeValue("bgcolor"))) {
                this.bgColor = !bgColorValue.equalsIgnoreCase("auto") &&
                        !bgColorValue.equalsIgnoreCase("transparent") &&
                        !bgColorValue.equalsIgnoreCase("windowtext") ?
                        StyleParser.parseColor(bgColorValue) : null;
                if (this.backgroundIndex == -1 && this.bgColor != null) {
                    this.backgroundIndex = 0;
                }
            }
            if (this.currentStyle != null) {
                String cellWidthValue = (String) this.currentStyle.getAttribute("width");
                if (StyleParser.hasText(cellWidthValue)) {
                    float cellWidth = StyleParser.parseCssFloat(cellWidthValue);

                    if (cellWidth > 0.0F) {
                        if (cellWidthValue.endsWith("%")) {
                            this.currentSheet.setExtAttr(startRow, startCol, 16266, 1);
                        }
                        width = (int) (cellWidth * (float) 1000);
                        this.currentSheet.setExtAttr(startRow, startCol, 16265, width);
                    }
                }

                // padding on table cell
                boolean canShare = true;
                String paddingValue = (String) this.currentStyle.getAttribute("padding");
                int collateValue;
                int precision;
                float[] paddingFloats;
                if (StyleParser.hasText(paddingValue) &&
                        (paddingFloats = StyleParser.parseSpaceFloats(paddingValue)) != null &&
                        paddingFloats.length >= 4) {
                    collateValue = (int) (paddingFloats[0] * 1000.0F);
                    this.cellAttrs.hasKerning = true;
                    this.cellAttrs.kerning = collateValue;
                    if (!ConstantPool.internInteger(collateValue).equals(this.attrStore.getProperty(203, 1))) {
                        canShare = false;
                    }

                    precision = (int) (paddingFloats[1] * 1000.0F);
                    this.cellAttrs.hasScale = true;
                    this.cellAttrs.scale = precision;
                    if (canShare && !ConstantPool.internInteger(precision).equals(this.attrStore.getProperty(203, 4))) {
                        canShare = false;
                    }

                    collateValue = (int) (paddingFloats[2] * 1000.0F);
                    this.cellAttrs.hasOffset = true;
                    this.cellAttrs.offset = collateValue;
                    if (canShare && !ConstantPool.internInteger(collateValue).equals(this.attrStore.getProperty(203, 2))) {
                        canShare = false;
                    }

                    collateValue = (int) (paddingFloats[3] * 1000.0F);
                    this.cellAttrs.hasRotation = true;
                    this.cellAttrs.rotation = collateValue;
                    if (canShare && !ConstantPool.internInteger(collateValue).equals(this.attrStore.getProperty(203, 3))) {
                        canShare = false;
                    }
                }

                String cellSideValue = (String) this.currentStyle.getAttribute("padding-top");
                int collateValue2;
                if (StyleParser.hasText(cellSideValue)) {
                    collateValue2 = (int) (StyleParser.parseCssFloat(cellSideValue) * 1000.0F);
                    this.cellAttrs.hasKerning = true;
                    this.cellAttrs.kerning = collateValue2;
                    if (canShare && !ConstantPool.internInteger(collateValue2).equals(this.attrStore.getProperty(203, 1))) {
                        canShare = false;
                    }
                }

                cellSideValue = (String) this.currentStyle.getAttribute("padding-left");
                if (StyleParser.hasText(cellSideValue)) {
                    collateValue2 = (int) (StyleParser.parseCssFloat(cellSideValue) * 1000.0F);
                    this.cellAttrs.hasRotation = true;
                    this.cellAttrs.rotation = collateValue2;
                    if (canShare && !ConstantPool.internInteger(collateValue2).equals(this.attrStore.getProperty(203, 3))) {
                        canShare = false;
                    }
                }

                cellSideValue = (String) this.currentStyle.getAttribute("padding-bottom");
                if (StyleParser.hasText(cellSideValue)) {
                    collateValue2 = (int) (StyleParser.parseCssFloat(cellSideValue) * 1000.0F);
                    this.cellAttrs.hasOffset = true;
                    this.cellAttrs.offset = collateValue2;
                    if (canShare && !ConstantPool.internInteger(collateValue2).equals(this.attrStore.getProperty(203, 2))) {
                        canShare = false;
                    }
                }

                cellSideValue = (String) this.currentStyle.getAttribute("padding-right");
                if (StyleParser.hasText(cellSideValue)) {
                    collateValue2 = (int) (StyleParser.parseCssFloat(cellSideValue) * 1000.0F);
                    this.cellAttrs.hasScale = true;
                    this.cellAttrs.scale = collateValue2;
                    if (canShare && !ConstantPool.internInteger(collateValue2).equals(this.attrStore.getProperty(203, 4))) {
                        canShare = false;
                    }
                }

                this.currentSheet.setExtAttr(startRow, startCol, 16267, canShare ? 1 : 0);
                this.applyBorderAttributes(this.currentStyle, this.cellAttrs, true);
                this.applyBackground(this.currentStyle);
                String fitValue;
                if ("100%".equals(fitValue = (String) this.currentStyle.getAttribute("text-fit"))) {
                    this.cellAttrs.hidden = true;
                    this.cellAttrs.hasHideFlag = true;
                }

                // text orientation: 1 vertical, 4 horizontal ideographic, 2/3 rotated
                if ("vertical-ideographic".equals(fitValue = (String) this.currentStyle.getAttribute("layout-flow"))) {
                    docType = 1;
                } else if ("horizontal-ideographic".equals(fitValue)) {
                    docType = 4;
                }

                String rotateValue;
                if (StyleParser.hasText(rotateValue = (String) this.currentStyle.getAttribute("mso-rotate"))) {
                    if ("90".equals(rotateValue)) {
                        docType = 2;
                    } else if ("-90".equals(rotateValue)) {
                        docType = 3;
                    }
                }

                if (docType > 0) {
                    this.cellAttrs.hasCharset = true;
                    this.cellAttrs.charset = docType; // choice: the cell text direction field HtmlExporter.writeCell writes layout-flow/mso-rotate from (same codes 1, 4, 2, 3), as the DOCX readers and CellAttrModel.getCharset use it
                }
            }
            // row height
            String heightValue;
            if (StyleParser.hasText(heightValue = element.attributeValue("height")) &&
                    endRow - startRow == 1) {
                int tHeight = (int) (StyleParser.parseFloatValue(heightValue, 0.0F) * ExportConstants.PIXEL_SCALE);

                if (tHeight > 0 && tHeight <= 1584000) {
                    this.currentSheet.setExtAttr(this.attrBuilder.pop(), -1, 16260, tHeight); // choice: the row header cell's attribute, where getRowProperty(row, 16260) reads it back (:7747, HtmlExporter:555; ss1 getRowProperty reads getRawCell(row, -1)), as setColumnAttribute writes the column's on setExtAttr(-1, col)
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            //      Settings style      //////
            if (this.backgroundIndex != -1) {
                this.cellAttrs.tabs = this.consumeFillIndex(); // choice: the builder of the pending background fill (backgroundIndex), as for the table style's fill
                this.cellAttrs.hasTabs = true;
            } else {
                g fillColor;
                if (null != (fillColor = (g) this.cellBackgrounds.get(cellToken))) {
                    this.cellAttrs.tabs = FillAttrKit.buildColorFill(
                            this.attributeTable, 268435479, -1, 0, -1, null, -1, fillColor, 0); // choice: the AttributeTable after cellAttrIndexer in the pieces' lists (pieces 3 and 10), set from docSession.getAttributeTable() when parsing starts; the page-fill twin builds its 268435479 fill from the same table
                    this.cellAttrs.hasTabs = true;
                }
            }
            if (colspan != null) {
                this.cellAttrs.hasIndent = true;
                this.cellAttrs.indent = true; // choice: the merged-cell flag as this class's title-row merge sets it, HtmlExporter matches merged ranges on and TableModelOps.getMergedCellRange reads
                this.mergedRanges.add(colspan);
            }

            if (endCol - startCol == 1 && width > 0 &&
                    this.currentSheet.getCellProperty(startRow, startCol, 16266) != 1) {
                this.currentSheet.setColumnAttribute(startCol, 16263, width);
            }

            int ctxToken = this.cellAttrIndexer.indexOf(this.cellAttrs);

            while (startCol < endCol) {
                for (int bgType = startRow; bgType < endRow; ++bgType) {
                    CellAttribute cell;

                    if ((cell = this.currentSheet.getCell(bgType, startCol)) == null) {
                        cell = (CellAttribute) ReflectionHelper.createInstance("emo.sheet.Cell");
                    }

                    this.currentSheet.setCell(bgType, startCol, cell.setAttrIndex(ctxToken), 1024);
                }

                ++startCol;
            }

            this.colCursor.pushLast(endCol);
        }

    }
    private static final String SECT_MARK = ExportConstants.sectionText;
    private static final String B_MARK = ExportConstants.paragraphText;

    private com.android.a.a.g currentColor;
    private WStyleSheet documentStyleSheet;
    private int tagStart;
    private int tagEnd;
    private boolean inHead;
    private boolean inBody;
    private boolean inTitle;
    private boolean inStyle;
    private boolean inScript;
    private boolean inAnchor;
    private boolean inList;
    private boolean inPre;
    private com.android.a.a.g fontRefA;
    private int fontColorStart = -1;
    private int fontColorEnd = -1;
    private String titleText;

    private void popListLevel() {
        int idx = levelStack.size();
        if (idx > 0) {
            styler.listLevel = levelStack.pop();
            levelStack.removeAt(idx - 1);
        }
    }

    private void pushAttributes() {
        attrStack.addElement(currentAttrs);
    }

    private void popAttributes() {
        int i = attrStack.size();
        if (i > 0) {
            currentAttrs = attrStack.lastElement();
            attrStack.removeElementAt(i - 1);
        } else {
            currentAttrs = null;
        }
    }

    private void pushFlag() {
        flagStack.addElement(inTable);
        // Entering a nested element saves the outer flag and forces inTable on.
        inTable = true;
    }

    private void popFlag() {
        int i = flagStack.size();
        if (i > 0) {
            inTable = flagStack.lastElement();
            flagStack.removeElementAt(i - 1);
        } else {
            inTable = false;
        }
    }

    private void popStyle() {
        // Only mode 15 keeps a font stack. In other modes this does nothing.
        if (mode == 15) {
            int x = fontEntries.size();
            if (x > 0) {
                currentSection = fontEntries.remove(x - 1);
            }
        }
    }

    private void pushRun() {
        // The stack keeps the original set and editing continues on a copy, so changes made inside
        // an element are undone by popRun.
        elementStack.addElement(currentRun);
        currentRun = currentRun.copy();
    }

    private void popRun() {
        int x = elementStack.size();
        // An empty stack leaves the current run unchanged. popAttributes sets null instead, and
        // popFlag sets false.
        if (x > 0) {
            currentRun = elementStack.remove(x - 1);
        }
    }

    private void pushPara() {
        // Unlike pushRun, this pushes a copy and keeps editing the current set.
        paraStack.addElement(alignTarget.copy());
    }

    private void popPara() {
        int x = paraStack.size();
        if (x > 0) {
            alignTarget = paraStack.remove(x - 1);
        }
    }

    /**
     * Every collection below is left null. Call this only after their last use.
     */
    private void resetState() {
        listDepth = 0;
        pendingCompose = null;
        if (colCursor != null) {
            colCursor.clear();
            colCursor = null;
        }
        if (attrBuilder != null) {
            attrBuilder.clear();
            attrBuilder = null;
        }
        if (listIds != null) {
            listIds.clear();
            listIds = null;
        }
        if (freeAttrIds != null) {
            freeAttrIds.clear();
            freeAttrIds = null;
        }
        if (sheetStack != null) {
            sheetStack.clear();
            sheetStack = null;
        }
        if (rowStack != null) {
            rowStack.clear();
            rowStack = null;
        }
        if (rangeStack != null) {
            rangeStack.clear();
            rangeStack = null;
        }
        if (mergedRanges != null) {
            mergedRanges.clear();
            mergedRanges = null;
        }
        if (cellBackgrounds != null) {
            cellBackgrounds.clear();
            cellBackgrounds = null;
        }
        if (cellAlignments != null) {
            cellAlignments.clear();
            cellAlignments = null;
        }
        if (indexGroups != null) {
            indexGroups.clear();
            indexGroups = null;
        }
        if (bookmarkStack != null) {
            bookmarkStack.clear();
            bookmarkStack = null;
        }
    }

    private int consumeFillIndex() {
        int i = -1;
        if (backgroundIndex != -1) {
            i = FillAttrKit.buildColorFill(
                attributeTable,
                268435479,
                -1,
                backgroundIndex,
                -1,
                fontRefA,
                -1,
                bgColor,
                0
            );
        }
        // These fields are cleared even when no fill was built, so a fill never carries over to
        // the next call. Returns -1 when backgroundIndex is -1.
        backgroundIndex = -1;
        fontRefA = null;
        bgColor = null;
        return i;
    }

    // Spreads the adjusted text width over consecutive runs sharing the same id and width.
    private void applyTextWidths() {
        int runLength = 0, sameWidthCount = 0, runId = 0, runStartIndex = 0;
        short prevWidth = 0;
        if (!styler.hasPageSetup) {
            return;
        }
        for (int i = 0; i < stateStack.counter; i++) {
            int id = stateStack.bookmarks.get(i);
            if (id != 0) {
                // A repeated id only lengthens the run. sameWidthCount counts distinct consecutive
                // ids, so a single id spread over several entries is never widened.
                if (runId == id) {
                    runLength++;
                } else {
                    SimpleAttributeSet attr = stateStack.modelList.elementAt(i);
                    if (runLength == 0) {
                        prevWidth = attrModel.getTextAdjustWidth(attr);
                        runStartIndex = i;
                        runId = id;
                        runLength = 1;
                        sameWidthCount = 1;
                    } else {
                        short curWidth = attrModel.getTextAdjustWidth(attr);
                        if (prevWidth == curWidth) {
                            runLength++;
                            sameWidthCount++;
                            runId = id;
                        } else {
                            if (runLength > 1 && sameWidthCount > 1) {
                                // Flushes a finished run. Each entry gets the width times the
                                // number of equal-width ids. For example, three entries with ids
                                // 5, 6 and 7, each 10 wide, all become 30. The product is narrowed
                                // to short.
                                for (int m = runStartIndex; m < runStartIndex + runLength; m++) {
                                    SimpleAttributeSet runAttr = stateStack.modelList.elementAt(m);
                                    attrModel.setTextAdjustWidth(runAttr, (short) (prevWidth * sameWidthCount));
                                }
                            }
                            runStartIndex = i;
                            prevWidth = curWidth;
                            runId = id;
                            runLength = 1;
                            sameWidthCount = 1;
                        }
                    }
                }
                // Counts down once per entry with an id. Page setup stays active until every
                // pending entry has been seen.
                pendingCount--;
            } else {
                if (runLength > 1 && sameWidthCount > 1) {
                    for (int m = runStartIndex; m < runStartIndex + runLength; m++) {
                        SimpleAttributeSet attr = stateStack.modelList.elementAt(m);
                        attrModel.setTextAdjustWidth(attr, (short) (prevWidth * sameWidthCount));
                    }
                }
                runLength = 0;
                sameWidthCount = 0;
                runId = 0;
                runStartIndex = 0;
                prevWidth = 0;
            }
        }
        if (runLength > 1 && sameWidthCount > 1) {
            for (int i = runStartIndex; i < runStartIndex + runLength; i++) {
                SimpleAttributeSet attr = stateStack.modelList.elementAt(i);
                attrModel.setTextAdjustWidth(attr, (short) (prevWidth * sameWidthCount));
            }
        }
        if (pendingCount == 0) {
            styler.hasPageSetup = false;
        }
    }

    // Joins neighbouring plain runs whose attributes are equal.
    private void mergeRuns() {
        boolean canMerge;
        if (stateStack.counter > 1) {
            SimpleAttributeSet lastAttr;
            canMerge = false;
            lastAttr = stateStack.modelList.elementAt(0);
            for (int i = 1; i < stateStack.counter; i++) {
                SimpleAttributeSet attr = stateStack.modelList.elementAt(i);
                if (!attrModel.isUnitedChar(lastAttr) &&
                    attrModel.getCircledCharStyle(lastAttr) <= 0 &&
                    !attrModel.isUnitedChar(attr) &&
                    attrModel.getCircledCharStyle(attr) <= 0 &&
                    attrModel.getAutoshape(lastAttr) < 0 &&
                    attrModel.getAutoshape(attr) < 0 &&
                    attrModel.getNoteType(lastAttr) == 0 &&
                    attrModel.getNoteType(attr) == 0 &&
                    attrModel.getTextAdjustWidth(lastAttr) <= 0 &&
                    attrModel.getTextAdjustWidth(attr) <= 0 &&
                    AttributeTextBuilder.equalArrays(lastAttr.getAttributes(document), attr.getAttributes(document)) &&
                    AttributeTextBuilder.equalArrays(lastAttr.getOtherAttr(), attr.getOtherAttr())
                ) {
                    // The removed text is buffered and only appended to the last kept entry, at
                    // i-1, when a non-mergeable entry or the list end is reached. The i-- keeps
                    // the index on the shifted list.
                    textBuffer.append(stateStack.stringList.remove(i));
                    stateStack.modelList.remove(i);
                    stateStack.counter--;
                    i--;
                    canMerge = true;
                } else {
                    if (canMerge) {
                        stateStack.stringList.setElementAt(
                            ((String) stateStack.stringList.elementAt(i-1)) + textBuffer.toString(),
                            i-1
                        );
                        textBuffer.setLength(0);
                        canMerge = false;
                    }
                    lastAttr = attr;
                }
            }
            if (canMerge) {
                stateStack.stringList.setElementAt(
                    ((String) stateStack.stringList.elementAt(stateStack.counter-1)) + textBuffer.toString(),
                    stateStack.counter-1
                );
                textBuffer.setLength(0);
            }
        }
    }

    private void emitRun() {
        long l;
        // List text goes to attrStore at fileIndex and chains its position through currentPos when
        // a row end is pending, otherwise through baseIdMask.
        if (listDepth > 0) {
            if (endRowPending) {
                l = writeRun(attrStore, fileIndex, currentPos);
                currentPos = l;
            } else {
                l = writeRun(attrStore, fileIndex, baseIdMask);
                baseIdMask = l;
            }
            currentOffset = l;
            fileIndex++;
        } else {
            // Depths 0, 1, 2, 4 and 7 write to cellDoor. Depths 3 and 5 write to charTable. Any
            // other depth writes nothing, but the pending runs are still discarded by the reset
            // below.
            switch (commentDepth) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 7: {
                    currentOffset = currentPos = writeRun(cellDoor, defaultLevel, currentPos);
                    defaultLevel++;
                    break;
                }
                case 3: {
                    if (!firstLine) {
                        currentOffset = baseIdMask = writeRun(charTable, maxUnit, baseIdMask);
                        maxUnit++;
                        break;
                    }
                    firstLine = false;
                    // The first run of a comment gets a label line in front of it.
                    String anchor = anchorValues.get(annotationAuthor);
                    // A missing anchor yields a label with the author only.
                    if (anchor == null) anchor = "";
                    String mark = B_MARK;
                    stateStack.stringList.insertElementAt(mark, 0);
                    stateStack.counter++;
                    SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.defaultSet);
                    attrModel.setCommentHidden(attr, true);
                    stateStack.modelList.insertElementAt(attr, 0);
                    // A zero bookmark makes applyTextWidths treat the inserted entry as a run
                    // break, so the label and mark are never widened.
                    stateStack.bookmarks.insert(0, 0);
                    // The label is inserted at index 0 after the mark, so the comment starts with
                    // the label, then the hidden mark, then the comment text. Each insert adds a
                    // string, an attribute set and a zero bookmark together, so the three lists
                    // stay aligned and the counter matches them.
                    String label = "批注[" + anchor + annotationAuthor + "]：";
                    stateStack.stringList.insertElementAt(label, 0);
                    stateStack.counter++;
                    attr = new SimpleAttributeSet(DefaultAttrs.defaultSet);
                    int styleIndex = attrModel.getStyleIndexByID(106);
                    // The style is applied only when ID 106 exists.
                    if (styleIndex > -1) {
                        attrModel.setBasedStyle(attr, styleIndex);
                    }
                    stateStack.modelList.insertElementAt(attr, 0);
                    stateStack.bookmarks.insert(0, 0);
                    currentOffset = baseIdMask = writeRun(charTable, maxUnit, baseIdMask);
                    maxUnit++;
                    break;
                }
                case 5: {
                    currentOffset = baseIdMask = writeRun(charTable, maxUnit, baseIdMask);
                    maxUnit++;
                    break;
                }
            }
        }
        // Always runs, so the next paragraph starts with an empty run list.
        stateStack.reset();
    }

    private void finishParagraph() {
        // defaultLevel is still at its start value of 111 until the first main record is written.
        // This flushes at least one paragraph even when nothing is pending.
        if (commentDepth == 0 && (defaultLevel == 111 || stateStack.counter > 0)) {
            flushParagraph();
        }
        // Reads the last main record written. When it ends in a table marker, one more paragraph
        // is flushed after it.
        Object[] record = cellDoor.getRecord(defaultLevel - 1);
        if (record != null && TableUtils.hasTableMarker((Paragraph) record[0], document)) {
            flushParagraph();
        }
        if (ThemeColors.dpiScaleX != 1 && context.mhtmlMode) {
            flushParagraph();
        }
        // Always last, after any paragraph flushes.
        flushSection(true);
    }

    private void appendSectionBreak() {
        // Pending runs are flushed first, so the section mark is emitted in a run of its own.
        if (stateStack.counter > 0) {
            flushParagraph();
        }
        if (listDepth == 0) {
            currentRun = new SimpleAttributeSet(DefaultAttrs.defaultSet);
            appendText(currentRun, SECT_MARK);
            emitRun();
            flushSection(false);
            // A pending section type is applied once and then cleared to -1.
            if (currentOrdinal >= 0) {
                attrModel.setSectionType(charStyle, currentOrdinal);
                currentOrdinal = -1;
            }
        }
    }

    private void releaseLinks() {
        if (excludedShapes != null &&
            excludedShapes.itemTable2 != null &&
            excludedShapes.shapesById != null) {
            Enumeration<String> keys = excludedShapes.itemTable2.keys();
            if (keys != null) {
                while (keys.hasMoreElements()) {
                    String id = keys.nextElement();
                    EditableObject anchor1 = excludedShapes.itemTable2.get(id);
                    EditableObject anchor2 = excludedShapes.shapesById.get(id);
                    // Links are made both ways, and only for ids present in both tables. Both
                    // tables are emptied and dropped afterwards.
                    if (anchor1 != null && anchor2 != null) {
                        anchor1.setNext(anchor2);
                        anchor2.setPrevious(anchor1);
                    }
                }
            }
            excludedShapes.shapesById.clear();
            excludedShapes.shapesById = null;
            excludedShapes.itemTable2.clear();
            excludedShapes.itemTable2 = null;
        }
        // indexNames is dropped even when the link tables were missing.
        if (excludedShapes != null && excludedShapes.indexNames != null) {
            excludedShapes.indexNames.clear();
            excludedShapes.indexNames = null;
        }
    }

    private void clearCaches() {
        if (anchorIds != null) {
            anchorIds.clear();
            anchorIds = null;
        }
        if (anchorEnds != null) {
            anchorEnds.clear();
            anchorEnds = null;
        }
        if (shapes != null) {
            shapes.clear();
            shapes = null;
        }
        if (commentDates != null) {
            commentDates.clear();
            commentDates = null;
        }
        if (elementList != null) {
            elementList.clear();
            elementList = null;
        }
        if (sectionHeights != null) {
            sectionHeights.clear();
            sectionHeights = null;
        }
        bodyElement = null;
    }

    private float mapFontSize(float frac) {
        float result = 12f;
        // The fraction is truncated, so 4.9 maps to 13.5. 0, 3, negatives and values above 8 give
        // 12, and 8 maps like 7.
        switch ((int) frac) {
            case 1: result = 7.5f; break;
            case 2: result = 10f; break;
            case 4: result = 13.5f; break;
            case 5: result = 18f; break;
            case 6: result = 24f; break;
            case 7:
            case 8: result = 36f; break;
        }
        return result;
    }

    private int countChar(char c, String str) {
        int i=0;
        // Null or empty input counts as zero.
        if (str == null || str.length() == 0) {
            return 0;
        }
        int l = str.length();
        int j=0;
        for (; i<l; i++) {
            if (c == str.charAt(i)) {
                j++;
            }
        }
        return j;
    }

    private int findFreeAttrIndex(int row, int col) {
        // Scans columns from col up to, but not including, the last free id. Only a column that is
        // found gets pushed on colCursor. When none is found, the larger of col and the limit is
        // returned without a push.
        int limit = freeAttrIds.pop();
        for (int i = col; i < limit; i++) {
            CellAttribute cellAttr = currentSheet.getCellAttribute(row, i);
            if (cellAttr == null || cellAttrIndexer.cellAt(cellAttr.getAttrIndex()) == null) {
                colCursor.pushLast(i);
                return i;
            }
        }
        return Math.max(col, freeAttrIds.pop());
    }

    private int specialCharWidth(DoorsRecord doors, int index) {
        if (doors != null) {
            try {
                Object[] record = doors.getRecord(index);
                // Returns 1 for a single-char leaf and 2 for a space followed by one char.
                // Anything else, including a failed lookup, returns 0. Exceptions are logged and
                // not rethrown.
                if (record != null && record.length == 2 && record[1] != null && (record[1] instanceof TextLeafElement)) {
                    TextLeafElement element = (TextLeafElement)record[1];
                    char[] text = element.getCharsRaw();
                    if (text.length == 1) {
                        return 1;
                    }
                    if (text.length == 2 && text[0] == ' ') {
                        return 2;
                    }
                }
            } catch (Exception ex) {
                ShapeUtil.logException(ex);
            }
        }
        return 0;
    }

    private int borderIndex(boolean isHeader, int kind, int offset) {
        // The true branch reads the even slots 0, 4 and 2, and the false branch the odd slots 1, 5
        // and 3, for kind 1, kind 2 and any other kind.
        if (isHeader) {
            int[] arr = styler.headerFooters.get(offset);
            if (kind == 1) {
                return arr[0];
            }
            if (kind == 2) {
                return arr[4];
            }
            return arr[2];
        }
        int[] arr = styler.headerFooters.get(offset);
        if (kind == 1) {
            return arr[1];
        }
        if (kind == 2) {
            return arr[5];
        }
        return arr[3];
    }

    private long writeRun(DoorsRecord doors, int row, long position) {
        // Depth 7 shares flag slot 2. Depth 5 also marks slot 6.
        int col = commentDepth == 7 ? 2 : commentDepth;
        if (!styler.dirtyFlags[col] && attrModel.getBNIndex(stateStack.primaryModel) >= 0) {
            styler.dirtyFlags[col] = true;
            if (commentDepth == 5) {
                styler.dirtyFlags[6] = true;
            }
        }
        // Widths are adjusted before merging. mergeRuns skips entries with a positive adjust
        // width, so the widened runs keep their own entries.
        applyTextWidths();
        mergeRuns();
        Object[] blocks = new Object[stateStack.counter + 1];
        long offset = position;
        for (int i = 0; i < stateStack.counter; i++) {
            String str = stateStack.stringList.elementAt(i);
            offset += str.length();
            SimpleAttributeSet a = stateStack.modelList.elementAt(i);
            Paragraph p = WpTextUtils.createTextElement(document, a, str.toCharArray());
            blocks[i + 1] = p;
        }
        // Slot 0 holds the element spanning position to the end of the text, and slots 1 onward
        // hold one text element per string. Starting at position 100 with "ab" and "cde", the span
        // is 100 to 105, and 105 is returned.
        blocks[0] = WpTextUtils.insertElementWithAttrs(document, stateStack.primaryModel, position, offset);
        doors.setRecord(row, blocks);
        return offset;
    }


    private AttributeSet mergeStyleAttr(AttributeSet attrs, Element element) {
        String str = element.attributeValue("style");
        // The style declaration is added into the passed set in place, which must be mutable.
        // currentStyle changes only when the style attribute has text.
        if (StyleParser.hasText(str)) {
            AttributeSet otherAttrs = cssSheet.getDeclaration(str);
            currentStyle = otherAttrs;
            if (attrs != null) {
                MutableAttributeSet mutable = (MutableAttributeSet) attrs;
                mutable.addAttributes(otherAttrs);
            } else {
                attrs = otherAttrs;
            }
        }
        return attrs;
    }

    private AttributeSet resolveAttrSpan(StyleRun span) {
        // Offset 1 always applies. Otherwise the tokens are checked at offset-1.
        return (span.offset == 1 || matchesTokens(span.tokens, span.offset-1))
            ? span.attributes
            : null;
    }

    private AttributeSet mergeAttrSpans(StyleRun[] attrSpans) {
        AttributeSet result = null;
        if (attrSpans != null) {
            for (StyleRun span : attrSpans) {
                AttributeSet attrs = resolveAttrSpan(span);
                if (attrs != null) {
                    if (result != null) {
                        ((MutableAttributeSet) result).addAttributes(attrs);
                    } else {
                        // The first matching span is copied so later additions do not change the
                        // span's own set. Later spans are added on top. Returns null when the
                        // array is null or nothing matches.
                        result = attrs.copyAttributes();
                    }
                }
            }
        }
        return result;
    }

	private boolean enabled;
	private int indentStep;
	private int tableAlign = -1;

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
				currentStyle = getElementStyle(element, true, false);
				if(currentStyle != null){
					styler.parseParagraphStyle(currentStyle, alignTarget, -1, false, true);
					// Runs after applyParaAttributes, so the style's left indent is always
					// replaced by 0 for the table paragraph.
					attrModel.setParaLeftIndent(alignTarget, 0.0F);
					styler.applyParagraphStyle(currentStyle, currentRun, true);
				}
			}else{
				currentStyle = mergeStyleAttr(null, element);
			}

			boolean isPercent = false;
			AttributeTextBuilder.setAttrValue(attrs, -311, 0);

			// 解析宽度信息
			String widthVal = StyleParser.firstToken(element.attributeValue("width"));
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
			String borderVal = element.attributeValue("border");
			if (StyleParser.hasText(borderVal)) {
				int size = (int) StyleParser.parseFloatValue(borderVal, 0);
				// A missing or empty border attribute is treated as border="0".
				applyBorder(size, tableProps, attrIndexer, styleAttr);
			} else {
				applyBorder(0, tableProps, attrIndexer, styleAttr);
			}

			// 边框线颜色
			String borderColor = element.attributeValue("bordercolor");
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
			String bgcolorVal = element.attributeValue("bgcolor");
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
			String align = element.attributeValue("align");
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
			String cellspacing = element.attributeValue("cellspacing");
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
			String cp = element.attributeValue("cellpadding");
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
                                cellison = ConstantPool.internInteger((int) (flag[0] * ClassIdConstants.UNIT_SCALE)); // choice: the one UNIT_SCALE, as CellUtil/RecordParser read it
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
					tableProps.setAttribute(203, 10, ConstantPool.internInteger(indentStack.pop()));
				}
			}

			String direction = element.attributeValue("dir");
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
				styleAttr.tabs = consumeFillIndex(); // choice: the uncalled builder of the pending background fill (backgroundIndex), which tabs holds as in HtmlWorkbookImporter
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
	 * Only shrinks. It drops cellDoor entries from newBoundary up to defaultLevel, refreshes
	 * styles from newBoundary, then adds 6. For example, moving from 20 to 12 removes 8 entries
	 * and leaves the index at 18. A boundary at or above the current index changes nothing.
	 */
	private void moveTableBoundary(int newBoundary) {
		if (newBoundary < this.defaultLevel) {
			// Types 102 and 103 are cleared before the range removal.
			this.cellDoor.clearRow(102);
			this.cellDoor.clearRow(103);
			this.cellDoor.removeRange(newBoundary, this.defaultLevel - newBoundary);
			this.defaultLevel = newBoundary;
			WpTextUtils.applyHeaderSheet(this.document, this.cellDoor, this.defaultLevel); // choice: after rows 102/103 are cleared, the six default header/footer rows are written again at the boundary (setupDefaultElements links them in 102/103), as the += 6 below and loadHeaderFooter's twin passages show
			this.defaultLevel += 6;
		}
	}

	/**
	 * Records paraIndex for hyperlinks and bookmark targets lying in [startOffset, endOffset),
	 * with the start inclusive and the end exclusive. fontNames, hyperlinkStarts, hyperlinkEnds
	 * and alignStack are read as parallel lists of equal length.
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
							this.alignStack.set(hi, paraIndex);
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
				arr = AttributeTextBuilder.setIntValue( // choice: sets -303 (font colour) in the style record's array, as MsoStyleImporter.applyHeadingStyles writes it with setIntValue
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
			this.alignStackPrimary.add(this.tableAlign);
		} else {
			count = this.alignStackPrimary.size();
			if (count > 0) {
				this.alignStackPrimary.dropLast();
				count--;
				if (count > 0) {
					this.tableAlign = this.alignStackPrimary.pop();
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
			attrModel.setDocTab(styler.baseStyle2, defaultTab);
		}
		// Any non-empty text-justify-trim value, whatever its content, turns on punctuation-only
		// compression.
		String textJustifyTrim = (String) htmlAttrs.getAttribute("text-justify-trim");
		if (StyleParser.hasText(textJustifyTrim)) {
			attrModel.setOnlyCompressPunctuationSpace(styler.baseStyle2, true);
		}
	}

    private void setBorderWidthBits(TextStyle style, int sides, float width) {
        if ((sides & 1)!=0) {
            style.hasFlagOne = true;
            style.flagOneRatio = width;
        }
        if ((sides & 2)!=0) {
            style.hasFlagTwo = true;
            style.flagTwoRatio = width;
        }
        if ((sides & 4) !=0) {
            style.hasFlagFour = true;
            style.flagFourRatio = width;
        }
        if ((sides & 8)!=0) {
            style.hasFlagThree = true;
            style.flagThreeRatio = width;
        }

        if ((sides & 16)!=0 ) {
            style.hasFlagFive = true;
            style.flagFiveRatio = width;
        }
        if ((sides & 32)!=0 ) {
            style.hasFlagSix = true;
            style.flagSixRatio = width;
        }
    }

    private void setBorderStyleBits(TextStyle style, int sides, int styleIndex) {
        if ((sides & 1)!=0) {
            style.hasFlagOne = true;
            style.flagOneIndex = styleIndex;
        }
        if ((sides & 2)!=0) {
            style.hasFlagTwo = true;
            style.flagTwoIndex = styleIndex;
        }
        if ((sides & 4) !=0) {
            style.hasFlagFour = true;
            style.flagFourIndex = styleIndex;
        }
        if ((sides & 8)!=0) {
            style.hasFlagThree = true;
            style.flagThreeIndex = styleIndex;
        }
        if ((sides & 16)!=0) {
            style.hasFlagFive = true;
            style.flagFiveIndex = styleIndex;
        }
        if ((sides & 32)!=0) {
            style.hasFlagSix = true;
            style.flagSixIndex = styleIndex;
        }
    }

    private void setBorderColorBits(TextStyle style, int sides, com.android.a.a.g color) {
        if ((sides & 1)!=0) {
            style.hasFlagOne = true;
            style.flagOneColor = color;
        }
        if ((sides & 2)!=0) {
            style.hasFlagTwo = true;
            style.flagTwoColor = color;
        }
        if ((sides & 4) !=0) {
            style.hasFlagFour = true;
            style.flagFourColor = color;
        }
        if ((sides & 8)!=0) {
            style.hasFlagThree = true;
            style.flagThreeColor = color;
        }
        if ((sides & 16)!=0) {
            style.hasFlagFive = true;
            style.flagFiveColor = color;
        }
        if ((sides & 32)!=0) {
            style.hasFlagSix = true;
            style.flagSixColor = color;
        }
    }

    /**
     * The sides mask is 1 top, 2 left, 4 bottom, 8 right, 16 diagonal-down, 32 diagonal-up. Bit 4
     * writes the "Four" fields and bit 8 the "Three" fields. The style index and width start from
     * the first side in that order already flagged on the style, so a value with only a colour or
     * style keeps the earlier width.
     */
    private void parseBorderSide(TextStyle style, String value, int sides, boolean reversed) {
        int styleIndex = 0;
        float width = 0;
        if (style.hasFlagOne  && (sides & 1)!=0) {
            styleIndex = style.flagOneIndex;
            width = style.flagOneRatio;
        } else if (style.hasFlagTwo  && (sides & 2)!=0) {
            styleIndex = style.flagTwoIndex;
            width = style.flagTwoRatio;
        } else if (style.hasFlagFour  && (sides & 4) !=0) {
            styleIndex = style.flagFourIndex;
            width = style.flagFourRatio;
        } else if (style.hasFlagThree  && (sides & 8)!=0) {
            styleIndex = style.flagThreeIndex;
            width = style.flagThreeRatio;
        } else if (style.hasFlagFive  && (sides & 16)!=0) {
            styleIndex = style.flagFiveIndex;
            width = style.flagFiveRatio;
        } else if (style.hasFlagSix  && (sides & 32)!=0) {
            styleIndex = style.flagSixIndex;
            width = style.flagSixRatio;
        }

        String[] parts = StyleParser.splitWordsParens(value);
        if (parts != null && parts.length > 0) {
            for(int i=0,length=parts.length;i<length;i++) {
                // "!msorm" tokens are skipped. Other tokens are read in this order: none,
                // auto/windowtext, a number, a colour, then a border style name.
                if (!"!msorm".equalsIgnoreCase(parts[i])) {
                    if ("none".equalsIgnoreCase(parts[i])) {
                        setBorderStyleBits(style, sides, -2);
                    } else {
                        com.android.a.a.g color = null;
                        if ("auto".equalsIgnoreCase(parts[i]) || "windowtext".equalsIgnoreCase(parts[i])) {
                            color = null;
                            setBorderColorBits(style, sides, color);
                            continue;
                        }
                        char c = parts[i].charAt(0);
                        // A token starting with a digit or '.' is a width, parsed with 0.5 as the
                        // fallback.
                        if ((c >= '0' && c <= '9') || c == '.') {
                            width = StyleParser.parseCssLength(parts[i], 0.5f);
                            setBorderWidthBits(style, sides, width);
                        } else {
                            // "outset" and "solid" never go through colour parsing, so they always
                            // reach parseBorderStyle.
                            if (!"outset".equalsIgnoreCase(parts[i]) && !"solid".equalsIgnoreCase(parts[i])) {
                                color = StyleParser.parseColor(parts[i]);
                            }
                            if (color == null) {
                                styleIndex = styler.parseBorderStyle(parts[i]);
                                // reversed borders swap the paired styles 22 and 23
                                if (reversed) {
                                    if (styleIndex == 22) {
                                        styleIndex = 23;
                                    } else if (styleIndex == 23) {
                                        styleIndex = 22;
                                    }
                                }
                                setBorderStyleBits(style, sides, styleIndex);
                            } else {
                                setBorderColorBits(style, sides, color);
                            }
                        }
                    }
                }
            }
        }
        // The level adjustment uses the last style index seen. A non-positive result leaves any
        // width already written by the token loop in place.
        if (width > 0.0F) {
            width = styler.adjustSizeForLevel(width, false, styleIndex);
            if (width > 0.0F) {
                setBorderWidthBits(style, sides, width);
            }
        }
    }

    /**
     * Later attributes overwrite earlier ones. The order is border, per-side borders, diagonals,
     * then the border-style/color/width shorthands, and the mso-*-alt values last. A style index
     * of -2 means no border on that side.
     */
    private void applyBorderAttributes(AttributeSet attrs, TextStyle style, boolean reversed) {
        // The diagonals start as no border, so they are drawn only when mso-diagonal-down or
        // mso-diagonal-up sets them.
        style.hasFlagFive = true;
        style.flagFiveIndex = -2;
        style.hasFlagSix = true;
        style.flagSixIndex = -2;
        String collapse = (String)attrs.getAttribute("border-collapse");
        if (StyleParser.hasText(collapse) && "collapse".equals(collapse)) {
            // This writes to attrStore, not to the style.
            attrStore.setAttribute(203, 0, Integer.valueOf(0));
        }
        String border = (String)attrs.getAttribute("border");
        if (StyleParser.hasText(border)) {
            if ("none".equalsIgnoreCase(border)) {
                style.flagOneIndex = -2;
                style.hasFlagOne = true;
                style.flagTwoIndex = -2;
                style.hasFlagTwo = true;
                style.flagFourIndex = -2;
                style.hasFlagFour = true;
                style.flagThreeIndex = -2;
                style.hasFlagThree = true;
            } else {
                parseBorderSide(style, border, 15,reversed);
            }
        }
        String side = (String)attrs.getAttribute("border-top");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 1,reversed);
        }
        side = (String)attrs.getAttribute("border-left");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 2,reversed);
        }
        side = (String)attrs.getAttribute("border-bottom");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 4,reversed);
        }
        side = (String)attrs.getAttribute("border-right");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 8,reversed);
        }
        side = (String)attrs.getAttribute("mso-diagonal-down");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 16,reversed);
        }
        side = (String)attrs.getAttribute("mso-diagonal-up");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 32,reversed);
        }
        String borderStyle = (String)attrs.getAttribute("border-style");
        if (StyleParser.hasText(borderStyle)) {
            if ("none".equalsIgnoreCase(borderStyle)) {
                style.flagOneIndex = -2;
                style.hasFlagOne = true;
                style.flagTwoIndex = -2;
                style.hasFlagTwo = true;
                style.flagFourIndex = -2;
                style.hasFlagFour = true;
                style.flagThreeIndex = -2;
            } else {
                int styleIndex = styler.parseBorderStyle(borderStyle);
                style.flagOneIndex = styleIndex;
                style.hasFlagOne = true;
                style.flagTwoIndex = styleIndex;
                style.hasFlagTwo = true;
                style.flagFourIndex = styleIndex;
                style.hasFlagFour = true;
                style.flagThreeIndex = styleIndex;
            }
            // The flag for bit 8 is set here once, for both branches above.
            style.hasFlagThree = true;
        }
        String borderColor = (String)attrs.getAttribute("border-color");
        if (StyleParser.hasText(borderColor)) {
            com.android.a.a.g color = StyleParser.parseColor(borderColor);
            style.flagOneColor = color;
            style.hasFlagOne = true;
            style.flagTwoColor = color;
            style.hasFlagTwo = true;
            style.flagFourColor = color;
            style.hasFlagFour = true;
            style.flagThreeColor = color;
            style.hasFlagThree = true;
        }
        String borderWidth = (String)attrs.getAttribute("border-width");
        if (StyleParser.hasText(borderWidth)) {
            // A zero or unparseable width switches the four sides off instead of storing a width.
            float width = StyleParser.parseFloatValue(borderWidth,0.0F);
            if (width > 0.0F) {
                style.flagOneRatio = width;
                style.hasFlagOne = true;
                style.flagTwoRatio = width;
                style.hasFlagTwo = true;
                style.flagFourRatio = width;
                style.hasFlagFour = true;
                style.flagThreeRatio = width;
            } else {
                style.flagOneIndex = -2;
                style.hasFlagOne = true;
                style.flagTwoIndex = -2;
                style.hasFlagTwo = true;
                style.flagFourIndex = -2;
                style.hasFlagFour = true;
                style.flagThreeIndex = -2;
            }
            style.hasFlagThree = true;
        }
        String alt = (String)attrs.getAttribute("mso-border-alt");
        if (StyleParser.hasText(alt)) {
            if ("none".equalsIgnoreCase(alt)) {
                style.flagOneIndex = -2;
                style.hasFlagOne = true;
                style.flagTwoIndex = -2;
                style.hasFlagTwo = true;
                style.flagFourIndex = -2;
                style.hasFlagFour = true;
                style.flagThreeIndex = -2;
                style.hasFlagThree = true;
            } else {
                parseBorderSide(style, alt, 15,reversed);
            }
        }
        alt = (String)attrs.getAttribute("mso-border-top-alt");
        if (StyleParser.hasText(alt)) {
            parseBorderSide(style, alt, 1,reversed);
        }
        alt = (String)attrs.getAttribute("mso-border-left-alt");
        if (StyleParser.hasText(alt)) {
            parseBorderSide(style, alt, 2,reversed);
        }
        alt = (String)attrs.getAttribute("mso-border-bottom-alt");
        if (StyleParser.hasText(alt)) {
            parseBorderSide(style, alt, 4,reversed);
        }
        alt = (String)attrs.getAttribute("mso-border-right-alt");
        if (StyleParser.hasText(alt)) {
            parseBorderSide(style, alt, 8,reversed);
        }
        // Any side with a real style (index >= 0) but no positive width gets 0.5 as its default
        // width.
        if (style.hasFlagOne && style.flagOneIndex >= 0 && style.flagOneRatio <= 0.0F) {
            style.flagOneRatio = 0.5F;
        }
        if (style.hasFlagTwo && style.flagTwoIndex >= 0 && style.flagTwoRatio <= 0.0F) {
            style.flagTwoRatio = 0.5F;
        }
        if (style.hasFlagFour && style.flagFourIndex >= 0 && style.flagFourRatio <= 0.0F) {
            style.flagFourRatio = 0.5F;
        }
        if (style.hasFlagThree && style.flagThreeIndex >= 0 && style.flagThreeRatio <= 0.0F) {
            style.flagThreeRatio = 0.5F;
        }
        if (style.hasFlagFive && style.flagFiveIndex >= 0 && style.flagFiveRatio <= 0.0F) {
            style.flagFiveRatio = 0.5F;
        }
        if (style.hasFlagSix && style.flagSixIndex >= 0 && style.flagSixRatio <= 0.0F) {
            style.flagSixRatio = 0.5F;
        }

    }

    /**
     * Layout types 4 and 5 are kept in floatingFrames, which is created on first use. Every other
     * type is made inline. Either way, a new element is added and its offset range is recorded
     * under the object's range key.
     */
    private void insertFloatingObject(EditableObject col) {
        byte alignType = col.getLayoutType();
        if (alignType == 4 || alignType == 5) {
            if (this.floatingFrames == null) {
                this.floatingFrames = new ArrayList<>();
            }

            this.floatingFrames.add(col);
        } else {
            col.setInline(true);
        }

        // the offset keeps only the high word while the element is added, then steps it by one
        this.currentOffset = this.baseIdMask &= -4294967296L;
        ComposeElement element = new ComposeElement(this.charTable, this.currentRow, this.maxUnit, 0, (short)350);

        charTable.addElement(23,element);
        // Worked example: from the initial 0x5000000000000000, the first call leaves baseIdMask
        // and currentOffset at 0x5000000100000000. Each later call moves the high word up by one.
        this.currentOffset = this.baseIdMask += 4294967296L;
        SolidObjectEditor content = col.getContent();
        if (content != null && content instanceof TextObject) {
            ((TextObject)content).setEditingRange(element, null);
        } else {
            col.setContent(new TextObject(element, null, this.charTable.getModel().getRecordCache(), this.charTable, 13));
        }

        SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.BASE);
        ContentTypeUtil.applySectionSize(this.attrModel, attrs, col.getTextWidth(), col.getTextHeight());
        int index = this.attrModel.addAttrToElement(element, null, attrs);
        element.setAttrsID(index, this.document);
        this.attrModel.resetAttrMemory();
        // currentRow and maxUnit move together past the new element's last row, so the next
        // element starts after it.
        this.currentRow = this.maxUnit = element.getEndRow() + 1;
        this.recordRange(col.getRangeKey(), element.getStartOffset(this.document), element.getEndOffset(this.document));

    }

    /**
     * A null object or element does nothing. Exceptions are logged and swallowed, so one bad shape
     * does not stop the import.
     */
    private void importFloatingSafely(EditableObject col,Element element, boolean isPicture) {
        if (col != null && element != null) {
            try {
                processShapeText(col,element, isPicture);
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }

        }
    }

    /**
     * This does nothing while a TOC field is present or colorMap is null.
     */
    private void trimDefaultStyle(SimpleAttributeSet attrs) {
        if (!this.hasTocField && this.colorMap != null) {
            // drop attributes that only repeat the base style
            if (this.attrModel.getAutoshape(attrs) == -2
                    && this.attrModel.getParaSpecialType(this.alignTarget) != -48) {
                // The paragraph entry 32728 receives cellIndex - 1 unless the paragraph's special
                // type is -48.
                AttributeTextBuilder.setAttrValue(attrs, 32728, this.cellIndex - 1);
            }
            if (this.attrModel.getAutoshape(attrs) == -2) {
                // The base style is applied only when -307 is absent.
                if (!AttributeTextBuilder.hasAttribute(attrs, -307,document)) {
                    this.initStyleIndexes();
                    this.attrModel.setBasedStyle(attrs, this.baseStyleId);
                    this.removeDefaultAttributes(attrs, false);
                }
            } else if (this.mode == 15) {
                attrs.removeAttr(-303);
                attrs.removeAttr(-301);
                attrs.removeAttr(-299);
            }

        }
    }

    /**
     * The attributes are always marked as a field. Hiding happens for type 0 or inside another
     * field.
     */
    private void markFieldHidden(SimpleAttributeSet attrs, int type) {
        this.attrModel.setIsField(attrs, true);
        if (type == 0 || this.hasEnclosingField()) {
            this.attrModel.setFieldHidden(attrs, true);
        }

    }

    /**
     * mso-table-* attributes take priority, with mso-element-* as the fallback. Horizontal anchors
     * map page 1, column 2, anything else 0. Vertical anchors map page 1, paragraph 2, anything
     * else 0.
     */
    private void applyFrameAnchors(SimpleAttributeSet attrs, AttributeSet style, DoorsRecord record, TableModel tableModel) {
        String horAnchor = (String)style.getAttribute("mso-table-anchor-horizontal");
        if (!StyleParser.hasText(horAnchor)) {
            horAnchor = (String)style.getAttribute("mso-element-anchor-horizontal");
        }

        boolean changed = false;
        byte alignType;
        if (StyleParser.hasText(horAnchor)) {
            alignType = 0;
            if ("page".equals(horAnchor)) {
                alignType = 1;
            } else if ("column".equals(horAnchor)) {
                alignType = 2;
            }

            tableModel.setHorAlignTo(alignType);
            changed = true;
        }

        String verAnchor = (String)style.getAttribute("mso-table-anchor-vertical");
        if (!StyleParser.hasText(verAnchor)) {
            verAnchor = (String)style.getAttribute("mso-element-anchor-vertical");
        }

        if (StyleParser.hasText(verAnchor)) {
            alignType = 0;
            if ("page".equals(verAnchor)) {
                alignType = 1;
            } else if ("paragraph".equals(verAnchor)) {
                alignType = 2;
            }

            tableModel.setVerAlignTo(alignType);
            // Only a paragraph anchor keeps the table moving with the text.
            if (alignType != 2) {
                tableModel.setMovedByText(false);
            }

            changed = true;
        }

        String left = (String)style.getAttribute("mso-table-left");
        boolean fromElement = false;
        if (!StyleParser.hasText(left)) {
            left = (String)style.getAttribute("mso-element-left");
            fromElement = true;
        }

        // The horizontal type is reset on every call, so a missing left value leaves type 0.
        tableModel.setHorAlignType((byte)0);
        if (StyleParser.hasText(left)) {
            if ("left".equals(left)) {
                tableModel.setHorAlignType((byte)0);
                // For keyword positions, the record entry 203/9 and the paragraph alignment get
                // the same 0/1/2 value as the table model.
                record.setAttribute(203, 9, Integer.valueOf(0));
                //段落对齐方式与tablemodel设置的标识有关
                this.attrModel.setParaAlignType(attrs, 0);
            } else if ("right".equals(left)) {
                tableModel.setHorAlignType((byte)2);
                record.setAttribute(203, 9, Integer.valueOf(2));
                this.attrModel.setParaAlignType(attrs, 2);
            } else if ("center".equals(left) || "middle".equals(left)) {
                tableModel.setHorAlignType((byte)1);
                record.setAttribute(203, 9, Integer.valueOf(1));
                this.attrModel.setParaAlignType(attrs, 1);
            } else {
                // inside is 3 and outside is 4. -1 marks a numeric offset, stored through setX.
                byte horType = -1;
                if ("inside".equals(left)) {
                    horType = 3;
                } else if ("outside".equals(left)) {
                    horType = 4;
                }

                float x = 0.0F;
                if (horType < 0) {
                    x = StyleParser.parseCssFloat(left);
                }

                // Only values taken from mso-element-left are shifted. For example, 1.05 becomes
                // 1.0 before scaling by dpiX.
                if (fromElement) {
                    x = (float)((double)x - 0.05D);
                }

                if (horType < 0) {
                    tableModel.setX(x * MeasureUtil.dpiX);
                }

                tableModel.setHorAlignType(horType);
            }

            changed = true;
        }

        String top = (String)style.getAttribute("mso-table-top");
        if (!StyleParser.hasText(top)) {
            top = (String)style.getAttribute("mso-element-top");
        }

        if (StyleParser.hasText(top)) {
            // top and bottom set the type directly. For the other values, -1 again marks a numeric
            // offset.
            byte verType = -1;
            if ("top".equals(top)) {
                tableModel.setVerAlignType((byte)0);
            } else if ("bottom".equals(top)) {
                tableModel.setVerAlignType((byte)2);
            } else {
                if ("center".equals(top) || "middle".equals(top)) {
                    verType = 1;
                } else if ("inside".equals(top)) {
                    verType = 3;
                } else if ("outside".equals(top)) {
                    verType = 4;
                }

                float y = 0.0F;
                if (verType < 0) {
                    y = StyleParser.parseCssFloat(top);
                    // Unlike the horizontal case, the 0.05 shift applies whichever attribute
                    // supplied the value.
                    y -= 0.05F;
                }

                if (verType < 0) {
                    tableModel.setY(y * MeasureUtil.dpiX);
                }

                tableModel.setVerAlignType(verType);
            }

            changed = true;
        }

        // Left and right spacing fall back to the same hspace value, and top and bottom to the
        // same vspace value. Zero or negative spacing is ignored and does not count as a change.
        String space = (String)style.getAttribute("mso-table-lspace");
        if (!StyleParser.hasText(space)) {
            space = (String)style.getAttribute("mso-element-frame-hspace");
        }

        float spaceValue;
        if (StyleParser.hasText(space)) {
            spaceValue = StyleParser.parseCssFloat(space);
            if (spaceValue > 0.0F) {
                tableModel.setLevelLeft(spaceValue * MeasureUtil.dpiX);
                changed = true;
            }
        }

        space = (String)style.getAttribute("mso-table-rspace");
        if (!StyleParser.hasText(space)) {
            space = (String)style.getAttribute("mso-element-frame-hspace");
        }

        if (StyleParser.hasText(space)) {
            spaceValue = StyleParser.parseCssFloat(space);
            if (spaceValue > 0.0F) {
                tableModel.setLevelRight(spaceValue * MeasureUtil.dpiX);
                changed = true;
            }
        }

        space = (String)style.getAttribute("mso-table-tspace");
        if (!StyleParser.hasText(space)) {
            space = (String)style.getAttribute("mso-element-frame-vspace");
        }

        if (StyleParser.hasText(space)) {
            spaceValue = StyleParser.parseCssFloat(space);
            if (spaceValue > 0.0F) {
                tableModel.setLevelUp(spaceValue * MeasureUtil.dpiX);
                changed = true;
            }
        }

        space = (String)style.getAttribute("mso-table-bspace");
        if (!StyleParser.hasText(space)) {
            space = (String)style.getAttribute("mso-element-frame-vspace");
        }

        if (StyleParser.hasText(space)) {
            spaceValue = StyleParser.parseCssFloat(space);
            if (spaceValue > 0.0F) {
                tableModel.setLevelDown(spaceValue * MeasureUtil.dpiX);
                changed = true;
            }
        }

        // Overlap is allowed unless mso-table-overlap is "never", ignoring case. This setting
        // alone does not mark the table changed.
        tableModel.setAllowOverlap(true);
        space = (String)style.getAttribute("mso-table-overlap");
        if ("never".equalsIgnoreCase(space)) {
            tableModel.setAllowOverlap(false);
        }

        // Any anchor, position or spacing found switches the table to layout type 0 and flags it
        // for relayout.
        if (changed) {
            record.setAttribute(203, 11, Integer.valueOf(1));
            this.attrModel.setNeedRaoPai(attrs, true);
            tableModel.setLayoutType((byte)0);
        }

    }

    /**
     * text must not be null. Its length, measured after optional encoding, advances currentOffset.
     * attrs and text are pushed as a pair, so modelList and stringList stay the same length.
     */
    /** Appends text with the current run's attributes (the callers set currentRun first). */
    private void appendText(String text) {
        appendText(this.currentRun, text);
    }

    private void appendText(SimpleAttributeSet attrs,String text) {
        this.trimDefaultStyle(attrs);

        if(this.escapeText){
            text = this.encodeText(text);
        }
        this.stateStack.modelList.addElement(attrs);
        this.stateStack.stringList.addElement(text);
        this.stateStack.counter++;
        this.currentOffset += text.length();
        this.stateStack.bookmarks.add(this.styler.listLevel);
        // Only runs inside a list with a non-zero level are counted as pending.
        if(this.styler.inList  && this.styler.listLevel != 0){
            this.pendingCount++;
        }
    }

    /**
     * Attributes are removed only when they match the base style baseStyleId. Colours must be
     * non-null and equal. Font size, bold and italic must also be present in the base style.
     * Underline type is compared even when the base style lacks it.
     */
    private void removeDefaultAttributes(SimpleAttributeSet attrs, boolean initStyles){
        if (initStyles) {
            this.initStyleIndexes();
        }
        SimpleAttributeSet defaultSet =  new SimpleAttributeSet(this.attrModel.getStyle(this.baseStyleId));
        if (AttributeTextBuilder.hasAttribute(attrs, -303,document)) {
            com.android.a.a.g fontColor = this.attrModel.getFontColor(attrs);
            if (fontColor != null && fontColor.equals(this.attrModel.getFontColor(defaultSet))) {
                attrs.removeAttr(-303);
            }
        }

        if (AttributeTextBuilder.hasAttribute(attrs, -301,document) && this.attrModel.getUnderlineType(attrs) == this.attrModel.getUnderlineType(defaultSet)) {
            attrs.removeAttr(-301);
        }

        if (AttributeTextBuilder.hasAttribute(attrs, -299,document)) {
            com.android.a.a.g underlineColor = this.attrModel.getUnderlineColor(attrs);
            if (underlineColor != null && underlineColor.equals(this.attrModel.getUnderlineColor(defaultSet))) {
                attrs.removeAttr(-299);
            }
        }

        if (AttributeTextBuilder.hasAttribute(attrs, -304,document)
                && AttributeTextBuilder.hasAttribute(defaultSet, -304,document)
                && this.attrModel.getFontSize(attrs) == this.attrModel.getFontSize(defaultSet)) {
            attrs.removeAttr(-304);
        }


        if (AttributeTextBuilder.hasAttribute(attrs, -306,document)
                && AttributeTextBuilder.hasAttribute(defaultSet, -306,document)
                && this.attrModel.isBold(attrs) == this.attrModel.isBold(defaultSet)) {
            attrs.removeAttr(-306);
        }
        if (AttributeTextBuilder.hasAttribute(attrs, -305,document)
                && AttributeTextBuilder.hasAttribute(defaultSet, -305,document)
                && this.attrModel.isItalic(attrs) == this.attrModel.isItalic(defaultSet)) {
            attrs.removeAttr(-305);
        }

    }

    /**
     * fileName is resolved against currentDirectory and context.baseLocation. Both path fields
     * point at the new file only while it is parsed, and are put back afterwards whether or not
     * the file exists.
     */
    private void loadHtmlFile(String fileName) {
        try {
            String path = this.currentDirectory;
            this.currentDirectory = StyleParser.resolveUrl(path, fileName, this.context.remote).getPath();
            // The first character of the URL path is dropped. Only %20 is decoded; other escapes
            // stay as they are.
            this.currentDirectory = this.currentDirectory.substring(1);
            this.currentFilePath = this.currentDirectory = this.currentDirectory.replaceAll("%20", " ");
            if (SystemInfo.osType == 0) {
                // Only currentFilePath gets backslashes on osType 0. currentDirectory keeps
                // forward slashes for further resolving.
                this.currentFilePath = this.currentFilePath.replace('/', '\\');
            }

            String s = DocumentLoader.localizeUrl(this.currentDirectory); // choice: the pieces typed this class's context field DrawingState where the main file has DocumentLoader; DocumentLoader.localizeUrl(String) is its static path-to-local-file resolver, used the same way (path, then File.exists) in WriterParser and ColorRegistry
            if (s != null && (new File(s)).exists()) {
                Document doc = (new HTMLParser()).parse(s);
                if (doc != null) {
                    Element body = doc.getBody();
                    if (body != null) {
                        // A FRAMESET body is walked child by child. Any other body is processed as
                        // one element.
                        // choice: processElement2 calls mended onto processTag, the member the twin body passage (line 5894) calls
                        if ("FRAMESET".equals(body.getName())) {
                            this.processChildren2(body);
                        } else {
                            this.processTag(body);
                        }
                    }
                }

                this.currentDirectory = path;
                this.currentFilePath = path;
                return;
            }

            this.currentDirectory = path;
            this.currentFilePath = path;
        } catch (Exception e) {
            // The scanner's cancel message is not logged, so a cancelled load passes quietly.
            if (!"cancel-html-user009-HTMLScanner".equals(e.getMessage())) {
                ShapeUtil.logException(e);
            }
        }
    }
    private String text;

	private void applyInlineStyle(String styleValue, int charCount) {
		try {
			int startPos = styleValue.indexOf("(");
			if (startPos >= 0) {
				styleValue = styleValue.substring(startPos + 1);
				// Shift the position by the characters dropped before "(" so it still counts from
				// the start of the original value. For example, "x(ab)" at 3 becomes "ab" at 5.
				charCount += startPos + 1;
			}
			startPos = styleValue.lastIndexOf(")");
			if (startPos > 0) {
				styleValue = styleValue.substring(0, startPos);
			}
			if (styleValue.length() < 1)
				return;
			SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
			// find the run that covers the character position
			int size = current.names.size();
			int pos = 0;
			// Run names are laid end to end; pick the run whose span holds the position. If none
			// does, the default attributes are used.
			for (int index = 0; index < size; index++) {
				String name = current.names.elementAt(index);
				if (charCount >= pos
						&& charCount < pos + name.length()) {
					attr = current.children.elementAt(index);
					break;
				}
				pos += name.length();
			}
			closeField(attr);
			appendText(attr, styleValue);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private void recordKey(String key, int mode, Vector<String> names, Hashtable<String,Long>
	        starts, Hashtable<String,Long> ends)
	{
		// Mode 0 records a key's start only the first time the key is seen. Any other mode adds a
		// start only for a new key, but always moves the end to the current offset.
		int size = names.size();
		if (mode == 0) {
			if (size == 0)
				names.add(key);
			else if (names.contains(key)) {
				return;
			} else {
				names.addElement(key);
			}
			starts.put(key, currentOffset);
		} else {
			if (size == 0 || !names.contains(key)) {
				names.addElement(key);
				starts.put(key, currentOffset);
			}
			ends.put(key, currentOffset);
		}
	}

	/**
	 * Apply the specified style's attributes in "mso-"
	 */
	private void applyNamedStyle(String styleId, int styleFlag,boolean digits, boolean isParagraph) 
	{
		int styleIndex = -1;
		// The lowercased name is looked up only when digits is set; otherwise, or if that fails, a
		// numeric id is used. That id must fall in 0 to 0xFFE, exclusive.
		if (digits)
			styleIndex = styler.indexOf2(styleId.toLowerCase());
		if (styleIndex == -1) {
			if (styleFlag > 0 && styleId.length() > 0) {
				styleFlag = styler.parseStyleId(styleId);
			}
			if (styleFlag >= 0 && styleFlag < 0xFFE)
				styleIndex = attrModel.getStyleIndexByID(styleFlag);
		}
		if (styleIndex > -1) {
			attrModel.setBasedStyle(isParagraph ? alignTarget : currentRun,
					styleIndex);
			// Each style index is kept at most once in each buffer.
			if (!styler.numberBuffer.contains(styleIndex))
				styler.numberBuffer.add(styleIndex);
			if (!styler.indexBuffer.contains(styleIndex))
				styler.indexBuffer.add(styleIndex);
		}
	}

	private void recordRange(String bookmarkName, long begin, long end) 
	{
		if (!isUserBookmark(bookmarkName)) // filter unsupported bookmark
		// type
		{
			return;
		}
		// Reject reversed ranges, negative starts and ends at or past the current offset.
		if (begin > end)
			return;
		if (begin < 0 || end >= currentOffset)
			return;
		// the offset band of the range end selects the mode
		int mode = -1;
		// The band holding the end value gives the mode; an end outside all three bands keeps -1.
		// The range is stored only when the mode equals commentDepth.
		if (end < 0x1000000000000000L) {
			mode = 0;
		} else if (end > 0x3000000000000000L && end < 0x4000000000000000L) {
			mode = 1;
		} else if (end > 0x4000000000000000L && end < 0x5000000000000000L) {
			mode = 4;
		}
		if (mode == commentDepth) {
			storeRange(bookmarkName, begin, end, bookmarkNames, bookmarkStarts,
					bookmarkEnds);
		}
	}

	private void storeRange(String key, long begin, long end,
			Vector<String> names, Hashtable<String,Long> starts, 
			Hashtable<String,Long> ends)
	{
		try {
			// The first range stored for a name wins; later ones with the same name leave its
			// start and end unchanged.
			if (names.size() == 0) {
				names.add(key);
				starts.put(key, begin);
				ends.put(key, end);
			} else
				if (names.contains(key)) {
					return;
				} else {
					names.add(key);
					starts.put(key, begin);
					ends.put(key, end);
				}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * List style mso-
	 */
	private void applyListStyle(String listStyle, String lastCRText) {
		// Clearing the remembered list makes the next numbered paragraph start a new list.
		if ("lastCR".equals(listStyle) || listStyle.startsWith("nobullet")) {
			baseUrl = null;
			bookmarkPos = 0;
		} else {
			RangeStyle listInfo = new RangeStyle();
			listInfo.setTabbed(true);
			listInfo.setPriority((byte) 4);
			emo.simpletext.style.TextStyle listInfoExt = new emo.simpletext.style.TextStyle();
	        listInfoExt.setKind((byte) 2);
			//check is numbering or ...
			if (listStyle.startsWith("num")) {
				int bulletSize = 0;
				int level = 1;
				// The same numbering text as the last list reuses that list's index at level 0 and
				// adds no record.
				if (listStyle.equals(baseUrl)) {
					// same numbering as before: reuse its list
					attrModel.setBNIndex(alignTarget, bookmarkPos);
					attrModel.setBNLevel(alignTarget, (byte) 0);
					return;
				}
				int pos = listStyle.indexOf(",");
				// Size is read from index 9 up to the comma and level from after it, defaulting to
				// 0 and 1. For example, "numbering12,3" gives size 12, level 3.
				if (pos > 9) {
					bulletSize = NumberParser2.parseInt(listStyle
							.substring(9, pos), 0);
					level = NumberParser2.parseInt(listStyle
							.substring(pos + 1, listStyle.length()), 1);
				}
				listInfoExt.setType(DocConvertUtil.mapShortToCode((short) bulletSize));
				if (bulletSize == 12 || bulletSize == 10 || bulletSize == 8) {
					listInfoExt.setDataBytes(new byte[] { 2, 0, 0, 0, 0, 0, 0, 0, 0 });
				} else {
					listInfoExt.setDataBytes(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0 });
				}
				listInfoExt.setLevel(level);
				listInfoExt.setChars(getEscapeChars(bulletSize));
			} else {
				// other bullet characters
		        listInfoExt.setType((byte)23);
		        listInfoExt.setDataBytes(new byte[9]);
		        // lastCRText must not be empty here.
		        listInfoExt.setChars(new char[]{lastCRText.charAt(0)});
			}
	        SimpleAttributeSet listAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	        styler.applyParagraphStyle(currentStyle, listAttrs);
	        listInfoExt.setRanges(listAttrs.getAttributes(document));
	        // Both records share the new index, which is kept below for reuse by the next matching
	        // paragraph.
	        int oldIndex = charTable.newIndex(52, 52);
			ListHandler.createListID(charTable, listInfo);
	        charTable.setRecord(52, oldIndex, listInfo);
	        charTable.setRecord(53, oldIndex, listInfoExt);
	        attrModel.setBNIndex(alignTarget, oldIndex);
	        attrModel.setBNLevel(alignTarget, (byte) 0);
	        styler.bulletApplied = true;
	        styler.markStyleApplied(oldIndex, false);
	        baseUrl = listStyle;
	        bookmarkPos = oldIndex;
		}
	}

	
	/**
	 * Import pending breaks, shape, border and line of a paragraph
	 */
	private void importParagraph(List shapes, Element paraElement) 
	{
		// flush the pending breaks with their saved runs
		SimpleAttributeSet oldRun = currentRun.copy();
		int borderType = 0;
		// Each pending break is written with the run saved for it, so pendingBreaks must not
		// exceed paraBackups.length (2).
		for (int index = 0; index < pendingBreaks; index++) {
			currentRun = paraBackups[index];
			appendText(ExportConstants.BREAK_MARK);
		}
		currentRun = oldRun;
		pendingBreaks = 0;
		updateShapeLayer();
		if (shapes != null)
			excludedShapes.scanOleObjects(shapes);
	    if (excludedShapes != null) {
	        Node ele = StyleParser.getChildByName(paraElement.getParent(), "IMG");
	        if (ele != null && ele.getNodeType() == Node.ELEMENT_NODE) {
	            String pic = ((Element) ele).attributeValue("src");
	            // A src of two or more characters is handed to the parser and cleared after
	            // parsing so it does not apply to later paragraphs.
	            if (pic != null && pic.length() > 1) {
	                excludedShapes.currentName = pic;
	            }
	        }
	    }
		EditableObject shape = excludedShapes.parseShape(paraElement,
				2, false);
	    if (excludedShapes != null && excludedShapes.currentName != null) {
	        excludedShapes.currentName = null;
	    }
	    // Only top-level shapes with a valid id get a mark. Its position is the offset of that
	    // mark, just appended.
	    if (shape != null && shape.getParentObject() == null) {
			int shapeID = shape.getShapeId();
			if (shapeID > -1) {
				// The autoshape attribute applies to the mark alone; the run is restored after it.
				oldRun = currentRun.copy();
				attrModel.setAutoshape(currentRun, shapeID);
				appendText(ExportConstants.SHAPE_MARK);
				currentRun = oldRun;
				int position = document.createPosition(currentOffset - 1, true);
				shape.setPositionID(position);
				shapeID = shape.getObjectType();
			    if (shapeID == 22 || shapeID == 21) {
			        ShapeUtil.setPositionRecursive(shape, position);
			    }
			    if (shape.getLayoutType() == 6 && !hasTocField && colorMap != null) 
			    {
	            	shape.setCellIndex(cellIndex - 1);
	            }
			}
		}
		// import border
		if (excludedShapes.hasBorderTop) {
			short[] temp = attrModel.setBorderWidth(excludedShapes.borderWidth, null);
			temp = attrModel.setBorderColor(excludedShapes.borderColor, temp);
			if (excludedShapes.borderShadow) {
				short[] newtemp = attrModel.getBorderSetting(currentRun);
				attrModel.setBorderHasShadow(newtemp, true);
				attrModel.setBorderSetting(currentRun, newtemp);
			}
		    // The line type is the index of baseName in the preset table, or 0 if it is not found.
		    for (int index = 0, total = PresetTables.compoundLineStyles.length; index < total; index++) {
		        if (PresetTables.compoundLineStyles[index].equals(excludedShapes.baseName)) {
		            borderType = index;
		            break;
		        }
		    }
		    temp = attrModel.setBorderLineType(borderType, temp);
			attrModel.setCharBorder(currentRun, temp);
			attrModel.setCharBorderTwo(currentRun, null);
		}
		// import line
		if (excludedShapes.hasRule) {
			if (excludedShapes.scale != 0f) {
				// The rule width is a fraction of the content width, e.g. scale 0.5 of 400 gives
				// 200.
				float width = getContentWidth();
				if (shape != null)
					shape.setSize(width * excludedShapes.scale, shape.getHeight());
			}
			attrModel.setParaAlignType(alignTarget, excludedShapes.fillType2);
		}
	}
	private String label;
	private Vector<String> listCounterKeys;

	/**
	 * Converts one node: elements are dispatched by the length of their name, then by exact
	 * upper-case name; text nodes (type 3) are appended; comments (type 8) mark fragment bounds.
	 * Any exception is logged and swallowed, so the caller goes on with the next sibling.
	 */
	private void convertNode(List list, Node node, int index, int count) {
		try {
			if (node.getNodeType() == 1) {
				Element element = (Element) node;
				String name = element.getName();
				int length = name.length();
				// breaking out of this block only converts the children
				fallback: {
					// Names that match no case break out of the fallback block, so their children
					// are still converted without extra formatting.
					if (length != 1) {
						if (length != 2) {
							if (length == 3) {
								if ("DIV".equals(name)) {
									this.pendingBreaks = 0;
									this.pushAttributes();
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									// Pending range attributes are flushed first so they end
									// before the DIV's own paragraphs begin.
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									if (this.inTable) {
										this.attrModel.setParaAlignType(this.alignTarget, 0);
									}

									if (this.processElement3(element)) { // choice: processElement3 reads the block element (two align entries and one indent, popped below), sets the note flags checked here, and returns false for a set-aside element
										// A footnote or endnote DIV seen before any reference was
										// recorded is dropped with its children. Every early
										// return must unwind in the reverse order of the pushes at
										// entry: popPara, popStyle, popRun, popAttributes.
										if (this.inFootnote && this.commentDepth == 1 && this.footnoteOffsets.size() == 0) {
											this.inFootnote = false;
											this.popPara();
											this.popStyle();
											this.popRun();
											this.popAttributes();
											return;
										}

										if (this.inEndnote && this.commentDepth == 4 && this.endOffsets.size() == 0) {
											this.inEndnote = false;
											this.popPara();
											this.popStyle();
											this.popRun();
											this.popAttributes();
											return;
										}

										this.processChildren(element);
										if (this.inFootnote && this.commentDepth == 1) {
											this.inFootnote = false;
											// The last recorded footnote is not finished while
											// siblings still follow. For example, with 3 offsets,
											// footnoteIndex 2, index 0 and count 2, the DIV
											// returns before finishFootnote.
											if (this.footnoteIndex == this.footnoteOffsets.size() - 1 && index < count - 1) {
												this.popPara();
												this.popStyle();
												this.popRun();
												this.popAttributes();
												return;
											}

											this.flushRangeAttr(); // choice: flushRangeAttr wraps the paragraphs since lastRow as the footnote at footnoteIndex (the fields this branch tests); it is called nowhere else
										} else if (this.inEndnote && this.commentDepth == 4) {
											this.inEndnote = false;
											if (this.endIndex == this.endOffsets.size() - 1 && index < count - 1) {
												this.popPara();
												this.popStyle();
												this.popRun();
												this.popAttributes();
												return;
											}

											this.flushRangeAttrB(); // choice: flushRangeAttrB wraps the paragraphs since lastRow as the endnote at endIndex (the fields this branch tests)
										}

										if (this.stateStack.counter > 0) {
											this.flushing = true;
											this.flushRangeAttrB();
											this.flushing = false;
										}
									}

									// The indent stack is popped only when non-empty, so an
									// unmatched DIV cannot underflow it.
									if (this.indentStack.size() > 0) {
										this.indentStack.dropLast();
									}

									this.pushAlign(-1, false);
									this.pushAlign(-1, false);
									this.popPara();
									if (this.inTable) {
										this.attrModel.setParaAlignType(this.alignTarget, 0);
									}

									this.popStyle();
									this.popRun();
									this.popAttributes();
									return;
								}

								if ("IMG".equals(name)) {
									this.importImage(element);
									return;
								}

								if ("PRE".equals(name)) {
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									this.importElement(element, 101);
									this.popPara();
									this.popStyle();
								} else if ("DEL".equals(name)) {
									this.pushRun();
									this.importRevision(element, 2);
									this.processChildren(element);
								} else if ("INS".equals(name)) {
									this.pushRun();
									this.importRevision(element, 1);
									this.processChildren(element);
								} else {
									if (ShapeReader.isShapeTag(name, true)) {
										this.importParagraph(list, element);
										return;
									}

									if ("O:P".equals(name)) {
										this.pendingBreaks = 0;
										this.inHeader = true;
										this.stateStack.modified = true;
										// The current run is snapshotted and inHeader is set only
										// while the children are converted, which enables the
										// trimming applied to text nodes.
										this.stateStack.secondaryModel = this.currentRun.copy();
										this.processChildren(element);
										this.inHeader = false;
										return;
									}

									if ("DFN".equals(name)) {
										this.pushRun();
										this.applyNamedStyle(name, 99, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
									} else if ("KBD".equals(name)) {
										this.pushRun();
										this.applyNamedStyle(name, 100, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
									} else if ("VAR".equals(name)) {
										this.pushRun();
										this.applyNamedStyle(name, 104, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
									} else if ("SUP".equals(name)) {
										this.pushRun();
										this.attrModel.setScriptType(this.currentRun, 1);
										this.processChildren(element);
									} else if ("SUB".equals(name)) {
										this.pushRun();
										this.attrModel.setScriptType(this.currentRun, 2);
										this.processChildren(element);
									} else {
										if (!"BIG".equals(name)) {
											if ("XML".equals(name)) {
												this.pendingBreaks = 0;
												// colSpan is a 1-based index into fieldStack:
												// colSpan 2 stores the element in entry 1. With no
												// TOC field and colSpan 0, the XML element's
												// children are converted like any unknown tag.
												if (this.hasTocField || this.colSpan != 0) {
													if (this.colSpan > 0) {
														this.current = this.fieldStack.elementAt(this.colSpan - 1);
														this.current.element = element;
													}
													return;
												}
											}
											break fallback;
										}

										this.pushRun();
										int sizeLevel;
										// With no font size attribute (-304), the run counts as
										// HTML size level 3. BIG raises the level by one, capped
										// at 7, so 5 becomes 6 and 7 stays 7.
										if (AttributeTextBuilder.hasAttribute(this.currentRun, -304)) {
											sizeLevel = this.toHtmlSizeLevel((int) this.attrModel.getFontSize(this.currentRun));
										} else {
											sizeLevel = 3;
										}

										int newLevel = sizeLevel < 7 ? sizeLevel + 1 : sizeLevel;
										this.attrModel.setFontSize(this.currentRun, this.mapFontSize((float) newLevel));
										this.processChildren(element);
									}
								}
							} else if (length == 4) {
								if ("SPAN".equals(name)) {
									this.pushListLevel(); // mate of the span exits' popListLevel (pushRun/addSection pair with popRun/popStyle)
									this.pushRun();
									this.addSection(element);
									String dir = element.attributeValue("dir");
									if (StyleParser.hasText(dir)) {
										if (dir.trim().equalsIgnoreCase("rtl")) {
											this.attrModel.setTextBidiJoint(this.currentRun, 1);
										} else if (dir.trim().equalsIgnoreCase("ltr")) {
											this.attrModel.setTextBidiJoint(this.currentRun, 0);
										}
									}

									String className = element.attributeValue("class");
									if (StyleParser.hasText(className)) {
										this.applyNamedStyle(className, -1, true, false);
									}

									if (this.mode == 15) {
										this.currentStyle = this.getElementStyle(element, false, false);
										if (this.currentStyle != null) {
											this.styler.applyParagraphStyle(this.currentStyle, this.currentRun);
										}
									}

									String onMouseOver = element.attributeValue("onmouseover");
									String id = element.attributeValue("id");
									// A comment anchor span is recognized only in the body
									// (commentDepth 0). The id after the last underscore is the
									// key, so "x_3" gives "3". A trailing underscore fails the
									// range check and the span is treated as ordinary.
									if (this.commentDepth == 0 && StyleParser.hasText(id) && StyleParser.hasText(onMouseOver) && onMouseOver.startsWith("msoCommentShow")) {
										int separator = id.lastIndexOf("_");
										if (separator >= 0 && separator < id.length() - 1) {
											String commentId = id.substring(separator + 1);
											// The end is recorded one past currentOffset because
											// the hidden comment mark is appended right after. The
											// span's children are not converted.
											this.anchorEnds.put(commentId, this.currentOffset + 1L);
											SimpleAttributeSet hiddenRun = this.currentRun.copy();
											this.attrModel.setCommentHidden(hiddenRun, true);
											this.appendText(hiddenRun, ExportConstants.COMMENT_MARK); // choice: the hidden comment mark is appended with its run as at the other comment marks
											this.popListLevel();
											this.popRun();
											this.popStyle();
											return;
										}
									}

									String style = element.attributeValue("style");
									if (StyleParser.hasText(style)) {
										this.currentStyle = this.cssSheet.getDeclaration(style);
										// A span whose style has mso-list:Ignore is dropped
										// together with its children.
										if ("Ignore".equalsIgnoreCase((String) this.currentStyle.getAttribute("mso-list"))) {
											this.popListLevel();
											this.popRun();
											this.popStyle();
											return;
										}

										// The start and end marks bracket the children, so the
										// bookmark covers exactly the text they produce.
										if (style.startsWith("mso-bookmark")) {
											String bookmark = (String) this.currentStyle.getAttribute("mso-bookmark");
											this.addBookmark(bookmark, 0);
											this.processChildren(element);
											this.addBookmark(bookmark, 1);
											this.popListLevel();
											this.popRun();
											this.popStyle();
											return;
										}

										if (style.startsWith("mso-field-code")) {
											this.importFieldCode(element);
											this.popListLevel();
											this.popRun();
											this.popStyle();
											return;
										}

										// The field markers only push, advance or close the
										// current field entry; the span's children are still
										// converted below.
										if (style.indexOf("field-begin") >= 0) {
											this.pushFrame(true);
										} else if (style.indexOf("field-separator") >= 0) {
											this.applyTabLeader();
											this.closeEntry();
										} else if (style.indexOf("field-end") >= 0) {
											this.closeTopElement();
										} else if (style.indexOf("mso-ignore") >= 0) {
											// mso-ignore spans are imported specially only in the
											// body. Elsewhere they fall through to plain child
											// conversion with no style applied.
											if (this.commentDepth == 0) {
												this.importIgnoredElement(element);
												this.popListLevel();
												this.popRun();
												this.popStyle();
												return;
											}
										} else if (this.commentDepth == 3 && style.indexOf("mso-comment-author") >= 0) {
											String author = (String) this.currentStyle.getAttribute("mso-comment-author");
											if (StyleParser.hasText(author)) {
												this.commentAuthor = author;
											}
										} else if (this.commentDepth == 0 && style.indexOf("mso-comment-reference") >= 0) {
											// A reference such as "ref_12" splits into prefix
											// "ref" and id "12". The start offset and the prefix
											// are stored under the id, and the parsed date, if
											// present, is stored under the same id.
											String reference = (String) this.currentStyle.getAttribute("mso-comment-reference");
											if (StyleParser.hasText(reference)) {
												int separator = reference.lastIndexOf("_");
												if (separator >= 0 && separator < reference.length() - 1) {
													String prefix = reference.substring(0, separator);
													String commentId = reference.substring(separator + 1);
													this.anchorIds.put(commentId, this.currentOffset);
													this.anchorValues.put(commentId, prefix);
													if (this.currentStyle != null) {
														String date = (String) this.currentStyle.getAttribute("mso-comment-date");
														if (StyleParser.hasText(date)) {
															// The Calendar is created on first use and reused
															// for every later comment date.
															if (this.calendar == null) {
																this.calendar = Calendar.getInstance();
															}

															this.commentDates.put(commentId, CellUtil.parseIsoDateMillis(date, this.calendar));
														}
													}
												}
											}
										} else if (style.indexOf("font-style:normal !msorm") >= 0) {
											this.bodyRange = this.currentRun.copy();
										} else if (style.indexOf("mso-prop-change") >= 0) {
											this.parseRevision(style);
										} else {
											if (style.startsWith("mso-tab-count")) {
												// The tab characters replace the span's content, so
												// its children are not converted. A count of 0 or
												// less appends no tab.
												int tabCount = NumberParser2.parseInt((String) this.currentStyle.getAttribute("mso-tab-count"), 1);

												for (int i = 0; i < tabCount; ++i) {
													this.appendText("\t");
												}

												this.popListLevel();
												this.popRun();
												this.popStyle();
												return;
											}

											if (style.indexOf("mso-footnote-id") >= 0) {
												if (StyleParser.hasText((String) this.currentStyle.getAttribute("mso-footnote-id")) && this.commentDepth == 0) {
													this.attrModel.setNoteType(this.currentRun, 2);
													this.attrModel.setNoteTextType(this.currentRun, 2);
													// Footnote and endnote reference offsets are
													// recorded only in the body. These lists decide
													// whether a footnote or endnote DIV is kept or
													// dropped.
													this.footnoteOffsets.addElement(this.currentOffset);
												}
											} else if (style.indexOf("mso-endnote-id") >= 0) {
												if (StyleParser.hasText((String) this.currentStyle.getAttribute("mso-endnote-id")) && this.commentDepth == 0) {
													this.attrModel.setNoteType(this.currentRun, 1);
													this.attrModel.setNoteTextType(this.currentRun, 2);
													this.endOffsets.addElement(this.currentOffset);
												}
											} else if (style.indexOf("mso-special-character") >= 0) {
												String special = (String) this.currentStyle.getAttribute("mso-special-character");
												if ("footnote".equals(special)) {
													this.setNoteTypes();
													this.popListLevel();
													this.popRun();
													this.popStyle();
													return;
												}

												if ("comment".equals(special)) {
													this.popListLevel();
													this.popRun();
													this.popStyle();
													return;
												}
											} else if (style.indexOf("mso-special-format") >= 0) {
												String format = (String) this.currentStyle.getAttribute("mso-special-format");
												if (StyleParser.hasText(format)) {
													this.applyListStyle(format, node.getText());
													this.popListLevel();
													this.popRun();
													this.popStyle();
													return;
												}
											} else {
												// inField is true only for spacerun spans. It is
												// cleared after the children, so nested spans do not
												// restore an outer span's value.
												this.inField = style.indexOf("mso-spacerun") >= 0;
												if (style.indexOf("mso-symbol-font-family") >= 0) {
													String fontFamily = (String) this.currentStyle.getAttribute("mso-symbol-font-family");
													if (StyleParser.hasText(fontFamily)) {
														String fontName = this.styler.capitalize(fontFamily);
														this.escapeText = true;
														this.attrModel.setReplaceFontName(this.currentRun, fontName);
														// Each symbol font name is added to the collected
														// list at most once.
														if (this.styler.collectFonts && !this.styler.fontNames.contains(fontName)) {
															this.styler.fontNames.addElement(fontName);
														}
													}
												}

												this.styler.applyParagraphStyle(this.currentStyle, this.currentRun);
												this.styler.applyTextEffects(this.currentStyle, this.currentRun);
											}
										}
									}

									this.processChildren(element);
									// These flags are reset before the pops so they do not leak
									// into sibling nodes.
									this.inField = false;
									this.escapeText = false;
									this.popListLevel();
									this.popRun();
									this.popStyle();
									return;
								}

								if ("FORM".equals(name)) {
									this.pendingBreaks = 0;
									break fallback;
								}

								if ("FONT".equals(name)) {
									this.pushRun();
									this.addSection(element);
									this.applyFont(element);
									this.processChildren(element);
									this.popStyle();
								} else {
									if (ShapeReader.isShapeTag(name, true)) {
										this.importParagraph(list, element);
										return;
									}

									if ("RUBY".equals(name)) {
										this.pendingBreaks = 0;
										Vector<String> texts = new Vector<>();
										Vector<SimpleAttributeSet> runs = new Vector<>();
										this.collectText(element, texts, runs);
										this.addRubyText(texts, runs, element);
										return;
									}

									if ("CITE".equals(name)) {
										this.pushRun();
										this.addSection(element);
										this.applyNamedStyle(name, 97, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
										this.popStyle();
									} else if ("CODE".equals(name)) {
										this.pushRun();
										this.applyNamedStyle(name, 98, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
									} else {
										if (!"SAMP".equals(name)) {
											// DATA is skipped entirely while a column span is
											// active; otherwise its children are converted.
											if ("DATA".equals(name)) {
												this.pendingBreaks = 0;
												if (this.colSpan != 0) {
													return;
												}
											}
											break fallback;
										}

										this.pushRun();
										this.applyNamedStyle(name, 102, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
									}
								}
							} else if (length == 5) {
								if ("TABLE".equals(name)) {
									this.pendingBreaks = 0;
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									if (this.inTable) {
										// A table nested inside a table restarts from a 12-point
										// font size.
										this.attrModel.setFontSize(this.currentRun, 12.0F);
									}

									this.convertTableElement(element);
									this.popPara();
									this.popStyle();
								} else {
									// The element's text must not appear in the document, so its
									// children are skipped.
									if ("TITLE".equals(name) || "STYLE".equals(name)) {
										return;
									}

									if (!"SMALL".equals(name)) {
										if (!ShapeReader.isShapeTag(name, true)) {
											break fallback;
										}

										this.importParagraph(list, element);
										return;
									}

									this.pushRun();
									int sizeLevel;
									if (AttributeTextBuilder.hasAttribute(this.currentRun, -304)) {
										sizeLevel = this.toHtmlSizeLevel((int) this.attrModel.getFontSize(this.currentRun));
									} else {
										sizeLevel = 3;
									}

									// SMALL lowers the level by one with a floor of 1, so 3
									// becomes 2 and 1 stays 1.
									int newLevel = sizeLevel > 1 ? sizeLevel - 1 : sizeLevel;
									this.attrModel.setFontSize(this.currentRun, this.mapFontSize((float) newLevel));
									this.processChildren(element);
								}
							} else if (length == 6) {
								if ("CENTER".equals(name)) {
									this.pushPara();
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									// The flushes before and after keep the centered alignment
									// limited to the children's paragraphs.
									this.pushAlign(1, true);
									this.attrModel.setParaAlignType(this.alignTarget, 1);
									this.processChildren(element);
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									this.pushAlign(-1, false);
									this.popPara();
									return;
								}

								if ("SCRIPT".equals(name)) {
									this.pendingBreaks = 0;
									return;
								}

								if ("STRONG".equals(name)) {
									this.pushRun();
									this.addSection(element);
									this.applyNamedStyle(name, 87, true, false);
									if (this.mode == 15) {
										this.currentStyle = this.getElementStyle(element, false, false);
										if (this.currentStyle != null) {
											this.styler.applyParagraphStyle(this.currentStyle, this.currentRun);
										}
									}

									this.applyStyleAttribute(element);
									this.processChildren(element);
									this.popStyle();
								} else {
									if (!"STRIKE".equals(name)) {
										if (!ShapeReader.isFormField(name)) {
											if ("IFRAME".equals(name)) {
												this.importLinkedHtml(element);
												return;
											}
											break fallback;
										}

										this.importParagraph(list, element);
										return;
									}

									this.pushRun();
									this.attrModel.setStrikeType(this.currentRun, 1);
									this.applyStyleAttribute(element);
									this.processChildren(element);
								}
							} else {
								if (length != 7) {
									if (length == 8) {
										if (!ShapeReader.isShapeTag(name, true)) {
											if ("BASEFONT".equals(name) || "FIELDSET".equals(name)) {
												break fallback;
											}

											"NOSCRIPT".equals(name);
											break fallback;
										}

										this.importParagraph(list, element);
										return;
									}

									if (ShapeReader.isShapeTag(name, true)) {
										this.importParagraph(list, element);
										return;
									}

									if (!"BLOCKQUOTE".equals(name)) {
										// When flushBuffers reports it handled the element, its
										// children are skipped; otherwise they are converted
										// normally.
										if ("![IF !VML]".equals(name)) {
											if (this.flushBuffers(element)) {
												return;
											}
											break fallback;
										}

										if ("OLEOBJECT".equals(name)) {
											return;
										}
										break fallback;
									}

									this.pushPara();
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									// blockquoteDepth counts nesting and is decremented only after
									// the closing flush, so the flush still sees the inner depth.
									++this.blockquoteDepth;
									this.processChildren(element);
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									--this.blockquoteDepth;
									this.popPara();
									return;
								}

								if ("ADDRESS".equals(name)) {
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									this.importElement(element, 96);
									this.popPara();
									this.popStyle();
								} else {
									if (!"ACRONYM".equals(name)) {
										break fallback;
									}

									this.pushRun();
									this.applyNamedStyle(name, 95, true, false);
									this.applyStyleAttribute(element);
									this.processChildren(element);
								}
							}
						} else {
							// A TD that isSpecialCell accepts is dropped with its children.
							if ("TD".equals(name) && this.isSpecialCell(element)) {
								this.pendingBreaks = 0;
								return;
							}

							if ("H1".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 1);
								this.popPara();
								this.popStyle();
							} else if ("H2".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 2);
								this.popPara();
								this.popStyle();
							} else if ("H3".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 3);
								this.popPara();
								this.popStyle();
							} else if ("H4".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 4);
								this.popPara();
								this.popStyle();
							} else if ("H5".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 5);
								this.popPara();
								this.popStyle();
							} else if ("H6".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 6);
								this.popPara();
								this.popStyle();
							} else if ("UL".equals(name)) {
								this.pendingBreaks = 0;
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importList(element, false);
								this.popPara();
								this.popStyle();
							} else if ("OL".equals(name)) {
								this.pendingBreaks = 0;
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importList(element, true);
								// After an ordered list, the counter under the most recent key is
								// removed, so a later list does not continue its numbering.
								if (this.listCounters != null && this.orderedListKeys != null && this.orderedListKeys.size() > 0) { // choice: the ordered-list keys importList stores in order as it adds each listCounters entry (orderedListKeys.add(listLevel)); the twin after the other importList call drops the same last key
									this.listCounters.remove(this.orderedListKeys.lastElement());
								}

								this.popPara();
								this.popStyle();
							} else if ("LI".equals(name)) {
								this.pendingBreaks = 0;
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.processListItem(element);
								this.popPara();
								this.popStyle();
							} else {
								if ("HR".equals(name)) {
									this.pendingBreaks = 0;
									// Horizontal rules are dropped inside footnote (1) and endnote
									// (4) content.
									if (this.commentDepth == 1 || this.commentDepth == 4) {
										return;
									}

									this.pushPara();
									this.addHorizontalRule(element, this.getContentWidth());
									this.processChildren(element);
									this.popPara();
									return;
								}

								if ("BR".equals(name)) {
									this.pushRun();
									this.processPageBreak(element);
									this.processChildren(element);
								} else if ("TT".equals(name)) {
									this.pushRun();
									this.applyNamedStyle(name, 103, true, false);
									this.applyStyleAttribute(element);
									this.processChildren(element);
								} else if ("DL".equals(name)) {
									this.pendingBreaks = 0;
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									if (this.mode == 15) {
										this.currentStyle = this.getElementStyle(element, true, false);
										if (this.currentStyle != null) {
											this.styler.parseParagraphStyle(this.currentStyle, this.alignTarget, -1, false);
											this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
										}
									}

									this.processChildren(element);
									this.popPara();
									this.popStyle();
								} else if ("DT".equals(name)) {
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									this.importElement(element, -1);
									this.popPara();
									this.popStyle();
								} else if ("DD".equals(name)) {
									this.pendingBreaks = 0;
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									// elementIndex tracks DD nesting and is restored after the
									// closing flush.
									++this.elementIndex;
									if (this.mode == 15) {
										this.currentStyle = this.getElementStyle(element, true, false);
										if (this.currentStyle != null) {
											this.styler.parseParagraphStyle(this.currentStyle, this.alignTarget, -1, false);
											this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
										}
									}

									this.processChildren(element);
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									--this.elementIndex;
									this.popPara();
									this.popStyle();
								} else {
									if (!"EM".equals(name)) {
										break fallback;
									}

									this.pushRun();
									this.addSection(element);
									this.applyNamedStyle(name, 88, true, false);
									this.applyStyleAttribute(element);
									this.processChildren(element);
									this.popStyle();
								}
							}
						}
					} else if ("P".equals(name)) {
						this.pushRun();
						this.addSection(element);
						this.pushFlag();
						this.pushPara();
						this.importElement(element, 0);
						this.popPara();
						this.popFlag();
						this.popStyle();
					} else if ("A".equals(name)) {
						this.pushRun();
						this.addSection(element);
						// When processSpecialSpan returns false, the anchor's children are skipped
						// and the pushes are undone here.
						if (!this.processSpecialSpan(element)) {
							this.popStyle();
							this.popRun();
							return;
						}

						this.processChildren(element);
						this.popStyle();
					} else if ("B".equals(name)) {
						this.pushRun();
						this.addSection(element);
						this.attrModel.setBold(this.currentRun, true);
						this.attrModel.setBoldComplexText(this.currentRun, true);
						if (this.mode == 15) {
							this.currentStyle = this.getElementStyle(element, false, false);
							if (this.currentStyle != null) {
								this.styler.applyParagraphStyle(this.currentStyle, this.currentRun);
							}
						}

						this.applyStyleAttribute(element);
						this.processChildren(element);
						this.popStyle();
					} else if ("I".equals(name)) {
						this.pushRun();
						this.attrModel.setItalic(this.currentRun, true);
						this.attrModel.setItalicComplexText(this.currentRun, true);
						this.applyStyleAttribute(element);
						this.processChildren(element);
					} else if ("U".equals(name)) {
						this.pushRun();
						this.attrModel.setUnderlineType(this.currentRun, 2);
						this.applyStyleAttribute(element);
						this.processChildren(element);
					} else {
						if (!"S".equals(name)) {
							break fallback;
						}

						this.pushRun();
						this.attrModel.setStrikeType(this.currentRun, 1);
						this.applyStyleAttribute(element);
						this.processChildren(element);
					}

					// This is the shared exit for cases that pushed a run. Cases that also called
					// addSection pop the section (popStyle) themselves before reaching it.
					this.popRun();
					return;
				}

				this.processChildren(element);
			} else if (node.getNodeType() == 3) {
				// Any text clears bodyRange, so the saved range applies only up to the next text
				// node.
				this.bodyRange = null;
				String text = node.getText();
				if (this.inField || this.inHeader) {
					// Inside a spacerun span or an O:P element, non-breaking spaces become
					// ordinary spaces; only O:P text is also trimmed.
					text = text.replace('\u00a0', ' ');
				}

				if (this.inHeader) {
					text = text.trim();
				}

				// Header text that trims to empty writes nothing and leaves pendingBreaks in place
				// for the next text.
				if (text.length() > 0) {
					// emit the breaks held back before this text, each with its saved run style
					for (int i = 0; i < this.pendingBreaks; ++i) {
						SimpleAttributeSet savedRun = this.currentRun.copy();
						this.currentRun = this.paraBackups[i];
						this.appendText(ExportConstants.BREAK_TEXT);
						this.currentRun = savedRun;
					}

					this.pendingBreaks = 0;
					// The run is copied and restored around appendText, so anything the call
					// changes in currentRun does not carry over to later text.
					SimpleAttributeSet savedRun = this.currentRun.copy();
					this.appendText(text);
					this.currentRun = savedRun;
				}
			} else if (node.getNodeType() == 8) {
				String text = node.getText();
				if (text != null) {
					int length = text.length();
					// The lengths 13 and 11 are those of "StartFragment" and "EndFragment", so
					// other comments are rejected before any string compare.
					if (length == 13 || length == 11) {
						if ("StartFragment".equalsIgnoreCase(text)) {
							// A negative timestamp means no start marker has been seen yet, so
							// only the first StartFragment sets it; EndFragment overwrites
							// contentLength every time, so the last one wins.
							if (this.context.timestamp < 0L) {
								this.context.timestamp = this.currentOffset;
							}
						} else if ("EndFragment".equalsIgnoreCase(text)) {
							this.context.contentLength = this.currentOffset;
							if (index > 1) {
								Node previous = (Node) list.get(index - 1);
								if (previous != null && "TABLE".equals(previous.getName())) {
									this.context.contentLength = this.currentOffset;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
    private int currentDepth;
    private boolean skipNextRun;
    private Vector<Element> footerRightElements;
    private Vector<Element> footerLeftElements;
    private Vector<Element> footerCenterElements;
    private Vector<Element> headerRightElements;
    private Vector<Element> headerLeftElements;
    private Vector<Element> headerCenterElements;
    private Vector<Long> rowPositions = new Vector<>();

    private void addRubyText(Vector<String> vector, Vector<SimpleAttributeSet> vector2, Element element) {
        try {
            int size = vector.size();
            if (size < 4) {
                return;
            }
            String rubyText = "";
            String baseText = "";
            int index = 0;
            int start;
            // The base text runs up to "(", the ruby text follows it up to the last token
            while (true) {
                if (index >= size) {
                    start = 0;
                    break;
                }
                String token = vector.elementAt(index);
                if ("(".equals(token)) {
                    start = index + 1;
                    break;
                }
                baseText = baseText.concat(token);
                index++;
            }
            // The last token is left out of the ruby text. With no "(" token, start is 0, so every
            // token but the last also becomes ruby text.
            int end = size - 1;
            for (int i = start; i < end; i++) {
                rubyText = rubyText.concat(vector.elementAt(i));
            }
            if (baseText.length() < 1) {
                return;
            }
            SimpleAttributeSet baseAttr = vector2.elementAt(0);
            // The pending field is closed before the base text is written. If an exception comes
            // later, the base text stays appended without its ruby run.
            this.closeField(baseAttr);
            this.appendText(baseAttr, baseText);
            int length = rubyText.length();
            if (length < 1) {
                return;
            }
            String style = element.attributeValue("style");
            int align;
            if (StyleParser.hasText(style)) {
                String rubyAlign = (String) (this.currentStyle = this.cssSheet.getDeclaration(style)).getAttribute("ruby-align");
                if (StyleParser.hasText(rubyAlign)) {
                    if (rubyAlign.equalsIgnoreCase("left")) {
                        align = 1;
                    } else if (rubyAlign.equalsIgnoreCase("right")) {
                        align = 2;
                    } else {
                        align = 0;
                    }
                } else {
                    align = 0;
                }
            } else {
                align = 0;
            }
            char[] chars = rubyText.toCharArray();
            int last = length - 1;
            int tone;
            boolean hasToneDigit;
            // The tone comes from a trailing digit, otherwise from an accented vowel
            if (Character.isDigit(chars[last])) {
                // Subtracting 48 turns an ASCII digit into its value, so '3' gives tone 3.
                // Character.isDigit also accepts other Unicode digits, whose values fall outside 0
                // to 4 and become tone 0. Any trailing digit still skips the accented-vowel scan
                // below.
                tone = chars[last] - 48;
                if (tone >= 0 && tone <= 4) {
                    hasToneDigit = true;
                } else {
                    hasToneDigit = true;
                    tone = 0;
                }
            } else {
                hasToneDigit = false;
                tone = 0;
            }
            if (!hasToneDigit) {
                for (int i = 0; i < length; i++) {
                    int vowelCount = DocFormatConstants.accentedVowels.length;
                    for (int j = 0; j < vowelCount; j++) {
                        if (chars[i] == DocFormatConstants.accentedVowels[j]) {
                            // The accented-vowel table is read in groups of four, so index j = 5
                            // gives tone 2. The break only leaves the inner loop, so the last
                            // accented vowel in the text decides the tone.
                            tone = j % 4 + 1;
                            break;
                        }
                    }
                }
            }
            // This relies on the two vectors staying parallel, one attribute set per text token,
            // as collectText builds them. Without a "(" token, start is 0, and the ruby run takes
            // the base token's attributes.
            SimpleAttributeSet rubyAttr = vector2.elementAt(start);
            int fontColorRGB = this.attrModel.getFontColorRGB(rubyAttr);
            // Integer.MIN_VALUE stands for no explicit font colour, since any real RGB value could
            // collide with a normal number.
            int color = this.attrModel.getFontColor(rubyAttr) == null ? Integer.MIN_VALUE : fontColorRGB;
            float fontSize = this.attrModel.getFontSize(rubyAttr, this.alignTarget);
            String fontName = AttributeTextBuilder.hasAttribute(rubyAttr, -58, this.document) && this.attrModel.isFarEastScript(rubyAttr)
                    ? this.attrModel.getAsiaNameForFC(rubyAttr)
                    : this.attrModel.getLatinNameForFC(rubyAttr);
            TextRun rubyRun = new TextRun();
            rubyRun.setStyleIndex(align); // choice: the run's style index is the ruby alignment (PhoneticRun reads it so)
            rubyRun.setSize(0.0F); // choice: the run's size is the ruby offset gap (PhoneticRun adds getSize as the gap)
            rubyRun.setText(rubyText);
            rubyRun.setFontId(tone);
            rubyRun.applyAttributes(this.document, fontName, fontSize, color);
            this.charTable.putObject(33, this.rowIndex++, rubyRun);
            // rowIndex was already advanced, so rowIndex - 1 is the slot that just received
            // rubyRun. Key 32733 on the base attribute links the base run to that slot.
            AttributeTextBuilder.setAttribute(baseAttr, 32733, this.rowIndex - 1);
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    private void addHorizontalRule(Element element, float availableWidth) {
        // Pending text is flushed first so the rule gets its own paragraph. It is flushed again at
        // the end to close that paragraph.
        if (this.stateStack.counter > 0) {
            this.flushParagraph();
        }
        int alignType = 0;
        String width = element.attributeValue("width");
        String size = element.attributeValue("size");
        String align = element.attributeValue("align");
        String color = element.attributeValue("color");
        EditableObject editableObject = new ShapeObject(this.charTable, 1, 1, null, null);
        editableObject.setLineShape(true);
        boolean hasWidth = StyleParser.hasText(width);
        float ruleWidth = 450.0f;
        if (hasWidth) {
            if (width.endsWith("%")) {
                // Percent widths scale the available width, so "50%" of 600 gives 300. Without a
                // width the rule is 450 wide, and without a size it is 2 high.
                ruleWidth = availableWidth * StyleParser.parseFloatValue(width, 50.0f) / 100.0f;
            } else {
                ruleWidth = StyleParser.parseFloatValue(width, 450.0f);
            }
        }
        if (StyleParser.hasText(size)) {
            editableObject.setBounds(0.0f, 0.0f, ruleWidth, StyleParser.parseFloatValue(size, 2.0f));
        } else {
            editableObject.setBounds(0.0f, 0.0f, ruleWidth, 2.0f);
        }
        this.applyShapeLayout(editableObject);
        com.android.a.a.g defaultColor = com.android.a.a.g.DEFAULT_COLOR; // choice: the colour class's DEFAULT_COLOR, as EMFGraphics2D reads it
        com.android.a.a.g lineColor = StyleParser.hasText(color) ? StyleParser.parseColor(color) : defaultColor;
        AttributeTable attributeTable = this.charTable.getModel().getRecordCache();
        int sheetId = editableObject.getTypeCodeB(); // choice: the fill column, as the first-commit twin ShapeLoader:1586/1593 turns the fill and line-colour rows off in getTypeCodeB (getSheetId is the pool-49 slot)
        // The rule is drawn as a filled shape in the given colour, with its outline turned off.
        editableObject.setFillAttr(FillAttrKit.setFillColor(attributeTable, sheetId, editableObject.getFillAttr(), lineColor));
        editableObject.setLineFillIndex(FillAttrKit.setFillFlag(attributeTable, sheetId, editableObject.getAuxType(), false));
        // A missing align centres the rule, "left" gives 0, "right" gives 2, and any other value
        // centres it. The alignment goes on the paragraph, not on the shape.
        if (StyleParser.hasText(align)) {
            if (!"left".equalsIgnoreCase(align)) {
                if ("right".equalsIgnoreCase(align)) {
                    alignType = 2;
                } else {
                    alignType = 1;
                }
            }
        } else {
            alignType = 1;
        }
        this.attrModel.setParaAlignType(this.alignTarget, alignType);
        editableObject.setLayoutType((byte) 6);
        this.placeShape(editableObject);
        this.flushParagraph();
    }

    private void importElement(Element element, int level) {
        try {
            // A pending paragraph holding only the placeholder string is not flushed, unless
            // breaks are waiting.
            if (this.stateStack.counter > 0
                    && (this.stateStack.counter != 1 || !this.stateStack.stringList.elementAt(0).equals(ExportConstants.PARAGRAPH_PLACEHOLDER))
                    || this.pendingBreaks > 0) {
                this.flushParagraph();
            }
            this.pendingBreaks = 0;
            List list = element.content();
            // An element with no content adds no paragraph, and its pending breaks have already
            // been cleared.
            if (!StyleParser.isNotEmpty(list)) {
                return;
            }
            this.applyElementStyle(element, level, false);
            if (StyleParser.isNotEmpty(list)) {
                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    this.convertNode(list, (Node) list.get(i), i, size);
                }
            }
            // In mode 15 with nothing pending, the state is reset instead of flushing an empty
            // paragraph.
            if (this.mode == 15 && this.stateStack.counter <= 0) {
                this.stateStack.reset();
            } else {
                this.flushParagraph();
            }
            // Breaks collected from the children must not carry over into the next element.
            this.pendingBreaks = 0;
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    private void applyElementStyle(Element element, int level, boolean keepExisting) {
        try {
            String dir = element.attributeValue("dir");
            if (StyleParser.hasText(dir)) {
                if (dir.equalsIgnoreCase("rtl")) {
                    this.attrModel.setDirection(this.alignTarget, 1);
                    // rtl also right-aligns. The align attribute is read afterwards, so an
                    // explicit align overrides this.
                    this.attrModel.setParaAlignType(this.alignTarget, 2);
                } else if (dir.equalsIgnoreCase("ltr")) {
                    this.attrModel.setDirection(this.alignTarget, 0);
                }
            }
            String align = element.attributeValue("align");
            if (StyleParser.hasText(align)) {
                // These values are compared case-sensitively, unlike dir.
                if (align.equals("left")) {
                    this.attrModel.setParaAlignType(this.alignTarget, 0);
                } else if (align.equals("center")) {
                    this.attrModel.setParaAlignType(this.alignTarget, 1);
                } else if (align.equals("right")) {
                    this.attrModel.setParaAlignType(this.alignTarget, 2);
                }
            }
            if (level == 0) {
                String className = element.attributeValue("class");
                if (StyleParser.hasText(className)) {
                    this.applyNamedStyle(className, level, true, true);
                    // MsoNormal with no imported style of that name falls back to automatic 5 pt
                    // spacing before and after.
                    if (className.equalsIgnoreCase("MsoNormal") && this.styler.indexOf2(className.toLowerCase()) == -1) { // choice: indexOf2 looks up a style by lowercased name, as applyNamedStyle does
                        this.attrModel.setParaIsBeforeSpaceAuto(this.alignTarget, true);
                        this.attrModel.setParaBeforeSpace(this.alignTarget, 5.0f);
                        this.attrModel.setParaIsAfterSpaceAuto(this.alignTarget, true);
                        this.attrModel.setParaAfterSpace(this.alignTarget, 5.0f);
                    }
                } else {
                    this.applyNamedStyle("p", 94, true, true);
                }
                if (this.mode == 15) {
                    AttributeSet attributeSet = this.getElementStyle(element, false, false);
                    this.currentStyle = attributeSet;
                    if (attributeSet != null) {
                        this.styler.parseParagraphStyle(attributeSet, this.alignTarget, -1, false);
                        this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
                    }
                }
            } else if (level > 0) {
                this.applyNamedStyle(element.getName(), level, true, true);
                if (this.mode == 15) {
                    if (level == 1) {
                        this.attrModel.setBold(this.currentRun, true);
                        this.attrModel.setAutoSpaceFontSize(this.currentRun, 18.0f);
                        this.attrModel.setParaLevel(this.alignTarget, 1);
                    } else if (level == 2) {
                        this.attrModel.setBold(this.currentRun, true);
                        this.attrModel.setParaLevel(this.alignTarget, 2);
                    } else if (level >= 3 && level <= 6) {
                        this.attrModel.setBold(this.currentRun, true);
                        this.attrModel.setParaLevel(this.alignTarget, level);
                    }
                    AttributeSet attributeSet = this.getElementStyle(element, false, false);
                    this.currentStyle = attributeSet;
                    if (attributeSet != null) {
                        this.styler.parseParagraphStyle(attributeSet, this.alignTarget, -1, false);
                        this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
                        String fontSize = (String) this.currentStyle.getAttribute("font-size");
                        String font = (String) this.currentStyle.getAttribute("font");
                        // Headings without an explicit font get the default heading font
                        if (!StyleParser.hasText(fontSize) && !StyleParser.hasText(font)) {
                            this.setHeadingFont(level);
                        }
                    } else {
                        this.setHeadingFont(level);
                    }
                }
            } else {
                this.attrModel.setBasedStyle(this.alignTarget, 0);
                if (this.mode == 15) {
                    AttributeSet attributeSet = this.getElementStyle(element, false, false);
                    this.currentStyle = attributeSet;
                    if (attributeSet != null) {
                        this.styler.parseParagraphStyle(attributeSet, this.alignTarget, -1, false);
                        this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
                    }
                }
            }
            // The inline style attribute is applied last, so it overrides the class and heading
            // settings above.
            String style = element.attributeValue("style");
            if (StyleParser.hasText(style)) {
                AttributeSet declaration = this.cssSheet.getDeclaration(style);
                this.currentStyle = declaration;
                if (declaration != null) {
                    this.styler.parseParagraphStyle(declaration, this.alignTarget, -1, keepExisting);
                    // The section or style for a list is captured once, on the first styled
                    // element inside a sheet, and then the flag is cleared.
                    if (this.insideSheet && this.listDepth > 0) {
                        this.insideSheet = false;
                        this.paragraphStyles = this.styler.getSection();
                    }
                    this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
                }
            } else if (this.insideSheet && this.listDepth > 0) {
                this.insideSheet = false;
                this.paragraphStyles = this.styler.getStyleById(this.attrModel.getBasedStyle(this.alignTarget));
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    private void collectText(Element element, Vector<String> vector, Vector<SimpleAttributeSet> vector2) {
        try {
            List list = element.content();
            if (StyleParser.isNotEmpty(list)) {
                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    Node node = (Node) list.get(i);
                    // Each child is wrapped in push and pop so that a child's inline style does
                    // not leak to its siblings.
                    this.pushRun();
                    // Node types 1 and 3 are the DOM element and text node types. Other node kinds
                    // add no token.
                    if (node.getNodeType() == 1) {
                        Element child = (Element) node;
                        String style = child.attributeValue("style");
                        if (StyleParser.hasText(style)) {
                            AttributeSet attributeSet = this.currentStyle = this.cssSheet.getDeclaration(style);
                            this.styler.applyParagraphStyle(attributeSet, this.currentRun);
                        }
                        this.collectText(child, vector, vector2);
                    } else if (node.getNodeType() == 3) {
                        vector.add(node.getText());
                        vector2.add(this.currentRun);
                    }
                    this.popRun();
                }
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    private void importNodes(Element element, boolean bl) {
        int i = 0;
        List list = element.content();
        if (StyleParser.isNotEmpty(list)) {
            if (bl) {
                this.baseSize = list.size();
            }
            int size = list.size();
            for (; i < size; ++i) {
                this.convertNode(list, (Node) list.get(i), i, size);
                // When bl is set, baseSize holds the child count and skipIndex is told the index
                // of the next node after each conversion.
                if (bl) {
                    this.skipIndex(i + 1);
                }
            }
        }
    }

    private void pushFrame(boolean bl) {
        // colSpan counts the frames pushed. The new frame, with index 19, becomes current and sits
        // on top of fieldStack.
        ++this.colSpan;
        (this.current = new ParaState(bl)).index = 19;
        this.fieldStack.addElement(this.current);
    }

    private void writeBorderCell(boolean bl, int n, int n2, SimpleAttributeSet simpleAttributeSet) {
        Paragraph paragraph = WpTextUtils.insertElementWithAttrs(this.document, simpleAttributeSet, this.currentPos, PresetTables.lineSeparator.length + this.currentPos);
        this.cellDoor.putObject(this.defaultLevel, 0, paragraph);
        Paragraph separator = WpTextUtils.createTextElement(this.document, null, PresetTables.lineSeparator);
        this.cellDoor.putObject(this.defaultLevel, 1, separator);
        // currentPos and currentOffset move forward together by one after each blank cell.
        this.currentOffset = this.currentPos += 1L;
        // defaultLevel is raised before the link is built. The content above sits under the old
        // level and the link points from lastRow to the new one, which lastRow then takes over.
        Paragraph link = bl ? WpTextUtils.createHeaderParagraph(this.document, this.lastRow, ++this.defaultLevel)
                : WpTextUtils.createFooterParagraph(this.document, this.lastRow, ++this.defaultLevel);
        this.cellDoor.putObject(n, n2, link);
        this.lastRow = this.defaultLevel;
    }

    private void writeRowCell(boolean bl, int n, Vector<Element> vector, int n2, SimpleAttributeSet simpleAttributeSet) {
        // 102 holds the header links, 103 the footer links
        int n3;
        if (!bl) {
            n3 = 103;
        } else {
            n3 = 102;
        }
        int slotId = this.borderIndex(bl, n, n2);
        // Slot 0 or a null list means there is no matching element, and only section 0 then gets a
        // blank cell. Otherwise the first element whose id ends in slotId wins. With no match,
        // nothing is written for this cell.
        if (vector != null && slotId != 0) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                Element element = vector.get(i);
                String id = element.attributeValue("id");
                if (StyleParser.hasText(id) && slotId == StyleParser.parseTrailingInt(id)) {
                    this.processTag(element); // choice: the header/footer DIV is imported in the parse mode writeBorders set (2 or 7), as the footnote-list and endnote-list DIVs are (setParseMode(1/4), then processTag)
                    Paragraph paragraph = bl ? WpTextUtils.createHeaderParagraph(this.document, this.lastRow, this.defaultLevel)
                            : WpTextUtils.createFooterParagraph(this.document, this.lastRow, this.defaultLevel);
                    // Each section has three slots, even, default and first page, so section 2's
                    // first-page story uses key 2 * 3 + 2 = 8.
                    this.cellDoor.putObject(n3, n2 * 3 + n, paragraph);
                    this.lastRow = this.defaultLevel;
                    return;
                }
            }
            return;
        }
        if (n2 == 0) {
            this.writeBorderCell(bl, n3, n, simpleAttributeSet);
        }
    }

    private void writeBorders(boolean bl, boolean bl2) {
        // Mode 2 is used for headers and mode 7 for footers. Key 102 or 103 follows the same
        // split.
        this.setParseMode(bl ? 2 : 7);
        int n;
        if (bl) {
            n = 102;
        } else {
            n = 103;
        }
        // Kinds 0, 1 and 2 are the even, default and first-page stories (slots 0-2, borderIndex's
        // mso-even-, mso- and mso-first- ids), as the header/footer DIVs are collected by id.
        Vector<Element> leftElements = this.evenHeaders;
        Vector<Element> centerElements = this.defaultHeaders;
        Vector<Element> rightElements = this.firstHeaders;
        if (!bl) {
            leftElements = this.evenFooters;
            centerElements = this.defaultFooters;
            rightElements = this.firstFooters;
        }
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
        AttributeStyleManager attributeStyleManager = this.attrModel;
        attributeStyleManager.setBasedStyle(simpleAttributeSet, attributeStyleManager.getStyleIndexByID(bl ? 31 : 32));
        // With header/footer DIVs, each section gets even, default and first-page cells in
        // positions 0, 1 and 2. Otherwise three blank cells are written under the shared key.
        if (bl2) {
            for (int i = 0; i < this.columnCount; ++i) {
                this.writeRowCell(bl, 0, leftElements, i, simpleAttributeSet);
                this.writeRowCell(bl, 1, centerElements, i, simpleAttributeSet);
                this.writeRowCell(bl, 2, rightElements, i, simpleAttributeSet);
            }
        } else {
            this.writeBorderCell(bl, n, 0, simpleAttributeSet);
            this.writeBorderCell(bl, n, 1, simpleAttributeSet);
            this.writeBorderCell(bl, n, 2, simpleAttributeSet);
        }
    }

    private void processRow(Object[] objectArray) {
        if (objectArray != null) {
            boolean hide = false;
            // Only a first paragraph that carries a table marker forces a flush here.
            if (TableUtils.hasTableMarker((Paragraph) objectArray[0], this.document) && !this.attrModel.isNeedRaoPai((Paragraph) objectArray[0])) {
                SimpleAttributeSet savedRun = null;
                if (this.stateStack.counter == 0) {
                    hide = true;
                }
                // An empty pending paragraph is flushed as hidden text
                if (hide) {
                    // The run is copied and restored afterwards so the hidden flag applies only to
                    // the flushed empty paragraph.
                    savedRun = this.currentRun.copy();
                    this.attrModel.setHidden(this.currentRun, true);
                }
                this.flushParagraph();
                if (hide) {
                    this.currentRun = savedRun;
                }
            }
        }
    }

    /**
     * Checks that the first n tokens occur in order. Each search starts one past the previous hit,
     * so one entry cannot match twice. n = 0 returns true, and n larger than the vector size
     * throws.
     */
    private boolean matchesTokens(Vector<String> vector, int n) {
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            n2 = this.findEntry(vector.get(i), n2);
            if (n2 == -1) {
                return false;
            }
            ++n2;
        }
        return true;
    }

    private String sourcePath = "";

    private String headerPath;

    /**
     * 转换子节点; isRow 为 true 时按表格行处理
     */
    private boolean convertChildren(Element element, boolean isRow, boolean flushOnVector, boolean savedFlags) {
        int[] revisionPair = null;

        String tagName;

        if (isRow) {
            applyAlignment(element);

            revisionPair = readTableAttrs(element, flushOnVector);
        }
        List allNodes = element.content();

        // 该行仅有一个 class 为 title_td 的单元格
        boolean titleCell = false;

        if (StyleParser.isNotEmpty(allNodes)) {
            int nodeCount = allNodes.size();
            for (int index = 0; index < nodeCount; index++) {
                Node childNode = (Node) allNodes.get(index);

                if (childNode.getNodeType() == 1) {
                    tagName = childNode.getName();
                    Element childElement = (Element) childNode;

                    pendingBreaks = 0;

                    int length = tagName.length();

                    if (length == 1) {
                        if ("P".equals(tagName)) {
                            addSection(childElement);
                            pushRun();

                            pushPara();
                            importElement(childElement, 0);
                            popPara();

                            popRun();
                            popStyle();
                            continue;
                        }

                    } else if (length == 2) {
                        if ("TD".equals(tagName) || "TH".equals(tagName)) {
                            if (isSpecialCell(childElement)) {
                                if ((colCursor != null) && (colCursor.size() == listDepth)) {
                                    int start = colCursor.get(listDepth - 1);

                                    String colSpanText = childElement.attributeValue("colspan");
                                    int colSpan;

                                    if (StyleParser.hasText(colSpanText)) {
                                        int spaceIndex = colSpanText.indexOf(" ");
                                        if (spaceIndex != -1) {
                                            colSpanText = colSpanText.substring(0, spaceIndex);
                                        }
                                        colSpan = NumberParser2.parseInt(colSpanText, 1);

                                    } else {
                                        colSpan = 1;
                                    }

                                    colCursor.pushLast(start + colSpan);

                                    if (start == 0) {
                                        String widthText = childElement.attributeValue("width");

                                        if (StyleParser.hasText(widthText)) {
                                            float floatValue = StyleParser.parseCssFloat(widthText);

                                            if (floatValue > 0) {
                                                if (widthText.endsWith("%") && attrStore.getValue(203, 12) == null)
                                                    attrStore.setValue(203, 12, Integer.valueOf(1));

                                                int widthValue = (int) (floatValue * 1000.0F);
                                                currentSheet.setColumnAttribute(0, 16263, widthValue);
                                            }
                                        }
                                    }
                                }
                                continue;
                            } else {
                                if (isRow) {
                                    if ((nodeCount == 1)
                                            && "title_td".equalsIgnoreCase(childElement.attributeValue("class"))) {

                                        titleCell = true;
                                    }
                                }

                                addSection(childElement);
                                pushRun();

                                pushPara();
                                if ("TH".equals(tagName)) {
                                    attrModel.setBold(currentRun, true);
                                    attrModel.setParaAlignType(alignTarget, 1);//  全部居于中间
                                }

                                readElements(childElement, true);
                                pushAlign(-1, false);

                                popPara();

                                popRun();

                                popStyle();
                                continue;
                            }
                        } else if ("TR".equals(tagName)) {
                            continue;
                        }

                    } else if (length == 4) {
                        if ("SPAN".equals(tagName)) {
                            processStyledChildren(childElement);
                            continue;
                        }

                    } else if (length == 6) {
                        if ("SCRIPT".equals(tagName)) {//  html 中的 <script>
                            continue;
                        } else if ("CENTER".equals(tagName)) {
                            pushPara();

                            if (stateStack.counter > 0) {
                                flushParagraph();
                            }

                            pushAlign(1, true);

                            attrModel.setParaAlignType(alignTarget, 1);

                            savedFlags = convertChildren(childElement, false, flushOnVector, savedFlags);

                            if (stateStack.counter > 0)
                                flushParagraph();

                            pushAlign(-1, false);

                            popPara();
                            continue;
                        }
                    }

                    savedFlags = convertChildren(childElement, false, flushOnVector, savedFlags);

                } else if (childNode.getNodeType() == 3) {
                    for (int i = 0; i < pendingBreaks; i++) {
                        SimpleAttributeSet savedRun = currentRun.copy();
                        currentRun = paraBackups[i];

                        appendText(ExportConstants.PARAGRAPH_END);

                        currentRun = savedRun;
                    }

                    pendingBreaks = 0;

                    String tagValue = childNode.getText();

                    if (StyleParser.hasText(tagValue)) {
                        int size = tagValue.length();
                        int count = 0;
                        for (int i = 0; i < size; i++) {
                            char ch = tagValue.charAt(i);

                            if (ch != ' ')
                                break;

                            count++;
                        }

                        // 只含空格的文本不输出
                        if (count != size) {
                            SimpleAttributeSet savedRun = currentRun.copy();

                            tagValue += ' ';
                            appendText(currentRun, tagValue);

                            currentRun = savedRun;
                        }
                    }

                } else if (childNode.getNodeType() == 8) {
                    String commentText = childNode.getText();

                    if (commentText != null) {
                        int commentLength = commentText.length();

                        if ((commentLength == 13) || (commentLength == 11)) {
                            if ("StartFragment".equalsIgnoreCase(commentText)) {
                                if (context.timestamp < 0L)
                                    context.timestamp = currentOffset;

                            } else if ("EndFragment".equalsIgnoreCase(commentText)) {
                                context.contentLength = currentOffset + 1L;
                            }
                        }
                    }
                }
            }
        }

        if (isRow) {
            if (stateStack.counter > 0)
                flushParagraph();

            if ((this.pendingCompose != null) && ((fileIndex - 1) > pendingCompose.getEndRow())) {
                if (endRowPending && ((fileIndex - 1) - pendingCompose.getEndRow() == 1)) {
                    int size = specialCharWidth(attrStore, fileIndex - 1);

                    if (size > 0) {
                        fileIndex--;
                        currentPos -= size;
                        currentOffset -= size;

                    } else {
                        this.pendingCompose.setEndRow(fileIndex - 1);
                    }

                } else {
                    this.pendingCompose.setEndRow(fileIndex - 1);
                }
            }

            int previousIndex = listIds.pop();

            if ((previousIndex == fileIndex) || (this.pendingCompose == null)) {
                int rowIndex = attrBuilder.pop();
                int columnIndex = findFreeAttrIndex(rowIndex, colCursor.pop());

                if (columnIndex == 0) {
                    if ((rowIndex > 0) || (previousIndex == fileIndex)) {
                        flushParagraph();
                    }

                    if (this.cellAttrs == null) {
                        this.cellAttrs = new TextStyle();
                    } else {
                        this.cellAttrs.resetAll();
                    }
                    this.cellAttrs.keepTogether = true;
                    this.cellAttrs.hasKeepTogether = true;

                    this.cellAttrs.hasType = true;
                    this.cellAttrs.type = 0;

                    int columnEnd = columnIndex + 1;
                    if ((freeAttrIds != null) && (freeAttrIds.size() > 0) && (freeAttrIds.pop() > 1)) {
                        columnEnd = freeAttrIds.pop() + columnIndex;
                    }

                    int textStyleIndex = cellAttrIndexer.indexOf(this.cellAttrs);
                    ComposeElement cellElement = null;

                    for (; columnIndex < columnEnd; columnIndex++) {
                        columnIndex = findFreeAttrIndex(rowIndex, columnIndex);

                        if (columnIndex > 0) {
                            flushParagraph();
                        }

                        CellAttribute cell = currentSheet.getCell(rowIndex, columnIndex);
                        if (cell == null) {
                            cell = (CellAttribute) ReflectionHelper.createInstance("emo.sheet.Cell");
                        }

                        currentSheet.setCell(rowIndex, columnIndex, cell.setAttrIndex(textStyleIndex), 1 << 10);

                        int attrIndex = attrModel.createElementAttrs(-1, (1 << 28) + 12);
                        cellElement = new ComposeElement(attrStore,
                                previousIndex, fileIndex, attrIndex, (short) 10000);

                        TableUtils.setCellObject(currentSheet, rowIndex, columnIndex, cellElement);

                        // 下一个单元格的起始段落
                        previousIndex = fileIndex;
                    }

                    this.pendingCompose = cellElement;
                    this.colCursor.pushLast(columnEnd);
                }
            }

            int columnIndex = findFreeAttrIndex(attrBuilder.pop(), colCursor.pop());
            int rowIndex = attrBuilder.pop();

            if (mergedRanges != null) {
                IntArrayList startColumns = new IntArrayList();
                IntArrayList endColumns = new IntArrayList();
                int rangeSize = mergedRanges.size();

                for (int ei = 0; ei < rangeSize; ei++) {
                    CellRange r = mergedRanges.get(ei);

                    int startRow = r.getStartRow();
                    int endRow = r.getEndRow();
                    int startColumn = r.getStartColumn();
                    int endColumn = r.getEndColumn();

                    if (startRow <= rowIndex && endRow >= rowIndex && startColumn > columnIndex) {
                        int endPos = endColumns.indexOf(startColumn - 1);
                        int startPos = startColumns.indexOf(endColumn + 1);

                        if (endPos >= 0 && startPos >= 0 && startPos == endPos + 1) {
                            startColumns.take(startPos);
                            endColumns.take(endPos);
                        } else if (endPos >= 0) {
                            endColumns.set(endPos, endColumn);
                        } else if (startPos >= 0) {
                            startColumns.set(startPos, startColumn);
                        } else {
                            int count = startColumns.size();
                            int insertAt = -1;
                            for (int j = 0; j < count; j++) {
                                if (startColumn < startColumns.at(j)) {
                                    insertAt = j;
                                    break;
                                }
                            }

                            if (insertAt == -1) {
                                startColumns.add(startColumn);
                                endColumns.add(endColumn);
                            } else {
                                startColumns.insert(startColumn, insertAt);
                                endColumns.insert(endColumn, insertAt);
                            }
                        }
                    } else if (startRow < rowIndex && endRow >= rowIndex) {
                        for (int ei2 = ei + 1; ei2 < rangeSize; ei2++) {
                            CellRange r2 = mergedRanges.get(ei2);
                            int startRow2 = r2.getStartRow();
                            int startCol2 = r2.getStartColumn();
                            int endCol2 = r2.getEndColumn();
                            if (startRow2 > startRow && startRow2 <= endRow && startColumn > startCol2
                                    && startColumn <= endCol2) {
                                r.setEndRow(startRow2 - 1);
                            }
                        }
                    }
                }

                int count = startColumns.size();
                if (count > 0) {
                    if (this.cellAttrs == null) {
                        this.cellAttrs = new TextStyle();
                    } else {
                        this.cellAttrs.resetAll();
                    }

                    this.cellAttrs.keepTogether = true;
                    this.cellAttrs.hasKeepTogether = true;

                    this.cellAttrs.hasType = true;
                    this.cellAttrs.type = 0;

                    int textStyleIndex = cellAttrIndexer.indexOf(this.cellAttrs);
                    ComposeElement cellElement = null;

                    for (int i2 = 0; i2 < count; i2++) {
                        int startCol = startColumns.at(i2);
                        for (; columnIndex < startCol; columnIndex++) {
                            flushParagraph();

                            CellAttribute cell = currentSheet.getCell(rowIndex, columnIndex);
                            if (cell == null) {
                                cell = (CellAttribute) ReflectionHelper.createInstance("emo.sheet.Cell");
                            }
                            currentSheet.setCell(rowIndex, columnIndex, cell.setAttrIndex(textStyleIndex), 1 << 10);
                            int attrIndex = attrModel.createElementAttrs(-1, (1 << 28) + 12);
                            cellElement = new ComposeElement(attrStore, previousIndex, fileIndex, attrIndex, (short) 10000);
                            TableUtils.setCellObject(currentSheet, rowIndex, columnIndex, cellElement);
                            previousIndex = fileIndex;
                        }
                        this.pendingCompose = cellElement;
                        columnIndex = endColumns.at(i2) + 1;
                        this.colCursor.pushLast(columnIndex);
                    }
                }
            }

            int maxColumn = this.freeAttrIds.pop();
            if (columnIndex < maxColumn) {
                if (this.cellAttrs == null) {
                    this.cellAttrs = new TextStyle();
                } else {
                    this.cellAttrs.resetAll();
                }

                this.cellAttrs.keepTogether = true;
                this.cellAttrs.hasKeepTogether = true;

                this.cellAttrs.hasType = true;
                this.cellAttrs.type = 0;

                int textStyleIndex = cellAttrIndexer.indexOf(this.cellAttrs);
                ComposeElement cellElement = null;

                for (; columnIndex < maxColumn; columnIndex++) {
                    flushParagraph();

                    CellAttribute cell = currentSheet.getCell(rowIndex, columnIndex);
                    if (cell == null) {
                        cell = (CellAttribute) ReflectionHelper.createInstance("emo.sheet.Cell");
                    }
                    currentSheet.setCell(rowIndex, columnIndex, cell.setAttrIndex(textStyleIndex), 1 << 10);

                    int attrIndex = attrModel.createElementAttrs(-1, (1 << 28) + 12);
                    cellElement = new ComposeElement(attrStore, previousIndex, fileIndex, attrIndex, (short) 10000);
                    TableUtils.setCellObject(currentSheet, rowIndex, columnIndex, cellElement);

                    previousIndex = fileIndex;
                }

                this.pendingCompose = cellElement;
                this.colCursor.pushLast(maxColumn);
                columnIndex = maxColumn;
            }

            if (revisionPair != null) {
                attrModel.setRevision(this.currentRun, revisionPair);
            }

            flushParagraph();

            int attrIndex = attrModel.createElementAttrs(-1, (1 << 28) + 12);
            ComposeElement rowEnd = new ComposeElement(attrStore, fileIndex - 1, fileIndex, attrIndex, (short) 10000);

            TableUtils.setCellObject(currentSheet, attrBuilder.pop(), columnIndex, rowEnd);
            this.pendingCompose = rowEnd;

            if (savedFlags) {
                // 标题行: 将第二格内容移到行尾并合并首行
                if ((attrBuilder.pop() == 1) && (TableUtils.getCellValue(currentSheet, 0, 2) == null)) {

                    Object object = TableUtils.getCellValue(currentSheet, 0, 1);

                    if (object != null) {
                        CellAttribute cell = currentSheet.getCell(0, 0);

                        if (cell != null) {
                            TextStyle textStyle = cellAttrIndexer.cellAt(cell.getAttrIndex());

                            if (textStyle == null) {
                                textStyle = new TextStyle();
                            }

                            textStyle.indent = true;
                            textStyle.hasIndent = true;

                            int textStyleIndex = cellAttrIndexer.indexOf(textStyle);

                            for (int i = 0; i < columnIndex; ++i) {
                                CellAttribute cell2 = currentSheet.getCell(0, i);
                                if (cell2 == null) {
                                    cell2 = (CellAttribute) ReflectionHelper.createInstance("emo.sheet.Cell");
                                }

                                currentSheet.setCell(0, i, cell2.setAttrIndex(textStyleIndex), 1 << 10);
                            }

                            CellRange r3 = new CellRange();
                            r3.setStartRow(0);
                            r3.setEndRow(0);
                            r3.setStartColumn(0);
                            r3.setEndColumn(columnIndex - 1);
                            mergedRanges.add(r3);

                            TableUtils.setCellObject(currentSheet, 0, 1, (Object) null);
                            TableUtils.setCellObject(currentSheet, 0, columnIndex, object);
                        }
                    }
                }

                savedFlags = false;
            }

            freeAttrIds.pushLast(Math.max(freeAttrIds.pop(), colCursor.pop()));
            colCursor.pushLast(0);

            int nextRow = attrBuilder.pop() + 1;
            attrBuilder.pushLast(nextRow);

            this.pendingCompose = null;

            listIds.pushLast(fileIndex);

            if (titleCell) {
                return true;
            }
        }

        return savedFlags;
    }

    private int[] parseAuthorDate(String s, byte b) {
        int pos = s.lastIndexOf(" ");
        if (pos < 0 || pos >= s.length() - 1) {
            return null;
        }

        String author = s.substring(0, pos);
        if (author == null || author.length() <= 0) {
            author = "Unknown";
        }

        pos++;
        s = s.substring(pos);

        long time = System.currentTimeMillis();
        if (s.length() > 0) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            time = CellUtil.parseIsoDateMillis(s, calendar);
        }

        return document.getRevisionEditor().addRevision(false, null, author, b, time);
    }

    /**
     * 读取 header.htm 中的页眉页脚
     */
    private void loadHeaderFooter() {
        final int savedLevel = defaultLevel;

        try {
            if (this.sourcePath.lastIndexOf(".") > 0) {
                this.sourcePath = this.sourcePath.substring(
                        0, this.sourcePath.lastIndexOf("."));
            }

            this.headerPath = this.sourcePath + ".files" + File.separator + "header.htm";

            boolean headerFound = new File(this.headerPath).exists();
            if (!headerFound
                    && (styler != null)
                    && (styler.headerText != null)
                    && (styler.headerText.length() > 5)
                    && styler.headerText.toLowerCase().startsWith("url")) {

                // 形如 url(http:...) 的页眉地址
                String urlFragment = styler.headerText.substring(3);
                int urlStartIndex = urlFragment.indexOf("(");
                int urlEndIndex = urlFragment.indexOf(")");
                if (urlStartIndex != -1 && urlEndIndex != -1
                        && urlFragment.substring(urlStartIndex + 1, urlEndIndex)
                        .trim().toLowerCase().startsWith("http:")) {
                    try {
                        String url = urlFragment.substring(urlStartIndex + 1, urlEndIndex).trim();
                        new URL(url).openConnection().connect();

                        this.headerPath = url;
                        headerFound = true;
                    } catch (Exception e) {
                        // 无法连接时按未找到处理
                    }
                }
            }

            if (!headerFound) {
                WpTextUtils.applyHeaderSheet(this.document, this.cellDoor, this.defaultLevel); // choice: with no usable header file the six default header/footer rows (applyHeaderSheet -> setupDefaultElements writes rows defaultLevel..+5 and links 102/103) are written, which the += 6 below skips

                this.defaultLevel += 6;
                return;
            }

            HTMLParser parser = new HTMLParser();
            Document doc = parser.parse(headerPath);
            if (doc == null) {
                WpTextUtils.applyHeaderSheet(this.document, this.cellDoor, this.defaultLevel); // choice: as above

                this.defaultLevel += 6;
                return;
            }

            Element body = doc.getBody();
            if (body == null) {
                WpTextUtils.applyHeaderSheet(this.document, this.cellDoor, this.defaultLevel); // choice: as above

                this.defaultLevel += 6;
                return;
            }

            List bodyElements = body.content();
            if (!StyleParser.isNotEmpty(bodyElements)) {
                WpTextUtils.applyHeaderSheet(this.document, this.cellDoor, this.defaultLevel); // choice: as above

                this.defaultLevel += 6;
                return;
            }

            this.currentFilePath = headerPath;

            String idValue;
            boolean hasHeader = false;
            boolean hasFooter = false;
            int elementCount = bodyElements.size();
            Vector<Element> headerTarget = null;

            for (int index = 0; index < elementCount; index++) {
                Node node = (Node) bodyElements.get(index);

                if (1 != node.getNodeType()) {
                    continue;
                }

                Element e = (Element) node;

                String tagName = e.getName();
                if (!"DIV".equals(tagName)) {
                    continue;
                }

                String styleValue = e.attributeValue("style");

                if (!StyleParser.hasText(styleValue)) {
                    continue;
                }

                this.currentStyle = this.cssSheet.getDeclaration(styleValue);

                final String MSO_ELEMENT_NAME = "mso-element";
                String sectionValue = (String) currentStyle.getAttribute(MSO_ELEMENT_NAME);

                if (StyleParser.hasText(sectionValue) &&
                        sectionValue.equals("header")) {

                    idValue = e.attributeValue("id");

                    if (!StyleParser.hasText(idValue)) {
                        return;
                    }

                    if (!hasHeader) {
                        hasHeader = true;
                    }

                    if (idValue.startsWith("eh")) {
                        if (this.evenHeaders == null) {
                            this.evenHeaders = new Vector<Element>();
                        }
                        headerTarget = this.evenHeaders;

                    } else if (idValue.startsWith("fh")) {
                        if (this.firstHeaders == null) {
                            this.firstHeaders = new Vector<Element>();
                        }
                        headerTarget = this.firstHeaders;

                    } else {
                        if (this.defaultHeaders == null) {
                            this.defaultHeaders = new Vector<Element>();
                        }
                        headerTarget = this.defaultHeaders;
                    }

                } else if (StyleParser.hasText(sectionValue) && sectionValue.startsWith("footer")) {
                    idValue = e.attributeValue("id");

                    if (!StyleParser.hasText(idValue)) {
                        return;
                    }

                    if (!hasFooter) {
                        hasFooter = true;
                    }

                    if (idValue.startsWith("ef")) {
                        if (this.evenFooters == null) {
                            this.evenFooters = new Vector<Element>();
                        }
                        headerTarget = this.evenFooters;

                    } else if (idValue.startsWith("ff")) {
                        if (this.firstFooters == null) {
                            this.firstFooters = new Vector<Element>();
                        }
                        headerTarget = this.firstFooters;

                    } else {
                        if (this.defaultFooters == null) {
                            this.defaultFooters = new Vector<Element>();
                        }
                        headerTarget = this.defaultFooters;
                    }

                } else {
                    continue;
                }

                headerTarget.add(e);
            }

            if (this.styler.headerFooters == null) {
                WpTextUtils.applyHeaderSheet(this.document, this.cellDoor, this.defaultLevel); // choice: as above

                this.defaultLevel += 6;
                return;
            }

            this.writeBorders(true, hasHeader); // choice: writeBorders writes the header (true) or footer cells from the collected header/footer elements, keys 102/103; called nowhere else
            this.writeBorders(false, hasFooter); // choice: as the line above

        } catch (SAXException e) {
            moveTableBoundary(savedLevel);
        } catch (Exception e) {
            moveTableBoundary(savedLevel);

            ShapeUtil.logException(e);
        }
    }

    /**
     * background, mso-shading, mso-pattern
     */
    private void applyBackground(AttributeSet set) {
        String backgroundText = (String) set.getAttribute("background");

        if (StyleParser.hasText(backgroundText)) {
            applyColor(backgroundText);
        }

        String backgroundColorText = (String) set.getAttribute("background-color");
        if (StyleParser.hasText(backgroundColorText)) {
            applyColor(backgroundColorText);
        }

        String shadingText = (String) set.getAttribute("mso-shading");
        if (StyleParser.hasText(shadingText)) {
            applyColor(shadingText);
        }

        String patternText = (String) set.getAttribute("mso-pattern");
        if (StyleParser.hasText(patternText)) {
            String[] values = StyleParser.splitWords(patternText);

            if ((values != null) && (values.length == 2)) {
                this.backgroundIndex = this.styler.parsePattern(values[0]);

                this.fontRefA = StyleParser.parseColor(values[1]);
            }
        }
    }
    private int nestingDepth;
    private boolean pendingBreak;
    protected AttributeTable attributeTable;
    private boolean finished;
    private String charsetName;
    private DocumentLoader libSet;

    /**
     * Registers a shape, anchors it at the current text position and inserts its marker.
     * @param shape
     */
    private void placeShape(EditableObject shape) {
        int index = AuxSheetUtil.getCellCount(charTable, 49);
        shape.setCoordinateState((byte) 1);
        AuxSheetUtil.setValue(document, charTable, 49, index, shape);
        shape.setId(index);
        if (index > -1) {
            // The autoshape index must apply only to the marker character, so currentRun is
            // restored right after the append.
            SimpleAttributeSet saved = currentRun.copy();
            attrModel.setAutoshape(currentRun, index);
            ((WPShapeMediator) document.getHandler(2)).addLayer(index);
            appendFieldText(ExportConstants.OBJECT_MARK);
            currentRun = saved;
            // The position is the character just before currentOffset, which after the append
            // belongs to the object marker.
            shape.setPositionID(document.createPosition(currentOffset - 1L, true));
        }
    }

    /**
     * Imports the content of a shape's element.
     * @param shape
     * @param element
     * @param useShapePath use the shape's own file path when one is set
     */
    // choice: the importShape(shape, element, flag) calls are mended onto this member (same arguments, only writer of a shape's content)
    private void processShapeText(EditableObject shape, Element element, boolean useShapePath) {
        this.currentShape = shape;
        String path;
        if (!useShapePath || (path = this.baseHref) == null) {
            path = tagName;
        }
        currentFilePath = path;
        processTag(element); // choice: a sub-document's element is imported as processElements imports a comment's body
        if (currentRow < maxUnit) {
            insertFloatingObject(this.currentShape); // choice: the shape read from the sub-document is placed as a floating or inline object (addShape mended)
        }
    }

    /**
     * Marks the attributes as part of the first open, visible field found on the field stack.
     * @param attrs
     */
    private void closeField(SimpleAttributeSet attrs) {
        int i;
        try {
            if (colSpan > 0) {
                // Only the first colSpan entries of fieldStack are checked, lowest index first,
                // and the first hidden inline match wins. As a side effect, current is left at the
                // last entry checked. If colSpan exceeds the stack size, the exception is dropped
                // and attrs are unchanged.
                for (i = 0; i <= (colSpan - 1); i++) {
                    current = fieldStack.elementAt(i);
                    if (current.hidden && this.isInlineContent()) {
                        // Index 19 marks field-code text (hidden mode 0) and index 20 field-result
                        // text (hidden mode 1), matching appendFieldText.
                        if (current.index == 19) {
                            markFieldHidden(attrs, 0);
                            return;
                        } else if (current.index == 20) {
                            markFieldHidden(attrs, 1);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends text, taking the state of the current field into account.
     * @param value
     */
    private void appendFieldText(String value) {
        SimpleAttributeSet appliedAttributes = null;
        try {
            if (StyleParser.hasText(value)) {
                int index = -1;
                if (current != null && current.enabled && current.index == 19) {
                    current.label = current.label.concat(value);
                    if (!current.hidden)
                        parseFieldCode(current.label);
                    // Text of a field that is not yet hidden and inline is buffered with its run.
                    // Buffered parts are written, marked hidden, on the first call that reaches
                    // the code below.
                    if (!current.hidden || !isInlineContent()) {
                        // keep the text until the field can be written
                        current.names.add(value);
                        current.children.add(currentRun);
                        return;
                    }
                    final int childrenSize = current.names.size();
                    if (childrenSize > 0) {
                        for (int c = 0; c < childrenSize; c++) {
                            final SimpleAttributeSet child = current.children.elementAt(c);
                            markFieldHidden(child, 0);
                            appendText(child, current.names.elementAt(c));
                        }
                        current.names.removeAllElements();
                        current.children.removeAllElements();
                    }
                    if (current.level == 86)
                        hasTocField = true;

                    if (current.visible) {
                        // This runs only for the first text of a visible field code, because
                        // visible is cleared below. It separates the keyword from its argument:
                        // "PAGEREF_Toc1" becomes "PAGEREF _Toc1", and "HYPERLINK\l" becomes
                        // "HYPERLINK \l".
                        if (current.level == 71 && value.toLowerCase().trim().startsWith("pageref")) {
                            index = value.toLowerCase().indexOf("pageref");
                            if (index > -1)
                                value = value.substring(0, index + 7) + " " + value.substring(index + 7);
                        } else {
                            index = value.indexOf("\\");
                            if (index > 0)
                                value = value.substring(0, index) + " " + value.substring(index);
                        }
                        current.visible = false;
                    }
                    markFieldHidden(currentRun, 0);
                    appliedAttributes = currentRun;
                } else if (current != null && current.index == 20) {
                    if (current.hidden && isInlineContent()) {
                        markFieldHidden(currentRun, 1);
                        // Inside a TOC, result text of these levels loses attribute -307 when its
                        // based style has ID 85, and then loses its default attributes.
                        if (hasTocField &&
                                (current.level == 66 ||
                                        current.level == 71 ||
                                        current.level == 73)) {

                            if (AttributeTextBuilder.hasAttribute(currentRun, -307, document)) {
                                int currString = attrModel.getBasedStyle(currentRun);
                                short[] p = attrModel.getStyle(currString);
                                if (p != null && attrModel.getStyleID(p) == 85) {
                                    currentRun.removeAttr(-307);
                                }
                            }
                            this.removeDefaultAttributes(currentRun, true);
                        }
                    }
                    // Result text of fields at these levels is dropped, not appended.
                    if (current.level == 107 || current.level == 132 || current.level == 133) return;
                    appliedAttributes = currentRun;
                } else {
                    appliedAttributes = currentRun;
                }
                appendText(appliedAttributes, value);
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }

    /**
     * Records a bookmark if the name belongs to a user bookmark.
     * @param name
     * @param index
     */
    private void addBookmark(String name, int index) {
        if (!isUserBookmark(name)) {
            return;
        }
        recordKey(name, index, bookmarkNames, bookmarkStarts, bookmarkEnds);
    }

    /**
     * Imports the whole document: head, body, sub-documents, shapes, fonts and style sheets.
     * @param doc
     */
    private void importDocument(Document doc) {
        Element head = doc.getHead();
        if (head != null) {
            processChildren(head);
            applyDocumentStyles(doc);
            int size = nameStack.size();
            if (size > 0) {
                String[] varNames = new String[size];
                docSession.getRecord(600001).setValue(17, 2, (Object) nameStack.toArray(varNames));
            }
        }
        // The styler must be prepared and resolved before AttributeTextBuilder is initialized, and
        // finished only after it.
        styler.processRules(); // choice: prepare, resolve and finish are the styler's rule pass, style-table pass and numbering remap
        styler.applyStyleHierarchy();

        AttributeTextBuilder.initDefaultStyles(document); // choice: the document's default styles are set up once the style sheet is resolved and before the body, as the first-commit twins DocumentSettingsLoader and DocxTableReader (initDocument) do
        styler.remapEntries();
        libSet.getStore().bindStream(charTable.getModel().getRecordCache()); // choice: bindStream is FileContext's one AttributeTable binding (as FieldCodeConverter, DocxTableReader, BiffSheetReader2 bind theirs)
        setParseMode(0);

        Element body = doc.getBody();
        if (body != null) {
            // In mode 15 the "html" rule is applied to the alignment target and merged into
            // currentRun, so body text inherits it.
            if (mode == 15) {
                StyleRun msoBody = styler.findEntry("html");
                if (msoBody != null) {
                    styler.parseParagraphStyle(msoBody.attributes, alignTarget, -1, false);
                    styler.applyParagraphStyle(msoBody.attributes, currentRun, true);
                }
            }
            if ("FRAMESET".equals(body.getName())) {
                processChildren2(body); // choice: the FRAMESET body is walked child by child as in the twin passage of the frame loader
            } else {
                addSection(body);
                this.processTag(body);
                popStyle();
            }
            closeOpenFields();
        }
        finishParagraph();
        flushShapes();

        // Header and footer content can add shapes, so shapes are flushed a second time after
        // loading it.
        if (!libSet.mhtmlMode) {
            loadHeaderFooter();
            flushShapes();
        } else {
            WpTextUtils.applyHeaderSheet(document, cellDoor, defaultLevel); // choice: without header files the six default header/footer rows are written at defaultLevel, as loadHeaderFooter's no-header branches do before the same += 6
            defaultLevel += 6;
        }
        // Shape imports change currentFilePath, so it is reset to the document's own path before
        // the sub-documents are read.
        this.currentFilePath = tagName;

        libSet.getState().applyRules(2, libSet.getStore(), libSet.context);

        if (this.currentElement != null) {
            setParseMode(1);
            this.processTag(this.currentElement);
        }

        if (parentElement != null) {
            this.setParseMode(4);
            this.processTag(parentElement);
        }

        if (deferredElements != null) {
            this.setParseMode(5);
            final int cnt = deferredElements.size();
            for (int i = 0; i < cnt; i++) {
                final Element el = deferredElements.get(i);
                this.finishElement(el);
            }
        }

        this.currentFilePath = tagName;

        if (bodyElement != null || elementList != null) {
            setParseMode(3);

            if (!importAnnotations(bodyElement)) {
                processElements();
            }

            // Shape ids are reassigned in list order, so an id is the shape's index in slot 65.
            if (shapes != null) {
                int size = shapes.size();
                for (int i = 0; i < size; i++) {
                    EditableObject eo = shapes.get(i);
                    eo.setId(i);
                    charTable.setValue(65, i, eo);
                }
            }
        }


        // elementList, divShapes and divFlags are parallel lists read with the same index.
        if (excludedShapes != null && excludedShapes.elementList != null) {
            final int size = excludedShapes.elementList.size();
            if (size > 0) {
                setParseMode(5);
                for (int i = 0; i < size; i++) {
                    Element elt = excludedShapes.elementList.get(i);
                    EditableObject shape = excludedShapes.divShapes.get(i);
                    this.importFloatingSafely(shape, elt, excludedShapes.divFlags.get(i).booleanValue());
                }
            }
        }

        if (styler.tableFixNeeded && styler.tableFixAllowed) {
            TableHelper.applyLayout(document, 4);
        }

        // assign font IDs to the font names now in use
        if (styler.collectFonts) {
            int size = styler.fontNames.size();
            if (size > 0) {
                final FontDescriptor[] fids = new FontDescriptor[size];
                for (int i = 0; i < size; i++) {
                    fids[i] = styler.fontByName.get(styler.fontNames.get(i));
                }
                FontNameUtil.registerFonts(docSession, fids);
            }
        }

        // create default styles if necessary
        if (!styler.numberBuffer.contains(0)) { // choice: the used style ids (numberBuffer, filled as styles are applied) and the defined ones (indexBuffer, filled as style rules are read) are the two lists StyleParser.applyDefaultStyles writes to (50, 1) and (19, 4) with the same defaults
            styler.numberBuffer.add(0);
        }
        styler.applyHeadingStyles(dataSource, libSet.mhtmlMode, libSet.charset); // choice: applyHeadingStyles writes the built-in style definitions for the used styles in numberBuffer (text colour, encoding); same parameters, called nowhere else
        if (!styler.indexBuffer.contains(0)) {
            styler.indexBuffer.add(0);
        }
        if (!styler.indexBuffer.contains(1)) {
            styler.indexBuffer.add(1);
        }
        if (!styler.indexBuffer.contains(2)) {
            styler.indexBuffer.add(2);
        }
        if (!styler.indexBuffer.contains(3)) {
            styler.indexBuffer.add(3);
        }
        if (!styler.indexBuffer.contains(10)) {
            this.styler.indexBuffer.add(10);
        }
        cellDoor.setValue(19, 4, styler.indexBuffer.toArray());
        charTable.setValue(50, 1, styler.numberBuffer.toArray());
        // Documents that contained revisions get document-level tracking switched on when autoFlag
        // is set.
        if (this.hasRevision && this.autoFlag) {
            SimpleAttributeSet aset = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
            attrModel.setDocFC(aset, true);
            document.setDocAttributes(aset);
        }
    }

    /**
     * Adds a revision mark to the current run, taken from the element's cite and datetime attributes.
     * @param el
     * @param revisionType
     */
    private void importRevision(Element el, int revisionType) {
        hasRevision = true;
        int offset;
        String authorName = el.attributeValue("cite");
        // A cite of the form "prefix:name" keeps the part after the first colon, so "x:Editor"
        // gives "Editor". With no colon, or a colon at the end, the author is "Unknown".
        if ((StyleParser.hasText(authorName)) && (offset = authorName.indexOf(":")) > -1 && (offset < authorName.length() - 1)) {
            authorName = authorName.substring(offset + 1);
        } else {
            authorName = "Unknown";
        }
        String date = el.attributeValue("datetime");
        // Without a datetime the revision is stamped with the current time. The Calendar is
        // created once and reused for later parses.
        long time = System.currentTimeMillis();
        if (StyleParser.hasText(date)) {
            if (calendar == null) calendar = Calendar.getInstance();
            time = CellUtil.parseIsoDateMillis(date, calendar);
        }
        // The new revision is built on the run's existing revision ids, and the returned ids
        // replace them.
        int[] ids = document.getRevisionEditor().addRevision(false, attrModel.getRevision(currentRun), authorName, revisionType, time);
        attrModel.setRevision(currentRun, ids);
    }

    /**
     * Processes a list element, keeping its kind, numbering format and start value on stacks.
     * @param el
     * @param unordered
     */
    private void importList(Element el, boolean unordered) {
        try {
            // Each list level pushes one entry onto three parallel stacks: the kind (0 unordered,
            // 1 ordered) on listStack, the numbering code on fontCache and the start number on
            // colorCache. All three are popped together after the body.
            if (listStack == null) listStack = new IntArrayList();
            listStack.add(unordered ? 0 : 1);
            applyElementStyle(el, -1, true);
            String listType = el.attributeValue("type");
            int fontId = 0;
            if (StyleParser.hasText(listType)) {
                // Letter and roman types are case-sensitive; "circle" and "square" are not. Any
                // other type keeps code 0.
                if ("circle".equalsIgnoreCase(listType) || "square".equalsIgnoreCase(listType)) {
                    fontId = 23;
                } else if ("A".equals(listType)) {
                    fontId = 3;
                } else if ("a".equals(listType)) {
                    fontId = 4;
                } else if ("i".equals(listType)) {
                    fontId = 2;
                } else if ("I".equals(listType)) {
                    fontId = 1;
                }
            }
            if (fontCache == null) fontCache = new IntArrayList();
            fontCache.add(fontId);
            String startAttr = el.attributeValue("start");
            int bulletId = 1;
            if (StyleParser.hasText(startAttr)) {
                // The start value is parsed as a float and truncated, so "3.7" starts at 3. A
                // missing start gives 1.
                bulletId = (int) StyleParser.parseFloatValue(startAttr, 1.0F);
            }
            if (colorCache == null) colorCache = new IntArrayList();
            colorCache.add(bulletId);
            processBody(el, false);

            listStack.dropLast();
            fontCache.dropLast();
            colorCache.dropLast();
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }

    /**
     * Finishes the processing of a section.
     * @param explicitBreak
     */
    private void flushSection(boolean explicitBreak) {
        // A section is written only when it covers a range (lastRow below defaultLevel) and no
        // text is pending.
        if (lastRow < defaultLevel && !hasPendingText) {
            if (!classStyleApplied && explicitBreak) {
                // Class styles are looked up by one-based section number. For the first section
                // (columnCount 0) the names are "section1", then "wordsection1".
                SimpleAttributeSet secSet = styler.getStyle("section" + (columnCount + 1));
                if (secSet == null) {
                    secSet = styler.getStyle("wordsection" + (columnCount + 1));

                    if (secSet != null) {
                        classStyleApplied = true;
                        AttributeTextBuilder.mergeAttributes(charStyle, secSet);
                    }
                } else {
                    classStyleApplied = true;
                    AttributeTextBuilder.mergeAttributes(charStyle, secSet);
                }
            }
            if (mode == 15) {
                short[] grid = attrModel.setGridType(null, 0);
                attrModel.setSectionGrid(charStyle, grid);
            }
            final Paragraph para = emo.simpletext.model.ElementFactory.createElementFromSource(document, charStyle, lastRow, defaultLevel); // choice: the type-101 section element over the rows with its attributes, stored at slot 101 below (as PAction:631 settles createSection)
            // The section is stored at slot 101 under its zero-based number. Moving lastRow to
            // defaultLevel makes the next section start where this one ends.
            cellDoor.setValue(101, columnCount++, para);
            lastRow = defaultLevel;
            if (sectionHeights == null) sectionHeights = new ArrayList<Float>();
            // sectionHeights gets one entry per written section, in the same order as slot 101.
            this.sectionHeights.add(Float.valueOf(maxLineWidth(charStyle)));
            // charStyle is reset so the next section does not inherit this one's attributes.
            charStyle.setAttributes(DefaultAttrs.DEFAULT_SET);
            this.classStyleApplied = false;
        }
    }

    /**
     * Converts a link target into a hyperlink entry, or into a field code inside a TOC.
     * @param link the link target
     * @param desc the link's description
     * @return whether the link was taken
     */
    private boolean convertHyperlink(String link, String desc) {
        try {
            String extlink = null;
            int hyperType;
            boolean doProcess;
            boolean isField;
            // Leading spaces are removed before the "#" test, so " #name" counts as an internal
            // link.
            link = CellUtil.trimLeadingSpaces(link);
            if (link.startsWith("#")) {
                link = link.substring(1);
                String lowerCaseLink = link.toLowerCase();

                if (lowerCaseLink.startsWith("_hlk")) {
                    // An "_Hlk" anchor ends at the first tab or space. The rest is a comma list
                    // whose second and third items are the start and end offsets. For "_Hlk12
                    // 4,10,20," the link becomes "_Hlk12", the start 10 and the end 20. Each
                    // number needs a comma after it; a missing part leaves that value 0.
                    int offset = link.indexOf(9);
                    long nums[] = new long[2];
                    if (offset < 0) {
                        offset = link.indexOf(" ");
                    }
                    if (offset > -1) {
                        String tmp0 = link.substring(offset);
                        tmp0 = tmp0.trim();
                        link = link.substring(0, offset);
                        offset = tmp0.indexOf(",");
                        if (offset > -1) {
                            tmp0 = tmp0.substring(offset + 1);
                            tmp0 = tmp0.trim();
                            offset = tmp0.indexOf(",");
                            if (offset > 0) {
                                String tmp1 = tmp0.substring(0, offset);
                                nums[0] = NumberParser2.parseInt(tmp1, 0); //start
                                tmp0 = tmp0.substring(offset + 1);
                                tmp0 = tmp0.trim();
                                offset = tmp0.indexOf(",");
                                if (offset > 0) {
                                    tmp0 = tmp0.substring(0, offset);
                                    nums[1] = NumberParser2.parseInt(tmp0, 0);  //end
                                }
                            }
                        }
                    }
                    recordRange(link, nums[0], nums[1]);
                    doProcess = true;
                    isField = true;
                } else if (lowerCaseLink.startsWith("ole_link")) {
                    int offset = link.indexOf(9);
                    if (offset > 0 || (offset = link.indexOf(" ")) > 0) {
                        link = link.substring(0, offset);
                    }
                    oleLinkNames.add(link);
                    doProcess = true;
                    isField = true;
                } else if (lowerCaseLink.startsWith("_ftn") || lowerCaseLink.startsWith("_edn")) {
                    doProcess = false;
                    isField = false;
                } else if (lowerCaseLink.startsWith("_msocom")) {
                    if (commentDepth == 0) {
                        String anId = null;
                        // "_msocom" is 7 characters, so substring(8) also skips one separator:
                        // "_msocom_2" gives "2". The length test uses the untrimmed link but the
                        // substring uses the trimmed one.
                        if (link.length() > 8) {
                            anId = link.trim().substring(8);
                        } else {
                            // With no usable suffix, the id is the next number after the ids
                            // already recorded. If that number is taken, no comment mark is
                            // written.
                            String nextId = Integer.toString((anchorEnds.size() + 1));
                            if (!anchorEnds.containsKey(nextId)) anId = nextId;
                        }
                        if (anId != null) {
                            // The end is recorded before the comment mark is appended. The mark
                            // goes on a copy of currentRun so its hidden flag does not reach later
                            // text.
                            anchorEnds.put(anId, currentOffset + 1L);
                            SimpleAttributeSet aset = currentRun.copy();
                            attrModel.setCommentHidden(aset, true);
                            appendText(aset, ExportConstants.COMMENT_MARK);
                        }
                    }
                    doProcess = false;
                    isField = false;
                } else if (lowerCaseLink.startsWith("_msoanchor")) {
                    doProcess = false;
                    isField = false;
                } else {
                    doProcess = true;
                    isField = true;
                }
                // Hyperlink type is 1 for internal anchors, 3 for mailto and 0 for anything else.
                hyperType = 1;
            } else {
                if (link.indexOf("mailto:") >= 0) {
                    doProcess = true;
                    hyperType = 3;
                } else {
                    if (link.startsWith("file:///")) {
                        link = link.substring(8);
                    } else if (link.startsWith("file://")) {
                        link = link.substring(7);
                    }
                    link = link.replaceAll("%20", " ");
                    if (libSet.mhtmlMode) {
                        if (libSet.sourceUrl != null && libSet.sourceUrl.toLowerCase().startsWith("http://") && link.indexOf(":") < 0) {
                            String httpHeader = libSet.sourceUrl.substring(0, 7);
                            String tmpUrl = libSet.sourceUrl.substring(7);
                            // extlink is the host root, dirUrl the root plus the first directory
                            String dirUrl = null;
                            int k = tmpUrl.indexOf('/');
                            if (k > 0) {
                                extlink = httpHeader.concat(tmpUrl.substring(0, k + 1));
                                dirUrl = extlink;
                                if (k + 1 != tmpUrl.length()) {
                                    tmpUrl = tmpUrl.substring(k + 1);
                                    k = tmpUrl.indexOf('/');
                                    if (k > 0) {
                                        dirUrl = extlink.concat(tmpUrl.substring(0, k + 1));
                                    }
                                }
                            }
                            if (extlink != null) {
                                if (link.startsWith("/") || link.startsWith("\\")
                                        || link.startsWith(File.separator)) {
                                    link = extlink.concat(link.substring(1));
                                } else {
                                    link = dirUrl.concat(link);
                                }
                            }
                        } else if (libSet.sourceUrl != null && link.indexOf('/') < 0 && link.indexOf("\\") < 0
                                && !link.toLowerCase().startsWith("javascript") && libSet.sourceUrl.lastIndexOf(".") > 0) {
                            int endIndex = libSet.sourceUrl.lastIndexOf('/');
                            if (endIndex > 0) {
                                link = libSet.sourceUrl.substring(0, endIndex + 1).concat(link);
                                link = link.replaceAll("%20", " ");
                            }
                        }
                    } else if (tagName.toLowerCase().startsWith("http://") && !link.toLowerCase().startsWith("http://")
                            && link.indexOf(":") < 0 && link.indexOf(".") > 0) {
                        if (!tagName.endsWith("/") && !link.startsWith("/")) {
                            link = "/".concat(link);
                        }
                        link = tagName.concat(link);
                    }
                    doProcess = true;
                    hyperType = 0;
                }
                isField = false;
            }
            if (doProcess) {
                if (!hasTocField) {
                    colorMap = new FileLink();
                    colorMap.setDocument(this.cellDoor);
                    colorMap.setFlags(cellDoor.getSheetIndex());
                    if (isField) {
                        // "_Top" becomes the top-of-document label with kind 0. Other names
                        // starting with "_" lose the underscore and get kind 1, and all remaining
                        // names get kind 2. The tooltip always keeps the name as found.
                        if (link.equalsIgnoreCase("_Top")) {
                            colorMap.resetWidth(0);
                            colorMap.setWidth(0);
                            colorMap.setTooltip(link);
                            link = MiscLabels.TOP_DOCUMENT;
                        } else if (link.startsWith("_")) {
                            colorMap.resetWidth(1);
                            colorMap.setWidth(1);
                            colorMap.setTooltip(link);
                            link = link.substring(1);
                        } else {
                            colorMap.resetWidth(2);
                            colorMap.setWidth(2);
                            colorMap.setTooltip(link);
                        }
                        colorMap.setMode(1);
                        // label is the document's file name without extension
                        String valueLabel = tagName;
                        int endIndex = valueLabel.lastIndexOf(".");
                        if (endIndex > 0) {
                            valueLabel = valueLabel.substring(0, endIndex);
                        }
                        int separatorIndex = valueLabel.lastIndexOf(File.separator);
                        if (separatorIndex > 0 && separatorIndex + 1 < valueLabel.length()) {
                            valueLabel = valueLabel.substring(separatorIndex + 1, valueLabel.length());
                        }
                        colorMap.setLabel(valueLabel);
                    }
                    colorMap.setTypeAndPath(hyperType, link);
                    if (desc != null && desc.length() > 0) {
                        // A description of exactly "true" is not used as the display name.
                        if (desc.length() != 4 || !desc.equals("true")) {
                            colorMap.setDisplayName(desc);
                        }
                    }
                    if (!isField) {
                        colorMap.setLocked(true);
                    }
                    colorMap.setVisible(true);
                    int index = charTable.getSize(30);
                    // cellIndex is one-based: it is the slot-30 index of the new entry plus one.
                    cellIndex = index + 1;
                    charTable.setValue(30, index, colorMap);
                } else {
                    // inside a TOC the link is written as a field code
                    if (isField) {
                        link = "Hyperlink \\l \"" + link + "\"";
                    } else {
                        link = "Hyperlink \"" + link + "\"";
                    }

                    if (desc != null && desc.length() > 0) {
                        link = link + " \\o \"" + desc + "\"";
                    }
                    appendText2(link); // choice: the field code is written as the complete hidden field appendText2 makes
                }
            }
            return doProcess;
        } catch (Exception e) {
            ErrorLog.logException(e);
            return false;
        }
    }
	private boolean isPowerPoint;
	private boolean percentSize;

	// '\0' marks the place of the number between its surrounding characters.
	private static char[] getEscapeChars(int tagId) {
		switch (tagId) {
		case 2:
		case 5:
		case 9:
			return new char[] { 0x00, 0x29 };
		case 8:
		case 10:
		case 12:
			return new char[] { 0x28, 0x00, 0x29 };
		case 13:
		case 16:
		case 18:
		case 19:
		case 26:
			return new char[] { 0x00 };
		default:
			return new char[] { 0x00, 0x2e };
		}
	}

	private float maxLineWidth(SimpleAttributeSet attrs) {
		if (attrs == null)
			return 80;
		byte mpt = (byte) attrModel.getMultiPageType(document);
		short[] margins = attrModel.getSectionMargin(attrs);
		short[] paper = attrModel.getSectionPaper(attrs);
		int direction = attrModel.getMarginDirection(margins);
		float paperWidth = attrModel.getPaperWidth(paper) * MeasureUtil.pixelsPerPoint;
		// Type 2 halves the width only when the margin direction is 0; types 3 and 4 always halve
		// it.
		switch (mpt) {
		case 2 -> {
			if (direction == 0)
				paperWidth /= 2f;
		}
		case 3, 4 -> paperWidth /= 2f;
		}
		float rightMargin = attrModel.getRightMargin(margins) * MeasureUtil.pixelsPerPoint;
		float scale = attrModel.getPageViewZoom(document).getValue() / 100f; // choice: the document's zoom percent is its page view zoom, which this parser writes from <w:Zoom> (setPageViewZoom, :7021) and EmbeddedTextObject/WPDocument read with getPageViewZoom(doc)
		// The result is never below 80. With zoom 100, paper 600 and right margin 100, this gives
		// (600 + 600 - 100) * 1 = 1100.
		return Math.max((paperWidth + paperWidth * scale - rightMargin) * scale, 80);
	}

	/**
	 * Linear scan from start. A key matches an entry by its name, its suffix or its alternate
	 * suffix, or by the name joined with either suffix; "Arial" plus " Bold" matches "Arial Bold".
	 * Returns -1 when no entry from start on matches.
	 */
	private int findEntry(String key, int start) {
		int len = fontEntries.size();
		for (int i = start; i < len; i++) {
			StringRecord e = fontEntries.get(i); // choice: fontEntries holds StringRecord selectors (tag key, ".class" value, "#id" extra, as readSelector fills them)
			if (key.equals(e.key))
				return i;
			if (e.value != null && (key.equals(e.value) || (key.equals(e.key + e.value))))
				return i;
			if (e.extra != null && (key.equals(e.extra) || (key.equals(e.key + e.extra))))
				return i;
		}
		return -1;
	}

	private String encodeText(String text) {
		int len = text.length();
		GrowableCharBuffer sb = new GrowableCharBuffer(len);
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			// Moves Latin-1 characters into the 0xF000 symbol range.
			if (ch >= 32 && ch <= 255)
				ch += 0xf000;
			sb.append(ch);
		}
		return sb.toString();
	}

	private void flushShapes() {
		if (excludedShapes != null && excludedShapes.indexList != null) {
			int size = excludedShapes.indexList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					EditableObject shape = null;
					int index = excludedShapes.indexList.get(i).intValue();
					Object shapeId = excludedShapes.background.get(index);
					// Entries with no id are skipped.
					if (shapeId != null)
						shape = context.getStore().getItemById((Integer) shapeId);
					if (shape != null) {
						WPShapeMediator mediator = (WPShapeMediator) document.getHandler(2);
						mediator.addLayer(shape.getLayer());
					}
				}
				// The lists are dropped after one pass, so later calls do nothing.
				excludedShapes.indexList.clear();
				excludedShapes.indexList = null;
				excludedShapes.background.clear();
				excludedShapes.background = null;
			}
		}
	}

	/**
	 * Types 0, 1 and 2 write the field start, separator and end markers. Exceptions are logged and
	 * swallowed so the import goes on.
	 */
	private void markBlock(int markType) {
		try {
			if (markType == 0) {
				writeBlockMarker(0);
				currentBlock = new TextSegment();
				currentBlock.setSpanFlag(false);
				currentBlock.setAuxFlag(false);
				currentBlock.setLowFlags(current.level);
				fieldList.add(currentBlock);
				blockParagraphs.put(currentBlock, current);
				currentBlock.setIndex(blockIndex);
				charTable.putObject(64, blockIndex++, currentBlock);
				currentBlock.setStartPosition(document.createPosition(current.createdAt, true));
				// Only the first open field is added to the top-level block list; later ones are
				// attached as nested nodes.
				if (fieldList.size() == 1)
					blocks.addElement(currentBlock);
				else
					attachPendingNode();
			} else if (markType == 1) {
				writeBlockMarker(1);
				currentBlock = peekParent();
				if (currentBlock != null)
					currentBlock.setBodyPosition(document.createPosition(current.modifiedAt + 1L, false));
			} else if (markType == 2) {
				writeBlockMarker(2);
				currentBlock = peekParent();
				if (currentBlock != null)
					currentBlock.setEndPosition(document.createPosition(current.accessedAt + 1L, false));
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private void applyShapeLayout(EditableObject shape) {
		FileContext state = context.getStore();
		int posId = state.getPictureId();
		// Ids are copied only when a picture id is set and a shape is given.
		if (posId > 0 && shape != null) {
			shape.setFillAttr(posId);
			shape.setLineIndex(state.getWidthId());
			shape.setLineFillIndex(state.getHeightId());
			shape.setShadowIndex(state.getColorId());
			shape.setEffectAttr(state.getStyleId());
			shape.setCheckedState(state.getTextId());
			shape.setSharedAttrIndex2(state.getMarkId());
		}
	}

	private void applyDocumentStyles(Document doc) {
		this.styleSheet = doc.getWStyleSheet();
		styler.collectStyles(styleSheet);
	}

	private void processChildren(Element el) {
		@SuppressWarnings("unchecked")
		List<Node> children = el.content();
		if (!StyleParser.isNotEmpty(children))
			return;
		int len = children.size();
		for (int i = 0; i < len; i++) {
			Node node = children.get(i);
			// Only element nodes are processed.
			if (node.getNodeType() != 1)
				continue;
			processTopElement((Element) node);
		}
	}

	private void processBody(Element el, boolean isTableBody) {
		try {
			int listSize = listStack != null && listStack.size() > 0 ? 1 : 0;
			if (stateStack.counter > 0 && listSize != 0)
				flushParagraph();
			if (!isTableBody && listSize != 0) {
				// Each list level indents 36; two levels give 72.
				attrModel.setParaLeftIndent(alignTarget, listStack.size() * 36);
				attrModel.setBNIndex(alignTarget, -1);
			}
			@SuppressWarnings("unchecked")
			List<Node> children = el.content();
			if (StyleParser.isNotEmpty(children)) {
				int len = children.size();
				for (int i = 0; i < len; i++) {
					Node node = children.get(i);
					// In a table body, each later p child closes the pending paragraph.
					// alignTarget is replaced by a copy before its bullet and indent change, so
					// the set used so far is not modified.
					if (isTableBody && i > 0 && stateStack.counter > 0 && "p".equalsIgnoreCase(node.getName())) {
						flushParagraph();
						alignTarget = alignTarget.copy();
						attrModel.setBNIndex(alignTarget, -1);
						attrModel.setParaLeftIndent(alignTarget, listStack == null ? 0 : listStack.size() * 36);
					}
					convertNode(children, node, i, len);
				}
			} else {
				flushParagraph();
			}
			if (stateStack.counter > 0)
				flushParagraph();
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private float parseSize(String value) {
		float size = StyleParser.parseCssFloat(value);
		// The percent flag is only ever set here, never cleared.
		if (value.trim().endsWith("%"))
			percentSize = true;
		return size;
	}

	private void flushParagraph() {
		stateStack.primaryModel = alignTarget.copy();
		// Without an explicit value for -307, the paragraph is based on style 0. Alignment and
		// direction are then reset to 0 where the paragraph leaves them unset but the default
		// style has them nonzero.
		if (!AttributeTextBuilder.hasAttribute(stateStack.primaryModel, -307, document)) {
			attrModel.setBasedStyle(stateStack.primaryModel, 0);
			if (styler.defaultStyle != null) {
				if (!AttributeTextBuilder.hasAttribute(stateStack.primaryModel, -329, document)
						&& attrModel.getParaAlignType(styler.defaultStyle) != 0)
					attrModel.setParaAlignType(stateStack.primaryModel, 0);
				if (!AttributeTextBuilder.hasAttribute(stateStack.primaryModel, -8, document)
						&& attrModel.getDirection(styler.defaultStyle) != 0)
					attrModel.setDirection(stateStack.primaryModel, 0);
			}
		}
		if (elementIndex > 0)
			attrModel.setParaLeftIndent(stateStack.primaryModel, elementIndex * 36
					+ attrModel.getParaLeftIndent(stateStack.primaryModel));
		// Blockquotes indent both sides by 36 per level, and only outside lists; depth 2 adds 72
		// to each side.
		if (listDepth == 0 && blockquoteDepth > 0) {
			attrModel.setParaLeftIndent(stateStack.primaryModel, blockquoteDepth * 36
					+ attrModel.getParaLeftIndent(stateStack.primaryModel));
			attrModel.setParaRightIndent(stateStack.primaryModel, blockquoteDepth * 36
					+ attrModel.getParaRightIndent(stateStack.primaryModel));
		}
		if (stateStack.modified) {
			SimpleAttributeSet src = stateStack.secondaryModel;
			appendText(src, ExportConstants.PARA_END);
		} else {
			String s;
			// In PowerPoint input during a flush, no paragraph end is added when the last pending
			// string already ends with a break mark, so the text does not get two breaks.
			if (!isPowerPoint || !flushing || stateStack.counter <= 0
					|| !StyleParser.hasText(s = stateStack.stringList.lastElement())
					|| !s.endsWith(ExportConstants.BREAK_MARK)) {
				SimpleAttributeSet src = currentRun;
				appendText(src, ExportConstants.PARA_END);
			}
		}
		emitRun();
	}

	private void writeBlockMarker(int markType) {
		String marker = markType == 0 ? "{" : (markType == 1 ? "|" : "}");
		// Markers are written as hidden text in the current run.
		markFieldHidden(currentRun, 0);
		appendText(currentRun, marker);
	}

	private void processTopElement(Element el) {
		String name = el.getName();
		if ("META".equals(name)) {
			String n = el.attributeValue("name");
			// Either attribute name is accepted.
			if (StyleParser.hasText(n) && "Generator".equals(n) || "Originator".equals(n)) {
				String content = el.attributeValue("content");
				if (content == null)
					return;
				// The version is read from the text after the first 15 characters. A version that
				// does not parse counts as 0 and leaves the styler unchanged.
				if (content.length() > 15 && content.startsWith("Microsoft Word")) {
					String ver = content.substring(15).trim();
					int v = NumberParser2.parseInt(ver, 0);
					if (v > 9)
						styler.changed = true;
				} else if (context.mhtmlMode && content.length() > 21 && content.startsWith("Microsoft PowerPoint"))
					isPowerPoint = true;
			}
		} else if ("LINK".equals(name)) {
			importStylesheet(el);
		} else if ("XML".equals(name)) {
			@SuppressWarnings("unchecked")
			List<Node> children = el.content();
			if (!StyleParser.isNotEmpty(children))
				return;
			int len = children.size();
			for (int i = 0; i < len; i++) {
				Node node = children.get(i);
				if (node.getNodeType() != 1)
					continue;
				Element child = (Element) node;
				String childName = child.getName();
				if ("WORDDOCUMENT".equals(childName))
					readSettings(child);
				else if ("SHAPELAYOUT".equals(childName)) {
					LoadState shapeState = context.getState();
					shapeState.parseRules(child); // choice: BlockView/HtmlWorkbookImporter twins read SHAPELAYOUT with getState().parseRules
				}
			}
		} else if ("COMMENT".equals(name)) {
		}
	}

	private void processElements(Element el, boolean isTableContext) {
		@SuppressWarnings("unchecked")
		List<Node> children = el.content();
		if (!StyleParser.isNotEmpty(children))
			return;
		int len = children.size();
		boolean isEmptyTable = false;

		for (int i = 0; i < len; i++) {
			Node node = children.get(i);
			if (node.getNodeType() != 1) {
				if (node.getNodeType() == 8) {
					String comment = node.getText();
					if (comment != null) {
						int clen = comment.length();
						// Only comments of the two lengths that can match StartFragment (13) or
						// EndFragment (11) are compared. The start offset is kept from the first
						// StartFragment only.
						if (clen == 13 || clen == 11) {
							if ("StartFragment".equalsIgnoreCase(comment)) {
								if (context.timestamp < 0)
									context.timestamp = currentOffset;
							} else if ("EndFragment".equalsIgnoreCase(comment))
								context.contentLength = currentOffset;
						}
					}
				} else if (node.getNodeType() == 3) {
					String text = node.getText();
					if (!StyleParser.hasText(text))
						continue;
					pushRun();
					// Loose text gets a trailing space and is written in its own pushed run.
					appendText(currentRun, text + " ");
					popRun();
				}
				continue;
			}
			Element child = (Element) node;
			String name = child.getName();
			// Tags are split by name length before comparing names. Each push is paired with a pop
			// in reverse order, and addSection with popStyle.
			switch (name.length()) {
			case 1 -> {
				if ("P".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 0);
					popPara();
					popRun();
					popStyle();
				} else if ("A".equals(name)) {
					pushRun();
					addSection(child);
					if (processSpecialSpan(child))
						processChildren(child); // choice: an anchor's children are read as in the twin "A" passage of importElement
					popStyle();
					popRun();
				} else
					processElements(child, false);
			}
			case 2 -> {
				if ("TR".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					isEmptyTable = convertChildren(child, true, isTableContext, isEmptyTable);
					pushAlign(-1, false);
					popPara();
					popRun();
					popStyle();
				} else if ("H1".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 1);
					popPara();
					popRun();
					popStyle();
				} else if ("H2".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 2);
					popPara();
					popRun();
					popStyle();
				} else if ("H3".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 3);
					popPara();
					popRun();
					popStyle();
				} else if ("H4".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 4);
					popPara();
					popRun();
					popStyle();
				} else if ("H5".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 5);
					popPara();
					popRun();
					popStyle();
				} else if ("H6".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 6);
					popPara();
					popRun();
					popStyle();
				} else if ("BR".equals(name))
					processPageBreak(child);
				else
					processElements(child, false);
			}
			case 3 -> {
				if ("IMG".equals(name))
					importImage(child);
				else if ("DIV".equals(name)) {
					// The div's content is flushed before and after, so it starts and ends its own
					// paragraphs.
					pendingBreaks = 0;
					pushAttributes();
					addSection(child);
					pushRun();
					pushPara();
					if (stateStack.counter > 0)
						flushParagraph();
					processElement3(child); // choice: processElement3 reads a block element's class, alignment, indent and style (two align entries and one indent, popped by the caller) and sets annotationAuthor for comments
					processElements(child, false);
					if (stateStack.counter > 0)
						flushParagraph();
					if (indentStack.size() > 0)
						indentStack.dropLast();
					pushAlign(-1, false);
					pushAlign(-1, false);
					popPara();
					popRun();
					popStyle();
					popAttributes();
				} else
					processElements(child, false);
			}
			case 5 -> {
				if ("THEAD".equals(name)) {
					processElements(child, true);
				} else if ("TFOOT".equals(name))
					processElements(child, false);
				else if ("TABLE".equals(name)) {
				} else
					processElements(child, false);
			}
			case 6 -> {
				if ("SCRIPT".equals(name)) {
				} else if ("CENTER".equals(name)) {
					pushPara();
					if (stateStack.counter > 0)
						flushParagraph();
					pushAlign(1, true);
					attrModel.setParaAlignType(alignTarget, 1);
					processElements(child, false);
					if (stateStack.counter > 0)
						flushParagraph();
					pushAlign(-1, false);
					popPara();
				} else
					processElements(child, false);
			}
			case 7 -> {
				if ("CAPTION".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					attrModel.setParaAlignType(alignTarget, 1);
					applyElementAttrs(child);
					isEmptyTable = convertChildren(child, true, false, isEmptyTable);
					pushAlign(-1, false);
					popPara();
					popRun();
					popStyle();
					// After a caption the table is treated as empty.
					isEmptyTable = true;
				} else
					processElements(child, false);
			}
			default -> {
				if ("[IF !SUPPORTMISALIGNEDCOLUMNS]".equals(name)) {
					applyCellWidths(child);
				} else {
					try {
						processElements(child, false);
					} catch (Throwable th) {
						throw th;
					}
				}
			}
			}
		}
	}

	private void updateShapeLayer() {
		if (excludedShapes == null) {
			// The reader is built on first use and reset on later calls. The tag name is used for
			// depths 1 and 4, and for depth 5 when the current shape sits below the position
			// limit; otherwise the file path is used.
			excludedShapes = new ShapeReader(
					commentDepth == 1 || commentDepth == 4
							|| (commentDepth == 5 && currentShape != null
									&& document.getPosition(currentShape.getPositionID()) < 1152921504606846976L)
											? tagName
											: currentFilePath,
					cssSheet, context, commentDepth);
			excludedShapes.setContext(charTable, document);
		} else
			excludedShapes.reset(commentDepth == 1 || commentDepth == 4
					|| (commentDepth == 5 && currentShape != null
							&& document.getPosition(currentShape.getPositionID()) < 1152921504606846976L)
									? tagName
									: currentFilePath,
					cssSheet, context, commentDepth);
	}

	private void setHeadingFont(int level) {
		// Levels 3 and 4 share 13.5; other levels keep the current size.
		if (level == 1)
			attrModel.setFontSize(currentRun, 24f);
		else if (level == 2)
			attrModel.setFontSize(currentRun, 18f);
		else if (level == 3 || level == 4)
			attrModel.setFontSize(currentRun, 13.5f);
		else if (level == 5)
			attrModel.setFontSize(currentRun, 10f);
		else if (level == 6)
			attrModel.setFontSize(currentRun, 7.5f);
	}

	private void parseRevision(String value) {
		hasRevision = true;
		int p1 = value.indexOf(":");
		int p2 = value.lastIndexOf(" ");
		// Returns early unless the value has a colon, then at least one character, then a last
		// space with text after it; hasRevision stays set even on that early return.
		if (p1 < 0 || p2 <= 1 || p1 >= p2 - 1 || p1 >= value.length() - 1 || p2 >= value.length() - 1)
			return;
		String author = value.substring(p1 + 1, p2);
		if (author == null || author.length() <= 0)
			author = "Unknown";
		String time = value.substring(p2 + 1);
		long date = System.currentTimeMillis();
		if (time.length() > 0) {
			if (calendar == null)
				calendar = Calendar.getInstance();
			date = CellUtil.parseIsoDateMillis(time, calendar);
		}
		int[] revision = document.getRevisionEditor().addRevision(false, attrModel.getRevision(currentRun), author, 12, date);
		if (bodyRange == null)
			bodyRange = currentRun.copy();
		// The run attributes from before the revision is set are pooled, their hash is stored on
		// the run, and bodyRange is reset so the next call copies afresh.
		int hash = charTable.getOwner().getRecordCache().addAttributes(bodyRange.getAttributes(document),
				268435470);
		AttributeTextBuilder.setAttribute(currentRun, 16362, hash);
		attrModel.setRevision(currentRun, revision);
		bodyRange = null;
	}

	/**
	 * Applies document-level settings from the child elements to styler.baseStyle2. Only element
	 * nodes are read, and unknown names are skipped. Punctuation and protection are settled after
	 * the loop, because each depends on more than one child.
	 */
	private void readSettings(Element first) {
		List syt = first.content();
		if (StyleParser.isNotEmpty(syt)) {
			int size = syt.size();
			int i = 0;
			boolean switchOfPunctuation = false;
			String password = null;
			int protectType = 0;

			while (i < size) { 
				Node item = (Node) syt.get(i);
				if (item.getNodeType() == 1) {
					Element temp = (Element) item;
					String text = temp.getText();
					String nodeName = temp.getName();
					if ("VIEW".equals(nodeName)) {
						int vType;
						// "masterpages" gives 1 and "Print" gives 0. "normal" and every other
						// value give 2.
						if (text.equalsIgnoreCase("masterpages")) {
							vType = 1;
						} else {
							if (!text.equalsIgnoreCase("normal")) {
								if (text.equalsIgnoreCase("Print")) {
									vType = 0;
								} else {
									vType = 2;
								}
							} else {
								vType = 2;
							}
						}
						attrModel.setDocViewType (styler.baseStyle2, vType);
					} else if ("ZOOM".equals(nodeName)) {
						ZoomData2 zoom = new ZoomData2();
						if (text.equalsIgnoreCase("BestFit")) {
							zoom.setStyle((byte) 1);
						} else if (text.equalsIgnoreCase("TextFit")) {
							zoom.setStyle((byte) 2);
						} else if (text.equalsIgnoreCase("FullPage")) {
							zoom.setStyle((byte) 3);
						} else {
							// The parsed value is truncated, and non-positive results fall back to
							// 100. For example, "75.6" gives 75, and "0" or unparsable text gives
							// 100.
							short value = (short) (int) NumberParser2.parseFloat(text, 100f);
							if (value <= 0) {
								value = 100;
							}
							zoom.setValue(value);
						}
						attrModel.setPageViewZoom (styler.baseStyle2, zoom);
					} else if ("NOLINEBREAKSAFTER".equals(nodeName)) {
						attrModel.setStartPunctuation(styler.baseStyle2, text);
						switchOfPunctuation = true;
					} else if ("NOLINEBREAKSBEFORE".equals(nodeName)) {
						attrModel.setEndPunctuation(styler.baseStyle2, text);
						switchOfPunctuation = true;
					} else if ("COMPATIBILITY".equals(nodeName)) {
						List cpts = temp.content();
						if (StyleParser.isNotEmpty(cpts)) {
							int j = 0;
							int Num_c = cpts.size();
							while (j < Num_c) {
								Node cpt = (Node) cpts.get(j);
								if (cpt.getNodeType() == 1) {
									temp = (Element) cpt;
									String cptName = temp.getName();
									if ("NOTABHANGINDENT".equals(cptName)) {
										attrModel.setDocNotAddTabsetForHanging (styler.baseStyle2, true);
									} else if ("ALIGNTABLESROWBYROW".equals(cptName)) {
										attrModel.setDocSnapToTableRow (styler.baseStyle2, true);
									} else if ("ULTRAILSPACE"
											.equals(cptName)) {
										attrModel.setDocAddUnderlineForEndSpace (styler.baseStyle2, true);
									} else if (
											"DONOTUSEHTMLPARAGRAPHAUTOSPACING".equals(cptName)) {
										attrModel.setDocNotUseHtmlParaAutoSpace (styler.baseStyle2, true);
									} else if ("ADJUSTLINEHEIGHTINTABLE"
											.equals(cptName)) {
										attrModel.setDocNotChangeTableRowHeightToGrid (styler.baseStyle2, true);
									} else if (
											"BALANCESINGLEBYTEDOUBLEBYTEWIDTH".equals(cptName)) {
										attrModel.setDocFullAngleHalfAngle (styler.baseStyle2, true);
									} else if ("DONOTEXPANDSHIFTRETURN"
											.equals(cptName)) {
										attrModel.setAddNoSpaceForShift (styler.baseStyle2, true);
									} else if ("BREAKWRAPPEDTABLES"
											.equals(cptName)) {
										// Unlike the other compatibility entries, this one clears
										// its flag.
										attrModel.setDocNotAllowTableCrossPage (styler.baseStyle2, 
														false);
									}
									if ("DONTUSEINDENTASNUMBERINGTABSTOP"
											.equals(cptName)) {
										attrModel.setDocNotUseHanging (styler.baseStyle2, true);
									}
								}
								j++;
							}
						} 
					} else if ("BOOKFOLDPRINTING".equals(nodeName)) {
						attrModel.setMultiPageType (styler.baseStyle2, 3);
					} else if ("BOOKFOLDREVPRINTING".equals(nodeName)) {
						attrModel.setMultiPageType (styler.baseStyle2, 4);
					} else if ("BOOKFOLDPRINTINGSHEETS" .equals(nodeName)) {
						attrModel.setVolumePageCount (styler.baseStyle2, 
										CellUtil.offsetToIndex(NumberParser2
												.parseInt(text, 0)));
					} else if ("PRINTTWOONONE".equals(nodeName)) {
						attrModel.setMultiPageType (styler.baseStyle2, 2);
					} else if ("DISPLAYBACKGROUNDSHAPE".equals(nodeName)) {
						attrModel.setDocShowBackground (styler.baseStyle2, true);
					} else if ("PUNCTUATIONKERNING".equals(nodeName)) {
						attrModel.setAdjustEnglishPunctuationSpace (styler.baseStyle2, true);
					} else if ("DOCUMENTPROTECTION".equals(nodeName)) {
						if ("TrackedChanges".equalsIgnoreCase(text)) {
							protectType = 1;
						} else if ("Comments".equalsIgnoreCase(text)) {
							protectType = 2;
						} else if ("Forms".equalsIgnoreCase(text)) {
							protectType = 3;
							// Forms protection also sets styler.inTable.
							styler.inTable = true;
						} else if ("ReadOnly".equalsIgnoreCase(text)) {
							protectType = 6;
						}
					} else if ("UNPROTECTPASSWORD".equals(nodeName)) {
						password = text;
					} else if ("TRACKREVISIONS".equals(nodeName)) {
						attrModel.setIsTrackRevisions (styler.baseStyle2, true);
					} else if ("DONOTSHOWREVISIONS".equals(nodeName)) {
						// ignored
					} else if ("DRAWINGGRIDVERTICALSPACING" .equals(nodeName)) {
						float space;
						// A number is read only when text comes before the unit suffix. Otherwise
						// the default 7.8 is used. The result is clamped to the range 0.05 to
						// 1584, so "3000" followed by the suffix gives 1584.
						int index = text.indexOf("磅");
						if (index > 0) {
							String value = text.substring(0, index);
							space = NumberParser2.parseFloat(value, 7.8f);
						} else {
							space = 7.8f;
						}
						if (space > 1584.0f) {
							space = 1584.0f;
						} else if (space < 0.05f) {
							space = 0.05f;
						}
						attrModel.setGridVerticalSpace(styler.baseStyle2,
								space);
					} else if ("DRAWINGGRIDHORIZONTALSPACING"
							.equals(nodeName)) {
						float space;
						int index = text.indexOf("磅");
						if (index > 0) {
							String value = text.substring(0, index);
							space = NumberParser2.parseFloat(value, 5.25f);
						} else {
							space = 5.25f;
						}
						if (space > 1584.0f) {
							space = 1584.0f;
						} else if (space < 0.05f) {
							space = 0.05f;
						}
						attrModel.setGridHorizontalSpace(styler.baseStyle2,
								space);
					} else if ("DISPLAYVERTICALDRAWINGGRIDEVERY"
							.equals(nodeName)) {
						// The value is clamped to the range 0 to 30, with a default of 0. This
						// entry also sets the show-grid type to 0.
						int space = (int) NumberParser2.parseFloat(text, 0f);
						if (space < 0) {
							space = 0;
						} else if (space > 30) {
							space = 30;
						}
						attrModel.setShowGridType(styler.baseStyle2, 0);
						attrModel.setGridHorizontalSpan(styler.baseStyle2,
								space);
					} else if ("DISPLAYHORIZONTALDRAWINGGRIDEVERY"
							.equals(nodeName)) {
						int space = (int) NumberParser2.parseFloat(text, 2f);
						if (space < 0) {
							space = 0;
						} else if (space > 30) {
							space = 30;
						}
						attrModel.setGridVerticalSpan(styler.baseStyle2, space);
					} else if ("DRAWINGGRIDHORIZONTALORIGIN"
							.equals(nodeName)) {
						// Origins are clamped to the range 0 to 1584. The default is 90 here and
						// 72 for the vertical origin.
						float space;
						int index = text.indexOf("磅");
						if (index > 0) {
							String value = text.substring(0, index);
							space = NumberParser2.parseFloat(value, 90f);
						} else {
							space = 90f;
						}
						if (space < 0) {
							space = 0;
						} else if (space > 1584.0f) {
							space = 1584.0f;
						}
						attrModel.setGridHorizontalStart(styler.baseStyle2, space);
					} else if ("DRAWINGGRIDVERTICALORIGIN" .equals(nodeName)) {
						float space;
						int index = text.indexOf("磅");
						if (index > 0) {
							String value = text.substring(0, index);
							space = NumberParser2.parseFloat(value, 72f);
						} else {
							space = 72f;
						}
						if (space < 0) {
							space = 0;
						} else if (space > 1584.0f) {
							space = 1584.0f;
						}
						attrModel.setGridVerticalStart(styler.baseStyle2, space);
						// Setting a vertical origin also turns off the margin-based origin.
						attrModel.setGridUseMargin(styler.baseStyle2,
								false);
					} else if ("USEMARGINSFORDRAWINGGRIDORIGIN".equals(nodeName)) {
						attrModel.setGridUseMargin(styler.baseStyle2,
								false);
					} else if ("DONOTSHADEFORMDATA".equals(nodeName)) {
						AppSettings.setAutoScroll(false);
					}
				}
				i++;

			} 
			// If neither no-line-break list was given, custom punctuation is turned off and both
			// lists are cleared. Otherwise it is turned on.
			if (!switchOfPunctuation) { 

				attrModel.setFirstCharCustom(styler.baseStyle2, false);
				attrModel.setStartPunctuation(styler.baseStyle2, null);
				attrModel.setEndPunctuation(styler.baseStyle2, null);
			} else {
				attrModel.setFirstCharCustom(styler.baseStyle2, true);
			}

			// protectType reaches this point only as 1, 2, 3 or 6. A password is stored only when
			// protection is set. It is prefixed with "0x" before parsing, with -1 as the fallback.
			if (protectType > 0 && protectType <= 6) {
				attrModel.setDocProtectMode(styler.baseStyle2, protectType);
				if (StyleParser.hasText(password)) {
					password = "0x" + password;
					int pw = NumberParser2.parseInt(password, -1);
					attrModel.setDocFCPassword(styler.baseStyle2, pw);
				}
			}
		}
	}

	/**
	 * Reads the child nodes of dom4j into the document. When table is true, the element is treated
	 * as a table cell: the cell position is taken from the stacks before the children are read,
	 * and the cell content is attached to the sheet afterwards.
	 */
	private void readElements(Element dom4j, boolean table) {
		int topDiv = 0;
		int rowSet = 0;
		if (table) {
			// Text collected before the cell is flushed first, so it does not end up inside the
			// cell.
			if (stateStack.counter > 0) {
				flushParagraph();
			}
			applyAlignment(dom4j);
			// The caller pushes the table id and the column cursor before reading a cell. The
			// cursor is advanced with findFreeAttrIndex and pushed back, so the next cell in the
			// row starts from this result.
			topDiv = attrBuilder.pop();
			rowSet = findFreeAttrIndex(topDiv, colCursor.pop());
			colCursor.pushLast(rowSet);
			this.parseCell(dom4j);
		}

		List sItems = dom4j.content();
		if (StyleParser.isNotEmpty(sItems)) {

			int itemCount = sItems.size();
			for (int i = 0; i < itemCount; i++) {
				Node item = (Node) sItems.get(i);
				if (item.getNodeType() == 1) {
					String nodeName = item.getName();

					Element temp = (Element) item;

					// Tags are dispatched on name length first, to limit string comparisons.
					// Unmatched tags clear pendingBreaks and are read recursively as plain
					// containers.
					switch (nodeName.length()) {
					case 1:
						if ("P".equals(nodeName)) {
							addSection(temp);

							// The three pops undo this block's state in reverse order. Leaving one
							// out keeps this block's run or paragraph state on the stacks for the
							// following siblings.
							pushRun();
							pushPara();
							// The second argument selects the block kind: 0 for P, 1 to 6 for H1
							// to H6, 101 for PRE and 96 for ADDRESS.
							importElement(temp, 0);
							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("A".equals(nodeName) || //
								"B".equals(nodeName) || //
								"I".equals(nodeName) || //
								"U".equals(nodeName) || //
								"S".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 2:
						if ("H1".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 1);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("H2".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();
							importElement(temp, 2);
							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("H3".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 3);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("H4".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 4);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("H5".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 5);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("H6".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();
							importElement(temp, 6);
							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("BR".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("EM".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("TT".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}

						if ("HR".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("UL".equals(nodeName)) {

							pendingBreaks = 0;

							addSection(temp);

							pushRun();
							pushPara();

							importList(temp, false);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("OL".equals(nodeName)) {

							pendingBreaks = 0;

							addSection(temp);

							pushRun();
							pushPara();

							importList(temp, true);

							// Once the list is done, the counter stored under the last key in
							// orderedListKeys is dropped.
							if (listCounters != null && orderedListKeys != null // choice: as after the ordered-list importList above: the keys importList adds to listCounters, kept in orderedListKeys
									&& orderedListKeys.size() > 0) {
								listCounters.remove(orderedListKeys
										.lastElement());
							}

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("LI".equals(nodeName)) {

							pendingBreaks = 0;

							addSection(temp);

							pushRun();
							pushPara();

							processListItem(temp);

							popPara();
							popRun();
							popStyle();

							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 3:
						if ("PRE".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 101);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("DIV".equals(nodeName)) {

							pendingBreaks = 0;

							// pushAttributes and popAttributes bracket the whole DIV. The flushes
							// before and after the children keep DIV content in paragraphs
							// separate from its neighbours.
							pushAttributes();

							addSection(temp);

							pushRun();
							pushPara();

							if (stateStack.counter > 0) {
								flushParagraph();
							}

							processElement3(temp); // choice: processElement3 reads a block element's class, alignment, indent and style (two align entries and one indent, popped by the caller) and sets annotationAuthor for comments

							readElements(temp, false);
							if (stateStack.counter > 0) {
								flushParagraph();
							}

							if (indentStack.size() > 0) {
								indentStack.dropLast();
							}
							pushAlign(-1, false);
							pushAlign(-1, false);

							popPara();
							popRun();
							popStyle();

							popAttributes();

							break;
						}
						if ("SUP".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("SUB".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("DFN".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("KBD".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("VAR".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("IMG".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("BIG".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if (ShapeReader.isShapeTag(nodeName, true)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 4:
						if ("SPAN".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("FONT".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("CODE".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("CITE".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("SAMP".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if (ShapeReader.isShapeTag(nodeName, true)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 5:
						if ("TABLE".equals(nodeName)) {

							pendingBreaks = 0;

							addSection(temp);

							pushRun();
							pushPara();

							convertTableElement(temp);

							popPara();
							popRun();
							popStyle();

							break;
						}
						// STYLE content is skipped entirely. SCRIPT content is skipped too, after
						// clearing pendingBreaks.
						if ("STYLE".equals(nodeName)) {
							break;
						}
						if ("SMALL".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if (ShapeReader.isShapeTag(nodeName, true)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 6:
						if ("STRIKE".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("STRONG".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if (ShapeReader.isFormField(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("IFRAME".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("SCRIPT".equals(nodeName)) {

							pendingBreaks = 0;

							break;
						}
						if ("CENTER".equals(nodeName)) {

							// CENTER pushes only paragraph state, with no run or style. Its
							// content is flushed on both sides so that alignment 1 applies only to
							// paragraphs inside it.
							pushPara();
							if (stateStack.counter > 0) {
								flushParagraph();
							}
							pushAlign(1, true);
							attrModel.setParaAlignType (alignTarget, 1);
							readElements(temp, false);
							if (stateStack.counter > 0) {
								flushParagraph();
							}
							pushAlign(-1, false);
							popPara();

							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 7:
						if ("ADDRESS".equals(nodeName)) {

							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 96);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("ACRONYM".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					default:
						if ("![IF !VML]".equals(nodeName) || ShapeReader.isShapeTag(nodeName, true)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					}
				} else if (item.getNodeType() == 3) {

					// Pending line breaks must be written before the text that follows them. Each
					// break uses the run stored in paraBackups[j], and the current run is restored
					// afterwards. paraBackups holds two entries, so pendingBreaks must not exceed
					// 2 when a text node arrives.
					int count = pendingBreaks;
					if (count > 0) { // flush pending line breaks
						int size = count;
						for (int j = 0; j < size; j++) {
							SimpleAttributeSet attr = currentRun.copy();
							currentRun = paraBackups[j];
							appendText(ExportConstants.LINE_BREAK);
							currentRun = attr;
						}
					}
					pendingBreaks = 0;

					String s = item.getText();
					if (StyleParser.hasText(s)) {
						// The run is copied before appendText and put back afterwards, so
						// formatting applied to this text does not carry over to the next sibling.
						SimpleAttributeSet attr = currentRun.copy();
						appendText(currentRun, s);
						currentRun = attr;
					}

				} else if (item.getNodeType() == 8) {
					String txt = item.getText();
					// Only comments of length 13 or 11 can be "StartFragment" or "EndFragment", so
					// other comments skip the string tests. A negative timestamp means it is not
					// set yet, so only the first StartFragment is recorded. Each EndFragment
					// overwrites contentLength, so the last one wins.
					if (txt != null && (txt.length() == 13 || txt.length() == 11)) {
						if ("StartFragment".equalsIgnoreCase(txt)) {
							if (context.timestamp < 0L) {
								context.timestamp = currentOffset;
							}
						} else if ("EndFragment".equalsIgnoreCase(txt)) {
							context.contentLength = currentOffset;
						}
					}
				}
			}
		}

		// finish the table cell
		if (table) {
			if (stateStack.counter > 0) {
				flushParagraph();
			}

			// listIds holds the entry index where this cell began. If it still equals fileIndex,
			// the cell produced no entries, so one paragraph is flushed to give the cell content.
			// Its font may first be shrunk to fit the cell width. For example, a rounded width of
			// 9000 gives a newSize of 9, which replaces the default 12.
			int lastIndex = listIds.pop();
			if (lastIndex == this.fileIndex) {
				int width = currentSheet.getRowProperty(attrBuilder.pop(), 16260);
				if (width > 0 && CellRangeUtils.isValid(width)) {
					float fontSize = 12.0F;
					if (AttributeTextBuilder.hasAttribute(currentRun, -304)) {
						fontSize = attrModel.getFontSize(currentRun);
					}
					int newSize = Math.round(CellUtil.roundToTwipStep(width) / 1000f);
					if (2 * newSize < (int) (2.0F * fontSize)) {
						attrModel.setFontSize (currentRun, newSize);
					}
				}
				flushParagraph();
			}

			// One more paragraph is flushed when the entry just before fileIndex holds a table
			// marker.
			Object infos[] = attrStore.getRow(fileIndex - 1);

			if ((infos != null)
					&& TableUtils.hasTableMarker((Paragraph) infos[0], document)) {
				flushParagraph();
			}

			// A ComposeElement is created only when the cell gained entries. It spans lastIndex to
			// fileIndex and is stored at (topDiv, rowSet). fileIndex is then pushed so the next
			// cell starts where this one ended.
			if (fileIndex > lastIndex) {

				int itemClass = attrModel.createElementAttrs(-1, 268435468);
				ComposeElement layout = new ComposeElement(attrStore, lastIndex, 
										fileIndex, itemClass, (short) 10000);
				TableUtils.setCellObject (currentSheet, topDiv, rowSet, layout);

				pendingCompose = layout;
				listIds.pushLast(this.fileIndex);
			}
		}

	}

	/**
	 * Returns the text area width in pixels. It is 1 inside a list. It is the shape width when
	 * commentDepth is 5, or 0 with no shape. It is 0.6 of the right margin when commentDepth is 3.
	 * Otherwise it is the paper width minus both margins, minus the binding line when the binding
	 * position is 0. For example, a paper of 595 with 90 on each side and no binding line gives
	 * 415 points before scaling.
	 */
	private float getContentWidth() { 
		float contenrWidth;
		if (listDepth > 0) {
			contenrWidth = (float) 1;
		} else if (commentDepth == 5) {
			contenrWidth = (float) 0;

			if (currentShape != null) {
				contenrWidth = currentShape.getWidth();
			}
		} else if (commentDepth == 3) {
			contenrWidth = 0.6f * attrModel.getRightMargin(attrModel.getSectionMargin(charStyle));
		} else {
			short[] sectionInfo = attrModel.getSectionPaper(charStyle);
			float paperWidth = attrModel.getPaperWidth(sectionInfo);
			short[] margin = attrModel
								.getSectionMargin(charStyle);
			contenrWidth = paperWidth
					- attrModel.getLeftMargin(margin) - attrModel.getRightMargin(margin);

			if ( attrModel.getBindingLinePosition(charStyle) == 0 ) {
					contenrWidth -= attrModel.getBindingLine(margin);
			}
		}
		return contenrWidth * MeasureUtil.pixelsPerPoint;
	}

	/**
	 * Maps a point size to an HTML font size from 1 to 7: 7→1, 10→2, 12→3, 13→4, 18→5, 24→6 and
	 * 36→7. Any other size, such as 11 or 14, gives 3.
	 */
	private int toHtmlSizeLevel(int fontSize) {
		int i = 3;
		switch (fontSize) {
		case 7:
			i = 1;
			break;
		case 10:
			i = 2;
			break;
		case 12:
			break;
		case 13:
			i = 4;
			break;
		case 18:
			i = 5;
			break;
		case 24:
			i = 6;
			break;
		case 36:
			i = 7;
			break;
		}
		return i;
	}

    private static final int BODY_BASE = 15;

    private static final int OUTLINE_ROLE = 66;

    private static final int LABEL_LINK = 86;

    private static final int STATE_TOP_LEVEL = 0;

    private static final int DOCUMENT_ROLE = 20;

    private static final int ROW_DEFAULT = 111;

    private static final int LEVEL_OPEN = 0;

    private static final int PAGE_REFERENCE = 71;

    private static final int FIGURE_ROLE = 62;

    private static final int CONTENT_PRIMARY = 0;

    private static final int CONTENT_SECONDARY = 1;

    private static final int CELL_LIST_ITEM = 2;

    private static final int BOOKMARK_COMMENT_ALT = 350;

    private static final int CELL_ACTIVE = 1;

    private int docFormat;

    /**
     * Turns the pending annotation into a floating, locked text-frame shape anchored between its
     * start and end positions, then clears the pending state.
     */
    private void addBookmarkComment(String text) {
        long a;
        long b;
        if (this.annotationAuthor != null && (this.currentRow < this.maxUnit)) {
            Long v = anchorIds.get(annotationAuthor);
            if (v != null) {
                ComposeElement composeElement;
                // Clears the low 32 bits so the comment body element is built at the start of the
                // current high-word range.
                currentOffset = baseIdMask &= 0xFFFFFFFF00000000L;
                composeElement = new ComposeElement(charTable, currentRow, maxUnit, 0, (short) BOOKMARK_COMMENT_ALT);
                charTable.addValue(23, (Object) composeElement);
                // Advances the high 32-bit word by one and clears the low word, so the next
                // comment body gets its own id range. For example, 0x5000000000000000 becomes
                // 0x5000000100000000.
                currentOffset = baseIdMask = baseIdMask + 0x100000000L & 0xFFFFFFFF00000000L;
                if (this.commentAuthor == null) {
                    this.commentAuthor = "Unknown";
                }
                b = anchorEnds.get(this.annotationAuthor);
                a = v.longValue();
                int start;
                int end;
                // Orders the two anchor positions so start is never after end, whichever anchor
                // was recorded first.
                if (a > b) {
                    start = document.createPosition(b, false);
                    end = document.createPosition(v.longValue(), false);
                } else {
                    start = document.createPosition(v.longValue(), false);
                    end = document.createPosition(b, false);
                }
                EditableObject editableObject = new ShapeObject(charTable, 23, 1, null, null);
                editableObject.setFloating(true);
                editableObject.setLocked2(true);
                editableObject.setPositionLocked(true); // choice: the third flag of a new comment shape (type 23), setPositionLocked(true) in the same four-call twins BorderPool:2951 and NoteReader:82 (setLocked2, this flag, setIndexValue(1))
                editableObject.setIndexValue(1);
                SolidObjectEditor solidObjectEditor = editableObject.getContentObject();
                TextObject textObject;
                if (solidObjectEditor != null && solidObjectEditor instanceof TextObject) {
                    textObject = (TextObject) solidObjectEditor;
                    textObject.setEditingRange(composeElement, null);
                } else {
                    textObject = new TextObject(composeElement, null, charTable.getModel().getRecordCache(), charTable, 13);
                    editableObject.setTarget(textObject);
                }
                textObject.setEditorType(13);
                textObject.setInitCaretPosition(bookmarkOffset);
                applyShapeLayout(editableObject);
                editableObject.setStartPosition(start);
                editableObject.setEndPosition(end);
                Long l1 = commentDates.get(annotationAuthor);
                editableObject.setAttribute((l1 == null ? System.currentTimeMillis() : l1.longValue()));
                int i = document.getRevisionEditor().getStyleIndex(commentAuthor);
                editableObject.setLayoutIndex(-1);
                editableObject.setCharAttr(i);
                editableObject.setLabelText((text == null ? "" : text));
                // Default comment width is 80. It is replaced by the height recorded for b's
                // section, but only when that section index is inside sectionHeights.
                float f = 80;
                if (sectionHeights != null) {
                    start = document.getSectionIndex(b);
                    if (sectionHeights.size() > start && start >= 0) {
                        f = sectionHeights.get(start);
                    }
                }
                editableObject.resize(f, 17);
                i = editableObject.getCheckedState();
                int j = editableObject.getTypeCodeF();
                int k = ChartAttributes.setMode(charTable.getModel().getRecordCache(), j, i, true);
                i = ChartAttributes.setVisible(charTable.getModel().getRecordCache(), j, k, true); // choice: the record's owner table read as its document's shared attribute table (as at 7931)
                editableObject.setGroupIndex(i);
                // Keeps shapes ordered by anchor position. Scanning from the end, the comment goes
                // right after the last shape positioned at or before b. If no shape qualifies it
                // goes first, and if the list is empty it is appended.
                i = shapes.size() - 1;
                if (i > -1) {
                    for (int j1 = i; j1 >= 0; j1--) {
                        if (document.getPosition(shapes.get(j1).getBottomMargin()) <= b) {
                            shapes.insertElementAt(editableObject, j1 + 1);
                            break;
                        }
                        if (j1 == 0) {
                            shapes.insertElementAt(editableObject, 0);
                        }
                    }
                } else {
                    shapes.addElement(editableObject);
                }
                byte k1 = editableObject.getLayoutType();
                if (k1 == 4 || k1 == 5) {
                    if (floatingFrames == null) {
                        floatingFrames = new ArrayList();
                    }
                    floatingFrames.add(editableObject);
                } else {
                    editableObject.setInline(true); // choice: the non-floating case of the 4/5 layout test, setInline(true) in the twin passages (BorderPool, WriterParser.insertFloatingObject)
                }
                // Both row counters move past the rows this comment consumed, so the next comment
                // starts on a fresh row.
                this.currentRow = (this.maxUnit = composeElement.getEndRow() + 1);
                updateRefIndex(editableObject.getObjectId(), composeElement.getStartOffset(document), composeElement.getEndOffset(document));
            }
            annotationAuthor = null;
            commentAuthor = null;
        } else {
            annotationAuthor = null;
            commentAuthor = null;
            currentRow = maxUnit;
        }
        // Runs on both paths, so the low word is always cleared and the caret/first-line state is
        // reset after each pending comment.
        currentOffset = baseIdMask &= 0xFFFFFFFF00000000L;
        bookmarkOffset = -1;
        firstLine = true;
    }

    /**
     * Alignment is pushed again with -1 only after all children are imported, so the body's
     * alignment covers all of them.
     */
    private void processTag(Element element) {
        applyBodyStyle(element);
        importNodes(element, true);
        pushAlign(-1, false);
    }

    /**
     * Registers a new table row id with empty background and alignment before parsing, so the maps
     * hold an entry even if parsing fails. Returns author/date data for a tracked change, or null
     * when there is no style or an exception occurs.
     */
    private int[] readTableAttrs(Element element, boolean needInit) {
        try {
            int i = currentSheet.nextId();
            cellBackgrounds.put(i, null);
            cellAlignments.put(i, -1);
            int j = attrBuilder.pop();
            TableModelOps.setRowAttribute(currentSheet, j, 16260, 0);
            TableModelOps.setRowAttribute(currentSheet, j, 16269, 0);
            if (needInit) {
                TableModelOps.setRowAttribute(currentSheet, j, 16262, 1);
            }
            TableModelOps.setRowAttribute(currentSheet, j, 16261, 1);
            if (mode == BODY_BASE) {
                currentStyle = getElementStyle(element, true, false);
                if (currentStyle != null) {
                    styler.applyParagraphStyle(currentStyle, currentRun, true);
                }
            } else {
                currentStyle = mergeStyleAttr((AttributeSet) null, element);
            }
            String str = element.attributeValue("bgcolor");
            if (StyleParser.hasText(str)) {
                cellBackgrounds.put(i, StyleParser.parseColor(str));
            }
            String str1 = element.attributeValue("valign");
            if (StyleParser.hasText(str1)) {
                // valign "top" maps to 0 and "bottom" to 2. Any other value, including "middle",
                // maps to 1.
                int b = "top".equalsIgnoreCase(str1) ? CONTENT_PRIMARY : ("bottom".equalsIgnoreCase(str1) ? CELL_LIST_ITEM : CONTENT_SECONDARY);
                cellAlignments.put(i, b);
            }
            str = element.attributeValue("height");
            if (StyleParser.hasText(str)) {
                float f = StyleParser.parseCssFloat(str);
                if (f > 0) {
                    // Heights are stored times 1000, so "12.5" becomes 12500. Zero or negative
                    // values keep the default of 0.
                    TableModelOps.setRowAttribute(currentSheet, j, 16260, (int) (f * 1000.0F));
                }
            }
            if (currentStyle != null) {
                str = (String) currentStyle.getAttribute("page-break-inside");
                if (StyleParser.hasText(str) && "avoid".equalsIgnoreCase(str)) {
                    TableModelOps.setRowAttribute(currentSheet, j, 16261, 0);
                }
                // The CSS height is read after the attribute height, so it overrides it.
                str = (String) currentStyle.getAttribute("height");
                if (StyleParser.hasText(str)) {
                    float f = StyleParser.parseCssFloat(str);
                    if (f > 0) {
                        TableModelOps.setRowAttribute(currentSheet, j, 16260, (int) (f * 1000.0F));
                    }
                }
                str = (String) currentStyle.getAttribute("mso-height-rule");
                if ("exactly".equalsIgnoreCase(str)) {
                    TableModelOps.setRowAttribute(currentSheet, j, 16269, CELL_ACTIVE);
                }
                str = (String) currentStyle.getAttribute("background");
                if (StyleParser.hasText(str)) {
                    cellBackgrounds.put(i, StyleParser.parseColor(str));
                }
                // background-color is read after background, so it wins when both are set.
                str = (String) currentStyle.getAttribute("background-color");
                if (StyleParser.hasText(str)) {
                    cellBackgrounds.put(i, StyleParser.parseColor(str));
                }
                // Precedence among tracked-change markers: inserted over prop-change over deleted.
                String str2 = (String) currentStyle.getAttribute("mso-table-deleted");
                int[] arrayOfInt1 = StyleParser.hasText(str2) ? parseAuthorDate(str2, (byte) 2) : null;
                str2 = (String) currentStyle.getAttribute("mso-table-prop-change");
                arrayOfInt1 = StyleParser.hasText(str2) ? parseAuthorDate(str2, (byte) 12) : arrayOfInt1;
                str2 = (String) currentStyle.getAttribute("mso-table-inserted");
                return (StyleParser.hasText(str2) ? parseAuthorDate(str2, (byte) 1) : arrayOfInt1);
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
        return null;
    }

    /**
     * After each element, a pending comment is completed. Its prefix offset is set first, then its
     * body is imported while the anchor is known, then the comment shape is built.
     */
    private void processElements() {
        int i = elementList == null ? 0 : elementList.size();
        String str = "";
        Element element;
        for (int b = 0; b < i; b++) {
            element = elementList.get(b);
            processElement3(element);
            if (annotationAuthor != null) {
                if ((bookmarkOffset == -1) && (stateStack.counter == STATE_TOP_LEVEL)) {
                    str = anchorValues.get(annotationAuthor);
                    if (str == null) {
                        str = "";
                    }
                    StringBuilder buf = new StringBuilder();
                    // Comment text starts after a generated prefix, and this is its length plus
                    // one. With an empty value and author "ab", the prefix is 7 chars, so
                    // bookmarkOffset is 8. It is computed only once per pending comment, and only
                    // at the top nesting level.
                    bookmarkOffset = (buf.append("批注[").append(str).append(annotationAuthor).append("]：").toString().length() + 1);
                    // The prefix length is also added to currentOffset, so later content lands
                    // after the prefix.
                    currentOffset += bookmarkOffset;
                }
                if (element != null && anchorIds.get(annotationAuthor) != null) {
                    processTag(element);
                }
                addBookmarkComment(str);
            }
        }
    }

    /**
     * Each mode starts its offsets in a distinct top range: 0 for mode 0, 0x1000… for mode 2,
     * 0x2000… for mode 7, 0x3000… for mode 1 and 0x4000… for mode 4. Modes 3 and 5 continue from
     * baseIdMask and leave endRowPending false. Mode 6 and unknown values change nothing.
     */
    private void setParseMode(int i) {
        switch (i) {
            case 0:
                endRowPending = true;
                commentDepth = i;
                currentOffset = currentPos = 0L;
                break;
            case 1:
                endRowPending = true;
                commentDepth = i;
                currentOffset = currentPos = 3458764513820540928L;
                lastRow = defaultLevel;
                break;
            case 2:
                endRowPending = true;
                commentDepth = i;
                currentOffset = currentPos = 1152921504606846976L;
                break;
            case 3:
                endRowPending = false;
                commentDepth = i;
                currentOffset = currentPos = baseIdMask;
                break;
            case 4:
                endRowPending = true;
                commentDepth = i;
                currentOffset = currentPos = 4611686018427387904L;
                lastRow = defaultLevel;
                break;
            case 5:
                endRowPending = false;
                commentDepth = i;
                currentOffset = currentPos = baseIdMask;
                break;
            case 6:
            default:
                break;
            case 7:
                endRowPending = true;
                commentDepth = i;
                currentOffset = currentPos = 2305843009213693952L;
        }
    }

    private void applyBodyStyle(Element element) {
        try {
            String str2;
            String str3 = null;
            if (mode == BODY_BASE) {
                AttributeSet set = getElementStyle(element, true, false);
                if (set != null) {
                    styler.parseParagraphStyle(set, alignTarget, -1, false, true);
                    styler.applyParagraphStyle(set, currentRun, true);
                    str2 = (String) set.getAttribute("text-align");
                    if (StyleParser.hasText(str2)) {
                        // text-align "center" or "middle" maps to 1 and "right" to 2. Anything
                        // else maps to 0.
                        int i = "center".equalsIgnoreCase(str2) || "middle".equalsIgnoreCase(str2) ? 1 : ("right".equalsIgnoreCase(str2) ? CELL_LIST_ITEM : CONTENT_PRIMARY);
                        pushAlign(i, true);
                    }
                    str3 = (String) set.getAttribute("background-color");
                    if (!StyleParser.hasText(str3)) {
                        str3 = (String) set.getAttribute("background");
                        if (StyleParser.hasText(str3)) {
                            String[] arrayOfString = StyleParser.splitWords(str3);
                            // only a "#" colour out of the background shorthand is taken
                            str3 = null;
                            for (String str : arrayOfString) {
                                if (StyleParser.hasText(str) && str.startsWith("#")) {
                                    str3 = str;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            str2 = element.attributeValue("text");
            // The "windowtext" keyword is skipped here and for link and vlink, so only explicit
            // colours are applied.
            if (StyleParser.hasText(str2) && !"windowtext".equals(str2)) {
                dataSource = StyleParser.parseColor(str2);
            }
            str2 = element.attributeValue("link");
            // The link colour is not applied while inHeader is set, and the vlink colour is not
            // applied while inFooter is set.
            if (!styler.inHeader && StyleParser.hasText(str2) && !"windowtext".equals(str2)) {
                setStyleColor(85, StyleParser.parseColor(str2));
            }
            str2 = element.attributeValue("vlink");
            if (!styler.inFooter && StyleParser.hasText(str2) && !"windowtext".equals(str2)) {
                setStyleColor(86, StyleParser.parseColor(str2));
            }
            str2 = element.attributeValue("style");
            if (StyleParser.hasText(str2)) {
                currentStyle = cssSheet.getDeclaration(str2);
                applyTabSettings(currentStyle);
            }
            int i = attrModel.addAttrToPool(styler.baseStyle2.getAttributes(document), 268435467);
            cellDoor.setValue(1, CONTENT_PRIMARY, ConstantPool.internInteger(i));
            document.setAttrsID(i);
            AttributeTable attributeTable = docSession.getRecordCache();
            // The bgcolor attribute is used only when the style gave no background-color or "#"
            // colour.
            if (!StyleParser.hasText(str3)) {
                str3 = element.attributeValue("bgcolor");
            }
            if (StyleParser.hasText(str3)) {
                document.setAttrsID(attributeTable.setInt(268435467, document.getAttrsID(), 61,
                        FillAttrKit.buildFillWithMode(attributeTable, 268435479, -1, false, -1, StyleParser.parseColor(str3), CONTENT_PRIMARY)));
            }
            String str1 = element.attributeValue("background");
            // A background value of "true" is not treated as an image path.
            if (StyleParser.hasText(str1) && !"true".equalsIgnoreCase(str1)) {
                URL uRL = null;
                try {
                    if (context.mhtmlMode) {
                        uRL = StyleParser.resolveUrl(context.sourceUrl, str1, context.remote);
                    } else if (context.isMht() || context.mhtmlSource) {
                        uRL = new URL("file:///" + context.getMhtArchive().resolve(str1));
                    } else {
                        uRL = StyleParser.resolveUrl(currentFilePath, str1, context.remote);
                    }
                } catch (Exception ignored) {
                }
                if (uRL != null) {
                    String str = ImageKit.getFormatPath(uRL.getPath());
                    // Targets ending in html, htm or jsp are pages, not images, so they are not
                    // used as a fill.
                    if (!str.endsWith("html") && !str.endsWith("htm") && !str.endsWith("jsp")) {
                        document.setAttrsID(attributeTable.setInt(268435467, document.getAttrsID(), 61,
                                FillAttrKit.buildTextureFillFlag(attributeTable, 268435479, -1, str, 1, false, CONTENT_PRIMARY))); // choice: a picture path fill is the texture fill (String, position, flag, alpha), as ChartParser builds it
                    }
                }
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    /**
     * Reads the first word of a field code, lowercased, e.g. "PAGEREF _Toc1 \h" gives "pageref". A
     * backslash in that word truncates it and marks the frame visible. Null or blank input returns
     * false.
     */
    private boolean parseFieldCode(String str) {
        try {
            if (str != null) {
                if (str.length() < 1) {
                    return false;
                } else {
                    String str2 = str.toLowerCase().trim();
                    int i = str2.indexOf(" ");
                    if (i > -1) {
                        str2 = str2.substring(0, i);
                    }
                    if ((i = str2.indexOf("\\")) > -1) {
                        str2 = str2.substring(0, i);
                        current.visible = true;
                    }
                    if (str2.length() < 1) {
                        return false;
                    } else {
                        int j = CellUtil.getFieldTypeCode(str2);
                        if (j == -1) {
                            if (str2.startsWith("eq\\")) j = FIGURE_ROLE; else if (str2.startsWith("pageref")) {
                                j = PAGE_REFERENCE;
                                current.visible = true;
                            }
                        }
                        // In parse mode 3 (commentDepth), a field whose type code is 55 is dropped when it sits exactly
                        // at the comment's prefix offset. Only the low 32 bits of currentOffset
                        // are compared against bookmarkOffset.
                        if ((j == 55) && (commentDepth == 3) && ((currentOffset & 0xFFFFFFFFL) == bookmarkOffset)) {
                            j = -1;
                        }
                        if (j != -1) {
                            current.level = j;
                            current.hidden = true;
                            current.createdAt = currentOffset;
                            if (isInlineContent()) {
                                markBlock(LEVEL_OPEN);
                            }
                        }
                        // Returns the current frame's hidden flag. It can already be true from an
                        // earlier code even when no type was found here.
                        return current.hidden;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
        return current.hidden;
    }

    private void applyTabLeader() {
        try {
            if (colSpan > LEVEL_OPEN) {
                // colSpan is used as the fieldStack depth, and only the top frame is examined.
                current = fieldStack.elementAt(colSpan - CELL_ACTIVE);
                if (current.level == LABEL_LINK) {
                    int k = 1;
                    String str1 = "\\l \"", leaderSpec;
                    short aword0[] = attrModel.getTabset(alignTarget);
                    if (aword0 != null) {
                        int j = AttributeUtils.countAttrs(aword0);
                        float f = -1;
                        // Chooses the tab stop with the largest value. If none is found, or its
                        // index is 0, no leader switch is written.
                        for (int l = 0; l < j; l++) {
                            float f1 = AttributeUtils.getFloatAttr(aword0, l);
                            if (f1 > f) {
                                k = AttributeTextBuilder.getHighByteAttr(aword0, l); // choice: applyTabLeader writes the leader of the last tab stop (0 = none, no switch); the tab set keeps it in the high byte
                                f = f1;
                            }
                        }
                    }
                    if (k == 0) {
                        return;
                    }
                    // A separating space is added only when the label does not already end with
                    // one. For example, a label "TOC" and index 3 give ` \l "3"`.
                    leaderSpec = !current.label.endsWith(" ") ? " \\l \"" : str1;
                    leaderSpec += String.valueOf(k) + "\"";
                    markFieldHidden(currentRun, LEVEL_OPEN);
                    appendText(currentRun, leaderSpec);
                }
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    private void skipIndex(int i) {
    }

    /**
     * Writes str as a complete hidden field: begin mark, hidden text, then end mark. Each step
     * works on a fresh copy of the saved run so hidden formatting does not leak, and the original
     * run is restored at the end.
     */
    private void appendText2(String str) {
        SimpleAttributeSet sca = currentRun.copy();
        pushFrame(false);
        current.createdAt = currentOffset;
        current.level = OUTLINE_ROLE;
        current.hidden = true;
        markBlock(LEVEL_OPEN);
        currentRun = sca.copy();
        markFieldHidden(currentRun, LEVEL_OPEN);
        appendText(currentRun, str);
        current.index = DOCUMENT_ROLE;
        current.modifiedAt = currentOffset;
        currentRun = sca.copy();
        markBlock(1);
        currentRun = sca;
    }

    private void processChildren2(Element element) {
        List list = element.content();
        if (StyleParser.isNotEmpty(list)) {
            for (int j = 0, k = list.size(); j < k; j++) {
                Node node = (Node) list.get(j);
                // Only element nodes (DOM node type 1) are processed, so text and comment nodes
                // are ignored.
                if (node.getNodeType() == CELL_ACTIVE) {
                    processElement((Element) node);
                }
            }
        }
    }

    private void initStyleIndexes() {
        // Runs once, since -1 marks the ids as not yet looked up. Each id is added to both buffers
        // at most once.
        if (baseStyleId == -1) {
            baseStyleId = attrModel.getStyleIndexByID(85);
            if (!styler.numberBuffer.contains(baseStyleId)) {
                styler.numberBuffer.append(baseStyleId);
            }
            if (!styler.indexBuffer.contains(baseStyleId)) {
                styler.indexBuffer.append(baseStyleId);
            }
            lastBlockId = attrModel.getStyleIndexByID(86);
            if (!styler.numberBuffer.contains(lastBlockId)) {
                styler.numberBuffer.append(lastBlockId);
            }
            if (!styler.indexBuffer.contains(lastBlockId)) {
                styler.indexBuffer.append(lastBlockId);
            }
        }
    }

    /**
     * A FRAME with a src loads that file in place of its children. HEAD and COMMENT are skipped,
     * and FRAMESET and HTML just recurse into their children.
     */
    private void processElement(Element element) {
        String str = element.getName();
        String src;
        if ("FRAME".equals(str)) {
            src = element.attributeValue("src");
            if (StyleParser.hasText(src)) {
                loadHtmlFile(src);
                return;
            } else {
                return;
            }
        } else if (!"FRAMESET".equals(str) && !"HTML".equals(str)) {
            if ("BODY".equals(str)) {
                processTag(element);
                return;
            } else if ("HEAD".equals(str) || "COMMENT".equals(str)) {
                return;
            } else {
                if ("BR".equals(str)) {
                    processPageBreak(element);
                    return;
                }
                if ("IMG".equals(str)) {
                    importImage(element);
                    return;
                }
                if (ShapeReader.isShapeTag(str, true)) {
                    importParagraph((List) null, element);
                    return;
                }
                // The "![IF !VML]" branch flushes buffered content, and any other tag is ignored
                // at this level.
                if ("![IF !VML]".equals(str)) {
                    flushBuffers(element);
                }
                return;
            }
        } else {
            processChildren2(element);
            return;
        }
    }

    private boolean isUserBookmark(String aNodeName) {
        // Names with the prefixes _ftn, _edn or _mso are not treated as user bookmarks.
        return !aNodeName.startsWith("_ftn") && !aNodeName.startsWith("_edn") && !aNodeName.startsWith("_mso");
    }

    /**
     * Closes the top frame on fieldStack. An end mark is written only if the frame was hidden and
     * the content is inline.
     */
    private void closeEntry() {
        if (colSpan > LEVEL_OPEN) {
            current = fieldStack.elementAt(colSpan - CELL_ACTIVE);
            current.index = DOCUMENT_ROLE;
            current.modifiedAt = currentOffset;
            if (current.hidden && isInlineContent()) {
                markBlock(1);
            }
        }
    }

    private boolean dlItem;

    private Vector<String> orderedListKeys;

    private WStyleSheet importedSheet;

    /**
     * 导入外部链接样式表
     * @param sStyleSheetHref 样式表地址
     */
    private void importLinkedStyleSheet(String sStyleSheetHref) {
        boolean isMht = context.isMht();
        URL importStyleHref = null;
        try {
            if (isMht) {
                String fileName = context.getMhtArchive().getPartPath(sStyleSheetHref);
                if (fileName != null) {
                    String baseHref = basePath + File.separator;
                    // 路径
                    String dir = "";
                    // The platform separator is tried first, then "/" and "\"; k > 0 keeps a
                    // separator at position 0 from being taken as a directory.
                    int k = fileName.lastIndexOf(File.separator);
                    if (k == -1) {
                        k = fileName.lastIndexOf("/");
                    }
                    if (k == -1) {
                        k = fileName.lastIndexOf("\\");
                    }
                    if (k > 0) {
                        dir = fileName.substring(0, k + 1);
                    }
                    // A directory in the part name replaces basePath as the base, and only the
                    // bare file name is resolved against it.
                    if (!dir.equals("")) {
                        baseHref = dir;
                        fileName = fileName.substring(k + 1);
                    }
                    importStyleHref = StyleParser.resolveUrl(baseHref, fileName, context.remote);
                }
            }
            else {
                String baseUrl = null;
                if (context.mhtmlMode) {
                    baseUrl = context.sourceUrl;
                    int k = baseUrl.lastIndexOf(File.separator);
                    if (k == -1) {
                        k = baseUrl.lastIndexOf("/");
                    }
                    if (k == -1) {
                        k = baseUrl.lastIndexOf("\\");
                    }
                    if (context.remote) {
                        // On the web a root-relative href resolves against the host of sourcePath,
                        // with its leading "/" dropped.
                        if (sStyleSheetHref.startsWith("/")) {
                            baseUrl = "http://" + new URL(context.sourceUrl).getHost();
                            sStyleSheetHref = sStyleSheetHref.substring(1);
                        }
                        else if (k > 0) {
                            // The web base drops the trailing separator, while the local base at
                            // 195 keeps it.
                            baseUrl = baseUrl.substring(0, k);
                        }
                    }
                    else {
                        if (k > 0) {
                            baseUrl = baseUrl.substring(0, k + 1);
                        }
                    }
                }
                else {
                    baseUrl = basePath + File.separator;
                }
                importStyleHref = StyleParser.resolveUrl(baseUrl, sStyleSheetHref, context.remote);
            }
        }
        catch (Exception e) {
            // 地址无法解析时不导入该样式表
        }
        // Any failure above leaves importStyleHref null, so that sheet is skipped.
        if (importStyleHref == null) {
            return;
        }
        // The path of every imported sheet is kept in nameStack.
        nameStack.addElement(importStyleHref.getPath());
        importedSheet = new WStyleSheet();
        importedSheet.setIsMHTFile(context.isMht());
        importedSheet.setMailParser(context.getMhtArchive());
        importedSheet.setEncode(context.encoding);
        importedSheet.importStyleSheet(importStyleHref);
        styler.collectStyles(importedSheet);
    }

    /**
     * 导入外部HTML文件
     */
    private void importLinkedHtml(Element element) {
        try {
            if (context.mhtmlMode) {
                return;
            }
            String fileName = element.attributeValue("src");
            if (StyleParser.hasText(fileName)) {
                boolean isLocal = !fileName.startsWith("http://");
                if (isLocal) {
                    fileName = basePath + File.separator + fileName;
                }
                String filePath = DocumentLoader.localizeUrl(fileName);
                // Skipping the file now being parsed stops a page from importing itself without
                // end.
                if (filePath == null || !new File(filePath).exists() || filePath.equals(currentFilePath)) {
                    return;
                }
                if (isLocal && !isInsideBasePath(filePath)) {
                    return;
                }
                HTMLParser parser = new HTMLParser();
                // choice: the linked page is read with the encoding the loader used for the main page
                Document document = parser.parse(filePath, context.encoding);
                if (document != null) {
                    Element body = document.getBody();
                    if (body != null) {
                        // parseChildren can reach this method again for nested imports, so the
                        // path is swapped in for the inner body and put back afterwards.
                        String oldPath = currentFilePath;
                        currentFilePath = filePath;
                        parseChildren(body);
                        currentFilePath = oldPath;
                    }
                }
            }
        }
        catch (Exception e) {
            String msg = e.getMessage();
            // This one message is dropped without logging; every other failure is logged and the
            // import is abandoned.
            if (!"cancel-html-user009-HTMLScanner".equals(msg)) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * 判断文件是否位于文档所在目录之内
     * @param filePath 文件路径
     * @return 是：true, 否false
     */
    private boolean isInsideBasePath(String filePath) throws IOException {
        // Canonical paths resolve ".." segments and links before comparing, so a relative src
        // cannot step out of the document folder by text alone.
        String base = new File(basePath + File.separator).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // The trailing separator keeps a sibling such as "/docs2/a.htm" from matching base
        // "/docs"; only the base itself or paths below it pass.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * 关闭最上层的元素
     */
    private void closeTopElement() {
        if (colSpan > 0) {
            // colSpan counts the open fields in fieldStack, so it is decremented before it is used
            // as the index of the top entry; the entry is removed only after its handlers have
            // run.
            ParaState tmp = fieldStack.elementAt(--colSpan);
            current = tmp;
            if (current.hidden && isInlineContent()) {
                if (current.index == 19
                        && !CellUtil.isNumberedFieldType(current.level)) {
                    if (current.level == 132) {
                        readCheckBoxField();
                    }
                    else if (current.level == 133) {
                        readFormField();
                    }
                    else {
                        beginParagraph();
                    }
                }
                current.accessedAt = currentOffset;
                if (current.level == 86) {
                    hasTocField = false;
                }
                else if (current.level == 131) {
                    readTextFormField();
                }
                else if (current.level == 134) {
                    readAddinData();
                }
                markBlock(2);
                popParent();
            }
            else if (current.level == 69) {
                readOleLink();
            }
            else if (current.level == 62) {
                parseFieldCode();
            }
            else if (current.level == 107) {
                processMacroButton();
            }
            fieldStack.removeElementAt(colSpan);
        }
        // Afterwards current is the new top of fieldStack, or null once no field is open.
        restoreCurrent();
    }

    /**
     * 应用颜色
     */
    private void applyColor(String value) {
        // These keywords reset the index to 0 and clear the color; any other value is parsed.
        if ("transparent".equalsIgnoreCase(value)
                || "windowtext".equalsIgnoreCase(value) || "auto".equalsIgnoreCase(value)) {
            backgroundIndex = 0;
            bgColor = null;
        }
        else {
            bgColor = StyleParser.parseColor(value);
            // The index moves from -1 to 0 only the first time a color parses; a value that does
            // not parse leaves it as it was.
            if (backgroundIndex == -1 && bgColor != null) {
                backgroundIndex = 0;
            }
        }
    }

    /**
     * 处理元素的子节点
     * @param element 标签
     */
    private void parseChildren(Element element) {
        importNodes(element, false);
    }

    /**
     * 把尚未处理的节点附加到相应位置
     */
    private void attachPendingNode() {
        try {
            if (fieldList.size() > 1) {
                // The entry below the top of fieldList is the parent; currentBlock is attached
                // only when that parent's field is still open (endOffset -1) and was created
                // before the current field.
                TextSegment anchor = fieldList.elementAt(fieldList.size() - 2);
                ParaState field = blockParagraphs.get(anchor);
                if (anchor != null && field != null
                        && current.createdAt > field.createdAt
                        && field.accessedAt == -1L) {
                    // The new block goes after the parent's last child, or becomes its first child
                    // when it has none.
                    if (anchor.getFirstChild(document) != null) {
                        TextSegment lastChild = anchor.getFirstChild(document);
                        while (lastChild.getNext(document) != null) {
                            lastChild = lastChild.getNext(document);
                        }
                        lastChild.setNext(currentBlock);
                        currentBlock.setPrev(lastChild);
                    }
                    else {
                        anchor.setFirstChild(currentBlock);
                        currentBlock.setParent(anchor);
                    }
                }
            }
        }
        catch (Exception ignore) {
            ErrorLogger.log(ignore);
        }
    }

    /**
     * 应用内联样式属性
     * @param element 当前标签元素
     */
    private void applyStyleAttribute(Element element) {
        String style = element.attributeValue("style");
        if (StyleParser.hasText(style)) {
            currentStyle = cssSheet.getDeclaration(style);
            styler.applyParagraphStyle(currentStyle, currentRun);
        }
    }

    /**
     * 获取栈顶的域节点
     */
    private TextSegment peekParent() {
        int size = fieldList.size();
        return size > 0 ? fieldList.elementAt(size - 1)
                : null;
    }

    /**
     * 处理带书签或批注作者样式的标签及其子节点
     * @param element 标签
     */
    // choice: the SPAN branch's processSpan call is mended onto this member (span style: bookmark, comment author)
    private void processStyledChildren(Element element) {
        try {
            String comment;
            String styleFontPropertySet = element.attributeValue("style");
            if (StyleParser.hasText(styleFontPropertySet)) {
                currentStyle = cssSheet.getDeclaration(styleFontPropertySet);
                // A bookmark style brackets the children with start and end marks and returns, so
                // the comment author check below is skipped.
                if (styleFontPropertySet.startsWith("mso-bookmark")) {
                    comment = (String) currentStyle.getAttribute("mso-bookmark");
                    addBookmark(comment, 0);
                    parseChildren(element);
                    addBookmark(comment, 1);
                    return;
                }
                comment = (String) currentStyle.getAttribute("mso-comment-author");
                // The author is taken only at comment depth 3, and defaults to "Unknown" when the
                // style has none.
                if (commentDepth == 3) {
                    commentAuthor = !StyleParser.hasText(comment) ? "Unknown" : comment;
                }
            }
            List childList = element.content();
            if (StyleParser.isNotEmpty(childList)) {
                int childCount = childList.size();
                for (int i = 0; i < childCount; i++) {
                    convertNode(childList, (Node) childList.get(i), i, childCount);
                }
            }
        }
        catch (Exception ignore) {
            ErrorLogger.log(ignore);
        }
    }

    /**
     * 弹出父节点
     */
    private void popParent() {
        int size = fieldList.size();
        if (size > 0) {
            // Does nothing when fieldList is empty.
            fieldList.removeElementAt(size - 1);
        }
    }

    /**
     * 处理列表项
     * @param element 当前节点
     */
    private void processListItem(Element element) {
        try {
            if (stateStack.counter > 0) {
                flushParagraph();
            }
            if (listStack != null && listStack.size() > 0) {
                // Items inside a list get 5pt automatic spacing before and after.
                attrModel.setParaIsBeforeSpaceAuto(alignTarget, true);
                attrModel.setParaBeforeSpace(alignTarget, 5.0F);
                attrModel.setParaIsAfterSpaceAuto(alignTarget, true);
                attrModel.setParaAfterSpace(alignTarget, 5.0F);
            }
            applyElementStyle(element, -1, true);
            // When the item's own style already carries a bullet index, its children are converted
            // and the paragraph is flushed here, so no list definition is built.
            if (attrModel.getBNIndex(alignTarget) >= 0) {
                if (listStack != null
                        && attrModel.getBNLevel(alignTarget) >= 0) {
                    emo.simpletext.style.TextStyle textStyle = (emo.simpletext.style.TextStyle) charTable
                            .getRaw(attrModel.getBNLevel(alignTarget) + 53,
                                    attrModel.getBNIndex(alignTarget));
                    if (textStyle != null) {
                        // Each open list adds 36 to the left indent; two open lists add 72 to the
                        // level's own indent.
                        attrModel.setParaLeftIndent(alignTarget,
                                listStack.size() * 36 + textStyle.getLeftIndentValue());
                    }
                }
                if (stateStack.counter > 0) {
                    flushParagraph();
                }
                List list = element.content();
                // In mode 15 an empty item returns before flushParagraph, so it adds no paragraph.
                if (mode == 15 && !StyleParser.isNotEmpty(list)) {
                    return;
                }
                if (StyleParser.isNotEmpty(list)) {
                    int childCount = list.size();
                    for (int i = 0; i < childCount; i++) {
                        convertNode(list, (Node) list.get(i), i, childCount);
                    }
                }
                flushParagraph();
                return;
            }
            else if (listStack == null || listStack.size() == 0) {
                // With no open list a plain "·" prefix is written, and the copied run is put back
                // afterwards so the run attributes in effect before the prefix are restored.
                SimpleAttributeSet backup = currentRun.copy();
                appendText("\u00b7  ");
                currentRun = backup;
            }
            else {
                // A popped value of 0 marks an ordered list; after the pop, the remaining size of
                // listStack is used for the list keys, indents and levels below.
                boolean isOl = listStack.pop() == 0;
                int listType = listStack.size();
                int bnIndex = -1;
                String listLevel;
                int listIndex;
                if (listCounters != null) {
                    if (isOl) {
                        listLevel = "OL" + listStack.size() + fontCache.pop()
                                + colorCache.pop();
                        if (!listCounters.containsKey(listLevel)) {
                            bnIndex = -1;
                        }
                        else {
                            bnIndex = listCounters.get(listLevel);
                        }
                    }
                    else {
                        listLevel = "ul" + listStack.size();
                        if (!listCounters.containsKey(listLevel)) {
                            bnIndex = -1;
                        }
                        else {
                            bnIndex = listCounters.get(listLevel);
                        }
                    }
                }
                else {
                    listCounters = new Hashtable<>();
                }
                listIndex = charTable.rowLength(52);
                // A stored definition index is discarded when either the table-52 or the table-53
                // entry at it is null, so a complete definition is built again.
                if (bnIndex >= 0
                        && bnIndex < listIndex
                        && (charTable.getRaw(52, bnIndex) == null || charTable
                        .getRaw(53, bnIndex) == null)) {
                    bnIndex = -1;
                }
                if (bnIndex == -1) {
                    if (isOl) {
                        listLevel = "OL" + listStack.size() + fontCache.pop()
                                + colorCache.pop();
                    }
                    else {
                        listLevel = "ul" + listStack.size();
                    }
                    if (isOl) {
                        if (orderedListKeys == null) {
                            orderedListKeys = new Vector<>();
                        }
                        orderedListKeys.add(listLevel);
                    }
                    // The key maps to the index the new definition gets, so later items with the
                    // same key reuse it instead of adding another.
                    listCounters.put(listLevel, listIndex);
                    RangeStyle bnStyle = new RangeStyle();
                    if (isOl) {
                        bnStyle.setTabbed(true);
                    }
                    bnStyle.setStart(listIndex);
                    charTable.setValue(52, listIndex, bnStyle);
                    if (isOl) {
                        emo.simpletext.style.TextStyle textStyle = new emo.simpletext.style.TextStyle();
                        textStyle.setChars(new char[] { (char) 0, '.' });
                        textStyle.setDataBytes(new byte[] { (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0 });
                        textStyle.setLevel(colorCache.pop());
                        textStyle.setType((byte) fontCache.pop());
                        // With listType 2: left indent (2-1)*720+360 = 1080, right and first-line
                        // indent 2*720 = 1440.
                        textStyle.setLeftIndent((listType - 1) * 720 + 360);
                        textStyle.setRightIndent(listType * 720);
                        textStyle.setFirstLineIndent(listType * 720);
                        charTable.setValue(53, listIndex, textStyle);
                    }
                    else {
                        SimpleAttributeSet attrSet = new SimpleAttributeSet(
                                DefaultAttrs.ATTRIBUTES);
                        if (listType == 1) {
                            attrModel.setLatinName(attrSet, "Symbol");
                        }
                        else if (listType == 2) {
                            attrModel.setLatinName(attrSet, "Courier New");
                        }
                        else {
                            attrModel.setLatinName(attrSet, "Wingdings");
                        }
                        attrModel.setFontSize(attrSet, 10.0F);
                        short[] rangeAttrs = attrSet.getAttributes(document);
                        // Nine entries are written, one per level, to tables 53 through 61 at the
                        // same index.
                        for (int k = 0; k < 9; k++) {
                            emo.simpletext.style.TextStyle textStyle = new emo.simpletext.style.TextStyle();
                            textStyle.setType((byte) 23);
                            // The bullet char and font both depend on depth: listType 1 uses
                            // Symbol, 2 uses Courier New, deeper ones use Wingdings.
                            textStyle.setChars(new char[] { (char) (listType == 1 ? 183
                                    : listType == 2 ? 111 : 167) });
                            textStyle.setDataBytes(new byte[9]);
                            textStyle.setLeftIndent((listType - 1) * 720 + 360);
                            textStyle.setRightIndent(listType * 720);
                            textStyle.setFirstLineIndent(listType * 720);
                            charTable.setValue(k + 53, listIndex, textStyle);
                            textStyle.setRanges(rangeAttrs);
                        }
                    }
                    bnIndex = listIndex;
                }
                alignTarget = new SimpleAttributeSet(
                        AttributeTextBuilder.removeAttribute(alignTarget.getAttributes(document),
                                -327));
                attrModel.setBNIndex(alignTarget, bnIndex);
                attrModel.setBNLevel(
                        alignTarget,
                        (byte) (isOl ? 0 : listType > 9 ? 8 : listType - 1));
                styler.bulletApplied = true;
                styler.markStyleApplied(bnIndex, false);
            }
            processBody(element, true);
        }
        catch (Exception ignore) {
            ErrorLogger.log(ignore);
        }
    }

    /**
     * 是否段内容
     * @return 是：true, 否false
     */
    private boolean isInlineContent() {
        int level = current.level;
        switch (level) {
            case 66:
                // Level 66 counts as inline only while a TOC field is open; 62, 69 and 107 never
                // do; all other levels do.
                if (hasTocField) {
                    return true;
                }
                return false;
            case 62:
                return false;
            case 69:
            case 107:
                return false;
            default:
                return true;
        }
    }

    /**
     * 处理脚注、尾注、批注、超链接及书签等内联标签。
     * @param element 当前标签
     * @return boolean 是否继续处理该标签
     */
    private boolean processSpecialSpan(Element element) {
        try {
            String classValue = element.attributeValue("class");
            if (StyleParser.hasText(classValue)
                    && "msocomoff".equals(classValue)) {
                return false;
            }
            AttributeSet inlineAttrSet = null;
            String spanContent = element.attributeValue("style");
            if (StyleParser.hasText(spanContent)) {
                inlineAttrSet = cssSheet.getDeclaration(spanContent);
                String footId = (String) inlineAttrSet.getAttribute("mso-footnote-id");
                if (StyleParser.hasText(footId)) {
                    // Notes and comment anchors are recorded only outside comment text
                    // (commentDepth 0); the span is still handled either way.
                    if (commentDepth == 0) {
                        attrModel.setNoteType(currentRun, 2);
                        attrModel.setNoteTextType(currentRun, 2);
                        footnoteOffsets.addElement(Long.valueOf(currentOffset));
                    }
                    return true;
                }
                String endId = (String) inlineAttrSet.getAttribute("mso-endnote-id");
                if (StyleParser.hasText(endId)) {
                    if (commentDepth == 0) {
                        attrModel.setNoteType(currentRun, 1);
                        attrModel.setNoteTextType(currentRun, 2);
                        endOffsets.addElement(Long.valueOf(currentOffset));
                    }
                    return true;
                }
                String commentRef = (String) inlineAttrSet.getAttribute("mso-comment-reference");
                if (StyleParser.hasText(commentRef)) {
                    if (commentDepth == 0) {
                        // The reference is split at its last underscore: "ab_c_12" gives user
                        // "ab_c" and comment id "12". It is skipped when there is no underscore or
                        // the underscore is the last char.
                        int k = commentRef.lastIndexOf("_");
                        if (k >= 0 && k < commentRef.length() - 1) {
                            String userId = commentRef.substring(0, k);
                            String commentId = commentRef.substring(k + 1);
                            anchorIds.put(commentId, Long.valueOf(currentOffset));
                            anchorValues.put(commentId, userId);
                            if (currentStyle != null) {
                                // The date is read from currentStyle, the last parsed style, not
                                // from this span's style.
                                commentRef = (String) currentStyle.getAttribute("mso-comment-date");
                                if (StyleParser.hasText(commentRef)) {
                                    if (calendar == null) {
                                        calendar = Calendar.getInstance();
                                    }
                                    long commentDate = CellUtil.parseIsoDateMillis(commentRef, calendar);
                                    commentDates.put(commentId, Long.valueOf(commentDate));
                                }
                            }
                        }
                    }
                    return true;
                }
            }
            String sHoverAction = element.attributeValue("onmouseover");
            String commentId = element.attributeValue("id");
            if (commentDepth == 0 && StyleParser.hasText(commentId)
                    && StyleParser.hasText(sHoverAction)
                    && sHoverAction.startsWith("msoCommentShow")) {
                int k = commentId.lastIndexOf("_");
                if (k >= 0 && k < commentId.length() - 1) {
                    commentId = commentId.substring(k + 1);
                    // The comment end is stored as currentOffset + 1.
                    anchorEnds.put(commentId, Long
                            .valueOf(currentOffset + 1L));
                    SimpleAttributeSet backup = currentRun.copy();
                    attrModel.setCommentHidden(backup, true);
                    appendText(backup, ExportConstants.COMMENT_MARK);
                    return false;
                }
            }
            String linkUrl = element.attributeValue("href");
            if (StyleParser.hasText(linkUrl)) {
                if (mode == 15) {
                    currentStyle = getElementStyle(element, false, true);
                    if (currentStyle != null) {
                        styler.applyParagraphStyle(currentStyle, currentRun);
                    }
                    else {
                        initStyleIndexes();
                        short[] baseAttrs = attrModel.getStyle(baseStyleId);
                        SimpleAttributeSet defaultAttrSet = new SimpleAttributeSet(baseAttrs);
                        defaultAttrSet.removeAttr(-307);
                        AttributeTextBuilder.mergeAttributes(currentRun, defaultAttrSet);
                    }
                }
                else {
                    initStyleIndexes();
                    short[] baseAttrs = attrModel.getStyle(baseStyleId);
                    SimpleAttributeSet defaultAttrSet = new SimpleAttributeSet(baseAttrs);
                    defaultAttrSet.removeAttr(-307);
                    AttributeTextBuilder.mergeAttributes(currentRun, defaultAttrSet);
                }
                if (inlineAttrSet != null) {
                    styler.applyParagraphStyle(inlineAttrSet, currentRun);
                }
                String tip = element.attributeValue("title");
                boolean isInternalLink = convertHyperlink(linkUrl, tip);
                if (isInternalLink == true) {
                    commentId = element.attributeValue("name");
                    boolean hasName = StyleParser.hasText(commentId);
                    if (hasName) {
                        // Bookmark starts are added before the children and ends after them, so
                        // the bookmark spans exactly the element's content.
                        addBookmark(commentId, 0);
                    }
                    // The run is copied before the link text and restored after it, so link
                    // formatting does not carry into later text.
                    SimpleAttributeSet backup = currentRun.copy();
                    parseChildren(element);
                    currentRun = backup;
                    if (hasTocField) {
                        closeTopElement();
                    }
                    colorMap = null;
                    if (hasName) {
                        addBookmark(commentId, 1);
                    }
                    return false;
                }
            }
            else {
                if (mode == 15) {
                    currentStyle = getElementStyle(element, false, false);
                    if (currentStyle != null) {
                        styler.applyParagraphStyle(currentStyle,
                                currentRun);
                    }
                }
            }
            String bookmarkName = element.attributeValue("name");
            if (StyleParser.hasText(bookmarkName)) {
                if (inlineAttrSet != null) {
                    styler.applyParagraphStyle(inlineAttrSet,
                            currentRun);
                }
                addBookmark(bookmarkName, 0);
                parseChildren(element);
                addBookmark(bookmarkName, 1);
                return false;
            }
            return true;
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return true;
    }

    /**
     * 将当前域恢复为栈顶元素
     */
    private void restoreCurrent() {
        ParaState tmp = colSpan > 0 ? fieldStack
                .elementAt(colSpan - 1) : null;
        current = tmp;
    }

    /**
     * 处理分页符
     * @param element 当前节点
     */
    private void processPageBreak(Element element) {
        SimpleAttributeSet backup = null;
        String sStyle = element.attributeValue("style");
        if (StyleParser.hasText(sStyle)) {
            // Any styled break resets the count of held-back plain breaks.
            pendingBreaks = 0;
            currentStyle = cssSheet.getDeclaration(sStyle);
            boolean b_GV = true;
            String value = (String) currentStyle.getAttribute("mso-ignore");
            // A break whose mso-ignore contains "vglayout" produces nothing.
            if (StyleParser.hasText(value) && value.indexOf("vglayout") >= 0) {
                b_GV = false;
            }
            if (!b_GV) {
                return;
            }
            value = (String) currentStyle.getAttribute("mso-break-type");
            if (StyleParser.hasText(value)) {
                // A section is started only outside comment text; inside comments the break is
                // dropped.
                if (commentDepth == 0) {
                    String value1 = (String) currentStyle
                            .getAttribute("page-break-before");
                    if (StyleParser.hasText(value1)) {
                        // Values map as always 0, auto 1, left 2, right 3, any other value 0, and
                        // 4 when the attribute is absent.
                        if ("always".equals(value1)) {
                            currentOrdinal = 0;
                        }
                        else if ("auto".equals(value1)) {
                            currentOrdinal = 1;
                        }
                        else if ("left".equals(value1)) {
                            currentOrdinal = 2;
                        }
                        else if ("right".equals(value1)) {
                            currentOrdinal = 3;
                        }
                        else {
                            currentOrdinal = 0;
                        }
                    }
                    else {
                        currentOrdinal = 4;
                    }
                    appendSectionBreak(); // choice: the section-break step that emits the mark and applies currentOrdinal
                }
                return;

            }
            value = (String) currentStyle.getAttribute("mso-column-break-before");
            if (StyleParser.hasText(value)) {
                appendText(ExportConstants.COLUMN_BREAK);
                return;
            }
            value = (String) currentStyle.getAttribute("page-break-before");
            if (StyleParser.hasText(value)) {
                appendText(ExportConstants.PAGE_BREAK);
                return;
            }
            backup = currentRun.copy();
            value = element.attributeValue("clear");
            int opc = ColorUtil.indexOf(OoxConstants.BREAK_CLEAR_VALUES, value);
            // Only clear values at positions 0 through 3 of BREAK_CLEAR_VALUES set the operand; an
            // unknown value gives a negative index and is ignored.
            if (opc >= 0 && opc <= 3) {
                attrModel.setLBCOperand(currentRun, opc);
            }
            appendText(ExportConstants.LINE_BREAK);
        }
        else {
            backup = currentRun.copy();
            String value = element.attributeValue("clear");
            int opc = ColorUtil.indexOf(OoxConstants.BREAK_CLEAR_VALUES, value);
            if (opc >= 0 && opc <= 3) {
                attrModel.setLBCOperand(currentRun, opc);
            }
            // The first two unstyled breaks are only stored in paraBackups, whose length is 2;
            // from the third on each one writes a line break.
            if (pendingBreaks < 2) {
                paraBackups[pendingBreaks] = currentRun;
                pendingBreaks++;
            }
            else {
                appendText(ExportConstants.LINE_BREAK);
            }
        }
        // Restores the run saved before the clear operand was set. Every path that changes
        // currentRun reaches this line with a saved copy; the early returns happen before any
        // change.
        currentRun = backup;
    }
    private boolean ready;
    private int nestLevel;
    private String lastText = "";
    private long positionBase = 5764607523034234880L;
    private Vector<SheetView> sheetViews = new Vector<>();
    private int startIndex;

   /**
    * Uses default attributes, not the current run, for the mark and its space.
    */
   private void beginParagraph() {//标记当前域并插入一个空格
       current.modifiedAt = currentOffset;
       current.index = 20;
       markBlock(1);
       SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
       markFieldHidden(attrs, 1);
       appendText(attrs, " ");
   }

    /**
     * A true result with a pending path imports that shape once; the path is then cleared so no
     * later element picks it up.
     */
    private void finishElement(Element el)//结束元素，如果有描画对象，进入描画对象，去除前缩
    {
        try
        {
            boolean inner = processElement3(el);
            if(inner && StyleParser.hasText(currentPath))
            {
                EditableObject shape = context.getStore().getItemByName(currentPath); // choice: the shape attribute holds the VML shape id name, and getItemByName is FileContext's lookup by id name (its Javadoc)
                if(shape != null)
                {
                    processShapeText(shape, el, false);
                }
                currentPath = null;
            }

            if(indentStack.size() > 0)
            {
                indentStack.dropLast();
            }
            pushAlign(-1, false);
        }
        catch(Exception e)
        {
            // On failure only the path is cleared; the indent and alignment are left as they were.
            currentPath = null;
            emo.fc.convert.ShapeUtil.logException(e);
        }
    }

    /**
     * Fields close from newest to oldest. One still at index 19 first gets its separator through
     * beginParagraph, so each closing mark follows one. Every block in fieldList needs an entry in
     * blockParagraphs.
     */
    private void closeOpenFields(){//关闭所有未结束的域
        for(int i = fieldList.size() - 1; i >= 0; i--){
            currentBlock = fieldList.elementAt(i);
            current = blockParagraphs.get(currentBlock);
            if(current.index == 19)
                beginParagraph();
            current.accessedAt = currentOffset;
            markBlock(2);
        }

        // All field tracking is reset together, with colSpan back to 0.
        fieldList.removeAllElements();
        fieldStack.removeAllElements();
        blockParagraphs.clear();
        colSpan = 0;
    }

    /**
     * Always returns false.
     */
    private boolean flushBuffers(Element e) {
        SimpleAttributeSet attrs = currentRun.copy();
        for ( int i = 0 ; i < pendingBreaks ; i ++ )
        {
            currentRun = paraBackups[i];
            appendText(emo.doc.attr.common.ExportConstants.BREAK_TEXT);
        }
        currentRun = attrs;
        pendingBreaks = 0;
        updateShapeLayer();
        return false;

    }

    private void importImage(Element image) //读取图片，当前可以支持设置长和宽
    {
        // Pending breaks are written first, each with its saved paragraph attributes, then the run
        // is restored; paraBackups holds two entries, so pendingBreaks stays within 0..2. This
        // happens before the early returns, so breaks appear even for skipped images.
        SimpleAttributeSet attrs = currentRun.copy();
        for ( int i = 0 ; i < pendingBreaks ; i ++ )
        {
            currentRun = paraBackups[i];
            appendText( emo.doc.attr.common.ExportConstants.BREAK_TEXT );
        }
        currentRun = attrs;
        pendingBreaks = 0;
        float width;
        float height ;
        String shapeName = image.attributeValue("shapes");
        if(StyleParser.hasText(shapeName))
        {
            // A shape name with a space, or one in the excluded list, skips the image.
            if(!"".equals(shapeName) && shapeName.indexOf(' ') != -1)
                return;
            if(excludedShapes != null && excludedShapes.nameList != null && excludedShapes.nameList.contains(shapeName))
                return;
        }
        percentSize = false;
        String src = image.attributeValue("src");
        String widthAttr = image.attributeValue("width");
        if(StyleParser.hasText(widthAttr))
        {
            //允许width => "72 pt"形式
            int spaceIdx = widthAttr.indexOf(' ');
            if(spaceIdx != -1)
            {
                widthAttr = widthAttr.substring(0, spaceIdx);
            }
            // The parsed size is in points and converted to pixels; e.g. "72 pt" is cut to "72"
            // first.
            width = parseSize(widthAttr);
            float pointToPixel = emo.commonkit.MeasureUtil.pixelsPerPoint;
            width *= pointToPixel;
        }
        else
        {
            width = 0;
        }
        String heightAttr = image.attributeValue("height");
        if(StyleParser.hasText(heightAttr))
        {
            height = parseSize(heightAttr);
            float pointToPixel = emo.commonkit.MeasureUtil.pixelsPerPoint;
            height *= pointToPixel;
        }
        else
        {
            height = 0;
        }
        try
        {
            emo.style.PictureObject pictureObject = new emo.style.PictureObject();
            EditableObject shapObj = new emo.drawing.shape.ShapeObject(charTable ,pictureObject, 75, null, null);
            shapObj.setLoading(true);
            // cellIndex is one above the stored value; e.g. 3 is stored as 2.
            if (colorMap != null && cellIndex != -1) {
                shapObj.setCellIndex(cellIndex - 1);
            }
            shapObj.setObjectType(1);
            pictureObject.setDoorsRecord(charTable);
            // "null_text" stays the path when there is no source or it cannot be resolved.
            String picturePath = "null_text";
            if(src != null && src.length() != 0)
            {
                if(context.isMht() || context.mhtmlSource)
                {
                    picturePath = context.getMhtArchive().getLocalPath(src);
                }
                else
                {
                    try
                    {
                        String sourcePath;
                        if(context.mhtmlMode)
                        {
                            sourcePath = null;
                            if(context.remote)
                            {
                                if(src.startsWith("/"))
                                {
                                    sourcePath = "http://" + new URL(context.sourceUrl).getHost();
                                    src = src.substring(1);
                                }
                                else
                                {
                                    sourcePath = context.sourceUrl.substring(0, context.sourceUrl.lastIndexOf('/'));
                                }
                            }
                            if(sourcePath == null)
                            {
                                sourcePath = context.sourceUrl;
                            }
                        }
                        else
                        {
                            if(commentDepth == 1 || commentDepth == 4)
                            {
                                sourcePath = tagName;
                            }
                            else if(commentDepth == 5 && (currentShape != null && document.getPosition(currentShape.getPositionID()) < 1152921504606846976L))
                            {
                                sourcePath = tagName;
                            }
                            else
                            {
                                sourcePath = currentFilePath;
                            }
                        }
                        URL imageUrl = StyleParser.resolveUrl(sourcePath, src, context.remote);
                        // Only URLs starting with "http:" are downloaded to a local copy before
                        // use.
                        if(imageUrl.toString().startsWith("http:"))
                        {
                            imageUrl = context.downloadToLocal(imageUrl);
                        }
                        picturePath = imageUrl.getPath();
                    }
                    catch(Exception e)
                    {
                    }
                }

                picturePath = ImageKit.getFormatPath(picturePath);
                File picFile = new File(picturePath);
                // A missing file is retried with the URL-decoded path, e.g. "%20" turned into a
                // space.
                if(!picFile.exists())
                {
                    String encodePath = emo.fc.para.FileUtil2.urlDecode(picturePath);
                    picFile = new File(encodePath);
                    if(picFile.exists())
                    {
                        picturePath = encodePath;
                    }
                }
                // A missing or empty file gets the placeholder path and 24.3 by 24.3 for any
                // dimension not given.
                if(!picFile.exists() || picFile.length() == 0)
                {
                    pictureObject.setPath("null_text");
                    // 如果设置了大小，则根据设置的大小改变图片的宽度, 否则使用默认图片大小
                    if(width == 0)
                    {
                        width = 24.3f;
                    }
                    if(height == 0)
                    {
                        height = 24.3f;
                    }
                    shapObj.setBounds(0,0,width,height);
                }
                else
                {
                    pictureObject.setPath(picturePath); // 设置图片全路径

                    float pictureWidth =24.3f;
                    float pictureHeight =24.3f;

                    IMetedata data = PictureUtil.getPictureService().getMetedata(picturePath);
                    if (data != null) {
                        pictureWidth = data.getWidth();
                        pictureHeight = data.getHeight();
                    }

                    //----------------取图片尺寸-----------------
                    if((width==0 && height==0)||percentSize)
                    {
                        // Metadata of -1 by -1 means size unknown, so the image is loaded to
                        // measure it.
                        if(pictureWidth==-1f && pictureHeight==-1f){
                            ImageIcon picIcon = new ImageIcon(ai.i().a(picturePath));
                            pictureWidth = picIcon.getIconWidth();
                            pictureHeight = picIcon.getIconHeight();
                        }
                        // Width and height act as percentages here; a width equal to 972 points in
                        // pixels counts as 100.
                        if(percentSize)
                        {
                            float zoomScale = 100;
                            if(width != 972 * emo.commonkit.MeasureUtil.pixelsPerPoint)
                            {
                                zoomScale = width;
                            }
                            pictureWidth = pictureWidth * zoomScale/100;
                            pictureHeight = pictureHeight * height/100;
                        }
                        shapObj.setBounds(0,0,pictureWidth,pictureHeight);
                    }
                    else if(width == 0)
                    {
                        // Only height given: width keeps the aspect ratio; e.g. a 200 x 100
                        // picture at height 50 gets width 100.
                        pictureWidth = height * pictureWidth / pictureHeight;
                        shapObj.setBounds(0,0,pictureWidth,height);
                    }
                    else if(height == 0)
                    {
                        // Only width given: height keeps the aspect ratio.
                        pictureHeight = width * pictureHeight / pictureWidth;
                        shapObj.setBounds(0,0,width,pictureHeight);
                    }
                    else
                    {
                        shapObj.setBounds(0,0,width,height);
                    }
                }
            }
            else
            {
                pictureObject.setPath("null_text");
            }
            applyShapeLayout(shapObj);

            // The picture's fill and line are turned off.
            // choice: as the twin picture step HtmlWorkbookImporter:~5827 (setFillFlag, fill column, fill and line-colour rows)
            shapObj.setFillAttr(
                    emo.commonkit.FillAttrKit.setFillFlag
                            ( docSession.getRecordCache() , shapObj.getTypeCodeB() , shapObj.getFillAttr() ,false));
            shapObj.setLineFillIndex(
                    emo.commonkit.FillAttrKit.setFillFlag
                            ( docSession.getRecordCache() , shapObj.getTypeCodeB() , shapObj.getAuxType() , false));
            String align = image.attributeValue("align");
            // "center", a missing align and unknown values all stay -1 and take layout type 6.
            int ALIGN_TYPE = -1;
            if ("right".equals(align)) {
                ALIGN_TYPE = 2;
            } else if ("left".equals(align)) {
                ALIGN_TYPE = 0;
            } else if ("center".equals(align)) {
                ALIGN_TYPE = -1;
            }
            if (ALIGN_TYPE != -1) {
                shapObj.setHorAlignTo((byte) 2);
                shapObj.setVerAlignTo((byte) 3);
                shapObj.setHorAlignType((byte) ALIGN_TYPE);
                shapObj.setVerAlignType((byte) -1);

                shapObj.setLayoutType((byte) 0);
                shapObj.setAllowOverlap(false);
                shapObj.setMovedByText(true);
            } else {
                shapObj.setLayoutType((byte) 6);
            }

            placeShape(shapObj);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Checks every frame below the top one, i.e. indexes 0 to colSpan - 2; e.g. colSpan 3 checks 0
     * and 1. With colSpan 1 or less the result is false.
     */
    private boolean hasEnclosingField()
    {
        if(colSpan >1)
        {
            for(int index = 0, end = colSpan - 1; index < end; ++index)
            {
                ParaState temp = fieldStack.elementAt(index);
                if(temp.index == 19 && (temp.level == 131 || temp.level == 60))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void readAddinData()
    {
        try
        {
            if(current.element == null)
                return;
            Element dataEle = current.element.element("DATA");
            FieldHandler fieldHandler = (FieldHandler)document.getHandler(4);
            currentBlock = peekParent();
            if(dataEle == null|| fieldHandler == null || currentBlock == null)
                return;
            String data = dataEle.getText();
            if(!StyleParser.hasText(data))
                return;
            // The hex text decodes to UTF-16LE bytes holding the add-in string.
            byte[] stream = emo.fc.para.FileUtil2.hexToBytes(data);
            if(stream == null)
                return;
            byte[] mm = new byte[stream.length];
            System.arraycopy(stream, 0, mm, 0, stream.length);
            String msg = new String(mm, "utf-16le");
            fieldHandler.setAddinData(currentBlock, msg);
            current.element = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private boolean importAnnotations(Element div) //读取批注内容
    {
        shapes = new Vector<EditableObject>();
        // A bookmark with a start but no end gets its start as its end.
        Enumeration<String> bookmarks = anchorIds.keys();
        while(bookmarks.hasMoreElements())
        {
            String bookmark = bookmarks.nextElement();
            if(bookmark == null || anchorEnds.containsKey(bookmark))
                continue;
            anchorEnds.put(bookmark, anchorIds.get(bookmark));
        }
        // A bookmark with an end but no start gets a start one before the end (an end of 0 or less
        // is kept as is) and an empty value.
        Enumeration<String> bookmarksEnd = anchorEnds.keys();
        while(bookmarksEnd.hasMoreElements())
        {
            String bookmark = bookmarksEnd.nextElement();
            if (bookmark == null || anchorIds.containsKey(bookmark)) continue;
            long value = anchorEnds.get(bookmark);
            if (value > 0) {
                value --;
            }
            anchorIds.put(bookmark, value);
            anchorValues.put(bookmark, "");
        }
        // The bookmark tables are reconciled even when there is no DIV.
        if(div == null)
            return false;

        List elements = div.content();
        if(StyleParser.isNotEmpty(elements))
        {
            Element elem;
            String comment = "";
            for (int i = 0, size = elements.size(); i < size; i ++) {
                if (elements.get(i) != null && ((Node)elements.get(i)).getNodeType() == Node.ELEMENT_NODE
                        && "DIV".equals(((Element)elements.get(i)).getName()))
                {
                    elem = findDivChild((Element)elements.get(i));
                    // Children are passed over until an annotation author is set.
                    if (annotationAuthor == null)
                        continue;
                    // The offset is added only once, while bookmarkOffset is still -1 and the
                    // stack counter is 0. It is the prefix length plus one; e.g. empty comment and
                    // author "A" give 6 + 1 = 7.
                    if (bookmarkOffset == -1 && stateStack.counter == 0) {
                        comment = anchorValues.get(annotationAuthor);
                        if (comment == null) {
                            comment = "";
                        }
                        bookmarkOffset = ("\u6279\u6ce8[" + comment + annotationAuthor + "]\uff1a").length() + 1;
                        currentOffset += bookmarkOffset;
                    }
                    if (elem != null && anchorIds.get(annotationAuthor) != null)
                    {
                        processTag(elem);
                    }
                }
                // Runs for every child, DIV or not, with the comment left from the last DIV that
                // set it.
                addBookmarkComment(comment);
            }
        }
        return true;
    }

    private void readTextFormField()
    {
        try
        {
            if(current.element == null)
                return;
            Element dataEle = current.element.element("DATA");
            FormFieldHandler listFormFieldHandler = (FormFieldHandler)document.getHandler(25);
            currentBlock = peekParent();
            if(dataEle == null|| listFormFieldHandler == null || currentBlock == null)
                return;
            String data = dataEle.getText();
            if(!StyleParser.hasText(data))
                return;
            byte[] stream = emo.fc.para.FileUtil2.hexToBytes(data);
            if(stream == null)
                return;
            // Streams under 38 bytes are dropped before any field is read. Past that, point is the
            // read cursor and every length below moves it; a length running past the end makes
            // arraycopy throw, and the catch below reports it with the fields already set left in
            // place.
            if(stream.length < 38)
                return;
            byte[] mm;
            int point = 0;
            // The first four bytes must form -1; any other value leaves the field untouched.
            int structVer = emo.fc.para.FileUtil2.toInt(stream[point++], stream[point++], stream[point++], stream[point++]);
            if(structVer != -1)//版本号
                return;
            short controlBits = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//控制位
            // Bit 9 set means disabled, bit 14 set means calculate on exit.
            boolean isEnabled = (controlBits>>>9 & 1) != 1;
            listFormFieldHandler.setEnabled(currentBlock, isEnabled);
            boolean isCaculatedOnExit = (controlBits>>>14&1) == 1 ;
            listFormFieldHandler.setCalculateOnExit(currentBlock,isCaculatedOnExit);
            int INPUT_TYPE = controlBits>>>11 & 7;//bits 11-13: text type
            listFormFieldHandler.setFormType(currentBlock,INPUT_TYPE);
            int maxLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);
            // A stored maximum of 0 means no limit, kept as Integer.MAX_VALUE.
            if(maxLen == 0){
                maxLen = Integer.MAX_VALUE;
            }
            listFormFieldHandler.setMaxLen(currentBlock , maxLen);

            point += 2;//未用到
            int iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//域书签长度
            // Lengths count UTF-16LE code units, so the byte span is iLen * 2; e.g. 5 gives 10
            // bytes.
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setFormBookmark(currentBlock , strName);
            }
            // Two bytes sit between each string and the next length and are skipped.
            point += 2;
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//域缺省信息
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setDefaultText(currentBlock , strName);
            }
            point += 2;
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//格式化描述符长度
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setTextFormFormat(currentBlock ,emo.fc.para.CellUtil.indexOfFieldArg(INPUT_TYPE, strName));
            }
            else
            {
                // No format descriptor is recorded as -1.
                listFormFieldHandler.setTextFormFormat(currentBlock, -1);
            }
            point += 2;
            // This string is stepped over without being read.
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//跳过的内容
            if(iLen > 0)
            {
                point += (iLen * 2);
            }
            point += 2;
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//帮助文本内容
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setHelpText(currentBlock ,strName);
            }
            // Clearing the element makes a repeat call return at the first check.
            current.element = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The run is rebuilt from the saved copy at each step, so field marks and text cannot leak
     * attributes into the content. An inline code is written as text between marks 0 and 1;
     * otherwise it is kept on the label.
     */
    private void importFieldCode(Element el) {//读取域代码
        try
        {
            SimpleAttributeSet attr = currentRun.copy();
            pushFrame(false);
            current.createdAt = currentOffset;
            String fieldCode = (String)currentStyle.getAttribute("mso-field-code");
            if(parseFieldCode(fieldCode) && isInlineContent())
            {
                markFieldHidden(currentRun = attr.copy(), 0);
                appendText(currentRun , fieldCode);

                current.index = 20;
                current.modifiedAt = currentOffset;

                currentRun = attr.copy();
                markBlock(1);
            }else{
                current.label = fieldCode;
                current.index = 20;
                current.modifiedAt = currentOffset;
            }
            currentRun = attr.copy();
            processTag(el);
            // Restores the original run object, not a copy.
            currentRun = attr;
            closeTopElement();
        }
        catch(Exception e)
        {
            emo.fc.convert.ShapeUtil.logException(e);
        }
    }

    private void readCheckBoxField()
    {
        try
        {
            if(current.element == null)
                return;
            Element dataEle = current.element.element("DATA");
            FormFieldHandler listFormFieldHandler = (FormFieldHandler)document.getHandler(25);
            currentBlock = peekParent();
            if(dataEle == null|| listFormFieldHandler == null || currentBlock == null)
                return;
            String data = dataEle.getText();
            if(!StyleParser.hasText(data))
                return;
            byte[] stream = emo.fc.para.FileUtil2.hexToBytes(data);
            if(stream == null)
                return;
            // Check box data needs at least 36 bytes.
            if(stream.length < 36)
                return;
            int point = 0;
            byte[] mm;
            int structVer = emo.fc.para.FileUtil2.toInt(stream[point++], stream[point++], stream[point++], stream[point++]);
            if(structVer != -1)//版本号
                return;
            short controlBits = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//控制位
            // Bit 10 clear means automatic size.
            boolean isAuto = (controlBits >>> 10 & 1) == 0;
            listFormFieldHandler.setAuto(currentBlock,isAuto);

            // Low seven bits of 5 (iType 1, iRes 1; bit 7 is fOwnHelp) mark the box checked;
            // below, either this or a stored value of 1 sets it checked.
            boolean isDefault = (controlBits&0x7f) == 5;

            boolean isEnabled = (controlBits>>>9&1) != 1; //标示选项框不可用
            listFormFieldHandler.setEnabled(currentBlock ,isEnabled);
            boolean isCaculatedOnExit = (controlBits>>>14&1) == 1 ;
            listFormFieldHandler.setCalculateOnExit(currentBlock,isCaculatedOnExit);

            point += 2;
            int size = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//选项框大小
            // The stored size is halved; e.g. 20 becomes 10.
            listFormFieldHandler.setExactlyValue(currentBlock, size/2);

            int iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//域书签长度
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setFormBookmark(currentBlock ,strName);
            }
            point += 2;
            boolean isChecked = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]) == 1 || isDefault;//是否被选中
            listFormFieldHandler.setChecked(currentBlock, isChecked);

            // The next two strings are skipped by length, each followed by two bytes.
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);
            if(iLen > 0)
            {
                point += (iLen * 2);
            }
            point += 2;
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);
            if(iLen > 0)
            {
                point += (iLen * 2);
            }
            point += 2;
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//帮助文本内容
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setHelpText(currentBlock, strName);
            }

            // The run is reset from copies around the mark so the mark and its single space never
            // change the attributes later text inherits.
            SimpleAttributeSet attr = currentRun.copy();
            current.index = 20;
            current.modifiedAt = currentOffset;
            currentRun = attr.copy();
            markBlock(1);

            SimpleAttributeSet markAttr = attr.copy();
            markFieldHidden(markAttr, 1);
            appendText(markAttr, " ");
            currentRun = attr.copy();

            current.element = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only rel "stylesheet" (any case) with a non-empty href is imported; media "Print" or
     * "screen" is skipped.
     */
    private void importStylesheet(Element el)//读取外部样式表
    {
        String relation = el.attributeValue("rel");
        if(!StyleParser.hasText(relation) || !"stylesheet".equals(relation.toLowerCase()))
            return;
        String media = el.attributeValue("media");
        if(StyleParser.hasText(media)
                && ("Print".equalsIgnoreCase(media) || "screen".equalsIgnoreCase(media)))
        {
            return;
        }
        String location = el.attributeValue("href");
        if(!StyleParser.hasText(location)){
            return;
        }
        importLinkedStyleSheet(location);
    }
    private boolean flagE;

    /**
     * Reads the binary DATA block of the current drop-down form field and applies
     * its settings, its items and the selected item.
     */
    private void readFormField() {
        try {
            if (current.element == null) {
                return;
            }
            Element dataElement = current.element.element("DATA");
            FormFieldHandler handler = (FormFieldHandler) this.document.getHandler(25);
            this.currentBlock = this.peekParent();
            if (dataElement == null || handler == null || this.currentBlock == null) {
                return;
            }
            String value = dataElement.getText();
            if (!StyleParser.hasText(value)) {
                return;
            }
            byte[] data = FileUtil2.hexToBytes(value);
            if (data == null) {
                return;
            }
            // Blocks shorter than 42 bytes are ignored. A read past the end of a longer block
            // throws and is caught below.
            if (data.length < 42) {
                return;
            }
            int pos = 0;
            // The block must open with four bytes that read as -1. Otherwise it is left unread and
            // the field keeps its current settings.
            int type = FileUtil2.toInt(data[pos++], data[pos++], data[pos++], data[pos++]);
            if (type != -1) {
                return;
            }
            short flags = FileUtil2.toShort(data[pos++], data[pos++]);
            // A set bit 9 disables the field and a set bit 14 turns on calculate-on-exit. Both are
            // applied before the rest of the block is checked, so a block that stops later still
            // leaves them set.
            boolean option = (flags >>> 9 & 1) != 1;
            handler.setEnabled(this.currentBlock, option);
            option = (flags >>> 14 & 1) == 1;
            handler.setCalculateOnExit(this.currentBlock, option);
            // Each string is a 16-bit count of UTF-16LE code units followed by twice that many
            // bytes. Unused strings are skipped by advancing past them, and a count of zero or
            // less skips nothing.
            short len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                pos += len * 2;
            }
            pos += 2;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                byte[] bookmark = new byte[len * 2];
                System.arraycopy(data, pos, bookmark, 0, bookmark.length);
                pos += bookmark.length;
                value = new String(bookmark, "utf-16le");
                handler.setFormBookmark(this.currentBlock, value);
            }
            ++pos;
            ++pos;
            ++pos;
            ++pos;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                pos += len * 2;
            }
            ++pos;
            ++pos;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                pos += len * 2;
            }
            ++pos;
            ++pos;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                byte[] helpText = new byte[len * 2];
                System.arraycopy(data, pos, helpText, 0, helpText.length);
                pos += helpText.length;
                value = new String(helpText, "utf-16le");
                handler.setHelpText(this.currentBlock, value);
            }
            ++pos;
            ++pos;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                pos += len * 2;
            }
            ++pos;
            ++pos;
            len = FileUtil2.toShort(data[pos++], data[pos++]);
            if (len > 0) {
                pos += len * 2;
            }
            pos += 4;
            int itemCount = FileUtil2.toInt(data[pos++], data[pos++], data[pos++], data[pos++]);
            if (itemCount < 0) {
                return;
            }
            String[] items = new String[itemCount];
            int dataLength = data.length;
            for (int index = 0; index < itemCount; ++index) {
                // With fewer than three bytes left the list ends early. The remaining slots stay
                // null and are still passed to the handler.
                if (pos + 2 >= dataLength) {
                    break;
                }
                len = FileUtil2.toShort(data[pos++], data[pos++]);
                // An item running past the end abandons the whole list, so neither the items nor
                // the selection are set.
                if ((pos += 2 * len) > dataLength) {
                    return;
                }
                if (len > 0) {
                    byte[] item = new byte[len * 2];
                    System.arraycopy(data, pos - 2 * len, item, 0, item.length);
                    value = new String(item, "utf-16le");
                } else {
                    value = " ";
                    pos -= 2 * len;
                }
                items[index] = value;
            }
            int rawIndex = flags & 255;
            int offsetIndex = rawIndex - 2;
            // The low byte of the flags picks the selected item: values of the form 2 + 4n give
            // item n, and from 130 up the count restarts from 130. For example 10 gives item 2, 134
            // gives item 1 and 130 gives item 0. A value not of the form 2 + 4n selects item 0.
            int selected = offsetIndex % 4 != 0 ? 0 : (rawIndex >= 130 ? (rawIndex - 130) / 4 : offsetIndex / 4);
            // Any index outside the item count falls back to the first item.
            if (selected < 0 || selected >= itemCount) {
                selected = 0;
            }
            handler.setDropDownItems(this.currentBlock, items);
            handler.setDropDownFormFillingVal(this.currentBlock, selected);
            // The hidden one-character run uses its own copy of the run attributes, and currentRun
            // is reset from the saved copy each time so the hidden marking does not reach later
            // text.
            SimpleAttributeSet runAttrs = currentRun.copy();
            this.current.index = 20;
            this.current.modifiedAt = this.currentOffset;
            this.currentRun = runAttrs.copy();
            this.markBlock(1);
            SimpleAttributeSet fieldAttrs = runAttrs.copy();
            this.markFieldHidden(fieldAttrs, 1);
            this.appendText(fieldAttrs, " ");
            this.currentRun = runAttrs.copy();
            // With the element cleared, a later call returns at the first check.
            this.current.element = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the class, alignment, indent and inline style of a block element and
     * handles note, comment and shape containers. Returns false when the element
     * is set aside instead of being read now.
     */
    private boolean processElement3(Element element) {
        // applyAlignment pushes one alignment entry and every branch below pushes exactly one
        // more, so each element adds two entries before any of the early returns.
        this.applyAlignment(element);
        boolean inheritStyle = true;
        String value = element.attributeValue("class");
        // Class styles are looked up only at commentDepth 0, by lower-cased name. A match
        // suppresses the inline style's formatting below, but its mso-element handling still runs.
        if (this.commentDepth == 0 && StyleParser.hasText(value)) {
            SimpleAttributeSet classStyle = this.styler.getStyle(value.toLowerCase());
            if (classStyle != null) {
                this.classStyleApplied = true;
                AttributeTextBuilder.mergeAttributes(this.charStyle, classStyle);
                inheritStyle = false;
            }
        }
        boolean hasIndent = false;
        int align = 0;
        if (this.commentDepth == 0 && this.mode == 15) {
            this.currentStyle = this.getElementStyle(element, false, false);
            if (this.currentStyle != null) {
                this.styler.parseParagraphStyle(this.currentStyle, this.alignTarget, -1, false); // choice: the element's CSS onto the paragraph attributes, the (AttributeSet, SimpleAttributeSet, int, boolean) form used with applyParagraphStyle at the heading passages
                this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
                String css = (String)this.currentStyle.getAttribute("margin-left");
                if (StyleParser.hasText(css)) {
                    hasIndent = true;
                    // The margin is scaled by 1000 and rounded, so a parsed length of 0.5 becomes
                    // 500. A zero result skips the step rounding.
                    align = Math.round(StyleParser.parseCssLength(css, 0.0f) * 1000.0f);
                    if (align != 0) {
                        align = CellUtil.roundToTwipStep(align);
                    }
                }
                if (StyleParser.hasText(css = (String)this.currentStyle.getAttribute("text-align"))) {
                    int alignType;
                    // Anything but center, middle or right, including justify, aligns as 0. A
                    // missing text-align pushes -1.
                    if ("center".equalsIgnoreCase(css) || "middle".equalsIgnoreCase(css)) {
                        alignType = 1;
                    } else if ("right".equalsIgnoreCase(css)) {
                        alignType = 2;
                    } else {
                        alignType = 0;
                    }
                    this.pushAlign(alignType, true);
                } else {
                    this.pushAlign(-1, true);
                }
            } else {
                this.pushAlign(-1, true);
            }
        } else {
            this.pushAlign(-1, true);
        }
        if (hasIndent) {
            this.indentStack.add(align);
        } else if (this.indentStack.size() > 0) {
            IntArrayList intArrayList = this.indentStack;
            intArrayList.add(intArrayList.pop());
        }
        String style = element.attributeValue("style");
        if (StyleParser.hasText(style)) {
            this.currentStyle = this.cssSheet.getDeclaration(style);
            value = (String)this.currentStyle.getAttribute("mso-element");
            if (StyleParser.hasText(value)) {
                // Only frame and drop-cap elements keep the declaration as currentAttrs. Any other
                // mso-element value clears it.
                this.currentAttrs = "frame".equalsIgnoreCase(value) || "dropcap-dropped".equalsIgnoreCase(value) || "dropcap-in-margin".equalsIgnoreCase(value) ? this.currentStyle : null;
                // Note and comment lists are stored in currentElement, parentElement or
                // bodyElement and not read now, which is why these branches return false.
                if ("footnote-list".equals(value)) {
                    this.currentElement = element;
                    return false;
                }
                if ("endnote-list".equals(value)) {
                    this.parentElement = element;
                    return false;
                }
                if ("footnote".equals(value)) {
                    String noteId = element.attributeValue("id");
                    if (this.commentDepth == 1 && StyleParser.hasText(noteId)) {
                        // The footnote flag is set only at commentDepth 1 and the endnote flag
                        // only at depth 4, and only for an element with an id.
                        this.inFootnote = true;
                    }
                } else if ("endnote".equals(value)) {
                    String noteId = element.attributeValue("id");
                    if (this.commentDepth == 4 && StyleParser.hasText(noteId)) {
                        this.inEndnote = true;
                    }
                } else if ("comment-list".equals(value)) {
                    // A pending paragraph is flushed before the comment list is stored, and only
                    // while the state counter is positive.
                    if (this.stateStack.counter > 0) {
                        this.flushParagraph();
                    }
                    this.bodyElement = element;
                    return false;
                }
            }
            if (inheritStyle) {
                this.styler.parseParagraphStyle(this.currentStyle, this.alignTarget, -1, false); // choice: the element's CSS onto the paragraph attributes, the (AttributeSet, SimpleAttributeSet, int, boolean) form used with applyParagraphStyle at the heading passages
                this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
            }
        }
        String id = element.attributeValue("id");
        if (StyleParser.hasText(id)) {
            value = element.attributeValue("class");
            if (this.commentDepth == 3 || "msocomtxt".equals(value)) {
                // The author key is the text after the last underscore, so "x_12" gives "12". With
                // no underscore, or only a trailing one, the previous key is kept.
                int separator = id.lastIndexOf("_");
                if (separator >= 0 && separator < id.length() - 1)
                    this.annotationAuthor = id.substring(separator + 1);
                // Outside depth 3, a comment text element whose key already has an anchor is
                // deferred to elementList while no comment list is stored. The key is then cleared
                // so it does not carry over to later elements.
                if (this.commentDepth != 3 && this.annotationAuthor != null && this.bodyElement == null
                        && (this.anchorEnds.get(this.annotationAuthor) != null
                        || this.anchorIds.get(this.annotationAuthor) != null)) {
                    if (this.elementList == null) {
                        this.elementList = new ArrayList<>();
                    }
                    this.elementList.add(element);
                    this.annotationAuthor = null;
                    return false;
                }
            }
        }

        if (this.commentDepth == 5) {
            String shape = element.attributeValue("shape");
            if (StyleParser.hasText(shape))
                this.currentPath = shape;
        } else if (this.commentDepth == 0
                || this.commentDepth == 2
                || this.commentDepth == 7) {
            String shape = element.attributeValue("shape");
            // The shape is removed from the map, so only the first element naming it is parked.
            // The three lists are created and appended together, which keeps them index-aligned.
            // The flag is false only at depth 0.
            if (StyleParser.hasText(shape) && this.excludedShapes != null && this.excludedShapes.itemMap != null
                    && this.excludedShapes.itemMap.containsKey(shape)) {
                EditableObject shapeObject = this.excludedShapes.itemMap.remove(shape);
                if (this.excludedShapes.elementList == null) {
                    this.excludedShapes.elementList = new ArrayList<>();
                    this.excludedShapes.divShapes = new ArrayList<>();
                    this.excludedShapes.divFlags = new ArrayList<>();
                }
                this.excludedShapes.elementList.add(element);
                this.excludedShapes.divShapes.add(shapeObject);
                this.excludedShapes.divFlags.add(this.commentDepth == 0 ? Boolean.valueOf(false) : Boolean.valueOf(true));
                return false;
            }
        }
        return true;
    }

    /**
     * Records deferred OLE-link metadata for later hyperlink assembly.
     */
    private void readOleLink() {
        try {
            String label = this.current.label;
            if (label.length() == 0) {
                return;
            }
            // Only labels naming Word.Document and carrying an \a switch are recorded. The target
            // is everything before the last \a.
            int pos = label.indexOf("Word.Document");
            if (pos < 0) {
                return;
            }
            pos = label.lastIndexOf("\\a");
            if (pos < 0) {
                return;
            }
            String target = label.substring(0, pos).trim();
            String options = label.substring(pos);
            options = options.trim();
            options = options.toLowerCase();
            boolean rtfFormat = true;
            // Options are lower-cased before matching. A \r switch records flag 1. Otherwise \t or
            // \h must be present and records 0, and with none of them the link is ignored.
            int optionIndex = options.indexOf("\\r");
            if (optionIndex < 0) {
                optionIndex = options.indexOf("\\t");
                if (optionIndex < 0) {
                    optionIndex = options.indexOf("\\h");
                    if (optionIndex < 0) {
                        return;
                    }
                }
                rtfFormat = false;
            }
            // The link name runs from the last OLE_LINK in the target to its end, minus a closing
            // quote. This search is case-sensitive.
            int linkIndex = target.lastIndexOf("OLE_LINK");
            if (linkIndex <= -1) {
                return;
            }
            String linkName = target.substring(linkIndex);
            if (linkName.endsWith("\"")) {
                linkName = linkName.substring(0, linkName.length() - 1);
            }
            // These five lists hold one entry per link at the same index, so they are recreated
            // together if any of them is missing.
            if (this.fontNames == null || this.hyperlinkStarts == null || this.hyperlinkEnds == null || this.oleLinkFlags == null || this.alignStack == null) {
                this.fontNames = new Vector<String>();
                this.hyperlinkStarts = new Vector<Long>();
                this.hyperlinkEnds = new Vector<Long>();
                this.oleLinkFlags = new IntArrayList();
                this.alignStack = new IntArrayList();
            }
            this.fontNames.addElement(linkName);
            this.hyperlinkStarts.addElement(this.current.createdAt);
            this.hyperlinkEnds.addElement(this.currentOffset);
            this.oleLinkFlags.append(rtfFormat ? 1 : 0);
            this.alignStack.append(-1);
        } catch (Exception e) {
            // Clearing every list on failure keeps their lengths equal, and flushPasteLinks
            // creates nothing when the lengths differ.
            if (this.fontNames != null) {
                this.fontNames.clear();
                this.hyperlinkStarts.clear();
                this.hyperlinkEnds.clear();
                this.oleLinkFlags.clear();
                this.alignStack.clear();
            }
            ShapeUtil.logException(e);
        }
    }

    /**
     * Applies the paragraph alignment encoded by the legacy {@code align}
     * attribute.
     */
    private void applyAlignment(Element element) {
        String value = element.attributeValue("align");
        if (StyleParser.hasText(value)) {
            int alignType;
            if ("center".equalsIgnoreCase(value) || "middle".equalsIgnoreCase(value)) {
                this.attrModel.setParaAlignType(this.alignTarget, 1);
                alignType = 1;
            } else if ("right".equalsIgnoreCase(value)) {
                this.attrModel.setParaAlignType(this.alignTarget, 2);
                alignType = 2;
            } else {
                this.attrModel.setParaAlignType(this.alignTarget, 0);
                alignType = 0;
            }
            this.pushAlign(alignType, true);
        } else {
            this.pushAlign(-1, true);
        }
    }

    /**
     * Materializes paste-link handlers from recorded hyperlink metadata.
     */
    private void flushPasteLinks() {
        try {
            long start = -1;
            long end = -1;
            boolean found = false;
            if (this.fontNames == null || this.hyperlinkStarts == null || this.hyperlinkEnds == null
                    || this.oleLinkFlags == null) {
                return;
            }
            int linkCount = this.fontNames.size();
            int startCount = this.hyperlinkStarts.size();
            int endCount = this.hyperlinkEnds.size();
            int flagCount = this.oleLinkFlags.size();
            // Any length mismatch among the recorded lists means no pairs are created.
            if (!(linkCount == startCount && startCount == endCount && endCount == flagCount)) {
                return;
            }
            int nameCount = this.bookmarkNames != null ? this.bookmarkNames.size() : -1;
            LinkRangeHandler handler = (LinkRangeHandler) this.document.getHandler(1);
            for (int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
                String linkName = this.fontNames.elementAt(linkIndex);
                // The first bookmark whose name matches ignoring case decides the range. A missing
                // end gives an empty range at the start, and an end before the start is raised to
                // it. A missing start leaves the link unpaired.
                for (int nameIndex = 0; nameIndex < nameCount; ++nameIndex) {
                    String bookmarkName = this.bookmarkNames.elementAt(nameIndex);
                    if (linkName.equalsIgnoreCase(bookmarkName)) {
                        if (this.bookmarkStarts.get(linkName) != null) {
                            start = this.bookmarkStarts.get(linkName);
                        } else {
                            start = -1;
                        }
                        end = start;
                        if (this.bookmarkEnds.get(linkName) != null) {
                            end = this.bookmarkEnds.get(linkName);
                            if (end < start) {
                                end = start;
                            }
                        }
                        if (end >= start && start > -1) {
                            found = true;
                        }
                        break;
                    }
                }
                if (!found) continue;
                found = false;
                long linkStart = this.hyperlinkStarts.elementAt(linkIndex);
                long linkEnd = this.hyperlinkEnds.elementAt(linkIndex);
                int linkFlag = this.oleLinkFlags.get(linkIndex);
                int linkAlign = this.alignStack.get(linkIndex);
                // The link needs a non-empty range of its own that starts at 0 or more. For
                // example, a link at 100..140 with a bookmark at 20..35 creates one pair covering
                // both ranges.
                if (linkEnd <= linkStart || linkStart <= -1 || end < start || start <= -1)
                    continue;
                // The bookmark index is -1 when markIndexMap has no entry for the link.
                int bmIdx = (this.markIndexMap != null && this.markIndexMap.get(linkName) != null)
                        ? this.markIndexMap.get(linkName) : -1;
                handler.createLinkPair(bmIdx, start, end, linkAlign, linkFlag, linkStart, linkEnd);
            }
        } catch (Exception e) {
            // Pairs created before an exception stay in place.
            ShapeUtil.logException(e);
        }
    }

    /**
     * Applies run-level character formatting from an HTML {@code font}
     * element.
     */
    private void applyFont(Element element) {
        String value = element.attributeValue("face");
        if (StyleParser.hasText(value)) {
            // Only the first family in a list is used. A leading comma keeps the whole value.
            int comma = value.indexOf(",");
            if (comma > 0) {
                value = value.substring(0, comma);
            }
            value = this.styler.capitalize(value);
            // CJK faces also set the Asian name, while the Latin name is set in every case. The
            // collected font list skips exact duplicates only.
            if (FontFileParseKit.isCJKFont(value)) {
                this.attrModel.setFarEastScript(this.currentRun, true);
                this.attrModel.setAsiaName(this.currentRun, value);
            } else {
                this.attrModel.setFarEastScript(this.currentRun, false);
            }
            this.attrModel.setLatinName(this.currentRun, value);
            if (this.styler.collectFonts && !this.styler.fontNames.contains(value)) {
                this.styler.fontNames.addElement(value);
            }
        }
        if (StyleParser.hasText(value = element.attributeValue("size"))) {
            int level;
            // Sizes follow levels 1 to 7 with 3 as default. "+2" gives 5, "+5" is capped at 7,
            // "-1" gives 2, and "-3" or lower gives 1. An unsigned value of two or more
            // characters, such as "12", stays at 3. A single character is parsed as is, with no
            // cap.
            int sizeLevel = 3;
            if (value.length() > 1) {
                if (value.startsWith("+")) {
                    level = NumberParser2.parseInt(value.substring(1), 3);
                    sizeLevel = level > 4 ? 7 : level + 3;
                } else if (value.startsWith("-")) {
                    level = NumberParser2.parseInt(value.substring(1), 3);
                    sizeLevel = level <= 2 ? 3 - level : 1;
                }
            } else {
                sizeLevel = NumberParser2.parseInt(value, 3);
            }
            float fontSize = this.mapFontSize((float) sizeLevel);
            this.attrModel.setFontSize(this.currentRun, fontSize);
            this.attrModel.setFontSizeComplexText(this.currentRun, fontSize);
        }
        if (StyleParser.hasText(value = element.attributeValue("color"))) {
            // windowtext sets the color to null. An unparseable color leaves the current one in
            // place.
            if ("windowtext".equals(value)) {
                this.attrModel.setFontColor(this.currentRun, null);
            } else {
                com.android.a.a.g color = StyleParser.parseColor(value);
                if (color != null) {
                    this.attrModel.setFontColor(this.currentRun, color);
                }
            }
        }
        if (this.mode == 15) {
            this.currentStyle = this.getElementStyle(element, false, false);
            if (this.currentStyle != null) {
                this.styler.parseParagraphStyle(this.currentStyle, this.alignTarget, -1, false, true);
                this.styler.applyParagraphStyle(this.currentStyle, this.currentRun);
            }
        }
        // The inline style attribute is applied after the mode 15 computed style, so it is applied
        // last.
        if (StyleParser.hasText(value = element.attributeValue("style"))) {
            this.currentStyle = this.cssSheet.getDeclaration(value);
            this.styler.applyParagraphStyle(this.currentStyle, this.currentRun);
        }
    }
    private com.android.a.a.g pageBackground;
    private boolean isAppendMode;
    private boolean isClipboardMode;
    private boolean hasNestedTags;
    private boolean isFirstSave;
    private PageSetup pageSetup;
    private SimpleAttributeSet inheritedAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
    private Vector<StringRecord> selectorStack = new Vector<>(30);
    private StringRecord selector = new StringRecord();
    private int textSetMarker = -1;
    private int importType;
    private String filePath;
    private String originalPath;

    /**
     * Parses the field code in current.label as prefix(first,second). first is the text between
     * the first "(" and the first comma. second runs from that comma to the last ")". Offsets are
     * positions in the code. current.names holds run texts whose lengths map such an offset to the
     * run at the same index in current.children. Any exception is logged and dropped, so text
     * already appended stays in the document.
     */
    private void parseFieldCode() {
        try {
            String code = current.label;
            String text = "";
            int openIndex = code.indexOf("(");
            int commaIndex = code.indexOf(",");
            int closeIndex = code.lastIndexOf(")");
            int runIndex = 0;
            // The "(" must not be the first character, and a comma must sit between it and the
            // last ")". Otherwise only the plain parenthesized branch below can apply.
            if (openIndex > 0 && commaIndex > openIndex && closeIndex > commaIndex) {
                int firstStart = openIndex + 1;
                String first = code.substring(firstStart, commaIndex);
                int secondStart = commaIndex + 1;
                String second = code.substring(secondStart, closeIndex);
                // With other than one comma, every piece is styled on its own at its offset in the
                // code. For "x(a,b,c)": "a" at 2, then "b" at 4, then "c" at 6.
                if (countChar(',', code) != 1) {
                    applyInlineStyle(first, firstStart);
                    while (true) {
                        int nextComma = second.indexOf(",");
                        if (nextComma < 0) {
                            break;
                        }
                        applyInlineStyle(second.substring(0, nextComma), secondStart);
                        // Step past the comma so secondStart keeps pointing at the start of the
                        // remaining text in the code.
                        nextComma++;
                        second = second.substring(nextComma);
                        secondStart += nextComma;
                    }
                    applyInlineStyle(second, secondStart);
                    return;
                }
                int acIndex = code.indexOf("\\ac");
                float fontSize = 10.5F;
                // Enclosed characters need \ac or \ad after index 0. A match at index 0 counts as
                // absent, just like -1.
                if (acIndex <= 0 && code.indexOf("\\ad") <= 0) {
                    if (code.indexOf("\\up") > 0) {
                        // Combined characters with text raised above
                        SimpleAttributeSet attrs = currentRun;
                        int baseOpen = first.indexOf(40);
                        int baseClose = first.indexOf(41);
                        int overOpen = second.indexOf(40);
                        int overClose = second.indexOf(41);
                        int aboveLength;
                        if (baseOpen > 0 && baseClose > baseOpen) {
                            int sizeStart = first.indexOf("\\up") + 3;
                            if (sizeStart < baseOpen) {
                                fontSize = NumberParser2.parseIntRadix(first.substring(sizeStart, baseOpen).trim(), 10); // choice: 10 read as the radix
                            }
                            int textStart = baseOpen + 1;
                            text = "" + first.substring(textStart, baseClose);
                            aboveLength = baseClose - baseOpen - 1;
                            int size = current.names.size();
                            if (size > 0) {
                                // first starts at openIndex + 1 in the code, so this turns an
                                // offset in first into an offset in the code. With runs "ab" and
                                // "cd", position 3 falls in the second run, which covers offsets 2
                                // to 3.
                                int position = textStart + openIndex + 1;
                                int offset = 0;
                                for (int index = 0; index < size; index++) {
                                    String name = current.names.elementAt(index);
                                    if (position >= offset && position < name.length() + offset) {
                                        attrs = current.children.elementAt(index);
                                        break;
                                    }
                                    offset += name.length();
                                }
                            }
                        } else {
                            aboveLength = 0;
                        }
                        if (overOpen > 0 && overClose > overOpen) {
                            text = text + second.substring(overOpen + 1, overClose);
                        }
                        // Without a parenthesized part in first, the whole text counts as raised.
                        if (aboveLength == 0) {
                            aboveLength = text.length();
                        }
                        if (attrs != null) {
                            fontSize = this.attrModel.getFontSize(attrs, alignTarget);
                        } else {
                            attrs = currentRun;
                            this.attrModel.setFontSize(attrs, fontSize);
                        }
                        // For empty text nothing is closed or appended.
                        if (text.length() <= 0) {
                            return;
                        }
                        closeField(attrs);
                        appendText(attrs, text);
                        this.attrModel.setIsUnitedChar(attrs, true);
                        String asiaNameForFC;
                        // The East Asian name is chosen when the run is marked far-east or the
                        // first character is East Asian. The same name then fills both united font
                        // slots.
                        if (AttrUtil.hasAttribute(attrs, -58, document) && this.attrModel.isFarEastScript(attrs)
                                || FontNameUtil.isAsianChar(text.charAt(0), false)) {
                            asiaNameForFC = this.attrModel.getAsiaNameForFC(attrs, alignTarget);
                        } else {
                            asiaNameForFC = this.attrModel.getLatinNameForFC(attrs, alignTarget);
                        }
                        this.attrModel.setUnitedAsiaFontName(attrs, asiaNameForFC);
                        this.attrModel.setUnitedLatinFontName(attrs, asiaNameForFC);
                        this.attrModel.setUnitedCharFontSize(attrs, fontSize);
                        this.attrModel.setUnitedCharAboveLength(attrs, aboveLength);
                        this.attrModel.setUnitedCharZoom(attrs, this.attrModel.getCharZoom(attrs, alignTarget));
                    } else {
                        SimpleAttributeSet fallback = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
                        SimpleAttributeSet attrs = current.children.size() > 0 ? current.children.elementAt(0) : fallback;
                        // A switch prefix up to "(" is cut from first before joining: "\x(ab" and
                        // "c" give "abc".
                        int slashIndex = first.indexOf("\\");
                        int parenIndex = first.indexOf("(");
                        appendText(attrs, (slashIndex >= 0 && parenIndex > slashIndex ? first.substring(parenIndex + 1) : first) + second);
                    }
                } else {
                    // Enclosed (circled) characters
                    if (CellUtil.containsSpecialChar(first)) {
                        int swapIndex = firstStart;
                        firstStart = secondStart;
                        secondStart = swapIndex;
                        String swapText = first;
                        first = second;
                        second = swapText;
                    }
                    SimpleAttributeSet attrs = currentRun;
                    int size = current.names.size();
                    int circleStyle;
                    // Leaving this block by break skips the default below. Falling through means
                    // no run covers secondStart, so style 1 and the 10.5 size apply.
                    findStyle: {
                        if (size > 0) {
                            int offset = 0;
                            for (int index = 0; index < size; index++) {
                                String name = current.names.elementAt(index);
                                // firstStart is already an offset in the code, so it is compared
                                // as is.
                                if (firstStart >= offset && firstStart < name.length() + offset) {
                                    attrs = current.children.elementAt(index);
                                    break;
                                }
                                offset += name.length();
                            }
                            int circleOffset = 0;
                            for (; runIndex < size; runIndex++) {
                                String name = current.names.elementAt(runIndex);
                                if (secondStart >= circleOffset && secondStart < name.length() + circleOffset) {
                                    SimpleAttributeSet circleAttrs = current.children.elementAt(runIndex);
                                    boolean hasPosition = AttrUtil.hasAttribute(circleAttrs, -292, document);
                                    circleStyle = 2;
                                    // Style 2 needs both the position attribute and position type
                                    // 2. Anything else gives style 1.
                                    if (!hasPosition || this.attrModel.getCharPositionType(circleAttrs) != 2) {
                                        circleStyle = 1;
                                    }
                                    fontSize = this.attrModel.getFontSize(circleAttrs, alignTarget);
                                    break findStyle;
                                }
                                circleOffset += name.length();
                            }
                        }
                        circleStyle = 1;
                    }
                    // This runs before the empty check, so the run is marked far-east even when
                    // nothing is appended.
                    this.attrModel.setFarEastScript(attrs, true);
                    if (first.length() <= 0) {
                        return;
                    }
                    closeField(attrs);
                    appendText(attrs, first);
                    // This is read after appendText and before the size change, so the ratio
                    // compares the enclosure size with the text's own size: 21 over 10.5 gives
                    // 2.0.
                    float baseSize = this.attrModel.getFontSize(attrs, alignTarget);
                    if (circleStyle == 1) {
                        this.attrModel.setFontSize(attrs, fontSize);
                    }
                    this.attrModel.setCircledCharStyle(attrs, circleStyle);
                    this.attrModel.setCircle(attrs, second);
                    this.attrModel.setCircleSize(attrs, fontSize / baseSize);
                }
            } else if (openIndex > 0 && closeIndex > openIndex) {
                String inner = code.substring(openIndex + 1, closeIndex);
                if (inner.length() > 0) {
                    SimpleAttributeSet fallback = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
                    appendText(current.children.size() > 0 ? current.children.elementAt(0) : fallback, inner);
                }
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    /**
     * class and id are written only when present. When absent, value and extra keep whatever an
     * earlier call stored on this reused selector.
     */
    private void readSelector(Element element) {
        this.currentSection.key = element.getName().toLowerCase();
        String className = element.attributeValue("class");
        if (StyleParser.hasText(className)) {
            this.currentSection.value = "." + className.toLowerCase();
        }

        String id = element.attributeValue("id");
        if (StyleParser.hasText(id)) {
            this.currentSection.extra = "#" + id.toLowerCase();
        }

    }

    /**
     * The lookup reads the selector, not element, so readSelector must have run for the same
     * element first. element is used only when merge is true.
     */
    protected AttributeSet getElementStyle(Element element, boolean merge, boolean inherit) {
        AttributeSet set = this.mergeAttrSpans(this.styler.getMatchingRules(this.currentSection.key, this.currentSection.value, this.currentSection.extra, inherit)); // choice: the uncalled StyleRun[] overload that merges the matching rules into one set
        return merge ? this.mergeStyleAttr(set, element) : set;
    }

    /**
     * An instance serves one conversion: dispose runs in finally and nulls the context, the tables
     * and the stacks. The session is returned even after a logged failure, and is null if setup
     * failed before it was assigned.
     */
    public DoorsDocument convert(Document source) {
        try {
            if (this.context.mhtmlMode) {
                this.context.readMhtmlSource(source);
            }

            if (this.cellDoor == null) {
                // basePath is the directory part of tagName, or the whole path when it has no
                // separator. With "/" as separator, "/a/b.htm" gives "/a".
                int separatorIndex = (this.sourcePath = this.tagName).lastIndexOf(File.separator);
                this.basePath = separatorIndex > -1 ? this.tagName.substring(0, separatorIndex) : this.tagName;
                // For MHT or UTF-7 input the sheet is opened under the original path when one is
                // known.
                this.charTable = (this.cellDoor = DocumentRegistry.openSheet(
                        this.context.isMhtOrUtf7() && this.context.getOriginalPath() != null ? this.context.getOriginalPath() : this.tagName,
                        this.context.mhtmlMode)).getAuxSheet(); // choice: the aux record: styles 50, lists 52/53, shapes 49/65, tables 89 are read from doc.getAuxSheet() (first-commit WPDocument:201)
                // Auto update stays off for the whole import. dispose turns it back on for both
                // tables.
                this.cellDoor.setAutoUpdate(false);
                this.charTable.setAutoUpdate(false);
                this.attributeTable = (this.docSession = this.cellDoor.getOwner()).getRecordCache();
                this.docSession.setDoorValue(600001, 1, 18, Boolean.valueOf(true));
                this.document = (WPDocument) ContentTypeUtil.getManager().getDocument(this.cellDoor, -1);
                ContentTypeUtil.getManager().registerdocSheetForWP(this.document, this.cellDoor);
                this.attrModel = (AttributeStyleManager) this.document.getAttributeStyleManager();
                (this.styler = new MsoStyleImporter(this.document, this.charTable, this.basePath, this.sourcePath)).applyDefaultDocSettings();
            }

            // List attributes are synced only after the whole body is imported.
            this.importDocument(source);
            this.styler.syncListAttributes();
            if (this.floatingFrames != null) {
                AttributeTable table = this.docSession.getRecordCache();
                int size = this.floatingFrames.size();
                for (int index = 0; index < size; index++) {
                    EditableObject frame = this.floatingFrames.get(index);
                    // Hidden frames are marked deleted. Visible ones drop their controller with
                    // event firing switched off around the change.
                    if (ChartAttributes.isVisible(table, frame.getSheetId(), frame.getObjectId())) {
                        frame.setNotifying(false);
                        frame.setController((EditorController) null);
                        frame.setNotifying(true);
                    } else {
                        frame.setDeleted(true);
                    }
                }
            }

            this.releaseLinks();
            // Paste links are flushed only outside MHTML mode.
            if (!this.context.mhtmlMode) {
                this.flushPasteLinks();
            }

            // Blocks are sorted and linked before bookmarks are inserted.
            CellUtil.sortAndLinkElements(this.blocks, this.document);
            this.insertBookmarks();
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        } finally {
            this.dispose();
        }

        return this.docSession;
    }

    /**
     * Restores auto update and releases every table, stack and cache. A single try covers it all,
     * so an exception stops the cleanup and leaves later fields set.
     */
    public void dispose() {
        try {
            ShapeUtil.applyTextFlags(this.charTable);
            if (this.cellDoor != null) {
                this.cellDoor.setAutoUpdate(true);
            }

            if (this.charTable != null) {
                this.charTable.setAutoUpdate(true);
            }

            this.mode = 0;
            if (this.orderedListKeys != null) {
                this.orderedListKeys.clear();
                this.orderedListKeys = null;
            }

            if (this.fontCache != null) {
                this.fontCache.clear();
                this.fontCache = null;
            }

            if (this.colorCache != null) {
                this.colorCache.clear();
                this.colorCache = null;
            }

            this.currentAttrs = null;
            this.attributeTable = null;
            this.basePath = null;
            this.document = null;
            this.cellDoor = null;
            this.charTable = null;
            this.attrModel = null;
            this.tagName = null;
            this.currentFilePath = null;
            this.baseHref = null;
            this.sourcePath = null;
            if (this.stateStack != null) {
                this.stateStack.release();
                this.stateStack = null;
            }

            this.currentRun = null;
            this.charStyle = null;
            if (this.styleSheet != null) {
                this.styleSheet.dispose();
                this.styleSheet = null;
            }

            if (this.cssSheet != null) {
                this.cssSheet.dispose();
                this.cssSheet = null;
            }

            if (this.elementStack != null) {
                this.elementStack.clear();
                this.elementStack = null;
            }

            if (this.paraStack != null) {
                this.paraStack.clear();
                this.paraStack = null;
            }

            if (this.flagStack != null) {
                this.flagStack.clear();
                this.flagStack = null;
            }

            if (this.nameStack != null) {
                this.nameStack.clear();
                this.nameStack = null;
            }

            if (this.attrStack != null) {
                this.attrStack.clear();
                this.attrStack = null;
            }

            if (this.levelStack != null) {
                this.levelStack.dispose();
                this.levelStack = null;
            }

            if (this.fontEntries != null) {
                this.fontEntries.clear();
                this.fontEntries = null;
            }

            if (this.currentSection != null) {
                this.currentSection.reset();
                this.currentSection = null;
            }

            this.dataSource = null;
            this.alignTarget = null;
            this.textBuffer = null;
            this.resetState();
            this.fontManager = null;
            if (this.listCounters != null) {
                this.listCounters.clear();
                this.listCounters = null;
            }

            if (this.listStack != null) {
                this.listStack.dispose();
                this.listStack = null;
            }

            if (this.excludedShapes != null) {
                this.excludedShapes.release();
                this.excludedShapes = null;
            }

            if (this.bookmarkNames != null) {
                this.bookmarkNames.clear();
                this.bookmarkNames = null;
            }

            if (this.bookmarkStarts != null) {
                this.bookmarkStarts.clear();
                this.bookmarkStarts = null;
            }

            if (this.bookmarkEnds != null) {
                this.bookmarkEnds.clear();
                this.bookmarkEnds = null;
            }

            if (this.fieldStack != null) {
                this.fieldStack.clear();
                this.fieldStack = null;
            }

            if (this.fieldList != null) {
                this.fieldList.clear();
                this.fieldList = null;
            }

            if (this.blocks != null) {
                this.blocks.clear();
                this.blocks = null;
            }

            if (this.blockParagraphs != null) {
                this.blockParagraphs.clear();
                this.blockParagraphs = null;
            }

            if (this.fontNames != null) {
                this.fontNames.clear();
                this.fontNames = null;
            }

            if (this.hyperlinkStarts != null) {
                this.hyperlinkStarts.clear();
                this.hyperlinkStarts = null;
            }

            if (this.hyperlinkEnds != null) {
                this.hyperlinkEnds.clear();
                this.hyperlinkEnds = null;
            }

            if (this.oleLinkFlags != null) {
                this.oleLinkFlags.dispose();
                this.oleLinkFlags = null;
            }

            if (this.markIndexMap != null) {
                this.markIndexMap.clear();
                this.markIndexMap = null;
            }

            if (this.alignStack != null) {
                this.alignStack.dispose();
                this.alignStack = null;
            }

            if (this.oleLinkNames != null) {
                this.oleLinkNames.clear();
                this.oleLinkNames = null;
            }

            if (this.alignStackPrimary != null) {
                this.alignStackPrimary.dispose();
                this.alignStackPrimary = null;
            }

            if (this.footnoteOffsets != null) {
                this.footnoteOffsets.clear();
                this.footnoteOffsets = null;
            }

            if (this.endOffsets != null) {
                this.endOffsets.clear();
                this.endOffsets = null;
            }

            this.currentElement = null;
            this.parentElement = null;
            if (this.styler != null) {
                this.styler.release();
                this.styler = null;
            }

            this.clearCaches();
            this.currentPath = null;
            if (this.deferredElements != null) {
                this.deferredElements.clear();
                this.deferredElements = null;
            }

            if (this.currentShape != null) {
                this.currentShape = null;
            }

            this.paraBackups = null;
            this.calendar = null;
            this.bodyRange = null;
            if (this.firstFooters != null) {
                this.firstFooters.clear();
                this.firstFooters = null;
            }

            if (this.evenFooters != null) {
                this.evenFooters.clear();
                this.evenFooters = null;
            }

            if (this.defaultFooters != null) {
                this.defaultFooters.clear();
                this.defaultFooters = null;
            }

            if (this.firstHeaders != null) {
                this.firstHeaders.clear();
                this.firstHeaders = null;
            }

            if (this.evenHeaders != null) {
                this.evenHeaders.clear();
                this.evenHeaders = null;
            }

            if (this.defaultHeaders != null) {
                this.defaultHeaders.clear();
                this.defaultHeaders = null;
            }

            this.context = null;
            this.paragraphStyles = null;
            this.baseUrl = null;
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }

    }

    /**
     * Looks only at element nodes (type 1). DIV children are queued in deferredElements without
     * descending into them. IMG children are imported, and all others are searched recursively.
     * Names are matched exactly, so only upper-case tags are caught.
     */
    public void convertNodes(Element element) {
        if (element != null) {
            int index = 0;
            List list = element.content();
            if (StyleParser.isNotEmpty(list)) {
                int size = list.size();

                for (; index < size; ++index) {
                    Node node = (Node) list.get(index);
                    if (node.getNodeType() == 1) {
                        Element child = (Element) node;
                        String name = child.getName();
                        if ("DIV".equals(name)) {
                            // Created on the first DIV and released in dispose.
                            if (this.deferredElements == null) {
                                this.deferredElements = new Vector<>();
                            }

                            this.deferredElements.addElement(child);
                        } else if ("IMG".equals(name)) {
                            this.importImage(child);
                        } else {
                            this.convertNodes(child);
                        }
                    }
                }
            }

        }
    }

    /**
     * Depth-first walk that processes every DIV it meets. It returns the first DIV after which
     * annotationAuthor is set, and otherwise null. The result of the recursive call is not used,
     * so only a direct child of element can be returned.
     */
    public Element findDivChild(Element element) {
        if (element != null) {
            List list = element.content();
            if (StyleParser.isNotEmpty(list)) {
                int size = list.size();

                for (int index = 0; index < size; ++index) {
                    Node node = (Node) list.get(index);
                    if (node.getNodeType() == 1) {
                        Element child = (Element) node;
                        if (child != null) {
                            if ("DIV".equals(child.getName())) {
                                this.processElement3(child); // choice: processElement3 reads a block element's class, alignment, indent and style (two align entries and one indent, popped by the caller) and sets annotationAuthor for comments
                                if (this.annotationAuthor != null) {
                                    return child;
                                }

                                // After a DIV that set no author, one indent level is popped if
                                // any, and an align entry of -1 is pushed.
                                if (this.indentStack.size() > 0) {
                                    this.indentStack.dropLast();
                                }

                                this.pushAlign(-1, false);
                            } else {
                                this.findDivChild(child);
                            }
                        }
                    }
                }
            }

        }
        return null;
    }
}
