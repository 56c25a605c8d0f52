package emo.fc.export2;

import emo.book.model.TableCursor;
import emo.book.text.core.AttributeSet2;
import emo.book.text.core.Document2;
import emo.commonkit.font.FontDescriptor;
import emo.data.attr.core.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.data.cache.ExportCache;
import emo.fc.export.NodeInfo;
import emo.fc.export.PageState;
import emo.fc.export.UofConstants;
import emo.fc.i.export.BaseShapeWriter;
import emo.fc.io.FileUtil;
import emo.fc.util.ExceptionLogger;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.scheme.ColorScheme;

import java.io.File;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/**
 * UOF 格式写入器的抽象基类。
 * 管理输出所用的 XML 文档、命名空间和临时目录等资源。
 */
public abstract class AbstractUofWriter {
    public Element bookmarkRoot;
    public Namespace styleNamespace;
    public Document styleDocument;
    public Element styleRoot;
    public Element paragraphStyleSet;
    public Element characterStyleSet;
    public Namespace metaNamespace;
    public Document metaDocument;
    public Element metaRoot;
    public Namespace objectNamespace;
    public Document objectDocument;
    public Document extendDocument;
    public Element extendRoot;
    public Document contentDocument;
    public Element contentRoot;
    public Namespace extendNamespace;
    public BaseShapeWriter shapeWriter;
    protected Vector<Long> insertStarts;
    protected Vector<Long> insertEnds;
    protected Vector<String> insertAuthors;
    protected Vector<String> insertDates;
    protected Vector<String> insertIds;
    protected Vector<Long> deleteStarts;
    protected Vector<Long> deleteEnds;
    private Element fontSetRoot;
    private Element objectRoot;
    private boolean inField;
    private Vector<Long> fieldStarts;
    private IntArrayList fieldTypes;
    private IntArrayList fieldLevels;
    private Vector<Boolean> fieldFlags;
    private int fieldDepth;
    private int fieldCount;
    private NodeInfo currentNode;
    private Vector<NodeInfo> nodeStack;
    private Vector<Long> outerFieldStarts;
    private IntArrayList outerFieldTypes;
    private IntArrayList outerFieldLevels;
    private Vector<Boolean> outerFieldFlags;
    private int[] tableCell;
    private boolean tableMode;
    private int hyperlinkCounter;
    private Vector<String> fontNames;
    private Vector<FontDescriptor> fontDescriptors;
    private AttributeSet2 stateAttrs;
    private boolean startPending;
    private boolean endPending;
    protected Vector<String> deleteAuthors;
    protected Vector<String> deleteDates;
    protected Vector<Long> formatStarts;
    protected Vector<Long> formatEnds;
    protected Vector<String> formatAuthors;
    protected IntArrayList formatAttrIds;
    public String currentName;
    protected SimpleAttributeSet workAttrs;
    protected AttributeSet2 attributeCollector;
    protected int[] defaultPageMargins;
    protected IntHashtable2 tempDataMap;
    protected Vector<Long> commentStarts;
    protected Vector<Long> commentEnds;
    protected Vector<String> commentAuthors;
    protected Vector<String> commentTexts;
    public ColorScheme colorScheme;
    protected String prefix;
    protected String suffix;
    /** 保存的写入状态栈 */
    private Stack<PageState> stateStack;
    private int stateLevel;
    private Element hyperlinkRoot;
    private IntArrayList writtenIds;
    private int currentCount;
    private TableCursor tableCursor;
    private IntArrayList pendingIds;
    private int rangeIndex;
    private Vector<int[]> ranges;
    private IntArrayList rangeIds;
    private ExportCache exportCache;
    private TreeSet<Long> offsetSet;
    private Vector<Float> tabStops;
    private IntArrayList linkIds;
    public Document2 textDocument;
    public STAttrStyleManager styleManager;
    /** 文档文本访问器 */
    public DoorsRecord textAccessor;
    public DoorsRecord entryAccessor;
    /** XSI 命名空间 */
    public Namespace xsiNamespace;
    /** uof 命名空间 */
    public Namespace uofNamespace;
    public Namespace wordprocNamespace;
    public Namespace spreadsheetNamespace;
    public Namespace presentationNamespace;
    /** 图形命名空间（图 前缀） */
    public Namespace graphNamespace;
    /** 临时工作目录 */
    public String workDir;
    /** uof 临时目录，以路径分隔符结尾 */
    protected String uofDir;
    public Document settingsDocument;
    public Element settingsRoot;
    public Document hyperlinkDocument;
    /** 超链接命名空间 */
    public Namespace hyperlinkNamespace;
    public Document rulesDocument;
    public Element rulesRoot;
    /** 规则命名空间（规则 前缀） */
    public Namespace rulesNamespace;
    public Namespace bookmarkNamespace;
    public Document bookmarkDocument;
    private int[] tempInts = new int[3];
    private int currentIndex = -1;
    /** 导出模式 */
    public int exportMode;
    /** 文档标识 */
    public DoorsDocument entryDocument;
    /** 当前文档文件名 */
    public String currentFileName;
    /** 工作目录名 */
    public String dirName;
    /** 图形原语表 */
    public AttributeTable graphicsTable;

