/*
 * Applies insertions, replacements, deletions and table insertions to a document tree of
 * paragraph, leaf and compose elements, and turns them into row changes. Each public edit takes
 * the lock and calls startEdit, which captures the offsets and flags and picks the node to edit
 * from the event's cursors. It then builds ElementRun records on a stack: beginAt pushes the range
 * and the child at the offset, the split and merge helpers fill each run's added and removed
 * lists, and popRun moves every changed run into runs. commitEdits turns each recorded run into a
 * row change through commitRun and refreshes compose layout, and reset clears the shared fields.
 * All working state is held in instance fields of one shared object, so startEdit, the building
 * steps, commitEdits and reset must run in that order inside one locked call.
 */
package emo.simpletext.model;

import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.system.ErrorLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理 插入、删除、更新 元素的算法。
 */
public final class ParagraphEditor {

    /**
     * Shared instance; LayoutPool also uses it as the outer object when it creates a new
     * ElementRun, so every run reads area, currentRange and baseOffset from this object.
     */
    public static ParagraphEditor INSTANCE = new ParagraphEditor();
    /**
     * 已出栈且有改动的运行记录
     */
    private ArrayList<ElementRun> runs;
    //运行时使用栈来管理运行过程
    private ArrayList<ElementRun> runStack;
    /**
     * Document of the edit in progress; startEdit sets it from the event and reset sets it back to
     * null.
     */
    Document2 area;
    /**
     * Copy of the run stack taken in beginBatch right after beginAt: index 0 holds the range run
     * and index 1 the run of the child at the offset. createSplitElement and insertRange read it
     * after the live stack has changed.
     */
    private ElementRun[] runArray;
    /**
     * Paragraph being split and the paragraph created from its tail; both are set by
     * createSplitElement.
     */
    private Paragraph splitElement;
    private Paragraph newElement;
    /**
     * Run of the paragraph made by createSplitElement; beginBatch appends its extra list to its
     * added list once all inserted children have been placed.
     */
    private ElementRun currentRun;
    /**
     * Start paragraph row of currentRange, captured when the range is entered; commitRun subtracts
     * it from the current start row to find how far the range's rows moved during the edit.
     */
    private int paraRow;
    /**
     * True when startEdit chose a cursor node other than the deepest one; beginAt then takes the
     * event's first child as the range instead of looking the range up by offset.
     */
    private boolean ignoreLeft;

    /**
     * Table ids collected before a change of type 2, so that releaseTableIds can drop those tables
     * after the removal.
     */
    private int[] composeRows;


    /**
     * Row of the current position; runs pushed for new children take this row plus the number of
     * elements already added to the parent run.
     */
    private int rowIndex;
    /**
     * Range node being edited; its sheet is the source for every child lookup by row.
     */
    private Paragraph currentRange;

    /**
     * Paragraph row of the target node at the edit offset. It is subtracted from absolute cursor
     * rows to get row-relative indexes, and commitRun adds it back.
     */
    private int baseOffset;
    /**
     * Event of the edit in progress; it supplies the document and cursors and receives the chosen
     * children and node infos.
     */
    private ChangeEvent task;
    /**
     * Start, length and end (start plus length) of the edited range.
     */
    private long areaOffset;
    private long length;
    private long endOffset;
    /**
     * Start of the paragraph at areaOffset, or areaOffset itself when the offset is the end of its
     * area.
     */
    private long paraStart;
    /**
     * Start of the leaf at areaOffset, or areaOffset itself at the area end. areaOffset minus
     * leafStart is the split point inside that leaf; for example, offset 12 in a leaf starting at
     * 10 splits after 2 characters.
     */
    private long leafStart;
    /**
     * Whether the offset is exactly at a leaf start, a paragraph start, or the end of its area.
     */
    private boolean atLeafStart;
    private boolean atParaStart;
    private boolean atAreaEnd;
    /**
     * Codes set by scanSpecialElements and read by appendElement. Both default to 2. dAction is 1
     * or 3 for the last inserted paragraph, depending on whether the insert is at a paragraph
     * start. gAction is 1 when the last inserted leaf can merge with the leaf at the offset.
     */
    private short dAction;
    private short gAction;
    /**
     * Set by beginBatch through allLeavesText; insertRange passes false as the third argument to
     * insertOffset only when this and atParaStart are both true.
     */
    private boolean needMerge;
    /**
     * True when the first inserted child is a paragraph (type 111) and the insert is not at a
     * paragraph start. In that case the child is not added as a new row: insertRange moves the end
     * position of the existing paragraph, and applyParagraphAttrs copies the child's attributes
     * onto it.
     */
    private boolean hasParagraphHead;
    //当把一部分text插入到leafElement,末尾两端没有对齐的情况
    private boolean pendingNewline;
    /**
     * Set when the inserted content ends next to the leaf at the offset and joins with it, so
     * beginBatch lowers the relative index of the child run by one.
     */
    private boolean trailingSplit;
    /**
     * Last paragraph child and trailing leaf child of the insert, found by scanSpecialElements;
     * appendElement uses its special actions only for these two elements.
     */
    private Paragraph lastParaElement = null;
    private Paragraph lastLeaf = null;

    /**
     * Guards every public edit so that one edit's shared fields are never mixed with another's.
     */
    private Object lock = new Object();

    //找到指定元素的在本行中的相对索引
    private int relativeIndex(Paragraph path, long offset) {
        // Index of the child holding offset within the row of path, looked up in the sheet of the
        // current range.
        return ElementTreeUtil.relativeIndexInParagraph(area, currentRange.getSheet(area), path, offset);
    }

    /**
     * Start offset of child i. For a leaf, it sums the lengths of the i preceding children from
     * the paragraph start; for example, children of lengths 3 and 4 put child 2 at start + 7. Any
     * other element reports its own start offset.
     */
    private long offsetOf(Paragraph paragraph, Paragraph next, int i) {
        if (next.getElementType() == 1) {
            int n = 0;
            for (int j = 0; j < i; j++) {
                Paragraph child = getChildAt(paragraph, j);
                n += child.getLength(area);
            }
            return paragraph.getStartOffset(area) + n;
        }
        return next.getStartOffset(area);
    }

    /**
     * 根据所在行的索引找到对应的单元
     */
    private Paragraph getChildAt(Paragraph paragraph, int index) {
        // Child at a row-relative index, resolved through the current range's sheet with
        // baseOffset added back.
        return ElementTreeUtil.childElementAt(area, currentRange.getSheet(area), paragraph, index, baseOffset);
    }

    /**
     * 将两个相邻但类型不同的元素合并
     */
    private Paragraph joinElements(Paragraph paragraph, Paragraph next, long start, long length) {
        // Joins two neighbouring elements of different types when one of them is of type 3;
        // otherwise it throws. The new element takes the attributes of the type-3 side and spans
        // from the first element's start to the second's end, minus the removed length. It is
        // pushed as a run and filled with the kept children: the children before start when the
        // first element is the target, or the children after the cut when the second is. It is
        // then popped into runs.
        Paragraph target = null;
        if (next.getType(area) == 3) {
            target = next;
        } else if (paragraph.getType(area) == 3) {
            target = paragraph;
        }

        if (target != null) {
            // End of the second element, reduced by the edit length because the removed text no
            // longer counts toward the joined element.
            long offset2 = ((TextRangeElement) next).getEndPos();
            Paragraph subElement = ElementTreeUtil.createElementWithOffsets(area, target.getAttributes(),
                    paragraph.getStartOffset(area),
                    offset2 - this.length,
                    target.getOtherAttr());
            //在树最底层插入行
            pushRun(subElement, rowIndex, 0);
            ElementRun stackGet = runStack.get(runStack.size() - 1);
            //找到合并元素在行中的索引
            int a1 = -1;
            if (target == paragraph) {
                a1 = relativeIndex(paragraph, start);
            }
            int a2 = -1;
            if (target == next) {
                a2 = relativeIndex(next, length);
            }
            //反向拆分， 位置偏移可能偏移1
            long s1 = -1, s2 = -1;
            if (target == paragraph) {
                s1 = area.getLeafStartOffset(start);
            }
            if (target == next) {
                s2 = area.getLeafStartOffset(length);
            }
            ArrayList<Paragraph> adds = new ArrayList<Paragraph>();
            if (a1 != -1) {
                Paragraph j = getChildAt(paragraph, a1);
                // A leaf that starts at or after start has nothing before the cut, so it is left
                // out of the kept prefix.
                if (s1 >= start) {
                    a1 -= 1;
                }
                for (int i = 0; i < a1; i++) {
                    adds.add(getChildAt(paragraph, i));
                }
                // Characters of leaf j that lie before start are kept as a new leaf; for example,
                // a leaf starting at 20 with start 23 keeps 3 characters.
                int n = (int) (start - s1);
                if (n > 0) {
                    char[] mergeChars = ((LeafElement) j).subChars(0, n);
                    Paragraph element = ElementTreeUtil.createTextElement(area, j.getAttributes(), mergeChars, j.getOtherAttr());
                    adds.add(element);
                }

            } else if (a2 != -1) {
                Paragraph j = getChildAt(next, a2);
                // When the cut falls inside leaf j, only its tail is kept, and copying of the
                // following children starts after j. For example, with a leaf starting at 40,
                // length 10 and cut at 44, subChars(4, 6) is kept.
                if (s2 < length) {
                    int offset3 = (int) (length - s2);
                    int offset4 = (int) (s2 + j.getLength(area) - length);
                    char[] mergeChars = ((LeafElement) j).subChars(offset3, offset4);
                    Paragraph element = ElementTreeUtil.createTextElement(area, j.getAttributes(), mergeChars, j.getOtherAttr());
                    adds.add(element);
                    a2 += 1;
                }
                // Number of children in the second element's row; it bounds the copy of the
                // children after the cut.
                int i = ElementTreeUtil.rowElementCount(area, next.getStartOffset(area));
                for (; a2 < i; a2++) {
                    adds.add(getChildAt(next, a2));
                }
            }

            // Kept children go into the new run's added list; popRun below moves the run into runs
            // for commitEdits.
            stackGet.added.addAll(adds);
            //将新的平级元素插入到父元素中, 并继续合并添加的元素
            popRun();
            return subElement;
        }

        // Only a pair where one side is of type 3 can be joined here; any other pair of different
        // types is rejected.
        throw new UnsupportedOperationException("文本算法不支持，请组合API完成！");
    }

