/*
 * Lays out, paints and hit-tests a table that sits in the text flow as one paragraph-like view,
 * building one RowView per model row and handing most shared work to a FlowTableStrategy. When a
 * table is split, the master view (isFrag false) owns the strategy, its row list and the outer
 * border, and each continuation fragment made by createFollow shares them through the
 * preFollow/nextFollow chain, starting at the table start plus its own offset. Document edits
 * arrive in updateStructure, which sends cell-level changes to the strategy and table-level
 * changes through updateStr, changedUpdate, changeBorder and changeShading, which post strategy
 * notifications that later force a rebuild or relayout. modelToView, viewToModel and both paint
 * methods give up early while lag paint is set (the Canvas paint only for inline tables), and when
 * the strategy reports state 4 they and getNextVisualPosition first call layoutView. Per-view
 * status bits live in the flags int, read by getFlag and written by setFlag.
 */
package emo.table.view;

import android.graphics.Canvas;

import com.android.a.a.g;
import com.android.a.a.d_2;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.commonkit.MeasureUtil;
import emo.commonkit.border.BorderBox;
import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.BorderCorner;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import app.table.model.MergeInfo;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableElement;
import app.table.model.TableModel;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import app.table.view.node.LayoutStrategy;
import emo.iface.table.view.TableRowView;
import app.table.view.node.TableView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.BoundsProvider;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextBlock;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.ElementChange;
import emo.simpletext.model.STAttrStyleManager;
import emo.style.BorderStyle;
import emo.table.control.TableControlUtil;
import emo.table.control.TableHandleController;
import emo.ui.metrics.LayoutConstants2;
import app.wp.control.AttrApplier;
import app.wp.control.EWord;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.LayoutInfo;
import emo.wp.layout.ParaView;
import emo.wp.layout.NodeFactory;
import emo.wp.model.AuxSheetUtil;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.layout.NodeFactory;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Reports type 4 from both getType and getType1; code in this class recognises an enclosing table
 * by that value when it walks up through parents, as containPosition and changeShading do.
 */
public class FTView extends ParaView implements TableView {
   /**
    * Bit positions inside flags. The accessors pass these same numbers as literals, e.g.
    * isLagPaint tests bit 6 (IS_LAG), isNeedLay tests bit 4 (NEED_LAY) and needLayout tests bit 5
    * (NEED_LAG_PAINT).
    */
   private static final int INVALIDATE_PAINT = 10;
   private static final int IS_ACROSS = 2;
   private static final int IS_HIGHLIGHT_MODEL = 0;
   private static final int IS_LAG = 6;
   private static final int IS_STRUCT_UPDATED = 3;
   private static final int NEED_BACK_LAY = 1;
   private static final int NEED_LAG_PAINT = 5;
   private static final int NEED_LAY = 4;
   private static final int NEED_PAINT_TRACT = 7;
   private static final int NOT_CHECK_ACROSS = 8;
   /**
    * Outer border box built by createBorder. Fragments receive the same object through
    * createFollow and dispathBorder, and dispose releases it only when this view is the strategy's
    * master, so a fragment must not release it itself.
    */
   protected Recyclable border;
   private float canLayHeight;
   /**
    * Copy of the bounds passed to setLayoutBounds. checkNeedLayout compares against it, getTableX
    * needs it to be set, and quickLay does nothing while it is null.
    */
   private ViewBounds crossBounds;
   private byte diff;
   /**
    * Bit set addressed by the constants above; a bit is set when (flags & (1 << bit)) equals 1 <<
    * bit.
    */
   private int flags;
   private LayoutView fragView;
   private float layHeight;
   /**
    * Together with layoutX, lets setInvalidate(false) split the spare horizontal room of a wrapped
    * table into left and right insets; a value of 0 or less skips that step.
    */
   private float layoutWidth;
   private float layoutX;
   /**
    * Links in the chain of views that show one split table; the master has no preFollow, the last
    * view has no nextFollow, and getEndOffset uses nextFollow's offset as this view's end.
    */
   protected FollowView nextFollow;
   /**
    * Offset applied on top of the model position: getX(false) and getY(false) add its x and y, and
    * setTransform clamps a negative x to 0 for wrapped nested tables.
    */
   private com.android.a.a.d.n p2d;
   protected FollowView preFollow;
   /**
    * Lazily filled by getObjBounds and dropped by setInvalidate so the next call measures again.
    */
   private com.android.a.a.d.p.b rect;
   /**
    * Scale used only in fit-screen view; 0 counts as unscaled, and paint and isInPaintArea then
    * use 1.
    */
   private float scale;
   /**
    * Reused out-parameter that updateStr and changeBorder reset and pass to the strategy and to
    * RowView.updateBorder, which widen it to the rows they touched.
    */
   private CellRange range = new CellRange();
   protected Paragraph elem;
   protected TableModel table;
   /**
    * True for continuation views; these get no strategy or rows of their own at construction and
    * must receive the master's strategy through setStrategy before use.
    */
   protected boolean isFrag;
   protected FlowTableStrategy strategy;

   /**
    * Builds a master view, which creates its own strategy and row views at once.
    */
   public FTView(Paragraph elem, TableModel table) {
      this(elem, table, false);
   }

   /**
    * Only a master creates a strategy and builds rows; a fragment stays without a strategy until
    * createFollow or buildView assigns one. Either way the view starts invalid so the first layout
    * pass measures it.
    */
   public FTView(Paragraph elem, TableModel table, boolean isFrag) {
      this.elem = elem;
      this.table = table;
      this.isFrag = isFrag;
      if (!isFrag) {
         this.strategy = new FlowTableStrategy(this);
         this.constructTableView();
      }

      this.invalidate = true;
   }

   /**
    * Variant for a table nested in a cell: the strategy is marked as in-cell and, when a cell is
    * given, borrows the root strategy from the cell's table context so the nested table works
    * against the outer table's root state; a null cell leaves rootStrategy as the strategy set it.
    */
   public FTView(Paragraph elem, TableModel table, boolean isFrag, TableCellView2 cell) {
      this.elem = elem;
      this.table = table;
      this.isFrag = isFrag;
      if (!isFrag) {
         this.strategy = new FlowTableStrategy(this);
         this.strategy.setInCell(true);
         if (cell != null) {
            this.strategy.rootStrategy = cell.getTableContext().getRootStrategy();
         }

         this.constructTableView();
      }

      this.invalidate = true;
   }

   /**
    * Refreshes cell shading after a shading change and then posts notification 25. Without the
    * 0x400000 bit only the rows overlapping start..end are updated; with it every row gets an
    * update with its all-rows argument true.
    */
   private void changeShading(int changeFlags, long start, long end) {
      AttributeTable attrTable = this.table.getSheet().getModel().getRecordCache();
      boolean innerTable = this.isInnerTable();
      LayoutView view = this;
      while (view != null) {
         if (view.getType() == 4 && ((TableView) view).isInnerTable()) {
            innerTable = false;
            break;
         }

         if (view.getType() == 29 && ((TableCellView2) view).paintMode != 0) {
            break;
         }

         view = view.getParent();
      }

      // Walks rows from the one holding start: each row's end offset becomes the next start, so
      // with rows ending at 40 and 80 and end 60, the rows holding 30 and 40 are updated and the
      // loop stops once 80 exceeds 60. A row without a model starts the walk at index 0.
      if ((0x400000 & changeFlags) <= 0) {
         RowView row = this.strategy.findRowView(start, false);
         int index = row != null && row.getRowModel() != null ? row.getRowModel().getIndex() : 0;
         for (; start <= end && row != null; row = (RowView) this.getRowView(index)) {
            row.updateShading(attrTable, false, start, end, innerTable);
            start = row.getElemEnd(null);
            if (start > end) {
               break;
            }

            index++;
         }
      } else {
         int childCount = this.getChildCount();
         for (int i = 0; i < childCount; i++) {
            ((RowView) this.getRowView(i)).updateShading(attrTable, true, start, end, innerTable);
         }
      }

      this.strategy.notifyChange(25);
   }

   /**
    * Picks the side color for border types 22 and 23, whose BorderFactory shade array must have at
    * least three entries: sides 0 and 2 (top and left, as createBorder passes them) take entry 0,
    * sides 1 and 3 take entry 2. Any other type, or a shorter or null array, keeps the given
    * color.
    */
   private com.android.a.a.g getChoiceColor(int type, com.android.a.a.g color, int side) {
      if (type >= 22 && type <= 23) {
         com.android.a.a.g[] colors = BorderFactory.getShadeColors(type, color);
         if (colors != null && colors.length >= 3) {
            return side == 2 || side == 0 ? colors[0] : colors[2];
         }
      }

      return color;
   }

   /**
    * A missing registry value counts as false, so the dashed frame is only requested when the
    * value is present and true.
    */
   private boolean isFrameHide() {
      Object value = DocumentRegistry.getSheetValue(0, 33, 1);
      return value != null ? (Boolean) value : false;
   }

   /**
    * Lag paint is also reported when there is no strategy or it is disposed, which makes the paint
    * and hit-test paths bail out on a dead view instead of touching released rows.
    */
   private boolean isLagPaint() {
      FlowTableStrategy strategy = this.strategy;
      return strategy == null || strategy.isDisposed() || this.getFlag(6);
   }

   /**
    * Bit 5 is set by setIsNeedLagPaint; paint calls quickLay while it is set and then clears it.
    */
   private boolean needLayout() {
      return this.getFlag(5);
   }

