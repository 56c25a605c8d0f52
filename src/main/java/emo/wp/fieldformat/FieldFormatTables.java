/*
 * Holds static lookup tables for inserting and formatting document fields, with no methods or
 * state beyond the arrays themselves. One group pairs display labels with the field-code switch
 * text at the same index, for example CaseOptions with CaseSwitches and DateSamples with
 * DateFormats. A second group is indexed by field number from 0 to 80 and gives, for each field,
 * its code name, syntax, display name, description, format-option labels and switch strings, with
 * null where a field has no entry. Several per-field tables hold references to the same inner
 * arrays, so an edit to one inner array shows up in every slot that points to it.
 */
package emo.wp.fieldformat;

import app.ui.widget.ListConstants;
import emo.format.tables.AttrTables;
import emo.resource.format.BulletStrings;
import emo.resource.object.wpconstants.WpmodelObj;

/**
 * Only static arrays live here. Array fields declared final can still have their elements
 * reassigned by any code that can see them, so callers should treat every table as read-only.
 */
public class FieldFormatTables {

    /**
     * Five display labels for vertical positions; callers pick one by index, so their order
     * matters.
     */
    public static final String[] PagePositions = {
            "页面顶端(页眉)", "页面底端(页脚)",
            "页面纵向中心", "纵向内侧",
            "纵向外侧"};

    /**
     * Five horizontal alignment labels, read by index like PagePositions.
     */
    public static final String[] AlignmentOptions = {"左侧", "居中", "右侧", "内侧", "外侧"};

    /**
     * Five separator strings read by index; two slots hold the same text, so a lookup from
     * separator text back to an index cannot tell them apart.
     */
    public static final String[] Separators = {"-", ".", ":", "—", "-"};

    /**
     * Ten category labels, the same count as FieldTypeGroups; index 0 is the all-categories entry,
     * matching FieldTypeIdsMain, the group that holds every id.
     */
    final static String[] ReferenceCategories = {
            "(全部)", "编号", "公式",
            "链接和引用", "日期和时间",
            "索引和目录", "文档信息", "用户信息",
            "邮件合并", "模板"
    };

    /**
     * Numbering-style display labels for a picker; no switch array of the same length is declared
     * in this class, so any mapping from these labels to switches lives elsewhere.
     */
    public static final String[] NumberingFormatsA = {
            "1,2,3,…", "\u2488,\u2489,\u248a \u2026", "\u2474,\u2475,\u2476 \u2026", "\u2460,\u2461,\u2462 \u2026", "- 1 -,- 2 -,- 3 - \u2026",
            "a,b,c,…", "A,B,C,…", "i,ii,iii,…", "I,II,III,…",
            ListConstants.ordinalLabels, ListConstants.numberLabels, ListConstants.wordLabels, // choice: ListConstants holds these three labels as ordinalLabels "1st,2nd,3rd", numberLabels "One,Two,Three", wordLabels "First,Second,Third" (Ordinal, CardText, OrdText)
            "一,二,三(简) …", "壹,贰,叁 …", "\u3220,\u3221,\u3222 \u2026",
            "甲,乙,丙 …", "子,丑,寅 …", "一,二,三 …", "一,十,百 …", "壱,弐,参 …",
            "一,二,三, 万…", "\uff71,\uff72,\uff73 \u2026", "\uff72,\uff9b,\uff8a \u2026", "半角 …", "全角 …"};

    /**
     * A second ordering of numbering-style labels, with extra full-width and traditional-Chinese
     * styles at the end; it is read by index, so inserting an entry shifts every later choice.
     */
    public static final String[] NumberingFormatsB = {
            "1,2,3,…", "a,b,c,…", "A,B,C,…", "i,ii,iii,…", "I,II,III,…",
            ListConstants.ordinalLabels, ListConstants.numberLabels, ListConstants.wordLabels, // choice: ListConstants holds these three labels as ordinalLabels "1st,2nd,3rd", numberLabels "One,Two,Three", wordLabels "First,Second,Third" (Ordinal, CardText, OrdText)
            "一,二,三(简) …", "壹,贰,叁 …", "甲,乙,丙 …", "子,丑,寅 …",
            "\u2488,\u2489,\u248a \u2026", "\u2474,\u2475,\u2476 \u2026", "\u2460,\u2461,\u2462 \u2026", "\u3220,\u3221,\u3222 \u2026", "- 1 -,- 2 -,- 3 - \u2026",
            "一,二,三 …", "一,十,百 …", "壱,弐,参 …", "一,二,三, 万…",
            "\uff71,\uff72,\uff73 \u2026", "\uff72,\uff9b,\uff8a \u2026", "半角 …", "\uff11,\uff12,\uff13,\u2026",
            "一,二,三(繁) …", "壹,貳,參 …"};

