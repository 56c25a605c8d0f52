package emo.fc.html;

import emo.book.model.CellAttribute;
import emo.book.model.LibSet;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.book.text.model.AttributeSet2;
import emo.book.text.model.Paragraph;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import app.doors.AttributeStore;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.WorkbookHolder;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter {
    protected AttributeStore context;
    private HtmlExportSupport exportSupport;
    private TableModel currentTableView;
    private LibSet docStyle;
    private WPDocument document;
    private WorkbookHolder bookHolder;
    private Workbook book;
    private AttributeStyleManager attrHelper;
    private byte alignment;
    private CellRange[] cellBorders;
    private CssStyleWriter exportState;
    private Vector<Long> startPositions = new Vector<>();
    private Vector<Long> endPositions = new Vector<>();

    private void writeSheetTable(Element element, Object[] os) {
        try {
            // Only a selection made of exactly one cell range is exported as a table; multiple
            // ranges, or no range, write nothing.
            if (this.cellBorders != null && this.cellBorders.length == 1) {
                if (this.currentTableView == null) {
                    return;
                }
            } else {
                return;
            }

            if (this.bookHolder == null) {
                return;
            }
            if (this.book == null) {
                this.book = this.bookHolder.getWorkbook();
                if (this.book == null) {
                    return;
                }
            }

            SheetView sheet = this.book.getSheet(this.currentTableView.getSheetID());
            if (sheet == null) {
                return;
            }

            DoorsRecord record = sheet.getRecord();
            if (record == null) {
                return;
            }

            if (this.docStyle == null) {
                this.docStyle = this.book.getLibSet();
            }

            Vector mergedRanges = null;
            if (sheet.getMergedRanges() != null) {
                // Matched merged ranges are removed from this list as rows are passed, so a copy
                // is used to leave the sheet's own list unchanged.
                mergedRanges = (Vector) sheet.getMergedRanges().clone();
            }

            AttributeSet2 attributes = ((Paragraph) os[0]).getAttributes();
            int startRow = this.cellBorders[0].getStartRow();
            int endRow = this.cellBorders[0].getEndRow();
            int startColumn = this.cellBorders[0].getStartColumn();
            int endColumn = this.cellBorders[0].getEndColumn();
            int colCount = this.currentTableView.getEndCol();
            // Widths are indexed relative to startColumn, so array[0] is the width of startColumn.
            float[] array = new float[endColumn - startColumn + 1];
            for (int i = 0; i <= endColumn - startColumn; ++i) {
                int width = sheet.columnWidthAt(i + startColumn, 16263);
                // The maximum int marks a width with no value; 25000 is used instead and becomes
                // 25.0 after the division below.
                if (0x7fffffff == width) {
                    width = 25000;
                }
                // Stored widths are divided by 1000, e.g. 12500 becomes 12.5.
                array[i] = ((float) width) / 1000f;
            }

            Element table = element.addElement("table");
            int tableWidth = CellUtil.computeTableWidth(attributes, record,
                    this.attrHelper.getDirection(attributes) == 1, this.document, this.attrHelper);

            int[] indices = CellUtil.collectTableIndices(record);

            TextStyle defaultStyle = this.docStyle.cellAt(sheet.getDefaultStyleId());

            boolean needRaoPai = this.attrHelper.isNeedRaoPai(attributes);
            String tableStyle = this.buildTableStyle(table, record, sheet, tableWidth, indices, attributes,
                    this.currentTableView, this.currentTableView.getColCount() - 1 == endColumn - startColumn + 1,
                    needRaoPai, false);

            // Null or zero means the table has no border flag set.
            Integer borderFlag = (Integer) record.getAttr(203, 0);
            boolean bordered = (borderFlag != null && borderFlag.intValue() != 0);

            // column spans of merged cells written so far, stored as start/end pairs
            IntArrayList mergedSpans = new IntArrayList();
            boolean layoutFlag = Integer.valueOf(1).equals(record.getAttr(203, 12));

            Element thead = null;
            int splitBoundaryIndex = 0;
            boolean skipMergeCheck = false;
            int row = startRow;

            while (row <= endRow) {
                boolean headerRow = sheet.rowFlagAt(row, 16262) == 1;
                // A THEAD is opened only when header rows begin at row 0. The first non-header row
                // clears it, so later header rows go into the table body.
                if (row == 0 && headerRow) {
                    thead = table.addElement("THEAD");
                }

                DefaultIValue rowAttrs = new DefaultIValue();
                Element tr;
                if (thead != null && headerRow) {
                    tr = this.addTableRow(thead, row, sheet, rowAttrs);
                } else {
                    tr = this.addTableRow(table, row, sheet, rowAttrs);
                    thead = null;
                }

                // Columns at or past splitBoundaryIndex are not treated as content for this row.
                splitBoundaryIndex = this.findCellColumnBackward(splitBoundaryIndex, row, startColumn, endColumn,
                        colCount, sheet);

                int col = startColumn;
                // firstColumn moves right past indented cells with no content, so those columns
                // are not counted in the left margin.
                int firstColumn = col;
                TextStyle leftBorderStyle = null;
                DefaultIValue leftMargin = null;
                int leftNextRow = -1;
                TextStyle rightBorderStyle = null;
                DefaultIValue rightMargin = null;
                int rightNextRow = -1;
                boolean cellWritten = false;
                boolean inContent = false;

                while (col <= endColumn) {
                    CellAttribute cell = sheet.cellAt(row, col);
                    if (cell != null && TableUtils.getCellValue(sheet, row, col) instanceof ComposeElement
                            && col < splitBoundaryIndex) {
                        TextStyle cellStyle = this.docStyle.cellAt(cell.getAttrIndex());
                        if (!inContent) {
                            // Columns from firstColumn up to the first content cell are written as
                            // one spanning margin cell.
                            int leftCount = col - firstColumn;
                            if (leftCount > 0) {
                                // columns before the first content cell become a left row margin
                                int marginWidth = 0;
                                for (int i = 0; i < leftCount; i++) {
                                    marginWidth += (int) (array[i] * MeasureUtil.pixelsPerPoint);
                                }
                                DefaultIValue marginAttrs = this.addTableCell(tr, marginWidth, leftCount,
                                        "mso-row-margin-left", rowAttrs);
                                int nextRow = row + 1;
                                if (nextRow <= endRow) {
                                    try {
                                        ElementContainer cellForGrid = this.currentTableView.getCellForGrid(nextRow,
                                                col - 1);
                                        // The margin is linked to the next row only if that row's
                                        // grid cell is present and not covered, and its content
                                        // starts at startColumn. Its style is then used for the
                                        // margin's bottom border after the row is written.
                                        if (cellForGrid != null && !cellForGrid.isCovered()
                                                && this.findCellColumnForward(nextRow, startColumn, endColumn,
                                                        sheet) == startColumn) {
                                            leftBorderStyle = TableUtils.getLibStyleAt(sheet,
                                                    cellForGrid.getRange().getStartRow(),
                                                    cellForGrid.getRange().getStartColumn());
                                            leftMargin = marginAttrs;
                                            leftNextRow = nextRow;
                                        }
                                    } catch (Exception e) {
                                        ShapeUtil.logException(e);
                                    }
                                }
                                // Once a row has a margin, span-overlap tracking stops for the
                                // rest of the table.
                                skipMergeCheck = true;
                            }
                            inContent = true;
                        }

                        if (cellStyle == null) {
                            cellStyle = new TextStyle();
                        }

                        // Indented cells are matched against merged ranges that start in this
                        // column. Other cells are written one column at a time.
                        if (mergedRanges != null && cellStyle.hasIndent && cellStyle.indent) {
                            int size = mergedRanges.size();
                            boolean matched = false;
                            for (int index = 0; index < size; index++) {
                                CellRange range = (CellRange) mergedRanges.get(index);
                                if (range == null || col != range.getStartColumn()) {
                                    continue;
                                }
                                // The span end is exclusive and is clamped to endColumn, so the
                                // last selected column is left out of mergedWidth when a range
                                // reaches or passes it.
                                int spanEnd = range.getEndColumn() + 1;
                                if (spanEnd > endColumn) {
                                    spanEnd = endColumn;
                                }
                                int rangeStartRow = range.getStartRow();
                                // Only the top row of a merged range writes the cell. Lower rows
                                // just skip the covered columns.
                                if (row == rangeStartRow) { // merged-range start
                                    float mergedWidth = 0.0F;
                                    for (int column = col; column < spanEnd; column++) {
                                        mergedWidth += array[column - startColumn];
                                    }

                                    // The bottom edge style comes from the cell in the range's
                                    // last row, so the merged cell shows that row's bottom border.
                                    // The style is cloned first so the shared library style is not
                                    // changed.
                                    CellAttribute bottomCell = sheet.cellAt(range.getEndRow(), col);
                                    if (bottomCell != null) {
                                        TextStyle bottomStyle = this.docStyle.cellAt(bottomCell.getAttrIndex());
                                        if (bottomStyle != null) {
                                            cellStyle = (TextStyle) cellStyle.clone();
                                            cellStyle.hasFlagFour = bottomStyle.hasFlagFour;
                                            cellStyle.flagFourColor = bottomStyle.flagFourColor;
                                            cellStyle.flagFourIndex = bottomStyle.flagFourIndex;
                                            cellStyle.flagFourRatio = bottomStyle.flagFourRatio;
                                        }
                                    }

                                    // The style is resolved at the range's last column, so
                                    // right-edge attributes come from the far side of the merge.
                                    cellStyle = CellUtil.resolveCellStyle(cellStyle, this.docStyle, sheet, row,
                                            range.getEndColumn());

                                    this.writeCell(tr, record, sheet, row, col, endRow + 1, splitBoundaryIndex,
                                            cellStyle, range, mergedWidth, layoutFlag, bordered, tableStyle,
                                            defaultStyle);

                                    // This records each multi-column merge span. If a new span
                                    // starts or ends strictly inside an earlier one, the list is
                                    // dropped and checking stops for the whole table.
                                    if (!skipMergeCheck && range.getColumnCount() > 1) {
                                        int pairCount = mergedSpans.size() / 2;
                                        for (int pair = 0; pair < pairCount; pair++) {
                                            if (col > mergedSpans.get(pair) && col < mergedSpans.get(pair + 1)
                                                    || spanEnd > mergedSpans.get(pair)
                                                            && spanEnd < mergedSpans.get(pair + 1)) {
                                                mergedSpans.dispose();
                                                mergedSpans = null;
                                                skipMergeCheck = true;
                                                break;
                                            }
                                        }
                                        if (!skipMergeCheck) {
                                            mergedSpans.add(col);
                                            mergedSpans.add(spanEnd);
                                        }
                                    }

                                    // This skips every column the merge covers, including columns
                                    // past endColumn; the outer loop bound ends the row.
                                    col += range.getColumnCount();
                                    // A single-row range is complete after this row, so it is
                                    // removed to shorten later searches.
                                    if (rangeStartRow == range.getEndRow()) {
                                        mergedRanges.remove(index);
                                        cellWritten = true;
                                    }
                                    matched = true;
                                    break;
                                }
                                // Rows inside a range write nothing for it; only its columns are
                                // skipped.
                                if (row > rangeStartRow && row < range.getEndRow()) {
                                    col = range.getColumnCount() + col;
                                    matched = true;
                                    break;
                                }
                                // On the range's last row, the range is removed because no later
                                // row can match it.
                                if (row == range.getEndRow()) {
                                    col = range.getColumnCount() + col;
                                    mergedRanges.remove(index);
                                    matched = true;
                                    break;
                                }
                            }

                            // An indented cell that no range claims is written as a plain cell,
                            // with its indent flags cleared.
                            if (!matched) {
                                TextStyle plainStyle = (TextStyle) cellStyle.clone();
                                plainStyle.indent = false;
                                plainStyle.hasIndent = false;
                                this.writeCell(tr, record, sheet, row, col, endRow + 1, splitBoundaryIndex,
                                        plainStyle, null, array[col - startColumn], layoutFlag, bordered, tableStyle,
                                        defaultStyle);
                                col++;
                                cellWritten = true;
                            }
                        } else {
                            int nextCol = col + 1;
                            int lastRow = endRow + 1;
                            this.writeCell(tr, record, sheet, row, col, lastRow, splitBoundaryIndex,
                                    cellStyle, null, array[col - startColumn], layoutFlag, bordered, tableStyle,
                                    defaultStyle);
                            col = nextCol;
                            cellWritten = true;
                        }
                    } else if (inContent) {
                        // Once content has started, cells without composed content that lie before
                        // the boundary are skipped without writing a td.
                        if (cell != null && col < splitBoundaryIndex) {
                            col++;
                            continue;
                        }

                        // the remaining columns become a right row margin
                        int marginWidth = 0;
                        for (int column = col; column <= endColumn; column++) {
                            marginWidth += (int) (array[column - startColumn] * MeasureUtil.pixelsPerPoint);
                        }
                        rightMargin = this.addTableCell(tr, marginWidth, endColumn - col + 1,
                                "mso-row-margin-right", rowAttrs);

                        int nextRow = row + 1;
                        boolean linked = false;
                        if (nextRow <= endRow) {
                            try {
                                ElementContainer cellForGrid = this.currentTableView.getCellForGrid(nextRow, col);
                                // The right margin is linked only when the next row's grid cell at
                                // this column is present and not covered, and that row's content
                                // runs to endColumn.
                                if (cellForGrid != null && !cellForGrid.isCovered()
                                        && this.findCellColumnBackward(splitBoundaryIndex, nextRow, startColumn,
                                                endColumn, colCount, sheet) == endColumn + 1) {
                                    int linkedRow = cellForGrid.getRange().getStartRow();
                                    int linkedColumn = cellForGrid.getRange().getStartColumn();
                                    rightBorderStyle = TableUtils.getLibStyleAt(sheet, linkedRow, linkedColumn);
                                    rightNextRow = nextRow;
                                    linked = true;
                                }
                            } catch (Exception e) {
                                ShapeUtil.logException(e);
                            }
                        }
                        // An unlinked right margin gets no bottom border, so its reference is
                        // dropped.
                        if (!linked) {
                            rightMargin = null;
                        }
                        skipMergeCheck = true;
                        break;
                    } else {
                        col++;
                        if (cell != null && this.docStyle.cellAt(cell.getAttrIndex()) != null
                                && this.docStyle.cellAt(cell.getAttrIndex()).indent) {
                            firstColumn++;
                        }
                    }
                }

                // A row with no written cell still gets filler content, so the tr is not left
                // empty.
                if (!cellWritten) {
                    this.fillEmptyRow(tr);
                }
                if (rowAttrs.size() > 0) {
                    // Row margin properties collected by addTableCell are emitted as one style
                    // attribute on the tr.
                    rowAttrs.setQuoteStrategy(2);
                    tr.add(new CompoundAttribute("style", rowAttrs));
                }

                // bottom borders of the row margins
                if (leftMargin != null || rightMargin != null) {
                    try {
                        TextStyle sheetStyle = this.docStyle.cellAt(sheet.getDefaultStyleId());
                        if (sheetStyle == null) {
                            sheetStyle = CellUtil.getDefaultCellStyle(record);
                        }

                        // A value of -2, or a missing value, means no table-level border line. In
                        // that case the line type is -2, with no color and width 0.
                        Integer borderType = (Integer) record.getAttr(203, 18);
                        int lineType;
                        com.android.a.a.g lineColor;
                        float lineWidth;
                        if (borderType != null && borderType.intValue() != -2) {
                            lineType = borderType;
                            Integer colorIndex = (Integer) record.getAttr(203, 19);
                            if (colorIndex != null) {
                                lineColor = TableUtils.toColor(colorIndex.intValue());
                            } else {
                                lineColor = null;
                            }
                            Float width = (Float) record.getAttr(203, 20);
                            if (width != null) {
                                lineWidth = width;
                            } else {
                                lineWidth = 0.0F;
                            }
                        } else {
                            lineColor = null;
                            lineType = -2;
                            lineWidth = 0.0F;
                        }

                        // The linked cell's own bottom line takes priority when it has a real
                        // index (not -1). Otherwise the sheet default is used.
                        if (leftMargin != null && leftBorderStyle != null) {
                            if (leftBorderStyle.hasFlagOne && leftBorderStyle.flagOneIndex != -1) {
                                this.exportState.addBorderLineWithCss(leftBorderStyle.flagOneColor,
                                        leftBorderStyle.flagOneIndex, leftBorderStyle.flagOneRatio, leftMargin,
                                        "border-bottom", "mso-border-bottom-alt");
                            } else if (sheetStyle != null) {
                                // For a next row of 0 on an unbordered table, the sheet default
                                // style decides; in every other case the table-level line is used.
                                if (leftNextRow == 0 && !bordered) {
                                    if (sheetStyle.hasFlagOne) {
                                        this.exportState.addBorderLineWithCss(sheetStyle.flagOneColor,
                                                sheetStyle.flagOneIndex, sheetStyle.flagOneRatio, leftMargin,
                                                "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.exportState.addBorderLineWithCss(lineColor, lineType, lineWidth,
                                            leftMargin, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                        if (rightMargin != null && rightBorderStyle != null) {
                            if (rightBorderStyle.hasFlagOne && rightBorderStyle.flagOneIndex != -1) {
                                this.exportState.addBorderLineWithCss(rightBorderStyle.flagOneColor,
                                        rightBorderStyle.flagOneIndex, rightBorderStyle.flagOneRatio, rightMargin,
                                        "border-bottom", "mso-border-bottom-alt");
                            } else if (sheetStyle != null) {
                                if (rightNextRow == 0 && !bordered) {
                                    if (sheetStyle.hasFlagOne) {
                                        this.exportState.addBorderLineWithCss(sheetStyle.flagOneColor,
                                                sheetStyle.flagOneIndex, sheetStyle.flagOneRatio, rightMargin,
                                                "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.exportState.addBorderLineWithCss(lineColor, lineType, lineWidth,
                                            rightMargin, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                    } catch (Exception e) {
                        ShapeUtil.logException(e);
                    }
                }

                row++;
            }
        } catch (Exception e) {
            // Any failure is logged and the elements already added are left in place.
            ShapeUtil.logException(e);
        }
    }

    // Dispatches on the export mode: 0 writes runs, 1 sheet cells, 2 a sheet table.
    private void writeByMode(Element element, Object[] os, int mode) {
        // Dispatch reads the alignment field: 0 writes runs, 1 writes sheet cells, and 2 writes a
        // sheet table. The mode argument is passed only to writeRun. Any other value writes
        // nothing.
        byte alignment = this.alignment;
        if (alignment == 0) {
            this.writeRun(element, os, mode);
        } else if (alignment == 1) {
            this.writeSheetCells(element);
        } else if (alignment == 2) {
            this.writeSheetTable(element, os);
        }
    }

    private void applyBackground(DefaultIValue value, TextStyle style) {

        // A tabs value of 0 means no fill and is written as a transparent background.
        if (style != null && style.hasTabs && style.tabs == 0) {

            value.addAttribute("background", "transparent");

        } else if (style != null && style.hasTabs && style.tabs != 0) {

            // A non-zero tabs value is a fill index. Shading is written only when that fill is
            // transparent and its effect index is 2; otherwise no background is added.
            if (FillAttrKit.isFillTransparent(context, 268435479, style.tabs)
                    && FillAttrKit.getFillEffectIndex(context, 268435479, style.tabs) == 2) {

                this.exportState.addShading(value, FillAttrKit.getFillColor(context, 268435479, style.tabs),
                        FillAttrKit.getFillColor2(context, 268435479, style.tabs),
                        FillAttrKit.getFillTypeIndex(context, 268435479, style.tabs));
            }
        }
    }
}
