package emo.fc.html;
import com.android.a.a.g;
import com.javax.swing.text.AttributeSet;

import emo.commonkit.ConstantPool;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.biff.NumberFormatHelper;
import emo.editor.control.EditableObject;
import emo.interfaces.sheet.LibSet;
import emo.interfaces.sheet.SheetView;
import emo.interfaces.sheet.Workbook;
import emo.interfaces.text.content.AttributeSet2;
import emo.interfaces.text.content.Document2;
import emo.ole.convert.PageSettings;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphLeaf;
import emo.simpletext.model.TextRun;
import emo.sheet.BuildSheet;
import emo.sheet.StyleAttrCache;
import emo.sheet.WorkBook;
import emo.style.FormulaToken;
import emo.style.IntArrayList;
import emo.style.TextStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.sax.IProcessor;

/**
 * Imports an HTML table export into a workbook. Rows, cell styles, page setup and auto filter
 * criteria are read from the parsed tree and written into the workbook's records.
 */
public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {

    private static final float FALLBACK_FONT_SIZE_UTF8 = 10.0f;
    private static final float FALLBACK_FONT_SIZE_DEFAULT = 11.0f;
    private static final String BACKGROUND_AUTO = "auto";

    private Workbook workBook;
    private LibSet libSet;
    private DoorsRecord docWriter;
    private SheetView buildSheet;
    private Hashtable<String, TextStyle> styleByName = new Hashtable<String, TextStyle>();
    private DoorsRecord doorsSheet;
    private int headerCol;
    private int colCount;
    private DrawingState context;
    private String baseName;
    private String[][] cellTexts;
    private EditableObject[][] cellFormats;
    private boolean exportMode;
    private int columnCount;
    private int rowIndex;
    private DoorsRecord cellSheet;
    private int sheetIndex2;
    private TokenStream context3;
    private int imageRow;
    private Object[] autoFilterCriteria;
    private boolean autoFilterActive;
    private AttributeTable context2;
    private Hashtable<AttributeSet2, Integer> attrIdCache;
    private int elementAttrId;
    private int paragraphAttrId;
    private Vector<String> textParts;
    private Vector<AttributeSet2> textStyles;
    private Document2 document2;
    private int cursor;
    private int[] filterOperators;
    private int[] filterIds;
    private IntArrayList filterState;
    private int lastRowHeight;
    private boolean cancelled;

    private byte parseCommentsLayout(String text) {
        if ("SheetEnd".equalsIgnoreCase(text)) {
            return 1;
        } else if ("InPlace".equalsIgnoreCase(text)) {
			return 2;
        }
        return 0;
    }

    @SuppressWarnings("rawtypes")
    private int countColumns(Element tr) {
        // Returns the widest row in cells, where a colspan counts as its value. Returns -1 when
        // the element has no children.
        List children = tr.content(false);
        if (children == null) {
            return -1;
        }
        int max = 0;
        for (int i = 0; i < children.size(); ++i) {
            Node tmp = (Node)children.get(i);
            if ("TR".equals(tmp.getName())) {
                Element element = (Element)tmp;
                List tdsList = element.content(false);
                int n = 0;
                if (tdsList != null) {
                    n = tdsList.size();
                }
                int m = 0;
                for (int j = 0; j < n; ++j) {
					Element td = (Element)tdsList.get(j);
                    String value = td.attributeValue("colspan", false);
                    if (value != null) {
                        m += NumberParser2.toInt(value);
                    } else {
                        ++m;
                    }
                }
                max = Math.max(max, m);
            }
        }
        return max;
    }

    @SuppressWarnings("rawtypes")
    private void importTable(Element tElement) {
        processTableRows(tElement, -1, false, false);
    }

    @SuppressWarnings("rawtypes")
    private int addCellText(Element element, TextStyle textStyle) {
        // The style is cloned so that superscript, subscript and underline settings do not change
        // the shared cell style.
        TextStyle textStyle2 = (TextStyle)textStyle.clone();
        String content = null;
        List content0 = element.content(false);
        if (content0 != null && content0.size() > 0) {
            // Only the last SUP, SUB or text child is kept. Earlier text children in the same cell
            // are overwritten.
            for (int i = 0, len = content0.size(); i < len; i++) {
                Node childNode = (Node)content0.get(i);
                String name = childNode.getName();
                if ("SUP".equals(name)) {
                    content = childNode.getText();
                    textStyle2.hasDecoration = true;
                    textStyle2.decoration = 1;
                } else if ("SUB".equals(name)) {
                    content = childNode.getText();
                    textStyle2.hasDecoration = true;
                    textStyle2.decoration = 2;
                } else if (childNode.getNodeType() == Node.TEXT_NODE) {
                    content = childNode.getText();
                }
            }
        } else {
            content = element.getText();
        }
        // Underline is always set on the run. Empty content adds no run and returns -2.
        textStyle2.hasUnderline = true;
        textStyle2.underline = 1;
        if (content != null && content.length() > 0) {
            this.textParts.addElement(content);
            this.textStyles.addElement(this.toCharAttributes(textStyle2, this.document2));
            return this.getStyleIndex(textStyle2);
        }
        return -2;
    }

    private ArrayList<String> splitWords(String content) {
        ArrayList<String> a = new ArrayList<String>();
        int index;
        // The loop stops at a leading space, because indexOf returning 0 fails the "> 0" test. In
        // that case the rest, including the space, is the last word.
        while ((index = content.indexOf(' ')) > 0) {
            a.add(content.substring(0, index));
            content = content.substring(index + 1);
        }
        a.add(content);
        return a;
    }

    private void openWorkbook() {
        ++this.columnCount;
        DoorsDocument doors = null;
        // A redirect path, when present, replaces the base file name as the document to open.
        if (this.context.isRedirected() && this.context.getRedirectPath() != null) {
            doors = DocumentRegistry.openDocument(this.context.getRedirectPath(), 1, true, this.exportMode);
        } else {
            doors = DocumentRegistry.openDocument(this.baseName, 1, true, this.exportMode);
        }
        if (doors == null) {
            return;
        }
        this.workBook = (WorkBook)doors.getModel();
        if (!this.exportMode) {
            this.docWriter = this.workBook.getParent().getRecord(600006);
            this.cellTexts = new String[2][1];
            this.cellFormats= new EditableObject[1][];
        }
        this.libSet = (StyleAttrCache)this.workBook.getLibSet();
        this.workBook.setFCFlag(9);
        this.buildSheet = (BuildSheet)this.workBook.getSheet();
        DoorsRecord sheetRecord = this.buildSheet.getDoorsRecord();

        // The sheet name is the file name with no directory and no last extension. "dir/Book1.htm"
        // gives "Book1". A leading dot is kept, because t must be greater than 0.
        String name = this.baseName;
        name = name.substring(name.lastIndexOf(File.separator) + 1);
        if (name != null && name.length() > 0) {
            int t = name.lastIndexOf('.');
            if (t > 0) {
                name = name.substring(0, t);
            }
        }
        sheetRecord.setCell(201, 2, name);
        this.defineProtection(sheetRecord);
        this.doorsSheet = this.workBook.getDoorsSheet(0);
        Object[] args = new Object[8];
        args[0] = ConstantPool.integerOne;
        int[] flags = new int[8];
        flags[1] = 1;
        flags[6] = 0;
        this.workBook.getDoorsSheet(600001).setCell(5, 2, flags);
        args[7] = ConstantPool.integerZero;
        this.rowIndex = this.workBook.setDoorsRowObject(0, args);
        this.doorsSheet.setCell(11, 1, new int[] { this.rowIndex });
        this.workBook.getDoorsSheet(600001).setCell(5, 1, Integer.valueOf(1));
    }

    private void applyBackground(TextStyle textStyle, AttributeSet attrs) {
        textStyle.hasTabs = true;
        Object patternAttr = attrs.getAttribute("mso-pattern");
        String pattern = patternAttr != null ? patternAttr.toString() : null;
        Object bgColor = attrs.getAttribute("background");
        if (bgColor == null) {
            bgColor = attrs.getAttribute("background-color");
        }
        g bColor = null;
        // An explicit colour is parsed, and a missing colour falls back to white. With "auto"
        // bColor stays null.
        if (bgColor != null && !BACKGROUND_AUTO.equals(bgColor.toString())) {
            bColor = StyleParser.parseColor(bgColor.toString());
        } else if (bgColor == null || !BACKGROUND_AUTO.equals(bgColor.toString())) {
            bColor = ConstantPool.paletteWhite;
        }
        g fColor = ConstantPool.paletteBlack;
        int index = -1;
        String[] parts;
        // mso-pattern must be exactly two words, a colour followed by a pattern name. Anything
        // else leaves the default black foreground and no pattern.
        if (!BACKGROUND_AUTO.equals(pattern) && (parts = StyleParser.splitWords(pattern)) != null && parts.length == 2) {
            index = this.patternIndex(parts[1]);
            if (!BACKGROUND_AUTO.equals(parts[0])) {
                fColor = StyleParser.parseColor(parts[0]);
            }
        }
        // A fill attribute is built only when something differs from the default white background
        // with black foreground and no pattern. The checks compare by reference against the
        // palette constants.
        if (index != -1 || fColor != ConstantPool.paletteBlack || bColor != ConstantPool.paletteWhite) {
            AttributeTable attrTablele = this.workBook.getParent().getAttributeTable();
            textStyle.hasTabs = true;
            textStyle.tabs = this.createBorderAttr(index, bColor, fColor, attrTablele);
        }
    }

    private void setWordWrap(TextStyle textStyle, Object value) {
        if (value == null) {
            return;
        }
        textStyle.hasKeepTogether = true;
        // "nowrap" and "break-word" both turn keepTogether off. Any other non-null value turns it
        // on.
        if ("nowrap".equals(value) || "break-word".equals(value)) {
            textStyle.keepTogether = false;
        } else {
            textStyle.keepTogether = true;
        }
    }

    private void setShrinkToFit(TextStyle textStyle, Object value) {
        if ("shrinktofit".equals(value)) {
            textStyle.hidden = true;
            textStyle.hasHideFlag = true;
        }
    }

    private void setVerticalAlign(TextStyle textStyle, Object value) {
        if (value == null) {
            return;
        }
        textStyle.hasTextDirection = true;
        if ("top".equals(value)) {
            textStyle.textDirection = 0;
        } else if ("middle".equals(value)) {
            textStyle.textDirection = 1;
            return;
        } else if ("bottom".equals(value)) {
            textStyle.textDirection = 2;
        } else if ("justify".equals(value) || "121".equals(value)) {
            textStyle.textDirection = 3;
        }
    }

    @SuppressWarnings("rawtypes")
    private void applyPageSetup(Node node) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List children = ((Element)node).content(false);
        if (children == null) {
            return;
        }
        this.docWriter.setProperty(this.sheetIndex2, PageSettings.paperIndexKey, Integer.valueOf(1));
        NumberFormatHelper.applyPaperSize(1, this.sheetIndex2, this.docWriter);
        // Children are read from last to first. Paper index 1 is set first as a default, and a
        // PaperSizeIndex child then overrides it, falling back to 9 if its text does not parse.
        for (int i = children.size(); --i >= 0;) {
            Node child = (Node)children.get(i);
            String name = child.getName();
            if ("PaperSizeIndex".equalsIgnoreCase(name)) {
                int value1 = NumberParser2.parseOrDefault(child.getText(), 9);
                this.docWriter.setProperty(this.sheetIndex2, PageSettings.paperIndexKey, Integer.valueOf(value1));
                NumberFormatHelper.applyPaperSize(value1, this.sheetIndex2, this.docWriter);
                continue;
            }
            int value1;
            DoorsRecord docWriter;
            int sheetIndex2;
            int paperScaleKey;
            if ("Scale".equalsIgnoreCase(name)) {
                value1 = NumberParser2.parseOrDefault(child.getText(), -1);
                // Scale is applied only within 10..400. Values outside that range are skipped and
                // the property is left unset.
                if (value1 <= 9 || value1 >= 401) {
                    continue;
                }
                docWriter = this.docWriter;
                sheetIndex2 = this.sheetIndex2;
                paperScaleKey = PageSettings.paperScaleKey;
            } else if ("FitWidth".equalsIgnoreCase(name)) {
                value1 = NumberParser2.parseOrDefault(child.getText(), -1);
                // Fit counts outside 1..32767 are stored as -1 rather than being skipped.
                if (value1 <= 0 || value1 >= 32768) {
                    value1 = -1;
                }
                docWriter = this.docWriter;
                sheetIndex2 = this.sheetIndex2;
                paperScaleKey = PageSettings.columnCountKey;
            } else if ("FitHeight".equalsIgnoreCase(name)) {
                value1 = NumberParser2.parseOrDefault(child.getText(), -1);
                if (value1 <= 0 || value1 >= 32768) {
                    value1 = -1;
                }
                docWriter = this.docWriter;
                sheetIndex2 = this.sheetIndex2;
                paperScaleKey = PageSettings.rowCountKey;
            } else if ("LeftToRight".equalsIgnoreCase(name)) {
                this.headerCol |= 8;
                continue;
            } else if ("CommentsLayout".equalsIgnoreCase(name)) {
                docWriter = this.docWriter;
                sheetIndex2 = this.sheetIndex2;
                paperScaleKey = PageSettings.gridByteKey;
                Byte b = Byte.valueOf(this.parseCommentsLayout(child.getText()));
                docWriter.setProperty(sheetIndex2, paperScaleKey, b);
                continue;
            } else if ("PrintRrors".equalsIgnoreCase(name)) {
                docWriter = this.docWriter;
                sheetIndex2 = this.sheetIndex2;
                paperScaleKey = PageSettings.printRangeKey;
                Byte b = Byte.valueOf(this.parseEmptyCellMark(child.getText()));
                docWriter.setProperty(sheetIndex2, paperScaleKey, b);
                continue;
            } else if ("Gridlines".equalsIgnoreCase(name)) {
                this.headerCol |= 512;
                continue;
            } else if ("RowColHeadings".equalsIgnoreCase(name)) {
                this.headerCol |= 1024;
                continue;
            } else if ("FooterPicture".equalsIgnoreCase(name)) {
                this.parseImage(child, false);
                continue;
            } else {
                if (!"HeaderPicture".equalsIgnoreCase(name)) continue;
                this.parseImage(child, true);
                continue;
            }
            docWriter.setProperty(sheetIndex2, paperScaleKey, Integer.valueOf(value1));
        }
    }

    private float getDefaultFontSize() {
        // A defined "style0" gives the default size. Without it the size is 10 for UTF-8 pages and
        // 11 otherwise.
        if (this.styleByName.get("style0") != null) {
            return this.styleByName.get("style0").fontSize;
        }
        String encoding = this.context.encoding;
        if ("UTF-8".equalsIgnoreCase(encoding) || "UTF8".equalsIgnoreCase(encoding)) {
            return FALLBACK_FONT_SIZE_UTF8;
        } else {
            return FALLBACK_FONT_SIZE_DEFAULT;
        }
    }

    /**
     * Order matters: the "font" shorthand is applied last, so it overrides size, face, weight and
     * italic set by the single properties above.
     */
    private void applyCellStyle(TextStyle textStyle, AttributeSet attrs) {
        this.applyFontColor(textStyle, attrs.getAttribute("color"));
        this.setRotation(textStyle, attrs.getAttribute("mso-rotate"));
        this.setVerticalText(textStyle, attrs.getAttribute("layout-flow"));
        this.applyNumberFormat(textStyle, attrs.getAttribute("mso-number-format"));
        this.applyAlignment(textStyle, attrs.getAttribute("text-align"));
        this.setVerticalAlign(textStyle, attrs.getAttribute("vertical-align"));
        Object wordWrap = attrs.getAttribute("white-space");
        this.setWordWrap(textStyle, wordWrap != null ? wordWrap : attrs.getAttribute("word-break"));
        this.setShrinkToFit(textStyle, attrs.getAttribute("mso-text-control"));
        this.applyFontSize(textStyle, attrs.getAttribute("font-size"));
        this.applyFontFace(textStyle, attrs.getAttribute("font-family"));
        this.applyFontSizeIndex(textStyle, attrs.getAttribute("mso-char-indent-count"));
        this.applyBoldWeight(textStyle, attrs.getAttribute("font-weight"));
        this.applyItalic(textStyle, attrs.getAttribute("font-style"));
        this.applyUnderline(textStyle, attrs.getAttribute("text-decoration"), attrs.getAttribute("text-underline-style"));
        this.applyBackground(textStyle, attrs);
        this.applyFontShorthand(textStyle, attrs.getAttribute("font"));
    }

    private void applyFontShorthand(TextStyle textStyle, Object attrValue) {
        if (attrValue == null) {
            return;
        }
        ArrayList<String> attrValues = this.splitWords(attrValue.toString());
        int size = attrValues.size();
        for (int i = 0; i < size; ++i) {
            attrValue = attrValues.get(i);
            if (attrValue == null) continue;
            String attr = (String)attrValue;
            if (attr.equalsIgnoreCase("bold")) {
                this.applyBoldWeight(textStyle, attr);
                continue;
            }
            // A size token ending in "px" is passed on with its unit.
            if (attr.endsWith("px")) {
                this.applyFontSize(textStyle, attr.substring(0, attr.indexOf("px") + 2));
                continue;
            }
            if (attr.equalsIgnoreCase("italic")) {
                this.applyItalic(textStyle, attr);
                continue;
            }
            // Only the last token that is not a keyword or a size is taken as the font face.
            if (i != size - 1) continue;
            this.applyFontFace(textStyle, attr);
        }
    }

    private int patternIndex(String p) {
        p = p.trim().toLowerCase();
        if ("gray-50".equals(p)) {
            return 1;
        }
        if ("gray-25".equals(p)) {
            return 24;
        }
        if ("gray-75".equals(p)) {
            return 17;
        }
        if ("gray-125".equals(p)) {
            return 16;
        }
        if ("gray-0625".equals(p)) {
            return 8;
        }
        if ("horz-stripe".equals(p)) {
            return 43;
        }
        if ("vert-stripe".equals(p)) {
            return 35;
        }
        if ("reverse-diag-stripe".equals(p)) {
            return 18;
        }
        if ("diag-stripe".equals(p)) {
            return 26;
        }
        if ("diag-cross".equals(p)) {
            return 23;
        }
        if ("thick-diag-cross".equals(p)) {
            return 38;
        }
        if ("thin-horz-stripe".equals(p)) {
            return 11;
        }
        if ("thin-vert-stripe".equals(p)) {
            return 3;
        }
        if ("thin-reverse-diag-stripe".equals(p)) {
            return 2;
        }
        if ("thin-diag-stripe".equals(p)) {
            return 10;
        }
        if ("thin-horz-cross".equals(p)) {
            return 7;
        }
        if ("thin-diag-cross".equals(p)) {
            return 32;
        }
        return -1;
    }

    /**
     * Unknown operators map to 0, the same code as Between.
     */
    private int conditionOperator(String operator) {
        if ("Between".equals(operator)) {
            return 0;
        }
        if ("NotBetween".equals(operator)) {
            return 1;
        }
        if ("Equal".equals(operator)) {
            return 2;
        }
        if ("NotEqual".equals(operator)) {
            return 3;
        }
        if ("Greater".equals(operator)) {
            return 4;
        }
        if ("Less".equals(operator)) {
            return 5;
        }
        if ("GreaterOrEqual".equals(operator)) {
            return 6;
        }
        if ("LessOrEqual".equals(operator)) {
            return 7;
        }
        return 0;
    }

    @SuppressWarnings("rawtypes")
    private TextStyle createCellStyle(Element element) {
        return this.styleElement(element, null);
    }

    @SuppressWarnings("rawtypes")
    private void importRows(Node tElement) {
        if (tElement.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        Element tD = (Element)tElement;
        List children = tD.content(false);
        if (children == null) {
            return;
        }
        // Image row, column count and last row height are saved here and restored after the loop.
        // This keeps nested tables from shifting the enclosing table's position.
        int oldImageRow = this.imageRow;
        int oldColCount = this.colCount;
        int oldLastRowHeigth = this.lastRowHeight;
        for (int index = 0; index < children.size(); index++) {
            Node tElement0 = (Node)children.get(index);
            String name = tElement0.getName();
            if ("TR".equals(name)) {
                // Each row starts again from the saved column count. Otherwise column offsets
                // would build up across rows.
                this.colCount = oldColCount;
                this.parseNode(tElement0, this.createCellStyle(tD), false);
                // The running image row moves down by the height of the row just parsed.
                this.imageRow += this.lastRowHeight;
                this.cancelled = true;
            } else {
                List rows;
                if (!"TBODY".equals(name) || (rows = ((Element)tElement0).elements()) == null) continue;
                for (int i = 0, len = rows.size(); i < len; i++) {
                    Node row = (Node)rows.get(i);
                    if (!"TR".equals(row.getName())) continue;
                    this.colCount = oldColCount;
                    this.parseChild(row, false);
                    this.imageRow += this.lastRowHeight;
                    this.cancelled = true;
                }
            }
        }
        // Text runs gathered while parsing these rows are dropped, so they do not leak into the
        // next cell's rich text.
        this.textParts.clear();
        this.textStyles.clear();
        this.imageRow = oldImageRow;
        this.colCount = oldColCount;
        this.lastRowHeight = oldLastRowHeigth;
    }

    private ComposeElement createComposeElement() {
        // Lazy one-time setup: the shared attribute library, element attrs and paragraph attrs are
        // created on the first call only. Later calls reuse them through the cache.
        if (this.attrIdCache == null) {
            this.context2 = this.workBook.getSharedAttrLib();
            this.elementAttrId = this.document2.getAttributeStyleManager().createElementAttrs(-1, 268435468);
            this.paragraphAttrId = this.document2.getAttributeStyleManager().addAttrToPool(DefaultAttrs.DEFAULT, 268435469);
            this.attrIdCache = new Hashtable<AttributeSet2, Integer>();
        }
        // The rich text paragraph is written at row 251 or later, so row indexes below 250 are
        // never written here.
        int row = this.cellSheet.getRowCount();
        if (row < 250) {
            row = 251;
        }
        int size = this.textParts.size();
        TextRun[] runs = new TextRun[size];
        int last = size - 1;
        // starts at one for the paragraph end mark
        int length = 1;
        for (int i = 0; i < size; i++) {
            Integer attrId = this.attrIdCache.get(this.textStyles.elementAt(i));
            if (attrId == null) {
                // The cache stores the attribute id plus one, and one is subtracted again where
                // the run is built. A cached value is therefore at least one whenever
                // addAttributes returns zero or more.
                attrId = this.context2.addAttributes(this.textStyles.elementAt(i).getAttributes(this.document2), 268435470) + 1;
                this.attrIdCache.put(this.textStyles.elementAt(i), attrId);
            }
            char[] chars = this.textParts.elementAt(i).toCharArray();
            length += chars.length;
            TextRun run;
            if (i != last) {
                run = new TextRun(attrId.intValue() - 1, chars, this.cellSheet);
            } else {
                // the last run carries the paragraph end mark
                int count = chars.length;
                char[] withEnd = new char[count + 1];
                System.arraycopy(chars, 0, withEnd, 0, count);
                withEnd[count] = '\r';
                run = new TextRun(attrId.intValue() - 1, withEnd, this.cellSheet);
            }
            runs[i] = run;
        }
        // Runs go in columns 1..size of the row, and column 0 takes the paragraph leaf written
        // next. Columns are filled from last to first.
        while (--size >= 0) {
            this.cellSheet.setCell(row, size + 1, runs[size]);
        }
        this.cellSheet.setCell(row, 0, new ParagraphLeaf(this.paragraphAttrId, 0L, length, this.document2));
        ComposeElement element = new ComposeElement(this.cellSheet, row, row + 1, this.elementAttrId, (short) 350);
        // In export mode the composed element is also stored on the cell sheet under key 23.
        if (this.exportMode) {
            this.cellSheet.putObject(23, element);
        }
        element.setDataByPointer(this.document2, this.cellSheet);
        return element;
    }

    private void importAutoFilter(Element element) {
        String range = element.attributeValue("autofilterrange", true);
        if (range == null && this.autoFilterCriteria == null) {
            return;
        }
        // The range is parsed only on the first filtered column. Later calls reuse the saved
        // criteria and only add a condition.
        if (this.autoFilterCriteria == null) {
            FormulaToken cellRef = ReferenceParser.parseCellOrRange(range, this.buildSheet);
            if (cellRef == null) {
                return;
            }
            int beginColumn = cellRef.beginColumn;
            int beginRow = cellRef.beginRow;
            int endColumn = cellRef.endColumn;
            int endRow = cellRef.endRow;
            // A single cell reference comes back with end values of -1. It is treated as a
            // one-cell range.
            if (endColumn == -1) {
                endColumn = beginColumn;
            }
            if (endRow == -1) {
                endRow = beginRow;
            }
            if (this.autoFilterCriteria == null) {
                this.autoFilterCriteria = new Object[3];
            }
            this.autoFilterCriteria[0] = new CellRange(beginColumn, beginRow, endColumn, endRow);
            // The operator and id arrays are sized by the row count of the range, and each
            // filtered column takes the next slot through cursor. More filtered columns than rows
            // would run past the array.
            int count = endRow - beginRow + 1;
            if (this.filterOperators == null) {
                this.filterOperators = new int[count];
            }
            if (this.filterIds == null) {
                this.filterIds = new int[count];
            }
            this.filterState = new IntArrayList();
            this.autoFilterActive = true;
        }
        String mode = element.attributeValue("autofilter", true);
        if (mode != null && this.autoFilterActive) {
            // These are the default condition slots. Index 0 marks top, 1 is the count (10 by
            // default), 2 marks percent, and 5 is set when the custom condition uses "or".
            Object[] ids = new Object[]{false, 10, false, ConstantPool.integerOne, "", false, ConstantPool.integerZero, ""};
            String condition = element.attributeValue("autofiltervalue", true);
            if (condition != null) {
                if ("custom".equalsIgnoreCase(mode)) {
                    int index = condition.indexOf(',');
                    if (index != -1) {
                        this.parseCondition(condition.substring(0, index), ids, true);
                        // A custom condition with a comma is split into first and second parts.
                        // Text between the first and last comma is not parsed.
                        this.parseCondition(condition.substring(condition.lastIndexOf(',') + 1), ids, false);
                        if (condition.indexOf("and") != -1) {
                            this.filterOperators[cursor] = 1;
                        } else if (condition.indexOf("or") != -1) {
                            ids[5] = true;
                            this.filterOperators[cursor] = 4;
                        }
                    } else {
                        this.parseCondition(condition, ids, true);
                        // A single "=" condition uses operator 10, while "==" or any other
                        // comparison uses 1.
                        if (condition.startsWith("=") && !condition.startsWith("==")) {
                            this.filterOperators[cursor] = 10;
                        } else {
                            this.filterOperators[cursor] = 1;
                        }
                    }
                } else if (!"top".equalsIgnoreCase(mode) && !"bottom".equalsIgnoreCase(mode)) {
                    if ("blank".equalsIgnoreCase(mode)) {
                        this.filterOperators[cursor] = 8;
                    } else if ("nonblank".equalsIgnoreCase(mode)) {
                        this.filterOperators[cursor] = 9;
                    } else if ("all".equalsIgnoreCase(mode)) {
                        this.filterOperators[cursor] = 0;
                    } else {
                        this.filterOperators[cursor] = 10;
                    }
                } else {
                    // Top and bottom take an item count or a percentage. "10%" gives count 10 with
                    // the percent flag set, and operator 6 for top or 3 for bottom. Text that is
                    // not a number makes parseInt throw NumberFormatException.
                    int percent = condition.indexOf('%');
                    if ("top".equalsIgnoreCase(mode)) {
                        ids[0] = true;
                        this.filterOperators[cursor] = percent != -1 ? 6 : 5;
                    } else {
                        this.filterOperators[cursor] = percent != -1 ? 3 : 2;
                    }
                    ids[1] = Integer.parseInt(percent != -1 ? condition.substring(0, percent) : condition);
                    ids[2] = percent != -1;
                }
            }
            // The filter id is recorded, and cursor moves on even when no autofiltervalue was
            // given.
            this.filterIds[cursor] = this.cellSheet.addRowObject(ids);
            ++this.cursor;
        }
    }
}
