/*
 * Paints a spreadsheet grid's cell borders, tracked-change outlines and small corner markers.
 * drawCell does most of the work: fillStyleBuffer loads the resolved styles of the painted cell
 * and its eight neighbours, skipping hidden rows and columns. computeEdgeFlags and
 * computeBorderMask then decide which sides to paint and which edges lie inside merged ranges.
 * getEdgeA and getEdgeB turn each shared edge into a cached BorderLine, getCombinedBorder joins
 * four edges at a corner, and one reused CompositeBorder draws the lot. setViewport must run
 * before drawCell, and the static hidden-row and hidden-column caches are shared by all instances
 * between initCaches and clearCaches.
 */
package emo.ss.render;

import android.util.SparseBooleanArray;

import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.i;
import com.android.a.a.d.p.b;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ViewState;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.BorderPainter;
import emo.commonkit.border.CompositeBorder;
import app.doors.CellRange;
import emo.resource.measure.ChangeHistoryStrings;
import emo.ss.layout.LayoutUtil;
import emo.ss.model.MergeRange;
import emo.ss.model.TrackChanges;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An instance carries state from one drawCell call to the next (advanced firstRow and firstColumn,
 * lastOrientation, the border batch and the caches), so one instance should serve one painting
 * sequence at a time.
 */
public class GridPainter {
   /**
    * When true, bottom edges on endRow and right edges on endColumn are resolved with a null
    * neighbour, so only this cell's own side counts, and drawShapeCell keeps the zoom values given
    * through the setters instead of reading the sheet scale.
    */
   private boolean printMode;
   /**
    * drawCell moves this and firstColumn forward past hidden rows and columns, and the change
    * stays for later calls until setViewport sets them again.
    */
   private int firstRow;
   private int firstColumn;
   /**
    * Cells on endRow or endColumn also get their closing bottom or right side drawn, because no
    * later cell in the viewport paints it.
    */
   private int endRow;
   private int endColumn;
   /**
    * Holds horizontal edges (between a cell and the one below). The key is the interned value that
    * getEdgeA also leaves in lastHash, so equal keys share one BorderLine.
    */
   private Hashtable<Integer, BorderLine> edgeCacheA = new Hashtable();
   /**
    * Holds vertical edges (between a cell and the one to its right), keyed the same way by
    * getEdgeB.
    */
   private Hashtable<Integer, BorderLine> edgeCacheB = new Hashtable();
   /**
    * Used for any border side whose own color is null.
    */
   private g defaultColor;
   /**
    * Row k holds the four edge hashes that produced combinedBorders[k]. Only rows below cacheSize
    * are valid, and stale rows beyond it are ignored rather than cleared.
    */
   private int[][] combineKeys;
   private BorderPainter[] combinedBorders = new BorderPainter[64];
   private int cacheSize;
   /**
    * Every getEdgeA or getEdgeB call writes it: the cache key of the line it returns, or 0 when
    * there is no line. drawCell reads it straight after each call, so no other edge call may come
    * in between.
    */
   private int lastHash;
   /**
    * Static and shared by every GridPainter. While null, each lookup goes straight to SheetView.
    */
   private static SparseBooleanArray rowHiddenCache;
   private static SparseBooleanArray colHiddenCache;
   /**
    * One packed int per column index 0 to 16383. The low 16 bits hold the nearest visible column
    * on the left and the high 16 bits the nearest on the right. Entries below zero count as not
    * yet computed.
    */
   private int[] spanCache;
   private TableCursor libSet;
   /**
    * Bit 1 set means column visibility lookups are skipped and bit 2 the same for rows.
    * setViewport derives both from sheetView.hasHidden.
    */
   private int skipFlags;
   /**
    * When false, drawCell skips the flagFive and flagSix lines of the cell; the four side borders
    * are still drawn.
    */
   private boolean drawBorders = true;
   /**
    * The 3x3 neighbourhood filled by fillStyleBuffer in row-major order. Slots are null for cells
    * outside the viewport or past the last row or column.
    */
   private TextStyle[] neighborStyles = new TextStyle[9];
   /**
    * Created once and reset for each cell, so the corners and sides set for one cell never leak
    * into the next.
    */
   private CompositeBorder borderBatch;
   /**
    * drawRangeBox uses both zoom factors for cell geometry and for the 8-unit corner triangle.
    * drawShapeCell overwrites them from the sheet scale when not in print mode.
    */
   private float zoomX;
   private float zoomY;
   /**
    * The isRightToLeft value of the previous drawCell call. A change forces the mirrored corners
    * to be rebuilt.
    */
   private boolean lastOrientation;
   /**
    * 3 * 16384 slots for rows cacheRow-1, cacheRow and cacheRow+1. A slot holding the shared ""
    * literal, compared by reference, has not been loaded yet.
    */
   private Object[] paintCache;
   private int cacheRow;
   private int cacheStartColumn;
   private int cacheEndColumn;
   private Vector<CellRange> ranges;

   public GridPainter(boolean printMode) {
      // Same shape as new int[64][4]: one four-hash key per entry of combinedBorders.
      this.combineKeys = (int[][])Array.newInstance(Integer.TYPE, 64, 4);
      this.printMode = printMode;
   }

   /**
    * Returns a bit set. Bit 2 means paint the top side (the viewport's first row, or
    * forceTopEdge). Bit 4 means the cell is on the first visible row of a merged range in ranges.
    * Bit 1 means paint the left side. The first column always gets bit 1. Other columns get it
    * only when isInExternalRange is true and the cell is not strictly inside a containing range.
    * Returning early from the first branch leaves out bit 1.
    */
   private byte computeEdgeFlags(SheetView sheetView, int row, int column, CellRange[] ranges, Vector vector2, boolean isInExternalRange, boolean forceTopEdge) {
      int firstRow = this.firstRow;
      int index = 0;
      byte cellEdges;
      if (row != firstRow && !forceTopEdge) {
         cellEdges = 0;
      } else {
         cellEdges = 2;
      }

      int combined;
      if (column != this.firstColumn) {
         if (!isInExternalRange) {
            if (ranges != null) {
               int length = ranges.length;
               if (length > 0) {
                  for (; index < length; index++) {
                     if (ranges[index].contains(row, column)) {
                        int startRow;
                        // The cap stops the scan at the last row index when every row below the
                        // range start is hidden.
                        for (startRow = ranges[index].getStartRow(); isRowHidden(sheetView, startRow) && startRow < 1048575; startRow++) {
                        }

                        // drawCell uses bit 4 to build the top-left corner of a merged range's
                        // first row even when no top side is painted.
                        if (row == startRow) {
                           combined = cellEdges | 4;
                           return (byte)combined;
                        }

                        return cellEdges;
                     }
                  }

                  return cellEdges;
               }
            }

            return cellEdges;
         }

         // Only the first range in vector2 that contains the cell is checked. Its column span is
         // first trimmed to visible columns at both ends.
         if (vector2 != null) {
            int vecSize = vector2.size();
            if (vecSize > 0) {
               for (int k = 0; k < vecSize; k++) {
                  CellRange range = (CellRange)vector2.get(k);
                  if (range.contains(row, column)) {
                     int startColumn;
                     for (startColumn = range.getStartColumn(); isColumnHidden(sheetView, startColumn) && startColumn < 16383; startColumn++) {
                     }

                     int endColumn;
                     for (endColumn = range.getEndColumn(); isColumnHidden(sheetView, endColumn) && endColumn > 0; endColumn--) {
                     }

                     // For example, with a range over columns 2..5 and column 2 hidden,
                     // startColumn becomes 3. Column 3 keeps its left side, while columns 4 and 5
                     // lie inside and lose it.
                     if (isInExternalRange && column > startColumn && column <= endColumn) {
                        isInExternalRange = false;
                     }
                     break;
                  }
               }
            }
         }

         // Repeats the inside test against the ranges array. A match strictly inside leaves index
         // at 0, so no left side is painted.
         checkRanges: {
            if (isInExternalRange && ranges != null) {
               int length = ranges.length;
               if (length > 0) {
                  for (int k = 0; k < length; k++) {
                     if (ranges[k].contains(row, column)) {
                        int startColumn;
                        for (startColumn = ranges[k].getStartColumn(); isColumnHidden(sheetView, startColumn) && startColumn < 16383; startColumn++) {
                        }

                        int endColumn;
                        for (endColumn = ranges[k].getEndColumn(); isColumnHidden(sheetView, endColumn) && endColumn > 0; endColumn--) {
                        }

                        if (isInExternalRange && column > startColumn && column <= endColumn) {
                           break checkRanges;
                        }
                        break;
                     }
                  }
               }
            }

            index = isInExternalRange ? 1 : 0;
         }

         if (index == 0) {
            return cellEdges;
         }
      }

      // Bit 1 is reached for the first column, or when no containing range suppressed the left
      // side.
      combined = cellEdges | 1;
      cellEdges = (byte)combined;
      return cellEdges;
   }

