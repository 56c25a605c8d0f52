/*
 * Holds the fixed lookup tables that the UOF export and import code reads by position. Most fields
 * are string arrays where an integer index picks an attribute value. Many come in pairs, where the
 * same index gives a spaced display name in one array and a hyphenated code in the other, so both
 * arrays must keep the same order. A few int arrays translate a position into an internal code,
 * and five dom4j namespaces give the element prefixes. There are no methods, and nothing here
 * depends on call order; the namespace objects are built once, when the interface is initialized.
 */
package emo.fc.export;

import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;

/**
 * Every field is implicitly public, static and final, and an implementing class can use the names
 * unqualified. Only the references are final: array elements can still be assigned, and a write
 * anywhere changes the value for every reader, so callers must only read them.
 */
public interface UofConstants {
	/**
	 * The index selects the language: 0 gives "cn" and 1 gives "en". Any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final String[] languageCodes = { "cn", "en" };
	static final String[] horizontalAlignments = { "left", "center", "right" };
	static final String[] verticalAlignments = { "top", "center", "bottom" };
	/**
	 * Holds the same three values in the same order as horizontalAlignments, but it is a separate
	 * array object, so an index valid in one is valid in the other.
	 */
	static final String[] cellHorizontalAlignments = { "left", "center", "right" };

	/**
	 * The value at each position is the code for that position, so inserting or reordering an
	 * entry shifts every later mapping. The value 255 appears at several positions, so a search by
	 * value returns only the first of them, index 0.
	 */
	static final int[] paragraphAlignCodes = { 255, 0, 8, 1, 2, 3, 4, 5, 6, 7,
			18, 19, 16, 17, 255, 255, 255, 255, 11 };
	/**
	 * Read by position like paragraphAlignCodes, but 20 entries long against 19. The two tables
	 * are not interchangeable: index 0 gives 1 here and 255 there.
	 */
	static final int[] tabAlignCodes = { 1, 3, 4, 5, 6, 7, 8, 9, 2, 255, 255,
			18, 255, 255, 255, 255, 12, 13, 10, 11 };
	/**
	 * Several positions share a value (0 at indexes 1 and 2, and 4 at indexes 5 and 6), so the
	 * mapping can't be inverted to recover a unique index.
	 */
	static final int[] borderStyleCodes = { 255, 0, 0, 1, 3, 4, 4, 2 };
	/**
	 * Five entries, indexes 0 to 4. Only an index in that range is valid.
	 */
	static final int[] lineWidthCodes = { 1, 3, 7, 4, 6 };
	/**
	 * Twenty names, indexes 0 to 19. pageNumberFormats holds the same list in the same order, as a
	 * separate array.
	 */
	static final String[] numberingFormats = { "decimal", "upper-roman",
			"lower-roman", "upper-letter", "lower-letter", "ordinal",
			"cardinal-text", "ordinal-text", "hex", "decimal-full-width",
			"decimal-half-width", "decimal-enclosed-circle",
			"decimal-enclosed-fullstop", "decimal-enclosed-paren",
			"decimal-enclosed-circle-chinese", "ideograph-enclosed-circle",
			"ideograph-traditional", "ideograph-zodiac", "chinese-counting",
			"chinese-legal-simplified" };

	/**
	 * Three entries. Index 2, "none", is the last entry here, not the first as in several other
	 * tables.
	 */
	static final String[] followCharacters = { "tab", "space", "none" };

	/**
	 * Runs parallel to pinyinKeys and documentXPaths, with 39 entries each. One index gives the
	 * Chinese property name, its pinyin key and its XPath. For example, index 4 yields 发文机关名称_,
	 * fawenjiguanmingcheng_ and the 发文机关标识/发文机关名称 path under 眉首. The three 扩展要素 XPaths at indexes
	 * 10, 31 and 38 end in a slash, unlike the others.
	 */
	static final String[] documentPropertyNames = { "份数序号", "秘密等级", "保密期限",
			"紧急程度", "发文机关名称_", "标识后缀", "发文机关代字", "发文年号", "发文序号", "签发人_", "眉首扩展要素_",
			"标题", "主送机关_", "自然段_", "表格_", "表格自然段_", "表序_", "表题_", "图_", "图文件名_",
			"图序_", "图题_", "附件说明_", "附件文件名_", "发文机关署名_", "发文机关印章_", "签发人职务_",
			"签发人名章_", "成文日期", "印发传达范围", "附注", "主体扩展要素_", "词目_", "抄送机关_",
			"抄送类别_", "印发机关_", "印发日期_", "印发份数", "版记扩展要素_" };

	/**
	 * Runs parallel to pinyinKeysAlt, with 43 entries each, and not to pinyinKeys. Some keys
	 * repeat: 自然段_ sits at 12 and 29, with ziranduan_ and fujian_ziranduan_. 主送机关_ sits at 11 and
	 * 38, with zhusongjiguan_ and banji_zhusongjiguan_. So a first-match search by Chinese key
	 * never reaches the later entry. The same pinyin value can also repeat: fujian_biaoti_ sits at
	 * both 28 and 33.
	 */
	static final String[] documentPropertyKeys = { "份号", "密级", "保密期限",
			"紧急程度", "发文机关名称_", "后缀标志", "发文机关代字", "年份", "发文顺序号", "签发人_",
			"标题", "主送机关_", "自然段_", "表格_", "表格自然段_", "表序_", "表题_", "图_",
			"图文件名_", "图序_", "图题_", "附件名称_", "发文机关署名_", "发文机关印章_", "签发人职务_",
			"签发人签名章_", "成文日期", "附注", "标题_", "自然段_", "表格_", "表格自然段_",
			"表序_", "表题_", "图_", "图文件名_", "图序_", "图题_", "主送机关_",
			"抄送机关_", "印发机关", "印发日期", "纪要标志" };

