/*
 * Evaluates spreadsheet engineering functions: conversions among binary, octal, decimal and
 * hexadecimal text, complex-number arithmetic on text such as 3+4i, unit conversion, Bessel
 * functions, and equality, threshold and cumulative-difference tests. The package-private dispatch
 * method picks an evaluate method by function number, and each of those checks the argument count,
 * passes on tokens that carry an error code, lets isErrorArg settle missing arguments and reads
 * values through the resolver taken from the evaluator. Results and error codes are pushed onto
 * the evaluator held in context; when getNumber yields NaN the evaluate methods return without
 * pushing anything themselves. Complex values travel as text: parseComplex splits text into real
 * part, imaginary part and suffix, the arithmetic runs on doubles, and formatComplex with
 * appendNumber writes the result back. The complex sum and product borrow a string list and a cell
 * iterator from the resolver instead of allocating their own.
 */
package emo.ss.formula;

import emo.commonkit.format.NumberFormatter2;
import emo.doors.object.FormulaCommonError;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.Token;
import emo.ss1.attr.CellValueCalc;

import java.util.ArrayList;
import emo.ss.formula.calc.FormulaEvaluator;

/**
 * 工程函数求值：进制转换、复数运算、单位换算、贝塞尔函数等。
 * <p>参数通过 {@link FormulaCalculator} 取值，结果与错误码压入 {@link FormulaEvaluator}。</p>
 */
public class EngineeringFunctions {
    /**
     * Receives every number, text and error code produced here through pushFiniteNumber,
     * pushString and pushError, and also supplies the sheet that reference arguments are iterated
     * over.
     */
    private FormulaEvaluator context;
    /**
     * Copied from evaluator.resolver once, in the constructor; it turns tokens into doubles or
     * text and lends the reusable string list and range iterator.
     */
    private FormulaCalculator resolver;

    /**
     * The resolver is read from the evaluator only here, so the evaluator must already hold its
     * resolver when this object is built.
     */
    EngineeringFunctions(FormulaEvaluator evaluator) {
        context = evaluator;
        resolver = evaluator.resolver;
    }

    // Modified Bessel function of the first kind of order 0
    private double besselI0(double val) {
        if (val < 3.75) {
            val = val / 3.75;
            val = val * val;
            return 1.0 + val * (3.5156229 +
                    val * (3.0899424 + val * (1.2067492 +
                            val * (0.2659732 + val * (0.0360768 + val * 0.0045813)))));
        } else {
            // For val of at least 3.75, z lies in (0, 1], the range the large-argument polynomial
            // is built for.
            double z = 3.75 / val;
            return (Math.exp(val) / Math.sqrt(val)) * (0.39894228 + z * (0.01328592 +
                    z * (0.00225319 + z * (-0.00157565 + z * (0.00916281 + z * (-0.02057706 +
                            z * (0.02635537 + z * (-0.01647633 + z * 0.00392377))))))));
        }
    }

    /**
     * 返回 {@code cumulativeNormal(p1) - cumulativeNormal(p2)}。
     * <p>任一参数为负或超过上界 {@code 27.3345176885} 时返回 {@link Double#NaN}；
     * {@code p1 == p2} 时直接返回 {@code 0}。</p>
     */
    // Cumulative density function difference
    private double cdfDifference(double p1, double p2) {
        // Both callers pass the NaN on to setResult unchanged, so an argument above the bound
        // never raises an error code here.
        if(p1 < 0 || p2 < 0 || p2 > 27.3345176885d || p1 > 27.3345176885d){
            return Double.NaN;
        }
        // Equal arguments skip both table lookups; a call with (0, 0) returns 0 directly.
        if(p2 == p1){
            return 0;
        }
        // With one argument evaluateCdfDifferenceList passes (0, x), and with two it passes
        // (first, second), so the first value always has the second's table value subtracted from
        // it.
        return EngineeringTables.cumulativeNormal(p1) -
                EngineeringTables.cumulativeNormal(p2);
    }

    /**
     * 第一类修正贝塞尔函数 {@code I_n(x)}。
     * <p>阶数 0、1 直接计算；其它阶数用后向递推，并以 {@link #besselI0(double)} 归一化。
     * 递推值超过 {@code 1e10} 时整体缩放。结果非有限时返回 {@link Double#NaN}。</p>
     */
    // Modified Bessel function of the first kind
    private double besselIn(double a, long b) {
        // At x = 0 the order-0 function is 1 and every higher order is 0, which also keeps the 2/x
        // factor below from dividing by zero.
        if (a == 0) {
            return b == 0 ? 1 : 0;
        }
        // I0 is even, so the sign of x is dropped; I1 is odd, so a negative x negates the result.
        if (b == 0) {
            return a < 0 ? besselI0(-a) : besselI0(a);
        } else if (b == 1) {
            return a < 0 ? -besselI1(-a) : besselI1(a);
        }
        // The sign of x is remembered so an odd order can be negated at the end; the recurrence
        // itself runs on |x|.
        boolean bl = a < 0;
        if (bl) {
            a = -a;
        }
        // d2 is the 2/x factor of the recurrence I(k-1) = (2k/x)·I(k) + I(k+1), run from high
        // order down to order 0.
        double d2 = 2.0 / a;
        // Starting index 2·(floor(sqrt(40n)) + n), well above n so the arbitrary seed values fade
        // out; for n = 2, sqrt(80) truncates to 8, 8 + 2 = 10, and the loop starts at 20.
        long longBase = ((long) Math.sqrt(b * 40.0) + b) * 2L;
        // d4 holds the value one order above and d5 the current order, seeded 0 and 1, so every
        // value is off by one common factor; d7 will capture the order-n value.
        double d4 = 0;
        double d5 = 1;
        double d7 = 0;
        for (long longCount = longBase; longCount >= 1; longCount--) {
            double d8 = longCount * d2 * d5 + d4;
            // When a value passes 1e10 all tracked values are multiplied by 1e-10; only their
            // ratios matter, so this avoids overflow without changing the result. d4 needs no
            // scaling because it is overwritten from the already scaled d5.
            if (Math.abs(d8) > 1e10) {
                d7 *= 1e-10;
                d8 *= 1e-10;
                d5 *= 1e-10;
            }
            d4 = d5;
            d5 = d8;
            // In the step whose counter equals n, d4 has just received the order-n value, so d7
            // keeps it; later rescales still apply to d7.
            if (longCount == b) {
                d7 = d4;
            }
        }
        // After the loop d5 holds the unnormalised order-0 value, so d7·I0(x)/d5 removes the
        // common factor; odd orders with negative x are negated.
        d2 = b % 2 == 0 ? d7 * besselI0(a) / d5 : (bl ? -1 : 1) * d7 * besselI0(a) / d5;
        // Overflow or 0/0 from the normalisation is reported to the caller as NaN rather than an
        // infinity.
        if (Double.isInfinite(d2) || Double.isNaN(d2)) {
            d2 = Double.NaN;
        }
        return d2;
    }

    /**
     * 按前缀字符查找换算系数。
     * <p>该单位标记为 1 或前缀字符不在 {@link EngineeringTables#unitCodes} 中时返回
     * {@link Double#NaN}。</p>
     */
    private double unitFactor(int row, int col, int i) {
        // row and col select the unit in EngineeringTables; a flag of 1 marks a unit that takes no
        // prefix, so any prefix on it is rejected.
        if (EngineeringTables.unitFlags[row][col] == 1) {
            return Double.NaN;
        }
        int found = -1;
        // Linear search of the prefix character code; the first matching index also selects the
        // factor in unitFactors, so the two arrays run in parallel.
        for (int k = 0; k < EngineeringTables.unitCodes.length; k++) {
            if (i == EngineeringTables.unitCodes[k]) {
                found = k;
                break;
            }
        }
        return found != -1 ? EngineeringTables.unitFactors[found] : Double.NaN;
    }

    /**
     * 从令牌中求解数值（标量）。
     */
    private double getNumber(Token token) {
        // A NaN result means the token could not be read as a number; every caller returns at once
        // without pushing anything of its own.
        return resolver.evaluateDouble(token);
    }