    /**
     * Eleven labels that line up one-to-one with NumberingSwitchesC; for example index 3,
     * "a,b,c,…", maps to "\* alphabetic", and index 2, "全角 …", maps to "\* DBCHAR".
     */
    public static final String[] NumberingFormatsC = {
            "1,2,3,…", "- 1 -,- 2 -,- 3 - \u2026", "全角 …",
            "a,b,c,…", "A,B,C,…", "i,ii,iii,…", "I,II,III,…",
            "一,二,三(简) …", "壹,贰,叁 …", "甲,乙,丙 …", "子,丑,寅 …"};

    /**
     * Switch text for the labels in NumberingFormatsC at the same index; both arrays hold 11
     * entries, and they must stay in step when either one is edited.
     */
    public static final String[] NumberingSwitchesC = {
            "\\* Arabic", "\\* ArabicDash", "\\* DBCHAR", "\\* alphabetic", "\\* ALPHABETIC",
            "\\* roman", "\\* ROMAN", "\\* CHINESENUM3", "\\* CHINESENUM2", "\\* ZODIAC1", "\\* ZODIAC2"};

    /**
     * Fifteen labels used as the format options for field 5 (PAGE), paired by index with
     * FormatSwitchesCase; the last label, "使用默认编号", maps to an empty switch string, so choosing it
     * adds no format switch.
     */
    protected static final String[] NumberingFormatsD = {
            "1,2,3,…", "- 1 -,- 2 -,- 3 - \u2026",
            "a,b,c,…", "A,B,C,…", "i,ii,iii,…", "I,II,III,…",
            "一,二,三(简) …", "壹,贰,叁 …", "甲,乙,丙 …", "子,丑,寅 …",
            "\u2488,\u2489,\u248a \u2026", "\u2474,\u2475,\u2476 \u2026", "\u2460,\u2461,\u2462 \u2026", "\u3220,\u3221,\u3222 \u2026", "使用默认编号"};

    /**
     * Seventeen labels paired by index with FormatSwitchesOrdinal, used by fields 6–8, 27, 43 and
     * 47–49; index 0, BulletStrings.styleNone, maps to "", and index 9, "壹,贰,叁 …", maps to "\*
     * CHINESENUM2".
     */
    public static final String[] NumberingFormatsE = {
            BulletStrings.styleNone, "1,2,3,…",
            "a,b,c,…", "A,B,C,…", "i,ii,iii,…", "I,II,III,…",
            ListConstants.ordinalLabels, ListConstants.numberLabels, ListConstants.wordLabels, // choice: ListConstants holds these three labels as ordinalLabels "1st,2nd,3rd", numberLabels "One,Two,Three", wordLabels "First,Second,Third" (Ordinal, CardText, OrdText)
            "壹,贰,叁 …", "一,二,三(简) …", "甲,乙,丙 …", "子,丑,寅 …",
            "\u2488,\u2489,\u248a \u2026", "\u2474,\u2475,\u2476 \u2026", "\u2460,\u2461,\u2462 \u2026", "\u3220,\u3221,\u3222 \u2026"};

    /**
     * Thirteen labels that line up with the first 13 entries of NumberingFormatsG; for example
     * index 1, "A,B,C,…", maps to "\* ALPHABETIC".
     */
    public static final String[] NumberingFormatsF = {
            "1,2,3,…",
            "A,B,C,…", "a,b,c,…", "I,II,III,…", "i,ii,iii,…",
            "\u2488,\u2489,\u248a \u2026", "\u2474,\u2475,\u2476 \u2026", "\u2460,\u2461,\u2462 \u2026",
            "一,二,三(简) …", "壹,贰,叁 …", "甲,乙,丙 …", "子,丑,寅 …",
            "\u3220,\u3221,\u3222 \u2026"};

    /**
     * Switch text for NumberingFormatsF at the same index; this array has one more entry, a
     * trailing empty string at index 13, so it cannot be indexed past 12 with a label position
     * from NumberingFormatsF.
     */
    public static final String[] NumberingFormatsG = {
            "\\* Arabic", "\\* ALPHABETIC", "\\* alphabetic", "\\* ROMAN", "\\* roman",
            "\\* GB1", "\\* GB2", "\\* GB3", "\\* CHINESENUM3", "\\* CHINESENUM2",
            "\\* ZODIAC1", "\\* ZODIAC2", "\\* GB4", ""};

    /**
     * Despite the name, it holds display labels, not switches: the entries of NumberingFormatsC
     * with the dash style at index 1 and the full-width style at index 2 removed.
     */
    public static final String[] FormatSwitchesGb = {
            "1,2,3,…",
            "a,b,c,…", "A,B,C,…", "i,ii,iii,…", "I,II,III,…", "一,二,三(简) …",
            "壹,贰,叁 …", "甲,乙,丙 …", "子,丑,寅 …"};

