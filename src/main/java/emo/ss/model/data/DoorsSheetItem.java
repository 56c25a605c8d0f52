/*
 * Holds one tracked change to a spreadsheet: its kind, the affected range and an optional second
 * range, sheet and auxiliary indexes, the date, time and user recorded when it was made, and the
 * values before and after with their display text. The recording constructors set kind, indexes,
 * range and context first, then call formatValue, which reads those fields; for numbers
 * formatValue goes through formatNumber and the cell's style. Every constructor with arguments
 * finishes with loadDoorsUnit. getDisplayText builds the address text through buildRangeText.
 * getBytes writes the record out, and remapIndex (also reached through onRangeChanged) renumbers
 * sheet indexes.
 */
package emo.ss.model.data;

import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.DocumentRegistry;
import app.doors.RangeListener;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.doors.settings.AppSettings;
import emo.book.model.ValueWrapper;
import emo.book.model.ViewState;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.format.CellFormatInfo;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.CellTextInfos;
import emo.commonkit.format.FormatterFactory;
import emo.resource.measure.ChangeHistoryStrings;
import emo.simpletext.model.ComposeElement;
import emo.ss.formula.FormulaFormatter;
import emo.ss.model.TrackChanges;
import emo.ss1.attr.CellValueConverter;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.chart.attr.ChartObject;
import emo.commonkit.media.MediaObject;

import java.util.Vector;

public class DoorsSheetItem implements Disposable, Copyable, RangeListener, DoorsObject, ViewState {

    private String remark;              // 备注
    private CellRange range;            // 范围1
    private CellRange secondRange;      // 范围2
    private Object value;               // 修改后的值
    private Object rawValue;            // 修改前的值

    /**
     * Stays -1 when the book returns no unit setting, because loadDoorsUnit then returns early;
     * the no-arg constructor never calls loadDoorsUnit, so it also keeps -1.
     */
    private int doorsUnitValue = -1;      // 文档单位设置（0，1，15记录）的第三项

    private String sheetName;           // 修订日期
    private String sheetCode;           // 修订时间
    private String docId;               // 用户名
    private String kind;                // 修改类型
    private String textValue;           // 修改后的文本
    private String valueText;           // 修改前的文本
    private int sheetIndex = -1;        // 工作表索引
    private int auxIndex = -1;          // 辅助索引
    /**
     * Also overwritten by setIndex, so it can hold either a type code or the record's position in
     * the change list.
     */
    private int typeCode;               // 类型码
    private boolean enabled;            // 是否启用
    private boolean locked;             // 是否锁定
    private boolean fixed;              // 是否固定
    /**
     * Only the three recording constructors set this; when it is null, loadDoorsUnit falls back to
     * the active workbook, while formatValue and formatNumber need it set.
     */
    private transient Workbook context; // 所属工作簿

    private transient int state;         // 状态

    /**
     * Used last-in first-out by pushString and popString.
     */
    private transient Vector<String> stringStack = new Vector<>(); // 字符串栈

    /**
     * Leaves both indexes at -1, all strings, ranges and values null, and doorsUnitValue at -1.
     */
    public DoorsSheetItem() {
    }

    /**
     * Restores every stored field as given; the two text fields are taken verbatim rather than
     * built by formatValue, and context stays null, so loadDoorsUnit reads the active workbook.
     */
    public DoorsSheetItem(int sheetIndex, int auxIndex, int typeCode, boolean enabled, boolean locked, boolean fixed,
                          String sheetName, String sheetCode, String docId, String kind, String textValue, String valueText,
                          String remark, CellRange range, CellRange secondRange, Object value, Object rawValue) {
        this.sheetIndex = sheetIndex;
        this.auxIndex = auxIndex;
        this.typeCode = typeCode;
        this.enabled = enabled;
        this.locked = locked;
        this.fixed = fixed;
        this.sheetName = sheetName;
        this.sheetCode = sheetCode;
        this.docId = docId;
        this.kind = kind;
        this.textValue = textValue;
        this.valueText = valueText;
        this.remark = remark;
        this.range = range;
        this.secondRange = secondRange;
        // Wrapped cell values are kept as they are; anything else goes through
        // CellValueConverter.normalizeValue, the same way the row/column constructor treats its
        // values.
        this.value = value instanceof ValueWrapper ? value : CellValueConverter.normalizeValue(value);
        this.rawValue = rawValue instanceof ValueWrapper ? rawValue : CellValueConverter.normalizeValue(rawValue);
        loadDoorsUnit();
    }