   /**
    * Returns a 12-bit mask in which each set bit marks an edge of the 3x3 neighbourhood that lies
    * inside a merged range and must not be drawn. Bits 1, 2, 4 and 16 cover the edges around the
    * upper row. Bits 8, 32, 64 and 256 cover the painted cell's own top, left, right and bottom.
    * Bits 128, 512, 1024 and 2048 cover the edges around the lower row. With no ranges at all the
    * mask is 0.
    */
   private int computeBorderMask(SheetView sheetView, int row, int column, CellRange[] ranges, Vector vector2) {
      int length;
      int prevRow;
      int prevColumn;
      int nextRow;
      int nextColumn;
      findNeighbors: {
         hasRanges: {
            if (ranges != null) {
               length = ranges.length;
               if (length > 0) {
                  break hasRanges;
               }
            } else {
               length = 0;
            }

            if (vector2 == null || vector2.size() <= 0) {
               prevRow = row;
               nextRow = prevRow;
               prevColumn = column;
               nextColumn = prevColumn;
               break findNeighbors;
            }
         }

         // nearest visible rows and columns around the cell
         prevRow = row;
         // Steps up to the nearest visible row. If every row above is hidden, prevRow ends at -1.
         while (prevRow >= 0) {
            prevRow--;
            if (!isRowHidden(sheetView, prevRow)) {
               break;
            }
         }

         prevColumn = column;
         while (prevColumn >= 0) {
            prevColumn--;
            if (!isColumnHidden(sheetView, prevColumn)) {
               break;
            }
         }

         // A negative result from getNextVisibleRow means no visible row follows, and 1048576 lies
         // past the last row so no range contains it.
         nextRow = row + 1;
         int visibleRow = sheetView.getNextVisibleRow(nextRow);
         if (visibleRow < 0) {
            nextRow = 1048576;
         } else if (visibleRow >= 0 && visibleRow <= 1048575) {
            nextRow = visibleRow;
         }

         nextColumn = column;
         // Can end at 16384 when every column to the right is hidden.
         while (nextColumn <= 16383) {
            nextColumn++;
            if (!isColumnHidden(sheetView, nextColumn)) {
               break;
            }
         }
      }

      int cellBorderInfo;
      if (ranges != null && ranges.length > 0) {
         cellBorderInfo = 0;
         for (int k = 0; k < length; k++) {
            cellBorderInfo = this.applyRangeBits(sheetView, cellBorderInfo, ranges[k], row, column, prevRow, prevColumn, nextRow, nextColumn);
            // 4095 means all 12 bits are set, so further ranges cannot change the result.
            if (cellBorderInfo == 4095) {
               break;
            }
         }
      } else {
         cellBorderInfo = 0;
      }

      if (vector2 != null) {
         int size = vector2.size();
         if (size > 0) {
            for (int k = 0; k < size; k++) {
               cellBorderInfo = this.applyRangeBits(sheetView, cellBorderInfo, (CellRange)vector2.get(k), row, column, prevRow, prevColumn, nextRow, nextColumn);
               if (cellBorderInfo == 4095) {
                  return cellBorderInfo;
               }
            }

            return cellBorderInfo;
         }
      }

      return cellBorderInfo;
   }

   /**
    * ORs into cellBorderInfo the bits for edges that fall inside cellRange. An edge counts as
    * inside when both cells it separates are in the range, judged on the range trimmed to its
    * visible rows and columns. For example, with rows 2..5, columns 1..3 and the cell at (3,2),
    * the centre test sets 8 (3 > 2), 32 (2 > 1), 64 (2 < 3) and 256 (3 < 5), hiding all four own
    * sides.
    */
   private int applyRangeBits(SheetView sheetView, int cellBorderInfo, CellRange cellRange, int row, int column, int prevRow, int prevColumn, int nextRow, int nextColumn) {
      int rangeStartRow = cellRange.getStartRow();
      int rangeEndRow = cellRange.getEndRow();
      int rangeStartCol = cellRange.getStartColumn();
      int rangeEndCol = cellRange.getEndColumn();

      // Adjust for hidden rows/columns
      while (isRowHidden(sheetView, rangeEndRow) && rangeEndRow >= rangeStartRow) {
         rangeEndRow--;
      }
      while (isRowHidden(sheetView, rangeStartRow) && rangeStartRow <= rangeEndRow) {
         rangeStartRow++;
      }
      while (isColumnHidden(sheetView, rangeEndCol) && rangeEndCol >= rangeStartCol) {
         rangeEndCol--;
      }
      while (isColumnHidden(sheetView, rangeStartCol) && rangeStartCol <= rangeEndCol) {
         rangeStartCol++;
      }

      // Check if range is valid
      if (rangeStartRow <= rangeEndRow && rangeStartCol <= rangeEndCol) {
         // Top-left corner
         if (cellRange.contains(prevRow, prevColumn)) {
            // Bit 1 is the vertical edge right of the upper-left neighbour, and bit 4 the
            // horizontal edge below it.
            if ((cellBorderInfo & 1) == 0 && prevColumn >= rangeStartCol && prevColumn < rangeEndCol) cellBorderInfo |= 1;
            if ((cellBorderInfo & 4) == 0 && prevRow >= rangeStartRow && prevRow < rangeEndRow) cellBorderInfo |= 4;
         }

         // Top-right corner
         if (cellRange.contains(prevRow, nextColumn)) {
            // Bit 2 is the vertical edge left of the upper-right neighbour, and bit 16 the
            // horizontal edge below it.
            if ((cellBorderInfo & 2) == 0 && nextColumn > rangeStartCol && nextColumn <= rangeEndCol) cellBorderInfo |= 2;
            if ((cellBorderInfo & 16) == 0 && prevRow >= rangeStartRow && prevRow < rangeEndRow) cellBorderInfo |= 16;
         }

         // Bottom-left corner
         if (cellRange.contains(nextRow, prevColumn)) {
            // Bit 128 is the horizontal edge above the lower-left neighbour, and bit 1024 the
            // vertical edge to its right.
            if ((cellBorderInfo & 128) == 0 && nextRow > rangeStartRow && nextRow <= rangeEndRow) cellBorderInfo |= 128;
            if ((cellBorderInfo & 1024) == 0 && prevColumn >= rangeStartCol && prevColumn < rangeEndCol) cellBorderInfo |= 1024;
         }

         // Bottom-right corner
         if (cellRange.contains(nextRow, nextColumn)) {
            // Bit 512 is the horizontal edge above the lower-right neighbour, and bit 2048 the
            // vertical edge to its left.
            if ((cellBorderInfo & 512) == 0 && nextRow > rangeStartRow && nextRow <= rangeEndRow) cellBorderInfo |= 512;
            if ((cellBorderInfo & 2048) == 0 && nextColumn > rangeStartCol && nextColumn <= rangeEndCol) cellBorderInfo |= 2048;
         }

         // Center point
         if (cellRange.contains(row, column)) {
            if ((cellBorderInfo & 8) == 0 && row > rangeStartRow && row <= rangeEndRow) cellBorderInfo |= 8;
            if ((cellBorderInfo & 32) == 0 && column > rangeStartCol && column <= rangeEndCol) cellBorderInfo |= 32;
            if ((cellBorderInfo & 64) == 0 && column >= rangeStartCol && column < rangeEndCol) cellBorderInfo |= 64;
            if ((cellBorderInfo & 256) == 0 && row >= rangeStartRow && row < rangeEndRow) cellBorderInfo |= 256;
         }
      }

      return cellBorderInfo;
   }

