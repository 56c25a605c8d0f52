/*
 * Gives a table row a CellLayoutInfo view backed by the sheet's row properties: each getter and
 * setter finds the row's current index through getRowIndex and uses the SheetView looked up once
 * in the constructor. Setters compare the new value with the one read back through the row's
 * attributes and return early when nothing changes. When the document's undo flag is set they
 * record a TableAttrEdit holding the old value, then write through FloatView.setAttr. Margins, the
 * height-error flag and the auto-height flag live only in fields of this object, not in the sheet.
 * After release, every sheet-backed member throws a NullPointerException.
 */
package emo.table.model;

import emo.book.model.SheetView;
import app.table.model.CellLayoutInfo;
import app.table.model.RowElement;
import emo.doc.model.Document2;
import emo.commonkit.MeasureUtil;
import app.doors.CellRangeUtils;
import emo.interfacekit.table.TableUtils;
import emo.table.model.undo.TableAttrEdit;

public class RowAttributes implements CellLayoutInfo {
    private RowElement row;
    private int sheetId;
    private Document2 document;
    private SheetView sheet;
    /** Top and bottom margins of the row (setTop/setBottom). */
    private int top;
    private int bottom;
    /** Set when the row's height could not be kept (setHeightError). */
    private boolean heightError;

    /**
     *
     * @param row 表行
     */
    public RowAttributes(RowElement row){
        this.row = row;
        this.sheetId = row.getSheetID();
        this.document = row.getDocument();
        // The sheet is resolved once here from the row's document and sheet id and reused by every
        // accessor below.
        this.sheet = TableUtils.getSheetAt(this.document, this.sheetId);
    }

    /**
     * 获得行高
     * @return 行高度
     */
    @Override
    public float getWidth(){
        int idx = getRowIndex();
        // Values that CellRangeUtils.isValid rejects read as 0; a valid stored int is in
        // thousandths, so it goes through MeasureUtil.toPixelsInt and is then divided by 1000.
        int hb = sheet.getRowProperty(idx, 16260);
        if(CellRangeUtils.isValid(hb)){
            if(hb > 0){
                return MeasureUtil.toPixelsInt(hb)/1000f;
            }else{
                // A negative stored value is overwritten with 0 in the sheet without an undo edit,
                // so this getter can change the sheet; zero and negative values both return 0.
                if(hb < 0){
                    int i2 = 16260;
                    FloatView.setAttr(this.sheet, idx, i2, 0);
                }
                return 0f;
            }
        }else{
            return 0f;
        }
    }

    /**
     * 设置行高
     * @param width 行高度
     */
    @Override
    public void setWidth(float width){
        // Negative heights are clamped before the comparison, so -5 and 0 are handled alike.
        if(width < 0){
            width = 0f;
        }
        float w = this.row.getAttributes().getWidth();
        // An unchanged value returns here, before any undo edit is recorded or the sheet is
        // written.
        if(w == width){
            return;
        }
        // The undo edit captures the old value w and is fired before the write, while the sheet
        // still holds that value.
        if(this.document.getUndoFlag()){
            TableAttrEdit rue = new TableAttrEdit(this.row, w, 16260);
            this.document.fireUndoableEditUpdate(rue);
        }
        float nw = TableUtils.round3(width);
        // Stored as thousandths truncated to int: a rounded height of 12.5 is written as 12500.
        FloatView.setAttr(this.sheet, getRowIndex(), 16260, ((int)(nw * 1000)));
    }

    /**
     * 设置行分组级别
     * @param level 级别
     */
    @Override
    public void setLevel(int level){
        int old = this.row.getAttributes().getLevel();
        if(old == level){
            return;
        }
        if(this.document.getUndoFlag()){
            TableAttrEdit rue = new TableAttrEdit(this.row, old, 16403);
            this.document.fireUndoableEditUpdate(rue);
        }
        FloatView.setAttr(this.sheet, getRowIndex(), 16403, level);
    }

    /**
     * 设置行是否隐藏
     * @param hidden true:隐藏
     */
    @Override
    public void setHidden(boolean hidden){
        boolean isHidden = this.row.getAttributes().isHidden();
        if(isHidden == hidden){
            return;
        }
        if(this.document.getUndoFlag()){
            TableAttrEdit rue = new TableAttrEdit(this.row, isHidden, 16261);
            this.document.fireUndoableEditUpdate(rue);
        }
        // Booleans are stored as 1 or 0; isHidden treats only exactly 1 as hidden.
        FloatView.setAttr(this.sheet, getRowIndex(), 16261,
            hidden?1: 0);
    }