    /**
     * 创建临时目录和命名空间，并初始化写入所需的集合。
     */
    protected void initialize() {
        // Any exception during setup is logged and swallowed, so a failed initialize leaves later
        // fields null; callers cannot tell from the return that setup stopped partway.
        try {
            // The temp root is a static shared by every writer and is created only once; later
            // writers reuse it and add their own subdirectories under it.
            if (FileUtil.tempRoot == null) {
                FileUtil.tempRoot = FileUtil.createTempRoot();
            }
            // workDir is assigned inside the call argument, so the field is set before createDir
            // runs; dispose deletes this directory when workDir is non-null.
            FileUtil.createDir(workDir = FileUtil.tempRoot + dirName);
            // The "uof" directory sits directly under the shared temp root, not under workDir, so
            // every writer resolves to the same uofDir path.
            FileUtil.createDir(uofDir = FileUtil.tempRoot + "uof");
            // The separator is appended only after the directory is created, so callers can
            // concatenate file names onto uofDir directly.
            uofDir = uofDir + File.separator;
            xsiNamespace = new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            uofNamespace = new Namespace("uof", "http://schemas.uof.org/cn/2009/uof");
            // 按导出模式选择文档类型
            if (exportMode == 1) {
                setupDocumentType(UofConstants.DOC_TYPE_NAMES[0]);
            } else if (exportMode == 0) {
                setupDocumentType(UofConstants.DOC_TYPE_NAMES[1]);
            } else if (exportMode == 2) {
                setupDocumentType(UofConstants.DOC_TYPE_NAMES[2]);
            }
            // These prefixes are CJK element prefixes written into the XML, so generated element
            // names depend on them and changing one changes every element in that namespace.
            wordprocNamespace = new Namespace("\u5b57", "http://schemas.uof.org/cn/2009/wordproc");
            spreadsheetNamespace = new Namespace("\u8868", "http://schemas.uof.org/cn/2009/spreadsheet");
            presentationNamespace = new Namespace("\u6f14", "http://schemas.uof.org/cn/2009/presentation");
            hyperlinkNamespace = new Namespace("\u8d85\u94fe", "http://schemas.uof.org/cn/2009/hyperlinks");
            rulesNamespace = new Namespace("\u89c4\u5219", "http://schemas.uof.org/cn/2009/rules");
            graphNamespace = new Namespace("\u56fe", "http://schemas.uof.org/cn/2009/graph");
            // The namespaces above are created before these calls, so the document, root and
            // resource setup can rely on them being non-null.
            initDocuments();
            initRoots();
            initResources();
            // The collections are created only after the documents and roots, so an exception in
            // the earlier init calls leaves them null as well.
            stateStack = new Stack<>();
            workAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
            attributeCollector = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
            fontNames = new Vector<>();
            fontDescriptors = new Vector<>();
            writtenIds = new IntArrayList();
            ranges = new Vector<>();
            rangeIds = new IntArrayList();
            exportCache = new ExportCache();
            offsetSet = new TreeSet<>();
            tabStops = new Vector<>();
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * 生成下一个超链接标识。
     */
    public String nextHyperlinkId() {
        // The counter is post-incremented, so the first id is "hlk_0". It is never reset by the
        // code shown, and repeated calls on one writer keep increasing it.
        return "hlk_" + hyperlinkCounter++;
    }

    /**
     * 在样式根元素下添加单元格式样集元素，失败时返回 null。
     */
    public Element addCellStyleSet() {
        try {
            // This needs styleRoot and styleNamespace to have been set up first; if styleRoot is
            // null, the resulting exception is logged and null is returned.
            return styleRoot.addElement(new QName("\u5355\u5143\u683c\u5f0f\u6837\u96c6_9915", styleNamespace));
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return null;
        }
    }

    /**
     * 从状态栈中弹出并恢复之前保存的写入状态。
     */
    public void restoreState() {
        // This pops without checking, so it throws EmptyStackException if no state was saved, and
        // it throws NullPointerException once dispose has nulled stateStack.
        PageState state = stateStack.pop();
        stateLevel = state.level;
        tableMode = state.tableMode;
        tableCell = state.tableCell;
        currentName = state.name;
        currentIndex = state.index;
        currentCount = state.count;
        startPending = state.startPending;
        endPending = state.endPending;
        rangeIndex = state.rangeIndex;
        // The saved collections are reassigned by reference, not copied, so the writer continues
        // with the same list objects that the saved state holds.
        rangeIds = state.rangeIds;
        ranges = state.ranges;
        inField = state.inField;
        fieldStarts = state.fieldStarts;
        fieldTypes = state.fieldTypes;
        fieldLevels = state.fieldLevels;
        fieldFlags = state.fieldFlags;
        fieldDepth = state.fieldDepth;
        fieldCount = state.fieldCount;
        currentNode = state.currentNode;
        nodeStack = state.nodeStack;
        // Fields not listed here are not restored, including the outer field lists, the font lists
        // and hyperlinkCounter, so they keep whatever values they had before the pop.
        stateAttrs = state.attrs;
    }

    /**
     * 删除临时目录并释放所有文档、命名空间和集合。
     */
    public void dispose() {
        // Every release is null-guarded, so dispose can run after a partial initialize. Calling it
        // a second time only repeats the null assignments.
        entryDocument = null;
        textDocument = null;
        textAccessor = null;
        entryAccessor = null;
        styleManager = null;
        graphicsTable = null;
        if (workDir != null) {
            // This recursively removes the writer's private temp directory; it must run before
            // workDir is cleared below, otherwise the path is lost.
            FileUtil.delete(new File(workDir));
        }
        currentFileName = null;
        dirName = null;
        workDir = null;
        if (uofDir != null) {
            // uofDir is shared by every writer that uses the same temp root, so deleting it here
            // also removes it for any other writer still in use.
            FileUtil.delete(new File(uofDir));
        }
        uofDir = null;
        if (xsiNamespace != null) {
            // Namespaces and elements are disposed before being nulled so that dom4j-side
            // resources are released rather than waiting for garbage collection.
            xsiNamespace.dispose();
            xsiNamespace = null;
        }
        if (uofNamespace != null) {
            uofNamespace.dispose();
            uofNamespace = null;
        }
        if (wordprocNamespace != null) {
            wordprocNamespace.dispose();
            wordprocNamespace = null;
        }
        if (spreadsheetNamespace != null) {
            spreadsheetNamespace.dispose();
            spreadsheetNamespace = null;
        }
        if (presentationNamespace != null) {
            presentationNamespace.dispose();
            presentationNamespace = null;
        }
        if (graphNamespace != null) {
            graphNamespace.dispose();
            graphNamespace = null;
        }
        if (extendNamespace != null) {
            extendNamespace.dispose();
            extendNamespace = null;
        }
        // The documents are only nulled and not disposed; their content is released through the
        // dispose calls on their root elements.
        rulesDocument = null;
        if (rulesRoot != null) {
            rulesRoot.dispose();
            rulesRoot = null;
        }
        if (rulesNamespace != null) {
            rulesNamespace.dispose();
            rulesNamespace = null;
        }
        settingsDocument = null;
        if (settingsRoot != null) {
            settingsRoot.dispose();
            settingsRoot = null;
        }
        hyperlinkDocument = null;
        if (hyperlinkRoot != null) {
            hyperlinkRoot.dispose();
            hyperlinkRoot = null;
        }
        if (hyperlinkNamespace != null) {
            hyperlinkNamespace.dispose();
            hyperlinkNamespace = null;
        }
        bookmarkDocument = null;
        if (bookmarkRoot != null) {
            bookmarkRoot.dispose();
            bookmarkRoot = null;
        }
        if (bookmarkNamespace != null) {
            bookmarkNamespace.dispose();
            bookmarkNamespace = null;
        }
        styleDocument = null;
        if (styleRoot != null) {
            styleRoot.dispose();
            styleRoot = null;
        }
        if (styleNamespace != null) {
            styleNamespace.dispose();
            styleNamespace = null;
        }
        if (fontSetRoot != null) {
            fontSetRoot.dispose();
            fontSetRoot = null;
        }
        if (paragraphStyleSet != null) {
            paragraphStyleSet.dispose();
            paragraphStyleSet = null;
        }
        if (characterStyleSet != null) {
            characterStyleSet.dispose();
            characterStyleSet = null;
        }
        metaDocument = null;
        if (metaNamespace != null) {
            metaNamespace.dispose();
            metaNamespace = null;
        }
        if (metaRoot != null) {
            metaRoot.dispose();
            metaRoot = null;
        }
        objectDocument = null;
        if (objectNamespace != null) {
            objectNamespace.dispose();
            objectNamespace = null;
        }
        if (objectRoot != null) {
            objectRoot.dispose();
            objectRoot = null;
        }
        workAttrs = null;
        attributeCollector = null;
        stateAttrs = null;
        defaultPageMargins = null;
        if (stateStack != null) {
            // Each collection is cleared before it is dropped, so any saved PageState still
            // referring to the same lists sees them empty.
            stateStack.clear();
            stateStack = null;
        }
        if (tempDataMap != null) {
            tempDataMap.clear();
            tempDataMap = null;
        }
        if (fontNames != null) {
            fontNames.clear();
            fontNames = null;
        }
        if (fontDescriptors != null) {
            fontDescriptors.clear();
            fontDescriptors = null;
        }
        if (writtenIds != null) {
            writtenIds.clear();
            writtenIds = null;
        }
        if (insertStarts != null) {
            insertStarts.clear();
            insertStarts = null;
        }
        if (insertEnds != null) {
            insertEnds.clear();
            insertEnds = null;
        }
        if (insertAuthors != null) {
            insertAuthors.clear();
            insertAuthors = null;
        }
        if (insertDates != null) {
            insertDates.clear();
            insertDates = null;
        }
        if (insertIds != null) {
            insertIds.clear();
            insertIds = null;
        }
        if (deleteStarts != null) {
            deleteStarts.clear();
            deleteStarts = null;
        }
        if (deleteEnds != null) {
            deleteEnds.clear();
            deleteEnds = null;
        }
        if (deleteAuthors != null) {
            deleteAuthors.clear();
            deleteAuthors = null;
        }
        if (deleteDates != null) {
            deleteDates.clear();
            deleteDates = null;
        }
        if (formatStarts != null) {
            formatStarts.clear();
            formatStarts = null;
        }
        if (formatEnds != null) {
            formatEnds.clear();
            formatEnds = null;
        }
        if (formatAuthors != null) {
            formatAuthors.clear();
            formatAuthors = null;
        }
        if (formatAttrIds != null) {
            formatAttrIds.clear();
            formatAttrIds = null;
        }
        if (fieldStarts != null) {
            fieldStarts.clear();
            fieldStarts = null;
        }
        if (fieldTypes != null) {
            fieldTypes.clear();
            fieldTypes = null;
        }
        if (fieldLevels != null) {
            fieldLevels.clear();
            fieldLevels = null;
        }
        if (fieldFlags != null) {
            fieldFlags.clear();
            fieldFlags = null;
        }
        currentNode = null;
        if (nodeStack != null) {
            nodeStack.clear();
            nodeStack = null;
        }
        if (outerFieldStarts != null) {
            outerFieldStarts.clear();
            outerFieldStarts = null;
        }
        if (outerFieldTypes != null) {
            outerFieldTypes.clear();
            outerFieldTypes = null;
        }
        if (outerFieldLevels != null) {
            outerFieldLevels.clear();
            outerFieldLevels = null;
        }
        if (outerFieldFlags != null) {
            outerFieldFlags.clear();
            outerFieldFlags = null;
        }
        currentName = null;
        // After this, tempInts and every cleared collection are null, so the writer cannot be
        // reused without calling initialize again.
        tempInts = null;
        tableCell = null;
        extendDocument = null;
        if (extendRoot != null) {
            extendRoot.dispose();
            extendRoot = null;
        }
        contentDocument = null;
        if (contentRoot != null) {
            contentRoot.dispose();
            contentRoot = null;
        }
        tableCursor = null;
        if (pendingIds != null) {
            pendingIds.clear();
            pendingIds = null;
        }
        if (ranges != null) {
            ranges.clear();
            ranges = null;
        }
        if (rangeIds != null) {
            rangeIds.clear();
            rangeIds = null;
        }
        if (commentStarts != null) {
            commentStarts.clear();
            commentStarts = null;
        }
        if (commentEnds != null) {
            commentEnds.clear();
            commentEnds = null;
        }
        if (commentAuthors != null) {
            commentAuthors.clear();
            commentAuthors = null;
        }
        if (commentTexts != null) {
            commentTexts.clear();
            commentTexts = null;
        }
        if (offsetSet != null) {
            offsetSet.clear();
            offsetSet = null;
        }
        if (tabStops != null) {
            tabStops.clear();
            tabStops = null;
        }
        if (shapeWriter != null) {
            // The shape writer gets release rather than dispose, and it is dropped here, so it
            // must not be used after dispose.
            shapeWriter.release();
            shapeWriter = null;
        }
        if (linkIds != null) {
            linkIds.clear();
            linkIds = null;
        }
        exportCache = null;
        colorScheme = null;
        prefix = null;
        suffix = null;
    }
}
