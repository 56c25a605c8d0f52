/*
 * Copies a document range into a SheetNode proxy and later lays that proxy back into a document at
 * a new offset. createProxy runs locateSheets and fillViewInfo through initLayout and layoutBlock,
 * copying paragraphs, leaves and table rows into sheets of the given DoorsDocument and recording
 * each copy as a seven-int element row. When row layout is needed it then runs buildRowElements,
 * which copies section elements. buildRowElements reads startPartial and rowCount left by
 * fillViewInfo, so it has to run after the main copy. restoreProxy accepts only nodes of kind 111,
 * replays each int[][] block through layoutSection and layoutElements, merges section elements,
 * then flushes styles, fires structure and insert events and closes the undo edit. State passes
 * between these steps through fields such as sheet, the child indexes, structEvent, undoEdit,
 * offsetDelta and the flags set by invoke.
 */
package emo.wp.model;

import app.doors.Disposable;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import emo.doc.model.AttributeSet2;
import app.doors.CellRangeUtils;
import app.doors.Disposable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.ProxyDocument.ProxyRecord;
import emo.simpletext.model.edit.AbstractEdit;
import emo.simpletext.table.TableHelper;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.edit.RemoveEdit;
import emo.wp.model.proxy.ProxyDocument;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 段落布局类
 */
public class ParagraphLayout implements ProxyDocument {

    /**
     * Set by invoke from any int[] argument and passed on to filterParagraphs, pasteContent and
     * pasteSelection; it is null until invoke supplies one.
     */
    protected int[] indexArray;
    /**
     * True when the range covers exactly one table from its start offset to its end offset;
     * fillViewInfo then copies that table cell by cell and leaves startPartial and endPartial
     * unset.
     */
    protected boolean cellOnly;
    /**
     * Change event from the latest layoutElements call; restoreProxy fires structure and insert
     * updates from it and passes its offset and length to the table re-justification.
     */
    protected DocumentEvent structEvent;
    /**
     * Set by captureRangeState; when true buildRowElements copies one more section, marks the node
     * hidden and stores the document tab.
     */
    protected boolean atAreaEnd;
    /**
     * First section index of the range; buildRowElements starts its loop here.
     */
    protected int startSectionIndex;
    /**
     * Section index at the range end; buildRowElements stops before it, or one past it when
     * atAreaEnd holds.
     */
    protected int endSectionIndex;
    /**
     * Sheet from which buildRowElements copies section elements, taken from the iterator at the
     * range start.
     */
    protected DoorsRecord paragraphSheet;
    /**
     * Row in paragraphSheet that buildRowElements reads and records in each triple it adds to the
     * cell-range list.
     */
    protected int rangeRow;
    /**
     * Child index of the range's first position in the common element or section; fillViewInfo
     * loops from here to endChildIndex inclusive.
     */
    protected int startChildIndex;
    /**
     * Child index of the range's last position, taken from offset + span - 1 (or offset when span
     * is 0).
     */
    protected int endChildIndex;
    /**
     * Record that holds the children found by locateSheets; fillViewInfo reads each child from it
     * with getCell(sheet, i, 0).
     */
    protected DoorsRecord sheet;
    /**
     * Target record set passed to createProxy; each copied paragraph, leaf and section is written
     * into one of its sheets.
     */
    protected DoorsDocument sheetFactory;
    /**
     * Document from the latest createProxy or restoreProxy call, used by the methods that take no
     * document argument.
     */
    protected Document2 document;
    /**
     * Set when the first child is a table that the range covers only in part; buildRowElements
     * then shifts section rows by rowCount - 1.
     */
    protected boolean startPartial;
    /**
     * Set when the last child is a table that the range covers only in part.
     */
    protected boolean endPartial;
    /**
     * Counts the table paragraph rows copied cell by cell in fillViewInfo, one for each column-0
     * paste.
     */
    protected int rowCount;
    /**
     * Paragraphs resolved from the node's current int[][] block in layoutSection, then filtered
     * and styled by layoutParagraphs before layoutElements inserts them.
     */
    protected Paragraph[] sections;
    /**
     * When true, fillViewInfo also builds the layout context, skip ranges and bullet-text map that
     * the node keeps for display.
     */
    protected boolean buildView = true;
    /**
     * Set from a Boolean at position 0 of invoke; when true, copyRangeAttrs skips FUtilities.copy.
     */
    @Deprecated
    private boolean skipCopy;
    /**
     * Set from a Boolean at position 1 of invoke; when true, flushPendingStyles skips
     * pasteContent.
     */
    @Deprecated
    private boolean skipUpdate;
    /**
     * The styleType
     */
    protected short styleType;
    /**
     * When true, finishStyles only records its offset and length, and applyDeferred performs the
     * pasteSelection later.
     */
    protected boolean deferSave;
    /**
     * RemoveEdit that layoutElements registers; for flag-B nodes it stays open until restoreProxy
     * has re-justified tables and fired events.
     */
    private RemoveEdit undoEdit;
    /**
     * Offset saved by finishStyles while saving is deferred; -1 means nothing has been recorded,
     * and applyDeferred checks that it is not negative.
     */
    private long deferredOffset;
    /**
     * Length saved together with deferredOffset, already including offsetDelta.
     */
    private long deferredLength;
    /**
     * Length change returned by rejustTablesAfterPaste; finishStyles adds it to the node's value
     * so the second save covers the shifted range.
     */
    private int offsetDelta;

    /**
     * Constructor
     *
     * @param styleType
     */
    protected ParagraphLayout(short styleType) {
        // Passed to each SheetNode that createProxy builds.
        this.styleType = styleType;
        deferSave = false;
        // -1 marks that no deferred selection is pending.
        deferredOffset = -1;
        deferredLength = -1;
    }

    /**
     * Looks up an index in the element's other-attribute table under key 16048 and returns the
     * TableModel stored in row 89 of the given sheet at that index. It returns null for a null
     * element.
     */
    private TableModel getSpecialAttr(Paragraph element, DoorsRecord sheet) {
        if (element == null) {
            return null;
        }
        int index = PackedTable.lookup(element.getOtherAttr(), 16048);
        return (TableModel) sheet.getRaw(89, index);
    }

    /**
     * 从右向左排列时，对顶层段落所属的表格重新排版
     *
     * @param document
     * @param offset
     */
    private final void applyRtlToParas(Document2 document, long offset, Paragraph[] paragraphs) {
        // The text direction stays 0 unless the area mask of offset is 0 and a paragraph range
        // exists there, so only paragraphs pasted into the main area can take a right-to-left
        // relayout.
        long sub = WpTextUtils.getAreaMask(offset);
        int textDirection = 0;
        if (sub == 0) {
            Paragraph span = document.getRange(offset);
            if (span != null) {
                textDirection = document.getAttributeStyleManager().getTextDirection(span);
            }
        }

        // Only direction 1 changes anything; every other value leaves the paragraphs as they are.
        if (textDirection == 1) {
            for (int i = 0; i < paragraphs.length; i++) {
                Paragraph span = paragraphs[i];
                if (span == null) {
                    continue;
                }
                // 0 means top level paragraph
                if (span.getLevel(document) != 0) {
                    continue;
                }
                TableModel table = ElementTreeUtil.paragraphOf(document, span);
                // Each top-level paragraph that belongs to a table gets the table flag set and a
                // relayout attribute applied through the document's aux sheet.
                if (table != null) {
                    table.getTableAttr().setTableFlag(true);
                    SimpleAttributeSet sas = new SimpleAttributeSet();
                    document.getAttributeStyleManager().setNeedRaoPai(sas, true);
                    TextRangeElement l = (TextRangeElement) span;
                    l.applyAttributes(sas, document.getAuxSheet());
                }
            }
        }
    }