    /**
     * Joins what remains of two elements around a deleted range. offset and offset2 are the cut
     * points; start and end are the start offsets of the two elements. Leaves are joined character
     * by character, elements of different types go to joinElements, and elements of the same type
     * get a new parent whose children are rebuilt, recursing into the two children at the cut.
     */
    private Paragraph mergeSameType(Paragraph paragraph, Paragraph next, long start, long end, long offset, long offset2) {
        if (paragraph.getElementType() == 1) {
            char[] chars = ((LeafElement) paragraph).getCharsRaw();
            char[] chars2 = ((LeafElement) next).getCharsRaw();

            // Leaf case: keep the chars of the first leaf before offset and the chars of the
            // second from offset2. For example, a first leaf at 10 with offset 13 keeps 3 chars; a
            // second leaf at 20 of length 5 with offset2 22 keeps 3 chars from index 2, so the new
            // length is 6.
            int len = (int) (offset - start);
            len = len + (int) (next.getLength(area) + end - offset2);
            char[] newChars = new char[len];
            System.arraycopy(chars, 0, newChars, 0, (int) (offset - start));
            System.arraycopy(chars2,
                    (int) (offset2 - end),
                    newChars,
                    (int) (offset - start),
                    len - (int) (offset - start));
            return ElementTreeUtil.createTextElement(area, paragraph.getAttributes(), newChars, paragraph.getOtherAttr());
        } else if (paragraph.getType(area) != next.getType(area)) {
            return joinElements(paragraph, next, start, end);
        } else {
            Paragraph samples = paragraph;
            //不同的paragraph
            if (!area.getIterator(areaOffset).isRemoveJoinPre(offset, offset2 - offset, task, (short) 111)) {
                samples = next;
            }
            //树结构,  使用指定范围内的子元素实例
            Paragraph subElement = ElementTreeUtil.createElementWithOffsets(area, samples.getAttributes(),
                    paragraph.getStartOffset(area),
                    ((TextRangeElement) next).getEndPos() - length,
                    samples.getOtherAttr());
            //在树最底层插入行
            pushRun(subElement, rowIndex, 0);
            ElementRun stackGet = runStack.get(runStack.size() - 1);

            //找到合并元素在行中的索引
            int a1 = relativeIndex(paragraph, offset);
            int a2 = relativeIndex(next, offset2);
            //反向拆分， 位置偏移可能偏移1
            long s1 = area.getLeafStartOffset(offset);
            long s2 = area.getLeafStartOffset(offset2);
            boolean needDeleteA = false;
            Paragraph j = getChildAt(paragraph, a1);
            // If the child found at offset starts at or after the cut, none of it lies before the
            // cut. The previous child is then taken whole (needDeleteA), and its start is moved
            // back by its length; when there is no previous child, nothing is taken from this
            // side.
            if (s1 >= offset) {
                if (a1 > 0) {
                    needDeleteA = true;
                    a1 -= 1;
                    j = getChildAt(paragraph, a1);
                    s1 -= j.getLength(area);
                } else {
                    j = null;
                }
            }
            Paragraph j2 = getChildAt(next, a2);
            boolean deleteB = false;
            // A second child that starts exactly at offset2 needs no trimming; a2 is then left
            // unchanged, so the suffix loop below copies that child whole.
            if (s2 == offset2) {
                deleteB = true;
            }
            ArrayList<Paragraph> adds = new ArrayList<Paragraph>();
            for (int i = 0; i < a1; i++) {
                adds.add(getChildAt(paragraph, i));
            }

            // When the two boundary children can merge, they are joined recursively. deleteB is
            // reset so that a2 steps past the second child, whose kept part is already inside the
            // merged element.
            if (canMerge(area, j, j2)) {
                adds.add(mergeSameType(j, j2, s1, s2, offset, offset2));
                deleteB = false;
            } else {
                //合并 leaf
                if (j != null) {
                    if (!needDeleteA) {
                        // Keep the head of j up to the cut; a j chosen by stepping back lies
                        // wholly before the cut and is kept as it is.
                        char[] mergeChars = ((LeafElement) j).subChars(0, (int) (offset - s1));
                        Paragraph element = ElementTreeUtil.createTextElement(area, j.getAttributes(), mergeChars, j.getOtherAttr());
                        adds.add(element);
                    } else {
                        adds.add(j);
                    }
                }
                if (j2 != null && !deleteB) {
                    // Tail of j2 after offset2: offset3 = offset2 - s2 chars are skipped and the
                    // remaining offset4 chars are kept. A j2 that is not a leaf contributes
                    // nothing here.
                    long l = s2 + j2.getLength(area) - offset2;
                    int offset3 = (int) (offset2 - s2);
                    int offset4 = (int) (l);
                    if (j2 instanceof LeafElement) {
                        char[] mergeChars = ((LeafElement) j2).subChars(offset3, offset4);
                        Paragraph element = ElementTreeUtil.createTextElement(area, j2.getAttributes(), mergeChars, j2.getOtherAttr());
                        adds.add(element);
                    }

                }

            }


            // Children after the cut in the second element's row are appended after the merged or
            // trimmed boundary pieces, keeping document order.
            int i = ElementTreeUtil.rowElementCount(area, next.getStartOffset(area));
            if (!deleteB) {
                a2 += 1;
            }
            for (; a2 < i; a2++) {
                adds.add(getChildAt(next, a2));
            }
            stackGet.added.addAll(adds);

            //将新的平级元素插入到父元素中, 并继续合并添加的元素
            popRun();
            return subElement;
        }
    }

    /**
     * Splits leaves for a removal. The first attempt at the range start handles the case where
     * both ends lie in one leaf. When it returns false, its runs are popped and the end of the
     * range is split as an empty edit. Emptying the stack at the end moves every changed run into
     * runs before commitEdits.
     */
    private void finishLayout() {
        if (!tryInlineEdit(areaOffset, length)) {
            while (runStack.size() != 0) {
                popRun();
            }
            tryInlineEdit(areaOffset + length, 0);
        }
        while (runStack.size() != 0) {
            popRun();
        }
    }

    /**
     * Pushes two runs: the range that contains offset, and the child at offset with its index
     * inside the row. At the area end, the range and row are found from offset - 1 and then moved
     * one row past it, and the child run has no element and index 0.
     */
    private void beginAt(long offset) {
        if (ignoreLeft) {
            currentRange = task.getChildren()[0];
        } else {
            currentRange = area.getRange(atAreaEnd ? offset - 1 : offset);
        }

        paraRow = ((ComposeElement) currentRange).getStartParaRow(area);
        int n = (int) currentRange.getChildIndex(area, atAreaEnd ? offset - 1 : offset);
        // Row relative to baseOffset, which is the form stored as a run's relativeIndex.
        int t = n - baseOffset;
        DoorsRecord dsheet = currentRange.getSheet(area);
        if (atAreaEnd) {
            n += 1;
            t += 1;
        }
        rowIndex = n;
        pushRun(currentRange, rowIndex, t);
        Paragraph path = null;
        if (!atAreaEnd) {
            path = currentRange.getChild(area, offset);
        }
        int relativeIndex = 0;
        if (!atAreaEnd) {
            relativeIndex = ElementTreeUtil.indexOfOffsetInRow(area, dsheet, n, offset);
        }
        pushRun(path, rowIndex, relativeIndex);
    }

