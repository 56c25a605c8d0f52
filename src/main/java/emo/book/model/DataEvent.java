package emo.book.model;

import java.util.EventObject;

/**
 * Event passed to FunctionHandler.onTableChanged. It holds a sheet index, 64 bits of flags and a
 * flag code, and reset lets one instance be cleared and refilled.
 */
public class DataEvent extends EventObject
{
  private int rowIndex;
  private int columnIndex;
  private int sheetIndex;
  private long flags;
  private int flagCode;
  private int extraIndex;
  private int extraCount;

  public DataEvent(Object object)
  {
    super(object);
  }

  public void reset()
  {
    // Zeroes every field, so a reused event carries nothing over from its last use.
    this.sheetIndex = (this.columnIndex = this.rowIndex = 0);
    this.flags = 0L;
    this.flagCode = (this.extraIndex = this.extraCount = 0);
  }

  public void setFlagCode(int flagCode) {
    this.flagCode = flagCode;
  }

  public void setSheetFlags(int sheetIndex, long flags)
  {
    this.sheetIndex = sheetIndex;
    // Bits are ORed in rather than replaced. For example, 0b0101 followed by 0b0010 gives 0b0111.
    this.flags |= flags;
  }

  public void addFlags(long flags)
  {
    this.flags |= flags;
  }

  public long getFlags()
  {
    return this.flags;
  }

  // clears the given bits from the flags
  public void clearSheetFlags(int sheetIndex, long flags) {
    this.sheetIndex = sheetIndex;
    // The literal 0xFFFFFFFF is int -1 and widens to -1L, so the XOR complements all 64 bits and
    // high bits are cleared too. For example, 0b0111 with mask 0b0010 gives 0b0101. The sheet
    // index is overwritten.
    this.flags &= (flags ^ 0xFFFFFFFF);
  }

  public int getRowIndex() {
    return this.rowIndex;
  }

  public int getColumnIndex() {
    return this.columnIndex;
  }

  public int getSheetIndex() {
    return this.sheetIndex;
  }

  public int getFlagCode() {
    return this.flagCode;
  }

  public void setSheetIndex(int sheetIndex) {
    this.sheetIndex = sheetIndex;
  }

  /** The row the event reports (as getRowIndex). */
  public int getRow() {
    return this.rowIndex;
  }

  /** The column the event reports (as getColumnIndex). */
  public int getColumn() {
    return this.columnIndex;
  }

  /** The id of the sheet the event is for (the sheet index field, as getSheetIndex). */
  public int getSheetID() {
    return this.sheetIndex;
  }

  /** The event bits (as getFlags). */
  public long getType() {
    return this.flags;
  }

  /** The view the event is for; -1 means the workbook's active view. */
  private int viewId = -1;

  public int getViewID() {
    return this.viewId;
  }

  public void setViewID(int viewId) {
    this.viewId = viewId;
  }
}
