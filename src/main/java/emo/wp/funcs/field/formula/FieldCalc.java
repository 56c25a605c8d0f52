/*
 * Evaluates a field formula string to a double in three passes over shared static state.
 * lexicalAnalyze scans the text with getToken into typed CodedText tokens in tokenQueue,
 * completing exponents, sorting words into TRUE, FALSE or bookmark names and marking a word before
 * '(' as a function name. syntaxAnalyze then walks that queue by recursive descent, one method per
 * precedence level, and appends operands and operators to tokenList in postfix order. calc runs
 * the resulting Token array on the pStack value stack, where arithmetic, comparison and sign
 * handlers pop operands and push a result or an error token, and bookmark operands are parsed and
 * evaluated in a nested run. calcFieldFormula drives all three under the class lock and turns the
 * final stack entry into a number.
 */
package emo.wp.funcs.field.formula;

import emo.commonkit.ConstantPool;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.CodedText;
import emo.commonkit.format.FormatException;
import emo.ss.formula.token.ByteToken;
import emo.ss.formula.token.LongConstantToken;
import emo.ss.formula.token.NumberToken;
import emo.ss.formula.token.ObjectToken;
import emo.ss.formula.token.Token;
import emo.wp.funcs.bookmark.Bookmark;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

/**
 * All members are static, so the lexer position, token buffers and value stack are shared by every
 * call; calcFieldFormula is synchronized, while dispose and getErrorMessage read or clear the same
 * state without taking that lock.
 */
public class FieldCalc {
    /**
     * Scan position in parsingText; getToken, isLocalSetting and parseQuotation advance it or
     * reset it.
     */
    private static int curPos;
    private static CodedText curToken;
    /**
     * Index where the token being scanned began; getToken takes the substring from here to curPos.
     */
    private static int curTokenStart;
    /**
     * Type of the token the parser is looking at, or -1 once the queue is exhausted; only
     * nextToken sets it.
     */
    private static int curTokenType;
    /**
     * Last error text, set by parse or calcFieldFormula and returned by getErrorMessage; a
     * successful run does not clear it.
     */
    private static String errMsg;
    /**
     * Previous token queued by lexicalAnalyze, used to tell unary from binary +/- and to relabel a
     * name followed by '(' as a function.
     */
    private static CodedText lastToken;
    /**
     * True while calcBookMark evaluates a bookmark's formula, so bookmarks met inside it are
     * pushed as text instead of being evaluated again.
     */
    private static boolean markCalculating;
    /**
     * Length and cursor of the Token array calc is running; calcBookMark saves and restores both
     * around a nested run.
     */
    private static int programLength;
    private static int programCounter;
    private static int oldValidTokenType;
    private static String parsingText;
    /**
     * Number of live entries in pStack: push writes at this index and then increments, pop
     * decrements and then reads. calcFieldFormula resets it to 0 before each run.
     */
    private static int stackPointer;
    /**
     * Length of parsingText after any leading '=' has been removed.
     */
    private static int strLength;
    /**
     * Lexer output read in order by nextToken; processFunction puts a token back at its front and
     * processScience removes one from its end.
     */
    private static LinkedList<CodedText> tokenQueue = new LinkedList<>();
    /**
     * Postfix code built by the parser; syntaxAnalyze copies it to an array and clears it.
     */
    private static ArrayList<Token> tokenList = new ArrayList<>(30);
    /**
     * Pending unary signs, held by operatorSign until their operand's code has been appended.
     */
    private static Stack<CodedText> signStack = new Stack<>();
    /**
     * Value stack for calc, fixed at 256 entries; a nested bookmark run uses it above the outer
     * run's entries.
     */
    private static Token[] pStack = new Token[256];
    /**
     * Argument buffer for a function call, filled by calc in argument order and cleared after each
     * call.
     */
    private static ArrayList<Token> paramList = new ArrayList<>();
    /**
     * Boxed 1 that getResultObj returns for a TRUE result.
     */
    private static Long longOne = new Long(1L);

    private static void appendCode(Token code) {
        tokenList.add(code);
    }

    /**
     * Picks the token type from the parsed value: a whole number that survives the cast to long,
     * such as "3.0", becomes LongConstantToken 3, while "2.5" becomes a NumberToken. A NaN from
     * stringToNumber fails the equality test and is stored as a NumberToken.
     */
    private static void appendNumberCode(String numberStr) {
        double rd = stringToNumber(numberStr);
        long v = (long) rd;
        Token token;
        if (rd == v) {
            token = new LongConstantToken(v);
        } else {
            token = new NumberToken(rd);
        }
        appendCode(token);
    }