	/**
	 * Belongs to documentPropertyNames, not documentPropertyKeys. The two key lists agree up to
	 * index 9, then diverge: index 10 is meishoukuozhanyaosu_ here but biaoti in pinyinKeysAlt.
	 * Pairing an index from one table with the other gives the wrong property after that point.
	 */
	static final String[] pinyinKeys = { "fenshuxuhao", "mimidengji",
			"baomiqixian", "jinjichengdu", "fawenjiguanmingcheng_",
			"biaoshihouzhui", "fawenjiguandaizi", "fawennianhao", "fawenxuhao",
			"qianfaren_", "meishoukuozhanyaosu_", "biaoti", "zhusongjiguan_",
			"ziranduan_", "biaoge_", "biaogeziranduan_", "biaoxu_", "biaoti_",
			"tu_", "tuwenjianming_", "tuxu_", "tuti_", "fujianshuoming_",
			"fujianwenjianming_", "fawenjiguanshuming_", "fawenjiguanyinzhang_",
			"qianfarenzhiwu_", "qianfarenmingzhang_", "chengwenriqi",
			"yinfachuandafanwei", "fuzhu", "zhutikuozhanyaosu_", "cimu_",
			"chaosongjiguan_", "chaosongleibie_", "yinfajiguan_",
			"yinfariqi_", "yinfafenshu", "banjikuozhanyaosu_" };

	// 上面属性对应的另一种拼音写法
	static final String[] pinyinKeysAlt = { "fenhao", "miji", "baomiqixian",
			"jinjichengdu", "fawenjiguanmingcheng_", "houzhuibiaoshi",
			"fawenjiguandaizi", "nianfen", "fawenshunxuhao", "qianfaren_",
			"biaoti", "zhusongjiguan_", "ziranduan_", "biaoge_",
			"biaogeziranduan_", "biaoxu_", "biaoti_", "tu_", "tuwenjianming_",
			"tuxu_", "tuti_", "fujianmingcheng_", "fawenjiguanshuming_",
			"fawenjiguanyinzhang_", "qianfarenzhiwu_", "qianfarenqianmingzhang_",
			"chengwenriqi", "fuzhu", "fujian_biaoti_", "fujian_ziranduan_",
			"fujian_biaoge_", "fujian_biaogeziranduan_", "fujian_biaoxu_",
			"fujian_biaoti_", "fujian_tu_", "fujian_tuwenjianming_",
			"fujian_tuxu_", "fujian_tuti_", "banji_zhusongjiguan_",
			"chaosongjiguan_", "yinfajiguan", "yinfariqi", "jiyaobiaozhi" };

	// 上面属性的 XPath
	static final String[] documentXPaths = {
			"/公文体/眉首/份数序号",
			"/公文体/眉首/秘密等级",
			"/公文体/眉首/保密期限",
			"/公文体/眉首/紧急程度",
			"/公文体/眉首/发文机关标识/发文机关名称",
			"/公文体/眉首/发文机关标识/标识后缀",
			"/公文体/眉首/发文字号/发文机关代字",
			"/公文体/眉首/发文字号/发文年号",
			"/公文体/眉首/发文字号/发文序号",
			"/公文体/眉首/签发人",
			"/公文体/眉首/扩展要素/",
			"/公文体/主体/标题",
			"/公文体/主体/主送机关",
			"/公文体/主体/正文/自然段",
			"/公文体/主体/正文/表格",
			"/公文体/主体/正文/表格/表行/表单元格/自然段",
			"/公文体/主体/正文/表格/表说明/表序",
			"/公文体/主体/正文/表格/表说明/表题",
			"/公文体/主体/正文/图",
			"/公文体/主体/正文/图/图信息/文件名",
			"/公文体/主体/正文/图/图说明/图序",
			"/公文体/主体/正文/图/图说明/图题",
			"/公文体/主体/附件/附件说明",
			"/公文体/主体/附件/文件名",
			"/公文体/主体/公文生效标识/发文机关署名",
			"/公文体/主体/公文生效标识/发文机关印章",
			"/公文体/主体/公文生效标识/签发人职务",
			"/公文体/主体/公文生效标识/签发人名章",
			"/公文体/主体/成文日期",
			"/公文体/主体/印发传达范围",
			"/公文体/主体/附注",
			"/公文体/主体/扩展要素/",
			"/公文体/版记/主题词/词目",
			"/公文体/版记/抄送机关",
			"/公文体/版记/抄送机关/抄送类别",
			"/公文体/版记/印制版记/印发机关",
			"/公文体/版记/印制版记/印发日期",
			"/公文体/版记/印制版记/印发份数",
			"/公文体/版记/扩展要素/" };

