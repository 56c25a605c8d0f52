/*
 * Evaluates the spreadsheet's date and time functions on serial day numbers. evaluate copies the
 * workbook's 1904-date flag into date1904 and then picks a handler by function id. Each handler
 * reads its operands through the FormulaCalculator held in evaluator and checks them against the
 * serial range of the active date system. It then pushes a number through setResult or an error
 * code through reportError onto the FormulaEvaluator context; a NaN operand makes it return
 * without pushing. Calendar splitting is left to EngineeringTables.toDateParts on 1900-system
 * serials, so 1904 serials are shifted by 1462 before splitting. daysInMonth is shared mutable
 * state whose February entry several methods overwrite, so a reader depends on the last writer.
 */
package emo.ss.formula;

import emo.commonkit.format.CellFormatUtil;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.ss.formula2.FunctionSyntax;
import emo.ss.formula2.ValueParser;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.Token;
import emo.ss1.attr.CellValueCalc;
import emo.style.IntArrayList;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import emo.ss.formula.calc.FormulaEvaluator;

/**
 * 用于求解关于日期型的公式
 *
 */
public class DateFunctions {

  /**
   * Receives every result and error through setResult and reportError, and supplies the sheet for
   * range iteration.
   */
  private FormulaEvaluator context;
  /**
   * The context's resolver, used to turn tokens into numbers, text, values and holiday lists.
   */
  private FormulaCalculator evaluator;
  /**
   * Reused by currentSerial so each call only resets its time instead of allocating a new Date.
   */
  private Date currentDate;
  /**
   * Captured once at construction, so currentSerial keeps using this zone even if the JVM default
   * changes later.
   */
  private TimeZone homeTimeZone;
  /**
   * Refreshed from evaluator.use1904Dates at the start of every evaluate call; handlers and
   * helpers read it instead of taking a parameter.
   */
  private boolean date1904;
  /**
   * Month lengths in calendar order; index 1 (February) is rewritten to 28 or 29 by the methods
   * that need a particular year.
   */
  private int[] daysInMonth;

  DateFunctions( FormulaEvaluator context) {
    currentDate = new Date();
    homeTimeZone = TimeZone.getDefault();
    daysInMonth = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    this.context = context;
    // Taken once here, so the calculator must already be attached to the context when this object
    // is built.
    this.evaluator = context.resolver;
  }

  /**
   * Callers treat a NaN result as a stop and return without pushing anything.
   */
  private double evaluateNumber(Token token) {
    return evaluator.evaluateDouble(token);
  }

  private double toNumber( Object value) {
    return evaluator.toNumber(value);
  }

  /**
   * Returns the local date and time as a serial whose fraction is the time of day, e.g. 12:00
   * local on 1970-01-02 gives 1.5 days plus 25569, that is 25570.5, in the 1900 system.
   */
  private double currentSerial(boolean date1904) {
    long time = System.currentTimeMillis();
    currentDate.setTime(time);
    boolean daylight = homeTimeZone.inDaylightTime(currentDate);
    // Daylight saving is tested at the current instant, so the DST savings are added only while
    // the zone is in summer time.
    time += daylight ? homeTimeZone.getRawOffset() + homeTimeZone.getDSTSavings() : homeTimeZone.getRawOffset();
    // milliseconds to days, shifted to the serial of 1970-01-01 in the active date system
    return time * 1.1574074074074074E-008D + (date1904 ? 24107 : 25569);
  }

  /**
   * Turns a serial into its whole day after rounding the fraction to the nearest second, so a time
   * that rounds up to 86400 seconds moves to the next day.
   */
  private int roundSerialDay( double value) {
    int serial = (int) value;
    double frac = (value - serial) * 86400.0D;
    int seconds = (int) frac;
    if(value >= 0.0D) {
      seconds = frac >= seconds + 0.5D ? seconds + 1 : seconds;
      // For example 10.9999999 gives 86399.99 seconds, which rounds to 86400 and returns 11, while
      // 10.4 returns 10.
      return seconds != 86400 ? serial : serial + 1;
    }
    seconds = frac <= seconds - 0.5D ? seconds - 1 : seconds;
    return seconds != 86400 ? serial : serial - 1;
  }

  /**
   * Counts the weekdays in the inclusive span between start and end, signed negative when start is
   * after end; e.g. start 8, end 1 gives one full week (5) plus serial 1, a weekend day, so -5.
   */
  private int countWorkdays( int start, int end, boolean date1904) {
    int lo = Math.min(start, end);
    int spanDays = Math.abs(end - start) + 1;
    // Each full seven-day block holds exactly five workdays whatever day it starts on, so only the
    // leftover days need testing.
    int whole = spanDays / 7 * 5;
    spanDays %= 7;
    int weekendDays = 0;
    // The leftover days are the first spanDays%7 days counted from the earlier date lo.
    for(int i = 0; i < spanDays; i++) {
      if(!isWorkday((lo + i) % 7, date1904))
        weekendDays++;
    }

    whole += spanDays - weekendDays;
    return start <= end ? whole : -whole;
  }

  /**
   * Converts a 1-based month index (1 is January of the base year) plus the day in pieces[2] into
   * a serial in the active date system, writing year and month into pieces as it goes.
   */
  private int dateFromMonthIndex( int pieces[], int months, boolean date1904, boolean eomonth) {
    int base = !date1904 ? 1900 : 1904;
    int residue = months % 12;
    int carry = months / 12;
    // A residue of 0 means December of the previous year: index 24 in the 1900 system gives year
    // 1901, month 12, not 1902, month 0.
    pieces[0] = base + (residue != 0 ? carry : carry - 1);
    pieces[1] = residue != 0 ? residue : 12;
    // Sets February for the target year, which the clamping below and the month summation rely on.
    daysInMonth[1] = FunctionSyntax.isLeapYear(pieces[0]) ? 29 : 28;
    // The end-of-month variant always takes the month's last day; otherwise a day past the month's
    // end is clamped, so the 31st moved into February becomes the 28th or 29th.
    if(eomonth)
      pieces[2] = daysInMonth[pieces[1] - 1];
    else
    if(pieces[2] > daysInMonth[pieces[1] - 1])
      pieces[2] = daysInMonth[pieces[1] - 1];
    if(pieces[0] < 2000) {
      if(date1904)
        pieces[2]--;
      for(int i = date1904 ? 1904 : 1900; i < pieces[0]; i++)
        pieces[2] += !FunctionSyntax.isLeapYear(i) ? 365 : 366;

    } else {
      // 36525 stands for the days of the years 1900 through 1999, so the year loop only has to run
      // from 2000; the 1904 system subtracts its 1462-day offset instead of the extra decrement.
      pieces[2] += 36525;
      if(date1904)
        pieces[2] -= 1462;
      for(int i = 2000; i < pieces[0]; i++)
        pieces[2] += !FunctionSyntax.isLeapYear(i) ? 365 : 366;

    }
    // Adds the full months before the target month of the target year, using the February length
    // set above.
    for(int i = 0; i < pieces[1] - 1; i++)
      pieces[2] += daysInMonth[i];

    return pieces[2];
  }

