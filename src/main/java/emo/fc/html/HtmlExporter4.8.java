package emo.fc.html;

import com.java.IntHashtable;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.Sheet;
import emo.book.model.StyleTable;
import emo.book.text.model.Document2;
import emo.book.text.model.Paragraph;
import emo.commonkit.FillAttrKit;
import emo.doc.io.encoding.ExportConstants;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsModel;
import app.doors.DoorsObject;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.STAttrStyleManager;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

// Writes a sheet, its protection settings and its comments as HTML.
public class HtmlExporter4 {

    private static final String D_TMP = ".tmp";
    private IntHashtable attrIndexTable;
    private int mergeRows;
    private int mergeColumns;
    private CellRange[] mergeRanges;
    private Vector<CellRange> mergeRangeList;
    private int[] columnWidths;
    private AttributeTable sharedAttrLib;
    private Vector<TextStyle> fontAttrs;
    private HashMap<Integer, com.android.a.a.g> colorByIndex;
    private int currentLevel;
    protected Sheet sheet;
    protected int currentRow;
    protected int colIndex;
    protected int rowSpan;
    protected int colSpan;
    private OutputFormat format;
    private String sheetName;
    private int rowCount;
    private int colCount;
    private StyleTable styleTable;
    private DoorsModel sheetModel;
    private IntHashtable2 attrTable;
    private IntHashtable2 styleNames;
    private Namespaces namespaces;
    private IntArrayList commentIds;
    private IntHashtable2 commentIndex;
    private DrawingWriter drawingWriter;
    private HashMap<Integer, IntArrayList[]> drawingMap;
    private int heightMark;
    private Document2 document;
    private STAttrStyleManager styleManager;
    private StringBuffer buffer = new StringBuffer();
    private int[][] spanMatrix = null;

    /**
     * Side 0 to 3 maps to flag two, three, one and four. Any other side, a negative index or a
     * missing style gives false.
     */
    private boolean hasBorder(int attrIndex, int side) {
        if (attrIndex < 0)
            return false;

        TextStyle style = (TextStyle)attrTable.get(attrIndex);
        if (style == null)
            return false;

        switch (side) {
            case 0:
                return style.hasFlagTwo && style.flagTwoIndex != -1;
            case 1:
                return style.hasFlagThree && style.flagThreeIndex != -1;
            case 2:
                return style.hasFlagOne && style.flagOneIndex != -1;
            case 3:
                return style.hasFlagFour && style.flagFourIndex != -1;
        }
        return false;
    }

    /**
     * A style counts as visible if it is indented, has any border with a valid index and a
     * positive ratio, or has a fill.
     */
    private boolean isStyled(TextStyle attrs) {
        if (attrs == null)
            return false;

        return (attrs.indent ||
                (attrs.hasFlagThree && attrs.flagThreeIndex != -1 && attrs.flagThreeRatio > 0) ||
                (attrs.hasFlagTwo && attrs.flagTwoIndex != -1 && attrs.flagTwoRatio > 0) ||
                (attrs.hasFlagOne && attrs.flagOneIndex != -1 && attrs.flagOneRatio > 0) ||
                (attrs.hasFlagFour && attrs.flagFourIndex != -1 && attrs.flagFourRatio > 0) ||
                (attrs.hasTabs && attrs.tabs > 0 && FillAttrKit.hasFill(sharedAttrLib, 268435479, attrs.tabs)));
    }

    /**
     * This is true only for a non-empty string made entirely of spaces. Null and "" give false.
     */
    private boolean isBlank(String s) {
        if (s == null || s.length() <= 0)
            return false;
        int i = s.length() - 1;
        while (i >= 0) {
            if (s.charAt(i) != ' ')
                return false;
            i--;
        }
        return true;
    }

    private String levelName(int level) {
        switch (level) {
            case 1:
                return "Warn";
            case 2:
                return "Info";
        }
        return null;
    }

    /**
     * Font names are numbered from 1 in first-seen order, and "font0" is kept for a null style.
     * Matching goes by equals, so equal styles share one name.
     */
    private String getFontName(TextStyle para) {
        if (para == null)
            return "font0";

        if (fontAttrs == null)
            fontAttrs = new Vector<>();

        int index = fontAttrs.indexOf(para);
        if (index < 0) {
            fontAttrs.addElement(para);
            return "font" + fontAttrs.size();
        } else {
            return "font" + (index + 1);
        }
    }

