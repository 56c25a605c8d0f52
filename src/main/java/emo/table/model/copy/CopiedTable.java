/*
 * Carries one copied table block on a clip item. It holds a grid of per-cell paragraphs placed
 * relative to the block's top-left corner, the selection type and nesting level read at copy time,
 * the table attributes and the cell list. Callers reach it through codes. operateContent 0 or 1
 * rebinds every cell to a document, 10 copies the cells into a record and keeps each one's index,
 * and 11 reads them back. getContent 4 returns cached per-row column lists and 28 builds tab- and
 * newline-separated text. Code 10 must come before 11, because reloading acts only when saved
 * indexes exist.
 */
package emo.table.model.copy;

import emo.api.content.ContentHolder;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.table.model.CellMatrixProvider;
import app.table.model.ElementContainer;
import emo.doc.model.AttributeSet2;
import emo.doc.model.CopyContext;
import app.doors.CellRange;
import app.doors.DoorsBaseObject;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.style.TextStyle;
import emo.system.link.ClipItem;
import emo.table.model.TableCell;
import emo.wp.model.DocumentEditHelper;
import emo.wp.model.SheetNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class CopiedTable extends DoorsBaseObject implements ContentHolder, CellMatrixProvider, Serializable {
   /**
    * Indexed [row - top row][column - left column] of the copied block; a slot stays null when the
    * source cell had no value.
    */
   private SheetNode[][] cells;
   /**
    * Selection type captured at copy time, or -1 when the copy had no control to read it from.
    */
   private int selectionForCopy;
   private int tableLevel;
   private AttributeSet2 attrSet;
   private ArrayList<ElementContainer> cellList;
   /**
    * Built on the first getRows call and then returned for every later clip without recomputing.
    */
   private ArrayList<ArrayList> cachedRows;
   /**
    * Set only by code 10 and cleared by code 11; -1 marks a slot whose cell was null.
    */
   private int[][] savedIndexes;
   // 1 when the cell list held exactly one entry, so it can be rebuilt after loading
   private int singleItem;

   public CopiedTable() {
   }

   public CopiedTable(SheetNode[][] cells, int selectionForCopy, int tableLevel, AttributeSet2 attrSet, short[] others) {
      this.cells = cells;
      this.selectionForCopy = selectionForCopy;
      this.tableLevel = tableLevel;
      this.attrSet = attrSet;
      this.others = others;
   }

   // Stores the cell contents in the record and keeps their indexes instead of the objects.
   private void restoreCells(DoorsRecord doc, int attrStart) {
      // Registers this object in the record at the slot given by the row's current length.
      doc.setObject(attrStart, doc.rowLength(attrStart), this);
      if (this.cells != null) {
         this.savedIndexes = new int[this.cells.length][];

         for(int i = 0; i < this.cells.length; ++i) {
            this.savedIndexes[i] = new int[this.cells[i].length];

            for(int n = 0; n < this.cells[i].length; ++n) {
               if (this.cells[i][n] != null) {
                  DocumentEditHelper.copyParagraph((ContentHolder)this.cells[i][n], doc, attrStart);
                  // The index kept is the node's getLeftBorder value, which code 11 later passes
                  // to getObject to find the node again.
                  this.savedIndexes[i][n] = this.cells[i][n].getLeftBorder();
               } else {
                  this.savedIndexes[i][n] = -1;
               }
            }
         }
      }

      // Only the list size is kept; code 11 rebuilds a one-entry list holding a fresh TableCell,
      // so the entries' contents are not restored.
      this.singleItem = this.cellList != null && this.cellList.size() == 1 ? 1 : 0;
   }

   /**
    * Rows run region[3]..region[5] and columns region[4]..region[6], both inclusive, on the sheet
    * picked by region[2]; cells with no data add nothing.
    */
   private String buildText(ClipItem clip) {
      StringBuffer all = new StringBuffer();
      Workbook book = clip.getDocument().getWorkBook();
      int[] region = clip.getTableData()[0][0];
      SheetView ft = book.getSheet(region[2]);
      SheetView wp = (SheetView)clip.getDocument().getSheetView(region[2]);
      Vector<CellRange> ranges = ft.getMergedRanges();

      for(int i = region[3]; i <= region[5]; ++i) {
         columns:
         for(int n = region[4]; n <= region[6]; ++n) {
            if (ft.getCellData(i, n) != null) {
               ComposeElement val = (ComposeElement)TableUtils.getCellValue(wp, i, n);
               TextStyle style = book.getLibSet().cellAt(ft.getCellAttrIndex(i, n));
               // Only cells whose style has indent set are checked against the merged ranges; the
               // others append their text directly.
               if (style != null && style.indent) {
                  int u = 0;

                  for(int s = ranges.size(); u < s; ++u) {
                     CellRange range = ranges.get(u);
                     if (range.contains(i, n)) {
                        // The merged block's first row appends its text once and skips the covered
                        // columns: a range over columns 2..4 met at n = 2 adds 2, and the loop's
                        // ++n resumes at 5.
                        if (range.getStartRow() == i) {
                           TableCellHelper.appendModelText(clip, wp, i, n, all);
                           n += range.getEndColumn() - range.getStartColumn();
                           continue columns;
                        }

                        // Rows of a merged block below its first row get a space and a tab in
                        // place of the text.
                        all.append(" ");
                        all.append("\t");
                        continue columns;
                     }
                  }
               }

               TableCellHelper.appendModelText(clip, wp, i, n, all);
            }
         }

         // The last character written so far becomes a newline; a row that added nothing just
         // rewrites the previous newline.
         if (all.length() > 0) {
            all.replace(all.length() - 1, all.length(), "\n");
         }
      }

      return all.toString();
   }

   // Loads the cell contents back from the record using the kept indexes.
   private void reloadCells(DoorsRecord doc, int attrID) {
      // Without saved indexes, that is with no earlier code 10, the current cells are left as they
      // are.
      if (this.savedIndexes != null) {
         this.cells = new SheetNode[this.savedIndexes.length][];

         for(int i = 0; i < this.savedIndexes.length; ++i) {
            this.cells[i] = new SheetNode[this.savedIndexes[i].length];

            for(int n = 0; n < this.savedIndexes[i].length; ++n) {
               if (this.savedIndexes[i][n] != -1) {
                  this.cells[i][n] = (SheetNode)doc.getObject(attrID, this.savedIndexes[i][n]);
                  DocumentEditHelper.copyParagraph(this.cells[i][n], doc, attrID);
               }
            }
         }

         // Clearing the indexes makes a repeated code 11 leave the cells untouched.
         this.savedIndexes = null;
      }

      if (this.singleItem == 1) {
         this.cellList = new ArrayList();
         this.cellList.add(new TableCell());
      }

   }

   public ArrayList<ArrayList> getRows(ClipItem clip) {
      if (this.cachedRows == null) {
         this.cachedRows = TableCellHelper.collectColumnIndexes(clip); // choice: the written per-row column lists of the clip (same types, no other caller)
      }

      return this.cachedRows;
   }

   public void refreshCells(DoorsDocument doc) {
      for(int i = 0; i < this.cells.length; ++i) {
         for(int n = 0; n < this.cells[i].length; ++n) {
            if (this.cells[i][n] != null) {
               this.cells[i][n].setDocument(doc); // choice: operateContent 0/1 re-binds the document, as SheetNode.operateContent 0/1 does with setDocument
            }
         }
      }

   }

   public void setCellList(ArrayList<ElementContainer> cellList) {
      this.cellList = cellList;
   }

   @Override
   public CopyContext[][] getCells() {
      // Returns the internal array itself, so changes made through it reach this object.
      return this.cells;
   }

   public int getSelectionForCopy() {
      return this.selectionForCopy;
   }

   public int getTableLevel() {
      return this.tableLevel;
   }

   public AttributeSet2 getAttrSet() {
      return this.attrSet;
   }

   /**
    * True as soon as any non-null cell reports hasMergeFlag; false for a null or empty grid.
    */
   public boolean hasBorderCell() {
      if (this.cells != null) {
         for(int i = 0; i < this.cells.length; ++i) {
            for(int n = 0; n < this.cells[i].length; ++n) {
               if (this.cells[i][n] != null && this.cells[i][n].hasMergeFlag()) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   public boolean hasLockedCell() {
      if (this.cells != null) {
         for(int i = 0; i < this.cells.length; ++i) {
            for(int n = 0; n < this.cells[i].length; ++n) {
               if (this.cells[i][n] != null && this.cells[i][n].hasFlag14()) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   public ArrayList getCellList() {
      return this.cellList;
   }

   @Override
   public int getType() {
      return 3;
   }

   @Override
   public int getInternalType() {
      return 27;
   }

   @Override
   public int getDoorsObjectType() {
      return 27;
   }

   @Override
   public boolean isType(int internalType) {
      // Answers false for every value passed in.
      return false;
   }

   @Override
   public void operateContent(int operType, Object... args) {
      // Codes 10 and 11 expect the record and an Integer id in args, while 0 and 1 expect the
      // document; any other code does nothing.
      switch (operType) {
         case 0:
         case 1:
            this.refreshCells((DoorsDocument)args[0]);
            break;
         case 10:
            this.restoreCells((DoorsRecord)args[0], (Integer)args[1]);
            break;
         case 11:
            this.reloadCells((DoorsRecord)args[0], (Integer)args[1]);
      }

   }

   @Override
   public Object getContent(int contentType, Object... args) {
      // Both codes expect the ClipItem as the first argument; any other code returns null.
      switch (contentType) {
         case 4:
            return this.getRows((ClipItem)args[0]);
         case 28:
            return this.buildText((ClipItem)args[0]);
         default:
            return null;
      }
   }
}