  /**
   * Builds a serial from year, month and day in the active system; month and day may overflow and
   * carry into later years, and the result or an error is pushed directly.
   */
  private void computeDate( long year, long month, long day, boolean base1904) {
    // Years below 1900 are treated as offsets from 1900 further down, so 99 becomes 1999.
    long yearValue = year % 65536L;
    if(yearValue < ((base1904 ? 4 : 0) - 2730) || yearValue > 12730L) {
      reportError((short) 12);
      return;
    }
    if(month < -32768L || month > 32766L) {
      reportError((short) 12);
      return;
    }
    if(day < -32768L) {
      reportError((short) 12);
      return;
    }
    // Large days are clamped rather than rejected; the final range check catches results past the
    // last allowed serial.
    if(day > 32767L)
      day = 32767L;
    long dateValue = day;
    // Month is turned into a month index from January 1900, e.g. (2021, 14, 1) gives 121*12+14 =
    // 1466, which the split below turns into February 2022.
    long carry = yearValue >= 1900L ? 0L : 1900L;
    long totalMonths = (yearValue + carry) - 1900L;
    month += totalMonths * 12L;
    // Index 0 is December 1899 and is accepted only in the 1900 system with day 30 or 31, giving 0
    // or 1.
    if(month == 0L) {
      if(!base1904 && (dateValue == 30L || dateValue == 31L))
        setResult(dateValue - 30L);
      else
        reportError((short) 12);
      return;
    }
    // 49 is January 1904 (4*12+1) and 97200 is December 9999 (8100*12), the first and last months
    // each system allows.
    if(month < (!base1904 ? 0 : 49) || month > 97200L) {
      reportError((short) 12);
      return;
    }
    long residue = month % 12L;
    carry = month / 12L;
    // As in dateFromMonthIndex, residue 0 is December of the previous year.
    carry = residue != 0L ? carry : carry - 1L;
    long serialYear = carry + 1900L;
    residue = residue != 0L ? residue : 12L;
    if(serialYear < 0L || serialYear > 9999L) {
      reportError((short) 12);
      return;
    }
    // February must match the target year before the month summation below reads it.
    daysInMonth[1] = FunctionSyntax.isLeapYear((int) serialYear) ? 29 : 28;
    for(int i = !base1904 ? 1900 : 1904; i < serialYear; i++)
      dateValue += !FunctionSyntax.isLeapYear(i) ? 365L : 366L;

    for(int i = 0; i < residue - 1L; i++)
      dateValue += daysInMonth[i];

    // The 1904 system counts from 1 Jan 1904 as 0, hence the extra decrement after summing from
    // 1904.
    dateValue += base1904 ? -1L : 0L;
    if(dateValue < 0L || dateValue > (base1904 ? 2957003L : 2958465L)) {
      reportError((short) 12);
      return;
    } else {
      setResult(dateValue);
      return;
    }
  }

  /**
   * Parses the text operand into a serial with the sheet's parser; function 394 keeps only the
   * fraction, every other id keeps the truncated whole part, e.g. 36526.75 gives 0.75 or 36526.
   */
  private void evalValue( DoorsDocument wb, ArrayList<Token> operands, short function) {
    Token argument = operands.get(0);
    short optype = argument.getCode();
    if(CellValueCalc.isErrorCode(optype)) {
      reportError(optype);
      return;
    }
    Object foo = evaluator.evaluateValue(argument);
    if((foo instanceof String)) {
      String text = (String) foo;
      double value = ValueParser.calcNumberIn(text.trim(), evaluator.getSheet2(wb));
      // A string that cannot be parsed and any non-string value both report error code 7.
      if(Double.isNaN(value))
        reportError((short) 7);
      else
      if(function == 394)
        setResult(value - (long) value);
      else
        setResult((long) value);
    } else {
      reportError((short) 7);
    }
  }

  /**
   * Counts weekdays between two dates, minus distinct weekday holidays inside the span, pushing a
   * negative count when the end precedes the start.
   */
  private void evalNetworkDays( ArrayList<Token> operands) {
    int heads = operands.size();
    if(heads > 3) {
      reportError((short) 7);
      return;
    }
    if(heads == 0) {
      reportError((short) 9);
      return;
    }
    int prefixCount = Math.min(heads, 2);
    int ordinals[] = new int[2];
    for(int i = 0; i < prefixCount; i++) {
      Token argument = operands.get(i);
      short optype = argument.getCode();
      double value = evaluateNumber(argument);
      if(Double.isNaN(value))
        return;
      if(value < 0.0D || value > (date1904 ? 2957003 : 2958465)) {
        reportError((short) 12);
        return;
      }
      // Operands with token code 109 are rounded to the nearest second first; other codes are
      // truncated to the day.
      int rounded = optype != 109 ? (int) value : roundSerialDay(value);
      ordinals[i] = rounded;
    }

    // Holds one zero entry when no holiday operand is given, so the holiday loop below still runs
    // once.
    int holidaySerials[] = new int[1];
    if(heads == 3) {
      Token argument = operands.get(2);
      short optype = argument.getCode();
      if(CellValueCalc.isErrorCode(optype)) {
        reportError(optype);
        return;
      }
      // The list comes from the calculator and is shared, so it is cleared before collectValues
      // fills it.
      IntArrayList holidayBuffer = evaluator.getObjectList();
      holidayBuffer.clear();
      if(!collectValues(argument, holidayBuffer, date1904))
        return;
      holidaySerials = holidayBuffer.toArray();
    }
    // One operand is rejected only after the operand loop, since with one operand no holiday
    // argument is read.
    if(heads == 1) {
      reportError((short) 9);
      return;
    }
    int holidayCount = holidaySerials.length;
    int workdaySum = countWorkdays(ordinals[0], ordinals[1], date1904);
    if(holidayCount > 0) {
      boolean skip[] = new boolean[holidayCount];
      // A holiday inside the span on a workday moves the count one step toward zero; later
      // duplicates of the same serial are marked in skip so each date is subtracted once.
      for(int i = 0; i < holidayCount; i++) {
        if(holidaySerials[i] >= (ordinals[1] >= ordinals[0] ? ordinals[0] : ordinals[1]) &&
           holidaySerials[i] <= (ordinals[1] >= ordinals[0] ? ordinals[1] : ordinals[0]) &&
           isWorkday(holidaySerials[i], date1904) && !skip[i]) {
          workdaySum += ordinals[1] >= ordinals[0] ? -1 : 1;
          for(int j = i + 1; j < holidayCount; j++)
            if(holidaySerials[i] == holidaySerials[j])
              skip[j] = true;

        }
      }

    }
    setResult(workdaySum);
  }