   // edge between a cell and the cell below it
   private BorderLine getEdgeA(TextStyle style1, TextStyle s2, int selState) {
      this.lastHash = 0;
      BorderLine result = null;
      g color;
      int lineStyle;
      float thickness;
      if (style1 != null && s2 != null) {
         if (style1.hasFlagFour && s2.hasFlagOne) {
            g thisCol = selState > 0 ? g.j : (style1.flagFourColor == null ? this.defaultColor : style1.flagFourColor);
            g thatCol = selState > 0 ? g.j : (s2.flagOneColor == null ? this.defaultColor : s2.flagOneColor);
            if (SheetRangeHelper.isColorGreater(style1.flagFourIndex, style1.flagFourRatio, thisCol, s2.flagOneIndex, s2.flagOneRatio, thatCol)) {
               lineStyle = style1.flagFourIndex;
               thickness = style1.flagFourRatio;
               color = thisCol;
            } else {
               lineStyle = s2.flagOneIndex;
               thickness = s2.flagOneRatio;
               color = thatCol;
            }
         } else if (!style1.hasFlagFour) {
            if (s2.hasFlagOne) {
               lineStyle = s2.flagOneIndex;
               color = selState > 0 ? g.j : (s2.flagOneColor == null ? this.defaultColor : s2.flagOneColor);
               thickness = s2.flagOneRatio;
            } else {
               lineStyle = -1;
               thickness = 0.0F;
               color = null;
            }
         } else {
            lineStyle = style1.flagFourIndex;
            color = selState > 0 ? g.j : (style1.flagFourColor == null ? this.defaultColor : style1.flagFourColor);
            thickness = style1.flagFourRatio;
         }
      } else if (style1 != null && style1.hasFlagFour) {
         lineStyle = style1.flagFourIndex;
         color = selState > 0 ? g.j : (style1.flagFourColor == null ? this.defaultColor : style1.flagFourColor);
         thickness = style1.flagFourRatio;
      } else if (s2 != null && s2.hasFlagOne) {
         lineStyle = s2.flagOneIndex;
         color = selState > 0 ? g.j : (s2.flagOneColor == null ? this.defaultColor : s2.flagOneColor);
         thickness = s2.flagOneRatio;
      } else {
         lineStyle = -1;
         thickness = 0.0F;
         color = null;
      }

      if (lineStyle >= 0) {
         // The key packs thickness and style and then XORs in the color hash, because + binds
         // tighter than ^. For example, thickness 1.0 and style 1 give (26214400 + 4096) ^
         // color.hashCode().
         Integer hashKey = ConstantPool.internInteger(this.lastHash = ((int)(100.0F * thickness) << 18) + (lineStyle << 12) ^ color.hashCode());
         result = this.edgeCacheA.get(hashKey);
         if (result == null) {
            // The stored thickness is scaled by MeasureUtil.pixelsPerPoint only when a line is
            // first built. Later hits reuse that line.
            result = BorderFactory.createLine(lineStyle, color, thickness * MeasureUtil.pixelsPerPoint);
            this.edgeCacheA.put(hashKey, result);
         }
      }

      return result;
   }

   // edge between a cell and the cell to its right
   private BorderLine getEdgeB(TextStyle style1, TextStyle s2, int selState) {
      this.lastHash = 0;
      BorderLine result = null;
      g color;
      int lineStyle;
      float thickness;
      if (style1 != null && s2 != null) {
         if (style1.hasFlagThree && s2.hasFlagTwo) {
            g thisCol = selState > 0 ? g.j : (style1.flagThreeColor == null ? this.defaultColor : style1.flagThreeColor);
            g thatCol = selState > 0 ? g.j : (s2.flagTwoColor == null ? this.defaultColor : s2.flagTwoColor);
            if (SheetRangeHelper.isColorGreater(style1.flagThreeIndex, style1.flagThreeRatio, thisCol, s2.flagTwoIndex, s2.flagTwoRatio, thatCol)) {
               lineStyle = style1.flagThreeIndex;
               thickness = style1.flagThreeRatio;
               color = selState > 0 ? g.j : thisCol;
            } else {
               lineStyle = s2.flagTwoIndex;
               thickness = s2.flagTwoRatio;
               color = selState > 0 ? g.j : thatCol;
            }
         } else if (!style1.hasFlagThree) {
            if (s2.hasFlagTwo) {
               lineStyle = s2.flagTwoIndex;
               thickness = s2.flagTwoRatio;
               color = selState > 0 ? g.j : (s2.flagTwoColor == null ? this.defaultColor : s2.flagTwoColor);
            } else {
               lineStyle = -1;
               thickness = 0.0F;
               color = null;
            }
         } else {
            lineStyle = style1.flagThreeIndex;
            thickness = style1.flagThreeRatio;
            color = selState > 0 ? g.j : (style1.flagThreeColor == null ? this.defaultColor : style1.flagThreeColor);
         }
      } else if (style1 != null && style1.hasFlagThree) {
         lineStyle = style1.flagThreeIndex;
         thickness = style1.flagThreeRatio;
         color = selState > 0 ? g.j : (style1.flagThreeColor != null ? style1.flagThreeColor : this.defaultColor);
      } else if (s2 != null && s2.hasFlagTwo) {
         lineStyle = s2.flagTwoIndex;
         thickness = s2.flagTwoRatio;
         color = selState > 0 ? g.j : (s2.flagTwoColor != null ? s2.flagTwoColor : this.defaultColor);
      } else {
         lineStyle = -1;
         thickness = 0.0F;
         color = null;
      }

      if (lineStyle >= 0) {
         Integer hashKey = ConstantPool.internInteger(this.lastHash = ((int)(100.0F * thickness) << 18) + (lineStyle << 12) ^ color.hashCode());
         result = this.edgeCacheB.get(hashKey);
         if (result == null) {
            result = BorderFactory.createLine(lineStyle, color, thickness * MeasureUtil.pixelsPerPoint);
            this.edgeCacheB.put(hashKey, result);
         }
      }

      return result;
   }

   /**
    * Call before a painting pass. Results are cached per index and never refreshed until
    * clearCaches, so hidden-state changes during the pass are not seen.
    */
   public static void initCaches() {
      rowHiddenCache = new SparseBooleanArray();
      colHiddenCache = new SparseBooleanArray();
   }

   /**
    * Fills a triangle in the top-right corner of the size-wide box. The coordinates handed to the
    * path are (x+size-1, y), (x+size-round(px*10), y) and (x+size-1, y+round(py*10)). It is filled
    * with the fixed RGBA color 31,115,67,255.
    */
   private void drawDropMarker(q gd, int x, int y, int size, float px, float py, int mode) {
      i path = new i();
      int x2 = x + size;
      float fx = (float)(x2 - 1);
      float fy = y;
      path.a(fx, fy);
      path.b(x2 - (int)(px * 10.0F + 0.5), fy);
      path.b(fx, y + (int)(py * 10.0F + 0.5));
      path.b();
      gd.setColor(new g(31, 115, 67, 255));
      gd.fill(path);
   }

   /**
    * Inside the window set by resetPaintCache, this reads and fills only the middle segment of
    * paintCache. Any other cell is fetched from the workbook each time.
    */
   public TextStyle getCellStyle(SheetView ssi, int row, int column) {
      Object[] paintCache = this.paintCache;
      TextStyle s;
      if (paintCache != null && row == this.cacheRow && column >= this.cacheStartColumn && column <= this.cacheEndColumn) {
         int paintIndex = column + 16384;
         Object cached = paintCache[paintIndex];
         if (cached == "") {
            s = ssi.getWorkbook().getViewPaintAttribtue(ssi, row, column, false);
            paintCache[paintIndex] = s;
         } else {
            s = (TextStyle)cached;
         }
      } else {
         s = ssi.getWorkbook().getViewPaintAttribtue(ssi, row, column, false);
      }

      return s;
   }

   public void setZoomX(float zoomX) {
      this.zoomX = zoomX;
   }

   public void setZoomY(float zoomY) {
      this.zoomY = zoomY;
   }

   /**
    * Must run before drawCell. It resets the viewport bounds that drawCell advances past hidden
    * rows and columns, and it stores colWidths by reference as the span cache, which
    * fillStyleBuffer fills in place.
    */
   public void setViewport(int firstRow, int firstColumn, int endRow, int endColumn, g defaultColor, SheetView sheetView, int[] colWidths) {
      this.firstRow = firstRow;
      this.firstColumn = firstColumn;
      this.endRow = endRow;
      this.endColumn = endColumn;
      this.spanCache = colWidths;
      this.libSet = sheetView.getWorkbook().getLibSet();
      Vector<CellRange> v = sheetView.getMergedRanges();
      this.ranges = v != null && v.size() > 0 ? v : null;
      // hasHidden(false, -1) drives bit 1 and hasHidden(true, -1) drives bit 2. A set bit means
      // that lookup is skipped.
      this.skipFlags = (sheetView.hasHidden(false, -1) ? 0 : 1) + (sheetView.hasHidden(true, -1) ? 0 : 2);
      this.defaultColor = defaultColor;
   }

   /**
    * Clearing the static caches makes every later visibility lookup go to SheetView directly.
    */
   public static void clearCaches() {
      rowHiddenCache = null;
      colHiddenCache = null;
   }

