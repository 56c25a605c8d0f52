/*
 * Keeps a table of document-less cell grids keyed by sheet index, with sheets 0 and 1 made in the
 * constructor and any other index made on first write. Every setter goes through getOrCreateSheet,
 * but getValue never creates a sheet.
 */
package app.doors;

import java.util.Hashtable;

public class BinderCache implements Disposable {

  private Hashtable<Integer, DoorsRecord> sheets;

  public BinderCache() {
    this.sheets = new Hashtable<Integer, DoorsRecord>();
    for (int i = 0; i < 2; i++) {
      this.sheets.put(Integer.valueOf(i), new CellGrid((DoorsDocument)null, 0, i, 2));
    }
  }

  public int getCount() {
    return 1;
  }

  /**
   * Creates and caches a grid for a missing index, so repeated calls with the same index answer
   * the same object.
   */
  public DoorsRecord getOrCreateSheet(int pageNo) {
    DoorsRecord sheet = this.sheets.get(Integer.valueOf(pageNo));
    if (sheet == null) {
      sheet = new CellGrid((DoorsDocument)null, 0, pageNo, 2);
      this.sheets.put(Integer.valueOf(pageNo), sheet);
    }
    return sheet;
  }

  /**
   * A missing index yields null instead of creating a sheet.
   */
  public Object getValue(int sheetIndex, int row, int col) {
    DoorsRecord sheet = this.sheets.get(Integer.valueOf(sheetIndex));
    Object v = null;
    if (sheet != null) {
      v = sheet.getValue(row, col);
    }
    return v;
  }

  void setValue(int sheetIndex, int row, int col, int v) {
    DoorsRecord sheet = getOrCreateSheet(sheetIndex);
    if (sheet != null) {
      sheet.setValue(row, col, v);
    }
  }

  public void setObject(int sheetIndex, int row, int col, Object v) {
    DoorsRecord sheet = getOrCreateSheet(sheetIndex);
    if (sheet != null) {
      sheet.setObject(row, col, v);
    }
  }

  public void setBoolean(int sheetIndex, int row, int col, boolean v) {
    DoorsRecord sheet = getOrCreateSheet(sheetIndex);
    if (sheet != null) {
      sheet.setBoolean(row, col, v);
    }
  }

  @Override
  public void dispose() {}
}
