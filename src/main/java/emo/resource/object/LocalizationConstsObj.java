package emo.resource.object;

/**
 * 与地区有关的常量：各月天数，以及货币的符号、位置和格式。
 */
public interface LocalizationConstsObj {

    /** 平年各月的天数，下标 0 为一月 */
    final static int[] DAYS_OF_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    /** 支持的货币符号 */
    final static String[] SUPPORT_CURRENCY = { "￥", "$", "€", "£", "HK$", "NT$", "MOP", "₩", "S$" };

    /** 货币符号的位置：位 0 为 1 时符号在数字前，位 2 为 1 时符号与数字间有空格；与 SUPPORT_CURRENCY 下标对应 */
    final static int[] SUPPORT_CURRENCY_PROPERTY = { 1, 1, 5, 1, 1, 1, 5, 1, 1 };

    /**
     * 各货币的数字格式，与 SUPPORT_CURRENCY 下标对应（CellFormatUtil.getCurrencyFormat 所取）：0 整数，1 两位小数
     * （位 0 为 1）；2 整数，3 两位小数（位 0 为 0）
     */
    final static String[][] SUPPORT_CURRENCY_FORMAT = {
            { "\"￥\"#,##0", "\"￥\"#,##0.00", "\"￥\"#,##0", "\"￥\"#,##0.00" },
            { "\"$\"#,##0", "\"$\"#,##0.00", "\"$\"#,##0", "\"$\"#,##0.00" },
            { "\"€\" #,##0", "\"€\" #,##0.00", "\"€\" #,##0", "\"€\" #,##0.00" },
            { "\"£\"#,##0", "\"£\"#,##0.00", "\"£\"#,##0", "\"£\"#,##0.00" },
            { "\"HK$\"#,##0", "\"HK$\"#,##0.00", "\"HK$\"#,##0", "\"HK$\"#,##0.00" },
            { "\"NT$\"#,##0", "\"NT$\"#,##0.00", "\"NT$\"#,##0", "\"NT$\"#,##0.00" },
            { "\"MOP\" #,##0", "\"MOP\" #,##0.00", "\"MOP\" #,##0", "\"MOP\" #,##0.00" },
            { "\"₩\"#,##0", "\"₩\"#,##0.00", "\"₩\"#,##0", "\"₩\"#,##0.00" },
            { "\"S$\"#,##0", "\"S$\"#,##0.00", "\"S$\"#,##0", "\"S$\"#,##0.00" } };

    /**
     * 负数货币的写法（同 Windows 的 16 种），位 8 为 1 的写法用括号，如 ($1.1)、(1.1$)。
     */
    final static int[] NEGATIVE_CURRENCY_FORMAT = { 0x100, 1, 2, 3, 0x104, 5, 6, 7, 8, 9, 10, 11, 12, 13, 0x10E,
            0x10F };

