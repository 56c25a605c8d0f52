package emo.table.view;

import com.android.a.a.aa;
import com.android.a.a.d.p;

import app.table.model.ElementContainer;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.commonkit.FillAttrKit;
import emo.commonkit.border.BorderBox;
import emo.commonkit.border.BorderLine;
import app.doors.AttributeTable;
import emo.ebeans.ThemeColors;
import emo.interfacekit.table.TableHandler;
import emo.simpletext.layout.BaseElement;
import java.util.List;

public class TableCellView2 extends BaseElement implements CellView {
   protected FollowView preFollow;
   protected FollowView firstFollow;
   protected ElementContainer viewModel;
   float lastHeight;
   protected float innerTop;
   protected TableHandler tableHandler;
   protected float bottomInset;
   protected float leftInset;
   protected float rightInset;
   protected float contentWidth;
   protected float contentHeight;
   protected List<LayoutItem> childViews;
   protected FlowTableStrategy layoutStrategy;
   private int pageHeight;
   private float borderSpace;
   private int flags;
   private int flags2;
   private float cellHeight;
   private byte alignmentType;
   private transient boolean dirty;
   private transient boolean dirty2;
   private int paintMode;
   protected BorderBox[] borderArray;
   protected BorderLine[] borders;
   SpanState cachedState;
   CellState anchor;
   byte borderFlags;
   float leadingSpace;
   float bottomBorder;
   TableCellView2 mergedCell;
   TableCellView2 nextCell;
   protected int type = 35;
   float minSpan = 0.0F;
   byte borderState = 0;
   private float cachedWidth = -1.0F;
   private float cachedHeight = -1.0F;

   public TableCellView2() {
   }

   public TableCellView2(ElementContainer model, int index, FlowTableStrategy strategy) {
      this.initialize(model, index, strategy);
   }

   // 2 when the fill colour's weighted sum is at most 515, 1 for any other fill colour, 0 without one.
   private final byte getBorderTone(AttributeTable attrs) {
      if (this.viewModel == null) {
         return 0;
      } else {
         int attrIndex = this.getCellStyle().getAttrIndex();
         if (attrIndex < 0) {
            return 0;
         } else {
            // Only fill types 0 and 1 yield a colour; any other type leaves it null and the method
            // returns 0.
            int fillType = FillAttrKit.getFillTypeIndex(attrs, 268435479, attrIndex);
            com.android.a.a.g color = null;
            if (fillType == 0) {
               color = FillAttrKit.getFillColor2(attrs, 268435479, attrIndex);
               if (color == null) {
                  color = ThemeColors.highlightText;
               }
            } else if (fillType == 1) {
               color = FillAttrKit.getFillColor(attrs, 268435479, attrIndex);
               if (color == null) {
                  color = ThemeColors.mutedText;
               }
            }

            // The weighted sum puts green at double red's weight and blue at 0.4 of red's, so
            // 2.5*r + 5*g + b equals 2.5 times the usual 0.4/0.2/0.04 luminance sum; pure white
            // gives 2.5*255 + 5*255 + 255 = 2167.5 and maps to 1, black gives 0 and maps to 2.
            if (color != null && 2.5D * color.c() + 5 * color.e() + color.f() <= 515.0D) {
               return 2;
            } else {
               return (byte)(color != null ? 1 : 0);
            }
         }
      }
   }

   private long hitTestOffset(float x, float y, boolean[] hitFlags, boolean exact) {
      x = x - this.offsetX;
      y -= this.offsetY;
      if (this.childViews != null && this.childViews.size() >= 1) {
         // Children are tested last to first, so when bounds overlap the one added later wins.
         for(int i = this.childViews.size() - 1; i >= 0; --i) {
            LayoutItem item = this.childViews.get(i);
            item.getType();
            // Items of row 49 and items owned by another parent are not hit-tested here.
            if (item != null && item.getRow() != 49 && item.getParent() == this) {
               p.b bounds = item.getObjBounds();
               float left = bounds.a;
               float top = bounds.b;
               float right = bounds.c + bounds.a;
               float bottom = bounds.d + bounds.b;
               LayoutInfo info = item.getInfo();
               if (info != null) {
                  left -= info.getLevelLeft();
                  // The right edge grows by the left level too, offsetting the shift of the left
                  // edge so the full indented width stays hittable.
                  right += info.getLevelLeft() + info.getLevelRight();
               }

               if (x >= left && y >= top && x < right && y < bottom) {
                  long parentX = 0L;
                  long parentY = 0L;

                  // Sum the offsets of the enclosing views up to this cell.
                  for(LayoutView parent = item.getParent(); parent != null && parent != this; parent = parent.getParent()) {
                     parentX = (long)(parentX + parent.getX());
                     parentY = (long)(parentY + parent.getY());
                  }

                  long offset = item.viewToModel(x - parentX, y - parentY, hitFlags, exact);
                  // A negative offset means no hit inside this child, so the search goes on to
                  // earlier children.
                  if (offset >= 0L) {
                     return offset;
                  }
               }
            }
         }
      }

      // -1 means no child contained the point or resolved it to a model offset.
      return -1L;
   }

   private aa resolvePaint(short style, int attrIndex, AttributeTable attrs, aa current, boolean extended) {
      // Skipping requires both flags, and flag 17 is set on every rebuild, so the first call for a
      // cell always builds a paint.
      if (style == 0 && this.testFlag(23) && this.testFlag(17)) {
         return current;
      } else {
         this.setFlag(17, true);
         this.paintMode = FillAttrKit.getFillEffectIndex(attrs, 268435479, attrIndex);
         aa paint;
         // Fill effect 2 takes the alternate builder arguments, where the extended option becomes
         // the value 50 instead of a boolean.
         if (this.paintMode == 2) {
            paint = FillAttrKit.buildPaintDispatch(attrs, 268435479, attrIndex, null, false, null, style, true, 0, false, false, false, extended ? 50 : 0);
         } else {
            paint = FillAttrKit.buildPaintDispatch(attrs, 268435479, attrIndex, null, false, null, style, false, 0, extended, false, false, 0);
         }

         // Flag 23 is set only for style 0 with a non-null paint, so a later style-0 call returns
         // the caller's paint without rebuilding; any other style or a null paint clears it and
         // forces a rebuild next time.
         this.setFlag(23, style != 0 || paint == null ? false : true);
         return paint;
      }
   }

   static class CellState {
      int index;
      LayoutView view;
      int count;

      void reset() {
         this.index = 0;
         this.view = null;
         this.count = 0;
      }
   }

   private static class SpanState {
      int count;
      float leadingSpan = 0.0F;
      float height = 0.0F;

      void reset() {
         this.count = 0;
         this.leadingSpan = 0.0F;
         this.height = 0.0F;
      }
   }
}