    /**
     * This buckets drawing objects by their anchor row. Slot 0 holds the object ids and slot 1 the
     * columns, in matching order. rowCount and colCount grow so every anchored object falls inside
     * the written grid.
     */
    private void initDrawingRows() {
        drawingMap = new HashMap<Integer, IntArrayList[]>();
        int[] spans = (int[])sheetModel.getIntArray(201, 43);
        if (spans == null || spans.length == 0) {
            return;
        }

        int spanCount = spans.length;
        for(int s = 0; s < spanCount; s++) {
            int spanId = spans[s];
            EditableObject object = (EditableObject)sheetModel.getObject(49, spanId);
            if (object == null)
                continue;

            int row;
            int column;
            // Objects of kind 10 are anchored by their start cell. All others use their origin.
            if (object.getKind() == 10){
                row = object.getStartRow();
                column = object.getStartCol();
            } else {
                row = object.getRowOrigin();
                column = object.getColOrigin();
            }
            IntArrayList[] spanEntries = drawingMap.get(row);
            if (spanEntries == null) {
                spanEntries = new IntArrayList[]{new IntArrayList(), new IntArrayList()};
                drawingMap.put(row, spanEntries);
            }
            spanEntries[0].add(spanId);
            spanEntries[1].add(column);
            if (row >= rowCount) {
                rowCount = row + 1;
            }
            if (column >= colCount) {
                colCount = column + 1;
            }
        }
    }

    /**
     * Protect modes 0 and 1 write nothing, and mode 3 writes ProtectContents False. Flag arrays
     * with a length other than 16 fall back to False for objects and scenarios, and no Allow
     * elements are written.
     */
    private void writeProtection(Element worksheet) {
        byte protectMode = sheet.getProtectMode();
        if (protectMode == 0 || protectMode == 1) {
            return;
        }

        Element protect = worksheet.addElement(new QName("ProtectContents", namespaces.excelNs));
        protect.addText(protectMode == 3 ? "False" : "True");

        boolean[] protectOptions = sheet.getProtectionFlags();
        if ( protectOptions == null || protectOptions.length != 16) {
            Element d1 = worksheet.addElement(new QName("ProtectObjects", namespaces.excelNs));
            d1.addText("False");
            Element d2 = worksheet.addElement(new QName("ProtectScenarios", namespaces.excelNs));
            d2.addText("False");
            return;
        }
        // Objects and scenarios are reported as protected only under mode 2.
        if (protectOptions[13] && protectMode == 2) {//允许编辑对象
            Element d1 = worksheet.addElement(new QName("ProtectObjects", namespaces.excelNs));
            d1.addText("True");
        } else {
            Element d1 = worksheet.addElement(new QName("ProtectObjects", namespaces.excelNs));
            d1.addText("False");
        }

        if (protectOptions[14] && protectMode == 2) {//允许编辑方案
            Element d1 = worksheet.addElement(new QName("ProtectScenarios", namespaces.excelNs));
            d1.addText("True");
        } else {
            Element d1 = worksheet.addElement(new QName("ProtectScenarios", namespaces.excelNs));
            d1.addText("False");
        }

        // If flag 0 is set, no EnableSelection element is written.
        if (!protectOptions[0] && protectOptions[1]) {
            Element d1 = worksheet.addElement(new QName("EnableSelection", namespaces.excelNs));
            d1.addText("UnlockedCells");
        } else if (!protectOptions[0] && !protectOptions[1]) {
            Element d1 = worksheet.addElement(new QName("EnableSelection", namespaces.excelNs));
            d1.addText("NoSelection");
        }
        if (protectOptions[2]) { // 允许设置单元格格式
            worksheet.addElement(new QName("AllowFormatCells", namespaces.excelNs));
        }
        if (protectOptions[3]) { // 允许设置列宽
            worksheet.addElement(new QName("AllowSizeCols", namespaces.excelNs));
        }
        if (protectOptions[4]) { // 允许设置行高
            worksheet.addElement(new QName("AllowSizeRows", namespaces.excelNs));
        }
        if (protectOptions[5]) { // 允许插入列
            worksheet.addElement(new QName("AllowInsertCols", namespaces.excelNs));
        }
        if (protectOptions[6]) { // 允许插入行
            worksheet.addElement(new QName("AllowInsertRows", namespaces.excelNs));
        }
        if (protectOptions[7]) { // 允许插入超链接
            worksheet.addElement(new QName("AllowInsertHyperlinks", namespaces.excelNs));
        }
        if (protectOptions[8]) { // 允许删除列
            worksheet.addElement(new QName("AllowDeleteCols", namespaces.excelNs));
        }
        if (protectOptions[9]) { // 允许删除行
            worksheet.addElement(new QName("AllowDeleteRows", namespaces.excelNs));
        }
        if (protectOptions[10]) { // 允许排序
            worksheet.addElement(new QName("AllowSort", namespaces.excelNs));
        }
        if (protectOptions[11]) { // 允许筛选
            worksheet.addElement(new QName("AllowFilter", namespaces.excelNs));
        }
        if (protectOptions[12]) { // 允许使用数据透视表
            worksheet.addElement(new QName("AllowUsePivotTables", namespaces.excelNs));
        }
    }

