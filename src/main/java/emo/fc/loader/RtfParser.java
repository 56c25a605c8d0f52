/*
 * Turns a stream of RTF characters into callbacks. writeChar runs a state machine over plain text,
 * control words with optional numeric parameters, \'xx hex escapes and \bin binary runs, and
 * passes the results to the abstract onText, onControlWord, onControl, onBytes, onGroupEnd and
 * flushBuffer. Control words are reported as String-style hash codes, and matchesSuffix tests them
 * by prefix. Plain text, hex bytes and raw high bytes are buffered separately and decoded with the
 * charset chosen by setCharset or setCodePage. braceDepth tracks groups, startSkip discards the
 * rest of a group, and close ends any groups still open.
 */
package emo.fc.loader;

import emo.fc.para.FileUtil2;
import emo.fc.para.SegmentBuffer;
import emo.fc.para.Segmenter;
import emo.style.IntArrayList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Abstract base class for RTF parser.
 *
 */
public abstract class RtfParser extends EncodingOutputStream {

	/**
	 * Hash of the control word being parsed, as returned by updateHash; -1 when no word is
	 * pending.
	 */
	protected int controlWord;
	protected String charsetName = "GBK";
	protected boolean decodeMultibyte = true;
	private boolean useCodepageMap = true;

	/**
	 * Prefix hashes of the last control word: hashes[i] is the String hash of its first i+1
	 * characters, and hashCount says how many are valid.
	 */
	protected int[] hashes = new int[10];
	protected int hashCount;
	/**
	 * Digits of a \'xx escape in progress; -1 means no digit has been read yet.
	 */
	protected int hexValue = -1;

	private final int MODE_TEXT = 0;
	private final int MODE_BACKSLASH = 1;
	private final int MODE_WORD = 2;
	private final int MODE_NUMBER = 3;
	private final int MODE_HEX_HIGH = 4;
	private final int MODE_HEX_LOW = 5;
	private final int MODE_BINARY = 6;
	private int mode;

	protected GrowableCharBuffer textBuffer = new GrowableCharBuffer();
	/**
	 * Bytes from consecutive \'xx escapes, held back so that a multibyte sequence decodes as one
	 * unit; bufferDirty is set while it holds bytes.
	 */
	private IntArrayList byteBuffer = new IntArrayList();
	private boolean bufferDirty;
	/**
	 * Raw characters of 0x80 and above seen in text while decodeMultibyte is set, decoded as one
	 * run by flushAnsiBytes.
	 */
	private IntArrayList ansiBuffer = new IntArrayList();
	private boolean ansiPending;
	private ByteArrayOutputStream binaryBuffer;
	private long binaryLength;
	private boolean[] savedTable;

	protected int braceDepth;
	protected int skipDepth;
	protected boolean skipping;
	/**
	 * When pendingFlush is set, this many leading bytes are dropped from the next hex run before
	 * it is decoded.
	 */
	protected int skipCount = 1;

	private boolean escaped;
	protected boolean pendingFlush;
	protected String pendingString;
	protected boolean suppressOutput;

	protected long position;
	protected long charsRead;

	protected ParserTargets.TextSink sink;
	protected Segmenter segmenter;
	protected SegmentBuffer segmentBuffer;
	protected int charCount;

	/**
	 * Copy of plainTable that also flags LF, CR, both braces and backslash; the constructor
	 * installs it as specialChars, and a \bin run swaps it out until the run ends.
	 */
	static final boolean[] DELIMITERS = (boolean[])plainTable.clone();

	static
	{
		DELIMITERS[10] = true; // \n
		DELIMITERS[13] = true; // \r
		DELIMITERS['{'] = true;
		DELIMITERS['}'] = true;
		DELIMITERS['\\'] = true;
	}

	public RtfParser() {
		specialChars = DELIMITERS;
	}

