/*
 * Holds the string tables that cell number formatting draws on, as interface constants, so any
 * class that implements or imports this interface reads them directly as public static final
 * fields. stringCustom is indexed by built-in format number. Several tables run in parallel by
 * index: stringFraction names each code of stringFractionFormat, CHN_DATE and CHN_TIME show sample
 * output for CHN_DATE_FORMAT and CHN_TIME_FORMAT, and TEMP_CHN_DATE_FORMAT matches CHN_DATE_FORMAT
 * entry for entry. Month tables start at January and weekday tables at Sunday, so a zero-based
 * month or day number picks a name with no offset. The Chinese numeral tables cover 0 to 59, which
 * takes in every minute and second value as a single entry.
 */
package emo.resource.object.format;

/**
 * 单元格数字格式用到的字符串：内置格式、特殊格式、日期与时间格式，以及月份、星期、年号、
 * 中文数字和颜色名称。
 */
public interface CellsConstantsObj {

	/** 内置数字格式，下标为格式编号（0 为常规） */
	final static String[] stringCustom = {
		"G/通用格式", "0", "0.00", "#,##0", "#,##0.00",
		"\"¥\"#,##0;\"¥\"-#,##0", "\"¥\"#,##0;[红色]\"¥\"-#,##0",
		"\"¥\"#,##0.00;\"¥\"-#,##0.00", "\"¥\"#,##0.00;[红色]\"¥\"-#,##0.00",
		"0%", "0.00%", "0.00E+00", "# ?/?", "# ??/??",
		"yyyy/m/d", "d-mmm-yy", "d-mmm", "mmm-yy", "h:mm AM/PM", "h:mm:ss AM/PM",
		"h:mm", "h:mm:ss", "yyyy/m/d h:mm",
		"G/通用格式", "G/通用格式", "G/通用格式", "G/通用格式",
		"yyyy\"年\"m\"月\"", "m\"月\"d\"日\"", "m\"月\"d\"日\"", "m-d-yy",
		"yyyy\"年\"m\"月\"d\"日\"", "h\"时\"mm\"分\"", "h\"时\"mm\"分\"ss\"秒\"",
		"上午/下午h\"时\"mm\"分\"", "上午/下午h\"时\"mm\"分\"ss\"秒\"", "yyyy\"年\"m\"月\"",
		"#,##0;-#,##0", "#,##0;[红色]-#,##0", "#,##0.00;-#,##0.00", "#,##0.00;[红色]-#,##0.00",
		"_ * #,##0_ ;_ * -#,##0_ ;_ * \"-\"_ ;_ @_ ",
		"_ \"¥\"* #,##0_ ;_ \"¥\"* -#,##0_ ;_ \"¥\"* \"-\"_ ;_ @_ ",
		"_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ",
		"_ \"¥\"* #,##0.00_ ;_ \"¥\"* -#,##0.00_ ;_ \"¥\"* \"-\"??_ ;_ @_ ",
		"mm:ss", "[h]:mm:ss", "mm:ss.0", "##0.0E+0", "@"
	};

	/** Fraction formats: up to one, two and three digits, then as halves, quarters, eighths, sixteenths, tenths and hundredths */
	final static String[] stringFractionFormat = {
		"# ?/?", "# ??/??", "# ???/???", "# ?/2", "# ?/4", "# ?/8", "# ??/16", "# ?/10", "# ??/100"
	};

	/** The names of the fraction formats, by the index of stringFractionFormat */
	final static String[] stringFraction = {
		"分母为一位数 (1/4)", "分母为两位数 (21/25)", "分母为三位数 (312/943)", "以 2 为分母 (1/2)",
		"以 4 为分母 (2/4)", "以 8 为分母 (4/8)", "以 16 为分母 (8/16)", "以 10 为分母 (3/10)",
		"以 100 为分母 (30/100)"
	};

	/** 特殊格式：邮政编码、中文小写数字、中文大写数字、人民币大写 */
	final static String[] stringSpecialFormat = {
		"000000", "[DBNum1][$-804]G/通用格式", "[DBNum2][$-804]G/通用格式",
		"[DBNum2][$RMB]G/通用格式"
	};

	/** 中文日期格式 */
	final static String[] CHN_DATE_FORMAT = {
		"yyyy\"年\"m\"月\"d\"日\";@", "yyyy\"年\"m\"月\";@", "m\"月\"d\"日\";@",
		"[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@", "[DBNum1][$-804]yyyy\"年\"m\"月\";@", "[DBNum1][$-804]m\"月\"d\"日\";@",
		"yyyy\"年\"m\"月\"d\"日\"aaaa;@", "aaaa;@", "aaa;@"
	};

