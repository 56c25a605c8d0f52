/*
 * Tokenizes one section of a spreadsheet-style number format pattern with a character-level state
 * machine and records what kind of format the section is. create cuts the pattern at its first
 * unquoted semicolon. parseSections then clears every flag and calls nextToken until the text is
 * used up, sorting the tokens into lists. nextToken and parseSections share the scan position, the
 * per-token state and all the classification flags as fields, so parseSections must run before
 * getFormatType or any accessor reads them. The accessors report the flags: general, date, time,
 * elapsed, percent, fraction, scientific, text, DBNum and AM/PM.
 */
package emo.commonkit.format;

import emo.resource.object.format.CellsConstantsObj;

public class NumberFormatParser {
	/**
	 * Code of the last token nextToken completed; the leading-'E' branch compares it with 36.
	 */
	private int lastTokenType;
	private boolean atEnd;
	/**
	 * Whether the character read in this iteration is appended to tokenText after the state
	 * switch; branches that push a character back or drop a delimiter clear it.
	 */
	private boolean keepChar;
	/**
	 * Set once a token is complete; only then are its code and text copied into the returned
	 * CodedText.
	 */
	private boolean tokenReady;
	private boolean hasDbNum1;
	private boolean hasDbNum2;
	private boolean hasDbNum5;
	private boolean hasDbNum3;
	private boolean hasAmPm;
	private boolean general;
	private boolean hasDateChars;
	private boolean hasColon;
	private boolean hasSecondFraction;
	private boolean afterHour;
	/**
	 * Raised to at least 1 by an hour, 2 by a minute and 3 by a second field, then increased by
	 * each '0' after "s."; a value above 6 rejects the token.
	 */
	private int fractionDigits;
	private boolean numberSection;
	private boolean dateSection;
	private boolean hasDate;
	private boolean textFormat;
	private boolean lastCharAlpha;
	private boolean decimal;
	private int decimalWidth;
	/**
	 * Number of code-1 tokens stored in list1; secondCount counts those in list2.
	 */
	private int firstCount;
	private int secondCount;
	private boolean percent;
	private boolean scientific;
	private boolean fraction;
	private boolean hasDateOrTime;
	private boolean elapsedHours;
	private boolean elapsedMinutes;
	private boolean elapsedSeconds;
	private int pos;
	private char current;
	private char previous;
	private String text;
	private int length;
	/**
	 * State of the scanner: 0 starts a token, 1 means the token is finished, and every other value
	 * is a run in progress.
	 */
	private int state;
	private CodedText token;
	private short tokenType;
	/**
	 * True until the first decimal point of a number section; it sends number tokens to list1 or
	 * list2 and allows trailing commas to emit '&' markers.
	 */
	private boolean alternate = true;
	private StringBuffer tokenText = new StringBuffer();

	public static NumberFormatParser create(String pattern) {
		// A null or empty pattern is parsed as "General".
		if (pattern == null || pattern.length() == 0) {
			pattern = "General";
		}
		NumberFormatParser parser = new NumberFormatParser();
		int length = pattern.length();
		// Only the first section is kept, for example "0.00;[Red]-0.00" becomes "0.00"; a
		// semicolon that NumberFormatter.isUnquotedAt does not accept does not cut the pattern.
		for(int i = 0; i < length; ++i) {
			if (pattern.charAt(i) == ';') {
				if (NumberFormatter.isUnquotedAt(pattern, i)) {
					pattern = pattern.substring(0, i);
					break;
				}
			}
		}

		CodedTextDeque[] sections = parser.parseSections(pattern);
		// The parser carries its flags back to the caller; a rejected pattern yields null.
		return sections != null ? parser : null;
	}
	
	private boolean containsIgnoreCase(String[] array, String value) {
		// A null array matches nothing, and the comparison ignores case.
		if (array == null) {
			return false;
		} else {
			for(String elem : array) {
				if (value.equalsIgnoreCase(elem)) {
					return true;
				}
			}

			return false;
		}
	}

	public static int getFormatType(String pattern) {
		NumberFormatParser parser = create(pattern);
		if (parser != null) {
			// The first flag that matches wins, so a pattern with both date and time fields
			// returns 4. For "0%" only percent and numberSection are set, so it returns 6.
			if (parser.general) {
				return 0;
			} else if (parser.hasDate) {
				return 4;
			} else if (parser.hasDateOrTime && !parser.hasDate) {
				return 5;
			} else if (parser.percent && parser.numberSection) {
				return 6;
			} else if (parser.fraction) {
				return 7;
			} else if (parser.scientific) {
				return 8;
			} else if (parser.textFormat) {
				return 9;
			} else {
				return parser.hasDbNum1 || parser.hasDbNum2 || parser.hasDbNum5
						? 10 : 11;
			}
		} else {
			// -1 means create rejected the pattern.
			return -1;
		}
	}

	public static int countDecimals(String pattern) {
		// 44 is the comma character.
		int commaPos = pattern.indexOf(44);
		if (commaPos == -1) {
			return -1;
		} else {
			// The distance from the first comma to the first "#0", plus one, clamped to 3..4. For
			// "#,##0": 3 - 1 + 1 = 3. When "#0" is absent, the negative result clamps to 3.
			int precision = pattern.indexOf("#0") - commaPos + 1;
			if (precision > 4) {
				precision = 4;
			} else if (precision < 3) {
				precision = 3;
			}

			return precision;
		}
	}

