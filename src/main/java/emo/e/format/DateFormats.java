/*
 * Holds fixed tables of date and time pattern strings, one String array per locale group, plus one
 * int table. Nothing here parses or formats, so all behaviour comes from the code that reads these
 * arrays. As interface fields they are public, static and final: the array references cannot
 * change, but their elements can, and every reader shares the same instances.
 */
package emo.e.format;

/**
 * Declares no methods; implementing or naming it only brings these shared constants into scope.
 */
public interface DateFormats {

    String[] arabicPatterns = new String[]{"yyyy-M-d", "yyyy/M/d", "yyyy/MM/dd", "yy-M-d", "yy.M.d", "d/M/yyyy", "yyyy-M-d H:m",
            "\u202e\u202dyyyy\u202c-\u202c\u064a\u0649\u0644\u0649 M-\u0626\u0627\u064a\u0646\u0649\u06ad d-\u0643\u06c8\u0646\u0649",
            "\u202e\u202dyyyy\u202c-\u202c\u064a\u0649\u0644\u0649 M-\u0626\u0627\u064a",
            "\u202e\u202dM\u202c-\u202c\u064a\u0649\u0644\u0649\u0626\u0627\u064a\u0646\u0649\u06ad d-\u0643\u06c8\u0646\u0649",
            "\u202e\u202dyyyy\u202c-\u202c\u064a\u0649\u0644\u0649 M-\u0626\u0627\u064a\u0646\u0649\u06ad d-\u0643\u06c8\u0646\u0649 aaaa",
            "\u202e\u202dyyyy\u202c-\u202c\u064a\u0649\u0644\u0649 M-\u0626\u0627\u064a\u0646\u0649\u06ad d-\u0643\u06c8\u0646\u0649 H:mm",
            "\u202e\u202dyyyy\u202c-\u202c\u064a\u0649\u0644\u0649 M-\u0626\u0627\u064a\u0646\u0649\u06ad d-\u0643\u06c8\u0646\u0649 aaaa H:mm:s",
            "aaaa", "\u0633\u0627\u0626\u06d5\u062a h:m:d", "\u0633\u0627\u0626\u06d5\u062a H:m",
            "\u0633\u0627\u0626\u06d5\u062a HH:mm", "\u0633\u0627\u0626\u06d5\u062a HH:mm:ss",
            "AM/PM \u0633\u0627\u0626\u06d5\u062a h:m", "AM/PM \u0633\u0627\u0626\u06d5\u062a h:mm",
            "AM/PM \u0633\u0627\u0626\u06d5\u062a h:mm:ss"};
    String[] enUsPatterns = new String[]{"M/d/yyyy", "M/d/yy", "M.d.yyyy", "M-d", "M-d-yy", "MM-dd-yy", "yyyy-MM-dd", "d-MMM", "dd-MMM-yy", "d-MMM-yy", "d MMMM yyyy", "MMMM yy", "MMM-yy", "MMMM-yy", "MMM. d, yy", "MMMM d, yyyy", "dddd, MMMM dd, yyyy", "M/d/yyyy h:mm AM/PM", "M/d/yyyy h:mm:ss AM/PM", "HH:mm", "HH:mm:ss", "h:mm AM/PM", "h:mm:ss AM/PM"};
    /**
     * Case matters in these strings: "d mmmm yyyy" here uses lowercase m while enUsPatterns has "d
     * MMMM yyyy", so they are distinct entries. "aaaa" also appears in arabicPatterns and
     * zhPatterns.
     */
    String[] fallbackPatterns = new String[]{"d/M/yyyy", "dd/MM/yyyy", "dd/MM/yyyy HH:mm", "AM/PM HH:mm dd/MM/yyyy", "d/M/yyyy h:m", "d mmmm yyyy", "AM/PM HH:mm d mmmm yyyy", "aaaa", "d mmmm yyyy aaaa", "h:m:s", "h:m", "HH:m", "HH:mm", "HH:mm:ss", "AM/PM h:m", "AM/PM h:mm:ss"};
    String[] frPatterns = new String[]{"dd/MM/yyyy", "[$-40c]dddd d MMMM yyyy", "[$-40c]d MMMM yyyy", "dd/MM/yy", "yyyy-MM-dd", "[$-40c]d-MMM-yy", "[$-40c]d MMM yy", "dd.MM.yy", "[$-40c]MMMM dd", "[$-40c]MMM-dd", "dd/MM/yyyy hh:mm", "dd/MM/yyyy hh:mm:ss", "hh:mm:ss", "h:mm:ss AM/PM", "hh:mm"};
    /**
     * Every entry here and in jaPatterns begins with the same bracketed prefix, which is part of
     * each string value, so stripping it changes the entry.
     */
    String[] jaEraPatterns = new String[]{"[$-411]ggge年m月d日", "[$-411]ggge年m月d日(aaa)", "[$-411]ggge年m月", "[$-411]gggE年O月A日", "[$-411]ggge年m月d日 aaaa"};
    String[] jaPatterns = new String[]{"[$-411]yyyy/m/d", "[$-411]yyyy年m月d日", "[$-411]yyyy年m月d日(aaa)", "[$-411]yyyy年m月", "[$-411]EE年O月A日(aaa)", "[$-411]yy/m/d h時m分", "[$-411]yy/m/d h時m分s秒", "[$-411]AM/PMh時m分", "[$-411]AM/PMh時m分s秒", "[$-411]h時m分", "[$-411]h時m分s秒"};
    String[] jaShortPatterns = new String[]{"h时m分s秒", "h时m分", "H时m分", "AMPMh时m分", "M/d/yyyy h:mm am/pm", "M/d/yyyy h:mm:ss am/pm", "h:mm am/pm", "h:mm:ss am/pm", "HH:mm", "HH:mm:ss"};
    String[] ptPatterns = new String[]{"dd/MM/yyyy", "dddd, dd' de 'MMMM' de 'yyyy", "dd' de 'MMMM' de 'yyyy", "dd/MM/yy", "yyyy-MM-dd", "d-MMM-yy", "dd.MM.yyyy", "dd MMM. yy", "dd.MM.yy", "MMMM' de 'yyyy", "MMM-yy", "dd/MM/yyyy H:mm", "dd/MM/yyyy H:mm:ss", "h:mm am/pm", "h:mm:ss am/pm", "HH:mm", "HH:mm:ss"};
    /**
     * Both "M" and "m" appear in date positions, e.g. "yyyy年M月d日aaaa" beside
     * "[DBNum1]yyyy年m月d日aaaa", so an exact-string comparison treats such entries as different
     * patterns.
     */
    String[] zhPatterns = new String[]{"yyyy年M月d日", "yyyy/M/d", "yyyy/MM/dd", "yy-M-d", "yy.M.d", "d/M/yyyy", "yyyy-M-d H:mm", "yyyy-M-d", "yyyy年M月", "M月d日", "yyyy年M月d日aaaa", "yyyy年M月d日H时mm分", "yyyy年M月d日aaaah时mm分s秒", "aaaa", "[DBNum1]M月d日", "[DBNum1]yyyy年M月", "[DBNum1]yyyy年M月d日", "[DBNum1]yyyy年m月d日aaaa", "h时m分s秒", "h时m分", "H时m分", "HH时mm分", "HH时mm分ss秒", "上午/下午h时m分", "上午/下午h时mm分", "上午/下午h时mm分ss秒", "[DBNum1]H时mm分", "[DBNum1]上午/下午h时mm分"};
    String[] zhShortPatterns = new String[]{"yyyy/m/d", "yyyy年M月d日", "[DBNum1]yyyy年M月d日", "[DBNum1]yyyy年m月d日aaaa", "yyyy年M月d日aaaa", "h:mm:ss AM/PM"};
    /**
     * Holds eight ints; the largest is 19, and 12 and 14 each appear twice. Nothing in this
     * interface ties the values to a particular array, so the reading code decides what they
     * index.
     */
    int[] dateStyleIndexes = new int[]{19, 18, 5, 7, 14, 12, 12, 14};
    String[] zhTwPatterns = new String[]{"yyyy-M-d", "yyyy'年'M'月'd'日' dddd", "yyyy年M月d日星期W", "yyyy年M月d日", "yyyy/M/d", "yy.M.d", "yyyy年M月", "h时m分s秒", "h时m分", "H时m分", "AMPMh时m分", "EEEE年O月A日", "EEEE年O月A日星期W", "EEEE年O月", "M/d/yyyy", "dddd, MMMM dd, yyyy", "MMMM d, yyyy", "M/d/yy", "yyyy-MM-dd", "d-MMM-yy", "M.d.yyyy", "MMM. d, yy", "d MMMM yyyy", "MMMM yy", "MMM-yy", "M/d/yyyy h:mm am/pm", "M/d/yyyy h:mm:ss am/pm", "h:mm am/pm", "h:mm:ss am/pm", "HH:mm", "HH:mm:ss"};
}
