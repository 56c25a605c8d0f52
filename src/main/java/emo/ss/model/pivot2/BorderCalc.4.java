package emo.ss.model.pivot2;

import com.android.a.a.g;
import emo.book.model.CellAttribute;
import emo.book.model.FilterBase;
import emo.book.model.PivotCell;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.object.FormulaCommonError;
import emo.resource.option.FormulaStrings;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.pivot.ItemTable;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.RowModel;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import java.util.Vector;

public class BorderCalc implements Disposable, SheetDataProvider {

    private Vector<Object> cache;

    private Vector<Object> secondCache;

    private int rowIndex, colIndex;

    private PivotLayout rowState, colState;

    private CellRange body, head, body2, summaryRange;

    private int[] pairBuffer = new int[2];

    private int lastIndex = -1;

    private int[][] valueGrid;

    private Vector<Vector> borderRows = new Vector<Vector>();

    BorderSpec owner;

    private RowModel model;
    private SheetView context3;
    private CellRange sourceRange;
    private IntArrayList style;
    private DragHandleController context2;
    private PivotCache dataSource;
    private int activeIndex2;


    private void renderRange(SheetView sheet, int[][] grid) {
        if ((summaryRange.getEndRow() + sourceRange.getStartRow() > 1048575 || summaryRange.getEndColumn() + sourceRange.getStartColumn() > 16383)
                && MessageDialog.showOnUiThread("") != 0) {
            return;
        }

        drawItemLabels(sheet, model.getFrontCells(), sourceRange);

        rowState.paintLayout(sheet, sourceRange.getStartRow() + body.getStartRow(), sourceRange.getStartColumn() + body.getStartColumn(), false, model);
        colState.paintLayout(sheet, sourceRange.getStartRow() + head.getStartRow(), sourceRange.getStartColumn() + head.getStartColumn(), model.visible, model);
        clearRange();

        Vector<FilterBase> rowItems = model.getAttachments();
        int rowCount = rowItems.size();
        int colCount = model.getBottomItems().size();
        ItemTable colTable = model.getCellList();
        int tableCount = colTable.size();
        boolean colSummary = (model.isBordered() && (colCount > 0 || tableCount > 0)) || (colCount == 0 && tableCount > 0);
        boolean rowSummary = (model.isVisible() && (rowCount > 0 || tableCount > 0)) || (rowCount == 0 && tableCount > 0);
        if (rowCount == 1 && rowItems.get(0) instanceof ItemTable) {
            rowSummary = false;
        }
        int colLabelCol = 0;
        if (tableCount == 0 && !model.keepsLabels()) {
            rowSummary = false;
            colSummary = rowSummary;
        }

        if (model.visible && colState.isGrouped() && colCount == 1) {
            int row = head.getStartRow() + sourceRange.getStartRow();
            if (row <= 1048575) {
                colLabelCol = head.getEndColumn() + sourceRange.getStartColumn() - tableCount + 1;
                ItemTable grid2 = model.getCellList();
                TextStyle style1 = new TextStyle();
                style1.hasType = true;
                style1.type = 3;
                for (int i = 0; i < tableCount; i++) {
                    int colCur = colLabelCol + i;
                    if (colCur > 16383)
                        break;
                    String value = grid2.getName(i);
                    sheet.setCellText(row, colCur, value);
                    sheet.setCellStyle(row, colCur, style1, 1024);
                }
            }
            colSummary = true;
        } else {
            if (colSummary) {
                if (colState.isGrouped() && colCount == 1) {
                    colSummary = false;
                } else {
                    colLabelCol = head.getStartColumn() + sourceRange.getStartColumn() + colState.getCursor();
                    if (colState.isGrouped()) {
                        ItemTable table = model.getCellList();
                        int row = head.r0() + sourceRange.r0() + 1;
                        int startCol = head.c1() + sourceRange.c0() - tableCount + 1;
                        for (int i = 0; i < tableCount; i++) {
                            setCellValue(sheet, row, startCol + i, table.getName(i));
                        }
                    } else {
                        int row = head.r0() + 1;
                        if (row > head.r1())
                            row = head.r1();
                        setCellValue(sheet, row + sourceRange.r0(), colLabelCol, colCount > 0 ? FormulaStrings.total : "");
                    }
                }
            }
        }
        int rowLabelRow = 0;
        if (rowSummary) {
            rowLabelRow = body.r0() + sourceRange.r0() + rowState.getCursor();
            if (rowState.isGrouped()) {
                ItemTable table = model.getCellList();
                int col = body.c0() + sourceRange.c0();
                for (int i = 0; i < tableCount; i++) {
                    setCellValue(sheet, rowLabelRow + i + 1, col, table.getName(i).concat(""));
                }
            } else {
                rowLabelRow = rowLabelRow + (rowCount > 0 ? 1 : 0);
                setCellValue(sheet, rowLabelRow, body.c0() + sourceRange.c0(), rowCount > 0 ? FormulaStrings.total : "");
            }
        }
        if(grid != null && grid.length != 0 && grid[0].length != 0) {
            if (colSummary && rowSummary && tableCount > 0 && !rowState.writeValues(sheet, all_r1() + sourceRange.r0(), colLabelCol))
                colState.writeValues(sheet, rowLabelRow, summaryRange.c1() + sourceRange.c0());

            if (cache != null)
                cache.removeAllElements();
            rowState.setIndexMap(valueGrid);
            colState.setIndexMap(valueGrid);

            cache = (rowState.buildValueRows(sheet) != null ? rowState : colState).buildValueRows(sheet);

            // Evaluate placeholder fields and keep their non-zero results in the cache
            Vector<PivotField> pinnedCells = model.getPinnedCells();
            for (int i = pinnedCells.size(); --i >= 0; ) {
                PivotField bdnPr = pinnedCells.get(i);
                if (bdnPr.isPlaceholder()) {
                    ValueWrapper vw = dataSource.getField(bdnPr.getParentId(), true);
                    if (vw != null) {
                        pairBuffer[0] = 0;
                        pairBuffer[1] = 0;
                        Object val = CellFormulaEvaluator.calculateValue(vw, context3, rowIndex, colIndex, this );
                        if (val instanceof Boolean) {
                            val = ((Boolean) val) ? 1L : 0L;
                        }
                        if (val != null && !(val instanceof FormulaCommonError) && ((Number) val).doubleValue() != 0)
                            cache.set(i, ((Number) val).doubleValue());
                    }
                }
            }

            if (tableCount > 0) {
                if (tableCount == 1 && body.getStartRow() != 0) {
                    setCellValue(sheet, sourceRange.r0(), sourceRange.c0(), colTable.getName(0));
                }
                if (rowState.getPivotCell() != null || colState.getPivotCell() != null) {
                    rowIndex = 0;
                    activeIndex2 = 0;
                    lastIndex = -1;
                    if (dataSource.hasPageFields()) {
                        Vector<Object> values = new Vector<Object>();
                        computeBlockInto(rowState, colState, 0, 0, rowState.getCursor(), 0, grid[0].length - 1, colSummary, values);
                        if (rowSummary) {
                            if (!rowState.isGrouped())
                                tableCount = 1;

                            Object[] ret = new Object[this .summaryRange.getColumnCount()];
                            for (int i = 0; i < tableCount; i++) {
                                int row = rowIndex + this .summaryRange.getStartRow() + sourceRange.getStartRow();
                                if (row > 1048575 || rowIndex > this .summaryRange.getEndRow())
                                    break;
                                if (values.size() != 0) {
                                    accumulateValues(values, ret,  rowState.getGroupIndex(), i);
                                    for (int j = 0; j < this .summaryRange.getColumnCount(); j++) {
                                        int col = this .summaryRange.getStartColumn() + sourceRange.getStartColumn() + j;
                                        if (col > 16383)
                                            break;
                                        putValue(row, col, ret[j]);
                                        ret[j] = null;
                                    }

                                } else {
                                    pairBuffer[0] = 0;
                                    pairBuffer[1] = grid[0].length - 1;
                                    activeIndex2 = i;
                                    computeBlockValues(-1, colState, colSummary, 0, grid[0].length - 1, 0, values);
                                }
                                rowIndex++;
                            }
                        }

                    } else {
                        int groupType = model.getCellList().getIndex(activeIndex2);
                        if (groupType == 2 || groupType == 14) {
                            borderRows.removeAllElements();
                            int pivotIndex = activeIndex2;
                            int count = colTable.size();
                            for (int i = 0; i < count; i++) {
                                colIndex = 0;
                                activeIndex2 = i;
                                Vector<Object> values = new Vector<Object>();
                                collectLeafValues(colState, 0, 0, colState.getCursor(), 0, grid[0].length - 1, values);
                                borderRows.add(values);
                            }
                            activeIndex2 = pivotIndex;
                            colIndex = 0;
                        }

                        writeRecords(rowState, colState, 0, 0, rowState.getCursor(), 0, grid[0].length - 1, colSummary);

                        if (rowSummary) {
                            if (!rowState.isGrouped()) {
                                pairBuffer[0] = 0;
                                pairBuffer[1] = grid[0].length - 1;
                                computeBlock(-1, colState, colSummary, 0, grid[0].length - 1, 0, 1);

                            } else {
                                int count = colTable.size();
                                for (int i = 0; i < count; i++) {
                                    pairBuffer[0] = 0;
                                    pairBuffer[1] = grid[0].length - 1;
                                    activeIndex2 = i;
                                    computeBlock(-1, colState, colSummary, 0, grid[0].length - 1, 0, 1);
                                    rowIndex++;
                                }
                            }
                        }
                    }
                }
            }

            if (model.isEditable()) {
                int startRow = sourceRange.getStartRow();
                int startCol = sourceRange.getStartColumn();
                String s1 = CellTextUtil.formatAbsoluteAddress(body.c0() + startCol, 0, body.getColumnCount(), 1048575);
                int nr = (model.getFrontCells().size() > 0 ? body2 : head).r0();
                String s2 = CellTextUtil.formatAbsoluteAddress(0, startRow + nr, 16383, summaryRange.r0() - nr);
                NamedRangeManager.setPrintTitles(sheet.getWorkbook(), sheet, new String[]{s2, s1});
            }
            if (context2 == null) {
                context2 = new DragHandleController(this);
            }
            sortCells(sheet);
            sheet.addFlags(16777216L);
        } else {
            if (tableCount == 1 && body.getStartRow() != 0) {
                sheet.setCellText(sourceRange.r0(), sourceRange.c0(), colTable.getName(0));
            }

            sheet.addFlags(16777216L);
        }
    }

