package emo.fc.oox.xlsx;

import emo.style.TextStyle;
import app.doors.IntHashtable2;
import app.doors.DoorsRecord;
import emo.fc.biff.StyleConverter;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.biff.NumberFormatHelper;
import emo.fc.debug.CMDeBugWr;
import emo.fc.para.FileUtil2;
import emo.fc.oox.drawing.ShapeWriter2;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.ColorUtil;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.api.book.Workbook;
import emo.book.model.TableCursor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.AttributeTextBuilder;

import java.io.File;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/**
 * Writes a workbook as SpreadsheetML parts under the xl folder, keeping style tables and a colour
 * palette for the whole export.
 */
public class SSToXLSX extends ExportContext {

    protected Vector<TextStyle> numAttrVec;
    private Vector<TextStyle> cellStyleAttrVec;
    private Vector<TextStyle> fontAttrVec;
    private Vector<TextStyle> borderAttrVec;
    private Vector<TextStyle> fillAttrVec;
    private TextStyle defaultAttr;
    private CharsetEncoder encoder;

    private Workbook workBook;
    private SheetView sheet;
    private TableCursor libSet;
    private IntHashtable2 cellAttrHash;
    private IntHashtable2 cellAttrIndexHash;
    private Vector<TextStyle> cftNumAttrVec;
    private Vector<Integer> cfStyleRefVec;
    private Hashtable<String, Integer> strHash;
    private Vector<Element> siVec;
    private int cIndex;
    private com.android.a.a.g[] usedColorArray;
    private Vector<int[]> hlinkVec;
    private String xlFolder;
    public Namespace x14acNameSpace;
    private ArrayList<EditableObject> objList;
    public  Namespace ssNameSpace;
    private OOXPivotWriter pivotWriter;
    private StyleConverter hfer;
    private Vector<String> fileVec;
    private GrowableCharBuffer textBuffer;
    public ShapeWriter2 xlsShape;
    private Namespace x14Namespace;
    private int charWith;
    private Vector<String[]> filterNames;
    private int chartNum = 1;