    /**
     * Switch list for fields whose option list is NumberingFormatsE; index 0 is empty so the first
     * option adds no switch, and the two arrays must keep the same length of 17.
     */
    public static final String[] FormatSwitchesOrdinal = {
            "", "\\* Arabic", "\\* alphabetic", "\\* ALPHABETIC", "\\* roman", "\\* ROMAN",
            "\\* Ordinal", "\\* CardText", "\\* OrdText",
            "\\* CHINESENUM2", "\\* CHINESENUM3",
            "\\* ZODIAC1", "\\* ZODIAC2",
            "\\* GB1", "\\* GB2", "\\* GB3", "\\* GB4"};

    /**
     * Switch list paired with NumberingFormatsD for field 5; both have 15 entries, and the final
     * "" matches the use-default label.
     */
    public final static String[] FormatSwitchesCase = {
            "\\* Arabic", "\\* ArabicDash", "\\* alphabetic", "\\* ALPHABETIC", "\\* roman", "\\* ROMAN",
            "\\* CHINESENUM3", "\\* CHINESENUM2",
            "\\* ZODIAC1", "\\* ZODIAC2",
            "\\* GB1", "\\* GB2", "\\* GB3", "\\* GB4",
            ""};

    /**
     * Seven case and width labels paired by index with CaseSwitches; for example index 3, "首字符大写",
     * maps to "\* FirstCap", and index 0 maps to no switch.
     */
    public static final String[] CaseOptions = {
            BulletStrings.styleNone, "大写", "小写", "首字符大写", "词首字符大写", "半角 …", "全角 …"};

    /**
     * Category groups of field ids; this first group holds all 42 ids of the other nine groups in
     * a different order, and FieldTypeGroups puts it at index 0. These ids run from 55 to 126, so
     * they are not positions in the per-field tables below, whose largest index is 80.
     */
    final static int[] FieldTypeIdsMain = {
            60, 88, 64, 89, 75,
            126, 76, 90, 77, 91,
            92, 93, 81, 94, 125,
            95, 96, 117, 70, 97,
            98, 99, 124, 55, 71,
            78, 73, 56, 79, 57,
            58, 59, 74, 100, 101,
            80, 102, 86, 109, 110,
            111, 87};

    /**
     * Id groups for the later entries of FieldTypeGroups; FieldTypeGroups stores references to
     * these arrays, so editing an element here also changes the grouped view.
     */
    final static int[] FieldTypeIds55To59 = {55, 56, 57, 58, 59};

    /**
     * Its values are not in ascending order, so code that searches it must scan rather than
     * binary-search.
     */
    final static int[] FieldTypeIds64To74 = {64, 70, 71, 74, 73};

    final static int[] FieldTypeIds75To80 = {75, 76, 77, 78, 79, 80};

    final static int[] FieldTypeIds81To87 = {81, 86, 87};

    final static int[] FieldTypeIds88To102 = {88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102};

    final static int[] FieldTypeIds109To111 = {109, 110, 111};

    final static int[] FieldTypeId117 = {117};

    final static int[] FieldTypeIds124To126 = {124, 125, 126};

    /**
     * FieldTypeGroups, declared after this array, lists these groups in the order
     * FieldTypeIdsMain, 55–59, 60, 64–74, 75–80, 81–87, 88–102, 109–111, 117, 124–126, so a
     * group's position is its index there.
     */
    final static int[] FieldTypeId60 = {60};
    /** An array for all the field categories, each item contains field types of a category. */
    final static int[][] FieldTypeGroups = {
            FieldTypeIdsMain,
            FieldTypeIds55To59,
            FieldTypeId60,
            FieldTypeIds64To74,
            FieldTypeIds75To80,
            FieldTypeIds81To87,
            FieldTypeIds88To102,
            FieldTypeIds109To111,
            FieldTypeId117,
            FieldTypeIds124To126};

