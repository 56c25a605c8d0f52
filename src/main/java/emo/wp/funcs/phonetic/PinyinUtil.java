/*
 * Converts between Chinese characters, numbered pinyin readings and tone-marked pinyin, using two
 * resource bundles keyed by the uppercase hex code of a character. getPinyin and getPinyins take a
 * reading made of a syllable plus a trailing tone digit, turn "u:" into ü, and pass both to
 * addTone, which places the mark through changeChar and searchChar. addTone2 chooses the vowel by
 * position instead, with searchTone. changePyToNormal and getTone work the other way, removing
 * marks or recovering the tone number. getMultiPinyin matches a '~'-marked pinyin context against
 * pattern lists in the second bundle to choose among a character's readings.
 */
package emo.wp.funcs.phonetic;

import emo.fc.d.charfmt.DocFormatConstants;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PinyinUtil {
	/**
	 * Separates the alternative patterns inside one entry of the multi-reading bundle.
	 */
	public static final String SPIT = " ";
	public static final String COMMA = ",";
	/**
	 * Marks the position of the character of interest inside a pinyin context string and inside a
	 * pattern.
	 */
	public static final String CODE = "~";
	/**
	 * Wildcard in a pattern: it matches any character at that offset from '~'.
	 */
	public static final char MT_CODE = '^';
	/**
	 * A bundle value starting with this prefix means the character has no reading.
	 */
	private static final String NONE = "none";

	private static ResourceBundle resources;
	private static ResourceBundle multis;
	private static String FILE_PATH = "emo/resource/unicodepinyin";
	private static String FILE_MULTI = "emo/resource/unicodepymuiti";

	static {
		try {
			// If either bundle is missing, the exception is swallowed and that field stays null;
			// getMultiPinyin and isMultiPinyin check multis for null.
			resources = ResourceBundle.getBundle(FILE_PATH);
			multis = ResourceBundle.getBundle(FILE_MULTI);
		} catch (MissingResourceException e) {

		}
	}

	private PinyinUtil() {
	}

	/**
	 * Tries the vowel families in the fixed order a, o, e, i, u, ü, and within each family the
	 * marked forms before the plain and uppercase ones, so the first family present gets the mark.
	 * For example "liu" with level 2 fails on 'i' because changeChar refuses an i followed by u,
	 * and then yields "liú". Level 0 writes the plain lowercase vowel. Returns null when no vowel
	 * is found.
	 */
	public static String addTone(String pinyinShort, int level) {
		String rn = null;
		if ((rn = changeChar(pinyinShort, 'à', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'á', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ā', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ǎ', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'a', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'A', level)) != null)
			return rn;

		if ((rn = changeChar(pinyinShort, 'ò', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ó', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ō', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ǒ', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'o', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'O', level)) != null)
			return rn;

		if ((rn = changeChar(pinyinShort, 'è', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'é', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ē', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ě', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'e', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'E', level)) != null)
			return rn;

		if ((rn = changeChar(pinyinShort, 'ì', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'í', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ī', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ǐ', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'i', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'I', level)) != null)
			return rn;

		if ((rn = changeChar(pinyinShort, 'ù', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ú', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ū', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ǔ', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'u', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'U', level)) != null)
			return rn;

		if ((rn = changeChar(pinyinShort, 'ǖ', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ǘ', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ǚ', level)) != null)
			return rn;
		if ((rn = changeChar(pinyinShort, 'ǜ', level)) != null)
			return rn;
		rn = changeChar(pinyinShort, 'ü', level);

		return rn;
	}

	/**
	 * Finds the first index of each vowel family and keeps the lowest allowed one, with 200
	 * standing for no vowel yet. i is skipped when it is followed by a, e, u or o, u is skipped
	 * when followed by a, o, i or e, and ü is skipped when followed by e. For "xue" with tone 3, u
	 * is followed by e, so e at index 2 wins and the result is "xuě". changeChar then replaces the
	 * first occurrence of the chosen character, not necessarily the one at pos.
	 */
	public static String addTone2(String pinyinShort, int tone) {
		char[] pyChars = pinyinShort.toCharArray();

		int pos = 200;
		int av = PinyinUtil.searchTone(pyChars, 'a');
		int ov = PinyinUtil.searchTone(pyChars, 'o');
		int ev = PinyinUtil.searchTone(pyChars, 'e');
		int iv = PinyinUtil.searchTone(pyChars, 'i');
		int uv = PinyinUtil.searchTone(pyChars, 'u');
		int yv = PinyinUtil.searchTone(pyChars, 'v');

		if (av != -1)
			pos = av;

		if (ov != -1)
			pos = Math.min(ov, pos);

		if (ev != -1)
			pos = Math.min(ev, pos);

		if (iv != -1 && av != iv + 1 && ev != iv + 1) {
			if (uv != -1 && uv == iv + 1)
				;
			else if (ov != -1 && ov == iv + 1)
				;
			else
				pos = Math.min(iv, pos);
		}

		if (uv != -1 && av != uv + 1 && ov != uv + 1 && iv != uv + 1 && ev != uv + 1)
			pos = Math.min(uv, pos);

		// searchTone with 'v' matches only ü and its marked forms, never a literal 'v'.
		if (yv != -1 && ev != yv + 1)
			pos = Math.min(yv, pos);

		if (pos == 200)
			return null;

		return changeChar(pinyinShort, pyChars[pos], tone);
	}

	/**
	 * Treats marked vowels and ü as separators. With doneNum it returns how many of them occur;
	 * otherwise it returns the number of maximal runs of other characters. For "nǐhǎo" the
	 * separators are ǐ and ǎ, so it returns 2, or 3 for the runs "n", "h" and "o".
	 */
	public static int caculatePy(String pyShort, boolean doneNum) {
		char[] cs = pyShort.toCharArray();

		int iv = 0;
		int aic = 0;
		int ipv = 0;

		for (char c : cs) {

			if (isSpecialDone(c)) {
				if (iv > 0)
					aic++;
				ipv++;

				iv = 0;
			} else {
				iv++;
			}

		}

		if (doneNum)
			return ipv;

		// Counts a trailing run that has no separator after it.
		if (iv > 0)
			aic++;

		return aic;
	}

	/**
	 * True for every tone-marked vowel and for ü even without a mark.
	 */
	private static boolean isSpecialDone(char c) {

		switch (c) {
		case 'ā':
		case 'á':
		case 'ǎ':
		case 'à':
		case 'ō':
		case 'ó':
		case 'ǒ':
		case 'ò':
		case 'ē':
		case 'é':
		case 'ě':
		case 'è':
		case 'ī':
		case 'í':
		case 'ǐ':
		case 'ì':
		case 'ū':
		case 'ú':
		case 'ǔ':
		case 'ù':
		case 'ǖ':
		case 'ǘ':
		case 'ǚ':
		case 'ǜ':
		case 'ü':
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns null for null or empty input, when toChar is absent, when toChar is an i form
	 * directly followed by a u form (so the mark goes on u), or when searchChar rejects the
	 * character. Only the first occurrence is replaced.
	 */
	private static String changeChar(String value, char toChar, int level) {
		if (value == null || value.length() < 1)
			return null;

		int idx = value.indexOf(toChar);

		if (idx < 0)
			return null;

		String front = value.substring(0, idx);
		String backup = value.substring(idx + 1);

		// This guard ensures a next character exists before it is read.
		if (value.length() >= idx + 2) { // 下一个字符
			char checkNext = value.charAt(idx + 1);

			if (toChar == 'i' || toChar == 'ì' || toChar == 'í' || toChar == 'ī' || toChar == 'ǐ' || toChar == 'I') {
				if (checkNext == 'u' || checkNext == 'ù' || checkNext == 'ú' || checkNext == 'ū' || checkNext == 'ǔ'
						|| checkNext == 'U')
					return null;
			}
		}

		char newChar = searchChar(toChar, level);

		if (newChar == 'F')
			return null;

		return front + newChar + backup;
	}

	/**
	 * Maps any form of a vowel, uppercase included, to its lowercase form marked for level 1 to 4,
	 * or to the plain lowercase vowel for any other level. 'F' is the sentinel for a character
	 * that is not a handled vowel.
	 */
	private static char searchChar(char toChar, int level) {
		if (toChar == 'a' || toChar == 'A' || toChar == 'ā' || toChar == 'á' || toChar == 'ǎ' || toChar == 'à') {
			return toChar = level == 1 ? 'ā'
					: level == 2 ? 'á' : level == 3 ? 'ǎ' : level == 4 ? 'à' : 'a';
		}
		if (toChar == 'e' || toChar == 'E' || toChar == 'ē' || toChar == 'é' || toChar == 'ě' || toChar == 'è') {
			return toChar = level == 1 ? 'ē'
					: level == 2 ? 'é' : level == 3 ? 'ě' : level == 4 ? 'è' : 'e';
		}
		if (toChar == 'o' || toChar == 'O' || toChar == 'ō' || toChar == 'ó' || toChar == 'ǒ' || toChar == 'ò') {
			return toChar = level == 1 ? 'ō'
					: level == 2 ? 'ó' : level == 3 ? 'ǒ' : level == 4 ? 'ò' : 'o';
		}
		if (toChar == 'u' || toChar == 'U' || toChar == 'ū' || toChar == 'ú' || toChar == 'ǔ' || toChar == 'ù') {
			return toChar = level == 1 ? 'ū'
					: level == 2 ? 'ú' : level == 3 ? 'ǔ' : level == 4 ? 'ù' : 'u';
		}
		if (toChar == 'i' || toChar == 'I' || toChar == 'ī' || toChar == 'í' || toChar == 'ǐ' || toChar == 'ì') {
			return toChar = level == 1 ? 'ī'
					: level == 2 ? 'í' : level == 3 ? 'ǐ' : level == 4 ? 'ì' : 'i';
		}
		if (toChar == 'ü' || toChar == 'ǖ' || toChar == 'ǘ' || toChar == 'ǚ' || toChar == 'ǜ') {
			return toChar = level == 1 ? 'ǖ'
					: level == 2 ? 'ǘ' : level == 3 ? 'ǚ' : level == 4 ? 'ǜ' : 'ü';
		}
		return 'F';
	}

	/**
	 * Returns a new array in which every marked or uppercase vowel becomes its plain lowercase
	 * letter and each ü form becomes 'v', so "lǜ" becomes "lv". Other characters are copied
	 * unchanged.
	 */
	public static char[] changePyToNormal(String vpinyinShort) {
		char[] cs = vpinyinShort.toCharArray();

		char[] ncs = cs.clone();

		for (int i = 0, length = cs.length; i < length; i++) {
			ncs[i] = changePyToNormal(ncs[i]);
		}

		return ncs;
	}

	private static char changePyToNormal(char c) {
		switch (c) {
		case 'A':
		case 'a':
		case 'ā':
		case 'á':
		case 'ǎ':
		case 'à':
			c = 'a';
			break;
		case 'E':
		case 'e':
		case 'ē':
		case 'é':
		case 'ě':
		case 'è':
			c = 'e';
			break;
		case 'I':
		case 'i':
		case 'ī':
		case 'í':
		case 'ǐ':
		case 'ì':
			c = 'i';
			break;
		case 'O':
		case 'o':
		case 'ō':
		case 'ó':
		case 'ǒ':
		case 'ò':
			c = 'o';
			break;
		case 'U':
		case 'u':
		case 'ū':
		case 'ú':
		case 'ǔ':
		case 'ù':
			c = 'u';
			break;
		case 'ü':
		case 'ǖ':
		case 'ǘ':
		case 'ǚ':
		case 'ǜ':
			c = 'v';
			break;
		}

		return c;
	}

	/**
	 * Returns the index of the first comma-separated entry for c whose patterns, taken after its
	 * "-" and split on spaces, match the context pinyin. It returns 0 when c has no entry or
	 * nothing matches, the same value as a match on the first entry. Entries without "-" are
	 * skipped.
	 */
	public static int getMultiPinyin(char c, String pinyin) {

		// For example, code 0x4e00 gives the key "4E00".
		String key = Integer.toHexString(c).toUpperCase();

		boolean contains = multis != null && multis.containsKey(key);

		if (!contains)
			return 0;

		String[] multi = multis.getString(key).split(COMMA);

		int mLen = multi.length;

		char[] pyCs = pinyin.toCharArray();

		// The index of '~' in the context; isContains compares pattern characters at offsets from
		// it.
		int idx = pinyin.indexOf(CODE);

		for (int i = 0; i < mLen; i++) {
			String check = multi[i];

			int split = check.indexOf("-");

			if (split < 0)
				continue;

			String cheackPinyin = check.substring(split + 1);

			String[] cps = cheackPinyin.split(SPIT);

			int cpsLen = cps == null ? 0 : cps.length;

			for (int j = 0; j < cpsLen; j++) {

				if (isContains(cps[j], pinyin, pyCs, idx))
					return i;
			}
		}

		return 0;
	}

	/**
	 * A pattern without '^' matches when it occurs anywhere in the pinyin as a substring.
	 * Otherwise its characters left of its own '~' are compared backwards against those left of
	 * idx, and those right of it forwards, with '^' matching anything and running past either end
	 * of the pinyin failing the match. For example "^~x" matches "ab~xy": '^' accepts 'b' and 'x'
	 * equals 'x'.
	 */
	private static boolean isContains(String checkp, String pinyin, char[] pycs, int idx) {
		int ts = checkp.indexOf(MT_CODE);

		if (ts < 0) {
			if (pinyin.indexOf(checkp) >= 0)
				return true;
		} else {

			int checkIdx = checkp.indexOf(CODE);

			char[] cc = checkp.toCharArray();

			int ccAfter = cc.length;
			int pycsLength = pycs.length;

			for (int i = checkIdx - 1, s = 1; i >= 0; i--, s++) {

				if ((idx - s) < 0)
					return false;

				if (cc[i] != pycs[idx - s] && cc[i] != MT_CODE)
					return false;
			}

			for (int i = checkIdx + 1, s = 1; i < ccAfter; i++, s++) {
				if ((idx + s) >= pycsLength)
					return false;

				if (cc[i] != pycs[idx + s] && cc[i] != MT_CODE)
					return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Uses only the first reading. The last character is taken as the tone digit (char minus 48,
	 * the code of '0'), so "lu:4" becomes "lü" with level 4 and then "lǜ".
	 */
	public static String getPinyin(char c) {

		String pinyinShort = getPinyinInfoOnly(c, true);

		if (pinyinShort == null)
			return pinyinShort;

		pinyinShort = pinyinShort.replaceAll("u:", "ü");

		int length = pinyinShort.length();

		int level = pinyinShort.charAt(length - 1) - 48;

		return getPinyin(pinyinShort.substring(0, length - 1), level);
	}

	public static String getPinyin(String pinyinShort, int level) {

		// Any level outside 1 to 4 becomes 0, which gives an unmarked vowel.
		level = level > 4 || level < 1 ? 0 : level;

		return addTone(pinyinShort, level);
	}

	public static String[] getPinyinInfo(char c) {
		return getPinyinInfo(c, true);
	}

	/**
	 * Returns null for non-CJK characters, for characters absent from the bundle, and for values
	 * starting with "none". Without tone, the digits 0 to 4 are removed before the value is split
	 * on commas.
	 */
	public static String[] getPinyinInfo(char c, boolean hasTone) {

		if (!isCJK(c))
			return null;

		String key = Integer.toHexString(c).toUpperCase();

		if (!resources.containsKey(key))
			return null;

		String ph = resources.getString(key);

		if (ph == null)
			return null;

		if (ph.startsWith(NONE))
			return null;

		ph = hasTone ? ph : ph.replaceAll("[0-4]", "");

		return ph.split(",");
	}

	private static String getPinyinInfoOnly(char c, boolean hasTone) {

		if (!isCJK(c))
			return null;

		String key = Integer.toHexString(c).toUpperCase();

		// There is no containsKey check here, so an absent key makes ResourceBundle.getString
		// throw MissingResourceException.
		String ph = resources.getString(key);

		if (ph == null)
			return null;

		if (ph.startsWith(NONE))
			return null;

		// This variant removes the digits 0 to 5 and keeps only the text before the first comma.
		ph = hasTone ? ph : ph.replaceAll("[0-5]", "");

		int spit = ph.indexOf(COMMA);

		if (spit >= 0)
			return ph.substring(0, spit);

		return ph;
	}

	/**
	 * Rewrites the array from getPinyinInfo in place. With hasTone each reading's trailing digit
	 * becomes a tone mark, and without it only "u:" is turned into ü.
	 */
	public static String[] getPinyins(char c, boolean hasTone) {
		String[] info = getPinyinInfo(c, hasTone);

		if (info == null)
			return info;

		int length = info.length;

		for (int i = 0; i < length; i++) {
			info[i] = info[i].replaceAll("u:", "ü");

			if (hasTone) {
				int len = info[i].length();
				int level = info[i].charAt(len - 1) - 48;
				info[i] = getPinyin(info[i].substring(0, len - 1), level);
			}
		}

		return info;
	}

	/**
	 * Accepts U+3007 plus the block from U+3400 to U+9FA5, both bounds inclusive.
	 */
	public static boolean isCJK(char c) {
		if (c == '\u3007')
			return true;

		return c >= 0x3400 && c <= 0x9fa5;
	}

	/**
	 * Returns the first index holding any form of the requested vowel family, or -1 when there is
	 * none or the check letter is not one of a, o, e, i, u, v.
	 */
	public static int searchTone(char[] pyChars, char check) {
		int length = pyChars.length;

		if (check == 'a') {
			for (int i = 0; i < length; i++) {
				char c = pyChars[i];

				if (c == 'A' || c == 'a' || c == 'ā' || c == 'ǎ' || c == 'à' || c == 'á') {
					return i;
				}
			}
		} else if (check == 'o') {

			for (int i = 0; i < length; i++) {
				char c = pyChars[i];

				if (c == 'O' || c == 'o' || c == 'ō' || c == 'ǒ' || c == 'ò' || c == 'ó') {
					return i;
				}
			}
		} else if (check == 'e') {

			for (int i = 0; i < length; i++) {
				char c = pyChars[i];

				if (c == 'E' || c == 'e' || c == 'ē' || c == 'ě' || c == 'è' || c == 'é') {
					return i;
				}
			}
		} else if (check == 'i') {

			for (int i = 0; i < length; i++) {
				char c = pyChars[i];

				if (c == 'I' || c == 'i' || c == 'ī' || c == 'ǐ' || c == 'ì' || c == 'í') {
					return i;
				}
			}
		} else if (check == 'u') {

			for (int i = 0; i < length; i++) {
				char c = pyChars[i];

				if (c == 'U' || c == 'u' || c == 'ū' || c == 'ǔ' || c == 'ù' || c == 'ú') {
					return i;
				}
			}
		} else if (check == 'v') {

			for (int i = 0; i < length; i++) {
				char c = pyChars[i];

				if (c == 'ü' || c == 'ǖ' || c == 'ǘ' || c == 'ǚ' || c == 'ǜ') {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * True only when the multi bundle loaded and has an entry for the character's uppercase hex
	 * key.
	 */
	protected static boolean isMultiPinyin(char c) {
		String key = Integer.toHexString(c).toUpperCase();

		return multis != null && multis.containsKey(key);
	}

	/**
	 * Returns 0 for an empty string. A trailing digit is read but then discarded, so the result
	 * comes only from the last character found in DocFormatConstants.accentedVowels, as (index mod
	 * 4) plus 1, or 0 if none is found.
	 */
	public static int getTone(String pinyin) {
		int length = pinyin.length();
		if (length < 1) {
			return 0;
		}

		int tone = 0;
		char[] pyChars = pinyin.toCharArray();
		boolean hasNum = false;

		int last = length - 1;

		if (Character.isDigit(pyChars[last])) {
			tone = pyChars[last] - 48;
			if (tone < 0 || tone > 4) {
				tone = 0;
			}
			hasNum = true;
		}

		if (hasNum)
			tone = 0;

		// accented vowels come in groups of four, one per tone
		for (int i = 0; i < length; i++) {
			int V = DocFormatConstants.accentedVowels.length;
			for (int j = 0; j < V; j++) {
				if (pyChars[i] == DocFormatConstants.accentedVowels[j]) {
					tone = (j % 4) + 1;
					break;
				}
			}
		}

		return tone;
	}
}