   // the cache holds three rows of 16384 columns: previous, current and next row
   void resetPaintCache(int mainRow, int clipStartColumn, int clipEndColumn, boolean clean) {
      Object[] paintCache = this.paintCache;
      // The first call always allocates and fully marks the window, whatever clean says.
      if (paintCache == null) {
         paintCache = new Object[49152];
         this.paintCache = paintCache;
         clean = true;
      }

      // For example, a clip of columns 0..10 becomes 0..11. Column 0 cannot move left, and 16383
      // is likewise the right limit.
      if (clipStartColumn > 0) {
         --clipStartColumn;
      }

      if (clipEndColumn < 16383) {
         ++clipEndColumn;
      }

      int i;
      int j;
      if (clean) {
         for(i = clipStartColumn; i <= clipEndColumn; ++i) {
            j = 16384;
            paintCache[i + j] = "";
            paintCache[i] = "";
            j *= 2;
            paintCache[i + j] = "";
         }
      } else {
         // Count of columns in the window. Only those slots are copied, so slots outside the
         // window keep old data that lookups never read.
         i = clipEndColumn - clipStartColumn + 1;
         j = 16384 + clipStartColumn;
         System.arraycopy(paintCache, j, paintCache, clipStartColumn, i);
         System.arraycopy(paintCache, 32768 + clipStartColumn, paintCache, j, i);

         for(i = clipStartColumn; i <= clipEndColumn; ++i) {
            paintCache[i + 32768] = "";
         }
      }

      this.cacheStartColumn = clipStartColumn;
      this.cacheEndColumn = clipEndColumn;
      this.cacheRow = mainRow;
   }

   /**
    * The first answer for a row is kept in rowHiddenCache until clearCaches or initCaches replaces
    * the map.
    */
   private static boolean isRowHidden(SheetView sheetView, int row) {
      boolean result;
      if (rowHiddenCache != null) {
         int index = rowHiddenCache.indexOfKey(row);
         if (index >= 0) {
            result = rowHiddenCache.valueAt(index);
         } else {
            result = sheetView.isRowHidden(row);
            rowHiddenCache.put(row, result);
         }
      } else {
         result = sheetView.isRowHidden(row);
      }

      return result;
   }

   /**
    * Stores and returns SheetView.isColumnVisible for the column. Every caller uses a true result
    * as the signal to skip that column.
    */
   private static boolean isColumnHidden(SheetView sheetView, int column) {
      boolean result;
      if (colHiddenCache != null) {
         int index = colHiddenCache.indexOfKey(column);
         if (index >= 0) {
            result = colHiddenCache.valueAt(index);
         } else {
            result = sheetView.isColumnVisible(column);
            colHiddenCache.put(column, result);
         }
      } else {
         result = sheetView.isColumnVisible(column);
      }

      return result;
   }

   /**
    * Returns true when any border touches the painted cell (slot 4). That covers the upper cell's
    * bottom, the cell's own top and left, and the left cell's right. On endColumn it adds the
    * right side from either cell, and on endRow the bottom side. It also covers a junction at the
    * top-left corner, where the upper-left cell or left cell has a horizontal border and the
    * upper-left cell or upper cell has a vertical one.
    */
   private boolean needsBorderDraw(TextStyle[] neighborStyles, int row, int column) {
      return neighborStyles[1] != null && neighborStyles[1].hasFlagFour || neighborStyles[4] != null && neighborStyles[4].hasFlagOne || neighborStyles[3] != null && neighborStyles[3].hasFlagThree
            || neighborStyles[4] != null && neighborStyles[4].hasFlagTwo || column == this.endColumn && (neighborStyles[4] != null && neighborStyles[4].hasFlagThree || neighborStyles[5] != null && neighborStyles[5].hasFlagTwo)
            || row == this.endRow && (neighborStyles[4] != null && neighborStyles[4].hasFlagFour || neighborStyles[7] != null && neighborStyles[7].hasFlagOne) || (neighborStyles[0] != null && neighborStyles[0].hasFlagFour
            || neighborStyles[3] != null && neighborStyles[3].hasFlagOne) && (neighborStyles[0] != null && neighborStyles[0].hasFlagThree || neighborStyles[1] != null && neighborStyles[1].hasFlagTwo);
   }

   /**
    * The -0.5 insets and side flags are set on every call. In right-to-left mode the inPaintRange
    * flag moves to the third side flag instead of the first, mirroring the layout.
    */
   private void setupBorderBatch(boolean axis, boolean inPaintRange) {
      if (this.borderBatch == null) {
         this.borderBatch = new CompositeBorder();
      } else {
         this.borderBatch.reset();
      }

      this.borderBatch.setInsets(-0.5F, -0.5F, -0.5F, -0.5F);
      if (axis) {
         this.borderBatch.setSideFlags(inPaintRange, true, true, false);
      } else {
         this.borderBatch.setSideFlags(true, true, inPaintRange, false);
      }

   }

   /**
    * Draws the cell's flagFive line with direction 2 and its flagSix line with direction 3, over
    * the cell rectangle grown by one pixel on every side. These lines are built fresh each time
    * and not cached.
    */
   private void drawEdgeBorders(p graphics, TextStyle n, float x1, float y1, float x2, float y2, ag scale, int selState) {
      if (n.hasFlagFive) {
         g u = selState > 0 ? g.j : (n.flagFiveColor != null ? n.flagFiveColor : this.defaultColor);
         BorderLine line = BorderFactory.createLine(n.flagFiveIndex, u, n.flagFiveRatio * MeasureUtil.pixelsPerPoint);
         if (line != null) {
            line.setDirection(2);
            line.draw(graphics, x1 - 1.0F, y1 - 1.0F, x2 + 1.0F, y2 + 1.0F, 1.0F, scale);
         }
      }

      if (n.hasFlagSix) {
         g u = selState > 0 ? g.j : (n.flagSixColor != null ? n.flagSixColor : this.defaultColor);
         BorderLine line = BorderFactory.createLine(n.flagSixIndex, u, n.flagSixRatio * MeasureUtil.pixelsPerPoint);
         if (line != null) {
            line.setDirection(3);
            line.draw(graphics, x1 - 1.0F, y1 - 1.0F, x2 + 1.0F, y2 + 1.0F, 1.0F, scale);
         }
      }

   }

   /**
    * Uses ConditionalFormatter.getEffectiveStyle rather than the paint cache. The rectangle is one
    * pixel shorter at y2 and not grown, unlike drawEdgeBorders.
    */
   public void drawCellEdges(p graphics, SheetView sheetView, int row, int column, float x1, float y1, float x2, float y2, ag scale, int selState) {
      TextStyle paintAttr = ConditionalFormatter.getEffectiveStyle(sheetView, row, column);
      if (paintAttr != null && (paintAttr.hasFlagFive || paintAttr.hasFlagSix)) {
         g u;
         BorderLine line;
         if (paintAttr.hasFlagFive) {
            u = selState > 0 ? g.j : (paintAttr.flagFiveColor != null ? paintAttr.flagFiveColor : this.defaultColor);
            line = BorderFactory.createLine(paintAttr.flagFiveIndex, u, paintAttr.flagFiveRatio * MeasureUtil.pixelsPerPoint);
            if (line != null) {
               line.setDirection(2);
               line.draw(graphics, x1, y1, x2, y2 - 1.0F, 1.0F, scale);
            }
         }

         if (paintAttr.hasFlagSix) {
            u = selState > 0 ? g.j : (paintAttr.flagSixColor != null ? paintAttr.flagSixColor : this.defaultColor);
            line = BorderFactory.createLine(paintAttr.flagSixIndex, u, paintAttr.flagSixRatio * MeasureUtil.pixelsPerPoint);
            if (line != null) {
               line.setDirection(3);
               line.draw(graphics, x1, y1, x2, y2 - 1.0F, 1.0F, scale);
            }
         }
      }

   }