    /**
     * Two cells may join only if the right cell is empty, neither cell holds a drawing anchor, and
     * the fill and border settings along the shared edge match. Column 16383 is treated as the
     * last column, so nothing merges past it.
     */
    private boolean canMergeRight(int rowIndex, int colIndex) {
        if (colIndex + 1 > 16383)
            return false;

        int attrIndex = sheet.cellStyleIndex(rowIndex, colIndex);
        TextStyle leftStyle = (TextStyle)attrTable.get(attrIndex);
        CellAttribute cell = sheet.getCell(rowIndex, colIndex + 1);
        // A right-hand cell with a value always blocks the merge.
        if (cell != null && cell.getCellValue() != null)
            return false;

        TextStyle rightStyle = (TextStyle)attrTable.get(sheet.cellStyleIndex(rowIndex, colIndex + 1));
        if (drawingMap != null && drawingMap.size() > 0) {
            IntArrayList[] spanEntries = drawingMap.get(rowIndex);
            if (spanEntries != null &&
                (containsIndex(spanEntries[1], colIndex) || containsIndex(spanEntries[1], colIndex + 1))) {
                return false;
            }
        }

        if (leftStyle == null) {
            return (cell == null || cell.getCellValue() == null) && !isStyled(rightStyle);
        }
        // An indented left cell, or one with type 3, never merges.
        if (leftStyle.indent || leftStyle.type == 3)
            return false;

        if (rightStyle == null) {
            return !isStyled(leftStyle);
        }

        if (leftStyle.hasTabs != rightStyle.hasTabs ||
            leftStyle.tabs != rightStyle.tabs ||
            leftStyle.hasFlagOne != rightStyle.hasFlagOne ||
            leftStyle.flagOneIndex != rightStyle.flagOneIndex ||
            leftStyle.flagOneRatio != rightStyle.flagOneRatio ||
            leftStyle.hasFlagFour != rightStyle.hasFlagFour ||
            leftStyle.flagFourIndex != rightStyle.flagFourIndex ||
            leftStyle.flagFourRatio != rightStyle.flagFourRatio) {
            return false;
        }

        // If neither the left cell's flag-three side nor the right cell's flag-two side is set,
        // the matches above are enough.
        if (!leftStyle.hasFlagThree &&
            !rightStyle.hasFlagTwo) {
            return true;
        }
        if (leftStyle.hasFlagThree != rightStyle.hasFlagThree ||
            leftStyle.flagThreeIndex != rightStyle.flagThreeIndex ||
            leftStyle.flagThreeRatio != rightStyle.flagThreeRatio) {
            return false;
        }

        // A visible flag-two border on the right cell, meaning a valid index and a ratio above 0,
        // still blocks the merge.
        return !(rightStyle.hasFlagTwo &&
            rightStyle.flagTwoIndex > -1 &&
            rightStyle.flagTwoRatio > 0);

    }