	/**
	 * Five value-type names, indexed 0 to 4.
	 */
	static final String[] cellValueTypes = { "text", "number", "data", "error",
			"boolean" };
	/**
	 * Paired with dataValidationTypeCodes by index, with eight entries each. For example, index 6
	 * gives "text length" here and "text-length" there. Keep both in the same order.
	 */
	static final String[] dataValidationTypes = { "any value", "whole number",
			"decimal", "list", "date", "time", "text length", "custom" };
	/**
	 * The hyphenated codes for dataValidationTypes. Translating a name means finding its index
	 * there and reading the same index here.
	 */
	static final String[] dataValidationTypeCodes = { "any-value",
			"whole-number", "decimal", "list", "date", "time", "text-length",
			"custom" };
	/**
	 * Eleven function names. The position is the only link to the function, so entries must not be
	 * reordered.
	 */
	static final String[] statisticFunctions = { "sum", "count", "average",
			"max", "min", "product", "counta", "stdev", "stdvp", "var", "varp" };
	/**
	 * Paired with comparisonOperatorCodes by index, eight each. Index 1 "not between" corresponds
	 * to "not-between".
	 */
	static final String[] comparisonOperators = { "between", "not between",
			"equal to", "not equal to", "greater than", "less than",
			"greater than or equal to", "less than or equal to" };
	/**
	 * The hyphenated codes for comparisonOperators, in the same order.
	 */
	static final String[] comparisonOperatorCodes = { "between", "not-between",
			"equal-to", "not-equal-to", "greater-than", "less-than",
			"greater-than-or-equal-to", "less-than-or-equal-to" };
	/**
	 * Paired with textComparisonOperatorCodes, twelve each. The order differs from
	 * comparisonOperators: "greater than" is index 2 here but 4 there, so an operator index from
	 * one table must not be used in the other.
	 */
	static final String[] textComparisonOperators = { "equal to",
			"not equal to", "greater than", "greater than or equal to",
			"less than", "less than or equal to", "start with",
			"not start with", "end with", "not end with", "contain",
			"not contain" };
	/**
	 * The hyphenated codes for textComparisonOperators, in the same order.
	 */
	static final String[] textComparisonOperatorCodes = { "equal-to",
			"not-equal-to", "greater-than", "greater-than-or-equal-to",
			"less-than", "less-than-or-equal-to", "start-with",
			"not-start-with", "end-with", "not-end-with", "contain",
			"not-contain" };
	/**
	 * Three alert styles, indexed 0 to 2.
	 */
	static final String[] alertStyles = { "stop", "warning", "information" };
	/**
	 * Paired with conditionTypeCodes: index 0 gives "cell value" here and "cell-value" there.
	 */
	static final String[] conditionTypes = { "cell value", "formula" };
	/**
	 * The hyphenated forms of conditionTypes.
	 */
	static final String[] conditionTypeCodes = { "cell-value", "formula" };
	/**
	 * Holds the same content as strikeTypes and underlineTypes, with "none" at index 0, but each
	 * is a separate array.
	 */
	static final String[] underlineStyles = { "none", "single", "double" };
	/** 删除线 类型 values by strike type code (getStrikeType): 0 none, 1 single, 2 double, as the 2009 writer writes 删除线. */
	static final String[] strikeTypes = { "none", "single", "double" };
	/**
	 * "none" is the last entry here, index 2. scriptPositions holds the same words with "none"
	 * first, so "sup" is index 0 here and 1 there.
	 */
	static final String[] superscriptStyles = { "sup", "sub", "none" };
	/**
	 * "none" is last, at index 2.
	 */
	static final String[] reliefEffects = { "emboss", "engrave", "none" };
	/**
	 * "none" is last here, while CAPS_TYPES and fontCaseModes put "none" first. An index for
	 * "small-caps" is 1 in all three, but "none" differs (2 here, 0 there).
	 */
	static final String[] capitalizationStyles = { "capital", "small-caps",
			"none" };
	/**
	 * Paired with cellAlignmentCodes, eight each. Only index 6 differs in spelling: "center across
	 * selection" versus "center-across-selection".
	 */
	static final String[] cellAlignmentNames = { "general", "left", "center",
			"right", "fill", "justify", "center across selection",
			"distributed" };
	/**
	 * The hyphenated forms of cellAlignmentNames, in the same order.
	 */
	static final String[] cellAlignmentCodes = { "general", "left", "center",
			"right", "fill", "justify", "center-across-selection",
			"distributed" };
	/**
	 * Five vertical alignments for cells.
	 */
	static final String[] verticalCellAlignments = { "top", "center", "bottom",
			"justify", "distributed" };
	static final String[] viewModes = { "normal", "page" };
	/**
	 * Three entries, with "default" at index 0.
	 */
	static final String[] sizeModes = { "default", "custom", "auto" };
	/**
	 * The first four entries match chartFamilies in order, so indexes 0 to 3 agree between the two
	 * tables.
	 */
	static final String[] chartTypes = { "column", "bar", "line", "pie" };
	/**
	 * Each name joins a family and a style. Lookups by String.equals are case-sensitive, so
	 * "scatter-line-marker" and "Scatter-line-marker" are different entries. A case-insensitive
	 * search would stop at the lowercase one first.
	 */
	static final String[] chartSubtypes = { "column-clustered",
			"column-stacked", "column-percent-stacked", "column-clustered-3d",
			"column-stacked-3d", "column-percent-3d", "column-3d",
			"bar-clustered", "bar-stacked", "bar-percent-stacked",
			"bar-clustered-3d", "bar-stacked-3d", "bar-percent-3d",
			"line-clustered", "line-stacked", "line-percent-stacked",
			"line-standard-marker", "line-clustered-marker",
			"line-percent-stacked-marker", "pie-standard", "pie-standard-3d",
			"pie-of-pie", "pie-exploded-3d", "pie-exploded", "pie-of-bar",
			"scatter-marker", "scatter-line-marker", "scatter-line",
			"Scatter-line-marker", "Scatter-line", "area-standard",
			"area-stacked", "area-percent-stacked", "doughnut-standard",
			"doughnut-exploded", "radar-standard", "radar-marker",
			"radar-filled", "bubble-standard", "stock-line", "stock-dropBar",
			"stock-bar", "stock-bar-dropBar", "column-clustered-cylinder",
			"column-stacked-cylinder", "column-percent-cylinder",
			"bar-clustered-cylinder", "bar-stacker-cylinder",
			"bar-percent-cylinder", "column-3D-cylinder",
			"column-clustered-cone", "column-stacked-cone",
			"column-percent-cone", "bar-clustered-cone", "bar-stacker-cone",
			"bar-percent-cone", "column-3D-cone", "column-clustered-pyramid",
			"column-stacked-pyramid", "column-percent-pyramid",
			"bar-clustered-pyramid", "bar-stacker-pyramid",
			"bar-percent-pyramid", "column-3D-pyramid" };
	/**
	 * The last entry uses spaces ("next to axis"), while axisLabelPositions uses the hyphenated
	 * "next-to-axis". Matching across the two needs the exact spelling of each.
	 */
	static final String[] axisTickPositions = { "none", "outside", "inside",
			"cross", "next to axis" };
	/**
	 * Nine unit names. Index 0 is "none", so the unit for an index n greater than 0 is the n-th
	 * scale step.
	 */
	static final String[] displayUnits = { "none", "hundreds", "thousands",
			"ten thousands", "one hundred thousands", "millons",
			"ten millons", "one hundred millons", "trillions" };
	/**
	 * The same order as objectLockModes ("movesize", "move", "none"), one table spaced and one
	 * compact.
	 */
	static final String[] objectPlacements = { "move and re-size", "move",
			"none" };
	/**
	 * Twelve number-format categories, with "custom" last at index 11.
	 */
	static final String[] numberCategories = { "general", "number", "currency",
			"accounting", "date", "time", "percentage", "fraction",
			"scientific", "text", "specialization", "custom" };
	static final String[] legendPositions = { "bottom", "top", "corner",
			"left", "right" };
	/**
	 * The index picks the separator. Index 0 is a space, 1 a comma, 2 a semicolon, 3 a period, and
	 * 4 a line feed.
	 */
	static final String[] separatorCharacters = { " ", ",", ";", ".", "\n" };
	static final String[] chartAxisNames = { "category axis", "value axis",
			"chart" };
	/**
	 * Five paragraph alignments, with "distributed" at index 4.
	 */
	static final String[] paragraphJustifications = { "left", "center",
			"right", "justify", "distributed" };
	/**
	 * Uses a different order from textDirectionCodes. Index 1 is "t2b-r2l-0e-0w" here but
	 * "r2l-t2b-0e-90w" there, so indexes are not shared.
	 */
	static final String[] textDirections = { "t2b-l2r-0e-0w", "t2b-r2l-0e-0w",
			"r2l-t2b-90e-90w", "r2l-t2b-0e-90w", "l2r-b2t-270e-270w" };
	/**
	 * Four data-type names, indexed 0 to 3.
	 */
	static final String[] dataTypes = { "string", "datetime", "float",
			"boolean" };
	/**
	 * Eleven families. Indexes 0 to 3 agree with chartTypes.
	 */
	static final String[] chartFamilies = { "column", "bar", "line", "pie",
			"scatter", "area", "doughnut", "radar", "bubble", "stock",
			"surface" };
	/**
	 * Nineteen style suffixes, the second half of the chartSubtypes names.
	 */
	static final String[] chartStyles = { "clustered", "stacked",
			"percent-stacked", "clustered-3d", "standard-3d", "standard",
			"standard-marker", "stacked-marker", "percent-stacked-marker",
			"of-pie", "exploded-3d", "exploded", "of-bar", "marker",
			"line-marker", "line", "fill", "smooth-marker", "smooth" };
	static final String[] gridlineKinds = { "major", "minor" };
	/**
	 * Ten marker symbols, with "none" at index 0.
	 */
	static final String[] markerSymbols = { "none", "square", "diamond",
			"triangle", "square-cross", "square-star", "half-line", "line",
			"circle", "square-plus" };
	static final String[] dateUnits = { "day", "month", "year" };
	/**
	 * Six trendline kinds, with "moving-average" last at index 5.
	 */
	static final String[] trendlineTypes = { "linear", "logarithmic",
			"polynomial", "power", "exponential", "moving-average" };
	/**
	 * Four entries, with "none" at index 0.
	 */
	static final String[] dataLabelPositions = { "none", "outside", "inside",
			"cross" };
	static final String[] axisLabelPositions = { "none", "outside", "inside",
			"next-to-axis" };
	static final String[] axisGroups = { "primary", "secondary" };
	/**
	 * Four scale types. Index 0 is "date", not "category".
	 */
	static final String[] axisScaleTypes = { "date", "series", "value",
			"category" };
	/**
	 * Three modes for missing values, with "none" at index 0.
	 */
	static final String[] missingValueModes = { "none", "zero", "interpolated" };
	static final String[] calendarModes = { "userdefine", "system", "auto" };
	static final String[] advanceModes = { "auto", "advance" };
	/**
	 * Paired with topFilterCodes, five each. Index 1 gives "toppercent" here and "top-percent"
	 * there, and index 4 is "value" in both.
	 */
	static final String[] topFilterTypes = { "topitem", "toppercent",
			"bottomitem", "bottompercent", "value" };
	/**
	 * The hyphenated forms of topFilterTypes, in the same order.
	 */
	static final String[] topFilterCodes = { "top-item", "top-percent",
			"bottom-item", "bottom-percent", "value" };
	static final String[] logicalOperators = { "and", "or" };
	static final String[] blankCellModes = { "blank", "no blank" };
	static final String[] noteEndPositions = { "none", "sheet-end", "in-place" };
	/**
	 * Index 0 is "false" and 1 is "true", so a boolean b maps to booleanTexts[b ? 1 : 0].
	 */
	static final String[] booleanTexts = { "false", "true" };
	/**
	 * Holds the same three words as pageBreakTypes in reverse order. "continuous" is index 0 here
	 * and 2 there.
	 */
	static final String[] sectionBreakTypes = { "continuous", "section", "page" };
	static final String[] footnotePlacements = { "page-bottom", "below-text" };
	static final String[] noteNumberingScopes = { "section-end", "doc-end" };
	static final String[] noteSeparatorMarks = { "hyphen", "period", "colon",
			"em-dash", "en-dash" };
	/**
	 * Four grid types, with "none" at index 0.
	 */
	static final String[] textGridTypes = { "none", "line", "line-char", "char" };
	/**
	 * extendedTextDirections starts with these same five entries in the same order, so an index
	 * from 0 to 4 means the same in both.
	 */
	static final String[] textDirectionCodes = { "t2b-l2r-0e-0w",
			"r2l-t2b-0e-90w", "l2r-b2t-270e-270w", "r2l-t2b-90e-90w",
			"t2b-l2r-270e-0w" };
	/**
	 * Indexes 5 and 6 exist only here. Reading them from textDirectionCodes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final String[] extendedTextDirections = { "t2b-l2r-0e-0w",
			"r2l-t2b-0e-90w", "l2r-b2t-270e-270w", "r2l-t2b-90e-90w",
			"t2b-l2r-270e-0w", "t2b-r2l-0e-0w", "l2r-t2b-0e-90w" };
	static final String[] pageVerticalAlignments = { "top", "center", "bottom",
			"justified" };
	static final String[] sectionStartTypes = { "new-page", "continuous",
			"even-page", "odd-page", "new-column" };
	static final String[] paperSizes = { "draft-paper", "letter-paper" };
	static final String[] gearNames = { "first-gear", "second-gear",
			"third-gear", "fourth-gear" };
	static final String[] lineStyleNames = { "single-line", "double-line" };
	static final String[] writingDirections = { "hori-l2r", "hori-r2l",
			"vert-l2r", "vert-r2l" };
	/**
	 * The reverse order of sectionBreakTypes.
	 */
	static final String[] pageBreakTypes = { "page", "section", "continuous" };
	static final String[] objectLayouts = { "normal", "inline" };
	static final String[] floatingSideModes = { "both", "left", "right",
			"largest" };
	/**
	 * Paired with textWrapTypesAlt, six each. Only indexes 4 and 5 differ: "behindtext" versus
	 * "behind-text".
	 */
	static final String[] textWrapTypes = { "square", "tight", "through",
			"top-bottom", "behindtext", "infrontoftext" };
	/**
	 * The hyphenated forms of textWrapTypes, in the same order.
	 */
	static final String[] textWrapTypesAlt = { "square", "tight", "through",
			"top-bottom", "behind-text", "infront-of-text" };
	static final String[] horizontalPositions = { "left", "center", "right",
			"inside", "outside" };
	static final String[] verticalPositions = { "top", "center", "bottom",
			"inside", "outside" };
	/**
	 * Four anchors for horizontal placement. verticalRelativeTo shares only the first two,
	 * "margin" and "page".
	 */
	static final String[] horizontalRelativeTo = { "margin", "page", "column",
			"char" };
	static final String[] verticalRelativeTo = { "margin", "page", "paragraph",
			"line" };
	/**
	 * Seventeen line styles. "none" is index 8, not 0, unlike borderStyles.
	 */
	static final String[] borderLineStyles = { "single", "dotted",
			"dotted-heavy", "dash", "dot-dash", "dot-dot-dash", "double",
			"thick", "none", "dashed-heavy", "dash-long", "dash-long-heavy",
			"dash-dot-heavy", "dash-dot-dot-heavy", "wave", "wavy-heavy",
			"wavy-double" };
	/**
	 * Seven styles with "none" at index 0.
	 */
	static final String[] borderStyles = { "none", "single", "double",
			"thin-thick", "thick-thin", "thick-between-thin", "thick" };
	/**
	 * Nine dash styles, with "solid" at index 0.
	 */
	static final String[] dashStyles = { "solid", "round-dot", "square-dot",
			"dash", "dash-dot", "long-dash", "long-dash-dot", "dash-dot-dot",
			"wave" };
	/**
	 * The same twenty values and order as numberingFormats.
	 */
	static final String[] pageNumberFormats = { "decimal", "upper-roman",
			"lower-roman", "upper-letter", "lower-letter", "ordinal",
			"cardinal-text", "ordinal-text", "hex", "decimal-full-width",
			"decimal-half-width", "decimal-enclosed-circle",
			"decimal-enclosed-fullstop", "decimal-enclosed-paren",
			"decimal-enclosed-circle-chinese", "ideograph-enclosed-circle",
			"ideograph-traditional", "ideograph-zodiac", "chinese-counting",
			"chinese-legal-simplified" };
	/**
	 * Four entries, all the string "0".
	 */
	static final String[] zeroCodes = { "0", "0", "0", "0" };

