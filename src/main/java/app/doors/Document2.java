/*
 * Holds one document's state: a SheetManager that owns integer-keyed records, an optional Workbook
 * created by reflection, link helpers, properties, fonts and bit fields for options and modified
 * state. Most stored settings travel through getSheetValue and setSheetValue, which look a record
 * up through getSheet and address it by row and column. Properties, the string array, the cell
 * cache, the selection and the font settings are all kept that way. Several helpers are built
 * lazily on first use and kept until dispose: parsed properties, the record cache, the link
 * manager and link query, user data and image references. Modified state combines stateFlags bits
 * with the workbook's must-save flag and per-record modified checks. Events go to
 * DoorEventListener instances through fireEvent, and any listener can veto. dispose releases
 * everything in a fixed order, after which getSheet returns null.
 */
package app.doors;

import com.javax.swing.event.EventListenerList;

import emo.autosave.DocumentSaver;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.chart.attr.ChartDataUtil;
import emo.commonkit.CellTextUtil;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.font.CompatFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.image.ImageLib;
import emo.autosave.ConstantTable;
import emo.doors.event.DoorEvent;
import emo.doors.event.DoorEventListener;
import emo.gradient.TexturePatterns;
import emo.main.MainControl;
import emo.style.FileBuffer;
import emo.system.ErrorLog;
import emo.system.link.ClipBoard;
import emo.system.link.paste.PasteLink;
import emo.system.link.paste.PasteLink2;
import emo.system.link.paste.SheetLinkEditor;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every constructor sets formatVersion to 13, makes the document its own owner and runs init
 * before doing anything else, so sheetManager, docContext and listenerList exist from the start.
 */
public class Document2 implements ColorScheme {

    // 核心类字段
    private SheetManager sheetManager;       // 工作表管理器
    /**
     * Null unless a constructor gets a positive sheet count or a non-empty id array, or
     * setWorkBook supplies one; many methods check for null before using it.
     */
    private Workbook workBook;               // 工作簿实例
    /**
     * Built on first getLinkManager call over the record from createSheet(7); dispose detaches it
     * and clears it.
     */
    private SheetLinkEditor linkManager;     // 链接管理器
    /**
     * Built on first getLinkQuery call over the same createSheet(7) record; dispose disposes it.
     */
    private PasteLink2 linkQuery;            // 链接查询工具
    /**
     * Taken from ImageLib.getInstance() on the first getImageLib call and disposed in dispose.
     */
    private emo.commonkit.image.ImageLib imageLib;               // 图像库
    /**
     * Null until the stored key=value text is parsed by getProperty or getCustomPropNames, or
     * until setProperty puts a value; setProperty writes the whole table back as text.
     */
    private Hashtable<String, Object> properties;    // 属性表
    /**
     * Made on demand by getUserData; setUserData can replace it or set it back to null.
     */
    private Hashtable userData;                      // 用户数据
    /**
     * Made on demand by getVector; getItemCount reports 0 while it is null without creating it.
     */
    private Vector itemVector;               // 项目向量
    /**
     * Built once by getRecordCache and always as an AttributeStore, which getAttributeStore casts
     * to.
     */
    private AttributeTable cache;              // 记录缓存

    // 标志字段
    private boolean readOnly;                // 只读标志
    private boolean autoSave;
    private boolean locked;
    private boolean hasCells;
    private transient boolean ready;
    private boolean loaded;
    /**
     * Replaced by setFlagMask, reduced bit by bit by clearFlags and returned by getFlags.
     */
    private int flagMask;
    private boolean hidden;
    /**
     * While true and the document is not locked, initialize skips font setup; isEditing reports
     * this flag.
     */
    private boolean sessionOpen;
    /**
     * When false, markDirty, resetFlags and setStateFlag leave stateFlags unchanged, and
     * resetModified skips its stateFlags update.
     */
    private boolean editable = true;         // 可编辑标志
    private boolean allowOverwrite = true;
    private boolean autoSaveOn;
    /**
     * Stays -1 until setCurrentIndex is called.
     */
    private int currentIndex = -1;
    private int id;
    private int kind;
    private boolean lazyLoad;
    private boolean forceLoad;
    private boolean temporary;
    private boolean template;                // opened from a template
    private int viewState;
    private int editState;
    private int fileState;
    private boolean protectedDoc;
    private int openMode;
    private int mode;
    private long openTime;
    private boolean needsRepair;
    private boolean hasError;
    private boolean recovered;               // rebuilt from a backup
    private boolean backup;                  // read from a backup file
    private java.util.Hashtable imageRefs;   // image path -> ids of the records using it
    public boolean marked;

    // 选项和状态字段
    private int options;                          // 选项标志
    /**
     * Bit 1 is the dirty bit read by isDirty; markDirty sets bits 1 and 4, setStateFlag sets or
     * clears bit 2, and resetModified clears the bits it is given.
     */
    private int stateFlags;                              // 状态标志
    /**
     * A value of 1 set through setSaveMode also stubs the file on disk.
     */
    private int saveMode;                         // 保存模式
    private int typeFlags;                        // 类型标志
    private int zoom;                             // 缩放比例
    /**
     * Set through setFontSize, which also stores it in record 0, row 1, column 14 unless check is
     * true.
     */
    int fontSize;                                 // 字体大小

    // 文件信息字段
    private String filePath;                 // 文件路径
    /**
     * Returned by getSourceName and set only by setName.
     */
    private String name;                     // 源名称

    /**
     * Never null between construction and dispose, because init replaces a null context with a new
     * DocumentSaver; dispose releases it and sets it to null.
     */
    private DocumentSaver docContext;                     // 文件上下文

    // 时间字段
    private long createdTime;                     // 创建时间
    private long lastModified;                    // 修改时间

    // 链接映射
    private Hashtable<String, String> linkMap;       // 链接映射表

    /**
     * Only cleared and dropped by dispose.
     */
    private ArrayList<String> pendingList;             // 待处理列表
    private int formatVersion;
    /**
     * Points at this document, or, for a copy made by getCopy, back at the document that made it.
     */
    private DoorsDocument owner;
    /**
     * Created once by getCopy and disposed together with this document unless it points at this
     * document itself.
     */
    private DoorsDocument copyDoc;                 // 关联文档

    // 单元格缓存
    public Object[][] cellData;
    /**
     * Only dropped by dispose.
     */
    public int[] colorIndex;

    // 字体设置
    private String defaultFontName = "Droid Sans"; // 默认字体名
    /**
     * Overwritten by initFonts with the stored name from record 0 or with DefaultAttrs.fontName.
     */
    private String mainFontName = "Droid Sans";     // 主字体名
    private String fallbackFontName = "Droid Sans Fallback";// 备用字体名
    /**
     * All six fonts are rebuilt by initFonts: bodyFont shares defaultFont, secondaryFont and
     * headerFont share fallbackFont, and symbolFont is built from defaultFontName, which initFonts
     * first sets to the fallback name.
     */
    CompatFont defaultFont;              // 默认字体
    CompatFont fallbackFont;             // 备用字体
    CompatFont secondaryFont;            // 次要字体
    CompatFont symbolFont;               // 符号字体
    CompatFont bodyFont;                 // 正文字体
    CompatFont headerFont;               // 标题字体

    // 事件支持
    private EventListenerList listenerList;         // 事件监听器列表

    // 状态标志
    private static final int LINKED_COPY = 0x20000000;          // 链接副本标志
    /**
     * Checked together with isStandalone by resolveSheet and by dispose to pick the link-resolving
     * path.
     */
    private static final int SHEET_LINKED = 0x10000000;          // 工作表链接标志

    /**
     * 默认构造方法
     */
    public Document2() {
        // An empty name makes getFileName, getBaseName and getFileDir return empty strings until a
        // path is set.
        formatVersion = 13;
        owner = this;
        editable = true;  // 默认可编辑
        init("", new DocumentSaver(this));
    }

