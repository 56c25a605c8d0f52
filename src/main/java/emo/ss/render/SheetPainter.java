/*
 * Paints a spreadsheet view: the sheet background as a solid color or tiled picture, the grid
 * cells row by row including merged ranges and text that overflows into neighbouring columns, and
 * the header backgrounds, split dividers and filter or list overlays. The public entry points
 * drawSheet and drawFrozenPane fill the clip and then load per-paint fields (sheet, libSet,
 * sheetViewId, context, zoom) before calling drawCells. drawCellContent and drawMergedBorders read
 * those fields, so they must be set first; drawSheetBackground does not set them and relies on
 * values left by an earlier call. drawCells also refreshes mergeRanges and lineColor, which its
 * helpers share for the rest of that paint.
 */
package emo.ss.render;

import android.view.View;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.x;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.d.a;
import com.android.a.a.e.w;

import emo.book.model.BaseTableView;
import emo.book.model.CellAttribute;
import emo.book.model.SheetDataProvider;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.font.FontGraphics;
import emo.ui.sizes.SheetSizes;
import app.doors.AttributeTable;
import app.doors.CellRange;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.layout.ColorHelper;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.sheet.SheetSelectionHandler;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.embed.SheetView;
import emo.ss.explain.CellGrid;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.SheetRangeHelper2;
import emo.ss.model.pivot2.BorderCalc;
import emo.ss.model.pivot2.DragHintPainter;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.sheet.StyleAttrCache;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;

import java.util.Vector;

/**
 * Holds no cell data of its own; everything is read from the SheetView passed in. The fields are
 * either long-lived drawing tools or per-paint state reloaded at each entry point.
 */
public class SheetPainter {
   /**
    * Owning view, consulted for geometry (row heights, column widths, cell rectangles), the
    * workbook model, editing state and the header and divider beans.
    */
   private SheetView sheetView;
   /**
    * Draws grid cells, edges and markers, and is also the source of each cell's TextStyle through
    * getCellStyle.
    */
   private GridPainter cellPainter;
   /**
    * Reused rectangle for fill bounds; drawCellContent sets it to the cell box grown by one unit
    * up and left, then fillBackground fills it, so its contents are only valid right after that
    * call.
    */
   private com.android.a.a.ae cellClip = new com.android.a.a.ae();
   /**
    * Active sheet view id for the current paint, handed to the conditional renderer and to
    * createCellView.
    */
   private int sheetViewId;
   /**
    * Set by drawSheetBase from AppSettings.getPageCopies() != 0; when true, cells with an extended
    * attribute get a marker in drawCellContent.
    */
   private boolean hasDecorations;
   /**
    * Computed in drawCells; when true, drawCellContent calls drawMergedBorders for cells that have
    * no fill and touch the clip.
    */
   private boolean fastDraw;
   /**
    * Grid line color for the current paint: the view model's fill paint, else the theme grid line
    * when the default background matches the theme sheet background, else ColumnHeader.gridColor.
    */
   private com.android.a.a.g lineColor;
   /**
    * Solid stroke restored after dashed lines; created together with dashStroke the first time
    * drawCells sees a non-null line color, then kept.
    */
   private com.android.a.a.e_2 solidStroke;
   /**
    * Dotted stroke with a dash pattern of one unit on, one unit off, used by drawMergedBorders
    * while a grid color is in effect.
    */
   private com.android.a.a.e_2 dashStroke;
   /**
    * Active sheet of the current paint; also reassigned by drawSheetBase.
    */
   private emo.book.model.SheetView sheet;
   /**
    * Workbook of the view, reassigned by every public method that reads the background picture.
    */
   private Workbook model;
   /**
    * Style library of the workbook; cast to StyleAttrCache to look up fill objects by a style's
    * tabs value.
    */
   private TableCursor libSet;
   /**
    * Record cache of the workbook's parent, passed to each fill lookup as its context.
    */
   private AttributeTable context;
   /**
    * View zoom captured at the start of a paint and used to scale icon widths and marker sizes.
    */
   private float zoom;
   /**
    * Merged ranges found in the painted area (widened by one row above and columns to the left);
    * refreshed at the start of every drawCells and shared with GridPainter calls and
    * CellRenderView.
    */
   private RangeCache[] mergeRanges;
   /**
    * Scratch rectangle for drawEmbeddedView; it is always set to the local box 0,0,width,height
    * before use.
    */
   private com.android.a.a.ae tmpRect = new com.android.a.a.ae();
   /**
    * When true, every x passed to GridPainter is mirrored with viewWidth - a - c + 1, so a cell at
    * a=0 with c=64 in a 1000-wide view is drawn at 937.
    */
   private boolean rightToLeft;
   private int viewWidth;
   /**
    * Time of the last event counted by trackScroll; a gap of more than 1000 from it restarts the
    * totals.
    */
   private long lastEventTime;
   /**
    * Sum of deltaX over the current trackScroll window.
    */
   private int deltaSumX;
   private int deltaSumY;
   /**
    * Number of events counted in the current trackScroll window.
    */
   private int eventCount;

   /**
    * Only stores the view and creates the grid painter; per-paint fields stay unset until an entry
    * point loads them.
    */
   public SheetPainter(SheetView sheetView) {
      this.sheetView = sheetView;
      this.cellPainter = new GridPainter(false);
   }

   /**
    * Returns the first row of the range that isRowHidden does not report as hidden, or -1 when all
    * are hidden; for rows 3..5 with 3 and 4 hidden it returns 5. The hidden test runs before the
    * bound check, so when every row is hidden the row just after endRow is queried once.
    */
   private int firstVisibleRow(CellRange range) {
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();

      while(this.sheet.isRowHidden(startRow) && startRow <= endRow) {
         ++startRow;
      }

      if(startRow > endRow) {
         startRow = -1;
      }

      return startRow;
   }

   /**
    * Draws one run of columns in a single row, left to right, skipping zero-width columns, and
    * returns the same cellRect object with its a field moved past the run. For each column it
    * first paints the content and fill through drawCellContent, then hands the grid cell to
    * GridPainter; the filled result tells drawCell whether a background was already painted. The
    * caller must have positioned cellRect at startColumn, because widths are added, not looked up.
    */
   private com.android.a.a.ae drawCellRange(FontGraphics graphics, int region, int row, int startColumn, int endColumn, com.android.a.a.ae cellRect, boolean drawGridEdge, boolean drawRightBorder, CellRange[] ranges, Vector<Object> overflowRanges, com.android.a.a.ae clip, int[] forcedColumns) {
      emo.book.model.SheetView activeSheet = this.sheetView.getActiveSheet();

      for(int column = startColumn; column <= endColumn; ++column) {
         int width = this.sheetView.getColumnWidth(column);
         if(width != 0) {
            CellAttribute cell = activeSheet.getCell(row, column);
            // The c field must hold this column's width before drawCellContent, which reads the
            // whole rectangle.
            cellRect.c = width;
            boolean filled = this.drawCellContent(graphics, region, cell, cellRect, row, column, drawRightBorder, cellRect.a, cellRect.b, cellRect.c, cellRect.d, clip, ranges);
            int x;
            // Mirrors the position for right-to-left sheets; content drawing does its own
            // mirroring, so only the grid call uses this x.
            if(this.rightToLeft) {
               x = this.viewWidth - cellRect.a - cellRect.c + 1;
            } else {
               x = cellRect.a;
            }

            // GridPainter runs only for columns inside the forced pair or for cells whose box,
            // widened by 15 on every side, intersects the clip, so cells just outside the clip
            // still reach drawCell.
            if(forcedColumns != null && (column >= forcedColumns[0] && column <= forcedColumns[1])
                  || clip.intersects(x - 15, cellRect.b - 15, cellRect.c + x + 15, cellRect.b + cellRect.d + 15)) {
               this.cellPainter.drawCell(graphics, activeSheet, row, column, x, cellRect.b, cellRect.c, cellRect.d, ranges, overflowRanges, drawGridEdge, true, filled, clip, 0);
            }

            // Advancing after the draw keeps the next column flush against this one; zero-width
            // columns never reach here and take no space.
            cellRect.a += width;
         }
      }

      return cellRect;
   }