	/** 与 CHN_DATE_FORMAT 下标对应、第二节为文本的日期格式 */
	final static String[] TEMP_CHN_DATE_FORMAT = {
		"yyyy\"年\"m\"月\"d\"日\";@", "yyyy\"年\"m\"月\";@", "m\"月\"d\"日\";@",
		"[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@", "[DBNum1][$-804]yyyy\"年\"m\"月\";@", "[DBNum1][$-804]m\"月\"d\"日\";@",
		"yyyy\"年\"m\"月\"d\"日\"aaaa;@", "aaaa;@", "aaa;@"
	};

	/** 中文日期的示例 */
	final static String[] CHN_DATE = {
		"2001年3月14日", "2001年3月", "3月14日", "二○○一年三月十四日", "二○○一年三月", "三月十四日",
		"2001年3月14日星期三", "星期三", "三"
	};

	/** 中文时间格式 */
	final static String[] CHN_TIME_FORMAT = {
		"h\"时\"mm\"分\";@", "h\"时\"mm\"分\"ss\"秒\";@", "上午/下午h\"时\"mm\"分\";@",
		"上午/下午h\"时\"mm\"分\"ss\"秒\";@", "[DBNum1][$-804]h\"时\"mm\"分\";@",
		"[DBNum1][$-804]上午/下午h\"时\"mm\"分\";@"
	};

	/** 中文时间的示例 */
	final static String[] CHN_TIME = {
		"13时30分", "13时30分55秒", "下午1时30分", "下午1时30分55秒", "十三时三十分", "下午一时三十分"
	};

	/** 英文日期格式 */
	final static String[] ENG_DATE_FORMAT = {
		"yyyy/m/d", "yyyy/m/d h:mm", "m/d/yy", "m/d/yyyy", "mm/dd/yy", "d-mmm", "d-mmm-yy",
		"dd-mmm-yy", "mmm-yy", "mmmm-yy", "mmmm d, yyyy", "m/d/yy h:mm", "mmmmm", "mmmmm-yy",
		"d-mmm-yyyy", "yyyy-m-d"
	};

	/** 英文时间格式 */
	final static String[] ENG_TIME_FORMAT = {
		"h:mm", "h:mm:ss", "h:mm AM/PM", "h:mm:ss AM/PM", "mm:ss", "mm:ss.0", "[h]:mm:ss"
	};

	/** 日文日期格式 */
	final static String[] JAP_DATE_FORMAT = {
		"[$-411]ge.m.d", "[$-411]ggge\"年\"m\"月\"d\"日\"", "[$-411]ggge\"年\"m\"月\"",
		"[$-411]gge\"年\"m\"月\"d\"日\""
	};

	/** 日文时间格式 */
	final static String[] JAP_TIME_FORMAT = {
		"[$-411]h\"時\"mm\"分\"", "[$-411]h\"時\"mm\"分\"ss\"秒\""
	};

	/** 日本年号：0-3 为简写，4-7 为全称（明治、大正、昭和、平成） */
	final static String[] JAPAN_YEAR_STRING = { "M", "T", "S", "H", "明治", "大正", "昭和", "平成" };

	/** 0 到 59 的中文小写数字（简体，零写作○） */
	final static String[] SIMPLE_NUMBER = {
		"○", "一", "二", "三", "四", "五", "六", "七", "八", "九",
		"十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九",
		"二十", "二十一", "二十二", "二十三", "二十四", "二十五", "二十六", "二十七", "二十八", "二十九",
		"三十", "三十一", "三十二", "三十三", "三十四", "三十五", "三十六", "三十七", "三十八", "三十九",
		"四十", "四十一", "四十二", "四十三", "四十四", "四十五", "四十六", "四十七", "四十八", "四十九",
		"五十", "五十一", "五十二", "五十三", "五十四", "五十五", "五十六", "五十七", "五十八", "五十九"
	};

	/** 0 到 59 的中文小写数字（繁体，零写作零） */
	final static String[] TRADITION_NUMBER = {
		"零", "一", "二", "三", "四", "五", "六", "七", "八", "九",
		"十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九",
		"二十", "二十一", "二十二", "二十三", "二十四", "二十五", "二十六", "二十七", "二十八", "二十九",
		"三十", "三十一", "三十二", "三十三", "三十四", "三十五", "三十六", "三十七", "三十八", "三十九",
		"四十", "四十一", "四十二", "四十三", "四十四", "四十五", "四十六", "四十七", "四十八", "四十九",
		"五十", "五十一", "五十二", "五十三", "五十四", "五十五", "五十六", "五十七", "五十八", "五十九"
	};

