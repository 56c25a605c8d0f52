/*
 * Static helpers for file types, emoji checks, units, clicks and storage. Extension regular
 * expressions and match methods sort file names into word-processing, spreadsheet, presentation
 * and text types. Emoji checks apply to strings and clipboard items, and further methods convert
 * between sp, dip and pixels, guard against repeated clicks within two seconds, and query sizes of
 * external storage and the data partition. Every matchXX method routes through match, which treats
 * null as no match. isEmojioClipItem feeds text into hasEmoji, which combines a regex scan with
 * the per-character test in containEmojiChar.
 */
package emo.main;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import emo.system.link.ClipItem;

import java.io.File;
import java.util.regex.Pattern;

public class Utils {
    // doc docx dot dotx wps wpt rtf dotm docm
    public static final String WP_REG = "^.*?\\.(doc|docx|dot|dotx|wps|wpt|rtf|dotm|docm)$";
    public static final String WP_DOC_REG = "^.*?\\.(doc|dot|wpt|rtf|dotm)$";
    public static final String WP_DOCX_REG = "^.*?\\.(docx|dotx|wps|docm)$";
    // xlsx xls et ett
    public static final String SS_REG = "^.*?\\.(xlsx|xls|xlt|xltx|et|ett|csv|xlsm)$";
    public static final String SS_XLSX_REG = "^.*?\\.(xlsx|xltx|et|xlsm)$";
    public static final String SS_XLS_REG = "^.*?\\.(xls|xlt|et|csv)$";
    //pptx ppt
    public static final String PG_REG = "^.*?\\.(pptx|pps|ppt|pot|potx|dps|dpt|pptm|potm|ppsm|ppsx)$";
    public static final String PG_PPT_REG = "^.*?\\.(pps|ppt|pot|dps|potm)$";
    public static final String PG_PPTX_REG = "^.*?\\.(pptx|potx|dpt|pptm|ppsm|ppsx)$";

    public static final String TXT_REG = "^.*?\\.(txt|log|lrc|cpp|c|h|asm|s|java|asp|bat|bas|prg|cmd)$";
    public static final String ZIP_REG = "^.*?\\.(rar|zip|tar|tar.gz|gz|7z)$";

    /**
     * Repeats the TXT, SS, PG and WP lists and adds pdf; the archive types in ZIP_REG are not
     * included.
     */
    public static final String ALL_REG = "^.*?\\.(txt|log|lrc|cpp|c|h|asm|s|java|asp|bat|bas|prg|cmd|xlsx|xls|xlt|xltx|et|ett|csv|xlsm|pptx|pps|ppt|pot|potx|dps|dpt|pptm|potm|ppsm|ppsx|doc|docx|dot|dotx|wps|wpt|rtf|dotm|docm|pdf)$";


    /**
     * 是否为emiji字符
     * <p>
     * 只检测表情
     * **/
    public static boolean hasEmoji(String source) {
        //国旗使用两个符号，第一个是国旗标识，第二个是国家缩写，所以匹配不到。判断范围在最后判断
        String pattern = "([\\u00A9\\u00AE\\u203C\\u2049\\u2122\\u2139\\u2194-\\u2199\\u21A9-\\u21AA\\u231A-\\u231B\\u2328\\u23CF\\u23E9-\\u23F3\\u23F8-\\u23FA\\u24C2\\u25AA-\\u25AB\\u25B6\\u25C0\\u25FB-\\u25FE\\u2600-\\u2604\\u260E\\u2611\\u2614-\\u2615\\u2618\\u261D\\u2620\\u2622-\\u2623\\u2626\\u262A\\u262E-\\u262F\\u2638-\\u263A\\u2640\\u2642\\u2648-\\u2653\\u2660\\u2663\\u2665-\\u2666\\u2668\\u267B\\u267F\\u2692-\\u2697\\u2699\\u269B-\\u269C\\u26A0-\\u26A1\\u26AA-\\u26AB\\u26B0-\\u26B1\\u26BD-\\u26BE\\u26C4-\\u26C5\\u26C8\\u26CE-\\u26CF\\u26D1\\u26D3-\\u26D4\\u26E9-\\u26EA\\u26F0-\\u26F5\\u26F7-\\u26FA\\u26FD\\u2702\\u2705\\u2708-\\u270D\\u270F\\u2712\\u2714\\u2716\\u271D\\u2721\\u2728\\u2733-\\u2734\\u2744\\u2747\\u274C\\u274E\\u2753-\\u2755\\u2757\\u2763-\\u2764\\u2795-\\u2797\\u27A1\\u27B0\\u27BF\\u2934-\\u2935\\u2B05-\\u2B07\\u2B1B-\\u2B1C\\u2B50\\u2B55\\u3030\\u303D\\u3297\\u3299]|\\uD83C[\\uDC04\\uDCCF\\uDD70-\\uDD71\\uDD7E-\\uDD7F\\uDD8E\\uDD91-\\uDD9A\\uDDE6-\\uDDFF\\uDE01-\\uDE02\\uDE1A\\uDE2F\\uDE32-\\uDE3A\\uDE50-\\uDE51\\uDF00-\\uDF21\\uDF24-\\uDF93\\uDF96-\\uDF97\\uDF99-\\uDF9B\\uDF9E-\\uDFF0\\uDFF3-\\uDFF5\\uDFF7-\\uDFFF])|(\\uD83D[\\uDC00-\\uDCFD\\uDCFF-\\uDD3D\\uDD49-\\uDD4E\\uDD50-\\uDD67\\uDD6F-\\uDD70\\uDD73-\\uDD7A\\uDD87\\uDD8A-\\uDD8D\\uDD90\\uDD95-\\uDD96\\uDDA4-\\uDDA5\\uDDA8\\uDDB1-\\uDDB2\\uDDBC\\uDDC2-\\uDDC4\\uDDD1-\\uDDD3\\uDDDC-\\uDDDE\\uDDE1\\uDDE3\\uDDE8\\uDDEF\\uDDF3\\uDDFA-\\uDE4F\\uDE80-\\uDEC5\\uDECB-\\uDED2\\uDEE0-\\uDEE5\\uDEE9\\uDEEB-\\uDEEC\\uDEF0\\uDEF3-\\uDEF6])|(\\uD83E[\\uDD10-\\uDD1E\\uDD20-\\uDD27\\uDD30\\uDD33-\\uDD3A\\uDD3C-\\uDD3E\\uDD40-\\uDD45\\uDD47-\\uDD4B\\uDD50-\\uDD5E\\uDD80-\\uDD91\\uDDC0])";
       // The pattern is compiled on every call. A string the regex misses is still handed to
       // containEmojiChar, so either check alone makes the result true. A null source throws from
       // matcher.
       return Pattern.compile(pattern).matcher(source).find()||containEmojiChar(source);
    }

