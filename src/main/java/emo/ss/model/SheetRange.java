/*
 * Wraps one CellRange, forwarding its four bounds, and compares by that range; clone is shallow,
 * so copies share the wrapped range.
 */
package emo.ss.model;

import app.doors.CellRange;
import emo.ss.recalc.ChangeListener;

public class SheetRange implements ChangeListener, Cloneable {
   private CellRange range;

   /**
    * Each getter throws NullPointerException until setRange has supplied a range.
    */
   public int getStartRow() {
      return this.range.getStartRow();
   }

   public void setRange(CellRange range) {
      this.range = range;
   }

   public int getStartColumn() {
      return this.range.getStartColumn();
   }

   public int getEndRow() {
      return this.range.getEndRow();
   }

   @Override
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         // Cannot happen because the class implements Cloneable.
         return null;
      }
   }

   public int getEndColumn() {
      return this.range.getEndColumn();
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof SheetRange)) {
         return false;
      } else {
         SheetRange cell = (SheetRange)obj;
         // Equal when both hold the same instance or the ranges are equal; a null range here
         // throws unless the other also holds null.
         return this.range == cell.range ? true : this.range.equals(cell.range);
      }
   }
}
