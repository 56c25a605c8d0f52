/*
 * Holds two independent collections filled by load: a word-to-count map when the flag is true, and
 * a plain line list when it is false. contains checks only the map and getWords returns only the
 * list. Segmenter loads stopwords.dic into the list and sing.dic into the map.
 */
package emo.commonkit.dict;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 词表工具类，负责维护单字词与停止词。
 */
public class WordList {

    /**
     * 单字词及其频率
     */
    private HashMap<String, Integer> frequencies = new HashMap<String, Integer>();
    /**
     * 停止词表
     */
    private ArrayList<String> words = new ArrayList<String>();

    public ArrayList<String> getWords() {
        return words;
    }

    /**
     * 判断词是否在单字词表中
     *
     * @param a_word
     *            检查的词
     *
     * @return true：在单字词表中 false：不在单字词表中
     */
    public boolean contains(String a_word) {
        // Only the count map is consulted. Lines loaded into the list never match here.
        return frequencies.get(a_word) != null;
    }

    /**
     * 加载停止词表和单字词表
     *
     * @param dicPath
     *            词库路径
     * @param  isConLoad
     *            停止词与单字词加载分界 true：单字词加载（词与频率以制表符分隔），false：停止词加载
     *
     */
    public synchronized boolean load(String dicPath, boolean isConLoad) {
        FileInputStream cs;
        File file = new File(dicPath);
        try {
            cs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return false;
        }
        try {
            // Decodes with the platform default encoding, unlike CorrectionDict, which reads
            // UTF-8.
            BufferedReader stopin = new BufferedReader(new InputStreamReader(
                    cs, System.getProperties().getProperty("file.encoding")));
            String line;
            // 逐行读取，直到文件结尾
            while ((line = stopin.readLine()) != null) {
                if (isConLoad) {
                    // A line without a tab, or with a non-integer count, throws. The catch turns
                    // that into false and keeps the lines read before it.
                    String[] values = line.split("\t");
                    String name = values[0];
                    int count = Integer.parseInt(values[1]);

                    // Both branches put, so a later line for the same word replaces the earlier
                    // count.
                    if (!contains(name)) {
                        this.frequencies.put(name, count);
                    } else {
                        this.frequencies.put(name, count);
                    }
                } else {
                    // Lines are stored exactly as read, so empty lines and duplicates are kept.
                    words.add(line);
                }
            }
            cs.close();
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