    /**
     * 从文件路径构造
     */
    public Document2(String filePath) {
        // The path is stored as given; nothing is read from the file here.
        formatVersion = 13;
        owner = this;
        editable = true;
        init(filePath, new DocumentSaver(this));
    }

    /**
     * 创建工作簿构造
     */
    public Document2(String name, int sheetCount) {
        // Delegates with options -1, so options keeps its default 0, and the workbook is built
        // with visibility false.
        this(name, sheetCount, -1, false);
    }

    /**
     * 完整参数构造
     */
    public Document2(String name, int sheetCount, int options, boolean isVisible) {
        // The workbook is created only after init, because the new workbook receives this document
        // and may call back into it.
        formatVersion = 13;
        owner = this;
        editable = true;
        init(name, new DocumentSaver(this));

        // Negative values keep options at 0, so a caller cannot set a negative bit field through
        // this constructor.
        if (options >= 0) {
            this.options = options;
        }
        // The workbook is created from the class name emo.sheet.WorkBook through ReflectionHelper
        // with this document, the count and the visibility flag; a count of zero or less leaves
        // workBook null.
        if (sheetCount > 0) {
            workBook = (Workbook) ReflectionHelper.createInstanceWithArgs(
                "emo.sheet.WorkBook", new Object[]{this, sheetCount, isVisible});
        }
    }

    /**
     * 从 ID 数组创建
     */
    public Document2(int[] sheetIds, DocumentSaver context) {
        // Uses the given saver instead of a new one, unless it is null, in which case init creates
        // one.
        formatVersion = 13;
        owner = this;
        editable = true;
        init("", context);

        // sheetIds must not be null; an empty array leaves workBook null.
        if (sheetIds.length > 0) {
            workBook = (Workbook) ReflectionHelper.createInstanceWithArgs(
                "emo.sheet.WorkBook", new Object[]{this, sheetIds});
        }
    }

    /**
     * 初始化方法
     */
    private void init(String name, DocumentSaver context) {
        // A null context becomes a new DocumentSaver bound to this document, so later code can
        // rely on docContext until dispose.
        this.docContext = context == null ? new DocumentSaver(this) : context;
        this.filePath = name;
        // The SheetManager must exist before any getSheet, createSheet or getSheetIds call, since
        // those go straight to it.
        this.sheetManager = new SheetManager(this);
        this.listenerList = new EventListenerList();
    }

    /**
     * 解析属性
     */
    private void parseProperties() {
        // The text lives in record 600001, row 1, column 23, the same place setProperty writes; a
        // missing record, a non-String value or an empty string leaves properties null.
        Object value = getSheetValue(600001, 1, 23);
        if (value == null || !(value instanceof String)) {
            return;
        }

        String s = (String) value;
        if (s.length() == 0) {
            return;
        }

        // Each pass finds the next '=' after from, walks back to the previous newline or the start
        // for the key, and forward to the next newline or the end for the value; both are trimmed.
        // Example: "a=1\nb=2" gives a to "1", then, searching from 3, b to "2".
        int from = 0;
        while (true) {
            int idx = s.indexOf('=', from);
            if (idx == -1) {
                break;
            }

            // Text between a newline and the next '=' is the key, so a line without '=' never
            // becomes part of any key.
            int keyStart = idx - 1;
            while (s.charAt(keyStart) != '\n') {
                --keyStart;
                if (keyStart < 0) {
                    break;
                }
            }
            String key = s.substring(keyStart + 1, idx).trim();

            ++idx;
            char ch = s.charAt(idx);
            int len = idx;
            // The value runs to the line end, so "a=b=c" stores key a with value "b=c", and the
            // search resumes after that line.
            while (ch != '\n') {
                ++len;
                if (len < s.length()) {
                    ch = s.charAt(len);
                } else {
                    len = s.length();
                    break;
                }
            }
            String vstr = s.substring(idx, len).trim();

            // The table is made only when at least one '=' is found, so text without '=' leaves
            // properties null and later reads parse again.
            if (properties == null) {
                properties = new Hashtable<String, Object>();
            }
            // A repeated key keeps the last value found; all parsed values are Strings.
            properties.put(key, vstr);
            from = len;
        }
    }

    /**
     * 是否锁定
     */
    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * 是否含有单元格缓存
     */
    @Override
    public boolean hasCells() {
        return hasCells;
    }

    /**
     * 获取单元格缓存
     */
    @Override
    public Object[][] getCells() {
        // With hasCells false the field set by setCells or loadCells is returned; otherwise the
        // cache is rebuilt from record 600001, row 6, where column 1 holds the entry count.
        if (!hasCells) {
            return cellData;
        }

        DoorsRecord mat = getSheet(600001);
        Object value = mat.getValue(6, 1);
        if (!(value instanceof Integer)) {
            return cellData;
        }

        // Entry i fills columns 2+3i to 4+3i; a count of 2 reads columns 2, 3, 4 and 5, 6, 7.
        // Unlike loadCells, there is no cap and no type check here.
        int len = (Integer) value;
        Object[][] c = new Object[len][];

        Object[] temp;
        for (int i = 0; i < len; i++) {
            temp = new Object[3];
            temp[0] = mat.getValue(6, 2 + i * 3);
            temp[1] = mat.getValue(6, 2 + i * 3 + 1);
            temp[2] = mat.getValue(6, 2 + i * 3 + 2);
            c[i] = temp;
        }
        return c;
    }

    /**
     * 加载字体
     */
    void initialize() {
        // Fonts are loaded from the stored settings unless a session is open on an unlocked
        // document.
        if (this.sessionOpen && !isLocked()) {
            return;
        }

        initFonts(true);
    }

    /**
     * 恢复单元格缓存
     */
    @Override
    public void loadCells() {
        // The loaded flag is set before any reading, so a second call returns at once even if the
        // first found nothing; setLoaded(false) allows another run.
        if (!this.loaded) {
            this.loaded = true;
        } else {
            return;
        }

        DoorsRecord mat = getSheet(600001);
        Object value = mat.getValue(6, 1);
        if (!(value instanceof Integer)) {
            return;
        }

        // A count of zero or less leaves cellData unchanged; counts above 8192 are cut to 8192
        // entries.
        int len = (Integer) value;
        if (len <= 0) {
            return;
        } else if (len > 8192) {
            len = 8192;
        }

        Object[][] c = new Object[len][];
        Object data;
        Object[] temp;

        int i, j;
        // Each entry needs an int[6] whose elements 1 and 2 are positive and, when element 3 is
        // not negative, whose elements 4 and 5 are not negative; then an int[8]; then a String.
        // The first entry that fails stops the loop.
        for (i = 0; i < len; i++) {
            j = 2 + i * 3;
            temp = new Object[3];

            data = mat.getValue(6, j++);
            if (!(data instanceof int[])) {
                break;
            }
            temp[0] = (int[]) data;
            if (((int[]) temp[0]).length != 6) {
                break;
            } else if (((int[]) temp[0])[1] <= 0 || ((int[]) temp[0])[2] <= 0) {
                break;
            } else if (((int[]) temp[0])[3] >= 0 && (((int[]) temp[0])[4] < 0 || ((int[]) temp[0])[5] < 0)) {
                break;
            }

            data = mat.getValue(6, j++);
            if (!(data instanceof int[])) {
                break;
            }
            temp[1] = (int[]) data;
            if (((int[]) temp[1]).length != 8) {
                break;
            }

            data = mat.getValue(6, j);
            if (!(data instanceof String)) {
                break;
            }
            temp[2] = data;
            c[i] = temp;
        }
        // Keeps only the entries before the first failure: if the third of five entries fails, i
        // is 2 and a two-row array is stored.
        if (i != len) {
            Object[][] v = new Object[i][];
            System.arraycopy(c, 0, v, 0, i);
            c = v;
        }
        setCells(c);
    }

