/*
 * Base for the pages that hold header (type 9), date (6), footer (8) and number (7) placeholders;
 * BackgroundSettings and MasterPage extend it. findChildAt builds a new placeholder on every call
 * for types 6 to 9. The versions here size each box from getWidth2/getHeight2 and take its text
 * from a range of master 0's document manager, with isHandout() choosing handout or notes ranges.
 * Two int arrays of placeholder attributes live in object pool 82, referenced from others under
 * keys 32711 and 32712.
 */
package emo.pg.model.group;

import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.commonkit.FillAttrKit;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.pg.ptext.MasterDocManager;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import app.wp.control.TextObject;

/**
 * 包含页脚、日期、页码、页眉等占位符数据，用于统一管理
 */
public abstract class ObjectSetting extends ShapeGroup2 {

    /**
     * 对应占位符类型 7 页码
     * @return 编辑对象
     */
    protected EditableObject createNumberObject(){
        int height = model.getHeight2();
        int width = model.getWidth2();

        DoorsRecord doorsRecord = context.self();

        // Ranges come from master 0's document manager in all four methods here; isHandout() picks
        // the handout or the notes range.
        MasterDocManager docManager = model.getMasterAt(0).getDocManager();

        // 默认范围
        ComposeElement range = isHandout() ? docManager.getHandoutNumberRange() : docManager.getNotesNumberRange();

        // The four boxes sit in the page corners, each 0.43359584 of the width and 5% of the
        // height: header top left, date top right, footer bottom left, number bottom right. For an
        // 800 by 600 page, the number box is x ≈ 453.1, y = 570, w ≈ 346.9 and h = 30, ending at
        // the right and bottom edges.
        float x = width * 0.5664042f;
        float y = height * 0.95f;
        float w = width * 0.43359584f;
        float h = height * 0.05f;

        TextObject textObject = new TextObject(range, null, doorsRecord.getParent().getStyles(), doorsRecord, 14);
        EditableObject number = new ShapeObject(doorsRecord, textObject, false, model.getShapeManager());
        // setSolidObject links the text back to the shape that wraps it, the same two-way link
        // BackgroundSettings.findChildAt makes for the notes box.
        textObject.setSolidObject(number);
        number.setBounds(x, y, w, h, model.getShapeManager());

        number.setPlaceholderType(7);
        // 旋转角度
        number.setAngle(0.0f);

        number.setOwner(this);
        //设置阴影
        int atttr=number.getFillAttr();
        // The fill flag is turned off on the fill row and the line-colour row of the fill column,
        // as for the other placeholders.
        number.setFillAttr(FillAttrKit.setFillFlag(document4,number.getTypeCodeB(), atttr, false));
        //设置样式
        int atttr2 = number.getAuxType();
        number.setLineFillIndex(FillAttrKit.setFillFlag(document4,number.getTypeCodeB(),atttr2, false));

        return number;
    }

    /**
     * 对应占位符类型 6 日期
     * @return 编辑对象
     */
    protected EditableObject createDateObject(){
        int height = model.getHeight2();
        int width = model.getWidth2();

        DoorsRecord doorsRecord = context.self();

        MasterDocManager docManager = model.getMasterAt(0).getDocManager();

        // 默认范围
        ComposeElement range = isHandout() ? docManager.getHandoutDateRange() : docManager.getNotesDateRange();

        // Same size as the number box, moved to y = 0. On an 800 by 600 page it covers x ≈ 453.1
        // to 800 along the top.
        float x = width * 0.5664042f;
        float y = height * 0.0f;
        float w = width * 0.43359584f;
        float h = 0.05f * height;

        TextObject textObject = new TextObject(range, null, doorsRecord.getParent().getStyles(), doorsRecord, 14);
        EditableObject date = new ShapeObject(doorsRecord, textObject, false, model.getShapeManager());
        textObject.setSolidObject(date);
        date.setBounds(x, y, w, h, model.getShapeManager());

        date.setPlaceholderType(6);
        // 旋转角度
        date.setAngle(0.0f);

        date.setOwner(this);
        //设置阴影
        int atttr=date.getFillAttr();
        date.setFillAttr(FillAttrKit.setFillFlag(document4,date.getTypeCodeB(), atttr, false));
        //设置样式
        int atttr2 = date.getAuxType();
        date.setLineFillIndex(FillAttrKit.setFillFlag(document4,date.getTypeCodeB(),atttr2, false));

        return date;
    }

    /**
     * 对应占位符类型 8 页脚
     * @return 编辑对象
     */
    protected EditableObject createFooterObject(){
        int height = model.getHeight2();
        int width = model.getWidth2();

        DoorsRecord doorsRecord = context.self();
        // 预先获取文本编辑器的文档
        ContentTypeUtil.getManager().getTextEditor(doorsRecord, 14).getDocument();

        MasterDocManager docManager = model.getMasterAt(0).getDocManager();

        // 默认范围
        ComposeElement range = isHandout() ? docManager.getHandoutFooterRange() : docManager.getNotesFooterRange();

        // The footer mirrors the number box on the left edge: x = 0, in the bottom 5% of the
        // height.
        float x = width * 0.0f;
        float y = height * 0.95f;
        float w = width * 0.43359584f;
        float h = height * 0.05f;

        TextObject textObject = new TextObject(range, null, doorsRecord.getParent().getStyles(), doorsRecord, 14);
        EditableObject footer = new ShapeObject(doorsRecord, textObject, false, model.getShapeManager());
        textObject.setSolidObject(footer);
        footer.setBounds(x, y, w, h, model.getShapeManager());

        footer.setPlaceholderType(8);
        // 旋转角度
        footer.setAngle(0.0f);

        footer.setOwner(this);
        //设置阴影/样式
        int atttr=footer.getFillAttr();
        footer.setFillAttr(FillAttrKit.setFillFlag(document4,footer.getTypeCodeB(), atttr, false));
        int atttr2 = footer.getAuxType();
        footer.setLineFillIndex(FillAttrKit.setFillFlag(document4,footer.getTypeCodeB(),atttr2, false));

        return footer;
    }

