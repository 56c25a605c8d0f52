/*
 * Represents formula error values as shared instances keyed by an int code from 7 to 14.
 * getErrorType(String) parses display text such as "#N/A" into a code, getError maps a code to its
 * shared constant, and getCommonErrorString maps a code back to text. The class also satisfies the
 * DoorsObject storage contract: getBytes writes the four-byte code, clone returns the same
 * instance, and the other storage hooks do nothing or return fixed values. Two instances are equal
 * when their codes match.
 */
package emo.doors.object;

import emo.commonkit.CellValueMarker;
import emo.commonkit.format.CellFormatUtil;
import app.doors.Copyable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.autosave.RecordStream;

public final class FormulaCommonError
  implements CellValueMarker, Copyable, DoorsObject
{
  /**
   * One shared constant per code; getError hands these out, so callers holding the same error
   * usually hold the same object.
   */
  private static final transient FormulaCommonError VALUE_ERROR = new FormulaCommonError(7);
  private static final transient FormulaCommonError NAME_ERROR = new FormulaCommonError(11);
  private static final transient FormulaCommonError NA_ERROR = new FormulaCommonError(9);
  private static final transient FormulaCommonError NULL_ERROR = new FormulaCommonError(10);
  private static final transient FormulaCommonError NUM_ERROR = new FormulaCommonError(12);
  private static final transient FormulaCommonError REF_ERROR = new FormulaCommonError(13);
  private static final transient FormulaCommonError DIV_ERROR = new FormulaCommonError(8);
  private static final transient FormulaCommonError CYC_ERROR = new FormulaCommonError(14);
  /**
   * Stays -1 for the public no-argument constructor; such an instance prints as null because -1
   * falls to the default case.
   */
  private int errorType = -1;

  public FormulaCommonError()
  {
  }

  private FormulaCommonError(int paramInt)
  {
    this.errorType = paramInt;
  }

  /**
   * Any code outside 7 to 14 yields null.
   */
  public static String getCommonErrorString(int paramInt)
  {
    String str;
    switch (paramInt)
    {
    case 7:
      str = "#VALUE!";
      break;
    case 8:
      str = "#DIV/0!";
      break;
    case 9:
      str = "#N/A";
      break;
    case 10:
      str = "#NULL!";
      break;
    case 11:
      str = "#NAME?";
      break;
    case 12:
      str = "#NUM!";
      break;
    case 13:
      str = "#REF!";
      break;
    case 14:
      // Code 14 renders as "0" rather than a '#' literal, and getErrorType has no branch returning
      // 14, so this code cannot be parsed back from its text.
      str = "0";
      break;
    default:
      str = null;
    }

    return str;
  }

  /**
   * An unknown code, including the -1 returned by a failed parse, yields null rather than an error
   * object.
   */
  public static FormulaCommonError getError(int paramInt)
  {
    FormulaCommonError localObject;
    switch (paramInt)
    {
    case 7:
      localObject = VALUE_ERROR;
      break;
    case 8:
      localObject = DIV_ERROR;
      break;
    case 9:
      localObject = NA_ERROR;
      break;
    case 10:
      localObject = NULL_ERROR;
      break;
    case 11:
      localObject = NAME_ERROR;
      break;
    case 12:
      localObject = NUM_ERROR;
      break;
    case 13:
      localObject = REF_ERROR;
      break;
    case 14:
      localObject = CYC_ERROR;
      break;
    default:
      localObject = null;
    }

    return localObject;
  }

  /**
   * For example, "#n/a" parses to 9 and returns NA_ERROR, while "#FOO" parses to -1 and returns
   * null.
   */
  public static FormulaCommonError getError(String paramString)
  {
    return getError(getErrorType(paramString));
  }

  public static int getErrorType(String paramString)
  {
    int i = -1;

    // Bounds checked on the raw input: 4 is the length of "#N/A" and 7 that of "#VALUE!" and
    // "#DIV/0!", so anything outside them cannot match.
    if ((paramString != null) && (paramString.length() <= 7) && (paramString.length() >= 4) && (paramString.charAt(0) == '#'))
    {
      // normalize the text before comparing it with the known error literals
      paramString = CellFormatUtil.toHalfWidth(paramString);
      // Upper-casing makes matching case-insensitive: "#name?" becomes "#NAME?" and yields 11.
      paramString = paramString.toUpperCase();

      if (paramString.equals("#VALUE!"))
        i = 7;
      else if (paramString.equals("#NAME?"))
        i = 11;
      else if (paramString.equals("#DIV/0!"))
        i = 8;
      else if (paramString.equals("#N/A"))
        i = 9;
      else if (paramString.equals("#NULL!"))
        i = 10;
      else if (paramString.equals("#NUM!"))
        i = 12;
      else if (paramString.equals("#REF!"))
        i = 13;
    }
    // Returns -1 when the input is null, out of the length range, not starting with '#', or
    // matches no literal.
    return i;
  }

  public void adjustAfterOpen(DoorsRecord paramDoorsRecord, int paramInt1, int paramInt2)
  {
  }

  public void adjustAfterSave(DoorsRecord paramDoorsRecord, int paramInt1, int paramInt2)
  {
  }

  public void adjustBeforeSave(DoorsRecord paramDoorsRecord, int paramInt1, int paramInt2)
  {
  }

  public long adjustDOORSAddress(int paramInt1, int paramInt2, int paramInt3, int paramInt4, long paramLong)
  {
    return -1L;
  }

  public void clear(DoorsRecord paramDoorsRecord, int paramInt1, int paramInt2)
  {
  }

  public DoorsObject clone(DoorsRecord paramDoorsRecord1, int paramInt1, DoorsRecord paramDoorsRecord2, int paramInt2, int paramInt3)
  {
    // Delegates to clone(), which returns this, so every copy is the same shared instance.
    return (DoorsObject)clone();
  }

  /**
   * errorType is only assigned in a constructor, so handing out this instance instead of a copy
   * keeps the code fixed.
   */
  public Object clone()
  {
    return this;
  }

  public boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    if ((paramObject instanceof FormulaCommonError)) {
      return this.errorType == ((FormulaCommonError)paramObject).errorType;
    }
    return false;
  }

  public int getAttrType()
  {
    return 0;
  }

  public byte[] getBytes(DoorsRecord paramDoorsRecord, int paramInt)
  {
    byte[] arrayOfByte = new byte[4];

    // The whole serialized form is the code at offset 0, laid out as ArrayCodec.writeInt writes an
    // int.
    ArrayCodec.writeInt(arrayOfByte, 0, this.errorType);

    return arrayOfByte;
  }

  public String getCommonErrorString() {
    return toString();
  }
  public long getCompatibleIndex() {
    return -10000L;
  }
  public long getDoorsObjectSize(int paramInt) {
    return 0L;
  }
  public int getDoorsObjectType() {
    return 2752512;
  }

  public int getErrorType()
  {
    return this.errorType;
  }

  public int getInternalType()
  {
    return 2752512;
  }

  public int getSharedAttrIndex()
  {
    return 0;
  }

  public void prepareMove(DoorsRecord paramDoorsRecord1, int paramInt1, DoorsRecord paramDoorsRecord2, int paramInt2, int paramInt3, int paramInt4)
  {
  }

  public long readContent(RecordStream paramRecordStream, long paramLong, DoorsRecord paramDoorsRecord, int paramInt1, int paramInt2)
  {
    return -1L;
  }

  public void setCompatibleIndex(long paramLong)
  {
  }

  /**
   * Looks the code up in the static table, so a default-constructed instance returns null here.
   */
  public String toString() {
    return getCommonErrorString(this.errorType);
  }
  public long writeContent(RecordStream paramRecordStream, DoorsRecord paramDoorsRecord, int paramInt1, int paramInt2) {
    return -1L;
  }
}