	/**
	 * Parses a signed decimal the way Integer.parseInt does, accumulating negatively. An empty
	 * buffer, a lone minus or a non-digit throws NumberFormatException. A value with too many
	 * digits is parsed as a long and cast to int instead: "3000000000" reaches -300000000 after
	 * nine digits, below multmin, and returns -1294967296. One that overflows only on its last
	 * digit, such as "2147483648", still throws.
	 */
	private int parseInt(GrowableCharBuffer buf) {
		int len = buf.length();
		if (len <= 0)
			throw new NumberFormatException(buf.toString());

		int result = 0;
		boolean negative = false;
		int limit = -(Integer.MAX_VALUE);
		int multmin;
		int digit;

		int i = 0;
		if (buf.charAt(0) == '-') {
			negative = true;
			limit = Integer.MIN_VALUE;
			i++;
		}
		multmin = limit / 10;
		if (i < len) {
			digit = Character.digit(buf.charAt(i++), 10);
			if (digit < 0) {
				throw new NumberFormatException(buf.toString());
			} else {
				result = -digit;
			}
		}
		while (i < len) {
			// Accumulating negatively avoids surprises near MAX_VALUE
			digit = Character.digit(buf.charAt(i++), 10);
			if (digit < 0) {
				throw new NumberFormatException(buf.toString());
			}
			if (result < multmin) {
				try {
					long temp = Long.parseLong(buf.toString());
					return (int)temp;
				}catch (Exception e){
					return -1;
				}
			}
			result *= 10;
			if (result < limit + digit) {
				throw new NumberFormatException(buf.toString());
			}
			result -= digit;
		}

		if (negative) {
			if (i > 1) {
				return result;
			} else {
				throw new NumberFormatException(buf.toString());
			}
		} else {
			return -result;
		}
	}

	/**
	 * Decodes the collected high bytes with charsetName, falling back to the platform default if
	 * that name is unsupported, and reports a non-empty result through onText.
	 */
	private void flushAnsiBytes() {
		byte[] data = ansiBuffer.toByteArray();
		ansiPending = false;
		ansiBuffer.clear();
		String s;
		try {
			s = new String(data, charsetName);
		} catch (UnsupportedEncodingException e) {
			s = new String(data);
		}
		if (s.length() > 0) {
			onText(s);
		}
	}

	/**
	 * Decodes byteBuffer and reports it through onText. A single-byte charset, a lone byte or a
	 * non-null pendingString selects the byte-by-byte path; otherwise the whole run is decoded at
	 * once with charsetName so that multibyte characters stay intact.
	 */
	private void flushHexBytes() {
		if (pendingFlush) {
			pendingFlush = false;
			if (skipCount > 0) {
				int size = byteBuffer.size();
				if (size <= skipCount) {
					bufferDirty = false;
					byteBuffer.clear();
					return;
				}
				// Drops the leading bytes, e.g. skipCount 1 turns [41, B0, A1] into [B0, A1].
				for (int i = 0; i < skipCount; i++) {
					byteBuffer.removeAt(0);
				}
			}
		}
		byte[] bytes = byteBuffer.toByteArray();
		bufferDirty = false;
		byteBuffer.clear();
		int len = bytes.length;
		String s = null;
		if (!decodeMultibyte || len == 1 || pendingString != null) {
			pendingString = null;
			GrowableCharBuffer sb = new GrowableCharBuffer(len);
			IntArrayList nonCp1252 = new IntArrayList(len);
			for (int i = 0; i < len; i++) {
				char mapped;
				// While useCodepageMap is set, bytes 0x80 through 0x9F (-128 to -97 as Java bytes)
				// go through the table below; any other byte joins a run that is decoded with
				// charsetName, and the run is decoded before each table character to keep the
				// order.
				if (!useCodepageMap || bytes[i] < -128 || bytes[i] > -97) {
					nonCp1252.append(bytes[i]);
					continue;
				}
				if (nonCp1252.size() > 0) {
					try {
						sb.append(new String(nonCp1252.toByteArray(), charsetName));
					} catch (UnsupportedEncodingException e) {
						sb.append(new String(bytes));
					}
					nonCp1252.clear();
				}

				switch (bytes[i]) {
					case -126:
						mapped = '\u201a';
						break;
					case -125:
						mapped = '\u0192';
						break;
					case -124:
						mapped = '\u201e';
						break;
					case -123:
						mapped = '\u2026';
						break;
					case -122:
						mapped = '\u2020';
						break;
					case -121:
						mapped = '\u2021';
						break;
					case -120:
						mapped = '\u02c6';
						break;
					case -119:
						mapped = '\u2030';
						break;
					case -118:
						mapped = '\u0160';
						break;
					case -117:
						mapped = '\u2039';
						break;
					case -116:
						mapped = '\u0152';
						break;
					case -111:
						mapped = '\u2018';
						break;
					case -110:
						mapped = '\u2019';
						break;
					case -109:
						mapped = '\u201c';
						break;
					case -108:
						mapped = '\u201d';
						break;
					case -107:
						mapped = '\u2022';
						break;
					case -106:
						mapped = '\u2013';
						break;
					case -105:
						mapped = '\u2014';
						break;
					case -104:
						mapped = '\u02dc';
						break;
					case -103:
						mapped = '\u2122';
						break;
					case -102:
						mapped = '\u0161';
						break;
					case -101:
						mapped = '\u203a';
						break;
					case -100:
						mapped = '\u0153';
						break;
					case -97:
						mapped = '\u0178';
						break;
					case -128:
						mapped = '\u20ac';
						break;
					default:
						// Values in that range that have no table entry are decoded with
						// charsetName.
						nonCp1252.append(bytes[i]);
						continue;
				}
				sb.append(mapped);
			}
			if (nonCp1252.size() > 0) {
				try {
					sb.append(new String(nonCp1252.toByteArray(), charsetName));
				} catch (UnsupportedEncodingException e) {
					sb.append(new String(bytes));
				}
				nonCp1252.clear();
			}
			s = sb.toString();
		} else {
			try {
				s = new String(bytes, charsetName);
			} catch (UnsupportedEncodingException e) {
				s = new String(bytes);
			}
		}
		if (s.length() > 0) {
			onText(s);
		}
	}