    private boolean isSymbolFont(String name) {
        return ("Symbol".equalsIgnoreCase(name) ||
            "Wingdings".equalsIgnoreCase(name) ||
            "Wingdings 2".equalsIgnoreCase(name) ||
            "Wingdings 3".equalsIgnoreCase(name) ||
            "Webdings".equalsIgnoreCase(name) ||
            "Bookshelf Symbol 7".equalsIgnoreCase(name) ||
            "MS Outlook".equalsIgnoreCase(name));
    }

    /**
     * Colours are cached per fill reference, and null results are cached as well. A fill effect
     * other than 0, or a pattern alignment other than 0 or 1, returns null without caching.
     */
    private com.android.a.a.g getFillColor(TextStyle attrEntry) {
        if (colorByIndex == null)
            colorByIndex = new HashMap<>();

        int foreRef = attrEntry.tabs;
        com.android.a.a.g color = colorByIndex.get(foreRef);
        if (color != null)
            return color;

        int effect = FillAttrKit.getFillEffectIndex(sharedAttrLib, 268435479, foreRef);
        if (effect == -1) {
            color = FillAttrKit.getFillColorByRef(sharedAttrLib, 268435479, foreRef);
        } else {
            if (effect != 0) {
                return color;
            }
            int pattern = FillAttrKit.getFillAlignment(sharedAttrLib, 268435479, foreRef);
            if (pattern != 0 && pattern != 1) {
                return color;
            }
            color = FillAttrKit.getFillColorEx(sharedAttrLib, 268435479, foreRef);
        }
        colorByIndex.put(foreRef, color);
        return color;
    }

    /**
     * The scan runs from the last range to the first, so when ranges overlap the later one in the
     * array wins.
     */
    private CellRange findMergeRange(int row, int col) {
        if (mergeRanges == null)
            return null;

        int i = mergeRanges.length;
        while (--i >= 0) {
            CellRange range = mergeRanges[i];

            if (range != null && row >= range.r0() && row <= range.r1() &&
                col >= range.c0() && col <= range.c1()) {
                return range;
            }
        }
        return null;
    }

    private String patternName(int pattern) {
        switch (pattern) {
            case 1:
                return "gray-50";
            case 2:
                return "thin-reverse-diag-stripe";
            case 3:
                return "thin-vert-stripe";
            case 7:
                return "thin-horz-cross";
            case 8:
                return "gray-0625";
            case 10:
                return "thin-diag-stripe";
            case 11:
                return "thin-horz-stripe";
            case 16:
                return "gray-125";
            case 17:
                return "gray-75";
            case 18:
                return "reverse-diag-stripe";
            case 23:
                return "diag-cross";
            case 24:
                return "gray-25";
            case 26:
                return "diag-stripe";
            case 32:
                return "thin-diag-cross";
            case 35:
                return "vert-stripe";
            case 38:
                return "thick-diag-cross";
            case 43:
                return "horz-stripe";
        }
        return "none";
    }

    /**
     * When the current cell starts a merge, this sets rowSpan, colSpan and the merge counters to
     * its extent. A range with start 2,3 and end 4,5 gives rowSpan 3 and colSpan 3. Ranges that
     * end above the current row are dropped, and the index is stepped back so the element after a
     * removal is not skipped.
     */
    private void updateSpan() {
        if (mergeRangeList == null)
            return;

        for (int index = 0; index < mergeRangeList.size(); index++) {
            CellRange range = mergeRangeList.elementAt(index);
            if (range != null) {
                if (currentRow == range.getStartRow() && colIndex == range.getStartColumn()) {
                    rowSpan = range.getEndRow() - currentRow + 1;
                    colSpan = range.getEndColumn() - colIndex + 1;
                    mergeRows = rowSpan;
                    mergeColumns = colSpan;
                    break;
                } else if (currentRow > range.getEndRow()) {
                    mergeRangeList.remove(range);
                    index--;
                }
            }
        }
    }

