package emo.wp.model;
import emo.style2.ShapeStyle;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.api.text.model.AttributeSet;
import emo.api.text.model.Element;
import emo.api.text.model.SimpleDocument;
import emo.commonkit.link.FileLink;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.edit.StyleEdit;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 样式管理器。
 *
 */
public class AttributeStyleManager extends STAttrStyleManager {

    @Override
    public boolean isReversionHidden(AttributeSet oldattr, AttributeSet newattr, LayoutContext cxt) {
        int reviMode = doors.getRevisionViewMode();
        // In revision view modes 0 and 2, spreadsheet-based documents and documents of docType 14
        // or 16 never treat text as hidden by revision.
        if (isSS() && (reviMode == 0 || reviMode == 2)
                || cxt.view.docType == 14 && (reviMode == 0 || reviMode == 2)
                || cxt.view.docType == 16 && (reviMode == 0 || reviMode == 2)) {
            return false;
        }

        // Without a revision list, revisions can hide nothing.
        if (((WPDocument) doors).getRevisionTracker().getRevisions() == null) {
            return false;
        }

        Element style = (Element) newattr;
        SimpleDocument doc = doors;

        int tableID = BinderUtil.getValue(newattr.getOtherAttr(), 16048);
        // Integer.MIN_VALUE means the attribute carries no table id. The setters below write the
        // same value for "none".
        if (tableID != Integer.MIN_VALUE) {
            TableModel tm = (TableModel) doc.getAuxSheet().getCellObject(89, tableID);

            SheetView tv = doc.getAuxSheet().getBook().getSheetContainer().getSheet(tm.getSheetID());
            int sr = tm.getStartRow();
            int er = tm.getEndRow();
            // 从末行往前，检查每行最后一个复合单元格的末段落，遇到未隐藏的即停止
            rows:
            while (er >= sr) {
                int count = AuxSheetUtil.getColumnCount(tv, er);
                while (count > 0) {
                    count--;
                    Object obj = AuxSheetUtil.getCellValue(tv, er, count);
                    if (obj instanceof ComposeElement) {
                        ComposeElement element = (ComposeElement) obj;
                        DoorsRecord sheet = element.getSheet();
                        int offset = element.getEndParaRow(doc);
                        // offset - 1 is the cell's last paragraph row, and that row's last column
                        // holds the paragraph element.
                        Element para = (Element) sheet.getValueAt(offset - 1, sheet.getColumnCount(offset - 1) - 1);
                        if (!isHidden(para, cxt)) {
                            break rows;
                        }
                        // Only the last composite cell of each row is checked, scanning columns
                        // from the right. Breaking here moves on to the previous row. A row with
                        // no composite cell is passed over as if it were hidden.
                        break;
                    }
                }
                er--;
            }
            // Every row ended in a hidden paragraph, so the whole table counts as hidden.
            if (er < sr) {
                return true;
            }

            long pos = style.getStartOffset(doc);
            Element ele = ElementTreeUtil.findElement(doc, pos, style.getEndOffset(doc) - pos);
            // If no composite element (type 10000) covers the style's range, the answer is false.
            // Otherwise the check goes on with column 0 of that cell's last paragraph row.
            if (ele != null && ele.getElementType() == 10000) {
                ComposeElement element = (ComposeElement) ele;
                DoorsRecord sheet = element.getSheet();
                int offset = element.getEndParaRow(doc);
                style = (Element) sheet.getValueAt(offset - 1, 0);
            } else {
                return false;
            }
        }

        // The last character (end offset - 1) decides which paragraph, row and cell are examined.
        ElementCursor cursor = doc.getParagraphPath(style.getEndOffset(doc) - 1L);
        if (cursor != null) {
            if (cursor.getNode().getElementType() == 10000) {
                TableModel table = TableUtils.getTableContaining(style.getEndOffset(doc) - 1L, doc);
                if (table != null) {
                    RowElement rowElement = table.getRow(style.getEndOffset(doc) - 1L, doc);
                    // Only the row's last cell is inspected, and only when it has content.
                    ElementContainer cell = rowElement.getCell(rowElement.getChildrenCount() - 1);
                    if (cell.hasContent()) {
                        ComposeElement element = (ComposeElement) cell.getContent();
                        int offset = element.getStartParaRow(doc);
                        DoorsRecord sheet = TableUtils.getTableStyle(cell.getSheetID(), doc);
                        Element para = (Element) sheet.getValueAt(offset, element.getSheet().getUsedColumnCount(offset) - 1);
                        if (isHidden(para, cxt)) {
                            // The cursor is released on this early return as well, so every path
                            // that obtained it recycles it exactly once.
                            ElementCursor.recycle(cursor);
                            return true;

                        }
                    }
                }
            }
            ElementCursor.recycle(cursor);
        }

        // With no table-level answer, the old attributes decide.
        return isHidden(oldattr, cxt);
    }

