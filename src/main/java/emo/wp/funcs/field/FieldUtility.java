/*
 * Parses and builds the text of document field codes. A code starts with a field name, then an
 * argument, then backslash switches such as \* for number or text forms, \# for a numeric picture
 * and \@ for a date format. getSuitedFieldIDForName turns the leading name into a numeric field
 * ID, getFieldName turns the ID back into a name, and getCustomText uses both to cut out the
 * argument through getSubCustomText. Most readers find a switch with indexOf or a regular
 * expression, then hand the rest of the code to getSubCustomText, which returns the first plain or
 * quoted token. The get...Code builders emit switch fragments that begin with a space, which is
 * what hasSwitch and the readers look for, so builders and readers pair up to round-trip a
 * setting. All members are static and keep no state between calls.
 */
package emo.wp.funcs.field;

import emo.doc.model.Document2;
import emo.commonkit.format.NumberFormatter2;
import emo.format.tables.AttrTables;
import emo.resource.error.IndexStrings;
import emo.simpletext.autocorrect.AutoCorrect;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.TextControlUtil;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.table.TableHelper;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.fieldformat.FieldFormatTables;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.autotext.AutoTextHandler;
import emo.wp.funcs.field.formula.FieldCalc;
import emo.wp.numbering.list.ListNumberFormat;
import emo.wp.model.WpTextUtils;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Holds no fields; each method works from its arguments, the static tables it reads and the
 * library calls it makes.
 */
public class FieldUtility {

    /**
     * 判断自动图文词条集合中是否可以增加某个词条。
     *
     * @param text
     * @return
     */
    public static boolean canAddAutoText(String text) {
        // Each entry's toString value is compared with equals, so the test is case-sensitive and
        // the first equal entry rejects the text. An empty list accepts any text; a null text
        // throws once the list has at least one entry.
        Vector entryList = AutoCorrect.getSymbolList(false);
        int size = entryList.size();
        for (int i = 0; i < size; i++) {
            String item = entryList.get(i).toString();
            if (text.equals(item))
                return false;
        }
        return true;
    }

    /**
     * 将字符串的首字母大写
     *
     * @param str
     * @return
     */
    private static String capitalInitial(String str) {
        // Lowercases everything and then uppercases only the first character, so "hELLO wORLD"
        // becomes "Hello world". An empty string would make substring throw; getFormatedText
        // returns empty input early, which avoids that.
        String tem = str.toLowerCase();
        return tem.substring(0, 1).toUpperCase() + tem.substring(1);
    }

    /**
     * 首字符大写
     *
     * @param str
     * @return
     */
    public static String capitialWordFirst(String str) {
        // Splits the lowered text into runs. Each run collects lowercase letters a to z and ends
        // with the first other character, which stays in the run, and the first letter of each run
        // is then uppercased. For "hello world" the runs are "hello " and "world", giving "Hello
        // World". For "1a" the runs are "1" and "a", giving "1A". Letters outside a to z, such as
        // accented ones, end a run just as a space does.
        StringBuffer wordBuffer = new StringBuffer();//用于保存单词内容
        String tem = str.toLowerCase();//将字符串的所有字母小写
        char ch = 0;//用于保存读取到的字符
        StringBuffer rs = new StringBuffer();//用于保存转化后的结果
        for (int i = 0; i < tem.length(); i++) {
            //初始化保存单词的buffer,去除索引为0时
            if (i > 0)
                wordBuffer.delete(0, wordBuffer.capacity());
            // lastIndex remembers the position of the last letter read. When the text ends inside
            // a run, i is moved back to it, so the outer loop's i++ steps exactly to the end of
            // the text.
            int lastIndex = i;
            ch = 0;
            //读取连续的字母
            while (true) {
                if (i < tem.length()) {
                    ch = tem.charAt(i);
                } else {
                    i = lastIndex;
                    break;
                }
                wordBuffer.append(ch);
                // The inline comment marks 97 to 122 as the lowercase range. Any other character
                // closes the run after being appended, and i stays on it so that the outer loop's
                // increment moves past it.
                if (ch < 97 || ch > 122) {
                    //当遇到非小写字母式时跳出读取单词循环
                    break;
                }
                lastIndex = i;
                i++;
            }
            String word = wordBuffer.toString();
            //如果是空的直接添加读取到的字符,否则转化为首字母大写,后面还接剩下字符串形式
            if (word == "" || word.length() == 0)
                rs.append(ch);
            else {
                // Subtracting 32 turns a lowercase letter into its uppercase form, so only runs
                // that start with a to z change. A run such as "1" or " " is appended unchanged.
                int alpha = word.charAt(0);
                if (alpha > 96 && alpha < 123)
                    word = String.valueOf((char) (alpha - 32)) + word.substring(1);
                rs.append(word);
            }
        }
        //返回转换后格式
        return rs.toString();
    }

    /**
     * 执行代表公式的文字串
     *
     * @param formulaStr 表达式
     * @param picture    数值格式
     * @param calcFalse  是否对计算错误返回5个空格字符串，如果为false，则返回错误信息。
     * @return
     */
    public static String executeFormula(String formulaStr, String picture, boolean calcFalse) {
        // calcFieldFormula signals a failed evaluation with NaN. In that case calcFalse chooses
        // between a placeholder of five spaces and the calculator's error message.
        double result = FieldCalc.calcFieldFormula(formulaStr);
        String returnStr;
        if (Double.isNaN(result)) {
            returnStr = calcFalse ? "     " : FieldCalc.getErrorMessage();
        } else {
            // The cast to long detects whole numbers. 12.0 gives l == result and is formatted as
            // the integer 12, while 2.5 gives l = 2, which differs, so the full double is
            // formatted instead.
            long l = (long) result;
            //对计算结果返回的数值进行格式化。
            if (picture == null || picture.trim().equals("")) {
                returnStr = l == result ? "" + NumberFormatter2.format((double) l, 14) : "" + NumberFormatter2.format(result, 14);
            } else {
                returnStr = l == result ? getFormatedNumberPicture(picture, l) : getFormatedNumberPicture(picture, result);
            }
        }
        return returnStr;
    }

    /**
     * 得到自动图文词条在集合中的索引
     *
     * @param text
     * @return
     */
    public static int getAutoTextEntryIndex(String text) {
        // Unlike canAddAutoText, the text is first passed through AutoTextHandler.autoTextResult,
        // and that result is matched case-sensitively against each entry's toString. The index of
        // the first equal entry is returned, or -1 when none matches.
        Vector entryList = AutoCorrect.getSymbolList(false);
        String autoStr = AutoTextHandler.autoTextResult(text);
        int size = entryList.size();
        for (int i = 0; i < size; i++) {
            String item = entryList.get(i).toString();
            if (autoStr.equals(item))
                return i;
        }
        return -1;
    }

    /**
     * 从一段四用域代码中获取相关参数项的内容.
     *
     * @param fieldCode 域命名式分析
     * @return
     */
    public static String getCustomText(String fieldCode) {
        // The field ID is inferred from the code itself. The result is null when
        // getSuitedFieldIDForName returns 1 for a blank code, 2 for an unrecognised one, or an ID
        // that getFieldName cannot name, such as 49 or 46.
        return getCustomText(fieldCode, getSuitedFieldIDForName(fieldCode));
    }

    /**
     * 从一段指定域类型的四用域代码中获取相关参数项的内容.
     *
     * @param fieldCode
     * @param fieldID
     * @return 如果不合法返回null.
     */
    public static String getCustomText(String fieldCode, int fieldID) {
        // Returns null for an ID without a name or for a null or empty code. Otherwise the trimmed
        // code must start with the field name, compared case-insensitively; the prefix test does
        // not require a space after the name.
        String fieldName = getFieldName(fieldID);
        String usedStr = null;

        if (fieldName == null || fieldCode == null || fieldCode.length() <= 0) {
            return usedStr;
        }
        String lowerField = fieldName.toLowerCase();
        String fc = fieldCode.trim().toLowerCase();

        // The remainder after the name is cut from the trimmed original, not the lowered copy, so
        // the argument keeps its case. With ID 90, DocProperty "Title" \* MERGEFORMAT gives Title.
        if (fc.startsWith(lowerField)) {
            usedStr = getSubCustomText(fieldCode.trim().substring(lowerField.length()));
        }
        return usedStr;
    }

    /**
     * 获取当前时期或时间的定义值表.
     *
     * @param timeDateFormat
     * @param isTime         获取当前时间吗?
     * @return 返回当前日期或时间
     */
    public static String[] getDataAndTime(String timeDateFormat, boolean isTime) {
        // The date and time values come from InsertionUtil, using the format table for the locale
        // that ContentTypeUtil reports; isTime is passed through to choose between them.
        return InsertionUtil.getDateAndTime(InsertionUtil.getFormatTable(ContentTypeUtil.getLocale()), isTime);
    }

    /**
     * 获取当前区域下合适的日期或时间格式的定义值表.
     *
     * @return 日期或时间格式表
     */
    public static String[] getDataAndTimeFormat() {
        // Built from the same locale format table that getDataAndTime passes to InsertionUtil.
        // getDataAndTimeIndex searches this array.
        return TextControlUtil.getFormats(InsertionUtil.getFormatTable(ContentTypeUtil.getLocale()));
    }