  /**
   * Extracts hour, minute or second from the time fraction of a serial, chosen by the function id.
   */
  private void evalTimePart( ArrayList<Token> operands, short function) {
    Token argument = operands.get(0);
    short optype = argument.getCode();
    if(CellValueCalc.isErrorCode(optype)) {
      reportError(optype);
      return;
    }
    double value = evaluateNumber(argument);
    if(Double.isNaN(value))
      return;
    if(value < 0.0D || value > (date1904 ? 2957003 : 2958465)) {
      reportError((short) 12);
      return;
    }
    // 387 gives hours, 388 minutes, any other id seconds; e.g. 0.6 is 51840 seconds, giving hour
    // 14, minute 24 and second 0.
    double result = function != 387 ? function != 388 ? roundSeconds(value) % 60 : roundSeconds(value) % 3600 / 60 : roundSeconds(value) / 3600 % 24;
    setResult(result);
  }

  /**
   * Moves a date by a whole number of months and pushes the resulting serial, either keeping the
   * day (clamped to the month's length) or jumping to the month's last day when eomonth is true.
   */
  private void evalMonthOffset( ArrayList<Token> operands, boolean eomonth) {
    int heads = operands.size();
    if(heads > 2) {
      reportError((short) 7);
      return;
    }
    if(heads == 0) {
      reportError((short) 9);
      return;
    }
    int amount = 0;
    int serial = 0;
    for(int i = 0; i < heads; i++) {
      Token argument = operands.get(i);
      short optype = argument.getCode();
      double value = 0.0D;
      // Token code 109 is read as text and parsed with ValueParser.calcValue; a parse failure
      // reports error code 7 here rather than leaving it to the numeric path.
      if(optype == 109) {
        String text = evalString(argument);
        value = ValueParser.calcValue(text);
        if(Double.isNaN(value)) {
          reportError((short) 7);
          return;
        }
      } else {
        value = evaluateNumber(argument);
        if(Double.isNaN(value))
          return;
      }
      if(i == 0) {
        // The start date is bounded by the 1900-system upper serial regardless of the active
        // system.
        if(value < 0.0D || value > 2.9584649999999999E+006D) {
          reportError((short) 12);
          return;
        }
        // Numeric 1904 serials are shifted onto the 1900 base that toDateParts expects.
        if(date1904 && optype != 109)
          value += 1462D;
      }
      int approx = optype != 109 ? (int) value : roundSerialDay(value);
      if(i == 0)
        serial = approx;
      else
        amount = approx;
    }

    if(heads == 1)
      reportError((short) 9);
    else {
      // The month index counts from the base year, e.g. 2021-01-15 plus 1 month in the 1900 system
      // gives 121*12+1+1 = 1454, which is February 2021: the 15th, or the 28th with eomonth.
      int pieces[] = EngineeringTables.toDateParts(serial);
      int months = pieces[0] - (date1904 ? 1904 : 1900);
      months *= 12;
      months += pieces[1];
      months += amount;
      if(months <= 0 || months > 97200) {
        reportError((short) 12);
        return;
      }
      int result = dateFromMonthIndex(pieces, months, date1904, eomonth);
      if(result < 0 || result > (!date1904 ? 2958465 : 2957003)) {
        reportError((short) 12);
        return;
      }
      // dateFromMonthIndex already counts from the active system's base (1904 serials start at
      // 0 for 1 Jan 1904), as the bound check above assumes.
      setResult(result);
    }
  }

  private void reportError( short code) {
    context.pushError(code);
  }

  /**
   * In the 1900 system serials whose remainder mod 7 is 0 or 1 are weekend days, so e.g. serial
   * 44200 (remainder 2) is a workday.
   */
  private boolean isWorkday( int serial, boolean date1904) {
    // Adding 6 is the same mod 7 as adding the 1462-day gap between the systems, so a 1904 serial
    // gets the weekday of its 1900 equivalent.
    int offset = date1904 ? serial + 6 : serial;
    offset %= 7;
    return offset != 0 && offset != 1;
  }

  /**
   * Appends the day serials of a holiday argument to values, rounding each to the nearest second;
   * returns false when evaluation should stop, after reporting an error or on a NaN value.
   */
  private boolean collectValues( Token argument, IntArrayList values, boolean date1904) {
    Object foo;

    short optype = argument.getCode();
    RangeCellIterator rci;
    label0:
    switch (optype) {
      default:
        reportError((short) 7);
        return false;

      // Token code 16 is a Grid of constants; each cell is checked and added row by row.
      case 16: // '\020'
        Grid block = (Grid) argument;
        int rows = block.rows;
        // Only the low 16 bits of cols hold the column count.
        int cols = block.cols & 0xffff;
        for(int r = 0; r < rows; r++)
          for(int c = 0; c < cols; c++) {
            foo = block.getCell(r, c);
            if((foo instanceof Boolean)) {
              reportError((short) 7);
              return false;
            }
            double sample = toNumber(foo);
            if(Double.isNaN(sample))
              return false;
            if(sample < 0.0D || sample > (date1904 ? 2957003 : 2958465)) {
              reportError((short) 12);
              return false;
            }
            values.add(roundSerialDay(sample));
          }

        break;

      // These token codes are walked cell by cell with the calculator's RangeCellIterator; an
      // iterator that fails to initialize adds nothing and still returns true.
      case 3: // '\003'
      case 4: // '\004'
      case 17: // '\021'
      case 18: // '\022'
        // The iterator instance is shared through the calculator and reset by init, so its state
        // must not be relied on after this call.
        rci = evaluator.tempStringsA;
        boolean check = rci.init(context.getSheet(), argument, false, true);
        if(!check)
          break;
        do {
          if(!check)
            break label0;
          foo = rci.getValue();
          if((foo instanceof Boolean)) {
            reportError((short) 7);
            return false;
          }
          double sample = toNumber(foo);
          if(Double.isNaN(sample))
            return false;
          if(sample < 0.0D || sample > (date1904 ? 2957003 : 2958465)) {
            reportError((short) 12);
            return false;
          }
          values.add(roundSerialDay(sample));
          // next returns false after the last cell, which ends the loop through the check at the
          // top.
          check = rci.next();
        } while(true);

      // A single scalar value is one date, added to the list as the range branch adds each cell.
      case 0: // '\0'
      case 1: // '\001'
      case 109: // 'm'
        double sample = evaluateNumber(argument);
        if(Double.isNaN(sample))
          return false;
        values.add(roundSerialDay(sample));
        break;

      // Token code 118 contributes a single serial 0.
      case 118: // 'v'
        values.add(0);
        break;
      }
    return true;
  }