    /**
     * 设置水平对齐方式
     * @param align 对齐方式
     */
    @Override
    public void setAlign(int align) {
        int al = this.row.getAttributes().getAlign();
        if(al == align){
            return;
        }
        if(this.document.getUndoFlag()){
            TableAttrEdit rue = new TableAttrEdit(this.row, al, 16412);
            this.document.fireUndoableEditUpdate(rue);
        }
        FloatView.setAttr(this.sheet, getRowIndex(), 16412, align);
    }

    /**
     * 设置是否固定行
     * @param frozen true：固定行
     */
    @Override
    public void setFrozen(boolean frozen){
        boolean isFrozen = this.row.getAttributes().isFrozen();
        if(isFrozen == frozen){
            return;
        }
        if(this.document.getUndoFlag()){
            TableAttrEdit rue = new TableAttrEdit(this.row, isFrozen, 16262);
            this.document.fireUndoableEditUpdate(rue);
        }
        FloatView.setAttr(this.sheet, getRowIndex(), 16262,
            frozen?1: 0);
    }

    @Override
    public void setVertical(int align) {
        int al = this.row.getAttributes().getVertical();
        if(al == align){
            return;
        }
        if(this.document.getUndoFlag()){
            TableAttrEdit rue = new TableAttrEdit(this.row, al, 16269);
            this.document.fireUndoableEditUpdate(rue);
        }
        FloatView.setAttr(this.sheet, getRowIndex(), 16269, align);
    }

    /**
     * 判断行是否隐藏
     * @return true:隐藏
     */
    @Override
    public boolean isHidden(){
        return this.sheet.getRowProperty(getRowIndex(), 16261) == 1;
    }

    /**
     * 是否是固定行
     * @return true: 是
     */
    @Override
    public boolean isFrozen(){
        return this.sheet.getRowProperty(getRowIndex(), 16262) == 1;
    }

    @Override
    public boolean hasWidth(){
        // Reads through getWidth, so a negative stored value is reset to 0 in the sheet as a side
        // effect of this check.
        return getWidth() != 0;
    }

    /**
     * 获取行的分组级别
     * @return 级别
     */
    @Override
    public int getLevel(){
        return this.sheet.getRowProperty(getRowIndex(), 16403);
    }

    /**
     * 获取水平对齐方式
     * @return 对齐方式
     */
    @Override
    public int getAlign(){
        return this.sheet.getRowProperty(getRowIndex(), 16412);
    }

    @Override
    public int getVertical() {
        int value = this.sheet.getRowProperty(getRowIndex(), 16269);
        // Any stored value other than 1 reads as 0, so callers only ever see 0 or 1.
        return value != 1? 0: 1;
    }

    /**
     * 释放属性项数据
     */
    @Override
    public void release(){
        // sheetId is left as is, but after this call every method that touches row, document or
        // sheet throws a NullPointerException, so the object is not usable afterwards.
        this.row = null;
        this.document = null;
        this.sheet = null;
    }

    @Override
    public void setTop(int top){
        // Top, bottom and heightError are plain fields with no undo edit and no sheet write, so
        // they are lost when a new RowAttributes is built for the row.
        this.top = top;
    }

    @Override
    public int getTop(){
        return this.top;
    }

    @Override
    public void setBottom(int bottom){
        this.bottom = bottom;
    }

    @Override
    public int getBottom(){
        return this.bottom;
    }

    @Override
    public void setHeightError(boolean heightError){
        this.heightError = heightError;
    }

    @Override
    public boolean hasHeightError(){
        return this.heightError;
    }

    public int getRowIndex(){
        // Each property access resolves the index anew through the row, so the properties follow
        // the row if its position in the table changes.
        return this.row.getIndex();
    }

    /** Whether the row's height follows its content; stored for the row. */
    private boolean autoHeight;

    @Override
    public void setAutoHeight(boolean autoHeight){
        // Only stored: no member of this class reads autoHeight back.
        this.autoHeight = autoHeight;
    }
}
