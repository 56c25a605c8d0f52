/*
 * Builds in memory the lookup data used by spell checking and segmentation. Dictionary files are
 * read line by line, and each "word<TAB>frequency" line goes through addLine and then insertEntry.
 * Those two methods share scratch fields, so insertEntry must run immediately after the parse of
 * the same line. Words are stored in a two-level trie (first character, then second character,
 * then a list of remaining-character tails). Words of two or four characters are also indexed in
 * encodedWords, keyed by their character codes. Name counts come from name.dic, and the scratch
 * fields are dropped once construction is complete.
 */
package emo.commonkit.dict;

import emo.commonkit.CharCodes;
import emo.commonkit.segment2.CharUtil;
import emo.system.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 词典数据加载器。
 *
 * 该类负责把主词库、leaders/placeName 词库、自定义词库和人名词库整理成词典树以及辅助 Map，
 * 供拼写检查与分词流程复用。
 */
public class Lexicon {

    /**
     * First character maps to a TrieNode, whose children map the second character to a TrieLeaf
     * holding the tails of longer words.
     */
    private HashMap<Character, TrieNode> trie = new HashMap<Character, TrieNode>();
    // 插入词时当前首字下的子节点表（临时使用）
    private HashMap<Character, TrieLeaf> currentLevel = new HashMap<Character, TrieLeaf>();
    /**
     * Key is CharCodes.codeOf of each character followed by "|". The value is every word with that
     * key, joined by commas.
     */
    private HashMap<String, String> encodedWords = new HashMap<String, String>();
    /**
     * Characters after the second of the word being inserted. A new array is allocated for each
     * line, because WordValues keeps the reference.
     */
    private char[] restChars;
    private HashMap<String, Integer> nameFrequencies;
    private char leadChar;
    private char secondChar;
    private long frequency = 1;
    private StringBuffer lineBuffer = new StringBuffer();
    /**
     * Character count of the word parsed by the latest addLine call. It is used by insertEntry to
     * choose the branch.
     */
    private int length;

    /**
     * Each file name is appended directly to lexiconPath, so the path must end with a separator.
     * clearBuffers must come last because the loaders still use the scratch fields.
     */
    public Lexicon(String lexiconPath) {
        loadMainDictionary(lexiconPath);
        loadLeaders(lexiconPath);
        loadCustomDictionaries(lexiconPath);
        loadNames(lexiconPath);
        clearBuffers();
    }

    /**
     * 在添加完所有词之后，将临时变量等在内存的对象置空
     */
    private void clearBuffers() {
        // Only the scratch state goes. trie, encodedWords and nameFrequencies stay as the loaded
        // data.
        lineBuffer = null;
        currentLevel = null;
        restChars = null;
    }

    /**
     * 解析一行词条并添加到词典中。
     *
     * 长度为 2 或 4 的词还会按字符编码记录到编码词映射表中。
     *
     * @param line
     *            字符串以单词和频率的形式出现在一行中，制表符分隔了单词和频率
     */
    private void addLine(String line) {
        if (line == null || line.length() < 1) {
            return;
        }
        // Only the first two tab-separated tokens are used, and further columns are ignored.
        StringTokenizer st = new StringTokenizer(line, "\t");
        if (lineBuffer == null) {
            lineBuffer = new StringBuffer();
        }
        length = lineBuffer.length();
        lineBuffer.setLength(0);
        if (st.hasMoreTokens()) {
            lineBuffer.append(st.nextToken());
            // 65279 is U+FEFF, the Unicode byte-order mark that can start a UTF-8 file. It is
            // removed so the file's first word is not stored under it.
            if (lineBuffer.charAt(0) == 65279)
                lineBuffer.deleteCharAt(0);
            leadChar = lineBuffer.charAt(0);

            length = lineBuffer.length();
            if (length > 1) {
                secondChar = lineBuffer.charAt(1);
            }
            if (length > 2) {
                restChars = new char[length - 2];

                lineBuffer.getChars(2, length, restChars, 0);
            }

            frequency = 1; // 默认缺省频率为 1
            if (st.hasMoreTokens()) {
                try {
                    // A non-numeric frequency falls back to 1 rather than dropping the line.
                    frequency = Long.parseLong(st.nextToken());
                } catch (Exception ex) {
                    frequency = 1;
                }
            }

        }

        // For a two-character word the key is codeOf(c0)+"|"+codeOf(c1)+"|". Segmenter builds its
        // lookup keys the same way.
        if (lineBuffer != null
                && (lineBuffer.length() == 4 || lineBuffer.length() == 2)) {
            String UnicodeLine = "";
            for (int i = 0; i < lineBuffer.length(); i++) {
                UnicodeLine += CharCodes.codeOf(lineBuffer.charAt(i)) + "|";
            }
            // Words sharing a key accumulate as "w1,w2", which Segmenter later splits on commas.
            if (this.encodedWords.containsKey(UnicodeLine)) {
                String word = this.encodedWords.get(UnicodeLine);
                this.encodedWords.remove(UnicodeLine);
                this.encodedWords.put(UnicodeLine, word + "," + lineBuffer.toString());
            } else {
                this.encodedWords.put(UnicodeLine, lineBuffer.toString());
            }
        }

        insertEntry();
    }