    /**
     * 返回字符在给定进制下的数字值；不是该进制的合法数字（十六进制只接受大写）时返回
     * {@link Integer#MAX_VALUE}。
     */
    private int digitValue(char chr, int radix) {
        // Decimal digits count only when they fit the radix, so '8' in radix 8 or '2' in radix 2
        // falls through to the hexadecimal test and then to the error value.
        boolean decimalDigit = radix == 2 && chr >= '0' && chr <= '1'
                || radix == 8 && chr >= '0' && chr <= '7'
                || radix == 16 && chr >= '0' && chr <= '9';
        if (decimalDigit) {
            return chr - '0';
        }
        // Only upper-case letters are accepted; parseBase upper-cases its text first, so
        // lower-case input still works through it.
        if (radix == 16 && chr >= 'A' && chr <= 'F') {
            return chr - 'A' + 10;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 解析二、八、十六进制文本，最多 10 位；10 位时首位按补码符号位处理。
     * 文本过长或含非法字符时返回 {@code 2147483647L}。
     */
    private long parseBase(String text, int radix) {
        // More than 10 digits is rejected with the same sentinel value that invalid characters
        // produce; callers compare it against 0x7fffffff.
        if (text.length() > 10) {
            return 2147483647L;
        }
        // Upper-casing lets digitValue accept lower-case hexadecimal letters.
        String upper = text.toUpperCase();
        int length = upper.length();
        long value = 0;
        long weight = 1;
        // 10 位时首位单独处理
        int lowest = length == 10 ? 1 : 0;
        // Digits are read from right to left with weight multiplied by the radix at each step; for
        // "101" in radix 2 the sum is 1·1 + 0·2 + 1·4 = 5.
        for (int i = length - 1; i >= lowest; i--) {
            int digit = digitValue(upper.charAt(i), radix);
            if (digit == Integer.MAX_VALUE) {
                return 2147483647L;
            }
            // digit is an int but weight is long, so the product and sum are done in long
            // arithmetic.
            value += digit * weight;
            weight *= radix;
        }
        // With exactly 10 digits the leading digit carries the sign bit of a two's complement
        // value, so it is handled after the loop, with weight now at radix to the ninth.
        if (length == 10) {
            int digit = digitValue(upper.charAt(0), radix);
            if (digit == Integer.MAX_VALUE) {
                return 2147483647L;
            }
            // Bits per digit: 1 for radix 2, 3 for radix 8, 4 for radix 16, giving 10, 30 or 40
            // bits in all.
            int bits = (int) (Math.log(radix) / Math.log(2.0));
            // signDigit is the smallest leading digit whose top bit is set: 1 in binary, 4 in
            // octal, 8 in hexadecimal.
            int signDigit = 1 << (bits - 1);
            if (digit > signDigit - 1) {
                // Removes the sign bit and subtracts 2^(bits·10-1). For "FFFFFFFFFF": 68719476735
                // + 7·68719476736 - 2^39 = -1; for binary "1111111111": 511 + 0 - 512 = -1.
                value = value + (digit - signDigit) * weight - (1L << (bits * 10 - 1));
            } else {
                value += digit * weight;
            }
        }
        return value;
    }

    /**
     * 把一个参数中的文本加入结果列表：
     * <ul>
     *   <li>标量取其文本；引用逐个取单元格值，引用多于一个区域时报错</li>
     *   <li>数组取全部元素</li>
     *   <li>错误值上报其错误码，逻辑值与无法转为文本的值上报错误</li>
     *   <li>缺省参数在 {@code only} 为真时以 {@code null} 加入</li>
     * </ul>
     * 出错时返回 {@code null}。
     */
    // 数组&引用
    private FormulaCalculator.StringList evaluateRef(Token t1, short t2, boolean only, FormulaCalculator.StringList list) {
        // The token code decides how the argument is read; the javadoc groups 0, 1, 3, 17 and 109
        // as scalars, 4 and 18 as references, 16 as an array and 118 as missing.
        switch (t2) {
            case 0:
            case 1:
            case 3:
            case 17:
            case 109: {
                // A null text means the resolver could not produce one; null is returned with no
                // error code pushed here.
                String st = getText(t1);
                if (st == null) {
                    return null;
                }
                if (st.equals("")) {
                    reportError((short) 12);
                    return null;
                }
                list.add(st);
                return list;
            }
            case 4:
            case 18: {
                // The resolver's shared iterator is used instead of a new one, so this method
                // works directly on the resolver's state.
                RangeCellIterator iterator = resolver.tempStringsA;
                boolean next = iterator.init(context.getSheet(), t1, false, true);
                // A reference spanning more than one area is rejected with code 7 before any cell
                // is read.
                if (iterator.size() > 1) {
                    reportError((short) 7);
                    return null;
                }
                // The first error cell or boolean cell aborts the whole aggregation, so one bad
                // cell fails the complex sum or product.
                while (next) {
                    Object value = iterator.getValue();
                    if (value instanceof FormulaCommonError) {
                        reportError((short) ((FormulaCommonError) value).getErrorType());
                        return null;
                    } else if (value instanceof java.lang.Boolean) {
                        reportError((short) 7);
                        return null;
                    }
                    // The iterator is advanced before the fetched value is handled, so the loop
                    // condition reflects the following cell.
                    next = iterator.next();
                    // Empty cells are skipped, so blanks add no term to a sum or factor to a
                    // product.
                    if (value != null) {
                        String s1 = toText(value);
                        if (s1 == null) {
                            reportError((short) 7);
                            return null;
                        }
                        if (s1.equals("")) {
                            reportError((short) 12);
                            return null;
                        }
                        list.add(s1);
                    }
                }
                return list;
            }
            // Codes 5 and 6 are always rejected with code 7.
            case 5:
            case 6:
                reportError((short) 7);
                return null;
            case 16: {
                // A code-16 token is cast to Grid; cols is masked to its low 16 bits as a
                // non-negative count, and cells are read row by row.
                Grid grid = (Grid) t1;
                int c1 = grid.rows;
                int c2 = grid.cols & 0xffff;
                // Row-major order matters only for which bad cell is reported first and for the
                // suffix checks in evaluateComplexAggregate.
                for (int i = 0; i < c1; i++) {
                    for (int j = 0; j < c2; j++) {
                        Object o1 = grid.getCell(i, j);
                        if (o1 instanceof FormulaCommonError) {
                            reportError((short) ((FormulaCommonError) o1).getErrorType());
                            return null;
                        } else if (o1 instanceof java.lang.Boolean) {
                            reportError((short) 7);
                            return null;
                        }
                        if (o1 != null) {
                            String st = toText(o1);
                            if (st == null) {
                                reportError((short) 7);
                                return null;
                            }
                            if (st.equals("")) {
                                reportError((short) 12);
                                return null;
                            }
                            list.add(st);
                        }
                    }
                }
                return list;
            }
            case 118: {
                // only is true just for the product, where the null entry later sets the running
                // product to 0; the sum ignores missing arguments.
                if(only){
                    list.add(null);
                }
                return list;
            }
        }
        // Codes not listed leave the list unchanged.
        return list;
    }

    /**
     * 将复数 {@code (a + bi)} 格式化为文本，按数学惯例省略多余符号：
     * 实部为 0 时只写虚部（如 {@code "3i"}、{@code "i"}）；虚部为 0 时只写实部；
     * 实部虚部均为 0 时返回 {@code "0"}。虚部系数与 1 相差小于 {@code 1e-15} 时省略系数。
     */
    // complex output
    private String formatComplex(double a, double b, String compl) {
        // Works on local copies of a and b, so flipping their signs for output has no effect on
        // the caller.
        StringBuffer buffer = new StringBuffer();
        // Both parts zero prints "0" with no suffix, even when compl is "j".
        if (a == 0 && b == 0) {
            buffer.append('0');
        } else {
            // Pure imaginary: only the coefficient and suffix are written, e.g. b = 3 gives "3i",
            // b = 1 gives "i" and b = -1 gives "-i".
            if (a == 0) {
                if (b < 0) {
                    buffer.append('-');
                    b = -b;
                }
                // A coefficient within 1e-15 of 1 is dropped, so rounding results such as
                // 0.9999999999999999 still print as a bare suffix.
                if (Math.abs(b - 1) >= 1e-15) {
                    appendNumber(buffer, b);
                }
                buffer.append(compl);
            } else if (b == 0) {
                if (a < 0) {
                    buffer.append('-');
                    a = -a;
                }
                appendNumber(buffer, a);
            } else {
                // Both parts nonzero: the real part comes first, then a sign taken from b; a = 3,
                // b = -4 gives "3-4i" and a = 2, b = 1 gives "2+i".
                if (a < 0) {
                    buffer.append('-');
                    a = -a;
                }
                appendNumber(buffer, a);
                buffer.append(b > 0 ? '+' : '-');
                b = Math.abs(b);
                if (Math.abs(b - 1) >= 1e-15) {
                    appendNumber(buffer, b);
                }
                buffer.append(compl);
            }
        }
        return buffer.toString();
    }

    /**
     * 复数的对数：{@code ln|z| + i·arg(z)}，{@code base} 为 2 或 10 时实部与虚部再乘以
     * 相应换底系数。模或结果非有限时返回 {@code null}。
     */
    private String formatComplexBase(double a, double b, String compl, double base) {
        // Modulus of z; when one part is zero the other part's absolute value is used, so no
        // squaring overflows in that case.
        double dd = 0;
        if (a == 0) {
            dd = Math.abs(b);
        } else if (b == 0) {
            dd = Math.abs(a);
        } else {
            // Squaring can overflow to infinity for very large parts, which the next check turns
            // into null.
            dd = Math.sqrt(a * a + b * b);
        }
        if (Double.isInfinite(dd) || Double.isNaN(dd)) {
            return null;
        }
        // ln|z| is -infinity when |z| is 0; evaluateComplexOp rules out that input before calling.
        double abs = Math.log(dd);
        // atan2 gives the principal argument in (-π, π], so ln(-1) yields an imaginary part of π
        // and no real part.
        double arg = Math.atan2(b, a);
        if (Double.isInfinite(abs) || Double.isNaN(abs) || Double.isInfinite(arg) || Double.isNaN(arg)) {
            return null;
        }
        // Any base other than 2 or 10, Math.E included, keeps a factor of 1 and so gives the
        // natural logarithm.
        double doubleBase = 1;
        if (base == 2) {
            doubleBase = 1.442695041;
        } else if (base == 10) {
            doubleBase = 0.4342944819032518;
        }
        // Dividing ln z by ln b changes the base, and the same factor applies to both parts.
        abs *= doubleBase;
        arg *= doubleBase;
        return formatComplex(abs, arg, compl);
    }

    /**
     * 将整数转换为给定进制（2/8/16）的文本。
     * <p>位宽 {@code dst} 须在 [1, 11) 内（NaN 表示不限位宽），数值须在 10 位该进制补码
     * 范围内，否则返回 {@code null}。负数按 10 位补码输出；给定位宽时左侧补齐，位宽
     * 不足时返回 {@code null}。</p>
     */
    private String toBaseText(double a, int radix, double dst) {
        // The cast truncates toward zero: 5.9 becomes 5 and -2.5 becomes -2.
        long longA = (long) a;
        //求进制所在2的多少次方的位置
        double base = Math.log(radix) / Math.log(2);
        // digits is the bit width of a 10-digit result: 10 for binary, 30 for octal, 40 for
        // hexadecimal.
        int digits = ((int) base) * 10;
        // A NaN width fails both comparisons and passes, which is how "no width given" gets
        // through; widths 1 through 10 are accepted, fractional ones truncated later.
        if ((dst < 1) || (dst >= 11)) {
            return null;
        }
        // Signed range of that width: binary -512..511, octal ±2^29, hexadecimal ±2^39; values
        // outside it return null.
        long longLimit = 1L << (digits - 1);
        if (longA > longLimit - 1 || longA < -longLimit) {
            return null;
        }
        long dstLong = (long) dst;
        // A negative value always fills all 10 digits, so any given width is replaced by 10.
        if (longA < 0) {
            dstLong = 10;
        }
        String st = null;
        if (longA < 0) {
            // For a negative value, Long.toString of longA + 1 in base 2 gives "-" followed by the
            // bits of |longA| - 1; the sign is stripped next.
            st = Long.toString(longA + 1, 2); //二进制
            //去掉负号
            if (st.startsWith(new String("-"))) {
                st = st.substring(1);
            }
            // Two's complement of -n is the bitwise inverse of n - 1: missing leading bits become
            // ones and every written bit is flipped. For -1, "0" becomes nine ones plus "1", i.e.
            // "1111111111".
            int b = digits - st.length();
            String t = "";
            for (int i = 0; i < b; i++) {
                t += "1";
            }
            for (int i = 0; i < st.length(); i++) {
                t += (st.charAt(i) == '0' ? "1" : "0");
            }
            st = t; //二的补数做进制的原始数
            // Octal and hexadecimal regroup the two's complement bit string into digits.
            if (radix != 2) {
                //从低位起每组二进制位合成一位目标进制数字
                int count = 0;
                String text = "";
                int digit = 0;
                // Bits are read from the least significant end and summed into digit; adding 55
                // maps 10..15 to the characters 'A'..'F'.
                for (int i = st.length() - 1; i >= 0; i--) {
                    digit += (st.charAt(i) - '0') << count;
                    count++;
                    // A digit is complete once the bits consumed divide evenly by the bits per
                    // digit; for -1 in hexadecimal, 40 ones yield "FFFFFFFFFF".
                    if ((st.length() - i) % (Math.log(radix) / Math.log(2)) == 0) {
                        text = (digit < 10 ? String.valueOf(digit) : String.valueOf((char) (digit + 55))) + text;
                        count = 0;
                        digit = 0;
                    }
                }
                st = text;
            }
        } else {
            // Non-negative values use the plain library conversion, upper-cased so hexadecimal
            // letters match the negative path.
            st = Long.toString(longA, radix).toUpperCase(); //任意进制
        }
        if (!Double.isNaN(dst)) {
            int len = st.length();
            // A width smaller than the digit count returns null; 255 in hexadecimal is "FF", so
            // width 1 fails.
            if (dstLong < len) {
                return null;
            }
            while (dstLong > len) {
                String text = new String("");
                st = text.concat(st);
                dstLong--;
            }
        }
        return st;
    }

    /**
     * {@code FormulaCalculator#toText(Object)} 的封装。
     */
    private String toText(Object o){
        return FormulaCalculator.toText(o);
    }

    /**
     * 单位换算。单位可带前缀，前缀为单位文本的首字符。
     * <p>温度单位（第 8 类）按偏移公式换算，其它单位按比值换算。</p>
     *
     * @param value  待转换的数值
     * @param sUnit1 源单位文本（可能带前缀）
     * @param sUnit2 目标单位文本
     */
    // CONVERT
    private void convertUnit(double value, String sUnit1, String sUnit2) {
        // ar holds category and index of the source unit with its prefix character code (1 meaning
        // none), then the same three slots for the target.
        int[] ar = {-1, -1, -1, -1, -1, -1};
        int left = EngineeringTables.unitNames.length;
        // Every table entry is compared and later matches overwrite earlier ones, so when a name
        // matches several entries the last one wins.
        for (int i = 0; i < left; i++) {
            for (int j = 0; j < EngineeringTables.unitNames[i].length; j++) {
                // Within one entry an exact match is checked before the prefixed form, so a full
                // unit name is not split into prefix and rest.
                if (sUnit1.equals(EngineeringTables.unitNames[i][j])) {
                    ar[0] = i;
                    ar[1] = j;
                    ar[2] = 1;
                } else if (sUnit1.substring(1).equals(EngineeringTables.unitNames[i][j])) {
                    ar[0] = i;
                    ar[1] = j;
                    ar[2] = sUnit1.charAt(0);
                }
                if (sUnit2.equals(EngineeringTables.unitNames[i][j])) {
                    ar[3] = i;
                    ar[4] = j;
                    ar[5] = 1;
                } else if (sUnit2.substring(1).equals(EngineeringTables.unitNames[i][j])) {
                    ar[3] = i;
                    ar[4] = j;
                    ar[5] = sUnit2.charAt(0);
                }
            }
        }
        // Both units must be found and belong to the same category, so converting between
        // unrelated categories reports code 9.
        if (ar[0] == -1 || ar[3] == -1 || ar[0] != ar[3]) {
            reportError((short) 9);
            return;
        }
        double d1 = 1;
        // A prefixed source unit looks up its factor; a unit that forbids prefixes or an unknown
        // prefix character gives NaN and code 9.
        if (ar[2] != 1) {
            d1 = unitFactor(ar[0], ar[1], ar[2]);
            if (Double.isNaN(d1)) {
                reportError((short) 9);
                return;
            }
        }
        double d2 = 1;
        if (ar[5] != 1) {
            d2 = unitFactor(ar[3], ar[4], ar[5]);
            if (Double.isNaN(d2)) {
                reportError((short) 9);
                return;
            }
        }
        //第 8 类为温度
        if (ar[0] == 8) {
            // A prefix scales the unit itself (1 kK = 1000 K), so it applies before the offset.
            value = value * d1;
            //从摄氏度转换到目的温度
            if (ar[1] == 0) {
                // From Celsius (source index 0): target 0 leaves the value, target 1 gives
                // Fahrenheit, any other target adds 273.15; 100 becomes 100·1.8 + 32 = 212.
                switch (ar[4]) {
                    case 0:
                        break;
                    case 1:
                        value = (value * 1.8) + 32;
                        break;
                    default:
                        value = value + 273.15;
                }
            }
            //从华氏温度转换成目的温度
            else if (ar[1] == 1) {
                if (ar[4] == 0) {
                    // Fahrenheit to Celsius is (F - 32)·5/9, so 212 becomes 100; a Fahrenheit
                    // target leaves the value as it is.
                    value = (value - 32) * 0.555555555555556;
                } else if (ar[4] != 1) {
                    value = ((value - 32) * 0.555555555555556) + 273.15;
                }
            }
            //从开尔文转成目的温度
            else {
                // From Kelvin: target 0 subtracts 273.15, target 1 goes through Celsius to
                // Fahrenheit, and any other target leaves the value unchanged.
                if (ar[4] == 0) {
                    value = value - 273.15;
                } else if (ar[4] == 1) {
                    // 373.15 K becomes (373.15 - 273.15)·1.8 + 32 = 212.
                    value = ((value - 273.15) * 1.8) + 32;
                }
            }
            // The target prefix factor divides the converted value, so the result is expressed in
            // the prefixed target unit.
            value = value / d2;
        } else {
            //ar[0] 单位类别，ar[1] 类别内的单位
            value = value * EngineeringTables.unitScales[ar[0]][ar[1]] * d1 / (EngineeringTables.unitScales[ar[3]][ar[4]] * d2);
        }
        // In the non-temperature branch the value is multiplied by the source scale and prefix and
        // divided by the target scale and prefix; with no prefixes, source scale 1 and target
        // scale 1000, a value of 5 becomes 0.005.
        setResult(value);
    }

    /**
     * 输出浮点数：有效位数或指数过大时采用科学计数法，其它用普通形式。
     */
    private void appendNumber(StringBuffer buffer, double d) {
        // getDigitInfo packs two values into one int: the high 16 bits are read as the exponent
        // length and the low 16 bits as the digit count.
        int cs =  NumberFormatter2.getDigitInfo(d);
        int explen = (cs >> 16);
        // The cast to short makes the low half signed, which is why the test below can see
        // negative counts such as -2.
        short digits = (short) cs;
        // Plain notation is used for at most 10 digits, unless the count is -2 or below and the
        // exponent length exceeds it by more than 10; everything else is written in scientific
        // form.
        if(digits <= 10
                && !(digits <=-2 && (explen - digits) > 10)){
            NumberFormatter2.appendPlain(buffer, d);
        }else{
            NumberFormatter2.appendNumber(buffer, d, 2, explen-1, 0, 0, false );
        }
    }

    /**
     * 贝塞尔函数 I、J、K、Y 的求值：第一个参数为 x，第二个为阶数 n。
     */
    private void evaluateCombinatorial(ArrayList<Token> args, short c1) {
        double result = 0, a = 0, b = 0;
        int count = args.size();
        // More than two arguments fail with code 7 before any argument is evaluated.
        if (count > 2) {
            reportError((short) 7);
            return;
        }
        // isErrorArg returns false for the Bessel codes, so a missing argument goes on to
        // getNumber like any other token.
        for (int i = 0; i < count; i++) {
            Token t1 = args.get(i);
            short code = t1.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            double d1 = getNumber(t1);
            if (Double.isNaN(d1)) {
                return;
            }
            if (i == 0) {
                a = d1;
            } else {
                b = d1;
            }
        }
        // Too few arguments are reported only after the loop, so an error code carried by the
        // first argument takes precedence.
        if (count < 2) {
            reportError((short) 9);
            return;
        }
        switch (c1) {
            case 775:
                // The order range is checked on the double, then truncated: an order of 2.7 is
                // evaluated as 2.
                if (b < 0 || b > 1.0000001E07) {
                    reportError((short) 12);
                    return;
                }
                result = besselIn(a, (long) b);
                break;
            case 776:
                if (b < 0 || b > 1.0000001E07) {
                    reportError((short) 12);
                    return;
                }
                result = besselJn(a, (long) b);
                break;
            case 777:
                // K needs x in (0, 741]; its order is bounded only by the largest long value.
                if (a <= 0 || a > 741 || b < 0 || b > 9223372036854775807l) {
                    reportError((short) 12);
                    return;
                }
                result = besselKn(a, (long) b);
                break;
            case 778:
                // Y needs x > 0 because its series uses ln(x).
                if (a <= 0 || b < 0 || b > 1.0000001E07) {
                    reportError((short) 12);
                    return;
                }
                result = besselYn(a, (long) b);
                break;
        }
        // dispatch sends only codes 775 to 778 here, so result always comes from one of the four
        // cases.
        setResult(result);
    }

    /**
     * 向求值栈上报错误码。
     */
    private void reportError(short errCode) {
        context.pushError(errCode);
    }

    /**
     * 缺省参数（代码 118）的处理：按函数写入默认结果或上报错误。
     *
     * @return {@code true} 若已写入结果或错误；{@code false} 若调用方应继续正常求值
     */
    private boolean isErrorArg(short arg, short type) {
        // Only the missing-argument code 118 is handled; any other token continues to normal
        // evaluation.
        if (arg != 118) {
            return false;
        }
        // For the base-to-decimal codes and several single-argument complex codes a missing
        // argument gives 0, for 750 it gives 1, for 757 code 8 and for the three logarithm codes
        // code 12.
        switch (type) {
            case 740:
            case 753:
            case 773:
            case 755:
            case 756:
            case 758:
            case 767:
            case 768:
            case 769:
                setResult(0);
                break;
            case 750:
                setResult(1);
                break;
            case 757:
                reportError((short) 8);
                break;
            case 762:
            case 763:
            case 764:
                reportError((short) 12);
                break;
            // Other functions treat a missing argument as an ordinary token, which their own
            // getNumber or getText call then handles.
            default:
                return false;
        }
        return true;
    }

    /**
     * 复数字符串解析：将形如 {@code a+bi} 或 {@code a-bj} 的文本拆解为
     * {实部, 虚部, 后缀（0 为 i，1 为 j，-1 为无）, 错误标志 NaN}。
     * <ul>
     *   <li>{@code e/E} 之后的正负号视为指数符号</li>
     *   <li>前导空格被跳过；末尾空格或虚数单位前的空格视为错误</li>
     *   <li>数值由 {@link NumberFormatter2#parseNumber(String)} 解析</li>
     * </ul>
     */
    private double[] parseComplex(String st) {
        // Slot 3 stays 0 on success and is set to NaN on any rejection; slot 2 defaults to -1 for
        // text without a suffix.
        double[] result = new double[4];
        result[2] = -1;
        int len = st.length();
        StringBuilder buffer = new StringBuilder();
        //不接受含 f、d、l（不分大小写）或以空格结尾的文本
        if (st.indexOf(102) >= 0 || st.indexOf(70) >= 0 || st.indexOf(100) >= 0 || st.indexOf(68) >= 0 || st.indexOf(108) >= 0 || st.indexOf(76) >= 0 || st.charAt(len - 1) == ' ') {
            result[3] = Double.NaN;
            return result;
        }
        //先转换数值
        result[0] = NumberFormatter2.parseNumber(st);
        // x == x is false only for NaN, so this tests whether the whole text parsed as a number.
        if (result[0] == result[0]) {
            return result;
        }
        // Clears the NaN left by the failed parse before the real part is accumulated.
        result[0] = 0;
        int i = -1;
        while (++i < len && st.charAt(i) == ' ');
        // Leading spaces are dropped; the earlier check has already rejected any trailing space.
        String text = st.substring(i);
        if ((text.equals("") || text.equals(""))
                && len != st.trim().length()) {
            result[3] = Double.NaN;
            return result;
        }
        boolean negative = false; //实部是否已读取
        boolean double1 = false; //数值中间是否有正负号
        // A text made only of spaces leaves nothing to parse and is rejected.
        if ((len = text.length()) == 0) {
            result[3] = Double.NaN;
            return result;
        }
        // buffer collects the characters of the part being read; a sign marks the boundary between
        // real and imaginary parts.
        for (i = 0; i < len; i++) {
            char chr = text.charAt(i);
            if (chr == '+' || chr == '-') {
                //跳过1E+05这样的
                if (i != 0 && text.charAt(i - 1) != 'e' && text.charAt(i - 1) != 'E') {
                    double1 = true;
                }
            }

            // chr - 'i' stores 0 for i and 1 for j.
            if (chr == 'i' || chr == 'j') {
                result[2] = chr - 'i';
                // The suffix must be the last character, so "3+4ix" is rejected.
                if (i != len - 1) {
                    result[3] = Double.NaN;
                    return result;
                }

                // A space directly before the suffix, as in "3+4 i", is rejected.
                if ((i > 0) && (text.charAt(i - 1) == ' ')) {
                    result[3] = Double.NaN;
                    return result;
                }

                // An empty buffer means a bare suffix such as "i", whose coefficient is 1.
                if (buffer.length() == 0) {
                    result[1] = 1.0d;
                } else {
                    // The buffer still holds the sign, so "+4" parses to 4 and "-2.5" to -2.5.
                    result[1] = NumberFormatter2.parseNumber(buffer.toString());
                    if (result[1] != result[1]) {
                        result[1] = 0.0;
                        //排除'+','-',因为'+'/'-'不能转换成数字
                        if ((buffer.length() == 1)
                                && (buffer.charAt(0) == '+' || buffer.charAt(0) == '-')) {
                            result[1] = (buffer.charAt(0) == '+') ? 1.0 : -1.0;
                        } else {
                            result[3] = Double.NaN;
                            return result;
                        }
                    }
                }
                // Emptying the buffer lets the leftover check after the loop pass.
                buffer = buffer.delete(0, buffer.length());
                break;
            }
            // At a boundary the characters read so far become the real part.
            if (double1 && i != 0) {
                double1 = false;
                // A second boundary after the real part was read, as in "1+2+3i", rejects the
                // text.
                if (negative) {
                    result[3] = Double.NaN;
                    return result;
                } else {
                    // For "3+4i" the buffer is "3" here, so the real part becomes 3.
                    result[0] = NumberFormatter2.parseNumber(buffer.toString());
                    if (result[0] != result[0]) {
                        result[0] = 0;
                        result[3] = Double.NaN;
                        return result;
                    }

                    negative = true;
                    buffer = buffer.delete(0, buffer.length());
                }

            }
            // The boundary sign itself is appended after the real part was taken, so the imaginary
            // buffer starts with its sign.
            buffer.append(chr);
        }
        // Text left without a suffix, as in "3+4", is rejected; traced, "3+4i" gives {3, 4, 0, 0}.
        if (buffer.length() != 0) {
            result[3] = Double.NaN;
        }
        return result;
    }

    // Modified Bessel function of the first kind of order 1
    private double besselI1(double val) {
        // Same two-range scheme as besselI0: x times a series in (x/3.75) squared below 3.75,
        // exp(x)/sqrt(x) times a polynomial in 3.75/x above it; besselIn passes |x| and restores
        // the sign.
        if (val < 3.75) {
            double y = val / 3.75;
            y = y * y;
            return val * (y * (0.87890594 +
                    y * (0.51498869 + y * (0.15084934 +
                            y * (0.02658733 + y * (0.00301532 +
                                    y * 0.00032411)))))
                    + 0.5);
        } else {
            double z = 3.75 / val;
            return (Math.exp(val) / Math.sqrt(val)) * (0.39894228 + z * (-0.03988024 +
                    z * (-0.00362018 + z * (0.00163801 + z * (-0.01031555 + z * (0.02282967 +
                            z * (-0.02895312 + z * (0.01787654 + z * (-0.00420059)))))))));
        }
    }

    /**
     * 第一类贝塞尔函数 {@code J_n(x)}。{@code x > n} 时向上递推，否则用后向递推并归一化。
     * <p>{@code x} 为负且 {@code n} 为奇数时结果取反；结果非有限时返回 {@link Double#NaN}。</p>
     */
    // Bessel function of the first kind
    private double besselJn(double a, long b) {
        // J0(0) is 1 and every higher order is 0 at x = 0, which also avoids the 2/x division
        // below.
        if (a == 0) {
            return b == 0 ? 1 : 0;
        }
        // J0 is even and J1 odd, so the sign of x is dropped or applied directly.
        if (b == 0) {
            return a < 0 ? besselJ0(-a) : besselJ0(a);
        } else if (b == 1) {
            return a < 0 ? -besselJ1(-a) : besselJ1(a);
        }
        double d1 = 1.0;
        double c1, c2;
        double c3;
        // d1 records the sign of x for odd orders; the computation runs on |x|.
        if (a < 0) {
            d1 = -d1;
            a = -a;
        }
        double d = 2.0 / a;
        // For x above the order the forward recurrence J(k+1) = (2k/x)·J(k) - J(k-1) is used; for
        // order 2 it runs once, giving (2/x)·J1 - J0.
        if (a > b) {
            c1 = besselJ0(a);
            c2 = besselJ1(a);
            for (long l = 1; l <= b - 1; l++) {
                double t = l * d * c2 - c1;
                c1 = c2;
                c2 = t;
            }
            // After the loop c2 holds the order-n value.
            c3 = c2;
        } else {
            // The downward start index is made even: for order 2, sqrt(80) truncates to 8, (8 +
            // 2)/2 = 5, doubled to 10.
            long m1 = (int) (((int) Math.sqrt(b * 40L) + b) / 2L) * 2;
            c1 = 0;
            c2 = 1;
            // t will receive the order-n value and t2 the sum of the even-order values used for
            // normalisation.
            double t = 0, t2 = 0;
            //隔项累加到 t2
            boolean addToSum = false;
            double c;
            // Each step computes the value one order lower from the two above it, seeded 0 and 1,
            // so all values share an unknown common factor.
            for (long l = m1; l >= 1; l--) {
                c = l * d * c2 - c1;
                // Above 1e10 every tracked value, including both partial results, is scaled by
                // 1e-10; c1 is refreshed from the scaled c2 on the next line.
                if (Math.abs(c) > 10000000000d) {
                    c *= 1e-10;
                    c2 *= 1e-10;
                    t *= 1e-10;
                    t2 *= 1e-10;
                }
                c1 = c2;
                c2 = c;
                // addToSum starts false and alternates; with an even start index only the even
                // orders J(m-2), …, J(2), J(0) are added to t2.
                if (addToSum) {
                    t2 += c2;
                }
                addToSum = !addToSum;
                // In the step whose counter equals n, c1 has just received the order-n value.
                if (l == b) {
                    t = c1;
                }
            }
            // Normalises with the identity J0 + 2·(J2 + J4 + …) = 1: 2·t2 - c2 equals that sum
            // because c2 now holds J0, which t2 included once.
            c3 = t / (t2 * 2.0 - c2);
        }
        // An odd order with negative x is negated; even orders are unchanged.
        c3 *= (b % 2 == 0 ? 1 : d1);
        if (Double.isInfinite(c3) || Double.isNaN(c3)) {
            c3 = Double.NaN;
        }
        return c3;
    }

    /**
     * 合并两个复数的后缀（0 为 i，1 为 j，-1 为无）；后缀冲突时返回 {@code null}。
     */
    private String encodeSuffix(double a, double b) {
        // Two suffixes agree when they match or when either is absent (-1); both absent gives no
        // suffix.
        if (a == b || a == -1 || b == -1) {
            if (a == -1 && b == -1) {
                return "";
            }
            // 105 is the character code of 'i', so 0 maps to "i" and 1 to "j"; (-1, 1) yields "j".
            return String.valueOf((char) (a == -1 ? (int) (b + 105) : (int) (a + 105)));
        }
        // An i operand combined with a j operand gives null, which callers report as code 12.
        return null;
    }

    /**
     * 从令牌中求解文本。
     */
    private String getText(Token t1) {
        // A null result means the token had no usable text; callers either return or push code 7.
        return resolver.evaluateText(t1);
    }

    /**
     * 向求值栈压入一个文本结果。
     */
    private void setText(String result) {
        context.pushString(result);
    }

    /** 由实部、虚部和可选后缀组成复数文本 */
    private void evaluateComplex(ArrayList<Token> args, short c1) {
        String st = "";
        double a = 0;
        double b = 0;
        int count = args.size();
        // At most three arguments: real part, imaginary part and an optional suffix text.
        if (count > 3) {
            reportError((short) 7);
            return;
        }
        for (int i = 0; i < count; i++) {
            Token t1 = args.get(i);
            short code = t1.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            // The first two arguments are read as numbers and the third as text.
            if (i < 2) {
                double d1 = getNumber(t1);
                if (Double.isNaN(d1)) {
                    return;
                }
                if (i == 0) {
                    a = d1;
                } else {
                    b = d1;
                }
            } else {
                String st2 = getText(t1);
                if (st2 == null) {
                    return;
                }
                if (!st2.equals("")) {
                    if (st2.equals("") || st2.equals("")) {
                        st = st2;
                    } else {
                        reportError((short) 7);
                        return;
                    }
                }
            }
        }
        // Both the real and the imaginary part are required; a suffix alone is not enough.
        if (count < 2) {
            reportError((short) 9);
            return;
        }
        String result = formatComplex(a, b, st);
        if (result == null) {
            reportError((short) 7);
            return;
        }
        setText(result);
    }

    // Bessel function of the first kind of order 0
    private double besselJ0(double val) {
        // Rational approximation in x squared below 8, which is even and so also serves negative
        // x; above 8 an amplitude-and-phase form built from cos and sin of a shifted argument.
        double yy, yy3;
        if (val < 8) {
            yy = (val * val);
            return (57568490574.0 + yy * (-13362590354.0 + yy * (651619640.7 +
                    yy * (-11214424.18 + yy * (77392.33017 + yy * (-184.9052456))))))
                    / (57568490411.0 + yy * (1029532985.0 + yy * (9494680.718 +
                    yy * (59272.64853 + yy * (267.8532712 + yy * 1.0)))));
        } else {
            yy = 8.0 / val;
            yy3 = yy * yy;
            double xx = val - 0.785398164;
            double q = yy * Math.sin(xx) * (-0.01562499995 + yy3 * (0.0001430488765 +
                    yy3 * (-6.911147651e-06 + yy3 * (7.621095161e-07 + yy3 * (-9.34945152e-08)))));
            return Math.sqrt(0.636619772 / val) * (Math.cos(xx) *
                    (1 + yy3 * (-0.001098628627 + yy3 * (2.734510407e-05 +
                            yy3 * (-2.073370639e-06 + yy3 * 2.093887211e-07))))
                    - q);
        }
    }

    // Modified Bessel function of the second kind
    private double besselKn(double a, long b) {
        // Orders 0 and 1 come straight from their approximations; higher orders recur upward from
        // them.
        if (b == 0) {
            return besselK0(a);
        }
        if (b == 1) {
            return besselK1(a);
        }
        double c1, t;
        double d = 2 / a;
        {
            // Forward recurrence K(k+1) = K(k-1) + (2k/x)·K(k); for order 2 this is K0 + (2/x)·K1.
            c1 = besselK0(a);
            t = besselK1(a);
            for (int i = 1; i < b; i++) {
                double c = c1 + i * d * t;
                c1 = t;
                t = c;
                // Overflow stops the recurrence and returns NaN instead of infinity.
                if (Double.isInfinite(t)) {
                    return Double.NaN;
                }
            }
            return t;
        }
    }

    /** 两数相等时结果为 1，否则为 0 */
    private void evaluateDelta(ArrayList<Token> args, short c1) {
        // The first argument goes to b and the second to a; a stays 0 when only one is given, so a
        // single 0 yields 1.
        double a = 0;
        double b = 0;
        int count = args.size();
        if (count > 2) {
            reportError((short) 7);
            return;
        }
        for (int i = 0; i < count; i++) {
            Token t1 = args.get(i);
            short code = t1.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            double d1 = getNumber(t1);
            if (Double.isNaN(d1)) {
                return;
            }
            if (i == 0) {
                b = d1;
            } else {
                a = d1;
            }
        }
        // With no arguments the result is code 9; one argument is compared against 0.
        if (count == 0) {
            reportError((short) 9);
            return;
        }
        // Exact double equality: 5 and 5 give 1, 5 and 5.0000001 give 0.
        setResult(b == a ? 1 : 0);
    }

    // Bessel function of the first kind of order 1
    private double besselJ1(double val) {
        // x times a rational function of x squared below 8; above 8 an amplitude-and-phase form.
        double yy, yy3;
        if (val < 8) {
            yy = (val * val);
            return val * (72362614232.0 + yy * (-7895059235.0 + yy * (242396853.1 +
                    yy * (-2972611.439 + yy * (15704.4826 + yy * (-30.16036606))))))
                    / (144725228442.0 + yy * (2300535178.0 + yy * (18583304.74 +
                    yy * (99447.43394 + yy * (376.9991397 + yy * 1.0)))));
        } else {
            yy = 8.0 / val;
            yy3 = yy * yy;
            double xx = val - 2.356194491;
            double sqrt = Math.sqrt(0.636619772 / val);
            double p = Math.cos(xx) *
                    (1 + yy3 * (0.00183105 + yy3 * (-3.516396496e-05 + yy3 * (2.457520174e-06 + yy3 * (-2.40337019e-07)))));
            double q = yy * Math.sin(xx) * (0.04687499995 + yy3 * (-0.0002002690873 +
                    yy3 * (8.449199096e-06 + yy3 * (-8.8228987e-07 + yy3 * 1.05787412e-07))));
            return (val < 0 ? p + q : p - q) * sqrt;
        }
    }

    /** 单位换算：数值、源单位、目标单位，单位不能为空 */
    private void evaluateConvert(ArrayList<Token> args, short c1) {
        // The first argument is the value and the next two are the source and target unit texts.
        double a = 0;
        String st1 = null;
        String st2 = null;
        int count = args.size();
        if (count > 3) {
            reportError((short) 7);
            return;
        }
        for (int i = 0; i < count; i++) {
            Token t1 = args.get(i);
            short code = t1.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            if (i == 0) {
                a = getNumber(t1);
                if (Double.isNaN(a)) {
                    return;
                }
            } else {
                String st = getText(t1);
                if (st == null) {
                    return;
                }
                if (i == 1) {
                    st1 = st;
                } else {
                    st2 = st;
                }
            }
        }
        // count is checked first, so st1 and st2 are non-null when their lengths are tested; empty
        // unit names are rejected here, which convertUnit's substring(1) depends on.
        if (count < 3 || st1.length() == 0 || st2.length() == 0) {
            reportError((short) 9);
            return;
        }
        convertUnit(a, st1, st2);
    }

    /** 第二类贝塞尔函数 {@code Y_n(x)}，由 {@code Y_0}、{@code Y_1} 向上递推。 */
    // Bessel function of the second kind
    private double besselYn(double a, long b) {
        // Orders 0 and 1 come straight from their approximations; higher orders use the forward
        // recurrence.
        if (b == 0) {
            return besselY0(a);
        }
        if (b == 1) {
            return besselY1(a);
        }
        double c1, t;
        double d = 2 / a;
        {
            // Forward recurrence Y(k+1) = (2k/x)·Y(k) - Y(k-1); for order 2 this is (2/x)·Y1 - Y0.
            c1 = besselY0(a);
            t = besselY1(a);
            for (int i = 1; i < b; i++) {
                double c = i * d * t - c1;
                c1 = t;
                t = c;
                // Overflow stops the recurrence and returns NaN instead of infinity.
                if (Double.isInfinite(t)) {
                    return Double.NaN;
                }
            }
            return t;
        }
    }

    /**
     * 十进制数转为二、八、十六进制文本，第二个参数为可选位数。
     */
    private void evaluateToBase(ArrayList<Token> args, short c1) {
        double a = 0;
        // A NaN width means no width was given; toBaseText then skips padding.
        double b = Double.NaN;
        int number = 16;
        int count = args.size();
        if (count > 2) {
            reportError((short) 7);
            return;
        }
        // No arguments fail before any token is read.
        if (count == 0) {
            reportError((short) 9);
            return;
        }

        for (int i = 0; i < count; i++) {
            Token t1 = args.get(i);
            short code = t1.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            double d1 = getNumber(t1);
            if (Double.isNaN(d1)) {
                return;
            }
            if (i == 0) {
                a = d1;
            } else {
                b = d1;
            }
        }

        // 747 selects octal, 745 binary, and the remaining code 746 keeps hexadecimal.
        if (c1 == 747) {
            number = 8;
        } else if (c1 == 745) {
            number = 2;
        }
        // null covers both a value outside the 10-digit range and a width that is out of range or
        // too small, each reported as code 12.
        String result = toBaseText(a, number, b);
        if (result == null) {
            reportError((short) 12);
            return;
        }
        setText(result);
    }

    // Modified Bessel function of the second kind of order 1
    private double besselK1(double val) {
        // For x up to 2 the result combines ln(x/2)·I1(x) with 1/x times a series in x²/4; above 2
        // it is exp(-x)/sqrt(x) times a polynomial in 2/x.
        if (val <= 2) {
            double y = val * val / 4;
            return Math.log(val / 2) * besselI1Signed(val) + 1 / val *
                    (1 + y * (0.15443144 +
                            y * (-0.67278579 + y * (-0.18156897 + y * (-0.01919402 +
                                    y * (-0.00110404 + y * (-0.00004686)))))));
        } else {
            double y = 2 / val;
            return Math.exp(-val) / Math.sqrt(val) * (1.25331414 + y * (0.23498619 + y * (-0.03655620 +
                    y * (0.01504268 + y * (-0.00780353 + y * (0.00325614 +
                            y * (-0.00068245)))))));
        }
    }

    /**
     * 二、八、十六进制文本转为十进制数。遇到 {@code 2147483647L} 作为"非法"哨兵值时上报错误。
     */
    private void evaluateFromBase(ArrayList<Token> args, short c1) {
        int count = args.size();
        // Exactly one argument, the text to convert.
        if (count > 1) {
            reportError((short) 7);
            return;
        }
        if (count == 0) {
            reportError((short) 9);
            return;
        }
        {
            Token t1 = args.get(0);
            short code = t1.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            String st = getText(t1);
            if (st == null) {
                return;
            }
            long b = 0;
            // 740 reads binary, 753 hexadecimal and 773 octal.
            if (c1 == 740) {
                b = parseBase(st, 2);
            } else if (c1 == 753) {
                b = parseBase(st, 16);
            } else if (c1 == 773) {
                b = parseBase(st, 8);
            }
            // 0x7fffffff equals the 2147483647L that parseBase returns for text too long or with a
            // bad digit.
            if (b == 0x7fffffff) {
                reportError((short) 12);
                return;
            }
            // The parsed value may be negative, since a 10-digit text is read as two's complement.
            setResult(b);
        }
    }

    // Modified Bessel function of the first kind of order 0, for any sign of x
    private double besselI0Abs(double val) {
        // Unlike besselI0 the absolute value is taken first, so a negative x of magnitude 3.75 or
        // more uses the large-argument branch; besselK0 calls this form.
        val = Math.abs(val);
        if (val < 3.75) {
            val = val / 3.75;
            val = val * val;
            return 1.0 + val * (3.5156229 +
                    val * (3.0899424 + val * (1.2067492 +
                            val * (0.2659732 + val * (0.0360768 + val * 0.0045813)))));
        } else {
            double z = 3.75 / val;
            return (Math.exp(val) / Math.sqrt(val)) * (0.39894228 + z * (0.01328592 +
                    z * (0.00225319 + z * (-0.00157565 + z * (0.00916281 + z * (-0.02057706 +
                            z * (0.02635537 + z * (-0.01647633 + z * 0.00392377))))))));
        }
    }

    /** 一个或两个非负参数的累积差值；只有一个参数时下限为 0 */
    private void evaluateCdfDifferenceList(ArrayList<Token> args, short c1) {
        // a is the lower value and stays 0 when only one argument is given.
        double a = 0;
        double b = 0;
        double c = 0;
        int i = 0;
        int count = args.size();
        if (count == 0) {
            reportError((short) 9);
            return;
        } else if (count > 2) {
            reportError((short) 7);
            return;
        }
        for (; i < count; i++) {
            Token t1 = args.get(i);
            short code = t1.getCode();
            // A missing second argument is treated as a one-argument call; this runs before the
            // error-code test, so it applies only to the second position.
            if (i == 1 && code == 118) {
                count = 1;
                break;
            }

            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }

            double d1 = getNumber(t1);
            if (Double.isNaN(d1)) {
                return;
            }
            // Negative values are rejected with code 12 before cdfDifference sees them.
            if (d1 < 0) {
                reportError((short) 12);
                return;
            }
            if (i == 0) {
                b = d1;
            } else {
                c = d1;
            }
        }
        // With two arguments a takes the first and b the second, so (1, 2) gives cdfDifference(1,
        // 2); with one argument x it is cdfDifference(0, x).
        if (count != 1) {
            a = b;
            b = c;
        }
        setResult(cdfDifference(a, b));
    }

    /** 第一类修正贝塞尔函数 {@code I_1(x)} 的带符号实现（奇函数）。 */
    private double besselI1Signed(double val) {
        // The approximation runs on |x| and the sign is restored at the end, since I1 is odd.
        double val2 = Math.abs(val);
        double ans;
        if (val2 < 3.75) {
            // y uses val rather than val2, but it is squared next, so the sign has no effect.
            double y = val / 3.75;
            y = y * y;
            ans = val2 * (y * (0.87890594 +
                    y * (0.51498869 + y * (0.15084934 +
                            y * (0.02658733 + y * (0.00301532 +
                                    y * 0.00032411)))))
                    + 0.5);
        } else {
            double z = 3.75 / val2;
            ans = (0.39894228 + z * (-0.03988024 + z * (-0.00362018 + z * (0.00163801 +
                    z * (-0.01031555 + z * (0.02282967 + z * (-0.02895312 +
                            z * (0.01787654 - 0.00420059 * z))))))))
                    * (Math.exp(val2) / Math.sqrt(val2));
        }
        return (val < 0 ? -ans : ans);
    }

    // Bessel function of the second kind of order 0
    private double besselY0(double val) {
        double yy;
        // Below 8 a rational function of x squared plus a multiple of J0(x)·ln(x); callers
        // guarantee x > 0, so the logarithm is finite.
        if (val < 8) {
            yy = (val * val);
            return (-2957821389.0 + yy * (7062834065.0 + yy * (-512359803.6 +
                    yy * (10879881.29 + yy * (-86327.92757 + yy * 228.4622733))))) /
                    (40076544269.0 + yy * (745249964.8 + yy * (7189466.438 +
                            yy * (47447.2647 + yy * (226.1030244 + yy * 1.0))))) +
                    0.636619772 * besselJ0Abs(val) * Math.log(val);
        } else {
            // Above 8 the same amplitude-and-phase form as J0, with sin and cos exchanged.
            double zz = 8.0 / val;
            double xx = val - 0.785398164;
            double yy3 = zz * zz;
            return Math.sqrt(0.636619772 / val) * (Math.sin(xx) *
                    (1 + yy3 * (-0.001098628627 + yy3 * (2.734510407e-05 +
                            yy3 * (-2.073370639e-06 + yy3 * 2.093887211e-07))))
                    + zz * Math.cos(xx) * (-0.01562499995 + yy3 * (0.0001430488765 +
                    yy3 * (-6.911147651e-06 + yy3 * (7.621095161e-07 +
                            yy3 * (-9.34945152e-08))))));
        }
    }

    /**
     * 第一个参数不小于第二个参数（缺省为 0）时结果为 1，否则为 0。
     */
    private void evaluateGreaterEqual(ArrayList<Token> args, short c1) {
        // The first argument goes to b and the second to a; a stays 0 when one argument is given.
        double a = 0;
        double b = 0;
        int count = args.size();
        if (count == 0) {
            reportError((short) 9);
            return;
        } else if (count > 2) {
            reportError((short) 7);
            return;
        }
        for (int i = 0; i < count; i++) {
            Token t1 = args.get(i);
            short code = t1.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            double d1 = getNumber(t1);
            if (Double.isNaN(d1)) {
                return;
            }
            if (i == 0) {
                b = d1;
            } else {
                a = d1;
            }
        }
        // One argument 5 gives 5 ≥ 0, so 1; arguments (2, 3) give 0.
        setResult((b >= a ? 1 : 0));
    }

    // Bessel function of the first kind of order 0, for any sign of x
    private double besselJ0Abs(double val) {
        // Takes the absolute value first; besselY0 uses this form for J0.
        val = Math.abs(val);
        double yy, yy3;
        if (val < 8) {
            yy = (val * val);
            return (57568490574.0 + yy * (-13362590354.0 + yy * (651619640.7 +
                    yy * (-11214424.18 + yy * (77392.33017 + yy * (-184.9052456))))))
                    / (57568490411.0 + yy * (1029532985.0 + yy * (9494680.718 +
                    yy * (59272.64853 + yy * (267.8532712 + yy * 1.0)))));
        } else {
            yy = 8.0 / val;
            yy3 = yy * yy;
            double xx = val - 0.785398164;
            return Math.sqrt(0.636619772 / val) * (Math.cos(xx) *
                    (1 + yy3 * (-0.001098628627 + yy3 * (2.734510407e-05 +
                            yy3 * (-2.073370639e-06 + yy3 * 2.093887211e-07))))
                    - yy * Math.sin(xx) * (-0.01562499995 + yy3 * (0.0001430488765 +
                    yy3 * (-6.911147651e-06 + yy3 * (7.621095161e-07 +
                            yy3 * (-9.34935152e-08))))));
        }
    }

    /** 复数的一元运算：只有一个参数 */
    private void evaluateComplexOp(ArrayList<Token> args, short c1) {
        // st1 stays empty unless the parsed text carried a suffix, so suffix-less input gives
        // suffix-less output.
        double a = 0;
        double b = 0;
        String st1 = "";
        int count = args.size();
        if (count > 1) {
            reportError((short) 7);
            return;
        } else if (count == 0) {
            reportError((short) 9);
            return;
        }

        {
            Token t1 = args.get(0);
            short code = t1.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            // Unlike evaluateComplex, a null text here pushes code 7.
            String st = getText(t1);
            if (st == null) {
                reportError((short) 7);
                return;
            }

            if (st.equals("")) {
                a = 0;
                b = 0;
            } else {
                // Any text parseComplex rejects is reported as code 12.
                double[] result = parseComplex(st);
                if (Double.isNaN(result[3])) {
                    reportError((short) 12);
                    return;
                }
                a = result[0];
                b = result[1];
                st1 = suffixText(result[2]);
            }
        }
        switch (c1) {
            // 模
            case 755: {
                // When one part is zero the other's absolute value is the modulus; a = 1e200, b =
                // 0 gives 1e200, where squaring would overflow.
                double dd = 0;
                if (b == 0) {
                    dd = Math.abs(a);
                } else if (a == 0) {
                    dd = Math.abs(b);
                } else {
                    dd = Math.sqrt(a * a + b * b);
                    // Only the squared path can overflow, so only it is checked.
                    if (Double.isInfinite(dd) || Double.isNaN(dd)) {
                        reportError((short) 12);
                        return;
                    }
                }
                setResult(dd);
                break;
            }
            // 虚部
            case 756: {
                setResult(b);
                break;
            }
            // 辐角
            case 757: {
                // The argument of zero is undefined and is reported as code 8, matching
                // isErrorArg's result for a missing argument.
                if (a == 0 && b == 0) {
                    reportError((short) 8);
                    return;
                }
                double t = Math.atan2(b, a);
                if (Double.isInfinite(t) || Double.isNaN(t)) {
                    reportError((short) 12);
                    return;
                }
                setResult(t);
                break;
            }
            // 共轭
            case 758: {
                // Conjugate negates the imaginary part and keeps the suffix: "3+4i" becomes
                // "3-4i".
                String result = formatComplex(a, -b, st1);
                setText(result);
                break;
            }
            // 余弦
            case 759: {
                // cos(a + bi) = cos a·cosh b - i·sin a·sinh b; checking sinh first also bounds b
                // for cosh, which uses the same argument.
                double t = hyperbolicSinh(b);
                if (Double.isNaN(t) || Double.isInfinite(t)) {
                    reportError((short) 12);
                    return;
                }
                double x = Math.cos(a);
                String result = formatComplex(hyperbolicCosh(b) * x, -t * Math.sin(a), st1);
                setText(result);
                break;
            }
            // 指数
            case 761: {
                // exp(a + bi) = e^a·(cos b + i·sin b); only overflow to infinity is checked.
                double t1 = Math.cos(b) * Math.exp(a);
                double t = Math.sin(b) * Math.exp(a);
                if (Double.isInfinite(t1) || Double.isInfinite(t)) {
                    reportError((short) 12);
                    return;
                }
                String result = formatComplex(t1, t, st1);
                setText(result);
                break;
            }
            // 对数
            case 762:
            case 763:
            case 764: {
                // The logarithm of zero is reported as code 12 before any base is applied.
                if (a == 0 && b == 0) {
                    reportError((short) 12);
                    return;
                }
                String result = null;
                switch (c1) {
                    case 762: {
                        // Math.E is neither 2 nor 10, so formatComplexBase keeps a factor of 1 and
                        // returns the natural logarithm.
                        result = formatComplexBase(a, b, st1, Math.E);
                        break;
                    }
                    case 763: {
                        result = formatComplexBase(a, b, st1, 10);
                        break;
                    }
                    case 764: {
                        result = formatComplexBase(a, b, st1, 2);
                        break;
                    }
                }
                if (result == null) {
                    reportError((short) 12);
                } else {
                    setText(result);
                }
                break;
            }
            // 实部
            case 767: {
                setResult(a);
                break;
            }
            // 正弦
            case 768: {
                // sin(a + bi) = sin a·cosh b + i·cos a·sinh b, with the same sinh guard as the
                // cosine case.
                double t = hyperbolicSinh(b);
                if (Double.isNaN(t) || Double.isInfinite(t)) {
                    reportError((short) 12);
                    return;
                }
                double x = Math.sin(a);
                String result = formatComplex(hyperbolicCosh(b) * x, t * Math.cos(a), st1);
                setText(result);
                break;
            }
            // 平方根
            case 769: {
                double dd = 0;
                // A real input is handled directly: a positive value gives its real root, zero
                // gives "0", and a negative value gives imaginary part sqrt(-a) with the real part
                // dd times a fixed small factor.
                if (b == 0) {
                    if (a > 0) {
                        setText(formatComplex(Math.sqrt(a), 0, st1));
                    } else if (a == 0) {
                        setText("0");
                    } else {
                        dd = Math.sqrt(-a);
                        setText(formatComplex(dd * 6.12303176911189e-17, dd, st1));
                    }
                    return;
                }
                // General case: the modulus is computed by squaring, and overflow is reported as
                // code 12.
                double abs = Math.sqrt(a * a + b * b);
                if (Double.isInfinite(abs)) {
                    reportError((short) 12);
                    return;
                }
                if (abs == 0) {
                    setText("0");
                    return;
                }
                // The principal root is sqrt(|z|)·(cos θ/2 + i·sin θ/2); for 3+4i, |z| = 5 and the
                // parts come out at about 2 and 1, i.e. near "2+i".
                dd = 0.5 * Math.atan2(b, a);
                String result = formatComplex(Math.sqrt(abs) * Math.cos(dd),
                        Math.sqrt(abs) * Math.sin(dd), st1);
                setText(result);
                break;
            }
        }
    }

    // Bessel function of the second kind of order 1
    private double besselY1(double val) {
        // Below 8 a rational function times x plus a multiple of (J1(x)·ln x - 1/x); above 8 the
        // J1 amplitude-and-phase form with sin and cos exchanged.
        double yy;
        if (val < 8) {
            double y = val * val;
            return val * (-4900604943000.0 + y * (1275274390000.0 + y *
                    (-51534381390.0 + y * (734926455.1 + y * (-4237922.726 + y * 8511.937935))))) /
                    (24995805700000.0 + y * (424441966400.0 + y * (3733650367.0 +
                            y * (22459040.02 + y * (102042.605 + y * (354.9632885 + y)))))) +
                    0.636619772 * (besselJ1Signed(val) * Math.log(val) - 1 / val);
        } else {
            double z = 8.0 / val;
            yy = z * z;
            double xx = val - 2.356194491;
            return Math.sqrt(0.636619772 / val) * (Math.sin(xx) *
                    (1 + yy * (0.00183105 + yy * (-3.516396496e-05 + yy * (2.457520174e-06 + yy * (-2.40337019e-07))))) +
                    z * Math.cos(xx) * (0.04687499995 + yy * (-0.0002002690873 +
                            yy * (8.449199096e-06 + yy * (-8.8228987e-07 +
                                    yy * 1.05787412e-07))))
            );
        }
    }

    /** 复数的乘方：第一个参数为复数，第二个为指数 */
    private void evaluateComplexPower(ArrayList<Token> args, short c1) {
        double a = 0;
        double b = 0;
        // power stays 0 until the second argument is read; the count check below ensures it was
        // supplied.
        double power = 0;
        String st = "";

        int count = args.size();
        if (count > 2) {
            reportError((short) 7);
            return;
        }
        for (int i = 0; i < count; i++) {
            Token t1 = args.get(i);
            short code = t1.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            // The first argument is complex text and the second the numeric exponent.
            if (i == 0) {
                String st1 = getText(t1);
                if (st1 == null) {
                    return;
                }
                if (st1.equals("")) {
                    a = 0;
                    b = 0;
                } else {
                    double[] result = parseComplex(st1);
                    if (Double.isNaN(result[3])) {
                        reportError((short) 12);
                        return;
                    }
                    a = result[0];
                    b = result[1];
                    st = suffixText(result[2]);
                }
            } else {
                power = getNumber(t1);
                if (Double.isNaN(power)) {
                    return;
                }
            }
        }
        if (count < 2) {
            reportError((short) 9);
            return;
        }
        // A zero real part is replaced by b times a tiny constant, so the argument below is taken
        // from a nonzero real part; with b also zero the value stays 0.
        a = (a == 0 ? b * 6.72256846544206E-15 : a);
        double dd = 0;
        if (b == 0) {
            dd = Math.abs(a);
        } else {
            dd = Math.sqrt(a * a + b * b);
        }
        // A zero base with a zero or negative exponent, such as ("0", -1), and a modulus that
        // overflowed are both reported as code 12.
        if ((dd == 0 && power <= 0) || Double.isInfinite(dd) || Double.isNaN(dd)) {
            reportError((short) 12);
            return;
        }
        double t = Math.atan2(b, a) * power;   //辐角乘以指数
        double pdd = Math.pow(dd, power);//模的乘方
        if (Double.isInfinite(t) || Double.isNaN(t) || Double.isInfinite(pdd) || Double.isNaN(pdd)) {
            reportError((short) 12);
            return;
        }
        // De Moivre: z^p = |z|^p·(cos pθ + i·sin pθ); for 1+i squared, |z|^2 = 2 and pθ = π/2,
        // giving a real part near 0 and an imaginary part of 2.
        a = pdd * (Math.cos(t));
        b = pdd * (Math.sin(t));
        String result = formatComplex(a, b, st);
        setText(result);
    }

    /** 第一类贝塞尔函数 {@code J_1(x)} 的带符号实现（奇函数）。 */
    // Bessel function of the first kind of order 1
    private double besselJ1Signed(double val) {
        // J1 is odd: the rational branch uses x directly and keeps its sign, while the
        // large-argument branch works on |x| and negates at the end.
        double val2 = Math.abs(val);
        double yy, yy3;
        double ans;
        if (val2 < 8) {
            yy = (val * val);
            ans = val * (72362614232.0 + yy * (-7895059235.0 + yy * (242396853.1 +
                    yy * (-2972611.439 + yy * (15704.4826 + yy * (-30.16036606))))))
                    / (144725228442.0 + yy * (2300535178.0 + yy * (18583304.74 +
                    yy * (99447.43394 + yy * (376.9991397 + yy * 1.0)))));
        } else {
            yy = 8.0 / val2;
            yy3 = yy * yy;
            val2 = val2 - 2.356194491;
            ans = Math.sqrt(0.636619772 / Math.abs(val)) * (Math.cos(val2) *
                    (1 + yy3 * (0.00183105 + yy3 * (-3.516396496e-05 + yy3 * (2.457520174e-06 + yy3 * (-2.40337019e-07))))) -
                    yy * Math.sin(val2) * (0.04687499995 + yy3 * (-0.0002002690873 +
                            yy3 * (8.449199096e-06 + yy3 * (-8.8228987e-07 + yy3 * 1.05787412e-07))))
            );
            if (val < 0) {
                ans = -ans;
            }
        }
        return ans;
    }

    // 复数相减或相除
    private void evaluateComplexSubDiv(ArrayList<Token> args, short c1) {
        double a1 = 0, b1 = 0, a2 = 0, b2 = 0;
        // Suffixes default to 0 and are set to -1 when an operand gives no suffix.
        double suffix1 = 0, suffix2 = 0;
        int count = args.size();
        if (count > 2) {
            reportError((short) 7);
            return;
        } else if (count == 0) {
            reportError((short) 9);
            return;
        }
        for (int i = 0; i < count; i++) {
            Token t = args.get(i);
            short code = t.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            // A null text pushes code 7 here.
            String st = getText(t);
            if (st == null) {
                reportError((short) 7);
                return;
            }
            if (st.equals("")) {
                if (i == 0) {
                    a1 = 0;
                    b1 = 0;
                    suffix1 = -1;
                } else {
                    a2 = 0;
                    b2 = 0;
                    suffix2 = -1;
                }
                continue;
            }
            // Parsing failures of either operand are reported as code 12.
            double[] result = parseComplex(st);
            if (Double.isNaN(result[3])) {
                reportError((short) 12);
                return;
            }
            if (i == 0) {
                a1 = result[0];
                b1 = result[1];
                suffix1 = result[2];
            } else {
                a2 = result[0];
                b2 = result[1];
                suffix2 = result[2];
            }
        }
        // One operand is not enough for subtraction or division.
        if (count < 2) {
            reportError((short) 9);
            return;
        }
        // Mixed i and j operands, such as "1+i" with "2+j", fail with code 12.
        String result = encodeSuffix(suffix1, suffix2);
        if (result == null) {
            reportError((short) 12);
            return;
        }
        // 770 is subtraction, done part by part: (5+3i) - (2+i) gives "3+2i"; the other code
        // routed here, 760, divides.
        if (c1 == 770) {
            result = formatComplex(a1 - a2, b1 - b2, result);
            setText(result);
            return;
        }

        // a3 为商的虚部，b3 为商的实部
        double a3 = 0, b3 = 0;
        // Dividing by b2·i: (a1 + b1·i)/(b2·i) = b1/b2 - (a1/b2)·i; a zero divisor is code 12.
        if (a2 == 0) {
            if (b2 == 0) {
                reportError((short) 12);
                return;
            }
            a3 = (-a1) / b2;
            b3 = (b1) / b2;
        } else {
            // Dividing by a real a2 divides both parts by it.
            if (b2 == 0) {
                a3 = b1 / a2;
                b3 = (a1) / a2;
            } else {
                // Both operands are scaled by their largest absolute part so the squares in the
                // denominator stay near 1; (1+2i)/(3+4i) has ratio 2/4 = 0.5, denominator 1.5625,
                // and gives 0.44 + 0.08i.
                double absMax1 = Math.max(Math.abs(a1), Math.abs(b1));
                double relA1 = a1 / absMax1;
                double relB1 = b1 / absMax1;
                double absMax2 = Math.max(Math.abs(a2), Math.abs(b2));
                double relA2 = a2 / absMax2;
                double relB2 = b2 / absMax2;
                double denominator = relA2 * relA2 + relB2 * relB2;
                if (Double.isInfinite(denominator) || Double.isNaN(denominator)) {
                    reportError((short) 12);
                    return;
                }
                double absRelation = absMax1 / absMax2;
                a3 = (relB1 * relA2 - relA1 * relB2) / denominator * absRelation;
                b3 = (relA1 * relA2 + relB1 * relB2) / denominator * absRelation;
            }
        }

        if (Double.isInfinite(a3) || Double.isInfinite(b3) || Double.isNaN(a3) || Double.isNaN(b3)) {
            reportError((short) 12);
            return;
        }
        // b3 is the real part and a3 the imaginary part, hence the order of arguments.
        result = formatComplex(b3, a3, result);
        setText(result);
    }

    // Hyperbolic cosine
    private double hyperbolicCosh(double val) {
        // Computed as (e^x + 1/e^x)/2 from one power; callers check sinh with the same argument
        // first, which keeps this from overflowing.
        double ex = Math.pow(Math.E, val);
        return (ex + 1.0 / ex) / 2;
    }

    /** 对所有参数中的复数求和或求积，参数可为数组或引用 */
    private void evaluateComplexAggregate(ArrayList<Token> args, short c1) {
        int number, count = args.size();
        if (count == 0) {
            reportError((short) 9);
            return;
        }
        // 766 selects the product and the remaining code, 771, the sum.
        if (c1 == 766) {
            number = 1;
        } else {
            number = 0;
        }
        double a = 0, b = 0, a2 = 0, t = -1;
        // The resolver's shared list is cleared before use so nothing left from an earlier call
        // becomes a term.
        FormulaCalculator.StringList list = resolver.getStringList();
        list.clear();
        for (int i = 0; i < count; i++) {
            Token t1 = args.get(i);
            short code = t1.getCode();
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            // A missing first argument is code 9; missing later arguments are passed on to
            // evaluateRef.
            if (code == 118 && i == 0) {
                reportError((short) 9);
                return;
            }
            // Every argument appends to the same list; null means an error was pushed or the text
            // could not be read.
            list = evaluateRef(t1, code, number == 1, list);
            if (list == null) {
                return;
            }
        }
        // Identity element: 0 for the sum, 1 for the product.
        if (number == 0) {
            a = 0;
        } else {
            a = 1;
        }
        b = 0;
        count = list.size();
        for (int i = 0; i < count; i++) {
            String st = list.get(i);
            // A null entry, from a missing argument in a product, sets the running product to 0,
            // and every later factor keeps it at 0; the sum skips it.
            if (st == null) {
                if (number == 1) {
                    a = b = 0;
                }
                continue;
            }
            double[] result = parseComplex(st);
            if (Double.isNaN(result[3])) {
                reportError((short) 12);
                return;
            }
            // The first entry with a suffix fixes i or j; suffix-less entries leave t at -1, so
            // "3", "2i", "1+j" set t to 0 and then fail on j with code 7.
            if (t == -1) {
                t = result[2];
            } else if (t == 0) {
                if (result[2] == 1) {
                    reportError((short) 7);
                    return;
                }
            } else {
                // This branch is t = 1 (j), where an i entry conflicts.
                if (result[2] == 0) {
                    reportError((short) 7);
                    return;
                }
            }
            if (number == 0) {
                a = a + result[0];
                b = b + result[1];
            } else {
                // (a + bi)(c + di) = (ac - bd) + (ad + bc)i, with the old real part kept in a2
                // because a is overwritten first; (1+i)(1-i) gives 2.
                a2 = a;
                a = a * result[0] - b * result[1];
                b = a2 * result[1] + b * result[0];
            }
            if (Double.isNaN(a) || Double.isNaN(b) || Double.isInfinite(a) || Double.isInfinite(b)) {
                reportError((short) 12);
                return;
            }
        }
        // With no suffix seen t is still -1 and the result has no suffix.
        String result = formatComplex(a, b, suffixText(t));
        setText(result);
    }

    // Hyperbolic sine
    private double hyperbolicSinh(double val) {
        // Arguments beyond the bound give NaN instead of an overflowed power; callers turn it into
        // code 12.
        if (val > 709.782712893384 || val < -709.782712893384) {
            return Double.NaN;
        }
        double ex = Math.pow(Math.E, val);
        return (ex - 1.0 / ex) / 2.0;
    }

    /**
     * 在二、八、十六进制之间互相转换，第二个参数为可选位数。
     */
    private void evaluateDecToBase(ArrayList<Token> args, short c1) {
        String st = null;
        // A NaN width means no width was given.
        double a = Double.NaN;
        int base1 = 2, base2;
        int count = args.size();
        if (count > 2) {
            reportError((short) 7);  //言明参数多了
            return;
        }
        if (count == 0) {
            reportError((short) 9);   //言明参数少
            return;
        }

        // 741 binary to octal, 742 binary to hexadecimal, 752 hexadecimal to binary, 772 octal to
        // binary, 774 octal to hexadecimal, and otherwise (754) hexadecimal to octal.
        if (c1 == 741) {
            base2 = 8;
        } else if (c1 == 742) {
            base2 = 16;
        } else if (c1 == 752) {
            base1 = 16;
            base2 = 2;
        } else if (c1 == 772) {
            base1 = 8;
            base2 = 2;
        } else if (c1 == 774) {
            base1 = 8;
            base2 = 16;
        } else {
            base1 = 16;
            base2 = 8;
        }

        for (int i = 0; i < count; i++) {
            Token t1 = args.get(i);
            short code = t1.getCode();
            // A missing second argument ends the loop and leaves the width as NaN; this check
            // cannot fire for the first argument.
            if (i == 1 && code == 118) {
                break;
            }
            if (CellValueCalc.isErrorCode(code)) {
                reportError(code);
                return;
            }
            if (isErrorArg(code, c1)) {
                return;
            }
            if (i == 0) {
                st = getText(t1);
                if (st == null) {
                    reportError((short) 7);
                    return;
                }
            } else {
                a = getNumber(t1);
                if (Double.isNaN(a)) {
                    return;
                }
            }
        }
        // st is non-null here: count is at least 1 and the first iteration either returned or set
        // it.
        long longst = parseBase(st, base1);
        if (longst == 0x7fffffff) {
            reportError((short) 12);
            return;
        }
        // The value keeps its two's complement reading across bases: hexadecimal "FFFFFFFFFF" (-1)
        // becomes binary "1111111111", while hexadecimal "200" (512) exceeds the binary range and
        // gives code 12.
        String result = toBaseText(longst, base2, a);
        if (result == null) {
            reportError((short) 12);
            return;
        }
        setText(result);
    }

    /** 复数中后缀的显示，i,j */
    private String suffixText(double d1) {
        // -1 means no suffix; 0 and 1 become "i" and "j" through character code 105.
        if (d1 == -1) {
            return "";
        }
        return String.valueOf((char) (d1 + 105));
    }

    /**
     * 向求值栈压入一个数值结果。
     */
    private void setResult(double a) {
        context.pushFiniteNumber(a);
    }

    /**
     * 分发入口：按函数编号调用对应的求值方法。
     */
    void dispatch(short ftab, ArrayList<Token> args){
        // Codes not listed push nothing at all.
        switch (ftab) {
            // 转成10进制
            case 740:
            case 753:
            case 773:
                evaluateFromBase(args, ftab);
                break;
            // 2进制，8进制，16进制互转
            case 741:
            case 742:
            case 752:
            case 754:
            case 772:
            case 774:
                evaluateDecToBase(args, ftab);
                break;
            case 743:
                evaluateComplex(args, ftab);
                break;
            case 744:
                evaluateConvert(args, ftab);
                break;
            // 10进制转成2进制，8进制，16进制
            case 745:
            case 746:
            case 747:
                evaluateToBase(args, ftab);
                break;
            case 748:
                evaluateDelta(args, ftab);
                break;
            case 749:
                evaluateCdfDifferenceList(args, ftab);
                break;
            case 750:
                evaluateComplement(args, ftab);
                break;
            case 751:
                evaluateGreaterEqual(args, ftab);
                break;
            // 一个参数的运算复数
            case 755:
            case 756:
            case 757:
            case 758:
            case 759:
            case 761:
            case 762:
            case 763:
            case 764:
            case 767:
            case 768:
            case 769:
                evaluateComplexOp(args, ftab);
                break;
            // 两个参数的复数运算
            case 760:
            case 770:
                evaluateComplexSubDiv(args, ftab);
                break;
            case 765:
                evaluateComplexPower(args, ftab);
                break;
            case 766:
            case 771:
                evaluateComplexAggregate(args, ftab);
                break;
            case 775:
            case 776:
            case 777:
            case 778:
                evaluateCombinatorial(args, ftab);
                break;
            default:
                break;
        }
    }

    // Modified Bessel function of the second kind of order 0
    private double besselK0(double val) {
        // For x up to 2 the result is -ln(x/2)·I0(x) plus a series in x²/4; above 2 it is
        // exp(-x)/sqrt(x) times a polynomial in 2/x. evaluateCombinatorial guarantees x > 0.
        if (val <= 2) {
            double y = val * val / 4;
            return -Math.log(val / 2) * besselI0Abs(val) + (-0.57721566 + y * (0.42278420 +
                    y * (0.23069756 + y * (0.03488590 +
                            y * (0.00262698 + y * (0.00010750 + y * 0.00000740))))));
        } else {
            double y = 2 / val;
            return Math.exp(-val) / Math.sqrt(val) * (1.25331414 + y * (-0.07832358 + y * (0.02189568 +
                    y * (-0.01062446 + y * (0.00587872 + y * (-0.00251540 +
                            y * 0.00053208))))));
        }
    }

    /** 1 减去从 0 到参数的累积差值，参数须非负 */
    private void evaluateComplement(ArrayList<Token> args, short c1) {
        // a stays 0, so the lower value is always 0.
        double a = 0;
        double b = 0;
        int count = args.size();
        if (count == 0) {
            reportError((short) 9);
            return;
        } else if (count > 1) {
            reportError((short) 7);
            return;
        }

        Token t1 = args.get(0);
        short code = t1.getCode();
        if (CellValueCalc.isErrorCode(code)) {
            reportError(code);
            return;
        }
        // A missing argument pushes 1 through isErrorArg's case for 750.
        if (isErrorArg(code, c1)) {
            return;
        }
        double d1 = getNumber(t1);
        if (Double.isNaN(d1)) {
            return;
        }
        // Negative arguments are code 12, as in evaluateCdfDifferenceList.
        if (d1 < 0) {
            reportError((short) 12);
            return;
        }
        {
            b = d1;
        }
        // 1 minus cdfDifference(0, x); for x above cdfDifference's bound the NaN is passed on
        // unchanged.
        setResult(1 - cdfDifference(a, b));
    }
}
