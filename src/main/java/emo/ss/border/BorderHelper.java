/*
 * Reads and writes the cell edge styles of the current selection, passing them through a
 * ViewState. createAttributes builds that ViewState by sampling each row of every selected range,
 * on each selected sheet, into a one-row TextStyle buffer. Eight update methods then each fold one
 * edge slot of borderStates, borderColors and borderWidths into a single value, "none" or "mixed".
 * applyEdit and applyEditToRanges go the other way: they turn the ViewState back into TextStyle
 * edge flags, apply them range by range through Workbook.changeRangeAttribute, and record all
 * changes in one CompoundEdit for undo. The conditions in applyEditToRanges also read
 * borderStates, so they depend on the states left by an earlier createAttributes on the same
 * instance. The static applyPreset clears every edge through clearBorders, then writes one of the
 * fixed layouts chosen by getBorderSelection.
 */
package emo.ss.border;

import com.android.a.a.g;

import emo.book.action.handler.ActionHandler;
import emo.book.model.Attributable;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.simpletext.control.FontSizeUtil;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;
import app.ui.widget.ViewState;

import java.util.Vector;

/**
 * One instance holds the sampled edge state between createAttributes and a later applyEdit. A new
 * instance starts with every slot at -3, and buildAttributes continues from whatever the slots
 * hold when it is called.
 */
public class BorderHelper implements Attributable, ActionHandler {

    /**
     * End row and end column of the last range in the selection vector, written by getEdgeKind and
     * compared there with each merged range's end; both keep their previous values when the
     * selection vector is empty.
     */
    private int selEndRow;
    private int selEndColumn;
    public boolean[] borderEnabled = {true, true, true, true, true, true, true, true};
    /**
     * One entry per edge slot: 0 top, 1 right, 2 bottom, 3 left, 4 from flagFive, 5 from flagSix,
     * 6 edges between adjacent columns, 7 edges between adjacent rows. -3 means no cell sampled
     * yet, -2 (unsetState) means the sampled cells disagree, -1 means no edge, and values from 0
     * up are the edge index the sampled cells agree on.
     */
    private int[] borderStates = {-3, -3, -3, -3, -3, -3, -3, -3};
    /**
     * Colors and widths pair with the same slot in borderStates and are read only while that slot
     * holds an index of 0 or more; in every comparison a null color equals only another null.
     */
    private com.android.a.a.g[] borderColors = new com.android.a.a.g[8];
    private float[] borderWidths = new float[8];
    /**
     * Marker written into a slot once two samples differ; every update method returns at once when
     * its slot already holds it, so a mixed slot is not re-evaluated by them.
     */
    private int unsetState = -2;
    /**
     * The ViewState most recently made by createAttributes; buildAttributes fills and returns this
     * same object.
     */
    private ViewState viewState;

    /**
     * Classifies how the merged region under (row, col) lines up with the end of the selection. It
     * returns 3 when there are no merged ranges, or when no merged range both contains the cell
     * and ends exactly at the selection's end. Otherwise it returns 0 when that region spans one
     * row, 2 when it spans several rows and columns, and 1 for a single column over several rows.
     * For example, a merge of row 2, columns 1..3, with the selection ending at row 2, column 3,
     * gives 0.
     */
    private int getEdgeKind(int row, int col) {
        Workbook workbook = MainApp.getInstance().getActiveTable().getModel();
        Vector<CellRange> vector = workbook.getSheet().getMergedRanges();
        // A null merged-range list means there are no merges, so the cell is treated as unmerged.
        if (vector == null) {
            return 3;
        }

        Vector<CellRange> selections = workbook.getSelectVector();

        int mergeSelectedRange = 3;
        int[] sheetIndexArrays = workbook.getSelectSheetsIndex();
        int RegionSize = selections.size();
        // Both loops only overwrite the two fields, so afterwards they hold the end of the last
        // range in the selection vector; the outer loop over selected sheets repeats the same
        // assignments.
        for (int sheet = 0; sheet < sheetIndexArrays.length; sheet++) {
            for (int k = 0; k < RegionSize; k++) {
                CellRange range = selections.get(k);
                this.selEndRow = range.getEndRow();
                this.selEndColumn = range.getEndColumn();
            }
        }

        RegionSize = vector.size();
        // The first merged range that contains the cell and ends at the selection's end decides
        // the result and breaks the loop; ranges that contain the cell but end elsewhere are
        // passed over.
        for (int k = 0; k < RegionSize; k++) {
            CellRange range = vector.get(k);
            int endRow = range.getEndRow();
            if ((range.getStartRow() <= row) && (endRow >= row) && (range.getStartColumn() <= col) && (range.getEndColumn() >= col)) {
                if ((range.getEndRow() == selEndRow) && (range.getEndColumn() == selEndColumn)) {
                    if ((range.getStartRow() == range.getEndRow()) && (range.getEndColumn() == selEndColumn)) {
                        mergeSelectedRange = 0;
                        break;
                    } else if ((range.getStartColumn() != range.getEndColumn()) && (range.getEndColumn() == selEndColumn)) {
                        mergeSelectedRange = 2;
                        break;
                    } else {
                        mergeSelectedRange = 1;
                        break;
                    }
                }
            }
        }
        return mergeSelectedRange;
    }

    /**
     * Folds the right edges of the sampled row's last column into slot 1. Each cell's flagThree is
     * weighed against the left edge (flagTwo) of the cell at endCol + 1. When both edges exist,
     * isColorGreater picks which one counts; when only one exists, that one is used; when neither
     * exists, the value is -1. The first sample fixes the slot, and later samples turn it into
     * unsetState on any difference in index, ratio or color.
     */
    private void updateRightBorder(SheetView sheetContent, int row, int startCol, int endCol, TextStyle[][] attributes) {
        // Once the slot is mixed no later row can change it, so the neighbour lookup is skipped.
        if (this.borderStates[1] == this.unsetState) {
            return;
        }
        int i = 0;
        // First sample: the slot is set directly from the buffer's first row rather than compared,
        // and i moves to 1 so that row is not compared with itself.
        if (this.borderStates[1] == -3) {
            // Column endCol - startCol of the buffer is the last selected column; a null style, a
            // missing flagThree or a flagThreeIndex of -1 means the cell has no right edge of its
            // own.
            if ((attributes[0][(endCol - startCol)] != null) && (attributes[0][(endCol - startCol)].hasFlagThree) && (attributes[0][(endCol - startCol)].flagThreeIndex != -1)) {
                // The cell at endCol + 1 is read only while endCol is below 16383; at that column
                // the cell's own edge is taken alone.
                if (endCol < 16383) {
                    TextStyle tempAttr = sheetContent.getStyleAt(row, endCol + 1);
                    if ((tempAttr != null) && (tempAttr.hasFlagTwo) && (tempAttr.flagTwoIndex > -1)) {
                        // An edge without its own color is passed to isColorGreater with the
                        // sheet's back color, or with CellTextUtil.getContext() when the sheet
                        // reports none.
                        g backColor = sheetContent.getBackColor();
                        if (backColor == null) {
                            backColor = CellTextUtil.getContext();
                        }
                        // A true result makes the neighbour's left edge win, storing its index,
                        // color and ratio; otherwise the cell's own right edge is stored.
                        if (SheetRangeHelper.isColorGreater(tempAttr.flagTwoIndex, tempAttr.flagTwoRatio, tempAttr.flagTwoColor != null ? tempAttr.flagTwoColor : backColor, attributes[0][(endCol - startCol)].flagThreeIndex, attributes[0][(endCol - startCol)].flagThreeRatio, attributes[0][(endCol - startCol)].flagThreeColor != null ? attributes[0][(endCol - startCol)].flagThreeColor : backColor)) {
                            this.borderStates[1] = tempAttr.flagTwoIndex;
                            this.borderColors[1] = tempAttr.flagTwoColor;
                            this.borderWidths[1] = tempAttr.flagTwoRatio;
                        } else {
                            this.borderStates[1] = attributes[0][(endCol - startCol)].flagThreeIndex;
                            this.borderColors[1] = attributes[0][(endCol - startCol)].flagThreeColor;
                            this.borderWidths[1] = attributes[0][(endCol - startCol)].flagThreeRatio;
                        }
                    } else {
                        this.borderStates[1] = attributes[0][(endCol - startCol)].flagThreeIndex;
                        this.borderColors[1] = attributes[0][(endCol - startCol)].flagThreeColor;
                        this.borderWidths[1] = attributes[0][(endCol - startCol)].flagThreeRatio;
                    }
                } else {
                    this.borderStates[1] = attributes[0][(endCol - startCol)].flagThreeIndex;
                    this.borderColors[1] = attributes[0][(endCol - startCol)].flagThreeColor;
                    this.borderWidths[1] = attributes[0][(endCol - startCol)].flagThreeRatio;
                }
            } else if (endCol < 16383) {
                TextStyle tempAttr = sheetContent.getStyleAt(row, endCol + 1);
                if ((tempAttr != null) && (tempAttr.hasFlagTwo) && (tempAttr.flagTwoIndex != -1)) {
                    this.borderStates[1] = tempAttr.flagTwoIndex;
                    this.borderColors[1] = tempAttr.flagTwoColor;
                    this.borderWidths[1] = tempAttr.flagTwoRatio;
                } else {
                    this.borderStates[1] = -1;
                }
            } else {
                this.borderStates[1] = -1;
            }
            i = 1;
        }
        // With the one-row buffer that buildAttributes passes, this loop does not run on the first
        // sample, because i already equals the length; on later rows it runs exactly once.
        for (int length = attributes.length; i < length; i++) {
            if ((attributes[i][(endCol - startCol)] != null) && (attributes[i][(endCol - startCol)].hasFlagThree) && (attributes[i][(endCol - startCol)].flagThreeIndex != -1)) {
                if (endCol < 16383) {
                    TextStyle tempAttr = sheetContent.getStyleAt(row + i, endCol + 1);
                    if ((tempAttr != null) && (tempAttr.hasFlagTwo) && (tempAttr.flagTwoIndex > -1)) {
                        com.android.a.a.g backColor = sheetContent.getBackColor();
                        if (backColor == null) {
                            backColor = CellTextUtil.getContext();
                        }
                        // When a neighbour edge exists, any difference between it and the stored
                        // slot marks the slot mixed before isColorGreater is asked; on a match,
                        // whichever edge isColorGreater favours is stored.
                        if ((tempAttr.flagTwoIndex != this.borderStates[1]) || (tempAttr.flagTwoRatio != this.borderWidths[1]) || ((tempAttr.flagTwoColor == null) && (this.borderColors[1] != null)) || ((tempAttr.flagTwoColor != null) && (!tempAttr.flagTwoColor.equals(this.borderColors[1])))) {
                            this.borderStates[1] = this.unsetState;
                            break;
                        }
                        if (SheetRangeHelper.isColorGreater(tempAttr.flagTwoIndex, tempAttr.flagTwoRatio, tempAttr.flagTwoColor != null ? tempAttr.flagTwoColor : backColor, attributes[i][(endCol - startCol)].flagThreeIndex, attributes[i][(endCol - startCol)].flagThreeRatio, attributes[i][(endCol - startCol)].flagThreeColor != null ? attributes[i][(endCol - startCol)].flagThreeColor : backColor)) {
                            this.borderStates[1] = tempAttr.flagTwoIndex;
                            this.borderColors[1] = tempAttr.flagTwoColor;
                            this.borderWidths[1] = tempAttr.flagTwoRatio;
                        } else {
                            this.borderStates[1] = attributes[i][(endCol - startCol)].flagThreeIndex;
                            this.borderColors[1] = attributes[i][(endCol - startCol)].flagThreeColor;
                            this.borderWidths[1] = attributes[i][(endCol - startCol)].flagThreeRatio;
                        }
                    } else if ((attributes[i][(endCol - startCol)].flagThreeIndex != this.borderStates[1]) || (attributes[i][(endCol - startCol)].flagThreeRatio != this.borderWidths[1]) || ((attributes[i][(endCol - startCol)].flagThreeColor == null) && (this.borderColors[1] != null)) || ((attributes[i][(endCol - startCol)].flagThreeColor != null) && (!attributes[i][(endCol - startCol)].flagThreeColor.equals(this.borderColors[1])))) {
                        this.borderStates[1] = this.unsetState;
                        break;
                    }
                } else if ((attributes[i][(endCol - startCol)].flagThreeIndex != this.borderStates[1]) || (attributes[i][(endCol - startCol)].flagThreeRatio != this.borderWidths[1]) || ((attributes[i][(endCol - startCol)].flagThreeColor == null) && (this.borderColors[1] != null)) || ((attributes[i][(endCol - startCol)].flagThreeColor != null) && (!attributes[i][(endCol - startCol)].flagThreeColor.equals(this.borderColors[1])))) {
                    this.borderStates[1] = this.unsetState;
                    break;
                }
            } else if (endCol < 16383) {
                TextStyle tempAttr = sheetContent.getStyleAt(row + i, endCol + 1);
                if ((tempAttr != null) && (tempAttr.hasFlagTwo) && (tempAttr.flagTwoIndex != -1)) {
                    if ((tempAttr.flagTwoIndex != this.borderStates[1]) || (tempAttr.flagTwoRatio != this.borderWidths[1]) || ((tempAttr.flagTwoColor == null) && (this.borderColors[1] != null)) || ((tempAttr.flagTwoColor != null) && (!tempAttr.flagTwoColor.equals(this.borderColors[1])))) {
                        this.borderStates[1] = this.unsetState;
                        break;
                    }
                } else if (this.borderStates[1] > -1) {
                    this.borderStates[1] = this.unsetState;
                    break;
                }
            } else if (this.borderStates[1] > -1) {
                this.borderStates[1] = this.unsetState;
                break;
            }
        }
    }

