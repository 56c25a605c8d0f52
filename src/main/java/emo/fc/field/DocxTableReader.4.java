package emo.fc.field;

import emo.api.text.element.Paragraph;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.core.text.attr.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.ColorUtil;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.oox.notes.PropertySet;
import emo.fc.para.CellUtil;
import emo.fc.para.TextBuffer;
import emo.resource.label.MiscLabels;
import emo.simpletext.model.SimpleAttributeSet;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.table.model.FTModel;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * 读取 docx 表格的行属性（trPr）与表格属性（tblPr），并写入文档模型。
 */
public class DocxTableReader {

    private StyleAttrCache cellRef;
    private SheetView currentSheet;
    private DoorsRecord attrStore;
    private TextStyle styleSet;
    private FileLink autoShapeRef;
    private int autoShapeValue;

    protected int pendingEnd = 111;
    protected int pendingStart = 111;

    protected int bucketCount = 251;

    protected AttributeTable docContext;
    protected long baseOffset2;
    protected long altBaseOffset;

    protected StyleParser2 builder;
    public WPDocument document;
    protected AttributeStyleManager attrManager;
    protected DoorsRecord sink;
    protected int blockType;

    protected ShapeSnapshot formatState = new ShapeSnapshot();

    private PropertyGroups currentFrame;
    private boolean firstRowFlag = false;
    private boolean firstColLook = false;

    private IntArrayList attrA = new IntArrayList();
    private IntArrayList attrD = new IntArrayList();
    public Vector<ShapeObject> frames = new Vector<ShapeObject>();

    protected TextBuffer textBuffer = new TextBuffer();
    private Vector<FileLink> brushes = new Vector<FileLink>();
    public DoorsRecord docAttributes;

    private boolean[] flagArray = new boolean[7];

    /**
     * 把解析缓冲中的段落及其文本片段写成一行对象（第 0 列为段落，其后为各文本片段），
     * 返回写入后的结束位置。
     */
    private long writeCellText(DoorsRecord target, int rowIndex, long pos) {
        if (formatState.shapeRef != null) {
            attrManager.setTextDirection(formatState.attrs, formatState.shapeRef.direction);
            attrManager.applyShapeAttr(formatState.attrs,
                    CellUtil.shapeAttrs(formatState.shapeRef));
        }
        // Block type 7 shares flag slot 2 with type 2. Each slot is raised at most once, on the
        // first paragraph whose attributes have a BN index of 0 or more.
        int flagIndex = blockType;
        if (blockType == 7) flagIndex = 2;
        if (!flagArray[flagIndex] && attrManager.getBNIndex(formatState.attrs) >= 0) {
            flagArray[flagIndex] = true;
            // For block type 5, slot 6 is raised together with slot 5, and only at that same first
            // raise.
            if (blockType == 5) flagArray[6] = true;
        }
        // These two calls run before the row is built because the loop reads count, textList and
        // attrList after adjustment and merging.
        adjustTextWidths();
        mergeRuns();

        // Slot 0 is the paragraph and slots 1..count hold the runs, so the array has one extra
        // entry. When count is 0, the row is only a paragraph with an empty range.
        Object[] row = new Object[formatState.count + 1];
        long cursor = pos;
        for (int i = 0; i < formatState.count; i++) {
            String part = formatState.textList.elementAt(i);
            // The cursor advances by the length of each run. For example, pos 10 with runs "ab"
            // and "cde" gives a paragraph spanning 10..15, and 15 is returned.
            cursor += part.length();
            row[i + 1] = WpTextUtils.createTextElement(
                    document,
                    formatState.attrList.elementAt(i),
                    part.toCharArray());
        }
        // The paragraph is created after the loop because its end offset is the cursor value the
        // loop produces.
        row[0] = WpTextUtils.insertElementWithAttrs(
                document,
                formatState.attrs,
                pos,
                cursor);
        target.setRowValues(rowIndex, row);
        return cursor;
    }

