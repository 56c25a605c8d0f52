/*
 * Picks which border line wins where table cells meet, maps selected offsets onto whole table
 * rows, and swaps the side settings of a ViewState. The four apply methods read the facing side of
 * a neighbouring cell, fall back to the table's outer or inside border when that side is unset
 * (-1), and keep the winner in the static borderType, borderWidth and borderColor fields, so each
 * call compares against whatever those fields already hold. compareBorders ranks two borders by
 * style, then width, then a fixed colour order. The selection methods use expandSelectedRows to
 * split offset pairs into one pair per row, find the table holding them, and read the cell format
 * through the table action manager.
 */
package emo.interfacekit.table;

import com.android.a.a.g;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.ebeans.ThemeColors;
import emo.simpletext.control.STWord;
import emo.style.BorderStyle;
import app.ui.widget.FrameFormat;
import app.ui.widget.ViewState;

/**
 * The only state is the three public static border fields, which every apply method reads and may
 * overwrite, so all callers on any thread share one accumulated result.
 */
public class TableBorderHelper {

	/**
	 * 表格相关的边框操作类
	 */
	
	public static final g defaultColor = new g(0xcc, 0x00, 0xff);
	
    /**
     * These three fields hold the accumulated winning border. The apply methods compare a
     * neighbour's side against them and replace all three together only when compareBorders
     * returns 2.
     */
    public static float borderWidth;
    public static int borderType;
    public static g borderColor;

    /**
     * Reads ranges as start/end pairs and returns true when one pair encloses the cell's offsets,
     * inclusive at both ends. For example, the pair (10, 40) covers a cell spanning 12..30 but not
     * one spanning 35..45. An empty array gives false.
     */
    public static boolean isCellInRanges(ElementContainer cell, long[] ranges) {

        int len = ranges.length;
        long istart = cell.getStartOffset();
        long iend = cell.getEndOffset();
        for (int j = 0; j < len; j += 2) {
            if (ranges[j] <= istart && ranges[j + 1] >= iend) {
                if (j % 2 == 0) {
                    return true;
                }
            }

        }
        return false;
    }

    public static void applyBottomBorder(TableModel table, ElementContainer cell) {

        // Probes the grid row just below the cell's last row, at its first column, so a cell
        // spanning rows 2-3 looks at row 4.
        ElementContainer bottomCell = table.getCellForGrid(cell.getRange().r1() + 1, cell.getRange().c0());
        if (bottomCell == null) {
            return;
        }
        // When isEmpty reports true, nothing is compared and the accumulated border is left as it
        // is.
        if (bottomCell.isEmpty()) {
            return;
        }
        // A merged slot is resolved to its owner cell, so the owner's border attributes are the
        // ones read.
        if (bottomCell.isMerged()) {
            bottomCell = bottomCell.getOwner();
        }
		// Only a neighbour spanning exactly the same columns shares the whole edge. A wider or
		// shifted one is skipped; for example, a cell over columns 1-2 ignores a neighbour over
		// columns 0-2.
		if (bottomCell.getRange().c0() != cell.getRange().c0() || bottomCell.getRange().getColumnCount() != cell.getRange().getColumnCount()) {
			return;
		}
        BorderStyle bottomCellBorder = bottomCell.getHandler().getBorder();
        // choice: the side "type" read as BorderStyle's xStyle field (its -1 means the side is not set), width and colour as xWidth/xColor; the same in the three other sides
        int type = bottomCellBorder.topStyle;
        float width = bottomCellBorder.topWidth;
        g color = bottomCellBorder.topColor;
        // When the neighbour's top side is unset, the table-level border is used instead: the
        // table's outer top when the neighbour's row has index 0, otherwise the inside horizontal
        // line.
        if (type == -1) {
            int index = bottomCell.getParent().getIndex();
            bottomCellBorder = table.getTableAttr().getBorder();
            if (index == 0) {
                type = bottomCellBorder.topStyle;
                width = bottomCellBorder.topWidth;
                color = bottomCellBorder.topColor;
            } else {
                type = bottomCellBorder.insideHStyle;
                width = bottomCellBorder.insideHWidth;
                color = bottomCellBorder.insideHColor;
            }
        }
 
        // A result of 2 means the neighbour's side beats what the fields hold; a result of 0 or 1
        // keeps the fields unchanged.
        if (compareBorders(borderType, borderWidth, borderColor, type, width, color) == 2) {
        	borderType = type;
            borderWidth = width;
            borderColor = color;
        }

    }

