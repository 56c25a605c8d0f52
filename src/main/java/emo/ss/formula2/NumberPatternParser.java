/*
 * Parses a typed cell entry such as "-1,234", "(5)", "50%", "1 1/2" or a currency-decorated number
 * into a double, and passes a display pattern for it to setErrorCode. parseValue folds and trims
 * the text, calls reset to clear state and look up the target range's format type, then pulls
 * tokens from nextToken, which splits the text into digit runs, runs of other characters and
 * one-character operators. Sign, parenthesis, percent and currency details collect in fields,
 * while number tokens go on the inherited stack; tryParseFraction and mergeSeparatorToken fold
 * fractions and digit groups into a single stack entry. formatValue then converts that one
 * remaining entry, applies sign and percent, and picks the pattern.
 */
package emo.ss.formula2;

import emo.book.model.SheetView;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.CodedText;
import emo.commonkit.format.NumberFormatParser;
import emo.commonkit.format.NumberFormatter2;
import emo.commonkit.format.NumberParser;
import emo.doors.settings.AppSettings;
import emo.ss.model.format.SheetEditor;

/**
 * All per-parse state lives in fields that reset clears, shared with the inherited stack, pos and
 * kind, so one instance parses one string at a time.
 */
final class NumberPatternParser extends FormulaParser {
   /**
    * Set once a '%' follows exactly one number; formatValue then divides by 100.
    */
   protected boolean percent;
   private double value;
   /**
    * Set by tryParseFraction to "# ?/?" for denominators below 10 and "# ??/??" otherwise; used
    * only when kind is 7.
    */
   private String fractionPattern;
   /**
    * Currency symbol text accepted by applyLiteralPattern; empty means none, and a second symbol
    * is refused.
    */
   private String pattern;
   /**
    * Format type of the range copied in reset, or -1 without a range; 6 forces percent scaling,
    * and 0, 4, 5 and 9 restrict fractions.
    */
   private int formatType;
   /**
    * -1 before any parenthesis, 250 after a leading '(' and 215 once it is closed; a closed pair
    * negates, so "(5)" gives -5.
    */
   private int parenState = -1;
   /**
    * -1, or 216 after a leading '+', or 217 after a leading '-'.
    */
   private int signState = -1;
   private int patternFlags;
   /**
    * When true, reset skips the range lookup, so formatType stays -1 and a plain fraction such as
    * "1/2" is refused.
    */
   private boolean suppressed;

