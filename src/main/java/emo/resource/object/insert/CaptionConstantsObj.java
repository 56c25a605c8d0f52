/*
 * Constant tables for captions: label and position strings, numbering-type codes, separator
 * symbols with matching display labels, and another string list.
 */
package emo.resource.object.insert;

public interface CaptionConstantsObj {
    String[] LABELDATA = new String[] {"\u8868\u683c", "\u516c\u5f0f", "\u56fe\u8868", "\u5de5\u4f5c\u8868\u8868\u683c", "\u56fe", "\u79d1\u6559\u7d20\u6750"};
    String[] POSITIONDATA = new String[] {"\u5728\u9009\u62e9\u9879\u4e4b\u4e0a", "\u5728\u9009\u62e9\u9879\u4e4b\u4e0b"};
    /**
     * The codes skip from 4 to 8, so from position 5 on an entry's index differs from its value
     * (index 5 holds 8).
     */
    byte[] CAPTION_NUMBER_TYPE = new byte[] {0, 1, 2, 3, 4, 8, 9, 10, 11};
    String[] SEPARATORSYMBOL = new String[] {"-", ".", ":", "\u2014", "\u2013"};
    /**
     * Each entry starts with the symbol at the same index in SEPARATORSYMBOL, then a parenthesized
     * label, so both arrays share one index per separator.
     */
    String[] SEPARATORDATA = new String[] {"- (\u8fde\u5b57\u7b26)", ". (\u53e5\u70b9)", ": (\u5192\u53f7)", "\u2014 (\u957f\u5212\u7ebf)", "\u2013 (\u77ed\u5212\u7ebf)"};
    String[] CHECK = new String[] {"\u6c38\u4e2dOffice \u56fe\u8868", "\u6c38\u4e2dOffice \u5de5\u4f5c\u8868", "\u6c38\u4e2dOffice \u6587\u5b57\u5904\u7406\u56fe\u7247", "\u6c38\u4e2dOffice \u6587\u5b57\u5904\u7406\u8868\u683c", "\u6c38\u4e2dOffice \u516c\u5f0f", "\u6c38\u4e2dOffice \u79d1\u6559\u7d20\u6750", "\u6ce2\u5f62\u58f0\u97f3", "\u5a92\u4f53\u526a\u8f91"};
}
