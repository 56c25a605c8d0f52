/*
 * Holds a key, a value and an extra string, all of which reset() sets back to null.
 */
package emo.fc.html;

/**
 * 字符串键值对记录。
 */
public class StringRecord {
    /** 键 */
    protected String key;

    /** 值 */
    protected String value;

    /** 扩展值 */
    protected String extra;

    /** 创建空对象 */
    public StringRecord() {
    }

    /** 重置所有字段 */
    protected void reset() {
        this.key = null;
        this.value = null;
        this.extra = null;
    }
}