    /**
     * 对应占位符类型 9 页眉
     * @return 编辑对象
     */
    protected EditableObject createHeaderObject() {
        int height = model.getHeight2();
        int width = model.getWidth2();

        DoorsRecord doorsRecord = context.self();

        MasterDocManager docManager = model.getMasterAt(0).getDocManager();

        // 默认范围
        ComposeElement range = isHandout() ? docManager.getHandoutHeaderRange() : docManager.getNotesHeaderRange();

        // The header takes the top-left corner at x = 0 and y = 0, with the same size as the other
        // three boxes.
        float x = width * 0.0f;
        float y = height * 0.0f;
        float w = width * 0.43359584f;
        float h = height * 0.05f;

        TextObject textObject = new TextObject(range, null, doorsRecord.getParent().getStyles(), doorsRecord, 14);
        EditableObject header = new ShapeObject(doorsRecord, textObject, false, model.getShapeManager());
        textObject.setSolidObject(header);
        header.setBounds(x, y, w, h, model.getShapeManager());

        header.setPlaceholderType(9);
        // 旋转角度
        header.setAngle(0.0f);
        header.setOwner(this);
        //设置阴影属性
        int atttr=header.getFillAttr();
        header.setFillAttr(FillAttrKit.setFillFlag(document4, header.getTypeCodeB(), atttr, false));
        //设置样式属性
        int atttr2 = header.getAuxType();
        header.setLineFillIndex(FillAttrKit.setFillFlag(document4, header.getTypeCodeB(), atttr2, false));
        return header;
    }

    @Override
    public boolean getRow(){
        return true;
    }

    /**
     * 查找指定的占位符控件，页眉、日期、页脚、页码会新建
     *
     * @param typeOrIndex 占位符类型
     * @return 占位符控件
     */
    @Override
    public EditableObject findChildAt(int typeOrIndex){
        // The base lookup runs for every type, but for 6 to 9 its result is dropped and a new
        // placeholder is built, so two calls give two different objects. Other types return the
        // base result.
        EditableObject o = super.findChildAt(typeOrIndex);
        if(typeOrIndex == 9){
            // 头文本
            o = createHeaderObject();
        } else if(typeOrIndex == 6){
            // 日期时间
            o = createDateObject();
        } else if(typeOrIndex == 8){
            // 页脚
            o = createFooterObject();
        }else if(typeOrIndex == 7){
            // 页码
            o = createNumberObject();
        }
        return o;
    }

    /**
     * 判断占位符是否存在
     * @param phIndexOrType 占位符类型
     * @return 是否存在
     */
    public boolean removeSlot(int phIndexOrType){
        // Returns true exactly when getSlide finds a placeholder of the given type; nothing is
        // changed.
        EditableObject slot = getSlide(phIndexOrType);
        if(slot != null){
            return true;
        }
        return false;
    }

    /**
     * 获取保存的幻灯片占位符属性
     * @return 未设置时返回null
     */
    public int[] getShapeIds() {
        // An invalid reference under key 32711 means no array is stored, and null is returned.
        // BackgroundSettings.findChildAt passes the result straight to setShapeAttributes.
        int index = CellRangeUtils.lookupRef(others, 32711);
        if(!CellRangeUtils.isValid(index)){
            return null;
        }
        return (int[]) context.getObject(82, index);
    }

    /**
     * 获取保存的文本框占位符属性
     * @return 未设置时返回null
     */
    public int[] getTextIds() {
        int index = CellRangeUtils.lookupRef(others, 32712);
        if(!CellRangeUtils.isValid(index)){
            return null;
        }
        return (int[]) context.getObject(82, index);
    }

    /**
     * 保存幻灯片占位符属性
     * @param ids  属性数组
     */
    public void setShapeIds(int[] ids) {
        // The first call adds the array to pool 82 and records its index under key 32711. Later
        // calls overwrite that same slot, so the reference in others stays fixed.
        int index = CellRangeUtils.lookupRef(others, 32711);
        if(!CellRangeUtils.isValid(index)) {
            index = context.addObject(82, ids);
            others = CellRangeUtils.setIntKeep(others, 32711, index, false);
        }else {
            context.setObject(82, index, ids);
        }
    }

    /**
     * 保存文本框占位符属性
     * @param ids  属性数组
     */
    public void setTextIds(int[] ids) {
        // Follows the same scheme as setShapeIds, under key 32712.
        int index = CellRangeUtils.lookupRef(others, 32712);
        if(!CellRangeUtils.isValid(index)) {
            index = context.addObject(82, ids);
            others = CellRangeUtils.setIntKeep(others, 32712, index, false);
        }else {
            context.setObject(82, index, ids);
        }
    }

    /**
     * Whether this is the handout master, whose header, footer, date and number parts use the
     * handout ranges; the notes master uses the notes ranges.
     */
    public boolean isHandout() {
        // True only when a subclass's getSettingType returns 2. With the base value 0, the notes
        // ranges are used.
        return getSettingType() == 2;
    }

    /** The kind of settings page: 2 the handout master (SelectableShapes), 0 the others. */
    public int getSettingType() {
        return 0;
    }

    /** The slide image placeholder (4) of this master. */
    public EditableObject getImageShape() {
        return findPlaceholder(4);
    }

    /** The notes text placeholder (5) of this master. */
    public EditableObject getBodyShape() {
        return findPlaceholder(5);
    }
}