    private void applyParaStyles(SheetNode oldNode, long offset, Paragraph[] elements) {
        // Read-only documents keep the pasted paragraphs unchanged.
        if (!((WPDocument) document).isEditable()) { // choice: read-only = not editable
            return;
        }
        // The paragraph at the insertion offset supplies the direction, borders and tab stops
        // copied onto the pasted paragraphs.
        Paragraph span = document.getParagraph0(offset);
        AttributeStyleManager asm = (AttributeStyleManager) document.getAttributeStyleManager();
        int[] ps = asm.getOtherIntAttr(span);
        // The node's own selected flag gives the section-break state unless the node has a parent,
        // in which case the parent's flag is used.
        boolean isSectionBreak = oldNode.selected;
        if (oldNode.getParent() != null) {
            isSectionBreak = oldNode.getParent().selected;
        }

        // When the target paragraph has integer attributes, each top-level pasted paragraph takes
        // its direction (if non-zero), its borders (only if it has none of its own) and tab stops
        // built from those integers.
        if (ps != null) {
            int textDirection = asm.getTextDirection(span);
            for (int i = 0; i < elements.length; i++) {
                if (elements[i] == null) {
                    continue;
                }
                if (elements[i].getLevel(document) != 0) {
                    continue;
                }
                SimpleAttributeSet sas = new SimpleAttributeSet();

                if (textDirection != 0) {
                    asm.setTextDirection(sas, textDirection);
                    // addAttrToElement returns the id of the merged attribute set; resetAttrMemory
                    // follows each merge before the next element is handled.
                    int id = asm.addAttrToElement(elements[i], null, sas);
                    elements[i].setAttrsID(id, document);
                    asm.resetAttrMemory();
                }
                if (asm.getBorderSetting(span) != null) {
                    if (asm.getBorderSetting(elements[i]) == null) {
                        asm.setBorderSetting(sas, asm.getBorderSetting(span));
                        asm.setParaAboveBorder(sas, asm.getParaAboveBorder(span));
                        asm.setParaBelowBorder(sas, asm.getParaBelowBorder(span));
                        asm.setParaLeftBorder(sas, asm.getParaLeftBorder(span));
                        asm.setParaRightBorder(sas, asm.getParaRightBorder(span));
                        asm.setParaCentreBorder(sas, asm.getParaCentreBorder(span));
                        int id = asm.addAttrToElement(elements[i], null, sas);
                        elements[i].setAttrsID(id, document);
                        asm.resetAttrMemory();
                    }

                }
                // The paragraph's other attributes are loaded into the set so that the tab stops
                // are merged with them rather than replacing them when written back.
                sas.setAttributes(elements[i].getOtherAttr());
                asm.setTabStops(sas, new PageSetup(ps));

                elements[i].setOtherAttr(sas.getAttributes(document));
            }
        } else {
            // Without target integer attributes, the only change is for a section-break node: key
            // 32654 is removed from the other attributes of each top-level paragraph.
            if (isSectionBreak) {
                SimpleAttributeSet sas = new SimpleAttributeSet();
                for (int i = 0; i < elements.length; i++) {
                    if (elements[i] == null) {
                        continue;
                    }
                    if (elements[i].getLevel(document) != 0) {
                        continue;
                    }
                    short[] offs = elements[i].getOtherAttr();
                    if (offs != null) {
                        sas.setAttributes(offs);
                        sas.removeAttr(32654);
                        elements[i].setOtherAttr(sas.getAttributes(document));
                    }
                }
            }
        }
    }

    /**
     * 判断当前范围是否只包括单个表格的所有单元格
     *
     * @param document
     * @param offset
     * @param span
     * @return
     */
    private boolean isSingleCellRange(Document2 document, long offset, long span) {
        // A frozen or busy document never counts as a single-table range.
        WPDocument doc = (WPDocument) document;
        if (doc.isFrozen()) {
            return false;
        }
        if (doc.isBusy()) {
            return false;
        }
        long end = offset + span;
        TableModel[] tables = TableUtils.getTablesInRange(document, offset, end);
        if (tables != null && tables.length > 0 && tables[0] != null) {
            int tableCount = 0;
            // Counts the non-null tables and stops as soon as a second one appears; for tables
            // [T1, null, T2] the count reaches 2 at index 2 and the method returns false.
            for (int i = 0; i < tables.length; i++) {
                if (tables[i] != null) {
                    tableCount++;
                }
                if (tableCount > 1) {
                    return false;
                }
            }
            // The single table must match the range exactly: with offset 100 and span 50, a table
            // from 100 to 150 gives true and one from 100 to 160 gives false.
            return tables[0].getStartOffset() == offset && tables[0].getEndOffset() == end;
        } else {
            return false;
        }
    }

    /**
     * 确定范围是否从表格起始位置开始
     *
     * @param document
     * @param offset
     * @param span
     * @return
     */
    private boolean startsAtCellStart(Document2 document, long offset, long span) {
        // True when the first table found in the range starts exactly at offset.
        TableModel[] tables = TableUtils.getTablesInRange(document, offset, offset + span);
        return tables != null && tables.length > 0
                && tables[0] != null && tables[0] != null
                && tables[0].getStartOffset() == offset;
    }

    /**
     * 范围末尾样式应用
     *
     * @param document
     * @param offset
     * @param span
     * @param oldNode
     */
    private void applyEndOfRangeStyle(Document2 document, long offset, long span, SheetNode oldNode) {
        // end1 is the range end when that lies before the area end, otherwise the area's last
        // position; with area end 200, offset 150 and span 60 it gives 199, which keeps the lookup
        // inside the area.
        long areaEnd = document.getAreaEndOffset(offset);
        long end1 = areaEnd > offset + span ? offset + span : areaEnd - 1;
        Paragraph p = document.getParagraph(end1);
        boolean oldEnd = p.getStartOffset(document) == offset + span;
        boolean newEnd = p.getEndOffset(document) == offset + span;
        // When the range end is neither the start nor the end of that paragraph, the range ends
        // inside a paragraph, so that paragraph's style and based style are carried into the node.
        if (!oldEnd && !newEnd) {
            p = document.getParagraph(offset + span);
            DocumentEditHelper.applyParagraphStyle(p, document, oldNode);
            AttributeStyleManager sm = (AttributeStyleManager) document.getAttributeStyleManager();
            int styleType = sm.getBasedStyle(p);

            // The node type changes only if the based style resolves to an existing style.
            if (sm.getStyle(styleType) != null) {
                oldNode.setType(styleType);
            }
        }
    }

    @Override
    public SheetNode createProxy(Document2 document, long offset, long span, DoorsDocument records) {
        // A null record set yields no proxy.
        if (records == null) {
            return null;
        }
        // The factory and document are stored because layoutBlock, fillViewInfo and
        // buildRowElements read them from fields.
        sheetFactory = records;
        this.document = document;
        SheetNode node = new SheetNode(styleType, records, document);
        cellOnly = isSingleCellRange(document, offset, span);
        // A range inside a table that is not exactly one whole table is marked with flag 10, and
        // also with flag 11 when it begins at a table start.
        if (!cellOnly && TableUtils.isRangeInTable(document, offset, offset + span)) {
            node.setFlag(10, true);
            if (startsAtCellStart(document, offset, span)) {
                node.setFlag(11, true);
            }
        }
        node = initLayout(document, offset, span, node);

        // Nothing was captured when the node has no cell ranges and no extras, so no proxy is
        // returned.
        if (node.getCellRangesFinal() == null && node.countExtras() == 0) {
            return null;
        }
        copyRangeAttrs(node);
        // Row layout reads startPartial and rowCount set during initLayout, so it has to follow
        // it.
        if (WpTextUtils.needsRowLayout(document, offset)) {
            node = layoutWithRows(document, offset, span, node);
        }
        // Runs last, so that a range ending inside a paragraph gives the node that paragraph's
        // style and type.
        applyEndOfRangeStyle(document, offset, span, node);
        return node;
    }

    /**
     * Offset and span are stored on the node before the copy; copyRangeAttrs later reads the
     * node's total size and value for its range.
     */
    protected SheetNode initLayout(Document2 document, long offset, long span, SheetNode oldNode) {
        oldNode.setTotalSize(offset);
        oldNode.setBaseValue(span);
        layoutBlock(document, offset, span, oldNode);
        return oldNode;
    }

    /**
     * Empty hook called by insertSectionElements just before section elements are merged.
     */
    protected void beforeLayout() {

    }