    /**
     * Pops the right operand first because postfix code pushes it last: "7-2" compiles to 7, 2,
     * MINUS, so op2 is 2, op1 is 7 and 5 is pushed. Both operands are always popped before any
     * error is pushed, so each call leaves the stack one entry shorter.
     */
    private static void arithmeticOp(short opCode) {
        Token rightToken = pop();
        double op1 = FieldKit.getDouble(pop());
        if (Double.isNaN(op1)) {
            pushError((short) 7);
            return;
        }
        double op2 = FieldKit.getDouble(rightToken);
        if (Double.isNaN(op2)) {
            pushError((short) 7);
            return;
        }
        double result = 0.0;
        switch (opCode) {
            case 200: {
                result = op1 + op2;
                break;
            }
            case 201: {
                result = op1 - op2;
                break;
            }
            case 202: {
                result = op1 * op2;
                break;
            }
            case 203: {
                // Division by zero pushes error 8 instead of producing an infinity that pushResult
                // would report as error 12.
                if (op2 == 0.0) {
                    FieldCalc.pushError((short) 8);
                    return;
                }
                result = op1 / op2;
                break;
            }
            case 204: {
                // An overflowing or undefined power, as in 10^400 or (-8)^0.5, gives Infinity or
                // NaN, which pushResult turns into error 12.
                result = Math.pow(op1, op2);
            }
        }
        FieldCalc.pushResult(result);
    }

    /**
     * Runs a postfix program: tokens whose quoted flag is false are pushed as values, except
     * bookmark tokens (107), whose formula text is evaluated first; quoted tokens are dispatched
     * on their code. The value left on top of pStack is popped and returned.
     */
    private static Token calc(Token[] tp) {
        // programCounter and programLength are static so that calcBookMark can save and restore
        // them around a nested run.
        programCounter = 0;
        programLength = tp.length;
        while (programCounter < programLength) {
            Token token = tp[programCounter++];
            short code = token.getCode();
            if (!token.quoted) {
                if (code == 107) {
                    calcBookMark((String) ((ObjectToken) token).payload);
                    continue;
                }
                push(token);
                continue;
            }
            switch (code) {
                case 213: {
                    percent();
                    break;
                }
                case 200:
                case 201:
                case 202:
                case 203:
                case 204: {
                    arithmeticOp(code);
                    break;
                }
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 210: {
                    compareOp(code);
                    break;
                }
                case 216: {
                    // unary plus leaves the operand as it is
                    break;
                }
                case 217: {
                    unarySubtract();
                    break;
                }
                default: {
                    // Quoted codes that are neither handled above nor known functions are skipped
                    // without touching the stack.
                    if (!FieldKit.isFunction(code)) break;
                    // byteValue holds the argument count set by processFunction. With three
                    // arguments pushed as 1, 2, 3, paramNum starts at 2, paramList grows to three
                    // nulls and the pops fill indexes 2, 1, 0, so the first argument ends up at
                    // index 0.
                    int paramNum = ((ByteToken) token).byteValue - 1;
                    for (int j = paramNum; j >= 0; --j) {
                        paramList.add(null);
                    }
                    while (paramNum >= 0) {
                        Token param = pop();
                        paramList.set(paramNum, param);
                        --paramNum;
                    }
                    FieldFunction.calcFunction(code, paramList);
                    // paramList is shared, so it must be empty before the next call appends its
                    // nulls.
                    paramList.clear();
                }
            }
        }
        return FieldCalc.pop();
    }

    /**
     * The argument is the bookmark text captured at parse time, tried as a formula: if it parses,
     * its value is pushed; otherwise the text itself is pushed as a string token.
     */
    private static void calcBookMark(String pName) {
        // Inside a bookmark being evaluated, another bookmark is not expanded, so bookmarks cannot
        // evaluate each other without end; the flag stays set for the outer call to clear.
        if (markCalculating) {
            FieldCalc.pushText(pName);
            return;
        }
        Token[] tp = FieldCalc.parse(pName);
        if (tp == null) {
            pushText(pName);
        } else {
            markCalculating = true;
            // The nested calc overwrites programCounter and programLength, so the outer run's
            // position is restored afterwards; the outer values sit lower on the same pStack and
            // are untouched.
            int origPC = programCounter;
            int origLen = programLength;
            FieldCalc.push(calc(tp));
            programCounter = origPC;
            programLength = origLen;
        }
        markCalculating = false;
    }