    /**
     * 函数名，与 FUNCTION_ID_ARRAY 按下标一一对应，按函数 ID 升序排列。名与 ID 取自源码：二进制文件的函数号对照
     * （emo/fc/biff/FormulaEncoder.mapFunctionId、FormulaCompiler.encodeFunction，函数号即 BIFF 内置函数表的下标）、
     * FormulaCompiler 写出的外部函数名，以及各求值类的分派（DateFunctions、FunctionCalculator、CellInfoFunction、
     * EngineeringFunctions、LogicEvaluator、ValueHelper）的方法、注释与函数体；源码看不出名称的 ID 不列。
     */
    final static String[] FUNCTION_NAME_ARRAY = {
            "DB", "DDB", "FV", "IPMT", "IRR", "ISPMT", "MIRR", "NPER", "NPV", "PMT", "PPMT", "PV", "RATE", "SLN",
            "SYD", "VDB", "ACCRINT", "ODDFYIELD", "ODDFPRICE", "DATE", "DATEDIF", "DATEVALUE", "DAY", "DAYS360",
            "EDATE", "EOMONTH", "HOUR", "MINUTE", "MONTH", "NETWORKDAYS", "NOW", "SECOND", "TIME", "TIMEVALUE",
            "TODAY", "WEEKDAY", "WEEKNUM", "WORKDAY", "YEAR", "YEARFRAC", "DAYS", "ISOWEEKNUM", "ABS", "ACOS",
            "ACOSH", "ASIN", "ASINH", "ATAN", "ATAN2", "ATANH", "CEILING", "COMBIN", "COS", "COSH", "COUNTIF",
            "DEGREES", "EVEN", "EXP", "FACT", "FACTDOUBLE", "FLOOR", "GCD", "INT", "LCM", "LN", "LOG", "LOG10",
            "MDETERM", "MINVERSE", "MMULT", "MOD", "MROUND", "MULTINOMIAL", "ODD", "PI", "POWER", "PRODUCT",
            "QUOTIENT", "RADIANS", "RAND", "RANDBETWEEN", "ROMAN", "ROUND", "ROUNDDOWN", "ROUNDUP", "SERIESSUM",
            "SIGN", "SIN", "SINH", "SQRT", "SQRTPI", "SUBTOTAL", "SUM", "SUMIF", "SUMPRODUCT", "SUMSQ", "SUMX2MY2",
            "SUMX2PY2", "SUMXMY2", "TAN", "TANH", "TRUNC", "COUNTIFS", "SUMIFS", "ACOT", "ACOTH", "ARABIC", "BASE",
            "COMBINA", "COT", "COTH", "CSC", "CSCH", "DECIMAL", "SEC", "SECH", "AVEDEV", "AVERAGE", "AVERAGEA",
            "BINOMDIST", "CONFIDENCE", "CORREL", "COUNT", "COUNTA", "COVAR", "CRITBINOM", "DEVSQ", "EXPONDIST",
            "FISHER", "FISHERINV", "FORECAST", "GAMMALN", "GEOMEAN", "GROWTH", "HARMEAN", "HYPGEOMDIST", "INTERCEPT",
            "KURT", "LARGE", "LOGINV", "LOGNORMDIST", "MAX", "MAXA", "MEDIAN", "MIN", "MINA", "MODE", "NEGBINOMDIST",
            "NORMDIST", "NORMSINV", "NORMSDIST", "PEARSON", "PERCENTILE", "PERMUT", "POISSON", "PROB", "QUARTILE",
            "RANK", "RSQ", "SKEW", "SLOPE", "SMALL", "STANDARDIZE", "STDEV", "STDEVA", "STDEVP", "STDEVPA", "STEYX",
            "TREND", "TRIMMEAN", "VAR", "VARA", "VARP", "VARPA", "WEIBULL", "BETAINV", "CHIDIST", "CHITEST", "FINV",
            "FDIST", "FTEST", "GAMMADIST", "NORMINV", "LOGEST", "FREQUENCY", "TTEST", "ZTEST", "TINV", "CHIINV",
            "BETADIST", "TDIST", "GAMMAINV", "PERCENTRANK", "LINEST", "ADDRESS", "AREAS", "CHOOSE", "COLUMN",
            "COLUMNS", "HLOOKUP", "HYPERLINK", "INDEX", "LOOKUP", "MATCH", "OFFSET", "ROW", "ROWS", "VLOOKUP",
            "INDIRECT", "TRANSPOSE", "DAVERAGE", "DCOUNT", "DCOUNTA", "DGET", "DMAX", "DMIN", "DPRODUCT", "DSTDEV",
            "DSTDEVP", "DSUM", "DVAR", "DVARP", "GETPIVOTDATA", "ASC", "CHAR", "CLEAN", "CODE", "CONCATENATE",
            "USDOLLAR", "EXACT", "FIND", "FINDB", "FIXED", "DBCS", "LEFT", "LEFTB", "LEN", "LENB", "LOWER", "MID",
            "MIDB", "PROPER", "REPLACE", "REPLACEB", "REPT", "RIGHT", "RIGHTB", "SEARCH", "SEARCHB", "SUBSTITUTE",
            "T", "TRIM", "UPPER", "VALUE", "DOLLAR", "TEXT", "NUMBERSTRING", "ISEVEN", "CELL", "COUNTBLANK",
            "ERROR.TYPE", "INFO", "ISBLANK", "ISERR", "ISERROR", "ISLOGICAL", "ISNA", "ISNONTEXT", "ISNUMBER",
            "ISREF", "ISTEXT", "ISODD", "N", "NA", "TYPE", "ISFORMULA", "SHEET", "SHEETS", "BIN2DEC", "BIN2OCT",
            "BIN2HEX", "COMPLEX", "CONVERT", "DEC2BIN", "DEC2HEX", "DEC2OCT", "DELTA", "ERF", "ERFC", "GESTEP",
            "HEX2BIN", "HEX2DEC", "HEX2OCT", "IMABS", "IMAGINARY", "IMARGUMENT", "IMCONJUGATE", "IMCOS", "IMDIV",
            "IMEXP", "IMLN", "IMLOG10", "IMLOG2", "IMPOWER", "IMPRODUCT", "IMREAL", "IMSIN", "IMSQRT", "IMSUB",
            "IMSUM", "OCT2BIN", "OCT2DEC", "OCT2HEX", "BESSELI", "BESSELJ", "BESSELK", "BESSELY", "FALSE", "AND",
            "IF", "NOT", "OR", "TRUE", "IFERROR", "IFNA", "XOR", "RANGE" };