    /**
     * 获得到语言环境下给定日期或时间的定义值表格式的索引值。
     *
     * @return
     */
    public static int getDataAndTimeIndex(String fieldCode) {
        int index = -1;
        // The \@ argument is compared with each locale format by exact, case-sensitive equals.
        // When the code has no \@ switch, getTimeDateFormat returns null, no entry equals null,
        // and the result is -1.
        String timeDateFormat = getTimeDateFormat(fieldCode);
        String[] formats = FieldUtility.getDataAndTimeFormat();
        int length = formats.length;
        for (int i = 0; i < length; i++) {
            if (formats[i].equals(timeDateFormat)) {
                return i;
            }
        }
        return index;
    }

    /**
     * 获得文档属性域中的文件属性项索引值.
     *
     * @param fieldCode 当域为一个文件属性域时，返回对应的文件属性的索引值，否则返回-1.
     * @return
     */
    public static int getDocPropertyIndex(String fieldCode) {
        // ID 90 makes getCustomText require the code to begin with DocProperty and return its
        // argument. A null argument never equals a table name, so codes of another field give -1.
        // Matching ignores case, so docproperty "title" finds the same entry as DocProperty
        // "Title", if the table has one.
        String property = getCustomText(fieldCode, 90);
        int length = AttrTables.documentPropertyNames.length;
        for (int i = 0; i < length; i++) {
            if (AttrTables.documentPropertyNames[i].equalsIgnoreCase(property))
                return i;
        }
        return -1;
    }

    /**
     * 获取当前字段的源字符串
     *
     * @param contained 域所在的容器
     * @param fLocator  被域控制的字符区间
     * @return
     */
    public static String getFieldCode(Document2 contained, TextSegment fLocator) {
        // Offsets are taken from the segment within the given document. One character is skipped
        // after the start, and the read stops two characters before the end offset. For example,
        // start 10 and end 20 read 8 characters beginning at 11.
        if (fLocator != null) {
            //当fLocator有效时
            long sOffset = fLocator.getStartOffset(contained);
            long eOffset = fLocator.getEndOffset(contained);
            //起始位置有效且中间还有字符时，获取两个域字符之间的文本
            if (sOffset + 1 >= 0) {
                // A computed length below 1 means the segment holds no text between its
                // delimiters, so an empty string is returned instead of calling getTextString.
                if (eOffset - 2 - sOffset < 1) {
                    return "";
                }
                String str = contained.getTextString(sOffset + 1, eOffset - 2 - sOffset);
                if (str == null)
                    return "";
                // Trimming matters for readers such as hasSwitch, which look for a space before
                // the switch name and expect no extra blanks at either end.
                return str.trim();
            }
        }
        return "";
    }

    /**
     * 根据域的标识,获取域名称.
     *
     * @param fieldID
     * @return 返回域的名称
     */
    public static String getFieldName(int fieldID) {
        // Maps a numeric field ID to its name and is the inverse of getSuitedFieldIDForName for
        // most IDs. Unlisted IDs return null, which getCustomText treats as invalid. IDs 47 and
        // 134 share the name Addin. IDs 46 and 49, which getSuitedFieldIDForName can return, have
        // no entry here. A new field type needs a case here and a matching check there.
        String returnString = null;
        switch (fieldID) {
            case 126:
                returnString = "Custom";
                break;
            case 124:
                returnString = "Option";
                break;
            case 125:
                returnString = "Judge";
                break;

            case 117:
                returnString = "MergeField";
                break;
            case 109:
                returnString = "UserAddress";
                break;

            case 111:
                returnString = "UserName";
                break;
            case 110:
                returnString = "UserInitials";
                break;
            case 50:
                returnString = "AutoNum";
                break;

            case 51:
                returnString = "AutoNumLgl";
                break;

            case 52:
                returnString = "AutoNumOut";
                break;

            case 53:
                returnString = "BarCode";
                break;

            case 54:
                returnString = "ListNum";
                break;

            case 55:
                returnString = "Page";
                break;

            case 56:
                returnString = "RevNum";
                break;
            case 57:
                returnString = "Section";
                break;
            case 58:
                returnString = "SectionPages";
                break;
            case 59:
                returnString = "Seq";
                break;
            case 75:
                returnString = "CreateDate";
                break;
            case 76:
                returnString = "Date";
                break;
            case 77:
                returnString = "EditTime";
                break;
            case 78:
                returnString = "PrintDate";
                break;
            case 79:
                returnString = "SaveDate";
                break;
            case 80:
                returnString = "Time";
                break;
            case 88:
                returnString = "Author";
                break;

            case 89:
                returnString = "Comments";
                break;

            case 90:
                returnString = "DocProperty";
                break;

            case 91:
                returnString = "FileName";
                break;

            case 92:
                returnString = "FileNamePath";
                break;

            case 93:
                returnString = "FileSize";
                break;
            case 94:
                returnString = "Info";
                break;

            case 95:
                returnString = "Keywords";
                break;

            case 96:
                returnString = "LastSavedBy";
                break;

            case 97:
                returnString = "NumChars";
                break;
            case 98:
                returnString = "NumPages";
                break;

            case 99:
                returnString = "NumWords";
                break;

            case 100:
                returnString = "Subject";
                break;

            case 101:
                returnString = "Template";
                break;

            case 102:
                returnString = "Title";
                break;

            // The formula field's name is the bare equals sign, so getCustomText for ID 60 cuts
            // the argument right after that one character.
            case 60:
                returnString = "=";
                break;
            case 61:
                returnString = "Advance";
                break;
            case 62:
                returnString = "Eq";
                break;

            case 63:
                returnString = "Symbol";
                break;

            case 81:
                returnString = "Index";
                break;

            case 82:
                returnString = "RD";
                break;

            case 83:
                returnString = "TA";
                break;
            case 84:
                returnString = "TC";
                break;

            case 85:
                returnString = "TOA";
                break;
            case 86:
                returnString = "TOC";
                break;

            case 87:
                returnString = "XE";
                break;

            case 64:
                returnString = "AutoText";
                break;

            case 65:
                returnString = "AutoTextList";
                break;

            case 66:
                returnString = "Hyperlink";
                break;

            case 67:
                returnString = "IncludePicture";
                break;

            case 68:
                returnString = "IncludeText";
                break;

            case 69:
                returnString = "Link";
                break;

            case 70:
                returnString = "NoteRef";
                break;

            case 71:
                returnString = "PageRef";
                break;

            case 72:
                returnString = "Quote";
                break;

            case 73:
                returnString = "Ref";
                break;

            case 74:
                returnString = "StyleRef";
                break;

            // The spelling must stay identical to the one getSuitedFieldIDForName matches, or the
            // ID and name will no longer convert into each other.
            case 130:
                returnString = "TextPlaceHoder";
                break;

            case 48:
                returnString = "DocumentField";
                break;

            case 47:
            case 134:
                returnString = "Addin";
                break;
            default:
        }
        return returnString;
    }

    /**
     * 根据编号形式，返回整数对应该形式的字符串值；超出该形式可表示的范围时返回整数本身.
     *
     * @param flag  一个代表特定编号系统的值，共25个，与getNumberFormat的返回值对应。
     * @param index 返回的字符串值对应的整数值。
     * @return 一个标示编号的字符串
     */
    public static String getFormatedNum(int flag, int index) {
        // Defaults to the plain decimal text of index, which is what an unknown flag or an
        // out-of-range index returns. For example, flag 1 with 800 yields "800", and flag 3 with 0
        // yields "0". Flag values follow the indices returned by getNumberFormat and accepted by
        // getNumberFormatCode.
        String returnValue = "" + index;
        boolean condition = true;
        switch (flag) {
            case 0:
                // Flags 0, 8 and 9 apply no range check and pass any index, including zero and
                // negative values, straight to ListNumberFormat.
                returnValue = ListNumberFormat.toArabic(index);
                break;
            case 1:
                // Alphabetic forms accept 1 to 780. The boolean passed to toAlphabetic selects the
                // upper-case variant for flag 2.
                condition = index > 0 && index <= 780; // 小写字母
                if (condition)
                    returnValue = ListNumberFormat.toAlphabetic(index, false);
                break;
            case 2:
                condition = index > 0 && index <= 780; // 大写字母
                if (condition)
                    returnValue = ListNumberFormat.toAlphabetic(index, true);
                break;
            case 3:
                // Roman forms accept 1 to 32767, so flag 3 with 14 calls toRoman(14, false) and
                // flag 4 with 40000 returns "40000".
                condition = index > 0 && index <= 32767; // 小写罗马字母
                if (condition)
                    returnValue = ListNumberFormat.toRoman(index, false);
                break;
            case 4:
                condition = index > 0 && index <= 32767; // 大写罗马字母
                if (condition)
                    returnValue = ListNumberFormat.toRoman(index, true);
                break;
            case 5:
                // The ordinal, cardinal-text and ordinal-text forms (flags 5 to 7) also accept
                // zero. The remaining checked forms need a positive index.
                condition = index >= 0;
                if (condition)
                    returnValue = ListNumberFormat.toOrdinal(index);
                break;
            case 6:
                condition = index >= 0;
                if (condition)
                    returnValue = ListNumberFormat.toCardText(index);
                break;
            case 7:
                condition = index >= 0;
                if (condition)
                    returnValue = ListNumberFormat.toOrdText(index);
                break;
            case 8:
                returnValue = ListNumberFormat.toChineseNum3(index); // 中文编号
                break;
            case 9:
                returnValue = ListNumberFormat.toChineseNum2(index); // 中文数字
                break;
            case 10:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toZodiac1(index);
                break;
            case 11:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toZodiac2(index);
                break;
            case 12:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toGb1(index);
                break;
            case 13:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toGb2(index);
                break;
            case 14:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toGb3(index);
                break;
            case 15:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toGb4(index);
                break;
            case 16:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toArabicDash(index);
                break;
            case 17:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toChineseNum3(index);
                break;
            case 18:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toDbNum2(index);
                break;
            case 19:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toDbNum3(index);
                break;
            case 20:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toChineseNum3(index);
                break;
            case 21:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toAiueo(index);
                break;
            case 22:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toIroha(index);
                break;
            case 23:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toArabic(index);
                break;
            case 24:
                condition = index > 0;
                if (condition)
                    returnValue = ListNumberFormat.toDbChar(index);
                break;
            default:
        }
        return returnValue;
    }