	// 演示
	static final String[] presentationViewTypes = { "slide", "title",
			"handout", "notes" };
	/**
	 * Three advance modes, indexed 0 to 2.
	 */
	static final String[] slideAdvanceModes = { "change slides manually",
			"change slides automatically",
			"change slides by clicking on background" };
	/**
	 * Twelve names, mixing ASCII identifiers at 0 to 7 with Chinese element names at 8 to 11.
	 */
	static final String[] idAttributeNames = { "slideId", "masterId",
			"shapeId", "customListId", "colorSchemeId", "styleAttrId",
			"notesPageId", "sequentListId", "标准配色方案", "自定义配色方案", "母版",
			"页面设置" };
	/**
	 * Twenty types. placeholderTypesExt follows the same order for indexes 0 to 19, spelled with
	 * hyphens and with "spreadsheet" at 6, and adds "outline" at 20.
	 */
	static final String[] placeholderTypes = { "title", "subtitle", "text",
			"clipart", "graphics", "chart", "speadsheet", "object", "header",
			"footer", "date", "number", "vertical_text", "vertical_title",
			"vertical_subtitle", "media_clip", "table", "centertitle",
			"handout", "notes" };
	/**
	 * Index 20, "outline", exists only here.
	 */
	static final String[] placeholderTypesExt = { "title", "subtitle", "text",
			"clipart", "graphics", "chart", "spreadsheet", "object", "header",
			"footer", "date", "number", "vertical-text", "vertical-title",
			"vertical-subtitle", "media-clip", "table", "centertitle",
			"handout", "notes", "outline" };
	static final String[] colorSchemeTypes = { "standard", "custom" };
	/**
	 * Four kinds, with "header" last at index 3.
	 */
	static final String[] headerFooterTypes = { "footer", "datetime",
			"slidenumber", "header" };
	static final String[] slideShowModes = { "manual", "auto", "window" };
	static final String[] showTypes = { "speaker", "kiosk" };
	/**
	 * Six object kinds, indexed 0 to 5.
	 */
	static final String[] objectTypes = { "slide", "notes", "shape", "title",
			"paraSet", "charaSet" };
	/**
	 * Twelve layout names. slideLayoutsExt is a different list, not an extension of this one.
	 */
	static final String[] slideLayouts = { "title-only", "title-subtitle",
			"title-body", "2-columns", "v-2-rows", "v-title-body", "big-object",
			"2-rows", "column-2-rows", "2-rows-column", "2-columns-row",
			"4-objects" };
	/**
	 * Twenty-one names, with "blank" at 6 and "other" last at 20.
	 */
	static final String[] slideLayoutsExt = { "title-subtitle", "title",
			"title-text", "title-text-text", "title-vtext", "vtext-vtitle",
			"blank", "title-pict", "title-text-pict", "title-pict-text",
			"text-pict-vtext", "title-vtext-pict", "title-table",
			"title-media", "title-text-media", "title-media-text",
			"title-text-chart", "title-chart-text", "vtext-chart-vtitle",
			"title-chart", "other" };
	/**
	 * The first six are whole values. The last three end in a colon, so a full action string
	 * equals one of them only when nothing follows the colon.
	 */
	static final String[] hyperlinkActions = { "Next Slide", "Previous Slide",
			"First Slide", "Last Slide", "End Show", "Last SlideViewed",
			"Custom Show:", "Slide:", "mailto:" };
	static final String[] transitionSpeeds = { "slow", "middle", "fast" };
	/**
	 * Paired with transitionEffectCodes, 59 each. For example, index 49 gives "wheel clockwise – 1
	 * spoke", with an en dash, and "wheel-clockwise-1spoke" there. Both must change together.
	 */
	static final String[] transitionEffectNames = { "none", "blinds horizontal",
			"blinds vertical", "box in", "box out", "checkerboard across",
			"checkerboard down", "comb horizontal", "comb vertical",
			"cover down", "cover left", "cover right", "cover up",
			"cover left-down", "cover left-up", "cover right-down",
			"cover right-up", "cut", "cut through black", "dissolve",
			"fade smoothly", "fade through black", "newsflash", "push down",
			"push left", "push right", "push up", "random bars horizontal",
			"random bars vertical", "shape circle", "shape diamond",
			"shape plus", "split horizontal in", "split horizontal out",
			"split vertical in", "split vertical out", "strips left-down",
			"strips left-up", "strips right-down", "strips right-up",
			"uncover down", "uncover left", "uncover right", "uncover up",
			"uncover left-down", "uncover left-up", "uncover right-down",
			"uncover right-up", "wedge", "wheel clockwise – 1 spoke",
			"wheel clockwise – 2 spoke", "wheel clockwise – 3 spoke",
			"wheel clockwise – 4 spoke", "wheel clockwise – 8 spoke",
			"wipe down", "wipe left", "wipe right", "wipe up",
			"random transition" };
	/**
	 * The hyphenated forms of transitionEffectNames, in the same order.
	 */
	static final String[] transitionEffectCodes = { "none", "blinds-horizontal",
			"blinds-vertical", "box-in", "box-out", "checkerboard-across",
			"checkerboard-down", "comb-horizontal", "comb-vertical",
			"cover-down", "cover-left", "cover-right", "cover-up",
			"cover-left-down", "cover-left-up", "cover-right-down",
			"cover-right-up", "cut", "cut-through-black", "dissolve",
			"fade-smoothly", "fade-through-black", "newsflash", "push-down",
			"push-left", "push-right", "push-up", "random-bars-horizontal",
			"random-bars-vertical", "shape-circle", "shape-diamond",
			"shape-plus", "split-horizontal-in", "split-horizontal-out",
			"split-vertical-in", "split-vertical-out", "strips-left-down",
			"strips-left-up", "strips-right-down", "strips-right-up",
			"uncover-down", "uncover-left", "uncover-right", "uncover-up",
			"uncover-left-down", "uncover-left-up", "uncover-right-down",
			"uncover-right-up", "wedge", "wheel-clockwise-1spoke",
			"wheel-clockwise-2spoke", "wheel-clockwise-3spoke",
			"wheel-clockwise-4spoke", "wheel-clockwise-8spoke", "wipe-down",
			"wipe-left", "wipe-right", "wipe-up", "random-transition" };
	/**
	 * Twenty slots. Indexes 9 to 17 hold empty strings, so "applause" stays at 18 and "camera" at
	 * 19. soundCodes keeps the same gaps.
	 */
	static final String[] soundNames = { "none", "stop previous sound", "click",
			"explosion", "drum roll", "cash register", "chime", "laser",
			"hammer", "", "", "", "", "", "", "", "", "", "applause", "camera" };
	/**
	 * Hyphenated forms of soundNames, with the same empty slots and the same index for each sound.
	 */
	static final String[] soundCodes = { "none", "stop-previous-sound", "click",
			"explosion", "drum-roll", "cash-register", "chime", "laser",
			"hammer", "", "", "", "", "", "", "", "", "", "applause", "camera" };
	static final String[] viewTypes = { "normal", "sort", "slide-master",
			"handout-master", "note-master", "note-page" };
	/**
	 * Holds viewTypes in the same order, plus "outline" at index 6.
	 */
	static final String[] viewTypesExt = { "normal", "sort", "slide-master",
			"handout-master", "note-master", "note-page", "outline" };
	/**
	 * Four relative sizes, from "tiny" at 0 to "huge" at 3.
	 */
	static final String[] fontSizeRelatives = { "tiny", "smaller", "larger",
			"huge" };
	static final String[] printTargets = { "presentation", "slide", "notesandhandout" };

