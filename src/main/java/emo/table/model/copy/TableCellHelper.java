/*
 * Supports copying and pasting table content between a clipboard item and a word-processing table.
 * It picks a paste style code from the clipboard content type, the source selection kind and the
 * target cell's position, walks document offsets to gather table cells, and builds or reads the
 * aux-sheet rows that hold cell paragraphs. Style methods copy a source TextStyle onto a
 * destination style in a fixed order (alignment, text direction, rotation, vertical flags, tabs,
 * hidden, then border flags) and push those flags into the table's BorderStyle. Text and paragraph
 * methods flatten compose cells, following nested tables found through an aux index under object
 * kind 89. Every method is static and the class keeps no state; only the documents, sheets and
 * attribute tables passed in are shared.
 */
package emo.table.model.copy;

import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import app.table.model.CellLayoutInfo;
import emo.table.model.CellAttrModel;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsBaseObject;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.UndoEditManager;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.system.link.ClipItem;
import emo.table.model.FTModel;
import emo.table.model.TableModelOps;
import app.wp.control.WordViewUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WPDocumentTextUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds no fields; callers use its static methods directly.
 */
public class TableCellHelper {

    // Translates a fill type index into the fill index used for table cells; -1 when out of range.
    private static int toBorderIndex(int i) {
        // Each input from 0 to 47 has its own listed output and every other input, negative ones
        // included, falls through to -1; for example 9 gives 15 and 48 gives -1.
        // resetBorderIndexes passes whatever comes back straight to FillAttrKit.setFillType.
        switch (i) {
            case 0:
                return 2;
            case 1:
                return 13;
            case 2:
                return 25;
            case 3:
                return 31;
            case 4:
                return 37;
            case 5:
                return 43;
            case 6:
                return 49;
            case 7:
                return 55;
            case 8:
                return 3;
            case 9:
                return 15;
            case 10:
                return 26;
            case 11:
                return 32;
            case 12:
                return 38;
            case 13:
                return 44;
            case 14:
                return 50;
            case 15:
                return 56;
            case 16:
                return 6;
            case 17:
                return 18;
            case 18:
                return 27;
            case 19:
                return 33;
            case 20:
                return 40;
            case 21:
                return 45;
            case 22:
                return 51;
            case 23:
                return 57;
            case 24:
                return 7;
            case 25:
                return 19;
            case 26:
                return 28;
            case 27:
                return 34;
            case 28:
                return 39;
            case 29:
                return 46;
            case 30:
                return 52;
            case 31:
                return 58;
            case 32:
                return 8;
            case 33:
                return 20;
            case 34:
                return 29;
            case 35:
                return 35;
            case 36:
                return 41;
            case 37:
                return 47;
            case 38:
                return 58;
            case 39:
                return 59;
            case 40:
                return 11;
            case 41:
                return 23;
            case 42:
                return 30;
            case 43:
                return 36;
            case 44:
                return 42;
            case 45:
                return 48;
            case 46:
                return 54;
            case 47:
                return 60;
        }
        return -1;
    }

    // Position of the cell in its table: first row or not, first, last or inner column.
    public static int getCellKind(ElementContainer cell) {
        // The row index comes from the parent, and the first-column test runs before the
        // last-child test, so a row holding a single cell yields 16 in the first row and 12
        // elsewhere, never 14 or 15. The first row gives 16, 14 or 11 and later rows 12, 15 or 13,
        // all kinds that getPasteStyle maps. The initial 0 is overwritten on every path.
        int out = 0;
        if ((cell.getParent().getIndex()) == 0) {
            if ((cell.getRange().getStartColumn()) == (cell.getParent().getRange().getStartColumn())) {
                out = 16;
            } else if (cell.isLastChild()) {
                out = 14;
            } else {
                out = 11;
            }
        } else if ((cell.getRange().getStartColumn()) == (cell.getParent().getRange().getStartColumn())) {
            out = 12;
        } else if (cell.isLastChild()) {
            out = 15;
        } else {
            out = 13;
        }
        return out;
    }