  /**
   * Returns year, month, day, hour, minute and second of the current local time in the 1900
   * system, for callers outside formula evaluation.
   */
  public static int[] currentDateParts() {
    double currentSerial = currentLocalSerial(false);
    int wholeDays = (int) currentSerial;
    int parts[] = EngineeringTables.toDateParts(wholeDays);
    double dayFraction = currentSerial - wholeDays;
    // The fraction of the day is rounded to whole seconds before being split into hours, minutes
    // and seconds.
    int rounded = (int) Math.round(dayFraction * 86400D);
    int hours = rounded / 3600;
    int minutes = rounded % 3600 / 60;
    int seconds = rounded % 60;
    return (new int[] { parts[0], parts[1], parts[2], hours, minutes, seconds });
  }

  /**
   * Unlike currentSerial, reads the default zone on every call and takes its offset for the exact
   * instant, DST included.
   */
  private static double currentLocalSerial( boolean date1904) {
    long time = System.currentTimeMillis();
    TimeZone server = TimeZone.getDefault();
    time += server.getOffset(time);
    return time * 1.1574074074074074E-008D + (date1904 ? 24107 : 25569);
  }

  /**
   * Seconds past midnight of a serial's fraction, rounded half up; a fraction just under a whole
   * day gives 86400.
   */
  private int roundSeconds( double value) {
    int serial = (int) value;
    double frac = (value - serial) * 86400D;
    int seconds = (int) frac;
    seconds = frac >= seconds + 0.5D ? seconds + 1 : seconds;
    return seconds;
  }

  private String evalString( Token argument) {
    return evaluator.evaluateText(argument);
  }

  /**
   * Pushes the current day's ordinal within its year, ignoring any operands.
   */
  private void evalDayOfYear() {
    // The 1900-system serial, since toDateParts splits 1900 serials (1904 ones would fall 1462 days
    // early).
    double tmp = currentSerial(false);
    long serial = (long) tmp;
    if(serial <= 60L)
      serial++;
    int pieces[] = EngineeringTables.toDateParts((int) serial);
    // Starts from the day of the month and adds the lengths of the earlier months, e.g. 5 March of
    // a common year gives 5+31+28 = 64.
    long nDays = pieces[2];
    for(int i = 1; i < (long) pieces[1]; i++)
      switch (i) {
        case 2: // '\002'
          nDays += !FunctionSyntax.isLeapYear(pieces[0]) ? 28 : 29;
          break;

        case 1: // '\001'
        case 3: // '\003'
        case 5: // '\005'
        case 7: // '\007'
        case 8: // '\b'
        case 10: // '\n'
        case 12: // '\f'
          nDays += 31;
          break;

        case 4: // '\004'
        case 6: // '\006'
        case 9: // '\t'
        case 11: // '\013'
          nDays += 30;
          break;
      }

    setResult(nDays);
  }

  /**
   * Reads year, month and day, rejects some ranges itself, and hands rounded values to
   * computeDate, which pushes the result.
   */
  private void evalDate( ArrayList<Token> operands) {
    double year = evaluateNumber(operands.get(0));
    if(Double.isNaN(year))
      return;
    double month = evaluateNumber(operands.get(1));
    if(Double.isNaN(month))
      return;
    double day = evaluateNumber(operands.get(2));
    if(Double.isNaN(day))
      return;
    // Year and month both in [0, 0.9999998) round to zero together and are rejected up front.
    if((month >= 0.0D) && (month < 0.9999998D) && (year >= 0.0D) && (year < 0.9999998D)) {
      reportError((short) 12);
      return;
    }
    if(year > -99997935D && year < 0.0D) {
      reportError((short) 12);
      return;
    } else {
      // day is capped at Integer.MAX_VALUE before rounding; computeDate then clamps it further.
      computeDate(roundToDay(year), roundToDay(month), roundToDay(Math.min(day, 2147483647D)), date1904);
      return;
    }
  }

  /**
   * Pushes year, month or day of a serial: 399 gives the year, 389 the month, any other id the
   * day.
   */
  private void evalDatePart( ArrayList<Token> operands, short function) {
    double value = evaluateNumber(operands.get(0));
    if(Double.isNaN(value))
      return;
    value = Math.floor(value);
    if(value < 0.0D || value > (date1904 ? 2957003 : 2958465)) {
      reportError((short) 12);
      return;
    }
    value = roundSerialDay(value);
    int absoluteDays = (int) value;
    // 1904 serials are shifted onto the 1900 base before splitting.
    int pieces[] = EngineeringTables.toDateParts((date1904 ? 1462 : 0) + absoluteDays);
    double result = function != 399 ? function != 389 ? pieces[2] : pieces[1] : pieces[0];
    setResult(result);
  }

  private double getNumeric( Token argument) {
    return evaluator.evaluateNumeric(argument);
  }

  /**
   * Truncates toward zero except that a positive fraction within about 2.4e-7 of the next integer
   * rounds up and a negative one beyond about 1.2e-7 rounds down, e.g. 4.9999998 gives 5, 4.5
   * gives 4, -2.5 gives -3.
   */
  private long roundToDay( double d) {
    long rounded = (long) d;
    if(d >= 0.0D)
      return d - rounded > 0.999999761465D ? rounded + 1L : rounded;
    return d - rounded < -1.19267497212E-007D ? rounded - 1L : rounded;
  }