   /**
    * Decides whether the table handle is drawn. It is only drawn in app type 1, outside any
    * FlowRootView ancestor, outside sign view and fit-screen view, and only while the caret sits
    * in a table of an editable, non-selected, unlocked table with no prompt shown and no attribute
    * editing in progress.
    */
   private boolean needPaintTitle() {
      if (MainApp.getInstance().getAppType() == 1) {
         for (LayoutView parent = this.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof FlowRootView) {
               return false;
            }
         }

         // The container is cast to EWord before the sign-view check, so this path expects an
         // EWord container.
         EWord container = (EWord) this.getContainer();
         if (MainApp.getInstance().isSignView()) {
            return false;
         }

         if (!container.isFitScreenView()) {
            long caretPosition = container.getCaret().getPosition();
            TableModel table = this.table;
            if (table != null && !table.getTableAttr().isLocked() && !MainApp.isDrawingScaleCache()
                  && !TableControlUtil.trackPromptShown && !AttrApplier.isEditing(container)
                  && TableControlUtil.isInTable(container.getDocument(), caretPosition) && !container.isOnlyRead()
                  && !container.isSelectObject()) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Snapshots the height of the given row and every later sibling so layout can measure how far
    * each row grew or shrank as getHeight minus storedHeight.
    */
   private void storeRowHeightBeginAt(RowView row) {
      for (; row != null; row = (RowView) row.getNextView()) {
         row.storeHeight();
      }
   }

   /**
    * Applies the table-level changes carried by an event. Structural changes (rows or cells added
    * or removed) go to the strategy; changes on a row element go to that row view; other changes
    * go to changedUpdate. Afterwards the strategy state decides whether rows are rebuilt and which
    * views in the chain must repaint lazily.
    */
   private void updateStr(DocumentEvent event, long start, long end, int type) {
      // Resets the range to -1 in every slot so handleRemoved, handleAdded and updateBorder only
      // report rows they actually touch.
      this.range.set(-1, -1, -1, -1);
      MergeInfo[] changes = event.getTableChanges();
      boolean changed = false;
      if (changes != null) {
         for (MergeInfo change : changes) {
            TableElement target = change.getParent();
            int targetType = target.getType();
            // A change of type 65536 posts notification 3 and ends the loop, so any changes after
            // it in the array are not looked at.
            if (change.getType() == 65536) {
               this.strategy.notifyChange(3);
               break;
            }

            int position = change.getStartIndex();
            TableElement[] removed = change.getRemoved();
            TableElement[] added = change.getAdded();
            boolean structural = removed != null && removed.length > 0 || added != null && added.length > 0;
            if (structural) {
               // Only a parent of type 0 gets its removals and additions applied here, removals
               // first so the start index still refers to the old rows; changed is set for any
               // structural change regardless of parent type.
               if (targetType == 0) {
                  if (removed != null && removed.length > 0) {
                     this.strategy.handleRemoved(removed, position, this.range);
                  }

                  if (added != null && added.length > 0) {
                     this.strategy.handleAdded(added, position, this.range);
                  }
               }

               changed = true;
            }

            // A parent of type 1 is a row element: the change is forwarded to the row view at the
            // change's end index, or at the parent's own index when none was given.
            if (targetType == 1) {
               int rowIndex = change.getEndIndex(); // choice: the change's end row, which is -1 when none was given
               if (rowIndex == -1) {
                  rowIndex = target.getIndex();
               }

               TableRowView rowView = this.getRowView(rowIndex);
               if (rowView != null) {
                  rowView.applyChange(change);
               }
            }

            // Only non-structural changes reach changedUpdate, so its structural argument is
            // always false from this call.
            if (!structural) {
               this.changedUpdate(change, type, start, end, structural);
            }
         }
      }

      // State 3 means the row structure is stale: rows are rebuilt and every view from the chosen
      // starting view onward is set to lag paint and structure-updated; state 1 only sets lag
      // paint.
      if (this.strategy.checkState(3)) {
         this.constructTableView();
         // A master starts from the head of the chain; a fragment starts from itself, so only it
         // and the views after it are flagged.
         FTView view = !this.isFrag ? (FTView) this.strategy.getHeadView(this) : this;
         for (; view != null; view = (FTView) view.getNextFollow()) {
            view.setLagPaint(true);
            view.setStructureUpdated(true);
         }
      } else if (this.strategy.checkState(1)) {
         FTView view = !this.isFrag ? (FTView) this.strategy.getHeadView(this) : this;
         for (; view != null; view = (FTView) view.getNextFollow()) {
            view.setLagPaint(true);
         }
      }

      // After a structural change, notification 1 is posted, and an unbordered table also
      // refreshes the borders of every row so cell edges reflect the new neighbours.
      if (changed) {
         this.strategy.notifyChange(1);
         TableAttributes tableAttr = this.table.getTableAttr();
         boolean bordered = tableAttr.hasBorder();
         BorderStyle style = tableAttr.getAttrs();
         // Layout direction 0 maps to row direction 0 and any other value to 1.
         short rowDirection = (short) (tableAttr.getLayoutDirection() == 0 ? 0 : 1);
         if (!bordered) {
            int childCount = this.getChildCount();
            for (int i = 0; i < childCount; i++) {
               RowView rowView = (RowView) this.getRowView(i);
               rowView.updateBorder(this.table, style, bordered, start, end, true, this.range, rowDirection);
               rowView.refreshBorder();
            }
         }
      }
   }

   /**
    * Rebinds the view to a text block: resolves the paragraph from the block's address, registers
    * with the source, sets hidden status and offset, applies the scale, reads wrap and text
    * direction from the paragraph attributes, and places wrapped tables at their computed bounds.
    */
   @Override
   public void buildView(Document2 doc, DoorsRecord record, FragmentSource source, boolean scaled, float scaleFactor,
         TextBlock textBlock, short direction) {
      this.textBlock = textBlock;
      this.direction = direction;
      this.elem = (Paragraph) AuxSheetUtil.findElement(record, textBlock.getAddress(), 0);
      int offset = this.getOffset();
      boolean frag = this.isFrag = this.textBlock.isFragment();
      if (source != null) {
         // A view without an offset (-1) is added with hidden status 2 and offset 0; getTextBlock
         // later writes position -1 for status 2, so the two stay in step.
         if (offset != -1) {
            if (!frag) {
               source.addChild(this);
            } else {
               // A fragment is appended after the last fragment of the view that starts at the
               // same paragraph; when no such view exists it is added on its own with hidden
               // status 3.
               FTView view = (FTView) source.getChildByOffset(WpTextUtils.getParagraphStart(doc, this.elem.getStartOffset(doc)), doc);
               if (view != null) {
                  for (; view.getNextFrag() != null; view = (FTView) view.getNextFrag()) {
                  }

                  view.setNextFrag((ParaView) this);
                  this.setPreFollow(view);
               } else {
                  source.addChild(this);
                  this.hiddenStatus = 3;
               }
            }
         } else {
            source.addChild(this);
            this.hiddenStatus = 2;
            this.setOffset(0);
         }
      } else if (offset != -1) {
         if (offset > 0) {
            this.hiddenStatus = 3;
         }
      } else {
         this.hiddenStatus = 2;
         this.setOffset(0);
      }

      if (scaled) {
         this.textBlock.scale(scaleFactor, MeasureUtil.pixelsPerPoint);
      }

      AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();
      AttributeSet2 attributes = this.elem.getAttributes();
      this.isWrap = manager.isNeedRaoPai(attributes);
      this.setTextDirection((byte) manager.getDirection(attributes));
      if (this.isFrag) {
         // A fragment adopts the strategy of the view found at its paragraph start, so all parts
         // of the table share one row list and border; this lookup dereferences source.
         FTView view = (FTView) source.getChildByOffset(WpTextUtils.getParagraphStart(doc, this.elem.getStartOffset(doc)), doc);
         if (view != null) {
            this.setStrategy(view.getStrategy());
         }
      }

      if (this.isWrap()) {
         ViewBounds bounds = CellMetrics.getTableBounds(this, NodeFactory.getInstance());
         if (bounds != null) {
            if (scaled) {
               // Undoes the scale on the bounds before they are used: x 200 with scale factor 2
               // and 1.5 pixels per point becomes 150.
               bounds.x = bounds.x / scaleFactor * MeasureUtil.pixelsPerPoint;
               bounds.y = bounds.y / scaleFactor * MeasureUtil.pixelsPerPoint;
            }

            bounds.x += this.getTableLeftSpan();
            // The transform is the gap between the target bounds and the model position, plus the
            // current x or y; with bounds.x 100, getX(true) 40 and getX() 0 the offset x is 60,
            // which getX(false) then adds back.
            this.setTransform(new com.android.a.a.d.n.b(bounds.x - this.getX(true) + this.getX(),
                  bounds.y - this.getY(true) + this.getY()));
            this.getInfo().setCoordinateState((byte) 2);
            bounds.recycle();
         }
      }
   }

   /**
    * Re-parents every row to this view before handing the word to each cell, then refreshes the
    * row so its cached measures follow the cells' new content.
    */
   protected void calCellContentLength(STWord word) {
      int childCount = this.getChildCount();
      for (int i = 0; i < childCount; i++) {
         RowView rowView = (RowView) this.getRowView(i);
         rowView.setParent(this);
         int cellCount = rowView.getChildCount();
         for (int j = 0; j < cellCount; j++) {
            ((TableCellView2) rowView.getCell(j)).acceptWord(word);
         }

         rowView.refresh();
      }
   }

   /**
    * Rebuilds borders after a border change. With the 0x100000 bit the outer box is recreated and
    * every row updated; otherwise only rows from the one holding start are updated, then the rows
    * the range reports are refreshed with their all-rows argument true. When no row holds start,
    * the full rebuild runs instead.
    */
   protected void changeBorder(int changeFlags, long start, long end) {
      TableAttributes tableAttr = this.table.getTableAttr();
      BorderStyle style = tableAttr.getAttrs();
      int layoutDirection = tableAttr.getLayoutDirection();
      short rowDirection = (short) (layoutDirection == 0 ? 0 : 1);
      boolean bordered = tableAttr.hasBorder();
      // The old box is released before a new one is made so the pooled object is not leaked; an
      // unbordered table ends with no outer box at all.
      if ((changeFlags & 0x100000) > 0) {
         Recyclable border = this.border;
         if (border != null) {
            border.release();
            this.border = null;
         }

         if (bordered) {
            this.createBorder();
            this.dispathBorder();
         }

         int childCount = this.getChildCount();
         for (int i = 0; i < childCount; i++) {
            RowView rowView = (RowView) this.getRowView(i);
            rowView.updateBorder(this.table, style, bordered, start, end, true, this.range, rowDirection);
            rowView.refreshBorder();
         }
      } else {
         RowView row = this.strategy.findRowView(start, false);
         if (row != null) {
            int index = row.getRowModel().getIndex();
            // Seeds the range with the first row so updateBorder can extend it to neighbours whose
            // shared edges also changed.
            this.range.set(index, -1, -1, -1);
            long position = start;
            for (; position <= end && row != null; row = (RowView) this.getRowView(index)) {
               row.updateBorder(this.table, style, bordered, position, end, false, this.range, rowDirection);
               position = row.getElemEnd(null);
               if (position > end) {
                  break;
               }

               index++;
            }

            int startRow = this.range.getStartRow();
            int endRow = this.range.getEndRow();
            int childCount = this.getChildCount();
            // Clamps the reported end row to the last row: with 5 rows and an end row of 7 the
            // loop stops at 4; an end row left at -1 gives no iterations.
            int lastRow = endRow >= childCount ? childCount - 1 : endRow;
            for (int i = startRow < 0 ? 0 : startRow; i <= lastRow; i++) {
               RowView rowView = (RowView) this.getRowView(i);
               if (rowView != null) {
                  rowView.updateBorder(this.table, style, bordered, start, end, true, this.range, rowDirection);
                  rowView.refreshBorder();
               }
            }

            return;
         }

         Recyclable border = this.border;
         if (border != null) {
            border.release();
            this.border = null;
         }

         if (bordered) {
            this.createBorder();
            this.dispathBorder();
         }

         int childCount = this.getChildCount();
         for (int i = 0; i < childCount; i++) {
            RowView rowView = (RowView) this.getRowView(i);
            rowView.updateBorder(this.table, style, bordered, start, end, true, this.range, rowDirection);
            rowView.refreshBorder();
         }
      }
   }

   /**
    * Dispatches one non-table-level change by its flag bits. Border bits or a structural change
    * rebuild borders; shading bits refresh shading; bit 0x40 updates the strategy's range; bits
    * 0x80000, 0x200, 8 and 0x200000 each post a notification and return at once. Otherwise
    * notification 2 is posted only when borders or shading were touched.
    */
   void changedUpdate(MergeInfo change, int type, long start, long end, boolean structural) {
      int changeFlags = change.getType();
      boolean borderChanged = false;
      if ((0x100000 & changeFlags) > 0 || (changeFlags & 0x10) > 0 || structural) {
         this.changeBorder(changeFlags, start, end);
         borderChanged = true;
      }

      boolean needUpdate = borderChanged;
      if ((changeFlags & 0x80) > 0 || (0x400000 & changeFlags) > 0) {
         this.changeShading(changeFlags, start, end);
         needUpdate = true;
      }

      if (!structural) {
         if ((changeFlags & 0x40) > 0) {
            this.strategy.updateRange(start, end);
         }

         // When the table's border presence no longer matches the strategy's, the borders are
         // rebuilt with 1048576, which is 0x100000, so changeBorder takes its full-rebuild branch.
         if ((0x80000 & changeFlags) > 0) {
            TableAttributes tableAttr = this.table.getTableAttr();
            if (this.strategy.isBordered() != tableAttr.hasBorder()) {
               this.changeBorder(1048576, start, end);
            }

            this.strategy.notifyChange(2);
            return;
         }

         if ((changeFlags & 0x200) > 0 || (changeFlags & 8) > 0) {
            this.strategy.notifyChange(2);
            return;
         }

         // This branch posts only notification 10 and returns, so notification 2 is not posted
         // even when borders or shading changed above.
         if ((changeFlags & 0x200000) > 0) {
            this.strategy.notifyChange(10);
            return;
         }
      }

      if (needUpdate) {
         this.strategy.notifyChange(2);
      }
   }

   /**
    * Does nothing; table changes reach this view through updateStructure, whose case 7 passes them
    * to updateStr.
    */
   @Override
   public void changedUpdate(DocumentEvent event) {
   }

   /**
    * Returns false only when location and span match exactly, cross bounds exist and match in x, y
    * and width (height is not compared), and neither any row nor any of its follow rows is
    * layout-dirty; null cross bounds always mean a layout is needed.
    */
   boolean checkNeedLayout(float x, float y, float width, float height) {
      if (this.getLayoutLocation((byte) 0) == x && this.getLayoutLocation((byte) 1) == y
            && this.getLayoutSpan((byte) 0) == width && this.getLayoutSpan((byte) 1) == height) {
         ViewBounds crossBounds = this.crossBounds;
         if (crossBounds == null) {
            return true;
         }

         if (crossBounds.x == x && this.crossBounds.y == y && this.crossBounds.width == width) {
            int childCount = this.getChildCount();
            for (int i = 0; i < childCount; i++) {
               RowView rowView = (RowView) this.getRowView(i);
               if (rowView != null) {
                  if (rowView.isLayoutDirty()) {
                     return true;
                  }

                  while (true) {
                     rowView = (RowView) rowView.getNextFollow();
                     if (rowView == null) {
                        break;
                     }

                     if (rowView.isLayoutDirty()) {
                        return true;
                     }
                  }
               }
            }

            return false;
         }
      }

      return true;
   }

   /**
    * Hides rows made empty by hidden cells, looking only at cells that start their follow chain.
    * With onlyInvalid, nothing happens unless this view is invalid, and only invalid cells in
    * invalid rows are checked, yet every row is still refreshed; otherwise every non-null cell is
    * checked.
    */
   protected void checkParaHidden(boolean onlyInvalid) {
      int childCount = this.getChildCount();
      if (onlyInvalid) {
         if (this.isInvalide0()) {
            for (int i = 0; i < childCount; i++) {
               RowView row = (RowView) this.strategy.getRowView(i);
               if (row.isInvalide0()) {
                  int cellCount = row.getChildCount();
                  for (int j = 0; j < cellCount; j++) {
                     TableCellView2 cell = (TableCellView2) row.getCell(j);
                     if (cell.isInvalide0() && cell.getPreFollow() == null && this.strategy.isCellHidden((CellView) cell)) {
                        ((TableRowLayout) this.strategy.getLayout()).hideEmptyRow(cell);
                     }
                  }
               }

               row.refresh();
            }
         }
      } else {
         for (int i = 0; i < childCount; i++) {
            RowView row = (RowView) this.strategy.getRowView(i);
            int cellCount = row.getChildCount();
            for (int j = 0; j < cellCount; j++) {
               TableCellView2 cell = (TableCellView2) row.getCell(j);
               if (cell != null && cell.getPreFollow() == null && this.strategy.isCellHidden((CellView) cell)) {
                  ((TableRowLayout) this.strategy.getLayout()).hideEmptyRow(cell);
               }
            }

            row.refresh();
         }
      }
   }

   /**
    * Length checking is skipped for a disposed view, whose strategy or table is already gone.
    */
   protected void checkTableLength(Document2 doc, LayoutContext context, ParagraphAttributes paraAttrs, int layoutFlags) {
      if (!this.isDispose()) {
         this.strategy.helper.checkLength(doc, context, paraAttrs, true, layoutFlags, this);
      }
   }

   /**
    * Empties the view: the leading run of type1 31 children (the MergedTableView copies
    * containPosition reads) is closed, the first child after them is unhooked from that run, and
    * the child list is dropped. Row views after the run are not closed here; they stay in the
    * strategy's row list.
    */
   @Override
   public void clear() {
      this.setInvalidate(true);
      FollowView child = (FollowView) this.getChildView();
      LayoutView last = null;
      FollowView next;
      for (; child != null && child.getType1() == 31; child = next) {
         next = (FollowView) child.getNextView();
         child.close();
         last = child;
      }

      if (last != null) {
         LayoutView after = last.getNextView();
         if (after != null) {
            after.setPreView(null);
         }
      }

      this.setChildView(null);
   }

   /**
    * Closing is the same as disposing.
    */
   @Override
   public void close() {
      this.dispose();
   }

   /**
    * Builds the row views from the model: installs a fresh RowList sized to the row count, drops
    * current children, creates the outer border when the table has one, and links each row view to
    * the next. Ends by marking the view invalid and resetting strategy state 9.
    */
   protected void constructTableView() {
      ArrayList rows = this.table.getRows();
      int size = rows.size();
      this.strategy.getRowList();
      RowList rowList = new RowList(size);
      this.strategy.setRowList(rowList);
      this.removeChild();
      TableAttributes tableAttr = this.table.getTableAttr();
      boolean bordered = tableAttr.hasBorder();
      if (bordered) {
         this.createBorder();
      }

      int rowDirection = tableAttr.getLayoutDirection() == 0 ? 0 : 1;
      ((TableRowLayout) this.strategy.getLayout()).setInvalidateFlag(false);
      RowElement previousRow = null;
      RowView previousView = null;
      int i = 0;
      while (i < size) {
         RowElement row = (RowElement) rows.get(i);
         TableElement element = (TableElement) rows.get(i);
         // The index is advanced before the view is made so rows.get(i) yields the next row: with
         // 3 rows the first view sees row 1 as its next, the last sees null.
         i++;
         RowView view = (RowView) this.createView(element, previousRow, i < size ? (RowElement) rows.get(i) : null,
               bordered, (short) rowDirection);
         this.appendChild(view);
         if (previousView != null) {
            previousView.setNextRow(view);
         }

         rowList.add(view);
         previousView = view;
         previousRow = row;
      }

      // Relies on the table having at least one row, since previousView is the last view the loop
      // created.
      previousView.setNextRow(null);
      rowList.finish();
      this.invalidate = true;
      this.strategy.resetState(9);
   }

   /**
    * Tells whether an offset belongs to this view of the table. Inside the table range, a single
    * unsplit view owns everything; a split view decides by strategy state, repeated header rows,
    * its own offset range, and finally by finding the cell and walking from it up to this view.
    */
   @Override
   public boolean containPosition(long offset, boolean forward) {
      if (!this.isDispose()) {
         long startOffset = this.table.getStartOffset();
         long endOffset = this.table.getEndOffset();
         Document2 document = this.getDocument();
         // Boundary rule used throughout: for a table spanning 10 to 20, 15 always matches, 10
         // matches only when forward is false and 20 only when forward is true, so a position
         // between two parts belongs to exactly one of them.
         if (startOffset < offset && offset < endOffset || startOffset == offset && !forward || offset == endOffset && forward) {
            if (!this.isFrag && this.nextFollow == null && this.preFollow == null) {
               return true;
            }

            long offsetType = WpTextUtils.getOffsetType(offset);
            if (offsetType == 1152921504606846976L || offsetType == 2305843009213693952L) {
               return true;
            }

            // While the structure is stale (state 3) only the master claims positions.
            if (this.strategy.checkState(3)) {
               return !this.isFrag;
            }

            // A fragment repeating the header owns the offsets of its header-copy run, measured
            // from the first copy's start to the last copy's end; without an open source row both
            // stay -1 and the test fails.
            if (this.strategy.hasRepeatedHeader() && this.isFrag()) {
               RowView child = (RowView) this.getChildView();
               if (child != null && child.getType1() == 31) {
                  RowView source = ((MergedTableView) child).findLastOpenRow();
                  long headerStart = -1L;
                  long headerEnd = -1L;
                  if (source != null && source.getRowModel() != null) {
                     headerStart = child.getElemStart(null);
                     for (; child != null && child.getNextView() != null
                           && ((RowView) child.getNextView()).getType1() == 31; child = (RowView) child.getNextView()) {
                     }

                     if (child != null) {
                        headerEnd = child.getElemEnd(null);
                     }
                  }

                  if (headerStart < offset && offset < headerEnd || headerStart == offset && !forward
                        || offset == headerEnd && forward) {
                     return true;
                  }
               }
            }

            // A view still marked invalid has no trustworthy offsets, so it claims nothing past
            // the checks above.
            if (!this.invalidate) {
               long viewStart = this.getStartOffset(document);
               long viewEnd = this.getEndOffset(document);
               if (viewStart < offset && offset < viewEnd || viewStart == offset && !forward || offset == viewEnd && forward) {
                  return true;
               }

               if (this.nextFollow == null) {
                  return false;
               }

               // With a next part present, the view only continues when its last row has a last
               // child whose end is not before the view's own end, and the offset is before that
               // end or equal to it while moving forward.
               if (this.getLastChild().getLastChild() == null) {
                  return false;
               }

               long lastEnd = this.getLastChild().getLastChild().getEndOffset(document);
               if (lastEnd < viewEnd) {
                  return false;
               }

               if (offset >= lastEnd && (offset != lastEnd || !forward)) {
                  return false;
               }

               // A cell split across parts has several fragments; the one holding the offset is
               // chosen, and an empty fragment sitting exactly on the offset wins when its type1
               // is not 32.
               TableCellView2 cell = this.strategy.findCell(offset, forward);
               if (cell != null) {
                  long cellStart = cell.getElemStart(null);
                  long cellEnd = cell.getElemEnd(null);
                  if ((cellStart < offset && offset < cellEnd || cellStart == offset && !forward || offset == cellEnd && forward)
                        && cell.isFrag()) {
                     for (LayoutView frag = cell.getFirstFollow(); frag != null; frag = frag.getNextFrag()) {
                        long fragStart = frag.getStartOffset(null);
                        long fragEnd = frag.getEndOffset(null);
                        if (fragStart == fragEnd && fragStart == offset) {
                           TableCellView2 fragCell = (TableCellView2) frag;
                           if (fragCell.getType1() != 32) {
                              cell = fragCell;
                              break;
                           }
                        } else if (fragStart < offset && offset < fragEnd || fragStart == offset && !forward
                              || offset == fragEnd && forward) {
                           cell = (TableCellView2) frag;
                           break;
                        }
                     }
                  }

                  if (cell != null) {
                     // Strategy state 22, marked by updateStructure for non-zero change types,
                     // turns off the containment checks, so the owning view alone decides.
                     boolean checkContain = !this.strategy.checkState(22);
                     FTView owner = cell.getParentView();
                     LayoutView view = owner;
                     if (view == null) {
                        return false;
                     }

                     if (view == this) {
                        if (checkContain) {
                           FollowView row = cell.getParentFrag();
                           if (row.contains(cell)) {
                              return owner.contains(row);
                           }

                           return false;
                        }

                        return true;
                     }

                     // For a cell of a nested table, the loop climbs parents until it reaches this
                     // view, checking at each step (when checkContain) that the parent still
                     // contains the child; it stops with false at a table that is not nested or at
                     // the top of the tree.
                     if (owner.isInnerTable()) {
                        LayoutView parent = owner.getParent();
                        while (true) {
                           LayoutView child = view;
                           view = parent;
                           if (view == null) {
                              return false;
                           }

                           if (view.getType() == 4) {
                              if (checkContain && !((FollowView) view).contains(child)) {
                                 return false;
                              }

                              if (view == this) {
                                 return true;
                              }

                              if (!((TableView) view).isInnerTable()) {
                                 return false;
                              }
                           } else if (checkContain && !((FollowView) view).contains(child)) {
                              return false;
                           }

                           parent = view.getParent();
                        }
                     }
                  }
               }

               return false;
            }
         }
      }

      return false;
   }

   /**
    * Only direct children are compared, by identity.
    */
   @Override
   public boolean contains(LayoutView view) {
      if (view != null) {
         for (LayoutView child = this.getChildView(); child != null; child = child.getNextView()) {
            if (child == view) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Builds the outer BorderBox from the table's BorderStyle; a side style of -1 leaves that side
    * out. Widths are converted from points to pixels, and for a layout direction other than 0 the
    * top and bottom lines take their style, color and width from the opposite side. Corners join
    * neighbouring sides, and any previous box is released.
    */
   protected void createBorder() {
      TableAttributes tableAttr = this.table.getTableAttr();
      BorderStyle style = tableAttr.getAttrs();
      int layoutDirection = tableAttr.getLayoutDirection();
      BorderLine left;
      if (style.leftStyle != -1) {
         left = CellMetrics.createLayout(style.leftStyle, this.getChoiceColor(style.leftStyle, style.leftColor, 2),
               style.leftWidth * MeasureUtil.pixelsPerPoint);
      } else {
         left = null;
      }

      BorderLine right;
      if (style.rightStyle != -1) {
         right = CellMetrics.createLayout(style.rightStyle, this.getChoiceColor(style.rightStyle, style.rightColor, 3),
               style.rightWidth * MeasureUtil.pixelsPerPoint);
      } else {
         right = null;
      }

      BorderLine top;
      if (style.topStyle != -1) {
         int type;
         com.android.a.a.g color;
         float width;
         if (layoutDirection == 0) {
            type = style.topStyle;
            color = this.getChoiceColor(style.topStyle, style.topColor, 0);
            width = style.topWidth;
         } else {
            type = style.bottomStyle;
            color = this.getChoiceColor(style.bottomStyle, style.bottomColor, 0);
            width = style.bottomWidth;
         }

         // Example: a 0.75 pt top width with 2 pixels per point becomes a 1.5 pixel line.
         top = CellMetrics.createLayout(type, color, width * MeasureUtil.pixelsPerPoint);
      } else {
         top = null;
      }

      if (top != null) {
         top.setDirection(1);
      }

      BorderLine bottom;
      if (style.bottomStyle != -1) {
         int type;
         com.android.a.a.g color;
         float width;
         if (layoutDirection == 0) {
            type = style.bottomStyle;
            color = this.getChoiceColor(style.bottomStyle, style.bottomColor, 1);
            width = style.bottomWidth;
         } else {
            type = style.topStyle;
            color = this.getChoiceColor(style.topStyle, style.topColor, 1);
            width = style.topWidth;
         }

         bottom = CellMetrics.createLayout(type, color, width * MeasureUtil.pixelsPerPoint);
      } else {
         bottom = null;
      }

      if (bottom != null) {
         bottom.setDirection(1);
      }

      // Each corner is made from the two lines that meet there; an absent side passes null.
      BorderCorner topLeft = CellMetrics.createJoint(null, left, top, null);
      BorderCorner topRight = CellMetrics.createJoint(top, right, null, null);
      BorderCorner bottomLeft = CellMetrics.createJoint(null, null, bottom, left);
      BorderCorner bottomRight = CellMetrics.createJoint(bottom, null, null, right);
      BorderBox box = BorderBox.obtain(top, left, bottom, right, style.filled);
      box.setCorners(topLeft, bottomLeft, bottomRight, topRight);
      box.setOffsets(-1.0F, -0.5F, 0.0F, -0.5F);
      box.setBordered(true);
      Recyclable border = this.border;
      if (border != null) {
         border.release();
      }

      this.border = box;
   }

   /**
    * Makes a MergedTableView for each visible row up to and including lastRow, each expanded from
    * the previous one; only the first is appended here. Returns the last one made, or null when
    * every row in the range is hidden.
    */
   protected RowView createDelegate(int lastRow) {
      MergedTableView previous = null;
      int i = 0;
      while (i <= lastRow) {
         FlowTableStrategy strategy = this.strategy;
         int next = i + 1;
         RowView row = (RowView) strategy.getRowView(i);
         if (row.isHidden()) {
            i = next;
            continue;
         }

         int childCount = row.getChildCount();
         MergedTableView delegate = new MergedTableView(childCount);
         delegate.bindTo(row);
         delegate.expandChildren(previous);
         if (previous == null) {
            this.appendChild(delegate);
         }

         i = next;
         previous = delegate;
      }

      return previous;
   }

   /**
    * Returns the view that continues this one, reusing the existing next part or creating a
    * fragment, and clears the reused part before it is refilled. The part shares this strategy and
    * border, is linked both ways, and starts with structure-updated and invalidate-paint cleared.
    */
   public FTView createFollow() {
      FollowView nextFollow = this.nextFollow;
      FTView view;
      if (nextFollow == null) {
         view = new FTView(this.elem, this.table, true);
      } else {
         view = (FTView) nextFollow;
      }

      view.setFrag(true);
      FollowView currentNext = this.nextFollow;
      if (currentNext != null) {
         currentNext.clear();
      }

      view.setStrategy(this.strategy);
      Recyclable border = this.border;
      if (border != null) {
         view.setBorder(border);
      }

      view.setPreFollow(this);
      this.setNextFollow(view);
      view.setStructureUpdated(false);
      view.setInvalidatePaint(false);
      return view;
   }

   /**
    * Without neighbours the row takes its direction from the strategy; a null element yields null.
    */
   public TableRowView createView(TableElement element) {
      if (element == null) {
         return null;
      }

      RowElement rowElement = (RowElement) element;
      RowView rowView = new RowView(rowElement, this.strategy);
      rowView.setDirection(this.strategy.getDirection());
      return rowView;
   }

   /**
    * Each cell is created with the rows above and below so its shared edges can be resolved; in an
    * unbordered table each cell then gets its no-border state for the row direction.
    */
   public TableRowView createView(TableElement element, RowElement previousRow, RowElement nextRow, boolean bordered,
         short rowDirection) {
      RowElement rowElement = (RowElement) element;
      RowView rowView = new RowView(rowElement, this.strategy);
      rowView.setDirection(rowDirection);
      ArrayList cells = rowElement.getCells();
      int size = cells.size();
      for (int i = 0; i < size; i++) {
         TableCellView2 cell = (TableCellView2) rowView.createCellView((TableElement) cells.get(i), previousRow, nextRow,
               bordered, rowDirection);
         rowView.appendChild(cell);
         if (!bordered) {
            cell.initNoBorder(rowDirection);
         }
      }

      return rowView;
   }

   /**
    * Recurses to the last part first, so each later part has already dropped its own successor
    * before it is cleared; only the forward links are cut.
    */
   @Override
   public void deleteNextFrag() {
      FollowView nextFollow = this.nextFollow;
      if (nextFollow == null) {
         return;
      }

      FTView view = (FTView) nextFollow;
      view.deleteNextFrag();
      view.clear();
      this.nextFollow = null;
   }

   /**
    * Only the master pushes its border, so every part draws the same box; a fragment calling this
    * does nothing.
    */
   public void dispathBorder() {
      if (!this.isFrag) {
         for (FollowView follow = this.nextFollow; follow != null; follow = follow.getNextFollow()) {
            follow.setBorder(this.border);
         }
      }
   }

   /**
    * Runs once. The master releases the strategy and border and closes all later parts; any view
    * then drops its references, and the cleared strategy makes isDispose true from then on.
    */
   @Override
   public void dispose() {
      if (this.isDispose) {
         return;
      }

      FlowTableStrategy strategy = this.strategy;
      if (strategy != null && this == strategy.getMasterView()) {
         this.strategy.release();
         Recyclable border = this.border;
         if (border != null) {
            border.release();
         }

         FollowView next;
         for (FollowView follow = this.nextFollow; follow != null; follow = next) {
            next = follow.getNextFollow();
            follow.close();
         }
      }

      super.dispose();
      this.strategy = null;
      this.table = null;
      this.preFollow = null;
      this.nextFollow = null;
      this.elem = null;
      this.border = null;
      this.range = null;
      this.rect = null;
      this.p2d = null;
      this.fragView = null;
      this.crossBounds = null;
   }

   @Override
   public LayoutView dolayout(float x, float y, float width, float height, LayoutEngine engine) {
      this.setLocation(x, y);
      Document2 document = this.getDocument();
      // The engine gets this view's offset range, which for a fragment starts at the table start
      // plus its own offset.
      return engine.layout(x, y, width, height, this.getStartOffset(document), this.getEndOffset(document), this);
   }

   /**
    * Sums x and y over this view and its ancestors, stopping before the first fixed
    * InsetLayoutNode, then adds the left span to a and the side-1 margin, which getObjViewMargin
    * gives as 0, to b. A view at x 10 under a parent at x 30 with a left span of 4 gives a = 44.
    */
   public com.android.a.a.d.n.b getAbsPointToRoot() {
      com.android.a.a.d.n.b point = new com.android.a.a.d.n.b();
      for (LayoutView view = this; view != null
            && (!(view instanceof InsetLayoutNode) || !((InsetLayoutNode) view).isFixed()); view = view.getParent()) { // choice: isFixed, the inset check ViewUtil makes when it walks up to the root
         point.a += view.getX();
         point.b += view.getY();
      }

      point.a += this.getObjViewMargin((byte) 4);
      point.b += this.getObjViewMargin((byte) 1);
      return point;
   }

   /**
    * Only a view with a predecessor asks the strategy for the head of the chain; the master
    * returns itself.
    */
   public FTView getBegFollowView() {
      if (this.preFollow != null) {
         FlowTableStrategy strategy = this.strategy;
         if (strategy != null) {
            return (FTView) strategy.getHeadView(this);
         }
      }

      return this;
   }

   /**
    * Always null; the outer box is exposed through getFTBorder.
    */
   @Override
   public Recyclable getBorder() {
      return null;
   }

   /**
    * Width of one side of the outer box (0 top, 1 bottom, 2 left, 3 right), never below 1 for a
    * bordered table: a 0.5 width reports 1, and any other side value also reports 1. An unbordered
    * table or missing box reports 0.
    */
   @Override
   public float getBorderSize(byte side) {
      FlowTableStrategy strategy = this.strategy;
      if (strategy != null && strategy.isBordered()) {
         Recyclable border = this.border;
         if (border != null) {
            BorderBox box = (BorderBox) border;
            float size = 0.0F;
            if (side == 0) {
               size = box.getTopWidth();
            } else if (side == 1) {
               size = box.getBottomWidth();
            } else if (side == 2) {
               size = box.getLeftWidth();
            } else if (side == 3) {
               size = box.getRightWidth();
            }

            return size < 1.0F ? 1.0F : size;
         }
      }

      return 0.0F;
   }

   @Override
   public BoundsProvider getBounds() {
      return new ViewBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
   }

   /**
    * Sums over the shared row list, so every part of a split table reports the same total.
    */
   @Override
   public int getCacheSize() {
      FlowTableStrategy strategy = this.strategy;
      int cacheSize = 0;
      if (strategy != null) {
         RowList rowList = strategy.getRowList();
         if (rowList != null) {
            int size = rowList.size();
            for (int i = 0; i < size; i++) {
               FollowView view = (FollowView) rowList.get(i);
               if (view != null) {
                  cacheSize += view.getCacheSize();
               }
            }
         }
      }

      return cacheSize;
   }

   public float getCanlayHeight() {
      return this.canLayHeight;
   }

   /**
    * Counts rows in the strategy's row list, not linked child views; getChildRowCounts counts the
    * linked children instead.
    */
   @Override
   public int getChildCount() {
      FlowTableStrategy strategy = this.strategy;
      if (strategy != null) {
         RowList rowList = strategy.getRowList();
         if (rowList != null) {
            return rowList.size();
         }
      }

      return 0;
   }

   public int getChildRowCounts() {
      LayoutView child = this.getChildView();
      int count = 0;
      for (; child != null; child = child.getNextView()) {
         count++;
      }

      return count;
   }

   /**
    * First linked child that claims the position, using each child's own boundary rule.
    */
   @Override
   public LayoutView getChildView(long offset, boolean forward) {
      for (LayoutView child = this.getChildView(); child != null; child = child.getNextView()) {
         if (child.containPosition(offset, forward)) {
            return child;
         }
      }

      return null;
   }

   @Override
   public int getCol() {
      return -1;
   }

   /**
    * Returns -1 once the strategy is gone or disposed.
    */
   public int getColumnCount() {
      FlowTableStrategy strategy = this.strategy;
      return strategy != null && !strategy.isDisposed() ? this.table.getColumnCountForGrid() : -1;
   }

   public float getColumnWidth(int column) {
      FlowTableStrategy strategy = this.strategy;
      return strategy != null && !strategy.isDisposed() ? this.table.getColumnWidthForGrid(column) : -1.0F;
   }

   /**
    * Also returns -1 while the view is invalid, since column widths are only valid after layout.
    */
   public float getColumnWidthForView(int column) {
      FlowTableStrategy strategy = this.strategy;
      return strategy != null && !strategy.isDisposed() && !this.isInvalide0() ? this.strategy.getColumnWidth(column) : -1.0F;
   }

   @Override
   public float getContentHeight() {
      return this.getHeight();
   }

   /**
    * Width plus left indent, reduced for aligned tables: align 2 subtracts the right overflow and
    * right span, align 1 the left ones. Width 300, indent 10, right overflow 5 and right span 3
    * give 302. Fixed-width tables skip the reduction.
    */
   @Override
   public float getContentWidth() {
      if (this.isDispose()) {
         return 0.0F;
      }

      boolean needsRecalc = this.strategy.needsRecalc;
      float width = this.getWidth() + this.getLeftIndent();
      if (this.strategy.isFixedWidth()) {
         return width;
      }

      byte alignMode = this.strategy.getAlignMode();
      if (alignMode == 2) {
         return width - this.strategy.getRightOverflow(true, (byte) 0) - this.getTableRightSpan();
      }

      if (alignMode == 1) {
         return width - this.strategy.getLeftOverflow(true, (byte) 0) - this.getTableLeftSpan();
      }

      return width;
   }

   public byte getDirectionPos() {
      return 16;
   }

   @Override
   public long getElemEnd(Document2 doc) {
      TableModel table = this.table;
      return table == null ? -1L : table.getEndOffset();
   }

   @Override
   public long getElemStart(Document2 doc) {
      TableModel table = this.table;
      return table == null ? -1L : table.getStartOffset();
   }

   @Override
   public Paragraph getElement() {
      return this.elem;
   }

   /**
    * A part ends where the next part begins: table start 100 plus next offset 40 gives 140; the
    * last part ends at the table end, and a dead view reports -1.
    */
   @Override
   public long getEndOffset(Document2 doc) {
      FlowTableStrategy strategy = this.strategy;
      if (strategy != null && !strategy.isDisposed()) {
         if (this.nextFollow == null) {
            return this.table.getEndOffset();
         }

         return this.table.getStartOffset() + this.nextFollow.getOffset();
      }

      return -1L;
   }

   @Override
   public Recyclable getFTBorder() {
      return this.border;
   }

   /**
    * Example: bit 6 gives mask 64, so the flag is set only when flags has that bit.
    */
   protected boolean getFlag(int bit) {
      int mask = 1 << bit;
      return (this.flags & mask) == mask;
   }

   @Override
   public TableModel getInfo() {
      return this.table;
   }

   @Override
   public char getLastChar() {
      return '\u0010';
   }

   /**
    * Walks the sibling links to the last child; null when there are no children.
    */
   @Override
   public LayoutView getLastChild() {
      LayoutView child;
      for (child = this.getChildView(); child != null && child.getNextView() != null; child = child.getNextView()) {
      }

      return child;
   }

   protected float getLayHeight() {
      return this.layHeight;
   }

   protected float getLayoutBottomInset() {
      return 0.0F;
   }

   protected ViewBounds getLayoutBounds() {
      return this.crossBounds;
   }

   /**
    * Axis 1 is vertical. The layout box starts before the view by its inset: y 100 with top inset
    * 6 gives 94.
    */
   @Override
   public float getLayoutLocation(byte axis) {
      if (this.isDispose()) {
         return 0.0F;
      }

      return axis == 1 ? this.getY() - this.getTopInset() : this.getX() - this.getLeftInset();
   }

   /**
    * Span includes both insets: height 50 with insets 6 and 4 gives 60.
    */
   @Override
   public float getLayoutSpan(byte axis) {
      if (this.isDispose()) {
         return 0.0F;
      }

      return axis == 1 ? this.getHeight() + this.getTopInset() + this.getBottomInset()
            : this.getWidth() + this.getLeftInset() + this.getRightInset();
   }

   @Override
   public float getLeftIndent() {
      FlowTableStrategy strategy = this.strategy;
      return strategy != null && !strategy.isDisposed() ? this.table.getTableAttr().getLeftIndent() : 0.0F;
   }

   /**
    * Counts children that start their follow chain and are not type1 31, so rows continued from an
    * earlier part and header copies are left out.
    */
   @Override
   public short getLineCount() {
      FlowTableStrategy strategy = this.strategy;
      short count = 0;
      if (strategy != null) {
         for (LayoutView child = this.getChildView(); child != null; child = child.getNextView()) {
            FollowView view = (FollowView) child;
            if (view.getPreFollow() == null && view.getType1() != 31) {
               count++;
            }
         }
      }

      return count;
   }

   @Override
   public int getLineViewCount() {
      LayoutView child = this.getChildView();
      int count = 0;
      for (; child != null; child = child.getNextView()) {
         count += ((RowView) child).countLines();
      }

      return count;
   }

   @Override
   public FollowView getNextFollow() {
      return this.nextFollow;
   }

   @Override
   public LayoutView getNextFrag() {
      return this.nextFollow;
   }

   /**
    * Runs pending layout first (state 4), returning -1 while layout is suspended. Steps 0, 2 and 4
    * move by coordinates with x made local; steps 1 and 3 move by offset; any other step returns
    * -1.
    */
   @Override
   public long getNextVisualPosition(long offset, boolean forward, boolean[] bias, byte step, float x, float y,
         boolean select, boolean extend) {
      FlowTableStrategy strategy = this.strategy;
      if (strategy != null && !strategy.isDisposed()) {
         if (this.strategy.checkState(4)) {
            if (this.table.getTableAttr().isLayoutSuspended()) {
               return -1L;
            }

            this.layoutView();
         }

         switch (step) {
            case 0:
            case 2:
            case 4:
               return this.getPosStepCoord(offset, forward, bias, step, x - this.getX(), y, select, extend);
            case 1:
            case 3:
               return this.getPosStepOffset(offset, forward, bias, step, x, y, select, extend);
            default:
               return -1L;
         }
      }

      return -1L;
   }

   LayoutView getNextlayoutView() {
      return this.fragView;
   }

   /**
    * The rect is filled only when the table is present at creation; it stays cached until
    * setInvalidate clears it.
    */
   @Override
   public com.android.a.a.d.p.b getObjBounds() {
      if (this.rect == null) {
         com.android.a.a.d.p.b bounds = this.rect = new com.android.a.a.d.p.b();
         if (this.table != null) {
            bounds.setRect(this.getX(false), this.getY(false), this.getWidth(), this.getHeight());
         }
      }

      return this.rect;
   }

   /**
    * Side 4 gives the left span, 8 the right span, 16 a fixed 8; every other side gives 0.
    */
   @Override
   public float getObjViewMargin(byte side) {
      if (side == 4) {
         return this.getTableLeftSpan();
      }

      if (side == 8) {
         return this.getTableRightSpan();
      }

      if (side == 16) {
         return 8.0F;
      }

      return 0.0F;
   }

   @Override
   public Object getObject() {
      return null;
   }

   public int getParaType(Document2 doc) {
      return 0;
   }

   /**
    * A negative offset means there is no current position: steps 2 and 4 hit-test at y (step 4
    * selecting), step 0 at the bottom edge, and other steps return the offset unchanged. Otherwise
    * the child holding the offset is asked, and on a negative result the search moves to the
    * previous child for -1 or the next child for other values, carrying that result as the new
    * offset.
    */
   @Override
   public long getPosStepCoord(long offset, boolean forward, boolean[] bias, byte step, float x, float y,
         boolean select, boolean extend) {
      if (offset < 0L) {
         if (step != 2 && step != 4) {
            if (step == 0) {
               offset = this.viewToModel(x + this.getX(), this.getHeight() + y, bias, false);
            }
         } else {
            offset = this.viewToModel(x + this.getX(), y, bias, step == 4);
         }

         return offset;
      }

      LayoutView child;
      for (child = this.getChildView(); child != null && !child.containPosition(offset, forward); child = child.getNextView()) {
      }

      long result = -1L;
      while (child != null) {
         result = child.getNextVisualPosition(offset, forward, bias, step, x, child.getY(), select, extend);
         if (result >= 0L) {
            break;
         }

         child = result == -1L ? child.getPreView() : child.getNextView();
         if (child == null) {
            return result;
         }

         offset = result;
      }

      return result;
   }

   /**
    * Step 3 moves backward. With no current position, directions other than 0 and 1 start from the
    * last or first row that is not type1 31; directions 0 and 1 hit-test 1 unit inside the left
    * edge. Otherwise rows are tried in turn, skipping type1 31 rows, until one returns a
    * non-negative offset.
    */
   @Override
   public long getPosStepOffset(long offset, boolean forward, boolean[] bias, byte step, float x, float y,
         boolean select, boolean extend) {
      boolean backward = step == 3;
      if (offset < 0L) {
         if (this.direction != 0 && this.direction != 1) {
            LayoutView view = backward ? this.getLastChild() : this.getChildView();
            RowView row;
            while (true) {
               row = (RowView) view;
               if (row == null || row.getType1() != 31) {
                  break;
               }

               view = row.getNextView();
            }

            return row.getNextVisualPosition(offset, forward, bias, step, x - this.getX(), y - this.getY(), select, extend);
         }

         return this.viewToModel(this.getX() + 1.0F, y, bias, false);
      }

      LayoutView child;
      for (child = this.getChildView(); child != null && !child.containPosition(offset, forward); child = child.getNextView()) {
      }

      long result = -1L;
      while (child != null) {
         offset = child.getNextVisualPosition(offset, forward, bias, step, x - this.getX(), y - this.getY(), select, extend);
         if (offset >= 0L) {
            return offset;
         }

         LayoutView view = offset == -1L ? child.getPreView() : child.getNextView();
         while (true) {
            RowView row = (RowView) view;
            child = row;
            if (child == null || row.getType1() != 31) {
               break;
            }

            view = offset == -1L ? row.getPreView() : row.getNextView();
         }

         if (child == null) {
            return offset;
         }

         result = offset;
      }

      return result;
   }

   @Override
   public FollowView getPreFollow() {
      return this.preFollow;
   }

   public float getPrefHeight() {
      return 0.0F;
   }

   @Override
   public byte getRelativeDiff() {
      return this.diff;
   }

   @Override
   public int getRow() {
      return -1;
   }

   @Override
   public TableRowView getRowView(int index) {
      FlowTableStrategy strategy = this.strategy;
      return strategy == null ? null : strategy.getRowView(index);
   }

   public float getScale() {
      return this.scale;
   }

   /**
    * A fragment starts at the table start plus its own offset, matching the previous part's
    * getEndOffset.
    */
   @Override
   public long getStartOffset(Document2 doc) {
      FlowTableStrategy strategy = this.strategy;
      if (strategy != null && !strategy.isDisposed()) {
         if (this.isFrag) {
            return this.table.getStartOffset() + this.getOffset();
         }

         return this.table.getStartOffset();
      }

      return -1L;
   }

   @Override
   public FlowTableStrategy getStrategy() {
      return this.strategy;
   }

   @Override
   public TableModel getTable() {
      return this.table;
   }

   @Override
   public short getTableDirection() {
      FlowTableStrategy strategy = this.strategy;
      return strategy == null ? (short) -1 : strategy.getDirection();
   }

   /**
    * For direction 1 the spans swap, so the left span is the strategy's right span.
    */
   @Override
   public float getTableLeftSpan() {
      if (this.isDispose()) {
         return 0.0F;
      }

      return this.strategy.getDirection() == 1 ? this.strategy.getRightSpan() : this.strategy.getLeftSpan();
   }

   public float getTableRightSpan() {
      if (this.isDispose()) {
         return 0.0F;
      }

      return this.strategy.getDirection() == 1 ? this.strategy.getLeftSpan() : this.strategy.getRightSpan();
   }

   @Override
   public FTView getTableView() {
      return this;
   }

   /**
    * Computes the table's x inside the cross bounds, which must be set: align 2 is right, align 1
    * centre, others left. Nested right with bounds x 50, width 400 and table width 300 gives 150;
    * nested centre gives 100.
    */
   protected float getTableX(int align, float x, float y, float width, float height) {
      float offsetX = this.crossBounds.x - x;
      boolean nested = this.strategy.isNested();
      if (align != 1) {
         if (align == 2) {
            ViewBounds crossBounds = this.crossBounds;
            if (nested) {
               return crossBounds.width - width + x + offsetX;
            }

            float right = crossBounds.getWidth()
                  + (this.direction == 0 ? this.strategy.getRightSpan() : this.strategy.getLeftSpan()) - width + offsetX;
            return this.direction == 1 ? right - this.getLeftIndent() : right;
         }

         // Left alignment backs out the start-side span and adds the indent only in direction 0; a
         // nested table adds the indent in every direction.
         if (!nested) {
            x -= this.direction == 0 ? this.strategy.getLeftSpan() : this.strategy.getRightSpan();
            if (this.direction == 0) {
               x += this.getLeftIndent();
            }
         } else {
            x += this.getLeftIndent();
         }
      } else {
         if (nested) {
            return (this.crossBounds.width - width) / 2.0F + x + offsetX;
         }

         // Non-nested centring uses the total width and margins when the strategy needs a
         // recalculation: bounds 400, total 300, margins 10 and 20 give (400 - 300 + 30) / 2 - 10
         // = 55, before offsetX is added.
         float boundsWidth = this.crossBounds.getWidth();
         if (this.strategy.needsRecalc) {
            x = (boundsWidth - this.strategy.totalWidth + this.strategy.leftMargin + this.strategy.rightMargin) / 2.0F
                  - this.strategy.leftMargin;
         } else {
            x = (boundsWidth - width) / 2.0F;
         }
      }

      return x + offsetX;
   }

   /**
    * Hidden status 2, set by buildView for a view without an offset, is written back as position
    * -1.
    */
   @Override
   public TextBlock getTextBlock(Document2 doc) {
      TextBlock block = new TextBlock();
      block.copyFrom(this.textBlock);
      block.setAddress(this.elem.getAddress(doc));
      block.setPosition(this.hiddenStatus == 2 ? -1 : this.textBlock.getPosition());
      block.setFragment(this.isFrag);
      return block;
   }

   public boolean getTrackChanged() {
      return this.getFlag(7);
   }

   /**
    * Applies the same clamp as setTransform to the stored object, so a wrapped nested table never
    * reports a negative x offset.
    */
   @Override
   public com.android.a.a.d.n getTransform() {
      com.android.a.a.d.n p2d = this.p2d;
      if (p2d != null && p2d.getX() < 0.0 && this.isWrap && this.isInnerTable()) {
         com.android.a.a.d.n point = this.p2d;
         point.setLocation(0.0, point.getY());
      }

      return this.p2d;
   }

   @Override
   public int getType() {
      return 4;
   }

   @Override
   public int getType1() {
      return 4;
   }

   @Override
   public TableElement getViewModel() {
      return this.table;
   }

   @Override
   public float getWindowWidth() {
      return this.isDispose() ? 0.0F : this.strategy.getWindowWidth();
   }

   /**
    * The model x counts only when the horizontal align type is negative; the transform x is added
    * unless an absolute value is asked for. Table x 72 with transform 8 gives 80, or 72 when
    * absolute.
    */
   @Override
   public float getX(boolean absolute) {
      if (this.isDispose()) {
         return -1.0F;
      }

      double base = this.table.getHorAlignType() < 0 ? this.table.getX() : 0.0F;
      double offset = 0.0;
      if (!absolute) {
         com.android.a.a.d.n p2d = this.p2d;
         if (p2d != null) {
            offset = p2d.getX();
         }
      }

      return (float) (base + offset);
   }

   @Override
   public float getY(boolean absolute) {
      if (this.isDispose()) {
         return -1.0F;
      }

      double base = this.table.getVerAlignType() < 0 ? this.table.getY() : 0.0F;
      double offset = 0.0;
      if (!absolute) {
         com.android.a.a.d.n p2d = this.p2d;
         if (p2d != null) {
            offset = p2d.getY();
         }
      }

      return (float) (base + offset);
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
   }

   /**
    * A nested table passes the invalidation to its parent so the enclosing cell and table relayout
    * too.
    */
   @Override
   public void invalidateTree(boolean invalidate) {
      this.invalidate = invalidate;
      if (this.isInnerTable()) {
         LayoutView parent = this.getParent();
         if (parent != null) {
            ((FollowView) parent).invalidateTree(invalidate);
         }
      }
   }

   @Override
   public void invalidateTree(boolean invalidateChildren, boolean invalidate) {
      this.invalidate = invalidate;
      if (this.isInnerTable()) {
         LayoutView parent = this.getParent();
         if (parent != null) {
            ((FollowView) parent).invalidateTree(invalidateChildren, invalidate);
         }
      }
   }

   /**
    * Does nothing once the strategy is gone; clearCache drops the strategy's cached measures
    * before the invalidation travels up through nested tables.
    */
   @Override
   public void invalidateTree(boolean invalidate, boolean clearCache, boolean needLay) {
      if (this.strategy == null) {
         return;
      }

      this.setInvalidate(invalidate);
      if (needLay) {
         this.setIsNeedLay(true);
      }

      if (clearCache) {
         this.strategy.invalidateCache();
      }

      if (!this.isInnerTable()) {
         return;
      }

      LayoutView parent = this.getParent();
      if (parent == null) {
         return;
      }

      ((FollowView) parent).invalidateTree(invalidate, clearCache, needLay);
   }

   protected boolean isAcross() {
      return this.getFlag(2);
   }

   @Override
   public boolean isAlive(Document2 doc) {
      FlowTableStrategy strategy = this.strategy;
      if (strategy != null && !strategy.isDisposed()) {
         return this.isWrap;
      }

      return false;
   }

   public boolean isChange() {
      return this.strategy.checkState(3);
   }

   /**
    * Only for an unnested table with no next part. Rows that are hidden or type1 31 are skipped;
    * then either the first remaining row alone or any row from there decides, as the strategy
    * chooses.
    */
   @Override
   public boolean isContainsKeepSamePageWidthNextPara() {
      FlowTableStrategy strategy = this.strategy;
      if (strategy != null && !strategy.isDisposed() && !this.strategy.isNested() && this.getNextFollow() == null) {
         LayoutView child = this.getChildView();
         RowView row;
         while (true) {
            row = (RowView) child;
            if (row == null || row.getType1() != 31 && !row.isHidden()) {
               break;
            }

            child = row.getNextView();
         }

         Document2 doc = this.strategy.getDocument();
         if (doc == null) {
            return false;
         }

         if (this.strategy.checksFirstRowOnly()) {
            if (row != null) {
               return row.isKeepWithNext(doc.getAttributeStyleManager());
            }

            return false;
         }

         for (; row != null; row = (RowView) row.getNextView()) {
            if (row.isKeepWithNext(doc.getAttributeStyleManager())) {
               return true;
            }
         }

         return false;
      }

      return false;
   }

   /**
    * For nested tables only the first visible, non type1 31 row is checked.
    */
   boolean isContainsKeepSamePageWidthNextParaAttr(STAttrStyleManager manager) {
      FlowTableStrategy strategy = this.strategy;
      if (strategy != null && !strategy.isDisposed() && this.strategy.isNested()) {
         LayoutView child = this.getChildView();
         FollowView row;
         while (true) {
            row = (FollowView) child;
            if (row == null || row.getType1() != 31 && !row.isHidden()) {
               break;
            }

            child = row.getNextView();
         }

         if (row == null) {
            return false;
         }

         return ((RowView) row).isKeepWithNext(manager);
      }

      return false;
   }

   @Override
   public boolean isDispose() {
      FlowTableStrategy strategy = this.strategy;
      return strategy == null || strategy.isDisposed() || this.table == null;
   }

   @Override
   public boolean isFrag() {
      return this.isFrag;
   }

   public boolean isHighlightModel() {
      return this.getFlag(0);
   }

   /**
    * Hit test for repaint: track-changed or title painting always count as inside. The view's
    * vertical extent grows by its top inset plus 2 and bottom inset plus 4, its height scaled in
    * fit-screen view; y 100, height 50 and no insets give 98 to 154. Horizontally 20 is added on
    * the left and 52 on the right.
    */
   @Override
   public boolean isInPaintArea(float x, float y, float width, float height) {
      Paragraph elem = this.elem;
      boolean inArea = false;
      if (elem != null && !this.isDispose() && !(width <= 0.0F) && !(height <= 0.0F)) {
         if (this.getTrackChanged()) {
            return true;
         }

         if (this.needPaintTitle()) {
            return true;
         }

         float scale;
         if (!((EWord) this.getContainer()).isFitScreenView() || (scale = this.scale) == 0.0F) {
            scale = 1.0F;
         }

         float right = width + x;
         float bottom = height + y;
         float viewY = this.getY();
         float viewTop = viewY - this.getTopInset() - 2.0F;
         float viewBottom = viewY + this.getHeight() * scale + this.getBottomInset() + 4.0F;
         if (viewTop < bottom && y < viewBottom) {
            float viewX = this.getX();
            float viewRight = viewX + this.getWidth() + 12.0F + 40.0F;
            if (viewX - 20.0F < right && x < viewRight) {
               inArea = true;
            }
         }
      }

      return inArea;
   }

   @Override
   public boolean isInline() {
      return !this.isWrap();
   }

   @Override
   public boolean isInnerTable() {
      FlowTableStrategy strategy = this.strategy;
      return strategy != null && !strategy.isDisposed() ? this.strategy.isNested() : false;
   }

   protected boolean isInvalidatePaint() {
      return this.getFlag(10);
   }

   /**
    * Needs-lay (bit 4) also counts as invalid, so views waiting for layout are treated as stale.
    */
   @Override
   public boolean isInvalide0() {
      return this.invalidate || this.getFlag(4);
   }

   @Override
   public boolean isMasterView() {
      return !this.isFrag;
   }

   public boolean isNeedLay() {
      return this.getFlag(4);
   }

   protected boolean isPaintCompressed() {
      FlowTableStrategy strategy = this.strategy;
      return strategy != null && !strategy.isBordered();
   }

   public boolean isRotated() {
      return false;
   }

   /**
    * False for a disposed view or an index with no row.
    */
   public boolean isRowHiddenAt(int index) {
      if (this.isDispose()) {
         return false;
      }

      TableRowView row = this.strategy.getRowView(index);
      if (row == null) {
         return false;
      }

      return row.isHidden();
   }

   protected boolean isStructureUpdated() {
      return this.getFlag(3);
   }

   protected boolean keepOneRow() {
      return true;
   }

   /**
    * Lays out rows from the first one holding the start offset, accumulating each row's height
    * change into delta and moving later rows by it. A second pass runs when the strategy asks for
    * it, header copies in later parts are repositioned, and the table-level layout runs if needed.
    * Returns bounds covering the table in document coordinates.
    */
   @Override
   public ViewBounds layout(Document2 doc, LayoutContext context, ParagraphAttributes paraAttrs, CharAttributes charAttrs,
         Vector lineVector, Vector wrapVector, ViewBounds result, long start, long end, long limit, short layoutDirection,
         int layoutFlags, float zoom) {
      ViewBounds bounds;
      if (result == null) {
         bounds = new ViewBounds();
      } else {
         bounds = result;
      }

      FlowTableStrategy strategy = this.strategy;
      if (strategy != null && !strategy.isDisposed()) {
         // Rows get the caller's flags with bit 9 cleared and bit 27 set.
         int rowFlags = TextLayoutUtil.setBit(TextLayoutUtil.setBit(layoutFlags, 9, false), 27, true);
         CharAttributes rowCharAttrs = new CharAttributes();
         long startOffset = this.getStartOffset(doc);
         if (startOffset <= start) {
            startOffset = start;
         }

         // When end is not after start it is mirrored around start: start 100 and end 90 give 110.
         long endLimit;
         if (end > start) {
            endLimit = end;
         } else {
            endLimit = start - end + start;
         }

         RowView firstRow = (RowView) this.getChildView(startOffset, false);
         if (firstRow == null) {
            return bounds;
         }

         // The inTableLayout setting is saved and restored at the end so nested layout can see it
         // without leaking it to the caller.
         boolean savedInTableLayout = context.settings.inTableLayout;
         context.settings.inTableLayout = true;
         this.storeRowHeightBeginAt((RowView) this.getChildView());
         float margin = LayoutConstants2.scaledWidth;
         bounds.setBounds(0.0F, -1.0F, this.getWidth() + 12.0F + margin, this.getHeight() + 2.0F);
         Vector rowVector = new Vector<>();
         this.strategy.setMeasured(false);
         RowView row = firstRow;
         LayoutView rest = null;
         float delta = 0.0F;
         boolean hasHeaderRow = false;
         long offset = startOffset;
         while (row != null) {
            rowVector.clear();
            // A row with no cell at the current offset ends the pass; only its own height change
            // is added to delta.
            if ((TableCellView2) row.getChildView(offset, false) == null) {
               delta += row.getHeight() - row.storedHeight;
               rest = row.getNextView();
               break;
            }

            // delta grows by the row's height change: stored heights 20 and 30 becoming 25 and 30
            // give delta 5 after the first row, so the second row is moved down 5.
            float before = delta - row.storedHeight;
            row.layoutRow(doc, context, paraAttrs, rowCharAttrs, rowVector, wrapVector, start, end, layoutDirection,
                  rowFlags, zoom, true);
            delta = before + row.getHeight();
            if (!this.isFrag() && this.nextFollow != null && row.isHeaderRow() && !this.isInnerTable()) {
               hasHeaderRow = true;
            }

            offset = row.getEndOffset(doc);
            row = (RowView) row.getNextView();
            if (offset <= endLimit) {
               if (row != null) {
                  row.setY(row.getY() + delta);
               }
            } else {
               rest = row;
               row = null;
            }
         }

         // Second pass from the original first row with the final argument false, starting delta
         // again from 0.
         if (this.strategy.isRelayoutNeeded() && this.strategy.canRelayout()) {
            delta = 0.0F;
            while (firstRow != null) {
               rowVector.clear();
               if ((TableCellView2) firstRow.getChildView(startOffset, false) == null) {
                  delta += firstRow.getHeight() - firstRow.storedHeight;
                  rest = firstRow.getNextView();
                  break;
               }

               float before = delta - firstRow.storedHeight;
               firstRow.layoutRow(doc, context, paraAttrs, rowCharAttrs, rowVector, wrapVector, start, end,
                     layoutDirection, rowFlags, zoom, false);
               delta = before + firstRow.getHeight();
               if (!this.isFrag() && this.nextFollow != null && firstRow.isHeaderRow() && !this.isInnerTable()) {
                  hasHeaderRow = true;
               }

               startOffset = firstRow.getEndOffset(doc);
               firstRow = (RowView) firstRow.getNextView();
               if (startOffset <= endLimit) {
                  if (firstRow != null) {
                     firstRow.setY(firstRow.getY() + delta);
                  }

                  continue;
               }

               rest = firstRow;
               firstRow = null;
            }
         }

         // Rows past the laid-out range are not measured again; each is moved by delta and adds
         // its own height change for the rows below.
         for (; rest != null; rest = rest.getNextView()) {
            rest.setY(rest.getY() + delta);
            delta += rest.getHeight() - ((RowView) rest).storedHeight;
         }

         this.setHeight(this.getHeight() + delta);
         // Only a master with a next part and a header row in this table sets this; each later
         // part then stacks its header copies from borderTop at their source row's x and moves its
         // remaining rows by the sources' total height change.
         if (hasHeaderRow) {
            float borderTop = this.strategy.isBordered() ? this.getBorderSize((byte) 2) : 0.0F;
            FollowView follow = this.nextFollow;
            while (true) {
               FTView view = (FTView) follow;
               if (view == null) {
                  break;
               }

               // move the repeated header rows of each following part and shift the remaining rows
               LayoutView child = view.getChildView();
               float headerY = borderTop;
               float shift = 0.0F;
               boolean moved = false;
               while (child != null && ((RowView) child).isHeaderCopy()) {
                  RowView source = ((MergedTableView) child).findLastOpenRow();
                  float sourceX = source.getX();
                  shift += source.getHeight() - source.storedHeight;
                  child.setLocation(sourceX, headerY);
                  headerY += child.getHeight();
                  child = child.getNextView();
                  moved = true;
               }

               if (moved) {
                  for (; child != null; child = child.getNextView()) {
                     child.setY(child.getY() + shift);
                  }
               }

               follow = view.getNextFollow();
            }
         }

         // When the strategy needs a table-level layout, a nested table is prepared first in state
         // 11, and state 21 is marked afterwards.
         if (this.strategy.needsTableLayout()) {
            if (this.strategy.checkState(11) && this.isInnerTable()) {
               this.strategy.prepareInner(this);
            }

            this.strategy.helper.layoutTable(doc, context, paraAttrs, charAttrs, lineVector, wrapVector, layoutDirection,
                  rowFlags, this.getLayoutLocation((byte) 0), this.getLayoutLocation((byte) 1),
                  this.strategy.getAvailableWidth(), this.getLayoutSpan((byte) 1), this);
            this.strategy.markState(21);
         }

         // Back layout is requested only for an outer table whose strategy is in state 12.
         this.setFlag(1, !this.isInnerTable() && this.strategy.checkState(12));
         CellMetrics.unionBounds(0.0F, -1.0F, this.getWidth() + 12.0F + margin, this.getHeight() + 2.0F, bounds);
         ViewUtil.translateBoundsToDocument(this, bounds);
         // An inline table widens the bounds to also cover its parent's full layout span, so the
         // dirty area spans the whole line.
         if (!this.isWrap()) {
            LayoutView parent = this.getParent();
            if (parent != null) {
               float left = bounds.x - (this.getX() + parent.getX() - parent.getLayoutLocation((byte) 0));
               float max = Math.max(parent.getLayoutSpan((byte) 0) + left, bounds.x + bounds.width);
               float min = Math.min(left, bounds.x);
               bounds.setBounds(min, bounds.y, max - min, bounds.height);
            }
         }

         context.settings.inTableLayout = savedInTableLayout;
         return bounds;
      }

      return bounds;
   }

   /**
    * A wrapped table is hit within its width widened by the table's level left and right and its
    * height widened by the insets, edges included; an inline table needs a parent and uses a
    * half-open vertical range.
    */
   @Override
   public boolean layoutContains(float x, float y) {
      FlowTableStrategy strategy = this.strategy;
      boolean contains = false;
      if (strategy != null && !strategy.isDisposed()) {
         if (this.isWrap()) {
            return this.getX() - this.table.getLevelLeft() <= x
                  && x <= this.getX() + this.getWidth() + this.table.getLevelRight()
                  && this.getY() - this.getTopInset() <= y && y <= this.getY() + this.getHeight() + this.getBottomInset();
         }

         if (this.getParent() == null) {
            return false;
         }

         float left = this.getX() - this.getLeftInset();
         float width = this.getWidth() + this.getRightInset() + this.getLeftInset();
         if (left <= x && x <= left + width && this.getY() <= y && y < this.getY() + this.getHeight()) {
            contains = true;
         }
      }

      return contains;
   }

   /**
    * Relayouts the view in place over its own layout box; nothing happens for a hidden, rootless
    * or disposed view or one with no width or height yet.
    */
   public void layoutView() {
      if (this.isHidden()) {
         return;
      }

      RootView root = this.getRoot();
      if (root == null) {
         return;
      }

      if (this.isDispose()) {
         return;
      }

      if (!(this.getWidth() <= 0.0F) && !(this.getHeight() <= 0.0F)) {
         LayoutEngine engine = root.getLayoutEngine();
         engine.setRebuilding(true); // choice: setQuickMode is the same in-place relayout mark as ParaView's setRebuilding
         engine.layout(this.getLayoutLocation((byte) 0), this.getLayoutLocation((byte) 1), this.getLayoutSpan((byte) 0),
               this.getLayoutSpan((byte) 1), 0L, 0L, this);
         engine.setRebuilding(false);
      }
   }

   /**
    * Returns the result argument as given.
    */
   @Override
   public ViewBounds modelToView(long offset, ViewBounds bounds, boolean forward, ViewBounds result) {
      return result;
   }

   /**
    * Maps an offset to bounds through the child row holding it, or the last row when none claims
    * it, and shifts the child's result by this view's x and y; a lagging or suspended view returns
    * the input bounds.
    */
   @Override
   public ViewBounds modelToView(long offset, boolean forward, ViewBounds bounds) {
      if (this.isLagPaint()) {
         return bounds;
      }

      if (this.strategy.checkState(4)) {
         if (this.table.getTableAttr().isLayoutSuspended()) {
            return bounds;
         }

         this.layoutView();
      }

      LayoutView child;
      for (child = this.getChildView(); child != null && !child.containPosition(offset, forward); child = child.getNextView()) {
      }

      if (child == null) {
         child = this.getLastChild();
      }

      if (child == null) {
         return bounds;
      }

      ViewBounds result = child.modelToView(offset, forward, bounds);
      if (result == null) {
         return bounds;
      }

      result.x += this.getX();
      result.y += this.getY();
      return result;
   }

   @Override
   public boolean needBackLayout() {
      return this.getFlag(1);
   }

   protected boolean notCheckAcross() {
      return this.getFlag(8);
   }

   /**
    * Paints an inline table and then, when wanted and not printing, the table handle. Row painting
    * is skipped while lag paint is set, the structure is stale, layout is suspended or no layout
    * result exists; pending quick layout and layout run first. Graphics settings changed for the
    * rows are restored afterwards.
    */
   @Override
   public void paint(Canvas canvas, FontGraphics graphics, PaintContext context, float x, float y, float zoom) {
      EWord container = (EWord) this.getContainer();
      if (container == null) {
         return;
      }

      if (!this.isWrap) {
         FlowTableStrategy strategy = this.strategy;
         if (strategy != null && !strategy.isDisposed()) {
            if (this.isLagPaint()) {
               return;
            }

            if (this.needLayout()) {
               this.quickLay();
            }

            this.setFlag(5, false);
            boolean needLay = this.strategy.checkState(4);
            if (needLay) {
               if (this.table.getTableAttr().isLayoutSuspended()) {
                  return;
               }

               this.layoutView();
            }

            if (this.strategy.checkState(3)) {
               return;
            }

            if (this.strategy.getLayoutResult() == null) {
               return;
            }

            float scale;
            if (!container.isFitScreenView() || (scale = this.scale) == 0.0F) {
               scale = 1.0F;
            }

            // Paint area adds 9 to the width and scales the height by the fit-screen scale, and
            // rows are painted only when this area overlaps the clip.
            ViewBounds area = NodeFactory.getInstance();
            area.setBounds((x + this.getX()) * zoom, (y + this.getY()) * zoom, (this.getWidth() + 8.0F + 1.0F) * zoom,
                  this.getHeight() * zoom * scale);
            com.android.a.a.ag clipBounds = graphics.getClipBounds();
            if (area.overlapsRect(new com.android.a.a.ae(clipBounds.getBounds()))) {
               RootView root = this.getRoot();
               if (root != null) {
                  graphics.getCanvas().save();
                  boolean highlight = this.isInnerTable() && this.getParent().getType() == 29
                        && ((TableCellView2) this.getParent()).isHighlightModel();
                  // Bit 0 follows the parent cell's highlight when this table is nested in a
                  // highlighted cell, otherwise the element's selection state.
                  this.setFlag(0, !highlight ? CellMetrics.isElementSelected(this) : highlight);
                  boolean outer = !this.isInnerTable();
                  if (outer) {
                     graphics.setShowDashedFrame(this.isFrameHide() && CellMetrics.isFrameVisible(root, graphics));
                     graphics.setPaintAutofitToTextUnderLine(false);
                  }

                  boolean paintRowCrunode = graphics.isPaintRowCrunode();
                  graphics.setPaintRowCrunode(outer && root.getType() == 14);
                  boolean paintShading = graphics.isPaintShading();
                  graphics.setPaintShading(root.getType() != 14);
                  boolean printTable = graphics.isPrintTable();
                  graphics.setIsPrintTable(CellMetrics.isPrintTable(graphics, this));
                  com.android.a.a.g color = graphics.getColor();
                  float childX = x + this.getX();
                  float childY = y + this.getY();
                  boolean paintRows = true;
                  // A dirty or invalid fragment of an outer table, with no layout pending, paints
                  // its rows only when the helper allows it.
                  if (!needLay && this.getChildView() != null
                        && (((RowView) this.getChildView()).isDirty() || this.invalidate) && this.isFrag && outer) {
                     paintRows = this.strategy.helper.canPaint(this);
                  }

                  if (container.isFitScreenView() && this.scale != 0.0F) {
                     float scaledX = childX - this.getX();
                     canvas.save();
                     // Translating by the scaled difference keeps rows at childY after scaling:
                     // childY 100, scale 0.5, zoom 1 translate by 50, and 100 * 0.5 + 50 = 100.
                     canvas.translate(0.0F, (int) (childY - this.scale * childY) * zoom);
                     float viewScale = this.scale;
                     canvas.scale(viewScale, viewScale);
                     if (paintRows) {
                        for (LayoutView child = this.getChildView(); child != null; child = child.getNextView()) {
                           child.paint(canvas, graphics, context, scaledX, childY, zoom);
                        }
                     }

                     canvas.restore();
                  } else if (paintRows) {
                     for (LayoutView child = this.getChildView(); child != null; child = child.getNextView()) {
                        child.paint(canvas, graphics, context, childX, childY, zoom);
                     }
                  }

                  graphics.setPaintShading(paintShading);
                  graphics.setPaintRowCrunode(paintRowCrunode);
                  graphics.setIsPrintTable(printTable);
                  graphics.setColor(color);
                  graphics.getCanvas().restore();
               }
            }

            area.recycle();
         }
      }

      if (this.needPaintTitle() && (context == null || context instanceof LayoutInfo && !((LayoutInfo) context).isPrint())) {
         TableHandleController ftState = (TableHandleController) container.getFTState();
         ftState.setTable(this);
         ftState.paint(canvas, zoom, this);
      }
   }

   /**
    * Paints the rows for the word view at the origin of the object bounds, with the same early
    * exits as the Canvas paint. Autofit underlining is on only for a table nested in a cell that
    * autofits; all graphics settings are restored afterwards.
    */
   @Override
   public void paint(STWord word, Canvas canvas, FontGraphics graphics, PaintContext context, float zoom) {
      if (this.isLagPaint()) {
         return;
      }

      if (this.strategy != null) {
         this.strategy.setWord(word);
      }

      if (this.needLayout()) {
         this.quickLay();
      }

      this.setFlag(5, false);
      if (this.strategy.checkState(4)) {
         if (this.table.getTableAttr().isLayoutSuspended()) {
            return;
         }

         this.layoutView();
      }

      if (this.strategy.checkState(3)) {
         return;
      }

      if (this.strategy.getLayoutResult() == null) {
         return;
      }

      boolean highlight = this.isInnerTable() && this.getParent().getType() == 29
            && ((TableCellView2) this.getParent()).isHighlightModel();
      this.setFlag(0, !highlight ? CellMetrics.isElementSelected(this) : highlight);
      RootView root = this.getRoot();
      if (root == null) {
         return;
      }

      boolean outer = !this.isInnerTable();
      boolean paintAutofit = graphics.isPaintAutofitToTextUnderLine();
      boolean autofit;
      if (outer) {
         graphics.setShowDashedFrame(this.isFrameHide() && CellMetrics.isFrameVisible(root, graphics));
         autofit = false;
      } else {
         LayoutView parent = this.getParent();
         autofit = parent != null && parent.getType() == 29 && ((TableCellView2) parent).isAutofitToText();
      }

      graphics.setPaintAutofitToTextUnderLine(autofit);
      boolean paintRowCrunode = graphics.isPaintRowCrunode();
      graphics.setPaintRowCrunode(root.getType() == 14 && outer);
      boolean paintShading = graphics.isPaintShading();
      graphics.setPaintShading(root.getType() != 14);
      boolean printTable = graphics.isPrintTable();
      graphics.setIsPrintTable(CellMetrics.isPrintTable(graphics, this));
      Object state = com.android.a.a.d_2.save(graphics);
      com.android.a.a.g color = graphics.getColor();
      com.android.a.a.d.p.b objBounds = this.getObjBounds();
      float objX = (float) objBounds.getX();
      float objY = (float) objBounds.getY();
      for (LayoutView child = this.getChildView(); child != null; child = child.getNextView()) {
         child.paint(canvas, graphics, context, objX, objY, zoom);
      }

      graphics.setPaintAutofitToTextUnderLine(paintAutofit);
      graphics.setPaintShading(paintShading);
      graphics.setPaintRowCrunode(paintRowCrunode);
      graphics.setIsPrintTable(printTable);
      com.android.a.a.d_2.restore(graphics, state);
      graphics.setColor(color);
   }

   /**
    * Draws change-tracking bars for rows flagged as changed, only on a valid, live view. Direction
    * 2 draws a vertical bar per row at x; directions 0 and 1 draw a horizontal bar at y across
    * each row's span. Bars are zoom units thick when zoom exceeds 1, otherwise 1.
    */
   public void paintTrackLine(Document2 doc, Canvas canvas, FontGraphics graphics, float x, float y, float zoom, int side) {
      if (!this.invalidate) {
         FlowTableStrategy strategy = this.strategy;
         if (strategy != null && !strategy.isDisposed()) {
            LayoutView child = this.getChildView();
            com.android.a.a.ae clipBounds = graphics.getClipBounds();
            boolean isWrap = this.isWrap;
            float lineX = 0.0F;
            float thickness = 1.0F;
            // A wrapped table moves the bar inside the side distance: side 2 measures from the
            // right edge less the right distance, any other side from the left edge plus the left
            // distance.
            if (isWrap) {
               if (side == 2) {
                  float right = this.getWidth() * zoom + LayoutConstants2.scaledWidth - 1.0F;
                  TableModel table = this.table;
                  if (table != null && table.getTableAttr() != null) {
                     lineX = this.table.getTableAttr().getRightDistance();
                  }

                  lineX = right - lineX;
               } else {
                  float left = -LayoutConstants2.scaledWidth + 1.0F;
                  TableModel table = this.table;
                  if (table != null && table.getTableAttr() != null) {
                     lineX = this.table.getTableAttr().getLeftDistance();
                  }

                  lineX += left;
               }
            }

            if (this.direction == 2) {
               if (this.isWrap) {
                  x = (x + this.getX()) * zoom + lineX;
               }

               float rowsY = y + this.getY();
               float lineWidth;
               if (zoom > 1.0F) {
                  lineWidth = zoom;
               } else {
                  lineWidth = 1.0F;
               }

               for (; child != null; child = child.getNextView()) {
                  if (((RowView) child).isTrackChanged()) {
                     float location = child.getLayoutLocation((byte) 1);
                     float height = child.getHeight();
                     if (clipBounds != null) {
                        // Rows outside the clip are skipped: location 10, height 20, rowsY 100 and
                        // zoom 2 give a bar from 220 with height 260 - 220 = 40.
                        int top = (int) ((location + rowsY) * zoom);
                        if (!clipBounds.intersects((int) x - 1, top - 1, (int) lineWidth + 2,
                              (int) ((height + location + rowsY) * zoom) - top + 2)) {
                           continue;
                        }
                     }

                     int top = (int) ((location + rowsY) * zoom);
                     graphics.fillRect((int) x, top, (int) lineWidth, (int) ((height + location + rowsY) * zoom) - top);
                  }
               }
            } else if (this.direction == 0) {
               float rowsX = x + this.getX();
               if (zoom > 1.0F) {
                  thickness = zoom;
               }

               for (; child != null; child = child.getNextView()) {
                  if (((RowView) child).isTrackChanged()) {
                     graphics.fillRect((int) ((child.getLayoutLocation((byte) 0) + rowsX) * zoom), (int) y,
                           (int) (child.getLayoutSpan((byte) 0) * zoom), (int) thickness);
                  }
               }
            } else if (this.direction == 1) {
               float rowsX = x + this.getX();
               if (zoom > 1.0F) {
                  thickness = zoom;
               }

               for (; child != null; child = child.getNextView()) {
                  if (((RowView) child).isTrackChanged()) {
                     graphics.fillRect((int) ((child.getLayoutLocation((byte) 0) + rowsX) * zoom), (int) y,
                           (int) (child.getLayoutSpan((byte) 0) * zoom), (int) thickness);
                  }
               }
            }
         }
      }
   }

   /**
    * Quick layout needs cross bounds from setLayoutBounds; without them, or without a live
    * strategy, it does nothing.
    */
   protected synchronized void quickLay() {
      FlowTableStrategy strategy = this.strategy;
      if (strategy != null && !strategy.isDisposed() && this.crossBounds != null) {
         this.strategy.helper.quickLayout(this, this.strategy, this.crossBounds);
      }
   }

   public void removeChild() {
      if (this.getChildView() != null) {
         this.setChildView(null);
      }
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
   }

   /**
    * Resets borders on every row and its follow rows, then, when headers repeat, on the leading
    * type1 31 rows of every part from the master on.
    */
   protected void resetBorder() {
      int childCount = this.getChildCount();
      for (int i = 0; i < childCount; i++) {
         TableRowView rowView = this.getRowView(i);
         if (rowView != null) {
            ((RowView) rowView).resetBorder();
            FollowView follow = rowView.getNextFollow();
            while (true) {
               RowView row = (RowView) follow;
               if (row == null) {
                  break;
               }

               row.resetBorder();
               follow = row.getNextFollow();
            }
         }
      }

      if (this.strategy.hasRepeatedHeader()) {
         for (TableView view = this.strategy.getMasterView(); view != null; view = (FTView) view.getNextFollow()) {
            LayoutView child = view.getChildView();
            while (true) {
               RowView row = (RowView) child;
               if (row == null || row.getType1() != 31) {
                  break;
               }

               row.resetBorder();
               child = row.getNextView();
            }
         }
      }
   }

   @Override
   public void setBorder(Recyclable border) {
      this.border = border;
   }

   protected void setCanLayHeight(float canLayHeight) {
      this.canLayHeight = canLayHeight;
   }

   @Override
   public void setCol(int col) {
   }

   public void setContentHeight(float height) {
   }

   public void setDirectionPos(byte position) {
   }

   @Override
   public void setElement(Paragraph elem) {
      this.elem = elem;
   }

   /**
    * Example: flags 0b0101 with bit 1 set becomes 0b0111; clearing bit 2 gives 0b0011.
    */
   protected void setFlag(int bit, boolean value) {
      this.flags = value ? 1 << bit | this.flags : ~(1 << bit) & this.flags;
   }

   public void setFrag(boolean isFrag) {
      this.isFrag = isFrag;
   }

   /**
    * Invalidating drops the cached rect. Validating a wrapped table places it relative to its
    * table bounds (a negative x becomes 0 for a wrapped nested table) and, when a layout width is
    * known, splits the spare room into insets: width 500, layoutX 20, left 50 and view width 300
    * give insets 30 and 170.
    */
   @Override
   public void setInvalidate(boolean invalidate) {
      if (invalidate) {
         this.rect = null;
      } else if (this.isWrap()) {
         ViewBounds bounds = CellMetrics.getTableBounds(this, NodeFactory.getInstance());
         if (bounds != null) {
            float x = this.getX(false);
            float y = this.getY(false);
            float left = (x < 0.0F && this.isWrap && this.isInnerTable() ? 0.0F : x) - bounds.x;
            float top = y - bounds.y;
            bounds.recycle();
            this.setLocation(left, top);
            float layoutWidth = this.layoutWidth;
            if (layoutWidth > 0.0F) {
               float leftInset = left - this.layoutX;
               float rightInset = layoutWidth - leftInset - this.getWidth();
               this.setLeftInset(leftInset);
               this.setRightInset(rightInset);
            }
         }
      }

      // The parent is only told when the state actually flips.
      if (this.invalidate ^ invalidate) {
         this.rect = null;
         super.setInvalidate(invalidate);
      }
   }

   /**
    * With invalidateRows, every row in the shared list is invalidated with its children before
    * this view.
    */
   @Override
   public void setInvalidate(boolean invalidate, boolean invalidateRows) {
      if (invalidateRows && this.table != null) {
         RowList rowList = this.strategy.getRowList();
         if (rowList != null) {
            int size = rowList.size();
            for (int i = 0; i < size; i++) {
               ((FollowView) rowList.get(i)).setInvalidate(true, true);
            }
         }
      }

      this.setInvalidate(invalidate);
   }

   protected void setInvalidatePaint(boolean value) {
      this.setFlag(10, value);
   }

   protected void setIsAcross(boolean value) {
      this.setFlag(2, value);
   }

   protected void setIsNeedLagPaint(boolean value) {
      this.setFlag(5, value);
   }

   @Override
   public void setIsNeedLay(boolean value) {
      this.setFlag(4, value);
   }

   @Override
   public void setLagPaint(boolean value) {
      this.setFlag(6, value);
   }

   protected void setLayHeight(float layHeight) {
      this.layHeight = layHeight;
   }

   protected void setLayoutBounds(ViewBounds bounds) {
      if (this.crossBounds == null) {
         this.crossBounds = new ViewBounds();
      }

      this.crossBounds.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
   }

   protected void setLayoutWidth(float layoutWidth) {
      this.layoutWidth = layoutWidth;
   }

   protected void setLayoutX(float layoutX) {
      this.layoutX = layoutX;
   }

   protected void setNeedBackLayout(boolean value) {
      this.setFlag(1, value);
   }

   @Override
   public void setNextFollow(FollowView nextFollow) {
      this.nextFollow = nextFollow;
   }

   public void setNextFrag(TableView nextFollow) {
      this.nextFollow = nextFollow;
   }

   void setNextLayoutView(LayoutView fragView) {
      this.fragView = fragView;
   }

   protected void setNotCheckAcross(boolean value) {
      this.setFlag(8, value);
   }

   @Override
   public void setObject(Object object) {
   }

   /**
    * Marks every other part for quick layout (bit 5) and clears this one, so the others run
    * quickLay on their next paint.
    */
   protected void setOthersNeedLagPaint() {
      for (FollowView preFollow = this.getPreFollow(); preFollow != null; preFollow = preFollow.getPreFollow()) {
         ((FTView) preFollow).setIsNeedLagPaint(true);
      }

      for (FollowView nextFollow = this.getNextFollow(); nextFollow != null; nextFollow = nextFollow.getNextFollow()) {
         ((FTView) nextFollow).setIsNeedLagPaint(true);
      }

      this.setIsNeedLagPaint(false);
   }

   public void setPreFollow(FollowView preFollow) {
      this.preFollow = preFollow;
   }

   public void setPrefHeight(float height) {
   }

   @Override
   public void setRelativeDiff(byte diff) {
      this.diff = diff;
   }

   @Override
   public void setRow(int row) {
   }

   public void setScale(float scale) {
      this.scale = scale;
   }

   public void setStrategy(LayoutStrategy strategy) {
      this.strategy = (FlowTableStrategy) strategy;
   }

   protected void setStructureUpdated(boolean value) {
      this.setFlag(3, value);
   }

   /**
    * Sets the same state on every cell of every row, then on this view.
    */
   public void setTableInvalidate(boolean invalidate) {
      if (this.table != null) {
         RowList rowList = this.strategy.getRowList();
         if (rowList != null) {
            int size = rowList.size();
            for (int i = 0; i < size; i++) {
               RowView row = (RowView) rowList.get(i);
               if (row != null) {
                  int cellCount = row.getChildCount();
                  for (int j = 0; j < cellCount; j++) {
                     row.getCell(j).setInvalidate(invalidate);
                  }
               }
            }
         }
      }

      this.setInvalidate(invalidate);
   }

   public void setTrackChanged(boolean value) {
      this.setFlag(7, value);
   }

   /**
    * Changes the given object in place when clamping, so a caller keeping it sees x 0.
    */
   @Override
   public void setTransform(com.android.a.a.d.n p2d) {
      if (p2d != null && p2d.getX() < 0.0 && this.isWrap && this.isInnerTable()) {
         p2d.setLocation(0.0, p2d.getY());
      }

      this.p2d = p2d;
   }

   public void setTransform(com.android.a.a.d.n point, int type, boolean flag) {
      this.setTransform(point);
   }

   public void setType1(int type) {
   }

   public void setViewModel(TableElement element) {
      this.table = (TableModel) element;
   }

   /**
    * With toModel the model position is written; otherwise the transform is the gap to the model
    * position, so getX(false) returns x: model x 72 and x 90 store 18.
    */
   @Override
   public void setXY(float x, float y, boolean toModel) {
      if (toModel) {
         this.table.setX(x);
         this.table.setY(y);
      } else {
         com.android.a.a.d.n.b point = new com.android.a.a.d.n.b();
         point.a = x - this.getX(true);
         point.b = y - this.getY(true);
         this.setTransform(point);
      }
   }

   @Override
   public void setXY(com.android.a.a.d.n point, float x, float y) {
      this.setXY(x, y, true);
      this.setTransform(point);
   }

   /**
    * Routes a document change by type. end is inclusive: offset 50 and length 10 give 59. States
    * 7, 8 and root state 28 are reset first, and any non-zero type marks state 22. Types 0, 2, 3,
    * 10 and 11 act on the cell or range found at the offset, type 1 lays out a cell again, 4 and 9
    * invalidate the range, 6 everything, and 7 applies table changes.
    */
   @Override
   public void updateStructure(DocumentEvent event, RootView root, int type) {
      long offset = event.getOffset();
      long end = event.getLength() + offset - 1L;
      this.strategy.resetState(7);
      this.strategy.resetState(8);
      this.strategy.getRootStrategy().resetState(28);
      if (type != 0) {
         this.strategy.markState(22);
      }

      switch (type) {
         case 0: {
            Document2 doc = event.getDocument();
            TableModel cellTable = TableUtils.findTableAtOffset(offset, doc);
            TableView view = this.strategy.getTableView(offset, cellTable, doc);
            if (view == null) {
               break;
            }

            CellView cell = view.getStrategy().getCellAt(offset);
            if (cell != null) {
               cell.invalidateTree(true, true, false);
            }

            break;
         }
         case 1: {
            Paragraph[] removed = event.getRemovedElements();
            ElementChange[] changes = event.getElementChanges();
            Paragraph elem = this.elem;
            if (changes != null) {
               // Scans changes from last to first for the one replacing the first removed element;
               // without removals or a match the view's own paragraph is used.
               for (int i = changes.length - 1; i >= 0; i--) {
                  if (removed != null && changes[i].getOldElement() == removed[0]) {
                     elem = changes[i].getNewElement();
                     break;
                  }
               }
            }

            CellView cell = this.strategy.findCellView(offset, elem);
            if (cell == null) {
               break;
            }

            cell.layoutAll(event);
            break;
         }
         case 2: {
            Document2 doc = event.getDocument();
            TableModel cellTable = TableUtils.findTableAtOffset(offset, doc);
            TableView view = this.strategy.getTableView(offset, cellTable, doc);
            if (view == null) {
               break;
            }

            CellView cell = view.getStrategy().getCellAt(offset);
            if (cell != null) {
               cell.getStrategy().updateCells(cell, 0, null, null, 5);
            }

            break;
         }
         case 3: {
            Document2 doc = event.getDocument();
            TableModel cellTable = TableUtils.findTableAtOffset(offset, doc);
            TableView view = this.strategy.getTableView(offset, cellTable, doc);
            if (view != null) {
               view.getStrategy().updateRange(offset, end, 5);
            }

            break;
         }
         case 4:
         case 9:
            this.strategy.invalidateRange(offset, end, 5);
            break;
         case 6:
            this.strategy.invalidateAll(5);
            break;
         case 7: {
            MergeInfo[] changes = event.getTableChanges();
            if (changes == null) {
               return;
            }

            // The view is chosen from the table of the first change, and a missing changes array
            // or view ends the method.
            TableView view = this.strategy.getTableView(offset, (TableModel) changes[0].getTable(), event.getDocument());
            if (view == null) {
               return;
            }

            ((FTView) view).updateStr(event, offset, end, -1);
            break;
         }
         case 10: {
            Document2 doc = event.getDocument();
            TableModel cellTable = TableUtils.findTableAtOffset(offset, doc);
            TableView view = this.strategy.getTableView(offset, cellTable, doc);
            if (view == null) {
               break;
            }

            CellView cell = view.getStrategy().getCellAt(offset);
            if (cell == null) {
               break;
            }

            this.strategy.setCellState((TableCellView2) cell, true);
            break;
         }
         case 11: {
            Document2 doc = event.getDocument();
            TableModel cellTable = TableUtils.findTableAtOffset(offset, doc);
            TableView view = this.strategy.getTableView(offset, cellTable, doc);
            if (view == null) {
               break;
            }

            CellView cell = view.getStrategy().getCellAt(offset);
            if (cell == null) {
               break;
            }

            this.strategy.setCellState((TableCellView2) cell, false);
            break;
         }
         default:
            break;
      }
   }

   /**
    * Updates the cell at each offset inside the table; offsets outside it are ignored. If any
    * offset has no table or cell, the whole table is invalidated instead, and root state 28 is
    * reset whenever anything changed.
    */
   @Override
   public void updateViewByOffset(long[] offsets, Document2 doc) {
      if (!this.isDispose() && offsets != null) {
         boolean changed = false;
         if (offsets.length > 0) {
            long startOffset = this.table.getStartOffset();
            long endOffset = this.table.getEndOffset();
            int count = offsets.length;
            boolean updated = false;
            boolean failed = false;
            for (int i = 0; i < count; i++) {
               long offset = offsets[i];
               if (offset < startOffset || offset > endOffset) {
                  continue;
               }

               TableModel cellTable = TableUtils.findTableAtOffset(offset, doc);
               if (cellTable == null) {
                  failed = true;
                  break;
               }

               CellView cell = this.strategy.getTableView(offset, cellTable, doc).getStrategy().getCellAt(offset);
               if (cell == null) {
                  failed = true;
                  break;
               }

               cell.getStrategy().updateCells(cell, 0, null, null, 5);
               updated = true;
               // When the first cell spans every offset (start inclusive, end exclusive) the loop
               // ends after one update: offsets 105 and 110 in a cell from 100 to 120 update it
               // once.
               if (i == 0 && count > 1) {
                  long elemEnd = cell.getElemEnd(doc);
                  long elemStart = cell.getElemStart(doc);
                  boolean allInCell = true;
                  for (int j = 0; j < count; j++) {
                     if (offsets[j] < elemStart || elemEnd <= offsets[j]) {
                        allInCell = false;
                        break;
                     }
                  }

                  // every offset lies in the first cell, which is already updated
                  if (allInCell) {
                     break;
                  }
               }
            }

            if (failed) {
               this.strategy.invalidateAll(5);
               changed = true;
            } else {
               changed = updated;
            }
         }

         if (changed) {
            this.strategy.getRootStrategy().resetState(28);
         }
      }
   }

   protected void uploadWrapObjects() {
      for (LayoutView child = this.getChildView(); child != null; child = child.getNextView()) {
         ((RowView) child).uploadWrapObjects();
      }
   }

   /**
    * Finds the row under a point and asks it for the offset; returns -1 while lagging, suspended
    * or still invalid after layout. Header copies are skipped, falling back to the last row.
    */
   @Override
   public long viewToModel(float x, float y, boolean[] bias, boolean select) {
      boolean lagPaint = this.isLagPaint();
      long result = -1L;
      if (lagPaint) {
         return -1L;
      }

      if (this.strategy.checkState(4)) {
         if (this.table.getTableAttr().isLayoutSuspended()) {
            return -1L;
         }

         this.layoutView();
      }

      if (this.isInvalidate()) {
         return -1L;
      }

      float localX = x - this.getX();
      float localY = y - this.getY();
      float width = this.getWidth();
      float height = this.getHeight();
      short direction = this.direction;
      float span = 0.0F;
      LayoutView row;
      // For directions other than 2 and 3, rows are stacked horizontally. Direction 0 counts spans
      // from the left: spans 100 and 150 with local x 120 pick the second row.
      if (direction != 2 && this.direction != 3) {
         if (this.direction == 0) {
            if (!(localX <= 0.0F)) {
               if (localX >= width) {
                  row = this.getLastChild();
               } else {
                  for (row = this.getChildView(); row != null; row = row.getNextView()) {
                     span += row.getLayoutSpan((byte) 0);
                     if (localX < span) {
                        break;
                     }
                  }
               }
            } else {
               row = this.getChildView();
            }
         } else if (!(localX > width)) {
            if (localX <= 0.0F) {
               row = this.getLastChild();
            } else {
               for (row = this.getChildView(); row != null; row = row.getNextView()) {
                  width -= row.getLayoutSpan((byte) 0);
                  if (localX > width) {
                     break;
                  }
               }
            }
         } else {
            row = this.getChildView();
         }

         for (; row != null && ((RowView) row).isHeaderCopy(); row = row.getNextView()) {
         }

         if (row == null) {
            row = this.getLastChild();
         }
      } else if (localY <= 0.0F) {
         for (row = this.getChildView(); row != null && ((RowView) row).isHeaderCopy(); row = row.getNextView()) {
         }
      } else if (!(localY > height)) {
         for (row = this.getChildView(); row != null; row = row.getNextView()) {
            span += row.getLayoutSpan((byte) 1);
            if (localY < span) {
               break;
            }
         }

         for (; row != null && ((RowView) row).isHeaderCopy(); row = row.getNextView()) {
         }

         if (row == null) {
            row = this.getLastChild();
         }
      } else {
         row = this.getLastChild();
      }

      return row != null ? row.viewToModel(localX, localY, bias, select) : result;
   }
}
