/*
 * Forwards cell queries and edits to a backing sheet record held in target, and answers -1 or
 * null, or does nothing, while no target is set. The target comes from setTarget, which also
 * stores the sheet id in cell (0,9), or getParent resolves it later from that stored id through
 * DocumentRegistry. The forwarding methods read target directly and never call getParent, so a
 * freshly constructed object forwards nothing until setTarget or getParent has run. Raw reads and
 * writes, and the two span clears, act on this object's own cells instead.
 */
package app.doors;

public final class DelegatingDoorsObject extends ViewFactory {
   public transient boolean modified;
   private DoorsRecord target;

   protected DelegatingDoorsObject(DoorsDocument doc, int objType, int id) {
      super(doc, objType, id);
      // Types 1 and 2 both write 8201L into cell (0,234), but only type 1 also saves to the
      // default file; any other type skips both.
      switch (objType) {
         case 1:
            this.setCell(0, 234, 8201L);
            this.saveToDefaultFile();
            break;
         case 2:
            this.setCell(0, 234, 8201L);
            break;
      }
      // Cell (0,7) holds the type that getParent checks, so when another object resolves this one
      // as its sheet, the stored 0 makes it wrap this one in a ProtectedSheetModel.
      this.mode = 0;
      this.setCell(0, 7, Integer.valueOf(0));
   }

   @Override
   public int indexOfValue(int tag, Object value) {
      return this.target == null ? -1 : this.target.indexOfValue(tag, value);
   }

   @Override
   public int indexOfRow(int startRow, Object[] data) {
      return this.target == null ? -1 : this.target.indexOfRow(startRow, data);
   }

   @Override
   public int indexOfCells(Object[] data) {
      return this.target == null ? -1 : this.target.indexOfCells(data);
   }

   @Override
   public void setRowArray(int from, int over, Object[] data) {
      if (this.target != null) {
         this.target.setRowArray(from, over, data);
      }
   }

   /**
    * Replaces any previous target without disposing it; target must be non-null because its sheet
    * id is read.
    */
   protected void setTarget(ProtectedSheetModel target) {
      this.target = target;
      this.setCell(0, 9, Integer.valueOf(target.getSheetId()));
   }

   @Override
   public int compareCell(int x, int y, int z) {
      return this.target == null ? -1 : this.target.compareCell(x, y, z);
   }

   @Override
   public int compareValue(int x, Object value) {
      return this.target == null ? -1 : this.target.compareValue(x, value);
   }

   @Override
   public Object getDisplay(int x, int y) {
      return this.target == null ? null : this.target.getDisplay(x, y);
   }

   @Override
   public Object[] getRow(int z) {
      return this.target == null ? null : this.target.getRow(z);
   }

   @Override
   public int compareIndex(int z, int x) {
      return this.target == null ? -1 : this.target.compareIndex(z, x);
   }

   @Override
   public void touchRow(int z) {
      if (this.target != null) {
         this.target.touchRow(z);
      }
   }

   @Override
   public void clearCellRange(int x, int y, int z) {
      // Goes to this object's own insertSpan with a fixed third argument of 1; target is not
      // consulted.
      this.insertSpan(x, y, 1, z);
   }

   @Override
   public void markCell(int x, int y, Object value) {
      if (this.target != null) {
         this.target.markCell(x, y, value);
      }
   }

   @Override
   public DoorsRecord getParent() {
      if (this.target != null) {
         return this.target;
      }
      // Example: cell (0,9) holds 12. If sheet 12's cell (0,7) is 1, that record becomes target
      // directly; if it is 0, the record is wrapped in a new ProtectedSheetModel. Any other value,
      // a missing sheet or a missing type cell returns null and leaves target unset.
      Object obj = this.cellAt(0, 9);
      if (obj == null) {
         return null;
      }
      int sheetId = ((Integer) obj).intValue();
      DoorsRecord record = DocumentRegistry.getSheet(sheetId);
      if (record != null) {
         obj = record.getCell(0, 7);
         if (obj == null) {
            return null;
         }
         int type = ((Integer) obj).intValue();
         if (type == 1) {
            return this.target = record;
         }

         if (type == 0) {
            // The cast requires a type-0 record to be a DelegatingDoorsObject.
            return this.target = new ProtectedSheetModel(this, (DelegatingDoorsObject) record);
         }
      }

      return null;
   }

   @Override
   public Object getValueOr(int x, int y) {
      return this.target == null ? null : this.target.getValueOr(x, y);
   }

   @Override
   public void clearSpan(int x, int y, int z) {
      // Like clearCellRange, this acts on this object's own spans, passing 1 as the third
      // argument.
      this.removeSpan(x, y, 1, z);
   }

   @Override
   public void clearValue(int x, int y, Object value) {
      if (this.target != null) {
         this.target.clearValue(x, y, value);
      }
   }

   /**
    * Disposes the target as well, so this object owns it; clearing the field makes later
    * forwarding calls give the empty answers.
    */
   @Override
   public void dispose() {
      super.dispose();
      if (this.target != null) {
         this.target.dispose();
         this.target = null;
      }
   }

   @Override
   public int matchValue(int x, int y, Object value) {
      return this.target == null ? -1 : this.target.matchValue(x, y, value);
   }

   @Override
   public void touchRange(int x, int y) {
      if (this.target != null) {
         this.target.touchRange(x, y);
      }
   }

   @Override
   public DoorsSheet getStyle() {
      return this.target == null ? null : this.target.getStyle();
   }

   /**
    * Reads this object's own cell, not the target's.
    */
   @Override
   public Object getRaw(int x, int y) {
      return this.cellAt(x, y);
   }

   @Override
   public void putRaw(int x, int y, Object value) {
      this.setValue(x, y, value);
   }
}