	/** 数字 0 到 9 的中文小写 */
	final static String[] CHINESE_SMALLCASE_NUMBER = { "○", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/** 数字 0 到 9 的中文大写 */
	final static String[] CHINESE_BIGCASE_NUMBER = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };

	/** 月份，下标 0 为一月 */
	final static String[] ONE_WORD_MONTH = { "J", "F", "M", "A", "M", "J", "J", "A", "S", "O", "N", "D" };
	/**
	 * Three-letter English month abbreviations, twelve entries on the same January-first index as
	 * ONE_WORD_MONTH, so zero-based month 3 gives Apr.
	 */
	final static String[] THREE_WORD_MONTH = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
		"Nov", "Dec" };
	/**
	 * Full English month names on the same index; index 11 is December.
	 */
	final static String[] ALL_WORD_MONTH = { "January", "February", "March", "April", "May", "June", "July",
		"August", "September", "October", "November", "December" };
	/**
	 * French short month names that already carry their abbreviation period where one is used
	 * (janv., févr.), while short names such as mars, mai and juin stand whole, so each entry is
	 * complete text with no period to add.
	 */
	final static String[] FRENCH_THREE_WORD_MONTH = { "janv.", "févr.", "mars", "avr.", "mai", "juin", "juil.",
		"août", "sept.", "oct.", "nov.", "déc." };
	/**
	 * Full French month names in lower case, matching FRENCH_THREE_WORD_MONTH entry for entry;
	 * index 1 is février.
	 */
	final static String[] FRENCH_ALL_WORD_MONTH = { "janvier", "février", "mars", "avril", "mai", "juin", "juillet",
		"août", "septembre", "octobre", "novembre", "décembre" };

	/** 星期，下标 0 为星期日 */
	final static String[] THREE_WORD_WEEK = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	/**
	 * Full English weekday names on the Sunday-first index of THREE_WORD_WEEK, so day 3 gives
	 * Wednesday.
	 */
	final static String[] ALL_WORD_WEEK = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
		"Saturday" };
	/**
	 * Single Chinese weekday characters with 日 for Sunday; unlike CHINESE_ALL_WORD_WEEK they carry
	 * no 星期 prefix.
	 */
	final static String[] CHINESE_WORD_WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Full Chinese weekday names, each the prefix 星期 followed by the character at the same index
	 * of CHINESE_WORD_WEEK.
	 */
	final static String[] CHINESE_ALL_WORD_WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	/**
	 * Single-kanji Japanese weekday names, Sunday first like the other week tables.
	 */
	final static String[] JAPANESE_WORD_WEEK = { "日", "月", "火", "水", "木", "金", "土" };
	/**
	 * Full Japanese weekday names, each the kanji of JAPANESE_WORD_WEEK at the same index followed
	 * by 曜日.
	 */
	final static String[] JAPANESE_ALL_WORD_WEEK = { "日曜日", "月曜日", "火曜日", "水曜日", "木曜日", "金曜日", "土曜日" };
	/**
	 * French short weekday names, each three letters plus a period, with Sunday (dim.) first.
	 */
	final static String[] FRENCH_THREE_WORD_WEEK = { "dim.", "lun.", "mar.", "mer.", "jeu.", "ven.", "sam." };
	/**
	 * Full French weekday names in lower case, on the same Sunday-first index as
	 * FRENCH_THREE_WORD_WEEK.
	 */
	final static String[] FRENCH_ALL_WORD_WEEK = { "dimanche", "lundi", "mardi", "mercredi", "jeudi", "vendredi",
		"samedi" };

	/** 格式中的颜色名称（英文、中文） */
	final static String[] BLACK_ARRAY = { "Black", "黑色" };
	/**
	 * Every color table has the same two-entry layout: index 0 holds the English name and index 1
	 * the Chinese name, which is the form that stands in brackets inside format codes such as [红色]
	 * in stringCustom.
	 */
	final static String[] BLUE_ARRAY = { "Blue", "蓝色" };
	final static String[] CYAN_ARRAY = { "Cyan", "青色" };
	final static String[] GREEN_ARRAY = { "Green", "绿色" };
	final static String[] MAGENTA_ARRAY = { "Magenta", "洋红" };
	final static String[] RED_ARRAY = { "RED", "红色" }; // upper case: FormatTypeResolver and NumberFormatHelper.detectNegativeStyle search upper-cased codes
	final static String[] WHITE_ARRAY = { "White", "白色" };
	final static String[] YELLOW_ARRAY = { "Yellow", "黄色" };
}