    /**
     * 返回格式化数值的字符串
     *
     * @param picture 格式内容
     * @param number  一个为格式化的数值
     * @return
     */
    public static String getFormatedNumberPicture(String picture, double number) {
        // The argument order is swapped for TableHelper.formatNumber, which receives the number
        // first and the picture second.
        return TableHelper.formatNumber(number, picture);
    }

    /**
     * 返回一个不同字体形式的符号字符.
     *
     * @param formatIndex 形式索引值，0、1、2各对应一个符号，其它值时返回0xF000。
     * @return 指定的字型的符号
     */
    public static String getFormatedTemplateText(int formatIndex) {
        // 0xF000 is the fallback for any index other than 0, 1 or 2. The chosen value is returned
        // as a one-character string.
        char character = (char) 0xF000;
        if (formatIndex == 0) {
            character = 0xf0a3;
        } else if (formatIndex == 1) {
            character = 0xf052;
        } else if (formatIndex == 2) {
            character = 0xf053;
        }
        return String.valueOf(character);
    }

    /**
     * 根据给出的样式，返回新的一个字符串。
     *
     * @param textFormat
     * @param text
     * @return
     */
    public static String getFormatedText(int textFormat, String text) {
        // A null or empty text is returned as is, which also keeps capitalInitial from seeing an
        // empty string. Indices follow getTextFormat: 0 upper case, 1 lower case, 2 first
        // character capitalised, 3 each word capitalised, and 4 and 5 width conversion. Any other
        // value returns the text unchanged.
        String newText = text;
        if (text == null || text.length() == 0)
            return newText;

        // Format 0 is tested apart from the else-if chain. Since 0 matches none of the later
        // tests, the upper-cased text is kept.
        if (textFormat == 0)
            newText = text.toUpperCase();
        if (textFormat == 1) {
            newText = text.toLowerCase();
        } else if (textFormat == 2) {
            newText = capitalInitial(text);
        } else if (textFormat == 3) {
            newText = capitialWordFirst(text);
        } else if (textFormat == 4) {
            newText = WpTextUtils.toHalfWidthKana(text); // choice: single-byte and double-byte formats read as the half- and full-width (kana) conversions
        } else if (textFormat == 5) {
            newText = WpTextUtils.toFullWidthKana(text);
        }
        return newText;
    }

    /**
     * 获得超链接对应的文档标记内部名称.
     *
     * @param fieldCode 超链接标识代码
     * @return
     */
    public static String getHyperlinkBookmark(String fieldCode) {
        // The switch is searched in a lowered copy but cut from the original, so the bookmark name
        // keeps its case; HYPERLINK \l "Sec2" yields Sec2. A space is required before \l, and
        // without the switch the result is null.
        String temp = fieldCode.toLowerCase();
        int index = temp.indexOf(" \\l");
        if (index == -1)
            return null;
        temp = fieldCode.substring(index + 3);
        temp = getSubCustomText(temp).trim();
        return temp;
    }

    /**
     * 获取索引域的相关参数代码.
     *
     * @param columns 要显示索引的列数
     */
    public static String getIndexColumnCode(int columns) {
        // Zero means no column switch. Otherwise the count is quoted after \c with a leading
        // blank, so 2 gives a blank, \c and "2", the form getIndexColumnCount reads back.
        if (columns == 0)
            return "";
        return " \\c \"".concat(String.valueOf(columns)).concat("\"");
    }

    /**
     * 获取索引列开关
     *
     * @param indexCode
     * @return 
     */
    public static int getIndexColumnCount(String indexCode) {
        int columnCount = 0;
        // Finds the first " \c" ignoring case, takes its plain or quoted argument and parses it
        // after trimming and FUtilities.trim, so INDEX \c "3" gives 3. A missing switch or a
        // non-numeric argument leaves the count at 0.
        String temp = indexCode.toLowerCase();
        int index = temp.indexOf(" \\c");
        if (index != -1) {
            temp = temp.substring(index + 3);
            temp = getSubCustomText(temp);
            if (temp != null && temp.length() > 0) {
                temp = temp.trim();
                temp = FUtilities.trim(temp);
                try {
                    columnCount = Integer.parseInt(temp);
                } catch (NumberFormatException e) {
                }
            }
        }
        return columnCount;
    }


    /**
     * Builds the \h switch fragment with a leading blank. Format 0 gives nothing, format 6 gives a
     * bare \h, and any other value gives \h followed by a quoted M.
     */
    public static String getIndexFormatCode(int format) {
        if (format == 0)
            return "";
        return " ".concat("\\h").concat(format == 6 ? "" : " \"M\"");
    }

    /**
     * Reads the number after the first " \t" switch, ignoring case, so INDEX \t "2" gives 2. As
     * with the column count, a missing switch or a non-numeric argument returns 0.
     */
    public static int getIndexLeader(String indexCode) {
        int leader = 0;
        String temp = indexCode.toLowerCase();
        int index = temp.indexOf(" \\t");
        if (index != -1) {
            temp = temp.substring(index + 3);
            temp = getSubCustomText(temp);
            if (temp != null && temp.length() > 0) {
                try {
                    leader = Integer.parseInt(temp.trim());
                } catch (NumberFormatException e) {
                }
            }
        }
        return leader;
    }

    /**
     * Inverse of getIndexLeader: 0 omits the switch, and any other value is written quoted after
     * \t with a leading blank.
     */
    public static String getIndexLeaderCode(int leader) {
        if (leader == 0)
            return "";
        return " \\t \"".concat(String.valueOf(leader)).concat("\"");
    }

    /**
     * Returns " \e" when isAlign is set; hasRightAlign detects that switch.
     */
    public static String getIndexRightCode(boolean isAlign) {
        return isAlign ? " ".concat("\\e") : "";
    }

    /**
     * 返回索引域的类型，含有\r开关时为1，否则为0
     * @param indexCode
     */
    public static int getIndexType(String indexCode) {
        // hasSwitch in ignore-case mode accepts \r or \R only as a separate word preceded by a
        // space. The switch therefore cannot be the very first text of the code.
        return hasSwitch(indexCode, "\\r", true) ? 1 : 0;
    }

    /**
     * Inverse of getIndexType: 0 gives no switch, and any other value gives " \r".
     */
    public static String getIndexTypeCode(int type) {
        return type == 0 ? "" : " ".concat("\\r");
    }

    /**
     * 获取文档信息域的文本项索引值.
     *
     * @param fieldCode 当域为一个文件属性域时，返回对应的文件信息项的索引值，否则返回-1.
     * @return
     */
    public static int getInfoIndex(String fieldCode) {
        // Works like getDocPropertyIndex, but for the Info field (ID 94) against
        // AttrTables.summaryPropertyNames. A code that does not start with Info gives a null
        // argument and therefore -1.
        String property = getCustomText(fieldCode, 94);
        int length = AttrTables.summaryPropertyNames.length;
        for (int i = 0; i < length; i++) {
            if (AttrTables.summaryPropertyNames[i].equalsIgnoreCase(property))
                return i;
        }
        return -1;
    }

    /**
     * 获得合并域的合并值的域名
     *
     * @param fieldCode
     * @return
     */
    public static String getMergeFieldLabel(String fieldCode) {
        // Locates the keyword ignoring case, skips its length and returns the first plain or
        // quoted token after it. MERGEFIELD "Last Name" \* MERGEFORMAT yields Last Name. When the
        // keyword ends the code, the result is empty.
        String name = "MergeField";
        String temp = fieldCode.toLowerCase();
        int index = temp.indexOf(name.toLowerCase()) + name.length();
        if (index < fieldCode.length())
            return getSubCustomText(fieldCode.substring(index).trim());
        return "";
    }

    /**
     * 获得一段域代码中的编号.
     *
     * @param fieldCode
     * @return
     */
    public static String getNumber(String fieldCode) {
        // Everything before the first backslash, trimmed, is taken as the number, so "3 \* roman"
        // gives "3". A backslash at position 0 is not used as a cut point, so then the whole
        // string is returned.
        int indexEnd = fieldCode.indexOf("\\");
        int index = indexEnd > 0 ? indexEnd : fieldCode.length();
        return fieldCode.substring(0, index).trim();
    }

