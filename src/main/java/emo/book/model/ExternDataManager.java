/*
 * Declares access to an external-reference table that getDataSource and getTable both return as a
 * DoorsRecord. Entries are looked up by four Strings and read per int index as link counts,
 * indexes, names, ref ranges and rows. Ranges are updated through five ints, and sheet names are
 * renamed across a Workbook from parallel old and new String arrays.
 */
package emo.book.model;

import app.doors.DoorsRecord;

public abstract interface ExternDataManager
{
  public abstract void importNames(Workbook paramWorkbook, String[] paramArrayOfString1, String[] paramArrayOfString2);

  public abstract int getLinkCount(int paramInt);

  public abstract int[] getLinkedIndexes(int paramInt);

  /**
   * Five ints, the same shape that updateCellRange names as range index, start row, start column,
   * end row and end column.
   */
  public abstract void updateRange(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);

  public abstract String[] getLinkedNames(int paramInt);

  public abstract DoorsRecord getDataSource();

  /**
   * Four Strings, the same shape as addOrFindRef and Workbook.getNamesIndex.
   */
  public abstract int findNameIndex(String paramString1, String paramString2, String paramString3, String paramString4);

  // The names the workbook and the external-reference table use for the members above.
  public abstract int addOrFindRef(String name, String path, String path2, String path1);

  public abstract DoorsRecord getTable();

  public abstract void updateCellRange(int rangeIdx, int startRow, int startCol, int endRow, int endCol);

  public abstract void renameSheets(Workbook book, String[] oldNames, String[] newNames);

  public abstract int[] getRefRange(int index);

  public abstract String[] getRefNames(int index);

  public abstract int getRowOfRef(int index);
}