    /**
     * Returns the formula's value, or NaN when it does not parse, when the result is not a number,
     * or when getResultObj does not accept the final token. Booleans come back as 1 or 0.
     */
    public static synchronized double calcFieldFormula(String expression) {
        Token[] tp = FieldCalc.parse(expression);
        if (tp == null) {
            return Double.NaN;
        }
        stackPointer = 0;
        Object object = FieldCalc.getResultObj(FieldCalc.calc(tp));
        // null means the final token had a code getResultObj does not convert, and it is reported
        // with the same error text as a parse failure.
        if (object == null) {
            errMsg = "！语法错误";
            return Double.NaN;
        }
        if (object instanceof Number) {
            return ((Number) object).doubleValue();
        }
        return Double.NaN;
    }

    /**
     * Compares the two operands as numbers, as arithmeticOp reads them, and pushes TRUE or FALSE,
     * which IF, AND and OR read as 1 and 0. A non-numeric operand pushes error 7.
     */
    private static void compareOp(short opCode) {
        // Same pop order as arithmeticOp: the right operand is on top, so "1<2" compares op1 = 1
        // with op2 = 2.
        Token rightToken = pop();
        double op1 = FieldKit.getDouble(pop());
        if (Double.isNaN(op1)) {
            pushError((short) 7);
            return;
        }
        double op2 = FieldKit.getDouble(rightToken);
        if (Double.isNaN(op2)) {
            pushError((short) 7);
            return;
        }
        boolean result = false;
        switch (opCode) {
            case 205: {
                result = op1 < op2;
                break;
            }
            case 206: {
                result = op1 <= op2;
                break;
            }
            case 207: {
                result = op1 == op2;
                break;
            }
            case 208: {
                result = op1 >= op2;
                break;
            }
            case 209: {
                result = op1 > op2;
                break;
            }
            case 210: {
                result = op1 != op2;
            }
        }
        FieldCalc.pushBoolean(result);
    }

    /**
     * Clears only the parser and call buffers; tokenQueue, pStack and errMsg keep their contents.
     */
    public static void dispose() {
        tokenList.clear();
        signStack.clear();
        paramList.clear();
    }

    /**
     * Parses one full expression starting at the next token. It must stop at the end of input, a
     * ')' or a list separator, the points where the whole formula, a parenthesis or a function
     * argument can end; any other token left here is a syntax error.
     */
    private static void expression() throws FormatException {
        FieldCalc.nextToken();
        FieldCalc.operatorCompare();
        if (curTokenType != -1 && curTokenType != 215 && curTokenType != 258) {
            throw new FormatException("！语法错误");
        }
    }

    private static double getDouble() {
        return FieldKit.getDouble(FieldCalc.pop());
    }

    public static String getErrorMessage() {
        return errMsg;
    }

    /**
     * Converts the final stack token to a Java object: number tokens become Long when whole
     * (NumberToken 4.0 gives Long 4) and Double otherwise, FALSE and TRUE become 0 and 1, and text
     * tokens return their payload. Any other code returns null.
     */
    private static Object getResultObj(Token token) {
        switch (token.getCode()) {
            case 1: {
                double dd = ((NumberToken) token).value;
                long ll = (long) dd;
                if (ll == dd) {
                    return new Long(ll);
                }
                return new Double(dd);
            }
            case 0: {
                long l = ((LongConstantToken) token).longValue;
                return new Long(l);
            }
            case 5: {
                return ConstantPool.longZero;
            }
            case 6: {
                return longOne;
            }
            case 109: {
                return ((ObjectToken) token).payload;
            }
        }
        return null;
    }