    /**
     * Delegates to the table action manager for the frame format of the given word.
     */
    public static FrameFormat getTableActionResult(STWord word) {
    	return word.getTableManager().getTableActionManager().getFrameFormat(word);
    }

    public static void applyLeftBorder(TableModel table, ElementContainer cell) {

        // Probes the slot left of the cell's first column, on its first row. Unlike
        // applyBottomBorder, neither an empty slot nor a span mismatch stops the lookup here.
        ElementContainer leftCell = table.getCellForGrid(cell.getRange().r0(), cell.getRange().c0() - 1);
        if (leftCell == null) {
            return;
        }
        if (leftCell.isMerged()) {
            leftCell = leftCell.getOwner();
        }
		BorderStyle leftcellborder = leftCell.getHandler().getBorder();
        int type = leftcellborder.rightStyle;
        float width = leftcellborder.rightWidth;
        g color = leftcellborder.rightColor;
        // An unset right side falls back to the table's outer right border when the neighbour's
        // index equals its parent's child count minus two, and otherwise to the inside vertical
        // line.
        if (type == -1) {
            int index = leftCell.getIndex();
            leftcellborder = table.getTableAttr().getBorder();
            if (index == leftCell.getParent().getChildrenCount() - 2) {
                type = leftcellborder.rightStyle;
                width = leftcellborder.rightWidth;
                color = leftcellborder.rightColor;
            } else {
                type = leftcellborder.insideVStyle;
                width = leftcellborder.insideVWidth;
                color = leftcellborder.insideVColor;
            }
        }
        int compare = compareBorders(borderType, borderWidth, borderColor, type, width, color);
        if (compare == 2) {
            borderType = type;
            borderWidth = width;
            borderColor = color;
        }
    }
    
    public static void applyRightBorder(TableModel table, ElementContainer cell) {
        // Probes the slot just right of the cell's last column, on its first row.
        ElementContainer rightCell = table.getCellForGrid(cell.getRange().r0(), cell.getRange().c1() + 1);
        if (rightCell == null) {
            return;
        }
        if (rightCell.isEmpty()) {
            return;
        }
        if (rightCell.isMerged()) {
            rightCell = rightCell.getOwner();
        }
		BorderStyle rightCellBorder = rightCell.getHandler().getBorder();
        int type = rightCellBorder.leftStyle;
        float width = rightCellBorder.leftWidth;
        g color = rightCellBorder.leftColor;
        // An unset left side falls back to the table's outer left border when the neighbour is its
        // parent's first child, and otherwise to the inside vertical line.
        if (type == -1) {
            int index = rightCell.getIndex();
            rightCellBorder = table.getTableAttr().getBorder();
            if (index == 0) {
            	type = rightCellBorder.leftStyle;
            	color = rightCellBorder.leftColor;
            	width = rightCellBorder.leftWidth;
            } else {
            	type = rightCellBorder.insideVStyle;
            	color = rightCellBorder.insideVColor;
                width = rightCellBorder.insideVWidth;
            }
        }
        int compare = compareBorders(borderType, borderWidth, borderColor, type, width, color);
        if (compare == 2) {
        	borderType = type;
        	borderWidth = width;
        	borderColor = color;
        }
    }

    public static void applyTopBorder(TableModel table, ElementContainer cell) {

        // Probes the row just above the cell's first row, at its first column.
        ElementContainer topCell = table.getCellForGrid(cell.getRange().r0() - 1, cell.getRange().c0());
        if (topCell == null) {
            return;
        }
        if (topCell.isEmpty()) {
            return;
        }
        if (topCell.isMerged()) {
            topCell = topCell.getOwner();
        }
        if (topCell.getRange().c0() != cell.getRange().c0() || topCell.getRange().getColumnCount() != cell.getRange().getColumnCount()) {
            return;
        }
        BorderStyle topCellBorder = topCell.getHandler().getBorder();
        int type = topCellBorder.bottomStyle;
        float width = topCellBorder.bottomWidth;
        g color = topCellBorder.bottomColor;
        // An unset bottom side falls back to the table's outer bottom when the neighbour's last
        // row is the table's last child, and otherwise to the inside horizontal line. For example,
        // in a 5-row table a neighbour ending at row 4 takes the outer bottom.
        if (type == -1) {
            int row = topCell.getRange().r1();
            topCellBorder = table.getTableAttr().getBorder();
            if (row == table.getChildrenCount() - 1) {
                type = topCellBorder.bottomStyle;
                width = topCellBorder.bottomWidth;
                color = topCellBorder.bottomColor;
            } else {
                type = topCellBorder.insideHStyle;
                width = topCellBorder.insideHWidth;
                color = topCellBorder.insideHColor;
            }
        }
        
        int compare = compareBorders(borderType, borderWidth, borderColor, type, width, color);
        if (compare == 2) {
            borderType = type;
            borderWidth = width;
            borderColor = color;
        }
    }

