package emo.fc.d.charfmt;

import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.FileContext;
import emo.fc.d.charfmt.FileHeader;
import emo.fc.convert.OleEmbedExtractor;
import emo.fc.convert.ShapeUtil;
import emo.fc.doc.DocumentContext;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.para.IdAllocator;
import emo.fc.para.ParaAttributes;
import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.interfaces.common.FloatingObject;
import emo.book.model.TableCursor;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.TextStyle;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Builder that holds the reader's working state plus free lists of reusable helper objects.
 * release() drops every reference so the instance holds nothing afterwards.
 */
public class BorderPool implements Builder {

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
    protected boolean inTable;
    protected int rowTwips;
    protected int colWidthTwips;
    protected String[] cellTexts;
    public boolean hasHeader;
    public IntArrayList headerStyle;
    public Vector<Byte> primaryBytes;
    public Vector<Byte> backupBytes;
    public int lineCount;
    public int lineIndex;
    public int mode;
    public IntArrayList backupTable;
    public Vector<String> oleLinkNames;
    public int sheetCount;
    protected int itemCount;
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
    protected LineContext currentLine;
    protected int[] bandIndices;
    protected boolean enabled;
    protected boolean active;
    protected int adjustCount;
    protected GrowableCharBuffer cache;
    private DataStream bitStream;
    private DataStream formatB;
    private DataStream dataStream;
    private FieldConverter currentSpan;
    private RunBuilder lastPageLayout;
    private RunBuilder nextPageLayout;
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
    protected LinkedList<FloatingObject> fragments;
    protected boolean busy;
    protected boolean flagBm;
    protected ArrayList<short[]> shortArrays;
    public ArrayList<int[]> intArrays;
    public Calendar calendar;
    protected float[] charWidths;
    protected float[] colRatios;
    protected FileHeader settings;
    protected IntArrayList autoShapeIndex;
    protected HashMap<Integer, Float> floatMap;
    protected boolean[] rowFlags;
    protected DrawingLoader drawingLoader;
    private boolean[] flagArray;
    private Vector<FieldConverter> markList;
    private FileContext elementLookup;
    private ArrayList<FloatingObject> floatingObjects;
    private FileContext leftLayout;
    private OleEmbedExtractor positionCache;
    private ArrayList<RunBuilder> pageList;
    private ArrayList<TextStyle> elementList;
    private ArrayList<CellBorder> attrList2;
    private ArrayList<TextProps> pendingObjects2;
    private ArrayList<FieldConverter> markListAlt;
    private ArrayList<CellFormat> pendingBorders;
    private boolean finished;
    private StyleHandler currentStyle;
    private StyleHandler handlerB;
    private boolean converted;
    protected LineBuilder lineBuilder;
    protected int[] segmentOffsets;
    protected int index;
    protected int nextIndex;
    protected int length;
    protected int offset;
    /**
     * Created with the instance, not by initPools(). release() sets them to null and nothing shown
     * recreates them.
     */
    private Vector<FieldConverter> horizontalItems = new Vector<FieldConverter>();
    private Vector<FieldConverter> pendingB = new Vector<FieldConverter>();
    /**
     * -1 is both the starting value and the value release() restores.
     */
    protected int activeIndex = -1;
    /**
     * Created once and handed out by getDos(). release() leaves it in place, so callers see the
     * same object even after release.
     */
    private DocReadUtility.PendingEdit dos = new DocReadUtility.PendingEdit();
    public DocumentContext context2;
    private File file;

    /**
     * Frees owned helpers and clears collections before dropping them, then resets counters and
     * flags to their starting values. Freeing twice is harmless because each step checks for null
     * first.
     */
    @Override
    public void release() {
        // One try covers the whole teardown. If any step throws, the exception is only logged and
        // every field after that point keeps its reference.
        try {
            this.file = null;
            if (this.cpConverter != null) {
                this.cpConverter.release();
                this.cpConverter = null;
            }
            if (this.host != null) {
                this.host.release();
                this.host = null;
            }
            if (this.cursorState != null) {
                this.cursorState.release();
                this.cursorState = null;
            }
            if (this.position != null) {
                this.position.release(true);
                this.position = null;
            }
            this.rowFlags = null;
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
            if (this.settings != null) {
                this.settings.release();
                this.settings = null;
            }
            if (this.autoShapeIndex != null) {
                this.autoShapeIndex.reset();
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
            this.currentLine = null;
            if (this.drawingLoader != null) {
                this.drawingLoader.release();
                this.drawingLoader = null;
            }
            this.currentSpan = null;
            this.lastPageLayout = null;
            this.nextPageLayout = null;
            this.segmentOffsets = null;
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
            this.colorSet = null;
            this.mode = 0;
            if (this.colors != null) {
                this.colors.clear();
                this.colors = null;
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
            if (this.fragments != null) {
                this.fragments.clear();
                this.fragments = null;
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
            this.itemCount = 0;
            this.inTable = false;
            this.rowTwips = 0;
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
        return this.dos;
    }

    /**
     * Constant 0 for this builder.
     */
    @Override
    public int getType() {
        return 0;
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
        this.elementList = new ArrayList<TextStyle>(100);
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
}