	private boolean hasDateChars(String pattern) {
		int length = pattern.length();

		for(int i = 0; i < length; ++i) {
			// Matches the five listed non-ASCII characters; the result decides whether a leading
			// 'E' may start the token checked in state 29.
			if (pattern.charAt(i) == '\u65f6' || pattern.charAt(i) == '\u5206'
					|| pattern.charAt(i) == '\u5e74' || pattern.charAt(i) == '\u6708'
					|| pattern.charAt(i) == '\u65e5') {
				return true;
			}
		}

		return false;
	}

	private void reset() {
		tokenReady = false;
		keepChar = true;
		atEnd = false;
		current = ';';
		state = 0;
		tokenType = -1;
		// A fresh CodedText for every token, so tokens already stored in the lists are never
		// overwritten.
		token = new CodedText();
		tokenText.setLength(0);
	}

	// Reads the next token of the pattern; state 1 marks a finished token.
	private CodedText nextToken() {
		reset();

		while(state != 1) {
			keepChar = true;
			if (pos < length) {
				// When the text is exhausted, current keeps the last character and keepChar is
				// cleared, so that character is not appended twice.
				current = text.charAt(pos++);
			} else {
				atEnd = true;
				keepChar = false;
			}

			char c;
			switch(state) {
			case 0:
				c = current;
				// The opening quote is dropped; state 4 collects the quoted text as one literal.
				if (c == '"') {
					state = 4;
					keepChar = false;
				} else if (c == '\'') {
					state = 33;
					keepChar = false;
				} else if (c == '@') {
					// '@' is accepted only before any digit or date token has appeared; otherwise
					// code -1 makes parseSections reject the pattern.
					if (!dateSection && !numberSection) {
						state = 1;
						tokenType = 13;
						tokenReady = true;
						keepChar = false;
						textFormat = true;
					} else {
						fail();
					}
				} else if (c == ':') {
					state = 1;
					tokenType = 0;
					// hasColon later makes digit placeholders fail unless a fraction of a second
					// was seen.
					hasColon = true;
					tokenReady = true;
					keepChar = true;
				} else if (c == '\\') {
					// The backslash is dropped, and state 6 turns the next character into a
					// one-character literal.
					state = 6;
					keepChar = false;
				} else if (c == '[') {
					// The bracket contents are collected without brackets and classified in state
					// 7 when ']' arrives.
					state = 7;
					keepChar = false;
				} else if (c == '(') {
					tokenType = 0;
					tokenReady = true;
					state = 1;
				} else if (c == '*') {
					// The star is kept, and state 8 adds the following character to make a code-4
					// token.
					state = 8;
				} else if (c == '_') {
					state = 9;
					keepChar = false;
				} else if (c == '!') {
					state = 12;
					keepChar = false;
				} else if (c == '/') {
					// A slash is rejected after scientific or percent. A slash at the very end
					// becomes a literal; otherwise state 13 decides from the next character.
					if (!scientific && !percent) {
						if (text.length() - pos == 0) {
							state = 3;
						} else {
							tokenType = 25;
							tokenReady = true;
							state = 13;
						}
					} else {
						fail();
					}
				} else if (c == ',') {
					state = 14;
				} else if (c == '#' || c == '0' || c == '?') {
					// Placeholders fail after General, and after a colon unless a fraction of a
					// second was seen. A '0' right after "s." is pushed back for state 28, as in
					// "ss.00".
					if (!general && (!hasColon || hasSecondFraction)) {
						if (hasSecondFraction && previous == '.' && c == '0') {
							--pos;
							keepChar = false;
							state = 28;
						} else {
							numberSection = true;
							state = 10;
						}
					} else {
						fail();
					}
				} else if (c == 'Y' || c == 'y' || c == 'e') {
					hasDate = true;
					dateSection = true;
					state = 15;
				} else if (c == 'M' || c == 'm') {
					dateSection = true;
					// After an hour field, 'm' means minutes. Otherwise the code looks ahead a few
					// characters for an 's', so in "mm:ss" the window after the first 'm' is ":ss"
					// and minutes are chosen.
					if (hasDateOrTime && !hasSecondFraction && afterHour) {
						if (fractionDigits < 2) {
							fractionDigits = 2;
						}
						state = 24;
					} else if (pos < text.length()) {
						state = 16;
						String lttext = text.substring(pos + 1,
								pos + 4 >= text.length() ? text.length()
										: pos + 4);

						// minutes when a seconds field follows shortly
						for (int k = lttext.length(); k > 0; k--) {
							if (lttext.charAt(k - 1) == 's'
									|| lttext.charAt(k - 1) == 'S') {
								if (fractionDigits < 2) {
									fractionDigits = 2;
								}
								state = 24;
								break;
							}
						}
					} else {
						// An 'm' that is the last character is a month unless an 's' appears
						// before it.
						String ltext = text.substring(0, pos);
						if (!ltext.contains("s") && !ltext.contains("S")) {
							hasDate = true;
							state = 16;
						} else {
							hasDateOrTime = true;
							if (fractionDigits < 2) {
								fractionDigits = 2;
							}
							state = 24;
						}
					}
				} else if (c == 'D' || c == 'd') {
					hasDate = true;
					dateSection = true;
					state = 17;
				} else if (c == 'H' || c == 'h') {
					dateSection = true;
					hasDateOrTime = true;
					if (fractionDigits < 1) {
						fractionDigits = 1;
					}
					state = 18;
				} else if (c == 'S' || c == 's') {
					dateSection = true;
					hasDateOrTime = true;
					if (fractionDigits < 3) {
						fractionDigits = 3;
					}
					state = 19;
				} else if (c == 'a' || c == 'A') {
					state = 20;
				} else if (c == '\u4e0a') {
					state = 26;
				} else if (c == '.') {
					// Outside a date, the point ends list1 and sends later number tokens to list2.
					// Inside a date it is a literal, and a fraction of a second caps
					// fractionDigits at 3.
					if (!dateSection) {
						numberSection = true;
						if (alternate) {
							alternate = false;
						}
						state = 21;
					} else {
						if (hasSecondFraction && fractionDigits > 3) {
							fractionDigits = 3;
						}
						tokenReady = true;
						tokenType = 0;
						state = 1;
					}
				} else if (c == ';') {
					// A section separator that reaches this point is rejected.
					fail();
				} else if (c == 'E' || c == 'e') {
					// An 'E' that is not the first character and does not follow a code-36 token
					// goes to the exponent check. Otherwise it is allowed only when the pattern
					// contains the date characters.
					if (pos != 1 && lastTokenType != 36) {
						if (c != 'e') {
							state = 22;
						} else {
							fail();
						}
					} else if (hasDateChars) {
						state = 29;
					} else {
						fail();
					}
				} else if (c == '%') {
					// Only one percent sign is allowed, and not in a fraction or a date.
					if (!percent && !fraction && !dateSection) {
						if (text.length() >= pos) {
							percent = true;
							tokenReady = true;
							tokenType = 0;
							state = 1;
						}
					} else {
						fail();
					}
				} else if (c == 'g') {
					state = 27;
				} else if (c == 'O') {
					state = 30;
				} else if (c == '\u661f') {
					state = 32;
				} else {
					// Any other character starts a literal run.
					state = 3;
				}
				break;
			case 3:
				// lastCharAlpha is taken from CellFormatUtil.isDigit of the previous character,
				// and the '%' and '/' checks below use it.
				lastCharAlpha = CellFormatUtil.isDigit(previous);
				c = current;
				if (c != ',' && c != '"' && c != '@' && c != '\\' && c != '['
						&& c != '*' && c != '_' && c != '!' && c != ','
						&& c != '#' && c != '0' && c != '?' && c != 'Y'
						&& c != 'y' && c != 'M' && c != 'm' && c != 'D'
						&& c != 'd' && c != 'H' && c != 'h' && c != 'S'
						&& c != 's' && c != '.' && c != '(' && c != '\u4e0a'
						&& c != 'E' && c != 'O' && c != '\u661f') {
					// Inside a literal run, a '%' ends the run and is pushed back when numbers or
					// the previous character allow it.
					if (c == '%') {
						if (!lastCharAlpha && !numberSection || textFormat) {
							fail();
						} else {
							--pos;
							keepChar = false;
							tokenReady = true;
							tokenType = 0;
							state = 1;
						}
					} else if (c == '/') {
						String soFar = tokenText.toString();
						// "G/" goes to state 25, which compares the following characters with
						// CellsConstantsObj.stringCustom[0].
						if (soFar.substring(soFar.length() - 1).equals("G")) {
							state = 25;
						} else if (!numberSection && !lastCharAlpha && !dateSection || textFormat) {
							fail();
						} else if (numberSection) {
							fraction = true;
							--pos;
							keepChar = false;
							tokenReady = true;
							tokenType = 0;
							state = 1;
						}
					} else if (c == 'G') {
						// The run ends just before a 'G' that starts "General" or stringCustom[0],
						// so the word forms its own token.
						String rest = text.substring(pos - 1);
						if (rest.startsWith("General")
								|| rest.startsWith(CellsConstantsObj.stringCustom[0])) {
							--pos;
							keepChar = false;
							tokenReady = true;
							tokenType = 0;
							state = 1;
						}
					} else if ((c == 'a' || c == 'A') && pos < text.length()) {
						char next = text.charAt(pos);
						// In "General", reaching 'a' after "Gener" with 'l' next consumes the 'l'
						// and marks the token as General (code 28), which is rejected inside a
						// number section.
						if (tokenText.toString().indexOf("Gener") != -1
								&& (next == 'l' || next == 'L')) {
							if (numberSection) {
								fail();
							} else {
								general = true;
								++pos;
								tokenReady = true;
								tokenType = 28;
								state = 1;
							}
						} else {
							// Any other 'a' is pushed back, so state 20 reads it as a possible
							// AM/PM or day-name run.
							--pos;
							keepChar = false;
							tokenReady = true;
							tokenType = 0;
							state = 1;
						}
					}
				} else if (c != 'S' || tokenText.charAt(tokenText.length() - 1) != 'U') {
					--pos;
					keepChar = false;
					tokenReady = true;
					tokenType = 0;
					state = 1;
				}
				break;
			case 4:
				// Characters are collected until the closing quote, which is dropped.
				if (current == '"') {
					keepChar = false;
					tokenReady = true;
					tokenType = 0;
					state = 1;
					break;
				}

				keepChar = true;
				break;
			case 6:
			case 12:
				// The character after the backslash or '!' is kept as a one-character literal.
				tokenReady = true;
				keepChar = true;
				tokenType = 0;
				state = 1;
				break;
			case 7:
				if (current == ']') {
					keepChar = false;
					tokenReady = true;
					String ltoken = tokenText.toString();
					if (ltoken != null && (ltoken == null || ltoken.length() != 0)) {
						// Text inside brackets starting with "$" gets code 36 when '-' follows the
						// '$' and code 3 otherwise; it needs more than two characters.
						if (ltoken.charAt(0) == '$' && ltoken.length() > 2) {
							if (ltoken.charAt(1) == '-') {
								tokenType = 36;
							} else {
								tokenType = 3;
							}
							state = 1;
						} else if (ltoken.charAt(0) == '=' && ltoken.length() > 1) {
							ltoken = ltoken.substring(1);

							for (int k = ltoken.length(); k > 0; --k) {
								if (!CellFormatUtil.isDigit(ltoken.charAt(k - 1))) {
									fail();
									break;
								}
							}

							tokenType = 44;
							state = 1;
						} else if (ltoken.charAt(0) == '>' && ltoken.length() > 1) {
							ltoken = ltoken.substring(1);

							for (int k = ltoken.length(); k > 0; --k) {
								if (!CellFormatUtil.isDigit(ltoken.charAt(k - 1))) {
									fail();
									break;
								}
							}

							tokenType = 45;
							state = 1;
						} else if (ltoken.charAt(0) == '<' && ltoken.length() > 1) {
							ltoken = ltoken.substring(1);

							for (int k = ltoken.length(); k > 0; --k) {
								if (!CellFormatUtil.isDigit(ltoken.charAt(k - 1))) {
									fail();
									break;
								}
							}

							tokenType = 46;
							state = 1;
						} else if (containsIgnoreCase(CellsConstantsObj.BLACK_ARRAY, ltoken)) {
							tokenType = 14;
							state = 1;
						} else if (containsIgnoreCase(CellsConstantsObj.BLUE_ARRAY, ltoken)) {
							tokenType = 15;
							state = 1;
						} else if (containsIgnoreCase(CellsConstantsObj.CYAN_ARRAY, ltoken)) {
							tokenType = 16;
							state = 1;
						} else if (containsIgnoreCase(CellsConstantsObj.GREEN_ARRAY, ltoken)) {
							tokenType = 17;
							state = 1;
						} else if (containsIgnoreCase(CellsConstantsObj.MAGENTA_ARRAY, ltoken)) {
							tokenType = 18;
							state = 1;
						} else if (containsIgnoreCase(CellsConstantsObj.RED_ARRAY, ltoken)) {
							tokenType = 19;
							state = 1;
						} else if (containsIgnoreCase(CellsConstantsObj.WHITE_ARRAY, ltoken)) {
							tokenType = 20;
							state = 1;
						} else if (containsIgnoreCase(CellsConstantsObj.YELLOW_ARRAY, ltoken)) {
							tokenType = 21;
							state = 1;
						} else if (ltoken.equalsIgnoreCase("DBNum1")) {
							hasDbNum1 = true;
							tokenType = 26;
							if (hasDbNum2 || hasDbNum5 || hasDbNum3) {
								fail();
							} else {
								state = 1;
							}
						} else if (ltoken.equalsIgnoreCase("DBNum2")) {
							hasDbNum2 = true;
							tokenType = 27;
							if (hasDbNum1 || hasDbNum5 || hasDbNum3) {
								fail();
							} else {
								state = 1;
							}
						} else if (ltoken.equalsIgnoreCase("DBNum3")) {
							hasDbNum3 = true;
							tokenType = 27;
							if (hasDbNum1 || hasDbNum2 || hasDbNum5) {
								fail();
							} else {
								state = 1;
							}
						} else if (ltoken.equalsIgnoreCase("DBNum4")) {
							tokenType = 37;
							state = 1;
						} else if (ltoken.equalsIgnoreCase("DBNum5")) {
							hasDbNum5 = true;
							tokenType = 43;
							if (hasDbNum1 || hasDbNum2 || hasDbNum3) {
								fail();
							} else {
								state = 1;
							}
						} else if ((ltoken.charAt(0) != 'h' && ltoken.charAt(0) != 'H')
								|| elapsedMinutes || elapsedSeconds) {
							if ((ltoken.charAt(0) != 'm' && ltoken.charAt(0) != 'M')
									|| elapsedHours || elapsedSeconds) {
								if ((ltoken.charAt(0) != 's' && ltoken.charAt(0) != 'S')
										|| elapsedHours || elapsedMinutes) {
									fail();
									break;
								}

								boolean badToken = false;

								for (int k = 0, count = ltoken.length(); k < count; ++k) {
									char la2 = ltoken.charAt(k);
									if (la2 != 's' && la2 != 'S') {
										fail();
										badToken = true;
										break;
									}
								}

								if (badToken) {
									break;
								}

								dateSection = true;
								hasDateOrTime = true;
								elapsedSeconds = true;
								tokenType = 32;
								state = 1;
								break;
							}

							boolean badToken = false;

							for (int k = 0, count = ltoken.length(); k < count; ++k) {
								char la2 = ltoken.charAt(k);
								if (la2 != 'm' && la2 != 'M') {
									fail();
									badToken = true;
									break;
								}
							}

							if (badToken) {
								break;
							}

							dateSection = true;
							hasDateOrTime = true;
							if (fractionDigits < 2) {
								fractionDigits = 2;
							}

							elapsedMinutes = true;
							tokenType = 31;
							state = 1;
						} else {
							boolean badToken = false;

							for (int k = 0, count = ltoken.length(); k < count; ++k) {
								char la2 = ltoken.charAt(k);
								if (la2 != 'h' && la2 != 'H') {
									fail();
									badToken = true;
									break;
								}
							}

							if (badToken) {
								break;
							}

							dateSection = true;
							elapsedHours = true;
							hasDateOrTime = true;
							afterHour = true;
							tokenType = 30;
							state = 1;
						}
					} else {
						fail();
					}
				}
				break;
			case 8:
				// The star and the character after it form code 4.
				tokenType = 4;
				tokenReady = true;
				state = 1;
				break;
			case 9:
				// The underscore was dropped, so the token text is just the following character,
				// with code 5.
				tokenReady = true;
				tokenType = 5;
				state = 1;
				break;
			case 10:
				c = current;
				// 'E' ends the digit run without being kept. Because state 22 is not final, the
				// scan continues to the exponent sign, and the run's text finishes as code 23.
				if (c == 'E') {
					if (percent) {
						fail();
					} else {
						keepChar = false;
						tokenReady = true;
						tokenType = 23;
						state = 22;
					}
				} else if (c == '%') {
					boolean failed = false;
					int textLength = text.length();

					// The percent sign is rejected if an 'E' appears later in the text.
					for (int i = pos + 1; i < textLength; ++i) {
						if (text.charAt(i) == 'E') {
							fail();
							failed = true;
							break;
						}
					}

					if (failed) {
						break;
					}

					keepChar = false;
					--pos;
					tokenReady = true;
					tokenType = 1;
					state = 1;
				} else if (c == ',') {
					int commas = 1;

					// Reads past a run of commas and counts them.
					while (current == ',' && pos < text.length()) {
						current = readChar();
						if (current == ',') {
							++commas;
						}
					}

					char nextChar = current;
					// A comma not followed by a placeholder scales, so "0,," becomes token
					// "0&&&&&&". A comma between placeholders is grouping: it is dropped from the
					// text, sets decimal and takes its width from countDecimals, so "#,##0" gives
					// 3.
					if ((nextChar != '0' && nextChar != '#' && nextChar != '?')
							|| pos > text.length()) {
						if (alternate) {
							// each trailing comma scales by a thousand
							for (int ix = 0; ix < commas; ++ix) {
								tokenText.append('&');
								tokenText.append('&');
								tokenText.append('&');
							}

							// A comma that ends the text is consumed here, so pos passes the
							// length and parseSections stops.
							if (current == ',') {
								++pos;
							}

							keepChar = false;
							tokenReady = true;
							tokenType = 1;
							state = 1;
						}
					} else {
						decimal = true;
						decimalWidth = countDecimals(text);
					}

					// Pushes back the first character after the commas so the run or the next
					// token rereads it.
					if (current != ',') {
						--pos;
						keepChar = false;
					}
				} else if (c != '#' && c != '0' && c != '?') {
					--pos;
					keepChar = false;
					tokenReady = true;
					tokenType = 1;
					state = 1;
				}
				break;
			case 13:
				c = current;
				if (c == '/') {
					fail();
				} else if (dateSection) {
					// In a date, a digit from 1 to 8 after the slash fails. Otherwise the slash
					// alone becomes a literal and the next character is pushed back.
					if (c > '0' && c < '9') {
						fail();
						break;
					}

					keepChar = false;
					--pos;
					tokenReady = true;
					tokenType = 0;
					state = 1;
				} else if (numberSection) {
					// In a number section, the slash and the character after it form a code-25
					// token, and the format is marked as a fraction.
					fraction = true;
					tokenReady = true;
					state = 1;
				} else {
					fail();
				}
				break;
			case 14:
				// Repeated commas are swallowed, so ",,," yields the literal ",".
				if (current == ',') {
					keepChar = false;
				} else {
					--pos;
					keepChar = false;
					tokenReady = true;
					tokenType = 0;
					state = 1;
				}
				break;
			case 15:
				tokenType = 6;
				c = current;
				if (c != 'Y' && c != 'y') {
					--pos;
					keepChar = false;
					tokenReady = true;
					state = 1;
				} else if (tokenText.length() >= 4) {
					keepChar = false;
				}
				break;
			case 16:
				tokenType = 7;
				c = current;
				if (c != 'M' && c != 'm') {
					// A single 'm' right after an hour is recoded as minutes (code 10) and clears
					// afterHour.
					if (tokenText.length() <= 1 && afterHour) {
						tokenType = 10;
						afterHour = false;
					}

					--pos;
					keepChar = false;
					tokenReady = true;
					state = 1;
				}
				break;
			case 17:
				tokenType = 8;
				c = current;
				if (c != 'D' && c != 'd') {
					--pos;
					keepChar = false;
					tokenReady = true;
					state = 1;
				}
				break;
			case 18:
				tokenType = 9;
				c = current;
				if (c != 'H' && c != 'h') {
					--pos;
					keepChar = false;
					tokenReady = true;
					// afterHour lets a following 'm' be read as minutes.
					afterHour = true;
					state = 1;
				}
				break;
			case 19:
				tokenType = 11;
				hasDateOrTime = true;
				c = current;
				if (c != 'S' && c != 's') {
					// A '.' after seconds is pushed back and sets hasSecondFraction, so the zeros
					// after it reach state 28.
					if (c == '.') {
						hasSecondFraction = true;
						--pos;
						keepChar = false;
						tokenReady = true;
						tokenType = 11;
						state = 1;
					} else {
						--pos;
						keepChar = false;
						state = 1;
						tokenReady = true;
					}
				}
				break;
			case 20:
				c = current;
				// An 'a' run followed by 'm', 'M' or '/' is checked for AM/PM in state 26. A run
				// of three or more letters, as in "aaa", becomes a date token (code 12); a shorter
				// run is a literal.
				if (c != 'm' && c != 'M' && c != '/') {
					if (c == '\u65e5') {
						--pos;
						keepChar = false;
						tokenReady = true;
						tokenType = 40;
						hasDate = true;
						dateSection = true;
						state = 1;
					} else if (c != 'A' && c != 'a') {
						--pos;
						keepChar = false;
						tokenReady = true;
						if (tokenText.length() >= 3) {
							hasDate = true;
							dateSection = true;
							tokenType = 12;
						} else {
							tokenType = 0;
						}

						state = 1;
					}
				} else {
					state = 26;
				}
				break;
			case 21:
				keepChar = false;
				tokenReady = true;
				tokenType = 0;
				// The point is a one-character token, and the next character is pushed back; at
				// the end of the text the final switch closes it.
				if (!atEnd) {
					pos = pos - 1;
					state = 1;
				}
				break;
			case 22:
				c = current;
				// After 'E', a sign must follow. There must be a placeholder before this point and
				// one after it, with no further 'E' or '%', as in "0.00E+00".
				if (c != '+' && c != '-') {
					fail();
				} else {
					int textLength = text.length();
					boolean digitBefore = false;
					int j = 0;

					while (j < pos) {
						char c1 = text.charAt(j);
						if (c1 == '0' || c1 == '#' || c1 == '?') {
							j = pos;
							digitBefore = true;
						}
						j++;
					}

					boolean found = false;
					boolean digitAfter = false;

					for (int k = pos; k < textLength; ++k) {
						char c2 = text.charAt(k);
						if (c2 != '0' && c2 != '#' && c2 != '?') {
							if (c2 == 'E' || c2 == '%') {
								fail();
								k = textLength;
								found = true;
							}
						} else {
							digitAfter = true;
						}
					}

					if (found) {
						break;
					}

					if (digitBefore && digitAfter) {
						scientific = true;
						tokenType = 23;
						keepChar = false;
						tokenReady = true;
						state = 1;
					} else {
						fail();
					}
				}
				break;
			case 24:
				tokenType = 10;
				c = current;
				if (c != 'M' && c != 'm') {
					--pos;
					keepChar = false;
					tokenReady = true;
					afterHour = false;
					state = 1;
				} else if (tokenText.length() > 1 && !atEnd) {
					state = 16;
				}
				break;
			case 25:
				// Matches characters 2 to 5 of stringCustom[0] at the current position; on a match
				// it consumes three more and sets General.
				if (numberSection) {
					fail();
				} else if (pos + 2 < text.length()
						&& text.charAt(pos - 1) == CellsConstantsObj.stringCustom[0]
								.charAt(2)
						&& text.charAt(pos) == CellsConstantsObj.stringCustom[0]
								.charAt(3)
						&& text.charAt(pos + 1) == CellsConstantsObj.stringCustom[0]
								.charAt(4)
						&& text.charAt(pos + 2) == CellsConstantsObj.stringCustom[0]
								.charAt(5)) {
					pos += 3;
					keepChar = false;
					tokenReady = true;
					tokenType = 28;
					state = 1;
					general = true;
				}
				break;
			case 26: {
				String ls = tokenText.toString();
				if (ls.equalsIgnoreCase("AM")) {
					// "AM/PM" in any case is consumed whole as code 29, and "AM" followed by an
					// uppercase "PM" is taken the same way.
					if (current == '/' && pos + 1 < text.length()
							&& (text.charAt(pos) == 'p' || text.charAt(pos) == 'P')
							&& (text.charAt(pos + 1) == 'm' || text.charAt(pos + 1) == 'M')) {
						tokenType = 29;
						tokenText.append(current);
						tokenText.append(text.charAt(pos));
						tokenText.append(text.charAt(pos + 1));
						keepChar = false;
						tokenReady = true;
						hasAmPm = true;
						pos += 2;
						state = 1;
					} else if (current != 'P' || pos >= text.length()
							|| text.charAt(pos) != 'M') {
						// Other text after "AM" drops the last collected letter and continues as a
						// literal run.
						keepChar = false;
						--pos;
						tokenReady = true;
						tokenText.deleteCharAt(tokenText.length() - 1);
						state = 3;
					} else {
						tokenType = 29;
						tokenText.append(current);
						tokenText.append(text.charAt(pos));
						keepChar = false;
						tokenReady = true;
						hasAmPm = true;
						++pos;
						state = 1;
					}
				} else if (ls.equalsIgnoreCase("A/")) {
					c = current;
					// "A/" followed by 'p' or 'P' gives the three-character AM/PM token.
					if (c == 'p' || c == 'P') {
						dateSection = true;
						tokenType = 29;
						keepChar = true;
						tokenReady = true;
						hasAmPm = true;
						state = 1;
					} else {
						fail();
					}
				} else if (ls.equalsIgnoreCase("\u4e0a")) {
					// The listed four-character non-ASCII form also becomes an AM/PM token;
					// anything else continues as a literal run.
					if (current == '\u5348' && pos + 2 < text.length()
							&& text.charAt(pos) == '/' && text.charAt(pos + 1) == '\u4e0b'
							&& text.charAt(pos + 2) == '\u5348') {
						dateSection = true;
						tokenType = 29;
						tokenText.append(current);
						tokenText.append(text.charAt(pos));
						tokenText.append(text.charAt(pos + 1));
						tokenText.append(text.charAt(pos + 2));
						keepChar = false;
						tokenReady = true;
						hasAmPm = true;
						pos += 3;
						state = 1;
					} else {
						state = 3;
					}
				}
				break;
			}
			case 27:
				c = current;
				// The finished g/e/E run is matched exactly against six spellings, each with its
				// own date code; any other spelling is a literal. The end-of-text switch repeats
				// this table, and the two must stay in step.
				if (c != 'e' && c != 'g' && c != 'E') {
					--pos;
					keepChar = false;
					tokenReady = true;
					String ls = tokenText.toString();
					if (ls.equals("ge")) {
						hasDate = true;
						dateSection = true;
						tokenType = 33;
					} else if (ls.equals("ggge")) {
						hasDate = true;
						dateSection = true;
						tokenType = 34;
					} else if (ls.equals("gggE")) {
						hasDate = true;
						dateSection = true;
						tokenType = 42;
					} else if (ls.equals("g")) {
						hasDate = true;
						dateSection = true;
						tokenType = 47;
					} else if (ls.equals("gg")) {
						hasDate = true;
						dateSection = true;
						tokenType = 48;
					} else if (ls.equals("ggg")) {
						hasDate = true;
						dateSection = true;
						tokenType = 49;
					} else {
						tokenType = 0;
					}

					state = 1;
				}
				break;
			case 28:
				tokenType = 35;
				hasDateOrTime = true;
				// Each '0' after "s." adds one digit, starting from 4, so "ss.00" leaves
				// fractionDigits at 5. More than three zeros rejects the token.
				if (current == '0') {
					if (fractionDigits < 3) {
						fractionDigits = 4;
					} else {
						++fractionDigits;
					}

					if (pos == text.length()) {
						state = 1;
						tokenReady = true;
					}

					if (fractionDigits > 6) {
						tokenType = -1;
						hasDateOrTime = false;
						state = 1;
					}

					keepChar = true;
					break;
				}

				--pos;
				keepChar = false;
				state = 1;
				tokenReady = true;
				break;
			case 29:
				c = current;
				// Further 'E's are kept, and the listed character ends the token as a date.
				if (c == 'E') {
					break;
				} else if (c == '\u5e74') {
					--pos;
					keepChar = false;
					tokenReady = true;
					hasDate = true;
					dateSection = true;
					tokenType = 38;
					state = 1;
				} else {
					fail();
				}
				break;
			case 30:
				// 'O' followed by the listed character is a date token (code 39); otherwise 'O' is
				// a literal. Either way the next character is pushed back.
				--pos;
				keepChar = false;
				tokenReady = true;
				if (current == '\u6708') {
					hasDate = true;
					dateSection = true;
					tokenType = 39;
				} else {
					tokenType = 0;
				}
				state = 1;
				break;
			case 32:
				// The listed character pair followed by 'W' is a date token; otherwise the text
				// continues as a literal run.
				if (current == '\u671f' && pos < text.length() && text.charAt(pos) == 'W') {
					++pos;
					keepChar = false;
					tokenReady = true;
					hasDate = true;
					dateSection = true;
					tokenType = 41;
					state = 1;
				} else {
					state = 3;
				}
				break;
			case 33:
				if (current == '\'') {
					keepChar = false;
					tokenReady = true;
					tokenType = 0;
					state = 1;
					break;
				}

				keepChar = true;
				break;
			default:
				break;
			}

			// previous is not cleared between tokens, so the placeholder check in state 0 sees the
			// character just before the current token.
			previous = current;
			if (keepChar) {
				tokenText.append(current);
			}

			// At the end of the text, the pending run is closed with its code. States whose token
			// cannot end there fall to the default branch and fail.
			if (atEnd) {
				switch(state) {
				case 3:
					tokenType = 0;
					break;
				case 5:
					tokenType = 13;
					break;
				case 10:
				case 20:
					if (state == 10) {
						tokenType = 1;
					} else if (tokenText.length() < 3) {
						hasDate = false;
						dateSection = false;
						tokenType = 0;
					} else {
						hasDate = true;
						dateSection = true;
						tokenType = 12;
					}
					break;
				case 14:
				case 21:
					tokenType = 0;
					break;
				case 15:
					dateSection = true;
					hasDate = true;
					tokenType = 6;
					break;
				case 16:
					dateSection = true;
					hasDate = true;
					tokenType = 7;
					break;
				case 17:
					dateSection = true;
					hasDate = true;
					tokenType = 8;
					break;
				case 18:
					dateSection = true;
					hasDateOrTime = true;
					tokenType = 9;
					break;
				case 19:
					dateSection = true;
					hasDateOrTime = true;
					tokenType = 11;
					break;
				case 24:
					dateSection = true;
					hasDateOrTime = true;
					tokenType = 10;
					break;
				case 27:
					String word = tokenText.toString();
					if (word.equals("ge")) {
						hasDate = true;
						dateSection = true;
						tokenType = 33;
					} else if (word.equals("ggge")) {
						hasDate = true;
						dateSection = true;
						tokenType = 34;
					} else if (word.equals("gggE")) {
						hasDate = true;
						dateSection = true;
						tokenType = 42;
					} else if (word.equals("g")) {
						hasDate = true;
						dateSection = true;
						tokenType = 47;
					} else if (word.equals("gg")) {
						hasDate = true;
						dateSection = true;
						tokenType = 48;
					} else if (word.equals("ggg")) {
						hasDate = true;
						dateSection = true;
						tokenType = 49;
					} else {
						tokenType = 0;
					}
					break;
				case 28:
					tokenType = 35;
					break;
				default:
					fail();
				}

				tokenReady = true;
				state = 1;
			}
		}

		if (tokenReady) {
			// Only a finished token updates lastTokenType and the returned object.
			lastTokenType = tokenType;
			token.code = tokenType;
			token.text = tokenText.toString();
		}

		return token;
	}