    /**
     * Syntax hints indexed by field number, 81 entries for indices 0 to 80, with null for numbers
     * that have no hint; square brackets mark the parts written as optional, for example index 26
     * gives the DATE syntax with an optional "\@" picture.
     */
    final static String[] FieldCodeSyntax = {
            // 0-4
            null, null, null, null, null,
            // 5 - 9
            "PAGE [\\* Format Switch ]", "REVNUM", "SECTION", "SECTIONPAGES", "SEQ Identifier [Bookmark] [Switches]",
            // 10-14
            null, null, null, null, "AUTOTEXT AutoTextEntry ",
            // 15-19
            null, null, null, null, null,
            // 20-24
            "NOTEREF Bookmark [Switches]", "PAGEREF Bookmark [\\* Format Switch]", null, "REF Bookmark [Switches]",
            "STYLEREF StyleIdentifier [Switches]",
            // 25-29
            "CREATEDATE [ \\@ \"Date-Time Picture\"] [Switches]", "DATE [ \\@ \"Date-Time Picture\"] [Switches]",
            "EDITTIME", "PRINTDATE [\\@ \"Date-Time Picture\"] [Switches]", "SAVEDATE [\\@ \"Date-Time Picture\"] [Switches]",
            // 30-34
            "TIME [\\@ \"Date-Time Picture\"]", "INDEX [Switches]", null, null, null,
            // 35-39
            null, "TOC [Switches]", "XE \"Text\" [Switches]", "AUTHOR [\"NewName\"]", "COMMENTS [\"NewComments\"]",
            // 40-44
            "DOCPROPERTY \"Name\"", "FILENAME [Switches]", "FILENAMEPATH [Switches]", "FILESIZE [Switches]", "[INFO] Infotype [\"NewValue\"]",
            // 45-49
            "KEYWORDS [\"NewKeywords\"]", "LASTSAVEDBY", "NUMCHARS", "NUMPAGES", "NUMWORDS",
            // 50-54
            "SUBJECT [\"NewSubject\"]", "TEMPLATE [Switches]", "TITLE [\"NewTitle\"]", null, null,
            // 55-59
            null, null, null, null, "USERNAME [\"NewName\"]",
            // 60-64
            "USERADDRESS [\"NewAddress\"]", "USERNAME [\"NewName\"] ", null, null, null,
            // 65-69
            null, null, "MERGEFIELD FieldName [Switches]", null, null,
            // 70-74
            null, null, null, null, "OPTION [\\& pattern Switch]",
            // 75-80
            "JUDGE [\\& pattern Switch]", "CUSTOM  [\"CustomText\"][\\* Format Switch]", "LASTPRINTED", "REVISION [Switches]",
            "PAGEINSECTION", "TEXTPLACEHOLDER [\\* Format Switch ]"};

    /**
     * Field-code keywords by field number, parallel to FieldCodeSyntax and FieldTypeNames; for
     * example index 23 yields "REF", FieldTypeNames[23] yields "Ref", and FieldDescriptions[23]
     * yields its description. A null slot here does not imply that the other tables are null at
     * that index; index 10, for instance, has a type name but no code name.
     */
    public final static String[] FieldCodeNames = {
            // 0-4
            null, null, null, null, null,
            // 5 - 9
            "PAGE", "REVNUM", "SECTION", "SECTIONPAGES", "SEQ",
            // 10-14
            null, null, null, null, "AUTOTEXT",
            // 15-19
            null, null, null, null, null,
            // 20-24
            "NOTEREF", "PAGEREF", null, "REF", "STYLEREF",
            // 25-29
            "CREATEDATE", "DATE", "EDITTIME", "PRINTDATE", "SAVEDATE",
            // 30-34
            "TIME", "INDEX", null, null, null,
            // 35-39
            null, "TOC", "XE", "AUTHOR", "COMMENTS",
            // 40-44
            "DOCPROPERTY", "FILENAME", "FILENAMEPATH", "FILESIZE", "INFO",
            // 45-49
            "KEYWORDS", "LASTSAVEDBY", "NUMCHARS", "NUMPAGES", "NUMWORDS",
            // 50-54
            "SUBJECT", "TEMPLATE", "TITLE", null, null,
            // 55-59
            null, null, null, null, "USERADDRESS",
            // 60-64
            "USERINITIALS", "USERNAME", null, null, null,
            // 65-69
            null, null, "MERGEFIELD", null, null,
            // 70-74
            null, null, null, null, "OPTION",
            // 75-80
            "JUDGE", "CUSTOM", "LASTPRINTED", "REVISION",
            "PAGEINSECTION", "REVISION"};

    /**
     * Seven number-format patterns paired by index with NumberFormatSwitches; index 4 takes its
     * pattern from WpmodelObj.NUMBER_SHOW_4 instead of a literal.
     */
    public static final String[] NumberFormats = {"0", "0.00", "#,##0", "#,##0.00", WpmodelObj.NUMBER_SHOW_4, "0%", "0.00%"};

    /**
     * Each entry wraps the pattern at the same index of NumberFormats in a \# switch with quotes;
     * for example "0.00" at index 1 becomes \# "0.00". The two arrays must keep the same order and
     * length of 7.
     */
    public static final String[] NumberFormatSwitches = {"\\# \"0\"", "\\# \"0.00\"", "\\# \"#,##0\"", "\\# \"#,##0.00\"", "\\# \"\uffe5#,##0.00;(\uffe5#,##0.00)\"", "\\# \"0%\"", "\\# \"0.00%\""};

    /**
     * A one-entry list holding only an empty switch; field 14 uses it, so its only choice adds
     * nothing to the field code.
     */
    final static String[] NoSwitch = {""};

