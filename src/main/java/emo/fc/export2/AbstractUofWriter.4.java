package emo.fc.export2;

import com.android.a.a.g;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import app.table.model.TableModel;
import emo.book.text.model.AttributeSet2;
import emo.book.text.model.Paragraph;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.para.CellUtil;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.StyleRecord;
import emo.style.TextStyle;
import emo.wp.model.AttributeTextBuilder;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;
import orge.dom4j.io.EXMLWriter;

/**
 * Base for UOF export writers. It holds the style manager, the workbook record, the namespaces and
 * the export mode that the element writers below share while building or streaming the document
 * tree.
 */
public abstract class AbstractUofWriter {
    protected Vector<Long> longValues;
    protected StyleRecord styleRecord;
    protected AttributeSet2 attrCollector;
    private TableCursor borderStyle;
    public STAttrStyleManager styleManager;
    public DoorsRecord workbookHolder;
    public Namespace docNamespace;
    public Namespace colorNamespace;
    protected String name;
    public int exportMode;
    public DoorsDocument context;

    /**
     * Writes the table referenced by the paragraph in argv[0] as a 文字表 element. The first argv
     * entry must be a Paragraph. Any missing link (index out of range, no TableModel, no workbook,
     * sheet or record) returns without writing anything. When writer is non-null, each finished
     * part is written and then detached, so the tree never holds more than one row at a time.
     * Exceptions are only logged, so output already streamed stays in place.
     */
    private void writeTable(Element container, Object[] argv,
                            EXMLWriter writer) {
        try {
            int map = PackedTable.lookup(((Paragraph) argv[0])
                    .getOtherAttr(), 16048);
            if (map < 0 || map > workbookHolder.getCount(89))
                return;

            Object table = workbookHolder.getValue(89, map);
            if (!(table instanceof TableModel))
                return;

            TableModel model = (TableModel) table;
            if ((context == null) || (context.getWorkbook() == null))
                return;

            int id = model.getSheetID();
            SheetView sview = context.getWorkbook().getSheet(id);
            if (sview == null)
                return;

            DoorsRecord data = sview.getRecord();
            if (data == null)
                return;
            if (borderStyle == null)
                borderStyle = context.getWorkbook().getLibSet();

            Vector<CellRange> mergers = sview.getMergedRanges();
            // The copy matters because ranges are removed as their last row is written. Removing
            // from the sheet's own vector would change the sheet.
            if (mergers != null)
                mergers = (Vector<CellRange>) mergers.clone();
            int rowCount = model.getRowCount();
            // One less than the model's column count. The cell loop runs while j < colCount.
            int colCount = model.getColCount() - 1;

            Element tableElement = container.addElement(new QName("文字表_416C"
                    , docNamespace));
            if (writer != null)
                writer.writeBeginElement(tableElement);

            AttributeSet2 attrs = ((Paragraph) argv[0]).getAttributes();

            int[] fourClrs = CellUtil.getFourColors(data);
            TextStyle paraProp = borderStyle.cellAt(sview.getStyleIndex());
            if (paraProp == null)
                paraProp = CellUtil.getDefaultStyle(data);

            // -2 marks "not set". The related colour and width stay null/0 unless the stored value
            // differs from -2.
            int tableAlignLeft = -2;
            Integer tableAlignLeft0 = (Integer) data.getValue(203, 18);
            float leftOuterBorderWidth = 0;
            g leftOuterBorderColor = null;
            if (tableAlignLeft0 != null && tableAlignLeft0 != -2) {
                tableAlignLeft = tableAlignLeft0.intValue();
                Integer clr0 = (Integer) data.getValue(203, 19);
                if (clr0 != null)
                    leftOuterBorderColor = TableUtils
                            .toColor(clr0.intValue());

                Float flt0 = (Float) data.getValue(203, 20);
                if (flt0 != null)
                    leftOuterBorderWidth = (float) flt0;
            }
            Integer tmpVal = (Integer) data.getValue(203, 21);
            int indentSpan = -2;
            float preferRowHeight = 0;
            g preferRowHeightRuleColor = null;
            // Same -2 "not set" rule as tableAlignLeft. The colour and float are read only when a
            // value is present.
            if (tmpVal != null && tmpVal != -2) {
                indentSpan = tmpVal.intValue();
                Integer clr0 = (Integer) data.getValue(203, 22);
                if (clr0 != null)
                    preferRowHeightRuleColor = TableUtils
                            .toColor(clr0.intValue());
                Float flt0 = (Float) data.getValue(203, 23);
                if (flt0 != null)
                    preferRowHeight = flt0;
            }
            Integer isVisible = (Integer) data.getValue(203, 0);
            // True only when the value exists and is nonzero. A null value counts as false.
            boolean indent = isVisible != null && isVisible.intValue() != 0;

            Element properties = writeCellProperties(tableElement, data, sview, fourClrs, attrs,
                    model, paraProp, colCount, tableAlignLeft,
                    leftOuterBorderWidth, leftOuterBorderColor, indentSpan,
                    preferRowHeight, preferRowHeightRuleColor, isVisible);
            // In streaming mode the properties element is written and then removed from the tree.
            // Rows added afterwards follow it in the output.
            if (writer != null) {
                writer.write(properties);
                properties.detach();
            }

            // True only for an Integer equal to 1. Null or any other value gives false.
            boolean fall0 = Integer.valueOf(1).equals(data.getValue(203, 12));

            int i = 0;

            while (i < rowCount) {
                Element rowElement = tableElement.addElement(new QName("行_41CD"
                        , docNamespace));
                writeRowProperties(rowElement, i, sview);

                // Columns at or beyond realColumnCnt are not written as content cells, even when
                // they hold content.
                int realColumnCnt = CellUtil.getRealColumnCount(i, colCount, sview);
                boolean isBorder = false;
                int j = 0;
                int start = 0;

                // Leading columns with no content are skipped. At the first content cell, one
                // filler cell covers them, minus the ones counted in start. For example, content
                // first at j=3 with start=1 gives one filler of span 2.
                while (j < colCount) {
                    CellAttribute cattr = sview.getCell(i, j);
                    if (cattr != null
                            && TableUtils.getCellValue(sview, i, j) instanceof ComposeElement && j < realColumnCnt) {
                        if (!isBorder) {
                            int cnt = j - start;
                            if (cnt > 0)
                                addTableCell(rowElement, cnt);
                            isBorder = true;
                        }

                        TextStyle style = borderStyle.cellAt(cattr.getAttrIndex());
                        if (style == null)
                            style = new TextStyle();

                        // Merge handling applies only to cells whose style has indent both present
                        // and set. A merged range is matched by its start column.
                        if (mergers != null && style.hasIndent && style.indent) {
                            // a merged range is written once, in its first row; later rows skip its columns
                            boolean handled = false;
                            int size = mergers.size();
                            for (int k = 0; k < size; k++) {
                                CellRange range = mergers.get(k);
                                if (range == null || j != range.getStartColumn())
                                    continue;
                                int columnCount = range.getColumnCount();
                                int startRow = range.getStartRow();
                                int endRow = range.getEndRow();

                                // In the range's first row, the cell is written once with the
                                // range's row and column spans. j then jumps past the covered
                                // columns.
                                if (i == startRow) {
                                    CellAttribute sa = sview.getCell(endRow, j);
                                    if (sa != null) {
                                        TextStyle tmpty = borderStyle.cellAt(sa.getAttrIndex());
                                        if (tmpty != null) {
                                            // Clone before copying the four-colour fields from the
                                            // range's bottom cell. This keeps the shared style
                                            // from the library unchanged.
                                            style = (TextStyle) style.clone();
                                            style.flagFourColorHolder = tmpty.flagFourColorHolder;
                                            style.flagFourColor = tmpty.flagFourColor;
                                            style.flagFourIndex = tmpty.flagFourIndex;
                                            style.flagFourRatio = tmpty.flagFourRatio;
                                        }
                                    }
                                    style = CellUtil.adjustStyle(style, borderStyle, sview, i, range.getEndColumn());
                                    writeCell(rowElement, data, sview, i, j, rowCount, realColumnCnt,
                                            range.getRowCount(), columnCount, style, fall0, indent, fourClrs,
                                            paraProp, tableAlignLeft, leftOuterBorderWidth, leftOuterBorderColor,
                                            indentSpan, preferRowHeight, preferRowHeightRuleColor);
                                    j += columnCount;

                                    // A single-row range is finished now. Multi-row ranges stay
                                    // until their end row.
                                    if (startRow == endRow)
                                        mergers.remove(k);
                                } else if (i > startRow && i < endRow) {
                                    j += columnCount;
                                } else if (i == endRow) {
                                    j += columnCount;
                                    mergers.remove(k);
                                } else {
                                    // This row is outside the range. Try the next range with the
                                    // same start column.
                                    continue;
                                }
                                handled = true;
                                break;
                            }

                            // The style says merged, but no range matched. The cell is written as
                            // a plain 1x1 cell with both indent flags cleared.
                            if (!handled) {
                                TextStyle cloned = (TextStyle) style.clone();
                                cloned.indent = false;
                                cloned.hasIndent = false;
                                writeCell(rowElement, data, sview, i, j, rowCount, realColumnCnt, 1, 1, cloned,
                                        fall0, indent, fourClrs, paraProp, tableAlignLeft, leftOuterBorderWidth,
                                        leftOuterBorderColor, indentSpan, preferRowHeight, preferRowHeightRuleColor);
                                j++;
                            }
                        } else {
                            writeCell(rowElement, data, sview, i, j, rowCount, realColumnCnt, 1, 1, style,
                                    fall0, indent, fourClrs, paraProp, tableAlignLeft, leftOuterBorderWidth,
                                    leftOuterBorderColor, indentSpan, preferRowHeight, preferRowHeightRuleColor);
                            j++;
                        }
                        continue;
                    }

                    // Before any content cell has been seen, just advance. Leading cells whose
                    // style has indent set add to start and shrink the later filler.
                    if (!isBorder) {
                        j++;
                        if (cattr != null) {
                            TextStyle style = borderStyle.cellAt(cattr.getAttrIndex());
                            if (style != null && style.indent) {
                                start++;
                            }
                        }
                        continue;
                    }

                    // After content has started, attributed cells inside the real columns are
                    // passed over without output.
                    if (cattr != null && j < realColumnCnt) {
                        j++;
                        continue;
                    }

                    // The first gap closes the row with one filler spanning the rest. For example,
                    // colCount=5 and j=3 gives span 2.
                    int cnt = colCount - j;
                    addTableCell(rowElement, cnt);
                    break;
                }

                // Ensures at least two child nodes. If the row holds only its properties, one
                // filler cell is added so every row has a cell.
                if (rowElement.nodeCount() < 2)
                    addTableCell(rowElement, 1);

                if (writer != null) {
                    writer.write(rowElement);
                    rowElement.detach();
                }

                i++;
            }

            // Closes the streamed table element and flushes it. The element is then detached like
            // the rows.
            if (writer != null) {
                writer.writeEndElement(tableElement);
                writer.flush();
                tableElement.detach();
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }


    /**
     * Null or empty attributes write nothing. The foreground colour is written only for a shading
     * type above 0. The background colour is always written.
     */
    private void writeShading(Element parent, short[] attr) {
        if (attr == null || attr.length == 0)
            return;

        Element element = parent.addElement(new QName("填充_4134", docNamespace));
        element = element.addElement(new QName("图案_800A", colorNamespace));
        int type = styleManager.getShadingIndex(attr);
        String value = ColorUtil.getShadingType(type);
        if (value != null)
            element.addAttribute("类型_8008", value);
        if (type > 0)
            element.addAttribute("前景色_800B", ColorUtil.toColorString(
                    styleManager.getShadingForeground(attr)));
        element.addAttribute("背景色_800C", ColorUtil.toColorString(
                styleManager.getShadingBackground(attr)));
    }

    /**
     * Writes character properties into parent. Each property is emitted only when its attribute
     * key is present in attr. Exceptions are logged, and elements added before the failure remain.
     */
    private void writeFont(Element parent, short[] attr, Element container,
                           int indentSpan) {
        try {
            SimpleAttributeSet charAttr = new SimpleAttributeSet(attr);
            String latinEname = null, asiaEname = null, eastEastExt = null, fontSize = null, fontScale = null, fontColor = null;
            // Set when any 字体 attribute was found, so an empty 字体 element is never added.
            boolean flag = false;
            if (AttributeTextBuilder.hasAttribute(attr, 106)) {
                latinEname = styleManager.getLatinNameForFC(charAttr);
                flag = true;
            }

            if (AttributeTextBuilder.hasAttribute(attr, 107)) {
                asiaEname = styleManager.getAsiaNameForFC(charAttr);
                flag = true;
            }
            if (AttributeTextBuilder.hasAttribute(attr, -58)) {
                // Stores the negation of isFarEastScript.
                eastEastExt = Boolean.toString(!styleManager
                        .isFarEastScript(charAttr));
                flag = true;
            }
            if (AttributeTextBuilder.hasAttribute(attr, -304)) {
                fontSize = Float.toString(styleManager.getFontSize(charAttr));
                flag = true;
            }

            // Mode 2 takes the colour from resolveBorderColor and writes indentSpan as the
            // relative size when it is positive. Other modes read only the attribute colour.
            if (exportMode == 2) {
                g color_top = resolveBorderColor(charAttr, attrCollector, false);
                if (color_top != null) {
                    fontColor = ColorUtil.toColorString(color_top);
                    flag = true;
                }
                if (indentSpan > 0) {
                    fontScale = Integer.toString(indentSpan);
                    flag = true;
                }

            } else {

                if (AttributeTextBuilder.hasAttribute(attr, -303)) {
                    fontColor = ColorUtil.toColorString(styleManager
                            .getFontColor(charAttr));
                    flag = true;
                }

            }
            Element characterElement;
            if (flag) {
                characterElement = parent.addElement(new QName("字体_4128", docNamespace));

                if (latinEname != null)
                    characterElement.addAttribute("西文字体引用_4129",
                            getFontResourceId(latinEname));
                if (asiaEname != null)
                    characterElement.addAttribute("中文字体引用_412A",
                            getFontResourceId(asiaEname));
                if (eastEastExt != null)
                    characterElement.addAttribute("是否西文绘制_412C", eastEastExt);
                if (fontSize != null)
                    characterElement.addAttribute("字号_412D", fontSize);
                if (fontScale != null)
                    characterElement.addAttribute("相对字号_412E", fontScale);
                if (fontColor != null)
                    characterElement.addAttribute("颜色_412F", fontColor);

            }

            if (AttributeTextBuilder.hasAttribute(attr, -306)) {
                characterElement = parent.addElement(new QName("是否粗体_4130", docNamespace));
                characterElement.addText(Boolean.toString(styleManager
                        .isBold(charAttr)));
            }

            if (AttributeTextBuilder.hasAttribute(attr, -305)) {
                characterElement = parent.addElement(new QName("是否斜体_4131", docNamespace));
                characterElement.addText(Boolean.toString(styleManager
                        .isItalic(charAttr)));
            }

            if (AttributeTextBuilder.hasAttribute(attr, -298)) {
                int type = styleManager.getStrikeType(charAttr);
                // Out-of-range values fall back to 0, which keeps the index inside the lookup
                // array.
                if (type < 0 || type > 2) {
                    type = 0;
                }

                characterElement = parent.addElement(new QName("删除线_4135", docNamespace));
                characterElement.addText(UofConstants.underlineTypes[type]);
            }

            if (AttributeTextBuilder.hasAttribute(attr, -301)) {
                int type = styleManager.getUnderlineType(charAttr);
                // Unlike the other types, an out-of-range underline type omits the element
                // entirely.
                if (type < 0 || type >= 18)
                    type = -1;

                if (type != -1) {
                    characterElement = parent.addElement(new QName("下划线_4136", docNamespace));
                    applyLineStyle(characterElement, type);

                    String fontCol = null;
                    // In mode 2, the colour comes from resolveBorderColor when either key is
                    // present. Otherwise it comes from the underline colour attribute alone.
                    if ((exportMode == 2) && (AttributeTextBuilder.hasAttribute(attr, -299) || AttributeTextBuilder.hasAttribute(attr, -266))) {
                        g color_bottom = resolveBorderColor(charAttr, attrCollector, true);
                        if (color_bottom != null) {
                            fontCol = ColorUtil.toColorString(color_bottom);
                            characterElement.addAttribute("颜色_412F", fontCol);
                        }
                    } else if (AttributeTextBuilder.hasAttribute(attr, -299)) {
                        fontCol = ColorUtil.toColorString(styleManager.getUnderlineColor(charAttr));
                        characterElement.addAttribute("颜色_412F", fontCol);
                    }

                    // Type 1 additionally sets the 是否字下划线 flag.
                    if (type == 1)
                        characterElement.addAttribute("是否字下划线_4139", "true");
                }
            }

            if (AttributeTextBuilder.hasAttribute(attr, -279)) {
                int type = styleManager.hasEmphasisMark(charAttr);
                if (type < 0 || type > 1) {
                    type = 0;
                }

                characterElement = parent.addElement(new QName("着重号_413A", docNamespace));
                characterElement.addAttribute("类型_413B", UofConstants.emphasisMarks[type]);
                characterElement.addAttribute("是否字着重号_413C", "true");
            }

            if (AttributeTextBuilder.hasAttribute(attr, -294)) {
                characterElement = parent.addElement(new QName("是否隐藏文字_413D", docNamespace));
                characterElement.addText(Boolean.toString(styleManager
                        .isHidden(charAttr)));
            }

            if (AttributeTextBuilder.hasAttribute(attr, -296)) {
                // Each decoration type maps to a fixed outline, relief and shadow triple. Any
                // unlisted type gets the same output as having no decoration.
                int type = styleManager.getDecorateType(charAttr);
                if (type == 3) {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("true");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[2]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("true");
                } else if (type == 2) {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("true");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[2]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("false");
                } else if (type == 1) {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("false");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[2]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("true");
                } else if (type == 8) {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("false");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[1]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("false");
                } else if (type == 4) {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("false");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[0]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("false");
                } else {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("false");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[2]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("false");
                }
            }

            if (AttributeTextBuilder.hasAttribute(attr, -295)) {
                int type = styleManager.getCapsType(charAttr);
                if (type < 0 || type > 2) {
                    type = 0;
                }

                characterElement = parent.addElement(new QName("醒目字体类型_4141", docNamespace));
                characterElement.addText(UofConstants.fontCaseModes[type]);
            }

            if (AttributeTextBuilder.hasAttribute(attr, -292)) {
                int type = styleManager.getCharPositionType(charAttr);
                float pos = styleManager.getCharPosition(charAttr);

                // Type 2 flips the sign, so 3.0 is written as -3.0. The scale is always written as
                // 100.
                if (type == 2) {
                    pos = -pos;
                }

                characterElement = parent.addElement(new QName("位置_4142", docNamespace));
                Element detailElement = characterElement.addElement(new QName("偏移量_4126", docNamespace));
                detailElement.addText(Float.toString(pos));
                detailElement = characterElement.addElement(new QName("缩放量_4127", docNamespace));
                detailElement.addText("100");
            }

            if (AttributeTextBuilder.hasAttribute(attr, -297)) {
                int type = styleManager.getScriptType(charAttr);
                if (type < 0 || type > 2) {
                    type = 0;
                }

                characterElement = parent.addElement(new QName("上下标类型_4143", docNamespace));
                characterElement.addText(UofConstants.scriptPositions[type]);
            }

            if (AttributeTextBuilder.hasAttribute(attr, -290)) {
                characterElement = parent.addElement(new QName("缩放_4144", docNamespace));
                // A fractional zoom becomes a whole percent. For example, 0.9 becomes 90, with the
                // fraction truncated by the cast.
                characterElement.addText(Integer.toString((int) (styleManager
                        .getCharZoom(charAttr) * 100.0F)));
            }

            if (AttributeTextBuilder.hasAttribute(attr, -293)) {
                int type = styleManager.getCharSpaceType(charAttr);
                float point = styleManager.getCharSpace(charAttr);

                // Type 2 negates the spacing, so 1.5 is written as -1.5.
                if (type == 2) {
                    point = -point;
                }

                characterElement = parent.addElement(new QName("字符间距_4145", docNamespace));
                characterElement.addText(Float.toString(point));
            }

            if (AttributeTextBuilder.hasAttribute(attr, -288)) {
                characterElement = parent.addElement(new QName("调整字间距_4146", docNamespace));
                characterElement.addText(Float.toString(styleManager
                        .getAutoSpaceFontSize(charAttr)));
            }

            if (AttributeTextBuilder.hasAttribute(attr, -289)) {
                characterElement = parent.addElement(new QName("是否字符对齐网格_4147", docNamespace));
                characterElement.addText(Boolean.toString(styleManager
                        .isCharSnapToGrid(charAttr)));
            }

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Returns true when a click action, move action or hyperlink exists. Only then does it fill
     * action[0..2], so the array needs at least three slots. On false the array is left untouched.
     */
    private boolean hasActions(AttributeSet2 attrs, int[] action) {
        boolean result = styleManager.getClickActionInfo(attrs) != null
                || styleManager.getMoveActionInfo(attrs) != null;
        result = result || styleManager.getHyperLink(attrs) != null;
        if (result) {
            action[0] = this.styleManager.getAttribute(
                    attrs.getOtherAttr(), 32727);
            action[1] = this.styleManager.getAttribute(
                    attrs.getOtherAttr(), 32726);
            action[2] = this.styleManager.getAttribute(
                    attrs.getOtherAttr(), 32728);
        }
        return result;
    }
}
