package emo.fc.export2;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.commonkit.ConstantPool;
import emo.commonkit.ReflectionHelper;
import emo.data.attr.constants.DefaultAttrs;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.fc.html.StyleParser;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.WPDocument;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractDocumentLoader
{
    public int docType;
    public WPDocument document;
    public DoorsRecord bodyContainer;
    protected SimpleAttributeSet charAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    public double scale = 1.0;
    protected emo.style.IntArrayList bulletLevels;
    protected TableCursor attrTable;
    protected Hashtable<String, Integer> fontIndexByName;
    private int depth2;
    private emo.style.TextStyle borderAttrs;
    private emo.style.IntArrayList blockLengths;
    private emo.style.IntArrayList columnCountSetter;
    private Vector<Boolean> flagList;
    private emo.style.IntArrayList boundsFlags;
    private DoorsRecord attrSource;
    private Vector<CellRange> cellList;
    private SheetView attributeSink;
    private HashMap<emo.simpletext.attr.style.TextStyle, String> attrNames;
    
    private void applyRowAttributes(final Element node, final int rowIndex) {
        final List<Element> list = (List<Element>)node.elements();
        if (list == null) {
            return;
        }
        int level = 0;
        final String lvl = node.attributeValue("级别值_4121");
        if (StyleParser.hasText(lvl)) {
            level = ColorUtil.parseIntOr(lvl, 0);
            level -= 1;
            if (level < 0 || level > 8) {
                return;
            }
        }
        final emo.simpletext.attr.style.TextStyle ts = new emo.simpletext.attr.style.TextStyle();
        ts.setFlagged(true);
        boolean hasContent = false;
        for (int j = 0, len = list.size(); j < len; ++j) {
            final Element child = list.get(j);
            if (child != null) {
                final String name = child.getName();
                if ("编号对齐方式_4113".equals(name)) {
                    final String align = child.getText();
                    if (StyleParser.hasText(align)) {
                        final int align2 = ColorUtil.findIndex(UofConstants.cellHorizontalAlignments, align);
                        if (align2 >= 0 && align2 < 3) {
                            ts.setSpacingMode((byte)align2);
                        }
                    }
                }
                else if ("尾随字符_4114".equals(name)) {
                    final String trailer = child.getText();
                    if (StyleParser.hasText(trailer)) {
                        final int code = ColorUtil.findIndex(UofConstants.followCharacters, trailer);
                        if (code >= 0 && code < 3) {
                            ts.setKind((byte)code);
                        }
                    }
                }
                else if ("项目符号_4115".equals(name)) {
                    final String symbol = child.getText();
                    if (StyleParser.hasText(symbol)) {
                        ts.setType((byte)23);
                        ts.setChars(symbol.toCharArray());
                        hasContent = true;
                    }
                }
                else if ("符号字体_4116".equals(name)) {
                    this.applyStyleReference(child, this.charAttrs, ts);
                    ts.setAttributes(this.charAttrs.getAttributes(this.document));
                    this.charAttrs.setAttributes(DefaultAttrs.DEFAULT);
                }
                else if ("链接式样引用_4118".equals(name)) {
                    final String refId = child.getText();
                    if (StyleParser.hasText(refId)) {
                        final int styleIndex = this.findStyleIndex(refId);
                        if (styleIndex > -1) {
                            ts.setSequence(styleIndex);
                        }
                    }
                }
                else if (!hasContent && "编号格式_4119".equals(name)) {
                    final String fmt = child.getText();
                    if (StyleParser.hasText(fmt)) {
                        final byte numberFormat = ColorUtil.parseNumberFormat(fmt);
                        if (numberFormat >= 0) {
                            ts.setType(numberFormat);
                        }
                    }
                }
                else if (!hasContent && "编号格式表示_411A".equals(name)) {
                    final String formatArgs = child.getText();
                    if (StyleParser.hasText(formatArgs)) {
                        this.parseFormatArguments(ts, formatArgs);
                    }
                }
                else if ("图片符号_411B".equals(name)) {
                    final String picId = child.attributeValue("引用_411C");
                    if (StyleParser.hasText(picId)) {
                        if (this.attrNames == null) {
                            this.attrNames = new HashMap<emo.simpletext.attr.style.TextStyle, String>();
                        }
                        this.attrNames.put(ts, picId);
                    }
                }
                else if ("缩进_411D".equals(name)) {
                    final List<Element> indents = child.elements();
                    if (indents != null) {
                        for (int k = 0, len2 = indents.size(); k < len2; ++k) {
                            final Element indentTypeElem = indents.get(k);
                            if (indentTypeElem != null) {
                                final String typeName = indentTypeElem.getName();
                                if ("左_410E".equals(typeName)) {
                                    final List<Element> lst = indentTypeElem.elements();
                                    if (lst != null && lst.size() == 1) {
                                        final Element absolute = lst.get(0);
                                        if (absolute != null && "绝对_4107".equals(absolute.getName())) {
                                            final String v = absolute.attributeValue("值_410F");
                                            if (StyleParser.hasText(v)) {
                                                float indentFloat = (float)(ColorUtil.parseFloatOr(v, 0.0f) * this.scale);
                                                indentFloat = ColorUtil.scaleToUnit(indentFloat, 1584.0f);
                                                ts.setLeftIndentValue(indentFloat);
                                            }
                                        }
                                    }
                                }
                                else if ("首行_4111".equals(typeName)) {
                                    final List<Element> lst = indentTypeElem.elements();
                                    if (lst != null && lst.size() == 1) {
                                        final Element absolute = lst.get(0);
                                        if (absolute != null && "绝对_4107".equals(absolute.getName())) {
                                            final String v = absolute.attributeValue("值_410F");
                                            if (StyleParser.hasText(v)) {
                                                float indentFloat = (float)(ColorUtil.parseFloatOr(v, 0.0f) * this.scale);
                                                indentFloat = ColorUtil.scaleToUnit(indentFloat, 1584.0f);
                                                ts.setRightIndentValue(ts.getLeftIndentValue() - indentFloat);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if ("制表符位置_411E".equals(name)) {
                    final String v2 = child.getText();
                    if (StyleParser.hasText(v2)) {
                        final float posFloat = (float)(ColorUtil.parseFloatOr(v2, 0.0f) * this.scale);
                        ts.setFirstLineIndent(ColorUtil.scaleToUnit(posFloat, 1584.0f));
                        ts.setFlagged(false);
                    }
                }
                else if ("起始编号_411F".equals(name)) {
                    final String num = child.getText();
                    if (StyleParser.hasText(num)) {
                        final int n = ColorUtil.parseIntOr(num, 1);
                        ts.setLevel(n);
                    }
                }
                else if ("是否使用正规格式_4120".equals(name)) {
                    final String v3 = child.getText();
                    if (StyleParser.hasText(v3)) {
                        final boolean b = ColorUtil.parseBoolean(v3);
                        if (b) {
                            ts.setWrapped(true);
                        }
                    }
                }
            }
        }
        if (level > 0) {
            ts.setLocked(true);
            ts.setMarker((byte)level);
        }
        if (ts.getDataBytes() == null) {
            ts.setDataBytes(new byte[9]);
        }
        if (this.docType == 34) {
            this.bodyContainer.setAttr(53, rowIndex, ts);
        }
        else {
            this.bodyContainer.setAttr(53 + level, rowIndex, ts);
        }
    }
    
    private void applyCellAttributes(final Element node, final int startRow, final int startCol) {
        if (this.borderAttrs == null) {
            this.borderAttrs = new emo.style.TextStyle();
        }
        else {
            this.borderAttrs.resetAll();
        }
        CellRange range = null;
        int endRow = startRow + 1;
        int endCol = startCol + 1;
        try {
            final List<Element> list = (List<Element>)node.elements();
            if (list == null) {
                return;
            }
            Element entry;
            String name;
            String v;
            for (int j = 0, len = list.size(); j < len; ++j) {
                entry = list.get(j);
                if (entry != null) {
                    name = entry.getName();
                    if ("宽度_41A1".equals(name)) {
                        v = entry.attributeValue("绝对值_41A2");
                        if (StyleParser.hasText(v)) {
                            float width = (float)(ColorUtil.parseFloatOr(v, 0.0f) * this.scale);
                            if (width >= 0.0f && width <= 1584.0f) {
                                this.flagList.setElementAt(true, this.depth2 - 1);
                                this.attributeSink.setCellProperty(startRow, startCol, 16265, Math.round(width * 1000.0f));
                            }
                        }
                        else {
                            v = entry.attributeValue("相对值_41A3");
                            if (!StyleParser.hasText(v)) {
                                continue;
                            }
                            final float f = ColorUtil.parseFloatOr(v, 0.0f);
                            if (f < 0.0f || f > 100.0f) {
                                continue;
                            }
                            if (this.attrSource.getAttr(203, 12) == null) {
                                this.attrSource.setAttr(203, 12, ConstantPool.internInteger(1));
                            }
                            this.attributeSink.setCellProperty(startRow, startCol, 16265, Math.round(f * 1000.0f));
                        }
                    }
                    else if ("单元格边距_41A4".equals(name)) {
                        // stays true while every given margin equals the table's default margin
                        boolean changed = true;
                        v = entry.attributeValue("左_C608");
                        if (StyleParser.hasText(v)) {
                            float indent = (float)(ColorUtil.parseFloatOr(v, 5.4f) * this.scale);
                            if (indent >= 0.0f && indent <= 1584.0f) {
                                final int newIndent = Math.round(indent * 1000.0f);
                                this.borderAttrs.hasRotation = true;
                                this.borderAttrs.rotation = newIndent;
                                final Object oldIndent = this.attrSource.getAttr(203, 3);
                                if (!ConstantPool.internInteger(newIndent).equals(oldIndent)) {
                                    changed = false;
                                }
                            }
                        }
                        v = entry.attributeValue("上_C609");
                        if (StyleParser.hasText(v)) {
                            float indent = (float)(ColorUtil.parseFloatOr(v, 0.0f) * this.scale);
                            if (indent >= 0.0f && indent <= 1584.0f) {
                                final int newIndent = Math.round(indent * 1000.0f);
                                this.borderAttrs.hasKerning = true;
                                this.borderAttrs.kerning = newIndent;
                                if (changed) {
                                    final Object oldIndent2 = this.attrSource.getAttr(203, 1);
                                    if (!ConstantPool.internInteger(newIndent).equals(oldIndent2)) {
                                        changed = false;
                                    }
                                }
                            }
                        }
                        v = entry.attributeValue("右_C60A");
                        if (StyleParser.hasText(v)) {
                            float indent = (float)(ColorUtil.parseFloatOr(v, 5.4f) * this.scale);
                            if (indent >= 0.0f && indent <= 1584.0f) {
                                final int newIndent = Math.round(indent * 1000.0f);
                                this.borderAttrs.hasScale = true;
                                this.borderAttrs.scale = newIndent;
                                if (changed) {
                                    final Object oldIndent2 = this.attrSource.getAttr(203, 4);
                                    if (!ConstantPool.internInteger(newIndent).equals(oldIndent2)) {
                                        changed = false;
                                    }
                                }
                            }
                        }
                        v = entry.attributeValue("下_C60B");
                        if (StyleParser.hasText(v)) {
                            float indent = (float)(ColorUtil.parseFloatOr(v, 0.0f) * this.scale);
                            if (indent >= 0.0f && indent <= 1584.0f) {
                                final int newIndent = Math.round(indent * 1000.0f);
                                this.borderAttrs.hasOffset = true;
                                this.borderAttrs.offset = newIndent;
                                if (changed) {
                                    final Object oldIndent2 = this.attrSource.getAttr(203, 2);
                                    if (!ConstantPool.internInteger(newIndent).equals(oldIndent2)) {
                                        changed = false;
                                    }
                                }
                            }
                        }
                        this.attributeSink.setCellProperty(startRow, startCol, 16267, changed ? 1 : 0);
                    }
                    else if ("边框_4133".equals(name)) {
                        this.parseBorders(entry);
                    }
                    else if ("填充_4134".equals(name)) {
                        this.parseBorderStyle(entry);
                    }
                    else if ("垂直对齐方式_41A5".equals(name)) {
                        v = entry.getText();
                        if (StyleParser.hasText(v)) {
                            final int va = ColorUtil.findIndex(UofConstants.verticalAlignments, v);
                            if (va >= 0 && va < 3) {
                                this.borderAttrs.hasTextDirection = true;
                                this.borderAttrs.textDirection = va;
                            }
                        }
                    }
                    else if ("跨行_41A6".equals(name)) {
                        v = entry.getText();
                        if (StyleParser.hasText(v)) {
                            final int code = ColorUtil.parseIntOr(v, 0);
                            if (code > 1) {
                                if (range == null) {
                                    range = new CellRange();
                                    range.setStartColumn(startCol);
                                    range.setEndColumn(endCol - 1);
                                }
                                range.setStartRow(startRow);
                                endRow = startRow + code;
                                range.setEndRow(endRow - 1);
                            }
                        }
                    }
                    else if ("跨列_41A7".equals(name)) {
                        v = entry.getText();
                        if (StyleParser.hasText(v)) {
                            final int code = ColorUtil.parseIntOr(v, 0);
                            if (code > 1) {
                                if (range == null) {
                                    range = new CellRange();
                                    range.setStartRow(startRow);
                                    range.setEndRow(endRow - 1);
                                }
                                range.setStartColumn(startCol);
                                endCol = startCol + code;
                                range.setEndColumn(endCol - 1);
                                this.boundsFlags.pushLast(endCol);
                            }
                        }
                    }
                    else if ("是否自动换行_41A8".equals(name)) {
                        v = entry.getText();
                        if (StyleParser.hasText(v)) {
                            this.borderAttrs.hasKeepTogether = true;
                            this.borderAttrs.keepTogether = ColorUtil.parseBoolean(v);
                        }
                    }
                    else if ("是否适应文字_41A9".equals(name)) {
                        v = entry.getText();
                        if (StyleParser.hasText(v)) {
                            this.borderAttrs.hasHideFlag = true;
                            this.borderAttrs.hidden = ColorUtil.parseBoolean(v);
                        }
                    }
                    else {
                        if (!"文字排列方向_41AA".equals(name)) {
                            continue;
                        }
                        v = entry.getText();
                        if (!StyleParser.hasText(v)) {
                            continue;
                        }
                        final int cs = ColorUtil.findIndex(UofConstants.textDirectionCodes, v);
                        if (cs < 0 || cs >= 5) {
                            continue;
                        }
                        this.borderAttrs.hasCharset = true;
                        this.borderAttrs.charset = cs;
                    }
                }
            }
        }
        catch (Exception e2) {
            ShapeUtil.logException(e2);
        }
        finally {
            // the collected attributes are applied to the covered cells even when parsing failed
            if (range != null) {
                this.borderAttrs.hasIndent = true;
                this.borderAttrs.indent = true;
                this.cellList.add(range);
            }
            int span = 0;
            if (!this.flagList.lastElement().booleanValue() && endCol <= this.columnCountSetter.pop()) {
                for (int k = startCol; k < endCol; ++k) {
                    span += this.blockLengths.at(k);
                }
                if (span > 0) {
                    this.attributeSink.setCellProperty(startRow, startCol, 16265, span);
                }
            }
            final int style = this.attrTable.indexOf(this.borderAttrs);
            for (int m = startCol; m < endCol; ++m) {
                for (int k = startRow; k < endRow; ++k) {
                    CellAttribute cell = this.attributeSink.getCell(k, m);
                    if (cell == null) {
                        cell = (CellAttribute)ReflectionHelper.createInstance("emo.ss1.Cell");
                    }
                    this.attributeSink.setCell(k, m, cell.setAttrIndex(style), 1024);
                }
            }
            this.boundsFlags.pushLast(endCol);
        }
    }
}
