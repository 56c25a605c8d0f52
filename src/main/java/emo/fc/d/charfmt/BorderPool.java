package emo.fc.d.charfmt;

import emo.fc.util.ExceptionLogger;

import emo.commonkit.FillAttrKit;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.compound.CompoundDocument;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.convert.FileContext;
import emo.fc.convert.OleEmbedExtractor;
import emo.fc.convert.ShapeParser;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.IdAllocator;
import emo.fc.para.ParaAttributes;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.i.build.DataStream;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import emo.interfacekit.table.TableFactory;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import emo.style.TextStyle;
import emo.iface.view.ViewModel;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.fc.para.FileUtil2;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.model.TextRangeElement;
import emo.editor.control.SolidObjectEditor;
import emo.commonkit.ChartAttributes;
import emo.doc.attr.constants.ClassIdConstants;
import emo.drawing.shape.ShapeObject;
import emo.style.FormulaException;
import emo.drawing.shape.GroupShape;
import emo.main.MainControl;
import emo.simpletext.model.TextLeafElement;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.OffsetTable;
import java.util.Enumeration;
import emo.simpletext.control.ContentTypeUtil;
import emo.base.OpenException;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.DocumentRegistry;
import emo.doors.settings.AppSettings;
import emo.fc.convert.ShapeParser; // the drawing loader: same constructor, parseBlock loads
import emo.fc.doc.SummaryReader;
import emo.fc.compound.VbaExtractor;
import emo.fc.para.CellUtil; // bookmark types: CellUtil.getBookmarkType
import emo.simpletext.style.RangeStyle;
import emo.system.ErrorLog;
import app.wp.control.ProtectionUtil;
import emo.wp.pastelink.LinkRangeHandler;
import lombok.SneakyThrows;
import emo.fc.d.charfmt.FileHeader;

public class BorderPool extends AbstractBuilder implements Builder {
    protected int firstRowIndex;
    protected int colCount;
    protected int columnIndex;
    protected int lastColIndex;
    protected ChunkData[] blockStyles;
    protected int cellCount;
    public WPDocument document;
    public DoorsRecord position;
    protected DoorsRecord anchor;
    protected DoorsDocument dataReader;
    protected AttributeTable context;
    protected TableCursor layoutInfo;
    protected AttributeStyleManager alignModel;
    protected ParaAttributes attrBuilder;
    protected ParaAttributes sectionAttrBuilder;
    protected IdAllocator cpConverter;
    protected boolean converted;
    protected int bodyRows;
    protected int colWidthTwips;
    protected String[] cellTexts;
    public boolean hasHeader;
    public IntArrayList headerStyle;
    public Vector<Byte> primaryBytes;
    public Vector<Byte> backupBytes;
    public int lineCount;
    public int lineIndex;
    public int mergeEndRow;
    public IntArrayList backupTable;
    public Vector<String> oleLinkNames;
    public int sheetCount;
    protected boolean fitToPage;
    protected boolean columnsEnabled;
    protected boolean hasEndOffsets;
    protected int mode;
    protected String[] columnTitles;
    protected boolean flagEnabled;
    protected String[] itemAuthors;
    protected long[] blockStarts;
    protected boolean[] blockStartValid;
    protected long[] blockEnds;
    protected boolean[] blockEndValid;
    protected Vector<Long> blockOrder;
    protected IntArrayList blockFlags;
    protected IntArrayList bottomStyle;
    protected Vector<Long> colWidths;
    protected boolean bulletStarted;
    protected boolean autoFilter;
    protected int frozenRows;
    protected int endRow;
    public int dirtyCount;
    public Vector<SheetOptions> pendingObjects;
    public Vector<TextSegment> attrList;
    public Vector<TextSegment> attrs;
    public Hashtable<TextSegment, SheetOptions> attrMap;
    public boolean visible;
    public int revision;
    public boolean hasBookmarks;
    public String[] bookmarkNames;
    public long[] bookmarkStarts;
    public long[] annotationEnds;
    public int[] bulletX;
    public int[] bulletY;
    public boolean[] bookmarkHasName;
    public boolean[] bookmarkHasEnd;
    public boolean[] bookmarkDone;
    public int[] annotationKinds;
    public int bookmarkCount;
    public Vector<String> bookmarkLabels;
    public Vector<Long> bookmarkStartOffsets;
    public Vector<Long> bookmarkEndOffsets;
    public IntArrayList cacheC;
    public Hashtable<String, Integer> bookmarkIndex;
    public IntArrayList bookmarkBits;
    public FileLink currentLink;
    public Vector<FileLink> linkStack;
    protected FileHeader settings;
    protected int[] bandIndices;
    protected boolean enabled;
    protected boolean active;
    protected int adjustCount;
    protected GrowableCharBuffer cache;
    protected byte[] rawBytes;
    private DataStream bitStream;
    private DataStream formatB;
    private DataStream dataStream;
    private FieldConverter currentLine;
    private RunBuilder currentSpan;
    private RunBuilder lastPageLayout;
    private short blockSize;
    private int bitsN;
    private int bitsP;
    private long offsetA;
    private long bitStateA;
    private long bitStateB;
    private long bitStateC;
    private long bitStateD;
    private SheetView ftSheet;
    protected IntArrayList cacheE;
    protected boolean dirtyFlag;
    protected boolean dirtyFlag2;
    protected IntArrayList cacheF;
    protected IntArrayList cacheG;
    protected IntArrayList cacheH;
    public Hashtable<Integer, Long> longMapA;
    public Hashtable<Integer, Long> endRemap;
    protected Hashtable<Integer, Integer> indexMap;
    protected Hashtable<Integer, Integer> indexMapAlt;
    protected LinkedList<EditableObject> pendingShapes;
    protected boolean busy;
    protected boolean flagBm;
    protected ArrayList<short[]> shortArrays;
    public ArrayList<int[]> intArrays;
    public Calendar calendar;
    public int[] bookmarkIndices;
    int breakIndex;
    protected float[] charWidths;
    protected float[] colRatios;
    protected ShapeParser shapeParser;
    protected IntArrayList autoShapeIndex;
    protected HashMap<Integer, Float> floatMap;
    protected long activeOffset;
    public Vector bookmarks;
    protected boolean[] bookmarkFlags;
    protected WordDocumentReader contextReader;
    private boolean[] flagArray;
    private int bodyOffset;
    private int nextElement;
    private Vector<FieldConverter> markList;
    private FileContext elementLookup;
    private int leftRunOffset;
    private int endIndex;
    private ArrayList<EditableObject> floatingObjects;
    private boolean dirty;
    private int pageIndex;
    private FileContext leftLayout;
    private OleEmbedExtractor positionCache;
    private ArrayList<RunBuilder> pageList;
    private ArrayList<SimpleAttributeSet> elementList;
    private ArrayList<CellBorder> attrList2;
    private ArrayList<TextProps> pendingObjects2;
    private ArrayList<FieldConverter> markListAlt;
    private ArrayList<CellFormat> pendingBorders;
    private boolean finished;
    private DoorsRecord sheetElements;
    private int currentLevel;
    private int[] colBoundaries;
    private byte[] flagBytes;
    private Vector<int[]> pendingRanges;
    private Hashtable<Integer, Vector> indexVectors;
    private Vector elementsBuffer;
    private Hashtable<Integer, Vector<FieldConverter>> lineTable;
    private Vector<FieldConverter> lineList;
    private Hashtable<Integer, Vector<CellRange>> breakCache;
    private Vector<CellRange> bookmarkStack;
    private long blockOffset;
    private boolean cursorSet;
    private Hashtable<Integer, Integer> mergeMap;
    private IntArrayList breakMap;
    private emo.fc.doc.model.FrameProps currentStyle; // choice: frame props, as CellUtil.buildFrameAttrs takes
    private emo.fc.doc.model.FrameProps handlerB;
    private boolean headerFlag;
    private IntArrayList leftEdges;
    private IntArrayList rightEdges;
    private int sectionCount;
    private boolean flagC;
    protected LineBuilder lineBuilder;
    private boolean dataReady;
    private byte[] boundaryBuffer;
    private byte[] buffer;
    private int dataMode;
    private boolean dataFlag;
    private int[] dataInts;
    private int[] dataIntsAlt;
    private int[] dataIntsMore;
    protected boolean flagE;
    protected int[] arrayIndex;
    protected int currentHeight;
    protected int rowIndex;
    protected int colIndex;
    protected int pageCount;
    protected int lineIndex2;
    protected int headerIndex;
    protected int bodyIndex;
    protected int boundary;
    protected int endOfSecond;
    protected int charIndex;
    protected int endOfFifth;
    protected int endOfSixth;
    protected int endOfSeventh;
    protected int breakIndex2;
    protected int anchorCount;
    protected int leftPageIndex;
    protected int colCount2;
    protected int colCursor;
    protected int baseLevel;
    protected String sourceDir = "";
    private int defaultFont = 111;
    private int defaultHeight = 111;
    private boolean defaultVisible = true;
    private int lineLimitA = 251;
    private int lineLimitB = 251;
    private Hashtable<Integer, Hashtable<Integer, Integer>> pendingFieldCounts = new Hashtable<>();
    private Hashtable<Integer, IntArrayList> pendingLinks = new Hashtable<>();
    public String sourceName = "";
    private Vector<FieldConverter> horizontalItems = new Vector<>();
    private Vector<FieldConverter> pendingB = new Vector<>();
    protected int commentCol = -1;
    private long baseOffset = 5764607523034234880L;
    protected int currentAttr = 251;
    private int currentRow = 251;
    private EntryLists[] blockStyleArray = null;
    private boolean[] borderFlags = new boolean[6];
    private DocReadUtility.PendingEdit cache2 = new DocReadUtility.PendingEdit();
    private int countDd = 0;
    private int countDe = 0;
    private int bufferPos = 0;
    private int bitPos = 0;
    private int countDh = 0;
    private int bitValue = 0;
    private int countDj = 0;
    private int countDk = 0;
    private int countDl = 0;
    private int blockSubIndex = 0;
    private int blockPos = 0;
    private int countDq = 0;
    private int countDr = 0;
    private int countDs = 0;
    private int countDt = 0;
    private int candidatePos = 0;
    public CompoundDocument context2;
    private File file;
    private String fileName;

    public BorderPool() {
    }

    public BorderPool(CompoundDocument compoundDocument, File file) {
        this(compoundDocument, file, true);
    }

    public BorderPool(CompoundDocument compoundDocument, File file, boolean z) {
        context2 = compoundDocument;
        this.file = file;
        sourceDir = file.getParent();
        sourceName = file.getName();
        fileName = file.getPath();
        setTracking(z);
    }

    public BorderPool(CompoundDocument compoundDocument, String str) {
        this(compoundDocument, str, true);
    }

    public BorderPool(CompoundDocument compoundDocument, String str, boolean z) {
        context2 = compoundDocument;
        sourceDir = str;
        sourceName = str;
        fileName = str;
        setTracking(z);
    }