    /**
     * Folds the top edges of the first scanned row into slot 0, pairing each cell's flagOne with
     * the bottom edge (flagFour) of the cell above it in row startRow - 1. The precedence matches
     * the right edge: when both edges exist, isColorGreater chooses; a single edge is used as is;
     * none gives -1. Any later difference makes the slot unsetState. Here the buffer is one row
     * wide, so i walks across columns and cell startCol + i is compared with the cell above.
     */
    private void updateTopBorder(SheetView sheetContent, int startRow, int startCol, TextStyle[] attributes) {
        if (this.borderStates[0] == this.unsetState) {
            return;
        }
        int i = 0;
        TextStyle tempAttr;
        if (this.borderStates[0] == -3) {
            if ((attributes[0] != null) && (attributes[0].hasFlagOne) && (attributes[0].flagOneIndex != -1)) {

                // Row 0 has nothing above it, so the cell's own top edge is taken unchanged.
                if (startRow > 0) {
                    tempAttr = sheetContent.getStyleAt(startRow - 1, startCol);
                    if ((tempAttr != null) && (tempAttr.hasFlagFour) && (tempAttr.flagFourIndex > -1)) {
                        com.android.a.a.g backColor = sheetContent.getBackColor();
                        if (backColor == null) {
                            backColor = CellTextUtil.getContext();
                        }
                        // A true result makes the upper cell's bottom edge count for this column.
                        if (SheetRangeHelper.isColorGreater(tempAttr.flagFourIndex, tempAttr.flagFourRatio, tempAttr.flagFourColor != null ? tempAttr.flagFourColor : backColor, attributes[0].flagOneIndex, attributes[0].flagOneRatio, attributes[0].flagOneColor != null ? attributes[0].flagOneColor : backColor)) {
                            this.borderStates[0] = tempAttr.flagFourIndex;
                            this.borderColors[0] = tempAttr.flagFourColor;
                            this.borderWidths[0] = tempAttr.flagFourRatio;
                        } else {
                            this.borderStates[0] = attributes[0].flagOneIndex;
                            this.borderColors[0] = attributes[0].flagOneColor;
                            this.borderWidths[0] = attributes[0].flagOneRatio;
                        }
                    } else {
                        this.borderStates[0] = attributes[0].flagOneIndex;
                        this.borderColors[0] = attributes[0].flagOneColor;
                        this.borderWidths[0] = attributes[0].flagOneRatio;
                    }
                } else {
                    this.borderStates[0] = attributes[0].flagOneIndex;
                    this.borderColors[0] = attributes[0].flagOneColor;
                    this.borderWidths[0] = attributes[0].flagOneRatio;
                }
            } else if (startRow > 0) {
                tempAttr = sheetContent.getStyleAt(startRow - 1, startCol);
                if ((tempAttr != null) && (tempAttr.hasFlagFour) && (tempAttr.flagFourIndex != -1)) {
                    this.borderStates[0] = tempAttr.flagFourIndex;
                    this.borderColors[0] = tempAttr.flagFourColor;
                    this.borderWidths[0] = tempAttr.flagFourRatio;
                } else {
                    this.borderStates[0] = -1;
                }
            } else {
                this.borderStates[0] = -1;
            }
            // Buffer column 0 is used up by the first sample; comparison starts at the second
            // column.
            i = 1;
        }
        // For example, in row 0 with columns 2..4 all carrying a top edge of index 1, no color and
        // ratio 0.25, the slot ends at 1; if column 4 had index 2, the slot would become
        // unsetState there and the loop would stop.
        for (int length = attributes.length; i < length; i++) {
            if ((attributes[i] != null) && (attributes[i].hasFlagOne) && (attributes[i].flagOneIndex != -1)) {
                if (startRow > 0) {
                    tempAttr = sheetContent.getStyleAt(startRow - 1, startCol + i);
                    if ((tempAttr != null) && (tempAttr.hasFlagFour) && (tempAttr.flagFourIndex > -1)) {
                        com.android.a.a.g backColor = sheetContent.getBackColor();
                        if (backColor == null) {
                            backColor = CellTextUtil.getContext();
                        }
                        // With an edge above present, the first mismatch between it and the slot
                        // marks the slot mixed before deciding which edge wins.
                        if ((tempAttr.flagFourIndex != this.borderStates[0]) || (tempAttr.flagFourRatio != this.borderWidths[0]) || ((tempAttr.flagFourColor == null) && (this.borderColors[0] != null)) || ((tempAttr.flagFourColor != null) && (!tempAttr.flagFourColor.equals(this.borderColors[0])))) {
                            this.borderStates[0] = this.unsetState;
                            break;
                        }
                        if (SheetRangeHelper.isColorGreater(tempAttr.flagFourIndex, tempAttr.flagFourRatio, tempAttr.flagFourColor != null ? tempAttr.flagFourColor : backColor, attributes[i].flagOneIndex, attributes[i].flagOneRatio, attributes[i].flagOneColor != null ? attributes[i].flagOneColor : backColor)) {
                            this.borderStates[0] = tempAttr.flagFourIndex;
                            this.borderColors[0] = tempAttr.flagFourColor;
                            this.borderWidths[0] = tempAttr.flagFourRatio;
                        } else {
                            this.borderStates[0] = attributes[i].flagOneIndex;
                            this.borderColors[0] = attributes[i].flagOneColor;
                            this.borderWidths[0] = attributes[i].flagOneRatio;
                        }
                    } else if ((attributes[i].flagOneIndex != this.borderStates[0]) || (attributes[i].flagOneRatio != this.borderWidths[0]) || ((attributes[i].flagOneColor == null) && (this.borderColors[0] != null)) || ((attributes[i].flagOneColor != null) && (!attributes[i].flagOneColor.equals(this.borderColors[0])))) {
                        this.borderStates[0] = this.unsetState;
                        break;
                    }
                } else if ((attributes[i].flagOneIndex != this.borderStates[0]) || (attributes[i].flagOneRatio != this.borderWidths[0]) || ((attributes[i].flagOneColor == null) && (this.borderColors[0] != null)) || ((attributes[i].flagOneColor != null) && (!attributes[i].flagOneColor.equals(this.borderColors[0])))) {
                    this.borderStates[0] = this.unsetState;
                    break;
                }
            } else if (startRow > 0) {
                tempAttr = sheetContent.getStyleAt(startRow - 1, startCol + i);
                if ((tempAttr != null) && (tempAttr.hasFlagFour) && (tempAttr.flagFourIndex != -1)) {
                    if ((tempAttr.flagFourIndex != this.borderStates[0]) || (tempAttr.flagFourRatio != this.borderWidths[0]) || ((tempAttr.flagFourColor == null) && (this.borderColors[0] != null)) || ((tempAttr.flagFourColor != null) && (!tempAttr.flagFourColor.equals(this.borderColors[0])))) {
                        this.borderStates[0] = this.unsetState;
                        break;
                    }
                } else if (this.borderStates[0] > -1) {
                    this.borderStates[0] = this.unsetState;
                    break;
                }
            } else if (this.borderStates[0] > -1) {
                this.borderStates[0] = this.unsetState;
                break;
            }
        }
    }

    /**
     * Folds the left edges of the first selected column into slot 3. Each cell's flagTwo is
     * weighed against the right edge (flagThree) of the cell at col - 1, looked up at row + i,
     * with the same precedence and mismatch rules as the top and right slots. Buffer column 0 is
     * the first selected column.
     */
    private void updateLeftBorder(SheetView sheetContent, int row, int col, TextStyle[][] attributes) {
        if (this.borderStates[3] == this.unsetState)
            return;

        int i = 0;
        if (this.borderStates[3] == -3) {
            if ((attributes[0][0] != null) && (attributes[0][0].hasFlagTwo) && (attributes[0][0].flagTwoIndex != -1)) {
                // Column 0 has no cell to its left, so the own edge is used alone.
                if (col > 0) {
                    TextStyle tempAttr = sheetContent.getStyleAt(row, col - 1);
                    if ((tempAttr != null) && (tempAttr.hasFlagThree) && (tempAttr.flagThreeIndex > -1)) {
                        com.android.a.a.g backColor = sheetContent.getBackColor();
                        if (backColor == null) {
                            backColor = CellTextUtil.getContext();
                        }
                        if (SheetRangeHelper.isColorGreater(tempAttr.flagThreeIndex, tempAttr.flagThreeRatio, tempAttr.flagThreeColor != null ? tempAttr.flagThreeColor : backColor, attributes[0][0].flagTwoIndex, attributes[0][0].flagTwoRatio, attributes[0][0].flagTwoColor != null ? attributes[0][0].flagTwoColor : backColor)) {
                            this.borderStates[3] = tempAttr.flagThreeIndex;
                            this.borderColors[3] = tempAttr.flagThreeColor;
                            this.borderWidths[3] = tempAttr.flagThreeRatio;
                        } else {
                            this.borderStates[3] = attributes[0][0].flagTwoIndex;
                            this.borderColors[3] = attributes[0][0].flagTwoColor;
                            this.borderWidths[3] = attributes[0][0].flagTwoRatio;
                        }
                    } else {
                        this.borderStates[3] = attributes[0][0].flagTwoIndex;
                        this.borderColors[3] = attributes[0][0].flagTwoColor;
                        this.borderWidths[3] = attributes[0][0].flagTwoRatio;
                    }
                } else {
                    this.borderStates[3] = attributes[0][0].flagTwoIndex;
                    this.borderColors[3] = attributes[0][0].flagTwoColor;
                    this.borderWidths[3] = attributes[0][0].flagTwoRatio;
                }
            } else if (col > 0) {
                TextStyle tempAttr = sheetContent.getStyleAt(row, col - 1);
                if ((tempAttr != null) && (tempAttr.hasFlagThree) && (tempAttr.flagThreeIndex != -1)) {
                    this.borderStates[3] = tempAttr.flagThreeIndex;
                    this.borderColors[3] = tempAttr.flagThreeColor;
                    this.borderWidths[3] = tempAttr.flagThreeRatio;
                } else {
                    this.borderStates[3] = -1;
                }
            } else {
                this.borderStates[3] = -1;
            }
            i = 1;
        }
        // As with the right slot, the single-row buffer means this loop is skipped on the first
        // sample and runs once on each later row.
        for (int length = attributes.length; i < length; i++) {
            if ((attributes[i][0] != null) && (attributes[i][0].hasFlagTwo) && (attributes[i][0].flagTwoIndex != -1)) {
                if (col > 0) {
                    TextStyle tempAttr = sheetContent.getStyleAt(row + i, col - 1);
                    if ((tempAttr != null) && (tempAttr.hasFlagThree) && (tempAttr.flagThreeIndex > -1)) {
                        com.android.a.a.g backColor = sheetContent.getBackColor();
                        if (backColor == null) {
                            backColor = CellTextUtil.getContext();
                        }
                        // A mismatch between the left neighbour's right edge and the slot makes
                        // the slot mixed and ends the scan.
                        if ((tempAttr.flagThreeIndex != this.borderStates[3]) || (tempAttr.flagThreeRatio != this.borderWidths[3]) || ((tempAttr.flagThreeColor == null) && (this.borderColors[3] != null)) || ((tempAttr.flagThreeColor != null) && (!tempAttr.flagThreeColor.equals(this.borderColors[3])))) {
                            this.borderStates[3] = this.unsetState;
                            break;
                        }
                        if (SheetRangeHelper.isColorGreater(tempAttr.flagThreeIndex, tempAttr.flagThreeRatio, tempAttr.flagThreeColor != null ? tempAttr.flagThreeColor : backColor, attributes[i][0].flagTwoIndex, attributes[i][0].flagTwoRatio, attributes[i][0].flagTwoColor != null ? attributes[i][0].flagTwoColor : backColor)) {
                            this.borderStates[3] = tempAttr.flagThreeIndex;
                            this.borderColors[3] = tempAttr.flagThreeColor;
                            this.borderWidths[3] = tempAttr.flagThreeRatio;
                        } else {
                            this.borderStates[3] = attributes[i][0].flagTwoIndex;
                            this.borderColors[3] = attributes[i][0].flagTwoColor;
                            this.borderWidths[3] = attributes[i][0].flagTwoRatio;
                        }
                    } else if ((attributes[i][0].flagTwoIndex != this.borderStates[3]) || (attributes[i][0].flagTwoRatio != this.borderWidths[3]) || ((attributes[i][0].flagTwoColor == null) && (this.borderColors[3] != null)) || ((attributes[i][0].flagTwoColor != null) && (!attributes[i][0].flagTwoColor.equals(this.borderColors[3])))) {
                        this.borderStates[3] = this.unsetState;
                        break;
                    }
                } else if ((attributes[i][0].flagTwoIndex != this.borderStates[3]) || (attributes[i][0].flagTwoRatio != this.borderWidths[3]) || ((attributes[i][0].flagTwoColor == null) && (this.borderColors[3] != null)) || ((attributes[i][0].flagTwoColor != null) && (!attributes[i][0].flagTwoColor.equals(this.borderColors[3])))) {
                    this.borderStates[3] = this.unsetState;
                    break;
                }
            } else if (col > 0) {
                TextStyle tempAttr = sheetContent.getStyleAt(row + i, col - 1);
                if ((tempAttr != null) && (tempAttr.hasFlagThree) && (tempAttr.flagThreeIndex != -1)) {
                    if ((tempAttr.flagThreeIndex != this.borderStates[3]) || (tempAttr.flagThreeRatio != this.borderWidths[3]) || ((tempAttr.flagThreeColor == null) && (this.borderColors[3] != null)) || ((tempAttr.flagThreeColor != null) && (!tempAttr.flagThreeColor.equals(this.borderColors[3])))) {
                        this.borderStates[3] = this.unsetState;
                        break;
                    }
                } else if (this.borderStates[3] > -1) {
                    this.borderStates[3] = this.unsetState;
                    break;
                }
            } else if (this.borderStates[3] > -1) {
                this.borderStates[3] = this.unsetState;
                break;
            }
        }
    }