    /**
     * 解析行属性（trPr）并写入行属性表；若 cnfStyle 命中表格样式中的某组属性，返回该组属性。
     */
    private PropertySet parseRowProperties(Element rowElement, int count, SimpleAttributeSet cellAttr) {
        try {
            PropertySet result = null;
            List children = rowElement.elements();
            if (children != null) {
                int size = children.size();

                for (int i = 0; i < size; i++) {
                    Element child = (Element) children.get(i);
                    if (child != null) {
                        String tag = child.getName();
                        // cnfStyle is only looked at while currentFrame is set. currentFrame is
                        // set by a tblStyle element in parseTableProperties, so tblPr must be
                        // parsed before the rows of that table.
                        if (currentFrame != null && "cnfStyle".equalsIgnoreCase(tag)) {
                            String value = child.attributeValue("val");
                            if (StyleParser.hasText(value)) {
                                try {
                                    // The val is read as a decimal number, not as bits, and only
                                    // four exact values are recognised. Any other combination,
                                    // such as two groups set at once, leaves result unchanged. If
                                    // there are several cnfStyle children, the last one that
                                    // matches wins.
                                    long mask = Long.parseLong(value);
                                    if (mask == 100000000000L) {
                                        if ((currentFrame.lineProps != null)) {
                                            applyTableLook(currentFrame.lineProps, count);
                                            result = currentFrame.lineProps;
                                        }
                                    } else if (mask == 10000000000L) {
                                        if ((currentFrame.shadowProps != null)) {
                                            applyTableLook(currentFrame.shadowProps, count);
                                            result = currentFrame.shadowProps;
                                        }
                                    } else if ((mask == 100000L)) {
                                        if ((currentFrame.bodyProps != null)) {
                                            applyTableLook(currentFrame.bodyProps, count);
                                            result = currentFrame.bodyProps;
                                        }
                                    } else if ((mask == 10000L)) {
                                        if ((currentFrame.outlineProps != null)) {
                                            applyTableLook(currentFrame.outlineProps, count);
                                            result = currentFrame.outlineProps;
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        } else if ("trHeight".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("h-rule");
                            boolean flag = false;
                            if (StyleParser.hasText(val)) {
                                flag = "exact".equalsIgnoreCase(val);
                            }

                            String heightValue = child.attributeValue("val");
                            if (StyleParser.hasText(heightValue)) {
                                int heightTwips = NumberParser2.parseIntOr(
                                        heightValue, 0);
                                // The height is passed through wrapTwips with a limit of 31680
                                // before the sign is checked. The sign test applies to the value
                                // wrapTwips returns.
                                heightTwips = builder.wrapTwips(heightTwips, 31680);
                                // 负值表示高度规则取反
                                if (heightTwips < 0) {
                                    // A negative height flips the exact/at-least rule from h-rule
                                    // and then counts as its magnitude. For example, h-rule
                                    // "exact" with val -300 gives a non-exact height of 300.
                                    flag = !flag;
                                    heightTwips = -heightTwips;
                                }
                                // The rule attribute is only ever written as 1. A non-exact row
                                // leaves whatever value is already stored.
                                if (flag) {
                                    currentSheet.setColumnAttribute(
                                            count,
                                            16269,
                                            1);
                                }
                                currentSheet.setColumnAttribute(
                                        count,
                                        16260,
                                        heightTwips * 50);
                            }
                        } else if ("tblHeader".equalsIgnoreCase(tag)) {
                            currentSheet.setColumnAttribute(
                                    count,
                                    16262,
                                    1);
                        } else if ("cantSplit".equalsIgnoreCase(tag)) {
                            currentSheet.setColumnAttribute(
                                    count,
                                    16261,
                                    0);
                        } else if ("gridBefore".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("val");
                            if (StyleParser.hasText(val)) {
                                int before = NumberParser2.parseIntOr(val, 0);
                                // Zero, negative and unparsable gridBefore values are dropped.
                                // Only positive skip counts are queued in attrA.
                                if (before > 0) {
                                    attrA.pushLast(before);
                                }
                            }
                        } else if ("hidden".equalsIgnoreCase(tag)) {
                            attrManager.setHidden(cellAttr, true);
                        }
                    }
                }

            }
            return result;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return null;
        }
    }

    /**
     * 追加一个单字符段落行，并在 102 表中登记从上一个位置到当前位置的范围。
     */
    private void appendBookmark(int shapeId, SimpleAttributeSet attrs) {
        // Each call writes one row at pendingEnd, holding a one-character paragraph and one text
        // element.
        Object[] anchorRow = new Object[2];
        anchorRow[0] = WpTextUtils.insertElementWithAttrs(
                document,
                attrs, altBaseOffset, altBaseOffset + 1);
        // The offset moves by exactly one character. baseOffset2 is kept equal to altBaseOffset so
        // both point past the new paragraph.
        altBaseOffset += 1;
        baseOffset2 = altBaseOffset;
        anchorRow[1] = WpTextUtils.createTextElement(
                document,
                null, DefaultAttrs.base);

        sink.setRowValues(pendingEnd, anchorRow);
        pendingEnd = pendingEnd + 1;

        // The header covers the rows from pendingStart up to the advanced pendingEnd. Both start
        // at 111, so the first call covers 111..112.
        Paragraph header = WpTextUtils.createHeaderParagraph(
                document,
                pendingStart, pendingEnd);

        sink.setEntry(102, shapeId, header);

        // Moving pendingStart up to pendingEnd makes the ranges of successive calls adjacent,
        // without overlap.
        pendingStart = pendingEnd;
    }

    /**
     * 创建并登记一个 FileLink；类型为 1 时按目标名前缀（"_Top"、"_"）设置链接方式。
     */
    private void addHyperlinkField(int fieldId, String url, String anchor) {
        autoShapeRef = new FileLink();
        autoShapeRef.setDocument(sink);
        autoShapeRef.setFlags(sink.nextId());
        if (fieldId == 1) {
            // "_Top" must be tested before the "_" prefix because it also starts with "_". The
            // test ignores case, while the prefix test does not. For type 1, url must be non-null.
            if (url.equalsIgnoreCase("_Top")) {
                autoShapeRef.resetWidth(0);
                autoShapeRef.setWidth(0);
                // The tooltip always receives the url as given. The rewritten url only goes to
                // setTypeAndPath.
                autoShapeRef.setTooltip(url);
                url = MiscLabels.TOP_DOCUMENT;
            } else if (url.startsWith("_")) {
                autoShapeRef.resetWidth(1);
                autoShapeRef.setWidth(1);
                autoShapeRef.setTooltip(url);
                // A leading underscore is stripped, so "_abc" is stored as path "abc" with link
                // mode 1.
                url = url.substring(1);
            } else {
                autoShapeRef.resetWidth(2);
                autoShapeRef.setWidth(2);
                autoShapeRef.setTooltip(url);
            }
            autoShapeRef.setMode(1);
        }
        autoShapeRef.setTypeAndPath(fieldId, url);
        if (anchor != null && anchor.length() > 0) {
            autoShapeRef.setDisplayName(anchor);
        }
        // Links of any type other than 1 are locked, and only type 1 receives a link mode.
        if (fieldId != 1) {
            autoShapeRef.setLocked(true);
        }
        autoShapeRef.setVisible(true);
        // Each call takes a new slot in table 30. The same slot number is appended to attrD, and
        // the link is appended to brushes at the matching position.
        autoShapeValue = docAttributes.allocSlot(30);
        docAttributes.setEntry(
                30,
                autoShapeValue, autoShapeRef);
        brushes.add(autoShapeRef);
        attrD.add(autoShapeValue);
    }

    /**
     * Writes the same two row attributes that tblHeader and cantSplit write in parseRowProperties.
     * Whichever of cnfStyle, tblHeader or cantSplit comes later among the trPr children decides
     * the final value.
     */
    private void applyTableLook(PropertySet lookSet, int count) {
        currentSheet.setColumnAttribute(
                count,
                16262,
                lookSet.visible ? 1 : 0);
        currentSheet.setColumnAttribute(
                count,
                16261,
                lookSet.hasLine ? 1 : 0);
    }

    /**
     * 解析表格属性（tblPr）；若为浮动表格（tblpPr）则返回其 FTModel，否则返回 null。
     */
    private FTModel parseTableProperties(Element tableElement, SimpleAttributeSet tableAttr) {
        int styleIndex = -1;
        boolean allowOverlap = true;
        boolean enableBanding = false;
        boolean flipRows = false;
        FTModel floatTable = null;

        // Table-level defaults are written before the children are read, so any tblPr child that
        // appears later overrides them.
        AttributeTextBuilder.setAttrValue(
                tableAttr,
                -311, 0);
        // A single TextStyle is reused across tables. It is reset here so nothing carries over
        // from the previous table.
        if (styleSet == null) {
            styleSet = new TextStyle();
        } else {
            styleSet.resetAll();
        }
        styleSet.hasFlagOne = true;
        styleSet.flagOneIndex = -2;
        styleSet.hasFlagTwo = true;
        styleSet.flagTwoIndex = -2;
        styleSet.hasFlagFour = true;
        styleSet.flagFourIndex = -2;
        styleSet.hasFlagThree = true;
        styleSet.flagThreeIndex = -2;
        attrStore.setEntry(
                203,
                18, -2);
        attrStore.setEntry(
                203,
                21, -2);
        try {
            List children = tableElement.elements();
            if (children != null) {
                int size = children.size();

                for (int i = 0; i < size; i++) {
                    Element child = (Element) children.get(i);
                    if (child != null) {
                        String tag = child.getName();
                        if ("tblStyle".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("val");
                            if (StyleParser.hasText(val)) {
                                // Styles are looked up by the hash code of their name. Two names
                                // with the same hash would share a style entry.
                                int code = val.hashCode();
                                styleIndex = builder.getStyleIndex(code);
                                // currentFrame is replaced on every tblStyle, including with null
                                // when the style is not found. This turns off cnfStyle handling
                                // for the rows that follow.
                                currentFrame = (PropertyGroups) builder.tableStyles.get(code);
                                if (currentFrame != null) {
                                    applyParaProps(currentFrame.fillProps,
                                            tableAttr);
                                }
                            }
                        } else if ("tblLook".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("val");
                            if (StyleParser.hasText(val)) {
                                // tblLook val is read as hexadecimal. An unparsable value gives 0,
                                // which clears all four look flags.
                                int mask = ColorUtil.parseHexOr(("0x" + val), 0);
                                // firstRowFlag and firstColLook are fields, not locals. When a
                                // table has no tblLook, they keep the values from the previous
                                // table.
                                firstRowFlag = ((mask & 0x20) != 0);
                                firstColLook = ((mask & 0x40) != 0);
                                enableBanding = ((mask & 0x80) != 0);
                                flipRows = ((mask & 0x100) != 0);

                            }
                        } else if ("tblW".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("type");
                            if (StyleParser.hasText(val)) {
                                if ("dxa".equalsIgnoreCase(val)) {
                                    String w = child.attributeValue("w");
                                    if (StyleParser.hasText(w)) {
                                        int width = NumberParser2.parseIntOr(w, 0);
                                        // Widths of type dxa are clamped to 0..31680 and then
                                        // stored 50 times the twip value. For example, 5000
                                        // becomes 250000.
                                        if (width <= 31680) {
                                            if (width < 0) {
                                                width = 0;
                                            }
                                        } else {
                                            width = 31680;
                                        }
                                        attrStore.setEntry(
                                                203,
                                                5, width * 50);
                                    }
                                } else if ("pct".equalsIgnoreCase(val)) {
                                    // The percent marker is written even when w is missing or
                                    // empty.
                                    attrStore.setEntry(
                                            203,
                                            8, 1);
                                    String w = child.attributeValue("w");
                                    if (StyleParser.hasText(w)) {
                                        int width = NumberParser2.parseIntOr(w, 0);
                                        // Percent widths are clamped to 0..30000 and then
                                        // multiplied by 20. For example, 5000 becomes 100000.
                                        if (width > 30000) {
                                            width = 30000;
                                        } else if (width < 0) {
                                            width = 0;
                                        }
                                        attrStore.setEntry(
                                                203,
                                                5, width * 20);
                                    }
                                }
                            }
                        } else if ("jc".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("val");
                            if (StyleParser.hasText(val)) {
                                // Alignment values other than left, center and right leave both
                                // the table entry and the paragraph alignment unchanged.
                                if ("left".equalsIgnoreCase(val)) {
                                    attrStore.setEntry(
                                            203,
                                            9, 0);
                                    attrManager.setParaAlignType(
                                            tableAttr, 0);
                                } else if ("center".equalsIgnoreCase(val)) {
                                    attrStore.setEntry(
                                            203,
                                            9, 1);
                                    attrManager.setParaAlignType(
                                            tableAttr, 1);
                                } else if ("right".equalsIgnoreCase(val)) {
                                    attrStore.setEntry(
                                            203,
                                            9, 2);
                                    attrManager.setParaAlignType(
                                            tableAttr, 2);
                                }
                            }
                        } else if ("tblInd".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("type");
                            if (StyleParser.hasText(val)
                                    && "dxa".equalsIgnoreCase(val)) {
                                String w = child.attributeValue("w");
                                if (StyleParser.hasText(w)) {
                                    int indent = NumberParser2.parseIntOr(w, 0);
                                    // Indents pass through wrapTwips with a limit of 21600, a
                                    // smaller limit than widths use, and are then stored 50 times
                                    // the value.
                                    indent = builder.wrapTwips(indent, 21600);
                                    attrStore.setEntry(
                                            203,
                                            10, indent * 50);
                                }
                            }
                        } else if ("tblBorders".equalsIgnoreCase(tag)) {
                            importBorders(child, false);
                        } else if ("tblCellSpacing".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("type");
                            if (StyleParser.hasText(val)
                                    && "dxa".equalsIgnoreCase(val)) {
                                String w = child.attributeValue("w");
                                if (StyleParser.hasText(w)) {
                                    int spacing = NumberParser2.parseIntOr(w,
                                            0);
                                    // A positive spacing is clamped to 31680 and then stored 100
                                    // times the value. An explicit 0 is stored as -1. Negative
                                    // values write nothing.
                                    if (spacing > 0) {
                                        if (spacing > 31680) {
                                            spacing = 31680;
                                        }
                                        attrStore.setEntry(
                                                203,
                                                0, spacing * 100);
                                    } else if (spacing == 0) {
                                        attrStore.setEntry(
                                                203,
                                                0, -1);
                                    }
                                }
                            }
                        } else if ("tblCellMar".equalsIgnoreCase(tag)) {
                            parsePageBorders(child);
                        } else if ("tblLayout".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("type");
                            if (StyleParser.hasText(val)
                                    && "fixed".equalsIgnoreCase(val)) {
                                attrStore.setEntry(
                                        203,
                                        6, 0);
                            }
                        } else if ("bidiVisual".equalsIgnoreCase(tag)) {
                            attrManager.setDirection(
                                    tableAttr, 1);
                        } else if ("tblpPr".equalsIgnoreCase(tag)) {
                            // A new model is created for each tblpPr, so if a tblpPr appears
                            // twice, only the last one is returned. These defaults apply when an
                            // attribute is absent.
                            floatTable = new FTModel();
                            attrStore.setEntry(
                                    203,
                                    11, 1);
                            attrManager.setNeedRaoPai(
                                    tableAttr, true);
                            floatTable
                                    .setLayoutType((byte) 0);
                            floatTable
                                    .setHorAlignTo((byte) 2);
                            floatTable.setMovedByText(false);
                            floatTable
                                    .setHorAlignType((byte) 0);
                            floatTable.setVerAlignTo((byte) 0);

                            String left = child.attributeValue("leftFromText");
                            if (StyleParser.hasText(left)) {
                                // All four distances from text are clamped to 0..31680 before
                                // being scaled by pointScale.
                                int value = NumberParser2.parseIntOr(left, 0);
                                if (value > 31680) {
                                    value = 31680;
                                } else if (value < 0) {
                                    value = 0;
                                }
                                floatTable.setLevelLeft(value
                                        * DocFormatConstants.pointScale);
                            }
                            String right = child.attributeValue("rightFromText");
                            if (StyleParser.hasText(right)) {
                                int value = NumberParser2.parseIntOr(right, 0);
                                if (value > 31680) {
                                    value = 31680;
                                } else if (value < 0) {
                                    value = 0;
                                }
                                floatTable.setLevelRight(value
                                        * DocFormatConstants.pointScale);
                            }
                            String top = child.attributeValue("topFromText");
                            if (StyleParser.hasText(top)) {
                                int value = NumberParser2.parseIntOr(top, 0);
                                if (value > 31680) {
                                    value = 31680;
                                } else if (value < 0) {
                                    value = 0;
                                }
                                floatTable.setLevelUp(value
                                        * DocFormatConstants.pointScale);
                            }
                            String bottom = child.attributeValue("bottomFromText");
                            if (StyleParser.hasText(bottom)) {
                                int value = NumberParser2.parseIntOr(bottom, 0);
                                if (value > 31680) {
                                    value = 31680;
                                } else if (value < 0) {
                                    value = 0;
                                }
                                floatTable.setLevelDown(value
                                        * DocFormatConstants.pointScale);
                            }
                            String anchor = child.attributeValue("horzAnchor");
                            if (StyleParser.hasText(anchor)) {
                                if ("margin".equalsIgnoreCase(anchor)) {
                                    floatTable
                                            .setHorAlignTo((byte) 0);
                                } else if ("page".equalsIgnoreCase(anchor)) {
                                    floatTable
                                            .setHorAlignTo((byte) 1);
                                }
                            }
                            String xLocation = child.attributeValue("tblpX");
                            if (StyleParser.hasText(xLocation)) {
                                int value = NumberParser2.parseIntOr(xLocation, 0);
                                // The offset is passed through wrapTwips and then reduced by one
                                // before scaling. For example, if wrapTwips returns 1440, the
                                // stored value is 1439 times pointScale.
                                value = builder.wrapTwips(value, 31680) - 1;
                                floatTable.setX(value
                                        * DocFormatConstants.pointScale);
                                // An explicit position sets the alignment type to -1. tblpXSpec is
                                // read afterwards, so a recognised spec overrides this.
                                floatTable.setHorAlignType((byte) -1);
                            }
                            String xSpec = child.attributeValue("tblpXSpec");
                            boolean explicitHorizontal = StyleParser.hasText(xSpec);
                            if (explicitHorizontal) {
                                // Only left, right and center also update table alignment and
                                // paragraph alignment. inside and outside change only the float
                                // alignment type.
                                if ("left".equalsIgnoreCase(xSpec)) {
                                    floatTable
                                            .setHorAlignType((byte) 0);
                                    attrStore.setEntry(
                                            203,
                                            9, 0);
                                    attrManager.setParaAlignType(
                                            tableAttr, 0);
                                } else if ("right".equalsIgnoreCase(xSpec)) {
                                    floatTable
                                            .setHorAlignType((byte) 2);
                                    attrStore.setEntry(
                                            203,
                                            9, 2);
                                    attrManager.setParaAlignType(
                                            tableAttr, 2);
                                } else if ("center".equalsIgnoreCase(xSpec)) {
                                    floatTable
                                            .setHorAlignType((byte) 1);
                                    attrStore.setEntry(
                                            203,
                                            9, 1);
                                    attrManager.setParaAlignType(
                                            tableAttr, 1);
                                } else if ("inside".equalsIgnoreCase(xSpec)) {
                                    floatTable
                                            .setHorAlignType((byte) 3);
                                } else if ("outside".equalsIgnoreCase(xSpec)) {
                                    floatTable
                                            .setHorAlignType((byte) 4);
                                }
                            }
                            String yLocation = child.attributeValue("vertAnchor");
                            if (StyleParser.hasText(yLocation)) {
                                if ("page".equalsIgnoreCase(yLocation)) {
                                    floatTable
                                            .setVerAlignTo((byte) 1);
                                } else if ("text".equalsIgnoreCase(yLocation)) {
                                    floatTable
                                            .setVerAlignTo((byte) 2);
                                    // Only a text anchor makes the table move with the text. Page
                                    // and margin anchors keep the false value set earlier.
                                    floatTable.setMovedByText(true);
                                }
                            }
                            String yValue = child.attributeValue("tblpY");
                            if (StyleParser.hasText(yValue)) {
                                int value = NumberParser2.parseIntOr(yValue, 0);
                                // The vertical offset is handled the same way as tblpX: it is
                                // wrapped, reduced by one, and then scaled.
                                value = builder.wrapTwips(value, 31680) - 1;
                                floatTable.setY(value
                                        * DocFormatConstants.pointScale);
                                // As on the horizontal axis, a recognised tblpYSpec read after
                                // this replaces the -1 alignment type.
                                floatTable
                                        .setVerAlignType((byte) -1);
                            }
                            String ySpec = child.attributeValue("tblpYSpec");
                            if (StyleParser.hasText(ySpec)) {
                                if ("top".equalsIgnoreCase(ySpec)) {
                                    floatTable
                                            .setVerAlignType((byte) 0);
                                } else if ("bottom".equalsIgnoreCase(ySpec)) {
                                    floatTable
                                            .setVerAlignType((byte) 2);
                                } else if ("center".equalsIgnoreCase(ySpec)) {
                                    floatTable
                                            .setVerAlignType((byte) 1);
                                } else if ("inside".equalsIgnoreCase(ySpec)) {
                                    floatTable
                                            .setVerAlignType((byte) 3);
                                } else if ("outside".equalsIgnoreCase(ySpec)) {
                                    floatTable
                                            .setVerAlignType((byte) 4);
                                }
                            }
                        } else if ("tblOverlap".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("val");
                            if (StyleParser.hasText(val)
                                    && "never".equalsIgnoreCase(val)) {
                                // Only the value "never" disables overlap. A missing or different
                                // value keeps the default of allowing it.
                                allowOverlap = false;
                            }
                        }
                    }
                }

                // Overlap is applied after the loop so that a tblOverlap appearing before tblpPr
                // is not lost.
                if (floatTable != null) {
                    floatTable.setAllowOverlap(allowOverlap);
                }
                // The look array is only stored when tblStyle resolved to an index of 0 or more.
                // Slots 1..4 hold 2 for each look bit that is set and 0 otherwise.
                if (styleIndex >= 0) {
                    int[] styleAttr = new int[5];
                    styleAttr[0] = styleIndex;
                    if (firstRowFlag) {
                        styleAttr[1] = 2;
                    }
                    if (firstColLook) {
                        styleAttr[2] = 2;
                    }
                    if (enableBanding) {
                        styleAttr[3] = 2;
                    }
                    if (flipRows) {
                        styleAttr[4] = 2;
                    }
                    attrStore.setEntry(
                            203,
                            7, styleAttr);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            // The style is registered in the finally block, so the sheet always receives an index,
            // even when parsing failed partway through.
            int idx = cellRef.indexOf(styleSet);
            currentSheet.setPrintAttr(idx);
        }
        // Returns null for a table that has no tblpPr, or when an exception occurred before one
        // was read.
        return floatTable;
    }
}
