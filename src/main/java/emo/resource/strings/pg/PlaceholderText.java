/*
 * Holds the fixed prompt strings of master placeholders; the title, subtitle and every body level
 * end in a newline, while the date, header and footer prompts have none.
 */
package emo.resource.strings.pg;

/**
 * 母版占位符中的提示文字：标题、副标题、各级正文，以及日期、页眉、页脚。
 * 正文各级以段落结束符结尾，母版按其长度依次排列各段。
 */
public interface PlaceholderText {

    // 标题与副标题
    final static String title = "单击此处编辑母版标题样式\n";
    final static String subtitle = "单击此处编辑母版副标题样式\n";

    // 正文各级
    final static String body1 = "单击此处编辑母版文本样式\n";
    /**
     * Levels two to eight follow body1 in order of depth, one paragraph each.
     */
    final static String body2 = "第二级\n";
    final static String body3 = "第三级\n";
    final static String body4 = "第四级\n";
    final static String body5 = "第五级\n";
    final static String body6 = "第六级\n";
    final static String body7 = "第七级\n";
    final static String body8 = "第八级\n";

    // 页眉页脚区
    final static String date1 = "<日期/时间>";
    final static String header1 = "<页眉>";
    final static String footer1 = "<页脚>";
}
