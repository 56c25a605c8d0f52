/*
 * Locates elements, characters and packed row/column positions by document offset in a tree of
 * Paragraph nodes, and rewrites the stored offsets of those nodes after edits. Container nodes
 * keep their children in rows and columns of a DoorsRecord sheet, read through CodeClassifier,
 * where a row's cells hold consecutive offset spans. Lookups descend from doc.getRoot(offset) with
 * getChildIndex/getChildOfIndex or getChild until the next node is type 3. They then scan or
 * binary-search the container's row on element start and end offsets, and row-level searches use
 * compareOffset to classify each row. updateOffsetsForward records the path to the anchor on the
 * shared pageStack and unwinds it innermost first through dispatchUpdate, which fans out to
 * updateRowRange, updateChildrenInRange and updateChildNodes. The static stacks and lists are
 * scratch buffers reused across calls.
 */
package emo.simpletext.model;

import app.doors.DoorsRecord;

import emo.book.model.SheetView;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.ElementIterator;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.lookup.ElementFinder;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 元素树的遍历、偏移量更新以及表格行元素操作的静态工具方法集合。
 * 需要文档时以 doc 作为参数传入。
 */
public class ElementTreeUtil {

    /** 复用栈，供 updateOffsetsForward 记录路径 */
    private static Stack<ElementCursor> pageStack = new Stack<ElementCursor>();
    /** 复用列表，供 getElementsInRange 收集元素 */
    private static ArrayList<Paragraph> elementList = new ArrayList<Paragraph>();
    /**
     * Scratch stack filled by buildPathArray with one cursor per tree level, root first; it is
     * cleared before the walk and again after being copied into the returned array.
     */
    private static Stack<ElementCursor> pathStack = new Stack<ElementCursor>();
    /**
     * Scratch list of the char arrays of each leaf that getTextRange touches when the requested
     * range spans more than one element; it is emptied after the multi-chunk segment is built.
     */
    private static ArrayList<char[]> charArrayList = new ArrayList<char[]>();

    /**
     *  扫描指定行中第一个 ComposeElement 的列索引
     *
     * @param host    表格
     * @param rowIdx  扫描的行索引
     * @param colCnt  该行总列数
     * @return 首个元素的列索引，未找到返回 colCnt
     */
    private static int findFirstElementIndex(DoorsRecord host, int rowIdx, int colCnt) {
        // Scans left to right and skips cells that are null or not ComposeElement, so a result
        // equal to colCnt tells compareOffset the row is empty. E.g. cells [null, text, compose]
        // give 2.
        int col = 0;
        while (col < colCnt) {
            Object cell = CodeClassifier.getValue(host, rowIdx, col);
            if (cell instanceof ComposeElement) {
                return col;
            }
            col++;
        }
        return col;
    }

    /**
     *  返回段落元素的起始段落行索引
     *
     * @param doc  文档对象不能为空
     * @param nOff 偏移量
     * @param para 段落对象不能为空
     * @return 行索引
     */
    public static int paragraphRowOf(Document2 doc, long nOff, Paragraph para) {
        // An element on the document's system sheet gets its row from the iterator for nOff; any
        // other paragraph is cast to ComposeElement and reports its own start paragraph row.
        if (para.getSheet(doc) == doc.getSysSheet()) {
            ElementIterator iter = doc.getIterator(nOff);
            return iter.getStartParagraphRow(nOff);
        }
        return ((ComposeElement) para).getStartParaRow(doc);
    }