    /**
     * Returns 24 unless a branch below picks another code. A cellKind of -2 asks the method to
     * compute the kind from the target selection over range, which must hold at least one element;
     * for a copied table it then also replaces ssel, sstate and tstate with values from the
     * clipboard owner and the target. Content types other than 5, and type 0 whose selection is
     * not -1, keep 24.
     */
    public static int getPasteStyle(STWord target, ClipItem ci, int cellKind, int ssel, int sstate, int tstate, long[] range) {
        int pasteType = 24;

        if (ci.getContentType() == 5) {
            if (cellKind == -2) {
                cellKind = FTControlUtil.getSelectionForCopy(target, range, false);
                // A computed kind of -1 hands the choice to FTControlUtil.getAppendStyle and
                // returns at once, skipping every ssel test.
                if (cellKind == -1) {
                    pasteType = FTControlUtil.getAppendStyle(target, ci);
                    return pasteType;
                } else {
                    CopiedTable sc = (CopiedTable) ci.getOwner();
                    ssel = sc.getSelectionForCopy();
                    sstate = sc.getTableLevel();
                    // The target's table level is read over the span from the first to the last
                    // element of range, and comparing it with the source level chooses between
                    // paired codes in the branches below.
                    tstate = FTControlUtil.getTableLevel(target.getDocument(), range[0], range[range.length - 1]);
                }
            }
            // Each ssel value has its own mapping from cell kind to code; a kind not listed in a
            // branch, such as 17, leaves 24.
            if (ssel == 4) {
                if (cellKind == 12 || cellKind == 16) {
                    pasteType = 19;
                } else if (cellKind == 4 || cellKind == 2) {
                    pasteType = 18;
                } else if (cellKind == 10 || cellKind == 14 || cellKind == 15) {
                    pasteType = 26;
                } else if (cellKind == 3 || cellKind == 9) {
                    pasteType = 20;
                } else if (cellKind == 8 || cellKind == 13 || cellKind == 11) {
                    pasteType = 21;
                }
            } else if (ssel == 2) {
                // Example: with ssel 2 and cellKind 16, tstate 1 against sstate 2 gives 19, while
                // tstate 2 gives 18.
                if (cellKind == 12 || cellKind == 16) {
                    pasteType = tstate < sstate ? 19 : 18;
                } else if (cellKind == 2 || cellKind == 4) {
                    pasteType = 18;
                } else if (cellKind == 10 || cellKind == 14 || cellKind == 15) {
                    pasteType = 26;
                } else if (cellKind == 8) {
                    pasteType = 21;
                } else if (cellKind == 13 || cellKind == 11) {
                    pasteType = tstate < sstate ? 21 : 20;
                } else if (cellKind == 3 || cellKind == 9) {
                    pasteType = 20;
                }
            } else if (ssel == 3) {
                if (cellKind == 11 || cellKind == 16) {
                    pasteType = tstate < sstate ? 23 : 22;
                } else if (cellKind == 14) {
                    pasteType = 25;
                } else if (cellKind == 15 || cellKind == 10) {
                    pasteType = 26;
                } else if (cellKind == 13 || cellKind == 12) {
                    pasteType = tstate < sstate ? 21 : 20;
                } else if (cellKind == 3 || cellKind == 2 || cellKind == 9 || cellKind == 4) {
                    pasteType = 20;
                } else if (cellKind == 8) {
                    pasteType = 21;
                }
            } else if (ssel == 9 && cellKind == 8) {
                pasteType = 21;
            } else if (ssel == 9 || ssel == 8) {
                if (cellKind == 13 || cellKind == 12 || cellKind == 11 || cellKind == 16) {
                    pasteType = tstate < sstate ? 21 : 20;
                } else if (cellKind == 10 || cellKind == 14 || cellKind == 15) {
                    pasteType = 26;
                } else if (cellKind != -1 && cellKind != 17) {
                    pasteType = 20;
                }
            }
        } else if ((ci.getContentType() == 0) && (ci.getSelection() == -1)) {
            if (cellKind == -2) {
                cellKind = FTControlUtil.getSelectionForCopy(target, range, false);
            }
            if (cellKind == -1) {
                pasteType = FTControlUtil.getAppendStyle(target, ci);
                return pasteType;
            } else if (cellKind == 4 || cellKind == 2) {
                pasteType = 18;
            } else if (cellKind == 3 || cellKind == 8 || cellKind == 9) {
                pasteType = 20;
            } else if (cellKind == 17 || cellKind == -1 || cellKind == 10) {
                pasteType = 24;
            } else if (cellKind == 12 || cellKind == 16) {
                pasteType = 19;
            } else if (cellKind == 11 || cellKind == 13) {
                pasteType = 21;
            } else if (cellKind == 14 || cellKind == 15) {
                pasteType = 26;
            }

        }
        return pasteType;
    }

    /**
     * Wraps a non-negative index into 0 to count-1, e.g. index 7 with count 3 gives 1; a count of
     * 0 throws ArithmeticException.
     */
    static int wrapIndex(ClipItem ci, int index, int count) {
        return index % count;
    }

    // Source column for a target column within the given row, or -1 past the row's columns.
    static int getSourceColumn(ClipItem ci, int row, int col, int columnCount, int rowCount, ColumnIndexes indexes) {
        // The target column is wrapped by the source column count, so a 3-column source repeats
        // across a wider target: col 4 gives index 1 and the row's second recorded column is
        // returned, or -1 when that row recorded only one column. A columnCount of 0 throws
        // ArithmeticException.
        int index = col % columnCount;
        if (index >= indexes.getColumnCount(row)) {
            return -1;
        }
        return (Integer) indexes.getColumns(row).get(index);
    }