	private boolean isLetter(char c) {
		return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
	}

	/**
	 * Computes String.hashCode of the length characters from offset and records every prefix hash,
	 * growing hashes to length when needed; for "fs" it stores the hashes of "f" and "fs". An
	 * empty word yields 0 and sets hashCount to 0.
	 */
	public int updateHash(GrowableCharBuffer sb, int offset, int length) {
		int h = 0;
		for (int i = 0; i < length; i++) {
			h = 31 * h + sb.charAt(offset++);
			if (i >= hashes.length) {
				int[] newH = new int[length];
				System.arraycopy(hashes, 0, newH, 0, hashes.length);
				hashes = newH;
			}
			hashes[i] = h;
		}
		hashCount = length;
		return h;
	}

	/**
	 * Starts the prefix table for a one-character control symbol; the String hash of a single
	 * character is the character value, so the result equals String.valueOf(c).hashCode().
	 */
	public int beginHash(char c) {
		hashes[0] = c;
		hashCount = 1;
		return c;
	}

	/**
	 * Only reserves capacity in textBuffer; nothing is appended.
	 */
	public void appendChar(int count) {
		textBuffer.ensureCapacity(count);
	}

	/**
	 * Tests by hash whether the last control word starts with s: after \fonttbl,
	 * matchesSuffix("font") compares hashes[3] with "font".hashCode().
	 */
	protected boolean matchesSuffix(String s) {
		if (s == null || s.length() == 0 || hashCount < s.length())
			return false;
		// hashes 存储的是被处理过的控制字对应的字符串 hashcode
		return hashes[s.length() - 1] == s.hashCode();
	}