    /**
     * 判断图形在视图中是否隐藏
     */
    @Override
    public boolean isShapeHiddenForView(AttributeSet attr, LayoutContext cxt, boolean btext) {
        int autoshapeId = getAutoshape(attr);
        boolean bHidden = false;
        if (autoshapeId >= 0) {
            // When not laying out text, any attached autoshape hides the run. With text, the run
            // is hidden unless the shape is missing or has layout type 6.
            if (!btext) {
                bHidden = true;
            } else {
                EditableObject autoShape = (EditableObject) getData(doors.getAuxSheet(), 49, autoshapeId);
                if (autoShape != null && autoShape.getLayoutType() != 6) {
                    bHidden = true;
                }
            }
        }
        return bHidden;
    }


    /**
     * 根据段落格式获得段落名
     *
     * @param attr      属性集
     * @return 段落名
     */
    public String getStringAttribute(AttributeSet attr) {
        int id = getAttribute(attr, 191);
        // A negative id means no name is set.
        if (id < 0) {
            return null;
        }
        return (String) getObject(536870966, id);
    }


    /**
     * 获得当前样式个数
     *
     * @return 当前样式数目
     */
    @Override
    public int preAddStyle() {
        // This counts slots, including names nulled by removeStyle, not only live styles.
        Object[] names = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        if (names == null) {
            return 0;
        }
        return names.length;
    }

    /**
     * 删除样式
     *
     * @param styleName 要删除的样式名
     */
    @Override
    public void removeStyle(String styleName) {
        removeStyle(styleName, false);
    }