    /**
     * Comments whose id has no entry in commentIndex are skipped. The _com_ and _anchor_ ids built
     * from the index must match the ones written at the comment anchors, or the hover script finds
     * nothing.
     */
    private void writeComments(Element parent) {
        DefaultIValue styleValue = new DefaultIValue();
        styleValue.addAttribute("mso-element", "comment-list");
        CompoundAttribute styleAttr = new CompoundAttribute("STYLE", styleValue);
        parent.add(styleAttr);

        Element hr = parent.addIFElement("[if !supportAnnotations]", (short) 15).addElement("hr");
        hr.addAttribute("class", "msocomhide");
        hr.addAttribute("align", "left");
        hr.addAttribute("size", "1");
        hr.addAttribute("width", "33%");

        // SHAPE
        QName sname = new QName("SHAPE", namespaces.vmlNs);

        int commentSize = commentIds.size();
        for (int i = 0; i < commentSize; i++) {
            int commentId = commentIds.at(i);
            int index = getCommentIndex(commentId);
            if (index == -1)
                continue;

            String commentIndexStr = numberToString(index);
            EditableObject commentObj = (EditableObject)sheetModel.getObject(49, commentId);

            // <div style='mso-element:comment'>
            Element divComment = parent.addElement("DIV");
            DefaultIValue divStyleValue = new DefaultIValue();
            divStyleValue.addAttribute("mso-element", "comment");
            divComment.add(new CompoundAttribute("STYLE", divStyleValue));

            // show comment
            Element divComSpan = divComment.addIFElement("[if !supportAnnotations]", (short) 15).addElement("DIV");

            String comSpanId = "_com_" + commentIndexStr;
            String anchoredId = "_anchor_" + commentIndexStr;
            divComSpan.addAttribute("id", comSpanId);
            divComSpan.addAttribute("class", "msocomtxt");

            // The buffer is shared, so it is cleared before each comment.
            buffer.setLength(0);
            buffer.append("msoCommentShow('").append(comSpanId).append("','").append(anchoredId).append("')");
            divComSpan.addAttribute("onmouseover", buffer.toString());
            divComSpan.addAttribute("onmouseout", "msoCommentHide('" + comSpanId + "')");
            divComSpan.addAttribute("language", "JavaScript");
            divComSpan.addIFElement("", (short) 19);

            // add a new <div> NODE
            Element textDiv = divComSpan.addElement("DIV");

            // HREF
            Element anchor = textDiv.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
            anchor.addAttribute("class", "msocomhide");
            anchor.addAttribute("HRef", "#_msoanchor_" + commentIndexStr);
            anchor.addAttribute("Name", "_msocom_" + commentIndexStr);
            // output comments number
            anchor.addText("[" + commentIndexStr + "]");

            // shape
            // <span style="mso-ignore:vglayout">
            Element span = textDiv.addElement("SPAN");
            DefaultIValue spanStyleValue = new DefaultIValue();
            spanStyleValue.addAttribute("mso-ignore", "vglayout");
            CompoundAttribute spanStyle = new CompoundAttribute("STYLE", spanStyleValue);
            span.add(spanStyle);

            Vector<Paragraph> obCommentVec = collectParagraphs(commentObj);
            // Paragraphs are collected before the object is written, and writeRichText uses them
            // afterwards.
            drawingWriter.writeObject(span, commentObj, false, rowCount - 2, 0);
            // add <DIV SHAPE style=...>
            Element shapeDiv = span.addElement("DIV");
            shapeDiv.addAttribute(sname, drawingWriter.writeObjectName(commentObj.getName()));

            DefaultIValue shapeStyleValue = new DefaultIValue();
            shapeStyleValue.addAttribute("padding", ".75pt 0pt 0pt .75pt");
            shapeStyleValue.addAttribute("text-align", FileUtil2.toTextAlign(LayoutSettings.ratio, currentLevel));
            shapeDiv.add(new CompoundAttribute("STYLE", shapeStyleValue));
            shapeDiv.addAttribute("class", "shape");
            // shape end
            //write comment text
            writeRichText(shapeDiv, obCommentVec, commentObj);
            divComSpan.addIFElement("[if !supportAnnotations]", (short) 18);
        }
    }

    private int getCommentIndex(int id) {
        if (commentIndex != null) {
            Object findIndex = commentIndex.get(id);
            if (findIndex != null)
                return ((Integer)findIndex).intValue();
        }
        return -1;
    }