    /**
     * Reads one token from curPos, or returns null at the end of the text. Operator characters
     * form a token on their own; other characters build a run whose kind toponCharType tracks as
     * integer (0), decimal (1), exponent (1000), quoted text (109) or other word (103). When an
     * operator, whitespace or separator ends a run, curPos is stepped back so that character
     * starts the next token.
     */
    private static CodedText getToken() {
        if (curPos >= strLength) {
            return null;
        }
        curTokenStart = curPos;
        int toponCharType = -1;
        short sType = -1;
        while (curPos < strLength) {
            char cC;
            // A list separator or locale decimal separator ends the scan before the character
            // switch; isLocalSetting has already moved curPos past it.
            sType = isLocalSetting();
            if (sType != -1) break;
            switch (cC = parsingText.charAt(curPos)) {
                case ' ': 
                case '\n': 
                case '\r': {
                    sType = cC == ' ' ? (short)220 : 219;
                    // A run of the same whitespace character collapses into one token, but only
                    // when the run starts the token.
                    if (toponCharType == -1) {
                        while (curPos + 1 < strLength && parsingText.charAt(curPos + 1) == cC) {
                            ++curPos;
                        }
                    }
                    break;
                }
                case '%': {
                    sType = 213;
                    break;
                }
                case '(': {
                    sType = 250;
                    break;
                }
                case ')': {
                    sType = 215;
                    break;
                }
                case '*': {
                    sType = 202;
                    break;
                }
                case '+': {
                    sType = 200;
                    break;
                }
                case '-': {
                    sType = 201;
                    break;
                }
                case '/': {
                    sType = 203;
                    break;
                }
                case '<': {
                    sType = 205;
                    // While a word or number is being built, the lookahead is skipped: this
                    // character is rescanned as the start of the next token and its pair is
                    // checked then.
                    if (toponCharType != -1) break;
                    if (curPos + 1 < strLength) {
                        // two-character operator: the second character belongs to this token
                        switch (parsingText.charAt(curPos + 1)) {
                            case '>': {
                                sType = 210;
                                ++curPos;
                                break;
                            }
                            case '=': {
                                sType = 206;
                                ++curPos;
                            }
                        }
                    }
                    break;
                }
                case '=': {
                    sType = 207;
                    break;
                }
                case '>': {
                    sType = 209;
                    if (toponCharType != -1) break;
                    if (curPos + 1 < strLength && parsingText.charAt(curPos + 1) == '=') {
                        sType = 208;
                        ++curPos;
                    }
                    break;
                }
                case '^': {
                    sType = 204;
                    break;
                }
                default: {
                    // A non-operator character right after a closing quote restarts the scan just
                    // after the opening quote and turns the whole run into a word token.
                    if (toponCharType == 109) {
                        curPos = curTokenStart + 1;
                        toponCharType = 103;
                        continue;
                    }
                    if (cC == '\'') {
                        // A quote with a matching closing quote makes a text token: parseQuotation
                        // leaves curPos on the closing quote and the increment below moves past
                        // it, so the token text includes both quotes. An unmatched quote is just
                        // part of a word.
                        if (toponCharType == -1 && FieldCalc.parseQuotation(cC) != null && cC == '\'') {
                            toponCharType = 109;
                        } else {
                            toponCharType = 103;
                        }
                    } else if (cC == '.') {
                        // A first '.' at the start or after digits makes a decimal; a second '.'
                        // or one after a word makes a word, so "1.2.3" is type 103.
                        toponCharType = toponCharType == -1 || toponCharType == 0 ? 1 : 103;
                    } else if (cC == 'E' || cC == 'e') {
                        // E after a number starts an exponent, and digits after it keep type 1000;
                        // a sign after it ends the token, because '+' and '-' are operators. E at
                        // the start or after a word is a word character.
                        if (toponCharType == 0 || toponCharType == 1) {
                            toponCharType = 1000;
                        } else if (toponCharType != 1000) {
                            toponCharType = 103;
                        }
                    } else if (CellFormatUtil.isDigit(cC)) {
                        // Digits after a word stay in the word, so "A1" is one word token.
                        if (toponCharType == -1) {
                            toponCharType = 0;
                        }
                    } else {
                        toponCharType = 103;
                    }
                    if (toponCharType == -1) {
                        toponCharType = 103;
                    }
                }
            }
            ++curPos;
            if (sType == -1) continue;
            break;
        }
        if (toponCharType != -1 && sType != -1) {
            --curPos;
        }
        CodedText aToken = new CodedText();
        if (toponCharType != -1) {
            aToken.code = (short)toponCharType;
        } else {
            aToken.code = sType;
        }
        aToken.text = parsingText.substring(curTokenStart, curPos);
        return aToken;
    }

    /**
     * Returns 258 when the character at curPos is the locale list separator and 261 when it is a
     * decimal separator other than '.', consuming it in both cases; otherwise it leaves curPos
     * unchanged and returns -1.
     */
    private static short isLocalSetting() {
        char c1;
        if (curPos >= strLength) {
            return -1;
        }
        c1 = parsingText.charAt(curPos++);
        if (c1 == CellFormatUtil.getListSeparator()) {
            return 258;
        }
        // A '.' decimal separator is left to the number scanning in getToken.
        if (c1 != '.' && c1 == CellFormatUtil.getDecimalSeparator()) {
            return 261;
        }
        --curPos;
        return -1;
    }

