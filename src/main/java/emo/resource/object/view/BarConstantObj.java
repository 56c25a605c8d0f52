/*
 * Gathers fixed string tables as interface fields, which are implicitly public, static and final,
 * so code reads them straight from the interface without any instance. There are no methods and no
 * shared state, so no call order matters. Each table is a plain array where only an entry's
 * position identifies it, and the trailing index comments record those positions. FUNC is the one
 * table that takes some entries from FormulaStrings instead of literals, so its contents depend on
 * that class's fields.
 */
package emo.resource.object.view;

import emo.resource.option.FormulaStrings;

/**
 * 该接口存放工具栏和状态栏中要用到的静态字符串
 */
public interface BarConstantObj {
    /**
     * Thirty-seven entries in all. Indices 0-15 are escaped labels and 16-36 are numeric strings
     * rising from "5" to "72". Inserting or removing an entry shifts every later index noted in
     * the trailing comments.
     */
    public final String[] fontSize={
            "\u521d\u53f7", "\u5c0f\u521d", "\u4e00\u53f7", "\u5c0f\u4e00",// 0-3
            "\u4e8c\u53f7", "\u5c0f\u4e8c", "\u4e09\u53f7", "\u5c0f\u4e09",// 4-7
            "\u56db\u53f7", "\u5c0f\u56db", "\u4e94\u53f7", "\u5c0f\u4e94",// 8-11
            "\u516d\u53f7", "\u5c0f\u516d", "\u4e03\u53f7", "\u516b\u53f7",// 12-15
            "5", "5.5", "6.5", "7.5", "8", "9", "10", "10.5",// 16-23
            "11", "12", "14", "16", "18", "20", "22", "24",// 24-31
            "26", "28", "36", "48", "72"};// 32-36
    /**
     * Thirteen entries, each a number followed by the same escaped suffix. Indices 0-8 rise from
     * 0.25 to 6. Indices 9-12 repeat values already present: index 9 matches index 6, indices 10
     * and 11 match index 7, and index 12 matches index 8. The text alone therefore cannot tell
     * these entries apart; only the index can.
     */
    public final String[] linesWidth={
            "0.25 \u78c5", "0.5 \u78c5", "0.75 \u78c5", "1 \u78c5",
            "1.5 \u78c5", "2.25 \u78c5", "3 \u78c5", "4.5 \u78c5",// 0-7
            "6 \u78c5", "3 \u78c5", "4.5 \u78c5", "4.5 \u78c5", "6 \u78c5"};// 8-12
    /**
     * Eight entries at indices 0-7, as the trailing comments mark.
     */
    public final String[] lineDash={"\u5b9e\u7ebf", // 0
            "\u5706\u70b9\u7ebf", "\u65b9\u70b9\u7ebf", "\u865a\u7ebf",// 1-3
            "\u70b9\u865a\u7ebf", "\u957f\u865a\u7ebf",// 4-5
            "\u957f\u70b9\u865a\u7ebf", "\u957f\u53cc\u70b9\u865a\u7ebf"};// 6-7
    /**
     * Eleven entries sharing one escaped prefix followed by a number, where index i carries the
     * number i + 1. For example, index 0 ends in "1" and index 10 ends in "11". The "0-5" comment
     * covers the first three lines together.
     */
    public final String[] lineArrow={
            "\u7bad\u5934\u6837\u5f0f 1", "\u7bad\u5934\u6837\u5f0f 2",
            "\u7bad\u5934\u6837\u5f0f 3", "\u7bad\u5934\u6837\u5f0f 4",
            "\u7bad\u5934\u6837\u5f0f 5", "\u7bad\u5934\u6837\u5f0f 6",// 0-5
            "\u7bad\u5934\u6837\u5f0f 7", "\u7bad\u5934\u6837\u5f0f 8",// 6-7
            "\u7bad\u5934\u6837\u5f0f 9", "\u7bad\u5934\u6837\u5f0f 10",// 8-9
            "\u7bad\u5934\u6837\u5f0f 11"};// 10
    /**
     * Twelve entries, each an empty string. The trailing comma adds no element, so the length is
     * 12.
     */
    public final String[] direc={
            "","","","","","","","","","","","",};
    /**
     * Twelve entries, each an empty string, with the same length and shape as direc. The trailing
     * comma again adds no element.
     */
    public final String[] light={
            "","","","","","","","","","","","",};
    /**
     * Fifty-nine entries. The trailing comments number indices 0-57, and the last element, which
     * has no comment, sits at index 58. Anything sized or looped by this table must allow for that
     * final index.
     */
    public final String[] transitionData={
            "\u65e0\u5207\u6362",// 0
            "\u6c34\u5e73\u767e\u53f6\u7a97", "\u5782\u76f4\u767e\u53f6\u7a97",// 1-2
            "\u76d2\u72b6\u6536\u7f29", "\u76d2\u72b6\u5c55\u5f00",// 3-4
            "\u6a2a\u5411\u68cb\u76d8\u5f0f", "\u7eb5\u5411\u68cb\u76d8\u5f0f",// 5-6
            "\u6c34\u5e73\u68b3\u7406", "\u5782\u76f4\u68b3\u7406",// 7-8
            "\u5411\u4e0b\u63d2\u5165", "\u5411\u5de6\u63d2\u5165",// 9-10
            "\u5411\u53f3\u63d2\u5165", "\u5411\u4e0a\u63d2\u5165",// 11-12
            "\u5411\u5de6\u4e0b\u63d2\u5165", "\u5411\u5de6\u4e0a\u63d2\u5165",// 13-14
            "\u5411\u53f3\u4e0b\u63d2\u5165", "\u5411\u53f3\u4e0a\u63d2\u5165",// 15-16
            "\u5207\u51fa", "\u4ece\u5168\u9ed1\u5207\u51fa",// 17-18
            "\u6eb6\u89e3", "\u5e73\u6ed1\u6de1\u51fa",// 19-20
            "\u4ece\u5168\u9ed1\u6de1\u51fa", "\u65b0\u95fb\u5feb\u62a5",// 21-22
            "\u5411\u4e0b\u63a8\u51fa", "\u5411\u5de6\u63a8\u51fa",// 23-24
            "\u5411\u53f3\u63a8\u51fa", "\u5411\u4e0a\u63a8\u51fa",// 25-26
            "\u968f\u673a\u6c34\u5e73\u7ebf\u6761", "\u968f\u673a\u5782\u76f4\u7ebf\u6761",// 27-28
            "\u5706\u5f62", "\u83f1\u5f62",// 29-30
            "\u52a0\u53f7",// 31
            "\u4e0a\u4e0b\u5411\u4e2d\u592e\u6536\u7f29", "\u4e2d\u592e\u5411\u4e0a\u4e0b\u5c55\u5f00",// 32-33
            "\u5de6\u53f3\u5411\u4e2d\u592e\u6536\u7f29", "\u4e2d\u592e\u5411\u5de6\u53f3\u6269\u5c55",// 34-35
            "\u9636\u68af\u72b6\u5411\u5de6\u4e0b\u5c55\u5f00", "\u9636\u68af\u72b6\u5411\u5de6\u4e0a\u5c55\u5f00",// 36-37
            "\u9636\u68af\u72b6\u5411\u53f3\u4e0b\u5c55\u5f00", "\u9636\u68af\u72b6\u5411\u53f3\u4e0a\u5c55\u5f00",// 38-39
            "\u4ece\u4e0b\u62bd\u51fa", "\u4ece\u5de6\u62bd\u51fa",// 40-41
            "\u4ece\u53f3\u62bd\u51fa", "\u4ece\u4e0a\u62bd\u51fa",// 42-43
            "\u4ece\u5de6\u4e0b\u62bd\u51fa", "\u4ece\u5de6\u4e0a\u62bd\u51fa",// 44-45
            "\u4ece\u53f3\u4e0b\u62bd\u51fa", "\u4ece\u53f3\u4e0a\u62bd\u51fa",// 46-47
            "\u6247\u5f62\u5c55\u5f00",// 48
            "\u56de\u65cb,1\u6839\u8f6e\u5e45", "\u56de\u65cb,2\u6839\u8f6e\u5e45",// 49-50
            "\u56de\u65cb,3\u6839\u8f6e\u8f90", "\u56de\u65cb,4\u6839\u8f6e\u5e45",// 51-52
            "\u56de\u65cb,8\u6839\u8f6e\u5e45",// 53
            "\u5411\u4e0b\u64e6\u9664", "\u5411\u5de6\u64e6\u9664",// 54-55
            "\u5411\u53f3\u64e6\u9664", "\u5411\u4e0a\u64e6\u9664",// 56-57
            "\u968f\u673a"
    };
    /**
     * Ninety-four entries at indices 0-93. Indices 61 and 83 hold the same escaped string. A
     * lookup by text, such as a linear search, stops at 61 and never reaches 83. Code that needs
     * index 83 has to use the position directly.
     */
    public final String[] presetData={
            "\u4e0d\u4f7f\u7528\u6548\u679c",// 0
            "\u51fa\u73b0",// 1
            "\u4ece\u4e0a\u90e8\u98de\u5165", "\u4ece\u5e95\u90e8\u98de\u5165",// 2-3
            "\u4ece\u5de6\u4fa7\u98de\u5165", "\u4ece\u53f3\u4fa7\u98de\u5165",// 4-5
            "\u4ece\u5de6\u4e0a\u89d2\u98de\u5165", "\u4ece\u5de6\u4e0b\u89d2\u98de\u5165",// 6-7
            "\u4ece\u53f3\u4e0a\u89d2\u98de\u5165", "\u4ece\u53f3\u4e0b\u89d2\u98de\u5165",// 8-9
            "\u6c34\u5e73\u767e\u53f6\u7a97", "\u5782\u76f4\u767e\u53f6\u7a97",// 10-11
            "\u76d2\u72b6\u6536\u7f29", "\u76d2\u72b6\u5c55\u5f00",// 12-13
            "\u6a2a\u5411\u68cb\u76d8\u5f0f", "\u7eb5\u5411\u68cb\u76d8\u5f0f",// 14-15
            "\u4ece\u4e0a\u90e8\u7f13\u6162\u79fb\u5165", "\u4ece\u5e95\u90e8\u7f13\u6162\u79fb\u5165",// 16-17
            "\u4ece\u5de6\u4fa7\u7f13\u6162\u79fb\u5165", "\u4ece\u53f3\u4fa7\u7f13\u6162\u79fb\u5165",// 18-19
            "\u4ece\u5de6\u4e0a\u89d2\u7f13\u6162\u79fb\u5165", "\u4ece\u5de6\u4e0b\u89d2\u7f13\u6162\u79fb\u5165",// 20-21
            "\u4ece\u53f3\u4e0a\u89d2\u7f13\u6162\u79fb\u5165", "\u4ece\u53f3\u4e0b\u89d2\u7f13\u6162\u79fb\u5165",// 22-23
            "\u6de1\u5165\u6de1\u51fa",// 24
            "\u987a\u65f6\u9488\u6247\u5f62", "\u9006\u65f6\u9488\u6247\u5f62",// 25-26
            "\u95ea\u70c1",// 27
            "\u6619\u82b1\u4e00\u73b0",// 28
            "\u4ece\u4e0a\u90e8\u5207\u5165", "\u4ece\u5e95\u90e8\u5207\u5165",// 29-30
            "\u4ece\u5de6\u4fa7\u5207\u5165", "\u4ece\u53f3\u4fa7\u5207\u5165",// 31-32
            "\u4ece\u5de6\u4e0a\u89d2\u5207\u5165", "\u4ece\u5de6\u4e0b\u89d2\u5207\u5165",// 33-34
            "\u4ece\u53f3\u4e0a\u89d2\u5207\u5165", "\u4ece\u53f3\u4e0b\u89d2\u5207\u5165",// 35-36
            "\u52a0\u53f7\u6536\u7f29", "\u52a0\u53f7\u5c55\u5f00",// 37-38
            "\u6c34\u5e73\u968f\u673a\u7ebf\u6761", "\u5782\u76f4\u968f\u673a\u7ebf\u6761",// 39-40
            "\u4ece\u4e0a\u90e8\u4f38\u5c55", "\u4ece\u5e95\u90e8\u4f38\u5c55", "\u4ece\u5de6\u4fa7\u4f38\u5c55",// 41-43
            "\u4ece\u53f3\u4fa7\u4f38\u5c55", "\u6c34\u5e73\u4f38\u5c55",// 44-45
            "\u9636\u68af\u72b6\u5411\u5de6\u4e0a\u5c55\u5f00", "\u9636\u68af\u72b6\u5411\u5de6\u4e0b\u5c55\u5f00",// 46-47
            "\u9636\u68af\u72b6\u5411\u53f3\u4e0a\u5c55\u5f00", "\u9636\u68af\u72b6\u5411\u53f3\u4e0b\u5c55\u5f00",// 48-49
            "\u56de\u65cb",// 50
            "\u987a\u65f6\u9488\u98ce\u8f66", "\u9006\u65f6\u9488\u98ce\u8f66",// 51-52
            "\u5411\u4e0a\u64e6\u9664", "\u5411\u4e0b\u64e6\u9664", "\u5411\u5de6\u64e6\u9664",// 53-55
            "\u5411\u53f3\u64e6\u9664",// 56
            "\u5411\u5de6\u4e0a\u89d2\u64e6\u9664", "\u5411\u5de6\u4e0b\u89d2\u64e6\u9664",// 57-58
            "\u5411\u53f3\u4e0a\u89d2\u64e6\u9664", "\u5411\u53f3\u4e0b\u89d2\u64e6\u9664",// 59-60
            "\u653e\u5927", "\u8f7b\u5fae\u653e\u5927", "\u83f1\u5f62\u6536\u7f29", "\u83f1\u5f62\u6269\u5c55",// 61-64
            "\u4e0a\u4e0b\u5411\u4e2d\u90e8\u5288\u88c2", "\u4e2d\u90e8\u5411\u4e0a\u4e0b\u5288\u88c2",// 65-66
            "\u5de6\u53f3\u5411\u4e2d\u90e8\u5288\u88c2", "\u4e2d\u90e8\u5411\u5de6\u53f3\u5288\u88c2",// 67-68
            "\u5411\u5185\u6eb6\u89e3", "\u5411\u5185\u5706\u5f62\u6269\u5c55",// 69,70
            "\u5411\u5916\u5706\u5f62\u6269\u5c55", "\u6e10\u53d8\u5f0f\u7f29\u653e", "\u7ffb\u8f6c\u5f0f\u7531\u8fdc\u53ca\u8fd1",// 71-73
            "\u538b\u7f29", "\u5347\u8d77", "\u4e0b\u964d", "\u4e2d\u5fc3\u65cb\u8f6c", "\u5f39\u8df3",// 74-78
            "\u5149\u901f", "\u66f2\u7ebf\u5411\u4e0a", "\u73a9\u5177\u98ce\u8f66", "\u5b57\u5e55\u5f0f",// 79-82
            "\u653e\u5927", "\u6d6e\u52a8", "\u6ed1\u7fd4", "\u87ba\u65cb\u98de\u5165", "\u6295\u63b7",// 83-87
            "\u7ebf\u5f62\u4ece\u9876\u90e8", "\u7ebf\u5f62\u4ece\u5e95\u90e8", "\u7ebf\u5f62\u4ece\u5de6\u4fa7", "\u7ebf\u5f62\u4ece\u53f3\u4fa7",// 88-91
            "\u6298\u53e0", "\u968f\u673a\u6548\u679c"// 92,93
    };
    /**
     * Eight entries. Indices 1-5 share one escaped pattern that differs only in an embedded digit:
     * index 1 holds 2, index 2 holds 3, index 3 holds 4, index 4 holds 6, and index 5 holds 9.
     * Index 0 and indices 6-7 do not follow that pattern.
     */
    public final String[] printWhat = { "\u5e7b\u706f\u7247",
            "\u8bb2\u4e49(\u6bcf\u9875 2 \u5f20\u5e7b\u706f\u7247)", "\u8bb2\u4e49(\u6bcf\u9875 3 \u5f20\u5e7b\u706f\u7247)",
            "\u8bb2\u4e49(\u6bcf\u9875 4 \u5f20\u5e7b\u706f\u7247)", "\u8bb2\u4e49(\u6bcf\u9875 6 \u5f20\u5e7b\u706f\u7247)",
            "\u8bb2\u4e49(\u6bcf\u9875 9 \u5f20\u5e7b\u706f\u7247)", "\u5907\u6ce8\u9875", "\u5927\u7eb2\u89c6\u56fe" };
    /**
     * Eleven entries. Indices 0-9 are percentages falling from "400%" to "25%". Index 10 is an
     * escaped label with no percent sign, so any code that turns an entry into a number must
     * handle index 10 separately.
     */
    public final String[] showSize = { "400%", "300%", "200%", "150%", "100%", "75%", "66%", "50%", "33%", "25%",
            "\u6700\u4f73\u5927\u5c0f" };
    /**
     * 函数
     */
    public final String[] FUNC = { "\u5747\u503c",
                    FormulaStrings.count,
                    "\u8ba1\u6570\u503c",
                    FormulaStrings.maximum,
                    FormulaStrings.minimum,
                    FormulaStrings.sum,
            };
}