    /**
     * 取得与指定范围相关的表格
     *
     * @param document
     * @param offset
     * @param span
     */
    protected void locateSheets(Document2 document, long offset, long span) {
        // end is the last position inside the range: offset 10 with span 5 gives 14, and a zero
        // span gives offset itself.
        Paragraph span0 = ElementTreeUtil.commonElementOfRange(document, offset, span);
        long end = offset + (span > 0 ? span - 1 : 0);
        if (span0 != null) {
            sheet = span0.getSheet(document);
            startChildIndex = (int) span0.getChildIndex(document, offset);
            endChildIndex = (int) span0.getChildIndex(document, end);
        } else {
            // Without a common element, the section at offset supplies the sheet and both child
            // indexes.
            sheet = document.getSection(offset).getSheet(document);
            startChildIndex = (int) document.getSection(offset).getChildIndex(document, offset); // choice: getChildIndexAt read as the child index in the section whose sheet is taken above
            endChildIndex = (int) document.getSection(offset).getChildIndex(document, end);
        }
    }

    /**
     * 对指定的子信息节点进行布局，基本上每一个节点对应一个表格.
     *
     * @param document The document
     * @param offset The start offset
     * @param gap The length
     * @param oldNode The old node
     * @param extraIndex The table index
     */
    protected void layoutSection(Document2 document, long offset, long gap, SheetNode oldNode, int extraIndex) {
        // Cleared first so that the flag reports only whether this call inserted a newline.
        oldNode.setChanged(false);
        // 段首增加回车的处理
        if (oldNode.isStyleA() && !ContentTypeUtil.isSimpleEditor(document.getContentType()) // choice: flag A is the one-special-paragraph copy (both writers: beforeEmpty / getParagraphCount0 == 1 && type != 0) that must start a paragraph
                && offset != document.getParagraph(offset).getStartOffset(document)) {
            ((WPDocument) document).insertString(offset, String.valueOf('\n'), document.getLeaf(offset).getAttributes());
            // The copied paragraphs go after the new newline, so with offset 40 inside a paragraph
            // spanning 30 to 60 the newline goes in at 40 and the layout continues from 41, which
            // is also stored as the node's start.
            offset += 1;
            oldNode.setChanged(true);
            oldNode.setStartOffset(offset);
        }
        // Resolves the int[][] block at extraIndex into paragraph objects; the paragraph styling
        // and filtering step needs them before layoutElements inserts them.
        sections = oldNode.resolveCells(document, (int[][]) oldNode.getExtraAt(extraIndex));
        layoutParagraphs(oldNode, offset);
        layoutElements(document, offset, gap, oldNode, extraIndex, sections);
        // The document's table list is rebuilt after the replacement, so that later lookups by
        // offset see the inserted tables.
        TableUtils.rebuildTableList(document);
    }

    /**
     *
     * @param document
     * @param offset
     * @param span
     * @param oldNode
     * @param extraIndex
     * @param elements
     */
    protected void layoutElements(Document2 document, long offset, long span,
            SheetNode oldNode, int extraIndex, Paragraph[] elements) {
        // A null element array leaves the document, structEvent and undoEdit unchanged.
        if (elements == null) {
            return;
        }
        // Flag 9 is set only while elements are replaced and bidi is applied, and cleared right
        // after.
        document.setFlag(9, true);
        // The snapshot before the replacement and the one after it are both stored in the
        // RemoveEdit so that undo can restore the earlier state.
        Object[] objs1 = document.getPM().save();
        ChangeEvent event = new ChangeEvent(document, offset, span, 1, 0);
        ParagraphEditor.INSTANCE.replaceElements(offset, span, elements, -2, event);
        document.getBidiStrategy().applyBidi(document, offset, span, true);
        document.setFlag(9, false);
        structEvent = event;
        if (document.getUndoFlag()) {
            Object[] objs2 = document.getPM().save();
            // The edit is registered only when undo is on; for nodes without flag B it is ended at
            // once, otherwise restoreProxy ends it after table re-justification and events.
            document.fireUndoableEditUpdate(undoEdit = new RemoveEdit(document, offset, span, objs1, objs2));
            if (!oldNode.isStyleB()) { // choice: flag B, the one setStyleFlags flag left once A, C and D are read above
                undoEdit.end();
            }
        }
    }

    /**
     *
     * @param document
     * @param offset
     * @param oldNode
     */
    @Override
    public void restoreProxy(Document2 document, long offset, SheetNode oldNode) {
        if (oldNode == null) {
            return;
        }
        // Only nodes that fillViewInfo marked with kind 111 can be restored.
        if (oldNode.getKind() != 111) {
            return;
        }
        this.document = document;

        boolean sectionEnd = oldNode.isStyleD(); // choice: flag D is the section-tail test both writers give fourth (WPDocument setPasteContext isSectionTail, DocumentEditHelper.updateParagraphFlags setStyleFlags getSectionIndex == getSectionCount - 1)
        boolean sectionStart = oldNode.isStyleC(); // choice: flag C is setPasteContext's sectionStart (WPDocument tests it with area type 0 as here)
        // Section elements are merged only for a section-start node at area mask 0 when no table
        // begins at offset.
        boolean cellFirst = WpTextUtils.getAreaMask(offset) == 0 && sectionStart
                && !TableUtils.hasTableAt(document, offset);

        TableModel table = TableUtils.getTableContaining(offset, document);
        // The in-flag is false only when a table starts exactly at the paste offset.
        if (table == null || table.getStartOffset() != offset) {
            oldNode.setInFlag(true);
        } else {
            oldNode.setInFlag(false);
        }
        int extraCount = oldNode.countExtras();
        long blockOffset = offset;
        // Each int[][] block is laid out at its own offset, one after the other: blocks of sizes
        // 30 and 20 at offset 100 go to 100 and then 130.
        for (int i = 0; i < extraCount; i++) {
            if (oldNode.getExtraAt(i) instanceof int[][]) {
                long blockSize = oldNode.getValueAt(i);
                layoutSection(document, blockOffset, blockSize,
                        oldNode, i);
                blockOffset += blockSize;
            }
        }
        if (cellFirst) {
            insertSectionElements(document, offset, sectionEnd,
                    oldNode);
        }
        // A start offset that is not positive, because no newline was inserted, is replaced by the
        // paste offset, so the flush and finish steps cover the pasted range.
        if (oldNode.getStartOffset() <= 0) {
            oldNode.setStartOffset(offset);
        }
        // For flag-B nodes the pending styles are flushed before tables are re-justified over
        // structEvent's range; the returned length change is kept both as the node's lost value
        // and as offsetDelta.
        if (oldNode.isStyleB()) {
            flushPendingStyles(oldNode);
            oldNode.setLost(0);
            offsetDelta = 0;
            oldNode.setLost(offsetDelta = TableUtils
                    .rejustTablesAfterPaste(document, structEvent.getOffset(),
                            structEvent.getLength()));
        }
        // Other nodes flush styles without re-justifying tables.
        if (!oldNode.isStyleB()) {
            flushPendingStyles(oldNode);
        }
        // The structure update goes out before the insert update, and both use the range of the
        // last replacement.
        if (structEvent != null) {
            ((WPDocument) document).fireStructureUpdate(structEvent);
        }
        if (structEvent != null) {
            ChangeEvent event = new ChangeEvent(document, structEvent.getOffset(),
                    structEvent.getLength(), 1, 0);
            ((WPDocument) document).fireInsertUpdate(event);
        }
        // Closes the edit left open by layoutElements for flag-B nodes, once the table and event
        // work is part of it.
        if (oldNode.isStyleB() && undoEdit != null) {
            undoEdit.end();
        }
        // finishStyles uses the start offset set above plus offsetDelta; the start is then reset
        // to -1 so that a later flush or finish on this node does nothing.
        finishStyles(oldNode);
        oldNode.setStartOffset(-1);
    }

