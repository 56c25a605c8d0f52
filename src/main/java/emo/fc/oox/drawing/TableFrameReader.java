package emo.fc.oox.drawing;

import emo.table.model.TableModelOps;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import app.wp.control.TextObject;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.FillAttrKit;
import emo.commonkit.format.NumberParser2;
import emo.draw.attr.config.DrawConstants;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.ThemeColorParser;
import emo.fc.oox.anim.ComposeBuilder;
import emo.fc.oox.anim.PptImporter;
import emo.fc.oox.anim.TableStyleReader;
import emo.interfacekit.table.TableFactory;
import emo.interfacekit.table.TableUtils;
import emo.sheet.Cell;
import emo.sheet.WorkBook;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.TextStyle;
import emo.wp.model.WPDocument;

import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

/**
 * Reads a slide table (a:tbl in a p:graphicFrame) into a table text frame, the way the binary
 * slide reader (RecordParser.readSheetTable) builds one: a text shape (TextObject kind 14) whose
 * text holds a TableModel over a table sheet of the workbook (addFTSheet). Grid columns and row
 * heights go to the sheet's column and row attributes, each cell gets a cell style (the table
 * style of tableStyles.xml through PptImporter.getTableStyle, then the cell's own tcPr) and its
 * text body, read through the importer's text path (TextBodyParser.parseTextBody) into the text
 * sink in its table-text (section) mode, whose element index the cell keeps (key 0x7fc4).
 */
public class TableFrameReader {

    /** The table sheet's cell key of a cell's text element index (as RecordParser.readSheetTable sets it). */
    private static final int TEXT_ELEMENT_KEY = 0x7fc4;

    private DoorsRecord record;
    private WPDocument document;
    private OoxmlDocument context;
    private PptImporter importer;
    private ComposeBuilder builder;

    public TableFrameReader(DoorsRecord record, WPDocument document, OoxmlDocument context, PptImporter importer,
            ComposeBuilder builder) {
        this.record = record;
        this.document = document;
        this.context = context;
        this.importer = importer;
        this.builder = builder;
    }