   /**
    * Draws the bottom grid line of a cell and, when drawRight stays true, its side line, in
    * lineColor and with the dotted stroke while a grid color applies. In vertical view mode it
    * draws only for cells inside the break rectangle (start inclusive, end exclusive) whose
    * containing merge, if any, ends before the break end. When the right neighbour belongs to a
    * merged range, the side line is dropped if that range's anchor style is renderable and yields
    * a fill. The returned style is a clone whenever such a neighbour range was found.
    */
   private TextStyle drawMergedBorders(FontGraphics graphics, int x, int y, int width, int height, boolean drawRight, int row, int column, CellRange[] ranges, TextStyle style) {
      if(this.sheetView.getSheetViewModel().isVertical()) {
         // Returns the style untouched for cells outside the break bounds; for example with break
         // columns 2 to 6, column 6 is outside.
         if(this.sheet.getBreakEndColumn() <= column || this.sheet.getBreakStartColumn() > column || this.sheet.getBreakEndRow() <= row || this.sheet.getBreakStartRow() > row) {
            return style;
         }

         CellRange range = this.firstVisibleColumnRange(ranges, row, column);
         if(range != null && (this.lastVisibleColumn(range) >= this.sheet.getBreakEndColumn() || this.lastVisibleRow(range) >= this.sheet.getBreakEndRow())) {
            return style;
         }
      }

      com.android.a.a.g gridColor = this.sheetView.getSheetViewModel().getFillPaint();
      // With no fill paint, the theme grid line is used only when the platform default background
      // equals the theme sheet background, matching the color choice in drawCells.
      if(gridColor == null && com.android.a.a.g.defaultBackground.getRGB() == ThemeColors.sheetBackground.getRGB()) {
         gridColor = ThemeColors.gridLine;
      }

      // The dotted stroke is set only when a grid color exists, and the solid one is restored
      // under the same test at the end, so stroke changes always come in pairs.
      if(gridColor != null) {
         graphics.setStroke(this.dashStroke);
      }

      graphics.setColor(this.lineColor);
      if(drawRight) {
         // Looks up the merged range that owns the cell to the right; a line there would cut
         // through that range's fill.
         CellRange merged = SheetLayoutUtil.findRangeContaining(ranges, row, column + 1);
         if(merged != null) {
            int startRow = merged.getStartRow();
            int startColumn = merged.getStartColumn();
            if(style != null) {
               style = (TextStyle)style.clone();
            }

            TextStyle mergedStyle = this.cellPainter.getCellStyle(this.sheet, startRow, startColumn);
            // A non-renderable anchor style means no fill is possible, so the side line stays.
            drawRight = !this.isRenderable(mergedStyle, startRow, startColumn);
            if(!drawRight) {
               this.cellClip.setBounds(x - 1, y - 1, width + 1, height + 1);
               // The global ColorHelper flag is turned off only for the fill lookup and then
               // restored, so the flag is the same after this method as before.
               boolean enabled = ColorHelper.isEnabled();
               ColorHelper.setEnabled(false);
               drawRight = ((StyleAttrCache)this.libSet).getFillObject(mergedStyle.tabs).getPaint(this.context, 268435479, mergedStyle.tabs, this.cellClip) == null;
               ColorHelper.setEnabled(enabled);
            }
         }
      }

      // Lines sit on the last pixel inside the cell box: for x=10, width=64 the side line is at 73
      // and for y=20, height=18 the bottom is at 37.
      int bottom = height + y - 1;
      int right = width + x - 1;
      drawBorderLine(graphics, x, bottom, right, bottom);
      if(drawRight) {
         // In right-to-left mode the side line goes one pixel left of x, since the cell's trailing
         // edge is on its left.
         if(this.rightToLeft) {
            int left = x - 1;
            drawBorderLine(graphics, left, y, left, bottom);
         } else {
            drawBorderLine(graphics, right, y, right, bottom);
         }
      }

      if(gridColor != null) {
         graphics.setStroke(this.solidStroke);
      }

      return style;
   }

   /**
    * Returns the first range in array order that contains the cell, or null for a null or empty
    * array or when none does; it does not check visibility.
    */
   private CellRange firstVisibleColumnRange(CellRange[] ranges, int row, int column) {
      if(ranges != null && ranges.length != 0) {
         for(int index = 0; index < ranges.length; ++index) {
            if(ranges[index].contains(row, column)) {
               return ranges[index];
            }
         }
      }

      return null;
   }

   /**
    * Paints overlays in a fixed order so later items lie on top: the filter panel, the refresher
    * of each data provider, drag hints (only when at least one provider exists), then list
    * selections.
    */
   private void drawFilterAndLists(FontGraphics graphics, int region) {
      CellGrid filterPanel = this.sheetView.getFilterPanel();
      if(filterPanel != null) {
         filterPanel.drawCells(graphics, this.sheetView, region);
      }

      SheetDataProvider[] providers = ((emo.ss1.SheetView)this.sheetView.getActiveSheet()).getDataProviders();
      if(providers != null && providers.length > 0) {
         // Each provider is cast to BorderCalc to reach its refresher; any other provider type
         // would make the cast fail.
         for(SheetDataProvider provider : providers) {
            ((BorderCalc)provider).getRefresher().paint(graphics, this.sheetView, region);
         }

         DragHintPainter.paintDragHints(this.sheetView, graphics);
      }

      if(this.sheetView.getListView() != null) {
         this.sheetView.getListView().drawSelections(graphics, region);
      }

   }