   /**
    * Paints the borders of one cell. x2 and y2 are the width and height, not end coordinates.
    * Edges shared with neighbours are resolved from both cells' styles and skipped when they lie
    * inside a merged range. Corners are joined from up to four meeting edges. The top, left and
    * corners are set for every cell, while the bottom and right sides are added only on endRow and
    * endColumn, since the next cell's top or left paints them elsewhere.
    */
   public void drawCell(p graphics, SheetView sheetView, int row, int column, float x1, float y1, float x2, float y2, CellRange[] ranges, Vector vector, boolean isMergeCell, boolean forceTopEdge, boolean inPaintRange, ag scale, int selState) {
      CellAttribute shadowCellAttr = sheetView.getCellAttribute(row, column);
      // A cell whose extended attribute 16264 equals 1 paints no borders at all.
      if (shadowCellAttr != null && shadowCellAttr.getExtAttrValue(16264) == 1) {
         return;
      }

      int flags = this.skipFlags;
      // Fills neighborStyles before any decision, since both the flagFive/flagSix check and
      // needsBorderDraw read it.
      this.fillStyleBuffer(sheetView, row, column, this.firstRow, this.firstColumn, flags, this.cacheRow, this.cacheStartColumn, this.cacheEndColumn, this.paintCache);
      TextStyle[] styles = this.neighborStyles;
      boolean axis = sheetView.isRightToLeft();
      boolean updated = false;
      if (this.drawBorders && styles[4] != null && (styles[4].hasFlagFive || styles[4].hasFlagSix)) {
         this.setupBorderBatch(axis, inPaintRange);
         this.drawEdgeBorders(graphics, styles[4], x1, y1, x2, y2, scale, selState);
         updated = true;
      }

      // A cell with only flagFive/flagSix lines returns here, with those lines already drawn.
      if (!this.needsBorderDraw(styles, row, column)) {
         return;
      }

      if (!updated) {
         this.setupBorderBatch(axis, inPaintRange);
      }

      // move the first row / column of the view past hidden ones
      if ((flags & 2) == 0) {
         while (isRowHidden(sheetView, this.firstRow)) {
            this.firstRow++;
         }
      }

      if ((flags & 1) == 0) {
         while (isColumnHidden(sheetView, this.firstColumn)) {
            this.firstColumn++;
         }
      }

      byte edgeFlags = this.computeEdgeFlags(sheetView, row, column, ranges, vector, isMergeCell, forceTopEdge);
      int edgeIndex = this.computeBorderMask(sheetView, row, column, ranges, vector);

      // neighbour grid: 0 1 2 / 3 4 5 / 6 7 8, the painted cell is 4
      BorderLine topEdge = null;
      int topHash = 0;
      BorderLine upperLeftEdge = null;
      int upperLeftHash = 0;
      BorderLine upperRightEdge = null;
      int upperRightHash = 0;
      BorderLine leftUpperEdge = null;
      int leftUpperHash = 0;
      BorderLine leftEdge = null;
      int leftHash = 0;
      BorderLine rightEdge = null;
      int rightHash = 0;
      BorderPainter topLeftCorner = null;
      BorderPainter topRightCorner = null;
      // Top side, when computeEdgeFlags set bit 2. A missing top line still sets the side when
      // inPaintRange is true, so the batch marks that side as part of the painted range.
      if ((edgeFlags & 2) != 0) {
         if ((edgeIndex & 8) == 0) {
            topEdge = this.getEdgeA(styles[1], styles[4], selState);
            topHash = this.lastHash;
         }

         if (topEdge != null || inPaintRange) {
            this.borderBatch.setTopSide(topEdge);
            if ((edgeIndex & 1) == 0) {
               upperLeftEdge = this.getEdgeB(styles[0], styles[1], selState);
               upperLeftHash = this.lastHash;
            }

            if ((edgeIndex & 2) == 0) {
               upperRightEdge = this.getEdgeB(styles[1], styles[2], selState);
               upperRightHash = this.lastHash;
            }

            if ((edgeIndex & 4) == 0) {
               leftUpperEdge = this.getEdgeA(styles[0], styles[3], selState);
               leftUpperHash = this.lastHash;
            }

            BorderLine rightUpperEdge = null;
            int rightUpperHash = 0;
            // On endColumn there is no right neighbour inside the viewport, so the edge below the
            // upper-right cell is left out.
            if (column != this.endColumn && (edgeIndex & 16) == 0) {
               rightUpperEdge = this.getEdgeA(styles[2], styles[5], selState);
               rightUpperHash = this.lastHash;
            }

            if ((edgeIndex & 32) == 0) {
               leftEdge = this.getEdgeB(styles[3], styles[4], selState);
               leftHash = this.lastHash;
            }

            if ((edgeIndex & 64) == 0) {
               rightEdge = this.getEdgeB(styles[4], styles[5], selState);
               rightHash = this.lastHash;
            }

            // In right-to-left mode the horizontal arguments swap places and the corner goes to
            // the batch's top-right, so the joint sits on the visual left. The hashes are passed
            // in the same order as the edges, and that order forms the cache key.
            topLeftCorner = this.getCombinedBorder(upperLeftHash, axis ? leftUpperHash : topHash, leftHash, axis ? topHash : leftUpperHash, upperLeftEdge, axis ? leftUpperEdge : topEdge, leftEdge, axis ? topEdge : leftUpperEdge);
            if (topLeftCorner != null) {
               if (axis) {
                  this.borderBatch.setCornerTopRight(topLeftCorner);
               } else {
                  this.borderBatch.setCornerTopLeft(topLeftCorner);
               }
            }

            topRightCorner = this.getCombinedBorder(upperRightHash, axis ? topHash : rightUpperHash, rightHash, axis ? rightUpperHash : topHash, upperRightEdge, axis ? topEdge : rightUpperEdge, rightEdge, axis ? rightUpperEdge : topEdge);
            if (topRightCorner != null) {
               if (axis) {
                  this.borderBatch.setCornerTopLeft(topRightCorner);
               } else {
                  this.borderBatch.setCornerTopRight(topRightCorner);
               }
            }
         } else if ((edgeFlags & 4) != 0) {
            if ((edgeIndex & 1) == 0) {
               upperLeftEdge = this.getEdgeB(styles[0], styles[1], selState);
               upperLeftHash = this.lastHash;
            }

            if ((edgeIndex & 4) == 0) {
               leftUpperEdge = this.getEdgeA(styles[0], styles[3], selState);
               leftUpperHash = this.lastHash;
            }

            if ((edgeIndex & 32) == 0) {
               leftEdge = this.getEdgeB(styles[3], styles[4], selState);
               leftHash = this.lastHash;
            }

            topLeftCorner = this.getCombinedBorder(upperLeftHash, axis ? leftUpperHash : topHash, leftHash, axis ? topHash : leftUpperHash, upperLeftEdge, axis ? leftUpperEdge : topEdge, leftEdge, axis ? topEdge : leftUpperEdge);
            if (topLeftCorner != null) {
               if (axis) {
                  this.borderBatch.setCornerTopRight(topLeftCorner);
               } else {
                  this.borderBatch.setCornerTopLeft(topLeftCorner);
               }
            }
         }
      }

      BorderLine lowerLeftEdge = null;
      int lowerLeftHash = 0;
      BorderLine leftLowerEdge = null;
      int leftLowerHash = 0;
      BorderLine bottomEdge = null;
      int bottomHash = 0;
      BorderPainter bottomLeftCorner = null;
      // Left side, when computeEdgeFlags set bit 1. If the top branch already resolved leftEdge,
      // those edges are reused. Otherwise the upper edges are fetched only when they were not
      // fetched before, and an edge already present is cleared to null instead.
      if ((edgeFlags & 1) != 0) {
         if (leftEdge == null) {
            if (upperLeftEdge == null && (edgeIndex & 1) == 0) {
               upperLeftEdge = this.getEdgeB(styles[0], styles[1], selState);
               upperLeftHash = this.lastHash;
            } else {
               upperLeftEdge = null;
               upperLeftHash = 0;
            }

            if (leftUpperEdge == null && (edgeIndex & 4) == 0) {
               leftUpperEdge = this.getEdgeA(styles[0], styles[3], selState);
               leftUpperHash = this.lastHash;
            } else {
               leftUpperEdge = null;
               leftUpperHash = 0;
            }

            if (topEdge == null && (edgeIndex & 8) == 0) {
               topEdge = this.getEdgeA(styles[1], styles[4], selState);
               topHash = this.lastHash;
            }

            if ((edgeIndex & 32) == 0) {
               leftEdge = this.getEdgeB(styles[3], styles[4], selState);
               leftHash = this.lastHash;
            }
         }

         if (leftEdge != null) {
            if (axis) {
               this.borderBatch.setRightSide(leftEdge);
            } else {
               this.borderBatch.setLeftSide(leftEdge);
            }

            // topLeftCorner is local, so the corner is rebuilt unless the top branch built it in
            // this call with the same direction as the previous cell.
            if (topLeftCorner == null || this.lastOrientation != axis) {
               BorderPainter corner = this.getCombinedBorder(upperLeftHash, axis ? leftUpperHash : topHash, leftHash, axis ? topHash : leftUpperHash, upperLeftEdge, axis ? leftUpperEdge : topEdge, leftEdge, axis ? topEdge : leftUpperEdge);
               if (corner != null) {
                  if (axis) {
                     this.borderBatch.setCornerTopRight(corner);
                  } else {
                     this.borderBatch.setCornerTopLeft(corner);
                  }
               }
            }

            if ((edgeIndex & 128) == 0) {
               leftLowerEdge = this.getEdgeA(styles[3], styles[6], selState);
               leftLowerHash = this.lastHash;
            }

            if ((edgeIndex & 256) == 0) {
               bottomEdge = this.getEdgeA(styles[4], styles[7], selState);
               bottomHash = this.lastHash;
            }

            // On endRow the edge right of the lower-left cell is left out, as the row below is
            // beyond the viewport.
            if (row != this.endRow && (edgeIndex & 1024) == 0) {
               lowerLeftEdge = this.getEdgeB(styles[6], styles[7], selState);
               lowerLeftHash = this.lastHash;
            }

            // The bottom-left corner is built from the left, lower-left and bottom edges. In
            // right-to-left mode it goes to the batch's bottom-right and the argument order
            // changes, so the cache key differs.
            if (axis) {
               bottomLeftCorner = this.getCombinedBorder(leftHash, leftLowerHash, lowerLeftHash, bottomHash, leftEdge, leftLowerEdge, lowerLeftEdge, bottomEdge);
               if (bottomLeftCorner != null) {
                  this.borderBatch.setCornerBottomRight(bottomLeftCorner);
               }
            } else {
               bottomLeftCorner = this.getCombinedBorder(leftHash, bottomHash, lowerLeftHash, leftLowerHash, leftEdge, bottomEdge, lowerLeftEdge, leftLowerEdge);
               if (bottomLeftCorner != null) {
                  this.borderBatch.setCornerBottomLeft(bottomLeftCorner);
               }
            }
         } else if (upperLeftEdge != null && leftUpperEdge != null && (topLeftCorner == null || this.lastOrientation != axis)) {
            BorderPainter corner = this.getCombinedBorder(upperLeftHash, axis ? leftUpperHash : topHash, leftHash, axis ? topHash : leftUpperHash, upperLeftEdge, axis ? leftUpperEdge : topEdge, leftEdge, axis ? topEdge : leftUpperEdge);
            if (corner != null) {
               if (axis) {
                  this.borderBatch.setCornerTopRight(corner);
               } else {
                  this.borderBatch.setCornerTopLeft(corner);
               }
            }
         }
      }

      BorderPainter bottomRightCorner;
      // The last row must close its bottom side itself. Flag 3 on the batch is set for that, and
      // edges not fetched yet are fetched now.
      if (row == this.endRow) {
         this.borderBatch.setFlag(3, true);
         if (leftEdge == null && (edgeIndex & 32) == 0) {
            leftEdge = this.getEdgeB(styles[3], styles[4], selState);
            leftHash = this.lastHash;
         }

         if (leftLowerEdge == null && (edgeIndex & 128) == 0) {
            leftLowerEdge = this.getEdgeA(styles[3], styles[6], selState);
            leftLowerHash = this.lastHash;
         }

         if ((edgeIndex & 256) == 0) {
            // In print mode the bottom line ignores the cell below, so a border drawn on the next
            // row's top never shows at a page's last row.
            if (this.printMode) {
               bottomEdge = this.getEdgeA(styles[4], null, selState);
               bottomHash = this.lastHash;
            } else if (bottomEdge == null) {
               bottomEdge = this.getEdgeA(styles[4], styles[7], selState);
               bottomHash = this.lastHash;
            }
         }

         if (bottomEdge != null) {
            this.borderBatch.setBottomSide(bottomEdge);
            if (axis) {
               if (bottomLeftCorner == null || this.lastOrientation != axis) {
                  bottomLeftCorner = this.getCombinedBorder(leftHash, leftLowerHash, lowerLeftHash, bottomHash, leftEdge, leftLowerEdge, lowerLeftEdge, bottomEdge);
               }

               if (bottomLeftCorner != null) {
                  this.borderBatch.setCornerBottomRight(bottomLeftCorner);
               }
            } else {
               if (bottomLeftCorner == null || this.lastOrientation != axis) {
                  bottomLeftCorner = this.getCombinedBorder(leftHash, bottomHash, lowerLeftHash, leftLowerHash, leftEdge, bottomEdge, lowerLeftEdge, leftLowerEdge);
               }

               if (bottomLeftCorner != null) {
                  this.borderBatch.setCornerBottomLeft(bottomLeftCorner);
               }
            }

            if ((edgeIndex & 64) == 0) {
               if (this.printMode) {
                  rightEdge = this.getEdgeB(styles[4], null, selState);
                  rightHash = this.lastHash;
               } else if (rightEdge == null) {
                  rightEdge = this.getEdgeB(styles[4], styles[5], selState);
                  rightHash = this.lastHash;
               }
            }

            BorderLine rightLowerEdge;
            int rightLowerHash;
            // The edge below the right neighbour is only needed when the cell is not on endColumn
            // and the edge is not inside a merged range.
            if (column == this.endColumn || (edgeIndex & 512) != 0) {
               rightLowerEdge = null;
               rightLowerHash = 0;
            } else {
               rightLowerEdge = this.getEdgeA(styles[5], styles[8], selState);
               rightLowerHash = this.lastHash;
            }

            if (axis) {
               // The bottom-right corner has no fourth neighbour here, so 0 and null fill that
               // slot of the key and the edge list.
               bottomRightCorner = this.getCombinedBorder(rightHash, bottomHash, 0, rightLowerHash, rightEdge, bottomEdge, (BorderLine)null, rightLowerEdge);
               if (bottomRightCorner != null) {
                  this.borderBatch.setCornerBottomLeft(bottomRightCorner);
               }
            } else {
               bottomRightCorner = this.getCombinedBorder(rightHash, rightLowerHash, 0, bottomHash, rightEdge, rightLowerEdge, (BorderLine)null, bottomEdge);
               if (bottomRightCorner != null) {
                  this.borderBatch.setCornerBottomRight(bottomRightCorner);
               }
            }
         } else {
            // Without a bottom line, the batch's bottom-right joint (bottom-left in right-to-left
            // mode) is cleared so no corner is drawn there.
            if (axis) {
               this.borderBatch.setCornerBottomLeft((BorderPainter)null);
            } else {
               this.borderBatch.setCornerBottomRight((BorderPainter)null);
            }

            bottomRightCorner = null;
         }
      } else {
         bottomRightCorner = null;
      }

      // The last column must close its right side. Flag 0 or 1 is chosen by direction so it names
      // the visual right.
      if (column == this.endColumn) {
         if (axis) {
            this.borderBatch.setFlag(0, true);
         } else {
            this.borderBatch.setFlag(1, true);
         }

         if (upperRightEdge == null && (edgeIndex & 2) == 0) {
            upperRightEdge = this.getEdgeB(styles[1], styles[2], selState);
            upperRightHash = this.lastHash;
         }

         if (topEdge == null && (edgeIndex & 8) == 0) {
            topEdge = this.getEdgeA(styles[1], styles[4], selState);
            topHash = this.lastHash;
         }

         if ((edgeIndex & 64) == 0) {
            if (this.printMode) {
               rightEdge = this.getEdgeB(styles[4], null, selState);
               rightHash = this.lastHash;
            } else if (rightEdge == null) {
               rightEdge = this.getEdgeB(styles[4], styles[5], selState);
               rightHash = this.lastHash;
            }
         }

         // In right-to-left mode the right edge is set as the batch's left side and the corners
         // mirror to the left. Otherwise it is the right side.
         if (rightEdge != null) {
            if (axis) {
               this.borderBatch.setLeftSide(rightEdge);
               if (topRightCorner == null || this.lastOrientation != axis) {
                  topRightCorner = this.getCombinedBorder(upperRightHash, topHash, rightHash, 0, upperRightEdge, topEdge, rightEdge, (BorderLine)null);
               }

               if (topRightCorner != null) {
                  this.borderBatch.setCornerTopLeft(topRightCorner);
               }

               // A bottom-right corner already built on endRow is kept. Otherwise one is built
               // here from the right, bottom and lower-right edges.
               if (bottomRightCorner == null) {
                  if ((edgeIndex & 256) == 0) {
                     if (this.printMode) {
                        bottomEdge = this.getEdgeA(styles[4], null, selState);
                        bottomHash = this.lastHash;
                     } else if (bottomEdge == null) {
                        bottomEdge = this.getEdgeA(styles[4], styles[7], selState);
                        bottomHash = this.lastHash;
                     }
                  }

                  BorderLine lowerRightEdge;
                  int lowerRightHash;
                  if (row == this.endRow || (edgeIndex & 2048) != 0) {
                     lowerRightEdge = null;
                     lowerRightHash = 0;
                  } else {
                     lowerRightEdge = this.getEdgeB(styles[7], styles[8], selState);
                     lowerRightHash = this.lastHash;
                  }

                  BorderPainter corner = this.getCombinedBorder(rightHash, bottomHash, lowerRightHash, 0, rightEdge, bottomEdge, lowerRightEdge, (BorderLine)null);
                  if (corner != null) {
                     this.borderBatch.setCornerBottomLeft(corner);
                  }
               }
            } else {
               this.borderBatch.setRightSide(rightEdge);
               if (topRightCorner == null || this.lastOrientation != axis) {
                  topRightCorner = this.getCombinedBorder(upperRightHash, 0, rightHash, topHash, upperRightEdge, (BorderLine)null, rightEdge, topEdge);
               }

               if (topRightCorner != null) {
                  this.borderBatch.setCornerTopRight(topRightCorner);
               }

               if (bottomRightCorner == null) {
                  // Unlike the right-to-left branch, this branch fetches the bottom edge with its
                  // neighbour even in print mode, and only when it was not already fetched.
                  if (bottomEdge == null && (edgeIndex & 256) == 0) {
                     bottomEdge = this.getEdgeA(styles[4], styles[7], selState);
                     bottomHash = this.lastHash;
                  }

                  BorderLine lowerRightEdge;
                  int lowerRightHash;
                  if (row == this.endRow || (edgeIndex & 2048) != 0) {
                     lowerRightEdge = null;
                     lowerRightHash = 0;
                  } else {
                     lowerRightEdge = this.getEdgeB(styles[7], styles[8], selState);
                     lowerRightHash = this.lastHash;
                  }

                  BorderPainter corner = this.getCombinedBorder(rightHash, 0, lowerRightHash, bottomHash, rightEdge, (BorderLine)null, lowerRightEdge, bottomEdge);
                  if (corner != null) {
                     this.borderBatch.setCornerBottomRight(corner);
                  }
               }
            }
         } else {
            // With no right line, both joints on the visual right are cleared.
            if (axis) {
               this.borderBatch.setCornerTopLeft((BorderPainter)null);
               this.borderBatch.setCornerBottomLeft((BorderPainter)null);
            } else {
               this.borderBatch.setCornerTopRight((BorderPainter)null);
               this.borderBatch.setCornerBottomRight((BorderPainter)null);
            }
         }
      }

      // The width comes from truncating the end coordinate. For example, x1 = 10.6 and x2 = 20.7
      // give left 10 and width (int)31.3 - 10 = 21, so adjacent cells share their pixel boundary.
      int left = (int)x1;
      int top = (int)y1;
      this.borderBatch.draw(graphics, left, top, (int)(x1 + x2) - left, (int)(y1 + y2) - top, 1.0F, scale);
      // The next call compares against this value to decide whether mirrored corners must be
      // rebuilt.
      this.lastOrientation = axis;
   }