	static final String[] textAnchors = { "top", "center", "base", "bottom",
			"auto" };
	/**
	 * Five alignments, with "distributed" at index 4.
	 */
	static final String[] distributedAlignments = { "left", "center", "right",
			"justified", "distributed" };
	static final String[] tabAlignments = { "left", "center", "right", "decimal" };
	static final String[] underlineTypes = { "none", "single", "double" };
	static final String[] emphasisMarks = { "none", "dot" };
	/**
	 * "none" is first here but last in superscriptStyles.
	 */
	static final String[] scriptPositions = { "none", "sup", "sub" };
	/**
	 * Holds the same content and order as CAPS_TYPES, but as a separate array.
	 */
	static final String[] fontCaseModes = { "none", "small-caps", "uppercase" };
	/**
	 * Paired with closingBrackets by index. Index 0 is an empty string in both, and index 2 pairs
	 * "[" with "]".
	 */
	static final String[] openingBrackets = { "", "(", "[", "<", "{" };
	static final String[] closingBrackets = { "", ")", "]", ">", "}" };
	/**
	 * Seven style names. Index i gives "style" followed by i+1.
	 */
	static final String[] numberingStyleNames = { "style 1", "style 2",
			"style 3", "style 4", "style 5", "style 6", "style 7" };
	/**
	 * Index 2 holds FILENAME, a space and a backslash-p switch; the double backslash is the Java
	 * escape for one backslash. Index 8 is an empty string.
	 */
	static final String[] fieldCodeNames = { "AUTHOR", "FILENAME",
			"FILENAME \\p", "FILESIZE", "NUMCHARS", "NUMPAGES", "NUMWORDS",
			"TITLE", "" };
	static final String[] userNameFields = { "USERNAME" };
	static final String[] dateFields = { "CREATEDATE", "DATE", "EDITTIME",
			"PRINTDATE", "SAVEDATE", "TIME" };
	static final String[] pageFields = { "PAGE", "SECTION", "SECTIONPAGES" };
	/**
	 * The outer index picks a group and the inner one picks a code. fieldGroups[2][1] is "DATE".
	 * The elements are the same array objects as the named fields, not copies.
	 */
	static final String[][] fieldGroups = { fieldCodeNames, userNameFields,
			dateFields, pageFields };
	/**
	 * "Upper" appears at both 0 and 2, so a search by value returns 0.
	 */
	static final String[] caseFormats = { "Upper", "Lower", "Upper",
			"FirstCap", "Caps" };
	/**
	 * Thirteen codes. "Arabic" repeats at 0 and 1, and ALPHABETIC/alphabetic and ROMAN/roman
	 * differ only by case. Lookups must stay case-sensitive to tell them apart.
	 */
	static final String[] numberingTypeCodes = { "Arabic", "Arabic",
			"ALPHABETIC", "alphabetic", "ROMAN", "roman", "CHINESENUM3",
			"CHINESENUM2", "ZODIAC1", "ZODIAC2", "GB1", "GB2", "GB4" };
	/**
	 * Eight slots that each reference one of two shared arrays. caseFormatGroups[3] is
	 * numberingTypeCodes itself, so caseFormatGroups[4][2] is "ALPHABETIC".
	 */
	static final String[][] caseFormatGroups = { caseFormats, caseFormats,
			caseFormats, numberingTypeCodes, numberingTypeCodes,
			numberingTypeCodes, numberingTypeCodes, caseFormats };
	static final String[][] caseFormatSingle = { caseFormats };
	/**
	 * Three slots, all referencing the same numberingTypeCodes array.
	 */
	static final String[][] numberingTypeGroups = { numberingTypeCodes,
			numberingTypeCodes, numberingTypeCodes };