   /**
    * Paints every visible row from startRow to endRow across startColumn to endColumn in the given
    * region. It first fixes the line color, strokes and fastDraw, then collects merged ranges over
    * an area widened one visible row up and some columns left, and collects overflow ranges of the
    * row above without painting it. Each row is then widened left and right to take in cells whose
    * text overflows into the area, and its columns are walked as plain runs, merged ranges, or
    * overflowing cells found by findWrappedRow.
    */
   private void drawCells(FontGraphics graphics, int region, int startRow, int endRow, int startColumn, int endColumn, com.android.a.a.ae clip) {
      // Null means no columns are forced; when set, drawCellRange reads indexes 0 and 1 as an
      // inclusive column pair.
      int[] forcedColumns;
      if(SheetView.isModeEnabled()) { // choice: the view's one static mode flag (first commit: SheetView.isEnabled())
         forcedColumns = new int[]{};
      } else {
         forcedColumns = null;
      }

      ObjectLayout viewModel = this.sheetView.getSheetViewModel();
      emo.book.model.SheetView activeSheet = this.sheetView.getActiveSheet();
      boolean locked = viewModel.isLocked();
      // The assignment inside the test stores the fill paint first; the theme grid line replaces a
      // null only when the default background matches the theme sheet background.
      if((this.lineColor = viewModel.getFillPaint()) == null && com.android.a.a.g.defaultBackground.getRGB() == ThemeColors.sheetBackground.getRGB()) {
         this.lineColor = ThemeColors.gridLine;
      }

      // GridPainter always gets a non-null color here, the theme grid line standing in while
      // lineColor is still null.
      this.cellPainter.setViewport(0, 0, endRow, endColumn, this.lineColor == null ? ThemeColors.gridLine : this.lineColor, activeSheet, this.sheetView.getTrueColumns());
      // A null lineColor falls back to the header grid color and no strokes are made, so
      // drawMergedBorders later draws solid lines only.
      if(this.lineColor == null) {
         this.lineColor = ColumnHeader.gridColor;
      } else if(this.dashStroke == null) {
         float[] dashes = new float[]{1.0F, 1.0F};
         this.dashStroke = new com.android.a.a.e_2(1.0F, 0, 0, 1.0F, dashes, 0.0F);
         this.solidStroke = new com.android.a.a.e_2();
      }

      float zoom = this.sheetView.getZoom();
      // For example at zoom 0.3 without a forced grid, fastDraw is false even with wrapping text,
      // and unfilled cells skip drawMergedBorders.
      this.fastDraw = viewModel.isWrapText() && (this.sheetView.isGridForced() || zoom >= 0.4);
      com.android.a.a.ae cellRect = new com.android.a.a.ae(0, 0, 0, 0);
      com.android.a.a.ae mergeRect = new com.android.a.a.ae(0, 0, 0, 0);
      Vector<Object> overflowRanges = new Vector<>();
      int prevColumn;
      int firstRow;
      // firstRow becomes the row returned by getPreviousVisibleRow(startRow - 1), or startRow - 1
      // when that is negative; at startRow 0 there is no row above and firstRow equals startRow.
      if(startRow > 0) {
         int prevRow = startRow - 1;
         firstRow = activeSheet.getPreviousVisibleRow(prevRow);
         if(firstRow < 0) {
            firstRow = prevRow;
         }

         prevColumn = startColumn;
      } else {
         prevColumn = startColumn;
         firstRow = startRow;
      }

      // Moves left from startColumn one column at a time and stops at column 0 or at the first
      // column isColumnVisible reports false; the merge search starts there, so ranges that begin
      // left of the area are still found.
      while(prevColumn > 0) {
         --prevColumn;
         if(!activeSheet.isColumnVisible(prevColumn)) {
            break;
         }
      }

      // resetCache drops the visible bounds stored on each range by the previous paint, so hidden
      // rows or columns changed since then are recomputed below.
      this.mergeRanges = (RangeCache[])SheetLayoutUtil.findRangesInArea(activeSheet, firstRow, prevColumn, endRow, endColumn);
      if(this.mergeRanges != null && this.mergeRanges.length > 0) {
         for(int index = 0; index < this.mergeRanges.length; ++index) {
            this.mergeRanges[index].resetCache();
         }
      }

      // One flag per merged range, set once its anchor content is painted in this call; later rows
      // of the same range only redraw its edge.
      boolean[] drawnMerges;
      if(this.mergeRanges != null && this.mergeRanges.length > 0) {
         drawnMerges = new boolean[this.mergeRanges.length];
      } else {
         drawnMerges = null;
      }

      ((CellRenderView)SheetLayoutUtil.getGlobalRenderer(CellRenderView.class)).setPaintMerges(this.mergeRanges);
      TableCursor sheetLibSet = this.sheetView.getModel().getLibSet();
      boolean isFirstRow;
      // When firstRow lies above startRow, that row is not painted; only its overflowing text is
      // turned into ranges in overflowRanges so GridPainter can treat those columns as covered.
      if(firstRow < startRow) {
         // Collect text overflow ranges of the row just above the painted area.
         int lastContent = SheetLayoutUtil.findLastContentRow(activeSheet, sheetLibSet, firstRow);
         // A -1 from findWrappedRow means no matching cell to the left; the collection then starts
         // at startColumn.
         int leftColumn = SheetLayoutUtil.findWrappedRow(activeSheet, sheetLibSet, this.sheetView, firstRow, startColumn, lastContent, -1);
         int fromColumn;
         if(leftColumn != -1) {
            CellAttribute cell = activeSheet.getCell(firstRow, leftColumn);
            TextStyle style;
            Object styleOwner;
            if(cell != null && (style = this.cellPainter.getCellStyle(activeSheet, firstRow, leftColumn)) != null) {
               styleOwner = style;
            } else {
               styleOwner = this;
            }

            // The low 32 bits of the span are its end column; if that end lies left of
            // startColumn, the text never reaches the area and collection starts at startColumn,
            // otherwise at the found column.
            fromColumn = (int)SheetLayoutUtil.getCellSpanBounds(activeSheet, sheetLibSet, cell, styleOwner, leftColumn, firstRow, locked, null) < startColumn ? startColumn : leftColumn;
         } else {
            fromColumn = startColumn;
         }

         // Direction 1 searches to the right of endColumn; when that cell's span starts (high 32
         // bits) at or after endColumn the right limit stays at endColumn.
         int rightColumn = SheetLayoutUtil.findWrappedRow(activeSheet, sheetLibSet, this.sheetView, firstRow, endColumn, lastContent, 1);
         if(rightColumn != -1) {
            CellAttribute cell = activeSheet.getCell(firstRow, rightColumn);
            TextStyle style;
            Object styleOwner;
            if(cell != null && (style = this.cellPainter.getCellStyle(activeSheet, firstRow, rightColumn)) != null) {
               styleOwner = style;
            } else {
               styleOwner = this;
            }

            if(SheetLayoutUtil.getCellSpanBounds(activeSheet, sheetLibSet, cell, styleOwner, rightColumn, firstRow, locked, null) >> 32 >= endColumn) {
               rightColumn = endColumn;
            }
         } else {
            rightColumn = endColumn;
         }

         // Clears the painter's per-row cache for the row above, with the first-row flag true,
         // before its overflow is read.
         this.cellPainter.resetPaintCache(firstRow, startColumn, endColumn, true);
         // -2 is below every column, so the first iteration always searches; -1 from a search
         // means no further overflowing cell and ends the loop.
         int nextColumn = -2;

         for(; fromColumn <= rightColumn; ++fromColumn) {
            if(this.sheetView.getColumnWidth(fromColumn) != 0) {
               // A new search runs only once fromColumn has passed the last found cell, starting
               // just left of fromColumn so a cell at fromColumn itself can be found.
               if(nextColumn != -1 && fromColumn > nextColumn) {
                  nextColumn = SheetLayoutUtil.findWrappedRow(activeSheet, sheetLibSet, this.sheetView, firstRow, fromColumn - 1, lastContent, 1);
               }

               if(nextColumn == -1) {
                  break;
               }

               CellAttribute cell = activeSheet.getCell(firstRow, nextColumn);
               TextStyle style;
               Object styleOwner;
               if(cell != null && (style = this.cellPainter.getCellStyle(activeSheet, firstRow, nextColumn)) != null) {
                  styleOwner = style;
               } else {
                  styleOwner = this;
               }

               // High 32 bits hold the first spanned column, low 32 bits the end column.
               long bounds = SheetLayoutUtil.getCellSpanBounds(activeSheet, sheetLibSet, cell, styleOwner, nextColumn, firstRow, locked, null);
               // For bounds with high half 2 and low half 7 at nextColumn 4, spanStart is 2 and
               // spanEnd 6, which reaches past 4, so columns 3 to 6 form the range.
               int spanStart = (int)(bounds >> 32);
               int spanEnd = (int)bounds - 1;
               CellRange range;
               if(spanEnd >= nextColumn + 1) {
                  range = new CellRange(firstRow, ++spanStart, firstRow, spanEnd);
               } else {
                  // With high half 2 and low half 5 at nextColumn 4, spanEnd is 4, spanStart
                  // becomes 3, and columns 3 to 4 form the range; a span starting at the cell
                  // itself adds nothing.
                  if(++spanStart >= nextColumn) {
                     continue;
                  }

                  range = new CellRange(firstRow, spanStart, firstRow, nextColumn);
               }

               overflowRanges.add(range);
            }
         }

         // isFirstRow false tells resetPaintCache for the first painted row that a row above was
         // already processed.
         isFirstRow = false;
      } else {
         isFirstRow = true;
      }

      // mergeHandled carries a 1 from the merge scan to the test after it, where it is cleared; it
      // stops the same column being treated as an overflowing cell.
      int row = startRow;
      int mergeHandled = 0;
      while(row <= endRow) {
         // getNextVisibleRow jumps over hidden rows; a negative result moves straight to endRow,
         // and a result past endRow falls back to row itself.
         int visibleRow = activeSheet.getNextVisibleRow(row);
         if(visibleRow < 0) {
            visibleRow = endRow;
         } else if(visibleRow < 0 || visibleRow > endRow) {
            visibleRow = row;
         }

         // The painter's row cache is cleared for every row handled, including zero-height rows,
         // which are then skipped.
         this.cellPainter.resetPaintCache(visibleRow, startColumn, endColumn, isFirstRow);
         if(this.sheetView.getRowHeight(visibleRow) != 0) {
            int lastContent = SheetLayoutUtil.findLastContentRow(activeSheet, sheetLibSet, visibleRow);
            boolean wholeRowMerged = false;
            int fromColumn = startColumn;
            // A merged range running from column 0 to column 16383 covers whole rows; for rows
            // inside it painting starts at column 0 so the range's anchor column is reached.
            if(drawnMerges != null && this.mergeRanges != null && this.mergeRanges.length > 0) {
               for(int index = 0; index < this.mergeRanges.length; ++index) {
                  if(this.mergeRanges[index].getStartColumn() == 0 && this.mergeRanges[index].getEndColumn() == 16383
                        && this.mergeRanges[index].getStartRow() <= visibleRow && visibleRow <= this.mergeRanges[index].getEndRow()) {
                     wholeRowMerged = true;
                     fromColumn = 0;
                     break;
                  }
               }
            }

            // Otherwise the row is widened left to the nearest cell whose text flows into the
            // area, keeping fromColumn when that text ends before it.
            if(!wholeRowMerged) {
               int leftColumn = SheetLayoutUtil.findWrappedRow(activeSheet, sheetLibSet, this.sheetView, visibleRow, startColumn, lastContent, -1);
               if(leftColumn != -1) {
                  CellAttribute cell = activeSheet.getCell(visibleRow, leftColumn);
                  TextStyle style;
                  Object styleOwner;
                  if(cell != null && (style = this.cellPainter.getCellStyle(activeSheet, visibleRow, leftColumn)) != null) {
                     styleOwner = style;
                  } else {
                     styleOwner = this;
                  }

                  if((int)SheetLayoutUtil.getCellSpanBounds(activeSheet, sheetLibSet, cell, styleOwner, leftColumn, visibleRow, locked, null) < fromColumn) {
                     leftColumn = fromColumn;
                  }

                  fromColumn = leftColumn;
               }
            }

            // The right limit is taken the same way as for the row above: a cell right of
            // endColumn whose span starts at or after endColumn leaves the limit at endColumn.
            int toColumn = SheetLayoutUtil.findWrappedRow(activeSheet, sheetLibSet, this.sheetView, visibleRow, endColumn, lastContent, 1);
            if(toColumn != -1) {
               CellAttribute cell = activeSheet.getCell(visibleRow, toColumn);
               TextStyle style;
               Object styleOwner;
               if(cell != null && (style = this.cellPainter.getCellStyle(activeSheet, visibleRow, toColumn)) != null) {
                  styleOwner = style;
               } else {
                  styleOwner = this;
               }

               if(SheetLayoutUtil.getCellSpanBounds(activeSheet, sheetLibSet, cell, styleOwner, toColumn, visibleRow, locked, null) >> 32 >= endColumn) {
                  toColumn = endColumn;
               }
            } else {
               toColumn = endColumn;
            }

            // The rectangle is zeroed before getCellRect fills it for the row's first column, so
            // nothing from the previous row leaks in.
            cellRect.a = 0;
            cellRect.b = 0;
            cellRect.d = 0;
            cellRect.c = 0;
            cellRect = this.sheetView.getCellRect(cellRect, region, visibleRow, fromColumn, true);
            int column = fromColumn;
            int nextColumn = -2;

            for(; column <= toColumn; ++column) {
               int width = this.sheetView.getColumnWidth(column);
               if(width != 0) {
                  cellRect.c = width;
                  // After each processed special cell the next one is searched from just left of
                  // the current column; the -2 start forces the first search.
                  if(nextColumn != -1 && column > nextColumn) {
                     nextColumn = SheetLayoutUtil.findWrappedRow(activeSheet, sheetLibSet, this.sheetView, visibleRow, column - 1, lastContent, 1);
                  }

                  // With no special cell left before toColumn, the rest of the row is one plain
                  // run and the row is finished.
                  if(nextColumn == -1 || nextColumn > toColumn) {
                     cellRect = this.drawCellRange(graphics, region, visibleRow, column, toColumn, cellRect, true, true, this.mergeRanges, overflowRanges, clip, forcedColumns);
                     break;
                  }

                  if(this.mergeRanges != null && this.mergeRanges.length > 0) {
                     // Ranges are scanned from the last to the first, and the first one containing
                     // the special cell is handled.
                     for(int index = this.mergeRanges.length - 1; index >= 0; --index) {
                        if(this.mergeRanges[index].contains(visibleRow, nextColumn)) {
                           int mergeStartRow;
                           int mergeEndRow;
                           int mergeStartColumn;
                           int mergeEndColumn;
                           // Visible bounds are computed once per range per paint and stored with
                           // setCache, since every row of a tall merge asks for them again.
                           if(!this.mergeRanges[index].isCached()) {
                              mergeStartColumn = this.firstVisibleColumn(this.mergeRanges[index]);
                              mergeEndColumn = this.lastVisibleColumn(this.mergeRanges[index]);
                              mergeStartRow = this.firstVisibleRow(this.mergeRanges[index]);
                              mergeEndRow = this.lastVisibleRow(this.mergeRanges[index]);
                              this.mergeRanges[index].setCache(mergeStartRow, mergeStartColumn, mergeEndRow, mergeEndColumn);
                           } else {
                              mergeStartColumn = this.mergeRanges[index].getFirstColumn();
                              mergeEndColumn = this.mergeRanges[index].getLastColumn();
                              mergeStartRow = this.mergeRanges[index].getFirstRow();
                              mergeEndRow = this.mergeRanges[index].getLastRow();
                           }

                           // A -1 start column or row means the helpers found no usable column or
                           // row, and the range is skipped after mergeHandled is set below.
                           if(mergeStartColumn >= 0 && mergeStartRow >= 0) {
                              // Draws the plain columns between the current column and the merge,
                              // then moves cellRect.a past the merged columns through the merge's
                              // last visible column.
                              cellRect = this.drawCellRange(graphics, region, visibleRow, column, nextColumn - 1, cellRect, true, true, this.mergeRanges, overflowRanges, clip, forcedColumns);
                              cellRect.a += CellTextUtil.getRowsHeightScaled(activeSheet, nextColumn, mergeEndColumn, zoom);
                              // Jumping to the range's end column makes the loop continue with the
                              // first column after the merge.
                              column = this.mergeRanges[index].getEndColumn();
                              // drawnMerges is set only after the first row of a range is painted,
                              // so this branch runs for each later row the loop reaches inside the
                              // same range.
                              if(drawnMerges[index]) {
                                 // Merged cell already painted; only redraw its edge in this row.
                                 mergeRect.a = 0;
                                 mergeRect.b = 0;
                                 mergeRect.d = 0;
                                 mergeRect.c = 0;
                                 mergeRect = this.sheetView.getCellRect(mergeRect, region, visibleRow, mergeStartColumn, true);
                                 // On row 1048575, the largest row index the clamps in drawSheet
                                 // allow, the width is taken from how far cellRect.a has moved
                                 // past the merge's start.
                                 if(visibleRow == 1048575) {
                                    mergeRect.c = cellRect.a - mergeRect.a;
                                 }

                                 // Borders are switched off around this drawCell and back on right
                                 // after, so only GridPainter's non-border output is drawn for the
                                 // merge edge.
                                 this.cellPainter.setDrawBorders(false);
                                 this.cellPainter.drawCell(graphics, activeSheet, visibleRow, mergeStartColumn, this.rightToLeft ? this.viewWidth - mergeRect.a - mergeRect.c + 1 : mergeRect.a, mergeRect.b,
                                       mergeRect.c, mergeRect.d, this.mergeRanges, overflowRanges, true, false, false, clip, 0);
                                 this.cellPainter.setDrawBorders(true);
                                 mergeHandled = 1;
                                 break;
                              }

                              // Marked before drawing, so the remaining rows of this range take
                              // the edge branch above.
                              drawnMerges[index] = true;
                              CellAttribute mergeCell = activeSheet.getCell(this.mergeRanges[index].getStartRow(),
                                    this.mergeRanges[index].getStartColumn());
                              mergeRect.a = 0;
                              mergeRect.b = 0;
                              mergeRect.d = 0;
                              mergeRect.c = 0;
                              com.android.a.a.ae mergeBounds = this.sheetView.getCellRect(mergeRect, region, mergeStartRow, mergeStartColumn, true);
                              // The content box spans all visible columns and rows of the range,
                              // measured from its first visible column and row, so text lays out
                              // over the whole merge.
                              mergeBounds.c = CellTextUtil.getRowsHeightScaled(activeSheet, mergeStartColumn, mergeEndColumn, zoom);
                              mergeBounds.d = CellTextUtil.getColumnRangeWidthScaled(activeSheet, mergeStartRow, mergeEndRow, zoom);
                              this.drawCellContent(graphics, region, mergeCell, mergeBounds, this.mergeRanges[index].getStartRow(), this.mergeRanges[index].getStartColumn(),
                                    true, mergeBounds.a, mergeBounds.b, mergeBounds.c, mergeBounds.d, clip, this.mergeRanges);
                              int mergeX;
                              if(this.rightToLeft) {
                                 mergeX = this.viewWidth - mergeBounds.a - mergeBounds.c + 1;
                              } else {
                                 mergeX = mergeBounds.a;
                              }

                              this.cellPainter.drawCellEdges(graphics, activeSheet, mergeStartRow, mergeStartColumn, mergeX, mergeBounds.b, mergeBounds.c, mergeBounds.d, clip, 0);
                              mergeBounds.a = 0;
                              mergeBounds.b = 0;
                              mergeBounds.d = 0;
                              mergeBounds.c = 0;
                              // mergeRect is reloaded for the anchor cell alone, since the edge
                              // cells below are drawn one grid cell at a time.
                              mergeRect = this.sheetView.getCellRect(mergeBounds, region, mergeStartRow, mergeStartColumn, true);
                              // Borders stay off for every drawCell in this branch until the reset
                              // near its end.
                              this.cellPainter.setDrawBorders(false);
                              // When the range starts in this row, its top-row cells are drawn
                              // from one column before fromColumn to one after toColumn at most; a
                              // merge over columns 2 to 20 painted between 5 and 12 yields cells 4
                              // to 13.
                              if(mergeStartRow == visibleRow) {
                                 if(mergeStartColumn < fromColumn) {
                                    if(fromColumn <= 0) {
                                       mergeStartColumn = 0;
                                    } else {
                                       mergeStartColumn = fromColumn - 1;
                                    }
                                 }

                                 if(mergeEndColumn > toColumn) {
                                    if(toColumn >= 16383) {
                                       mergeEndColumn = 16383;
                                    } else {
                                       mergeEndColumn = toColumn + 1;
                                    }
                                 }

                                 this.cellPainter.drawCell(graphics, activeSheet, mergeStartRow, mergeStartColumn, this.rightToLeft ? this.viewWidth - mergeRect.a - mergeRect.c + 1 : mergeRect.a, mergeRect.b,
                                       mergeRect.c, mergeRect.d, this.mergeRanges, overflowRanges, true, true, false, clip, 0);

                                 // Each further top-row cell is drawn with its first flag false,
                                 // unlike the anchor call above.
                                 for(int topColumn = mergeStartColumn + 1; topColumn <= mergeEndColumn; ++topColumn) {
                                    mergeRect.a = 0;
                                    mergeRect.b = 0;
                                    mergeRect.d = 0;
                                    mergeRect.c = 0;
                                    mergeRect = this.sheetView.getCellRect(mergeRect, region, mergeStartRow, topColumn, true);
                                    // Column 16383 is the last column index the clamps in
                                    // drawSheet allow; there the height is taken over the range's
                                    // visible rows.
                                    if(topColumn == 16383) {
                                       mergeRect.d = CellTextUtil.getColumnRangeWidthScaled(activeSheet, mergeStartRow, mergeEndRow, zoom);
                                    }

                                    float cellX = this.rightToLeft ? this.viewWidth - mergeRect.a - mergeRect.c + 1 : mergeRect.a;
                                    this.cellPainter.drawCell(graphics, activeSheet, mergeStartRow, topColumn, cellX, mergeRect.b, mergeRect.c, mergeRect.d, this.mergeRanges,
                                          overflowRanges, false, true, false, clip, 0);
                                 }

                                 // A range reaching both the last row and the last column also
                                 // gets its bottom-right cell drawn.
                                 if(mergeEndRow == 1048575 && mergeEndColumn == 16383) {
                                    mergeRect.a = 0;
                                    mergeRect.b = 0;
                                    mergeRect.d = 0;
                                    mergeRect.c = 0;
                                    mergeRect = this.sheetView.getCellRect(mergeRect, region, mergeEndRow, mergeEndColumn, true);
                                    this.cellPainter.drawCell(graphics, activeSheet, mergeEndRow, mergeEndColumn, this.rightToLeft ? this.viewWidth - mergeRect.a - mergeRect.c + 1 : mergeRect.a, mergeRect.b,
                                          mergeRect.c, mergeRect.d, this.mergeRanges, overflowRanges, false, false, false, clip, 0);
                                 }
                              } else {
                                 mergeRect.a = 0;
                                 mergeRect.b = 0;
                                 mergeRect.d = 0;
                                 mergeRect.c = 0;
                                 mergeRect = this.sheetView.getCellRect(mergeRect, region, visibleRow, mergeStartColumn, true);
                                 this.cellPainter.drawCell(graphics, activeSheet, visibleRow, mergeStartColumn, this.rightToLeft ? this.viewWidth - mergeRect.a - mergeRect.c + 1 : mergeRect.a, mergeRect.b,
                                       mergeRect.c, mergeRect.d, this.mergeRanges, overflowRanges, true, false, false, clip, 0);
                              }

                              // When the range ends at the last painted row, its bottom row is
                              // drawn from the column after the start (or startColumn) up to one
                              // column past endColumn at most.
                              if(mergeEndRow == endRow) {
                                 int bottomColumn = Math.max(mergeStartColumn + 1, startColumn);
                                 if(mergeEndColumn > endColumn) {
                                    mergeEndColumn = endColumn + 1;
                                 }

                                 for(; bottomColumn <= mergeEndColumn; ++bottomColumn) {
                                    mergeRect.a = 0;
                                    mergeRect.b = 0;
                                    mergeRect.d = 0;
                                    mergeRect.c = 0;
                                    mergeRect = this.sheetView.getCellRect(mergeRect, region, mergeEndRow, bottomColumn, true);
                                    this.cellPainter.drawCell(graphics, activeSheet, mergeEndRow, bottomColumn, this.rightToLeft ? this.viewWidth - mergeRect.a - mergeRect.c + 1 : mergeRect.a,
                                          mergeRect.b, mergeRect.c, mergeRect.d, this.mergeRanges, overflowRanges, false, false, false, clip,
                                          0);
                                 }
                              }

                              // This compares mergeEndColumn after any clamping above; when it
                              // equals endColumn the range's right column is drawn down to one row
                              // past endRow at most.
                              if(mergeEndColumn == endColumn) {
                                 mergeStartRow++;
                                 int rightRow = Math.max(mergeStartRow, startRow);
                                 if(mergeEndRow > endRow) {
                                    mergeEndRow = endRow + 1;
                                 }

                                 for(; rightRow <= mergeEndRow; ++rightRow) {
                                    mergeRect.a = 0;
                                    mergeRect.b = 0;
                                    mergeRect.d = 0;
                                    mergeRect.c = 0;
                                    mergeRect = this.sheetView.getCellRect(mergeRect, region, rightRow, mergeEndColumn, true);
                                    this.cellPainter.drawCell(graphics, activeSheet, rightRow, mergeEndColumn, this.rightToLeft ? this.viewWidth - mergeRect.a - mergeRect.c + 1 : mergeRect.a,
                                          mergeRect.b, mergeRect.c, mergeRect.d, this.mergeRanges, overflowRanges, false, false, false, clip,
                                          0);
                                 }
                              }

                              this.cellPainter.setDrawBorders(true);
                              // Stops the scan after the first range handled; later ranges in the
                              // array that contain the same cell are not examined.
                              mergeHandled = 1;
                              break;
                           }

                           // Reached for a containing range with no usable visible start;
                           // mergeHandled is set and the scan goes on to earlier ranges.
                           mergeHandled = 1;
                        }
                     }
                  }

                  if(mergeHandled != 0) {
                     mergeHandled = 0;
                  } else {
                     // The special cell is not in a merge, so it is a cell whose text spans other
                     // columns; its span decides which neighbour grid lines are hidden.
                     CellAttribute cell = activeSheet.getCell(visibleRow, nextColumn);
                     TextStyle style;
                     Object styleOwner;
                     if(cell != null && (style = this.cellPainter.getCellStyle(activeSheet, visibleRow, nextColumn)) != null) {
                        styleOwner = style;
                     } else {
                        styleOwner = this;
                     }

                     long bounds = SheetLayoutUtil.getCellSpanBounds(activeSheet, sheetLibSet, cell, styleOwner, nextColumn, visibleRow, locked, null);
                     int spanStart = (int)(bounds >> 32);
                     // Here the low half is kept whole; spanEnd - 1 below is the last column the
                     // text reaches.
                     int spanEnd = (int)bounds;
                     boolean leftEdge;
                     // When the span starts at or after the current column, columns up to
                     // spanStart get normal edges, the column after it keeps its grid edge but
                     // loses its right border, and the rest up to the cell lose both, since
                     // overflowing text covers them.
                     if(spanStart >= column) {
                        com.android.a.a.ae spanRect = this.drawCellRange(graphics, region, visibleRow, column, spanStart, cellRect, true, true, this.mergeRanges, overflowRanges, clip, forcedColumns);
                        int afterSpan = spanStart + 1;
                        int beforeNext = nextColumn - 1;
                        if(afterSpan <= beforeNext) {
                           spanRect = this.drawCellRange(graphics, region, visibleRow, afterSpan, afterSpan, spanRect, true, false, this.mergeRanges, overflowRanges, clip, forcedColumns);
                           leftEdge = false;
                        } else {
                           leftEdge = true;
                        }

                        // Starts two columns after spanStart; when that is past beforeNext the
                        // call draws nothing and returns the rectangle unchanged.
                        cellRect = this.drawCellRange(graphics, region, visibleRow, spanStart + 2, beforeNext, spanRect, false, false, this.mergeRanges, overflowRanges, clip, forcedColumns);
                     } else {
                        // The span started left of the current column, so only the current column
                        // keeps its grid edge and the columns after it up to the cell lose both
                        // lines.
                        int beforeNext = nextColumn - 1;
                        if(column <= beforeNext) {
                           cellRect = this.drawCellRange(graphics, region, visibleRow, column, column, cellRect, true, false, this.mergeRanges, overflowRanges, clip, forcedColumns);
                           int afterColumn = column + 1;
                           if(afterColumn <= beforeNext) {
                              cellRect = this.drawCellRange(graphics, region, visibleRow, afterColumn, beforeNext, cellRect, false, false, this.mergeRanges, overflowRanges, clip, forcedColumns);
                           }
                        }

                        leftEdge = spanStart == beforeNext;
                     }

                     // mergeRect keeps the owning cell's own box, one column wide, for its
                     // borders, while cellRect is widened below to the text's full extent.
                     mergeRect.a = cellRect.a;
                     mergeRect.b = cellRect.b;
                     mergeRect.d = cellRect.d;
                     mergeRect.c = this.sheetView.getColumnWidth(nextColumn);
                     // The loop resumes after the last column the text reaches; with spanEnd 9 it
                     // continues at column 9.
                     column = spanEnd - 1;
                     int afterNext = nextColumn + 1;
                     if(column >= afterNext) {
                        cellRect.a += mergeRect.c;
                     }

                     // Without a horizontal split, columns the text flows into are limited to the
                     // region's first and last columns, and the widths of skipped columns are
                     // added to cellRect.a so positions stay aligned.
                     boolean hasSplit = this.sheetView.getSplitX() > 0;
                     int visibleStart;
                     if(!hasSplit && afterNext < this.sheetView.getFirstColumn(region)) {
                        visibleStart = this.sheetView.getFirstColumn(region);
                     } else {
                        visibleStart = afterNext;
                     }

                     int spanLast = spanEnd - 2;
                     int visibleEnd;
                     if(!hasSplit && spanLast > this.sheetView.getLastColumn(region)) {
                        visibleEnd = this.sheetView.getLastColumn(region);
                     } else {
                        visibleEnd = spanLast;
                     }

                     // Skip the width of overflowed columns outside the visible region.
                     if(visibleStart <= visibleEnd) {
                        int skipEnd = visibleStart - 1;
                        if(afterNext <= skipEnd) {
                           cellRect.a += CellTextUtil.getRowsHeightScaled(activeSheet, afterNext, skipEnd, this.sheetView.getZoom());
                        }
                     } else if(afterNext <= visibleEnd) {
                        cellRect.a += CellTextUtil.getRowsHeightScaled(activeSheet, afterNext, visibleEnd, this.sheetView.getZoom());
                     }

                     // The cell being edited keeps full grid lines on the columns its text would
                     // cover, since drawCellContent paints no text for it.
                     if(this.sheetView.getEditingRow() == visibleRow && this.sheetView.getEditingColumn() == nextColumn) {
                        cellRect = this.drawCellRange(graphics, region, visibleRow, visibleStart, visibleEnd, cellRect, true, true, this.mergeRanges, overflowRanges, clip, forcedColumns);
                     } else {
                        cellRect = this.drawCellRange(graphics, region, visibleRow, visibleStart, visibleEnd, cellRect, false, false, this.mergeRanges, overflowRanges, clip, forcedColumns);
                     }

                     boolean noOverflow;
                     if(column >= afterNext) {
                        int skipStart = visibleEnd + 1;
                        if(skipStart <= spanLast) {
                           cellRect.a += CellTextUtil.getRowsHeightScaled(activeSheet, skipStart, spanLast, this.sheetView.getZoom());
                        }

                        // The column after spanLast gets its right border back, ending the covered
                        // run.
                        cellRect = this.drawCellRange(graphics, region, visibleRow, column, column, cellRect, false, true, this.mergeRanges, overflowRanges, clip, forcedColumns);
                        noOverflow = false;
                     } else {
                        noOverflow = true;
                     }

                     int spanWidth;
                     // The text box runs from spanStart + 1 to the last spanned column, or to the
                     // owning cell when the text does not flow right; ranges of two or more
                     // columns are added to overflowRanges.
                     if(!noOverflow) {
                        int overflowStart = spanStart + 1;
                        spanWidth = CellTextUtil.getRowsHeightScaled(activeSheet, overflowStart, column, zoom);
                        cellRect.c = spanWidth;
                        if(overflowStart < column) {
                           overflowRanges.add(new CellRange(visibleRow, overflowStart, visibleRow, column));
                        }
                     } else {
                        int overflowStart = spanStart + 1;
                        spanWidth = CellTextUtil.getRowsHeightScaled(activeSheet, overflowStart, nextColumn - 1, zoom);
                        cellRect.c = this.sheetView.getColumnWidth(nextColumn) + spanWidth;
                        if(overflowStart < nextColumn) {
                           overflowRanges.add(new CellRange(visibleRow, overflowStart, visibleRow, nextColumn));
                        }
                     }

                     // cellRect.a stood just past the text, so subtracting spanWidth moves it to
                     // the text's first column.
                     cellRect.a -= spanWidth;
                     // noOverflow is passed as drawRight, so the owning cell's side line is drawn
                     // only when its text does not flow further right.
                     boolean filled = this.drawCellContent(graphics, region, cell, cellRect, visibleRow, nextColumn, noOverflow, mergeRect.a, mergeRect.b, mergeRect.c, mergeRect.d, clip, this.mergeRanges);
                     this.cellPainter.drawCell(graphics, activeSheet, visibleRow, nextColumn, this.rightToLeft ? this.viewWidth - mergeRect.a - mergeRect.c + 1 : mergeRect.a, mergeRect.b, mergeRect.c, mergeRect.d,
                           this.mergeRanges, overflowRanges, leftEdge, true, filled, clip, 0);
                     // Moves past the whole text extent so the next column starts after the span.
                     cellRect.a += cellRect.c;
                  }
               }
            }
         }

         // Continues after the row actually painted, which may be several rows past row when
         // hidden rows were skipped.
         row = visibleRow + 1;
         isFirstRow = false;
      }
   }