    /**
     * 将当前解析出的词插入词典树。
     *
     * 结构为：首字 → 次字 → 其余字符序列。
     */
    private void insertEntry() {
        TrieLeaf l;
        TrieNode node;
        boolean isTerminal;
        WordValues words;

        // A one-character word is stored as a node with no child map and its own frequency.
        if (length == 1) {
            node = new TrieNode(false, null, frequency);
            trie.put(leadChar, node);
        } else if (trie.containsKey(leadChar)) {
            node = trie.get(leadChar);
            currentLevel = node.getChildren();
            if (currentLevel.containsKey(secondChar)) {
                l = currentLevel.get(secondChar);
                // A two-character word reaching an existing leaf marks it terminal and overwrites
                // its frequency, so the last line for that word sets the value.
                if (length == 2) {
                    l.setTerminal(true);
                    l.setFrequency(this.frequency);
                } else {
                    if (currentLevel.get(secondChar).getWords() != null) {
                        currentLevel.get(secondChar).getWords()
                                .add(restChars, frequency);

                    } else {
                        // The leaf so far held only a two-character word. It is replaced by a
                        // terminal leaf that keeps that frequency and carries the first tail.
                        words = new WordValues(restChars, frequency);
                        l = new TrieLeaf(true, words, l.getFrequency());
                        currentLevel.put(secondChar, l);
                    }
                }
            } else {
                words = null;
                if (length > 2) {
                    words = new WordValues(restChars, frequency);
                }
                isTerminal = true;
                if (words != null) {
                    isTerminal = false;
                }
                // Frequency -1 marks a leaf where no word ends at the second character and only
                // longer words pass through.
                l = new TrieLeaf(isTerminal, words, words == null ? frequency : -1l);
                currentLevel.put(secondChar, l);
            }
        } else {
            words = null;
            if (length > 2) {
                words = new WordValues(restChars, frequency);
            }
            isTerminal = true;
            if (words != null) {
                isTerminal = false;
            }
            l = new TrieLeaf(isTerminal, words, words == null ? frequency : -1l);
            currentLevel = new HashMap<Character, TrieLeaf>();
            currentLevel.put(secondChar, l);
            isTerminal = false;
            // A first-character node created from a longer word is not terminal and has frequency
            // -1.
            node = new TrieNode(isTerminal, currentLevel, -1l);
            trie.put(leadChar, node);
        }
    }

    /**
     * 从指定目录读取 main.dic 中的词库，一般而言，该词库格式为：
     *
     * <pre>
     * 辨别	1042025
     * 辨认	3405719
     * 辨明	87439
     * 辨白	103477
     * </pre>
     *
     * @param lexiconPath
     *            是指定词库路径
     * @return 文件无法打开时返回 false
     */
    public boolean loadMainDictionary(String lexiconPath) {
        FileInputStream cs;
        File dicfile = new File(lexiconPath.concat("main.dic"));
        try {
            cs = new FileInputStream(dicfile);
        } catch (Exception e) {
            return false;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(cs,
                    "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                addLine(line);
            }
        } catch (IOException e) {
        } finally {
            try {
                cs.close();
            } catch (IOException e) {
            }
        }
        // Returns true even if reading stops on an IOException. It returns false only when
        // main.dic cannot be opened, and the constructor ignores the result.
        return true;
    }