	/**
	 * Forty-eight names, where index i gives "ptn" plus i+1 padded to three digits. Index 0 is
	 * "ptn001" and index 47 is "ptn048".
	 */
	static final String[] patternNames = { "ptn001", "ptn002", "ptn003",
			"ptn004", "ptn005", "ptn006", "ptn007", "ptn008", "ptn009",
			"ptn010", "ptn011", "ptn012", "ptn013", "ptn014", "ptn015",
			"ptn016", "ptn017", "ptn018", "ptn019", "ptn020", "ptn021",
			"ptn022", "ptn023", "ptn024", "ptn025", "ptn026", "ptn027",
			"ptn028", "ptn029", "ptn030", "ptn031", "ptn032", "ptn033",
			"ptn034", "ptn035", "ptn036", "ptn037", "ptn038", "ptn039",
			"ptn040", "ptn041", "ptn042", "ptn043", "ptn044", "ptn045",
			"ptn046", "ptn047", "ptn048" };
	static final String[] gradientShapes = { "linear", "radar", "square",
			"rectangle", "oval" };
	/**
	 * Holds gradientShapes in the same order, plus "axial" at index 5.
	 */
	static final String[] gradientShapesExt = { "linear", "radar", "square",
			"rectangle", "oval", "axial" };
	static final String[] fillTileModes = { "stretch", "tile", "center" };
	/**
	 * Five modes, with "normal" at index 0.
	 */
	static final String[] windowModes = { "normal", "open", "stealth",
			"diamond", "oval" };
	static final String[] objectLockModes = { "movesize", "move", "none" };
	/**
	 * Twenty-three formats. mediaFormatsExt repeats them in order and adds "tif" at 23 and "wmf"
	 * at 24.
	 */
	static final String[] mediaFormats = { "text", "xml", "html", "wav",
			"midi", "ra", "au", "mp3", "snd", "png", "jpg", "bmp", "pbm",
			"ras", "gif", "svg", "avi", "mpeg1", "mpeg2", "mpeg4", "qt", "rm",
			"asf" };
	static final String[] mediaFormatsExt = { "text", "xml", "html", "wav",
			"midi", "ra", "au", "mp3", "snd", "png", "jpg", "bmp", "pbm",
			"ras", "gif", "svg", "avi", "mpeg1", "mpeg2", "mpeg4", "qt", "rm",
			"asf", "tif", "wmf" };
	/**
	 * Eighteen lowercase extensions without a leading dot. A case-sensitive comparison won't match
	 * "AVI".
	 */
	static final String[] mediaFileExtensions = { "asf", "avi", "wmv", "mpeg",
			"mpg", "mov", "swf", "mp4", "mp3", "wav", "snd", "au", "aif",
			"aifc", "aiff", "wma", "mid", "midi" };
	/**
	 * Three MIME subtypes, one per document kind.
	 */
	static final String[] mimeSubtypes = { "vnd.uof.text", "vnd.uof.spreadsheet",
			"vnd.uof.presentation" };
	/**
	 * Seven modes, with "no protect" at index 0.
	 */
	static final String[] protectionModes = { "no protect", "track protect",
			"comment protect", "all protect", "section protect",
			"permanent protect", "text protect" };

