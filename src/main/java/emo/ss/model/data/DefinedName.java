/*
 * Holds a named formula in two forms: raw formula bytes for storage and a parsed formula in
 * memory. On load the bytes are set first, then adjustAfterOpen parses them and drops them. Before
 * save, compile turns the parsed formula back into bytes only when none are held, and getBytes
 * writes name, index and bytes. The formula is resolved on demand into cached cell references that
 * several queries share. Two byte states cache work, one for name matching and one for reference
 * resolution, and the setters that change name, formula or bytes reset them.
 */
package emo.ss.model.data;

import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.format.CellFormatUtil;
import app.doors.Copyable;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.Disposable;
import app.doors.DocumentRegistry;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.ss.formula.FormulaFormatter;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.named.NamedRangeManager;
import emo.sheet.data.Formula;
import emo.style.FormulaToken;

import java.util.Vector;

public class DefinedName implements Disposable, Copyable, DoorsObject, DocumentStore {
   private String name = "";

   /**
    * -1 marks a name without a sheet index; isDirty and isLocal both test this value.
    */
   private int index = -1;

   private String comment = "";

   /**
    * 0 means not yet checked, -1 means the name equals its half-width form, 2 means it differs;
    * removeName sets it lazily and setName2 resets it.
    */
   private transient byte nameState;

   /**
    * 0 means references must be resolved again. 1 means every resolved reference points into one
    * sheet of the same workbook. -1 means none were found or at least one failed that test.
    */
   private transient byte refState;

   /**
    * Holds the stored form between load and adjustAfterOpen, and between compile and the next
    * change of formula or bytes.
    */
   private byte[] formulaBytes;

   private transient ValueWrapper formula;

   private transient FormulaToken[] references;

   public DefinedName() {
   }

   public DefinedName(String name, int index, ValueWrapper formula) {
      this.name = name;
      this.index = index;
      this.formula = formula;
   }

   @Override
   public int getCount() {
      return this.index;
   }

   @Override
   public int indexOfItem(Workbook workbook) {
      SheetView target = this.getTargetSheet(workbook.getSheet());
      return target != null ? target.getSheetIndex() : -1;
   }

   @Override
   public void setCount(int index) {
      this.index = index;
   }

   /**
    * Compiles only when no bytes are held, so repeated saves reuse them until setFormula or
    * setExtraData clears them; the formula must be non-null at that point.
    */
   public void compile(DoorsDocument document) {
      if (this.formulaBytes == null) {
         FormulaUtil.writeFormulaBytes(document, this.formula);
         this.formulaBytes = this.formula.getStack();
      }

   }

   @Override
   public void putItem(Workbook workbook, String text) {
      ValueWrapper parsed = NamedRangeManager.parseFormula(workbook.getSheet(), text);
      this.setFormula(parsed);
   }

   public void setFormula(ValueWrapper formula) {
      this.formula = formula;
      this.formulaBytes = null;
      this.refState = 0;
   }

   @Override
   public void setName(String name) {
      this.setName2(name);
   }

   @Override
   public void setData(byte[] data) {
      this.setExtraData(data);
   }

   @Override
   public boolean containsItem(SheetView sheet) {
      // Resolving fills the cache first; the answer is true only when every reference passed the
      // single-sheet, same-workbook test.
      this.getItemsFor(sheet);
      return this.refState == 1;
   }

   /**
    * Results are cached through refState, so row and column only affect the first resolution after
    * a reset; later calls return the cached array whatever position is passed.
    */
   public FormulaToken[] resolveReferences(SheetView sheet, int row, int column) {
      if (this.refState == 0) {
         ValueWrapper current = this.formula;
         Vector<FormulaToken> found = FormulaUtil.collectSimpleReferences(current == null ? null : ((Formula)current).getTokenArray(), sheet, row, column);
         int count = found != null ? found.size() : 0;
         if (count == 0) {
            this.references = null;
            this.refState = -1;
            return null;
         }

         // Reuses the existing array when its length already fits the new count.
         if (this.references == null || this.references.length != count) {
            this.references = new FormulaToken[count];
         }

         found.toArray(this.references);
         Workbook workbook = sheet.getWorkbook();

         for(int i = 0; i < count; ++i) {
            // Each token is cloned so the cache holds its own token objects, separate from those
            // returned by the collector.
            this.references[i] = (FormulaToken)this.references[i].clone();
            Object[] reference = workbook.getReference(this.references[i].refIndex);
            int[] sheetRange;
            // A reference fails when the workbook has no entry for its index, the entry belongs to
            // another workbook, its first sheet index is -1, or it spans two sheets, e.g. sheets 2
            // to 3.
            if (reference == null || workbook != reference[0] || (sheetRange = (int[])reference[1])[0] == -1 || sheetRange[0] != sheetRange[1]) {
               this.refState = -1;
            }
         }

         if (this.refState != -1) {
            this.refState = 1;
         }
      }

      return this.references;
   }

   @Override
   public void adjustAfterOpen(DoorsRecord record, int row, int column) {
      if (record != null) {
         // Rebuilds the parsed formula from the loaded bytes, then drops them so the next save
         // compiles fresh bytes.
         this.formula = new Formula(6);
         this.formula.setStack(this.formulaBytes);
         FormulaUtil.readFormulaBytes(record.getDocument(), this.formula);
         this.formulaBytes = null;
      }

   }

   @Override
   public void adjustAfterSave(DoorsRecord record, int row, int column) {
   }

   @Override
   public void adjustBeforeSave(DoorsRecord record, int row, int column) {
      if (record != null) {
         this.compile(record.getDocument());
      }

   }

   @Override
   public String getName() {
      return this.getPath();
   }

