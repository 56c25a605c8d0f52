package emo.fc.field;

import emo.api.text.range.Paragraph;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.doc.attr.constants.DefaultAttrs;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.ParaState;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.oox.notes.PropertySet;
import emo.fc.para.PositionMapper;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.sheet.SheetView;
import emo.sheet.WorkBook;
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

public class FieldCodeConverter {
    private boolean alternateIds;
    private PropertyGroups tableStyle;
    private WorkBook workBook;
    private int tableDepth;
    private SheetView cellProps;
    private DoorsRecord record;
    private TextStyle cellAttrs;
    protected RelationResolver currentPart;
    private FileLink currentElement;
    private int currentDepth;
    private int fieldDepth;
    private ParaState fieldInfo;
    private TextSegment currentAttr;
    private int attrIndex;
    private FormatInfo fieldRange;
    private boolean cellPending;
    protected boolean hasMainPart;
    protected List parts;
    protected DoorsDocument context;
    protected DoorsRecord docWriter;
    public DoorsRecord docModel;
    public WPDocument wpDocument;
    protected AttributeStyleManager attrStyleManager;
    protected StyleParser fieldAccess;
    protected long currentPosition;
    protected long altStartOffset;
    protected int columnCount2;
    protected int defaultCharSet = 111;
    protected int baseIndex = 111;
    /**
     * Equal to 5*2^60, the start of the last position range tested in sameRange; cell offsets use
     * this value when alternateIds is false.
     */
    protected long defaultFlags = 5764607523034234880L;
    protected ShapeSnapshot fontDefaults = new ShapeSnapshot();
    protected SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.EMPTY);
    private Vector<PropertyGroups> fieldItems = new Vector<>();
    private boolean firstRowFlag = false;
    private boolean firstColFlag = false;
    private Vector<Boolean> boolList = new Vector<>();
    private IntArrayList bufferO = new IntArrayList();
    private IntArrayList bufferP = new IntArrayList();
    private int defaultSize = 251;
    private Vector<int[]> intArrayList = new Vector<>();
    private Vector<String> bookmarkIds = new Vector<>();
    private Vector<String> bookmarkNames = new Vector<>();
    private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
    protected PositionMapper positionMapper = new PositionMapper();
    private Vector<ParaState> cellList = new Vector<>();
    private Vector<TextSegment> attrList = new Vector<>();
    private Vector<TextSegment> attrListAlt = new Vector<>();
    private Hashtable<TextSegment, ParaState> attrInfoMap = new Hashtable<>();
    protected DocumentLoader colorResolver;

    private void applyRowProps(PropertySet rowProps, SimpleAttributeSet attrs) {
        record.put(203, 9, Integer.valueOf(rowProps.left));
        attrStyleManager.setParaAlignType(attrs, rowProps.left);
        // The top value is stored times 50, so 4 becomes 200.
        record.put(203, 10, Integer.valueOf(rowProps.top * 50));
        cellAttrs.hasFlagOne = rowProps.fillAttrs.hasFlagOne;
        cellAttrs.flagOneIndex = rowProps.fillAttrs.flagOneIndex;
        cellAttrs.flagOneRatio = rowProps.fillAttrs.flagOneRatio;
        cellAttrs.flagOneColor = rowProps.fillAttrs.flagOneColor;
        cellAttrs.hasFlagTwo = rowProps.fillAttrs.hasFlagTwo;
        cellAttrs.flagTwoIndex = rowProps.fillAttrs.flagTwoIndex;
        cellAttrs.flagTwoRatio = rowProps.fillAttrs.flagTwoRatio;
        cellAttrs.flagTwoColor = rowProps.fillAttrs.flagTwoColor;
        cellAttrs.hasFlagFour = rowProps.fillAttrs.hasFlagFour;
        cellAttrs.flagFourIndex = rowProps.fillAttrs.flagFourIndex;
        cellAttrs.flagFourRatio = rowProps.fillAttrs.flagFourRatio;
        cellAttrs.flagFourColor = rowProps.fillAttrs.flagFourColor;
        cellAttrs.hasFlagThree = rowProps.fillAttrs.hasFlagThree;
        cellAttrs.flagThreeIndex = rowProps.fillAttrs.flagThreeIndex;
        cellAttrs.flagThreeRatio = rowProps.fillAttrs.flagThreeRatio;
        cellAttrs.flagThreeColor = rowProps.fillAttrs.flagThreeColor;
        if (rowProps.fillAttrs.hasFlagFive) {
            record.put(203, 18, Integer.valueOf(rowProps.fillAttrs.flagFiveIndex));
            record.put(203, 20, Float.valueOf(rowProps.fillAttrs.flagFiveRatio));
            if (rowProps.fillAttrs.flagFiveColor != null) {
                record.put(203, 19, Integer.valueOf(rowProps.fillAttrs.flagFiveColor.d()));
            }
        }
        if (rowProps.fillAttrs.hasFlagSix) {
            record.put(203, 21, Integer.valueOf(rowProps.fillAttrs.flagSixIndex));
            record.put(203, 23, Float.valueOf(rowProps.fillAttrs.flagSixRatio));
            if (rowProps.fillAttrs.flagSixColor != null) {
                record.put(203, 22, Integer.valueOf(rowProps.fillAttrs.flagSixColor.d()));
            }
        }
        cellAttrs.tabs = rowProps.fillAttrs.tabs;
        cellAttrs.hasTabs = rowProps.fillAttrs.hasTabs;
        DoorsRecord target;
        int value;
        // A positive index is stored times 100 (3 becomes 300) and zero becomes -1; a negative
        // index leaves key 0 unset.
        if (rowProps.index > 0) {
            target = record;
            value = rowProps.index * 100;
            target.put(203, 0, Integer.valueOf(value));
        } else if (rowProps.index == 0) {
            target = record;
            value = -1;
            target.put(203, 0, Integer.valueOf(value));
        }
        record.put(203, 1, Integer.valueOf(rowProps.width));
        record.put(203, 3, Integer.valueOf(rowProps.height));
        record.put(203, 2, Integer.valueOf(rowProps.rotation));
        record.put(203, 4, Integer.valueOf(rowProps.zOrder));
        record.put(203, 6, Integer.valueOf(rowProps.hasFill ? 1 : 0));
    }

    private void setFieldFlag(SimpleAttributeSet attrs, int flag) {
        attrStyleManager.setIsField(attrs, true);
        if (flag == 0 || hasColumns()) {
            attrStyleManager.setFieldHidden(attrs, true);
        }
    }

    private void applyTextAt(String text, int offset) {
        try {
            // The code text is cut to what lies between the first "(" and the last ")", and offset
            // is moved along by the cut prefix so it still indexes the full code string.
            int parenIndex = text.indexOf("(");
            if (parenIndex >= 0) {
                int start = parenIndex + 1;
                text = text.substring(start);
                offset += start;
            }
            int closeIndex = text.lastIndexOf(")");
            int index = 0;
            // Checking for greater than 0 rather than at least 0 keeps a ")" at position 0 from
            // cutting the text down to nothing.
            if (closeIndex > 0) {
                text = text.substring(0, closeIndex);
            }
            if (text.length() < 1) {
                return;
            }
            SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.EMPTY);
            int size = fieldInfo.codeParts.size();
            // If no piece contains the offset, the run keeps the empty default attributes; each
            // piece covers [pos, pos + length).
            int pos = 0;
            // Pick the attributes of the code piece that contains the offset.
            for (; index < size; index++) {
                String part = fieldInfo.codeParts.elementAt(index);
                if (offset >= pos && offset < part.length() + pos) {
                    attrs = fieldInfo.codeAttrs.elementAt(index);
                    break;
                }
                pos += part.length();
            }
            appendRun(attrs, text);
            return;
        } catch (Exception e1) {
            ShapeUtil.logException(e1);
        }
    }

    private void loadHeader(String part, int kind, int section, SimpleAttributeSet attrs) {
        boolean hasPart = emo.fc.html.TextChecker.hasText(part);
        int missing = 0;
        boolean flag = true;
        if (hasPart) {
            String path = "word/".concat(part);
            Element element = findPart(path, "hdr");
            if (element != null) {
                RelationResolver resolver = findPartRelations(path);
                currentPart = resolver;
                // hasMainPart is true only when relations were found and they report a main part.
                hasMainPart = resolver == null || !resolver.hasMainPart() ? false : flag;
                readChildren(element);
                int start = baseIndex;
                int end = this.defaultCharSet;
                if (start < end) {
                    Paragraph paragraph = WpTextUtils.createHeader(wpDocument, start, end);
                    // Each section gets three header slots, so section 1 with kind 2 lands in slot
                    // 5.
                    docWriter.put(102, section * 3 + kind, paragraph);
                    // baseIndex moves up to defaultCharSet, so the next header or footer starts
                    // after the paragraphs just read.
                    baseIndex = this.defaultCharSet;
                }
            } else {
                missing = 1;
            }
        } else {
            missing = 1;
        }
        // A missing header part only gets a placeholder in the first section; later sections leave
        // the slot empty.
        if (missing != 0 && section == 0) {
            appendPartRef(kind, attrs);
        }
    }

    private void convertTableBlock(String part, Element element) {
        // attrs keeps the run attributes from before the field, so the code, the result and the
        // text after the field all begin from the same copy, and the field flags set on the code
        // run do not leak into the result.
        SimpleAttributeSet attrs = currentRun.copy();
        newCell(false);
        fieldInfo.startPosition = currentPosition;
        // The start position has to be stored before addSection(0), which maps it to the segment
        // start.
        fieldInfo.fieldType = 66;
        fieldInfo.simple = true;
        addSection(0);
        setFieldFlag(currentRun = attrs.copy(), 0);
        appendRun(currentRun, part);
        fieldInfo.markType = 20;
        // The separator position is stored before addSection(1), which maps separatorPosition + 1
        // to the body start.
        fieldInfo.separatorPosition = currentPosition;
        currentRun = attrs.copy();
        addSection(1);
        currentRun = attrs.copy();
        readChildren(element);
        currentRun = attrs;
        finishFields();
    }

    private void recordRowSpan(Element element, int index) {
        intArrayList.add(fieldAccess.readSpan(element, index, currentRun));
    }

    private void convertCell(Element element, int rowIndex, PropertySet rowProps, boolean flag) {
        try {
            int startSize = defaultSize;
            // The width popped here is the current column width that parseCell may replace; it is
            // the width used to place the cell object.
            int width = bufferO.pop();
            TextStyle style = cellAttrs;
            if (style == null) {
                cellAttrs = new TextStyle();
            } else {
                style.resetAll();
            }
            cellAttrs.keepTogether = true;
            cellAttrs.hasKeepTogether = true;
            PropertyGroups groups = tableStyle;
            if (groups != null) {
                // With a table style present, the reset cellAttrs is replaced: merged with the row
                // line attributes when there are row properties, otherwise a clone so the style
                // object itself is not changed.
                cellAttrs = rowProps != null
                        ? emo.fc.ooxml.StyleMerger.merge(groups.fillProps.lineAttrs, rowProps.lineAttrs)
                        : (TextStyle) groups.fillProps.lineAttrs.clone();
            }
            List list = element.elements();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Element child = (Element) list.get(i);
                    if (child != null) {
                        if ("tcPr".equalsIgnoreCase(child.getName())) {
                            width = parseCell(child, rowIndex, width, flag);
                        } else {
                            dispatchElement(child);
                        }
                    }
                }
            }
            // A compose element is only created when reading the cell moved defaultSize forward,
            // meaning the cell added content.
            if (startSize < defaultSize) {
                int attributes = attrStyleManager.createElementAttrs(-1, 268435468);
                ComposeElement composeElement = new ComposeElement(record, startSize, defaultSize, attributes, (short) 10000);
                TableUtils.setCellObject(cellProps, rowIndex, width, composeElement);
            }
            cellPending = false;
        } catch (Exception e1) {
            ShapeUtil.logException(e1);
        }
    }

    private void convertCellRow(Element element, int rowIndex, PropertySet rowProps, boolean flag, Vector<Long> cellOffsets) {
        List list = element.elements();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) list.get(i);
            if (child != null) {
                if ("TC".equalsIgnoreCase(child.getName())) {
                    // Every cell start offset is recorded before the cell is converted, so it is
                    // the position where the cell begins.
                    cellOffsets.addElement(alternateIds ? altStartOffset : defaultFlags);
                    convertCell(child, rowIndex, rowProps, flag);
                } else {
                    convertCellRow(child, rowIndex, rowProps, flag, cellOffsets);
                }
            }
        }
    }

    private void convertRow(Element element, int rowIndex, Vector<Vector<Long>> rowCells) {
        try {
            List list = element.elements();
            if (list != null) {
                Vector<Long> cellOffsets = new Vector<>();
                cellProps.setColumnAttribute(rowIndex, 16260, 0);
                cellProps.setColumnAttribute(rowIndex, 16269, 0);
                cellProps.setColumnAttribute(rowIndex, 16261, 1);
                PropertyGroups groups = tableStyle;
                if (groups != null) {
                    applyRowStyle(groups.fillProps, rowIndex);
                }
                SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.EMPTY);
                int size = list.size();
                PropertySet rowProps = null;
                boolean flag = false;
                for (int i = 0; i < size; i++) {
                    Element child = (Element) list.get(i);
                    if (child != null) {
                        String name = child.getName();
                        if ("trPr".equalsIgnoreCase(name)) {
                            rowProps = parseRowProperties(child, rowIndex, attrs);
                            if (rowProps != null) {
                                // flag is true only when the row properties equal the first-row
                                // style (with firstRowFlag) or the first-column style (with
                                // firstColFlag); tableStyle is dereferenced here only when one of
                                // these flags is set.
                                if (firstRowFlag && rowProps.equals(tableStyle.lineProps) || firstColFlag && rowProps.equals(tableStyle.shadowProps)) {
                                    flag = true;
                                } else {
                                    flag = false;
                                }
                            }
                        } else if ("TC".equalsIgnoreCase(name)) {
                            cellOffsets.addElement(alternateIds ? altStartOffset : defaultFlags);
                            convertCell(child, rowIndex, rowProps, flag);
                        } else {
                            convertCellRow(child, rowIndex, rowProps, flag, cellOffsets);
                        }
                    }
                }
                long endOffset;
                if (alternateIds) {
                    endOffset = altStartOffset;
                } else {
                    endOffset = defaultFlags;
                }
                // The row list ends with the end offset and that offset plus one, giving the
                // closing boundary after the last cell.
                cellOffsets.addElement(endOffset);
                cellOffsets.addElement(endOffset + 1L);
                rowCells.addElement(cellOffsets);
                (fontDefaults = createNewLine(attrs)).mode = tableDepth;
                // One position is kept for the row-end mark added by createNewLine.
                currentPosition += 1L;
                commitState();
                int width = bufferO.pop();
                int attributes = attrStyleManager.createElementAttrs(-1, 268435468);
                int end;
                // The row-end element covers only the last unit, from defaultSize - 1 to
                // defaultSize.
                ComposeElement composeElement = new ComposeElement(record, (end = defaultSize) - 1, end, attributes, (short) 10000);
                TableUtils.setCellObject(cellProps, rowIndex, width, composeElement);
                IntArrayList pending = bufferP;
                // bufferP keeps the largest row width seen so far, and bufferO is set back to 0
                // for the next row.
                pending.pushLast(Math.max(pending.pop(), bufferO.pop()));
                bufferO.pushLast(0);
            }
        } catch (Exception e1) {
            ShapeUtil.logException(e1);
        }
    }

    private void parseBorder(Element element, int side, boolean flag) {
        String value = element.attributeValue("val");
        boolean hasValue = emo.fc.html.TextChecker.hasText(value);
        // -2 stays for "nil" and for "none" when flag is false; a missing val means style 0, and
        // "none" with flag set means -1, which leaves the method before any side is written.
        int styleCode = -2;
        if (hasValue) {
            if ("none".equalsIgnoreCase(value)) {
                if (flag) {
                    styleCode = -1;
                }
            } else if (!"nil".equalsIgnoreCase(value)) {
                styleCode = emo.fc.export.ColorUtil.indexOf(emo.fc.ooxml.OoxConstants.BORDER_STYLES, value);
            }
        } else {
            styleCode = 0;
        }
        String sizeText = element.attributeValue("sz");
        int width;
        // A width that is missing, unparsable, below 1 or above 48 falls back to 2; it is then
        // divided by 8, so a size of 4 becomes 0.5 and the fallback 2 becomes 0.25.
        if (!emo.fc.html.TextChecker.hasText(sizeText) || (width = NumberParser2.parseInt(sizeText, 0)) < 1 || width > 48) {
            width = 2;
        }
        String colorText = element.attributeValue("color");
        com.android.a.a.g color;
        if (emo.fc.html.TextChecker.hasText(colorText)) {
            color = colorResolver.getColor(colorText);
        } else {
            color = null;
        }
        // Returning here happens after the colour lookup, so colorResolver is still consulted for
        // borders that end up skipped.
        if (styleCode == -1) {
            return;
        }
        if (side == 0) {
            cellAttrs.hasFlagOne = true;
            cellAttrs.flagOneIndex = styleCode;
            cellAttrs.flagOneRatio = width / 8.0F;
            cellAttrs.flagOneColor = color;
        } else if (side == 1) {
            cellAttrs.hasFlagTwo = true;
            cellAttrs.flagTwoIndex = styleCode;
            cellAttrs.flagTwoRatio = width / 8.0F;
            cellAttrs.flagTwoColor = color;
        } else if (side == 2) {
            cellAttrs.hasFlagFour = true;
            cellAttrs.flagFourIndex = styleCode;
            cellAttrs.flagFourRatio = width / 8.0F;
            cellAttrs.flagFourColor = color;
        } else if (side == 3) {
            cellAttrs.hasFlagThree = true;
            cellAttrs.flagThreeIndex = styleCode;
            cellAttrs.flagThreeRatio = width / 8.0F;
            cellAttrs.flagThreeColor = color;
        } else {
            DoorsRecord target;
            int code;
            if (side == 4) {
                record.put(203, 18, Integer.valueOf(styleCode));
                record.put(203, 20, Float.valueOf(width / 8.0F));
                if (color == null) {
                    return;
                }
                target = record;
                code = 19;
            } else {
                if (side != 5) {
                    if (side == 6) {
                        cellAttrs.hasFlagFive = true;
                        cellAttrs.flagFiveIndex = styleCode;
                        cellAttrs.flagFiveRatio = width / 8.0F;
                        cellAttrs.flagFiveColor = color;
                        return;
                    }
                    if (side == 7) {
                        cellAttrs.hasFlagSix = true;
                        cellAttrs.flagSixIndex = styleCode;
                        cellAttrs.flagSixRatio = width / 8.0F;
                        cellAttrs.flagSixColor = color;
                    }
                    return;
                }
                record.put(203, 21, Integer.valueOf(styleCode));
                record.put(203, 23, Float.valueOf(width / 8.0F));
                if (color == null) {
                    return;
                }
                target = record;
                code = 22;
            }
            target.put(203, code, Integer.valueOf(color.d()));
        }
    }

    private void parseBorders(Element element, boolean flag) {
        List list = element.elements();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("top".equalsIgnoreCase(name)) {
                    parseBorder(child, 0, flag);
                } else {
                    int side;
                    if ("left".equalsIgnoreCase(name)) {
                        side = 1;
                    } else if ("bottom".equalsIgnoreCase(name)) {
                        side = 2;
                    } else if ("right".equalsIgnoreCase(name)) {
                        side = 3;
                    } else if ("insideH".equalsIgnoreCase(name)) {
                        side = 4;
                    } else if ("insideV".equalsIgnoreCase(name)) {
                        side = 5;
                    } else if ("tl2br".equalsIgnoreCase(name)) {
                        side = 6;
                    } else {
                        if (!"tr2bl".equalsIgnoreCase(name)) {
                            continue;
                        }
                        side = 7;
                    }
                    parseBorder(child, side, flag);
                }
            }
        }
    }

    private void newCell(boolean flag) {
        // fieldDepth counts the nested fields that are open; every ParaState is added to cellList
        // in the order it was opened.
        fieldDepth++;
        (fieldInfo = new ParaState(flag)).markType = 19;
        cellList.addElement(fieldInfo);
    }

    // True when both positions lie in the same one of the 2^60-wide position ranges.
    private boolean sameRange(long first, long second) {
        // The ranges are [k*2^60, (k+1)*2^60) for k = 0..4, and everything from 5*2^60 up counts
        // as one last range; a negative position matches no range unless both are negative, which
        // returns false here.
        if (first >= 0L && first < 1152921504606846976L && second >= 0L && second < 1152921504606846976L) {
            return true;
        }
        if (first >= 1152921504606846976L && first < 2305843009213693952L && second >= 1152921504606846976L
                && second < 2305843009213693952L) {
            return true;
        }
        if (first >= 2305843009213693952L && first < 3458764513820540928L && second >= 2305843009213693952L
                && second < 3458764513820540928L) {
            return true;
        }
        if (first >= 3458764513820540928L && first < 4611686018427387904L && second >= 3458764513820540928L
                && second < 4611686018427387904L) {
            return true;
        }
        if (first >= 4611686018427387904L && first < 5764607523034234880L && second >= 4611686018427387904L
                && second < 5764607523034234880L) {
            return true;
        }
        // 5764607523034234880 is 5*2^60, the same value that defaultFlags starts at, so the last
        // range is open-ended upward.
        return first >= 5764607523034234880L && second >= 5764607523034234880L;
    }

    private RelationResolver findPartRelations(String path) {
        int lastSlash = path.lastIndexOf(47);
        int index = 0;
        String relPath;
        if (lastSlash > 0) {
            lastSlash++;
            // "word/header1.xml" becomes "/word/_rels/header1.xml.rels"; a path without a slash
            // past index 0 uses the package root relations.
            relPath = "/" + path.substring(0, lastSlash) + "_rels/" + path.substring(lastSlash) + ".rels";
        } else {
            relPath = "/_rels/.rels";
        }
        int size = parts.size();
        for (; index < size; index++) {
            Element part = (Element) parts.get(index);
            // Only the first part whose name matches exactly and that has xmlData/Relationships is
            // used; no match gives null.
            if (part != null && "part".equals(part.getName()) && relPath.equals(part.attributeValue("name"))) {
                Element xmlData = part.element("xmlData");
                if (xmlData != null) {
                    Element relationships = xmlData.element("Relationships");
                    if (relationships != null) {
                        return readRelationships(relationships);
                    }
                }
            }
        }
        return null;
    }

    private void addSection(int kind) {
        try {
            if (kind == 0) {
                appendSeparator(0);
                (currentAttr = new TextSegment()).setSpanFlag(false);
                currentAttr.setAuxFlag(false);
                currentAttr.setLowFlags(fieldInfo.fieldType);
                attrList.add(currentAttr);
                attrInfoMap.put(currentAttr, fieldInfo);
                currentAttr.setIndex(attrIndex);
                docModel.put(64, attrIndex++, currentAttr);
                // The start is mapped with true, while body and end positions below are mapped
                // with false.
                currentAttr.setStartPosition(positionMapper.map(fieldInfo.startPosition, true));
                // The first segment goes into attrListAlt; later segments are handled by
                // finishLists.
                if (attrList.size() == 1) {
                    attrListAlt.addElement(currentAttr);
                } else {
                    finishLists();
                }
            } else if (kind == 1) {
                appendSeparator(1);
                TextSegment segment = currentStyle();
                currentAttr = segment;
                if (segment != null) {
                    segment.setBodyPosition(positionMapper.map(fieldInfo.separatorPosition + 1L, false));
                }
            } else if (kind == 2) {
                appendSeparator(2);
                TextSegment segment = currentStyle();
                currentAttr = segment;
                if (segment != null) {
                    // The end is mapped one position past endPosition so the field-end mark is
                    // inside the segment.
                    segment.setEndPosition(positionMapper.map(fieldInfo.endPosition + 1L, false));
                }
            }
        } catch (Exception e1) {
            ShapeUtil.logException(e1);
        }
    }

    private void insertFieldRef(int kind, SimpleAttributeSet attrs) {
        Object[] values = new Object[2];
        WPDocument doc = this.wpDocument;
        long startOffset = altStartOffset;
        // One position is kept for the placeholder paragraph: altStartOffset moves from n to n +
        // 1, and currentPosition follows it.
        values[0] = WpTextUtils.createParagraph(doc, attrs, startOffset, altStartOffset = 1L + startOffset);
        currentPosition = altStartOffset;
        values[1] = WpTextUtils.createText(this.wpDocument, null, DefaultAttrs.END_MARK);
        docWriter.putRow(defaultCharSet, values);
        // defaultCharSet is increased before the footer is made, so the footer covers baseIndex up
        // to and including the new row.
        int index = ++defaultCharSet;
        Paragraph paragraph = WpTextUtils.createFooter(this.wpDocument, baseIndex, index);
        docWriter.put(103, kind, paragraph);
        baseIndex = defaultCharSet;
    }

    private void readBookmark(int kind, Element element) {
        if (kind == 0) {
            String id = element.attributeValue("id");
            String name = element.attributeValue("name");
            if (emo.fc.html.TextChecker.hasText(id) && emo.fc.html.TextChecker.hasText(name)) {
                bookmarkIds.add(id);
                bookmarkNames.add(name);
                // A start is recorded only when both id and name are present; an end needs only an
                // id, so an end can exist without a matching start.
                bookmarkStarts.put(id, currentPosition);
                String colFirst = element.attributeValue("colFirst");
                String colLast = element.attributeValue("colLast");
                if (emo.fc.html.TextChecker.hasText(colFirst) && emo.fc.html.TextChecker.hasText(colLast)) {
                    // The column values are parsed but the results are not stored.
                    NumberParser2.parseInt(colFirst, 0);
                    NumberParser2.parseInt(colLast, 0);
                }
            }
        } else {
            String id = element.attributeValue("id");
            if (emo.fc.html.TextChecker.hasText(id)) {
                bookmarkEnds.put(id, currentPosition);
            }
        }
    }

    private void applyDefaultStyle(SimpleAttributeSet attrs) {
        // The depth is only written when an element is current, the autoshape value is -2 and the
        // paragraph special type is not -48.
        if (currentElement != null && attrStyleManager.getAutoshape(attrs) == -2 && attrStyleManager.getParaSpecialType(attrs) != -48) {
            AttributeTextBuilder.setAttr(attrs, 32728, currentDepth);
        }
    }

    private void appendText(SimpleAttributeSet attrs, String text) {
        // Text for kind 1 goes into key and text for kind 2 into extra; the first piece also fixes
        // the attributes, and later pieces are only appended. Any other kind drops the text.
        if (fieldRange.kind == 1) {
            if (fieldRange.key == null) {
                fieldRange.key = text;
                fieldRange.styleRef = attrs;
            } else {
                FormatInfo range = fieldRange;
                range.key = range.key.concat(text);
            }
        } else if (fieldRange.kind == 2) {
            if (fieldRange.extra == null) {
                fieldRange.extra = text;
                fieldRange.fontRef = attrs;
            } else {
                FormatInfo range = fieldRange;
                range.extra = range.extra.concat(text);
            }
        }
    }

    private void loadFooter(String part, int kind, int section, SimpleAttributeSet attrs) {
        boolean hasPart = emo.fc.html.TextChecker.hasText(part);
        int missing = 0;
        boolean flag = true;
        if (hasPart) {
            String path = "word/".concat(part);
            Element element = findPart(path, "ftr");
            if (element != null) {
                RelationResolver resolver = findPartRelations(path);
                currentPart = resolver;
                hasMainPart = resolver == null || !resolver.hasMainPart() ? false : flag;
                readChildren(element);
                int start = baseIndex;
                int end = this.defaultCharSet;
                if (start < end) {
                    Paragraph paragraph = WpTextUtils.createFooter(wpDocument, start, end);
                    // Footers use the same three slots per section as headers, under key 103
                    // instead of 102.
                    docWriter.put(103, section * 3 + kind, paragraph);
                    baseIndex = this.defaultCharSet;
                }
            } else {
                missing = 1;
            }
        } else {
            missing = 1;
        }
        if (missing != 0 && section == 0) {
            insertFieldRef(kind, attrs);
        }
    }

    private void readChildren(Element element) {
        List list = element.elements();
        if (list == null) {
            return;
        }
        // Each push is matched by a pop after the children are read, so the state nests with the
        // XML; an exception inside dispatchElement would leave the pop undone.
        pushState();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            dispatchElement((Element) list.get(i));
        }
        popState();
    }
}
