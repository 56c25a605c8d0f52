package emo.fc.html;
import com.javax.swing.text.AttributeSet;
import com.javax.swing.text.Style;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.attr.ShapeStyleAttr;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.commonkit.ConstantPool;
import emo.commonkit.format.NumberParser2;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.fc.biff.CellAttrWriter;
import emo.ole.convert.UnitConverter;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style.TextStyle;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {

    private Workbook workBook;

    private SheetView sheet;

    private DoorsRecord cellSheet;

    private boolean hasImage;

    private TableCursor libSet;

    private WStyleSheet styleSheet;

    private WStyleSheet styleSheet2;

    private com.android.a.a.g[] colorPalette;

    private Hashtable<String, Style> namedStyles;

    private int rowIndex;

    private int colCount;

    private int activeSheetIndex;

    private int imageRow;

    private DoorsRecord docView;

    private String basePath;

    private boolean exportMode;

    private int conditionCount;

    private CellAttrWriter cellFormatter;

    private ShapeReader context3;

    private Vector<TextStyle> cellStack = new Vector();

    private DocumentLoader context;

    private EditableObject[][] fieldEnds;

    /**
     * Loads only the last WebChart child found, since the scan runs backwards and breaks after the
     * first hit. The sheet is marked modified before the chart record is added.
     */
    private void importWebChart(Node webChartNode) {
        if (webChartNode != null) {
            if (webChartNode.getNodeType() != 1)
                return;
            List<Node> nodeList = ((Element) webChartNode).content(false);
            if (nodeList == null)
                return;
            int size = nodeList.size();
            while (--size >= 0) {
                Node chartNode = nodeList.get(size);
                if (!"WebChart".equalsIgnoreCase(chartNode.getName()))
                    continue;
                ((SheetView) this.cellSheet.getView()).setModified(true);
                int index = this.cellSheet.addRecord(new ShapeStyleAttr[]{new ShapeStyleAttr()});
                ChartObject chartObj = new ChartObject(this.cellSheet, index);
                this.workBook.setIApplicationChart(this.sheet.getSheetRef(), chartObj);
                ChartXmlLoader chartLoader = new ChartXmlLoader(this.cellSheet, 1, index, this.context);
                chartLoader.setPalette(this.colorPalette);
                chartLoader.setStyleResolver(this.context3);
                chartLoader.load(chartNode);
                break;
            }
            return;
        }
    }

    /**
     * Fills a fourteen-slot validation record from the children of validationNode and adds one
     * record per target range. For each range it also adds a second record that points back to the
     * first, and appends that second record's handle to validationIds. Without a Range child
     * nothing is added at all.
     */
    private void parseDataValidation(Node validationNode, IntArrayList validationIds) {
        if (validationNode.getNodeType() != 1)
            return;
        List<Node> childNodes = ((Element) validationNode).content(false);
        if (childNodes == null)
            return;
        int childCount = childNodes.size();
        // The Boolean slots default to true, and the matching "Hide" or "UseBlank" tags switch
        // them to false by their mere presence, whatever text they carry. The string slots default
        // to empty.
        Object[] cellValue = new Object[]{ConstantPool.INT_ZERO, ConstantPool.INT_ZERO,
                ConstantPool.INT_ZERO, null, null, Boolean.valueOf(true),
                Boolean.valueOf(true), Boolean.valueOf(true), "", "",
                Boolean.valueOf(true), ConstantPool.INT_ZERO, "", ""};
        Object[] ranges = null;
        CellRange[] cellRanges = null;
        while (--childCount >= 0) {
            Node childNode = childNodes.get(childCount);
            String nodeName = childNode.getName();
            if ("Range".equalsIgnoreCase(nodeName)) {
                cellRanges = parseCellRanges(childNode.getText());
                continue;
            }
            if ("Type".equalsIgnoreCase(nodeName)) {
                cellValue[1] = Integer.valueOf(validationType(childNode));
                continue;
            }
            if ("Qualifier".equalsIgnoreCase(nodeName)) {
                cellValue[2] = Integer.valueOf(conditionOperator(childNode.getText()));
                continue;
            }
            if ("UseBlank".equalsIgnoreCase(nodeName)) {
                cellValue[5] = Boolean.valueOf(false);
                continue;
            }
            if ("CellRangeList".equalsIgnoreCase(nodeName))
                continue;
            if ("ComboHide".equalsIgnoreCase(nodeName)) {
                cellValue[6] = Boolean.valueOf(false);
                continue;
            }
            if ("Value".equalsIgnoreCase(nodeName)) {
                String valueStr = childNode.getText();
                Object value;
                if (valueStr.startsWith("\"") || valueStr.endsWith("\"")) {
                    String s2 = valueStr.substring(1, valueStr.length() - 1);
                    value = this.sheet.evaluate(s2, 0, 0);
                } else {
                    value = this.sheet.evaluate(valueStr, 0, 0);
                    // Text that evaluates to a plain string is evaluated again as a formula by
                    // adding a leading "=".
                    if (value instanceof String)
                        value = this.sheet.evaluate("=".concat(valueStr), 0, 0);
                }
                cellValue[3] = value;
                continue;
            }
            if ("Min".equalsIgnoreCase(nodeName)) {
                String s = childNode.getText();
                Object value = this.sheet.evaluate(s, 0, 0);
                if (value instanceof String)
                    value = this.sheet.evaluate("=".concat(s), 0, 0);
                // Min and Value both write slot 3, so whichever is processed last keeps its
                // result.
                cellValue[3] = value;
                continue;
            }
            if ("Max".equalsIgnoreCase(nodeName)) {
                String s = childNode.getText();
                Object value = this.sheet.evaluate(s, 0, 0);
                if (value instanceof String)
                    value = this.sheet.evaluate("=".concat(s), 0, 0);
                cellValue[4] = value;
                continue;
            }
            if ("InputHide".equalsIgnoreCase(nodeName)) {
                cellValue[7] = Boolean.valueOf(false);
                continue;
            }
            if ("InputTitle".equalsIgnoreCase(nodeName)) {
                String title = childNode.getText();
                if (title != null)
                    cellValue[8] = title;
                continue;
            }
            if ("InputMessage".equalsIgnoreCase(nodeName)) {
                String message = childNode.getText();
                if (message != null)
                    cellValue[9] = message;
                continue;
            }
            if ("ErrorHide".equalsIgnoreCase(nodeName)) {
                cellValue[10] = Boolean.valueOf(false);
                continue;
            }
            if ("ErrorStyle".equalsIgnoreCase(nodeName)) {
                String style = childNode.getText();
                // Slot 11 stays 0 unless the style reads Warn (1) or Info (2).
                if ("Warn".equalsIgnoreCase(style)) {
                    cellValue[11] = Integer.valueOf(1);
                    continue;
                }
                if ("Info".equalsIgnoreCase(style))
                    cellValue[11] = Integer.valueOf(2);
                continue;
            }
            if ("ErrorMessage".equalsIgnoreCase(nodeName)) {
                String errMsg = childNode.getText();
                if (errMsg != null)
                    cellValue[13] = errMsg;
                continue;
            }
            if ("ErrorTitle".equalsIgnoreCase(nodeName)) {
                String errTitle = childNode.getText();
                if (errTitle != null)
                    cellValue[12] = errTitle;
            }
        }
        if (cellRanges == null)
            return;
        ranges = new Object[]{ConstantPool.INT_ZERO, null, null, null, null, null};
        int totalRanges = cellRanges.length;
        // Every range gets its own copy of the validation record. When there are several ranges,
        // the range record is cloned from a template each time so that no two handles share one
        // array.
        for (int i = 0; i < totalRanges; i++) {
            if (totalRanges == 1) {
                // Field 0 of each new record is set to that record's own handle.
                int value = this.cellSheet.addRecord(cellValue);
                this.cellSheet.setField(value, 0, Integer.valueOf(value));
                ranges[1] = Integer.valueOf(cellRanges[i].getStartRow());
                ranges[2] = Integer.valueOf(cellRanges[i].getStartColumn());
                ranges[3] = Integer.valueOf(cellRanges[i].getEndRow());
                ranges[4] = Integer.valueOf(cellRanges[i].getEndColumn());
                ranges[5] = Integer.valueOf(value);
                value = this.cellSheet.addRecord(ranges);
                this.cellSheet.setField(value, 0, Integer.valueOf(value));
                validationIds.append(value);
                continue;
            }
            Object[] dvRanges = (Object[]) ranges.clone();
            dvRanges[1] = Integer.valueOf(cellRanges[i].getStartRow());
            dvRanges[2] = Integer.valueOf(cellRanges[i].getStartColumn());
            dvRanges[3] = Integer.valueOf(cellRanges[i].getEndRow());
            dvRanges[4] = Integer.valueOf(cellRanges[i].getEndColumn());
            int value = this.cellSheet.addRecord(cellValue);
            this.cellSheet.setField(value, 0, Integer.valueOf(value));
            dvRanges[5] = Integer.valueOf(value);
            value = this.cellSheet.addRecord(dvRanges);
            this.cellSheet.setField(value, 0, Integer.valueOf(value));
            validationIds.append(value);
        }
    }

    private void parseWorksheets(Node sheetsNode, SheetView view) {
        if (sheetsNode.getNodeType() != 1)
            return;
        List<Node> nodeList = ((Element) sheetsNode).content(false);
        if (nodeList == null)
            return;
        int size = nodeList.size();
        while (--size >= 0) {
            Node currentRoot = nodeList.get(size);
            if ("ExcelWorksheets".equalsIgnoreCase(currentRoot.getName())) {
                applyConditionalFormats(currentRoot, view);
                break;
            }
        }
    }

    /**
     * Builds one picture shape from the child elements of imageNode and stores it in the per-sheet
     * slot array. An element with no children, or a non-element node, leaves everything untouched.
     * Children are read from last to first, so if a tag repeats, the earliest occurrence is
     * applied last and wins.
     */
    private void parseImage(Node imageNode, boolean isImg) {
        if (imageNode.getNodeType() != 1)
            return;
        List<Node> nodeList = ((Element) imageNode).content(false);
        if (nodeList == null)
            return;
        int size = nodeList.size();
        if (size == 0)
            return;
        // The drawing record is fetched once and cached for every later image.
        if (this.docView == null)
            this.docView = this.workBook.getParent().getChild(22).getRecord();
        // Each sheet gets six slots, indexed 0 to 5 by position, and the array is created lazily
        // on first use.
        if (this.fieldEnds[this.activeSheetIndex] == null)
            this.fieldEnds[this.activeSheetIndex] = new EditableObject[6];
        PictureObject imageObj = new PictureObject();
        EditableObject shape = new ShapeObject(this.docView, imageObj, 75, null, null);
        shape.setFilled(true);
        imageObj.attachTo(this.docView);
        // Width and height default to 1 when the tag is absent; a text that fails to parse also
        // falls back to 1.
        float width = 1.0F;
        float height = 1.0F;
        int position = 0;
        while (--size >= 0) {
            Node currentRoot = nodeList.get(size);
            String nodeName = currentRoot.getName();
            if ("Source".equalsIgnoreCase(nodeName)) {
                String s = this.basePath;
                // The image path is resolved against the directory part of basePath, keeping
                // everything up to and including the last separator. For "/d/book.htm" and "x.png"
                // the source becomes "/d/x.png".
                s = s.substring(0, s.lastIndexOf(File.separator) + 1);
                String source = s + currentRoot.getText();
                // The source is set only when it stays inside that directory; otherwise the
                // picture keeps no source.
                if (isInsideFolder(s, source))
                    imageObj.setSource(source);
                continue;
            }
            if ("Height".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 1.0D);
                height = (float) UnitConverter.toLower(value);
                continue;
            }
            if ("Width".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 1.0D);
                width = (float) UnitConverter.toLower(value);
                continue;
            }
            if ("brightness".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 1.0D);
                imageObj.setBrightness((float) UnitConverter.toLower(value));
                continue;
            }
            if ("Contrast".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 1.0D);
                imageObj.setContrast((float) UnitConverter.toLower(value));
                continue;
            }
            if ("ColorType".equalsIgnoreCase(nodeName)) {
                String s = currentRoot.getText();
                if ("grayscale".equalsIgnoreCase(s)) {
                    imageObj.setColorType(1);
                    continue;
                }
                if ("BlackAndWhite".equalsIgnoreCase(s))
                    imageObj.setColorType(2);
                continue;
            }
            if ("cropbottom".equalsIgnoreCase(nodeName)) {
                // Crop values fall back to 0 on unparsable text, while size, brightness and
                // contrast fall back to 1.
                double value = NumberParser2.parseDouble(currentRoot.getText(), 0.0D);
                imageObj.setCropBottom((float) UnitConverter.toLower(value));
                continue;
            }
            if ("cropleft".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 0.0D);
                imageObj.setCropLeft((float) UnitConverter.toLower(value));
                continue;
            }
            if ("cropright".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 0.0D);
                imageObj.setCropRight((float) UnitConverter.toLower(value));
                continue;
            }
            if ("croptop".equalsIgnoreCase(nodeName)) {
                double value = NumberParser2.parseDouble(currentRoot.getText(), 0.0D);
                imageObj.setCropTop((float) UnitConverter.toLower(value));
                continue;
            }
            if ("LockAspectRatio".equalsIgnoreCase(nodeName)) {
                shape.setLockAspect(1);
                continue;
            }
            if ("Location".equalsIgnoreCase(nodeName)) {
                String s = currentRoot.getText();
                // The two families of positions stay apart: 0 to 2 when isImg is set and 3 to 5
                // otherwise. Without a Location tag the position stays 0 in both cases.
                if (isImg) {
                    if ("center".equalsIgnoreCase(s)) {
                        position = 1;
                        continue;
                    }
                    if ("right".equalsIgnoreCase(s))
                        position = 2;
                    continue;
                }
                if ("center".equalsIgnoreCase(s)) {
                    position = 4;
                    continue;
                }
                if ("right".equalsIgnoreCase(s)) {
                    position = 5;
                    continue;
                }
                // Any Location value other than center or right selects slot 3 when isImg is
                // false.
                position = 3;
            }
        }
        shape.resize(width, height);
        // A later image with the same sheet and position replaces the earlier shape in that slot.
        this.fieldEnds[this.activeSheetIndex][position] = shape;
    }

    /**
     * Reports whether path resolves to folder itself or to something beneath it, after both are
     * made canonical so that ".." segments and symbolic links cannot carry the path outside. An
     * empty folder is treated as the current directory, and any IOException during resolution
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder.length() == 0 ? "." : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended before the prefix test so a sibling such as "/a/bc" is not
            // accepted as lying inside "/a/b".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * In export mode the second stylesheet is copied instead of the argument. Names that are
     * already present are overwritten.
     */
    private void copyStyles(WStyleSheet styleSheet) {
        if (this.exportMode)
            styleSheet = this.styleSheet2;
        Enumeration<?> e = styleSheet.getStyleNames();
        while (e.hasMoreElements()) {
            String s = e.nextElement().toString();
            this.namedStyles.put(s, styleSheet.getStyle(s));
        }
    }

    /**
     * Returns false for a single cell, or as soon as any cell in the rectangle has a style whose
     * indent flag is set. The cells are scanned from the bottom-right corner back to the top-left.
     */
    private boolean isRangeFree(int rowFrom, int colFrom, int rowTo, int colTo) {
        if (rowTo == rowFrom && colTo == colFrom)
            return false;
        for (; rowTo >= rowFrom; rowTo--) {
            for (int col = colTo; col >= colFrom; col--) {
                TextStyle temp = this.sheet.getCellStyle(rowTo, col);
                if (temp != null && temp.indent == true)
                    return false;
            }
        }
        return true;
    }

    /**
     * Maps CSS border widths to internal widths, checking the five-character spellings first.
     * Values not listed here go to the general length parser with a default of 1.
     */
    private float parseBorderWidth(String w) {
        if (w.length() == 5) {
            if ("1.0pt".equalsIgnoreCase(w))
                return 1.5F;
            if ("1.5pt".equalsIgnoreCase(w))
                return 2.25F;
            if ("2.0pt".equalsIgnoreCase(w))
                return 0.5F;
        }
        if (".5pt".equalsIgnoreCase(w) || "0.5pt".equalsIgnoreCase(w))
            return 0.75F;
        if ("1pt".equalsIgnoreCase(w))
            return 1.5F;
        if ("1px".equalsIgnoreCase(w))
            return 1.25F;
        if ("2pt".equalsIgnoreCase(w))
            return 0.5F;
        return StyleParser.parseCssLength(w, 1.0F);
    }

    /**
     * Copies the style at index, forces a fixed colour and alignment 2 onto the copy, and returns
     * the index of the resulting style. The stored style is not changed.
     */
    private int cloneCellFormat(int index) {
        TextStyle style = (TextStyle) this.libSet.cellAt(index).clone();
        style.hasColor = true;
        style.color = com.android.a.a.g.z;
        style.hasAlign = true;
        style.align = 2;
        return getStyleIndex(style);
    }

    /**
     * Pushes the current style and returns a copy for the nested content to change, so the
     * original can be restored later through restoreCell.
     */
    private TextStyle saveCell(TextStyle style) {
        this.cellStack.addElement(style);
        return (TextStyle) style.clone();
    }

    /**
     * Walks the row children in order and returns the last shape parsed from an xml child. A DIV
     * or VML block that follows a shape is applied to that shape as its text frame.
     */
    private EditableObject parseRow(Element rowElement) {
        EditableObject currentShape = null;
        List<Node> nodeList = rowElement.content(false);
        if (nodeList == null)
            return null;
        int size = nodeList.size();
        for (int i = 0; i < size; i++) {
            Node currentRoot = nodeList.get(i);
            String nodeName = currentRoot.getName();
            if ("a".equalsIgnoreCase(nodeName))
                continue;
            if ("SPAN".equalsIgnoreCase(nodeName)) {
                parseRow((Element) currentRoot);
                continue;
            }
            if ("xml".equalsIgnoreCase(nodeName)) {
                currentShape = parseShape((Element) currentRoot);
                if (currentShape != null) {
                    // Only shapes of content type 10 have their attribute value stored on the
                    // anchor cell.
                    if (currentShape.getContentType() != 10)
                        continue;
                    this.cellFormatter.setCellExtAttr(currentShape.getFirstRow(),
                            currentShape.getFirstColumn(), 32716,
                            currentShape.getAttrValue());
                }
                continue;
            }
            if ("![IF !VML]".equalsIgnoreCase(nodeName) || "DIV".equalsIgnoreCase(nodeName)) {
                if (currentShape == null)
                    continue;
                applyTextFrame((Element) currentRoot, currentShape);
                continue;
            }
            if ("table".equalsIgnoreCase(nodeName)) {
                importTable((Element) currentRoot);
                continue;
            }
        }
        return currentShape;
    }

    private void parseRightBorder(TextStyle cellStyle, AttributeSet attrs) {
        Object width = attrs.getAttribute("border-right-width");
        Object style = attrs.getAttribute("border-right-style");
        Object color = attrs.getAttribute("border-right-color");
        if (width != null || style != null || color != null) {
            // When only style or colour is given, the width defaults to 0.5 and the style to 0.
            float w = width != null ? parseBorderWidth(width.toString()) : 0.5F;
            int type = style != null ? parseBorderStyle(style.toString()) : 0;
            com.android.a.a.g colorValue = null;
            if (color != null)
                colorValue = parseColor(color.toString());
            setBorderSide(2, cellStyle, type, w, colorValue);
        }
    }

    private void setVerticalText(TextStyle style, Object direction) {
        if (direction == null)
            return;
        if ("vertical".equalsIgnoreCase(direction.toString()))
            style.setWrap(true);
    }

    private void parseChildren(Element parent, TextStyle parentStyle) {
        List<Node> children = parent.content(false);
        if (!StyleParser.isNotEmpty(children))
            return;
        int total = children.size();
        int index = 0;
        while (index < total) {
            Node styleRoot = children.get(index);
            readStyledNode(styleRoot, parentStyle);
            ++index;
        }
    }

    /**
     * Dispatches the top-level workbook children, reading them last to first. Rule and validation
     * handles are gathered across all children and then written to the sheet once at the end, so
     * that a single list covers every block.
     */
    private void parseWorkbook(Node workbookNode) {
        if (workbookNode.getNodeType() != 1)
            return;
        List<Node> nodeList = ((Element) workbookNode).content(false);
        if (nodeList == null)
            return;
        int size = nodeList.size();
        IntArrayList ruleHandles = null;
        IntArrayList validationHandles = null;
        while (--size >= 0) {
            Node currentRoot = nodeList.get(size);
            String rootName = currentRoot.getName();
            if ("ExcelName".equalsIgnoreCase(rootName))
                parseDefinedName(currentRoot);
            else if ("WorksheetOptions".equalsIgnoreCase(rootName))
                parseSheetOptions(currentRoot, this.sheet);
            else if ("PageBreaks".equalsIgnoreCase(rootName))
                parsePageBreaks(currentRoot, this.cellSheet);
            else if ("ConditionalFormatting".equalsIgnoreCase(rootName)) {
                if (ruleHandles == null)
                    ruleHandles = new IntArrayList();
                parseConditionRanges(currentRoot, ruleHandles);
            } else if ("DataValidation".equalsIgnoreCase(rootName)) {
                if (validationHandles == null)
                    validationHandles = new IntArrayList();
                parseDataValidation(currentRoot, validationHandles);
            } else if ("DataTable".equalsIgnoreCase(rootName))
                importDataTable(currentRoot, this.sheet);
            else if ("SHAPELAYOUT".equalsIgnoreCase(rootName))
                this.context.getState().applyLayout(currentRoot);
            // This test is kept separate from the else-if chain above; since the names differ, no
            // child matches both.
            if ("ExcelWorkbook".equalsIgnoreCase(rootName))
                parseWorksheets(currentRoot, this.sheet);
        }
        // The handle lists are stored only when they are non-empty, and are then cleared so they
        // are not reused.
        if (ruleHandles != null && ruleHandles.size() > 0) {
            this.cellSheet.setField(210, 7, ruleHandles.toArray());
            ruleHandles.clear();
        }
        if (validationHandles != null && validationHandles.size() > 0) {
            this.cellSheet.setField(210, 10, validationHandles.toArray());
            validationHandles.clear();
        }
    }

    /**
     * Handles the ConditionalFormatting and DataValidation blocks inside each ExcelWorksheet child
     * and writes the collected handles to the view's record. This is skipped entirely in export
     * mode.
     */
    private void applyConditionalFormats(Node sheetsNode, SheetView view) {
        if (sheetsNode.getNodeType() == 1 && !this.exportMode) {
            List<Node> nodeList = ((Element) sheetsNode).content(false);
            if (nodeList == null)
                return;
            int size = nodeList.size();
            IntArrayList ruleHandles = null;
            IntArrayList validationHandles = null;
            while (--size >= 0) {
                Node currentRoot = nodeList.get(size);
                if ("ExcelWorksheet".equalsIgnoreCase(currentRoot.getName())) {
                    if (currentRoot.getNodeType() != 1)
                        continue;
                    List<Node> sheetNodes = ((Element) currentRoot).content(false);
                    // An ExcelWorksheet child with no content stops the whole pass here, before
                    // any handles are stored.
                    if (sheetNodes == null)
                        return;
                    int sheetSize = sheetNodes.size();
                    for (int index = 0; index < sheetSize; index++) {
                        Node entry = sheetNodes.get(index);
                        String nodeName = entry.getName();
                        if ("ConditionalFormatting".equalsIgnoreCase(nodeName)) {
                            if (ruleHandles == null)
                                ruleHandles = new IntArrayList();
                            parseConditionRanges(entry, ruleHandles);
                            continue;
                        }
                        if ("DataValidation".equalsIgnoreCase(nodeName)) {
                            if (validationHandles == null)
                                validationHandles = new IntArrayList();
                            parseDataValidation(entry, validationHandles);
                        }
                    }
                }
            }
            if (ruleHandles != null && ruleHandles.size() > 0) {
                view.getRecord().setField(210, 7, ruleHandles.toArray());
                ruleHandles.clear();
            }
            if (validationHandles != null && validationHandles.size() > 0) {
                view.getRecord().setField(210, 10, validationHandles.toArray());
                validationHandles.clear();
            }
        }
    }

    /**
     * Imports every child named exactly "TABLE", comparing case-sensitively. Returns true only if
     * none was found. imageRow and colCount are restored afterwards so that nested tables do not
     * shift the caller's position.
     */
    private boolean parseTableList(List<Node> tableNodes) {
        boolean flag = true;
        if (tableNodes == null)
            return flag;
        int total = tableNodes.size();
        if (total == 0)
            return flag;
        int savedImageRow = this.imageRow;
        int savedColCount = this.colCount;
        for (int i = 0; i < total; i++) {
            Node tableRoot = tableNodes.get(i);
            if ("TABLE".equals(tableRoot.getName())) {
                importRows(tableRoot);
                flag = false;
            }
        }
        this.imageRow = savedImageRow;
        this.colCount = savedColCount;
        return flag;
    }

    /**
     * Converts an HTML font size code to a point size. Code 3 and unknown codes give 12.
     */
    private float fontSizeFromCode(int code) {
        float defaultSize = 12.0F;
        switch (code) {
            case 1:
                defaultSize = 7.5F;
                break;
            case 2:
                defaultSize = 10.0F;
                break;
            case 4:
                defaultSize = 13.5F;
                break;
            case 6:
                defaultSize = 24.0F;
                break;
            case 5:
                defaultSize = 18.0F;
                break;
            case 8:
            case 7:
                defaultSize = 36.0F;
                break;
        }
        return defaultSize;
    }

    /**
     * Unknown or missing style names map to 0.
     */
    private int parseBorderStyle(String style) {
        if ("hairline".equalsIgnoreCase(style))
            return 1;
        if ("dotted".equalsIgnoreCase(style))
            return 2;
        if ("dashed".equalsIgnoreCase(style))
            return 3;
        if ("dot-dash".equalsIgnoreCase(style) || "dot-dash-slanted".equalsIgnoreCase(style))
            return 4;
        if ("dot-dot-dash".equalsIgnoreCase(style))
            return 5;
        if ("double".equalsIgnoreCase(style))
            return 6;
        return 0;
    }

    /**
     * Pops the most recently saved style; with an empty stack it returns the given default.
     */
    private TextStyle restoreCell(TextStyle defaultStyle) {
        int size = this.cellStack.size();
        if (size > 0)
            defaultStyle = this.cellStack.remove(size - 1);
        return defaultStyle;
    }

    /**
     * Parses the first shape tag, skipping shape-type definitions, and anchors it one row above
     * imageRow at column 0. Returns null when no shape tag is present.
     */
    private EditableObject parseShape(Element shapeElement) {
        List<Node> shapeNodes = shapeElement.content(false);
        if (shapeNodes == null)
            return null;
        int size = shapeNodes.size();
        for (int i = 0; i < size; i++) {
            Node shapeRoot = shapeNodes.get(i);
            String shapeName = shapeRoot.getName();
            if (ShapeReader.isShapeTag(shapeName, true)) {
                if ("SHAPETYPE".equalsIgnoreCase(shapeName))
                    continue;
                this.hasImage = true;
                this.context3.reset(this.basePath, this.styleSheet, this.context, -1);
                this.context3.setOrigin(this.imageRow - 1, 0);
                this.context3.parseShape((Element) shapeRoot, 1, false);
                return this.context3.getCurrentStyle();
            }
        }
        return null;
    }

    private void parseTopBorder(TextStyle cellStyle, AttributeSet attrs) {
        Object width = attrs.getAttribute("border-top-width");
        Object style = attrs.getAttribute("border-top-style");
        Object color = attrs.getAttribute("border-top-color");
        if (width != null || style != null || color != null) {
            float w = width != null ? parseBorderWidth(width.toString()) : 0.5F;
            int type = style != null ? parseBorderStyle(style.toString()) : 0;
            com.android.a.a.g colorValue = null;
            if (color != null)
                colorValue = parseColor(color.toString());
            setBorderSide(3, cellStyle, type, w, colorValue);
        }
    }
}