    /**
     * 插入节元素
     *
     * @param document The document
     * @param offset The offset
     * @param gap Whether the range ends with a section
     * @param oldNode The old node
     */
    protected void insertSectionElements(Document2 document, long offset, boolean gap, SheetNode oldNode) {
        // The cell ranges here are the section-element triples stored by buildRowElements; an
        // empty result means there is nothing to merge.
        Paragraph[] elements = oldNode.resolveCells(document, oldNode.getCellRanges());
        if (elements == null || elements.length == 0) {
            return;
        }
        beforeLayout();
        // The hidden flag was set from atAreaEnd in buildRowElements, so it tells whether the
        // copied range reached the end of its area.
        boolean selected = oldNode.isHidden();
        mergeSectionElements(document, elements, offset, gap, selected);
        // When the range reached the area end and the paste lands at a section end, the document
        // tab recorded at copy time is restored unless it is -1.
        if (selected && gap) {
            float tab = oldNode.getScale();
            if (tab != -1) {
                SimpleAttributeSet sas = new SimpleAttributeSet();
                document.getAttributeStyleManager().setDocTab(sas, tab);
                document.setDocAttributes(sas);
            }
        }
    }

    protected void fillViewInfo(Document2 document, SheetNode childNode, long offset, long span) {
        ArrayList<int[]> skipRanges = null;
        HashMap<int[], String> textMap = null;
        LayoutContext layoutContext = null;
        AttributeStyleManager sm = (AttributeStyleManager) document.getAttributeStyleManager();
        // The layout context, skip ranges and text map exist only when buildView is true; every
        // later use is guarded by that flag.
        if (buildView) {
            layoutContext = new LayoutContext();
            sm.fillDocAttrForView((AttributeSet2) document, layoutContext);
            layoutContext.textModel.contentKind = document.getContentType(); // choice: the context's content kind, as ElementFactory and WPDocumentTextUtil set it after fillDocAttrForView (read by AttributeStyleManager.isReversionHidden)
            skipRanges = new ArrayList<int[]>();
            textMap = new HashMap<int[], String>();
        }
        // A source sheet whose index is from 165537 up to (not including) 199999 has its copies
        // written into the document's aux sheet id instead of the source sheet id.
        boolean inAuxRange = sheet.getSheetIndex() >= 165537 && sheet.getSheetIndex() < 199999;
        // First value of every seven-int element row: 1 for a kind-1 source sheet, else 0.
        int kindFlag = sheet.getKind() == 1 ? 1 : 0;
        int sheetId1 = sheet.getSheetIndex();
        int sheetId2 = document.getAuxSheet().getSheetIndex();
        int sheetId = inAuxRange ? sheetId2 : sheetId1;
        // offsetEnd is exclusive, while end1 is the last position inside the range and limits leaf
        // indexes below.
        long offsetEnd = offset + span;
        long end1 = offset + (span > 0 ? span - 1 : 0);
        ArrayList<int[]> elements = new ArrayList<int[]>();
        // Running document offset of the leaf being copied; it starts at the leaf that contains
        // offset and grows as leaves or whole paragraphs are consumed.
        long eleStart = document.getLeafStartOffset(offset);
        ArrayList<long[]> symbolList = new ArrayList<long[]>();
        for (int i = startChildIndex; i <= endChildIndex; i++) {
            Paragraph spanInfo = (Paragraph) CodeClassifier.getCell(sheet, i, 0);
            // The walk stops at the first missing child.
            if (spanInfo == null) {
                break;
            }
            if (i == this.startChildIndex) {
                int type = sm.getParaSpecialType(spanInfo);
                // A first child of special type -48, 1 or 0 marks the node as having a special
                // start.
                if (type == -48 || type == 1 || type == 0) {
                    childNode.setSpecialStart(true);
                }
            }
            // Only the first and last children can be tables that the range cuts, so table
            // handling is limited to them.
            if (i == startChildIndex || i == endChildIndex) {// 头尾单元
                TableModel table = ElementTreeUtil.paragraphOf(document, spanInfo);
                if (table != null) {
                    // 判断表格单元的拆分
                    boolean crossing = (offset > table.getStartOffset() && offsetEnd > table.getEndOffset())
                            || (offset < table.getStartOffset() && offsetEnd < table.getEndOffset());
                    // Range inside the table, or cellOnly, leads to the cell-by-cell copy; a table
                    // wholly inside the range without cellOnly falls through to the plain
                    // paragraph copy; a crossing range goes to the row-clone branch.
                    if (table.getStartOffset() >= offset && table.getEndOffset() <= offsetEnd && !cellOnly || !crossing) {
                        if (table.getStartOffset() < offset || table.getEndOffset() > offsetEnd || cellOnly) {
                            if (!cellOnly) {
                                if (i == startChildIndex) {
                                    startPartial = true;
                                } else {
                                    endPartial = true;
                                }
                            }
                            int tableSheetId = sheetId1;
                            ComposeElement ce;
                            // Walks the table cell by cell until the table end or the range end,
                            // taking the next start from each cell's end offset.
                            for (; eleStart < table.getEndOffset() && eleStart < offsetEnd; eleStart = ce.getEndOffset(document)) {
                                ce = (ComposeElement) table.getCell(eleStart, document).getContent(); // choice: the cell element is its content, first-commit twin TableModelOps:2808
                                DoorsRecord tableSheet = ce.getSheet(document);
                                tableSheetId = tableSheet.getSheetIndex();
                                int tableKind = tableSheet.getKind() == 1 ? 1 : 0;
                                int startRow = ce.getStartParaRow(null);
                                int endRow = ce.getEndParaRow(null);
                                for (int j = startRow; j < endRow; j++) {
                                    int cols = tableSheet.rowLength(j);
                                    Paragraph cellspan = null;
                                    for (int k = 0; k < cols; k++) {
                                        if (CodeClassifier.getCell(tableSheet, j, k) == null) {
                                            continue;
                                        }
                                        DoorsRecord paraSheet = sheetFactory.getSheetRecord(sheetId2);
                                        // A kind-1 paragraph sheet gets a fresh object slot for
                                        // each cell paragraph; other kinds reuse row j.
                                        int pIndex = (paraSheet.getKind() == 1) ? paraSheet.addObjects((Object[]) null) : j;
                                        int paraIndex;
                                        int attr;
                                        // Column 0 holds the paragraph itself and is recorded with
                                        // marker 4259840 and counted in rowCount; later columns
                                        // are leaves and use marker 4325376.
                                        if (k == 0) {
                                            paraIndex = DocumentEditHelper.pasteRange(tableSheet, j, 0, pIndex, paraSheet, tableSheetId);
                                            rowCount++;
                                            if (buildView) {
                                                cellspan = (Paragraph) CodeClassifier.getCell(tableSheet, j, 0);
                                                if (ElementTreeUtil.hasExtraAttr(document, cellspan)) {
                                                    TableModel table1 = getSpecialAttr(CodeClassifier.getCell(tableSheet, j, 0),
                                                            document.getAuxSheet());
                                                    DoorsRecord sheet1 = childNode.getDoc().getSheet(document.getAuxSheet().getSheetIndex());
                                                    TableModel table2 = getSpecialAttr(
                                                            (Paragraph) childNode.getRangeContent(sheetId2, tableKind, pIndex, paraIndex), sheet1);
                                                    SheetNode.collectHiddenRanges(document, document.getAuxSheet(), table1, sheet1, table2,
                                                            skipRanges, textMap, layoutContext);
                                                } else {
                                                    // For a paragraph without extra attributes, its
                                                    // visible bullet or number text is stored in
                                                    // textMap, keyed by sheet index, slot and copied
                                                    // index.
                                                    int bnIndex = sm.getShowBNIndex(spanInfo);
                                                    byte bnLevel = sm.getBNLevel(spanInfo);
                                                    if (TableHelper.hasAuxSheetEntry(document, bnIndex, bnLevel)
                                                            && !sm.isHideBulletNumber(spanInfo)
                                                            && !BNUtility.isInPG(document.getContentType())) {
                                                        Object text = BNUtility.getListText(document, bnIndex, bnLevel,
                                                                sm.getParaListSequences(spanInfo, bnLevel), true);
                                                        if (text instanceof String) {
                                                            textMap.put(new int[]{paraSheet.getSheetIndex(), pIndex, paraIndex},
                                                                    (String) text);
                                                        }
                                                    }
                                                }
                                            }
                                            attr = 4259840;
                                        } else {
                                            paraIndex = DocumentEditHelper.pasteRange(tableSheet, j, k, pIndex, paraSheet, tableSheetId);
                                            attr = 4325376;
                                        }

                                        DocumentEditHelper.applyParagraphStyle(CodeClassifier.getCell(tableSheet, j, k), document, childNode);
                                        // Each element row holds the kind flag, the marker, the
                                        // sheet id, the slot or row, the copied index and two -1
                                        // values.
                                        elements.add(new int[]{tableKind, attr, sheetId2, pIndex, paraIndex, -1, -1});
                                        if (buildView) {
                                            Paragraph cell = (Paragraph) CodeClassifier.getCell(tableSheet, j, k);
                                            // A copied cell that is hidden for view relative to
                                            // its row paragraph is listed in skipRanges.
                                            if (cell != null && cellspan != null
                                                    && sm.isHiddenForView(cell, cellspan, layoutContext, true)) {
                                                skipRanges.add(new int[]{sheetId2, pIndex, paraIndex});
                                            }
                                        }
                                    }
                                }
                            }

                            // The last child also gets an empty TextRangeElement positioned at
                            // offsetEnd, recorded as a paragraph entry after the copied cells.
                            if (i == endChildIndex) {
                                // append an end marker after the last cell
                                TextRangeElement leaf = new TextRangeElement();
                                leaf.resetStartPos(offsetEnd);
                                int rowIndex = ElementTreeUtil.paragraphIndexAt(document, offsetEnd);
                                DoorsRecord paraSheet = sheetFactory.getSheetRecord(sheetId2);
                                int paraIndex = (paraSheet.getKind() == 1) ? paraSheet.addObjects((Object[]) null) : rowIndex;
                                int paraIndex1 = DocumentEditHelper.insertValue(paraSheet, rowIndex,
                                        paraIndex, leaf);
                                elements.add(new int[]{sheet.getOwner().getSheet(tableSheetId).getKind() == 1 ? 1 : 0,
                                    4259840, sheetId2, paraIndex, paraIndex1, -1, -1});
                            }

                            // The cell-by-cell copy replaces the plain paragraph copy below for
                            // this child.
                            continue;
                        }
                    } else {
                        // A crossing table marks the node with flag 10, and also with flag 11 when
                        // the table is the first child.
                        if (!cellOnly) {
                            if (i == startChildIndex) {
                                childNode.setFlag(10, true);
                                childNode.setFlag(11, true);
                            } else {
                                childNode.setFlag(10, true);
                            }
                        }
                        if (eleStart < table.getEndOffset() && eleStart < offsetEnd) {
                            int startRow = table.getRow(eleStart, document).getIndex();
                            int endRow;
                            // When the table reaches the range end, the last copied row is the one
                            // holding offsetEnd - 1, and flag 18 or 17 tells whether the copy
                            // began at offset; otherwise rows run to the table's end row under
                            // flag 18.
                            if (table.getEndOffset() >= offsetEnd) { // 表格行全包含在范围内, 或结束表格行
                                endRow = table.getRow(offsetEnd - 1, document).getIndex();
                                childNode.setFlag(eleStart == offset ? 18 : 17, true);
                            } else { // 前表格行部分包括
                                childNode.setFlag(18, true);
                                endRow = table.getEndRow();
                            }
                            DoorsRecord tempSheet = sheetFactory.getSheetRecord(sheetId);
                            int paraIndex1 = (tempSheet.getKind() == 1) ? tempSheet.addObjects((Object[]) null) : i;
                            TextRangeElement l = (TextRangeElement) ((TextRangeElement) CodeClassifier.getCell(sheet, i, 0)).
                                    cloneForPaste(sheet, -1, tempSheet, -1, sheetId1, table, startRow, endRow);
                            int endIndex = tempSheet.newIndex(paraIndex1, paraIndex1);
                            if (tempSheet.getKind() == 1) {
                                tempSheet.setValue(paraIndex1, endIndex, l);
                            } else if (tempSheet.getKind() == 0) {
                                tempSheet.setValue(paraIndex1, endIndex, l);
                            }
                            l.resetStartPos(eleStart);
                            DocumentEditHelper.applyStyleRange(spanInfo, document, childNode, startRow, endRow);
                            elements.add(new int[]{kindFlag, 4259840, sheetId,
                                paraIndex1, endIndex, -1, -1});
                            if (buildView && ElementTreeUtil.hasExtraAttr(document, spanInfo)) {
                                TableModel table1 = getSpecialAttr(spanInfo, document.getAuxSheet());
                                DoorsRecord sheet1 = childNode.getDoc().getSheet(document.getAuxSheet().getSheetIndex());
                                TableModel table2 = getSpecialAttr(
                                        (Paragraph) childNode.getRangeContent(sheetId, kindFlag, paraIndex1, endIndex), sheet1);
                                // The row-limited form is given startRow and the number of rows
                                // after endRow, so that hidden ranges are taken from the copied
                                // rows only.
                                SheetNode.collectHiddenRangesAt(document, document.getAuxSheet(), table1, sheet1, table2, skipRanges, textMap,
                                        layoutContext, startRow, table.getEndRow() - endRow);
                            }
                            // Column 1 holds the extra-attribute content and is copied whole as a
                            // leaf entry.
                            if (ElementTreeUtil.hasExtraAttr(document, spanInfo)) { // 扩展属性
                                int paraIndex = DocumentEditHelper.pasteRange(sheet, i, 1, paraIndex1, tempSheet, sheetId1);
                                elements.add(new int[]{kindFlag, 4325376,
                                    sheetId, paraIndex1, paraIndex, -1, -1});
                                if (buildView) {
                                    skipRanges.add(new int[]{sheetId, paraIndex1, paraIndex});
                                }
                            }

                            // eleStart moves to the range end, or to the table end when the table
                            // finishes before the range does.
                            if (table.getEndOffset() >= offsetEnd) { // 表格行全包含在范围内, 或结束表格行
                                eleStart = offsetEnd;
                            } else { // 前表格行部分包括
                                eleStart = table.getEndOffset();
                            }

                            // The end marker is added only when the table was the last child and
                            // the copy reached offsetEnd.
                            if (endChildIndex == i && eleStart == offsetEnd) {
                                // append an end marker
                                TextRangeElement leaf = new TextRangeElement();
                                leaf.resetStartPos(offsetEnd);
                                int row = endChildIndex;
                                if (tempSheet.getKind() == 1) {
                                    row = tempSheet.addObjects((Object[]) null);
                                }
                                int paraIndex2 = DocumentEditHelper.insertValue(tempSheet, endChildIndex,
                                        row, leaf);
                                elements.add(new int[]{kindFlag, 4259840,
                                    sheetId, row, paraIndex2, -1, -1});
                            }
                            continue;
                        }
                    }
                }
            }
            {
                DoorsRecord auxSheet = sheetFactory.getSheetRecord(sheetId);
                int spanIndex;
                spanIndex = (auxSheet.getKind() == 1) ? auxSheet.addObjects((Object[]) null) : i;
                // The paragraph entry is copied when several children are covered or when this one
                // ends inside the range; a single child that runs past the range end gets leaves
                // only.
                if (endChildIndex > startChildIndex || spanInfo.getEndOffset(document) <= offsetEnd) {
                    int paraIndex;
                    // A first paragraph that starts before offset is cloned and repositioned at
                    // offset instead of being copied verbatim.
                    if (i == startChildIndex && offset > spanInfo.getStartOffset(document)) {
                        TextRangeElement leaf = (TextRangeElement) CellRangeUtils.cloneValue(spanInfo,
                                sheet, -1, auxSheet, -1, 0);
                        paraIndex = DocumentEditHelper.insertValue(auxSheet, i,
                                spanIndex, leaf);
                        leaf.resetStartPos(offset);
                    } else {
                        // A paragraph copied whole also gets its bullet or number text recorded
                        // when it is shown.
                        paraIndex = DocumentEditHelper.pasteRange(sheet, i, 0, spanIndex, auxSheet, sheetId1);
                        if (buildView) {
                            int bnIndex = sm.getShowBNIndex(spanInfo);
                            byte bnLevel = sm.getBNLevel(spanInfo);

                            if (TableHelper.hasAuxSheetEntry(document, bnIndex, bnLevel)
                                    && !sm.isHideBulletNumber(spanInfo)
                                    && !BNUtility.isInPG(document.getContentType())) {
                                Object text = BNUtility.getListText(document, bnIndex, bnLevel,
                                        sm.getParaListSequences(spanInfo, bnLevel), true);
                                if (text instanceof String) {
                                    textMap.put(new int[]{auxSheet.getSheetIndex(), spanIndex, paraIndex},
                                            (String) text);
                                }
                            }
                        }
                    }

                    DocumentEditHelper.applyParagraphStyle(spanInfo, document, childNode);
                    elements.add(new int[]{kindFlag, 4259840,
                        sheetId, spanIndex, paraIndex, -1, -1});
                    if (buildView && ElementTreeUtil.hasExtraAttr(document, spanInfo)) {
                        TableModel table = getSpecialAttr(spanInfo, document.getAuxSheet());
                        DoorsRecord sheet1 = childNode.getDoc().getSheet(document.getAuxSheet().getSheetIndex());
                        TableModel table1 = getSpecialAttr(
                                (Paragraph) childNode.getRangeContent(sheetId, kindFlag, spanIndex, paraIndex), sheet1);
                        SheetNode.collectHiddenRanges(document, document.getAuxSheet(), table, sheet1, table1, skipRanges, textMap, layoutContext);
                    }
                }

                // s1 is the leaf column of the range start when the paragraph begins before
                // offset, else 0; paraEnd is the column of the last covered position, capped at
                // the paragraph's last position.
                int s1 = spanInfo.getStartOffset(document) < offset ? ElementTreeUtil.indexOfOffsetInRow(document, sheet, i,
                        Math.max(offset, spanInfo.getStartOffset(document))) : 0;
                int paraEnd = ElementTreeUtil.indexOfOffsetInRow(document, sheet, i, Math.min(end1, spanInfo.getEndOffset(document) - 1));
                if (ElementTreeUtil.hasExtraAttr(document, spanInfo)) {
                    // A paragraph with extra attributes is copied as one unit from column 1, and
                    // eleStart skips its whole length.
                    int paraIndex = DocumentEditHelper.pasteRange(sheet, i, 1, spanIndex, auxSheet, sheetId1);
                    elements.add(new int[]{
                        kindFlag, 4325376,
                        sheetId, spanIndex, paraIndex, -1, -1});
                    eleStart += spanInfo.getLength(document);
                    if (buildView) {
                        skipRanges.add(new int[]{sheetId, spanIndex, paraIndex});
                    }
                } else {
                    while (s1 <= paraEnd) {
                        // column 0 holds the paragraph itself, leaves follow it
                        s1++;
                        Paragraph span1 = (Paragraph) CodeClassifier.getCell(sheet, i, s1);

                        LeafElement child = (LeafElement) span1;
                        int start, end;
                        // A leaf is clipped to the range: length 10 at eleStart 100, with offset
                        // 104 and offsetEnd 120, gives start 104, end 110, length 6 and startIndex
                        // 4, so characters 4 to 9 are copied into a new leaf.
                        end = (int) Math.min(child.length() + eleStart, offsetEnd);
                        start = (int) Math.max(offset, eleStart);
                        int length = end - start;
                        int startIndex = (int) (Math.max(offset, eleStart) - eleStart);
                        int paraIndex;
                        // A leaf the range covers entirely is pasted as it is, without building a
                        // partial copy.
                        if (startIndex == 0 && length == child.length()) {
                            paraIndex = DocumentEditHelper.pasteRange(sheet, i, s1, spanIndex, auxSheet, sheetId1);
                        } else {
                            char[] cs = child.getCharsRange(startIndex, length);
                            span1 = new TextLeafElement(span1.getAttrsID(), cs, span1.getOtherAttr(), document);
                            paraIndex = DocumentEditHelper.insertValue(auxSheet, i, spanIndex,
                                    CellRangeUtils.cloneValue(span1, sheet, -1, auxSheet, -1, 0));
                        }
                        int attr = PackedTable.lookup(span1.getOtherAttr(), 16043);
                        // A leaf whose attribute under key 16043 has bit 0 set and bit 1 clear is
                        // listed in symbolList with its slot, copied index and document offset.
                        if ((attr & 0x01) == 0x01 && (attr & 0x02) != 0x02) {
                            symbolList.add(new long[]{spanIndex, paraIndex, eleStart});
                        }

                        DocumentEditHelper.applyParagraphStyle(span1, document, childNode);
                        elements.add(new int[]{
                            kindFlag, 4325376,
                            sheetId, spanIndex, paraIndex, -1, -1});
                        if (buildView && sm.isHiddenForView(span1, spanInfo, layoutContext, true)) {
                            skipRanges.add(new int[]{sheetId, spanIndex, paraIndex});
                        }
                        // eleStart advances by the full leaf length even when only part was
                        // copied, so it stays on leaf boundaries.
                        eleStart += (long) child.length();
                    }
                }

                // The end marker is added only when the last paragraph ends exactly at offsetEnd.
                if (endChildIndex == i && spanInfo.getEndOffset(document) == offsetEnd) {
                    // append an end marker
                    TextRangeElement leaf = new TextRangeElement();
                    leaf.resetStartPos(offsetEnd);
                    int row = endChildIndex;
                    if (auxSheet.getKind() == 1) {
                        row = auxSheet.addObjects((Object[]) null);
                    }
                    int paraIndex2 = DocumentEditHelper.insertValue(auxSheet, endChildIndex,
                            row, leaf);
                    elements.add(new int[]{kindFlag, 4259840,
                        sheetId, row, paraIndex2, -1, -1});
                }
            }
        }

        // All element rows become a single int[][] block; kind 111 is what restoreProxy requires
        // before it lays the node back.
        int[][] ranges = new int[elements.size()][];
        elements.toArray(ranges);
        childNode.addExtra(ranges);
        childNode.setTotalSize(offset);
        childNode.setBaseValue(span);
        childNode.setKind((short) 111);
        childNode.setLeafRanges(symbolList);
        // Empty skip-range and text-map collections are not stored on the node.
        if (buildView) {
            if (skipRanges.size() != 0) {
                childNode.setSkipRanges(skipRanges);
            }
            if (textMap.size() != 0) {
                childNode.setTextMap(textMap);
            }
        }
    }

