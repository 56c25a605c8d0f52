package emo.ss.formula2;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.CodedText;
import emo.commonkit.format.FormatException;
import emo.fc.oox.xlsx.PivotFormula;
import emo.sheet.data.Formula;
import emo.ss.formula.EngineeringTables;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.pivot2.BorderCalc;
import emo.style.FormulaToken;
import emo.style.TextStyle;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Compiles the coded tokens that TokenCollector gathers from a formula into the stored form of a
 * formula. The tokens are read by operator precedence and written in postfix order as the formula
 * stack (the same byte layout the BIFF reader FormulaEncoder writes and FormulaUtil serializes);
 * FormulaUtil.readFormulaBytes then builds the token array of the Formula from that stack, with
 * the argument classes and the IF/CHOOSE jumps. The given token list is consumed as it is read,
 * so after a FormatException the tokens read so far, the failing one included, are gone from it.
 */
final class FormulaParser2
  extends FormulaParser
{
  /** General formula error, the code TokenCollector uses for a malformed formula. */
  private static final String FORMULA_ERROR = "w10015";
  /** Token codes of the collector for whitespace: line breaks and spaces. */
  private static final short LINE_BREAK = 219;
  private static final short SPACE = 220;

  /**
   * R1C1 (true) or A1 (false) reading of reference text; null takes the workbook's style. It is
   * the override the tokens were collected with.
   */
  Boolean parseFlag;
  /**
   * Local references are compiled as references qualified with the formula's own sheet (17 and
   * 18), as a formula that is evaluated away from its sheet needs them.
   */
  private boolean useTokenSheet;
  /**
   * The number format of the first cell the formula refers to is kept for selectFormat.
   */
  private boolean referenceMode;
  /** The tokens being compiled; read from the front. */
  private LinkedList<CodedText> tokens;
  /** The formula stack being written; the first 3 bytes are the header. */
  private byte[] out = new byte[256];
  private int outLen;
  /** A space token was skipped before the next token. */
  private boolean spaceBefore;
  /** Field and item lookup for pivot formulas (code 2 words); null outside them. */
  private PivotFormula pivot;
  /** The pivot table a calculated formula belongs to; null for sheet formulas. */
  private BorderCalc borderCalc;
  /** Type of the formula being built (Formula type: 0 normal, 2 array, 4 conditional, 6 name). */
  private short formulaType;

  /**
   * Compiles the tokens into a formula of type mode (0 normal, 2 array, 4 conditional, 6 name or
   * validation) for the cell at row and col of the sheet. borderCalc resolves pivot field and item
   * words when the formula belongs to a pivot table. suppress is not read: every caller passes 0
   * and nothing in the compiled form depends on it.
   */
  ValueWrapper buildFormula(LinkedList<CodedText> tokens, SheetView sheet, int row, int col, short mode, BorderCalc borderCalc, int suppress)
    throws FormatException
  {
    this.tokens = tokens;
    this.sheet = sheet;
    this.markPos = row;
    this.lastPos = col;
    this.borderCalc = borderCalc;
    this.formulaType = mode;
    this.range = null;
    this.errorRange = null;
    this.spaceBefore = false;
    this.outLen = 3;
    // The header stays zero: byte 2 carries the calculate bit, which only a stored formula has.
    this.out[0] = 0;
    this.out[1] = 0;
    this.out[2] = 0;
    if (sheet == null || tokens == null || peekToken() == null) {
      throw new FormatException(FORMULA_ERROR);
    }
    parseExpression();
    if (peekToken() != null) {
      throw failAtNext();
    }
    byte[] stack = new byte[this.outLen];
    System.arraycopy(this.out, 0, stack, 0, this.outLen);
    // Same steps as the BIFF reader: a new formula of the type, its stack, then the tokens read
    // back from the stack.
    Formula formula = new Formula(mode);
    formula.setStack(stack);
    FormulaUtil.readFormulaBytes(sheet.getWorkbook().getParent(), formula);
    return formula;
  }

  /**
   * Compiles a formula typed into a cell (type given by flags, as buildFormula's mode) and marks
   * it with the sheet's recalculation state, as FormulaEvaluator does for the formulas it builds.
   */
  ValueWrapper parseForSheets(LinkedList<CodedText> tokens, SheetView sheet, int row, int col, short flags)
    throws FormatException
  {
    ValueWrapper formula = buildFormula(tokens, sheet, row, col, flags, null, 0);
    formula.setRecalculated(sheet.isRecalculated());
    return formula;
  }

  /**
   * Compiles a pivot table formula collected in mode 5, where each field or item word is a code 2
   * token that the pivot formula turns into its field and item index.
   */
  ValueWrapper parseWithPivot(LinkedList<CodedText> tokens, SheetView sheet, PivotFormula pivot)
    throws FormatException
  {
    this.pivot = pivot;
    try {
      return buildFormula(tokens, sheet, 0, 0, (short) 0, null, 0);
    } finally {
      this.pivot = null;
    }
  }

  /**
   * Drops the state of the last build. The format found for selectFormat is kept until the next
   * build, since it is read after the reset.
   */
  void reset()
  {
    this.tokens = null;
    this.sheet = null;
    this.pivot = null;
    this.borderCalc = null;
    this.result = null;
    this.outLen = 0;
    this.spaceBefore = false;
  }

  void setUseTokenSheet(boolean useTokenSheet)
  {
    this.useTokenSheet = useTokenSheet;
  }

  void setReferenceMode(boolean referenceMode)
  {
    this.referenceMode = referenceMode;
  }

  /**
   * The number format for the cell holding the last built formula: that of the first cell the
   * formula refers to on its own sheet, found in reference mode; null when there is none.
   */
  TextStyle selectFormat()
  {
    return this.range;
  }

  /**
   * Checks that the text compiles as a formula at the cell: NaN for null or empty text and 0.0
   * otherwise, as TokenCollector does; a malformed formula throws.
   */
  @Override
  protected double parseValue(String s, SheetView sheet, int row, int col)
    throws FormatException
  {
    if (s == null || s.length() == 0) {
      return Double.NaN;
    }
    TokenCollector collector = new TokenCollector();
    collector.collect(s, sheet, row, col);
    try {
      buildFormula(collector.getTokens(), sheet, row, col, (short) 0, null, 0);
    } finally {
      reset();
    }
    return 0.0D;
  }

  /**
   * Takes the next token that is not whitespace from the list; null at the end.
   */
  @Override
  protected CodedText nextToken()
  {
    skipWhitespace();
    this.spaceBefore = false;
    return this.tokens.poll();
  }

  /**
   * The next token that is not whitespace, left in the list (whitespace before it is taken out).
   */
  @Override
  protected CodedText peekToken()
  {
    skipWhitespace();
    return this.tokens.peek();
  }

  private void skipWhitespace()
  {
    CodedText t;
    while ((t = this.tokens.peek()) != null && (t.code == SPACE || t.code == LINE_BREAK)) {
      if (t.code == SPACE) {
        this.spaceBefore = true;
      }
      this.tokens.poll();
    }
  }

  /** The next token is taken out of the list, so it counts as read, and the error is returned. */
  private FormatException failAtNext()
  {
    nextToken();
    return new FormatException(FORMULA_ERROR);
  }

  // ---- expression levels, lowest precedence first ----

  /** Comparison: = < > <= >= <> (codes 205 to 210). */
  private void parseExpression()
    throws FormatException
  {
    parseConcat();
    CodedText t;
    while ((t = peekToken()) != null && t.code >= 205 && t.code <= 210) {
      nextToken();
      parseConcat();
      writeShort(t.code);
    }
  }

  /** Text join: & (212). */
  private void parseConcat()
    throws FormatException
  {
    parseAdditive();
    CodedText t;
    while ((t = peekToken()) != null && t.code == 212) {
      nextToken();
      parseAdditive();
      writeShort(212);
    }
  }

  /** + and - (200, 201). */
  private void parseAdditive()
    throws FormatException
  {
    parseMultiplicative();
    CodedText t;
    while ((t = peekToken()) != null && (t.code == 200 || t.code == 201)) {
      nextToken();
      parseMultiplicative();
      writeShort(t.code);
    }
  }

  /** * and / (202, 203). */
  private void parseMultiplicative()
    throws FormatException
  {
    parsePower();
    CodedText t;
    while ((t = peekToken()) != null && (t.code == 202 || t.code == 203)) {
      nextToken();
      parsePower();
      writeShort(t.code);
    }
  }

  /** ^ (204); a sign binds tighter, so -2^2 is 4. */
  private void parsePower()
    throws FormatException
  {
    parseSigned();
    CodedText t;
    while ((t = peekToken()) != null && t.code == 204) {
      nextToken();
      parseSigned();
      writeShort(204);
    }
  }

  /** Leading + and - signs (216, 217), written after their operand. */
  private void parseSigned()
    throws FormatException
  {
    CodedText t = peekToken();
    if (t != null && (t.code == 216 || t.code == 217)) {
      nextToken();
      parseSigned();
      writeShort(t.code);
      return;
    }
    parsePercent();
  }

  /** Trailing % (213). */
  private void parsePercent()
    throws FormatException
  {
    parseIntersection();
    CodedText t;
    while ((t = peekToken()) != null && t.code == 213) {
      nextToken();
      writeShort(213);
    }
  }

  /** A space between two references is the intersection operator (211). */
  private void parseIntersection()
    throws FormatException
  {
    parseRange();
    CodedText t;
    while ((t = peekToken()) != null && this.spaceBefore && startsReference(t.code)) {
      parseRange();
      writeShort(211);
    }
  }

  private static boolean startsReference(short code)
  {
    switch (code) {
      case 3:
      case 4:
      case 15:
      case 17:
      case 18:
      case 107:
      case 110:
      case 250:
        return true;
      default:
        return false;
    }
  }

  /** A ':' the collector did not join into one reference is the range operator (214). */
  private void parseRange()
    throws FormatException
  {
    parsePrimary();
    CodedText t;
    while ((t = peekToken()) != null && t.code == 214) {
      nextToken();
      parsePrimary();
      writeShort(214);
    }
  }

  private void parsePrimary()
    throws FormatException
  {
    this.result = nextToken();
    if (this.result == null) {
      throw new FormatException(FORMULA_ERROR);
    }
    switch (this.result.code) {
      case 110:
        parseFunction(this.result.text);
        break;
      case 250:
        parseParenthesized();
        break;
      case 253:
        parseArray();
        break;
      default:
        if (!parseOperand()) {
          throw new FormatException(FORMULA_ERROR);
        }
    }
  }

  /**
   * Writes the current token when it is an operand on its own: a number, a logical value, an error
   * value, a text literal, a reference, a name or a pivot word. False for anything else and for an
   * operand that does not resolve.
   */
  @Override
  protected boolean parseOperand()
  {
    CodedText t = this.result;
    switch (t.code) {
      case 0:
      case 1:
        return writeNumber(t.text);
      case 2:
        return writePivotWord(t.text);
      case 5:
      case 6:
        writeShort(t.code);
        return true;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        writeShort(t.code);
        return true;
      case 109: {
        String s = FunctionSyntax.unquote(t.text, '"');
        if (s == null) {
          return false;
        }
        writeText(109, s);
        return true;
      }
      case 3:
      case 4:
      case 15:
      case 17:
      case 18:
      case 107:
        return writeReference(t);
      default:
        return false;
    }
  }

  /**
   * A call: the name, then '(' and the arguments separated by the list separator up to ')'. An
   * empty argument is written as a missing argument (118). Known functions are written by id and
   * argument count, others by name (110) as the BIFF reader writes add-in functions.
   */
  private void parseFunction(String text)
    throws FormatException
  {
    String name = text;
    if (name.length() > 0 && (name.charAt(0) == '@' || name.charAt(0) == '\uff20')) {
      name = name.substring(1);
    }
    // Files written by newer applications prefix later functions with "_xlfn.", which the BIFF
    // reader also drops before looking the name up.
    if (name.regionMatches(true, 0, "_xlfn.", 0, 6)) {
      name = name.substring(6);
    }
    CodedText open = nextToken();
    if (open == null || open.code != 250) {
      throw new FormatException(FORMULA_ERROR);
    }
    int argCount = 0;
    CodedText t = peekToken();
    if (t != null && t.code == 215) {
      nextToken();
    } else {
      while (true) {
        t = peekToken();
        if (t == null) {
          throw new FormatException(FORMULA_ERROR);
        }
        if (t.code == 258 || t.code == 215) {
          writeShort(118);
        } else {
          parseExpression();
        }
        argCount++;
        t = nextToken();
        if (t == null) {
          throw new FormatException(FORMULA_ERROR);
        }
        if (t.code == 215) {
          break;
        }
        if (t.code != 258) {
          throw new FormatException(FORMULA_ERROR);
        }
      }
    }
    // The argument count is stored in one byte.
    if (argCount > 255) {
      throw new FormatException(FORMULA_ERROR);
    }
    int id = CellTextUtil.getFunctionId(name);
    if (id != -1 && id != 110 && EngineeringTables.hasArgs((short) id)) {
      writeShort(id);
      writeByte(argCount);
    } else {
      writeText(110, name);
      writeByte(argCount);
    }
  }

  /**
   * '(' expression ')', written with the parenthesis token (215). Inside parentheses the list
   * separator joins references into a union (255).
   */
  private void parseParenthesized()
    throws FormatException
  {
    parseExpression();
    CodedText t;
    while ((t = peekToken()) != null && t.code == 258) {
      nextToken();
      parseExpression();
      writeShort(255);
    }
    t = nextToken();
    if (t == null || t.code != 215) {
      throw new FormatException(FORMULA_ERROR);
    }
    writeShort(215);
  }

  /**
   * An array constant: values separated by the column separator (260, or the list separator 258)
   * in rows separated by the row separator (259), up to '}'. All rows need the same number of
   * values. It is written as code 16, rows - 1, columns - 1 and the values row by row.
   */
  private void parseArray()
    throws FormatException
  {
    ArrayList<ArrayList<Object>> rows = new ArrayList<>();
    ArrayList<Object> current = new ArrayList<>();
    rows.add(current);
    while (true) {
      current.add(readArrayValue());
      CodedText t = nextToken();
      if (t == null) {
        throw new FormatException(FORMULA_ERROR);
      }
      if (t.code == 254) {
        break;
      }
      if (t.code == 259) {
        current = new ArrayList<>();
        rows.add(current);
      } else if (t.code != 260 && t.code != 258) {
        throw new FormatException(FORMULA_ERROR);
      }
    }
    int rowCount = rows.size();
    int colCount = rows.get(0).size();
    if (rowCount > 65536 || colCount > 256) {
      throw new FormatException(FORMULA_ERROR);
    }
    for (int r = 1; r < rowCount; r++) {
      if (rows.get(r).size() != colCount) {
        throw new FormatException(FORMULA_ERROR);
      }
    }
    writeShort(16);
    writeShort(rowCount - 1);
    writeByte(colCount - 1);
    for (int r = 0; r < rowCount; r++) {
      ArrayList<Object> values = rows.get(r);
      for (int c = 0; c < colCount; c++) {
        Object v = values.get(c);
        if (v instanceof Long) {
          writeShort(0);
          writeLong(((Long) v).longValue());
        } else if (v instanceof Double) {
          writeShort(1);
          writeLong(Double.doubleToLongBits(((Double) v).doubleValue()));
        } else if (v instanceof String) {
          writeText(109, (String) v);
        } else {
          // logical values and error values are their codes alone
          writeShort(((Short) v).shortValue());
        }
      }
    }
  }

  /**
   * One value of an array constant: a number (Long when whole, else Double), a text (String), or
   * a logical or error value (its token code as Short).
   */
  private Object readArrayValue()
    throws FormatException
  {
    CodedText t = nextToken();
    if (t == null) {
      throw new FormatException(FORMULA_ERROR);
    }
    boolean negative = false;
    if (t.code == 216 || t.code == 217) {
      negative = t.code == 217;
      t = nextToken();
      if (t == null || (t.code != 0 && t.code != 1)) {
        throw new FormatException(FORMULA_ERROR);
      }
    }
    switch (t.code) {
      case 0:
      case 1: {
        double v = FunctionSyntax.parseNumber(t.text);
        if (Double.isNaN(v)) {
          throw new FormatException(FORMULA_ERROR);
        }
        if (negative) {
          v = -v;
        }
        long l = (long) v;
        return l == v ? (Object) Long.valueOf(l) : (Object) Double.valueOf(v);
      }
      case 109: {
        String s = FunctionSyntax.unquote(t.text, '"');
        if (s == null) {
          throw new FormatException(FORMULA_ERROR);
        }
        return s;
      }
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        return Short.valueOf(t.code);
      default:
        throw new FormatException(FORMULA_ERROR);
    }
  }

  // ---- operands ----

  /** Whole values are written as code 0 with a long, others as code 1 with a double. */
  private boolean writeNumber(String text)
  {
    double v = FunctionSyntax.parseNumber(text);
    if (Double.isNaN(v)) {
      return false;
    }
    long l = (long) v;
    if (l == v) {
      writeShort(0);
      writeLong(l);
    } else {
      writeShort(1);
      writeLong(Double.doubleToLongBits(v));
    }
    return true;
  }

  /**
   * A reference or a name, read at the formula's cell with the reference style the tokens were
   * collected with, and written in the stored layout of FormulaToken.
   */
  private boolean writeReference(CodedText t)
  {
    FormulaToken ref = ReferenceParser.parseWithKernel(t.text, this.sheet, this.markPos, this.lastPos, this.parseFlag);
    if (ref == null) {
      return false;
    }
    short type = ref.getType();
    // Inside a pivot table a word that names no defined name may be a field of the table.
    if (type == 107 && this.borderCalc != null
        && this.sheet.getWorkbook().getNameFormula(this.sheet, ref.rangeName) == null) {
      long index = this.borderCalc.lookupItem(-1, t.text, null);
      if (index != -1L) {
        writeShort(2);
        writeLong(index);
        return true;
      }
    }
    if (type == 3 || type == 4) {
      if (this.referenceMode && this.range == null && ref.indexA >= 0 && ref.indexB >= 0) {
        TextStyle style = copyRange(this.sheet, ref.indexA, ref.indexB);
        if (style != null && style.hasFrame) {
          this.range = style;
        }
      }
      if (this.useTokenSheet) {
        ref.sheetName = this.sheet.getName();
        ref.resetType();
      }
    }
    // A type 6 formula keeps its relative parts as offsets from its cell: FormulaFormatter and the
    // evaluator add the cell's row and column back (wrapping in the grid).
    if (this.formulaType == 6 && type != 15 && type != 107) {
      FormulaUtil.shiftRefFull(ref, -this.markPos, -this.lastPos, true, false);
    }
    byte[] bytes = ref.toBytes();
    if (bytes == null) {
      return false;
    }
    writeBytes(bytes, 0, bytes.length);
    return true;
  }

  /**
   * A pivot field or item word (code 2): the field id in the high 32 bits and the item index in
   * the low 32 bits, from the pivot formula or, for a pivot table formula, from the table. The
   * word "field[item]" names an item of a field.
   */
  private boolean writePivotWord(String text)
  {
    long index;
    if (this.pivot != null) {
      try {
        index = this.pivot.getIndex(text);
      } catch (RuntimeException e) {
        // PivotFormula throws for a field name it does not know and for an unquoted item.
        return false;
      }
    } else if (this.borderCalc != null) {
      int open = text.indexOf('[');
      if (open > 0 && text.charAt(text.length() - 1) == ']') {
        index = this.borderCalc.lookupItem(-1, text.substring(0, open), text.substring(open + 1, text.length() - 1));
      } else {
        index = this.borderCalc.lookupItem(-1, text, null);
      }
    } else {
      return false;
    }
    if (index == -1L) {
      return false;
    }
    writeShort(2);
    writeLong(index);
    return true;
  }

  // ---- stack bytes (big-endian, as FormulaEncoder and FormulaUtil write them) ----

  private void ensure(int more)
  {
    if (this.outLen + more > this.out.length) {
      byte[] bigger = new byte[Math.max(this.out.length * 2, this.outLen + more)];
      System.arraycopy(this.out, 0, bigger, 0, this.outLen);
      this.out = bigger;
    }
  }

  private void writeByte(int v)
  {
    ensure(1);
    this.out[this.outLen++] = (byte) v;
  }

  private void writeShort(int v)
  {
    ensure(2);
    this.out[this.outLen++] = (byte) (v >> 8);
    this.out[this.outLen++] = (byte) v;
  }

  private void writeLong(long v)
  {
    ensure(8);
    for (int shift = 56; shift >= 0; shift -= 8) {
      this.out[this.outLen++] = (byte) (v >> shift);
    }
  }

  private void writeBytes(byte[] b, int off, int len)
  {
    ensure(len);
    System.arraycopy(b, off, this.out, this.outLen, len);
    this.outLen += len;
  }

  /** Code, length and the text in the document's string encoding (codes 109 and 110). */
  private void writeText(int code, String s)
  {
    byte[] b = this.sheet.getWorkbook().getParent().encodeString(s);
    writeShort(code);
    writeShort(b.length);
    writeBytes(b, 0, b.length);
  }
}
