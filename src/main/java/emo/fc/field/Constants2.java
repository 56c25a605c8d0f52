/*
 * Holds shared name tables that other code reads by position, so an entry's index is part of its
 * meaning. Some tables are used in pairs under one index: getColor in DocumentLoader finds a name
 * in colorNames and takes the entry at the same index of colorHexCodes. numberFormatSubsetNames is
 * built by indexing into numberFormatNames. errorLiterals and starErrorLiterals list the same
 * errors in the same order. Inserting, removing or reordering an entry shifts every later index,
 * so the same change has to be made in each paired table.
 */
package emo.fc.field;

/**
 * Interface fields are implicitly public, static and final, including those declared here without
 * modifiers, so any class can read them as Constants2.name.
 */
public interface Constants2 {
	public final static String[] underlineStyles = {"none", "words", "single", "double",
	"thick", "dotted", "dottedHeavy", "dash", "dashedHeavy", "dashLong",
	"dashLongHeavy", "dotDash", "dashDotHeavy", "dotDotDash", "dashDotDotHeavy",
	"wave", "wavyHeavy", "wavyDouble"};
	
	final static String[] validationTypes =
	{"AnyValue", "Whole", "Decimal", "List", "Date", "Time", "TextLength", "Custom"};
	final static String[] validationOperators ={"Between", "NotBetween", "Equal",
	"NotEqual", "Greater", "Less", "GreaterOrEqual", "LessOrEqual"};
	final static String[] errorStyles ={"Stop", "Warn", "Info"};
	final static String[] ruleScopes ={"InPlace", "SheetEnd"};
	final static String[] missingValueDisplays ={"Blank", "Dash", "NA"};
	final static String[] pageOrientations =
	{"Landscape", "portrait"};
	final static String[] errorLiterals =
	{"#NAME?", "#REF!", "#N/A", "#DIV/0!", "#NULL!", "#NUM!", "#VALUE!"};
	/**
	 * Same order as errorLiterals, with the leading '#' replaced by '*', so index i names the same
	 * error in both. For example, index 3 is "#DIV/0!" in one and "*DIV/0!" in the other.
	 */
	final static String[] starErrorLiterals =
	{"*NAME?", "*REF!", "*N/A", "*DIV/0!", "*NULL!", "*NUM!", "*VALUE!"};
	
	/**
	 * Search keys for getColor, which lower-cases its input before looking it up, so entries here
	 * must stay lower case to be found. Several names share one code: "gray" (index 30) and
	 * "gray-50%" (index 33) both map to "808080".
	 */
	final static String[] colorNames = {"aqua", "aquamarine", "black", "blue", "blue-gray",
	"blue-violet", "brown", "bright-green", "cadet-blue", "cornflower-blue", "chartreuse",
	"dodger-blue", "dark-blue", "dark-cyan", "dark-gray", "dark-green", "dark-magenta",
	"dark-sea-green", "dark-olive-green", "dark-red", "dark-teal", "dark-turquoise",
	"dark-yellow", "dark-slate-gray", "dark-slate-blue", "dark-violet", "deep-sky-blue",
	"dim-gray", "fuchsia", "gold", "gray", "gray-25%", "gray-40%",
	"gray-50%", "gray-80%", "green", "green-yellow", "indigo", "lavender",
	"lawn-green", "light-blue", "light-orange", "light-green", "light-sea-green",
	"light-sky-blue", "light-slate-gray", "light-yellow", "light-turquoise", "lime",
	"lime-green", "maroon", "midnight-blue", "medium-blue", "medium-aquamarine",
	"medium-purple", "medium-sea-green", "medium-spring-green", "medium-turquoise",
	"medium-slate-blue", "navy", "olive", "olive-green", "orange", "pale-blue",
	"pale-green", "pale-turquoise", "purple", "pink", "plum", "red", "rose",
	"royal-blue", "sea-green", "spring-green", "sienna", "silver", "sky-blue",
	"slate-blue", "slate-gray", "steel-blue", "tan", "teal", "turquoise", "violet",
	"white", "yellow", "yellow-green","deep-pink","dark-orchid","crimson","khaki","cyan","magenta","light-gray"};
	