    protected void mergeSectionElements(Document2 document, Paragraph[] p1,
            long offset, boolean gap, boolean selected) {
        AttributeStyleManager sm = (AttributeStyleManager) document.getAttributeStyleManager();
        // Flag 9 stays set while sections are rewritten and is cleared before the structure event
        // is fired.
        document.setFlag(9, true);
        int count = p1.length;
        int sIndex = document.getSectionIndex(offset);
        ComposeElement section = (ComposeElement) document.getSectionElement(sIndex);
        boolean lastSection = sIndex == (document.getSectionCount(offset) - 1);
        int type = sm.getSectionType(section.getAttributes());
        int direction = sm.getTextDirection(section.getAttributes());
        // offset1 is the number of rows between the section's first row and the paste point:
        // paragraph index 5 gives startIndex 116, and with startRow 110 offset1 is 6, which is
        // added to the first copied section's size.
        int startIndex = document.getParagraphIndex0(offset) + 111;
        int startRow = section.getStartParaRow(document);
        long endOffset = section.getEndOffset(document);
        int offset1 = startIndex - startRow;

        int newEndIndex = WpTextUtils.getRowIndexAt(document, offset); // choice: the row at offset is its paragraph index (getRowIndexAt)
        int paraIndex = document.getIterator(offset).getRangeRow(0);
        DoorsRecord paraSheet = document.getIterator(offset).getRangeSheet(offset);
        WPDocument wpDocument = (WPDocument) document;
        // The structure event spans from the paste offset to the current section's end.
        ChangeEvent event = wpDocument.createSpecialEvent(document, offset, endOffset - offset, 1, 262144);
        ArrayList<Paragraph> tempList = new ArrayList<Paragraph>(count);
        // Section index, start row, end row and attribute id are saved so that LayoutUndoEdit can
        // restore the section.
        int[] oldSectionState = new int[4];
        oldSectionState[0] = sIndex;
        oldSectionState[1] = startRow;
        oldSectionState[2] = section.getEndParaRow(document);
        oldSectionState[3] = section.getAttrsID();
        ContentTypeUtil.getManager().getEWord(document);
        ComposeElement tempSection = null;
        for (int i = 0; i < count; i++) {
            ComposeElement paragraph = (ComposeElement) p1[i];
            // The last element of a selected node is the trailing section; only at a section end
            // in the last section does it replace the current section's attributes, and only when
            // the section direction is 0.
            if (selected && i == count - 1) {
                if (gap && lastSection) {
                    if (direction == 0) {
                        int attrId = paragraph.getAttrsID();
                        // When the trailing section is the only element, it keeps the current
                        // section type and the old attributes are registered before being
                        // replaced.
                        if (i == 0) {
                            SimpleAttributeSet sas = new SimpleAttributeSet();
                            sm.setSectionType(sas, type);
                            int newAttrId = sm.addAttrToElement(paragraph, null, sas);
                            document.getSharedAttrLib().register(-1, -1, -1, 268435468, section.getAttrsID(), paraSheet.getSheetIndex());
                            section.setAttrsID(newAttrId, document);
                            section.setOtherAttr(paragraph.getOtherAttr());
                            sm.resetAttrMemory();
                        } else {
                            section.setAttrsID(attrId, document);
                            section.setOtherAttr(paragraph.getOtherAttr());
                        }
                    }
                    section.setStartParaRow(startRow);
                    tempSection = section;
                }
            } else {
                // Other elements are given consecutive rows from startRow: a first element of size
                // 4 plus offset1 6 covers rows 110 to 120, and the current section's start moves
                // after it.
                int size = paragraph.getEndParaRow(document) - paragraph.getStartParaRow(document);
                if (i == 0) {
                    size += offset1;
                    // The first element takes the section's own attributes when its direction is
                    // non-zero, otherwise only the section type is merged into its attributes.
                    if (sm.getTextDirection(paragraph.getAttributes()) != 0) {
                        paragraph.setAttrsID(section.getAttrsID(), document);
                        paragraph.setOtherAttr(section.getOtherAttr());
                    } else {
                        SimpleAttributeSet sas = new SimpleAttributeSet();
                        sm.setSectionType(sas, type);
                        int attrId = sm.addAttrToElement(paragraph, null, sas);
                        paragraph.setAttrsID(attrId, document);
                        sm.resetAttrMemory();
                    }
                }
                paragraph.setStartParaRow(startRow);
                startRow += size;
                paragraph.setEndParaRow(startRow);
                section.setStartParaRow(startRow);
                tempList.add(paragraph);
                tempSection = section;
            }
        }

        Paragraph[] sections = tempList.toArray(new Paragraph[0]);
        if (sections.length > 0) {
            // The rebuilt section elements are written into the paragraph sheet from paraIndex at
            // newEndIndex.
            CodeClassifier.setRangeValues(document, paraSheet, paraIndex, newEndIndex, 0, sections);
        }

        document.setFlag(9, false);
        // The event and the undo edit are produced only when sections were added or the current
        // section was changed.
        if (sections.length > 0 || tempSection != null) {
            Paragraph[] temp = new Paragraph[]{tempSection};
            NodeInfo info = new NodeInfo(document, paraIndex, newEndIndex, (short) 101,
                    new Paragraph[0], sections, temp);
            event.addNodeInfo(info);
            wpDocument.fireStructureUpdate(event);
            if (document.getUndoFlag()) {
                // The undo edit records where the new sections begin and how many there are, so
                // that undo can remove them and restore oldSectionState.
                document.fireUndoableEditUpdate(
                        new LayoutUndoEdit(document, offset, newEndIndex, sections.length, oldSectionState));
            }

        }

    }

