/*
 * Describes a block of cells sharing one base formula: the anchor cell, two corner cells, the
 * sheet, and a cached span, plus counters and per-cell data that are reset when the formula
 * changes. The setters of the shared interface write these coordinates and raise the changed flag
 * when a value differs. While that flag is set, getPoint and reset rebuild the span, and reset
 * also registers the region with FormulaUtil. Copies come from duplicate: clone keeps the ranges
 * with emptied cell data, while getOwner starts fresh and registers the copy.
 */
package emo.ss.model.data;

import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.commonkit.ReflectionHelper;
import app.doors.Copyable;
import app.doors.DoorsObject;
import app.doors.Disposable;
import emo.ss.formula.FormulaUtil;
import emo.style.CellSpan;

import java.util.ArrayList;
import java.util.Vector;

public class FormulaRegion implements Disposable, Copyable, ObjectProperties, emo.book.model.SharedFormula {
   public boolean dirty;

   public int fillCount;

   public int blankCount;

   public int errorCount;

   /**
    * Starts true so the first getPoint or reset builds the span; the setters only ever set it, and
    * only setVisible can clear it.
    */
   public boolean changed = true;

   public Vector<CellSpan> ranges = new Vector();

   /**
    * Cached span; null until built by the full constructor, getPoint or reset.
    */
   private CellSpan range;

   /**
    * Set by setHeight or setIndex, read by getZOrder and getBounds.
    */
   private int index;

   /**
    * Set by setZOrder; -1 until then.
    */
   private int formulaIndex = -1;

   /** The shift type of a pending range shift (see setShiftType). */
   private transient int shiftType;

   public ValueWrapper formula;

   public ArrayList<short[]> cellData = new ArrayList();

   public int startRow;

   public int startCol;

   public int anchorRow;

   public int anchorCol;

   public int endRow;

   public int endCol;

   public SheetView sheet;

   public FormulaRegion() {
   }

   public FormulaRegion(SheetView sheet, int anchorRow, int anchorCol, int startRow, int startCol, int endRow, int endCol, ValueWrapper formula) {
      this.sheet = sheet;
      this.anchorRow = anchorRow;
      this.anchorCol = anchorCol;
      this.startRow = startRow;
      this.startCol = startCol;
      this.endRow = endRow;
      this.endCol = endCol;
      this.formula = formula;
      // Normalises the corners so the span runs from low to high; e.g. rows 5 and 2 give rows 2 to
      // 5. The second sheet slot is -1 here.
      this.range = new CellSpan(sheet.getWorkbook().getBookName(), sheet.getSheetIndex(), -1, Math.min(startRow, endRow), Math.max(startRow, endRow), Math.min(startCol, endCol), Math.max(startCol, endCol));
      FormulaUtil.registerRegion(this);
   }

   public FormulaRegion(SheetView sheet) {
      this.sheet = sheet;
   }