    /**
     *  在一行内做二分搜索，找到包含指定偏移量的元素索引
     *
     * @param doc      文档对象不能为空
     * @param sheet    表格
     * @param rowIdx   行索引
     * @param colStart 起始列索引
     * @param colEnd   终止列索引（exclusive）
     * @param offset   要查找的文档偏移量
     * @return 包含指定偏移量的元素所在列的索引，未找到返回最后检查的位置
     */
    public static int searchElementIndex(Document2 doc, DoorsRecord sheet, int rowIdx, int colStart,
                                         int colEnd, long offset) {
        // Binary search over the columns [colStart, colEnd), which are ordered by offset; index
        // keeps the last probed column, so the final return reports where the search stopped
        // rather than a confirmed hit.
        int low = colStart;
        int high = colEnd - 1;
        int index = low;
        while (low <= high) {
            index = ((high - low) / 2) + low;
            Paragraph box = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, index);
            // Empty cells have no offsets to compare, so the probe first slides right toward high
            // and then left toward low until it lands on a filled cell.
            while (box == null && index < high) {
                index++;
                box = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, index);
            }
            while (box == null && index > low) {
                index--;
                box = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, index);
            }
            if (box != null) {
                // Filled cells are cast to ComposeElement. The half-open test start <= offset <
                // end gives an element's end offset to its right neighbour: an element spanning
                // [10,20) matches 19, while 20 moves low past it.
                Paragraph element = (ComposeElement) box;
                long leftOff = element.getStartOffset(doc);
                long rightOff = element.getEndOffset(doc);
                if (leftOff <= offset && offset < rightOff) {
                    return index;
                }
                if (offset < leftOff) {
                    high = index - 1;
                } else {
                    low = index + 1;
                }
            } else {
                // Reached only when every cell in [low, high] was empty. It skips forward from the
                // probe over empty cells and returns the first filled column, or colEnd if there
                // is none.
                while (index < colEnd && CodeClassifier.getValue(sheet, rowIdx, index) == null) {
                    index++;
                }
                return index;
            }
        }
        return index;
    }

    /**
     *  在指定行内线性扫描，找到包含给定偏移量的单元格索引。
     * <p>区别于 {@link #searchElementIndex} 的二分搜索，该方法采用逐列累加偏移量的线性扫描。</p>
     *
     * @param doc       文档对象不能为空
     * @param sheet     表格
     * @param rowIdx    目标行索引
     * @param offset    要查找的文档偏移量
     * @return 包含指定偏移量的元素所在列的索引减一，未找到返回 -1
     */
    public static int indexOfOffsetInRow(Document2 doc, DoorsRecord sheet, int rowIdx, long offset) {
        // Column 0 supplies the starting offset, and the lengths of columns 1 to colCnt-1 are
        // accumulated, so the value returned is col - 1. E.g. start 100 with lengths 5 and 7 at
        // columns 1 and 2: offset 106 misses [100,105), falls in [105,112) at col 2, and gives 1.
        // A row with fewer than two columns, or an offset past the sum, gives -1.
        Paragraph firstElem = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, 0);
        int colCnt = CodeClassifier.getSuperRowAt(sheet, rowIdx);
        long curOffset = firstElem.getStartOffset(doc);
        for (int col = 1; col < colCnt; col++) {
            long nextOffset = curOffset + ((Paragraph) CodeClassifier.getValue(sheet, rowIdx, col)).getLength(doc);
            if (curOffset <= offset && offset < nextOffset) {
                return col - 1;
            }
            curOffset = nextOffset;
        }
        return -1;
    }

    /**
     * Element type 111 finds its row with paragraphIndexAt at the element's start and then scans
     * that row linearly. A type-2 node subtracts the iterator's start paragraph row from its child
     * index, so the result counts from that row. Any other node throws
     * UnsupportedOperationException, and the sheet argument is used only on the first path.
     */
    public static int relativeIndexInParagraph(Document2 doc, DoorsRecord sheet, Paragraph para,
                                                long offset) {
        int elemType = para.getElementType();
        int result;
        if (elemType == 111) {
            int row = paragraphIndexAt(doc, para.getStartOffset(doc));
            result = indexOfOffsetInRow(doc, sheet, row, offset);
        } else if (para.getType(doc) == 2) {
            result = (int) para.getChildIndex(doc, offset) - doc.getIterator(offset).getStartParagraphRow(offset);
        } else {
            throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * 取 long 值的低 32 位。
     */
    public static long toUnsignedLong(long value) {
        // The mask keeps bits 0-31 and zeroes the rest. Applied to a packed position it drops the
        // row and leaves the column, and -1 becomes 4294967295.
        return 0xFFFFFFFFL & value;
    }

    public static long rowLength(Document2 doc, DoorsRecord rootTable, int rowIndex) {
        // A null doc or table gives 0. If column 0 has type 0, its own length is the row length;
        // otherwise the lengths of columns 1 onward are summed, so a one-column row gives 0.
        // updateRecursive uses this to size each text range.
        long len = 0;
        if (doc == null || rootTable == null) {
            return len;
        }
        Paragraph firstCell = (Paragraph) CodeClassifier.getValue(rootTable, rowIndex, 0);
        if (firstCell.getType(doc) == 0) {
            return firstCell.getLength(doc);
        }
        int colCount = CodeClassifier.getSuperRowAt(rootTable, rowIndex);
        for (int col = 1; col < colCount; col++) {
            len += ((Paragraph) CodeClassifier.getValue(rootTable, rowIndex, col)).getLength(doc);
        }
        return len;
    }

    public static long lastEndOffset(Document2 doc, DoorsRecord sheet, int firstRow, int lastRow) {
        // Rows are scanned from lastRow back to firstRow, and each row from right to left, so the
        // first ComposeElement met is the last in reading order and its end offset is returned. A
        // range holding none yields 1.
        long endOffset = 1;
        for (int r = lastRow; r >= firstRow; r--) {
            int colCnt = CodeClassifier.getSuperRowAt(sheet, r) - 1;
            while (colCnt >= 0) {
                Object obj = CodeClassifier.getValue(sheet, r, colCnt);
                if (obj instanceof ComposeElement) {
                    Paragraph block = (ComposeElement) obj;
                    return block.getEndOffset(doc);
                }
                colCnt--;
            }
        }
        return endOffset;
    }

    private static long startOffsetInRange(Document2 doc, DoorsRecord sheet, int rowIdx, int colStart,
                                           int colEnd, long off1, long off2) {
        // Accumulates lengths from off1 across the columns starting at colStart and returns the
        // start of the element whose span holds off2. If off1 already equals off2 it is returned
        // as is, and if off2 lies past every column the end of the last one is returned. E.g. off1
        // 50, lengths 4 and 6, off2 56: [50,54) misses, [54,60) hits, result 54.
        long curOff = off1;
        if (curOff != off2) {
            int col = colStart;
            long nextOff;
            while (col < colEnd) {
                Paragraph elem = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, col);
                nextOff = curOff + elem.getLength(doc);
                if (curOff <= off2 && off2 < nextOff) {
                    return curOff;
                }
                curOff = nextOff;
                col++;
            }
        }
        return curOff;
    }

    /**
     * 在 [low, high] 行范围内二分查找包含指定偏移量的行。
     * <p>返回值为一个 packed long，高 32 位为行索引，低 32 位为行内列索引。
     * 若无法找到，返回 -1。</p>
     *
     * @param doc  文档对象
     * @param sheet 表格
     * @param low  搜索区间起始行索引（包含）
     * @param high 搜索区间结束行索引（包含）
     * @param n    目标偏移量
     * @return packed long：高32位行号 | 低32位行内位置，未找到返回 -1
     */
    public static long searchOffsetInRows(Document2 doc, DoorsRecord sheet, int low, int high, long n) {
        // Binary search over rows. compareOffset reports whether the target lies before the row
        // (-1), inside it (0) or after it (1), or that the row has no elements (-2).
        while (low <= high) {
            int row = low + ((high - low) / 2);
            int colEnd = CodeClassifier.getSuperRowAt(sheet, row);
            if (sheet instanceof SheetView) {
                colEnd = CodeClassifier.getSuperRowAt(sheet, row);
            }
            int found = compareOffset(doc, sheet, row, colEnd, n);
            // 中点行没有元素时先向后查找
            int next = row;
            // Empty rows cannot be compared, so the probe walks forward toward high; row moves to
            // next only if that walk found a filled row.
            while (found == -2 && next < high) {
                next++;
                colEnd = CodeClassifier.getSuperRowAt(sheet, next);
                found = compareOffset(doc, sheet, next, colEnd, n);
            }
            if (found != -2) {
                row = next;
            }
            // 向后未找到时再从中点向前查找
            while (found == -2 && row > low) {
                row--;
                colEnd = CodeClassifier.getSuperRowAt(sheet, row);
                found = compareOffset(doc, sheet, row, colEnd, n);
            }
            // Every row between low and high proved empty, so no row can hold the offset.
            if (found == -2) {
                return -1L;
            }
            if (found == 0) {
                colEnd = CodeClassifier.getSuperRowAt(sheet, row);
                // The column is found by a binary search across the whole row and packed with the
                // row in the upper 32 bits. E.g. row 3, column 5 gives (3L << 32) + 5 =
                // 12884901893.
                int col = findIndexOfOffset(doc, sheet, row, 0, colEnd, n);
                return col + (((long) row) << 32);
            }
            if (found == -1) {
                // The bound moves past the row that was actually compared, which can differ from
                // the midpoint after empty rows were skipped, so the interval keeps shrinking.
                row--;
                high = row;
            } else if (found == 1) {
                row++;
                low = row;
            }
        }
        return -1L;
    }

    /**
     * 在 [low, high] 行范围内二分查找包含指定偏移量的元素。
     *
     * @return 包含该偏移量的元素，未找到返回 null
     */
    public static Paragraph searchElementInRows(Document2 doc, DoorsRecord sheet, int low, int high, long offset) {
        // Runs the same row search as searchOffsetInRows, but on a hit it resolves the column with
        // elementAtRowIndex and returns the element itself. Null means every row was empty or the
        // offset lies outside all of them.
        while (low <= high) {
            int row = low + ((high - low) / 2);
            int found = compareOffset(doc, sheet, row, CodeClassifier.getSuperRowAt(sheet, row), offset);
            int next = row;
            while (found == -2 && next < high) {
                next++;
                found = compareOffset(doc, sheet, next, CodeClassifier.getSuperRowAt(sheet, next), offset);
            }
            if (found != -2) {
                row = next;
            }
            while (found == -2 && row > low) {
                row--;
                found = compareOffset(doc, sheet, row, CodeClassifier.getSuperRowAt(sheet, row), offset);
            }
            if (found == -2) {
                return null;
            }
            if (found == 0) {
                return elementAtRowIndex(doc, sheet, row, offset);
            }
            if (found == -1) {
                row--;
                high = row;
            } else if (found == 1) {
                row++;
                low = row;
            }
        }
        return null;
    }

    /**
     * 比较偏移量与指定行中元素覆盖范围的位置关系。
     *
     * @return -2 行内没有元素；-1 偏移量在该行之前；1 偏移量在该行之后；0 偏移量在该行内
     */
    private static int compareOffset(Document2 doc, DoorsRecord sheet, int rowIdx, int colCnt, long offset) {
        // A row with no columns, or with no ComposeElement cell, counts as empty (-2).
        if (colCnt <= 0) {
            return -2;
        }
        int first = findFirstElementIndex(sheet, rowIdx, colCnt);
        if (first >= colCnt) {
            return -2;
        }
        // previousElementIndex, started from colCnt, gives the last ComposeElement column; if that
        // is the first element, one element supplies both bounds. The row covers [first start,
        // last end), so an offset equal to the last end counts as after the row.
        int last = previousElementIndex(sheet, rowIdx, colCnt);
        Paragraph firstElem = CodeClassifier.getCell(sheet, rowIdx, first);
        Paragraph lastElem = last > first ? CodeClassifier.getCell(sheet, rowIdx, last) : firstElem;
        if (firstElem.getStartOffset(doc) > offset) {
            return -1;
        }
        if (lastElem.getEndOffset(doc) <= offset) {
            return 1;
        }
        return 0;
    }

    /**
     * 返回 TableModel 在文档中对应的工作表。
     */
    public static DoorsRecord sheetOf(Document2 doc, TableModel model) {
        return TableUtils.getSheetAt(doc, model.getSheetID());
    }

    /**
     * 取偏移量所在段落元素（类型 3）的父元素。
     *
     * @param doc     文档对象。
     * @param offset  偏移量。
     */
    public static Paragraph leafElementAt(Document2 doc, long offset) {
        // Descends with getChild from the root and stops at the node whose child at offset is type
        // 3 or missing. It returns that parent, not the leaf, and returns the root itself when the
        // root's own child is already type 3.
        Paragraph elem;
        Paragraph leaf = doc.getRoot(offset);
        do {
            elem = leaf;
            leaf = elem.getChild(doc, offset);
        } while (leaf != null && leaf.getType(doc) != 3);
        return elem;
    }

    /**
     * 在 [from, to) 范围内线性搜索包含指定偏移量的元素。
     *
     * @param doc     文档对象
     * @param sheet   表格
     * @param rowIdx  行号
     * @param curOff  from 列处元素的起始偏移量
     * @param from    起始列索引（包含）
     * @param to      结束列索引（exclusive）
     * @param offset  目标偏移量
     * @return 包含该偏移量的元素，未找到返回 null
     */
    private static Paragraph elementInRange(Document2 doc, DoorsRecord sheet, int rowIdx,
                                            long curOff, int from, int to, long offset) {
        Paragraph elem;
        // When curOff already equals the target, the element at column from is returned without
        // summing. Otherwise lengths are accumulated across [from, to) and the element whose
        // half-open span holds offset is returned. E.g. curOff 200 with lengths 3 and 4: offset
        // 205 hits the second element, which spans [203,207).
        if (curOff == offset) {
            return (Paragraph) CodeClassifier.getValue(sheet, rowIdx, from);
        }
        long off1 = curOff;
        int col = from;
        long off2;
        while (col < to) {
            elem = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, col);
            off2 = off1 + elem.getLength(doc);
            if (off1 <= offset && offset < off2) {
                return elem;
            }
            off1 = off2;
            col++;
        }
        return null;
    }

    /**
     * 以 element 为基准，返回其相邻的元素。
     */
    public static Paragraph childElementAt(Document2 doc, DoorsRecord sheet, Paragraph element, int row, int col) {
        // The col argument becomes neighborElement's dir, which only its composite-node branch
        // uses, to pick row dir + row.
        return neighborElement(doc, sheet, element, row, col);
    }

    public static Paragraph nextElementInRow(Document2 doc, Paragraph offsetElement, int row) {
        // Finds the container above the leaf at the element's start and takes the row index from
        // getChildIndex. It then reads column row + 1 of that sheet row, so the parameter named
        // row serves as a column index here.
        long offset = offsetElement.getStartOffset(doc);
        Paragraph leaf = leafElementAt(doc, offset);
        DoorsRecord sheet = leaf.getSheet(doc);
        int rowIdx = (int) leaf.getChildIndex(doc, offset);
        Paragraph element = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, row + 1);
        return element;
    }

    /**
     * @param doc         所属文档。
     * @param templateAttrs 模板属性，为 null 时使用默认属性。
     * @param startOffset 起始偏移量。
     * @param endOffset   结束偏移量。
     * @param extendAttrs 附加属性（Element 自身的属性）
     *
     * @return 新建的元素
     */
    public static Paragraph createElementWithOffsets(Document2 doc,
                                                      AttributeSet2 templateAttrs, long startOffset,
                                                      long endOffset, short[] extendAttrs) {
        STAttrStyleManager attrManager = doc.getAttributeStyleManager();
        int attrId;
        // Without a template, a fresh attribute set is created with base 0. With a template, its
        // attributes are read either from the shared library by the element's attribute type and
        // ID or through getAttributes. They are then copied into a new array and pooled under the
        // same type constant, so the pool receives its own array rather than the source's.
        if (templateAttrs == null) {
            attrId = attrManager.createElementAttrs(0, 268435469);
        } else {
            short[] srcAttrs;
            if (templateAttrs instanceof Paragraph) {
                Paragraph elem = (Paragraph) templateAttrs;
                srcAttrs = doc.getSharedAttrLib().getAttrs
                        (STAttrStyleManager.getElementAttrType(elem), elem.getAttrsID());
            } else {
                srcAttrs = templateAttrs.getAttributes(doc);
            }
            short[] copyAttrs = new short[srcAttrs.length];
            System.arraycopy(srcAttrs, 0, copyAttrs, 0, srcAttrs.length);
            attrId = attrManager.addAttrToPool(copyAttrs, 268435469);
        }
        // extendAttrs is handed to the factory unchanged, together with the pooled attribute ID
        // and the two offsets.
        return ElementFactory.createElementWithAttrs(doc, startOffset, endOffset, attrId, extendAttrs);
    }

    public static Paragraph createTextElement(Document2 doc, AttributeSet2 templateAttrs,
                                               char[] chars, short[] extendAttrs) {
        // Without a template, the text leaf gets a new attribute set created with base -1, and
        // extendAttrs is not applied on this path. With a template, the attributes are copied and
        // pooled as in createElementWithOffsets, and setOtherAttr attaches extendAttrs.
        if (templateAttrs == null) {
            return new TextLeafElement(doc.getAttributeStyleManager()
                    .createElementAttrs(-1, 268435470), chars, doc);
        }
        short[] srcAttrs;
        if (templateAttrs instanceof Paragraph) {
            Paragraph elem = (Paragraph) templateAttrs;
            srcAttrs = doc.getSharedAttrLib().getAttrs
                    (STAttrStyleManager.getElementAttrType(elem), elem.getAttrsID());
        } else {
            srcAttrs = templateAttrs.getAttributes(doc);
        }
        short[] copyAttrs = new short[srcAttrs.length];
        System.arraycopy(srcAttrs, 0, copyAttrs, 0, srcAttrs.length);
        int attrId = doc.getAttributeStyleManager().addAttrToPool(copyAttrs, 268435470);
        Paragraph textElem = new TextLeafElement(attrId, chars, doc);
        textElem.setOtherAttr(extendAttrs);
        return textElem;
    }

    public static void updateSheetIndexes(DoorsRecord sheet, Document2 doc) {

        // 更新各区域根元素下的偏移量
        for (int i = 0; i < 5; i++) {
            // Offsets are rebuilt from scratch rather than shifted by a delta. For each of five
            // multiples of the constant, the root found at that offset has its text ranges
            // renumbered consecutively, starting from that multiple.
            long orgOffset = i * 1152921504606846976L;
            Paragraph elem = doc.getRoot(orgOffset);
            if (elem != null) {
                applyOffsetUpdate(doc, elem, orgOffset);
            }
        }

        // 更新第 23 行各列元素的偏移量
        int col = 0;
        int count = CodeClassifier.getSuperRowAt(sheet.getSheet(), 23);
        while (col < count) {
            Paragraph elem = CodeClassifier.getCell(sheet.getSheet(), 23, col);
            if (elem != null) {

                // Each non-null cell of that row is renumbered from its own origin: the column
                // index goes into bits 32 and up and is OR'd with a fixed high constant, so column
                // 2 starts at 0x5000000200000000.
                long orgOffset = ((long) col << 32) | 0x5000000000000000L;
                applyOffsetUpdate(doc, elem, orgOffset);
            }
            col++;
        }
    }

    public static void applyOffsetUpdate(Document2 doc, Paragraph element,
                                          long orgOffset) {
        if (element == null) {
            return;
        }
        // The running offset lives in a one-element array, so every recursive updateRecursive call
        // advances the same counter.
        long[] offsetCnt = {orgOffset};
        updateRecursive(doc, element, offsetCnt);
    }

    private static void dispatchUpdate(Document2 doc, Paragraph parent, long end, long i,
                                        long start, long step, boolean inclusive) {
        // Routing by node type: type 0 with element type 111 goes to the row-range update, type 1
        // with element type 0 goes to the single-row column update, and type 2 goes to
        // updateChildNodes. Every other combination changes nothing, and end and i pass through as
        // the callee's row or index bounds.
        byte elemType = parent.getType(doc);
        switch (elemType) {
            case 0:
                if (parent.getElementType() == 111) {
                    updateRowRange(doc, parent, end, i, start, step, inclusive);
                }
                break;
            case 1:
                if (parent.getElementType() == 0) {
                    updateChildrenInRange(doc, parent, end, i, start, step, inclusive);
                }
                break;
            case 2:
                updateChildNodes(doc, parent, end, i, start, step, inclusive);
                break;
        }
    }

    public static void updateOffsets(Document2 doc, Paragraph ancestor, long anchorPos,
                                      long delta, boolean validateChange) {
        updateOffsetsForward(doc, ancestor, anchorPos, delta, validateChange);
    }

    private static void pushPath(Document2 doc, Paragraph parent, Paragraph child, long newIndex) {
        // The pooled cursor holds the parent, the child on the path, the index where updating
        // resumes and the parent's index bounds; updateOffsetsForward recycles it after popping
        // it.
        pageStack.push(ElementCursor.obtain(doc, parent, child, newIndex, parent.getStartIndex(doc), parent.getEndIndex(doc)));
    }

    private static void updateRecursive(Document2 doc, Paragraph cNode, long[] offSetCnt) {
        if (cNode == null) {
            return;
        }
        // Visits child indices from getStartIndex to getEndIndex through getNextIndex. A type-3
        // child is a text range: its start is set to the counter, the length of the sheet row with
        // the same index is added, and the new counter becomes its end. Other children are
        // recursed into, so offsets are assigned depth first. E.g. counter 0 and rows of length 5
        // and 3 give [0,5) and [5,8).
        long start = cNode.getStartIndex(doc);
        long end = cNode.getEndIndex(doc);
        while (start <= end) {
            Paragraph child = cNode.getChildOfIndex(doc, start);
            if (child != null && child.getType(doc) == 3) {
                TextRangeElement textNode = (TextRangeElement) child;
                textNode.setStartPos(offSetCnt[0]);
                long rowLen = rowLength(doc, cNode.getSheet(doc), (int) start);
                offSetCnt[0] += rowLen;
                textNode.setEndPos(offSetCnt[0]);
            } else {
                updateRecursive(doc, child, offSetCnt);
            }
            start = cNode.getNextIndex(doc, start);
        }
    }

    public static void applyRowChange(ComposeElement srcElem, Document2 doc,
            int rowIdx, int colCount, int nSheetType, Paragraph[] srcRow, Paragraph[] srcCols) {
        // Sheet type 0 writes through the sheet call that takes colCount, and type 1 writes
        // through the element; other values change nothing. Of srcRow, only the length reaches
        // either call, and the values come from srcCols.
        DoorsRecord sheet = srcElem.getSheet();
        if (nSheetType == 0) {
            CodeClassifier.setRangeValues(doc, sheet, rowIdx, colCount, srcRow.length, srcCols);
        } else if (nSheetType == 1) {
            CodeClassifier.setRangeValues(srcElem, doc, sheet, rowIdx, srcRow.length, srcCols);
        }
    }

    public static void applyRowsChange(ComposeElement element, Document2 doc, int rowIdx,
                                        Paragraph[][] srcCells, int addType) {
        // Column 0 of every source row is gathered for one write, and each source row must have at
        // least one cell.
        int rowCnt = srcCells.length;
        Paragraph[] colArrays = new Paragraph[rowCnt];
        for (int i = 0; i < rowCnt; i++) {
            colArrays[i] = srcCells[i][0];
        }
        // 计算起始行的变化量
        int oldRows = element.getStartRow();
        DoorsRecord sheet = element.getSheet();
        CodeClassifier.setRangeValues(element, doc, sheet, rowIdx, addType, colArrays);
        int newRows = element.getStartRow();
        int nRows = newRows - oldRows;
        nRows += rowIdx;
        for (int n = 0; n < srcCells.length; n++) {
            int colCnt = srcCells[n].length;
            for (int j = 1; j < colCnt; j++) {
                CodeClassifier.setRangeValue(doc, element, sheet, nRows + n, j, srcCells[n][j]);
            }
        }
    }

    public static boolean hasExtraAttr(Document2 doc, Paragraph srcElement) {
        // True only when the element carries other attributes and TableUtils.getTableOfParagraph
        // finds a table for it.
        if (srcElement.getOtherAttr() == null) {
            return false;
        }
        TableModel model = paragraphOf(doc, srcElement);
        return model != null;
    }

    public static boolean canMergeElements(Document2 doc, Paragraph elem1, Paragraph elem2) {
        // Both elements must be non-null, be element type 1, share the attribute ID and have equal
        // extra-attribute arrays. Neither may be a united char, have a positive circled-char style
        // or a non-negative autoshape, or have a non-zero note type, target or page field type.
        if (elem1 == null || elem2 == null) {
            return false;
        }
        if ((elem1.getElementType() != 1)
                || (elem2.getElementType() != 1)) {
            return false;
        }

        if (elem1.getAttrsID() != elem2.getAttrsID()) {
            return false;
        }

        short[] otherAttrs1 = elem1.getOtherAttr();
        short[] otherAttrs2 = elem2.getOtherAttr();
        if (!(AttributeUtils.equalArrays(otherAttrs1, otherAttrs2))) {
            return false;
        }

        STAttrStyleManager manager = doc.getAttributeStyleManager();
        return (!manager.isUnitedChar(elem1) && (manager.getCircledCharStyle(elem1) <= 0)
                && !manager.isUnitedChar(elem2) && (manager.getCircledCharStyle(elem2) <= 0)
                && ((manager.getAutoshape(elem1)) < 0) && ((manager.getAutoshape(elem2)) < 0)
                && ((manager.getNoteType(elem1)) == 0) && ((manager.getNoteType(elem2)) == 0)
                && ((manager.getTarget(elem1)) == 0) && ((manager.getTarget(elem2)) == 0)
                && ((manager.getPGFieldType(elem1)) == 0) && ((manager.getPGFieldType(elem2)) == 0)
                );
    }

    public static synchronized Paragraph[] getElementsInRange(Document2 doc, long nStart, long nLength) {
        // Synchronized on the class, which serializes use of the shared elementList with the other
        // synchronized static methods. A zero length returns null at once.
        if (nLength == 0) {
            return null;
        }
        long rightOff = nStart + nLength;
        // Follows the leaf cursor chain from nStart with next() and collects every element whose
        // start is below nStart + nLength, so partly covered elements at either end are included.
        ElementCursor path = doc.getLeafPath(nStart);
        ElementCursor offsetPath = path;
        while (offsetPath != null && offsetPath.getStartOffset2() < rightOff) {
            Paragraph elem = offsetPath.getElement();
            elementList.add(elem);
            offsetPath = offsetPath.next();
            // 回收的是最后到达的游标
            if (offsetPath != null) {
                path = offsetPath;
            }
        }

        ElementCursor.recycle(path);
        Paragraph[] array;
        // If even the first element starts at or beyond the range end, nothing was collected and
        // null is returned rather than an empty array.
        if (elementList.size() <= 0) {
            return null;
        }
        // toArray with a zero-length array allocates one of the exact size; clearing afterwards
        // leaves the shared list empty for the next caller.
        Paragraph[] check = new Paragraph[0];
        array = elementList.toArray(check);
        elementList.clear();
        return array;
    }

    /**
     *  根据全局偏移量取出行内对应位置的字符。
     *
     * @param doc      文档对象
     * @param sheet    表格
     * @param rowIdx   行索引
     * @param elemOff  fromCol 列处元素的起始偏移量
     * @param fromCol  起始列索引（含）
     * @param toCol    结束列索引（不含）
     * @param offset   要取字符的全局偏移量
     * @return 指定偏移量处的字符，偏移量超出范围或元素缺失时返回 '\0'
     */
    private static char charAtOffset(Document2 doc, DoorsRecord sheet, int rowIdx,
                                     long elemOff, int fromCol, int toCol, long offset) {
        // p is the target's distance from the start of fromCol's element. Lengths are summed until
        // they exceed p, and the char is read at p minus the sum before that element, which is
        // cast to TextLeafElement. E.g. elemOff 40, lengths 3 and 5, offset 45: p is 5, the sums
        // are 3 then 8, so index 2 of the second element is read. A negative p or an empty cell
        // gives '\0'.
        int p = (int) (offset - elemOff);
        if (p >= 0) {
            long elemLen = 0;
            Paragraph elem = null;
            for (int col = fromCol; col < toCol; col++) {
                elem = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, col);
                if (elem == null) {
                    return '\0';
                }
                long subLen = elem.getLength(doc);
                if ((elemLen += subLen) > p) {
                    long childOff = elemLen - subLen;
                    return ((TextLeafElement) elem).charAt((int) (p - childOff));
                }
            }
        }
        return '\0';
    }

    /**
     *  从指定列号的左一列开始向左查找最近的 ComposeElement 单元格索引。
     *
     * @param sheet   表格
     * @param rowIdx  要搜索的行索引
     * @param colIdx  从该列的左一列开始向左搜索
     * @return 找到的最近元素的列索引，未找到返回 -1
     */
    private static int previousElementIndex(DoorsRecord sheet, int rowIdx, int colIdx) {
        // Walks left from colIdx - 1; when no ComposeElement is found, the loop leaves i at -1,
        // which is returned.
        int i = colIdx - 1;
        while (i >= 0) {
            Object elem = CodeClassifier.getValue(sheet, rowIdx, i);
            if (elem instanceof ComposeElement) {
                return i;
            }
            i--;
        }
        return i;
    }

    /**
     * 在指定行的 [leftIndex, rightIndex) 范围内用二分法定位包含 offset 的元素索引。
     *
     * <p>不同于 {@link #indexOfOffsetInRow} 的线性遍历，本方法采用二分搜索。</p>
     *
     * @param doc        文档对象
     * @param sheet      表格
     * @param atRowIndex 行号
     * @param leftIndex  搜索区间左边界（含）
     * @param rightIndex 搜索区间右边界（不含）
     * @param offset     全局偏移量
     * @return 包含该偏移量的元素索引（列号）
     */
    public static int findIndexOfOffset(Document2 doc, DoorsRecord sheet, int atRowIndex,
            int leftIndex, int rightIndex, long offset) {
        // Same bisection as searchElementIndex, except that the first probe at each midpoint reads
        // through CodeClassifier.getCell, while the sliding probes use getValue.
        int low = leftIndex;
        int high = rightIndex - 1;
        int index = low;
        while (low <= high) {
            //确定中点
            index = ((high - low) / 2) + low;
            Object box = CodeClassifier.getCell(sheet, atRowIndex, index);
            // 从 index 到右边界找第一个元素
            while (box == null && index < high) {
                index++;
                box = CodeClassifier.getValue(sheet, atRowIndex, index);
            }
            // 从 index 到左边界找第一个元素
            while (box == null && index > low) {
                index--;
                box = CodeClassifier.getValue(sheet, atRowIndex, index);
            }

            if (box != null) {
                Paragraph element = (ComposeElement) box;
                long leftOff = element.getStartOffset(doc);
                long rightOff = element.getEndOffset(doc);
                if (leftOff <= offset && offset < rightOff) {
                    return index;
                } else if (offset < leftOff) {
                    high = index - 1;
                } else {
                    low = index + 1;
                }
            } else {
                // All cells in [low, high] were empty, so the first filled column after them is
                // returned, or rightIndex if there is none.
                while (index < rightIndex && CodeClassifier.getValue(sheet, atRowIndex, index) == null) {
                    index++;
                }
                return index;
            }
        }
        // After the loop, index is the last probed column, not a guaranteed hit; elementAtRowIndex
        // reads whatever cell it names.
        return index;
    }

    public static long firstStartOffset(Document2 doc, DoorsRecord sheet,
                                               int startRow, int endRow) {
        // Scans rows top-down and columns left to right for the first ComposeElement and returns
        // its start offset; a range without one gives 0.
        int rowIdx = startRow;
        while (rowIdx <= endRow) {
            int colCount = CodeClassifier.getSuperRowAt(sheet, rowIdx);
            int colIdx = 0;
            while (colIdx < colCount) {
                Object box = CodeClassifier.getValue(sheet, rowIdx, colIdx);
                if (box instanceof ComposeElement) {
                    return ((ComposeElement) box).getStartOffset(doc);
                }
                colIdx++;
            }
            rowIdx++;
        }
        return 0;
    }

    /**
     * 计算命中 offset 的元素的结束偏移量。
     */
    private static long endOffsetAfter(Document2 doc, DoorsRecord sheet, int rowIdx,
                                    int start, int end, long curOff, long offset) {
        // Works like elementInRange but returns an end offset. If curOff equals the target, the
        // start column's length is added to it; otherwise lengths are summed until a span holds
        // offset, and a miss returns the end of the last column. E.g. curOff 10, lengths 2 and 6,
        // offset 13: [10,12) misses, [12,18) hits, result 18.
        long off1 = curOff;
        long off2;
        Paragraph element = null;
        if (off1 == offset) {
            element = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, start);
            return off1 + element.getLength(doc);
        }
        int col = start;
        while (col < end) {
            element = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, col);
            off2 = off1 + element.getLength(doc);
            if (off1 <= offset && offset < off2) {
                return off2;
            }
            off1 = off2;
            col++;
        }
        return off1;
    }

    /**
     * 取元素对应的表格（若该元素在表格中）。
     */
    public static TableModel paragraphOf(Document2 doc, Paragraph element) {
        return TableUtils.getTableOfParagraph(element, doc);
    }

    public static Paragraph paragraphElementAt(Document2 doc, long offset) {
        // Descends with getChild from the root and returns the first type-3 node it meets, or null
        // when the root is null or the chain ends before one. Unlike leafElementAt, it returns the
        // leaf itself rather than its parent.
        Paragraph element;
        Paragraph oldElem = doc.getRoot(offset);
        Paragraph leaf = null;
        if (oldElem != null) {
            leaf = oldElem.getChild(doc, offset);
        }
        while (leaf != null) {
            if (leaf.getType(doc) == 3) {
                break;
            }
            oldElem = leaf;
            leaf = leaf.getChild(doc, offset);
        }
        element = leaf;
        return element;
    }

    /**
     * 返回 [start, start + len) 起止位置路径上最深的共同复合元素（类型 2），
     * len 不大于 1 时返回起始路径最深一层的元素，找不到返回 null。
     */
    public static Paragraph commonElementOfRange(Document2 doc, long start, long len) {
        // Builds the cursor path, root first, for the range's first position.
        ElementCursor[] pathArray = buildPathArray(doc, start);
        // A range of at most one position needs only one path, so the node of its deepest level is
        // returned.
        if (len <= 1) {
            Paragraph ancestor = pathArray[pathArray.length - 1].node;
            for (int i = 0, n = pathArray.length; i < n; i++)
                ElementCursor.recycle(pathArray[i]);
            return ancestor;
        }
        // Compares the paths of the first and last positions level by level, from the deepest
        // shared depth upward, and returns the first node that is type 2 and identical on both.
        // Every cursor of both paths is recycled before each return.
        ElementCursor[] endArray = buildPathArray(doc, start + len - 1);
        int nCount = Math.min(pathArray.length, endArray.length);
        for (int i = nCount - 1; i >= 0; i--) {
            if (pathArray[i].node.getType(doc) == 2
                    && pathArray[i].node == endArray[i].node) {
                Paragraph ancestor = pathArray[i].node;
                for (ElementCursor rc : pathArray)
                    ElementCursor.recycle(rc);
                for (int j = 0, n = endArray.length; j < n; j++)
                    ElementCursor.recycle(endArray[j]);
                return ancestor;
            }
        }
        for (ElementCursor rc : pathArray)
            ElementCursor.recycle(rc);
        for (int j = 0, n = endArray.length; j < n; j++)
            ElementCursor.recycle(endArray[j]);
        return null;
    }

    /**
     * 调整从 start 开始、长度为 len 的范围长度，使其不跨越段落、单元格等结构边界。
     *
     * @return 调整后的长度
     */
    public static long adjustRangeLength(Document2 doc, long start, long len) {
        long end = start + len;
        // A range that reaches the area end is left as it is.
        if (end >= doc.getAreaEndOffset(start)) {
            return len;
        }
        ElementCursor[] startPath = buildPathArray(doc, start);
        int last = startPath.length - 1;
        // If the end stays inside the span of the deepest level on the start path, the range
        // crosses no boundary and keeps its length.
        long lastEnd = startPath[last].getEndOffset();
        if (end < lastEnd) {
            for (ElementCursor rc : startPath)
                ElementCursor.recycle(rc);
            return len;
        }
        // If the deepest node has element type 10000 and the range ends exactly at its end, one
        // position is dropped. E.g. start 5 and len 10 ending at that node's end 15 returns 9.
        if (startPath[last].node.getElementType() == 10000 && end == startPath[last].node.getEndOffset(doc)) {
            for (ElementCursor rc : startPath)
                ElementCursor.recycle(rc);
            return len - 1;
        }
        // At depth one or less, with the node still reaching past end: if start is not at its
        // element's start and a child with extra attributes begins exactly at end, the range stops
        // one before that child. E.g. start 20 with the child at 30 gives 9.
        if (last <= 1 && startPath[last].node.getEndOffset(doc) > end) {
            if (start != startPath[last].element.getStartOffset(doc)) {
                Paragraph child = startPath[last].node.getChild(doc, end);
                if (child != null && end == child.getStartOffset(doc) && hasExtraAttr(doc, child)) {
                    for (ElementCursor rc : startPath)
                        ElementCursor.recycle(rc);
                    return child.getStartOffset(doc) - start - 1;
                }
            }
            for (ElementCursor rc : startPath)
                ElementCursor.recycle(rc);
            return len;
        }
        // Otherwise the end path is built too, and the finally block recycles both paths on every
        // exit.
        ElementCursor[] endPath = buildPathArray(doc, end);
        try {
            // 自深向浅查找两条路径上的共同节点
            int common = Math.min(last, endPath.length - 1);
            // If no level matches, common keeps the shallower of the two deepest indices.
            for (int i = common; i >= 0; i--) {
                if (startPath[i].node == endPath[i].node) {
                    common = i;
                    break;
                }
            }
            // When the shared node is neither type 2 nor element type 0, the first type-2 node at
            // or below it on the start path decides the result: the range is cut to end one before
            // that node's end.
            if (startPath[common].node.getType(doc) != 2 && startPath[common].node.getElementType() != 0) {
                for (int i = common; i <= last; i++) {
                    if (startPath[i].node.getType(doc) == 2) {
                        return startPath[i].node.getEndOffset(doc) - start - 1;
                    }
                }
            }
            // A shared node of element type 0 is passed over, so the test below compares the
            // elements of the next level.
            if (startPath[common].node.getElementType() == 0) {
                common++;
            }
            // If start lies inside an element and end falls exactly on the start of an element
            // with extra attributes, one position is dropped.
            if (start != startPath[common].element.getStartOffset(doc)
                    && end == endPath[common].element.getStartOffset(doc)
                    && hasExtraAttr(doc, endPath[common].element)) {
                return len - 1;
            }
            return len;
        } finally {
            for (ElementCursor rc : startPath)
                ElementCursor.recycle(rc);
            for (int j = 0, n = endPath.length; j < n; j++)
                ElementCursor.recycle(endPath[j]);
        }
    }

    /**
     * 在指定行内二分查找包含 offset 的元素。
     *
     * @param doc     文档对象
     * @param sheet   表格
     * @param rowIdx  已知的目标行索引
     * @param offset  要定位的文档偏移量
     * @return 命中列处的元素，可能为 null
     */
    private static Paragraph elementAtRowIndex(Document2 doc, DoorsRecord sheet,
            int rowIdx, long offset) {
        // Searches the whole row and reads whatever cell the search stopped on, which can be null.
        int index = findIndexOfOffset(doc, sheet, rowIdx, 0,
                CodeClassifier.getSuperRowAt(sheet, rowIdx), offset);
        return CodeClassifier.getCell(sheet, rowIdx, index);
    }

    /**
     * 以 element 为基准取相邻元素：元素类型为 111 时返回其所在行第 row + 1 列的元素；
     * 为复合元素时返回第 dir + row 行首列的元素。
     */
    private static Paragraph neighborElement(Document2 doc, DoorsRecord sheet, Paragraph element, int row, int dir) {
        Paragraph dest = null;
        int elemType = element.getElementType();
        if (elemType == 111) {
            int rowIdx = paragraphIndexAt(doc, element.getStartOffset(doc));
            dest = (Paragraph) CodeClassifier.getValue(sheet, rowIdx, row + 1);
        } else if (element.getType(doc) == 2) {
            int index = dir + row;
            Object cell = CodeClassifier.getValue(sheet, index, 0);
            // A cell that is not a Paragraph leaves the result null.
            if (cell instanceof Paragraph) {
                dest = (Paragraph) cell;
            }
        } else {
            throw new UnsupportedOperationException();
        }
        return dest;
    }

    /**
     *  更新 element 所在表格第 end 行中从第 i 列起各子元素的偏移量。
     *
     * @param doc       文档对象
     * @param element   父元素
     * @param end       行索引
     * @param i         起始列索引
     * @param start     本次变更的锚点偏移量
     * @param step      偏移量增量
     * @param inclusive 锚点处元素的处理标志
     */
    private static void updateChildrenInRange(Document2 doc, Paragraph element, long end, long i,
            long start, long step, boolean inclusive) {
        // endRow, taken from end, is the only row visited, and startRow, taken from i, is the
        // first column. Each non-null cell from there to the row's end is dispatched again with
        // its own size as the bound and its start paragraph row as the starting index.
        DoorsRecord sheet = element.getSheet(doc);
        int endRow = (int) end;
        int startRow = (int) i;
        int count = CodeClassifier.getSuperRowAt(sheet, endRow);
        for (int j = startRow; j < count; j++) {
            Paragraph child = CodeClassifier.getCell(sheet, endRow, j);
            if (child != null) {
                int nSheetType = ((ComposeElement) child).getStartParaRow(doc);
                dispatchUpdate(doc, child, child.getSize(doc), nSheetType, start, step, inclusive);
            }
        }
    }

    /**
     * 以负的增量更新偏移量。
     */
    public static void updateOffsetsBackward(Document2 doc, Paragraph ancestor, long anchorPos,
                                      long delta, boolean validateChange) {
        // Negates delta, so removing 5 positions shifts later elements by -5 through the forward
        // routine.
        updateOffsetsForward(doc, ancestor, anchorPos, -delta, validateChange);
    }

    private static Paragraph[] rowElements(Document2 doc, DoorsRecord sheet, int row) {
        // Copies columns 1 to n-1 of the row into a new array, leaving out column 0, so a
        // one-column row gives an empty array.
        int colCnt = CodeClassifier.getSuperRowAt(sheet, row) - 1;
        Paragraph[] rowCol = new Paragraph[colCnt];
        int ciCount = 0;
        while (ciCount < colCnt) {
            rowCol[ciCount] = (Paragraph) CodeClassifier.getValue(sheet, row, ciCount + 1);
            ciCount = ciCount + 1;
        }
        return rowCol;
    }

    public static int findRowIndex(Document2 doc, DoorsRecord sheet, int low,
            int high, long offset) {
        // Binary search over rows [low, high) on the span of each row's column-0 element. A row
        // ending at or before offset moves low up, and a row starting after it moves the upper
        // bound down. The result is the matching row or else the last midpoint probed, never -1.
        // E.g. rows covering [0,10), [10,20), [20,30), [30,40) with offset 25: mid 1 ends at 20,
        // so low becomes 2, and mid 2 holds 25.
        int mid = low;
        int tope = high - 1;
        while (low <= tope) {
            mid = (low + tope) >> 1;
            Paragraph element = (Paragraph) CodeClassifier.getValue(sheet, mid, 0);
            long bracket_lower = element.getStartOffset(doc);
            long bracket_upper = element.getEndOffset(doc);
            if (bracket_upper <= offset) {
                low = mid + 1;
            } else if (bracket_lower <= offset) {
                break;
            } else {
                tope = mid - 1;
            }
        }
        return mid;
    }

    public static long firstElementPosition(Document2 doc, DoorsRecord sheet, int startRow, int endRow) {
        // Returns the packed row and column of the first ComposeElement in row-major order, or -1
        // if there is none.
        for (int row = startRow; row <= endRow; row++) {
            int colCount = CodeClassifier.getSuperRowAt(sheet, row);
            for (int col = 0; col < colCount; col++) {
                if (CodeClassifier.getValue(sheet, row, col) instanceof ComposeElement) {
                    return col + ((long) row << 32);
                }
            }
        }
        return -1L;
    }

    /**
     * 取指定偏移量所在的行内元素。
     *
     * @param doc     文档对象。
     * @param offset  偏移量。
     * @return 所在元素，根元素为空时返回 null；偏移量越界时抛出 IllegalArgumentException
     */
    public static Paragraph elementAt(Document2 doc, long offset) {
        Paragraph spRoot = doc.getRoot(offset);
        if (spRoot == null) {
            return null;
        }
        // Descends by child index until the next node is type 3 or missing, keeping the last
        // non-leaf node and the index that led to the leaf; that index selects the row in the
        // container's sheet.
        long orgOff = spRoot.getChildIndex(doc, offset);
        Paragraph oldElem = spRoot;
        Paragraph leaf = oldElem.getChildOfIndex(doc, orgOff);
        while (leaf != null) {
            if (leaf.getType(doc) == 3) {
                break;
            }
            orgOff = leaf.getChildIndex(doc, offset);
            oldElem = leaf;
            leaf = oldElem.getChildOfIndex(doc, orgOff);
        }

        Paragraph srpElem = null;
        if (oldElem != null)
            try {
                DoorsRecord sheet = ((ComposeElement) oldElem).getSheet();
                int startRow = ((ComposeElement) oldElem).getStartParaRow(doc);
                int endRow = ((ComposeElement) oldElem).getEndParaRow(doc);
                // The row scan starts at column 1, using the leaf's start offset as the base.
                int leftIndex = 1;
                int rightIndex = CodeClassifier.getSuperRowAt(sheet, (int) orgOff);

                long curOffset;
                curOffset = leaf.getStartOffset(doc);
                srpElem = elementInRange(doc, sheet, (int) orgOff, curOffset, leftIndex, rightIndex, offset);
            } catch (Exception e) {
                throw new IllegalArgumentException("请检查Offset是否越界?Doc 长度：" + doc.getLength(offset)
                    + "；offset：" + ElementFinder.formatOffset(offset));
            }
        return srpElem;
    }

    // 更新整行的元素
    private static void updateRowRange(Document2 doc, Paragraph parent, long end, long start,
            long paragraph, long step, boolean inclusive) {
        DoorsRecord sheet = parent.getSheet(doc);
        int endRow = (int) end;
        // start is a packed row and column where the update begins, and -1 means there is no
        // element position, so nothing is updated. E.g. start (2L << 32) + 3 with end 4 visits row
        // 2 from column 3, then rows 3 and 4 from column 0.
        if (start == -1L) {
            return;
        }

        int startRow = (int) (start >> 32);
        int startCol = (int) start;

        for (int j = startRow; j <= endRow; j++) {
            int count = CodeClassifier.getSuperRowAt(sheet, j);
            if (j != startRow) {
                startCol = 0; // 只有第一行从指定列开始，以下均为全行
            }

            for (int k = startCol; k < count; k++) {
                Paragraph child = CodeClassifier.getCell(sheet, j, k);
                if (child != null) {
                    // Each non-null cell is dispatched with its own size and start paragraph row,
                    // so nested containers receive the same anchor, step and flag.
                    int nSheetType = ((ComposeElement) child).getStartParaRow(doc);
                    dispatchUpdate(doc, child, child.getSize(doc), nSheetType, paragraph, step, inclusive);
                }
            }
        }
    }

    /**
     * 从 ancestor 开始沿 anchorPos 所在路径逐层向内记录，
     * 再由内向外更新锚点之后各元素的偏移量。
     */
    public static void updateOffsetsForward(Document2 doc, Paragraph ancestor, long anchorPos,
                                     long delta, boolean validateChange) {
        // An anchor at or past the area end has nothing after it to shift.
        if (anchorPos >= doc.getAreaEndOffset(anchorPos)) {
            return;
        }
        long index;
        pageStack.clear();
        Paragraph child = ancestor;
        // Walks down from ancestor toward the leaf at anchorPos and pushes one cursor per level. A
        // -1 child index or a missing child ends the walk early.
        while (child != null && child.getType(doc) != 3) {
            index = child.getChildIndex(doc, anchorPos);
            if (index == -1) {
                break;
            }
            // The index is clamped up to the node's first index. For a non-leaf child the pushed
            // index is one past it, so that level's update begins at the next sibling; for a
            // type-3 child it begins at the child itself.
            long start = Math.max(child.getStartIndex(doc), index);
            Paragraph parent = child.getChildOfIndex(doc, start);
            if (parent == null) {
                break;
            }
            if (parent.getType(doc) != 3) {
                start++;
            }
            pushPath(doc, child, parent, start);
            child = parent;
        }

        // Popping runs the innermost level first; each cursor is recycled after its update, and
        // the stack is cleared for the next call.
        while (!pageStack.isEmpty()) {
            ElementCursor pe = pageStack.pop();
            dispatchUpdate(doc, pe.node, pe.node.getSize(doc), pe.index, anchorPos, delta, validateChange);
            ElementCursor.recycle(pe);
        }
        pageStack.clear();
    }

    public static Paragraph[] siblingElements(Document2 doc, Paragraph section) {
        // Finds the container of the section's start, takes the row index from getChildIndex and
        // returns that row's cells from column 1 onward.
        long offset = section.getStartOffset(doc);
        Paragraph elem = leafElementAt(doc, offset);
        DoorsRecord sheet = elem.getSheet(doc);
        int rowIdx = (int) elem.getChildIndex(doc, offset);
        Paragraph[] rowCol = rowElements(doc, sheet, rowIdx);
        return rowCol;
    }

    /**
     * 取指定偏移量处的字符，无法取得时返回 '\0'。
     */
    public static char charAt(Document2 doc, long offset) {
        if (doc == null) {
            return '\0';
        }
        Paragraph spRoot = doc.getRoot(offset);
        if (spRoot == null) {
            return '\0';
        }
        // Uses the same descent as elementAt; the container's row at the leaf index is then read
        // from column 1, based at the leaf's start offset.
        long orgOff = spRoot.getChildIndex(doc, offset);
        Paragraph oldElem = spRoot;
        Paragraph leaf = oldElem.getChildOfIndex(doc, orgOff);
        while (leaf != null) {
            if (leaf.getType(doc) == 3) {
                break;
            }
            orgOff = leaf.getChildIndex(doc, offset);
            oldElem = leaf;
            leaf = oldElem.getChildOfIndex(doc, orgOff);
        }

        if (oldElem != null) {
            try {
                DoorsRecord sheet = ((ComposeElement) oldElem).getSheet();
                ((ComposeElement) oldElem).getStartParaRow(doc);
                ((ComposeElement) oldElem).getEndParaRow(doc);
                int row = (int) orgOff;
                int rightIndex = CodeClassifier.getSuperRowAt(sheet, row);
                return charAtOffset(doc, sheet, row, leaf.getStartOffset(doc), 1, rightIndex, offset);
            } catch (Exception e) {
                throw new IllegalArgumentException("请检查Offset是否越界?Doc 长度：" + doc.getLength(offset)
                    + "；offset：" + ElementFinder.formatOffset(offset));
            }
        }
        return '\0';
    }

    public static long lastElementPosition(Document2 doc, DoorsRecord sheet, int startRow, int endRow) {
        // Scans rows bottom-up and each row right to left, returning the packed position of the
        // last ComposeElement, or -1.
        for (int row = endRow; row >= startRow; row--) {
            int col = CodeClassifier.getSuperRowAt(sheet, row);
            while (col > 0) {
                col--;
                if (CodeClassifier.getValue(sheet, row, col) instanceof ComposeElement) {
                    return col + ((long) row << 32);
                }
            }
        }
        return -1L;
    }

    /**
     * 从 packed 位置 orgOffset 的下一列开始向后查找下一个元素的 packed 位置，
     * 找不到返回 orgOffset + 1。
     */
    public static long nextElementPosition(Document2 doc, DoorsRecord sheet,
            int startRow, int endRow, long orgOffset) {
        // The row comes from the upper 32 bits, raised to startRow if lower, and the column starts
        // one past the lower 32 bits; later rows restart at column 0. E.g. orgOffset (1L << 32) +
        // 4 searches row 1 from column 5. If nothing is found, orgOffset + 1 is returned.
        int firstRow = Math.max((int) (orgOffset >> 32), startRow);
        long nextOffset = orgOffset + 1;
        int col = (int) nextOffset;
        for (int row = firstRow; row <= endRow; row++) {
            int count = CodeClassifier.getSuperRowAt(sheet, row);
            if (row != firstRow) {
                col = 0;
            }
            for (; col < count; col++) {
                if (CodeClassifier.getValue(sheet, row, col) instanceof ComposeElement) {
                    return col + ((long) row << 32);
                }
            }
        }
        return nextOffset;
    }

    private static void updateChildNodes(Document2 doc, Paragraph snode, long end, long i, long anchorPos,
            long delta, boolean merge) {
        DoorsRecord sheet = snode.getSheet(doc);
        int endRow = (int) end;
        int startRow = (int) i;
        // end bounds the child indices and i is the first one; if the first index is at or past
        // end, there is nothing to update.
        if (startRow >= endRow) {
            return;
        }
        // 起始子元素在锚点之前（或恰在锚点且非合并）时只扩展其结尾
        Paragraph child = snode.getChildOfIndex(doc, i);
        long st = child.getStartOffset(doc);
        // A child starting before the anchor only goes to extendEnd(delta). A child starting
        // exactly at the anchor is treated the same unless merge is set, in which case it is
        // shifted together with the rest.
        if (st <= anchorPos && (st < anchorPos || !merge)) {
            ((TextRangeElement) child).extendEnd(delta);
            startRow = startRow + 1;
        }
        for (int c_i = startRow; c_i < endRow; c_i++) {
            // The remaining children are read from column 0 of each sheet row up to end and
            // shifted by delta. One with extra attributes is also dispatched from index 0, so the
            // content under it moves too.
            TextRangeElement trchild = (TextRangeElement) CodeClassifier.getValue(sheet, c_i, 0);
            trchild.shiftPos(delta);
            if (trchild.getOtherAttr() != null && hasExtraAttr(doc, trchild)) {
               dispatchUpdate(doc, trchild, trchild.getSize(doc), 0, anchorPos, delta, merge);
            }
        }
    }

    public static boolean isBoundary(Document2 doc, long offset,
                                            long length) {
        // 不能是区域的起始
        if (offset > doc.getAreaStartOffset(offset)) {
            long rightOff = offset + length;
            // Compares the type-111 element that findSpecialElement finds at the position before
            // the range with the one at the first position after it. Distinct elements that meet
            // the range exactly on both sides make the range a boundary.
            Paragraph firstElem = findSpecialElement(doc, offset - 1);
            if (firstElem != null) {
                Paragraph secondElem = findSpecialElement(doc, rightOff);
                // 两个元素不一样才可以
                if (firstElem != secondElem && firstElem.getEndOffset(doc) == offset
                    && secondElem != null && secondElem.getStartOffset(doc) == rightOff) {
                    return true;
                }

                // 属于同一元素时，再查找叶子元素，判断叶子元素不同且位置连续
                if (firstElem == secondElem) {
                    // ElementFinder.findElement supplies the finer elements to compare when both
                    // sides share one type-111 element.
                    firstElem = ElementFinder.findElement(doc, offset - 1);
                    secondElem = ElementFinder.findElement(doc, rightOff);
                    if (firstElem != secondElem && firstElem.getEndOffset(doc) == offset
                            && secondElem != null && secondElem.getStartOffset(doc) == rightOff) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static long endOffsetAt(Document2 doc, long offset) {
        // Descends like elementAt, tracking the container in srpElem and the next node in oldElem.
        // It then returns the start offset of the row element holding offset, scanning from column
        // 1; an offset equal to the leaf's start comes back unchanged.
        long ret = offset;
        Paragraph orgElem = doc.getRoot(offset);
        long orgOff = orgElem.getChildIndex(doc, offset);
        Paragraph srpElem = orgElem;
        Paragraph oldElem = srpElem.getChildOfIndex(doc, orgOff);
        Paragraph leaf = oldElem;

        while (leaf != null) {
            if (leaf.getType(doc) == 3) {
                break;
            }
            orgOff = leaf.getChildIndex(doc, offset);
            srpElem = oldElem;
            oldElem = srpElem.getChildOfIndex(doc, orgOff);
            leaf = oldElem;
        }

        if (srpElem != null) {
             try {
                 DoorsRecord sheet = ((ComposeElement) srpElem).getSheet();
                 int startRow = ((ComposeElement) srpElem).getStartParaRow(doc);
                 int endRow = ((ComposeElement) srpElem).getEndParaRow(doc);
                 int startIndex = 1;
                 int row = (int) orgOff;
                 long curOff = oldElem.getStartOffset(doc);
                 int endIndex = CodeClassifier.getSuperRowAt(sheet, row);
                 ret = startOffsetInRange(doc, sheet, row, startIndex, endIndex, curOff, offset);
             } catch (Exception e) {
                 throw new IllegalArgumentException("请检查Offset是否越界?Doc 长度：" + doc.getLength(offset)
                         + "；offset：" + ElementFinder.formatOffset(offset));
             }
        }
        return ret;
    }

    public static long previousElementPosition(Document2 doc, DoorsRecord sheet,
            int startRow, int endRow, long orgOffset) {
        // Starts one column before the packed column on the packed row, raised to startRow, then
        // walks earlier rows from their last column. E.g. orgOffset (2L << 32) + 0 checks nothing
        // in row 2 and continues at row 1's last column. If no ComposeElement precedes, orgOffset
        // - 1 is returned.
        int row = Math.max((int) (orgOffset >> 32), startRow);
        int firstRow = row;
        int startIndex = (int) orgOffset;
        while (row >= startRow) {
            int endIndex = CodeClassifier.getSuperRowAt(sheet, row);
            if (row != firstRow) {
                startIndex = endIndex;
            }

            while (startIndex > 0) {
                startIndex--;
                Object box = CodeClassifier.getValue(sheet, row, startIndex);
                if (box instanceof ComposeElement) {
                    return startIndex + ((long) row << 32);
                }
            }
            row--;
        }
        return orgOffset - 1;
    }

    public static synchronized TextSegment getTextRange(Document2 doc, long startPos, long length) {
        // Synchronized on the class, which serializes use of the shared charArrayList with the
        // other synchronized static methods.
        ElementCursor cursor = ElementCursor.locateCell(doc, startPos);
        Paragraph firstElement = cursor.getElement();

        long off = cursor.getStartOffset2();
        long elemLen = firstElement.getLength(doc);
        int relaPos = (int) (startPos - off);
        // Fast path: when the range lies inside the first leaf, the segment wraps that leaf's
        // chars at relaPos without collecting. E.g. a leaf at 100 of length 20 with startPos 105
        // and length 10 gives relaPos 5, and 15 <= 20.
        if ((startPos >= off) && (relaPos + length) <= elemLen) {
            char[] elementChars = ((LeafElement) firstElement).getChars();
            TextSegment seg = TextSegment.obtain().init(elementChars, startPos, relaPos, (int) length);
            ElementCursor.recycle(cursor);
            return seg;
        }
        long rightOff = startPos + length;
        ElementCursor path = cursor;
        ElementCursor last = cursor;
        // Otherwise, every leaf starting before the range end contributes its whole char array,
        // and initChunks receives relaPos measured within the first chunk.
        while (path != null && path.getStartOffset2() < rightOff) {
            Paragraph elem = path.getElement();
            charArrayList.add(((LeafElement) elem).getChars());
            path = path.next();
            // 回收的是最后到达的游标
            if (path != null) {
                last = path;
            }
        }
        // recycle is given the last cursor reached, and clearing the list leaves it empty for the
        // next call.
        ElementCursor.recycle(last);
        char[][] array = new char[charArrayList.size()][];
        charArrayList.toArray(array);
        TextSegment seg = TextSegment.obtain().initChunks(array, startPos, relaPos, (int) length);
        charArrayList.clear();
        return seg;
    }

    /**
     * 取指定偏移量所在元素的结束偏移量。
     */
    public static long elementEndOffset(Document2 doc, long offset) {
        // Descends as in elementAt; endOffsetAfter then sums lengths from column 1, based at the
        // leaf's start offset, and returns the end of the element holding offset.
        Paragraph oldElem = doc.getRoot(offset);
        long orgOff = oldElem.getChildIndex(doc, offset);
        Paragraph leaf = oldElem.getChildOfIndex(doc, orgOff);
        while (leaf != null) {
            if (leaf.getType(doc) == 3) {
                break;
            }
            orgOff = leaf.getChildIndex(doc, offset);
            oldElem = leaf;
            leaf = oldElem.getChildOfIndex(doc, orgOff);
        }

        if (oldElem != null) {
            try {
                DoorsRecord sheet = ((ComposeElement) oldElem).getSheet();
                ((ComposeElement) oldElem).getStartParaRow(doc);
                ((ComposeElement) oldElem).getEndParaRow(doc);
                int row = (int) orgOff;
                long curOff = leaf.getStartOffset(doc);
                return endOffsetAfter(doc, sheet, row, 1, CodeClassifier.getSuperRowAt(sheet, row), curOff, offset);
            } catch (Exception e) {
                throw new IllegalArgumentException("请检查Offset是否越界?Doc 长度：" + doc.getLength(offset)
                        + "；offset：" + ElementFinder.formatOffset(offset));
            }
        }
        return 1L + offset;
    }

    /**
     * 取偏移量所在段落的行索引，找不到返回 -1。
     */
    public static int paragraphIndexAt(Document2 doc, long offset) {
        Paragraph elem;
        // Uses the same descent as leafElementAt; findRowIndex then searches the container's rows,
        // from its start paragraph row to its end paragraph row, on their column-0 elements.
        Paragraph leaf = doc.getRoot(offset);
        do {
            elem = leaf;
            leaf = elem.getChild(doc, offset);
        } while (leaf != null && leaf.getType(doc) != 3);
        if (elem != null) {
            ComposeElement element = (ComposeElement) elem;
            return findRowIndex(doc, element.getSheet(), element.getStartParaRow(doc), element.getEndParaRow(doc), offset);
        }
        return -1;
    }

    /**
     * 取偏移量所在行中除首列以外的元素个数，找不到返回 -1。
     */
    public static int rowElementCount(Document2 doc, long offset) {
        // Counts the cells of the leaf's row in the container's sheet, minus one for column 0.
        Paragraph oldElem = doc.getRoot(offset);
        long orgOff = oldElem.getChildIndex(doc, offset);
        Paragraph leaf = oldElem.getChildOfIndex(doc, orgOff);
        while (leaf != null && leaf.getType(doc) != 3) {
            orgOff = leaf.getChildIndex(doc, offset);
            oldElem = leaf;
            leaf = leaf.getChildOfIndex(doc, orgOff);
        }
        if (oldElem != null) {
            ComposeElement element = (ComposeElement) oldElem;
            DoorsRecord sheet = element.getSheet();
            element.getStartParaRow(doc);
            element.getEndParaRow(doc);
            return CodeClassifier.getSuperRowAt(sheet, (int) orgOff) - 1;
        }
        return -1;
    }

    /**
     * 判断偏移量所在路径上（段落元素之上）是否有元素类型为 111 的元素。
     */
    public static boolean isInSpecialElement(Document2 doc, long offset) {
        // Steps down one child at a time from the root; reaching null or a type-3 node first means
        // no element of type 111 lies on the path. The root itself is never tested.
        Paragraph elem = doc.getRoot(offset);
        do {
            elem = elem.getChild(doc, offset);
            if (elem == null || elem.getType(doc) == 3) {
                return false;
            }
        } while (elem.getElementType() != 111);
        return true;
    }

    /**
     *  查找偏移量所在路径上（段落元素之上）第一个元素类型为 111 的元素。
     *
     * @param doc    文档对象
     * @param offset 要定位的偏移量
     * @return 找到的元素，找不到返回 null
     */
    private static Paragraph findSpecialElement(Document2 doc, long offset) {
        // Like isInSpecialElement, but returns the first type-111 node below the root on the path,
        // or null when the root, its child or every node before the leaf fails the test.
        Paragraph element;
        Paragraph oldElem = doc.getRoot(offset);
        if (oldElem == null) {
            return null;
        }

        Paragraph leaf = oldElem.getChild(doc, offset);

        if (leaf == null) {
            return null;
        }
        while (leaf != null) {
            if (leaf.getType(doc) == 3) {
                break;
            }

            if (leaf.getElementType() == 111) {
                return leaf;
            }
            oldElem = leaf;
            leaf = leaf.getChild(doc, offset);
        }
        element = null;
        return element;
    }

    public static boolean isAtBoundary(Document2 doc, long offset) {
        // Looks two cursor levels up from the located cursor. The result is true only if that
        // ancestor's node has the same type as the cursor's node and starts exactly at offset;
        // fewer than two ancestors gives false, and the cursor is recycled on every path.
        ElementCursor cursor = ElementCursor.locate(doc, offset);

        if ((cursor.prev == null) || (cursor.prev.prev == null) || (cursor.prev.prev.node == null)) {
            ElementCursor.recycle(cursor);
            return false;
        }

        ElementCursor pe2 = cursor.prev.prev;
        if ((cursor.node.getType(doc) == pe2.node.getType(doc))
            && (pe2.node.getStartOffset(doc) == offset)) {
            ElementCursor.recycle(cursor);
            return true;
        }

        ElementCursor.recycle(cursor);
        return false;
    }

    /**
     *  将从根节点到指定偏移量位置的路径转换为 ElementCursor 数组返回。
     *
     * @param doc    文档对象
     * @param offset 目标偏移量
     * @return 从根到段落元素父级的 ElementCursor 数组，子索引无效时返回 null
     */
    public static synchronized ElementCursor[] buildPathArray(Document2 doc, long offset) {
        Paragraph oldElem = doc.getRoot(offset);
        long orgOff = -1L;
        // Cleared first, so entries left by an earlier call that returned null are not included.
        pathStack.clear();

        Paragraph path = oldElem;
        while (path != null) {
            if (path.getType(doc) == 3) {
                break;
            }
            orgOff = path.getChildIndex(doc, offset);
            // A -1 child index at any level makes the whole result null.
            if (orgOff == -1) {
                return null;
            }

            oldElem = path;
            path = path.getChildOfIndex(doc, orgOff);
            // Each level pushes a cursor holding the parent, the child at the index and the
            // parent's index bounds. The loop ends after the level whose child is type 3 or null,
            // so the last entry's child is the leaf.
            pathStack.push(ElementCursor.obtain(doc, oldElem, path, orgOff, oldElem.getStartIndex(doc), oldElem.getEndIndex(doc)));
        }

        ElementCursor[] array = new ElementCursor[pathStack.size()];
        pathStack.toArray(array);
        pathStack.clear();
        return array;
    }

    public static long areaStartOffset(Document2 doc, long offset) {
        ElementIterator iter = doc.getIterator(offset);
        return iter.getAreaStartOffset(doc, offset);
    }

    public static long areaEndOffset(Document2 doc, long offset) {
        // Falls back to offset itself when the iterator is null or the lookup throws.
        long ret = offset;
        try {
            ElementIterator iter = doc.getIterator(offset);
            if (iter != null) {
                ret = iter.getAreaEndOffset(doc, offset);
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /** The cursor path from the root down to the leaf that holds offset, root first. */
    public static ElementCursor[] getCursorPath(Document2 doc, long offset) {
        java.util.ArrayList<ElementCursor> path = new java.util.ArrayList<ElementCursor>();
        // Following prev from the located cell goes from leaf to root, so inserting each cursor at
        // index 0 reverses the order to root first.
        for (ElementCursor c = ElementCursor.locateCell(doc, offset); c != null; c = c.prev) {
            path.add(0, c);
        }
        return path.toArray(new ElementCursor[0]);
    }

    // The uncached lookups as the word document names them (STDocument uses the same ones above
    // when its position cache is off).

    /** The start offset of the leaf element at offset. */
    public static long getLeafStartOffset(Document2 doc, long offset) {
        // The start of the element that elementAt picks in its row scan.
        return elementAt(doc, offset).getStartOffset(doc);
    }

    /**
     * Whether a text paragraph comes before offset in its area: offset is not the area start and
     * the position just before it is not inside a table (CaptionUtility asks this before a
     * caption is put above a whole-table selection).
     */
    public static boolean hasParagraphBefore(Document2 doc, long offset) {
        if (offset <= areaStartOffset(doc, offset)) {
            return false;
        }
        return !TableUtils.hasTableAt(doc, offset - 1);
    }

    /**
     * Whether removing length positions at offset can leave two tables next to each other: a
     * table holds the position just before the range and another the first position after it.
     * The remover asks this before the removal and then runs its iterator's postRemove, which
     * merges the adjacent tables (TableUtils.mergeAdjacentTables).
     */
    public static boolean needsPostRemove(Document2 doc, long offset, long length) {
        // An empty range, or one at the area start or reaching the area end, lacks a position on
        // one side, so no merge is needed.
        if (length <= 0L || offset <= areaStartOffset(doc, offset)
                || offset + length >= doc.getAreaEndOffset(offset)) {
            return false;
        }
        return TableUtils.isInTable(offset - 1, doc) && TableUtils.isInTable(offset + length, doc);
    }

}
