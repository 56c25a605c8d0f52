/*
 * Works out which part of a pivot table a sheet cell falls in, and applies edits, moves and
 * bookkeeping to pivot tables and their caches. Sheet coordinates are made local by subtracting
 * the table's source origin. getPivotCellFlags then hands the cell to a helper for its area, which
 * packs a long, while hitTest packs an int and, in span mode, leaves a rectangle in the static hit
 * fields. setPivotCellValue reads those flags to choose between renaming, reordering and page-item
 * selection on the object returned by the model's copy(), and commits it through tryApply. The
 * other methods keep page tables, cache source references, the workbook id list and undo edits in
 * step when rows, columns or sheets change.
 */
package emo.ss.model.pivot2;

import com.android.a.a.ac;

import emo.book.model.FilterBase;
import emo.book.model.PivotModel;
import emo.book.model.PivotCell;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.doors.object.NamedDoorsObject;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.simpletext.model.ComposeElement;

import emo.ss.recalc.FormulaRecalc;
import emo.ss.model.pivot.ItemTable;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.pivot.PivotCache2;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.ss.model.h.render.SheetViewManager;
import emo.book.model.Sheet;
import emo.sheet.WorkBook;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.style.FormulaToken;
import emo.style.IntArrayList;
import emo.system.MessageDialog;

import java.util.Vector;

/**
 * Static utility methods for hit testing and editing of pivot tables on sheets.
 * <p>Cell flags pack the area kind in bits 34-36, the cell type in bits 25-29,
 * an index in bits 16-24 and an item or field key in bits 0-15.</p>
 */
public class PivotCellUtils {

    /**
     * Rectangle left by span-mode hitTest and computeSpanRange, in sheet coordinates. Each such
     * call overwrites all four fields, and an end of -1 goes with a result whose 0x20 bit is set,
     * so callers must read them straight after the call that filled them.
     */
    private static int hitStartCol;
    private static int hitStartRow;
    private static int hitEndCol;
    private static int hitEndRow;

    /**
     * Listeners added by addSelectBorder, at most one per sheet view. The vector is created on
     * first use and set back to null by disposeSelectBorders.
     */
    private static Vector<SelectionListener> selectBorders;
    private static ac pivotCache = new ac(16, 16);

    /** Returns the area kind (bits 34-36) of the cell flags. */
    public static int getPivotKind(long flags) {
        // The unsigned shift stops the top bits from sign-extending, and the mask keeps three
        // bits, so the result is 0 to 7; for example 0x800000000L gives 2.
        return (int) (flags >>> 34 & 7L);
    }

    /**
     * Fills the hit rectangle for a head or tail span and returns the resolved index from bit 8
     * up, with the area code and flags in the low byte. A hitType low nibble of 2 lays the span
     * across the head's columns; any other value lays it down the tail's rows and adds 3 to the
     * result. When the kind in the low nibble of modeMask >> 16 names this same axis, the source
     * index is compared with the target; otherwise the target becomes an insertion point and 0x20
     * is set.
     */
    private static int computeSpanRange(CellRange range, int itemCount, int rawCol,
            int modeMask, int rowOffset, int colOffset, int hitType) {
        int startRow = range.getStartRow();
        // The upper 16 bits of modeMask: a kind in the low nibble and a source index in bits 8-15.
        int mode = modeMask >> 16;
        int noEnd = -1;
        int overlap = 0;

        // Head branch, where the column inside the head is the target.
        if ((hitType & 0xF) == 2) {
            int resolved;
            // Insertion into the head: an empty axis forces position 0, and bit 256 of modeMask
            // moves the insertion point one column to the right.
            if ((mode & 0xF) != 2) {
                if (itemCount == 0) {
                    rawCol = 0;
                } else if ((modeMask & 256) != 0) {
                    ++rawCol;
                }
                hitType |= 32;
                resolved = rawCol;
            } else {
                // The (char) cast keeps the low 16 bits, so hi is bits 8-15 of mode. For example,
                // mode 0x0302 with rawCol 1 gives hi 3, which differs from rawCol, so 0x20 is set
                // and the drawn column stays 1 because 3 is not below 1.
                int hi = (char) mode >> 8;
                if (hi != rawCol) {
                    hitType |= 32;
                    resolved = rawCol;
                    // When the source index lies before the target, the drawn column moves one
                    // further on, while the returned index keeps the unshifted value.
                    rawCol = hi < rawCol ? rawCol + 1 : rawCol;
                } else {
                    resolved = rawCol;
                }
            }
            // The head span covers all head rows; the column is the head start plus rawCol plus
            // the source column, e.g. head start 2, rawCol 1 and source column 5 give sheet column
            // 8.
            hitStartRow = startRow + rowOffset;
            hitEndRow = range.getEndRow() + rowOffset;
            int startCol = hitStartCol = range.getStartColumn() + rawCol + colOffset;
            // A single column when the axis is empty or no 0x20 flag was set; otherwise the end is
            // -1.
            hitEndCol = itemCount == 0 || (hitType & 32) == 0 ? startCol : noEnd;
            return resolved << 8 | hitType;
        }

        // Tail branch: rowShift 1 steps past the tail's first row, matching the -1 that hitTest
        // applies when it derives a tail index. The insertion path may set it to 0.
        int rowShift = 1;
        int resolved;
        // Insertion into the tail: an empty axis forces 0. A one-row tail moves on with bit 512. A
        // taller tail moves on with bit 256 when hitType is non-zero and with bit 512 when it is
        // zero.
        if ((mode & 0xF) != 3) {
            if (itemCount == 0) {
                rawCol = 0;
                overlap = 1;
            } else if (startRow == range.getEndRow()) {
                if ((modeMask & 512) != 0) {
                    ++rawCol;
                }
            } else {
                if ((hitType != 0 && (modeMask & 256) != 0) || (hitType == 0 && (modeMask & 512) != 0)) {
                    ++rawCol;
                }
                overlap = 1;
            }
            // The insertion point is capped at itemCount, the slot just after the last item.
            if (rawCol > itemCount) {
                rawCol = itemCount;
            }
            hitType |= 32;
            resolved = rawCol;
            // rowShift becomes 0 only in the one-row tail case, where the insertion row is not
            // pushed below the first row.
            rowShift = overlap;
        } else {
            // For a move within the same axis, the target is clamped to the last existing item.
            if (rawCol >= itemCount) {
                rawCol = itemCount - 1;
            }
            int hi = (char) mode >> 8;
            if (hi != rawCol) {
                hitType |= 32;
                resolved = rawCol;
                rawCol = hi < rawCol ? rawCol + 1 : rawCol;
            } else {
                resolved = rawCol;
            }
        }

        // The tail span covers every tail column.
        hitStartCol = range.getStartColumn() + colOffset;
        hitEndCol = range.getEndColumn() + colOffset;
        int baseRow = startRow + rowOffset;
        if (itemCount == 0) {
            hitStartRow = baseRow;
            hitEndRow = range.getEndRow() + rowOffset;
        } else {
            // For example, tail start row 1 (local), source row 10, rawCol 2 and rowShift 1 give
            // sheet row 14.
            int firstRow = hitStartRow = baseRow + rawCol + rowShift;
            hitEndRow = (hitType & 32) == 0 ? firstRow : noEnd;
        }

        // The tail result always carries area code 3 in its low bits.
        return hitType | 3 | resolved << 8;
    }

    /**
     * Try to set the cell value in the pivot table at dataRow, dataCol.
     * Returns 1 when accepted, 0 when not handled, or -1 when rejected.
     */
    public static int setPivotCellValue(SheetView view, int dataRow, int dataCol, Object value) {
        // text ends up holding the value as plain text; a ComposeElement is flattened before the
        // type checks.
        Object text = value;
        SheetDataProvider parent = findPivotAt(view, dataRow, dataCol);
        if (parent == null) {
            return 0;
        }
        // A null value shows w11097 here and then, not being a String or a Number, also reaches
        // w11100 at the end and returns -1.
        if (value == null) {
            MessageDialog.showOnUiThread("w11097");
        }

        if (value instanceof ComposeElement) {
            text = CellTextUtil.getPlainText((ComposeElement) value);
        }

        if (text instanceof String || text instanceof Number) {
            String strVal = text.toString();
            // Labels are limited to 255 characters, the same cap that updatePivotField applies.
            if (strVal.length() > 255) {
                strVal = strVal.substring(0, 255);
            }

            // One trailing carriage return is dropped, so "Sales\r" becomes "Sales"; text that is
            // then empty is rejected below.
            if (strVal.length() > 0 && strVal.charAt(strVal.length() - 1) == '\r') {
                strVal = strVal.substring(0, strVal.length() - 1);
            }

            if (strVal.length() == 0) {
                MessageDialog.showOnUiThread("w11097");
                return -1;
            }
            // Compares with the cell's formatted display text, ignoring case. A match means
            // nothing would change, so the edit is accepted without touching the model.
            String currentText = emo.ss.embed.SheetView.formatCellText(view.getWorkbook(), view, dataRow, dataCol,
                    view.getCellValue(dataRow, dataCol), view.getCellStyle(dataRow, dataCol), false);
            if (currentText != null && currentText.equalsIgnoreCase(strVal)) {
                return 1;
            }
            CellRange source = parent.getSource();
            // The flags are computed from coordinates local to the table's source origin, the same
            // frame that getPivotCellFlags expects.
            long flags = getPivotCellFlags(parent, dataRow - source.getStartRow(), dataCol - source.getStartColumn());
            int type = getCellType(flags);
            // The listed types are refused. Types 1, 2 and 14 rename a field, 3 and 4 relabel an
            // item or a data field, 15 selects a page item, 17 renames the data list, and any
            // other type returns 0.
            switch (type) {
                case 0:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    return -1;
                case 1:
                case 2:
                case 14: {
                    BorderCalc table = (BorderCalc) parent;
                    // All changes go to the object returned by copy(), and that object is applied
                    // only through tryApply.
                    RowModel model = table.getModel().copy();
                    // Type 2 is the data-field header, which tryRenamePivotField addresses as -1;
                    // the other types carry the field key in the index bits.
                    int id = type == 2 ? -1 : getPivotIndex(flags);
                    if (id < 0) {
                        if (model.getCellList().getName().equalsIgnoreCase(strVal)) {
                            return 1;
                        }
                    } else if (model.getCellById(id).getLabelText().equalsIgnoreCase(strVal)) {
                        return 1;
                    }
                    // Renaming or swapping happens first and the commit second; if either step
                    // fails, the method returns -1.
                    if (tryRenamePivotField(model, id, getPivotKind(flags), strVal) && table.tryApply(model, view)) {
                        return 1;
                    }
                    return -1;
                }
                case 3:
                case 4: {
                    int fieldId;
                    int itemId;
                    // An item cell (type 3) carries the field id in the index bits and the item id
                    // in the low 16 bits. A data-field cell (type 4) carries its position in the
                    // data list, and fieldId -1 sends updatePivotField to that list.
                    if (type == 3) {
                        fieldId = getPivotIndex(flags);
                        itemId = getPivotField(flags);
                    } else {
                        itemId = getPivotIndex(flags);
                        fieldId = -1;
                    }
                    BorderCalc table = (BorderCalc) parent;
                    RowModel model = table.getModel().copy();
                    // updatePivotField result 1 (reordered) is committed through tryApply. Result
                    // 2 (label stored) goes through applyPivotFieldMove, which records undo and
                    // repaints. Result 3 means nothing changed, and 0 gives -1.
                    int result = updatePivotField(model, fieldId, itemId, strVal);
                    if (result == 1) {
                        return table.tryApply(model, view) ? 1 : -1;
                    }
                    if (result == 2) {
                        applyPivotFieldMove(view, dataRow, dataCol, strVal, parent, model, getPivotKind(flags));
                        return 1;
                    }
                    return result == 3 ? 1 : -1;
                }
                case 15: {
                    // A page value cell (type 15) carries the page field key in the index bits.
                    int fieldId = getPivotIndex(flags);
                    BorderCalc table = (BorderCalc) parent;
                    RowModel model = table.getModel().copy();
                    PivotField field = model.getCellById(fieldId);
                    int selected = field.getSelectedIndex();
                    PivotItem[] items = field.getItems();
                    int visibleIndex = 0;
                    // Matches the text against each item's value, ignoring case. visibleIndex
                    // counts the non-hidden items before the match, and that count is what
                    // setSelectedIndex receives; for example, with items A (hidden), B and C,
                    // typing "c" selects 1.
                    for (int i = 0; i < items.length; i++) {
                        if (strVal.equalsIgnoreCase(model.getValue(fieldId, items[i].getItemId()).toString())) {
                            field.setSelectedIndex(visibleIndex);
                            return table.tryApply(model, view) ? 1 : -1;
                        }
                        if (!items[i].isHidden()) {
                            ++visibleIndex;
                        }
                    }

                    // No item matched. If an item is selected, dialog w21101 offers to rename it
                    // to the text, and only answer 0 stores the new value and commits it.
                    if (selected != -1) {
                        if (MessageDialog.show("w21101", model.getValue(fieldId, items[selected].getItemId()).toString(), strVal, true) == 0) {
                            model.setValue(fieldId, items[selected].getItemId(), strVal);
                            if (table.tryApply(model, view)) {
                                return 1;
                            }
                        }
                        return -1;
                    }

                    // With nothing selected, the text is refused and the table is shown in the
                    // sheet view manager, read-only when the manager reports itself unsupported.
                    MessageDialog.showOnUiThread("w11102", strVal, "");
                    if (!SheetViewManager.isSupported()) {
                        SheetViewManager.showReadOnly(parent, MainApp.getInstance().getActiveTable());
                    } else {
                        SheetViewManager.show(parent, MainApp.getInstance().getActiveTable(), true);
                    }
                    return -1;
                }
                case 17: {
                    BorderCalc table = (BorderCalc) parent;
                    RowModel model = table.getModel().copy();
                    PivotField[] cells = model.getCells();

                    // Type 17: a label equal to any field's label, ignoring case, is refused with
                    // w10965.
                    for (int i = cells.length; i-- > 0; ) {
                        if (cells[i].getLabelText().equalsIgnoreCase(strVal)) {
                            MessageDialog.showOnUiThread("w10965");
                            return -1;
                        }
                    }

                    // Only a cell on the table's first source row writes the name; other rows
                    // accept the edit without changing anything.
                    if (dataRow != source.getStartRow()) {
                        return 1;
                    }

                    // Renames entry 0 of the data list. A failed commit returns 0 here rather than
                    // -1.
                    model.getCellList().setName(0, strVal);
                    return table.tryApply(model, view) ? 1 : 0;
                }
                default:
                    break;
            }
            return 0;
        }

        // Reached by values that are neither text nor numbers, including null.
        MessageDialog.showOnUiThread("w11100");
        return -1;
    }