   @Override
   public String getItemName(Workbook workbook) {
      if (this.formula == null) {
         return "";
      } else {
         SheetView sheet = workbook.getSheet();
         if (sheet != null) {
            int row = sheet.getCurrentRow();
            int column = sheet.getCurrentColumn();
            return FormulaFormatter.formatTokensWithType(((Formula)this.formula).getTokenArray(), sheet, row, column, true);
         } else {
            return "=";
         }
      }
   }

   @Override
   public void setExtraData(byte[] data) {
      this.formulaBytes = data;
      this.refState = 0;
   }

   @Override
   public byte[] getData() {
      return this.formulaBytes;
   }

   @Override
   public String getSignature() {
      return this.comment;
   }

   public boolean matchesRange(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
      if (!this.containsItem(sheet)) {
         return false;
      } else if (this.references.length > 1) {
         return false;
      } else if (this.getTargetSheet(sheet) != sheet) {
         return false;
      } else {
         // An end index of -1 marks a single cell, so the start stands in for the end; e.g. A=3,
         // B=4, C=-1, D=-1 matches the block from 3,4 to 3,4.
         return this.references[0].indexA == startRow && this.references[0].indexB == startColumn && (this.references[0].indexC != -1 ? this.references[0].indexC : this.references[0].indexA) == endRow && (this.references[0].indexD != -1 ? this.references[0].indexD : this.references[0].indexB) == endColumn;
      }
   }

   @Override
   public void prepareMove(DoorsRecord source, int sourceIndex, DoorsRecord target, int targetIndex, int row, int column) {
   }

   @Override
   public void flush() {
      this.refState = 0;
   }

   @Override
   public boolean removeName(String other) {
      if (other == null) {
         return false;
      } else {
         if (this.nameState == 0) {
            String halfWidth = CellFormatUtil.toHalfWidth(this.name);
            // First call records whether converting to half-width changes the stored name, then
            // compares both converted forms ignoring case.
            this.nameState = (byte)(halfWidth.equals(this.name) ? -1 : 2);
            return halfWidth.equalsIgnoreCase(CellFormatUtil.toHalfWidth(other));
         } else if (this.nameState == 2) {
            return CellFormatUtil.equalsIgnoreWidth(this.name, other);
         } else {
            // State -1 means the stored name is already half-width, so only the other name needs
            // converting.
            return this.name.equalsIgnoreCase(CellFormatUtil.toHalfWidth(other));
         }
      }
   }

   @Override
   public byte[] getBytes(DoorsRecord record, int row) {
      // Layout: encoded name if present, a 4-byte index, then the formula bytes if held. The bytes
      // are written as they stand, so a name whose bytes were cleared and not compiled is written
      // without its formula.
      ByteBuf buffer = new ByteBuf();
      if (this.name != null) {
         byte[] nameBytes = ArrayCodec.encodeString(this.name);
         buffer.writeBytes(nameBytes);
      }

      byte[] indexBytes = new byte[4];
      ArrayCodec.writeInt(indexBytes, 0, this.index);
      buffer.writeBytes(indexBytes);
      if (this.formulaBytes != null) {
         buffer.writeBytes(this.formulaBytes);
      }

      return buffer.toByteArray();
   }

   @Override
   public void clear(DoorsRecord record, int row, int column) {
   }

   @Override
   public FormulaToken[] getItemsFor(SheetView sheet) {
      return this.resolveReferences(sheet, 0, 0);
   }

   @Override
   public String getPath() {
      return this.name;
   }

   public void setName2(String name) {
      this.name = name;
      this.nameState = 0;
   }

   @Override
   public int getDoorsObjectType() {
      return 3014656;
   }

   @Override
   public ValueWrapper getHeader() {
      return this.formula;
   }

   @Override
   public Object clone() {
      try {
         // super.clone copies fields shallowly; the formula is copied separately, and the
         // reference cache is cleared so the copy resolves its own references.
         DefinedName copy = (DefinedName)super.clone();
         if (this.formula != null) {
            copy.formula = (Formula)((Copyable)this.formula).clone();
         }

         copy.references = null;
         copy.refState = 0;
         return copy;
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   public void setComment(String comment) {
      this.comment = comment;
   }

   @Override
   public boolean isDirty() {
      return this.index != -1;
   }

   @Override
   public int getInternalType() {
      return 3014656;
   }

   @Override
   public DoorsObject clone(DoorsRecord source, int sourceIndex, DoorsRecord target, int targetIndex, int row) {
      return (DoorsObject)this.clone();
   }

   @Override
   public void dispose() {
      CellTextUtil.disposeObject(this.formulaBytes);
      this.formulaBytes = null;
   }

   public SheetView getTargetSheet(SheetView sheet) {
      // Resolves first and then looks only at the first reference.
      this.getItemsFor(sheet);
      if (this.references != null && this.references[0] != null) {
         if (this.references[0].sheetName.length() == 0) {
            return null;
         } else {
            Workbook workbook;
            if (this.references[0].baseName.length() == 0) {
               workbook = sheet.getWorkbook();
            } else {
               // A reference into another book is looked up by its directory path joined to its
               // base name; if that book or its workbook is not found, there is no target.
               DoorsDocument document = DocumentRegistry.findBinder(this.references[0].dirPath + this.references[0].baseName);
               if (document == null) {
                  return null;
               }

               workbook = document.getWorkBook();
               if (workbook == null) {
                  return null;
               }
            }

            return workbook.getSheet(this.references[0].sheetName);
         }
      } else {
         return null;
      }
   }

   @Override
   public int getSharedAttrIndex() {
      return 0;
   }

   // ---- the names the name manager and the formula copier use ----

   /** Whether the name belongs to one sheet (its index is a sheet's) rather than to the book. */
   public boolean isLocal() {
      return this.index >= 0;
   }
}