    /**
     * Fills tokenQueue from s and returns 0 on success, -1 for null or empty text or a rejected
     * token, -2 when the counts of '(' and ')' differ, and -3 for text over 1024 characters after
     * a leading '=' is dropped.
     */
    private static int lexicalAnalyze(String s) {
        tokenQueue.clear();
        FieldCalc.parsingText = s;
        if (s == null) {
            return -1;
        }
        strLength = FieldCalc.parsingText.length();
        if (strLength == 0) {
            return -1;
        }
        // A leading '=' is optional, and "=" alone counts as empty.
        if (FieldCalc.parsingText.charAt(0) == '=') {
            FieldCalc.parsingText = FieldCalc.parsingText.substring(1);
            --strLength;
            if (strLength == 0) {
                return -1;
            }
        }
        if (strLength > 1024) {
            return -3;
        }
        lastToken = new CodedText();
        FieldCalc.curPos = 0;
        FieldCalc.curTokenStart = 0;
        int leftBrackets = 0;
        int rightBrackets = 0;
        while (true) {
            if ((curToken = FieldCalc.getToken()) == null) break;
            // Any token longer than 255 characters fails the whole formula.
            if (curToken.text.length() > 255) {
                return -1;
            }
            switch (curToken.code) {
                case 219: 
                case 220: {
                    break;
                }
                case 103: {
                    // processVariant resolves a word to TRUE, FALSE or a bookmark name and rejects
                    // one that starts with a digit.
                    if (FieldCalc.processVariant()) break;
                    return -1;
                }
                case 1000: {
                    // processScience completes an exponent token by reading the sign and digits
                    // that follow it.
                    if (FieldCalc.processScience()) break;
                    return -1;
                }
                case 215: {
                    ++rightBrackets;
                    break;
                }
                // A '(' right after an operand-class token (code below 200) relabels that token as
                // a function name (110), so the parser hands it to processFunction.
                case 250: {
                    if (lastToken.code != -1 && lastToken.code < 200) {
                        lastToken.code = 110;
                    }
                    ++leftBrackets;
                    break;
                }
                case 200: 
                case 201: {
                    // '+' or '-' stays binary only when the token queued just before it is an
                    // operand, '%' or ')'; at the start or after an operator it becomes unary plus
                    // (216) or minus (217). In "2*-3" the '-' follows '*' (202) and becomes 217.
                    if (lastToken.code != -1 && (lastToken.code < 200 || lastToken.code == 213 || lastToken.code == 215)) break;
                    curToken.code = curToken.code == 200 ? (short)216 : 217;
                }
            }
            // Whitespace tokens are queued as well; nextToken skips them.
            FieldCalc.tokenQueue.offer(curToken);
            lastToken = curToken;
        }
        // Only the counts are compared here; the parser checks the order of the brackets.
        if (leftBrackets != rightBrackets) {
            return -2;
        }
        return 0;
    }

    public static void main(String[] p) {
    }

    /**
     * Dequeues the next non-whitespace token into curToken and curTokenType; at the end of the
     * queue they become null and -1.
     */
    private static CodedText nextToken() {
        CodedText ct = null;
        short tokenType = -1;
        while (!(tokenQueue == null || tokenQueue.isEmpty())) {
            ct = tokenQueue.poll();
            if (ct.code == 220 || ct.code == 219) {
                ct = null;
                continue;
            }
            curToken = ct;
            tokenType = ct.code;
            break;
        }
        if (ct == null) {
            curToken = null;
        }
        curTokenType = tokenType;
        return ct;
    }

    /**
     * Lowest precedence level. Each level parses its left operand through the next tighter level,
     * then, for each operator of its own kind, parses the right operand and appends the operator,
     * so code comes out in postfix order and operators of one level group to the left: "1+2*3"
     * yields 1, 2, 3, times, plus.
     */
    private static void operatorCompare() throws FormatException {
        FieldCalc.operatorPlusorAndMinusor();
        while (curTokenType == 205 || curTokenType == 209 || curTokenType == 207 || curTokenType == 206 || curTokenType == 208 || curTokenType == 210) {
            int comparOP = curTokenType;
            FieldCalc.nextToken();
            FieldCalc.operatorPlusorAndMinusor();
            // Type codes 205 to 210 index RELATIONAL_TOKENS by their offset from 205, 0 to 5.
            FieldCalc.appendCode(Token.RELATIONAL_TOKENS[comparOP - 205]);
        }
    }

