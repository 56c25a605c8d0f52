/*
 * Holds a zero-based cell position with a numeric value and caches its display text, rebuilt
 * whenever the position changes.
 */
package emo.ss.undo;

import emo.commonkit.EditUndoHelper;
import emo.ss.formula.FormulaFormatter;

public class CellAddress implements Cloneable {
   private int row;
   private int column;
   private double value;
   private String address;

   public CellAddress(int row, int column, double value) {
      this.row = row;
      this.column = column;
      this.value = value;
      // The text is fixed at this point, so a later switch of reference mode does not change it
      // until setPosition runs.
      this.address = buildAddress(row, column);
   }

   // Formats the cell as R1C1 or A1 text, depending on the reference mode.
   private static String buildAddress(int row, int column) {
      // Rows and columns are zero-based, so row 0, column 2 becomes R1C3 in R1C1 mode, or the
      // column name from FormulaFormatter followed by 1 in A1 mode.
      ++row;
      StringBuilder builder;
      if (EditUndoHelper.isRCMode()) {
         builder = new StringBuilder();
         builder.append("R");
         builder.append(row);
         builder.append("C");
         builder.append(column + 1);
      } else {
         String columnName = FormulaFormatter.columnName(column);
         builder = new StringBuilder();
         builder.append(columnName);
         builder.append(row);
      }

      return builder.toString();
   }

   public int getRow() {
      return this.row;
   }

   protected void setPosition(int row, int column) {
      this.row = row;
      this.column = column;
      this.address = buildAddress(row, column);
   }

   public int getColumn() {
      return this.column;
   }

   public double getValue() {
      return this.value;
   }

   @Override
   public Object clone() {
      Object copy = null;

      try {
         // A shallow copy suffices because every field is a primitive or an immutable String.
         copy = super.clone();
      } catch (CloneNotSupportedException e) {
      }

      return (CellAddress)copy;
   }

   @Override
   public String toString() {
      return this.address;
   }
}