	// 命名空间
	static final Namespace uofNamespace = DocumentHelper.createNamespace("uof",
			"http://schemas.uof.org/cn/2003/uof");
	/**
	 * Each DocumentHelper.createNamespace call pairs a prefix with a URI. Elements built with a
	 * QName in one of these namespaces get that prefix, here 字 for word processing, 表, 演 and 图
	 * below.
	 */
	static final Namespace wordprocNamespace = DocumentHelper.createNamespace(
			"字", "http://schemas.uof.org/cn/2003/uof-wordproc");
	static final Namespace spreadsheetNamespace = DocumentHelper.createNamespace(
			"表", "http://schemas.uof.org/cn/2003/uof-spreadsheet");
	static final Namespace slideshowNamespace = DocumentHelper.createNamespace(
			"演", "http://schemas.uof.org/cn/2003/uof-slideshow");
	static final Namespace graphNamespace = DocumentHelper.createNamespace("图",
			"http://schemas.uof.org/cn/2003/graph");

	/**
	 * Four annotation kinds, indexed 0 to 3.
	 */
	static final String[] annotationTypes = { "bookmark", "annotation",
			"hyperlink", "user-data" };

	static final String[] textFitModes = { "left", "center", "right", "word",
			"letter", "stretch" };
	/**
	 * Five spacing modes, with "normal" in the middle at index 2.
	 */
	static final String[] characterSpacingModes = { "very-tight", "tight",
			"normal", "loose", "very-loose" };
	/**
	 * Twenty-eight scheme names, indexed 0 to 27.
	 */
	static final String[] colorSchemeNames = { "purple-and-red",
			"polar-lights", "rosy-cloud", "sunset-glow", "mirage",
			"jade-green", "misty", "navy-blue", "radiant", "aluminum", "gold",
			"rainbow", "baby-blue", "brown-coffee", "sandy-beige",
			"outer-space", "sea-green", "purple", "mysterious", "multicolored",
			"grassland", "dark-red", "black-and-white", "bright-spring",
			"sea-and-sky", "safflower", "evening-glow", "falling-night" };