    /** A move record: range (on sheetIndex) moved to secondRange; TrackChanges builds it for range moves in one sheet. */
    public DoorsSheetItem(String kind, int sheetIndex, Object oldValue, Object newValue,
                          CellRange range, CellRange secondRange, Workbook context) {
        // Passes -1 as auxIndex, so this record has no target sheet.
        this(kind, sheetIndex, -1, oldValue, newValue, range, secondRange, context);
    }

    /** A move record to another sheet (auxIndex, read back as the target sheet), for range and sheet moves. */
    public DoorsSheetItem(String kind, int sheetIndex, int auxIndex, Object oldValue, Object newValue,
                          CellRange range, CellRange secondRange, Workbook context) {
        // kind must be set before the formatValue calls below because formatValue compares it
        // first; range, sheetIndex and context are also read there for wrapped values. value and
        // rawValue stay null here: only their text forms are kept.
        this.kind = kind;
        this.sheetIndex = sheetIndex;
        this.auxIndex = auxIndex;
        this.range = range;
        this.secondRange = secondRange;
        this.sheetName = TrackChanges.currentDate();
        this.sheetCode = TrackChanges.currentTime();
        this.docId = AppSettings.getUserName();
        this.context = context;
        // For the rangeMove kind both texts come out as empty strings, because formatValue returns
        // early for it.
        this.textValue = formatValue(newValue);
        this.valueText = formatValue(oldValue);
        loadDoorsUnit();
    }

    /**
     * 创建修订记录
     *
     * @param kind        修改类型
     * @param sheetIndex  当前工作表索引
     * @param oldValue    修改前值
     * @param newValue    修改后值
     * @param row         操作行
     * @param col         操作列
     * @param context     所属工作簿
     */
    public DoorsSheetItem(String kind, int sheetIndex, Object oldValue, Object newValue,
                          int row, int col, Workbook context) {
        // Same ordering as the move constructor: kind, sheetIndex, range and context must all be
        // in place before formatValue runs.
        this.kind = kind;
        this.sheetIndex = sheetIndex;
        this.value = newValue instanceof ValueWrapper ? newValue : CellValueConverter.normalizeValue(newValue);
        this.rawValue = oldValue instanceof ValueWrapper ? oldValue : CellValueConverter.normalizeValue(oldValue);
        // A one-cell range; row 3, column 2 gives CellRange(3, 2, 3, 2), which buildRangeText
        // prints as a single cell label, not a span.
        this.range = new CellRange(row, col, row, col);
        this.secondRange = null;
        this.sheetName = TrackChanges.currentDate();  // 日期
        this.sheetCode = TrackChanges.currentTime();  // 时间
        this.docId = AppSettings.getUserName();       // 用户名

        this.context = context;
        // 修改后文本：行列类操作为空串，其他用 formatValue 统一解析
        this.textValue = formatValue(newValue);
        // 单元格带标记时在文本前加单引号
        if (newValue instanceof String) {
            // context must be non-null here because the style of the changed cell on sheetIndex is
            // read directly; a null style skips the prefix.
            TextStyle style = context.getSheet(sheetIndex).getCellStyle(row, col);
            if (style != null && style.breakFlag) {
                // Replaces the formatted text, so a String "123" on a cell whose style has
                // breakFlag set is shown as "'123".
                this.textValue = '\'' + (String) newValue;
            }
        }
        // 修改前文本
        this.valueText = formatValue(oldValue);
        // 初始化状态为0
        this.state = 0;
        // 加载文档单位设置
        loadDoorsUnit();
    }