    /**
     * Attribute indices run from 1 up to and including the count. Every index gets an entry, so
     * lookups in this range never return null. Only styles that really exist get a style name.
     */
    private void initStyles() {
        int attrCount = sharedAttrLib.countOf(268435484);
        // Sizing at count * 4 / 3 + 1 keeps the table below a 0.75 load factor. A count of 30
        // gives 41.
        attrTable = new IntHashtable2(attrCount * 4 / 3 + 1);
        styleNames = new IntHashtable2(attrCount * 4 / 3 + 1);
        for (int cellIndex = 1; cellIndex <= attrCount; cellIndex++) {
            Object o = sharedAttrLib.getShorts(268435484, cellIndex);
            if (o != null) {
                TextStyle style = styleTable.rowAt(cellIndex);
                if (style != null) {
                    // style 需要复制一份
                    attrTable.put(cellIndex, style.clone());
                    styleNames.put(cellIndex, ("style" + cellIndex));
                } else
                    attrTable.put(cellIndex, (new TextStyle()));
            } else {
                attrTable.put(cellIndex, (new TextStyle()));
            }
        }
    }

    private void writeSheet(Element parent) {
        try {
            initDrawingRows();
            columnWidths = (int[])sheetModel.getObject(217, 4);
            writeColumns(parent);
            int[] rcIds = (int[])sheetModel.getObject(210, 9);
            boolean[] columnHiddens = null;
            // The first record is cloned so later changes to commonValues leave the model's own
            // record untouched.
            Object[] commonValues = rcIds != null && rcIds.length > 0 ? (Object[])sheetModel.getRecord(rcIds[0]).clone() : null;
            int[] mgIds = (int[])sheetModel.getObject(210, 7);

            Vector mergeEntries = null;
            if (mgIds != null && mgIds.length > 0) {
                int count = mgIds.length;
                mergeEntries = new Vector(count * 4 / 3 + 1);
                // Merge records are read from last to first, so mergeEntries holds them in reverse
                // id order.
                for (int index = count - 1; index >= 0; index--) {
                    mergeEntries.addElement((Object[])sheetModel.getRecord(mgIds[index]).clone());
                }
            }
            if (mergeEntries != null && mergeEntries.size() > 0) {
                int mergeCount = mergeEntries.size();
                spanMatrix = new int[mergeCount][4];
                for (int index = 0; index < mergeCount; index++) {
                    Object[] rcObjects = (Object[])mergeEntries.elementAt(index);
                    // Each spanMatrix row holds first row, last row, first column and last column,
                    // all inclusive. A start of 2 with a count of 3 gives a last index of 2 + 3 -
                    // 1 = 4.
                    spanMatrix[index][0] = Integer.parseInt(rcObjects[1].toString());
                    spanMatrix[index][1] = Integer.parseInt(rcObjects[3].toString()) + Integer.parseInt(rcObjects[1].toString()) - 1;
                    spanMatrix[index][2] = Integer.parseInt(rcObjects[2].toString());
                    spanMatrix[index][3] = Integer.parseInt(rcObjects[4].toString()) + Integer.parseInt(rcObjects[2].toString()) - 1;
                }
            }

            // The format is built once and reused by later calls.
            if (format == null) {
                format = new OutputFormat("  ", true);
                format.setEncoding(ExportConstants.ENCODING);
            }
            String tempFile = FileUtil2.createTempPathInFcDir(D_TMP);
            FileOutputStream stream = new FileOutputStream(tempFile);
            HTMLWriter htmlWriter = new HTMLWriter(stream, format);
            int maxId = sheet.maxAttrIndex();

            trimRowCount(maxId);
            int columnCount = colCount;
            if (columnCount > 0) {
                columnHiddens = new boolean[columnCount];
                while (--columnCount >= 0) {
                    columnHiddens[columnCount] = sheet.isColumnHidden(columnCount);
                }
            }
            boolean isAllHidden = sheet.isAllHidden();

            Element trE = parent.addElement("tr");
            currentRow = 0;
            while (currentRow < rowCount) {
                int rowStyleIndex = sheet.getRowAttr(currentRow);
                boolean ret = writeRowHeight(trE, rowStyleIndex, maxId);
                if (ret) {
                    currentRow++;
                    // A row handled by writeRowHeight is skipped, and its tr is emptied so no
                    // stale cells carry into the next row.
                    trE.removeAllChild();
                    continue;
                }

                boolean isRowHidden = sheet.isRowHidden(currentRow);
                // Each row's attribute keys are rowRef + colIndex, so a row index is multiplied by
                // 100000 to keep one row's keys apart from the next. This holds only while
                // colCount stays below 100000.
                int rowRef = currentRow * 100000;
                colIndex = 0;
                // the column index is advanced inside writeCell
                while (colIndex < colCount) {
                    int attrIndex = attrIndexTable.get(rowRef + colIndex);
                    rowSpan = 1;
                    colSpan = 1;

                    if (attrIndex == 1) { // 起始合并单元格
                        updateSpan();
                    } else if (isMergedCell(currentRow, colIndex)) { // 被合并单元格
                        colIndex++;
                        continue;
                    }

                    // columnHiddens is sized from colCount after trimRowCount. It is null when
                    // colCount is 0, but then this loop body never runs.
                    boolean isHidden = columnHiddens[colIndex] || isRowHidden || isAllHidden;
                    Element tdE = trE.addElement("td");
                    writeCell(tdE, rowStyleIndex, commonValues, mergeEntries, attrIndex, isHidden);
                }
                htmlWriter.write(trE, true);
                trE.removeAllChild();
                // The row count is raised before the modulo test, so the writer flushes after
                // every 300th written row. A final flush and close follow the loop.
                if (++currentRow % 300 == 0) { // 每300行刷一次到磁盘
                    htmlWriter.flush();
                }
            }
            parent.remove(trE);
            htmlWriter.flush();
            htmlWriter.close();
            // The table rows are streamed to a temp file rather than kept in the tree. The parent
            // only gets a marker text naming that file.
            parent.addText("#RefFile@noEncode" + tempFile);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private DefaultIValue createDataAttribute() {
        DefaultIValue dataStyle = new DefaultIValue(true);
        dataStyle.setEscapeText(false);
        dataStyle.setQuoteStrategy(2);
        dataStyle.addAttribute("mso-data-placement", "same-cell");
        return dataStyle;
    }

    /**
     * This walks down from rowCount and stops at the first row that has content or style worth
     * keeping, then sets rowCount one past it. If no row qualifies the loop runs to -1, which
     * leaves rowCount at 0.
     */
    private void trimRowCount(int maxIndex) {
        int currentRow = rowCount;
        int lastRow = sheet.getLastRow() + 1;
        while (currentRow >= 0 && !hasRowContent(currentRow)) {
            // getColumnCount(currentRow - 1) + 1 is the column count of the row above. colCount is
            // then pre-decremented, so the cell probed is at colCount - 1.
            int colCount = sheet.getColumnCount(currentRow - 1) + 1;
            if (currentRow < lastRow && colCount > 0) {
                boolean doStyleTrim = false;
                while (--colCount >= 0) {
                    CellAttribute cell = sheet.getCell(currentRow - 1, colCount - 1);
                    if (cell == null)
                        continue;
                    // A cell without its own attribute is ignored unless it holds a value or is of
                    // type 2822400. The slot at colCount 0 is checked only for a CellStyle value.
                    if (cell.getAttrIndex() < 0 && (colCount <= 0 || (cell.getCellValue() == null && ((DoorsObject)cell).getDoorsObjectType() != 2822400))) {
                        if (colCount <= 0 && cell.getCellValue() instanceof CellStyle) {
                            CellStyle style = (CellStyle)cell.getCellValue();
                            // A style whose alignment differs from maxIndex, which wraps, or which
                            // has any vertical alignment keeps its row.
                            if (style.getAlignment() != maxIndex || style.isWrapped() || style.getVerticalAlign() > 0) {
                                doStyleTrim = true;
                                break;
                            }
                        }
                        continue;
                    }
                    doStyleTrim = true;
                    break;
                }
                if (doStyleTrim)
                    break;
            }
            currentRow--;
        }
        rowCount = currentRow + 1;
    }
}