    /**
     * 获取完整路径
     */
    @Override
    public String getFullPath() {
        return getFilePath();
    }

    /**
     * 获取副本
     */
    @Override
    public DoorsDocument getCopy() {
        // The copy is created once and reused; it is a new empty Document2 whose owner points back
        // here and whose options are this document's options plus LINKED_COPY, so for the copy
        // isLinkedCopy is true and isStandalone is false.
        if (copyDoc == null) {
            Document2 copy = new Document2();
            this.copyDoc = copy;
            copy.setCopy(copy);
            ((Document2) this.copyDoc).owner = this;
            this.copyDoc.setOptions(this.options | LINKED_COPY);
        }
        return copyDoc;
    }

    /**
     * 获取所有者
     */
    @Override
    public DoorsDocument getOwner() {
        return this.owner;
    }

    /**
     * 获取工作簿的sheetid数组
     *
     * @return 工作簿的sheetid数组
     */
    @Override
    public int[] getSheetIds() {
        return this.sheetManager.getSheetIds();
    }

    /**
     * 获取副本
     */
    @Override
    public DoorsDocument getDuplicate() {
        return getCopy();
    }

    /**
     * 是否是链接副本
     */
    @Override
    public boolean isLinkedCopy() {
        // isStandalone is the exact opposite of this test.
        return (this.options & LINKED_COPY) !=0;
    }

    /**
     * 是否是工作表链接
     */
    @Override
    public boolean isSheetLinked() {
        return (this.options & SHEET_LINKED)!=0;
    }

    /**
     * 是否是主Doc
     */
    @Override
    public boolean isMainDoc() {
        return (this.options & 0x40000000)!=0;
    }

    /**
     * 是否是独立的
     */
    @Override
    public boolean isStandalone() {
        return (this.options & LINKED_COPY)==0;
    }

    /**
     * 获取选择区域
     */
    @Override
    public  Object[] getSelection() {
        // Reads row 15 of the record with id ConstantTable.IDS[5][0]; an empty row gives null, a
        // row whose used length equals the array length gives the array getRow returned, and a
        // longer array is trimmed to a copy of the used length.
        DoorsRecord mat = getSheet(ConstantTable.IDS[5][0]);
        Object[] v = mat.getRow(15);
        int len = mat.getRowLength(15);
        if (len == 0) {
            return null;
        }else if (len == v.length) {
            return v;
        }
        Object[] temp = new Object[len];
        System.arraycopy(v, 0, temp, 0, len);
        return temp;
    }


    /**
     * 获取值
     */
    @Override
    public  Object getFirstValue() {
        DoorsRecord mat = getSheet(ConstantTable.IDS[5][0]);
        // Column 0 of row 8 in the same record, or null when that row is empty.
        if (mat.getRowLength(8)!=0) {
            return mat.getValue(8, 0);
        }else{
            return null;
        }
    }

    /**
     * 获取 StringArray
     */
    @Override
    public String[] getStringArray() {
        // Only a String[] stored in record 600001, row 1, column 22 is returned; a missing record
        // or any other type gives null.
        Object v = getSheetValue(600001, 1, 22);
        if (v == null) {
            return null;
        }else if (v instanceof String[]) {
            return (String[]) v;
        }else{
            return null;
        }
    }

    /**
     * 获取修改时间
     */
    @Override
    public long getModifiedTime() {
        // A zero time becomes the current clock on the first read and is kept, so later reads
        // return the same value until setModifiedTime changes it; createdTime is not touched here.
        if (lastModified == 0) {
            lastModified = System.currentTimeMillis();
        }
        return lastModified;
    }

    /**
     * 获取文档名称（文件路径）
     */
    @Override
    public String getDocName() {
        return filePath != null ? filePath : ""; // choice: the path books are found and renamed by (findBinder, changeBookName)
    }

    /**
     * 获取文件所在目录
     */
    @Override
    public String getDocDir() {
        return getFileDir();
    }

    /**
     * 获取类型标志
     */
    @Override
    public int getTypeFlags() {
        return typeFlags;
    }

    /**
     * 获取用户数据
     */
    @Override
    public Hashtable getUserData() {
        // Created on first request, so callers can put entries into the returned table directly.
        if (userData == null) {
            userData = new Hashtable();
        }
        return userData;
    }

    /**
     * 获取视图缩放率
     */
    @Override
    public int getZoom() {
        return zoom;
    }

    /**
     * 获取图像库
     */
    @Override
    public ImageLib getImageLib() {
        // Fetched once through ImageLib.getInstance() and reused until dispose.
        if (imageLib == null) {
            imageLib = ImageLib.getInstance();
        }
        return imageLib;
    }

    /**
     * 是否可编辑
     */
    @Override
    public boolean isEditableFlag() {
        return editable;
    }

    /**
     * 获取项目数量
     */
    @Override
    public int getItemCount() {
        // Does not create the vector; getVector does.
        return this.itemVector == null ? 0 : itemVector.size();
    }

    // ========== 工作表操作方法（代理到 SheetManager）==========

    /**
     * 根据类型创建工作表
     */
    @Override
    public DoorsRecord createSheet(int index) {
        return sheetManager.createSheet(index);
    }

    /**
     * 根据索引创建工作表
     */
    @Override
    public DoorsRecord createIndexedSheet(int nameIndex, int sheetIndex, int cellIndex) {
        // Forwards all three indexes unchanged to SheetManager.createSheet.
        return sheetManager.createSheet(nameIndex, sheetIndex, cellIndex);
    }

    /**
     * 根据名称创建工作表
     */
    @Override
    public DoorsRecord createNamedSheet(String sheetName, int sheetId) {
        // Forwards to SheetManager.findSheet, so it behaves like findSheet further down.
        return sheetManager.findSheet(sheetName, sheetId);
    }

    /**
     * 获取文件上下文
     */
    @Override
    public DocumentSaver getDocContext() {
        return this.docContext;
    }

    /**
     * 解码字节数组
     */
    @Override
    public String decodeBytes(byte[] data) {
        // Decodes the whole array as UTF-16LE, two bytes per character.
        return decodeRange(data, 0, data.length);
    }