  /**
   * Pushes the distance between two dates in the unit named by the third operand; the start must
   * not be after the end.
   */
  private void evalDateDif( ArrayList<Token> operands) {
    Token a0 = operands.get(0);
    Token a2 = operands.get(2);
    String ds[] = {
        "y", "m", "d", "md", "ym", "yd"
    };
    double sDate = evaluateNumber(a0);
    if(Double.isNaN(sDate))
      return;
    double eDate = evaluateNumber(operands.get(1));
    if(Double.isNaN(eDate))
      return;
    short optype = a2.getCode();
    if(CellValueCalc.isErrorCode(optype)) {
      reportError(optype);
      return;
    }
    if(sDate < 0.0D || eDate < 0.0D) {
      reportError((short) 12);
      return;
    }
    int serial = roundSerialDay(sDate);
    if(serial == -1) {
      reportError((short) 7);
      return;
    }
    int end = roundSerialDay(eDate);
    if(optype == 118) {
      reportError((short) 12);
      return;
    }
    String dateDif = evalString(a2);
    // A null unit becomes the empty string, which matches none of the units and so reports error
    // code 12.
    dateDif = dateDif == null ? "" : dateDif.toLowerCase();
    int i;
    if(serial < 0 || serial > (date1904 ? 2957003 : 2958465)) {
      reportError((short) 12);
      return;
    }
    if(end < 0 || end > (!date1904 ? 2958465 : 2957003)) {
      reportError((short) 12);
      return;
    }
    if(serial > end) {
      reportError((short) 12);
      return;
    }
    // Matching ignores case and character width; the index found selects the switch case below.
    for(i = 0; i < ds.length; i++) {
      if(!CellFormatUtil.equalsIgnoreWidth(dateDif, ds[i]))
        continue;
      break;
    }

    if(i == ds.length) {
      reportError((short) 12);
      return;
    }
    // Both dates are split on the 1900 base, adding 1462 first in the 1904 system.
    int d1[] = EngineeringTables.toDateParts((date1904 ? 1462 : 0) + serial);
    int d2[] = EngineeringTables.toDateParts((date1904 ? 1462 : 0) + end);
    double result = 0.0D;
    switch (i) {
      default:
        break;

      // Days between the dates as if they fell in the same year; for end dates in March separate
      // branches follow whether the start year, the end year and the year after the start are leap
      // years, and 59 and 60 are January plus February in a common and a leap year.
      case 5: // '\005'
        if(d2[1] == 3) {
          if(d2[0] == d1[0])
            result = end - serial;
          else
          if(FunctionSyntax.isLeapYear(d1[0])) {
            if(FunctionSyntax.isLeapYear(d2[0]))
              if(d1[1] >= 3) {
                if(d1[1] == 3) {
                  result += (366 + d2[2]) - d1[2];
                  result %= 366D;
                } else {
                  if(d2[2] < d1[2])
                    d1[2]--;
                  for(int j = d1[1] - 1; j < 12; j++)
                    result += daysInMonth[j];

                  result += 59D;
                  result += d2[2] - d1[2];
                }
              } else {
                result += d1[1] != 1 ? 29 : 60;
                result += d2[2] - d1[2];
              }
            else
            if(d1[1] >= 3) {
              if(d1[1] == 3) {
                result += (365 + d2[2]) - d1[2];
                result %= 365D;
              } else {
                for(int j = d1[1] - 1; j < 12; j++)
                  result += daysInMonth[j];

                result += 59D;
                result += d2[2] - d1[2];
              }
            } else {
              if(d2[2] < d1[2])
                d1[2]++;
              result += d1[1] != 1 ? 29 : 60;
              result += d2[2] - d1[2];
            }
          } else
          if(FunctionSyntax.isLeapYear(d2[0]))
            if(FunctionSyntax.isLeapYear(d1[0] + 1)) {
              if(d1[1] < 3) {
                if(d2[2] < d1[2])
                  d1[2]--;
                result += d1[1] != 1 ? 28 : 59;
                result += d2[2] - d1[2];
              } else
              if(d1[1] == 3) {
                result += (366 + d2[2]) - d1[2];
                result %= 366D;
              } else {
                for(int j = d1[1] - 1; j < 12; j++)
                  result += daysInMonth[j];

                result += 60D;
                result += d2[2] - d1[2];
              }
            } else
            if(d1[1] < 3) {
              if(d2[2] < d1[2])
                d1[2]--;
              result += d1[1] != 1 ? 28 : 59;
              result += d2[2] - d1[2];
            } else
            if(d1[1] == 3) {
              result += (366 + d2[2]) - d1[2];
              result %= 366D;
            } else {
              if(d2[2] < d1[2])
                d1[2]--;
              for(int j = d1[1] - 1; j < 12; j++)
                result += daysInMonth[j];

              result += 59D;
              result += d2[2] - d1[2];
            }
          else
          if(FunctionSyntax.isLeapYear(d1[0] + 1)) {
            if(d1[1] < 3) {
              result += d1[1] != 1 ? 28 : 59;
              result += d2[2] - d1[2];
            } else
            if(d1[1] == 3) {
              result += (365 + d2[2]) - d1[2];
              result %= 365D;
            } else {
              if(d2[2] < d1[2])
                d1[2]++;
              for(int j = d1[1] - 1; j < 12; j++)
                result += daysInMonth[j];

              result += 60D;
              result += d2[2] - d1[2];
            }
          } else if(d1[1] < 3) {
            result += d1[1] != 1 ? 28 : 59;
            result += d2[2] - d1[2];
          } else if(d1[1] == 3) {
            result += (365 + d2[2]) - d1[2];
            result %= 365D;
          } else {
            for(int j = d1[1] - 1; j < 12; j++)
              result += daysInMonth[j];

            result += 59D;
            result += d2[2] - d1[2];
          }
        } else if(d2[1] <= d1[1]) {
          if(d2[1] == d1[1]) {
            if(d2[2] >= d1[2])
              result = d2[2] - d1[2];
            else {
              daysInMonth[1] = !FunctionSyntax.isLeapYear(d1[0]) ? 28 : 29;
              for(int j = d1[1] - 1; j < 12; j++)
                result += daysInMonth[j];

              daysInMonth[1] = !FunctionSyntax.isLeapYear(d1[0] + 1) ? 28 : 29;
              for(int j = 0; j < d2[1] - 1; j++)
                result += daysInMonth[j];

              result += d2[2] - d1[2];
            }
          } else {
            daysInMonth[1] = !FunctionSyntax.isLeapYear(d1[0]) ? 28 : 29;
            for(int j = d1[1] - 1; j < 12; j++)
              result += daysInMonth[j];

            daysInMonth[1] = !FunctionSyntax.isLeapYear(d1[0] + 1) ? 28 : 29;
            for(int j = 0; j < d2[1] - 1; j++)
              result += daysInMonth[j];

            result += d2[2] - d1[2];
          }
        } else {
          // End month after start month: sum the months between, e.g. 2021-02-10 to 2023-05-20
          // gives 28+31+30+20-10 = 99.
          daysInMonth[1] = !FunctionSyntax.isLeapYear(d1[0]) ? 28 : 29;
          for(int j = d1[1] - 1; j < d2[1] - 1; j++)
            result += daysInMonth[j];

          result += d2[2] - d1[2];
        }
        break;

      // Whole years: one less than the year difference when the end's month and day fall before
      // the start's, e.g. 2020-05-10 to 2023-05-09 gives 2.
      case 0: // '\0'
        if(d2[1] == d1[1]) {
          if(d2[2] < d1[2])
            result = d2[0] - d1[0] - 1;
          else
            result = d2[0] - d1[0];
        } else if(d2[1] <= d1[1])
          result = d2[0] - d1[0] - 1;
        else
          result = d2[0] - d1[0];
        break;

      case 2: // '\002'
        result = end - serial;
        break;

      // Whole months ignoring years, e.g. start 15 October and end 20 March give 3-10+12 = 5, and
      // end 10 March gives 4.
      case 4: // '\004'
        if(d2[1] > d1[1])
          result = d2[2] >= d1[2] ? d2[1] - d1[1] : d2[1] - d1[1] - 1;
        else if(d2[1] == d1[1])
          result = d2[2] < d1[2] ? 11 : 0;
        else
          result = d2[1] - d1[1] + (d2[2] < d1[2] ? 11 : 12);
        break;

      // Whole months: a month is dropped when the end day is before the start day, e.g. 2021-01-31
      // to 2021-03-15 gives 1.
      case 1: // '\001'
        result = (d2[0] - d1[0]) * 12 + (d2[2] >= d1[2] ? d2[1] - d1[1] : d2[1] - d1[1] - 1);
        break;

      // Days ignoring months and years; when the end day is smaller the day count of the month
      // before the end month is borrowed, e.g. 2021-01-20 to 2021-03-05 gives 28+5-20 = 13.
      case 3: // '\003'
        if(d2[2] >= d1[2])
          result = d2[2] - d1[2];
        else {
          daysInMonth[1] = !FunctionSyntax.isLeapYear(d2[0]) ? 28 : 29;
          int days = d2[1] != 1 ? daysInMonth[d2[1] - 2] : 31;
          result = days + d2[2] - d1[2];
        }
        break;
    }
    setResult(result);
  }