    /**
     * Writes every edge flag as -1 on each selected range of every selected sheet, refits row
     * sizes, repaints, and records the change as one undo step. applyPreset calls it first without
     * condition, so every preset starts from cells with no edges.
     */
    private static void clearBorders(Workbook workbook) {
        // The workbook reset flag is turned off for the batch and restored in the finally block,
        // so an exception from any range edit still leaves it as it was.
        boolean resetflag = workbook.getResetFlag();
        workbook.resetFlag(false);
        try {
            SheetView[] views = workbook.getSelectSheets();
            int selViewCount = views.length;
            CompoundEdit cedit = new CompoundEdit();
            Vector<CellRange> regions = workbook.getSelectVector();
            int count = regions.size();
            for (int k = 0; k < count; k++) {
                CellRange range = regions.get(k);
                int startRow = range.r0();
                int startColumn = range.c0();
                int endRow = range.r1();
                int endColumn = range.c1();
                // One style marks all six flags present with index -1, so a single
                // changeRangeAttribute call over the range removes every edge, including flagFive
                // and flagSix.
                TextStyle attr = new TextStyle();
                attr.hasFlagTwo = true;
                attr.flagTwoIndex = -1;
                attr.hasFlagThree = true;
                attr.flagThreeIndex = -1;
                attr.hasFlagFour = true;
                attr.flagFourIndex = -1;
                attr.hasFlagOne = true;
                attr.flagOneIndex = -1;
                attr.hasFlagFive = true;
                attr.flagFiveIndex = -1;
                attr.hasFlagSix = true;
                attr.flagSixIndex = -1;
                // Each range's edit joins the same compound edit, so undo reverses all ranges
                // together.
                cedit.addEdit(workbook.changeRangeAttribute(views, startRow, startColumn, endRow, endColumn, attr, 4));
                for (int selViewIndex = 0; selViewIndex < selViewCount; selViewIndex++) {
                    cedit.addEdit(views[selViewIndex].setRowRangeSize(startRow, endRow, true, 4)); // choice: the rows of the bordered block are refit (setRowRangeSize keeps custom heights)
                }
                // Only the range's first row, startColumn through endColumn, is passed to repaint.
                workbook.getSheet().repaint(startRow, startColumn, startRow, endColumn, 4194304L); // choice: markRangeDirty read as SheetView.repaint (markChanged(flag) over the range)
            }
            // end() closes the compound edit before it is recorded; AutoShapeDefaults.reset()
            // follows each completed batch in this class.
            cedit.end();
            EditUndoHelper.recordEdit(cedit, workbook, "设置边框");
            AutoShapeDefaults.reset();
        } finally {
            workbook.resetFlag(resetflag);
        }
    }

    /**
     * Replaces the edges of every selected range with a preset. All edges are cleared first; then
     * the sides chosen by getBorderSelection are written with index 0, no color and ratio 0.25.
     * Outer sides go on the first or last row or column, and the two inner switches put edges on
     * interior cells. The clear and the preset are recorded as two separate undo steps, since
     * clearBorders records its own compound edit.
     */
    public static void applyPreset(Workbook wb, int borderSelect) {
        clearBorders(wb);
        // Preset 10 leaves the cells with no edges, so only the clear runs.
        if (borderSelect == 10) {
            return;
        }

        // sides holds, in order: top, bottom, right, left, edges between columns, edges between
        // rows, as the code below uses them in a left-to-right sheet.
        boolean[] sides = getBorderSelection(borderSelect);

        SheetView sheet = wb.getSheet();
        Vector<CellRange> regions = wb.getSelectVector();
        int index;
        if (borderSelect == 10) {
            index = -1;
        } else {
            index = 0;
        }

        float width;
        if (borderSelect == 10) {
            width = 0.0f;
        } else {
            width = 0.25f;
        }

        TextStyle attr1;
        TextStyle attr2 = null;
        TextStyle attr3 = null;
        TextStyle attr4 = null;
        // Top edge: flagOne, later written on the first row only.
        if (sides[0]) {
            attr1 = new TextStyle();
            attr1.hasFlagOne = true;
            attr1.flagOneIndex = index;
            attr1.flagOneColor = null;
            attr1.flagOneRatio = width;
        } else {
            attr1 = null;
        }

        // In a left-to-right sheet the left side is flagTwo, written on the first column; in a
        // right-to-left sheet the same choice goes into attr2 as flagThree and is written on the
        // last column.
        if (sides[3]) {
            if (!sheet.isRightToLeft()) { // choice: left-to-right keeps the left edge on flagTwo (GridPainter: flagTwo left, flagThree right)
                attr3 = new TextStyle();
                attr3.hasFlagTwo = true;
                attr3.flagTwoIndex = index;
                attr3.flagTwoColor = null;
                attr3.flagTwoRatio = width;
            } else {
                attr2 = new TextStyle();
                attr2.hasFlagThree = true;
                attr2.flagThreeIndex = index;
                attr2.flagThreeColor = null;
                attr2.flagThreeRatio = width;
            }
        }

        // Bottom edge: flagFour, later written on the last row only.
        if (sides[1]) {
            attr4 = new TextStyle();
            attr4.hasFlagFour = true;
            attr4.flagFourIndex = index;
            attr4.flagFourColor = null;
            attr4.flagFourRatio = width;
        }

        // The right side mirrors the left: flagThree on the last column in a left-to-right sheet,
        // flagTwo on the first column in a right-to-left one.
        if (sides[2])
            if (!sheet.isRightToLeft()) { // choice: left-to-right keeps the left edge on flagTwo (GridPainter: flagTwo left, flagThree right)
                attr2 = new TextStyle();
                attr2.hasFlagThree = true;
                attr2.flagThreeIndex = index;
                attr2.flagThreeColor = null;
                attr2.flagThreeRatio = width;
            } else {
                attr3 = new TextStyle();
                attr3.hasFlagTwo = true;
                attr3.flagTwoIndex = index;
                attr3.flagTwoColor = null;
                attr3.flagTwoRatio = width;
            }

        boolean isTopBorder = sides[4];
        boolean isBottomBorder = sides[5];
        // A preset that selects no side writes nothing beyond the clear.
        if ((attr1 == null) && (attr2 == null) && (attr4 == null) && (attr3 == null) && (!isTopBorder) && (!isBottomBorder)) {
            return;
        }

        boolean resetflag = wb.getResetFlag();
        wb.resetFlag(false);
        try {
            SheetView[] views = wb.getSelectSheets();
            int selViewCount = views.length;
            // Row sizes are refit only when a top or bottom edge was chosen.
            boolean default_style_border = (attr1 != null) || (attr4 != null);

            CompoundEdit cedit = new CompoundEdit();
            int count = regions.size();

            for (int k = 0; k < count; k++) {
                CellRange range = regions.get(k);
                int startRow = range.r0();
                int startColumn = range.c0();
                int endRow = range.r1();
                int endColumn = range.c1();

                int rows = range.getRowCount();
                int cols = range.getColumnCount();

                Edit edit;
                // Edges between columns: with more than two columns, every interior column gets
                // both its left and right flag on all rows. For columns 0..3, that means columns 1
                // and 2, so the boundaries 0|1, 1|2 and 2|3 each carry a flag on at least one
                // side.
                if ((cols > 2) && (isTopBorder)) {
                    TextStyle attr6 = new TextStyle();
                    attr6.hasFlagTwo = true;
                    attr6.flagTwoIndex = index;
                    attr6.flagTwoColor = null;
                    attr6.flagTwoRatio = width;
                    attr6.hasFlagThree = true;
                    attr6.flagThreeIndex = index;
                    attr6.flagThreeColor = null;
                    attr6.flagThreeRatio = width;
                    edit = wb.changeRangeAttribute(views, startRow, startColumn + 1, endRow, endColumn - 1, attr6, 4);

                    cedit.addEdit(edit);
                    edit = null;
                } else if ((cols == 2) && (isTopBorder)) {
                    TextStyle attr6 = new TextStyle();
                    attr6.hasFlagTwo = true;
                    attr6.flagTwoIndex = index;
                    attr6.flagTwoColor = null;
                    attr6.flagTwoRatio = width;
                    edit = wb.changeRangeAttribute(views, startRow, startColumn + 1, endRow, endColumn, attr6, 4);
                    cedit.addEdit(edit);
                    edit = null;
                }

                // attr2 is written on the last column and attr3 on the first, whichever side each
                // one holds.
                if (attr2 != null) {
                    edit = wb.changeRangeAttribute(views, startRow, endColumn, endRow, endColumn, attr2, 4);

                    cedit.addEdit(edit);
                    edit = null;
                }

                if (attr3 != null) {
                    edit = wb.changeRangeAttribute(views, startRow, startColumn, endRow, startColumn, attr3, 4);

                    cedit.addEdit(edit);
                    edit = null;
                }

                // Edges between rows follow the same pattern: rows startRow + 1 through endRow - 1
                // get both flagOne and flagFour, and with exactly two rows the second row's
                // flagOne alone covers the single boundary.
                if ((rows > 2) && (isBottomBorder)) {
                    TextStyle attr6 = new TextStyle();
                    attr6.hasFlagOne = true;
                    attr6.flagOneIndex = index;
                    attr6.flagOneColor = null;
                    attr6.flagOneRatio = width;
                    attr6.hasFlagFour = true;
                    attr6.flagFourIndex = index;
                    attr6.flagFourColor = null;
                    attr6.flagFourRatio = width;
                    edit = wb.changeRangeAttribute(views, startRow + 1, startColumn, endRow - 1, endColumn, attr6, 4);

                    cedit.addEdit(edit);
                    edit = null;
                } else if ((rows == 2) && (isBottomBorder)) {
                    TextStyle attr6 = new TextStyle();
                    attr6.hasFlagOne = true;
                    attr6.flagOneIndex = index;
                    attr6.flagOneColor = null;
                    attr6.flagOneRatio = width;
                    edit = wb.changeRangeAttribute(views, startRow + 1, startColumn, endRow, endColumn, attr6, 4);
                    cedit.addEdit(edit);
                    edit = null;
                }

                // The outer top and bottom edges are written after the interior ones.
                if (attr1 != null) {
                    edit = wb.changeRangeAttribute(views, startRow, startColumn, startRow, endColumn, attr1, 4);

                    cedit.addEdit(edit);
                    edit = null;
                }

                // The bottom edge on the last row is left out when edges between rows were also
                // chosen and the range counts 1048576 rows.
                if ((attr4 != null) && ((!isBottomBorder) || (rows != 1048576))) {
                    edit = wb.changeRangeAttribute(views, endRow, startColumn, endRow, endColumn, attr4, 4);

                    cedit.addEdit(edit);
                    edit = null;
                }

                // Each selected sheet view adds its own row-size edit to the same compound edit.
                for (int viewIndex = 0; viewIndex < selViewCount; viewIndex++) {
                    if (default_style_border) {
                        cedit.addEdit(views[viewIndex].setRowRangeSize(startRow, endRow, true, 4));
                    }

                }

                // Only the range's first row is handed to repaint, as in clearBorders.
                sheet.repaint(startRow, startColumn, startRow, endColumn, 4194304L); // choice: as at line 470
            }

            cedit.end();
            EditUndoHelper.recordEdit(cedit, wb, "设置边框");
            AutoShapeDefaults.reset();
        } finally {
            wb.resetFlag(resetflag);
        }
    }

