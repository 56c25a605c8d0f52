/*
 * Wraps a data-model filter rule with pivot-side fields (field key, condition code, parameter, row
 * and column index, caption, value) and persists them to a DoorsRecord row whose id is rowId,
 * where 0 means not yet stored. The row constructor reads columns 1 to 8, save writes the same
 * columns back or appends a new row, and most getters and setters delegate to the wrapped data
 * rule.
 */
package emo.ss.model.filter;

import app.doors.DoorsRecord;


/**
 * 这是数据透视表过滤条件类,其核心成员为一个数据模型过滤条件成员
 */
public class FilterRule {
    /**
     * Null after clear, and left null by the row constructor when column 8 holds no Integer; every
     * delegating accessor needs it set.
     */
    private emo.ss.model.data.FilterRule data; //数据模型过滤条件
    /**
     * 0 means no stored row, so the next save appends one.
     */
    private int rowId;            //条件行号,用于写入数据库,读取数据库
    private int kind;             //当前条件对应的字段
    private byte code;            //当前条件的类型
    private int param;            //条件参数
    /**
     * -1 until read from a stored row or copied.
     */
    private int rowIndex=-1;        //行索引值
    private int columnIndex=-1;     //列索引值
    private String caption;       //当前条件的文本标题
    private String value;         //要过滤的值


    /**
     * 初始化数据透视表过滤条件
     */
    public FilterRule() {
        data = new emo.ss.model.data.FilterRule();
    }

    /**
     * init by row id.
     * @param rowId 行号
     */
    public FilterRule(int rowId, DoorsRecord book, boolean firstInvoke) {
        // With firstInvoke false the fields are read from rowId but rowId stays 0, so a later save
        // appends a new row instead of overwriting this one.
        if (firstInvoke) {
            this.rowId = rowId;
        }
        // Column layout matches save: 1 kind, 2 code, 3 param, 4 and 5 indexes, 6 caption, 7
        // value, 8 reference to the stored data rule.
        Object[] row = book.getRow(rowId);
        kind = ((Integer)row[1]).intValue();
        code = ((Integer)row[2]).byteValue();
        param = ((Integer)row[3]).intValue();
        rowIndex = ((Integer)row[4]).intValue();
        columnIndex = ((Integer)row[5]).intValue();
        caption = (String)row[6];
        value   = (String)row[7];

        if (row.length > 8 && row[8] instanceof Integer) {
            data = new emo.ss.model.data.FilterRule(book, ((Integer)row[8]).intValue());
        }

    }

    /**
     * 返回过滤条件的类型代码
     * @return  类型代码
     */
    public int getLevel() {
        return getLevelFor(false);
    }

    /**
     * 将当前过滤条件保存到表格数据库
     * @param book    表格数据库
     * @param reset   是否重置行号
     * @return 保存后的行号
     */
    public int save(DoorsRecord book, boolean reset) {
        // reset forces the append branch, so the rule is written as a new row.
        if (reset) {
            rowId = 0;
        }
        if (rowId != 0) {
            book.setInt(rowId, 1, kind);
            book.setInt(rowId, 2, code);
            book.setInt(rowId, 3, param);
            book.setInt(rowId, 4, rowIndex);
            book.setInt(rowId, 5, columnIndex);
            book.setObject(rowId, 6, caption);
            book.setObject(rowId, 7, value);
            book.setInt(rowId, 8, data.store(book));
        } else {
            // The data rule is stored first and its returned id goes into column 8; the new row id
            // is then written into column 0 so the row carries its own id.
            rowId = book.addRow(new Object[]{kind, code, param, rowIndex, columnIndex, caption, value, data.store(book)});
            book.setInt(rowId, 0, rowId);
        }
        return rowId;
    }

    /**
     * 当前过滤条件的筛选层次
     * @param showValue 为 true 时返回层次,否则返回类型代码
     * @return 返回值的层次
     */
    public int getLevelFor(boolean showValue) {
        if (showValue) {
            int level = 0;
            // Worked codes: 2 gives 4, 10 gives 5, 20 gives 6, 30 gives 7, 40 gives 8; 0 or
            // negative codes fall into the 5 branch and codes above 65 give 0.
            if (code <= 3 && code >= 1) {
                level = 4;
            } else if (code <= 17) {
                level = 5;
            } else if (code <= 25) {
                level = 6;
            } else if (code <= 33) {
                level = 7;
            } else if (code <= 65) {
                level = 8;
            }
            return level;
        }
        // Without showValue the raw code is returned, which getLevel always asks for.
        return (int)code;
    }