  /**
   * Pushes the first date minus the second after rounding both to whole days, e.g. 45 and 30 give
   * 15.
   */
  private void evalDaysBetween( ArrayList<Token> operands) {
    double value = evaluateNumber(operands.get(0));
    if(Double.isNaN(value))
      return;
    double value2 = evaluateNumber(operands.get(1));
    if(Double.isNaN(value2))
      return;
    if(value2 < 0.0D || value2 > (date1904 ? 2957003 : 2958465) || value < 0.0D ||
       value > (!date1904 ? 2958465 : 2957003)) {
      reportError((short) 12);
      return;
    } else {
      value2 = roundSerialDay(value2);
      setResult(roundSerialDay(value) - value2);
      return;
    }
  }

  private void setResult( double result) {
    context.pushNumber(result);
  }

  /**
   * Counts days on a 360-day calendar of twelve 30-day months, with the third operand choosing how
   * month ends are adjusted.
   */
  private void evalDays360( ArrayList<Token> operands) {
    int heads = operands.size();
    double sDate = evaluateNumber(operands.get(0));
    if(Double.isNaN(sDate))
      return;
    double eDate = evaluateNumber(operands.get(1));
    if(Double.isNaN(eDate))
      return;
    boolean format = false;
    if(heads == 3) {
      double temp = getNumeric(operands.get(2));
      if(Double.isNaN(temp)) {
        reportError((short) 7);
        return;
      } else {
        // Only a value exactly equal to 1 selects the method where every 31st simply becomes the
        // 30th.
        format = temp == 1.0D;
      }
    }
    if(sDate < 0.0D || sDate > (date1904 ? 2957003 : 2958465) || eDate < 0.0D ||
       eDate > (!date1904 ? 2958465 : 2957003)) {
      reportError((short) 12);
      return;
    }
    double ed = roundSerialDay(sDate);
    double ee = roundSerialDay(eDate);
    if(date1904) {
      ed += 1462D;
      ee += 1462D;
    }
    int d1[] = EngineeringTables.toDateParts((int) ed);
    int d2[] = EngineeringTables.toDateParts((int) ee);
    double result = 0.0D;
    if(format) {
      if(d1[2] == 31)
        d1[2]--;
      if(d2[2] == 31)
        d2[2]--;
    } else {
      // Otherwise an end day of 31 becomes the 1st of the next month when the start day is before
      // the 30th (or before February's last day), and the 30th otherwise; a month of 13 is
      // harmless since only month differences are used.
      if(d2[2] == 31)
        if(d1[2] < (d1[1] != 2 ? 30 : !FunctionSyntax.isLeapYear(d1[0]) ? 28 : 29)) {
          d2[2] = 1;
          d2[1]++;
        } else {
          d2[2]--;
        }
      if(d1[2] == 31)
        d1[2]--;
      // The last day of February counts as the 30th for both dates in this method.
      if(d1[1] == 2 && d1[2] == (!FunctionSyntax.isLeapYear(d1[0]) ? 28 : 29))
        d1[2] = 30;
      if(d2[1] == 2 && d2[2] == (!FunctionSyntax.isLeapYear(d2[0]) ? 28 : 29))
        d2[2] = 30;
    }
    // e.g. 2021-12-15 to 2021-12-31 becomes 15 December to 1 January of month 13, giving 1*30+1-15
    // = 16.
    result = d2[0] - d1[0];
    result *= 12;
    result = result + d2[1] - d1[1];
    result *= 30;
    result = result + d2[2] - d1[2];
    setResult(result);
  }

  /**
   * Pushes the ISO-style week number of a single date; a missing-value token (code 118) counts as
   * serial 1.
   */
  private void evalWeekNum( ArrayList<Token> operands) {
    int heads = operands.size();
    if(heads > 1) {
      reportError((short) 7);
      return;
    }
    if(heads == 0) {
      reportError((short) 9);
      return;
    }
    int serial = 0;
    for(int i = 0; i < heads; i++) {
      Token argument = operands.get(i);
      double value = argument.getCode() != 118 ? evaluateNumber(argument) : 1.0D;
      if(Double.isNaN(value))
        return;
      if(value < 0.0D || value > (date1904 ? 2957003 : 2958465)) {
        reportError((short) 12);
        return;
      }
      serial = (int) value;
    }

    // Serials 0 and 1 in the 1900 system give 52 directly.
    if((serial == 1 || serial == 0) && !date1904) {
      setResult(52D);
      return;
    }
    if(date1904)
      serial += 1462;
    // The ISO week and its year are those of the week's Thursday (serial % 7 == 2 is a Monday).
    serial += 3 - (serial - 2) % 7;
    // Works back from the Thursday to 1 January of its year using that year's month lengths.
    int parts[] = EngineeringTables.toDateParts(serial);
    daysInMonth[1] = !FunctionSyntax.isLeapYear(parts[0]) ? 28 : 29;
    int months = parts[1] - 1;
    int firstInYear = serial;
    for(int i = 0; i < months; i++)
      firstInYear -= daysInMonth[i];

    firstInYear -= parts[2] - 1;
    // Moves forward to the year's first Thursday (the serial with remainder 5 mod 7); if the
    // Thursday lies before it, the previous year's first Thursday is used instead.
    int dum = firstInYear + 1;
    dum = 6 - dum % 7;
    firstInYear += dum;
    if(serial < firstInYear - 3) {
      firstInYear -= dum + (!FunctionSyntax.isLeapYear(parts[0] - 1) ? 365 : 366);
      dum = firstInYear + 1;
      dum %= 7;
      dum += dum >= 0 ? 0 : 7;
      firstInYear += 6 - dum;
    }
    // Counts Monday-started weeks between the two Thursdays, e.g. 2021-01-04 (44200) moves to
    // 44203, the year's first Thursday is also 44203, so week 1.
    setResult((serial - 2) / 7 - (firstInYear - 2) / 7 + 1);
  }