    /**
     * Builds the table frame of tbl (a:tbl) and its table; relations are the part's and kind its
     * page kind (passed on to the text reader). Returns null when the table has no grid or no row.
     */
    public ShapeObject read(Element tbl, RelationResolver relations, int kind) throws CloneNotSupportedException {
        Element tblGrid = tbl.element("tblGrid");
        if (tblGrid == null) {
            return null;
        }
        List gridCols = tblGrid.elements("gridCol");
        List rows = tbl.elements("tr");
        int colCount = gridCols.size();
        int rowCount = rows.size();
        if (colCount == 0 || rowCount == 0) {
            return null;
        }
        ShapeObject shape = new ShapeObject(record, new TextObject(record, 14), 1, null, null);
        ShapeRecordReader.applyDefaults(shape, context.getContext());
        ShapeUtil.applyDefaultOthers(shape);
        // choice: the frame's object kind is 21, the table kind of the slide object kinds (placeholder
        // type 21) that ComposeBuilder.setupElement leaves alone, so binding the page's shapes does not
        // give the frame a new text body over its table (the binary reader marks its frame 21 too,
        // setTableStyle(21))
        shape.setObjectType(21);

        // choice: the workbook of the text document's sheet, whose shared attributes
        // TableStyleReader builds the style's cell fills in (the binary reader takes the workbook
        // of the shapes' document, the same presentation document)
        DoorsDocument doc = document.getAuxSheet().getDocument();
        Workbook workbook = doc.getWorkBook();
        if (workbook == null) {
            workbook = new WorkBook(doc);
            doc.setWorkBook(workbook);
        }
        SheetView sheet = workbook.addFTSheet();
        DoorsRecord cells = sheet.getRecord();

        TableModel table = TableFactory.createTableModel();
        table.setStartRow(0);
        table.setStartCol(0);
        table.setSheetID(sheet.getSheetId());
        // The table is kept in slot 89 of the text document's aux sheet, where
        // TableUtils.getTableOfParagraph finds it by the index its paragraph carries (16048).
        int tableIndex = document.getAuxSheet().addObject(89, table);

        Element tblPr = tbl.element("tblPr");
        TableStyleReader style = readTableStyle(tblPr);

        // The rows, then one column more than the grid: the last column holds each row's end mark.
        sheet.setRegion(rowCount, colCount + 1, null, 1024);
        for (int c = 0; c < colCount; c++) {
            Element gridCol = (Element) gridCols.get(c);
            float width = NumberParser2.parseFloat(gridCol.attributeValue("w"), 0.0F) / DrawConstants.emuPerPoint;
            sheet.setColumnAttribute(c, 16263, (int) (TableUtils.round3(width) * 1000.0F));
        }
        for (int r = 0; r < rowCount; r++) {
            Element tr = (Element) rows.get(r);
            float height = NumberParser2.parseFloat(tr.attributeValue("h"), 0.0F) / DrawConstants.emuPerPoint;
            TableModelOps.setRowAttribute(sheet, r, 16269, 1);
            TableModelOps.setRowAttribute(sheet, r, 16260, (int) (TableUtils.round3(height) * 1000.0F));
        }

        TextStyle defaultStyle = new TextStyle();
        defaultStyle.resetAll();
        for (int i = 1; i <= 6; i++) {
            defaultStyle.setIndexedValue(i, -2);
        }
        sheet.setDefaultAttrIndex(workbook.getLibSet().indexOf(defaultStyle));

        Vector<CellRange> spans = new Vector<CellRange>();
        builder.setSectionMode(true, cells, shape);
        try {
            for (int r = 0; r < rowCount; r++) {
                List tcs = ((Element) rows.get(r)).elements("tc");
                for (int c = 0; c < colCount; c++) {
                    Element tc = c < tcs.size() ? (Element) tcs.get(c) : null;
                    sheet.putCell(r, c, new Cell());
                    CellRange covering = findSpan(spans, r, c);
                    if (covering != null) {
                        // A cell inside a merged range takes the style of the range's first cell
                        // and keeps no text of its own.
                        sheet.setCellAttrIndex(r, c,
                                sheet.getCellAttrIndex(covering.getStartRow(), covering.getStartColumn()), 1024);
                        continue;
                    }
                    boolean merged = false;
                    if (tc != null) {
                        int rowSpan = NumberParser2.parseInt(tc.attributeValue("rowSpan"), 1);
                        int gridSpan = NumberParser2.parseInt(tc.attributeValue("gridSpan"), 1);
                        if (rowSpan > 1 || gridSpan > 1) {
                            spans.add(new CellRange(r, c, Math.min(rowCount, r + rowSpan) - 1,
                                    Math.min(colCount, c + gridSpan) - 1));
                            merged = true;
                        }
                    }
                    TextStyle cellStyle = style != null ? style.getCellStyle(rowCount, colCount, r, c) : null;
                    if (cellStyle == null) {
                        cellStyle = new TextStyle();
                        cellStyle.resetAll();
                    }
                    placeInsideLines(cellStyle, rowCount, colCount, r, c, style != null && style.insideHNoFill,
                            style != null && style.insideVNoFill);
                    Element tcPr = tc != null ? tc.element("tcPr") : null;
                    if (tcPr != null) {
                        applyCellProps(tcPr, cellStyle, workbook);
                    }
                    if (merged) {
                        // The merged-cell flag (indent) that TableUtils.findMergedRange and
                        // TableModelOps.getMergedCellRange test before they look at the merge
                        // ranges, as RecordParser.readSheetTable sets it on a span's first cell;
                        // the covered cells take this style above.
                        cellStyle.hasIndent = true;
                        cellStyle.indent = true;
                    }
                    sheet.setCellAttrIndex(r, c, workbook.getLibSet().indexOf(cellStyle), 1024);

                    Element txBody = tc != null ? tc.element("txBody") : null;
                    if (txBody != null) {
                        Vector<SimpleAttributeSet> styles = null;
                        SimpleAttributeSet textStyle = style != null ? style.getTextStyle(rowCount, colCount, r, c) : null;
                        if (textStyle != null) {
                            // The same attribute set serves every level, as a shape's fontRef style does.
                            styles = new Vector<>(9);
                            for (int i = 0; i < 9; i++) {
                                styles.add(i, textStyle);
                            }
                        }
                        context.getManager().parseTextBody(null, txBody, cells, relations, true, styles, false, kind);
                        sheet.setCellInfo(r, c, TEXT_ELEMENT_KEY, builder.getElementIndex());
                    }
                }
                // The row's end mark: an empty paragraph element in the last column.
                sheet.setRegion(r, colCount, new Cell(), 1024);
                builder.appendSeparator();
                sheet.setCellInfo(r, colCount, TEXT_ELEMENT_KEY, builder.getElementIndex());
            }
            // The frame's paragraph carries the table's index (16048), as a document table's
            // marker paragraph does.
            builder.applyAttrToParagraph(tableIndex);
        } finally {
            builder.setSectionMode(false, null, null);
        }
        sheet.setMergeRanges(spans);

        table.setEndRow(rowCount - 1);
        table.setEndCol(colCount);
        TextObject text = (TextObject) shape.getContentObject();
        table.setStartOffset(text.getRange().getStartOffset(document));
        TableUtils.registerTable(document, table);
        TableAttributes tableAttr = table.getTableAttr();
        if (tableAttr == null) {
            tableAttr = table.createTableAttr();
        }
        tableAttr.setAutoFit(false);
        table.setTableAttr(tableAttr);

        applyTableFill(tblPr, style, shape, relations);
        return shape;
    }

