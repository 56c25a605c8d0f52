package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.constants.DefaultAttrs;
import emo.doc.attr.constants.ExportConstants;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.xml.sax.SAXException;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.HTMLParser;
import orge.html.css.WStyleSheet;

/**
 * html转成文档
 */
public class WriterParser {

    /**
     * 当前文字样式
     */
    private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.BASE);

    /**
     * 当前段落样式
     */
    private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.BASE);

    protected TableCursor cellAttrIndexer;

    /**
     * 表格样式
     */
    private TextStyle cellAttrs;

    /**
     * 样式操作
     */
    private AttributeStyleManager attrModel;

    private WPDocument document;

    private DoorsRecord attrStore;

    private DoorsRecord cellDoor;

    /**
     * 表格中最后一个元素
     */
    private ComposeElement pendingCompose;

    private SheetView currentSheet;

    private int elementIndex;

    private DocumentState stateStack = new DocumentState();

    private boolean inTable;

    private int backgroundIndex = -1;

    private com.android.a.a.g fontRefA;

    private IntArrayList indentStack = new IntArrayList();

    private long currentOffset, currentPos;

    private DrawingState context;

    private String tagName;

    private Vector<SimpleAttributeSet> elementStack = new Vector<>(30);

    private Vector<Boolean> flagStack = new Vector<>();

    private Vector<String> nameStack = new Vector<>();

    private Calendar calendar;

    /**
     * 文本前待补的换行个数
     */
    private int pendingBreaks;

    private int blockquoteDepth;

    /*
     * 换行时使用的样式
     */
    private SimpleAttributeSet[] paraBackups = new SimpleAttributeSet[2];

    private WStyleSheet cssSheet = new WStyleSheet();

    private boolean endRowPending;

    private int listDepth = 0;

    /**
     * 表格各层当前的列索引
     */
    private IntArrayList colCursor = new IntArrayList();

    /**
     * 表格当前的行索引
     */
    private IntArrayList rowCursor = new IntArrayList();

    /**
     * 当前行起始的段落索引
     */
    private IntArrayList rowStarts = new IntArrayList();

    /**
     * 表格已出现的最大列数
     */
    private IntArrayList maxColumns = new IntArrayList();

    /**
     * 页眉页脚
     */
    private Vector<Element> firstHeaders;
    private Vector<Element> defaultHeaders;
    private Vector<Element> evenHeaders;
    private Vector<Element> firstFooters;
    private Vector<Element> defaultFooters;
    private Vector<Element> evenFooters;

    private String sourcePath = "";

    private AttributeSet currentStyle;

    private String headerPath;

    private String currentFilePath;

    private int paraIndex = 251;

    private int defaultLevel = 111;

    private MsoStyleImporter styler;

    private int columnCount;

    /**
     * 当前的合并单元格范围
     */
    private Vector<CellRange> mergedRanges;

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
        List allNodes = element.content(false);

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

                                    String colSpanText = childElement.attributeValue("colspan", false);
                                    int colSpan;

                                    if (StyleParser.hasText(colSpanText)) {
                                        int spaceIndex = colSpanText.indexOf(" ");
                                        if (spaceIndex != -1) {
                                            colSpanText = colSpanText.substring(0, spaceIndex);
                                        }
                                        colSpan = NumberParser2.parseIntOrDefault(colSpanText, 1);

                                    } else {
                                        colSpan = 1;
                                    }

                                    colCursor.setLast(start + colSpan);

                                    if (start == 0) {
                                        String widthText = childElement.attributeValue("width", false);

                                        if (StyleParser.hasText(widthText)) {
                                            float floatValue = StyleParser.parseCssFloat(widthText);

                                            if (floatValue > 0) {
                                                if (widthText.endsWith("%") && attrStore.getValue(203, 12) == null)
                                                    attrStore.setValue(203, 12, Integer.valueOf(1));

                                                int widthValue = (int) (floatValue * 1000.0F);
                                                currentSheet.setAttrValue(0, 16263, widthValue);
                                            }
                                        }
                                    }
                                }
                                continue;
                            } else {
                                if (isRow) {
                                    if ((nodeCount == 1)
                                            && "title_td".equalsIgnoreCase(childElement.attributeValue("class", false))) {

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
                            processSpan(childElement);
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

                        writeText(ExportConstants.PARAGRAPH_END);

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
                                if (context.fragmentStart < 0L)
                                    context.fragmentStart = currentOffset;

                            } else if ("EndFragment".equalsIgnoreCase(commentText)) {
                                context.fragmentEnd = currentOffset + 1L;
                            }
                        }
                    }
                }
            }
        }

        if (isRow) {
            if (stateStack.counter > 0)
                flushParagraph();

            if ((this.pendingCompose != null) && ((paraIndex - 1) > pendingCompose.getEndRow())) {
                if (endRowPending && ((paraIndex - 1) - pendingCompose.getEndRow() == 1)) {
                    int size = specialCharWidth(attrStore, paraIndex - 1);

                    if (size > 0) {
                        paraIndex--;
                        currentPos -= size;
                        currentOffset -= size;

                    } else {
                        this.pendingCompose.setEndRow(paraIndex - 1);
                    }

                } else {
                    this.pendingCompose.setEndRow(paraIndex - 1);
                }
            }

            int previousIndex = rowStarts.last();

            if ((previousIndex == paraIndex) || (this.pendingCompose == null)) {
                int rowIndex = rowCursor.last();
                int columnIndex = findFreeAttrIndex(rowIndex, colCursor.last());

                if (columnIndex == 0) {
                    if ((rowIndex > 0) || (previousIndex == paraIndex)) {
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
                    if ((maxColumns != null) && (maxColumns.size() > 0) && (maxColumns.last() > 1)) {
                        columnEnd = maxColumns.last() + columnIndex;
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
                            cell = (CellAttribute) ReflectionHelper.createInstance("emo.ss1.Cell");
                        }

                        currentSheet.setCell(rowIndex, columnIndex, cell.setAttrIndex(textStyleIndex), 1 << 10);

                        int attrIndex = attrModel.createElementAttrs(-1, (1 << 28) + 12);
                        cellElement = new ComposeElement(attrStore,
                                previousIndex, paraIndex, attrIndex, (short) 10000);

                        TableUtils.setCellObject(currentSheet, rowIndex, columnIndex, cellElement);

                        // 下一个单元格的起始段落
                        previousIndex = paraIndex;
                    }

                    this.pendingCompose = cellElement;
                    this.colCursor.setLast(columnEnd);
                }
            }

            int columnIndex = findFreeAttrIndex(rowCursor.last(), colCursor.last());
            int rowIndex = rowCursor.last();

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
                                cell = (CellAttribute) ReflectionHelper.createInstance("emo.ss1.Cell");
                            }
                            currentSheet.setCell(rowIndex, columnIndex, cell.setAttrIndex(textStyleIndex), 1 << 10);
                            int attrIndex = attrModel.createElementAttrs(-1, (1 << 28) + 12);
                            cellElement = new ComposeElement(attrStore, previousIndex, paraIndex, attrIndex, (short) 10000);
                            TableUtils.setCellObject(currentSheet, rowIndex, columnIndex, cellElement);
                            previousIndex = paraIndex;
                        }
                        this.pendingCompose = cellElement;
                        columnIndex = endColumns.at(i2) + 1;
                        this.colCursor.setLast(columnIndex);
                    }
                }
            }

            int maxColumn = this.maxColumns.last();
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
                        cell = (CellAttribute) ReflectionHelper.createInstance("emo.ss1.Cell");
                    }
                    currentSheet.setCell(rowIndex, columnIndex, cell.setAttrIndex(textStyleIndex), 1 << 10);

                    int attrIndex = attrModel.createElementAttrs(-1, (1 << 28) + 12);
                    cellElement = new ComposeElement(attrStore, previousIndex, paraIndex, attrIndex, (short) 10000);
                    TableUtils.setCellObject(currentSheet, rowIndex, columnIndex, cellElement);

                    previousIndex = paraIndex;
                }

                this.pendingCompose = cellElement;
                this.colCursor.setLast(maxColumn);
                columnIndex = maxColumn;
            }

            if (revisionPair != null) {
                attrModel.setRevision(this.currentRun, revisionPair);
            }

            flushParagraph();

            int attrIndex = attrModel.createElementAttrs(-1, (1 << 28) + 12);
            ComposeElement rowEnd = new ComposeElement(attrStore, paraIndex - 1, paraIndex, attrIndex, (short) 10000);

            TableUtils.setCellObject(currentSheet, rowCursor.last(), columnIndex, rowEnd);
            this.pendingCompose = rowEnd;

            if (savedFlags) {
                // 标题行: 将第二格内容移到行尾并合并首行
                if ((rowCursor.last() == 1) && (TableUtils.getCellValue(currentSheet, 0, 2) == null)) {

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
                                    cell2 = (CellAttribute) ReflectionHelper.createInstance("emo.ss1.Cell");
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

            maxColumns.setLast(Math.max(maxColumns.last(), colCursor.last()));
            colCursor.setLast(0);

            int nextRow = rowCursor.last() + 1;
            rowCursor.setLast(nextRow);

            this.pendingCompose = null;

            rowStarts.setLast(paraIndex);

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

        return document.getRevisionTracker().addRevision(false, null, author, b, time);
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
                WpTextUtils.insertErrorParagraph(this.document, this.cellDoor, this.defaultLevel);

                this.defaultLevel += 6;
                return;
            }

            HTMLParser parser = new HTMLParser();
            Document doc = parser.parse(headerPath);
            if (doc == null) {
                WpTextUtils.insertErrorParagraph(this.document, this.cellDoor, this.defaultLevel);

                this.defaultLevel += 6;
                return;
            }

            Element body = doc.getBody();
            if (body == null) {
                WpTextUtils.insertErrorParagraph(this.document, this.cellDoor, this.defaultLevel);

                this.defaultLevel += 6;
                return;
            }

            List bodyElements = body.content(false);
            if (!StyleParser.isNotEmpty(bodyElements)) {
                WpTextUtils.insertErrorParagraph(this.document, this.cellDoor, this.defaultLevel);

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

                String styleValue = e.attributeValue("style", false);

                if (!StyleParser.hasText(styleValue)) {
                    continue;
                }

                this.currentStyle = this.cssSheet.getDeclaration(styleValue);

                final String MSO_ELEMENT_NAME = "mso-element";
                String sectionValue = (String) currentStyle.getAttribute(MSO_ELEMENT_NAME);

                if (StyleParser.hasText(sectionValue) &&
                        sectionValue.equals("header")) {

                    idValue = e.attributeValue("id", false);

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
                    idValue = e.attributeValue("id", false);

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
                WpTextUtils.insertErrorParagraph(this.document, this.cellDoor, this.defaultLevel);

                this.defaultLevel += 6;
                return;
            }

            this.importHeaderFooter(true, hasHeader);
            this.importHeaderFooter(false, hasFooter);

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

}
