/*
 * Static readers that turn a dictionary file into a word-count map, a Properties object or a
 * de-duplicated line list. A missing file gives an empty map or list from the two line readers but
 * null from loadProperties. A read error part way through returns whatever was collected up to
 * that point. Lines are compared as read, without trimming, so "词" and "词 " are separate entries.
 */
package emo.commonkit.dict;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * 词典文件通用加载工具。
 *
 * 这里集中三种读取方式：
 * <ul>
 * <li>按行统计每个词出现的次数：例如 {@code name.dic}。</li>
 * <li>属性文件：例如 {@code custom_dic.properties}。</li>
 * <li>按行词列表：例如自定义词库 {@code custom.dic}。</li>
 * </ul>
 * 读取出错时返回已读取的内容。
 */
public class DictFiles {

    /**
     * 按行加载词库，并统计每个词出现的次数。
     */
    public static HashMap<String, Integer> loadFrequencies(String filePath) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        FileInputStream cs;
        File file = new File(filePath);
        try {
            cs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return map;
        }
        try {
            // Decodes with the platform default encoding from file.encoding, whereas loadLines
            // always reads UTF-8, so the same file can read differently through the two methods.
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    cs, System.getProperties().getProperty("file.encoding")));
            String line;
            // 逐行读取词库，直到文件结尾。
            while ((line = br.readLine()) != null) {
                if (line.equals("")) {
                    continue;
                }
                // Each non-empty line is one key. For example, the lines 张三, 李四, 张三 give {张三=2,
                // 李四=1}.
                Integer count = map.get(line);
                if (count != null) {
                    // 同一个词出现多次时累计频次。
                    count = count + 1;
                    map.put(line, count);
                } else {
                    map.put(line, new Integer(1));
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                cs.close();
            } catch (IOException e) {
            }
        }
        return map;
    }

    /**
     * 加载属性文件。
     *
     * 自定义词库配置文件会把路径作为 key、开关作为 value，所以这里直接返回 Properties，
     * 由调用方继续处理开关与路径。
     */
    public static Properties loadProperties(String filePath) {
        File dicfile = new File(filePath);

        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(dicfile);
        } catch (Exception ex) {
            // Callers must check for null here, as Lexicon does before walking the property names.
            return null;
        }
        Properties pro = new Properties();
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(
                    fileInputStream);
            // If parsing fails part way, the keys loaded so far are still returned.
            pro.load(bufferedInputStream);
        } catch (Exception e) {
        }
        return pro;
    }

    /**
     * 按行加载词列表，跳过空行和重复词。
     */
    public static ArrayList<String> loadLines(String filePath) {
        FileInputStream cs;
        ArrayList<String> list = new ArrayList<String>();
        File file = new File(filePath);
        try {
            cs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return list;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    cs, "utf-8"));
            String line;
            // 逐行读取，直到文件结尾。
            while ((line = br.readLine()) != null) {
                if (line.equals("")) {
                    continue;
                }
                // The duplicate check scans the whole list, so the first occurrence keeps its
                // position and later copies are dropped.
                if (list.contains(line))
                    continue;
                list.add(line);
            }
        } catch (IOException e) {

        } finally {
            try {
                cs.close();
            } catch (IOException e) {
            }
        }
        return list;
    }
}