    /**
     * The table style of tblPr's tableStyleId, loaded with the table's look flags (TableStyleReader:
     * 0 banded rows, 1 banded columns, 2 last column, 3 first column, 4 last row, 5 first row, 6
     * right to left), or null without a style.
     */
    private TableStyleReader readTableStyle(Element tblPr) {
        if (tblPr == null || importer == null) {
            return null;
        }
        Element styleId = tblPr.element("tableStyleId");
        if (styleId == null) {
            return null;
        }
        String id = styleId.getTextTrim();
        if (id.length() == 0) {
            return null;
        }
        boolean[] flags = new boolean[]{
                isOn(tblPr, "bandRow"), isOn(tblPr, "bandCol"), isOn(tblPr, "lastCol"), isOn(tblPr, "firstCol"),
                isOn(tblPr, "lastRow"), isOn(tblPr, "firstRow"), isOn(tblPr, "rtl")};
        return importer.getTableStyle(id, flags);
    }

    private static boolean isOn(Element element, String name) {
        String value = element.attributeValue(name);
        return "1".equals(value) || "true".equals(value);
    }

    /** The merged range that covers row, col and does not start there, or null. */
    private static CellRange findSpan(Vector<CellRange> spans, int row, int col) {
        for (int i = 0; i < spans.size(); i++) {
            CellRange range = spans.elementAt(i);
            if (row >= range.getStartRow() && row <= range.getEndRow() && col >= range.getStartColumn()
                    && col <= range.getEndColumn() && (row != range.getStartRow() || col != range.getStartColumn())) {
                return range;
            }
        }
        return null;
    }

    /**
     * TableStyleReader keeps a style's insideH and insideV lines in the fifth and sixth line slots,
     * which the cell style uses for its diagonals. A style's top, bottom, left and right lines are
     * those of the table's outer edges, so the sides a cell shares with another cell take the
     * inside lines instead (insideH above and below, insideV left and right), or no line where the
     * style has none, and an inside line the style gives with noFill (insideHNoFill, insideVNoFill)
     * is no line (-2); the fifth and sixth slots are then cleared for the diagonals of tcPr.
     */
    private static void placeInsideLines(TextStyle style, int rowCount, int colCount, int row, int col,
            boolean noInsideH, boolean noInsideV) {
        if (noInsideH && style.hasFlagFive) {
            style.flagFiveIndex = -2;
            style.flagFiveColor = null;
        }
        if (noInsideV && style.hasFlagSix) {
            style.flagSixIndex = -2;
            style.flagSixColor = null;
        }
        if (row > 0) {
            style.hasFlagOne = style.hasFlagFive;
            style.flagOneIndex = style.flagFiveIndex;
            style.flagOneColor = style.flagFiveColor;
            style.flagOneRatio = insideWidth(style.flagFiveRatio, style.flagOneRatio);
        }
        if (row < rowCount - 1) {
            style.hasFlagFour = style.hasFlagFive;
            style.flagFourIndex = style.flagFiveIndex;
            style.flagFourColor = style.flagFiveColor;
            style.flagFourRatio = insideWidth(style.flagFiveRatio, style.flagFourRatio);
        }
        if (col > 0) {
            style.hasFlagTwo = style.hasFlagSix;
            style.flagTwoIndex = style.flagSixIndex;
            style.flagTwoColor = style.flagSixColor;
            style.flagTwoRatio = insideWidth(style.flagSixRatio, style.flagTwoRatio);
        }
        if (col < colCount - 1) {
            style.hasFlagThree = style.hasFlagSix;
            style.flagThreeIndex = style.flagSixIndex;
            style.flagThreeColor = style.flagSixColor;
            style.flagThreeRatio = insideWidth(style.flagSixRatio, style.flagThreeRatio);
        }
        style.hasFlagFive = false;
        style.flagFiveIndex = -1;
        style.flagFiveColor = null;
        style.hasFlagSix = false;
        style.flagSixIndex = -1;
        style.flagSixColor = null;
        // The style's fill reference (tabs) counts as given once it refers to a fill.
        if (style.tabs > 0) {
            style.hasTabs = true;
        }
    }