    public static void setupLib(Workbook book) {

    }

    private void applyStyle(Workbook book, g textColor, g bgColor, TextStyle style) {
        if(textColor != null){
            style.hasColor = true;
            style.color = textColor;
        }
        if(bgColor != null){
            style.setSharedAttr(book ,bgColor);
        }
    }

    private void drawPivotBorders(Workbook book, SheetView sheet, int minRow, int maxRow, int startCol, int endCol, int style) {
        Vector<FilterBase> rowItems = model.getAttachments();
        // 2 marks selectable fields (or every field for style -1), 1 marks item tables
        byte[] baseStyle = new byte[rowItems.size()];
        for (int i = rowItems.size(); --i >= 0; ) {
            if (style == -1)
                baseStyle[i] = 2;
             else {
                FilterBase item = rowItems.elementAt(i);
                if (item instanceof PivotField && ((PivotField) item).isSelectable())
                    baseStyle[i] = 2;
                else if (item instanceof ItemTable)
                    baseStyle[i] = 1;
            }
        }

        g c;
        TextStyle groupStyle = new TextStyle();
        TextStyle borderStyle = new TextStyle();

        if (style != 1 && style != 6) {
            if (style != 5 && style != 9) {
                if (style == 7) {
                    groupStyle.setSharedAttr(book, g.c);
                    c = sheet.getLineColor();
                    if (c == null)
                        c = g.e;
                    borderStyle.setSharedAttr(book, g.c);
                    borderStyle.hasFlagThree = true;
                    groupStyle.hasFlagTwo = true;
                    borderStyle.flagThreeIndex = 0;
                    groupStyle.flagTwoIndex = 0;
                    borderStyle.flagThreeRatio = 0.25F;
                    groupStyle.flagTwoRatio = 0.25F;
                    borderStyle.flagThreeColor = c;
                    groupStyle.flagTwoColor = c;
                } else if (style == 8) {
                    borderStyle.hasFlagThree = true;
                    groupStyle.hasFlagFour = true;
                    borderStyle.flagThreeIndex = 0;
                    groupStyle.flagFourIndex = 0;
                    borderStyle.flagThreeRatio = 0.25F;
                    groupStyle.flagFourRatio = 0.25F;
                    groupStyle.flagFourColor = g.c;
                    c = sheet.getLineColor();
                    if (c == null)
                        c = g.e;
                    borderStyle.flagThreeColor = c;
                } else if (style == -1) {
                    groupStyle.setSharedAttr(book, g.c);
                    groupStyle.hasFlagTwo = true;
                    borderStyle.hasFlagTwo = true;
                    borderStyle.hasFlagThree = true;
                    groupStyle.flagTwoIndex = 0;
                    borderStyle.flagTwoIndex = 0;
                    borderStyle.flagThreeIndex = 0;
                    groupStyle.flagTwoRatio = 0.25F;
                    borderStyle.flagTwoRatio = 0.25F;
                    borderStyle.flagThreeRatio = 0.25F;
                } else {
                    borderStyle.hasFlagFour = true;
                    groupStyle.hasFlagFour = true;
                    borderStyle.flagFourIndex = 0;
                    groupStyle.flagFourIndex = 0;
                    borderStyle.flagFourRatio = 0.25F;
                    groupStyle.flagFourRatio = 0.25F;
                    groupStyle.flagFourColor = borderStyle.flagFourColor = g.c;
                }
            } else {
                groupStyle.setSharedAttr(book, g.c);
                borderStyle.hasFlagThree = true;
                groupStyle.hasFlagTwo = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagTwoRatio = 2.25F;
                borderStyle.setSharedAttr(book, g.c);
                borderStyle.flagThreeIndex = 1;
                borderStyle.flagThreeRatio = 0.25F;
                if (style == 9) {
                    groupStyle.flagTwoRatio = 0.25F;
                    groupStyle.flagTwoColor = borderStyle.flagThreeColor = ConstantPool.paletteOliveDark;
                }
                if (style == 5) {
                    borderStyle.flagThreeColor = ConstantPool.paletteDarkBlue;
                }
            }
        } else {
            groupStyle.setSharedAttr(book, g.c);
            borderStyle.hasFlagThree = true;
            groupStyle.hasFlagTwo = true;
            borderStyle.flagThreeIndex = 0;
            groupStyle.flagTwoIndex = 0;
            borderStyle.flagThreeRatio = 0.25F;
            groupStyle.flagTwoRatio = 0.25F;
            borderStyle.setSharedAttr(book, g.c);
        }

        applyCellStyle(sheet, minRow, startCol, maxRow, startCol, groupStyle);
        if (style == 9) {
            PivotCell[][] grid = rowState.getPivotCell();
            if (grid != null) {
                PivotCell[] rowCells = grid[grid.length - 1];

                TextStyle whiteBottom = new TextStyle();
                whiteBottom.hasFlagFour = true;
                whiteBottom.flagFourIndex = 0;
                whiteBottom.flagFourRatio = 0.25F;
                whiteBottom.flagFourColor = g.c;
                for (int i = rowCells.length; --i >= 0; ) {
                    if (rowCells[i] != null)
                        styleCell(sheet, minRow + i, endCol, borderStyle);
                    else
                        styleCell(sheet, minRow + i, endCol, whiteBottom);
                }
            }
        } else
            applyCellStyle(sheet, minRow, endCol, maxRow, endCol, borderStyle);

        groupStyle.resetAll();
        if (rowState.getPivotCell() == null) {
            if (style == 0) {
                groupStyle.hasFlagTwo = true;
                groupStyle.hasFlagFour = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagFourIndex = 0;
                groupStyle.flagTwoRatio = 0.25F;
                groupStyle.flagFourRatio = 0.25F;
                groupStyle.flagTwoColor = g.c;
            } else if (style == 1) {
                groupStyle.hasFlagTwo = true;
                groupStyle.hasFlagFour = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagFourIndex = 0;
                groupStyle.flagFourRatio = 2.0F;
                groupStyle.flagTwoRatio = 0.25F;
                groupStyle.flagTwoColor = g.c;
                c = ConstantPool.paletteIvory;
                groupStyle.setSharedAttr(book, c);
            } else if (style == 2) {
                c = ConstantPool.paletteGrey51;
                groupStyle.setSharedAttr(book, c);
            } else if (style == 3) {
                c = ConstantPool.paletteIndigoGrey;
                groupStyle.setSharedAttr(book, c);
            } else if (style == 4 || style == 8 || style == 9) {
                c = g.k;
                groupStyle.setSharedAttr(book, c);
            } else if (style == 5) {
                groupStyle.hasFlagTwo = true;
                groupStyle.hasFlagOne = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagOneIndex = 0;
                groupStyle.flagOneRatio = 2.0F;
                groupStyle.flagTwoRatio = 0.25F;
                groupStyle.flagOneColor = g.g;
                groupStyle.flagTwoColor = g.c;
            } else if (style == 6) {
                groupStyle.hasFlagTwo = true;
                groupStyle.hasFlagFour = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagFourIndex = 0;
                groupStyle.flagFourRatio = 2.0F;
                groupStyle.flagTwoRatio = 0.25F;
                groupStyle.flagTwoColor = g.c;
            } else if (style == 7) {
                groupStyle.hasFlagTwo = true;
                groupStyle.hasFlagFour = true;
                groupStyle.flagTwoIndex = 0;
                groupStyle.flagFourIndex = 0;
                groupStyle.flagTwoRatio = 0.25F;
                groupStyle.flagFourRatio = 0.25F;
                groupStyle.flagTwoColor = g.c;
            }

            int slot = book.getLibSet().addStyle(groupStyle);
            setCellAttrRange(sheet, sourceRange.r0() + summaryRange.r0(), sourceRange.c0() + summaryRange.c0(), sourceRange.r0() - 1 + summaryRange.r1(), sourceRange.c0() + summaryRange.c1(), slot);
        } else {
            groupStyle.setSharedAttr(book, g.c);
            int slot = book.getLibSet().addStyle(groupStyle);
            int borderStyleId = book.getLibSet().addStyle(borderStyle);
            int endCol2 = body.c1() + startCol;
            TextStyle[] styleTable = createPresetStyles(book, style);
            boolean flagStyle = (style == 7 || style == 6 || style == 4 || style == 3 || style == 1);
            int[] borderSpanIds = null;
            TextStyle bkStyle = null;
            while (minRow <= maxRow) {
                int endCol3 = applyCellBorders(sheet, minRow, startCol, endCol2, baseStyle, styleTable, slot, style);
                if (endCol3 < 0 || endCol3 > 16383) {
                    if (borderSpanIds == null)
                        borderSpanIds = computeBorderIds(book, sheet, style, false);
                    drawLineBorders(sheet, minRow, startCol, endCol, body.getColumnCount(), style, false, null, borderSpanIds);
                } else {
                    int ci;
                    if (endCol3 == endCol2) {
                        if (style == 5 || style == 9) {
                            sheet.setCellStyleIndex(minRow, endCol, borderStyleId, 1024);
                        }
                        ci = 4;
                    } else if (endCol3 == startCol) {
                        ci = 0;
                    } else {
                        ci = (endCol3 - startCol) % 2;
                        if (ci != 0)
                            ci = 1;
                        else if (ci == 0) {
                            if (style == 8) {
                                sheet.setCellStyleIndex(minRow, endCol, borderStyleId, 1024);
                            }
                            ci = 2;
                        }
                    }
                    TextStyle c1 = null;
                    if (ci == 4) {
                        c1 = styleTable[9];
                    } else if (style == -1) {
                        bkStyle = styleTable[ci];

                        c1 = bkStyle;
                    } else {
                        c1 = styleTable[ci + 3];
                        bkStyle = styleTable[ci + 6];
                    }
                    boolean prevIsWhite = false;
                    boolean stoppedEarly = false;
                    for (; endCol3 <= endCol2; endCol3++) {
                        CellAttribute attr = sheet.getCell(minRow, endCol3);
                        if (attr != null && attr.getCellValue() != null) {
                            if (ci != 4 && flagStyle) {
                                if (prevIsWhite)
                                    styleCell(sheet, minRow, endCol3, bkStyle);
                                attr = sheet.getCell(minRow, endCol);
                                if (attr != null && attr.getCellValue() != null) {
                                    prevIsWhite = true;
                                    styleCell(sheet, minRow, endCol3, bkStyle);
                                } else {
                                    styleCell(sheet, minRow, endCol3, c1);
                                    endCol3 = endCol2 + 1;
                                    stoppedEarly = true;
                                    break;
                                }
                            } else
                                styleCell(sheet, minRow, endCol3, c1);
                        } else if (bkStyle != null) {
                            applyCellStyle(sheet, minRow, endCol3, minRow, endCol2, bkStyle);
                            endCol3 = endCol2 + 1;
                            break;
                        } else {
                            endCol3 = endCol2 + 1;
                            break;
                        }
                    }
                    if (!stoppedEarly) {
                        if (ci == 4)
                            ci = 10;
                        c1 = styleTable[ci];
                        if (c1 != null)
                            applyCellStyle(sheet, minRow, endCol3, minRow, endCol, c1);
                    } else
                        setCellAttrRange(sheet, minRow, endCol3, minRow, endCol - 1, slot);
                }
                minRow++;
            }
        }
    }

}