    private void clearPendingBands() {
        try {
            int size1 = cacheH.size() - 2;
            int size2 = cacheF.size();
            if (size1 == size2) {
                return;
            }
            int index1, index2;
            if (size1 < size2) {
                index1 = size1;
                for (index2 = size2; index1 < index2; index2--) {
                    cacheF.removeAt(index1);
                }
            } else {
                index1 = size2;
                for (index2 = size1; index1 < index2; index2--) {
                    cacheH.removeAt(index1);
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void clearPendingBandsPair() {
        int i;
        try {
            int size1 = cacheG.size() - 2;
            int size2 = cacheE.size();
            int count = 0;
            // drop trailing pairs of zero entries
            for (i = size2 - 1; i > 0; i--) {
                if (cacheE.at(i) != 0 || cacheE.at(i - 1) != 0) {
                    break;
                }
                cacheE.removeAt(i);
                count++;
            }

            for (i = size1 + 1; i > size1 + 1 - count; i--) {
                cacheG.removeAt(i);
            }

            size2 = cacheE.size();
            size1 = cacheG.size() - 2;
            if (size1 == size2) {
                return;
            }

            int index1;
            int index2;
            if (size1 < size2) {
                index1 = size1;

                for (index2 = size2; index1 < index2; index2--) {
                    cacheE.removeAt(index1);
                }
            } else {
                index1 = size2;

                for (index2 = size1; index1 < index2; index2--) {
                    cacheG.removeAt(index1);
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void applyCurrentMark() {
        if (currentLine.pendingRun != null) {
            alignModel.setTextDirection(currentLine.attributes, currentLine.pendingRun.textDirection);
            alignModel.setTabStops(currentLine.attributes, CellUtil.buildFrameAttrs(currentLine.pendingRun));
        }
    }

    private void storeBufferedLists() {
        indexVectors.put(currentLevel, elementsBuffer);
        lineTable.put(currentLevel, lineList);
        breakCache.put(currentLevel, bookmarkStack);
    }

    private void resetBuffers() {
        elementsBuffer = new Vector<>();
        lineList = new Vector<>();
        bookmarkStack = new Vector<>();
    }

    private FieldConverter createPlaceholderMark() {
        RunBuilder runBuilder = newTextRun();
        runBuilder.textLength = 1;
        runBuilder.byteCount = 1;
        runBuilder.text = new char[]{'\n'};
        FieldConverter node = obtainNode();
        alignModel.setBasedStyle(node.attributes, 0);
        node.runLength = 1;
        node.runs = new Vector<>(1);
        node.runs.add(runBuilder);
        node.setInitialized(true);
        return node;
    }

    private Object[] buildFtSheet() {
        FieldConverter savedLine = currentLine;
        int size = elementsBuffer.size();
        if (size > 1
                && lineList.size() != 0) {
            buildColumnBoundaries(); // choice: the step that lines up the rows' cell edges and fills colBoundaries, which the next line tests; it had no caller
            if (colBoundaries.length <= 1) {
                return null;
            }

            if (currentLevel == 1) {
                headerFlag = true;
            }

            Workbook workbook = position.getOwner().getWorkBook();
            if (workbook == null) {
                workbook = (Workbook) ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", new Object[]{dataReader});
                dataReader.setWorkBook(workbook);
            }

            sectionCount = sectionCount == 0 ? workbook.getCtrlFTSheetID() : sectionCount + 1;
            ftSheet = workbook.addFTSheet(sectionCount, size + 251 + 10, -1);
            sheetElements = ftSheet.getRecord(); // choice: the new table sheet's cell record, taken right after addFTSheet as WriterParser:508-509 and DocxTableReader:4132-4133 do
            ftSheet.setDirty(false);
            sheetElements.setDirty(false);
            int n = ftSheet.getSheetId();
            if (layoutInfo == null) {
                layoutInfo = workbook.getLibSet();
            }

            int rowCount = lineList.size();
            int n2 = colBoundaries.length - 1;
            int lastRow = rowCount - 1;
            ftSheet.setAttrAtIndex(lastRow, n2, (CellAttribute) null, 1024);

            for (int i = n2; i > 0; i--) {
                ftSheet.setColumnAttribute(i - 1, 16263, (int) ((colBoundaries[i] - colBoundaries[i - 1]) * 50.0F));
            }

            FieldConverter fieldConverter2 = lineList.get(0);
            int lines = lineList.size();

            int i2;
            for (int i = 1; i < lines; i++) {
                i2 = lineList.get(i).fieldState.langIndex;
                fieldConverter2.fieldState.langIndex = Math.min(fieldConverter2.fieldState.langIndex, i2);
                i2 = lineList.get(i).fieldState.highlightIndex;
                fieldConverter2.fieldState.highlightIndex = Math.min(fieldConverter2.fieldState.highlightIndex, i2);
            }

            lines = lineList.size();
            boolean hasHidden = false;

            TextProps textProperties;
            for (i2 = 0; i2 < lines; i2++) {
                if (lineList.get(i2).fieldState.inUse) {
                    hasHidden = true;
                    break;
                }
            }

            if (hasHidden) {
                lines = lineList.size();

                for (i2 = 0; i2 < lines; i2++) {
                    textProperties = lineList.get(i2).fieldState;
                    int size2 = textProperties.shadings.length;

                    for (int j = 0; j < size2; j++) {
                        textProperties.shadings[j].indent = textProperties.tabPositions[j + 1] - textProperties.tabPositions[j];
                        textProperties.shadings[j].rowHeight = 3;
                    }
                }
            }

            CellFormat[] cellFormats = fieldConverter2.fieldState.shadings;
            short[] tabPositions = fieldConverter2.fieldState.tabPositions;
            if (pendingRanges != null) {
                pendingRanges.clear();
            } else {
                pendingRanges = new Vector<>();
            }

            flagBytes = DocFormatConstants.emptyBytes;
            SimpleAttributeSet simpleAttributeSet = obtainAttributes(); // choice: popElement takes a set from the attribute pool, as obtainAttributes does
            TableModel tableModel = TableFactory.createTableModel();
            int[] columnWidths = CellUtil.applyParagraphLayout(tableModel, fieldConverter2.fieldState, fieldConverter2.pendingRun, simpleAttributeSet, ftSheet, sheetElements, layoutInfo, alignModel, attrBuilder, context, contextReader.legacyFormat);
            int indentValue = fieldConverter2.fieldState.fontIndex > 0 ? fieldConverter2.fieldState.fontIndex << 1 : 0;
            textProperties = fieldConverter2.fieldState;
            mergeMap = new Hashtable<>();
            breakMap = new IntArrayList();
            int n3 = FillAttrKit.buildColorFill(context, 268435479, -1, 0, -1, null, -1, null, 0);
            int frameAttr = alignModel.createElementAttrs(-1, 268435468);
            ftSheet.setAttrAtIndex(0, n2, (CellAttribute) null, 1024);
            int cellRow = 0;
            int startParaOffset = 1;
            int startIndex = 0;
            int cellColumn = 1;

            for (int index = 0; index < size; index++) {
                try {
                    Object obj = elementsBuffer.get(index);
                    if (obj != null) {
                        if (obj instanceof Object[]) {
                            if (startParaOffset != 0) {
                                breakMap.add(lineLimitA);
                                startParaOffset = 0;
                            }

                            Object[] objects = (Object[]) obj;
                            Paragraph[] paragraphs = new Paragraph[]{WpTextUtils.insertElement(document, (SimpleAttributeSet) objects[0], 1L, 2L, ((SimpleAttributeSet) objects[3]).getOtherAttr()), (Paragraph) objects[1]};
                            sheetElements.setRow(lineLimitA, paragraphs);
                            ++lineLimitA;
                        } else {
                            FieldConverter fieldConverter = (FieldConverter) obj;
                            if (!fieldConverter.lastBreak) {
                                currentLine = fieldConverter;
                                if (startIndex < cellFormats.length) {
                                    if (startParaOffset != 0) {
                                        breakMap.add(lineLimitA);
                                        startParaOffset = 0;
                                    }

                                    int endIndex = startIndex + 1;
                                    if (cellFormats[startIndex].wrapText) {
                                        int length = cellFormats.length;

                                        while (endIndex < length && cellFormats[endIndex].shrinkToFit) {
                                            ++endIndex;
                                        }
                                    }

                                    int cellX = tabPositions[endIndex] - tabPositions[startIndex];
                                    int startX = cellX > indentValue ? cellX - indentValue : 0;
                                    if (!fieldConverter.fieldState.visible) {
                                        if (!cellFormats[startIndex].locked || cellFormats[startIndex].hidden) {
                                            applyAutoShapes(sheetElements, lineLimitA, fieldConverter2.fieldState, cellFormats[startIndex], startX);
                                            ++lineLimitA;
                                        }
                                    } else {
                                        CellUtil.mergeCellSpan(cellRow, startIndex, endIndex, cellFormats, tabPositions, flagBytes, pendingRanges);
                                        if ((cellFormats[startIndex].locked || cellFormats[startIndex].shrinkToFit)
                                                && (!cellFormats[startIndex].hidden && !cellFormats[startIndex].wrapText)) {
                                            CellUtil.incrementCount(mergeMap, lineLimitA);
                                        } else {
                                            applyAutoShapes(sheetElements, lineLimitA, fieldConverter2.fieldState, cellFormats[startIndex], startX);
                                            ++lineLimitA;
                                            if (cellFormats[startIndex].wrapText) {
                                                int remaining = endIndex - startIndex - 1;

                                                while (remaining > 0) {
                                                    Object obj2 = elementsBuffer.get(++index);
                                                    if (obj2 instanceof FieldConverter && ((FieldConverter) obj2).fieldState != null && ((FieldConverter) obj2).fieldState.visible) {
                                                        --remaining;
                                                    }

                                                    CellUtil.incrementCount(mergeMap, lineLimitA);
                                                }
                                            }

                                            if (startIndex < tabPositions.length) {
                                                int columnIndex = CellUtil.indexOfValue(tabPositions[startIndex], colBoundaries);
                                                ComposeElement element = new ComposeElement(sheetElements, lineLimitB, lineLimitA, frameAttr, (short) 10000);
                                                TableUtils.setCellObjectWithFlags(ftSheet, cellRow, columnIndex, element, 2);
                                            }
                                        }

                                        cellColumn = CellUtil.indexOfValue(tabPositions[endIndex], colBoundaries);
                                        lineLimitB = lineLimitA;
                                        startIndex = endIndex;
                                        startParaOffset = 1;
                                    }

                                    registerSection(fieldConverter);
                                }
                            } else {
                                breakMap.add(-lineLimitA);
                                Object[] records = new Object[2];
                                records[0] = WpTextUtils.insertElementWithAttrs(document, fieldConverter.attributes, 1L, 2L);
                                SimpleAttributeSet simpleAttributeSet3 = fieldConverter.runs.elementAt(0).model;
                                if (AttributeTextBuilder.hasAttribute(simpleAttributeSet3, 32732)) {
                                    simpleAttributeSet3.removeAttr(32732);
                                }

                                records[1] = WpTextUtils.createTextElement(document, simpleAttributeSet3,
                                        new char[]{});
                                sheetElements.setRow(lineLimitA, records);
                                ComposeElement element = new ComposeElement(sheetElements, lineLimitA, lineLimitA + 1, frameAttr, (short) 10000);

                                for (; TableUtils.getCellValue(ftSheet, cellRow, cellColumn) instanceof ComposeElement; ++cellColumn) {
                                }

                                TableUtils.setCellObjectWithFlags(ftSheet, cellRow, cellColumn, element, 2);
                                lineLimitB = ++lineLimitA;
                                if (fieldConverter2.fieldState.borders != null && !CellUtil.sameBorders(fieldConverter2.fieldState.borders, textProperties.borders)) {
                                    int length = fieldConverter2.fieldState.shadings.length;

                                    // borders left at -1 take the table's outer or inside borders
                                    for (int col = 0; col < length; ++col) {
                                        CellFormat cellFormat;
                                        CellBorder cellBorder;
                                        if (fieldConverter2.fieldState.shadings[col].topBorder != null && fieldConverter2.fieldState.shadings[col].topBorder.thickness == -1) {
                                            if (cellRow == 0) {
                                                cellFormat = fieldConverter2.fieldState.shadings[col];
                                                cellBorder = (CellBorder) fieldConverter2.fieldState.borders[0].clone();
                                            } else {
                                                cellFormat = fieldConverter2.fieldState.shadings[col];
                                                cellBorder = (CellBorder) fieldConverter2.fieldState.borders[4].clone();
                                            }
                                            cellFormat.topBorder = cellBorder;
                                        }

                                        if (fieldConverter2.fieldState.shadings[col].leftBorder != null && fieldConverter2.fieldState.shadings[col].leftBorder.thickness == -1) {
                                            if (col == 0) {
                                                cellFormat = fieldConverter2.fieldState.shadings[col];
                                                cellBorder = (CellBorder) fieldConverter2.fieldState.borders[1].clone();
                                            } else {
                                                cellFormat = fieldConverter2.fieldState.shadings[col];
                                                cellBorder = (CellBorder) fieldConverter2.fieldState.borders[5].clone();
                                            }
                                            cellFormat.leftBorder = cellBorder;
                                        }

                                        if (fieldConverter2.fieldState.shadings[col].bottomBorder != null && fieldConverter2.fieldState.shadings[col].bottomBorder.thickness == -1) {
                                            if (cellRow == lastRow) {
                                                cellFormat = fieldConverter2.fieldState.shadings[col];
                                                cellBorder = (CellBorder) fieldConverter2.fieldState.borders[2].clone();
                                            } else {
                                                cellFormat = fieldConverter2.fieldState.shadings[col];
                                                cellBorder = (CellBorder) fieldConverter2.fieldState.borders[4].clone();
                                            }
                                            cellFormat.bottomBorder = cellBorder;
                                        }

                                        if (fieldConverter2.fieldState.shadings[col].rightBorder != null && fieldConverter2.fieldState.shadings[col].rightBorder.thickness == -1) {
                                            if (col == length - 1) {
                                                cellFormat = fieldConverter2.fieldState.shadings[col];
                                                cellBorder = (CellBorder) fieldConverter2.fieldState.borders[3].clone();
                                            } else {
                                                cellFormat = fieldConverter2.fieldState.shadings[col];
                                                cellBorder = (CellBorder) fieldConverter2.fieldState.borders[5].clone();
                                            }
                                            cellFormat.rightBorder = cellBorder;
                                        }
                                    }
                                }

                                CellUtil.buildTableRows(fieldConverter2.fieldState, cellRow, n2, columnWidths, ftSheet, sheetElements, attrBuilder, sectionAttrBuilder, context, colBoundaries, layoutInfo, bookmarkStack, n3, indentValue);
                                ++cellRow;
                                if (cellRow < rowCount) {
                                    ftSheet.setAttrAtIndex(cellRow, n2, (CellAttribute) null, 1024);
                                    fieldConverter2 = lineList.get(cellRow);
                                    cellFormats = fieldConverter2.fieldState.shadings;
                                    tabPositions = fieldConverter2.fieldState.tabPositions;
                                    int rangeCount = pendingRanges.size();

                                    for (int r = flagBytes.length - 1; r > -1; --r) {
                                        if (r < rangeCount) {
                                            int[] numbers = pendingRanges.get(r);
                                            if (flagBytes[r] != 3) {
                                                int i2r = numbers[0];
                                                int i3r = numbers[0] + numbers[3];
                                                int columnIndex = CellUtil.indexOfValue(numbers[1], colBoundaries);
                                                int columnIndex2 = CellUtil.indexOfValue(numbers[2], colBoundaries);
                                                bookmarkStack.add(new CellRange(i2r, columnIndex, i3r - 1, columnIndex2 - 1));
                                                pendingRanges.remove(r);
                                            }
                                        }
                                    }

                                    flagBytes = new byte[pendingRanges.size()];
                                    startIndex = 0;
                                } else if (cellRow == rowCount) {
                                    int rangeCount = pendingRanges.size();

                                    for (int r = flagBytes.length - 1; r > -1; --r) {
                                        if (r < rangeCount) {
                                            int[] numbers = pendingRanges.get(r);
                                            int i2r = numbers[0];
                                            int i3r = numbers[0] + numbers[3];
                                            int columnIndex = CellUtil.indexOfValue(numbers[1], colBoundaries);
                                            int columnIndex2 = CellUtil.indexOfValue(numbers[2], colBoundaries);
                                            bookmarkStack.add(new CellRange(i2r, columnIndex, i3r - 1, columnIndex2 - 1));
                                        }
                                    }
                                }

                                registerSection(fieldConverter); // choice: same row-end step as the registerSection call above
                                cellColumn = 1;
                                startParaOffset = 1;
                            }
                        }
                    }
                } catch (Exception exception) {
                    ShapeUtil.logException(exception);
                    break;
                }
            }

            if (mergeMap != null && !mergeMap.isEmpty()) {
                pendingFieldCounts.put(n, mergeMap);
            }

            if (breakMap != null && !breakMap.isEmpty()) {
                pendingLinks.put(n, breakMap);
            }

            tableModel.setSheetID(n);
            tableModel.setStartRow(0);
            tableModel.setEndRow(lastRow);
            tableModel.setStartCol(0);
            tableModel.setEndCol(n2 - 1 + 1);
            int i3 = anchor.addValue(89, tableModel); // choice: the table model is appended to row 89 and its column goes to the paragraph's attribute 16048, as DocxTableReader:4192 and WriterParser:605 do
            Paragraph paragraph = WpTextUtils.createTextElement(document, null, new char[]{});
            short[] shorts = AttributeTextBuilder.setAttr(paragraph.getOtherAttr(), 16048, i3);
            paragraph.setOtherAttr(shorts);
            ftSheet.setMergeRanges(bookmarkStack); // choice: bookmarkStack holds the merged cell ranges (rows and columns a cell spans); WriterParser:611 hands its merged ranges to the table sheet the same way
            lineLimitA = 251;
            lineLimitB = 251;
            currentLine = savedLine;
            ftSheet.setDirty(true);
            sheetElements.setDirty(true);
            SimpleAttributeSet alignAttributes = new SimpleAttributeSet(shorts);
            if (currentLevel == 1) {
                if (currentStyle != null && !alignModel.isNeedRaoPai(simpleAttributeSet)) {
                    alignModel.setTabStops(alignAttributes, CellUtil.buildFrameAttrs(currentStyle));
                }

                currentStyle = null;
                headerFlag = false;
            }

            return new Object[]{simpleAttributeSet, paragraph, savedLine, alignAttributes};
        }
        return null;
    }
    protected int extraIndex;

    // Aligns the cell positions of consecutive table rows and collects the shared column edges.
    private void buildColumnBoundaries() {
        // lineList must be set, and it is null after releaseCaches. An empty list gives an empty
        // array here, whereas resetCaches and releaseCaches set colBoundaries to null.
        if (this.lineList.size() == 0) {
            this.colBoundaries = new int[0];
            return;
        }
        if (this.leftEdges != null) {
            this.leftEdges.clear();
        } else {
            this.leftEdges = new IntArrayList();
        }
        if (this.rightEdges != null) {
            this.rightEdges.clear();
        } else {
            this.rightEdges = new IntArrayList();
        }
        int size = this.lineList.size();
        IntArrayList previousEdges = null;
        for (int i = 0; i < size; i++) {
            FieldConverter line = this.lineList.elementAt(i);
            if (line.rowInfo != null) {
                short[] positions = line.rowInfo.cellPositions;
                CellMerge[] flags = line.rowInfo.cellFlags;
                // In the first row every merged cell is marked continued, which lets the seeding
                // step below record a pair for each of them.
                if (i == 0) {
                    for (int c = 0; c < flags.length; c++) {
                        if (!flags[c].continued && flags[c].merged) {
                            flags[c].continued = true;
                        }
                    }
                }
                // In the last row a merged continued cell loses both flags, so it records no pair
                // and takes no part in alignment. With a single row both steps apply, and no
                // merged cell survives.
                if (i == size - 1) {
                    for (int c = 0; c < flags.length; c++) {
                        if (flags[c].continued && flags[c].merged) {
                            flags[c].continued = false;
                            flags[c].merged = false;
                        }
                    }
                }
                if (positions != null) {
                    int length = positions.length;
                    // Positions that fail the check are rebuilt from the first one. For the first
                    // row with positions, cells are spaced 2000 apart (e.g. 100, 2100, 4100) and
                    // the row gets layoutMode 1. Later rows reuse the known edge at the same index
                    // when it lies past the previous cell; otherwise they step 2000 on and record
                    // that as a new edge.
                    if (!arePositionsValid(positions, flags, length)) {
                        if (this.leftEdges.size() == 0) {
                            line.rowInfo.layoutMode = 1;
                            for (int c = 1; c < length; c++) {
                                positions[c] = (short) (positions[c - 1] + 2000);
                            }
                        } else {
                            for (int c = 1; c < length; c++) {
                                if (c < this.leftEdges.size() && this.leftEdges.get(c) > positions[c - 1]) {
                                    positions[c] = (short) this.leftEdges.get(c);
                                } else {
                                    positions[c] = (short) (positions[c - 1] + 2000);
                                    this.leftEdges.add(positions[c]);
                                }
                            }
                        }
                    }
                    // In the first row that has positions, its distinct positions seed the edges,
                    // and each merged continued cell records its start and its neighbour's
                    // position as a pair.
                    if (this.leftEdges.size() == 0) {
                        for (int c = 0; c < length; c++) {
                            if (!this.leftEdges.contains(positions[c])) {
                                this.leftEdges.addSorted(positions[c]);
                            }
                            if (c < flags.length && flags[c].continued && flags[c].merged) {
                                int next = c + 1;
                                if (next < length && (!this.rightEdges.contains(positions[c]) || !this.rightEdges.contains(positions[next]))) {
                                    this.rightEdges.add(positions[c]);
                                    this.rightEdges.add(positions[next]);
                                }
                            }
                        }
                    } else {
                        for (int c = 0; c < length; c++) {
                            if (c < flags.length && !flags[c].continued && flags[c].merged) {
                                int next = c + 1;
                                if (next < length) {
                                    if (previousEdges != null && previousEdges.size() != 0) {
                                        if (previousEdges.size() > 0) {
                                            int count = previousEdges.size();
                                            // edges are stored as start/end pairs
                                            for (int e = 0; e < count - 1; e += 2) {
                                                int start = previousEdges.get(e);
                                                // Previous pairs match on their start within 8
                                                // units, and the cell's right neighbour then takes
                                                // the pair's end. Example: pair (1000, 3000), cell
                                                // at 1004 and neighbour at 2900. The neighbour
                                                // becomes 3000 and the shift is 100, so every cell
                                                // from c + 2 on also moves right by 100. A shift of
                                                // 8 or less, or a leftward one, moves only the
                                                // neighbour.
                                                if (positions[c] >= start - 8 && positions[c] <= start + 8) {
                                                    e++;
                                                    int end = previousEdges.get(e);
                                                    int shift = end - positions[next];
                                                    positions[next] = (short) end;
                                                    if (shift > 8) {
                                                        for (int r = c + 2; r < length; r++) {
                                                            positions[r] += shift;
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // With no previous pairs this cell stops counting as
                                        // merged, which also skips the alignment below.
                                        flags[c].merged = false;
                                    }
                                    // Still a merged start cell, so align it to the previous row.
                                    // The first previous position within 8 units counts as a match
                                    // and nothing moves. Otherwise the first previous position
                                    // beyond the cell becomes the target, or the one before it
                                    // when that cell is merged and closer. Example: previous
                                    // positions [0, 900, 1200], cell 1 merged, this cell at 1000.
                                    // The search stops at 1200, but 900 is only 100 away against
                                    // 200, so every cell from here on shifts by -100. A target of
                                    // 0 means nothing was found and nothing shifts.
                                    if (!flags[c].continued && flags[c].merged) {
                                        // If the previous row has no row info or no positions,
                                        // this throws; the exception is logged and this cell keeps
                                        // its position.
                                        try {
                                            short[] prevPositions = this.lineList.elementAt(i - 1).rowInfo.cellPositions;
                                            CellMerge[] prevFlags = this.lineList.elementAt(i - 1).rowInfo.cellFlags;
                                            int prevLength = prevPositions.length;
                                            int p = 0;
                                            short target = 0;
                                            boolean matched = false;
                                            while (p < prevLength) {
                                                if (prevPositions[p] >= positions[c] - 8 && prevPositions[p] <= positions[c] + 8) {
                                                    matched = true;
                                                    break;
                                                }
                                                if (prevPositions[p] > positions[c] + 8) {
                                                    target = prevPositions[p];
                                                    if (p >= 1 && prevFlags[p - 1].merged
                                                            && prevPositions[p] - positions[c] > positions[c] - prevPositions[p - 1]) {
                                                        target = prevPositions[p - 1];
                                                    }
                                                    break;
                                                }
                                                p++;
                                            }
                                            if (!matched && target != 0) {
                                                short shift = (short) (target - positions[c]);
                                                for (int r = c; r < length; r++) {
                                                    positions[r] += shift;
                                                }
                                            }
                                        } catch (Exception e) {
                                            ShapeUtil.logException(e);
                                        }
                                    }
                                }
                            }
                            // snap the position to a known edge within 8 units, or record it as a new edge
                            int edgeCount = this.leftEdges.size();
                            // leftEdges is kept in ascending order. A position within 8 units of
                            // an edge snaps to it, with the lower edge checked first; otherwise
                            // the position is inserted in order. Example with edges [0, 1000]:
                            // 1005 and 995 both become 1000, and 1010 is added after it. Each
                            // position changes the list at most once before breaking, so the count
                            // taken above stays valid.
                            for (int e = 0; e < edgeCount; e++) {
                                int edge = this.leftEdges.get(e);
                                if (positions[c] == edge) {
                                    break;
                                }
                                if (positions[c] > edge) {
                                    if (e == edgeCount - 1) {
                                        if (positions[c] < edge + 8) {
                                            positions[c] = (short) edge;
                                            break;
                                        }
                                        this.leftEdges.addSorted(positions[c]);
                                        break;
                                    }
                                } else {
                                    if (e == 0) {
                                        if (positions[c] > edge - 8) {
                                            positions[c] = (short) edge;
                                            break;
                                        }
                                        this.leftEdges.insert(positions[c], 0);
                                        break;
                                    }
                                    int prevEdge = this.leftEdges.get(e - 1);
                                    if (positions[c] > prevEdge) {
                                        if (positions[c] < prevEdge + 8) {
                                            positions[c] = (short) prevEdge;
                                            break;
                                        }
                                        if (positions[c] > edge - 8) {
                                            positions[c] = (short) edge;
                                            break;
                                        }
                                        this.leftEdges.insert(positions[c], e);
                                        break;
                                    }
                                }
                            }
                        }
                        // Every merged cell of this row, continued or not, records its start and
                        // its neighbour's position for the next row, unless both values are
                        // already present.
                        for (int c = 0; c < length; c++) {
                            if (c < flags.length) {
                                int next = c + 1;
                                if (next < length && flags[c].merged && (!this.rightEdges.contains(positions[c]) || !this.rightEdges.contains(positions[next]))) {
                                    this.rightEdges.add(positions[c]);
                                    this.rightEdges.add(positions[next]);
                                }
                            }
                        }
                    }
                    // Swap the lists: this row's pairs become previousEdges for the next row, and
                    // the old previous list is cleared and reused. Each row is therefore compared
                    // only with the last row that had positions. Rows without row info or
                    // positions leave previousEdges as it was.
                    IntArrayList finished = this.rightEdges;
                    if (previousEdges == null) {
                        this.rightEdges = new IntArrayList();
                    } else {
                        this.rightEdges = previousEdges;
                        previousEdges.clear();
                    }
                    previousEdges = finished;
                }
            }
        }
        this.colBoundaries = this.leftEdges.toArray();
    }

    /**
     * True when the row's cell edges (rgdxaCenter of sprmTDefTable) rise from cell to cell, as
     * MS-DOC requires of them; buildColumnBoundaries respaces the edges of a row that fails. The
     * merge flags do not enter the test: a merged cell keeps its own edges.
     */
    private boolean arePositionsValid(short[] positions, CellMerge[] flags, int length) {
        for (int c = 1; c < length; c++) {
            if (positions[c] <= positions[c - 1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fresh empty tables and the 251 line limits the fields start with. colBoundaries goes back to
     * null until buildColumnBoundaries runs.
     */
    private void resetCaches() {
        this.currentLevel = 0;
        this.resetBuffers();
        this.indexVectors = new Hashtable<>();
        this.lineTable = new Hashtable<>();
        this.breakCache = new Hashtable<>();
        this.lineLimitA = 251;
        this.lineLimitB = 251;
        this.colBoundaries = null;
    }

    /**
     * Empties and drops every cache. lineList is null afterwards, so buildColumnBoundaries cannot
     * run until a new list is set.
     */
    private void releaseCaches() {
        this.sectionCount = 0;
        if (this.leftEdges != null) {
            this.leftEdges.clear();
            this.leftEdges = null;
        }
        if (this.rightEdges != null) {
            this.rightEdges.clear();
            this.rightEdges = null;
        }
        this.currentLevel = 0;
        if (this.indexVectors != null) {
            this.indexVectors.clear();
            this.indexVectors = null;
        }
        if (this.elementsBuffer != null) {
            this.elementsBuffer.clear();
            this.elementsBuffer = null;
        }
        if (this.lineTable != null) {
            this.lineTable.clear();
            this.lineTable = null;
        }
        if (this.lineList != null) {
            this.lineList.clear();
            this.lineList = null;
        }
        if (this.breakCache != null) {
            this.breakCache.clear();
            this.breakCache = null;
        }
        if (this.bookmarkStack != null) {
            this.bookmarkStack.clear();
            this.bookmarkStack = null;
        }
        this.colBoundaries = null;
        this.flagBytes = null;
        if (this.pendingRanges != null) {
            this.pendingRanges.clear();
            this.pendingRanges = null;
        }
    }

    /**
     * Two independent passes with the same shape. When columnsEnabled, horizontalItems are walked
     * against contextReader.offsets; when hasEndOffsets, pendingB is walked against
     * contextReader.indexes2. leftPageIndex and colCursor are not reset, so each pass resumes from
     * its current value, and both passes may rewrite boundary entries in those arrays.
     */
    private void distributeItems() {
        int limit;
        int k1;
        int k;
        if (this.columnsEnabled && this.horizontalItems.size() > 0) {
            this.rowIndex = 0;
            this.bitStateC = 3458764513820540928L;
            int hj = this.defaultFont;
            // Using length - 2 keeps the look-ahead read offsets[leftPageIndex + 2] inside the
            // array, since that read happens only while anchorCount < k.
            k = this.contextReader.offsets.length - 2;
            k1 = this.horizontalItems.size();
            for (int j1 = 0; j1 < k1; j1++) {
                this.currentLine = this.horizontalItems.get(j1);
                // The running position counts lines without runs too, but only lines with runs are
                // committed and can cross a boundary.
                this.rowIndex += this.currentLine.runLength;
                if (this.currentLine.runs.size() != 0) {
                    this.bitStateC = this.commitCursor(this.bitStateC, 1, true);
                    // On crossing the boundary at the last anchor: when anchorCount < k, this
                    // boundary is replaced by the next one and k drops by one. Otherwise, if the
                    // position is still short of footnoteTextLength - 1, the boundary is stretched
                    // to that value. In both cases the index does not advance on this line.
                    if (this.rowIndex >= this.contextReader.offsets[this.leftPageIndex + 1]) {
                        if (this.leftPageIndex == this.anchorCount - 1) {
                            if (this.anchorCount < k) {
                                this.contextReader.offsets[this.leftPageIndex + 1] = this.contextReader.offsets[this.leftPageIndex + 2];
                                --k;
                                continue;
                            }

                            if (this.rowIndex < this.settings.at80 - 1) {
                                this.contextReader.offsets[this.leftPageIndex + 1] = this.settings.at80 - 1;
                                continue;
                            }
                        }

                        if (hj < this.defaultFont) {
                            limit = this.cpConverter.allocate(this.contextReader.stamps[this.leftPageIndex], true);
                            Paragraph j = WpTextUtils.createHeaderParagraphWithAttrs(this.document, hj, this.defaultFont, limit);
                            this.position.putValue(104, this.leftPageIndex, j);
                            hj = this.defaultFont;
                        }

                        ++this.leftPageIndex;
                    }

                    // Stop once every anchor or every usable boundary has been passed.
                    if (this.leftPageIndex == this.anchorCount || this.leftPageIndex == k) {
                        break;
                    }
                }
            }
        }

        if (this.hasEndOffsets && this.pendingB.size() > 0) {
            this.colIndex = 0;
            this.bitStateD = 4611686018427387904L;
            int hj = this.defaultFont;
            k = this.contextReader.indexes2.length - 2;
            k1 = this.pendingB.size();
            for (int j1 = 0; j1 < k1; j1++) {
                this.currentLine = this.pendingB.get(j1);
                this.colIndex += this.currentLine.runLength;
                if (this.currentLine.runs.size() != 0) {
                    this.bitStateD = this.commitCursor(this.bitStateD, 4, true);
                    // Same boundary handling as the first pass, using colCount2, indexes2 and
                    // endnoteTextLength.
                    if (this.colIndex >= this.contextReader.indexes2[this.colCursor + 1]) {
                        if (this.colCursor == this.colCount2 - 1) {
                            if (this.colCount2 < k) {
                                this.contextReader.indexes2[this.colCursor + 1] = this.contextReader.indexes2[this.colCursor + 2];
                                --k;
                                continue;
                            }

                            if (this.colIndex < this.settings.at96 - 1) {
                                this.contextReader.indexes2[this.colCursor + 1] = this.settings.at96 - 1;
                                continue;
                            }
                        }

                        if (hj < this.defaultFont) {
                            limit = this.cpConverter.allocate(this.contextReader.stampsF[this.colCursor], true);
                            Paragraph j = WpTextUtils.createFooterParagraphWithAttrs(this.document, hj, this.defaultFont, limit);
                            this.position.putValue(105, this.colCursor, j);
                            hj = this.defaultFont;
                        }

                        ++this.colCursor;
                    }

                    if (this.colCursor == this.colCount2 || this.colCursor == k) {
                        break;
                    }
                }
            }
        }
    }

    // Each block holds three entry lists per kind; every list fills one record slot.
    private void emitBorderRecords() {
        // bookmarkIndices is only checked for null; both arrays must be present for anything to be
        // written.
        if (this.bookmarkIndices != null && this.blockStyleArray != null) {
            int hj = this.defaultFont;
            this.bitStateA = 1152921504606846976L;
            this.bitStateB = 2305843009213693952L;
            // Record 102 paragraphs are based on style id 31 and record 103 paragraphs on style id
            // 32.
            SimpleAttributeSet attr = new SimpleAttributeSet();
            this.alignModel.setBasedStyle(attr, this.alignModel.getStyleIndexByID(31));
            SimpleAttributeSet attr1 = new SimpleAttributeSet();
            this.alignModel.setBasedStyle(attr1, this.alignModel.getStyleIndexByID(32));
            // t numbers slots as 3 * block + list; for example, block 2's third list goes to slot
            // 8. A null block still advances t by 3, so later blocks keep their slots.
            int t = 0;

            int i;
            // Only block 0 gets a style slot for a missing list; a missing list in a later block
            // leaves its slot unset.
            for(i = 0; i < this.blockStyleArray.length; ++i) {
                if (this.blockStyleArray[i] != null) {
                    if (this.blockStyleArray[i].kernEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].kernEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].kernEntries.elementAt(e);
                            // All entries of a list are committed before computeOffsetInBlock,
                            // which takes the state they produced. bitStateA carries on across
                            // lists and blocks.
                            this.bitStateA = this.commitCursor(this.bitStateA, 2, true);
                        }

                        this.bitStateA = this.computeOffsetInBlock(this.bitStateA, 2, true, attr);
                        Paragraph j = WpTextUtils.createHeaderParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(102, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.insertParagraphElement(hj, t, attr, 102);
                    }

                    ++t;
                    if (this.blockStyleArray[i].glyphEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].glyphEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].glyphEntries.elementAt(e);
                            this.bitStateA = this.commitCursor(this.bitStateA, 2, true);
                        }

                        this.bitStateA = this.computeOffsetInBlock(this.bitStateA, 2, true, attr);
                        Paragraph j = WpTextUtils.createHeaderParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(102, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.insertParagraphElement(hj, t, attr, 102);
                    }

                    ++t;
                    if (this.blockStyleArray[i].fontEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].fontEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].fontEntries.elementAt(e);
                            this.bitStateA = this.commitCursor(this.bitStateA, 2, true);
                        }

                        this.bitStateA = this.computeOffsetInBlock(this.bitStateA, 2, true, attr);
                        Paragraph j = WpTextUtils.createHeaderParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(102, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.insertParagraphElement(hj, t, attr, 102);
                    }

                    ++t;
                } else if (i == 0) {
                    hj = this.insertParagraphElement(hj, t, attr, 102);
                    ++t;
                    hj = this.insertParagraphElement(hj, t, attr, 102);
                    ++t;
                    hj = this.insertParagraphElement(hj, t, attr, 102);
                    ++t;
                } else {
                    t += 3;
                }
            }

            // Record 103 restarts at slot 0, so block i uses slots 3 * i to 3 * i + 2 in both
            // records.
            t = 0;

            for(i = 0; i < this.blockStyleArray.length; ++i) {
                if (this.blockStyleArray[i] != null) {
                    if (this.blockStyleArray[i].extraEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].extraEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].extraEntries.elementAt(e);
                            this.bitStateB = this.commitCursor(this.bitStateB, 2, true);
                        }

                        this.bitStateB = this.computeOffsetInBlock(this.bitStateB, 2, true, attr1);
                        Paragraph j = WpTextUtils.createFooterParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(103, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.insertParagraphElement(hj, t, attr1, 103);
                    }

                    ++t;
                    if (this.blockStyleArray[i].hintEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].hintEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].hintEntries.elementAt(e);
                            this.bitStateB = this.commitCursor(this.bitStateB, 2, true);
                        }

                        this.bitStateB = this.computeOffsetInBlock(this.bitStateB, 2, true, attr1);
                        Paragraph j = WpTextUtils.createFooterParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(103, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.insertParagraphElement(hj, t, attr1, 103);
                    }

                    ++t;
                    if (this.blockStyleArray[i].styleEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].styleEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].styleEntries.elementAt(e);
                            this.bitStateB = this.commitCursor(this.bitStateB, 2, true);
                        }

                        this.bitStateB = this.computeOffsetInBlock(this.bitStateB, 2, true, attr1);
                        Paragraph j = WpTextUtils.createFooterParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(103, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.insertParagraphElement(hj, t, attr1, 103);
                    }

                    ++t;
                } else if (i == 0) {
                    hj = this.insertParagraphElement(hj, t, attr1, 103);
                    ++t;
                    hj = this.insertParagraphElement(hj, t, attr1, 103);
                    ++t;
                    hj = this.insertParagraphElement(hj, t, attr1, 103);
                    ++t;
                } else {
                    t += 3;
                }
            }
        }
    }

    /**
     * lineBuilder stays inactive while the list table is read and applied; if either step throws,
     * it is not switched back on.
     */
    void loadStyles() {
        this.lineBuilder.active = false;
        IntArrayList intList = this.readStyleTable();
        this.loadStyles(intList); // choice: the uncalled loadStyles(IntArrayList) reads the list overrides (LFO, FIB 746/750) and maps each lsid through the definition ids that readStyleTable returns
        this.lineBuilder.active = true;
    }

    // Reads the list definitions and their levels; returns the ids of the definitions read.
    private IntArrayList readStyleTable() {
        // Layout at listTableOffset: a short count, then 28 bytes per definition. These are an int
        // id, an int template code, nine short level style indices, a flag byte and one skipped
        // byte. Level paragraphs are read only after every definition header.
        if (this.settings.at742 > 0) { // choice: FIB fcPlfLst/lcb at 738/742, the list definitions (MS-DOC; 28-byte LSTF; TableWriter writes them at 738)
            this.formatB.setFlags(this.settings.at738); // choice: the list reads of this file (readStyleTable, readParagraph, loadStyles, the FKP block passes) call the members whose first-commit FileBuffer/FileBackedBuffer bodies do the job, as this file's other pieces do (setFlags/readBytes, truncate, findFirstBreak): setFlags = seek (seek writes 2 bytes), readUnsignedByte = 4-byte LE read (readInt reads 2), truncate = skip (skip writes 4 bytes); the layouts prove it: MS-DOC LSTF 28 bytes (lsid 4, tplc 4, 9 istd, flags, grfhic), LVLF 28 bytes (iStartAt 4 ... dxaIndentSav 4, unused2 4: the truncate(8) beside them), PlfLfo lfoMac 4 and 16-byte LFO (lsid 4, unused 4+4, clfolvl, 3 bytes), LFOLVL iStartAt 4 and flags 4, FKP rgfc 4 bytes with crun in byte 511
            short count = this.formatB.readShort();
            // count is a signed short; a negative value throws when the arrays are allocated.
            short[][] levelStyles = new short[count][9];
            IntArrayList ids = new IntArrayList(count);
            int[] levelCounts = new int[count];
            for (int i = 0; i < count; i++) {
                RangeStyle definition = new RangeStyle();
                int id = this.formatB.readUnsignedByte();
                ids.add(id);
                definition.setStart(id);
                definition.setEnd(this.formatB.readUnsignedByte()); // choice: the list template id is kept in end (NumberingParser tmpl, RtfWriter listtemplateid)
                for (int level = 0; level < 9; level++) {
                    levelStyles[i][level] = this.formatB.readShort();
                }
                byte flags = this.formatB.readByte();
                // Flag bits: bit 0 marks a single level, bit 1 marks restart, and the higher bits
                // form the kind, which is forced to 4 for single-level lists. A single-level list
                // owns one level paragraph, any other list nine.
                boolean singleLevel = (flags & 1) == 1;
                definition.setTabbed(singleLevel);
                levelCounts[i] = singleLevel ? 1 : 9;
                definition.setCompact((flags & 2) != 0);
                byte kind = (byte) (flags >> 2);
                if (singleLevel) {
                    kind = 4;
                }
                definition.setPriority(kind); // choice: the list kind (bits 2..7) is the list type
                this.formatB.truncate(1);
                // Definition i is stored in record 52 and its level n in record 53 + n, both at
                // index i.
                this.anchor.putValue(52, i, definition);
            }
            for (int i = 0; i < count; i++) {
                int levels = levelCounts[i];
                for (int level = 0; level < levels; level++) {
                    try {
                        emo.simpletext.style.TextStyle style = this.readParagraph(levels, false, (byte) level);
                        // 4095 marks a level without its own style
                        if (levelStyles[i][level] != 4095) {
                            style.setIntValue(levelStyles[i][level]);
                        }
                        this.anchor.putValue(level + 53, i, style);
                    } catch (Exception e) {
                        ShapeUtil.logException(e);
                        for (int n = 0; n < levels; n++) {
                            this.anchor.putValue(n + 53, i, new emo.simpletext.style.TextStyle());
                        }
                        break;
                    }
                }
            }
            // ids are in stream order; without a list table the result is an empty list.
            return ids;
        }
        return new IntArrayList(0);
    }

    /**
     * For each stored list definition, dynamic level styles take their path from cellTexts at the
     * index parsed from getPathIndex. An index outside cellTexts, or no cellTexts at all, makes
     * the style static and ungrouped. A null entry gives an empty path.
     */
    private void resolveStringValues() {
        int recordCount = this.anchor.rowLength(52);
        for (int i = 0; i < recordCount; i++) {
            for (int j = 0; j < 9; j++) {
                emo.simpletext.style.TextStyle style = (emo.simpletext.style.TextStyle) this.anchor.getValue(j + 53, i);
                if (style != null && style.isDynamic()) {
                    try {
                        int index = Integer.parseInt(style.getPath());
                        if (this.cellTexts == null || index < 0 || index >= this.cellTexts.length) {
                            style.setDynamic(false);
                            style.setGrouped(false);
                        } else {
                            if (this.cellTexts[index] == null) {
                                style.setPath("");
                            } else {
                                style.setPath(this.cellTexts[index]);
                            }
                        }
                    } catch (Exception e) {
                        ShapeUtil.logException(e);
                    }
                }
            }
        }
    }

    private void clearPending() {
    }
	protected ViewModel viewModel;
	protected boolean ready;
	protected int rangeStart;
	protected int rangeEnd;
	protected String[] labels;
	protected long storyOffset;
	private int currentPageIndex;
	private IntArrayList styleCache;
	protected int[] marks;
	protected int footnoteIndex;

	/**
	 * Lays out the secondary stories in order: text boxes (5), header text boxes (6), headers (2),
	 * comments (3), footnotes (1) and endnotes (4). Each story's range comes from running sums of
	 * the settings lengths. With mainLength 100 and footnoteLength 20, the header story starts at
	 * alignedHeight(120).
	 */
	private void composeBlocks() {
		int textBoxBreak;
		int textBoxCol;
		if (this.settings.at100 > 0) {
			beginBlock(5);
			this.currentHeight = (this.settings.at76 + this.settings.at80 + this.settings.at84 + this.settings.at92 + this.settings.at96);
			int startPos = alignedHeight(this.settings.at76 + this.settings.at80 + this.settings.at84 + this.settings.at92 + this.settings.at96);
			int savedBitsP = this.bitsP;
			// The text-box length is capped at the last cacheG entry, so reading stops at the last
			// recorded boundary. With textBoxLength 50 and a last entry of 40, endPos is aligned
			// at base + 40. cacheG must not be empty.
			int endPos = alignedHeight(this.settings.at76 + this.settings.at80 + this.settings.at84 + this.settings.at92 + this.settings.at96 + (this.settings.at100 > (this.cacheG.get(this.cacheG.size() - 1)) ? (this.cacheG.get(this.cacheG.size() - 1)) : this.settings.at100));
			textBoxBreak = findFirstBreak(0, startPos);
			textBoxCol = columnIndexFor(0, startPos);
			ArrayList<FieldConverter> rows = readLines(textBoxBreak, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(textBoxCol, startPos, rows);
				// bitsP is restored after loadRowBlock, so each story starts from the same bit
				// position; cellCount is reset to match.
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				for (int r = 0; r < rows.size(); ++r) {
					this.currentLine = rows.get(r);
					if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 5, this.baseOffset, this.leftRunOffset)) {
						if (this.frozenRows < this.cacheG.size() - 1) {
							markList.addElement(this.currentLine);
						}
						for (int j = 0, l = this.currentLine.runs.size(); j < l; ++j) {
							RunBuilder run = this.currentLine.runs.elementAt(j);
							this.baseOffset += run.textLength;
						}
					}
					this.currentHeight += this.currentLine.runLength;
					this.leftRunOffset += this.currentLine.runLength;

					// The end of the current record comes from cacheG[frozenRows + 1]. After the last
					// entry this is -1, so the equality below never holds and the else-branch
					// closes a record after every line.
					int thisMaxRowPos = this.frozenRows < this.cacheG.size() - 1 ? this.cacheG.get(this.frozenRows + 1) : -1;
					if (thisMaxRowPos == this.leftRunOffset) {
						int markCount = markList.size();
						// When more than one line was collected, a trailing line with total length
						// below 2 is dropped before the record is built.
						if (markCount > 1
								&& markList.get(markCount - 1).totalLength() < 2) {
							markList.remove(markCount - 1);
						}

						// 新的行记录开始, 应该清除掉可能的行内偏移
						this.baseOffset &= 0xFFFFFFFF00000000L;

						EditableObject eo;
						int uniqueID = 0;
						if (this.frozenRows < this.cacheE.size()) {
							uniqueID = this.cacheE.get(this.frozenRows);
							eo = elementLookup.getItemById(Integer.valueOf(uniqueID));
						} else {
							eo = null;
						}
						// An id of 0 counts as no object. Types 7, 1, 22 and 28 get a text-box
						// element. Any other type discards the collected lines and only advances
						// the record.
						if (eo != null && uniqueID != 0) {
							int cellType = eo.getObjectType();
							if (cellType != 7
									&& cellType != 1
									&& cellType != 22
									&& cellType != 28) {
								markList.clear();
								this.frozenRows++;
								// 一行记录完成
								if (hasBookmarks) {
									// After a skipped record, kind-5 bookmarks whose start or end
									// lies at or after the record start lose their name or end
									// flag.
									for (int i = 0, len = bookmarkNames.length; i < len; i++) {
										if (this.annotationKinds[i] == 5) {
											if (this.bookmarkHasName[i]
													&& this.bookmarkStarts[i] >= this.baseOffset) {
												this.bookmarkHasName[i] = false;
											}
											if (this.bookmarkHasEnd[i]
													&& this.annotationEnds[i] >= this.baseOffset) {
												this.bookmarkHasEnd[i] = false;
											}
										}
									}
								}
							} else {
								boolean isPageCode = cellType == 28;
								if (isPageCode) {
									eo.setObjectType(7);
								}
								TextObject to = (TextObject) eo.getCachedContent();
								if (to == null) {
									to = new TextObject(this.anchor, 13);
									eo.setEditor(to);
								}
								int lineCount = markList.size();
								initStyleLimits(); // choice: the text box body's start offset and rows, taken from the text box elements (row 23) and the rows anchor already holds, right before the box's lines are committed to anchor: the same point as the twin passage ~4972/5080 (prepareTextBoxLines) and as the RTF reader's pushContext(5) before an object's text; initStyleLimits had no caller
								for (int i = 0; i < lineCount; i++) {
									this.currentLine = markList.elementAt(i);

									// 文本框包括页码，使用默认对齐方式
									if(isPageCode && this.alignModel.getChineseAlignType(this.currentLine.attributes) == 2){
										this.alignModel.setChineseAlignType(this.currentLine.attributes, 1);
									}
									
									this.baseOffset = commitCursor(
											this.baseOffset,
											5,
											false);
								}
								this.baseOffset = computeOffsetInBlock(
										this.baseOffset,
										5,
										false, null);

								// 创建文本框元素
								ComposeElement ce = new ComposeElement(
										this.anchor, this.currentAttr,
										this.currentRow, 0, (short) 350);
								this.anchor.addElement(
										23,
										ce);
								// baseOffset keeps a record counter in its upper 32 bits and an
								// in-record offset in the lower 32. Adding 0x100000000 moves to
								// the next record, and masking with 0xFFFFFFFF00000000 then zeroes
								// the offset; 0x0000000300000012 becomes 0x0000000400000000.
								this.baseOffset += 0x100000000L;
								to.setEditingRange(ce, null);
								SimpleAttributeSet set = obtainAttributes();
								ContentTypeUtil.applyTextAttributes(this.alignModel, set, eo.getAlignment(), eo.getTextDirection());// 同步位置(包括大小) // choice: the same text box passage of first-commit piece 8 (here ~4978/5083) sets the box's alignment and text direction on the body's attributes at this step
								ce.setAttrsID(this.alignModel.addAttrToElement(ce, null, set), document);

								this.alignModel.resetAttrMemory();
								// The next element starts on the row after this one's end row.
								// currentAttr and currentRow are kept equal.
								this.currentAttr = this.currentRow = ce.getEndRow() + 1;
								markList.clear();
								// 一行记录完成
								this.baseOffset &= 0xFFFFFFFF00000000L;
								this.frozenRows++;
								byte layer = eo.getLayoutType();
								// Layout types 4 and 5 are gathered in a lazily created
								// floatingObjects list; every other layout is marked inline.
								if (layer == 4
										|| layer == 5) {
									if (this.floatingObjects == null) {
										this.floatingObjects = new ArrayList<EditableObject>();
									}
									this.floatingObjects.add(eo);
								} else {
									eo.setInline(true);// 躺在流中的置顶
								}
							}
						} else {
							markList.clear();
							this.frozenRows++;
							// continue skips clearing currentLine, so it refers to this row until
							// the next iteration overwrites it.
							continue;
						}
					} else if (this.leftRunOffset > thisMaxRowPos || this.leftRunOffset >= this.settings.at100) {
						// 异常情况, 强制换行
						markList.clear();
						this.frozenRows++;
						this.baseOffset &= 0xFFFFFFFF00000000L;
					}
					this.currentLine = null;
				}
			}
		} else {
			textBoxCol = 0;
			textBoxBreak = 0;
		}

		if (this.settings.at104 > 0) {
			beginBlock(6);
			this.currentHeight = (this.settings.at76 + this.settings.at80 + this.settings.at84 + this.settings.at92 + this.settings.at96 + this.settings.at100);
			int colB;
			int endPos;
			int breakB;
			int startPos = alignedHeight(this.settings.at76 + this.settings.at80 + this.settings.at84 + this.settings.at92 + this.settings.at96 + this.settings.at100);
			int savedBitsP = this.bitsP;
			endPos = alignedHeight(this.settings.at76 + this.settings.at80 + this.settings.at84 + this.settings.at92 + this.settings.at96 + this.settings.at100 + this.settings.at104);
			// The header text-box story starts its search from the break and column found for the
			// text-box story, not from zero.
			breakB = findFirstBreak(textBoxBreak, startPos);
			colB = columnIndexFor(textBoxCol, startPos);
			ArrayList<FieldConverter> rows = readLines(breakB, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(colB, startPos, rows);
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				for (int r = 0; r < rows.size(); ++r) {
					this.currentLine = rows.get(r);
					if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 6, this.baseOffset, this.endIndex)) {
						if (this.endRow < this.cacheH.size() - 1) {
							markList.addElement(this.currentLine);
						}
						for (int j = 0, l = this.currentLine.runs.size(); j < l; ++j) {
							RunBuilder run = this.currentLine.runs.elementAt(j);
							this.baseOffset += run.textLength;
						}
					}
					this.currentHeight += this.currentLine.runLength;
					this.endIndex += this.currentLine.runLength;

					int thisMaxRowPos = this.endRow < this.cacheH.size() - 1 ? this.cacheH
							.get(this.endRow + 1) : -1;
					if (thisMaxRowPos == this.endIndex) {
						int markCount = markList.size();
						// Unlike the text-box story, the last collected line is dropped whenever
						// more than one was collected.
						if (markCount > 1) {
							markList.remove(markCount - 1);
						}

						// 新的行记录开始, 应该清除掉可能的行内偏移
						this.baseOffset &= 0xFFFFFFFF00000000L;

						EditableObject eo;
						int uniqueID = 0;
						if (this.endRow < this.cacheF.size()) {
							uniqueID = this.cacheF.get(this.endRow);
							eo = elementLookup.getItemById(Integer.valueOf(uniqueID));
						} else {
							eo = null;
						}
						if (eo != null && uniqueID != 0) {
							int cellType = eo.getObjectType();
							if (cellType != 7
									&& cellType != 1
									&& cellType != 22
									&& cellType != 28) {
								markList.clear();
								this.baseOffset &= 0xFFFFFFFF00000000L;
								this.endRow++;
								// 一行记录完成
							} else {
								boolean isPageCode = cellType == 28;
								if (isPageCode) {
									eo.setObjectType(7);
								}
								TextObject to = (TextObject) eo.getCachedContent();
								if (to == null) {
									to = new TextObject(this.anchor, 13);
									eo.setEditor(to);
								}
								initStyleLimits(); // choice: the text box body's start offset and rows, taken from the text box elements (row 23) and the rows anchor already holds, right before the box's lines are committed to anchor: the same point as the twin passage ~4972/5080 (prepareTextBoxLines) and as the RTF reader's pushContext(5) before an object's text; initStyleLimits had no caller
								int lineCount = markList.size();
								for (int i = 0; i < lineCount; i++) {
									this.currentLine = markList.elementAt(i);

									if(isPageCode && this.alignModel.getChineseAlignType(this.currentLine.attributes) == 2){
										this.alignModel.setChineseAlignType(this.currentLine.attributes,  1);
									}
									
									this.baseOffset = commitCursor(
											this.baseOffset,
											6,
											false);
								}
								this.baseOffset = computeOffsetInBlock(
										this.baseOffset,
										6,
										false, null);

								// 创建文本框元素
								ComposeElement ce = new ComposeElement(
										this.anchor, this.currentAttr,
										this.currentRow, 0, (short) 350);
								this.anchor.addElement(
										23,
										ce);
								this.baseOffset += 0x100000000L;
								to.setEditingRange(ce, null);
								SimpleAttributeSet set = obtainAttributes();
								ContentTypeUtil.applyTextAttributes(this.alignModel, set, eo.getAlignment(), eo.getTextDirection());// 同步位置(包括大小) // choice: the same text box passage of first-commit piece 8 (here ~4978/5083) sets the box's alignment and text direction on the body's attributes at this step
								ce.setAttrsID(this.alignModel.addAttrToElement(ce, null, set), document);
								this.alignModel.resetAttrMemory();
								this.currentAttr = this.currentRow = ce.getEndRow() + 1;
								markList.clear();
								// 一行记录完成
								this.baseOffset &= 0xFFFFFFFF00000000L;
								this.endRow++;
								byte layer = eo.getLayoutType();
								if (layer == 4
										|| layer == 5) {
									if (this.floatingObjects == null) {
										this.floatingObjects = new ArrayList<EditableObject>();
									}
									this.floatingObjects.add(eo);
								} else {
									eo.setInline(true);// 躺在流中的置顶
								}
							}
						} else {
							markList.clear();
							this.endRow++;
							continue;
						}
					} else if (this.endIndex > thisMaxRowPos || this.endIndex >= this.settings.at104) {
						// 异常情况, 强制换行
						markList.clear();
						this.endRow++;
						this.baseOffset &= 0xFFFFFFFF00000000L;
					}
					this.currentLine = null;
				}
			}
		}

		if (this.settings.at84 > 0 && this.bookmarkIndices != null) {
			beginBlock(2);
			this.dirty = true;
			this.currentHeight = (this.settings.at76 + this.settings.at80);
			int startPos = alignedHeight(this.settings.at76 + this.settings.at80);
			int savedBitsP = this.bitsP;
			int endPos = alignedHeight(this.settings.at76 + this.settings.at80 + this.settings.at84);
			int breakB = findFirstBreak(0, startPos);
			int colB = columnIndexFor(0, startPos);
			ArrayList<FieldConverter> rows = readLines(breakB, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(colB, startPos, rows);
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				if (this.blockStyleArray == null) { // choice: first-commit piece BorderPool.3 had an EntryLists[] field here that twin piece BorderPool.8:343 names blockStyleArray
					// blockStyleArray has one slot fewer than the number of breaks. It is allocated once
					// and kept for later calls.
					this.blockStyleArray = new EntryLists[(this.contextReader.getSectionPositions().length - 1)]; // choice: one block per section (header stories come six to a section, index (breakIndex2 - 1) / 6); getSectionPositions holds the plcfsed CPs, sections + 1
				}
				for (int r = 0; r < rows.size(); ++r) {
					this.currentLine = rows.get(r);
					int lineCnt = this.currentLine.totalLength();
					// A line that would start at boundary - 1 is not processed; the height jumps
					// straight to boundary.
					if (this.currentHeight != this.boundary - 1) {
						// 记下进入本行前的位置, 排版时使用
						int breakIndex = this.breakIndex;
						// Moves breakIndex2 past every bookmarkIndices entry at or below
						// breakIndex. Entries 1 to 6 whose borderFlags slot is unset count into
						// bitStateA (entries 1, 2, 5) or bitStateB (the rest).
						while (this.breakIndex2 < this.bookmarkIndices.length
								&& this.breakIndex >= this.bookmarkIndices[this.breakIndex2]) {
							if (this.breakIndex2 > 0 && this.breakIndex2 < 7
									&& !this.borderFlags[this.breakIndex2 - 1]) {
								if (this.breakIndex2 != 1 && this.breakIndex2 != 2 && this.breakIndex2 != 5) {
									this.bitStateB++;
								} else {
									this.bitStateA++;
								}
							}
							this.breakIndex2++;
						}
						// Once every bookmarkIndices entry is consumed, the remaining lines only
						// add to the height.
						if (this.breakIndex2 == this.bookmarkIndices.length) {
							this.currentHeight += lineCnt;
						} else {
							this.breakIndex += lineCnt;
							if (this.currentLine.fieldState != null) {
								this.currentPageIndex = this.currentLine.fieldState.pageIndex;
							} else {
								this.currentPageIndex = 0;
							}
							int l = this.breakIndex2 % 6;
							// The same split as the counting loop above: remainders 1, 2 and 5 of
							// breakIndex2 % 6 use bitStateA, all others use bitStateB. With
							// breakIndex2 = 8, l is 2, so bitStateA is used and index2 is (8 - 1)
							// / 6 = 1.
							this.storyOffset = (l != 5 && l != 2 && l != 1) ? this.bitStateB : this.bitStateA;
							int index2 = (this.breakIndex2 - 1) / 6;
							// Steps back one slot when index2 passes the last blockStyleArray slot.
							if (index2 > this.blockStyleArray.length - 1) {
								index2--;
							}
							// A one-character line ending exactly on the next break only adds
							// height and is not laid out.
							if (this.breakIndex == this.bookmarkIndices[this.breakIndex2] && lineCnt == 1) {
								this.currentHeight++;
							} else {
								boolean whole = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 2,
										this.storyOffset, breakIndex);

								this.currentHeight += this.currentLine.runLength;
								// The line goes into a slot only when breakIndex is past
								// bookmarkIndices[0] and layoutRuns reported the line whole.
								// Otherwise continue also skips clearing currentLine.
								if (this.bookmarkIndices != null && !(this.breakIndex > this.bookmarkIndices[0] && whole)) {
									continue;
								}

								addToSlot(index2, l);
								if (this.currentLine != null) {
									accumulateLengths(l);
								}
							}
							this.currentLine = null;
						}
					} else {
						this.currentHeight = this.boundary;
					}
				}
			}
			emitBorderRecords();
		} else {
			// With no header story, empty headers are appended and defaultFont moves forward by 6;
			// defaultHeight follows it.
			WpTextUtils.applyHeaderSheet(this.document, this.position, this.defaultFont); // choice: with no header story the six default header/footer rows are written at defaultFont (applyHeaderSheet -> setupDefaultElements), which the += 6 below skips, as WriterParser does
			this.defaultFont += 6;
			this.defaultHeight = this.defaultFont;
		}

		if (this.settings.at92 > 0) {
			beginBlock(3);
			this.currentHeight = (this.settings.at76 + this.settings.at80 + this.settings.at84);
			int startPos = alignedHeight(this.settings.at76 + this.settings.at80 + this.settings.at84);
			int savedBitsP = this.bitsP;
			int endPos = alignedHeight(this.settings.at76 + this.settings.at80 + this.settings.at84 + this.settings.at92);
			int breakB = findFirstBreak(0, startPos);
			int colB = columnIndexFor(0, startPos);
			ArrayList<FieldConverter> rows = readLines(breakB, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(colB, startPos, rows);
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				// One row slot per comment. Each completed comment records the start row of the
				// next one at nextElement + 1.
				this.dataIntsMore = new int[this.bottomStyle.size()];
				this.dataIntsMore[this.nextElement] = this.currentRow;
				for (int lineCount = rows.size(), r = 0; r < lineCount; ++r) {
					this.currentLine = rows.get(r);
					// At the start of a comment record (low 32 bits zero) the offset skips the
					// prefix that insertCommentBlock adds later. With title "AB" and nextElement 0
					// the width is 2 + 6 for "批注[1]:" + 1 = 9, the same as the one-character 0x7
					// run plus the 8-character "批注[AB1]：" run.
					if ((this.baseOffset & 0xFFFFFFFF00000000L) == this.baseOffset) {
						int rowOffset = 0, cStrLen = 0;
						if (this.columnTitles != null && this.columnTitles.length > this.nextElement) {
							rowOffset = this.columnTitles[this.nextElement].length();
						}
						String txt = ("批注[" + Integer.toString(this.nextElement + 1) + "]:");
						cStrLen = txt.length();
						this.commentCol = rowOffset + cStrLen + 1;
						this.baseOffset += this.commentCol;
					}
					if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 3, this.baseOffset, this.bodyOffset)) {
						if (this.nextElement < this.bottomStyle.size() - 1) {
							markList.addElement(this.currentLine);
						}
						for (int j = 0, l = this.currentLine.runs.size(); j < l; ++j) {
							RunBuilder run = this.currentLine.runs.elementAt(j);
							this.baseOffset += run.textLength;
						}
					}
					this.currentHeight += this.currentLine.runLength;
					this.bodyOffset += this.currentLine.runLength;

					// If locating the comment end throws, the current comment is closed as if it
					// had overrun: the index advances, lines are dropped, the offset is zeroed and
					// the exception is logged.
					try {
						int length = this.nextElement < this.bottomStyle.size() - 1 ? this.bottomStyle.get(this.nextElement + 1) : -1;
						if (this.bodyOffset == length && markList.size() > 0) {
							insertCommentBlock();
						} else if (this.bodyOffset > length || this.bodyOffset >= this.settings.at92) {
							this.nextElement++;
							markList.clear();
							this.baseOffset &= 0xFFFFFFFF00000000L;
						}
					} catch (Exception e) {
						this.nextElement++;
						markList.clear();
						this.baseOffset &= 0xFFFFFFFF00000000L;
						ShapeUtil.logException(e);
					} finally {
						this.currentLine = null;
					}
				}
			}

		}
		// Reset so later passes start again from the first comment.
		this.nextElement = 0;

		if (this.settings.at80 > 0 && this.columnsEnabled) {
			beginBlock(1);
			this.currentHeight = (this.settings.at76);
			int startPos = alignedHeight(this.settings.at76);
			int savedBitsP = this.bitsP;
			int endPos = alignedHeight(this.settings.at76 + this.settings.at80);
			int breakB = findFirstBreak(0, startPos);
			int colB = columnIndexFor(0, startPos);
			ArrayList<FieldConverter> rows = readLines(breakB, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(colB, startPos, rows);
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				// First pass: lays out every footnote line and collects it. The second pass
				// commits the collected lines from a fixed cursor base.
				for (int lineCount = rows.size(), r = 0; r < lineCount; ++r) {
					this.currentLine = rows.get(r);
					boolean whole = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 1, this.bitStateC,
							this.rowIndex);
					this.currentHeight += this.currentLine.runLength;
					this.rowIndex += this.currentLine.runLength;
					this.horizontalItems.addElement(this.currentLine);
					if (whole) {
						for (int j = 0, l = this.currentLine.runs.size(); j < l; ++j) {
							RunBuilder run = this.currentLine.runs.elementAt(j);
							this.bitStateC += run.textLength;
						}
					}
				}
				this.rowIndex = 0;
				this.bitStateC = 3458764513820540928L;
				this.dataInts = new int[this.contextReader.offsets.length]; // choice: the footnote text CPs (PlcffndTxt), as the footnote pass at 1129 reads them
				this.dataInts[this.footnoteIndex] = this.defaultFont;
				for (int elementCount = this.horizontalItems.size(), r = 0; r < elementCount; ++r) {
					this.currentLine = this.horizontalItems.get(r);
					// rowIndex grows before the empty-run check, so empty lines still count toward
					// footnote boundaries.
					this.rowIndex += this.currentLine.runLength;
					if (this.currentLine.runs.size() == 0) {
						continue;
					}

					this.bitStateC = commitCursor(this.bitStateC, 1, true);
					// A new footnote starts once rowIndex reaches the next footnoteStarts entry,
					// and dataInts records defaultFont as its start row. footnoteStarts needs an
					// entry at footnoteIndex + 1.
					if (this.rowIndex >= this.contextReader.offsets[this.footnoteIndex + 1]) {
						int c = this.footnoteIndex;
						this.dataInts[c + 1] = this.defaultFont;
						this.footnoteIndex = ++c;
					}
				}
			}
		}
		this.footnoteIndex = 0;
		if (this.settings.at96 > 0) {
			beginBlock(4);
			this.currentHeight = (this.settings.at76 + this.settings.at80 + this.settings.at84 + this.settings.at92);
			int startPos = alignedHeight(this.settings.at76 + this.settings.at80 + this.settings.at84 + this.settings.at92);
			int savedBitsP = this.bitsP;
			int endPos = alignedHeight(this.settings.at76 + this.settings.at80 + this.settings.at84 + this.settings.at92 + this.settings.at96);
			int breakB = findFirstBreak(0, startPos);
			int colB = columnIndexFor(0, startPos);
			ArrayList<FieldConverter> rows = readLines(breakB, startPos, endPos);
			if (rows != null && rows.size() > 0) {
				loadRowBlock(colB, startPos, rows);
				this.bitsP = savedBitsP;
				this.cellCount = savedBitsP;
				for (int lineCount = rows.size(), r = 0; r < lineCount; ++r) {
					this.currentLine = rows.get(r);
					boolean whole = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 4, this.bitStateD,
							this.colIndex);
					this.currentHeight += this.currentLine.runLength;
					this.colIndex += this.currentLine.runLength;
					this.pendingB.addElement(this.currentLine);
					if (whole) {
						for (int j = 0, l = this.currentLine.runs.size(); j < l; ++j) {
							RunBuilder run = this.currentLine.runs.elementAt(j);
							this.bitStateD += run.textLength;
						}
					}
				}
				this.colIndex = 0;
				this.bitStateD = 4611686018427387904L;
				this.dataIntsAlt = new int[this.contextReader.indexes2.length]; // choice: the endnote text CPs (PlcfendTxt), as the endnote pass at 1174 reads them
				this.dataIntsAlt[this.colCursor] = this.defaultFont;
				for (int elementCount = this.pendingB.size(), r = 0; r < elementCount; ++r) {
					this.currentLine = this.pendingB.get(r);
					this.colIndex += this.currentLine.runLength;
					if (this.currentLine.runs.size() == 0) {
						continue;
					}

					this.bitStateD = commitCursor(this.bitStateD, 4, true);
					// Same boundary rule as footnotes, driven by endnoteStarts and colCursor.
					if (this.colIndex >= this.contextReader.indexes2[this.colCursor + 1]) {
						int c = this.colCursor;
						this.dataIntsAlt[c + 1] = this.defaultFont;
						this.colCursor = ++c;
					}
				}
			}
		}
		this.colCursor = 0;
	}

	/**
	 * Needs at least one collected line. Both runs are inserted at index 0, so the "批注[…]：" prefix
	 * ends up before the hidden 0x7 run. Style 106 is applied only when it exists.
	 */
	/**
	 * Starts the comment story: one row slot per comment, the first comment starting at the
	 * current row (insertCommentBlock records the start row of the next one).
	 */
	private void startComments() {
		this.dataIntsMore = new int[this.bottomStyle.size()];
		this.dataIntsMore[this.nextElement] = this.currentRow;
	}

	private void insertCommentBlock() {
		RunBuilder rb = newTextRun();
		rb.text = (new char[] { 0x7 });
		rb.textLength = rb.text.length;
		this.alignModel.setCommentHidden(rb.model, true);
		markList.elementAt(0).runs.insertElementAt(rb, 0);
		rb = newTextRun();
		String cStr;
		if (this.columnTitles != null && this.columnTitles.length > this.nextElement) {
			cStr = this.columnTitles[this.nextElement];
		} else {
			cStr = "";
		}
		rb.text = ("批注[" + cStr + Integer.toString(this.nextElement + 1) + "]：").toCharArray();
		rb.textLength = rb.text.length;
		int style = this.alignModel.getStyleIndexByID(106);
		if (style > -1) {
			this.alignModel.setBasedStyle(rb.model, style);
		}
		markList.elementAt(0).runs.insertElementAt(rb, 0);

		// Commits start from the record start, not from the reserved prefix offset.
		this.baseOffset &= 0xFFFFFFFF00000000L;
		for (int i = 0, len = markList.size(); i < len; i++) {
			this.currentLine = markList.elementAt(i);
			this.baseOffset = commitCursor(this.baseOffset, 3, false);
		}
		this.baseOffset = computeOffsetInBlock(this.baseOffset, 3, false, null);

		this.dataIntsMore[this.nextElement + 1] = this.currentRow;
		this.nextElement++;
		this.baseOffset += 0x100000000L;
		markList.clear();
		this.baseOffset &= 0xFFFFFFFF00000000L;
	}

	private void releaseResources() {
	}

	private boolean hasFieldUpdate() {
		return cache2.fieldUpdate;
	}

	/**
	 * Flag 103 takes its range from bitStateB and builds a footer paragraph; any other flag uses
	 * bitStateA and a header paragraph. A paragraph plus a newline leaf is inserted at row
	 * defaultFont, and the advanced defaultFont is returned.
	 */
	private int insertParagraphElement(int id, int type, SimpleAttributeSet set, int flag) {
		Object[] items = new Object[2];
		Paragraph p = null;
		if (flag == 103) {
			p = WpTextUtils.createParagraph(this.document, set, this.bitStateB, this.bitStateB + 1);
			this.bitStateB++;
		} else {
			p = WpTextUtils.createParagraph(this.document, set, this.bitStateA, this.bitStateA + 1);
			this.bitStateA++;
		}
		char[] wrap = new char[] { '\n' };
		items[0] = p;
		items[1] = WpTextUtils.createTextElement(this.document, null, wrap);
		this.position.insertRow(this.defaultFont, items);
		this.defaultFont++;
		if (flag == 103) {
			p = WpTextUtils.createFooterParagraph(this.document, id, this.defaultFont);
		} else {
			p = WpTextUtils.createHeaderParagraph(this.document, id, this.defaultFont);
		}
		this.position.setValue(flag, type, p);
		return this.defaultFont;
	}

	/**
	 * For converted documents, offsets at or past the end of area 0 are matched against cache2
	 * elements over the range [start, end). Start paragraphs before cache2.startRow come from the
	 * sheet, later ones from rowStarts. Returns -1 when nothing matches.
	 */
	private int sectionIndexAt(long offset) {
		if (this.converted && this.document.getAreaEndOffset(0) <= offset) {
			for (int i = 0; i < cache2.elements101.size(); i++) {
				ComposeElement e = (ComposeElement) cache2.elements101.get(i);
				int startRow = e.getStartRow();
				int endRow = e.getEndRow();
				Paragraph startPa = (Paragraph) (cache2.startRow > startRow ? cache2.sheet.getCell(startRow, 0) : cache2.rowStarts
						.get(startRow - cache2.startRow));
				long so = startPa.getStartOffset(cache2.document);
				long eo = cache2.rowStarts.get(endRow - cache2.startRow).getEndOffset(cache2.document);
				if (offset >= so && offset < eo) {
					return i;
				}
			}
			return -1;
		}
		return this.document.getSectionIndex(offset);
	}

    /**
     * Returns the index of the line the next run should go to. The run's start is clamped to the
     * line start. A run ending exactly at the line end moves on to the next line. A run past the
     * last line is dropped and the index is returned unchanged.
     */
    private int addItem(ArrayList<FieldConverter> list, int line, RunBuilder run) {
        if (line >= list.size()) {
            return line;
        }
        currentLine = list.get(line);
        if (run.end <= currentLine.endOffset) {
            if (run.start < currentLine.startOffset) {
                run.start = currentLine.startOffset;
            }
            currentLine.runs.addElement(run);
            if (run.end == currentLine.endOffset) {
                line++;
            }
        } else {
            // the run crosses the line end: split it and continue with the rest on the next line
            RunBuilder rest = run.copy();
            rest.start = currentLine.endOffset;
            run.end = currentLine.endOffset;
            if (run.start < currentLine.startOffset) {
                run.start = currentLine.startOffset;
            }
            currentLine.runs.addElement(run);
            line++;
            line = addItem(list, line, rest);
        }
        return line;
    }


    private long computeOffset(long blockRef, int blockIndex, boolean flag) {
        int level = currentLine.fieldState.level;
        int prevLevel = currentLevel;

        if (level > prevLevel) {
            if (prevLevel > 0) {
                storeBufferedLists();
                resetBuffers();
            }
            currentLevel = level;
        } else if (level < prevLevel) {
            // On the way out of a nesting level, the state buffered for the target level is
            // restored if it exists. When nothing was built, the cursor is cleared and blockRef is
            // returned without advancing.
            Object[] saved = buildFtSheet();
            if (indexVectors.containsKey(level)) {
                restoreState(level);
            } else {
                resetBuffers();
            }
            currentLevel = level;
            if (saved == null) {
                cursorSet = false;
                return blockRef;
            }
            elementsBuffer.add(saved);
        } else if (level == 1 && !currentLine.lastBreak && lineList.size() > 0 && !lineList.get(0).fieldState.nested && ((FieldConverter) elementsBuffer.lastElement()).lastBreak) {

            // The pending run and handlerB are compared in both directions. Only when they match,
            // or both are null, does the segment just advance without building a table element.
            if (currentLine.pendingRun == null || currentLine.pendingRun.equalsStyle(handlerB)) {
                if (handlerB == null || handlerB.equalsStyle(currentLine.pendingRun)) {
                    return advanceSegment(blockRef, blockIndex, flag);
                }
            }
            Object[] saved = buildFtSheet();

            if (saved != null) {
                Paragraph[] js = new Paragraph[2];
                js[0] = WpTextUtils.insertElement(document, (SimpleAttributeSet) saved[0], blockOffset, blockOffset + 1, ((SimpleAttributeSet) saved[3]).getOtherAttr()); // choice: insertElement builds the paragraph from the attribute set and the other attributes over [start, end), as the first-commit twin passage at line 562 of this file calls it on buildFtSheet's objects[0]/objects[3]
                js[1] = (Paragraph) saved[1];
                // Each inserted segment or row takes the next value of its counter, so ids grow by
                // one per call.
                if (flag) {

                    insertSegment(document, js, defaultFont, position, blockOffset, blockOffset + 1, (Paragraph) position.getObject(101, bitsN));
                    defaultFont++;

                } else {
                    anchor.setRow(currentRow, js);
                    currentRow++;
                }
                blockRef = buildRangeAttr(js, blockOffset);

                flushPending(blockIndex);
                cursorSet = false;
                // Processing continues with the line saved by buildFtSheet instead of the current
                // one.
                currentLine = (FieldConverter) saved[2];
            }

            resetBuffers();
        }

        return advanceSegment(blockRef, blockIndex, flag);
    }


    private long computeOffsetInBlock(long blockRef, int blockIndex, boolean flag, SimpleAttributeSet attrs) {
        if (cursorSet && currentLevel == 1 && elementsBuffer != null && elementsBuffer.size() > 0 && lineList != null && lineList.size() > 0) {
            FieldConverter last = lineList.get(lineList.size() - 1);
            int idx = -1;
            int n = elementsBuffer.size();
            for (int i = 0; i < n; i++) {
                if (last.equals(elementsBuffer.get(i))) {
                    idx = i;
                    break;
                }
            }
            // drop everything buffered after the last line
            if (idx != -1) {
                // The index is not advanced because each removal shifts the remaining elements
                // down.
                for (int i = idx + 1; i < elementsBuffer.size(); ) {
                    elementsBuffer.remove(i);
                }
            }
            currentLine = createPlaceholderMark();
            if (attrs != null) {
                currentLine.attributes = attrs;
            }
            blockRef = commitCursor(blockRef, blockIndex, flag);
        }
        return blockRef;
    }


    private long placeElement(DoorsRecord rec, int recordId, long startOffset) {

        // This comes before the run count is read so that anything it adds is counted.
        applyCurrentMark();
        int runCount = currentLine.runs.size();
        equalizeWidths(runCount);
        Object[] elements = new Object[runCount + 1];
        long currentOffset = startOffset;
        for (int i = 0; i < runCount; i++) {
            RunBuilder run = currentLine.runs.elementAt(i);
            currentOffset += run.textLength;
            elements[i + 1] = WpTextUtils.createTextElement(document, run.model, run.text);
        }


        // Slot 0 is the paragraph spanning every run, and slots 1..n hold the runs in order. Runs
        // of length 3 and 5 from offset 10 give a paragraph 10..18, and 18 is returned.
        elements[0] = WpTextUtils.insertElementWithAttrs(document, currentLine.attributes, startOffset, currentOffset);
        rec.setRow(recordId, elements);
        return currentOffset;
    }

    private long buildRangeAttr(Object[] items, long offset) {
        long startOffset;
        int tableNo;
        DoorsRecord rec;
        int recordNo;
        Object[] row;

        ((TextRangeElement) items[0]).resetStartPos(offset);

        tableNo = PackedTable.lookup(((Paragraph) items[0]).getOtherAttr(), 16048);
        TableModel tbm = (TableModel) anchor.getObject(89, tableNo);
        int sheetID = tbm.getSheetID();
        rec = dataReader.getWorkBook().getSheet(sheetID).getRecord();

        recordNo = 251;
        // Rows are read from 251 until getRow returns null. Nested table rows recurse and pass the
        // running offset along, so rows are laid end to end.
        while ((row = rec.getRow(recordNo)) != null) {
            if (TableUtils.hasTableMarker((Paragraph) row[0], document)) {
                offset = buildRangeAttr(row, offset);
            } else {
                startOffset = ((TextRangeElement) row[0]).getStartOffset(document);
                ((TextRangeElement) row[0]).resetStartPos(offset);
                ((TextRangeElement) row[0]).setEndPos(offset += startOffset);
            }

            recordNo++;
        }

        if (alignModel.isNeedRaoPai((TextRangeElement) items[0])) {
            tbm.setPositionID(cpConverter.allocateId(blockOffset, true));
        }
        tbm.setElement((Paragraph) items[0]);

        tbm.setStartOffset(blockOffset);

        TableUtils.registerTable(document, tbm); // choice: the twin table readers (DocxTableReader, FieldCodeConverter, AbstractDocumentLoader) end a built table with TableUtils.registerTable(document, model)


        ((TextRangeElement) items[0]).setEndPos(offset);
        return offset;
    }

    private emo.simpletext.style.TextStyle readParagraph(int len, boolean disableFlag, byte lockFlag) {
        emo.simpletext.style.TextStyle props = new emo.simpletext.style.TextStyle();
        try {

            // When available() plus the 28-byte fixed part exceeds the end of the list table, a
            // placeholder level with one zero char and nine zero data bytes is returned without
            // reading.
            if (disableFlag && formatB.available() + 28 > settings.at738 + settings.at742) { // choice: the list definitions table at 738/742, as in readStyleTable
                props = new emo.simpletext.style.TextStyle();
                props.setChars(new char[]{0});
                props.setDataBytes(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
                return props;
            }

            props.setLevel(formatB.readUnsignedByte());
            // 0xFF comes back as -1 after the byte cast and is stored as 127.
            byte type = (byte) (formatB.readByte() & 0xff);
            props.setType(type == -1 ? (byte) 127 : type);
            int flag = formatB.readByte();
            props.setSpacingMode((byte) (flag & 3));
            props.setWrapped((flag & 0x4) != 0);

            boolean flagU = (flag & 0x8) == 0;

            boolean hasIndents = (flag & 0x40) != 0;
            if (hasIndents) {
                props.setFlagged(true);
            }

            byte[] dataBytes = new byte[9];
            IntArrayList bytes = new IntArrayList(9);


            // a repeated positive entry is cleared
            for (int i = 0; i < 9; i++) {
                dataBytes[i] = formatB.readByte();
                if (dataBytes[i] > 0) {
                    if (bytes.contains(dataBytes[i])) {
                        dataBytes[i] = 0;
                    }
                }
                bytes.add(dataBytes[i]);
            }

            props.setDataBytes(dataBytes);
            props.setKind(formatB.readByte());


            if (hasIndents) {
                int v = formatB.readUnsignedByte();
                if (v != 0) {
                    props.setRightIndent(v);
                    props.setFlagged(false);
                    props.setFirstLineIndent(18.0F);

                }


                v = formatB.readUnsignedByte();
                if (v != 0) {
                    props.setRightIndent(v);
                }
            } else {
                // Without indents, truncate(8) is called where the two 4-byte values would
                // otherwise be read.
                formatB.truncate(8);
            }
            int runPropsLen = formatB.readByte() & 0xFF;
            int stylePropsLen = formatB.readByte() & 0xFF;
            byte rid = (byte) formatB.readShort();


            // A nonzero lockFlag overrides the record's marker only while bit 0x8 is clear. A
            // record marker of 0 leaves the level unlocked.
            if (flagU && lockFlag != 0) {
                props.setMarker(lockFlag);
                props.setLocked(true);

            } else {
                if (rid == 0) {
                    props.setLocked(false);

                } else {
                    props.setMarker(rid);
                    props.setLocked(true);
                }
            }


            int position = formatB.available();

            // A section is consumed only when it ends before readVersion(). setFlags moves past it
            // even when it is too short to parse (1 or 2 bytes). If it does not fit, nothing is
            // read and the next field is read from the same place.
            if (stylePropsLen > 0 && position + stylePropsLen < formatB.readVersion()) {

                if (stylePropsLen > 2) {
                    byte[] bytes2 = new byte[stylePropsLen];
                    formatB.readBytes(bytes2, 0, bytes2.length);
                    parseCharStyle(props, bytes2);
                }

                formatB.setFlags(position + stylePropsLen);
            }


            position = formatB.available();

            if (runPropsLen > 0 && position + runPropsLen < formatB.readVersion()) {

                if (runPropsLen > 2) {

                    // the length is kept as the first byte
                    byte[] bytes3 = new byte[runPropsLen + 1];
                    bytes3[0] = (byte) runPropsLen;
                    formatB.readBytes(bytes3, 1, runPropsLen);
                    RunBuilder item = newTextRun();
                    lineBuilder.readParagraphProps(bytes3, 0, false, item, obtainAttributes(), false); // choice: the one grpprlChpx reader of LineBuilder (WordDocumentReader.readStyle calls it as readParagraphProps on a style's UpxChpx); here a one-byte size and the level's run as the target
                    props.setRanges(item.model.getAttributes(document)); // choice: a list level's run attributes are its ranges (StyleParser rPr, PListHandler and DefaultAttributes set them from getAttributes so)
                    if (item.marked && converted) {
                        props.setType((byte) 23);
                        props.setDynamic(true);
                        props.setGrouped(true);
                        props.setPath(Integer.valueOf(item.depth).toString());
                    }
                }

                formatB.setFlags(position + runPropsLen);
            }


            int charCount = formatB.readShort() & 0xFFFF;


            position = formatB.available();

            if (charCount > 0 && position + charCount * 2 < formatB.readVersion()) {

                char[] chars = new char[charCount];
                for (int i = 0; i < charCount; i++) {
                    chars[i] = formatB.readChar();
                    // A position list only takes effect from its front. The first entry must equal
                    // the current 1-based char position before later entries are checked, and a
                    // zero entry ends the clamping. With entries 1, 3, 0, chars 0 and 2 are
                    // limited to len - 1.
                    if (bytes.size() > 0 && bytes.get(0) == i + 1) {
                        bytes.removeAt(0);
                        if (chars[i] >= len) {
                            chars[i] = (char) (len - 1);
                        }
                    }
                }

                props.setChars(chars);
                formatB.setFlags(position + charCount * 2);
            }

        } catch (Exception e) {

            ShapeUtil.logException(e);
        }
        return props;
    }

    private ArrayList<FieldConverter> readLines(int blockIdx, int limit, int maxIndex) {

        ArrayList<FieldConverter> list = new ArrayList<FieldConverter>();
        if (settings.flagBit2) {
            return list;
        }
        int[] blocks = contextReader.getLineOffsets();

        bitStream.setFlags(blocks[blockIdx] * blockSize);

        bitStream.readBytes(boundaryBuffer, 0, blockSize);
        loadState(boundaryBuffer);
        bufferPos = 4;

        int ii = 0;

        for (; ii < countDh; ii++) {
            if (!hasBytes(bufferPos, 4)) {
                break;
            }
            if (FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]) > limit) {
                break;
            }
        }
        if (ii >= countDh) {
            ii = 0;
        }
        // The scan leaves bufferPos just past the first entry greater than limit, so backing up 8
        // bytes lands on the entry before it, and that entry becomes the first line's start. With
        // entries 0, 100, 200, 300 and limit 150, the scan stops on 200, the start is 100 and the
        // first line ends at 200.
        bufferPos -= 8;
        if (!hasBytes(bufferPos, 4)) {
            return list;
        }
        currentLine.startOffset = FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]);

        int[] iColCount = contextReader.getColumnOffsets();

        int iNumLine = blocks.length;
        for (; blockIdx < iNumLine; blockIdx++) {

            for (int row = ii; row < countDh; row++) {

                if (!hasBytes(bufferPos, 4)) {
                    return list;
                }
                currentLine.endOffset = FileUtil2.toInt(
                        boundaryBuffer[bufferPos++],
                        boundaryBuffer[bufferPos++],
                        boundaryBuffer[bufferPos++],
                        boundaryBuffer[bufferPos++]);
                if (currentLine.endOffset > maxIndex) {
                    return list;
                }
                // An end before the start is replaced by the last column offset.
                if (currentLine.endOffset < currentLine.startOffset) {


                    currentLine.endOffset = iColCount[iColCount.length - 1];
                } else if (currentLine.endOffset == currentLine.startOffset) {
                    if (!hasBytes(bufferPos, 4)) {
                        return list;
                    }
                    currentLine.startOffset = currentLine.endOffset;
                    currentLine.endOffset = FileUtil2.toInt(
                            boundaryBuffer[bufferPos++],
                            boundaryBuffer[bufferPos++],
                            boundaryBuffer[bufferPos++],
                            boundaryBuffer[bufferPos++]);
                    continue;
                }

                // The block holds countDh + 1 four-byte offsets followed by one 13-byte record per
                // row. The first byte of a row's record is read unsigned and doubled into a buffer
                // position, so 0x40 gives 128.
                int offIndex = (countDh + 1) * 4 + 13 * row;
                if (!hasBytes(offIndex, 1)) {
                    return list;
                }
                int off = (boundaryBuffer[offIndex] + 256) % 256;
                off *= 2;


                // Row data is parsed only for a nonzero position below 510. Otherwise the line is
                // kept with no parsed formatting.
                if (off > 0 && off < 510) {
                    lineBuilder.applyLineStyle(boundaryBuffer, off, dataStream, currentLine); // choice: the same PapxInFkp read as the twin line pass (applyLineStyle(boundaryBuffer, i3, dataStream, currentLine) at the 13-byte BX offset); one member for one job

                    if (!hasFieldUpdate() && attrBuilder.getIntWithDefault(attrBuilder, -10) != -1) { // choice: hasFieldUpdate reads cache2.fieldUpdate, the flag setCacheFlag(true) switches on below; it had no caller
                        setCacheFlag(true);
                    }
                }

                list.add(currentLine);

                // Each line's end becomes the start of the next line's new node.
                int startPos = currentLine.endOffset;
                currentLine = null;
                currentLine = obtainNode();
                currentLine.startOffset = startPos;
            }


            if (blockIdx < iNumLine - 1) {

                bitStream.setFlags(blocks[blockIdx + 1] * blockSize);
                bitStream.readBytes(boundaryBuffer, 0, blockSize);
                loadState(boundaryBuffer);
                // A following block has no skipped header, so its first entry is the start offset.
                bufferPos = 0;
                currentLine.startOffset = FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]);
                ii = 0;
            }
        }


        return list;
    }


    /**
     * Written as a subtraction so that pos + len cannot overflow.
     */
    private boolean hasBytes(int pos, int len) {
        return pos >= 0 && pos <= boundaryBuffer.length - len;
    }


    /**
     * Invalid slots are ignored. Pools 0..5 each get their own list, created on first use, and the
     * currentLine reference is appended.
     */
    private void addToSlot(int slot, int poolIndex) {
        if (blockStyleArray == null || slot < 0 || slot >= blockStyleArray.length) {
            return;
        }

        if (blockStyleArray[slot] == null) {
            blockStyleArray[slot] = new EntryLists();
        }

        Vector<FieldConverter> lines;
        if (poolIndex == 0) {
            if (blockStyleArray[slot].styleEntries == null) {
                blockStyleArray[slot].styleEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].styleEntries;
            lines.addElement(currentLine);
        } else if (poolIndex == 1) {
            if (blockStyleArray[slot].kernEntries == null) {
                blockStyleArray[slot].kernEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].kernEntries;
            lines.addElement(currentLine);
        } else if (poolIndex == 2) {
            if (blockStyleArray[slot].glyphEntries == null) {
                blockStyleArray[slot].glyphEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].glyphEntries;
            lines.addElement(currentLine);
        } else if (poolIndex == 3) {
            if (blockStyleArray[slot].extraEntries == null) {
                blockStyleArray[slot].extraEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].extraEntries;
            lines.addElement(currentLine);
        } else if (poolIndex == 4) {
            if (blockStyleArray[slot].hintEntries == null) {
                blockStyleArray[slot].hintEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].hintEntries;
            lines.addElement(currentLine);
        } else if (poolIndex == 5) {
            if (blockStyleArray[slot].fontEntries == null) {
                blockStyleArray[slot].fontEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].fontEntries;
            lines.addElement(currentLine);
        }

        // Slot 0 also records which pools were used. Pool 0 maps to flag 5 and pool n maps to flag
        // n - 1.
        if (slot == 0) {
            borderFlags[poolIndex == 0 ? 5 : poolIndex - 1] = true;
        }
    }

    private void markBookmarks(int kind, int index, long startOffset, long endOffset) {
        try {
            int bookmarkCount = -1;
            if (bookmarkLabels != null) {
                bookmarkCount = bookmarkLabels.size();
            }
            if (bookmarkCount > 0 && hasBookmarks) {
                if (bookmarkIndex == null || (bookmarkBits == null)) {
                    bookmarkIndex = new Hashtable<String, Integer>();
                }
                for (int i = 0; i < bookmarkCount; i++) {
                    String bookmarkLabel = bookmarkLabels.elementAt(i);
                    long bookmarkStartOffset = bookmarkStartOffsets.elementAt(i);
                    long bookmarkEndOffset = bookmarkEndOffsets.elementAt(i);
                    // A bookmark is linked only if it is non-empty and lies in [startOffset,
                    // endOffset).
                    if (bookmarkEndOffset > bookmarkStartOffset
                            && (bookmarkStartOffset >= startOffset)
                            && (bookmarkEndOffset < endOffset)) {

                        bookmarkBits.set(i, index);
                    }
                    if (bookmarkIndex.get(bookmarkLabel) == null) {
                        for (int j = 0; j < this.bookmarkCount; j++) {
                            // Only the first entry whose kind and name match (ignoring case) is
                            // considered. The search stops there whether or not that entry's range
                            // qualifies.
                            if (annotationKinds[j] == kind && bookmarkNames[j].equalsIgnoreCase(bookmarkLabel)) {

                                if (bookmarkHasName[j] && bookmarkHasEnd[j]
                                        && (annotationEnds[j] >= bookmarkStarts[j])
                                        && (bookmarkStarts[j] >= startOffset)
                                        && (annotationEnds[j] < endOffset)) {
                                    bookmarkIndex.put(bookmarkLabel, index);
                                }
                                break;
                            }
                        }


                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }


    }
    protected int reserved;

    private void loadRowBlock(int startIndex, int limit, ArrayList<FieldConverter> list) {
        if (!settings.flagBit2) { // choice: the piece-wise (segmented) path is the fComplex file, FIB bit flagBit2, as readLines, columnIndexFor and buildFile test it; layoutSegments walks the piece table
            int[] columnMap = contextReader.getColumnMap();
            this.bitStream.setFlags(columnMap[startIndex] * this.blockSize);
            this.bitStream.read(this.buffer, 0, this.blockSize);
            initBitReader(this.buffer);
            this.bitPos = 4;
            int firstIndex = 0;
            // 找到第一个大于 limit 的偏移
            while (true) {
                if (firstIndex >= this.bitValue) {
                    firstIndex = 0;
                    break;
                } else if (FileUtil2.toInt(this.buffer[this.bitPos++], this.buffer[this.bitPos++], this.buffer[this.bitPos++], this.buffer[this.bitPos++]) > limit) {
                    break;
                } else {
                    firstIndex++;
                }
            }
            int pos4 = this.bitPos - 8;
            RunBuilder span = this.currentSpan;
            byte[] buf = this.buffer;
            int p1 = pos4 + 1;
            this.bitPos = p1;
            int p2 = p1 + 1;
            this.bitPos = p2;
            byte b1 = buf[pos4];
            int p3 = p2 + 1;
            this.bitPos = p3;
            byte b2 = buf[p1];
            byte b3 = buf[p2];
            this.bitPos = p3 + 1;
            span.start = FileUtil2.toInt(b1, b2, b3, buf[p3]);
            int[] columnOffsets = this.contextReader.getColumnOffsets();
            int length = columnMap.length;
            int listIndex = 0;
            for (; startIndex < length; startIndex++) {
                for (int col = firstIndex; col < this.bitValue; col++) {
                    RunBuilder span1 = this.currentSpan;
                    byte[] buf1 = this.buffer;
                    int pos5 = this.bitPos;
                    int q1 = pos5 + 1;
                    this.bitPos = q1;
                    int q2 = q1 + 1;
                    this.bitPos = q2;
                    byte b4 = buf1[pos5];
                    int q3 = q2 + 1;
                    this.bitPos = q3;
                    byte b5 = buf1[q1];
                    byte b6 = buf1[q2];
                    this.bitPos = q3 + 1;
                    span1.end = FileUtil2.toInt(b4, b5, b6, buf1[q3]);
                    if (this.currentSpan.end < this.currentSpan.start) {
                        this.currentSpan.end = columnOffsets[columnOffsets.length - 1];
                    } else if (this.currentSpan.end == this.currentSpan.start) {
                        RunBuilder span2 = this.currentSpan;
                        span2.start = span2.end;
                        RunBuilder span3 = this.currentSpan;
                        byte[] buf2 = this.buffer;
                        int pos6 = this.bitPos;
                        int q4 = pos6 + 1;
                        this.bitPos = q4;
                        int q5 = q4 + 1;
                        this.bitPos = q5;
                        byte b7 = buf2[pos6];
                        int q6 = q5 + 1;
                        this.bitPos = q6;
                        byte b8 = buf2[q4];
                        byte b9 = buf2[q5];
                        this.bitPos = q6 + 1;
                        span3.end = FileUtil2.toInt(b7, b8, b9, buf2[q6]);
                        continue;
                    }
                    byte[] buf3 = this.buffer;
                    int tex = (buf3[(this.bitValue + 1) * 4 + col] + 256) % 256 * 2;
                    if (tex > 0 && tex < 510) {
                        this.lineBuilder.applySpanStyle(buf3, tex, this.currentSpan, this.currentLine.attributes); // choice: the Chpx read of the twin run passes (applySpanStyle at the same FKP offset); one member for one job; piece 5 names the line's paragraph attributes paraAttrs; FieldConverter holds them as attributes, which piece 7 passes to the twin applySpanStyle calls
                    }
                    int endValue = this.currentSpan.end;
                    listIndex = addItem(list, listIndex, this.currentSpan);
                    if (listIndex >= list.size()) {
                        return;
                    }
                    this.currentSpan = null;
                    this.currentSpan = newTextRun();
                    this.currentSpan.start = endValue;
                }
                if (startIndex < length - 1) {
                    this.bitStream.setFlags(columnMap[startIndex + 1] * this.blockSize);
                    this.bitStream.read(this.buffer, 0, this.blockSize);
                    initBitReader(this.buffer);
                    RunBuilder span4 = this.currentSpan;
                    byte[] buf4 = this.buffer;
                    int r1 = 0 + 1;
                    this.bitPos = r1;
                    int r2 = r1 + 1;
                    this.bitPos = r2;
                    byte b10 = buf4[0];
                    int r3 = r2 + 1;
                    this.bitPos = r3;
                    byte b11 = buf4[r1];
                    byte b12 = buf4[r2];
                    this.bitPos = r3 + 1;
                    span4.start = FileUtil2.toInt(b10, b11, b12, buf4[r3]);
                    firstIndex = 0;
                }
            }
        }
    }

    private void renderPage(int pageIndex, boolean dataReady) {
        if (!finished) {
            this.dataReady = dataReady;
            if (!settings.flagBit2) {
                fillLines(pageIndex);
                flushPending();
                int k;
                if (this.dataInts != null) {
                    for (k = this.leftPageIndex; k < this.anchorCount; ++k) {
                        int c = this.cpConverter.mapOffset(this.contextReader.stamps[k], true);
                        Paragraph temp = WpTextUtils.createHeaderParagraphWithAttrs(this.document, this.dataInts[k], this.dataInts[k + 1], c); // choice: the footnote story element (type 104) over its rows, as the twin footnote pass above builds it from stamps[] and puts it under 104
                        this.emitElement(temp, k, this.position);
                    }

                    this.leftPageIndex = this.anchorCount;
                }

                if (this.dataIntsAlt != null) {
                    for (k = this.colCursor; k < this.colCount2; ++k) {
                        int c = this.cpConverter.mapOffset(this.contextReader.stampsF[k], true);
                        Paragraph temp = WpTextUtils.createFooterParagraphWithAttrs(this.document, this.dataIntsAlt[k], this.dataIntsAlt[k + 1], c); // choice: the endnote story element (type 105), as the twin endnote pass above builds it from stampsF[] and puts it under 105
                        this.addShapeObject(temp, k, this.position);
                    }

                    this.colCursor = this.colCount2;
                }

                if (this.dataIntsMore != null) {
                    if (this.nextElement == 0) {
                        this.adjustBlockEnds(); // choice: adjustBlockEnds (no caller) anchors range-less comments at their marks, once, before blockStarts/blockEnds are read
                    }
                    for (k = this.nextElement; k < this.blockOrder.size(); k++) {
                        ComposeElement element = new ComposeElement(this.anchor, this.dataIntsMore[k], this.dataIntsMore[k + 1], 0, (short) 350);
                        this.anchor.addElement(23, element);
                        long start = this.blockStarts[k];
                        long end2 = this.blockEnds[k];
                        int startRow;
                        int endRow;
                        if (start > end2) {
                            endRow = this.cpConverter.mapOffset(end2, false);
                            startRow = this.cpConverter.mapOffset(start, false);
                        } else {
                            endRow = this.cpConverter.mapOffset(start, false);
                            startRow = this.cpConverter.mapOffset(end2, false);
                        }

                        ShapeObject shape = new ShapeObject(this.anchor, 23, 504, null, null);
                        shape.setTextBox(true);
                        shape.setLocked2(true);
                        shape.setPositionLocked(true);
                        shape.setIndexValue(1);
                        SolidObjectEditor editor = shape.getContentObject();
                        TextObject object;
                        if (editor != null && editor instanceof TextObject) {
                            object = (TextObject) editor;
                            object.setEditingRange(element, null);
                        } else {
                            object = new TextObject(element, null, this.context, this.anchor, 13);
                            shape.setTarget(object);
                        }
                        object.setEditorType(13);
                        object.setInitCaretPosition(0L);

                        FileContext fileContext = this.getSizeCache();
                        int layer = fileContext.getPictureId(); // choice: the seven default shape attributes of FileContext.bindStream, in ShapeObject order: fill (pictureId), line (widthId), line fill (heightId), shadow 268435481 (colorId, setRotationIndex), 3D 268435480 (styleId, setOrderIndex), auto shape 268435474 (textId, setGroupIndex), 268435471 (markId)
                        if (layer > 0) {
                            shape.setLayer(layer);
                            shape.setGroupIndex3(fileContext.getWidthId());
                            shape.setLayerIndex2(fileContext.getHeightId());
                            shape.setRotationIndex(fileContext.getColorId());
                            shape.setOrderIndex(fileContext.getStyleId());
                            shape.setGroupIndex(fileContext.getTextId());
                            shape.setSharedAttrIndex2(fileContext.getMarkId());
                        }

                        shape.setStartPosition(endRow); // endRow holds the smaller offset (the comment's start), as TableWriter reads getStartPosition/getEndPosition
                        shape.setEndPosition(startRow);
                        shape.setAttribute(k < this.colWidths.size() ? this.colWidths.elementAt(k) : System.currentTimeMillis());
                        String ownerName = k < this.itemAuthors.length ? this.itemAuthors[k] : "Unknown";
                        int authorIndex = this.document.getRevisionEditor().getAuthorIndex(ownerName); // choice: the comment author index as the first-commit twin AbstractDocumentImporter (comment import) reads it
                        shape.setParentId(-1);
                        shape.setAuthorIndex(authorIndex);
                        String title = this.columnTitles != null && this.columnTitles.length > k ? this.columnTitles[k] : "";
                        if (title == null) {
                            title = "";
                        }

                        shape.setOwner(title);
                        float width = 80.0F;
                        if (this.colRatios != null) {
                            int column = this.sectionIndexAt(end2); // choice: columnForOffset is sectionIndexAt (index of the section element at the offset)
                            if (this.colRatios.length > column && column >= 0) {
                                width = this.colRatios[column];
                            }
                        }
                        shape.resize(width, 17.0F);
                        int lineStyle = shape.getCheckedState(); // choice: the text-box row, as the twins (ObjectEditor, ObjectFormatter, WPShapeMediator) pass it to ChartAttributes.setMode
                        int fillStyle = shape.getAttrCategory();
                        int mode = ChartAttributes.setMode(this.context, fillStyle, lineStyle, true);
                        int visible = ChartAttributes.setVisible(this.context, fillStyle, mode, true);
                        shape.setGroupIndex(visible);
                        shape.setRotationAngle(k);
                        byte layoutType = shape.getLayoutType();
                        if (layoutType == 4 || layoutType == 5) {
                            if (this.floatingObjects == null) {
                                this.floatingObjects = new ArrayList<>();
                            }

                            this.floatingObjects.add(shape);
                        } else {
                            shape.setInline(true); // choice: the non-floating case of the 4/5 layout test, setInline(true) in the twin passages (BorderPool, WriterParser.insertFloatingObject)
                        }

                        this.anchor.setValue(65, k, shape);
                        this.currentAttr = this.currentRow = element.getEndRow() + 1;
                    }
                    this.nextElement = this.blockOrder.size();
                }
            } else {
                if (this.currentHeight < this.bodyIndex) {
                    this.defaultVisible = true;
                }
                try {
                    layoutSegments(pageIndex);
                } catch (FormulaException ex) {
                    ex.printStackTrace();
                }
            }
            flushLayout(true);
        }
    }

    private void loadStyles(IntArrayList styleIndexes) {
        if (this.settings.at750 > 0) { // choice: FIB fcPlfLfo/lcb at 746/750, the list overrides (MS-DOC; 16-byte LFO; TableWriter writes them at 746)
            int i;
            this.formatB.setFlags(this.settings.at746);
            int count = this.formatB.readUnsignedByte();
            if (count < 0 || count > (this.settings.at750 - 4L) / 16) {
                count = 0;
            }
            this.bandIndices = new int[count];
            this.lineBuilder.listCount = count;
            int[] keys = new int[count];
            int[] values = new int[count];
            IntArrayList extra = new IntArrayList();
            for (i = 0; i < count; i++) {
                values[i] = this.formatB.readUnsignedByte();
                this.bandIndices[i] = styleIndexes.indexOf(values[i]);
                this.formatB.truncate(4);
                int count2 = this.formatB.readUnsignedByte();
                if (count2 != 0) {
                    extra.add(count2);
                }
                keys[i] = this.formatB.readByte();
                this.formatB.truncate(3);
            }
            int base = styleIndexes.size();
            int idx = 0;
            while (idx < count) {
                try {
                    this.formatB.truncate(4);
                    int keyCount = keys[idx];
                    if (keyCount >= 1 && keyCount <= 9) {
                        int value;
                        RangeStyle row = null;
                        int bandIndex = this.bandIndices[idx];
                        if (bandIndex != -1) {
                            row = (RangeStyle) this.anchor.getRaw(52, bandIndex);
                            if (row != null) {
                                row = (RangeStyle) row.clone();
                                row.setIndex(bandIndex);
                            } else {
                                bandIndex = -1;
                            }
                        }
                        if (row == null) {
                            row = new RangeStyle();
                            row.setStart(values[idx]);
                            if (keyCount == 1) {
                                row.setTabbed(true);
                                row.setPriority((byte) 4);
                            }
                        }
                        this.anchor.setValue(52, base, row);
                        int offsetA;
                        this.bandIndices[idx] = base;
                        i = 0;
                        while (i < keyCount) {
                            offsetA = this.formatB.readUnsignedByte();
                            value = this.formatB.readUnsignedByte();
                            byte kind = (byte) (value & 15);
                            boolean flagA = (value & 16) != 0;
                            boolean flagB = (value & 32) != 0;
                            emo.simpletext.style.TextStyle c;
                            if (flagB) {
                                c = this.readParagraph(keyCount, true, kind);
                            } else if (bandIndex != -1) {
                                c = (emo.simpletext.style.TextStyle) this.anchor.getRaw(kind + 53, bandIndex);
                                if (c != null) {
                                    c = (emo.simpletext.style.TextStyle) c.clone();
                                }
                            } else {
                                c = CellUtil.createDefaultAttr(); // choice: the default list level (one char, nine level offsets) that stands for a level with no stored record, as its comment in CellUtil says
                            }

                            if (flagA) {
                                if (!flagB && c != null) {
                                    c.setLevel(offsetA); // choice: this reader keeps a level's iStartAt under setLevel (readParagraph), the DOC writer writes it from getLevel (writeRunRecord) and buildDescription shows it as "start at"
                                }

                                if (bandIndex != -1 && !row.isCompact()) { // choice: a level start-at override restarts the list numbering, as StyleParser:2211 (startOverride -> setRestart(true)); the DOC writer writes fStartAt from the same flag
                                    row.setCompact(true);
                                }
                            }

                            this.anchor.setValue(kind + 53, base, c);
                            i++;
                        }
                        base++;
                    }
                    idx++;
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                    break;
                }
            }
            this.bookmarkFlags = new boolean[base];
        }
    }

    private void applyAutoShapes(DoorsRecord target, int index, TextProps props, CellFormat format, int width) {
        this.applyCurrentMark();
        if (this.headerFlag) {
            this.headerFlag = false;
            this.currentStyle = this.currentLine.textStyle;
        }
        int size = this.currentLine.runs.size();
        this.equalizeWidths(size);
        Object[] objs = new Object[size + 1];
        int k = 0;
        int total = 0;
        while (k < size) {
            RunBuilder run = this.currentLine.runs.elementAt(k);
            total += run.textLength;
            int autoshape = this.alignModel.getAutoshape(run.model);
            if (autoshape >= 0 && this.autoShapeIndex != null && this.autoShapeIndex.size() > 0) {
                if (this.autoShapeIndex.remove(autoshape)) {
                    int styleWidth = format.numberFormatIndex >= 0 ? format.numberFormatIndex : props.langIndex;
                    int borderWidth = format.borderIndex >= 0 ? format.borderIndex : props.highlightIndex;
                    int shift = width - styleWidth - borderWidth;
                    float floatValue = this.floatMap.get(autoshape).floatValue();
                    EditableObject shapeObj = (EditableObject) this.anchor.getRaw(49, autoshape);
                    shapeObj.resize(shift * ClassIdConstants.UNIT_SCALE * floatValue / 100.0F, shapeObj.getHeight());
                }
            }

            Paragraph para = WpTextUtils.createTextElement(this.document, run.model, run.text); // choice: a run element, as the run loop of placeElement builds it
            k++;
            objs[k] = para;
        }
        objs[0] = WpTextUtils.insertElementWithAttrs(this.document, this.currentLine.attributes, 0L, total); // choice: paraAttrs is piece 5's name for FieldConverter.attributes (see applyRunProperties above); the paragraph spanning the runs, as twin placeElement builds slot 0 with insertElementWithAttrs(doc, attrs, start, end), here 0..total
        target.insertRow(index, objs);
    }

    private void addTextBlock(ChunkData chunk, SimpleAttributeSet attrs) {
        byte[] bs = null;
        if (chunk.complexModifier && chunk.modifierIndex < this.contextReader.blobs.size()) {
            bs = this.contextReader.blobs.get(chunk.modifierIndex);
        } else {
            bs = chunk.data;
        }
        if (bs == null) {
            return;
        }
        lineBuilder.readSectionProps(bs, attrs, this.contextReader.layoutFlag); // choice: attrs is the section's set (contextReader.sections[bitsN]); the reader applies a section's sprms the same way, readSectionProps(record, sections[i], this.layoutFlag) (first-commit WordDocumentReader:211)
    }

    private void addShapeObject(Paragraph paragraph, int index, DoorsRecord doorsRecord) {
        if (this.dataReady) {
            this.cache2.addPlain105(paragraph, index); // choice: the endnote (105) twin of emitElement's cache2.addPlain104
        } else {
            doorsRecord.setValue(105, index, paragraph);
        }
    }

    private void parseCharStyle(emo.simpletext.style.TextStyle style, byte[] bytes) {
        try {
            int length = bytes.length;
            int i = 0;
            short blockWidth = 0;
            short left = 0;
            while (i < length) {
                int next = i + 1;
                byte first = bytes[i];
                int pos = next + 1;
                char code = FileUtil2.toChar(first, bytes[next]);
                byte b2;
                byte b3;
                byte b4;
                byte b5;
                switch (code) {
                    case '\u840f': {
                        int p = pos + 1;
                        b4 = bytes[pos];
                        i = p + 1;
                        b5 = bytes[p];
                        break;
                    }
                    case '\u8411': {
                        int p = pos + 1;
                        b2 = bytes[pos];
                        i = p + 1;
                        b3 = bytes[p];
                        blockWidth = FileUtil2.toShort(b2, b3);
                        continue;
                    }
                    case '\u845e': {
                        int p = pos + 1;
                        b4 = bytes[pos];
                        i = p + 1;
                        b5 = bytes[p];
                        break;
                    }
                    case '\u8460': {
                        int p = pos + 1;
                        b2 = bytes[pos];
                        i = p + 1;
                        b3 = bytes[p];
                        blockWidth = FileUtil2.toShort(b2, b3);
                        continue;
                    }
                    case '\uc60d':
                    case '\uc615': {
                        style.setFlagged(false);
                        int p = pos + 1;
                        int size = bytes[pos] & 0xff;
                        int tabPos = p + 1 + bytes[p] * 2 + 1;
                        if (tabPos < bytes.length - 1) {
                            byte b6 = bytes[tabPos];
                            tabPos++;
                            style.setFirstLineIndent(FileUtil2.toShort(b6, bytes[tabPos]));
                        }
                        i = p + size;
                        continue;
                    }
                    default:
                        i = this.lineBuilder.skipProperty(code, bytes, pos) + pos;
                        continue;
                }
                left = FileUtil2.toShort(b4, b5);
            }

            style.setRightIndent(left);
            style.setLeftIndent(blockWidth + left);
        } catch (Exception ex) {
            // 属性数据损坏时忽略
        }
    }

    private void insertSegment(WPDocument document, Paragraph[] paragraphs2, int insertIndex, DoorsRecord doorsRecord, long offset, long leftPara, Paragraph lineParas) {
        long areaStartOffset = document.getAreaStartOffset(offset);
        if (areaStartOffset == 0L) {
            int k;
            if (this.dataInts != null) {
                for (k = 0; k < this.dataInts.length; ++k) {
                    ++this.dataInts[k];
                }
            }

            if (this.dataIntsAlt != null) {
                for (k = 0; k < this.dataIntsAlt.length; ++k) {
                    ++this.dataIntsAlt[k];
                }
            }

            if (this.dataReady && doorsRecord.getMainRecord() == doorsRecord) {
                this.cache2.addInsert(document, doorsRecord, lineParas, paragraphs2, offset, leftPara, insertIndex); // choice: PendingEdit.addInsert queues the row insert (document, sheet, anchor, rows, offsets, row) that the else branch makes at once; it has no other caller
            } else {
                doorsRecord.removeRows(insertIndex, 1);
                doorsRecord.insertRow(insertIndex, paragraphs2);
                DocReadUtility.shiftParaRows(document, 1, offset);
            }
        } else {
            doorsRecord.insertRow(insertIndex, paragraphs2);
        }
    }
	protected boolean[] bookmarkFlags2;
	private LineHandler lineHandler;

	protected int textStart;
	protected int textEnd;
	protected int extraStart;
	protected int extraEnd;

	/**
	 * 解析读取的数据并存放到document中
	 */
	private void flushLayout(boolean flag) {
		// Value 50 is never left empty: when every paragraph is a table row, style 0 is added as
		// the default.
		if (contextReader.styleIdList.size() == 0) // 若全部为表格行段，则插入一个默认属性，行段号为0
			contextReader.styleIdList.add(0);
		anchor.setValue(50, 1, contextReader.styleIdList.toArray());

		Vector<Bookmark> v = null;
		v = collectBookmarks();

		// Offsets are allocated and the index rebuilt before paragraphs and bookmarks are linked,
		// because those steps look up positions.
		cpConverter.allocate(anchor);

		/** 需重新建立索引 **/
		((OffsetTable) document.getPM()).resetIndex();

		// 将体外解析出来的段落entry最终处理
		CellUtil.sortAndLinkElements(attrs, document);

		// 将体内解析出来的bookmark信息最终处理
		if (v != null && v.size() > 0) {
			applyBookmarks(v);
		}
		buildPasteLinks();

		if (!dataReady) {
			int count = anchor.rowLength(49);
			for (int i = 0; i < count; i++) {
				EditableObject shape = (ShapeObject) anchor.getValue(49, i);
				if (shape == null) {
					continue;
				}
				if (shape.getObjectType() == 7) {
					SolidObjectEditor editor = shape.getContent();
					if (editor == null || ((TextObject) editor).getRange() == null) {
						shape.setMode(1);
					}
				}
				int n = getSizeCache().getStringValueAsInt(i); // 返回对应的 action id
				// A positive id links this shape to its action object. Layout types 4 and 5 are
				// handled in the final pass below. Other linked objects are hidden.
				if (n > 0) {
					Integer id = Integer.valueOf(n);
					EditableObject action = elementLookup.getItemById(id);
					if (action != null) {
						shape.setNext(action); // choice: the id is the shape's hspNext (opid 138, 0x008A, RecordDecoder lockMode; the next box of a text-box chain, found by its FSP spid), linked with getPrevious/getNext as the twin ElementLoader.linkPendingShapes does
						action.setPrevious(shape);
						if (action.getObjectType() == 1) {
							TextObject object = (TextObject) action.getContent();
							if (object == null) {
								object = new TextObject(anchor, 13);
								action.setContent(object);
								currentAttr++;
								currentRow++;
								// Adds one to the upper 32 bits of baseOffset and leaves the low
								// 32 bits unchanged.
								baseOffset += 1L << 32;
							}
						}
						byte blockType = action.getLayoutType();
						if (blockType != 4 && blockType != 5) {
							action.setHidden(true);
						} else {
							// 布局类型为4或5的对象留待最后处理
							if (floatingObjects == null) {
								floatingObjects = new ArrayList<EditableObject>();
							}
							floatingObjects.add(action);
						}
					}
				}
			}
		}

		if (!dataReady && converted) {
			resolveStringValues(); // choice: resolveFieldValues is resolveStringValues (resolves the dynamic text styles)
		}

		// 段落单元实体的最终处理
		if (!flag) {
			CellUtil.removeUnusedCellsAndAdjust(anchor, document, bookmarkFlags, flagArray); // choice: piece 6's boolean[] bookmarkFlags2 is the main piece's bookmarkFlags (see 3392), set at 3128
		} else {
			if (bookmarkFlags != null) {
				if (!dataReady) {
					CellUtil.normalizeCellAttrs(anchor, document, bookmarkFlags.length);
					CellUtil.adjustListAfterEdit(document, -1L);
				} else if (finished) {
					CellUtil.removeUnusedCells(anchor, document, bookmarkFlags);
				}
			}
		}

		if (!dataReady && bookmarks != null) { // choice: piece 6 declared its Vector as bookmarkFlags beside boolean[] bookmarkFlags2, where the main piece declares the same pair as Vector bookmarks and boolean[] bookmarkFlags
			// 每组三项：图形名称、原图形、位置
			int size = bookmarks.size();
			// Entries come in threes: name, original shape, location. The size must be a multiple
			// of 3. The list is dropped afterwards, so this runs only once.
			for (int i = 0; i < size;) {
				String name = (String) bookmarks.get(i++);
				EditableObject action = (ShapeObject) bookmarks.get(i++);
				Integer loc = (Integer) bookmarks.get(i++);
				EditableObject shape = ShapeUtil.buildFromString(name, anchor, 13, document);
				if (shape != null) {
					int num = action.getIndex(); // 下标
					anchor.insertValue(49, num, shape, 2);
					shape.setCoordinateState((byte) 1);
					shape.setIndex(num); // choice: the new shape takes the slot it was just inserted at in row 49, the id the replaced shape held (getIndex/setIndex are the shape id; ShapeXmlWriter:50-51 sets a row-49 shape's index to its slot so)
					shape.setAnchorMode(1);
					if (!shape.isAnchored() || shape.getLayoutType() != 6 || shape.getRotation() == 0.0F) {
						// 设置相对位置
						shape.setBounds(action.getX(), action.getY(), action.getX() + action.getWidth(), action.getY() + action.getHeight(), true);
					}

					EditableObject parent = (EditableObject) action.getParent();
					if (parent != null) {
						shape.setParent(parent);
						shape.setPositionID(parent.getPositionID());
						((GroupShape) parent).invalidate();
					} else {
						shape.setPositionID(action.getPositionID());
					}
					shape.setOffsetIndex(loc.intValue());
				} else {
					action.setMode(1);
					action.setContent((SolidObjectEditor) null);
				}
			}
			bookmarks.clear();
			bookmarks = null;

		}

		if (floatingObjects != null) {
			int count = floatingObjects.size();
			for (int i = 0; i < count; i++) {
				EditableObject action = floatingObjects.get(i);
				int drawingType = action.getAttrCategory(); // choice: the attribute column and row that first-commit ShapeObject passes to ChartAttributes.isVisible (getAttrCategory, getCheckedState)
				int drawingId = action.getCheckedState();

				// Only visible deferred objects get their fields updated and are laid out again,
				// and layout is skipped during EIO conversion. Hidden ones are marked hidden.
				if (ChartAttributes.isVisible(context, drawingType, drawingId)) {
					SolidObjectEditor object = action.getContent();
					if (object instanceof TextObject) {
						Paragraph paragraph = ((TextObject) object).getRange();
						if (paragraph != null) {/* 更新域 */
							FieldHandler fh = (FieldHandler) document.getHandler(4);
							fh.update(paragraph.getStartOffset(document),
									paragraph.getLength(document),
									new int[] { 76, 80, 75, 49 });
						}
					}
					if (!MainControl.forEIOConvert) {
						action.setLayoutEnabled(false);
						action.setNeedsLayout(true);
						action.setLayoutEnabled(true);
					}
				} else {
					action.setHidden(true);
				}
			}
		}
		// 默认把这个索引清空
		if (floatingObjects != null) {
			floatingObjects.clear();
		}
	}
 
	/**
	 * 初始化位读取器变量及块内容
	 * 
	 * @param p
	 *            块内容
	 */
	private void initBitReader(
			byte[] p) {
		// The last byte of the block seeds the bit reader, so p must hold at least blockSize
		// bytes.
		bitValue = p[blockSize - 1];
		bitPos = 0;
		currentSpan = newTextRun();// 创建新文本段要素
	}

	/**
	 * Maps a character position to its text group (0 to 6) by the boundaries bodyIndex,
	 * endOfSecond, boundary, charIndex, endOfFifth, endOfSixth and endOfSeventh, which must be
	 * ascending. The first position of each group also calls beginBlock for it. Positions past
	 * endOfSeventh give 7 only when bodyIndex is nonzero, otherwise 0.
	 */
	private int columnFor(int cp) {
		if (cp < bodyIndex) {
			if (cp == 0)
				beginBlock(0);
			return 0;
		} else if (cp < endOfSecond) {
			if (cp == bodyIndex) {
				beginBlock(1);
			}
			return 1;
		} else if (cp < boundary) {
			if (cp == endOfSecond) {
				beginBlock(2);
				dirty = true;
			}
			// Group 2 can be entered at a position past endOfSecond. The dirty flag makes
			// beginBlock(2) run exactly once, and breakIndex keeps how far into the group that
			// first position was, e.g. endOfSecond 100 and cp 130 give 30.
			if (!dirty) {
				breakIndex = cp - endOfSecond;
				beginBlock(2);
				dirty = true;
			}
			return 2;
		} else if (cp < charIndex) {
			if (cp == boundary) {
				beginBlock(3);
			}
			return 3;
		} else if (cp < endOfFifth) {
			if (cp == charIndex) {
				beginBlock(4);
			}
			return 4;
		} else if (cp < endOfSixth) {
			if (cp == endOfFifth) {
				beginBlock(5);
			}
			return 5;
		} else if (cp < endOfSeventh) {
			if (cp == endOfSixth) {
				beginBlock(6);
			}
			return 6;
		} else if (bodyIndex != 0) {
			return 7;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the first entry of the column map whose block holds data past symbolType. The last
	 * byte of a block is its entry count, and the int at count * 4 is compared. For example,
	 * blockSize 512 and block 3 read the count at 3 * 512 + 511. Returns 0 in complex mode or when
	 * no block matches, which cannot be told apart from entry 0. bitValue is left holding the last
	 * count read.
	 */
	private int columnIndexFor(int segIdx, int symbolType) {
		if (!settings.flagBit2) {
			int[] materialList = contextReader.getColumnMap() ; 
			int length = materialList.length ;
			for (; segIdx < length; segIdx++) {
				bitStream.setFlags(materialList[segIdx] * blockSize + blockSize - 1);
				// Moving the stream here also repositions it for any later reader of bitStream.
				byte count = (byte) (bitValue = bitStream.readByte());
				bitStream.setFlags(materialList[segIdx] * blockSize + count * 4);
				if (bitStream.readUnsignedByte() > symbolType) // 如果要取的数据落在当前块后面，就返回当前块
					return segIdx;
			}
		}
		return 0;
	}

	private int lineWidthOf(FieldConverter fcText) {
		int length = 0;
		int size = fcText.runs.size();
		for (int i = 0; i < size; i++) {
			RunBuilder rb = (RunBuilder) fcText.runs.get(i);
			length += rb.textLength ;
		}
		return length;
	}

	/**
	 * The text arrays of the runs are changed in place. A trailing '\007' becomes '\n' and marks
	 * the cell ended, and a '\n' ending the run before it becomes a space. The line must have at
	 * least one run. Table lines go through advanceOffset and lineList instead. Every line is
	 * appended to elementsBuffer.
	 */
	private long advanceSegment(long cp, int idx, boolean pageMode) {
		if (!currentLine.lastBreak || currentLine.fieldState == null || currentLine.fieldState.tableInfo == null) {
			// 行末的'\007'改为'\n'，前一段末尾的'\n'改为空格
			int index = currentLine.runs.size() - 1; // 下标
			char[] temp = currentLine.runs.elementAt(index).text ;
			int len = temp.length;
			if (len > 0) {
				if (temp[len - 1] == '\007') {
					currentLine.runs.elementAt(index).text[len - 1] = '\n';
					currentLine.fieldState.cellClosed = true;
					if (index > 0) {
						temp = ((RunBuilder) currentLine.runs.elementAt(index - 1)).text;
						len = temp.length;
						if (len > 0) {
							if (temp[len - 1] == '\n') {
								currentLine.runs.elementAt(index - 1).text[len - 1] = ' ';
							}
						}
					}
				}
			}

			if (currentLine.fieldState.kind == 1) {
				handlerB = currentLine.pendingRun;
			}
		} else {
			cp = advanceOffset(cp, idx, pageMode);
			lineList.add(currentLine);
		}
		currentLine.complete = true; // the buffer holds the line now: composeStep must not reuse it
		elementsBuffer.add(currentLine);
		return cp;
	}

	private void insertMarkupAt(Paragraph element, int index, DoorsRecord record) {
		// Once dataReady is set, results go to cache2 instead of the record.
		if (dataReady) {
			cache2.putElement101(element, index);
		} else {
			record.setValue(101, index, element);
		}
	}

	private void applyBookmarks(Vector<Bookmark> marks) {
		if (dataReady) {
			cache2.addBookmarks(marks);
		} else {
			int from = anchor.usedLength(63);
			// With no existing entries the bookmarks are sorted straight into anchor. Otherwise
			// they are appended after the existing ones and the whole set is sorted again.
			if (from == 0) {
				CellUtil.sortBookmarks(marks, document, anchor);
			} else {
				int size = marks.size();
				for (int i = 0; i < size; i++) {
					anchor.setValue(63, i + from, (Bookmark) marks.elementAt(i));
				}
				BookmarkHandler.createManager(document).bookmarkQuikSort();
			}
		}
	}

	private void setCacheFlag(boolean value) {
		// This flag is only ever switched on. Passing false never clears it.
		if (!cache2.fieldUpdate && value == true) {
			cache2.fieldUpdate = true;
		}
	}

	/**
	 * 
	 * @param cp
	 *            偏移长度
	 * @param idx
	 *            索引
	 * @param pageMode
	 *            为true时写入position，否则写入anchor
	 * @return
	 */
	private long commitCursor(long cp, int idx, boolean pageMode) {
		// Returns cp unchanged when the line has no runs. Otherwise it writes the line into
		// position when pageMode is true, or into anchor when it is false, and returns the offset
		// after it.
		long result = 0;
		if (currentLine.runs.size() == 0)
			return cp;
		if (idx >= 0) {
			if (idx < flagArray.length && !flagArray[idx] && alignModel.getBNIndex(currentLine.attributes) >= 0) {
				flagArray[idx] = true;
			}
		}

		// A line following a buffered field line that never reached lineList inherits a pending
		// break and that line's field kind, so it joins the same block.
		if (!currentLine.pendingBreak && lineList != null && lineList.size() > 0
				&& elementsBuffer != null && elementsBuffer.size() > 0 && elementsBuffer.lastElement() instanceof FieldConverter
				&& !lineList.lastElement().equals(elementsBuffer.lastElement())) {

			currentLine.pendingBreak = true;
			currentLine.fieldState = getLayoutState();
			currentLine.fieldState.kind = ((FieldConverter) elementsBuffer.lastElement()).fieldState.kind;
		}

		// blockOffset is set only by the first pending line of a block. Later lines keep it until
		// cursorSet is cleared.
		if (currentLine.pendingBreak) {
			if (!cursorSet) {
				blockOffset = cp;
				cursorSet = true;
			}
			long cp_ = computeOffset(cp, idx, pageMode);
			if (!cursorSet) {
				blockOffset = cp_;
				cursorSet = true;
			}
			result = cp_ + lineWidthOf(currentLine);
		} else {
			// Level 1 closes a block by building two paragraphs at blockOffset. Without a sheet,
			// cp snaps back to blockOffset when their low bits match. Deeper levels always rewind
			// to blockOffset.
			if (currentLevel == 1) {
				Object[] objs = buildFtSheet();
				if (objs != null) {
					Paragraph[] ps = new Paragraph[2];
					ps[0] = WpTextUtils.insertElement(document, (SimpleAttributeSet) objs[0],
							blockOffset, blockOffset + 1, ((SimpleAttributeSet) objs[3]).getOtherAttr());
					ps[1] = (Paragraph) objs[1];
					currentLevel = 0;
					if (pageMode) {
						insertSegment(document, ps, defaultFont, position, blockOffset, blockOffset + 1,
								(Paragraph) position.getValue(101, bitsN));
						++defaultFont;
					} else {
						anchor.setRow(currentRow, ps);
						currentRow++;
					}
					cp = buildRangeAttr(ps, blockOffset);
					flushPending(idx);
					cursorSet = false;

					currentLine = (FieldConverter) objs[2];
				} else {
					cursorSet = false;
					if (WpTextUtils.getAreaMask(cp) == WpTextUtils.getAreaMask(blockOffset)) {
						cp = blockOffset;
					}
				}
				resetCaches();
			} else if (currentLevel > 1) {
				cp = blockOffset;
				currentLevel = 0;
				cursorSet = false;
				resetCaches();
			}

			// Each written line takes the next slot: defaultFont in page mode, currentRow
			// otherwise.
			if (pageMode) {
				result = flushBlock(position, defaultFont, cp);
				defaultFont++;
			} else {
				result = placeElement(anchor, currentRow, cp);
				currentRow++;
			}
		}
		return result;
	}

	private void beginBlock(int group) {
		hasHeader = false;
		lineCount = 0;
		lineIndex = 0;
		// The collections are allocated once and cleared on later calls. Group 0 always starts a
		// new attrs, and other groups create one only if it is missing. hasHeader stays false when
		// a group has no records.
		if (headerStyle == null || primaryBytes == null || backupBytes == null) {
			headerStyle = new IntArrayList();
			primaryBytes = new Vector<Byte>();
			backupBytes = new Vector<Byte>();
			pendingObjects = new Vector<SheetOptions>();
			attrList = new Vector<TextSegment>();
			attrMap = new Hashtable<TextSegment, SheetOptions>();
		} else {
			headerStyle.clear();
			primaryBytes.clear();
			backupBytes.clear();
			pendingObjects.clear();
			attrList.clear();
			attrMap.clear();
		}

		switch (group) {
		case 0:
			if (settings.at286 > 0) { // choice: the seven field tables by story, FIB fcPlcfFldMom/Ftn/Hdr/Atn/Edn/Txbx/HdrTxbx (MS-DOC; TableWriter writes them per story at 282/298/290/306/538/610/626)
				attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readFieldPositions(settings.at282, settings.at286, headerStyle,
						primaryBytes, backupBytes, 0);
			}
			break;
		case 1:
			if (settings.at302 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readFieldPositions(settings.at298, settings.at302, headerStyle,
						primaryBytes, backupBytes, 1);
			}
			break;
		case 2:
			if (settings.at294 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readFieldPositions(settings.at290, settings.at294, headerStyle,
						primaryBytes, backupBytes, 2);
			}
			break;
		case 3:
			if (settings.at310 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readFieldPositions(settings.at306, settings.at310, headerStyle,
						primaryBytes, backupBytes, 3);
			}
			break;
		case 4:
			if (settings.at542 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readFieldPositions(settings.at538, settings.at542, headerStyle,
						primaryBytes, backupBytes, 4);
			}
			break;
		case 5:
			if (settings.at614 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readFieldPositions(settings.at610, settings.at614, headerStyle,
						primaryBytes, backupBytes, 5);
			}
			break;
		case 6:
			if (settings.at630 > 0) {
				if (attrs == null)
					attrs = new Vector<TextSegment>();
				hasHeader = contextReader.readFieldPositions(settings.at626, settings.at630, headerStyle,
						primaryBytes, backupBytes, 6);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs with a nonzero refCount and the same adjust width form one group. temp counts how many
	 * refCount changes the group spans, and rep counts its runs. For example, refCounts A, A, B at
	 * width 20 give rep 3 and temp 2, so all three runs get 40. The product is cast to short and
	 * wraps above 32767. Each counted run lowers adjustCount, and reaching 0 turns this pass off.
	 */
	private void equalizeWidths(int num) {
		if (active) {
			int temp = 0;
			int rep = 0;
			int refCount = 0;
			int begin = 0;
			short width = 0;
			for (int i = 0; i < num; i++) {
				RunBuilder cur = (RunBuilder) currentLine.runs.elementAt(i);
				if (cur.refCount != 0) {
					if (refCount == cur.refCount) {
						rep++;
					} else if (rep == 0) {
						width = alignModel.getTextAdjustWidth(cur.model);
						begin = i;
						rep = temp = 1;
						refCount = cur.refCount;
					} else {
						short tempWidth = alignModel.getTextAdjustWidth(cur.model);
						if (width == tempWidth) { // 在alignModel中匹配到的宽度一致
							rep++;
							temp++;
							refCount = cur.refCount;
						} else {
							refCount = cur.refCount; // 更新refceCount
							if (rep > 1 && temp > 1) {
								for (int j = begin; j < begin + rep; j++) {
									RunBuilder adjust = (RunBuilder) currentLine.runs.elementAt(j);
									alignModel.setTextAdjustWidth(adjust.model, (short) (width * temp));
								}
							}
							begin = i;
							width = tempWidth;
							temp = rep = 1;
						}
					}
					adjustCount--;
				} else {
					if (rep > 1 && temp > 1) {
						for (int j = begin; j < begin + rep; j++) {
							RunBuilder adjust = (RunBuilder) currentLine.runs.elementAt(j);
							alignModel.setTextAdjustWidth(adjust.model, (short) (width * temp));
						}
					}
					rep = 0;
					temp = 0;
					refCount = 0;
					begin = 0;
					width = 0;
				}
			}

			if (rep > 1 && temp > 1) {
				for (int j = begin; j < begin + rep; j++) {
					RunBuilder adjust = (RunBuilder) currentLine.runs.elementAt(j);
					alignModel.setTextAdjustWidth(adjust.model, (short) (width * temp));
				}
			}

			if (adjustCount == 0) {
				active = false;
			}
		}
	}

	private void flushPending(int symbolEntryCount) {
		if (pendingFieldCounts != null && !pendingFieldCounts.isEmpty()) {
			int symbolIndex;
			Hashtable<Integer, Integer> dict;
			long realOffset, tempOffset;
			Vector<Long> touchRowCounts = new Vector<Long>();
			int touchRowCount;
			Enumeration<Integer> spKeys = pendingFieldCounts.keys();
			while (spKeys.hasMoreElements()) {
				symbolIndex = spKeys.nextElement().intValue();
				DoorsRecord spRecord = dataReader.getWorkBook().getSheet(symbolIndex).getRecord();

				// Each entry is removed as it is handled, so every pending count is applied only
				// once.
				dict = pendingFieldCounts.remove(Integer.valueOf(symbolIndex));
				Enumeration<Integer> rows = dict.keys();
				while (rows.hasMoreElements()) {
					int rowIndex = rows.nextElement().intValue();
					Object element = spRecord.getValue(rowIndex, 0);
					if (element instanceof TextRangeElement) {
						realOffset = ((TextRangeElement) element).getStartOffset(document);
					} else {
						continue;
					}
					// 查看在touchRowCounts中应该插入到哪里
					int size = touchRowCounts.size();
					int position = 0;
					for (int i = 0; i < size; i++) {
						tempOffset = touchRowCounts.get(i).longValue();
						if (realOffset > tempOffset) {
							if (i == size - 1) { // 放入最后面
								position = i + 1;
								break;
							}
						} else {
							position = i;
							break;
						}
					}

					touchRowCount = Integer.valueOf(dict.remove(Integer.valueOf(rowIndex)));
					for (int i = 0; i < touchRowCount; i++) {
						touchRowCounts.insertElementAt(realOffset, position);
					}
				}
			}
			shiftPositions(touchRowCounts, symbolEntryCount);
		}

		if (pendingLinks != null && !pendingLinks.isEmpty()) {
			Vector<Vector<Vector<Long>>> dataMap = new Vector<Vector<Vector<Long>>>();

			int tableIndex;
			Vector<Long> palateQueue;
			IntArrayList realLinks;
			int count;
			int rowIndex;
			Object obj;
			TextLeafElement element;
			Enumeration<Integer> spKeys = pendingLinks.keys();
			while (spKeys.hasMoreElements()) {
				tableIndex = spKeys.nextElement().intValue();
				DoorsRecord spRecord = dataReader.getWorkBook().getSheet(tableIndex).getRecord();

				realLinks = pendingLinks.remove(Integer.valueOf(tableIndex));

				Vector<Vector<Long>> rowRanges = new Vector<Vector<Long>>();
				palateQueue = new Vector<Long>();
				int size = realLinks.size();
				for (int j = 0; j < size; j++) {
					rowIndex = realLinks.get(j);
					// A negative row closes a group: its start and end (start plus the lengths of
					// its leaf elements 1 onward) are added. Positive rows add only their start.
					// For example, links 4, 7, -9 give one group of start4, start7, start9 and
					// end9. A trailing group with no negative row never reaches dataMap.
					if (rowIndex < 0) {
						// 负数行号：记录该行的起止偏移，并结束当前分组
						rowIndex = -rowIndex;
						obj = spRecord.getValue(rowIndex, 0);
						if (obj instanceof TextRangeElement) {
							long cp = ((TextRangeElement) obj).getStartOffset(document);
							palateQueue.add(Long.valueOf(cp));

							count = spRecord.rowLength(rowIndex);
							for (int i = 1; i < count; i++) {
								element = (TextLeafElement) spRecord.getValue(rowIndex, i);
								if (element != null) {
									cp = cp + element.getLength(document);
								}
							}
							palateQueue.add(Long.valueOf(cp));
							rowRanges.add(palateQueue);
							palateQueue = new Vector<Long>();
						}
					} else {
						obj = spRecord.getValue(rowIndex, 0);
						if (obj instanceof TextRangeElement) {
							palateQueue.add(Long.valueOf(((TextRangeElement) obj).getStartOffset(document)));
						}
					}
				}
				dataMap.add(rowRanges);
			}
			buildOffsetTable(dataMap, symbolEntryCount);
		}
	}

	private void restoreState(int p_indent) {
		// Restores the state saved under this key and removes it. A missing key leaves all three
		// fields null.
		elementsBuffer = indexVectors.remove(Integer.valueOf(p_indent));
		lineList = lineTable.remove(Integer.valueOf(p_indent));
		bookmarkStack = breakCache.remove(Integer.valueOf(p_indent));
	}
	
    // 从行块和文本段块中读取数据，填充行节点及其文本段
	private final void fillLines(int initialFontLength) {
     
        if(finished) {
            return;
        }
        // 记录进入处理前的计数，用于判断是否应暂停
		int i1 = this.defaultFont;
        int[] lineIndexArray = contextReader.getLineOffsets();

        int[] lineOffsets = contextReader.getColumnMap();
        int[] lineOffsets2 = contextReader.getColumnOffsets();
        while (countDd < lineIndexArray.length) {
            // 行块处理逻辑：
            if (dataMode >= countDh) {
       
                bitStream.setFlags(lineIndexArray[countDd] * blockSize);
                bitStream.readBytes(boundaryBuffer, 0, blockSize);
                countDh = boundaryBuffer[blockSize-1];
                dataMode = 0;
                bufferPos = 0;
            }
            if (countDh == 0) {
                countDh = 1;
            }
            while (dataMode < countDh) {
                int i2 = 0;
                // 文本段块处理逻辑：
                if (currentSpan == null) {
                	currentSpan = newTextRun();
                    countDj++;
                    try {
                        if (((countDd | dataMode) != 0) && (countDj <= bitValue)) {
                            currentSpan.start = countDl;
                        } else {
                            bitStream.setFlags(lineOffsets[countDe++] * blockSize);
                            bitStream.readBytes(buffer, 0, blockSize);
                            bitValue = buffer[blockSize-1];
                            bitPos = 0;
                            countDj = 1;
                         
                            // 使用块信息初始化当前文本段的起始位置
                            currentSpan.start = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);
                        }
                        
                        // 使用块信息初始化当前文本段的结束位置
                        currentSpan.end = countDl = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);

                    } catch (Exception e) {
                       countDj = 1;
                        i2 = 1;
                    }
                }
                // 处理当前文档缓存区
                if (currentLine != null)
                     currentLine.reset();
                else
                     currentLine = obtainNode();
             
                // 更新当前行缓存区的起始和结束位置
                {
                    currentLine.startOffset = (dataMode == 0) ?
                    		FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]) : countDk;
                    currentLine.endOffset = countDk = FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]);
                    if (currentLine.endOffset < currentLine.startOffset) {
                        currentLine.endOffset = lineOffsets2[lineOffsets2.length - 1];
                    } else if (currentLine.endOffset == currentLine.startOffset) {
                        ++dataMode;
                        continue;
                    }
                }
              
                if (i2 != 0) {
                    // 文本段读取失败时，使用行的范围
                    currentSpan.start = currentLine.startOffset;
                    currentSpan.end = currentLine.endOffset;
                }
             
                // 应用行样式
                int i3 = ((boundaryBuffer[(countDh + 1) * 4 + dataMode * 13] + 256) % 256) * 2;
                if ((i3 > 0) && (i3 < 510)) {
                    lineBuilder.applyLineStyle(boundaryBuffer, i3, dataStream, currentLine);
                    
					if (!hasFieldUpdate()
							&& attrBuilder.getIntWithDefault(attrBuilder, -10) != -1)
						setCacheFlag(true);
                }
                while (true) {
                    if (currentSpan.end < currentLine.endOffset) {
                       
                        currentLine.runs.addElement(currentSpan);
                     
                         // 应用当前文本段的样式
                        i3 = ((buffer[(bitValue + 1) * 4 + countDj - 1] + 256) % 256) * 2;
                        if ((i3 > 0) && (i3 < 510))
                            lineBuilder.applySpanStyle(buffer, i3, currentSpan, currentLine.attributes);
                        countDl = currentSpan.end;
                        // 创建新的文本段缓存区
                        currentSpan = newTextRun();;
                      
                        if (++countDj > bitValue) {
                            if (countDe >= lineOffsets.length) {
                                currentSpan.start = countDl;
                                currentSpan.end = currentLine.endOffset;

                                currentLine.runs.addElement(currentSpan);

                                countDl = currentSpan.end;
                                currentSpan = null;
                                break;
                            }
                            bitStream.setFlags(lineOffsets[countDe++] * blockSize);
                            bitStream.readBytes(buffer, 0, blockSize);
                            bitValue = buffer[blockSize-1];
                            bitPos = 0;
                            countDj = 1;

                            // 更新当前文本段的起始位置
                            currentSpan.start = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);
                        } else {
                            // 更新当前文本段的起始位置
                            currentSpan.start = countDl;
                        }
                        
                        // 更新当前文本段的结束位置
                        currentSpan.end = countDl = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);
                        continue;
                    }
                    if (currentSpan.end == currentLine.endOffset) {
                        // 文本段结束，添加到行缓存中
                        currentLine.runs.addElement(currentSpan);

                        i3 = ((buffer[(bitValue + 1) * 4 + countDj - 1] + 256) % 256) * 2;
                        if((i3 > 0) && (i3 < 510))
                            lineBuilder.applySpanStyle(buffer, i3, currentSpan, currentLine.attributes);
                        countDl = currentSpan.end;
                        currentSpan = null;
                        break;
                    }
                  
                    // 文本段跨越行尾：截取到行尾的部分，其余留给下一行
                    lastPageLayout = currentSpan.copy();
                    lastPageLayout.end = currentLine.endOffset;
                    currentLine.runs.addElement(lastPageLayout);
                 
                     // 应用当前文本段的样式
                    i3 = ((buffer[(bitValue + 1) * 4 + countDj - 1] + 256) % 256) * 2;
                    if ((i3 > 0) && (i3 < 510))
                        lineBuilder.applySpanStyle(buffer, i3, lastPageLayout, currentLine.attributes);

                    currentSpan.start = currentLine.endOffset;
                    break;
                }

                composeStep();

                if (currentHeight >= this.bodyIndex) { // choice: the limit is the main-text end (composeBlocks lays out the other stories; twin test currentHeight < bodyIndex)
                    setTracking(true);
                    return;
                }
                if (++pageIndex == 0xA) {
                    pageIndex = 0;
                    clearPending();
                }
              
                if (++dataMode >= countDh) {
                  
                }
                else if (this.defaultFont - i1 >= initialFontLength) {
                   
                      return;
                }

            }
          
            if (this.defaultFont - i1 >= initialFontLength) {
               
                if(dataMode >= countDh)
                	countDd++;
                return;
            }
          
            ++countDd;
        }


		setTracking(true);
    }
	
    // 根据解析出的样式块填充行列表，并在需要时暂停
	private final void layoutSegments(int initialFontLength) throws FormulaException {
        // 记录进入处理前的计数，用于判断是否应暂停
		int i1 = this.defaultFont;
        int[] lineOffsets = contextReader.getLineOffsets();
        int[] lineOffsets2 = contextReader.getLineMap();
        int[] lineOffsets3 = contextReader.getColumnMap();
        int[] lineOffsets4 = contextReader.getColumnOffsets();

        int i16 = lineOffsets2[lineOffsets2.length - 1];
	    boolean first = !dataReady;
		int i18 = this.blockStyles.length;
        while (countDq < i18) {
            bitsP = countDq; // piece 7 bodyIndex (private int): the current piece, read by composeStep as blockStyles[bitsP]
		    dataFlag = false;

		    // 确保当前有行节点可供填充，否则新建并设置起始字符索引
            if(currentLine == null){
                currentLine = obtainNode();
		        currentLine.startOffset = blockStyles[countDq].start;
            }

		    if ((!blockStyles[countDq].skipLines)
					&& (blockStyles[countDq].start <= i16)) {

			    if (first) {
				    countDs = countDr = blockStyles[countDq].start;
				    countDt = 0;
				    candidatePos = 0;
			    }
			    rangeLoop:
			    while (true) {
				    int rangeFrom = countDr;
				    // 定位 countDr 所属的行块
			        for (int i19 = 0; i19 < lineOffsets.length; i19++) {
						if ((countDr >= lineOffsets2[i19])
								&& (countDr < lineOffsets2[i19 + 1])) {
							blockPos = i19;
							break;
						}
					}

				    // 读取该行块的数据
				    bitStream.setFlags(lineOffsets[blockPos] * blockSize);
				    bitStream.readBytes(boundaryBuffer, 0, blockSize);
				    countDh = boundaryBuffer[blockSize-1];
				    bufferPos = 0;
                    lineLoop:
				    for (int i21 = 0; i21 <= countDh; i21++) {

					    int i22 = FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]);
					    countDt = i22;
					    int pos = countDr;

					    if (i22 > pos) {

						    countDs = pos;
						    if (i22 > blockStyles[countDq].end) {
						        // 块在本行结束之前结束：只生成文本段
						        while (true) {
						            int spanFrom = countDs;
                                    for (int i23 = 0; i23 < lineOffsets3.length; i23++) {
                                        if ((countDs >= lineOffsets4[i23])
                                            && (countDs < lineOffsets4[i23 + 1])) {
                                            blockSubIndex = i23;
                                            break;
                                        }
                                    }

                                    bitStream.setFlags(lineOffsets3[blockSubIndex] * blockSize);
                                    bitStream.readBytes(buffer, 0, blockSize);
                                    bitValue = buffer[blockSize-1];
                                    bitPos = 0;

					                for (int i23 = 0; i23 <= bitValue; i23++) {

						                candidatePos = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);

						                if (candidatePos > countDs) {
			                                currentSpan = this.newTextRun();
						                    currentSpan.start = countDs;
						                    currentSpan.end = (candidatePos < blockStyles[countDq].end ? candidatePos : blockStyles[countDq].end);
						                    countDs = candidatePos;
                                            int i = ((buffer[(bitValue + 1) * 4 + i23 - 1] + 256) % 256) * 2;
                                            if((i > 0) && (i < 510))
								                lineBuilder.applySpanStyle(buffer, i, blockStyles[countDq].complexModifier ? contextReader.blobs.get(blockStyles[countDq].modifierIndex) : blockStyles[countDq].data, currentSpan, currentLine.attributes);
                                            else
                                                lineBuilder.applySpanStyle(null, i, blockStyles[countDq].complexModifier ? contextReader.blobs.get(blockStyles[countDq].modifierIndex) : blockStyles[countDq].data, currentSpan, currentLine.attributes);

                                            currentSpan.singleByte = blockStyles[countDq].compressed;
                                            currentLine.runs.addElement(currentSpan);

					                        if (candidatePos >= blockStyles[countDq].end)
                                                break rangeLoop;
                                        }
                                    }
                                    if (countDs == spanFrom) {
                                        throw new FormulaException(3);
                                    }
                                }
                            }

                            // 标准记录：使用行的结束字符索引并应用行样式
                            currentLine.endOffset = countDt;
                            i21--;
                            int i7 = ((boundaryBuffer[(countDh + 1) * 4 + i21 * 13] + 256) % 256) * 2;
                            if((i7 > 0) && (i7 < 510))
                                lineBuilder.applyLineStyle(boundaryBuffer, i7, blockStyles[countDq].complexModifier ? contextReader.blobs.get(blockStyles[countDq].modifierIndex) : blockStyles[countDq].data, dataStream, currentLine);
                            else
                                lineBuilder.applyLineStyle(null, i7, blockStyles[countDq].complexModifier ? contextReader.blobs.get(blockStyles[countDq].modifierIndex) : blockStyles[countDq].data, dataStream, currentLine);

						    if (!hasFieldUpdate()
								    && attrBuilder.getIntWithDefault(attrBuilder, -10) != -1)
							    setCacheFlag(true);

                            // 填充本行的文本段，直到行尾
                            while (true) {
                                int spanFrom = countDs;
                                for (int i23 = 0; i23 < lineOffsets3.length; i23++) {
                                    if ((countDs >= lineOffsets4[i23])
                                        && (countDs < lineOffsets4[i23 + 1])) {
                                        blockSubIndex = i23;
                                        break;
                                    }
                                }

                                bitStream.setFlags(lineOffsets3[blockSubIndex] * blockSize);
                                bitStream.readBytes(buffer, 0, blockSize);
                                bitValue = buffer[blockSize-1];
                                bitPos = 0;

					            for (int i23 = 0; i23 <= bitValue; i23++) {

						            candidatePos = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);

						            if (candidatePos > countDs) {
			                            currentSpan = this.newTextRun();
						                currentSpan.start = countDs;
						                currentSpan.end = (candidatePos < countDt ? candidatePos : countDt);
						                countDs = candidatePos;
                                        int i = ((buffer[(bitValue + 1) * 4 + i23 - 1] + 256) % 256) * 2;
                                        if((i > 0) && (i < 510))
								            lineBuilder.applySpanStyle(buffer, i, blockStyles[countDq].complexModifier ? contextReader.blobs.get(blockStyles[countDq].modifierIndex) : blockStyles[countDq].data, currentSpan, currentLine.attributes);
                                        else
                                            lineBuilder.applySpanStyle(null, i, blockStyles[countDq].complexModifier ? contextReader.blobs.get(blockStyles[countDq].modifierIndex) : blockStyles[countDq].data, currentSpan, currentLine.attributes);

                                        currentSpan.singleByte = blockStyles[countDq].compressed;
                                        currentLine.runs.addElement(currentSpan);

					                    if (candidatePos >= countDt) {
					                        // 行已填满：排版该行并准备下一行
					                        int i13 = Integer.MAX_VALUE;
					                        if (currentHeight == bodyIndex) {
					                            initialFontLength = Integer.MAX_VALUE;
					                        }
					                        composeStep();
					                        if (currentHeight <= bodyIndex || initialFontLength >= Integer.MAX_VALUE) {
					                            i13 = initialFontLength;
					                        }
					                        if (++pageIndex == 0xA) {
					                            pageIndex = 0;
					                            clearPending();
					                        }
					                        countDr = countDt;
					                        if (currentLine == null) {
					                            currentLine = obtainNode();
					                        } else {
					                            currentLine.reset();
					                        }
					                        currentLine.startOffset = countDr;
					                        initialFontLength = i13;
					                        break lineLoop;
					                    }
                                    }
                                }
                                if (countDs == spanFrom) {
                                    throw new FormulaException(3);
                                }
                            }
                        }

    				    if (i22 <= pos && blockPos == lineOffsets.length-1 && i21 == countDh) {
                            // 已到最后一个行块：剩余部分只生成文本段
                            tailLoop:
                            while (true) {
                                for (int i4 = 0; i4 < lineOffsets3.length; i4++) {
                                    if ((pos >= lineOffsets4[i4])
                                            && (pos < lineOffsets4[i4 + 1])) {
                                        blockSubIndex = i4;
                                        break;
                                    }
                                }

                                bitStream.setFlags(lineOffsets3[blockSubIndex] * blockSize);
                                bitStream.readBytes(buffer, 0, blockSize);
                                bitValue = buffer[blockSize-1];
                                bitPos = 0;
                                boolean dataFlag1 = false;
				                for (int i23 = 0; i23 <= bitValue; i23++) {

						            int position_ = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);
						            if ((position_ > pos)) {
			                            currentSpan = newTextRun();
						                currentSpan.start = pos;
						                currentSpan.end = (position_ < blockStyles[countDq].end ? position_ : blockStyles[countDq].end);

                                        int  i = ((buffer[(bitValue + 1) * 4 + i23 - 1] & 0xFF) * 2);
                                        if((i > 0) && (i < 510))
                                            lineBuilder.applySpanStyle(buffer, i, blockStyles[countDq].complexModifier ? contextReader.blobs.get(blockStyles[countDq].modifierIndex) : blockStyles[countDq].data, currentSpan, currentLine.attributes);
                                        else
                                            lineBuilder.applySpanStyle(null, i, blockStyles[countDq].complexModifier ? contextReader.blobs.get(blockStyles[countDq].modifierIndex) : blockStyles[countDq].data, currentSpan, currentLine.attributes);

                                        currentSpan.singleByte = blockStyles[countDq].compressed;
                                        currentLine.runs.addElement(currentSpan);

                                        dataFlag1 = true;
                                        if(position_ >= blockStyles[countDq].end) {
                                            dataFlag1 = false;
                                            break;
                                        }
                                        pos = position_;

                                    }
                                }
                                if(dataFlag1)
                                    continue tailLoop;
                                dataFlag = true;
                                break;
                            }
                        }

                        if(dataFlag) {
				            break;
			            }
                    }

                    if (countDr == blockStyles[countDq].end || dataFlag) {
                        break;
                    }
                    if (countDq == 0 && this.defaultFont - i1 >= initialFontLength) {
                        flushPending();
                        return;
                    }
                    if (countDr > i16 || countDr == rangeFrom) {
                        throw new FormulaException(3);
                    }
		        }
		    } else {
		        // 无行记录：只生成文本段
		        int spanStart = blockStyles[countDq].start;
		        boolean more;
		        spanLoop:
		        do {
                    for (int i4 = 0; i4 < lineOffsets3.length; i4++) {
                        if ((spanStart >= lineOffsets4[i4])
                                && (spanStart < lineOffsets4[i4 + 1])) {
                            blockSubIndex = i4;
                            break;
                        }
                    }

                    bitStream.setFlags(lineOffsets3[blockSubIndex] * blockSize);
                    bitStream.readBytes(buffer, 0, blockSize);
                    bitValue = buffer[blockSize-1];
                    bitPos = 0;
                    more = false;
				    for (int i23 = 0; i23 <= bitValue; i23++) {

						int position_ = FileUtil2.toInt(buffer[bitPos++], buffer[bitPos++], buffer[bitPos++], buffer[bitPos++]);
						if (position_ > spanStart) {
			                currentSpan = newTextRun();
						    currentSpan.start = spanStart;
						    currentSpan.end = (position_ < blockStyles[countDq].end ? position_ : blockStyles[countDq].end);

                            int i = ((buffer[(bitValue + 1) * 4 + i23 - 1] + 256) % 256) * 2;
                            if((i > 0) && (i < 510))
                                lineBuilder.applySpanStyle(buffer, i, blockStyles[countDq].complexModifier ? contextReader.blobs.get(blockStyles[countDq].modifierIndex) : blockStyles[countDq].data, currentSpan, currentLine.attributes);
                            else
                                lineBuilder.applySpanStyle(null, i, blockStyles[countDq].complexModifier ? contextReader.blobs.get(blockStyles[countDq].modifierIndex) : blockStyles[countDq].data, currentSpan, currentLine.attributes);

                            currentSpan.singleByte = blockStyles[countDq].compressed;
                            currentLine.runs.addElement(currentSpan);

                            if(position_ >= blockStyles[countDq].end) {
                                break spanLoop;
                            }
                            spanStart = position_;
                            more = true;
                        }
                    }
                } while (more);
		    }

		    countDq++;
		    first = true;

		    if (countDq == i18 - 1) {
                // 到达最后一个块时单独处理
                addTextBlock(blockStyles[blockStyles.length-1], contextReader.sections[contextReader.sections.length-1]); // choice: piece 7 names the reader's section attributes blockEnds (its styles/shared/styleKey are blobs/complexModifier/modifierIndex); piece 8 passes sections[bitsN] to addTextBlock
            }
		    
            if (this.defaultFont - i1 >= initialFontLength) {
				flushPending();
				return;
			}
		    
		}

        flushPending();
		int i9 = this.defaultFont -= getDos().count;
        if(null!=bookmarkIndices&&null!=blockStyleArray){
            emitBorderRecords();
        } else {
			WpTextUtils.applyHeaderSheet(document, position, i9); // choice: as at the header pass above: no header story, so the six default header/footer rows, skipped by the += 6 below
			this.defaultFont +=6;
        }
        distributeItems();
		setTracking(true);
	}
    protected int pictureBulletStart;

    /*
     * 把字符位置换算成流中的偏移：压缩的文本块每个字符占一个字节，其余占两个字节
     */
    private int alignedHeight(int target) {
        int index = 0;
        int result = 0;
        int sum = 0;
        int start;
        int offset;
        while (true) {
            if (index >= blockStyles.length) {
                return result;
            }
            int span;
            if (blockStyles[index].compressed) {
                span = blockStyles[index].end - blockStyles[index].start;
                if (sum + span > target) {
                    start = blockStyles[index].start;
                    offset = target - sum;
                    break;
                }
                result = blockStyles[index].end;
            } else {
                span = (blockStyles[index].end - blockStyles[index].start) / 2;
                if (sum + span > target) {
                    start = blockStyles[index].start;
                    offset = (target - sum) * 2;
                    break;
                }
                result = blockStyles[index].end;
            }
            sum += span;
            bitsP = index;
            index++;
        }
        int total = start + offset;
        bitsP = index;
        return total;
    }

    /*
     *从文件文件头读取各个值初始化变量
     */
    private void initFields() {
        this.flagArray = new boolean[7];
        this.colCursor = 0;
        this.colCount2 = 0;
        this.leftPageIndex = 0;
        this.anchorCount = 0;
        this.cellCount = 0;
        this.baseLevel = 1;
        this.colCount = 0;
        this.lastColIndex = 1;
        this.columnIndex = 0;
        this.breakIndex2 = 1;
        this.firstRowIndex = 0;
        this.currentHeight = 0;
        this.pageCount = 0;
        this.rowIndex = 0;
        this.colIndex = 0;
        this.offsetA = 0;
        // The top nibble tags each offset with its story (1 to 4 here, 5 for baseOffset). Lower
        // bits carry the position and are masked off with 0xFFFFFFFF00000000L.
        this.bitStateA = 0x1000000000000000L;
        this.bitStateB = 0x2000000000000000L;
        this.bitStateC = 0x3000000000000000L;
        this.bitStateD = 0x4000000000000000L;
        this.lineIndex2 = 0;
        this.headerIndex = 0;
        // These are cumulative story ends in a fixed order: text, footnotes, headers, comments,
        // endnotes, text boxes, header text boxes. Example: lengths 100, 20, 30, 10, 5, 8, 4 give
        // 100, 120, 150, 160, 165, 173, 177.
        this.bodyIndex = this.settings.at76;
        this.endOfSecond = this.settings.at76 + this.settings.at80;
        this.boundary = this.endOfSecond + this.settings.at84;
        this.charIndex = this.boundary + this.settings.at92;
        this.endOfFifth = this.charIndex + this.settings.at96;
        this.endOfSixth = this.endOfFifth + this.settings.at100;
        this.endOfSeventh = this.endOfSixth + this.settings.at104;
        this.hasEndOffsets = false;
        this.columnsEnabled = false;
        this.composeRoot();
        this.resetCaches();
        this.initLeftLayer();
        this.initRightLayer();
        this.lineBuilder.reset();
        this.attrBuilder = new ParaAttributes();
        this.attrBuilder.init(this.document, this.context, this.position.getSheetIndex(), 0);
        this.sectionAttrBuilder = new ParaAttributes();
        this.cpConverter = new IdAllocator();
        // Must run after the story ends are set, because loadBullets checks the picture bullet
        // range against endOfSeventh.
        this.loadBullets();
    }

    /**
     * Prepares the composition of the main text: its section boundaries (the CPs of the section
     * table, MS-DOC PlcfSed, which readSections loads and getSectionPositions returns; one more
     * than contextReader.sections) become arrayIndex, and the section index bitsN starts at the
     * first section. composeStep closes section bitsN when the main text reaches
     * arrayIndex[bitsN + 1].
     */
    private void composeRoot() {
        this.arrayIndex = this.contextReader.getSectionPositions();
        this.bitsN = 0;
    }

    private void initLeftLayer() {
        this.flagEnabled = false;
        // The comment lists are allocated only when a comment story exists.
        if (this.settings.at92 > 0) {
            this.getSizeCache().bindStream(this.context);
            this.blockOrder = new Vector<>();
            this.blockFlags = new IntArrayList();
            this.bottomStyle = new IntArrayList();
            this.colWidths = new Vector<>();
            this.markList = new Vector<>();
            this.flagEnabled = true;
            this.contextReader.readAnnotations(); // choice: with a comment story (ccpAtn, at92) the comment positions, authors, ranges and times are read; readAnnotations has no other caller
        }
    }

    private void initRightLayer() {
        // cacheE and cacheG serve the text box story (case 5), and cacheF and cacheH serve the
        // header text box story (case 6). Each pair exists only when its story length is positive.
        if (this.settings.at100 > 0) {
            this.dirtyFlag = true;
            this.cacheE = new IntArrayList();
            this.cacheG = new IntArrayList();
            this.markList = new Vector<>();
            this.contextReader.reloadRangesIfEmpty();
            this.contextReader.ensureRanges();
            this.elementLookup = this.getSizeCache();
            this.clearPendingBandsPair();
        }
        if (this.settings.at104 > 0) {
            this.dirtyFlag2 = true;
            this.cacheF = new IntArrayList();
            this.cacheH = new IntArrayList();
            this.markList = new Vector<>();
            this.contextReader.reloadAltRangesIfEmpty();
            this.contextReader.ensureAltRanges();
            this.elementLookup = this.getSizeCache();
            this.clearPendingBands();
        }
    }

    /*
     * 把当前行排到当前位置所在的文本部分中
     */
    private void composeStep() {
        boolean bl;
        // columnFor maps the position to a story number from 0 to 6. Any other value returns with
        // currentLine still set.
        int n = this.columnFor(this.currentHeight);
        switch (n) {
            case 0: {
                bl = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 0, this.offsetA, this.currentHeight);
                this.currentHeight += this.currentLine.runLength;
                if (!bl) return;
                this.offsetA = this.commitCursor(this.offsetA, 0, true);
                // Reaching the next section start closes the current section: markup is inserted,
                // and the width of the next section is computed when one exists. bitsN stops
                // advancing once bitsN + 2 equals arrayIndex.length.
                if (this.currentHeight == this.arrayIndex[this.bitsN + 1]) {
                    this.offsetA = this.computeOffsetInBlock(this.offsetA, 0, true, null);
                    if (this.settings.flagBit2) { // choice: trackPieces is the FIB fComplex bit (offset 10, bit 2), the one piece-table flag of the FIB, under which the other pieces' complex/segmented/fastSaved tests were read; addTextBlock applies the piece's property modifier
                        this.addTextBlock(this.blockStyles[this.bitsP], this.contextReader.sections[this.bitsN]);
                    }
                    this.insertMarkupAt(ElementFactory.createElementFromSource(this.document, this.contextReader.sections[this.bitsN], this.defaultHeight, this.defaultFont), this.bitsN, this.position); // choice: createMarkup is ElementFactory.createElementFromSource: the section element (type 101, section attributes) over paragraph rows that insertMarkupAt stores under 101, as first-commit AreaDirector builds a section
                    if (this.contextReader.sections.length > this.bitsN + 1) {
                        this.contextReader.computeColumnWidth(this.contextReader.sections[this.bitsN + 1]);
                    }
                    // Equal values make flushPending skip the markup, so it is not inserted again
                    // for a section just closed here.
                    this.defaultHeight = this.defaultFont;
                    if (this.bitsN + 1 + 1 != this.arrayIndex.length) {
                        ++this.bitsN;
                    }
                }
                // An incomplete main text line is kept in currentLine for the next call. Only a
                // complete one falls through to the reset at the end.
                if (this.currentLine != null && this.currentLine.complete) break;
                return;
            }
            case 1: {
                // defaultVisible is true only until the first line outside the main text. The
                // first such line inserts any pending section markup once.
                if (this.defaultVisible) {
                    this.flushPending();
                }
                // bitStateC advances by the run lengths only when layout succeeds. rowIndex and
                // currentHeight always advance.
                bl = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 1, this.bitStateC, this.rowIndex);
                this.currentHeight = this.currentHeight + this.currentLine.runLength;
                this.rowIndex += this.currentLine.runLength;
                this.horizontalItems.addElement(this.currentLine);
                if (bl) {
                    int pos = 0;
                    int length = this.currentLine.runs.size();
                    while (pos < length) {
                        this.bitStateC += (long) this.currentLine.runs.elementAt(pos).textLength;
                        ++pos;
                    }
                }
                break;
            }
            case 2: {
                if (this.defaultVisible) {
                    this.flushPending();
                }
                int fuseLen = this.currentLine.totalLength();
                // Without break indices this story is skipped by its length.
                if (this.bookmarkIndices == null) {
                    this.currentHeight += fuseLen;
                    return;
                }
                // The last character before the boundary is skipped by jumping straight to the
                // boundary.
                if (this.currentHeight == this.boundary - 1) {
                    this.currentHeight = this.boundary;
                    return;
                }
                if (this.blockStyleArray == null) {
                    this.blockStyleArray = new EntryLists[this.contextReader.getSectionPositions().length - 1]; // choice: one block per section, as at line 1811
                }
                int position = this.breakIndex;
                // Moves breakIndex2 past every break already reached. Slots 1 to 6 not marked in
                // borderFlags bump a counter: slots 1, 2 and 5 bump bitStateA, the others bump
                // bitStateB. This matches the choice made from mod on the next lines.
                while (this.breakIndex2 < this.bookmarkIndices.length && this.breakIndex >= this.bookmarkIndices[this.breakIndex2]) {
                    if (this.breakIndex2 > 0 && this.breakIndex2 < 7 && !this.borderFlags[this.breakIndex2 - 1]) {
                        if (this.breakIndex2 != 1 && this.breakIndex2 != 2 && this.breakIndex2 != 5) {
                            ++this.bitStateB;
                        } else {
                            ++this.bitStateA;
                        }
                    }
                    ++this.breakIndex2;
                }
                // After the last break, the remaining text is skipped without layout.
                if (this.breakIndex2 == this.bookmarkIndices.length) {
                    this.currentHeight += fuseLen;
                    return;
                }
                this.breakIndex = this.breakIndex + fuseLen;
                this.currentLevel = this.currentLine.fieldState != null ? this.currentLine.fieldState.level : 0;
                // Breaks come in groups of six. mod picks the counter (1, 2 and 5 use bitStateA),
                // and index picks the group, held to the last slot of blockStyleArray.
                int mod = this.breakIndex2 % 6;
                this.activeOffset = mod != 5 && mod != 2 && mod != 1 ? this.bitStateB : this.bitStateA;
                int index = (this.breakIndex2 - 1) / 6;
                if (index > this.blockStyleArray.length - 1) {
                    --index;
                }
                // A piece exactly one character long that ends on a break is counted without
                // layout.
                if (this.breakIndex == this.bookmarkIndices[this.breakIndex2] && fuseLen == 1) {
                    ++this.currentHeight;
                    break;
                }
                bl = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 2, this.activeOffset, position);
                this.currentHeight = this.currentHeight + this.currentLine.runLength;
                // Lines before the first break, or lines whose layout failed, are not stored in a
                // slot.
                if (this.bookmarkIndices != null && (this.breakIndex <= this.bookmarkIndices[0] || !bl)) return;
                this.addToSlot(index, mod);
                if (this.currentLine != null) {
                    this.accumulateLengths(mod);
                }
                break;
            }
            case 3: {
                if (this.defaultVisible) {
                    this.flushPending();
                }
                // startComments runs only once, on the first comment line.
                if (!this.bulletStarted) {
                    this.bulletStarted = true;
                    this.startComments();
                }
                // Low 32 bits all zero means no text of the current comment has been placed yet,
                // so the prefix column is computed once per comment. commentCol is 1 plus the
                // title length plus the label length; for comment 0 with title "AB" it is 1 + 2 +
                // the length of the label ending in "[1]:".
                if (this.baseOffset == (this.baseOffset & 0xFFFFFFFF00000000L)) {
                    int n2 = this.columnTitles != null && this.columnTitles.length > this.nextElement ? this.columnTitles[this.nextElement].length() : 0;
                    this.commentCol = 1 + n2 + ("\u6279\u6ce8[" + Integer.toString(this.nextElement + 1) + "]:").length();
                    this.baseOffset += (long) this.commentCol;
                }
                if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 3, this.baseOffset, this.bodyOffset)) {
                    // Lines are collected only while a later comment start exists. This same guard
                    // keeps get(nextElement + 1) in range; the last comment compares against -1.
                    if (this.nextElement < this.bottomStyle.size() - 1) {
                        this.markList.addElement(this.currentLine);
                    }
                    int length = this.currentLine.runs.size();
                    int pos = 0;
                    while (pos < length) {
                        this.baseOffset += (long) this.currentLine.runs.elementAt(pos).textLength;
                        ++pos;
                    }
                }
                this.currentHeight += this.currentLine.runLength;
                bodyOffset += this.currentLine.runLength;
                // The finally block nulls currentLine on every exit, including the early returns.
                // Those returns skip the reset at the end of the method.
                try {
                    int value = this.nextElement < this.bottomStyle.size() - 1 ? this.bottomStyle.get(this.nextElement + 1) : -1;
                    // Reaching the next comment start with collected lines commits them as one
                    // comment.
                    if (bodyOffset == value && this.markList.size() > 0) {
                        this.insertCommentBlock(); // choice: twin passage (comment story read at beginBlock(3)) commits the collected lines at the next comment start with insertCommentBlock
                        return;
                    }

                    // Overshooting the next start, or passing the comment story length, drops the
                    // collected lines and moves to the next comment.
                    if (bodyOffset > value || bodyOffset >= this.settings.at92) {
                        ++this.nextElement;
                        this.markList.clear();
                        // Clearing the low 32 bits resets the in-comment offset for the next
                        // comment while keeping the story tag in the upper bits.
                        this.baseOffset &= 0xFFFFFFFF00000000L;
                        return;
                    }
                } catch (Exception e) {
                    ++this.nextElement;
                    this.markList.clear();
                    this.baseOffset &= 0xFFFFFFFF00000000L;
                    ShapeUtil.logException(e);
                    return;
                } finally {
                    this.currentLine = null;
                }

                return;
            }
            case 4: {
                if (this.defaultVisible) {
                    this.flushPending();
                }
                bl = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 4, this.bitStateD, this.colIndex);
                this.currentHeight += this.currentLine.runLength;
                this.colIndex += this.currentLine.runLength;
                this.pendingB.addElement(this.currentLine);
                if (bl) {
                    int pos = 0;
                    int length = this.currentLine.runs.size();
                    while (pos < length) {
                        this.bitStateD += (long) this.currentLine.runs.elementAt(pos).textLength;
                        ++pos;
                    }
                }
                break;
            }
            case 5: {
                if (this.defaultVisible) {
                    this.flushPending();
                }
                if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 5, this.baseOffset, this.leftRunOffset)) {
                    if (this.frozenRows < this.cacheG.size() - 1) {
                        this.markList.addElement(this.currentLine);
                    }
                    int length = this.currentLine.runs.size();
                    int n3 = 0;
                    while (n3 < length) {
                        this.baseOffset += (long) this.currentLine.runs.elementAt(n3).textLength;
                        ++n3;
                    }
                }
                this.currentHeight += this.currentLine.runLength;
                this.leftRunOffset += this.currentLine.runLength;
                int n5 = this.frozenRows < this.cacheG.size() - 1 ? this.cacheG.get(this.frozenRows + 1) : -1;
                if (n5 == this.leftRunOffset) {
                    int length = this.markList.size();
                    // When more than one line was collected, a final line shorter than 2
                    // characters is dropped before the box is built.
                    if (length > 1 && this.markList.get(length - 1).totalLength() < 2) {
                        this.markList.remove(length - 1);
                    }
                    this.baseOffset &= 0xFFFFFFFF00000000L;
                    int n7 = 0;
                    EditableObject object = null;
                    if (this.frozenRows < this.cacheE.size()) {
                        n7 = this.cacheE.get(this.frozenRows);
                        object = this.elementLookup.getItemById(Integer.valueOf(n7));
                    }
                    // No object id, or no object for the id, drops the lines of this box and moves
                    // to the next one.
                    if (object == null || n7 == 0) {
                        this.markList.clear();
                        ++this.frozenRows;
                        return;
                    }
                    int a2 = object.getType();
                    // Only types 7, 1, 22 and 28 get a text body. Other types drop their lines.
                    if (a2 != 7 && a2 != 1 && a2 != 22 && a2 != 28) {
                        this.markList.clear();
                        ++this.frozenRows;
                        // For annotations of kind 5, start and end markers at or after the current
                        // masked offset are marked absent. This is because the text they pointed
                        // into was just dropped.
                        if (this.hasBookmarks) {
                            int length2 = this.bookmarkNames.length;
                            int n10 = 0;
                            while (n10 < length2) {
                                if (this.annotationKinds[n10] == 5) {
                                    if (this.bookmarkHasName[n10] && this.bookmarkStarts[n10] >= this.baseOffset) {
                                        this.bookmarkHasName[n10] = false;
                                    }
                                    if (this.bookmarkHasEnd[n10] && this.annotationEnds[n10] >= this.baseOffset) {
                                        this.bookmarkHasEnd[n10] = false;
                                    }
                                }
                                ++n10;
                            }
                        }
                        break;
                    } else {
                        // Type 28 is turned into type 7. Lines with align type 2 are changed to 1
                        // for it.
                        boolean bl2 = a2 == 28;
                        if (bl2) {
                            object.setType(7);
                        }
                        TextObject textObject = (TextObject) object.getTextObject();
                        if (textObject == null) {
                            textObject = new TextObject(this.anchor, 13);
                            object.setTextObject(textObject);
                        }
                        int size = this.markList.size();
                        this.initStyleLimits(); // choice: the text box body's start offset (count of row 23 text box elements << 32 in the 5 << 60 area) and anchor rows before its lines are committed, as the RTF twin's pushContext(5) does before an object's text; the twin passage ~1594/1745 names this step readFileIds
                        int n12 = 0;
                        while (n12 < size) {
                            this.currentLine = this.markList.elementAt(n12);
                            if (bl2 && this.alignModel.getChineseAlignType(this.currentLine.attributes) == 2) {
                                this.alignModel.setChineseAlignType(this.currentLine.attributes, 1);
                            }
                            this.baseOffset = this.commitCursor(this.baseOffset, 5, false);
                            ++n12;
                        }
                        this.baseOffset = this.computeOffsetInBlock(this.baseOffset, 5, false, null);
                        // The element spans currentAttr to currentRow and is stored under key 23.
                        // The next box starts one past its end row.
                        ComposeElement composeElement = new ComposeElement(this.anchor, this.currentAttr, this.currentRow, 0, (short) 350);
                        this.anchor.addValue(23, composeElement);
                        // Adds one to the upper 32 bits, so each finished text box gets its own
                        // upper counter, and the low offset restarts at the mask that follows.
                        this.baseOffset += 0x100000000L;
                        textObject.setEditingRange(composeElement, null);
                        SimpleAttributeSet simpleAttributeSet = this.obtainAttributes(); // choice: an empty attribute set, as obtainAttributes hands out (popElement was joined the same way)
                        ContentTypeUtil.applyTextAttributes(this.alignModel, simpleAttributeSet, object.getAlignment(), object.getTextDirection());
                        int n13 = this.alignModel.addAttrToElement(composeElement, null, simpleAttributeSet);
                        composeElement.setAttrsID(n13, this.document);
                        this.alignModel.resetAttrMemory();
                        this.currentAttr = this.currentRow = composeElement.getEndRow() + 1;
                        this.markList.clear();
                        this.baseOffset &= 0xFFFFFFFF00000000L;
                        ++this.frozenRows;
                        this.markBookmarks(5, object.getObjectId(), composeElement.getStartOffset(this.document), composeElement.getEndOffset(this.document)); // choice: registerTextBoxRange is markBookmarks (links the bookmarks inside the text box range)
                        byte by = object.getLayoutType();
                        // Layout types 4 and 5 are kept as floating objects. All others are made
                        // inline.
                        if (by == 4 || by == 5) {
                            if (this.floatingObjects == null) {
                                this.floatingObjects = new ArrayList<>();
                            }
                            this.floatingObjects.add(object);
                            break;
                        } else {
                            object.setInline(true);
                            break;
                        }
                    }
                } else {
                    // Inside a box, or before the story end, composing continues. Otherwise the
                    // box is dropped and the next one starts.
                    if (this.leftRunOffset <= n5 && this.leftRunOffset < this.settings.at100) {
                        break;
                    }
                    this.markList.clear();
                    ++this.frozenRows;
                    this.baseOffset &= 0xFFFFFFFF00000000L;
                    break;
                }
            }
            case 6: {
                if (this.defaultVisible) {
                    this.flushPending();
                }
                if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 6, this.baseOffset, this.endIndex)) {
                    if (this.endRow < this.cacheH.size() - 1) {
                        this.markList.addElement(this.currentLine);
                    }
                    int length = this.currentLine.runs.size();
                    int n15 = 0;
                    while (n15 < length) {
                        this.baseOffset += (long) this.currentLine.runs.elementAt(n15).textLength;
                        ++n15;
                    }
                }
                this.currentHeight += this.currentLine.runLength;
                this.endIndex += this.currentLine.runLength;
                int n17 = this.endRow < this.cacheH.size() - 1 ? this.cacheH.get(this.endRow + 1) : -1;
                if (n17 == this.endIndex) {
                    int length = this.markList.size();
                    // Unlike case 5, any final line is dropped here once more than one line was
                    // collected, whatever its length.
                    if (length > 1) {
                        this.markList.remove(length - 1);
                    }
                    this.baseOffset &= 0xFFFFFFFF00000000L;
                    int n19 = 0;
                    EditableObject object = null;
                    if (this.endRow < this.cacheF.size()) {
                        n19 = this.cacheF.get(this.endRow);
                        object = this.elementLookup.getItemById(Integer.valueOf(n19));
                    }
                    if (object == null || n19 == 0) {
                        this.markList.clear();
                        ++this.endRow;
                        return;
                    }
                    int a2 = object.getType();
                    if (a2 != 7 && a2 != 1 && a2 != 22 && a2 != 28) {
                        this.markList.clear();
                        this.baseOffset &= 0xFFFFFFFF00000000L;
                        ++this.endRow;
                        break;
                    } else {
                        boolean bl3 = a2 == 28;
                        if (bl3) {
                            object.setType(7);
                        }
                        TextObject textObject = (TextObject) object.getTextObject();
                        if (textObject == null) {
                            textObject = new TextObject(this.anchor, 13);
                            object.setTextObject(textObject);
                        }
                        this.initStyleLimits(); // choice: the text box body's start offset (count of row 23 text box elements << 32 in the 5 << 60 area) and anchor rows before its lines are committed, as the RTF twin's pushContext(5) does before an object's text; the twin passage ~1594/1745 names this step readFileIds
                        int size = this.markList.size();
                        int n21 = 0;
                        while (n21 < size) {
                            this.currentLine = this.markList.elementAt(n21);
                            if (bl3 && this.alignModel.getChineseAlignType(this.currentLine.attributes) == 2) {
                                this.alignModel.setChineseAlignType(this.currentLine.attributes, 1);
                            }
                            this.baseOffset = this.commitCursor(this.baseOffset, 6, false);
                            ++n21;
                        }
                        this.baseOffset = this.computeOffsetInBlock(this.baseOffset, 6, false, null);
                        ComposeElement composeElement = new ComposeElement(this.anchor, this.currentAttr, this.currentRow, 0, (short) 350);
                        this.anchor.addValue(23, composeElement);
                        this.baseOffset += 0x100000000L;
                        textObject.setEditingRange(composeElement, null);
                        SimpleAttributeSet simpleAttributeSet = this.obtainAttributes(); // choice: an empty attribute set, as obtainAttributes hands out (popElement was joined the same way)
                        ContentTypeUtil.applyTextAttributes(this.alignModel, simpleAttributeSet, object.getAlignment(), object.getTextDirection());
                        int n22 = this.alignModel.addAttrToElement(composeElement, null, simpleAttributeSet);
                        composeElement.setAttrsID(n22, this.document);
                        this.alignModel.resetAttrMemory();
                        this.currentAttr = this.currentRow = composeElement.getEndRow() + 1;
                        this.markList.clear();
                        this.baseOffset &= 0xFFFFFFFF00000000L;
                        ++this.endRow;
                        this.markBookmarks(6, object.getObjectId(), composeElement.getStartOffset(this.document), composeElement.getEndOffset(this.document));
                        byte by = object.getLayoutType();
                        if (by == 4 || by == 5) {
                            if (this.floatingObjects == null) {
                                this.floatingObjects = new ArrayList<>();
                            }
                            this.floatingObjects.add(object);
                            break;
                        } else {
                            object.setInline(true);
                            break;
                        }
                    }
                }
                // Reached only when the box boundary was not hit. The rule is the same as for text
                // boxes: keep going while inside the box and the story.
                if (this.endIndex <= n17 && this.endIndex < this.settings.at104) break;
                this.markList.clear();
                ++this.endRow;
                this.baseOffset &= 0xFFFFFFFF00000000L;
                break;
            }
            default:
                return;
        }
        this.currentLine = null;
    }

    private void flushPending() {
        this.defaultVisible = false;
        // Markup is inserted only when defaultHeight is still below defaultFont.
        if (this.defaultHeight < this.defaultFont) {
            this.insertMarkupAt(ElementFactory.createElementFromSource(this.document, this.contextReader.sections[this.bitsN], this.defaultHeight, this.defaultFont), this.bitsN, this.position); // choice: createMarkup is ElementFactory.createElementFromSource: the section element (type 101, section attributes) over paragraph rows that insertMarkupAt stores under 101, as first-commit AreaDirector builds a section
        }
    }

    private void loadBullets() {
        // A bookmark name table (lcbSttbfBkmk) under 10 bytes holds no names; hasBookmarks then stays untouched.
        if (this.settings.at326 < 10) { // choice: FIB lcbSttbfBkmk (offset 326); readBookmarks, called just below, returns false on the same at326 < 10 test
            return;
        }
        Vector<String> vector = new Vector<String>();
        IntArrayList iArray1 = new IntArrayList();
        IntArrayList iArray2 = new IntArrayList();
        IntArrayList iArray3 = new IntArrayList();
        IntArrayList iArray4 = new IntArrayList();
        this.hasBookmarks = this.contextReader.readBookmarks(vector, iArray1, iArray2, iArray3, iArray4);
        if (this.hasBookmarks) {
            this.bookmarkCount = vector.size();
            this.bookmarkNames = new String[this.bookmarkCount];
            this.bookmarkStarts = new long[this.bookmarkCount];
            this.annotationEnds = new long[this.bookmarkCount];
            this.bulletX = new int[this.bookmarkCount];
            this.bulletY = new int[this.bookmarkCount];
            this.bookmarkHasName = new boolean[this.bookmarkCount];
            this.bookmarkHasEnd = new boolean[this.bookmarkCount];
            this.annotationKinds = new int[this.bookmarkCount];
            this.bookmarkDone = new boolean[this.bookmarkCount];
            int n = 0;
            // The nine arrays are parallel and indexed by the same table entry n.
            while (n < this.bookmarkCount) {
                this.bookmarkNames[n] = vector.elementAt(n);
                this.bookmarkStarts[n] = iArray1.get(n);
                this.annotationEnds[n] = iArray2.get(n);
                this.bulletX[n] = iArray3.get(n);
                this.bulletY[n] = iArray4.get(n);
                if ("_PictureBullets".equals(this.bookmarkNames[n])) {
                    this.converted = true;
                    this.pictureBulletStart = (int) this.bookmarkStarts[n];
                    this.colWidthTwips = (int) this.annotationEnds[n];
                    // cellTexts is sized only for a range with 0 <= start < end <= endOfSeventh.
                    // For example, start 120 and end 125 give 5 entries.
                    if (this.pictureBulletStart >= 0 && this.colWidthTwips > this.pictureBulletStart
                            && this.colWidthTwips <= this.endOfSeventh) {
                        this.cellTexts = new String[this.colWidthTwips - this.pictureBulletStart];
                    }
                }
                ++n;
            }
            vector.clear();
            iArray1.clear();
            iArray2.clear();
            iArray3.clear();
            iArray4.clear();
        }
    }
	private int segmentIndex;
	private int pendingIndex;
	protected boolean markDocFC;
	protected float[] lineWidths;
	private ArrayList<RunBuilder> paragraphPool;
	private ArrayList<SimpleAttributeSet> attributePool;
	private ArrayList<CellBorder> borderPool; // choice: the border and cell records of a row are CellBorder and CellFormat (TextProps.borders/cells)
	private ArrayList<CellFormat> cellPool;
	protected int runIndex, runCount, rowCount, cellIndex;
	int fieldDepth = 0;
	private int tableDepth = 0;
	private int nestLevel = 0;
	private int skipCount = 0;
	private int noteCount = 0;
	private int commentCount = 0;

	public CompoundDocument compoundFile;

	private Vector<Bookmark> collectBookmarks() {
		try {
			Vector<Bookmark> vector = new Vector<>();
			if (hasBookmarks && fitToPage) {
				collectBookmarks(vector);
				return vector;
			}
			if (hasBookmarks) {
				for (int i = 0; i < bookmarkCount; i++) {
					if (bookmarkHasName[i] && bookmarkHasEnd[i] && !bookmarkDone[i]) {
						bookmarkDone[i] = true;
						String upperName = bookmarkNames[i].toUpperCase();
						if ("_PictureBullets".equals(bookmarkNames[i])) {
							continue;
						}
						if (upperName.startsWith("_HLK")) {
							bookmarkNames[i] = "_Hlk" + bookmarkNames[i].substring(4);
						} else if (upperName.startsWith("OLE_LINK")) {
							// 只保留在链接名单中登记过的书签，并从名单中移除
							if (oleLinkNames == null) {
								continue;
							}
							boolean found = false;
							int k = 0;
							while (k < oleLinkNames.size()) {
								if (bookmarkNames[i].equals(oleLinkNames.elementAt(k))) {
									oleLinkNames.removeElementAt(k);
									found = true;
									continue;
								}
								k++;
							}
							if (!found) {
								continue;
							}
						}
						if (bookmarkStarts[i] > annotationEnds[i]) {
							bookmarkStarts[i] = annotationEnds[i];
						}
						Bookmark bookmark = new Bookmark();
						bookmark.setName(bookmarkNames[i]);
						bookmark.setType(CellUtil.getBookmarkType(bookmarkNames[i]));
						bookmark.setStart(cpConverter.toPosition(bookmarkStarts[i], false));
						bookmark.setEnd(cpConverter.toPosition(annotationEnds[i], false));
						vector.add(bookmark);
					}
				}
			}
			if (fitToPage) {
				for (int i = 0; i < contextReader.timeStampCount; i++) { // choice: the permission ranges are the reader's timeStampCount/hasHidden/hasLocked/timeStamps/altTimeStamps, as the twin passage that builds the same "每个人^" type-7 bookmarks reads them
					if (contextReader.hasHidden[i] && contextReader.hasLocked[i]) {
						Bookmark bookmark = new Bookmark();
						bookmark.setName("\u6bcf\u4e2a\u4eba^" + ProtectionUtil.getUserColor(-1) + ";" + i);
						bookmark.setType(7);
						bookmark.setStart(cpConverter.toPosition(contextReader.timeStamps[i], false));
						bookmark.setEnd(cpConverter.toPosition(contextReader.altTimeStamps[i], false));
						vector.add(bookmark);
					}
				}
			}
			return vector;
		} catch (Exception e) {
			ShapeUtil.logException(e);
			return null;
		}
	}

	private void buildPasteLinks() {
		try {
			Vector<String> labels = bookmarkLabels;
			if (labels == null || bookmarkStartOffsets == null || bookmarkEndOffsets == null || cacheC == null) {
				return;
			}
			int size = labels.size();
			int size1 = bookmarkStartOffsets.size();
			int size2 = bookmarkEndOffsets.size();
			int size3 = cacheC.size();
			if (size == size1 && size1 == size2 && size2 == size3) {
				LinkRangeHandler handler = (LinkRangeHandler) document.getHandler(1);
				long start = -1L;
				long end = -1L;
				boolean found = false;
				for (int k = 0; k < size; k++) {
					String name = bookmarkLabels.elementAt(k);
					if (hasBookmarks) {
						for (int n = 0; n < bookmarkCount; n++) {
							if (bookmarkHasName[n] && bookmarkHasEnd[n] && bookmarkNames[n].equalsIgnoreCase(name)) {
								start = bookmarkStarts[n];
								end = annotationEnds[n];
								found = true;
								break;
							}
						}
					}
					if (found) {
						long linkStart = bookmarkStartOffsets.elementAt(k).longValue();
						long linkEnd = bookmarkEndOffsets.elementAt(k).longValue();
						int cacheValue = cacheC.get(k);
						int bitsValue = bookmarkBits.get(k);
						if (linkEnd > linkStart && linkStart > -1L && end >= start && start > -1L) {
							handler.createLinkPair(bookmarkIndex != null && bookmarkIndex.get(name) != null
									? bookmarkIndex.get(name).intValue() : -1,
									start, end, bitsValue, cacheValue, linkStart, linkEnd);
						}
						found = false;
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * Places the next text box body after what anchor already holds: its offsets start at the
	 * count of text box elements (row 23) in the upper 32 bits of the text box area (5 << 60),
	 * and its rows after the rows in use once they pass 251.
	 */
	private void initStyleLimits() {
		baseOffset = anchor.rowLength(23) * 4294967296L + 5764607523034234880L;
		if (anchor.getRowCount() > 251) { // choice: the table's row count against 251, as the twin AbstractDocumentImporter.pushContext does after the same row-23 offset (RecordParser and BiffWorkbookReader start data rows at getRowCount past 250)
			currentAttr = currentRow = anchor.getRowCount();
		}
	}

	private void adjustBlockEnds() {
		long[] ends = this.blockEnds;
		int length = ends.length;
		if (length < 1) {
			return;
		}
		int last = length - 1;
		if (ends[last] <= 0L && blockOrder != null) {
			// 按 blockOrder 重新生成起止位置
			ArrayList<Long> newEnds = new ArrayList<>();
			ArrayList<Long> newStarts = new ArrayList<>();
			int size = blockOrder.size();
			for (int k = 0; k < size; k++) {
				long value = blockOrder.get(k).longValue();
				for (int n = 0; n < length; n++) {
					if (value == blockEnds[n]) {
						newStarts.add(blockStarts[n]);
						newEnds.add(Long.valueOf(value + 1L));
						break;
					}
					if (value < blockEnds[n]) {
						newStarts.add(blockOrder.get(k));
						newEnds.add(Long.valueOf(value + 1L));
						break;
					}
					if (n == last) {
						newStarts.add(blockOrder.get(k));
						newEnds.add(Long.valueOf(value + 1L));
					}
				}
			}
			int newSize = newEnds.size();
			for (int k = 0; k < newSize; k++) {
				blockStarts[k] = newStarts.get(k);
				blockEnds[k] = newEnds.get(k);
			}
		} else if (blockOrder != null && ends.length == blockOrder.size()) {
			int count = blockEnds.length;
			for (int k = 0; k < count; k++) {
				if (blockOrder.get(k).longValue() == blockEnds[k]) {
					blockEnds[k] += 1L;
				}
			}
		}
	}

	public int allocateStyleIndex() {
		int index = anchor.rowLength(52);
		if (!flagC) {
			flagC = true;
			RangeStyle dis = new RangeStyle();
			dis.setIndex(index);
			dis.setPriority((byte) 0);
			anchor.setValue(52, index, dis);
			emo.simpletext.style.TextStyle dia = new emo.simpletext.style.TextStyle();
			dia.setFirstLineIndent(18.0F); // choice: the 18pt level value the list-level reader readParagraph (its props) sets with setFirstLineIndent(18.0F) on the same TextStyle
			dia.setChars(new char[1]);
			dia.setDataBytes(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0 });
			dia.setType((byte) 0x007f); // choice: the level's number type 127 (none), set after the chars and the nine marker bytes as the first-commit MsoStyleImporter does (setChars, setDataBytes, setType((byte) 127))
			anchor.setValue(53, index, dia);

			for (int i = 1; i < 9; i++)
				anchor.setValue(53 + i, index, dia.clone());
			index++;
		}
		return index;
	}

	@Override
	@SneakyThrows
	public void buildFile(int mode) {
		//1.先设置不需要转换
		flagE = false;
		//2.读取文件必须信息
		try {
			//b.输入流信息
			blockSize = context2.getSectorSize(); // choice: the block size is the compound file sector size
			bitStream = context2.openNamedStream("WordDocument");

			if (bitStream == null)
				throw new OpenException(3);
			settings = new FileHeader(bitStream);
			String fieldName = settings.flagBit9 ? "1Table" : "0Table";
			formatB = context2.openNamedStream(fieldName);
			if (formatB == null)
				throw new OpenException(3);
			dataStream = context2.openNamedStream("Data");
		//3.进行文件转换
			//a.新建DocSheet对象
			position = mode == 1
					? DocumentRegistry.openSheetByName(fileName)
					: DocumentRegistry.createTempSheet(fileName);
			if (position == null)
				return;
			if (context2.isEncrypted()) {
				position.setEncrypted(true);
			}
			anchor = position.getAuxSheet(); // choice: the aux record: styles 50, lists 52/53, shapes 49/65, tables 89, bookmarks 63 are read from doc.getAuxSheet() (first-commit WPDocument:201)
			position.setModified(false);
			anchor.setModified(false);

			dataReader = position.getOwner();
		//4.创建AttributeTable
			context = dataReader.getRecordCache();
			if (mode == 1) {
				String n = context2.getPassword();
				if (n != null) {
					dataReader.setPassword(n);// 设置保护密码
					int type = context2.getAlgorithmId();
					AppSettings.setAlgorithmId(dataReader, type);
					if (type >= 2 && type <= 9) {
						AppSettings.setEnforced(dataReader, context2.isEnforced());
					}
				}
				if (context2.getFileFlags() == 2) {// 填充型窗体 choice: twin PptDocument.buildFile tests getFileFlags() == 1 && getVerifiedPassword() != null, then == 2, at this step
					AppSettings.setEnforced(dataReader, true);
					dataReader.setFormFill(true);
				} else if (context2.getFileFlags() == 1 && context2.getVerifiedPassword() != null) {// 操作提示字符串
					dataReader.setPassword(context2.getVerifiedPassword()); // choice: as twin PptDocument.buildFile:356 hands the verified password to the document's setPassword
				}
				DataStream summaryInfo = context2.openNamedStream("\u0005SummaryInformation");
				DataStream docSumamrInfo = context2.openNamedStream("\u0005DocumentSummaryInformation");
				SummaryReader sInfo = new SummaryReader(dataReader);

				if (summaryInfo != null) {
					sInfo.read(summaryInfo, 1, 1); // summaryInformation
					summaryInfo.close();
				}

				if (docSumamrInfo != null) {
					sInfo.read(docSumamrInfo, 0, 1); // DocSummaryInformation
					docSumamrInfo.close();
				}
				sInfo.finish();
			} else if (context2.getPassword() != null
					|| context2.getFileFlags() == 1 && context2.getVerifiedPassword() != null) {// 操作提示字符串
				position.setReadOnly(true);
			}
			//5.创建Document对象
			document = (WPDocument) ContentTypeUtil.getManager().getDocument(position, -1);
			ContentTypeUtil.getManager().registerdocSheetForWP(document, position);
			// 6.创建AttributeStyleManage;
			alignModel = (AttributeStyleManager) document.getAttributeStyleManager();

			lineBuilder = new LineBuilder(this);
			//7.读取附加信息：如书签、域、边框等
			contextReader = new WordDocumentReader(this, settings, formatB, bitStream);
			if (!MainControl.forEIOConvert) {
				VbaExtractor importor = new VbaExtractor();
				importor.importVba(dataReader, position.getSheetIndex(), context2, "Macros");
				if (settings.fibVersion > 10) {
					byte[] data = contextReader.readExtraData(); // choice: readExtraData reads the FIB 346/350 table-stream block, the one the DOC writer fills with the VBA_DOC_FIB bytes (TableWriter readVbaBytes/setFibPair(346))
					if (data != null) {
						importor.writeVbaData(dataReader, position.getSheetIndex(), data, "VBA_DOC_FIB");
					}
				}
			}

			initPools(); // choice: the pools that newTextRun and the other obtain methods need are set up here
			blockStyles = contextReader.getEntries();
			flagE = contextReader.isSingleColumn(); // choice: the piece-table flag read right after getEntries
			contextReader.readFonts();

			int len = contextReader.fontNames.size();
			if (len > 0) {
				fontIndexBase = context.setStrings(contextReader.fontNames.toArray(new String[len])); // choice: the row of the stored font names is the base the font indexes of the runs are added to (WordDocumentReader reads fontIndexBase; colWidthTwips is the picture bullet end)
				// 生成内容值集合
				FontNameUtil.registerFonts(dataReader, contextReader.fontInfos.toArray(new FontDescriptor[len]));
			}
			initFields(); // choice: initFields sets the story ends from the header and creates the paragraph builder attrBuilder, which readStyles, readVariables and readDocumentProperties fill (context.attrBuilder) and whose styleAttrMap readStyles keeps; it resets columnsEnabled/hasEndOffsets, which readPrimaryTable/readSecondaryTable set below. Called after them it recreated attrBuilder and cleared those flags
			contextReader.readStyles();

			if (settings.at638 > 0) { // choice: FIB lcbStwUser (offset 638), the size readVariables reads the user variables by (its own at638 > 0 test)
				try {
					contextReader.readVariables(); // choice: the custom data read here is the user-defined variables (MS-DOC StwUser, FIB 634/638): read after the styles and before readDocumentProperties pools the document attributes, which take the variables under key 192 (setStoredAttribute) that the DOC writer reads back with getVaribale and writes at 634; readVariables had no caller
				} catch (Exception e) {
					ShapeUtil.logException(e);
				}
			}
			contextReader.readLists();
			columnsEnabled = contextReader.readPrimaryTable(); // choice: columnsEnabled gates the footnote passes (ccpFtn at 80, contextReader.offsets), which the boolean footnote table reader readPrimaryTable loads
			hasEndOffsets = contextReader.readSecondaryTable(); // choice: hasEndOffsets gates the endnote passes over contextReader.indexes2, which the boolean endnote table reader readSecondaryTable loads
			fitToPage = contextReader.readTimeStamps(); // choice: fitToPage gates every pass over the permission ranges (timeStampCount/hasHidden/hasLocked), which the uncalled boolean reader readTimeStamps loads
			contextReader.readSections();
			contextReader.readDocumentProperties(document); // choice: the reader's one member that takes the WPDocument: it reads the DOP and sets the document attrs on it (uncalled otherwise)
			contextReader.readFields();
			arrayIndex = contextReader.getSectionPositions(); // choice: piece 9 declares this int[] (charWidths) in the main piece's arrayIndex slot after flagE; arrayIndex holds the section CPs that getSectionPositions returns (composeStep reads arrayIndex[bitsN + 1])

			if (contextReader.stamps == null) { // choice: the footnote reference table that readPrimaryTable fills
				if (settings.at174 > 0) // choice: lcbPlcffndRef, as readPrimaryTable reads
					contextReader.readPrimaryTable();
			}

			if (contextReader.stampsF == null) { // choice: the endnote reference table that readSecondaryTable fills
				if (settings.at526 > 0) // choice: lcbPlcfendRef, as readSecondaryTable reads
					contextReader.readSecondaryTable();
			}
			bookmarkIndices = contextReader.getCachedValues(); // choice: the first-commit plcfHdd reader (FIB 242/246): section story CPs with the 6 separator stories skipped and the undefined last CP dropped, as index2 = (breakIndex2 - 1) / 6, borderFlags[0..5] and the bookmarkIndices[0] test read them
			if (settings.at558 != 0) { // choice: FIB lcbDggInfo (MS-DOC offset 558), the drawing data size
				shapeParser = new ShapeParser(settings, bitStream, formatB,
						dataStream, anchor, document, getSizeCache());
				shapeParser.parseBlock();
				if (settings.at478 > 4) // choice: the shape anchors (MS-DOC PlcSpaMom, FIB 474/478; PlcSpaHdr 482/486 below) map each 0x08 anchor CP to its shape's spid for RunBuilder, read once the shapes are parsed; readPageKeys/readFontKeys had no caller
					contextReader.readPageKeys();
				if (settings.at486 > 4)
					contextReader.readFontKeys();
			}
			boundaryBuffer = new byte[blockSize];
			buffer = new byte[blockSize];

			//8.分段转换文本
			if (settings.flagBit2) { // choice: FIB bit fComplex (offset 10, bit 2) marks a fast-saved file
				WpTextUtils.initDocument(document, position, defaultFont);
				defaultFont = 0x6f;
				defaultHeight = 0x6f;
				currentHeight = 0; // choice: piece 9 declares rowIndex in the main piece's currentHeight slot (after flagE and the int[])
				currentSpan = null; // piece 9 currentParagraph: the main piece's currentSpan slot
				currentLine = null; // piece 9 currentSpan (FieldConverter): the main piece's currentLine slot
				bitsP = 0; // choice: piece 9 declares pendingIndex after blockSize and segmentIndex (bitsN) in the main piece's bitsP slot
				cellCount = 0;

				fieldDepth = 0;
				tableDepth = 0;
				bufferPos = 0;
				bitPos = 0;
				nestLevel = 0;
				bitValue = 0;
				skipCount = 0;
				noteCount = 0;
				commentCount = 0;
				dataMode = 0;
				beginBlock(0); // choice: beginBlock(group) starts a story group and reads its field positions; 0 is the main text, as columnFor(0) does
				insertMarkupAt(ElementFactory.createElementFromSource(document, contextReader.sections[bitsN], defaultHeight, defaultFont), bitsN, position); // choice: createMarkup is ElementFactory.createElementFromSource (the section compose element, type 101 with section attributes, over paragraph rows); piece 9 names the section markup step of piece 8 (insertMarkupAt(createMarkup(sections[bitsN]...)) then computeColumnWidth(sections[bitsN + 1])) as convertSegment/createBuilder/segmentBounds/prepareSegment
				if (contextReader.sections.length > bitsN + 1)
					contextReader.computeColumnWidth(contextReader.sections[bitsN + 1]);
				if (finished) {
					flushLayout(false); // choice: flushLayout stores the converted data in the document; its flag-false branch (removeUnusedCellsAndAdjust) has no other caller
				}
			} else {
				composeBlocks(); // the secondary stories (dataInts/dataIntsAlt read by renderPage's non-complex path) are laid out before the main text
				defaultFont = 0x6f;
				defaultHeight = 0x6f;
				currentHeight = 0; // choice: piece 9 declares rowIndex in the main piece's currentHeight slot (after flagE and the int[])
				currentSpan = null; // piece 9 currentParagraph: the main piece's currentSpan slot
				currentLine = null; // piece 9 currentSpan (FieldConverter): the main piece's currentLine slot
				bitsP = 0; // choice: piece 9 declares pendingIndex after blockSize and segmentIndex (bitsN) in the main piece's bitsP slot
				cellCount = 0;

				fieldDepth = 0;
				tableDepth = 0;
				bufferPos = 0;
				bitPos = 0;
				nestLevel = 0;
				bitValue = 0;
				skipCount = 0;
				noteCount = 0;
				commentCount = 0;
				dataMode = 0;
				beginBlock(0);
				insertMarkupAt(ElementFactory.createElementFromSource(document, contextReader.sections[bitsN], defaultHeight, defaultFont), bitsN, position); // choice: createMarkup is ElementFactory.createElementFromSource (the section compose element, type 101 with section attributes, over paragraph rows); piece 9 names the section markup step of piece 8 (insertMarkupAt(createMarkup(sections[bitsN]...)) then computeColumnWidth(sections[bitsN + 1])) as convertSegment/createBuilder/segmentBounds/prepareSegment
				if (contextReader.sections.length > bitsN + 1)
					contextReader.computeColumnWidth(contextReader.sections[bitsN + 1]);

				if (!finished) {
					renderPage(50, false); // choice: renderPage fills paragraphs up to the count and flushes the layout, the incremental conversion step
					return;
				} else
					flushLayout(false);
			}
			renderPage(Integer.MAX_VALUE, false);
		} catch (OpenException f2) {
			throw f2;
		} catch (Exception e) {
			ShapeUtil.logException(e);
			// 记录异常栈帧
			ErrorLog.logException(e);
			throw new OpenException(3);
		}
	}

	public void registerSection(FieldConverter conv) {
		if (conv.fieldState != null) { // choice: the row state a FieldConverter holds is its TextProps fieldState (from getLayoutState, the pendingObjects2 pool)
			pendingObjects2.add(conv.fieldState);
		}
		markListAlt.add(conv);
	}

	public void recycleParagraphs(Vector<RunBuilder> vector) {
		if (vector != null && vector.size() > 0) {
			int size = vector.size();
			pageList.ensureCapacity(pageList.size() + size); // choice: piece 9's four pools are piece 10's pageList/elementList/attrList2/pendingBorders (same slots), made by initPools
			elementList.ensureCapacity(elementList.size() + size);
			// 属性集单独回收，段落对象不再持有
			while (size-- > 0) {
				RunBuilder info = vector.elementAt(size);
				elementList.add(info.model); // choice: a run keeps its attribute set in model, drawn from obtainAttributes() in RunBuilder.reset
				info.model = null;
				pageList.add(info);
			}
		}
	}

	public void recycleBorders(CellBorder[] borders) {
		int length = borders.length;
		for (int i = 0; i < length; i++) {
			if (borders[i] != null) {
				attrList2.add(borders[i]);
			}
		}
	}

	public SimpleAttributeSet obtainAttributes() {
		int size = elementList.size();
		if (size > 0) {
			SimpleAttributeSet attrs = elementList.remove(size - 1);
			attrs.setAttributes(DefaultAttrs.EMPTY); // choice: setAttributes sets the attribute array as the constructor in the else branch does (a pooled set starts over empty)
			return attrs;
		}
		return new SimpleAttributeSet(DefaultAttrs.EMPTY);
	}

	public void releaseSection(FieldConverter conv) {
		CellFormat[] cells = conv.fieldState.cells;
		if (cells != null) {
			for (CellFormat cell : cells) {
				if (cell != null) {
					if (cell.topBorder != null) {
						attrList2.add(cell.topBorder);
					}
					if (cell.leftBorder != null) {
						attrList2.add(cell.leftBorder);
					}
					if (cell.bottomBorder != null) {
						attrList2.add(cell.bottomBorder);
					}
					if (cell.rightBorder != null) {
						attrList2.add(cell.rightBorder);
					}
					if (cell.diagonalBorder != null) { // choice: diagonalBorder is the down diagonal, slashBorder the up one (CellUtil)
						attrList2.add(cell.diagonalBorder);
					}
					if (cell.slashBorder != null) {
						attrList2.add(cell.slashBorder);
					}
					pendingBorders.add(cell);
				}
			}
		}
		CellBorder[] borders = conv.fieldState.borders;
		if (borders != null) {
			int length = borders.length;
			for (int i = 0; i < length; i++) {
				if (borders[i] != null) {
					attrList2.add(borders[i]);
				}
			}
		}
		pendingObjects2.add(conv.fieldState);
		markListAlt.add(conv);
	}

	@Override
	public void buildDispos() {
		boundaryBuffer = null;
		buffer = null;
		dispose(); // choice: the builder teardown, as the first-commit twins PptDocument.buildDispos and EncryptedDocument.buildDispos call dispose()
	}

	@Override
	public boolean buildFilePart(int addRecords) {
		renderPage(addRecords, true);
		return true;
	}

	@Override
	public int getType() {
		return 0; // DosSource kind: 0 = the queued inserts that DocReadUtility.notifyDocUpdate applies (applyInserts), as in the first-commit twin beside getDos
	}

	@Override
	public int getFileType() {
		return 4; // first-commit piece 9's getType: the .doc file type (DocumentLoader.open docType 4)
	}

	@Override
	public void prepare() {
		FileFormatUtil.ensureDirectories(); // choice: the builders' prepare step, as the first-commit BiffWorkbookReader.prepare and XmlFileReader.prepare call it (temp, fc and OLE folders)
	}

	@Override
	public void finish() {
		flushPending();
		ShapeUtil.applyTextFlags(anchor); // choice: the reader's end step, as first-commit PptDocument.finish:602
		if (markDocFC) {
			SimpleAttributeSet attrs = obtainAttributes();
			alignModel.setDocFC(attrs, true);
			document.setDocAttributes(attrs);
		}
		if (contextReader.hasSpecialLayout && contextReader.layoutMode == 4 // choice: readDocumentProperties passes layoutMode as the protection type under hasSpecialLayout (first-commit setProtectionType)
				&& !contextReader.protectionOverridden) {
			SimpleAttributeSet attrs = obtainAttributes();
			alignModel.setDocProtectMode(attrs, 3);
			document.setDocAttributes(attrs);
		}
	}

	@Override
	public DoorsDocument getDocument() {
		return dataReader;
	}
    protected boolean[] rowFlags;
    protected int[] segmentOffsets;
    protected int index;
    protected int nextIndex;
    protected int length;
    protected int offset;
    /**
     * -1 is both the starting value and the value release() restores.
     */
    protected int activeIndex = -1;
    /**
     * Created once; getDos() hands out cache2, the pending edit the reader fills, instead.
     */
    private DocReadUtility.PendingEdit dos = new DocReadUtility.PendingEdit();

    /**
     * Frees owned helpers and clears collections before dropping them, then resets counters and
     * flags to their starting values. Freeing twice is harmless because each step checks for null
     * first.
     */
    @Override
    public void dispose() {
        // One try covers the whole teardown. If any step throws, the exception is only logged and
        // every field after that point keeps its reference.
        try {
            this.file = null;
            if (this.cpConverter != null) {
                this.cpConverter.release();
                this.cpConverter = null;
            }
            if (this.attrBuilder != null) {
                this.attrBuilder.release();
                this.attrBuilder = null;
            }
            if (this.sectionAttrBuilder != null) {
                this.sectionAttrBuilder.release();
                this.sectionAttrBuilder = null;
            }
            if (this.position != null) {
                this.position.release(true);
                this.position = null;
            }
            this.bookmarkFlags = null; // choice: piece 10 declares rowFlags in the main piece's bookmarkFlags slot (between floatMap and contextReader)
            this.bandIndices = null;
            this.enabled = false;
            this.active = false;
            this.adjustCount = 0;
            if (this.anchor != null) {
                this.anchor.release(true);
                this.anchor = null;
            }
            this.flagArray = null;
            this.context = null;
            this.converted = false;
            this.document = null;
            this.layoutInfo = null;
            this.alignModel = null;
            this.dataReader = null;
            if (this.shapeParser != null) { // piece 10 settings: the main piece's ShapeParser slot (between colRatios and autoShapeIndex)
                this.shapeParser.release();
                this.shapeParser = null;
            }
            if (this.autoShapeIndex != null) {
                this.autoShapeIndex.clear();
                this.autoShapeIndex = null;
            }
            if (this.floatMap != null) {
                this.floatMap.clear();
                this.floatMap = null;
            }
            // Closed here and checked again further down. The second check finds null and does
            // nothing, so either place can close it.
            if (this.context2 != null) {
                this.context2.close();
                this.context2 = null;
            }
            // mark() is called on each stream before its reference is dropped, and only when the
            // stream is non-null.
            if (this.bitStream != null) {
                this.bitStream.mark();
                this.bitStream = null;
            }
            if (this.formatB != null) {
                this.formatB.mark();
                this.formatB = null;
            }
            if (this.dataStream != null) {
                this.dataStream.mark();
                this.dataStream = null;
            }
            this.settings = null; // piece 10 currentLine: the main piece's FileHeader slot (after colors)
            if (this.contextReader != null) { // piece 10 drawingLoader: the main piece's contextReader slot (before flagArray)
                this.contextReader.dispose(); // WordDocumentReader's teardown member
                this.contextReader = null;
            }
            this.currentLine = null; // piece 10 nulls the three slots after dataStream as currentSpan/lastPageLayout/nextPageLayout
            this.currentSpan = null;
            this.lastPageLayout = null;
            this.arrayIndex = null; // choice: piece 10 declares segmentOffsets in the main piece's arrayIndex slot (after lineBuilder)
            if (this.horizontalItems != null) {
                this.horizontalItems.clear();
                this.horizontalItems = null;
            }
            if (this.pendingB != null) {
                this.pendingB.clear();
                this.pendingB = null;
            }
            this.hasHeader = false;
            if (this.headerStyle != null) {
                this.headerStyle.dispose();
                this.headerStyle = null;
            }
            if (this.primaryBytes != null) {
                this.primaryBytes.clear();
                this.primaryBytes = null;
            }
            if (this.backupBytes != null) {
                this.backupBytes.clear();
                this.backupBytes = null;
            }
            this.lineCount = 0;
            this.lineIndex = 0;
            this.dirtyCount = 0;
            if (this.pendingObjects != null) {
                this.pendingObjects.clear();
                this.pendingObjects = null;
            }
            if (this.attrList != null) {
                this.attrList.clear();
                this.attrList = null;
            }
            if (this.attrs != null) {
                this.attrs.clear();
                this.attrs = null;
            }
            if (this.attrMap != null) {
                this.attrMap.clear();
                this.attrMap = null;
            }
            this.visible = false;
            this.revision = 0;
            this.hasBookmarks = false;
            this.bookmarkNames = null;
            this.bookmarkStarts = null;
            this.annotationEnds = null;
            this.bulletX = null;
            this.bulletY = null;
            this.bookmarkHasName = null;
            this.bookmarkHasEnd = null;
            this.annotationKinds = null;
            this.bookmarkDone = null;
            this.bookmarkCount = 0;
            this.currentLink = null;
            this.mergeEndRow = 0; // piece 10 mode: the main piece's mergeEndRow slot (after lineIndex)
            if (this.linkStack != null) {
                this.linkStack.clear();
                this.linkStack = null;
            }
            if (this.backupTable != null) {
                this.backupTable.dispose();
                this.backupTable = null;
            }
            if (this.oleLinkNames != null) {
                this.oleLinkNames.clear();
                this.oleLinkNames = null;
            }
            this.sheetCount = 0;
            if (this.bookmarkLabels != null) {
                this.bookmarkLabels.clear();
                this.bookmarkLabels = null;
            }
            if (this.bookmarkStartOffsets != null) {
                this.bookmarkStartOffsets.clear();
                this.bookmarkStartOffsets = null;
            }
            if (this.bookmarkEndOffsets != null) {
                this.bookmarkEndOffsets.clear();
                this.bookmarkEndOffsets = null;
            }
            if (this.cacheC != null) {
                this.cacheC.dispose();
                this.cacheC = null;
            }
            if (this.bookmarkIndex != null) {
                this.bookmarkIndex.clear();
                this.bookmarkIndex = null;
            }
            if (this.bookmarkBits != null) {
                this.bookmarkBits.dispose();
                this.bookmarkBits = null;
            }
            // releaseCaches() runs in the middle of the sequence. If it throws, none of the block,
            // bookmark, cache or pool fields below are cleared.
            this.releaseCaches();
            this.itemAuthors = null;
            this.flagEnabled = false;
            this.blockStarts = null;
            this.blockStartValid = null;
            this.blockEnds = null;
            this.blockEndValid = null;
            if (this.blockOrder != null) {
                this.blockOrder.clear();
                this.blockOrder = null;
            }
            if (this.blockFlags != null) {
                this.blockFlags.dispose();
                this.blockFlags = null;
            }
            if (this.bottomStyle != null) {
                this.bottomStyle.dispose();
                this.bottomStyle = null;
            }
            if (this.colWidths != null) {
                this.colWidths.clear();
                this.colWidths = null;
            }
            if (this.markList != null) {
                this.markList.clear();
                this.markList = null;
            }
            this.bulletStarted = false;
            this.autoFilter = false;
            this.activeIndex = -1;
            this.columnTitles = null;
            // Dropped without any reset call, unlike leftLayout below, which gets reset() first.
            if (this.elementLookup != null) {
                this.elementLookup = null;
            }
            if (this.cacheE != null) {
                this.cacheE.dispose();
                this.cacheE = null;
            }
            if (this.cacheF != null) {
                this.cacheF.dispose();
                this.cacheF = null;
            }
            if (this.cacheG != null) {
                this.cacheG.dispose();
                this.cacheG = null;
            }
            if (this.cacheH != null) {
                this.cacheH.dispose();
                this.cacheH = null;
            }
            if (this.longMapA != null) {
                this.longMapA.clear();
                this.longMapA = null;
            }
            if (this.endRemap != null) {
                this.endRemap.clear();
                this.endRemap = null;
            }
            this.dirtyFlag = false;
            this.dirtyFlag2 = false;
            if (this.indexMap != null) {
                this.indexMap.clear();
                this.indexMap = null;
            }
            if (this.indexMapAlt != null) {
                this.indexMapAlt.clear();
                this.indexMapAlt = null;
            }
            if (this.pendingShapes != null) {
                this.pendingShapes.clear();
                this.pendingShapes = null;
            }
            if (this.floatingObjects != null) {
                this.floatingObjects.clear();
                this.floatingObjects = null;
            }
            if (this.shortArrays != null) {
                this.shortArrays.clear();
                this.shortArrays = null;
            }
            if (this.intArrays != null) {
                this.intArrays.clear();
                this.intArrays = null;
            }
            this.charWidths = null;
            this.colRatios = null;
            this.calendar = null;
            this.busy = false;
            this.frozenRows = 0;
            this.endRow = 0;
            this.flagBm = false;
            this.mode = 0; // piece 10 itemCount/inTable/rowTwips: the main piece's mode/converted/bodyRows slots (bodyRows = piece 8's pictureBulletStart)
            this.converted = false;
            this.pictureBulletStart = 0;
            this.colWidthTwips = 0;
            this.cellTexts = null;
            if (this.lineBuilder != null) {
                this.lineBuilder.release();
                this.lineBuilder = null;
            }
            if (this.context2 != null) {
                this.context2.close();
                this.context2 = null;
            }
            if (this.attrList2 != null) {
                this.attrList2.clear();
                this.attrList2 = null;
            }
            if (this.pendingObjects2 != null) {
                this.pendingObjects2.clear();
                this.pendingObjects2 = null;
            }
            if (this.markListAlt != null) {
                this.markListAlt.clear();
                this.markListAlt = null;
            }
            if (this.pendingBorders != null) {
                this.pendingBorders.clear();
                this.pendingBorders = null;
            }
            if (this.pageList != null) {
                this.pageList.clear();
                this.pageList = null;
            }
            if (this.elementList != null) {
                this.elementList.clear();
                this.elementList = null;
            }
            // Setting the pool lists to null means the obtain methods throw NullPointerException
            // until initPools() runs again.
            if (this.cache != null) {
                this.cache.clear();
                this.cache = null;
            }
            if (this.leftLayout != null) {
                this.leftLayout.reset();
                this.leftLayout = null;
            }
            this.positionCache = null;
            this.currentStyle = null;
            this.handlerB = null;
        }
        catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    /**
     * Always returns the instance created with the object, never null.
     */
    @Override
    public DocReadUtility.PendingEdit getDos() {
        return this.cache2; // the pending edit that addInsert/addPlain104/addPlain105/putElement101 fill
    }

    // Pool getters below reuse a released instance when one is free, else create a new one.
    public RunBuilder newTextRun() {
        // Requires initPools() first, because pageList is null before that and after release().
        // Taking the last entry lets ArrayList remove it without shifting the rest. reset() clears
        // any state left from its earlier use.
        int n = this.pageList.size();
        if (n > 0) {
            RunBuilder element = this.pageList.remove(n - 1);
            element.reset();
            return element;
        }
        // New run builders are tied to this pool through the constructor argument.
        return new RunBuilder(this);
    }

    /**
     * Same reuse rule as newTextRun(), drawn from attrList2. Fresh instances start with the
     * argument 0.
     */
    public CellBorder obtainSegment() {
        int n = this.attrList2.size();
        if (n > 0) {
            CellBorder element = this.attrList2.remove(n - 1);
            element.reset();
            return element;
        }
        return new CellBorder(0);
    }

    /**
     * Reports the finished flag. release() does not change it.
     */
    @Override
    public boolean isBuildAll() {
        return this.finished;
    }

    /**
     * Same reuse rule, drawn from pendingObjects2. Needs initPools() first.
     */
    public TextProps getLayoutState() {
        int n = this.pendingObjects2.size();
        if (n > 0) {
            TextProps element = this.pendingObjects2.remove(n - 1);
            element.reset();
            return element;
        }
        return new TextProps();
    }

    /**
     * Same reuse rule, drawn from markListAlt. New nodes keep a reference to this object, like
     * RunBuilder.
     */
    public FieldConverter obtainNode() {
        int n = this.markListAlt.size();
        if (n > 0) {
            FieldConverter element = this.markListAlt.remove(n - 1);
            element.reset();
            return element;
        }
        return new FieldConverter(this);
    }

    /**
     * Same reuse rule, drawn from pendingBorders. Needs initPools() first.
     */
    public CellFormat obtainBlock() {
        int n = this.pendingBorders.size();
        if (n > 0) {
            CellFormat element = this.pendingBorders.remove(n - 1);
            element.reset();
            return element;
        }
        return new CellFormat();
    }

    /**
     * Created on first request, so this works even without initPools(). After release() a later
     * call builds a fresh one.
     */
    public FileContext getSizeCache() {
        if (this.leftLayout == null) {
            this.leftLayout = new FileContext();
        }
        return this.leftLayout;
    }

    /**
     * Created on first request like getSizeCache(). release() only drops the reference, so the
     * next call makes a new one.
     */
    public OleEmbedExtractor getPositionCache() {
        if (this.positionCache == null) {
            this.positionCache = new OleEmbedExtractor();
        }
        return this.positionCache;
    }

    /**
     * Must run before any obtain method. Calling it again replaces every pool with an empty one,
     * and reusable objects held by the old lists are no longer reachable here.
     */
    public void initPools() {
        // 100 is only the starting capacity. The lists grow past it when more objects are
        // returned, for example 150 entries simply trigger a resize.
        this.pageList = new ArrayList<RunBuilder>(100);
        this.elementList = new ArrayList<SimpleAttributeSet>(100);
        // Recreated here as well, because release() clears and drops it together with the pools.
        this.cache = new GrowableCharBuffer();
        this.attrList2 = new ArrayList<CellBorder>(100);
        this.pendingObjects2 = new ArrayList<TextProps>(100);
        this.markListAlt = new ArrayList<FieldConverter>(100);
        this.pendingBorders = new ArrayList<CellFormat>(100);
    }

    /**
     * Returns the bit stream reference as is. It is null after release().
     */
    public DataStream getListener() {
        return this.bitStream;
    }

    private void shiftPositions(Vector<Long> positions, int kind) {
        // Each kind of text uses its own position range; only positions inside [lo, hi) are shifted.
        long lo = 5764607523034234880L;
        long hi = 4611686018427387904L;
        try {
            if (kind == 0) {
                lo = 0L;
                hi = 1152921504606846976L;
            } else if (kind == 1) {
                lo = 3458764513820540928L;
            } else if (kind == 2) {
                // Kind 2 uses one of two equally wide ranges, chosen only by the first position.
                // The positions are assumed to lie in one range.
                if (positions.size() > 0 && positions.elementAt(0).longValue() >= 2305843009213693952L) {
                    lo = 2305843009213693952L;
                    hi = lo + 1152921504606846976L;
                } else {
                    lo = 1152921504606846976L;
                    hi = 2305843009213693952L;
                }
            } else if (kind == 4) {
                lo = 4611686018427387904L;
                hi = 5764607523034234880L;
            } else if (kind != 3 && kind != 5 && kind != 6) {
                return;
            } else {
                hi = 6917529027641081856L;
            }

            // Every tracked offset greater than a removed position drops by one, once for each
            // such position. Offsets are compared after earlier decrements in the same call. With
            // stamps[i] = 10 and positions [3, 5], it goes 10 to 9 to 8.
            int count = positions.size();

            // Kind 0 also adjusts the column stamps, blocks and page map, and these skip the range
            // check.
            if (kind == 0) {
                if (columnsEnabled) {
                    for (int p = 0; p < count; p++) {
                        long pos = positions.elementAt(p).longValue();
                        for (int i = 0; i < anchorCount; i++) {
                            if (contextReader.stamps[i] > pos) {
                                contextReader.stamps[i]--;
                            }
                        }
                    }
                }
                if (hasEndOffsets) {
                    for (int p = 0; p < count; p++) {
                        long pos = positions.elementAt(p).longValue();
                        for (int i = 0; i < colCount2; i++) {
                            if (contextReader.stampsF[i] > pos) {
                                contextReader.stampsF[i]--;
                            }
                        }
                    }
                }
                if (flagEnabled) {
                    for (int p = 0; p < count; p++) {
                        long pos = positions.elementAt(p).longValue();
                        int len = blockStarts.length;
                        for (int i = 0; i < len; i++) {
                            long s = blockStarts[i];
                            if (blockStartValid[i] && s > pos) {
                                blockStarts[i] = s - 1;
                            }
                            long e = blockEnds[i];
                            if (blockEndValid[i] && e > pos) {
                                blockEnds[i] = e - 1;
                            }
                        }
                        Vector<Long> order = blockOrder;
                        if (order != null) {
                            int orderLen = order.size();
                            for (int i = 0; i < orderLen; i++) {
                                long x = blockOrder.elementAt(i).longValue();
                                // Flag 0 marks an entry not yet shifted. Replacing it in place and
                                // setting the flag to 1 shifts each entry at most once per call,
                                // however many earlier positions there are, while the indexes of
                                // the other entries stay put.
                                if (blockFlags.at(i) == 0 && x > pos) {
                                    blockOrder.insertElementAt(Long.valueOf(x - 1), i);
                                    blockOrder.remove(i + 1);
                                    blockFlags.insert(1, i);
                                    blockFlags.take(i + 1);
                                }
                            }
                        }
                    }
                }
                if (contextReader.pageMapLoaded) {
                    for (int p = 0; p < count; p++) {
                        long pos = positions.elementAt(p).longValue();
                        int len = contextReader.pageKeys.length;
                        for (int i = 0; i < len; i++) {
                            long k = contextReader.pageKeys[i];
                            if (contextReader.pageFlags[i] && k > pos) {
                                if (longMapA != null) {
                                    Long v = longMapA.get(contextReader.pageValues[i]);
                                    if (v != null) {
                                        Long newVal = v - 1;
                                        longMapA.put(contextReader.pageValues[i], newVal);
                                        // Clearing the flag limits each page key to one decrement
                                        // of its mapped value per call, even when several removed
                                        // positions lie before it.
                                        contextReader.pageFlags[i] = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (kind == 2 && contextReader.fontMapLoaded) {
                for (int p = 0; p < count; p++) {
                    long pos = positions.elementAt(p).longValue();
                    int len = contextReader.fontKeys.length;
                    for (int i = 0; i < len; i++) {
                        long k = contextReader.fontKeys[i];
                        if (contextReader.fontFlags[i] && k > pos) {
                            if (endRemap != null) {
                                Long v = endRemap.get(contextReader.fontValues[i]);
                                if (v != null) {
                                    Long newVal = v - 1;
                                    endRemap.put(contextReader.fontValues[i], newVal);
                                    // Same rule as the page map: each font key lowers its mapped
                                    // value at most once per call.
                                    contextReader.fontFlags[i] = false;
                                }
                            }
                        }
                    }
                }
            }

            if (bookmarkStartOffsets != null) {
                for (int p = 0; p < count; p++) {
                    long pos = positions.elementAt(p).longValue();
                    // bookmarkEndOffsets must be at least as long as bookmarkStartOffsets, since
                    // both are read by the same index.
                    int bkCount = bookmarkStartOffsets.size();
                    for (int i = 0; i < bkCount; i++) {
                        long s = bookmarkStartOffsets.elementAt(i).longValue();
                        long e = bookmarkEndOffsets.elementAt(i).longValue();
                        if (s > pos && s >= lo && s < hi) {
                            bookmarkStartOffsets.set(i, Long.valueOf(s - 1));
                        }
                        if (e > pos && e >= lo && e < hi) {
                            bookmarkEndOffsets.set(i, Long.valueOf(e - 1));
                        }
                    }
                }
            }

            if (hasBookmarks) {
                for (int p = 0; p < count; p++) {
                    long pos = positions.elementAt(p).longValue();
                    for (int i = 0; i < bookmarkCount; i++) {
                        // Only bookmarks of the same kind as the removed positions are shifted.
                        if (annotationKinds[i] == kind) {
                            if (bookmarkHasName[i]) {
                                long s = bookmarkStarts[i];
                                if (s > pos && s >= lo && s < hi) {
                                    bookmarkStarts[i] = s - 1;
                                }
                            }
                            if (bookmarkHasEnd[i]) {
                                long e = annotationEnds[i];
                                if (e > pos && e >= lo && e < hi) {
                                    annotationEnds[i] = e - 1;
                                }
                            }
                        }
                    }
                }
            }

            if (fitToPage) {
                for (int p = 0; p < count; p++) {
                    long pos = positions.elementAt(p).longValue();
                    for (int i = 0; i < contextReader.timeStampCount; i++) {
                        if (contextReader.hasHidden[i]
                                && contextReader.timeStamps[i] > pos
                                && contextReader.timeStamps[i] >= lo
                                && contextReader.timeStamps[i] < hi) {
                            contextReader.timeStamps[i]--;
                        }
                        if (contextReader.hasLocked[i]
                                && contextReader.altTimeStamps[i] > pos
                                && contextReader.altTimeStamps[i] >= lo
                                && contextReader.altTimeStamps[i] < hi) {
                            contextReader.altTimeStamps[i]--;
                        }
                    }
                }
            }

            if (cpConverter.count > 0) {
                for (int p = 0; p < count; p++) {
                    long pos = positions.elementAt(p).longValue();
                    for (int i = 0; i < cpConverter.count; i++) {
                        long c = cpConverter.positions.elementAt(i).longValue();
                        if (c > pos && c >= lo && c < hi) {
                            cpConverter.positions.set(i, Long.valueOf(c - 1));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void setTracking(boolean b) {
        finished = b;
        cache2.setFieldUpdate(b);
    }

    private void loadState(byte[] buf) {
        // The last byte of a block holds its count. 0 is read as 1.
        this.countDh = buf[this.blockSize - 1];
        if (this.countDh == 0) {
            this.countDh = 1;
        }
        if (currentLine != null) {
            currentLine.reset();
        } else {
            currentLine = obtainNode();
        }
    }

    private boolean isSortedOrder(short[] arr, CellFormat[] cfs, int rowsToCheck) {
        if (rowsToCheck <= 1) {
            return false;
        }
        short nv = arr[0];
        boolean hasVariance = false;
        for (int j = 1; j < rowsToCheck; j++) {
            if (!hasVariance && arr[j] != nv) {
                hasVariance = true;
            }
            // A row must be strictly greater than the one before, unless the format of the one
            // before wraps text or shrinks to fit.
            if (!cfs[j - 1].wrapText && !cfs[j - 1].shrinkToFit && arr[j] <= arr[j - 1]) {
                return false;
            }
        }
        // True only for at least two rows, not all equal and ascending as above. [1, 2, 3] gives
        // true, [2, 2] gives false.
        return hasVariance;
    }

    private int findFirstBreak(int rowsToCheck, int threshold) {
        if (!this.settings.flagBit2) {
            int[] vars = contextReader.getLineOffsets(); // choice: the block index found here is handed to readLines, which seeks blocks[blockIdx] * blockSize in getLineOffsets (columnIndexFor does the same over getColumnMap for loadRowBlock)
            int varsLen = vars.length;
            for (int j = rowsToCheck; j < varsLen; j++) {
                // With blockSize 512, block index 3 and count byte 2, the count is read at 2047
                // and the compared byte at 1544.
                bitStream.setFlags(vars[j] * this.blockSize + this.blockSize - 1);
                this.countDh = bitStream.readByte();
                if (this.countDh == 0) {
                    this.countDh = 1;
                }
                bitStream.setFlags(vars[j] * this.blockSize + this.countDh * 4);
                if (bitStream.readUnsignedByte() > threshold) {
                    return j;
                }
            }
        }
        // 0 means no block beyond rowsToCheck exceeded the threshold, or the settings are complex.
        return 0;
    }

    /**
     * Whether the list record (row 52) at listId restarts its numbering: loadStyles sets it for a
     * list override with a start-at level (MS-DOC LFOLVL fStartAt).
     */
    private boolean isListRestarted(int listId) {
        Object record = listId >= 0 ? this.anchor.getRaw(52, listId) : null;
        return record instanceof RangeStyle && ((RangeStyle) record).isCompact();
    }

    private long advanceOffset(long offset, int newRow, boolean samePara) {
        if (lineList.size() == 0) {
            return offset;
        }
        emo.fc.doc.model.FrameProps prevStyle = lineList.lastElement().pendingRun;
        // equalsStyle is called in both directions so that a null style on either side still
        // counts as a change. A change of list between two real lists, with no restart on the
        // first level, also forces a rebuild.
        if ((prevStyle != null && !prevStyle.equalsStyle(currentLine.pendingRun))
                || (currentLine.pendingRun != null && !currentLine.pendingRun.equalsStyle(prevStyle))
                || (currentLine.fieldState.listId != -1
                && currentLine.fieldState.listId != lineList.lastElement().fieldState.listId
                && lineList.lastElement().fieldState.listId != -1
                && !isListRestarted(currentLine.fieldState.listId))) { // choice: the restart of the line's list is kept on its list record (row 52 at listId, the index LineBuilder.applyList sets), where loadStyles stores a level start-at override (MS-DOC LFOLVL fStartAt) with RangeStyle.setRestart
            Vector deferred = new Vector();
            // Items after the last line marked lastBreak are pulled off the buffer newest first
            // and their lengths subtracted, so the offset points at their start while the sheet is
            // built.
            for (int j = elementsBuffer.size() - 1; j >= 0; j--) {
                Object item = elementsBuffer.get(j);
                boolean isLine = item instanceof FieldConverter;
                if (isLine && ((FieldConverter) item).lastBreak) {
                    break;
                }
                deferred.add(elementsBuffer.remove(j));
                offset -= isLine
                        ? lineWidthOf((FieldConverter) item)
                        : (long) CellUtil.countFieldChars(item, anchor, dataReader.getWorkBook(), true, document, 0);
            }
            Object[] rec = buildFtSheet();
            resetBuffers();
            if (rec == null) {
                cursorSet = false;
                return offset;
            }
            int level = currentLine.fieldState.level;
            // At level 1 the record goes into the document: into the current paragraph
            // (defaultFont is the next free index) or as the next anchor row.
            if (level == 1) {
                Paragraph[] segs = new Paragraph[2];
                segs[0] = WpTextUtils.insertElement(
                        document,
                        (SimpleAttributeSet) rec[0],
                        blockOffset,
                        1 + blockOffset,
                        ((SimpleAttributeSet) rec[3]).getOtherAttr());
                segs[1] = (Paragraph) rec[1];
                if (samePara) {
                    insertSegment(
                            document,
                            segs,
                            defaultFont,
                            position,
                            blockOffset,
                            1 + blockOffset,
                            (Paragraph) position.getObject(101, bitsN));
                    defaultFont++;
                } else {
                    anchor.setRow(currentRow, segs);
                    currentRow++;
                }
                offset = buildRangeAttr(segs, blockOffset);
                flushPending(newRow);
                cursorSet = false;
                blockOffset = offset;
                cursorSet = true;
            } else if (level > 1) {
                // At a deeper level the record is appended to the parent level's buffer, which is
                // stored under the parent level. currentLevel is then restored.
                int higher = level - 1;
                if (indexVectors.containsKey(Integer.valueOf(higher))) {
                    restoreState(higher);
                } else {
                    resetBuffers();
                }
                elementsBuffer.add(rec);
                currentLevel = higher;
                storeBufferedLists();
                currentLevel = level;
                resetBuffers();
            }
            currentLine = (FieldConverter) rec[2];
            // deferred was filled newest first, so walking it backwards puts the items back in
            // their original order and adds their lengths again.
            for (int j = deferred.size() - 1; j >= 0; j--) {
                Object item = deferred.get(j);
                elementsBuffer.add(item);
                offset += item instanceof FieldConverter
                        ? lineWidthOf((FieldConverter) item)
                        : (long) CellUtil.countFieldChars(item, anchor, dataReader.getWorkBook(), true, document, 0);
            }
        }
        return offset;
    }

    private long flushBlock(DoorsRecord target, int newBlockIdx, long startOffset) {
        int runCount = currentLine.runs.size();
        equalizeWidths(runCount);
        Paragraph[] elements = new Paragraph[runCount + 1];
        long cursor = startOffset;
        for (int i = 0; i < runCount; i++) {
            RunBuilder rb = currentLine.runs.elementAt(i);
            cursor += rb.textLength;
            elements[1 + i] = WpTextUtils.createTextElement(document, rb.model, rb.text);
        }
        // The paragraph element is built after the runs because its end is known only once all run
        // lengths are summed. Start 100 with runs of 3 and 5 gives [100, 108).
        elements[0] = WpTextUtils.insertElementWithAttrs(
                document,
                currentLine.attributes,
                startOffset,
                cursor);
        insertSegment(document, elements, newBlockIdx, target, startOffset, cursor, (Paragraph) position.getObject(101, bitsN));
        return cursor;
    }

    private void accumulateLengths(int kind) {
        int runCount = currentLine.runs.size();
        for (int i = 0; i < runCount; i++) {
            // Kinds 1, 2 and 5 add to bitStateA, kinds 0, 3 and 4 to bitStateB, and any other kind
            // adds nothing.
            if (kind != 5 && kind != 2 && kind != 1) {
                if (kind == 0 || kind == 3 || kind == 4) {
                    bitStateB += currentLine.runs.elementAt(i).textLength;
                }
            } else {
                bitStateA += currentLine.runs.elementAt(i).textLength;
            }
        }
    }

    private void emitElement(Paragraph p, int idx, DoorsRecord data) {
        // Once data is ready, elements are queued in cache2 rather than written straight into the
        // record.
        if (dataReady) {
            cache2.addPlain104(p, idx);
        } else {
            data.setObject(104, idx, p);
        }
    }

    private void collectBookmarks(Vector<Bookmark> result) {
        try {
            Vector outNames = new Vector();
            IntArrayList outKinds = new IntArrayList();
            Vector outStarts = new Vector();
            Vector outEnds = new Vector();

            for (int i = 0; i < bookmarkCount; i++) {
                if (bookmarkHasName[i] && bookmarkHasEnd[i] && !bookmarkDone[i]) {
                    // Marked done before the filters, so a bookmark skipped here is never looked
                    // at again.
                    bookmarkDone[i] = true;
                    String uc = bookmarkNames[i].toUpperCase();
                    if ("_PictureBullets".equals(bookmarkNames[i])) {
                        continue;
                    }
                    if (uc.startsWith("_HLK")) {
                        // Only the prefix case is changed. The rest of the name is kept.
                        bookmarkNames[i] = "_Hlk" + bookmarkNames[i].substring(4);
                    } else if (uc.startsWith("OLE_LINK")) {
                        if (oleLinkNames == null) {
                            continue;
                        }
                        boolean matched = false;
                        // Every matching name is removed, so each OLE_LINK name in the list is
                        // claimed once.
                        for (int k = 0; k < oleLinkNames.size(); ) {
                            if (bookmarkNames[i].equals(oleLinkNames.elementAt(k))) {
                                oleLinkNames.removeElementAt(k);
                                matched = true;
                            } else {
                                k++;
                            }
                        }
                        if (!matched) {
                            continue;
                        }
                    }
                    // The start is clamped to the end so no range is inverted.
                    if (bookmarkStarts[i] > annotationEnds[i]) {
                        bookmarkStarts[i] = annotationEnds[i];
                    }
                    outNames.addElement(bookmarkNames[i]);
                    outKinds.add(CellUtil.getBookmarkType(bookmarkNames[i]));
                    outStarts.addElement(Long.valueOf(bookmarkStarts[i]));
                    outEnds.addElement(Long.valueOf(annotationEnds[i]));
                }
            }

            int insertIdx = 0;
            for (int i = 0; i < contextReader.timeStampCount; i++) {
                if (contextReader.hasHidden[i] && contextReader.hasLocked[i]) {
                    // Walks back from the end, so insertIdx ends just after the last entry whose
                    // start is at or before this range's start, or at 0 when none is. If earlier
                    // starts are ascending they stay ascending. With an empty list the loop does
                    // not run and insertIdx keeps its previous value.
                    for (int k = outNames.size() - 1;
                         k > -1;
                         insertIdx = k--) {
                        if (contextReader.timeStamps[i] >= (Long) outStarts.elementAt(k)) {
                            insertIdx = k + 1;
                            break;
                        }
                    }
                    int attr = -1;
                    outNames.insertElementAt("每个人^" + ProtectionUtil.getUserColor(attr) + ";" + i, insertIdx);
                    outKinds.insert(7, insertIdx);
                    outStarts.insertElementAt(Long.valueOf(contextReader.timeStamps[i]), insertIdx);
                    outEnds.insertElementAt(Long.valueOf(contextReader.altTimeStamps[i]), insertIdx);
                }
            }

            int outCount = outNames.size();
            for (int i = 0; i < outCount; i++) {
                Bookmark bm = new Bookmark();
                bm.setName((String) outNames.elementAt(i));
                bm.setType(outKinds.get(i));
                // Offsets are converted only here, after all insertions have been ordered.
                bm.setStart(cpConverter.convert(((Long) outStarts.elementAt(i)).longValue(), false));
                bm.setEnd(cpConverter.convert(((Long) outEnds.elementAt(i)).longValue(), false));
                result.add(bm);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void buildOffsetTable(Vector<Vector<Vector<Long>>> table, int kind) {
        try {
            if (hasBookmarks || fitToPage) {
                int listCount = table.size();
                for (int listIdx = 0; listIdx < listCount; listIdx++) {
                    Vector<Vector<Long>> group = table.elementAt(listIdx);
                    int groupSize = group.size();
                    for (int itemIdx = 0; itemIdx < groupSize; itemIdx++) {
                        Vector<Long> item = group.elementAt(itemIdx);
                        int itemSize = item.size();
                        if (itemSize > 0) {
                            if (hasBookmarks) {
                                for (int i = 0; i < bookmarkCount; i++) {
                                    if (annotationKinds[i] == kind) {
                                        // bulletY holds an index plus 128, so 131 gives index 3.
                                        // Zeroing it after use makes xVal negative, so the end is
                                        // remapped at most once.
                                        int xVal = bulletY[i] - 128;
                                        // The start index must leave at least one element after it
                                        // (below itemSize - 1), while the end index below only has
                                        // to lie inside the item.
                                        if (bookmarkHasName[i]
                                                && bulletX[i] > 0
                                                && bulletX[i] < itemSize - 1
                                                && bookmarkStarts[i] == item.elementAt(0).longValue()) {
                                            // The start moves only if some item from this one
                                            // onward ends exactly at the bookmark's end. Zeroing
                                            // bulletX then stops a second remap.
                                            for (int j = itemIdx; j < groupSize; j++) {
                                                Vector<Long> nextItem = group.elementAt(j);
                                                int nextSize = nextItem.size();
                                                if (nextSize > 0 && annotationEnds[i] == nextItem.elementAt(nextSize - 1).longValue()) {
                                                    bookmarkStarts[i] = item.elementAt(bulletX[i]).longValue();
                                                    bulletX[i] = 0;
                                                    break;
                                                }
                                            }
                                        }
                                        if (bookmarkHasEnd[i]
                                                && xVal > 0
                                                && xVal < itemSize
                                                && annotationEnds[i] == item.elementAt(itemSize - 1).longValue()) {
                                            annotationEnds[i] = item.elementAt(xVal).longValue();
                                            bulletY[i] = 0;
                                        }
                                    }
                                }
                            }
                            if (fitToPage) {
                                for (int i = 0; i < contextReader.timeStampCount; i++) {
                                    // Same encoding and once-only rule as bulletX and bulletY,
                                    // applied to the reader's ranges through firstStatuses and secondStatuses (choice: the two status words read with the time stamps).
                                    int xVal2 = contextReader.secondStatuses[i] - 128;
                                    if (contextReader.hasHidden[i]
                                            && contextReader.firstStatuses[i] > 0
                                            && contextReader.firstStatuses[i] < itemSize - 1
                                            && contextReader.timeStamps[i] == item.elementAt(0).longValue()) {
                                        for (int j = itemIdx; j < groupSize; j++) {
                                            Vector<Long> nextItem = group.elementAt(j);
                                            int nextSize = nextItem.size();
                                            if (nextSize > 0 && contextReader.altTimeStamps[i] == nextItem.elementAt(nextSize - 1).longValue()) {
                                                contextReader.timeStamps[i] = item.elementAt(contextReader.firstStatuses[i]).longValue();
                                                contextReader.firstStatuses[i] = 0;
                                                break;
                                            }
                                        }
                                    }
                                    if (contextReader.hasLocked[i]
                                            && xVal2 > 0
                                            && xVal2 < itemSize
                                            && contextReader.altTimeStamps[i] == item.elementAt(itemSize - 1).longValue()) {
                                        contextReader.altTimeStamps[i] = item.elementAt(xVal2).longValue();
                                        contextReader.secondStatuses[i] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }


	// State shared with the run builder and the field converter while the text is read.
	public NoteTable noteTable = new NoteTable();
	public SecondaryTable secondary = new SecondaryTable();
	public boolean secondaryEnabled;
	public int segmentCounter;
	public long[] segmentStarts;
	public int rangeIndex;
	public float[] paraWidths;
	public Vector<Object> objectLinks;
	public ArrayList<Object> revisions;
	public boolean nestedFlag;
	public int nestedCount;
	public Hashtable<String, Long> labelPositionsMap;
	public Hashtable<String, Long> markPositionsMap;
	public int fieldCounter;
	public IntArrayList linkIndices;
	public int hyperlinkCounter;
	public String pendingDocName = "";
	public long pendingPos = -1;
	public boolean pendingShapesFlag;
	public IntArrayList shapeIdList;
	public HashMap<Integer, Float> shapeWidthMap;
	public Hashtable<Integer, Integer> shapeIdMapA;
	public Hashtable<Integer, Integer> shapeIdMapB;
	public boolean hasLinkedShapes;
	public boolean hiddenStarted;
	public int fontIndexBase;
	public int refCountTotal;

	public GrowableCharBuffer textBuffer = new GrowableCharBuffer();
	public boolean splitStartsEnabled;
	public boolean splitEndsEnabled;
	public boolean trackNotes;
}