    /**
     * 复制范围的属性（样式和单元格属性）
     *
     * @param oldNode the node
     */
    protected void copyRangeAttrs(SheetNode oldNode) {
        // Copies attributes for the node's stored offset and value unless skipCopy was set through
        // invoke.
        if (!skipCopy) {
            FUtilities.copy(document,
                    oldNode.getTotalSize(),
                    oldNode.getValue(),
                    oldNode);
        }
    }

    /**
     *
     * @param node
     * @param offset
     */
    protected void layoutParagraphs(SheetNode node, long offset) {
        // Styles are applied before filtering, and the direction and paragraph styles use the
        // filtered array, which replaces sections.
        DocumentEditHelper.applyStyles(document, node);
        sections = DocumentEditHelper.filterParagraphs(document, offset, sections, node, indexArray);

        applyRtlToParas(document, offset, sections);
        applyParaStyles(node, offset, sections);
    }

    @Override
    public void invoke(Object... opts) {
        // Booleans count only at positions 0 and 1; an int[] at any position sets indexArray, and
        // the last one wins: invoke(true, false, arr) sets skipCopy, clears skipUpdate and stores
        // arr.
        for (int i = 0; i < opts.length; i++) {
            if (opts[i] instanceof Boolean) {
                if (i == 0) {
                    skipCopy = (Boolean) opts[i];
                } else if (i == 1) {
                    skipUpdate = (Boolean) opts[i];
                }
            }
            if (opts[i] instanceof int[]) {
                indexArray = (int[]) opts[i];
            }
        }
    }