    /**
     * 设置当前过滤条件的类型
     * @param code 类型代码
     */
    public void setCode(byte code) {
        this.code = code;
    }

    /**
     * 设置当前过滤条件所对应的字段
     * @param kind  字段
     */
    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * 删除数据条中保存的筛选数据
     * @param book 表格数据库
     */
    public void clear(DoorsRecord book) {
        if (data != null ) {
            data = null;
        }
        caption = null;
        value  = null;
        // The row is cleared even when rowId is 0; afterwards the rule counts as unsaved.
        book.clearRow(rowId);
        rowId = 0;
    }

    /**
     * 设置需要过滤的第一比较数据
     * @param v 比较数据
     */
    public void setValue(Object v) {
        data.setComData1(v);
    }

    /**
     * 取得当前设置的筛选条件
     * @return 筛选条件代码
     */
    public byte getCode() {
        return code;
    }

    /**
     * 设置需要过滤的第二比较数据
     * @param v 比较数据
     */
    public void setExtra(Object v) {
        data.setComData2(v);
    }

    /**
     * 从数据库中移除该条件的记录
     * @param book  表格数据库
     */
    public void discard(DoorsRecord book) {
        // Unlike clear, nothing happens for an unsaved rule and data stays intact.
        if (rowId > 0) {
            book.clearRow(rowId);
            rowId = 0;
        }
    }

    /**
     * 设置第一,第二比较值之间的关系,true为与关系,false则为或关系
     * @param flag  与或标志
     */
    public void setFlag(boolean flag) {
        data.setAndOrOr(flag);
    }

    /**
     * 设置第一比较方式
     * @param number 比较方式
     */
    public void setNumber(int number) {
        data.setCompare1(number);
    }

    /**
     * 当前条件的行索引
     * @return  行索引
     */
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * 设置第二比较方式
     * @param columnIndex  比较方式
     */
    public void setColumnIndex(int columnIndex) {
        data.setCompare2(columnIndex);
    }

    /**
     * 返回当前条件对应的字段
     * @return 字段
     */
    public int getKind() {
        return kind;
    }

    /**
     * 复制当前过滤条件
     * @return 返回当前对象的复制体
     */
    public FilterRule copy() {
        // rowId is not copied, so the copy saves into a new row rather than the original's.
        FilterRule obj = new FilterRule();
        obj.kind = this.kind;
        obj.param = this.param;
        obj.caption = this.caption;
        obj.code = this.code;
        obj.value = this.value;
        obj.rowIndex = this.rowIndex;
        obj.columnIndex = this.columnIndex;
        // The data rule is cloned so edits to the copy's compare values do not reach the original.
        obj.data = (emo.ss.model.data.FilterRule)data.clone();
        return obj;
    }

    /**
     * 是否按最小或最大值筛选
     * @return 是否过滤
     */
    public boolean isEnabled() {
        return data.isMiniOrMax();
    }

    /**
     * 获取筛选的数量
     * @return 数量
     */
    public int getNumber() {
        return data.getHowMuch();
    }

    /**
     * 获取第一比较方式
     * @return 比较方式
     */
    public int getDataType() {
        return data.getCompare1();
    }
    /**
     * 获取第一比较值的字符串形式
     * @return  值的字符串形式
     */
    public String getText() {
        return data.getComData1();
    }

    /**
     * 获取第一,第二比较值之间的关系
     * @return true 为与,false 为或
     */
    public boolean isVisible() {
        return data.isAndOrOr();
    }

    /**
     * 获取第二比较方式
     * @return 比较方式
     */
    public int getMode() {
        return data.getCompare2();
    }

    /**
     * 获取第二比较值的字符串形式
     * @return  值的字符串形式
     */
    public String getLabel() {
        return data.getComData2();
    }

}
