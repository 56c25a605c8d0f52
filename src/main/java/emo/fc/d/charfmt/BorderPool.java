package emo.fc.d.charfmt;

import emo.commonkit.FillAttrKit;
import emo.commonkit.ObjectFactory;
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
import emo.i.book.Workbook;
import emo.i.build.DataStream;
import emo.i.build.DocumentImporter;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import emo.interfacekit.table.TableFactory;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.ComposeElement;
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

public class BorderPool implements DocumentImporter {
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
    protected ParaAttributes host;
    protected ParaAttributes cursorState;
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
    public FileLink colorSet;
    public Vector<FileLink> colors;
    protected FileHeader settings;
    protected int[] bandIndices;
    protected boolean enabled;
    protected boolean active;
    protected int adjustCount;
    protected GrowableCharBuffer cache;
    protected byte[] tableBytes;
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
    protected LinkedList<EditableObject> fragments;
    protected boolean busy;
    protected boolean flagBm;
    protected ArrayList<short[]> shortArrays;
    public ArrayList<int[]> intArrays;
    public Calendar calendar;
    public int[] bookmarkIndices;
    int breakIndex;
    protected float[] charWidths;
    protected float[] colRatios;
    protected ShapeParser drawingLoader;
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
    private TextStyle currentStyle;
    private TextStyle handlerB;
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
            alignModel.setFillInfo(currentLine.attributes, CellUtil.buildFrameAttrs(currentLine.pendingRun));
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
            alignLines();
            if (colBoundaries.length <= 1) {
                return null;
            }

            if (currentLevel == 1) {
                headerFlag = true;
            }

            Workbook workbook = position.getSession().getWorkbook();
            if (workbook == null) {
                workbook = (Workbook) ObjectFactory.create("emo.ss1.WorkBook", new Object[]{dataReader});
                dataReader.setWorkbook(workbook);
            }

            sectionCount = sectionCount == 0 ? workbook.getCtrlFTSheetID() : sectionCount + 1;
            ftSheet = workbook.addFTSheet(sectionCount, size + 251 + 10, -1);
            sheetElements = ftSheet.getCellStore();
            ftSheet.setDirty(false);
            sheetElements.setDirty(false);
            int n = ftSheet.getSheetId();
            if (layoutInfo == null) {
                layoutInfo = workbook.getLibSet();
            }

            int rowCount = lineList.size();
            int n2 = colBoundaries.length - 1;
            int lastRow = rowCount - 1;
            ftSheet.fillRange(lastRow, n2, (CellAttribute) null, 1024);

            for (int i = n2; i > 0; i--) {
                ftSheet.setColWidth(i - 1, 16263, (int) ((colBoundaries[i] - colBoundaries[i - 1]) * 50.0F));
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
            SimpleAttributeSet simpleAttributeSet = popElement();
            TableModel tableModel = TableFactory.createTableModel();
            int[] columnWidths = CellUtil.applyParagraphLayout(tableModel, fieldConverter2.fieldState, fieldConverter2.pendingRun, simpleAttributeSet, ftSheet, sheetElements, layoutInfo, alignModel, host, context, contextReader.legacyFormat);
            int indentValue = fieldConverter2.fieldState.fontIndex > 0 ? fieldConverter2.fieldState.fontIndex << 1 : 0;
            textProperties = fieldConverter2.fieldState;
            mergeMap = new Hashtable<>();
            breakMap = new IntArrayList();
            int n3 = FillAttrKit.buildColorFill(context, 268435479, -1, 0, -1, null, -1, null, 0);
            int frameAttr = alignModel.createElementAttrs(-1, 268435468);
            ftSheet.fillRange(0, n2, (CellAttribute) null, 1024);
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
                            sheetElements.putRecord(lineLimitA, paragraphs);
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
                                sheetElements.putRecord(lineLimitA, records);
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

                                CellUtil.buildTableRows(fieldConverter2.fieldState, cellRow, n2, columnWidths, ftSheet, sheetElements, host, cursorState, context, colBoundaries, layoutInfo, bookmarkStack, n3, indentValue);
                                ++cellRow;
                                if (cellRow < rowCount) {
                                    ftSheet.fillRange(cellRow, n2, (CellAttribute) null, 1024);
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

                                registerSectionStyles(fieldConverter);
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
            int i3 = anchor.resolveStyle(89, tableModel);
            Paragraph paragraph = WpTextUtils.createTextElement(document, null, new char[]{});
            short[] shorts = AttributeTextBuilder.withAttribute(paragraph.getOtherAttr(), 16048, i3);
            paragraph.setOtherAttr(shorts);
            ftSheet.setBreaks(bookmarkStack);
            lineLimitA = 251;
            lineLimitB = 251;
            currentLine = savedLine;
            ftSheet.setDirty(true);
            sheetElements.setDirty(true);
            SimpleAttributeSet alignAttributes = new SimpleAttributeSet(shorts);
            if (currentLevel == 1) {
                if (currentStyle != null && !alignModel.isNeedRaoPai(simpleAttributeSet)) {
                    alignModel.setFillInfo(alignAttributes, CellUtil.buildFrameAttrs(currentStyle));
                }

                currentStyle = null;
                headerFlag = false;
            }

            return new Object[]{simpleAttributeSet, paragraph, savedLine, alignAttributes};
        }
        return null;
    }

}