   /**
    * Fills neighborStyles with the styles of rows row-1..row+1 and columns column-1..column+1.
    * Hidden neighbours are replaced by the nearest visible row or column. Slots above topRow, left
    * of leftColumn, or past the last row or column are set to null. Styles come from the paint
    * cache when the resolved cell is in its window; otherwise they are fetched from the workbook
    * and stored where a slot awaited them.
    */
   private void fillStyleBuffer(SheetView sheetView, int row, int column, int topRow, int leftColumn, int flags, int cacheRow, int cacheStartColumn, int cacheEndColumn, Object[] cache) {
      int startRow = row - 1;
      int startColumn = column - 1;
      int bufferIndex = 0;
      int cacheBase = -1;

      for (int ri = 0; ri < 3; ri++) {
         int currentRow = startRow + ri;
         // The middle row is the painted row and is never moved. When getPreviousVisibleRow
         // returns a negative value, the upper row stays at row-1.
         if (ri != 1 && (flags & 2) == 0) {
            int visibleRow;
            if (ri == 0) {
               visibleRow = sheetView.getPreviousVisibleRow(currentRow);
               if (visibleRow >= 0) {
                  currentRow = visibleRow;
               }
            } else {
               visibleRow = sheetView.getNextVisibleRow(currentRow);
               if (visibleRow < 0) {
                  // 1048576 fails the bound check below, so the lower three slots become null when
                  // no visible row follows.
                  currentRow = 1048576;
               } else if (visibleRow >= 0 && visibleRow <= 1048575) {
                  currentRow = visibleRow;
               }
            }
         }

         if (cache != null) {
            // cacheBase picks segment 0, 1 or 2 for rows cacheRow-1, cacheRow and cacheRow+1. Any
            // other row gets -1 and bypasses the cache.
            if (currentRow >= cacheRow - 1 && currentRow <= cacheRow + 1) {
               cacheBase = (currentRow - cacheRow + 1) * 16384;
            } else {
               cacheBase = -1;
            }
         }

         for (int ci = 0; ci < 3; ci++) {
            int currentColumn = startColumn + ci;
            if ((flags & 1) == 0 && currentColumn >= 0 && currentColumn <= 16383) {
               // span cache entry: previous visible column in the low 16 bits, next one in the high 16 bits
               int[] spans = this.spanCache;
               int span;
               // A computed entry gives the right neighbour from the high half for the right-hand
               // column, and the left neighbour as a signed short otherwise. For example, column 5
               // hidden with 4 and 6 visible stores 4 | 6 << 16 = 393220, so the right-hand slot
               // reads 6 and the others read 4.
               if (spans != null && (span = spans[currentColumn]) >= 0) {
                  currentColumn = ci == 2 ? span >> 16 : (int)(short)span;
               } else if (isColumnHidden(sheetView, currentColumn)) {
                  int leftVisible = currentColumn - 1;
                  int rightVisible = currentColumn + 1;
                  // Without a span cache only the needed direction is scanned. With one, both
                  // directions are scanned so the stored entry is complete.
                  if (spans != null || ci != 2) {
                     for (; leftVisible >= 0 && isColumnHidden(sheetView, leftVisible); leftVisible--) {
                     }
                  }

                  if (spans != null || ci == 2) {
                     for (; isColumnHidden(sheetView, rightVisible) && rightVisible <= 16383; rightVisible++) {
                     }
                  }

                  if (spans != null) {
                     // The char cast keeps a left neighbour of -1 as 0xFFFF in the low half. The
                     // short cast on reading turns it back into -1, which then fails the
                     // leftColumn check and yields a null slot.
                     spans[currentColumn] = (char)leftVisible | rightVisible << 16;
                  }

                  if (ci == 2) {
                     currentColumn = rightVisible;
                  } else {
                     currentColumn = leftVisible;
                  }
               } else if (spans != null) {
                  // A visible column points to itself in both halves.
                  spans[currentColumn] = currentColumn << 16 | currentColumn;
               }
            }

            Object cached = null;
            int nextIndex;
            if (currentRow >= topRow && currentColumn >= leftColumn && currentRow <= 1048575 && currentColumn <= 16383) {
               TextStyle style;
               // A slot holding the "" marker, or one outside the window, falls through to a fresh
               // lookup. In that case cached stays null, or is the marker.
               if (cacheBase >= 0 && currentColumn >= cacheStartColumn && currentColumn <= cacheEndColumn && (cached = cache[cacheBase + currentColumn]) != "") {
                  style = (TextStyle)cached;
               } else {
                  style = sheetView.getWorkbook().getViewPaintAttribtue(sheetView, currentRow, currentColumn, false);
                  // Only a slot that was read and found empty is written, so cells outside the
                  // window never touch the cache.
                  if (cached != null) {
                     cache[currentColumn + cacheBase] = style;
                  }
               }

               TextStyle[] styles = this.neighborStyles;
               nextIndex = bufferIndex + 1;
               styles[bufferIndex] = style;
            } else {
               TextStyle[] styles = this.neighborStyles;
               nextIndex = bufferIndex + 1;
               styles[bufferIndex] = null;
            }

            bufferIndex = nextIndex;
         }
      }
   }

