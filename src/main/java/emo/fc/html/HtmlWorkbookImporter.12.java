package emo.fc.html;

import com.java.IntHashtable;
import com.javax.swing.text.AttributeSet;
import com.javax.swing.text.Style;
import emo.book.model.CellAttribute;
import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.book.shape.DrawingObject;
import emo.editor.control.EditModel;
import emo.book.text.model.AttributeSet2;
import emo.book.text.model.Document2;
import emo.book.text.model.Paragraph;
import emo.commonkit.CellCache;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.image.ImageKit;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.ImagePictureObject;
import emo.drawing.shape.ShapeObject;
import emo.ebeans.theme.BlockView;
import emo.fc.biff.CellAttrWriter;
import emo.fc.convert.ShapeUtil;
import emo.ole.convert.UnitConverter;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.style.NamedStyle;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style.TextStyle;
import app.wp.control.TextObject;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

/**
 * Imports an HTML table or block layout into one sheet. Rows are written at imageRow and columns
 * at colCount, and both advance as nodes are consumed. textParts and textStyles gather the styled
 * runs of one cell and must be empty before the next cell starts.
 */
public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {
    private Workbook workBook;
    private SheetView oc;
    private TableCursor libSet;
    private StringBuffer textBuffer;
    private Vector<String> textParts;
    private Vector<AttributeSet2> textStyles;
    private LayoutContext context3;
    private AttributeTable context2;
    private DrawingState context;

    private int imageRow;
    private int columnCount;
    private int colCount;
    private int cellCounter = 0;
    private String basePath;
    private String baseDir;
    private boolean blockMode;
    private Hashtable<String, TextStyle> styleByName = new Hashtable<String, TextStyle>();

    private int lastRowHeight;
    private boolean autoFilterActive;
    private int cursor;
    private int[] filterIds;
    private int[] filterOperators;
    private IntArrayList filterState;
    private Object[] autoFilterCriteria;
    private Vector<String> classNames = new Vector<String>();
    private IntHashtable idMap;
    private int columnWidth;
    private DoorsRecord cellSheet;
    private DoorsRecord doorsSheet;
    private int pageMode;
    private int conditionCount;
    private boolean pendingFlag;
    private IntArrayList hiddenColumns;
    private IntArrayList boldRanges;
    private int rowIndex;
    private boolean exportMode;
    private IntArrayList levelRanges;
    private boolean hasTopBorder;
    private CellAttrWriter cellFormatter;
    private boolean hasImage;
    private boolean hasColLevels;
    private WStyleSheet styleSheet;
    private Vector<String> cssFiles;
    private WStyleSheet styleSheet2;
    private String[] colorNames;
    private Hashtable<Object, Style> styleTable;

    /**
     * 把单元格内的富文本添加到单元格中
     */
    public void applyCellText(Element element) {
        if (!element.hasContent()) {
            return;
        }
        List list = element.content(false);
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof Element) {
                Element ele2 = (Element) obj;
                if ("SPAN".equalsIgnoreCase(ele2.getName())) {
                    String spanclass = ele2.attributeValue("class", false);
                    appendNodes(ele2.content(false), (TextStyle) getStyle(spanclass).clone());
                }
            }
        }
        this.lastRowHeight = 1;
        Object obj = null;
        // Two or more runs become one compose element so that each run keeps its own style. The
        // row is recorded in levelRanges before the cell is written.
        if (this.textParts.size() > 1) {//多种样式文本
            this.levelRanges.add(this.imageRow);
            obj = buildComposeElement();
            ComposeElement element2 = (ComposeElement) obj;
            try {
                //把字符转换成数字
                Object value = oc.parseValue(element2.getText().trim(), 0, 0);
                if (value instanceof Number) {
                    obj = value;
                }
            } catch (Exception e) {
            } finally {
                // The buffers are cleared in finally so that a parse failure cannot leak runs into
                // the next cell.
                this.textParts.clear();
                this.textStyles.clear();
            }
        } else {
            if (this.textParts.size() == 1) {
                // A single run with more than one style matches neither branch, so obj stays null
                // and the cell is written without a value.
                if (this.textStyles.size() == 1 || this.textStyles.size() == 0) {
                    obj = this.textParts.elementAt(0);
                    try {
                        Object value = oc.parseValue(obj.toString(), 0, 0);
                        if (value instanceof Number) {
                            obj = value;
                        }
                    } catch (Exception e) {
                    } finally {
                        this.textParts.clear();
                        this.textStyles.clear();
                    }
                }
            }
        }
        // The attribute index -1 leaves the cell with no style from the library.
        CellAttribute ca = CellCache.getCellWithAttr(obj, -1);
        this.oc.setCell(this.imageRow, this.colCount, ca);
    }

    protected void applyFontRanges(Element content, TextObject obj, DoorsRecord record) {
        List nodes = content.content(false);
        if (nodes == null)
            return;
        // The paragraph list starts with an empty paragraph, so a range is built only when at
        // least one font element adds a second entry.
        Document2 doc = ContentTypeUtil.getInstance().getTextEditor(record, 12).getDocument();

        Vector pVector = new Vector();
        Paragraph para = WpTextUtils.createParagraph(doc, null, 0L, 0L);
        pVector.addElement(para);
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            Node it = (Node) nodes.get(i);
            if ("font".equalsIgnoreCase(it.getName())) {
                if (it.getNodeType() == Node.ELEMENT_NODE) {
                    Element fe = (Element) it;
                    List nodes2 = fe.content(false);

                    TextStyle style2;
                    Paragraph tempPara2;
                    if (nodes2 != null) {
                        this.textBuffer.setLength(0);

                        TextStyle tempStyle = getStyle(fe.attributeValue("class", true));

                        // A font element with no class takes its style from its own attributes.
                        if (fe.attributeValue("class", true) == null)
                            tempStyle = StyleParser.fontFromElement(it);
                        this.textBuffer = appendRunText(nodes2, this.textBuffer, tempStyle, false);
                        // A font element that yields no text adds no paragraph.
                        if (this.textBuffer.length() == 0) {
                            continue;
                        }

                        // Only the last child node gets the paragraph end mark. A trailing '\0' is
                        // removed first so it does not sit before the '\r'.
                        if (i == size - 1) {
                            if (this.textBuffer.charAt(this.textBuffer.length() - 1) == '\0') {
                                this.textBuffer.delete(this.textBuffer.length() - 1, this.textBuffer.length());
                            }
                            this.textBuffer.append('\r');
                        }

                        tempPara2 = WpTextUtils.createTextParagraph(doc, toAttributeSet(tempStyle, doc), this.textBuffer.toString().toCharArray());
                    } else {
                        // A font element with no content still adds an empty paragraph made of
                        // just '\r'.
                        this.textBuffer.setLength(0);
                        style2 = getStyle(fe.attributeValue("class", true));
                        this.textBuffer.append('\r');
                        AttributeSet2 attrset = toAttributeSet(style2, doc);

                        tempPara2 = WpTextUtils.createTextParagraph(doc, attrset, this.textBuffer.toString().toCharArray());
                    }
                    pVector.addElement(tempPara2);
                }
            }
        }
        int rangeDim = pVector.size();
        // Fewer than two paragraphs means only the placeholder is there, so the object's editing
        // range is left unchanged.
        if (rangeDim < 2)
            return;
        Paragraph[][] rangeArray = new Paragraph[1][rangeDim];

        for (int m = 0; m < rangeArray[0].length; m++)
            rangeArray[0][m] = ((Paragraph) pVector.get(m));
        obj.setEditingRange(WpTextUtils.createRange(12, doc, record, rangeArray), null);
    }

    /**
     * Writes each text node, heading or table into column 0 of successive rows. With skipDummy, a
     * bare text node is written but does not advance the row, so the next item overwrites it.
     */
    public void parseBlockChildren(Element content, boolean insertMode, boolean skipDummy) {
        List nodes = content.content(false);
        if (nodes == null)
            return;
        int nodeSize = nodes.size();
        for (int i = 0; i < nodeSize; i++) {
            Node it = (Node) nodes.get(i);
            String name = it.getName();
            TextStyle style;
            if (it.getNodeType() == Node.TEXT_NODE) {
                String val = it.getStringValue();
                // Empty text nodes are skipped and do not take a row.
                if ((val == null) || (val.length() <= 0)) {
                    continue;
                }
                style = elementStyle(content);
                int styleIndex = this.libSet.indexOf(style);
                CellAttribute atr = CellCache.getCellWithAttr(this.oc.parseValue(val, 0, 0), styleIndex);
                this.oc.setCell(this.imageRow, 0, atr);
                if (skipDummy) {
                    continue;
                }
            } else {
                String val;
                TextStyle cStyle;
                if ("h1".equalsIgnoreCase(name)) {
                    val = it.getStringValue();
                    String clazz = content.attributeValue("class", true);
                    // The class becomes a descendant selector in lower case, for example "Title"
                    // becomes "title h1". A null class is passed to getStyle as is.
                    if (clazz != null) {
                        clazz = (clazz + " h1").toLowerCase();
                    }
                    style = (TextStyle) ((TextStyle) getStyle(clazz)).clone();
                    if ((val == null) || (val.length() <= 0)) {
                        continue;
                    }
                    cStyle = styleElement(content, style);
                    // Headings are always bold. They get type 2 only when the class style did not
                    // set a type already.
                    cStyle.setBold(true);
                    if (!cStyle.hasType) {
                        cStyle.hasType = true;
                        cStyle.type = 2;
                    }
                } else if ("h2".equalsIgnoreCase(name)) {
                    val = it.getStringValue();
                    String clazz = content.attributeValue("class", true);
                    if (clazz != null) {
                        clazz = (clazz + " h2").toLowerCase();
                    }
                    style = (TextStyle) ((TextStyle) getStyle(clazz)).clone();
                    if ((val == null) || (val.length() <= 0)) {
                        continue;
                    }
                    cStyle = styleElement(content, style);
                    cStyle.setBold(true);
                    if (!cStyle.hasType) {
                        cStyle.hasType = true;
                        cStyle.type = 2;
                    }
                } else if ("h3".equalsIgnoreCase(name)) {
                    val = it.getStringValue();
                    String clazz = content.attributeValue("class", true);
                    if (clazz != null) {
                        clazz = (clazz + " h3").toLowerCase();
                    }
                    style = (TextStyle) ((TextStyle) getStyle(clazz)).clone();
                    if ((val == null) || (val.length() <= 0)) {
                        continue;
                    }
                    cStyle = styleElement(content, style);
                    cStyle.setBold(true);
                    if (!cStyle.hasType) {
                        cStyle.hasType = true;
                        cStyle.type = 2;
                    }
                } else if ("h4".equalsIgnoreCase(name)) {
                    val = it.getStringValue();
                    String cssClass = content.attributeValue("class", true);
                    if (cssClass != null) {
                        cssClass = (cssClass + " h4").toLowerCase();
                    }
                    style = (TextStyle) ((TextStyle) getStyle(cssClass)).clone();
                    if ((val == null) || (val.length() <= 0)) {
                        continue;
                    }
                    cStyle = styleElement(content, style);
                    cStyle.setBold(true);
                    if (!cStyle.hasType) {
                        cStyle.hasType = true;
                        cStyle.type = 2;
                    }
                } else if ("table".equalsIgnoreCase(name)) {
                    String cssClass = content.attributeValue("class", true);
                    // With a class, the style is built up through the chain "c", "c table", "c
                    // table td", "c table td div". Each step layers on the previous result, and
                    // the rows are then parsed with that style index.
                    if (cssClass != null) {
                        // Inherits 继承属性
                        style = (TextStyle) ((TextStyle) getStyle(cssClass)).clone();

                        if (cssClass != null) {
                            cssClass = (cssClass + " table").toLowerCase();
                        }
                        style = (TextStyle) ((TextStyle) getStyle(cssClass, style)).clone();

                        if (cssClass != null) {
                            cssClass = (cssClass + " td").toLowerCase();
                        }
                        style = (TextStyle) ((TextStyle) getStyle(cssClass, style)).clone();

                        if (cssClass != null) {
                            cssClass = (cssClass + " div").toLowerCase();
                        }
                        style = (TextStyle) ((TextStyle) getStyle(cssClass, style)).clone();
                        int styleIndex = this.libSet.indexOf(style);
                        processTableRows((Element) it, styleIndex, insertMode, skipDummy);
                        continue;
                    }
                    // A table without a class goes through the plain table import instead.
                    importTable((Element) it);
                    continue;
                } else if ("DIV".equalsIgnoreCase(name)) {
                    Element ificont = (Element) it;
                    String divAttr = ificont.attributeValue("STYLE", true);
                    String cssClass = ificont.attributeValue("class", true);
                    // A DIV that has neither a STYLE nor a class attribute becomes a shape.
                    // Otherwise its children are parsed as blocks, with bare text not advancing
                    // the row.
                    if (divAttr == null && cssClass == null) {
                        createShape(ificont);
                        continue;
                    }
                    parseBlockChildren(ificont, insertMode, true);
                    continue;
                } else {
                    if ("img".equalsIgnoreCase(name)) {
                        String src = ((Element) it).attributeValue("src", true);
                        try {
                            // If the source cannot be resolved against basePath, the raw src is
                            // used.
                            src = StyleParser.resolveUrl(this.basePath, src, this.context.sourceUrl).getPath();
                        } catch (Exception ex) {
                        }
                        String formatPath = ImageKit.getFormatPath(src);
                        PictureObject picture = new PictureObject(formatPath, this.cellSheet);
                        DrawingObject shape = new ShapeObject(this.cellSheet, picture, 75, null, null);
                        shape.setLockAspect(true);
                        // Images are anchored at cell (0, 0) with zero offset and sized to the
                        // picture's own width and height, with the aspect ratio locked.
                        shape.setRow(0);
                        shape.setColumn(0);
                        shape.setOffsetX(0.0f);
                        shape.setOffsetY(0.0f);
                        shape.setSize((float) picture.getWidth(), (float) picture.getHeight());

                        ((AutoShapeManager) this.oc.getShapeModel()).addObject(shape, false);
                    }
                    // Images and other unknown elements do not take a row.
                    continue;
                }
                int styleIndex = this.libSet.indexOf(cStyle);
                CellAttribute atr = CellCache.getCellWithAttr(this.oc.parseValue(val, 0, 0), styleIndex);
                this.oc.setCell(this.imageRow, 0, atr);
            }
            // Each written item is recorded in levelRanges and moves to the next row.
            this.levelRanges.append(this.imageRow);
            this.imageRow++;
        }
    }

    public void parseColumn(Node node) {
        Element col = (Element) node;

        int colw = this.columnWidth;
        // six holds flags: 1 means hidden (display:none), and bit 2 (0x2) means an explicit width
        // was given.
        short six = 0;

        String widthAttr = col.attributeValue("SPAN", true);
        int span = 1;
        if (widthAttr != null) {
            // SPAN defaults to 1, so one col element can style several columns starting at
            // colCount.
            span = NumberParser2.parseInt(widthAttr, 1);
        }

        int level = 0;
        AttributeSet styleTemp;
        String widthattr2;
        // In export mode the width, style and outline attributes are ignored. Only the class is
        // used.
        if (!this.exportMode) {
            widthAttr = col.attributeValue("width", true);
            if (widthAttr != null) {
                colw = NumberParser2.parseInt(widthAttr, colw);
                six = 2;
            }
            String elementstyle = col.attributeValue("STYLE", true);
            if (elementstyle != null) {
                styleTemp = this.styleSheet.getDeclaration(elementstyle, true);
                Object ds = styleTemp.getAttribute("display");
                if ("none".equalsIgnoreCase((String) ds)) {
                    six = 1;
                }
                if (six == 1) {
                    Object mso = styleTemp.getAttribute("mso-width-alt");
                    if (mso != null) {
                        // mso-width-alt is divided by 32, for example 2048 becomes a width of 64.
                        // A result of 0 falls back to the default column width.
                        colw = Integer.parseInt(mso.toString()) / 32;
                        if (colw == 0) {
                            colw = this.columnWidth;
                        }
                        six = (short) (six | 0x2);
                    }
                }

                widthattr2 = (String) styleTemp.getAttribute("width");
                if (widthattr2 != null) {
                    int pt = widthattr2.indexOf("pt");
                    if (pt > 0) {
                        // A width in points is converted to pixels and rounded half up by adding
                        // 0.5 before truncating.
                        colw = (int) (UnitConverter.pointsToPixels(NumberParser2.parseDouble(widthattr2.substring(0, pt), (double) this.columnWidth)) + 0.5D);
                    } else {
                        colw = NumberParser2.parseInt(widthattr2, this.columnWidth);
                    }
                    six = (short) (six | 0x2);
                }

                String outline = (String) styleTemp.getAttribute("mso-outline-level");
                if (outline != null && outline.length() > 0) {
                    // A positive outline level applies to every spanned column and marks the book
                    // as having column levels.
                    level = Integer.parseInt(outline);
                    if (level > 0) {
                        for (int j = colCount; j < colCount + span; j++) {
                            workBook.setColumnLevel(j, level);
                        }
                        hasColLevels = true;
                    }
                }
            }
        }

        String clazz = col.attributeValue("class", true);
        int styleIndex = -1;
        if (clazz != null)
            styleIndex = getStyleIndex(clazz);
        // Columns are listed as hidden only when the flags are exactly 1.
        if (six == 1) {
            if (this.hiddenColumns == null) {
                this.hiddenColumns = new IntArrayList();
            }
            for (int j = colCount; j < colCount + span; j++) {
                this.hiddenColumns.add(j);
            }
        }
        node.dispose();

        // In export mode columns are written only when the class resolves to a style.
        if ((!this.exportMode) || (styleIndex >= 0)) {
            CellAttribute ca = CellCache.getCellWithAttr(CellCache.getStyle(colw, six, level, BlockView.getDefault()), styleIndex);
            this.cellFormatter.fillColumnCells(this.colCount, this.colCount + span - 1, ca);
        }
        // colCount moves past the whole span so the next col element starts after it.
        colCount += span;
    }

    public void parseNode(Node node, TextStyle style, boolean clearCells) {
        parseRow(node, style, clearCells, false, false);
    }

    public void parseRow(Node node, TextStyle style, boolean clearCells, boolean keepCellCount, boolean skipReset) {
        int counter = 0;

        // cellCounter is reset for each row unless the caller continues a previous count.
        if (!keepCellCount) {
            this.cellCounter = 0;
        }
        // Only element nodes (type 1) are rows.
        if (node.getNodeType() != 1)
            return;
        Element element = (Element) node;

        this.lastRowHeight = parseRowHeight(element, clearCells);

        String className = element.attributeValue("class", true);//通过class 查找名称

        // The row style is a copy, so changes made for this row never reach the caller's style.
        TextStyle tempStyle = style == null ? new TextStyle() : (TextStyle) style.clone();
        if (className != null) {
            applyNamedStyle(tempStyle, "." + className);
        }

        tempStyle = parseCellAttributes(element, tempStyle, false);

        String attrValue = element.attributeValue("bgcolor", false);
        if (attrValue != null) {
            com.android.a.a.g bg = StyleParser.parseColor(attrValue);
            if (bg != null) {
                tempStyle.setSharedAttr(this.workBook, bg);//根据该颜色查找该颜色的id
            } else {
                // A bgcolor that cannot be parsed is treated as transparent.
                tempStyle.setSharedAttr(this.workBook, com.android.a.a.g.f);//透明的情况
            }
        }

        List nodes = element.content(false);
        if (nodes == null) {
            counter = 0;
        } else {
            counter = nodes.size();
        }

        // Occupied cells are keyed as row * 100000 + column, for example row 3, column 2 gives
        // 300002. A value of 1 means a span from an earlier row already fills that column, so it
        // is skipped.
        int rowId = this.imageRow * 100000;
        if (!this.blockMode) {
            for (int index = 0; index < counter; index++) {
                Node node2 = (Node) nodes.get(index);
                String nodeName = node2.getName();
                if ((nodeName != null) && ("TD".equals(nodeName) || "TH".equals(nodeName))) {
                    if ("TH".equals(nodeName))
                        setBold(tempStyle);

                    // Auto-filter markers are read only outside block mode.
                    importAutoFilter((Element) node2);

                    while (this.idMap.get(colCount + rowId) == 1)
                        colCount++;
                    TextStyle cellStyle = (TextStyle) tempStyle.clone();
                    parseCell(node2, (TextStyle) cellStyle, keepCellCount, skipReset);
                }
            }
        } else {
            for (int index = 0; index < counter; index++) {
                Node node2 = (Node) nodes.get(index);
                String nodeName = node2.getName();
                if ((nodeName != null) && ("TD".equals(nodeName) || "TH".equals(nodeName))) {
                    if ("TH".equals(nodeName)) {
                        setBold(tempStyle);
                    }
                    while (this.idMap.get(colCount + rowId) == 1) {
                        colCount++;
                    }
                    parseCell(node2, (TextStyle) tempStyle.clone(), keepCellCount, skipReset);
                }
            }
        }
        // The row is detached once parsed.
        node.detach();
    }

    public void parseChild(Node node, boolean clearCells) {
        parseNode(node, null, clearCells);
    }

    /**
     * 初始化样式。
     */
    public void loadStyleSheet(WStyleSheet stylesheet) {

        // In export mode the second style sheet replaces the one passed in.
        if (this.exportMode)
            stylesheet = this.styleSheet2;
        Enumeration enu = stylesheet.getStyleNames();
        Vector cssNames = new Vector();
        this.cssFiles = new Vector();
        while (enu.hasMoreElements()) {
            String key = enu.nextElement().toString();
            this.cssFiles.addElement(key);
            this.styleTable.put(key, stylesheet.getStyle(key));
            cssNames.addElement(key);
        }

        buildStyleMap(cssNames);

        // The default named style uses "style0", or the "td" style when "style0" is missing.
        TextStyle style0 = this.styleByName.get("style0") == null ? (TextStyle) this.styleByName.get("td") : (TextStyle) this.styleByName.get("style0");
        long style0Index = getStyleIndex(style0);
        NamedStyle style = new NamedStyle("常规", (short) 0);
        style.setMask((short) 63);
        style.setStyleIndex((int) (short) style0Index);
        style.setParentIndex(0);
        this.workBook.setDoorsUnit(0, 18, 0, style);
        if (this.colorNames != null) {
            this.workBook.setDoorsRowArray(0, 22, this.colorNames);
        }

        // The book-wide default attribute is set only once per importer.
        if (this.hasTopBorder) {
            return;
        }
        style0Index = getStyleIndex("td");
        this.hasTopBorder = true;
        if (style0Index >= 0) {
            this.workBook.setBookAttr(this.libSet.cellAt((int) style0Index));
        } else {
            // Without a td style, the book default is a new style with the default font and
            // keep-together on.
            TextStyle style2 = new TextStyle();
            style2.hasFontName = true;
            style2.hasFontSize = true;
            style2.hasFontFamily = true;
            applyDefaultFont(style2);
            style2.hasKeepTogether = true;
            style2.keepTogether = true;
            this.workBook.setBookAttr(style2);
        }
    }

    void setFlag(boolean autoFilterActive) {
        this.autoFilterActive = autoFilterActive;
    }

    @Override
    public void adjustDataToSS(SheetView sheetView) {
        fillSheetGaps(sheetView);
        this.context.importState.adjust(sheetView);
    }


    public Vector<String> getClassNames() {
        return this.classNames;
    }

    public void applyDocumentBody(Document document) {
        Element body = document.getBody();
        if (body != null) {
            if (!this.exportMode) {
                String backgroundPath = body.attributeValue("background", true);
                if ((backgroundPath != null) && (backgroundPath.trim().length() > 0)) {
                    if (this.context.hasResolver()) {
                        backgroundPath = this.context.getResolver().resolve(backgroundPath);
                    } else {
                        // Without a resolver, only the file name after the last '/' or '\' is kept
                        // and looked up in baseDir. The background is set only if that file
                        // exists.
                        int first = backgroundPath.lastIndexOf("/");
                        if (first < 0)
                            first = backgroundPath.lastIndexOf(92);
                        String file;
                        if (first >= 0)
                            file = backgroundPath.substring(first + 1);
                        else
                            file = backgroundPath;
                        backgroundPath = DrawingState.resolvePath(this.baseDir + File.separator + file);
                    }
                    if ((backgroundPath != null) && new File(backgroundPath).exists()) {
                        ImagePictureObject imageObj = new ImagePictureObject(backgroundPath);
                        this.cellSheet.setValue(201, 26, imageObj);
                    }
                }
            }
            String cssClass = body.attributeValue("class", true);
            if (cssClass != null) {
                int styleIndex = getStyleIndex(cssClass);
                if (styleIndex >= 0) {
                    this.oc.setDefaultStyle(styleIndex);
                }
            }
        }

        // The handler runs and the layout context finishes before the filters and shapes are
        // finalised.
        this.context.getHandler().handle(1, this.context.getSource(), this.context.importState);
        this.context3.finish();

        if (!this.exportMode) {
            if (this.autoFilterCriteria != null) {
                this.autoFilterCriteria[1] = this.filterOperators;
                if (this.filterIds != null) {
                    Object[] vs = new Object[8];
                    vs[0] = Boolean.valueOf(false);
                    vs[1] = Integer.valueOf(10);
                    vs[2] = Boolean.valueOf(false);
                    vs[3] = Integer.valueOf(1);
                    vs[4] = "";
                    vs[5] = Boolean.valueOf(false);
                    vs[6] = Integer.valueOf(0);
                    vs[7] = "";
                    int cs = this.filterIds.length;
                    for (int k = 0; k < cs; k++) {
                        // Filter columns with id 0 get a default criteria array so that every
                        // column has an entry.
                        if (this.filterIds[k] == 0) {
                            this.filterIds[k] = this.cellSheet.addArray(vs);
                        }
                    }
                    this.autoFilterCriteria[2] = this.filterIds;
                    // When no operators were collected, each column gets operator 0.
                    if (this.autoFilterCriteria[1] == null)
                        this.autoFilterCriteria[1] = new int[cs];
                    this.filterState.append(this.cellSheet.addArray(this.autoFilterCriteria));
                }
                if ((this.filterState != null) && (this.filterState.size() > 0)) {
                    this.cellSheet.setValue(210, 9, this.filterState.toArray());
                }

                int di = this.doorsSheet.getCount(21);
                // The loop walks backwards, clearing the "DataBase" stores that belong to this
                // sheet.
                for (int i = di; --i >= 0; ) {
                    DocumentStore ds = (DocumentStore) this.doorsSheet.getValue(21, i);
                    if (ds == null) continue;
                    if (!"DataBase".equalsIgnoreCase(ds.getName())) continue;
                    if (ds.getCount() != this.oc.getSheetIndex()) continue;
                    this.doorsSheet.setValue(21, i, null);
                }
                this.autoFilterCriteria = null;
            }
        }
        this.filterIds = null;
        this.filterState = null;
        this.filterOperators = null;
        // The filter state is reset even in export mode, so the next sheet starts clean.
        this.cursor = 0;

        if (this.hasImage) {
            EditModel autoshapeObj = this.oc.getShapeModel();
            if (this.context3.shapeIds != null) {
                int size = this.context3.shapeIds.size();
                int[] autoshapeData = ((AutoShapeManager) autoshapeObj).loadIdsIfNeeded();
                if ((size > 0) && (autoshapeData != null)) {
                    for (int i = 0; i < size; i++) {
                        int key = ((Integer) this.context3.shapeIds.get(i)).intValue();
                        Object value = this.context3.shapeIdMap.get(key);
                        if ((value != null) && (key > 0))
                            try {
                                // Shape keys are 1-based, so key - 1 is the slot that is moved. A
                                // move that fails is skipped.
                                moveArrayValue(autoshapeData, key - 1, ((Integer) value).intValue());
                            } catch (Exception ex) {
                            }
                    }
                    this.context3.shapeIds.clear();
                    this.context3.shapeIds = null;
                    this.context3.shapeIdMap.clear();
                    this.context3.shapeIdMap = null;
                }
            }
            ((AutoShapeManager) autoshapeObj).saveIds();
            if ((this.boldRanges != null) && (this.boldRanges.size() != 0)) {
                if (this.context.importState.boldRangesBySheet == null) {
                    this.context.importState.boldRangesBySheet = new HashMap();
                }
                // Bold and hidden column ranges are stored per sheet index so that a later adjust
                // step can apply them.
                this.context.importState.boldRangesBySheet.put(this.oc.getSheetIndex(), ShapeUtil.getRanges(this.boldRanges));
            }
            if ((this.hiddenColumns != null) && (this.hiddenColumns.size() != 0)) {
                if (this.context.importState.hiddenColumnsBySheet == null)
                    this.context.importState.hiddenColumnsBySheet = new HashMap();
                this.context.importState.hiddenColumnsBySheet.put(this.oc.getSheetIndex(), ShapeUtil.getRanges(this.hiddenColumns));
            }
        }

        // Pending changes are applied only when pageMode is 0.
        if (this.pageMode == 0) {
            applyPendingChanges();
        }
    }

    public void parseElement(Element element) {
        parseBlockChildren(element, false, false);
    }

    public int getColumnCount() {
        return this.columnCount;
    }
}
