/*
 * Parses cell text into a double. It returns NaN for text that fails to parse, including null, for
 * infinite results, and when the written exponent plus the mantissa's exponent from
 * NumberFormatter2 falls outside -309 to 307. Magnitudes at or below 1e-309 become 0.
 */
package emo.commonkit.format;

public class NumberParser {
  public static double parseNumber(String text) {
    try {
      // 替换小数分隔符
      String tmp = text.replace(CellFormatUtil.getDecimalSeparator(), '.');
      // 转换成大写后再验证
      tmp = tmp.toUpperCase();
      int startPos = tmp.indexOf('E');
      if (startPos > 0) {
        short exp = (short) NumberFormatter2.exponentOf(Double.parseDouble(tmp.substring(0, startPos)));
        String itg = tmp.substring(startPos + 1);

        int itgInt = Integer.parseInt(itg.startsWith("+") ? itg.substring(1) : itg);
        itgInt += exp;
        if ((itgInt > 307) || (itgInt < -309)) {
          return Double.NaN;
        }
      }

      double d = Double.parseDouble(tmp);
      if (Double.isInfinite(d) || Double.isNaN(d)) {
        return Double.NaN;
      }
      return (Math.abs(d) <= 1.E-309D) ? 0.0D : d;
    } catch (Exception e) {}
    return Double.NaN;
  }
}