    /**
     * 是否包含emoji字符
     */
    public static boolean containEmojiChar(String str) {
        // Returns true at the first char that isEmojiChar rejects, or at U+20E3. A character
        // outside the Basic Multilingual Plane is stored as two surrogate chars, such as 0xD83D,
        // which lie outside every accepted range, so its first half already returns true. An empty
        // string returns false.
        for (int i = 0; i < str.length(); i++) {
            char codePoint = str.charAt(i);
            if (!isEmojiChar(codePoint)) {
                return true;
            } else {
                if (codePoint == '\u20E3') {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否为emoji字符
     */
    private static boolean isEmojiChar(char codePoint) {
        // Accepts NUL, tab, line feed, carriage return and the ranges 0x20–0x25FF, 0x2800–0xD7FF
        // and 0xE000–0xFFFD; surrogates and 0x2600–0x27FF are rejected.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0x25FF
        )) || ((codePoint >= 0x2800) &&
                (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint
        <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    public static boolean match(String filename, String reg) {
        if (filename == null) {
            return false;
        }
        // String.matches must cover the entire name and is case-sensitive, so "a.DOCX" fails
        // WP_REG while "a.docx" passes. The lazy prefix lets "x.tar.docx" match, because only the
        // final extension has to fit.
        return filename.matches(reg);
    }

    public static boolean matchWP(String filename) {
        return match(filename, WP_REG);
    }

    public static boolean matchSS(String filename) {
        return match(filename, SS_REG);
    }

    public static boolean matchPG(String filename) {
        return match(filename, PG_REG);
    }

    public static boolean matchTXT(String filename) {
        return match(filename, TXT_REG);
    }

    public static boolean matchAllType(String filename) {
        return match(filename, ALL_REG);
    }

    public static int sp2px(Context context, float value) {
        float f = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 7 sp
        // at a scaledDensity of 1.5 gives 10.5 + 0.5 = 11. Negative inputs are truncated toward
        // zero instead.
        return (int) (value * f + 0.5f);
    }

    public static int px2sp(Context context, float value) {
        float f = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (value / f + 0.5f);
    }

    public static int dip2px(Context context, float value) {
        // Uses density rather than scaledDensity, so the user's font scale does not affect dip
        // conversions.
        float f = context.getResources().getDisplayMetrics().density;
        return (int) (value * f + 0.5f);
    }

    public static int px2dip(Context context, float value) {
        float f = context.getResources().getDisplayMetrics().density;
        return (int) (value / f + 0.5f);
    }


    /**
     * 识别是否为快速重复点击
     */
    private static long lastClickTime;
    /**
     * Synchronized on the class, so concurrent callers share one lastClickTime. A call within 2000
     * ms of the last accepted click returns true without updating the time. For example, with a
     * click accepted at 0 ms, a call at 1500 ms returns true, and one at 2100 ms returns false and
     * becomes the new reference.
     */
    public synchronized static boolean isFastClick( ) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** 获取SDCard的总容量大小 */
    public static String getSDTotalSize(Context context)
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both int results are stored as long, so the product is computed in 64 bits and does not
        // overflow on large volumes.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }

    /** 获取SDCard的可用容量大小 */
    public static String getSDAvailableSize(Context context)
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }


    /** 获取SDCard的可用容量大小  后缀 L*/
    public static long getSDAvailableSize_long(Context context)
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Returns the raw byte count rather than formatted text; the context argument is not used.
        return blockSize * availableBlocks;
    }


    /** 获取ROM总容量大小 */
    public static String getRomTotalSize(Context context)
    {
        // Same calculation as getSDTotalSize, but measured on the data directory instead of
        // external storage.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(context, blockSize * totalBlocks);
    }


    /** 获取ROM剩余容量大小 */
    public static String getRomAvailableSize(Context context)
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    /**
     * 是否具有emoji字符的cliptem
     * @param clipItem 剪贴板项
     * @return 文本内容含emoji时为true
     */
    public static boolean isEmojioClipItem(ClipItem clipItem){
        /**文本*/
        int contentType = clipItem.getContentType();
        Object data = clipItem.getData();
        // Content type -1 is the text case, and only a String payload is checked; the instanceof
        // test already rules out null. A null clipItem throws at the getContentType call above.
        if(contentType == -1&&data!=null&&data instanceof String){
            String text = (String) data;
            if (hasEmoji(text)){
                return true;
            }
        }
        return false;
    }

}