   private Object duplicate(boolean reset) {
      try {
         FormulaRegion copy = (FormulaRegion)super.clone();
         // Both branches clone the formula, so a copy never shares it with this region.
         copy.formula = (ValueWrapper)((DoorsObject)this.formula).clone();
         ArrayList data;
         if (reset) {
            copy.changed = true;
            copy.ranges = new Vector();
            // changed was just set, so reset rebuilds the span and registers the copy.
            copy.reset();
         } else {
            copy.ranges = (Vector)this.ranges.clone();
            if (this.range != null) {
               copy.range = (CellSpan)this.range.clone();
            }

            // Gives the copy its own list and then empties it, leaving this region's cell data
            // intact.
            data = copy.cellData = (ArrayList)this.cellData.clone();
            copy.dirty = false;
            copy.fillCount = 0;
            copy.blankCount = 0;
            copy.errorCount = 0;
            data.clear();
         }

         return copy;
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   @Override
   public ValueWrapper getShape() {
      return this.formula;
   }

   @Override
   public void setShape(int value) {
      // Ors in whether the value differs, so a pending change survives a later write of an equal
      // value; the other setters follow the same pattern.
      this.changed = this.changed || this.startRow != value;
      this.startRow = value;
   }

   @Override
   public void setStyle(SheetView sheet) {
      this.sheet = sheet;
   }

   @Override
   public void setRange(ValueWrapper formula) {
      // equals decides whether the new formula counts as a change. On a change, the new formula's
      // value is cleared along with the counters and cell data.
      this.changed = this.changed || !formula.equals(this.formula);
      if (this.changed) {
         this.formula = formula;
         formula.setValue(null);
         this.dirty = false;
         this.fillCount = 0;
         this.blankCount = 0;
         this.errorCount = 0;
         this.cellData.clear();
      }

   }

   @Override
   public void setVisible(boolean changed) {
      this.changed = changed;
   }

   @Override
   public boolean sameAs(ObjectProperties other) {
      // Compares through the interface getters, which map width to anchorRow, height to anchorCol,
      // row and column to the start corner, and top and left to the end corner.
      return other == null ? false : other.getWidth() == this.anchorRow && other.getHeight() == this.anchorCol && other.getRow() == this.startRow && other.getColumn() == this.startCol && other.getTop() == this.endRow && other.getLeft() == this.endCol && other.getShape().equals(this.formula);
   }

   @Override
   public int getRow() {
      return this.startRow;
   }

   @Override
   public void setRow(int value) {
      this.changed = this.changed || this.startCol != value;
      this.startCol = value;
   }

   @Override
   public int getColumn() {
      return this.startCol;
   }

   @Override
   public void setColumn(int value) {
      this.changed = this.changed || this.endRow != value;
      this.endRow = value;
   }

   @Override
   public Object clone() {
      return this.duplicate(false);
   }

   @Override
   public int getTop() {
      return this.endRow;
   }

   @Override
   public void setTop(int value) {
      this.changed = this.changed || this.endCol != value;
      this.endCol = value;
   }

   @Override
   public void dispose() {
      if (this.formula != null) {
         ((Disposable)this.formula).dispose();
         this.formula = null;
      }

      this.range = null;
   }

   @Override
   public int getLeft() {
      return this.endCol;
   }

   @Override
   public void setLeft(int value) {
      this.changed = this.changed || this.anchorRow != value;
      this.anchorRow = value;
   }

   @Override
   public int getWidth() {
      return this.anchorRow;
   }

   @Override
   public void setWidth(int value) {
      this.changed = this.changed || this.anchorCol != value;
      this.anchorCol = value;
   }

   @Override
   public int getHeight() {
      return this.anchorCol;
   }

   @Override
   public void setHeight(int value) {
      this.index = value;
   }

   @Override
   public int getZOrder() {
      return this.index;
   }

   @Override
   public void setZOrder(int value) {
      this.formulaIndex = value;
   }

   /**
    * How a range shift treats this region, set by SheetRangeShifter before it shifts the cells:
    * 0 splits the block, 1 copies it and checks its formula, 2 rewrites its formulas in place.
    */
   public void setShiftType(int type) {
      this.shiftType = type;
   }

   /** The shift type set by setShiftType (0 when none was set). */
   public int getShiftType() {
      return this.shiftType;
   }

   @Override
   public ValueWrapper getBounds() {
      // Creates a new formula object by class name with the argument 1 and ties it to this region
      // through the index; only the recalculation flag comes from the base formula.
      ValueWrapper result = (ValueWrapper)ReflectionHelper.createInstanceWithArgs("emo.sheet.data.Formula", new Object[]{1});
      result.setIndex(this.index);
      result.setNeedCalculate(this.formula.needCalculate());
      return result;
   }

   @Override
   public boolean isLocked() {
      return this.changed;
   }

   @Override
   public Vector<CellSpan> getPoints() {
      return this.ranges;
   }

   @Override
   public CellSpan getPoint() {
      // While changed stays set, every call builds a new span; here the sheet index fills both
      // sheet slots, whereas reset puts -1 in the second.
      if (this.changed) {
         int sheetIndex = this.sheet.getSheetIndex();
         this.range = new CellSpan(this.sheet.getWorkbook().getBookName(), sheetIndex, sheetIndex, this.startRow, this.endRow, this.startCol, this.endCol);
      }

      return this.range;
   }

   @Override
   public SheetView getStyle() {
      return this.sheet;
   }

   @Override
   public void reset() {
      if (this.changed) {
         this.range = new CellSpan(this.sheet.getWorkbook().getBookName(), this.sheet.getSheetIndex(), -1, this.startRow, this.endRow, this.startCol, this.endCol);
         // Registers only when changed, whereas the full constructor registers without that check.
         FormulaUtil.registerRegion(this);
      }

   }

   @Override
   public Object getOwner() {
      return this.duplicate(true);
   }

   public int getFormulaIndex() {
      return this.formulaIndex;
   }

   /** Sets the region's index among the sheet's shared formulas (the one getZOrder returns). */
   public void setIndex(int value) {
      this.index = value;
   }

   /** The region's base formula, as getShape (the token each covered cell stores is getBounds). */
   public ValueWrapper getFormula() {
      return getShape();
   }
}