    /**
     * TableStyleReader records no width for inside lines: they keep the width the side had, or the
     * default line width 0.75 point (9525 EMU) of its parseBorderLine.
     */
    private static float insideWidth(float inside, float side) {
        return inside > 0.0F ? inside : side > 0.0F ? side : 0.75F;
    }

    /**
     * tcPr: the cell's own lines (lnL, lnR, lnT, lnB and the diagonals lnTlToBr, lnBlToTr), fill,
     * margins and vertical anchor, over what the table style gave.
     */
    private void applyCellProps(Element tcPr, TextStyle style, Workbook workbook) {
        List list = tcPr.elements();
        for (int i = 0; i < list.size(); i++) {
            Element child = (Element) list.get(i);
            String name = child.getName();
            if ("lnL".equals(name)) {
                readLine(child, 2, style);
            } else if ("lnR".equals(name)) {
                readLine(child, 3, style);
            } else if ("lnT".equals(name)) {
                readLine(child, 1, style);
            } else if ("lnB".equals(name)) {
                readLine(child, 4, style);
            } else if ("lnTlToBr".equals(name)) {
                readLine(child, 5, style);
            } else if ("lnBlToTr".equals(name)) {
                readLine(child, 6, style);
            } else if ("noFill".equals(name)) {
                style.hasTabs = false;
                style.tabs = 0;
            } else if ("solidFill".equals(name)) {
                // The cell fill is a solid fill record in the workbook's shared attributes, as
                // TableStyleReader builds a style's cell fill.
                ThemeColorParser colors = context.getRelationshipHelper();
                colors.parseColor(child, null, -1);
                if (colors.getColor() != null) {
                    style.hasTabs = true;
                    style.tabs = FillAttrKit.buildFillWithMode(workbook.getSharedAttrLib(), 268435479, -1, false, -1,
                            colors.getColor(), colors.getAlpha());
                }
            }
        }
        // Margins are EMU in the file and thousandths of a point in the cell style (the PPT
        // writer's 7200 default is 0.1 inch).
        String value = tcPr.attributeValue("marL");
        if (value != null) {
            style.hasRotation = true;
            style.rotation = toThousandths(value);
        }
        value = tcPr.attributeValue("marR");
        if (value != null) {
            style.hasScale = true;
            style.scale = toThousandths(value);
        }
        value = tcPr.attributeValue("marT");
        if (value != null) {
            style.hasKerning = true;
            style.kerning = toThousandths(value);
        }
        value = tcPr.attributeValue("marB");
        if (value != null) {
            style.hasOffset = true;
            style.offset = toThousandths(value);
        }
        String anchor = tcPr.attributeValue("anchor");
        if ("t".equals(anchor)) {
            style.hasTextDirection = true;
            style.textDirection = 0;
        } else if ("ctr".equals(anchor)) {
            style.hasTextDirection = true;
            style.textDirection = 1;
        } else if ("b".equals(anchor)) {
            style.hasTextDirection = true;
            style.textDirection = 2;
        }
    }

    private static int toThousandths(String emu) {
        return (int) (NumberParser2.parseFloat(emu, 0.0F) * 1000.0F / DrawConstants.emuPerPoint);
    }