    /**
     * Binds tighter than + and -: "8-6/2" gives 8, 6, 2, divide, minus, which evaluates to 5.
     */
    private static void operatorMultiplicatorAndDevidor() throws FormatException {
        FieldCalc.operatorPower();
        while (curTokenType == 202 || curTokenType == 203) {
            int typeOP = curTokenType;
            FieldCalc.nextToken();
            FieldCalc.operatorPower();
            FieldCalc.appendCode(typeOP == 202 ? Token.TIMES : Token.DIVIDE);
        }
    }

    /**
     * Each trailing '%' appends Token.COMMA once after its operand, so "50%%" appends it twice.
     */
    private static void operatorPercentor() throws FormatException {
        FieldCalc.operatorSign();
        while (curTokenType == 213) {
            FieldCalc.appendCode(Token.COMMA);
            FieldCalc.nextToken();
        }
    }

    private static void operatorPlusorAndMinusor() throws FormatException {
        FieldCalc.operatorMultiplicatorAndDevidor();
        while (curTokenType == 200 || curTokenType == 201) {
            int typeOP = curTokenType;
            FieldCalc.nextToken();
            FieldCalc.operatorMultiplicatorAndDevidor();
            FieldCalc.appendCode(typeOP == 200 ? Token.PLUS : Token.MINUS);
        }
    }

    /**
     * The loop groups ^ to the left: 2^3^2 compiles as (2^3)^2 and evaluates to 64. It calls the
     * percent and sign levels for its operands, so in -2^2 the sign is applied to 2 before the
     * power.
     */
    private static void operatorPower() throws FormatException {
        FieldCalc.operatorPercentor();
        while (curTokenType == 204) {
            FieldCalc.nextToken();
            FieldCalc.operatorPercentor();
            FieldCalc.appendCode(Token.POWER);
        }
    }

    /**
     * Collects the unary signs in front of an operand, and more than 39 in a row is a syntax
     * error. After the operand's code is appended, the signs are popped and appended innermost
     * first, so "-+3" appends 3, then the plus sign's token, then the minus sign's token.
     */
    private static void operatorSign() throws FormatException {
        int stacksize = 0;
        while (true) {
            int TokenType = curTokenType;
            if (TokenType != 216 && TokenType != 217) {
                break;
            }
            ++stacksize;
            signStack.push(curToken);
            FieldCalc.nextToken();
        }
        if (stacksize > 39) {
            throw new FormatException("！语法错误");
        }
        FieldCalc.processOperand();
        while (stacksize-- > 0) {
            CodedText ct = signStack.pop();
            FieldCalc.appendCode(ct.code == 216 ? Token.OPEN_PAREN : Token.CLOSE_PAREN);
        }
    }

    /**
     * Returns the postfix program for s, or null after storing the error text in errMsg; a null
     * from syntaxAnalyze is passed on as it is.
     */
    private static Token[] parse(String s) {
        if (FieldCalc.lexicalAnalyze(s) != 0) {
            errMsg = "！语法错误";
            return null;
        }
        try {
            return FieldCalc.syntaxAnalyze();
        }
        catch (FormatException ex) {
            errMsg = ex.getText();
            return null;
        }
    }

    /**
     * Looks for the closing quote c after curPos. If it is found, curPos is left on it and the
     * text between the quotes is returned; if not, curPos is restored and null is returned.
     */
    private static String parseQuotation(char c) {
        int initPos = FieldCalc.curPos;
        StringBuilder build = new StringBuilder();
        if (FieldCalc.curPos < strLength) {
            int posN = parsingText.indexOf(c, ++FieldCalc.curPos);
            if (posN != -1) {
                build.append(parsingText.substring(FieldCalc.curPos, posN));
                FieldCalc.curPos = posN;
                return build.toString();
            }
            build.append(parsingText.substring(FieldCalc.curPos, strLength));
            FieldCalc.curPos = strLength;
        }
        FieldCalc.curPos = initPos;
        return null;
    }

    private static void percent() {
        double d = FieldCalc.getDouble();
        if (Double.isNaN(d)) {
            // FieldKit.getDouble pushes nothing, so the error is pushed here as arithmeticOp does.
            FieldCalc.pushError((short) 7);
            return;
        }
        // For example 50 becomes 0.5, pushed as a NumberToken because it is not whole.
        FieldCalc.pushResult(d * 0.01);
    }

    private static Token pop() {
        return pStack[--stackPointer];
    }