    /**
     * Prepares an edit: stores the event, offsets and position flags, and makes sure the run lists
     * exist. It then picks the node that becomes the event's single child and computes baseOffset
     * from it. i is the shared-prefix depth passed by replaceElements; the removal paths pass -2.
     */
    private void startEdit(long offset, long length, int i, ChangeEvent task) {
        this.task = task;
        area = task.getDocument();
        areaOffset = offset;
        this.length = length;
        endOffset = offset + length;
        // At the end of an area, the paragraph and leaf starts are set to the offset itself rather
        // than looked up.
        atAreaEnd = area.getAreaEndOffset(offset) == offset;
        paraStart = (atAreaEnd) ? offset : area.getParagraph(offset).getStartOffset(area);
        leafStart = (atAreaEnd) ? offset : area.getLeafStartOffset(offset);
        atLeafStart = leafStart == offset;
        atParaStart = paraStart == offset;
        needMerge = false;

        if (runs == null) {
            runs = new ArrayList<ElementRun>();
        }
        if (runStack == null) {
            runStack = new ArrayList<ElementRun>();
        }
        this.ignoreLeft = false;

        ElementCursor[] path = task.getCursors();
        Paragraph[] children = new Paragraph[1];

        int aindex = path.length - 1;
        // Only change type 1 looks past the deepest cursor. It first prefers the node at depth i
        // when that node is of type 2, either for a positive i or for i == 0 when the offset's
        // type from ElementFactory.getOffsetType equals the tested constant.
        if (task.getChangeType() == 1) {
            if (i > 0 || ElementFactory.getOffsetType(offset) == 0x5000000000000000L && i == 0) {
                if (aindex >= i && path[i].node.getType(area) == 2) {
                    children[0] = path[i].node;
                    this.ignoreLeft = true;
                }
            }
            // Otherwise it takes the node two levels above the deepest cursor, when that node has
            // the same type and the offset is at its start, or at the start of the element that
            // follows a child whose special paragraph type is set.
            if (children[0] == null && aindex >= 2) {
                this.ignoreLeft = false;
                int prev = aindex - 2;
                //与前两层的单元类型相同, 且位于其开始位置时采用该单元
                if (i >= -1 && task.getChangeType() == 1 && path[aindex].node.getType(area) == path[prev].node.getType(area) &&
                        (offset == path[prev].node.getStartOffset(area) ||
                                (path[prev].index > path[prev].node.getStartIndex(area) && offset == path[prev].element.getStartOffset(area)
                                        &&
                                        area.getAttributeStyleManager().getParaSpecialType(path[prev].node.getChildOfIndex(area, path[prev].index - 1)) != Integer.MIN_VALUE))) {
                    children[0] = path[prev].node;
                    this.ignoreLeft = true;
                }
            }
        }
        // Default choice: the node of the deepest cursor.
        if (children[0] == null) {
            children[0] = path[aindex].node;
        }
        task.setChildren(children);


        baseOffset = ElementTreeUtil.paragraphRowOf(area, offset, children[0]);
        // Cleared so that updateLastRun does nothing unless splitRun records a single-leaf
        // deletion.
        lastElement = null;
        leafOffset = -1;

        // Only change type 2 collects table ids; every other type leaves composeRows null, so
        // releaseTableIds does nothing for them.
        if (task.getChangeType() == 2) {
            composeRows = collectTableIds();
        } else {
            composeRows = null;
        }
        task.setFlagged(ignoreLeft);
    }

    private void insertRange(Document2 area, long offset, long length, Paragraph[] children, boolean needMerge, boolean atParaStart) {
        // Shifts document offsets by the inserted length. With a paragraph head, the paragraph at
        // the offset (index 1 of runArray) then takes the end position of the first inserted
        // child.
        area.insertOffset(offset, length, !(needMerge && atParaStart));
        if (hasParagraphHead) {
            Paragraph subElement = runArray[1].element;
            long offset2 = ((TextRangeElement) children[0]).getEndPos();
            ((TextRangeElement) subElement).setEndPos(offset2);
        }
    }

    //合并leaf,修改cell
    private void rewriteText(Document2 area, DoorsRecord dsheet, int row, int start, int end) {
        // Replaces cells start..end of one row with a single leaf holding their characters in
        // order. The first loop sizes the buffer from each cell's length, and the second copies
        // each cell's raw chars. The cell at start supplies the attributes, and end - start + 1
        // cells are replaced; cells 2..4 become one cell, for example.
        int len = 0;
        for (int i = start; i <= end; i++) {
            len += CodeClassifier.getCell(dsheet, row, i).getLength(area);
        }
        char[] newChars = new char[len];
        int srcPos = 0;
        for (int i = start; i <= end; i++) {
            char[] chars = ((LeafElement) CodeClassifier.getCell(dsheet, row, i)).getCharsRaw();
            System.arraycopy(chars, 0, newChars, srcPos, chars.length);
            srcPos += chars.length;
        }
        Paragraph cell = CodeClassifier.getCell(dsheet, row, start);
        Paragraph c1 = ElementFactory.createTextElementWithAttrs(area, cell.getAttributes(), newChars, cell.getOtherAttr());
        CodeClassifier.setRangeValues(area, dsheet, row, start, end - start + 1, new Paragraph[]{c1});
    }


    /**
     * Places one inserted child into the run on top of the stack. A leaf is normally added as it
     * is. When the leaf is the last text child and gAction is 1, it is joined with the tail of the
     * leaf at the offset. A paragraph child closes the current run and is handled by dAction:
     * split the old paragraph, insert after it, or open a run of its own for the children that
     * follow.
     */
    private void appendElement(Paragraph element) {
        ElementRun stackGet = runStack.get(runStack.size() - 1);
        short type = element.getElementType();
        short updateStaus = 2;
        switch (type) {
            case 1: {
                if (element == lastLeaf) {
                    updateStaus = gAction;
                }
                if (updateStaus == 1) {
                    if (stackGet.fromCache) {
                        Paragraph leaf = area.getLeaf(areaOffset);
                        char[] origChars = ((LeafElement) leaf).getCharsRaw();
                        // Joined chars are the inserted chars followed by the old leaf's chars
                        // from the split point. For example, leaf "hello" at 10 with areaOffset 12
                        // and inserted "XY" gives "XYllo".
                        int n = (int) (areaOffset - leafStart);
                        int offset3 = (int) leaf.getLength(area);
                        int offset4 = offset3 - n;
                        char[] nodeChars = ((TextLeafElement) element).getCharsRaw();
                        char[] newChars = new char[nodeChars.length + offset4];
                        System.arraycopy(nodeChars, 0, newChars, 0, nodeChars.length);
                        System.arraycopy(origChars, n, newChars, nodeChars.length, offset4);
                        Paragraph subElement = ElementTreeUtil.createTextElement(area, leaf.getAttributes(), newChars, leaf.getOtherAttr());
                        stackGet.added.add(subElement);
                        // In the split paragraph's run (fromCache), the old leaf has already been
                        // handled by createSplitElement, so it is not listed as removed here; the
                        // flag is only cleared.
                        if (pendingNewline) {
                            pendingNewline = false;
                        }
                    } else {
                        Paragraph leaf = area.getLeaf(areaOffset);
                        char[] origChars = ((LeafElement) leaf).getCharsRaw();
                        int n = (int) (areaOffset - leafStart);
                        int offset3 = (int) leaf.getLength(area);
                        int offset4 = offset3 - n;
                        char[] nodeChars = ((TextLeafElement) element).getCharsRaw();
                        char[] newChars = new char[nodeChars.length + offset4];
                        System.arraycopy(nodeChars, 0, newChars, 0, nodeChars.length);
                        System.arraycopy(origChars, n, newChars, nodeChars.length, offset4);
                        Paragraph subElement = ElementTreeUtil.createTextElement(area, leaf.getAttributes(), newChars, leaf.getOtherAttr());
                        stackGet.added.add(subElement);
                        // A pending tail of the old leaf means the leaf was already replaced
                        // earlier, so it is only removed here when no tail is pending.
                        if (pendingNewline) {
                            pendingNewline = false;
                        } else {
                            stackGet.removed.add(leaf);
                        }
                    }

                } else {
                    //LeafElement 直接插入到对应的Paragraph中
                    stackGet.added.add(element);
                }
            }
            break;
            case 111: {
                // A paragraph ends the run of the previous paragraph; its entry goes into the
                // parent run now on top.
                popRun();
                stackGet = runStack.get(runStack.size() - 1);
                long offset = element.getStartOffset(area);
                if (element == lastParaElement) {
                    updateStaus = dAction;
                }

                switch (updateStaus) {
                    case 1: {
                        Paragraph removedElement = stackGet.getElementAt(stackGet.relativeIndex);

                        // When the paragraph starts at the end of the edited range, nothing is
                        // split or replaced.
                        if (offset == endOffset) {
                            return;
                        }
                        // Action 1: the child at the run's relative index is replaced by a
                        // paragraph split off at this offset.
                        Paragraph subElement = createSplitElement(offset);
                        stackGet.removed.add(removedElement);
                        stackGet.added.add(subElement);
                    }
                    break;
                    case 3: {
                        // Action 3: the split-off paragraph is added and the old one is kept,
                        // since the insert is not at a paragraph start.
                        Paragraph subElement = createSplitElement(offset);
                        stackGet.added.add(subElement);
                    }
                    break;
                    default: {
                        stackGet.added.add(element);
                        // Other paragraphs open a run of their own, so the leaves that follow are
                        // added inside them; the row follows the entries already added to the
                        // parent.
                        pushRun(element, rowIndex + stackGet.added.size(), 0);
                    }
                }
            }
            break;
            default:
        }
    }

    private void pushRun(Paragraph path, int index, int relativeIndex) {
        pushRun(path, index, relativeIndex, false);
    }


