package emo.fc.field;

import com.android.a.a.g;
import emo.api.items.content.TextRange;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.shape.ShapeRef;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import emo.fc.html.ParaState;
import emo.fc.common.StyleParser;
import emo.fc.convert.ExceptionLogger;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.mapping.ValueMaps;
import emo.fc.ooxml.StyleUtil;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.oox.notes.PropertySet;
import emo.fc.para.CellUtil;
import emo.fc.text.PositionMap;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.sheet.SheetView;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class DocxTableReader {
    private int depth;

    private SheetView currentSheet;

    private AttributeTable attrStore;

    private TextStyle styleSet;

    private boolean suppressed;

    private ParaState curState;

    private TextSegment curElement;

    private int charCount;

    private FormatInfo anchorInfo;

    private ShapeRef autoShapeRef;

    private int autoShapeValue;

    private boolean fieldHidden;

    private int fieldDepth;

    protected AttributeTable sink;

    public AttributeTable docAttributes;

    public WPDocument document;

    protected AttributeStyleManager attrManager;

    protected DoorsDocument doorsDocument;

    protected DrawingState builder;

    protected long baseOffset2;

    protected long altBaseOffset;

    private boolean fromEnd;

    private PropertyGroups currentFrame;

    protected int pendingEnd = 111;

    protected int pendingStart = 111;

    protected long cursorBase = 5764607523034234880L;

    protected int bucketCount = 251;

    protected ShapeSnapshot formatState = new ShapeSnapshot();

    protected SimpleAttributeSet cursor = new SimpleAttributeSet(DefaultAttrs.BASE);

    private boolean firstRowFlag = false;

    private boolean firstColLook = false;

    private IntArrayList attrA = new IntArrayList();

    private IntArrayList attrB = new IntArrayList();

    private Vector<SheetView> savedSheets = new Vector<>();

    private int colCount = 251;

    private Vector<int[]> elementRanges = new Vector<>();

    protected PositionMap textBuffer = new PositionMap();

    private Vector<ParaState> fieldResults = new Vector<>();

    private Vector<TextSegment> elementList = new Vector<>();

    private Vector<TextSegment> pendingElems = new Vector<>();

    private Hashtable<TextSegment, ParaState> elemRunMap = new Hashtable<>();

    protected Layout2 colorResolver;

    private void applyParaProps(PropertySet group, SimpleAttributeSet attr) {
        attrStore.put(203, 9, group.left);

        attrManager.setParaAlignType(attr, group.left);
        attrStore.put(203, 10, (group.top * 5 * 10));

        styleSet.hasFlagOne = group.fillAttrs.hasFlagOne;
        styleSet.flagOneIndex = group.fillAttrs.flagOneIndex;
        styleSet.flagOneRatio = group.fillAttrs.flagOneRatio;
        styleSet.flagOneColor = group.fillAttrs.flagOneColor;

        styleSet.hasFlagTwo = group.fillAttrs.hasFlagTwo;
        styleSet.flagTwoIndex = group.fillAttrs.flagTwoIndex;
        styleSet.flagTwoRatio = group.fillAttrs.flagTwoRatio;
        styleSet.flagTwoColor = group.fillAttrs.flagTwoColor;

        styleSet.hasFlagFour = group.fillAttrs.hasFlagFour;
        styleSet.flagFourIndex = group.fillAttrs.flagFourIndex;
        styleSet.flagFourRatio = group.fillAttrs.flagFourRatio;
        styleSet.flagFourColor = group.fillAttrs.flagFourColor;

        styleSet.hasFlagThree = group.fillAttrs.hasFlagThree;
        styleSet.flagThreeIndex = group.fillAttrs.flagThreeIndex;
        styleSet.flagThreeRatio = group.fillAttrs.flagThreeRatio;
        styleSet.flagThreeColor = group.fillAttrs.flagThreeColor;

        if (group.fillAttrs.hasFlagFive) {
            attrStore.put(203, 18, group.fillAttrs.flagFiveIndex);
            attrStore.put(203, 20, group.fillAttrs.flagFiveRatio);

            if (group.fillAttrs.flagFiveColor != null) {
                attrStore.put(203, 19, group.fillAttrs.flagFiveColor.d());
            }
        }
        if (group.fillAttrs.hasFlagSix) {
            attrStore.put(203, 21, group.fillAttrs.flagSixIndex);
            attrStore.put(203, 23, group.fillAttrs.flagSixRatio);

            if (group.fillAttrs.flagSixColor != null) {
                attrStore.put(203, 22,
                        group.fillAttrs.flagSixColor.d());
            }
        }

        styleSet.tabs = group.fillAttrs.tabs;
        styleSet.hasTabs = group.fillAttrs.hasTabs;

        if (group.index > 0) {
            attrStore.put(203, 0, (group.index * 100));
        } else if (group.index == 0) {
            attrStore.put(203, 0, -1);
        }
        attrStore.put(203, 1, group.width);
        attrStore.put(203, 3, group.height);
        attrStore.put(203, 2, group.rotation);
        attrStore.put(203, 4, group.zOrder);

        attrStore.put(203, 6, (group.hasFill ? 1 : 0));
    }

    private void markAsField(SimpleAttributeSet attr, int offset) {
        attrManager.setIsField(attr, true);

        // Only offset 0 or an enclosing open field hides the run; separator-side text passes
        // offset 1 so it stays visible unless a field is open before it.
        if ((offset == 0) || hasOpenFieldBefore()) {
            attrManager.setFieldHidden(attr, true);
        }
    }

    private void applyTextAt(String instr, int offset) {
        try {
            // The offset is moved by the same amount as the cut, so it still points at the first
            // kept character when it is matched against the pending text runs.
            int at = instr.indexOf("(");

            if (at >= 0) {
                instr = instr.substring(at + 1);
                offset += at + 1;
            }

            at = instr.lastIndexOf(")");

            // Uses > 0 rather than >= 0, so a ')' at the very start of the remaining text is kept
            // and the text is not cut to empty.
            if (at > 0) {
                instr = instr.substring(0, at);
            }

            if (instr.length() < 1) {
                return;
            }

            SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.BASE);

            int i = 0;

            int count = curState.pendingTexts.size();

            int len = 0;

            // Walks the pending runs, adding up their lengths, to find the run that holds the
            // offset; that run's attributes are reused. If no run holds it, the default attributes
            // stay.
            while (i < count) {
                String field = curState.pendingTexts.elementAt(i);

                if ((offset >= len) && (offset < len + field.length())) {
                    attr = curState.pendingAttrs.elementAt(i);

                    break;
                }
                len += field.length();
                i++;
            }
            appendText(attr, instr);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    private void importParagraph(String pathname, Element paraElem) {
        // A copy is taken because cursor is changed while the field start and separator are
        // written; it is restored before each phase so the field's marks do not leak into the
        // paragraph content.
        SimpleAttributeSet storedCursor = cursor.copy();
        pushState(false);

        curState.startPos = baseOffset2;

        // Type 66 is one of the types that importText checks when it decides whether to drop
        // attribute -307 on separator text.
        curState.fieldType = 66;

        curState.recognized = true;

        openElement(0);

        cursor = storedCursor.copy();

        // The path text is the field instruction, so it is marked as a hidden field run at offset
        // 0.
        markAsField(cursor, 0);

        appendText(cursor, pathname);

        // Switching mark from 19 to 20 moves importText out of instruction mode, so the child
        // content is treated as the field result.
        curState.mark = 20;

        curState.separatorPos = baseOffset2;

        cursor = storedCursor.copy();

        openElement(1);

        cursor = storedCursor.copy();

        parseChildren(paraElem);

        // The original object is put back, not a copy; later edits to cursor change storedCursor's
        // instance.
        cursor = storedCursor;

        endField();
    }

    private void importChildren(Element parent) {
        List list = parent.elements();

        if (list == null) {
            return;
        }
        int n = list.size();

        for (int i = 0; i < n; i++) {
            Element elem = (Element) list.get(i);

            if (elem != null) {
                if ("sect".equals(elem.getName())) {
                    parseChildren(elem);
                } else {
                    popFormat();

                    parseElement(elem);

                    commitState();
                }
            }
        }
    }

    private void addElementRange(Element elem, int order) {
        elementRanges.add(builder.readRange(elem, order, cursor));
    }

    private void importRun(Element rprElem, int rowOrder, int columnOrder, SimpleAttributeSet href) {
        if (rprElem != null) {
            parseChildren(rprElem);

            // A range is stored only when text was written since the last flush; pendingStart is
            // then moved forward so the same span is not stored twice.
            if (pendingStart < pendingEnd) {
                TextRange e = WpTextUtils.getRange(document, pendingStart,
                        pendingEnd);

                // The slot key is columnOrder * 3 + rowOrder, so rowOrder must stay below 3 for
                // keys to be unique. For example, column 1 and row 2 give slot 5.
                sink.put(102,
                        columnOrder * 3 + rowOrder, e);

                pendingStart = pendingEnd;
            }
        } else if (columnOrder == 0) {
            appendBookmark(rowOrder, href);
        }
    }

    private void importCell(Element cell, int rowOrder, PropertySet group, boolean flag) {
        try {
            // columnOrder takes colCount before the children are parsed; a cell element is set
            // only if parsing has raised colCount past this value.
            int columnOrder = colCount;
            // The value popped here is the column slot passed to setCellElement; readCell may
            // replace it when a tcPr element is present.
            int o = attrA.pop();

            if (styleSet == null) {
                styleSet = new TextStyle();
            } else {
                // The style is reset instead of replaced, so the object is reused for every cell
                // unless the frame merge below swaps it out.
                styleSet.resetAll();
            }

            styleSet.keepTogether = true;
            styleSet.hasKeepTogether = true;

            if (currentFrame != null) {
                if (group != null) {
                    // When a frame is active, its line attributes override the reset style. A
                    // row-level PropertySet is merged on top; otherwise a clone is used so the
                    // frame's own style is not changed.
                    styleSet = StyleUtil.merge(currentFrame.fillProps.lineAttrs, group.lineAttrs);
                } else {
                    styleSet = (TextStyle) currentFrame.fillProps.lineAttrs.clone();
                }
            }
            List list = cell.elements();

            if (list != null) {
                int n = list.size();

                for (int i = 0; i < n; i++) {
                    Element elem = (Element) list.get(i);

                    if (elem != null) {
                        if ("tcPr".equalsIgnoreCase(elem.getName())) {
                            o = readCell(elem, rowOrder, o,
                                    flag);
                        } else {
                            parseElement(elem);
                        }
                    }
                }
            }
            if (columnOrder < colCount) {
                int styleId = attrManager.createElementAttrs(-1,
                        268435468);

                ComposeElement inf = new ComposeElement(
                        attrStore, columnOrder, colCount, styleId,
                        (short) 10000);

                TableUtils.setCellElement(currentSheet, rowOrder, o, inf);
            }

            suppressed = false;
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    private void importCells(Element elem, int rowOrder, PropertySet group, boolean flag, Vector<Long> elems) {
        List list = elem.elements();

        if (list == null) {
            return;
        }
        int n = list.size();

        for (int i = 0; i < n; i++) {
            Element child = (Element) list.get(i);

            if (child != null) {
                if ("TC".equalsIgnoreCase(child.getName())) {
                    // The start offset of each cell is recorded before import. The alternate base
                    // is used while fromEnd is set.
                    elems.addElement((fromEnd) ? new Long(altBaseOffset) : new Long(cursorBase));

                    importCell(child, rowOrder, group, flag);
                } else {
                    // Elements other than cells are searched recursively, so cells nested in
                    // wrapper elements are still found and share the same row state.
                    importCells(child, rowOrder, group, flag, elems);
                }
            }
        }
    }

    private void importRow(Element row, int rowOrder, Vector<Vector<Long>> rows) {
        try {
            List list = row.elements();

            if (list != null) {
                Vector<Long> columns = new Vector<Long>();

                currentSheet.setColumnAttribute(rowOrder, 16260, 0);
                currentSheet.setColumnAttribute(rowOrder, 16269, 0);
                currentSheet.setColumnAttribute(rowOrder, 16261, 1);

                if (currentFrame != null) {
                    applyRowFlags(currentFrame.fillProps, rowOrder);
                }
                SimpleAttributeSet href = new SimpleAttributeSet(DefaultAttrs.BASE);

                int n = list.size();
                PropertySet cFormat = null;

                boolean cFlag = false;

                for (int i = 0; i < n; i++) {
                    Element elem = (Element) list.get(i);

                    if (elem != null) {
                        String tagName = elem.getName();
                        if ("trPr".equalsIgnoreCase(tagName)) {
                            cFormat = parseRowProperties(elem, rowOrder, href);

                            if (cFormat != null) {
                                // The row is flagged when its properties equal the frame's
                                // first-row or first-column properties and the matching look flag
                                // is on. This dereferences currentFrame, so it requires a frame
                                // whenever these flags are set.
                                if (((firstRowFlag) && (cFormat.equals(currentFrame.lineProps)))
                                        || ((firstColLook) && (cFormat.equals(currentFrame.shadowProps)))) {
                                    cFlag = true;
                                } else {
                                    cFlag = false;
                                }

                            }
                        } else if ("TC".equalsIgnoreCase(tagName)) {
                            columns.addElement((fromEnd) ? new Long(altBaseOffset) : new Long(cursorBase));

                            importCell(elem, rowOrder, cFormat, cFlag);
                        } else if ("annotation".equals(tagName)) {
                            parseAnnotation(elem);
                        } else {
                            importCells(elem, rowOrder, cFormat, cFlag, columns);
                        }
                    }
                }
                // Two closing offsets end each row's column list: the end position and one past
                // it, which covers the row terminator.
                long len = (fromEnd) ? altBaseOffset : cursorBase;

                columns.addElement(len);

                columns.addElement(len + 1L);

                rows.addElement(columns);

                formatState = newRunBuffer(href);

                formatState.mode = depth;

                // Moves past the single row-end mark that was just added.
                baseOffset2 += 1L;

                closeRow();
                int order2 = attrA.pop();
                int storedId = attrManager.createElementAttrs(-1,
                        268435468);

                int i = colCount;

                ComposeElement item = new ComposeElement(
                        attrStore, i - 1, i, storedId, (short) 10000);

                TableUtils.setCellElement(currentSheet, rowOrder, order2, item);

                // Keeps the larger of the two stacked values in attrB, then resets attrA for the
                // next row.
                attrB.pushLast(Math.max(attrB.pop(), attrA.pop()));

                attrA.pushLast(0);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    private void importBorder(Element borderElem, int type, boolean ruleValue) {
        String val = borderElem.attributeValue("val");

        // -2 means an explicit "nil" or an unknown value; an absent val gives 0; "none" gives -1
        // only when ruleValue is set, and then the border is skipped below.
        int lineType = -2;

        if (StyleParser.hasText(val)) {
            if ("none".equalsIgnoreCase(val)) {
                if (ruleValue) {
                    lineType = -1;
                }
            } else if (!"nil".equalsIgnoreCase(val)) {
                lineType = ValueMaps.lookup(NameTables.borderStyles, val);
            }

        } else {
            lineType = 0;
        }

        String lineWidth = borderElem.attributeValue("sz");
        int width;

        // A size below 1, above 48 or unparsable falls back to 2. Widths are stored divided by 8;
        // for example, sz 12 becomes 1.5.
        if (!(StyleParser.hasText(lineWidth))
                || ((width = NumberParser2.parseInt(lineWidth, 0)) < 1)
                || (width > 48)) {
            width = 2;
        }
        String lineColor = borderElem.attributeValue("color");

        g color;

        if (StyleParser.hasText(lineColor)) {
            color = colorResolver.parseColor(lineColor);
        } else {
            color = null;
        }

        // The return comes after parsing on purpose, so a "none" border under rule mode leaves the
        // existing style untouched.
        if (lineType == -1) {
            return;
        }
        // Types 0-3 and 6-7 go to the shared TextStyle, while the inside borders (4, 5) go
        // straight to attrStore under 203 using the same keys as applyParaProps.
        if (type == 0) {
            styleSet.hasFlagOne = true;

            styleSet.flagOneIndex = lineType;

            styleSet.flagOneRatio = (width / 8.0F);

            styleSet.flagOneColor = color;
        } else if (type == 1) {
            styleSet.hasFlagTwo = true;

            styleSet.flagTwoIndex = lineType;

            styleSet.flagTwoRatio = (width / 8.0F);

            styleSet.flagTwoColor = color;
        } else if (type == 2) {
            styleSet.hasFlagFour = true;

            styleSet.flagFourIndex = lineType;

            styleSet.flagFourRatio = (width / 8.0F);

            styleSet.flagFourColor = color;
        } else if (type == 3) {
            styleSet.hasFlagThree = true;

            styleSet.flagThreeIndex = lineType;

            styleSet.flagThreeRatio = (width / 8.0F);

            styleSet.flagThreeColor = color;
        } else if (type == 4) {
            attrStore.put(203, 18, lineType);

            attrStore.put(203, 20, (width / 8.0F));

            if (color != null) {
                attrStore.put(
                        203, 19, color.d());
            }

        } else if (type == 5) {
            attrStore.put(203, 21, lineType);

            attrStore.put(203, 23, (width / 8.0F));

            if (color != null) {
                attrStore.put(
                        203, 22, color.d());
            }
        } else if (type == 6) {
            styleSet.hasFlagFive = true;

            styleSet.flagFiveIndex = lineType;

            styleSet.flagFiveRatio = (width / 8.0F);

            styleSet.flagFiveColor = color;
        } else if (type == 7) {
            styleSet.hasFlagSix = true;

            styleSet.flagSixIndex = lineType;

            styleSet.flagSixRatio = (width / 8.0F);

            styleSet.flagSixColor = color;
        }
    }

    private void importBorders(Element borderPr, boolean ruleValue) {
        List list = borderPr.elements();
        if (list == null) {
            return;
        }
        int n = list.size();

        for (int i = 0; i < n; i++) {
            Element borderElem = (Element) list.get(i);

            if (borderElem != null) {
                String side = borderElem.getName();
                int direction;

                // Side names are matched ignoring case, and unknown sides are skipped. The order
                // here sets the type codes that importBorder expects.
                if ("top".equalsIgnoreCase(side)) {
                    direction = 0;
                } else if ("left".equalsIgnoreCase(side)) {
                    direction = 1;
                } else if ("bottom".equalsIgnoreCase(side)) {
                    direction = 2;
                } else if ("right".equalsIgnoreCase(side)) {
                    direction = 3;
                } else if ("insideH".equalsIgnoreCase(side)) {
                    direction = 4;
                } else if ("insideV".equalsIgnoreCase(side)) {
                    direction = 5;
                } else if ("tl2br".equalsIgnoreCase(side)) {
                    direction = 6;
                } else if ("tr2bl".equalsIgnoreCase(side)) {
                    direction = 7;
                } else {
                    continue;
                }
                importBorder(borderElem, direction, ruleValue);
            }
        }
    }

    private void pushState(boolean flag) {
        // Every pushed state goes into fieldResults, and fieldDepth counts open fields. Each push
        // needs a matching endField.
        fieldDepth += 1;

        curState = new ParaState(flag);

        // A new field starts in instruction mode (19) until its separator switches it to 20.
        curState.mark = 19;

        fieldResults.addElement(curState);
    }

    // Whether both offsets fall into the same 2^60-wide band; everything from 5 * 2^60 up counts as one band.
    private boolean sameRange(long o1, long o2) {
        // Each test checks both offsets against one band of width 2^60, from [0, 2^60) up to
        // [4*2^60, 5*2^60); mixed bands or negative values fall through to false.
        if ((o1 >= 0L) && (o1 < 1152921504606846976L) && (o2 >= 0L)
                && (o2 < 1152921504606846976L)) {
            return true;
        }
        if ((o1 >= 1152921504606846976L) && (o1 < 2305843009213693952L)
                && (o2 >= 1152921504606846976L) && (o2 < 2305843009213693952L)) {
            return true;
        }
        if ((o1 >= 2305843009213693952L) && (o1 < 3458764513820540928L)
                && (o2 >= 2305843009213693952L) && (o2 < 3458764513820540928L)) {
            return true;
        }
        if ((o1 >= 3458764513820540928L) && (o1 < 4611686018427387904L)
                && (o2 >= 3458764513820540928L) && (o2 < 4611686018427387904L)) {
            return true;
        }
        if ((o1 >= 4611686018427387904L) && (o1 < 5764607523034234880L)
                && (o2 >= 4611686018427387904L) && (o2 < 5764607523034234880L)) {
            return true;
        }
        // The top band is open-ended, so cursorBase (5 * 2^60) and anything above it compare as
        // the same range.
        return ((o1 >= 5764607523034234880L) && (o2 >= 5764607523034234880L));
    }

    private boolean applyStyleKey(String key) {
        try {
            if ((key == null) || (key.length() < 1)) {
                return false;
            }
            key = key.toLowerCase();

            key = key.trim();

            // Only the first word of the lowercased, trimmed instruction decides the field type;
            // switches after it are ignored.
            int sp = key.indexOf(" ");

            if (sp > -1) {
                key = key.substring(0, sp);
            }

            if (key.length() < 1) {
                return false;
            }

            int o = CellUtil.typeOf(key);

            if (o != -1) {
                curState.fieldType = o;

                curState.recognized = true;

                curState.startPos = baseOffset2;

                // The start element is opened only once the type is known, so unrecognized fields
                // produce no element.
                if (shouldEmitField()) {
                    openElement(0);
                }

            }

            return curState.recognized;
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        return curState.recognized;
    }

    // kind 0 starts a field element, 1 sets its separator position, 2 its end position
    private void openElement(int kind) {
        try {
            if (kind == 0) {
                addFieldSeparator(0);

                curElement = new TextSegment();

                curElement.setSpanFlag(false);

                curElement.setAuxFlag(false);

                curElement.setLowFlags(curState.fieldType);

                elementList.add(curElement);

                elemRunMap.put(curElement, curState);

                curElement.setIndex(charCount);

                // charCount is used as the element's index and then increased, which keeps element
                // keys under attribute 64 unique and in order.
                docAttributes.put(64, charCount++, curElement);

                curElement.setStartPosition(textBuffer.toOffset(curState.startPos, true));

                // The first element waits in pendingElems, and later ones link the waiting
                // paragraph; this order matters for nested fields.
                if (elementList.size() == 1) {
                    pendingElems.addElement(curElement);
                } else {
                    linkPendingParagraph();
                }
            } else if (kind == 1) {
                addFieldSeparator(1);

                curElement = peekParagraph();

                if (curElement != null) {
                    // The body starts one past the separator position, and the end is one past
                    // endPos, so the boundary character itself is left out.
                    curElement.setBodyPosition(textBuffer.toOffset(curState.separatorPos + 1L, false));
                }

            } else if (kind == 2) {
                addFieldSeparator(2);

                curElement = peekParagraph();

                if (curElement != null) {
                    curElement.setEndPosition(textBuffer.toOffset(curState.endPos + 1L, false));
                }

            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    private void insertRange(int index, SimpleAttributeSet href) {
        // The post-increment gives the run [old, old+1), and baseOffset2 then follows the
        // alternate base.
        Object str = WpTextUtils.createTextRun(document, href, altBaseOffset++, altBaseOffset);

        baseOffset2 = altBaseOffset;

        Object end = WpTextUtils.createEndRun(document, null, DefaultAttrs.TERMINATOR);

        // The text run and its terminator are inserted together at pendingEnd. Only one slot is
        // added, so the range covers the new paragraph.
        sink.insert(pendingEnd, new Object[]{str, end});

        pendingEnd += 1;

        TextRange e = WpTextUtils.createRange(document, pendingStart,
                pendingEnd);

        sink.put(103, index, e);

        pendingStart = pendingEnd;
    }

    private void applyAutoshape(SimpleAttributeSet a) {
        // The autoshape value is applied only when a shape is active, the run has no explicit
        // autoshape (-2), and the paragraph is not special type -48.
        if ((autoShapeRef != null)
                && (attrManager.getAutoshape(a) == -2)
                && (attrManager.getParaSpecialType(a) != -48)) {
            AttributeTextBuilder.setAttribute(a, 32728,
                    autoShapeValue);
        }
    }

    private void appendText2(SimpleAttributeSet href, String txt) {
        // Mode 1 collects into the first text and mode 2 into the second. The attributes of the
        // first piece are kept and later pieces only add text.
        if (anchorInfo.mode == 1) {
            if (anchorInfo.firstText == null) {
                anchorInfo.firstText = txt;

                anchorInfo.firstAttrs = href;
            } else {
                anchorInfo.firstText = anchorInfo.firstText.concat(txt);
            }
        } else if (anchorInfo.mode == 2) {
            if (anchorInfo.secondText == null) {
                anchorInfo.secondText = txt;

                anchorInfo.secondAttrs = href;
            } else {
                anchorInfo.secondText = anchorInfo.secondText.concat(txt);
            }
        }
    }

    private void importText(String str) {
        try {
            if (StyleParser.hasText(str)) {
                SimpleAttributeSet attr;

                // In instruction mode, text is added to the instruction until the field type is
                // recognized and can be emitted; until then the pieces and their attributes are
                // buffered.
                if ((curState != null) && (curState.enabled)
                        && (curState.mark == 19)) {
                    curState.instruction = curState.instruction.concat(str);

                    if (!curState.recognized) {
                        applyStyleKey(curState.instruction);
                    }
                    if ((!curState.recognized) || (!shouldEmitField())) {
                        curState.pendingTexts.add(str);

                        curState.pendingAttrs.add(cursor);

                        return;
                    }

                    int num = curState.pendingTexts.size();

                    if (num > 0) {
                        // Once recognized, buffered pieces are flushed in their original order as
                        // hidden field text and then cleared, so they are written only once.
                        for (int i = 0; i < num; i++) {
                            attr = curState.pendingAttrs.elementAt(i);

                            markAsField(attr, 0);

                            appendText(attr, curState.pendingTexts.elementAt(i));
                        }

                        curState.pendingTexts.removeAllElements();

                        curState.pendingAttrs.removeAllElements();
                    }

                    // Type 86 sets fieldHidden, which later affects how the result text of types
                    // 66, 71 and 73 is styled.
                    if (curState.fieldType == 86) {
                        fieldHidden = true;
                    }
                    markAsField(cursor, 0);

                    attr = cursor;
                } else if ((curState != null) && (curState.mark == 20)) {
                    if ((curState.recognized) && (shouldEmitField())) {
                        markAsField(cursor, 1);

                        if ((fieldHidden)
                                && ((curState.fieldType == 66) || (curState.fieldType == 71) || (curState.fieldType == 73))
                                && (AttributeTextBuilder.hasAttribute(cursor, -307,
                                document))) {
                            int styleIdx = attrManager.getBasedStyle(cursor);

                            short[] style = attrManager.getStyle(styleIdx);

                            // Attribute -307 is dropped only when the run's base style has ID 85.
                            // This only happens after a type-86 field has set fieldHidden.
                            if ((style != null) && (attrManager.getStyleID(style) == 85)) {
                                cursor.removeAttribute(-307);
                            }
                        }
                    }

                    // For these field types the result text is not written at all.
                    if ((curState.fieldType == 107) || (curState.fieldType == 62)
                            || (curState.fieldType == 132) || (curState.fieldType == 133)) {
                        return;
                    }
                    attr = cursor;
                } else {
                    attr = cursor;
                }
                appendText(attr, str);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }
}