	private char readChar() {
		// There is no bounds check; the only caller checks pos against the length first.
		char c = text.charAt(pos);
		++pos;
		return c;
	}

	// Ends the current token as invalid.
	private void fail() {
		// parseSections aborts with null at the first token with code -1.
		keepChar = false;
		tokenReady = true;
		tokenType = -1;
		state = 1;
	}

	int getFirstCount() {
		return firstCount;
	}

	int getSecondCount() {
		return secondCount;
	}

	boolean isDecimal() {
		return decimal;
	}

	public int getDecimalWidth() {
		return decimalWidth;
	}

	public CodedTextDeque[] parseSections(String pattern) {
		pos = 0;
		firstCount = 0;
		secondCount = 0;
		CodedTextDeque list1 = new CodedTextDeque();
		CodedTextDeque list2 = new CodedTextDeque();
		CodedTextDeque list3 = new CodedTextDeque();
		text = pattern;
		length = pattern.length();
		// All flags are reset because nextToken reads them and the same parser can parse again.
		alternate = true;
		numberSection = false;
		dateSection = false;
		hasDate = false;
		textFormat = false;
		decimal = false;
		percent = false;
		scientific = false;
		fraction = false;
		hasDateOrTime = false;
		elapsedHours = false;
		elapsedMinutes = false;
		elapsedSeconds = false;
		fractionDigits = 0;
		pos = 0;
		hasDbNum1 = false;
		hasDbNum2 = false;
		hasDbNum5 = false;
		hasDbNum3 = false;
		hasAmPm = false;
		general = false;
		lastCharAlpha = false;
		// Computed before scanning because the leading-'E' rule depends on characters anywhere in
		// the pattern.
		hasDateChars = hasDateChars(pattern);
		hasColon = false;
		hasSecondFraction = false;
		afterHour = false;

		while(pos < length) {
			token = nextToken();
			if (token.code == -1) {
				return null;
			}

			boolean inNumber = numberSection;
			// A section that mixes number and date tokens, or text with either, is rejected.
			if (inNumber && dateSection) {
				return null;
			}

			if (textFormat && (inNumber || dateSection)) {
				return null;
			}

			if (inNumber || dateSection) {
				if (inNumber) {
					// Number tokens before the decimal point go to list1 and the rest to list2.
					// Once numberSection is set, literals follow the same routing.
					if (alternate) {
						list1.addLast(token);
						if (token.code == 1) {
							++firstCount;
						}
						continue;
					}

					list2.addLast(token);
					if (token.code == 1) {
						++secondCount;
					}
					continue;
				}
			} else {
				list1.addLast(token);
			}

			// tokens outside a number section also go to the date list
			list3.addLast(token);
		}

		// For "0.00", list1 holds "0" and list2 holds "." and "00", so each count is 1; a pattern
		// without placeholders returns only list3.
		if (numberSection) {
			return new CodedTextDeque[]{list1, list2, null};
		}

		return new CodedTextDeque[]{null, null, list3};
	}

	public boolean isPercentage() {
		// The percent flag counts only together with a number section.
		return percent && numberSection;
	}

	boolean isScientific() {
		return scientific;
	}

	boolean isFraction() {
		return fraction;
	}

	boolean isDbNum1() {
		return hasDbNum1;
	}

	boolean isDbNum2() {
		return hasDbNum2;
	}

	boolean isDbNum5() {
		return hasDbNum5;
	}

	boolean isDbNum3() {
		return hasDbNum3;
	}

	boolean isAmPm() {
		return hasAmPm;
	}

	int getFractionDigits() {
		return fractionDigits;
	}

	public boolean isDateSection() {
		return dateSection;
	}

	boolean hasElapsed() {
		// True for any bracketed elapsed unit.
		return elapsedHours || elapsedMinutes || elapsedSeconds;
	}

	public boolean isDate() {
		return hasDate;
	}

	public boolean isDateOrTime() {
		return hasDateOrTime;
	}

	boolean isDateFormat() {
		// Reports whether the pattern has the listed date characters, not whether a date token was
		// found.
		return hasDateChars;
	}

}
