/*
 * Holds the fixed Chinese labels for the find, replace and go-to dialogs: spacing and position
 * choices, search directions, go-to targets and popup menu entries. The popup arrays store label
 * and mnemonic pairs, so item i has its label at 2i and its key letter at 2i+1. GOTO_ELE_WORD and
 * NUM_LABEL each hold 15 entries in the same order, so index 3 gives "书签" and its prompt
 * "输入书签名(E):".
 */
package emo.resource.object.edit;

/**
 * 查找和替换文本工具栏
 *
 */
public class WpFindUITextObj {

    //字符间距数组

    public final static String[] SPACING_ARRAY = {"非扩展量/压缩量", "扩展量", "压缩量"};

    //字符位置数组
    public final static String[] POSITION_ARRAY = {"非升高量/降低量", "提升量", "降低量"};

    //搜索方向
    public final static String[] SEARCH_DIRECTION = { "向下", "向上", "全部" };
    /**
     * Read in step with SEARCH_DIRECTION: both hold three entries, so the description for the
     * direction at index i sits at the same index.
     */
    public final static String[] SEARCH_DIRECTION_INFO = { "向下搜索", "向上搜索", "" };

    //设置格式
    public final static String[] FORMAT_POPTXT = {"字体(F)...", "F", "段落(P)...", "P", "制表位(T)...", "T", "样式(S)...", "S", "高亮显示(H)", "H"};
    //特殊格式弹出菜单
    public final static String[] SPECIAL_POPTXT = {"段落标记(P)", "P","制表符(T)", "T","任意字符(C)", "C","任意数字(G)", "G","任意字母(Y)", "Y","脱字号(R)", "R" ,"§ 分节符(K)", "K","¶ 段落符号(A)", "A","分栏符(U)", "U","省略号(E)", "E","长划线(M)", "M","短划线(N)", "N","尾注标记(E)", "E","域(D)", "D","脚注标记(F)", "F","图形(H)", "H","电影(V)", "V" ,"声音(I)", "I","手动换行符(L)", "L" ,"手动分页符(B)", "B" ,"不间断空格(S)", "S","分节符(O)", "O","空白区域(W)", "W"};
    //特殊格式弹出菜单
    public final static String[] SPECIALS_POPTXT = {"任意字符(?)(Y)", "Y", "区域内字符([-])(G)", "G", "词首(<)(B)", "B", "词尾(>)(W)", "W", "非([!])(O)", "O", "出现的次数范围({,})(C)", "C", "零个或多个字符(*)(0)", "0", "前一个或多个(@)(P)", "P", "制表符(T)", "T", "脱字号(R)", "R",  "分栏符(U)", "U", "省略号(E)", "E", "长划线(M)", "M", "短划线(N)", "N", "图形(H)", "H", "电影(V)", "V", "声音(I)", "I", "手动换行符(L)", "L", "不间断空格(S)", "S"};

    //查找和定位 输入字串文本框的后面提示栏
    public final static String[] GOTO_ELE_WORD = {"页", "节", "行", "书签", "批注",
        "脚注", "尾注", "域", "表格", "图形", "标题", "对象", "粘贴链接", "图表", "科教编辑器"};
    //查找和定位时的前面文本
    public final static String[] NUM_LABEL = {"输入页号(E):", "输入节号(E):", "输入行号(E):", "输入书签名(E):", "输入审阅者的姓名(E):"
        ,"输入脚注编号(E):","输入尾注编号(E):","输入域名(E):","输入表格编号(E):","输入图形编号(E):","输入标题编号(E):","输入对象名称(E):"
        ,"输入粘贴链接编号(E):","输入图表编号(E):","输入科教编辑器编号(E):"};

    //替换时的特殊格式弹出菜单
    public final static String[] SPECIAL_POPTXT_REPLACE = {"段落标记(P)", "P","制表符(T)", "T","脱字号(R)", "R" ,"§ 分节符(K)", "K","¶ 段落符号(A)", "A","“剪贴板”内容(C)", "C" ,"分栏符(U)", "U","省略号(E)", "E","长划线(M)", "M","短划线(N)", "N","查找内容(F)", "F" ,"手动换行符(L)", "L" ,"手动分页符(B)", "B" ,"不间断空格(S)", "S"};
}
