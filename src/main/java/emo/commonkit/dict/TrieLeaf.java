/*
 * For one first and second character pair, records whether those two characters form a word, that
 * word's frequency and the tails of longer words. Lexicon sets the frequency to -1 when only
 * longer words pass through the leaf.
 */
package emo.commonkit.dict;

import java.io.Serializable;

/**
 * Trie 树叶子节点。
 */
public class TrieLeaf implements Serializable {

    /**
     * 标識該節點，數據是否為一個完整的單詞
     */
    private boolean terminal;
    /**
     * 該首字符構成的字符信息及其不同排列的集合
     */
    private WordValues words;
    /**
     * 频率
     */
    private long frequency;

    public TrieLeaf(boolean isTerm, WordValues order, long count) {
        terminal = isTerm;
        words = order;
        frequency = count;
    }

    public void setFrequency(long f) {
        frequency = f;
    }

    public void setTerminal(boolean isTerm) {
        terminal = isTerm;
    }

    public boolean isTerminal() {
        return terminal;
    }

    public long getFrequency() {
        return frequency;
    }

    public WordValues getWords() {
        return words;
    }
}