	/**
	 * Control-word letters and parameters are collected in textBuffer, so any text before the
	 * backslash must already have been flushed from it, which the MODE_TEXT case does.
	 */
	@Override
	public void writeChar(char ch) {
		charsRead++;
		// Inside a skipped group characters are dropped; escaped characters and nested braces are
		// tracked so that only the brace closing depth skipDepth ends the skip.
		if (skipping) {
			if (escaped) {
				escaped = false;
				return;
			} else if (ch == '\\') {
				escaped = true;
				return;
			} else if (ch == '{') {
				braceDepth++;
				return;
			} else if (ch != '}') {
				return;
			} else if (skipDepth != braceDepth) {
				braceDepth--;
				return;
			}
			// the closing brace of the skipped group is handled as a normal group end
			skipping = false;
		}
		switch (mode) {
			case MODE_BACKSLASH:
				if (ch == '\'') {
					mode = MODE_HEX_HIGH;
					return;
				}
				// Any control other than another \'xx ends the run of hex bytes, so it is decoded
				// now, before the control is reported.
				if (bufferDirty) {
					flushHexBytes();
				}
				if (ch == '\n' || ch == '\r') {	// a backslash before CR or LF is \par (RTF 1.9.1)
					textBuffer.append("par");
					controlWord = updateHash(textBuffer, 0, textBuffer.length());
					textBuffer.clear();
					onControlWord(controlWord);
					controlWord = -1;
					mode = MODE_TEXT;
					return;
				}
				if (!isLetter(ch)) {
					onControlWord(beginHash(ch));
					mode = MODE_TEXT;
					controlWord = -1;
					return;
				}
				// No break: the first letter is appended by the MODE_WORD case below.
				mode = MODE_WORD;
			case MODE_WORD:
				if (isLetter(ch)) {
					textBuffer.append(ch);
				} else {
					// The delimiter ends the word. A digit or minus starts its parameter; anything
					// else reports the word and is then processed again as text, except
					// whitespace, which the word consumes.
					controlWord = updateHash(textBuffer, 0, textBuffer.length());
					textBuffer.clear();
					if (Character.isDigit(ch) || ch == '-') {
						mode = MODE_NUMBER;
						textBuffer.append(ch);
					} else {
						onControlWord(controlWord);
						controlWord = -1;
						mode = MODE_TEXT;
						if (!Character.isWhitespace(ch)) {
							writeChar(ch);
						}
					}
				}
				return;
			case MODE_NUMBER:
				if (Character.isDigit(ch)) {
					textBuffer.append(ch);
				} else {
					// control word \bin: the given number of raw bytes follows
					if (controlWord == 97543) {
						// The parameter is the number of following characters MODE_BINARY collects
						// before calling onBytes; escapeTable replaces specialChars until then.
						long len = Long.parseLong(textBuffer.toString());
						controlWord = -1;
						mode = MODE_BINARY;
						binaryLength = len;
						binaryBuffer = new ByteArrayOutputStream();
						savedTable = specialChars;
						specialChars = escapeTable;
						textBuffer.clear();
					} else {
						// A minus with no digit after it is dropped and parsing returns to word
						// mode.
						if (textBuffer.length() == 1 && textBuffer.charAt(0) == '-') {
							textBuffer.clear();
							mode = MODE_WORD;
						} else {
							// For "\fs24 " this reports onControl with the hash of "fs" and 24,
							// and the space is consumed.
							int param = parseInt(textBuffer);
							onControl(controlWord, param);
							controlWord = -1;
							textBuffer.clear();
							mode = MODE_TEXT;
						}
						if (!Character.isWhitespace(ch)) {
							writeChar(ch);
						}
					}
				}
				return;
			case MODE_HEX_HIGH: {
				int high = Character.digit(ch, 16);
				if (high == -1) {
					mode = MODE_TEXT;
				} else {
					if (hexValue == -1)
						hexValue = high;
					else
						hexValue = hexValue * 16 + high;
					mode = MODE_HEX_LOW;
				}
			}
			return;
			case MODE_HEX_LOW: {
				mode = MODE_TEXT;
				// A non-hex second digit drops the escape; otherwise a byte such as \'b0 = 176
				// joins byteBuffer.
				int low = Character.digit(ch, 16);
				if (low != -1) {
					hexValue = hexValue * 16 + low;
					bufferDirty = true;
					byteBuffer.append(hexValue);
					hexValue = -1;
				}
			}
			return;
			case MODE_BINARY:
				binaryBuffer.write(ch);
				binaryLength--;
				if (binaryLength == 0L) {
					mode = MODE_TEXT;
					specialChars = savedTable;
					savedTable = null;
					onBytes(binaryBuffer.toByteArray());
					binaryBuffer = null;
				}
				return;
			case MODE_TEXT:
				if (ch == '\n' || ch == '\r') {
					return;
				}
				// Pending text is reported before the depth changes, then the subclass hook
				// flushBuffer runs.
				if (ch == '{') {
					if (ansiPending) {
						flushAnsiBytes();
					}
					flushText(false);
					braceDepth++;
					flushBuffer();
					return;
				}
				if (ch == '}') {
					if (ansiPending) {
						flushAnsiBytes();
					}
					flushText(false);
					// onGroupEnd runs before the decrement; returning to depth 0 closes the
					// outermost group and sets finished.
					onGroupEnd();
					braceDepth--;
					if (braceDepth == 0)
						finished = true;
					return;
				}
				if (ch == '\\') {
					if (ansiPending) {
						flushAnsiBytes();
					}
					// With keepTrailingSpace true, pending hex bytes survive when no text is
					// buffered, so \'b0\'a1 reaches flushHexBytes as one two-byte run.
					flushText(true);
					mode = MODE_BACKSLASH;
					return;
				}
				if (bufferDirty) {
					// After hex bytes and while decodeMultibyte is set, a literal character from
					// '@' upward is taken as a further byte of the same run; anything lower ends
					// the run, and control characters other than tab become '_'.
					if (!decodeMultibyte || ch < '@') {
						flushHexBytes();
						if (ch >= ' ' || ch == '\t') {
							textBuffer.append(ch);
						} else {
							textBuffer.append('_');
						}
					} else {
						byteBuffer.append(ch);
					}
				} else if (!decodeMultibyte || ch < '\200') {
					if (ansiPending) {
						flushAnsiBytes();
					}
					if (ch >= ' ' || ch == '\t') {
						textBuffer.append(ch);
					} else {
						textBuffer.append('_');
					}
				} else {
					// A raw character of 0x80 or above starts or extends an ANSI byte run, after
					// any plain text before it is reported.
					flushText(false);
					ansiPending = true;
					ansiBuffer.append(ch);
				}
		}
	}