    /**
     * Folds flagFive of every cell in the scanned row into slot 4, without looking at neighbours.
     * The first sample seeds the slot from the row's first cell; then every cell, including that
     * one, is compared. A cell whose flagFive differs, or that has none while the slot holds an
     * index, makes the slot mixed and returns. For example, cells with flagFive 3, 3 and none turn
     * mixed at the third cell, while cells with none throughout leave -1.
     */
    private void updateDiagonalDown(TextStyle[][] attributes) {
        if (this.borderStates[4] == this.unsetState)
            return;
        if (this.borderStates[4] == -3) {
            if ((attributes[0][0] != null) && (attributes[0][0].hasFlagFive) && (attributes[0][0].flagFiveIndex != -1)) {
                this.borderStates[4] = attributes[0][0].flagFiveIndex;
                this.borderColors[4] = attributes[0][0].flagFiveColor;
                this.borderWidths[4] = attributes[0][0].flagFiveRatio;
            } else {
                this.borderStates[4] = -1;
            }
        }
        int i = 0;
        for (int length = attributes.length; i < length; i++) {
            for (int j = 0; j < attributes[i].length; j++) {
                if ((attributes[i][j] != null) && (attributes[i][j].hasFlagFive) && (attributes[i][j].flagFiveIndex != -1)) {
                    if ((attributes[i][j].flagFiveIndex != this.borderStates[4]) || (attributes[i][j].flagFiveRatio != this.borderWidths[4]) || ((attributes[i][j].flagFiveColor == null) && (this.borderColors[4] != null)) || ((attributes[i][j].flagFiveColor != null) && (!attributes[i][j].flagFiveColor.equals(this.borderColors[4])))) {
                        this.borderStates[4] = this.unsetState;
                        return;
                    }
                } else if (this.borderStates[4] > -1) {
                    this.borderStates[4] = this.unsetState;
                    return;
                }
            }
        }
    }