    /**
     * Switch list for field 20, in the same order as ReferenceSwitchHelp, whose lines begin \f, \h
     * and \p.
     */
    final static String[] FormatOptionSwitches = {"\\f", "\\h", "\\p"};

    /**
     * Case switches paired by index with CaseOptions; both hold 7 entries, and index 0 is empty so
     * the none option leaves the field code unchanged.
     */
    final static String[] CaseSwitches = {"", "\\* Upper", "\\* Lower", "\\* FirstCap", "\\* Caps", "\\* SBCHAR", "\\* DBCHAR"};

    /**
     * Six switch flags used for field 24; FieldSwitchSets[24] holds the same six strings in a
     * separate array.
     */
    final static String[] SwitchFlags = {"\\l", "\\n", "\\p", "\\r", "\\t", "\\w"};

    /**
     * Twenty-one "\@" picture switches paired by index with DateSamples, which shows how each
     * picture renders one fixed date; entries with [DBNum1] pair with samples written in Chinese
     * numerals.
     */
    final static String[] DateFormats = {
            "\\@ [DBNum1]yyyy年M月d日",
            "\\@ [DBNum1]yyyy年M月",
            "\\@ [DBNum1]M月d日",
            "\\@ yyyy年M月d日",
            "\\@ yyyy年M月",
            "\\@ M月d日",
            "\\@ aaaa",
            "\\@ yyyy-M-d",
            "\\@ yyyy-M-d h:mm AM/PM",
            "\\@ yyyy-M-d h:mm",
            "\\@ yy-M-d",
            "\\@ M-d",
            "\\@ M-d-yy",
            "\\@ MM-dd-yy",
            "\\@ d-mmm",
            "\\@ d-mmm-yy",
            "\\@ dd-mmm-yy",
            "\\@ mmm-yy",
            "\\@ mmmm-yy",
            "\\@ mmmmm",
            "\\@ mmmmm-yy"};

    /**
     * Ten time picture switches paired by index with TimeSamples; for example index 1, "\@ h:mm
     * AM/PM", pairs with the 12-hour sample "2:30 PM".
     */
    final static String[] TimeFormats = {"\\@ k:mm", "\\@ h:mm AM/PM", "\\@ k:mm:ss", "\\@ h:mm:ss AM/PM", "\\@ k时mm分", "\\@ k时mm分ss秒", "\\@ 上午/下午h时mm分", "\\@ 上午/下午h时mm分ss秒", "\\@ [DBNum1]k时mm分", "\\@ [DBNum1]上午/下午h时mm分"};

    /**
     * Two "\&" mode switches for field 74, paired by index with SelectionLabels.
     */
    final static String[] SelectionModes = {"\\& UNSELECTED", "\\& SELECTE"};

    /**
     * Two "\&" mode switches for field 75, paired by index with JudgeLabels.
     */
    final static String[] PosNegModes = {"\\& POSITIVE", "\\& NEGATIVE"};

    /**
     * Switch list for each field number, 0 to 80; where the label list in FieldFormatOptions at
     * the same field number has the same length, a chosen label index also picks its switch. For
     * example, field 26 pairs DateSamples with DateFormats, and field 74 pairs SelectionLabels
     * with SelectionModes. Slots hold shared arrays, so several fields point to one object.
     */
    final static String[][] FieldSwitchGroups = {
            // 0-4
            null, null, null, null, null,
            // 5 - 9
            FormatSwitchesCase, FormatSwitchesOrdinal, FormatSwitchesOrdinal, FormatSwitchesOrdinal, null,
            // 10-14
            null, null, null, null, NoSwitch,
            // 15-19
            null, null, null, null, null,
            // 20-24
            FormatOptionSwitches, FormatSwitchesOrdinal, null, CaseSwitches, SwitchFlags,
            // 25-29
            DateFormats, DateFormats, FormatSwitchesOrdinal, DateFormats, DateFormats,
            // 30-34
            TimeFormats, null, null, null, null,
            // 35-39
            null, null, null, CaseSwitches, CaseSwitches,
            // 40-44
            null, CaseSwitches, CaseSwitches, FormatSwitchesOrdinal, CaseSwitches,
            // 45-49
            CaseSwitches, CaseSwitches, FormatSwitchesOrdinal, FormatSwitchesOrdinal, FormatSwitchesOrdinal,
            // 50-54
            CaseSwitches, CaseSwitches, CaseSwitches, null, null,
            // 55-59
            null, null, null, null, CaseSwitches,
            // 60-64
            CaseSwitches, CaseSwitches, null, null, null,
            // 65-69
            null, null, CaseSwitches, null, null,
            // 70-74
            null, null, null, null, SelectionModes,
            // 75-79
            PosNegModes, CaseSwitches, null, null, null,
            // 80
            null
    };