   /**
    * Returns the painter for four edges meeting at a corner, cached by their four hashes in a
    * 64-entry table that is searched from the newest entry back. A missing edge has hash 0. A
    * result from BorderFactory.getPainter is cached even when null, and callers check for null.
    */
   private BorderPainter getCombinedBorder(int hashA, int hashB, int hashC, int hashD, BorderLine edgeA, BorderLine edgeB, BorderLine edgeC, BorderLine edgeD) {
      for (int k = this.cacheSize; k-- > 0; ) {
         if (hashA == this.combineKeys[k][0] && hashB == this.combineKeys[k][1] && hashC == this.combineKeys[k][2] && hashD == this.combineKeys[k][3]) {
            return this.combinedBorders[k];
         }
      }

      int idx = this.cacheSize;
      // When the table is full it is emptied rather than trimmed. The 65th distinct key goes to
      // slot 0 and cacheSize becomes 1.
      if (idx == 64) {
         this.clearEdgeCache();
         idx = 0;
      }

      ++this.cacheSize;
      this.combineKeys[idx][0] = hashA;
      this.combineKeys[idx][1] = hashB;
      this.combineKeys[idx][2] = hashC;
      this.combineKeys[idx][3] = hashD;
      BorderPainter painter = BorderFactory.getPainter(edgeA, edgeB, edgeC, edgeD);
      this.combinedBorders[idx] = painter;
      return painter;
   }

   /**
    * Releases the cached painters. combineKeys is left as is, because only rows below cacheSize
    * are searched.
    */
   private void clearEdgeCache() {
      int index = this.cacheSize;

      while(index-- > 0) {
         this.combinedBorders[index] = null;
      }

      this.cacheSize = 0;
   }