    /**
     * Sums, over every grid position of the table's sheet, the number of aux rows each
     * ComposeElement value spans; empty positions and values of other types add nothing.
     */
    public static int countComposeRows(ClipItem ci, TableModel tm) {
        SheetView table = ci.getDocument().getSheetView(tm.getSheetID()); // choice: the sheet of the table's id, as TableUtils.getSheetAt(doc, table.getSheetID()) reads it (workbook getSheet)
        int rowCount = tm.getRowCountForGrid();
        int columnCount = tm.getColumnCountForGrid();
        int cellTotal = 0;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                Object cellContents = TableUtils.getCellValue(table, i, j);
                if (cellContents != null) {
                    if (cellContents instanceof ComposeElement) {
                        // Bounds are inclusive, so an element running from row 4 to row 6 adds 3.
                        int cellRowCount = ((ComposeElement) cellContents).getEndRow() - ((ComposeElement) cellContents).getStartRow() + 1;
                        cellTotal += cellRowCount;
                    }

                }
            }
        }
        return cellTotal;
    }

    /**
     * Returns the widest row's column count, or 0 when there are no rows.
     */
    static int maxColumnCount(ColumnIndexes indexes) {
        int rowCount = indexes.rowCount;
        int max = 0;
        for (int i = 0; i < rowCount; i++) {
            max = Math.max(indexes.getColumnCount(i), max);
        }
        return max;
    }

    public static TableModel getRangeTable(long[] range, Document2 doc) {
        // For an ascending range the last element is taken as an exclusive end and the offset just
        // before it is used; otherwise the first element is used. For {10, 20} the lookup offset
        // is 19, for {20, 10} or {10, 10} it is the first element. range must not be empty.
        long offset = range[0] < range[range.length - 1] ? (range[range.length - 1] - 1) : range[0];
        return TableUtils.getTableContaining(offset, doc);
    }

    /**
     * Builds a new ComposeElement in the table record and fills its first paragraph row with a
     * paragraph mark starting at offset and a leaf holding the text. The three attribute arrays
     * are added to the record owner's attribute cache under different keys; text must not be null
     * because its characters are taken with toCharArray.
     */
    static ComposeElement createComposeElement(DoorsRecord table, long offset, String text) {

        AttributeTable at = table.getOwner().getRecordCache();
        int attrMarkIndex = at.addAttributes(new short[]{-307, 0, -1},
                268435470);

        TextLeafElement textContent = new TextLeafElement(attrMarkIndex,
                text.toCharArray(), table);

        int attr = at.addAttributes(new short[]{-307, 0, -1},
                268435468);

        ComposeElement container = new ComposeElement(table, -1, -1, attr, (short) 10000);

        emo.simpletext.model.CodeClassifier.fillBlock(table, container,
                1, 2); // choice: the first-commit twin ElementFactory.createElementWithSheetAndSize places its new 10000 ComposeElement with CodeClassifier.fillBlock(sheet, cpe, 1, 2)

        // The paragraph row is read after fillBlock has placed the container, and both elements
        // below are written into that row.
        int composeRow = container.getStartParaRow(null);

        int attrParaMarkIndex = at.addAttributes(new short[]{-307, 0, 0},
                268435469);
        TextRangeElement paraMark = new TextRangeElement();
        paraMark.setStartPos(offset);
        paraMark.setSharedAttrIndex(at, attrParaMarkIndex, table.getSheetIndex(), table.getSheetIndex());

        // Column 0 holds the paragraph mark and column 1 the text, the layout that the readers in
        // this class expect, which take column 0 as the paragraph and later columns as its
        // content.
        AuxSheetUtil.setElement(null, table, composeRow, 0, paraMark);
        AuxSheetUtil.setElement(null, table, composeRow, 1, textContent);
        return container;
    }

    /**
     * Returns the object under kind 89 in the table's parent record at the paragraph's aux index,
     * but only when the value looked up under -311 in the paragraph's shared attributes is 0 and
     * the aux index is not negative. A null doc, table or parent record, or any failed test, gives
     * null.
     */
    static Object getAuxModel(DoorsDocument doc, DoorsRecord table, TextRangeElement p) {
        if ((doc != null) && (table != null)) {
            short[] attrs = doc.getRecordCache().getShorts(268435469, p.getSharedAttrIndex());
            int isComposePara = PackedTable.lookup(attrs, -311);

            if (isComposePara == 0) {
                DoorsRecord ar = table.getParent();
                int auxIndex = PackedTable.lookup(p.getOtherAttr(), 16048);
                if ((auxIndex >= 0)&&(ar!=null)) {

                    return (DoorsBaseObject) ar.getObject(
                            89, auxIndex);
                }
            }
        }

        return null;
    }

    /**
     * Walks offsets from offset up to but not including endOffset and adds each distinct cell
     * once, in offset order. After a hit k jumps to the cell's last offset so the increment lands
     * on the next cell's first offset; offsets with no cell are stepped one at a time. Example:
     * cells A over 10 to 15 and B over 15 to 22, walked from 10 to 22, give k = 10 (A, k becomes
     * 14) and k = 15 (B, k becomes 21), then stop with [A, B].
     */
    static ArrayList<ElementContainer> collectCells(long offset, long endOffset, TableModel tm, Document2 doc) {
        ArrayList<ElementContainer> cells = new ArrayList();
        ElementContainer curCell = null;
        for (long k = offset; k < endOffset; k++) {
            ElementContainer cell = tm.getCell(k, doc);
            if (cell == null || curCell == cell) {
                continue;

            }
            cells.add(cell);
            k = cell.getEndOffset() - 1;
            curCell = cell;
        }
        return cells;
    }

    /**
     * Works like collectCells but also adds every cell reached through getNextCell between the
     * previous hit and the next one, so cells the offset walk skips still appear in order. That
     * inner walk depends on the new cell being reachable from the previous one through
     * getNextCell.
     */
    static ArrayList<ElementContainer> collectCellsWithRanges(long offset, long endOffset,
            ArrayList<CellRange> ranges, TableModel tm, Document2 doc) {

        ArrayList<ElementContainer> cells = new ArrayList();
        ElementContainer curCell = null;
        for (long k = offset; k < endOffset; k++) {
            ElementContainer cell = tm.getCell(k, doc);
            if (cell == null || curCell == cell) {
                continue;
            }
            if (curCell != null) {
                // Also take the cells between the previous cell and this one.
                while ((curCell = curCell.getNextCell()) != cell) {

                    cells.add(curCell);

                    // Owner ranges are recorded once each, and only while a ranges list was passed
                    // and the owner itself is not among the collected cells.
                    ElementContainer parent = curCell.getOwner();
                    if (!cells.contains(parent) && ranges != null) {
                        CellRange range = parent.getRange();
                        if (!ranges.contains(range)) {
                            ranges.add(range);
                        }
                    }

                }

            }
            cells.add(cell);
            k = cell.getEndOffset() - 1;
            curCell = cell;
        }
        return cells;
    }

    /**
     * Returns one list per source row from tInfo[3] to tInfo[5] inclusive, each holding the
     * columns from tInfo[4] to tInfo[6] that contain a cell; tInfo, the first entry of the
     * clipboard's table data, names the source sheet in tInfo[2]. A row with no cells still gets
     * an empty list.
     */
    static ArrayList<ArrayList> collectColumnIndexes(ClipItem ci) {
        ArrayList<ArrayList> result = new ArrayList();
        Workbook book = ci.getDocument().getWorkBook();
        int[][][] tableData = ci.getTableData();
        int[] tInfo = tableData[0][0];
        SheetView ts = book.getSheet(tInfo[2]);
        Vector<CellRange> notBlankRanges = ts.getMergedRanges();
        for (int row = tInfo[3]; row <= tInfo[5]; row++) {
            ArrayList rowIndexs = new ArrayList();
            result.add(rowIndexs);
            for (int col = tInfo[4]; col <= tInfo[6]; col++) {
                if (ts.getCell(row, col) != null) {
                    TextStyle style = book.getLibSet().cellAt(ts.getCellAttrIndex(row, col));
                    boolean merged = false;

                    // Merged ranges are consulted only when the cell's style has indent set, and
                    // the first range containing the cell wins. Its column is recorded once and
                    // col jumps by the range width minus one, so a range over columns 2 to 4 met
                    // at col 2 records 2 and the loop resumes at column 5.
                    if (style != null && style.indent) {
                        for (int i = 0, size = notBlankRanges.size(); i < size; i++) {
                            CellRange cr = notBlankRanges.get(i);
                            if (cr.contains(row, col)) {
                                merged = true;
                                rowIndexs.add(col);
                                col += cr.getEndColumn() - cr.getStartColumn();
                                break;
                            }
                        }
                    }

                    if (!merged) {
                        rowIndexs.add(col);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Text direction 2 is kept, 1 and 3 both become 1, and any other value becomes 0.
     */
    static void applyStyleFlag(TextStyle textStyle, TextStyle a) {
        int textDir = a.getTextDirection();
        textStyle.textDirection = textDir == 2 ? 2 : (textDir == 1 || textDir == 3 ? 1 : 0);

    }

    /**
     * Acts only when the fill stored at a.tabs is transparent with effect index -1 or 2; that fill
     * is merged with the content sheet's defaults, and the merged index becomes the style's tabs
     * with hasTabs set. Otherwise textStyle is left untouched.
     */
    static void applyTabSettings(TextStyle textStyle, TextStyle a, AttributeTable at, SheetView contentSheet) {
        int belongAutoShapeIndex = a.tabs;
        int shapeType = FillAttrKit.getFillEffectIndex(at, 268435479, belongAutoShapeIndex);
        if (FillAttrKit.isFillTransparent(at, 268435479, belongAutoShapeIndex) && (shapeType == -1 || shapeType == 2)) {
            AttributeTable styleTable = contentSheet.getOwner().getRecordCache();
            int tabindex = AttributeTable.mergeAtWithDefault(at, styleTable, 268435479, belongAutoShapeIndex, contentSheet.getSheetIndex());
            textStyle.hasTabs = true;
            textStyle.tabs = tabindex;
        }
    }

    /**
     * Only rows whose layout width is 0 change, and they get width 75 when no cell except the last
     * has text direction 0 or 4. A row with one cell or none skips the inner loop and so always
     * gets 75.
     */
    static void normalizeRows(TableModel tm) {
        int rowCount = tm.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            RowElement row = tm.getRow(i);
            CellLayoutInfo cl = row.getLayout();

            if (cl.getWidth() == 0) {
                int cellNum = row.getChildrenCount();
                boolean merged = true;
                for (int j = 0; j < cellNum - 1; j++) {
                    CellAttrModel bs = row.getCellAt(j).getHandler();
                    byte rightUse = bs.getTextDirection(); // choice: the cell's text direction, tested for 0 or 4 (horizontal) as WPStatusControl:1882-1889 tests getHandler().getTextDirection()
                    if (rightUse == 0 || rightUse == 4) {
                        merged = false;
                    }
                }

                if (merged) {
                    cl.setWidth(75f);
                }
            }
        }
    }

    /**
     * Does nothing when currentStyle is null. Otherwise the style's six flag groups go into the
     * table's BorderStyle in the pairing shown, e.g. flagOne's index to line1Index and flagFour's
     * index to line1Style. Two more groups come from attributes 18 to 23 under 203 of the cell
     * table, with style -1, no colour and width 0.5 when absent; updateCellStyle sets 18 and 21 to
     * -2 just before calling, so line6Style and line7Style become -2 there.
     */
    private static void applyCharAttrs(TableModel tm, DoorsRecord cellTable, TextStyle currentStyle) {
        BorderStyle bs = tm.getTableAttr().getAttrs();
        if (currentStyle != null) {
            bs.line2Style = currentStyle.flagTwoIndex;
            bs.line3Color = currentStyle.flagTwoColor;
            bs.line3Width = currentStyle.flagTwoRatio;

            bs.line3Style = currentStyle.flagThreeIndex;
            bs.line4Color = currentStyle.flagThreeColor;
            bs.line4Width = currentStyle.flagThreeRatio;

            bs.line1Index = currentStyle.flagOneIndex;
            bs.line1Color = currentStyle.flagOneColor;

            bs.line1Width = currentStyle.flagOneRatio;

            bs.line1Style = currentStyle.flagFourIndex;
            bs.line2Color = currentStyle.flagFourColor;
            bs.line2Width = currentStyle.flagFourRatio;

            bs.line5Style = currentStyle.flagFiveIndex;
            bs.line6Color = currentStyle.flagFiveColor;
            bs.line6Width = currentStyle.flagFiveRatio;

            bs.line4Style = currentStyle.flagSixIndex;
            bs.line5Color = currentStyle.flagSixColor;
            bs.line5Width = currentStyle.flagSixRatio;

            Object oAttr = cellTable.getAttribute(203, 18);
            Object tAttrCol = cellTable.getAttribute(203, 19);
            Object tAttrwidth = cellTable.getAttribute(203, 20);

            Object tAttr = cellTable.getAttribute(203, 21);
            Object tAttrCol8 = cellTable.getAttribute(203, 22);
            Object tAttrwidth8 = cellTable.getAttribute(203, 23);

            bs.line6Style = oAttr != null ? (int) oAttr : -1;
            bs.line7Color = tAttrCol != null ? emo.interfacekit.table.TableUtils.toColor((int) tAttrCol) : null;
            bs.line7Width = tAttrwidth != null ? (float) tAttrwidth : 0.5f;

            bs.line7Style = tAttr != null ? (int) tAttr : -1;
            bs.line8Color = tAttrCol8 != null ? emo.interfacekit.table.TableUtils.toColor((int) tAttrCol8) : null;
            bs.line8Width = tAttrwidth8 != null ? (float) tAttrwidth8 : 0.5f;
        }
    }

    /**
     * Visits each row's cells from the second-to-last down to the first, so the last cell of every
     * row is untouched and single-cell rows are skipped. The fill's flag is set to false while the
     * cell is reworked and to true afterwards. A transparent fill with effect -1 is rebuilt as a
     * colour fill from its own colour, one with effect 2 gets its type index remapped through
     * toBorderIndex, and any other fill yields 0.
     */
    static void resetBorderIndexes(TableModel tm, SheetView ts) {
        AttributeTable at=ts.getOwner().getRecordCache();
        int rows=tm.getRowCount();
        for(int j=0;j<rows;j++){
         RowElement row=tm.getRow(j);
         int cellNum=row.getChildrenCount();
         for(int k=cellNum-2;k>=0;k--){
             CellAttrModel bs=row.getCellAt(k).getHandler();
             int alfalOld=bs.getFillIndex();
             at.setFlagAt(268435479,alfalOld,false);
             int alfalNew=0;
             if(FillAttrKit.isFillTransparent(at, 268435479, alfalOld)){
              int fillType=FillAttrKit.getFillEffectIndex(at, 268435479, alfalOld);
              if(fillType==-1){
                 com.android.a.a.g color=FillAttrKit.getFillColorByRef(at, 268435479, alfalOld);
                 alfalNew=FillAttrKit.buildColorFill(at, 268435479, alfalOld, 0, 1, null, -1, color, 0);
              }else if(fillType==2){
                 int tranfIndex=FillAttrKit.getFillTypeIndex(at, 268435479, alfalOld);
                 int border_index=toBorderIndex(tranfIndex);
                 alfalNew=FillAttrKit.setFillType(at, 268435479, alfalOld, border_index);
              }
             }
             // The cell is written only when its fill index changed.
             if(alfalOld!=alfalNew){
                 bs.setFillIndex(alfalNew);
             }
             at.setFlagAt(268435479,alfalOld,true);
         }
        }
    }

    /**
     * Returns at once when canIterate is false. Otherwise visits the same cells as
     * resetBorderIndexes with the same flag handling, keeps a fill only when it is transparent
     * with effect 2, and sets any other cell's fill index to 0.
     */
    public static void applyBorderIndexes(TableModel tm, SheetView ts, boolean canIterate) {

        if (!canIterate) {
            return;
        }
        AttributeTable at = ts.getOwner().getRecordCache();
        int rows = tm.getRowCount();
        for (int j = 0; j < rows; j++) {
            RowElement row = tm.getRow(j);
            int cellNum = row.getChildrenCount();
            for (int k = cellNum - 2; k >= 0; k--) {
                CellAttrModel bs = row.getCellAt(k).getHandler();
                int alfalOld = bs.getFillIndex();
                at.setFlagAt(268435479, alfalOld, false);
                int alfalNew = 0;
                if (FillAttrKit.isFillTransparent(at, 268435479, alfalOld)) {
                    int fillType = FillAttrKit.getFillEffectIndex(at, 268435479, alfalOld);
                    if (fillType == 2) {
                        alfalNew = alfalOld;
                    }
                }
                if (alfalOld != alfalNew) {
                    bs.setFillIndex(alfalNew);
                }
                at.setFlagAt(268435479, alfalOld, true);
            }
        }
    }

    /**
     * Ends, undoes and then calls die on the active undo edit, but only when it is a CompoundEdit;
     * any other edit, or none, is left alone. The undo runs between beginEditSession and
     * endEditSession on the document's STWord. doc must be a WPDocument whose undo listener is an
     * UndoEditManager, as both are cast.
     */
    static void undoActiveCompound(Document2 doc) {
        UndoEditManager proxy = (UndoEditManager) doc.getUndoListener();
        Edit edit = proxy.getActiveUndoEdit();
        if (edit != null) {
            if (edit instanceof CompoundEdit) {
                CompoundEdit ce = (CompoundEdit) edit;
                STWord word = ((WPDocument) doc).getWord();
                ce.end();
                WordViewUtil.beginEditSession(word);
                ce.undo();
                ce.die();
                WordViewUtil.endEditSession(word, ContentTypeUtil.getManager().
                        getCurrentViewZoomData(word), false);
            }
        }

    }

    /**
     * Applies source style a in this order: paragraph alignment over the table element's offsets,
     * text direction, rotation, vertical flags, tabs and the hidden flag. Rotation presence is
     * always copied; when present the value is getRotation() times 28, passed through round3 and
     * scaled by 1000, so a rotation of 1 gives 28.0 before rounding.
     */
    private static void applyCellStyle(Document2 doc, AttributeTable at, SheetView contentTable,
            TableElement table, TextStyle currentStyle, TextStyle a) {
        applyParaAlign(doc, table,  a);
        applyStyleFlag(currentStyle, a);
        currentStyle.hasRotation=a.hasRotation;
        if(a.hasRotation){
            float degree=(float)(a.getRotation()*28);
            currentStyle.rotation=(int)(TableUtils.round3(degree)*1000.0F);
        }
        applyVerticalFlags(currentStyle, a);
        applyTabSettings(currentStyle, a, at, contentTable);
        clearFlagA(currentStyle,a);
    }

    /**
     * Returns without output when the grid position is empty; a value that is not a ComposeElement
     * fails the cast. For each paragraph row from the start row up to but not including the end
     * row, a paragraph anchoring a nested table contributes that table's text through
     * copySelectedText, and any other paragraph its own text; empty text adds nothing.
     */
    static void appendCellText(Document2 doc, SheetView tt, int virturlRow, int virtualCol, StringBuffer textFlow) {
        ComposeElement cell = (ComposeElement) TableUtils.getCellValue(tt, virturlRow, virtualCol);
        if (cell == null) {
            return;
        }
        int paraIndex = cell.getStartParaRow(doc);
        int endPara = cell.getEndParaRow(doc);
        int startOffset = 0;
        for (; paraIndex < endPara; paraIndex++) {
            Paragraph e = (TextRangeElement) AuxSheetUtil.getElement(tt.getRecord(),
                    paraIndex, startOffset);

            int auxIndex = PackedTable.lookup(e.getOtherAttr(), 16048);
            FTModel subModel = (FTModel) doc.getAuxSheet().getObject(
                    89, auxIndex);
            if (subModel != null) {
                TableModelOps.copySelectedText(subModel, doc.getAuxSheet().getOwner(), textFlow); // choice: the nested table's text appended to the buffer, as appendModelText below does through copySelectedText
            } else {
                StringBuffer text = WPDocumentTextUtil.getTextBuffer(doc, e.getStartOffset(doc),
                        e.getLength(doc), true);
                if (text.length() > 0) {
                    // The last paragraph's line break becomes a tab.
                    if (paraIndex == endPara - 1) {
                        // \r is preferred and \n is used only when the text has no \r; only the
                        // last such character is replaced.
                        int index = text.lastIndexOf("\r");
                        if (index == -1) {
                            index = text.lastIndexOf("\n");
                        }
                        if (index != -1) {
                            text.replace(index, index + 1, "\t");
                        }
                    }
                    textFlow.append(text);
                }

            }
        }

    }
    /**
     * Starts from the style copyRowAttributes returns, or a new TextStyle when that is null, and
     * writes the result back with setSheetStyle before the border attributes are pushed. With a
     * source style the full cell style and border flags are copied and the scaled rotation is
     * stored as attribute 3 under 203; without one the text direction becomes 1 and all six border
     * flags are marked present with index -2. Attributes 18 and 21 are set to -2 before
     * applyCharAttrs reads them.
     */
    public static void updateCellStyle(Document2 doc, CellObject co, AttributeTable sheetAt,
            TableCursor srcTable, TableCursor desTable, SheetView contentTable,
            TableModel tm) {
        TextStyle currentStyle = TableModelOps.copyRowAttributes(doc, contentTable.getSheetIndex()); // choice: a copy of the table sheet's default style (the style setSheetStyle below writes back), as setSheetStyle keeps it for undo
        if(currentStyle==null){
            currentStyle=new TextStyle();
        }
        TextStyle a = srcTable.cellAt(co.getDefaultAttr());

        DoorsRecord cellTable = contentTable.getRecord();
        if (a != null) {
            applyCellStyle(doc, sheetAt,contentTable, tm, currentStyle, a);
             copyStyleFlags(currentStyle, a);
             // Reads the rotation field directly; for a.rotation 2 the degree is 56.0 before
             // round3, and the stored attribute is the rounded value times 1000.
             float degree=(float)(a.rotation*28);
            cellTable.setAttribute(203, 3,(int)(TableUtils.round3(degree)*1000.0F));
        } else {
            currentStyle.textDirection = 1;
            currentStyle.hasFlagOne = true;
            currentStyle.hasFlagTwo = true;
            currentStyle.hasFlagThree = true;
            currentStyle.hasFlagFour = true;
            currentStyle.hasFlagSix = true;
            currentStyle.hasFlagFive = true;
            currentStyle.flagOneIndex = -2;
            currentStyle.flagTwoIndex = -2;
            currentStyle.flagThreeIndex = -2;
            currentStyle.flagFourIndex = -2;
            currentStyle.flagSixIndex = -2;
            currentStyle.flagFiveIndex = -2;
        }
        TableModelOps.setSheetStyle(doc, contentTable.getSheetIndex(), currentStyle);
        cellTable.setAttribute(203, 18, -2);

        cellTable.setAttribute(203, 21, -2);
        applyCharAttrs(tm, cellTable, currentStyle);

    }

    /**
     * Format 3 gives alignment type 2, formats 2 and 6 give type 1, and every other format returns
     * without touching the document. The alignment covers the element's range from its start
     * offset to its end offset; doc must be a WPDocument.
     */
    static void applyParaAlign(Document2 doc, TableElement destElement, TextStyle a) {
        int format = a.getHorizontalAlign();
        int align = 2;
        if (format != 3) {
            if (format != 2 && format != 6) {
                return;
            }
            align = 1;
        }
        SimpleAttributeSet set = new SimpleAttributeSet();
        doc.getAttributeStyleManager().setParaAlignType(set, align);
        ((WPDocument) doc).setParagraphAttributes(destElement.getStartOffset(), (destElement.getEndOffset() - destElement.getStartOffset()), set);
    }

    /**
     * Reads source styles from the clipboard owner, cast to CellObject, at the same row and column
     * numbers as the destination range. Only the top-left cell receives the full cell style, plus
     * cell attribute 16267 set to 1 when the source has rotation. Then every cell of the inclusive
     * range, top-left included, gets its border flags copied or, where the source has no style,
     * reset to index -2 and marked present; rows 1 to 2 with columns 0 to 1 visit four cells.
     */
    static void updateRangeStyles(Document2 doc, ClipItem ci,
            AttributeTable sheetAt, TableCursor srcTable, TableCursor desTable,
            SheetView contentTable, ElementContainer ce) {
        CellObject co = (CellObject) ci.getOwner();
        DoorsDocument cdoc = ci.getDocument();
        CellRange range = ce.getRange();
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();
        TextStyle a = co.getStyle(cdoc, startRow, startColumn);
        if (a != null) {
        TextStyle currentStyle = TableUtils.getStyleCopy(doc, contentTable.getSheetIndex(), startRow, startColumn);
        applyCellStyle(doc, sheetAt,contentTable, ce, currentStyle, a);
        TableModelOps.setCellStyle(doc, contentTable.getSheetIndex(), startRow, startColumn, currentStyle);
               if (a.hasRotation) {
            TableUtils.setCellAttr(contentTable, startRow,
                    startColumn, 16267, 1);
        }
        }


        for (int i = startRow; i <= endRow; i++) {
            for (int j = startColumn; j <= endColumn; j++) {
                TextStyle currentStyle = TableUtils.getStyleCopy(doc, contentTable.getSheetIndex(), i, j);
                a = co.getStyle(cdoc, i, j);
                if (a != null) {
                    copyStyleFlags(currentStyle, a);
                } else {
                    currentStyle.flagOneIndex = -2;
                    currentStyle.flagTwoIndex = -2;
                    currentStyle.flagThreeIndex = -2;
                    currentStyle.flagFourIndex = -2;
                    currentStyle.flagSixIndex = -2;
                    currentStyle.flagFiveIndex = -2;
                    currentStyle.hasFlagOne = true;
                    currentStyle.hasFlagTwo = true;
                    currentStyle.hasFlagThree = true;
                    currentStyle.hasFlagFour = true;
                    currentStyle.hasFlagSix = true;
                    currentStyle.hasFlagFive = true;
                }
                TableModelOps.setCellStyle(doc, contentTable.getSheetIndex(), i, j, currentStyle);
            }

        }
    }
    /**
     * Walks paragraph rows from the start row up to but not including the end row. A paragraph
     * anchoring a nested table is not added itself; that table's paragraphs are gathered through
     * collectModelParagraphs, which calls back here for each compose cell, so recursion follows
     * the nesting depth. Other paragraphs add the element at column 0 followed by each non-null
     * element at columns 1 to the row's element count.
     */
    public static void collectParagraphs(Document2 doc, ArrayList<Paragraph> all, ComposeElement cp) {

        DoorsRecord tt = cp.getSheet();

        int paraIndex = cp.getStartParaRow(null);
        int endPara = cp.getEndParaRow(null);
        int startOffset = 0;

        for (; paraIndex < endPara; paraIndex++) {
            Paragraph e = (TextRangeElement) AuxSheetUtil.getElement(tt,
                    paraIndex, startOffset);
            int auxIndex = PackedTable.lookup(e.getOtherAttr(), 16048);
            FTModel subModel = (FTModel) doc.getAuxSheet().getObject(89, auxIndex);
            if (subModel != null) {
                collectModelParagraphs(subModel, doc, all);
            } else {
                all.add(e);
                int spanCount = AuxSheetUtil.getElementCount(tt, paraIndex);
                int dataIndex = 0;
                for (; dataIndex < spanCount; dataIndex++) {
                    Paragraph p = (Paragraph) AuxSheetUtil.getElement(tt,
                            paraIndex, dataIndex + 1);
                    if (p != null) {
                        all.add(p);
                    }
                }
            }
        }
    }

    /**
     * Scans the paragraph rows from last to first, skipping empty column-0 slots, and gathers each
     * nested table model found through the aux index; disposal starts only after the scan, in
     * gathered order, so the last paragraph's table goes first.
     */
    static void releaseModels(Document2 doc, SheetNode[][] nodes,
            FTModel model, int row, int col, ComposeElement cp) {
        DoorsRecord tt = cp.getSheet();
        int paraIndex = cp.getStartParaRow(null);
        int endPara = cp.getEndParaRow(null);
        ArrayList<FTModel> models = new ArrayList();
        for (int i = endPara - 1; i >= paraIndex; i--) {
            TextRangeElement te = (TextRangeElement) AuxSheetUtil.getElement(tt, i, 0);
            if (te != null) {
                int auxIndex = PackedTable.lookup(te.getOtherAttr(), 16048);
                FTModel subModel = (FTModel) doc.getAuxSheet().getObject(
                        89, auxIndex);
                if (subModel != null) {
                    models.add(subModel);
                }
            }

        }
        for (int i = 0, size = models.size(); i < size; i++) {
            TableModelOps.dispose((TableModel) models.get(i), true);
        }
    }

    /**
     * tableType and type serve as the row and column of the grid position; an empty position gives
     * no output. Rows run from the element's start row to its end row inclusive.
     */
    static void appendModelText(ClipItem ci, SheetView tt, int tableType, int type, StringBuffer textFlow) {
        ComposeElement compose = (ComposeElement) TableUtils.getCellValue(tt, tableType, type);
        if (compose == null) {
            return;
        }
        int startRow = compose.getStartRow();
        int endRow = compose.getEndRow() + 1;
        int startCol = 0;
        DoorsRecord table = tt.getRecord();
        for (; startRow < endRow; startRow++) {
            TextRangeElement e = (TextRangeElement) AuxSheetUtil.getElement(table,
                    startRow, startCol);
            DoorsRecord ciTable = null;
            // The main record's sheet is looked up only for sheet indexes from 165537 up to but
            // not including 199999; for any other index ciTable stays null, getAuxModel returns
            // null, and the row's leaves are read directly.
            if (((table.getSheetIndex() >= 165537 && (table.getSheetIndex() < 199999)))) {
                int bid = table.getMainRecord().getSheetId(); // choice: the sheet id of the main record, as the TextLeafElement.getOtherSheet twin reads it for ids in [165537, 199999) before book.getSheet
                ciTable = table.getOwner().getRecord(bid);
            }
            FTModel subDoorsModel = (FTModel) getAuxModel(ci.getDocument(),
                    ciTable, e);
            if (subDoorsModel != null) {
                TableModelOps.copySelectedText(subDoorsModel,
                        ci.getDocument(), textFlow); // choice: copySelectedText appends a nested table's cell text to the buffer, as its own recursion for a table paragraph does

            } else {
                int spanCount = AuxSheetUtil.getElementCount(table, startRow);
                int dataIndex = 0;
                for (; dataIndex < spanCount; dataIndex++) {
                    Object c = AuxSheetUtil.getElement(table, startRow,
                            dataIndex + 1);
                    // Only TextLeafElement entries at columns 1 to the row's element count
                    // contribute; other entries are passed over.
                    if (c instanceof TextLeafElement) {
                        StringBuffer ctrb = new StringBuffer(((TextLeafElement) c).getText());
                        if (ctrb.length() > 0) {
                            // In the last row the line break becomes a tab; without one a trailing \b is dropped.
                            if (startRow == endRow - 1) {
                                int index = ctrb.lastIndexOf("\r");
                                if (index == -1) {
                                    index = ctrb.lastIndexOf("\n");
                                }
                                // The trailing-character rule runs on each leaf of the last row
                                // separately.
                                if (index == -1) {
                                    int index2 = ctrb.lastIndexOf("\b");
                                    if (index2 != -1) {
                                        ctrb.delete(index2, index2 + 1);
                                    }

                                }

                                if (index != -1) {
                                    ctrb.replace(index, index + 1, "\t");
                                }
                            }
                            textFlow.append(ctrb);
                        }

                    }
                }
            }
        }

    }

    /**
     * Visits every grid position of the model's sheet from its start row and column to its end row
     * and column, inclusive, and hands each ComposeElement value to collectParagraphs; other
     * values are ignored.
     */
    static void collectModelParagraphs(FTModel pastedModel,
            Document2 doc, ArrayList<Paragraph> all) {
        int startRow = pastedModel.getStartRow();
        int endRow = pastedModel.getEndRow();
        int startCol = pastedModel.getStartCol();
        int endColumn = pastedModel.getEndCol();
        SheetView ts = TableUtils.getSheetAt(doc, pastedModel.getSheetID());
        for (; startRow <= endRow; startRow++) {
            for (int j = startCol; j <= endColumn; j++) {
                Object content = TableUtils.getCellValue(ts, startRow, j);
                if (content instanceof ComposeElement) {
                    collectParagraphs(doc, all, (ComposeElement) content);
                }
            }
        }

    }

    /**
     * hasCharset is cleared first, so a style with neither rotation nor snap ends with no charset.
     * Rotation -90 gives charset 3 and 90 gives 2; snap is checked last and overrides both, so
     * rotation 90 with snap gives 1.
     */
    static void applyVerticalFlags(TextStyle ts, TextStyle a) {
        int textDir = a.getRotation();
        ts.hasCharset = false;
        if (textDir == -90) {
            ts.hasCharset = true;
            ts.charset = 3;
        } else if (textDir == 90) {
            ts.hasCharset = true;
            ts.charset = 2;
        }
        if (a.isSnap()) {
            ts.hasCharset = true;
            ts.charset = 1;
        }
    }

    /**
     * Keeps only paragraphs that carry a table marker and resolve to a nested model; each is added
     * before the anchors collected inside its table, so an outer anchor precedes those of the
     * tables it holds. Plain text paragraphs add nothing.
     */
    static void collectParagraphsIfTable(Document2 doc, ArrayList<Paragraph> all, ComposeElement cp) {

        DoorsRecord tt = cp.getSheet();

        int tRow = cp.getStartParaRow(null);
        int endRow = cp.getEndParaRow(null);
        int startOffset = 0;

        for (; tRow < endRow; tRow++) {
            Paragraph p = (TextRangeElement) AuxSheetUtil.getElement(tt,
                    tRow, startOffset);
            boolean isTable = TableUtils.hasTableMarker(p, doc);
            if (!isTable) {
                continue;
            }
            int auxIndex = PackedTable.lookup(p.getOtherAttr(), 16048);
            FTModel subModel = (FTModel) doc.getAuxSheet().getObject(
                    89, auxIndex);
            if (subModel != null) {
                all.add(p);
                collectModelParagraphsIfTable(subModel, doc, all);
            }

        }
    }

    /**
     * Same cell walk as collectModelParagraphs, but each compose cell goes to
     * collectParagraphsIfTable, so only table anchors are gathered.
     */
    static void collectModelParagraphsIfTable(FTModel pastedModel,
            Document2 doc, ArrayList<Paragraph> all) {
        int startRow = pastedModel.getStartRow();
        int endRow = pastedModel.getEndRow();
        int startCol = pastedModel.getStartCol();
        int endColumn = pastedModel.getEndCol();
        SheetView ts = TableUtils.getSheetAt(doc, pastedModel.getSheetID());
        for (; startRow <= endRow; startRow++) {
            for (int j = startCol; j <= endColumn; j++) {
                Object content = TableUtils.getCellValue(ts, startRow, j);
                if (content instanceof ComposeElement) {
                    collectParagraphsIfTable(doc, all, (ComposeElement) content);
                }
            }
        }
    }

    /**
     * For each of the six flags an index of -1 becomes -2 and any other index is copied, so -1
     * gives -2 and 5 gives 5; colour and ratio are copied unchanged. All six presence flags are
     * then set to true whatever the source held.
     */
    static void copyStyleFlags(TextStyle curStyle, TextStyle a) {
        if (a.flagOneIndex==-1) {
            curStyle.flagOneIndex = -2;
        } else {
            curStyle.flagOneIndex = a.flagOneIndex;
        }
        curStyle.flagOneColor = a.flagOneColor;
        curStyle.flagOneRatio = a.flagOneRatio;

        if (a.flagTwoIndex==-1) {
            curStyle.flagTwoIndex = -2;
        } else {
            curStyle.flagTwoIndex = a.flagTwoIndex;
        }
        curStyle.flagTwoColor = a.flagTwoColor;
        curStyle.flagTwoRatio = a.flagTwoRatio;

        if (a.flagThreeIndex==-1) {
            curStyle.flagThreeIndex = -2;
        } else {
            curStyle.flagThreeIndex = a.flagThreeIndex;
        }
        curStyle.flagThreeColor = a.flagThreeColor;
        curStyle.flagThreeRatio = a.flagThreeRatio;

        if (a.flagFourIndex==-1) {
            curStyle.flagFourIndex = -2;
        } else {
            curStyle.flagFourIndex = a.flagFourIndex;
        }
        curStyle.flagFourColor = a.flagFourColor;
        curStyle.flagFourRatio = a.flagFourRatio;

        if (a.flagFiveIndex==-1) {
            curStyle.flagFiveIndex = -2;
        } else {
            curStyle.flagFiveIndex = a.flagFiveIndex;
        }
        curStyle.flagFiveColor = a.flagFiveColor;
        curStyle.flagFiveRatio = a.flagFiveRatio;

        if (a.flagSixIndex==-1) {
            curStyle.flagSixIndex = -2;
        } else {
            curStyle.flagSixIndex = a.flagSixIndex;
        }
        curStyle.flagSixColor = a.flagSixColor;
        curStyle.flagSixRatio = a.flagSixRatio;

        curStyle.hasFlagOne = true;
        curStyle.hasFlagTwo = true;
        curStyle.hasFlagThree = true;
        curStyle.hasFlagFour = true;
        curStyle.hasFlagSix = true;
        curStyle.hasFlagFive = true;
    }

    /**
     * Only a hidden source clears the destination's hidden flag; when a is not hidden the
     * destination keeps its value.
     */
    static void clearFlagA(TextStyle currentStyle, TextStyle a) {
        if(a.hidden){
         currentStyle.hidden=false;
        }
    }

}