    /**
     * Extra switch letters each field number accepts, as small inline arrays; for example field 21
     * allows "\h" and "\p", the same switches that FieldSwitchHelpGroups[21] describes. Null means
     * no extra switches are listed for that field.
     */
    final static String[][] FieldSwitchSets = {
            // 0-4
            null, null, null, null, null,
            // 5 - 9
            null, null, null, null, null,
            // 10-14
            null, null, null, null, null,
            // 15-19
            null, null, null, null, null,
            // 20-24
            {"\\f", "\\h", "\\p"}, {"\\h",
                    "\\p"}, null, {"\\f", "\\h",
                    "\\n", "\\p", "\\r", "\\t", "\\w"}, {"\\l", "\\n", "\\p", "\\r", "\\t", "\\w"},
            // 25-29
            null, {"\\l"}, null, null, null,
            // 30-34
            null, null, null, null, null,
            // 35-39
            null, null, null, null, null,
            // 40-44
            null, {"\\p"}, null, {"\\k", "\\m"}, null,
            // 45-49
            null, null, null, null, null,
            // 50-54
            null, {"\\p"}, null, null, null,
            // 55-59
            null, null, null, null, null,
            // 60-64
            null, null, null, null, null,
            // 65-69
            null, null, null, null, null,
            // 70-74
            null, null, null, null, null,
            // 75-79
            null, null, null, null, null,
            // 80
            null};

    /**
     * Display names by field number, 0 to 80; index 10 has a name, "= (Formula)", even though
     * FieldCodeNames[10] is null, so callers must not infer one table's nulls from another's.
     */
    public final static String[] FieldTypeNames = {
            // 0-4
            null, null, null, null, null,
            // 5 - 9
            "Page", "RevNum", "Section", "SectionPages", "Seq",
            // 10-14
            "= (Formula)", null, null, null, "AutoText",
            // 15-19
            null, null, null, null, null,
            // 20-24
            "NoteRef", "PageRef", null, "Ref", "StyleRef",
            // 25-29
            "CreateDate", "Date", "EditTime", "PrintDate", "SaveDate",
            // 30-34
            "Time", "Index", null, null, null,
            // 35-39
            null, "TOC", "XE", "Author", "Comments",
            // 40-44
            "DocProperty", "FileName", "FileNamePath", "FileSize", "Info",
            // 45-49
            "Keywords", "LastSavedBy", "NumChars", "NumPages", "NumWords",
            // 50-54
            "Subject", "Template", "Title", null, null,
            // 55-59
            null, null, null, null, "UserAddress",
            // 60-64
            "UserInitials", "UserName", null, null, null,
            // 65-69
            null, null, "MergeField", null, null,
            // 70-74
            null, null, null, null, "Option",
            // 75-79
            "Judge", "Custom", null, null, null,
            // 80
            null
    };

    /**
     * Rendered examples for DateFormats, one per picture at the same index; both hold 21 entries
     * and must stay aligned if either array is edited.
     */
    final static String[] DateSamples = {
            "二\u25cb\u25cb三年八月九日",
            "二\u25cb\u25cb三年八月",
            "八月九日",
            "2003年8月9日",
            "2003年8月",
            "8月9日",
            "星期六",
            "2003-8-9",
            "2003-8-9 1:30 PM",
            "2003-8-9 13:30",
            "03-8-9",
            "8-9",
            "8-9-03",
            "08-09-03",
            "9-Aug",
            "9-Aug-03",
            "09-Aug-03",
            "Aug-03",
            "August-03",
            "A",
            "A-03"};

    /**
     * Rendered examples for TimeFormats at the same index; the last two spell the hour and minute
     * in Chinese numerals, matching the [DBNum1] pictures.
     */
    final static String[] TimeSamples = {
            "14:30",
            "2:30 PM",
            "14:30:00",
            "2:30:00 PM",
            "14时30分",
            "14时30分00秒",
            "下午2时30分",
            "下午2时30分00秒",
            "十四时三十分",
            "下午二时三十分"};

    /**
     * Labels for the two SelectionModes switches, in the same order.
     */
    final static String[] SelectionLabels = {"非选中模式", "选中模式"};

    /**
     * Labels for the two PosNegModes switches, in the same order.
     */
    final static String[] JudgeLabels = {"肯定模式", "否定模式"};