	@Override
	public void writeSpecial(int code) {
		writeChar((char)code);
	}

	/**
	 * Feeds buf through writeChar. When 1024 or more characters remain buffered and the sink is an
	 * EmbeddedObjectLoader that can skip text, the buffer is segmented (the segmenter is created
	 * once and reused), leading spaces are trimmed, and only if the segment end is even is the
	 * data passed to writeHexBytes and textBuffer cleared.
	 */
	@Override
	public void writeBuffer(GrowableCharBuffer buf) throws UnsupportedEncodingException {
		appendChar(buf.length());
		int len = buf.length();
		for (int i = 0; i < len; i++) {
			writeChar(buf.charAt(i));
		}
		if (textBuffer.length() >= 1024 && sink instanceof EmbeddedObjectLoader) {
			// buf may contains plain text
			EmbeddedObjectLoader p = (EmbeddedObjectLoader)sink;
			if (p.canSkipText() && !suppressOutput) {
				if (segmenter == null) {
					segmenter = new Segmenter(FileUtil2.getFileEncoding());
					segmentBuffer = new SegmentBuffer(textBuffer.length(), 0);
				}
				segmenter.segment(textBuffer.getValue(), 0, textBuffer.length(), segmentBuffer);
				while (segmentBuffer.start < segmentBuffer.end && segmentBuffer.data[segmentBuffer.start] == ' ') {
					segmentBuffer.start++;
					segmentBuffer.end--;
				}
				if (segmentBuffer.end % 2 == 0) {
					p.writeHexBytes(segmentBuffer.data, segmentBuffer.start, segmentBuffer.end);
					textBuffer.clear();
				}
				segmentBuffer.reset();
			}
		}
	}

	public abstract void onText(String text);

	public abstract void onBytes(byte[] data);

	public abstract boolean onControl(int word, int param);

	/**
	 * Reports buffered text unless suppressOutput is set, clears it either way, and returns
	 * whether there was any. Pending hex bytes are decoded first, except when keepTrailingSpace is
	 * true and no text is buffered.
	 */
	protected boolean flushText(boolean keepTrailingSpace) {
		boolean flushed = false;
		int len = textBuffer.length();
		if (bufferDirty && (!keepTrailingSpace || len > 0)) {
			flushHexBytes();
		}
		if (len > 0) {
			if (!suppressOutput) {
				onText(textBuffer.toString());
			}
			flushed = true;
			textBuffer.clear();
		}
		return flushed;
	}

	public abstract void flushBuffer();

	/**
	 * Reports one character and clears hexValue; both are skipped while output is suppressed.
	 */
	protected void emitChar(char ch) {
		if (!suppressOutput) {
			onText(String.valueOf(ch));
			hexValue = -1;
		}
	}

	public abstract boolean onControlWord(int word);

	public abstract void onGroupEnd();

	@Override
	public void flush() throws IOException {
		super.flush();
		// Only plain text is flushed; a control word or escape in progress keeps its state.
		if (mode == MODE_TEXT) {
			if (textBuffer.length() > 0)
				flushText(false);
		}
	}