    /**
     * Runs come from the shared LayoutPool and go on top of the stack; popRun later removes them
     * in reverse order.
     */
    private void pushRun(Paragraph path, int index, int relativeIndex, boolean fromCache) {
        ElementRun run = INSTANCE.obtainRun(path, index, relativeIndex, fromCache);
        runStack.add(run);
    }

    private ElementRun obtainRun(Paragraph path, int index, int relativeIndex, boolean fromCache) {
        return LayoutPool.getInstance().obtain(path, index, relativeIndex, fromCache);
    }

    /**
     * Records the deletion of [offset, offset2) inside one paragraph by pushing and then popping a
     * run at the child holding offset. If both ends fall in one child, it only notes that leaf and
     * the in-leaf start, for updateLastRun. Otherwise the children in between are removed, and the
     * boundary children are either merged or trimmed.
     */
    private void splitRun(Paragraph paragraph, long offset, long offset2) {
        int a1 = relativeIndex(paragraph, offset);
        int a2 = relativeIndex(paragraph, offset2);
        pushRun(paragraph, rowIndex + currentRun().added.size(), a1);
        ElementRun stackGet = runStack.get(runStack.size() - 1);

        if (a1 == a2) {
            Paragraph j = getChildAt(paragraph, a1);
            // Start inside the leaf, measured from the start of the leaf at areaOffset.
            int n = (int) (offset - area.getLeafStartOffset(areaOffset));
            lastElement = j;
            leafOffset = n;
        } else {
            //合并 fist last element
            Paragraph first = getChildAt(paragraph, a1);
            Paragraph last = getChildAt(paragraph, a2);
            long s1 = offsetOf(paragraph, first, a1);
            //叶子起始偏移 == 开始偏移
            if (s1 == offset && a1 > 0) {
                a1 -= 1;
                stackGet.relativeIndex -= 1;
                first = getChildAt(paragraph, a1);
                s1 -= first.getLength(area);
            }
            // Start and end offsets of both boundary children, e.g. a last child starting at 30
            // with length 8 ends at 38.
            long e1 = first.getLength(area) + s1;
            long s2 = offsetOf(paragraph, last, a2);
            long e2 = last.getLength(area) + s2;

            // Mergeable boundaries: every child from a1 to a2 is removed and replaced by one
            // element joined from what is left of first and last.
            if (canMerge(area, first, last)) {
                while (a1 <= a2) {
                    Paragraph removeElement = getChildAt(paragraph, a1);
                    stackGet.removed.add(removeElement);
                    a1 += 1;
                }
                Paragraph subElement = mergeSameType(first, last, s1, s2, offset, offset2);
                stackGet.added.add(subElement);
            } else {
                int s = a1;
                int e = a2 - 1;

                // first is dropped whole, with no head kept, when it starts at the cut or lies
                // entirely inside the range; s then stays at a1, so the loop removes it. Otherwise
                // its head survives and removal starts after it.
                if (s1 == offset || ((s1 > offset) && (e1 <= offset2))) {
                    s = a1;
                    first = null;
                } else {
                    s = s + 1;
                }
                // last is never in the removal loop. When it starts exactly at offset2 it stays
                // untouched; otherwise it is trimmed below.
                if (s2 == offset2) {
                    last = null;
                    e = a2 - 1;
                } else {
                    e = a2 - 1;
                }

                if (s <= e) {
                    // The run's relative index is moved to the first boundary child only when at
                    // least one whole child is removed.
                    stackGet.relativeIndex = a1;
                }
                while (s <= e) {
                    stackGet.removed.add(getChildAt(paragraph, s));
                    s += 1;
                }

                if (first != null) {
                    //从 first 的起点保留到 offset
                    char[] chars = ((LeafElement) first).subChars(0, (int) (offset - s1));
                    Paragraph nElement = ElementTreeUtil.createTextElement(area, first.getAttributes(), chars, first.getOtherAttr());
                    stackGet.added.add(0, nElement);
                    stackGet.removed.add(0, first);
                }

                if (last != null) {
                    //从 offset2 保留到e2
                    char[] chars = ((LeafElement) last).subChars((int) (offset2 - s2), (int) (e2 - offset2));
                    Paragraph nElement = ElementTreeUtil.createTextElement(area, last.getAttributes(), chars, last.getOtherAttr());
                    stackGet.added.add(nElement);
                    stackGet.removed.add(last);
                }
            }
        }
        popRun();
    }

    /**
     * Turns one run into a row change. For a target that is not a paragraph, the absolute row is
     * baseOffset + index, a NodeInfo is added to the event, and the row change is applied there.
     */
    private void commitRun(ChangeEvent event, Paragraph target, int rindex, int index, Paragraph[] removed, Paragraph[] added) {
        if (target.getElementType() != 111) {
            int take_rowid = baseOffset + index;
            NodeInfo nodeInfo = new NodeInfo(area, target, take_rowid, index, removed, added);
            event.addNodeInfo(nodeInfo);
            ElementTreeUtil.applyRowChange((ComposeElement) target, area, take_rowid, 0, 1, removed, added);
        } else {
            // Paragraph run: the row is rindex, moved by how far the range's start paragraph row
            // shifted since paraRow was captured. For example, with 5 captured, 7 now and rindex
            // 3, the row is 5. index + 1 is passed as the following argument.
            int take_rowid = ((ComposeElement) currentRange).getStartParaRow(area) - paraRow;
            ElementTreeUtil.applyRowChange((ComposeElement) currentRange, area, take_rowid + rindex, index + 1, 0, removed, added);

        }


    }

    /**
     * With a paragraph head, the paragraph at the offset takes the first child's attribute id and
     * a copy of its other attributes when they differ; a child with no other attributes clears
     * them.
     */
    private void applyParagraphAttrs(Paragraph[] children) {
        if (hasParagraphHead) {
            Paragraph sample = children[0];
            Paragraph self = area.getParagraph(areaOffset);

            if (!ElementFactory.isSameAttrs(self, sample)) {
                self.setAttrsID(sample.getAttrsID(), area);

                short[] otherAttr = null;

                if (sample.getOtherAttr() != null) {
                    otherAttr = new short[sample.getOtherAttr().length];
                    System.arraycopy(sample.getOtherAttr(), 0, otherAttr, 0, sample.getOtherAttr().length);
                }

                self.setOtherAttr(otherAttr);
            }
        }
    }

    /**
     * Aligns the inserted paragraphs with the insert position before the edit. The first loop sums
     * the lengths of the leading non-paragraph children to get one shift. For example, offset 100,
     * a leading leaf of length 5 and a first paragraph at 40 give 100 + 5 - 40 = 65. Every
     * paragraph child is then moved by that shift.
     */
    private void adjustOffsets(Paragraph[] children, long offset, ChangeEvent task) {
        Document2 area = task.getDocument();
        long os = 0;
        for (int i = 0; i < children.length; i++) {
            if (children[i].getElementType() == 111) {
                os = offset + os - children[i].getStartOffset(area);
                break;
            }
            os += children[i].getLength(null);
        }

        for (int i = 0; i < children.length; i++) {
            if (children[i].getElementType() == 111) {
                ((TextRangeElement) children[i]).moveStart(area, children[i].getStartOffset(area) + os);
            }
        }

        // End positions are then chained backwards: the last range child ends at the event's start
        // plus end, and each earlier range child ends where the next one starts.
        long offset2 = task.getStart() + task.getEnd();
        for (int i = children.length - 1; i >= 0; i--) {
            Paragraph next = children[i];
            if (next instanceof TextRangeElement) {
                ((TextRangeElement) next).setEndPos(offset2);
                offset2 = ((TextRangeElement) next).getStartPos();
            }
        }
    }

    /**
     * 重新构建两端路径之间有改动的行
     */
    private void rebuildRuns(ElementCursor[] path1, ElementCursor[] path2, int i, long offset, long offset2) {
        // Records a deletion at depth i of the cursor paths. If both ends are under one child,
        // that child is removed when the range covers it and split otherwise. With different
        // children, the first through the last are removed, and a merged element is added unless
        // the range starts at the first child and ends on a boundary of the last.
        Paragraph paragraph = path1[i].node;
        int relativeIndex1 = (int) path1[i].index - baseOffset;
        int relativeIndex2 = (int) path2[i].index - baseOffset;
        pushRun(paragraph, (int) path1[i].index, relativeIndex1);
        ElementRun stackGet = runStack.get(runStack.size() - 1);

        if (relativeIndex1 == relativeIndex2) {
            // Same child at both ends: a range covering it whole removes it; a partial range
            // descends into it through splitRun.
            Paragraph paragraph1 = stackGet.getElementAt(relativeIndex1);
            long startOffset = paragraph1.getStartOffset(area);
            long endOffset = paragraph1.getEndOffset(area);
            if ((offset <= startOffset) && (offset2 >= endOffset)) {
                stackGet.removed.add(paragraph1);
            } else {
                //拆分用第一个元素子路径, 偏移在元素之间
                splitRun(paragraph1, offset, offset2);
            }

        } else {
            Paragraph first = getChildAt(paragraph, relativeIndex1);
            Paragraph last = getChildAt(paragraph, relativeIndex2);

            boolean isSameOffset1 = (first.getStartOffset(area) == offset);
            boolean isSameOffset2 = (last.getStartOffset(area) == offset2);
            boolean isSameOffset3 = (last.getEndOffset(area) == offset2);

            boolean needMergeFirst = true;

            if (isSameOffset1 && (isSameOffset2 || isSameOffset3)) {
                needMergeFirst = false;
            }

            // No merge and last not ending at offset2 means last starts at offset2, so last is
            // kept and dropped from the removal range.
            if (!(needMergeFirst || isSameOffset3)) {
                relativeIndex2 -= 1;
            }
            while (relativeIndex1 <= relativeIndex2) {
                Paragraph removeElement = getChildAt(paragraph, relativeIndex1);
                stackGet.removed.add(removeElement);
                relativeIndex1 += 1;
            }
            if (needMergeFirst) {
                // Both cut points are passed as the element starts as well, so the merge keeps no
                // characters of first and last beyond the cut.
                Paragraph mergeElement = mergeSameType(first, last, offset, offset2, offset, offset2);
                stackGet.added.add(mergeElement);
            }
        }
        popRun();
    }