    /**
     * 统一格式化变更值为可读文本
     *
     * @param newValue 变更值
     * @return 格式化后的文本
     */
    private String formatValue(Object newValue) {
        // 行列类及区域移动：返回空串
        if (kind.equals(ChangeHistoryStrings.rowInsert) || kind.equals(ChangeHistoryStrings.rowDelete)
                || kind.equals(ChangeHistoryStrings.columnInsert) || kind.equals(ChangeHistoryStrings.columnDelete)
                || kind.equals(ChangeHistoryStrings.rangeMove)) {
            return "";
        }
        if (newValue == null) {
            return ChangeHistoryStrings.black; // choice: the empty-value label, as the twin TrackChanges.valueText returns for a null value
        }
        // 空字符串兜底
        if (newValue instanceof String && ((String) newValue).length() == 0) {
            return ChangeHistoryStrings.black;
        }
        // MediaObject：返回文件名
        if (newValue instanceof MediaObject) {
            return ((MediaObject) newValue).getResolvedFileName();
        }
        // PictureObject：返回其文本
        if (newValue instanceof PictureObject) {
            return ((PictureObject) newValue).getDisplayText(); // choice: the twin TrackChanges.valueText gives a picture's value text with getDisplayText (beside MediaObject.getResolvedFileName)
        }
        // ComposeElement：返回纯文本
        if (newValue instanceof ComposeElement) {
            return CellTextUtil.getPlainText((ComposeElement) newValue);
        }
        // ChartObject：返回“图表”
        if (newValue instanceof ChartObject) {
            return "图表";
        }
        // ValueWrapper：单元格值包装，格式化后返回
        if (newValue instanceof ValueWrapper) {
            // Wrapped values are formatted at the top-left cell of range on the sheet at
            // sheetIndex, so both range and context must be set.
            int row = this.range.getStartRow(), col = this.range.getStartColumn();
            return FormulaFormatter.formatFormula((ValueWrapper) newValue, this.context.getSheet(this.sheetIndex), row, col);
        }
        // Numbers are styled only for the cellChange kind; for any other kind a Double 1.5 falls
        // through to toString and reads "1.5".
        if (this.kind.equals(ChangeHistoryStrings.cellChange)
                && (newValue instanceof Long || newValue instanceof Double || newValue instanceof Integer)) {
            return formatNumber(newValue);
        }

        // ChangeHistoryStrings.cellChange：返回纯文本
        if (this.kind.equals(ChangeHistoryStrings.cellChange) && newValue instanceof ComposeElement) {
            return CellTextUtil.getPlainText((ComposeElement) newValue);
        }

        return newValue.toString();
    }

    /**
     * Renders a number the way the cell would show it: the cell style supplies frameType and
     * frameText, a missing format text becomes "General", and the renderer also gets the resolved
     * font, paragraph, a width of 5000 and the show-all-text flag. It returns the rendered name,
     * or an empty string when the renderer returns null.
     */
    private String formatNumber(Object value) {
        int col = this.range.getStartRow();
        int row = this.range.getStartColumn();

        TextStyle style = this.context.getSheet().getCellStyle(col, row);
        int style_delta = 0;
        String formatText = null;
        if (style != null) {
            style_delta = style.frameType;
            formatText = style.frameText;
        }
        // Long maps to 0 and Double to 1; any other number reaching here, such as an Integer,
        // keeps 3.
        int type = 3;
        if (value instanceof Long) {
            type = 0;
        }
        if (value instanceof Double) {
            type = 1;
        }
        if (formatText == null) {
            formatText = "General";
        }
        // The show-all-text setting is read from the workbook's parent and passed straight to the
        // renderer.
        boolean bAll = AppSettings.isAllTextShown(this.context.getParent());
        CellFormatInfo info = FormatterFactory.renderObjectWithContext(type, value, style_delta, formatText, CellTextInfos.resolveFont(this.context.getSheet(), style), CellTextInfos.resolveParagraph(style), 5000, bAll);

        if (info != null)
            return info.getName();
        return "";
    }

    // 从文档中读取单位设置，取第三项
    private void loadDoorsUnit() {
        // The full constructor and the no-arg path have no context, so the currently active
        // workbook supplies the setting instead.
        Workbook bookContext = this.context == null ? DocumentRegistry.getInstance().getActiveWorkbook() : this.context;

        int[] doorsUnit = (int[]) bookContext.getDoorsUnit(0, 1, 15);
        if (doorsUnit == null) return;

        // Takes the third element of the returned array; the array is assumed to have at least
        // three entries.
        this.doorsUnitValue = doorsUnit[2];
    }

