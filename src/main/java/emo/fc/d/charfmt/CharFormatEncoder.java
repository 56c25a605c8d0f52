package emo.fc.d.charfmt;
import app.doors.DoorsDocument;
import app.doors.IntHashtable2;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.util.Stack;
import java.util.Vector;

/**
 * Accumulates character-format state for one WPDocument and writes it through the given
 * BinaryWriter, BinaryRecordWriter and TableWriter; every buffer and list is allocated in the
 * constructor, so an instance starts empty apart from one pre-registered font.
 */
public class CharFormatEncoder
{
    protected emo.api.model.core.Paragraph headerRun;

    protected emo.api.model.core.AttributeSet2 baseAttributes;

    protected emo.api.model.core.Paragraph footerRun;

    protected int lineCount;

    protected boolean inLayout;

    protected int adjustIndex;

    protected int lastAdjustWidth;

    protected int doublelineIndex;

    protected int[] lineOffsets;

    protected int[] offsetsB;

    Vector<byte[]> bufferList;

    Vector<byte[]> extraBuffers;

    Vector<byte[]> fkpBlocks;

    private byte[] bufferA;

    private byte[] bufferB;

    private int bufferLength;

    private byte[] chpBuffer;

    private byte[] charBuffer;

    private byte[] lineColorBuffer;

    private byte[] fontBuffer;

    private int fontCount;

    private boolean hasExtendedData;

    private int limit;

    private short[] charStyles;

    private long layoutCursor;

    private byte[] headerBuffer;

    private int headerSize;

    protected int baseOffset;

    protected int lastResult;

    protected String fontName;

    protected int baseCode;

    protected com.android.a.a.g fontColor;

    protected float indentScale;

    protected boolean asianFontFlag;

    protected boolean dirty;

    protected String label;

    protected float charZoomRatio;

    protected float positionOffset;

    protected int codeOffset;

    protected byte[][] bytePages;

    protected Stack<byte[][]> bufferStack;

    protected int depth;

    protected Stack<Integer> indexStack;

    protected emo.wp.model.PageSetup docModel;

    protected boolean pageBreak;

    protected boolean chineseAlignEnabled;

    protected boolean finished;

    protected emo.api.model.core.AttributeSet2 currentSegment;

    protected int auxIndex;

    protected emo.api.model.core.AttributeSet2 auxAttributes;

    // 默认属性集（从默认属性初始化）
    protected emo.simpletext.model.SimpleAttributeSet defaultStyle = new emo.simpletext
            .model.SimpleAttributeSet(emo.document.attr.core.DefaultAttrs.defaultAttributes);

    /**
     * Starts with the low four bits set (0x0f = binary 1111).
     */
    protected int flags = 0x0f;

    /**
     * The three IntHashtable2 maps start with capacity 24 each.
     */
    protected IntHashtable2 pageLines = new IntHashtable2(24);

    protected emo.style.IntArrayList intStackG = new emo.style.IntArrayList();

    protected IntHashtable2 levelIdMap = new IntHashtable2(24);

    protected IntHashtable2 basedStyleMap = new IntHashtable2(24);

    private emo.style.IntArrayList attrList = new emo.style.IntArrayList(); // 属性列表

    /**
     * -1 means no page has been selected yet, since valid page numbers are not negative.
     */
    protected int currentPage = -1;

    private WPDocument document;

    private BinaryWriter writer;

    private BinaryRecordWriter bindingSetup;

    private TableWriter context; // 上下文对象

    private AttributeStyleManager attrReader; // 属性读取器

    // Doors文档辅助对象
    private DoorsDocument doorsHelper;

    private int tempStart; // 临时索引起始，初始为0

    private int tempEnd; // 临时索引结束，初始为511

    private byte[] tempBuffer; // 临时字节数组，大小512

    private Vector<emo.api.model.core.Paragraph> elementStack; // 段落对象列表

    private emo.style.IntArrayList runPositions;

    private emo.style.IntArrayList runSizes;

    private emo.style.IntArrayList runFlags;

    private emo.style.IntArrayList sizePositions;