    /**
     * Hit-tests the pivot table at the given sheet cell. The mode selects what is resolved;
     * when it asks for a span, the hit range is left in the static hit fields.
     */
    public static int hitTest(SheetDataProvider data, int row, int col, int mode) {
        // The result has the area code in its low bits (1 page, 2 head, 3 tail, 4 or 5 body, 0
        // outside), the index from bit 8 up, and the 0x10 and 0x20 flags. Mode bit 8 asks for a
        // span and mode >> 16 carries the drag kind and source index.
        CellRange source = data.getSource();
        int startRow = source.getStartRow();
        int startColumn = source.getStartColumn();
        int localRow = row - startRow;
        int localCol = col - startColumn;
        // The 0x10 flag starts set; the page path clears it for value columns and gaps.
        int flags = 16;
        int headType = 2;
        int result = 0;
        if (localRow < 0) {
            // page field area above the table, three columns per field
            CellRange page = data.getCurrent();
            if (localCol >= 0 && localCol <= page.getEndColumn()) {
                int pageRow = localRow - page.getStartRow();
                // inPage needs a row at or after the page start and not past its end.
                boolean inPage = pageRow >= 0 && localRow <= page.getEndRow();
                // Without span mode, rows outside the page miss, and without mode bits 2 or 4 a
                // page hit is just code 1.
                int spanMode = mode & 8;
                if (spanMode == 0) {
                    if (!inPage) {
                        return 0;
                    }
                    if ((mode & 6) == 0) {
                        return 1;
                    }
                }
                RowModel model = ((BorderCalc) data).getModel();
                int size = model.getFrontCells().size();
                boolean downThenOver = model.isDownThenOver();
                int wrap = model.getPageWrapCount();
                // A wrap count of 1 is handled as the other orientation with no wrapping.
                if (wrap == 1) {
                    downThenOver ^= true;
                    wrap = 0;
                }
                int high = mode >> 16;
                // Each page field takes three columns: label, value and a gap.
                int index = localCol / 3;
                int noEnd = -1;
                if (spanMode == 0) {
                    int fieldIndex;
                    if (downThenOver) {
                        // For example, with wrap 2, pageRow 1 and column group 1, down-then-over
                        // gives field 1 + 1*2 = 3, and over-then-down gives 2*1 + 1 = 3.
                        fieldIndex = pageRow + index * wrap;
                    } else {
                        fieldIndex = wrap * pageRow + index;
                    }
                    int cellCol = localCol % 3;
                    int hit = noEnd;
                    // The label column keeps 0x10 and the value column clears it. A gap column, or
                    // a slot past the last field, misses unless mode bit 1 is set, in which case
                    // hit stays -1.
                    if (fieldIndex < size && cellCol != 2) {
                        hit = fieldIndex;
                        if (cellCol != 0) {
                            flags = 0;
                        }
                    } else {
                        if ((mode & 1) == 0) {
                            return 0;
                        }
                        flags = 0;
                    }
                    // A hit of -1 makes the result negative (-255 with flags 0), because -1 << 8
                    // sets every bit from 8 up.
                    return flags | 1 | hit << 8;
                }
                // Bit 0x40 of the upper half refuses any span over the page area.
                if ((high & 0x40) != 0) {
                    return 0;
                }
                int spanFlags;
                // With no page fields, the whole page area is the target and 0x20 is set.
                if (size == 0) {
                    hitStartCol = startColumn;
                    hitEndCol = page.getEndColumn() + startColumn;
                    hitStartRow = page.getStartRow() + startRow;
                    hitEndRow = page.getEndRow() + startRow;
                    spanFlags = 32;
                } else {
                    // insert is zero only when the kind nibble is 1, which this axis treats as a
                    // move within it, as computeSpanRange does with 2 and 3 for head and tail.
                    int insert = (high & 0xf) - 1;
                    if (downThenOver) {
                        // Down-then-over refuses columns past the last used group; for example, 5
                        // fields with wrap 2 refuse local column 8 and beyond.
                        if (size > 0 && wrap > 0 && localCol >= (size - 1) / wrap * 3 + 2) {
                            return 0;
                        }
                        // Inside the page rows the cell maps to its field. Below them the index is
                        // the end of the list, and above them it is one before the column group's
                        // first field.
                        if (inPage) {
                            index = pageRow + index * wrap;
                        } else if (pageRow > 0) {
                            index = size;
                        } else {
                            index = index * wrap - 1;
                        }
                        if (insert != 0) {
                            // Mode bit 0x200 moves the insertion point down one, and the result is
                            // clamped to 0..size.
                            if ((mode & 0x200) != 0) {
                                index++;
                            }
                            if (index >= 0) {
                                if (index > size) {
                                    index = size;
                                }
                            } else {
                                index = 0;
                            }
                        }
                    } else {
                        // Over-then-down refuses columns past the last group of a row; wrap 2
                        // refuses local column 5 and beyond.
                        if (size > 0 && wrap > 0 && localCol >= wrap * 3 - 1) {
                            return 0;
                        }
                        if (inPage) {
                            index = pageRow * wrap + index;
                        } else if (pageRow >= 0) {
                            index = size;
                        }
                        if (insert != 0) {
                            int cellCol = localCol % 3;
                            // A gap column, or a value column with mode bit 0x100, inserts after
                            // the field.
                            index = cellCol == 2 || (cellCol == 1 && (mode & 0x100) != 0) ? index + 1 : index;
                            if (index >= 0) {
                                if (index > size) {
                                    index = size;
                                }
                            } else {
                                index = 0;
                            }
                        }
                    }
                    int resolved;
                    if (insert != 0) {
                        resolved = index;
                        spanFlags = 32;
                    } else {
                        // A move within the axis must land on an existing field, so the index is
                        // clamped to 0..size-1.
                        if (index < 0) {
                            index = 0;
                        } else if (index >= size) {
                            index = size - 1;
                        }
                        // Same comparison as in computeSpanRange: hi is the source index, and a
                        // source before the target shifts the drawn slot by one.
                        int hi = (char) high >> 8;
                        if (hi != index) {
                            spanFlags = 32;
                            resolved = index;
                            index = hi < index ? index + 1 : index;
                        } else {
                            resolved = index;
                            spanFlags = 0;
                        }
                    }
                    // Down-then-over: the column group is index / wrap and the row is index %
                    // wrap; with wrap 2, index 3 lands in group 1 (sheet columns start+3 and
                    // start+4) on page row 1.
                    if (downThenOver) {
                        if (wrap == 0) {
                            hitStartCol = startColumn;
                            hitEndCol = page.getEndColumn() + startColumn;
                        } else {
                            hitEndCol = (hitStartCol = index / wrap * 3 + startColumn) + 1;
                            index %= wrap;
                        }
                        int firstRow = hitStartRow = index + page.getStartRow() + startRow;
                        hitEndRow = (spanFlags & 0x20) == 0 ? firstRow : noEnd;
                    } else {
                        // Over-then-down: the column group is index % wrap, and result briefly
                        // holds the page row index / wrap before the resolved index replaces it.
                        int firstCol = hitStartCol = (wrap == 0 ? index : index % wrap) * 3 + startColumn;
                        hitEndCol = (spanFlags & 0x20) == 0 ? firstCol + 1 : noEnd;
                        if (wrap != 0) {
                            result = index / wrap;
                        }
                        hitStartRow = hitEndRow = result + page.getStartRow() + startRow;
                    }
                    result = resolved;
                }
                return spanFlags | 1 | result << 8;
            }
            return 0;
        }
        CellRange head = data.getHead();
        // Inside the head, mode bits 2 or 8 ask for detail; otherwise only area code 2 is
        // returned.
        if (head != null && head.contains(localRow, localCol)) {
            if ((mode & 0xa) != 0) {
                int index = localCol - head.getStartColumn();
                // The head's first row holds the field headers. With mode bit 4, a column past the
                // attached fields gives 82 (0x40|0x10|2); otherwise 18 (0x10|2).
                if (localRow == head.getStartRow()) {
                    if ((mode & 4) != 0 && index >= ((BorderCalc) data).getModel().getAttachments().size()) {
                        headType = 82;
                    } else {
                        headType = 18;
                    }
                } else if ((mode & 0x10) != 0) {
                    BorderCalc table = (BorderCalc) data;
                    if (table.getModel().getItemAt(index << 8 | 2) instanceof ItemTable) {
                        Object item = data.fetchRaw(localRow, localCol, false); // choice: the head area's item, read over the head range through getObjectAtMode as DragHandleController reads a head (kind 2) item
                        if (item != null) {
                            int position = table.getLastRanges().indexOf(item);
                            if (position >= 0) {
                                return position << 8 | 0x32;
                            }
                        }
                    }
                }
                // Span mode measures against the number of attached fields.
                if ((mode & 8) != 0) {
                    return computeSpanRange(head, ((BorderCalc) data).getModel().getAttachments().size(), index, mode,
                            startRow, startColumn, headType);
                }
                return index << 8 | headType;
            }
            return 2;
        }
        CellRange tail = data.getTail();
        if (tail != null && tail.contains(localRow, localCol)) {
            if ((mode & 0xa) != 0) {
                // Tail rows count from the row after the tail's first row; a negative index means
                // the header row, which is indexed by column instead.
                int index = localRow - tail.getStartRow() - 1;
                BorderCalc table = (BorderCalc) data;
                RowModel model = table.getModel();
                if (index < 0) {
                    index = localCol - tail.getStartColumn();
                    // With mode bit 4, an empty header cell gives 80 (ending as 0x53), and a cell
                    // whose item differs from the model's tail item at that column returns
                    // index|0x16 at once.
                    if ((mode & 4) != 0) {
                        Object item = data.fetchValue(localRow, localCol, false); // choice: the tail area's item, as DragHandleController reads a tail (kind 3) item with fetchValue(r, c, false)
                        if (item == null) {
                            flags = 80;
                        } else {
                            int shifted = index << 8;
                            if (model.getItemAt(shifted | 3) != item) {
                                return shifted | 0x16;
                            }
                        }
                        result = flags;
                    } else {
                        result = 16;
                    }
                } else if ((mode & 0x10) != 0 && model.getItemAt(index << 8 | 3) instanceof ItemTable) {
                    Object item = data.fetchValue(localRow, localCol, false); // choice: the tail area's item, as DragHandleController reads a tail (kind 3) item with fetchValue(r, c, false)
                    if (item != null) {
                        int position = table.getLastRanges().indexOf(item);
                        if (position >= 0) {
                            return position << 8 | 0x33;
                        }
                    }
                }
                if ((mode & 8) != 0) {
                    return computeSpanRange(tail, model.getBottomItems().size(), index, mode, startRow, startColumn, result);
                }
                // Adding 3 marks the tail, on top of the flags gathered above.
                return index << 8 | result | 3;
            }
            return 3;
        }
        CellRange next = data.getNext();
        // The body gives 4, or area 4 with the span below when mode bit 8 is set.
        boolean contains = next.contains(localRow, localCol);
        int areaType = 5;
        if (contains) {
            if ((mode & 8) == 0) {
                return 4;
            }
            areaType = 4;
        } else {
            // Outside the body, only the corner block counts: rows from the tail start up to just
            // before the head start, within the head's columns.
            if (head == null || tail == null || localRow < tail.getStartRow() || localRow >= head.getStartRow()
                    || localCol < head.getStartColumn() || localCol > head.getEndColumn()) {
                return 0;
            }
            RowModel model = ((BorderCalc) data).getModel();
            if ((mode & 8) == 0) {
                // Without span mode, the corner's first cell gives 21 (0x10|5) when mode bits 2 or
                // 4 are set and there is exactly one data item.
                if ((mode & 6) != 0 && localRow == tail.getStartRow() && localCol == head.getStartColumn()
                        && model.getDataItems().size() == 1) {
                    return 21;
                }
                return 5;
            }
            if (model.getDataItems().size() > 1 || localRow != tail.getStartRow() || localCol != head.getStartColumn()) {
                // The diagonal picks the target axis: (head start row - row) - (tail start column
                // - column). For example, 5-2 and 3-1 give 1, so the tail is chosen; a tie goes to
                // the tail only with bit 0x400.
                int diagonal = head.getStartRow() - localRow - (tail.getStartColumn() - localCol);
                if (diagonal >= 0 && (diagonal != 0 || (mode & 0x400) != 0)) {
                    int index = localRow - tail.getStartRow() - 1;
                    if (index < 0) {
                        // Above the first tail item, the insertion becomes position 0 and bit
                        // 0x200 is cleared so it is not moved on.
                        mode &= ~0x200;
                        index = 0;
                    }
                    return computeSpanRange(tail, model.getBottomItems().size(), index, mode, startRow, startColumn, 0);
                }
                return computeSpanRange(head, model.getAttachments().size(), localCol - head.getStartColumn(), mode,
                        startRow, startColumn, 2);
            }
        }
        // The whole body range is the target. 0x20 is added unless bit 0x40 of the upper half is
        // set.
        hitStartCol = next.getStartColumn() + startColumn;
        hitEndCol = next.getEndColumn() + startColumn;
        hitStartRow = next.getStartRow() + startRow;
        hitEndRow = next.getEndRow() + startRow;
        if ((mode >> 16 & 0x40) == 0) {
            return 0x20 | areaType;
        }
        return areaType;
    }

