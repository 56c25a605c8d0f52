/*
 * Holds the word tails under one trie leaf as two parallel lists: sequences.get(i) is the part of
 * a word after its first two characters and frequencies.get(i) is that word's frequency. add keeps
 * the two lists aligned and tracks the longest tail.
 */
package emo.commonkit.dict;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 某个首字符节点下的候选词集合。
 */
public class WordValues implements Serializable {

    /**
     * 字符数组容器 以该字符开头的所有可能组合的数组形式
     */
    private ArrayList<char[]> sequences;
    /**
     * 定义词语的频率
     */
    private ArrayList<Long> frequencies;
    /**
     * sequences 中最长的序列长度
     */
    private int maxLength;

    public WordValues(char[] first, long first_freq) {
        this.sequences = new ArrayList<char[]>();
        this.frequencies = new ArrayList<Long>();
        maxLength = 0;
        // maxLength starts at 0, so this just records the first tail's length. A null array throws
        // here, and Lexicon passes an array only for words longer than two characters.
        if (first.length > 0) {
            maxLength = first.length;
        }
        this.sequences.add(first);
        this.frequencies.add(Long.valueOf(first_freq));
    }

    /**
     * 定义词对应的字符数组
     *
     * @return 字符数组容器 以该字符开头的所有可能组合的数组形式
     */
    public ArrayList<char[]> getSequences() {
        return sequences;
    }

    /**
     * Example: tails ['力'] then ['测','试','题'] leave both lists with two entries and maxLength 3. A
     * repeated tail is appended again, not merged.
     */
    public void add(char[] seq, long freq) {
        if (maxLength < seq.length) {
            maxLength = seq.length;
        }
        this.sequences.add(seq);
        this.frequencies.add(freq);
    }

    /**
     * 定义每个词语的频率
     *
     * @return 字符数组容器
     */
    public ArrayList<Long> getFrequencies() {
        return frequencies;
    }

    /**
     * sequences 中最长的序列长度
     *
     * @return 最大长度
     */
    public int getMaxLength() {
        return maxLength;
    }
}
