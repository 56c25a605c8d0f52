package emo.main;

/**
 * 对输入的HTML进行清理过的类<br>
 */
class JHtmlClear {


    /**
     * 函数 - rePlace <br>
     *
     * @param html   html
     * @param start  要替换的文本
     * @param txtReg 新文本
     * @return 返回替换后的文本
     */
    public static String replace(String html, String start, String txtReg) {
        // Plain literal replacement of every occurrence; start is not treated as a regular
        // expression.
        return html.replace(start, txtReg);
    }

}