    /**
     * Applies label to the data list (col -1) or to item str of field col. Returns 0 when the
     * field is missing, 1 when entries were reordered, 2 when the label was stored and 3 when
     * nothing changed.
     */
    private static int updatePivotField(RowModel model, int col, int str,
            String label) {
        if (label.length() > 255) {
            label = label.substring(0, 255);
        }

        // For the data list, a name already at position str is a no-op; a name at another position
        // calls moveItem(str, i) instead of renaming.
        if (col == -1) {
            ItemTable dataFields = model.getCellList();
            int count = dataFields.size();

            for (int i = 0; i < count; i++) {
                if (label.equalsIgnoreCase(dataFields.getName(i))) {
                    if (i == str) {
                        return 3;
                    }

                    dataFields.moveItem(str, i);
                    return 1;
                }
            }

            // No name matched, so entry str takes the label.
            dataFields.setName(str, label);
            return 2;
        }
        PivotField field = model.getCellById(col);
        if (field == null) {
            return 0;
        }
        PivotItem[] items = field.getItems();
        // The item already shows this label.
        if (label.equalsIgnoreCase(model.getValue(col, str).toString())) {
            return 3;
        }
        // Another item already shows the label, so the two swap places. First, str is converted
        // from an item id to that item's array position.
        for (int found = items.length; found-- > 0; ) {
            if (label.equalsIgnoreCase(model.getValue(col, items[found].getItemId()).toString())) {
                PivotItem foundItem = items[found];

                for (int k = items.length; k-- > 0; ) {
                    if (items[k].getItemId() == str) {
                        str = k;
                        break;
                    }
                }

                if (items[found].isHidden()) {
                    items[found].setHidden(true);
                }

                // Swapping array slots reorders the items without changing any value.
                items[found] = items[str];
                items[str] = foundItem;
                return 1;
            }
        }

        // No item shows the label, so it becomes the value of item str.
        model.setValue(col, str, label);
        return 2;
    }

    /**
     * Flags for page cells. Each matrix row holds a field id, a local row and a local column. The
     * label column gives type 14 and the next column type 15, with area kind 1 (0x400000000) and
     * the field key in bits 16-24. The loop has no break, so the lowest matching row wins.
     */
    private static long getPivotFlagsFromIndex(SheetDataProvider data, int row,
            int col, int[][] matrix) {
        if (matrix == null) {
            return 0L;
        }
        int key = -1;
        int type = 0;

        for (int i = matrix.length; i-- > 0; ) {
            if (matrix[i][1] == row) {
                if (matrix[i][2] == col) {
                    key = ((BorderCalc) data).getModel().getCellById(matrix[i][0]).getKey();
                    type = 14;
                } else if (matrix[i][2] + 1 == col) {
                    key = ((BorderCalc) data).getModel().getCellById(matrix[i][0]).getKey();
                    type = 15;
                }
            }
        }

        if (key < 0) {
            return 0L;
        }
        return 0x400000000L | type << 25 | (key & 0x1ff) << 16;
    }

    /**
     * Used when the tail holds only the data list: area kind 6 (0x1800000000 shifted right by 34)
     * with the column offset as index, or 0 past the last data field.
     */
    private static long getColumnFlags(SheetDataProvider data, CellRange range,
            int col) {
        int index = col - range.getStartColumn();
        if (index < ((BorderCalc) data).getModel().getCellList().size()) {
            return 0x1800000000L | index << 16;
        }
        return 0L;
    }

