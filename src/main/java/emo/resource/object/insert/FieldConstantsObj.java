package emo.resource.object.insert;

/**
 * Constant tables of date and time format codes, grouped by language and calendar, plus the labels
 * and mnemonics for a language choice; the arrays are independent and each is read by position.
 */
public interface FieldConstantsObj {
    /**
     * Thirty-one codes that mix pattern letters with spreadsheet-style tokens such as [DBNum1],
     * AM/PM and lowercase mmm; entries holding [DBNum1] or AM/PM contain letters SimpleDateFormat
     * rejects, so these are codes rather than ready Java patterns.
     */
    String[] DATEFORMAT = new String[]{
            "[DBNum1]yyyy\u5e74M\u6708d\u65e5", "[DBNum1]yyyy\u5e74M\u6708", "[DBNum1]M\u6708d\u65e5",
            "yyyy\u5e74M\u6708d\u65e5", "yyyy\u5e74M\u6708", "M\u6708d\u65e5",
            "aaaa", "[DBNum1]yyyy\u5e74M\u6708d\u65e5aaaa",
            "yyyy\u5e74M\u6708d\u65e5h\u65f6m\u5206", "yyyy\u5e74M\u6708d\u65e5aaaa", "yyyy\u5e74M\u6708d\u65e5aaaah\u65f6m\u5206s\u79d2",
            "yyyy/MM/dd", "yyyy-MM-dd", "yyyy-M-d h:mm AM/PM",
            "yyyy-M-d h:mm", "yy-M-d", "M-d",
            "M-d-yy", "MM-dd-yy", "d-mmm",
            "d-mmm-yy", "dd-mmm-yy", "mmm-yy",
            "mmmm-yy", "dddd, mmmm dd, yyyy", "mmm. d, yy",
            "mmmm d, yyyy"};


    /**
     * Ten codes, each form given with and without a seconds field (ss) except the two [DBNum1]
     * entries, which have only a minutes form.
     */
    String[] TIMEFORMAT = new String[]{
            "k:mm", "h:mm AM/PM", "k:mm:ss",
            "h:mm:ss AM/PM", "k\u65f6mm\u5206", "k\u65f6mm\u5206ss\u79d2",
            "\u4e0a\u5348/\u4e0b\u5348h\u65f6mm\u5206", "\u4e0a\u5348/\u4e0b\u5348h\u65f6mm\u5206ss\u79d2",
            "[DBNum1]k\u65f6mm\u5206", "[DBNum1]\u4e0a\u5348/\u4e0b\u5348h\u65f6mm\u5206"};

    String[] CALENDARDATA = new String[] {"\u897f\u66a6", "\u548c\u66a6"};

    String[] LANGUAGE_COMBOBOX = new String[]{"\u4e2d\u6587(\u4e2d\u56fd)", "\u82f1\u8bed(\u7f8e\u56fd)"};
    char[] CHECKBOX_MNEMONIC = new char[]{'U', 'W'};

    /**
     * Overlaps DATEFORMAT and TIMEFORMAT in content but not in order, so an index valid in one
     * array does not pick the same code in another.
     */
    String[] CHINESE_DATE_TIME_FORMAT = {
            "yyyy\u5e74M\u6708d\u65e5", "yyyy/M/d", "yyyy/MM/dd",
            "yy-M-d", "yy.M.d", "d/M/yyyy",
            "yyyy-M-d H:mm", "yyyy-M-d", "yyyy\u5e74M\u6708",
            "M\u6708d\u65e5", "yyyy\u5e74M\u6708d\u65e5aaaa", "yyyy\u5e74M\u6708d\u65e5H\u65f6mm\u5206",
            "yyyy\u5e74M\u6708d\u65e5aaaah\u65f6mm\u5206s\u79d2", "aaaa", "[DBNum1]M\u6708d\u65e5",
            "[DBNum1]yyyy\u5e74M\u6708", "[DBNum1]yyyy\u5e74M\u6708d\u65e5", "[DBNum1]yyyy\u5e74m\u6708d\u65e5aaaa",
            "h\u65f6m\u5206s\u79d2", "h\u65f6m\u5206", "H\u65f6m\u5206",
            "HH\u65f6mm\u5206", "HH\u65f6mm\u5206ss\u79d2", "\u4e0a\u5348/\u4e0b\u5348h\u65f6m\u5206",
            "\u4e0a\u5348/\u4e0b\u5348h\u65f6mm\u5206", "\u4e0a\u5348/\u4e0b\u5348h\u65f6mm\u5206ss\u79d2",
            "[DBNum1]H\u65f6mm\u5206", "[DBNum1]\u4e0a\u5348/\u4e0b\u5348h\u65f6mm\u5206"};

    /**
     * Twenty-three codes ordered dates first, then date-times, then times; months are written with
     * uppercase M here where DATEFORMAT uses lowercase mmm for similar forms (d-MMM against
     * d-mmm).
     */
    String[] ENGLISH_DATE_TIME_FORMAT = new String[] {
            "M/d/yyyy", "M/d/yy", "M.d.yyyy", "M-d",
            "M-d-yy", "MM-dd-yy", "yyyy-MM-d", "d-MMM",
            "dd-MMM-yy", "d-MMM-yy", "d MMMM yyyy", "MMMM yy",
            "MMM-yy", "MMMM-yy", "MMM. d, yy", "MMMM d, yyyy",
            "dddd, MMMM dd, yyyy", "M/d/yyyy h:mm AM/PM", "M/d/yyyy h:mm:ss AM/PM", "HH:mm",
            "HH:mm:ss", "h:mm AM/PM", "h:mm:ss AM/PM"};

    /**
     * Every entry carries the same [$-411] prefix and writes years with y.
     */
    String[] JAPANESE_DATE_AND_TIME_FORMAT1 = {
            "[$-411]yyyy/m/d", "[$-411]yyyy\u5e74m\u6708d\u65e5","[$-411]yyyy\u5e74m\u6708d\u65e5(aaa)",
            "[$-411]yyyy\u5e74m\u6708","[$-411]EE\u5e74O\u6708A\u65e5(aaa)","[$-411]yy/m/d h\u6642m\u5206",
            "[$-411]yy/m/d h\u6642m\u5206s\u79d2","[$-411]AM/PMh\u6642m\u5206","[$-411]AM/PMh\u6642m\u5206s\u79d2",
            "[$-411]h\u6642m\u5206", "[$-411]h\u6642m\u5206s\u79d2"};

    /**
     * Same prefix as FORMAT1, but years are written with g and e or E tokens instead of y.
     */
    String[] JAPANESE_DATE_AND_TIME_FORMAT2 = {
            "[$-411]ggge\u5e74m\u6708d\u65e5","[$-411]ggge\u5e74m\u6708d\u65e5(aaa)","[$-411]ggge\u5e74m\u6708",
            "[$-411]gggE\u5e74O\u6708A\u65e5","[$-411]ggge\u5e74m\u6708d\u65e5 aaaa"};
}
