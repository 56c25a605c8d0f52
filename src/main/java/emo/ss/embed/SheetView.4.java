package emo.ss.embed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.android.a.a.e.w;

import emo.book.model.CellAttribute;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.PivotModel;
import emo.book.model.SheetChangeListener;
import emo.book.model.IndexListener;
import emo.ss.model.view.SheetViewModel;
import app.doors.Disposable;
import emo.main.ScaleCacheSS;
import emo.simpletext.control.TextDocumentListener;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.explain.CellGrid;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;

/**
 * Spreadsheet view that keeps the sheet in a wrapped off-screen buffer. When the region moves,
 * only newly exposed strips are drawn, into the bitmap area the old content gave up. Scroll
 * requests handled by RefreshCallback are clamped, applied and then redrawn.
 */
public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener, View.OnKeyListener, View.OnTouchListener, w, Disposable, EventHandler, PivotModel, SheetChangeListener, IndexListener, FunctionHandler, TextDocumentListener, SelectionListener, Runnable {
   private emo.ss.render.paint.SheetPainter cellRenderer;
   private ScaleCacheSS scaleCache;
   private Canvas bufferCanvas;
   private emo.commonkit.font.FontGraphics fontGraphics;
   private CellAttribute scrollController2;
   private ObjectLayout layoutHelper;
   private SheetTouchHandler scrollController;
   private SheetViewModel sheetModel2;
   /**
    * Read by tileRegions: while true, a forced call whose buffer position has not changed returns
    * the old state without drawing anything.
    */
   private boolean fullRedraw;
   protected CellGrid sheetModel;

   /**
    * Moves the wrapped scroll buffer to follow the region. When the old and new buffer
    * areas overlap, only the strips that became visible are drawn; otherwise the whole
    * buffer is repainted. Returns the buffer origin, the wrap offsets and the target position.
    */
   private int[] tileRegions(Rect viewRect, Rect bufferRect, RegionSettings region, int oldX, int oldY, int oldWrapX, int oldWrapY, int shiftX, int shiftY, int minX, int minY, boolean force) {
      // A null region yields null rather than an array, so callers must check before indexing the
      // result.
      if (region == null) {
         return null;
      } else {
         int viewX = this.layoutHelper.getViewX();
         int viewY = this.layoutHelper.getViewY();
         // The target is the view origin plus the region's offset plus the caller's shift. The
         // full repaint's last translate removes the same shift again.
         int targetX = viewX + region.getKind() + shiftX;
         int targetY = viewY + region.getSpan() + shiftY;
         int viewWidth = viewRect.width();
         int viewHeight = viewRect.height();
         int bufferWidth = bufferRect.width();
         int bufferHeight = bufferRect.height();
         // oldBounds and newBounds are the buffer's sheet-space footprint before and after the
         // move. Only their overlap decides between strip drawing and a full repaint.
         Rect oldBounds = new Rect(bufferRect);
         oldBounds.offsetTo(oldX, oldY);
         // Centres the target in the spare buffer margin, never below the minimum. E.g. targetX
         // 1000, bufferWidth 1600 and viewWidth 800 give newX 1000 - 400 = 600. With targetX 100
         // and minX 0, the result 100 - 400 = -300 is raised to 0. Integer division drops an odd
         // pixel of margin.
         int newX = Math.max(minX, targetX - (bufferWidth - viewWidth) / 2);
         int newY = Math.max(minY, targetY - (bufferHeight - viewHeight) / 2);
         // How far the buffer origin moves; the signs of dx and dy pick the branch below.
         int dx = newX - oldX;
         int dy = newY - oldY;
         // Unmoved buffer: without force, the old state comes back unchanged and nothing is drawn.
         // With force, the shortcut still applies while fullRedraw is set; otherwise a forced call
         // repaints the whole buffer even at dx = dy = 0.
         if ((!force || this.fullRedraw) && dx == 0 && dy == 0) {
            return new int[]{oldX, oldY, oldWrapX, oldWrapY, targetX, targetY};
         } else {
            Rect newBounds = new Rect(bufferRect);
            newBounds.offsetTo(newX, newY);
            // Rect.intersects is strict, so buffers that only share an edge count as disjoint and
            // get a full repaint. For two rectangles of equal size, overlap means |dx| <
            // bufferWidth and |dy| < bufferHeight. The wrap normalisation below relies on this:
            // one % or one addition brings a wrap offset back into range.
            if (!force && Rect.intersects(oldBounds, newBounds)) {
               // The wrap offset is where the buffer's sheet origin sits inside the bitmap, and
               // moving by dx shifts it by dx. Example: bufferWidth 1600, oldWrapX 1500 and dx 300
               // give 1800, which is reduced below to 200. oldWrapX 100 with dx -300 gives -200,
               // which is raised below to 1400.
               int wrapX = oldWrapX + dx;
               int wrapY = oldWrapY + dy;
               // The minimum bounds relative to the view origin; the same for every strip, so
               // computed once.
               int originX = minX - viewX;
               int originY = minY - viewY;
               // Reused for every strip. Each block sets all four edges of src, then all four
               // edges of dst before calling drawCellContent.
               Rect src = new Rect();
               Rect dst = new Rect();
               // One branch per sign combination of dx and dy. Each has a sub-case for whether the
               // new wrap offset stays inside the bitmap or crosses its edge. When it crosses, a
               // strip splits into a piece at the end of the bitmap and a piece at its start,
               // which is why those branches draw more blocks.
               if (dx >= 0 && dy >= 0) {
                  // wrapX in [oldWrapX, bufferWidth): the new columns fit without crossing the
                  // bitmap's right edge.
                  if (wrapX < bufferWidth) {
                     if (wrapY < bufferHeight) {
                        // src is the bitmap area (wrapped coordinates) being refilled; dst is the
                        // sheet area whose content goes there. The two must be the same size. Here
                        // each is bufferWidth - wrapX wide and dy tall, since the dst height is
                        // newY + bufferHeight - (oldY + bufferHeight) = dy.
                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        // An empty src means nothing was exposed in that piece, so drawing is
                        // skipped. For example, dy = 0 makes top equal bottom.
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        // Newly exposed columns on the right run in the sheet from oldX +
                        // bufferWidth to newX + bufferWidth, dx wide. They go into bitmap columns
                        // oldWrapX..wrapX, which the left edge gave up. Both rectangles are dx
                        // wide and bufferHeight - wrapY tall.
                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = oldY + bufferHeight - oldWrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        // wrapY passed bufferHeight. Since dy < bufferHeight, the modulo subtracts
                        // bufferHeight exactly once, and the returned wrapY keeps this reduced
                        // value.
                        wrapY %= bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newY + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  } else {
                     // Same reduction for x; every block under this branch uses the reduced wrapX.
                     wrapX %= bufferWidth;
                     if (wrapY < bufferHeight) {
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = oldX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY %= bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  }
               } else if (dx < 0 && dy >= 0) {
                  // wrapX >= 0 means the left-moving wrap offset has not crossed column 0.
                  if (wrapX >= 0) {
                     if (wrapY < bufferHeight) {
                        src.left = wrapX;
                        src.top = 0;
                        src.right = oldWrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = oldX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!dst.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = oldX;
                           dst.bottom = bufferHeight + newY - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY %= bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = oldX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newY + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  } else {
                     // The wrap offset crossed column 0. Adding bufferWidth once is enough because
                     // |dx| < bufferWidth.
                     wrapX += bufferWidth;
                     if (wrapY < bufferHeight) {
                        src.left = 0;
                        src.top = 0;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY %= bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = oldX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  }
               } else if (dx >= 0 && dy < 0) {
                  if (wrapX < bufferWidth) {
                     if (wrapY >= 0) {
                        src.left = oldWrapX;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = oldY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        // Vertical counterpart of the x adjustment: wrapY went below 0 and is
                        // raised once into range.
                        wrapY += bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = oldY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  } else {
                     wrapX %= bufferWidth;
                     if (wrapY >= 0) {
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferWidth;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = oldX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY += bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = oldY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = bufferHeight + newY - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  }
               } else {
                  // The branches above cover every other sign combination, so this fires only if
                  // those conditions are changed. What remains is dx < 0 and dy < 0.
                  if (dx >= 0 || dy >= 0) {
                     throw new IllegalStateException("dx=" + dx + "|dy=" + dy);
                  }

                  // Both offsets move towards 0. Each one either stays at or above 0, or wraps to
                  // the bitmap's far edge.
                  if (wrapX >= 0) {
                     if (wrapY >= 0) {
                        src.left = wrapX;
                        src.top = 0;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = oldWrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY += bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  } else {
                     wrapX += bufferWidth;
                     if (wrapY >= 0) {
                        src.left = 0;
                        src.top = 0;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY += bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY;
                           dst.right = oldX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  }
               }

               // Same layout as the other returns: buffer origin x and y, wrap offsets x and y,
               // target x and y. Callers read it by position. The wrap offsets here are already
               // reduced into [0, bufferWidth) and [0, bufferHeight), as long as the incoming ones
               // were.
               return new int[]{newX, newY, wrapX, wrapY, targetX, targetY};
            } else {
               // Full repaint, reached when forced or when the old and new buffers do not overlap.
               // save/restore keeps the clip and translations from leaking into later drawing on
               // bufferCanvas.
               this.bufferCanvas.save();
               // Clips before translating, so the clip is in bitmap coordinates and nothing is
               // drawn outside bufferRect.
               this.bufferCanvas.clipRect(bufferRect);
               this.bufferCanvas.translate((float)bufferRect.left, (float)bufferRect.top);
               // Translations accumulate. The net horizontal shift of these four calls is
               // bufferRect.left - minX + (targetX - shiftX) - newX. Because targetX already
               // contains shiftX, which the last call removes, this equals bufferRect.left - minX
               // + viewX + region.getKind() - newX. E.g. left 0, minX 0, viewX 0, getKind 1000 and
               // newX 600 give 400.
               this.bufferCanvas.translate((float)(-minX), (float)(-minY));
               this.bufferCanvas.translate((float)(targetX - newX), (float)(targetY - newY));
               this.bufferCanvas.translate((float)(-shiftX), (float)(-shiftY));
               int left = newBounds.left;
               int top = newBounds.top;
               int width = newBounds.width();
               int height = newBounds.height();
               // Drawn with only the translation above. The extra translate below applies to the
               // viewport pass alone, so moving it earlier would shift the frozen pane too.
               this.cellRenderer.drawFrozenPane(this.fontGraphics, region, left, top, width, height);
               // Adds to the earlier translation rather than replacing it. It moves by viewRect's
               // offset minus the new buffer origin before the viewport is drawn.
               this.bufferCanvas.translate((float)(-left + viewRect.left), (float)(-top + viewRect.top));
               this.cellRenderer.drawViewport(this.fontGraphics, region, left, top);
               this.bufferCanvas.restore();
               // The whole bitmap was drawn from its origin, so both wrap offsets restart at 0.
               return new int[]{newX, newY, 0, 0, targetX, targetY};
            }
         }
      }
   }

   /**
    * Applies the scroll offsets accumulated in pendingScrollX and pendingScrollY, then redraws.
    * Only messages with what == 12345 are consumed.
    */
   class RefreshCallback implements Handler.Callback {
      @Override
      public boolean handleMessage(Message message) {
         // Returning false lets the Handler pass the message to its own handleMessage, so other
         // codes still get handled.
         if (message.what != 12345) {
            return false;
         } else {
            // Clamping, applying and clearing the pending offsets happen as one step under the
            // view's monitor. Any code synchronized on this view sees either the offsets before
            // this step or the cleared ones, never a partly applied state.
            synchronized(SheetView.this) {
               SheetView.this.dataChanged = true;
               // Despite the names, pendingRow holds the clamped x offset and pendingRow2 the
               // clamped y offset. Both are cleared after the redraw.
               SheetView.this.pendingRow = SheetView.this.scrollController.clampScrollX(SheetView.this.pendingScrollX);
               SheetView.this.pendingRow2 = SheetView.this.scrollController.clampScrollY(SheetView.this.pendingScrollY);
               SheetView.this.scrollController.scrollView(SheetView.this.pendingRow, SheetView.this.pendingRow2);
               // Zeroed right after use, so the next message does not apply the same delta twice.
               SheetView.this.pendingScrollX = 0;
               SheetView.this.pendingScrollY = 0;
            }

            // obj is optional, and null means no forced redraw. Any other value must be a Boolean,
            // or the cast throws ClassCastException.
            boolean force = false;
            if (message.obj != null) {
               force = (Boolean)message.obj;
            }

            // Runs without holding the monitor, so code synchronized on this view is not blocked
            // for the length of the redraw.
            SheetView.this.redrawAsync(force);
            // Cleared only after the redraw, so the clamped offsets stay in pendingRow and
            // pendingRow2 for its whole duration.
            synchronized(SheetView.this) {
               SheetView.this.pendingRow = 0;
               SheetView.this.pendingRow2 = 0;
               SheetView.this.resetScrollState();
            }

            // Set again after the redraw, whatever redrawAsync left in it. Unlike the first
            // assignment, this one is outside the monitor.
            SheetView.this.dataChanged = true;
            // postInvalidate schedules the draw on the UI thread, so this callback may run on any
            // looper's thread.
            SheetView.this.postInvalidate();
            return true;
         }
      }
   }
}