    /**
     * 对指定的节点进行布局.
     *
     * @param document The document
     * @param offset The start offset
     * @param span The length
     * @param node The node
     */
    protected SheetNode layoutBlock(Document2 document, long offset, long span, SheetNode node) {
        // sheet and the child indexes have to be set before fillViewInfo reads them.
        locateSheets(document, offset, span);
        boolean inAuxRange = sheet.getSheetIndex() >= 165537 && sheet.getSheetIndex() < 199999;
        // For a kind-1 sheet outside the aux index band, the parent's sheet record is requested
        // from the factory before copying starts.
        if (sheet.getKind() == 1 && !inAuxRange) {
            sheetFactory.getSheetRecord(sheet.getParent().getSheetIndex());
        }
        fillViewInfo(document, node, offset, span);
        return node;
    }

    /**
     * 记录必要的信息便于后续查询和处理.
     *
     * @param document The document
     * @param offset
     * @param span
     */
    protected void captureRangeState(Document2 document, long offset, long span) {
        // Records the paragraph sheet, section bounds and range row that buildRowElements needs
        // later.
        paragraphSheet = document.getIterator(offset).getParagraphSheet(offset);
        long offsetEnd = offset + span;
        startSectionIndex = document.getSectionIndex(offset);
        endSectionIndex = document.getSectionIndex(offsetEnd);
        rangeRow = document.getIterator(offset).getRangeRow(offset);
        // The range is at the area end when its end equals the area end offset.
        atAreaEnd = document.getAreaEndOffset(offset) == offsetEnd;
        // While the document is busy, a span one shorter than the whole length also counts as
        // reaching the area end: length 101 with span 100.
        if ((((WPDocument) document).isBusy())
                && document.getLength(0) == span + 1) {
            atAreaEnd = true;
        }
    }

    /**
     * 应用第二部分扩展数据.
     *
     * @param oldNode The old node
     */
    protected void flushPendingStyles(SheetNode oldNode) {
        long offset = oldNode.getStartOffset();
        long gap = oldNode.getValue();
        // Skipped when skipUpdate is set or the node has no valid start offset.
        if (!skipUpdate && offset >= 0) {
            DocumentEditHelper.pasteContent(document, offset, gap, oldNode, indexArray);
        }
    }

    /**
     * 根据段落的属性对节点进行布局.
     *
     * @param document
     * @param offset
     * @param span
     * @param node
     */
    protected SheetNode layoutWithRows(Document2 document, long offset, long span, SheetNode node) {
        // Only ranges with area mask 0 get section rows; other nodes are returned unchanged.
        if (WpTextUtils.getAreaMask(offset) != 0) {
            return node;
        }
        captureRangeState(document, offset, span);
        node = buildRowElements(document, offset, span, node);
        return node;
    }

