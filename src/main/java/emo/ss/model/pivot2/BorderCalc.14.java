package emo.ss.model.pivot2;

import emo.book.model.FieldEntry;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.Vector;

public class BorderCalc implements Disposable, SheetDataProvider {
   private SheetView context3;
   private RowModel model;
   private IntArrayList columnStyle;
   private IntArrayList style;
   private int rowIndex;
   private int colIndex;
   private PivotCache dataSource;
   private LayoutSettings context2;
   DrawingState owner;
   private CellRange sourceRange;

   private BookmarkState headerStyle;
   private BookmarkState arrayInfo;
   private CellRange bodyRange;
   private CellRange headRange;
   private CellRange bodyRange2;
   private CellRange summaryRange;
   private int[][] valueGrid;
   private int[][] cachedIndexes;
   /**
    * Two-int pair that nextPosition reads when the position is -1.
    */
   private int[] pairBuffer = new int[2];
   /**
    * -1 means no field is selected.
    */
   private int lastIndex = -1;

   private void drawBorders(SheetView sheetView, int pivotType) {
      int col = this.sourceRange.getStartColumn();
      int row = this.sourceRange.getStartRow();
      Vector<CellRange> mergeRanges = sheetView.getMergeCandidates();
      boolean bold = this.model.isBold();
      // A merge list is created only for bold models. Otherwise it can stay null, and the merge
      // step at the end is skipped.
      if (bold && mergeRanges == null) {
         mergeRanges = new Vector<>();
      }

      this.drawOuterBorder(sheetView, pivotType, row, col);
      int[] variance = this.computeCellBorders(sheetView, pivotType, row, col, bold, mergeRanges);
      this.buildBorderRanges(sheetView, pivotType, row, col, bold, mergeRanges);
      // val is the number of title rows: the pinned count for a multi-row header, otherwise 1, and
      // 0 when the model is hidden.
      int val = 1;
      if (this.headerStyle.isMultiRow()) {
         val = this.model.getPinnedCells().size();
      }

      if (!this.model.isVisible()) {
         val = 0;
      }

      this.drawSpanBorders(sheetView, pivotType, row, col, variance);
      // drawTitleBorders depends on hasBorder, so drawPivotBorder must run before it.
      boolean hasBorder = this.drawPivotBorder(sheetView, pivotType, row, col, val, bold, mergeRanges);
      // Moves up to the first of the val rows ending at row. For example, row 10 with val 3 gives
      // 8.
      int rowIndex = row - (val - 1);
      if (this.model.isVisible() && this.headerStyle.getPivotCell() != null) {
         this.drawTitleBorders(sheetView, pivotType, rowIndex, col, val, hasBorder, mergeRanges);
      } else {
         // Without a title, only a bottom line is drawn across summary row r1.
         TextStyle style = new TextStyle();
         style.hasFlagFour = true;
         style.flagFourIndex = 0;
         style.flagFourRatio = 0.25F;
         this.applyCellStyle(sheetView, this.sourceRange.getStartRow() + this.summaryRange.r1(), col, this.sourceRange.getStartRow() + this.summaryRange.r1(), col + this.summaryRange.c1(), style);
      }

      // Iterating from the end lets entries be removed without skipping the next one. The list is
      // stored back even if every entry was removed.
      if (mergeRanges != null && mergeRanges.size() > 0) {
         // single cells need no merge
         for (int i = mergeRanges.size() - 1; i >= 0; --i) {
            CellRange range = mergeRanges.get(i);
            if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
               mergeRanges.remove(i);
            }
         }

         sheetView.setMergeCandidates(mergeRanges);
      }
   }

   /**
    * rowSpan is the row count minus one, so 0 styles a single row starting at startRow. One
    * TextStyle is reused for every call in a case, so an attribute set for one column stays set
    * for the next unless it is cleared.
    */
   private void drawCellBorder(SheetView sheetView, int recordType, int startCol, int startRow, int endCol, int rowSpan) {
      TextStyle arraySheet = new TextStyle();
      arraySheet.setBold(true);
      int endRow = startRow + rowSpan;
      switch(recordType) {
      case 0:
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 14.0F;
         arraySheet.hasFlagFour = true;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagFourRatio = 0.25F;
         // The end column is styled before the shared attribute and color are set, so it receives
         // neither.
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.c);
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol - 1, arraySheet);
         arraySheet.hasColor = true;
         arraySheet.color = com.android.a.a.g.c;
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.k);
         this.applyCellStyle(sheetView, startRow, startCol, endRow, startCol, arraySheet);
         break;
      case 1:
         arraySheet.setSharedAttr(sheetView.getWorkbook(), ConstantPool.colorFromRgb(255, 255, 204));
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 14.0F;
         arraySheet.hasFlagFour = true;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagFourRatio = 2.25F;
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol, arraySheet);
         arraySheet.hasFlagThree = true;
         arraySheet.flagThreeIndex = 0;
         arraySheet.flagThreeRatio = 0.25F;
         this.drawRangeBorder(sheetView, startRow, endCol, arraySheet);
         // Flag two marks the start column. Flag three is cleared so the end column's edge does
         // not carry over to it.
         arraySheet.hasFlagTwo = true;
         arraySheet.flagTwoIndex = 0;
         arraySheet.flagTwoRatio = 0.25F;
         arraySheet.hasFlagThree = false;
         arraySheet.flagThreeIndex = -1;
         arraySheet.flagThreeRatio = 0.0F;
         this.drawRangeBorder(sheetView, startRow, startCol, arraySheet);
         break;
      case 2:
         this.applyStyle(sheetView.getWorkbook(), com.android.a.a.g.c, ConstantPool.paletteGrey51, arraySheet);
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 14.0F;
         arraySheet.hasType = true;
         arraySheet.type = 1;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, endCol, arraySheet);
         break;
      case 3:
         this.applyStyle(sheetView.getWorkbook(), com.android.a.a.g.c, ConstantPool.paletteIndigoGrey, arraySheet);
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 14.0F;
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
         arraySheet.hasType = true;
         arraySheet.type = 1;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, endCol - 1, arraySheet);
         break;
      case 4:
      case 8:
      case 9:
         arraySheet.hasColor = true;
         arraySheet.color = com.android.a.a.g.c;
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.k);
         // Types 4, 8 and 9 share the same colors; 8 and 9 also set the font size.
         if (recordType == 8 || recordType == 9) {
            arraySheet.hasFontSize = true;
            arraySheet.fontSize = 14.0F;
         }

         this.applyCellStyle(sheetView, startRow, startCol, endRow, endCol, arraySheet);
         break;
      case 5:
         arraySheet.hasColor = true;
         arraySheet.color = ConstantPool.paletteDarkBlue;
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.c);
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 14.0F;
         arraySheet.hasFlagFour = true;
         arraySheet.hasFlagOne = true;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagOneIndex = 0;
         arraySheet.flagFourRatio = 2.25F;
         arraySheet.flagOneRatio = 2.25F;
         arraySheet.flagOneColor = arraySheet.flagFourColor = com.android.a.a.g.g;
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol - 1, arraySheet);
         arraySheet.hasFlagThree = true;
         arraySheet.flagThreeIndex = 0;
         arraySheet.flagThreeRatio = 2.25F;
         arraySheet.flagThreeColor = com.android.a.a.g.g;
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
         // Clearing flag three, including its color, keeps the end column's edge off the start
         // column.
         arraySheet.hasFlagThree = false;
         arraySheet.flagThreeIndex = -1;
         arraySheet.flagThreeRatio = 0.0F;
         arraySheet.flagThreeColor = null;
         arraySheet.hasFlagTwo = true;
         arraySheet.flagTwoIndex = 0;
         arraySheet.flagTwoRatio = 2.25F;
         arraySheet.flagTwoColor = com.android.a.a.g.g;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, startCol, arraySheet);
         break;
      case 6:
         arraySheet.hasFontSize = true;
         arraySheet.fontSize = 16.0F;
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.c);
         arraySheet.hasFlagFour = true;
         arraySheet.hasFlagOne = true;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagOneIndex = 0;
         arraySheet.flagFourRatio = 2.25F;
         arraySheet.flagOneRatio = 2.25F;
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol - 1, arraySheet);
         arraySheet.hasFlagThree = true;
         arraySheet.flagThreeIndex = 0;
         arraySheet.flagThreeRatio = 0.25F;
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
         arraySheet.hasFlagThree = false;
         arraySheet.flagThreeIndex = -1;
         arraySheet.flagThreeRatio = 0.0F;
         arraySheet.hasFlagTwo = true;
         arraySheet.flagTwoIndex = 0;
         arraySheet.flagTwoRatio = 0.25F;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, startCol, arraySheet);
         break;
      case 7:
         arraySheet.hasFlagFour = true;
         arraySheet.hasFlagOne = true;
         // Unlike the other types, flag one uses index 1 here.
         arraySheet.flagOneIndex = 1;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagFourRatio = 0.25F;
         arraySheet.flagOneRatio = 0.25F;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, startCol, arraySheet);
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.c);
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol - 1, arraySheet);
         break;
      default:
         arraySheet.hasFlagFour = true;
         arraySheet.hasFlagOne = true;
         arraySheet.flagFourIndex = 0;
         arraySheet.flagOneIndex = 0;
         arraySheet.flagFourRatio = 0.25F;
         arraySheet.flagOneRatio = 0.25F;
         arraySheet.setSharedAttr(sheetView.getWorkbook(), com.android.a.a.g.c);
         this.applyCellStyle(sheetView, startRow, startCol + 1, endRow, endCol - 1, arraySheet);
         arraySheet.hasFlagTwo = true;
         arraySheet.flagTwoIndex = 0;
         arraySheet.flagTwoRatio = 0.25F;
         this.applyCellStyle(sheetView, startRow, startCol, endRow, startCol, arraySheet);
         arraySheet.hasFlagThree = true;
         arraySheet.flagThreeIndex = 0;
         arraySheet.flagThreeRatio = 0.25F;
         this.applyCellStyle(sheetView, startRow, endCol, endRow, endCol, arraySheet);
      }

   }

   /**
    * dim gives the end row and column as offsets from the start of range. Returns true when any
    * other provider on the sheet overlaps that block or any two-cell span listed in indexArray.
    * Null arguments or no providers give false.
    */
   private boolean hasOverlap(SheetView sheetView, CellRange range, CellRange dim, int[][] indexArray) {
      if (sheetView != null && range != null && dim != null) {
         int startRow = range.getStartRow();
         int startCol = range.getStartColumn();
         int endRow = dim.getEndRow() + startRow;
         int endCol = dim.getEndColumn() + startCol;
         // owner is looked up once and then kept.
         if (this.owner == null) {
            this.owner = (DrawingState)this.context3.getWorkbook().getFunction(14);
         }

         SheetDataProvider[] providers = this.owner.getProviders(sheetView);
         if (providers == null) {
            return false;
         } else {
            int count = providers.length;

            while (count-- > 0) {
               SheetDataProvider sheetCell = providers[count];
               // This instance is skipped so it never counts as overlapping itself.
               if (sheetCell != null && sheetCell != this) {
                  if (PivotCellUtils.overlapsPivot(sheetCell, startRow, startCol, endRow, endCol)) {
                     return true;
                  }

                  if (indexArray != null) {
                     int indexLen = indexArray.length;
                     while (indexLen-- > 0) {
                        // Each index row holds a row offset at [1] and a column offset at [2]. The
                        // checked span covers that column and the next.
                        if (PivotCellUtils.overlapsPivot(sheetCell, indexArray[indexLen][1] + startRow, indexArray[indexLen][2] + startCol, indexArray[indexLen][1] + startRow, indexArray[indexLen][2] + startCol + 1)) {
                           return true;
                        }
                     }
                  }
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   private void drawRangeBorders(SheetView sheetView, int bdsIdx) {
      int startCol = this.sourceRange.getStartColumn();
      int startRow = this.sourceRange.getStartRow();
      int endCol = startCol + this.summaryRange.getEndColumn();
      Workbook book = sheetView.getWorkbook();
      // Totals take one row unless the header is multi-row, in which case each pinned cell takes a
      // row.
      int pinnedCount = 1;
      if (this.headerStyle.isMultiRow()) {
         pinnedCount = this.model.getPinnedCells().size();
      }

      int lastRow = startRow + this.summaryRange.getEndRow();
      // Totals are drawn only for a visible model that has flag 27 set or has pinned cells.
      boolean hasTotals = (this.model.isFlag27() || this.model.getPinnedCells().size() != 0) && this.model.isVisible();
      if (hasTotals && pinnedCount > 0) {
         // The totals band is styled first. It is then excluded from the body by lowering lastRow
         // by pinnedCount.
         this.drawCellBorder(sheetView, bdsIdx, startCol, lastRow, endCol, pinnedCount - 1);
         lastRow -= pinnedCount;
      }

      int headRows = this.headRange.getRowCount();
      // Header rows start at startRow. The body follows them and ends at lastRow.
      this.drawStyledCell(sheetView, bdsIdx, startCol, startRow, endCol, headRows - 1);
      this.drawPivotBorders(book, sheetView, startRow + headRows, lastRow, startCol, endCol, bdsIdx);
      // Without totals, summary row r1 gets only a bottom line.
      if (!hasTotals || pinnedCount == 0) {
         TextStyle bottomStyle = new TextStyle();
         bottomStyle.hasFlagFour = true;
         bottomStyle.flagFourIndex = 0;
         bottomStyle.flagFourRatio = 0.25F;
         this.applyCellStyle(sheetView, this.sourceRange.getStartRow() + this.summaryRange.r1(), startCol, this.sourceRange.getStartRow() + this.summaryRange.r1(), startCol + this.summaryRange.c1(), bottomStyle);
      }

   }

   /**
    * Adds the merge candidates to the sheet's merged cells. Nothing changes when there are none.
    */
   private void sortCells(SheetView sheetView) {
      Vector<CellRange> candidates = sheetView.getMergeCandidates();
      if (candidates != null && candidates.size() != 0) {
         Vector<CellRange> merged = sheetView.getMergedCells();
         SheetLayoutUtil.mergeOverlappingRanges(candidates, merged);
         sheetView.setMergedCells(merged);
      }
   }

   private void updateBorders(SheetView sheetView) {
      int type = this.model.getType();
      // Types 0 to 9 use the range styles and force the model visible. Types 10 to 19 and -1 use
      // the pivot borders, and so do values below -1 or above 20, but only for bold models. Type
      // 20 matches neither branch and draws nothing.
      if (type >= 0 && type < 10) {
         this.model.visible = true;
         this.drawRangeBorders(sheetView, type);
      } else if (type > 9 && type < 20 || type == -1 || (type < -1 || type > 20) && this.model.isBold()) {
         this.drawBorders(sheetView, type);
      }

   }

   private Object getCellValue() {
      // A lastIndex below 0 means no field is set, and the result is null.
      if (this.lastIndex >= 0) {
         ValueWrapper wrapper = this.dataSource.getField(this.lastIndex, false);
         if (wrapper == null) {
            return null;
         }

         Object value = CellFormulaEvaluator.calculateValue(wrapper, this.context3, this.rowIndex, this.colIndex, this);
         if (value != null && value != "") {
            return value;
         }
      }

      return null;
   }

   /**
    * Builds one row per attachment, bottom item and front cell, in that order. Entries that are
    * not a PivotField keep their slot with a null row, so positions stay aligned.
    */
   private String[][] getNameTable() {
      Vector<FieldEntry> attachments = this.model.getAttachments();
      Vector<FieldEntry> bottomItems = this.model.getBottomItems();
      Vector<PivotField> frontCells = this.model.getFrontCells();
      String[][] names = new String[attachments.size() + bottomItems.size() + frontCells.size()][];
      int slot = 0;
      int index = 0;

      while(index < attachments.size()) {
         Object entry = attachments.get(index);
         if (entry instanceof PivotField) {
            PivotField field = (PivotField)entry;
            PivotItem[] items = field.getItems();
            int key = field.getKey();
            String[] itemNames = new String[items.length];

            for(int i = 0; i < items.length; ++i) {
               // Hidden items leave null at their index, so itemNames keeps the same length and
               // order as items.
               if (!items[i].isHidden()) {
                  itemNames[i] = (String)this.model.getValue(key, items[i].getItemId());
               }
            }

            names[slot] = itemNames;
         }

         ++slot;
         ++index;
      }

      index = 0;

      while(index < bottomItems.size()) {
         Object entry = bottomItems.get(index);
         if (entry instanceof PivotField) {
            PivotField field = (PivotField)entry;
            PivotItem[] items = field.getItems();
            int key = field.getKey();
            String[] itemNames = new String[items.length];

            for(int i = 0; i < items.length; ++i) {
               if (!items[i].isHidden()) {
                  itemNames[i] = (String)this.model.getValue(key, items[i].getItemId());
               }
            }

            names[slot] = itemNames;
         }

         ++slot;
         ++index;
      }

      index = 0;

      while(index < frontCells.size()) {
         PivotField field = frontCells.get(index);
         int selected = field.getSelectedIndex();
         // A front cell with no selection leaves a null row. Otherwise the row holds only the
         // selected item's name.
         if (selected >= 0) {
            names[slot] = new String[]{(String)this.model.getValue(field.getKey(), field.getItems()[selected].getItemId())};
         }

         ++slot;
         ++index;
      }

      return names;
   }

   /**
    * Positions pack two ints into one long, the high part in the upper 32 bits and the low part in
    * the lower 32. For example, high 3 and low 5 give 0x0000000300000005. The result packs the
    * next high part above the end index.
    */
   public long nextPosition(int group, int step, long position) {
      int[] buffer = this.pairBuffer;
      int savedFirst = buffer[0];
      int savedSecond = buffer[1];
      int low;
      int high;
      // -1 means: start from the buffered pair
      if (position == -1L) {
         high = buffer[0];
         low = buffer[1];
      } else {
         high = (int) (position >>> 32);
         low = (int) position;
      }

      // A step of -1 returns the incoming pair repacked, without any search. The buffer has not
      // been touched at this point, so no restore is needed.
      if (step == -1) {
         // Masking the low part stops a negative value from sign-extending over the high 32 bits.
         return (long) high << 32 | low & 0xffffffffL;
      }

      // A negative low part is used as the end itself and skips the extent search.
      int end = low >= 0 ? this.findExtent(this.valueGrid, group, high, low, step) + high - 1 : low;
      int[] next = this.findNext(this.valueGrid, high, end, step, group);
      int nextHigh;
      if (next == null) {
         // With no further match, the next position starts just after the end.
         nextHigh = end + 1;
      } else {
         nextHigh = next[0];
         end = next[1];
      }

      // restore the buffer as it was on entry
      this.pairBuffer[0] = savedFirst;
      this.pairBuffer[1] = savedSecond;
      return end & 0xffffffffL | (long) nextHigh << 32;
   }

   /**
    * Returns the field key in the upper 32 bits and the item id in the lower 32, or -1 when
    * nothing matches. A field found by name with no matching item yields its key with all lower
    * bits set.
    */
   public long lookupItem(int fieldKey, String fieldName, String itemName) {
      String name = fieldName;
      int matchedKey;
      if (name != null && name.length() > 0) {
         PivotField[] fields = this.model.getFields();
         int index = fields.length;
         while (true) {
            // Fields are scanned from last to first, so the highest index with an equal name wins.
            if (index-- <= 0) {
               matchedKey = -1;
               break;
            }

            if (name.equals(fields[index].getName())) {
               matchedKey = fields[index].getKey();
               break;
            }
         }

         if (matchedKey == -1) {
            // without an item name the first name is searched as an item
            if (itemName != null) {
               return -1L;
            }
         } else {
            name = itemName;
         }
      } else {
         name = itemName;
         matchedKey = -1;
      }

      if (name != null && name.length() > 0) {
         boolean searchBottom = true;
         // quoted names are compared without their quotes
         if (name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'') {
            name = name.substring(1, name.length() - 1);
         }

         if (matchedKey != -1) {
            fieldKey = matchedKey;
         }

         // The chosen field is searched before the attachment fields.
         PivotField field = this.model.getField(fieldKey);
         if (field != null) {
            PivotItem[] items = field.getItems();
            int index = items.length;
            while (index-- > 0) {
               if (name.equals(this.model.getValue(fieldKey, items[index].getItemId()))) {
                  return items[index].getItemId() | (long) fieldKey << 32;
               }
            }
         }

         Vector<FieldEntry> fieldList = this.model.getAttachments();
         int size = fieldList.size();
         while (--size >= 0) {
            FieldEntry entry = fieldList.get(size);
            if (!(entry instanceof PivotField)) {
               continue;
            }

            PivotField candidate = (PivotField) entry;
            // Excluded fields are skipped, and their items are never matched.
            if (candidate.isExcluded()) {
               continue;
            }

            PivotItem[] items = candidate.getItems();
            int key = candidate.getKey();
            int index = items.length;
            while (--index >= 0) {
               if (name.equals(this.model.getValue(key, items[index].getItemId()))) {
                  return (long) key << 32 | items[index].getItemId();
               }
            }

            // after the attachments the bottom items are searched
            if (size == 0 && searchBottom) {
               fieldList = this.model.getBottomItems();
               size = fieldList.size();
               searchBottom = false;
            }
         }
      }

      // matchedKey is taken from a field only when the first name equalled a field name.
      if (matchedKey > -1) {
         return (long) matchedKey << 32 | 0xffffffffL;
      }

      return -1L;
   }

   @Override
   public CellRange getSource() {
      // The source is reduced to its start cell in place. The returned range is the field itself,
      // so changes made by the caller affect this instance.
      if (this.sourceRange == null) {
         this.sourceRange = new CellRange(0, 0, 0, 0);
      } else {
         if (this.sourceRange.getStartRow() != this.sourceRange.getEndRow()) {
            this.sourceRange.setEndRow(this.sourceRange.getStartRow());
         }

         if (this.sourceRange.getStartColumn() != this.sourceRange.getEndColumn()) {
            this.sourceRange.setEndColumn(this.sourceRange.getStartColumn());
         }
      }

      return this.sourceRange;
   }

   public Edit createEdit(SheetView sheetView, int row, int col, CellRange range1, CellRange range2, int[][] indexes) {
      return this.createEditWithOptions(sheetView, row, col, range1, range2, indexes, false);
   }

   /**
    * All edits go into one compound edit so the change undoes as a unit. With deferRecalc true,
    * neither recalculation runs and the caller must recalculate the affected cells.
    */
   public Edit createEditWithOptions(SheetView sheet, int minRow, int minCol, CellRange range1, CellRange range2, int[][] resultData, boolean deferRecalc) {
      CompoundEdit edit = new CompoundEdit();
      Workbook book = sheet.getWorkbook();
      edit.addEdit(RangeEditChecker.createEdit(book, 4));
      if(range1 != null) {
         // The end row and column of range1 are extents added to minRow and minCol, not absolute
         // positions.
         int rowExt = range1.getEndRow();
         int colExt = range1.getEndColumn();
         int endRow = minRow + rowExt;
         int endCol = minCol + colExt;
         edit.addEdit(RangeMerger.mergeCellsWithFlags(sheet, minRow, minCol, endRow, endCol, false));
         edit.addEdit(new RangeFormatUndo(sheet, minRow, minCol, endRow, endCol));
         SheetRangeHelper.applyRangeCells(book, sheet, minRow, minCol, endRow, endCol);

         for(int row = endRow; row >= minRow; --row) {
            for(int col = endCol; col >= minCol; --col) {
               resetCell(sheet, row, col);
            }
         }

         Edit syncEdit = sheet.createRangeEdit(minRow, minCol, endRow, endCol, 4);
         edit.addEdit(syncEdit);
      }

      // range2 is read only here. It must be non-null whenever resultData has rows, and so must
      // range1, since its end bounds the recalculation below.
      if(resultData != null && resultData.length > 0) {
         int startRow = range2.getStartRow();
         int startCol = range2.getStartColumn();
         int endRow = range2.getEndRow();
         int endCol = range2.getEndColumn();
         Edit formatEdit = new RangeFormatUndo(sheet, startRow + minRow, startCol + minCol, endRow + minRow, endCol + minCol);
         edit.addEdit(formatEdit);
         edit.end();

         // Each result row gives a row offset at [1] and a column offset at [2]. That cell and the
         // one to its right are merged into a two-cell span.
         for(int dataRow = 0; dataRow < resultData.length; ++dataRow) {
            int cellCol = resultData[dataRow][2] + minCol;
            int cellRow = resultData[dataRow][1] + minRow;
            SheetRangeHelper.applyRangeCells(book, sheet, cellRow, cellCol, cellRow, cellCol + 1);
            edit.addEdit(RangeMerger.mergeCellsWithFlags(sheet, cellRow, cellCol, cellRow, cellCol + 1, false));
            resetCell(sheet, cellRow, cellCol);
            resetCell(sheet, cellRow, cellCol + 1);
         }

         // Recalculation runs from the first result cell to the end of range1.
         int firstRow = resultData[0][1] + minRow;
         int lastRow = range1.getEndRow() + minRow;
         int firstCol = resultData[0][2] + minCol;
         int lastCol = range1.getEndColumn() + minCol;
         if(!deferRecalc) {
            FormulaRecalc.recalcSheetRange(sheet.getWorkbook(), sheet, firstRow, firstCol, lastRow, lastCol);
         }
      }

      if(range1 != null) {
         int rowExt = range1.getEndRow();
         int colExt = range1.getEndColumn();
         if(!deferRecalc) {
            FormulaRecalc.recalcSheetRange(sheet.getWorkbook(), sheet, minRow, minCol, minRow + rowExt, minCol + colExt);
         }
      }

      edit.end();
      return edit;
   }

   public BorderCalc copyWithCell(SheetView sheetView, PivotCache cache) {
      RowModel newRow = this.model.copyRow();
      newRow.setSpec(cache);
      BorderCalc newActor = new BorderCalc(newRow, sheetView, false);
      newActor.arrayInfo = this.getColView().copyFor(newRow);
      newActor.headerStyle = this.getRowView().copyFor(newRow);
      newActor.bodyRange2 = new CellRange(this.bodyRange2);
      newActor.bodyRange = new CellRange(this.bodyRange);
      newActor.headRange = new CellRange(this.headRange);
      newActor.summaryRange = new CellRange(this.summaryRange);
      newActor.sourceRange = new CellRange(this.sourceRange);
      int[][] indexes = this.cachedIndexes;
      if (indexes != null) {
         // clone copies only the outer array; the row arrays stay shared with this instance.
         newActor.cachedIndexes = (int[][]) indexes.clone();
      }

      newActor.dataSource.swapSource(newActor);
      return newActor;
   }
}
