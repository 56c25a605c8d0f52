/*
 * Holds a word's text with three numeric values, and only flag can change after construction. The
 * weight, length and offset getters return stamp, kind and flag under their segmentation meanings.
 */
package emo.commonkit.segment2;

/**
 * word model
 */
public class WordItem {

    private String text;
    private long stamp;
    private int kind;
    private int flag;

    public WordItem(String text, long stamp, int kind, int flag) {
        this.text = text;
        this.stamp = stamp;
        this.kind = kind;
        this.flag = flag;
    }

    public String getText() {
        return text;
    }

    /**
     * Also changes what getOffset returns.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getStamp() {
        return stamp;
    }

    public int getKind() {
        return kind;
    }

    public int getFlag() {
        return flag;
    }

    // 分词时的说法：stamp 为词的权重，kind 为词长，flag 为词在文本中的位置
    public long getWeight() {
        return stamp;
    }

    public int getLength() {
        return kind;
    }

    public int getOffset() {
        return flag;
    }

}