    /**
     * 从 custom_dic.properties 中列出的自定义词库中读取词。
     * 值为 false 的词库以及 main.dic、custom_dic.properties 本身会被跳过。
     *
     * @param path
     *            是指定资源路径（即代表词典的包或文件夹）
     */
    private void loadCustomDictionaries(String path) {
        File dicfile;
        FileInputStream cs;

        // The properties file is found through StoragePaths, independent of the path argument,
        // which is used only to recognise keys to skip.
        String filename = StoragePaths.getPath(7)
                + File.separator.concat("Lexicon")
                + File.separator.concat("custom_dic.properties");
        Properties pro = DictFiles.loadProperties(filename);

        if(pro != null){
            String key = null;
            for (Enumeration<?> iter = pro.propertyNames(); iter.hasMoreElements();) {
                key = (String) iter.nextElement();
                String values= pro.getProperty(key);
                // Only the exact value "false" disables a dictionary. Any other value, including
                // an empty one, loads it.
                if(values != null && values.equals("false")){
                    continue;
                }
                // main.dic is already loaded by loadMainDictionary, and the properties file is a
                // configuration file rather than a word list.
                if (key.equals(path.concat("main.dic"))
                        || key.equals(path.concat("custom_dic.properties"))) {
                    continue;
                }
    
                dicfile = new File(key);
                try {
                    cs = new FileInputStream(dicfile);
                } catch (FileNotFoundException e) {
                    continue;
                }
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            cs, System.getProperties().getProperty("file.encoding")));
                    String line;
                    // 遇到首字不是汉字的行即停止读取该词库
                    while ((line = br.readLine()) != null) {
                        // Empty lines still reach addLine, which ignores them. The first non-empty
                        // line whose first character CharUtil does not accept as Chinese ends the
                        // whole file.
                        if (line != null && line.length() > 0
                                && !CharUtil.isChineseWord(line.substring(0, 1))) {
                            break;
                        }
                        addLine(line);
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        cs.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * 加载 leaders.dic 与 placeName.dic 中的词。
     *
     * leaders.dic 不存在时，placeName.dic 也不会被加载。
     *
     * @param path
     *            是资源所在的路径
     */
    private void loadLeaders(String path) {
        FileInputStream cs;
        File dicfile = new File(path.concat("leaders.dic"));

        try {
            cs = new FileInputStream(dicfile);
        } catch (FileNotFoundException e) {
            return;
        }

        try {
            // Uses the platform default encoding, while main.dic is read as UTF-8.
            BufferedReader br = new BufferedReader(new InputStreamReader(cs,
                    System.getProperties().getProperty("file.encoding")));
            String line;
            while ((line = br.readLine()) != null) {
                addLine(line);
            }
        } catch (IOException e) {
        } finally {
            try {
                cs.close();
            } catch (IOException e) {
            }
        }

        dicfile = new File(path.concat("placeName.dic"));

        try {
            cs = new FileInputStream(dicfile);
        } catch (FileNotFoundException e) {
            return;
        }

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(cs,
                    System.getProperties().getProperty("file.encoding")));
            String line;
            while ((line = br.readLine()) != null) {
                addLine(line);
            }
        } catch (IOException e) {
        } finally {
            try {
                cs.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 返回词库 Trie 树，这是是返回对象引用。
     *
     * @return 词库中的 Trie 树
     */
    public HashMap<Character, TrieNode> getTrie() {
        return trie;
    }

    /**
     * 获取加载的人名及其出现次数
     *
     * @return 人名表
     */
    public HashMap<String, Integer> getNameFrequencies() {
        return nameFrequencies;
    }

    /**
     * 获取编码词的映射表
     *
     * @return 编码词
     */
    public HashMap<String, String> getEncodedWords() {
        return encodedWords;
    }

    /**
     * 加载人名词库 name.dic，记录每行出现的次数。
     */
    private void loadNames(String path) {
        // loadFrequencies returns an empty map for a missing file, so after construction this
        // field is never null.
        nameFrequencies = DictFiles.loadFrequencies(path.concat("name.dic"));
    }

}