    /**
     * Label lists shown as format choices for each field number, 0 to 80; fields 40 and 44 take
     * their lists from AttrTables when this class initialises, so a later reassignment of those
     * fields in AttrTables is not seen here. Null means the field offers no format list.
     */
    public final static String[][] FieldFormatOptions = {
            // 0-4
            null, null, null, null, null,
            // 5 - 9
            NumberingFormatsD, NumberingFormatsE, NumberingFormatsE, NumberingFormatsE, null,
            // 10-14
            null, null, null, null, NumberingFormatsE,
            // 15-19
            null, null, null, null, null,
            // 20-24
            NumberingFormatsE, NumberingFormatsE, null, NumberingFormatsE, CaseOptions,
            // 25-29
            DateSamples, DateSamples, NumberingFormatsE, DateSamples, DateSamples,
            // 30-34
            TimeSamples, null, null, null, null,
            // 35-39
            null, null, null, CaseOptions, CaseOptions,
            // 40-44
            AttrTables.documentPropertyNames, CaseOptions, CaseOptions, NumberingFormatsE, AttrTables.summaryPropertyNames,
            // 45-49
            CaseOptions, CaseOptions, NumberingFormatsE, NumberingFormatsE,
            NumberingFormatsE,
            // 50-54
            CaseOptions, CaseOptions, CaseOptions, null, null,
            // 55-59
            null, null, null, null, CaseOptions,
            // 60-64
            CaseOptions, CaseOptions, null, null, null,
            // 65-69
            null, null, CaseOptions, null, null,
            // 70-74
            null, null, null, null, SelectionLabels,
            // 75-79
            JudgeLabels, CaseOptions, null, null, null,
            // 80
            null
    };

    /**
     * Chinese descriptions by field number, 0 to 80; slot 16 has a description although
     * FieldCodeNames[16] is null, so lookups by code name will not reach it.
     */
    final static String[] FieldDescriptions = {
            // 0-4
            null, null, null, null, null,
            // 5 - 9
            "插入当前页码", "插入文档的保存次数", "插入当前节号", "插入本节的总页数", "插入自动序列号",
            // 10-14
            "计算表达式结果", null, null, null, "插入“自动文集”词条",
            // 15-19
            null, "打开并跳至指定文件", null, null, null,
            // 20-24
            "插入脚注或尾注编号", "插入包含指定书签的页码", null, "插入用书签标记的文本", "插入具有类似样式的段落中的文本",
            // 25-29
            "文档的创建日期", "当前日期", "文档编辑时间总计", "上次打印文档的日期", "上次保存文档的日期",
            // 30-34
            "当前时间", "创建索引", null, null, null,
            // 35-39
            null, "创建目录", "标记索引项", "“摘要信息”中的文档作者的姓名", "“摘要信息”中的备注",
            // 40-44
            "插入在“属性”中选择的属性值", "文档的名称和位置", "文档的全路径名称", "活动文档的磁盘占用量", "摘要信息中的数据",
            // 45-49
            "“摘要信息”中的关键词", "文档的上次保存者", "文档的字符数", "文档的页数", "文档的字数",
            // 50-54
            "“摘要信息”中的文档主题", "文档选用的模板名", "“摘要信息”中的文档标题", null, null,
            // 55-59
            null, null, null, null, "取自“工具”菜单中“选项”对话框的“用户信息”选项卡中的“通讯地址”。",
            // 60-64
            "取自“工具”菜单中“选项”对话框的“用户信息”选项卡中的“缩写”。",
            "取自“工具”菜单中“选项”对话框的“用户信息”选项卡中的“用户名”。",
            null, null, null,
            // 65-69
            null, null, "插入邮件合并域", null, null,
            // 70-74
            null, null, null, null, "插入选择框",
            // 75-79
            "插入判断选框", "插入自定义提示", null, null, null,
            // 80
            null
    };

    /**
     * Hint text for the format-option area, by field number; this array has 80 entries, so its
     * highest valid index is 79, one less than the other per-field tables.
     */
    final static String[] FormatOptionHints = {
            // 0-4
            null, null, null, null, null,
            // 5 - 9
            "页码格式编排选项", null, "格式选项(设置图片开关格式)", "格式选项(设置图片开关格式)",
            "格式选项(设置图片开关格式)",
            // 10-14
            null, null, null, null, null,
            // 15-19
            null, null, null, null, null,
            // 20-24
            null, "格式选项(设置图片开关格式)", null, "格式选项(设置图片开关格式)", null,
            // 25-29
            "日期-时间显示选项(日期-时间显示开关)", "日期-时间显示选项(日期-时间显示开关)",
            "格式选项(设置图片开关格式)", "日期-时间显示选项(日期-时间显示开关)",
            "日期-时间显示选项(日期-时间显示开关)",
            // 30-34
            "日期-时间显示选项(日期-时间显示开关)", null, null, null, null,
            // 35-39
            null, null, null, "格式选项(设置图片开关格式)", null,
            // 40-44
            null, "格式选项(设置图片开关格式)", "格式选项(设置图片开关格式)", "格式选项(设置图片开关格式)", null,
            // 45-49
            null, null, "格式选项(设置图片开关格式)", "格式选项(设置图片开关格式)", "格式选项(设置图片开关格式)",
            // 50-54
            null, null, "格式选项(设置图片开关格式)", null, null,
            // 55-59
            null, null, null, null, null,
            // 60-64
            null, "格式选项(设置图片开关格式)", null, null, null,
            // 65-69
            null, null, "格式选项(设置图片开关格式)", null, null,
            // 70-74
            null, null, null, null, "格式选项(设置图片开关格式)",
            // 75-79
            "格式选项(设置图片开关格式)", "格式选项(设置图片开关格式)", null,
            "格式选项(设置图片开关格式)", "格式选项(设置图片开关格式)"};