    /**
     * Flags for head (row axis) cells, area kind 2 (0x800000000). The head's first row gives field
     * headers, and the rows below read the row-axis grid, indexed [level][row].
     */
    private static long getRowFlags(SheetDataProvider data, CellRange range, int row,
            int col) {
        BorderCalc table = (BorderCalc) data;
        Vector<FilterBase> fields = table.getModel().getAttachments();
        // With no row fields, a fixed flags value is returned.
        if (fields.size() == 0) {
            return 34728837120L;
        }
        if (row == range.getStartRow()) {
            long kind;
            long key;
            // A PivotField header gives type 1 with its key; the data list gives type 2 with key
            // 0.
            if (fields.get(col) instanceof PivotField) {
                kind = 1L;
                key = ((PivotField) fields.get(col)).getKey();
            } else {
                kind = 2L;
                key = 0L;
            }
            return (key & 0x1ffL) << 16 | (kind << 25 | 0x800000000L);
        }
        // cellRow counts from the row just below the header row.
        PivotCell[][] cells = data.getFirstKey().getPivotCell();
        int cellRow = row - range.getStartRow() - 1;
        if (cells != null && cellRow < cells[0].length) {
            int size = fields.size();
            int visible = 0;
            // Maps the sheet column to a grid level by counting fields that are not shown, plus
            // the last field; the first i where the count exceeds col becomes the level, and col
            // is kept if it never does.
            for (int i = 0; i < size; i++) {
                if (!fields.get(i).isShown() || i == size - 1) { // choice: the twin column-to-level loop in PivotLayout.findCellValue tests isShown
                    visible++;
                }
                if (visible > col) {
                    col = i;
                    break;
                }
            }
            // An empty slot looks for the deepest filled level on that row; with none, a fixed
            // value is returned. A data-field entry there moves cellRow back by its item index, to
            // the row where its group starts.
            if (cells[col][cellRow] == null) {
                int k = cells.length - 1;
                while (k >= 0 && cells[k][cellRow] == null) {
                    k--;
                }
                if (k < 0) {
                    return 34762391552L;
                }
                if (cells[k][cellRow].isDataField()) {
                    cellRow -= cells[k][cellRow].getItemIndex();
                }
            }
            PivotCell cell = cells[col][cellRow];
            if (cell != null) {
                long kind;
                long field;
                long subtotal;
                long item;
                // Subtotals give type 7 and store their function index, items and group items give
                // 3, totals 18, data fields 4 (with the item index as field), and anything else 0.
                if (!cell.isDataField()) {
                    if (cell.isSubtotal()) {
                        field = cell.getFieldIndex();
                        item = cell.getItemIndex();
                        subtotal = cell.getFunctionIndex(); // choice: a subtotal cell's function is its function index (the low bits CellValue.format reads)
                        kind = 7L;
                    } else if (!cell.isItem() && !cell.isGroupItem()) {
                        if (!cell.isTotal()) {
                            subtotal = 0L;
                            kind = 0L;
                            field = 0L;
                            item = 0L;
                        } else {
                            kind = 18L;
                            field = cell.getFieldIndex();
                            item = cell.getItemIndex();
                            subtotal = 0L;
                        }
                    } else {
                        kind = 3L;
                        field = cell.getFieldIndex();
                        item = cell.getItemIndex();
                        subtotal = 0L;
                    }
                } else {
                    kind = 4L;
                    field = cell.getItemIndex();
                    subtotal = 0L;
                    item = 0L;
                }
                // Bits 30-33 hold the subtotal function, 25-29 the type, 16-24 the field and 0-15
                // the item; for example, a subtotal with field 2, item 5 and function 1 packs
                // (1<<30)|(7<<25)|0x800000000|(2<<16)|5.
                return (subtotal & 0xfL) << 30 | (kind << 25 | 0x800000000L | (field & 0x1ffL) << 16 | (item & 0xffffL));
            }
            // If the slot is still empty, the nearest filled level to the left decides: subtotal
            // 8, item 13, otherwise 0.
            for (int c = col - 1; c >= 0; c--) {
                PivotCell left = cells[c][cellRow];
                if (left != null) {
                    long field;
                    long kind;
                    long item;
                    long subtotal;
                    if (left.isSubtotal()) {
                        field = left.getFieldIndex();
                        item = left.getItemIndex();
                        subtotal = left.getFunctionIndex();
                        kind = 8L;
                    } else if (!left.isItem() && !left.isGroupItem()) {
                        item = 0L;
                        subtotal = 0L;
                        field = 0L;
                        kind = 0L;
                    } else {
                        field = left.getFieldIndex();
                        item = left.getItemIndex();
                        kind = 13L;
                        subtotal = 0L;
                    }
                    return (item & 0xffffL) | (kind << 25 | 0x800000000L | (0x1ffL & field) << 16) | (subtotal & 0xfL) << 30;
                }
            }
            // Otherwise the nearest filled row above at the same level decides: data field 6, item
            // 5.
            for (int r = cellRow - 1; r >= 0; r--) {
                PivotCell above = cells[col][r];
                if (above != null) {
                    long kind;
                    long field;
                    long item;
                    if (!above.isItem() && !above.isGroupItem()) {
                        if (above.isDataField()) {
                            field = above.getItemIndex();
                            kind = 6L;
                        } else {
                            field = 0L;
                            kind = 0L;
                        }
                        item = 0L;
                    } else {
                        kind = 5L;
                        field = above.getFieldIndex();
                        item = above.getItemIndex();
                    }
                    return (field & 0x1ffL) << 16 | (kind << 25 | 0x800000000L) | (item & 0xffffL);
                }
            }
            return 0L;
        }
        // Rows past the grid are data-field rows. Without last ranges a fixed value is used;
        // otherwise type 9 (0x12000000 >> 25) with an index counted from the bottom, e.g. 3
        // fields, end row 10 and row 9 give 3-1-1 = 1.
        if (table.getLastRanges().size() <= 0) {
            return 34695282688L;
        }
        return (table.getModel().getCellList().size() - (range.getEndRow() - row) - 1 & 0x1ffL) << 16 | 0x812000000L;
    }

    /**
     * Returns the bounding range of the entire pivot table in sheet coordinates (page, head and tail areas).
     */
    public static CellRange getPivotBounds(SheetDataProvider data) {
        CellRange current;
        // The page area joins the bounds only when first ranges exist; otherwise a 0,0,0,0 range
        // keeps the origin cell in the union.
        if (((BorderCalc) data).getFirstRanges().size() > 0) {
            current = data.getCurrent();
        } else {
            current = null;
        }

        CellRange union = (current == null ? new CellRange(0, 0, 0, 0) : current).union(data.getHead()).union(data.getTail());
        CellRange source = data.getSource();
        int startRow = source.getStartRow();
        int startColumn = source.getStartColumn();
        // The shift to sheet coordinates is applied to a new CellRange built from the union.
        CellRange bounds = new CellRange(union);
        bounds.set(bounds.getStartRow() + startRow, bounds.getStartColumn() + startColumn,
                bounds.getEndRow() + startRow, bounds.getEndColumn() + startColumn);
        return bounds;
    }

    /**
     * Creates an edit that shifts pivot tables when rows or columns are inserted or deleted.
     *
     * @param view   the sheet view
     * @param r1     start row of the region
     * @param c1     start column of the region
     * @param r2     number of rows of the region
     * @param c2     number of columns of the region
     * @param ins    true for insert, false for delete
     * @param type   0 or 2 to shift columns, 1 or 3 to shift rows
     * @return the compound edit
     */
    public static Edit createPivotEdit(SheetView view, int r1, int c1, int r2, int c2, boolean ins, int type) {
        // Type 1 widens the band to columns 0-16383 and type 0 widens it to rows 0-1048575, so the
        // whole other dimension is covered. Types 2 and 3 keep the given bounds.
        if (type == 1) {
            c2 = 16383;
            c1 = 0;
        } else if (type == 0) {
            r2 = 1048575;
            r1 = 0;
        }

        CompoundEdit edit = new CompoundEdit();

        // Tables on the sheet are shifted first, then the cache source references, and end()
        // closes the compound edit.
        SheetDataProvider[] data = ((Sheet) view).getProviders();
        if (data != null && data.length > 0) {
            shiftPivotObjects(data, edit, r1, c1, r2, c2, ins, type);
        }

        shiftPivotRanges(view, edit, r1, c1, r2, c2, ins, type);
        edit.end();
        return edit;
    }

    /**
     * Removes every table that lies entirely inside rows r1..r2 and columns c1..c2. Returns the
     * edit only when at least one table was removed; otherwise it returns null.
     */
    public static Edit deleteOverlappingPivots(BorderSpec borderSpec, SheetView view,
            int r1, int c1, int r2, int c2) {
        if (borderSpec == null) {
            return null;
        }
        SheetDataProvider[] dataTables = borderSpec.getTables(view);
        if (dataTables != null && dataTables.length != 0) {
            CompoundEdit edit = new CompoundEdit();
            int removed = 0;

            for (int i = dataTables.length - 1; i >= 0; i--) {
                CellRange source = dataTables[i].getSource();
                int startRow = source.getStartRow();
                int startColumn = source.getStartColumn();
                int top;
                // The top edge is the page area start when the table has first ranges, otherwise
                // the source row.
                if (((BorderCalc) dataTables[i]).getFirstRanges().size() == 0) {
                    top = startRow;
                } else {
                    top = dataTables[i].getCurrent().getStartRow() + startRow;
                }
                int bottom = dataTables[i].getNext().getEndRow() + startRow;
                int right = dataTables[i].getNext().getEndColumn() + startColumn;
                // The containment checks decide; a table that is only partly inside stays.
                if (new CellRange(top, startColumn, bottom, right).overlap(r1, c1, r2, c2) && top >= r1 && bottom <= r2
                        && startColumn >= c1 && right <= c2) {
                    // The delete command is recorded, and the slot is nulled so the rebuild below
                    // skips it.
                    edit.addEdit(new ObjectCommand(dataTables[i], (emo.ss1.SheetView) view));
                    dataTables[i] = null;
                    ++removed;
                }
            }

            edit.end();
            if (removed > 0) {
                // The remaining tables are rebuilt in their original order and written back
                // through the spec.
                SheetDataProvider[] remaining = new SheetDataProvider[dataTables.length - removed];

                int count = 0;
                for (int i = 0; i < dataTables.length; ++i) {
                    if (dataTables[i] != null) {
                        remaining[count] = dataTables[i];
                        count++;
                    }
                }

                borderSpec.apply(remaining, view);
                // If the active cell of the visible sheet is no longer inside any table, the sheet
                // view manager is hidden.
                if (view == view.getWorkbook().getSheet()
                        && findPivotAt(view, view.getActiveRow(), view.getActiveColumn()) == null
                        && SheetViewManager.isSupported()) {
                    SheetViewManager.hide(false);
                }

                return edit;
            }
        }
        return null;
    }

    /**
     * The token covers rows indexA..indexC and columns indexB..indexD. Exactly one table must
     * overlap it; none, or two or more, gives null.
     */
    private static SheetDataProvider findPivotByRef(FormulaToken token, SheetView defaultSheet) {
        SheetView targetSheet = resolvePivotSheet(token, defaultSheet);
        if (targetSheet == null) {
            return null;
        }

        SheetDataProvider[] dataTables = ((Sheet) targetSheet).getProviders();
        if (dataTables == null || dataTables.length == 0) {
            return null;
        }

        int startRow = token.indexA;
        // Math.max keeps the end from coming before the start; with indexA 8 and indexC 3 the
        // range is row 8 only.
        int endRow = Math.max(startRow, token.indexC);
        int startCol = token.indexB;
        int endCol = Math.max(startCol, token.indexD);

        SheetDataProvider result = null;
        for (int i = dataTables.length - 1; i >= 0; i--) {
            if (overlapsPivot(dataTables[i], startRow, startCol, endRow, endCol)) {
                if (result != null) {
                    return null;
                }
                result = dataTables[i];
            }
        }
        return result;
    }

    /**
     * Tables are checked in array order, and the first one containing the cell wins.
     */
    public static SheetDataProvider findPivotAt(SheetView view, int row, int col) {
        SheetDataProvider[] dataTables = ((Sheet) view).getProviders();
        if (dataTables != null && dataTables.length != 0) {
            for (int i = 0; i < dataTables.length; ++i) {
                if (containsPivotCell(dataTables[i], row, col)) {
                    return dataTables[i];
                }
            }
        }
        return null;
    }