   /**
    * A null fill draws nothing; otherwise the graphics paint is restored, so later drawing keeps
    * its previous color.
    */
   private void fillBackground(FontGraphics graphics, com.android.a.a.aa fill, com.android.a.a.ae area) {
      if(fill != null) {
         com.android.a.a.aa paint = graphics.getPaint();
         graphics.setPaint(fill);
         graphics.fill(area);
         graphics.setPaint(paint);
      }

   }

   /**
    * Tiles the picture across the region, starting offset by the region's scroll position modulo
    * the picture size so the pattern moves with the content. With width 100 and offsetX 250, the
    * first column of tiles begins at x - 50. Nothing is drawn while the picture reports -1 for its
    * width or height.
    */
   private void drawTiledPicture(FontGraphics graphics, com.android.a.a.x picture, com.android.a.a.e.w observer, RegionSettings region, int x, int y) {
      int width = picture.getWidth(observer);
      int height = picture.getHeight(observer);
      if(width != -1 && height != -1) {
         int regionWidth = this.sheetView.getRegionWidth(region.getStyle());
         int regionHeight = this.sheetView.getRegionHeight(region.getStyle());
         int offsetX = region.getOffsetX();
         int offsetY = region.getOffsetY();
         int right = regionWidth - offsetX + x;
         int bottom = regionHeight - offsetY + y;
         int tileX = -(offsetX % width) + x;
         int startY = -(offsetY % height) + y;

         for(; tileX < right; tileX += width) {
            for(int tileY = startY; tileY < bottom; tileY += height) {
               graphics.drawImage(picture, tileX, tileY, observer);
            }
         }
      }

   }

