package emo.fc.field;

import emo.commonkit.ChartAttributes;
import emo.commonkit.format.NumberParser2;
import emo.data.attr.constants.DefaultAttrs;
import emo.data.attr.constants.ExportConstants;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.text.range.Paragraph;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.StyleParser;
import emo.fc.oox.drawing.DrawingReader;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.para.CellUtil;
import emo.fc.para.ParagraphBuilder;
import emo.simpletext.edit.TextRun;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.sheet.WorkBook;
import emo.style.IntArrayList;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Element;

public class DocxTableReader {
    private WorkBook workBook;
    private StyleAttrCache cellRef;
    private int depth;
    private SheetView currentSheet;
    private DoorsRecord attrStore;
    private Vector<CellRange> cellList;
    private IntArrayList intList;
    private emo.style.TextStyle styleSet;
    private boolean suppressed;
    private emo.fc.compound.charfmt.TextStyle colorMap;
    private boolean inHeader;
    private FormatInfo anchorInfo;
    private int objectIndex;
    private DrawingReader ooxEntry;
    private int baseOffset;
    private int footnoteCount;
    private boolean commentPending;
    private int commentIndex;
    private String commentPrefix;
    private int commentCount;
    private int endnoteCount;
    protected DoorsRecord sink;
    public DoorsRecord docAttributes;
    public WPDocument document;
    protected AttributeStyleManager styleManager;
    protected AttributeTable docContext;
    protected DrawingState builder;
    protected long baseOffset2;
    private PropertyGroups currentFrame;
    protected int pendingEnd = 0x6F;
    protected int pendingStart = 0x6F;
    protected long cursorBase = 0x5000000000000000L;
    protected int commentStart = 0xFB;
    protected int bucketCount = 0xFB;
    protected ShapeSnapshot formatState = new ShapeSnapshot();
    private Vector<SimpleAttributeSet> elements = new Vector<SimpleAttributeSet>();
    protected SimpleAttributeSet cursor = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private IntArrayList intStack = new IntArrayList();
    private Vector<PropertyGroups> itemList =
            new Vector<PropertyGroups>();
    private Vector<Boolean> boolStack = new Vector<Boolean>();
    private boolean firstColLook = false;
    private Vector<Boolean> boolList = new Vector<Boolean>();
    private IntArrayList attrA = new IntArrayList();
    private IntArrayList attrB = new IntArrayList();
    private Vector<SheetView> savedSheets = new Vector<SheetView>();
    private int colCount = 0xFB;
    private IntArrayList attrC = new IntArrayList();
    private Vector<Vector<CellRange>> cellGroups = new Vector<Vector<CellRange>>();
    private Vector<IntArrayList> attrList = new Vector<IntArrayList>();
    private Vector<Boolean> flagList = new Vector<Boolean>();
    private Vector<Element> endnoteRefs = new Vector<Element>();
    private Vector<Element> footerElements = new Vector<Element>();
    private Vector<Long> endnoteIds = new Vector<Long>();
    private Vector<Long> footerTimes = new Vector<Long>();
    private Hashtable<String, Element> commentById = new Hashtable();
    private Hashtable<String, Long> commentCreated = new Hashtable();
    private Hashtable<String, Long> commentEnds = new Hashtable();
    private Vector<String> commentIds = new Vector();
    public Vector<ShapeObject> frames = new Vector<ShapeObject>();
    private Vector<Element> frameElements = new Vector<Element>();
    private Vector<int[]> elementRanges = new Vector<int[]>();
    protected ParagraphBuilder textBuffer = new ParagraphBuilder();
    private boolean[] flagArray = new boolean[7];