    private emo.style.IntArrayList flagPositions;

    /**
     * Boolean counterpart to the IntArrayList fields for run positions, sizes and flags, all of
     * which start empty.
     */
    private Vector<Boolean> flagList;

    protected byte[] encodeBuffer;

    private int byteCount;

    private int bufferLimit;

    private byte[] buffer2;

    private Vector<emo.api.model.core.Paragraph> pendingElements;

    private emo.style.IntArrayList auxTable;

    private emo.style.IntArrayList cacheB;

    private emo.style.IntArrayList cacheC;

    private emo.style.IntArrayList cacheD;

    protected byte[] outputBuffer;

    // 字体名称列表
    private Vector<String> fontNames;

    // 字体对象列表，与字体名称列表一一对应
    private Vector<emo.commonkit.font.FontDescriptor> fontList;

    /**
     * 构造函数，初始化字符格式编码器的所有数据结构。
     *
     * @param document WPDocument文档对象
     * @param writer BinaryWriter写入器
     * @param bindingSetup BinaryRecordWriter对象
     * @param context TableWriter写入上下文
     */
    public CharFormatEncoder(WPDocument document, BinaryWriter writer,
                             BinaryRecordWriter bindingSetup, TableWriter context)
    {
        // ==================== 基础组件注入 ====================
        // 保存文档对象引用
        this.document = document;

        // 保存二进制写入器引用
        this.writer = writer;

        // Both context and document are dereferenced below, so a null document or context fails
        // here with a NullPointerException.
        this.bindingSetup = bindingSetup;

        // 保存写入上下文引用
        this.context = context;

        // 获取属性样式管理器
        this.attrReader = (AttributeStyleManager) document
                .getAttributeStyleManager();

        // 获取Doors文档辅助对象
        this.doorsHelper = context.helper;

        // ==================== 缓冲区初始化 ====================
        this.tempStart = 0;

        // tempStart and tempEnd bound an inclusive index range, 0 to 511, which covers exactly the
        // 512 bytes of tempBuffer; changing the buffer size requires changing tempEnd with it.
        this.tempEnd = 511;

        // 临时字节缓冲区（512字节）
        this.tempBuffer = new byte[512];

        // elementStack and pendingElements hold Paragraph objects; both start empty.
        this.elementStack = new Vector<emo.api.model.core.Paragraph>();

        this.runPositions = new emo.style.IntArrayList();

        this.runSizes = new emo.style.IntArrayList();

        this.runFlags = new emo.style.IntArrayList();

        this.sizePositions = new emo.style.IntArrayList();

        this.flagPositions = new emo.style.IntArrayList();

        this.flagList = new Vector<Boolean>();

        // 编码字节缓冲区（512字节）
        this.encodeBuffer = new byte[512];

        // 当前编码缓冲区长度
        this.byteCount = 0;

        // bufferLimit is 510 against a 512-byte encodeBuffer, so two bytes stay in reserve beyond
        // the limit; byteCount starts at 0 and is measured against this limit.
        this.bufferLimit = 510;

        // 第二个缓冲区（512字节）
        this.buffer2 = new byte[512];

        this.pendingElements = new Vector<emo.api.model.core.Paragraph>();

        this.auxTable = new emo.style.IntArrayList();

        this.cacheB = new emo.style.IntArrayList();

        this.cacheC = new emo.style.IntArrayList();

        this.cacheD = new emo.style.IntArrayList();

        // 输出缓冲区（512字节）
        this.outputBuffer = new byte[512];

        // ==================== 字体信息初始化 ====================
        // 字体名称向量
        this.fontNames = new Vector<String>();

        // 字体列表向量（FontDescriptor对象）
        this.fontList = new Vector<emo.commonkit.font.FontDescriptor>();

        // 预先登记 fontNames[2] 这一字体
        this.fontNames.addElement(emo.ebeans.ThemeColors.fontNames[2]);

        // 添加对应的字体描述符
        this.fontList.addElement(emo.fc.para.CellUtil.createFontDescriptor(
                this.doorsHelper, emo.ebeans.ThemeColors.fontNames[2]));
    }

}