    /**
     * Compiles a call: FieldKit must know the name, the two nextToken calls step from the name
     * over '(' to the first argument token, and expression compiles each argument in turn. The
     * ByteToken appended last carries the function code and the argument count that calc pops.
     */
    private static void processFunction(CodedText ct) throws FormatException {
        int fVal = FieldKit.getFunctionType(ct.text);
        if (fVal < 0) {
            throw new FormatException("！语法错误");
        }
        FieldCalc.nextToken();
        FieldCalc.nextToken();
        int paramsCount = 0;
        // Empty arguments count too: in f(1,,2) the second separator appends Token.NEWLINE for the
        // missing value and the count ends at 3, f(1,) counts 2, and f() leaves the loop at once
        // with 0.
        while (curTokenType != 215) {
            boolean endFunction = false;
            if (curToken == null) {
                throw new FormatException("！语法错误");
            }
            if (curTokenType == 258) {
                while (true) {
                    ++paramsCount;
                    FieldCalc.nextToken();
                    if (curTokenType != 258) break;
                    tokenList.add(Token.NEWLINE);
                }
                if (curTokenType == 215) {
                    tokenList.add(Token.NEWLINE);
                    ++paramsCount;
                    endFunction = true;
                } else {
                    continue;
                }
            }
            if (!endFunction) {
                // expression begins with nextToken, so the current token is put back at the front
                // of the queue to be read as the argument's first token.
                tokenQueue.addFirst(curToken);
                FieldCalc.expression();
                // An argument ended by ')' finishes the call; one ended by a separator loops back
                // to the separator handling above.
                if (curTokenType == -1 || curTokenType == 215) {
                    ++paramsCount;
                    break;
                }
                continue;
            }
            break;
        }
        // When FieldKit gives bounds, info[0] is the minimum and info[1] the maximum argument
        // count.
        int[] info = FieldKit.getFunctionParamInfo(fVal);
        if (info != null) {
            if (paramsCount < info[0]) {
                throw new FormatException("！语法错误");
            }
            if (paramsCount > info[1]) {
                throw new FormatException("！语法错误");
            }
        }
        FieldCalc.appendCode(new ByteToken((short)fVal, (byte)paramsCount));
    }

    /**
     * Appends code for the operand at the current token, then advances past it; after a
     * parenthesis or a call the current token at that point is the closing ')'.
     */
    private static void processOperand() throws FormatException {
        Token token;
        switch (curTokenType) {
            case 0:
            case 1: {
                FieldCalc.appendNumberCode(curToken.text);
                break;
            }
            case 250: {
                FieldCalc.expression();
                if (curTokenType != 215) {
                    throw new FormatException("！语法错误");
                }
                token = Token.COLON;
                FieldCalc.appendCode(token);
                break;
            }
            case 110: {
                FieldCalc.processFunction(curToken);
                break;
            }
            case 109: {
                String qqq = curToken.text;
                token = new ObjectToken((short)109, qqq);
                FieldCalc.appendCode(token);
                break;
            }
            case 5: {
                token = Token.TAB;
                FieldCalc.appendCode(token);
                break;
            }
            case 6: {
                token = Token.SPACE;
                FieldCalc.appendCode(token);
                break;
            }
            case 107: {
                // A bookmark is resolved at parse time: an unknown name throws with the name in
                // upper case, and the token stores the bookmark's text, not its name, for
                // calcBookMark.
                Bookmark bm = FieldKit.getBookMark(curToken.text);
                if (bm == null) {
                    throw new FormatException("!未定义的书签，" + curToken.text.toUpperCase());
                }
                String text = FieldKit.getBookMarkText(bm);
                // For type 13, or text starting with "{FORMTEXT", only the part after the first
                // char 124 is kept and the final character is dropped: with 124 at index 9 of a
                // 15-character text, substring(10, 14) is used.
                String type = bm.getType() == 13 || text.startsWith("{FORMTEXT") ? text.substring(text.indexOf(124) + 1, text.length() - 1) : text;
                token = new ObjectToken((short)107, type);
                FieldCalc.appendCode(token);
                break;
            }
            default: {
                if (curToken != null) {
                    String tokenText = curToken.text;
                }
                throw new FormatException("！语法错误");
            }
        }
        FieldCalc.nextToken();
    }

    /**
     * Completes an exponent token such as "2.5e" by reading the next token, which must be a sign
     * followed by digits, or digits, so "2.5e-3" becomes one number token (type 1). A unary sign
     * queued just before is removed from the queue and prefixed, making "-2.5e-3" one literal.
     * Anything else returns false and fails lexing.
     */
    private static boolean processScience() {
        CodedText aToken;
        CodedText ct;
        if ((ct = FieldCalc.getToken()) == null) {
            return false;
        }
        switch (ct.code) {
            case 200: 
            case 201: {
                aToken = FieldCalc.getToken();
                if (aToken == null || aToken.code != 0) {
                    return false;
                }
                ct.text = new StringBuilder().append(ct.text).append(aToken.text).toString();
                break;
            }
            case 0: {
                break;
            }
            default: {
                return false;
            }
        }
        if (lastToken.code == 216 || lastToken.code == 217) {
            aToken = tokenQueue.removeLast();
            curToken.text = new StringBuilder().append(aToken.text).append(curToken.text).toString();
        }
        curToken.text = new StringBuilder().append(curToken.text).append(ct.text).toString();
        curToken.code = 1;
        return true;
    }