	static final String[] animationTriggers = { "on-click", "with-previous",
			"after-previous" };
	/**
	 * The index is not the repeat count. Index 5 is "10", and indexes 6 and 7 are words.
	 */
	static final String[] animationRepeatCounts = { "none", "2", "3", "4", "5",
			"10", "until-next-click", "until-end-of-slide" };
	static final String[] textBuildModes = { "all-at-once", "by-word",
			"by-letter" };
	/**
	 * From index 2 on, index n gives the paragraph n-1. Index 2 is "by-1st-paragraph" and 9 is
	 * "by-8th-paragraph".
	 */
	static final String[] paragraphBuildModes = { "as-one-object",
			"all-paragraphs-at-once", "by-1st-paragraph", "by-2nd-paragraph",
			"by-3rd-paragraph", "by-4th-paragraph", "by-5th-paragraph",
			"by-6th-paragraph", "by-7th-paragraph", "by-8th-paragraph" };
	/**
	 * Eight directions, indexed 0 to 7.
	 */
	static final String[] wipeDirections = { "from-bottom", "from-left",
			"from-right", "from-top", "from-bottom-left", "from-bottom-right",
			"from-top-left", "from-top-right" };
	/**
	 * Paired with gradientDirections by index. For example, "90" at 1 goes with "to-bottom", and
	 * index 4 holds null against "none". Code that calls a method on an element must handle that
	 * null.
	 */
	static final String[] gradientAngles = { "135", "90", "45", "180", null,
			"0", "225", "270", "315" };
	/**
	 * Nine directions matching gradientAngles, with "none" at index 4.
	 */
	static final String[] gradientDirections = { "to-bottom-right",
			"to-bottom", "to-bottom-left", "to-right", "none", "to-left",
			"to-top-right", "to-top", "to-top-left" };
	/**
	 * Three shadow kinds, indexed 0 to 2.
	 */
	static final String[] shadowTypes = { "single", "perspective",
			"shaperelative" };

	static final String[] imageColorModes = { "auto", "greyscale",
			"monochrome", "erosion" };
	/**
	 * Four corners. The order runs bottom-right, top-right, bottom-left, top-left, not clockwise.
	 */
	static final String[] cornerPositions = { "bottom-right", "top-right",
			"bottom-left", "top-left" };
	/**
	 * Strings, not numbers, with "iso8601" at index 2.
	 */
	static final String[] dateSystems = { "1904", "1899", "iso8601" };
	/** 醒目字体类型 values read into the caps type: index 1 is small capitals, 2 all capitals, the
	 * order the UOF writers write (fontCaseModes) and the HTML readers store (small-caps 1,
	 * uppercase 2). */
	static final String[] CAPS_TYPES = { "none", "small-caps", "uppercase" };

	/** The slide layout names as the slide reader matches them: the list of slideLayoutsExt. */
	static final String[] LAYOUT_TYPES = slideLayoutsExt;
	/** The effect directions as the slide reader matches them: the list of wipeDirections. */
	static final String[] DIRECTIONS = wipeDirections;
}