    private boolean tryInlineEdit(long offset, long length) {
        // Splits the leaf holding offset so a removal can work on whole leaves. It returns true
        // when nothing needs splitting: the offset is at or past the area end, or the edit is
        // empty at a paragraph start or where the paragraph ends at areaOffset. It also returns
        // true when both ends lie in one leaf, which is cut into three pieces. It returns false
        // when the offset sits on a leaf boundary, or when only the start leaf is split.
        long areaEndOffset = area.getAreaEndOffset(areaOffset);
        boolean result = true;
        if (offset >= areaEndOffset) {
            return true;
        }
        if (length == 0) {
            //空文本
            Paragraph paragraph = area.getParagraph(offset);
            if (paragraph.getStartOffset(area)==offset||paragraph.getEndOffset(area)==areaOffset){
                return true;
            }

        }
        boolean isOldSharedRun = false;
        ignoreLeft = false;
        beginAt(offset);
        ElementRun stackGet = runStack.get(runStack.size() - 1);
        // The sheet comes from the bottom run, which is the range pushed by beginAt.
        DoorsRecord dsheet = runStack.get(0).element.getSheet(area);
        Paragraph element = stackGet.getElementAt(stackGet.relativeIndex);
        long leafStart = area.getLeafStartOffset(offset);
        long leafEnd = area.getLeafEndOffset(offset);
        if (leafStart < offset && offset < leafEnd) {
            int relativeIndex = stackGet.relativeIndex;
            // When the range reaches the end of the containing element, or is empty, only the
            // start leaf is split here and false tells the caller to handle the end.
            if (offset + length >= stackGet.element.getEndOffset(area) || length == 0) {
                relativeIndex = stackGet.relativeIndex;
                isOldSharedRun = false;
                //只拆分起点所在的leaf, 其余部分由调用方继续处理
                result = false;
            } else {
                int r2 = ElementTreeUtil.indexOfOffsetInRow(area, dsheet, stackGet.index, offset + length);
                // Both ends in one leaf: three pieces replace it. For a leaf at 10..30 with offset
                // 14 and an edit length of 5, the pieces are 4 chars, 5 chars and 11 chars. The
                // middle piece uses this.length, the length of the whole edit.
                if (r2 == relativeIndex) {
                    //起止位置在同一个leafElement中
                    stackGet.removed.add(element);
                    LeafElement l1 = (LeafElement) element;
                    int offset3 = (int) (offset - leafStart);
                    Paragraph sub1 = ElementTreeUtil.createTextElement(area, element.getAttributes(), l1.subChars(0, offset3), element.getOtherAttr());
                    stackGet.added.add(sub1);

                    int offset4 = (int) this.length;
                    Paragraph sub2 = ElementTreeUtil.createTextElement(area, element.getAttributes(), l1.subChars(offset3, offset4), element.getOtherAttr());
                    stackGet.added.add(sub2);

                    int lCount = l1.length();
                    Paragraph sub3 = ElementTreeUtil.createTextElement(area, element.getAttributes(), l1.subChars(offset3 + offset4, lCount - offset3 - offset4), element.getOtherAttr());
                    stackGet.added.add(sub3);
                    return true;
                } else {
                    // An end on a leaf start needs no split there; otherwise the leaf holding the
                    // end is split too, and r2 marks it.
                    if ((offset + length) == area.getLeafStartOffset(offset + length)) {
                        relativeIndex = stackGet.relativeIndex;
                        isOldSharedRun = false;
                    } else {
                        relativeIndex = r2;
                        isOldSharedRun = true;
                    }
                }
            }
            // Start leaf split into the part before offset and the part after it.
            Paragraph runElement = stackGet.getElementAt(stackGet.relativeIndex);
            stackGet.removed.add(runElement);
            LeafElement l1 = (LeafElement) runElement;
            int offset3 = (int) (offset - leafStart);
            Paragraph sub1 = ElementTreeUtil.createTextElement(area, runElement.getAttributes(), l1.subChars(0, offset3), runElement.getOtherAttr());
            stackGet.added.add(sub1);

            int offset4 = l1.length() - offset3;
            Paragraph sub2 = ElementTreeUtil.createTextElement(area, runElement.getAttributes(), l1.subChars(offset3, offset4), runElement.getOtherAttr());
            stackGet.added.add(sub2);
            Paragraph runElement2 = null;

            // Whole leaves between the two split leaves are removed and added again unchanged, so
            // the added list stays in document order after the split pieces.
            for (int i = stackGet.relativeIndex + 1; i < relativeIndex; i++) {
                runElement2 = stackGet.getElementAt(i);
                stackGet.removed.add(runElement2);
                stackGet.added.add(runElement2);
            }
            //查找最后一个element
            if (isOldSharedRun) {
                // End leaf split at offset + length, measured from its own start.
                runElement2 = stackGet.getElementAt(relativeIndex);
                stackGet.removed.add(runElement2);
                l1 = (LeafElement) runElement2;
                leafStart = area.getLeafStartOffset(offset + length);
                leafEnd = area.getLeafEndOffset(offset + length);
                offset3 = (int) (offset + length - leafStart);
                sub1 = ElementTreeUtil.createTextElement(area, runElement2.getAttributes(), l1.subChars(0, offset3), runElement2.getOtherAttr());
                stackGet.added.add(sub1);

                offset4 = l1.length() - offset3;
                sub2 = ElementTreeUtil.createTextElement(area, runElement2.getAttributes(), l1.subChars(offset3, offset4), runElement2.getOtherAttr());
                stackGet.added.add(sub2);
            }
        } else {
            return false;
        }
        return result;
    }

    /**
     * Two elements can merge only when both exist and are both leaves or both non-leaves. Leaves
     * are further checked by ElementTreeUtil, while two non-leaves are accepted without further
     * checks.
     */
    private boolean canMerge(Document2 area, Paragraph next1, Paragraph next2) {
        if (next1 == null || next2 == null) {
            return false;
        }
        boolean isLeaf = (next1.getElementType() == 1);
        if (isLeaf != (next2.getElementType() == 1)) {
            return false;
        }
        if (isLeaf) {
            return ElementTreeUtil.canMergeElements(area, next1, next2);
        }
        return true;
    }