   /**
    * Outlines selRange when it overlaps the rows topLeftRow..bottomRightRow and columns
    * topLeftColumn..bottomRightColumn. A merged range containing the end corner moves the end to
    * that range's end, and one containing the start corner moves the start to its start. It then
    * fills a small triangle at the box's top-left and draws the rectangle.
    */
   private void drawRangeBox(q graphics, i path, CellRange selRange, Enumeration cellRanges, int cellRangeCount, int topLeftRow, int topLeftColumn, int bottomRightRow, int bottomRightColumn, g c, SheetView sheetView, boolean precise, int offsetx, int offsety) {
      int startRow = selRange.getStartRow();
      int startColumn = selRange.getStartColumn();
      int endRow = selRange.getEndRow();
      int endColumn = selRange.getEndColumn();
      if (startColumn <= bottomRightColumn && startRow <= bottomRightRow && endRow >= topLeftRow && endColumn >= topLeftColumn) {
         // A count of 0 also covers a null enumeration from drawShapeCell, so it is never
         // dereferenced.
         if (cellRangeCount != 0) {
            // grow the box to merged cells at its corners
            while (cellRanges.hasMoreElements()) {
               CellRange range = (CellRange)cellRanges.nextElement();
               if (range.contains(endRow, endColumn)) {
                  endRow = range.getEndRow();
                  endColumn = range.getEndColumn();
                  break;
               }
            }

            findStart: {
               CellRange range;
               do {
                  if (!cellRanges.hasMoreElements()) {
                     break findStart;
                  }

                  range = (CellRange)cellRanges.nextElement();
               } while (!range.contains(startRow, startColumn));

               startRow = range.getStartRow();
               startColumn = range.getStartColumn();
            }
         }

         int x1;
         int y1;
         int w;
         int height;
         // precise measures both corner cells with the float getCellBounds and truncates the
         // summed coordinates once. Otherwise the integer results of getCellRect are added
         // directly.
         if (precise) {
            b rect1 = LayoutUtil.getCellBounds(sheetView, topLeftRow, topLeftColumn, startRow, startColumn, this.zoomX, this.zoomY);
            b rect2 = LayoutUtil.getCellBounds(sheetView, topLeftRow, topLeftColumn, endRow, endColumn, this.zoomX, this.zoomY);
            float rectX = rect1.a;
            float fOffsetX = offsetx;
            x1 = (int)(rectX + fOffsetX);
            float rectY = rect1.b;
            float fOffsetY = offsety;
            y1 = (int)(rectY + fOffsetY);
            w = (int)(rect1.a + fOffsetX + rect2.a - rect1.a + rect2.c) - (int)(rect1.a + fOffsetX);
            height = (int)(rect1.b + fOffsetY + rect2.b - rect1.b + rect2.d) - (int)(rect1.b + fOffsetY);
         } else {
            ae box1 = LayoutUtil.getCellRect(sheetView, topLeftRow, 0, startRow, startColumn, this.zoomX, this.zoomY);
            ae box2 = LayoutUtil.getCellRect(sheetView, topLeftRow, 0, endRow, endColumn, this.zoomX, this.zoomY);
            x1 = box1.a + offsetx;
            y1 = box1.b + offsety;
            w = box2.a - box1.a + box2.c;
            height = box2.b - box1.b + box2.d;
         }

         graphics.setColor(c);
         // The triangle is 8 units in each direction, scaled by zoomX and zoomY, and is skipped
         // for a box of zero width or height. The outline is drawn in either case.
         if (w != 0 && height != 0) {
            float fx = (float)x1;
            float fy = (float)y1;
            path.a(fx, fy);
            path.b(this.zoomX * 8.0F + fx, fy);
            path.b(fx, fy + this.zoomY * 8.0F);
            path.b();
            graphics.fill(path);
         }

         graphics.drawRect(x1, y1, w, height);
      }

   }

   /**
    * Draws one tracked change on the given sheet. A sheet move on the source or target sheet gets
    * only a corner triangle at the origin. Any other change outlines its source range and its
    * target range. A selSheetIndex above 0 replaces the color from TrackChanges.trackColor with
    * g.j.
    */
   private void drawShapeCell(q graphics, ViewState change, SheetView sheetView, int sheet, int pageNum, int screen_sx, int screen_sy, int screen_ex, int screen_ey, int originx, int originy, boolean precise, int selSheetIndex) {
      g color = selSheetIndex > 0 ? g.j : TrackChanges.trackColor(sheetView.getWorkbook(), change);
      CellRange range = change.getRange();
      if (change.getType().equals(ChangeHistoryStrings.sheetMove)) {
         int oldsheet = change.getSheet();
         int newsheet = change.getTargetSheet();
         if (oldsheet == sheet || newsheet == sheet) {
            i path = new i();
            float fx = (float)originx;
            float fy = (float)originy;
            path.a(fx, fy);
            path.b(this.zoomX * 8.0F + fx, fy);
            path.b(fx, fy + this.zoomY * 8.0F);
            path.b();
            graphics.setColor(color);
            graphics.fill(path);
         }

         return;
      }

      Vector<CellRange> cellRanges = sheetView.getMergedRanges();
      Enumeration<CellRange> enume;
      int rangeCount;
      if (cellRanges != null) {
         rangeCount = cellRanges.size();
         enume = cellRanges.elements();
      } else {
         enume = null;
         rangeCount = 0;
      }

      // Outside print mode both zoom factors take the scale of the given page, replacing any
      // values set through the setters.
      if (!this.printMode) {
         this.zoomY = this.zoomX = sheetView.getScale(pageNum);
      }

      i path = new i();
      CellRange targetRange;
      // A target sheet of -1 means both ranges belong to this sheet, and the target range uses the
      // caller's precise setting.
      if (change.getTargetSheet() == -1) {
         if (range != null) {
            this.drawRangeBox(graphics, path, range, enume, rangeCount, screen_sx, screen_sy, screen_ex, screen_ey, color, sheetView, precise, originx, originy);
         }

         targetRange = change.getTargetRange();
         if (targetRange == null) {
            return;
         }
      } else {
         // With a target on another sheet, the source range is drawn only on its own sheet and
         // always with the integer layout.
         if (change.getSheet() == sheet && range != null) {
            this.drawRangeBox(graphics, path, range, enume, rangeCount, screen_sx, screen_sy, screen_ex, screen_ey, color, sheetView, false, originx, originy);
         }

         targetRange = change.getTargetRange();
         if (change.getTargetSheet() != sheet || targetRange == null) {
            return;
         }

         // The target range on its own sheet also uses the integer layout.
         precise = false;
      }

      this.drawRangeBox(graphics, path, targetRange, enume, rangeCount, screen_sx, screen_sy, screen_ex, screen_ey, color, sheetView, precise, originx, originy);
   }

   /**
    * Draws the tracked changes visible in the given screen cell range that touch this sheet. It
    * restores the graphics color afterwards, since drawRangeBox and drawShapeCell change it.
    */
   public void drawShapes(SheetView sheetView, p graphics, int pageNum, int screen_sx, int screen_sy, int screen_ex, int screen_ey, int originx, int originy, boolean precise, int selSheetIndex) {
      Workbook book = sheetView.getWorkbook();
      g cbackup = graphics.getColor();
      q g2 = (q)graphics;
      int sheet = sheetView.getSheetIndex();

      // Indices run from 1 until getDoorsUnit(0, 20, index) returns null, and every object
      // returned is cast to ViewState.
      for(int index = 1; true; ++index) {
         Object obj = book.getDoorsUnit(0, 20, index);
         if (obj == null) {
            break;
         }

         ViewState change = (ViewState)obj;
         if (TrackChanges.isTrackVisibleInRange(change, book, screen_sx, screen_sy, screen_ex, screen_ey) && (change.getSheet() == sheet || change.getTargetSheet() == sheet)) {
            // The origin is shifted by one pixel up and left before drawing.
            this.drawShapeCell(g2, change, sheetView, sheet, pageNum, screen_sx, screen_sy, screen_ex, screen_ey, originx - 1, originy - 1, precise, selSheetIndex);
         }
      }

      g2.setColor(cbackup);
   }

   /**
    * The setting persists for every later drawCell call on this instance.
    */
   public void setDrawBorders(boolean drawBorders) {
      this.drawBorders = drawBorders;
   }

   /**
    * Casts graphics to q, so the object passed must be a q.
    */
   public void drawMarker(p graphics, int x, int y, int size, float xleft, float ytop, int type) {
      q g2 = (q)graphics;
      this.drawDropMarker(g2, x, y, size, xleft, ytop, type);
   }

   /**
    * Fills a triangle at the top-left corner. The coordinates handed to the path are (x, y),
    * (x+round(xleft*5), y) and (x, y+round(ytop*5)). It is filled with g.l, and graphics must be a
    * q.
    */
   public void drawSmallMarker(p graphics, int x, int y, int size, float xleft, float ytop, int type) {
      i path = new i();
      float fx = (float)x;
      float fy = (float)y;
      path.a(fx, fy);
      path.b(x + (int)(xleft * 5.0F + 0.5), fy);
      path.b(fx, y + (int)(ytop * 5.0F + 0.5));
      path.b();
      graphics.setColor(g.l);
      ((q)graphics).fill(path);
   }
}
