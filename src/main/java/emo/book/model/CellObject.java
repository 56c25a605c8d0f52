package emo.book.model;

import emo.api.content.ContentHolder;
import emo.style.TextStyle;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.Mark;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.Vector;

/**
 * getCellAt, findCell, getSpan, getAttribute, setCursor and setAnchor take a DoorsDocument as an
 * argument even though getDocument also exists. Ranges are exposed three ways: getRange for one,
 * getRanges as an array, and getRangeList as a Vector. collectLinks returns raw inner ArrayLists,
 * whose element types the compiler does not check.
 */
public abstract interface CellObject
{
  public abstract int getMaxIndex();

  public abstract String getBookName(); // choice: named as the one implementor (ss paste CellRange) names it

  public abstract void setPageIndex(int paramInt);

  public abstract boolean hasSelection();

  public abstract int getCellCount(); // choice: named as the one implementor (ss paste CellRange) names it

  public abstract boolean isVisible();

  public abstract void setChildren(ContentHolder[] paramArrayOfContentHolder);

  public abstract boolean isLocked(int paramInt);

  public abstract void setEditable(boolean paramBoolean);

  public abstract void setDepth(int paramInt);

  public abstract int getRowCount(); // choice: named as the one implementor (ss paste CellRange) names it

  public abstract boolean isRecalculating();

  public abstract CellAttribute getCellAt(DoorsDocument paramDoorsDocument, int paramInt1, int paramInt2);

  public abstract boolean isModified();

  public abstract int getSize();

  public abstract int getMinIndex();

  public abstract int getAttr(DoorsDocument paramDoorsDocument, int paramInt1, int paramInt2, boolean paramBoolean);

  public abstract boolean isReadOnly();

  public abstract int getStartColumn(); // choice: named as the one implementor (ss paste CellRange) names it

  public abstract SheetView getSheet();

  public abstract int getAttrAt(DoorsDocument paramDoorsDocument, int paramInt1, int paramInt2);

  public abstract int getColumnCount(); // choice: named as the one implementor (ss paste CellRange) names it

  public abstract boolean isProtected();

  public default CellRange[] getRanges() { return getAreas(); } // = the implementor's getAreas

  public abstract int getRowHeight(int paramInt); // choice: named as the one implementor (ss paste CellRange) names it

  public abstract void setCursor(DoorsDocument paramDoorsDocument);

  public abstract Workbook getWorkbook();

  public abstract int getOffset(int paramInt);

  public abstract int getStartRow(); // choice: named as the one implementor (ss paste CellRange) names it

  public abstract int getWidth();

  public abstract boolean isSaved();

  public abstract String getNameForCode(byte paramByte);

  public abstract boolean isRowHidden(int paramInt); // choice: the implementor's name; TableInserter reads it per row

  public abstract ArrayList<ArrayList> getCellLists(ClipItem paramClipItem);

  public abstract void setVisible(boolean paramBoolean);

  public abstract String getNameByCode(byte paramByte);

  public abstract int getPendingCount();

  public abstract boolean isActive();

  public abstract boolean hasFrozen();

  public abstract DoorsDocument getDocument();

  public abstract boolean hasChanges();

  public abstract ContentHolder[] getSubRanges();

  public default Vector<CellRange> getRangeList() { return getRelativeRanges(); } // = the implementor's getRelativeRanges

  public abstract void setAnchor(DoorsDocument paramDoorsDocument);

  public abstract boolean isSameRange(CellRange paramCellRange, boolean paramBoolean); // choice: the one implementor overrides it as isSameRange(CellRange, boolean)

  public abstract TextStyle getStyle(DoorsDocument paramDoorsDocument, int paramInt1, int paramInt2);

  public abstract CellRange getRange();

  // ---- the range the object covers and where it lies ----

  public abstract int getSheetId();

  /** The id of the book the cells were taken from (Workbook.getBookID), -1 without a book. */
  public default int getBookId() {
    Workbook book = getWorkbook();
    return book == null ? -1 : book.getBookID();
  }

  /** True when the object covers the whole sheet. */
  public abstract boolean isWholeSheet();

  /** The kind of the copied content (a whole sheet, rows, columns or a block of cells). */
  public abstract int getKind();

  /** True when the cells come from a document embedded in another one (see DoorsDocument.isEmbedded). */
  // choice: "embedded" read as the source document being embedded; CellRange has no own flag.
  public default boolean isEmbedded() {
    DoorsDocument document = getDocument();
    return document != null && document.isEmbedded();
  }

  // ---- members that the copied range (emo.ss.model.paste.CellRange) writes for this type ----


  public abstract CellRange getBounds();

  public abstract CellRange[] getAreas();



  public abstract String checkAction(byte b);

  public abstract String checkEdit(byte b);

  public abstract Vector<CellRange> getRelativeRanges();

  public abstract boolean hasCellGrid();

  public abstract boolean hasChart();

  public abstract boolean hasObjectValue();

  public abstract boolean hasSpecialCell();

  public abstract boolean isAllowEdit();

  public abstract boolean isColHidden(int column);

  public abstract boolean isRectangular();

  public abstract boolean isReferenceOnly();

  public abstract boolean isSingleCellSelection();



  public abstract int getColWidth(int column);

  public abstract int getDefaultAttr();

  public abstract int getVisibleColumns();

  public abstract int getVisibleRows();

  public abstract void applyPasteDoc(DoorsDocument context);

  public abstract void bindSheet(DoorsDocument context);


  public abstract void setDirty(boolean dirty);

  public abstract void setRectangular(boolean rect);

  public abstract void setRefIndex(int i);

  public abstract void setTag(int tag);

  /** Sets the copy mark of the range (the marked source of a copy); CellCopier passes null to drop it when a paste overlaps the source. */
  public abstract void setCopyMark(Mark mark);
}