    /**
     * Finds the table for the pair ranges[i], ranges[i+1], which is passed in as start0/end0. When
     * FTControlUtil places both ends in the same table, the common table of the two ends is
     * returned. Otherwise a relation of 3 from getRelativePosition selects the first table from
     * getT1 and also writes that table's end offset into the caller's ranges[i+1]. Any other
     * relation returns the table holding the last selected offset.
     */
    public static TableModel resolveRowRange(Document2 doc, long start0, long end0, long[] ranges, int i) {
        TableModel table;
        if (FTControlUtil.isInSameFTTable(doc, start0, end0)) {
            table = resolveRangeRow(doc, new long[]{start0, end0});
        } else {
            // cs is the last offset inside the range: end0 - 1, or start0 itself for an empty
            // range. For example, (30, 30) gives 30 and (30, 45) gives 44.
            long cs = start0 == end0 ? start0 : (end0 - 1);
            TableModel[] t1 = FTControlUtil.getT1();
            int relType = FTControlUtil.getRelativePosition(doc, null, t1, FTControlUtil.getT2(), start0, cs);
            if (relType == 3) {
                table = t1[0];
                ranges[i + 1] = table.getEndOffset();

            } else {
                table = TableUtils.getTableContaining(start0 == end0 ? start0 : end0 - 1, doc);
            }

        }
        return table;
    }

    /**
     * Uses only the first and last entries of ranges. Because the end is exclusive, it steps back
     * one offset, except for an empty or inverted range, where the start is used for both ends.
     */
    public static TableModel resolveRangeRow(Document2 doc, long[] ranges) {
        long start0 = ranges[0];
        long len = ranges[ranges.length - 1];
        TableModel tableStart = TableUtils.getTableContaining(start0, doc);
        len = start0 < len ? (len - 1) : start0;
        TableModel tableLast = TableUtils.getTableContaining(len, doc);
        return findCommonParent(tableStart, tableLast);
    }

    /**
     * Returns tStart when both arguments are the same table. Otherwise it climbs only on the start
     * side: when both have parents, a shared parent is returned, or else the start's parent is
     * retried against tLast. Once either side has no parent, the table that ends later wins and a
     * tie goes to tLast; for example, end offsets 50 and 80 give tLast.
     */
    public static TableModel findCommonParent(TableModel tStart, TableModel tLast) {
        if (tStart != tLast) {
            long endStart = tStart.getEndOffset();
            long endLast = tLast.getEndOffset();
            TableModel parentStart = (TableModel) tStart.getParent();
            TableModel parentLast = (TableModel) tLast.getParent();
            if (parentStart != null && parentLast != null) {
                if (parentStart == parentLast) {
                    return parentStart;
                }
                return findCommonParent(parentStart, tLast);
            }
            if (endStart <= endLast) {
                tStart = tLast;
            }
        }
        return tStart;
    }