    /**
     * 得到一段域代码中编号格式开关，如果无效返回-1，否则返回分析后开关的索引。
     *
     * @param fieldCode
     * @return
     * @see {@link #getNumberFormatIndexForFormula}
     */
    public static int getNumberFormat(String fieldCode) {
        // A null or empty code gives -1. A space is prepended when missing because every pattern
        // needs at least one space before \*, which lets the switch stand at the very start of the
        // code.
        int len = fieldCode != null ? fieldCode.length() : 0;
        if (len <= 0) {
            return -1;
        }
        if (fieldCode.charAt(0) != ' ') {
            fieldCode = " ".concat(fieldCode);
        }
        // Each pattern needs spaces, then \*, more spaces and the keyword, then either the end of
        // the text or another space. That is why arabic does not match arabicdash. The first
        // matching pattern wins.
        if (Pattern.compile(".* +\\\\\\* +arabic( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 0;
        // Alphabetic and roman are matched without CASE_INSENSITIVE. The case of the first letter
        // alone picks the lower-case form (1 or 3) or the upper-case form (2 or 4), and the
        // character classes make the rest case-free. So ALPHABETIC gives 2 and Roman gives 4.
        if (Pattern.compile(".* +\\\\\\* +a[lL][pP][hH][aA][bB][eE][tT][iI][cC]( +.*| *)").matcher(fieldCode).matches())
            return 1;
        if (Pattern.compile(".* +\\\\\\* +A[lL][pP][hH][aA][bB][eE][tT][iI][cC]( +.*| *)").matcher(fieldCode).matches())
            return 2;
        if (Pattern.compile(".* +\\\\\\* +r[oO][mM][aA][nN]( +.*| *)").matcher(fieldCode).matches())
            return 3;
        if (Pattern.compile(".* +\\\\\\* +R[oO][mM][aA][nN]( +.*| *)").matcher(fieldCode).matches())
            return 4;
        if (Pattern.compile(".* +\\\\\\* +ordinal( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 5;
        if (Pattern.compile(".* +\\\\\\* +cardtext( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 6;
        if (Pattern.compile(".* +\\\\\\* +ordtext( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 7;
        if (Pattern.compile(".* +\\\\\\* +chinesenum3( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 8;
        if (Pattern.compile(".* +\\\\\\* +chinesenum2( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 9;
        if (Pattern.compile(".* +\\\\\\* +zodiac1( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 10;
        if (Pattern.compile(".* +\\\\\\* +zodiac2( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 11;
        if (Pattern.compile(".* +\\\\\\* +gb1( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 12;
        if (Pattern.compile(".* +\\\\\\* +gb2( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 13;
        if (Pattern.compile(".* +\\\\\\* +gb3( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 14;
        if (Pattern.compile(".* +\\\\\\* +gb4( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 15;
        if (Pattern.compile(".* +\\\\\\* +arabicdash( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 16;
        if (Pattern.compile(".* +\\\\\\* +DBNUM1( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 17;
        if (Pattern.compile(".* +\\\\\\* +DBNUM2( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 18;
        if (Pattern.compile(".* +\\\\\\* +DBNUM3( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 19;
        if (Pattern.compile(".* +\\\\\\* +DBNUM4( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 20;
        if (Pattern.compile(".* +\\\\\\* +Aiueo( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 21;
        if (Pattern.compile(".* +\\\\\\* +Iroha( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 22;
        if (Pattern.compile(".* +\\\\\\* +SBCHAR( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 23;
        if (Pattern.compile(".* +\\\\\\* +DBCHAR( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 24;
        // The returned indices match the flags of getFormatedNum and the cases of
        // getNumberFormatCode. -1 means no recognised \* numbering switch.
        return -1;
    }

    /**
     * 得到一段域代码中编号格式开关的第2种算法
     *
     * @param fieldCode
     * @return
     */
    public static int getNumberFormat2(String fieldCode) {
        // Uses the same patterns as getNumberFormat but a shorter, reordered index set: 0 arabic,
        // 1 arabicdash, 2 and 3 alphabetic, 4 and 5 roman, and 6 to 13 the chinesenum, zodiac and
        // gb forms. Its results are therefore not interchangeable with getFormatedNum flags. No
        // space is prepended, so a \* at the very start of the code is not found.
        if (Pattern.compile(".* +\\\\\\* +arabic( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 0;
        if (Pattern.compile(".* +\\\\\\* +arabicdash( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 1;
        if (Pattern.compile(".* +\\\\\\* +a[lL][pP][hH][aA][bB][eE][tT][iI][cC]( +.*| *)").matcher(fieldCode).matches())
            return 2;
        if (Pattern.compile(".* +\\\\\\* +A[lL][pP][hH][aA][bB][eE][tT][iI][cC]( +.*| *)").matcher(fieldCode).matches())
            return 3;
        if (Pattern.compile(".* +\\\\\\* +r[oO][mM][aA][nN]( +.*| *)").matcher(fieldCode).matches())
            return 4;
        if (Pattern.compile(".* +\\\\\\* +R[oO][mM][aA][nN]( +.*| *)").matcher(fieldCode).matches())
            return 5;
        if (Pattern.compile(".* +\\\\\\* +chinesenum3( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 6;
        if (Pattern.compile(".* +\\\\\\* +chinesenum2( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 7;
        if (Pattern.compile(".* +\\\\\\* +zodiac1( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 8;
        if (Pattern.compile(".* +\\\\\\* +zodiac2( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 9;
        if (Pattern.compile(".* +\\\\\\* +gb1( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 10;
        if (Pattern.compile(".* +\\\\\\* +gb2( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 11;
        if (Pattern.compile(".* +\\\\\\* +gb3( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 12;
        if (Pattern.compile(".* +\\\\\\* +gb4( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 13;
        return -1;
    }

    /**
     * 获得编号格式的域代码
     *
     * @param format
     * @return
     */
    public static String getNumberFormatCode(int format) {
        // Inverse of getNumberFormat. Each index produces a \* switch whose keyword, including the
        // case of its first letter for alphabetic and roman, parses back to the same index through
        // getNumberFormat. Any other index gives null.
        String code;
        switch (format) {
            case 0:
                code = "\\* ARABIC";
                break;
            case 1:
                code = "\\* alphabetic";
                break;
            case 2:
                code = "\\* ALPHABETIC";
                break;
            case 3:
                code = "\\* roman";
                break;
            case 4:
                code = "\\* ROMAN";
                break;
            case 5:
                code = "\\* Ordinal";
                break;
            case 6:
                code = "\\* CardText";
                break;
            case 7:
                code = "\\* OrdText";
                break;
            case 8:
                code = "\\* CHINESENUM3";
                break;
            case 9:
                code = "\\* CHINESENUM2";
                break;
            case 10:
                code = "\\* ZODIAC1";
                break;
            case 11:
                code = "\\* ZODIAC2";
                break;
            case 12:
                code = "\\* gb1";
                break;
            case 13:
                code = "\\* gb2";
                break;
            case 14:
                code = "\\* gb3";
                break;
            case 15:
                code = "\\* gb4";
                break;
            case 16:
                code = "\\* ArabicDash ";
                break;
            case 17:
                code = "\\* DBNUM1";
                break;
            case 18:
                code = "\\* DBNUM2";
                break;
            case 19:
                code = "\\* DBNUM3";
                break;
            case 20:
                code = "\\* DBNUM4";
                break;
            case 21:
                code = "\\* Aiueo";
                break;
            case 22:
                code = "\\* Iroha";
                break;
            case 23:
                code = "\\* SBCHAR";
                break;
            case 24:
                code = "\\* DBCHAR";
                break;
            default:
                code = null;
        }
        return code;
    }

    /**
     * 获取公式域中的数值格式索引值
     *
     * @param fieldCode
     * @return
     * @see {@link #getNumberFormat}
     */
    public static int getNumberFormatIndexForFormula(String fieldCode) {
        // Only the first \# is used. Its plain or quoted picture is compared, ignoring case, with
        // seven fixed pictures, so = 5 \# "0.00%" gives 6. The order differs from
        // getNumberPictureFormatIndex, so the two results are not interchangeable.
        int index = fieldCode.indexOf("\\#");
        if (index == -1)
            return -1;
        //这是"\\#"之后有意义的段落：0.00、#,##0.00、#,##0、0.00%.
        String pictureValue = fieldCode.substring(index + 2).trim();
        pictureValue = getSubCustomText(pictureValue);
        //判断"\#"之后的段是那种格式，指定相应的索引。
        if (pictureValue.equalsIgnoreCase("#,##0"))
            return 0;
        if (pictureValue.equalsIgnoreCase("#,##0.00"))
            return 1;
        // This currency picture uses the same character that getNumberSymbol returns.
        if (pictureValue.equalsIgnoreCase("\uffe5#,##0.00;(\uffe5#,##0.00)"))
            return 2;
        if (pictureValue.equalsIgnoreCase("0"))
            return 3;
        if (pictureValue.equalsIgnoreCase("0%"))
            return 4;
        if (pictureValue.equalsIgnoreCase("0.00"))
            return 5;
        if (pictureValue.equalsIgnoreCase("0.00%"))
            return 6;
        return -1;
    }

    /**
     * 返回一段域代码中的编号开关
     *
     * @param fieldCode
     * @return
     */
    public static String getNumberFormatString(String fieldCode) {
        // Maps the \* numbering keyword to an entry of FieldFormatTables.NumberingFormatsA. The
        // array position follows this method's own order (arabic 0, gb1 1, gb2 2, gb3 3,
        // arabicdash 4 and so on), not the indices of getNumberFormat. No space is prepended here,
        // so the switch needs a blank before it; no match gives an empty string.
        String[] formatString = FieldFormatTables.NumberingFormatsA;
        if (Pattern.compile(".* +\\\\\\* +arabic( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[0];
        if (Pattern.compile(".* +\\\\\\* +gb1( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[1];
        if (Pattern.compile(".* +\\\\\\* +gb2( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[2];
        if (Pattern.compile(".* +\\\\\\* +gb3( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[3];
        if (Pattern.compile(".* +\\\\\\* +arabicdash( +.*| *)",
                Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[4];
        if (Pattern.compile(".* +\\\\\\* +a[lL][pP][hH][aA][bB][eE][tT][iI][cC]( +.*| *)").matcher(fieldCode).matches())
            return formatString[5];
        if (Pattern.compile(".* +\\\\\\* +A[lL][pP][hH][aA][bB][eE][tT][iI][cC]( +.*| *)").matcher(fieldCode).matches())
            return formatString[6];
        if (Pattern.compile(".* +\\\\\\* +r[oO][mM][aA][nN]( +.*| *)").matcher(fieldCode).matches())
            return formatString[7];
        if (Pattern.compile(".* +\\\\\\* +R[oO][mM][aA][nN]( +.*| *)").matcher(fieldCode).matches())
            return formatString[8];
        if (Pattern.compile(".* +\\\\\\* +ordinal( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[9];
        if (Pattern.compile(".* +\\\\\\* +cardtext( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[10];
        if (Pattern.compile(".* +\\\\\\* +ordtext( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[11];
        if (Pattern.compile(".* +\\\\\\* +chinesenum3( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[12];
        if (Pattern.compile(".* +\\\\\\* +chinesenum2( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[13];
        if (Pattern.compile(".* +\\\\\\* +gb4( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[14];
        if (Pattern.compile(".* +\\\\\\* +zodiac1( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[15];
        if (Pattern.compile(".* +\\\\\\* +zodiac2( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[16];
        if (Pattern.compile(".* +\\\\\\* +DBNUM1( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[17];
        if (Pattern.compile(".* +\\\\\\* +DBNUM2( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[18];
        if (Pattern.compile(".* +\\\\\\* +DBNUM3( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[19];
        if (Pattern.compile(".* +\\\\\\* +DBNUM4( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[20];
        if (Pattern.compile(".* +\\\\\\* +Aiueo( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[21];
        if (Pattern.compile(".* +\\\\\\* +Iroha( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[22];
        if (Pattern.compile(".* +\\\\\\* +SBCHAR( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[23];
        if (Pattern.compile(".* +\\\\\\* +DBCHAR( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return formatString[24];
        return "";
    }

    /**
     * 获得数值格式中的数值格式
     *
     * @param fieldCode
     * @return
     */
    public static String getNumberPictureFormat(String fieldCode) {
        // Returns the picture text after the first \#, unquoted by getSubCustomText, so = 1 \#
        // "#,##0" gives #,##0. The result is null when the switch is absent.
        int index = fieldCode.indexOf("\\#");
        if (index != -1) {
            //这是"\\#"之后有意义的段落：0.00、#,##0.00、#,##0、0.00%.
            String formatCode = fieldCode.substring(index + 2).trim();
            return getSubCustomText(formatCode);
        }
        return null;
    }

    /**
     * 返回一段代码中数值格式的索引值。
     *
     * @param fieldCode
     * @return
     */
    public static int getNumberPictureFormatIndex(String fieldCode) {
        // Extracts the picture the same way as getNumberFormatIndexForFormula but uses its own
        // order. 0, 0.00, #,##0, #,##0.00, the currency picture, 0% and 0.00% map to 0 through 6;
        // anything else, or no \# switch, gives -1.
        int index = fieldCode.indexOf("\\#");
        if (index == -1)
            return -1;
        //这是"\\#"之后有意义的段落：0.00、#,##0.00、#,##0、0.00%.
        String pictureValue = fieldCode.substring(index + 2).trim();
        pictureValue = getSubCustomText(pictureValue);
        //判断"\#"之后的段是那种格式，指定相应的索引。
        if (pictureValue.equalsIgnoreCase("0"))
            return 0;
        if (pictureValue.equalsIgnoreCase("0.00"))
            return 1;
        if (pictureValue.equalsIgnoreCase("#,##0"))
            return 2;
        if (pictureValue.equalsIgnoreCase("#,##0.00"))
            return 3;
        if (pictureValue.equalsIgnoreCase("\uffe5#,##0.00;(\uffe5#,##0.00)"))
            return 4;
        if (pictureValue.equalsIgnoreCase("0%"))
            return 5;
        if (pictureValue.equalsIgnoreCase("0.00%"))
            return 6;
        return -1;
    }

    /**
     * 返回数字格式的货币符号
     *
     * @return
     */
    public static String getNumberSymbol() {
        // Returns the single character that both picture-index methods expect in their currency
        // picture.
        return "\uffe5";
    }

    /**
     * 获取目录域中多层次样式项列表
     *
     * @param fieldCode
     * @return
     */
    public static String[][] getOtherStyles(String fieldCode) {
        // Reads the quoted list after the first " \t", which alternates style names and levels
        // separated by commas. Tokens are trimmed, lowered and paired in order, so TOC \t "Heading
        // 1,1,Title,2" gives {heading 1, 1} and {title, 2}. Fewer than two tokens, or no switch,
        // gives null.
        int index = fieldCode.toLowerCase().indexOf(" \\t");
        if (index != -1) {
            //这是"\\t"之后的段落
            String usedStr = fieldCode.substring(index + 3);
            //处理后的段落为逗号分隔的样式名与级别
            usedStr = getSubCustomText(usedStr);
            if (usedStr != null && usedStr.length() > 0) {
                StringTokenizer tokens = new StringTokenizer(usedStr, ",");
                int length = tokens.countTokens();
                if (length >= 2) {
                    String[][] temp = new String[length / 2][2];
                    String token;
                    int t = 0;
                    int i = 0;
                    while (tokens.hasMoreTokens()) {
                        t++;
                        token = tokens.nextToken().trim().toLowerCase();
                        // Odd-numbered tokens are names and fill column 0. Even-numbered tokens
                        // are levels; each fills column 1 and then advances to the next row.
                        if (t % 2 == 1) {
                            temp[i][0] = token;
                        } else {
                            temp[i][1] = token;
                            i++;
                        }
                    }
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * 获取大纲结构开关
     *
     * @param isOutline
     * @return
     */
    public static String getOutlineCode(boolean isOutline) {
        return isOutline ? " ".concat("\\u") : "";
    }

    /**
     * 获取域代码中\s开关指定的页码
     *
     * @param fieldCode
     * @return
     */
    public static int getPageNumber(String fieldCode) {
        // Searches case-sensitively for \s, with no leading space required, and takes its first
        // token. Only the part after the first + is kept and parsed, so \s 1+5 gives 5 and \s 3
        // gives 3. A non-numeric value leaves 0.
        int styleTop = 0;
        int index = fieldCode.indexOf("\\s");
        if (index != -1) {
            //这是"\\s"之后的段落
            String usedStr = fieldCode.substring(index + 2).trim();
            try {
                //"+"之后的部分作为页码
                usedStr = getSubCustomText(usedStr).toString();
                int index1 = usedStr.indexOf("+");
                if (index1 != -1)
                    usedStr = usedStr.substring(index1 + 1);
                styleTop = Integer.parseInt(usedStr);
            } catch (NumberFormatException e) {
            }
        }
        return styleTop;
    }

    /**
     * Returns the first token after the first \s without parsing it, or an empty string when there
     * is no \s.
     */
    public static String getPageNumberStr(String fieldCode) {
        int index = fieldCode.indexOf("\\s");
        if (index != -1) {
            return getSubCustomText(fieldCode.substring(index + 2));
        }
        return "";
    }

    /**
     * 获取序列编号域的名称
     *
     * @param fieldCode 序列编号域代码
     * @return
     */
    public static String getSEQLabel(String fieldCode) {
        // Skips past the first "seq" found, ignoring case, and returns the next plain or quoted
        // token, so SEQ Figure \* ARABIC gives Figure. When nothing follows the name, the result
        // is an empty string.
        int index = fieldCode.toLowerCase().indexOf("Seq".toLowerCase()) + 3;
        if (index >= fieldCode.length())
            return "";
        return getSubCustomText(fieldCode.substring(index).trim());
    }

    /**
     * 获取序列编号域所使用的样式名称
     *
     * @param fieldCode
     * @return
     */
    public static String getSEQStyleNO(String fieldCode) {
        // Returns the first token after the first \s, found case-sensitively. The code is expected
        // to contain \s.
        int index = fieldCode.indexOf("\\s");
        //这是"\\s"之后的段落
        String usedStr = fieldCode.substring(index + 2).trim();
        return getSubCustomText(usedStr);
    }

    /**
     * 返回格式为-->makeUp:XXXXXX的字符串中的冒号前、后的子字符.
     *
     * @param fieldCode field字串
     * @param isTop     是否返回冒号前的部分。
     */
    public static String getShowNameOrAlias(String fieldCode, boolean isTop) {
        // The argument comes from getCustomText, so the code must start with a recognised field
        // name. The argument is split at its first colon. With isTop the part before the colon is
        // returned, or the whole argument when there is no colon; otherwise the part after it, or
        // an empty string. Custom "makeUp:abc" gives makeUp and abc.
        String returnedString = "";
        if (fieldCode == null || fieldCode.length() < 1) {
            return returnedString;
        }
        String showStr = getCustomText(fieldCode);

        if (showStr == null || showStr.length() < 1) {
            return returnedString;
        }
        int index = showStr.indexOf(':');
        boolean condi = isTop && index == -1;
        if (condi)
            return showStr;
        if (isTop && index != -1) {
            returnedString = showStr.substring(0, index);
        } else if (index != -1 && index + 1 <= showStr.length())
            returnedString = showStr.substring(index + 1, showStr.length());
        return returnedString;
    }

    /**
     * 获取目录域中多层次编号样式列表
     *
     * @param fieldCode
     * @return
     */
    public static int[] getStyle(String fieldCode) {
        // Reads the level range after the first " \o" and expands it into consecutive integers, so
        // \o "2-4" gives {2, 3, 4}. A switch with no argument, or an argument whose dash is
        // missing or at position 0, falls back to levels 1 to 9. No switch at all returns null.
        int[] tem = null;
        String temp = fieldCode.toLowerCase();
        int index = temp.indexOf(" \\o");
        if (index != -1) {
            //这是"\\o"之后有意义的段落：1-5、2-7、3-9.
            String usedStr = temp.substring(index + 3);

            usedStr = getSubCustomText(usedStr);
            if (usedStr != null && usedStr.length() > 0) {
                //没有有效的"-"分隔时，使用默认的1-9级
                usedStr = usedStr.indexOf('-') > 0 ? usedStr : "1-9";
                StringTokenizer tokens = new StringTokenizer(usedStr, "-");
                String firstNO = tokens.nextToken().trim();
                String endNO = tokens.nextToken().trim();
                int first = 1;
                int end = 1;
                try {
                    first = Integer.parseInt(firstNO);
                    end = Integer.parseInt(endNO);
                } catch (NumberFormatException nfe) {
                }
                // The array runs from first to end inclusive, so "3-3" gives the single level {3}.
                int len = end - first + 1;
                tem = new int[len];
                int item = first;
                for (int i = 0; i < tem.length; i++) {
                    tem[i] = item;
                    item++;
                }
            } else
                return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
        }
        return tem;
    }

    /**
     * 获取样式的域代码
     *
     * @param isTO      是否获取其他样式的域代码
     * @param styleList 目录样式值列表
     * @param other     其他样式样式组合值
     * @return
     */
    public static String getStyleCode(boolean isTO, int[] styleList, Vector<String> other) {
        // Builds the \t list of extra styles for a table-of-contents code. other is a flat vector
        // of alternating style names and level strings. Levels are parsed without a catch, so
        // every level entry must be an integer and the vector must hold whole pairs. isTO false,
        // or an empty vector, gives an empty string.
        String tocStyleCode = "";
        if (!isTO)
            return tocStyleCode;
        if (other != null && other.size() > 0) {
            //获得其他样式的域代码
            StringBuffer oStyleCode = null;
            boolean item = true;
            int len = other.size();
            String token;
            int level;
            int i = 0;
            // The first phase runs only when styleList gives the level range first to top. Leading
            // heading styles whose number lies in 1 to 9 and equals their level are added when
            // below first and skipped when inside the range. The first entry that is not such a
            // heading, or lies above top, stops the phase without advancing i, so the second phase
            // includes it.
            if (styleList != null && styleList.length > 0) {
                int first = styleList[0];
                // A one-element styleList collapses the range to that single level.
                int top = styleList.length > 1 ? styleList[styleList.length - 1] : first;
                //低于目录起始级别的标题样式加入其他样式，目录级别内的跳过，其余情况结束此阶段
                for (; i < len; i += 2) {
                    token = other.get(i).trim();
                    level = Integer.parseInt(other.get(i + 1).trim());
                    if (token.indexOf(IndexStrings.heading) == -1)
                        break;
                    int end;
                    try {
                        end = Integer.parseInt(token.substring(token.indexOf(IndexStrings.heading) + IndexStrings.heading.length()).trim());
                    } catch (NumberFormatException e) {
                        break;
                    }
                    if (end < 1 || end > 9 || level != end)
                        break;
                    if (level >= first) {
                        if (top < level) {
                            break;
                        }
                        continue;
                    }
                    if (oStyleCode == null)
                        oStyleCode = new StringBuffer(" \\t \"");

                    // item stays true until the first pair is written, so commas go only between
                    // pairs and never before the first.
                    if (!item)
                        oStyleCode.append(",");
                    oStyleCode.append(token);
                    oStyleCode.append(",");
                    oStyleCode.append(String.valueOf(level));
                    item = false;
                }
            }
            //剩余各项全部作为其他样式
            for (; i < len; i += 2) {
                token = other.get(i).trim();
                level = Integer.parseInt(other.get(i + 1).trim());
                if (oStyleCode == null)
                    oStyleCode = new StringBuffer(" \\t \"");
                if (item == false)
                    oStyleCode.append(",");
                item = false;
                oStyleCode.append(token);
                oStyleCode.append(",");
                oStyleCode.append(String.valueOf(level));
            }
            // The closing quote is added only when at least one pair was written; otherwise the
            // result stays empty.
            if (oStyleCode != null) {
                oStyleCode.append("\"");
                tocStyleCode = oStyleCode.toString();
            }
        }
        return tocStyleCode;
    }

    /**
     * 获取StyleRef域代码中的样式号.
     *
     * @param fieldCode
     * @return
     */
    public static String getStylerefNO(String fieldCode) {
        // The trimmed code must start with styleref, ignoring case, followed by a space. The token
        // after the space is returned trimmed, so STYLEREF 12 \l gives 12. A code in any other
        // shape returns null.
        String sign = "styleref";
        if (fieldCode == null || fieldCode.length() <= 0 || !fieldCode.trim().toLowerCase().startsWith(sign))
            return null;
        char[] codes = fieldCode.trim().toCharArray();
        //验正获得有用开关部分
        boolean unBlank = false;
        int begin = sign.length();
        int end = -1;
        int len = codes.length;
        for (int i = begin; i < len; i++) {
            if (i == begin && codes[i] != ' ')
                break;
            // Non-blank characters extend the token. Once a token has started, the first blank
            // after it, or the last character of the code, sets end, and the slice from begin to
            // end inclusive is trimmed.
            if (codes[i] != ' ' && i != len - 1) {
                if (unBlank == false)
                    unBlank = true;
                continue;
            }
            if (unBlank) {
                end = i;
                break;
            }
        }
        if (end > begin) {
            return new String(codes, begin, end - begin + 1).trim();
        }
        return null;
    }

    /**
     * 从一段域代码中获取相关参数的一子字符串。
     *
     * @param fieldCode
     * @return
     */
    private static String getSubCustomText(String fieldCode) {
        // Returns the first argument of the trimmed text. An unquoted token ends at the first
        // space or backslash, while a token opened by a double quote keeps its spaces and ends at
        // the closing quote. A \* or \@ outside quotes ends the scan. "Heading 1,1" \* MERGEFORMAT
        // gives Heading 1,1, Title \* Upper gives Title, and empty or blank input gives an empty
        // string.
        char[] codes = fieldCode.trim().toCharArray();
        int start = -1;
        int end = -1;
        boolean isInFenha = false;
        int len = codes.length;
        for (int i = 0; i < len; i++) {
            if (codes[i] == ' ' || codes[i] == '\\') {
                //当遇到空格字符时，分两步进行
                //第1步：   如果当前字符串中并没被"号包围且当前的字符为'\\'，且后一字符为'*'或'@',
                //        则该field段后为其它开关部分，过程到此结束。
                //第2步：   如果当前token串未被空格中断，则会被认为该token串包含了空格，则放在"号里。
                if (isInFenha == false && codes[i] == '\\' && i + 1 < codes.length &&
                        (codes[i + 1] == '@' || codes[i + 1] == '*'))
                    break;
                // Inside quotes a space only moves end forward, so interior spaces stay in the
                // result. Outside quotes, a blank or backslash after a started token ends it.
                if (start != -1) {
                    if (isInFenha == false)
                        break;
                    end = i;
                }
            } else if (codes[i] != '"') {
                if (start == -1) {
                    start = i;
                    end = i;
                } else {
                    end = i;
                }
            } else {
                //当当前有效断为空，且遇到了第一个'"'时，表示自己的有效断位于'"'内。
                if (start == -1) {
                    isInFenha = true;
                } else
                    break;
            }
        }
        return start == -1 ? "" : new String(codes, start, end + 1 - start);
    }

    /**
     * 在域名称与所代表的基本域类型之间没有一一对应的关系。如，当域名称为"Ref"这个域可以有多个
     * 域定义值。但是，当域名称为"PageRef"这个域就仅仅有一个域定义值，它与"Ref"不可以互换。
     * 所以越明细的域名称对应的域类型越没有混淆可能。
     * 该函数主要用于判断代表域的名称的字符串代表哪一种域。
     *
     * @param fieldName 要查询的域名
     */
    public static int getSuitedFieldIDForName(String fieldName) {
        // Returns 1 for a null or blank name and 2 for anything unrecognised; getFieldName gives
        // neither ID a name. The trimmed, lowered text matches a name when it equals it or starts
        // with it plus a space, so codes with arguments work too. "PAGE \* roman" gives 55, while
        // "PAGEREF x" does not match Page and reaches PageRef (71). The checks return at the first
        // match.
        if (fieldName == null || fieldName.trim().equals("")) {
            return 1;
        }

        fieldName = fieldName.trim().toLowerCase();

        String tem = "AutoNum".toLowerCase();

        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 50;
        }
        tem = "AutoNumLgl".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 51;
        }

        tem = "AutoNumOut".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 52;
        }
        tem = "BarCode".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 53;
        }
        tem = "ListNum".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 54;
        }
        tem = "Page".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 55;
        }

        tem = "RevNum".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 56;
        }
        tem = "Section".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 57;
        }
        tem = "SectionPages".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 58;
        }
        tem = "Seq".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 59;
        }
        tem = "CreateDate".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 75;
        }
        tem = "Date".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 76;
        }
        tem = "EditTime".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 77;
        }
        tem = "PrintDate".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 78;
        }
        tem = "SaveDate".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 79;
        }
        tem = "Time".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 80;
        }
        tem = "Author".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 88;
        }
        tem = "Comments".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 89;
        }
        tem = "DocProperty".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 90;
        }
        tem = "FileName".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 91;
        }
        tem = "FileNamePath".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 92;
        }
        tem = "FileSize".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 93;
        }
        tem = "Info".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 94;
        }
        tem = "Keywords".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 95;
        }
        tem = "LastSavedBy".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 96;
        }
        tem = "NumChars".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 97;
        }
        tem = "NumPages".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 98;
        }
        tem = "NumWords".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 99;
        }
        tem = "Subject".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 100;
        }
        tem = "Template".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 101;
        }
        tem = "Title".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 102;
        }
        tem = "UserAddress".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 109;
        }
        tem = "UserInitials".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 110;
        }
        tem = "UserName".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 111;
        }
        tem = "MergeField".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 117;
        }
        tem = "Option".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 124;
        }
        tem = "Judge".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 125;
        }
        tem = "Custom".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 126;
        }

        tem = "TextPlaceHoder".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 130;
        }
        //以"="开头的为公式域
        if (fieldName.startsWith("=".toLowerCase())) {
            return 60;
        }
        tem = "Advance".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 61;
        }
        tem = "Eq".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 62;
        }
        tem = "Symbol".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 63;
        }
        tem = "Index".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 81;
        }
        tem = "RD".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 82;
        }
        tem = "TA".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 83;
        }
        tem = "TC".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 84;
        }
        tem = "TOA".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 85;
        }
        tem = "TOC".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 86;
        }
        tem = "XE".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 87;
        }
        tem = "AutoText".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 64;
        }
        tem = "AutoTextList".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 65;
        }
        tem = "Hyperlink".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 66;
        }
        tem = "IncludePicture".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 67;
        }
        tem = "IncludeText".toLowerCase();

        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 68;
        }
        tem = "Link".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 69;
        }
        tem = "NoteRef".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 70;
        }
        tem = "PageRef".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 71;
        }
        tem = "Quote".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 72;
        }
        tem = "Ref".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 73;
        }
        tem = "StyleRef".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 74;
        }
        // WorksheetName (49), FilePath (46) and FPCustom (47) are recognised here. getFieldName
        // has no name for 49 or 46 and names 47 Addin, so these IDs do not convert back to their
        // own names.
        tem = "WorksheetName".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 49;
        }
        tem = "DocumentField".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 48;
        }
        tem = "FilePath".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 46;
        }
        tem = "FPCustom".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 47;
        }
        tem = "Addin".toLowerCase();
        if (fieldName.equals(tem) || fieldName.startsWith(tem + " ")) {
            return 134;
        }
        //在此如果不能判断是一合法的域，则返回2
        return 2;
    }

    /**
     * 获取域代码中文字格式开关的索引值
     *
     * @param fieldCode,域名称形式应为[FIELD字符的域定义]
     * @return
     */
    public static int getTextFormat(String fieldCode) {
        // The patterns have the shape used in getNumberFormat but are fully case-insensitive. The
        // returned index is the textFormat argument of getFormatedText. The \* switch needs a
        // space before it, and the first matching keyword wins.
        if (Pattern.compile(".* +\\\\\\* +upper( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 0;
        if (Pattern.compile(".* +\\\\\\* +lower( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 1;
        if (Pattern.compile(".* +\\\\\\* +firstCap( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 2;
        if (Pattern.compile(".* +\\\\\\* +caps( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 3;
        if (Pattern.compile(".* +\\\\\\* +sbchar( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 4;
        if (Pattern.compile(".* +\\\\\\* +dbchar( +.*| *)", Pattern.CASE_INSENSITIVE).matcher(fieldCode).matches())
            return 5;
        return -1;
    }

    /**
     * 获得一段域代码中日期或时间的格式
     *
     * @param formatStr
     * @return
     */
    public static String getTimeDateFormat(String formatStr) {
        // Takes the first \@ switch and returns its plain or quoted argument, so DATE \@
        // "yyyy-MM-dd" gives yyyy-MM-dd. The result is null when there is no \@.
        int index = formatStr.indexOf("\\@");
        if (index != -1) {
            formatStr = formatStr.substring(index + 2).trim();
            return getSubCustomText(formatStr);
        }
        return null;
    }

    /**
     * 获取目录域的前导符开关
     *
     * @param fieldCode
     * @return
     */
    public static int getTocLeader(String fieldCode) {
        // Parses the same way as getIndexLeader, but for the first " \l" switch of a
        // table-of-contents code. A missing or non-numeric value gives 0.
        int leader = 0;
        String temp = fieldCode.toLowerCase();
        int index = temp.indexOf(" \\l");
        if (index != -1) {
            temp = temp.substring(index + 3);
            temp = getSubCustomText(temp);
            if (temp != null && temp.length() > 0) {
                try {
                    leader = Integer.parseInt(temp.trim());
                } catch (NumberFormatException e) {
                }
            }
        }
        return leader;
    }

    /**
     * Inverse of getTocLeader: 0 omits the switch, and other values are written quoted after \l
     * with a leading blank.
     */
    public static String getTocLeaderCode(int tocLeader) {
        if (tocLeader == 0)
            return "";
        return " ".concat("\\l \"").concat(String.valueOf(tocLeader)).concat("\"");
    }

    /**
     * 获取目录域中层次开关的域代码
     *
     * @param style     样式开关值
     * @param styleList 样式组合值
     * @return
     */
    public static String getTocLevelCode(int style, Vector<String> styleList) {
        // A style above 0 writes a fixed range starting at 1, so 3 gives \o "1-3". A style of 0
        // derives the range from styleList pairs. Non-heading names are skipped, the first heading
        // whose number equals its level sets both ends, and later headings raise the upper end
        // only when exactly one level higher. A list with fewer than two entries, or with no
        // usable heading, gives an empty string.
        String tocLevelCode;
        if (style == 0) {
            if (styleList == null || styleList.size() <= 1)
                return "";
            int firstLevel = -1;
            int topLevel = -1;
            for (int i = 0; i < styleList.size(); i += 2) {
                String token = styleList.get(i).trim();
                // The level is parsed outside the try, so every level entry must be an integer
                // string; only a bad heading number is caught.
                int level = Integer.parseInt(styleList.get(i + 1).trim());
                if (token.indexOf(IndexStrings.heading) == -1)
                    continue;
                try {
                    token = token.substring(token.indexOf(IndexStrings.heading) + IndexStrings.heading.length()).trim();
                    int end = Integer.parseInt(token.trim());

                    // A heading whose number is outside 1 to 9, or differs from its level, stops
                    // the scan and keeps the range found so far.
                    if (end < 1 || end > 9 || level != end)
                        break;

                    if (firstLevel == -1) {
                        firstLevel = level;
                        topLevel = firstLevel;
                    } else {
                        // For headings at levels 1, 2 and 4, the range becomes 1-2. Level 4 does
                        // not follow 2, so it is ignored.
                        if (topLevel + 1 == level)
                            topLevel = level;
                    }
                } catch (NumberFormatException nfe) {
                }
            }
            if (firstLevel == -1)
                return "";
            tocLevelCode = " \\o".concat("\"").concat(String.valueOf(firstLevel)).concat("-").concat(String.valueOf(topLevel));
        } else {
            tocLevelCode = " \\o".concat(" \"1-").concat(String.valueOf(style));
        }
        return tocLevelCode.concat("\"");
    }

    /**
     * 获取目录域页码开关
     *
     * @param isPage
     * @return
     */
    public static String getTocPageCode(boolean isPage) {
        // Inverse of hasPage: showing page numbers needs no switch, while hiding them adds \n.
        return isPage ? "" : " ".concat("\\n");
    }

    /**
     * 获取右对齐页码开关
     *
     * @param isAlign
     * @return
     */
    public static String getTocRightCode(boolean isAlign) {
        // Inverse of hasRightAlignTOC: right-aligned numbers need no switch; otherwise \p is
        // added.
        return isAlign ? "" : " ".concat("\\p");
    }

    /**
     * 获取索引域中对应的BookMark名称.
     *
     * @param fieldCode xe代码
     */
    public static String getXEBookmarkName(String fieldCode) {
        // Finds the first " \r" ignoring case and returns its argument, cut from the original text
        // so the bookmark name keeps its case. Without the switch the result is an empty string.
        String result = "";
        String temp = fieldCode.toLowerCase();
        //验证获得引用标记的有效部分
        int index = temp.indexOf(" \\r");
        if (index != -1) {
            temp = fieldCode.substring(index + 3);
            result = getSubCustomText(temp);
        }
        return result;
    }

    /**
     * 获取索引域中对应的交叉引用名称.
     *
     * @param fieldCode xe代码
     */
    public static String getXECrossRef(String fieldCode) {
        // Works like getXEBookmarkName, but for the " \t" text, so XE "Fruit" \t "See Apple" gives
        // See Apple.
        String result = "";
        String temp = fieldCode.toLowerCase();
        //验证获得交叉引用的有效部分
        int index = temp.indexOf(" \\t");
        if (index != -1) {
            temp = fieldCode.substring(index + 3);
            result = getSubCustomText(temp);
        }
        return result;
    }

    /**
     * 获取当前key的自定义项
     *
     * @param fieldCode xe域代码
     */
    public static String getXEEntry(String fieldCode) {
        // The entry is the first argument after a recognised field name, so XE "Fruit:Apple" \b
        // gives Fruit:Apple. getXELevel and getXESubEntry read its colon-separated parts.
        return getCustomText(fieldCode);
    }

    /**
     * 获取索引标识点对应的一个XE域名称
     *
     * @param entry    对应索引标识点Entry项
     * @param subEntry 对应的SubEntry项
     * @return
     */
    public static String getXEEntryCode(String entry, String subEntry) {
        // Quotes the entry after a leading blank. :subEntry is appended only when subEntry has
        // more than one character, so Fruit and Apple give "Fruit:Apple".
        String usedStr = " ".concat("\"").concat(entry);
        if (subEntry != null && subEntry.length() > 1)
            usedStr = usedStr.concat(":").concat(subEntry);
        usedStr = usedStr.concat("\"");
        return usedStr;
    }

    /**
     * 获取索引条目对象的类型
     *
     * @param subKey XE域名称字符
     * @return 返回订阶数
     */
    public static int getXELevel(String subKey) {
        if (subKey == "")
            return -1;
        // Counts colon-separated parts, capped at 9, so "a:b:c" gives 3. StringTokenizer skips
        // empty parts, so "a::b" counts 2.
        StringTokenizer token = new StringTokenizer(subKey, ":");
        int size = token.countTokens();
        return size > 9 ? 9 : size;
    }

    /**
     * Returns " \b" when bold is set; isXEPageNumBold detects that switch.
     */
    public static String getXEPageBoldCode(boolean bold) {
        return bold ? " ".concat("\\b") : "";
    }

    /**
     * 获取索引页码开关
     *
     * @param isItalic
     * @return
     */
    public static String getXEPageItalic(boolean isItalic) {
        // Returns " \i" when isItalic is set; isXEPageNumItalic detects that switch.
        return isItalic ? " ".concat("\\i") : "";
    }

    /**
     * 获取索引域的页码开关类型
     *
     * @param fieldCode xe域代码
     * @return
     */
    public static int getXEPageType(String fieldCode) {
        // \t is checked before \r, so a code with both gives 0, and a code with neither gives 1.
        // These values are the flag argument of getXETypeCode.
        if (hasSwitch(fieldCode, "\\t", true))
            return 0;
        if (hasSwitch(fieldCode, "\\r", true))
            return 2;
        return 1;
    }

    /**
     * 获取XE域中指定的子XE Key字符串。
     *
     * @param key   XE域名称字符
     * @param index 要获得第几个值
     * @return 返回Key值
     */
    public static String getXESubEntry(String key, int index) {
        // index counts from 1, so ("a:b", 2) gives b. An index of 0, or one past the last part,
        // returns the whole key; ("a:b", 3) gives a:b.
        StringTokenizer token = new StringTokenizer(key, ":");
        String temp;
        int i = 0;
        while (token.hasMoreTokens()) {
            temp = token.nextToken();
            i++;
            if (i == index)
                return temp;
        }
        return key;
    }

    /**
     * 获取索引标识点指定类型名称
     *
     * @param flag XE的页码类型
     * @param item 目标值
     */
    public static String getXETypeCode(int flag, String item, String bookmarkName) {
        // Flag 0 writes a quoted \t switch with item, and flag 2 writes a quoted \r switch with
        // bookmarkName. Flag 1 and any other value write nothing, matching getXEPageType.
        String usedStr;
        switch (flag) {
            case 0:
                usedStr = " ".concat("\\t \"").concat(item);
                break;
            case 2:
                usedStr = " ".concat("\\r \"").concat(bookmarkName);
                break;
            default:
                return "";
        }
        usedStr = usedStr.concat("\"");
        return usedStr;
    }

    /**
     * 判断域代码中是否含有\p开关。
     *
     * @param fieldCode
     * @return
     */
    public static boolean hasAbsPathSwitchPoint(String fieldCode) {
        // Lowers and trims the code and looks only at the first \p. The result is true when \p
        // ends the code or a blank follows it.
        String temp = fieldCode.toLowerCase().trim();
        int index = temp.indexOf("\\p");
        if (index >= 0) {
            index += 2;
            if (index == temp.length())
                return true;
            temp = temp.substring(index, temp.length() - 1);
            if (temp.equals("") || temp.startsWith(" "))
                return true;
        }
        return false;
    }

    /**
     * 是否首字母项为字母的首字母作为分组标题
     *
     * @param indexCode
     * @return
     */
    public static boolean hasIndexHeader(String indexCode) {
        // True when \h appears as a separate word, with or without a following argument.
        return hasSwitch(indexCode, "\\h", true);
    }

    /**
     * 判断索引域代码中\h开关之后是否指定了分组标题内容，没有指定时结果为false。
     *
     * @param indexCode 索引域代码
     * @return
     */
    public static boolean hasIndexHeaderContent(String indexCode) {
        // True when the first " \h" switch is followed by a non-empty plain or quoted argument.
        // INDEX \h "A" is true, and INDEX \h alone is false.
        String temp = indexCode.toLowerCase();
        int index = temp.indexOf(" \\h");
        if (index != -1) {
            temp = indexCode.substring(index + 3);
            temp = getSubCustomText(temp);
            if (temp != null && temp.length() > 0)
                return true;
        }
        return false;
    }

    /**
     * 是否采用大纲结构
     *
     * @param fieldCode
     */
    public static boolean hasOutline(String fieldCode) {
        return hasSwitch(fieldCode, "\\u", true);
    }

    /**
     * 根据给定的域代码，返回目录域的页码状态。
     *
     * @param fieldCode 域代码
     * @return
     */
    public static boolean hasPage(String fieldCode) {
        // Page numbers are shown unless the code holds a separate \n switch, the one
        // getTocPageCode writes to hide them.
        return !hasSwitch(fieldCode, "\\n", true);
    }

    /**
     * 是否右对齐页码
     *
     * @param fieldCode
     * @return
     */
    public static boolean hasRightAlign(String fieldCode) {
        return hasSwitch(fieldCode, "\\e", true);
    }

    public static boolean hasRightAlignTOC(String fieldCode) {
        // Right alignment is the default for table-of-contents codes, and a separate \p switch
        // turns it off. In hasRightAlign, by contrast, the \e switch turns alignment on.
        return !hasSwitch(fieldCode, "\\p", true);
    }

    /**
     * 用于判断一段域代码中是否启用了开关name。
     * 要求没有对两端多附加空格。
     *
     * @param fieldCode      域代码符段
     * @param name           要进行判断的开关代码名称
     * @param ignoreReSCheck 是否忽略大小写
     * @return
     */
    public static boolean hasSwitch(String fieldCode, String name, boolean ignoreReSCheck) {
        // A switch counts only as a separate word: the code ends with a space plus name, or name
        // appears with a space on each side. INDEX \r \h contains \r, but INDEX \rx does not. A
        // switch at the very start of the code, or one preceded by a tab, is not found, so callers
        // pass codes that begin with the field name. Both strings are lowered only when
        // ignoreReSCheck is true.
        boolean result = false;
        if (ignoreReSCheck) {
            fieldCode = fieldCode.toLowerCase();
            name = name.toLowerCase();
        }
        result = (fieldCode.endsWith(" " + name) || fieldCode.indexOf(" " + name + " ") != -1);
        return result;
    }

    /**
     * 该索引域的页码是不是加粗的
     *
     * @param fieldCode
     * @return
     */
    public static boolean isXEPageNumBold(String fieldCode) {
        // Detects the separate \b switch that getXEPageBoldCode writes.
        return hasSwitch(fieldCode, "\\b", true);
    }

    /**
     * 该索引域的页码是不是倾斜的
     *
     * @param fieldCode
     * @return
     */
    public static boolean isXEPageNumItalic(String fieldCode) {
        // Detects the separate \i switch that getXEPageItalic writes.
        return hasSwitch(fieldCode, "\\i", true);
    }

}