    @Override
    public String buildRangeText(CellRange range) {
        int startRow = 0, endRow = 0, startCol = 0, endCol = 0;
        if (range != null) {
            startRow = range.getStartRow();
            endRow = range.getEndRow();
            startCol = range.getStartColumn();
            endCol = range.getEndColumn();
        }

        StringBuffer sb = new StringBuffer();

        if (kind.equals(ChangeHistoryStrings.rowInsert) || kind.equals(ChangeHistoryStrings.rowDelete)) {
            if (range != null) {
                sb.append(startRow);
                sb.append(':');
                sb.append(endRow);
            } else {
                sb.append("#REF!");
            }
            return sb.toString();
        }

        if (kind.equals(ChangeHistoryStrings.columnInsert) || kind.equals(ChangeHistoryStrings.columnDelete)) {
            // With a null range only the end marker is appended, so no colon precedes it.
            String end = range != null ? TrackChanges.columnNameOf(endCol) : "#REF";
            if (range != null) {
                sb.append(TrackChanges.columnNameOf(startCol));
                sb.append(':');
            }
            sb.append(end);

            return sb.toString();
        }

        if (range != null) {
            // Start and end equal on both axes give a single label; otherwise the start and end
            // labels are joined with a colon.
            sb.append(startRow == endRow && startCol == endCol ? TrackChanges.cellLabel(startRow, startCol) : TrackChanges.cellLabel(startRow, startCol) + ":" + TrackChanges.cellLabel(endRow, endCol));
            return sb.toString();
        }else{
            return "#REF!";
        }

    }

    @Override
    public CellRange getRange() {
        return range;
    }

    @Override
    public CellRange getSecondRange() {
        return secondRange;
    }

    @Override
    public int getTypeCode() {
        return typeCode;
    }

    @Override
    public String getKind() {
        return this.kind;
    }

    @Override
    public String getDisplayText() {
        String str = null;

        if (kind.equals(ChangeHistoryStrings.rowInsert) || kind.equals(ChangeHistoryStrings.rowDelete)
                || kind.equals(ChangeHistoryStrings.columnInsert) || kind.equals(ChangeHistoryStrings.columnDelete)) {
            str = buildRangeText(this.range);
        } else if (kind.equals(ChangeHistoryStrings.rangeMove)) {
            str = buildRangeText(this.range) + CellFormatUtil.getLocalDecimalSeparator() + buildRangeText(this.secondRange);
        } else {
            str = buildRangeText(this.range);
            if (secondRange != null) {
                str += CellFormatUtil.getLocalDecimalSeparator() + buildRangeText(this.secondRange);
            }
        }
        return str;
    }

    @Override
    public String getValueText() {
        return this.valueText;
    }

    @Override
    public String getTextValue() {
        return this.textValue;
    }