	@Override
	public void close() throws IOException {
		flush();
		// Each group left open gets an onGroupEnd call, innermost first, down to depth 0.
		if (mode != MODE_TEXT || braceDepth > 0) {
			while (braceDepth > 0) {
				onGroupEnd();
				braceDepth--;
			}
		}
		super.close();
	}

	/**
	 * Starts discarding input up to the brace that closes the current group. Returns false if a
	 * skip is already active; at depth 0 it returns true without skipping.
	 */
	protected boolean startSkip() {
		if (skipping)
			return false;
		if (braceDepth > 0) {
			skipping = true;
			skipDepth = braceDepth;
		}
		return true;
	}

	/**
	 * Maps an RTF charset number to a Java charset name; the multibyte ones set decodeMultibyte
	 * and the rest clear it. Only the default case, ISO-8859-1 for any unlisted number such as 0,
	 * keeps the per-byte table in flushHexBytes enabled.
	 */
	public void setCharset(int charset) {
		switch (charset) {
			case 1:
			case 0x66:
				charsetName = "GBK";
				decodeMultibyte = true;
				break;
			case 0x80: // 日文
			case 0x4E:
				charsetName = "MS932";
				decodeMultibyte = true;
				break;
			case 0x88: // 繁體
				charsetName = "MS950";
				decodeMultibyte = true;
				break;
			case 0x86: //中文简体
				charsetName = "GBK";
				decodeMultibyte = true;
				break;
			case 0xA1: // Greek
				charsetName = "Cp1253";
				decodeMultibyte = false;
				break;
			case 0xBA:
				charsetName = "Cp1257";
				decodeMultibyte = false;
				break;
			case 0xB2: // Arab
				charsetName = "Cp1256";
				decodeMultibyte = false;
				break;
			case 0xB1: // Hebrew
				charsetName = "Cp1255";
				decodeMultibyte = false;
				break;
			case 0xCC: // Cyrillic
				charsetName = "Cp1251";
				decodeMultibyte = false;
				break;
			case 0xEE: // East European
				charsetName = "Cp1250";
				decodeMultibyte = false;
				break;
			case 0x4D: // MacRoman
				charsetName = "MacRoman";
				decodeMultibyte = false;
				break;
			default:
				charsetName = "ISO-8859-1";
				decodeMultibyte = false;
				useCodepageMap = true;
				return;
		}
		useCodepageMap = false;
	}

	/**
	 * Maps a Windows code page to the charset number setCharset accepts, e.g. 936 to 0x86 (GBK);
	 * an unlisted page returns 0, which setCharset treats as ISO-8859-1.
	 */
	protected int codePageToCharset(int k) {
		switch (k) {
			case 932:
				return 0x80;
			case 936:
				return 0x86;
			case 950:
				return 0x88;
			case 1250:
				return 0xEE;
			case 1251:
				return 0xCC;
			case 1257:
				return 0xBA;
			case 10000:
				return 0x4D;
		}
		return 0;
	}

	/**
	 * Keyed by code page; an unlisted code page leaves charsetName, decodeMultibyte and
	 * useCodepageMap unchanged.
	 */
	public void setCodePage(int codePage) {
		switch (codePage) {
			case 936:
				charsetName = "GBK";
				decodeMultibyte = true;
				break;
			case 932:
				charsetName = "MS932";
				decodeMultibyte = true;
				break;
			case 950:
				charsetName = "MS950";
				decodeMultibyte = true;
				break;
			case 1250:
				charsetName = "Cp1250";
				decodeMultibyte = false;
				break;
			case 1251:
				charsetName = "Cp1251";
				decodeMultibyte = false;
				break;
			case 1257:
				charsetName = "Cp1257";
				decodeMultibyte = false;
				break;
			case 10000:
				charsetName = "MacRoman";
				decodeMultibyte = false;
				break;
		}
	}

	/**
	 * Releases buffers and tables; writeChar relies on them, so this must be the last call on the
	 * parser.
	 */
	public void dispose() {
		hashes = null;
		binaryBuffer = null;
		savedTable = null;
		charsetName = null;
		pendingString = null;
		if (byteBuffer != null) {
			byteBuffer.clear();
			byteBuffer = null;
		}
		if (ansiBuffer != null) {
			ansiBuffer.clear();
			ansiBuffer = null;
		}
		if (textBuffer != null) {
			textBuffer.dispose();
			textBuffer = null;
		}
	}

}
