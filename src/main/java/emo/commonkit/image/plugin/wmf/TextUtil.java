/*
 * Turns metafile text records into drawn glyphs. getText decodes the raw bytes to a String, using
 * a byte mapping chosen from the face name or else a charset chosen from the font's lfCharSet.
 * paint then either draws the whole string in one call, or walks it character by character,
 * advancing x by the per-character widths in chars and keeping the environment's current position
 * in step through env.moveTo. paintChars does each actual draw: it converts to device coordinates,
 * rotates for escapement, moves the point onto the baseline, remaps characters for certain symbol
 * faces and restores the graphics transform afterwards. All members are static and the class
 * cannot be instantiated.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.d.a;
import com.android.a.a.k;
import com.android.a.a.m;
import com.android.a.a.q;

import app.ui.widget.FormatUtil;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.font.SymbolFontMapper;

import java.awt.font.TextAttribute;
import java.io.UnsupportedEncodingException;
import java.text.AttributedString;

public class TextUtil {

	private static a scale;

	private TextUtil() {
	}

	/**
	 * Combines a UTF-16 surrogate pair into a code point. Only when the face name's hash matches
	 * the value below, it folds six 26-letter ranges back to plain A–Z or a–z. Example: c1 =
	 * 0xD835, c2 = 0xDC00 gives (0x035 << 10) | 0x000 | 0x10000 = 0x1D400, which returns 'A'. Any
	 * other case returns c1 unchanged, which the caller reads as "not mapped".
	 */
	private static char changeExtendUnicodeToChar(BasicFont font, char c1, char c2) {
		if (font != null && font.getLfFaceName() != null &&font.getLfFaceName().hashCode() == -809536495) {
			int code = (c1 & 0x3ff) << 10 | (c2 & 0x3ff) | 0x10000;
			if (code >= 0x01D400 && code <= 0x01D419) {
				return (char)(code - 0x01D400 + 'A');
			} else if (code >= 0x01D41A && code <= 0x01D433) {
				return (char)(code - 0x01D41A + 'a');
			} else if (code >= 0x01D434 && code <= 0x01D44d) {
				return (char)(code - 0x01D434 + 'A');
			} else if (code >= 0x01D44e && code <= 0x01D467) {
				return (char)(code - 0x01D44e + 'a');
			} else if (code >= 0x01D468 && code <= 0x01D481) {
				return (char)(code - 0x01D468 + 'A');
			} else if (code >= 0x01D482 && code <= 0x01D49b) {
				return (char)(code - 0x01D482 + 'a');
			}
		}
		return c1;
	}

	//创建文本的java类AttributedString
	private static AttributedString createAs(String str, BasicFont fr, IDCEnvironment env, k fd) {

		// Each attribute spans the whole string. Underline and strikethrough follow the font
		// flags, the colour comes from the environment, and a background is added only when the
		// background mode is 2.
		AttributedString as = new AttributedString(str);

		if (fr.isLfUnderline()) {
			as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}

		if (fr.isLfStrikeOut()) {
			as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		}

		as.addAttribute(TextAttribute.FONT, fd);
		as.addAttribute(TextAttribute.FOREGROUND, env.getTextColor());

		if (env.getBKMode() == 2) {
			as.addAttribute(TextAttribute.BACKGROUND, env.getBKColor());
		}

		return as;
	}

	//根据字符集进行文字解码
	public static String decodeString(BasicFont f, byte[] value, String enc) {
		try {
			// For charset 0 the first byte with its high bit set decides the encoding: unsigned
			// 0x80–0x9F selects cp1254 and 0xA0–0xFF selects GBK. So a byte 0xB0 that comes before
			// any 0x80–0x9F byte gives GBK, and pure 7-bit input is read as ISO-8859-1.
			switch (f.getLfCharSet()) {
			case 0:
				for (byte b : value) {
					if (b >= -128 && b <= -97) {
						return new String(value, "cp1254");
					} else if (b >= -96 && b <= -1) {
						return new String(value, "GBK");
					}
				}
				return new String(value, "ISO-8859-1");
			case 1:
				// Charset 1 uses the caller's encoding, or the platform default when enc is null.
				return enc == null ? new String(value) : new String(value, enc);
			case 134:
				return new String(value, "GB2312");
			case 136:
				return new String(value, "Big5");
			case 204:
				return new String(value, "windows-1251");
			case 222:
				return new String(value, "cp874");
			case 238:
				return new String(value, "cp1250");
			case 255:
				return new String(value, "cp437");
			case 177:
				return new String(value, "windows-1255");
			case 178:
				return new String(value, "windows-1256");
			case 128:
				return new String(value, "Shift_JIS");
			case 129:
				return new String(value, "cp949");
			case 130:
				return new String(value, "x-Johab");
			case 161:
				return new String(value, "windows-1253");
			case 162:
				return new String(value, "cp1254");
			case 163:
				return new String(value, "cp1258");
			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
		}

		// Reached for any charset not listed, or when the JVM lacks the named encoding; the bytes
		// are then decoded with the platform default.
		return new String(value);
	}

	private static k getFontForFamily(BasicFont fr, k fd) {
		String family = "Dialog";
		// Family codes 0 to 4 map to logical font names, and any other value keeps Dialog. The
		// returned font copies fd.j() and fd.k() unchanged.
		int f = fr.getlfFamily();
		switch (f) {
		case 1:
			family = "Serif";
			break;
		case 2:
			family = "SansSerif";
			break;
		case 3:
			family = "Monospaced";
			break;
		case 4:
			family = "DialogInput";
			break;
		case 0:
			family = "Default";
			break;
		}
		return new k(family, fd.j(), fd.k());
	}

	public static String getText(BasicFont f, k fd, byte[] value, String enc) {
		// When fd.d() equals the record's face name the symbol path is taken, otherwise the
		// special path. The two paths differ only in how symbol-font bytes become chars.
		if (fd.d().equals(f.getLfFaceName())) {
			return getTextForSymbolFace(f, value, enc);
		} else {
			return getTextForSpecialFace(f, fd, value, enc);
		}
	}

	private static String getTextForSymbolFace(BasicFont f, byte[] value, String enc) {
		String faceName = f.getLfFaceName();
		if (FontNameUtil.isCustomFont(faceName)) {
			char[] chars = new char[value.length];
			for (int i = 0, len = value.length; i < len; i++) {
				// Custom fonts shift each byte down by 0x1D, so byte 0x41 becomes char 0x24.
				chars[i] = (char)(value[i] - 0x1D);
			}
			return new String(chars);
		} else if (isSpecialFont(faceName)) {
			char c;
			StringBuffer sb = new StringBuffer();
			for (int i = 0, len = value.length; i < len; i++) {
				// Bytes are read unsigned one to one, except 0xB4, which becomes the
				// multiplication sign U+00D7.
				c = value[i] == (byte)0xb4 ? '\u00d7' : (char)(value[i] & 0xff);
				sb.append(c);
			}
			return sb.toString();
		} else {
			return decodeString(f, value, enc);
		}
	}

	private static String getTextForSpecialFace(BasicFont f, k fd, byte[] value, String enc) {

		String faceName = f.getLfFaceName();

		if (FontNameUtil.isCustomFont(faceName)) {
			char[] chars = new char[value.length];
			for (int i = 0, len = value.length; i < len; i++) {
				chars[i] = (char)(value[i] - 0x1D);
			}
			return new String(chars);

		} else if (isSpecialFont(faceName)) {
			char[] chars = new char[value.length];
			for (int i = 0, len = value.length; i < len; i++) {
				// Here 0xB4 stays U+00B4; only the symbol path above substitutes it.
				chars[i] = (char)(value[i] & 0xff);
			}
			return new String(chars);
		} else {
			return decodeString(f, value, enc);
		}
	}

	public static k getViewFont(BasicFont fr, k fd) {
		String name = fd.b();
		// Only these two names are replaced, with a font chosen from the record's family code; any
		// other font is returned as given.
		if ("Dialog".equals(name) || "PMingLiU".equals(name)) {
			return getFontForFamily(fr, fd);
		} else {
			return fd;
		}
	}

	private static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		}
		return false;
	}

	private static boolean isSpecialFont(String faceName) {
		// Symbol fonts as judged by FontNameUtil, plus one extra face name checked literally.
		return FontNameUtil.isSymbolFont(faceName) || "Euclid Symbol".equals(faceName);
	}

	public static void paint(q g, IDCEnvironment env, BasicFont fr, k fd, String str, String encoding, int[] chars, int x, int y) {
		af.a interpolation;
		Object interpolationValue;
		// One of two hint pairs is chosen, depending on whether fd.k() is at most 12 and the face
		// is a CJK font. The second hint of the pair is applied on either branch.
		if (fd.k() <= 12 && FormatUtil.isCjkFont(fd.d())) {
			g.setRenderingHint(af.t, af.u);
			interpolation = af.n;
			interpolationValue = af.p;
		} else {
			g.setRenderingHint(af.t, af.v);
			interpolation = af.n;
			interpolationValue = af.o;
		}
		g.setRenderingHint(interpolation, interpolationValue);
		// Without a width array, or with rotated text, the string is drawn in one call at x, y. In
		// that case no per-character advance or current-position update happens here.
		if (chars == null || fr.getLfEscapement() != 0) {
			TextUtil.paintChars(g, env, fr, fd, str, x, y, 0, null);
		} else {

			int wlen = str.length();
			int txAlign = env.getTextAlign();

			// TA_UPDATECP (bit 0, MS-WMF 2.1.2.19 TextAlignmentMode) makes the text start at the current
			// position rather than at x, y, whatever the other alignment bits (25 is TA_BASELINE | TA_UPDATECP).
			if ((txAlign & 1) != 0) {
				x = env.getCurrentPos().x;
				y = env.getCurrentPos().y;
			}

			// Bit 4 centres and bit 2 right-aligns, by moving the start left by half or all of the
			// summed widths. Widths {10, 10, 10} give x -= 15 for bit 4 and x -= 30 for bit 2
			// alone; bit 4 wins when both are set.
			if ((txAlign & 4) != 0 || (txAlign & 2) != 0) {
				int len = 0;
				if (chars != null && fr.getLfEscapement() == 0) {
					for (int i = 0, size = str.length(); i < size; i++) {
						len += chars[i];
					}
				} else {
					len = g.getFontMetrics(fd).stringWidth(str);
				}
				len = ((txAlign & 4) != 0) ? len / 2 : len;
				x -= len;
			}
			boolean isEqualLen = true;
			// chars的个数是字符个数的两倍时, 每个字符对应两个宽度值
			if (wlen != chars.length && wlen * 2 == chars.length) {
				isEqualLen = false;
			}

			int charsLen = chars.length;
			// chars的个数既不等于字符个数也不是其两倍时, 逐字符按现有宽度绘制
			if (wlen != charsLen && charsLen != wlen * 2) {
				// Each character takes one width entry, or two when FontNameUtil counts it as
				// double width, and entries past the end count as 0. Example: "a" followed by a
				// double-width character, with chars {5, 6, 7}, advances x by 5 and then by 13.
				for (int i = 0, index = 0; i < wlen; ++i) {
					char c = str.charAt(i);
					String substr = String.valueOf(c);
					TextUtil.paintChars(g, env, fr, fd, substr, x, y, i, chars);

					if (FontNameUtil.isDoubleWidth(c, true)) {
						int w1 = (index < charsLen) ? chars[index] : 0;
						index++;
						int w2 = (index < charsLen) ? chars[index] : 0;
						x += w1 + w2;
						index++;

					} else {

						x += (index < charsLen) ? chars[index] : 0;
						index++;
					}
				}
				// The current position is updated once, after the loop, to the end of the text.
				env.moveTo(x, y);
			}
			// 单独处理代理对, 非等长时代理对在chars中占4个宽度值
			else {
				for (int i = 0; i < wlen; ++i) {
					int w1, w2;
					char c = str.charAt(i);
					// A high surrogate followed by a low one is drawn as one character only if
					// changeExtendUnicodeToChar mapped it. Otherwise both surrogates fall through
					// and are drawn one at a time below.
					if (c >= '\uD800' && c <= '\uDBFF' && i + 1 < wlen) {
						char c1 = str.charAt(i + 1);
						if (c1 >= '\uDC00' && c1 <= '\uDFFF') {
							char c2 = changeExtendUnicodeToChar(fr, c, c1);
							if (c2 != c) {
								TextUtil.paintChars(g, env, fr, fd, String.valueOf(c2), x, y, i, chars);
								if (isEqualLen) {
									w1 = chars[i];
									w2 = chars[i + 1];
								} else {
									// In the doubled layout a pair spans four entries starting at
									// i * 2: the first three go to w1 and the fourth to w2. In
									// both layouts x advances by the sum of the pair's widths.
									w1 = chars[i * 2] + chars[i * 2 + 1] + chars[i * 2 + 2];
									w2 = chars[i * 2 + 3];
								}
								x += w1 + w2;
								env.moveTo(x, y);
								// Skips the low surrogate, already drawn as part of the pair.
								i = i + 1;
								continue;
							}
						}
					}
					else if (c >= '\uE000' && c <= '\uE7C6') {
						// 私用区的字符不绘制, 只累加宽度
						if (isEqualLen) {
							w1 = chars[i];
						} else {
							w1 = chars[i * 2] + chars[i * 2 + 1];
						}
						x += w1;
						env.moveTo(x, y);
						continue;
					}

					String substr = String.valueOf(str.charAt(i));
					TextUtil.paintChars(g, env, fr, fd, substr, x, y, i, chars);
					if (isEqualLen) {
						w1 = chars[i];
					} else {
						// In the doubled layout each UTF-16 unit owns entries i * 2 and i * 2 + 1.
						// Example: chars {4, 3, 5, 2} for two characters advances x by 7 and then
						// by 7.
						w1 = chars[i * 2] + chars[i * 2 + 1];
					}

					x += w1;
					// Moving after every character keeps the current position at the next start
					// point, so a later record that uses the current position continues from here.
					env.moveTo(x, y);
				}
			}
		}
	}

	/**
	 * Decodes the bytes with getText using the same font pair, then draws through the String
	 * overload.
	 */
	public static void paint(q g, IDCEnvironment env, BasicFont fr, k fd, byte[] value, String encoding, int[] chars, int x, int y) {
		String str = getText(fr, fd, value, encoding);
		paint(g, env, fr, fd, str, encoding, chars, x, y);
	}

	private static void paintChars(q g, IDCEnvironment env, BasicFont fr, k fd, String str, int x, int y, int i, int[] chars) {
		int txAlign = env.getTextAlign();

		m metrics = g.getFontMetrics(fd);
		int fDescent = metrics.getMaxDescent();

		// The transform is saved before rotating and restored after drawing, so the rotation
		// applies only to this call.
		a trans = g.getTransform();

		// x and y are logical units. moveTo records them as the current position, and
		// adjustX_/adjustY_ give the device point used for rotating and drawing.
		env.moveTo(x, y);
		double x0 = env.adjustX_(x);
		double y0 = env.adjustY_(y);

		int escapement = fr.getLfEscapement() / 10;
		// Escapement is in tenths of a degree and is applied as a negated angle around the start
		// point. Integer division drops the remainder, so 905 rotates by 90 degrees.
		g.rotate(-Math.toRadians(fr.getLfEscapement() / 10), x0, y0);

		// Unless bit 0x10 is set, the point is moved onto the baseline. With bit 8 it moves up by
		// the maximum descent; otherwise it moves down by the ascent, which for non-EMF
		// environments is the font height scaled by getViewport().d over getWindow().d.
		if ((txAlign & 0x10) == 0) {
			if ((txAlign & 8) != 0) {
				y0 -= fDescent;
			} else {
				y0 += (env instanceof emo.commonkit.image.plugin.emf.DCEnvironment) ? metrics.getMaxAscent()
						: (float)(fr.getLfHeight() * env.getViewport().d)
								/ (env.getWindow().d);

			}
		}

		ae clip = g.getClipBounds();
		// 裁剪区域修正: 基线与裁剪区域底边相距1像素时上移1像素
		if (clip != null && y0 - clip.b - clip.d == 1.0) {
			y0 -= 1.0;
		}
		g.setColor(env.getTextColor());
		g.setFont(fd);

		char[] ch = str.toCharArray();

		String face = fr.getLfFaceName();
		if (face != null) {
			int code = 0;
			// Four face names, matched by hash, get their characters remapped. For two of them,
			// when SymbolFontMapper has a replacement typeface, each char gets 0xF000 OR-ed in
			// (0x41 becomes 0xF041). Otherwise, and always for the other two faces, ch is handed
			// to mapChars before drawing.
			switch (face.hashCode()) {
			case -1803656776:
				if (SymbolFontMapper.getGreekTypeface() != null) {
					for (int l = 0; l < ch.length; l++) {
						ch[l] |= 0xf000;
					}
				} else {
					code = -1803656776;
					SymbolFontMapper.mapChars(ch, code, false);
				}
				break;
			case 182180826:
				code = 182180826;
				SymbolFontMapper.mapChars(ch, code, false);
				break;
			case -723146697:
				if (SymbolFontMapper.getArrowTypeface() != null) {
					for (int l = 0; l < ch.length; l++) {
						ch[l] |= 0xf000;
					}
				} else {
					code = -723146697;
					SymbolFontMapper.mapChars(ch, code, false);
				}
				break;
			case -809536495:
				code = -809536495;
				SymbolFontMapper.mapChars(ch, code, false);
				break;
			}

		}

		// Coordinates are truncated to int for drawing.
		g.drawChars(ch, 0, ch.length, (int)x0, (int)y0);
		g.setTransform(trans); 
	}
}