    @Override
    public Object getRawValue() {
        return rawValue;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    public String getRemark() {
        return this.remark;
    }

    @Override
    public int getSheetIndex() {
        return sheetIndex;
    }

    @Override
    public int getAuxIndex() {
        return auxIndex;
    }

    @Override
    public String getSheetName() {
        return this.sheetName;
    }

    @Override
    public String getSheetCode() {
        return this.sheetCode;
    }

    @Override
    public String getDocId() {
        return this.docId;
    }

    @Override
    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setSheetIndex(int si) {
        this.sheetIndex = si;
    }

    @Override
    public void prepareMove(DoorsRecord oldDoors, int oldIdx, DoorsRecord newDoors, int newIdx, int major, int minor) {

    }

    @Override
    public void adjustAfterOpen(DoorsRecord doors, int major, int minor) {

    }

    @Override
    public void adjustAfterSave(DoorsRecord doors, int major, int minor) {

    }

    @Override
    public void adjustBeforeSave(DoorsRecord doors, int major, int minor) {
    }

    @Override
    public void clear(DoorsRecord doors, int major, int minor) {
    }

    @Override
    public void setRange(CellRange range) {
        this.range = range;
    }

    @Override
    public void remapIndex(Workbook ctx, Workbook oldCtx, int oldIdx, int newIdx) {
        if (this.sheetIndex == oldIdx) {
            this.sheetIndex = newIdx;
        } else if (this.auxIndex == oldIdx) {
            this.auxIndex = newIdx;
        }
    }

    @Override
    public void dispose() {
        range = null;
        secondRange = null;
        value = null;
        rawValue = null;
    }

    @Override
    public Object clone() {
        try {
            DoorsSheetItem obj = (DoorsSheetItem) super.clone();
            obj.range = (CellRange) CellTextUtil.deepClone(this.range);
            obj.secondRange = (CellRange) CellTextUtil.deepClone(this.secondRange);
            obj.value = CellTextUtil.deepClone(this.value);
            obj.rawValue = CellTextUtil.deepClone(this.rawValue);
            return obj;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public DoorsObject clone(DoorsRecord fromDoors, int srcScope, DoorsRecord targetDoors, int dstScope, int cloneFlag) {
        return (DoorsObject) clone();
    }

    @Override
    public byte[] getBytes(DoorsRecord doors, int scope) {
        byte[] buf = new byte[16];
        ArrayCodec.writeInt(buf, 0, sheetIndex);
        ArrayCodec.writeInt(buf, 4, auxIndex);
        ArrayCodec.writeInt(buf, 8, typeCode);
        ArrayCodec.writeLong(buf, 15, (long) this.doorsUnitValue);
        buf[12] = (byte) (enabled ? 1 : 0);
        buf[13] = (byte) (locked ? 1 : 0);
        buf[14] = (byte) (fixed ? 1 : 0);

        ByteBuf byteBuf = new ByteBuf();
        byteBuf.writeBytes(buf);
        // sheetname
        if (null != this.sheetName)
            byteBuf.writeBytes(ArrayCodec.encodeString(this.sheetName));
        // sheetcode
        if (null != this.sheetCode)
            byteBuf.writeBytes(ArrayCodec.encodeString(this.sheetCode));
        // DocId
        if (null != this.docId)
            byteBuf.writeBytes(ArrayCodec.encodeString(this.docId));
        // kind
        if (null != this.kind)
            byteBuf.writeBytes(ArrayCodec.encodeString(this.kind));
        // text value
        if (null != this.textValue)
            byteBuf.writeBytes(ArrayCodec.encodeString(this.textValue));
        // value text
        if (null != this.valueText)
            byteBuf.writeBytes(ArrayCodec.encodeString(this.valueText));
        // remark
        if (null != this.remark)
            byteBuf.writeBytes(ArrayCodec.encodeString(this.remark));
        // range
        if (null != this.range)
            byteBuf.writeBytes(this.range.getBytes(doors, scope));
        // secondRange
        if (null != this.secondRange)
            byteBuf.writeBytes(this.secondRange.getBytes(doors, scope));
        // value
        byte[] valBytes = SheetRangeHelper.toBytes(doors, this.value, scope);
        // SheetRangeHelper.toBytes may return null, in which case nothing is appended for that
        // value.
        if (null != valBytes)
            byteBuf.writeBytes(valBytes);
        // rawValue
        byte[] rawValBytes = SheetRangeHelper.toBytes(doors, this.rawValue, scope);
        if (null != rawValBytes)
            byteBuf.writeBytes(rawValBytes);

        return byteBuf.toByteArray();
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public String popString() {
        String str = "0";

        if (this.stringStack.size() >= 1) {
            str = this.stringStack.get(this.stringStack.size() - 1);
            this.stringStack.remove(this.stringStack.size() - 1);
        }
        return str;
    }

    @Override
    public void pushString(String str) {
        this.stringStack.add(str);
    }

    @Override
    public void setRemark(String text) {
        this.remark = text;
    }

    @Override
    public void setTypeCode(int type) {
        this.typeCode = type;
    }

    @Override
    public int getInternalType() {
        // Both type getters return the same constant.
        return 3145728;
    }

    @Override
    public int getDoorsObjectType() {
        return 3145728;
    }

    /** The number of the record in the book's change list, kept in the type-code slot. */
    @Override
    public void setIndex(int idx) {
        this.typeCode = idx;
    }

    @Override
    public Object getState() {
        // The transient state is boxed on each call; it is not part of getBytes.
        return Integer.valueOf(this.state);
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    /** A range change between two books is handled by remapIndex. */
    @Override
    public void onRangeChanged(Workbook source, Workbook dest, int rangeIndex, int deltaRange) {
        // rangeIndex is passed as the old index and deltaRange as the new one, so a sheet index
        // equal to rangeIndex is replaced by deltaRange itself, not shifted by it.
        remapIndex(source, dest, rangeIndex, deltaRange);
    }
}