    @Override
    public void initData() {
        // The base class must run first, since xlFolder is built from its folder; workBook must
        // already be set because its default style is read below.
        super.initData();
		this.xlFolder = this.folder + File.separator + "xl";
        FileUtil2.ensureDirectory(this.xlFolder);
        this.ssNameSpace = new Namespace("xmlns", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        this.x14acNameSpace = new Namespace("x14ac", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/ac");
        this.fontAttrVec = new Vector<TextStyle>();
        borderAttrVec = new Vector<TextStyle>();
        this.fillAttrVec = new Vector<TextStyle>();
        this.numAttrVec = new Vector<TextStyle>();
        this.siVec = new Vector<Element>();
        // Slots cover palette indexes 8 to 63; codeTable entries 32 to 47 fill slots 24 to 39
        // (indexes 32 to 47), and cIndex is the highest index still free for new colours.
        usedColorArray = new com.android.a.a.g[56];
        System.arraycopy(FileUtil2.codeTable, 32, usedColorArray, 24, 16);
        cIndex = 63;
        defaultAttr = workBook.getDefAttr();
        // Without a workbook default a fresh TextStyle is used, so charWith and the header/footer
        // settings always have a style.
        if (defaultAttr == null) {
            defaultAttr = new TextStyle();
        }
        this.charWith = NumberFormatHelper.getFontPixelSize(ColorUtil.getFontName(defaultAttr), (int) defaultAttr.fontSize);
        xlsShape = new ShapeWriter2(this);
		this.pivotWriter = new OOXPivotWriter(this);
        DoorsRecord json = workBook.getParent().getRecord(265537);
        if (json != null) {
            hfer = new StyleConverter(json, true);
            hfer.setFormatSettings(defaultAttr);
        }
        // Every sheet is prepared before the workbook data is saved.
        Vector<SheetView> vector = workBook.getSheetVector();
        for(SheetView s: vector){
            s.prepareSave();
        }
        workBook.saveData();
    }

    /**
     * 写用户名XML 
     */
    private void writeUserNames(String p) {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("users",
                "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        root.add(mcNameSpace);
        root.addAttribute(new QName("Ignorable", mcNameSpace), "x14ac");
        root.add(this.x14acNameSpace);
        root.addAttribute("count", "0");
        // The registered part name is fixed, so p must be the xl/revisions folder for the file and
        // the content type to match.
        String folder2 = p + File.separator + "userNames.xml";
        createXmlFile(folder2, document);
        String revision = "/xl/revisions/userNames.xml";
        String userNameType = "application/vnd.openxmlformats-officedocument.spreadsheetml.userNames+xml";
        this.contentType.addPart(revision, userNameType);
        userNameType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/usernames";
        revision = "revisions/userNames.xml";
        this.mainRelShip.addRelationship(userNameType, revision, null);
    }

    /**
     * 写垂直对齐样式 
     */
    private Element writeVerAlign(Element font, Element alignment, TextStyle style) {
        String align = "center";
        int tmp = style.textDirection;
        // Negative values keep "center"; value 2 writes no vertical attribute, so readers apply
        // the bottom default; values above 3 also give "center".
        if (tmp >= 0) {
            switch (style.textDirection) {
                case 0:
                    align = "top";
                    break;
                case 1:
                    align = "center";
                    break;
                case 2:
                    align = null;
                    break;
                case 3:
                    align = "justify";
                    break;
            }
            if (align == null) {
                return alignment;
            }
        }
        alignment = this.createChildElement(font, alignment, "alignment");
        alignment.addAttribute("vertical", align);
        return alignment;
    }

    /**
     *  写workBookPr样式: 是否为基于1904年的系统，是否显示窗体对象
     */
    private void writeWorkBookPr(Element workBook) {
        // Both settings share one workbookPr element; when neither applies no element is written.
        Object obj = iBinder.getUnit(600001, 10, 1);
        Element workBookPr = null;
        if (obj != null && (obj instanceof Boolean)) {
            if ((Boolean) obj) {
                workBookPr = this.createChildElement(workBook, workBookPr, "workbookPr");
                workBookPr.addAttribute("date1904", "1");
            }

        }
        obj = iBinder.getUnit(600001, 10, 5);
        if (obj != null && (obj instanceof Boolean)) {
            if (!((Boolean) obj).booleanValue()) {
                workBookPr = this.createChildElement(workBook, workBookPr, "workbookPr");
                workBookPr.addAttribute("showObjects", "none");
            }
        }
    }

    /**
     * 写工作薄保护：是否拥有结构工作簿，结构编辑工作簿，工作簿密码
     */
    private void writeWorkbookProtection(Element workBook) {
        Object obj = this.workBook.getDoorsUnit(0, 1, 11);
        if (obj != null && (obj instanceof int[])) {
            Element workbookProtection = workBook.addElement("workbookProtection");
            int[] temp = (int[]) obj;
            // Bit 1 locks the structure and bit 2 the windows; the element is added even when
            // neither bit is set.
            if (temp[0] > 0) {
                if ((temp[0] & 1) != 0) {
                    workbookProtection.addAttribute("lockStructure", "1");
                }
                if ((temp[0] & 2) != 0) {
                    workbookProtection.addAttribute("lockWindows", "1");
                }
            }
            String value = null;
            // A positive value is a legacy password; if a hash unit exists for it the element is
            // left without any password attribute.
            if (temp[1] > 0) {
                Object hash = this.workBook.getDoorsUnit(600001, 16, temp[1]);
                if (hash != null) {
                    return;
                }
                value = ColorUtil.formatPassword(temp[1]);
                workbookProtection.addAttribute("workbookPassword", value);
            } else if (temp[1] < 0) {
                // A negative value means a hashed password stored as hash, salt and spin count; if
                // any of the three is missing, no password attributes are written.
                String[] passWord = (String[]) this.workBook.getDoorsUnit(0, 1, 16);
                if (passWord.length < 3) {
                    return;
                }
                if (passWord[0] == null || passWord[1] == null || passWord[2] == null) {
                    return;
                }
                workbookProtection.addAttribute("workbookAlgorithmName", "SHA-512");
                workbookProtection.addAttribute("workbookHashValue", passWord[0]);
                workbookProtection.addAttribute("workbookSaltValue", passWord[1]);
                value = passWord[2];
                workbookProtection.addAttribute("workbookSpinCount", value);
            }
        }
    }

    /**
     * 写自动换行
     */
    private Element writeWrap(Element font, Element alignment, TextStyle style) {
        boolean wrap = style.keepTogether;
        if (wrap) {
            alignment = this.createChildElement(font, alignment, "alignment");
            alignment.addAttribute("wrapText", "1");
        }
        return alignment;
    }
    
    private void writeXFFormat(Element fill, TextStyle style) {
        int index = getNumId(style);
        if (index >= 0) {
            // Custom number formats are numbered from 176, so list entry 2 is written as numFmtId
            // 178; the numFmt list written elsewhere must use the same offset. Entry 0 is a real
            // format, hence the test is >= 0.
            fill.addAttribute("numFmtId", String.valueOf(index + 176));
            fill.addAttribute("applyNumberFormat", "1");
        } else {
            fill.addAttribute("numFmtId", "0");
        }
        index = getFontId(style);
        // Font, fill and border index 0 are the default entries, so only indexes above 0 set the
        // apply flag.
        if (index > 0) {
            fill.addAttribute("fontId", String.valueOf(index));
            fill.addAttribute("applyFont", "1");
        } else {
            fill.addAttribute("fontId", "0");
        }
        index = getFillId(style);
        if (index > 0) {
            fill.addAttribute("fillId", String.valueOf(index));
            fill.addAttribute("applyFill", "1");
        } else {
            fill.addAttribute("fillId", "0");
        }
        index = getBorderId(style);
        if (index > 0) {
            fill.addAttribute("borderId", String.valueOf(index));
            fill.addAttribute("applyBorder", "1");
        } else {
            fill.addAttribute("borderId", "0");
        }
        writeAlignment(fill, style);
        writeProtection(fill, style);
    }

    private void writeXFFormat(Element cells, Element fill, TextStyle style) {
        writeXFFormat(fill, style);
        int index = -1;
        int size = cellStyleAttrVec != null ? cellStyleAttrVec.size() : 0;
        // A cell style is linked by matching outlineLevel; the first match wins, and without one
        // the xf points to style 0.
        if (size > 0 && ColorUtil.hasCellStyle(style)) {
            for (int i = 0; i < size; i++) {
                if (this.cellStyleAttrVec.get(i).outlineLevel == style.outlineLevel) {
                    fill.addAttribute("xfId", String.valueOf(i));
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                fill.addAttribute("xfId", "0");
            }
        }
    }

    /**
     * 对文本中的特殊字符进行转换后写入元素
     *
     * @param element 目标元素
     * @param value 需要转换的文本
     */
    public void addText(Element element, String value) {
        if (value == null) {
            return;
        }
        // The ends are checked after conversion, so the test sees the characters actually written;
        // a special character at either end adds xml:space="preserve".
        value = convertSpecialChar(value);
        char c1 = value.charAt(0);
        char c2 = value.charAt(value.length() - 1);
        if (isSpecialChar(c1) || isSpecialChar(c2)) {
            element.addAttribute("xml:space", "preserve");
        }
        element.addText(value);
    }

    /**
     * Creates the element only on first use, so several writers can add attributes to one shared
     * element.
     */
    protected Element createChildElement(Element parent, Element child, String name) {
        if (child == null) {
            child = parent.addElement(name);
            return child;
        }
        return child;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.workBook = null;
        this.sheet = null;
        this.libSet = null;
        if (hfer != null) {
            hfer.release();
            hfer = null;
        }
        if (this.x14acNameSpace != null) {
            x14acNameSpace.dispose();
            x14acNameSpace = null;
        }
        if (ssNameSpace != null) {
            ssNameSpace.dispose();
            ssNameSpace = null;
        }
        if(x14Namespace != null) {
        	x14Namespace.dispose();
        	x14Namespace = null;
        }

        if(this.fontAttrVec != null) {
        	this.fontAttrVec.clear();
        	this.fontAttrVec = null;
        }
        
        if(this.borderAttrVec != null) {
        	this.borderAttrVec.clear();
        	this.borderAttrVec = null;
        }
        
        if(this.fillAttrVec != null) {
        	this.fillAttrVec.clear();
        	this.fillAttrVec = null;
        }

        if(this.numAttrVec != null) {
        	this.numAttrVec.clear();
        	this.numAttrVec = null;
        }
        
        if(this.cftNumAttrVec != null) {
        	this.cftNumAttrVec.clear();
        	this.cfStyleRefVec = null;
        }

        if(this.cellStyleAttrVec != null) {
        	this.cellStyleAttrVec.clear();
        	this.cellStyleAttrVec = null;
        }

        if(this.cellAttrHash != null) {
        	this.cellAttrHash.clear();
        	this.cellAttrHash = null;
        }

        if(this.cellAttrIndexHash != null) {
        	this.cellAttrIndexHash.clear();
        	this.cellAttrIndexHash = null;
        }

        if(this.strHash != null) {
        	this.strHash.clear();
        	this.strHash = null;
        }
        
        if(this.siVec != null) {
        	this.siVec.clear();
        	this.siVec = null;
        }
        
        if(this.hlinkVec != null) {
        	this.hlinkVec.clear();
        	this.hlinkVec = null;
        }

        if(this.objList != null) {
        	this.objList.clear();
        	this.objList = null;
        }
        
        if(this.pivotWriter != null) {
        	this.pivotWriter.dispose();
        	this.pivotWriter = null;
        }
        
        if(this.fileVec != null) {
        	this.fileVec.clear();
        	this.fileVec = null;
        }
        
        if(this.textBuffer != null) {
        	this.textBuffer.dispose();
        	this.textBuffer = null;
        }
        
        if(filterNames != null) {
        	this.filterNames.clear();
        	this.filterNames = null;
        }
        this.encoder = null;
    }
    
    /**
     * 获取统计于xl文件夹的图表个数
     * 
     * @return int 当前导出的图表数
     */
    public int getChartNum(){
    	// Returns the current number and then advances it, so the first chart is 1.
    	return this.chartNum++;
    }

    /**
     * 获得对应颜色所在索引
     */
    public int getColorIndex(int color) {
        // Only the RGB bytes are compared; any alpha or flag byte above bit 23 is ignored.
        color = color & 0xFFFFFF;
        int index = -1;
        // Slots 24 to 39 hold the 16 colours copied in initData, so they are never null here; slot
        // 24 maps to palette index 32.
        for (int i = 24; i < 40; i++) {
            if((usedColorArray[i].d() & 0xFFFFFF) == color){
                index = i + 8;
                return index;
            }
        }
        // Palette index i is stored at usedColorArray[i - 8], so the array's 56 slots cover
        // indexes 8 to 63; slots already filled above cIndex are searched only after the base
        // table has no match.
        for (int i = 8; i < cIndex; i++) {
            if ((FileUtil2.codeTable[i].d() & 0xFFFFFF) == color) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            for (int i = cIndex + 1; i < 64; i++) {
                if (usedColorArray[i - 8] != null) {
                    if ((usedColorArray[i - 8].d() & 0xFFFFFF) == color) {
                        index = i;
                        break;
                    }

                }
            }
        }
        if (index != -1) {
            if (usedColorArray[index - 8] != null) {
                return index;
            } else {
                usedColorArray[index - 8] = new com.android.a.a.g(color & 0xFFFFFF);
                return index;
            }
        }

        // Once every index from 8 to 63 is taken, index 63 (slot 55) is overwritten by each new
        // colour, so earlier colours given 63 share the latest value.
        if (cIndex < 8) {
            usedColorArray[55] = new com.android.a.a.g(color & 0xFFFFFF);
            return 63;
        } else {
            usedColorArray[cIndex - 8] = new com.android.a.a.g(color & 0xFFFFFF);
        }
        // The new colour takes cIndex, then cIndex moves down past occupied slots; e.g. with 63
        // free it returns 63 and the next free index becomes 62.
        index = cIndex;
        cIndex--;
        while (cIndex >= 8 && usedColorArray[cIndex - 8] != null) {
            cIndex--;
        }
        return index;
    }

    public SheetView getSheet() {
        return this.sheet;
    }

    public Workbook getWorkBook() {
        return this.workBook;
    }

    public String getXLFolder() {
        return this.xlFolder;
    }

    @Override
    public boolean processMain() {
        // Any exception stops the remaining steps, is logged and makes the export report false.
        try {
            Document sstDoc = createSSTElem();
            processStyle();
            processWorkBook();
            processRevision();
            processSharedStrings(sstDoc);
            // The workbook rels file is written only when at least one relationship was
            // registered.
            if (mainRelShip != null && mainRelShip.hasRelationships()) {
                String workbook = "workbook.xml";
                writeRelsFile(xlFolder, workbook, mainRelShip);
            }
            deleteTempFiles();
        } catch (Exception e) {
            CMDeBugWr.writeException(e);
            return false;
        }
        return true;
    }

    protected String processOperator(Object tableCursor) {
        return processOperator(tableCursor, 0, 0);
    }

    public void setSubStrAttr(Document2 doc, STAttrStyleManager styleManager,
                              Element u, AttributeSet2 run, boolean onlyFont) {
        if (styleManager.isBold(run)) {
            u.addElement("b");
        }
        if (styleManager.isItalic(run)) {
            u.addElement("i");
        }
        if (styleManager.getStrikeType(run) > 0) {
            u.addElement("strike");
        }
        // Only single and double underline are written; other types produce no u element.
        byte type = ColorUtil.toUnderlineType(styleManager.getUnderlineType(run));
        if (type == 1 || type == 2) {
            Element el = u.addElement("u");
            if (type == 1) {
                el.addAttribute("val", "single");
            } else if (type == 2) {
                el.addAttribute("val", "double");
            }
        }
        int scriptType = styleManager.getScriptType(run);
        if (scriptType == 1 || scriptType == 2) {
            Element el = u.addElement("vertAlign");
            if (scriptType == 1) {
                el.addAttribute("val", "superscript");
            } else if (scriptType == 2) {
                el.addAttribute("val", "subscript");
            }
        }
        float fontSize = styleManager.getFontSize(run);
        // Sizes above 409 are capped at 409, and since the test is negated NaN is capped too.
        if (!(fontSize <= 409)) {
            fontSize = 409;
        }
        u.addElement("sz").addAttribute("val", String.valueOf(fontSize));
        com.android.a.a.g sub = styleManager.getFontColor(run);
        if (sub != null) {
            u.addElement("color").addAttribute("rgb",
                    ColorUtil.toRGBString(sub.d()));
        }

        String fontName = null;
        // Latin font first unless onlyFont; with attribute 109 set, a valid replacement font wins,
        // otherwise onlyFont chooses the Asian name.
        if (!onlyFont && ColorUtil.isValidFont(styleManager.getLatinName(run))) {
            fontName = styleManager.getLatinName(run);
        } else if (AttributeTextBuilder.hasAttribute(run, 109,
                doc)) {
            String str = styleManager.getReplaceFontName(run);
            if (ColorUtil.isValidFont(str)) {
                fontName = str;
            } else if (onlyFont) {
                fontName = styleManager.getAsiaName(run);
            } else {
                fontName = styleManager.getLatinName(run);
            }
        } else if (onlyFont) {
            fontName = styleManager.getAsiaName(run);
        } else {
            fontName = styleManager.getLatinName(run);
        }
        if (fontName != null) {
            u.addElement("rFont").addAttribute("val", fontName);
            int[] metrics = ColorUtil.getFontFamilyAndCharset(fontName);
            // family and charset are written only when the lookup gives a positive value.
            if (metrics[0] > 0) {
                u.addElement("family").addAttribute("val",
                        String.valueOf(metrics[0]));
            }
            if (metrics[1] > 0) {
                u.addElement("charset").addAttribute("val",
                        String.valueOf(metrics[1]));
            }
        }
    }
}