  private void evalTime( ArrayList<Token> operands) {
    double hour = evaluateNumber(operands.get(0));
    if(Double.isNaN(hour))
      return;
    double minute = evaluateNumber(operands.get(1));
    if(Double.isNaN(minute))
      return;
    double second = evaluateNumber(operands.get(2));
    if(Double.isNaN(second))
      return;
    if(hour >= 32768D || minute >= 32768D || second >= 32768D) {
      reportError((short) 12);
      return;
    }
    hour = roundToDay(hour);
    minute = roundToDay(minute);
    second = roundToDay(second);
    if(hour < -555D || hour > 32767D || minute > 32767D || second > 32767D) {
      reportError((short) 12);
      return;
    }
    double time = hour * 3600D + minute * 60D + second;
    if(time < 0.0D) {
      reportError((short) 12);
      return;
    } else {
      setResult(time % 86400D / 86400D);
      return;
    }
  }

  /**
   * Pushes the day of the week of a truncated serial, numbered by type 1 to 3; a missing second
   * operand means type 1.
   */
  private void evalWeekday( ArrayList<Token> operands) {
    int heads = operands.size();
    Token a0 = operands.get(0);
    Token a1 = heads != 2 ? null : operands.get(1);
    double serial = evaluateNumber(a0);
    if(Double.isNaN(serial))
      return;
    int iserial = (int) serial;
    int type;
    if(heads == 2) {
      double dtype = evaluateNumber(a1);
      if(Double.isNaN(dtype))
        return;
      type = (int) dtype;
    } else {
      type = 1;
    }
    if(iserial < 0 || iserial > (date1904 ? 2957003 : 2958465) || type < 1 || type > 3) {
      reportError((short) 12);
      return;
    }
    // The 1904 shift of 6 matches isWorkday, so the remainders below mean the same weekdays in
    // both systems.
    if(date1904)
      iserial += 6;
    iserial %= 7;
    double result;
    // For Monday 44200 (remainder 2), type 1 gives 2, type 2 gives 1 and type 3 gives 0; type 1
    // and 2 map remainder 0 to 7.
    switch (type) {
      default:
        result = iserial + 5;
        result %= 7D;
        break;

      case 1: // '\001'
        result = iserial != 0 ? iserial : 7;
        break;

      case 2: // '\002'
        result = iserial + 6;
        result %= 7D;
        result = result != 0.0D ? result : 7D;
        break;
    }
    setResult(result);
  }

  /**
   * Pushes the week of the year counted from 1 January, with weeks starting on the day chosen by
   * type 1 or 2; any other type reports error code 12.
   */
  private void evalIsoWeekNum( ArrayList<Token> operands) {
    int heads = operands.size();
    if(heads > 2) {
      reportError((short) 7);
      return;
    }
    if(heads == 0) {
      reportError((short) 9);
      return;
    }
    int serial = 0;
    int type = 1;
    for(int i = 0; i < heads; i++) {
      Token argument = operands.get(i);
      double value = argument.getCode() != 118 ? evaluateNumber(argument) : 1.0D;
      if(Double.isNaN(value))
        return;
      if(i == 1) {
        type = (int) value;
        if(type == 1 || type == 2)
          continue;
        reportError((short) 12);
        return;
      }
      if(value < 0.0D || value > (date1904 ? 2957003 : 2958465)) {
        reportError((short) 12);
        return;
      }
      serial = (int) value;
    }

    if(date1904)
      serial += 1462;
    int parts[] = EngineeringTables.toDateParts(serial);
    daysInMonth[1] = !FunctionSyntax.isLeapYear(parts[0]) ? 28 : 29;
    int months = parts[1] - 1;
    int firstInMonth = serial;
    for(int i = 0; i < months; i++)
      firstInMonth -= daysInMonth[i];

    firstInMonth -= parts[2] - 1;
    // Type 1 starts weeks where the serial has remainder 1 mod 7, type 2 where it has remainder 2;
    // e.g. Monday 2021-01-04 with 1 January at 44197 gives week 2 under both types.
    int line = type != 1 ? (serial - 2) / 7 - (firstInMonth - 2) / 7 + 1 : (serial - 1) / 7 - (firstInMonth - 1) / 7 + 1;
    setResult(line);
  }