    /**
     * Looks up the cache by id in the workbook list, building the list from the workbook's id unit
     * when it has none.
     */
    public static PivotCache getOrCreatePivot(Workbook workbook, int id) {
        Vector<PivotCache> list = getPivotList(workbook);
        if (list == null) {
            list = new Vector<>();
            ((WorkBook) workbook).setPivotData(list);
        }

        for (int i = list.size(); i-- > 0; ) {
            PivotCache cache = list.get(i);
            if (cache.getId() == id) {
                return cache;
            }
        }

        // An id already listed in unit (0, 11, 6) gets a cache added to the list without
        // re-registering. Any other id is created and registered, and a failure during that last
        // step gives null.
        Object unit = workbook.getDoorsUnit(0, 11, 6);
        if (unit instanceof int[]) {
            int[] ids = (int[]) unit;

            for (int i = ids.length; i-- > 0; ) {
                if (ids[i] == id) {
                    PivotCache cache = new PivotCache(ids[i], workbook);
                    list.add(cache);
                    return cache;
                }
            }
        }

        try {
            PivotCache cache = new PivotCache(id, workbook);
            registerPivot(workbook, cache);
            return cache;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Expects an even number of arguments, at least two. A reference followed by a single string
     * looks up that text; otherwise the second argument must be a reference, and all arguments go
     * to fetchValues. Every other shape gives error 13.
     */
    public static Object getPivotValue(SheetView sheet, Vector<?> args) {
        int size = args.size();
        if (size >= 2 && (size & 1) == 0) {
            Object first = args.get(0);
            Object second = args.get(1);
            if (first instanceof FormulaToken) {
                if (size == 2 && second instanceof String) {
                    SheetDataProvider table = findPivotByRef((FormulaToken) first, sheet);
                    if (table != null) {
                        return table.lookupValue((String) second);
                    }
                }
                return FormulaCommonError.getError(13);
            }
            if (!(second instanceof FormulaToken)) {
                return FormulaCommonError.getError(13);
            }
            SheetDataProvider table = findPivotByRef((FormulaToken) second, sheet);
            if (table == null) {
                return FormulaCommonError.getError(13);
            }
            return table.fetchValues(args);
        }
        return FormulaCommonError.getError(13);
    }

    /**
     * Disposes each listener, then drops the vector so the next addSelectBorder starts empty.
     */
    public static void disposeSelectBorders() {
        Vector<SelectionListener> borders = selectBorders;
        if (borders != null) {
            for (int i = borders.size(); i-- > 0; ) {
                if (selectBorders.get(i) != null) {
                    selectBorders.get(i).dispose();
                }
            }
        }

        selectBorders = null;
    }

    /**
     * shifts holds old,new pairs, and the first pair whose old index matches is applied. With
     * {2,5,5,2} and sheet 5, the loop reads shifts[0], skips to shifts[2], matches, and sets index
     * 2.
     */
    private static void applyDoorsUnitShift(NamedDoorsObject obj, int[] shifts) {
        int sheetLid = obj.getEffectiveSheetIndex();
        int k = 0;
        for (; k < shifts.length; ++k) {
            if (sheetLid == shifts[k++]) {
                obj.setSheetIndex(shifts[k]);
                return;
            }
        }

    }

    /**
     * Moves a pivot field after it was renamed and repaints the affected axis.
     *
     * @param view     the sheet view
     * @param row      row of the edited cell
     * @param col      column of the edited cell
     * @param action   the entered text
     * @param data     pivot table data
     * @param model    the changed pivot model
     * @param axisKind 2 for the head area, otherwise the tail area
     */
    private static void applyPivotFieldMove(SheetView view, int row, int col,
            Object action, SheetDataProvider data, RowModel model, int axisKind) {
        CellRange source = data.getSource();
        CompoundEdit edit = new CompoundEdit();
        BorderCalc table;
        // The first undo entry captures the table's current model before setFormula installs the
        // edited one; doing these in the other order would record the new model as the undo state.
        edit.addEdit(new ObjectCommand(data, (table = (BorderCalc) data).getModel(), (emo.ss1.SheetView) view, source.getStartRow(), source.getStartColumn()));
        table.setFormula(model);

        CellRange area;
        int startRow;
        int startCol;
        PivotModel axis;
        // axisKind 2 repaints the head from the first key; any other value repaints the tail from
        // the last key.
        if (axisKind == 2) {
            area = data.getHead();
            startRow = area.getStartRow() + source.getStartRow();
            startCol = area.getStartColumn() + source.getStartColumn();
            axis = data.getFirstKey();
        } else {
            area = data.getTail();
            startRow = area.getStartRow() + source.getStartRow();
            startCol = area.getStartColumn() + source.getStartColumn();
            axis = data.getLastKey();
        }
        PivotLayout layout = (PivotLayout) axis;
        // The format undo over the axis area is added before the repaint, so the formatting the
        // paint writes can be undone.
        edit.addEdit(new RangeFormatUndo(view, startRow, startCol, area.getRowCount() + startRow - 1, area.getColumnCount() + startCol - 1));
        layout.paintLayout(view, startRow, startCol, model.visible, model);
        new Vector<>().add(Integer.valueOf(view.getSheetIndex()));
        edit.end();

        // After the edit is recorded, formulas over the repainted area are recalculated so
        // dependent cells see the new labels.
        EditUndoHelper.recordEdit(edit, view.getWorkbook(), "数据透视表");
        FormulaRecalc.recalcSheetRange(view.getWorkbook(), view, startRow, startCol, area.getRowCount() + startRow - 1,
                area.getColumnCount() + startCol - 1);
    }

    /**
     * Moves the source references of caches that read from this sheet. r2 and c2 are counts.
     * Inserting at or before the start shifts both ends, and inserting inside extends the end;
     * deleting strictly before the start shifts both, and deleting inside shrinks the end. With
     * rows 5-9, inserting 3 at row 7 gives 5-12.
     */
    private static void shiftPivotRanges(SheetView sheet, CompoundEdit edit, int r1, int c1, int r2, int c2, boolean ins, int type) {
        Workbook workbook = sheet.getWorkbook();
        if (workbook == null) {
            return;
        }

        Vector<PivotCache> pivotData = ((WorkBook) workbook).getPivotData();
        if (pivotData == null) {
            return;
        }

        for (int i = pivotData.size(); i-- > 0; ) {
            PivotCache cache = pivotData.get(i);
            if (cache != null && cache.getSourceRef() != null
                    && cache.getSourceRef().getEffectiveSheetIndex() == sheet.getSheetIndex()) {
                NamedDoorsObject ref = cache.getSourceRef();
                switch (type) {
                    case 1:
                    case 3: {
                        int startRow = ref.getStartRow();
                        int endRow = ref.getEndRow();
                        if (ins) {
                            if (r1 <= startRow) {
                                startRow += r2;
                                endRow += r2;
                            } else if (r1 <= endRow) {
                                endRow += r2;
                            }
                        } else {
                            if (r1 < startRow) {
                                startRow -= r2;
                                endRow -= r2;
                            } else if (r1 < endRow) {
                                endRow -= r2;
                            }
                        }
                        // A clone of the reference is recorded before the setters change it, so
                        // undo can restore the old bounds.
                        edit.addEdit(new ObjectCommand.ObjectSwapCommand(cache, (NamedDoorsObject) ref.clone()));
                        ref.setStartRow(startRow);
                        ref.setEndRow(endRow);
                        break;
                    }
                    case 0:
                    case 2: {
                        int startColumn = ref.getStartColumn();
                        int endColumn = ref.getEndColumn();
                        if (ins) {
                            if (c1 <= startColumn) {
                                startColumn += c2;
                                endColumn += c2;
                            } else if (c1 <= endColumn) {
                                endColumn += c2;
                            }
                        } else {
                            if (c1 < startColumn) {
                                startColumn -= c2;
                                endColumn -= c2;
                            } else if (c1 < endColumn) {
                                endColumn -= c2;
                            }
                        }
                        edit.addEdit(new ObjectCommand.ObjectSwapCommand(cache, (NamedDoorsObject) ref.clone()));
                        ref.setStartColumn(startColumn);
                        ref.setEndColumn(endColumn);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Does nothing on a locked target. Each source table is rebuilt for the target with an undo
     * entry, existing target tables get delete entries, and then the copies replace the target
     * list, which is null when the source had none.
     */
    public static void copyPivotObjects(SheetView source, SheetView target,
            CompoundEdit edit) {
        if (target.isLocked()) {
            return;
        }

        SheetDataProvider[] sourceTables = ((Sheet) source).getProviders();
        SheetDataProvider[] copies = null;
        if (sourceTables != null) {
            copies = new SheetDataProvider[sourceTables.length];

            for (int i = sourceTables.length; i-- > 0; ) {
                if (sourceTables[i] != null) {
                    copies[i] = sourceTables[i].withTarget(target);
                    CellRange range = copies[i].getSource();
                    if (edit != null) {
                        edit.addEdit(new ObjectCommand(copies[i], ((BorderCalc) copies[i]).getModel(), (emo.ss1.SheetView) target, range.getStartRow(), range.getStartColumn()));
                    }
                }
            }
        }

        Sheet targetSheet = (Sheet) target;
        SheetDataProvider[] oldTables = targetSheet.getProviders();
        if (oldTables != null) {
            for (int i = oldTables.length; i-- > 0; ) {
                if (oldTables[i] != null && edit != null) {
                    edit.addEdit(new ObjectCommand(oldTables[i], (emo.ss1.SheetView) target));
                }
            }
        }

        ((emo.ss1.SheetView) targetSheet).applyConditions(copies); // choice: the sheet's pivot table list is written by applyConditions (BorderSpec.apply), the pair of getProviders/getDataProviders, as ObjectCommand does; setBeans holds trace cells
    }

    /**
     * Keeps only the cache ids that some table on a sheet still uses. Used ids are marked -1 in
     * the clone, and the id unit is rewritten when any id is unused.
     */
    public static void removePivotData(Workbook workbook) {
        Object unit = workbook.getDoorsUnit(0, 11, 6);
        if (!(unit instanceof int[])) {
            return;
        }
        int[] ids = ((int[]) unit).clone();
        Vector<SheetView> sheets = workbook.getSheetVector();
        Vector<PivotCache> pivotData = ((WorkBook) workbook).getPivotData();
        IntArrayList usedIds = new IntArrayList();

        for (int s = sheets.size(); s-- > 0; ) {
            SheetDataProvider[] tables = ((Sheet) sheets.get(s)).getProviders();
            if (tables != null) {
                for (int t = tables.length; t-- > 0; ) {
                    if (tables[t] != null) {
                        int rowId = ((BorderCalc) tables[t]).getModel().getSpec().rowId;

                        for (int k = ids.length; k-- > 0; ) {
                            if (ids[k] == rowId) {
                                usedIds.add(rowId);
                                ids[k] = -1;
                            }
                        }
                    }
                }
            }
        }

        if (usedIds.size() != ids.length) {
            workbook.setDoorsUnit(0, 11, 6, usedIds.toArray());
        }

        // For each unused positive id, the cache is removed from the list, the row objects
        // referenced by its units 2 and 11 are disposed when they are integers, and then the id's
        // own row object is disposed.
        for (int i = ids.length; i-- > 0; ) {
            if (ids[i] > 0) {
                for (int j = pivotData.size(); j-- > 0; ) {
                    if (pivotData.get(j).rowId == ids[i]) {
                        pivotData.remove(j);
                        break;
                    }
                }

                Object layoutUnit = workbook.getDoorsUnit(0, ids[i], 2);
                if (layoutUnit instanceof Integer) {
                    workbook.disposeRowObject(0, (Integer) layoutUnit);
                }

                boolean hasExtraUnit = workbook.getDoorsUnit(0, ids[i], 5) instanceof Integer;
                Object cacheUnit = workbook.getDoorsUnit(0, ids[i], 11);
                if (cacheUnit instanceof Integer) {
                    int value = (Integer) cacheUnit;
                    if (value > 0) {
                        workbook.disposeRowObject(0, value);
                    }
                }

                Object secondUnit = workbook.getDoorsUnit(0, ids[i], 2);
                if (secondUnit instanceof Integer) {
                    int value = (Integer) secondUnit;
                    if (value > 0) {
                        workbook.disposeRowObject(0, value);
                    }
                }

                workbook.disposeRowObject(0, ids[i]);
            }
        }
    }

    /**
     * A non-zero id already in the list replaces that entry and returns without touching the id
     * unit. Id 0 is first stored to obtain one.
     */
    public static void registerPivot(Workbook workbook, PivotCache pivot) {
        WorkBook book = (WorkBook) workbook;
        Vector<PivotCache> list = book.getPivotData();
        if (list == null) {
            list = new Vector<>();
            book.setPivotData(list);
        }

        int id = pivot.getId();
        if (id != 0) {
            for (int i = list.size(); i-- > 0; ) {
                if (list.get(i).rowId == id) {
                    list.set(i, pivot);
                    return;
                }
            }
        } else {
            id = pivot.store(workbook);
        }

        // An id already in the unit returns here without being added to the list; a new id is
        // appended to the unit, and then the cache joins the list.
        Object unit = workbook.getDoorsUnit(0, 11, 6);
        int[] ids;
        if (unit instanceof int[]) {
            int[] oldIds = (int[]) unit;

            for (int i = oldIds.length; i-- > 0; ) {
                if (oldIds[i] == id) {
                    return;
                }
            }

            ids = new int[oldIds.length + 1];
            System.arraycopy(oldIds, 0, ids, 0, oldIds.length);
            ids[oldIds.length] = id;
        } else {
            ids = new int[]{id};
        }

        workbook.setDoorsUnit(0, 11, 6, ids);

        list.add(pivot);
    }

    /**
     * Adds one listener per sheet view; a second call for the same view returns without adding
     * another.
     */
    public static void addSelectBorder(emo.ss.embed.SheetView sheet) {
        if (selectBorders == null) {
            selectBorders = new Vector<>();
        }

        for (int i = selectBorders.size(); i-- > 0; ) {
            if (selectBorders.get(i).getTable() == sheet) {
                return;
            }
        }

        SelectionListener listener = new SelectionListener(sheet);
        selectBorders.add(listener);
        sheet.getSelectBorder().getSelectionModel().addListener(listener);
    }

    public static void onSelectionChanged(emo.ss.embed.SheetView sheet, SheetDataProvider data, boolean selected) {
    }

    /**
     * Remaps the sheet indexes of the pivot cache sources after sheets were moved.
     *
     * @param shifts   pairs of old sheet index and new sheet index
     * @param workbook the workbook
     */
    public static void shiftSheetAnchors(int[] shifts, Workbook workbook) {
        Vector<PivotCache> handled = new Vector<>();

        // The new indexes sit at odd positions. Their sheets' tables are collected, and the
        // handled list makes a cache shared by several tables shift only once.
        for (int i = 1; i < shifts.length; i += 2) {
            SheetDataProvider[] tables = ((Sheet) workbook.getSheet(shifts[i])).getProviders();
            if (tables != null) {
                for (int t = tables.length; t-- > 0; ) {
                    PivotCache cache = ((BorderCalc) tables[t]).getModel().getSpec();
                    if (!handled.contains(cache)) {
                        handled.add(cache);
                        Object cacheSource = cache.getSource();
                        if (cacheSource instanceof NamedDoorsObject) {
                            applyDoorsUnitShift((NamedDoorsObject) cacheSource, shifts);
                        } else if (cacheSource instanceof PivotCache2) {
                            NamedDoorsObject[] areas = ((PivotCache2) cacheSource).getAreas();
                            if (areas != null) {
                                for (int k = areas.length; k-- > 0; ) {
                                    applyDoorsUnitShift(areas[k], shifts);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves every table that lies inside the band by r2 rows or c2 columns, forward on insert and
     * backward on delete. Each move is recorded in the edit and passed to the table's refresher.
     */
    private static void shiftPivotObjects(SheetDataProvider[] tables, CompoundEdit edit,
            int r1, int c1, int r2, int c2, boolean ins, int type) {
        for (int i = tables.length - 1; i >= 0; --i) {
            BorderCalc table = (BorderCalc) tables[i];
            if (rangeWithin(getPivotBounds(table), r1, c1, r2, c2, type == 1 || type == 3)) {
                if (ins) {
                    switch (type) {
                        case 1:
                        case 3:
                            edit.addEdit(tables[i].fetchRange(r2, 0, true));
                            table.getRefresher().updatePosition(r2, 0);
                            break;
                        case 0:
                        case 2:
                            edit.addEdit(tables[i].fetchRange(0, c2, true));
                            table.getRefresher().updatePosition(0, c2);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (type) {
                        case 1:
                        case 3:
                            edit.addEdit(tables[i].fetchRange(-r2, 0, true));
                            table.getRefresher().updatePosition(-r2, 0);
                            break;
                        case 0:
                        case 2:
                            edit.addEdit(tables[i].fetchRange(0, -c2, true));
                            table.getRefresher().updatePosition(0, -c2);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Row shifts (vertical) need the table's columns inside c1..c1+cols-1; column shifts need its
     * rows inside r1..r1+rows-1, e.g. r1 5 and rows 3 give 5-7. Both also need the table to end at
     * or after r1 and c1.
     */
    private static boolean rangeWithin(CellRange range, int r1, int c1, int rows, int cols, boolean vertical) {
        if (range.getEndRow() >= r1 && range.getEndColumn() >= c1) {
            int lastRow = rows + r1 - 1;
            int lastCol = cols + c1 - 1;
            if (vertical) {
                return range.getStartColumn() >= c1 && range.getEndColumn() <= lastCol;
            }
            if (range.getStartRow() >= r1 && range.getEndRow() <= lastRow) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks at every table held by workbook function 14 and reports whether any area of one of
     * them touches the range.
     */
    public static boolean hasPivotOverlap(SheetView view, int r1, int c1, int r2, int c2) {
        BorderSpec spec = (BorderSpec) view.getWorkbook().getFunction(14);
        if (spec == null) {
            return false;
        }
        SheetDataProvider[] tables = spec.getAllTables();
        if (tables != null && tables.length != 0) {
            for (int i = tables.length - 1; i >= 0; i--) {
                if (overlapsPivot(tables[i], r1, c1, r2, c2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A partial overlap (3) is refused with w10941. Full containment (2) is refused with w11126
     * only when SheetRangeHelper reports the unit enabled.
     */
    public static boolean checkPivotRegion(SheetView view, int r1, int c1, int r2, int c2, boolean showMessage) {
        SheetDataProvider[] tables = ((Sheet) view).getProviders();
        if (tables != null && tables.length != 0) {
            for (int i = tables.length - 1; i >= 0; i--) {
                int overlap = classifyPivotOverlap(tables[i], r1, c1, r2, c2);
                if (overlap == 3) {
                    if (showMessage) {
                        MessageDialog.showOnUiThread("w10941");
                    }

                    return false;
                }

                if (overlap == 2 && SheetRangeHelper.isUnitEnabled(view.getWorkbook())) {
                    if (showMessage) {
                        MessageDialog.showOnUiThread("w11126");
                    }

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Any range on any view that touches a pivot table fails the check.
     */
    public static boolean checkPivotsInRanges(SheetView[] views, Vector ranges, boolean showMessage) {
        int rangeCount = ranges.size();

        for (int v = views.length; v-- > 0; ) {
            for (int r = rangeCount; r-- > 0; ) {
                CellRange range = (CellRange) ranges.get(r);
                if (hasPivotOverlap(views[v], range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn())) {
                    if (showMessage) {
                        MessageDialog.showOnUiThread("w10941");
                    }

                    return false;
                }
            }
        }

        return true;
    }

    public static boolean hasPivotInSelection(Workbook workbook, int r1, int c1, int r2, int c2) {
        int[] selectID = workbook.getSelectID();

        for (int i = selectID.length - 1; i >= 0; i--) {
            if (hasPivotOverlap(workbook.getSheet(selectID[i]), r1, c1, r2, c2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a cell inside a table on a selected sheet, the enabled unit gives w11126 and several
     * selected sheets give w11096. On a single sheet, editable types 1, 2, 3, 4, 14 and 15 pass,
     * as does kind 5 when there is exactly one last range; anything else gives w10941.
     */
    public static boolean checkPivotSelection(Workbook workbook, int row, int col) {
        int[] selectID = workbook.getSelectID();
        if (selectID == null) {
            return true;
        }
        for (int i = selectID.length - 1; i >= 0; --i) {
            SheetDataProvider[] tables = ((Sheet) workbook.getSheet(selectID[i])).getProviders();
            if (tables != null && tables.length != 0) {
                for (int j = tables.length - 1; j >= 0; j--) {
                    SheetDataProvider table = tables[j];
                    if (containsPivotCell(table, row, col)) {
                        String message;
                        if (SheetRangeHelper.isUnitEnabled(workbook)) {
                            message = "w11126";
                        } else if (selectID.length > 1) {
                            message = "w11096";
                        } else {
                            CellRange source = table.getSource();
                            long flags = getPivotCellFlags(table, row - source.getStartRow(), col - source.getStartColumn());
                            int type = getCellType(flags);
                            if (type == 1 || type == 2 || type == 3 || type == 4 || type == 14 || type == 15) {
                                return true;
                            }
                            if (getPivotKind(flags) == 5 && ((BorderCalc) table).getLastRanges().size() == 1) {
                                return true;
                            }
                            message = "w10941";
                        }

                        MessageDialog.showOnUiThread(message);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Whole-line inserts check the band out to the last row or column. Otherwise an insert is
     * refused when it starts strictly inside a table: with top 4 and bottom 10, row 4 passes and
     * row 5 fails.
     */
    public static boolean checkPivotInsertion(boolean entireLines, boolean rows, SheetView view,
            int r1, int c1, int r2, int c2) {
        SheetDataProvider[] tables = ((Sheet) view).getProviders();
        if (tables != null && tables.length != 0) {
            if (entireLines) {
                if (rows) {
                    return checkPivotRegion(view, r1, c1, 1048575, c2, true);
                }
                return checkPivotRegion(view, r1, c1, r2, 16383, true);
            }

            for (int i = tables.length - 1; i >= 0; i--) {
                BorderCalc table = (BorderCalc) tables[i];
                CellRange source = table.getSource();
                int startRow = source.getStartRow();
                int startColumn = source.getStartColumn();
                int top = table.getFirstRanges().size() > 0 ? table.getCurrent().getStartRow() + startRow : startRow;
                int bottom = table.getNext().getEndRow() + startRow;
                int right = table.getNext().getEndColumn() + startColumn;
                if (rows) {
                    if (r1 > top && r1 <= bottom) {
                        MessageDialog.showOnUiThread("w10941");
                        return false;
                    }
                } else if (c1 > startColumn && c1 <= right) {
                    MessageDialog.showOnUiThread("w10941");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the row/column origin of the pivot within the sheet.
     */
    public static int[] getPivotOrigin(SheetDataProvider pivot) {
        CellRange range = pivot.getSource();
        return new int[]{range.getStartRow(), range.getStartColumn()};
    }

    /**
     * Extracts the cell type (bits 25-29) from cell flags.
     * @param selection the cell flags
     * @return cell type
     * @see #getPivotCellFlags(SheetDataProvider, int, int)
     */
    public static int getCellType(long selection) {
        return (int) (selection >>> 25 & 31L);
    }

    /**
     * Computes cell flags for a single pivot cell at given (row, col) coordinate relative to the pivot origin.
     */
    public static long getPivotCellFlags(SheetDataProvider data, int offset, int length) {
        // offset is the local row and length the local column. A negative row means the page area
        // above the table.
        if (offset < 0) {
            return getPivotFlagsFromIndex(data, offset, length, data.getMatrix());
        }
        CellRange head = data.getHead();
        if (head.contains(offset, length)) {
            return getRowFlags(data, head, offset, length);
        }
        CellRange tail = data.getTail();
        if (tail.contains(offset, length)) {
            return getColumnHeaderFlags(data, tail, offset, length);
        }
        CellRange pivotArea = data.getNext();
        if (pivotArea.contains(offset, length)) {
            return getPivotHeaderFlags(data, pivotArea, offset, length);
        }
        // Outside every area, a cell above and to the left of the body gets a fixed value when
        // there is exactly one last range; otherwise 0.
        return offset < pivotArea.getStartRow() && length < pivotArea.getStartColumn()
                && ((BorderCalc) data).getLastRanges().size() == 1 ? 86469771264L : 0L;
    }

    /**
     * Flags for tail (column axis) cells, area kind 3 (0xc00000000). The grid is indexed
     * [level][column], and local row 0 holds the field headers.
     */
    private static long getColumnHeaderFlags(SheetDataProvider data, CellRange range, int row, int col) {
        BorderCalc table = (BorderCalc) data;
        Vector<FilterBase> fields = table.getModel().getBottomItems();
        if (fields.size() == 0) {
            return 51908706304L;
        }
        int size = fields.size();
        int key = 0;
        // A tail made only of the visible data list uses the simpler per-column flags.
        if (size == 1 && fields.get(0) instanceof ItemTable && table.getModel().visible) {
            return getColumnFlags(data, range, col);
        }
        int index = col - range.getStartColumn();
        long kind = 0L;
        int noIndex = 511;
        if (row == 0) {
            if (index >= fields.size()) {
                return 0L;
            }
            long fieldKind;
            if (fields.get(index) instanceof PivotField) {
                fieldKind = 1L;
                key = ((PivotField) fields.get(index)).getKey();
            } else {
                fieldKind = 2L;
            }
            return fieldKind << 25 | 0xc00000000L | (key & 0x1ff) << 16;
        }
        PivotCell[][] cells = data.getLastKey().getPivotCell();
        int cellRow = row - 1;
        if (cells != null && cellRow < cells.length && index < cells[0].length) {
            PivotCell cell = cells[cellRow][index];
            if (cell != null) {
                int field;
                int item;
                if (!cell.isDataField()) {
                    if (cell.isSubtotal()) {
                        kind = 7L;
                        field = cell.getFieldIndex();
                        item = cell.getItemIndex();
                    } else if (!cell.isItem() && !cell.isGroupItem()) {
                        field = 0;
                        item = 0;
                    } else {
                        kind = 3L;
                        field = cell.getFieldIndex();
                        item = cell.getItemIndex();
                    }
                } else {
                    kind = 4L;
                    field = cell.getItemIndex();
                    item = 0;
                }
                return item & 0xffff | (kind << 25 | 0xc00000000L | (field & 0x1ff) << 16);
            }
            // An empty slot checks the deepest filled level in that column; a data-field entry
            // there moves index back by its item index, to the column where its group starts.
            for (int k = cells.length - 1; k >= 0; k--) {
                if (cells[k][index] == null) {
                    continue;
                }
                if (cells[k][index].isDataField()) {
                    index -= cells[k][index].getItemIndex();
                }
                break;
            }
            // The nearest filled row above decides first: subtotal 8 with its function, otherwise
            // 13.
            for (int r = cellRow - 1; r >= 0; r--) {
                PivotCell above = cells[r][index];
                if (above != null) {
                    long aboveKind;
                    int field;
                    int item;
                    int subtotal;
                    if (above.isSubtotal()) {
                        aboveKind = 8L;
                        field = above.getFieldIndex();
                        item = above.getItemIndex();
                        subtotal = above.getFunctionIndex();
                    } else {
                        aboveKind = 13L;
                        field = above.getFieldIndex();
                        item = above.getItemIndex();
                        subtotal = 0;
                    }
                    return (subtotal & 0xfL) << 30 | ((item & 0xffff) | (aboveKind << 25 | 0xc00000000L | (field & 0x1ff) << 16));
                }
            }
            // Then the nearest filled column to the left: data field 6, item 5, otherwise type 0.
            for (int c = index - 1; c >= 0; c--) {
                PivotCell left = cells[cellRow][c];
                if (left != null) {
                    int field;
                    int item;
                    if (!left.isItem() && !left.isGroupItem()) {
                        if (left.isDataField()) {
                            kind = 6L;
                            field = left.getItemIndex();
                        } else {
                            field = 0;
                        }
                        item = 0;
                    } else {
                        kind = 5L;
                        field = left.getFieldIndex();
                        item = left.getItemIndex();
                    }
                    return item & 0xffff | (kind << 25 | 0xc00000000L | (field & 0x1ff) << 16);
                }
            }
            return 0L;
        }
        if (table.getLastRanges().size() <= 0) {
            return 51875151872L;
        }
        // Counts data fields back from the right end; a negative result stores 511, which
        // getPivotIndex reports as -1. For example, 2 fields, end column 9 and column 7 give -1.
        int dataIndex = table.getModel().getCellList().size() - (range.getEndColumn() - col) - 1;
        return 0xc12000000L | (dataIndex >= 0 ? 0x1ff & dataIndex : noIndex) << 16;
    }

    public static Edit getPivotEdit(SheetView view, int r1, int c1, int r2, int c2) {
        return deleteOverlappingPivots((BorderSpec) view.getWorkbook().getFunction(14), view, r1, c1, r2, c2);
    }

    /**
     * Sheet id -1 means the calling sheet. A token with book text is looked up in the document
     * registry, and an unknown book gives null.
     */
    private static SheetView resolvePivotSheet(FormulaToken token, SheetView sheet) {
        if (token.getSheetId() == -1) {
            return sheet;
        }
        String bookName = token.getText(sheet);
        Workbook workbook;
        if (bookName != null && bookName.length() != 0) {
            DoorsDocument document = DocumentRegistry.findBinder(bookName);
            if (document == null) {
                return null;
            }
            workbook = document.getWorkBook();
        } else {
            workbook = sheet.getWorkbook();
        }
        return workbook.getSheet(token.getSheetId());
    }

    /**
     * Collects the data field name, the pivot source range and the field name / item value pairs
     * of the data cell at the given position, or null when the cell is no data cell.
     */
    public static Vector<Object> getPivotItemValues(SheetView view, int dataRow, int dataCol) {
        SheetDataProvider parent = findPivotAt(view, dataRow, dataCol);
        if (parent == null) {
            return null;
        }
        CellRange source = parent.getSource();
        int row = dataRow - source.getStartRow();
        int col = dataCol - source.getStartColumn();
        long flags = getPivotCellFlags(parent, row, col);
        // Only body cells (area kind 4) have item values, and type 12 among them is excluded.
        if (getPivotKind(flags) != 4) {
            return null;
        }
        BorderCalc table = (BorderCalc) parent;
        ItemTable dataFields = table.getModel().getCellList();
        if (dataFields.size() == 0) {
            return null;
        }
        if (getCellType(flags) == 12) {
            return null;
        }
        String dataName = dataFields.getName(getPivotIndex(flags));
        // Row-axis cells come from the row below the head's header row, and column-axis cells from
        // the column offset within the tail.
        Vector<PivotCell> cells = new Vector<>();
        ((PivotLayout) parent.getFirstKey()).collectCells(cells, row - parent.getHead().getStartRow() - 1);
        ((PivotLayout) parent.getLastKey()).collectCells(cells, col - parent.getTail().getStartColumn());
        Vector<Object> list = new Vector<>();
        list.add(dataName);
        list.add(source);
        RowModel model = table.getModel();
        int size = cells.size();

        // Data-field entries are skipped; each other cell adds its field label and its item value
        // as a pair after the name and source.
        for (int i = 0; i < size; ++i) {
            if (!cells.get(i).isDataField()) {
                PivotCell cell = cells.get(i);
                int fieldId = cell.getFieldIndex();
                list.add(model.getCellById(fieldId).getLabelText());
                list.add(model.getValue(fieldId, cell.getItemIndex()));
            }
        }

        return list;
    }

    /**
     * Builds the list on first use from the positive ids in unit (0, 11, 6), skipping any cache
     * whose constructor throws, and stores it on the workbook.
     */
    private static Vector<PivotCache> getPivotList(Workbook wb) {
        WorkBook book = (WorkBook) wb;
        Vector<PivotCache> list = book.getPivotData();
        if (list == null) {
            Object obj = wb.getDoorsUnit(0, 11, 6);
            if (obj instanceof int[]) {
                int[] ids = (int[]) obj;
                if (ids.length > 0) {
                    list = new Vector<>();
                    int len = ids.length;

                    while (len-- > 0) {
                        if (ids[len] > 0) {
                            try {
                                list.add(new PivotCache(ids[len], wb));
                            } catch (Exception ex) {
                            }
                        }
                    }

                    book.setPivotData(list);
                    return list;
                }
            }
        }

        return list;
    }

    /**
     * Each page matrix entry covers two columns, its label and the value to its right, shifted by
     * the source origin.
     */
    public static boolean overlapsPivotArea(SheetDataProvider data, int r1, int c1,
            int r2, int c2) {
        int[][] matrix = data.getMatrix();
        if (matrix != null && matrix.length != 0) {
            CellRange source = data.getSource();
            for (int i = matrix.length - 1; i >= 0; i--) {
                if (r1 <= matrix[i][1] + source.getStartRow() && r2 >= matrix[i][1] + source.getStartRow()
                        && c1 <= matrix[i][2] + 1 + source.getStartColumn() && c2 >= matrix[i][2] + source.getStartColumn()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for another field that already has the label. If it is the same field, the method
     * returns false; with more than one data field, a match on the data list's name counts too.
     */
    private static boolean tryRenamePivotField(RowModel model, int fieldId, int axis, String label) {
        PivotField[] fields = model.getCells();

        Object found = null;
        for (int i = fields.length; i-- > 0; ) {
            if (!fields[i].getLabelText().equalsIgnoreCase(label)) {
                continue;
            }
            if (fields[i].getKey() == fieldId) {
                return false;
            }
            found = fields[i];
            break;
        }

        ItemTable dataFields = model.getCellList();
        int count = dataFields.size();
        if (count > 1 && dataFields.getName().equalsIgnoreCase(label)) {
            found = dataFields;
        }

        // No field to swap with: a label equal to a data field name is refused with w10965;
        // otherwise the label is written to the data list title (fieldId -1) or to the field.
        if (found == null) {
            if (count > 0) {
                String[] names = dataFields.getNames();

                for (int i = names.length; i-- > 0; ) {
                    if (label.equalsIgnoreCase(names[i])) {
                        MessageDialog.showOnUiThread("w10965");
                        return false;
                    }
                }
            }

            if (fieldId == -1) {
                dataFields.setTitle(label); // choice: the list's name (getName -> getDisplayName) is its title
            } else {
                model.getCellById(fieldId).setLabel(label);
            }

            return true;
        }
        // Finds the axis of the clashing field: 2 attachments, 3 bottom items, 1 front cells, -1
        // none.
        int foundIndex = model.getAttachments().indexOf(found);
        int foundAxis;
        if (foundIndex < 0) {
            foundIndex = model.getBottomItems().indexOf(found);
            if (foundIndex < 0) {
                foundIndex = model.getFrontCells().indexOf(found);
                if (foundIndex >= 0) {
                    foundAxis = 1;
                } else {
                    foundAxis = -1;
                }
            } else {
                foundAxis = 3;
            }
        } else {
            foundAxis = 2;
        }

        Object target;
        if (fieldId == -1) {
            target = model.getCellList();
        } else {
            target = model.getCellById(fieldId);
        }

        Vector axisItems = null;
        switch (axis) {
            case 1:
                axisItems = model.getFrontCells();
                break;
            case 2:
                axisItems = model.getAttachments();
                break;
            case 3:
                axisItems = model.getBottomItems();
                break;
            default:
                break;
        }

        // On another axis, the found entry is moved via moveItem (by key when it sits on no axis);
        // on the same axis the two entries swap slots.
        if (axisItems != null) {
            int targetIndex = axisItems.indexOf(target);
            if (foundAxis != axis) {
                model.moveItem(foundAxis, foundIndex < 0 ? ((PivotField) found).getKey() : foundIndex, axis, targetIndex);
            } else {
                axisItems.set(foundIndex, target);
                axisItems.set(targetIndex, found);
            }
        }

        return true;
    }

    /**
     * Flags for body cells, area kind 4. Fixed values cover no data fields and a single one.
     * Otherwise the axis holding the data list supplies the grid and the offset, rows when it is
     * attached to the head.
     */
    private static long getPivotHeaderFlags(SheetDataProvider data, CellRange range, int row, int col) {
        BorderCalc table = (BorderCalc) data;
        ItemTable dataFields = table.getModel().getCellList();
        if (dataFields.size() == 0) {
            return 69088575488L;
        }
        if (dataFields.size() == 1) {
            return 68719476736L;
        }
        int axisIndex = table.getModel().getAttachments().indexOf(dataFields);
        PivotCell[][] cells;
        int offset;
        boolean inRows;
        if (axisIndex >= 0) {
            cells = data.getFirstKey().getPivotCell();
            offset = row - range.getStartRow();
            inRows = true;
        } else {
            axisIndex = table.getModel().getBottomItems().indexOf(dataFields);
            cells = data.getLastKey().getPivotCell();
            offset = col - range.getStartColumn();
            inRows = false;
        }

        // A subtotal at the deepest level gives type 8 with its data index; otherwise the method
        // walks back to the nearest entry at the data list's level and uses its item index.
        if (cells != null && cells[0].length > offset) {
            for (int k = cells.length - 1; k >= 0; k--) {
                if (cells[k][offset] == null) {
                    continue;
                }
                if (cells[k][offset].isSubtotal()) {
                    return cells[k][offset].getDataIndex() << 16 | 0x1010000000L;
                }
                break;
            }

            for (; offset >= 0; offset--) {
                if (cells[axisIndex][offset] != null) {
                    return cells[axisIndex][offset].getItemIndex() << 16 | 0x1000000000L;
                }
            }

            return 0L;
        }
        // Beyond the grid, the index is counted back from the end of the axis, as in the head and
        // tail helpers, with type 16 (0x20000000 >> 25).
        return (dataFields.size() - (inRows ? range.getEndRow() - row : range.getEndColumn() - col) - 1 & 0x1ff) << 16 | 0x1020000000L;
    }

    /**
     * Returns the head area range of the pivot in sheet coordinates.
     */
    public static CellRange getPivotColumnRange(SheetDataProvider data) {
        CellRange source = data.getSource();
        CellRange head = data.getHead();
        if (head == null) {
            return null;
        }
        CellRange result = new CellRange(head);
        int startRow = source.getStartRow();
        int startColumn = source.getStartColumn();
        result.set(result.getStartRow() + startRow, result.getStartColumn() + startColumn,
                result.getEndRow() + startRow, result.getEndColumn() + startColumn);
        return result;
    }

    /**
     * Returns the tail area range of the pivot in sheet coordinates.
     */
    public static CellRange getPivotDataRange(SheetDataProvider data) {
        CellRange source = data.getSource();
        CellRange tail = data.getTail();
        if (tail == null) {
            return null;
        }
        CellRange result = new CellRange(tail);
        int startRow = source.getStartRow();
        int startColumn = source.getStartColumn();
        result.set(result.getStartRow() + startRow, result.getStartColumn() + startColumn,
                result.getEndRow() + startRow, result.getEndColumn() + startColumn);
        return result;
    }

    /**
     * Returns the body area range of the pivot in sheet coordinates.
     */
    public static CellRange getPivotFilterRange(SheetDataProvider data) {
        CellRange source = data.getSource();
        CellRange next = data.getNext();
        if (next == null) {
            return null;
        }
        CellRange result = new CellRange(next);
        int startRow = source.getStartRow();
        int startColumn = source.getStartColumn();
        result.set(result.getStartRow() + startRow, result.getStartColumn() + startColumn,
                result.getEndRow() + startRow, result.getEndColumn() + startColumn);
        return result;
    }

    /**
     * Returns the corner area range of the pivot in sheet coordinates (between the tail start row and the head start row).
     */
    public static CellRange getPivotCornerRange(SheetDataProvider data) {
        CellRange source = data.getSource();
        CellRange head = data.getHead();
        CellRange tail = data.getTail();
        if (head != null && tail != null) {
            CellRange corner = new CellRange(tail.getStartRow(), head.getStartColumn(), head.getStartRow(), head.getEndColumn());
            int startRow = source.getStartRow();
            int startColumn = source.getStartColumn();
            corner.set(corner.getStartRow() + startRow, corner.getStartColumn() + startColumn,
                    corner.getEndRow() + startRow, corner.getEndColumn() + startColumn);
            return corner;
        }
        return null;
    }

    /**
     * Returns the page field area range of the pivot in sheet coordinates, or null when it starts at row 0.
     */
    public static CellRange getPivotRowRange(SheetDataProvider data) {
        CellRange source = data.getSource();
        CellRange current = data.getCurrent();
        // A page area starting at local row 0 counts as absent.
        if (current != null && current.getStartRow() != 0) {
            CellRange result = new CellRange(current);
            int startRow = source.getStartRow();
            int startColumn = source.getStartColumn();
            result.set(result.getStartRow() + startRow, result.getStartColumn() + startColumn,
                    result.getEndRow() + startRow, result.getEndColumn() + startColumn);
            return result;
        }
        return null;
    }

    public static boolean overlapsPivotColumns(SheetDataProvider data, int r1, int c1,
            int r2, int c2) {
        CellRange range = getPivotColumnRange(data);
        if (range == null) {
            return false;
        }
        return range.overlap(r1, c1, r2, c2);
    }

    public static boolean overlapsDataRange(SheetDataProvider data, int r1, int c1,
            int r2, int c2) {
        CellRange range = getPivotDataRange(data);
        if (range == null) {
            return false;
        }
        return range.overlap(r1, c1, r2, c2);
    }

    public static boolean overlapsFilterRange(SheetDataProvider data, int r1, int c1,
            int r2, int c2) {
        CellRange range = getPivotFilterRange(data);
        if (range == null) {
            return false;
        }
        return range.overlap(r1, c1, r2, c2);
    }

    public static boolean overlapsCornerRange(SheetDataProvider data, int r1, int c1,
            int r2, int c2) {
        CellRange range = getPivotCornerRange(data);
        if (range == null) {
            return false;
        }
        return range.overlap(r1, c1, r2, c2);
    }

    /**
     * Checks the page cells first, then head, tail, body and corner; any hit returns true.
     */
    public static boolean overlapsPivot(SheetDataProvider data, int r1, int c1, int r2, int c2) {
        return overlapsPivotArea(data, r1, c1, r2, c2)
                || overlapsPivotColumns(data, r1, c1, r2, c2)
                || overlapsDataRange(data, r1, c1, r2, c2)
                || overlapsFilterRange(data, r1, c1, r2, c2)
                || overlapsCornerRange(data, r1, c1, r2, c2);
    }

    /**
     * Returns 1 for no table or no area touched, 2 when the whole table lies inside the range, and
     * 3 when the range touches some area without containing the table.
     */
    private static int classifyPivotOverlap(SheetDataProvider data, int row1, int col1, int row2, int col2) {
        if (data == null) {
            return 1;
        }
        CellRange bounds = getPivotBounds(data);
        int startRow = bounds.getStartRow();
        int startColumn = bounds.getStartColumn();
        int endRow = bounds.getEndRow();
        int endColumn = bounds.getEndColumn();
        if (bounds.overlap(row1, col1, row2, col2)) {
            if (startRow >= row1 && endRow <= row2 && startColumn >= col1 && endColumn <= col2) {
                return 2;
            }
            if (overlapsPivot(data, row1, col1, row2, col2)) {
                return 3;
            }
        }
        return 1;
    }

    /** Returns pivot index from flags */
    public static int getPivotIndex(long flags) {
        int idx = (int) ((flags >>> 16) & 0x1FF);
        // 511, the all-ones value of the nine bits, means no index and comes back as -1.
        return (idx >= 0x1FF) ? -1 : idx;
    }

    /** Returns pivot field key from flags */
    public static int getPivotField(long flags) {
        int field = (int) ((flags >>> 0) & 0xFFFF);
        // 65535, all sixteen bits set, means no field and comes back as -1.
        return (field >= 65535) ? -1 : field;
    }

    /**
     * Returns true if the sheet coordinates fall within the pivot table area.
     */
    public static boolean containsPivotCell(SheetDataProvider data, int row, int col) {
        if (data == null) {
            return false;
        }
        CellRange source = data.getSource();
        int localRow = row - source.getStartRow();
        int localCol = col - source.getStartColumn();
        CellRange current = data.getCurrent();
        // A cell above the page area's first row, or left of the source column, is outside.
        if (current.getStartRow() > localRow) {
            return false;
        }
        if (localCol < 0) {
            return false;
        }
        CellRange next = data.getNext();
        if (next == null) {
            return false;
        }
        // The block from local row 0 to the body's end row and column counts as inside.
        if (localRow >= 0 && localRow <= next.getEndRow() && localCol <= next.getEndColumn()) {
            return true;
        }
        // In the page area, only the label and value cells of listed page fields count.
        if (localRow < 0 && current.contains(localRow, localCol)) {
            int[][] matrix = data.getMatrix();
            if (matrix == null) {
                return false;
            }
            for (int i = matrix.length - 1; i >= 0; i--) {
                if (matrix[i][1] == localRow && (matrix[i][2] == localCol || matrix[i][2] + 1 == localCol)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