	/**
	 * Hex color strings paired by index with colorNames and passed to StyleParser.parseColor. For
	 * example, "dark-blue" is index 12 in colorNames, so getColor parses "000080".
	 */
	final static String[] colorHexCodes = {"00FFFF", "7FFFD4","000000", "0000FF", "666699",
	"8A2BE2", "A52A2A", "00FF00", "5F9EA0", "6495ED", "7FFF00",
	"1E90FF", "000080", "008080", "808080", "008000", "800080",
	"8FBC8B", "556B2F", "800000", "003366", "00CED1",
	"808000", "2F4F4F", "483D8B", "9400D3", "00BFFF",
	"696969", "FF00FF", "FFCC00", "808080", "C0C0C0", "969696",
	"808080", "333333", "00FF00", "ADFF2F", "4B0082", "CC99FF",
	"7CFC00", "ADD8E6", "FF9900", "90EE90", "20B2AA",
	"87CEFA", "778899", "FFFFE0", "CCFFFF", "00ff00",
	"32CD32", "800000", "191970", "0000CD", "66CDAA",
	"9370DB", "3CB371", "00FA9A", "48D1CC", "7B68EE", "000080",
	"808000", "333300", "FF6600", "99CCFF", "98FB98", "AFEEEE",
	"800080", "FF00FF", "993366", "FF0000", "FF99CC", "4169E1",
	"2E8B57", "00FF7F", "A0522D", "C0C0C0", "87CEEB",
	"6A5ACD", "708090", "4682B4", "FFCC99", "008080", "40E0D0",
	"800080", "FFFFFF", "FFFF00", "9ACD32","FF1493","9932CC","DC143C","F0E68C","00FFFF","FF00FF","C0C0C0"
	};

	/**
	 * Index 40 is the empty string, which still takes up a position, so "korean-digital" is index
	 * 41. numberFormatSubsetNames depends on these positions.
	 */
	final static String[] numberFormatNames = {"decimal", "upper-roman", "lower-roman",
	"upper-letter", "lower-letter", "ordinal", "cardinal-text", "ordinal-text", "hex",
	"chicago", "ideograph-digital", "japanese-counting", "aiueo", "iroha",
	"decimal-full-width", "decimal-half-width", "japanese-legal",
	"japanese-digital-ten-thousand", "decimal-enclosed-circle",
	"decimal-full-width2", "aiueo-full-width", "iroha-full-width",
	"decimal-zero", "bullet", "ganada", "chosung", "decimal-enclosed-fullstop",
	"decimal-enclosed-paren", "decimal-enclosed-circle-chinese",
	"ideograph-enclosed-circle", "ideograph-traditional", "ideograph-zodiac",
	"ideograph-zodiac-traditional", "taiwanese-counting", "ideograph-legal-traditional",
	"taiwanese-counting-thousand", "taiwanese-digital", "chinese-counting",
	"chinese-legal-simplified", "chinese-counting-thousand", "", "korean-digital",
	"korean-counting", "korean-legal", "korean-digital2", "hebrew1", "arabic-alpha",
	"hebrew2", "arabic-abjad",	"hindi-vowels", "hindiConsonants","hindi-numbers",
	"hindi-counting", "thai-letters", "thai-numbers", "thai-counting",
	"vietnamese-counting", "number-in-dash", "russian-lower", "russian-upper"};

	final
	static String[]
	borderStyleNames =
	{"single", "dotted", "dash-small-gap", "dashed", "dot-dash", "dot-dot-dash", "double",
	"triple", "thin-thick-small-gap", "thick-thin-small-gap", "thin-thick-thin-small-gap",
	"thin-thick-medium-gap", "thick-thin-medium-gap", "thin-thick-thin-medium-gap",
	"thin-thick-large-gap", "thick-thin-large-gap", "thin-thick-thin-large-gap", "wave",
	"double-wave", "dash-dot-stroked", "three-d-emboss", "three-d-engrave", "outset","inset"};
	
	/**
	 * Built from numberFormatNames by index when the interface initializes, so it must stay
	 * declared after that array. For example, index 14 gives "decimal-full-width" and index 57
	 * gives "number-in-dash". Reordering numberFormatNames silently changes what this subset
	 * contains.
	 */
	final static String[] numberFormatSubsetNames =
	{numberFormatNames[0], numberFormatNames[1], numberFormatNames[2], numberFormatNames[3],
	numberFormatNames[4], numberFormatNames[14], numberFormatNames[30], numberFormatNames[31],
	numberFormatNames[38], numberFormatNames[39], numberFormatNames[57],
	numberFormatNames[11], numberFormatNames[16], numberFormatNames[26]};
	

	final static String[] punctuationNames = {"period", "colon", "em-dash", "en-dash"};
}
