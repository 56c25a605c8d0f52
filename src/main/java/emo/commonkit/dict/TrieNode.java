/*
 * First-character entry of Lexicon's trie, mapping a word's second character to its TrieLeaf.
 * Lexicon builds it with null children and the word's frequency for one-character words. For
 * longer words it is built with a child map, terminal false and frequency -1.
 */
package emo.commonkit.dict;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Trie 树的首字节点。
 */
public class TrieNode implements Serializable {

    /**
     * 是否为终止节点。
     */
    private boolean terminal;
    /**
     * 以该字为首字的长词节点集合。
     */
    private HashMap<Character, TrieLeaf> children;
    /**
     * 该节点对应的首字频率。
     */
    private long frequency;

    public TrieNode(boolean isTerm, HashMap<Character, TrieLeaf> branchNode,
                    long count) {
        terminal = isTerm;
        children = branchNode;
        frequency = count;
    }

    public HashMap<Character, TrieLeaf> getChildren() {
        return children;
    }

}