    /**
     * Swaps the left/right and top/bottom border settings of the given attributes.
     */
    public static ViewState mirrorBorders(ViewState state, boolean swapExtraFlags) {
        // choice: ViewState side pairs, as TableCellUtil.applyCellStyle's note and TableControl.getCellFormat:
        // a side's enabled flag is its applied flag (left isSelected/setIdle, right isFilled/setPressed,
        // top isBottomApplied/setPrimaryOn, bottom isInset/setInitial), its type the line style.
        boolean leftEnabled = state.isSelected();
        int leftType = state.getPrimaryIndexValue();
        g leftColor = state.getOutlineRefValue();
        float leftWidth = state.getMiddleScaleValue();
        boolean leftVisible = state.isLeftVisible();
        // Every left-side value is saved into a local first, because the next five calls overwrite
        // the left side with the right side's values before the saved ones are written into the
        // right side.
        state.setIdle(state.isFilled());
        state.setSecondIndex(state.getIndex());
        state.setOutlineColor(state.getSecondaryColor());
        state.setStartScale(state.getMiddleScale());
        state.setLeftVisible(state.isRightVisible());
        state.setPressed(leftEnabled);
        state.setEndIndex(leftType);
        state.setPrimaryRef(leftColor);
        state.setMiddleValue(leftWidth);
        state.setRightVisible(leftVisible);
        // The top/bottom pair is swapped in the same save-then-overwrite order.
        boolean topEnabled = state.isBottomApplied();
        int topType = state.getStartIndexValue();
        g topColor = state.getStartColor();
        float topWidth = state.getTopScale();
        boolean topState = state.isBottomApplied();
        state.setPrimaryOn(state.isInset());
        state.setStartIndexFlag(state.getStartIndexRaw());
        state.setStartColorValue(state.getStartColorRefValue());
        state.setTopScale(state.getStartScale());
        state.setTopVisible(state.isInset());
        state.setInitial(topEnabled);
        state.setStartIndex(topType);
        state.setStartColorRef(topColor);
        state.setMiddleScale(topWidth);
        state.setBottomVisible(topState);
        if (swapExtraFlags) {
            // choice: mixed flags by the side pairs (left isVisibleOnly/setShowing, right isRightMixed/setEnabledFlag,
            // top isUnderlined/setBlank, bottom isFocused/setFocused), as TableControl.getCellFormat writes them.
            // choice: shadow/default/locked are the three per-side changed flags that follow the mixed flag in
            // ViewState (style, colour, width changed; the pairs of TableCellUtil.applyCellStyle's note), the
            // flags applyCellStyle reads after mirrorBorders(state, true): left isMuted/setSharp,
            // isLocked/setLeftFlag, isSelectedPrimary/setInverted; right isStroked/setLocked,
            // isDimmedFlag/setMarked, isCrossed/setDotted; top isBoldFlag/setExpanded, isInverted/setSpinning,
            // isTopBordered/setMuted; bottom isHovered/setCompactFlag, isBordered/setCached, isDragged/setHovered.
            boolean leftMixed = state.isVisibleOnly();
            boolean leftShadow = state.isMuted();
            boolean leftDefault = state.isLocked();
            boolean leftLocked = state.isSelectedPrimary();
            // The mixed flag and the three changed flags of each side follow the same
            // save-then-overwrite order as the main settings.
            state.setShowing(state.isRightMixed());
            state.setSharp(state.isStroked());
            state.setLeftFlag(state.isDimmedFlag());
            state.setInverted(state.isCrossed());
            state.setEnabledFlag(leftMixed);
            state.setLocked(leftShadow);
            state.setMarked(leftDefault);
            state.setDotted(leftLocked);
            boolean topMixed = state.isUnderlined();
            boolean topShadow = state.isBoldFlag();
            boolean topDefault = state.isInverted();
            boolean topLocked = state.isTopBordered();
            state.setBlank(state.isFocused());
            state.setExpanded(state.isHovered());
            state.setSpinning(state.isBordered());
            state.setMuted(state.isDragged());
            state.setFocused(topMixed);
            state.setCompactFlag(topShadow);
            state.setCached(topDefault);
            state.setHovered(topLocked);
        }
        // The same instance is mutated and returned, so the caller's object now holds the mirrored
        // settings.
        return state;
    }

