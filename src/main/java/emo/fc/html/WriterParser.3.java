package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import com.javax.swing.text.MutableAttributeSet;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.doc.model.Paragraph;
import emo.commonkit.FillAttrKit;
import emo.doc.attr.consts.DefaultAttrs;
import emo.doc.attr.consts.ExportConstants;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.fc.convert.ShapeUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;
import orge.html.css.WStyleSheet;

public class WriterParser {
    private static final String SECT_MARK = ExportConstants.sectionText;
    private static final String B_MARK = ExportConstants.paragraphText;

    private com.android.a.a.g currentColor;
    private WStyleSheet documentStyleSheet;
    private MsoStyleImporter styler;
    private int tagStart;
    private int tagEnd;
    private boolean inTable;
    private boolean inHead;
    private boolean inBody;
    private boolean inTitle;
    private boolean inStyle;
    private boolean inScript;
    private boolean inAnchor;
    private boolean inList;
    private boolean inPre;
    private String annotationAuthor;
    private Vector<EditableObject> shapes;
    private int pendingCount;
    ArrayList<Element> elementList;
    private ComposeElement pendingCompose;
    private com.android.a.a.g fontRefA;
    private com.android.a.a.g bgColor;
    private AttributeSet currentAttrs;
    private ShapeReader excludedShapes;
    private Element bodyElement;
    private ArrayList<Float> sectionHeights;
    private AttributeSet currentStyle;
    private SheetView currentSheet;
    private DoorsRecord attrStore;
    private Vector<CellRange> mergedRanges;
    private IntArrayList bookmarkStack;
    protected TableCursor cellAttrIndexer;
    protected AttributeTable context2;
    private WPDocument document;
    private DoorsRecord cellDoor;
    private DoorsRecord charTable;
    private AttributeStyleManager attrModel;
    private long currentOffset;
    private long currentPos;
    private int commentDepth;
    private boolean endRowPending;
    /**
     * Next cellDoor row. finishParagraph treats the start value, 111, as nothing written yet.
     */
    private int defaultLevel = 111;
    private DocumentState stateStack = new DocumentState();
    private StringBuffer textBuffer = new StringBuffer();
    private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.defaultSet);
    private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.defaultSet);
    private SimpleAttributeSet charStyle = new SimpleAttributeSet(DefaultAttrs.defaultSet);
    private int fontColorStart = -1;
    private int fontColorEnd = -1;
    private Vector<Boolean> flagStack = new Vector<>();
    private Vector<String> nameStack = new Vector<>();
    private Vector<AttributeSet> attrStack = new Vector<>();
    private Vector<SimpleAttributeSet> elementStack = new Vector<>(30);
    private Vector<SimpleAttributeSet> paraStack = new Vector<>(30);
    private IntArrayList levelStack = new IntArrayList();
    private Vector<StringRecord> fontEntries = new Vector<>(30);
    private StringRecord currentSection = new StringRecord();
    private boolean firstLine = true;
    private Hashtable<String, Long> anchorIds = new Hashtable<>();
    private Hashtable<String, Long> anchorEnds = new Hashtable<>();
    private Hashtable<String, String> anchorValues = new Hashtable<>();
    private Hashtable<String, Long> commentDates = new Hashtable<>();
    /**
     * Start position for the comment and list text chain. Each writeRun there replaces it with the
     * end offset it returns.
     */
    private long baseIdMask = 5764607523034234880L;
    /**
     * Next charTable row, advanced once per comment run.
     */
    private int maxUnit = 251;
    private int currentOrdinal = -1;
    private WStyleSheet cssSheet = new WStyleSheet();
    private int listDepth = 0;
    private IntArrayList colCursor = new IntArrayList();
    private IntArrayList attrBuilder = new IntArrayList();
    private IntArrayList listIds = new IntArrayList();
    private IntArrayList freeAttrIds = new IntArrayList();
    private Vector<SheetView> images = new Vector<>();
    /**
     * Next attrStore row, advanced once per list run.
     */
    private int fileIndex = 251;
    private IntArrayList rowStack = new IntArrayList();
    private Vector<Vector<CellRange>> rangeStack = new Vector<>();
    private Vector<IntArrayList> indexGroups = new Vector<>();
    private HashMap<Integer, com.android.a.a.g> cellBackgrounds = new HashMap<>();
    private HashMap<Integer, Integer> cellAlignments = new HashMap<>();
    private int backgroundIndex = -1;
    private int mode;
    private String titleText;
    private DocumentLoader context;

    private void popListLevel() {
        int idx = levelStack.size();
        if (idx > 0) {
            styler.listLevel = levelStack.last();
            levelStack.removeAt(idx - 1);
        }
    }

    private void pushAttributes() {
        attrStack.addElement(currentAttrs);
    }

    private void popAttributes() {
        int i = attrStack.size();
        if (i > 0) {
            currentAttrs = attrStack.lastElement();
            attrStack.removeElementAt(i - 1);
        } else {
            currentAttrs = null;
        }
    }

    private void pushFlag() {
        flagStack.addElement(inTable);
        // Entering a nested element saves the outer flag and forces inTable on.
        inTable = true;
    }

    private void popFlag() {
        int i = flagStack.size();
        if (i > 0) {
            inTable = flagStack.lastElement();
            flagStack.removeElementAt(i - 1);
        } else {
            inTable = false;
        }
    }

    private void popStyle() {
        // Only mode 15 keeps a font stack. In other modes this does nothing.
        if (mode == 15) {
            int x = fontEntries.size();
            if (x > 0) {
                currentSection = fontEntries.remove(x - 1);
            }
        }
    }

    private void pushRun() {
        // The stack keeps the original set and editing continues on a copy, so changes made inside
        // an element are undone by popRun.
        elementStack.addElement(currentRun);
        currentRun = currentRun.copy();
    }

    private void popRun() {
        int x = elementStack.size();
        // An empty stack leaves the current run unchanged. popAttributes sets null instead, and
        // popFlag sets false.
        if (x > 0) {
            currentRun = elementStack.remove(x - 1);
        }
    }

    private void pushPara() {
        // Unlike pushRun, this pushes a copy and keeps editing the current set.
        paraStack.addElement(alignTarget.copy());
    }

    private void popPara() {
        int x = paraStack.size();
        if (x > 0) {
            alignTarget = paraStack.remove(x - 1);
        }
    }

    /**
     * Every collection below is left null. Call this only after their last use.
     */
    private void resetState() {
        listDepth = 0;
        pendingCompose = null;
        if (colCursor != null) {
            colCursor.clear();
            colCursor = null;
        }
        if (attrBuilder != null) {
            attrBuilder.clear();
            attrBuilder = null;
        }
        if (listIds != null) {
            listIds.clear();
            listIds = null;
        }
        if (freeAttrIds != null) {
            freeAttrIds.clear();
            freeAttrIds = null;
        }
        if (images != null) {
            images.clear();
            images = null;
        }
        if (rowStack != null) {
            rowStack.clear();
            rowStack = null;
        }
        if (rangeStack != null) {
            rangeStack.clear();
            rangeStack = null;
        }
        if (mergedRanges != null) {
            mergedRanges.clear();
            mergedRanges = null;
        }
        if (cellBackgrounds != null) {
            cellBackgrounds.clear();
            cellBackgrounds = null;
        }
        if (cellAlignments != null) {
            cellAlignments.clear();
            cellAlignments = null;
        }
        if (indexGroups != null) {
            indexGroups.clear();
            indexGroups = null;
        }
        if (bookmarkStack != null) {
            bookmarkStack.clear();
            bookmarkStack = null;
        }
    }

    private int consumeFillIndex() {
        int i = -1;
        if (backgroundIndex != -1) {
            i = FillAttrKit.buildColorFill(
                context2,
                268435479,
                -1,
                backgroundIndex,
                -1,
                fontRefA,
                -1,
                bgColor,
                0
            );
        }
        // These fields are cleared even when no fill was built, so a fill never carries over to
        // the next call. Returns -1 when backgroundIndex is -1.
        backgroundIndex = -1;
        fontRefA = null;
        bgColor = null;
        return i;
    }

    // Spreads the adjusted text width over consecutive runs sharing the same id and width.
    private void applyTextWidths() {
        int runLength = 0, sameWidthCount = 0, runId = 0, runStartIndex = 0;
        short prevWidth = 0;
        if (!styler.hasPageSetup) {
            return;
        }
        for (int i = 0; i < stateStack.counter; i++) {
            int id = stateStack.bookmarks.get(i);
            if (id != 0) {
                // A repeated id only lengthens the run. sameWidthCount counts distinct consecutive
                // ids, so a single id spread over several entries is never widened.
                if (runId == id) {
                    runLength++;
                } else {
                    SimpleAttributeSet attr = stateStack.modelList.elementAt(i);
                    if (runLength == 0) {
                        prevWidth = attrModel.getTextAdjustWidth(attr);
                        runStartIndex = i;
                        runId = id;
                        runLength = 1;
                        sameWidthCount = 1;
                    } else {
                        short curWidth = attrModel.getTextAdjustWidth(attr);
                        if (prevWidth == curWidth) {
                            runLength++;
                            sameWidthCount++;
                            runId = id;
                        } else {
                            if (runLength > 1 && sameWidthCount > 1) {
                                // Flushes a finished run. Each entry gets the width times the
                                // number of equal-width ids. For example, three entries with ids
                                // 5, 6 and 7, each 10 wide, all become 30. The product is narrowed
                                // to short.
                                for (int m = runStartIndex; m < runStartIndex + runLength; m++) {
                                    SimpleAttributeSet runAttr = stateStack.modelList.elementAt(m);
                                    attrModel.setTextAdjustWidth(runAttr, (short) (prevWidth * sameWidthCount));
                                }
                            }
                            runStartIndex = i;
                            prevWidth = curWidth;
                            runId = id;
                            runLength = 1;
                            sameWidthCount = 1;
                        }
                    }
                }
                // Counts down once per entry with an id. Page setup stays active until every
                // pending entry has been seen.
                pendingCount--;
            } else {
                if (runLength > 1 && sameWidthCount > 1) {
                    for (int m = runStartIndex; m < runStartIndex + runLength; m++) {
                        SimpleAttributeSet attr = stateStack.modelList.elementAt(m);
                        attrModel.setTextAdjustWidth(attr, (short) (prevWidth * sameWidthCount));
                    }
                }
                runLength = 0;
                sameWidthCount = 0;
                runId = 0;
                runStartIndex = 0;
                prevWidth = 0;
            }
        }
        if (runLength > 1 && sameWidthCount > 1) {
            for (int i = runStartIndex; i < runStartIndex + runLength; i++) {
                SimpleAttributeSet attr = stateStack.modelList.elementAt(i);
                attrModel.setTextAdjustWidth(attr, (short) (prevWidth * sameWidthCount));
            }
        }
        if (pendingCount == 0) {
            styler.hasPageSetup = false;
        }
    }

    // Joins neighbouring plain runs whose attributes are equal.
    private void mergeRuns() {
        boolean canMerge;
        if (stateStack.counter > 1) {
            SimpleAttributeSet lastAttr;
            canMerge = false;
            lastAttr = stateStack.modelList.elementAt(0);
            for (int i = 1; i < stateStack.counter; i++) {
                SimpleAttributeSet attr = stateStack.modelList.elementAt(i);
                if (!attrModel.isUnitedChar(lastAttr) &&
                    attrModel.getCircledCharStyle(lastAttr) <= 0 &&
                    !attrModel.isUnitedChar(attr) &&
                    attrModel.getCircledCharStyle(attr) <= 0 &&
                    attrModel.getAutoshape(lastAttr) < 0 &&
                    attrModel.getAutoshape(attr) < 0 &&
                    attrModel.getNoteType(lastAttr) == 0 &&
                    attrModel.getNoteType(attr) == 0 &&
                    attrModel.getTextAdjustWidth(lastAttr) <= 0 &&
                    attrModel.getTextAdjustWidth(attr) <= 0 &&
                    AttributeTextBuilder.sameAttributes(lastAttr.getAttributes(document), attr.getAttributes(document)) &&
                    AttributeTextBuilder.sameAttributes(lastAttr.getOtherAttr(), attr.getOtherAttr())
                ) {
                    // The removed text is buffered and only appended to the last kept entry, at
                    // i-1, when a non-mergeable entry or the list end is reached. The i-- keeps
                    // the index on the shifted list.
                    textBuffer.append(stateStack.stringList.remove(i));
                    stateStack.modelList.remove(i);
                    stateStack.counter--;
                    i--;
                    canMerge = true;
                } else {
                    if (canMerge) {
                        stateStack.stringList.setElementAt(
                            ((String) stateStack.stringList.elementAt(i-1)) + textBuffer.toString(),
                            i-1
                        );
                        textBuffer.setLength(0);
                        canMerge = false;
                    }
                    lastAttr = attr;
                }
            }
            if (canMerge) {
                stateStack.stringList.setElementAt(
                    ((String) stateStack.stringList.elementAt(stateStack.counter-1)) + textBuffer.toString(),
                    stateStack.counter-1
                );
                textBuffer.setLength(0);
            }
        }
    }

    private void emitRun() {
        long l;
        // List text goes to attrStore at fileIndex and chains its position through currentPos when
        // a row end is pending, otherwise through baseIdMask.
        if (listDepth > 0) {
            if (endRowPending) {
                l = writeRun(attrStore, fileIndex, currentPos);
                currentPos = l;
            } else {
                l = writeRun(attrStore, fileIndex, baseIdMask);
                baseIdMask = l;
            }
            currentOffset = l;
            fileIndex++;
        } else {
            // Depths 0, 1, 2, 4 and 7 write to cellDoor. Depths 3 and 5 write to charTable. Any
            // other depth writes nothing, but the pending runs are still discarded by the reset
            // below.
            switch (commentDepth) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 7: {
                    currentOffset = currentPos = writeRun(cellDoor, defaultLevel, currentPos);
                    defaultLevel++;
                    break;
                }
                case 3: {
                    if (!firstLine) {
                        currentOffset = baseIdMask = writeRun(charTable, maxUnit, baseIdMask);
                        maxUnit++;
                        break;
                    }
                    firstLine = false;
                    // The first run of a comment gets a label line in front of it.
                    String anchor = anchorValues.get(annotationAuthor);
                    // A missing anchor yields a label with the author only.
                    if (anchor == null) anchor = "";
                    String mark = B_MARK;
                    stateStack.stringList.insertElementAt(mark, 0);
                    stateStack.counter++;
                    SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.defaultSet);
                    attrModel.setCommentHidden(attr, true);
                    stateStack.modelList.insertElementAt(attr, 0);
                    // A zero bookmark makes applyTextWidths treat the inserted entry as a run
                    // break, so the label and mark are never widened.
                    stateStack.bookmarks.insert(0, 0);
                    // The label is inserted at index 0 after the mark, so the comment starts with
                    // the label, then the hidden mark, then the comment text. Each insert adds a
                    // string, an attribute set and a zero bookmark together, so the three lists
                    // stay aligned and the counter matches them.
                    String label = "批注[" + anchor + annotationAuthor + "]：";
                    stateStack.stringList.insertElementAt(label, 0);
                    stateStack.counter++;
                    attr = new SimpleAttributeSet(DefaultAttrs.defaultSet);
                    int styleIndex = attrModel.getStyleIndexByID(106);
                    // The style is applied only when ID 106 exists.
                    if (styleIndex > -1) {
                        attrModel.setBasedStyle(attr, styleIndex);
                    }
                    stateStack.modelList.insertElementAt(attr, 0);
                    stateStack.bookmarks.insert(0, 0);
                    currentOffset = baseIdMask = writeRun(charTable, maxUnit, baseIdMask);
                    maxUnit++;
                    break;
                }
                case 5: {
                    currentOffset = baseIdMask = writeRun(charTable, maxUnit, baseIdMask);
                    maxUnit++;
                    break;
                }
            }
        }
        // Always runs, so the next paragraph starts with an empty run list.
        stateStack.reset();
    }

    private void finishParagraph() {
        // defaultLevel is still at its start value of 111 until the first main record is written.
        // This flushes at least one paragraph even when nothing is pending.
        if (commentDepth == 0 && (defaultLevel == 111 || stateStack.counter > 0)) {
            flushParagraph();
        }
        // Reads the last main record written. When it ends in a table marker, one more paragraph
        // is flushed after it.
        Object[] record = cellDoor.getRecord(defaultLevel - 1);
        if (record != null && TableUtils.hasTableMarker((Paragraph) record[0], document)) {
            flushParagraph();
        }
        if (ThemeColors.dpiScaleX != 1 && context.mhtmlMode) {
            flushParagraph();
        }
        // Always last, after any paragraph flushes.
        flushSection(true);
    }

    private void appendSectionBreak() {
        // Pending runs are flushed first, so the section mark is emitted in a run of its own.
        if (stateStack.counter > 0) {
            flushParagraph();
        }
        if (listDepth == 0) {
            currentRun = new SimpleAttributeSet(DefaultAttrs.defaultSet);
            appendText(currentRun, SECT_MARK);
            emitRun();
            flushSection(false);
            // A pending section type is applied once and then cleared to -1.
            if (currentOrdinal >= 0) {
                attrModel.setSectionType(charStyle, currentOrdinal);
                currentOrdinal = -1;
            }
        }
    }

    private void releaseLinks() {
        if (excludedShapes != null &&
            excludedShapes.itemTable2 != null &&
            excludedShapes.shapesById != null) {
            Enumeration<String> keys = excludedShapes.itemTable2.keys();
            if (keys != null) {
                while (keys.hasMoreElements()) {
                    String id = keys.nextElement();
                    EditableObject anchor1 = excludedShapes.itemTable2.get(id);
                    EditableObject anchor2 = excludedShapes.shapesById.get(id);
                    // Links are made both ways, and only for ids present in both tables. Both
                    // tables are emptied and dropped afterwards.
                    if (anchor1 != null && anchor2 != null) {
                        anchor1.setNextLink(anchor2);
                        anchor2.setPreviousLink(anchor1);
                    }
                }
            }
            excludedShapes.shapesById.clear();
            excludedShapes.shapesById = null;
            excludedShapes.itemTable2.clear();
            excludedShapes.itemTable2 = null;
        }
        // indexNames is dropped even when the link tables were missing.
        if (excludedShapes != null && excludedShapes.indexNames != null) {
            excludedShapes.indexNames.clear();
            excludedShapes.indexNames = null;
        }
    }

    private void clearCaches() {
        if (anchorIds != null) {
            anchorIds.clear();
            anchorIds = null;
        }
        if (anchorEnds != null) {
            anchorEnds.clear();
            anchorEnds = null;
        }
        if (shapes != null) {
            shapes.clear();
            shapes = null;
        }
        if (commentDates != null) {
            commentDates.clear();
            commentDates = null;
        }
        if (elementList != null) {
            elementList.clear();
            elementList = null;
        }
        if (sectionHeights != null) {
            sectionHeights.clear();
            sectionHeights = null;
        }
        bodyElement = null;
    }

    private float mapFontSize(float frac) {
        float result = 12f;
        // The fraction is truncated, so 4.9 maps to 13.5. 0, 3, negatives and values above 8 give
        // 12, and 8 maps like 7.
        switch ((int) frac) {
            case 1: result = 7.5f; break;
            case 2: result = 10f; break;
            case 4: result = 13.5f; break;
            case 5: result = 18f; break;
            case 6: result = 24f; break;
            case 7:
            case 8: result = 36f; break;
        }
        return result;
    }

    private int countChar(char c, String str) {
        int i=0;
        // Null or empty input counts as zero.
        if (str == null || str.length() == 0) {
            return 0;
        }
        int l = str.length();
        int j=0;
        for (; i<l; i++) {
            if (c == str.charAt(i)) {
                j++;
            }
        }
        return j;
    }

    private int findFreeAttrIndex(int row, int col) {
        // Scans columns from col up to, but not including, the last free id. Only a column that is
        // found gets pushed on colCursor. When none is found, the larger of col and the limit is
        // returned without a push.
        int limit = freeAttrIds.last();
        for (int i = col; i < limit; i++) {
            CellAttribute cellAttr = currentSheet.getCellAttribute(row, i);
            if (cellAttr == null || cellAttrIndexer.cellAt(cellAttr.getAttrIndex()) == null) {
                colCursor.pushLast(i);
                return i;
            }
        }
        return Math.max(col, freeAttrIds.last());
    }

    private int specialCharWidth(DoorsRecord doors, int index) {
        if (doors != null) {
            try {
                Object[] record = doors.getRecord(index);
                // Returns 1 for a single-char leaf and 2 for a space followed by one char.
                // Anything else, including a failed lookup, returns 0. Exceptions are logged and
                // not rethrown.
                if (record != null && record.length == 2 && record[1] != null && (record[1] instanceof TextLeafElement)) {
                    TextLeafElement element = (TextLeafElement)record[1];
                    char[] text = element.getCharsRaw();
                    if (text.length == 1) {
                        return 1;
                    }
                    if (text.length == 2 && text[0] == ' ') {
                        return 2;
                    }
                }
            } catch (Exception ex) {
                ShapeUtil.logException(ex);
            }
        }
        return 0;
    }

    private int borderIndex(boolean isHeader, int kind, int offset) {
        // The true branch reads the even slots 0, 4 and 2, and the false branch the odd slots 1, 5
        // and 3, for kind 1, kind 2 and any other kind.
        if (isHeader) {
            int[] arr = styler.headerFooters.get(offset);
            if (kind == 1) {
                return arr[0];
            }
            if (kind == 2) {
                return arr[4];
            }
            return arr[2];
        }
        int[] arr = styler.headerFooters.get(offset);
        if (kind == 1) {
            return arr[1];
        }
        if (kind == 2) {
            return arr[5];
        }
        return arr[3];
    }

    private long writeRun(DoorsRecord doors, int row, long position) {
        // Depth 7 shares flag slot 2. Depth 5 also marks slot 6.
        int col = commentDepth == 7 ? 2 : commentDepth;
        if (!styler.dirtyFlags[col] && attrModel.getBNIndex(stateStack.primaryModel) >= 0) {
            styler.dirtyFlags[col] = true;
            if (commentDepth == 5) {
                styler.dirtyFlags[6] = true;
            }
        }
        // Widths are adjusted before merging. mergeRuns skips entries with a positive adjust
        // width, so the widened runs keep their own entries.
        applyTextWidths();
        mergeRuns();
        Object[] blocks = new Object[stateStack.counter + 1];
        long offset = position;
        for (int i = 0; i < stateStack.counter; i++) {
            String str = stateStack.stringList.elementAt(i);
            offset += str.length();
            SimpleAttributeSet a = stateStack.modelList.elementAt(i);
            Paragraph p = WpTextUtils.createTextElement(document, a, str.toCharArray());
            blocks[i + 1] = p;
        }
        // Slot 0 holds the element spanning position to the end of the text, and slots 1 onward
        // hold one text element per string. Starting at position 100 with "ab" and "cde", the span
        // is 100 to 105, and 105 is returned.
        blocks[0] = WpTextUtils.insertElementWithAttrs(document, stateStack.primaryModel, position, offset);
        doors.setRecord(row, blocks);
        return offset;
    }


    private AttributeSet mergeStyleAttr(AttributeSet attrs, Element element) {
        String str = element.attributeValue("style", false);
        // The style declaration is added into the passed set in place, which must be mutable.
        // currentStyle changes only when the style attribute has text.
        if (StyleParser.hasText(str)) {
            AttributeSet otherAttrs = cssSheet.getDeclaration(str);
            currentStyle = otherAttrs;
            if (attrs != null) {
                MutableAttributeSet mutable = (MutableAttributeSet) attrs;
                mutable.addAttributes(otherAttrs);
            } else {
                attrs = otherAttrs;
            }
        }
        return attrs;
    }

    private AttributeSet resolveAttrSpan(StyleRun span) {
        // Offset 1 always applies. Otherwise the tokens are checked at offset-1.
        return (span.offset == 1 || matchesTokens(span.tokens, span.offset-1))
            ? span.attributes
            : null;
    }

    private AttributeSet mergeAttrSpans(StyleRun[] attrSpans) {
        AttributeSet result = null;
        if (attrSpans != null) {
            for (StyleRun span : attrSpans) {
                AttributeSet attrs = resolveAttrSpan(span);
                if (attrs != null) {
                    if (result != null) {
                        ((MutableAttributeSet) result).addAttributes(attrs);
                    } else {
                        // The first matching span is copied so later additions do not change the
                        // span's own set. Later spans are added on top. Returns null when the
                        // array is null or nothing matches.
                        result = attrs.copyAttributes();
                    }
                }
            }
        }
        return result;
    }
}