    /**
     * Each help line starts with its switch text followed by the explanation, so callers can show
     * the whole string as is; this one-line list serves field 9.
     */
    final static String[] SectionSwitchHelp = {"\\s 在\"s\"后的标题级别处重新设置序号"};

    /**
     * Help for field 20's switches, in the same order as FormatOptionSwitches and
     * FieldSwitchSets[20].
     */
    final static String[] ReferenceSwitchHelp = {
            "\\f 插入与“脚注引用”或“尾注引用”样式具有相同字符格式的引用标记",
            "\\h 创建到所标脚注的超链接",
            "\\p 插入脚注和尾注的相对位置"};

    /**
     * Help for field 21's two switches, in the same order as FieldSwitchSets[21].
     */
    final static String[] HeadingSwitchHelp = {
            "\\h 创建到所标段落的超链接",
            "\\p 插入所标段落的相对位置"};

    /**
     * Help lines for field 23, covering five of the seven switches listed in FieldSwitchSets[23].
     */
    final static String[] ParagraphSwitchHelp = {
            "\\h 创建到所标段落的超链接",
            "\\n 从所标段落插入段落编号(按其在文档中出现的形式)",
            "\\p 插入所标段落的相对位置",
            "\\r 插入相关内容中所标段落的段落编号",
            "\\w 插入完整内容中所标段落的段落编号"};

    /**
     * Single help line placed at field 24.
     */
    final static String[] NumberingSwitchHelp = {"\\s 编号样式"};

    /**
     * Help for index switches, placed at field 31.
     */
    final static String[] IndexSwitchHelp = {
            "\\c 在页面上创建多栏索引(最大值 = 4)",
            "\\h 在索引中各组之间插入以“索引类目”样式设置了格式的空行。",
            "\\r 以主索引项的形式将次索引项运行到同一行上"};

    /**
     * Help lines placed at field 32.
     */
    final static String[] IndexPageSwitchHelp = {
            "\\b 将索引项的页码设为加粗",
            "\\i 将索引项的页码设为倾斜",
            "\\r 为域包含页码中页面的书签的范围",
            "\\t 插入开关后的文字来代替页码"};

    /**
     * Help lines placed at field 33.
     */
    final static String[] TocSwitchHelp = {
            "\\h 在目录内建立目录项与页码之间的超链接",
            "\\n 在不带页码的目录中创建目录或目录项范围(如 1-9)",
            "\\o 用大纲级别而不是目录项创建目录",
            "\\t 通过使用除标准大纲样式之外的样式名来创建目录",
            "\\u 通过使用应用段落大纲级别创建目录"};

    /**
     * Unlike the other help arrays, its one line has no leading switch text; it is placed at field
     * 41, whose FieldSwitchSets entry lists "\p".
     */
    final static String[] FileNameSwitchHelp = {"将文件系统路径添加到文件名中"};

    /**
     * Help-line arrays by field number, 80 entries for indices 0 to 79, with null where no help
     * exists; a caller indexing it with field 80 would go past its end.
     */
    final static String[][] FieldSwitchHelpGroups = {
            // 0-4
            null, null, null, null, null,
            // 5 - 9
            null, null, null, null, SectionSwitchHelp,
            // 10-14
            null, null, null, null, null,
            // 15-19
            null, null, null, null, null,
            // 20-24
            ReferenceSwitchHelp, HeadingSwitchHelp, null, ParagraphSwitchHelp, NumberingSwitchHelp,
            // 25-29
            null, null, null, null, null,
            // 30-34
            null, IndexSwitchHelp, IndexPageSwitchHelp, TocSwitchHelp, null,
            // 35-39
            null, null, null, null, null,
            // 40-44
            null, FileNameSwitchHelp, null, null, null,
            // 45-49
            null, null, null, null, null,
            // 50-54
            null, null, null, null, null,
            // 55-59
            null, null, null, null, null,
            // 60-64
            null, null, null, null, null,
            // 65-69
            null, null, null, null, null,
            // 70-74
            null, null, null, null, null,
            // 75-79
            null, null, null, null, null
    };

    /**
     * Six top-level format category labels, read by index.
     */
    public final static String[] GeneralFormatCategories = {"常规文字", "数字", "日期", "当前日期", "当前时间", "计算"};

}