    /** 函数 ID（内置范围 200..1023，见 FunctionTable），与 FUNCTION_NAME_ARRAY 按下标对应 */
    final static int[] FUNCTION_ID_ARRAY = {
            309, 310, 316, 319, 320, 321, 323, 325, 326, 327, 328, 331, 332, 334, 335, 338, 353, 354, 355, 380, 381,
            382, 383, 384, 385, 386, 387, 388, 389, 390, 391, 392, 393, 394, 395, 396, 397, 398, 399, 400, 402, 403,
            420, 421, 422, 423, 424, 425, 426, 427, 428, 429, 430, 431, 432, 433, 434, 435, 436, 437, 438, 439, 440,
            441, 442, 443, 444, 445, 446, 447, 448, 449, 450, 451, 452, 453, 454, 455, 456, 457, 458, 459, 460, 461,
            462, 463, 464, 465, 466, 467, 468, 469, 470, 471, 472, 473, 474, 475, 476, 477, 478, 479, 480, 481, 482,
            483, 484, 485, 486, 487, 488, 489, 490, 491, 492, 493, 500, 501, 502, 503, 504, 505, 506, 507, 508, 509,
            510, 511, 512, 513, 514, 515, 516, 517, 518, 519, 520, 521, 522, 523, 524, 525, 526, 527, 528, 529, 530,
            531, 532, 533, 534, 535, 536, 537, 538, 539, 540, 541, 542, 543, 544, 545, 546, 547, 548, 549, 550, 551,
            552, 553, 554, 555, 556, 557, 558, 559, 560, 561, 562, 563, 564, 565, 566, 567, 568, 569, 570, 571, 572,
            573, 574, 575, 576, 577, 600, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611, 612, 613, 614, 615,
            630, 631, 632, 633, 634, 635, 636, 637, 638, 639, 640, 641, 642, 660, 661, 662, 663, 664, 665, 666, 667,
            668, 669, 670, 671, 672, 673, 674, 675, 676, 677, 678, 679, 680, 681, 682, 683, 684, 685, 686, 687, 688,
            689, 690, 692, 693, 694, 710, 711, 712, 713, 714, 715, 716, 717, 718, 719, 720, 721, 722, 723, 724, 725,
            726, 727, 728, 729, 730, 740, 741, 742, 743, 744, 745, 746, 747, 748, 749, 750, 751, 752, 753, 754, 755,
            756, 757, 758, 759, 760, 761, 762, 763, 764, 765, 766, 767, 768, 769, 770, 771, 772, 773, 774, 775, 776,
            777, 778, 790, 791, 792, 793, 794, 795, 796, 797, 798, 800 };
}