    /**
     * Builds one text run from anchorInfo and stores it in docAttributes under type 33. It returns
     * early unless both key and extra have text. Any exception is logged rather than rethrown, so
     * a bad entry is skipped and the rest of the import continues.
     */
    private void addTextBox() {
        try {
            FormatInfo info = this.anchorInfo;
            if (info == null) {
                return;
            }
            if (!(StyleParser.hasText(info.key) && StyleParser.hasText(this.anchorInfo.extra))) {
                return;
            }

            this.anchorInfo.kind = (-1);
            int alignment = 0;
            if (StyleParser.hasText(this.anchorInfo.name)) {
                if ("left".equalsIgnoreCase(this.anchorInfo.name)) {
                    alignment = 1;
                } else if ("right".equalsIgnoreCase(this.anchorInfo.name)) {
                    alignment = 2;
                }
            }
            // Explicit sizes are read as half-points, so "24" gives 12. Without one, the size
            // comes from the style.
            float fontSize = styleManager
                    .getFontSize(this.anchorInfo.styleRef, formatState.baseStyle);
            if (StyleParser.hasText(this.anchorInfo.text)) {
                fontSize = NumberParser2.parseFloat(this.anchorInfo.text) / 2.0f;
            }

            float fontSize2 = styleManager
                    .getFontSize(this.anchorInfo.fontRef, formatState.baseStyle);
            if (StyleParser.hasText(this.anchorInfo.label)) {
                fontSize2 = NumberParser2.parseFloat(this.anchorInfo.label) / 2.0f;
            }
            float offset = 0.0f;
            if (StyleParser.hasText(this.anchorInfo.value)) {
                // Places the run relative to the second size. For example, value "30" with
                // fontSize2 10.5 gives 15 + 1 - 10 = 6.
                offset = NumberParser2.parseFloat(this.anchorInfo.value) / 2.0f + 1.0f - (int) fontSize2;
            }
            int color = styleManager.getFontColorRGB(this.anchorInfo.styleRef);
            // Integer.MIN_VALUE marks a run with no explicit font colour, as distinct from any
            // real RGB value.
            if (styleManager.getFontColor(this.anchorInfo.styleRef) == null) {
                color = Integer.MIN_VALUE;
            }

            String latinName = AttributeTextBuilder
                    .hasAttribute(this.anchorInfo.styleRef, -58, document)
                    && styleManager
                    .isFarEastScript(this.anchorInfo.styleRef)
                    ? styleManager.getAsiaNameForFC(this.anchorInfo.styleRef)
                    : styleManager
                    .getLatinNameForFC(this.anchorInfo.styleRef);
            appendText(this.anchorInfo.fontRef, this.anchorInfo.extra);
            char[] ch = this.anchorInfo.key.toCharArray();
            int length = ch.length;
            int idx = length - 1;
            int fontId = 0;
            boolean found = false;
            // a trailing digit 0-4 selects the value directly, otherwise it comes from the character table
            if (Character.isDigit(ch[idx])) {
                fontId = ch[idx] - 0x30;
                if (fontId < 0 || fontId > 4) {
                    fontId = 0;
                }
                found = true;
            }
            int i;
            int j;
            if (!found) {
                // The outer loop does not stop at a match, so the last matching character in the
                // key decides fontId. k % 4 + 1 keeps the result in 1..4.
                for (i = 0; i < length; ++i) {
                    j = DocFormatConstants.accentedVowels.length;
                    for (int k = 0; k < j; ++k) {
                        if (ch[i] == DocFormatConstants.accentedVowels[k]) {
                            fontId = (k % 4) + 1;
                            break;
                        }
                    }
                }
            }
            TextRun tr = new TextRun();
            tr.setStyleIndex(alignment);
            tr.setSize(offset);
            tr.setText(this.anchorInfo.key);
            tr.setFontId(fontId);
            tr.applyAttributes(document, latinName, fontSize, color);
            // objectIndex is post-incremented, so the marker written below refers to the slot this
            // run was just inserted at.
            docAttributes.insertItem(33, objectIndex++, tr);
            AttributeTextBuilder.setMarkerValue(this.anchorInfo.fontRef,
                    32733, objectIndex - 1);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Emits the pending text range as one paragraph, and only when the range is non-empty. Moving
     * pendingStart up to pendingEnd stops the same text from being emitted twice. Resetting
     * paragraphAttrs makes the next paragraph start from defaults.
     */
    private void flushPendingText() {
        if (pendingStart < pendingEnd) {
            Paragraph ch = WpTextUtils.createParagraphRange(document, builder.paragraphAttrs, pendingStart,
                    pendingEnd);
            sink.insertItem(101, builder.paraCount++, ch);
            pendingStart = pendingEnd;
            builder.paragraphAttrs.reset(DefaultAttrs.DEFAULT);
        }
    }

    /**
     * Ends the current paragraph with either the alternate or the normal mark. Nothing is written
     * while suppressed is set.
     */
    private void applyParagraphStyle() {
        if (suppressed) {
            return;
        }
        if (!AttributeTextBuilder.hasAttribute(formatState.baseStyle, -307, document)) {
            styleManager.setBasedStyle(formatState.baseStyle, builder.basedStyleIndex);
        }
        if (builder.useAltStyle) {
            appendText(formatState.fallbackStyle, ExportConstants.ALT_PARAGRAPH_MARK);
        } else {
            appendText(formatState.fallbackStyle, ExportConstants.PARAGRAPH_MARK);
        }

        // commitState must run before the flush below so the snapshot records this paragraph's
        // depth and pending flag.
        commitState();
        // The alternate mark applies to one paragraph only. The flag is cleared and that paragraph
        // is flushed at once.
        if (builder.useAltStyle) {
            builder.useAltStyle = false;
            flushPendingText();
        }

    }

    /**
     * Copies depth and the pending flag into formatState, then clears the builder's flag so it
     * affects only the paragraph being committed.
     */
    private void commitState() {
        formatState.mode = depth;
        formatState.pendingFlag = builder.pendingFlag;
        builder.pendingFlag = false;
        advanceCursor();
    }

    /**
     * Stretches the adjust width across neighbouring items. Items are grouped while their
     * runLengths entry stays the same non-zero value, and a stretch continues while the adjust
     * width stays the same. When a stretch with count > 1 and runWidth > 1 ends, every item in it
     * gets width * runWidth. For example, run lengths 5 then 7, both with width 100, give count 2
     * and runWidth 2, so both items become 200.
     */
    private void adjustTextWidths() {
        if (formatState.pendingFlag) {
            int count = 0;
            int runWidth = 0;
            int flag = 0;
            int start = 0;
            short width = 0;

            for (int index = 0; index < formatState.itemCount; ++index) {
                int length = formatState.runLengths.get(index);
                if (length != 0) {
                    // An item whose run length equals the previous one raises count but not
                    // runWidth, and its own width is not read.
                    if (flag == length) {
                        ++count;
                    } else {
                        SimpleAttributeSet attrs = formatState.items
                                .elementAt(index);
                        if (count == 0) {
                            width = styleManager.getTextAdjustWidth(attrs);
                            start = index;
                            flag = length;
                            count = 1;
                            runWidth = 1;
                        } else {
                            short width2 = styleManager.getTextAdjustWidth(attrs);
                            if (width == width2) {
                                ++count;
                                ++runWidth;
                            } else {
                                if (count > 1 && runWidth > 1) {
                                    for (int i = start; i < start + count; ++i) {
                                        SimpleAttributeSet item = formatState.items.elementAt(i);
                                        styleManager.setTextAdjustWidth(item, (short) (width * runWidth));
                                    }
                                }

                                start = index;
                                width = width2;
                                runWidth = 1;
                                count = 1;
                            }

                            flag = length;
                        }
                    }
                } else {
                    if (count > 1 && runWidth > 1) {
                        for (int i = start; i < start + count; ++i) {
                            SimpleAttributeSet item = formatState.items.elementAt(i);
                            styleManager.setTextAdjustWidth(item, (short) (width * runWidth));
                        }
                    }

                    count = 0;
                    runWidth = 0;
                    flag = 0;
                    start = 0;
                    width = 0;
                }
            }

            // Flushes a group still open at the end of the list. Without this, the last stretch
            // would keep its original widths.
            if (count > 1 && runWidth > 1) {
                for (int i = start; i < start + count; ++i) {
                    SimpleAttributeSet attrs = formatState.items.elementAt(i);
                    styleManager.setTextAdjustWidth(attrs, (short) (width * runWidth));
                }

            }

        }
    }

    /**
     * An empty stack is left as is.
     */
    private void popRange() {
        int count = this.elementRanges.size();
        if (count > 0) {
            this.elementRanges.remove(count - 1);
        }
    }

    /**
     * Folds each item into the one before it when neither carries special character, shape, note,
     * adjust-width or field formatting and both attribute sets match. The text of folded items is
     * appended to the surviving item. For example, texts "a", "b", "c" with equal plain attributes
     * become the single item "abc".
     */
    private void mergeRuns() {
        if (formatState.itemCount > 1) {
            int current = 0;
            builder.runBuffer.reset();

            SimpleAttributeSet last = formatState.items.elementAt(current);

            for (int i = current + 1; i < formatState.itemCount; ++i) {
                SimpleAttributeSet current2 = formatState.items.elementAt(i);
                if (styleManager.isUnitedChar(last)
                        || styleManager.getCircledCharStyle(last) > 0
                        || styleManager.isUnitedChar(current2)
                        || styleManager.getCircledCharStyle(current2) > 0
                        || styleManager.getAutoshape(last) >= 0
                        || styleManager.getAutoshape(current2) >= 0
                        || styleManager.getNoteType(last) != 0
                        || styleManager.getNoteType(current2) != 0
                        || styleManager.getTextAdjustWidth(last) > 0
                        || styleManager.getTextAdjustWidth(current2) > 0
                        || styleManager.getPGFieldType(last) > 0
                        || styleManager.getPGFieldType(current2) > 0
                        || !AttributeTextBuilder.sameAttributes(last.getAttributes(document),
                        current2.getAttributes(document))
                        || !AttributeTextBuilder.sameAttributes(last.getOtherAttr(),
                        current2.getOtherAttr())) {
                    // current marks that runBuffer holds text for the item at i - 1. That text
                    // must be attached before last moves on, or it would be appended to the wrong
                    // item.
                    if (current != 0) {
                        formatState.texts.setElementAt((String) formatState.texts.elementAt(i - 1)
                                + builder.runBuffer.toString(), i - 1);
                        builder.runBuffer.reset();
                        current = 0;
                    }

                    last = current2;
                } else {
                    // Text and item are removed together so that texts and items stay
                    // index-aligned. Stepping i back makes the shifted next element get checked
                    // against the same last.
                    builder.runBuffer.append(formatState.texts.remove(i));
                    formatState.items.remove(i);
                    --formatState.itemCount;
                    --i;
                    current = 1;
                }
            }

            // Attaches text still buffered after the final merge to the last remaining item.
            if (current != 0) {
                formatState.texts
                        .setElementAt((String) formatState.texts.elementAt(formatState.itemCount - 1)
                                + builder.runBuffer.toString(), formatState.itemCount - 1);
            }
        }
    }

    /**
     * The saved cursor is pushed and work continues on a copy, so later changes do not alter the
     * saved format.
     */
    private void pushFormat() {
        elements.addElement(cursor);
        cursor = cursor.copy();
    }

    /**
     * Restores the last saved cursor. With nothing saved, the current cursor stays.
     */
    private void popFormat() {
        int count = this.elements.size();
        if (count > 0) {
            cursor = elements.remove(count - 1);
        }

    }

    private void pushIndex() {
        intStack.append(builder.savedIndex);
    }

    /**
     * savedIndex is restored only when the stack has entries.
     */
    private void popIndex() {
        if (intStack.size() > 0) {
            builder.savedIndex = intStack.pop();
            intStack.dropLast();
        }
    }

    /**
     * Emits up to baseOffset entries, reading endnoteRefs and endnoteIds at the same index, so
     * both vectors need at least that many elements. An entry whose parse produced no text is
     * skipped, and its index is not reused.
     */
    private void emitHeaders() {
        this.setBlockType(1);

        for (int i = 0; i < baseOffset; ++i) {
            this.parseChildren(endnoteRefs.get(i));
            if (pendingStart < pendingEnd) {
                int dlen = textBuffer.toIndex(endnoteIds.get(i).longValue(), true);
                Paragraph ch = WpTextUtils.createHeaderParagraphWithAttrs(document, pendingStart, pendingEnd, dlen);
                sink.insertItem(104, i, ch);
                pendingStart = pendingEnd;
            }
        }

    }

    /**
     * Same scheme as emitHeaders, driven by footnoteCount over footerElements and footerTimes.
     */
    private void emitFooters() {
        this.setBlockType(4);

        for (int i = 0; i < footnoteCount; ++i) {
            this.parseChildren(footerElements.get(i));
            if (pendingStart < pendingEnd) {
                int dlen = textBuffer.toIndex(footerTimes.get(i).longValue(), true);
                Paragraph ch = WpTextUtils.createFooterParagraphWithAttrs(document, pendingStart, pendingEnd, dlen);
                sink.insertItem(105, i, ch);
                pendingStart = pendingEnd;
            }
        }

    }

    /**
     * With no header rows, three empty placeholders at positions 0 to 2 are written. Otherwise
     * rows are capped at paraCount, and a null row is filled with placeholders only when it is the
     * first one.
     */
    private void emitHeaderTable() {
        this.setBlockType(2);
        SimpleAttributeSet attrs = new SimpleAttributeSet(
                DefaultAttrs.DEFAULT);
        styleManager.setBasedStyle(attrs,
                styleManager.getStyleIndexByID(31));
        if (builder.headerRows == null) {
            appendBookmark(0, attrs);
            appendBookmark(1, attrs);
            appendBookmark(2, attrs);
            return;
        }

        int count = builder.headerRows.size();
        if (count > builder.paraCount) {
            count = builder.paraCount;
        }

        for (int i = 0; i < count; ++i) {
            Element[] elems = builder.headerRows.get(i);
            if (elems != null) {
                this.importRun(elems[0], 0, i, attrs);
                this.importRun(elems[1], 1, i, attrs);
                this.importRun(elems[2], 2, i, attrs);
            } else if (i == 0) {
                appendBookmark(0, attrs);
                appendBookmark(1, attrs);
                appendBookmark(2, attrs);
            }
        }

    }

    /**
     * Mirrors emitHeaderTable for footers, using style id 32 and insertRange for the empty
     * positions.
     */
    private void emitFooterTable() {
        this.setBlockType(7);
        SimpleAttributeSet attrs = new SimpleAttributeSet(
                DefaultAttrs.DEFAULT);
        styleManager.setBasedStyle(attrs,
                styleManager.getStyleIndexByID(32));
        if (builder.footerRows == null) {
            insertRange(0, attrs);
            insertRange(1, attrs);
            insertRange(2, attrs);
            return;
        }

        int count = builder.footerRows.size();
        if (count > builder.paraCount) {
            count = builder.paraCount;
        }

        for (int i = 0; i < count; ++i) {
            Element[] elems = builder.footerRows.get(i);
            if (elems != null) {
                this.handleRun(elems[0], 0, i, attrs);
                this.handleRun(elems[1], 1, i, attrs);
                this.handleRun(elems[2], 2, i, attrs);
            } else if (i == 0) {
                insertRange(0, attrs);
                insertRange(1, attrs);
                insertRange(2, attrs);
            }
        }

    }

    /**
     * Emits one comment object for each id in commentIds that has an element and produced text. An
     * id that produced text must also be present in commentCreated and commentEnds, because both
     * lookups are unboxed directly.
     */
    private void emitComments() {
        for (int i = 0; i < commentCount; ++i) {
            String id = commentIds.get(i);
            Element elem = commentById.get(id);
            if (elem != null) {
                // Without a createdate, the comment takes the current time. A missing author
                // becomes "Unknown" and missing initials become empty.
                long stamp = System.currentTimeMillis();
                String date = elem.attributeValue("createdate");
                if (StyleParser.hasText(date)) {
                    stamp = CellUtil.parseDate(date);
                }

                String author = elem.attributeValue("author");
                if (!StyleParser.hasText(author)) {
                    author = "Unknown";
                }

                String initials = elem.attributeValue("initials");
                if (!StyleParser.hasText(initials)) {
                    initials = "";
                }

                // clear the low 32 bits of the cursor
                cursorBase &= -4294967296L;
                // The prefix length plus one separator is added to baseOffset2 before the content
                // is parsed, so the offsets account for the prefix.
                this.setBlockType(3);
                commentPrefix = "批注[" + initials + Integer.toString(commentIndex + 1) + "]：";
                baseOffset2 += (long) (commentPrefix.length() + 1);
                commentPending = true;
                Element contentElem = elem.element("content");
                if (contentElem != null) {
                    this.parseChildren(contentElem);
                }

                commentPending = false;
                // Text only counts as produced when bucketCount has moved past commentStart.
                if (commentStart < bucketCount) {
                    ComposeElement ref = new ComposeElement(docAttributes, commentStart,
                            bucketCount, 0, (short) 350);
                    docAttributes.addItem(23, ref);
                    EditableObject shape = new ShapeObject(docAttributes, 23, 1, null, null);
                    shape.setSelectable(true);
                    shape.setLocked2(true);
                    shape.setTextEnabled(true);
                    SolidObjectEditor content = shape.getContentObject();
                    if (content != null && content instanceof TextObject) {
                        TextObject textObj = (TextObject) content;
                        textObj.setEditorType(13);
                        textObj.setEditingRange(ref, null);
                    } else {
                        shape.bindContent(
                                new TextObject(ref, null, docContext,
                                        docAttributes, 13));
                    }

                    long anchorStart = commentCreated.get(id).longValue();
                    long anchorEnd = commentEnds.get(id).longValue();
                    shape.setAnchorStart(textBuffer.toIndex(anchorStart, false));
                    shape.setAnchorEnd(textBuffer.toIndex(anchorEnd, false));
                    shape.setIndexValue(1);
                    this.applyLayout(shape);
                    shape.setAttribute(stamp);
                    int authorIdx = this.document.getAuthorTable().indexOf(author);
                    shape.setOrderIndex(-1);
                    shape.setAuthorIndex(authorIdx);
                    shape.setTitle(initials);
                    shape.resize(10.0F, 10.0F);
                    int flags = shape.getCheckedState();
                    int type = shape.getTypeCodeF();
                    flags = ChartAttributes.setMode(docContext, type, flags, true);
                    shape.setInsetOffset(ChartAttributes.setVisible(docContext,
                            type, flags, true));
                    shape.setRotationAngle(commentIndex);
                    shape.setAp(true);
                    // Selectability is switched off while the controller is cleared and then
                    // switched back on, so keep these three calls in this order.
                    shape.setSelectable(false);
                    shape.setController((EditorController) null);
                    shape.setSelectable(true);
                    docAttributes.insertItem(65, commentIndex++, shape);
                    // Marks this text as used, then moves the high word of cursorBase on by one.
                    // Together with the low-word reset above, each comment's text gets its own
                    // range. For example, the second comment starts at 0x...0001_00000000.
                    commentStart = bucketCount;
                    cursorBase += 4294967296L;
                }
            }
        }

    }

    /**
     * Gives each frame with a matching element the text parsed from that element. It uses the same
     * low-word reset and high-word step of cursorBase as comments, so each frame's text stays in a
     * separate range.
     */
    private void emitNotes() {
        for (int i = 0; i < endnoteCount; ++i) {
            Element elem = frameElements.get(i);
            EditableObject frame = frames.get(i);
            if (elem != null && frame != null) {
                cursorBase &= -4294967296L;
                this.setBlockType(5);
                this.parseChildren(elem);
                if (commentStart < bucketCount) {
                    ComposeElement ref = new ComposeElement(docAttributes, commentStart,
                            bucketCount, 0, (short) 350);
                    docAttributes.addItem(23, ref);
                    SolidObjectEditor content = frame.getContentObject();
                    if (content != null && content instanceof TextObject) {
                        TextObject textObj = (TextObject) content;
                        textObj.setEditorType(13);
                        textObj.setEditingRange(ref, null);
                    } else {
                        frame.bindContent(
                                new TextObject(ref, null, docContext,
                                        docAttributes, 13));
                    }

                    frame.setAp(true);
                    commentStart = bucketCount;
                    cursorBase += 4294967296L;
                }
            }
        }

    }

    /**
     * Clears and drops the working collections, so this reader must not be used to parse again
     * after this call.
     */
    private void releaseResources() {
        workBook = null;
        cellRef = null;
        styleSet = null;
        currentSheet = null;
        attrStore = null;
        if (ooxEntry != null) {
            ooxEntry.clear();
            ooxEntry = null;
        }

        if (attrA != null) {
            attrA.clear();
            attrA = null;
        }

        if (attrB != null) {
            attrB.clear();
            attrB = null;
        }

        if (savedSheets != null) {
            savedSheets.clear();
            savedSheets = null;
        }

        if (attrC != null) {
            attrC.clear();
            attrC = null;
        }

        if (cellGroups != null) {
            cellGroups.clear();
            cellGroups = null;
        }

        if (cellList != null) {
            cellList.clear();
            cellList = null;
        }

        if (intList != null) {
            intList.clear();
            intList = null;
        }

        if (attrList != null) {
            attrList.clear();
            attrList = null;
        }

        if (flagList != null) {
            flagList.clear();
            flagList = null;
        }

        if (itemList != null) {
            itemList.clear();
            itemList = null;
        }

        if (currentFrame != null) {
            currentFrame.clearAll();
            currentFrame = null;
        }

        if (boolStack != null) {
            boolStack.clear();
            boolStack = null;
        }

        if (boolList != null) {
            boolList.clear();
            boolList = null;
        }

        flagArray = null;
    }

    /**
     * A null or empty string counts as zero occurrences.
     */
    private int countChar(char ch, String str) {
        if (str != null && str.length() != 0) {
            int count = 0;
            int len = str.length();

            for (int i = 0; i < len; ++i) {
                if (ch == str.charAt(i)) {
                    ++count;
                }
            }

            return count;
        } else {
            return 0;
        }
    }
}