    /**
     * True only at a paragraph start when every child after the first is a leaf; the first child
     * is not checked, and a single child passes.
     */
    private static boolean allLeavesText(Paragraph[] all, boolean atParaStart) {
        if (atParaStart) {
            for (int i = 1; i < all.length; i++)
                if (all[i].getElementType() != 1) {
                    return false;
                }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Splits the paragraph held by runArray[1] at offset. The new paragraph copies its attributes
     * and ends at the old end plus the inserted length. It is pushed as a fromCache run one row
     * after the range's added entries. The old paragraph's children from the run's relative index
     * onward move to the new run's extra list and are removed from the old paragraph.
     */
    private Paragraph createSplitElement(long offset) {
        ElementRun run = runArray[1];
        splitElement = run.element;
        newElement = ElementTreeUtil.createElementWithOffsets(area, splitElement.getAttributes(),
                offset,
                ((TextRangeElement) splitElement).getEndPos() + length,
                splitElement.getOtherAttr());
        pushRun(newElement, rowIndex + runArray[0].added.size() + 1, 0,
                true);
        ElementRun stackGet = runStack.get(runStack.size() - 1);
        currentRun = stackGet;

        int n = run.relativeIndex;
        // With a pending tail, the leaf at the split point is handled separately, so moving starts
        // one child later.
        if (pendingNewline) {
            n += 1;
        }
        boolean needMergeLeavefirst = gAction == 1;
        // At a leaf start, when the last inserted leaf is joined with the leaf at the offset, that
        // leaf is removed instead of moved, because appendElement rebuilds it.
        if (atLeafStart && needMergeLeavefirst) {
            Paragraph removeElement = run.getElementAt(n);
            run.removed.add(removeElement);
            n += 1;
        }

        for (; n < run.getRowCount(); n++) {
            Paragraph element = run.getElementAt(n);
            // Moved children are kept in extra rather than added, so beginBatch can append them
            // after every inserted element.
            currentRun.extra.add(element);
            run.removed.add(element);

        }
        return newElement;
    }


    private void beginBatch(Paragraph[] children) {
        // Drives an insertion: beginAt pushes the range and child runs, runArray keeps them, and
        // the flags are reset. The first text child is joined with the leaf at the offset where
        // possible, each remaining child is placed by appendElement, and the leftovers of the
        // split leaf are put back. Emptying the stack then moves the changed runs into runs.
        beginAt(areaOffset);
        runArray = new ElementRun[runStack.size()];
        runStack.toArray(runArray);
        pendingNewline = false;
        trailingSplit = false;
        hasParagraphHead = false;
        needMerge = allLeavesText(children, atParaStart);
        hasParagraphHead = (children[0].getElementType() == 111 && !atParaStart);

        // Placement starts after a paragraph head, since the head is kept as the existing
        // paragraph rather than added as a row.
        int i = hasParagraphHead ? 1 : 0;

        if (!hasParagraphHead) {
            rowIndex -= 1;
        }

        // the first element is text: try to join it with the leaf at the offset
        if (children[i].getElementType() == 1) {
            // The text was inserted directly into the existing leaf, so no run change is recorded
            // and nothing else is placed.
            if (mergeWithLeaf(children)) {

                return;
            }

            // The first text child is already in the added list through mergeWithLeaf, so
            // placement continues with the next child.
            i += 1;
        } else {
            // A non-text first child leaves the leaf at the offset in place; markPending decides
            // whether that leaf joins the inserted end or its tail is re-added later.
            markPending(children);
        }

        // Must run before the loop, because appendElement reads lastParaElement, dAction, lastLeaf
        // and gAction.
        scanSpecialElements(children);
        int n = children.length;
        while (i < n) {
            appendElement(children[i]);
            i += 1;
        }


        // append the trailing fragment of the split leaf
        if (pendingNewline) {
            ElementRun stackGet = runStack.get(runStack.size() - 1);
            // The tail of the split leaf is re-added only when the top run is a paragraph. For
            // example, leaf "abcdef" at 50 with areaOffset 52 gives "cdef".
            if (stackGet.element.getElementType() == 111) {
                ElementRun remove = runArray[1];
                Paragraph removeElement = remove.getElementAt(remove.relativeIndex);
                char[] chars = ((LeafElement) removeElement).getCharsRaw();
                char[] newChars = new char[chars.length - (int) (areaOffset - leafStart)];
                System.arraycopy(chars,
                        (int) (areaOffset - leafStart),
                        newChars,
                        0,
                        chars.length - (int) (areaOffset - leafStart));
                Paragraph subElement = ElementTreeUtil.createTextElement(area, removeElement.getAttributes(), newChars, removeElement.getOtherAttr());

                stackGet.added.add(subElement);
            }
        }
        // Children moved out of the split paragraph follow the inserted content.
        if (currentRun != null && currentRun.extra.size() > 0) {
            currentRun.added.addAll(currentRun.extra);
        }

        boolean notAtPara = (!atParaStart);
        // Relative index adjustments for a split made away from a paragraph start; the range moves
        // one row forward, and a trailing split moves the child run back one.
        if (notAtPara && currentRun != null) {
            runArray[0].relativeIndex++;
        }

        if (trailingSplit && notAtPara) {
            runArray[1].relativeIndex--;
        }

        // Popping everything moves each changed run into runs for commitEdits.
        while (runStack.size() != 0) {
            popRun();
        }
    }

    private ElementRun currentRun() {
        ElementRun stackGet = runStack.get(runStack.size() - 1);
        return stackGet;
    }

    /**
     * Leaf and in-leaf start noted by splitRun when a deletion lies inside a single leaf.
     */
    private Paragraph lastElement;
    private int leafOffset;

    private void updateLastRun(long offset, long offset2, ChangeEvent changeEvent) {

        // Deletes the noted characters inside the leaf itself. offset2 is the removed length
        // passed in by applyEdit; for example, leafOffset 3 and length 4 delete four chars from
        // index 3.
        if (lastElement != null && leafOffset >= 0 && lastElement instanceof LeafElement) {
            ((LeafElement) lastElement).deleteRange(leafOffset, (int) offset2);
        }

    }

    private void notifyComposeChange(ChangeEvent changeEvent) {
        // Nothing is updated in layout mode 1; otherwise the first compose run found triggers an
        // immediate compose update, and later ones are skipped.
        if (currentRange.getSheet(area).getLayoutMode() == 1) {
            return;
        }
        for (int i = 0, size = runs.size(); i < size; i++) {
            ElementRun get = runs.get(i);
            if (get.element instanceof ComposeElement) {
                area.getIterator(areaOffset).updateComposeElement(changeEvent, (ComposeElement) get.element);
                break;
            }
        }
    }

    private boolean mergeWithLeaf(Paragraph[] children) {
        // Joins the first text child with the text at the insert point. prevLeaf is looked up only
        // at a leaf start that is neither a paragraph start nor offset 0. Mode 0 joins with
        // prevLeaf, or with the leaf being cut mid-way. Mode 1 applies to a single child that
        // matches the leaf at the offset. Mode 2 adds a new leaf. It returns true only when the
        // chars were inserted into an existing leaf in place.
        TextLeafElement first = (TextLeafElement) ((hasParagraphHead) ? children[1] : children[0]);
        ElementRun lastRun = runStack.get(runStack.size() - 1);
        Paragraph last = area.getLeaf(areaOffset);
        Paragraph prevLeaf = null;
        if ((atLeafStart && !atParaStart && ElementTreeUtil.toUnsignedLong(areaOffset) != 0)) {
            prevLeaf = area.getLeaf(areaOffset - 1);
        }
        boolean isSameFirsetLen = children.length == 1;
        char[] src = first.getCharsRaw();

        // 0: 与已有leaf合并, 1: 直接插入到已有leaf中, 2: 新建leaf
        int needMergeFirst = 2;
        if (atLeafStart && prevLeaf != null && ElementTreeUtil.canMergeElements(area, prevLeaf, first)) {
            last = prevLeaf;
            needMergeFirst = 0;
        } else if (prevLeaf == null && !atLeafStart && ElementTreeUtil.canMergeElements(area, last, first)) {
            needMergeFirst = 0;
        }

        if (isSameFirsetLen && needMergeFirst != 0 && ElementTreeUtil.canMergeElements(area, last, first)) {
            needMergeFirst = 1;
        }

        int index;
        if (needMergeFirst != 0) {
            if (atLeafStart) {
                last = area.getLeaf(areaOffset);
            }
            // Mode 2: mid-leaf, the leaf's head replaces it, and a new leaf with the inserted
            // chars follows; pendingNewline makes beginBatch re-add the old tail afterwards.
            if (needMergeFirst != 1) {
                if (!atLeafStart) {
                    char[] chars = ((LeafElement) last).subChars(0, (int) (areaOffset - leafStart));
                    Paragraph subElement = ElementTreeUtil.createTextElement(area, last.getAttributes(), chars, last.getOtherAttr());
                    lastRun.added.add(subElement);
                    lastRun.removed.add(last);
                }
                Paragraph subElement = ElementTreeUtil.createTextElement(area, first.getAttributes(), src, first.getOtherAttr());
                lastRun.added.add(subElement);
                if (!atLeafStart) {
                    pendingNewline = true;
                }
                return false;
            }
            // Mode 1 inserts at the split point inside the leaf, e.g. index 3 for leafStart 10 and
            // areaOffset 13, or index 0 at a leaf start.
            index = (int) (areaOffset - leafStart);
        } else {
            // Mode 0 with more children: a new leaf holds the target's chars (all of prevLeaf at a
            // leaf start, or the head before the offset) followed by the inserted chars. At a leaf
            // start, trailingSplit is set; mid-leaf, pendingNewline keeps the old tail for later.
            if (!isSameFirsetLen) {
                char[] chars = ((LeafElement) last).getCharsRaw();
                int len = chars.length;
                if (!atLeafStart) {
                    len = (int) (areaOffset - leafStart);
                }
                char[] newChars = new char[len + src.length];
                System.arraycopy(chars, 0, newChars, 0, len);
                System.arraycopy(src, 0, newChars, len, src.length);

                Paragraph subElement = ElementTreeUtil.createTextElement(area, last.getAttributes(), newChars, last.getOtherAttr());
                lastRun.added.add(subElement);
                lastRun.removed.add(last);
                if (atLeafStart) {
                    trailingSplit = true;
                } else {
                    pendingNewline = true;
                }
                return false;
            }
            // Mode 0 with a single child appends to the end of prevLeaf at a leaf start, or
            // inserts at the split point mid-leaf.
            index = ((LeafElement) last).getCharsRaw().length;
            if (!atLeafStart) {
                index = (int) (areaOffset - leafStart);
            }
        }
        ((TextLeafElement) last).insertChars(index, src);
        return true;
    }

    /**
     * Clears every per-edit field so the shared instance starts the next locked call clean; the
     * run lists are kept but emptied.
     */
    private void reset() {
        area = null;
        if (runs != null) {
            runs.clear();
        }
        if (runStack != null) {
            runStack.clear();
        }
        runArray = null;
        splitElement = null;
        newElement = null;
        currentRun = null;
        lastLeaf = null;
        lastParaElement = null;
        rowIndex = -1;
        baseOffset = -1;
        currentRange = null;
        paraRow = 0;
        ignoreLeft = false;
        task = null;
        lastElement = null;
        leafOffset = -1;
        composeRows = null;
    }

    private void editRange(long offset, long length, ChangeEvent task) {
        // One locked removal pass over one paragraph: prepare, split leaves at the range ends,
        // commit the recorded rows, clear.
        synchronized (lock) {
            startEdit(offset, length, -2, task);
            finishLayout();
            commitEdits(task);
            reset();
        }
    }

    private void markPending(Paragraph[] children) {
        // At a leaf start that is not the area end, trailingSplit is set when the last inserted
        // child can merge with the leaf at the offset; anywhere else, the old leaf's tail is left
        // pending for beginBatch to re-add.
        if (atLeafStart && !atAreaEnd) {
            if (ElementTreeUtil.canMergeElements(area, children[children.length - 1], area.getLeaf(areaOffset))) {
                trailingSplit = true;
            }
        } else {
            pendingNewline = true;
        }
    }

    private void scanSpecialElements(Paragraph[] children) {
        // Finds the last paragraph child, choosing action 1 at a paragraph start and 3 elsewhere,
        // and the last child when it is text. A text last child gets action 1 when it can merge
        // with the leaf at the offset; both actions default to 2.
        lastParaElement = null;
        dAction = 2;
        lastLeaf = null;
        gAction = 2;
        for (int i = children.length - 1; i >= 0; i--) {
            if (children[i].getElementType() == 111) {
                lastParaElement = children[i];
                break;
            }
        }
        if (lastParaElement != null) {
            if (atParaStart) {
                dAction = 1;
            } else {
                dAction = 3;
            }

        }
        // A lone child is never treated as the trailing leaf, since mergeWithLeaf already handles
        // the first text child.
        boolean lastOneText = (children.length > 1 && children[(children.length - 1)].getElementType() == 1);
        if (lastOneText) {
            lastLeaf = children[(children.length - 1)];
            if (ElementTreeUtil.canMergeElements(area, area.getLeaf(areaOffset), lastLeaf)) {
                //合并成一个元素
                gAction = 1;
            }
        }
    }

    private int[] collectTableIds() {
        // Without isSupportFt, no ids are collected. Otherwise, each table in the range with an
        // element adds the id read from its other attributes, growing the array by one per table.
        if (!area.isSupportFt()) {
            return null;
        }
        int[] composeTableIds = null;
        TableModel[] tables = TableUtils.getTablesInRange(area, areaOffset, areaOffset + length);
        for (int i = 0; tables != null && i < tables.length; i++) {
            if (tables[i] != null) {
                Paragraph tableElement = tables[i].getElement();
                if (tableElement != null) {
                    int id = PackedTable.lookup(tableElement.getOtherAttr(), 16048);
                    if (composeTableIds == null) {
                        composeTableIds = new int[]{id};
                    } else {
                        int[] newComposeTableIds = new int[composeTableIds.length + 1];
                        System.arraycopy(composeTableIds, 0, newComposeTableIds, 0, composeTableIds.length);
                        newComposeTableIds[newComposeTableIds.length - 1] = id;
                        composeTableIds = newComposeTableIds;
                    }
                }
            }
        }
        return composeTableIds;
    }

    private void releaseTableIds() {
        // Each collected id names a row in category 89 of the aux sheet; a non-null value there is
        // taken off the document's table list, and the cell is cleared.
        for (int i = 0; composeRows != null && i < composeRows.length; i++) {
            Object id = CodeClassifier.getValue(area.getAuxSheet(), 89, composeRows[i]);
            if (id != null) {
                area.getTableList().remove(id); // choice: category 89 of the aux sheet holds the table models, which the document lists in getTableList
                CodeClassifier.setRangeValue(area, area.getAuxSheet(), 89, composeRows[i], null);
            }
        }
    }

    /**
     * 把table插入到paragraph，并给table填充数据。
     *
     * @param event      事件通知外层数据改变，刷新视图等。
     * @param pathLength 插入时 removed 元素数组的长度。
     * @return 插入后的行号
     */

    public int insertComposeElement(long offs, Paragraph composeElement, int paraRow, Paragraph[][] newElements, int pathLength, DocumentEvent event) {
        synchronized (lock) {
            // Without startEdit, currentRange is set here directly, because the sheet lookups and
            // the layout update below read it.
            currentRange = composeElement;
            Paragraph[] children = new Paragraph[newElements.length];
            for (int i = 0; i < newElements.length; i++) {
                children[i] = newElements[i][0];
            }
            // Removed array of pathLength empty slots; the first element of each row becomes that
            // row's new child.
            Paragraph[] emptyElement = new Paragraph[pathLength];
            Document2 area = event.getDocument();
            // Index relative to the compose element's paragraph row at offs, stored in the
            // NodeInfo.
            int index = paraRow - ElementTreeUtil.paragraphRowOf(area, offs, composeElement);
            event.addNodeInfo(new NodeInfo(area, composeElement, paraRow, index, emptyElement, children));
            //给DS插入行;

            int oldRow = ((CellRange) composeElement).getStartRow();
            ElementTreeUtil.applyRowChange((ComposeElement) composeElement, area, paraRow, 0, 1, emptyElement, children);
            // The row is corrected by how far the compose element's start row moved during the
            // insert; for example, with a start row going from 4 to 6, row 10 becomes 12.
            paraRow = paraRow + ((CellRange) composeElement).getStartRow() - oldRow;


            //填充数据
            for (int row = 0; row < newElements.length; row++) {
                // Column 0 of each row is the row element inserted above; columns from 1 are
                // written as cell values.
                for (int col = 1; col < newElements[row].length; col++) {
                    //这里Table底层的cell Paragraph都被替换;
                    CodeClassifier.setRangeValue(area, composeElement, currentRange.getSheet(area), paraRow + row, col, newElements[row][col]);
                }
            }

            if (currentRange.getSheet(area).getLayoutMode() != 1) {
                //改动table后给table瞬时布局;
                area.getIterator(offs).updateComposeElement(event, (ComposeElement) currentRange);
            }
            ((ChangeEvent) event).setDirFlag(false);

            Paragraph[] documentChildren = new Paragraph[]{currentRange};
            ((ChangeEvent) event).setChildren(documentChildren);

            reset();
            return paraRow;
        }
    }


    /**
     * Removes the specified range of content and updates the changed rows.
     *
     * @param offset the starting offset
     * @param length the length
     * @param task   the change event
     */
    public void applyEdit(long offset, long length, ChangeEvent task) {
        synchronized (lock) {
            // Order matters. refreshRuns records the row changes against the old positions before
            // removeRange shifts the document, and the in-leaf deletion is applied after the
            // shift. Tables are released only after the rows are committed.
            startEdit(offset, length, -2, task);
            refreshRuns(task);
            removeRange(area, offset, length);
            updateLastRun(offset, length, task);
            commitEdits(task);
            releaseTableIds();
            reset();
        }
    }


    /**
     * Lay out changed content removing the specified range of content
     *
     * @param offset the document offset >= 0
     * @param length the length >= 0
     * @param e      for document event
     * @param as     the attributes to check for a needed layout
     */
    public void applyEditWithLayout(long offset, long length, ChangeEvent e, AttributeSet2 as) {
        // commitEdits sets type -1 when a type-4 change recorded no rows; it is raised to 0 when
        // the given attributes still need layout.
        deleteRange(offset, length, e);
        Document2 area = e.getDocument();
        if (e.getType() == -1 && area.getAttributeStyleManager().isNeedLayout(as, area)) {
            e.setType((short) 0);
        }
    }

    public void replaceElements(long offset, long length, Paragraph[] children, int sharedPrefix, ChangeEvent task) {
        synchronized (lock) {
            // An empty range returns at once, before any state is touched.
            if (length == 0) {
                return;
            }
            // Offsets of the new children are aligned before startEdit reads the document.
            adjustOffsets(children, offset, task);
            startEdit(offset, length, sharedPrefix, task);
            beginBatch(children);
            insertRange(area, offset, length, children, needMerge, atParaStart);
            commitEdits(task);
            applyParagraphAttrs(children);
            reset();
        }
    }

    // ---- The edits under the names the document uses.

    /**
     * 从后向前遍历叶子节点, 将同一元素下相连且可合并的 leaf 单元合并为一个。
     */
    public void splitByLeaves(Document2 area, long offset2, long length) {
        // Walks leaves backwards from the end of the range (kept below the area end) to the leaf
        // before offset2 (kept inside its paragraph). Consecutive cells with the same parent that
        // can merge grow a run of cell indexes. When a run breaks, rewriteText joins cells
        // mergeCellIdx..mergeEndCellIdx; for example, mergeable cells 3, 4 and 5 become one.
        ElementCursor path = area.getLeafPath(Math.min(length + offset2, area.getAreaEndOffset(offset2) - 1));
        long offset = area.getLeafStartOffset(Math.max(offset2 - 1, area.getParagraph(offset2).getStartOffset(area)));
        int mergeCellIdx = path.cellIndex;
        int mergeEndCellIdx = path.cellIndex;
        Paragraph mergeElement = path.getElement();
        path.getElement();
        Paragraph next2 = path.element;
        DoorsRecord dsheet = path.node.getSheet(area);
        int row = (int) path.index;
        ElementCursor last = path;
        while (path != null && path.getStartOffset2() >= offset) {
            Paragraph path2 = path.element;
            Paragraph p2 = path.getElement();
            if (path2 == next2 && ElementTreeUtil.canMergeElements(area, p2, mergeElement)) {
                dsheet = path.node.getSheet(area);
                row = (int) path.index;
            } else {
                if (mergeCellIdx < mergeEndCellIdx) {
                    rewriteText(area, dsheet, row, mergeCellIdx, mergeEndCellIdx);
                }
                mergeEndCellIdx = path.cellIndex;
            }
            mergeCellIdx = path.cellIndex;
            mergeElement = path.getElement();
            next2 = path.element;
            path = path.prev();
            if (path != null) {
                last = path;
            }
        }
        // Only the last non-null cursor reached is handed back for reuse.
        ElementCursor.recycle(last);
        // The run still open when the walk stops is joined here.
        if (mergeCellIdx < mergeEndCellIdx) {
            rewriteText(area, dsheet, row, mergeCellIdx, mergeEndCellIdx);
        }
    }

    /**
     * 只处理有改动的行
     */
    protected void refreshRuns(ChangeEvent changeEvent) {
        ElementCursor[] oldPath = changeEvent.getCursors();
        // The end of the range is pulled back by one at the area end, so the path is built on an
        // existing position.
        long changeStart = areaOffset;
        long changeEnd = areaOffset + length;
        changeEnd = changeEnd == area.getAreaEndOffset(changeStart) ? changeEnd - 1 : changeEnd;
        ElementCursor[] newPath = ElementTreeUtil.buildPathArray(area, changeEnd);
        int len = Math.min(oldPath.length, newPath.length);
        int start;
        // start is the first depth whose old node is of type 2, or len when there is none.
        for (start = 0; start < len && oldPath[start].node.getType(area) != 2; start++) {
            // 找到第一个 type 为 2 的层级
        }
        int end = len - 1;
        while (true) {
            if (end <= start) {
                end = start;
                break;
            }
            // end is the deepest depth above start where the old and new paths share the same
            // type-2 node; otherwise it falls back to start. Rows are rebuilt from that common
            // node down.
            if (oldPath[end].node.getType(area) == 2 && oldPath[end].node == newPath[end].node) {
                break;
            }
            end--;
        }

        changeEvent.setCount(end);
        // Row, range, event child, paraRow and baseOffset are set from the common node, as
        // startEdit does for other edits.
        rowIndex = (int) oldPath[end].index;
        Paragraph[] children = new Paragraph[1];
        children[0] = oldPath[end].node;
        currentRange = children[0];
        changeEvent.setChildren(children);
        paraRow = ((ComposeElement) currentRange).getStartParaRow(area);
        baseOffset = ElementTreeUtil.paragraphRowOf(area, areaOffset, children[0]);
        rebuildRuns(oldPath, newPath, end, areaOffset, areaOffset + length);
        // Cursors built for the new path are returned for reuse once the rows are rebuilt.
        for (ElementCursor element : newPath) {
            ElementCursor.recycle(element);
        }
    }

    public void deleteRange(long offset, long length, ChangeEvent changeEvent) {
        // When the range runs past the paragraph at the last cursor, it is removed in two passes:
        // from offset to that paragraph's end, then from the start of the paragraph holding end -
        // 1 up to end. For example, offset 10, length 30 and a paragraph ending at 25 give edits
        // (10, 15) and then (35, 5) when the last paragraph starts at 35.
        Document2 area = changeEvent.getDocument();
        ElementCursor[] paths = changeEvent.getCursors();
        ElementCursor path = paths[paths.length - 1];
        Paragraph para = path.node.getChildOfIndex(area, path.index);
        long offset2 = para.getEndOffset(area);
        long end = offset + length;
        if (offset2 < end) {
            editRange(offset, offset2 - offset, changeEvent);
            para = area.getParagraph(end - 1);
            long start = para.getStartOffset(area);
            editRange(start, end - start, changeEvent);
        } else {
            editRange(offset, length, changeEvent);
        }
    }

    private void removeRange(Document2 area, long offset, long length) {
        // Shifts the document offsets for the removed range.
        area.removeOffset(offset, length, true);
    }

    /**
     * Moves compose runs to the front, then commits each run with changes in order. start stays 1
     * only when no run had changes; that sets the direction flag for change types 1 and 2, and
     * marks type 4 as -1 so applyEditWithLayout can upgrade it.
     */
    private void commitEdits(ChangeEvent task) {
        int len = runs.size();
        int start = 1;
        //ComposeElement 优先处理
        for (int i = 0; i < len; i++) {
            ElementRun get = runs.get(i);
            if (get.element instanceof ComposeElement && i != 0) {
                runs.remove(i);
                runs.add(0, get);
            }
        }
        for (int i = 0; i < len; i++) {
            ElementRun run = runs.get(i);
            int removeLen = run.removed.size();
            Paragraph[] removed = new Paragraph[removeLen];
            run.removed.toArray(removed);
            int addLen = run.added.size();
            Paragraph[] added = new Paragraph[addLen];
            run.added.toArray(added);
            if (removeLen > 0 || addLen > 0) {
                commitRun(task, run.element, run.index, run.relativeIndex, removed, added);
                start = 0;
            }
        }

        notifyComposeChange(task);

        task.setDirFlag(start != 0 && (task.getChangeType() == 2 || task.getChangeType() == 1));

        if (start != 0 && task.getChangeType() == 4) {
            task.setType((short) -1);
        }


    }

    private void popRun() {
        // Takes the top run off the stack and keeps it in runs only when it recorded a change;
        // unchanged runs are dropped.
        ElementRun stackGet = runStack.get(runStack.size() - 1);
        runStack.remove(runStack.size() - 1);
        if (stackGet.added.size() > 0 || stackGet.removed.size() > 0) {
            runs.add(stackGet);
        }
    }


    /**
     * 使用一个ElementRun 来跟踪元素, 这样就不用重复搜索；
     * 该类和路径元素对应, 记录元素的增删改动。
     */
    public class ElementRun {
        /**
         * The entry of the node.
         */
        Paragraph element;
        /*
         * 当前行号
         * */
        int index;
        /**
         * Relative index to the parent.
         */
        int relativeIndex;
        /**
         * Elements to insert into and remove from the element's rows. extra holds children moved
         * out of a split paragraph until beginBatch appends them.
         */
        ArrayList<Paragraph> added;
        ArrayList<Paragraph> removed;
        ArrayList<Paragraph> extra;
        /**
         * Set for the run of a paragraph made by createSplitElement; appendElement then leaves the
         * old leaf out of removed.
         */
        boolean fromCache;

        /**
         * Number of child rows: a paragraph counts the row elements at its start offset, and a
         * compose element counts its start to end paragraph rows. Any other element logs an error
         * and yields 0.
         */
        int getRowCount() {
            if (element.getElementType() == 111) {
                return ElementTreeUtil.rowElementCount(area, element.getStartOffset(area));
            } else if (element instanceof ComposeElement) {
                ComposeElement composeElement = (ComposeElement) element;
                return composeElement.getEndParaRow(area) - composeElement.getStartParaRow(area);
            } else {
                ErrorLog.logError("WP235002", new Exception("Not Support Element type"));
            }
            return 0;
        }

        /**
         * Child lookup through the outer instance's current range and baseOffset, so it is valid
         * only during an edit.
         */
        Paragraph getElementAt(int index) {
            return ElementTreeUtil.childElementAt(area, currentRange.getSheet(area), element, index, baseOffset);
        }

        /**
         * Reinitialises a run for reuse; lists are created only when absent, and existing ones
         * keep their contents.
         */
        ElementRun init(Paragraph newElement, int row, int relativeIdx, boolean formCache) {
            element = newElement;
            relativeIndex = relativeIdx;
            index = row;
            fromCache = formCache;
            if (added == null) {
                added = new ArrayList<Paragraph>();
            }
            if (removed == null) {
                removed = new ArrayList<Paragraph>();
            }
            if (extra == null) {
                extra = new ArrayList<Paragraph>();
            }
            return this;
        }

        @Override
        public String toString() {
            return "parent:" + element + "relaticeIndex:" + relativeIndex + "added: " + added + "\nremoved: " + removed + "\n";
        }
    }

    /**
     * Hands out ElementRun objects, taking the last pooled one when the pool is not empty and
     * otherwise creating a new run on the shared editor.
     */
    private static class LayoutPool {
        private static LayoutPool INSTANCE = new LayoutPool();
        private List<ElementRun> pool;

        public LayoutPool() {
            pool = new ArrayList<>(11);
        }

        public static LayoutPool getInstance() {
            return LayoutPool.INSTANCE;
        }

        public ElementRun obtain(Paragraph path, int index, int relativeIndex, boolean fromCache) {
            ElementRun res = null;
            synchronized (this) {
                // Removal from the pool is synchronised so that two callers never receive the same
                // run.
                int size = pool.size();
                if (size > 0) {
                    res = pool.remove(size - 1);
                    res.init(path, index, relativeIndex, fromCache);
                }
            }
            return (res != null) ? res : ParagraphEditor.INSTANCE.new ElementRun().init(path, index, relativeIndex, fromCache);
        }
    }
}