   // Turns "n/d" (or "i n/d" when hasIntegerPart is set) into a fraction value with a fraction pattern.
   private boolean tryParseFraction(CodedText numerator, CodedText slash, boolean hasIntegerPart) {
      // The stack must hold exactly the numerator, plus the whole part for a mixed fraction; the
      // numerator argument is only checked for being a digit run, while the value itself is popped
      // from the stack.
      if (this.stack.size() != (hasIntegerPart ? 1 : 0) + 1) {
         return false;
      } else if (numerator.code == 0 && this.formatType != 9) {
         // A plain "n/d" needs a target range whose format type is not 0, 4 or 5.
         if (!hasIntegerPart) {
            if (this.range == null) {
               return false;
            }
            switch(this.formatType) {
            case 0:
            case 4:
            case 5:
               return false;
            default:
               break;
            }
         }

         double dn;
         // The numerator must be whole and at most 32767; the int cast round-trip detects a
         // fractional part.
         if ((dn = Double.parseDouble(this.stack.removeLast().text)) == (double)((int)dn) && !(dn > 32767.0D)) {
            // A plain fraction needs a positive numerator, while a mixed one may use 0, as in "1
            // 0/2".
            if (hasIntegerPart || !(dn <= 0.0D)) {
               CodedText denominator;
               if ((denominator = this.nextToken()) != null && denominator.code == 0) {
                  double dd;
                  if ((dd = Double.parseDouble(denominator.text)) != (double)((int)dd) || dd > 32767.0D || dd <= 0.0D) {
                     return false;
                  }

                  // E.g. "3/16" has a two-digit denominator and gets "# ??/??".
                  this.fractionPattern = dd < 10.0D ? "# ?/?" : "# ??/??";
                  // The slash token is retagged as a decimal-number token carrying the computed
                  // value, so it stands for the whole fraction from here on.
                  slash.code = 1;
                  double fractionValue = dn / dd;
                  if (hasIntegerPart) {
                     // Worked case "1 1/2": 1/2 = 0.5, then the whole part 1 popped from the stack
                     // gives 1.5.
                     fractionValue += Double.parseDouble(this.stack.removeLast().text);
                  }

                  slash.text = emo.ss.formula.FormulaFormatter.formatDouble(fractionValue);
                  // For a mixed fraction parseValue pushes the slash after this returns; a plain
                  // fraction skips that part of the loop, so it is pushed here.
                  if (!hasIntegerPart && this.stack.size() == 0) {
                     this.stack.add(slash);
                  }

                  this.kind = 7;
                  return true;
               } else {
                  return false;
               }
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Must run after parseValue stores sheet, markPos and lastPos, because copyRange reads them.
    */
   private void reset() {
      this.fractionPattern = null;
      this.kind = -1;
      this.stack.clear();
      this.operator = this.lookahead = new CodedText();
      this.value = 0.0D;
      this.percent = false;
      this.parenState = -1;
      this.pattern = "";
      this.patternFlags = 0;
      this.signState = -1;
      this.startPos = 0;
      this.pos = 0;
      this.formatType = -1;
      this.errorRange = null;
      if (this.suppressed) {
         this.range = null;
      } else {
         this.range = copyRange(this.sheet, this.markPos, this.lastPos);
         if (this.range != null) {
            this.formatType = this.range.frameType;
            // Types 10 and 11 are narrowed using the range's format text.
            if (this.formatType == 10 || this.formatType == 11) {
               this.formatType = NumberFormatParser.getFormatType(this.range.frameText);
            }
         }

      }
   }

   /**
    * Accepts a currency symbol token and keeps its text and flags; fails when a symbol was already
    * seen or the text is not a currency symbol.
    */
   private boolean applyLiteralPattern() {
      int navigationDir;
      if (this.pattern.length() > 0) {
         return false;
      } else if (!CellFormatUtil.isCurrency(this.result.text)) {
         return false;
      } else {
         this.patternFlags = CellFormatUtil.getCurrencyProperty(this.result.text);
         // -3 clears bit 2 and -2 clears bit 1, so bit 1 survives only for a symbol before any
         // number and bit 2 only for one after a number; e.g. flags 3 with an empty stack become
         // 1.
         navigationDir = this.patternFlags & (this.stack.size() == 0 ? -3 : -2);
         this.patternFlags = navigationDir;
         this.pattern = this.result.text;
         if ((navigationDir & 1) == 1) {
            return this.stack.size() == 0;
         } else {
            // For a trailing symbol the next non-space token is read; if the text ends there or a
            // ')' follows, pos is rewound so the main loop still sees the ')'.
            if ((navigationDir & 2) == 2) {
               navigationDir = this.pos;
               CodedText next = this.peekToken();
               if (next == null || next.code == 215) {
                  this.pos = navigationDir;
               }
            }

            return true;
         }
      }
   }

   /**
    * Handles a lone thousands separator by merging the following digit group into the number on
    * top of the stack; any refusal sets kind 9, which parseValue's final test rejects unless a
    * later token changes kind.
    */
   private boolean mergeSeparatorToken() {
      // Only valid after a plain integer (13) or an already grouped integer (15).
      if (this.kind != 13 && this.kind != 15) {
         this.kind = 9;
         return false;
      } else {
         CodedText next = this.nextToken();
         if (next != null && (next.code == 0 || next.code == 1)) {
            // The group needs at least three digits, or a decimal token whose separator sits at
            // index 3 or later; "1,23" fails.
            if (next.code != 0 || next.text.length() >= 3) {
               if (next.code != 1 || next.text.indexOf(CellFormatUtil.getDecimalSeparator()) >= 3) {
                  this.result = next;
                  this.parseNumberPart(false);
                  CodedText last = this.stack.getLast();
                  // A leading zero group, as in "0,123", is refused.
                  if (Double.parseDouble(last.text) == 0.0D) {
                     this.kind = 9;
                     return false;
                  } else {
                     // E.g. "1,234": the top entry "1" becomes "1234" and kind becomes 15; a
                     // decimal group gives kind 16.
                     last.text = last.text + next.text;
                     last.code = next.code;
                     this.kind = last.code != 0 ? 16 : 15;
                     return true;
                  }
               }
            }
            this.kind = 9;
            return false;
         } else {
            this.kind = 9;
            return false;
         }
      }
   }

   /**
    * Returns NaN when the entry does not convert or more than one stack entry existed.
    */
   private double formatValue() {
      CodedText result = this.stack.poll();
      result.text = CellFormatUtil.toHalfWidth(result.text); // choice: RunStyle.normalize read as the full-width to half-width folding FormulaParser applies
      if (!Double.isNaN(this.value = NumberParser.parseNumber(result.text)) && this.stack.size() <= 0) {
         if (this.signState == 217 || this.parenState == 215) {
            this.value = -this.value;
            this.signState = -1;
         }

         // E.g. "50%" gives 0.5 with pattern "0%", and a decimal token gets "0.00%"; this early
         // return skips the sheet adjustments below.
         if (this.percent || this.formatType == 6) {
            this.value /= 100.0D;
            if ((this.kind == 1 || this.kind == 7 || this.kind == 13 || this.kind == 15 || this.kind == 16) && this.pattern.length() == 0) {
               this.setErrorCode(6, result.code == 0 ? "0%" : "0" + CellFormatUtil.getDecimalSeparator() + "00%");
               return this.value;
            }
         }

         // Kinds 1 and 13 get a pattern only when a currency symbol was seen, and then fall
         // through into the grouped-number case.
         applyFormat: {
            switch(this.kind) {
            case 1:
            case 13:
               if (this.pattern.length() == 0) {
                  break applyFormat;
               }
            case 15:
            case 16:
               String errorPattern = null;
               int errorCode;
               boolean appendShort;
               if (this.kind == 16) {
                  errorCode = 2;
                  appendShort = true;
               } else {
                  errorCode = 2;
                  appendShort = false;
               }

               // With a currency symbol, decimals are shown when at least two characters follow
               // the decimal separator or CellFormatUtil.getPositionIndex() is positive; "5.25"
               // qualifies, "5.5" does not.
               if (!appendShort && this.pattern.length() > 0) {
                  int p = result.text.indexOf(CellFormatUtil.getDecimalSeparator());
                  if (p >= 0) {
                     appendShort = result.text.length() - p > 2 || CellFormatUtil.getPositionIndex() > 0;
                  }
               }

               errorPattern = CellFormatUtil.getCurrencyFormat(this.pattern, this.patternFlags, appendShort);
               // Without a currency pattern the fallback is a grouped integer pattern such as
               // "#,##0", plus two decimal places when wanted.
               if (errorPattern == null) {
                  errorPattern = "#" + CellFormatUtil.getThousandsSeparator() + "##0";
                  if (appendShort) {
                     errorPattern = errorPattern + CellFormatUtil.getDecimalSeparator() + "00";
                  }
               }

               this.setErrorCode(errorCode, errorPattern);
               break;
            case 7:
               this.setErrorCode(7, this.fractionPattern);
               break;
            case 8:
               this.setErrorCode(8, "0" + CellFormatUtil.getDecimalSeparator() + "00E+00");
               break;
            default:
               break;
            }
         }

         if (this.sheet == null) {
            return this.value;
         } else {
            if (AppSettings.isReopenLast()) {
               // Only whole values are scaled; with AppSettings.getMaxRecentFiles() returning 2,
               // 1234 becomes 12.34.
               if (this.value == (double)((long)this.value)) {
                  int val = AppSettings.getMaxRecentFiles();
                  if (val != 0) {
                     this.value = this.value * Math.pow(10.0D, -val);
                  }
               }
            }

            if (AppSettings.isCurrentRecalcEnabled()) {
               // SheetEditor may replace the value for the target cells; a NaN reply keeps the
               // parsed value.
               double actualValue = SheetEditor.getNumericValue(this.sheet, this.markPos, this.lastPos, Double.valueOf(this.value));
               if (!Double.isNaN(actualValue)) {
                  this.value = actualValue;
               }
            }

            return this.value;
         }
      } else {
         return Double.NaN;
      }
   }

   /**
    * Returns the number or NaN; each token either updates sign, parenthesis or percent state and
    * continues, or is recorded as the previous token and, if numeric, pushed on the stack.
    */
   @Override
   protected double parseValue(String str, SheetView sheet, int markPos, int lastPos) {
      // Full-width characters are folded before trimming, so nextToken sees only half-width digits
      // and operators.
      this.text = this.trimSpaces(CellFormatUtil.toHalfWidth(str));
      this.length = this.text.length();
      if (this.length == 0) {
         return Double.NaN;
      } else {
         this.sheet = sheet;
         this.markPos = markPos;
         this.lastPos = lastPos;
         this.reset();

         while((this.result = this.nextToken()) != null && this.result.text.length() != 0) {
            // A '/' first tries a plain fraction; on success the rest of the body is skipped
            // because the fraction already sits on the stack.
            if (this.result.code != 203 || !this.tryParseFraction(this.operator, this.result, false)) {
               this.parseNumberPart(false);
               if (this.result.text.length() == 1 && this.result.text.charAt(0) == CellFormatUtil.getThousandsSeparator() && this.mergeSeparatorToken()) {
                  continue;
               }

               switch(this.result.code) {
               case 0:
                  if (this.kind == -1) {
                     this.kind = 13;
                  }
                  break;
               case 1:
                  // A decimal run is refused once any kind is set.
                  if (this.kind != -1) {
                     return Double.NaN;
                  }

                  this.kind = 1;
                  break;
               case 103:
                  // "E" or "e" leads to exponent parsing; any other text must be a currency
                  // symbol.
                  if (!this.result.text.equals("E") && !this.result.text.equals("e")) {
                     if (!this.parseOperand()) {
                        return Double.NaN;
                     }
                  } else {
                     if (!this.parseNumericLiteral()) {
                        return Double.NaN;
                     }

                     this.kind = 8;
                  }
                  break;
               case 200:
                  // '+' is allowed only before any sign, parenthesis or number.
                  if (this.signState != -1 || this.kind != -1 || this.parenState != -1) {
                     return Double.NaN;
                  }

                  if (this.stack.size() == 0 && this.signState == -1) {
                     this.signState = 216;
                     continue;
                  }
                  break;
               case 201:
                  // '-' is likewise allowed only at the very start, so "(-5)" and "5-" give NaN.
                  if (this.signState != -1 || this.signState != -1 || this.parenState != -1 || this.stack.size() != 0 || this.signState != -1) {
                     return Double.NaN;
                  }

                  this.signState = 217;
                  continue;
               case 213:
                  if (!this.percent && this.stack.size() == 1) {
                     this.percent = true;
                     continue;
                  }
                  return Double.NaN;
               case 215:
                  if (this.parenState != 250) {
                     return Double.NaN;
                  }

                  this.parenState = 215;
                  continue;
               case 220:
                  // A single space after a whole number may start a mixed fraction such as "1 1/2".
                  if (this.operator.code == 0 && this.result.text.length() == 1 && (this.kind == 13 || this.kind == 15)) {
                     // Needs a digit run just before a single space and kind 13 or 15; pos is
                     // saved so the lookahead can be undone when no numerator and slash follow.
                     int p = this.pos;
                     CodedText numerator = this.nextToken();
                     if (numerator != null && numerator.code == 0) {
                        // Queuing the numerator gives the stack the two entries tryParseFraction
                        // expects for a mixed fraction.
                        this.stack.offer(numerator);
                        CodedText slash = this.nextToken();
                        if (slash != null && slash.code == 203) {
                           if (!this.tryParseFraction(numerator, slash, true)) {
                              return Double.NaN;
                           }

                           // The slash now carries the mixed value and is pushed below as a
                           // decimal token.
                           this.result = slash;
                        } else {
                           this.pos = p;
                        }
                     } else {
                        this.pos = p;
                     }
                  }
                  break;
               case 250:
                  // '(' is accepted only as the first token.
                  if (this.signState == -1 && this.kind == -1 && this.parenState == -1) {
                     this.parenState = 250;
                     continue;
                  }
                  return Double.NaN;
               case 1001:
                  // '**' introduces an exponent; kind 8 selects the scientific pattern in
                  // formatValue.
                  if (!this.parseExponentTerm()) {
                     return Double.NaN;
                  }

                  this.kind = 8;
                  break;
               default:
                  return Double.NaN;
               }

               // operator keeps the previous recorded token, which tryParseFraction and the space
               // case inspect.
               this.operator = this.result;
               if (this.result.code == 0 || this.result.code == 1) {
                  this.lookahead = this.result;
                  this.stack.offer(this.result);
               }
            }
         }

         // Refused when a separator merge failed, a '(' was left open, no number was read, or a
         // percent sign was combined with a currency symbol.
         if (this.kind != 9 && this.parenState != 250 && this.stack.size() != 0 && this.kind != -1 && (!this.percent || this.pattern.length() <= 0)) {
            this.value = this.formatValue();
            this.sheet = null;
            return this.value;
         } else {
            return Double.NaN;
         }
      }
   }

   /**
    * Returns null at the end of text, else a digit run (code 0), a run of other characters (code
    * 103) or a single operator character with its own code; e.g. "12%" yields "12" then "%".
    */
   @Override
   protected CodedText nextToken() {
      if (this.pos >= this.length) {
         return null;
      } else {
         this.startPos = this.pos;
         // s is the state of a number run being read, tk the code of a token that ends the scan
         int s = -1;
         int tk = -1;

         while(this.pos < this.length) {
            char ch = this.text.charAt(this.pos);
            switch(ch) {
            case '\n':
               tk = 219;
               break;
            case ' ':
               // Consecutive spaces outside a run collapse into one space token.
               if (s == -1) {
                  while(this.pos + 1 < this.length && this.text.charAt(this.pos + 1) == ch) {
                     ++this.pos;
                  }
               }
               tk = ch == ' ' ? 220 : 219;
               break;
            case '%':
               tk = 213;
               break;
            case '(':
               tk = 250;
               break;
            case ')':
               tk = 215;
               break;
            case '*':
               // '**' becomes one token; inside a run the second '*' is left alone because pos is
               // stepped back below.
               if (this.pos + 1 < this.length && this.text.charAt(this.pos + 1) == '*') {
                  tk = 1001;
                  if (s == -1) {
                     ++this.pos;
                  }
               } else {
                  tk = 103;
               }
               break;
            case '+':
               tk = 200;
               break;
            case '-':
               tk = 201;
               break;
            case '/':
               tk = 203;
               break;
            default:
               // A digit extends a digit run and ends a text run; any other character ends a digit
               // run and otherwise starts or extends a text run.
               if (CellFormatUtil.isDigit(ch)) {
                  if (s == -1 || s == 0) {
                     s = 0;
                  } else if (s == 1 || s == 1000) {
                     s = 1;
                  } else if (s == 103) {
                     tk = 103;
                  }
               } else if (s == 1 || s == 0) {
                  tk = s;
               }

               if (s == -1) {
                  s = 103;
               }
               break;
            }

            ++this.pos;
            if (tk != -1) {
               break;
            }
         }

         // A run ended by a delimiter steps pos back so the next call reads that delimiter; with
         // no run, the token is the delimiter itself.
         if (s != -1) {
            if (tk != -1) {
               --this.pos;
            }
         } else {
            s = tk;
         }

         return new CodedText((short)s, this.text.substring(this.startPos, this.pos));
      }
   }

   /**
    * Skips space tokens and returns the first other token, or null at end; pos advances, so a
    * caller that only looks ahead must restore it.
    */
   @Override
   protected CodedText peekToken() {
      CodedText ct;
      do {
         if ((ct = this.nextToken()) == null) {
            return null;
         }
      } while(ct.code == 220);

      return ct;
   }

   void setSuppressed(boolean v) {
      this.suppressed = v;
   }

   /**
    * Only a currency symbol is accepted as a text operand.
    */
   @Override
   protected boolean parseOperand() {
      return this.applyLiteralPattern() ? true : false;
   }
}
