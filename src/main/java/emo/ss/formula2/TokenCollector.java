/*
 * Splits spreadsheet formula text into a list of CodedText tokens, joining pieces that belong
 * together: ranges, sheet-qualified references, error literals and exponent numbers. parseFormula
 * resets the shared state and strips a leading '='. It then calls nextToken in a loop; nextToken
 * is a character state machine that asks readSeparator first at each step. Each token is
 * dispatched on its code to a helper that may read further tokens, rewrite result, or pop earlier
 * tokens from stack, and the token is then appended. Callers set mode and ignoreAt, call collect,
 * then read getTokens.
 */
package emo.ss.formula2;

import emo.doors.object.FormulaCommonError;
import emo.book.model.SheetView;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.CodedText;
import emo.commonkit.format.FormatException;
import emo.style.FormulaToken;

import java.util.LinkedList;

final class TokenCollector
  extends FormulaParser
{
  /**
   * Half-width copy of the formula without its '='; nextToken scans this, using the same positions
   * as text, which keeps the original characters for token text.
   */
  private String formula;
  /**
   * Only the value 5 is checked: plain names then get code 2 without operand parsing.
   */
  private int mode;
  /**
   * True for R1C1-style references; set per parse from the argument or the workbook.
   */
  private boolean rcMode;
  /**
   * True between '{' and '}'; switches readSeparator to its array-only separator codes.
   */
  private boolean inArrayConstant;
  /**
   * When true, a leading '@' stays in name text but is skipped for function-name checks.
   */
  private boolean ignoreAt;
  
  /**
   * Reads a quoted literal that starts at the current position. A doubled
   * delimiter is kept as part of the literal. Returns null and restores the
   * position when the literal is not closed.
   */
  private String readDelimited(char delimiter)
  {
    int tmp = this.pos;
    char delimiter2 = CellFormatUtil.toFullWidth(delimiter);
    StringBuilder sb = new StringBuilder();
    sb.append(delimiter);
    while (this.pos < this.length)
    {
      this.pos += 1;
      int index1 = this.text.indexOf(delimiter, this.pos);
      int index2 = this.text.indexOf(delimiter2, this.pos);
      int index;
      // Takes whichever of the half-width or full-width delimiter occurs first; the index is -1
      // only when neither occurs.
      if ((index1 < index2) && (index1 != -1)) {
        index = index1;
      } else if (index2 != -1) {
        index = index2;
      } else {
        index = index1;
      }
      if (index != -1)
      {
        sb.append(this.text.substring(this.pos, index));
        int next = index + 1;
        // Example: for "a""b" the pair at 2 and 3 is copied, scanning resumes at 4, and the whole
        // text is returned. A pair counts as doubled only when a character follows it; a pair
        // ending the text closes at its first delimiter.
        if ((next < this.length - 1) && (
          (this.text.charAt(next) == delimiter) || (this.text.charAt(next) == delimiter2)))
        {
          sb.append(delimiter);
          sb.append(this.text.charAt(next));
          this.pos = next;
        }
        else
        {
          this.pos = index;
          sb.append(delimiter);
          return sb.toString();
        }
      }
      else
      {
        sb.append(this.text.substring(this.pos, this.length));
        this.pos = this.length;
        break;
      }
    }
    // Reached only when no closing delimiter exists; nextToken then treats the quote as an
    // ordinary name character.
    this.pos = tmp;
    return null;
  }
  
  /**
   * Accepts the two ends of a '..' range when both are columns, or both are row numbers, or the
   * first parses with type 3 or 17 and the last with type 3 at markPos/lastPos; anything else
   * gives false.
   */
  private boolean areBothNumeric(String first, String last)
  {
    if (ReferenceParser.isValidColumn(first)) {
      return ReferenceParser.isValidColumn(last);
    }
    if (ReferenceParser.isValidRowNumber(first)) {
      return ReferenceParser.isValidRowNumber(last);
    }
    FormulaToken token1 = ReferenceParser.parseReferenceAt(first, this.sheet, this.markPos, this.lastPos);
    if ((token1 != null) && (((token1.getType() == 3) || (token1.getType() == 17))))
    {
      FormulaToken token2 = ReferenceParser.parseReferenceAt(last, this.sheet, this.markPos, this.lastPos);
      if ((token2 != null) && (token2.getType() == 3)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Runs on a code-257 token and tries to widen it with a following ':' and right end, keeping the
   * wider text only if the kernel parser accepts it. It either throws w10015 or returns true.
   */
  private boolean parseSheetRef()
    throws FormatException
  {
    String refStr;
    int tmp = this.pos;
    CodedText token1 = peekToken();
    String refText = this.result.text;
    // peekToken skips whitespace, so a spaced ':' is joined too.
    if ((token1 != null) && (token1.code == 214))
    {
      CodedText token2 = peekToken();
      // The right end must be an integer, a name or another sheet-qualified token; anything else
      // after ':' is rejected.
      if ((token2 != null) && (((token2.code == 0) || (token2.code == 103) || (token2.code == 257)))) {
        if (token2.code != 257)
        {
          refStr = refText + ":" + token2.text;
        }
        else
        {
          refStr = refText;
          // Another sheet-qualified token is left to the main loop, so the ':' is read again
          // there.
          this.pos = tmp;
        }
      } else {
        throw new FormatException("w10015");
      }
    }
    else
    {
      refStr = refText;
      this.pos = tmp;
    }
    FormulaToken token3;
    // Example: Sheet1!A1, ':' and B2 parse as Sheet1!A1:B2, and the colon and B2 stay consumed. If
    // that fails, the text alone is tried and pos is rewound, so the colon becomes its own token.
    if ((token3 = ReferenceParser.parseWithKernel(refStr, this.sheet, this.markPos, this.lastPos, Boolean.valueOf(this.rcMode))) == null)
    {
      if ((token3 = ReferenceParser.parseWithKernel(refText, this.sheet, this.markPos, this.lastPos, Boolean.valueOf(this.rcMode))) == null) {
        throw new FormatException("w10015");
      }
      this.pos = tmp;
    }
    else
    {
      refText = refStr;
    }
    this.result.code = token3.getType();
    this.result.text = refText;
    this.result.text = this.result.text;
    return true;
  }
  
  /**
   * Rewrites an 'a..b' operand to 'a:b' with code 4, e.g. A1..B5 becomes A1:B5. It returns false
   * when there is no '..' or the two ends don't pair up.
   */
  private boolean parseRange()
  {
    int len = this.result.text.length();
    int index = this.result.text.indexOf("..");
    if (index == -1) {
      return false;
    }
    int preffix = index + 2;
    // Extra decimal separators after '..' are skipped, so with '.' as the separator A1...B2 still
    // gets B2 as its right end.
    while ((preffix < len) && (this.result.text.charAt(preffix) == CellFormatUtil.getDecimalSeparator())) {
      preffix++;
    }
    String last;
    // A token that starts with '..' takes its left end from the previous non-whitespace token,
    // which must have code 3, 0 or 107.
    if (index == 0)
    {
      if ((this.lookahead.code != 3) && (this.lookahead.code != 0) && (this.lookahead.code != 107)) {
        return false;
      }
      // With nothing after the dots, the right end is the next non-whitespace token, and that
      // token is consumed.
      if (preffix >= len)
      {
        CodedText token = peekToken();
        if (token == null) {
          return false;
        }
        last = token.text;
      }
      else
      {
        last = this.result.text.substring(preffix);
      }
      if (!areBothNumeric(this.lookahead.text, last)) {
        return false;
      }
      // Pops the left end and any whitespace tokens pushed after it, because the merged range
      // replaces them.
      while (this.stack.removeLast() != this.lookahead) {}
      this.result.text = (this.lookahead.text + ":" + last);
    }
    else
    {
      String first = this.result.text.substring(0, index);
      if (preffix >= len)
      {
        CodedText token = peekToken();
        if (token == null) {
          return false;
        }
        last = token.text;
      }
      else
      {
        last = this.result.text.substring(preffix);
      }
      if (!areBothNumeric(first, last)) {
        return false;
      }
      this.result.text = (first + ":" + last);
    }
    this.result.code = 4;
    return true;
  }
  
  /**
   * Turns 'n**e' into exponent notation. After a number token (code 0 or 1), a second '*' and an
   * optionally signed integer merge with the number, e.g. 2**-3 becomes 2E-3 with code 1. In every
   * other case it rewinds, keeps '*' as a plain operator and returns true.
   */
  private boolean parseStar()
  {
    int tmp = this.pos;
    CodedText token = nextToken();
    if (token == null) {
      return false;
    }
    String temp = "*" + CellFormatUtil.toHalfWidth(token.text).toUpperCase();
    // operator is still the number here, because the '*' token has not been pushed yet.
    if ((temp.equals("**")) && ((this.operator.code == 0) || (this.operator.code == 1)))
    {
      token = nextToken();
      if (token == null) {
        return false;
      }
      if ((token.code == 200) || (token.code == 201))
      {
        CodedText sign = token;
        token = nextToken();
        if (token == null) {
          return false;
        }
        // The sign joins the exponent text, and the code of the digit token decides acceptance.
        token.text = sign.text + token.text;
      }
      if (token.code != 0)
      {
        this.pos = tmp;
        return false;
      }
      // Drops the number token, since the merged literal replaces it.
      this.stack.removeLast();
      this.result.text = (this.operator.text + "E" + token.text);
      this.result.code = 1;
      return true;
    }
    this.pos = tmp;
    return true;
  }
  
  /**
   * On a lone '#' token, reads the following tokens into an error literal and sets code to
   * FormulaCommonError's type for it. Otherwise it rewinds and returns false, leaving '#'
   * unchanged.
   */
  private boolean parseErrorLiteral()
  {
    if (!this.result.text.equals("#")) {
      return false;
    }
    int tmp = this.pos;
    CodedText token = nextToken();
    if (token == null) {
      return false;
    }
    String errorLiteral = "#" + CellFormatUtil.toHalfWidth(token.text).toUpperCase();
    // #N and #DIV need a '/' and one more token; e.g. '#', 'DIV', '/', '0!' yields #DIV/0!,
    // because '!' makes "0!" a single code-257 token.
    if ((errorLiteral.equals("#N")) || (errorLiteral.equals("#DIV")))
    {
      CodedText slash = nextToken();
      if ((slash == null) || (slash.code != 203))
      {
        this.pos = tmp;
        return false;
      }
      token = nextToken();
      if (token == null)
      {
        this.pos = tmp;
        return false;
      }
      errorLiteral = errorLiteral + slash.text + token.text;
    }
    // A name still missing its '!' must be followed directly by a code-257 token, whose text is
    // appended.
    if ((errorLiteral.equals("#VALUE")) || (errorLiteral.equals("#NULL")) || (errorLiteral.equals("#NUM")) || (errorLiteral.equals("#DIV/0")) || (errorLiteral.equals("#REF")))
    {
      token = nextToken();
      if ((token == null) || (token.code != 257))
      {
        this.pos = tmp;
        return false;
      }
      errorLiteral = errorLiteral + token.text;
    }
    short s;
    // Text that getErrorType does not know gives -1 and a rewind.
    if ((s = (short) FormulaCommonError.getErrorType(errorLiteral)) == -1)
    {
      this.pos = tmp;
      return false;
    }
    this.result.code = s;
    this.result.text = errorLiteral;
    return true;
  }
  
  @Override
  protected double parseValue(String text, SheetView sheet, int markPos, int lastPos)
    throws FormatException
  {
    // With no explicit reference style, parseFormula takes it from the workbook.
    return parseFormula(text, sheet, markPos, lastPos, null);
  }
  
  /**
   * Fills stack with the tokens of formula. It returns NaN for null or empty text and 0 otherwise,
   * so the tokens are the real output. Malformed input throws FormatException w10015, w11881 or
   * w11882.
   */
  protected double parseFormula(String formula, SheetView sheet, int markPos, int lastPos, Boolean rc)
    throws FormatException
  {
    this.stack.clear();
    this.text = formula;
    if (this.text == null) {
      return (0.0D / 0.0D);
    }
    this.length = this.text.length();
    if (this.length == 0) {
      return (0.0D / 0.0D);
    }
    // The half-width copy drives scanning and comparisons, while text keeps the typed characters.
    formula = CellFormatUtil.toHalfWidth(this.text);
    if (formula.charAt(0) == '=')
    {
      this.formula = formula.substring(1);
      this.text = this.text.substring(1);
      this.length -= 1;
      // A bare '=' is rejected.
      if (this.length == 0) {
        throw new FormatException("w10015");
      }
    }
    else
    {
      this.formula = formula;
    }
    // Adding 1 counts the stripped '=' back in, so at most 1023 characters may follow it.
    if (this.length + 1 > 1024) {
      throw new FormatException("w10015");
    }
    this.startPos = (this.pos = 0);
    this.sheet = sheet;
    this.markPos = markPos;
    this.lastPos = lastPos;
    // An explicit rc wins; otherwise a detached sheet uses A1 style and an attached one follows
    // its workbook's flag.
    this.rcMode = (rc == null ? (sheet.isDetached() ? false : sheet.getWorkbook().isRCFlag()) : rc.booleanValue());
    this.stack.clear();
    // From here on, operator always holds the last pushed token and lookahead the last
    // non-whitespace one.
    this.lookahead = (this.operator = new CodedText());
    this.inArrayConstant = false;
    // preffixesCount counts '(' tokens that open function calls; left and right count parentheses.
    int preffixesCount = 0;
    int left = 0;
    int right = 0;
    while ((this.result = nextToken()) != null)
    {
      // Token text over 255 characters is rejected unless it is a double-quoted string (109),
      // which may reach 257 to include its two quotes.
      if (this.result.text.length() > 255)
      {
        if (this.result.code != 109) {
          throw new FormatException("w11881");
        }
        if (this.result.text.length() > 257) {
          throw new FormatException("w11882");
        }
      }
      parseNumberPart(true);
      switch (this.result.code)
      {
      case 214: 
        parseCellRef();
        break;
      case 103: 
        // A leading '@' must name a known function; the '@' is dropped unless ignoreAt is set.
        if (CellFormatUtil.toHalfWidth(this.result.text).charAt(0) == '@')
        {
          String newText = this.result.text.substring(1);
          if (CellTextUtil.getFunctionId(newText) == -1) {
            throw new FormatException("w10015");
          }
          if (!this.ignoreAt) {
            this.result.text = newText;
          }
        }
        else if (this.mode == 5)
        {
          this.result.code = 2;
        }
        else if (!parseOperand())
        {
          throw new FormatException("w10015");
        }
        break;
      case 230: 
        parseErrorLiteral();
        break;
      case 202: 
        parseStar();
        break;
      case 220: 
        // A single space right after an integer token goes to parseFraction; runs of spaces are
        // one token, so length 1 means exactly one space.
        if ((this.result.text.length() == 1) && (this.operator.code == 0)) {
          parseFraction();
        }
        break;
      case 0: 
      case 1: 
        // A unary sign just before the number is folded in by applyPrefixOp.
        this.result.text = FunctionSyntax.truncateDigits(CellFormatUtil.toHalfWidth(this.result.text));
        if ((this.operator.code == 216) || (this.operator.code == 217)) {
          applyPrefixOp();
        }
        break;
      case 200: 
      case 201: 
        // a sign at the start or after an operator is a unary prefix
        if ((this.lookahead.code == -1) || ((this.lookahead.code >= 200) && (this.lookahead.code != 213) && (this.lookahead.code != 215) && (this.lookahead.code != 254))) {
          // '%', ')' and '}' end an operand, so a sign after them stays binary. In 2*-3 the '-'
          // follows '*' and becomes 217.
          this.result.code = ((short)(this.result.code == 200 ? 216 : 217));
        }
        break;
      case 250: 
        left++;
        // A '(' right after an operand-type token (code below 200) opens a function call, so that
        // token must be a reserved name and becomes code 110. Because operator includes
        // whitespace, 'SUM (' is not treated as a call.
        if ((this.operator.code != -1) && (this.operator.code < 200))
        {
          String operand = this.operator.text;
          if ((this.ignoreAt) && (operand.charAt(0) == '@')) {
            operand = operand.substring(1);
          }
          if (!CellTextUtil.isReservedName(operand)) {
            throw new FormatException("w10015");
          }
          this.operator.code = 110;
          preffixesCount++;
        }
        break;
      case 1000: 
        // Code 1000 is a number ending in E before a sign, as in 1E+5; parseNumericLiteral appends
        // the signed exponent.
        if (!parseNumericLiteral()) {
          throw new FormatException("w10015");
        }
        break;
      case 257: 
        parseSheetRef();
        break;
      case 253: 
        // Array constants cannot nest, and a '}' without an open '{' is rejected.
        if (this.inArrayConstant) {
          throw new FormatException("w10015");
        }
        this.inArrayConstant = true;
        break;
      case 254: 
        if (!this.inArrayConstant) {
          throw new FormatException("w10015");
        }
        this.inArrayConstant = false;
        break;
      case 215: 
        right++;
      }
      // Helpers above may have popped earlier tokens that result now replaces.
      this.stack.offer(this.result);
      this.operator = this.result;
      if ((this.result.code != 220) && (this.result.code != 219)) {
        // Whitespace never becomes lookahead, so the helpers compare against the last real token.
        this.lookahead = this.result;
      }
    }
    // a single unclosed function call gets its closing parenthesis
    if ((preffixesCount == 1) && (left == 1) && (right == 0))
    {
      // Example: SUM(A1 gets a ')' token appended.
      CodedText uSubExpr = new CodedText((short)215, ")");
      this.stack.offer(uSubExpr);
    }
    else if (left != right)
    {
      // Any other imbalance, such as SUM((1) or (1)), is rejected.
      throw new FormatException("w10015");
    }
    // The sheet is released only when parsing completes normally.
    this.sheet = null;
    return 0.0D;
  }
  
  /**
   * Scans one token from pos. state builds a word: 0 integer, 1 number with fraction or exponent
   * digits, 1000 number ending in E, 103 name, 109 closed double-quoted string, 257 text
   * containing '!'. token holds an operator or separator code. A word stops at the first operator
   * character, which is then un-read; at end of text the method returns null.
   */
  @Override
  protected CodedText nextToken()
  {
    if (this.pos >= this.length) {
      return null;
    }
    this.startPos = this.pos;
    int state = -1;
    short token = -1;
    while (this.pos < this.length)
    {
      // Separators are checked before any other character at every step.
      if ((token = readSeparator()) != -1) {
        break;
      }
      char ch = this.formula.charAt(this.pos);
      switch (ch)
      {
      case '(': 
        token = 250;
        this.pos += 1;
        break;
      case ')': 
        token = 215;
        this.pos += 1;
        break;
      case '<': 
        token = 205;
        // '<>' and '<=' combine only at the start of a token, so the un-read step below always
        // backs up exactly one character.
        if (state == -1) {
          if (this.pos + 1 < this.length)
          {
            char next = this.formula.charAt(this.pos + 1);
            if (next == '>')
            {
              token = 210;
              this.pos += 1;
            }
            else if (next == '=')
            {
              token = 206;
              this.pos += 1;
            }
          }
        }
        this.pos += 1;
        break;
      case '>': 
        token = 209;
        if (state == -1) {
          if (this.pos + 1 < this.length)
          {
            char next = this.formula.charAt(this.pos + 1);
            if (next == '=')
            {
              token = 208;
              this.pos += 1;
            }
          }
        }
        this.pos += 1;
        break;
      case '=': 
        token = 207;
        this.pos += 1;
        break;
      case '+': 
        token = 200;
        this.pos += 1;
        break;
      case '-': 
        token = 201;
        this.pos += 1;
        break;
      case '*': 
        token = 202;
        this.pos += 1;
        break;
      case '!': 
        // '!' marks the word as sheet-qualified, and every later non-operator character joins it,
        // '#' included.
        state = 257;
        this.pos += 1;
        break;
      case ':': 
        token = 214;
        this.pos += 1;
        break;
      case '/': 
        token = 203;
        this.pos += 1;
        break;
      case '#': 
        if (state != 257) {
          token = 230;
        }
        this.pos += 1;
        break;
      case ' ': 
      case '\n': 
      case '\r': 
        token = (short)(ch == ' ' ? 220 : 219);
        // A run of the same whitespace character collapses into one token only when it starts a
        // token.
        if (state == -1) {
          while ((this.pos + 1 < this.length) && (this.formula.charAt(this.pos + 1) == ch)) {
            this.pos += 1;
          }
        }
        this.pos += 1;
        break;
      case '%': 
        token = 213;
        this.pos += 1;
        break;
      case '^': 
        token = 204;
        this.pos += 1;
        break;
      case '&': 
        token = 212;
        this.pos += 1;
        break;
      case '{': 
        token = 253;
        this.pos += 1;
        break;
      case '|': 
        token = 218;
        this.pos += 1;
        break;
      case '}': 
        token = 254;
        this.pos += 1;
        break;
      case '[': 
        if (this.pos + 1 < this.length)
        {
          char next = this.formula.charAt(this.pos + 1);
          if ((next == '+') || (next == '-'))
          {
            // '[+' and '[-' are taken whole into the word, so the sign does not become an
            // operator.
            this.pos += 2;
            if (state != 257) {
              state = 103;
            }
            break;
          }
        }
        // a plain '[' is handled like any other character
      default: 
        if (state == 257)
        {
          this.pos += 1;
        }
        else if (state == 109)
        {
          // A closed string followed by more text is rescanned from just after its opening quote
          // as a name.
          this.pos = (this.startPos + 1);
          state = 103;
        }
        else
        {
          switch (ch)
          {
          case '"': 
          case '\'': 
            // Only a double-quoted literal that starts the token and closes becomes 109. A closed
            // single-quoted one still moves pos to its closing quote but counts as a name, as in a
            // quoted sheet name before '!'. An unclosed quote is a single name character.
            if ((state != -1) || (readDelimited(ch) == null) || (ch != '"')) {
              state = 103;
            } else {
              state = 109;
            }
            break;
          case '.': 
            // A decimal separator only starts a number or continues an integer; anywhere else it
            // makes the word a name.
            if ((ch == CellFormatUtil.getDecimalSeparator()) && ((state == -1) || (state == 0))) {
              state = 1;
            } else {
              state = 103;
            }
            break;
          case 'E': 
          case 'e': 
            // E after digits gives 1000 and digits after that give 1, so 1E5 is one code-1 token.
            if ((state == 1) || (state == 0)) {
              state = 1000;
            } else {
              state = 103;
            }
            break;
          case '_': 
          case '\\': 
            state = 103;
            break;
          default: 
            if (CellFormatUtil.isDigit(ch))
            {
              // Digits inside a name leave state at 103.
              if ((state == -1) || (state == 0))
              {
                state = 0;
              }
              else if ((state == 1) || (state == 1000))
              {
                state = 1;
              }
            }
            else {
              state = 103;
            }
            break;
          }
          if (state == -1) {
            state = 103;
          }
          this.pos += 1;
        }
        break;
      }
      if (token != -1) {
        break;
      }
    }
    CodedText tokenObject = new CodedText();
    String tokenText;
    if (state != -1)
    {
      if (token != -1) {
        // The operator that ended the word was consumed by the loop; stepping back one leaves it
        // for the next call.
        this.pos -= 1;
      }
      tokenObject.code = ((short)state);
      tokenText = this.text.substring(this.startPos, this.pos);
    }
    else
    {
      tokenObject.code = token;
      // Word text keeps its full-width characters, while operator text is converted to half-width.
      tokenText = CellFormatUtil.toHalfWidth(this.text.substring(this.startPos, this.pos));
    }
    tokenObject.text = tokenText;
    return tokenObject;
  }
  
  void setMode(int mode)
  {
    // Only 5 has an effect: plain names are then given code 2.
    this.mode = mode;
  }
  
  @Override
  protected CodedText peekToken()
  {
    CodedText token;
    do
    {
      token = nextToken();
      if (token == null) {
        return null;
      }
    } while ((token.code == 220) || (token.code == 219));
    return token;
  }
  
  void setIgnoreAt(boolean newValue)
  {
    this.ignoreAt = newValue;
  }
  
  /**
   * Classifies a name token. A false return makes parseFormula throw w10015; success sets code to
   * a reference type, or to 6 or 5 for TRUE or FALSE.
   */
  @Override
  protected boolean parseOperand()
  {
    CodedText token = null;
    String txt = this.result.text;
    // The uppercase half-width copy is used for matching; the original spelling is restored only
    // on the final reference path.
    this.result.text = CellFormatUtil.toHalfWidth(this.result.text).toUpperCase();
    int len = this.result.text.length();
    char firstChar;
    if ((this.result.text.indexOf("..") != -1) && (parseRange())) {
      return true;
    }
    firstChar = this.result.text.charAt(0);
    // A name starting with a digit or decimal separator, such as 1A, cannot be an operand.
    if ((CellFormatUtil.isDigit(firstChar)) || (firstChar == CellFormatUtil.getDecimalSeparator())) {
      return false;
    }
    if (firstChar == '$') {
      return parseAbsoluteRef();
    }
    FormulaToken t;
    // In A1 style, a lone C or R is accepted only as the left end of a column range such as C:D,
    // with its ':' and right side consumed.
    if ((len == 1) && (!this.rcMode) && ((firstChar == 'C') || (firstChar == 'R')))
    {
      token = peekToken();
      if ((token != null) && (token.code == 214))
      {
        CodedText second = peekToken();
        if ((second != null) && (second.code == 103))
        {
          this.result.text = (this.result.text + token.text + second.text);
          if ((t = ReferenceParser.parseReferenceAt(this.result.text, this.sheet, this.markPos, this.lastPos)) == null) {
            return false;
          }
          this.result.code = t.getType();
          return true;
        }
        return false;
      }
      if (this.rcMode)
      {
        this.result.code = 4;
        return true;
      }
      return false;
    }
    if (this.result.text.equals("TRUE"))
    {
      this.result.code = 6;
      return true;
    }
    if (this.result.text.equals("FALSE"))
    {
      this.result.code = 5;
      return true;
    }
    // The RC-aware parse is tried first and the plain reference parse second; if neither matches,
    // the operand is rejected.
    if ((t = ReferenceParser.parseReferenceRc(this.result.text, this.sheet, this.markPos, this.lastPos, this.rcMode)) == null) {
      if ((t = ReferenceParser.parseReference(this.result.text, this.sheet)) == null) {
        return false;
      }
    }
    this.result.code = t.getType();
    this.result.text = txt;
    return true;
  }
  
  /**
   * Completes a code-1000 token with the following integer or signed integer, e.g. 1E then +5
   * gives 1E+5 with code 1. A unary sign pushed just before is popped and prefixed, so -1E+5
   * becomes one token.
   */
  @Override
  protected boolean parseNumericLiteral()
  {
    CodedText token = nextToken();
    if (token == null) {
      return false;
    }
    if ((token.code == 200) || (token.code == 201))
    {
      CodedText digits = nextToken();
      if ((digits == null) || (digits.code != 0)) {
        return false;
      }
      token.text = (token.text + digits.text);
    }
    else if (token.code != 0)
    {
      return false;
    }
    if ((this.operator.code == 216) || (this.operator.code == 217)) {
      this.result.text = (this.stack.removeLast().text + this.result.text);
    }
    this.result.text += token.text;
    this.result.code = 1;
    return true;
  }
  
  /**
   * Consumes one character if it is a configured separator and returns its code. 259 (section
   * separator) and 260 (opposite decimal separator) apply only inside an array constant; 258 is
   * the local decimal separator and 261 a decimal separator other than '.'. Otherwise pos is
   * restored and -1 returned.
   */
  protected short readSeparator()
  {
    short ret = -1;
    if (this.pos >= this.length) {
      return ret;
    }
    char ch = this.formula.charAt(this.pos++);
    if ((this.inArrayConstant) && (ch == CellFormatUtil.getSectionSeparator())) {
      ret = 259;
    } else if ((this.inArrayConstant) && (ch == CellFormatUtil.getOppositeDecimalSeparator())) {
      ret = 260;
    } else if (ch == CellFormatUtil.getLocalDecimalSeparator()) {
      ret = 258;
    } else if ((ch != '.') && (ch == CellFormatUtil.getDecimalSeparator())) {
      ret = 261;
    } else {
      this.pos -= 1;
    }
    return ret;
  }
  
  /**
   * Runs on a ':' token and tries to join it with the previous non-whitespace token and the next
   * one into one range. It returns true after replacing them; false leaves ':' as its own token.
   */
  protected boolean parseCellRef()
    throws FormatException
  {
    if ((this.rcMode) && (this.lookahead.code == 4))
    {
      String halfWidth = CellFormatUtil.toHalfWidth(this.lookahead.text).toUpperCase();
      // In RC style, a whole-row or whole-column reference (R without C, or C without R) followed
      // by ':' and the same text, as in R2:R2, collapses into one range.
      if ((halfWidth.indexOf(':') != -1) || (((halfWidth.charAt(0) != 'R') || (halfWidth.indexOf('C') != -1)) && ((halfWidth.charAt(0) != 'C') || (halfWidth.indexOf('R') != -1)))) {
        return false;
      }
      int tmp = this.pos;
      CodedText first = peekToken();
      if ((first != null) && (halfWidth.equals(CellFormatUtil.toHalfWidth(first.text).toUpperCase())))
      {
        this.result.text = (this.lookahead.text + ":" + first.text);
        this.result.code = this.lookahead.code;
        this.stack.removeLast();
        return true;
      }
      // No match, so pos is rewound and the general join below is tried.
      this.pos = tmp;
    }
    if ((this.lookahead.code == 0) || (this.lookahead.code == 3) || (this.lookahead.code == 107) || ((this.rcMode) && (this.lookahead.code == 4)))
    {
      CodedText second = peekToken();
      if (second == null) {
        throw new FormatException("w10015");
      }
      // Example: A1, ':' and B2 give A1:B2.
      String cellRef = this.lookahead.text + this.result.text + second.text;
      if (ReferenceParser.parseReferenceAt(cellRef, this.sheet, this.markPos, this.lastPos) == null)
      {
        // An integer left end that forms no valid range is an error.
        if (this.lookahead.code == 0) {
          throw new FormatException("w10015");
        }
        int tmp;
        CodedText third;
        // An integer right end may stay separate only if another ':' follows it; pos is rewound
        // after checking.
        if (second.code == 0)
        {
          tmp = this.pos;
          third = peekToken();
          if ((third == null) || (third.code != 214)) {
            throw new FormatException("w10015");
          }
          this.pos = tmp;
        }
        // Un-reads the right end so the main loop tokenizes it.
        this.pos -= second.text.length();
        return false;
      }
      this.result.text = cellRef;
      // A sheet-qualified right end gives code 18; any other gives 4.
      this.result.code = ((short)(second.code == 257 ? 18 : 4));
      // Pops the left end; the ':' result carrying the merged text is pushed in its place.
      this.stack.removeLast();
      return true;
    }
    return false;
  }
  
  /**
   * Parses a '$'-prefixed operand as a reference, or as the left end of a range through a
   * following ':' token and its right end. In RC style '$' operands are rejected.
   */
  protected boolean parseAbsoluteRef()
  {
    if (this.rcMode) {
      return false;
    }
    FormulaToken t;
    if ((t = ReferenceParser.parseReferenceAt(this.result.text, this.sheet, this.markPos, this.lastPos)) == null)
    {
      CodedText token = peekToken();
      if ((token == null) || (token.code != 214)) {
        return false;
      }
      token = peekToken();
      if (token == null) {
        return false;
      }
      // The separator is written as ':' whatever the colon token's own text is.
      this.result.text = (this.result.text + ":" + token.text);
      t = ReferenceParser.parseReferenceAt(this.result.text, this.sheet, this.markPos, this.lastPos);
      if (t == null) {
        return false;
      }
    }
    this.result.code = t.getType();
    return true;
  }
  
  LinkedList<CodedText> getTokens()
  {
    // Returns the list itself, not a copy, so a later collect or clear empties it.
    return this.stack;
  }

  /** Splits the formula text into tokens, with the workbook's reference style. */
  void collect(String formula, SheetView sheet, int row, int col)
    throws FormatException
  {
    // row and col are passed on as markPos and lastPos.
    parseFormula(formula, sheet, row, col, null);
  }

  /** Drops the tokens of the last collect and the sheet it was read against. */
  void clear()
  {
    this.stack.clear();
    this.sheet = null;
  }
}