    /**
     * 解码字节数组（指定范围）
     */
    @Override
    public String decodeRange(byte[] data, int start, int end) {
        try {
            // The third argument goes to String as a byte count, not an end offset: decodeRange(b,
            // 2, 4) decodes 4 bytes from offset 2, giving 2 characters. UTF-16LE is a charset
            // every Java platform supports.
            return new String(data, start, end, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            return new String(data, start, end);
        }
    }

    /**
     * 设置工作表值
     */
    @Override
    public void setSheetValue(int i, int j, int k, Object object) {
        // Does nothing when no record with id i exists; no record is created here.
        DoorsRecord mat = getSheet(i);
        if (mat != null) {
            mat.setValue(j, k, object);
        }
    }

    /**
     * 设置工作表值（带类型）
     */
    void setSheetValueTyped(int k, int l, int m, Object value, int type) {
        // Same lookup, but stores through setStored with an explicit type code; putSheetValue
        // always passes 2.
        DoorsRecord mat = this.getSheet(k);
        if (mat != null) {
            mat.setStored(l, m, value, type);
        }
    }

    /**
     * 设置字体大小
     */
    void setFontSize(int size, boolean check) {
        // A true check means the value came from storage and is not written back; false stores it
        // in record 0, row 1, column 14, where initFonts reads it.
        this.fontSize = size;
        if (!check) {
            this.setSheetValue(0, 1, 14, Integer.valueOf(size));
        }
    }

    /**
     * 设置修改时间
     */
    @Override
    public void setModifiedTime(long time) {
        // createdTime takes the first time set while it is still 0; every call replaces
        // lastModified.
        if (createdTime == 0) {
            createdTime = time;
        }
        lastModified = time;
    }

    /**
     * 设置副本文档
     */
    protected void setCopy(DoorsDocument copy) {
        // Used by getCopy on the new copy.
        this.copyDoc = copy;
    }

    /**
     * 添加工作表
     */
    @Override
    public void addSheet(DoorsRecord mat) {
        // Ignored after dispose, when sheetManager is null.
        if (sheetManager != null) {
            sheetManager.addSheet(mat);
        }
    }

    @Override
    public void removeSheet(DoorsRecord mat) {
        // Ignored after dispose, like addSheet.
        if (sheetManager != null) {
            sheetManager.removeSheet(mat);
        }
    }

    /**
     * 设置工作簿
     */
    @Override
    public void setWorkBook(Workbook workBook) {
        this.workBook = workBook;
    }

    /**
     * 设置首个值
     */
    @Override
    public void setFirstValue(Object date) {
        // Writes row 8, column 0 of the record from createSheet(5); getFirstValue reads that cell
        // from the record with id ConstantTable.IDS[5][0].
        DoorsRecord mat = createSheet(5);
        mat.setValue(8, 0, date);
    }

    /**
     * 设置名称
     */
    @Override
    public void setFilePath(String name) {
        String oldName = filePath;
        // On a change from a non-empty old path, the field is updated first, then the workbook and
        // renameBook receive the old and new names; a first assignment or an unchanged path only
        // stores the value.
        if (oldName != null && oldName != "" &&!oldName.equals(name)) {
            String temp = filePath;
            this.filePath = name;
            if (workBook != null) {
                workBook.changeBookName(temp, name);
            }
            this.renameBook(temp, name);
            return;
        }
        filePath = name;
    }

    /**
     * 保存属性
     */
    @Override
    public void setProperty(String key, Object value) {
        // A null value is ignored and does not remove the key.
        if (value == null) {
            return;
        }
        if (properties == null) {
            properties = new Hashtable<String, Object>();
        }
        properties.put(key, value);

        // The whole table is written back as key=value lines in Hashtable enumeration order, and
        // every value is turned into text, so parseProperties later returns it as a String.
        Enumeration<String> keys = properties.keys();
        StringBuffer sb = new StringBuffer();
        while (keys.hasMoreElements()) {
            String key2 = keys.nextElement();
            sb.append(key2)
              .append('=')
              .append(properties.get(key2))
              .append('\n');
        }
        setSheetValue(600001, 1, 23, sb.toString());
    }

    /**
     * 更新剪贴板和链接中的工作簿名称
     */
    public void renameBook(String oldName, String newName) {
        // Clipboard items are always updated; the link manager, built on demand, is renamed only
        // when MainControl.forEIOConvert is false.
        ClipBoard.updateSourceBinderNameInItems(oldName, newName);
        if (!MainControl.forEIOConvert) {
            getLinkManager().renameSheet(oldName, newName);
        }
    }

    /**
     * 设置字体名称
     */
    void setMainFontName(String fontName, boolean check) {
        // A true check means the name came from record 0 and is not stored again; false writes it
        // to row 1, column 12.
        this.mainFontName = fontName;
        if (!check) {
            this.setSheetValue(0, 1, 12, fontName);
        }
    }

    /**
     * 设置只读
     */
    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * 设置选择区域
     */
    @Override
    public void setSelection(Object[] value) {
        // The whole selection array becomes row 15 of the record from createSheet(5), which
        // getSelection reads back.
        DoorsRecord mat = createSheet(5);
        mat.setRow(15, value);
    }

    /**
     * 设置字符串数组
     */
    @Override
    public void setStringArray(String[] value) {
        // Also sets the dirty bits through markDirty, which has no effect on a document that is
        // not editable.
        setSheetValue(600001, 1, 22, value);
        markDirty();
    }

    /**
     * 设置单元格缓存
     */
    public void setCells(Object[][] cellData1) {
        // The array is kept as given; dispose later nulls its rows in place.
        this.cellData = cellData1;
    }

    /**
     * 触发事件
     */
    @Override
    public boolean fireEvent(int type, Object arg) {
        try {
            Object[] listeners = listenerList.getListenerList();
            // Listeners are visited from last registered to first, using the list's
            // class-then-listener pairs; a new event is built for each listener, and the first
            // listener whose accept returns false stops the walk with false.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == DoorEventListener.class) {
                    DoorEventListener listener = (DoorEventListener) listeners[i + 1];
                    DoorEvent e = createEvent(type, arg);
                    if (!listener.accept(e)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // An exception from any listener is logged and the method still returns true.
            ErrorLog.logException(e);
        }
        return true;
    }

    /**
     * 总是返回空数组
     */
    @Override
    public int[] mapSheetIds(int[] mat) {
        return new int[0];
    }

    /**
     * 返回true，如果当前文档有未保存数据
     */
    @Override
    public boolean needsSave() {
        // True when the saver reports unsaved changes or dirty bit 1 is set; isModified returns
        // the same answer.
        return DocumentSaver.hasUnsavedChanges(this)
                || isDirty();
    }

    /**
     * 创建事件
     */
    DoorEvent createEvent(int id, Object arg) {
        // Builds an event with the same type for every power of two from 1 to 2097152 and for 23
        // to 37 except 30; 0 and any other code give null, and fireEvent passes that null to
        // listeners.
        if (id == 0) {
            return null;
        } else if (id == 1) {
            return new DoorEvent(this, arg, 1);
        } else if (id == 2) {
            return new DoorEvent(this, arg, 2);
        } else if (id == 4) {
            return new DoorEvent(this, arg, 4);
        } else if (id == 8) {
            return new DoorEvent(this, arg, 8);
        } else if (id == 16) {
            return new DoorEvent(this, arg, 16);
        } else if (id == 32) {
            return new DoorEvent(this, arg, 32);
        } else if (id == 64) {
            return new DoorEvent(this, arg, 64);
        } else if (id == 128) {
            return new DoorEvent(this, arg, 128);
        } else if (id == 256) {
            return new DoorEvent(this, arg, 256);
        } else if (id == 1024) {
            return new DoorEvent(this, arg, 1024);
        } else if (id == 512) {
            return new DoorEvent(this, arg, 512);
        } else if (id == 2048) {
            return new DoorEvent(this, arg, 2048);
        } else if (id == 4096) {
            return new DoorEvent(this, arg, 4096);
        } else if (id == 8192) {
            return new DoorEvent(this, arg, 8192);
        } else if (id == 16384) {
            return new DoorEvent(this, arg, 16384);
        } else if (id == 32768) {
            return new DoorEvent(this, arg, 32768);
        } else if (id == 65536) {
            return new DoorEvent(this, arg, 65536);
        } else if (id == 131072) {
            return new DoorEvent(this, arg, 131072);
        } else if (id == 262144) {
            return new DoorEvent(this, arg, 262144);
        } else if (id == 524288) {
            return new DoorEvent(this, arg, 524288);
        } else if (id == 1048576) {
            return new DoorEvent(this, arg, 1048576);
        } else if (id == 2097152) {
            return new DoorEvent(this, arg, 2097152);
        } else if (id == 23) {
            return new DoorEvent(this, arg, 23);
        } else if (id == 24) {
            return new DoorEvent(this, arg, 24);
        } else if (id == 25) {
            return new DoorEvent(this, arg, 25);
        } else if (id == 26) {
            return new DoorEvent(this, arg, 26);
        } else if (id == 27) {
            return new DoorEvent(this, arg, 27);
        } else if (id == 28) {
            return new DoorEvent(this, arg, 28);
        } else if (id == 29) {
            return new DoorEvent(this, arg, 29);
        } else if (id == 31) {
            return new DoorEvent(this, arg, 31);
        } else if (id == 33) {
            return new DoorEvent(this, arg, 33);
        } else if (id == 34) {
            return new DoorEvent(this, arg, 34);
        } else if (id == 35) {
            return new DoorEvent(this, arg, 35);
        } else if (id == 36) {
            return new DoorEvent(this, arg, 36);
        } else if (id == 37) {
            return new DoorEvent(this, arg, 37);
        }
        return null;
    }

    /**
     * 获取链接的工作表
     */
    @Override
    public DoorsRecord getLinkedSheet(int index) {
        // Goes through SheetManager.getOrResolve, the same call getSheetByIndex makes.
        return sheetManager.getOrResolve(index);
    }

    /**
     * 根据编号和位置获取工作表中的值
     */
    @Override
    public Object getSheetValue(int nameIndex, int sheetIndex, int cellIndex) {
        // Null both when the record is missing and when the cell holds null.
        DoorsRecord mat = getSheet(nameIndex);
        return mat == null ? null : mat.getValue(sheetIndex, cellIndex);
    }

    /**
     * 获取文件路径
     */
    @Override
    public String getFilePath() {
        return this.filePath;
    }

    /**
     * 设置值（带类型）
     */
    @Override
    public void putSheetValue(int k, int i, int j, Object obj) {
        // Type code 2 is passed to setStored for every value.
        setSheetValueTyped(k, i, j, obj, 2);
    }

    /**
     * 设置字体名称（备用）
     */
    void setFallbackFontName(String s, boolean check) {
        // A true check means the name came from storage; false writes it to record 0, row 1,
        // column 13.
        this.fallbackFontName = s;
        if (!check) {
            this.setSheetValue(0, 1, 13, s);
        }
    }

    /**
     * 设置自动保存
     */
    @Override
    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
        // Turning it on resolves the canonical file for filePath and passes it to
        // FileFormatUtil.stub; turning it off only clears the flag.
        if (autoSave) {
            File file = FileFormatUtil.getCanonicalFileOrSelf(filePath);
            FileFormatUtil.stub(file);
        }
    }

    /**
     * 获取 String 字节数组
     */
    @Override
    public byte[] encodeString(String str) {
        // Pairs with decodeBytes: "ab" becomes 4 bytes in little-endian UTF-16.
        try {
            return str.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            return str.getBytes();
        }
    }

    /**
     * 获取记录缓存
     */
    @Override
    public AttributeTable getRecordCache() {
        // Built once: over the existing record with id ConstantTable.IDS[6][0] with a second
        // argument of 0, or, when it is missing, over the record from createSheet(6) with a second
        // argument of 1.
        if (cache != null) {
            return cache;
        } else {
            DoorsRecord mat = getSheet(ConstantTable.IDS[6][0]);
            if (mat != null) {
                cache = new AttributeStore(mat, 0);
            } else {
                cache = new AttributeStore(this.createSheet(6), 1);
            }
            return cache;
        }
    }

    /**
     * 获取工作表
     */
    @Override
    public DoorsRecord getSheetByIndex(int index) {
        return sheetManager.getOrResolve(index);
    }

    /**
     * 获取属性
     */
    @Override
    public Object getProperty(String key) {
        // Parsing is lazy; when the stored text is missing or has no '=', properties stays null
        // and each later call parses again.
        if (properties == null) {
            parseProperties();
        }

        if (properties != null) {
            return properties.get(key);
        } else {
            return null;
        }
    }

    /**
     * 触发状态事件
     */
    @Override
    public void fireStateEvent(boolean boo) {
        // Only true fires event 37; clearDirty passes false, so it fires nothing.
        if (boo) {
            fireEvent(37, null);
        }
    }

    /**
     * 获取文档选项
     */
    @Override
    public int getOptions() {
        return options;
    }

    /**
     * 根据 id 获取工作表
     */
    @Override
    public DoorsRecord getSheet(int index) {
        // Returns null after dispose because sheetManager is cleared there.
        return sheetManager != null ? sheetManager.getAuxSheet(index) : null;
    }

    /**
     * 设置编码名称
     */
    @Override
    public void setEncoding(String encoding) {
        // Only the saver's encoding changes; getEncoding still reports UTF-16LE.
        if (docContext != null) {
            docContext.setEncoding(encoding);
        }
    }

    /**
     * 设置状态标志
     */
    @Override
    public void setStateFlag(boolean state) {
        if (!editable) {
            return;
        }
        // Only bit 2 changes: flags 5 become 7 with true and stay 5 with false.
        this.stateFlags = state ? this.stateFlags | 2 : this.stateFlags & ~2;
    }

    /**
     * 获取解析后的工作表
     */
    @Override
    public DoorsRecord resolveSheet(int index) {
        // A standalone document without a sheet link looks in its own records first, then in the
        // workbook; linked copies and sheet-linked documents resolve only through getLinkedSheet.
        if (this.isStandalone() && !this.isSheetLinked()) {
            DoorsRecord mat = this.getSheet(index);
            if (mat != null) return mat.resolve();
            if (this.workBook != null) {
                DoorsRecord sheet = this.workBook.getSheet(index);
                return sheet != null ? sheet.resolve() : null;
            }
            return null;
        }
        DoorsRecord mat = this.getLinkedSheet(index);
        if (mat != null) return mat.resolve();
        return null;
    }

    /**
     * 获取工作簿
     */
    @Override
    public Workbook getWorkBook() {
        return this.workBook;
    }

    /**
     * 设置内容文本
     */
    @Override
    public void setContentText(String script) {
        // Does nothing once dispose has cleared the saver.
        if (docContext != null) {
            docContext.setContentAndCache(script);
        }
    }

    /**
     * 设置锁定
     */
    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 设置选项
     */
    @Override
    public int setOptions(int options) {
        // Replaces every bit, including LINKED_COPY and SHEET_LINKED, and returns the value given.
        this.options = options;
        return options;
    }

    /**
     * 设置是否含有单元格缓存
     */
    @Override
    public void setHasCells(boolean hasFlag) {
        // Picks whether getCells rebuilds from the stored record or returns the cached field.
        this.hasCells = hasFlag;
    }

    /**
     * 销毁
     */
    @Override
    public void dispose() {
        // 释放文件上下文
        if (docContext != null) {
            // Links are released only for a main document that is not sheet-linked, and before the
            // saver is released.
            if (isMainDoc() && !isSheetLinked()) {
                PasteLink.releaseLinks(this);
            }
            docContext.release();
            docContext = null;
        }
        // The workbook is disposed before the SheetManager, whose records it was built against.
        if (workBook != null) {
            workBook.dispose();
            workBook = null;
        }
        // 销毁 SheetManager
        if (sheetManager != null) {
            sheetManager.release();
            sheetManager = null;
        }
        // 缓存
        if (cache != null) {
            cache.dispose();
            cache = null;
        }

        // 清理拷贝
        if (this.copyDoc != null && this.copyDoc != this) {
            this.copyDoc.dispose();
        }
        this.copyDoc = null;
        this.owner = null;

        // 清理link管理器
        if (this.linkManager != null) {
            this.linkManager.detach();
            this.linkManager = null;
        }
        if (this.linkQuery != null) {
            this.linkQuery.dispose();
            this.linkQuery = null;
        }

        // 清理其他
        this.colorIndex = null;
        // Each row of the cell cache is nulled in place before the outer array is dropped, so any
        // other holder of the same array sees it emptied too.
        if (this.cellData != null) {
            int i, len = this.cellData.length;
            Object[] obj;
            for (i = 0; i < len; i++) {
                obj = this.cellData[i];
                if (obj != null) {
                    int j, len2 = obj.length;
                    for (j = 0; j < len2; j++) {
                        obj[j] = null;
                    }
                }
                this.cellData[i] = null;
            }
            this.cellData = null;
        }

        if (listenerList != null) {
            Object listeners[] = listenerList.getListenerList();
            if (listeners != null) {
                for (int i = 0, len = listeners.length; i < len; i++) {
                    listeners[i] = null;
                }
            }
            listenerList = null;
        }
        // These static clear calls take no document argument.
        FontCache.clearCaches();
        FileBuffer.clearPools();

        if (pendingList != null) {
            pendingList.clear();
            pendingList = null;
        }
        if (properties != null) {
            properties.clear();
            properties = null;
        }
        if (userData != null) {
            userData.clear();
            userData = null;
        }
        if (imageLib != null) {
            imageLib.dispose();
            imageLib = null;
        }
        if (linkMap != null) {
            linkMap.clear();
            linkMap = null;
        }
        defaultFont = null;
        fallbackFont = null;
        secondaryFont = null;
        symbolFont = null;
        bodyFont = null;
        headerFont = null;
        name = null;
        filePath = null;
        if (linkManager!=null) {
            this.linkManager = null;
        }
        if (linkQuery!=null) {
            this.linkQuery = null;
        }
        ChartDataUtil.clearCache();
        FontCache.clearCaches();
        TexturePatterns.clearCache();
    }

    /**
     * 创建应用工作表，普通文档优先从 Normal.eit 模板复制
     */
    @Override
    public DoorsRecord createApplication(int type) {
        // appType keeps every bit of type outside 0x7fe0, and type 22 maps to 1. Bit 0x40 skips
        // both the template copy and workbook registration: 0x41 gives appType 1 without the
        // template, while plain 1 tries Normal.eit.
        int appType = type & ~0x7fe0;
        if (type == 22) {
            appType = 1;
        }
        DoorsRecord mat = null;
        if (appType == 1 && (type & 0x40) == 0) {
            // The template is opened, one of its sheets copied into this document and looked up by
            // the returned id; any failure is printed and leads to a plain record below, and
            // SheetCopier.endCopy runs in every case.
            File file = new File(SheetCopier.getTemplateDir() + File.separator + "Normal.eit");
            if (file.exists()) {
                try {
                    DoorsDocument template = DocumentSaver.openDocument(file.getPath(), false);
                    if (template != null) {
                        mat = getSheet(SheetCopier.copySheet(template, this, 1, -1, false, null));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    SheetCopier.endCopy();
                }
            }
        }
        if (mat == null) {
            // appType below 3 creates a record of that type; 3 and above create type 26 and store
            // appType as its style id.
            if (appType != 3 && appType < 3) {
                mat = createSheet(appType);
            } else {
                mat = createSheet(26);
                mat.setStyleId(appType);
            }
        }
        // Types 1, 2 and 3 fire events 64, 128 and 4096 with the new record; other types fire
        // nothing.
        if (appType == 1) {
            fireEvent(64, mat);
        } else if (appType == 2) {
            fireEvent(128, mat);
        } else if (appType == 3) {
            fireEvent(4096, mat);
        }
        // Registration needs workBook to be non-null and column 0 of row 0 to hold a String or
        // null; type 22 and calls with bit 0x40 skip it.
        if ((type & 0x40) == 0 && type != 22) {
            workBook.addApplication(appType, mat.getSheetIndex(), (String) mat.getValue(0, 0));
        }
        return mat;
    }

    /**
     * 获取编码名称
     */
    @Override
    public String getEncoding() {
        // Fixed, matching encodeString and decodeRange.
        return "UTF-16LE";
    }

    /**
     * 初始化字体
     */
    @Override
    public void initFonts(boolean saveMode) {
        // 恢复配置。
        if (saveMode) {
            // With saveMode true, each setting in record 0, row 1 (column 12 main name, 13
            // fallback name, 14 size) is used without being written again; a missing or wrongly
            // typed one is replaced by the DefaultAttrs value and stored.
            Object value = getSheetValue(0, 1, 12);
            if (value instanceof String) {
                this.setMainFontName((String) value, true);
            } else {
                this.setMainFontName(DefaultAttrs.fontName, false);
            }

            value = getSheetValue(0, 1, 13);
            if (value instanceof String) {
                this.setFallbackFontName((String) value, true);
            } else {
                this.setFallbackFontName(DefaultAttrs.fallbackFontName, false);
            }
            value = getSheetValue(0, 1, 14);
            if (value instanceof Integer) {
                // A stored size is written back only while DocumentSaver.activeDocument is set.
                if (DocumentSaver.activeDocument == null) {
                    setFontSize((Integer)value, true);
                } else {
                    setFontSize((Integer)value, false);
                }
            } else {
                this.setFontSize(DefaultAttrs.fontSize, false);
            }
        }else {
            // With saveMode false, false is passed as check, so the defaults are applied and also
            // stored.
            this.setMainFontName(DefaultAttrs.fontName, saveMode);
            this.setFallbackFontName(DefaultAttrs.fallbackFontName, saveMode);
            this.setFontSize(DefaultAttrs.fontSize, saveMode);
        }

        // Both fonts use style 0 and the current fontSize, so setFontSize must run before this
        // point.
        defaultFont = (CompatFont) CellTextUtil.createFont(
                mainFontName, 0, (float) fontSize);
        fallbackFont = (CompatFont) CellTextUtil.createFont(
                this.fallbackFontName, 0, (float) fontSize);
        // defaultFontName takes the fallback name here, so symbolFont is built from the same name
        // as fallbackFont.
        defaultFontName = fallbackFontName;
        secondaryFont = fallbackFont;
        symbolFont = (CompatFont)CellTextUtil.createFont(
                defaultFontName, 0, (float) fontSize);
        bodyFont = defaultFont;
        headerFont = (CompatFont)fallbackFont;
    }

    /**
     * 获取工作表视图
     */
    @Override
    public SheetView getSheetView(int index) {
        // Null without a workbook.
        if (workBook != null) {
            return workBook.getSheet(index);
        }
        return null;
    }

    /**
     * 不做处理
     */
    @Override
    public void setActive(boolean active) {
    }

    /**
     * 是否是就绪状态
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * 获取或创建映射表
     */
    public Hashtable<String, String> getLinkMap(boolean create) {
        // Returns null when no map exists and create is false.
        if (linkMap == null && create) {
            linkMap = new Hashtable<String, String>();
        }
        return linkMap;
    }

    /**
     * 获取工作表向量
     */
    @Override
    public Vector getSheetVector() {
        if (workBook != null) {
            return workBook.getSheetVector();
        }
        return null;
    }

    /**
     * 设置保存模式
     */
    @Override
    public void setSaveMode(int mode) {
        this.saveMode = mode;
        // Mode 1 also stubs the canonical file and passes it with 3 to detectFormatLegacy; other
        // modes only store the value.
        if (mode == 1L) {
            File file = FileFormatUtil.getCanonicalFileOrSelf(filePath);
            FileFormatUtil.stub(file);
            emo.commonkit.FileFormatUtil.detectFormatLegacy(file, 3);
        }
    }

    /**
     * 活动工作表,即选中的工作表
     */
    @Override
    public int getActiveSheetId() {
        // -1 when no workbook exists.
        if (workBook != null) {
            return workBook.getActiveSheetID();
        }
        return -1;
    }

    /**
     * 清除标志
     */
    @Override
    public void clearFlags(int i) {
        // Clears the bits set in i: mask 0b1110 with i 0b0110 leaves 0b1000.
        flagMask = (~i & flagMask);
    }

    /**
     * 获取文件名
     */
    @Override
    public String getFileName() {
        if (filePath == null) {
            return "";
        }
        // Cuts after the later of the last '/' and the last platform separator; with neither,
        // index is -1 and the whole path is returned. "dir/a.txt" gives "a.txt".
        int index = Math.max(filePath.lastIndexOf("/"), filePath.lastIndexOf(File.separator));
        return filePath.substring(index + 1, filePath.length());
    }

    /**
     * 重置修改标志
     */
    @Override
    public void resetModified(int state) {
        // Bit 1 widens the reset to bits 1, 2 and 4, so a state of 1 becomes 7 before it reaches
        // the workbook and stateFlags.
        if ((state & 1) != 0) {
            state |= 6;
        }

        Workbook workbook = this.getWorkBook();
        if (workbook != null) {
            workbook.resetMustSave(state);
            getSheet(265537);
        }
        DoorsRecord mat;
        Vector<DoorsRecord> builtInSheets = this.getUnsavedSheets();
        int len = builtInSheets != null ? builtInSheets.size() : 0;
        for (int i = 0; i < len; i++) {
            mat = builtInSheets.elementAt(i);
        }
        // stateFlags changes only when the document is editable; the workbook reset above happens
        // regardless.
        if (editable) {
            stateFlags = stateFlags & ~state;
        }
        // Event 37 fires whenever bit 1 was requested.
        if ((state & 1) != 0) {
            fireStateEvent(true);
        }
    }

    /**
     * 获取修改标志
     */
    @Override
    public int getModified(int flag) {
        // Any requested bit already in stateFlags is returned at once: flags 5 asked for 4 give 4.
        int r = stateFlags & flag;
        if (r != 0) {
            return r;
        }

        // Otherwise only a request that includes bit 1 looks further: the workbook's must-save
        // flag and record 265537 when the workbook has at least one sheet, then each record from
        // getUnsavedSheets; any of them modified gives 1.
        if ((flag & 1) != 0) {
            Workbook workbook = this.getWorkBook();
            if (workbook != null && workbook.getSheetVector().size() > 0) {
                if (workbook.isMustSave()) {
                    return 1;
                }
                DoorsRecord mat = this.getSheet(265537);
                if (mat != null && mat.isModified()) {
                    return 1;
                }
            }

            DoorsRecord mat;
            Vector<DoorsRecord> builtInSheets = this.getUnsavedSheets();
            int len = builtInSheets != null ? builtInSheets.size() : 0;
            for (int i = 0; i < len; i++) {
                mat = builtInSheets.elementAt(i);
                if (mat != null && mat.isModified()) {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * 获取基本名称
     */
    @Override
    public String getBaseName() {
        // "a.b.c" gives "a.b"; a name without a dot is returned whole.
        String baseName = getFileName();
        int index = baseName.lastIndexOf('.');
        if (index != -1) {
            baseName = baseName.substring(0, index);
        }
        return baseName;
    }

    /**
     * 获取文件所在目录
     */
    @Override
    public String getFileDir() {
        if (filePath == null) {
            return "";
        }
        // Keeps the trailing separator: "dir/a.txt" gives "dir/", and a path without a separator
        // gives "".
        int index = Math.max(filePath.lastIndexOf("/"),
            filePath.lastIndexOf(File.separator));
        return index >= 0 ? filePath.substring(0, index + 1) : "";
    }

    // ========== 缩放和状态 ==========
    /**
     * 设置视图缩放比例
     */
    @Override
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * 获取编号范围内的内置工作表
     */
    @Override
    public Vector<DoorsRecord> getUnsavedSheets() {
        // Collects records with ids from 200000 to 465536 inclusive whose state is 0, leaving out
        // 265537, which getModified checks on its own; the result is a new vector on each call and
        // empty after dispose.
        Vector<DoorsRecord> unsavedSheets = new Vector<DoorsRecord>();
        if (sheetManager == null) {
            return unsavedSheets;
        }

        int[] ids = sheetManager.getSheetIds();

        int start = 200000;
        int end = 465536;

        int i, len;
        for (i = 0, len = ids.length; i < len; i++) {
            if (ids[i] >= start && ids[i] <= end &&
                    sheetManager.getAuxSheet(ids[i]).getState() == 0
                    && ids[i] != 265537) {
                unsavedSheets.add(sheetManager.getAuxSheet(ids[i]));
            }
        }
        return unsavedSheets;
    }

    /**
     * 获取保存模式
     */
    @Override
    public int getSaveMode() {
        return saveMode;
    }

    /**
     * 获取链接管理器
     */
    @Override
    public SheetLinkEditor getLinkManager() {
        // Kept after the first call, so renameBook and later calls share one editor over the
        // createSheet(7) record.
        if (linkManager == null) {
            linkManager = new SheetLinkEditor(createSheet(7));
        }
        return linkManager;
    }

    /**
     * 获取链接查询工具
     */
    @Override
    public PasteLink2 getLinkQuery() {
        // Wraps the same createSheet(7) record as the link manager, in its own object.
        if (linkQuery == null) {
            linkQuery = new PasteLink2(createSheet(7));
        }
        return linkQuery;
    }

    /**
     * 注册链接
     */
    @Override
    public void registerLinks() {
        // Asks PasteLink to refresh its links for this document.
        PasteLink.refreshLinks(this);
    }

    // ========== 状态检查 ==========
    /**
     * 是否只读
     */
    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * 是否自动保存
     */
    @Override
    public boolean isAutoSave() {
        return autoSave;
    }

    /**
     * 是否隐藏
     */
    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * 获取源名称
     */
    @Override
    public String getSourceName() {
        return name;
    }

    // ========== 公共 API ==========

    /**
     * 标记文档为脏（需要保存）
     */
    @Override
    public void markDirty() {
        if (!editable) {
            return;
        }
        // Sets bits 1 and 4 but not bit 2, which only setStateFlag sets; ignored when the document
        // is not editable.
        stateFlags |= 5;
    }

    /**
     * 不触发状态事件
     */
    @Override
    public void clearDirty() {
        // Passes false, so no event fires and no flags change.
        fireStateEvent(false);
    }

    /**
     * 重置所有标志
     */
    @Override
    public void resetFlags() {
        if (!editable) {
            return;
        }
        // Clears every bit, unlike resetModified, which clears only the bits asked for; ignored
        // when the document is not editable.
        stateFlags = 0;
    }

    // 是否有未保存的修改
    public boolean isDirty() {
        // Only bit 1 counts; bits 2 and 4 alone do not make the document dirty.
        return (stateFlags & 1) != 0;
    }


    // ========== DoorsDocument 的方法 ==========

    @Override
    public DoorsRecord createSheet(int sheetType, int rowCount, int colCount) {
        return sheetManager.createSheet(sheetType, rowCount, colCount);
    }

    @Override
    public DoorsRecord findSheet(String sheetName, int sheetType) {
        return sheetManager.findSheet(sheetName, sheetType);
    }

    @Override
    public DoorsRecord openSheet(int sheetType) {
        return sheetManager.openSheet(sheetType);
    }

    @Override
    public DoorsRecord closeSheet(int sheetId) {
        return sheetManager.closeSheet(sheetId);
    }

    @Override
    public DoorsRecord detachSheet(int sheetIndex) {
        return sheetManager.detachSheet(sheetIndex);
    }

    /**
     * The file the document was opened from.
     */
    @Override
    public String getBaseFilePath() {
        return getFilePath();
    }

    /**
     * True when the saver holds a password for the file.
     */
    @Override
    public boolean isBaseEncrypted() {
        return docContext != null && docContext.getPassword() != null;
    }

    @Override
    public long getLongValue() {
        // Same as getModifiedTime, so the first read also fills in the clock.
        return getModifiedTime();
    }

    @Override
    public DocumentSaver getDocumentSaver() {
        return docContext;
    }

    @Override
    public Object getCellValue(int sheetIdx, int row, int col) {
        return getSheetValue(sheetIdx, row, col);
    }

    @Override
    public void setCellValue(int sheetIdx, int row, int col, Object val) {
        setSheetValue(sheetIdx, row, col, val);
    }

    @Override
    public void setDoorValue(int idx, int row, int col, Object cell) {
        setSheetValue(idx, row, col, cell);
    }

    @Override
    public DoorsRecord getSheetAt(int idx) {
        return getSheetByIndex(idx);
    }

    @Override
    public DoorsRecord getSheetById(int sheetId) {
        return getSheet(sheetId);
    }

    /**
     * The id of the sheet at this position of the id list, or -1.
     */
    @Override
    public int getSheetIdAt(int idx) {
        int[] ids = getSheetIds();
        return ids != null && idx >= 0 && idx < ids.length ? ids[idx] : -1;
    }

    /**
     * The position of the sheet id in the id list, or -1.
     */
    @Override
    public int getSheetIndexOf(int sheetId) {
        int[] ids = getSheetIds();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == sheetId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public Vector getVector() {
        if (itemVector == null) {
            itemVector = new Vector();
        }
        return itemVector;
    }

    @Override
    public boolean isModified() {
        return needsSave();
    }

    /**
     * True while bit 2 of the state flags is set (see setStateFlag).
     */
    @Override
    public boolean isStateModified() {
        return (stateFlags & 2) != 0;
    }

    /**
     * True when the value in sheet 600001, row 1, at the column equals val.
     */
    @Override
    public boolean matchesValue(int col, Object val) {
        Object v = getSheetValue(600001, 1, col);
        // A null stored value matches only a null argument.
        return v == null ? val == null : v.equals(val);
    }

    @Override
    public void setActiveSheetId(int sheetId) {
        if (workBook != null) {
            workBook.setActiveSheet(sheetId);
        }
    }

    public boolean isAllowOverwrite() {
        return allowOverwrite;
    }

    @Override
    public void setAllowOverwrite(boolean overwrite) {
        this.allowOverwrite = overwrite;
    }

    public boolean isAutoSaveOn() {
        return autoSaveOn;
    }

    @Override
    public void setAutoSaveOn(boolean autosave) {
        this.autoSaveOn = autosave;
    }

    /**
     * Keeps the file's folder and extension, and puts the name in front of the extension.
     */
    @Override
    public void setBaseName(String baseName) {
        // "dir/a.txt" with base "b" becomes "dir/b.txt" through setFilePath, which also renames
        // the book; a name without a dot gets no extension.
        String old = getFileName();
        int dot = old.lastIndexOf('.');
        String ext = dot != -1 ? old.substring(dot) : "";
        String dir = filePath == null ? "" : filePath.substring(0, filePath.length() - old.length());
        setFilePath(dir + baseName + ext);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void setCurrentIndex(int idx) {
        this.currentIndex = idx;
    }

    @Override
    public void setDirty(boolean dirty) {
        // false goes through resetModified(1), which also clears bits 2 and 4, resets the
        // workbook's must-save state and fires event 37.
        if (dirty) {
            markDirty();
        } else {
            resetModified(1);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setFileName(String filePath) {
        setFilePath(filePath);
    }

    @Override
    public void setFormatVersion(int ver) {
        this.formatVersion = ver;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    @Override
    public int getFileVersion() {
        return formatVersion;
    }

    @Override
    public void setHidden(boolean hide) {
        this.hidden = hide;
    }

    @Override
    public void setLastModified(long lm) {
        setModifiedTime(lm);
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setSessionOpen(boolean open) {
        this.sessionOpen = open;
    }

    /**
     * A Hashtable becomes the user data; any other object is kept in it under "userData".
     */
    @Override
    public void setUserData(Object data) {
        if (data instanceof Hashtable) {
            this.userData = (Hashtable) data;
        } else if (data != null) {
            getUserData().put("userData", data);
        } else {
            // null drops the table; the next getUserData call creates an empty one.
            this.userData = null;
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int setId(int id) {
        this.id = id;
        return id;
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean isLazyLoad() {
        return lazyLoad;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    @Override
    public boolean isForceLoad() {
        return forceLoad;
    }

    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    @Override
    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    @Override
    public void setTemplate(boolean template) {
        this.template = template;
    }

    @Override
    public boolean isTemplate() {
        return template;
    }

    @Override
    public int getViewState() {
        return viewState;
    }

    @Override
    public void setViewState(int state) {
        this.viewState = state;
    }

    @Override
    public int getEditState() {
        return editState;
    }

    @Override
    public void setEditState(int state) {
        this.editState = state;
    }

    @Override
    public int getFileState() {
        return fileState;
    }

    @Override
    public void setFileState(int state) {
        this.fileState = state;
    }

    @Override
    public String[] getCustomPropNames() {
        if (properties == null) {
            parseProperties();
        }
        if (properties == null) {
            return new String[0];
        }
        // Keys that end with PropertyWriter.TYPE_SUFFIX give the custom property names with the
        // suffix cut off, in Hashtable enumeration order; without parsed properties the result is
        // an empty array.
        String suffix = emo.doors.settings.PropertyWriter.TYPE_SUFFIX;
        ArrayList<String> names = new ArrayList<String>();
        Enumeration<String> keys = properties.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (key.endsWith(suffix)) {
                names.add(key.substring(0, key.length() - suffix.length()));
            }
        }
        return names.toArray(new String[names.size()]);
    }

    @Override
    public int getState() {
        return stateFlags;
    }

    @Override
    public void setState(int state) {
        // Replaces every bit directly, with no editable check, unlike markDirty and resetFlags.
        this.stateFlags = state;
    }

    @Override
    public void setFlagMask(int mask) {
        this.flagMask = mask;
    }

    @Override
    public boolean isProtected() {
        return protectedDoc;
    }

    @Override
    public void setProtected(boolean value) {
        this.protectedDoc = value;
    }

    @Override
    public int getOpenMode() {
        return openMode;
    }

    @Override
    public void setOpenMode(int mode) {
        this.openMode = mode;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getOpenTime() {
        return openTime;
    }

    @Override
    public void setOpenTime(long time) {
        this.openTime = time;
    }

    public boolean isNeedsRepair() {
        return needsRepair;
    }

    @Override
    public void setNeedsRepair(boolean value) {
        this.needsRepair = value;
    }

    public boolean hasError() {
        return hasError;
    }

    @Override
    public void setHasError(boolean value) {
        this.hasError = value;
    }

    @Override
    public boolean isRecovering() {
        return recovered;
    }

    @Override
    public void setRecovered(boolean recovered) {
        this.recovered = recovered;
    }

    @Override
    public boolean isBackup() {
        return backup;
    }

    @Override
    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    @Override
    public java.util.Hashtable getImageRefs() {
        if (imageRefs == null) {
            imageRefs = new java.util.Hashtable();
        }
        return imageRefs;
    }

    /**
     * The modified state given to a binder built from an id array (see
     * DocumentRegistry.createBinderFromArray); while set, the workbook skips its protection checks.
     */
    public boolean modified;

    /**
     * Set by beginDispose and reported by isDisposing; dispose itself does not set it.
     */
    private boolean disposing;
    private boolean backgroundEnabled;
    /**
     * One LoadStatus per document, created with it and returned by getStatus.
     */
    private final LoadStatus status = new LoadStatus();

    @Override
    public void beginDispose() {
        disposing = true;
    }

    @Override
    public int getFlags() {
        return flagMask;
    }

    @Override
    public boolean isDisposing() {
        return disposing;
    }

    @Override
    public boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    public void setBackgroundEnabled(boolean enabled) {
        backgroundEnabled = enabled;
    }

    @Override
    public boolean isEditing() {
        // choice: an open session (setSessionOpen) counts as editing
        return sessionOpen;
    }

    @Override
    public AttributeStore getAttributeStore() {
        // The record cache is always made as an AttributeStore (see getRecordCache).
        return (AttributeStore) getRecordCache();
    }

    @Override
    public LoadStatus getStatus() {
        return status;
    }
}