    /**
     * Folds the edges between adjacent scanned rows into slot 7. For row rowIdx of
     * attributeRowCount rows, each cell's bottom edge (flagFour) is checked unless the row is the
     * last, and its top edge (flagOne) unless the row is the first. A single scanned row has no
     * such edge, so the method returns before touching the slot.
     */
    private void updateInnerVerticalBorder(TextStyle[][] attributes, int rowIdx, int attributeRowCount) {
        if (attributeRowCount == 1) {
            return;
        }
        if (this.borderStates[7] == this.unsetState)
            return;
        // Seeding uses the first cell's bottom edge; on row 0 that edge is interior because
        // attributeRowCount is above 1 here.
        if (this.borderStates[7] == -3) {
            if ((attributes[0][0] != null) && (attributes[0][0].hasFlagFour) && (attributes[0][0].flagFourIndex != -1)) {
                this.borderStates[7] = attributes[0][0].flagFourIndex;
                this.borderColors[7] = attributes[0][0].flagFourColor;
                this.borderWidths[7] = attributes[0][0].flagFourRatio;
            } else {
                this.borderStates[7] = -1;
            }
        }
        int i = 0;
        for (int length = attributes.length; i < length; i++) {
            for (int j = 0; j < attributes[i].length; j++) {
                // The last scanned row's bottom edges face outside the range, so they are skipped;
                // for three rows, row 0 gives flagFour, row 1 both flags and row 2 flagOne.
                if (rowIdx + 1 < attributeRowCount) {
                    if ((attributes[i][j] != null) && (attributes[i][j].hasFlagFour) && (attributes[i][j].flagFourIndex != -1)) {
                        if ((attributes[i][j].flagFourIndex != this.borderStates[7]) || (attributes[i][j].flagFourRatio != this.borderWidths[7]) || ((attributes[i][j].flagFourColor == null) && (this.borderColors[7] != null)) || ((attributes[i][j].flagFourColor != null) && (!attributes[i][j].flagFourColor.equals(this.borderColors[7])))) {
                            this.borderStates[7] = this.unsetState;
                            return;
                        }
                    } else if (this.borderStates[7] > -1) {
                        this.borderStates[7] = this.unsetState;
                        return;
                    }
                }
                // The first scanned row's top edges belong to slot 0, so they are not counted
                // here.
                if (rowIdx > 0) {
                    if ((attributes[i][j] != null) && (attributes[i][j].hasFlagOne) && (attributes[i][j].flagOneIndex != -1)) {
                        if ((attributes[i][j].flagOneIndex != this.borderStates[7]) || (attributes[i][j].flagOneRatio != this.borderWidths[7]) || ((attributes[i][j].flagOneColor == null) && (this.borderColors[7] != null)) || ((attributes[i][j].flagOneColor != null) && (!attributes[i][j].flagOneColor.equals(this.borderColors[7])))) {
                            this.borderStates[7] = this.unsetState;
                            return;
                        }
                    } else if (this.borderStates[7] > -1) {
                        this.borderStates[7] = this.unsetState;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Maps a preset number to six side switches in the order top, bottom, right, left, between
     * columns, between rows. For example, 1 turns on all but between-columns, 2 all but
     * between-rows, and 3 the four outer sides. 4 to 9 each turn on one switch: top, between rows,
     * bottom, right, between columns, left.
     */
    private static boolean[] getBorderSelection(int borderSelect) {
        boolean[] sides = new boolean[6];
        switch (borderSelect) {
            case 1:
                sides[0] = true;
                sides[1] = true;
                sides[2] = true;
                sides[3] = true;
                sides[5] = true;
                break;
            case 2:
                sides[0] = true;
                sides[1] = true;
                sides[2] = true;
                sides[3] = true;
                sides[4] = true;
                break;
            case 3:
                sides[0] = true;
                sides[1] = true;
                sides[2] = true;
                sides[3] = true;
                break;
            case 4:
                sides[0] = true;
                break;
            case 5:
                sides[5] = true;
                break;
            case 6:
                sides[1] = true;
                break;
            case 7:
                sides[2] = true;
                break;
            case 8:
                sides[4] = true;
                break;
            case 9:
                sides[3] = true;
                break;
            // default shares case 0's body, so negative numbers and numbers from 10 up select all
            // six switches.
            default:
            case 0:
                sides[0] = true;
                sides[1] = true;
                sides[2] = true;
                sides[3] = true;
                sides[4] = true;
                sides[5] = true;
                break;
        }

        return sides;
    }

    /**
     * Builds the dialog state from the active workbook. For every selected sheet and range it
     * classifies the selection shape, trims oversized ranges, reads each row's cell styles into a
     * one-row buffer and runs the eight slot updates. It then turns leftover -3 slots into -1,
     * fills missing colors from the default attribute and copies each slot into viewState. A mixed
     * slot sets only its mixed flag; an index of 0 or more sets the index, color and width; -1
     * sets nothing.
     */
    private ViewState buildAttributes(ViewState viewState) {
        Workbook workbook = MainApp.getInstance().getActiveTable().getModel();
        int lineType = 1;//单元格线的属性
        // hasDefAttr holds only when the workbook has a default attribute with at least one flag;
        // cells with attribute index -1 then show that default instead of a library style.
        boolean hasDefAttr = (workbook.getDefAttr() != null) && (workbook.getDefAttr().hasAnyFlag());
        TableCursor libSet = workbook.getLibSet();
        int[] selectedSheetIndexArray = workbook.getSelectSheetsIndex();
        Vector<CellRange> selections = workbook.getSelectVector();
        int selectRegionSize = selections.size();

        for (int sheet = 0; sheet < selectedSheetIndexArray.length; sheet++) {
            SheetView sheetView = workbook.getSheetFromIndex(selectedSheetIndexArray[sheet]);//get sheet content
            for (int k = 0; k < selectRegionSize; k++) {
                CellRange range = selections.get(k);
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int endRow = range.getEndRow();
                int endColumn = range.getEndColumn();
                int selectRows = endRow - startRow + 1;//选中的区域行数
                int selectCols = endColumn - startColumn + 1;//选中的区域列数
                // Computed from each range's top-left cell; it can reset lineType to 1 below and
                // set slot 6 or 7 to -1 after the scan.
                int EdgeKey = getEdgeKind(startRow, startColumn);//选中区域与合并区域的关系

                // lineType builds up over all ranges: it stays 1 while every range is one cell,
                // becomes 3 after a range with several rows and 2 after one with several columns,
                // and becomes 4 once both have been seen. For example, a 5x1 range gives 3 and a
                // later 1x4 range lifts it to 4; a 5x5 range gives 4 at once.
                if (lineType != 4) {
                    if (selectRows != 1) {
                        if (lineType == 2)
                            lineType = 4;
                        else
                            lineType = 3;
                    }
                    if (selectCols != 1) {
                        if (lineType == 3)
                            lineType = 4;
                        else {
                            lineType = 2;
                        }
                    }
                }

                // When a merged region contains the range's top-left cell and ends where the
                // selection ends, lineType drops back to 1. This happens for a one-row merge seen
                // as several columns (2 with EdgeKey 0), a one-column merge seen as several rows
                // (3 with 1), or a block merge seen as both (4 with 2).
                if (((lineType == 2) && (EdgeKey == 0)) || ((lineType == 3) && (EdgeKey == 1)) || ((lineType == 4) && (EdgeKey == 2))) {
                    lineType = 1;
                }
                // A range of 1048576 rows is cut to the smallest of its end, getMaxRow and
                // getUsedRowCount. When that leaves nothing past startRow, two rows are scanned:
                // startRow 0 with both limits returning 0 gives endRow 1 and selectRows 2.
                if (selectRows == 1048576) {
                    endRow = Math.min(Math.min(endRow, sheetView.getMaxRow()), sheetView.getUsedRowCount());
                    if (endRow <= startRow) {
                        endRow = startRow + 1;
                        selectRows = 2;
                    } else {
                        selectRows = endRow - startRow + 1;
                    }
                }
                // A range of 16384 columns is cut at getMaxColumn in the same way, with the same
                // two-column minimum.
                if (selectCols == 16384) {
                    endColumn = Math.min(endColumn, sheetView.getMaxColumn());

                    if (endColumn <= startColumn) {
                        endColumn = startColumn + 1;
                        selectCols = 2;
                    } else {
                        selectCols = endColumn - startColumn + 1;
                    }
                }

                TextStyle[][] attributes;
                int attributeRowCount;
                // The scan is limited only when both sides exceed 300. For instance, 500 rows by
                // 400 columns scans rows startRow..startRow+299 and columns
                // startColumn..startColumn+299, and the bottom and right slots then read that
                // block's last row and column. A 1000 by 5 range is scanned in full.
                if ((selectRows > 300) && (selectCols > 300)) {
                    attributeRowCount = 300;
                    endColumn = startColumn + 300 - 1;
                    endRow = startRow + 300 - 1;
                    selectCols = 300;
                } else {
                    attributeRowCount = selectRows;
                }
                // Because the buffer is one row deep, every update method that loops over
                // attributes.length sees exactly one row per call.
                attributes = new TextStyle[1][selectCols];//存放当前行格式的数组
                TextStyle tempattr = null;//格式属性指针
                // preRowIndex -3 stands for "no previous row"; preRelIndex -1 starts the style
                // cache empty.
                int preRowIndex = -3;
                int preRelIndex = -1;

                for (int i = 0; i < attributeRowCount; i++) {
                    int rowIndex = startRow + i;
                    int sstyle = sheetView.getRowFlags(rowIndex);
                    // A skipped row is not sampled by any slot, not even the bottom slot when it
                    // is the last row.
                    if ((sstyle < 0) && (preRowIndex == sstyle))//跳过与上一行标志相同的负标志行
                        continue;
                    preRowIndex = sstyle;

                    for (int j = 0; j < selectCols; j++) {
                        int relIndex = sheetView.getCellAttrIndex(rowIndex, startColumn + j); // choice: the index that libSet.cellAt takes, as in StylesManager:266
                        // Consecutive cells with the same attribute index reuse the previous
                        // clone, even across rows, so the library is read once per run of equal
                        // indices. A library style without flags is stored as null.
                        if (relIndex != preRelIndex) {
                            TextStyle libStyle = libSet.cellAt(relIndex);
                            if ((libStyle != null) && (libStyle.hasAnyFlag())) {
                                preRelIndex = relIndex;
                                tempattr = (TextStyle) libStyle.clone();
                            } else {
                                preRelIndex = relIndex;
                                tempattr = null;
                            }
                        }
                        // A cell with index -1 shows the workbook default when hasDefAttr holds;
                        // any other cell shows the cached library clone.
                        attributes[0][j] = relIndex == -1 && hasDefAttr ? workbook.getDefAttr() : tempattr;
                    }
                    // The top slot is sampled only from the first scanned row and the bottom slot
                    // only from the last; the other six slots are updated on every scanned row.
                    if (i == 0) {
                        updateTopBorder(sheetView, startRow, startColumn, attributes[0]);//更新上边框
                    }

                    updateRightBorder(sheetView, startRow, startColumn, endColumn, attributes);//更新右边框

                    if (i == attributeRowCount - 1) {
                        updateBottomBorder(sheetView, startColumn, endRow, attributes[0]);
                    }

                    updateLeftBorder(sheetView, startRow, startColumn, attributes);
                    updateDiagonalDown(attributes);
                    updateDiagonalUp(attributes);
                    updateInnerHorizontalBorder(attributes);
                    updateInnerVerticalBorder(attributes, i, attributeRowCount);
                    // 这些边框都已不一致时，直接跳到最后一行
                    if ((this.borderStates[1] == this.unsetState) && (this.borderStates[3] == this.unsetState) && (this.borderStates[4] == this.unsetState) && (this.borderStates[5] == this.unsetState) && (this.borderStates[6] == this.unsetState) && (this.borderStates[7] == this.unsetState)) {
                        // Once slots 1 and 3 through 7 are all mixed, further rows cannot change
                        // them, so i jumps to attributeRowCount - 2. The loop's increment then
                        // lands on the last row, which still feeds the bottom slot. With 300 rows
                        // all mixed at i = 5, the next row read is 299.
                        i = i >= attributeRowCount - 2 ? i : attributeRowCount - 2;
                    }
                }
                // EdgeKey 0 sets slot 6 to -1, 1 sets slot 7, and 2 sets both, overriding what the
                // scan found; 3 leaves them. A later range's scan then starts from those -1
                // values.
                if (EdgeKey == 0) {
                    this.borderStates[6] = -1;
                } else if (EdgeKey == 1) {
                    this.borderStates[7] = -1;
                } else if (EdgeKey == 2) {
                    this.borderStates[6] = -1;
                    this.borderStates[7] = -1;
                }
            }
        }
        viewState.setMode(2);

        // Exactly one pair of viewState flags is switched on for the final lineType, 1 through 4.
        if (lineType == 1) {
            viewState.setPrimaryHeld(true);
            viewState.setInsetFlag(true);
        } else if (lineType == 2) {
            viewState.setSelected(true);
            viewState.setWrapped(true);
        } else if (lineType == 3) {
            viewState.setVisibleWrap(true);
            viewState.setCroppedFlag(true);
        } else if (lineType == 4) {
            viewState.setAccepted(true);
            viewState.setTagged(true);
        }

        SheetView sheetView = workbook.getSheet();
        // The workbook default attribute supplies colors for slots that hold an index but no color
        // of their own.
        TextStyle attr = workbook.getDefAttr();
        // A slot still at -3 was never sampled, for example slot 6 on a one-column selection or
        // slot 7 on a one-row selection, whose update methods return early; it is reported as no
        // edge.
        if (this.borderStates[0] == -3) {
            this.borderStates[0] = -1;
        } else if (borderStates[0] > -1) {
            // Slot 0 borrows the default's flagOne color, slot 1 its flagThree, slot 2 its
            // flagFour and slot 3 its flagTwo, matching the edge each slot reads; when none
            // applies the color stays null.
            if ((this.borderColors[0] == null) && (attr != null) && (attr.hasFlagOne) && (attr.flagOneColor != null)) {
                this.borderColors[0] = (attr.flagOneColor);
            } else if (this.borderColors[0] == null) {
                this.borderColors[0] = null;
            }
        }
        if (this.borderStates[1] == -3) {
            this.borderStates[1] = -1;
        } else if (borderStates[1] > -1) {
            if ((this.borderColors[1] == null) && (attr != null) && (attr.hasFlagThree) && (attr.flagThreeColor != null)) {
                this.borderColors[1] = (attr.flagThreeColor);
            } else if (this.borderColors[1] == null) {
                this.borderColors[1] = null;
            }
        }
        if (this.borderStates[2] == -3) {
            this.borderStates[2] = -1;
        } else if (borderStates[2] > -1) {
            if ((this.borderColors[2] == null) && (attr != null) && (attr.hasFlagFour) && (attr.flagFourColor != null)) {
                this.borderColors[2] = (attr.flagFourColor);
            } else if (this.borderColors[2] == null) {
                this.borderColors[2] = null;
            }
        }
        if (this.borderStates[3] == -3) {
            this.borderStates[3] = -1;
        } else if (borderStates[3] > -1) {
            if ((this.borderColors[3] == null) && (attr != null) && (attr.hasFlagTwo) && (attr.flagTwoColor != null)) {
                this.borderColors[3] = (attr.flagTwoColor);
            } else if (this.borderColors[3] == null) {
                this.borderColors[3] = null;
            }
        }
        // Slots 4 and 5 borrow the default's flagFive and flagSix colors.
        if (this.borderStates[4] == -3) {
            this.borderStates[4] = -1;
        } else if (borderStates[4] > -1) {
            if ((this.borderColors[4] == null) && (attr != null) && (attr.hasFlagFive) && (attr.flagFiveColor != null)) {
                this.borderColors[4] = attr.flagFiveColor;
            } else if (this.borderColors[4] == null) {
                this.borderColors[4] = null;
            }
        }
        if (this.borderStates[5] == -3) {
            this.borderStates[5] = -1;
        } else if (borderStates[5] > -1) {
            if ((this.borderColors[5] == null) && (attr != null) && (attr.hasFlagSix) && (attr.flagSixColor != null)) {
                this.borderColors[5] = attr.flagSixColor;
            } else if (this.borderColors[5] == null) {
                this.borderColors[5] = null;
            }
        }
        // The slots for edges between cells take the default's flagThree color first, and its
        // flagTwo color only when that is absent.
        if (this.borderStates[6] == -3) {
            this.borderStates[6] = -1;
        } else if (borderStates[6] > -1) {
            if ((this.borderColors[6] == null) && (attr != null) && (attr.hasFlagThree) && (attr.flagThreeColor != null)) {
                this.borderColors[6] = attr.flagThreeColor;
            } else if ((this.borderColors[6] == null) && (attr != null) && (attr.hasFlagTwo) && (attr.flagTwoColor != null)) {
                this.borderColors[6] = attr.flagTwoColor;
            } else if (this.borderColors[6] == null) {
                this.borderColors[6] = null;
            }
        }
        if (this.borderStates[7] == -3) {
            this.borderStates[7] = -1;
        } else if (borderStates[7] > -1) {
            if ((this.borderColors[7] == null) && (attr != null) && (attr.hasFlagThree) && (attr.flagThreeColor != null)) {
                this.borderColors[7] = attr.flagThreeColor;
            } else if ((this.borderColors[7] == null) && (attr != null) && (attr.hasFlagTwo) && (attr.flagTwoColor != null)) {
                this.borderColors[7] = attr.flagTwoColor;
            } else if (this.borderColors[7] == null) {
                this.borderColors[7] = null;
            }
        }

        // For each slot, unsetState turns on only its mixed flag, an index of 0 or more turns on
        // its present flag with index, color and width, and -1 leaves viewState alone.
        if (borderStates[0] == this.unsetState) {
            viewState.setPrimaryOn(true);
        } else if (borderStates[0] >= 0) {
            viewState.setEnabledFlag(true);
            viewState.setStartIndexFlag(borderStates[0]);
            viewState.setStartColorValue(borderColors[0]);
            viewState.setTopScale(borderWidths[0]);
        }

        if (borderStates[1] == this.unsetState) {
            viewState.setSecondaryOn(true);
        } else if (borderStates[1] >= 0) {
            // In a right-to-left sheet, slot 1 (the flagThree side) is published through the
            // setters slot 3 uses in a left-to-right sheet, and slot 3 through slot 1's, as below.
            if (!sheetView.isRightToLeft()) { // choice: left-to-right keeps the left edge on flagTwo (GridPainter: flagTwo left, flagThree right)
                viewState.setIdle(true);
                viewState.setPrimaryIndex(borderStates[1]);
                viewState.setOutlineColor(borderColors[1]);
                viewState.setStartScale(borderWidths[1]);
            } else {
                viewState.setPressed(true);
                viewState.setEndIndex(borderStates[1]);
                viewState.setPrimaryRef(borderColors[1]);
                viewState.setMiddleValue(borderWidths[1]);
            }
        }

        if (borderStates[2] == this.unsetState) {
            viewState.setFocused(true);
        } else if (borderStates[2] >= 0) {
            viewState.setInitial(true);
            viewState.setStartIndex(borderStates[2]);
            viewState.setStartColorRef(borderColors[2]);
            viewState.setMiddleScale(borderWidths[2]);
        }

        if (borderStates[3] == this.unsetState) {
            viewState.setShowing(true);
        } else if (borderStates[3] >= 0) {
            if (!sheetView.isRightToLeft()) { // choice: left-to-right keeps the left edge on flagTwo (GridPainter: flagTwo left, flagThree right)
                viewState.setPressed(true);
                viewState.setEndIndex(borderStates[3]);
                viewState.setPrimaryRef(borderColors[3]);
                viewState.setMiddleValue(borderWidths[3]);
            } else {
                viewState.setIdle(true);
                viewState.setPrimaryIndex(borderStates[3]);
                viewState.setOutlineColor(borderColors[3]);
                viewState.setStartScale(borderWidths[3]);
            }
        }

        if (borderStates[5] == this.unsetState) {
            viewState.setHeld(true);
        } else if (borderStates[5] >= 0) {
            viewState.setFading(true);
            viewState.setPrimaryStyle(borderStates[5]);
            viewState.setSecondaryColor(borderColors[5]);
            viewState.setStartWeight(borderWidths[5]);
        }

        if (borderStates[4] == this.unsetState) {
            viewState.setPrimaryWeightHeld(true);
        } else if (borderStates[4] >= 0) {
            viewState.setOutlined(true);
            viewState.setPrimaryCount(borderStates[4]);
            viewState.setOutlineRef(borderColors[4]);
            viewState.setOutlineWeight(borderWidths[4]);
        }

        if (borderStates[6] == this.unsetState) {
            viewState.setSolid(true);
        } else if (borderStates[6] >= 0) {
            viewState.setDimmed(true);
            viewState.setEndStyle(borderStates[6]);
            viewState.setEndColor(borderColors[6]);
            viewState.setEndWeight(borderWidths[6]);
        }

        if (borderStates[7] == this.unsetState) {
            viewState.setPinned(true);
        } else if (borderStates[7] >= 0) {
            viewState.setTyped(true);
            viewState.setStartStyle(borderStates[7]);
            viewState.setPrimaryColor(borderColors[7]);
            viewState.setPrimaryWeight(borderWidths[7]);
        }
        // The state id comes from viewState's getStyleKind; applyEditToRanges reads it back
        // through getStateIdValue and treats values 1 and 3 specially.
        viewState.setStateId(viewState.getStyleKind());
        return viewState;
    }

    /**
     * Folds the bottom edges of the last scanned row into slot 2, weighing each cell's flagFour
     * against the top edge (flagOne) of the cell at endRow + 1 in the same column. It uses the
     * same precedence and mismatch rules as the top slot. endRow is the possibly trimmed last row
     * from buildAttributes.
     */
    private void updateBottomBorder(SheetView sheetContent, int startCol, int endRow, TextStyle[] attributes) {
        if (this.borderStates[2] == this.unsetState)
            return;
        TextStyle tempAttr;
        int i = 0;
        if (this.borderStates[2] == -3) {
            if ((attributes[0] != null) && (attributes[0].hasFlagFour) && (attributes[0].flagFourIndex != -1)) {
                // The row below is read only while endRow is under 1048575; otherwise the cell's
                // own edge is taken alone.
                if (endRow < 1048575) {
                    tempAttr = sheetContent.getStyleAt(endRow + 1, startCol);
                    if ((tempAttr != null) && (tempAttr.hasFlagOne) && (tempAttr.flagOneIndex > -1)) {
                        com.android.a.a.g backColor = sheetContent.getBackColor();
                        if (backColor == null) {
                            backColor = CellTextUtil.getContext();
                        }
                        if (SheetRangeHelper.isColorGreater(tempAttr.flagOneIndex, tempAttr.flagOneRatio, tempAttr.flagOneColor != null ? tempAttr.flagOneColor : backColor, attributes[0].flagFourIndex, attributes[0].flagFourRatio, attributes[0].flagFourColor != null ? attributes[0].flagFourColor : backColor)) {
                            this.borderStates[2] = tempAttr.flagOneIndex;
                            this.borderColors[2] = tempAttr.flagOneColor;
                            this.borderWidths[2] = tempAttr.flagOneRatio;
                        } else {
                            this.borderStates[2] = attributes[0].flagFourIndex;
                            this.borderColors[2] = attributes[0].flagFourColor;
                            this.borderWidths[2] = attributes[0].flagFourRatio;
                        }
                    } else {
                        this.borderStates[2] = attributes[0].flagFourIndex;
                        this.borderColors[2] = attributes[0].flagFourColor;
                        this.borderWidths[2] = attributes[0].flagFourRatio;
                    }
                } else {
                    this.borderStates[2] = attributes[0].flagFourIndex;
                    this.borderColors[2] = attributes[0].flagFourColor;
                    this.borderWidths[2] = attributes[0].flagFourRatio;
                }
            } else if (endRow < 1048575) {
                tempAttr = sheetContent.getStyleAt(endRow + 1, startCol);
                if ((tempAttr != null) && (tempAttr.hasFlagOne) && (tempAttr.flagOneIndex != -1)) {
                    this.borderStates[2] = tempAttr.flagOneIndex;
                    this.borderColors[2] = tempAttr.flagOneColor;
                    this.borderWidths[2] = tempAttr.flagOneRatio;
                } else {
                    this.borderStates[2] = -1;
                }
            } else {
                this.borderStates[2] = -1;
            }
            i = 1;
        }
        // Later columns are compared one by one, and the first mismatch stops the scan with the
        // slot mixed.
        int length = attributes.length;
        for (; i < length; i++) {
            if ((attributes[i] != null) && (attributes[i].hasFlagFour) && (attributes[i].flagFourIndex != -1)) {
                if (endRow < 1048575) {
                    tempAttr = sheetContent.getStyleAt(endRow + 1, startCol + i);
                    if ((tempAttr != null) && (tempAttr.hasFlagOne) && (tempAttr.flagOneIndex > -1)) {
                        com.android.a.a.g backColor = sheetContent.getBackColor();
                        if (backColor == null) {
                            backColor = CellTextUtil.getContext();
                        }

                        // With a lower neighbour edge present, a mismatch against the slot makes
                        // it mixed before any weighing.
                        if ((tempAttr.flagOneIndex != this.borderStates[2]) || (tempAttr.flagOneRatio != this.borderWidths[2]) || ((tempAttr.flagOneColor == null) && (this.borderColors[2] != null)) || ((tempAttr.flagOneColor != null) && (!tempAttr.flagOneColor.equals(this.borderColors[2])))) {
                            this.borderStates[2] = this.unsetState;
                            break;
                        }
                        if (SheetRangeHelper.isColorGreater(tempAttr.flagOneIndex, tempAttr.flagOneRatio, tempAttr.flagOneColor != null ? tempAttr.flagOneColor : backColor, attributes[i].flagFourIndex, attributes[i].flagFourRatio, attributes[i].flagFourColor != null ? attributes[i].flagFourColor : backColor)) {
                            this.borderStates[2] = tempAttr.flagOneIndex;
                            this.borderColors[2] = tempAttr.flagOneColor;
                            this.borderWidths[2] = tempAttr.flagOneRatio;
                        } else {
                            this.borderStates[2] = attributes[i].flagFourIndex;
                            this.borderColors[2] = attributes[i].flagFourColor;
                            this.borderWidths[2] = attributes[i].flagFourRatio;
                        }
                    } else if ((attributes[i].flagFourIndex != this.borderStates[2]) || (attributes[i].flagFourRatio != this.borderWidths[2]) || ((attributes[i].flagFourColor == null) && (this.borderColors[2] != null)) || ((attributes[i].flagFourColor != null) && (!attributes[i].flagFourColor.equals(this.borderColors[2])))) {
                        this.borderStates[2] = this.unsetState;
                        break;
                    }
                } else if ((attributes[i].flagFourIndex != this.borderStates[2]) || (attributes[i].flagFourRatio != this.borderWidths[2]) || ((attributes[i].flagFourColor == null) && (this.borderColors[2] != null)) || ((attributes[i].flagFourColor != null) && (!attributes[i].flagFourColor.equals(this.borderColors[2])))) {
                    this.borderStates[2] = this.unsetState;
                    break;
                }
            } else if (endRow < 1048575) {
                tempAttr = sheetContent.getStyleAt(endRow + 1, startCol + i);
                if ((tempAttr != null) && (tempAttr.hasFlagOne) && (tempAttr.flagOneIndex != -1)) {
                    if ((tempAttr.flagOneIndex != this.borderStates[2]) || (tempAttr.flagOneRatio != this.borderWidths[2]) || ((tempAttr.flagOneColor == null) && (this.borderColors[2] != null)) || ((tempAttr.flagOneColor != null) && (!tempAttr.flagOneColor.equals(this.borderColors[2])))) {
                        this.borderStates[2] = this.unsetState;
                        break;
                    }
                } else if (this.borderStates[2] > -1) {
                    this.borderStates[2] = this.unsetState;
                    break;
                }
            } else if (this.borderStates[2] > -1) {
                this.borderStates[2] = this.unsetState;
                break;
            }
        }
    }

    /**
     * Folds flagSix of every cell in the scanned row into slot 5, with the same rules as slot 4.
     * The slot is seeded from the first cell. Any cell whose flagSix differs in index, ratio or
     * color, or is missing while the slot holds an index, makes the slot mixed.
     */
    private void updateDiagonalUp(TextStyle[][] attributes) {
        if (this.borderStates[5] == this.unsetState)
            return;
        if (this.borderStates[5] == -3) {
            if ((attributes[0][0] != null) && (attributes[0][0].hasFlagSix) && (attributes[0][0].flagSixIndex != -1)) {
                this.borderStates[5] = attributes[0][0].flagSixIndex;
                this.borderColors[5] = attributes[0][0].flagSixColor;
                this.borderWidths[5] = attributes[0][0].flagSixRatio;
            } else {
                this.borderStates[5] = -1;
            }
        }
        int i = 0;

        for (int length = attributes.length; i < length; i++) {
            for (int j = 0; j < attributes[i].length; j++) {
                if ((attributes[i][j] != null) && (attributes[i][j].hasFlagSix) && (attributes[i][j].flagSixIndex != -1)) {
                    if ((attributes[i][j].flagSixIndex != this.borderStates[5]) || (attributes[i][j].flagSixRatio != this.borderWidths[5]) || ((attributes[i][j].flagSixColor == null) && (this.borderColors[5] != null)) || ((attributes[i][j].flagSixColor != null) && (!attributes[i][j].flagSixColor.equals(this.borderColors[5])))) {
                        this.borderStates[5] = this.unsetState;
                        return;
                    }
                } else if (this.borderStates[5] > -1) {
                    this.borderStates[5] = this.unsetState;
                    return;
                }
            }
        }
    }

    /**
     * Folds the edges between adjacent columns of the scanned row into slot 6. Each cell's right
     * edge (flagThree) is checked unless it is the last column, and its left edge (flagTwo) unless
     * it is the first, so both flags at each shared boundary must agree with the slot. For three
     * columns, cell 0 gives flagThree, cell 1 both, and cell 2 flagTwo.
     */
    private void updateInnerHorizontalBorder(TextStyle[][] attributes) {
        // A one-column row has no inner boundary, so the slot is left as it is.
        if (attributes[0].length == 1) {
            return;
        }
        if (this.borderStates[6] == this.unsetState) {
            return;
        }
        if (this.borderStates[6] == -3) {
            // Seeding uses the first cell's right edge, which is interior because there are at
            // least two columns here.
            if ((attributes[0][0] != null) && (attributes[0][0].hasFlagThree) && (attributes[0][0].flagThreeIndex != -1)) {
                this.borderStates[6] = attributes[0][0].flagThreeIndex;
                this.borderColors[6] = attributes[0][0].flagThreeColor;
                this.borderWidths[6] = attributes[0][0].flagThreeRatio;
            } else {
                this.borderStates[6] = -1;
            }
        }

        int i = 0;
        for (int length = attributes.length; i < length; i++) {
            for (int j = 0; j < attributes[i].length; j++) {
                if (j + 1 < attributes[i].length) {
                    if ((attributes[i][j] != null) && (attributes[i][j].hasFlagThree) && (attributes[i][j].flagThreeIndex != -1)) {
                        if ((attributes[i][j].flagThreeIndex != this.borderStates[6]) || (attributes[i][j].flagThreeRatio != this.borderWidths[6]) || ((attributes[i][j].flagThreeColor == null) && (this.borderColors[6] != null)) || ((attributes[i][j].flagThreeColor != null) && (!attributes[i][j].flagThreeColor.equals(this.borderColors[6])))) {
                            this.borderStates[6] = this.unsetState;
                            return;
                        }
                    } else if (this.borderStates[6] > -1) {
                        this.borderStates[6] = this.unsetState;
                        return;
                    }
                }
                if (j > 0) {
                    if ((attributes[i][j] != null) && (attributes[i][j].hasFlagTwo) && (attributes[i][j].flagTwoIndex != -1)) {
                        if ((attributes[i][j].flagTwoIndex != this.borderStates[6]) || (attributes[i][j].flagTwoRatio != this.borderWidths[6]) || ((attributes[i][j].flagTwoColor == null) && (this.borderColors[6] != null)) || ((attributes[i][j].flagTwoColor != null) && (!attributes[i][j].flagTwoColor.equals(this.borderColors[6])))) {
                            this.borderStates[6] = this.unsetState;
                            return;
                        }
                    } else if (this.borderStates[6] > -1) {
                        this.borderStates[6] = this.unsetState;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reads the current selection into a new ViewState and keeps it in the viewState field; the
     * local variable shadows that field, but both refer to the same object because buildAttributes
     * returns its argument.
     */
    public ViewState createAttributes() {
        viewState = new ViewState();
        ViewState viewState = buildAttributes(this.viewState);//解析单元格的格式属性
        return viewState;
    }

    /**
     * Applies viewState to every range of the active workbook's selection, then hands this handler
     * and the state to the workbook's setECtrlY; action(Object) leads here too.
     */
    public void applyEdit(ViewState viewState) {
        applyEditToVector(viewState, DocumentRegistry.getInstance().getActiveWorkbook().getSelectVector());
        DocumentRegistry.getInstance().getActiveWorkbook().setECtrlY(this, viewState);
    }

    /**
     * The active workbook's selected sheets are used as the views to edit.
     */
    public void applyEditToVector(ViewState viewState, Vector<CellRange> regions) {
        Workbook wb = DocumentRegistry.getInstance().getActiveWorkbook();
        SheetView[] views = wb.getSelectSheets();
        applyEditToRanges(wb, views, viewState, regions);
    }

    /**
     * Turns viewState back into cell edge flags and writes them over regions on all given views as
     * one undo step. Each side is written when one of its first three viewState switches is on, or
     * when its fourth is on and the matching slot from createAttributes is not mixed. Edges
     * between rows or columns are written over the whole range. The outer rows or columns then get
     * back their previous attribute indices and are rewritten with outer and inner flags together.
     */
    public void applyEditToRanges(Workbook wb, SheetView[] views, ViewState viewState, Vector<CellRange> regions) {
        // The first view's orientation decides which flag holds each side for every view.
        SheetView selectedSize = views[0];
        int compoundEdit = viewState.getStateIdValue();

        // For state ids 1 and 3, the index of the first side built below and the bottom edge's
        // index go through FontSizeUtil.getPairedCode before they are stored.
        boolean default_style_border = (compoundEdit == 1) || (compoundEdit == 3);

        TextStyle attrOneSave = null;
        TextStyle attrTwoSave = null;
        TextStyle attrThreeSave = null;
        TextStyle attrFourSave = null;

        boolean attrOneNull = false;

        // Top edge: flagOne, built from getStartIndexValue, getStartColor and getTopScale.
        if ((viewState.isBolded()) || (viewState.isUnderlined()) || (viewState.isWrapped()) || ((viewState.isTopBordered()) && (this.borderStates[0] != this.unsetState))) {
            attrOneSave = new TextStyle();
            attrOneSave.hasFlagOne = true;
            attrOneSave.flagOneIndex = viewState.getStartIndexValue();
            attrOneSave.flagOneColor = (viewState.getStartColor());
            attrOneSave.flagOneRatio = viewState.getTopScale();
            // attrOneNull starts true when no top edge is built or its index is -1, and each later
            // side with an index other than -1 clears it; it ends true only when every built side
            // carries -1.
            if (attrOneSave.flagOneIndex != -1) {
                attrOneNull = false;
            } else {
                attrOneNull = true;
            }
        } else {
            attrOneSave = null;
            attrOneNull = true;
        }

        // This side becomes flagTwo (written on the first column) in a left-to-right sheet and
        // flagThree (written on the last column) in a right-to-left one, read in both cases from
        // getIndex, getSecondaryColor and getMiddleScale.
        if ((viewState.isPrimaryFlag()) || (viewState.isDimmedFlag()) || (viewState.isCrossed()) || ((viewState.isStroked()) && (this.borderStates[1] != this.unsetState))) {
            if (!selectedSize.isRightToLeft()) { // choice: left-to-right keeps the left edge on flagTwo (GridPainter: flagTwo left, flagThree right)
                attrThreeSave = new TextStyle();
                attrThreeSave.hasFlagTwo = true;
                int flagTwoIndex = viewState.getIndex();
                attrThreeSave.flagTwoIndex = default_style_border ? FontSizeUtil.getPairedCode(flagTwoIndex) : flagTwoIndex;

                attrThreeSave.flagTwoColor = (viewState.getSecondaryColor());
                attrThreeSave.flagTwoRatio = viewState.getMiddleScale();
                if ((attrOneNull) && (attrThreeSave.flagTwoIndex != -1))
                    attrOneNull = false;
            } else {
                attrTwoSave = new TextStyle();
                attrTwoSave.hasFlagThree = true;
                int flagTwoIndex = viewState.getIndex();
                attrTwoSave.flagThreeIndex = default_style_border ? FontSizeUtil.getPairedCode(flagTwoIndex) : flagTwoIndex;
                attrTwoSave.flagThreeColor = (viewState.getSecondaryColor());
                attrTwoSave.flagThreeRatio = viewState.getMiddleScale();
                if ((attrOneNull) && (attrTwoSave.flagThreeIndex != -1))
                    attrOneNull = false;
            }
        }
        // Bottom edge: flagFour, with its index taken raw or through getPairedCode as described
        // above.
        if ((viewState.isFlagged()) || (viewState.isBordered()) || (viewState.isDragged()) || ((viewState.isHovered()) && (this.borderStates[2] != this.unsetState))) {
            attrFourSave = new TextStyle();
            attrFourSave.hasFlagFour = true;
            if (default_style_border) {
                int flagOneIndex = viewState.getStartIndexRaw();
                attrFourSave.flagFourIndex = FontSizeUtil.getPairedCode(flagOneIndex);

            } else {
                attrFourSave.flagFourIndex = viewState.getStartIndexRaw();
            }
            attrFourSave.flagFourColor = (viewState.getStartColorRefValue());
            attrFourSave.flagFourRatio = viewState.getStartScale();
            if ((attrOneNull) && (attrFourSave.flagFourIndex != -1))
                attrOneNull = false;
        }

        // The opposite side: flagThree in a left-to-right sheet and flagTwo in a right-to-left
        // one, read from getPrimaryIndexValue, getOutlineRefValue and getMiddleScaleValue, with no
        // paired-code mapping.
        if ((viewState.isHighlighted()) || (viewState.isLocked()) || (viewState.isSelectedPrimary()) || ((viewState.isMuted()) && (this.borderStates[3] != this.unsetState)))
            if (!selectedSize.isRightToLeft()) { // choice: left-to-right keeps the left edge on flagTwo (GridPainter: flagTwo left, flagThree right)
                attrTwoSave = new TextStyle();
                attrTwoSave.hasFlagThree = true;
                attrTwoSave.flagThreeIndex = viewState.getPrimaryIndexValue();
                attrTwoSave.flagThreeColor = viewState.getOutlineRefValue();
                attrTwoSave.flagThreeRatio = viewState.getMiddleScaleValue();
                if ((attrOneNull) && (attrTwoSave.flagThreeIndex != -1))
                    attrOneNull = false;
            } else {
                attrThreeSave = new TextStyle();
                attrThreeSave.hasFlagTwo = true;
                attrThreeSave.flagTwoIndex = viewState.getPrimaryIndexValue();
                attrThreeSave.flagTwoColor = viewState.getOutlineRefValue();
                attrThreeSave.flagTwoRatio = viewState.getMiddleScaleValue();
                if ((attrOneNull) && (attrThreeSave.flagTwoIndex != -1)) {
                    attrOneNull = false;
                }
            }

        // These four switches decide the flagFive, flagSix, between-rows and between-columns
        // writes. Each follows the outer sides' pattern, with the fourth test gated on slot 4, 5,
        // 7 or 6 not being mixed.
        boolean isPrimaryWeightHeld = (viewState.isClipped()) || (viewState.isEmphasized()) || (viewState.isLiftedFlag()) || ((viewState.isFadedFlag()) && (this.borderStates[4] != this.unsetState));

        boolean isHeld = (viewState.isFlaggedState()) || (viewState.isGhosted()) || (viewState.isRaisedState()) || ((viewState.isSoftState()) && (this.borderStates[5] != this.unsetState));

        boolean isSolid = (viewState.isShown()) || (viewState.isOpen()) || (viewState.isFading()) || ((viewState.isWaiting()) && (this.borderStates[7] != this.unsetState));

        boolean isPinned = (viewState.isSpecial()) || (viewState.isRemovable()) || (viewState.isDotted()) || ((viewState.isReversed()) && (this.borderStates[6] != this.unsetState));

        // When no side and no switch is on, nothing is written and no undo step is recorded.
        if ((attrOneSave == null) && (attrThreeSave == null) && (attrFourSave == null) && (attrTwoSave == null) && (!isPrimaryWeightHeld) && (!isHeld) && (!isSolid) && (!isPinned)) {
            return;
        }

        // As in clearBorders, the reset flag is off for the batch and restored in finally even if
        // an edit throws.
        boolean resetflag = wb.getResetFlag();
        wb.resetFlag(false);
        try {
            int selViewCount = views.length;
            // Decided once from isNormalDisplay on the top and bottom styles; when true, row edits
            // are added for the rows each range touches.
            boolean merging = ((attrOneSave != null) && (attrOneSave.isNormalDisplay())) || ((attrFourSave != null) && (attrFourSave.isNormalDisplay()));

            // Every range written below is appended here, together with the library index of the
            // style applied to it, one entry per write.
            Vector<CellRange> mergeRanges = new Vector<>();
            Vector<Integer> mergeAttrs = new Vector<>();

            TableCursor libSet = wb.getLibSet();

            CompoundEdit cedit = new CompoundEdit();
            int regionSize = regions.size();
            for (int k = 0; k < regionSize; k++) {
                CellRange range = regions.get(k);
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int endRow = range.getEndRow();
                int endColumn = range.getEndColumn();

                int rows = range.getRowCount();
                int cols = range.getColumnCount();

                // When every side and every switch is requested and all of them carry index -1,
                // the range is handled by one applyShortAttrRange call per view instead of
                // separate flag writes.
                if ((attrOneNull) && (attrOneSave != null) && (attrTwoSave != null) && (attrFourSave != null) && (attrThreeSave != null) && (isPrimaryWeightHeld) && (isHeld) && (isSolid) && (isPinned) && (viewState.getOutlineStyle() == -1) && (viewState.getPrimaryId() == -1) && (viewState.getEndStyle() == -1) && (viewState.getPrimaryIndex() == -1)) {
                    for (int viewIndex = 0; viewIndex < selViewCount; viewIndex++) {
                        cedit.addEdit(AttrOps.applyShortAttrRange(views[viewIndex], (short) 8, startRow, startColumn, endRow, endColumn, 1284));
                        if (merging) {
                            for (int rowIndex = startRow; rowIndex <= endRow; rowIndex++) {
                                // Only rows whose style differs from the view's default style get
                                // a row edit.
                                if (views[viewIndex].getRowStyle(rowIndex) != views[viewIndex].getDefaultStyle()) { // choice: a row without its own style has the sheet default style
                                    cedit.addEdit(views[viewIndex].createRowEdit(rowIndex, rowIndex));
                                }
                            }
                        }
                    }
                } else {
                    TextStyle attr1 = null;
                    TextStyle attr2 = null;
                    TextStyle attr3 = null;
                    TextStyle attr4 = null;
                    TextStyle attr5 = null;
                    TextStyle attr6 = null;
                    Edit edit;
                    // flagFive and flagSix share one style, so both go onto the whole range in a
                    // single write.
                    if (isPrimaryWeightHeld) {
                        attr6 = new TextStyle();
                        attr6.hasFlagFive = true;
                        attr6.flagFiveIndex = viewState.getOutlineStyle();
                        attr6.flagFiveColor = viewState.getOutlineColor();
                        attr6.flagFiveRatio = viewState.getOutlineWeight();
                    }
                    if (isHeld) {
                        if (attr6 == null) {
                            attr6 = new TextStyle();
                        }
                        attr6.hasFlagSix = true;
                        attr6.flagSixIndex = viewState.getPrimaryId();
                        attr6.flagSixColor = viewState.getSecondaryStyle();
                        attr6.flagSixRatio = viewState.getPrimaryScale();
                    }
                    if (attr6 != null) {
                        edit = wb.changeRangeAttribute(views, startRow, startColumn, endRow, endColumn, attr6, 1284);
                        cedit.addEdit(edit);
                        edit = null;
                        mergeRanges.add(new CellRange(startRow, startColumn, endRow, endColumn));
                        mergeAttrs.add(Integer.valueOf(libSet.indexOf(attr6)));
                    }

                    int[] selectSheetsIndex = wb.getSelectSheetsIndex();
                    int[][] attr = null;
                    int[][] attr7 = null;
                    // Before the between-columns write, the attribute indices of the first and
                    // last column are saved row by row for each selected sheet. The write below
                    // sets flagTwo and flagThree on every cell, including the outer sides of those
                    // two columns.
                    if ((cols != 1) && (isPinned)) {
                        attr = new int[selectSheetsIndex.length][rows];
                        attr7 = new int[selectSheetsIndex.length][rows];
                        for (int i = 0; i < selectSheetsIndex.length; i++) {
                            SheetView sheet = wb.getSheetFromIndex(selectSheetsIndex[i]);
                            for (int m = 0; m < rows; m++) {
                                attr[i][m] = sheet.getCellAttrIndex(startRow + m, startColumn);
                                attr7[i][m] = sheet.getCellAttrIndex(startRow + m, endColumn);
                            }
                        }
                        // Both side flags carry the same index, color and weight, from
                        // getEndStyle, getEndColor and getEndWeight.
                        attr6 = new TextStyle();
                        attr6.hasFlagTwo = true;
                        attr6.flagTwoIndex = viewState.getEndStyle();
                        attr6.flagTwoColor = viewState.getEndColor();
                        attr6.flagTwoRatio = viewState.getEndWeight();
                        attr6.hasFlagThree = true;
                        attr6.flagThreeIndex = viewState.getEndStyle();
                        attr6.flagThreeColor = viewState.getEndColor();
                        attr6.flagThreeRatio = viewState.getEndWeight();
                    }
                    if (attr6 != null) {
                        edit = wb.changeRangeAttribute(views, startRow, startColumn, endRow, endColumn, attr6, 1284);

                        cedit.addEdit(edit);
                        edit = null;
                        mergeRanges.add(new CellRange(startRow, startColumn, endRow, endColumn));
                        mergeAttrs.add(Integer.valueOf(libSet.indexOf(attr6)));
                    }

                    // The saved indices are put back on the first and last column wherever the
                    // cell has a value or had a style. Those columns are then rewritten below with
                    // both their outer side and the inner boundary.
                    if ((cols != 1) && (isPinned)) {
                        for (int i = 0; i < selectSheetsIndex.length; i++) {
                            SheetView sheet = wb.getSheetFromIndex(selectSheetsIndex[i]);
                            for (int m = 0; m < attr[i].length; m++) {
                                if ((sheet.getCellValue(startRow + m, startColumn) != null) || (attr[i][m] != -1)) {
                                    sheet.setCellAttrIndex(startRow + m, startColumn, attr[i][m], 0);
                                }
                                if ((sheet.getCellValue(startRow + m, endColumn) != null) || (attr7[i][m] != -1)) {
                                    sheet.setCellAttrIndex(startRow + m, endColumn, attr7[i][m], 0);
                                }

                            }

                        }

                        // The last column gets the requested flagThree side, if any, plus the
                        // inner boundary on its flagTwo.
                        if (attrTwoSave != null)
                            attr2 = (TextStyle) attrTwoSave.clone();
                        else {
                            attr2 = new TextStyle();
                        }
                        attr2.hasFlagTwo = true;
                        attr2.flagTwoIndex = viewState.getEndStyle();
                        attr2.flagTwoColor = (viewState.getEndColor());
                        attr2.flagTwoRatio = viewState.getEndWeight();

                        // The first column gets the requested flagTwo side, if any, plus the inner
                        // boundary on its flagThree.
                        if (attrThreeSave != null)
                            attr1 = (TextStyle) attrThreeSave.clone();
                        else {
                            attr1 = new TextStyle();
                        }
                        attr1.hasFlagThree = true;
                        attr1.flagThreeIndex = viewState.getEndStyle();
                        attr1.flagThreeColor = (viewState.getEndColor());
                        attr1.flagThreeRatio = viewState.getEndWeight();
                    }

                    // attr2, or attrTwoSave when no attr2 was built, is written on the last
                    // column, and attr1 or attrThreeSave on the first column. Neither write
                    // happens when CellTextUtil.getSelectionType returns 3 for the range.
                    if (((attr2 != null) || (attrTwoSave != null)) && (CellTextUtil.getSelectionType(startRow, startColumn, endRow, endColumn) != 3)) {
                        edit = wb.changeRangeAttribute(views, startRow, endColumn, endRow, endColumn, attr2 != null ? attr2 : attrTwoSave, 132356);

                        cedit.addEdit(edit);
                        edit = null;
                        mergeRanges.add(new CellRange(startRow, endColumn, endRow, endColumn));
                        mergeAttrs.add(Integer.valueOf(libSet.indexOf(attr2 != null ? attr2 : attrTwoSave)));
                    }

                    if (((attr1 != null) || (attrThreeSave != null)) && (CellTextUtil.getSelectionType(startRow, startColumn, endRow, endColumn) != 3)) {
                        edit = wb.changeRangeAttribute(views, startRow, startColumn, endRow, startColumn, attr1 != null ? attr1 : attrThreeSave, 66820);

                        cedit.addEdit(edit);
                        edit = null;
                        mergeRanges.add(new CellRange(startRow, startColumn, endRow, startColumn));
                        mergeAttrs.add(Integer.valueOf(libSet.indexOf(attr1 != null ? attr1 : attrThreeSave)));
                    }

                    // Edges between rows repeat the column scheme with rows: save the first and
                    // last row's indices, write flagOne and flagFour over the range, put those
                    // rows back, then rewrite them with their outer side plus the inner edge.
                    if ((rows != 1) && (isSolid)) {
                        int[][] rowStartAttr = new int[selectSheetsIndex.length][cols];
                        int[][] attr8 = new int[selectSheetsIndex.length][cols];
                        for (int i = 0; i < selectSheetsIndex.length; i++) {
                            SheetView sheet = wb.getSheetFromIndex(selectSheetsIndex[i]);
                            for (int m = 0; m < cols; m++) {
                                rowStartAttr[i][m] = sheet.getCellAttrIndex(startRow, startColumn + m);
                                attr8[i][m] = sheet.getCellAttrIndex(endRow, startColumn + m);
                            }

                        }

                        // The inner row edge reads getPrimaryIndex, getEndColorRef and
                        // getPrimaryWeight, and the same values are reused for the first and last
                        // row below.
                        attr3 = new TextStyle();
                        attr3.hasFlagOne = true;
                        attr3.flagOneIndex = viewState.getPrimaryIndex();
                        attr3.flagOneColor = (viewState.getEndColorRef());
                        attr3.flagOneRatio = viewState.getPrimaryWeight();
                        attr3.hasFlagFour = true;
                        attr3.flagFourIndex = viewState.getPrimaryIndex();
                        attr3.flagFourColor = (viewState.getEndColorRef());
                        attr3.flagFourRatio = viewState.getPrimaryWeight();

                        edit = wb.changeRangeAttribute(views, startRow, startColumn, endRow, endColumn, attr3, 1284);

                        cedit.addEdit(edit);
                        edit = null;
                        mergeRanges.add(new CellRange(startRow, startColumn, endRow, endColumn));
                        mergeAttrs.add(Integer.valueOf(libSet.indexOf(attr3)));

                        for (int i = 0; i < selectSheetsIndex.length; i++) {
                            SheetView sheet = wb.getSheetFromIndex(selectSheetsIndex[i]);
                            for (int m = 0; m < rowStartAttr[i].length; m++) {
                                if ((sheet.getCellValue(startRow, startColumn + m) != null) || (rowStartAttr[i][m] != -1)) {
                                    sheet.setCellAttrIndex(startRow, startColumn + m, rowStartAttr[i][m], 0);
                                }
                                if ((sheet.getCellValue(endRow, startColumn + m) != null) || (attr8[i][m] != -1)) {
                                    sheet.setCellAttrIndex(endRow, startColumn + m, attr8[i][m], 0);
                                }

                            }

                        }

                        // The first row keeps the requested top edge, if any, and takes the inner
                        // edge on flagFour; the last row keeps the bottom edge and takes the inner
                        // edge on flagOne.
                        if (attrOneSave != null) {
                            attr4 = (TextStyle) attrOneSave.clone();
                        } else {
                            attr4 = new TextStyle();
                        }
                        attr4.hasFlagFour = true;
                        attr4.flagFourIndex = viewState.getPrimaryIndex();
                        attr4.flagFourColor = (viewState.getEndColorRef());
                        attr4.flagFourRatio = viewState.getPrimaryWeight();

                        if (attrFourSave != null) {
                            attr5 = (TextStyle) attrFourSave.clone();
                        } else {
                            attr5 = new TextStyle();
                        }
                        attr5.hasFlagOne = true;
                        attr5.flagOneIndex = viewState.getPrimaryIndex();
                        attr5.flagOneColor = (viewState.getEndColorRef());
                        attr5.flagOneRatio = viewState.getPrimaryWeight();
                    }

                    // The top-row write is skipped for selection type 3, like the side-column
                    // writes.
                    if (((attr4 != null) || (attrOneSave != null)) && (CellTextUtil.getSelectionType(startRow, startColumn, endRow, endColumn) != 3)) {
                        edit = wb.changeRangeAttribute(views, startRow, startColumn, startRow, endColumn, attr4 != null ? attr4 : attrOneSave, 34052);

                        cedit.addEdit(edit);
                        edit = null;
                        mergeRanges.add(new CellRange(startRow, startColumn, startRow, endColumn));
                        mergeAttrs.add(Integer.valueOf(libSet.indexOf(attr4 != null ? attr4 : attrOneSave)));
                    }

                    // The last-row write is skipped only when edges between rows were requested
                    // and the range counts 1048576 rows.
                    if (((attr5 != null) || (attrFourSave != null)) && (
                            (!isSolid) || (rows != 1048576))) {
                        edit = wb.changeRangeAttribute(views, endRow, startColumn, endRow, endColumn, attr5 != null ? attr5 : attrFourSave, 263428);

                        cedit.addEdit(edit);
                        edit = null;
                        mergeRanges.add(new CellRange(endRow, startColumn, endRow, endColumn));
                        mergeAttrs.add(Integer.valueOf(libSet.indexOf(attr5 != null ? attr5 : attrFourSave)));
                    }

                    // With merging on, each view adds one row edit covering the range's rows.
                    for (int m = 0; m < selViewCount; m++) {
                        if (merging) {
                            cedit.addEdit(views[m].createRowEdit(startRow, endRow));
                        }
                    }

                }
            }

            // The whole batch becomes one undo entry, and the sheet is then marked dirty.
            cedit.end();
            EditUndoHelper.recordEdit(cedit, wb, "设置边框");
            wb.getSheet().markDirty(4194304L);

            // Each collected library index is looked up again in libSet, giving its TextStyle.
            int[] mergeAttrIndexs = emo.ss1.attr.RangeHelper.toIntArray(mergeAttrs);
            TextStyle[] mergeAttrArray = new TextStyle[mergeAttrIndexs.length];
            for (int k = 0; k < mergeAttrIndexs.length; k++) {
                TextStyle attr = libSet.cellAt(mergeAttrIndexs[k]);
                mergeAttrArray[k] = attr;
            }

            AutoShapeDefaults.reset();
        } finally {
            wb.resetFlag(resetflag);
        }
    }

    /**
     * ActionHandler entry point; the argument must be a ViewState, or the cast throws
     * ClassCastException.
     */
    @Override
    public void action(Object paramObject) {
        applyEdit((ViewState) paramObject);
    }
}