    /**
     * One cell line into its slot (1 top, 2 left, 3 right, 4 bottom, 5 diagonal down, 6 diagonal
     * up), with the width, compound and colour rules of TableStyleReader.parseBorderLine; a line
     * with noFill is given as no line (-2).
     */
    private void readLine(Element ln, int slot, TextStyle style) {
        String width = ln.attributeValue("w");
        float ratio = width != null ? NumberParser2.parseInt(width, 9525) / DrawConstants.emuPerPoint : 0.75F;
        String compound = ln.attributeValue("cmpd");
        int index = 0;
        if ("dbl".equals(compound)) {
            index = 1;
        } else if ("thickThin".equals(compound)) {
            index = 2;
        } else if ("thinThick".equals(compound)) {
            index = 3;
        } else if ("tri".equals(compound)) {
            index = 4;
        }
        com.android.a.a.g color = null;
        if (ln.element("noFill") != null) {
            index = -2;
            ratio = 0.0F;
        } else {
            ThemeColorParser colors = context.getRelationshipHelper();
            colors.parseColor(ln.element("solidFill"), null, -1);
            color = colors.getColor();
        }
        switch (slot) {
            case 1:
                style.hasFlagOne = true;
                style.flagOneIndex = index;
                style.flagOneRatio = ratio;
                style.flagOneColor = color;
                break;
            case 2:
                style.hasFlagTwo = true;
                style.flagTwoIndex = index;
                style.flagTwoRatio = ratio;
                style.flagTwoColor = color;
                break;
            case 3:
                style.hasFlagThree = true;
                style.flagThreeIndex = index;
                style.flagThreeRatio = ratio;
                style.flagThreeColor = color;
                break;
            case 4:
                style.hasFlagFour = true;
                style.flagFourIndex = index;
                style.flagFourRatio = ratio;
                style.flagFourColor = color;
                break;
            case 5:
                style.hasFlagFive = true;
                style.flagFiveIndex = index;
                style.flagFiveRatio = ratio;
                style.flagFiveColor = color;
                break;
            default:
                style.hasFlagSix = true;
                style.flagSixIndex = index;
                style.flagSixRatio = ratio;
                style.flagSixColor = color;
                break;
        }
    }

    /**
     * Applies the first child of parent whose name ends in Fill; false when it has none.
     */
    private boolean applyFirstFill(Element parent, ShapeObject shape, RelationResolver relations) {
        List list = parent.elements();
        for (int i = 0; i < list.size(); i++) {
            Element child = (Element) list.get(i);
            if (child.getName().endsWith("Fill")) {
                applyFill(child, shape, relations);
                return true;
            }
        }
        return false;
    }

    /**
     * The frame's fill: tblPr's own fill, else the table style's background (tblBg: a fill, or a
     * fillRef taken as a solid fill in its colour, as DrawingBinder reads a shape's fillRef).
     */
    private void applyTableFill(Element tblPr, TableStyleReader style, ShapeObject shape, RelationResolver relations) {
        AttributeTable table = shape.getAttributeTable();
        if (tblPr != null && applyFirstFill(tblPr, shape, relations)) {
            return;
        }
        Element tblBg = style != null ? style.getTblBg() : null;
        if (tblBg == null) {
            return;
        }
        Element fill = tblBg.element("fill");
        if (fill != null && applyFirstFill(fill, shape, relations)) {
            return;
        }
        Element fillRef = tblBg.element("fillRef");
        if (fillRef != null) {
            ThemeColorParser colors = context.getRelationshipHelper();
            colors.parseColor(fillRef, null, -1);
            if (colors.getColor() != null || colors.getSchemeIndex() != -1) {
                int alpha = colors.getAlpha();
                shape.setFillAttrIndex(FillAttrKit.buildFillWithMode(table, shape.getFillAttrType(), shape.getFillAttrIndex(),
                        false, colors.getSchemeIndex(), colors.getColor(), alpha));
            }
        }
    }

    /** A fill element onto the frame, as DrawingBinder fills a shape. */
    private void applyFill(Element fill, ShapeObject shape, RelationResolver relations) {
        if (context.getStyleParser().readWithRel(fill, shape, relations, 0)) {
            return;
        }
        shape.setFillAttrIndex(DrawingMlConverter.readFill(shape.getAttributeTable(), shape.getFillAttrType(),
                shape.getFillAttrIndex(), context, fill, relations, null, null, -1));
    }

    public void release() {
        record = null;
        document = null;
        context = null;
        importer = null;
        builder = null;
    }
}
