/*
 * Classifies characters by Unicode range into five codes (1 symbol, 2 CJK ideograph, 3 letter, 4
 * digit, 5 other) and splits strings into runs of one class. segment passes each one-character
 * substring to firstCharClass, which delegates to charClass, and uses isNumeric to give a dot
 * before a number the digit class. isChineseWord tests only the first character.
 */
package emo.commonkit.segment2;

import java.io.File;
import java.util.ArrayList;

/**
 * 判定输入文字所属种类，
 * 并按字符种类切分字符串
 */
public class CharUtil {

    /**
     * 判断字符种类
     * @param c 字符
     * @return 1:符号，2:中文，3:字母，4:数字，5:其他
     */
    private static int charClass(char c) {
        // Ranges are checked in order: CJK ideographs, then the full-width block (its A–Z, a–z and
        // 0–9 forms, otherwise symbol), then printable ASCII, then Latin-1 0xA1–0xFF, where 0xC0
        // and up counts as a letter. Space, control characters and anything else give 5.
        if (c >= 0x4e00 && c <= 0x9fbb)
            return 2;
        else if (c >= 0xff00 && c <= 0xffef)
            if ((c >= 0xff21 && c <= 0xff3a) || (c >= 0xff41 && c <= 0xff5a))
                return 3;
            else if (c >= 0xff10 && c <= 0xff19)
                return 4;
            else return 1;
        else if (c >= 0x21 && c <= 0x7e)
            if (c >= 0x30 && c <= 0x39)
                return 4;
            else if ((c >= 0x41 && c <= 0x5a) || (c >= 0x61 && c <= 0x7a))
                return 3;
            else return 1;
        else if (c >= 0xa1 && c <= 0xff)
            if (c >= 0xc0 && c <= 0xff)
                return 3;
            else return 1;
        else return 5;

    }

    /**
     * 判断字符串第一个字符的类型
     * @param str ，字符串
     * @return 1:符号，2:中文，3:字母，4:数字，5:其他或空字符串
     */
    public static int firstCharClass(String str) {
        // Null or empty input returns 5, the same code as an unclassified character.
        if (str != null && str.length() > 0) {
            char c = str.charAt(0);
            return charClass(c);
        }
        return 5;
    }

    /**
     * 词典所在文件夹路径
     * @return
     */
    public  static String lexiconDir(){
        return File.separator+"Lexicon"+File.separator;
    }

    /**
     * 是否为中文词汇
     * @param str 字符串
     * @return True:中文字符 ， False:不是中文字符
     */
    public static boolean isChineseWord(String str) {
        return firstCharClass(str) == 2;
    }

    /**
     * 将字符串切分为种类相同的连续字符段，
     * 字符种类由charClass函数判定；
     * 后接数字的"."按数字处理
     */
    public static ArrayList<String> segment(String str) {
        ArrayList<String> strings = null;
        if (str != null && str.length() > 0) {
            strings = new ArrayList<String>();
            String temp = "";
            int length = str.length();
            int sequenceCharClass = 0;
            String charStr;
            for (int i = 0; i < length; ) {

                // Takes one character and advances i, so i now indexes the character that follows.
                charStr = str.substring(i, ++i);
                temp += charStr;
                sequenceCharClass = firstCharClass(charStr);
                // A dot followed by a numeric character gets class 4, so it joins the digits after
                // it: "3.5" yields "3" and ".5".
                if(".".equals(charStr)&& i < length&&(firstCharClass(charStr)==4||isNumeric(str.substring(i,i+1)))){
                    sequenceCharClass =4;
                }

                if(sequenceCharClass==2){
                    // A run closes only when a next character exists and its class differs, so the
                    // final run always stays in temp; "ab12中" yields "ab" and "12" here, and "中"
                    // below.
                    if ( i-1 < str.length() - 1 && (firstCharClass(str.substring(i, i + 1)) != sequenceCharClass || i - 1 == str.length() - 1)) {
                        strings.add(temp);
                        temp = "";
                    }
                }else{
                    if ( i-1 < str.length() - 1 && (firstCharClass(str.substring(i, i + 1)) != sequenceCharClass || i - 1 == str.length() - 1)) {
                        strings.add(temp);
                        temp = "";
                    }
                }

            }
            // If no run was closed, the whole string is one class and is added as is; otherwise
            // the pending last run is added.
            if (strings.size() < 1)
                strings.add(str);
            else if (!temp.equals(""))
                strings.add(temp);
        }
        return strings;
    }

    /**
     * True when the trimmed string parses as a double; null gives false.
     */
    public static boolean isNumeric(String str) {
        if (str != null) {
            try {
                Double.parseDouble(str.trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

}