    /**
     * Checks whether the given start/end pairs match the rows of the table one by one.
     */
    public static boolean coversAllRows(Document2 doc, TableModel table, long[] ranges) {
        // Each row must be matched by exactly one pair, so a 3-row table needs ranges of length 6.
        int rowCount = ranges.length / 2;
        if (rowCount != table.getChildrenCount()) {
            return false;
        }
        for (int i = 0; i < rowCount; i++) {
            int k = i * 2;
            // The row is looked up by the pair's start offset; if no row is found there, the
            // answer is false.
            RowElement row = table.getRow(ranges[k], doc);
            if (row == null) {
                return false;
            }
            long startOffset = row.getStartOffset();
            long endOffset = row.getEndOffset();
            // The start must equal the row's start exactly, while the end check below accepts two
            // values.
            if (startOffset != ranges[k]) {
                return false;
            }
            k++;
            // the range may end either at the row end or one before it
            if (endOffset != ranges[k] && endOffset - 1 != ranges[k]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits each selected offset pair that spans more than one table row into one full start/end
     * pair per row, and leaves other pairs unchanged. In multi-select mode it works on the caret's
     * selection ranges, otherwise on the word's selection array.
     */
    public static long[] expandSelectedRows(STWord word, boolean isMultiSelectionRanges) {

        Document2 doc = word.getDocument();
        long[] ranges = word.getSelectionArray2();
        // The selection array holds the pair count in element 0 and the pairs from element 2
        // onward, so a count of 2 copies four offsets starting at index 2.
        int len = (int) ranges[0] * 2;
        long[] neoRanges = new long[len];
        System.arraycopy(ranges, 2, neoRanges, 0, len);
        long[] rangeNow = word.getCaret().getSelectionRanges();
        // Without caret ranges, the first copied pair is used as the single range.
        if (rangeNow == null) {
            rangeNow = new long[]{neoRanges[0], neoRanges[1]};

        }
        int nums = rangeNow.length;

        int index;
        int i;
        long ss, last;
        TableModel t;
        int myCols;
        long matrixNow[];
        int matrixLen;
        if (isMultiSelectionRanges) {
            for (i = 0; i < nums; i += 2) {

                ss = rangeNow[i];
                // resolveRowRange may shorten rangeNow[i+1] to a table's end offset, and the
                // checks below use that shortened end.
                t = resolveRowRange(doc, ss, rangeNow[i + 1], rangeNow, i);

                // A pair with no table, or one that ends within the row holding its start, is kept
                // unchanged.
                if (t == null || t.getRow(rangeNow[i], doc).getEndOffset() >= rangeNow[i + 1]) {
                    continue;
                }
                int col2, col1;
                // col1 and col2 are the row indices of the row holding the start and of the row
                // holding the last offset. For example, a pair over rows 2 to 4 yields 3 rows and
                // 6 offsets.
                col1 = t.getRow(rangeNow[i], doc).getIndex();
                col2 = t.getRow(rangeNow[i + 1] - 1, doc).getIndex();
                myCols = col2 - col1 + 1;
                matrixLen = myCols * 2;
                matrixNow = new long[matrixLen];
                index = 0;
                for (int j = 0; j < myCols; j++, index += 2, col1++) {
                    matrixNow[index] = t.getRow(col1).getStartOffset();
                    matrixNow[index + 1] = t.getRow(col1).getEndOffset();
                }
                // The single pair at i is replaced by the row pairs, so the array grows by
                // matrixLen - 2 and the later pairs shift right.
                int wallowVol = nums - 2 + matrixLen;
                long bigger[] = new long[wallowVol];
                System.arraycopy(rangeNow, 0, bigger, 0, i);
                System.arraycopy(matrixNow, 0, bigger, i, matrixLen);
                System.arraycopy(rangeNow, i + 2, bigger, i + matrixLen, nums - i - 2);
                nums = wallowVol;
                rangeNow = bigger;
                // Moves i onto the last inserted pair, so the loop's i += 2 lands on the next
                // original pair. With 6 inserted offsets, i advances by 4 and then by 2.
                i = i + matrixLen - 2;
            }
            return rangeNow;
        }
        // The same expansion runs over the copied selection array, with len tracking its growing
        // length.
        for (i = 0; i < len; i += 2) {

            ss = neoRanges[i];
            t = resolveRowRange(doc, ss, neoRanges[i + 1], neoRanges, i);

            if (t == null || t.getRow(neoRanges[i], doc).getEndOffset() >= neoRanges[i + 1]) {
                continue;
            }
            int col2, col1;
            col1 = t.getRow(neoRanges[i], doc).getIndex();
            col2 = t.getRow(neoRanges[i + 1] - 1, doc).getIndex();
            myCols = col2 - col1 + 1;
            matrixLen = myCols * 2;
            matrixNow = new long[matrixLen];
            index = 0;
            for (int j = 0; j < myCols; j++, index += 2, col1++) {
                matrixNow[index] = t.getRow(col1).getStartOffset();
                matrixNow[index + 1] = t.getRow(col1).getEndOffset();
            }
            int wallowVol = len - 2 + matrixLen;
            long bigger[] = new long[wallowVol];
            System.arraycopy(neoRanges, 0, bigger, 0, i);
            System.arraycopy(matrixNow, 0, bigger, i, matrixLen);
            System.arraycopy(neoRanges, i + 2, bigger, i + matrixLen, len - i - 2);
            len = wallowVol;
            neoRanges = bigger;
            i = i + matrixLen - 2;
        }

        return neoRanges;
    }

    /**
     * Decides which of two borders wins: 1 for the first, 2 for the second, 0 if neither is set.
     */
    public static int compareBorders(int leftBorderType, float leftBorderWidth, g leftBorderColor, int rightBorderType, float rightBorderWidth, g rightBorderColor) {

        // A type below zero marks an unset side.
        if (leftBorderType < 0 && rightBorderType < 0) {
            return 0;
        }
        // With one side unset, the set side wins unless its type is 1, in which case the unset
        // side wins. For example, (-1, 1) gives 1 and (-1, 4) gives 2.
        if (leftBorderType < 0) {
            return rightBorderType == 1 ? 1 : 2;
        }
        if (rightBorderType < 0) {
            return leftBorderType == 1 ? 2 : 1;
        }
        // For equal types the wider line wins. At equal width, colours decide: a null colour is
        // read as ThemeColors.mutedText, and the first preset that either value equals picks the
        // side holding it, with the first argument winning when both match. With no match the
        // first argument wins.
        if (leftBorderType == rightBorderType) {
            if (leftBorderWidth == rightBorderWidth) {
                int preset = ThemeColors.mutedText.d();
                int value = leftBorderColor != null ? leftBorderColor.d() : preset;
                int value2 = rightBorderColor != null ? rightBorderColor.d() : preset;
                int i = matchesColor(value, value2, g.j);
                if (i != 0) {
                    return i;
                }
                i = matchesColor(value, value2, g.l);
                if (i != 0) {
                    return i;
                }
                i = matchesColor(value, value2, g.z);
                if (i != 0) {
                    return i;
                }
                i = matchesColor(value, value2, g.t);
                if (i != 0) {
                    return i;
                }
                i = matchesColor(value, value2, defaultColor);
                if (i != 0) {
                    return i;
                }
                i = matchesColor(value, value2, g.p);
                if (i != 0) {
                    return i;
                }
                i = matchesColor(value, value2, g.r);
                if (i != 0) {
                    return i;
                }
                i = matchesColor(value, value2, g.a);
                if (i != 0) {
                    return i;
                }
                return 1;
            } else if (leftBorderWidth < rightBorderWidth) {
                return 2;
            } else {
                return 1;
            }
        }
        // Type 0 against another type loses unless the other is 1 or 3. For example, (0, 5) gives
        // 2 and (0, 3) gives 1.
        if (leftBorderType == 0) {
            return rightBorderType == 1 || rightBorderType == 3 ? 1 : 2;
        }
        if (rightBorderType == 0) {
            return leftBorderType == 1 || leftBorderType == 3 ? 2 : 1;
        }
        int result;

        // The type groups 19-21, 8-16, 23 and 17-18 are tried in that order. A type in an earlier
        // group beats any type outside it, and within one group the larger number wins. For
        // example, (9, 20) gives 2 because 20 is in the first group, and (10, 14) gives 2 as the
        // larger type in 8-16.
        result = comparePriorityInRange(leftBorderType, rightBorderType, 19, 21);
        if (result != 0) {
            return result;
        }
        result = comparePriorityInRange(leftBorderType, rightBorderType, 8, 16);
        if (result != 0) {
            return result;
        }
        result = comparePriorityInRange(leftBorderType, rightBorderType, 23, 23);
        if (result != 0) {
            return result;
        }
        result = comparePriorityInRange(leftBorderType, rightBorderType, 17, 18);
        if (result != 0) {
            return result;
        }
        // Outside those groups type 1 loses, then types 2 and 22 win, then 7, 5, 4, 6 and 3 win in
        // that order. When neither type is named anywhere, the first argument wins.
        if (leftBorderType == 1) {
            return 2;
        }
        if (rightBorderType == 1) {
            return 1;
        }
        if (rightBorderType == 2) {
            return 2;
        }
        if (leftBorderType == 2) {
            return 1;
        }
        if (rightBorderType == 22) {
            return 2;
        }
        if (leftBorderType == 22) {
            return 1;
        }
        if (leftBorderType == 7) {
            return 1;
        }
        if (rightBorderType == 7) {
            return 2;
        }
        if (leftBorderType == 5) {
            return 1;
        }
        if (rightBorderType == 5) {
            return 2;
        }
        if (leftBorderType == 4) {
            return 1;
        }
        if (rightBorderType == 4) {
            return 2;
        }
        if (leftBorderType == 6) {
            return 1;
        }
        if (rightBorderType == 6) {
            return 2;
        }
        if (leftBorderType == 3) {
            return 1;
        }
        if (rightBorderType == 3) {
            return 2;
        }
        return 1;
    }

    /**
     * Compares two packed colour values against one preset's d() value. It returns 1 when the
     * first matches, 2 when only the second does, and 0 when neither does; since the first is
     * checked first, a match on both gives 1.
     */
    public static int matchesColor(int value, int value2, g color) {

        int c2 = color.d();
        if (value == c2) {
            return 1;
        }

        if (value2 == c2) {
            return 2;
        }
        return 0;
    }

    /**
     * The bounds are inclusive. It returns 1 or 2 for the side whose type falls in the range, and
     * 0 when neither does. With both inside, the larger type wins and equal types give 2; for
     * example, (19, 21, 19, 21) gives 2.
     */
    public static int comparePriorityInRange(int leftBorder, int rightBorder, int rangeStart, int rangeEnd) {

        boolean innerLeft = leftBorder >= rangeStart && leftBorder <= rangeEnd;
        boolean innerRight = rightBorder >= rangeStart && rightBorder <= rangeEnd;
        if (innerLeft && innerRight) {
            return leftBorder > rightBorder ? 1 : 2;
        }
        if (innerLeft) {
            return 1;
        }
        if (innerRight) {
            return 2;
        }
        return 0;
    }

    public static ViewState getRangeAttributes(STWord word, TableModel table, long[] ranges) {
    	return word.getTableManager().getTableActionManager().getCellFormat(table, ranges); // choice: getRangeAttributes -> getCellFormat: TableActionManager's one member (table model, offsets) -> ViewState; TableControl's body builds the ViewState of the selected cell range
    }

    /**
     * Builds the cell format for the current selection: the offsets are expanded to whole rows
     * first, then the table they lie in is resolved.
     */
    public static ViewState getSelectionAttributes(STWord word) {
        boolean isMultiSelectMode = word.isMultiSelectMode();
        long selectionStart = word.getSelectionStart();
        long selectionEnd = word.getSelectionEnd();
        Document2 document = word.getDocument();
        long[] properRows = expandSelectedRows(word, isMultiSelectMode);
        TableModel table;
        // When the first and last expanded offsets share a table, the common table from
        // resolveRangeRow is used. Otherwise it uses the table holding the last selected offset,
        // or the caret offset for an empty selection.
        if (FTControlUtil.isInSameFTTable(document, properRows[0], properRows[properRows.length - 1])) {
            table = TableBorderHelper.resolveRangeRow(document, properRows);
        } else {
            table = TableUtils.getTableContaining(selectionStart == selectionEnd ? selectionStart
                    : selectionEnd - 1, document);
        }
        return getRangeAttributes(word, table, properRows);
    }

    /**
     * Returns start/end pairs for each row of the outermost table, from the row holding the
     * selection start through the table's last row.
     */
    public static long[] getRowOffsetsFromSelection(STWord word) {

        Document2 doc = word.getDocument();
        TableModel t = TableUtils.getTableContaining(word.getSelectionStart(), doc);
        // With no table at the selection start, FTControlUtil.getSuitedRange supplies the offsets.
        if (t == null) {
            return FTControlUtil.getSuitedRange(word);
        }

        // Climbs to the outermost table, casting each parent to TableModel.
        for (; t.getParent() != null; ) {
            t = (TableModel) t.getParent();
        }
        // startRow is looked up in the outermost table. For example, a start in row 2 of a 5-row
        // table yields rows 2 to 4, which is six offsets.
        int startRow = t.getRow(word.getSelectionStart(), doc).getIndex();
        int endRow = t.getChildrenCount() - 1;
        int rows = (endRow - startRow + 1);
        int nums = rows * 2;
        long ranges[] = new long[nums];
        for (int i = 0, k = startRow; k < endRow + 1; i += 2, k++) {
            ranges[i] = t.getRow(k).getStartOffset();
            ranges[i + 1] = t.getRow(k).getEndOffset();
        }
        return ranges;
    }
}