    /**
     * Sorts a word token: words starting with a digit or the decimal separator are rejected, TRUE
     * and FALSE in any case become 6 and 5, and anything else becomes a bookmark reference (107)
     * with its original case.
     */
    protected static boolean processVariant() {
        String orignal = curToken.text;
        curToken.text = curToken.text.toUpperCase();
        char firstChar = curToken.text.charAt(0);
        if (CellFormatUtil.isDigit(firstChar) || firstChar == CellFormatUtil.getDecimalSeparator()) {
            return false;
        }
        if (curToken.text.equals("TRUE")) {
            curToken.code = 6;
            return true;
        }
        if (curToken.text.equals("FALSE")) {
            curToken.code = 5;
            return true;
        }
        curToken.code = 107;
        curToken.text = orignal;
        return true;
    }

    static void push(Token token) {
        pStack[stackPointer++] = token;
    }

    /**
     * Pushes the same tokens that processOperand compiles TRUE and FALSE to, so getResultObj reads
     * them back as 1 and 0.
     */
    static void pushBoolean(boolean b) {
        FieldCalc.push(b ? Token.SPACE : Token.TAB);
    }

    /**
     * Same whole-number test as appendNumberCode: 4.0 is pushed as LongConstantToken 4.
     */
    static void pushDouble(double d) {
        long v = (long) d;
        if (d == v) {
            FieldCalc.push(new LongConstantToken(v));
        } else {
            FieldCalc.push(new NumberToken(d));
        }
    }

    /**
     * Error codes start at 7: the codes 7, 8 and 12 used in this class pick indexes 0, 1 and 5 of
     * DIGIT_TOKENS.
     */
    static void pushError(short code) {
        FieldCalc.push(Token.DIGIT_TOKENS[code - 7]);
    }

    /**
     * NaN and infinite results become error 12 instead of a number token.
     */
    static void pushResult(double result) {
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            FieldCalc.pushError((short)12);
            return;
        }
        FieldCalc.pushDouble(result);
    }

    /**
     * Wraps a string as a text token (code 109), which getResultObj returns as its payload.
     */
    static void pushText(String text) {
        ObjectToken ot = new ObjectToken((short)109);
        ot.payload = text;
        FieldCalc.push(ot);
    }

    /**
     * Parses with Double.parseDouble, mapping a parse failure, NaN or an infinity to NaN and
     * flushing magnitudes at or below 1.0E-308 to 0: "1e400" gives NaN and "1e-310" gives 0.0.
     */
    public static double stringToNumber(String str) {
        try {
            double rValue = Double.parseDouble(str);
            if (Double.isInfinite(rValue) || Double.isNaN(rValue)) {
                return Double.NaN;
            }
            if (Math.abs(rValue) <= 1.0E-308) {
                return 0.0;
            }
            return rValue;
        }
        catch (Exception ex) {
            return Double.NaN;
        }
    }

    /**
     * Token.initTokens is called before any code is built. The program is returned only when
     * expression has consumed every queued token; otherwise the result is null.
     */
    private static Token[] syntaxAnalyze() throws FormatException {
        Token.initTokens();
        tokenList.clear();
        FieldCalc.expression();
        if (curToken == null && (tokenQueue == null || tokenQueue.isEmpty())) {
            int ji = tokenList.size();
            Token[] tp = tokenList.toArray(new Token[ji]);
            tokenList.clear();
            return tp;
        }
        return null;
    }

    /**
     * Boxes the result of calcFieldFormula as a Double.
     */
    public static Object test(String s) {
        return FieldCalc.calcFieldFormula(s);
    }

    /**
     * Negates the operand, and a non-number pushes error 7; negating 0 gives -0.0, which passes
     * the whole-number test in pushDouble and is pushed as LongConstantToken 0.
     */
    private static void unarySubtract() {
        double d = FieldCalc.getDouble();
        if (Double.isNaN(d)) {
            FieldCalc.pushError((short) 7);
            return;
        }
        FieldCalc.pushResult(-d);
    }
}