    /**
     * 删除样式
     *
     * @param styleName 要删除的样式名
     */
    @Override
    public void removeStyle(String styleName, boolean batch) {
        int pos = getStyleIndex(styleName);
        if (pos == -1) {
            return;
        }
        clearCache();
        ListHandler handler = null;

        if (FUtilities.existHandler(5, doors)) {
            handler = (ListHandler) doors.getHandler(5);
        }
        ArrayList<Integer> staffs = null;
        if (handler != null) {
            staffs = new ArrayList<>();
            if (doors.getUndoFlag()) {
                // The list edit is registered before the numbering data is changed.
                doors.fireUndoableEditUpdate(new ListDataEdit(handler, staffs, (byte) 1, false, true));
            }
            BNUtility.removeStyle(doors, pos, staffs);
        }

        // Slot 0 of column 50 holds the name array. Style i's attributes live at slot i + 2, so
        // style 3 uses slot 5.
        Object[] names = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        // The name is nulled rather than removed so the other styles keep their indices and their
        // attribute slots.
        names[pos] = null;
        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, pos + 2, null);
        currentStyleIndex = -1;
        currentStyle = null;
        // In batch mode, the in-use and valid bookkeeping for the slot is left untouched.
        if (!batch) {
            removeStyleInUse(pos);
            removeStyleValid(pos);
        }
        if (handler != null) {
            handler.adjustAllBNSequence(staffs, false);
        }
    }

    /**
     * 设置文档文件显示文件方式
     *
     * @param aloowMulti 一页或者在页
     */
    @Override
    public void setAllowMultipage(boolean aloowMulti) {
        ((WPDocument) doors).getSysSheet();
        Object value = DocumentRegistry.getSheetValue(0, 84, 1);
        // Bit 6 of this byte is the multipage flag. Because & binds tighter than |, the mask 0xbf
        // clears only bit 6 of the old byte. When no value is stored, the default 10 is used, so
        // allowMulti = true gives 64 | 10 = 74.
        DocumentRegistry.setSheetInt(0, 84, 1, (byte) ((aloowMulti ? 1 : 0) << 6 |
                (value == null ? (byte) 10 : Byte.valueOf(String.valueOf(value)).byteValue()) & 0xbf));
    }


    /**
     * 设置点击选择  按钮时执行的动作
     *
     * @param attr   标记属性集
     * @param action 动作
     */
    @Override
    public void setClickActionInfo(SimpleAttributeSet attr, ShapeStyle action) {
        int oldActionId = Integer.MIN_VALUE;
        if (action != null) {
            oldActionId = setNoneSharedObject(doors.getAuxSheet(), 29, action);
        }
        // With no action, Integer.MIN_VALUE is stored, which clears the click action.
        BinderUtil.setValue(attr, 32727, oldActionId);
    }


    @Override
    public void setHyperLink(SimpleAttributeSet attr, FileLink link) {
        int linkId = Integer.MIN_VALUE;
        if (link != null) {
            linkId = setNoneSharedObject(doors.getAuxSheet(), 30, link);
        }
        BinderUtil.setValue(attr, 32728, linkId);

    }

    /**
     * 设置鼠标移过时执行的动作
     *
     * @param attr   标记属性集
     * @param action 动作
     */
    @Override
    public void setMoveActionInfo(SimpleAttributeSet attr, ShapeStyle action) {
        int oldActionId = Integer.MIN_VALUE;
        if (action != null) {
            oldActionId = setNoneSharedObject(doors.getAuxSheet(), 29, action);
        }
        BinderUtil.setValue(attr, 32726, oldActionId);

    }

    @Override
    public void setParaAlignType(SimpleAttributeSet attr, int type) {
        BinderUtil.setValue(attr, -329, type);
    }

    /**
     * 更新样式属性
     *
     * @param styleName  段落样式名
     * @param attributes 段落属性
     */
    @Override
    public void setStyle(String styleName, short[] attributes) {
        int pos = getStyleIndex(styleName);
        // Index 0 is the default style, so the cached default font attributes are dropped.
        if (pos == 0) {
            defaultFontAttrs = null;
        }
        clearCache();
        // The previous attributes are read before the overwrite so the undo edit can restore them.
        short[] old = (short[]) getData(doors.getAuxSheet(), 50, getStyleIndex(styleName) + 2);
        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, getStyleIndex(styleName) + 2, attributes);
        currentStyleIndex = -1;
        currentStyle = null;

        addStyleValid(pos);
        if (doors.getUndoFlag()) {
            //获得可重载自定义UndoableEdit，并将其提交
            StyleEdit edit = new StyleEdit(doors, 0,
                    null, styleName, -1, -1, old, attributes, null, null);
            doors.fireUndoableEditUpdate(edit);
        }
    }


    /**
     * 更新样式属性
     *
     * @param styleId    段落样式Id
     * @param attributes 段落属性
     */
    @Override
    public void setStyleById(int styleId, short[] attributes) {
        int pos = getStyleIndexByID(styleId);
        if (pos == 0) {
            defaultFontAttrs = null;
        }
        clearCache();
        short[] old = (short[]) getData(doors.getAuxSheet(), 50, pos + 2);
        // The stored array carries its own style id under key -271.
        short[] newhul = BinderUtil.putValue(attributes, -271, styleId);
        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, pos + 2, newhul);
        currentStyleIndex = -1;
        currentStyle = null;

        addStyleValid(pos);
        if (doors.getUndoFlag()) {
            //获得可重载自定义UndoableEdit，并将其提交
            StyleEdit edit = new StyleEdit(doors, 0,
                    null, getStyleName(pos), -1, -1, old, newhul, null, null);
            doors.fireUndoableEditUpdate(edit);
        }
    }


    /**
     * 设置样式名
     *
     * @param styleIndex 样式id
     * @param styleName  要换的最新的样式名
     */
    @Override
    public void setStyleName(int styleIndex, String styleName) {
        if (doors.getUndoFlag()) {
            StyleEdit edit = new StyleEdit(doors, 5, getStyleName(styleIndex),
                    styleName, -1, -1, null, null, null, null);
            doors.fireUndoableEditUpdate(edit);
        }

        if (styleIndex < 0) {
            return;
        }
        String[] names = (String[]) getData(doors.getAuxSheet(), 50,
                0);
        // Keep the one-character type prefix and replace the rest of the name.
        String newStyleName = names[styleIndex].substring(0, 1);
        newStyleName = newStyleName.concat(styleName);

        // If the name is unchanged, nothing is written and the style is not marked valid.
        if (newStyleName.equals(names[styleIndex])) {
            return;
        }

        names[styleIndex] = newStyleName;
        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, 0, names);
        addStyleValid(styleIndex);
    }

    /**
     * 设置样式名，特殊用途
     *
     * @param styleIndex 样式id
     * @param styleName  要换的最新的样式名
     */
    @Override
    public void setStyleName2(int styleIndex, String styleName) {
        if (styleIndex < 0) {
            return;
        }
        String[] names = (String[]) getData(doors.getAuxSheet(), 50,
                0);
        String newStyleName = names[styleIndex].substring(0, 1);
        newStyleName = newStyleName.concat(styleName);

        if (newStyleName.equals(names[styleIndex])) {
            return;
        }

        names[styleIndex] = newStyleName;

        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, 0, names);

    }

    /**
     * 设置样式类型，
     *
     * @param styleIndex   样式索引
     * @param styleTypeNew 样式类型
     */
    @Override
    public void setStyleType(int styleIndex, int styleTypeNew) {
        if (doors.getUndoFlag()) {
            StyleEdit edit = new StyleEdit(doors, 6, null,
                    getStyleName(styleIndex), getStyleType(styleIndex), styleTypeNew, null, null, null, null);
            doors.fireUndoableEditUpdate(edit);
        }

        if (styleIndex < 0) {
            return;
        }
        clearCache();
        String[] names = (String[]) getData(doors.getAuxSheet(), 50, 0);
        String oldName = names[styleIndex];
        // The first character of each stored name is the style type. Types above 9 would widen
        // this prefix, while setStyleName keeps only one character. For example, type 2 on
        // "1Heading" gives "2Heading".
        names[styleIndex] = Integer.toString(styleTypeNew).concat(oldName.substring(1));

        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, 0, names);
        addStyleValid(styleIndex);

    }
    
    
    
    @Override
    public void setZoomFont(int zoom) {
        ((WPDocument) doors).getSysSheet();
        Object value = DocumentRegistry.getSheetValue(0, 84, 1);
        byte flags = value == null ? (byte) 10 : Byte.valueOf(String.valueOf(value)).byteValue();
    	// The low six bits hold zoom / 10, and the top two bits (including the multipage flag) are
    	// kept. For example, zoom 150 stores 15. zoom must stay below 640 so the result does not
    	// spill into the flag bits. With no stored value, 10 & 0xc0 contributes 0.
    	DocumentRegistry.setSheetInt(0, 84, 1, (byte) (zoom / 10 | flags & 0xc0));
    }
    
    
    @Override
    public String toString() {
        return "AttrStyleManager which based on WorkBook \""
                + doors.getSysSheet().getBook().getBookName() + "\" ,Sheet \""
                + doors.getSysSheet().getSheetName() + "\"";
    }

    /**
     * 更新段落样式
     *
     * @param styleIndex 样式id
     * @param value      对应段落格式
     * @param bnValue    段落自定序号格式
     */
    @Override
    public void updateStyle(int styleIndex, SimpleAttributeSet value, int[] bnValue) {
        short[] temp = (short[]) getData(doors.getAuxSheet(), 50,
                styleIndex + 2);

        // A null or empty attribute set changes nothing and records no undo.
        if (value != null && value.getCount() != 0) {

            clearCache();

            short[] revisedAttr = null;
            int updateMode = 0;
            if (styleIndex == 0) {
                // 默认样式，清除缺省字体属性
                defaultFontAttrs = null;
            }
            short[] newAttr = (short[]) getData(doors.getAuxSheet(), 51,
                    styleIndex + 2);
            // In revision view modes 2 and 3, changes go to the revised slot in column 51. An
            // existing revision is merged into, and a numbering value alone also selects that
            // slot.
            switch (getRevisionViewMode((AttributeSet) doors)) {
                case 2:
                case 3:
                    if (newAttr != null) {
                        revisedAttr = addAttrToShortArrayForStyle(newAttr, value);
                        updateMode = 1;
                    } else if (bnValue != null) {
                        updateMode = 1;
                    }
                    break;
                default:
                    // Outside revision view, the first change that brings a numbering value backs
                    // up the base attributes into column 51 (mode 2).
                    if (newAttr == null && bnValue != null) {
                        updateMode = 2;
                    }
                    break;
            }

            short[] tempAttri = revisedAttr == null ? addAttrToShortArrayForStyle(temp, value) : revisedAttr;

            // If merging leaves the attributes identical, nothing is stored, no undo is fired and
            // no sheet is marked modified.
            if (Arrays.equals(tempAttri, temp)) {
                return;
            }

            String styleName = getStyleName(styleIndex);

            int[] oldValue = (int[]) getData(doors.getAuxSheet(), 51, styleIndex + 2);

            if (updateMode == 0) {// 修订模式没开启
                AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50,
                        styleIndex + 2, tempAttri);
                if (doors.getUndoFlag()) {
                    StyleEdit edit = new StyleEdit(doors, 0,
                            null, styleName, -1, -1, temp, tempAttri, bnValue, oldValue);
                    doors.fireUndoableEditUpdate(edit);
                }
            } else if (updateMode == 1) {// 修订模式开启了
                AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 51,
                        styleIndex + 2, tempAttri);
                if (doors.getUndoFlag()) {
                    StyleEdit edit = new StyleEdit(doors, 1,
                            null, styleName, -1, -1, newAttr, tempAttri, bnValue, oldValue);
                    doors.fireUndoableEditUpdate(edit);
                }
            } else if (updateMode == 2) {// 修订模式没开启
                // 备份原来的样式属性
                AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 51,
                        styleIndex + 2, temp);
                AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50,
                        styleIndex + 2, tempAttri);
                if (doors.getUndoFlag()) {
                    StyleEdit edit = new StyleEdit(doors, 2,
                            null, styleName, -1, -1, temp, tempAttri, bnValue, oldValue);
                    doors.fireUndoableEditUpdate(edit);
                }

            }

            if (bnValue != null) {
                AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 51,
                        styleIndex + 2, bnValue);
            }

            addStyleValid(styleIndex);
            // If the result names a parent style (key -12), the parent is marked valid as well.
            int parentId = PackedTable.lookup(tempAttri, -12);
            if (parentId >= 0) {
                addStyleValid(parentId);
            }
            // The modified flags are set only when an auxiliary sheet exists.
            if (doors.getAuxSheet() != null) {
                doors.getSysSheet().setModified(true);
                doors.getAuxSheet().setModified(true);
            }
        }
    }


    @Override
    public void updateTemplate(String styleName, int styleIndex, short[] attributes) {
        clearCache();
        // The template sheet is reloaded first. If it cannot be loaded, nothing is written.
        DoorsRecord sysSheet = DocumentRegistry.reloadSheet(((WPDocument) doors).getSysSheet());
        if (sysSheet == null) {
            return;
        }
        String[] names = (String[]) getData(sysSheet, 50, 0);
        int emptyIndex = -1;
        if (names != null) {
            // This records the first empty name slot for reuse, but keeps scanning in case the
            // name already exists.
            for (int i = 0; i < names.length; i++) {
                if (names[i] == null) {
                    if (emptyIndex == -1) {
                        emptyIndex = i;
                    }
                    continue;
                }
                if (names[i].equals(styleName)) {
                    AuxSheetUtil.setCellValue(doors, sysSheet, 50, i + 2, attributes);
                    names[i] = Integer.toString(styleIndex).concat(styleName);
                    AuxSheetUtil.setCellValue(doors, sysSheet, 50, 0, names);
                    DocumentRegistry.saveSheet(sysSheet);
                    return;
                }
            }
            // An empty slot is reused, so the array length is unchanged.
            if (emptyIndex != -1) {
                AuxSheetUtil.setCellValue(doors, sysSheet, 50, emptyIndex + 2, attributes);
                names[emptyIndex] = Integer.toString(styleIndex).concat(styleName);
                AuxSheetUtil.setCellValue(doors, sysSheet, 50, 0, names);
            } else {
                // With no free slot, the array grows by one. The new entry's attributes go to slot
                // names.length + 2.
                String[] newNames = new String[names.length + 1];
                System.arraycopy(names, 0, newNames, 0, names.length);
                newNames[names.length] = Integer.toString(styleIndex).concat(styleName);
                AuxSheetUtil.setCellValue(doors, sysSheet, 50, 0, newNames);
                AuxSheetUtil.setCellValue(doors, sysSheet, 50, names.length + 2, attributes);
                DocumentRegistry.saveSheet(sysSheet);
                return;
            }
        } else {
            // With no name list yet, the first entry uses slot 0 and its attributes go to slot 2.
            // Names are stored as the index followed by the name, so index 3 with "Title" gives
            // "3Title".
            names = new String[1];
            names[0] = Integer.toString(styleIndex).concat(styleName);
            AuxSheetUtil.setCellValue(doors, sysSheet, 50, 2, attributes);
            AuxSheetUtil.setCellValue(doors, sysSheet, 50, 0, names);
        }
        DocumentRegistry.saveSheet(sysSheet);
    }

    
    
}
