/*
 * Pairs an attribute set with text tokens, an offset and a position. Comparison uses position
 * alone, so sorting runs puts them in ascending position order.
 */
package emo.fc.html;

import com.javax.swing.text.AttributeSet;

import java.util.Vector;

/**
 * 带属性集和文本列表的样式片段，按位置排序。
 */
public class StyleRun implements Comparable {
    /** 属性集 */
    protected AttributeSet attributes;

    /** Token 列表 */
    protected Vector<String> tokens = new Vector<>();

    /** 偏移量 */
    protected int offset;

    /** 位置 */
    protected int position;

    /** 创建空对象 */
    public StyleRun() {
        super();
    }

    /**
     * 比较位置。
     *
     * @param other 对比对象
     * @return 差值
     */
    public int comparePosition(StyleRun other) {
        // The result is the plain difference, so 5 against 2 gives 3.
        return this.position - other.position;
    }

    /** 重置状态 */
    protected void reset() {
        this.tokens.clear();
        this.offset = 0;
        this.position = 0;
    }

    /** 释放资源 */
    protected void release() {
        // reset() must not follow this call, because it clears tokens without a null check.
        this.attributes = null;
        if (this.tokens != null) {
            this.tokens.clear();
            this.tokens = null;
        }
    }

    @Override
    public int compareTo(Object other) {
        // An argument that is not a StyleRun throws ClassCastException.
        return this.comparePosition((StyleRun) other);
    }
}