   /**
    * Paints a cell view at x,y in its own coordinates: the canvas is saved, translated and clipped
    * to both the shared clip and the local box, and everything is undone at the end. The caller's
    * clip rectangle is moved into local coordinates and moved back afterward, since the same
    * object goes on to later cells.
    */
   private void drawEmbeddedView(FontGraphics graphics, CellRenderView view, int x, int y, int width, int height, com.android.a.a.ae clip, int row, int column, CellAttribute cell) {
      graphics.getCanvas().save();
      graphics.translate(x, y);
      clip.a -= x;
      clip.b -= y;
      this.tmpRect.a = 0;
      this.tmpRect.b = 0;
      this.tmpRect.c = width;
      this.tmpRect.d = height;
      graphics.clip(clip);
      graphics.clipRect(0, 0, width, height);
      // The view is laid out again only when its size differs, keeping its left and top.
      if(view.getWidth() != width || view.getHeight() != height) {
         view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + height);
      }

      this.tmpRect.a = 0;
      this.tmpRect.b = 0;
      this.tmpRect.c = width;
      this.tmpRect.d = height;
      view.paintCell(graphics, this.tmpRect);
      clip.a += x;
      clip.b += y;
      graphics.translate(-x, -y);
      graphics.getCanvas().restore();
   }

   /**
    * Fills the square where the two scroll bars meet, sized by the vertical bar width, only when
    * both bar flags are set for the active view.
    */
   private void drawScrollCorner(FontGraphics graphics, ObjectLayout viewModel) {
      Workbook workbook = this.sheetView.getModel();
      int viewId = this.sheetView.getActiveSheetViewID();
      if(workbook.getVerticalBarFlag(viewId) && workbook.getHorizontalBarFlag(viewId)) {
         graphics.setColor(ThemeColors.scrollCorner);
         graphics.fillRect(viewModel.getViewX() + viewModel.getWidth(), viewModel.getViewY() + viewModel.getHeight(), SheetSizes.verticalBarWidth, SheetSizes.verticalBarWidth);
      }

   }

   /**
    * Row and column are not used; the result depends only on the style having a tab stop and the
    * view not being in plain mode.
    */
   private boolean isRenderable(TextStyle style, int row, int column) {
      return style != null && style.hasTabStop() && !this.sheetView.isPlainMode();
   }

   /**
    * Paints what lies inside one cell box: the style's fill, dotted grid lines in fastDraw mode,
    * conditional content with an optional embedded view, and markers. cellRect is the text area,
    * which may span several columns, while x, y, width and height are the cell's own box; both are
    * mirrored separately in right-to-left mode. Returns true only when a fill paint was found,
    * which callers pass on to GridPainter. The text of the cell being edited in the active view
    * and region is not drawn.
    */
   private boolean drawCellContent(FontGraphics graphics, int region, CellAttribute cell, com.android.a.a.ae cellRect, int row, int column, boolean drawRight, int x, int y, int width, int height, com.android.a.a.ae clip, CellRange[] ranges) {
      int rectX = cellRect.a;
      int cellX;
      if(this.rightToLeft) {
         int totalWidth = this.viewWidth;
         rectX = totalWidth - cellRect.a - cellRect.c + 1;
         cellX = totalWidth - x - width + 1;
      } else {
         cellX = x;
      }

      TextStyle style = this.cellPainter.getCellStyle(this.sheet, row, column);
      boolean filled = this.isRenderable(style, row, column);
      com.android.a.a.aa fill;
      // The fill lookup runs only for renderable styles, with the global ColorHelper flag off
      // during the call and restored after.
      if(filled) {
         this.cellClip.setBounds(cellX - 1, y - 1, width + 1, height + 1);
         boolean enabled = ColorHelper.isEnabled();
         ColorHelper.setEnabled(false);
         fill = ((StyleAttrCache)this.libSet).getFillObject(style.tabs).getPaint(this.context, 268435479, style.tabs, this.cellClip);
         ColorHelper.setEnabled(enabled);
         filled = fill != null;
      } else {
         fill = null;
      }

      // Grid lines are drawn before the fill only for unfilled cells, so a filled cell never gets
      // the dotted lines; the returned style may be a clone.
      if(this.fastDraw && fill == null && clip.intersects(cellX, y, width + 1, height)) {
         style = this.drawMergedBorders(graphics, cellX, y, width, height, drawRight, row, column, ranges, style);
      }

      if(filled) {
         this.fillBackground(graphics, fill, this.cellClip);
      }

      // The content of the cell currently being edited is not painted here.
      if(this.sheetView.isEditing() && this.sheetView.getPreSheetID() == this.sheet.getSheetId()
            && this.sheetView.getSsMainControl().getActiveViewId() == this.sheetView.getActiveSheetViewID() && this.sheetView.getEditingRow() == row
            && this.sheetView.getEditingColumn() == column && this.sheetView.getActiveRegionViewID() == region) {
         return filled;
      }

      if(cell != null && cell.getCellValue() != null) {
         int offset = x - cellRect.a;
         // Bit 0 of the result asks for an embedded view, and the bits from 16 up hold the icon
         // width before zoom; a result of 0x140001 at zoom 1.5 gives icon width 20 and a view 30
         // narrower and shifted 30 right.
         int result = CfRenderer.drawConditional(graphics.getCanvas(), graphics, this.sheet, cell, style, row, column, this.sheetViewId, rectX, cellRect.b, cellRect.c, cellRect.d, 0, this.zoom);
         if((result & 1) == 1) {
            int iconWidth = result >> 16;
            float iconSize = iconWidth;
            View view = SheetLayoutUtil.createCellView(this.sheetView, this.sheet, this.sheetViewId, cell, style, row, column, offset, y, width - (int)(this.zoom * iconSize), height, 0);
            if(view instanceof CellRenderView) {
               CellRenderView renderView = (CellRenderView)view;
               renderView.setIconWidth(iconWidth);
               this.drawEmbeddedView(graphics, renderView, rectX + (int)(this.zoom * iconSize), cellRect.b, cellRect.c - (int)(iconSize * this.zoom), cellRect.d, clip, row, column, cell);
            }
         }

         x = offset + cellRect.a;
      }

      // Markers are drawn in unmirrored coordinates; in right-to-left mode the sheet's mirroring
      // transform is applied first and the saved transform restored afterward.
      if(this.hasDecorations && SheetRangeHelper2.hasExtAttrAt(this.sheet, row, column)) {
         com.android.a.a.d.a transform;
         if(this.rightToLeft) {
            transform = graphics.getTransform();
            graphics.transform(this.sheetView.getArabicTran());
         } else {
            transform = null;
         }

         // Marker size scales with the sheet's scale factors and the zoom, unlike the error marker
         // below, which uses fixed factors of 1.
         float markerWidth = this.sheet.getScaleX() * this.zoom;
         float markerHeight = this.sheet.getScaleY() * this.zoom;
         this.cellPainter.drawMarker(graphics, x, y, width, markerWidth, markerHeight, 0);
         if(this.rightToLeft) {
            graphics.setTransform(transform);
         }
      }

      if(cell != null && this.model.getErrorCheckManager().onCellEdit(this.sheet, row, column, cell.getCellValue())) { // choice: the manager's one per-cell check (onCellEdit) read as the error flag
         com.android.a.a.d.a errorTransform = null;
         if(this.rightToLeft) {
            errorTransform = graphics.getTransform();
            graphics.transform(this.sheetView.getArabicTran());
         }

         this.cellPainter.drawSmallMarker(graphics, x, y, width, 1.0F, 1.0F, 0);
         if(this.rightToLeft) {
            graphics.setTransform(errorTransform);
         }
      }

      return filled;
   }

   /**
    * Returns the last row of the range that isRowHidden does not report as hidden, or -1 when all
    * are hidden; the hidden test runs before the bound check.
    */
   private int lastVisibleRow(CellRange range) {
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();

      while(this.sheet.isRowHidden(endRow) && startRow <= endRow) {
         --endRow;
      }

      if(startRow > endRow) {
         endRow = -1;
      }

      return endRow;
   }

   /**
    * With a border scale s, the canvas is scaled by 1/s and the endpoints are multiplied by s and
    * rounded, so lines snap to the finer grid; for s=2, x1=3 the line is drawn at 6 in the scaled
    * space, the same place. The closing scale undoes the first, leaving the transform as it was.
    */
   public static void drawBorderLine(FontGraphics graphics, int x1, int y1, int x2, int y2) {
      Float borderScale = SheetView.getBorderScale();
      if(borderScale != null) {
         graphics.scale(1.0F / borderScale, 1.0F / borderScale);
         graphics.drawLine(Math.round(x1 * borderScale.floatValue()), Math.round(y1 * borderScale.floatValue()), Math.round(x2 * borderScale.floatValue()), Math.round(y2 * borderScale.floatValue()));
         graphics.scale(borderScale.floatValue(), borderScale.floatValue());
      } else {
         graphics.drawLine(x1, y1, x2, y2);
      }

   }

   /**
    * Advances from the start column while isColumnVisible reports true and returns the first
    * column where it reports false, or -1 when it reports true through endColumn; drawCells treats
    * -1 as no usable column.
    */
   private int firstVisibleColumn(CellRange range) {
      int startColumn = range.getStartColumn();
      int endColumn = range.getEndColumn();

      while(this.sheet.isColumnVisible(startColumn) && startColumn <= endColumn) {
         ++startColumn;
      }

      if(startColumn > endColumn) {
         startColumn = -1;
      }

      return startColumn;
   }

   /**
    * Moves back from the end column while isColumnVisible reports true and returns the first
    * column where it reports false, or -1 when it reports true down to startColumn.
    */
   private int lastVisibleColumn(CellRange range) {
      int startColumn = range.getStartColumn();
      int endColumn = range.getEndColumn();

      while(this.sheet.isColumnVisible(endColumn) && startColumn <= endColumn) {
         --endColumn;
      }

      if(startColumn > endColumn) {
         endColumn = -1;
      }

      return endColumn;
   }

   /**
    * Drops the references held between paints; strokes, per-paint numbers and scroll totals are
    * kept.
    */
   public void release() {
      this.sheetView = null;
      this.cellPainter = null;
      this.lineColor = null;
      this.mergeRanges = null;
      this.sheet = null;
      this.model = null;
      this.libSet = null;
      this.tmpRect = null;
   }

   /**
    * Records only events where at least one delta is zero. A time of 0 clears the totals without
    * counting; a gap of more than 1000 since the last counted event clears them before counting.
    * Events at 100, 600 and 1800 end with one counted event. The flag argument is not read.
    */
   public void trackScroll(long time, boolean flag, int deltaX, int deltaY) {
      if(deltaX == 0 || deltaY == 0) {
         if(time == 0L) {
            this.deltaSumY = 0;
            this.deltaSumX = 0;
            this.eventCount = 0;
         } else {
            if(time - this.lastEventTime > 1000L) {
               this.deltaSumY = 0;
               this.deltaSumX = 0;
               this.eventCount = 0;
            }

            ++this.eventCount;
            this.deltaSumX += deltaX;
            this.deltaSumY += deltaY;
            this.lastEventTime = time;
         }
      }

   }

   /**
    * Paints the sheet for region 0 in the area x,y,width,height: rows and columns under those
    * pixel edges, clamped to 0..1048575 and 0..16383, are painted over a background fill of the
    * clip.
    */
   public void drawSheet(FontGraphics graphics, int x, int y, int width, int height) {
      RegionSettings region = this.sheetView.getSheetViewModel().getCells()[0];
      com.android.a.a.ae clipBounds = graphics.getClipBounds();
      int firstRow = this.sheetView.getRowAt(0, y, false);
      int startRow = firstRow < 0 ? 0 : firstRow;
      int lastRow = this.sheetView.getRowAt(0, y + height, false);
      int endRow = lastRow > 1048575 ? 1048575 : lastRow;
      int firstColumn = this.sheetView.getColumnAt(0, x, false);
      int startColumn = firstColumn < 0 ? 0 : firstColumn;
      int lastColumn = this.sheetView.getColumnAt(0, x + width, false);
      int endColumn = lastColumn > 16383 ? 16383 : lastColumn;
      // The model is stored as it is read, so drawCells and its helpers see the same workbook.
      com.android.a.a.x picture = (this.model = this.sheetView.getModel()).getPicture();
      if(picture != null) {
         graphics.setColor(ThemeColors.sheetBackground);
         graphics.fill(clipBounds);
         this.drawTiledPicture(graphics, picture, this.sheetView, region, 0, 0);
      } else {
         // In full screen, unless format painting is locked, the background uses the highlight
         // color instead of the theme sheet background.
         graphics.setColor(AppSettings.isFullScreen() && !EditUndoHelper.isFormatPaintingLocked() ? AppSettings.getHighlightColor() : ThemeColors.sheetBackground);
         graphics.fill(clipBounds);
      }

      // These fields must be set before drawCells, since drawCellContent and drawMergedBorders
      // read them for every cell.
      this.sheet = this.sheetView.getActiveSheet();
      this.libSet = this.model.getLibSet();
      this.sheetViewId = this.sheetView.getActiveSheetViewID();
      this.context = this.model.getParent().getRecordCache();
      this.zoom = this.sheetView.getZoom();
      this.drawCells(graphics, 0, startRow, endRow, startColumn, endColumn, clipBounds);
   }

   /**
    * Draws the row header, column header and corner box, each only when its bounds intersect the
    * area; the canvas is saved and restored around each header so changes made while drawing one
    * do not reach the next.
    */
   public void drawHeaders(FontGraphics graphics, com.android.a.a.ae area, int columnRegion, int rowRegion) {
      graphics.saveCanvas();
      RowHeaderBean rowHeader = this.sheetView.getRowHeader();
      if(rowHeader != null) {
         com.android.a.a.ae rowRect = rowHeader.getHeaderRect();
         if(CellTextUtil.intersectsRect(area.a, area.b, area.c, area.d, rowRect.a, rowRect.b, rowRect.c, rowRect.d)) {
            rowHeader.drawHeaders(graphics, area, rowRegion);
         }
      }

      graphics.restoreCanvas();
      graphics.saveCanvas();
      ColumnHeader columnHeader = this.sheetView.getColumnHeader();
      if(columnHeader != null) {
         com.android.a.a.ae columnRect = columnHeader.getRectValue();
         if(CellTextUtil.intersectsRect(area.a, area.b, area.c, area.d, columnRect.a, columnRect.b, columnRect.c, columnRect.d)) {
            columnHeader.draw(graphics, area, columnRegion);
         }
      }

      graphics.restoreCanvas();
      SelectionBox corner = this.sheetView.getCorner();
      if(corner != null) {
         com.android.a.a.ae cornerRect = corner.getBounds();
         if(CellTextUtil.intersectsRect(area.a, area.b, area.c, area.d, cornerRect.a, cornerRect.b, cornerRect.c, cornerRect.d)) {
            corner.drawBorder(graphics);
         }
      }

   }

   /**
    * Moves the origin to the region's scrolled position, draws the overlays, and applies the exact
    * opposite translation, so the caller's transform is unchanged.
    */
   public void drawViewport(FontGraphics graphics, RegionSettings region, int x, int y) {
      graphics.translate(-region.getOffsetX() + x, -region.getOffsetY() + y);
      this.drawFilterAndLists(graphics, region.getStyle());
      graphics.translate(region.getOffsetX() - x, region.getOffsetY() - y);
   }

   /**
    * Fills the clip with the background and paints the cells that computeVisibleRange finds for
    * the region; the two pixel shifts it returns are not used here. The per-paint fields are not
    * reloaded, so a call must follow one that set them.
    */
   public void drawSheetBackground(FontGraphics graphics, RegionSettings region, int x, int y, int width, int height) {
      int regionIndex = region.getStyle();
      com.android.a.a.ae clipBounds = graphics.getClipBounds();
      com.android.a.a.x picture = (this.model = this.sheetView.getModel()).getPicture();
      if(picture != null) {
         graphics.setColor(ThemeColors.sheetBackground);
         graphics.fillRect(clipBounds.a, clipBounds.b, clipBounds.c, clipBounds.d);
         this.drawTiledPicture(graphics, picture, this.sheetView, region, 0, 0);
      } else {
         graphics.setColor(AppSettings.isFullScreen() && !EditUndoHelper.isFormatPaintingLocked() ? AppSettings.getHighlightColor() : ThemeColors.sheetBackground);
         graphics.fillRect(clipBounds.a, clipBounds.b, clipBounds.c, clipBounds.d);
      }

      int[] visibleRange = this.computeVisibleRange(region, x, y, width, height);
      this.drawCells(graphics, regionIndex, visibleRange[0], visibleRange[1], visibleRange[2], visibleRange[3], graphics.getClipBounds());
   }

   /**
    * Fills the area background and the header backgrounds, coloring them as selected for a
    * whole-sheet selection (all three), a whole-row selection (row header) or a whole-column
    * selection (column header). It also sets hasDecorations and the sheet field for later cell
    * painting. Returns false after drawing the scroll corner when the active sheet is a special
    * sheet, otherwise true.
    */
   public boolean drawSheetBase(FontGraphics graphics) {
      ObjectLayout viewModel = this.sheetView.getSheetViewModel();
      int left = viewModel.getViewX();
      int top = viewModel.getViewY();
      int width = viewModel.getWidth();
      int height = viewModel.getHeight();
      com.android.a.a.ae clipBounds = graphics.getClipBounds();
      // The area fill is limited to the part of the clip that lies inside the view's right and
      // bottom edges.
      int[] area = CellTextUtil.intersectRect(clipBounds.a, clipBounds.b, clipBounds.c, clipBounds.d, 0, 0, left + width, top + height);
      graphics.setColor(ThemeColors.areaBackground);
      graphics.fillRect(area[0], area[1], area[2], area[3]);
      com.android.a.a.g cornerColor = ColumnHeader.normalBackground;
      com.android.a.a.g columnColor = ColumnHeader.normalBackground;
      com.android.a.a.g rowColor = ColumnHeader.normalBackground;
      CellSelector selectBorder = this.sheetView.getSelectBorder();
      if(selectBorder != null) {
         if(selectBorder.isWholeSheetSelected()) {
            cornerColor = ColumnHeader.selectedBackground;
            columnColor = ColumnHeader.selectedBackground;
            rowColor = ColumnHeader.selectedBackground;
         } else if(!selectBorder.isWholeRowSelected()) {
            if(selectBorder.isWholeColumnSelected()) {
               columnColor = ColumnHeader.selectedBackground;
            }
         } else {
            rowColor = ColumnHeader.selectedBackground;
         }
      }

      com.android.a.a.ae columnRect = this.sheetView.getColumnHeader().getRectValue();
      if(columnRect.d > 0) {
         graphics.setColor(columnColor);
         graphics.fillRect(columnRect.a, columnRect.b, columnRect.c, columnRect.d);
      }

      com.android.a.a.ae rowRect = this.sheetView.getRowHeader().getHeaderRect();
      if(rowRect.c > 0) {
         graphics.setColor(rowColor);
         graphics.fillRect(rowRect.a, rowRect.b, rowRect.c, rowRect.d);
      }

      com.android.a.a.ae cornerRect = this.sheetView.getCorner().getBounds();
      // The corner is filled only when it has both width and height; each header needs only its
      // thickness.
      if(cornerRect.c > 0 && cornerRect.d > 0) {
         graphics.setColor(cornerColor);
         graphics.fillRect(cornerRect.a, cornerRect.b, cornerRect.c, cornerRect.d);
      }

      this.hasDecorations = AppSettings.getPageCopies() != 0;
      if((this.sheet = this.sheetView.getActiveSheet()).isSpecialSheet()) {
         this.drawScrollCorner(graphics, viewModel);
         return false;
      }

      return true;
   }

   /**
    * Finds the rows and columns covering x,y,width,height by walking sizes from the region's start
    * cell and offset, and returns {firstRow, lastRow, firstColumn, lastColumn, shiftY, shiftX}.
    * The shifts are the signed pixel distances from the start cell to the first found cell. With
    * offset 0, start column 0, 64-wide columns, x=150 and width 100: column 2 is first (its right
    * edge 192 passes 150), column 3 last (256 reaches 250), shiftX 128.
    */
   public int[] computeVisibleRange(RegionSettings region, int x, int y, int width, int height) {
      int offsetX = region.getOffsetX();
      int startColumn = region.getStartCol();
      int firstColumn;
      // Left of x the walk goes right, stopping at the first column whose right edge lies past x;
      // otherwise it goes left until the offset is at or before x or column 0 is reached.
      if(x >= offsetX) {
         int columnWidth = this.sheetView.getColumnWidth(startColumn);
         firstColumn = startColumn;

         while(true) {
            int nextX = columnWidth + offsetX;
            if(nextX > x) {
               break;
            }

            ++firstColumn;
            columnWidth = this.sheetView.getColumnWidth(firstColumn);
            offsetX = nextX;
         }
      } else {
         // The decrement runs before the subtraction, so each step removes the width of the column
         // just entered.
         for(firstColumn = startColumn; offsetX > x && firstColumn > 0; firstColumn--, offsetX -= this.sheetView.getColumnWidth(firstColumn)) {
         }
      }

      int columnWidth = this.sheetView.getColumnWidth(firstColumn);
      int lastColumn = firstColumn;

      while(true) {
         offsetX += columnWidth;
         // The last column is the first whose right edge reaches x + width, capped at 16383.
         if(offsetX >= x + width || lastColumn >= 16383) {
            break;
         }

         ++lastColumn;
         columnWidth = this.sheetView.getColumnWidth(lastColumn);
      }

      int shiftX;
      // A first column left of the start gives a negative shift, one right of it a positive one;
      // the walk variables are reused, so startColumn itself is advanced here.
      if(firstColumn < startColumn) {
         shiftX = 0;

         for(int column = startColumn - 1; column >= firstColumn; --column) {
            shiftX -= this.sheetView.getColumnWidth(column);
         }
      } else {
         shiftX = 0;
         if(firstColumn > startColumn) {
            for(; startColumn < firstColumn; ++startColumn) {
               shiftX += this.sheetView.getColumnWidth(startColumn);
            }
         }
      }

      // Rows are walked the same way as columns, with the start row kept in baseRow for the shift.
      int offsetY = region.getOffsetY();
      int baseRow = region.getStartRow();
      int firstRow = region.getStartRow();
      if(y >= offsetY) {
         int rowHeight = this.sheetView.getRowHeight(firstRow);

         while(true) {
            int nextY = rowHeight + offsetY;
            if(nextY > y) {
               break;
            }

            ++firstRow;
            rowHeight = this.sheetView.getRowHeight(firstRow);
            offsetY = nextY;
         }
      } else {
         for(; offsetY > y && firstRow > 0; firstRow--, offsetY -= this.sheetView.getRowHeight(firstRow)) {
         }
      }

      int rowHeight = this.sheetView.getRowHeight(firstRow);
      int lastRow = firstRow;

      while(true) {
         offsetY += rowHeight;
         // The last row is the first whose bottom edge reaches y + height, capped at 1048575.
         if(offsetY >= y + height || lastRow >= 1048575) {
            break;
         }

         ++lastRow;
         rowHeight = this.sheetView.getRowHeight(lastRow);
      }

      int shiftY;
      if(firstRow < baseRow) {
         shiftY = 0;

         for(int row = baseRow - 1; row >= firstRow; --row) {
            shiftY -= this.sheetView.getRowHeight(row);
         }
      } else {
         shiftY = 0;
         if(firstRow > baseRow) {
            for(; baseRow < firstRow; ++baseRow) {
               shiftY += this.sheetView.getRowHeight(baseRow);
            }
         }
      }

      return new int[]{firstRow, lastRow, firstColumn, lastColumn, shiftY, shiftX};
   }

   /**
    * When either bit of mask 12 is set in the view model's flags, the freeze divider draws its
    * lines; otherwise the horizontal and vertical split bars paint, each if present.
    */
   public void drawSplitDividers(FontGraphics graphics) {
      if((this.sheetView.getSheetViewModel().getFlagBits() & 12) != 0) {
         SheetSelectionHandler freezeDivider = this.sheetView.getFreezeDivider();
         if(freezeDivider != null) {
            freezeDivider.drawSplitLines(graphics);
         }
      } else {
         SplitBar hSplitDivider = this.sheetView.getHSplitDivider();
         if(hSplitDivider != null) {
            hSplitDivider.paint(graphics);
         }

         SplitBar vSplitDivider = this.sheetView.getVSplitDivider();
         if(vSplitDivider != null) {
            vSplitDivider.paint(graphics);
         }
      }

   }

   /**
    * Paints the cells of a pane region over a fresh background, then, when units are enabled for
    * the model, its shapes. Rows and columns come from the clip with the region-aware lookup; the
    * top and left edges are shifted by the split offset when y or x lies before the split,
    * otherwise by the view offset. Shapes are drawn after translating to the region's origin and
    * the translation is undone afterward.
    */
   public void drawFrozenPane(FontGraphics graphics, RegionSettings region, int x, int y, int originX, int originY) {
      int regionIndex = region.getStyle();
      com.android.a.a.ae clipBounds = graphics.getClipBounds();
      int clipY = clipBounds.b;
      int firstRow = this.sheetView.getRowAt(regionIndex, clipY - (y < this.sheetView.getSplitY() ? this.sheetView.getSplitOffsetY() : this.sheetView.getOffsetY()), true);
      int startRow = firstRow < 0 ? 0 : firstRow;
      int lastRow = this.sheetView.getRowAt(regionIndex, clipY + clipBounds.d, true);
      // Both ends are clamped to the sheet's limits the same way as in drawSheet.
      int endRow = lastRow > 1048575 ? 1048575 : lastRow;
      int clipX = clipBounds.a;
      int firstColumn = this.sheetView.getColumnAt(regionIndex, clipX - (x < this.sheetView.getSplitX() ? this.sheetView.getSplitOffsetX() : this.sheetView.getOffsetX()), true);
      int startColumn = firstColumn < 0 ? 0 : firstColumn;
      int lastColumn = this.sheetView.getColumnAt(regionIndex, clipX + clipBounds.c, true);
      int endColumn = lastColumn > 16383 ? 16383 : lastColumn;
      com.android.a.a.x picture = (this.model = this.sheetView.getModel()).getPicture();
      if(picture != null) {
         graphics.setColor(ThemeColors.sheetBackground);
         graphics.fillRect(clipBounds.a, clipBounds.b, clipBounds.c, clipBounds.d);
         this.drawTiledPicture(graphics, picture, this.sheetView, region, 0, 0);
      } else {
         graphics.setColor(AppSettings.isFullScreen() && !EditUndoHelper.isFormatPaintingLocked() ? AppSettings.getHighlightColor() : ThemeColors.sheetBackground);
         graphics.fillRect(clipBounds.a, clipBounds.b, clipBounds.c, clipBounds.d);
      }

      // Loads the same per-paint fields as drawSheet before drawCells reads them.
      this.sheet = this.sheetView.getActiveSheet();
      this.libSet = this.model.getLibSet();
      this.sheetViewId = this.sheetView.getActiveSheetViewID();
      this.context = this.model.getParent().getRecordCache();
      this.zoom = this.sheetView.getZoom();
      this.drawCells(graphics, regionIndex, startRow, endRow, startColumn, endColumn, clipBounds);
      // Shape drawing uses coordinates relative to the region's scrolled origin, so the origin
      // moves by originX,originY minus the region offset; the same amounts are reversed afterward.
      graphics.translate(-region.getOffsetX() + originX, -region.getOffsetY() + originY);
      if(SheetRangeHelper.isUnitEnabled(this.model)) {
         emo.book.model.SheetView activeSheet = this.sheetView.getActiveSheet();
         int viewId = this.sheetView.getActiveSheetViewID();
         this.cellPainter.drawShapes(activeSheet, graphics, viewId, region.getStartRow(), region.getStartCol(), this.sheetView.getLastRow(region.getStyle()), this.sheetView.getLastColumn(region.getStyle()), 0, 0, false,
               0);
      }

      graphics.translate(region.getOffsetX() - originX, region.getOffsetY() - originY);
   }
}