  /**
   * Pushes the date that lies a given number of workdays before or after the start, stepping past
   * weekends and distinct weekday holidays.
   */
  private void evalWorkday( ArrayList<Token> operands) {
    int heads = operands.size();
    if(heads > 3) {
      reportError((short) 7);
      return;
    }
    int holidaySerials[] = {
        0
    };
    int rPrefix = Math.min(heads, 2);
    int ordinals[] = new int[2];
    for(int i = 0; i < rPrefix; i++) {
      Token argument = operands.get(i);
      double value = evaluateNumber(argument);
      if(Double.isNaN(value))
        return;
      if(i == 0 && (value < 0.0D || value > (date1904 ? 2957003 : 2958465))) {
        reportError((short) 12);
        return;
      }
      int iserial = (int) value;
      ordinals[i] = iserial;
    }

    if(heads < 2) {
      reportError((short) 9);
      return;
    }
    if(heads == 3) {
      Token argument = operands.get(2);
      IntArrayList ial = evaluator.getObjectList();
      ial.clear();
      if(!collectValues(argument, ial, date1904))
        return;
      holidaySerials = ial.toArray();
    }
    // A zero offset returns the start unchanged, even when it is not a workday.
    if(ordinals[1] == 0) {
      setResult(ordinals[0]);
      return;
    }
    int start = ordinals[0];
    // Full groups of five workdays are one calendar week each, e.g. Monday 44200 plus 7 workdays
    // jumps to 44207 and the remaining 2 steps land on Wednesday 44209.
    int end = ordinals[1] / 5 * 7;
    end += start;
    int workDay = end;
    int dum = Math.abs(ordinals[1] % 5);
    // With no remainder the week jump can land on a weekend when the start was one, so the date
    // walks back toward the start, e.g. Saturday 44205 plus 5 gives 44212 and then Friday 44211.
    if(dum == 0)
      while(!isWorkday(workDay, date1904))
        workDay += ordinals[1] >= 0 ? -1 : 1;
    for(int i = 0; i < dum; i++) {
      for(boolean lopping = ordinals[1] >= 0; !isWorkday(workDay += lopping ? 1 : -1, date1904);) ;
    }

    if(workDay < 0 || workDay > (!date1904 ? 2958465 : 2957003)) {
      reportError((short) 12);
      return;
    }
    int holidayCount = holidaySerials.length;
    // Holidays are taken in the direction of travel, so a holiday the result is pushed onto is
    // still passed over.
    java.util.Arrays.sort(holidaySerials);
    for(int i = 0; ordinals[1] < 0 && i < holidayCount / 2; i++) {
      int swap = holidaySerials[i];
      holidaySerials[i] = holidaySerials[holidayCount - 1 - i];
      holidaySerials[holidayCount - 1 - i] = swap;
    }
    if(holidayCount > 0) {
      boolean skip[] = new boolean[holidayCount];
      for(int i = 0; i < holidayCount; i++) {
        // A holiday counts only when it lies between the start and the current result, is a
        // weekday, is not the start itself and is not a repeat; each one pushes the result one
        // more workday on.
        if(holidaySerials[i] < (ordinals[1] < 0 ? workDay : ordinals[0]) ||
           holidaySerials[i] > (ordinals[1] < 0 ? ordinals[0] : workDay) ||
           !isWorkday(holidaySerials[i], date1904) || skip[i] || holidaySerials[i] == ordinals[0])
          continue;
        for(boolean lopping = ordinals[1] >= 0; !isWorkday(workDay += lopping ? 1 : -1, date1904);) ;
        if(workDay < 0 || workDay > (date1904 ? 2957003 : 2958465)) {
          reportError((short) 12);
          return;
        }
        for(int j = i + 1; j < holidayCount; j++)
          if(holidaySerials[i] == holidaySerials[j])
            skip[j] = true;

      }

    }
    setResult(workDay);
  }

  /**
   * Pushes the fraction of a year between two dates under day-count basis 0 to 4, delegating the
   * day count and year length to EngineeringTables.
   */
  private void evalYearFrac( ArrayList<Token> operands) {
    int heads = operands.size();
    if(heads == 0) {
      reportError((short) 9);
      return;
    }
    if(heads > 3) {
      reportError((short) 7);
      return;
    }
    int sDate = 0;
    int eDate = 0;
    int basis = 0;
    double value = 0.0D;
    for(int i = 0; i < heads; i++) {
      Token argument = operands.get(i);
      short optype1 = argument.getCode();
      if(CellValueCalc.isErrorCode(optype1)) {
        reportError(optype1);
        return;
      }
      value = evaluateNumber(argument);
      // Token code 109 dates are parsed from text; those values skip the 1904 shift below.
      if(i < 2 && optype1 == 109) {
        String text = evalString(argument);
        value = ValueParser.calcValue(text);
      }
      if(Double.isNaN(value)) {
        reportError((short) 7);
        return;
      }
      if(value < 0.0D || value > (date1904 ? 2957003 : 2958465)) {
        reportError((short) 12);
        return;
      }
      int iserial = (int) value;
      if(i == 0) {
        // Numeric 1904 serials are shifted onto the 1900 base that toDateParts expects.
        if(date1904 && optype1 != 109)
          iserial += 1462;
        sDate = iserial;
        continue;
      }
      if(i == 1) {
        if(date1904 && optype1 != 109)
          iserial += 1462;
        eDate = iserial;
        continue;
      }
      // The third operand is the basis and must truncate to 0 through 4.
      if(iserial < 0 || iserial > 4) {
        reportError((short) 12);
        return;
      }
      basis = iserial;
    }

    if(heads == 1) {
      reportError((short) 9);
      return;
    }
    if(sDate == eDate) {
      setResult(0D);
      return;
    }
    // The dates are swapped when out of order, so the result is never negative.
    if(sDate > eDate) {
      int temp = sDate;
      sDate = eDate;
      eDate = temp;
    }
    int s[] = EngineeringTables.toDateParts(sDate);
    int e[] = EngineeringTables.toDateParts(eDate);
    boolean sameDate = false;
    int sYear = s[0];
    int eYear = e[0];
    // A start serial of 0 is counted from serial 1 and the lost day is added back to the day
    // count.
    if(sDate == 0) {
      sameDate = true;
      sDate = 1;
    }
    double tmp = EngineeringTables.countBasisDays(sDate, eDate, basis, s, e);
    if(sameDate)
      tmp++;
    double yearLength = EngineeringTables.basisYearLength(sDate, eDate, basis, sYear, eYear);
    tmp /= yearLength;
    setResult(tmp);
  }

  /**
   * Dispatches by function id; an unknown id pushes nothing.
   */
  void evaluate( short function, ArrayList<Token> poperands) {
    // Must be refreshed before any handler, since all of them read the field instead of the
    // calculator.
    date1904 = evaluator.use1904Dates;
    double result = 0.0D;
    switch (function) {
      default:
        break;

      case 401:
        evalDayOfYear();
        break;

      case 380:
        evalDate(poperands);
        break;

      case 389:
      case 399:
      case 383:
        evalDatePart(poperands, function);
        break;

      case 403:
        evalWeekNum(poperands);
        break;

      case 402:
        evalDaysBetween(poperands);
        break;

      case 384:
        evalDays360(poperands);
        break;

      case 393:
        evalTime(poperands);
        break;

      case 381:
        evalDateDif(poperands);
        break;

      case 400:
        evalYearFrac(poperands);
        break;

      case 396:
        evalWeekday(poperands);
        break;

      case 397:
        evalIsoWeekNum(poperands);
        break;

      case 390:
        evalNetworkDays(poperands);
        break;

      case 398:
        evalWorkday(poperands);
        break;

      case 391:
        result = currentSerial(date1904);
        setResult(result);
        break;

      case 395:
        // Same serial as the case above but truncated to the whole day.
        result = (long) currentSerial(date1904);
        setResult(result);
        break;

      case 385:
        evalMonthOffset(poperands, false);
        break;

      case 386:
        evalMonthOffset(poperands, true);
        break;

      case 387:
      case 388:
      case 392:
        evalTimePart(poperands, function);
        break;

      case 382:
        // Both this id and 394 go to evalValue, which tells them apart by the id; the active
        // binder provides the sheet used for parsing.
        evalValue(DocumentRegistry.getActiveBinder(), poperands, function);
        break;

      case 394:
        evalValue(DocumentRegistry.getActiveBinder(), poperands, function);
        break;
    }
  }

}