    /**
     * 第二次保存数据
     *
     * @param oldNode
     */
    protected void finishStyles(SheetNode oldNode) {
        long offset = oldNode.getStartOffset();

        // offsetDelta extends the saved range by the length change from table re-justification: a
        // value of 50 with a delta of 3 gives 53.
        long gap = oldNode.getValue() + offsetDelta;

        // When deferred, only the range is stored here, and applyDeferred performs the save later.
        if (deferSave) {
            deferredOffset = offset;
            deferredLength = gap;
            return;
        }
        if (offset >= 0) {
            DocumentEditHelper.pasteSelection(document,
                    offset, gap, oldNode, indexArray);
        }
    }

    /**
     * 根据节对范围进行布局，每一节作为一个对象.
     *
     * @param document The document
     * @param offset The start offset
     * @param span The length
     * @param node The node
     * @return The node
     */
    protected SheetNode buildRowElements(Document2 document, long offset, long span, SheetNode node) {
        int paraSheetId = paragraphSheet.getSheetIndex();
        ArrayList<Integer> list = new ArrayList<Integer>();
        // The hidden flag and the document tab tell insertSectionElements, at restore time,
        // whether the copy reached the area end.
        node.setHidden(atAreaEnd);
        if (atAreaEnd) {
            node.setScale(document.getAttributeStyleManager().getDocTab((AttributeSet2) document));
        }
        // The loop end is exclusive: with start section 2, end section 3 and atAreaEnd it copies
        // sections 2 and 3, otherwise only section 2.
        int sIndex = atAreaEnd ? (endSectionIndex + 1) : endSectionIndex;
        // A partly covered first table adds rowCount - 1 rows, so the following section rows are
        // shifted by that amount.
        int off = startPartial ? rowCount - 1 : 0;
        for (int i = startSectionIndex; i < sIndex; i++) {
            // Each copied section is recorded as a triple of marker 995328, the range row and the
            // new index.
            int newIndex = DocumentEditHelper.copyRange(paragraphSheet, rangeRow, i,
                    sheetFactory, paraSheetId);
            list.add(995328);
            list.add(rangeRow);
            list.add(newIndex);
            ComposeElement child = (ComposeElement) sheetFactory.getSheetRecord(paraSheetId).getRaw(rangeRow,
                    newIndex);
            if (i == startSectionIndex) {
                // The first section starts at the paste-start paragraph index plus 111.
                child.setStartParaRow(document.getParagraphIndex0(offset) + 111);
            } else if (i == sIndex - 1 && !atAreaEnd) { // 可能因样式的变换使内部段落拆分
                int end = document.getParagraphIndex0(offset + span - 1) + 111;
                if (child.getEndRow() > end) {
                    child.setEndRow(end);
                }
            }
            // With rowCount 3 the shift is 2: every end row moves, and start rows move for all
            // sections except the first.
            if (off > 0) {
                if (i != startSectionIndex) {
                    child.setStartParaRow(child.getStartParaRow(document) + off);
                }
                child.setEndRow(child.getEndRow() + off);
            }
        }

        // The triples become the node's cell ranges, which insertSectionElements resolves at
        // restore time.
        node.setCellRanges(SheetNode.buildRangeArray(list, paraSheetId, 0)); // choice: the row triples that restoreProxy resolves through getCellRanges (as ComposeBase stores them)
        return node;
    }

    protected void applyDeferred(SheetNode oldNode) {
        // Performs the save stored by finishStyles only when deferral is on and an offset was
        // recorded.
        if (deferSave && deferredOffset >= 0) {
            DocumentEditHelper.pasteSelection(document, deferredOffset, deferredLength,
                    oldNode, indexArray);
        }
    }

    /**
     * 撤销插入的节元素
     */
    private static class LayoutUndoEdit extends AbstractEdit {

        /**
         * Content collected in undo and replayed in redo; die disposes its table objects.
         */
        private ProxyRecord savedState;
        /**
         * Section index, rows and attribute id captured during undo, so that redo can restore
         * them.
         */
        private int[] newSectionState;
        private Document2 document;
        private long startOffset;
        private int sheetIndex;
        private int sectionCount;
        /**
         * The section state saved before the merge; undo restores its start row and attribute id.
         */
        private int[] oldSectionState;

        /**
         * sheetIndex is the index where the inserted sections begin and sectionCount is how many
         * were inserted.
         */
        public LayoutUndoEdit(Document2 document, long offset, int sheetIndex, int sectionCount, int[] oldSectionState) {
            this.document = document;
            this.startOffset = offset;
            this.sheetIndex = sheetIndex;
            this.sectionCount = sectionCount;
            this.oldSectionState = oldSectionState;
        }

        @Override
        public void die() {
            // For each line index in the saved state, the object in aux sheet row 91 is cleared
            // from its slot before it is disposed, and then the saved state is dropped.
            if (savedState != null) {
                for (Integer tableId : savedState.getLineIndexes(document)) {
                    int id = tableId;
                    Disposable disposable = (emo.book.model.SheetObject) document.getAuxSheet().getRaw(91, id);
                    document.getAuxSheet().setValue(91, id, null);
                    disposable.dispose();
                }
                savedState.clear();
                savedState = null;
            }
            document = null;
        }

        @Override
        public boolean redo() {
            // PM is switched off while the saved content is replaced and switched back on
            // afterwards.
            super.redo();
            document.getPM().setEnabled(false);
            ((WPDocument) document).getProxyDocument()
                    .replaceSectionContent(document, startOffset, sheetIndex, newSectionState, savedState);
            document.getPM().setEnabled(true);
            return true;
        }

        @Override
        public boolean undo() {
            // PM stays off and the write lock is held for the whole undo, and the finally block
            // releases both even when a step fails.
            document.getPM().setEnabled(false);
            try {
                document.writeLock();
                // The inserted content is collected before anything changes, so that redo can put
                // it back.
                savedState = ((WPDocument) document).getProxyDocument()
                        .collectSectionRange(document, startOffset, sheetIndex, sectionCount);

                int paraIndex = document.getIterator(startOffset).getRangeRow(0);
                // The original section now sits after the inserted ones: index 2 with 3 inserted
                // gives section 5.
                int idx = oldSectionState[0] + sectionCount;
                ComposeElement section1 = (ComposeElement) document.getSectionElement(idx);
                newSectionState = new int[]{idx, section1.getStartParaRow(document),
                    section1.getEndParaRow(document), section1.getAttrsID()};
                long endOffset = section1.getEndOffset(document);

                // Restores the original section's start row and attributes from the state saved by
                // the merge.
                section1.setStartParaRow(oldSectionState[1]);
                section1.setAttrsID(oldSectionState[3], document);

                Paragraph[] sections2 = new Paragraph[]{section1};
                DoorsRecord paraSheet = document.getIterator(startOffset).getRangeSheet(startOffset);
                CodeClassifier.setRangeValue(document, paraSheet, paraIndex, idx, section1); // choice: the single-slot form of setSectionElements (now CodeClassifier.setRangeValues, line 1314); first-commit ProxyDocument sets a section element with setRangeValue after setRangeValues
                int count = sectionCount;
                Paragraph[] sections1 = new Paragraph[count];
                // Collects the inserted sections for the NodeInfo before they are removed from the
                // sheet.
                for (int i = 0; i < count; i++) {
                    sections1[i] = document.getSectionElement(sheetIndex + i);
                }
                if (count > 0) {
                    // Removes count entries starting at sheetIndex by writing an empty array.
                    CodeClassifier.setRangeValues(document, paraSheet, paraIndex, sheetIndex, count, new Paragraph[0]);
                }

                // The NodeInfo lists the inserted sections as removed and the restored section as
                // changed, for the change event.
                NodeInfo info = new NodeInfo(document, paraIndex, sheetIndex,
                        (short) 101, sections1, new Paragraph[0], sections2);

                ChangeEvent event = ((WPDocument) document).createSpecialEvent(document,
                        startOffset, endOffset - startOffset, 2, 262144);
                event.addNodeInfo(info);
                ((WPDocument) document).fireChangedUpdate(event);
            } finally {
                document.writeUnlock();
                document.getPM().setEnabled(true);
            }
            return true;
        }

    }
}
